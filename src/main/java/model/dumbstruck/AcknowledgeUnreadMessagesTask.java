package model.dumbstruck;

import threading.TaskFunction;

/**
 * Task with no input beyond Me; every execute call reruns Me.sendUnreadMessagesAcknowledgement
 * and returns its result.
 */
final class AcknowledgeUnreadMessagesTask implements TaskFunction
{
    private final Me me;

    private AcknowledgeUnreadMessagesTask(Me me)
    {
        this.me = me;
    }

    private static TaskFunction create(Me me)
    {
        return new AcknowledgeUnreadMessagesTask(me);
    }

    public static TaskFunction of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute()
    {
        return me.sendUnreadMessagesAcknowledgement();
    }
}
