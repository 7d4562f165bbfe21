package com.alravik.android.exceptions;

/**
 * Reported when a request can't be made because the device has no network connection.
 */
public class NoNetworkConnectionException extends Exception {
    public NoNetworkConnectionException() {
        super("No network connection");
    }
}
