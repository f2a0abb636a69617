/*
 * Lazily creates and caches the API client, notification builder and notification storage for the
 * messaging service. Each one is built from the service's application context. The service creates
 * this object in its constructor, before Android attaches a context. Because of that, each getter
 * reads the context only on first use, and must not be called before the service is attached.
 * Later calls return the same cached instance.
 */
package br.com.welronor.agendatellme.fcm;

import android.content.Context;

import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.TellmeNotificationStorage;

class MessagingContextDependencies {

    private final TellmeNotificationMessagingService service;

    MessagingContextDependencies(TellmeNotificationMessagingService service) {
        this.service = service;
    }

    private Context getApplicationContext() {
        return service.getApplicationContext();
    }

    private TellMeAPI mApi;

    TellMeAPI getApi() {
        if (mApi == null) {
            mApi = new TellMeAPI(getApplicationContext());
        }
        return mApi;
    }

    private TellmeNotificationBuilder notificationBuilder;

    TellmeNotificationBuilder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder =
                    new TellmeNotificationBuilder(getApplicationContext());
        }
        return this.notificationBuilder;
    }

    private TellmeNotificationStorage notificationStorage;

    TellmeNotificationStorage getNotificationStorage() {
        if (this.notificationStorage == null) {
            this.notificationStorage =
                    new TellmeNotificationStorage(getApplicationContext());
        }
        return this.notificationStorage;
    }
}
