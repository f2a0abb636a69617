/*
 * Callbacks that report the start, success with body and cookie headers, failure with status and
 * error, and finish of a request.
 */
package br.com.welronor.agendatellme.http;

import java.util.List;

public interface HttpResponseHandler {
    public void notifySuccess(int statusCode, byte[] responseBody, List<String> cookiesHeader);

    public void notifyFailure(int statusCode, byte[] responseBody, Throwable error);

    public void notifyStart();

    public void notifyFinish();

}
