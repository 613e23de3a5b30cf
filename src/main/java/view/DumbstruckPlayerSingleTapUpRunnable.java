/*
 * Carries a tap's MotionEvent so that the gesture listener's single-tap handling can run later on
 * the player's main handler through handleSingleTapUp.
 */
package view;

import android.view.MotionEvent;

final class DumbstruckPlayerSingleTapUpRunnable implements Runnable {

	private final DumbstruckPlayerGestureListener listener;
	/**
	 * The event is kept as it was passed in; handleSingleTapUp reads its Y position only when the
	 * runnable runs.
	 */
	private final MotionEvent                     e;

	private DumbstruckPlayerSingleTapUpRunnable(final DumbstruckPlayerGestureListener listener, final MotionEvent e) {
		this.listener = listener;
		this.e = e;
	}

	private static Runnable create(final DumbstruckPlayerGestureListener listener, final MotionEvent e) {
		return new DumbstruckPlayerSingleTapUpRunnable(listener, e);
	}

	public static Runnable of(final DumbstruckPlayerGestureListener listener, final MotionEvent e) {
		return new DumbstruckPlayerSingleTapUpRunnable(listener, e);
	}

	@Override
	public void run() {
		listener.handleSingleTapUp(e);
	}
}
