/*
 * Opens the login screen as a fresh task that replaces the caller's, passing along any extras, and
 * builds Gson instances that read and write dates as second-precision timestamps with a literal T
 * and no zone.
 */
package br.com.welronor.agendatellme.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.welronor.agendatellme.activities.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ApiHelper {

    public void startLoginForResult(Activity activity) {
        startLoginForResult(activity, new Bundle());
    }

    public void startLoginForResult(Activity activity, Bundle bundle) {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtras(bundle);
        // CLEAR_TASK with NEW_TASK removes every activity already in the task, so Back does not
        // return to the caller; NEW_TASK is also needed because the start goes through the
        // application context.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.getApplicationContext().startActivity(loginIntent);
    }

    public Gson getGsonInstance() {
        return createGsonInstance();
    }

    /**
     * Each call builds a new Gson; nothing is cached.
     */
    public static Gson createGsonInstance() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return gsonBuilder.create();
    }

}
