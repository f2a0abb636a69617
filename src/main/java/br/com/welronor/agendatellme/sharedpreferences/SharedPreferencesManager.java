/*
 * Base for the storage classes: each subclass names its preferences file through
 * getPreferencesLabel, and getPreferences opens that file in private mode on each call using the
 * stored Context.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPreferencesManager {

    protected Context mContext;

    public SharedPreferencesManager(Context context){
        mContext = context;
    }

    protected abstract String getPreferencesLabel();

    protected SharedPreferences getPreferences(){
        return mContext.getSharedPreferences(getPreferencesLabel(), Context.MODE_PRIVATE);
    }

    public void clear(){
        getPreferences().edit().clear().apply();
    }

}
