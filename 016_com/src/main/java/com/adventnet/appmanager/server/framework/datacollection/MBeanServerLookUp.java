/*
 * Builds the MLet text that tells a remote JMX agent which MBean classes to load and where to load
 * them from. Each property set added with setMletProps becomes one MLET element, whose CODEBASE
 * points at this server's /resources path. createMLetUrlWithProps writes the text to a randomly
 * named file under resources and returns its URL and local path; deleteMLetFile removes such a
 * file. Building the URL also records this host's names and addresses for getLocalAddrList. The
 * class also holds a version-to-thin-jar map and a deploy flag for callers.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

public class MBeanServerLookUp
{
       
   
    /**
     * Maps a version ID to its thin jar location; each setVersionProps call adds one entry.
     */
    private Properties versionThinJarMap         = new java.util.Properties();
    private boolean deployMBeans;
    private ArrayList mletProps = new ArrayList();
    private ArrayList localAddrList;

    /**
     * Sets the Version Properties

     */

    public void setVersionProps(Properties props)
    {
         // Both ID and JAR-LOCATION must be present, since Properties rejects null keys and
         // values.
         versionThinJarMap.setProperty(props.getProperty("ID"),props.getProperty("JAR-LOCATION"));

    }
    /**
     * Gets the ThinJar location

     */
    public String getThinJarLocation (String version)
    {
        return (versionThinJarMap.getProperty(version));
    }
    
    /**

     * Finds whether deploying of TL MBeans is needed
     */
    public boolean needToDeployMBeans()
    {
        return deployMBeans;
    }
    
    /**
     * Sets the deployMBeans boolean
     *
     * @param flag The Boolean Flag.
    */    
    public void setDeployMBeans(boolean flag)
    {
        deployMBeans = flag;
    }
    
    /**
     * Sets the MLET Props

     */

    public void setMletProps(Properties props)
    {
        // Accumulates: each call adds one more MLET element to later output.
        mletProps.add(props);
    }
    /**
     * Returns the URL and the file name of the MLET file for the TL-MBeans
     */
   
    public String[] createMLetUrl(String clientType)
    {
        return createMLetUrlWithProps(mletProps, clientType);
    }
    
    public String[] createMLetUrlWithProps(ArrayList mletProps, String clientType)
    {
        StringBuffer sb  = new StringBuffer();
        
        int size = mletProps.size();
        String host = null;
        try
        {
            host = InetAddress.getLocalHost().getHostAddress();
            InetAddress[] allAddr = InetAddress.getAllByName(host);
            localAddrList = new ArrayList();
            
            // For each address the host resolves to, adds the canonical host name, plus that
            // address when it differs from the primary one. The name is therefore added once per
            // address.
            for (int i=0; i<allAddr.length; i++)
            {
                try
                {
                    String hostname = InetAddress.getLocalHost().getCanonicalHostName();
                    localAddrList.add(hostname);
                
                    String ipalias = (allAddr[i]).getHostAddress();
                    if (!host.equals(ipalias))
                    {
                        localAddrList.add(ipalias);
                    }
                }
                catch(Exception exc)
                {
                    AMLog.debug("MBeanServerLookup: Unable to get ip address for host "+host);
                }
                
            }
        }
        catch (Exception exp)
        {
            AMLog.fatal("MBeanServerLookup: Unable to get the local host address ",exp);
        }
        // A loopback address in CODEBASE would point the remote agent back at its own machine, so
        // the canonical host name is used instead.
        if(host != null && host.startsWith("127."))
        {
            try
            {
                host = InetAddress.getLocalHost().getCanonicalHostName();
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }
        
        String port     = System.getProperty("webserver.port");
        for(int i= 0;i<size;i++)
        {
            Properties props = (Properties)mletProps.get(i);
            String code         = props.getProperty("CODE");
            // For client types WLS_9_0 and WLS_10_0, the WLSDataCollector9 class is loaded
            // instead.
            if (code.equals ("com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector") && clientType != null && ( clientType.equals("WLS_9_0") || clientType.equals("WLS_10_0") )  )     {
                code = "com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector9";
            }
            String archive    = props.getProperty("ARCHIVE");
            props.getProperty("ARCHIVEDIR");
            String objectName  = props.getProperty("OBJECTNAME");

            sb.append("<MLET \n\t");
            sb.append("CODE = "+code+" \n\t");
            sb.append("CODEBASE = http://"+host+":"+port+"/resources"+" \n\t");
            sb.append("ARCHIVE = \""+archive+"\"\n\t");
            sb.append("NAME = "+objectName+"> \n\t");
            sb.append("</MLET>");

        }
        // The random number keeps files from separate calls apart. The file path uses the platform
        // separator and the URL uses a forward slash.
        double random1 = Math.random();
        String fileName = "resources"+File.separator+random1+"DeployMBeans.txt";
        String fileNameforUrl = "resources/"+random1+"DeployMBeans.txt";
        
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(new File(fileName)));
            writer.write(sb.toString());
            writer.flush();
            AMLog.debug("DataCollection : Writing the mlet file "+fileName );
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            AMLog.fatal("DataCollection : Exception while writing the MLET file ",exp);
            // On a write failure, the second slot of the result is null while the URL is still
            // returned.
            fileName = null;
        }
        finally
        {
            try
            {
                // Close errors are ignored, including a null writer when opening the file failed.
                writer.close();
            }
            catch(Exception exp)
            {
                
            }
        }
        String[] toReturn = {"http://"+host+":"+port+"/"+fileNameforUrl,fileName };
        return toReturn;
    }

    /**
     * Null until createMLetUrl or createMLetUrlWithProps has run; each run replaces the list.
     */
    public ArrayList getLocalAddrList()
    {

        return localAddrList;
    }
    /**
     * Takes a path such as the second slot of createMLetUrl's result. A missing file is skipped,
     * and errors are only printed.
     */
    public void deleteMLetFile(String fileName)
    {
        try
        {
            File f = new File(fileName);
            if(f.exists())
            {
                f.delete();
            }
        }
        catch (Exception exc)
        {
            System.out.println("MLET Exception:Exception in deleting the MLET file-"+ exc.getMessage());
        }
    }

}
