// Stand-in for the vendor framework's fault exception: an event or alert operation failed.
package com.adventnet.nms.fault;

public class FaultException extends Exception
{
    public FaultException(String message)
    {
        super(message);
    }

    public FaultException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
