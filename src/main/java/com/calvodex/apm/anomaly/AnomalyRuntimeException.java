/*
 * Wraps an AnomalyErrorCode in an unchecked exception whose message starts with the code's name,
 * followed by detail text or carrying a cause.
 */
package com.calvodex.apm.anomaly;

/**
 * Thrown by the anomaly API; carries the {@link AnomalyErrorCode} that says why.
 */
public class AnomalyRuntimeException extends RuntimeException {

    private final AnomalyErrorCode errorCode;

    public AnomalyRuntimeException(AnomalyErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public AnomalyRuntimeException(AnomalyErrorCode errorCode, String message) {
        // The message is the code name, then " : ", then the detail, e.g. "INVALID_VALUE : 12_34".
        super(errorCode.name() + " : " + message);
        this.errorCode = errorCode;
    }

    public AnomalyRuntimeException(AnomalyErrorCode errorCode, Throwable cause) {
        super(errorCode.name(), cause);
        this.errorCode = errorCode;
    }

    public AnomalyErrorCode getErrorCode() {
        return errorCode;
    }
}
