package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import event.Event;

/**
 * A drawable that draws another drawable scaled about its centre. The scale animates from
 * fromScale to toScale and, with repeats, back again.
 */
public class AnimatedScaleDrawable extends Drawable implements Drawable.Callback, Animatable, Animation.AnimationListener {

    private Drawable drawable;

    // the scale used while not animating
    private float scale = 1f;
    private float fromScale = 1f;
    private float toScale = 1f;

    // total animation duration
    private int mDuration = 1000;
    // repeat count of the animation
    private int mRepeatCount = -1; // 0 or greater for specific repeat, or a value less than 0 for infinite
    // if true the wrapped drawable fills the bounds
    // if false it keeps its intrinsic size and is centered within the bounds
    private boolean mUseBounds = true;
    // indicates if the animation is running
    private boolean mAnimating = false;

    private AlphaAnimation mAnimation;
    private final Transformation mTransformation = new Transformation();

    public AnimatedScaleDrawable(Drawable drawable) {
        setDrawable(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Null leaves nothing to draw.
     */
    public void setDrawable(Drawable drawable) {
        if (this.drawable != null) {
            this.drawable.setCallback(null);
        }

        this.drawable = drawable;

        if (drawable != null) {
            drawable.setCallback(this);
            onBoundsChange(getBounds());
        }
        invalidateSelf();
    }

    public void setUseBounds(boolean use) {
        this.mUseBounds = use;
        onBoundsChange(getBounds());
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setRepeatCount(int count) {
        this.mRepeatCount = count;
    }

    public float getFromScale() {
        return fromScale;
    }

    public void setFromScale(float fromScale) {
        this.fromScale = fromScale;
    }

    public float getToScale() {
        return toScale;
    }

    public void setToScale(float toScale) {
        this.toScale = toScale;
    }

    /**
     * The scale drawn while no animation runs.
     */
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /**
     * Does nothing while already running. Duration and repeat count are read here. Repeats run
     * back and forth, so the drawable pulses between the two scales.
     */
    @Override
    public void start() {
        if (mAnimating) {
            return;
        }

        if (mAnimation == null) {
            mAnimation = new AlphaAnimation(0f, 1f);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setAnimationListener(this);
        } else {
            mAnimation.reset();
        }
        mTransformation.clear();

        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(mRepeatCount);
        mAnimation.setDuration(mDuration);
        // The clock starts at the first drawn frame, not at this call.
        mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);

        mAnimating = true;
        invalidateSelf();
    }

    /**
     * Only clears the flag; the scale reached so far stays.
     */
    @Override
    public void stop() {
        mAnimating = false;
    }

    @Override
    public boolean isRunning() {
        return mAnimating;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mAnimating) {
            // The animation is only a clock: its alpha runs from 0 to 1 and back on repeats.
            mAnimating = mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            scale = fromScale + (toScale - fromScale) * mTransformation.getAlpha();
        }

        if (drawable != null) {
            Rect bounds = getBounds();
            int saveCount = canvas.save();
            canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        // Requests the next frame while animating.
        if (mAnimating) {
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            if (mUseBounds) {
                drawable.setBounds(bounds);
            } else {
                Rect rect = new Rect();
                Gravity.apply(Gravity.CENTER, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bounds, rect);
                drawable.setBounds(rect);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return drawable != null && drawable.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return drawable != null && drawable.setLevel(level);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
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

    public final AnimationEvent animationEndEventHandler = new AnimationEvent();

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Fired while draw() advances the animation, so only while the drawable is being drawn.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        animationEndEventHandler.trigger(this, animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Overriding the protected trigger in this package lets the drawable call it.
     */
    public static class AnimationEvent extends Event<AnimatedScaleDrawable, Animation> {
        @Override
        protected void trigger(AnimatedScaleDrawable sender, Animation data) {
            super.trigger(sender, data);
        }
    }
}
