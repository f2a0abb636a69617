package br.com.welronor.agendatellme.util;

import android.text.TextUtils;

/**
 * Utility class to process User names.
 */
public final class UserNameUtils {

  private static final String EMPTY_STRING = "";

  private UserNameUtils() { }

  /**
   * Truncates the user name so that only last and first names are presented. Other names are
   * silently discarded.
   *
   * @param name the name (or full name) of the user.
   * @return The truncated version of the name.
   */
  public static String truncateName(String name) {
    if (name == null) {
      return EMPTY_STRING;
    }
    name = name.trim();

    if (TextUtils.isEmpty(name)) {
      return EMPTY_STRING;
    }

    // Splits on single spaces; repeated inner spaces yield empty entries, so the last entry may be
    // empty.
    String[] allNamesArray = TextUtils.split(name, " ");
    String firstName = allNamesArray[0];
    if (allNamesArray.length > 1) {
      // Keeps only the first and last names, e.g. "Ana Maria Souza" becomes "Ana Souza".
      return firstName + " " + allNamesArray[allNamesArray.length - 1];
    }
    return firstName;
  }
}
