/*
 * Error codes of the actions API, each mapping to an i18n message key and to its own name as the
 * code. Details are stored per constant through setInfo.
 */
package com.me.apm.actions.api.v3;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes of the alarm-action configuration.
 */
public enum ActionsErrorCodesImpl implements IAPMErrorCode {

    INVALID_ACTION_ID,
    INVALID_BUSINESS_HOUR_ID,
    INVALID_COLUMN_NAME,
    INVALID_NOTIFICATION_ID,
    INVALID_OAUTH_PROVIDER_ID,
    UNSUPPORTED_ACTION_TYPE,
    MAIL_SERVER_NOT_CONFIGURED,
    SMS_GATEWAY_NOT_CONFIGURED,
    SMS_MODEM_NOT_CONFIGURED,
    ACTION_PROFILE_INSERT_DB_ERROR,
    ACTION_PROFILE_UPDATE_DB_ERROR,
    ACTIONS_BH_CONFIG_INSERT_DB_ERROR,
    ACTIONS_BH_CONFIG_UPDATE_DB_ERROR,
    ACTIONS_BH_CONFIG_DELETE_DB_ERROR,
    ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR,
    WEBHOOK_ACTION_INSERT_DB_ERROR,
    WEBHOOK_ACTION_UPDATE_DB_ERROR,
    WEBHOOK_HEADERS_PARSE_ERROR,
    WEBHOOK_PARAMS_PARSE_ERROR;

    /** Shared by every use of the constant; a repeated key overwrites the earlier value. */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // The constant's name in lower case, e.g. MAIL_SERVER_NOT_CONFIGURED gives
        // "am.webclient.api.actions.error.mail_server_not_configured".
        return "am.webclient.api.actions.error." + this.name().toLowerCase(); //No I18N
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return this.additionalInfo;
    }

    /**
     * Returns the constant itself, so it can be passed straight to a constructor, as in
     * INVALID_ACTION_ID.setInfo("Action ID:", 5). The entry stays on the constant after that call.
     */
    public ActionsErrorCodesImpl setInfo(String key, Object data) {
        this.additionalInfo.put(key, data);
        return this;
    }
}
