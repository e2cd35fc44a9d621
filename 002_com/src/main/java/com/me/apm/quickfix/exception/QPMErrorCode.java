/*
 * Error codes for quick-fix deployment; each constant reports its name as the code and a lowercase
 * i18n key built from it, and carries a map of extra details attached before it is thrown.
 */
package com.me.apm.quickfix.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum QPMErrorCode implements IAPMErrorCode {
	QPM_FILE_NOT_PRESENT,
	QPM_INITIATION_FAILED_IN_PROBE,
	QPM_DEPLOYMENT_GENERIC_FAILURE,
	QPM_FILE_ALREADY_INSTALLED,
	QPM_FILE_ALREADY_FAILED;
	

	/**
	 * Enum constants are single shared instances, so entries put here stay and build up across all
	 * callers of that constant.
	 */
	private Map<String, Object> additionalInfo = new LinkedHashMap<>();

	@Override
	public String getI18nErrorMessage() {
		// For example QPM_FILE_NOT_PRESENT gives "am.webclient.api.qpm.code.qpm_file_not_present".
		return "am.webclient.api.qpm.code." + name().toLowerCase();
	}

	@Override
	public String getErrorCode() {
		return name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Returns the same constant so calls can be chained, e.g. inside a constructor argument.
	 */
	public QPMErrorCode setAdditionalInfo(String key, Object data) {
		additionalInfo.put(key, data);
		return this;
	}
}
