/*
 * Keeps one bitmap behind a BitmapShader on bitmapPaint, paints it through a rounded-rectangle or
 * oval shape, then strokes the border over it. update() is the central step: it picks the bitmap
 * (the source's own, one rendered from a non-bitmap source, or none) and recomputes shaderMatrix.
 * It runs on construction, on every source change and on every bounds change. draw() renders
 * non-bitmap sources again first, then limits the shape to the area the placed bitmap covers. The
 * border color follows the drawable state through a ColorStateList, while alpha and the color
 * filter reach only the bitmap paint.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a source drawable clipped to rounded corners or an oval, with an optional border on the
 * edge. The source's pixels are painted through a bitmap shader: a BitmapDrawable's own bitmap,
 * placed by the scale type, or else the source drawn at the bounds' size on every draw, so
 * animated sources keep animating. The source is kept, so wrappers can be unwrapped.
 */
public class RoundedBitmapDrawable extends Drawable implements RoundedDrawable, Drawable.Callback {

    // corner indices: top left, top right, bottom right, bottom left
    private final float[] cornerRadii = new float[4];
    /**
     * Stroke width of the border; draw() skips the border when it is 0 or less.
     */
    private float borderWidth = 0;
    /**
     * Only this list's color for the current state sits on borderPaint; onStateChange and
     * setBorderColor keep the two in step.
     */
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    /**
     * When true the shape is an oval inside the rectangle and cornerRadii are not used.
     */
    private boolean oval = false;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Tile modes are fixed into the BitmapShader when it is created, so changing them needs a new
     * shader.
     */
    private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;

    private Drawable sourceDrawable;
    /**
     * Either the BitmapDrawable source's own bitmap or one this drawable allocated to render
     * another source into; null when there is nothing to paint.
     */
    private Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps bitmap pixel coordinates to canvas coordinates; only updateShaderMatrix sets it, and
     * draw() reuses it to find where the image lies.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Reused for each rounded-rectangle draw and reset before use.
     */
    private final Path path = new Path();

    public RoundedBitmapDrawable(Drawable sourceDrawable) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColors.getDefaultColor());
        // With the empty bounds of a new drawable, a non-bitmap source renders to nothing; its
        // bitmap appears once bounds are set.
        setSourceDrawable(sourceDrawable);
    }

    public Drawable getSourceDrawable() {
        return sourceDrawable;
    }

    protected void setSourceDrawable(Drawable sourceDrawable) {
        if (this.sourceDrawable != null) {
            // Unhooks the old source so its invalidations and scheduled frames no longer reach
            // this drawable.
            this.sourceDrawable.setCallback(null);
        }
        this.sourceDrawable = sourceDrawable;
        if (sourceDrawable != null) {
            sourceDrawable.setCallback(this);
        }
        update();
    }

    /**
     * Re-reads the source: its current bitmap, or its size when it is drawn on every draw.
     */
    public void update() {
        // Invalidation alone never reads the bitmap again, so a BitmapDrawable source that swaps
        // its bitmap needs update() before the new one shows.
        if (sourceDrawable instanceof BitmapDrawable) {
            setBitmap(((BitmapDrawable) sourceDrawable).getBitmap());
        } else if (sourceDrawable != null) {
            renderSource();
        } else {
            setBitmap(null);
        }
        // Runs even when setBitmap saw the same bitmap, because the bounds or the scale type may
        // have changed.
        updateShaderMatrix();
        invalidateSelf();
    }

    private void setBitmap(Bitmap bitmap) {
        // Identity check: renderSource keeps its bitmap while the size stays, so the shader
        // survives and only the pixels change.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            updateShader();
        }
    }

    private void updateShader() {
        // A recycled bitmap gets no shader. A new shader has no local matrix, hence the matrix
        // update right after.
        bitmapPaint.setShader(bitmap != null && !bitmap.isRecycled() ? new BitmapShader(bitmap, tileModeX, tileModeY) : null);
        updateShaderMatrix();
    }

    /**
     * Draws a non-bitmap source into a bitmap the size of the bounds, reusing the bitmap while
     * the size stays.
     */
    private void renderSource() {
        Rect bounds = getBounds();
        // With zero or negative size there is no bitmap and no shader, so draw() paints only the
        // border.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            setBitmap(null);
            return;
        }

        if (bitmap == null || bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height()) {
            // ARGB_8888 keeps the source's transparency; a new bitmap also means a new shader
            // through setBitmap.
            setBitmap(Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888));
        } else {
            // Clears the previous frame so transparent parts of the source don't show old pixels.
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        // The source draws into the bitmap's own coordinates at (0, 0), and updateShaderMatrix
        // moves the result to the bounds' corner. This also resizes the source to our size.
        sourceDrawable.setBounds(0, 0, bounds.width(), bounds.height());
        sourceDrawable.draw(new Canvas(bitmap));
    }

    /**
     * Places the bitmap in the bounds as an ImageView with the same scale type would. A rendered
     * source already has the bounds' size.
     */
    private void updateShaderMatrix() {
        Shader shader = bitmapPaint.getShader();
        // No bitmap, or one that was recycled: nothing to place.
        if (shader == null) {
            return;
        }

        RectF dst = new RectF(getBounds());
        float sw = bitmap.getWidth();
        float sh = bitmap.getHeight();

        // A rendered source already matches the bounds, and MATRIX keeps the bitmap unscaled, so
        // both only move to the bounds' top left.
        if (!(sourceDrawable instanceof BitmapDrawable) || scaleType == ImageView.ScaleType.MATRIX) {
            shaderMatrix.setTranslate(dst.left, dst.top);
        } else if (scaleType == ImageView.ScaleType.CENTER || scaleType == ImageView.ScaleType.CENTER_CROP
                || scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // CENTER keeps the pixel size, CENTER_CROP covers the bounds and CENTER_INSIDE fits
            // but never enlarges. Example: a 200x100 bitmap in 100x100 bounds at (0, 0) gets scale
            // 1 and offset (-50, 0) under CENTER_CROP, cropping 50 pixels per side. Under
            // CENTER_INSIDE it gets scale 0.5 and offset (0, 25).
            float scale = scaleType == ImageView.ScaleType.CENTER ? 1f
                    : scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(dst.width() / sw, dst.height() / sh)
                    : Math.min(1f, Math.min(dst.width() / sw, dst.height() / sh));
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(dst.left + (dst.width() - sw * scale) / 2, dst.top + (dst.height() - sh * scale) / 2);
        } else {
            // FIT_XY stretches to fill, FIT_START and FIT_END align to one side, and FIT_CENTER
            // centers with the aspect ratio kept.
            Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                    : scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                    : Matrix.ScaleToFit.CENTER;
            shaderMatrix.setRectToRect(new RectF(0, 0, sw, sh), dst, fit);
        }

        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Non-bitmap sources are rendered again on every draw, allocating only when the size
        // changed, so animated sources keep moving.
        if (sourceDrawable != null && !(sourceDrawable instanceof BitmapDrawable)) {
            renderSource();
        }

        RectF rect = new RectF(getBounds());

        if (bitmap != null && !bitmap.isRecycled()) {
            // The shape covers only where the placed image lies. In the CENTER_INSIDE example, the
            // corners of (0, 25, 100, 75) are rounded, not those of the bounds.
            RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            shaderMatrix.mapRect(bitmapRect);
            // A repeating axis fills the whole bounds, so the shape spans them on that axis.
            if (tileModeX != Shader.TileMode.CLAMP) {
                bitmapRect.left = rect.left;
                bitmapRect.right = rect.right;
            }
            if (tileModeY != Shader.TileMode.CLAMP) {
                bitmapRect.top = rect.top;
                bitmapRect.bottom = rect.bottom;
            }
            // Limits the shape to the bounds; with no overlap no image is drawn.
            if (bitmapRect.intersect(rect)) {
                drawShape(canvas, bitmapRect, bitmapPaint);
            }
        }

        if (borderWidth > 0) {
            // The stroke is centered on its path, so insetting by half keeps it inside the bounds:
            // a width of 4 moves the path 2 pixels in. The border follows the bounds, not the
            // image.
            rect.inset(borderWidth / 2, borderWidth / 2);
            drawShape(canvas, rect, borderPaint);
        }
    }

    /**
     * Fills or strokes the drawable's shape, an oval or a rounded rectangle, in rect.
     */
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        if (oval) {
            canvas.drawOval(rect, paint);
        } else {
            path.reset();
            // Each corner radius is used for both x and y. The path takes the corners clockwise
            // from top left, which is cornerRadii's index order.
            path.addRoundRect(rect, new float[] {
                    cornerRadii[0], cornerRadii[0], cornerRadii[1], cornerRadii[1],
                    cornerRadii[2], cornerRadii[2], cornerRadii[3], cornerRadii[3] }, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Placement and, for rendered sources, the bitmap's size both depend on the bounds.
        update();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size when there is no source.
        return sourceDrawable != null ? sourceDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return sourceDrawable != null ? sourceDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter go only to the bitmap paint; the border keeps its own color.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return bitmapPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners and ovals leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Only the border color depends on state; the state is not passed on to the source.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        // Returns true only on a real color change, which makes the platform redraw.
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return false;
    }

    // region Drawable.Callback of the source

    @Override
    public void invalidateDrawable(Drawable who) {
        // For a non-bitmap source the redraw renders it again, which is how its animation reaches
        // the screen.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    // endregion

    // region RoundedDrawable

    /**
     * The largest of the four corner radii.
     */
    @Override
    public float getCornerRadius() {
        return Math.max(Math.max(cornerRadii[0], cornerRadii[1]), Math.max(cornerRadii[2], cornerRadii[3]));
    }

    @Override
    public RoundedDrawable setCornerRadius(float radius) {
        return setCornerRadius(radius, radius, radius, radius);
    }

    @Override
    public float getCornerRadius(int corner) {
        // corner runs from 0 to 3 in cornerRadii's order; any other index throws
        // ArrayIndexOutOfBoundsException.
        return cornerRadii[corner];
    }

    @Override
    public RoundedDrawable setCornerRadius(int corner, float radius) {
        cornerRadii[corner] = radius;
        invalidateSelf();
        return this;
    }

    @Override
    public RoundedDrawable setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii[0] = topLeft;
        cornerRadii[1] = topRight;
        cornerRadii[2] = bottomRight;
        cornerRadii[3] = bottomLeft;
        invalidateSelf();
        return this;
    }

    @Override
    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        // The paint's stroke width must match borderWidth, which draw() uses for the inset.
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
        return this;
    }

    @Override
    public int getBorderColor() {
        // The list's default color, which may differ from the one drawn in the current state.
        return borderColors.getDefaultColor();
    }

    @Override
    public RoundedDrawable setBorderColor(int color) {
        return setBorderColor(ColorStateList.valueOf(color));
    }

    @Override
    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * Null gives a transparent border.
     */
    @Override
    public RoundedDrawable setBorderColor(ColorStateList colors) {
        borderColors = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
        // Applies the color for the current state at once, without waiting for a state change.
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    @Override
    public boolean isOval() {
        return oval;
    }

    @Override
    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public RoundedDrawable setScaleType(ImageView.ScaleType scaleType) {
        // Only the matrix changes; the shader and the bitmap stay.
        this.scaleType = scaleType != null ? scaleType : ImageView.ScaleType.FIT_CENTER;
        updateShaderMatrix();
        invalidateSelf();
        return this;
    }

    @Override
    public Shader.TileMode getTileModeX() {
        return tileModeX;
    }

    @Override
    public RoundedDrawable setTileModeX(Shader.TileMode tileMode) {
        tileModeX = tileMode;
        // Tile modes are fixed inside a shader, so a new one is built.
        updateShader();
        invalidateSelf();
        return this;
    }

    @Override
    public Shader.TileMode getTileModeY() {
        return tileModeY;
    }

    @Override
    public RoundedDrawable setTileModeY(Shader.TileMode tileMode) {
        tileModeY = tileMode;
        updateShader();
        invalidateSelf();
        return this;
    }

    // endregion
}
