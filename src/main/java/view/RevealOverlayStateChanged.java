/*
 * Relays an overlay state event to the player's onRevealOverlayStateChanged, casting the sender to
 * ReactRevealOverlay and the argument to Integer; mismatched types throw ClassCastException.
 */
package view;

import event.EventTarget;

final class RevealOverlayStateChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private RevealOverlayStateChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new RevealOverlayStateChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onRevealOverlayStateChanged((ReactRevealOverlay) sender, (Integer) args);
  }
}
