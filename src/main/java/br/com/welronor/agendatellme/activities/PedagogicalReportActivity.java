/*
 * Sets up the MessageHeaderActivity timeline for pedagogical notices: a PedagogicalNoticeAdapter
 * over mApi, MessageReportActivity as the compose screen, the school's send block, the Pedagogical
 * functionality type and push message type 14; the title comes from resourceStorage with a string
 * fallback.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.PedagogicalNoticeAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.entities.SchoolConfig;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;

/**
 * Timeline of the pedagogical notices (menu 28); new notices are written in
 * MessageReportActivity.
 */
public class PedagogicalReportActivity extends MessageHeaderActivity {

    public static final String RESOURCE_TITLE = "pedagogical_title";

    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_pedagogical_report);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected TimelineAdapter onCreateAdapter() {
        return new PedagogicalNoticeAdapter(this, mApi);
    }

    @Override
    protected Class<?> getMessageReportActivity() {
        return MessageReportActivity.class;
    }

    @Override
    public boolean isSendBlocked() {
        SchoolConfig schoolConfig = schoolConfigStorage.getSchoolConfig();
        // Without a stored school config sending stays allowed; only a set
        // blockSendPedagogicalNotice flag blocks it.
        return schoolConfig != null && schoolConfig.blockSendPedagogicalNotice;
    }

    @Override
    int getFunctionalityType() {
        return SchoolFunctionalities.Pedagogical;
    }

    @Override
    protected int getMessageType() {
        return 14;
    }
}
