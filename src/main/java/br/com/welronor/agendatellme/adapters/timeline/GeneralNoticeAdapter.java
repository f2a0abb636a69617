/*
 * Timeline adapter for school notices. It overrides the list path and the empty message, which
 * StringHelper looks up by the "empty_general_report" key with the bundled string passed
 * alongside.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Adapter da timeline para a lista de bilhetes da escola
 */
public class GeneralNoticeAdapter extends TimelineAdapter {

    public GeneralNoticeAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/generalNotices";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(mActivity,
                "empty_general_report", getString(R.string.empty_general_report));
    }

}
