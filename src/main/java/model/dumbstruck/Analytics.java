/*
 * Holds per-view statistics sent for a reaction or elicitation and builds them from a Playable's
 * tracked analytics. createFromPlayable copies view time, loops, pauses and the shared and
 * downloaded flags, and links the playable only when it is a Reaction. The reaction and
 * elicitation getters carry the query-string keys reactionId and elicitationId.
 */
package model.dumbstruck;

import model.appserver.QueryStringParam;

public class Analytics {

    /**
     * Given in milliseconds, while timeViewed holds whole seconds.
     */
    public static final int MIN_VIEW_TIME_MS = 1000;

    /**
     * timeViewed is in seconds, rounded from the playable's millisecond view time.
     */
    private int timeViewed, numLoops, numPauses;
    private Reaction reaction;
    private Elicitation elicitation;
    private boolean
        sharedFlag,
        downloadedSingleReactionFlag,
        viewedFullscreenFlag,
        liked;

    public static Analytics createFromPlayable(Playable playable) {
        Analytics analytics;
        // A null playable gives null, not an empty record.
        if (playable == null) {
            analytics = null;
        } else {
            analytics = new Analytics();
            PlayableAnalytics playableAnalytics = playable.getAnalytics();
            // With no tracked analytics, the record keeps zero counts and false flags but still
            // links a Reaction.
            if (playableAnalytics != null) {
                // Divides by 1000 as a float and rounds half up, so 1499 becomes 1 and 1500
                // becomes 2.
                analytics.setTimeViewed(Math.round(playableAnalytics.calcViewTime() / 1000F));
                analytics.setNumLoops(playableAnalytics.loops);
                analytics.setNumPauses(playableAnalytics.pauses);
                analytics.setSharedFlag(playableAnalytics.shared);
                analytics.setDownloadedSingleReactionFlag(playableAnalytics.downloaded);
            }
            // The elicitation and the fullscreen and liked flags are never set here.
            if (playable instanceof Reaction) analytics.setReaction((Reaction) playable);
        }
        return analytics;
    }

    public int getTimeViewed() {
        return timeViewed;
    }

    public void setTimeViewed(int timeViewed) {
        this.timeViewed = timeViewed;
    }

    public int getNumLoops() {
        return numLoops;
    }

    public void setNumLoops(int numLoops) {
        this.numLoops = numLoops;
    }

    public int getNumPauses() {
        return numPauses;
    }

    public void setNumPauses(int numPauses) {
        this.numPauses = numPauses;
    }

    public boolean isSharedFlag() {
        return sharedFlag;
    }

    public void setSharedFlag(boolean sharedFlag) {
        this.sharedFlag = sharedFlag;
    }

    public boolean isDownloadedSingleReactionFlag() {
        return downloadedSingleReactionFlag;
    }

    public void setDownloadedSingleReactionFlag(boolean downloadedSingleReactionFlag) {
        this.downloadedSingleReactionFlag = downloadedSingleReactionFlag;
    }

    public boolean isViewedFullscreenFlag() {
        return viewedFullscreenFlag;
    }

    public void setViewedFullscreenFlag(boolean viewedFullscreenFlag) {
        this.viewedFullscreenFlag = viewedFullscreenFlag;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @QueryStringParam(key = "reactionId")
    public Reaction getReaction() {
        return reaction;
    }

    public void setReaction(Reaction reaction) {
        this.reaction = reaction;
    }

    @QueryStringParam(key = "elicitationId")
    public Elicitation getElicitation() {
        return elicitation;
    }

    public void setElicitation(Elicitation elicitation) {
        this.elicitation = elicitation;
    }
}
