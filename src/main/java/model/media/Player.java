/*
 * Integer codes for requests sent to a player and for the player's status.
 */
package model.media;

public class Player {
    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_START = 1;
    public static final int REQUEST_PAUSE = 2;
    public static final int REQUEST_RESTART = 3;
    public static final int REQUEST_STOP = 4;
    public static final int REQUEST_SHUTDOWN = 5;

    /**
     * Status values after NONE are distinct powers of two, 1 to 256, so several fit in one int and
     * can be tested with a mask; request codes are sequential and would collide if combined (1 | 2
     * = 3).
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_INITIALIZED = 2;
    public static final int STATUS_STARTED = 4;
    public static final int STATUS_PAUSED = 8;
    public static final int STATUS_FINISHED = 16;
    public static final int STATUS_SEEKING = 32;
    public static final int STATUS_SEEK_COMPLETE = 64;
    public static final int STATUS_ERRORED = 128;
    public static final int STATUS_REMOVED = 256;
}
