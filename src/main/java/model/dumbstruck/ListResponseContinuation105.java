package model.dumbstruck;

import java.util.ArrayList;

import model.appserver.Response;

import threading.TaskFunctionContinuation;

/**
 * Continuation that pairs a Response with the list captured at creation, through
 * Me._lambda$null$105.
 */
final class ListResponseContinuation105 implements TaskFunctionContinuation
{
    private final Me me;
    private final ArrayList list;

    private ListResponseContinuation105(Me me, ArrayList list)
    {
        this.me = me;
        this.list = list;
    }

    private static TaskFunctionContinuation create(Me me, ArrayList list)
    {
        return new ListResponseContinuation105(me, list);
    }

    public static TaskFunctionContinuation of(Me me, ArrayList list)
    {
        return create(me, list);
    }


    @Override
    public Object execute(Object results)
    {
        // The list is the caller's own instance, so Me sees any changes made to it before this
        // runs.
        return me._lambda$null$105(list, (Response) results);
    }
}
