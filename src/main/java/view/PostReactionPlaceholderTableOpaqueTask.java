package view;

/**
 * Runnable that holds only the player; running it calls player.postMakeReactionPlaceholderTableOpaque with no arguments.
 */
final class PostReactionPlaceholderTableOpaqueTask implements Runnable {

	private final DumbstruckPlayer player;

	private PostReactionPlaceholderTableOpaqueTask(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new PostReactionPlaceholderTableOpaqueTask(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new PostReactionPlaceholderTableOpaqueTask(player);
	}

	@Override
	public void run() {
		player.postMakeReactionPlaceholderTableOpaque();
	}
}
