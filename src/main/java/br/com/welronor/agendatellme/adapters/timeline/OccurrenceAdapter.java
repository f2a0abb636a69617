/*
 * Timeline adapter for occurrence notices. Besides the list path, it replaces the request
 * parameters with an HttpRequestParamsVN built from "5" instead of the base class's parameters.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;

/**
 * Adaptador da timeline para a lista de ocorrências
 */
public class OccurrenceAdapter extends TimelineAdapter {

    public OccurrenceAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/occurrenceNotices";
    }

    @Override
    protected HttpRequestParams getListParams() {
        return new HttpRequestParamsVN("5");
    }

}
