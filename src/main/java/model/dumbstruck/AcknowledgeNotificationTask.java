/*
 * Defers acknowledging one Interaction. The static of builds the task through the private create
 * and constructor. Execute hands the captured Interaction to Me.sendNotificationAcknowledgement
 * and returns that call's result unchanged.
 */
package model.dumbstruck;

import threading.TaskFunction;

final class AcknowledgeNotificationTask implements TaskFunction
{
    private final Me me;
    private final Interaction interaction;

    private AcknowledgeNotificationTask(Me me, Interaction interaction)
    {
        this.me = me;
        this.interaction = interaction;
    }

    private static TaskFunction create(Me me, Interaction interaction)
    {
        return new AcknowledgeNotificationTask(me, interaction);
    }

    public static TaskFunction of(Me me, Interaction interaction)
    {
        return create(me, interaction);
    }


    @Override
    public Object execute()
    {
        return me.sendNotificationAcknowledgement(interaction);
    }
}
