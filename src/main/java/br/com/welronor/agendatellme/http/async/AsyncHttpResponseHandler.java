/*
 * Turns the request's notify calls into chains of overridable callbacks. By default each overload
 * converts or drops its arguments and calls the next simpler one, down to an empty method with no
 * arguments, so a subclass overrides whichever level of detail it needs. A failure is first
 * checked for an authorization problem and for a credentials change; each gets its own callback
 * before onFailure runs.
 */
package br.com.welronor.agendatellme.http.async;

import android.util.Log;

import br.com.welronor.agendatellme.http.HttpResponseHandler;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

public class AsyncHttpResponseHandler implements HttpResponseHandler {
	private static final String UNAUTHORIZED_MESSAGE = "Received authentication challenge is null";

	public void onStart() {
	}
	
	@Override
	public void notifyStart() {
		onStart();
	}
	
	@Override
	public void notifySuccess(int statusCode, byte[] responseBody, List<String> cookiesHeader) {
		try {
			onSuccess(statusCode, responseBody, cookiesHeader);
		} catch (JsonParseException e) {
			onFailure(statusCode, responseBody, e);
		}
	}
	
	@Override
	public void notifyFailure(int statusCode, byte[] response, Throwable throwable) {
        // The two checks are independent and onFailure always runs after them; a 401, for example,
        // calls onUnauthorized and then onFailure.
        if (isUnauthorized(statusCode, throwable)) {
			onUnauthorized(response, throwable);
		}
		if (credentialsChanged(statusCode)) {
			onCredentialsChange(response, throwable);
		}
		onFailure(statusCode, response, throwable);
	}
	
	@Override
	public void notifyFinish() {
		onFinish();
	}

	public void onFinish() {
	}

	public void onCredentialsChange(byte[] response, Throwable throwable) {
		onCredentialsChange(byteArrayToString(response), throwable);
	}

	public void onCredentialsChange(String response, Throwable throwable) {
		onCredentialsChange(response);
	}

	public void onCredentialsChange(String response) {
		onCredentialsChange();
	}

    public void onCredentialsChange() {
    }
	
	/**
	 * True for status 401, or for an IOException whose message equals UNAUTHORIZED_MESSAGE
	 * whatever the status.
	 */
	private boolean isUnauthorized(int statusCode, Throwable throwable) {
		boolean unauthorized = false;
		
		if (throwable != null) {
			unauthorized = throwable instanceof IOException 
					&& (UNAUTHORIZED_MESSAGE.equals(throwable.getMessage()));
		}
		
		return unauthorized || (401 == statusCode);
	}

	public void onUnauthorized(byte[] response, Throwable throwable) {
		onUnauthorized(byteArrayToString(response), throwable);
	}
	
	public void onUnauthorized(String response, Throwable throwable) {
		onUnauthorized(response);
	}
	
	public void onUnauthorized(String response) {
		onUnauthorized();
	}
	
	public void onUnauthorized() {
	}
	
	public void onSuccess() {
	}
	
	public void onSuccess(String content) {
		onSuccess();
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(int statusCode, String content, List<String> cookiesHeader) {
		// The whole body text is written to the debug log.
		Log.d("AsyncHttpResponse", content);
		onSuccess(statusCode, content);
	}

	public void onSuccess(int statusCode, byte[] responseBytes, List<String> cookiesHeader) {
    	onSuccess(statusCode, byteArrayToString(responseBytes), cookiesHeader);
    }
    
    public void onFailure(int statusCode, byte[] response, Throwable throwable) {    	
    	onFailure(statusCode, byteArrayToString(response), throwable);
    }

	public void onFailure(int statusCode, String response, Throwable throwable) {
		onFailure(throwable, response);
	}

	public void onFailure(Throwable throwable, String response) {
		onFailure();
	}

	public void onFailure() {
	}

	/**
	 * Decodes with the platform default charset; a null body becomes an empty string, so callbacks
	 * reached through this conversion never get null.
	 */
	private String byteArrayToString(byte[] response) {
		if (response != null) {
    		return new String(response); 
    	}
		return new String();
	}
	
	// 418 signals that the stored credentials are no longer valid
    private boolean credentialsChanged(int statusCode) {
		return 418 == statusCode;
	}
}
