package com.me.apm.usermanagement.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Map;

/** The error codes of the user management REST services; the message is the i18n key. */
public enum UserManagementErrorCodesImpl implements IAPMErrorCode {

    TOTP_NOT_ENABLED,
    INVALID_USER_PROFILE_IDS,
    TOTP_RESET_FAILURE;

    @Override
    public String getI18nErrorMessage() {
        return "am.usermanagement.api.code." + this.name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return null;
    }
}
