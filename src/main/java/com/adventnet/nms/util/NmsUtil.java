package com.adventnet.nms.util;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.snmp.snmp2.SnmpAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Server-wide state and helpers of the back end: the server parameters of
 * conf/serverparameters.conf, the translated strings, the registry of APIs and started modules,
 * the relational store and the schedulers.
 */
public class NmsUtil
{
    /**
     * Application root; set from PureUtils.rootDir when the server parameters are read.
     */
    public static String AIM_ROOT = PureUtils.rootDir;

    public static String country = "US";
    public static String language = "en";
    public static boolean nativePing = false;

    /**
     * Class name of the custom log handler and its conf file, from the server parameters
     * LOG_HANDLER_IMPL and CUSTOMLOG_CONF_FILE.
     */
    public static String LOG_HANDLER_IMPL = null;
    public static String CUSTOMLOG_CONF_FILE = null;
    public static boolean setupStdOutErrDone = false;

    /**
     * The started modules of NmsProcessesBE.conf: fully qualified class name to
     * RunProcessInterface.
     */
    public static Hashtable runProcessModules = new Hashtable();

    /**
     * True once every module of NmsProcessesBE.conf has been started.
     */
    public static boolean webNMSModulesStarted = false;

    /**
     * The relational store of the back end, set up by RelationalUtil.initMetaInfo.
     */
    public static RelationalAPI relapi = null;

    /**
     * The "main" scheduler and the scheduler of the failover tasks, created by
     * InitializeServer.setServerParams.
     */
    public static Scheduler scheduler = null;
    public static Scheduler schedulerForFailOver = null;

    public static SnmpAPI snmpapi = null;

    private static Properties serverParams = new Properties();
    private static Properties resourceBundle = new Properties();
    private static Hashtable apis = new Hashtable();
    private static boolean hotStandbyEnabled = false;
    private static boolean freshStart = false;

    /**
     * Reads rootDir/conf/serverparameters.conf, one "NAME value" (or NAME=value) per line, '#'
     * starts a comment.
     */
    public static void readServerParams() throws IOException
    {
        AIM_ROOT = PureUtils.rootDir;
        File file = new File(PureUtils.rootDir + "conf" + File.separator + "serverparameters.conf");
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(file);
        try
        {
            props.load(fis);
        }
        finally
        {
            fis.close();
        }
        // Values keep no surrounding blanks.
        Properties trimmed = new Properties();
        for (String key : props.stringPropertyNames())
        {
            trimmed.setProperty(key.trim(), props.getProperty(key).trim());
        }
        serverParams = trimmed;
        LOG_HANDLER_IMPL = serverParams.getProperty("LOG_HANDLER_IMPL");
        CUSTOMLOG_CONF_FILE = serverParams.getProperty("CUSTOMLOG_CONF_FILE");
    }

    /**
     * @return the value of the server parameter, or null when not given
     */
    public static String getParameter(String name)
    {
        if (name == null)
        {
            return null;
        }
        return serverParams.getProperty(name);
    }

    /**
     * Loads the translations (a properties file: English text = native text).
     */
    public static void initializeResourceBundle(InputStream in) throws IOException
    {
        Properties props = new Properties();
        try
        {
            props.load(in);
        }
        finally
        {
            in.close();
        }
        resourceBundle = props;
    }

    /**
     * @return the translation of the text, or the text itself when there is none
     */
    public static String GetString(String text)
    {
        if (text == null)
        {
            return null;
        }
        String value = resourceBundle.getProperty(text);
        return (value != null) ? value : text;
    }

    public static Object getAPI(String name)
    {
        if (name == null)
        {
            return null;
        }
        return apis.get(name);
    }

    /**
     * Registers an API under its name; a null API removes the name.
     */
    public static void setAPI(String name, Object api)
    {
        if (name == null)
        {
            return;
        }
        if (api == null)
        {
            apis.remove(name);
        }
        else
        {
            apis.put(name, api);
        }
    }

    public static TopoAPI getTopoAPI()
    {
        return (TopoAPI) getAPI("TopoAPI");
    }

    /**
     * @return the implementations of the framework's plug-in interfaces (interface role = class
     * name) of conf/interfaces.conf under AIM_ROOT; empty when there is no such file
     */
    public static Properties loadInterfacesList()
    {
        Properties list = new Properties();
        java.io.File f = new java.io.File(AIM_ROOT == null ? "." : AIM_ROOT, "conf" + java.io.File.separator + "interfaces.conf");
        if (f.isFile())
        {
            try (java.io.FileInputStream in = new java.io.FileInputStream(f))
            {
                list.load(in);
            }
            catch (IOException e)
            {
                System.err.println(GetString("Could not read ") + f + " : " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * @return whether the user may do the action: a user of the server (a row of
     * AM_UserPasswordTable) may; an unknown user or no user may not
     */
    public static boolean checkAuthorization(String userName, String actionName, Properties pageInfo)
    {
        if (userName == null || relapi == null)
        {
            return false;
        }
        try
        {
            java.sql.PreparedStatement ps = relapi.getConnection().prepareStatement("select USERNAME from AM_UserPasswordTable where USERNAME=?");
            try
            {
                ps.setString(1, userName);
                java.sql.ResultSet rs = ps.executeQuery();
                return rs.next();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static String getAIM_ROOT()
    {
        return AIM_ROOT;
    }

    public static void setAIM_ROOT(String root)
    {
        AIM_ROOT = root;
    }

    public static boolean isHotStandbyEnabled()
    {
        return hotStandbyEnabled;
    }

    public static void setHotStandbyEnabled(boolean enabled)
    {
        hotStandbyEnabled = enabled;
    }

    /**
     * @return true when the database tables were created during this start
     */
    public static boolean isFreshStart()
    {
        return freshStart;
    }

    /**
     * Records that the schema was created now. Once set it stays set for the run.
     */
    public static void setFreshStart(boolean fresh)
    {
        freshStart = freshStart || fresh;
    }

    /**
     * @return the RMI registry port of the system property rmi.port, -1 when not set
     */
    public static int getRegistryPort()
    {
        String port = System.getProperty("rmi.port");
        if (port != null)
        {
            try
            {
                return Integer.parseInt(port.trim());
            }
            catch (NumberFormatException e)
            {
                // not a number: no port configured
            }
        }
        return -1;
    }

    /**
     * @return whether the database driver of the relational store supports batch updates
     */
    public static boolean isBatchUpdateSupported()
    {
        if (relapi == null)
        {
            return false;
        }
        try
        {
            Connection con = relapi.getConnection();
            return con != null && con.getMetaData().supportsBatchUpdates();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * @return "http" when am.ssl.enabled is "false", otherwise "https"
     */
    public static String getProtocolName()
    {
        String ssl = System.getProperty("am.ssl.enabled");
        return (ssl != null && ssl.equals("false")) ? "http" : "https";
    }
}
