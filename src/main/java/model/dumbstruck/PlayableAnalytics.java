package model.dumbstruck;

import java.io.Serializable;

public class PlayableAnalytics implements Serializable {
    /**
     * The starting time that this media was viewed.
     */
    public long viewStartTime = Long.MAX_VALUE;
    /**
     * The number of times that this media has been paused by the user.
     */
    public int pauses;
    /**
     * The number of times that this media has been looped by the user.
     */
    public int loops;
    /**
     * Indicates whether this media has been downloaded by the user.
     */
    public boolean downloaded;
    /**
     * Indicates whether this media has been shared by the user.
     */
    public boolean shared;

    /**
     * Resets the analytics so they can begin capturing events for a new view.
     */
    public void reset() {
        // Long.MAX_VALUE marks a view that has not started yet.
        this.viewStartTime = Long.MAX_VALUE;
        this.pauses = 0;
        this.loops = 0;
        this.downloaded = false;
        this.shared = false;
    }

    /***
     * @return Calculates the amount of time that this media was on screen.
     */
    public long calcViewTime() {
        // Milliseconds since viewStartTime: started at 1000, now 4500 gives 3500. Before a start
        // is recorded the result is hugely negative.
        return System.currentTimeMillis() - viewStartTime;
    }
}
