/*
 * Gives each error code an i18n message key and a code string, both taken from the constant's
 * name, and supplies no additional info.
 */
package com.me.apm.integrations.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Map;

/** The errors of the integration configuration routes and adapters. */
public enum IntegrationConfigErrorCodes implements IAPMErrorCode {
    INVALID_CATEGORY,
    INTEGRATION_NOT_FOUND,
    DESCRIPTOR_LOAD_FAILED,
    VALIDATION_FAILED,
    SAVE_FAILED,
    LOAD_FAILED,
    DELETE_FAILED,
    CONNECTION_TEST_FAILED;

    @Override
    public String getI18nErrorMessage() {
        // CONNECTION_TEST_FAILED yields am.webclient.api.integrations.connection_test_failed. The
        // lowercasing uses the JVM's default locale.
        return "am.webclient.api.integrations." + name().toLowerCase();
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
