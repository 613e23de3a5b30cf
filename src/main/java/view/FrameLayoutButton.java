/*
 * Makes a FrameLayout act as a single button that takes every touch from its children and shows
 * pressed or released state through alpha and scale. onTouchEvent passes touches to onTouch, which
 * flips isPressed on down and on up or cancel, calls the listeners, sets the alpha and may start a
 * scale animation. startScaleAnimation runs one animation at a time and, when it ends, starts
 * again if the pressed state changed in the meantime. The setters apply a new alpha or scale at
 * once only when it matches the current state.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

import view.listener.OnPressListener;
import view.listener.OnReleaseListener;

/**
 * A {@link FrameLayout} that acts as a button, with alpha and scale for the pressed and released states.
 */
public class FrameLayoutButton extends FrameLayout {

    /**
     * Length of each scale animation in milliseconds.
     */
    private int scaleAnimationDuration = 200;

    private boolean isPressed;
    /**
     * Set while a scale animation runs so that new requests and the scale setters leave the view's
     * scale to that animation's end action.
     */
    private boolean isPressedScaleAnimationRunning;
    private float pressedAlpha = 1;
    private float releasedAlpha = 1;
    private float pressedScale = 1;
    private float releasedScale = 1;

    private OnPressListener onPress;
    private OnReleaseListener onRelease;

    public FrameLayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);

        TypedValue tv = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutButton, defStyleAttr, 0);
        // Only the attributes present in XML or the style are visited, so absent ones keep their
        // field defaults.
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            a.getValue(attr, tv);

            switch (attr) {
                case R.styleable.FrameLayoutButton_scaleAnimationDuration:
                    // The duration is read only from an integer value, and any other value type is
                    // skipped.
                    if (tv.type == TypedValue.TYPE_INT_DEC || tv.type == TypedValue.TYPE_INT_HEX) {
                        setScaleAnimationDuration(a.getInt(attr, scaleAnimationDuration));
                    }
                    break;
                case R.styleable.FrameLayoutButton_pressedAlpha:
                    if (tv.type == TypedValue.TYPE_FLOAT) {
                        setPressedAlpha(a.getFloat(attr, pressedAlpha));
                    }
                    if (tv.type == TypedValue.TYPE_FRACTION) {
                        // With base 1, a fraction value such as "50%" is read as 0.5.
                        setPressedAlpha(a.getFraction(attr, 1, 1, pressedAlpha));
                    }
                    break;
                case R.styleable.FrameLayoutButton_releasedAlpha:
                    if (tv.type == TypedValue.TYPE_FLOAT) {
                        setReleasedAlpha(a.getFloat(attr, releasedAlpha));
                    }
                    if (tv.type == TypedValue.TYPE_FRACTION) {
                        setReleasedAlpha(a.getFraction(attr, 1, 1, releasedAlpha));
                    }
                    break;
                case R.styleable.FrameLayoutButton_pressedScale:
                    if (tv.type == TypedValue.TYPE_FLOAT) {
                        setPressedScale(a.getFloat(attr, pressedScale));
                    }
                    if (tv.type == TypedValue.TYPE_FRACTION) {
                        setPressedScale(a.getFraction(attr, 1, 1, pressedScale));
                    }
                    break;
                case R.styleable.FrameLayoutButton_releasedScale:
                    if (tv.type == TypedValue.TYPE_FLOAT) {
                        setReleasedScale(a.getFloat(attr, releasedScale));
                    }
                    if (tv.type == TypedValue.TYPE_FRACTION) {
                        setReleasedScale(a.getFraction(attr, 1, 1, releasedScale));
                    }
                    break;
                case R.styleable.FrameLayoutButton_android_clickable:
                    setClickable(a.getBoolean(attr, true));
                    break;
            }
        }
        a.recycle();
    }

    public FrameLayoutButton(Context context) {
        this(context, null, 0);
    }

    public FrameLayoutButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true for every event, so children never get touches and this view handles the
        // whole gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handledTouch = false;
        if (isEnabled()) {
            handledTouch = onTouch(this, event);
        }
        // super.onTouchEvent always runs, even when disabled, so standard click handling still
        // applies, and the event counts as handled if either side handled it.
        return super.onTouchEvent(event) || handledTouch;
    }

    protected boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The isPressed guard keeps a repeated down from calling the press listener twice.
                if (!this.isPressed) {
                    this.isPressed = true;
                    setAlpha(pressedAlpha);
                    if (onPress != null) {
                        onPress.onPress(v);
                    }
                    if (needScaleAnimation()) {
                        startScaleAnimation();
                    }
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops ancestors such as scrolling containers from taking over the
                        // gesture once the button is pressed.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Returning true for down makes the view receive the later up or cancel.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.isPressed) {
                    this.isPressed = false;
                    if (onRelease != null) {
                        // The release listener is called before the alpha changes back.
                        onRelease.onRelease(v);
                    }
                    setAlpha(releasedAlpha);
                    if (needScaleAnimation()) {
                        startScaleAnimation();
                    }
                }
                return true;
            default:
                // Other actions, such as moves, are not handled here.
                return false;
        }
    }

    private boolean needScaleAnimation() {
        // Animates only if either scale is strictly between 0 and 1: pressed 0.9 gives true, while
        // pressed 1.1 with released 1 gives false, so a button that only grows never animates.
        return (pressedScale > 0 && pressedScale < 1) || (releasedScale > 0 && releasedScale < 1);
    }

    private void startScaleAnimation() {
        final float destScale = getScaleForCurrentPressedState();
        // A request made while an animation runs is ignored, and the end action below catches up
        // with it.
        if (!this.isPressedScaleAnimationRunning && (getScaleX() != destScale || getScaleY() != destScale)) {
            this.isPressedScaleAnimationRunning = true;
            // The state is captured so the end action can tell whether a press or release came in
            // during the animation.
            final boolean wasPressed = this.isPressed;
            animate().scaleX(destScale).scaleY(destScale).setInterpolator(new LinearInterpolator()).setDuration(this.scaleAnimationDuration).withEndAction(() -> {
                // The end action snaps to the exact scale for the captured state, using the
                // current field values.
                setScaleX(getScaleForPressedState(wasPressed));
                setScaleY(getScaleForPressedState(wasPressed));
                FrameLayoutButton.this.isPressedScaleAnimationRunning = false;
                // E.g. pressed scale 0.9 and a release 100 ms into the 200 ms shrink: the release
                // request is ignored, then this check starts the grow back to 1.
                if (wasPressed != isPressed) {
                    startScaleAnimation();
                }
            });
        }
    }

    private float getScaleForCurrentPressedState() {
        return getScaleForPressedState(isPressed);
    }

    private float getScaleForPressedState(boolean isPressed) {
        return isPressed ? pressedScale : releasedScale;
    }

    public OnPressListener getOnPress() {
        return onPress;
    }

    public void setOnPress(OnPressListener onPress) {
        this.onPress = onPress;
    }

    public OnReleaseListener getOnRelease() {
        return onRelease;
    }

    public void setOnRelease(OnReleaseListener onRelease) {
        this.onRelease = onRelease;
    }

    public int getScaleAnimationDuration() {
        return scaleAnimationDuration;
    }

    public void setScaleAnimationDuration(int scaleAnimationDuration) {
        this.scaleAnimationDuration = scaleAnimationDuration;
    }

    public float getPressedAlpha() {
        return pressedAlpha;
    }

    public void setPressedAlpha(float pressedAlpha) {
        if (this.pressedAlpha != pressedAlpha) {
            this.pressedAlpha = pressedAlpha;
            // A new pressed alpha is shown now only while pressed and is otherwise used on the
            // next press.
            if (isPressed) {
                setAlpha(pressedAlpha);
            }
        }
    }

    public float getReleasedAlpha() {
        return releasedAlpha;
    }

    public void setReleasedAlpha(float releasedAlpha) {
        if (this.releasedAlpha != releasedAlpha) {
            this.releasedAlpha = releasedAlpha;
            if (!isPressed) {
                setAlpha(releasedAlpha);
            }
        }
    }

    public float getPressedScale() {
        return pressedScale;
    }

    public void setPressedScale(float pressedScale) {
        if (this.pressedScale != pressedScale) {
            this.pressedScale = pressedScale;
            // While an animation runs, its end action applies the new scale instead.
            if (!this.isPressedScaleAnimationRunning) {
                setScaleX(getScaleForCurrentPressedState());
                setScaleY(getScaleForCurrentPressedState());
            }
        }
    }

    public float getReleasedScale() {
        return releasedScale;
    }

    public void setReleasedScale(float releasedScale) {
        if (this.releasedScale != releasedScale) {
            this.releasedScale = releasedScale;
            if (!this.isPressedScaleAnimationRunning) {
                setScaleX(getScaleForCurrentPressedState());
                setScaleY(getScaleForCurrentPressedState());
            }
        }
    }
}
