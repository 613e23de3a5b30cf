/*
 * Wraps one AnimatedCheckDrawable in a Runnable whose run calls the static
 * DumbstruckPlayer.startSendCheckAnimation with it; no player instance is held.
 */
package view;

import drawable.AnimatedCheckDrawable;

final class FinalizeSendTask implements Runnable
{
    private final AnimatedCheckDrawable checkDrawable;

    private FinalizeSendTask(final AnimatedCheckDrawable checkDrawable)
    {
        this.checkDrawable = checkDrawable;
    }

    private static Runnable get(final AnimatedCheckDrawable checkDrawable)
    {
        return new FinalizeSendTask(checkDrawable);
    }

    public static Runnable of(final AnimatedCheckDrawable checkDrawable)
    {
        // Each call makes a new task bound to the given drawable; running the same task twice
        // calls startSendCheckAnimation twice.
        return new FinalizeSendTask(checkDrawable);
    }

    @Override
    public void run()
    {
        DumbstruckPlayer.startSendCheckAnimation(checkDrawable);
    }
}
