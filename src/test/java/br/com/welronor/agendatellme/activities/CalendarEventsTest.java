/*
 * Robolectric tests of the school events calendar and its detail screen. The month test reaches
 * the calendar through the main menu and reads two things from the same RecyclerView: the event
 * titles and the per-day dot counts in the calendar grid, which is its row 0. The detail tests
 * open the detail screen directly with an event id extra. The device-calendar tests register
 * DeviceCalendar as the calendar content provider, grant the calendar and account permissions,
 * store a chosen account or an empty one, and insert one calendar for that account. They then
 * check what the detail screen's switch writes to the Events and ExtendedProperties tables.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.CalendarSyncAdapter;
import br.com.welronor.agendatellme.sharedpreferences.GoogleAccountStorage;
import devicecalendar.DeviceCalendar;

public class CalendarEventsTest extends CalendarScreens {

    /** The titles of the listed events, once the month is shown. */
    private static List<String> titles(RecyclerView list) {
        // Position 0 holds the calendar grid and the last item is not an event, so more than two
        // items means at least one event is listed. The titles are read from positions 1 to count
        // minus 2; for example, six items give events at positions 1 to 4.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        List<String> titles = new ArrayList<>();
        for (int position = 1; position < list.getAdapter().getItemCount() - 1; position++) {
            // The title view carries the start time as a prefix when the event has one, as in
            // 18:00 - title, and only the title for an event without a time.
            titles.add(text(row(list, position), R.id.text_hours));
        }
        return titles;
    }

    /** The grid cell of a day of the month shown. */
    private static ViewGroup day(View calendar, int day) {
        ViewGroup grid = calendar.findViewById(R.id.calendar_grid);
        // The loop has no bound. It scans cells until one whose first child shows the day number,
        // so a day missing from the shown month runs past the grid's children and ends in an
        // exception instead of a return value.
        for (int cell = 0; ; cell++) {
            ViewGroup dayView = (ViewGroup) grid.getChildAt(cell);
            if (String.valueOf(day).equals(((TextView) dayView.getChildAt(0)).getText().toString())) {
                return dayView;
            }
        }
    }

    private static int dots(View calendar, int day) {
        // Child 1 of a day cell holds one view per event dot, so its child count is the number of
        // events marked on that day.
        return ((ViewGroup) day(calendar, day).getChildAt(1)).getChildCount();
    }

    @Test
    public void monthShowsItsEventsADayFiltersThemAndTheNextMonthLoads() {
        RecyclerView list = fromMenu("Calendário", EventsCalendarActivity.class).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("18:00 - Reunião de pais do 1º Ano", "08:00 - Passeio ao zoológico",
                "Feriado municipal", "10:00 - Festa da família"), titles(list));
        View calendar = row(list, 0);
        assertEquals(1, dots(calendar, 5));
        assertEquals(2, dots(calendar, 12));
        assertEquals(0, dots(calendar, 13));

        // Tapping a day filters the list to that day's events. Tapping the same day again clears
        // the filter, and all four events of the month are listed again.
        day(calendar, 12).performClick();
        assertEquals(Arrays.asList("08:00 - Passeio ao zoológico", "Feriado municipal"), titles(list));
        day(calendar, 12).performClick();
        assertEquals(4, titles(list).size());

        // The next button replaces the list with the following month's events and redraws the dots
        // in the same grid view at row 0.
        calendar.findViewById(R.id.calendar_next_button).performClick();
        assertEquals(Arrays.asList("18:30 - Reunião de pais do Infantil 4", "09:00 - Feira de ciências"), titles(list));
        assertEquals(1, dots(calendar, 8));

        // Tapping an event row starts the detail screen; the test builds that screen from the
        // intent the tap started.
        row(list, 1).performClick();
        EventsCalendarDetailActivity detail = open(EventsCalendarDetailActivity.class, started(EventsCalendarDetailActivity.class));
        assertEquals("18:30 - Reunião de pais do Infantil 4", text(detail, R.id.text_detail_hours));
        assertEquals("Infantil 4 B", text(detail, R.id.class_detail_name));
        assertEquals("Conversa sobre a adaptação e o portfólio do semestre.", text(detail, R.id.event_description));
    }

    private static EventsCalendarDetailActivity detail(String eventId) {
        // Opens the detail screen directly with the event id in the extra_id extra, then waits
        // until the title view has text, so callers see the loaded event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsCalendarDetailActivity.class);
        EventsCalendarDetailActivity detail = open(EventsCalendarDetailActivity.class, intent.putExtra("extra_id", eventId));
        waitFor(() -> text(detail, R.id.text_detail_hours).length() > 0);
        return detail;
    }

    @Test
    public void eventOpenedByItsIdIsLoaded() {
        signIn();
        JsonObject pdf = new JsonObject();
        pdf.addProperty("url", "https://escola.example/files/feira.pdf");
        // The backend record of event 6 gets an attachment object before the screen opens, so the
        // detail screen has one file to list.
        Backend.find("events", "id", 6).add("attachment", pdf);
        EventsCalendarDetailActivity detail = detail("6");
        assertEquals("Feira de ciências", text(detail, R.id.text_detail_hours));
        assertEquals("1º Ano A", text(detail, R.id.class_detail_name));
        assertEquals("its PDF is listed", View.VISIBLE, detail.findViewById(R.id.list_attachments).getVisibility());
    }

    /**
     * The same name is stored as the chosen account and used as the name and owner of the one
     * device calendar, which is what lets saved events land in that calendar.
     */
    private static final String ACCOUNT = "ana.souza@gmail.com";

    /** The device's calendar with one calendar of the account, the permissions given and the account chosen (or not). */
    private static long deviceCalendar(boolean chosen) {
        // Registers DeviceCalendar as the provider for the calendar authority, so the app's
        // content resolver calls on calendar URIs reach it.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        // An empty account name leaves no account chosen, which makes the detail screen start the
        // account chooser; accountPickedOnFirstUseSavesTheEvent relies on this.
        new GoogleAccountStorage(RuntimeEnvironment.getApplication()).saveGoogleAccount(chosen ? ACCOUNT : "", "com.google");
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.ACCOUNT_NAME, ACCOUNT);
        calendar.put(Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(Calendars.OWNER_ACCOUNT, ACCOUNT);
        signIn();
        // The calendar row is inserted through the URI that CalendarSyncAdapter.asSyncAdapter
        // builds for this account and type, and parseId reads the new calendar id from the URI the
        // insert returns.
        return ContentUris.parseId(resolver().insert(CalendarSyncAdapter.asSyncAdapter(Calendars.CONTENT_URI, ACCOUNT, "com.google"), calendar));
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Cursor query(Uri uri, String... columns) {
        // Every row of the table is queried, with no selection. Moving to the first row lets
        // callers read columns directly, while getCount still gives the full row count, including
        // 0 for an empty table.
        Cursor cursor = resolver().query(uri, columns, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void switchAddsTheEventToTheAccountsCalendarAndRemovesIt() {
        long calendarId = deviceCalendar(true);
        Switch saved = detail("1").findViewById(R.id.switchCalendar);
        // Event 1 is not yet in the device calendar, so the switch starts off.
        assertFalse(saved.isChecked());

        // Turning the switch on inserts one event into the account's calendar and one extended
        // property that links it to the school event.
        saved.performClick();
        Cursor event = query(Events.CONTENT_URI, Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DTSTART);
        assertEquals(1, event.getCount());
        assertEquals(calendarId, event.getLong(1));
        assertEquals("Reunião de pais do 1º Ano", event.getString(2));
        // Event 1 is at 18:00 on day 5 of the current month in local time, so the expected start
        // is that local moment in epoch milliseconds.
        long start = LocalDate.now().withDayOfMonth(5).atTime(18, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(start, event.getLong(3));
        Cursor link = query(ExtendedProperties.CONTENT_URI, ExtendedProperties.EVENT_ID, ExtendedProperties.VALUE);
        // The extended property's EVENT_ID points at the inserted event's _ID, and its VALUE holds
        // the school event id as text.
        assertEquals(event.getLong(0), link.getLong(0));
        assertEquals("1", link.getString(1));

        // A freshly opened detail screen finds the saved event and shows the switch on. Turning it
        // off must delete both the event and its extended property.
        Switch reopened = detail("1").findViewById(R.id.switchCalendar);
        assertTrue(reopened.isChecked());
        reopened.performClick();
        assertEquals(0, query(Events.CONTENT_URI, Events._ID).getCount());
        assertEquals(0, query(ExtendedProperties.CONTENT_URI, ExtendedProperties._ID).getCount());
    }

    @Test
    public void eventWithoutTimeIsSavedAllDayInUtc() {
        // The default zone is set to one that is not UTC, so a start stored at local midnight
        // would differ from UTC midnight. The finally block restores the zone so that later tests
        // keep theirs.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            deviceCalendar(true);
            ((Switch) detail("3").findViewById(R.id.switchCalendar)).performClick();

            // Event 3 has no time, so it must be stored as all-day, with UTC as its time zone and
            // a start at UTC midnight of day 12, which is the calendar provider's rule for all-day
            // events.
            Cursor event = query(Events.CONTENT_URI, Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.DTSTART);
            assertEquals(1, event.getInt(0));
            assertEquals("UTC", event.getString(1));
            assertEquals(LocalDate.now().withDayOfMonth(12).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), event.getLong(2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void accountPickedOnFirstUseSavesTheEvent() {
        deviceCalendar(false);
        EventsCalendarDetailActivity detail = detail("1");
        // With no account stored, opening the detail screen starts the account chooser for a
        // result. The test answers it with an account name and type, as AccountManager's chooser
        // would.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // Once that result arrives the event is saved, without any tap on the switch.
        assertEquals(1, query(Events.CONTENT_URI, Events._ID).getCount());
    }
}
