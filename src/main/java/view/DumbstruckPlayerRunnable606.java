package view;

/**
 * Runnable that holds only the player; running it calls player.lambda$null$606 with no arguments.
 */
final class DumbstruckPlayerRunnable606 implements Runnable {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerRunnable606(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable606(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable606(player);
	}

	@Override
	public void run() {
		player.lambda$null$606();
	}
}
