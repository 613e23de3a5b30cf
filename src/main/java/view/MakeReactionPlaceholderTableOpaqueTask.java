package view;

/**
 * Runnable that holds only the player; running it calls player.makeReactionPlaceholderTableOpaque with no arguments.
 */
final class MakeReactionPlaceholderTableOpaqueTask implements Runnable {

	private final DumbstruckPlayer player;

	private MakeReactionPlaceholderTableOpaqueTask(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new MakeReactionPlaceholderTableOpaqueTask(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new MakeReactionPlaceholderTableOpaqueTask(player);
	}

	@Override
	public void run() {
		player.makeReactionPlaceholderTableOpaque();
	}
}
