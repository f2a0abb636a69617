/*
 * Drives a list whose first row is a month calendar, followed by that month's events and one
 * footer row that shows a loader, an empty message or an end marker. A month change in the
 * calendar calls queryEvents, which fetches the month as JSON, hands the whole list to the
 * calendar holder and shows it as rows. Picking a day narrows the rows to that day's events
 * without a new request. The fetched month is kept in events and the visible rows in data, and the
 * two can be the same list. Tapping an event row opens a detail screen with the event's fields as
 * extras.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.activities.EventsCalendarDetailActivity;
import br.com.welronor.agendatellme.components.CustomCalendarView;
import br.com.welronor.agendatellme.entities.EventCalendar;
import br.com.welronor.agendatellme.holders.CalendarHolder;
import br.com.welronor.agendatellme.holders.EmptyViewHolder;
import br.com.welronor.agendatellme.holders.EventsCalendarHolder;
import br.com.welronor.agendatellme.holders.LoaderViewHolder;
import br.com.welronor.agendatellme.holders.NoMoreViewHolder;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventsCalendarAdapter extends RecyclerView.Adapter implements EventsCalendarHolder.ItemEventCalendarClickListener, CustomCalendarView.EventHandler {

    /**
     * View type codes returned by getItemViewType. Position 0 is always the calendar, positions 1
     * to data.size() are events, and the last position is a footer whose type depends on isLoading
     * and on whether data is empty.
     */
    public final static int VIEWTYPE_EMPTY = 0;
    public final static int VIEWTYPE_NO_MORE_ITEM = 1;
    public final static int VIEWTYPE_CALENDAR_ITEM = 2;
    public final static int VIEWTYPE_ITEM = 3;
    public final static int VIEWTYPE_LOADING = 4;


    private final ApiActivity mActivity;
    private final Snackbar snackInternetError;


    private final Gson gson;
    // TODO: Verificar acessibilidade de tudo sendo private, criar getter/setter se necessario
    private final TellMeAPI mApi;
    /**
     * True from a request's onStart until it succeeds or fails; while it is true the footer row is
     * built as a loader.
     */
    private boolean isLoading;
    /**
     * Rows currently listed under the calendar. setData replaces the reference, so this may be the
     * very same list as events.
     */
    private ArrayList<EventCalendar> data;
    /**
     * All events of the last fetched month; null until the first successful response.
     */
    private ArrayList<EventCalendar> events;
    private final int schoolColor;
    /**
     * Set when the calendar row's holder is created, so a later response can push events to it
     * directly.
     */
    private CalendarHolder calendarHolder;


    public EventsCalendarAdapter(ApiActivity mActivity, Snackbar snackInternetError) {
        this.mActivity = mActivity;
        this.snackInternetError = snackInternetError;
        this.mApi = new TellMeAPI(mActivity.getApplicationContext());
        this.gson = new ApiHelper().getGsonInstance();
        data = new ArrayList<>();

        // Resolves the theme's colorPrimary into a color int that is handed to the calendar
        // holder. The attribute comes from the appcompat R imported above, which is why the app's
        // own R is written fully qualified elsewhere.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        schoolColor = typedValue.data;
    }


    public void queryEvents(int year, int month) {
        // Builds a path of the form v2/calendars/<year>/<month> from the two numbers as given,
        // without padding.
        String endPoint = "v2/calendars/" + Integer.toString(year) + "/" + Integer.toString(month);
        mApi.get(endPoint, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

                events = gson.fromJson(response, new TypeToken<ArrayList<EventCalendar>>() {
                }.getType());

                // The calendar row may not have been created yet; in that case onBindViewHolder
                // passes events to it once it is.
                if (calendarHolder != null) {
                    calendarHolder.setEvents(events);
                }
                // isLoading is cleared before setData, so the footer reinserted there is built as
                // the empty or end marker rather than the loader.
                isLoading = false;
                setData(events);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                isLoading = false;
                // Refreshes position 1, which is the footer once notifyLoading has emptied the
                // list.
                notifyItemChanged(VIEWTYPE_NO_MORE_ITEM);
                snackInternetError.show();
            }

            @Override
            public void onStart() {
                // Marking loading and emptying the rows turns the footer into the loader while the
                // request runs.
                isLoading = true;
                notifyLoading();
            }

            public void onFinish() {

            }
        });
    }

    /**
     * Drops every event row (positions 1 to data.size()), so the footer moves up to position 1,
     * then refreshes it to show the loader. With no rows, only the refresh is needed.
     */
    private void notifyLoading() {
        if (data.size() > 0) {
            notifyItemRangeRemoved(1, data.size());
            data.clear();
            notifyItemChanged(VIEWTYPE_NO_MORE_ITEM);
        } else {
            notifyItemChanged(VIEWTYPE_NO_MORE_ITEM);
        }
    }

    /**
     * Replaces the rows and reports the change as one removal and one insertion, both including
     * the footer. With 3 old rows and 2 new ones it removes positions 1–4 and inserts positions
     * 1–3, leaving the calendar at 0 untouched. The passed list itself is kept, not a copy.
     */
    public void setData(ArrayList<EventCalendar> data) {
        int sizeRemoved = this.data.size();
        notifyItemRangeRemoved(1, sizeRemoved + 1);
        this.data = data;
        notifyItemRangeInserted(1, this.data.size() + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        EventsCalendarHolder holder;
        View view;
        if (viewType == VIEWTYPE_CALENDAR_ITEM) {
            view = inflater.inflate(br.com.welronor.agendatellme.R.layout.calendar_item, parent, false);
            // The holder is kept in calendarHolder so that queryEvents can update it.
            calendarHolder = new CalendarHolder(view, this, schoolColor);
            return calendarHolder;
        } else if (viewType == VIEWTYPE_EMPTY) {
            view = inflater.inflate(br.com.welronor.agendatellme.R.layout.empty_container, parent, false);
            return new EmptyViewHolder(view, getEmptyMessage());
        } else if (viewType == VIEWTYPE_LOADING) {
            view = inflater.inflate(br.com.welronor.agendatellme.R.layout.loader_item, parent, false);
            return new LoaderViewHolder(view);
        } else if (viewType == VIEWTYPE_NO_MORE_ITEM) {
            view = inflater.inflate(br.com.welronor.agendatellme.R.layout.no_more_item, parent, false);
            return new NoMoreViewHolder(view);
        } else {
            view = inflater.inflate(br.com.welronor.agendatellme.R.layout.event_calendar_item, parent, false);
            holder = new EventsCalendarHolder(view);
            holder.setOnItemEventCalendarClickListener(this);
            return holder;
        }

    }

    private String getEmptyMessage() {
        return mActivity.getString(br.com.welronor.agendatellme.R.string.no_more);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CalendarHolder) {
            if (events != null) {
                calendarHolder.setEvents(events);
            }
            return;
        }

        if (holder instanceof EmptyViewHolder) {
            return;
        }

        if (holder instanceof NoMoreViewHolder) {
            return;
        }

        if (holder instanceof LoaderViewHolder) {
            return;
        }

        // Event rows start at position 1 because position 0 holds the calendar.
        EventCalendar eventCalendar = data.get(position - 1);
        EventsCalendarHolder viewHolder = (EventsCalendarHolder) holder;
        viewHolder.bind(eventCalendar);
    }

    @Override
    public int getItemViewType(int position) {
        // Since getItemCount is data.size() + 2, only position data.size() + 1 reaches the footer
        // branch; with 3 events, for example, position 4 is the footer.
        if (position == 0) {
            return VIEWTYPE_CALENDAR_ITEM;
        } else if (position > data.size()) {
            // TODO: ver se dá pra arrumar melhor
            if (isLoading) {
                return VIEWTYPE_LOADING;
            } else if (data.size() == 0) {
                return VIEWTYPE_EMPTY;
            } else {
                return VIEWTYPE_NO_MORE_ITEM;
            }
        } else {
            return VIEWTYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One calendar row plus one footer row around the event rows.
        return data.size() + 2;
    }

    @Override
    public void onItemEventCalendarClick(int adapterPosition, EventCalendar eventCalendar) {
        Intent it = new Intent(mActivity, EventsCalendarDetailActivity.class);

        // The id is sent as a string.
        it.putExtra("extra_id", Integer.toString(eventCalendar.id));
        it.putExtra("extra_title", eventCalendar.name);
        it.putExtra("extra_class_name", eventCalendar.classesString());
        it.putExtra("extra_date", eventCalendar.date);
        it.putExtra("extra_description", eventCalendar.description);
        it.putExtra("extra_attachment", eventCalendar.attachment);
        it.putExtra("extra_type_color", eventCalendar.type.colorNumber);

        if (eventCalendar.time != null) {
            // Keeps the first five characters of the time, so a value like "14:30:00" becomes
            // "14:30". No time extra is added when time is null.
            it.putExtra("extra_time", eventCalendar.time.substring(0, 5));
        }

        mActivity.startActivity(it);
    }

    @Override
    public void onDayLongPress(Date date) {
    }

    @Override
    public void onSelectDate(Date date) {


        // With no fetched events, the rows are left as they are.
        if (events == null || events.size() == 0) return;

        // A null date shows the whole month again.
        ArrayList<EventCalendar> eventsSelected = events;

        if (date != null) {
            eventsSelected = new ArrayList<>();

            Calendar dateSelected = Calendar.getInstance();
            dateSelected.setTime(date);

            // Compares year, month and day of month in the default calendar, so the time of day is
            // ignored: an event at 18:00 still matches a selection at 00:00 of that day.
            for (EventCalendar eventCalendar : events) {

                Calendar eventDate = Calendar.getInstance();
                eventDate.setTime(eventCalendar.date);

                boolean sameYear = dateSelected.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR);
                boolean sameMonth = dateSelected.get(Calendar.MONTH) == eventDate.get(Calendar.MONTH);
                boolean sameDay = dateSelected.get(Calendar.DAY_OF_MONTH) == eventDate.get(Calendar.DAY_OF_MONTH);

                if (sameYear && sameMonth && sameDay) {
                    eventsSelected.add(eventCalendar);
                }
            }
        }
        setData(eventsSelected);
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Each month change starts a new request, and that request's onStart clears the rows.
        queryEvents(year, month);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }
}
