package viewmodel.cell;

import java.io.File;

import lambda.Consumer;

import model.dumbstruck.Elicitation;

/**
 * Consumer bound to a FeedViewModel, an Elicitation and two Files. The consumed value is passed on
 * uncast, so any type reaches _lambda$onSendReactionClicked$554 as is. The Files keep their
 * factory order.
 */
final class FeedViewModel$$Lambda$43 implements Consumer {
    private final FeedViewModel arg$1;
    private final Elicitation arg$2;
    private final File arg$3;
    private final File arg$4;

    private FeedViewModel$$Lambda$43(FeedViewModel feedViewModel, Elicitation elicitation, File file, File file2) {
        this.arg$1 = feedViewModel;
        this.arg$2 = elicitation;
        this.arg$3 = file;
        this.arg$4 = file2;
    }

    private static Consumer create(FeedViewModel feedViewModel, Elicitation elicitation, File file, File file2) {
        return new FeedViewModel$$Lambda$43(feedViewModel, elicitation, file, file2);
    }

    public static Consumer of(FeedViewModel feedViewModel, Elicitation elicitation, File file, File file2) {
        return new FeedViewModel$$Lambda$43(feedViewModel, elicitation, file, file2);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        this.arg$1._lambda$onSendReactionClicked$554(this.arg$2, this.arg$3, this.arg$4, obj);
    }
}
