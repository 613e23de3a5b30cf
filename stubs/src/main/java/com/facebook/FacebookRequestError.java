// Stand-in for the Facebook SDK's FacebookRequestError: written from the app's calls, with only the
// members it uses.
package com.facebook;

/**
 * The error of a Graph request.
 */
public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
