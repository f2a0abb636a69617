/*
 * Shows the timeline of service channel notices and keeps one ServiceChannelFilterConfig that the
 * filter bottom sheet edits and the adapter reads on each reload. Every filter callback and every
 * search submission writes into that config, then calls onFilterOrQueryChanged. That method passes
 * the query, date, students, channels and statuses to the adapter's initializeData. The same
 * config also supplies the endpoints and params the sheet uses to load its choices, and it seeds
 * the student chip filter.
 */
package br.com.welronor.agendatellme.activities;

import android.view.MenuItem;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.timeline.ServiceChannelNoticeAdapter;
import br.com.welronor.agendatellme.adapters.timeline.TimelineAdapter;
import br.com.welronor.agendatellme.fragments.FilterFragment;
import br.com.welronor.agendatellme.fragments.ServiceChannelFilterSheetDialogFragment;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;

import java.util.ArrayList;
import java.util.Date;

/**
 * Esta classe é responsável por listar os recados Canal de Atendimento.
 *
 * Configura o filtro para exibição dos recados.
 */
public class ServiceChannelReportActivity extends MessageHeaderActivity implements
        ServiceChannelFilterSheetDialogFragment.OnFilterListener {
    /**
     * Key for the stored title; ServiceChannelMessageReportActivity reads the same key, so both
     * screens share one title.
     */
    public static final String RESOURCE_TITLE = "service_channel_title";

    /**
     * Created in setupFilterConfig; every callback below writes into it, so it must exist before
     * any of them run.
     */
    private ServiceChannelFilterSheetDialogFragment.ServiceChannelFilterConfig mFilterConfig;

    @Override
    protected void changeTitle() {
        final String defaultTitle = getString(R.string.title_activity_service_channel_report);
        setTitle(resourceStorage.get(RESOURCE_TITLE, defaultTitle));
    }

    @Override
    protected TimelineAdapter onCreateAdapter() {
        return new ServiceChannelNoticeAdapter(this, mApi);
    }

    @Override
    protected Class<?> getMessageReportActivity() {
        return ServiceChannelMessageReportActivity.class;
    }

    @Override
    public void onFilterChanged(Date selectedDate, ArrayList<Integer> selectedChannels, ArrayList<Integer> selectedChannelStatus, ArrayList<Integer> selectedStudents) {
        mFilterConfig.selectedDate = selectedDate;
        mFilterConfig.selectedStudents = selectedStudents;
        mFilterConfig.selectedChannels = selectedChannels;
        mFilterConfig.selectedChannelStatus = selectedChannelStatus;
        onFilterOrQueryChanged();
    }

    /**
     * Leaves selectedChannelStatus as it was; the one-argument overload below likewise keeps every
     * field except students.
     */
    @Override
    public void onFilterChanged(Date selectedDate, ArrayList<Integer> selectedStudents, ArrayList<Integer> selectedChannels) {
        mFilterConfig.selectedDate = selectedDate;
        mFilterConfig.selectedStudents = selectedStudents;
        mFilterConfig.selectedChannels = selectedChannels;
        onFilterOrQueryChanged();
    }

    @Override
    public void onFilterChanged(ArrayList<Integer> selectedStudents) {
        mFilterConfig.selectedStudents = selectedStudents;
        onFilterOrQueryChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is kept alongside the filters, so later filter changes reload with it;
        // returning true marks the submission as handled.
        mFilterConfig.currentQuery = query;
        onFilterOrQueryChanged();
        return true;
    }

    @Override
    protected void onFilterOrQueryChanged() {
        mAdapter.initializeData(mFilterConfig.currentQuery, mFilterConfig.selectedDate,
                mFilterConfig.selectedStudents, mFilterConfig.selectedChannels, mFilterConfig.selectedChannelStatus);
    }

    @Override
    protected void setupFilterConfig() {
        mFilterConfig = new ServiceChannelFilterSheetDialogFragment.ServiceChannelFilterConfig();
        mFilterConfig.tellmeApi = mApi;

        mFilterConfig.urlLoadStudents = "Students";
        mFilterConfig.paramsStudents = new HttpRequestParamsVN("4");

        mFilterConfig.urlLoadChannels = "v2/serviceChannel/names";
        mFilterConfig.paramsChannels = new HttpRequestParamsVN("4");

        mFilterConfig.urlLoadChannelStatus = "v2/serviceChannel/status";
        mFilterConfig.paramsChannelStatus = new HttpRequestParamsVN("4");
    }

    @Override
    protected void setupChipFilterConfig() {
        // Copies only the API and the student source from mFilterConfig, so setupFilterConfig must
        // already have run.
        FilterFragment.FilterConfig filterConfig = new FilterFragment.FilterConfig();
        filterConfig.tellmeApi = mFilterConfig.tellmeApi;

        filterConfig.urlLoadStudents = mFilterConfig.urlLoadStudents;
        filterConfig.paramsStudents = mFilterConfig.paramsStudents;

        setupFilterStudents(filterConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle item selection
        if (item.getItemId() == R.id.action_filter) {
            // The sheet is given the current config and reports back through the OnFilterListener
            // set on this activity, which lands in one of the onFilterChanged overloads.
            ServiceChannelFilterSheetDialogFragment filterBottomSheet = ServiceChannelFilterSheetDialogFragment.newInstance(mFilterConfig);
            filterBottomSheet.show(getSupportFragmentManager(), "TAG");
            filterBottomSheet.setOnFilterListener(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    int getFunctionalityType() {
        return 0;
    }

    @Override
    protected int getMessageType() {
        return 16;
    }
}
