/*
 * Wraps the unread-notification acknowledgement of a Me as a task object; of is the only way in,
 * since the constructor and create are private.
 */
package model.dumbstruck;

import threading.TaskFunction;

/**
 * Task with no input beyond Me; each execute call runs
 * Me.sendUnreadNotificationsAcknowledgement again.
 */
final class AcknowledgeUnreadNotificationsTask implements TaskFunction
{
    /**
     * Final and set once in the constructor, so every execute call targets the same Me.
     */
    private final Me me;

    private AcknowledgeUnreadNotificationsTask(Me me)
    {
        this.me = me;
    }

    private static TaskFunction create(Me me)
    {
        return new AcknowledgeUnreadNotificationsTask(me);
    }

    public static TaskFunction of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute()
    {
        return me.sendUnreadNotificationsAcknowledgement();
    }
}
