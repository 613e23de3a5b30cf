/*
 * Adapts the player's content-video cache callback to the generic Consumer interface by handing
 * each accepted value to onContentVideoCacheRequestComplete on the held player.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class DumbstruckPlayerCacheConsumer implements Consumer {

	private final DumbstruckPlayer player;

	private DumbstruckPlayerCacheConsumer(final DumbstruckPlayer player) {
		this.player = player;
	}

	private static Consumer create(final DumbstruckPlayer player) {
		return new DumbstruckPlayerCacheConsumer(player);
	}

	public static Consumer of(final DumbstruckPlayer player) {
		return new DumbstruckPlayerCacheConsumer(player);
	}

	@Override
	public void accept(final Object evo) {
		// The argument must be a CacheRequestEventArgs, or the cast throws ClassCastException.
		player.onContentVideoCacheRequestComplete((CacheRequestEventArgs) evo);
	}
}
