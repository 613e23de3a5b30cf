package view;

/**
 * Runnable that carries an old and a new float and hands both to player.lambda$null$609 when run,
 * so the call can be posted for later.
 */
final class DumbstruckPlayerRunnable609 implements Runnable {

	private final DumbstruckPlayer player;
	private final float             old;
	private final float             new_;

	private DumbstruckPlayerRunnable609(final DumbstruckPlayer player, final float old, final float new_) {
		this.player = player;
		this.old = old;
		this.new_ = new_;
	}

	private static Runnable create(final DumbstruckPlayer player, final float old, final float new_) {
		return new DumbstruckPlayerRunnable609(player, old, new_);
	}

	public static Runnable of(final DumbstruckPlayer player, final float old, final float new_) {
		return new DumbstruckPlayerRunnable609(player, old, new_);
	}

	@Override
	public void run() {
		player.lambda$null$609(old, new_);
	}
}
