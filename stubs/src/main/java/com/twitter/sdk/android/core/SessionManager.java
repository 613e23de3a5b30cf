// Stand-in for Twitter Kit's SessionManager: written from the app's calls, with only the members it
// uses.
package com.twitter.sdk.android.core;

/**
 * Holds the active session, if any. The stand-in never logs anyone in, so it stays empty.
 */
public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
