/*
 * Shows a date as three text fields: the two-digit day, the abbreviated month in upper case and
 * the abbreviated weekday. The fields are inflated from control_date_card into this LinearLayout.
 * setDate formats each field with the device's default locale, so the names follow the language in
 * use. A null date clears all three fields.
 */
package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A small calendar card (day, month, weekday) for a row's date; inflated from XML.
 */
public class DateCard extends LinearLayout {

    private final TextView textDay;
    private final TextView textMonth;
    private final TextView textWeekday;

    public DateCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.control_date_card, this);
        textDay = findViewById(R.id.text_day);
        textMonth = findViewById(R.id.text_month);
        textWeekday = findViewById(R.id.text_weekday);
    }

    /**
     * A null date leaves the card blank.
     */
    public void setDate(Date date) {
        textDay.setText(date == null ? "" : format("dd", date));
        // The month is upper-cased in the default locale, so a date in March shows "MAR" under an
        // English locale.
        textMonth.setText(date == null ? "" : format("MMM", date).toUpperCase(Locale.getDefault()));
        textWeekday.setText(date == null ? "" : format("EEE", date));
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat is built on each call, with the locale read at that moment.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
