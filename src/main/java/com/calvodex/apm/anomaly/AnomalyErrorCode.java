package com.calvodex.apm.anomaly;

/**
 * Reasons an anomaly (machine-learning threshold) call fails.
 */
public enum AnomalyErrorCode {
    MODEL_DOES_NOT_EXISTS,
    INVALID_VALUE,
    DATABASE_ERROR;

    public String getErrorCode() {
        return name();
    }
}
