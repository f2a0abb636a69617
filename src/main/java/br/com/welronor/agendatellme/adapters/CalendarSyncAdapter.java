/*
 * Smallest form that compiles; the calendar issue fills it in.
 */
package br.com.welronor.agendatellme.adapters;

import android.net.Uri;

public class CalendarSyncAdapter {

    public static Uri asSyncAdapter(Uri uri, String accountName, String accountType) {
        return uri;
    }
}
