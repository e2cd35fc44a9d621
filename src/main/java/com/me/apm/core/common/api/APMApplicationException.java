package com.me.apm.core.common.api;

/**
 * An application failure carrying its error code; the code's i18n key is the exception message.
 */
public class APMApplicationException extends RuntimeException {

    private final IAPMErrorCode errorCode;

    public APMApplicationException(IAPMErrorCode errorCode) {
        super(errorCode != null ? errorCode.getI18nErrorMessage() : null);
        this.errorCode = errorCode;
    }

    public APMApplicationException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode != null ? errorCode.getI18nErrorMessage() : null, e);
        this.errorCode = errorCode;
    }

    public IAPMErrorCode getErrorCode() {
        return errorCode;
    }
}
