/*
 * Binds a PropertyToSource to the player's reaction-recorder-ready event. When the event fires
 * with the player and a Boolean flag, accept passes the source and both values to the static
 * DumbstruckPlayer.forwardReactionRecorderReadyToSource.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class DumbstruckPlayerReactionRecorderReadyEvent implements EventTarget {

	private final PropertyToSource source;

	private DumbstruckPlayerReactionRecorderReadyEvent(final PropertyToSource source) {
		this.source = source;
	}

	private static EventTarget create(final PropertyToSource source) {
		return new DumbstruckPlayerReactionRecorderReadyEvent(source);
	}

	public static EventTarget of(final PropertyToSource source) {
		return new DumbstruckPlayerReactionRecorderReadyEvent(source);
	}

	@Override
	public void accept(final Object o, final Object o2) {
		// The first argument must be a DumbstruckPlayer and the second a Boolean, or a cast throws
		// ClassCastException.
		DumbstruckPlayer.forwardReactionRecorderReadyToSource(source, (DumbstruckPlayer) o, (Boolean) o2);
	}
}
