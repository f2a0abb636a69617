/*
 * Holds what is needed to send one HTTP request: the URL, the method, a header map and named
 * groups of attachments for a multipart upload. Headers and files are filled through addHeader and
 * addFiles and read back through the getters, which return the live maps.
 */
package br.com.welronor.agendatellme.http;

import br.com.welronor.agendatellme.entities.AttachmentData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to send: URL, method, headers and the files of a multipart upload. It has no body,
 * so its content length is 0.
 */
public class HttpRequest {

    private final String url;
    private final String method;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, ArrayList<AttachmentData>> files = new HashMap<>();

    public HttpRequest(String url) {
        // A request built from a URL alone uses GET.
        this(url, "GET");
    }

    public HttpRequest(String url, String httpMethod) {
        this.url = url;
        this.method = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getContentLength() {
        return 0;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        // Adding a second header with the same name replaces the first one.
        headers.put(name, value);
    }

    public void addFiles(String key, AttachmentData[] files) {
        // Each key holds a single list, so a second call with the same key replaces the earlier
        // files. The array is copied into a new ArrayList that the map owns.
        this.files.put(key, new ArrayList<>(Arrays.asList(files)));
    }

    public boolean haveFiles() {
        // Returns true once any key has been added, even a key whose array was empty.
        return !files.isEmpty();
    }

    public Map<String, ArrayList<AttachmentData>> getFiles() {
        return files;
    }
}
