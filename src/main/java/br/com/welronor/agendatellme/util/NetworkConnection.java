/*
 * Reports whether the device has an active network that is connected or connecting, treating a
 * missing connectivity service as no connection.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

  public static boolean isActive(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

}
