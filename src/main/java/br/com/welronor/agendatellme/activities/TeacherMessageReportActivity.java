/*
 * Report screen for teacher messages: it reuses MessageReportActivity and supplies the teacher
 * title, the TeacherRecipient name, the TeacherMessage type id and a recipient label.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.fcm.TellmeMessageType;

public class TeacherMessageReportActivity extends MessageReportActivity {
    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_teacher_report);
        // Uses TeacherReportActivity's title key, so both screens show the same configured title.
        setTitle(resourceStorage.get(TeacherReportActivity.RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected String getRecipientName() {
        return "TeacherRecipient";
    }

    @Override
    protected int getNoticeTypeId() {
        return TellmeMessageType.TeacherMessage.ordinal();
    }

    @Override
    protected String getRecipientName(Recipient recipient) {
        // The label is the name followed by the class in parentheses; for example, name Student
        // and class 3B give Student (3B).
        return String.format("%s (%s)", recipient.name, recipient.className);
    }
}
