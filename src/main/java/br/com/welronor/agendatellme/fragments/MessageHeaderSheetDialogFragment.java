/*
 * Bottom sheet for filtering messages by one date and a set of authors. setupDialog inflates the
 * sheet, shows the config's date, and starts loading authors as checkboxes with the config's
 * author ids preselected. Each later date pick, date clear or checkbox change calls filterChanged.
 * That method sends the host the date or null, null for students, and the checked author ids. The
 * chosen date lives in a static Calendar shared by every instance of this class, and empty date
 * text is what marks "no date".
 */
package br.com.welronor.agendatellme.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.RecipientLoadingCheckboxAdapter;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.MessageHeaderSheetCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessageHeaderSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Static, so a date set in one sheet is still the picker's starting date in the next.
     * setDate(null) clears the text but leaves the calendar unchanged.
     */
    private static Calendar calendar = Calendar.getInstance();

    @NonNull
    private final MessageHeaderFilterConfig filterConfig;
    private AppCompatTextView filterDate;
    private RecyclerView recyclerAuthors;
    private RecipientLoadingCheckboxAdapter adapterAuthors;
    private OnFilterListener onFilterListener;

    /**
     * Config is held only in this field, not in arguments, so the system recreates the fragment
     * (after rotation or process death) through the empty constructor, without it.
     */
    public MessageHeaderSheetDialogFragment(@NonNull MessageHeaderFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public MessageHeaderSheetDialogFragment() {
        // Gives the system a default config with empty selections and a null API object and URLs.
        this(new MessageHeaderFilterConfig());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the default config from the empty constructor is in use; the saved
        // state goes to the shared helper.
        MessageHeaderSheetCallback.dismissRecreated(this, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final Context currentContext = getContext();
        // Without a context nothing is inflated, and the view fields stay null.
        if(currentContext == null) return;

        final View contentView = LayoutInflater.from(currentContext)
                .inflate(R.layout.message_header_sheet, null);


        filterDate = contentView.findViewById(R.id.filter_date);
        View changeDate = contentView.findViewById(R.id.image_change_date);
        recyclerAuthors = contentView.findViewById(R.id.recycler_authors);
        recyclerAuthors.setLayoutManager(new LinearLayoutManager(currentContext));

        // Starts empty, meaning no date; setDate below fills it when the config has one.
        filterDate.setText("");
        changeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the static calendar's day. Months are 0-based in both
                // Calendar and DatePickerDialog, so values pass through unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(currentContext, new FilterDatePicker(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling clears a shown date and notifies the host. When no date is
                        // shown it does nothing, so the host is not told of a change that did not
                        // happen.
                        if(TextUtils.isEmpty(filterDate.getText())) return;
                        filterDate.setText("");
                        filterChanged();
                    }
                });
                datePickerDialog.show();
            }
        });

        dialog.setContentView(contentView);

        // Read after setContentView, when the content has the sheet container as its parent.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        final BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
        if (behavior != null) {
            behavior.setBottomSheetCallback(new MessageHeaderSheetCallback(this));
        }


        // Runs last because both calls use views looked up above.
        setDate(filterConfig.selectedDate);
        loadAuthors(filterConfig.tellmeApi, filterConfig.urlLoadAuthors, filterConfig.paramsAuthors, filterConfig.selectedAuthors);
    }

    void setDate(Date date) {
        if(date == null) {
            filterDate.setText("");
            return;
        }
        // Overwrites the shared calendar, so the picker then opens on this date.
        calendar.setTime(date);
        setFilterDateText();
    }

    void loadAuthors(TellMeAPI tellmeApi, String url, HttpRequestParams params, ArrayList<Integer> selectedAuthors) {
        // Builds a new adapter on each call, with preselected ids taken from the caller's list.
        adapterAuthors = new RecipientLoadingCheckboxAdapter(tellmeApi, selectedAuthors);
        recyclerAuthors.setAdapter(adapterAuthors);

        adapterAuthors.loadData(getActivity(), url, params);
        // Any change in the checked authors sends the whole filter again, date included.
        adapterAuthors.setSelectedItemsListener(new RecipientLoadingCheckboxAdapter.SelectedItemsListener() {
            @Override
            public void onSelectedItemsChanged(ArrayList<Recipient> recipients) {
                filterChanged();
            }
        });
    }

    private void setFilterDateText() {
        filterDate.setText(DateParser.toDateString(calendar.getTime()));
    }

    private void filterChanged() {
        if(onFilterListener != null) {
            Date date = null;
            // Blank text means no date, even though the calendar still holds one.
            if(!TextUtils.isEmpty(filterDate.getText())) {
                date = calendar.getTime();
            }
            ArrayList<Recipient> selectedRecipients = adapterAuthors.getSelectedRecipients();
            // Only ids are sent; the list is empty when nothing is checked.
            ArrayList<Integer> selectedAuthors = new ArrayList<>();
            for (Recipient recipient : selectedRecipients) {
                selectedAuthors.add(recipient.id);
            }
            // Students are not chosen in this sheet, so that argument is always null.
            onFilterListener.onFilterChanged(date, null, selectedAuthors);
        }
    }

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }

    public class FilterDatePicker implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Only year, month and day change; the calendar keeps its time of day. For example,
            // day 5 of the third month arrives as month 2 and is stored that way.
            calendar.set(year, month, dayOfMonth);
            setFilterDateText();
            filterChanged();
        }
    }

    /**
     * Plain holder, not Parcelable, so it cannot go into the arguments. This sheet reads only
     * selectedDate, selectedAuthors, tellmeApi, urlLoadAuthors and paramsAuthors.
     */
    public static final class MessageHeaderFilterConfig {
        public String urlLoadStudents;
        public String urlLoadAuthors;
        public String currentQuery;
        public Date selectedDate;
        public ArrayList<Integer> selectedStudents = new ArrayList<>();
        public ArrayList<Integer> selectedAuthors = new ArrayList<>();
        public TellMeAPI tellmeApi;
        public HttpRequestParamsVN paramsStudents;
        public HttpRequestParamsVN paramsAuthors;
    }

    public interface OnFilterListener {
        void onFilterChanged(Date date, ArrayList<Integer> selectedStudents, ArrayList<Integer> selectedAuthors);
    }
}
