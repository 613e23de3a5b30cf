// Stand-in for Twitter Kit's TwitterAuthToken: written from the app's calls, with only the members
// it uses.
package com.twitter.sdk.android.core;

/**
 * An OAuth 1.0a user token. Such tokens have no expiry date.
 */
public class TwitterAuthToken {
    private final String token;
    private final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public boolean isExpired() {
        return false;
    }
}
