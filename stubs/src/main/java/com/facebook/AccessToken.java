// Stand-in for the Facebook SDK's AccessToken: written from the app's calls, with only the members
// it uses. No login happens on this host, so the current token stays null unless one is set.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A Facebook access token, and the process-wide current token. Changing the current token tells
 * every AccessTokenTracker.
 */
public final class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) {
            return sCurrentAccessToken;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken;
        synchronized (AccessToken.class) {
            oldAccessToken = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
        }
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
        }
    }

    /**
     * A token without an expiry date never expires.
     */
    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
