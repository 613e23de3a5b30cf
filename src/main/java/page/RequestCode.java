package page;

/**
 * Request codes used by pages.
 */

public class RequestCode {
    /**
     * Each code must stay distinct, since a returned result is matched to its request by this
     * number alone.
     */
    public static final int NAVIGATION = 0;
    public static final int ACQUIRE_PROFILE_PHOTO = 1;
}
