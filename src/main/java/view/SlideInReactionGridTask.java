package view;

/**
 * Runnable that holds only the player; running it calls player.slideInReactionGrid with no arguments.
 */
final class SlideInReactionGridTask implements Runnable {

	private final DumbstruckPlayer player;

	private SlideInReactionGridTask(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Runnable create(final DumbstruckPlayer player) {
		return new SlideInReactionGridTask(player);
	}

	public static Runnable of(final DumbstruckPlayer player) {
		return new SlideInReactionGridTask(player);
	}

	@Override
	public void run() {
		player.slideInReactionGrid();
	}
}
