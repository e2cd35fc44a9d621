package com.adventnet.appmanager.reportbook.invocation;

/**
 * The outcome of one report book generation: whether it succeeded, its message, how long it took
 * and the exception it failed with.
 */
public class ReportBookGenerationResult {
    private final boolean success;
    private final String message;
    private final long executionTimeMs;
    private final Exception exception;

    public ReportBookGenerationResult(boolean success, String message, long executionTimeMs, Exception exception) {
        this.success = success;
        this.message = message;
        this.executionTimeMs = executionTimeMs;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getExecutionTimeMs() {
        return executionTimeMs;
    }

    public Exception getException() {
        return exception;
    }
}
