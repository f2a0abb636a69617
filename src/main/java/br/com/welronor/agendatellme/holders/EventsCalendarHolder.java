/*
 * Shows one calendar event in a list: a date card, a title prefixed with its time and colored by
 * its type, and the event's class names without repeats. The class label text comes from
 * StringHelper once per holder. Each bind sets a new click listener that reports the adapter
 * position and the bound event.
 */
package br.com.welronor.agendatellme.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.components.DateCard;
import br.com.welronor.agendatellme.entities.EventCalendar;
import br.com.welronor.agendatellme.entities.RecipentModel;
import br.com.welronor.agendatellme.util.StringHelper;

import java.util.ArrayList;

public class EventsCalendarHolder extends RecyclerView.ViewHolder {

    private final DateCard dateRoutine;
    private final TextView textHours;
    private final TextView textClass;
    private ItemEventCalendarClickListener onItemEventCalendarClickListener;

    public EventsCalendarHolder(View itemView) {
        super(itemView);
        dateRoutine = itemView.findViewById(R.id.layout_date_routine);
        textHours = itemView.findViewById(R.id.text_hours);
        textClass = itemView.findViewById(R.id.class_name);

        TextView labelClass = itemView.findViewById(R.id.label_class);
        labelClass.setText(StringHelper.getClassLabel(itemView.getContext()));
    }

    public void bind(final EventCalendar event) {
        String eventTitle = event.name;
        // Keeps the first five characters of the time, e.g. "08:30:00" with the name "Meeting"
        // gives "08:30 - Meeting".
        if (event.time != null)
            eventTitle = event.time.substring(0, 5) + " - " + eventTitle;

        // Formats the type's color as six lowercase hex digits, e.g. 255 gives "#0000ff". Unlike
        // CalendarHolder there is no fallback color here, so the type must be present.
        String colorHex = String.format("#%06x", event.type.colorNumber);

        dateRoutine.setDate(event.date);
        textHours.setText(eventTitle);
        textClass.setText(classesString(event.classes));
        textHours.setTextColor(Color.parseColor(colorHex));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemEventCalendarClickListener != null) {
                    onItemEventCalendarClickListener.onItemEventCalendarClick(getAdapterPosition(), event);
                }
            }
        });
    }

    /**
     * Keeps the order of first appearance and drops repeats, e.g. classes A, B, A give "A, B".
     */
    private String classesString(RecipentModel[] recipients) {
        ArrayList<String> classNames = new ArrayList<>();
        for (RecipentModel recipentModel : recipients) {
            if (!classNames.contains(recipentModel.className)) {
                classNames.add(recipentModel.className);
            }
        }

        return TextUtils.join(", ", classNames);
    }

    public interface ItemEventCalendarClickListener {
        void onItemEventCalendarClick(int position, EventCalendar eventCalendar);
    }

    public void setOnItemEventCalendarClickListener(ItemEventCalendarClickListener onItemEventCalendarClickListener) {
        this.onItemEventCalendarClickListener = onItemEventCalendarClickListener;
    }

}
