/*
 * Picks the app's colour scheme name and turns it into a primary colour, app theme or fullscreen
 * theme resource. The name comes from a saved preference first, otherwise from the school
 * configuration, and each getter looks up a resource whose name ends in that colour name, falling
 * back to the base resource when none exists.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;

public class ThemeHelper {
    private static final String THEME_PREFERENCE = "THEME_PREFERENCE";
    private static final String THEME_COLOR      = "THEME_COLOR";

    /**
     * Colour names that are appended to resource names such as "AppTheme.Blue".
     */
    public static final String Orange = "Orange";
    public static final String Purple = "Purple";
    public static final String Green  = "Green";
    public static final String Blue   = "Blue";
    public static final String Yellow = "Yellow";
    public static final String Red    = "Red";

    /**
     * A colour saved under THEME_COLOR wins; the school colour is only the default when nothing is
     * saved.
     */
    private static String getThemePrefs(Context context) {
        String schoolColor = getSchoolColorName(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(ThemeHelper.THEME_PREFERENCE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ThemeHelper.THEME_COLOR, schoolColor);
    }

    /**
     * Precedence: the container storage's non-empty name when logging in through a container, then
     * the configured school colour when non-empty, then Orange.
     */
    private static String getSchoolColorName(Context context) {
        ConfigHelper configHelper = new ConfigHelper(context);

        if (configHelper.isLoginContainer) {
            ContainerStorage containerStorage = new ContainerStorage(context);

            String colorNameFromContainer = containerStorage.getSchoolColorName(configHelper.schoolColor);

            if (colorNameFromContainer != null && !colorNameFromContainer.equals("")) {
                return colorNameFromContainer;
            }
        }

        String schoolColorStr = configHelper.schoolColor;

        if (schoolColorStr != null && !schoolColorStr.equals("")) {
            return schoolColorStr;
        }

        return Orange;
    }

    public static int getSchoolPrimaryColor(Context context) {
        String colorPrimary = getThemePrefs(context);

        // The resource is looked up by name, e.g. "colorPrimaryBlue"; like the themes, an unknown
        // colour name falls back to the base colour.
        int customThemeResId = context.getResources().getIdentifier("colorPrimary" + colorPrimary, "color", context.getPackageName());

        return context.getResources().getColor(customThemeResId == 0 ? R.color.colorPrimary : customThemeResId);
    }

    public static int getAppTheme(Context context) {
        String colorPrimary = getThemePrefs(context);

        // getIdentifier returns 0 when no style has that name, which selects the base AppTheme.
        int customThemeResId = context.getResources().getIdentifier("AppTheme." + colorPrimary, "style", context.getPackageName());

        return customThemeResId == 0 ? R.style.AppTheme : customThemeResId;
    }

    public static int getFullscreenTheme(Context context) {
        String colorPrimary = getThemePrefs(context);

        // Same lookup as getAppTheme, but against the FullscreenTheme family.
        int customThemeResId = context.getResources().getIdentifier("FullscreenTheme." + colorPrimary, "style", context.getPackageName());

        return customThemeResId == 0 ? R.style.FullscreenTheme : customThemeResId;
    }
}
