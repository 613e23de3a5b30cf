/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * argument cast to Reaction to the static forwardCurrentReactionToSource; mismatched types throw
 * ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

import model.dumbstruck.Reaction;

final class SetCurrentReactionToSource implements EventTarget {
  private final PropertyToSource source;

  private SetCurrentReactionToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetCurrentReactionToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardCurrentReactionToSource(source, (DumbstruckPlayer) sender,
        (Reaction) args);
  }
}
