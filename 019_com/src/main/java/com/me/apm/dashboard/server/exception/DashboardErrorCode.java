/*
 * Dashboard error codes, each turning its own constant name into an i18n message key and error
 * code. Each also carries an ordered map of extra details: setInfo fills the map and returns the
 * constant for chaining, and getAdditionalInfo returns it.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum DashboardErrorCode implements IAPMErrorCode {
    DUPLICATE_DASHBOARD_NAME,
    DASHBOARD_INTERNAL_DAO_ERROR,
    DASHBOARD_INTERNAL_SERVER_ERROR,
    APP_DASHBOARD_INTERNAL_DAO_ERROR,
    APP_DASHBOARD_INTERNAL_SERVER_ERROR,
    DASHBOARD_NOT_FOUND,
    INVALID_WIDGET_TYPE_FOR_DASHBOARD,
    DASHBOARD_CREATION_FAILED;

    /**
     * An enum constant exists once, so this map is shared by every use of that constant and keeps
     * entries from earlier setInfo calls.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // The name is used as is, not lowercased: DASHBOARD_NOT_FOUND gives
        // am.webclient.dashboards.error.DASHBOARD_NOT_FOUND.
        return "am.webclient.dashboards.error." + this.name();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return this.additionalInfo;
    }

    public DashboardErrorCode setInfo(String key, Object data) {
        this.additionalInfo.put(key, data);
        return this;
    }
}
