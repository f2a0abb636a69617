/*
 * Shows an array of OccurrenceItem as occurrence_subitem rows. Inflation and each
 * OccurrenceSubItemHolder use the parent RecyclerView's context, not the constructor's context.
 * setSubItems swaps the array and redraws.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.OccurrenceItem;
import br.com.welronor.agendatellme.holders.timeline.OccurrenceSubItemHolder;

public class OccurrenceSubItemAdapter  extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Row count equals its length; it is kept by reference, not copied.
     */
    private OccurrenceItem[] subItems;

    public OccurrenceSubItemAdapter(Context context, OccurrenceItem[] subItems) {
        this.context = context;
        this.subItems = subItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.occurrence_subitem, parent, false);
        return new OccurrenceSubItemHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only OccurrenceSubItemHolder.
        OccurrenceSubItemHolder occurrenceSubItemHolder = (OccurrenceSubItemHolder) holder;

        OccurrenceItem item = this.subItems[position];
        occurrenceSubItemHolder.bind(item);
    }

    @Override
    public int getItemCount() {
        return this.subItems.length;
    }

    public void setSubItems(OccurrenceItem[] subItems){
        this.subItems = subItems;
        // Refreshes every row, since no finer-grained change is tracked.
        notifyDataSetChanged();
    }
}
