/*
 * Relays a reaction status event to the player's onReactionPlayerStatusChanged, casting the sender
 * to VideoPlayerView and the argument to Integer; mismatched types throw ClassCastException.
 */
package view;

import event.EventTarget;

final class ReactionPlayerStatusChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private ReactionPlayerStatusChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ReactionPlayerStatusChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onReactionPlayerStatusChanged((VideoPlayerView) sender, (Integer) args);
  }
}
