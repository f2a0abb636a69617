/*
 * Shows one skill as a title above a nested vertical list of its groups. The constructor builds
 * the inner adapter once, and each bind builds the title from the class name given by the caller
 * and the skill's own name, then hands the skill's groups to that adapter.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ReportCardLearningSkillGroupAdapter;
import br.com.welronor.agendatellme.entities.ReportCardLearningSkill;

public class ReportCardLearningSkillHolder extends RecyclerView.ViewHolder {

    private final TextView textSkillName;
    private final ReportCardLearningSkillGroupAdapter skillsGroupAdapter;

    public ReportCardLearningSkillHolder(View view, Context context) {
        super(view);

        textSkillName = view.findViewById(R.id.report_learning_skill_name);
        final RecyclerView recyclerViewSkills = view.findViewById(R.id.reportcard_learning_skill_group_recycler_view);
        recyclerViewSkills.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        skillsGroupAdapter = new ReportCardLearningSkillGroupAdapter(context);
        recyclerViewSkills.setAdapter(skillsGroupAdapter);
    }

    public void bind(String className, ReportCardLearningSkill skill) {
        // Joins the two with a spaced hyphen, so class name "A" and skill name "B" give "A - B";
        // String.format writes a null part as "null".
        final String learningSkillName = String.format("%s - %s", className, skill.name);
        textSkillName.setText(learningSkillName);
        skillsGroupAdapter.setGroups(skill.groups);
    }

}
