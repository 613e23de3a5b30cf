/*
 * Relays a reaction duration event to the player's onReactionPlayerDurationChanged, casting the
 * sender to VideoPlayerView and the argument to Integer; mismatched types throw
 * ClassCastException.
 */
package view;

import event.EventTarget;

final class ReactionPlayerDurationChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private ReactionPlayerDurationChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ReactionPlayerDurationChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onReactionPlayerDurationChanged((VideoPlayerView) sender, (Integer) args);
  }
}
