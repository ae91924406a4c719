/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 3.x (not available in
 * this build). Only the members the app calls.
 */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
