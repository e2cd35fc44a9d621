/*
 * Error codes of the integration sign-in routes; each code is its own name, and its message key is
 * derived from it, e.g. SESSION_NOT_FOUND gives the key ending in "auth.session_not_found".
 */
package com.me.apm.integrations.api.v3.auth;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Map;

/** The errors of the integration sign-in routes. */
public enum AuthErrorCodes implements IAPMErrorCode {
    PROVIDER_REQUIRED,
    PROVIDER_NOT_FOUND,
    MISSING_REQUIRED_FIELD,
    SESSION_NOT_FOUND,
    AUTH_INIT_FAILED,
    AUTH_POLL_FAILED;

    @Override
    public String getI18nErrorMessage() {
        return "am.webclient.api.integrations.auth." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return null;
    }
}
