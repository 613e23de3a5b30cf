package viewmodel.cell;

import lambda.Consumer;

import model.appserver.Response;
import model.dumbstruck.Reaction;

/**
 * Consumer bound only to a Reaction. It forwards to a static handler and keeps no FeedViewModel
 * reachable.
 */
final class FeedViewModel$$Lambda$53 implements Consumer {
    private final Reaction arg$1;

    private FeedViewModel$$Lambda$53(Reaction reaction) {
        this.arg$1 = reaction;
    }

    private static Consumer create(Reaction reaction) {
        return new FeedViewModel$$Lambda$53(reaction);
    }

    public static Consumer of(Reaction reaction) {
        return new FeedViewModel$$Lambda$53(reaction);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        // The value is cast to Response, and other types throw ClassCastException.
        FeedViewModel._lambda$null$547(this.arg$1, (Response) obj);
    }
}
