/*
 * Holds login data: either a username and password pair or a session token, plus school details.
 * The seven-argument constructor fills every field, while the two-argument one leaves school,
 * token and the rest null. isValid accepts any non-empty token by itself; otherwise both username
 * and password must be non-empty.
 */
package br.com.welronor.agendatellme.entities;

import android.text.TextUtils;

public class UserCredentials {
    private String userName;
    private String password;
    private String school;
    private String token;
    private String schoolLocale;
    private String schoolFullname;
    private String loginExternal;

    public UserCredentials(String userName, String password, String school, String token, String schoolLocale, String schoolFullname, String loginExternal) {
        this.userName = userName;
        this.password = password;
        this.school = school;
        this.schoolFullname = schoolFullname;
        this.token = token;
        this.schoolLocale = schoolLocale;
        this.loginExternal = loginExternal;
    }

    public UserCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Example: an empty token with a username and an empty password gives false, while any
     * non-empty token gives true even with no password.
     */
    public boolean isValid() {
        if (!TextUtils.isEmpty(token)) return true;

        if (TextUtils.isEmpty(userName) ||
                TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSchool() {
        return school;
    }

    public String getToken() {
        return token;
    }

    public String getSchoolLocale() {
        return schoolLocale;
    }

    public String getSchoolFullname() {
        return schoolFullname;
    }

    public String getLoginExternal() {
        return loginExternal;
    }

    public void setLoginExternal(String loginExternal) {
        this.loginExternal = loginExternal;
    }

    public void setSchoolFullname(String schoolFullname) {
        this.schoolFullname = schoolFullname;
    }
}
