/*
 * Wraps one player in a Runnable whose run calls markReactionPlayerReady on it, so that call can
 * be handed off and run later.
 */
package view;

final class ReactionPlayerStatusTask implements Runnable
{
    private final DumbstruckPlayer player;

    private ReactionPlayerStatusTask(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Runnable get(final DumbstruckPlayer player)
    {
        return new ReactionPlayerStatusTask(player);
    }

    public static Runnable of(final DumbstruckPlayer player)
    {
        return new ReactionPlayerStatusTask(player);
    }

    @Override
    public void run()
    {
        player.markReactionPlayerReady();
    }
}
