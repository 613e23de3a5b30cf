package view;

/**
 * Runnable that holds only the player; running it calls player.hideReactionThumbIfStillFlagged with no arguments.
 */
final class HideReactionThumbTask implements Runnable {

	private final DumbstruckPlayer player;

	private HideReactionThumbTask(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new HideReactionThumbTask(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new HideReactionThumbTask(player);
	}

	@Override
	public void run() {
		player.hideReactionThumbIfStillFlagged();
	}
}
