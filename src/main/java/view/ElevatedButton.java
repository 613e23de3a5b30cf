/*
 * A CardView button that reacts to touch by switching its alpha and animating its scale between
 * pressed and released values, while fading its card elevation toward zero when pressed and back
 * when released. The constructor reads these values from styled attributes. onTouch tracks the
 * pressed state and fires the press and release listeners. startScaleAnimation runs one scale
 * animation at a time. finishScaleAnimation, called as that animation's end action, snaps to the
 * final scale and starts another run if the pressed state changed in the meantime.
 * preservedElevation holds the resting elevation that the update listener scales down and up.
 */
package view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.evdevo.dumbstruck.R;

import util.MathUtils;

import view.listener.OnPressListener;
import view.listener.OnReleaseListener;

public class ElevatedButton extends CardView {

	private final ViewConfiguration viewConfiguration;
	/**
	 * Length of the scale animation in milliseconds, passed to setDuration; the attribute in case
	 * 5 can override it.
	 */
	private int scaleAnimationDuration = 200;
	/**
	 * Alpha and scale for each state. The default of 1 leaves the view unchanged, and
	 * needScaleAnimation animates only a scale strictly between 0 and 1.
	 */
	private float pressedAlpha = 1f;
	private float releasedAlpha = 1f;
	private float pressedScale = 1f;
	private float releasedScale = 1f;
	/**
	 * Resting card elevation. The public setCardElevation keeps it up to date, while the animation
	 * code writes through super so that this value survives while the card is zeroed during a
	 * press.
	 */
	private float preservedElevation;

	private float touchX;
	private float touchY;

	private boolean isPressed;
	/**
	 * Prevents a second scale animation from starting; finishScaleAnimation clears it.
	 */
	private boolean isPressedScaleAnimationRunning;

	private OnPressListener   onPress;
	private OnReleaseListener onRelease;

	public ElevatedButton(final Context context) {
		this(context, null);
	}

	public ElevatedButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ElevatedButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		viewConfiguration = ViewConfiguration.get(context);
		setClickable(true);
		final TypedValue value = new TypedValue();
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElevatedButton, defStyleAttr, 0);
		// Visits only the attributes actually set in XML or the style; each case value is a
		// position in the ElevatedButton styleable array.
		for (int i = 0, count = a.getIndexCount(); i < count; i++) {
			final int attr = a.getIndex(i);
			a.getValue(attr, value);
			switch (attr) {
				case 0:
					setClickable(a.getBoolean(attr, true));
					break;
				case 1:
					// Alpha and scale accept either a plain float or a fraction; getFraction with
					// base 1 turns 50% into 0.5.
					if (value.type == TypedValue.TYPE_FLOAT) {
						setPressedAlpha(a.getFloat(attr, pressedAlpha));
					}
					if (value.type == TypedValue.TYPE_FRACTION) {
						setPressedAlpha(a.getFraction(attr, 1, 1, pressedAlpha));
					}
					break;
				case 3:
					if (value.type == TypedValue.TYPE_FLOAT) {
						setReleasedAlpha(a.getFloat(attr, releasedAlpha));
					}
					if (value.type == TypedValue.TYPE_FRACTION) {
						setReleasedAlpha(a.getFraction(attr, 1, 1, releasedAlpha));
					}
					break;
				case 2:
					if (value.type == TypedValue.TYPE_FLOAT) {
						setPressedScale(a.getFloat(attr, pressedScale));
					}
					if (value.type == TypedValue.TYPE_FRACTION) {
						setPressedScale(a.getFraction(attr, 1, 1, pressedScale));
					}
					break;
				case 4:
					if (value.type == TypedValue.TYPE_FLOAT) {
						setReleasedScale(a.getFloat(attr, releasedScale));
					}
					if (value.type == TypedValue.TYPE_FRACTION) {
						setReleasedScale(a.getFraction(attr, 1, 1, releasedScale));
					}
					break;
				case 5:
					if (value.type == TypedValue.TYPE_INT_HEX || value.type == TypedValue.TYPE_INT_DEC) {
						setScaleAnimationDuration(a.getInt(attr, scaleAnimationDuration));
					}
					break;
				case 6:
					// The background color is only applied here in edit mode
					if (isInEditMode()) {
						setCardBackgroundColor(a.getColor(attr, Color.WHITE));
					}
					break;
			}
		}
		a.recycle();

		// Captures the elevation the card has once construction finishes, as the resting value to
		// restore on release.
		preservedElevation = getCardElevation();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// Intercepts every touch, so child views never receive events and the whole card acts as
		// one button.
		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Press handling runs only when the view is enabled, but super.onTouchEvent is evaluated
		// first and so runs for every event, keeping CardView's own click handling.
		final boolean handle = isEnabled() && onTouch(event);
		return super.onTouchEvent(event) || handle;
	}

	protected boolean onTouch(final MotionEvent event) {
		boolean handle = false;
		// prevPressed lets the code below detect the change from pressed to released exactly once
		// per release.
		final boolean prevPressed = isPressed;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A repeated DOWN while already pressed does not fire onPress again or restart the
				// animation, but it still updates the touch point.
				if (!isPressed) {
					isPressed = true;

					setAlpha(pressedAlpha);
					if (onPress != null) {
						onPress.onPress(this);
					}

					if (needScaleAnimation()) {
						startScaleAnimation();
					}
				}
				touchX = event.getX();
				touchY = event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
				// CANCEL falls through to UP, so both end a press the same way; other actions
				// leave the state unchanged.
				isPressed = false;
			case MotionEvent.ACTION_UP:
				isPressed = false;
				break;
		}

		// Runs only on the change from pressed to released. For example, DOWN then UP gives
		// prevPressed true and isPressed false on the UP, so onRelease fires once.
		if (!isPressed && prevPressed) {
			if (onRelease != null) {
				onRelease.onRelease(this);
			}
			setAlpha(releasedAlpha);
			if (needScaleAnimation()) {
				startScaleAnimation();
			}
		}

		// Returns true while pressed and on the event that ends a press, so the gesture stays with
		// this view.
		return isPressed || prevPressed || handle;
	}

	private boolean needScaleAnimation() {
		// Returns true only when one of the scales lies strictly inside (0, 1); with both at the
		// default of 1, a press changes only the alpha.
		return (pressedScale > 0 && pressedScale < 1) ||
				(releasedScale > 0 && releasedScale < 1);
	}

	private void startScaleAnimation() {
		final float destScale = getScaleForCurrentPressedState();
		// Skips the run if one is already in progress, because finishScaleAnimation restarts for
		// the latest state, or if the view is already at the target scale.
		if (!isPressedScaleAnimationRunning && (getScaleX() != destScale || getScaleY() != destScale)) {
			isPressedScaleAnimationRunning = true;
			// The captured state tells the end action and the update listener which direction this
			// run was for, even if isPressed changes during the animation.
			final boolean pressedState = isPressed;
			animate()
					.scaleX(destScale)
					.scaleY(destScale)
					.setInterpolator(new LinearInterpolator())
					.setDuration(scaleAnimationDuration)
					.withEndAction(ElevatedButtonEndActionRunnable.of(this, pressedState));

			// The listener that fades elevation is attached only on API 19 and above; below that,
			// elevation changes in a single step in finishScaleAnimation.
			if (Build.VERSION.SDK_INT >= 19) {
				animate().setUpdateListener(ElevatedButtonUpdateListener.of(this, pressedState));
			}
		}
	}

	final void finishScaleAnimation(final boolean pressedState) {
		// Snaps to the exact target scale for the state this run animated toward.
		setScaleX(getScaleForPressedState(pressedState));
		setScaleY(getScaleForPressedState(pressedState));
		isPressedScaleAnimationRunning = false;
		// If the pressed state changed during the run, animate again toward the new state.
		// Otherwise set the elevation to 0 when pressed, or back to the resting value when
		// released, calling super so that preservedElevation is kept.
		if (pressedState != isPressed) {
			startScaleAnimation();
		}
		else if (pressedState && getCardElevation() != 0f) {
			super.setCardElevation(0f);
		} else if (!pressedState && getCardElevation() != preservedElevation) {
			super.setCardElevation(preservedElevation);
		}
	}

	final void updateScaleAnimation(final boolean pressedState, final ValueAnimator animator) {
		// Elevation fades linearly with the animation. With resting elevation E, a press run at
		// fraction 0.25 gives abs(1 - 0.25) * E = 0.75E, and a release run at 0.25 gives 0.25E.
		final float elevation = Math.abs((pressedState ? 1f : 0f) - animator.getAnimatedFraction()) * preservedElevation;
		super.setCardElevation(MathUtils.constrain(elevation, 0f, this.preservedElevation));
	}

	@Override
	public void setCardElevation(final float radius) {
		super.setCardElevation(radius);
		// Calls from outside also update the resting elevation, unlike the super calls made by the
		// animation code.
		preservedElevation = radius;
	}

	private float getScaleForCurrentPressedState() {
		return getScaleForPressedState(isPressed);
	}

	private float getScaleForPressedState(final boolean state) {
		return state ? pressedScale : releasedScale;
	}

	public OnPressListener getOnPress() {
		return onPress;
	}

	public void setOnPress(final OnPressListener onPress) {
		this.onPress = onPress;
	}

	public OnReleaseListener getOnRelease() {
		return onRelease;
	}

	public void setOnRelease(final OnReleaseListener onRelease) {
		this.onRelease = onRelease;
	}

	public int getScaleAnimationDuration() {
		return scaleAnimationDuration;
	}

	public void setScaleAnimationDuration(final int scaleAnimationDuration) {
		this.scaleAnimationDuration = scaleAnimationDuration;
	}

	public float getPressedAlpha() {
		return pressedAlpha;
	}

	public void setPressedAlpha(final float pressedAlpha) {
		// Setters ignore values equal to the current one; a changed alpha is applied at once only
		// if it belongs to the current state.
		if (this.pressedAlpha != pressedAlpha) {
			this.pressedAlpha = pressedAlpha;
			if (isPressed) {
				setAlpha(pressedAlpha);
			}
		}
	}

	public float getReleasedAlpha() {
		return releasedAlpha;
	}

	public void setReleasedAlpha(final float releasedAlpha) {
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

	public void setPressedScale(final float pressedScale) {
		if (this.pressedScale != pressedScale) {
			this.pressedScale = pressedScale;
			// A changed scale is applied immediately unless an animation is running, in which case
			// finishScaleAnimation sets the final scale.
			if (!isPressedScaleAnimationRunning) {
				setScaleX(getScaleForCurrentPressedState());
				setScaleY(getScaleForCurrentPressedState());
			}
		}
	}

	public float getReleasedScale() {
		return releasedScale;
	}

	public void setReleasedScale(final float releasedScale) {
		if (this.releasedScale != releasedScale) {
			this.releasedScale = releasedScale;
			// Same rule as setPressedScale: the new scale is applied to the current state only
			// when no animation is running.
			if (!isPressedScaleAnimationRunning) {
				setScaleX(getScaleForCurrentPressedState());
				setScaleY(getScaleForCurrentPressedState());
			}
		}
	}
}
