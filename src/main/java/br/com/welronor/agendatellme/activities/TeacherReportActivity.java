/*
 * Teacher notice timeline screen: it supplies a TeacherNoticeAdapter, the teacher message report
 * screen, a title, and a send block taken from the school config.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.TeacherNoticeAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;

public class TeacherReportActivity extends MessageHeaderActivity {
    public static final String RESOURCE_TITLE = "teacher_title";

    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_teacher_report);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected TimelineAdapter onCreateAdapter() {
        return new TeacherNoticeAdapter(this.getActivityContext(), mApi);
    }

    @Override
    protected Class getMessageReportActivity() {
        return TeacherMessageReportActivity.class;
    }

    @Override
    public boolean isSendBlocked() {
        // Sending is allowed when no school config is stored; otherwise blockSendTeacherNotice
        // decides.
        SchoolConfig schoolConfig = schoolConfigStorage.getSchoolConfig();
        if(schoolConfig == null) return false;
        return schoolConfig.blockSendTeacherNotice;
    }

    @Override
    int getFunctionalityType() {
        return 0;
    }

    // Teacher notice message type
    @Override
    protected int getMessageType()  {
        // Code 3 is the value TimelineActivity.isMessageCurrentActivity matches against
        // TeacherMessage pushes.
        return 3;
    }
}
