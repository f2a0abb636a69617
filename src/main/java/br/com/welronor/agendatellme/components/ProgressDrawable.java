package br.com.welronor.agendatellme.components;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

/**
 * The spinning circle shown in place of an image while it loads.
 */
public class ProgressDrawable {

    private final Context context;

    public ProgressDrawable(Context context) {
        this.context = context;
    }

    /**
     * A new, already running copy of the theme's indeterminate progress circle on each call.
     */
    public Drawable getCircular() {
        Drawable circular = new ProgressBar(context).getIndeterminateDrawable().mutate();
        if (circular instanceof Animatable) {
            ((Animatable) circular).start();
        }
        return circular;
    }
}
