/*
 * Binds a Me and two reactions when built through of, so they can be handed on once the earlier
 * task completes.
 */
package model.dumbstruck;

import threading.TaskFunctionContinuation;

/**
 * Continuation that runs after a Void task and carries two reactions into Me.updateLikeCountAfterLikeToggle.
 */
final class NewReactionContinuation implements TaskFunctionContinuation
{
    private final Me me;
    private final Reaction reaction;
    /**
     * Second reaction, passed after reaction; the order is kept from of through to the call.
     */
    private final Reaction reaction2;

    private NewReactionContinuation(Me me, Reaction reaction, Reaction reaction2)
    {
        this.me = me;
        this.reaction = reaction;
        this.reaction2 = reaction2;
    }

    private static TaskFunctionContinuation create(Me me, Reaction reaction, Reaction reaction2)
    {
        return new NewReactionContinuation(me, reaction, reaction2);
    }

    public static TaskFunctionContinuation of(Me me, Reaction reaction, Reaction reaction2)
    {
        return create(me, reaction, reaction2);
    }


    @Override
    public Object execute(Object results)
    {
        // Void has no instances, so the cast succeeds only for null and any other result throws
        // ClassCastException. The value passed on is therefore null whenever the call is reached.
        return me.updateLikeCountAfterLikeToggle(reaction, reaction2, (Void) results);
    }
}
