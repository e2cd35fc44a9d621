package com.calvodex.apminsight.apm.client.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes for the APM Insight client API. Each code's text is its constant name, so renaming a
 * constant changes both the code and its derived message key.
 */
public enum APMInsightErrorCode implements IAPMErrorCode {
	
	//--- APM Client Api ---//
	AGENT_DETAILS_FETCH_ERROR,

	// APM Insight Specific Codes
	APP_MANAGE_FAILURE("apminsight.manage.application.failure"), INS_MANAGE_FAILURE("apminsight.manage.instance.failure"), APP_UNMANAGE_FAILURE("apminsight.unmanage.application.failure"), INS_UNMANAGE_FAILURE("apminsight.unmanage.instance.failure"), APP_DELETE_FAILURE("apminsight.delete.application.failure"), INS_DELETE_FAILURE("apminsight.delete.instance.failure"),

	ACTIONS_FETCH_ERROR,
	APPID_FETCH_FAILED,
	WEBTXN_USAGE_FETCH_FAILED,
	BGTXN_USAGE_FETCH_FAILED,
	DB_USAGE_FETCH_FAILED,
	EXCEP_USAGE_FETCH_FAILED,
	COMP_USAGE_FETCH_FAILED,
	APPPARAM_USAGE_FETCH_FAILED,
	AGENT_DISMISS_ALERT_FAILED,
	APPINFO_AAM_TO_MAS_FETCH_FAILED,
	LICENSE_LIMIT_EXCEEDED,
	USER_UNAUTHORIZED_TO_MANAGE,
	USER_UNAUTHORIZED_TO_UNMANAGE,
	COLUMN_METRICS_FETCH_FAILED,
	COLUMN_METRICS_SAVE_FAILED,
	MAP_LIMIT_SAVE_FAILED,
	POLL_TIME_FETCH_FAILED,
	POLL_TIME_FETCH_TO_MAS_FAILED,

	MAIL_SERVICE_FAILED,
	SCREENSHOT_UPLOAD_FAILED,

	UNKNOWN_HOST_EXCEPTION,

	INTERNAL_SERVER_ERROR,
	
	FILE_NOTFOUND_EXCEPTION,

	ADDON_NOT_AVAILABLE,
	TXN_DATA_FETCH_FAILED,
	COMPARE_DATA_FETCH_FAILED,
	INVALID_KEY_TXN_ID,
	INVALID_RESOURCE_ID,

	RESOURCE_NOT_FOUND;
	

	/**
	 * Each constant exists once, so this map is shared by every use of that code and stays empty;
	 * setInfo puts the details of one error on a new Info.
	 */
	private Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();
	String i18nKey = null;

	private APMInsightErrorCode() {
	}

	private APMInsightErrorCode(String err_key) {
		i18nKey = err_key;
	}

	@Override
	public String getI18nErrorMessage() {
		// Only the six manage, unmanage and delete failures carry explicit keys.
		// LICENSE_LIMIT_EXCEEDED yields "am.apminsight.api.code.license_limit_exceeded".
		if(i18nKey!=null){
			return i18nKey;
		}
		// Without an explicit key, derive one from the constant name
		return "am.apminsight.api.code." + this.name().toString().toLowerCase();
	}

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Returns a new error of this code with these details; the constant is left unchanged.
	 */
	public Info setInfo(String key, Object data) {
		return new Info(this).setInfo(key, data);
	}

	/**
	 * One error of a code with its own details. Calls can be chained, and a later value stored
	 * under the same key overwrites the earlier one.
	 */
	public static class Info implements IAPMErrorCode {

		private APMInsightErrorCode code;
		private Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();

		Info(APMInsightErrorCode code) {
			this.code = code;
		}

		public Info setInfo(String key, Object data) {
			additionalInfo.put(key, data);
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
			return additionalInfo;
		}
	}
}
