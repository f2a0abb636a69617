/*
 * Response handler that keeps the ImageView passed to its constructor in a protected field for
 * subclass callbacks.
 */
package br.com.welronor.agendatellme.http.async;

import android.widget.ImageView;

public class AsyncHttpResponseHandlerImageViewHack extends AsyncHttpResponseHandler {
	protected ImageView imageView;
	
	public AsyncHttpResponseHandlerImageViewHack(ImageView imageView) {
		this.imageView = imageView;
	}
}
