/*
 * Lists the failures of the Azure REST calls as error codes. Each constant gives its own name as
 * the code, an i18n key built from that name, and no additional information.
 */
package com.calvodex.apm.cloud.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Map;

/**
 * The errors of the Azure REST calls (tenant subscriptions and tags of an Azure monitor).
 */
public enum AzureErrorCodesImpl implements IAPMErrorCode {
    INVALID_AZURE_MONITOR_ID,
    AZURE_CREDENTIALS_REQUIRED,
    AZURE_TENANT_ID_REQUIRED,
    AZURE_OAUTH_PROVIDER_REQUIRED,
    AZURE_SUBSCRIPTIONS_REQUIRED,
    AZURE_NO_SUBSCRIPTION_IN_SCOPE,
    AZURE_AUTHENTICATION_FAILED,
    AZURE_SUBSCRIPTION_FETCH_FAILED,
    AZURE_TAG_FETCH_FAILED,
    AZURE_PERMISSION_DENIED,
    AZURE_THROTTLED,
    AZURE_UNREACHABLE;

    @Override
    public String getI18nErrorMessage() {
        // The key is the prefix plus the constant name in lower case, e.g. AZURE_THROTTLED gives
        // am.webclient.api.azure.azure_throttled.
        return "am.webclient.api.azure." + name().toLowerCase();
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
