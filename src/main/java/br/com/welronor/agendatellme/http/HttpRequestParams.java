package br.com.welronor.agendatellme.http;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Key/value request parameters kept in a HashMap, so putting the same key twice keeps the last
 * value.
 */
public class HttpRequestParams {
    protected HashMap<String, String> params;

    public HttpRequestParams() {
        params = new HashMap<String, String>();
    }

    public HttpRequestParams(String key, String value) {
        params = new HashMap<String, String>();
        params.put(key, value);
    }

    /**
     * Joins pairs as key=value with '&'. Order follows HashSet iteration, so it is not stable.
     * Values are URL-encoded. With no params the result is empty.
     */
    public String serialize() {
        return this.serialize(null);
    }

    /**
     * Serialize with a prefix for each key
     */
    public String serialize(String prefix) {
        Set<String> pairs = new HashSet<String>();
        String composedKey;
        for (String key : params.keySet()) {
            composedKey = key;

            if (prefix != null) {
                // For example, prefix "a" and key "b" give "a.b=value".
                composedKey = prefix + "." + key;
            }
            pairs.add(composedKey + "=" + Uri.encode(params.get(key)));
        }
        return TextUtils.join("&", pairs);
    }

    public String get(String key) {
        return this.params.get(key);
    }

    public void put(String key, String value) {
        this.params.put(key, value);
    }

    public void put(String key, boolean value) {
        this.params.put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        this.params.put(key, String.valueOf(value));
    }
}
