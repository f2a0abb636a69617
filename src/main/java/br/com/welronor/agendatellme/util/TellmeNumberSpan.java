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

  public static final int LEAD_WITDH = 24;

  private final int mNumber;

  public TellmeNumberSpan(int number) {
    mNumber = number;
  }

  @Override
  public void drawLeadingMargin(@NonNull Canvas c, @NonNull Paint p, int x, int dir, int top, int baseline, int bottom,
      @NonNull CharSequence text, int start, int end, boolean first, Layout l) {
    // The number is drawn only on the first line of the list item.
    if (((Spanned) text).getSpanStart(this) == start) {
      Paint.Style style = p.getStyle();
      p.setStyle(Style.FILL);

      String string = mNumber + ".";

      // Places the text centred on x + LEAD_WITDH, sitting on the bottom line minus the descent;
      // multiplying by dir negates the x coordinate for right-to-left text.
      c.drawText(string, (x + LEAD_WITDH - p.measureText(string) / 2) * dir, bottom - p.descent(), p);
      p.setStyle(style);
    }
  }

  @Override
  public int getLeadingMargin(boolean first) {
    // Same 60-pixel indent as the bullet span, so ordered and unordered lists line up.
    return 60;
  }
}
