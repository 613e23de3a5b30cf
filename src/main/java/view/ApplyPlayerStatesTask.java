/*
 * Wraps one player in a Runnable whose run calls applyPlayerStatesNow on it, so the call can be
 * handed to anything that accepts a Runnable.
 */
package view;

final class ApplyPlayerStatesTask implements Runnable
{
    private final DumbstruckPlayer player;

    private ApplyPlayerStatesTask(final DumbstruckPlayer player)
    {
        this.player = player;
    }

    private static Runnable get(final DumbstruckPlayer player)
    {
        return new ApplyPlayerStatesTask(player);
    }

    public static Runnable of(final DumbstruckPlayer player)
    {
        // Each call builds a new task, so two tasks for the same player are distinct objects.
        return new ApplyPlayerStatesTask(player);
    }

    @Override
    public void run()
    {
        player.applyPlayerStatesNow();
    }
}
