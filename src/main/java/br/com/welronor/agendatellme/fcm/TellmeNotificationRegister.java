/*
 * Ensures the device's FCM token reaches the server. On construction it initializes Firebase if no
 * app exists yet. When no token is stored, register fetches one asynchronously, stores it, flags
 * it unsynced and sends it with a forced sync. When a token is stored, it resends that token,
 * forced only if the caller asks.
 */
package br.com.welronor.agendatellme.fcm;

import android.content.Context;
import android.util.Log;

import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.TellmeNotificationStorage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class TellmeNotificationRegister {

    private static final String TAG = "TellmeNotification";

    private final TellmeNotificationStorage notificationStorage;
    private final TellMeAPI mApi;

    public TellmeNotificationRegister(TellMeAPI api, Context context) {

        // FirebaseMessaging.getInstance below needs a default FirebaseApp, so one is created only
        // when none exists.
        if (FirebaseApp.getApps(context).size() == 0) {
            FirebaseApp.initializeApp(context);
        }

        this.mApi = api;
        this.notificationStorage = new TellmeNotificationStorage(context);
    }

    public void register() {
        register(false);
    }

    public void register(boolean forceSync) {
        // An empty stored id means the device has never been registered.
        if (this.notificationStorage.getRegistrationId().length() == 0) {
            asyncRegisterBackground();
        } else {
            sendFcmToken(forceSync);
        }
    }

    private void asyncRegisterBackground() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure or a null token, only a warning is logged and nothing is
                        // stored, so the next register call tries again.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        if (token == null) {
                            Log.w(TAG, "getInstanceId result is null");
                            return;
                        }

                        Log.i(TAG, "Device registered");
                        notificationStorage.storeRegistrationId(token);
                        notificationStorage.setGcmTokenNotSynced();

                        // The fresh token is always sent with a forced sync.
                        sendFcmToken(true);
                    }
                });

    }

    private void sendFcmToken(boolean forceSync) {
        mApi.sendRegistrationIdToTellMe(forceSync);
    }
}
