/*
 * Holds a PropertyToSource and, on each event, passes it with the sending DumbstruckPlayer and the
 * Boolean argument to the static forwardSalientToSource; mismatched types throw
 * ClassCastException.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class SetSalientToSource implements EventTarget {
  private final PropertyToSource source;

  private SetSalientToSource(PropertyToSource source) {
    this.source = source;
  }

  public static EventTarget create(PropertyToSource source) {
    return new SetSalientToSource(source);
  }

  @Override public void accept(Object sender, Object args) {
    DumbstruckPlayer.forwardSalientToSource(source, (DumbstruckPlayer) sender,
        (Boolean) args);
  }
}
