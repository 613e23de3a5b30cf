// Stand-in for Twitter Kit's Callback: written from the app's calls, with only the members it uses.
package com.twitter.sdk.android.core;

/**
 * The outcome of a Twitter call: success with its result, or failure.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
