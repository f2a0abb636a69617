/*
 * Smallest form that compiles; the timelines issue fills it in.
 */
package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Date;

public class DateCard extends LinearLayout {

    public DateCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(Date date) {
    }
}
