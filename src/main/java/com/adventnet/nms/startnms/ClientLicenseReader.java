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
}
