/*
 * Smallest form that compiles; the calendar issue fills it in.
 */
package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class CustomCalendarView extends LinearLayout {

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventHandler(EventHandler eventHandler) {
    }

    public void setEvents(HashMap<Date, HashSet<Integer>> events) {
    }

    public void updateCalendar() {
    }

    public interface EventHandler {
        void onDayLongPress(Date date);

        void onSelectDate(Date date);

        void onMonthChange(int year, int month);
    }
}
