package com.adventnet.appmanager.server.framework.comm;

/**
 * Failure of a request between the admin server and a managed server.
 */
public class CommException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommException(String message) {
        super(message);
    }

    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
