/*
 * Runs after a followers fetch, holding only the Me whose applyLoadedFollowers receives the data.
 */
package model.dumbstruck;

import java.util.ArrayList;

import threading.TaskFunctionContinuation;

/**
 * Forwards the fetched followers list to Me.applyLoadedFollowers and passes its result on.
 */
final class GetMyFollowersContinuation implements TaskFunctionContinuation
{
    private final Me me;

    private GetMyFollowersContinuation(Me me)
    {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me)
    {
        return new GetMyFollowersContinuation(me);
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
        return me.applyLoadedFollowers((ArrayList) results);
    }
}
