/*
 * Wraps a shared WidgetBuilderErrorCode so that one failure can carry its own details, while the
 * message and error code still come from that code. setInfo returns the context itself, so details
 * can be chained onto the constructor.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WidgetBuilderErrorCode with details of one failure. The code itself stays unchanged; each context has
 * its own details.
 */
public class WidgetBuilderErrorContext implements IAPMErrorCode {

    private final WidgetBuilderErrorCode code;
    /**
     * The LinkedHashMap keeps details in the order they were set. Setting a key again replaces its
     * value.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    public WidgetBuilderErrorContext(WidgetBuilderErrorCode code) {
        this.code = code;
    }

    public WidgetBuilderErrorContext setInfo(String key, Object value) {
        additionalInfo.put(key, value);
        return this;
    }

    public WidgetBuilderErrorCode getCode() {
        return code;
    }

    @Override
    public String getI18nErrorMessage() {
        return code.getI18nErrorMessage();
    }

    @Override
    public String getErrorCode() {
        return code.getErrorCode();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return code.name();
    }
}
