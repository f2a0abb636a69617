package br.com.welronor.agendatellme.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the screen in front: it reports RESULT_CANCELED, so the ordered push broadcast it
 * takes builds no system notification.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        setResultCode(Activity.RESULT_CANCELED);
    }
}
