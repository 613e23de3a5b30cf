/*
 * Built only through of, it lets a later step see both a raw ArrayList chosen by its creator and
 * the Response the previous task produced.
 */
package model.dumbstruck;

import java.util.ArrayList;

import model.appserver.Response;

import threading.TaskFunctionContinuation;

/**
 * Continuation that pairs a Response with the list captured at creation, through
 * Me.removeAcknowledgedUnreadMessages.
 */
final class UnreadMessagesResponseContinuation implements TaskFunctionContinuation
{
    private final Me me;
    /**
     * Held by reference, so changes to the list between creation and execute are visible to
     * removeAcknowledgedUnreadMessages.
     */
    private final ArrayList list;

    private UnreadMessagesResponseContinuation(Me me, ArrayList list)
    {
        this.me = me;
        this.list = list;
    }

    private static TaskFunctionContinuation create(Me me, ArrayList list)
    {
        return new UnreadMessagesResponseContinuation(me, list);
    }

    public static TaskFunctionContinuation of(Me me, ArrayList list)
    {
        return create(me, list);
    }


    @Override
    public Object execute(Object results)
    {
        // A result that is not a Response throws ClassCastException; null is forwarded as null.
        return me.removeAcknowledgedUnreadMessages(list, (Response) results);
    }
}
