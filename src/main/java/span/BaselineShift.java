/*
 * Packs a baseline shift into one int and unpacks it again: a direction field, a metric code and a
 * 20-bit value that is either an absolute amount (px, or hundredths of dp or sp) or an inverted
 * factor of a font metric. The make methods combine the fields by OR, and the getters mask them
 * back out. Each getAmt reader and getFactor returns zero when the packed metric is not its own,
 * so a caller reads the metric first and picks the matching reader, as RealTypefaceSpan does.
 */
package span;

import util.MathUtils;

/**
 * Represents a combination of vertical shift direction (positive = down), metric to measure the specific type of shift,
 * and value = amount or factor of shift to be applied.
 * <p>
 * Represented as a bitmask combining the above: direction in the top four bits, metric in the next eight bits and
 * value in the lowest twenty bits.
 */
public class BaselineShift {

  /**
   * UP is the only nonzero direction; the readers negate the amount or factor when this bit is
   * set.
   */
  public static final int SHIFT_DIRECTION_UP = 0x1 << 28;

  public static final int SHIFT_DIRECTION_DOWN = 0x0;

  protected static final int SHIFT_DIRECTION_MASK = 0xf0000000;


  /**
   * value / 100 = amount of shift in sp
   */
  public static final int SHIFT_METRIC_SP = 0x1 << 21;

  /**
   * value = amount of shift in px
   */
  public static final int SHIFT_METRIC_PX = 0x0;

  /**
   * value / 100 = amount of shift in dp
   */
  public static final int SHIFT_METRIC_DP = 0x1 << 20;

  /**
   * The metric codes are the values 0 to 7 shifted into bit 20 and up (ASCENT is 3 << 20, TOP is 7
   * << 20), so each one fits inside SHIFT_METRIC_MASK.
   */
  public static final int SHIFT_METRIC_ASCENT = 0x18 << 17;

  public static final int SHIFT_METRIC_BOTTOM = 0x20 << 17;

  public static final int SHIFT_METRIC_DESCENT = 0x28 << 17;

  public static final int SHIFT_METRIC_LEADING = 0x30 << 17;

  public static final int SHIFT_METRIC_TOP = 0x38 << 17;

  protected static final int SHIFT_METRIC_MASK = 0xff00000;


  /**
   * Factor values are stored inverted, factor = 1 - value / SHIFT_VALUE_MASK, so a zero value
   * means the full metric: HALF is 524287 and decodes to about 0.5, QUARTER is 786431 and decodes
   * to about 0.25, and MIN decodes to 0.
   */
  public static final int SHIFT_VALUE_FACTOR_FULL = 0;

  public static final int SHIFT_VALUE_FACTOR_HALF = (BaselineShift.SHIFT_VALUE_MASK + 1) / 2 - 1;

  public static final int SHIFT_VALUE_FACTOR_QUARTER = (BaselineShift.SHIFT_VALUE_MASK + 1) * 3 / 4 - 1;

  public static final int SHIFT_VALUE_FACTOR_MIN = BaselineShift.SHIFT_VALUE_MASK;

  protected static final int SHIFT_VALUE_MASK = 0xfffff;


  public static int make(int direction, int metric) {
    return direction | metric;
  }

  public static int make(int direction, int metric, int value) {
    return direction | metric | value;
  }

  /**
   * Clamps the factor's magnitude to 0..1 and stores its inverse; for 0.5, round(0.5 * 1048575) is
   * 524288 and the stored value is 524287, matching SHIFT_VALUE_FACTOR_HALF. The factor's sign is
   * dropped here, so the direction argument alone sets up or down.
   */
  public static int make(int direction, int metric, float factor) {
    return direction | metric
        | (SHIFT_VALUE_MASK - Math.round(MathUtils.constrain(Math.abs(factor), 0f, 1f) * SHIFT_VALUE_MASK));
  }

  public static int make(int metric, float signedFactor) {
    return make(signedFactor < 0 ? BaselineShift.SHIFT_DIRECTION_UP : BaselineShift.SHIFT_DIRECTION_DOWN, metric,
        signedFactor);
  }

  /**
   * A negative amount becomes UP with its magnitude as the value; magnitudes fit the value field
   * only up to 1048575.
   */
  public static int makePx(int amtPx) {
    return make(amtPx < 0 ? SHIFT_DIRECTION_UP : SHIFT_DIRECTION_DOWN, SHIFT_METRIC_PX, Math.abs(amtPx));
  }

  /**
   * Stores hundredths: -2.5 dp gives UP with value 250, which getAmtDp turns back into -2.5.
   */
  public static int makeDp(float amtDp) {
    return make(amtDp < 0 ? SHIFT_DIRECTION_UP : SHIFT_DIRECTION_DOWN, SHIFT_METRIC_DP,
        Math.round(Math.abs(amtDp * 100)));
  }

  public static int makeSp(float amtSp) {
    return make(amtSp < 0 ? SHIFT_DIRECTION_UP : SHIFT_DIRECTION_DOWN, SHIFT_METRIC_SP,
        Math.round(Math.abs(amtSp * 100)));
  }

  public static int getMetric(int baselineShift) {
    return baselineShift & SHIFT_METRIC_MASK;
  }

  public static boolean isAbsoluteMetric(int metric) {
    return metric == SHIFT_METRIC_PX || metric == SHIFT_METRIC_DP || metric == SHIFT_METRIC_SP;
  }

  public static boolean is100xMetric(int metric) {
    return metric == SHIFT_METRIC_DP || metric == SHIFT_METRIC_SP;
  }

  /**
   * Any metric other than px, dp and sp, unknown codes included, counts as a factor metric.
   */
  public static boolean isFactorMetric(int metric) {
    return !isAbsoluteMetric(metric);
  }

  public static int getDirection(int baselineShift) {
    return baselineShift & SHIFT_DIRECTION_MASK;
  }

  public static int getValue(int baselineShift) {
    return baselineShift & SHIFT_VALUE_MASK;
  }

  public static float getSignedFactor(int baselineShift) {
    float factor = getFactor(baselineShift);

    // Invert if UP is specified
    int dir = getDirection(baselineShift);
    return factor * (dir == SHIFT_DIRECTION_UP ? -1f : 1f);
  }

  public static float getFactor(int baselineShift) {
    int metric = getMetric(baselineShift);
    // Absolute metrics yield 0 here, so a px, dp or sp shift never contributes a factor.
    return isFactorMetric(metric) ? 1f - ((float) getValue(baselineShift) / SHIFT_VALUE_MASK) : 0;
  }

  /**
   * Returns 0 for any metric other than px; the value field is returned unscaled, negated for UP.
   */
  public static int getAmtPx(int baselineShift) {
    int metric = getMetric(baselineShift);
    if(metric == BaselineShift.SHIFT_METRIC_PX) {
      int value = BaselineShift.getValue(baselineShift);

      // Invert if UP is specified
      int dir = getDirection(baselineShift);
      return value * (dir == BaselineShift.SHIFT_DIRECTION_UP ? -1 : 1);
    }
    return 0;
  }

  public static float getAmtDp(int baselineShift) {
    int metric = getMetric(baselineShift);
    if(metric == BaselineShift.SHIFT_METRIC_DP) {
      float value = ((float) BaselineShift.getValue(baselineShift) / 100f);

      // Invert if UP is specified
      int dir = getDirection(baselineShift);
      return value * (dir == BaselineShift.SHIFT_DIRECTION_UP ? -1f : 1f);
    }
    return 0f;
  }

  public static float getAmtSp(int baselineShift) {
    int metric = getMetric(baselineShift);
    if(metric == BaselineShift.SHIFT_METRIC_SP) {
      float value = ((float) BaselineShift.getValue(baselineShift) / 100f);

      // Invert if UP is specified
      int dir = getDirection(baselineShift);
      return value * (dir == BaselineShift.SHIFT_DIRECTION_UP ? -1f : 1f);
    }
    return 0f;
  }

}
