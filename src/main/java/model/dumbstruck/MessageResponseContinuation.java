/*
 * Runs after a task whose result is a Response. The Message is captured when the continuation is
 * built, because execute receives nothing but the previous result.
 */
package model.dumbstruck;

import model.appserver.Response;

import threading.TaskFunctionContinuation;

/**
 * Continuation that pairs a server Response with the Message it was built for, through
 * Me.removeAcknowledgedMessage.
 */
final class MessageResponseContinuation implements TaskFunctionContinuation
{
    private final Me me;
    private final Message message;

    private MessageResponseContinuation(Me me, Message message)
    {
        this.me = me;
        this.message = message;
    }

    private static TaskFunctionContinuation create(Me me, Message message)
    {
        return new MessageResponseContinuation(me, message);
    }

    public static TaskFunctionContinuation of(Me me, Message message)
    {
        return create(me, message);
    }


    @Override
    public Object execute(Object results)
    {
        // A result that is not a Response throws ClassCastException; null passes the cast
        // unchanged.
        return me.removeAcknowledgedMessage(message, (Response) results);
    }
}
