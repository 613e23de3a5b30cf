/*
 * Built only through of, it lets a later step receive both a raw ArrayList chosen by its creator
 * and the Response produced by the previous task.
 */
package model.dumbstruck;

import java.util.ArrayList;

import model.appserver.Response;

import threading.TaskFunctionContinuation;

/**
 * Same shape as UnreadMessagesResponseContinuation, but forwards to Me.removeAcknowledgedUnreadNotifications.
 */
final class UnreadNotificationsResponseContinuation implements TaskFunctionContinuation
{
    private final Me me;
    /**
     * Held by reference, so edits to the list before execute are visible to
     * removeAcknowledgedUnreadNotifications.
     */
    private final ArrayList list;

    private UnreadNotificationsResponseContinuation(Me me, ArrayList list)
    {
        this.me = me;
        this.list = list;
    }

    private static TaskFunctionContinuation create(Me me, ArrayList list)
    {
        return new UnreadNotificationsResponseContinuation(me, list);
    }

    public static TaskFunctionContinuation of(Me me, ArrayList list)
    {
        return create(me, list);
    }


    @Override
    public Object execute(Object results)
    {
        // A result that is not a Response throws ClassCastException; null is forwarded unchanged.
        return me.removeAcknowledgedUnreadNotifications(list, (Response) results);
    }
}
