package br.com.welronor.agendatellme.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;

/**
 * An span used to display a bullet point when rendering HTML text in unordered
 * lists.
 */
class TellmeBulletSpan implements LeadingMarginSpan {

  /**
   * Radius in pixels; the path-drawn bullet is scaled to 1.2 times this.
   */
  private static final int BULLET_RADIUS = 8;
  private static Path sBulletPath;

  /**
   * Constructor, creating a bullet list with a standard gap width.
   */
  public TellmeBulletSpan() {
    // No parameter constructor.
  }

  /**
   * Renders a simple bullet point at the beginning ot the line. THis method
   * should not be called directly, it being targeted from Android's framework.
   *
   * @see LeadingMarginSpan#drawLeadingMargin(Canvas, Paint, int, int, int, int,
   * int, CharSequence, int, int, boolean, Layout)
   */
  @Override
  public void drawLeadingMargin(@NonNull Canvas canvas, @NonNull Paint paint, int x, int dir, int top, int baseline, int bottom,
      @NonNull CharSequence text, int start, int end, boolean first, Layout layout) {
    // Draws only on the first line of the span, so wrapped lines get indentation without another
    // bullet.
    if (((Spanned) text).getSpanStart(this) == start) {
      // The paint is shared with the text, so its style is saved here and restored after drawing.
      Paint.Style style = paint.getStyle();
      paint.setStyle(Style.FILL);

      boolean hardwareAccelerated = canvas.isHardwareAccelerated();
      if (hardwareAccelerated) {
        // A single path is cached for all instances and built lazily; it is centred at the origin
        // and moved into place with translate.
        if (sBulletPath == null) {
          sBulletPath = new Path();
          sBulletPath.addCircle(0.0f, 0.0f, 1.2f * BULLET_RADIUS, Direction.CW);
        }

        canvas.save();
        // dir is -1 for right-to-left text, which places the bullet on the other side of x.
        canvas.translate(x + dir * BULLET_RADIUS, (top + bottom) / 2.0f);
        canvas.drawPath(sBulletPath, paint);
        canvas.restore();
      } else {
        canvas.drawCircle(x + dir * BULLET_RADIUS, (top + bottom) / 2.0f, BULLET_RADIUS, paint);
      }

      paint.setStyle(style);
    }
  }

  /**
   * Returns the width occupied by the bullet point. This method should not be
   * called directly, it being targeted from Android's framework.
   *
   * @return The width of the bullet point.
   * @see LeadingMarginSpan#getLeadingMargin(boolean)
   */
  @Override
  public int getLeadingMargin(boolean first) {
    // Fixed indent in pixels, whether or not this is the first line, so that wrapped lines line up
    // with the text.
    return 60;
  }
}
