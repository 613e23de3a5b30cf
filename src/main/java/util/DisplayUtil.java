package util;

import android.content.res.Resources;
import android.util.TypedValue;

import application.Dumbstruck;

/**
 * Unit conversions with the application's display metrics.
 */
public class DisplayUtil {

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    /**
     * The platform's status bar height, or 0 where the platform does not define one.
     */
    public static int getStatusBarHeight() {
        Resources res = getResources();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    private static Resources getResources() {
        return Dumbstruck.Current().getResources();
    }
}
