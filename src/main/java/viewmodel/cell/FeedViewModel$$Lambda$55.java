package viewmodel.cell;

import model.dumbstruck.Elicitation;

/**
 * Runnable bound only to an Elicitation. It calls a static handler, so it holds no FeedViewModel
 * reference.
 */
final class FeedViewModel$$Lambda$55 implements Runnable {
    private final Elicitation arg$1;

    private FeedViewModel$$Lambda$55(Elicitation elicitation) {
        this.arg$1 = elicitation;
    }

    private static Runnable create(Elicitation elicitation) {
        return new FeedViewModel$$Lambda$55(elicitation);
    }

    public static Runnable of(Elicitation elicitation) {
        return new FeedViewModel$$Lambda$55(elicitation);
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel._lambda$null$544(this.arg$1);
    }
}
