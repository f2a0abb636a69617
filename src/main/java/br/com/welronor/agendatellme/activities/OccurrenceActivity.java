/*
 * Supplies the occurrence timeline's settings to the TimelineActivity it extends: a title from
 * resourceStorage, the shared daily routine layout, an OccurrenceAdapter over mApi, functionality
 * type 0 and push message type 18.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.OccurrenceAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;

/**
 * Timeline of the students' occurrences (menu 33); its list takes no filters.
 */
public class OccurrenceActivity extends TimelineActivity {

    public static final String RESOURCE_TITLE = "occurrence_title";

    @Override
    protected void changeTitle() {
        String defaultTitle = getString(R.string.title_activity_occurrence);
        // When resourceStorage has no text under occurrence_title, the title falls back to the
        // app's own string.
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
        return new OccurrenceAdapter(this, mApi);
    }

    @Override
    int getFunctionalityType() {
        return 0;
    }

    /**
     * OccurrenceMessage pushes refresh this list.
     */
    @Override
    int getMessageType() {
        return 18;
    }
}
