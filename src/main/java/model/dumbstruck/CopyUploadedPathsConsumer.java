package model.dumbstruck;

import lambda.Consumer;

/**
 * Consumer that holds a Reaction and no Me; it calls the static Me.copyUploadedPaths.
 */
final class CopyUploadedPathsConsumer implements Consumer
{
    private final Reaction reaction;

    private CopyUploadedPathsConsumer(Reaction reaction)
    {
        this.reaction = reaction;
    }

    private static Consumer create(Reaction reaction)
    {
        return new CopyUploadedPathsConsumer(reaction);
    }

    public static Consumer of(Reaction reaction)
    {
        return create(reaction);
    }


    @Override
    public void accept(Object given)
    {
        // The captured reaction is passed first and the delivered one second.
        Me.copyUploadedPaths(reaction, (Reaction) given);
    }
}
