/*
 * Per-frame listener for ElevatedButton's scale animation, attached only on API 19 and above. Each
 * update passes the captured pressed state and the animator to updateScaleAnimation, which sets
 * the card elevation from the animated fraction, moving it toward 0 during a press run and back
 * toward the resting value during a release run.
 */
package view;

import android.animation.ValueAnimator;

final class ElevatedButtonUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	private final ElevatedButton button;
	private final boolean        pressed;

	private ElevatedButtonUpdateListener(final ElevatedButton button, final boolean pressed) {
		this.button = button;
		this.pressed = pressed;
	}

	private static ValueAnimator.AnimatorUpdateListener create(final ElevatedButton button, final boolean pressed) {
		return new ElevatedButtonUpdateListener(button, pressed);
	}

	public static ValueAnimator.AnimatorUpdateListener of(final ElevatedButton button, final boolean pressed) {
		return new ElevatedButtonUpdateListener(button, pressed);
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animator) {
		button.updateScaleAnimation(pressed, animator);
	}
}
