/*
 * Timeline adapter for the favorites tab that overrides only the list path and keeps
 * TimelineAdapter's other behavior.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;

/**
 * Adaptador para a aba de favoritos da timeline
 */
public class FavoriteAdapter extends TimelineAdapter {

    public FavoriteAdapter(ApiActivity activity, TellMeAPI api){
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/favorities";
    }

}
