/*
 * Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar),
 * which Robolectric does not have; it is not the system's provider. A test registers it with
 * Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY). It keeps the
 * calendars, events and extended properties in an in-memory SQLite database, answers queries with
 * the caller's selection, deletes an event's extended properties with it, and, as the system's
 * provider does, lets only a sync adapter (caller_is_syncadapter with an account) write calendars
 * and extended properties.
 */
package devicecalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class DeviceCalendar extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " ownerAccount TEXT, calendar_displayName TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER NOT NULL, title TEXT,"
                + " description TEXT, dtstart INTEGER NOT NULL, dtend INTEGER, eventTimezone TEXT NOT NULL,"
                + " allDay INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0, hasExtendedProperties INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL,"
                + " name TEXT, value TEXT)");
        db.execSQL("CREATE TRIGGER events_cleanup DELETE ON events BEGIN"
                + " DELETE FROM extendedproperties WHERE event_id = old._id; END");
        return true;
    }

    /** The table a URI names (calendars, events or extendedproperties), checked for writes. */
    private String table(Uri uri, boolean write) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("calendars") && !table.equals("events") && !table.equals("extendedproperties")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        boolean syncAdapter = "true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) != null;
        if (write && !table.equals("events") && !syncAdapter) {
            throw new IllegalArgumentException("Only sync adapters may write to " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri, false), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri, true), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri, true), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri, true), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
