/*
 * Widget error codes that build their i18n key from a fixed prefix and the lowercased name, and
 * report an always empty details map. Details are attached through withInfo or setInfo. Both wrap
 * the constant in a new WidgetErrorContext, so the shared constant is never changed.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum WidgetErrorCode implements IAPMErrorCode {
    WIDGET_PERSIST_FAILED,
    WIDGET_MAP_FAILED,
    WIDGET_TYPE_UNSUPPORTED,
    WIDGET_TYPE_DISPATCH_FAILED,

    // Widget config
    WIDGET_CONFIG_NULL,
    WIDGET_FIELD_REQUIRED,
    WIDGET_UNSUPPORTED_VALUE,
    WIDGET_CRITERIA_REQUIRED,
    WIDGET_NO_RESOURCES_RESOLVED,
    WIDGET_RESOURCE_LIMIT_EXCEEDED,
    WIDGET_UNSUPPORTED_AGGREGATION,
    WIDGET_INVALID_TIME_PERIOD,
    WIDGET_METRIC_PROCESS_ERROR,
    WIDGET_CONFIG_NOT_FOUND,
    WIDGET_OPERATION_NOT_ALLOWED,

    WIDGET_DB_ERROR,
    WIDGET_GENERIC_ERROR,

    WIDGET_INVALID_CHART_TYPE
    ;

    @Override
    public String getI18nErrorMessage() {
        // Example: WIDGET_INVALID_CHART_TYPE gives
        // am.webclient.api.widget.error.widget_invalid_chart_type.
        return "am.webclient.api.widget.error." + this.name().toLowerCase();
    }

    @Override
    public String getErrorCode() { return this.name(); }

    @Override
    public Map<String, Object> getAdditionalInfo() { return Collections.emptyMap(); }

    /**
     * Returns the new context, not this constant, so chained calls continue on the context.
     */
    public WidgetErrorContext withInfo(String key, Object value) {
        return new WidgetErrorContext(this).setInfo(key, value);
    }

    /**
     * Does the same as withInfo. Unlike DashboardErrorCode.setInfo, it leaves the constant
     * untouched.
     */
    public WidgetErrorContext setInfo(String key, Object data) {
        return new WidgetErrorContext(this).setInfo(key, data);
    }

}
