// Stand-in for the vendor framework's user-transaction exception: a store call failed for the
// caller.
package com.adventnet.management.transaction;

public class UserTransactionException extends RuntimeException
{
    public UserTransactionException(String message)
    {
        super(message);
    }

    public UserTransactionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
