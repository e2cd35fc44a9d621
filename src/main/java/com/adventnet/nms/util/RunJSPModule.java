package com.adventnet.nms.util;

import java.io.File;

import org.apache.catalina.startup.Catalina;

/**
 * The web container module: runs the Tomcat of the server in this JVM. Its directory is the
 * first argument from NmsProcessesBE.conf, else the system property catalina.home, else
 * apache/tomcat below the root directory; the configuration is its conf/server.xml (as
 * InitWebSvr wrote it).
 */
public class RunJSPModule implements RunProcessInterface
{
    private volatile boolean initialized = false;
    private Catalina catalina = null;

    public void callMain(String[] args)
    {
        String home = (args != null && args.length > 0 && args[0] != null && !args[0].equalsIgnoreCase("NULL")) ? args[0] : System.getProperty("catalina.home");
        if (home == null)
        {
            home = PureUtils.rootDir + "apache" + File.separator + "tomcat";
        }
        File homeDir = new File(home).getAbsoluteFile();
        System.setProperty("catalina.home", homeDir.getPath());
        if (System.getProperty("catalina.base") == null)
        {
            System.setProperty("catalina.base", homeDir.getPath());
        }
        try
        {
            catalina = new Catalina();
            catalina.setParentClassLoader(RunJSPModule.class.getClassLoader());
            catalina.setConfigFile(new File(homeDir, "conf" + File.separator + "server.xml").getPath());
            catalina.setAwait(false);
            catalina.load();
            catalina.start();
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Web container started from ") + homeDir, 3);
        }
        catch (Throwable t)
        {
            InternalUtil.setInternalProperty("ApacheErrorMessage", NmsUtil.GetString("The web container could not be started : ") + t.getMessage());
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("The web container could not be started from ") + homeDir, t);
        }
        finally
        {
            // Started or not, the start is over; a failed start then fails the web server check
            // of PrintMessage, which shuts the server down.
            initialized = true;
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void shutDown()
    {
        if (catalina != null)
        {
            try
            {
                catalina.stop();
            }
            catch (Throwable t)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while stopping the web container"), t);
            }
            catalina = null;
        }
        initialized = false;
    }
}
