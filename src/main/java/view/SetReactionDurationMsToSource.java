/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Integer argument to the static forwardReactionDurationMsToSource; a sender of another type
 * throws ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetReactionDurationMsToSource implements EventTarget {
  private final PropertyToSource source;

  private SetReactionDurationMsToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetReactionDurationMsToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardReactionDurationMsToSource(source, (DumbstruckPlayer) sender,
        (Integer) args);
  }
}
