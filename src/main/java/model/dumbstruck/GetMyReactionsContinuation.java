/*
 * Runs after a reactions fetch and is built only through of; the continuation holds one Me and no
 * other state.
 */
package model.dumbstruck;

import java.util.ArrayList;

import threading.TaskFunctionContinuation;

/**
 * Hands the previous task's results to Me.prependPendingReactions and returns whatever it
 * returns.
 */
final class GetMyReactionsContinuation implements TaskFunctionContinuation
{
    private final Me me;

    private GetMyReactionsContinuation(Me me)
    {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me)
    {
        return new GetMyReactionsContinuation(me);
    }

    public static TaskFunctionContinuation of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute(Object results)
    {
        // The cast requires an ArrayList or null; anything else makes execute throw
        // ClassCastException before prependPendingReactions runs.
        return me.prependPendingReactions((ArrayList) results);
    }
}
