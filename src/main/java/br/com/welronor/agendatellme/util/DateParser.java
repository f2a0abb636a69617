/*
 * Formats dates as day/month/year, weekday with date and time, hour and minute, or a
 * space-separated timestamp, with a new SimpleDateFormat on each call. The methods that check for
 * null return an empty string for it.
 */
package br.com.welronor.agendatellme.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {

    private static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String toDateString(Date date) {
        if (date == null) {
            return "";
        }

        // Adds the default zone's raw offset and then formats in that same zone; for example, with
        // a raw offset of -3 h, 12:00 UTC prints as 06:00. Daylight saving is not part of the raw
        // offset.
        Date dateGmtOffset = new Date(date.getTime() + TimeZone.getDefault().getRawOffset());
        return new SimpleDateFormat("dd/MM/yyyy", getLocale()).format(dateGmtOffset);
    }

    public static String toOnlyDateString(Date date) {
        if (date == null) {
            return "";
        }

        // No offset is added here, unlike toDateString.
        return new SimpleDateFormat("dd/MM/yyyy", getLocale()).format(date);
    }

    public static Date toOnlyDateToDate(Date date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", getLocale());
        // Format-then-parse drops the time of day, giving local midnight of the same date.
        return simpleDateFormat.parse(simpleDateFormat.format(date));
    }

    public static String toIso8601(Date date) {
        // Locale.US keeps the digits ASCII; the output has a space instead of T and no zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String toWeekDayDateAndTimeString(Date date) {
        if (date == null) {
            return "";
        }

        Date dateGmtOffset = new Date(date.getTime() + TimeZone.getDefault().getRawOffset());
        return new SimpleDateFormat("EEEE, dd/MM/yyyy HH:mm", getLocale()).format(dateGmtOffset);
    }

    public static String toTime(Date date) {
        if (date == null) {
            return "";
        }

        // Uses the device zone with no offset added.
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

}
