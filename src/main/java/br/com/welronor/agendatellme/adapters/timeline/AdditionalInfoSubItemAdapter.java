/*
 * Binds a list of AdditionalInfoSubItem to a RecyclerView, inflating additional_info_subitem rows
 * with the stored context and letting AdditionInfoSubItemHolder fill each one. setSubItems swaps
 * the whole list and redraws.
 */
package br.com.welronor.agendatellme.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.holders.timeline.AdditionInfoSubItemHolder;
import br.com.welronor.agendatellme.models.AdditionalInfoSubItem;

import java.util.ArrayList;

public class AdditionalInfoSubItemAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Not final because setSubItems replaces it; the list is kept by reference, so outside changes
     * appear on the next bind.
     */
    private ArrayList<AdditionalInfoSubItem> subItems;

    public AdditionalInfoSubItemAdapter(Context context, ArrayList<AdditionalInfoSubItem> subItems) {
        this.context = context;
        this.subItems = subItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.additional_info_subitem, parent, false);
        return new AdditionInfoSubItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        AdditionInfoSubItemHolder subitemHolder = (AdditionInfoSubItemHolder) holder;
        AdditionalInfoSubItem subItem = this.subItems.get(position);
        subitemHolder.bind(subItem);
    }

    @Override
    public int getItemCount() {
        return this.subItems.size();
    }

    public void setSubItems(ArrayList<AdditionalInfoSubItem> subItems){
        this.subItems = subItems;
        // Refreshes every row, since no finer-grained change is tracked.
        notifyDataSetChanged();
    }

}
