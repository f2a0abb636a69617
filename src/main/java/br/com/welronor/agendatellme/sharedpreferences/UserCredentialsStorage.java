/*
 * Stores the signed-in user's data in the "Credentials" preferences file: login, password, school,
 * school locale, full school name, token, authorization and external login. Password logins, token
 * logins and external logins each have their own save method. Each save removes the stored
 * authorization; a password save also drops the token, and a token or external save drops the
 * password. getUserCredentials assembles the fields into a UserCredentials, and getUserAppLocale
 * turns the school locale into an app locale. UserPreferenceStorage uses the same file, so clear
 * on either class wipes both sets of keys.
 */
package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.util.AssetsFileReader;

/**
 * Valid labels:
 * School, Login, Password, Token, SchoolLocale, SchoolFullname, Authorization, External
 */
public class UserCredentialsStorage extends SharedPreferencesManager {

  private static final String CREDENTIALS_PREFERENCES_LABEL = "Credentials";
  private static final String LOGIN_LABEL = "Login";
  private static final String PASSWORD_LABEL = "Password";
  private static final String SCHOOL_LABEL = "School";
  private static final String TOKEN_LABEL = "Token";
  private static final String SCHOOL_LOCALE = "SchoolLocale";
  private static final String SCHOOL_FULLNAME = "SchoolFullname";
  private static final String AUTHORIZATION_LABEL = "Authorization";
  private static final String LOGIN_EXTERNAL = "External";
  private final String default_locale, default_school_locale;

  public UserCredentialsStorage(Context mContext) {
    super(mContext);
    // For example, a configured "en_US" keeps that form as default_locale and becomes "en-US" as
    // default_school_locale; getUserAppLocale relies on both forms.
    default_locale = AssetsFileReader.getConfigLocaleProperty(mContext);
    // The format is "xx-XX" as language.countryCode
    default_school_locale = default_locale.replace("_", "-");
  }

  @Override
  protected String getPreferencesLabel() {
    return CREDENTIALS_PREFERENCES_LABEL;
  }

  public void clearUserPassword(){
    // Login, school and token stay stored.
    getPreferences().edit()
        .remove(PASSWORD_LABEL)
        .remove(AUTHORIZATION_LABEL)
        .apply();
  }

  /**
   * @param school       can be a blank String.
   * @param schoolLocale can be null or empty; the default school locale is used then.
   **/
  public void saveUserCredentials(String login, String password, String school, String schoolLocale,
      String schoolFullName) {

    // Nothing is written when login or password is empty, so the earlier credentials stay in
    // place.
    if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password))
      return;

    if (TextUtils.isEmpty(schoolLocale))
      schoolLocale = default_school_locale;

    getPreferences().edit()
        .putString(LOGIN_LABEL, login)
        .putString(PASSWORD_LABEL, password)
        .putString(SCHOOL_LABEL, school)
        .putString(SCHOOL_FULLNAME, schoolFullName)
        .putString(SCHOOL_LOCALE, schoolLocale)
        .remove(TOKEN_LABEL)
        .remove(AUTHORIZATION_LABEL)
        .apply();
  }

  public UserCredentials getUserCredentials() {

    SharedPreferences pref = getPreferences();

    String login = pref.getString(LOGIN_LABEL, "");
    String password = pref.getString(PASSWORD_LABEL, "");
    String school = pref.getString(SCHOOL_LABEL, "");
    String schoolFullName = pref.getString(SCHOOL_FULLNAME, "");
    String token = pref.getString(TOKEN_LABEL, "");
    String schoolLocale = pref.getString(SCHOOL_LOCALE, default_school_locale);
    String loginExternal = pref.getString(LOGIN_EXTERNAL, "");

    // Only when a token exists but the login is empty is the login rebuilt from the text before
    // the first ';'. For example, "abc;xyz" gives "abc", and a token with no ';' gives itself. The
    // result is written back so later reads find it.
    if(!token.equals(""))
      if(login.equals("")) {
        // Recover the missing login from the first part of the token and store it
        login = token.split(";")[0];
        getPreferences().edit().putString(LOGIN_LABEL, login).apply();
      }


    return new UserCredentials(login, password, school, token, schoolLocale, schoolFullName, loginExternal);
  }

  public void saveCredentialsLoginExternal(String token, String schoolFullName, String school, String schoolLocale, String login, String loginExternal){
    getPreferences().edit()
            .putString(TOKEN_LABEL, token)
            .putString(SCHOOL_LOCALE, schoolLocale)
            .putString(SCHOOL_LABEL, school)
            .putString(SCHOOL_FULLNAME, schoolFullName)
            .putString(LOGIN_LABEL, login)
            .putString(LOGIN_EXTERNAL, loginExternal)
            .remove(PASSWORD_LABEL)
            .remove(AUTHORIZATION_LABEL)
            .apply();
  }

  public void saveUserTokenCredentials(String token, String school, String schoolLocale) {

    // Both token and school must be non-empty. Unlike saveUserCredentials, this method stores
    // schoolLocale as given, without falling back to the default.
    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(school))
      return;

    String[] tokens = token.split(";");

    getPreferences().edit()
        .putString(TOKEN_LABEL, token)
        .putString(SCHOOL_LABEL, school)
        .putString(LOGIN_LABEL, tokens[0])
        .putString(SCHOOL_LOCALE, schoolLocale)
        .remove(PASSWORD_LABEL)
        .remove(AUTHORIZATION_LABEL)
        .apply();
  }

  public void saveAuthorization(String authorization) {
    getPreferences().edit()
        .putString(AUTHORIZATION_LABEL, authorization)
        .apply();
  }

  public String getAuthorization() {
    return getPreferences().getString(AUTHORIZATION_LABEL, "");
  }

    /* Return the type "language_Country" */

  public String getUserAppLocale() {

    String locale;

    String language = getPreferences()
        .getString(SCHOOL_LOCALE, default_locale);

    // A stored locale in hyphen form, such as the default "en-US", differs from default_locale
    // "en_US", so it takes this branch. "pt-BR-x" is cut to "pt-BR" and becomes "pt_BR", and
    // "en-US" becomes "en_US". An empty value, or one already equal to default_locale, returns
    // default_locale.
    if (!TextUtils.isEmpty(language) && !language.equals(default_locale)) {

        if (language.length() > 5)
            language = language.substring(0, 5);

        locale = language.replace("-", "_");
    } else {
        locale = default_locale;
    }

    return locale;
  }
}
