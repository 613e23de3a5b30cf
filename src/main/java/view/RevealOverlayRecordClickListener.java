/*
 * Turns a player into a View.OnClickListener that passes each clicked view straight to
 * onRevealOverlayRecordClicked on that player.
 */
package view;

import android.view.View;

final class RevealOverlayRecordClickListener implements View.OnClickListener
{
    private final DumbstruckPlayer player;

    private RevealOverlayRecordClickListener(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static View.OnClickListener get(final DumbstruckPlayer player)
    {
        return new RevealOverlayRecordClickListener(player);
    }

    public static View.OnClickListener of(final DumbstruckPlayer player)
    {
        // Each call returns a new listener; every view it is set on routes its clicks to the same
        // player.
        return new RevealOverlayRecordClickListener(player);
    }

    @Override
    public void onClick(final View view)
    {
        player.onRevealOverlayRecordClicked(view);
    }
}
