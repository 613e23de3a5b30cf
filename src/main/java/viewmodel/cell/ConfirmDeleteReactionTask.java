package viewmodel.cell;

import model.dumbstruck.Reaction;

/**
 * Runnable bound to one Reaction. Running it passes that Reaction to
 * FeedViewModel.confirmDeleteReaction and needs no view model instance.
 */
final class ConfirmDeleteReactionTask implements Runnable {
    private final Reaction reaction;

    private ConfirmDeleteReactionTask(Reaction reaction) {
        this.reaction = reaction;
    }

    private static Runnable create(Reaction reaction) {
        return new ConfirmDeleteReactionTask(reaction);
    }

    public static Runnable of(Reaction reaction) {
        return new ConfirmDeleteReactionTask(reaction);
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel.confirmDeleteReaction(this.reaction);
    }
}
