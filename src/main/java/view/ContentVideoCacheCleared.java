/*
 * Relays a cache-cleared event to the player's onContentVideoCacheCleared, casting the sender to
 * CacheStore and the argument to Boolean; mismatched types throw ClassCastException.
 */
package view;

import cache.CacheStore;

import event.EventTarget;

final class ContentVideoCacheCleared implements EventTarget {
  private final DumbstruckPlayer player;

  private ContentVideoCacheCleared(DumbstruckPlayer player) {
    this.player = player;
  }

  public static EventTarget create(DumbstruckPlayer player) {
    return new ContentVideoCacheCleared(player);
  }

  @Override public void accept(Object sender, Object args) {
    player.onContentVideoCacheCleared((CacheStore) sender, (Boolean) args);
  }
}
