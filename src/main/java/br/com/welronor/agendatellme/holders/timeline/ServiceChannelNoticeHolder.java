/*
 * Service channel card built on the message card; after super.bind fills the standard header, bind
 * reassigns its slots. The author slot shows the service channel name, the destination slot shows
 * the class, and the class slot shows the student. The message author moves to separate
 * last-author views next to the status name. The author slot is cleared and the class and student
 * slots are hidden when their values are empty.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.util.StringHelper;

public class ServiceChannelNoticeHolder extends MessageHeaderHolder {


    private final TextView statusName;
    private final TextView labelLastAuthor;
    private final TextView textLastAuthor;

    public ServiceChannelNoticeHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);

        labelLastAuthor = view.findViewById(R.id.label_last_author);
        textLastAuthor = view.findViewById(R.id.text_last_author);
        statusName = view.findViewById(R.id.status_name);

    }

    @Override
    public void bind(Context context, Timeline timeline) {
        // Must run first, because everything below overwrites what it wrote.
        super.bind(context, timeline);

        if(!TextUtils.isEmpty(timeline.serviceChannelName)) {
            labelAuthor.setText(StringHelper.getServiceChannelLabel(context));
            textAuthor.setText(timeline.serviceChannelName);

        } else {
            // The author views are cleared rather than hidden when there is no channel name.
            labelAuthor.setText("");
            textAuthor.setText("");
        }

        boolean hasClassName = !TextUtils.isEmpty(timeline.className);
        if(hasClassName) {
            labelDestination.setVisibility(View.VISIBLE);
            // Relabeled on each bind because super.bind wrote the destination label here.
            labelDestination.setText(StringHelper.getClassLabel(context));

            textDestination.setVisibility(View.VISIBLE);
            textDestination.setText(timeline.className);

        } else {
            labelDestination.setVisibility(View.GONE);
            textDestination.setVisibility(View.GONE);
        }

        boolean hasStudent = !TextUtils.isEmpty(timeline.student);
        if(hasStudent) {
            labelClass.setVisibility(View.VISIBLE);
            // Replaces the class label set in the base constructor with the student label.
            labelClass.setText(StringHelper.getStudentLabel(context));

            textClass.setVisibility(View.VISIBLE);
            textClass.setText(timeline.student);

        } else {
            labelClass.setVisibility(View.GONE);
            textClass.setVisibility(View.GONE);
        }

        // The message author is shown here, since the author slot now holds the channel name.
        labelLastAuthor.setText(timeline.getAuthorLabel(context));
        textLastAuthor.setText(timeline.getAuthor());
        statusName.setText(timeline.statusName);


    }
}
