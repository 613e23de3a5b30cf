/*
 * Adapts a player into a Consumer that casts each accepted value to CacheRequestEventArgs and
 * passes it to onContentVideoCacheRequestComplete on that player.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class ContentVideoCacheRequestCompleteConsumer implements Consumer
{
    private final DumbstruckPlayer player;

    private ContentVideoCacheRequestCompleteConsumer(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Consumer get(final DumbstruckPlayer player)
    {
        return new ContentVideoCacheRequestCompleteConsumer(player);
    }

    public static Consumer of(final DumbstruckPlayer player)
    {
        return new ContentVideoCacheRequestCompleteConsumer(player);
    }

    @Override
    public void accept(final Object value)
    {
        // A value of any other type fails here with ClassCastException and the player is not
        // called; null passes the cast and is forwarded as null.
        player.onContentVideoCacheRequestComplete((CacheRequestEventArgs)value);
    }
}
