/*
 * Smallest form that compiles; the report card issue fills it in.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.entities.ReportCardLearningSkillGroup;
import br.com.welronor.agendatellme.holders.ReportCardLearningSkillGroupHolder;

public class ReportCardLearningSkillGroupAdapter extends RecyclerView.Adapter<ReportCardLearningSkillGroupHolder> {

    public ReportCardLearningSkillGroupAdapter(Context context) {
    }

    public void setGroups(ReportCardLearningSkillGroup[] groups) {
    }

    @NonNull
    @Override
    public ReportCardLearningSkillGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardLearningSkillGroupHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
