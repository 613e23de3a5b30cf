/*
 * Runs after a task whose result is a Response. The Interaction is captured when the continuation
 * is built, since execute receives only the previous result.
 */
package model.dumbstruck;

import model.appserver.Response;

import threading.TaskFunctionContinuation;

/**
 * Continuation that pairs a server Response with the Interaction it was built for, through
 * Me.removeAcknowledgedNotification.
 */
final class InteractionResponseContinuation implements TaskFunctionContinuation
{
    private final Me me;
    private final Interaction interaction;

    private InteractionResponseContinuation(Me me, Interaction interaction)
    {
        this.me = me;
        this.interaction = interaction;
    }

    private static TaskFunctionContinuation create(Me me, Interaction interaction)
    {
        return new InteractionResponseContinuation(me, interaction);
    }

    public static TaskFunctionContinuation of(Me me, Interaction interaction)
    {
        return create(me, interaction);
    }


    @Override
    public Object execute(Object results)
    {
        // A result that is not a Response throws ClassCastException here; null reaches
        // removeAcknowledgedNotification as null.
        return me.removeAcknowledgedNotification(interaction, (Response) results);
    }
}
