/*
 * Holds a username taken from an @-tag and navigates to that user's profile. navigateTo runs on
 * the app handler and prefers a profile already known to Dumbstruck.Profile(). Otherwise it asks
 * the app server to match the username, allowing only one such request at a time across all tags.
 */
package model.dumbstruck;

import android.text.TextUtils;
import android.util.Log;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.io.Serializable;

import model.appserver.AuthOption;
import model.appserver.ListPayloadResponse;

@PageLinkParameter(name = UserTag.LINK_PARAMETER, valueField = "username")
public class UserTag implements Navigable, Serializable {
    public UserTag() {
    }

    public UserTag(String username) {
        setUsername(username);
    }

    public static final String LINK_PARAMETER = "utag";

    /**
     * The flag is static, so it gates match requests across every UserTag. It is set before a
     * request is sent and cleared in that request's callback, whatever the result.
     */
    private static boolean isMatching = false;
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        if (username != null && username.startsWith("@")) {
            if (username.length() > 1)
                username = username.substring(1);
            else
                username = "";
        }
        this.username = username;
    }

    @Override
    public void navigateTo() {
        Dumbstruck.runOnHandler(() -> {
            // An empty or null username does nothing, and a username equal to the profile already
            // showing only logs a warning.
            if (!TextUtils.isEmpty(username)) {
                if (Profile.currentProfileUser != null &&
                    username.equals(Profile.currentProfileUser.getUsername())) {
                    Log.w(this.getClass().getSimpleName(), "Profile is already showing for this user!");
                } else {
                    if (!Dumbstruck.isLoggedIn()) {
                        Dumbstruck.Alert().showOkAlert(R.string.alert_feature_login_required_title, R.string.alert_feature_login_required_message);
                    } else {
                        final Profile profile = Dumbstruck.Profile().find(username);
                        if (profile == null || profile.user.get() == null) {
                            if (!isMatching) { // Only one match request at a time
                                isMatching = true;

                                // A response with a non-negative code and a non-empty payload
                                // navigates to the first user returned; any other result is
                                // logged.
                                Dumbstruck.AppServer().match(User.forUsernameMatch(username), User.class, AuthOption.PREFERRED)
                                        .continueOnMainTread(resp -> {
                                            if (resp.getCode() >= 0 && resp.getPayload() != null && resp.getPayload().size() != 0)
                                                ((User) resp.getPayload().get(0)).navigateTo();
                                            else
                                                Log.w(this.getClass().getSimpleName(), "Could not match user tag   username=" + username + "   resp code=" + resp.getCode() + "   message=" + resp.getMessage());
                                            isMatching = false;
                                        });
                            }
                        } else
                            profile.user.get().navigateTo();
                    }
                }
            }
        });
    }
}
