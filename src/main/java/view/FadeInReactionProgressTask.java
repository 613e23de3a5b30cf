package view;

/**
 * Runnable that holds only the player; running it calls player.fadeInReactionProgressWithNewToken with no arguments.
 */
final class FadeInReactionProgressTask implements Runnable {

	private final DumbstruckPlayer player;

	private FadeInReactionProgressTask(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new FadeInReactionProgressTask(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new FadeInReactionProgressTask(player);
	}

	@Override
	public void run() {
		player.fadeInReactionProgressWithNewToken();
	}
}
