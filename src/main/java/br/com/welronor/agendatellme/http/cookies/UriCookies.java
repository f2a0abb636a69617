/*
 * Holds the cookies for one URI. A new cookie replaces any earlier one with the same non-empty
 * name. getCookies hands out the internal list itself, so callers see later changes and can make
 * their own.
 */
package br.com.welronor.agendatellme.http.cookies;

import android.text.TextUtils;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class UriCookies {

    private final List<HttpCookie> mCookies;
    private URI uri;

    public UriCookies(URI uri) {
        mCookies = new ArrayList<HttpCookie>();
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }

    public void addCookie(HttpCookie cookie) {
        final HttpCookie equivalentCookie = findEquivalentCookie(cookie);

        if (equivalentCookie != null) {
            removeCookie(equivalentCookie);
        }

        mCookies.add(cookie);
    }

    /**
     * Matches on name alone, so a cookie "sid" for path /a replaces a "sid" for path /b. A saved
     * cookie with an empty name never matches, so nameless cookies accumulate.
     */
    private HttpCookie findEquivalentCookie(HttpCookie cookie) {
        for (HttpCookie savedCookie : mCookies) {

            String savedCookieName = savedCookie.getName();
            if (!TextUtils.isEmpty(savedCookieName) &&
                    savedCookieName.equals(cookie.getName())) {
                return savedCookie;
            }
        }

        return null;
    }

    public void removeCookie(HttpCookie cookie) {
        mCookies.remove(cookie);
    }

    public List<HttpCookie> getCookies() {
        return mCookies;
    }

    /**
     * Collects first and removes afterwards because removing inside the for-each over mCookies
     * would throw ConcurrentModificationException.
     */
    public void removeExpiredCookies() {
        ArrayList<HttpCookie> expiredCookies = new ArrayList<HttpCookie>();

        for (HttpCookie cookie : mCookies) {
            if (cookie.hasExpired()) {
                expiredCookies.add(cookie);
            }
        }

        for (HttpCookie cookie : expiredCookies) {
            removeCookie(cookie);
        }
    }
}
