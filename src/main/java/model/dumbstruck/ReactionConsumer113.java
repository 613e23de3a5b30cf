package model.dumbstruck;

import lambda.Consumer;

/**
 * Consumer that holds a Reaction and no Me; it calls the static Me._lambda$null$113.
 */
final class ReactionConsumer113 implements Consumer
{
    private final Reaction reaction;

    private ReactionConsumer113(Reaction reaction)
    {
        this.reaction = reaction;
    }

    private static Consumer create(Reaction reaction)
    {
        return new ReactionConsumer113(reaction);
    }

    public static Consumer of(Reaction reaction)
    {
        return create(reaction);
    }


    @Override
    public void accept(Object given)
    {
        // The captured reaction is passed first and the delivered one second.
        Me._lambda$null$113(reaction, (Reaction) given);
    }
}
