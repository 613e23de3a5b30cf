/*
 * Contract for drawables with rounded corners, a border width and colour, an oval mode, a scale
 * type and a tile mode for each axis. Every setter returns the drawable itself, so calls can be
 * chained.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

public interface RoundedDrawable {

    float getCornerRadius();

    RoundedDrawable setCornerRadius(float f);

    /**
     * Reads the radius of a single corner, chosen by the integer argument.
     */
    float getCornerRadius(int i);

    RoundedDrawable setCornerRadius(int i, float f);

    RoundedDrawable setCornerRadius(float f, float f2, float f3, float f4);

    float getBorderWidth();

    RoundedDrawable setBorderWidth(float f);

    @ColorInt
    int getBorderColor();

    RoundedDrawable setBorderColor(@ColorInt int i);

    ColorStateList getBorderColors();

    /**
     * Border colour given as a state list rather than one fixed colour.
     */
    RoundedDrawable setBorderColor(ColorStateList colorStateList);

    boolean isOval();

    RoundedDrawable setOval(boolean z);

    ImageView.ScaleType getScaleType();

    RoundedDrawable setScaleType(ImageView.ScaleType scaleType);

    Shader.TileMode getTileModeX();

    RoundedDrawable setTileModeX(Shader.TileMode tileMode);

    Shader.TileMode getTileModeY();

    RoundedDrawable setTileModeY(Shader.TileMode tileMode);
}
