/*
 * Groups text helpers: labels that a school-specific properties file in assets may override,
 * falling back to app string resources, plus filename sanitising, unique filename building and URL
 * filename extraction. Label lookups read the stored user credentials on each call to pick the
 * override file.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.UserRoleId;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Utility class containing text-related methods.
 */
public final class StringHelper {

  private static final String TAG = "StringHelper";
  
  public static final String SPACE_HIFEN_SPACE = " - ";
  /**
   * Matches backslash, forward slash, percent and double quote; sanitizeFilename deletes every
   * match.
   */
  public static final Pattern FILENAME_BAD_CHARS_PATTERN = Pattern.compile("[\\\\/%\"]");
  public static final String EOL = System.getProperty("line.separator");

  /**
   * An override that is missing or empty in the properties file yields the given default, as does
   * any locale without an override file.
   */
  public static String getStringSchoolLocale(Context context, String key, String englishDefaultValue) {
    Context appContext = context.getApplicationContext();
    String value = getStringSchoolLocale(context, new UserCredentialsStorage(appContext), key);
    if (!TextUtils.isEmpty(value)) {
      return value;
    }
    return englishDefaultValue;
  }

  @Nullable
  private static String getStringSchoolLocale(Context context, UserCredentialsStorage storage, String key) {
    // Only the three listed locale values select a properties file; each check reads the
    // credentials again.
    if (storage.getUserCredentials().getSchoolLocale().equals("pt-BR-business")) {
      Properties properties = AssetsFileReader.getProperties(context, "locale-pt-br-business.properties");
      return properties.getProperty(key);
    }

    if (storage.getUserCredentials().getSchoolLocale().equals("pt-BR-brennand")) {
      Properties properties = AssetsFileReader.getProperties(context, "locale-pt-br-brennand.properties");
      return properties.getProperty(key);
    }

    if (storage.getUserCredentials().getSchoolLocale().equals("pt-BR-pet")) {
      Properties properties = AssetsFileReader.getProperties(context, "locale-pt-br-pet.properties");
      return properties.getProperty(key);
    }
    // Null tells the public overload to use its default.
    return null;
  }

  public static String getString(Context context, @StringRes int id) {
    return context.getResources().getString(id);
  }

  public static String getClassLabel(Context context) {
    return getStringSchoolLocale(context, "daily_routine_label_class", getString(context, R.string.daily_routine_label_class));
  }

  public static String getStudentLabel(Context context) {
    return getStringSchoolLocale(context, "daily_routine_label_student", getString(context, R.string.daily_routine_label_student));
  }

  public static String getAuthorPrefixLabel(Context context, int roleId) { return UserRoleId.getDescription(context, roleId); }

  public static String getServiceChannelLabel(Context context) { return getStringSchoolLocale(context, "service_channel_label", getString(context, R.string.service_channel_label)); }

  /**
   * The text must have at least one character; for example "hello" becomes "Hello".
   */
  public static String firstUpper(String text) {
    return text.substring(0, 1).toUpperCase() + text.substring(1);
  }

  public static String getAssignedToLabel(Context context) {
    return getStringSchoolLocale(context, "assigned_to_label", getString(context, R.string.assigned_to_label));
  }

  /**
   * Ensures that no bad character will be inserted into the filename.
   * @param fileName the name of the file to be sanitized.
   * @return a sanitized version of the file name param.
   */
  public static String sanitizeFilename(String fileName) {
    return FILENAME_BAD_CHARS_PATTERN.matcher(fileName).replaceAll("");
  }

  /**
   * Slashes are removed from the current date string before appending the sanitised prefix.
   */
  public static String generateUniqueFilename(String prefix) {
    return DateParser.toDateString(new Date()).replace("/", "")
        + "_" + StringHelper.sanitizeFilename(prefix);
  }

  @Nullable
  public static String getFilenameOfUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    try {
      URL aURL = new URL(url);
      String file = aURL.getFile();
      if (file.length() > 1) {
        return file;
      }
    } catch (MalformedURLException e) {
      Log.e(TAG, "Malformed URL; Error message: " + e.getMessage());
    }

    return null;
  }
}
