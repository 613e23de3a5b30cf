/*
 * End action for ElevatedButton's scale animation. It carries the pressed state the run animated
 * toward and passes it to finishScaleAnimation, which snaps the scale, updates the elevation and
 * may start another run.
 */
package view;

final class ElevatedButtonEndActionRunnable implements Runnable {

	private final ElevatedButton button;
	private final boolean        pressed;

	private ElevatedButtonEndActionRunnable(final ElevatedButton button, final boolean pressed) {
		this.button = button;
		this.pressed = pressed;
	}

	private static Runnable create(final ElevatedButton button, final boolean pressed) {
		return new ElevatedButtonEndActionRunnable(button, pressed);
	}

	public static Runnable of(final ElevatedButton button, final boolean pressed) {
		return new ElevatedButtonEndActionRunnable(button, pressed);
	}

	@Override
	public void run() {
		button.finishScaleAnimation(pressed);
	}
}
