/*
 * Checked exception, so callers must catch or declare it; the second constructor keeps the
 * underlying cause for the stack trace.
 */
package com.adventnet.appmanager.server.cleanup;

/**
 * Failure of a data cleanup step (AMDataCleanupUtil).
 */
public class AMDataCleanupException extends Exception {

    private static final long serialVersionUID = 1L;

    public AMDataCleanupException(String message) {
        super(message);
    }

    public AMDataCleanupException(String message, Throwable cause) {
        super(message, cause);
    }
}
