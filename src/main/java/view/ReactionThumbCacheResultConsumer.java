/*
 * Adapts a player into a Consumer: each accepted value is cast to RecyclingBitmapDrawable and
 * passed to applyDecodedReactionThumb.
 */
package view;

import drawable.RecyclingBitmapDrawable;

import lambda.Consumer;

final class ReactionThumbCacheResultConsumer implements Consumer
{
    private final DumbstruckPlayer player;

    private ReactionThumbCacheResultConsumer(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Consumer get(final DumbstruckPlayer player)
    {
        return new ReactionThumbCacheResultConsumer(player);
    }

    public static Consumer of(final DumbstruckPlayer player)
    {
        return new ReactionThumbCacheResultConsumer(player);
    }

    @Override
    public void accept(final Object value)
    {
        // A value of another type throws ClassCastException before the player is called; null
        // passes the cast and is forwarded.
        player.applyDecodedReactionThumb((RecyclingBitmapDrawable)value);
    }
}
