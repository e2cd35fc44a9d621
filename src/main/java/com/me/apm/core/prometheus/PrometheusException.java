package com.me.apm.core.prometheus;

/**
 * A failure of the Prometheus integration, with its error code and details.
 */
public class PrometheusException extends RuntimeException {

    private final PrometheusErrorCode errorCode;

    public PrometheusException(PrometheusErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessageKey() + " " + errorCode.getInfo(), cause);
        this.errorCode = errorCode;
    }

    public PrometheusErrorCode getErrorCode() {
        return errorCode;
    }
}
