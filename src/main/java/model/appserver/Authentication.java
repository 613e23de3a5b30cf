/*
 * Holds the result of an authentication call: an access token with its expiry, the signed-in user,
 * the login type and any managed accounts, alongside the server Response that produced it.
 * Null-safe static checks wrap the instance checks, and the derived flags are kept out of JSON by
 * JsonIgnore.
 */
package model.appserver;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import model.dumbstruck.User;

public class Authentication {

    /**
     * Codes for the type field; 0 is also the default of an unset int.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_FB = 2;

    private String accessToken;
    private long expiration;

    private User user;
    private int type;

    private ArrayList<User> availableManagedAccounts;

    private Response response;

    public Authentication() {}

    public Authentication(Response response) {
        this.response = response;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static boolean isValid(Authentication auth) {
        return auth != null && auth.isValid();
    }

    public static boolean isError(Authentication auth) {
        return auth != null && auth.isError();
    }

    @JsonIgnore
    public boolean isValid() {
        // Valid only while the token is non-empty and expiration, compared with
        // System.currentTimeMillis, is still in the future, so expiration is in epoch milliseconds
        // and the default of 0 always fails.
        return !TextUtils.isEmpty(accessToken) && expiration > System.currentTimeMillis();
    }

    @JsonIgnore
    public boolean isError() {
        // Any negative response code counts as an error, matching the negative ServerCode values;
        // no Response at all means no error.
        return response != null && response.getCode() < 0;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<User> getAvailableManagedAccounts() {
        return availableManagedAccounts;
    }

    public void setAvailableManagedAccounts(ArrayList<User> availableManagedAccounts) {
        this.availableManagedAccounts = availableManagedAccounts;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JsonIgnore
    public Response getResponse() {
        return response;
    }
}
