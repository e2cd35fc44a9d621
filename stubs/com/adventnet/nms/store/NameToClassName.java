// Stand-in for the vendor framework's name cache of the relational store: keys (names,
// addresses) to the names they stand for.
package com.adventnet.nms.store;

import com.adventnet.management.transaction.UserTransactionException;

import java.util.Hashtable;

public class NameToClassName
{
    private final Hashtable table = new Hashtable();

    public void add(String key, String value) throws NmsStorageException, UserTransactionException
    {
        if (key != null && value != null)
        {
            table.put(key, value);
        }
    }

    public void remove(String key) throws NmsStorageException, UserTransactionException
    {
        if (key != null)
        {
            table.remove(key);
        }
    }

    /**
     * @return the value of the key, null when there is none
     */
    public String get(String key)
    {
        return (key == null) ? null : (String) table.get(key);
    }
}
