/*
 * Pairs a player with one TextView in a Runnable whose run calls removeRecordMessageOverlayView
 * with that view, so the removal can be deferred.
 */
package view;

import android.widget.TextView;

final class RemoveRecordMessageOverlayTask implements Runnable
{
    private final DumbstruckPlayer player;
    private final TextView view;

    private RemoveRecordMessageOverlayTask(final DumbstruckPlayer player, final TextView view)
    {
        this.player = player;
        // Captured at construction, so the view removed is the one given to of even if the player
        // has since shown another.
        this.view = view;
    }

    private static Runnable get(final DumbstruckPlayer player, final TextView view)
    {
        return new RemoveRecordMessageOverlayTask(player, view);
    }

    public static Runnable of(final DumbstruckPlayer player, final TextView view)
    {
        return new RemoveRecordMessageOverlayTask(player, view);
    }

    @Override
    public void run()
    {
        player.removeRecordMessageOverlayView(view);
    }
}
