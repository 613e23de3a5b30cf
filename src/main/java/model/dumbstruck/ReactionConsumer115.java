package model.dumbstruck;

import lambda.Consumer;

/**
 * Consumer that holds a Reaction and no Me; it calls the static Me._lambda$null$115.
 */
final class ReactionConsumer115 implements Consumer
{
    private final Reaction reaction;

    private ReactionConsumer115(Reaction reaction)
    {
        this.reaction = reaction;
    }

    private static Consumer create(Reaction reaction)
    {
        return new ReactionConsumer115(reaction);
    }

    public static Consumer of(Reaction reaction)
    {
        return create(reaction);
    }


    @Override
    public void accept(Object given)
    {
        // The captured reaction is passed first and the delivered one second.
        Me._lambda$null$115(reaction, (Reaction) given);
    }
}
