/*
 * Builds the form for sending a message to a service channel. The form switches between a
 * free-text message and an exit authorization, which has a date-time, an authorized person, an
 * acknowledgement and justifications. On create it fetches the student list once. Each channel
 * chosen in the recipient spinner reconfigures the visible fields, sets
 * currentSelectChannelIsAuthorization and filters the students down to that channel's classes.
 * formIsValid and postMessage branch on that flag or on the selected channel, and the message is
 * sent either as multipart JSON when attachments exist or as indexed form parameters through
 * postChannel.
 */
package br.com.welronor.agendatellme.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.RecipientCheckboxAdapter;
import br.com.welronor.agendatellme.adapters.timeline.JustificationAdapter;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.entities.ServiceChannelRecipient;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;
import br.com.welronor.agendatellme.http.HttpRequestParamsV1;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.models.JsonServiceChannelNoticeData;
import br.com.welronor.agendatellme.util.DialogBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Esta classe é responsável por construir e configurar os campos referentes ao recado específico
 * de Canal de Atendimento, como a justificativa.
 */
public class ServiceChannelMessageReportActivity extends MessageReportActivity {

    /**
     * Shows the students allowed for the selected channel; its checked items become the message's
     * students, and formIsValid requires at least one.
     */
    private RecipientCheckboxAdapter adapterStudents;
    private RecyclerView recyclerViewStudents;
    /**
     * Every student returned by the Students request; it stays null until that request succeeds,
     * and filterStudents then shows none.
     */
    private ArrayList<Recipient> listStudents;
    private TextView errorStudents;
    /**
     * timeField, authorizedPersonField, recyclerViewJustify, editTextJustify and labelJustify are
     * only looked up in configJustifiesFields, so they stay null until an exit authorization
     * channel has been selected.
     */
    private TextView timeField;
    private TextInputEditText authorizedPersonField;
    private RecyclerView recyclerViewJustify;
    private JustificationAdapter adapterJustify;
    private TextInputEditText editTextJustify;
    /**
     * Looked up in onCreate rather than with the other exit authorization views, because
     * setVisibleComponents touches it for every channel, including regular ones.
     */
    private CheckBox checkboxAcknowledge;
    /**
     * Flag para diferenciar se o um recado de autorização de saída ou outro recado foi selecionado.
     */
    private boolean currentSelectChannelIsAuthorization;
    private TextInputLayout messageLayout;
    private TextView labelJustify;
    private TextView recipientDescription;

    /**
     * Registered on recipientSpinner in onCreate; the position it receives indexes recipientList,
     * which setRecipientList fills with ServiceChannelRecipient items, so the cast holds.
     */
    final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        /**
         * Este listener dispara quando um canal de atendimento é selecionado. Se o canal for de autorização
         * de saída os campos de justificativa são configurados para que o usuário possa selecionar
         * a justificativa.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ServiceChannelRecipient recipient = (ServiceChannelRecipient) recipientList.get(position);

            // Looked up again on every selection; formIsValid reads this field to flag an empty
            // message on regular channels.
            messageLayout = findViewById(R.id.message_layout);
            if (recipient.isExitAuthorizationChannel) {
                // The justification list is rebuilt from this channel's options on each selection,
                // so choices made under a previously selected channel are dropped.
                configJustifiesFields(recipient.checkJustifies);

                setVisibleComponents(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);

                // Read by clearFormErrors, formIsValid and postChannel to decide which fields
                // apply.
                currentSelectChannelIsAuthorization = true;
            } else {
                setVisibleComponents(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                currentSelectChannelIsAuthorization = false;
            }

            if (!TextUtils.isEmpty(recipient.description)) {
                recipientDescription.setText(recipient.description);
                recipientDescription.setVisibility(View.VISIBLE);
            } else {
                recipientDescription.setText("");
                recipientDescription.setVisibility(View.GONE);
            }

            // Reapplies the class filter for the new channel; if students have not loaded yet the
            // list stays empty until loadStudentData's callback filters again.
            filterStudents(recipient);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            recipientDescription.setVisibility(View.GONE);
        }

    };


    /**
     * Binds the exit authorization views and builds the justification list from the channel's
     * options plus a trailing entry with the others label; selecting that entry makes the
     * free-text justification required in formIsValid.
     */
    private void configJustifiesFields(ArrayList<String> justifications) {
        timeField = findViewById(R.id.time_field);
        recyclerViewJustify = findViewById(R.id.recycler_jusitfy);
        editTextJustify = findViewById(R.id.edit_text_justify);
        authorizedPersonField = findViewById(R.id.authorized_person_field);
        labelJustify = findViewById(R.id.label_justify);

        // Keeps the keyboard from opening so the value comes from the pickers below, in the same
        // dd/MM/yyyy HH:mm form that convertDisplayTimeToApiFormat parses back.
        timeField.setInputType(InputType.TYPE_NULL);
        timeField.setOnClickListener(view -> {
            final Calendar calendar = Calendar.getInstance();

            // The date picker opens first, starting at the current date; its chosen day is held
            // while a 24-hour time picker asks for hour and minute, and only after both does the
            // field receive the formatted text.
            DatePickerDialog.OnDateSetListener onDateSelectedListener = (datePicker, year, month, dayOfMonth) ->
                    new TimePickerDialog(ServiceChannelMessageReportActivity.this, (timePicker, hourOfDay, minute) -> {
                        calendar.set(year, month, dayOfMonth, hourOfDay, minute);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                        timeField.setText(simpleDateFormat.format(calendar.getTime()));
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();


            DatePickerDialog datePickerDialog = new DatePickerDialog(ServiceChannelMessageReportActivity.this,
                    onDateSelectedListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        });

        recyclerViewJustify = findViewById(R.id.recycler_jusitfy);
        recyclerViewJustify.setLayoutManager(new LinearLayoutManager(ServiceChannelMessageReportActivity.this));

        // Copies the channel's list so that appending the others label leaves
        // recipient.checkJustifies unchanged.
        List<String> justificationItems = new ArrayList<>(justifications);
        justificationItems.add(getString(R.string.label_others));

        adapterJustify = new JustificationAdapter(justificationItems);
        recyclerViewJustify.setAdapter(adapterJustify);
    }

    /**
     * Shows or hides the views that belong only to exit authorization; the listener switches
     * messageLayout separately, always to the opposite visibility.
     */
    private void setVisibleComponents(final int visibility) {
        checkboxAcknowledge.setVisibility(visibility);

        findViewById(R.id.text_notice).setVisibility(visibility);
        findViewById(R.id.lb_time).setVisibility(visibility);
        findViewById(R.id.time_layout).setVisibility(visibility);
        findViewById(R.id.layout_check_box).setVisibility(visibility);
        findViewById(R.id.layout_text_area_justifies).setVisibility(visibility);

        findViewById(R.id.layout_authorize_by).setVisibility(visibility);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_channel_message_report;
    }

    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_service_channel_report);
        // Uses the same stored title key as the list screen, so both screens show the same
        // configured title.
        setTitle(resourceStorage.get(ServiceChannelReportActivity.RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected String getRecipientName(Recipient recipient) {
        return recipient.getDefaultName();
    }

    @Override
    protected String getRecipientName() {
        return "ServiceChannelRecipient";
    }

    @Override
    protected int getNoticeTypeId() {
        // The ordinal follows the constant's position in TellmeMessageType, so reordering that
        // enum changes the id sent as NoticeType.Id and in the multipart JSON.
        return TellmeMessageType.ServiceChannelMessage.ordinal();
    }

    /**
     * Método utilizado para enviar a mensagem para o canal de atendimento selecionado.
     */
    @Override
    protected void postMessage() {
        // Reads the spinner selection at send time, so the exit authorization branch follows the
        // channel selected right now.
        final int position = recipientSpinner.getSelectedItemPosition();
        final ServiceChannelRecipient recipient = (ServiceChannelRecipient) recipientList.get(position);

        AsyncHttpResponseHandlerUnauthorized handlerUnauthorized = new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(), R.string.success_sended, Toast.LENGTH_LONG).show();
                // RELOAD_DATA tells the calling list screen to refresh before this screen closes.
                setResult(MessageReportActivity.RELOAD_DATA);
                onBackPressed();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                // Only a 400 response body is parsed as an ErrorModel for the dialog; the retry
                // toast below is shown for every failure, 400 included.
                if (statusCode == 400) {
                    ErrorModel errorModel = gson.fromJson(responseString, ErrorModel.class);
                    DialogBuilder.showErrorDialog(ServiceChannelMessageReportActivity.this, getString(R.string.error_on_sended), errorModel.getDefault());
                }

                Toast.makeText(getApplicationContext(), R.string.error_on_sended_try_again, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        };

        ArrayList<Recipient> students = adapterStudents.getSelectedRecipients();
        // When there are attachments, the request is sent as multipart, with the exit
        // authorization fields in its JSON. The empty message rule in postChannel is not applied
        // on this path.
        if (attachmentsAdapter.getItemCount() > 0) {
            // On this path the message text is sent as typed, even for exit authorization
            // channels.
            JsonServiceChannelNoticeData messageData = new JsonServiceChannelNoticeData(getNoticeTypeId(), messageText.getText().toString(), recipient.serviceChannelId, students);
            if (recipient.isExitAuthorizationChannel) {
                // Builds the exit authorization fields into a throwaway params object and copies
                // the four values back out by their prefixed keys, so both send paths take them
                // from one method.
                HttpRequestParamsV1 exitParams = configToPostAuthorizationChannel(new HttpRequestParamsV1());
                messageData.ExitAuthorization = new HashMap<>();
                for (String field : new String[] {"IsAware", "AuthorizedBy", "ExitTime", "JustificationDescription"}) {
                    messageData.ExitAuthorization.put(field, exitParams.get("ExitAuthorization." + field));
                }
            }
            final String json = gson.toJson(messageData);
            mApi.postNoticeMultipart("ServiceChannelNotice", json, attachmentsAdapter.getAttachments(), handlerUnauthorized);
        } else {
            HttpRequestParamsV1 params = new HttpRequestParamsV1();
            if (recipient.isExitAuthorizationChannel) {
                params = configToPostAuthorizationChannel(params);
            }

            postChannel(params, recipient, students, "ServiceChannelNotice", handlerUnauthorized);
        }
    }


    private HttpRequestParamsV1 configToPostAuthorizationChannel(HttpRequestParamsV1 params) {
        // Each selected item gets a leading newline and, unless it is last, a trailing one: items
        // A and B give \nA\n\nB. A typed text x then adds a blank line, the description label and
        // x. With no items selected the result is just the label and x, with no leading blank
        // line.
        ArrayList<String> listJustify = adapterJustify.getSelectedJustifications();
        String textJustify = "";
        if (editTextJustify.getText() != null)
            textJustify = editTextJustify.getText().toString().trim();

        // Sent as is; formIsValid lets a send through only when the box is checked.
        params.put("ExitAuthorization.IsAware", checkboxAcknowledge.isChecked());
        params.put("ExitAuthorization.AuthorizedBy", authorizedPersonField.getText().toString());

        convertDisplayTimeToApiFormat(params);

        StringBuilder justification = new StringBuilder();
        for (int index=0; index<listJustify.size() ; index ++) {
            justification.append("\n");
            String item = listJustify.get(index);

            justification.append(item);

            if (index < listJustify.size()-1) {
                justification.append("\n");
            }
        }

        if (!textJustify.isEmpty()) {
            if (!TextUtils.isEmpty(justification))
                justification.append("\n\n");
            justification.append(String.format("%s %s", getString(R.string.label_description), textJustify));
        }

        params.put("ExitAuthorization.JustificationDescription", justification.toString());
        return params;
    }

    /**
     * Parses the picker's display text in the device locale and rewrites it as
     * yyyy-MM-dd'T'HH:mm:ss in the US locale, with seconds always 00. Text that does not parse,
     * such as an empty field, ends in an unchecked RuntimeException; formIsValid's non-empty check
     * on timeField runs before any send.
     */
    private void convertDisplayTimeToApiFormat(HttpRequestParamsV1 params) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        Date date;
        try {
            date = displayFormat.parse(timeField.getText().toString());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        params.put("ExitAuthorization.ExitTime", apiFormat.format(date));
    }

    private void postChannel(HttpRequestParamsV1 params, ServiceChannelRecipient recipient, ArrayList<Recipient> students,
                             String url, AsyncHttpResponseHandlerUnauthorized handlerUnauthorized) {

        // NotificationType is fixed at 0, and the channel is always a single recipient at index 0;
        // serviceChannelId must be numeric text or parseInt throws.
        params.put("NoticeType.Id", getNoticeTypeId());
        params.put("NotificationType", "0");
        if (currentSelectChannelIsAuthorization)
            params.put("Message", ""); // Não utilizado no Canal de Autorização de saída
        else
            params.put("Message", messageText.getText().toString());

        params.put("Recipents[0][ServiceChannelId]", Integer.parseInt(recipient.serviceChannelId));

        // Students are flattened into indexed keys: two students give Students[0][Id],
        // Students[0][ClassId], Students[1][Id] and Students[1][ClassId], and an empty list adds
        // none.
        int index = 0;
        for (Recipient student : students) {
            params.put("Students[" + index + "][Id]", student.id);
            params.put("Students[" + index + "][ClassId]", student.classId);
            index++;
        }

        mApi.post(url, params, handlerUnauthorized);
    }

    @Override
    protected void setRecipientList(String json) {
        Type recipientType = new TypeToken<ArrayList<ServiceChannelRecipient>>() {
        }.getType();
        // Deserializes into ServiceChannelRecipient so that the casts in the listener and in
        // postMessage hold.
        recipientList = gson.fromJson(json, recipientType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipientDescription = findViewById(R.id.recipient_description);
        recipientDescription.setVisibility(View.GONE);

        recipientSpinner.setOnItemSelectedListener(onItemSelectedListener);
        adapterStudents = new RecipientCheckboxAdapter();
        recyclerViewStudents = findViewById(R.id.recycler_students);
        recyclerViewStudents.setLayoutManager(new LinearLayoutManager(this));
        errorStudents = findViewById(R.id.error_students);
        errorStudents.setVisibility(View.GONE);

        checkboxAcknowledge = findViewById(R.id.checkbox_acknowledge);
        // Students load in parallel with the spinner's selection; both the selection listener and
        // this request's callback call filterStudents, so the list is correct whichever finishes
        // last.
        loadStudentData();
    }

    private void filterStudents() {
        // A negative position, which the spinner reports when nothing is selected, leads to an
        // empty student list.
        int currentPosition = recipientSpinner.getSelectedItemPosition();

        if (currentPosition >= 0) {
            final ServiceChannelRecipient channel = (ServiceChannelRecipient) recipientList.get(currentPosition);
            filterStudents(channel);
        } else {
            filterStudents(null);
        }
    }

    /**
     * Always hands the adapter a fresh list and reattaches it, so a null channel or students not
     * yet loaded both show an empty list.
     */
    private void filterStudents(final ServiceChannelRecipient channel) {
        ArrayList<Recipient> students = new ArrayList<>();

        if (channel != null && listStudents != null) {
            for (Recipient recipient : listStudents) {
                if (canAddStudent(channel, recipient)) {
                    students.add(recipient);
                }
            }
        }

        adapterStudents.setRecipients(students);
        recyclerViewStudents.setAdapter(adapterStudents);
    }

    /**
     * A channel without classes accepts every student. Otherwise the student's classId text is
     * parsed and must equal one class id: classId "12" passes only if some item has id 12. A
     * non-numeric classId throws NumberFormatException.
     */
    private boolean canAddStudent(ServiceChannelRecipient channel, Recipient student) {
        if (channel.classes == null || channel.classes.size() == 0) {
            return true;
        } else {
            boolean canAdd = false;
            for (ServiceChannelRecipient.IdNamedItem item : channel.classes) {
                int classId = Integer.parseInt(student.classId);
                if (item.id == classId) {
                    canAdd = true;
                    break;
                }
            }

            return canAdd;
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
            public void onSuccess(int statusCode, String response) {
                Type type = new TypeToken<ArrayList<Recipient>>() {
                }.getType();
                listStudents = gson.fromJson(response, type);
                filterStudents();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                // On failure listStudents stays null, so the student list remains empty and
                // formIsValid rejects sending.
                Snackbar.make(sendButton, R.string.error_internet, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });
    }

    @Override
    protected void clearFormErrors() {
        super.clearFormErrors();

        errorStudents.setVisibility(View.GONE);
        // The exit authorization views exist only after such a channel has been selected, so
        // regular channels return here before touching them.
        if (!currentSelectChannelIsAuthorization)
            return;

        authorizedPersonField.setError(null);
        checkboxAcknowledge.setError(null);
        editTextJustify.setError(null);
        timeField.setError(null);
    }

    @Override
    protected boolean formIsValid() {
        errorStudents.setVisibility(View.GONE);
        boolean cancel = false;

        if (adapterStudents.getSelectedRecipients().isEmpty()) {
            errorStudents.setText(R.string.error_choose_atleast_one);
            errorStudents.setVisibility(View.VISIBLE);
            cancel = true;
        }

        // For a regular channel an empty message ends validation at once; otherwise a regular
        // channel is valid exactly when a student is chosen.
        if (TextUtils.isEmpty(messageText.getText().toString()) && !currentSelectChannelIsAuthorization) {
            messageLayout.setError(getString(R.string.error_field_required));
            messageLayout.requestFocus();
            return false;
        }


        if (!currentSelectChannelIsAuthorization)
            return !cancel;

        //Validação só para autorizações de saída
        final String exitTime = timeField.getText() != null ? timeField.getText().toString().trim() : "";
        // Each of these checks flags its field and keeps going, so every missing field shows an
        // error, and focus ends on the last one flagged.
        if (TextUtils.isEmpty(exitTime)) {
            timeField.setError(getString(R.string.error_field_required));
            timeField.requestFocus();
            cancel = true;
        }

        if (!checkboxAcknowledge.isChecked()) {
            checkboxAcknowledge.setError(getString(R.string.error_field_required));
            checkboxAcknowledge.requestFocus();
            cancel = true;
        }

        String authorizedBy = authorizedPersonField.getText().toString();
        if (TextUtils.isEmpty(authorizedBy)) {
            authorizedPersonField.setError(getString(R.string.error_field_required));
            authorizedPersonField.requestFocus();
            cancel = true;
        }

        List<String> listJustify = adapterJustify.getSelectedJustifications();
        String textJustify = editTextJustify.getText().toString().trim();

        // Caso o 'Outros' seja selecionado o edit text deve ser preenchido
        boolean isOthersSelected = listJustify.stream().anyMatch(i -> i.equalsIgnoreCase(getString(R.string.label_others)));
        boolean noJustificationSelected = listJustify.isEmpty();
        boolean isEmpty = TextUtils.isEmpty(textJustify);

        // These two justification checks return immediately, unlike the checks above, which only
        // set cancel.
        if (isOthersSelected && isEmpty) {
            editTextJustify.setError(getString(R.string.error_field_required));
            editTextJustify.requestFocus();
            return false;
        }

        if (noJustificationSelected) {
            labelJustify.setError(getString(R.string.error_field_required));
            labelJustify.requestFocus();
            return false;
        }

        return !cancel;
    }
}
