/*
 * Smallest form that compiles; the report card issue fills it in.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.entities.ReportCardExamination;
import br.com.welronor.agendatellme.holders.ReportCardDetailSubItemHolder;

public class ReportCardDetailSubItemAdapter extends RecyclerView.Adapter<ReportCardDetailSubItemHolder> {

    public ReportCardDetailSubItemAdapter(Activity activity, ReportCardExamination[] subItems) {
    }

    public void setSubItems(ReportCardExamination[] subItems) {
    }

    @NonNull
    @Override
    public ReportCardDetailSubItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardDetailSubItemHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
