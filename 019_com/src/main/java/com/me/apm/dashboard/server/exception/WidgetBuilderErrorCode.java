/*
 * Widget builder error codes whose i18n key is a fixed prefix plus the lowercased constant name.
 * Constants hold no details of their own. getAdditionalInfo is always empty, and withInfo wraps
 * the code in a new WidgetBuilderErrorContext to carry details.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum WidgetBuilderErrorCode implements IAPMErrorCode {
    WIDGET_CONFIG_NULL,
    WIDGET_FIELD_REQUIRED,
    WIDGET_UNSUPPORTED_VALUE,
    WIDGET_CRITERIA_REQUIRED,
    WIDGET_NO_RESOURCES_RESOLVED,
    WIDGET_UNSUPPORTED_AGGREGATION,
    WIDGET_INVALID_TIME_PERIOD,
    WIDGET_BUILDER_METRIC_PROCESS_ERROR,
    WIDGET_TRANSFORM_ERROR,
    WIDGET_CONFIG_NOT_FOUND,
    WIDGET_DB_ERROR,
    WIDGET_CREATION_FAILED,
    WIDGET_GENERIC_ERROR;

    @Override
    public String getI18nErrorMessage() {
        // Example: WIDGET_DB_ERROR gives am.webclient.api.widgetbuilder.error.widget_db_error.
        return "am.webclient.api.widgetbuilder.error." + this.name().toLowerCase();
    }

    @Override
    public String getErrorCode() { return this.name(); }

    @Override
    public Map<String, Object> getAdditionalInfo() { return Collections.emptyMap(); }

    /**
     * Each call builds a new context around this code instead of changing the shared constant.
     */
    public WidgetBuilderErrorContext withInfo(String key, Object data) {
        return new WidgetBuilderErrorContext(this).setInfo(key, data);
    }
}
