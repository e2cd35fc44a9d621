package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers and state of the server process.
 */
public class PureServerUtils
{
    /**
     * The modules are started from NmsProcessesBE.conf.
     */
    public static boolean smallNet = false;

    /**
     * The store is a relational database reached through JDBC.
     */
    public static boolean useJDBC = false;

    /**
     * Set while the database connections are being recreated or a backup runs; sessions wait
     * while backUpInProcess_Session is set.
     */
    public static boolean backUpInProcess = false;
    public static volatile boolean backUpInProcess_Session = false;

    private static Vector shutDownObservers = new Vector();

    /**
     * Waits while backUpInProcess_Session is set, checking every second.
     */
    public static void backUpInProcess_Session()
    {
        while (backUpInProcess_Session)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    public static void registerForShutDown(ShutDownObserver observer)
    {
        if (observer != null && !shutDownObservers.contains(observer))
        {
            shutDownObservers.addElement(observer);
        }
    }

    /**
     * @return the observers registered for shutdown, in the order of registration
     */
    public static Vector getShutDownObservers()
    {
        return (Vector) shutDownObservers.clone();
    }

    /**
     * @return the value of the key in a file of "key=value" lines (also "key value"), or null
     */
    public static String getValue(File file, String key)
    {
        if (file == null || key == null || !file.exists())
        {
            return null;
        }
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }
                int idx = line.indexOf('=');
                String name;
                String value;
                if (idx != -1)
                {
                    name = line.substring(0, idx).trim();
                    value = line.substring(idx + 1).trim();
                }
                else
                {
                    StringTokenizer st = new StringTokenizer(line);
                    name = st.nextToken();
                    value = st.hasMoreTokens() ? line.substring(name.length()).trim() : "";
                }
                if (name.equals(key))
                {
                    return value;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return null;
    }

    /**
     * @return the database kind named in rootDir/conf/database_params.conf ("pgsql", "mssql",
     * "mysql" ...), or "" when it cannot be read
     */
    public static String getDatabaseName()
    {
        try
        {
            DBParamsParser parser = DBParamsParser.getInstance(new File(PureUtils.rootDir + "conf" + File.separator + "database_params.conf"));
            String name = parser.getDatabaseName();
            return (name != null) ? name : "";
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Runs "netstat -an" and writes its output to rootDir/logs/netstat.txt, so the ports in use
     * at a service start can be looked at later.
     */
    public static void executeNetstatCommand()
    {
        OutputStream out = null;
        try
        {
            Process p = Runtime.getRuntime().exec(new String[] {"netstat", "-an"});
            File logs = new File(PureUtils.rootDir + "logs");
            logs.mkdirs();
            out = new FileOutputStream(new File(logs, "netstat.txt"));
            copy(p.getInputStream(), out);
            p.waitFor();
        }
        catch (Exception e)
        {
            System.err.println("Could not run netstat : " + e.getMessage());
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public static boolean copyFile(String source, String destination)
    {
        return copyFile(new File(source), new File(destination));
    }

    /**
     * @return true when the file was copied; failures are printed
     */
    public static boolean copyFile(File source, File destination)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            File dir = destination.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists())
            {
                dir.mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            copy(in, out);
            return true;
        }
        catch (IOException e)
        {
            System.err.println("Could not copy " + source + " to " + destination + " : " + e.getMessage());
            return false;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Deletes a file, or a directory with its contents.
     */
    public static boolean deleteFile(File file)
    {
        if (file == null || !file.exists())
        {
            return false;
        }
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    deleteFile(children[i]);
                }
            }
        }
        return file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
    }
}
