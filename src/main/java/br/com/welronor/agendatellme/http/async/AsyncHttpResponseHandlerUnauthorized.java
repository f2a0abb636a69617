/*
 * Handler base tied to an Activity that sends the user to the login screen when a request is
 * unauthorized. On a credentials change it first clears the stored password, then starts login
 * with a flag that asks for the credentials dialog.
 */
package br.com.welronor.agendatellme.http.async;

import android.app.Activity;
import android.os.Bundle;

import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.util.ApiHelper;

public abstract class AsyncHttpResponseHandlerUnauthorized extends AsyncHttpResponseHandler {
	private static final ApiHelper apiHelper = new ApiHelper();
	private Activity activity;

	public AsyncHttpResponseHandlerUnauthorized(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onUnauthorized() {
		// These run only while a subclass keeps the base handler's default chains down to the
		// no-argument callbacks.
		apiHelper.startLoginForResult(activity);
	}

	@Override
	public void onCredentialsChange() {
		UserCredentialsStorage credentialsStorage = new UserCredentialsStorage(activity.getApplicationContext());
		credentialsStorage.clearUserPassword();
		Bundle payload = new Bundle();
		payload.putBoolean("show_credentials_dialog", true);
		apiHelper.startLoginForResult(activity, payload);
	}
}
