/*
 * Adapts a player into a Consumer: each accepted value is cast to RecyclingBitmapDrawable and
 * handed to applyDecodedContentAnnotation.
 */
package view;

import drawable.RecyclingBitmapDrawable;

import lambda.Consumer;

final class ContentAnnotationCacheResultConsumer implements Consumer
{
    private final DumbstruckPlayer player;

    private ContentAnnotationCacheResultConsumer(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Consumer get(final DumbstruckPlayer player)
    {
        return new ContentAnnotationCacheResultConsumer(player);
    }

    public static Consumer of(final DumbstruckPlayer player)
    {
        return new ContentAnnotationCacheResultConsumer(player);
    }

    @Override
    public void accept(final Object value)
    {
        // A value of any other type throws ClassCastException here before the player is reached; a
        // null value passes the cast and is forwarded as null.
        player.applyDecodedContentAnnotation((RecyclingBitmapDrawable)value);
    }
}
