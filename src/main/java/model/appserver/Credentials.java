/*
 * Holds login credentials, either a username and password or a Facebook token, and persists the
 * username and password in app preferences while mirroring the object into the app server. Loading
 * or saving installs this object as the server's current credentials and invalidates the server's
 * authentication when the stored username changes. The token is never written to or read from
 * preferences.
 */
package model.appserver;

import android.text.TextUtils;

import application.Dumbstruck;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Credentials {

    private String username;
    private String password;

    private String token;

    public Credentials() {}

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public Credentials(String fbToken) {
        this.token = fbToken;
    }

    public static Credentials load() {
        String username = Dumbstruck.Preferences().getString("KeyCredentialsUser", null);
        String password = Dumbstruck.Preferences().getString("KeyCredentialsPassword", null);

        Credentials credentials = new Credentials(username, password);

        // True when the server has no credentials, they have no username, or it differs from the
        // stored one; a null stored username therefore always counts as a change.
        boolean userChanged = !(Dumbstruck.AppServer().getCredentials() != null
                && Dumbstruck.AppServer().getCredentials().getUsername() != null
                && Dumbstruck.AppServer().getCredentials().getUsername().equals(username));
        Dumbstruck.AppServer().setCredentials(credentials);
        if(userChanged) {
            Dumbstruck.AppServer().invalidateAuth();
        }

        return credentials;
    }

    public static boolean isValid(Credentials credentials) {
        return credentials != null && credentials.isValid();
    }

    public static boolean hasConventional(Credentials credentials) {
        return credentials != null && credentials.hasConventional();
    }

    public static boolean hasFacebook(Credentials credentials) {
        return credentials != null && credentials.hasFacebook();
    }

    /**
     * The old username is read before the write so the comparison below sees the previous value;
     * commit writes synchronously.
     */
    public void save() {
        String oldUsername = Dumbstruck.Preferences().getString("KeyCredentialsUser", null);
        Dumbstruck.Preferences()
                .edit()
                .putString("KeyCredentialsUser", this.username)
                .putString("KeyCredentialsPassword", this.password)
                .commit();
        Dumbstruck.AppServer().setCredentials(this);
        if(oldUsername == null || !oldUsername.equals(username)) {
            Dumbstruck.AppServer().invalidateAuth();
        }
    }

    /**
     * Clears every field and saves, so the stored username and password keys are removed
     * (putString with null removes a key), and authentication is always invalidated because the
     * new username is null.
     */
    public void clear() {
        this.token = null;
        this.password = null;
        this.username = null;
        save();
    }

    @JsonIgnore
    public boolean isValid() {
        // Valid with a full username and password pair or with a token alone; a username without a
        // password fails.
        return (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) || !TextUtils.isEmpty(token);
    }

    @JsonIgnore
    public boolean hasConventional() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    @JsonIgnore
    public boolean hasFacebook() {
        return !TextUtils.isEmpty(token);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
