/*
 * Defines error codes for GenAI API failures, grouped into request or configuration errors and
 * errors raised by providers. A constant's code is its own name, and its message key is that name
 * lower-cased after "am.genai.error."; for example, RATE_LIMITED maps to
 * am.genai.error.rate_limited. No constant carries additional info.
 */
package com.me.apm.genai.error;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum GenAIErrorCode implements IAPMErrorCode {

    // Request validation / configuration errors
    INVALID_VENDOR_KEY,
    VENDOR_NOT_CONFIGURED,
    API_KEY_REQUIRED,
    BASE_URL_REQUIRED,
    INVALID_BASE_URL,
    CONNECTION_FAILED,
    MODELS_REQUIRED,
    MODEL_NOT_FOUND,
    PRODUCT_ID_REQUIRED,
    CONSENT_REQUIRED,
    GENAI_OPERATION_FAILED,
    GENAI_PROMPT_FAILED,

    // Provider-raised errors
    INVALID_API_KEY,
    INVALID_ORG_ID,
    INSUFFICIENT_QUOTA,
    RATE_LIMITED,
    MODEL_NOT_AVAILABLE,
    CONTEXT_LENGTH_EXCEEDED,
    UPSTREAM_TIMEOUT,
    UPSTREAM_UNAVAILABLE,
    CHAT_FAILURE,
    ;

    @Override
    public String getI18nErrorMessage() {
        return "am.genai.error." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return Collections.emptyMap();
    }
}
