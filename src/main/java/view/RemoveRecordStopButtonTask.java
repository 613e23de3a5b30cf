/*
 * Wraps one FrameLayout in a Runnable whose run calls the static
 * DumbstruckPlayer.removeRecordStopButtonFromParent with it; no player instance is held.
 */
package view;

import android.widget.FrameLayout;

final class RemoveRecordStopButtonTask implements Runnable
{
    private final FrameLayout layout;

    private RemoveRecordStopButtonTask(final FrameLayout layout)
    {
        this.layout = layout;
    }

    private static Runnable get(final FrameLayout layout)
    {
        return new RemoveRecordStopButtonTask(layout);
    }

    public static Runnable of(final FrameLayout layout)
    {
        // Each call builds a new task bound to the given layout.
        return new RemoveRecordStopButtonTask(layout);
    }

    @Override
    public void run()
    {
        DumbstruckPlayer.removeRecordStopButtonFromParent(layout);
    }
}
