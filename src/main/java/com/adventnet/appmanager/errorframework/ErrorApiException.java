/*
 * Signals a failed read or write of the error framework's tables; getErrorMessage joins the
 * message with the cause's message when one is set.
 */
package com.adventnet.appmanager.errorframework;

/**
 * A failure of the error framework's tables.
 */
public class ErrorApiException extends Exception {

	public ErrorApiException(String message) {
		super(message);
	}

	public ErrorApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getErrorMessage() {
		return getCause() == null ? getMessage() : getMessage() + " : " + getCause().getMessage();
	}
}
