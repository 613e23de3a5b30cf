package view;

/**
 * Runnable that carries the stop button's target scaleX and scaleY and hands both to player.animateRecordStopButtonAndStartRecorder when run,
 * so the call can be posted for later.
 */
final class AnimateRecordStopButtonTask implements Runnable {

	private final DumbstruckPlayer player;
	private final float             scaleX;
	private final float             scaleY;

	private AnimateRecordStopButtonTask(final DumbstruckPlayer player, final float scaleX, final float scaleY) {
		this.player = player;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	private static Runnable create(final DumbstruckPlayer player, final float scaleX, final float scaleY) {
		return new AnimateRecordStopButtonTask(player, scaleX, scaleY);
	}

	public static Runnable of(final DumbstruckPlayer player, final float scaleX, final float scaleY) {
		return new AnimateRecordStopButtonTask(player, scaleX, scaleY);
	}

	@Override
	public void run() {
		player.animateRecordStopButtonAndStartRecorder(scaleX, scaleY);
	}
}
