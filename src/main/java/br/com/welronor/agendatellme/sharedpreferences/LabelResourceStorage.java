/*
 * Keeps free-form string entries under caller-chosen keys in the "LabelResource" preferences file;
 * put writes one entry asynchronously and get reads it back.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores resources with labels and returns an empty string if the text was not found.
 * */
public class LabelResourceStorage extends SharedPreferencesManager{

	private static final String RESOURCE_PREFERENCES_LABEL = "LabelResource";

	public LabelResourceStorage(Context mContext) {
        super(mContext);
	}

    @Override
    protected String getPreferencesLabel(){
		return RESOURCE_PREFERENCES_LABEL;
	}

	public void put(String key, String value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
		editor.apply();
	}

	/**
	 * A key holding a non-string value throws ClassCastException rather than returning the
	 * default.
	 */
	public String get(String key){
        return get(key, "");
	}

	public String get(String key, String defaultValue){
        return getPreferences().getString(key, defaultValue);
	}

}
