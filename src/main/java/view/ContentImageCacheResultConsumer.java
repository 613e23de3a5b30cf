/*
 * Adapts a player into a Consumer: each accepted value is cast to RecyclingBitmapDrawable and
 * passed to applyDecodedContentImage.
 */
package view;

import drawable.RecyclingBitmapDrawable;

import lambda.Consumer;

final class ContentImageCacheResultConsumer implements Consumer
{
    private final DumbstruckPlayer player;

    private ContentImageCacheResultConsumer(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Consumer get(final DumbstruckPlayer player)
    {
        return new ContentImageCacheResultConsumer(player);
    }

    public static Consumer of(final DumbstruckPlayer player)
    {
        return new ContentImageCacheResultConsumer(player);
    }

    @Override
    public void accept(final Object value)
    {
        // Any value not of that type throws ClassCastException before the player is called; null
        // passes the cast and is forwarded unchanged.
        player.applyDecodedContentImage((RecyclingBitmapDrawable)value);
    }
}
