package com.alravik.android.exceptions;

/**
 * Thrown when parsed data does not make a valid entity.
 */
public class InvalidEntityException extends Exception {
    public InvalidEntityException(String message) {
        super(message);
    }

    public InvalidEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
