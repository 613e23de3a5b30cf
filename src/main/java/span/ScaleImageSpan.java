/*
 * Image span that resizes its drawable on every measure to a height taken from the font metrics,
 * keeping its aspect ratio, and can recolour it. getSize sets the drawable's bounds and, when
 * given metrics, the line metrics; draw then places the drawable from those bounds under one of
 * four alignments. Both fetch the drawable through getCachedDrawable, which reloads it when the
 * weak reference is cleared and applies the colour mode.
 */
package span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.view.Gravity;

import java.lang.ref.WeakReference;

public class ScaleImageSpan extends ImageSpan {

  public static final int COLOR_MODE_DRAWABLE_DEFAULT = 0;

  public static final int COLOR_MODE_TEXT_COLOR = 1;

  public static final int COLOR_MODE_TINT = 2;


  private int colorMode;

  private int colorTint;


  /**
   * 0 and 1 equal ImageSpan's bottom and baseline codes; 10 and 11 are handled only by this
   * class's getSize and draw.
   */
  public static final int ALIGN_BOTTOM = 0;
  public static final int ALIGN_BASELINE = 1;
  public static final int ALIGN_CENTER = 10;
  public static final int ALIGN_CENTER_ASCENT = 11;


  /**
   * Cached {@link Drawable}, held by a {@link WeakReference} so it can be freed if not needed.
   */
  private WeakReference<Drawable> mDrawableRef;


  @Override
  public int getSize(Paint paint, CharSequence text,
      int start, int end,
      Paint.FontMetricsInt fm) {

    Drawable d = getCachedDrawable();
    Rect     rect = d.getBounds();

    // Scale the drawable to a height derived from the font metrics, keeping its aspect ratio
    Paint.FontMetricsInt pfm = (fm != null) ? fm : paint.getFontMetricsInt();
    if (pfm != null) {
      float arW = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
      // Height is the ascent less the gap between top and ascent, plus leading: ascent -30, top
      // -36, leading 0 gives 30 + (-6) = 24; an intrinsic size of 100 x 50 then gives width 48.
      int   h = -pfm.ascent + (pfm.top + pfm.leading - pfm.ascent);
      int   w = Math.round(h * arW);
      rect = new Rect(0, 0, w, h);
      d.setBounds(rect);

      // FILL makes a bitmap stretch to the new bounds instead of keeping its own size.
      if (d instanceof BitmapDrawable) {
        ((BitmapDrawable) d).setGravity(Gravity.FILL);
      }
    }

    if (fm != null) {
      // Bottom and baseline alignments make the line as tall as the image above the baseline; the
      // others keep the paint's text metrics.
      if (mVerticalAlignment == ALIGN_BOTTOM || mVerticalAlignment == ALIGN_BASELINE) {
        fm.ascent = -rect.bottom;
        fm.descent = 0;
        fm.top = fm.ascent;
        fm.bottom = 0;

      } else {
        pfm = paint.getFontMetricsInt();

        fm.ascent = pfm.ascent;
        fm.descent = pfm.descent;
        fm.top = pfm.top;
        fm.bottom = pfm.bottom;
      }
    }

    return rect.right;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text,
      int start, int end,
      float x,
      int top, int y, int bottom,
      Paint paint) {

    Drawable d = getCachedDrawable();
    if (colorMode == COLOR_MODE_TEXT_COLOR) {
      // LightingColorFilter multiplies RGB by the first colour's RGB, here zero, then adds the
      // second's, so every pixel takes the text colour and keeps its alpha.
      d.setColorFilter(new LightingColorFilter(0xFF000000, paint.getColor()));
    }
    canvas.save();

    // Starts with the image resting on the line bottom. With bottom 100, image height 24, ascent
    // -30 and descent 8, transY is 76; CENTER adds (24 - 8 - 30) / 2 = -7 for 69, centring the
    // image between 62 and 100; CENTER_ASCENT subtracts 8 - (-6 / 2) = 11 for 65, centring it
    // between 62 and 92.
    int transY = bottom - d.getBounds().bottom;
    if (mVerticalAlignment == ALIGN_BASELINE) {
      transY -= paint.getFontMetricsInt().descent;

    } else if (mVerticalAlignment == ALIGN_CENTER || mVerticalAlignment == ALIGN_CENTER_ASCENT) {
      int drH = d.getBounds().height();

      Paint.FontMetricsInt fm = paint.getFontMetricsInt();
      int fontAscent = fm.ascent;
      int fontDescent = fm.descent;

      if (mVerticalAlignment == ALIGN_CENTER_ASCENT) {
        transY -= fontDescent - (fontAscent + drH) / 2;
      } else {
        transY += (drH - fontDescent + fontAscent) / 2;
      }
    }

    canvas.translate(x, transY);

    d.draw(canvas);
    canvas.restore();
  }

  private Drawable getCachedDrawable() {
    WeakReference<Drawable> wr = mDrawableRef;
    Drawable d = null;

    if (wr != null) {
      d = wr.get();
    }

    // The tint filter is applied only when a drawable is freshly loaded, so a later tint or mode
    // change takes effect after the next reload.
    if (d == null) {
      d = getDrawable();
      mDrawableRef = new WeakReference<Drawable>(d);

      if (colorMode == COLOR_MODE_TINT) {
        d.setColorFilter(new LightingColorFilter(0xFF000000, colorTint));
      }
    }

    // Cleared on every call, which removes a filter left on the drawable by the text-colour mode
    // in draw.
    if (colorMode == COLOR_MODE_DRAWABLE_DEFAULT) {
      d.setColorFilter(null);
    }

    return d;
  }


  public int getColorMode() {
    return colorMode;
  }

  public void setColorMode(int colorMode) {
    this.colorMode = colorMode;
  }

  public int getColorTint() {
    return colorTint;
  }

  public void setColorTint(int colorTint) {
    this.colorTint = colorTint;
  }


  public ScaleImageSpan(Context context, Bitmap b) {
    super(context, b);
  }

  public ScaleImageSpan(Context context, Bitmap b, int verticalAlignment) {
    super(context, b, verticalAlignment);
  }

  public ScaleImageSpan(Drawable d) {
    super(d);
  }

  public ScaleImageSpan(Drawable d, int verticalAlignment) {
    super(d, verticalAlignment);
  }

  public ScaleImageSpan(Drawable d, String source) {
    super(d, source);
  }

  public ScaleImageSpan(Drawable d, String source, int verticalAlignment) {
    super(d, source, verticalAlignment);
  }

  public ScaleImageSpan(Context context, Uri uri) {
    super(context, uri);
  }

  public ScaleImageSpan(Context context, Uri uri, int verticalAlignment) {
    super(context, uri, verticalAlignment);
  }

  public ScaleImageSpan(Context context, int resourceId) {
    super(context, resourceId);
  }

  public ScaleImageSpan(Context context, int resourceId, int verticalAlignment) {
    super(context, resourceId, verticalAlignment);
  }

}
