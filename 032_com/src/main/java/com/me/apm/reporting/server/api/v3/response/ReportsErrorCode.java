package com.me.apm.reporting.server.api.v3.response;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum ReportsErrorCode implements IAPMErrorCode{

	REPORTS_LIST_RETRIEVAL_ERROR("am.webclient.api.reports.error.code.reports_list_retrieval_error"),
	REPORTS_INVALID_CATEGORY ("am.webclient.api.reports.error.code.reports_invalid_category"),
	REPORTS_USER_UPDATION_FAILED ("am.webclient.api.reports.error.code.reports_user_updation_failed"),
	REPORTS_LIST_USER_MO_FILTER_ERROR ("am.webclient.api.reports.error.code.reports_user_mo_filter_error"),
	REPORTS_INVALID_REPORTID_ERROR ("am.webclient.api.reports.error.code.reports_invalid_reportid"),
	REPORTS_DUPLICATE_NAME_ERROR ("am.webclient.api.reports.error.code.reports_duplicate_name"),
	REPORTS_XML_PARSING_ERROR ("am.webclient.api.reports.error.code.reports_xml_parsing_error"),
	;

	private String i18nKey;
	/**
	 * Each constant holds one map for its lifetime, shared by every caller, so it stays empty;
	 * setInfo puts the details of one error on a new Info.
	 */
	private Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();

	ReportsErrorCode(String i18nKey) {
		this.i18nKey = i18nKey;
	}

	/**
	 * Returns a new error of this code with these details; the constant is left unchanged.
	 */
	public Info setInfo(String key, Object data) {
		return new Info(this).setInfo(key, data);
	}

	@Override
	public String getI18nErrorMessage() {
		return FormatUtil.getString(i18nKey);
	}

	@Override
	public String getErrorCode() {
		// The code clients see is the constant's name, so renaming a constant changes it.
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * One error of a code with its own details. Putting an existing key replaces its value but
	 * keeps its first position.
	 */
	public static class Info implements IAPMErrorCode {

		private ReportsErrorCode code;
		private Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();

		Info(ReportsErrorCode code) {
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
