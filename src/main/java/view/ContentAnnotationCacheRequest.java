/*
 * Wraps the player as a single-argument Consumer that casts its argument to CacheRequestEventArgs
 * and passes it to onContentAnnotationCacheRequestComplete; another argument type throws
 * ClassCastException.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class ContentAnnotationCacheRequest implements Consumer {
  private final DumbstruckPlayer player;

  private ContentAnnotationCacheRequest(DumbstruckPlayer player) {
    this.player = player;
  }

  public static Consumer create(DumbstruckPlayer player) {
    return new ContentAnnotationCacheRequest(player);
  }

  @Override public void accept(Object args) {
    player.onContentAnnotationCacheRequestComplete((CacheRequestEventArgs) args);
  }
}
