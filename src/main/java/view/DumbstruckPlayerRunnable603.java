package view;

/**
 * Runnable that holds only the player; running it calls player.lambda$null$603 with no arguments.
 */
final class DumbstruckPlayerRunnable603 implements Runnable {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerRunnable603(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable603(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable603(player);
	}

	@Override
	public void run() {
		player.lambda$null$603();
	}
}
