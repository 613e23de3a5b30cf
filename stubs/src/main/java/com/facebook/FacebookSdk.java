// Stand-in for the Facebook SDK's FacebookSdk (the SDK's sign-in and Graph calls cannot run on this
// host): written from the app's calls (service/Facebook), with only the members it uses.
package com.facebook;

import android.content.Context;

/**
 * Keeps the application context the SDK was initialised with.
 */
public final class FacebookSdk {
    private static volatile Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context != null ? context.getApplicationContext() : null;
    }
}
