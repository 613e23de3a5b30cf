/*
 * Relays a placeholder offset event to the player's onReactionPlaceholderOffsetChanged, casting
 * the sender to RecyclerViewPager and the argument to Point; mismatched types throw
 * ClassCastException.
 */
package view;

import event.EventTarget;

import util.Point;

final class ReactionPlaceholderOffsetChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private ReactionPlaceholderOffsetChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ReactionPlaceholderOffsetChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onReactionPlaceholderOffsetChanged((RecyclerViewPager) sender, (Point) args);
  }
}
