package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

/**
 * A ColorDrawable that applies a color filter when drawing. Below API 21 the platform's
 * ColorDrawable ignores color filters, so tinting it has no effect.
 */
public class ColorFilterColorDrawable extends ColorDrawable {

    private final Paint paint = new Paint();
    private ColorFilter colorFilter;

    public ColorFilterColorDrawable(int color) {
        super(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (colorFilter == null) {
            super.draw(canvas);
        } else {
            paint.setColor(getColor());
            paint.setColorFilter(colorFilter);
            canvas.drawRect(getBounds(), paint);
        }
    }

    /**
     * A filter may change the color's alpha, so the result is no longer known to be opaque.
     */
    @Override
    public int getOpacity() {
        return colorFilter != null ? PixelFormat.TRANSLUCENT : super.getOpacity();
    }
}
