package com.me.apm.dashboard.server.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * A failed widget operation with its widget error code (and the details of its context).
 */
public class WidgetException extends APMApplicationException {

    public WidgetException(IAPMErrorCode errorCode) {
        super(errorCode);
    }

    public WidgetException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
    }

    /** Logs the code, its message, its details and the cause's message at debug level. */
    public void logException() {
        AMLog.debug(getClass().getSimpleName() + " occurred :: Error code : " + getErrorCode().getErrorCode()
                + " Error message : " + FormatUtil.getString(getErrorCode().getI18nErrorMessage())
                + " Additional info : " + getErrorCode().getAdditionalInfo()
                + " Exception Message : " + (getCause() != null ? getCause().getMessage() : getMessage()));
    }
}
