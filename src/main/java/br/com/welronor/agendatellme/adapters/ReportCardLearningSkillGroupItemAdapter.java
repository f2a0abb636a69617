/*
 * Smallest form that compiles; the report card issue fills it in.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.entities.ReportCardLearningSkillGroupItem;
import br.com.welronor.agendatellme.holders.ReportCardLearningSkillGroupItemHolder;

public class ReportCardLearningSkillGroupItemAdapter extends RecyclerView.Adapter<ReportCardLearningSkillGroupItemHolder> {

    public ReportCardLearningSkillGroupItemAdapter(Context context) {
    }

    public void setItems(ReportCardLearningSkillGroupItem[] items) {
    }

    @NonNull
    @Override
    public ReportCardLearningSkillGroupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardLearningSkillGroupItemHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
