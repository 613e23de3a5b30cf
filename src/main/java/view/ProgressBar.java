/*
 * A ProgressBar that can pulse its secondary progress layer, fading the layer's alpha in and out
 * while drawing it shifted by a fixed offset. The pulse runs only while all of these hold: the bar
 * is determinate, visible and attached, animateSecondary is on, and the progress drawable has a
 * secondary progress layer. Every change to these conditions goes through
 * startStopSecondaryAnimation. The caller's secondary value is kept apart, so the offset can be
 * added and removed without losing it, and onDraw advances the fade on each frame.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.evdevo.dumbstruck.R;

public class ProgressBar extends android.widget.ProgressBar {
    /**
     * The layer with id secondaryProgress in the progress drawable; null when there is none, which
     * keeps the pulse off.
     */
    private Drawable secondaryDrawable;
    private Animation secondaryAnimation;
    private Interpolator secondaryInterpolator;
    private Transformation secondaryTransformation;
    private boolean isAttachedToWindow;
    private boolean isAnimatingSecondary;
    /**
     * The secondary progress last set by callers, before any offset is added.
     */
    private int preservedSecondaryProgress;
    private boolean animateSecondary = false;
    private int secondaryAnimationDuration = 500; //milliseconds
    /**
     * Added to the shown secondary progress only while the pulse runs.
     */
    private int secondaryAnimatingOffset = 0;
    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedValue typedValue = new TypedValue();
        // An attribute is applied only when its value has the expected type: boolean for the first
        // handled case, and decimal or hex integer for the other two. Any other value leaves the
        // default. Values go through the setters so the pulse state updates at once.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyle, 0);

        int N = a.getIndexCount();

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            a.getValue(attr,typedValue);
            switch (attr) {
                case 0:
                    if(typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                        setAnimateSecondary(
                                a.getBoolean(
                                        attr,
                                        animateSecondary
                                )
                        );
                    }

                    break;
                case 1:
                    if(typedValue.type == TypedValue.TYPE_INT_DEC || typedValue.type == TypedValue.TYPE_INT_HEX) {
                        setSecondaryAnimationDuration(
                                a.getInt(
                                        attr,
                                        secondaryAnimationDuration
                                )

                        );
                    }
                    break;
                case 2:
                    if(typedValue.type == TypedValue.TYPE_INT_DEC || typedValue.type == TypedValue.TYPE_INT_HEX) {
                        setSecondaryAnimatingOffset(
                                a.getInt(
                                        attr,
                                        secondaryAnimatingOffset
                                )

                        );
                    }
                    break;

            }
        }

        // Returns the TypedArray for reuse, so it must not be read after this.
        a.recycle();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Reads the fade at this frame's drawing time and sets the layer alpha before the bar
        // draws; an alpha of 0.5 gives 127. Posting another invalidate keeps frames coming while
        // the pulse runs.
        if(isAnimatingSecondary && secondaryAnimation!=null && secondaryTransformation != null && secondaryDrawable != null) {
            long time = getDrawingTime();
            secondaryAnimation.getTransformation(time, secondaryTransformation);

            int alphaValue = (int)(255.0f * secondaryTransformation.getAlpha());
            secondaryDrawable.setAlpha(alphaValue);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }

    /**
     * Stores the raw value and shows it shifted while pulsing: 40 with an offset of 10 shows as
     * 50, while the stored value stays 40.
     */
    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        preservedSecondaryProgress = secondaryProgress;
        super.setSecondaryProgress(
                isAnimatingSecondary ?
                        secondaryProgress + secondaryAnimatingOffset :
                        secondaryProgress
        );
    }

    /**
     * Re-applies the stored value with or without the offset. It is used after the pulse starts or
     * stops, or after the offset changes.
     */
    protected void setSecondaryProgressWithOffset() {
        if(isAnimatingSecondary) {
            super.setSecondaryProgress(
                    preservedSecondaryProgress + secondaryAnimatingOffset
            );
        } else {
            super.setSecondaryProgress(
                    preservedSecondaryProgress
            );
        }
    }

    /**
     * Sets up a linear fade from 0 to 1 that reverses forever, so at the default 500 ms the layer
     * takes 500 ms to fade in and 500 ms to fade out. Objects are reused and reset between runs.
     * START_ON_FIRST_FRAME makes timing begin at the first onDraw, and postInvalidate makes that
     * draw happen.
     */
    protected void startSecondaryAnimation() {
        if(!isAnimatingSecondary) {
            isAnimatingSecondary = true;
            if (secondaryInterpolator == null) {
                secondaryInterpolator = new LinearInterpolator();
            }

            if (secondaryTransformation == null) {
                secondaryTransformation = new Transformation();
            } else {
                secondaryTransformation.clear();
            }

            if (secondaryAnimation == null) {
                secondaryAnimation = new AlphaAnimation(0.0f, 1.0f);
            } else {
                secondaryAnimation.reset();
            }

            secondaryAnimation.setRepeatMode(Animation.REVERSE);
            secondaryAnimation.setRepeatCount(Animation.INFINITE);
            secondaryAnimation.setDuration(secondaryAnimationDuration);
            secondaryAnimation.setInterpolator(secondaryInterpolator);
            secondaryAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
            setSecondaryProgressWithOffset();
            postInvalidate();
        }
    }

    /**
     * Restores full opacity and the unshifted value; does nothing when no pulse is running.
     */
    protected void stopSecondaryAnimation() {
        if(isAnimatingSecondary) {
            isAnimatingSecondary = false;
            if(secondaryDrawable != null) {
                secondaryDrawable.setAlpha(255);
            }
            setSecondaryProgressWithOffset();
            postInvalidate();
        }
    }

    /**
     * Anything but a LayerDrawable gives null.
     */
    protected Drawable getSecondaryDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof LayerDrawable) {
            return ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.secondaryProgress);
        } else {
            return null;
        }
    }

    /**
     * If any condition fails the pulse stops; otherwise it starts. Both calls do nothing when
     * already in that state, so this is safe to call on every change.
     */
    protected void startStopSecondaryAnimation() {
        if (
                isIndeterminate() ||
                !animateSecondary ||
                getVisibility() != VISIBLE ||
                !isAttachedToWindow ||
                secondaryDrawable == null
                ) {
            stopSecondaryAnimation();
        } else {
            startSecondaryAnimation();
        }
    }
    @Override
    public void setProgressDrawable(Drawable d) {
        // The layer is looked up again only when a different drawable is set.
        if (getProgressDrawable() != d) {
            secondaryDrawable = getSecondaryDrawable(d);
        }
        super.setProgressDrawable(d);
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        startStopSecondaryAnimation();
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        startStopSecondaryAnimation();
    }

    /**
     * Also called when an ancestor's visibility changes.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        startStopSecondaryAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        startStopSecondaryAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        startStopSecondaryAnimation();
    }

    public boolean getAnimateSecondary() {
        return animateSecondary;
    }

    public void setAnimateSecondary(boolean animate) {
        if(animateSecondary != animate) {
            animateSecondary = animate;
            startStopSecondaryAnimation();
        }
    }

    public int getSecondaryAnimationDuration() {
        return secondaryAnimationDuration;
    }

    /**
     * Stopping first forces a restart with the new duration, because startSecondaryAnimation does
     * nothing while a pulse is running.
     */
    public void setSecondaryAnimationDuration(int millis) {
        if(secondaryAnimationDuration != millis) {
            secondaryAnimationDuration = millis;
            stopSecondaryAnimation();
            startStopSecondaryAnimation();
        }
    }

    public int getSecondaryAnimatingOffset() {
        return secondaryAnimatingOffset;
    }

    public void setSecondaryAnimatingOffset(int offset) {
        if(secondaryAnimatingOffset != offset) {
            secondaryAnimatingOffset = offset;
            setSecondaryProgressWithOffset();
        }
    }

}
