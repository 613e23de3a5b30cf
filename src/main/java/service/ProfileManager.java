/*
 * Hands out one Profile per User, returning the signed-in user's own profile for that user and
 * caching a new Profile for anyone else on first request.
 */
package service;

import android.text.TextUtils;

import application.Dumbstruck;

import java.util.HashMap;

import model.dumbstruck.Profile;
import model.dumbstruck.User;

public class ProfileManager {

    protected final HashMap<User, Profile> userProfileMap = new HashMap<>();

    /**
     * Returns null for a null user or an id of zero or below; the cache relies on User's equals
     * and hashCode.
     */
    public Profile get(User user) {
        Profile result = null;
        if (user != null && user.getId() > 0) {
            if (user.equals(Dumbstruck.Me().user.get())) {
                result = Dumbstruck.Me();
            } else {
                result = userProfileMap.get(user);
                if (result == null) {
                    result = new Profile(user);
                    userProfileMap.put(user, result);
                }
            }
        }
        return result;
    }

    /**
     * Scans only cached profiles and returns the first username match, so the signed-in user's
     * profile, never stored in the map, is not found here.
     */
    public Profile find(String username) {
        Profile result = null;
        if (!TextUtils.isEmpty(username)) {
            for(User user: this.userProfileMap.keySet()) {
                if (username.equals(user.getUsername())) {
                    result = this.userProfileMap.get(user);
                    break;
                }
            }
        }
        return result;
    }
}
