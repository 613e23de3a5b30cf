/*
 * Relays a status event to the player's onContentPlayerStatusChanged, casting the sender to
 * VideoPlayerView and the argument to Integer; mismatched types throw ClassCastException.
 */
package view;

import event.EventTarget;

final class ContentPlayerStatusChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private ContentPlayerStatusChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ContentPlayerStatusChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onContentPlayerStatusChanged((VideoPlayerView) sender, (Integer) args);
  }
}
