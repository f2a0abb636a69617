/*
 * Binds a list of DailyRoutineSubItem to a RecyclerView, inflating daily_routine_subitem rows with
 * the stored context and letting DailyRoutineSubItemHolder fill each one. setSubItems swaps the
 * whole list and redraws.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.holders.timeline.DailyRoutineSubItemHolder;
import br.com.welronor.agendatellme.models.DailyRoutineSubItem;

import java.util.ArrayList;

public class DailyRoutineSubitemAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Not final because setSubItems replaces it; the list is kept by reference, so outside changes
     * appear on the next bind.
     */
    private ArrayList<DailyRoutineSubItem> subItems;

    public DailyRoutineSubitemAdapter(Context context, ArrayList<DailyRoutineSubItem> subItems) {
        this.context = context;
        this.subItems = subItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.daily_routine_subitem, parent, false);
        return new DailyRoutineSubItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        DailyRoutineSubItemHolder subitemHolder = (DailyRoutineSubItemHolder) holder;
        DailyRoutineSubItem subItem = this.subItems.get(position);
        subitemHolder.bind(subItem);
    }

    @Override
    public int getItemCount() {
        return this.subItems.size();
    }

    public void setSubItems(ArrayList<DailyRoutineSubItem> subItems){
        this.subItems = subItems;
        // Refreshes every row, since no finer-grained change is tracked.
        notifyDataSetChanged();
    }

}
