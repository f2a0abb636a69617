/*
 * Sets up the MessageHeaderActivity timeline for notices of a caller-chosen functionality: a
 * ReportsAdapter over mApi, MessageReportActivity as the compose screen and the infirmary send
 * block.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.ReportsAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;

/**
 * Timeline of the notices of the functionality given in the "functionalityType" extra (the
 * infirmary's, 34, from the menu); new notices are written in MessageReportActivity.
 */
public class ReportsActivity extends MessageHeaderActivity {

    public static final String RESOURCE_TITLE = "reports_title";

    @Override
    protected void changeTitle() {
        // The title and its reports_title key stay the same whatever functionality the intent
        // names.
        String defaultTitle = getString(R.string.title_infirmary_health_activity);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected TimelineAdapter onCreateAdapter() {
        return new ReportsAdapter(this, mApi);
    }

    @Override
    protected Class<?> getMessageReportActivity() {
        return MessageReportActivity.class;
    }

    @Override
    public boolean isSendBlocked() {
        SchoolConfig schoolConfig = schoolConfigStorage.getSchoolConfig();
        // Reads the infirmary flag even when another functionalityType is passed; without a stored
        // config sending stays allowed.
        return schoolConfig != null && schoolConfig.blockSendInfirmaryHealthNotice;
    }

    @Override
    int getFunctionalityType() {
        // Without the extra the list falls back to InfirmaryHealth.
        return getIntent().getIntExtra("functionalityType", SchoolFunctionalities.InfirmaryHealth);
    }

    /**
     * InfirmaryMessage pushes refresh this list.
     */
    @Override
    protected int getMessageType() {
        return 19;
    }
}
