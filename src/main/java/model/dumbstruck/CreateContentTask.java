/*
 * Defers uploading a ContentResult. The static of captures a Me, the result and a boolean, and
 * execute forwards the result and the boolean to Me.uploadContent in that order.
 */
package model.dumbstruck;

import content.ContentResult;

import threading.TaskFunction;

/**
 * Task that passes a ContentResult and a flag to Me.uploadContent.
 */
final class CreateContentTask implements TaskFunction
{
    private final Me me;
    private final ContentResult result;
    /**
     * Passed through as the second argument of uploadContent; its meaning is decided there.
     */
    private final boolean flag;

    private CreateContentTask(Me me, ContentResult result, boolean flag)
    {
        this.me = me;
        this.result = result;
        this.flag = flag;
    }

    private static TaskFunction create(Me me, ContentResult result, boolean flag)
    {
        return new CreateContentTask(me, result, flag);
    }

    public static TaskFunction of(Me me, ContentResult result, boolean flag)
    {
        return create(me, result, flag);
    }


    @Override
    public Object execute()
    {
        return me.uploadContent(result, flag);
    }
}
