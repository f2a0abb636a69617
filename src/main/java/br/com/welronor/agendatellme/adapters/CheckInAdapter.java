/*
 * Lists check-in days from the paged v2/checkins/by-date endpoint and reuses the base adapter's
 * loading, paging and status rows. Each item row is a CheckInHolder bound to one CheckInDayData,
 * and an empty result shows a check-in empty message.
 */
package br.com.welronor.agendatellme.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.CheckInDayData;
import br.com.welronor.agendatellme.holders.CheckInHolder;
import br.com.welronor.agendatellme.http.TellMeAPI;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CheckInAdapter extends BaseRecyclerViewAdapter<CheckInDayData> {
    public CheckInAdapter(ApiActivity activity, TellMeAPI api) {
        super(activity, api);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateConcreteViewHolder(ViewGroup parent, int viewType) {
        View item = mActivity.getLayoutInflater().inflate(R.layout.checkin_item, parent, false);
        // Every item row uses the same layout. viewType is ignored because the base class only
        // passes item rows here.
        return new CheckInHolder(item, mActivity);
    }

    @Override
    protected void onBindConcreteViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckInDayData data = getItem(position);
        CheckInHolder checkInHolder = (CheckInHolder) holder;
        checkInHolder.bind(data);
    }

    @Override
    protected String getListUrl() {
        return "v2/checkins/by-date";
    }

    @Override
    protected Type getTypeFromJson() {
        // Array responses parse as this list. A single-object response is read as one
        // CheckInDayData, the type argument of this list.
        return new TypeToken<ArrayList<CheckInDayData>>(){}.getType();
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.empty_check_in);
    }
}
