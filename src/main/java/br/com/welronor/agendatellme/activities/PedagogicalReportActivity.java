/*
 * Smallest form that compiles; the issue that names this screen fills it in.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.adapters.timeline.PedagogicalNoticeAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;

public class PedagogicalReportActivity extends MessageHeaderActivity {

    @Override
    protected void changeTitle() {
    }

    @Override
    protected Class<?> getMessageReportActivity() {
        return MessageReportActivity.class;
    }

    @Override
    TimelineAdapter onCreateAdapter() {
        return new PedagogicalNoticeAdapter(this, mApi);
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
