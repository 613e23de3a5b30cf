/*
 * Relays a table selection event to the player's placeholder-table selection handler, casting the
 * sender to PagerTableView and the argument to Integer; any other type throws ClassCastException.
 */
package view;

import event.EventTarget;

import view.table.PagerTableView;

final class AddTableSelectionListenersPager implements EventTarget {
  private final DumbstruckPlayer player;

  private AddTableSelectionListenersPager(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new AddTableSelectionListenersPager(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onPlaceholderTableSelectionChanged((PagerTableView) sender, (Integer) args);
  }
}
