package com.adventnet.nms.admin;

/**
 * The server could not be shut down properly.
 */
public class ShutDownException extends Exception
{
    public ShutDownException(String message)
    {
        super(message);
    }

    public ShutDownException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
