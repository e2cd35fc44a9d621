package com.calvodex.it360.sp.customermanagement;

/**
 * A failed customer / site management request; the error code selects the message
 * (CustomerMgmtUtil.getMessage).
 */
public class CustomerMgmtException extends Exception {

    private final int errorCode;

    public CustomerMgmtException(int errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
