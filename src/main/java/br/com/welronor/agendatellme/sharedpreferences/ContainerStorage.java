/*
 * Holds school display data in the "Container" preferences file under the public key constants: a
 * name, a logo URL, a logo-loaded flag and a color code. Callers pass those keys to the generic
 * put and get overloads, and each put opens its own editor and applies it asynchronously. A key
 * must be read with the getter matching the type it was written with, because SharedPreferences
 * throws ClassCastException on a type mismatch.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ContainerStorage extends SharedPreferencesManager {

    private static final String
    CONTAINER_PREFERENCES = "Container";

    public final static String
    SCHOOL_NAME_KEY = "SchoolName",
    SCHOOL_LOGO_LOADED_KEY = "SchoolUrlLoaded",
    SCHOOL_COLOR_KEY = "SchoolColor",
    SCHOOL_LOGO_URL_KEY = "SchoolUrl";

    public ContainerStorage(Context context){
        super(context);
    }

    @Override
    protected String getPreferencesLabel(){
        return CONTAINER_PREFERENCES;
    }

    @Override
    public void clear(){
        getPreferences().edit().clear().apply();
    }

    public void put(String key, String value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void put(String key, boolean value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void put(String key, int value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * An absent key reads as an empty string.
     */
    public String get(String key){
        return get(key, "");
    }

    public String get(String key, String defaultValue){
        return getPreferences().getString(key, defaultValue);
    }

    public boolean getBoolean(String key){
        return getPreferences().getBoolean(key, false);
    }

    public int getSchoolColorKey(){
        return getPreferences().getInt(SCHOOL_COLOR_KEY, 0);
    }

    /**
     * Maps the stored color code to a name. For example 3 gives "Green", while 0 (also what an
     * unset key reads as) or any code outside 1 to 5 gives defaultColor.
     */
    public String getSchoolColorName(String defaultColor) {
        String color;

        switch (getSchoolColorKey()) {
            case 1:
                color = "Red";
                break;
            case 2:
                color = "Blue";
                break;
            case 3:
                color = "Green";
                break;
            case 4:
                color = "Yellow";
                break;
            case 5:
                color = "Purple";
                break;
            default:
                color = defaultColor;
                break;
        }

        return color;
    }
}
