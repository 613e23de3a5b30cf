/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Float argument to the static forwardReactionLoadingProgressToSource, so the handler needs no
 * player reference of its own.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetReactionLoadingProgressReadyToSource implements EventTarget {
  private final PropertyToSource source;

  private SetReactionLoadingProgressReadyToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetReactionLoadingProgressReadyToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardReactionLoadingProgressToSource(source,
        (DumbstruckPlayer) sender, (Float) args);
  }
}
