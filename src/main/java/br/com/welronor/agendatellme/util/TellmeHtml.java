package br.com.welronor.agendatellme.util;

import android.text.Spanned;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Utility class for converting HTML text into an spanned content that can be
 * put into a {@link android.widget.TextView}.
 */
public class TellmeHtml {

  private TellmeHtml() {
    // Utility class not to be instantiated.
  }

  /**
   * Performs the parsing of HTML text, converting into spanned content to be
   * used in the {@link android.widget.TextView} component.
   *
   * @param source The HTML text to be parsed.
   * @return An spanned object that can be put into an
   * {@link android.widget.TextView};
   */
  public static Spanned fromHtml(String source) {
    Parser parser = new Parser();
    try {
      parser.setProperty(
          Parser.schemaProperty,
          TellmeHtml.HtmlParser.schema);
    } catch (SAXNotRecognizedException e) {
      // Should not happen.
      throw new RuntimeException(e);
    } catch (SAXNotSupportedException e) {
      // Should not happen.
      throw new RuntimeException(e);
    }
    // rgb() colours are rewritten to hex before parsing so that the converter receives hex values.
    TellmeHtmlToSpannedConverter converter = new TellmeHtmlToSpannedConverter(rgbProcessColor(source), parser);
    return SpannedExtensionsKt.linkify(converter.convert());
  }

  public static final class TextData {

    private final Spanned mText;
    private final List<Pair<String, Integer>> mUrlIndex;

    public TextData(final Spanned text,
        final List<Pair<String, Integer>> urlIndex) {
      // Links in the text are made clickable here, so callers receive text that is already
      // linkified.
      mText = SpannedExtensionsKt.linkify(text);
      mUrlIndex = urlIndex;
    }

    public TextData(@NonNull final Spanned text) {
      this(text, new ArrayList<Pair<String, Integer>>());
    }

    @NonNull
    public Spanned getText() {
      return mText;
    }

    public List<Pair<String, Integer>> getUrlIndex() {
      return mUrlIndex;
    }

    public boolean hasImages() {
      return !mUrlIndex.isEmpty();
    }
  }

  /**
   * Performs the parsing of HTML text, converting into spanned content to be
   * used in the {@link android.widget.TextView} component.
   *
   * @param source        The HTML text to be parsed.
   * @param loadImageSpan Flag indicating if the
   *                      {@link TellmeHtmlToSpannedConverter} should keep track of image urls
   * @return An spanned object that can be put into an {@link android.widget.TextView};
   */
  public static TextData fromHtml(String source, final boolean loadImageSpan) {
    Parser parser = new Parser();
    try {
      parser.setProperty(
          Parser.schemaProperty,
          TellmeHtml.HtmlParser.schema);
    } catch (SAXNotRecognizedException e) {
      // Should not happen.
      throw new RuntimeException(e);
    } catch (SAXNotSupportedException e) {
      // Should not happen.
      throw new RuntimeException(e);
    }

    TellmeHtmlToSpannedConverter converter = new TellmeHtmlToSpannedConverter(rgbProcessColor(source), parser, loadImageSpan);
    return new TextData(converter.convert(), converter.getUrlIndex());
  }

  private static class HtmlParser {
    /**
     * One shared schema instance, created lazily when HtmlParser is first used, and reused by
     * every parser.
     */
    private static final HTMLSchema schema = new HTMLSchema();

  }

  /**
   * Replaces each "rgb(r,g,b)" that has a leading space and a trailing semicolon, e.g. " rgb(255,
   * 0, 0);" becomes "#FF0000;". Other occurrences are left untouched.
   */
  public static String rgbProcessColor(String source) {

    int fromIndex = 0;

    int index = source.indexOf("rgb(");
    while (index != -1) {
      int finalIndex = source.indexOf(")", index + 1);
      if (finalIndex != -1) {
        String rgbSubstring = source.substring(index, finalIndex + 1);

        String hexColor = convertRGBToHex(rgbSubstring);

        // Replaces every identical occurrence at once, so later matches of the same text have
        // already been converted.
        source = source.replace(" "+ rgbSubstring + ";", hexColor + ";");
      }
      // The search resumes after the current index, so an unconverted match cannot loop forever.
      fromIndex = index + 1;

      index = source.indexOf("rgb(", fromIndex);
    }
    return source;
  }

  /**
   * Needs exactly three integer parts; anything else, including rgba or non-numeric parts, is
   * returned unchanged.
   */
  public static String convertRGBToHex(String rgb) {

    String[] rgbValues = rgb.replace("rgb(", "")
        .replace(")", "")
        .split(",");

    if (rgbValues.length == 3) {
      try {
        int red = Integer.parseInt(rgbValues[0].trim());
        int green = Integer.parseInt(rgbValues[1].trim());
        int blue = Integer.parseInt(rgbValues[2].trim());

        // Values are not clamped; a value above 255 produces more than two hex digits.
        return String.format("#%02X%02X%02X", red, green, blue);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return rgb; // Return the original string if not in the expected format
  }
}
