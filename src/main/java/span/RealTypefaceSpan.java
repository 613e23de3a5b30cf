/*
 * Restyles a text run for both measuring and drawing: both paint callbacks route into one apply
 * method, so line layout and rendering see the same typeface, size, colour and baseline shift.
 * Shifts are packed BaselineShift ints; apply decodes each one, turns factor shifts into pixels
 * using the font metrics of the already restyled paint, and adds the rounded total to the paint's
 * existing baselineShift.
 */
package span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applies a typeface (faking its bold and italic styles), an optional text size and color, and a combined baseline
 * shift.
 */
public class RealTypefaceSpan extends MetricAffectingSpan {

  private Typeface typeface;

  private float textSize;

  private Integer textColor;

  /**
   * Packed BaselineShift values; null means no shift. The array is stored as passed, not copied.
   */
  private int[] baselineShifts;


  public RealTypefaceSpan(Typeface typeface) {
    this(typeface, 0f);
  }

  public RealTypefaceSpan(Typeface typeface, int... baselineShifts) {
    this(typeface, 0f, baselineShifts);
  }

  public RealTypefaceSpan(Typeface typeface, float textSize) {
    // The (int[]) cast makes null pick the varargs constructor and leaves baselineShifts null.
    this(typeface, null, textSize, (int[]) null);
  }

  public RealTypefaceSpan(Typeface typeface, float textSize, int... baselineShifts) {
    this(typeface, null, textSize, baselineShifts);
  }

  public RealTypefaceSpan(Typeface typeface, Integer textColor, float textSize) {
    this(typeface, textColor, textSize, (int[]) null);
  }

  public RealTypefaceSpan(Typeface typeface, Integer textColor, float textSize, int... baselineShifts) {
    this.typeface = typeface;
    this.textSize = textSize;
    this.textColor = textColor;

    this.baselineShifts = baselineShifts;
  }


  @Override
  public void updateDrawState(TextPaint tp) {
    apply(tp);
  }

  @Override
  public void updateMeasureState(TextPaint p) {
    apply(p);
  }

  private void apply(TextPaint paint) {
    // Requires a non-null typeface. Bold and italic are only switched on, never cleared, so a
    // normal typeface leaves any fake styling already on the paint.
    int fakeStyle = getTypeface().getStyle();

    if ((fakeStyle & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }

    if ((fakeStyle & Typeface.ITALIC) != 0) {
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(getTypeface());

    // A size of 0 or below leaves the paint's current size.
    if (getTextSize() > 0) {
      paint.setTextSize(getTextSize());
    }

    if (getTextColor() != null) {
      paint.setColor(textColor);
    }

    if(baselineShifts != null) {
      // All shifts are summed and applied as one
      float baselineShiftAmt = 0;

      // Read after the typeface and size are set, so factor shifts scale with the new font.
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      for(int baselineShift : baselineShifts) {
        int metric = BaselineShift.getMetric(baselineShift);

        if(metric == BaselineShift.SHIFT_METRIC_PX) {
          baselineShiftAmt += BaselineShift.getAmtPx(baselineShift);

        } else if(metric == BaselineShift.SHIFT_METRIC_DP) {
          baselineShiftAmt += BaselineShift.getAmtDp(baselineShift);

        } else if(metric == BaselineShift.SHIFT_METRIC_SP) {
          baselineShiftAmt += BaselineShift.getAmtSp(baselineShift);

        } else {
          float factor    = BaselineShift.getSignedFactor(baselineShift);
          float metricAmt = 0;

          if(metric == BaselineShift.SHIFT_METRIC_ASCENT) {
            // Ascent and top are negative above the baseline, so they are negated to get positive
            // heights; with ascent -40, an UP half-ascent shift gives -0.5 * 40 = -20, raising the
            // text.
            metricAmt = -fontMetrics.ascent;

          } else if(metric == BaselineShift.SHIFT_METRIC_BOTTOM) {
            metricAmt = fontMetrics.bottom;

          } else if(metric == BaselineShift.SHIFT_METRIC_DESCENT) {
            metricAmt = fontMetrics.descent;

          } else if(metric == BaselineShift.SHIFT_METRIC_LEADING) {
            metricAmt = fontMetrics.leading;

          } else if(metric == BaselineShift.SHIFT_METRIC_TOP) {
            metricAmt = -fontMetrics.top;
          }

          baselineShiftAmt += (factor * metricAmt);
        }
      }
      // Rounded once after summing, and added to, not replacing, any shift other spans already put
      // on the paint.
      paint.baselineShift += Math.round(baselineShiftAmt);
    }
  }


  public Typeface getTypeface() {
    return typeface;
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }

  public Integer getTextColor() {
    return textColor;
  }

  public void setTextColor(Integer textColor) {
    this.textColor = textColor;
  }

  public int[] getBaselineShifts() {
    return baselineShifts;
  }

  public void setBaselineShifts(int... baselineShifts) {
    this.baselineShifts = baselineShifts;
  }

}
