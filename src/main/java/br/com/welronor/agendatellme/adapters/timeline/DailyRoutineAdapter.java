/*
 * Timeline adapter for the routine tab that overrides only the list path and keeps every other
 * TimelineAdapter behavior, including its empty message.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;

/**
 * Adaptador da timeline para aba de rotina
 */
public class DailyRoutineAdapter extends TimelineAdapter {

    public DailyRoutineAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/dailyRoutines";
    }

}
