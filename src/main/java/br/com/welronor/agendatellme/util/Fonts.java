/*
 * Resolves font family keys to Typefaces through one shared instance and converts between family
 * keys and display names. The instance is built once, with the map given on the first getInstance
 * call; by default that map holds only sans-serif, serif and monospace. Any other family, and any
 * unknown display name, falls back to sans-serif. The two switch methods are reverse tables over
 * the same twelve pairs, and the StringDef annotations list the same values for lint checks.
 */
package br.com.welronor.agendatellme.util;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe singleton que registra os nomes das fontes padrão do Android
 */
public final class Fonts {

  /**
   * Family keys are lower-case and hyphenated; each pairs with the display name declared right
   * after it.
   */
  public static final String SANS_SERIF = "sans-serif";
  public static final String SANS_SERIF_HUMAN_READABLE = "Sans Serif";

  public static final String SERIF = "serif";
  public static final String SERIF_HUMAN_READABLE = "Serif";

  public static final String MONOSPACE = "monospace";
  public static final String MONOSPACE_HUMAN_READABLE = "Monospace";

  public static final String HELVETICA = "helvetica";
  public static final String HELVETICA_HUMAN_READABLE = "Helvetica";

  public static final String ARIAL = "arial";
  public static final String ARIAL_HUMAN_READABLE = "Arial";

  public static final String TAHOMA = "tahoma";
  public static final String TAHOMA_HUMAN_READABLE = "Tahoma";

  public static final String COMIC_SANS_MS = "comic-sans-ms";
  public static final String COMIC_SANS_MS_HUMAN_READABLE = "Comic Sans MS";

  public static final String COURIER_NEW = "courier-new";
  public static final String COURIER_NEW_HUMAN_READABLE = "Courier New";

  public static final String IMPACT = "impact";
  public static final String IMPACT_HUMAN_READABLE = "Impact";

  public static final String VERDANA = "verdana";
  public static final String VERDANA_HUMAN_READABLE = "Verdana";

  public static final String TIMES_NEW_ROMAN = "times-new-roman";
  public static final String TIMES_NEW_ROMAN_HUMAN_READABLE = "Times New Roman";

  public static final String ARIAL_BLACK = "arial-black";
  public static final String ARIAL_BLACK_HUMAN_READABLE = "Arial Black";

  /**
   * Holds the very map passed in, not a copy.
   */
  public final Map<String, Typeface> fonts;

  /**
   * Public and mutable; since the default instance keeps this same map, entries put into it later
   * also become resolvable.
   */
  public static final Map<String, Typeface> defaultFonts = new HashMap<>();

  static {
    defaultFonts.put(Fonts.SANS_SERIF, Typeface.SANS_SERIF);
    defaultFonts.put(Fonts.SERIF, Typeface.SERIF);
    defaultFonts.put(Fonts.MONOSPACE, Typeface.MONOSPACE);
  }

  /**
   * Returned for any family not found in the instance map.
   */
  private static final Typeface sDefaultFont = Typeface.SANS_SERIF;

  /**
   * volatile, so a thread that reads a non-null instance outside the lock also sees its fields
   * set.
   */
  private static volatile Fonts sInstance;

  private Fonts(Map<String, Typeface> fonts) {
    this.fonts = fonts;
  }

  /**
   * Only the first call's map is used; later calls return the existing instance and ignore their
   * argument.
   */
  public static Fonts getInstance(Map<String, Typeface> fonts) {
    // Double-check locking (thread-safe)
    if (sInstance != null) {
      return sInstance;
    }
    synchronized (Fonts.class) {
      if (sInstance == null) {
        sInstance = new Fonts(fonts);
      }
      return sInstance;
    }
  }

  public static Fonts getInstance() {
    return getInstance(defaultFonts);
  }

  @NonNull
  public static Typeface getFontByFamilyNameOrDefault(String fontFamily) {
    // Creates the instance with defaultFonts unless getInstance(map) ran first; monospace gives
    // Typeface.MONOSPACE, while arial with the default map gives sans-serif.
    Typeface font = Fonts.getInstance().fonts.get(fontFamily);
    return font != null ? font : sDefaultFont;
  }

  @NonNull
  public static Typeface getFontByFamilyNameHumanReadableOrDefault(String fontFamilyHumanReadable) {
    String fontFamily = familyFromHumanReadable(fontFamilyHumanReadable);
    // Arial maps to arial, which is absent from the default map and so also gives sans-serif; an
    // unknown name goes straight to sans-serif.
    return (fontFamily == null) ? sDefaultFont : getFontByFamilyNameOrDefault(fontFamily);
  }

  @Nullable
  @Family
  public static String familyFromHumanReadable(@FamilyHumanReadable String fontFamilyHumanReadable) {
    // A string switch compares with equals, so matching is exact and case-sensitive; a null
    // argument throws NullPointerException.
    switch (fontFamilyHumanReadable) {
      case Fonts.SANS_SERIF_HUMAN_READABLE:
        return Fonts.SANS_SERIF;

      case Fonts.SERIF_HUMAN_READABLE:
        return Fonts.SERIF;

      case Fonts.MONOSPACE_HUMAN_READABLE:
        return Fonts.MONOSPACE;

      case Fonts.HELVETICA_HUMAN_READABLE:
        return Fonts.HELVETICA;

      case Fonts.ARIAL_HUMAN_READABLE:
        return Fonts.ARIAL;

      case Fonts.TAHOMA_HUMAN_READABLE:
        return Fonts.TAHOMA;

      case Fonts.COMIC_SANS_MS_HUMAN_READABLE:
        return Fonts.COMIC_SANS_MS;

      case Fonts.COURIER_NEW_HUMAN_READABLE:
        return Fonts.COURIER_NEW;

      case Fonts.IMPACT_HUMAN_READABLE:
        return Fonts.IMPACT;

      case Fonts.VERDANA_HUMAN_READABLE:
        return Fonts.VERDANA;

      case Fonts.TIMES_NEW_ROMAN_HUMAN_READABLE:
        return Fonts.TIMES_NEW_ROMAN;

      case Fonts.ARIAL_BLACK_HUMAN_READABLE:
        return Fonts.ARIAL_BLACK;

      default:
        // Unknown display names give null, which getFontByFamilyNameHumanReadableOrDefault turns
        // into the default font.
        return null;
    }
  }

  @Nullable
  @FamilyHumanReadable
  public static String familyToHumanReadable(@Family String fontFamily) {
    // Same exact, case-sensitive matching, and a null argument throws as well.
    switch (fontFamily) {
      case Fonts.SANS_SERIF:
        return Fonts.SANS_SERIF_HUMAN_READABLE;

      case Fonts.SERIF:
        return Fonts.SERIF_HUMAN_READABLE;

      case Fonts.MONOSPACE:
        return Fonts.MONOSPACE_HUMAN_READABLE;

      case Fonts.HELVETICA:
        return Fonts.HELVETICA_HUMAN_READABLE;

      case Fonts.ARIAL:
        return Fonts.ARIAL_HUMAN_READABLE;

      case Fonts.TAHOMA:
        return Fonts.TAHOMA_HUMAN_READABLE;

      case Fonts.COMIC_SANS_MS:
        return Fonts.COMIC_SANS_MS_HUMAN_READABLE;

      case Fonts.COURIER_NEW:
        return Fonts.COURIER_NEW_HUMAN_READABLE;

      case Fonts.IMPACT:
        return Fonts.IMPACT_HUMAN_READABLE;

      case Fonts.VERDANA:
        return Fonts.VERDANA_HUMAN_READABLE;

      case Fonts.TIMES_NEW_ROMAN:
        return Fonts.TIMES_NEW_ROMAN_HUMAN_READABLE;

      case Fonts.ARIAL_BLACK:
        return Fonts.ARIAL_BLACK_HUMAN_READABLE;

      default:
        return null;
    }
  }

  /**
   * Source retention, so lint checks arguments and return values against this list and the
   * annotation is gone at run time.
   */
  @StringDef({
    Fonts.SANS_SERIF,
    Fonts.SERIF,
    Fonts.MONOSPACE,
    Fonts.HELVETICA,
    Fonts.ARIAL,
    Fonts.TAHOMA,
    Fonts.COMIC_SANS_MS,
    Fonts.COURIER_NEW,
    Fonts.IMPACT,
    Fonts.VERDANA,
    Fonts.TIMES_NEW_ROMAN,
    Fonts.ARIAL_BLACK
  })
  @Retention(RetentionPolicy.SOURCE)
  public @interface Family {
  }

  /**
   * Lists the display names accepted by familyFromHumanReadable and returned by
   * familyToHumanReadable.
   */
  @StringDef({
    Fonts.SANS_SERIF_HUMAN_READABLE,
    Fonts.SERIF_HUMAN_READABLE,
    Fonts.MONOSPACE_HUMAN_READABLE,
    Fonts.HELVETICA_HUMAN_READABLE,
    Fonts.ARIAL_HUMAN_READABLE,
    Fonts.TAHOMA_HUMAN_READABLE,
    Fonts.COMIC_SANS_MS_HUMAN_READABLE,
    Fonts.COURIER_NEW_HUMAN_READABLE,
    Fonts.IMPACT_HUMAN_READABLE,
    Fonts.VERDANA_HUMAN_READABLE,
    Fonts.TIMES_NEW_ROMAN_HUMAN_READABLE,
    Fonts.ARIAL_BLACK_HUMAN_READABLE
  })
  @Retention(RetentionPolicy.SOURCE)
  public @interface FamilyHumanReadable {
  }

}
