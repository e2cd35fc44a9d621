// Stand-in for the vendor framework's transaction exception: a store operation could not be
// carried out in its transaction. Unchecked: the store's mappers catch it around statement
// builders that declare none.
package com.adventnet.management.transaction;

public class TransactionException extends RuntimeException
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
