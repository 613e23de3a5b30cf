// Stand-in for Twitter Kit's StatusesService: written from the app's calls, with only the members it
// uses.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * The statuses API: posting a tweet.
 */
public interface StatusesService {
    void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude, Double longitude,
            String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds, Callback<Tweet> cb);
}
