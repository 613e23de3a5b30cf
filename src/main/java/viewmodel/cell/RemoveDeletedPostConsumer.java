/*
 * Consumer bound to one Elicitation; on accept it casts the incoming value to Response and passes
 * the post and that response to the static FeedViewModel.removeDeletedPost.
 */
package viewmodel.cell;

import lambda.Consumer;

import model.appserver.Response;
import model.dumbstruck.Elicitation;

final class RemoveDeletedPostConsumer implements Consumer {
    private final Elicitation post;

    private RemoveDeletedPostConsumer(Elicitation elicitation) {
        this.post = elicitation;
    }

    private static Consumer create(Elicitation elicitation) {
        return new RemoveDeletedPostConsumer(elicitation);
    }

    public static Consumer of(Elicitation elicitation) {
        return new RemoveDeletedPostConsumer(elicitation);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        // A non-Response input throws ClassCastException here.
        FeedViewModel.removeDeletedPost(this.post, (Response) obj);
    }
}
