package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.DailyRoutineAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;

/**
 * Timeline of the students' day (menu 3): class activities, meals and the additional info.
 */
public class DailyRoutineActivity extends TimelineActivity {

    public static final String RESOURCE_TITLE = "daily_routine_title";

    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_daily_routine);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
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

    /**
     * Class activity, daily eating and additional info pushes refresh this list.
     */
    @Override
    int getMessageType() {
        return 4;
    }
}
