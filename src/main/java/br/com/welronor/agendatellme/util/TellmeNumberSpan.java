/*
 * Draws an ordered-list number such as "3." in the leading margin of the first line of its span,
 * reserving a fixed 60-pixel margin for it.
 */
package br.com.welronor.agendatellme.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;

/**
 * Used to display numbers in ordered HTML lists. Custom numbering is not yet
 * supported.
 */
class TellmeNumberSpan implements LeadingMarginSpan {

  /**
   * Horizontal centre of the number, in pixels from the margin start.
   */
  public static final int LEAD_WITDH = 24;

  private final int mNumber;

  public TellmeNumberSpan(int number) {
    mNumber = number;
  }

  @Override
  public void drawLeadingMargin(@NonNull Canvas canvas, @NonNull Paint paint, int x, int dir, int top, int baseline, int bottom,
      @NonNull CharSequence text, int start, int end, boolean first, Layout layout) {
    // Only the line where this span begins gets the number; wrapped lines keep the margin but stay
    // blank.
    if (((Spanned) text).getSpanStart(this) == start) {
      Paint.Style style = paint.getStyle();
      paint.setStyle(Style.FILL);

      String number = mNumber + ".";

      // The text is centred on LEAD_WITDH and sits on the line's descent; for example, at x 0 and
      // dir 1 a 20-pixel-wide "3." starts at 24 - 10 = 14, and the whole x value is multiplied by
      // dir.
      canvas.drawText(number, (x + LEAD_WITDH - paint.measureText(number) / 2) * dir, bottom - paint.descent(), paint);
      paint.setStyle(style);
    }
  }

  @Override
  public int getLeadingMargin(boolean first) {
    // Fixed regardless of how many digits the number has.
    return 60;
  }
}
