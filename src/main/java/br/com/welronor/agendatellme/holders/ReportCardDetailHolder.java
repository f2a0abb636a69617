/*
 * Shows one report card detail: the teacher, the class name, an optional average row and a nested
 * vertical list of examinations. The nested RecyclerView and its adapter are built once per holder
 * in the constructor, starting from an empty array. Each bind then only hands the detail's
 * examinations to that adapter through setSubItems, so a recycled holder reuses the same nested
 * list.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.ReportCardDetailSubItemAdapter;
import br.com.welronor.agendatellme.entities.ReportCardDetail;
import br.com.welronor.agendatellme.entities.ReportCardExamination;

public class ReportCardDetailHolder extends RecyclerView.ViewHolder {

    private final TextView textTeacher;
    private final TextView textCourse;
    private final View averageLayout;
    private final TextView averageLabel;
    private final TextView averageResult;

    /**
     * One adapter per holder, created in the constructor and reused on every bind rather than
     * rebuilt.
     */
    private final ReportCardDetailSubItemAdapter subItemsAdapter;

    public ReportCardDetailHolder(View itemView, Activity activity) {
        super(itemView);

        textTeacher = itemView.findViewById(R.id.report_card_teacher);
        textCourse = itemView.findViewById(R.id.report_card_course);
        averageLayout = itemView.findViewById(R.id.layout_card_average);
        averageLabel = itemView.findViewById(R.id.report_card_average_label);
        averageResult = itemView.findViewById(R.id.report_card_average_result);

        RecyclerView subItemsView = itemView.findViewById(R.id.list_subitems);
        subItemsView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Starts empty, so the nested list shows nothing until bind supplies the examinations.
        subItemsAdapter = new ReportCardDetailSubItemAdapter(activity, new ReportCardExamination[0]);
        subItemsView.setAdapter(subItemsAdapter);
    }

    public void bind(ReportCardDetail detail) {
        textTeacher.setText(detail.teacher);
        textCourse.setText(detail.className);

        ReportCardExamination average = detail.average;

        // A null average hides the whole average layout; otherwise its label and result fill it,
        // and the layout is shown again on recycled rows.
        if (average != null) {
            averageLayout.setVisibility(View.VISIBLE);
            averageLabel.setText(average.label);
            averageResult.setText(average.result);
        } else {
            averageLayout.setVisibility(View.GONE);
        }

        // Replaces the nested list's content on every bind, so rows from a previous detail do not
        // remain.
        subItemsAdapter.setSubItems(detail.examinations);
    }
}
