/*
 * Reuses the timeline screen for favorites. It supplies its own title resource key, layout, bottom
 * view, a FavoriteAdapter built with the shared mApi, and fixed functionality and message type
 * values.
 */
package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.FavoriteAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;

public class FavoriteActivity extends TimelineActivity {

    public static final String RESOURCE_TITLE = "favorities_title";

    /**
     * Static, so a single value is shared by every instance, and it starts false in each process.
     */
    public static boolean hasFavoriteFunctionaty = false;

    @Override
    protected void changeTitle() {
        final String defaultValue = getString(R.string.title_activity_favorities);
        setTitle(this.resourceStorage.get(RESOURCE_TITLE, defaultValue));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorities;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.recycler_view;
    }

    @Override
    TimelineAdapter onCreateAdapter() {
        return new FavoriteAdapter(FavoriteActivity.this, mApi);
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
