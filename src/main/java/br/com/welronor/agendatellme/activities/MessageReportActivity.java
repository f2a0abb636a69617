/*
 * Smallest form that compiles; the messages issue joins it with ReportsMessageActivity.
 */
package br.com.welronor.agendatellme.activities;

import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MessageAttachmentsAdapter;
import br.com.welronor.agendatellme.entities.Recipient;

import java.util.ArrayList;

public abstract class MessageReportActivity extends ApiActivity {

    public static int RELOAD_DATA = 2;
    protected MessageAttachmentsAdapter attachmentsAdapter;
    protected Spinner recipientSpinner;
    protected Button sendButton;
    protected TextView messageText;
    protected ArrayList<Recipient> recipientList;

    protected abstract String getRecipientName();

    protected abstract int getNoticeTypeId();

    protected String getRecipientName(Recipient recipient) {
        return recipient.name;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_report;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.send_button;
    }

    protected void clearFormErrors() {
    }

    protected boolean formIsValid() {
        return false;
    }

    protected void postMessage() {
    }

    protected void setRecipientList(String content) {
    }
}
