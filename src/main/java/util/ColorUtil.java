/*
 * Colour helpers: a weighted squared RGB difference, a bounded shift of hue, saturation and value,
 * and a fixed status-bar darkening built on that shift.
 */
package util;

import android.graphics.Color;
import android.util.Log;

public class ColorUtil {

    /**
     * Returns the squared difference weighted by luma coefficients, with no square root; pure red
     * against black gives 255² × 0.2989 ≈ 19436.
     */
    public static float getColorDistance(int c1, int c2){
        int    db;
        int    dg;
        int    dr;
        dr = Color.red(c1) - Color.red(c2);
        dg = Color.green(c1) - Color.green(c2);
        db = Color.blue(c1) - Color.blue(c2);
        float weightRed = .2989f, weightGreen = .5870f, weightBlue = .1140f;
        return (dr * dr * weightRed + dg * dg * weightGreen + db * db * weightBlue);
    }

    public static int adjustHSV(final int color, float h, float s, float v) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        Log.d("ColorUtil", "adjustHSV input values   h=" + hsv[0] + "   s=" + hsv[1] + "   v=" + hsv[2] + "   color=#" + Integer.toHexString(color));
        // Offsets are added first, then passed with bounds of 0–360 for hue and 0–1 for saturation
        // and value.
        hsv[0] = MathUtils.constrain(hsv[0] + h, 0f, 360f);
        hsv[1] = MathUtils.constrain(hsv[1] + s, 0f, 1f);
        hsv[2] = MathUtils.constrain(hsv[2] + v, 0f, 1f);

        int adjustedColor = Color.HSVToColor(hsv);
        Log.d("ColorUtil", "adjustHSV output values   h=" + hsv[0] + "   s=" + hsv[1] + "   v=" + hsv[2] + "   color=#" + Integer.toHexString(adjustedColor));
        return adjustedColor;
    }

    /**
     * For example, a value of 0.50 becomes 0.41 and a saturation of 0.30 becomes 0.34.
     */
    public static int statusBarDarken(int color) {
        return adjustHSV(color, 0f, 0.04f, -0.09f);
    }

}
