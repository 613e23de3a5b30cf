/*
 * Defers sending an acknowledgement for one Message: the public factory captures a Me and the
 * Message, and each execute call passes them to Me.sendMessageAcknowledgement and returns its
 * result.
 */
package model.dumbstruck;

import threading.TaskFunction;

final class AcknowledgeMessageTask implements TaskFunction
{
    private final Me me;
    private final Message message;

    private AcknowledgeMessageTask(Me me, Message message)
    {
        this.me = me;
        this.message = message;
    }

    private static TaskFunction create(Me me, Message message)
    {
        return new AcknowledgeMessageTask(me, message);
    }

    public static TaskFunction of(Me me, Message message)
    {
        return create(me, message);
    }


    @Override
    public Object execute()
    {
        return me.sendMessageAcknowledgement(message);
    }
}
