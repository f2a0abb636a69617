/*
 * Form for reporting a student absence. On create it fetches the student list from the Students
 * endpoint into a checkbox list and shows the chosen date, which a date picker can change. The
 * calendar field is shared by the picker, the date display, validation and the post body. Tapping
 * send clears old errors, then checks the date, the selection and the message. When all pass, it
 * posts to StudentAbsence with one indexed pair of fields per student. On success it sets
 * RELOAD_DATA as the result and goes back.
 */
package br.com.welronor.agendatellme.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.RecipientCheckboxAdapter;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.http.HttpRequestParamsV1;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.DialogBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

public class AbsenceStudentReportActivity extends ApiActivity {

	/**
	 * Result code set just before leaving after a successful post.
	 */
	public static int RELOAD_DATA = 2;

	private RecyclerView recyclerViewStudents;
	private RecipientCheckboxAdapter adapterStudents;
	private TextView absenceDate;
	private TextInputLayout messageLayout;
	private TextView messageText;
	private Button sendButton;
	private TextView errorDate;
	private TextView errorStudents;

	/**
   * We use calendarToday just for compare
   * with {@link AbsenceStudentReportActivity#calendar}.
   */
	private Calendar calendarToday = Calendar.getInstance();
	/**
	 * Starts at the current time of each new form; the picker keeps its time of day, so
	 * comparisons against calendarToday include hours and minutes.
	 */
	private Calendar calendar = Calendar.getInstance();


	@Override
	protected int getLayoutId() {
		return R.layout.activity_absence_report_form;
	}

    @Override
    protected void changeTitle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The request starts before adapterStudents and recyclerViewStudents are assigned below.
		// Its success callback uses both, so it relies on running after the rest of onCreate.
		loadStudentData();

        recyclerViewStudents = findViewById(R.id.recycler_students);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerViewStudents.setLayoutManager(layoutManager);

		absenceDate = findViewById(R.id.absense_date);
		setAbsenceDate();

		ImageView imageChangeDate = findViewById(R.id.image_change_date);
		imageChangeDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
        // The picker opens on the currently chosen date. Calendar months are zero-based, as the
        // dialog expects.
        DatePickerDialog dialog =
            new DatePickerDialog(AbsenceStudentReportActivity.this,
                                           new AbsenceDatePicker(),
                                           calendar.get(Calendar.YEAR),
                                           calendar.get(Calendar.MONTH),
                                           calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
			}
		});

		adapterStudents = new RecipientCheckboxAdapter();

		errorDate = findViewById(R.id.error_date);
		errorDate.setVisibility(View.GONE);
		errorStudents = findViewById(R.id.error_students);
		errorStudents.setVisibility(View.GONE);

		messageLayout = findViewById(R.id.message_layout);
		messageText = findViewById(R.id.message_field);

		sendButton = findViewById(R.id.send_button);
		sendButton.setOnClickListener(new OnClickSendButton());
	    setupSystemBarInsets();
	}

	@Override
	protected int getBottomViewId() {
		return R.id.actionLayout;
	}

	/**
	 * Called once at creation and again after every pick, so the label always matches calendar.
	 */
	private void setAbsenceDate() {
        absenceDate.setText(DateParser.toDateString(calendar.getTime()));
    }

	private final class OnClickSendButton implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Earlier error messages are hidden first, so only problems found in this attempt stay
			// visible.
			clearFormErrors();

			if (!formIsValid()) {
				return;
			}

			postMessage();
		}
	}

	public class AbsenceDatePicker implements android.app.DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The month arrives zero-based, like Calendar's, so it passes straight through.
			calendar.set(year, month, day);
			setAbsenceDate();
		}
	}

	private void loadStudentData() {
		HttpRequestParamsV1 params = new HttpRequestParamsV1();

		mApi.get("Students", params, new AsyncHttpResponseHandlerUnauthorized(this) {
			@Override
			public void onStart() {
				progressShow();
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				// The body is read as a JSON array of Recipient. The adapter is attached only once
				// data has arrived, so the list stays empty until then.
				ArrayList<Recipient> studentList = gson.fromJson(responseString, new TypeToken<ArrayList<Recipient>>() {}.getType());
				adapterStudents.setRecipients(studentList);
				recyclerViewStudents.setAdapter(adapterStudents);
			}

			@Override
			public void onFailure(int statusCode, String responseString, Throwable error) {
				// On failure the list is never filled, so any send attempt fails the
				// at-least-one-student check.
				Snackbar.make(sendButton, R.string.error_internet, Snackbar.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				progressDismiss();
			}
		});
	}

	private void clearFormErrors() {
		errorStudents.setVisibility(View.GONE);
		errorDate.setVisibility(View.GONE);
        messageLayout.setError(null);
	}

	private boolean formIsValid() {
		boolean isValid = true;

    // calendarToday is fixed when the form opens. Picking today's date still passes, because
    // calendar keeps a time of day at or after it.
    if (calendar.before(calendarToday)) {
      errorDate.setText(R.string.error_date_in_past);
      errorDate.setVisibility(View.VISIBLE);
      isValid = false;
    }

		// getSelectedRecipients is read again in postMessage, so the posted students are exactly
		// those that passed this check.
		if (adapterStudents.getSelectedRecipients().isEmpty()) {
			errorStudents.setText(R.string.error_choose_atleast_one);
			errorStudents.setVisibility(View.VISIBLE);
			isValid = false;
		}

		// An empty message returns false at once. The date and student checks have already run, so
		// all three errors can show together.
		if (TextUtils.isEmpty(messageText.getText().toString())) {
			 messageLayout.setError(getString(R.string.error_field_required));
        return false;
		}

		return isValid;
	}

	private void postMessage() {
		HttpRequestParamsV1 params = new HttpRequestParamsV1();

		params.put("Message", messageText.getText().toString());
		// The time of day kept in calendar goes out along with the date.
		params.put("AbsenceDate", DateParser.toIso8601(calendar.getTime()));

		// Students become indexed form keys in the adapter's selection order. For example, two
		// picks give Students[0][Id], Students[0][ClassId], Students[1][Id] and
		// Students[1][ClassId].
		int studentCount = 0;
		for (Recipient recipient : adapterStudents.getSelectedRecipients()) {
			params.put("Students[" + studentCount + "][Id]", recipient.id);
			params.put("Students[" + studentCount + "][ClassId]", recipient.classId);
			studentCount++;
		}

		mApi.post("StudentAbsence", params, new AsyncHttpResponseHandlerUnauthorized(this) {
			@Override
			public void onStart() {
				progressShow();
			}

			@Override
			public void onSuccess() {
				Toast.makeText(getApplicationContext(), R.string.success_sended, Toast.LENGTH_LONG).show();
        // The result is set before onBackPressed, so it is already in place when the screen
        // closes.
        setResult(RELOAD_DATA);
				onBackPressed();
			}

			@Override
			public void onFailure(int statusCode, String response, Throwable error) {
				// Only a 400 body is parsed into ErrorModel for the dialog. The retry toast below
				// shows on every failure, 400 included.
				if (statusCode == 400) {
					ErrorModel errors = gson.fromJson(response, ErrorModel.class);
					DialogBuilder.showErrorDialog(AbsenceStudentReportActivity.this, getString(R.string.error_on_sended), errors.getDefault());
				}

				Toast.makeText(getApplicationContext(), R.string.error_on_sended_try_again, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				progressDismiss();
			}
		});
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It leaves the form without posting
	 * anything.
	 */
	public void back(View view) {
        onBackPressed();
    }


}
