/*
 * Smallest form that compiles; the timelines issue fills it in.
 */
package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ProgressDrawable {

    public ProgressDrawable(Context context) {
    }

    public Drawable getCircular() {
        return null;
    }
}
