/*
 * Builds a map from font names to Typefaces out of the app's bundled font resources and passes it
 * to Fonts.getInstance. Callers start with the Context overload. Below API 26 it loads each font
 * through ResourcesCompat; from API 26 on it forwards to the Resources overload. Both paths start
 * from a copy of Fonts.defaultFonts and then add the same nine keys, such as "arial" or
 * "times-new-roman".
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;

import br.com.welronor.agendatellme.R;

import java.util.HashMap;
import java.util.Map;

public final class FontsLoader {

    private static final String TAG = FontsLoader.class.getSimpleName();

    private FontsLoader() {
    }

    public static void loadFont(Context context) {
        //Only load font from androidx.core module if SDK version < 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.d(TAG, "loadFont: Legacy mode, loading fonts from resources compat");
            // Copying into a new HashMap leaves Fonts.defaultFonts unchanged, and any default
            // stored under one of the nine keys below is replaced by the bundled font.
            Map<String, Typeface> fonts = new HashMap<>(Fonts.defaultFonts);
            fonts.put("arial", ResourcesCompat.getFont(context, R.font.arial));
            fonts.put("arial-black", ResourcesCompat.getFont(context, R.font.arial_black));
            fonts.put("comic-sans-ms", ResourcesCompat.getFont(context, R.font.comic_sans_ms));
            fonts.put("courier-new", ResourcesCompat.getFont(context, R.font.courier_new));
            fonts.put("helvetica", ResourcesCompat.getFont(context, R.font.helvetica));
            fonts.put("impact", ResourcesCompat.getFont(context, R.font.impact));
            fonts.put("tahoma", ResourcesCompat.getFont(context, R.font.tahoma));
            fonts.put("times-new-roman", ResourcesCompat.getFont(context, R.font.times_new_roman));
            fonts.put("verdana", ResourcesCompat.getFont(context, R.font.verdana));

            Fonts.getInstance(fonts);
            return;
        }

        // From API 26 font resources can be read directly, so the Resources overload does the
        // work. The return above keeps the legacy path from running this second load as well.
        loadFont(context.getResources());
    }

    /**
     * Resources.getFont exists only from API 26, which is why this overload carries the
     * annotation; code running below that level must call the Context overload instead.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static void loadFont(Resources resources) {
        Map<String, Typeface> fonts = new HashMap<>(Fonts.defaultFonts);
        fonts.put("arial", resources.getFont(R.font.arial));
        fonts.put("arial-black", resources.getFont(R.font.arial_black));
        fonts.put("comic-sans-ms", resources.getFont(R.font.comic_sans_ms));
        fonts.put("courier-new", resources.getFont(R.font.courier_new));
        fonts.put("helvetica", resources.getFont(R.font.helvetica));
        fonts.put("impact", resources.getFont(R.font.impact));
        fonts.put("tahoma", resources.getFont(R.font.tahoma));
        fonts.put("times-new-roman", resources.getFont(R.font.times_new_roman));
        fonts.put("verdana", resources.getFont(R.font.verdana));

        Fonts.getInstance(fonts);
    }

}
