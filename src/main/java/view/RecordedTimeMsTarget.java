/*
 * Turns a player into an EventTarget that passes each event's sender, cast to CameraRecorderView,
 * and value, cast to Integer, to onRecordedTimeMsChanged.
 */
package view;

import event.EventTarget;

final class RecordedTimeMsTarget implements EventTarget
{
    private final DumbstruckPlayer player;

    private RecordedTimeMsTarget(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static EventTarget get(final DumbstruckPlayer player)
    {
        return new RecordedTimeMsTarget(player);
    }

    public static EventTarget of(final DumbstruckPlayer player)
    {
        return new RecordedTimeMsTarget(player);
    }

    @Override
    public void accept(final Object recorder, final Object value)
    {
        // Either cast failing throws ClassCastException and the player method is not called.
        player.onRecordedTimeMsChanged((CameraRecorderView)recorder, (Integer)value);
    }
}
