/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Boolean argument to the static forwardContentThumbReadyToSource; a sender of another type throws
 * ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetContentThumbReadyToSource implements EventTarget {
  private final PropertyToSource source;

  private SetContentThumbReadyToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetContentThumbReadyToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardContentThumbReadyToSource(source, (DumbstruckPlayer) sender,
        (Boolean) args);
  }
}
