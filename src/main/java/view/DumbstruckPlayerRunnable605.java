package view;

/**
 * Runnable that holds only the player; running it calls player.lambda$null$605 with no arguments.
 */
final class DumbstruckPlayerRunnable605 implements Runnable {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerRunnable605(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable605(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable605(player);
	}

	@Override
	public void run() {
		player.lambda$null$605();
	}
}
