/*
 * A TextView that acts as a button with press feedback: on touch down it can dim to pressedAlpha
 * and scale toward pressedScale, and on up or cancel it returns to releasedAlpha (or the alpha
 * saved at press time) and releasedScale. Both onTouchEvent and the overridden setAlpha depend on
 * isPressed. Alpha set from outside while pressed is saved for release instead of being shown.
 * Scaling runs one animation at a time, and its end action starts a new one if the press state
 * flipped meanwhile. Values come from styled attributes or from setters that apply at once when
 * the current state allows.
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
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import view.listener.OnPressListener;
import view.listener.OnReleaseListener;

public class TextViewButton extends TextView {

	private OnPressListener onPress;
	private OnReleaseListener onRelease;
    /**
     * True from the first ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean isPressed;
	/**
	 * The alpha to restore on release when releasedAlpha is unset; setAlpha writes here while
	 * pressed.
	 */
	private float preservedAlpha;
	private int scaleAnimationDuration = 200;
	/**
	 * A negative value means unset: no dimming on press, or restoring preservedAlpha on release.
	 */
	private float pressedAlpha = -1.0f;
	private float releasedAlpha = -1.0f;
	/**
	 * 1.0 means no scaling; only values between 0 and 1 trigger the animation.
	 */
	private float pressedScale = 1.0f;
	private float releasedScale = 1.0f;
	/**
	 * Guards against starting a second scale animation before the running one's end action has
	 * fired.
	 */
	private boolean isPressedScaleAnimationRunning;

    public TextViewButton(Context context) {
        this(context, null);
    }

    public TextViewButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		TypedValue outValue = new TypedValue();
		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TextViewButton, defStyleAttr, 0);
		int n = styled.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = styled.getIndex(i);
			// get raw value
			styled.getValue(attr, outValue);
			// The indices follow R.styleable.TextViewButton order. Alphas and scales accept a
			// plain float or a fraction taken against base 1, e.g. "80%" gives 0.8. Values of
			// other types are skipped, and the defaults stay.
			switch (attr) {
				case 0:
					if (outValue.type == TypedValue.TYPE_FLOAT)
						setPressedAlpha(styled.getFloat(attr, pressedAlpha));
					if (outValue.type == TypedValue.TYPE_FRACTION)
						setPressedAlpha(styled.getFraction(attr, 1, 1, pressedAlpha));
					break;
				case 1:
					if (outValue.type == TypedValue.TYPE_FLOAT)
						setPressedScale(styled.getFloat(attr, pressedScale));
					if (outValue.type == TypedValue.TYPE_FRACTION)
						setPressedScale(styled.getFraction(attr, 1, 1, pressedScale));
					break;
				case 2:
					if (outValue.type == TypedValue.TYPE_FLOAT)
						setReleasedAlpha(styled.getFloat(attr, releasedAlpha));
					if (outValue.type == TypedValue.TYPE_FRACTION)
						setReleasedAlpha(styled.getFraction(attr, 1, 1, releasedAlpha));
					break;
				case 3:
					if (outValue.type == TypedValue.TYPE_FLOAT)
						setReleasedScale(styled.getFloat(attr, releasedScale));
					if (outValue.type == TypedValue.TYPE_FRACTION)
						setReleasedScale(styled.getFraction(attr, 1, 1, releasedScale));
					break;
				case 4:
					// The duration is read only when written as a decimal or hex integer, in
					// milliseconds.
					if (outValue.type == TypedValue.TYPE_INT_DEC || outValue.type == TypedValue.TYPE_INT_HEX)
						setScaleAnimationDuration(styled.getInt(attr, scaleAnimationDuration));
					break;
			}
		}
		styled.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        } else {
			// onTouch runs first so the press state changes even when super handles the event; the
			// event counts as consumed if either one does.
			boolean result = onTouch(this, event);

            return super.onTouchEvent(event) || result;
        }
    }

	// NOTE change alpha always to preservedAlpha, if pressed!
	@Override public void setAlpha(float alpha)
	{
		if (isPressed)
		{
			preservedAlpha = alpha;
		}
		else
		{
			super.setAlpha(alpha);
		}
	}

	protected boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A repeated ACTION_DOWN while already pressed does not overwrite preservedAlpha
				// with the dimmed value.
				if (!isPressed) {
					isPressed = true;

					preservedAlpha = getAlpha();
					// It only ever dims. Example: at alpha 1.0 with pressedAlpha 0.5 the view
					// shows 0.5, but at alpha 0.3 it stays 0.3.
					if (pressedAlpha >= 0 && preservedAlpha > pressedAlpha)
					{
						super.setAlpha(pressedAlpha);
					}

					if (onPress != null)
						onPress.onPress(v);

					if (needScaleAnimation())
					{
						startScaleAnimation();
					}

					ViewParent parent = getParent();
					// Keeps a scrolling parent from taking the gesture, so the matching up or
					// cancel reaches this view and releases it.
					if (parent != null)
						parent.requestDisallowInterceptTouchEvent(true);
				}

				return true;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (isPressed) {
					isPressed = false;

					if (onRelease != null)
						onRelease.onRelease(v);

					// super.setAlpha skips this class's own setAlpha override.
					if (releasedAlpha >= 0)
					{
						super.setAlpha(releasedAlpha);
					}
					else
					{
						super.setAlpha(preservedAlpha);
					}

					if (needScaleAnimation())
					{
						startScaleAnimation();
					}
                }

				return true;
			}
		}

		return false;
	}

	private boolean needScaleAnimation()
	{
		// Example: pressedScale 0.9 animates, while scales of 1.0 or 1.2 never start an animation.
		boolean needAnimateTo = (pressedScale > 0 && pressedScale < 1.0f) || (releasedScale > 0 && releasedScale < 1);
		return needAnimateTo;
	}

	private void startScaleAnimation()
	{
		float toScale = getScaleForCurrentPressedState();
		boolean isSameScale = getScaleX() == toScale && getScaleY() == toScale;

		// Does nothing if the view is already at the target scale or an animation is running; in
		// the second case the end action catches up.
		if (!isPressedScaleAnimationRunning && !isSameScale)
		{
			isPressedScaleAnimationRunning = true;
			// Captured so the end action knows which state this animation was aiming for.
			final boolean animTo = isPressed;
			animate()
					.scaleX(toScale)
					.scaleY(toScale)
					.setInterpolator(new LinearInterpolator())
					.setDuration(scaleAnimationDuration)
					.withEndAction(() -> onScaleAnimationEnd(animTo));
		}
	}

	@SuppressWarnings("unused")
	final void onScaleAnimationEnd(boolean animTo)
	{
		// Snaps to the exact target scale of the finished animation before clearing the guard
		// flag.
		setScaleX(getScaleForPressedState(animTo));
		setScaleY(getScaleForPressedState(animTo));
		isPressedScaleAnimationRunning = false;

		if (animTo != isPressed)
		{
			// 'isPressed' state changed from last animation start
			// need animate back to real 'isPressed' state
			startScaleAnimation();
		}
	}

	private float getScaleForCurrentPressedState()
	{
		return getScaleForPressedState(isPressed);
	}

	private float getScaleForPressedState(boolean pressed)
	{
		return pressed ? pressedScale : releasedScale;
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

	public int getScaleAnimationDuration()
	{
		return scaleAnimationDuration;
	}

	public void setScaleAnimationDuration(int scaleAnimationDuration)
	{
		this.scaleAnimationDuration = scaleAnimationDuration;
	}

	public float getPressedAlpha()
	{
		return pressedAlpha;
	}

	public void setPressedAlpha(float pressedAlpha)
	{
		if (this.pressedAlpha != pressedAlpha)
		{
			this.pressedAlpha = pressedAlpha;
			if (isPressed)
			{
				// Same rule as ACTION_DOWN: only dims, and an unset (-1) value shows the preserved alpha.
				super.setAlpha(pressedAlpha >= 0 && preservedAlpha > pressedAlpha ? pressedAlpha : preservedAlpha);
			}
		}
	}

	public float getReleasedAlpha()
	{
		return releasedAlpha;
	}

	public void setReleasedAlpha(float releasedAlpha)
	{
		if (this.releasedAlpha != releasedAlpha)
		{
			this.releasedAlpha = releasedAlpha;
			// While pressed, the new value only takes effect on release. This goes through the
			// overridden setAlpha, which here applies it directly.
			if (!isPressed && releasedAlpha >= 0)
			{
				setAlpha(releasedAlpha);
			}
		}
	}

	public float getPressedScale()
	{
		return pressedScale;
	}

	public void setPressedScale(float pressedScale)
	{
		if (this.pressedScale != pressedScale)
		{
			this.pressedScale = pressedScale;
			// While an animation runs, its end action settles the scale; otherwise it snaps at
			// once to the scale for the current press state.
			if (!isPressedScaleAnimationRunning)
			{
				setScaleX(getScaleForCurrentPressedState());
				setScaleY(getScaleForCurrentPressedState());
			}
		}
	}

	public float getReleasedScale()
	{
		return releasedScale;
	}

	public void setReleasedScale(float releasedScale)
	{
		if (this.releasedScale != releasedScale)
		{
			this.releasedScale = releasedScale;
			if (!isPressedScaleAnimationRunning)
			{
				setScaleX(getScaleForCurrentPressedState());
				setScaleY(getScaleForCurrentPressedState());
			}
		}
	}

}
