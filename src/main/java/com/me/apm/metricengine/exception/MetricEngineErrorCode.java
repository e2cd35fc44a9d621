package com.me.apm.metricengine.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

/** Why the metric engine could not answer; the code is the constant's name. */
public enum MetricEngineErrorCode implements IAPMErrorCode {
    INVALID_REQUEST,
    METRIC_NOT_FOUND,
    DATA_FETCH_FAILED;

    @Override
    public String getI18nErrorMessage() {
        return "am.webclient.api.metricengine.error." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return Collections.emptyMap();
    }
}
