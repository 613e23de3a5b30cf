/*
 * Defers sending content to one recipient. The static of builds the task through the private
 * create and constructor, and execute later forwards the captured ContentResult and User.
 */
package model.dumbstruck;

import content.ContentResult;

import threading.TaskFunction;

/**
 * Task that sends one ContentResult to a single User through Me.sendMessageToRecipient.
 */
final class CreateMessageTask implements TaskFunction
{
    private final Me me;
    private final ContentResult result;
    private final User user;

    private CreateMessageTask(Me me, ContentResult result, User user)
    {
        this.me = me;
        this.result = result;
        this.user = user;
    }

    private static TaskFunction create(Me me, ContentResult result, User user)
    {
        return new CreateMessageTask(me, result, user);
    }

    public static TaskFunction of(Me me, ContentResult result, User user)
    {
        return create(me, result, user);
    }


    @Override
    public Object execute()
    {
        // Returns whatever sendMessageToRecipient returns, so the task's result is that call's
        // result.
        return me.sendMessageToRecipient(result, user);
    }
}
