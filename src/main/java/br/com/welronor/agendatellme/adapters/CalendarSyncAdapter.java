package br.com.welronor.agendatellme.adapters;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Marks a calendar provider URI as a call made for the given account by its sync adapter, which the
 * provider asks for before it lets extended properties be written.
 */
public class CalendarSyncAdapter {

    public static Uri asSyncAdapter(Uri uri, String accountName, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }
}
