/*
 * Lists ReportCardExamination entries in a RecyclerView, inflating reportcard_detail_subitem for
 * each row and passing the entry at that row's position to ReportCardDetailSubItemHolder.bind. The
 * array comes from the constructor and can be replaced later through setSubItems, which redraws
 * every row. A null array shows an empty list.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCardExamination;
import br.com.welronor.agendatellme.holders.ReportCardDetailSubItemHolder;

/**
 * The examinations of one report card detail, a label and a result each.
 */
public class ReportCardDetailSubItemAdapter extends RecyclerView.Adapter<ReportCardDetailSubItemHolder> {
    private final Activity activity;
    private ReportCardExamination[] subItems;

    public ReportCardDetailSubItemAdapter(Activity activity, ReportCardExamination[] subItems) {
        this.activity = activity;
        this.subItems = subItems;
    }

    @NonNull
    @Override
    public ReportCardDetailSubItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // parent, while RecyclerView attaches the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.reportcard_detail_subitem, parent, false);
        return new ReportCardDetailSubItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardDetailSubItemHolder holder, int position) {
        holder.bind(subItems[position]);
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so onBindViewHolder is never asked to index it.
        return subItems == null ? 0 : subItems.length;
    }

    public void setSubItems(ReportCardExamination[] subItems) {
        this.subItems = subItems;
        // The old and new arrays are not compared, so every visible row is rebound.
        notifyDataSetChanged();
    }
}
