/*
 * Draws a record-stop control: a ring in the main colour, a progress arc in the progress colour
 * laid over it, and a rounded square in the main colour at the centre. Progress is a frame value
 * from 0 to 1. It can be set directly, taken from the drawable level, or driven by start(), which
 * runs an AlphaAnimation purely as a clock that draw() samples on each pass to get the next frame
 * and keep invalidating. onBoundsChange scales every size from a 250-pixel design by the smaller
 * axis ratio, and setAlpha and the colour setters keep the paints' alpha in step.
 */
package drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import animation.ArcFrame;
import animation.ArcFrameInterpolator;
import animation.FrameNode;

import event.Event;

import java.lang.reflect.Field;

import util.AnimationUtils;
import util.Arc;

public class RecordStopProgressDrawable extends Drawable implements Drawable.Callback, Animatable, Animation.AnimationListener {
    public static final String TAG = RecordStopProgressDrawable.class.getSimpleName();
    private static final int NUM_FRAMES = 2;
    private static final int INTRINSIC_WIDTH = 250;
    private static final int INTRINSIC_HEIGHT = INTRINSIC_WIDTH;
    private static final int CIRCLE_RADIUS = 125;
    private static final int PROGRESS_STROKE_WIDTH = 20;
    private static final int STOP_SQUARE_SIZE = 95;
    /**
     * Truncated to int before use: 95 * 0.075 = 7.125, so the corner radius is 7 at scale 1.
     */
    private static final int STOP_SQUARE_CORNER_RADIUS = (int) (double) (STOP_SQUARE_SIZE * 0.075d);
    private static final ArcFrame[] progressRingArcFrames;
    private static FrameNode<ArcFrame>[] progressRingArcNodes;
    private static final ArcFrameInterpolator arcFrameInterpolator;

    static {
        // Two keyframes at frames 0 and 1, both starting at 270 degrees, with the sweep growing
        // from 0 to 360. On an Android canvas 270 degrees is the top of the circle, so the arc
        // grows clockwise from twelve o'clock.
        progressRingArcFrames = new ArcFrame[]{
                new ArcFrame(0, new Arc(270, 0))
                , new ArcFrame(1, new Arc(270, 360))
        };
        arcFrameInterpolator = new ArcFrameInterpolator();
        // Fills progressRingArcNodes from the keyframes; draw() picks one node by the whole part
        // of the frame.
        AnimationUtils.<ArcFrame>createNodes(progressRingArcFrames, progressRingArcNodes = new FrameNode[NUM_FRAMES]);
    }

    /**
     * Used only as a clock: its alpha, moving from 0 to 1 under the interpolator, becomes the
     * frame in draw(). Created lazily by start().
     */
    AlphaAnimation mAnimation;
    Interpolator mInterpolator;
    Transformation mTransformation;
    /**
     * Current progress, from 0 to 1 because NUM_FRAMES - 1 is 1.
     */
    private float mFrame = 0F;
    /**
     * Milliseconds for one run of the animation; a repeat count of 0 plays it once.
     */
    private int mDuration = 10000;
    private int mRepeatCount = 0;
    private int mRepeatMode = Animation.RESTART;
    /**
     * When true the design stretches to fit the bounds; when false it is drawn at intrinsic size,
     * centred in mTmpRect.
     */
    private boolean mUseBounds = true;
    private boolean mInvert = false;
    private boolean mAnimating = false;
    /**
     * Intrinsic-size rectangle centred in the bounds, filled by onBoundsChange only while
     * mUseBounds is false.
     */
    private final Rect mTmpRect = new Rect();
    private Paint progressRingPaint;
    private Paint outerRingPaint;
    private Paint stopSquarePaint;

    private int color = 0xFFFF0000;
    private int progressColor = 0xFFFFFFFF;

    private float xScale = 1f;
    private float yScale = 1f;
    /**
     * Smaller of the two axis scales, so the circle stays round; a value of 0 or less makes draw()
     * skip everything.
     */
    private float circleScale = 1f;

    private float circleRadius = (float) CIRCLE_RADIUS;
    private float halfRadius = circleRadius / 2f;

    private float stopSquareSize = (float) STOP_SQUARE_SIZE;
    private float stopSquareCornerRadius = (float) STOP_SQUARE_CORNER_RADIUS;
    private float[] tmpPoint = new float[2];
    private RectF stopSquareRect = new RectF();

    private int alpha = 255;
    /**
     * Drawable alpha as a value from 0 to 1, multiplied into each colour's own alpha so
     * translucent colours stay relatively translucent.
     */
    private float alphaFactor = 1f;

    /**
     * Public events raised from the AnimationListener callbacks, each with this drawable as
     * sender.
     */
    public final AnimationEvent animationStartEventHandler = new AnimationEvent();
    public final AnimationEvent animationRepeatEventHandler = new AnimationEvent();
    public final AnimationEvent animationEndEventHandler = new AnimationEvent();


    public RecordStopProgressDrawable() {
        initPaints();
    }

    public RecordStopProgressDrawable(
            @ColorInt int color) {
        this.color = color;
        initPaints();
    }

    public RecordStopProgressDrawable(
            @ColorInt int color
            , @ColorInt int progressColor) {
        this.color = color;
        this.progressColor = progressColor;
        initPaints();
    }

    /**
     * Both rings use the design stroke width until onBoundsChange scales it; the square is filled.
     * Paint.setColor also sets alpha from the colour, so a fresh drawable's paints start at full
     * drawable alpha.
     */
    private void initPaints() {
        progressRingPaint = new Paint();
        progressRingPaint.setAntiAlias(true);
        progressRingPaint.setColor(progressColor);
        progressRingPaint.setStyle(Paint.Style.STROKE);
        progressRingPaint.setStrokeWidth((float) PROGRESS_STROKE_WIDTH);

        outerRingPaint = new Paint();
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setColor(color);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth((float) PROGRESS_STROKE_WIDTH);

        stopSquarePaint = new Paint();
        stopSquarePaint.setAntiAlias(true);
        stopSquarePaint.setColor(color);
        stopSquarePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param frameNum the frame number.
     */
    public void setFrameNum(float frameNum) {
        setFrameNum(frameNum, false);
    }

    /**
     * @param frameNum        the frame number.
     * @param forceInvalidate invalidate even if the frame is unchanged
     */
    protected void setFrameNum(float frameNum, boolean forceInvalidate) {
        // Skips the redraw when the frame is unchanged, unless the caller forces it.
        if (mFrame != frameNum || forceInvalidate) {
            mFrame = frameNum;
            invalidateSelf();
        }
    }

    public void setInterpolator(Context context, int resID) {
        setInterpolator(android.view.animation.AnimationUtils.loadInterpolator(context, resID));
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setUseBounds(boolean useBounds) {
        mUseBounds = useBounds;
        // Recomputes the scales at once, since the two modes derive sizes from different
        // rectangles.
        this.onBoundsChange(getBounds());
    }

    public void setInvertTransformation(boolean invert) {
        mInvert = invert;
    }

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isUsingBounds() {
        return mUseBounds;
    }

    public boolean isInvertingTransformation() {
        return mInvert;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    @Override
    public void start() {
        // A second start() while running is ignored, so it does not restart the clock.
        if (mAnimating) {
            return;
        }

        // Linear by default, so the frame rises evenly with time.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }

        // Objects are reused across starts; clear() and reset() drop the previous run's values.
        if (mTransformation == null) {
            mTransformation = new Transformation();
        } else {
            mTransformation.clear();
        }

        if (mAnimation == null) {
            mAnimation = new AlphaAnimation(0.0f, 1.0f);
            // The listener is attached once, on creation, so the events fire for every later run
            // too.
            mAnimation.setAnimationListener(this);
        } else {
            mAnimation.reset();
        }

        mAnimation.setRepeatMode(mRepeatMode);
        mAnimation.setRepeatCount(mRepeatCount);
        mAnimation.setDuration(mDuration);
        mAnimation.setInterpolator(mInterpolator);
        // START_ON_FIRST_FRAME makes the clock start at the first getTransformation call in
        // draw(), not at this call.
        mAnimation.setStartTime(AlphaAnimation.START_ON_FIRST_FRAME);

        mAnimating = true;

        // The first draw starts the clock; draw() then keeps invalidating while the animation has
        // more frames.
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mAnimating;
    }

    @Override
    public void stop() {
        // Only clears the flag: draw() stops advancing and the frame stays where it was; the next
        // start() resets the animation.
        mAnimating = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Zero-size bounds give a scale of 0, so nothing is drawn.
        if (circleScale <= 0) {
            return;
        }

        if (mAnimating) {
            // more turns false once the animation and its repeats are over; the last alpha still
            // sets the final frame.
            final boolean more = mAnimation.getTransformation(
                    android.view.animation.AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            final float t = mTransformation.getAlpha();
            // With NUM_FRAMES at 2 this is t itself; inverting runs the progress from full to
            // empty.
            mFrame = (mInvert ? 1f - t : t) * (NUM_FRAMES - 1);
            if (more) {
                invalidateSelf();
            } else {
                mAnimating = false;
            }
        }

        // Whole part of the frame, capped so that frame 1.0 still picks the last of the two nodes:
        // 0.6 gives 0 and 1.0 gives 1.
        final int frameIdx = Math.min((int) mFrame, 1);

        final Rect bounds;
        if (mUseBounds) {
            bounds = this.getBounds();
        } else {
            bounds = mTmpRect;
        }

        float cx = bounds.centerX();
        float cy = bounds.centerY();

        // Stroke is centred on the path, so pulling the radius in by half the stroke keeps the
        // ring's outer edge at circleRadius. For example, radius 125 and stroke 20 give a path
        // radius of 115.
        float radius = circleRadius - outerRingPaint.getStrokeWidth() / 2f;
        canvas.drawCircle(cx, cy, radius, outerRingPaint);

        Arc arc = arcFrameInterpolator.interpolate(mFrame, progressRingArcNodes[frameIdx]);

        // A zero sweep at frame 0 draws nothing rather than an empty arc.
        if (arc.sweep > 0) {
            final float rw = progressRingPaint.getStrokeWidth() / 2f;
            // The oval is inset by half a stroke on every side, so the arc lies exactly over the
            // outer ring.
            RectF rect = new RectF(cx - circleRadius + rw, cy - circleRadius + rw, cx + circleRadius - rw, cy + circleRadius - rw);

            canvas.drawArc(rect, arc.angle, arc.sweep, false, progressRingPaint);
        }

        float hw = stopSquareSize / 2f;
        // Square of side stopSquareSize centred on the circle; at scale 1 it spans cx - 47.5 to cx
        // + 47.5.
        stopSquareRect.set(cx - hw, cy - hw, cx + stopSquareSize - hw, cy + stopSquareSize - hw);
        canvas.drawRoundRect(stopSquareRect, stopSquareCornerRadius, stopSquareCornerRadius, stopSquarePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The same alpha returns early and leaves the paints untouched.
        if (this.alpha == alpha) {
            return;
        }

        this.alpha = alpha;
        this.alphaFactor = ((float) alpha) / 255f;

        // Each paint's alpha is its colour's alpha times the factor: a colour alpha of 128 with
        // setAlpha(128) gives round(128 * 0.502) = 64.
        int oPaintA = Math.round(Color.alpha(color) * alphaFactor);
        int pPaintA = Math.round(Color.alpha(progressColor) * alphaFactor);

        this.outerRingPaint.setAlpha(oPaintA);
        this.progressRingPaint.setAlpha(pPaintA);
        // The square shares the main colour, so it takes the outer ring's alpha.
        this.stopSquarePaint.setAlpha(oPaintA);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Do nothing.
    }

    @Override
    protected boolean onStateChange(int[] stateName) {
        return false;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Maps the 0 to 10000 level range onto frames 0 to 1; for example, level 2500 gives frame
        // 0.25.
        final float frame = (level / (float) 10000) * (NUM_FRAMES - 1);
        if (frame != mFrame) {
            setFrameNum(frame);
            // True only when the frame moved; setFrameNum has already invalidated.
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        final float stroke;

        if (mUseBounds) {
            // Example: 500 x 300 bounds give scales of 2 and 1.2. The smaller, 1.2, makes the
            // radius 150, the stroke 24, the square 114 and the corner radius 8.4.
            xScale = (float) bounds.width() / (float) getIntrinsicWidth();
            yScale = (float) bounds.height() / (float) getIntrinsicHeight();
            stroke = PROGRESS_STROKE_WIDTH;
        } else {
            // Fits the intrinsic 250 x 250 box centred in the bounds. draw() then centres on
            // mTmpRect, and the scale stays 1 however large the bounds are.
            Gravity.apply(Gravity.CENTER, getIntrinsicWidth(), getIntrinsicHeight(), bounds, mTmpRect);
            xScale = yScale = 1f;
            stroke = PROGRESS_STROKE_WIDTH;
        }

        circleScale = Math.min(xScale, yScale);

        circleRadius = CIRCLE_RADIUS * circleScale;

        halfRadius = circleRadius / 2f;

        final float ringStroke = stroke * circleScale;
        progressRingPaint.setStrokeWidth(ringStroke);
        outerRingPaint.setStrokeWidth(ringStroke);


        stopSquareSize = STOP_SQUARE_SIZE * circleScale;
        stopSquareCornerRadius = STOP_SQUARE_CORNER_RADIUS * circleScale;
    }

    @Override
    public int getIntrinsicWidth() {
        return INTRINSIC_WIDTH;
    }

    @Override
    public int getIntrinsicHeight() {
        return INTRINSIC_HEIGHT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {

        // Forwards to this drawable's own host callback, passing this rather than who, so the host
        // redraws this whole drawable.
        Callback callback = getCallbackCompat();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallbackCompat();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallbackCompat();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * Before SDK 11 Drawable has no public getCallback(), so the private mCallback field is read
     * by reflection. Any failure there yields null, and the callers then do nothing.
     */
    @SuppressWarnings({"unchecked"})
    @SuppressLint("NewApi")
    private Callback getCallbackCompat() {
        Callback callback;
        if (Build.VERSION.SDK_INT < 11) {
            callback = null;
            try {
                Field mCallback = Drawable.class.getDeclaredField("mCallback");
                mCallback.setAccessible(true);
                callback = (Callback) mCallback.get(this);
            } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
            }
        } else {
            callback = getCallback();
        }
        return callback;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // No padding: the design fills its bounds.
        padding.set(0, 0, 0, 0);
        return false;
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animationStartEventHandler.trigger(this, animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animationEndEventHandler.trigger(this, animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        animationRepeatEventHandler.trigger(this, animation);
    }

    public int getColor() {
        return color;
    }

    /**
     * Paint.setColor replaces the paint's alpha with the colour's, so the drawable alpha factor is
     * applied again afterwards. Both the ring and the square follow this colour.
     */
    public void setColor(@ColorInt int color) {
        if (this.color != color) {
            this.color = color;

            int pPaintA = Math.round(Color.alpha(this.color) * alphaFactor);

            outerRingPaint.setColor(this.color);
            outerRingPaint.setAlpha(pPaintA);
            stopSquarePaint.setColor(this.color);
            stopSquarePaint.setAlpha(pPaintA);
        }
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Reapplies the alpha factor after setColor, for the same reason as setColor.
     */
    public void setProgressColor(@ColorInt int progressColor) {
        if (this.progressColor != progressColor) {
            this.progressColor = progressColor;
            int pPaintA = Math.round(Color.alpha(this.progressColor) * alphaFactor);
            progressRingPaint.setColor(this.progressColor);
            progressRingPaint.setAlpha(pPaintA);
        }
    }

    /**
     * Overriding trigger here makes it reachable from package drawable, so the enclosing drawable
     * can raise these events from its listener callbacks.
     */
    public static class AnimationEvent extends Event<RecordStopProgressDrawable, Animation> {
        @Override
        protected void trigger(RecordStopProgressDrawable sender, Animation args) {
            super.trigger(sender, args);
        }
    }
}
