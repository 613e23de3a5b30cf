// Stand-in for Twitter Kit's TwitterApiClient (the Twitter API cannot be reached from this host):
// written from the app's calls, with only the members it uses.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

/**
 * The API client of a session. There is no Twitter API here, so every call ends on the callback's
 * failure path.
 */
public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService() {
            @Override
            public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                    Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds,
                    Callback<Tweet> cb) {
                cb.failure(new TwitterException("The Twitter API is not available here"));
            }
        };
    }
}
