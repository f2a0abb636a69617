/*
 * Timeline adapter for teacher notices. It overrides the list path and the empty message, which
 * StringHelper looks up by the "empty_teacher_report" key with the bundled string passed
 * alongside.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Adaptador da timeline para a lista de bilhetes dos professores
 */
public class TeacherNoticeAdapter extends TimelineAdapter {

    public TeacherNoticeAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected String getListUrl() {
        return "v2/timeline/teacherNotices";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(mActivity,
                "empty_teacher_report", getString(R.string.empty_teacher_report));
    }

}
