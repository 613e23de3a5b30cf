// Stand-in for Google Play services' InstanceID (not served by any registry): written from the app's
// calls, with only the members it uses. Tokens are made on this device; nothing goes over the
// network.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * The app instance's identity. getToken returns a token for an authorized entity and scope; the
 * token is random, made once and kept in the app's preferences, so later calls return the same one.
 */
public class InstanceID {
    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.InstanceID";
    private static InstanceID sInstance;

    private final SharedPreferences preferences;
    private final SecureRandom random = new SecureRandom();

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context);
        }
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[105];
            random.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
