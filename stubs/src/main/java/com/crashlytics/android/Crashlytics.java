// Stand-in for Crashlytics (crash reporting, not served by any registry): written from the app's
// calls, with only the members it uses. Reports go to the log (android.util.Log), tagged with the
// user set last.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Records the non-fatal exceptions the app reports, with the current user identifier and name, to
 * the log under the tag "Crashlytics".
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile String sUserIdentifier;
    private static volatile String sUserName;

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
        Log.i(TAG, "User identifier: " + identifier);
    }

    public static void setUserName(String name) {
        sUserName = name;
        Log.i(TAG, "User name: " + name);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception (user " + sUserIdentifier + ", " + sUserName + ")", throwable);
    }
}
