/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Boolean argument to the static forwardReactionThumbReadyToSource; a sender of another type
 * throws ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetReactionThumbReadyToSource implements EventTarget {
  private final PropertyToSource source;

  private SetReactionThumbReadyToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetReactionThumbReadyToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardReactionThumbReadyToSource(source, (DumbstruckPlayer) sender,
        (Boolean) args);
  }
}
