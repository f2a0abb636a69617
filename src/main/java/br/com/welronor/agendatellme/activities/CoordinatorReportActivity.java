package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.CoordinatorNoticeAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;

/**
 * Timeline of the coordination's notices (menu 5); new notices are written in
 * MessageReportActivity.
 */
public class CoordinatorReportActivity extends MessageHeaderActivity {

    public static final String RESOURCE_TITLE = "coordinator_title";

    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_coordinator_report);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected TimelineAdapter onCreateAdapter() {
        return new CoordinatorNoticeAdapter(this, mApi);
    }

    @Override
    protected Class<?> getMessageReportActivity() {
        return MessageReportActivity.class;
    }

    @Override
    public boolean isSendBlocked() {
        SchoolConfig schoolConfig = schoolConfigStorage.getSchoolConfig();
        return schoolConfig != null && schoolConfig.blockSendCoordNotice;
    }

    @Override
    int getFunctionalityType() {
        return SchoolFunctionalities.Coord;
    }

    /**
     * NoticeMessage pushes refresh this list.
     */
    @Override
    protected int getMessageType() {
        return 1;
    }
}
