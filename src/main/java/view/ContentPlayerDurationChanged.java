/*
 * Relays a duration event to the player's onContentPlayerDurationChanged, casting the sender to
 * VideoPlayerView and the argument to Integer; mismatched types throw ClassCastException.
 */
package view;

import event.EventTarget;

final class ContentPlayerDurationChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private ContentPlayerDurationChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ContentPlayerDurationChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onContentPlayerDurationChanged((VideoPlayerView) sender, (Integer) args);
  }
}
