/*
 * Wraps one player in a Runnable whose run calls markContentPlayerReady on it, so that call can be
 * deferred to whatever executes the Runnable.
 */
package view;

final class ContentPlayerStatusTask implements Runnable
{
    private final DumbstruckPlayer player;

    private ContentPlayerStatusTask(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Runnable get(final DumbstruckPlayer player)
    {
        return new ContentPlayerStatusTask(player);
    }

    public static Runnable of(final DumbstruckPlayer player)
    {
        return new ContentPlayerStatusTask(player);
    }

    @Override
    public void run()
    {
        player.markContentPlayerReady();
    }
}
