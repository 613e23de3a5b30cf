// Stand-in for Fabric's Kit: written from the app's calls (Twitter and Crashlytics are kits handed
// to Fabric.with), with only the members it uses.
package io.fabric.sdk.android;

/**
 * A kit Fabric starts.
 */
public abstract class Kit {
}
