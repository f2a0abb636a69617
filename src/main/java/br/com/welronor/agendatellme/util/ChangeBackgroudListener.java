/*
 * Gives a tapped view a short grey flash as click feedback and runs the supplied action.
 */
package br.com.welronor.agendatellme.util;

import android.view.View;

public class ChangeBackgroudListener implements View.OnClickListener {

    private Runnable anotherClick;

    public ChangeBackgroudListener(Runnable anotherClick) {
        this.anotherClick = anotherClick;
    }

    @Override
    public void onClick(final View v) {
        v.post(new Runnable() {
            @Override
            public void run() {
                v.setBackgroundColor(0xFF888888);
            }
        });
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 100 ms the background becomes transparent, replacing whatever background
                // the view had before.
                v.setBackgroundColor(0);
            }
        }, 100);
        // Queued after the grey flash, so the action runs on the UI thread once the color is set.
        v.post(anotherClick);
    }
}
