package model.dumbstruck;

import lambda.Consumer;

/**
 * Consumer that holds a Reaction and no Me; it calls the static Me.copyPublicLikeCount.
 */
final class CopyLikeCountConsumer implements Consumer
{
    private final Reaction reaction;

    private CopyLikeCountConsumer(Reaction reaction)
    {
        this.reaction = reaction;
    }

    private static Consumer create(Reaction reaction)
    {
        return new CopyLikeCountConsumer(reaction);
    }

    public static Consumer of(Reaction reaction)
    {
        return create(reaction);
    }


    @Override
    public void accept(Object given)
    {
        // The captured reaction is passed first and the delivered one second.
        Me.copyPublicLikeCount(reaction, (Reaction) given);
    }
}
