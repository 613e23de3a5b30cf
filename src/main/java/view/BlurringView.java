package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view (the view it is given, usually a sibling behind it) with a
 * colour overlay on top. The copy is taken at a fraction of the size, blurred with three box-blur
 * passes (close to a Gaussian) and scaled back up when drawn. The copy can be shifted vertically,
 * for example to scroll it at a different rate than the content (parallax).
 */
public class BlurringView extends View {

    private static final int DEFAULT_DOWNSAMPLE_FACTOR = 8;
    private static final int DEFAULT_BLUR_RADIUS = 10;
    private static final int DEFAULT_OVERLAY_COLOR = 0x99000000;
    private static final int BLUR_PASSES = 3;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int downsampleFactor = DEFAULT_DOWNSAMPLE_FACTOR;
    private int blurRadius = DEFAULT_BLUR_RADIUS;
    private int overlayColor = DEFAULT_OVERLAY_COLOR;
    private float canvasOffsetY;
    private View blurredView;
    private int blurredViewWidth;
    private int blurredViewHeight;
    private Bitmap bitmapToBlur;
    private Canvas blurringCanvas;
    private int[] pixels;
    private int[] scratch;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    /**
     * @param radius The blur radius in pixels of the downsampled copy.
     */
    public void setBlurRadius(int radius) {
        blurRadius = Math.max(0, radius);
        invalidate();
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    /**
     * Shifts the blurred copy down by the given pixels (up when negative).
     */
    public void setCanvasOffsetY(float offsetY) {
        if (canvasOffsetY != offsetY) {
            canvasOffsetY = offsetY;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && prepare()) {
            // The blurred view is drawn into the small bitmap at the reduced scale.
            bitmapToBlur.eraseColor(Color.TRANSPARENT);
            blurringCanvas.save();
            blurringCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
            blurredView.draw(blurringCanvas);
            blurringCanvas.restore();
            blur();

            // The copy is laid over the place the blurred view takes relative to this view.
            canvas.save();
            canvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY() + canvasOffsetY);
            canvas.scale(downsampleFactor, downsampleFactor);
            canvas.drawBitmap(bitmapToBlur, 0, 0, bitmapPaint);
            canvas.restore();
        }
        canvas.drawColor(overlayColor);
    }

    /**
     * (Re)creates the small bitmap when the blurred view's size changes.
     *
     * @return false while the blurred view has no size.
     */
    private boolean prepare() {
        final int width = blurredView.getWidth();
        final int height = blurredView.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (bitmapToBlur == null || width != blurredViewWidth || height != blurredViewHeight) {
            blurredViewWidth = width;
            blurredViewHeight = height;
            int scaledWidth = Math.max(1, width / downsampleFactor);
            int scaledHeight = Math.max(1, height / downsampleFactor);
            if (bitmapToBlur != null) {
                bitmapToBlur.recycle();
            }
            bitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            blurringCanvas = new Canvas(bitmapToBlur);
            pixels = new int[scaledWidth * scaledHeight];
            scratch = new int[scaledWidth * scaledHeight];
        }
        return true;
    }

    private void blur() {
        if (blurRadius == 0) {
            return;
        }
        int width = bitmapToBlur.getWidth();
        int height = bitmapToBlur.getHeight();
        bitmapToBlur.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows into scratch and then columns back into pixels.
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            boxBlur(pixels, scratch, width, height, 1, width);
            boxBlur(scratch, pixels, height, width, width, 1);
        }
        bitmapToBlur.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One box-blur pass along lines of an ARGB image, edges clamped. Lines start step apart
     * (lineStep) and their pixels lie pixelStep apart, so the same code blurs rows and columns.
     */
    private void boxBlur(int[] in, int[] out, int lineLength, int lines, int pixelStep, int lineStep) {
        int radius = Math.min(blurRadius, lineLength - 1);
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, lineLength) * pixelStep];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < lineLength; i++) {
                out[start + i * pixelStep] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int outgoing = in[start + clamp(i - radius, lineLength) * pixelStep];
                int incoming = in[start + clamp(i + radius + 1, lineLength) * pixelStep];
                a += (incoming >>> 24) - (outgoing >>> 24);
                r += ((incoming >> 16) & 0xff) - ((outgoing >> 16) & 0xff);
                g += ((incoming >> 8) & 0xff) - ((outgoing >> 8) & 0xff);
                b += (incoming & 0xff) - (outgoing & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : index >= length ? length - 1 : index;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapToBlur != null) {
            bitmapToBlur.recycle();
            bitmapToBlur = null;
            blurringCanvas = null;
        }
    }
}
