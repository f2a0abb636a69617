/*
 * Timeline adapter for the absence report tab. It overrides only the list path and the empty-list
 * message, which StringHelper looks up by the "empty_absence_report" key with the bundled string
 * passed alongside.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Adaptador da timeline para o aba de boletim de faltas
 */
public class AbsenceAdapter extends TimelineAdapter {

    public AbsenceAdapter(ApiActivity activity, TellMeAPI api){
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/absenses";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(mActivity, "empty_absence_report",
                getString(R.string.empty_absence_report));
    }

}
