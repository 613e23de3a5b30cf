package viewmodel.cell;

import java.io.File;

import lambda.Consumer;

import model.dumbstruck.Elicitation;

/**
 * Consumer bound to a FeedViewModel, an Elicitation and two Files. The consumed value is passed on
 * uncast, so any type reaches addNewReaction as is. The Files keep their
 * factory order.
 */
final class AddNewReactionConsumer implements Consumer {
    private final FeedViewModel viewModel;
    private final Elicitation elicitation;
    private final File pendingVideoFile;
    private final File pendingThumbFile;

    private AddNewReactionConsumer(FeedViewModel feedViewModel, Elicitation elicitation, File file, File file2) {
        this.viewModel = feedViewModel;
        this.elicitation = elicitation;
        this.pendingVideoFile = file;
        this.pendingThumbFile = file2;
    }

    private static Consumer create(FeedViewModel feedViewModel, Elicitation elicitation, File file, File file2) {
        return new AddNewReactionConsumer(feedViewModel, elicitation, file, file2);
    }

    public static Consumer of(FeedViewModel feedViewModel, Elicitation elicitation, File file, File file2) {
        return new AddNewReactionConsumer(feedViewModel, elicitation, file, file2);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        this.viewModel.addNewReaction(this.elicitation, this.pendingVideoFile, this.pendingThumbFile, obj);
    }
}
