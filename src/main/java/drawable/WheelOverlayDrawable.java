/*
 * Draws a wheel picker overlay: two 1dp light-gray lines around a centred selector band, and a
 * vertical gradient over the whole bounds that keeps the fade colour at the edges and turns
 * transparent inside the band. The gradient's colours and stops live in two eight-slot arrays. The
 * constructor fills the fixed stops, and draw rebuilds the colours, the selector stops and the
 * shader only when mDirty is set. A bounds change or a setter sets that flag, and the setters also
 * call invalidateSelf.
 */
package drawable;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import util.DisplayUtil;

public class WheelOverlayDrawable extends Drawable {

    private float wheelMaxAngleRad = (float) Math.PI;

    /**
     * With the default angle of PI, cos is -1, so the factor is 1 / (PI/2), about 0.637.
     */
    private float wheelRadialFactor = (1f / (float) -Math.cos(wheelMaxAngleRad)) / (float) (Math.PI / 2f);

    /**
     * Calculated wheel offset and radius
     */
    private float wheelRadius;
    private float centerX;
    private float centerY;

    /**
     * Tells us whether dimens has changed & we should recreate the shader
     */
    private final RectF bounds;
    private boolean mDirty = true;

    /**
     * Gradient slots: 0 and 7 hold the full fade colour, 1 and 6 hold 85% alpha, 2 and 5 hold 20%
     * alpha, and 3 and 4 are never written, so they stay 0 (transparent).
     */
    private int[] colors = new int[2 * 4];
    private float[] positions = new float[2 * 4];

    private Camera viewCamera = new Camera();
    private Matrix matrix = new Matrix();
    private RectF arcRect = new RectF();

    private Paint paint;
    private Paint linePaint;

    private int fadeColor;

    private int selectorHeight;

    /**
     * @param wheelMaxAngleRad wheel max angle in radians
     */
    public WheelOverlayDrawable(final int fadeColor, final int selectorHeight, final float wheelMaxAngleRad) {
        this.fadeColor = fadeColor;
        this.selectorHeight = selectorHeight;

        this.wheelMaxAngleRad = wheelMaxAngleRad;

        updateGradientColors();

        wheelRadialFactor = (1f / (float) -Math.cos(wheelMaxAngleRad)) / (float) (Math.PI / 2f);
        // The factor is centred in 0..1. A factor of 0.637 gives margin 0.182, so stop 1 is at
        // 0.182 and stop 6 at 0.818. Stop 0 stays at 0.
        float wheelMargin = (1f - wheelRadialFactor) / 2f;
        positions[1] = wheelMargin;
        positions[6] = wheelMargin + wheelRadialFactor;
        positions[7] = 1f;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DisplayUtil.dpToPx(1f));
        linePaint.setColor(Color.LTGRAY);

        bounds = new RectF();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        mDirty = true;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {

        // The flag is cleared before the rebuild, so later draws reuse the shader until bounds,
        // colour or selector height change again.
        if (mDirty) {
            mDirty = false;

            bounds.set(getBounds());

            // The radius is scaled from centerY, which is an absolute coordinate, not half the
            // height.
            wheelRadius = wheelRadialFactor * bounds.centerY();
            centerX = bounds.centerX();
            centerY = bounds.centerY();

            arcRect.set(centerX - wheelRadius, centerY - wheelRadius, centerX + wheelRadius, centerY + wheelRadius);
            viewCamera.setLocation(0, 0, -wheelRadius);

            updateGradientColors();
            updateGradientPositions();
            updateGradientPaint();
        }

        // The band is centred vertically. For height 300 and selector 60, the lines fall at 120
        // and 180.
        final float topLineY = (bounds.height() - selectorHeight) / 2f;
        final float bottomLineY = topLineY + (float) selectorHeight;

        canvas.drawLine(bounds.left, topLineY, bounds.right, topLineY, linePaint);
        canvas.drawLine(bounds.left, bottomLineY, bounds.right, bottomLineY, linePaint);

        canvas.drawRect(bounds, paint);

    }

    private void updateGradientColors() {

        final int alpha = Color.alpha(fadeColor);
        final int red = Color.red(fadeColor);
        final int green = Color.green(fadeColor);
        final int blue = Color.blue(fadeColor);

        // For a fade alpha of 255, these give alphas of 217 and 51.
        final int labelTextFadeColor = Color.argb(Math.round(0.85f * (float) alpha), red, green, blue);
        final int labelTextFadeWithMiddleColor = Color.argb(Math.round(0.2f * (float) alpha), red, green, blue);

        this.colors[0] = fadeColor;

        this.colors[1] = labelTextFadeColor;
        this.colors[5] = labelTextFadeWithMiddleColor;

        this.colors[2] = this.colors[5];
        this.colors[6] = this.colors[1];

        this.colors[7] = this.colors[0];
    }

    private void updateGradientPositions() {

        // For height 300 and selector 60: factor 0.2, start 0.4, end 0.6. The paired equal stops
        // make a hard step from 20% alpha to transparent at the band edges.
        final float selectorFactor = (float) selectorHeight / bounds.height();
        final float selectorStartY = (1f - selectorFactor) / 2f;

        this.positions[2] = this.positions[3] = selectorStartY;
        this.positions[4] = this.positions[5] = selectorStartY + selectorFactor;

    }

    private void updateGradientPaint() {

        // The gradient spans y 0 to height and is clamped beyond that. The colours and positions
        // arrays must be the same length.
        LinearGradient gradientShader = new LinearGradient(0f, 0f, 0f, bounds.height(), colors, positions,
                Shader.TileMode.CLAMP);

        paint.setShader(gradientShader);
    }

    public void setFadeColor(int fadeColor) {
        if (this.fadeColor != fadeColor) {
            this.fadeColor = fadeColor;
            // Keeps the paint's current alpha and takes only the RGB from the new colour.
            paint.setColor(Color.argb(paint.getAlpha(), Color.red(fadeColor), Color.green(fadeColor), Color.blue(fadeColor)));
            mDirty = true;
            invalidateSelf();
        }
    }

    public int getFadeColor() {
        return fadeColor;
    }

    public int getSelectorHeight() {
        return this.selectorHeight;
    }

    public void setSelectorHeight(int selectorHeight) {
        if (this.selectorHeight != selectorHeight) {
            this.selectorHeight = selectorHeight;
            mDirty = true;
            invalidateSelf();
        }
    }
}
