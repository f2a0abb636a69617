/*
 * Fills one group item row with a description and a result value; the two views are found once so
 * bind only sets their text.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCardLearningSkillGroupItem;

public class ReportCardLearningSkillGroupItemHolder extends RecyclerView.ViewHolder {

    private final TextView textDescription;
    private final TextView textConcept;

    public ReportCardLearningSkillGroupItemHolder(View view) {
        super(view);

        textDescription = view.findViewById(R.id.report_learning_skill_group_item_description);
        textConcept = view.findViewById(R.id.report_learning_skill_group_item_concept);
    }

    public void bind(ReportCardLearningSkillGroupItem item) {
        textDescription.setText(item.description);
        // The view named for the concept is filled from resultSkill.
        textConcept.setText(item.resultSkill);
    }

}
