/*
 * Fetches report cards from "v2/reportCards" and exposes them, with the load state, as LiveData.
 * The constructor starts the first request. Each fetch sets LOADING, then either publishes the
 * parsed list followed by SUCCESS, or sets ERROR, so observers of SUCCESS already see the new
 * list.
 */
package br.com.welronor.agendatellme.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.welronor.agendatellme.entities.ReportCard;
import br.com.welronor.agendatellme.enums.State;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ReportCardViewModel extends ViewModel {

    private final TellMeAPI mApi;
    private final MutableLiveData<List<ReportCard>> mReportCards = new MutableLiveData<>();
    private final MutableLiveData<State> mState = new MutableLiveData<>();
    private final Gson gson;

    public ReportCardViewModel(TellMeAPI mApi) {
        this.mApi = mApi;
        this.gson = new ApiHelper().getGsonInstance();
        fetchReportCards();
    }

    public void fetchReportCards() {
        mState.setValue(State.LOADING);
        final HttpRequestParams params = new HttpRequestParams();
        // Every fetch sends this fixed "v" parameter along with the request.
        params.put("v", 3);

        mApi.get("v2/reportCards", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // The TypeToken gives Gson the full generic list type, so each element becomes a
                // ReportCard. The list is set before SUCCESS is signalled.
                mReportCards.setValue(gson.fromJson(body, new TypeToken<ArrayList<ReportCard>>(){}.getType()));
                mState.setValue(State.SUCCESS);
            }


            @Override
            public void onFailure() {
                super.onFailure();
                // On failure the previously loaded report cards stay in mReportCards, and only the
                // state becomes ERROR.
                mState.setValue(State.ERROR);
            }
        });
    }

    public LiveData<List<ReportCard>> getReportCards() {
        return mReportCards;
    }

    public LiveData<State> getState() {
        return mState;
    }
}
