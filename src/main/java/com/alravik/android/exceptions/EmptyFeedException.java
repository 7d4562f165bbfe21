package com.alravik.android.exceptions;

/**
 * Reported when a feed loads but holds no content.
 */
public class EmptyFeedException extends Exception {
    public EmptyFeedException() {
        super("Empty feed");
    }
}
