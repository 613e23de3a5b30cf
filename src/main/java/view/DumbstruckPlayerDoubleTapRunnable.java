/*
 * The gesture listener posts this Runnable to the player's main handler on a double tap.
 * handleDoubleTap then runs on that handler's thread, where it shares the canDoubleTap and
 * doubleTapped flags with the delayed single-tap check.
 */
package view;

final class DumbstruckPlayerDoubleTapRunnable implements Runnable {

	private final DumbstruckPlayerGestureListener listener;

	private DumbstruckPlayerDoubleTapRunnable(final DumbstruckPlayerGestureListener listener) {
		this.listener = listener;
	}

	private static Runnable create(final DumbstruckPlayerGestureListener listener) {
		return new DumbstruckPlayerDoubleTapRunnable(listener);
	}

	public static Runnable of(final DumbstruckPlayerGestureListener listener) {
		return new DumbstruckPlayerDoubleTapRunnable(listener);
	}

	@Override
	public void run() {
		listener.handleDoubleTap();
	}
}
