/*
 * Shows a fixed array of CheckInTimeData, one row each, with no paging or status rows. Every
 * holder shares one CheckInConfig built from the context in the constructor, and setSubItems swaps
 * the whole array and redraws every row.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.CheckInTimeData;
import br.com.welronor.agendatellme.holders.CheckInConfig;
import br.com.welronor.agendatellme.holders.CheckInSubItemHolder;

public class CheckInSubItemAdapter extends RecyclerView.Adapter {
    /**
     * Must not be null, because getItemCount reads its length and binding indexes it by position.
     */
    private CheckInTimeData[] subItems;
    private final Context context;
    private final CheckInConfig checkInConfig;

    public CheckInSubItemAdapter(Context context, CheckInTimeData[] subItems) {
        this.context = context;
        this.subItems = subItems;
        // Built once here and shared by every holder this adapter creates.
        this.checkInConfig = new CheckInConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.checkin_status_subitem, parent, false);
        return new CheckInSubItemHolder(view, checkInConfig);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckInSubItemHolder checkInSubItemHolder = (CheckInSubItemHolder) holder;
        CheckInTimeData data = subItems[position];
        checkInSubItemHolder.bind(data);
    }

    @Override
    public int getItemCount() {
        return subItems.length;
    }

    public void setSubItems(CheckInTimeData[] subItems) {
        this.subItems = subItems;
        notifyDataSetChanged();
    }
}
