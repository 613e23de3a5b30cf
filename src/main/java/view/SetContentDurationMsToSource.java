/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Integer argument to the static forwardContentDurationMsToSource; a sender of another type throws
 * ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetContentDurationMsToSource implements EventTarget {
  private final PropertyToSource source;

  private SetContentDurationMsToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetContentDurationMsToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardContentDurationMsToSource(source, (DumbstruckPlayer) sender,
        (Integer) args);
  }
}
