package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: a header with the month (in the dateFormat attribute's pattern) between the
 * previous and next buttons, the week days, and a grid of the month's days from Sunday. A day with
 * events shows one dot per colour given by setEvents. Tapping a day selects it, tapping it again
 * clears the selection (a null date), and both, a long press and a month change go to the
 * EventHandler.
 */
public class CustomCalendarView extends LinearLayout {

    private static final String DEFAULT_DATE_FORMAT = "MMMM yyyy";

    /**
     * The month shown; it starts at the current one, as EventsCalendarActivity's first query does.
     */
    private final Calendar currentDate = Calendar.getInstance();
    private final String dateFormat;
    private final TextView dateDisplay;
    private final GridLayout grid;

    private HashMap<Date, HashSet<Integer>> events = new HashMap<>();
    private Date selectedDate;
    private EventHandler eventHandler;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomCalendarView);
        String format = attributes.getString(R.styleable.CustomCalendarView_dateFormat);
        attributes.recycle();
        dateFormat = format == null ? DEFAULT_DATE_FORMAT : format;

        LayoutInflater.from(context).inflate(R.layout.control_calendar, this);
        dateDisplay = findViewById(R.id.calendar_date_display);
        grid = findViewById(R.id.calendar_grid);
        findViewById(R.id.calendar_prev_button).setOnClickListener(view -> changeMonth(-1));
        findViewById(R.id.calendar_next_button).setOnClickListener(view -> changeMonth(1));

        updateCalendar();
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * The colours to mark on each date; the map is read on the next updateCalendar.
     */
    public void setEvents(HashMap<Date, HashSet<Integer>> events) {
        this.events = events;
    }

    private void changeMonth(int months) {
        currentDate.set(Calendar.DAY_OF_MONTH, 1);
        currentDate.add(Calendar.MONTH, months);
        selectedDate = null;
        updateCalendar();

        if (eventHandler != null) {
            // Months are counted from 1, as the server is asked for them.
            eventHandler.onMonthChange(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1);
        }
    }

    /**
     * Redraws the header and the grid of the current month with the events' colours.
     */
    public void updateCalendar() {
        dateDisplay.setText(new SimpleDateFormat(dateFormat, Locale.getDefault()).format(currentDate.getTime()));

        // Dates may carry a time, so the colours are gathered by day.
        HashMap<String, HashSet<Integer>> colorsByDay = new HashMap<>();
        for (Map.Entry<Date, HashSet<Integer>> entry : events.entrySet()) {
            String key = dayKey(entry.getKey());
            if (!colorsByDay.containsKey(key)) {
                colorsByDay.put(key, new HashSet<Integer>());
            }
            colorsByDay.get(key).addAll(entry.getValue());
        }

        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1);
        // The cells before the first day, counted from Sunday, stay blank.
        int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        grid.removeAllViews();
        for (int cell = 0; cell < blanks + days; cell++) {
            ViewGroup dayView = (ViewGroup) inflater.inflate(R.layout.control_calendar_day, grid, false);
            grid.addView(dayView);
            if (cell >= blanks) {
                day.set(Calendar.DAY_OF_MONTH, cell - blanks + 1);
                bindDay(dayView, day.getTime(), colorsByDay.get(dayKey(day.getTime())));
            }
        }
    }

    /**
     * A day cell holds the day's number and a row for the dots.
     */
    private void bindDay(ViewGroup dayView, final Date date, HashSet<Integer> colors) {
        ((TextView) dayView.getChildAt(0)).setText(new SimpleDateFormat("d", Locale.getDefault()).format(date));

        if (colors != null) {
            ViewGroup dots = (ViewGroup) dayView.getChildAt(1);
            int size = Math.round(6 * getResources().getDisplayMetrics().density);
            for (int color : colors) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(color);
                View dot = new View(getContext());
                dot.setBackground(circle);
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(size / 4, 0, size / 4, 0);
                dots.addView(dot, params);
            }
        }

        if (date.equals(selectedDate)) {
            dayView.setBackgroundColor(Color.LTGRAY);
        }

        dayView.setOnClickListener(view -> {
            selectedDate = date.equals(selectedDate) ? null : date;
            updateCalendar();
            if (eventHandler != null) {
                eventHandler.onSelectDate(selectedDate);
            }
        });
        dayView.setOnLongClickListener(view -> {
            if (eventHandler != null) {
                eventHandler.onDayLongPress(date);
            }
            return true;
        });
    }

    private static String dayKey(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    public interface EventHandler {
        void onDayLongPress(Date date);

        void onSelectDate(Date date);

        void onMonthChange(int year, int month);
    }
}
