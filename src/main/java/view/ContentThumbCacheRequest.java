/*
 * Wraps the player as a Consumer that casts each argument to CacheRequestEventArgs and passes it
 * to onContentThumbCacheRequestComplete; another argument type throws ClassCastException.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class ContentThumbCacheRequest implements Consumer {
  private final DumbstruckPlayer player;

  private ContentThumbCacheRequest(DumbstruckPlayer player) {
    this.player = player;
  }

  public static Consumer create(DumbstruckPlayer player) {
    return new ContentThumbCacheRequest(player);
  }

  @Override public void accept(Object args) {
    player.onContentThumbCacheRequestComplete((CacheRequestEventArgs) args);
  }
}
