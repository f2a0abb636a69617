/*
 * Timeline adapter for coordinator notices. It overrides the list path and the empty message,
 * which StringHelper looks up by the "empty_coordinator_report" key with the bundled string passed
 * alongside.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Adapter para lista de Bilhetes da coordenação
 */
public class CoordinatorNoticeAdapter extends TimelineAdapter {

    public CoordinatorNoticeAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/coordinatorNotices";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(mActivity,
                "empty_coordinator_report", getString(R.string.empty_coordinator_report));
    }

}
