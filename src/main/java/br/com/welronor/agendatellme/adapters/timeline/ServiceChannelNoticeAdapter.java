/*
 * Timeline adapter for service channel notices that adds channel and status filters to the list
 * request. The five-argument initializeData stores both filter lists before handing off to the
 * three-argument version. getListParams later turns them into indexed keys on top of the base
 * parameters.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.StringHelper;

import java.util.ArrayList;
import java.util.Date;

public class ServiceChannelNoticeAdapter extends TimelineAdapter {

    /**
     * Either list may be null, in which case no key of that kind is sent.
     */
    private ArrayList<Integer> currentChannels;
    private ArrayList<Integer> currentStatus;


    public ServiceChannelNoticeAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    public void initializeData(String searchString, Date currentDate, ArrayList<Integer> currentStudents,
                               ArrayList<Integer> currentChannels, ArrayList<Integer> currentStatus) {
        this.currentChannels = currentChannels;
        this.currentStatus = currentStatus;
        // The filters are set first, so they are already in place for anything the three-argument
        // call does.
        initializeData(searchString, currentDate, currentStudents);
    }


    @Override
    protected String getListUrl() {
        return "v2/timeline/serviceChannelNotices";
    }

    @Override
    protected String getEmptyMessage() {
        return StringHelper.getStringSchoolLocale(this.mActivity,
                "empty_service_channel_report", getString(R.string.empty_service_channel_report));
    }

    @Override
    protected HttpRequestParams getListParams() {
        HttpRequestParams params = super.getListParams();
        // Adds V=6 to whatever the base class already put in.
        params.put("V", "6");

        //Filtros de canal e de status, cada um indexado a partir de 0
        int idAux = 0;
        // Example: channels [3, 7] yields channels[0]=3 and channels[1]=7; a null or empty list
        // adds nothing.
        if(this.currentChannels != null){
            for(Integer channel : this.currentChannels){
                params.put(String.format("channels[%d]", idAux), Integer.toString(channel));
                idAux++;
            }
        }

        // Reset so status keys also start at 0 instead of continuing from the channel count.
        idAux = 0;
        if(this.currentStatus != null){
            for(Integer status : this.currentStatus){
                params.put(String.format("status[%d]", idAux), Integer.toString(status));
                idAux++;
            }
        }

        return params;
    }
}
