/*
 * Mutable holder for a logged-in session: the credentials, the school branding (full name, logo
 * URL, color and whether the logo has loaded) and a URI with its HTTP cookie. The constructor sets
 * every field, and each field has a plain getter and setter; nothing here validates the values or
 * ties them together.
 */
package br.com.welronor.agendatellme.entities;

import java.net.HttpCookie;
import java.net.URI;

public class UserLogin {
    private UserCredentials userCredentials;
    /**
     * Stored separately from the full name inside UserCredentials; setting one leaves the other
     * unchanged.
     */
    private String schoolFullName;
    private String schoolLogoUrl;
    private int schoolColor;
    /**
     * A plain flag set only through the constructor or setSchoolLogoLoaded, never derived from the
     * logo URL.
     */
    private boolean schoolLogoLoaded;
    private URI uri;
    private HttpCookie cookie;

    public UserLogin(UserCredentials userCredentials, String schoolFullName, String schoolLogoUrl, int schoolColor, boolean schoolLogoLoaded, URI uri, HttpCookie cookie) {
        this.userCredentials = userCredentials;
        this.schoolFullName = schoolFullName;
        this.schoolLogoUrl = schoolLogoUrl;
        this.schoolColor = schoolColor;
        this.schoolLogoLoaded = schoolLogoLoaded;
        this.uri = uri;
        this.cookie = cookie;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    public String getSchoolFullName() {
        return schoolFullName;
    }

    public void setSchoolFullName(String schoolFullName) {
        this.schoolFullName = schoolFullName;
    }

    public String getSchoolLogoUrl() {
        return schoolLogoUrl;
    }

    public void setSchoolLogoUrl(String schoolLogoUrl) {
        this.schoolLogoUrl = schoolLogoUrl;
    }

    public int getSchoolColor() {
        return schoolColor;
    }

    public void setSchoolColor(int schoolColor) {
        this.schoolColor = schoolColor;
    }

    public boolean getSchoolLogoLoaded() {
        return schoolLogoLoaded;
    }

    public void setSchoolLogoLoaded(boolean schoolLogoLoaded) {
        this.schoolLogoLoaded = schoolLogoLoaded;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    public void setCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }
}
