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
     * Each enum constant exists once, so this map is shared by every use of that code. setInfo
     * entries stay across requests, and a repeated key overwrites the earlier value. Insertion
     * order is kept.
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
     * Returns the same constant so calls can be chained onto the error code.
     */
    public MSTeamsErrorCodesImpl setInfo(String key, Object data) {
        this.additionalInfo.put(key, data);
        return this;
    }
}
