// Stand-in for Fabric (the kit host of Twitter Kit and Crashlytics, not served by any registry):
// written from the app's calls, with only the members it uses.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the kits the app starts. The first call to with wins, as the app makes it once.
 */
public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric sInstance;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(context.getApplicationContext(), Arrays.asList(kits));
            Log.d(TAG, "Started kits: " + sInstance.kits);
        }
        return sInstance;
    }
}
