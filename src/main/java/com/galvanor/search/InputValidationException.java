package com.galvanor.search;

/**
 * Thrown when the input for a search or screen intent is missing or invalid. resourceId names the
 * string resource to show the user.
 */
public class InputValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public int resourceId;

    public InputValidationException(int resId, String msg) {
        super(msg);
        resourceId = resId;
    }
}
