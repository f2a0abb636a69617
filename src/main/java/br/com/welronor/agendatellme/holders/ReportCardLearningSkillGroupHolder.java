/*
 * Shows a named group with a nested vertical list of its items. The inner adapter is built once in
 * the constructor, and each bind sets the group name and hands the group's items to that adapter,
 * so recycled holders keep reusing the same adapter.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ReportCardLearningSkillGroupItemAdapter;
import br.com.welronor.agendatellme.entities.ReportCardLearningSkillGroup;

public class ReportCardLearningSkillGroupHolder extends RecyclerView.ViewHolder {

    private final TextView textGroupName;
    private final ReportCardLearningSkillGroupItemAdapter skillsGroupItemAdapter;

    public ReportCardLearningSkillGroupHolder(View view, Context context) {
        super(view);

        textGroupName = view.findViewById(R.id.report_learning_skill_group_name);
        final RecyclerView recyclerViewSkills = view.findViewById(R.id.report_learning_recycler_view);
        recyclerViewSkills.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Kept in a field so bind can pass new items without repeating the RecyclerView setup.
        skillsGroupItemAdapter = new ReportCardLearningSkillGroupItemAdapter(context);
        recyclerViewSkills.setAdapter(skillsGroupItemAdapter);
    }

    public void bind(ReportCardLearningSkillGroup group) {
        textGroupName.setText(group.name);
        skillsGroupItemAdapter.setItems(group.items);
    }

}
