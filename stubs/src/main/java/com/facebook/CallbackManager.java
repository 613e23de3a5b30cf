// Stand-in for the Facebook SDK's CallbackManager: written from the app's calls, with only the
// members it uses.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes activity results to the login callbacks registered with it. The stand-in starts no login
 * activity, so no activity result is ever its own.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /**
     * Holds the callbacks LoginManager registers.
     */
    final class Impl implements CallbackManager {
        private final List<FacebookCallback<LoginResult>> loginCallbacks = new ArrayList<>();

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        public synchronized void addLoginCallback(FacebookCallback<LoginResult> callback) {
            loginCallbacks.add(callback);
        }

        public synchronized List<FacebookCallback<LoginResult>> getLoginCallbacks() {
            return new ArrayList<>(loginCallbacks);
        }
    }
}
