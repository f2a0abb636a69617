/*
 * Groups cookies into UriCookies buckets kept in one list, and matches a request URI to a bucket
 * by host only, so scheme, port and path are ignored. add creates a bucket for the first cookie of
 * a host and otherwise merges into the existing one. Lookup, removal and expiry pruning all walk
 * the same list. Apart from findUriCookies, a null URI or one without a host never matches, so
 * each add with such a URI creates a new bucket.
 */
package br.com.welronor.agendatellme.http.cookies;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UriCookieStore {
    /**
     * Buckets in insertion order; this list is what PersistentCookieStore serializes to JSON.
     */
    private ArrayList<UriCookies> mStore;

    public UriCookieStore() {
        mStore = new ArrayList<UriCookies>();
    }

    public void add(URI uri, HttpCookie cookie) {
        if (cookie == null) return;

        if (!existUri(uri)) {
            createCookiesUri(uri, cookie);
        } else {
            updateCookiesUri(uri, cookie);
        }
    }

    public List<HttpCookie> getUriCookies(URI uri) {
        // With no match this returns the empty list of an unstored placeholder bucket, never null.
        // With a match it returns that bucket's live list.
        return findUriCookies(uri).getCookies();
    }

    /**
     * Scans every bucket without stopping, so if several share a host the last one wins. A null
     * URI matches only a bucket stored with a null URI, unlike urisAreEquals.
     */
    private UriCookies findUriCookies(URI uri) {
        Iterator<UriCookies> iterator = this.mStore.iterator();
        UriCookies saved = new UriCookies(uri);

        while (iterator.hasNext()) {
            UriCookies cookies = iterator.next();
            if (uri != null) {
                String host = cookies.getUri() == null ? null : cookies.getUri().getHost();
                if (host != null && host.equals(uri.getHost())) {
                    saved = cookies;
                }
            } else if (cookies.getUri() == null) {
                saved = cookies;
            }
        }

        return saved;
    }

    public List<HttpCookie> getCookies() {
        ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();

        for (UriCookies uriCookies : mStore) {
            cookies.addAll(uriCookies.getCookies());
        }

        return cookies;
    }

    public List<URI> getUris() {
        ArrayList<URI> uris = new ArrayList<URI>();

        for (UriCookies uriCookies : mStore) {
            uris.add(uriCookies.getUri());
        }

        return uris;
    }

    /**
     * Returns true whenever a bucket for the host exists, even if that bucket did not hold the
     * cookie. If several buckets match, the last one is changed.
     */
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean found = false;
        int foundIndex = 0;

        for (UriCookies uriCookies : mStore) {
            if (urisAreEquals(uri, uriCookies.getUri())) {
                found = true;
                foundIndex = mStore.indexOf(uriCookies);
            }
        }

        if (found) {
            mStore.get(foundIndex).removeCookie(cookie);
        }

        return found;
    }

    private boolean urisAreEquals(URI uri, URI otherUri) {
        if (uri == null || otherUri == null) {
            return false;
        }

        String host = otherUri.getHost();
        if (host == null) {
            return false;
        }

        return host.equals(uri.getHost());
    }

    public void clear() {
        mStore = new ArrayList<UriCookies>();
    }

    /**
     * Buckets emptied here stay in the list, so isEmpty can remain false after every cookie has
     * expired.
     */
    public void clearExpiredCookies() {
        for (UriCookies uriCookies : mStore) {
            uriCookies.removeExpiredCookies();
        }
    }

    public boolean isEmpty() {
        return mStore.isEmpty();
    }

    private boolean existUri(URI uri) {
        for (UriCookies uriCookies : mStore) {
            if (urisAreEquals(uri, uriCookies.getUri())) {
                return true;
            }
        }

        return false;
    }

    private void createCookiesUri(URI uri, HttpCookie cookie) {
        UriCookies uriCookies = new UriCookies(uri);
        uriCookies.addCookie(cookie);
        mStore.add(uriCookies);
    }

    /**
     * Adds the cookie to each bucket whose host matches, not just the first.
     */
    private void updateCookiesUri(URI uri, HttpCookie cookie) {
        for (UriCookies uriCookies : mStore) {
            if (urisAreEquals(uri, uriCookies.getUri())) {
                int index = mStore.indexOf(uriCookies);
                mStore.get(index).addCookie(cookie);
            }
        }
    }
}
