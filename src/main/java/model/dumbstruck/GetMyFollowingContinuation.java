/*
 * Runs after a following-list fetch, holding only the Me whose applyLoadedFollowing receives the
 * data.
 */
package model.dumbstruck;

import java.util.ArrayList;

import threading.TaskFunctionContinuation;

/**
 * Forwards the fetched following list to Me.applyLoadedFollowing and passes its result on.
 */
final class GetMyFollowingContinuation implements TaskFunctionContinuation
{
    private final Me me;

    private GetMyFollowingContinuation(Me me)
    {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me)
    {
        return new GetMyFollowingContinuation(me);
    }

    public static TaskFunctionContinuation of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute(Object results)
    {
        // The cast throws ClassCastException for any result that is not an ArrayList, while null
        // passes through.
        return me.applyLoadedFollowing((ArrayList) results);
    }
}
