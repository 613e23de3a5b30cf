/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Integer argument to the static forwardReactionPlayerStatusToSource; mismatched sender or
 * argument types throw ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetReactionPlayerStatusToSource implements EventTarget {
  private final PropertyToSource source;

  private SetReactionPlayerStatusToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetReactionPlayerStatusToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardReactionPlayerStatusToSource(source, (DumbstruckPlayer) sender,
        (Integer) args);
  }
}
