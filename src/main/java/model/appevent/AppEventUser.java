/*
 * Builds a flat, serializable snapshot of a user for app events from an app profile, an app user
 * or a Facebook graph user. Fields with no source stay at their defaults. The two app-side
 * builders map the login code to a sign-up type, and the Facebook builder always sets the Facebook
 * type.
 */
package model.appevent;

import java.io.Serializable;

import model.dumbstruck.Profile;
import model.dumbstruck.User;
import model.facebook.GraphUser;

public class AppEventUser implements Serializable
{
    public String username;
    public String email;
    public String phone;
    public String gender;
    public long followers;
    public long following;
    public int numReactions;
    public int numReactionsLiked;

    public String name;
    public String id;

    public String signUpType;

    /**
     * A null profile returns an empty user whose signUpType is null as well.
     */
    public static AppEventUser fromDumbstruckProfile(Profile profile, int authLoginOp) {
        AppEventUser user = new AppEventUser();

        if (profile != null) {
            // When the held user is null, reaction counts and signUpType are still filled in from
            // the profile.
            User u = profile.user.get();
            if (u != null) {
                user.id = "" + u.getId();
                user.username = u.getUsername();
                user.followers = u.getNumFollowers();
                user.following = u.getNumFollowing();
                // String concatenation turns a null part into the text null, so firstName Ann with
                // lastName null gives "Ann null".
                user.name = u.getFirstName() + " " + u.getLastName();
                user.phone = u.getPhone();
                user.email = u.getEmailAddress();
            }

            user.numReactions = profile.reactions.size();
            user.numReactionsLiked  = profile.likedReactions.size();

            // 1 = e-mail sign-up, 2 = Facebook sign-up
            user.signUpType = authLoginOp == 1 ? AppEvent.SIGN_UP_TYPE_EMAIL :
                    authLoginOp == 2 ? AppEvent.SIGN_UP_TYPE_FB :
                            null;
        }

        return user;
    }

    /**
     * Unlike the profile builder, this one sets signUpType even when u is null, and it leaves both
     * reaction counts at 0.
     */
    public static AppEventUser fromDumbstruckUser(User u, int authLoginOp) {
        AppEventUser user = new AppEventUser();

        if (u != null) {
            user.id = "" + u.getId();
            user.username = u.getUsername();
            user.followers = u.getNumFollowers();
            user.following = u.getNumFollowing();
            user.name = u.getFirstName() + " " + u.getLastName();
            user.phone = u.getPhone();
            user.email = u.getEmailAddress();
        }

        // 1 = e-mail sign-up, 2 = Facebook sign-up
        user.signUpType = authLoginOp == 1 ? AppEvent.SIGN_UP_TYPE_EMAIL :
                authLoginOp == 2 ? AppEvent.SIGN_UP_TYPE_FB :
                        null;

        return user;
    }

    /**
     * Only the name parts and email are copied, so id, phone and the counts keep their defaults.
     */
    public static AppEventUser fromFbGraphUser(GraphUser u) {
        AppEventUser user = new AppEventUser();

        if (u != null) {
            user.username = u.name;
            user.name = u.firstName + " " + u.lastName;
            user.email = u.email;
        }

        user.signUpType = AppEvent.SIGN_UP_TYPE_FB;

        return user;
    }
}
