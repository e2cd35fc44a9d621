package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class prepares the mlet files used to deploy MBeans
 * and keeps the thin jar locations of the supported versions.
 *
 */
public class MBeanServerLookUp {

    private boolean deployMBeans;
    private boolean useHost=false;

    private Properties versionThinJarMap;
    private ArrayList localAddrList;

    /**
     * Each entry is one Properties object, and each one becomes one MLET block in the file, in
     * insertion order.
     */
    private ArrayList mletProps;

    //~--- constructors -------------------------------------------------------

    /**
     * constructor initialises the mlet properties
     */
    public MBeanServerLookUp(){
        this.versionThinJarMap = new Properties();
        mletProps = new ArrayList();
    }

    //~--- methods ------------------------------------------------------------

    /**
     * Used internally
     * @param props
     */
    public void setVersionProps(Properties props){
        // Maps the ID value to the JAR-LOCATION value, so a later call with the same ID replaces
        // the earlier location. Properties rejects null keys and values, so both entries must be
        // present.
        versionThinJarMap.setProperty(props.getProperty("ID"), props.getProperty("JAR-LOCATION"));
    }

    /**
     * Returns the thin jar location
     * @param version
     * @return
     */
    public String getThinJarLocation(String version) {
        // Returns null for a version that was never registered.
        return versionThinJarMap.getProperty(version);
    }

    /**
     * Returns true/false .
     * true indicates that MBeans will be deployed
     * @return
     */
    public boolean needToDeployMBeans() {
        return deployMBeans;
    }

    /**
     * Call this to say that MBeans need to be deployed
     * @param flag
     */
    public void setDeployMBeans(boolean flag) {
        this.deployMBeans = flag;
    }

    /**
     * Set all the properties which are needed for the mlet file.
     * mletProps is an ArrayList which contains the properties
     * The properties read for each mlet are
     * CODE, ARCHIVE, OBJECTNAME
     * @param props To be added into the arraylist mletProps
     */
    public void setMletProps(Properties props) {
        mletProps.add(props);
    }
    
    /**
     * Set the host to be used for mletUrl creation
     * Absolute host will not be used
     * Ex : If the host is localhost, if true is passed
     * then it will use canonical host name instead of
     * 127.0.0.1. 
     * Default value is false.
     * @param flag
     */
    public void setUseHost(boolean flag){
    	this.useHost = flag;
    }

    /**
     * This method create the MLet URL, if you want to change the
     * input data mlet then set the properties using the method
     * setMletProps. If the mlet props are already set, call this.
     * @return String[] containing the full mlet file url and the file name
     */
    public String[] createMLetUrl(String clientType) {
        // An empty list still writes a file, but it holds no MLET entries.
        return createMLetUrlWithProps(mletProps,clientType);
    }

    /**
     * Creates a mlet file with the passed props. 
     * Returns the mletUrl after the file is created
     * @param mletProps
     * @return
     */
    public String[] createMLetUrlWithProps(ArrayList mletProps,String clientType) {
        StringBuffer sb = new StringBuffer();
        int size = mletProps.size();
        String host = null;
        try {
            host = InetAddress.getLocalHost().getHostAddress();
            InetAddress[] allAddr = InetAddress.getAllByName(host);
            // The list is rebuilt on every call, so getLocalAddrList only reflects the latest call
            // and is null before the first one.
            localAddrList = new ArrayList();
            for(int i=0; i<allAddr.length; i++) {
                try {
                    // The canonical name is added once per address, so it can repeat. An alias is
                    // added only when it differs from the primary address.
                    String hostname = InetAddress.getLocalHost().getCanonicalHostName();
                    localAddrList.add(hostname);
                    String ipalias = allAddr[i].getHostAddress();
                    if(!host.equals(ipalias)) {
                        localAddrList.add(ipalias);
                    }
                } catch(Exception exc) {
                    AMLog.debug("MBeanServerLookup: Unable to get ip address for host "+host);
                }
            }
        } catch(Exception exp) {
            AMLog.fatal("MBeanServerLookup: Unable to get the local host address ",exp);
        }

        // A 127.* address only reaches the local machine, so the canonical host name is used
        // instead. useHost forces this for any address.
        if ((host != null && host.startsWith("127.")) || useHost) {
            try
            {
                host = InetAddress.getLocalHost().getCanonicalHostName();

            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
        }
        String port = System.getProperty("webserver.port");
        for(int i=0; i<size; i++) {
            Properties props = (Properties)mletProps.get(i);
            String code = props.getProperty("CODE");
            // WLS_9_0 and WLS_10_0 clients get the WLSDataCollector9 class. A null or other
            // clientType keeps the configured CODE.
            if(code.equals("com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector") && (clientType!=null && (clientType.equals("WLS_9_0") || clientType.equals("WLS_10_0")))) {
                code = "com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector9";
            }
            String archive = props.getProperty("ARCHIVE");
            String archiveDir = props.getProperty("ARCHIVEDIR");
            String objectName = props.getProperty("OBJECTNAME");
            sb.append("<MLET \n\t");
            sb.append("CODE = "+code+" \n\t");
            sb.append("CODEBASE = http://"+host+":"+port+"/resources \n\t");
            sb.append("ARCHIVE = \""+archive+"\"\n\t");
            sb.append("NAME = "+objectName+"> \n\t");
            sb.append("</MLET>");
        }
        // The random number keeps separate calls from writing to the same file, for example
        // resources/0.42DeployMBeans.txt.
        double random1 = Math.random();
        String fileName = "resources"+File.separator+random1+ "DeployMBeans.txt";
        // The URL always uses "/", while the local path above uses the platform separator.
        String fileNameforUrl = "resources/"+random1+ "DeployMBeans.txt";
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(new File(fileName)));
            writer.write(sb.toString());
            writer.flush();
            AMLog.debug("DataCollection : Writing the mlet file "+fileName);
        } catch(Exception exp) {
            exp.printStackTrace();
            AMLog.fatal("DataCollection : Exception while writing the MLET file ",exp);
            // On a write failure the local path comes back as null, but the URL is still returned.
            fileName = null;
        } finally {
            try {
                writer.close();
            } catch(Exception exp) {
            }
        }

        // Element 0 is the URL the MBean server loads. Element 1 is the local path to pass to
        // deleteMLetFile.
        String[] toReturn = {"http://"+host+":"+port+"/"+fileNameforUrl, fileName};
        return toReturn;
    }

    /**
     * When you call the createMletUrl, a list of localaddress will be prepared.
     * You can use this method to get those array list.
     * @return ArrayList of local addresses
     */
    public ArrayList getLocalAddrList() {
        return localAddrList;
    }
    
    public void deleteMLetFile(String fileName){
    	try{
    		File f=new File(fileName);
    		// A missing file is ignored, and the result of delete is not checked.
    		if(f.exists()){
    			f.delete();
    		}
    	}catch(Exception exc){
    		System.out.println("MLET Exception:Exception in deleting the MLET file-"+exc.getMessage());
    	}
    }
}
