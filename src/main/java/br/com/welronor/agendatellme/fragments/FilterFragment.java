/*
 * Shows a horizontal row of checkable filter items that a view model loads, and reports the
 * checked ids to a host listener. newInstance stores a Parcelable config in the arguments.
 * onViewCreated reads that config back and builds the adapter. It creates the view model and its
 * two observers only when the config carries an API object. Each list the view model emits is
 * shown with an extra "all" entry of id -1 placed first and preselected. A check event asks the
 * adapter whether to notify; if so, the adapter's selected ids go to the listener, which must be
 * set before any check arrives.
 */
package br.com.welronor.agendatellme.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.FilterAdapter;
import br.com.welronor.agendatellme.entities.FilterItem;
import br.com.welronor.agendatellme.enums.State;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.viewmodels.FilterStudentsViewModel;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment implements FilterAdapter.OnCheckedChangeListener {

    /**
     * Bundle key shared by newInstance and getFilterConfig; it is public, so other code can read
     * the same entry.
     */
    public static final String ARG_FILTER_CONFIG = "filter_config";
    private static final String TAG = "FilterFragment";
    private RecyclerView recyclerStudents;
    private FilterAdapter adapterStudents;
    private OnFilterListener onFilterListener;
    private FilterStudentsViewModel mFilterStudentsViewModel;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FilterFragment.
     */
    public static FilterFragment newInstance(FilterConfig filterConfig) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FILTER_CONFIG, filterConfig);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FilterFragment() {
        // Passing the layout id lets the base Fragment inflate the view, so there is no
        // onCreateView and all setup happens in onViewCreated.
        super(R.layout.fragment_filter);
    }

    /**
     * Expects the arguments that newInstance sets. Returns null when the entry is absent or of
     * another type, and onViewCreated treats that as having no data source.
     */
    public FilterConfig getFilterConfig() {
        Bundle args = getArguments();
        Parcelable config = args.getParcelable(ARG_FILTER_CONFIG);
        if(config instanceof FilterConfig) {
            return (FilterConfig) config;
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerStudents = view.findViewById(R.id.recycler_filter_items);
        // Items scroll sideways in a single row; false keeps the normal left-to-right order.
        recyclerStudents.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        adapterStudents = new FilterAdapter();
        recyclerStudents.setAdapter(adapterStudents);

        // The fragment itself receives check events through onChecked.
        adapterStudents.setOnCheckedChangeListener(this);


        FilterConfig config = getFilterConfig();
        // tellmeApi is not written to the parcel, so a config restored from saved state has it
        // null; the row then gets no view model and stays empty.
        if(config != null && config.tellmeApi != null) {
            mFilterStudentsViewModel = new FilterStudentsViewModel(config);
            // Both observers are bound to the view lifecycle owner, so they stop when the view is
            // destroyed and a new view registers fresh ones.
            observeFilterStudents();
            observeState();
        }

    }

    private void observeFilterStudents() {
        mFilterStudentsViewModel.getFilterStudents().observe(getViewLifecycleOwner(), new Observer<List<FilterItem>>() {
            @Override
            public void onChanged(List<FilterItem> filterItems) {
                if(filterItems != null) {
                    Log.d(TAG, "filterItems: " + filterItems.size());
                    ArrayList<FilterItem> items = new ArrayList<>();
                    // A new list is built on every emission, so the "all" entry appears once, at
                    // position 0 and selected; for example, 3 loaded items give the adapter 4
                    // entries.
                    FilterItem allItems = new FilterItem(-1, getString(R.string.label_all));
                    allItems.setSelected(true);
                    items.add(allItems);
                    items.addAll(filterItems);
                    adapterStudents.setFilterItems(items);
                }
            }
        });
    }

    private void observeState() {
        // Logs each non-null state the view model reports.
        mFilterStudentsViewModel.getState().observe(getViewLifecycleOwner(), new Observer<State>() {
            @Override
            public void onChanged(State state) {
                if(state != null) {
                    Log.d(TAG, "state: " + state);
                    switch (state) {
                        case LOADING:
                            break;

                        case ERROR:
                            break;

                        case SUCCESS:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onChecked(View v, int adapterPosition, boolean isChecked) {
        Log.d(TAG, "updated filter");
        // Unchecking never notifies. A check notifies only when the adapter's mustBeVisible
        // returns true, and it then passes the adapter's current selected ids.
        if (isChecked && adapterStudents.mustBeVisible()) {
            Log.d(TAG, "need update");
            onFilterListener.onFilterChanged(adapterStudents.getSelectedFilterIds());
        }
    }

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }

    ///////////////////////////////////////////////////////////////////////////////// INNER CLASSES

    public interface OnFilterListener {
        /**
         * Receives the ids from the adapter's getSelectedFilterIds after a qualifying check.
         */
        void onFilterChanged(ArrayList<Integer> selectedIds);
    }


    /**
     * Only urlLoadStudents crosses the parcel; tellmeApi and paramsStudents exist only on the
     * instance handed to newInstance.
     */
    public static final class FilterConfig implements Parcelable {
        public String urlLoadStudents;
        public TellMeAPI tellmeApi;
        public HttpRequestParamsVN paramsStudents;

        public FilterConfig() {

        }

        /**
         * Reads fields in the order writeToParcel writes them, so the two methods must stay in
         * step.
         */
        protected FilterConfig(Parcel in) {
            urlLoadStudents = in.readString();
        }

        public static final Creator<FilterConfig> CREATOR = new Creator<FilterConfig>() {
            @Override
            public FilterConfig createFromParcel(Parcel in) {
                return new FilterConfig(in);
            }

            @Override
            public FilterConfig[] newArray(int size) {
                return new FilterConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(urlLoadStudents);
        }
    }

}
