// Stand-in for Twitter Kit's TwitterSession: written from the app's calls, with only the members it
// uses.
package com.twitter.sdk.android.core;

/**
 * A logged-in Twitter user: the session's token.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
