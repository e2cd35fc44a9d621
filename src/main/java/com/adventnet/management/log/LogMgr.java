package com.adventnet.management.log;

import java.util.Hashtable;

/**
 * Registry of the log users by name.
 */
public class LogMgr
{
    /**
     * True once a log handler has set up the log users.
     */
    public static boolean initialized = false;

    private static Hashtable logUsers = new Hashtable();

    /**
     * @return the log user of that name, or null when none is registered
     */
    public static LogUser getLogUser(String name)
    {
        if (name == null)
        {
            return null;
        }
        return (LogUser) logUsers.get(name);
    }

    public static void putLogUser(String name, LogUser user)
    {
        if (name != null && user != null)
        {
            logUsers.put(name, user);
        }
    }

    /**
     * Registers the user under the given name, replacing any user registered before.
     */
    public static void assignCorrespondingLogUser(LogUser user, String name)
    {
        putLogUser(name, user);
    }
}
