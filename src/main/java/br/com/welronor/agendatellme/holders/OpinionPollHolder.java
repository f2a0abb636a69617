/*
 * Binds one OpinionPoll to a list card showing its title, description, class, student, dates and
 * who answered, and passes taps and the poll to an optional listener. bind first calls
 * bindVisibilities, which resets every optional view and then reveals views based on the poll's
 * fields. Because of that reset, a recycled card never keeps another poll's layout. An unanswered
 * poll shows the new-question marker with its publish and limit dates. An answered poll shows the
 * check mark and the sent date instead. Each date line is a string resource, a space, then the
 * date formatted by DateParser.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.OpinionPoll;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.StringHelper;

public class OpinionPollHolder extends RecyclerView.ViewHolder {

    private ItemOpinionPollClickListener onItemOpinionPollClickListener;

    private final TextView labelTitle;
    private final TextView labelAnsweredByName;
    private final TextView labelClass;
    private final TextView labelStudent;
    private final TextView className;
    private final TextView studentName;
    private final TextView answeredByName;
    private final View newQuestion;
    private final View sendedAnswerOk;
    private final TextView descriptionPollLabel;
    private final TextView publishDateLabel;
    private final TextView limitDateLabel;
    private final TextView sendedAnswerDateLabel;

    private final Context mContext;

    public OpinionPollHolder(View itemView) {
        super(itemView);

        this.labelTitle = itemView.findViewById(R.id.label_title);
        this.labelAnsweredByName = itemView.findViewById(R.id.label_answeredBy_name);
        this.labelClass = itemView.findViewById(R.id.label_class);
        this.labelStudent = itemView.findViewById(R.id.label_student);
        this.className = itemView.findViewById(R.id.class_name);
        this.studentName = itemView.findViewById(R.id.student_name);
        this.answeredByName = itemView.findViewById(R.id.answeredBy_name);
        this.newQuestion = itemView.findViewById(R.id.new_question);
        this.sendedAnswerOk = itemView.findViewById(R.id.sended_answer_ok);
        this.descriptionPollLabel = itemView.findViewById(R.id.description_poll_label);
        this.publishDateLabel = itemView.findViewById(R.id.publish_date_label);
        this.limitDateLabel = itemView.findViewById(R.id.limit_date_label);
        this.sendedAnswerDateLabel = itemView.findViewById(R.id.sended_answer_date_label);

        mContext = itemView.getContext();

        // Set once in the constructor because this text depends only on the context, never on the
        // poll being bound.
        labelClass.setText(StringHelper.getClassLabel(mContext));
    }

    /**
     * Text is set on every view even when bindVisibilities keeps it hidden, so hidden views never
     * hold another poll's text.
     */
    public void bind(final OpinionPoll op) {

        bindVisibilities(op);

        labelTitle.setText(op.name);
        answeredByName.setText(op.UserNameWhoAnswered);
        className.setText(op.className);
        studentName.setText(op.studentName);
        descriptionPollLabel.setText(op.description);
        publishDateLabel.setText(getResourceString(R.string.published_date, DateParser.toOnlyDateString(op.publishDate)));
        limitDateLabel.setText(getResourceString(R.string.limit_date_answer, DateParser.toOnlyDateString(op.limitDateAnswer)));
        // The sent date uses toDateString, while the publish and limit dates use toOnlyDateString.
        sendedAnswerDateLabel.setText(getResourceString(R.string.sent_date, DateParser.toDateString(op.sendedAnswerDate)));
        // A new listener is created on each bind and captures this poll; with no listener set,
        // taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemOpinionPollClickListener != null) {
                    onItemOpinionPollClickListener.onItemOpinionPollClick(getAdapterPosition(), op);
                }
            }
        });
    }

    /**
     * Starts from a fixed default: all optional views hidden, the new-question marker and publish
     * date shown. The checks below only turn views on, except the answered branch, which also
     * turns some off.
     */
    private void bindVisibilities(OpinionPoll op) {
        labelClass.setVisibility(View.GONE);
        labelStudent.setVisibility(View.GONE);
        labelAnsweredByName.setVisibility(View.GONE);
        className.setVisibility(View.GONE);
        studentName.setVisibility(View.GONE);
        answeredByName.setVisibility(View.GONE);
        limitDateLabel.setVisibility(View.GONE);
        sendedAnswerDateLabel.setVisibility(View.GONE);
        sendedAnswerOk.setVisibility(View.GONE);
        descriptionPollLabel.setVisibility(View.GONE);
        newQuestion.setVisibility(View.VISIBLE);
        publishDateLabel.setVisibility(View.VISIBLE);

        // A null, empty or whitespace-only class name keeps both the class label and its value
        // hidden; the student check works the same way.
        if (op.className != null && !op.className.trim().equals("")) {
            labelClass.setVisibility(View.VISIBLE);
            className.setVisibility(View.VISIBLE);
        }

        if (op.studentName != null && !op.studentName.trim().equals("")) {
            labelStudent.setVisibility(View.VISIBLE);
            studentName.setVisibility(View.VISIBLE);
        }

        // Unlike the name checks, any non-null description is shown, even an empty one.
        if (op.description != null) {
            descriptionPollLabel.setVisibility(View.VISIBLE);
        }

        if (op.limitDateAnswer != null) {
            limitDateLabel.setVisibility(View.VISIBLE);
        }

        // A non-null sent date overrides the earlier choices and hides the limit date again. For
        // example, a poll with both a limit date and a sent date shows only the check mark and the
        // sent date.
        if (op.sendedAnswerDate != null) {
            newQuestion.setVisibility(View.GONE);
            publishDateLabel.setVisibility(View.GONE);
            limitDateLabel.setVisibility(View.GONE);
            sendedAnswerOk.setVisibility(View.VISIBLE);
            sendedAnswerDateLabel.setVisibility(View.VISIBLE);

            // The answerer's name can appear only on answered polls, and only when it is non-null.
            if (op.UserNameWhoAnswered != null) {
                labelAnsweredByName.setVisibility(View.VISIBLE);
                answeredByName.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the resource text and the value with one space; a null date string would be joined as
     * well.
     */
    private String getResourceString(int id, String value) {
        return mContext.getString(id) + " " + value;
    }

    public void setOnItemOpinionPollClickListener(ItemOpinionPollClickListener onItemOpinionPollClickListener) {
        this.onItemOpinionPollClickListener = onItemOpinionPollClickListener;
    }

    public interface ItemOpinionPollClickListener {
        void onItemOpinionPollClick(int position, OpinionPoll op);
    }
}
