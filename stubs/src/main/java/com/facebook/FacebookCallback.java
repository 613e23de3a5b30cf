// Stand-in for the Facebook SDK's FacebookCallback: written from the app's calls, with only the
// members it uses.
package com.facebook;

/**
 * The outcome of a Facebook operation such as a login: success, cancel or error.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
