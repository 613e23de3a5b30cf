package viewmodel.cell;

import model.dumbstruck.Reaction;

/**
 * Runnable bound to one Reaction. Running it passes that Reaction to
 * FeedViewModel._lambda$onMoreButtonClicked$549 and needs no view model instance.
 */
final class FeedViewModel$$Lambda$38 implements Runnable {
    private final Reaction arg$1;

    private FeedViewModel$$Lambda$38(Reaction reaction) {
        this.arg$1 = reaction;
    }

    private static Runnable create(Reaction reaction) {
        return new FeedViewModel$$Lambda$38(reaction);
    }

    public static Runnable of(Reaction reaction) {
        return new FeedViewModel$$Lambda$38(reaction);
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel._lambda$onMoreButtonClicked$549(this.arg$1);
    }
}
