/*
 * Consumer bound to one Reaction; on accept it casts the incoming value to Response and passes the
 * reaction and that response to the static FeedViewModel.removeDeletedReaction.
 */
package viewmodel.cell;

import lambda.Consumer;

import model.appserver.Response;
import model.dumbstruck.Reaction;

final class RemoveDeletedReactionConsumer implements Consumer {
    private final Reaction reaction;

    private RemoveDeletedReactionConsumer(Reaction reaction) {
        this.reaction = reaction;
    }

    private static Consumer create(Reaction reaction) {
        return new RemoveDeletedReactionConsumer(reaction);
    }

    public static Consumer of(Reaction reaction) {
        return new RemoveDeletedReactionConsumer(reaction);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        // A non-Response input throws ClassCastException here.
        FeedViewModel.removeDeletedReaction(this.reaction, (Response) obj);
    }
}
