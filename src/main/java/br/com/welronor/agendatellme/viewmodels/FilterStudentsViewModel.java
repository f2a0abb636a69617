/*
 * Loads the students for a filter screen and exposes them, with the load state, as LiveData. The
 * URL, request parameters and API client all come from the filter configuration. The constructor
 * starts the first request. Each fetch sets LOADING, then either publishes the parsed list
 * followed by SUCCESS, or sets ERROR. Because the list is set before the state, an observer
 * reacting to SUCCESS already sees the new list.
 */
package br.com.welronor.agendatellme.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.welronor.agendatellme.entities.FilterItem;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.enums.State;
import br.com.welronor.agendatellme.fragments.FilterFragment;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FilterStudentsViewModel extends ViewModel {

    private final TellMeAPI mApi;
    private final MutableLiveData<List<FilterItem>> mFilterStudents = new MutableLiveData<>();
    private final MutableLiveData<State> mState = new MutableLiveData<>();

    private final Gson gson;
    private final FilterFragment.FilterConfig mFilterConfig;

    /**
     * The API client is taken from the configuration rather than passed separately. The first load
     * starts here, so the view does not need to trigger it.
     */
    public FilterStudentsViewModel(FilterFragment.FilterConfig filterConfig) {
        this.mApi = filterConfig.tellmeApi;
        this.gson = new ApiHelper().getGsonInstance();
        this.mFilterConfig = filterConfig;

        fetchFilterStudents();
    }

    /**
     * Can be called again to reload. A successful call replaces the whole list, while a failed one
     * leaves the previous list in place.
     */
    public void fetchFilterStudents() {
        mState.setValue(State.LOADING);
        mApi.get(mFilterConfig.urlLoadStudents, mFilterConfig.paramsStudents, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // Each Recipient is reduced to its id and name.
                final List<FilterItem> students =
                    gson.<ArrayList<Recipient>>fromJson(body, new TypeToken<ArrayList<Recipient>>(){}.getType()).stream()
                    .map(student -> new FilterItem(student.id, student.name))
                    .collect(Collectors.toCollection(ArrayList::new));

                mFilterStudents.setValue(students);
                mState.setValue(State.SUCCESS);
            }


            @Override
            public void onFailure() {
                // The base handler runs first. Only the state changes to ERROR; mFilterStudents
                // keeps its last value.
                super.onFailure();
                mState.setValue(State.ERROR);
            }
        });
    }

    public LiveData<List<FilterItem>> getFilterStudents() {
        return mFilterStudents;
    }

    public LiveData<State> getState() {
        return mState;
    }
}
