// Stand-in for the vendor framework's storage exception: a failure of the relational store.
package com.adventnet.nms.store;

public class NmsStorageException extends RuntimeException
{
    public NmsStorageException(String message)
    {
        super(message);
    }

    public NmsStorageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
