/*
 * Relays a list change event to the player's onReactionsChanged, casting the sender to an
 * ObservableList and the argument to ListChangedEvent.Args, so the handler sees both the list and
 * the change details.
 */
package view;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class ReactionsChanged implements EventTarget {
  private final DumbstruckPlayer player;

  private ReactionsChanged(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ReactionsChanged(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onReactionsChanged((ObservableList) sender,
        (ListChangedEvent.Args) args);
  }
}
