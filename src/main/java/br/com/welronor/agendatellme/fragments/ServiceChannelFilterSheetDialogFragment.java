/*
 * Bottom sheet that filters service channels by a date, a set of channels and a set of channel
 * statuses. newInstance puts the Parcelable config in the arguments, and setupDialog reads it back
 * to show the date and to load two checkbox lists, each with its preselected ids. Every date pick,
 * date clear or checkbox change in either list runs filterChanged. That method sends the host the
 * date or null, the checked channel ids, the checked status ids, and the config's student ids
 * unchanged. The date is held in a static Calendar shared by all instances of this class, and
 * empty date text means no date.
 */
package br.com.welronor.agendatellme.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.RecipientLoadingCheckboxAdapter;
import br.com.welronor.agendatellme.entities.Recipient;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.MessageHeaderSheetCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ServiceChannelFilterSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_FILTER_CONFIG = "filter_config";
    /**
     * One calendar serves every instance, so an earlier pick is the next sheet's starting date.
     */
    private static final Calendar calendar = Calendar.getInstance();

    private AppCompatTextView filterDate;
    private RecyclerView recyclerChannels;
    private RecipientLoadingCheckboxAdapter adapterChannels;
    private RecyclerView recyclerChannelStatus;
    private RecipientLoadingCheckboxAdapter adapterChannelStatus;
    private OnFilterListener onFilterListener;

    /**
     * The config travels in the arguments bundle; only its string fields survive if that bundle is
     * later parceled.
     */
    public static ServiceChannelFilterSheetDialogFragment newInstance(ServiceChannelFilterConfig filterConfig) {
        ServiceChannelFilterSheetDialogFragment fragment = new ServiceChannelFilterSheetDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FILTER_CONFIG, filterConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the saved state to the helper the other sheets share, before any dialog setup.
        MessageHeaderSheetCallback.dismissRecreated(this, savedInstanceState);
    }

    /**
     * Expects arguments from newInstance and reads them again on every call. Until the arguments
     * bundle is parceled, it returns the caller's own object with all its fields.
     */
    public ServiceChannelFilterConfig getFilterConfig() {
        Bundle args = getArguments();
        Parcelable config = args.getParcelable(ARG_FILTER_CONFIG);
        if(config instanceof ServiceChannelFilterConfig) {
            return (ServiceChannelFilterConfig) config;
        }
        return null;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final Context currentContext = getContext();
        // Without a context nothing is inflated, and the view fields stay null.
        if(currentContext == null) return;

        final View contentView = LayoutInflater.from(currentContext)
                .inflate(R.layout.fragment_service_channel_filter_sheet_dialog_list_dialog, null);


        filterDate = contentView.findViewById(R.id.filter_date);
        View changeDate = contentView.findViewById(R.id.image_change_date);
        recyclerChannels = contentView.findViewById(R.id.recycler_channels);
        recyclerChannels.setLayoutManager(new LinearLayoutManager(currentContext));

        recyclerChannelStatus = contentView.findViewById(R.id.recycler_status);
        recyclerChannelStatus.setLayoutManager(new LinearLayoutManager(currentContext));

        // The picker opens on the static calendar's day; months are 0-based on both sides.
        changeDate.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(currentContext, new FilterDatePicker(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Cancel clears the date and notifies only when a date is shown; otherwise it does
            // nothing.
            datePickerDialog.setOnCancelListener(pickerDialog -> {
                if (TextUtils.isEmpty(filterDate.getText())) {
                    return;
                }
                filterDate.setText("");
                filterChanged();
            });
            datePickerDialog.show();
        });

        dialog.setContentView(contentView);

        // Read after setContentView, when the content has the sheet container as its parent.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        final BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
        if (behavior != null) {
            behavior.setBottomSheetCallback(new MessageHeaderSheetCallback(this));
        }

        // A sheet recreated from a parcel closes in onCreate, so the config here is the caller's.
        setDate(getFilterConfig().selectedDate);
        // The two lists share the API object, but each has its own URL, params and preselected
        // ids; both loads use views looked up above.
        loadChannels(
                getFilterConfig().tellmeApi,
                getFilterConfig().urlLoadChannels,
                getFilterConfig().paramsChannels,
                getFilterConfig().selectedChannels
        );
        loadChannelStatus(
                getFilterConfig().tellmeApi,
                getFilterConfig().urlLoadChannelStatus,
                getFilterConfig().paramsChannelStatus,
                getFilterConfig().selectedChannelStatus
        );
    }

    /**
     * Null clears the text but keeps the calendar value, which the picker still opens on.
     */
    void setDate(Date date) {
        if(date == null) {
            filterDate.setText("");
            return;
        }
        calendar.setTime(date);
        setFilterDateText();
    }

    /**
     * Builds a fresh adapter per call and starts loading. Changes to its checkboxes re-send all
     * filters, including the other list's current selection.
     */
    void loadChannels(TellMeAPI tellmeApi, String url, HttpRequestParams params, ArrayList<Integer> selected) {
        adapterChannels = new RecipientLoadingCheckboxAdapter(tellmeApi, selected);
        recyclerChannels.setAdapter(adapterChannels);

        adapterChannels.loadData(getActivity(), url, params);
        adapterChannels.setSelectedItemsListener((recipients) -> filterChanged());
    }

    void loadChannelStatus(TellMeAPI tellmeApi, String url, HttpRequestParams params, ArrayList<Integer> selected) {
        adapterChannelStatus = new RecipientLoadingCheckboxAdapter(tellmeApi, selected);
        recyclerChannelStatus.setAdapter(adapterChannelStatus);

        adapterChannelStatus.loadData(getActivity(), url, params);
        adapterChannelStatus.setSelectedItemsListener((recipients) -> filterChanged());
    }

    private void setFilterDateText() {
        filterDate.setText(DateParser.toDateString(calendar.getTime()));
    }

    private void filterChanged() {
        if(onFilterListener != null) {
            Date date = null;
            // Empty text gives a null date whatever the calendar holds.
            if(!TextUtils.isEmpty(filterDate.getText())) {
                date = calendar.getTime();
            }
            // Both adapters must exist here, since filterChanged reads both lists on every change.
            ArrayList<Recipient> selectedRecipients = adapterChannels.getSelectedRecipients();
            ArrayList<Integer> selectedChannels = new ArrayList<>();
            for (Recipient recipient : selectedRecipients) {
                selectedChannels.add(recipient.id);
            }
            // Reuses the variable for the status list; ids follow the adapter's order, and an
            // empty list means none is checked.
            selectedRecipients = adapterChannelStatus.getSelectedRecipients();
            ArrayList<Integer> selectedChannelStatus = new ArrayList<>();
            for (Recipient recipient : selectedRecipients) {
                selectedChannelStatus.add(recipient.id);
            }
            // Student ids pass straight from the config, since this sheet has no student list.
            onFilterListener.onFilterChanged(date, selectedChannels, selectedChannelStatus, getFilterConfig().selectedStudents);
        }
    }

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }

    /**
     * Only the four strings are parceled. After a parcel round trip, tellmeApi, the params and
     * selectedDate are null and the three id lists are empty.
     */
    public static final class ServiceChannelFilterConfig implements Parcelable {
        public String urlLoadStudents;
        public String urlLoadChannels;
        public String urlLoadChannelStatus;
        public String currentQuery;
        public Date selectedDate;
        public ArrayList<Integer> selectedChannels = new ArrayList<>();
        public ArrayList<Integer> selectedChannelStatus = new ArrayList<>();
        public ArrayList<Integer> selectedStudents = new ArrayList<>();
        public TellMeAPI tellmeApi;
        public HttpRequestParamsVN paramsStudents;
        public HttpRequestParamsVN paramsChannels;
        public HttpRequestParamsVN paramsChannelStatus;

        public ServiceChannelFilterConfig() {

        }

        /**
         * Reads fields in the exact order writeToParcel writes them, so the two methods must stay
         * in step.
         */
        protected ServiceChannelFilterConfig(Parcel in) {
            urlLoadStudents = in.readString();
            urlLoadChannels = in.readString();
            urlLoadChannelStatus = in.readString();
            currentQuery = in.readString();
        }

        public static final Creator<ServiceChannelFilterConfig> CREATOR = new Creator<ServiceChannelFilterConfig>() {
            @Override
            public ServiceChannelFilterConfig createFromParcel(Parcel in) {
                return new ServiceChannelFilterConfig(in);
            }

            @Override
            public ServiceChannelFilterConfig[] newArray(int size) {
                return new ServiceChannelFilterConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(urlLoadStudents);
            dest.writeString(urlLoadChannels);
            dest.writeString(urlLoadChannelStatus);
            dest.writeString(currentQuery);
        }
    }

    public interface OnFilterListener {
        void onFilterChanged(Date date, ArrayList<Integer> selectedChannels, ArrayList<Integer> selectedStatus, ArrayList<Integer> selectedStudents);
    }

    public class FilterDatePicker implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Only year, month and day change; the calendar keeps its time of day. The sheet then
            // shows the new text and notifies.
            calendar.set(year, month, dayOfMonth);
            setFilterDateText();
            filterChanged();
        }
    }

}
