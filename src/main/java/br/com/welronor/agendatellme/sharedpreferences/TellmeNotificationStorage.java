/*
 * Keeps push-messaging state in the "NotificationStore" preferences file: the registration id
 * tagged with the app version it was saved under, a synced flag for that token, and counters for
 * notification ids and messages. getNewNotificationId starts a new notification and resets the
 * message count to 1. getAndIncrementMessageCount then raises that count for each further message.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.welronor.agendatellme.util.AppInfo;

public class TellmeNotificationStorage extends SharedPreferencesManager {

    //--------------------------|
    //        VARIABLES         |
    //--------------------------|
    private static final String FCM_PREFERENCES_LABEL = "NotificationStore";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String NOTIFICATION_COUNT = "notification_count";
    private static final String SYNCED = "synced";

    private static final String TAG = "NotificationStore";

    public TellmeNotificationStorage(Context mContext) {
        super(mContext);
    }

    //--------------------------|
    //     PUBLIC METHODS       |
    //--------------------------|
    @Override
    protected String getPreferencesLabel(){
        return FCM_PREFERENCES_LABEL;
    }

    public void storeRegistrationId(String regId){
        final SharedPreferences prefs = getPreferences();
        // The version saved here is what getRegistrationId compares against, so an id stored under
        // an older build reads as missing.
        int appVersion = AppInfo.getAppVersion(mContext);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public String getRegistrationId(){
        final SharedPreferences prefs = getPreferences();
        String registrationId =  prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = AppInfo.getAppVersion(mContext);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public int getNewNotificationId(){
        final SharedPreferences prefs = getPreferences();
        // The id starts from 0 when unset, so the first call returns 1, and a stored 4 yields 5.
        int notificationId = prefs.getInt(NOTIFICATION_ID, 0) + 1;

        prefs.edit()
                .putInt(NOTIFICATION_ID, notificationId)
                .putInt(NOTIFICATION_COUNT, 1)
                .apply();
        Log.i(TAG, String.valueOf(notificationId));
        return notificationId;
    }

    public int getAndIncrementMessageCount(){
        final SharedPreferences prefs = getPreferences();
        // For example, a stored count of 1 is saved and returned as 2; with no stored count, the
        // first call returns 1.
        int notificationCount = prefs.getInt(NOTIFICATION_COUNT, 0) + 1;
        prefs.edit().putInt(NOTIFICATION_COUNT, notificationCount).apply();
        return notificationCount;
    }

    public void setGcmTokenSynced(){
        getPreferences().edit().putBoolean(SYNCED, true).apply();
    }

    public void setGcmTokenNotSynced(){
        getPreferences().edit().putBoolean(SYNCED, false).apply();
    }

    public boolean isGcmTokenSynced(){
        // Reads false until setGcmTokenSynced is called.
        return getPreferences().getBoolean(SYNCED, false);
    }
}
