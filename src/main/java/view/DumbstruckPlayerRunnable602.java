package view;

/**
 * Runnable that holds only the player; running it calls player.lambda$null$602 with no arguments.
 */
final class DumbstruckPlayerRunnable602 implements Runnable {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerRunnable602(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable602(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable602(player);
	}

	@Override
	public void run() {
		player.lambda$null$602();
	}
}
