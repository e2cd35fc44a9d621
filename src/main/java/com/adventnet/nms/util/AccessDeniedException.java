package com.adventnet.nms.util;

/**
 * Thrown when an operation is not permitted for the caller.
 */
public class AccessDeniedException extends Exception
{
    public AccessDeniedException()
    {
        super();
    }

    public AccessDeniedException(String message)
    {
        super(message);
    }
}
