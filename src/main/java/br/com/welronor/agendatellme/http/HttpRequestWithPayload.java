/*
 * An HTTP request with a string body, sent as POST unless another method is given.
 */
package br.com.welronor.agendatellme.http;

public class HttpRequestWithPayload extends HttpRequest {

	private String payload;

    public HttpRequestWithPayload(String url, String payload) {
        this(url, payload, "POST");
    }

	public HttpRequestWithPayload(String url, String payload, String httpMethod) {
        super(url, httpMethod);
        this.payload = payload;
	}
	
	public String getPayload() {
		return payload;
	}

    @Override
    public int getContentLength() {
        // Counts bytes in the platform default charset, not characters, so "é" counts as 2 under
        // UTF-8. The payload must be non-null.
        return this.getPayload().getBytes().length;
    }

}
