/*
 * Adapts a player into a Consumer that casts each accepted value to CacheRequestEventArgs and
 * passes it to onReactionThumbCacheRequestComplete on that player.
 */
package view;

import cache.CacheRequestEventArgs;

import lambda.Consumer;

final class ReactionThumbCacheRequestCompleteConsumer implements Consumer
{
    private final DumbstruckPlayer player;

    private ReactionThumbCacheRequestCompleteConsumer(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Consumer get(final DumbstruckPlayer player)
    {
        return new ReactionThumbCacheRequestCompleteConsumer(player);
    }

    public static Consumer of(final DumbstruckPlayer player)
    {
        return new ReactionThumbCacheRequestCompleteConsumer(player);
    }

    @Override
    public void accept(final Object value)
    {
        // A value of another type throws ClassCastException before the player is reached; null
        // passes the cast and is forwarded as null.
        player.onReactionThumbCacheRequestComplete((CacheRequestEventArgs)value);
    }
}
