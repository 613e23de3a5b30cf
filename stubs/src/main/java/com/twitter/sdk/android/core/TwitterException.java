// Stand-in for Twitter Kit's TwitterException: written from the app's calls, with only the members
// it uses.
package com.twitter.sdk.android.core;

/**
 * An error reported by the Twitter stand-in, e.g. a login or tweet that cannot be made here.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
