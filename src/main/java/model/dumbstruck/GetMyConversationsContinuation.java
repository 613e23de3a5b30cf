/*
 * Chains after a task that yields conversation data; the continuation holds only a Me and applies
 * the earlier step's result.
 */
package model.dumbstruck;

import java.util.ArrayList;

import threading.TaskFunctionContinuation;

/**
 * Hands the previous task's results to Me.applyLoadedConversations; its return value becomes
 * this continuation's result.
 */
final class GetMyConversationsContinuation implements TaskFunctionContinuation
{
    private final Me me;

    private GetMyConversationsContinuation(Me me)
    {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me)
    {
        return new GetMyConversationsContinuation(me);
    }

    public static TaskFunctionContinuation of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute(Object results)
    {
        // Throws ClassCastException if the previous result is not an ArrayList; a null result
        // passes the cast and reaches applyLoadedConversations as null.
        return me.applyLoadedConversations((ArrayList) results);
    }
}
