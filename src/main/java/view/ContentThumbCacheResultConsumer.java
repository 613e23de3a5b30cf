/*
 * Adapts a player into a Consumer: each accepted value is cast to RecyclingBitmapDrawable and
 * passed to applyDecodedContentThumb.
 */
package view;

import drawable.RecyclingBitmapDrawable;

import lambda.Consumer;

final class ContentThumbCacheResultConsumer implements Consumer
{
    private final DumbstruckPlayer player;

    private ContentThumbCacheResultConsumer(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Consumer get(final DumbstruckPlayer player)
    {
        return new ContentThumbCacheResultConsumer(player);
    }

    public static Consumer of(final DumbstruckPlayer player)
    {
        return new ContentThumbCacheResultConsumer(player);
    }

    @Override
    public void accept(final Object value)
    {
        // Any value of another type throws ClassCastException before the player is reached; null
        // passes the cast and is forwarded.
        player.applyDecodedContentThumb((RecyclingBitmapDrawable)value);
    }
}
