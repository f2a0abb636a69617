/*
 * Smallest form that compiles; the report card issue fills it in.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.entities.ReportCardLearningSkill;
import br.com.welronor.agendatellme.holders.ReportCardLearningSkillHolder;

public class ReportCardLearningSkillAdapter extends RecyclerView.Adapter<ReportCardLearningSkillHolder> {

    public ReportCardLearningSkillAdapter(Activity activity) {
    }

    public void setSkills(String className, ReportCardLearningSkill[] skills) {
    }

    @NonNull
    @Override
    public ReportCardLearningSkillHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardLearningSkillHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
