/*
 * Draws a stroked ring with a row of filled dots across its center, and each dot shrinks and
 * regrows in turn as a level value in 0..10000 advances. The level comes from the Drawable's own
 * level, or, after start(), from an AlphaAnimation running 0 to 1 whose alpha is read on every
 * draw and scaled to 0..10000. While that animation runs, draw invalidates itself to ask for the
 * next frame until the animation reports it has ended. onBoundsChange derives one scale factor
 * that sizes the ring, stroke, dot radii and spacing, so bounds must be set before drawing.
 * Animation listener callbacks are forwarded to three public event objects.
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
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import event.Event;

import java.lang.reflect.Field;

import util.MathUtils;

/**
 * A drawable that displays dots within a ring, which scale down and up again one after another.
 */
public class LoadingDotsDrawable extends Drawable implements Drawable.Callback, Animatable, Animation.AnimationListener {

    /**
     * Geometry at intrinsic size. The ring radius is half the intrinsic width, so at scale 1 the
     * ring's outer edge touches the bounds.
     */
    private static final int INTRINSIC_WIDTH = 250;
    private static final int INTRINSIC_HEIGHT = 250;
    private static final int OUTER_CIRCLE_RADIUS = 125;
    private static final int OUTER_CIRCLE_STROKE_WIDTH = 20;
    private static final int NUM_DOTS = 3;
    private static final int DOT_MAX_RADIUS = 20;
    private static final int DOT_MIN_RADIUS = 0;
    private static final int DOT_SPACING = 15;

    public final static String TAG = LoadingDotsDrawable.class.getSimpleName();

    private float mFrame = 0f;

    // interpolator used for the level animation
    Interpolator mInterpolator;
    // total animation duration
    private int mDuration = 1000;
    // repeat count of the animation
    private int mRepeatCount = -1; // 0 or greater for specific repeat, or a value less than 0 for infinite
    // repeat mode of the animation
    private int mRepeatMode = 1; // 1: RESTART, 2: REVERSE
    // if true the drawing is scaled to the bounds
    // if false the drawing keeps its intrinsic size and is centered within the bounds
    private boolean mUseBounds = true;
    // inverts the transformation
    private boolean mInvert = false;
    // indicates if the animation is running
    private boolean mAnimating = false;

    // tmp bounds
    private final Rect mTmpRect = new Rect();

    /**
     * Created lazily in start(). Its alpha is read only as a 0..1 progress value and is never
     * applied to the paints.
     */
    AlphaAnimation mAnimation;
    Transformation mTransformation;

    private Paint outerRingPaint = new Paint();
    private Paint dotPaints[];

    private int ringColor;
    private int[] dotColors;
    private int numDots;

    /**
     * Bounds size divided by intrinsic size, or 1 when mUseBounds is false; both are recomputed in
     * onBoundsChange.
     */
    private float xScale = 1;
    private float yScale = 1;

    /**
     * The smaller of xScale and yScale. draw returns early when it is zero or less, as with empty
     * bounds.
     */
    private float circleScale = 1;
    private float circleRadius = OUTER_CIRCLE_RADIUS;
    private float halfRadius = circleRadius / 2;
    private float minDotRadius = DOT_MIN_RADIUS;
    private float maxDotRadius = DOT_MAX_RADIUS;
    private float dotSpacing = DOT_SPACING;
    /**
     * dotScaleInterval is the level span over which one dot shrinks and regrows, and dotStartDelay
     * is how far each next dot's span is shifted.
     */
    private int dotScaleInterval;
    private int dotStartDelay;

    private Interpolator dotScaleDownInterpolator = new AccelerateDecelerateInterpolator();
    private Interpolator dotScaleUpInterpolator = new AccelerateDecelerateInterpolator();

    private float[] tmpPoint = new float[2];

    private int alpha = 255;
    /**
     * alpha / 255, used to scale each paint's base color alpha.
     */
    private float alphaFactor = 1;

    public LoadingDotsDrawable() {
        this(Color.WHITE);
    }

    public LoadingDotsDrawable(int ringColor) {
        // The cast selects the varargs constructor with a null array, which yields three dots in
        // the ring color.
        this(ringColor, (int[])null);
    }

    /**
     * A null, empty or one-element array gives three dots in that one color, or the ring color if
     * there is none. Two or more colors give one dot per color, and the passed array itself is
     * stored.
     */
    public LoadingDotsDrawable(int ringColor, int ... dotColors) {
        this.ringColor = ringColor;

        if (dotColors == null || dotColors.length <= 1) {
            numDots = NUM_DOTS;

            int baseColor = dotColors != null && dotColors.length != 0 ? dotColors[0] : ringColor;
            this.dotColors = new int[numDots];

            for (int idx = 0; idx < numDots; idx++) {
                this.dotColors[idx] = baseColor;
            }
        } else {
            this.numDots = dotColors.length;
            this.dotColors = dotColors;
        }

        // Order matters: the interval depends on numDots, and the paints need both numDots and
        // dotColors.
        calcDotScaleInterval();
        initPaints();
    }

    private void calcDotScaleInterval() {
        // With 3 dots: 30000 / 5 = 6000 and delay 2000, so the windows are 0..6000, 2000..8000 and
        // 4000..10000, and the last ends at the top of the level range. With 5 dots: 4285 and
        // 1428, so the last window is 5712..9997.
        dotScaleInterval = 30000 / (numDots + 2);
        dotStartDelay = dotScaleInterval / 3;
    }

    private void initPaints() {
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setColor(ringColor);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth(OUTER_CIRCLE_STROKE_WIDTH);

        dotPaints = new Paint[numDots];

        int dotColor;
        int lastColor;

        // lastColor is used for any dot index past the end of dotColors.
        if (dotColors != null && dotColors.length > 0) {
            lastColor = dotColors[dotColors.length - 1];
        } else {
            lastColor = ringColor;
        }

        for (int idx = 0; idx < numDots; idx++) {
            dotColor = dotColors != null && dotColors.length > idx ? dotColors[idx] : lastColor;

            Paint dotPaint = new Paint();
            dotPaint.setAntiAlias(true);
            dotPaint.setColor(dotColor);
            dotPaint.setStyle(Paint.Style.FILL);

            dotPaints[idx] = dotPaint;
        }
    }

    public void setInterpolator(Context context, int resID) {
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, resID);
        setInterpolator(interpolator);
    }

    /**
     * Takes effect at the next start(), which hands it to the animation. If it is null, start()
     * falls back to a linear interpolator.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    public Interpolator getDotScaleDownInterpolator() {
        return dotScaleDownInterpolator;
    }

    public void setDotScaleDownInterpolator(Interpolator dotScaleDownInterpolator) {
        this.dotScaleDownInterpolator = dotScaleDownInterpolator;
    }

    public Interpolator getDotScaleUpInterpolator() {
        return dotScaleUpInterpolator;
    }

    public void setDotScaleUpInterpolator(Interpolator dotScaleUpInterpolator) {
        this.dotScaleUpInterpolator = dotScaleUpInterpolator;
    }

    /**
     * Duration, repeat count and repeat mode are copied into the animation only in start().
     * Because start() does nothing while running, call stop() first to apply new values.
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setUseBounds(boolean use) {
        this.mUseBounds = use;
        // Recomputes the geometry right away from the current bounds.
        onBoundsChange(getBounds());
    }

    public void setInvertTransformation(boolean invert) {
        // When set, draw uses 10000 - level, so the dots animate from last to first.
        this.mInvert = invert;
    }

    public void setRepeatCount(int count) {
        this.mRepeatCount = count;
    }

    public void setRepeatMode(int repeatMode) {
        this.mRepeatMode = repeatMode;
    }

    public Interpolator getInterpolator() {
        return this.mInterpolator;
    }

    public int getDuration() {
        return this.mDuration;
    }

    public boolean isUsingBounds() {
        return this.mUseBounds;
    }

    public boolean isInvertingTransformation() {
        return this.mInvert;
    }

    public int getRepeatCount() {
        return this.mRepeatCount;
    }

    public int getRepeatMode() {
        return this.mRepeatMode;
    }

    @Override
    public void start() {
        // Calling start() again while running keeps the current animation going.
        if (this.mAnimating) {
            return;
        }

        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }

        if (mTransformation == null) {
            mTransformation = new Transformation();
        } else {
            mTransformation.clear();
        }

        if (mAnimation == null) {
            mAnimation = new AlphaAnimation(0f, 1f);
            mAnimation.setAnimationListener(this);
        } else {
            // Reset so that a reused animation begins again from its start.
            mAnimation.reset();
        }


        mAnimation.setRepeatMode(mRepeatMode);
        mAnimation.setRepeatCount(mRepeatCount);
        mAnimation.setDuration(mDuration);
        mAnimation.setInterpolator(mInterpolator);
        // The animation clock starts at the first getTransformation call in draw, not here.
        mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);

        mAnimating = true;
        // Requests the first draw, which starts the animation time.
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mAnimating;
    }

    @Override
    public void stop() {
        // Only clears the flag. The next draw then uses getLevel() and stops invalidating, and the
        // animation object is kept for the next start().
        mAnimating = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (circleScale <= 0) {
            return;
        }

        int originalLevel;

        if (mAnimating) {
            final long now = AnimationUtils.currentAnimationTimeMillis();
            // getTransformation returns false once the repeats are used up, so this frame is drawn
            // as the last animated one.
            mAnimating = mAnimation.getTransformation(now, mTransformation);
            float scale = mTransformation.getAlpha();
            // Maps progress to the Drawable level range; for example, alpha 0.25 becomes level
            // 2500.
            originalLevel = MathUtils.constrain(Math.round(scale * 10000f), 0, 10000);
        } else {
            originalLevel = getLevel();
        }
        int level = originalLevel;

        if (mInvert) {
            level = 10000 - level;
        }

        final Rect bounds;

        if (mUseBounds) {
            bounds = getBounds();
        } else {
            // The intrinsic-size rect centered in the bounds, filled by onBoundsChange.
            bounds = mTmpRect;
        }

        float cx = bounds.centerX();
        float cy = bounds.centerY();

        float outerRingHalfStrokeWidth = outerRingPaint.getStrokeWidth() / 2;

        // Subtracting half the stroke keeps the stroke's outer edge at circleRadius.
        canvas.drawCircle(cx, cy, circleRadius - outerRingHalfStrokeWidth, outerRingPaint);

        // Center of the first dot, from the row width 2r·n + s·(n−1). At scale 1 with 3 dots the
        // row is 120 + 30 = 150, so the centers fall at cx−55, cx and cx+55.
        float dotX = cx - ((float)(maxDotRadius * 2 * numDots + dotSpacing * (numDots - 1))) / 2 + maxDotRadius;
        float maxDotAmplitude = maxDotRadius - minDotRadius;

        Interpolator dotInterpolator;
        int levelMin;
        int levelMax;
        // Each dot's window is split in two: it shrinks during the first half and grows back
        // during the second.
        int halfLevelScale = dotScaleInterval / 2;

        Paint fillPaint = null;

        for (int idx = 0; idx < numDots; idx++) {
            // If dotPaints is shorter than numDots, the previous dot's paint is reused.
            if (idx < dotPaints.length) {
                fillPaint = dotPaints[idx];
            }

            if (fillPaint != null) {
                levelMin = dotStartDelay * idx;
                levelMax = levelMin + dotScaleInterval;

                // The comparisons are strict, so at exactly levelMin or levelMax the dot is drawn
                // at full size.
                if (level > levelMin && level < levelMax) {
                    int delta = level - levelMin;

                    // With 3 dots, dot 0 at level 1000 gets delta 3000 − 1000 = 2000 and lerp
                    // 0.667 while shrinking. At level 3000 delta is 0, so the radius is the
                    // minimum. At level 4500 delta is 1500 and lerp 0.5 while growing.
                    if (delta < halfLevelScale) {
                        delta = halfLevelScale - delta;
                        dotInterpolator = dotScaleDownInterpolator;
                    } else {
                        delta -= halfLevelScale;
                        dotInterpolator = dotScaleUpInterpolator;
                    }

                    float lerp = (float) delta / halfLevelScale;
                    float lerpValue = dotInterpolator.getInterpolation(lerp);

                    canvas.drawCircle(dotX, cy, minDotRadius + maxDotAmplitude * lerpValue, fillPaint);
                } else {
                    canvas.drawCircle(dotX, cy, maxDotRadius, fillPaint);
                }
            }

            dotX += (maxDotRadius * 2 + dotSpacing);
        }

        // Requests the next frame only while animating; once the animation ends, drawing stops
        // after that frame.
        if (mAnimating) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Repeating the same alpha does nothing.
        if (this.alpha == alpha) {
            return;
        }

        this.alpha = alpha;
        alphaFactor = ((float)alpha) / 255;

        // Scales the color's own alpha; for example, a color alpha of 128 with setAlpha(128) gives
        // round(0.502 × 128) = 64.
        int paintAlpha = Math.round(alphaFactor * Color.alpha(ringColor));
        outerRingPaint.setAlpha(paintAlpha);

        int dotColor;
        if (dotPaints != null) {
            if (dotColors != null && dotColors.length > 0) {
                // Starting from the last color makes indices past the end of dotColors reuse it,
                // matching initPaints.
                dotColor = dotColors[dotColors.length - 1];

                for (int idx = 0; idx < dotPaints.length; idx++) {
                    dotColor = dotColors.length > idx ? dotColors[idx] : dotColor;

                    Paint dotPaint = dotPaints[idx];
                    paintAlpha = Math.round(alphaFactor * Color.alpha(dotColor));
                    dotPaint.setAlpha(paintAlpha);
                }
            } else {
                paintAlpha = Math.round(alphaFactor * Color.alpha(ringColor));

                for (Paint dotPaint : dotPaints) {
                    dotPaint.setAlpha(paintAlpha);
                }
            }
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return false;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Asks for a redraw only when there is a drawable size.
        return circleScale > 0;
    }

    /**
     * Bounds of 500×250 give xScale 2 and yScale 1, hence circleScale 1 and ring radius 125, so
     * the drawing fits the smaller side. Without bounds scaling, mTmpRect becomes a centered
     * 250×250 rect at scale 1.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mUseBounds) {
            xScale = ((float)bounds.width()) / getIntrinsicWidth();
            yScale = ((float)bounds.height()) / getIntrinsicHeight();
        } else {
            Gravity.apply(Gravity.CENTER, getIntrinsicWidth(), getIntrinsicHeight(), bounds, mTmpRect);

            xScale = 1;
            yScale = 1;
        }

        // we use minimum since we want to ensure proper scaling
        circleScale = Math.min(xScale, yScale);

        circleRadius = OUTER_CIRCLE_RADIUS * circleScale;
        halfRadius = circleRadius / 2;

        minDotRadius = DOT_MIN_RADIUS * circleScale;
        maxDotRadius = DOT_MAX_RADIUS * circleScale;
        dotSpacing = DOT_SPACING * circleScale;

        outerRingPaint.setStrokeWidth(OUTER_CIRCLE_STROKE_WIDTH * circleScale);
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

    @SuppressLint("NewApi")
    private Callback getCallbackCompat() {
        Callback callback;

        if (android.os.Build.VERSION.SDK_INT < 11) {
            // getCallback() is not available, read the field via reflection
            try {
                Field mCallback = Drawable.class.getDeclaredField("mCallback");
                mCallback.setAccessible(true);
                callback = (Callback)mCallback.get(this);
            } catch (IllegalArgumentException e) {
                callback = null;
            } catch (IllegalAccessException e) {
                callback = null;
            } catch (NoSuchFieldException e) {
                callback = null;
            }
        } else {
            callback = getCallback();
        }

        return callback;
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(0, 0, 0, 0);
        return false;
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public int getOpacity() {
        // Translucent because the areas outside the ring and the dots stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Triggered from the animation listener methods below with this drawable and the Animation.
     */
    public final AnimationEvent animationStartEventHandler = new AnimationEvent();

    public final AnimationEvent animationRepeatEventHandler = new AnimationEvent();

    public final AnimationEvent animationEndEventHandler = new AnimationEvent();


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

    /**
     * Overriding trigger in a class declared in this package lets the drawable call it, since
     * Event's protected method belongs to another package.
     */
    public static class AnimationEvent extends Event<LoadingDotsDrawable, Animation> {
        @Override
        protected void trigger(LoadingDotsDrawable sender, Animation data) {
            super.trigger(sender, data);
        }
    }
}
