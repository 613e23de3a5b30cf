/*
 * Wraps one player in a Runnable whose run calls onRevealOverlayFadeFinished on it, so that
 * callback can be handed to whatever runs the Runnable after a delay or animation.
 */
package view;

final class ShowHideRevealOverlayTask implements Runnable
{
    private final DumbstruckPlayer player;

    private ShowHideRevealOverlayTask(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Runnable get(final DumbstruckPlayer player)
    {
        return new ShowHideRevealOverlayTask(player);
    }

    public static Runnable of(final DumbstruckPlayer player)
    {
        return new ShowHideRevealOverlayTask(player);
    }

    @Override
    public void run()
    {
        player.onRevealOverlayFadeFinished();
    }
}
