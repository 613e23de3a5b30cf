// Stand-in for Google Play services' ConnectionResult (the GCM and Instance ID parts of Play services
// are not served by any registry): written from the app's calls, with only the members it uses.
package com.google.android.gms.common;

/**
 * Result codes of the availability check.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
