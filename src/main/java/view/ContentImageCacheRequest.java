/*
 * Wraps the player as a Consumer that casts each argument to CacheRequestEventArgs and passes it
 * to onContentImageCacheRequestComplete; another argument type throws ClassCastException.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class ContentImageCacheRequest implements Consumer {
  private final DumbstruckPlayer player;

  private ContentImageCacheRequest(DumbstruckPlayer player) {
    this.player = player;
  }

  public static Consumer create(DumbstruckPlayer player) {
    return new ContentImageCacheRequest(player);
  }

  @Override public void accept(Object args) {
    player.onContentImageCacheRequestComplete((CacheRequestEventArgs) args);
  }
}
