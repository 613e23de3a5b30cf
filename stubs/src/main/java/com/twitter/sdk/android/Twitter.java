// Stand-in for Twitter Kit's Twitter kit (a sign-in service, not served by any registry): written
// from the app's calls (application/Dumbstruck, service/TwitterService), with only the members it
// uses.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

/**
 * The Twitter kit: the session manager and API clients.
 */
public class Twitter extends Kit {
    private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<>();

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sSessionManager;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }

    /**
     * Clears the active session.
     */
    public static void logOut() {
        sSessionManager.clearActiveSession();
    }
}
