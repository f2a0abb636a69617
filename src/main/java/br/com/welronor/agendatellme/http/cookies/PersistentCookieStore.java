/*
 * Implements java.net.CookieStore over a UriCookieStore that is kept in memory and mirrored as one
 * JSON string in private SharedPreferences. The constructor reads that string, deserializes it
 * with Gson, drops expired cookies and writes the result back. Adding and removing rewrite the
 * whole JSON after each change, while reads go straight to the in-memory store. The store sits in
 * a static field, so every instance shares it, and constructing a new instance replaces it with a
 * fresh reload from preferences.
 */
package br.com.welronor.agendatellme.http.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.welronor.agendatellme.util.ApiHelper;

import com.google.gson.Gson;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class PersistentCookieStore implements CookieStore {

    private static final String JSON_COOKIE_PREFS = "json_cookie_prefs";
    private static final String JSON_COOKIE_STORE = "cookies_json_store";

    private static UriCookieStore cookieStore;

    private SharedPreferences cookiesPreferences;
    private Gson gson;

    public PersistentCookieStore(Context context) {
        cookiesPreferences = context.getSharedPreferences(JSON_COOKIE_PREFS, Context.MODE_PRIVATE);
        gson = ApiHelper.createGsonInstance();
        loadAllCookies();
    }

    private void loadAllCookies() {

        String jsonCookies = cookiesPreferences.getString(JSON_COOKIE_STORE, "");

        // On first run, or after removeAll, the saved string is empty and Gson returns null, which
        // the next branch turns into an empty store.
        UriCookieStore savedCookies = gson.fromJson(jsonCookies, UriCookieStore.class);

        if (savedCookies == null) {
            cookieStore = new UriCookieStore();
        } else {
            cookieStore = savedCookies;
        }

        clearExpired();
    }

    private void clearExpired() {
        cookieStore.clearExpiredCookies();
        updateJsonPrefs();
    }

    public void add(URI uri, HttpCookie cookie) {
        cookieStore.add(uri, cookie);
        updateJsonPrefs();
    }

    private void updateJsonPrefs() {
        SharedPreferences.Editor editor = cookiesPreferences.edit();
        editor.putString(JSON_COOKIE_STORE, gson.toJson(cookieStore));
        editor.apply();
    }

    public List<HttpCookie> get(URI uri) {
        return cookieStore.getUriCookies(uri);
    }

    public List<HttpCookie> getCookies() {
        return cookieStore.getCookies();
    }

    public List<URI> getURIs() {
        return cookieStore.getUris();
    }

    public boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = cookieStore.remove(uri, cookie);
        updateJsonPrefs();
        return removed;
    }

    private void clearJsonPrefs() {
        cookiesPreferences.edit().clear().apply();
    }

    public boolean removeAll() {
        // Returns true only when at least one URI entry existed before clearing. Clearing the
        // preferences removes every key in that file, not only the JSON entry.
        boolean success = !cookieStore.isEmpty();
        cookieStore.clear();
        clearJsonPrefs();
        return success;
    }
}
