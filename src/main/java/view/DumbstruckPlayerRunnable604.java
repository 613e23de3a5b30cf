package view;

/**
 * Runnable that holds only the player; running it calls player.lambda$null$604 with no arguments.
 */
final class DumbstruckPlayerRunnable604 implements Runnable {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerRunnable604(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable604(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerRunnable604(player);
	}

	@Override
	public void run() {
		player.lambda$null$604();
	}
}
