/*
 * Wraps one SecureBrowsing value, held by GraphUser.securitySettings.
 */
package model.facebook;

public class SecuritySettings {
    public SecureBrowsing secureBrowsing;
}
