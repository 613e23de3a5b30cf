// Stand-in for Twitter Kit's Result: written from the app's calls, with only the members it uses.
package com.twitter.sdk.android.core;

/**
 * The data a successful Twitter call returns.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
