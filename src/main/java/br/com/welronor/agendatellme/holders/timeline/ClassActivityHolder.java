/*
 * Base for class-activity cards: it binds the routine date, destination, author and class name
 * shared by its subclasses, then draws the comment counter. Subclasses call bind through super
 * first and add their own content after it. The author views are package-visible so a subclass can
 * show them again after this bind hides them.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.components.DateCard;
import br.com.welronor.agendatellme.entities.Timeline;

public abstract class ClassActivityHolder extends TimelineHolder {

    private final DateCard dateRoutine;
    private final TextView labelDestination, textDestination, textClass;
    /**
     * Package-private so subclasses such as AdditionInfoHolder can change the author texts and
     * visibility after this bind.
     */
    final TextView labelAuthor, textAuthor;

    ClassActivityHolder(ApiActivity activity, View itemView, ActivityIcons icons) {
        super(activity, itemView, icons);

        dateRoutine = itemView.findViewById(R.id.date_routine);
        labelAuthor = itemView.findViewById(R.id.label_author);
        textAuthor = itemView.findViewById(R.id.author_name);
        labelDestination = itemView.findViewById(R.id.label_destination);
        textDestination = itemView.findViewById(R.id.destination_name);
        textClass = itemView.findViewById(R.id.class_name);
    }

    @Override
    public void bind(Context context, Timeline timeline) {
        super.bind(context, timeline);

        // Author views are reset to gone on each bind so a recycled holder does not carry over
        // visibility from a previous entry.
        labelAuthor.setVisibility(View.GONE);
        textAuthor.setVisibility(View.GONE);

        dateRoutine.setDate( timeline.date );
        labelDestination.setText( timeline.getDestinationLabel(context) );
        textDestination.setText(timeline.getDestination());
        String author = timeline.getAuthor();
        // The name shows whenever it is non-empty, but its label only when getAuthorLabel also
        // returns non-empty text.
        if( !TextUtils.isEmpty(author) ) {
            String authorLabel = timeline.getAuthorLabel(context);
            if( !TextUtils.isEmpty(authorLabel) ) {
                labelAuthor.setVisibility(View.VISIBLE);
                labelAuthor.setText( authorLabel );
            }
            textAuthor.setVisibility(View.VISIBLE);
            textAuthor.setText( author );
        }

        textClass.setText(timeline.className);

        bindCountMessages(timeline);
    }

    @Override
    protected void bindCountMessages(Timeline timeline) {
        boolean hasComments = timeline.commentsCount > 0;
        String countText = "";
        if( hasComments ) {
            countText = Integer.toString(timeline.commentsCount);
            iconReply.setVisibility(View.GONE);
        } else {
            iconReply.setVisibility(View.VISIBLE);
        }
        countMessages.setText(countText);

        if (hasComments && timeline.uncheckedCount > 0) {
            iconMessages.setBackground( icons.iconMessagesRed );
        } else {
            iconMessages.setBackground( icons.iconMessages );
        }
    }
}
