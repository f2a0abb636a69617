/*
 * Request parameters that always carry the version pair v=1.
 */
package br.com.welronor.agendatellme.http;

public class HttpRequestParamsV1 extends HttpRequestParamsVN {
    final static String VERSION = "1";

    public HttpRequestParamsV1() {
        super(VERSION);
    }

    public HttpRequestParamsV1(String key, String value) {
        super(VERSION, key, value);
    }
}
