/*
 * Fills an absence card in the timeline from a Timeline entry. The constructor looks up each view
 * once and attaches a vertical attachments list whose adapter starts empty. bind runs
 * TimelineHolder.bind first, then writes this entry's student, author, class, message, dates and
 * attachments into those views. A recycled holder is bound again for other entries, so the student
 * and class rows are set to visible or gone on every call, not only when they are shown.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.adapters.AttachmentsAdapter;
import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.TellmeHtml;

public class AbsenceHolder extends TimelineHolder {

    private final TextView labelStudent, textStudent;
    private final TextView labelTeacher, textTeacher;
    private final TextView labelClass, textClass;
    private final TextView absenceDate, noticeDate;
    private final TextView textDescription;
    private final RecyclerView recyclerAttachments;
    private final AttachmentsAdapter attachmentsAdapter;

    public AbsenceHolder(ApiActivity activity, View itemView, ActivityIcons icons) {
        super(activity, itemView, icons);

        labelStudent = itemView.findViewById(R.id.label_student);
        textStudent = itemView.findViewById(R.id.student_name);

        labelTeacher = itemView.findViewById(R.id.label_teacher);
        textTeacher = itemView.findViewById(R.id.teacher_name);

        labelClass = itemView.findViewById(R.id.label_class);
        textClass = itemView.findViewById(R.id.class_name);

        absenceDate = itemView.findViewById(R.id.absense_date);
        noticeDate = itemView.findViewById(R.id.notice_date);

        textDescription = itemView.findViewById(R.id.text_description);

        recyclerAttachments = itemView.findViewById(R.id.list_attachments);
        recyclerAttachments.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The adapter is built once with an empty array and kept, so each bind only passes it the
        // new entry's attachments through setAttachments.
        attachmentsAdapter = new AttachmentsAdapter(activity, new AttachmentData[0]);
        recyclerAttachments.setAdapter(attachmentsAdapter);
    }

    @Override
    public void bind(Context context, Timeline timeline) {
        super.bind(context, timeline);

        // The student label and value hide together when the student text is null or empty, so a
        // label never appears without a name beside it.
        if( !TextUtils.isEmpty(timeline.getStudent()) ) {
            labelStudent.setVisibility(View.VISIBLE);
            textStudent.setVisibility(View.VISIBLE);
            textStudent.setText(timeline.getStudent());
        } else {
            labelStudent.setVisibility(View.GONE);
            textStudent.setVisibility(View.GONE);
        }
        // Author label and name are written with no emptiness check, unlike the student and class
        // rows.
        labelTeacher.setText(timeline.getAuthorLabel(context));
        textTeacher.setText(timeline.getAuthor());

        if( !TextUtils.isEmpty(timeline.className) ) {
            labelClass.setVisibility(View.VISIBLE);
            textClass.setVisibility(View.VISIBLE);
            textClass.setText(timeline.className);
        } else {
            labelClass.setVisibility(View.GONE);
            textClass.setVisibility(View.GONE);
        }

        // When isHtml is set, the message goes through TellmeHtml.fromHtml and shows as styled
        // text; otherwise the raw string is shown.
        if( timeline.isHtml ) {
            textDescription.setText(TellmeHtml.fromHtml(timeline.message));
        } else {
            textDescription.setText(timeline.message);
        }
        // The absence date and the notice date come from two fields, date and sentDate, formatted
        // by two different DateParser methods.
        absenceDate.setText(DateParser.toOnlyDateString(timeline.date));
        noticeDate.setText(DateParser.toDateString(timeline.sentDate));



        if (timeline.attachments != null && timeline.attachments.length > 0) {
            recyclerAttachments.setVisibility(View.VISIBLE);
        }
        attachmentsAdapter.setAttachments(timeline.attachments);
    }
}
