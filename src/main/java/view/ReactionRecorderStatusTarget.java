/*
 * Turns a player into an EventTarget that passes each event's sender, as a CameraRecorderView, and
 * its value, as an Integer, to onReactionRecorderStatusChanged.
 */
package view;

import event.EventTarget;

final class ReactionRecorderStatusTarget implements EventTarget
{
    private final DumbstruckPlayer player;

    private ReactionRecorderStatusTarget(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static EventTarget get(final DumbstruckPlayer player)
    {
        return new ReactionRecorderStatusTarget(player);
    }

    public static EventTarget of(final DumbstruckPlayer player)
    {
        return new ReactionRecorderStatusTarget(player);
    }

    @Override
    public void accept(final Object recorder, final Object value)
    {
        // A sender or value of another type throws ClassCastException here and the player is not
        // called.
        player.onReactionRecorderStatusChanged((CameraRecorderView)recorder, (Integer)value);
    }
}
