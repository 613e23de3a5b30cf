// Stand-in for Twitter Kit's TwitterAuthClient (a sign-in service that cannot run on this host):
// written from the app's calls (service/TwitterService, activity/DumbstruckActivity), with only the
// members it uses.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Starts Twitter logins. No Twitter login can be made here, so it logs nobody in: authorize ends at
 * once on the callback's failure path.
 */
public class TwitterAuthClient {
    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter login is not available here"));
    }

    /**
     * No login activity is ever started, so no result belongs to this client.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
