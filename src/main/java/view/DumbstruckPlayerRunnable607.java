package view;

/**
 * Runnable that holds only the player; running it calls player.lambda$null$607 with no arguments.
 */
final class DumbstruckPlayerRunnable607 implements Runnable {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerRunnable607(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable607(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable607(player);
	}

	@Override
	public void run() {
		player.lambda$null$607();
	}
}
