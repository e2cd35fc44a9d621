/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): holds the outcome of the
 * last licence check. This build has no licence library, so every check fails and the error
 * says so; the error code has the form "<text> : <number>" that the callers split.
 */
package com.adventnet.tools.prevalent;

public class LUtil {
    static final String NO_LICENCE_CODE = "Licence check failed : -1";
    static final String NO_LICENCE_MESSAGE = "No licence can be validated: the licence library is not part of this build";

    private static boolean ismp = false;
    private static String errorCode = null;
    private static String errorMessage = null;
    private static String detailedErrorMessage = null;

    private LUtil() {
    }

    /**
     * Marks the check as run without a user interface (messages go to the caller, not to a
     * dialog).
     */
    public static synchronized void setISMP(boolean value) {
        ismp = value;
    }

    static synchronized boolean isISMP() {
        return ismp;
    }

    static synchronized void setError(String code, String message, String detail) {
        errorCode = code;
        errorMessage = message;
        detailedErrorMessage = detail;
    }

    /**
     * The code of the last failed check, or null when no check has run.
     */
    public static synchronized String getErrorCode() {
        return errorCode;
    }

    public static synchronized String getErrorMessage() {
        return errorMessage;
    }

    public static synchronized String getDetailedErrorMessage() {
        return detailedErrorMessage;
    }
}
