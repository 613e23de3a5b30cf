package viewmodel.cell;

import lambda.Consumer;

import model.appserver.Response;
import model.dumbstruck.Elicitation;

/**
 * Consumer bound only to an Elicitation. It forwards to a static handler and keeps no view model
 * reachable.
 */
final class FeedViewModel$$Lambda$57 implements Consumer {
    private final Elicitation arg$1;

    private FeedViewModel$$Lambda$57(Elicitation elicitation) {
        this.arg$1 = elicitation;
    }

    private static Consumer create(Elicitation elicitation) {
        return new FeedViewModel$$Lambda$57(elicitation);
    }

    public static Consumer of(Elicitation elicitation) {
        return new FeedViewModel$$Lambda$57(elicitation);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        // Values that are not Response throw ClassCastException.
        FeedViewModel._lambda$null$543(this.arg$1, (Response) obj);
    }
}
