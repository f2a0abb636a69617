/*
 * Request parameters that start with a "v" entry holding the given version string.
 */
package br.com.welronor.agendatellme.http;

public class HttpRequestParamsVN extends HttpRequestParams {

    public HttpRequestParamsVN(String version) {
        this.init(version);
    }

    public HttpRequestParamsVN(String version, String key, String value) {
        this.init(version);
        // Put after init, so a key of "v" would replace the version entry.
        params.put(key, value);
    }

    public void init(String version) {
        params.put("v", version);
    }
}
