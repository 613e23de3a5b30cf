// Stand-in for the Facebook SDK's FacebookException: written from the app's calls, with only the
// members it uses.
package com.facebook;

/**
 * An error reported by the Facebook stand-in, e.g. a login that cannot be made here.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
