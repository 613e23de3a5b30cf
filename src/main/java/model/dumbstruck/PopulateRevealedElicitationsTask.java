/*
 * Defers loading revealed elicitation ids until the task runs; of is the sole entry point because
 * create and the constructor are private.
 */
package model.dumbstruck;

import threading.TaskFunction;

/**
 * Task with no captured input but Me; returns whatever Me.loadRevealedElicitationIds
 * returns.
 */
final class PopulateRevealedElicitationsTask implements TaskFunction
{
    private final Me me;

    private PopulateRevealedElicitationsTask(Me me)
    {
        this.me = me;
    }

    private static TaskFunction create(Me me)
    {
        return new PopulateRevealedElicitationsTask(me);
    }

    public static TaskFunction of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute()
    {
        // No state besides me, so each run calls the loader anew.
        return me.loadRevealedElicitationIds();
    }
}
