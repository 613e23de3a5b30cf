// Stand-in for Twitter Kit's Tweet model: written from the app's calls (it only checks a Tweet
// against null), so it has no members.
package com.twitter.sdk.android.core.models;

/**
 * A posted tweet.
 */
public class Tweet {
}
