/*
 * Wraps a single enabled flag, referenced from SecuritySettings.
 */
package model.facebook;

public class SecureBrowsing {
    public boolean enabled;
}
