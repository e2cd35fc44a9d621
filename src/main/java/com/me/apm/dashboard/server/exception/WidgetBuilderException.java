package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * A failure of the widget builder (reading or writing a built widget's configuration).
 */
public class WidgetBuilderException extends WidgetException {

    public WidgetBuilderException(IAPMErrorCode errorCode) {
        super(errorCode);
    }

    public WidgetBuilderException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
    }
}
