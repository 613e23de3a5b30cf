/*
 * Wraps one player in a TaskAction whose execute calls prepareRecordStopButtonAnimation on it and
 * returns nothing, unlike the TaskFunction tasks that return a result.
 */
package view;

import threading.TaskAction;

final class StartRecordingTask implements TaskAction
{
    private final DumbstruckPlayer player;

    private StartRecordingTask(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static TaskAction get(final DumbstruckPlayer player)
    {
        return new StartRecordingTask(player);
    }

    public static TaskAction of(final DumbstruckPlayer player)
    {
        return new StartRecordingTask(player);
    }

    @Override
    public void execute()
    {
        player.prepareRecordStopButtonAnimation();
    }
}
