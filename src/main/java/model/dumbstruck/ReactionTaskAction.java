/*
 * Stores a Me, a Reaction and two booleans at creation and replays them as one uploadReaction call
 * each time execute runs.
 */
package model.dumbstruck;

import threading.TaskAction;

/**
 * TaskAction wrapper that returns no result; runs Me.uploadReaction with a reaction and two
 * flags.
 */
final class ReactionTaskAction implements TaskAction
{
    private final Me me;
    private final Reaction reaction;
    /**
     * Passed as the second argument to uploadReaction, with flag2 as the third. Both are boolean,
     * so swapping them in a call to of still compiles.
     */
    private final boolean flag;
    private final boolean flag2;

    private ReactionTaskAction(Me me, Reaction reaction, boolean flag, boolean flag2)
    {
        this.me = me;
        this.reaction = reaction;
        this.flag = flag;
        this.flag2 = flag2;
    }

    private static TaskAction create(Me me, Reaction reaction, boolean flag, boolean flag2)
    {
        return new ReactionTaskAction(me, reaction, flag, flag2);
    }

    public static TaskAction of(Me me, Reaction reaction, boolean flag, boolean flag2)
    {
        return create(me, reaction, flag, flag2);
    }


    @Override
    public void execute()
    {
        me.uploadReaction(reaction, flag, flag2);
    }
}
