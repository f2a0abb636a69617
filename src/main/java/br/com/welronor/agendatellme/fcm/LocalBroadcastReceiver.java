package br.com.welronor.agendatellme.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that only reports RESULT_CANCELED, so an ordered broadcast reaching it is marked as not
 * handled.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        setResultCode(Activity.RESULT_CANCELED);
    }
}
