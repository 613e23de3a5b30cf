/*
 * Draws a sticker bitmap stretched over the whole view. It keeps a high res copy (up to 1,000,000
 * pixels) while the view is enabled or forced to high res, and a smaller low res copy otherwise.
 * setSticker, setEnabled and setForceHighRes all funnel into loadSticker, which picks one
 * resolution. Loads finish on the main thread, and their results are dropped if the sticker
 * changed meanwhile. highResStickerLoading marks a pending high res load, so repeat loads and the
 * low res path wait for it. drawSticker separately renders the sticker onto any canvas, following
 * the view's position, scale and rotation.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import application.Dumbstruck;

import event.Event;
import event.EventHandler;

import lambda.Consumer;

import model.sticker.Sticker;

import threading.Async;

import util.StickerUtil;

public class StickerView extends View {
    protected final EventHandler<StickerView, Boolean> highResLoadedChangedEventHandler = new EventHandler<>();
    /**
     * This is the same object as the handler, exposed under the Event type for subscribers, while
     * triggers go through the handler.
     */
    public final Event<StickerView, Boolean> highResLoadedChangedEvent = highResLoadedChangedEventHandler;
    private Sticker sticker;
    private Rect lowResRect = new Rect(), highResRect = new Rect(), viewRect = new Rect();
    private Bitmap lowResImage, highResImage;
    private Paint stickerPaint = new Paint();
    private float density;
    private boolean forceHighRes;
    private Consumer<Boolean> onHighResLoaded;
    /**
     * Holds the sticker whose high res load is in flight, or null when none is. It is set in
     * loadHighResImage and cleared in that load's callback.
     */
    private Sticker highResStickerLoading;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The view subscribes to its own event, so every trigger reaches the onHighResLoaded
        // consumer. The casts adapt the untyped lambda parameters.
        highResLoadedChangedEvent.addInstance(this, (o, o1) -> onHighResLoadedChanged((StickerView) o, (Boolean) o1));

        density = context.getResources().getDisplayMetrics().density;
        stickerPaint.setAntiAlias(true);
    }

    final void onHighResLoadedChanged(StickerView sender, Boolean loaded) {
        if (onHighResLoaded != null) onHighResLoaded.accept(loaded);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // viewRect is the destination of every draw, so the bitmap is stretched to the view's full
        // size without keeping its aspect ratio.
        if (h != oldh || w != oldw) viewRect.set(0, 0, w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // High res wins when both bitmaps exist. With neither loaded nothing is drawn.
        if (isHighResLoaded()) canvas.drawBitmap(highResImage, highResRect, viewRect, stickerPaint);
        else if (isLowResLoaded()) canvas.drawBitmap(lowResImage, lowResRect, viewRect, stickerPaint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This must be computed before super.setEnabled, after which isEnabled() already returns
        // the new value.
        boolean changed = enabled != isEnabled();

        super.setEnabled(enabled);

        if (changed) {
            // The enabled state feeds shouldUseHighRes, so a change may switch resolution. Passing
            // false keeps the current bitmaps on screen until the other one arrives.
            loadSticker(false);
        }
    }

    protected boolean shouldUseHighRes() {
        return isEnabled() || forceHighRes;
    }

    protected boolean isLowResLoaded() {
        return lowResImage != null && !lowResImage.isRecycled();
    }

    protected boolean isHighResLoaded() {
        return highResImage != null && !highResImage.isRecycled();
    }

    /**
     * isNew discards both bitmaps before a different sticker loads. A null sticker only triggers a
     * redraw, which then draws nothing.
     */
    protected void loadSticker(boolean isNew) {
        if (isNew) {
            destroyHighResImage();
            destroyLowResImage();
        }

        if (sticker != null) {
            if (shouldUseHighRes()) {
                loadHighResImage();
            } else {
                loadLowResImage();
            }
        } else {
            invalidate();
        }
    }

    /**
     * The budgets are 40,000 pixels for a direct low res load, 160,000 as the cap when
     * downscaling, and 1,000,000 for high res.
     */
    private static final int LOW_RES_PIXEL_COUNT = 200 * 200, MAX_LOW_RES_PIXEL_COUNT = LOW_RES_PIXEL_COUNT * 4,
            HIGH_RES_PIXEL_COUNT = 1000 * 1000, DEFAULT_LOW_RES_WIDTH = 200, DEFAULT_LOW_RES_HEIGHT = 200;

    protected void loadLowResImage() {
        Sticker sticker = this.sticker;

        // If a high res load for this sticker is pending, its callback calls this method again
        // once low res is still wanted.
        if (sticker == null || sticker.equals(highResStickerLoading) || isLowResLoaded()) return;

        // Downscaling the bitmap already in memory is preferred to loading the sticker again.
        if (highResImage != null) {
            // This local copy is the one the lambda captures, so later changes to the field don't
            // affect the scaling.
            Bitmap highResImage = this.highResImage;

            final int lowResWidth, lowResHeight;

            if (getWidth() > 0 && getHeight() > 0) {
                float width = getWidth() * getScaleX(), height = getHeight() * getScaleY();
                float numScaledPixels = width * height;

                // For example, a 300x300 view at scale 2 gives 360,000 pixels, over the cap while
                // enlarged, so the unscaled 300x300 (90,000) is used instead.
                if (numScaledPixels > MAX_LOW_RES_PIXEL_COUNT && (getScaleX() > 1 || getScaleY() > 1)) {
                    width = getWidth();
                    height = getHeight();
                    numScaledPixels = width * height;
                }

                // Shrink so the low res image stays within MAX_LOW_RES_PIXEL_COUNT pixels
                float scale = Math.max(1, numScaledPixels / (MAX_LOW_RES_PIXEL_COUNT));

                // With 90,000 pixels the scale stays 1 and the result is 300x300. An 800x800 view
                // gives 640,000/160,000 = 4, and each side is divided by it, giving 200x200.
                lowResWidth = (int) (width / scale);
                lowResHeight = (int) (height / scale);
            } else {
                // Without a laid-out size, the longer side is fitted to 200. For a 1000x500
                // bitmap: 1000/200 = 5 and 500/200 = 2.5, the max is 5, giving 200x100.
                float scale = highResImage.getWidth() / (float) DEFAULT_LOW_RES_WIDTH;

                if (highResImage.getHeight() != highResImage.getWidth())
                    scale = Math.max(scale, highResImage.getHeight() / (float) DEFAULT_LOW_RES_HEIGHT);

                lowResWidth = (int) (highResImage.getWidth() / scale);
                lowResHeight = (int) (highResImage.getHeight() / scale);
            }

            // Scaling runs on the UI thread, where the high res bitmap is also recycled, so it
            // cannot be freed while it is read.
            Dumbstruck.runOnHandler(() -> {
                Bitmap bmp = Bitmap.createScaledBitmap(highResImage, lowResWidth, lowResHeight, true);

                // The result is ignored if another sticker was set or high res became wanted while
                // the task was queued.
                if (bmp != null && sticker == this.sticker && !shouldUseHighRes()) {
                    lowResImage = bmp;
                    lowResRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
                    postInvalidate();

                    // The high res bitmap is kept if a reload of it is pending for this sticker.
                    // Otherwise it is freed, since low res now suffices.
                    if (!sticker.equals(highResStickerLoading)) destroyHighResImage();
                }
            });
        } else {
            // No high res bitmap to scale, so load straight from the sticker with a budget of
            // 200*200 pixels.
            // The bitmap fields are set and listeners told on the UI thread.
            StickerUtil.loadSticker(sticker, LOW_RES_PIXEL_COUNT).continueOnMainTread(result -> {
                Bitmap bmp = (Bitmap) result;

                // As in the downscale path, stale results and results arriving after high res
                // became wanted are dropped.
                if (bmp != null && sticker.equals(this.sticker) && !shouldUseHighRes()) {
                    lowResImage = bmp;
                    lowResRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
                    postInvalidate();

                    if (!sticker.equals(highResStickerLoading)) destroyHighResImage();
                }
            });
        }
    }

    protected void loadHighResImage() {
        Sticker sticker = this.sticker;

        // This returns early when this sticker's high res load is pending or a high res bitmap is
        // already loaded.
        if (sticker == null || sticker.equals(highResStickerLoading) || isHighResLoaded()) return;

        // Marked before the async load so that repeat calls and loadLowResImage see it as pending.
        highResStickerLoading = sticker;

        StickerUtil.loadSticker(sticker, HIGH_RES_PIXEL_COUNT).continueOnMainTread(result -> {
            Bitmap bmp = (Bitmap) result;

            // A failed or stale load leaves the bitmaps untouched, but the pending flag is still
            // cleared at the end.
            if (bmp != null && sticker.equals(this.sticker)) {
                highResImage = bmp;
                highResRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
                highResLoadedChangedEventHandler.trigger(this, true);
                postInvalidate();

                // The low res bitmap is never drawn while high res exists.
                destroyLowResImage();

                // If high res stopped being wanted during the load, the flag is cleared first so
                // loadLowResImage passes its guard and downscales this fresh bitmap.
                if (!shouldUseHighRes()) {
                    highResStickerLoading = null;
                    loadLowResImage();
                }
            }

            highResStickerLoading = null;
        });
    }

    protected void destroyLowResImage() {
        if (lowResImage != null) {
            Bitmap image = lowResImage;

            lowResImage = null;

            // createScaledBitmap may return the source bitmap itself, so the two fields can share
            // one instance, which must not be recycled while the other field still holds it.
            if (image != highResImage) image.recycle();
        }
    }

    protected void destroyHighResImage() {
        if (highResImage != null) {
            Bitmap image = highResImage;

            highResImage = null;
            // Listeners are told of the loss before the bitmap is recycled.
            highResLoadedChangedEventHandler.trigger(this, false);

            if (image != lowResImage) image.recycle();
        }
    }

    public boolean isForceHighRes() {
        return forceHighRes;
    }

    public void setForceHighRes(boolean forceHighRes) {
        if (this.forceHighRes != forceHighRes) {
            this.forceHighRes = forceHighRes;
            // Forcing high res loads it even while the view is disabled.
            loadSticker(false);
        }
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        // References are compared, so a distinct but equal sticker still reloads everything.
        if (this.sticker != sticker) {
            this.sticker = sticker;
            loadSticker(true);
        }
    }

    public Consumer<Boolean> getOnHighResLoaded() {
        return onHighResLoaded;
    }

    public void setOnHighResLoaded(Consumer<Boolean> onHighResLoaded) {
        if (this.onHighResLoaded != onHighResLoaded) {
            this.onHighResLoaded = onHighResLoaded;

            // A newly set consumer is told right away if high res is already showing, since it
            // missed the earlier trigger.
            if (onHighResLoaded != null && shouldUseHighRes() && isHighResLoaded()) {
                onHighResLoaded.accept(true);
            }
        }
    }

    /**
     * This uses the cached high res bitmap, or else low res unless highRes is asked for. Otherwise
     * it waits on a fresh high res load, which is recycled after drawing. It throws if no bitmap
     * can be had.
     */
    public void drawSticker(Canvas canvas, boolean highRes) {
        Bitmap lowResImage = this.lowResImage, highResImage = this.highResImage, bmp = highResImage;
        boolean dispose = false;

        if (bmp == null) {
            if (highRes || lowResImage == null) {
                bmp = Async.await(StickerUtil.loadSticker(sticker, HIGH_RES_PIXEL_COUNT));
                dispose = true;
            } else {
                bmp = lowResImage;
            }
        }

        if (bmp == null) throw new RuntimeException("Could not acquire sticker image");

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Matrix mat = new Matrix();
        Rect layer = new Rect();
        getHitRect(layer);

        float bitmapWidth = bmp.getWidth();
        float bitmapHeight = bmp.getHeight();
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        // The parent is cast to View, so this needs a View parent.
        float parentWidth = ((View) this.getParent()).getWidth();
        float parentHeight = ((View) this.getParent()).getHeight();
        float scaleX;
        float scaleY;

        // When the canvas matches the parent's size, the hit rect is already in canvas
        // coordinates.
        if (parentWidth == canvas.getWidth() && parentHeight == canvas.getHeight()) {
            scaleX = viewWidth;
            scaleY = viewHeight;
        } else {
            float canvasWidth = canvas.getWidth();
            float canvasHeight = canvas.getHeight();
            float layerScaleX = canvasWidth / parentWidth;
            float layerScaleY = canvasHeight / parentHeight;
            // Otherwise the parent is scaled to cover the canvas and centred. For a 500x1000
            // parent on a 1000x1000 canvas, max(2, 1) = 2, and the layer is shifted by (1000 -
            // 2000)/2 = -500 in y.
            float scale = Math.max(layerScaleX, layerScaleY);

            scaleX = viewWidth * scale;
            scaleY = viewHeight * scale;

            layer.set(Math.round((layer.left * scale)), Math.round((layer.top * scale)), Math.round((layer.right * scale)), Math.round((layer.bottom * scale)));
            layer.offset(Math.round((canvasWidth - (parentWidth * scale)) / 2f), Math.round((canvasHeight - (parentHeight * scale)) / 2f));
        }

        scaleX *= getScaleX();
        scaleY *= getScaleY();

        float layerWidth = layer.width();
        float layerHeight = layer.height();
        // The bitmap is fitted inside the view's scaled size. For a 100x100 view and a 400x200
        // bitmap, min(0.25, 0.5) = 0.25 draws it 100x50, centred with translateY 25.
        float scale = Math.min(scaleX / bitmapWidth, scaleY / bitmapHeight);

        float translateX = (layerWidth - scale * bitmapWidth) / 2f;
        float translateY = (layerHeight - scale * bitmapHeight) / 2f;
        // The view's pivot is mapped to the same fraction of the layer's size.
        float pivotX = (getPivotX() / viewWidth) * layerWidth;
        float pivotY = (getPivotY() / viewHeight) * layerHeight;

        // The order is: scale at the origin, then centre in the layer, then rotate about the
        // pivot.
        mat.setScale(scale, scale, 0, 0);
        mat.postTranslate(translateX, translateY);
        mat.postRotate(getRotation(), pivotX, pivotY);

        // Save and restore keep the layer translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(layer.left, layer.top);
        canvas.drawBitmap(bmp, mat, paint);
        canvas.restore();

        // Only a bitmap loaded here is recycled, never one held in the view's fields.
        if (dispose) {
            bmp.recycle();
        }
    }
}
