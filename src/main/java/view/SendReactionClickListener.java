/*
 * Turns a player into a View.OnClickListener that passes each clicked view straight to
 * onSendReactionClicked on that player.
 */
package view;

import android.view.View;

final class SendReactionClickListener implements View.OnClickListener
{
    private final DumbstruckPlayer player;

    private SendReactionClickListener(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static View.OnClickListener get(final DumbstruckPlayer player)
    {
        return new SendReactionClickListener(player);
    }

    public static View.OnClickListener of(final DumbstruckPlayer player)
    {
        // Each call returns a new listener bound to the given player.
        return new SendReactionClickListener(player);
    }

    @Override
    public void onClick(final View view)
    {
        player.onSendReactionClicked(view);
    }
}
