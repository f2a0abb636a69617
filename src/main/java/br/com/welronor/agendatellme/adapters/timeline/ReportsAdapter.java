/*
 * Timeline adapter for the reports tab. It overrides the list path and the empty message, which
 * StringHelper looks up by the "empty_reports" key with the bundled empty_absence_report string
 * passed alongside.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Adaptador da timeline para a aba de boletins
 */
public class ReportsAdapter extends TimelineAdapter {

    public ReportsAdapter(ApiActivity activity, TellMeAPI api){
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/notices";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(mActivity,
                "empty_reports", getString(R.string.empty_absence_report));
    }

}
