/*
 * Feeds a CustomCalendarView with a set of colors for each date. setEvents groups the events by
 * their Date value and picks each event's color, then hands the map to the view and redraws it.
 * The adapter given to the constructor becomes the calendar's event handler.
 */
package br.com.welronor.agendatellme.holders;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.EventsCalendarAdapter;
import br.com.welronor.agendatellme.components.CustomCalendarView;
import br.com.welronor.agendatellme.entities.EventCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class CalendarHolder extends RecyclerView.ViewHolder {
    private final int schoolColor;

    private CustomCalendarView calendarView;

    public CalendarHolder(View itemView, EventsCalendarAdapter calendarAdapter, int schoolColor) {
        super(itemView);

        this.schoolColor = schoolColor;
        this.calendarView = itemView.findViewById(R.id.calendar);
        this.calendarView.setEventHandler(calendarAdapter);
    }

    public void setEvents(ArrayList<EventCalendar> events) {
        HashMap<Date, HashSet<Integer>> calendarEvents = new HashMap<>();

        for (EventCalendar event : events) {
            if (!calendarEvents.containsKey(event.date)) {
                calendarEvents.put(event.date, new HashSet<Integer>());
            }

            // A type with a nonzero color number is drawn in that color, e.g. 0x00ff00 formats as
            // "#00ff00"; a missing type or a zero falls back to the school color. The set keeps
            // one entry per color, so two events on one date with equal colors leave a single
            // entry.
            int color = (event.type != null && event.type.colorNumber != 0) ? Color.parseColor(String.format("#%06x", event.type.colorNumber)) : schoolColor;
            calendarEvents.get(event.date).add(color);
        }

        calendarView.setEvents(calendarEvents);
        calendarView.updateCalendar();
    }
}
