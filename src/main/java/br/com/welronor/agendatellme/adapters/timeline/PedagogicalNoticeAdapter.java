/*
 * Timeline adapter for pedagogical notices. It overrides the list path and the empty message,
 * which StringHelper looks up by the "empty_pedagogical_report" key with the bundled string passed
 * alongside.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Adpautador para a lista de Bilhetes do Pedagógico
 */
public class PedagogicalNoticeAdapter extends TimelineAdapter {

    public PedagogicalNoticeAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/pedagogicalNotices";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(mActivity,
                "empty_pedagogical_report", getString(R.string.empty_pedagogical_report));
    }

}
