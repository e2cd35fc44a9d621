package com.adventnet.appmanager.server.dao;

/**
 * This is a general DaoException for the persistence-layer.
 */
public class DaoException extends Exception
{
    /**
     * A checked exception that carries only a message.
     */
    public DaoException(String msg)
    {
        super(msg);
    }
}
