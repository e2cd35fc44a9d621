/*
 * Immutable outcome of a connection test, built only through its two factories: success carries a
 * message and a null error code, failure a message with an error code.
 */
package com.me.apm.integrations.api.v3.dto;

/** The outcome of an integration's connection test. */
public class ConnectionTestResultDTO {

    private final boolean success;
    private final String message;
    private final String errorCode;

    private ConnectionTestResultDTO(boolean success, String message, String errorCode) {
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
    }

    public static ConnectionTestResultDTO success(String message) {
        return new ConnectionTestResultDTO(true, message, null);
    }

    /**
     * errorCode is stored as given, null included.
     */
    public static ConnectionTestResultDTO failure(String message, String errorCode) {
        return new ConnectionTestResultDTO(false, message, errorCode);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
