package model.dumbstruck;

import java.util.ArrayList;

import threading.TaskFunctionContinuation;

/**
 * Continuation that passes a task's feed results to Me.applyLoadedFeed and returns its value.
 */
final class GetFeedContinuation implements TaskFunctionContinuation
{
    private final Me me;

    private GetFeedContinuation(Me me)
    {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me)
    {
        return new GetFeedContinuation(me);
    }

    public static TaskFunctionContinuation of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute(Object results)
    {
        // The raw ArrayList cast checks only the list type, not its elements.
        return me.applyLoadedFeed((ArrayList) results);
    }
}
