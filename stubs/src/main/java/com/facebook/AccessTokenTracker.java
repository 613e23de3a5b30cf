// Stand-in for the Facebook SDK's AccessTokenTracker: written from the app's calls, with only the
// members it uses.
package com.facebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the current access token from its construction on; onCurrentAccessTokenChanged runs on
 * every change. Trackers are held weakly.
 */
public abstract class AccessTokenTracker {
    private static final List<WeakReference<AccessTokenTracker>> sTrackers = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (sTrackers) {
            sTrackers.add(new WeakReference<>(this));
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers = new ArrayList<>();
        synchronized (sTrackers) {
            for (Iterator<WeakReference<AccessTokenTracker>> it = sTrackers.iterator(); it.hasNext(); ) {
                AccessTokenTracker tracker = it.next().get();
                if (tracker == null) {
                    it.remove();
                } else {
                    trackers.add(tracker);
                }
            }
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
