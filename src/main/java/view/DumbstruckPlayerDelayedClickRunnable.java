/*
 * The gesture listener posts this Runnable with a delay after a single tap. When it runs, it calls
 * onDelayedSingleTap, which reports the click only if no double tap was handled in between.
 */
package view;

final class DumbstruckPlayerDelayedClickRunnable implements Runnable {

	private final DumbstruckPlayerGestureListener listener;

	private DumbstruckPlayerDelayedClickRunnable(final DumbstruckPlayerGestureListener listener) {
		this.listener = listener;
	}

	private static Runnable create(final DumbstruckPlayerGestureListener listener) {
		return new DumbstruckPlayerDelayedClickRunnable(listener);
	}

	public static Runnable of(final DumbstruckPlayerGestureListener listener) {
		return new DumbstruckPlayerDelayedClickRunnable(listener);
	}

	@Override
	public void run() {
		listener.onDelayedSingleTap();
	}
}
