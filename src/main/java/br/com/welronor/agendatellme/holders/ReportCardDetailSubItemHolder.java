/*
 * Shows one ReportCardExamination as a label and a result in two text views, with no click
 * handling.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCardExamination;

public class ReportCardDetailSubItemHolder extends RecyclerView.ViewHolder {

    private final TextView textLabel;
    private final TextView textResult;

    public ReportCardDetailSubItemHolder(View itemView) {
        super(itemView);

        textLabel = itemView.findViewById(R.id.examination_level_label);
        textResult = itemView.findViewById(R.id.examination_level_result);
    }

    /**
     * Both texts are set on every bind, so a recycled row always shows the current examination.
     */
    public void bind(ReportCardExamination examination) {
        textLabel.setText(examination.label);
        textResult.setText(examination.result);
    }

}
