/*
 * Wraps one player in a Runnable whose run calls markPlayingReactionFromSourcePage on it, so the
 * call can be deferred to whatever runs the Runnable.
 */
package view;

final class ReactionPlayerStatusAltTask implements Runnable
{
    private final DumbstruckPlayer player;

    private ReactionPlayerStatusAltTask(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Runnable get(final DumbstruckPlayer player)
    {
        return new ReactionPlayerStatusAltTask(player);
    }

    public static Runnable of(final DumbstruckPlayer player)
    {
        return new ReactionPlayerStatusAltTask(player);
    }

    @Override
    public void run()
    {
        player.markPlayingReactionFromSourcePage();
    }
}
