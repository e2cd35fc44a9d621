/*
 * Carries a metric engine error code, and optionally its cause, up to the shared application
 * exception, which receives both.
 */
package com.me.apm.metricengine.exception;

import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

/** A metric engine failure with its error code. */
public class MetricEngineException extends APMApplicationException {

    public MetricEngineException(IAPMErrorCode errorCode) {
        super(errorCode);
    }

    public MetricEngineException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
    }
}
