/*
 * Runs after a liked-reactions fetch. Built only through of, it keeps the Me that handles the
 * results and whose return value becomes the continuation's result.
 */
package model.dumbstruck;

import java.util.ArrayList;

import threading.TaskFunctionContinuation;

/**
 * Continuation for liked reactions: forwards the fetched list to
 * Me.prependPendingLikedReactions.
 */
final class GetMyLikedReactionsContinuation implements TaskFunctionContinuation
{
    private final Me me;

    private GetMyLikedReactionsContinuation(Me me)
    {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me)
    {
        return new GetMyLikedReactionsContinuation(me);
    }

    public static TaskFunctionContinuation of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute(Object results)
    {
        // The cast accepts an ArrayList or null; any other result throws ClassCastException before
        // the Me method runs.
        return me.prependPendingLikedReactions((ArrayList) results);
    }
}
