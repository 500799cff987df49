package com.dralario.camerascanner.upnp;

/**
 * Unchecked exception with a message and optionally a cause, so callers need not declare it.
 */
public class InvalidValueException extends RuntimeException {
    public InvalidValueException(String message) {
        super(message);
    }

    public InvalidValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
