/*
 * Receives Firebase pushes and token refreshes. Each data push is first offered, as an ordered
 * broadcast, to screens of this app. A notification is built through the shared dependencies only
 * if no receiver cancels the result. New tokens are stored, flagged unsynced and sent to the
 * server. The base context is wrapped in the user's saved locale before the service runs.
 */
package br.com.welronor.agendatellme.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.welronor.agendatellme.sharedpreferences.TellmeNotificationStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.util.LocaleHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class TellmeNotificationMessagingService extends FirebaseMessagingService {

    private static final String TAG = "TellmeMsgService";

    private final MessagingContextDependencies messageDependencies;

    public TellmeNotificationMessagingService() {
        super();
        // Passing this before attach is fine, because the dependencies read the context only on
        // first use.
        this.messageDependencies = new MessagingContextDependencies(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The storage is read through newBase, because this service has no base context of its own
        // until super.attachBaseContext returns.
        Context context = newBase.getApplicationContext();
        UserCredentialsStorage storage = new UserCredentialsStorage(context);
        String locale = storage.getUserAppLocale();
        super.attachBaseContext(LocaleHelper.updateContextLocale(newBase, locale));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        // Only data payloads are acted on; a notification payload is just logged.
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);

            handleData(data);
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        TellmeNotificationStorage notificationStorage = messageDependencies.getNotificationStorage();

        notificationStorage.storeRegistrationId(token);
        notificationStorage.setGcmTokenNotSynced();
        messageDependencies.getApi().sendRegistrationIdToTellMe(true);
    }

    /**
     * Hands the data to the screen in front (ApiActivity's notificationReceiver), which refreshes
     * and cancels the result; the notification is built only when no screen took the push.
     */
    private void handleData(Map<String, String> data) {
        final TellmeMessageData messageData = new TellmeMessageData(data);
        // setPackage limits delivery to this app's receivers. Every payload entry is copied as an
        // extra, so receivers can rebuild a TellmeMessageData from the Bundle.
        Intent intent = new Intent(Constants.ACTION_NOTIFICATION).setPackage(getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // This final receiver runs after every other receiver, even when none is registered. It
        // starts from RESULT_OK.
        sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK survives only when no receiver in between set RESULT_CANCELED.
                if (getResultCode() == Activity.RESULT_OK) {
                    TellmeNotificationBuilder notificationBuilder = messageDependencies.getNotificationBuilder();
                    notificationBuilder.handleNotification(messageData);
                }
            }
        }, null, Activity.RESULT_OK, null, null);
    }
}
