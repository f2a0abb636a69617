/*
 * Shows one learning section of a report card: a comments block that is visible only when there is
 * comment text, and a nested vertical list driven by its own adapter. The constructor sets up that
 * inner list and adapter once, so each bind on a recycled holder only swaps the data, handing the
 * class name along with the skills.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ReportCardLearningSkillAdapter;
import br.com.welronor.agendatellme.entities.ReportCardLearning;

public class ReportCardLearningHolder extends RecyclerView.ViewHolder {

    private final TextView labelComments;
    private final TextView textComments;
    /**
     * Built once per holder and kept, so bind replaces its data instead of creating a new adapter.
     */
    private final ReportCardLearningSkillAdapter skillsAdapter;

    public ReportCardLearningHolder(View view, Activity activity) {
        super(view);

        labelComments = view.findViewById(R.id.report_card_label_comments);
        textComments = view.findViewById(R.id.report_card_comments);
        final RecyclerView recyclerViewSkills = view.findViewById(R.id.reportcard_learning_skill_recycler_view);
        recyclerViewSkills.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        skillsAdapter = new ReportCardLearningSkillAdapter(activity);
        recyclerViewSkills.setAdapter(skillsAdapter);
    }

    public void bind(ReportCardLearning reportCardLearning) {
        // Null and empty comments count the same; both branches set visibility explicitly because
        // a recycled holder may still show an earlier section's state.
        if (reportCardLearning.comments == null || reportCardLearning.comments.isEmpty()) {
            labelComments.setVisibility(View.GONE);
            textComments.setVisibility(View.GONE);
        } else {
            labelComments.setVisibility(View.VISIBLE);
            textComments.setVisibility(View.VISIBLE);
            textComments.setText(reportCardLearning.comments);
        }
        skillsAdapter.setSkills(reportCardLearning.className, reportCardLearning.skills);
    }

}
