/*
 * Application exception for dashboard errors that logs itself as soon as it is built. Both
 * constructors hand the code, and the cause if given, to the superclass first and then log.
 */
package com.me.apm.dashboard.server.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class DashboardException extends APMApplicationException {

    public DashboardException(IAPMErrorCode errorCode) {
        super(errorCode);
        // Logging runs inside the constructor, so an instance that is created but never thrown is
        // still logged.
        logException();
    }

    public DashboardException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
        logException();
    }

    /**
     * Prints the stack trace, then writes one debug line with the code, the message from
     * FormatUtil.getString on the i18n key, the additional info and getMessage().
     */
    public void logException() {
        printStackTrace();
        AMLog.debug("DashboardException occurred :: Error code : " + getErrorCode().getErrorCode() +
                " Error message : " + FormatUtil.getString(getErrorCode().getI18nErrorMessage()) +
                " Additional info : " + getErrorCode().getAdditionalInfo() + " Exception Message : " + getMessage());
    }
}
