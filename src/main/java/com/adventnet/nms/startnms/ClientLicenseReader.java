package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.Wield;

import java.util.Properties;

/**
 * The number of clients the licence permits: NumberOfClients of the licence module "Users",
 * -1 when the licence sets no limit.
 */
public class ClientLicenseReader
{
    private static ClientLicenseReader instance = null;
    private int numberOfClients = -1;

    private ClientLicenseReader()
    {
    }

    public static synchronized ClientLicenseReader getSingletonInstance()
    {
        if (instance == null)
        {
            instance = new ClientLicenseReader();
        }
        return instance;
    }

    /**
     * Reads the client limit from the licence.
     */
    public void readInfo()
    {
        numberOfClients = -1;
        Wield wd = Wield.getInstance();
        if (wd == null)
        {
            return;
        }
        Properties users = wd.getModuleProperties("Users");
        if (users == null)
        {
            return;
        }
        String value = users.getProperty("NumberOfClients");
        if (value == null)
        {
            return;
        }
        try
        {
            numberOfClients = Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            NmsLogMgr.MISCERR.log(NmsUtil.GetString("Invalid number of clients in the license : ") + value, 1);
        }
    }

    /**
     * @return the permitted number of clients, -1 for no limit
     */
    public int getNumberOfClients()
    {
        return numberOfClients;
    }

    /** The clients of each front end, by its main session. */
    private final java.util.Hashtable clientsOfFE = new java.util.Hashtable();

    /**
     * @return whether one more client may connect through the front end: Boolean.TRUE while a
     * valid licence is held and the clients of all front ends are fewer than it permits (always,
     * when it sets no limit)
     */
    public synchronized java.io.Serializable checkClientConnection(MainSocketSessionBE session)
    {
        Wield wd = Wield.getInstance();
        if (wd == null || !wd.isBare())
        {
            return Boolean.FALSE;
        }
        return Boolean.valueOf(numberOfClients < 0 || getTotalClients() < numberOfClients);
    }

    /**
     * @param count the front end's number of clients, as text; a text that is no number is kept
     * out
     */
    public synchronized void updateFEClientCount(MainSocketSessionBE session, String count)
    {
        try
        {
            clientsOfFE.put(session, Integer.valueOf(Integer.parseInt(count.trim())));
        }
        catch (Exception e)
        {
            NmsLogMgr.MISCERR.log(NmsUtil.GetString("Invalid client count from a front end : ") + count, 1);
        }
    }

    public synchronized void decrementClientCount(MainSocketSessionBE session)
    {
        Integer count = (Integer) clientsOfFE.get(session);
        if (count != null && count.intValue() > 0)
        {
            clientsOfFE.put(session, Integer.valueOf(count.intValue() - 1));
        }
    }

    public synchronized void removeFESessionFromHash(MainSocketSessionBE session)
    {
        clientsOfFE.remove(session);
    }

    /**
     * @return the clients of all front ends
     */
    public synchronized int getTotalClients()
    {
        int total = 0;
        for (java.util.Enumeration e = clientsOfFE.elements(); e.hasMoreElements();)
        {
            total += ((Integer) e.nextElement()).intValue();
        }
        return total;
    }
}
