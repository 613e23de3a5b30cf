// Stand-in for the Facebook SDK's LoginManager (a sign-in service that cannot run on this host):
// written from the app's calls (service/Facebook), with only the members it uses.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Starts Facebook logins. No Facebook login can be made here, so it logs nobody in: each login ends
 * at once on the registered callbacks' error path, and the current token stays as it was.
 */
public class LoginManager {
    private static LoginManager sInstance;

    private final List<CallbackManager.Impl> callbackManagers = new ArrayList<>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        CallbackManager.Impl manager = (CallbackManager.Impl) callbackManager;
        manager.addLoginCallback(callback);
        synchronized (callbackManagers) {
            if (!callbackManagers.contains(manager)) {
                callbackManagers.add(manager);
            }
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        failLogin("Facebook login is not available here (read permissions " + permissions + ")");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        failLogin("Facebook login is not available here (publish permissions " + permissions + ")");
    }

    private void failLogin(String message) {
        List<CallbackManager.Impl> managers;
        synchronized (callbackManagers) {
            managers = new ArrayList<>(callbackManagers);
        }
        FacebookException error = new FacebookException(message);
        for (CallbackManager.Impl manager : managers) {
            for (FacebookCallback<LoginResult> callback : manager.getLoginCallbacks()) {
                callback.onError(error);
            }
        }
    }
}
