/*
 * Defers one send to many recipients. The task captures a Me, a ContentResult and a raw Collection
 * when built, and execute makes a single call with the result and the collection, returning its
 * result.
 */
package model.dumbstruck;

import content.ContentResult;

import java.util.Collection;

import threading.TaskFunction;

/**
 * Multi-recipient counterpart of CreateMessageTask: one ContentResult plus a collection, sent
 * through Me.sendMessagesToRecipients.
 */
final class CreateMessagesTask implements TaskFunction
{
    private final Me me;
    private final ContentResult result;
    /**
     * Raw Collection kept by reference, so adding or removing entries before execute changes the
     * collection passed to sendMessagesToRecipients.
     */
    private final Collection collection;

    private CreateMessagesTask(Me me, ContentResult result, Collection collection)
    {
        this.me = me;
        this.result = result;
        this.collection = collection;
    }

    private static TaskFunction create(Me me, ContentResult result, Collection collection)
    {
        return new CreateMessagesTask(me, result, collection);
    }

    public static TaskFunction of(Me me, ContentResult result, Collection collection)
    {
        return create(me, result, collection);
    }


    @Override
    public Object execute()
    {
        return me.sendMessagesToRecipients(result, collection);
    }
}
