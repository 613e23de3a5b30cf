/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Float argument to the static forwardContentLoadingProgressToSource, so the handler needs no
 * player reference of its own.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetContentLoadingProgressReadyToSource implements EventTarget {
  private final PropertyToSource source;

  private SetContentLoadingProgressReadyToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetContentLoadingProgressReadyToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardContentLoadingProgressToSource(source,
        (DumbstruckPlayer) sender, (Float) args);
  }
}
