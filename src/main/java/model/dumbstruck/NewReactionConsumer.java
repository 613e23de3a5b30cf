/*
 * Adapts Me.addReactionToElicitation to the two-argument TwoConsumer callback. The Reaction is
 * fixed at creation, and each accept supplies the List and the Elicitation as its first and second
 * arguments.
 */
package model.dumbstruck;

import java.util.List;

import lambda.TwoConsumer;

final class NewReactionConsumer implements TwoConsumer
{
    private final Me me;
    private final Reaction reaction;

    private NewReactionConsumer(Me me, Reaction reaction)
    {
        this.me = me;
        this.reaction = reaction;
    }

    private static TwoConsumer create(Me me, Reaction reaction)
    {
        return new NewReactionConsumer(me, reaction);
    }

    public static TwoConsumer of(Me me, Reaction reaction)
    {
        return create(me, reaction);
    }


    @Override
    public void accept(Object given, Object postData)
    {
        me.addReactionToElicitation(reaction, (List) given, (Elicitation) postData);
    }
}
