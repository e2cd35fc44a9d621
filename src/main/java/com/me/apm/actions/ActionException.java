/*
 * Wraps an alarm-action error code in APMApplicationException and logs the code and its additional
 * info each time one is built.
 */
package com.me.apm.actions;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * A failure of the alarm-action configuration (actions API), carrying its error code.
 */
public class ActionException extends APMApplicationException {

    public ActionException(IAPMErrorCode errorCode) {
        super(errorCode);
        AMLog.debug("ActionException :: " + errorCode.getErrorCode() + " :: " + errorCode.getAdditionalInfo());
    }

    public ActionException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
        // Adds the cause's message to the same debug line as the one-argument constructor.
        AMLog.debug("ActionException :: " + errorCode.getErrorCode() + " :: " + errorCode.getAdditionalInfo() + " :: " + e.getMessage());
    }
}
