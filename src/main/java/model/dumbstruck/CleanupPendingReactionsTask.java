/*
 * Defers a cleanup over a list of pending reactions. Execute passes the captured List to the
 * static Me.deleteUnusedPendingReactionFiles, so no Me instance is held.
 */
package model.dumbstruck;

import java.util.List;

import threading.TaskFunction;

final class CleanupPendingReactionsTask implements TaskFunction
{
    /**
     * Raw List held by reference, so the task sees any later changes to it.
     */
    private final List pending;

    private CleanupPendingReactionsTask(List pending)
    {
        this.pending = pending;
    }

    private static TaskFunction create(List pending)
    {
        return new CleanupPendingReactionsTask(pending);
    }

    public static TaskFunction of(List pending)
    {
        return create(pending);
    }


    @Override
    public Object execute()
    {
        return Me.deleteUnusedPendingReactionFiles(pending);
    }
}
