/*
 * Common REST errors whose code is the constant's name and whose message is an i18n key built from
 * it, with no further details.
 */
package com.me.apm.common.api.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Map;

/**
 * The errors common to every REST call.
 */
public enum APMAPIErrorCodesImpl implements IAPMErrorCode {
    INTERNAL_SERVER_ERROR,
    INTERNAL_DAO_ERROR,
    INVALID_REQUEST_PARAMS,
    INVALID_USER_ROLE,
    USER_UNAUTHORIZED;

    @Override
    public String getI18nErrorMessage() {
        // USER_UNAUTHORIZED gives am.webclient.api.code.user_unauthorized.
        return "am.webclient.api.code." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // APMAPIException then adds no info entry to the error body.
        return null;
    }
}
