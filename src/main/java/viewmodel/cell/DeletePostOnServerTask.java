/*
 * Binds one Elicitation to a Runnable that passes it to the static
 * FeedViewModel.deletePostOnServer, so the task holds the post but no view model instance.
 */
package viewmodel.cell;

import model.dumbstruck.Elicitation;

final class DeletePostOnServerTask implements Runnable {
    private final Elicitation post;

    private DeletePostOnServerTask(Elicitation elicitation) {
        this.post = elicitation;
    }

    private static Runnable create(Elicitation elicitation) {
        return new DeletePostOnServerTask(elicitation);
    }

    public static Runnable of(Elicitation elicitation) {
        return new DeletePostOnServerTask(elicitation);
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel.deletePostOnServer(this.post);
    }
}
