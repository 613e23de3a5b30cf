/*
 * Pairs a player with one ViewGroup in a Runnable whose run calls removeFinalizeOverlayView with
 * that group, so the removal can be deferred.
 */
package view;

import android.view.ViewGroup;

final class RemoveFinalizeOverlayTask implements Runnable
{
    private final DumbstruckPlayer player;
    private final ViewGroup group;

    private RemoveFinalizeOverlayTask(final DumbstruckPlayer player, final ViewGroup group)
    {
        this.player = player;
        // Fixed at construction, so the group passed at run time is the one given to of, not
        // whatever the player holds when the task runs.
        this.group = group;
    }

    private static Runnable get(final DumbstruckPlayer player, final ViewGroup group)
    {
        return new RemoveFinalizeOverlayTask(player, group);
    }

    public static Runnable of(final DumbstruckPlayer player, final ViewGroup group)
    {
        return new RemoveFinalizeOverlayTask(player, group);
    }

    @Override
    public void run()
    {
        player.removeFinalizeOverlayView(group);
    }
}
