/*
 * Serves a back-end server's remote RMI calls: reading single files or whole directory trees under
 * the server root and returning them as FileData, reporting heartbeat and readiness, handing out a
 * cached server context, and registering or removing one standby server. Every requested path must
 * pass a check against the canonical root directory before anything is read. A directory listing
 * fills the instance fields v and maxDepth during one synchronized call, and its recursion calls
 * back into the single-file reader for each file. Standby registration and unregistration share
 * the standbyInfo table, the id counter and the current MonitorStandby, and both rebroadcast the
 * front-end list after each change.
 */
package com.adventnet.nms.commonbe;

import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.rmi.RMIBindRunnable;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public class GenericBEAPIImpl extends UnicastRemoteObject implements GenericBEAPI {

    /**
     * Holds the most recently built instance; each constructor call replaces it, so getInstance
     * returns whichever object was created last, or null if the first construction failed.
     */
    private static GenericBEAPI api = null;
    /**
     * Built on the first getBEServerContext call and then reused by every caller of any instance,
     * so the values read at that moment stay fixed afterwards.
     */
    private static BEServerContext svrContext = null;

    public GenericBEAPIImpl() throws java.rmi.RemoteException {
        api = this;
    }

    /**
     * Creates the shared instance lazily when none exists; construction errors are printed and
     * swallowed, which leaves the caller with null.
     */
    public static GenericBEAPI getInstance() {
        if (api == null) {
            try {
                api = new GenericBEAPIImpl();
            } catch (Exception e) {
                System.err.println ("Error while instantiating GenericBEAPIImpl");
                e.printStackTrace();
            }
        }
        return api;
    }

    /**
     * A relative name is appended to PureUtils.rootDir and an absolute one is used as given;
     * either way the file must pass checkFileAvailability before any bytes are read.
     */
    public FileData getFileData(String fileName)
        throws java.rmi.RemoteException, java.io.IOException {
        boolean isAbsolute = false;
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(PureUtils.rootDir + fileName);
        } else {
            isAbsolute = true;
        }
        checkFileAvailability(file);

        if (file.isFile()) {
            // The buffer is sized from file.length(), and readFully must fill exactly that many
            // bytes or it throws.
            byte[] dataBytes  = new byte[ (int) file.length() ];
            InputStream fis = CommonUtil.openFile(file);
            DataInputStream dis = new DataInputStream(fis);
            try {
                dis.readFully( (byte[]) dataBytes);
            } finally {
                dis.close();
                fis.close();
            }

            FileData fd = new FileData();
            fd.setFileContents(dataBytes);
            fd.setIsDirectory(false);

            // A relative input name is returned as given; an absolute one, already checked to lie
            // under the root, has the root's absolute path cut from its front, e.g. root /opt/nms
            // and /opt/nms/conf/a.txt give /conf/a.txt.
            if (!isAbsolute) {
                fd.setFileName(fileName);
            } else {
                File f = new File (PureUtils.rootDir);
                fd.setFileName(fileName.substring(f.getAbsolutePath().length()));
            }
            return fd;
        }
        else {
            throw new java.io.IOException(fileName + " is not a file. This method is only for retrieving files. Please use the overloaded method \"public FileData[] getFileData(String dirName, int depth) throws RemoteException, IOException\" for retrieving all files with the given directory name");
        }
    }


    /**
     * Working state for one directory listing: v collects the results and maxDepth bounds the
     * recursion. Both are set at the start of the synchronized getFileData(String, int) and reset
     * before it returns, and recurseAndGetTheFiles relies on them being set.
     */
    private Vector v = null;
    private int maxDepth = 1;
    /**
     * Returns a flat array in visit order, in which each directory entry comes before its
     * contents.
     */
    public synchronized FileData[] getFileData(String dirName, int depth) throws java.rmi.RemoteException, java.io.IOException {
        if (depth < 0) {
            depth = 1;
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Invalid depth level given ")+ depth + " . "+NmsUtil.GetString("Only non negative integers are allowed. Defaulting to 1"), 3);
        }

        // a depth of 0 means no depth limit
        if (depth == 0) {
            depth = Integer.MAX_VALUE;
        }

        File f = new File (PureUtils.rootDir + dirName);
        checkFileAvailability(f);
        if (f.isDirectory()) {
            v = new Vector();
            maxDepth = depth;
            // The starting directory counts as level 1. A directory deeper than maxDepth is
            // dropped along with its contents, but files are added at whatever level they are
            // reached. With depth 1 the result is the root's own entry plus its direct files; with
            // depth 2 its subdirectories and their files are added too.
            recurseAndGetTheFiles(f, 1);
            int length = v.size();
            FileData[] fd = new FileData[length];
            for (int i = 0; i < length; i++) {
                fd[i] = (FileData)v.elementAt(i);
            }
            // Clearing the fields releases the collected FileData; if a read throws, they stay set
            // until the next call overwrites them.
            v = null;
            maxDepth = 1;
            return fd;

        } else {
            throw new java.io.IOException(dirName +" is not a directory. This method is only for retrieving files under directory. Please use the overloaded method \"public FileData getFileData(String fileName) throws RemoteException, IOException\" for retrieving specific files");
        }
    }

    /**
     * Reads each name through the single-file method; the first failure throws, and no partial
     * array is returned.
     */
    public FileData[] getFileData(String[] fileName) throws java.rmi.RemoteException, java.io.IOException {
        FileData[] fd = new FileData[fileName.length];
        for (int i = 0; i < fileName.length; i++) {
            fd[i] = getFileData(fileName[i]);
        }
        return fd;

    }

    /**
     * Gives the same message whether the path escapes the root or does not exist, so a caller
     * cannot tell the two cases apart.
     */
    private void checkFileAvailability(File f) throws java.io.IOException {
        if (!isInsideRootDir(f) || !f.exists()) {
            throw new java.io.IOException("The given file " + f + " is not available in the server");
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the test.
     * The separator-terminated prefix keeps a sibling such as /opt/nms2 from matching the root
     * /opt/nms, and the root itself matches through the equals test.
     */
    private boolean isInsideRootDir(File f) throws java.io.IOException {
        String base = new File(PureUtils.rootDir).getCanonicalPath();
        String path = f.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Adds each file through getFileData(String), which repeats the root check. Each directory
     * within maxDepth is added as a name-only FileData marked as a directory.
     */
    private void recurseAndGetTheFiles(File file, int depth) throws java.rmi.RemoteException, java.io.IOException {
        if (file.isFile()) {
            FileData fd = getFileData(file.toString());
            v.addElement(fd);
        } else if (file.isDirectory()) {
            if (depth > maxDepth) {
                return;
            }
            FileData fd = new FileData();
            String path = file.getAbsolutePath();
            File f =  new File(PureUtils.rootDir);
            // The entry name is the part of the path after the root's absolute path, as in the
            // single-file reader.
            String name = path.substring(f.getAbsolutePath().length());
            fd.setFileName(name);
            System.out.println("Request from "+receiveClientHost()+" to download the directory " + fd.getFileName());
            fd.setIsDirectory(true);
            v.addElement(fd);
            File[] child = file.listFiles();
            for (int i = 0; i < child.length; i++) {
                recurseAndGetTheFiles(child[i],depth+1);
            }
        }
    }

   /**
    * Returns the calling RMI client's host; when the code runs outside a remote call, it prints
    * the trace and returns null.
    */
   private String receiveClientHost() {
      String clientHost = null;
      try {
          clientHost = getClientHost();
      }
      catch (ServerNotActiveException snae) {
          snae.printStackTrace();
      }
      return clientHost;
   }

    public long checkHeartBeat() throws java.rmi.RemoteException {
        return BEFailOverManager.getInstance().checkHeartBeat();
    }


    /**
     * Reports ready only when the module-start flag is set, every registered run-process module
     * reports initialized, and no RMI binding has status 0; the first check that fails returns
     * false at once.
     */
    public boolean isReadyForConnection() throws java.rmi.RemoteException, java.io.IOException {
        if (NmsUtil.webNMSModulesStarted == false) {
            return false;
        }

        Enumeration e = NmsUtil.runProcessModules.elements();
        while (e.hasMoreElements()) {
            if (((RunProcessInterface) e.nextElement()).isInitialized() == false) {
                return false;
            }
        }


        Enumeration e1 =  RMIBindRunnable.bindStatus.keys();
        while(e1.hasMoreElements()) {
            String bindName = (String) e1.nextElement();
            if( RMIBindRunnable.getRMIBindStatus(bindName) == 0) {
                return false;
            }
        }

        return true;
    }



    /**
     * Filled once with the default time zone ID, the RMI security parameter, the internal
     * fail-over setting and the webserver.port system property.
     */
    public BEServerContext getBEServerContext() throws java.rmi.RemoteException{
        if (svrContext == null) {
            svrContext = new BEServerContext();
            TimeZone zone = TimeZone.getDefault();
            String id = zone.getID();
            svrContext.setProperty("TimeZoneID", id);
            String beSecure  = NmsUtil.getParameter("ENABLE_RMI_SECURITY");
            svrContext.setProperty("ENABLE_RMI_SECURITY", beSecure);
            String failOverNeed = InternalUtil.getInternalValue("NMS_BE_FAILOVER");
            svrContext.setProperty("NMS_BE_FAILOVER", failOverNeed);
            svrContext.setProperty("WebServerPort", System.getProperty("webserver.port"));
        }
        return svrContext;
    }

    /**
     * standbyInfo maps each standby ID to the Properties its server registered with. id only
     * grows, so IDs are not reused after unregistering. mosby is the monitor of the latest
     * registration.
     */
    private Hashtable standbyInfo = new Hashtable();
    private int id = 0;
    private MonitorStandby mosby = null;
    /**
     * Allows one standby at a time: returns the new ID, or "-1" while another standby is still
     * registered.
     */
    public synchronized String registerForStandByServer(Properties props)
        throws java.rmi.RemoteException {
        NmsLogMgr.MISCUSER.log("Method : registerForStandByServer : standbyInfo : " + standbyInfo.toString() + " props from standby server " +props.toString(), 3);
        Properties standbyPropsInPrimaryServer = null;
			 
		// When a server re-registers with the same HOSTNAME and WEBSERVER_PORT (compared ignoring
		// case), its old entry is unregistered first; errors here are only logged, and
		// registration continues.
		for(Object key : standbyInfo.keySet())
		{
			try{
						standbyPropsInPrimaryServer = (Properties)standbyInfo.get(key);
				
                if(standbyPropsInPrimaryServer != null && props != null && ((String)standbyPropsInPrimaryServer.get("HOSTNAME")).equalsIgnoreCase(props.getProperty("HOSTNAME")) && ((String)standbyPropsInPrimaryServer.get("WEBSERVER_PORT")).equalsIgnoreCase(props.getProperty("WEBSERVER_PORT")))
                {
                    NmsLogMgr.MISCUSER.log("Method : registerForStandByServer : Invoking the unregisterForStandByServer function on the primary server while registering the standby server : " + props.getProperty("HOSTNAME") + ":"+ props.getProperty("WEBSERVER_PORT") + ", as the entry already exists in standbyInfo on the primary server.", 3);
                    unregisterForStandByServer((String)key);
                    NmsLogMgr.MISCUSER.log("Method : registerForStandByServer : Unregistering for StandByServer : " + props.getProperty("HOSTNAME") + ":"+ props.getProperty("WEBSERVER_PORT") + " was successful. Now proceeding to register as a new standby server.", 3);
				}
                        
            }catch(Exception e)
            {
				NmsLogMgr.MISCUSER.log("Method : registerForStandByServer : Exception while Unregistering for StandByServer "+ props.getProperty("HOSTNAME") + ":"+ props.getProperty("WEBSERVER_PORT") + "Exception Msg : " + e.getMessage(), 3);                
            }
			
		}
        
        // Any entry still left, such as one for a different standby host, causes the new
        // registration to be refused.
        if (standbyInfo.size() != 0) {
            return "-1";
        }

        id++;
        // For example, the first registration gets STANDBY_1 and the next gets STANDBY_2.
        String stId = "STANDBY_"+Integer.toString(id);
        props.put("FE_SERVER_TYPE", "STANDBY");
        Vector tmpFeList = UpdateMaintainer.getFEList();
        for (Enumeration en = tmpFeList.elements(); en.hasMoreElements();) {
            Properties tmpprops = (Properties) en.nextElement();
            // Properties.contains tests values, not keys, so this picks the first front-end entry
            // that has some value equal to PRIMARY, then copies that entry's client-server
            // protocol and retry period onto the standby.
            if (!tmpprops.contains("PRIMARY")) { //No I18N 
                continue;
            }
            String proto = (String) tmpprops.get("CLIENT_SERVER");
            props.put("CLIENT_SERVER", proto);
            String retry_period = (String) tmpprops.get("MAX_RETRY_PERIOD");
            props.put("MAX_RETRY_PERIOD", retry_period);
            break;
        }

        // The map and the front-end list are updated before FE_LIST is sent, so the broadcast
        // includes the new standby.
        standbyInfo.put(stId, props);
        UpdateMaintainer.addToFEList(stId, props);

        Vector feList = UpdateMaintainer.getFEList();
        UpdateMaintainer.send("FE_LIST", "0", CommonUtil.serializeObject(feList));
        // STANDBY_ID is added after the broadcast, into the same Properties object that
        // standbyInfo holds.
        props.put("STANDBY_ID", stId);
        mosby = new MonitorStandby(props, this);
        // The monitor's first run is scheduled 60 000 ms after registration.
        NmsUtil.schedulerForFailOver.scheduleTask(mosby, System.currentTimeMillis() + 60000L);

        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Standby Server ")+ props.getProperty("HOSTNAME")+NmsUtil.GetString(" successfully registered."), 3);  //No i18n
        return stId;
    }

    public synchronized void unregisterForStandByServer(String standbyId)
        throws java.rmi.RemoteException {
        NmsLogMgr.MISCUSER.log("Method : unregisterForStandByServer : standbyInfo present in primary server : " + standbyInfo.toString() + " standbyId from standby server " +standbyId, 3);
        if (!standbyInfo.containsKey(standbyId)) {
            throw new RemoteException("Standby Id : " + standbyId +
                                      " does not exists.");
        }
        // Stops the current monitor first, which is the one created by the last registration.
        mosby.setStopStandby(true);
        UpdateMaintainer.removeFromFEList(standbyId);
        Properties standby = (Properties) standbyInfo.remove(standbyId);
        // The database row is removed using the Properties taken out of standbyInfo; the reduced
        // front-end list is then broadcast.
        removeStandbyEntryFromDB(standby);
        Vector feList = UpdateMaintainer.getFEList();
        UpdateMaintainer.send("FE_LIST", "0", CommonUtil.serializeObject(feList));
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Standby Server ")+ standby.getProperty("HOSTNAME")+NmsUtil.GetString(" successfully unregistered."), 3); //No i18n 
    }


    /**
     * Resolves HOSTNAME to its IP address because rows are matched on host address and the STANDBY
     * role; resolution and SQL failures are printed and otherwise ignored.
     */
    private void removeStandbyEntryFromDB(Properties props) {
        try {
            String hostAddress = InetAddress.getByName(props.getProperty("HOSTNAME")).getHostAddress();
            String deleteStr = "delete from BEFailOver where "+ RelationalUtil.getAlias("HOSTADDRESS")+" ='"+hostAddress+"' AND "+RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY'"; 
            NmsUtil.relapi.executeTheStatement(deleteStr);
        }
        catch (Exception e) {
            System.err.println ("Exception while remove the Standby Entry from DB.");//No i18n 
            e.printStackTrace();
        }
    }
}
