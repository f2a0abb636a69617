/*
 * Smallest form that compiles; the issue that names this screen fills it in.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.adapters.timeline.ReportsAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;

public class ReportsActivity extends MessageHeaderActivity {

    @Override
    protected void changeTitle() {
    }

    @Override
    protected Class<?> getMessageReportActivity() {
        return MessageReportActivity.class;
    }

    @Override
    TimelineAdapter onCreateAdapter() {
        return new ReportsAdapter(this, mApi);
    }

    @Override
    int getFunctionalityType() {
        return 0;
    }

    @Override
    int getMessageType() {
        return -1;
    }
}
