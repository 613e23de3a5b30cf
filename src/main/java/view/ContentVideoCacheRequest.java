/*
 * Wraps the player as a Consumer that casts each argument to CacheRequestEventArgs and passes it
 * to onContentVideoCacheRequestComplete; another argument type throws ClassCastException.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class ContentVideoCacheRequest implements Consumer {
  private final DumbstruckPlayer player;

  private ContentVideoCacheRequest(DumbstruckPlayer player) {
    this.player = player;
  }

  public static Consumer create(DumbstruckPlayer player) {
    return new ContentVideoCacheRequest(player);
  }

  @Override public void accept(Object args) {
    player.onContentVideoCacheRequestComplete((CacheRequestEventArgs) args);
  }
}
