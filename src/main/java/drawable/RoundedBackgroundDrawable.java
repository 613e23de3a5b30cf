package drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Fills the rounded shape with a background color, then draws an optional bitmap over it in the
 * same shape. Used as an overlay on rounded thumbnails.
 */
public class RoundedBackgroundDrawable extends RoundedBitmapDrawable {

    private final Resources resources;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * bitmap may be null; a backgroundColor of 0 draws no background.
     */
    public RoundedBackgroundDrawable(Resources resources, Bitmap bitmap, int backgroundColor) {
        super(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
        this.resources = resources;
        backgroundPaint.setColor(backgroundColor);
        // The bitmap keeps its own size unless it does not fit.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public Bitmap getBitmap() {
        return getSourceDrawable() != null ? ((BitmapDrawable) getSourceDrawable()).getBitmap() : null;
    }

    public void setBitmap(Bitmap bitmap) {
        setSourceDrawable(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (Color.alpha(backgroundPaint.getColor()) != 0) {
            drawShape(canvas, new RectF(getBounds()), backgroundPaint);
        }
        super.draw(canvas);
    }
}
