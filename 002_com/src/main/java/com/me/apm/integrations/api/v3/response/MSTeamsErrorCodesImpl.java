package com.me.apm.integrations.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum MSTeamsErrorCodesImpl implements IAPMErrorCode {

    // Input / Parameter errors
    INVALID_INTEGRATION_ID,
    INVALID_PROVIDER_ID,

    // Integration lifecycle
    INTEGRATION_NOT_FOUND,
    DUPLICATE_INTEGRATION,
    OAUTH_TOKEN_EXCHANGE_FAILED,
    OAUTH_TOKEN_REFRESH_FAILED,
    INVALID_INTEGRATION_MODE,
    PREDEFINED_CHANNELS_REQUIRED,
    GRAPH_API_ERROR,

    // DB / service errors
    INTEGRATION_INSERT_DB_ERROR,
    INTEGRATION_UPDATE_DB_ERROR,
    INTEGRATION_DELETE_DB_ERROR,
    INTEGRATION_RETRIEVAL_DB_ERROR,
    INTEGRATION_IN_USE,

    // Action lifecycle
    INVALID_ACTION_ID,
    ACTION_NOT_FOUND,
    DUPLICATE_ACTION_NAME,
    CHANNEL_NOT_ALLOWED_BY_MODE,
    ACTION_CHANNELS_NOT_IN_PREDEFINED_LIST,
    ACTION_INSERT_DB_ERROR,
    ACTION_UPDATE_DB_ERROR,
    ACTION_DELETE_DB_ERROR,
    ACTION_EXECUTION_FAILED,
    NOT_AUTHORIZED;

    /**
     * Each enum constant exists once and is shared by every use of that code, so this map stays
     * empty; setInfo puts the details of one error on a new Info.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // Example: INTEGRATION_NOT_FOUND gives "am.msteams.api.error.integration_not_found".
        return "am.msteams.api.error." + this.name().toLowerCase();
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
     * Returns a new error of this code with these details, so calls can be chained onto the error
     * code; the constant is left unchanged.
     */
    public Info setInfo(String key, Object data) {
        return new Info(this).setInfo(key, data);
    }

    /**
     * One error of a code with its own details. A repeated key overwrites the earlier value;
     * insertion order is kept.
     */
    public static class Info implements IAPMErrorCode {

        private final MSTeamsErrorCodesImpl code;
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        Info(MSTeamsErrorCodesImpl code) {
            this.code = code;
        }

        public Info setInfo(String key, Object data) {
            this.additionalInfo.put(key, data);
            return this;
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
            return this.additionalInfo;
        }
    }
}
