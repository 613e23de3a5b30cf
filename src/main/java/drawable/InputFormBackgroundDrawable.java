/*
 * Draws a form background: an optional child drawable that follows these bounds, covered by a
 * filled shape whose top two corners are rounded by mCornerRadius and whose bottom corners stay
 * square. Bounds changes and radius changes set mDirty, and draw copies the bounds into
 * mCardBounds only then. Alpha, color filter and color all go to the single paint.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class InputFormBackgroundDrawable extends Drawable {
    Paint mPaint;
    float mCornerRadius;
    Drawable mBackgroundDrawable;
    final RectF mCardBounds;
    private boolean mDirty = true;

    /**
     * Reused for both corner arcs and centred on the origin, because the canvas is translated to
     * each corner's centre.
     */
    final RectF sCornerRect = new RectF();

    public InputFormBackgroundDrawable(int backgroundColor, float radius, Drawable background) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(backgroundColor);
        // Rounded to the nearest whole pixel, e.g. 4.6 becomes 5.0; setCornerRadius rounds the
        // same way, so its comparison is consistent.
        mCornerRadius = (int) (radius + .5f);

        mCardBounds = new RectF();
        mBackgroundDrawable = background;
        if (mBackgroundDrawable != null) {
            // Bounds are normally still empty here; onBoundsChange passes the real bounds on
            // later.
            mBackgroundDrawable.setBounds(getBounds());
        }
    }

    @Override
    public void setAlpha(int i) {
        mPaint.setAlpha(i);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(bounds);
        }
        mDirty = true;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setCornerRadius(float radius) {
        radius = (int)(radius + 0.5F);
        if(mCornerRadius != radius) {
            mCornerRadius = radius;
            this.mDirty = true;
            this.invalidateSelf();
        }

    }


    @Override
    public void draw(Canvas canvas) {
        if(mDirty) {
            mDirty = false;
            mCardBounds.set(getBounds());

        }
        // The child is drawn first so that the shape paints over it.
        if(mBackgroundDrawable != null) {
            mBackgroundDrawable.draw(canvas);
        }

        float twoRadius = mCornerRadius * 2F;
        // Horizontal distance from the left corner's arc centre to the right corner's.
        float innerCardWidth = mCardBounds.width() - twoRadius - 1.0F;
        float radius = mCornerRadius;
        int count;
        // Below one pixel no arcs are drawn, and the final rectangle fills the whole bounds.
        if(mCornerRadius >= 1.0F) {
            // Example: a radius of 5 draws arcs of radius 5.5 centred at left+5.5, top+5.5.
            radius = mCornerRadius + 0.5F;
            sCornerRect.set(-radius, -radius, radius, radius);
            count = canvas.save();
            canvas.translate(mCardBounds.left + radius, mCardBounds.top + radius);
            // The sweep from 180 to 270 degrees fills the top-left quadrant.
            canvas.drawArc(sCornerRect, 180.0F, 90.0F, true, mPaint);
            canvas.translate(innerCardWidth, 0.0F);
            // After moving to the right corner's centre, a 90-degree turn makes the same sweep
            // cover the top-right quadrant.
            canvas.rotate(90.0F);
            canvas.drawArc(sCornerRect, 180.0F, 90.0F, true, mPaint);
            canvas.restoreToCount(count);
            // Fills the top strip between the arcs, reaching one pixel into each so no gap shows.
            canvas.drawRect(mCardBounds.left + radius - 1.0F, mCardBounds.top, mCardBounds.right - radius + 1.0F, mCardBounds.top + radius, mPaint);
        }

        // Body below the rounded strip, starting one pixel above its bottom so the two overlap.
        canvas.drawRect(mCardBounds.left, mCardBounds.top + Math.max(0.0F, radius - 1.0F), mCardBounds.right, mCardBounds.bottom, mPaint);
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }


    /**
     * The smallest size that still fits both corner arcs.
     */
    public float getMinWidth() {
        float f = mCornerRadius * 2.0F;
        return f;
    }

    public float getMinHeight() {
        float f = mCornerRadius * 2.0F;
        return f;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public Drawable getBackgroundDrawable() {
        return mBackgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(getBounds());
        }
        invalidateSelf();
    }

}
