/*
 * Lists ReportCardLearningSkill entries, one reportcard_learning_skill row each, and binds every
 * row with the same class name plus the skill at its position. Nothing is shown until setSkills is
 * called, because the array starts null and getItemCount counts that as zero. setSkills replaces
 * the name and the array together and then redraws the list.
 */
package br.com.welronor.agendatellme.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCardLearningSkill;
import br.com.welronor.agendatellme.holders.ReportCardLearningSkillHolder;

/**
 * The skills of one learning report, each titled with the report's class name.
 */
public class ReportCardLearningSkillAdapter extends RecyclerView.Adapter<ReportCardLearningSkillHolder> {
    private final Activity activity;
    private String className;
    private ReportCardLearningSkill[] skills;

    public ReportCardLearningSkillAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ReportCardLearningSkillHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.reportcard_learning_skill, parent, false);
        // This holder gets the activity as well as the view.
        return new ReportCardLearningSkillHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportCardLearningSkillHolder holder, int position) {
        // Every row gets the same className, which is whatever the last setSkills call passed,
        // including null.
        holder.bind(className, skills[position]);
    }

    @Override
    public int getItemCount() {
        return skills == null ? 0 : skills.length;
    }

    /**
     * Both fields are set before notifyDataSetChanged, so the rebind sees the new name and the new
     * array together.
     */
    public void setSkills(String className, ReportCardLearningSkill[] skills) {
        this.className = className;
        this.skills = skills;
        notifyDataSetChanged();
    }
}
