/*
 * Turns a player into a View.OnClickListener that passes each clicked view straight to
 * onReReactClicked on that player.
 */
package view;

import android.view.View;

final class ReReactClickListener implements View.OnClickListener
{
    private final DumbstruckPlayer player;

    private ReReactClickListener(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static View.OnClickListener get(final DumbstruckPlayer player)
    {
        return new ReReactClickListener(player);
    }

    public static View.OnClickListener of(final DumbstruckPlayer player)
    {
        // Each call returns a new listener, so registering it on several views routes all their
        // clicks to the same player.
        return new ReReactClickListener(player);
    }

    @Override
    public void onClick(final View view)
    {
        player.onReReactClicked(view);
    }
}
