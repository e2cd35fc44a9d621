/*
 * AppLog REST errors whose code is the constant's name, whose message is an i18n key under
 * am.applog.api.code, and whose detail map setInfo fills. APMAPIException copies those details
 * into the error body's info entry.
 */
package com.me.apm.common.api.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The errors of the AppLog REST calls (log types, log profiles, saved and recent searches).
 */
public enum ApplogErrorCodesImpl implements IAPMErrorCode {
    LOGTYPE_FETCH_FAILED,
    LOGTYPE_USED_BY_MONITORS,
    LOGTYPE_USED_BY_WIDGETS,
    LOGTYPE_USED_BY_WIDGETS_AND_MONITORS,
    LOG_PROFILE_CREATE_FAILED,
    LOG_PROFILE_FETCH_FAILED,
    LOG_PROFILE_INVALID_TARGET_SCOPE,
    LOG_PROFILE_TARGET_CONFLICT,
    LOG_PROFILE_TARGET_REQUIRED,
    LOG_PROFILE_TARGET_RESOLVE_FAILED,
    LOG_PROFILE_UPDATE_FAILED,
    RECENT_SEARCH_CLEAR_FAILED,
    RECENT_SEARCH_FETCH_FAILED,
    SAVED_SEARCH_CHART_TYPE_INVALID,
    SAVED_SEARCH_CHART_TYPE_REQUIRED,
    SAVED_SEARCH_CREATE_FAILED,
    SAVED_SEARCH_DELETE_FAILED,
    SAVED_SEARCH_FETCH_FAILED,
    SAVED_SEARCH_IN_USE,
    SAVED_SEARCH_IS_DEFAULT,
    SAVED_SEARCH_NAME_ALREADY_EXISTS,
    SAVED_SEARCH_NAME_REQUIRED,
    SAVED_SEARCH_NOT_FOUND,
    SAVED_SEARCH_QUERY_ALREADY_EXISTS,
    SAVED_SEARCH_QUERY_REQUIRED,
    SAVED_SEARCH_SERVICE_ERROR,
    SAVED_SEARCH_UPDATE_FAILED,
    SAVED_SEARCH_USED_BY_CUSTOM_DASHBOARD;

    /** One map a constant for the JVM's lifetime: what is put on a constant stays on it. */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // SAVED_SEARCH_NOT_FOUND gives am.applog.api.code.saved_search_not_found.
        return "am.applog.api.code." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // This is the live map. APMAPIException copies it when it builds the body, so later puts
        // leave an exception already made unchanged.
        return additionalInfo;
    }

    /**
     * Returns the constant so a call can chain into new APMAPIException(status, code.setInfo(key,
     * value)). A repeated key replaces the earlier value.
     */
    public ApplogErrorCodesImpl setInfo(String key, Object data) {
        additionalInfo.put(key, data);
        return this;
    }
}
