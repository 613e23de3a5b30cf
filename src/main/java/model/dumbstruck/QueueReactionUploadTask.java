/*
 * Runnable that calls Me.uploadReactionIfOwned for the captured Reaction when run; it returns
 * nothing, so any outcome stays inside Me.
 */
package model.dumbstruck;

final class QueueReactionUploadTask implements Runnable
{
    private final Me me;
    private final Reaction reaction;

    private QueueReactionUploadTask(Me me, Reaction reaction)
    {
        this.me = me;
        this.reaction = reaction;
    }

    private static Runnable create(Me me, Reaction reaction)
    {
        return new QueueReactionUploadTask(me, reaction);
    }

    public static Runnable of(Me me, Reaction reaction)
    {
        return create(me, reaction);
    }


    @Override
    public void run()
    {
        me.uploadReactionIfOwned(reaction);
    }
}
