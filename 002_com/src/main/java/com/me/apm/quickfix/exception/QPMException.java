/*
 * Application exception for quick-fix failures that logs its error code, translated message, extra
 * details and cause message in one quick-fix log entry.
 */
package com.me.apm.quickfix.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class QPMException extends APMApplicationException {

	public QPMException(IAPMErrorCode errorCode) {
		super(errorCode);
	}

	public QPMException(IAPMErrorCode errorCode, Throwable e) {
		super(errorCode, e);
	}

	/**
	 * Prints the stack trace and writes the details to the quick-fix error log; FormatUtil
	 * resolves the i18n key into display text.
	 */
	public void logException() {
		printStackTrace();
		AMLog.logQuickFixErr("QPMException occurred :: Error code : " + getErrorCode().getErrorCode() + " Error message "
				+ FormatUtil.getString(getErrorCode().getI18nErrorMessage())+" Additional info : "+getErrorCode().getAdditionalInfo() + " Exception Message : " + getMessage());
	}
}
