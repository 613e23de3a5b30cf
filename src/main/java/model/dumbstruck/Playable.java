package model.dumbstruck;

/**
 * PlayableDumbstruckObject implements this; its single analytics object is cleared in place by
 * resetAnalytics, never replaced.
 */
public interface Playable {
    /**
     * @return whether this <code>Playable</code> is currently playing.
     */
    boolean isPlaying();

    /**
     * Sets whether this <code>Playable</code> is currently playing.
     *
     * @param playing whether this <code>Playable</code> is currently playing.
     */
    void setPlaying(boolean playing);

    /**
     * @return Analytics for this <code>Playable</code>.
     */
    PlayableAnalytics getAnalytics();

    /**
     * Resets the analytics for this <code>Playable</code>.
     */
    void resetAnalytics();
}
