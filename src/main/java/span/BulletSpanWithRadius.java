package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet span whose dot radius is configurable (the platform BulletSpan fixes it below API 28).
 * The dot, in the text color, sits in the leading margin of the span's first line, followed by
 * the gap.
 */
public class BulletSpanWithRadius implements LeadingMarginSpan {

  private final int bulletRadius;

  private final int gapWidth;


  public BulletSpanWithRadius(int bulletRadius, int gapWidth) {
    this.bulletRadius = bulletRadius;
    this.gapWidth = gapWidth;
  }


  @Override
  public int getLeadingMargin(boolean first) {
    return 2 * bulletRadius + gapWidth;
  }


  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
      int top, int baseline, int bottom,
      CharSequence text, int start, int end,
      boolean first, Layout layout) {

    if (((Spanned) text).getSpanStart(this) == start) {
      Paint.Style style = p.getStyle();
      p.setStyle(Paint.Style.FILL);

      c.drawCircle(x + dir * bulletRadius, (top + bottom) / 2f, bulletRadius, p);

      p.setStyle(style);
    }
  }
}
