/*
 * Shows one ReportCard's student and course and reports taps to an optional listener, passing the
 * position read at tap time and the card captured at bind.
 */
package br.com.welronor.agendatellme.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ReportCard;

public class ReportCardHolder extends RecyclerView.ViewHolder {

    private ItemReportCardClickListener onItemReportCardClickListener;

    private final TextView textStudent;
    private final TextView textCourse;

    public ReportCardHolder(View itemView) {
        super(itemView);

        // textStudent is bound to the view with the student-name id and receives
        // reportCard.student in bind.
        textStudent = itemView.findViewById(R.id.report_card_student_name);
        textCourse = itemView.findViewById(R.id.report_card_course);
    }

    public void bind(final ReportCard reportCard) {
        textStudent.setText(reportCard.student);
        textCourse.setText(reportCard.course);

        // A new listener is created on each bind and captures this card; with no listener set,
        // taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemReportCardClickListener != null) {
                    onItemReportCardClickListener.onItemReportCardClick(getAdapterPosition(), reportCard);
                }
            }
        });
    }

    public void setOnItemReportCardClickListener(ItemReportCardClickListener onItemReportCardClickListener) {
        this.onItemReportCardClickListener = onItemReportCardClickListener;
    }

    /**
     * Callback for row taps, implemented by whoever owns the list.
     */
    public interface ItemReportCardClickListener {
        void onItemReportCardClick(int position, ReportCard reportCard);
    }
}
