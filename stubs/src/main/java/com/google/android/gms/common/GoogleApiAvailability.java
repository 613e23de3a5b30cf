// Stand-in for Google Play services' GoogleApiAvailability: written from the app's calls, with only
// the members it uses.
package com.google.android.gms.common;

import android.content.Context;

/**
 * The availability check. The services the app uses (GCM, Instance ID) are provided in-process by
 * these stand-ins, so they are always available.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
