/*
 * Pairs a shared WidgetErrorCode with the details of a single failure. getI18nErrorMessage and
 * getErrorCode pass straight through to the code. setInfo returns this, so calls chain, e.g. new
 * WidgetErrorContext(code).setInfo("widgetId", 5).
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WidgetErrorCode with details of one failure. The code itself stays unchanged; each context has
 * its own details.
 */
public class WidgetErrorContext implements IAPMErrorCode {

    private final WidgetErrorCode code;
    /**
     * Insertion order is kept. A repeated key keeps its first position but takes the new value.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    public WidgetErrorContext(WidgetErrorCode code) {
        this.code = code;
    }

    public WidgetErrorContext setInfo(String key, Object value) {
        additionalInfo.put(key, value);
        return this;
    }

    public WidgetErrorCode getCode() {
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
