/*
 * Smallest form that compiles; the issue that names this screen fills it in.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.DailyRoutineAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;

public class DailyRoutineActivity extends TimelineActivity {

    @Override
    protected void changeTitle() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_routine;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.recycler_view;
    }

    @Override
    TimelineAdapter onCreateAdapter() {
        return new DailyRoutineAdapter(this, mApi);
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
