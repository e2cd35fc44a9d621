package com.adventnet.appmanager.dbprocesses;

/**
 * Ends a database process; the message is the exit message shown to the user.
 */
public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(String exitMessage) {
		super(exitMessage);
	}

	public String getExitMessage() {
		return getMessage();
	}
}
