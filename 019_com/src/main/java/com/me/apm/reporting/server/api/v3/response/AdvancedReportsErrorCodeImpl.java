/*
 * Lists the advanced reports API error codes, each tied to an i18n message key and exposed through
 * IAPMErrorCode.
 */
package com.me.apm.reporting.server.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum AdvancedReportsErrorCodeImpl implements IAPMErrorCode {

    REPORTS_INVALID_REPORTID("am.advancedreports.invalid.reportid.text"),
    REPORTS_DUPLICATE_NAME("am.advancedreports.duplicate.name.text"),
    JSON_PARSER_ERROR("am.advancedreports.json.error.text"),
    REPORT_GENERATION_FAILURE("am.advancedreports.report.generation.error.text"),
    REPORTS_INVALID_DEFINITION("am.advancedreports.invalid.definition.text");

    String i18nKey;

    AdvancedReportsErrorCodeImpl(String err_key) {
        this.i18nKey = err_key;
    }

    /**
     * Each constant holds one map for its lifetime, so entries put through getAdditionalInfo stay
     * on that constant for every later use.
     */
    public Map<String, Object> additionalInfo = new LinkedHashMap<>();


    @Override
    public String getI18nErrorMessage() {
        // Returns the message key, not translated text.
        return i18nKey;
    }

    @Override
    public String getErrorCode() {
        // The code is the constant's name, such as "JSON_PARSER_ERROR".
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

}
