// Stand-in for the vendor framework's transaction exception: a store operation could not be
// carried out in its transaction.
package com.adventnet.management.transaction;

public class TransactionException extends Exception
{
    public TransactionException(String message)
    {
        super(message);
    }

    public TransactionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
