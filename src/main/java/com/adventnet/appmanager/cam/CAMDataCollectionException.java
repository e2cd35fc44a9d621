/*
 * Checked exception carrying a message and, optionally, the underlying failure as its cause.
 */
package com.adventnet.appmanager.cam;

public class CAMDataCollectionException extends Exception {

	public CAMDataCollectionException(String message) {
		super(message);
	}

	public CAMDataCollectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
