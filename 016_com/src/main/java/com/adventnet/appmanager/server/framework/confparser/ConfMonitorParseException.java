package com.adventnet.appmanager.server.framework.confparser;

/**
 * <p>
 * ConfMonitorParseException class is the Exception class used to signal errors
 * encountered by the ConfMonitorParserAPI during the creation of the
 * configuration information by parsing the source configuration. 
 */
public class ConfMonitorParseException extends Exception
{
	/**
	 * Creates a new ConfMonitorParseException instance.
	 *
	 */
	public ConfMonitorParseException()
	{
		super();
	}

	/**
	 * Creates a new ConfMonitorParseException instance.
	 *
	 * @param message the detail message of this exception.
	 */
	public ConfMonitorParseException(String message)
	{
		super(message);
	}

	/**
	 * Creates a new ConfMonitorParseException instance.
	 *
	 * @param message the detail message of this exception.
	 * @param reason the reason for this exception.
	 */
	public ConfMonitorParseException(String message, Throwable reason)
	{
		super(message, reason);
	}
}
