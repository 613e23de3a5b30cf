/*
 * Binds a player and one cache request's arguments into a TaskFunction whose execute returns
 * whatever decodeContentAnnotation yields for them, so the decode can run as a task and its Object
 * result reach the caller.
 */
package view;

import cache.CacheRequestEventArgs;

import threading.TaskFunction;

final class ContentAnnotationCacheRequestTask implements TaskFunction
{
    private final DumbstruckPlayer player;
    /**
     * Fixed at construction, so every execute call on this task decodes from the same request
     * arguments.
     */
    private final CacheRequestEventArgs args;

    private ContentAnnotationCacheRequestTask(final DumbstruckPlayer player, final CacheRequestEventArgs args)
    {
        this.player = player;
        this.args = args;
    }

    private static TaskFunction get(final DumbstruckPlayer player, final CacheRequestEventArgs args)
    {
        return new ContentAnnotationCacheRequestTask(player, args);
    }

    public static TaskFunction of(final DumbstruckPlayer player, final CacheRequestEventArgs args)
    {
        return new ContentAnnotationCacheRequestTask(player, args);
    }

    @Override
    public Object execute()
    {
        return player.decodeContentAnnotation(args);
    }
}
