package model.dumbstruck;

import java.util.ArrayList;

import model.appserver.Response;

import threading.TaskFunctionContinuation;

/**
 * Same shape as ListResponseContinuation105, but forwards to Me._lambda$null$101.
 */
final class ListResponseContinuation101 implements TaskFunctionContinuation
{
    private final Me me;
    private final ArrayList list;

    private ListResponseContinuation101(Me me, ArrayList list)
    {
        this.me = me;
        this.list = list;
    }

    private static TaskFunctionContinuation create(Me me, ArrayList list)
    {
        return new ListResponseContinuation101(me, list);
    }

    public static TaskFunctionContinuation of(Me me, ArrayList list)
    {
        return create(me, list);
    }


    @Override
    public Object execute(Object results)
    {
        // A result that is not a Response throws ClassCastException; the captured list is passed
        // by reference.
        return me._lambda$null$101(list, (Response) results);
    }
}
