package view;

/**
 * Runnable that carries an old and a new float and hands both to player.animateRecordStopButtonAndStartRecorder when run,
 * so the call can be posted for later.
 */
final class AnimateRecordStopButtonTask implements Runnable {

	private final DumbstruckPlayer player;
	private final float             old;
	private final float             new_;

	private AnimateRecordStopButtonTask(final DumbstruckPlayer player, final float old, final float new_) {
		this.player = player;
		this.old = old;
		this.new_ = new_;
	}

	private static Runnable create(final DumbstruckPlayer player, final float old, final float new_) {
		return new AnimateRecordStopButtonTask(player, old, new_);
	}

	public static Runnable of(final DumbstruckPlayer player, final float old, final float new_) {
		return new AnimateRecordStopButtonTask(player, old, new_);
	}

	@Override
	public void run() {
		player.animateRecordStopButtonAndStartRecorder(old, new_);
	}
}
