/*
 * Relays a reaction grid selection event to the player, casting the sender to SuperTableView and
 * the argument to Integer before calling onReactionGridSelectionChanged; mismatched types throw
 * ClassCastException.
 */
package view;

import event.EventTarget;

import view.table.SuperTableView;

final class AddTableSelectionListenersSuper implements EventTarget {
  private final DumbstruckPlayer player;

  private AddTableSelectionListenersSuper(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new AddTableSelectionListenersSuper(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onReactionGridSelectionChanged((SuperTableView) sender, (Integer) args);
  }
}
