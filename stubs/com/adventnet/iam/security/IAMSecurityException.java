/*
 * Stand-in for the web security filter library (com.adventnet.iam.security): the error raised
 * when a request breaks a security rule; the message is the error code (e.g. "UNAUTHORISED").
 */
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {
    private final String errorCode;

    public IAMSecurityException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
