/*
 * Shows ReportCardLearningSkillGroupItem entries, one reportcard_learning_skill_group_item row
 * each, and passes the item at each position to the holder's bind. Items come only through
 * setItems, which swaps the array and redraws every row. Before the first call, or after a null
 * array, getItemCount returns zero and no row is bound. The context is used only to inflate the
 * rows.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCardLearningSkillGroupItem;
import br.com.welronor.agendatellme.holders.ReportCardLearningSkillGroupItemHolder;

/**
 * The items of one skill group, a description and its result each.
 */
public class ReportCardLearningSkillGroupItemAdapter extends RecyclerView.Adapter<ReportCardLearningSkillGroupItemHolder> {
    private final Context context;
    private ReportCardLearningSkillGroupItem[] items;

    public ReportCardLearningSkillGroupItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ReportCardLearningSkillGroupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reportcard_learning_skill_group_item, parent, false);
        // Unlike the group holder, this holder is built from the view alone.
        return new ReportCardLearningSkillGroupItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardLearningSkillGroupItemHolder holder, int position) {
        holder.bind(items[position]);
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so onBindViewHolder never indexes it.
        return items == null ? 0 : items.length;
    }

    public void setItems(ReportCardLearningSkillGroupItem[] items) {
        this.items = items;
        // Every row is rebound because old and new items are not compared.
        notifyDataSetChanged();
    }
}
