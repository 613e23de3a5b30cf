package view;

/**
 * Runnable that holds only the player; running it calls player.hideReactionGrid with no arguments.
 */
final class HideReactionGridTask implements Runnable {

	private final DumbstruckPlayer player;

	private HideReactionGridTask(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new HideReactionGridTask(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new HideReactionGridTask(player);
	}

	@Override
	public void run() {
		player.hideReactionGrid();
	}
}
