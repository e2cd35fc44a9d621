/*
 * Tracks and drives software upgrades for a set of servers, keeping one SWDetails row per server
 * ID with running version, new version, checksum, download, upgrade and synch status, plus an
 * AM_SERVERID_IP table that maps host addresses to server IDs and roles. Version data comes from
 * three places: the local About.properties build number, the patch folders on disk, and a remote
 * key=value file whose URLs return JSON describing the latest build and the latest compatible
 * build. checkForLatestVersion loads that JSON into two static Properties, sends one mail per new
 * build and may call doSWDownloadCheck, which runs a download script and checks the package's
 * SHA-256 checksum. doSWUpgradeCheck later runs an upgrade script and shuts the server down, or
 * restarts a wrapper service instead. All callers share the static state: the cached running
 * version, the fetched website properties and the download start time used for the timeout.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.tanukisoftware.wrapper.WrapperManager;
import org.tanukisoftware.wrapper.WrapperProcess;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class SWMgmtUtil {
	
	/**
	 * Cached running build number. getRunningBuildNumber returns it whenever it is non-empty.
	 * updateSWDetailsInMas and checkForLatestVersion fill it, so once it is set the
	 * About.properties file is no longer read.
	 */
	public static String masRunningVersion = "";
	/**
	 * Process working directory. The download and upgrade scripts on non-Windows systems are
	 * resolved against it, and every script process is started with it as its directory.
	 */
	private static final String WORKING_DIR = System.getProperty("user.dir");
	/**
	 * Properties parsed from the latest compatible build JSON, null until checkForLatestVersion
	 * stores them. The package name, checksum and location getters call getProperty on it
	 * directly, so they depend on that call having run first.
	 */
	private static Properties compatibleLatestVersionProps = null;
	/**
	 * Properties parsed from the unconditional latest build JSON. Only getLatestVersionFromWebSite
	 * reads them, and it falls back to "0" while this is null.
	 */
	private static Properties latestVersionProps = null;
	/**
	 * Working directory used as the base of conf/buildInfo.properties in writeDownMASSWInfo.
	 */
	private static String home = System.getProperty("user.dir");
	/**
	 * Root directory under which doSWUpgradeCheck creates the EC_Upgrade_Key.properties marker
	 * file.
	 */
	public static String nmshome = System.getProperty("webnms.rootdir");
	/**
	 * Time in milliseconds when doSWDownloadCheck first saw status IN_PROGRESS; 0 means no timing
	 * is running. It is a single value shared by every server ID passed to that method.
	 */
	private static long download_start_time = 0;
	/**
	 * 15 * 1000 * 60 = 900000 milliseconds, or fifteen minutes. After this long, a download still
	 * IN_PROGRESS is marked FAILED.
	 */
	private static long download_timeout = 15 * 1000 * 60;

	
	/**
	 * Replaces the static compatible-build properties read by
	 * getCompatibleLatestVersionFromWebSite and the package getters. A failed fetch stores an
	 * empty Properties, so those getters then return "0" or null.
	 */
	public static void setCompatibleLatestVersionProps(Properties props ){
		AMLog.logUpgradeInfo("setCompatibleLatestVersionProps = "+props);
		compatibleLatestVersionProps = props;
	}
	/**
	 * Replaces the static latest-build properties that showLatestVersion reaches through
	 * getLatestVersionFromWebSite.
	 */
	public static void setLatestVersionProps(Properties props ){
		AMLog.logUpgradeInfo("setLatestVersionProps = "+props);
		latestVersionProps = props;
	}
	
	/**
	 * Creates SWDetails rows for every AM_MAS_SERVER ID that has none yet. Each row copies the
	 * admin server's new version, checksum, package name and synch status, with running version 0,
	 * download STARTED and upgrade NONE. One Properties object is reused and only serverId changes
	 * on each pass; this works because insertSWDetails only reads it. With IDs 1000 and 1001
	 * missing, two rows are inserted that differ only in SERVERID.
	 */
	public static void populateMASSWDetails() {
		ArrayList masIds = getSWDetailsRequiredMasIds();
		Properties defaultProps = prepareAdminServerSWDetails();
		defaultProps.setProperty("runningVersion","0");
		defaultProps.setProperty("downloadStatus","STARTED");
		defaultProps.setProperty("upgradeStatus","NONE");

		for (Object instanceMasId : masIds) {

			String masID = (String) instanceMasId;
			defaultProps.setProperty("serverId", masID);
			insertSWDetails(defaultProps);
		}

	}
	
    /**
     * Brings the row with SERVERID 1 up to the running build and resets managed rows that are
     * behind it. If that row already holds the running version, the method returns without
     * touching any row, so the reset of older servers runs only once per version change. Otherwise
     * the old row is deleted before the insert, which keeps a single row for ID 1.
     */
    public static void populateAdminServerSWDetails() {
       
        String version = getRunningBuildNumber();
        
        if(isAdminServerRunningWith(version))
           return; 
        
        cleanupAdminServerSWDetails();
        
        insertSWDetails(prepareAdminServerSWDetails(version));
        
		//Servers running an older version are reset so that they download the running version again
		String updateSWQuery = "update SWDetails set UPGRADESTATUS='NONE', DOWNLOADSTATUS='STARTED' where RUNNINGVERSION < "+Integer.parseInt(version)+" AND SERVERID>=1000";
		AMLog.logUpgradeInfo("populateAdminServerSWDetails | updateSWQuery : "+updateSWQuery);
		updateSWDetails(updateSWQuery);
    }
    
    /**
     * Overload that reads the running build number itself before building the values.
     */
    public static Properties prepareAdminServerSWDetails() {
        return prepareAdminServerSWDetails(null);
    }
    
    /**
     * Builds the row values for server ID 1, with running and new version both set to version and
     * download and upgrade status NONE. The checksum, package name and synch status are looked up
     * for that version from the patches folder and global config. Nothing is written to the
     * database; callers pass the result to insertSWDetails.
     */
    public static Properties prepareAdminServerSWDetails(String version) {
        Properties adminSWDetails = new Properties();
        
        if(version == null)
            version = getRunningBuildNumber();
        // getCheckSum may write <version>_chksum.txt into the version's patch folder the first
        // time it hashes a package.
        String checkSum = getCheckSum(version);
        String packageName = getPackageName(version);
		String synchStatus=getSynchStatus(version);
        
        adminSWDetails.setProperty("serverId","1");
        adminSWDetails.setProperty("runningVersion",version);
        adminSWDetails.setProperty("newVersion",version);
        adminSWDetails.setProperty("checkSum",checkSum);
        adminSWDetails.setProperty("downloadStatus","NONE");
        adminSWDetails.setProperty("upgradeStatus","NONE");
        adminSWDetails.setProperty("packageName",packageName);
        adminSWDetails.setProperty("synchStatus", synchStatus);
        
        return adminSWDetails;
    }
	
	public static void cleanupAdminServerSWDetails() {
		// SQL errors are printed and swallowed, so callers go on to their insert whether or not
		// the delete succeeded.
		String deleteAdminServerDetailsQry = "delete from SWDetails where SERVERID=1";
		try {
			AMConnectionPool.executeUpdateStmt(deleteAdminServerDetailsQry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns, as strings, the AM_MAS_SERVER IDs that have no SWDetails row yet; they are used as
	 * serverId property values. If the query fails, the list holds whatever was read before the
	 * failure, possibly nothing.
	 */
	public static ArrayList getSWDetailsRequiredMasIds() {

		ResultSet rs = null;
		ArrayList masIds = new ArrayList();

		try {
			String masIDQuery = "select ID from AM_MAS_SERVER where ID not in (select SERVERID from SWDetails)";
			rs = AMConnectionPool.executeQueryStmt(masIDQuery);
			while (rs.next()) {
				Integer masId = rs.getInt(1);
				masIds.add(masId.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the loop completes or throws, so the result set is closed in both
			// cases.
			AMConnectionPool.closeStatement(rs);
		}
		return masIds;
	}


	/**
	 * Compares the running build with NEWVERSION in this server's row. If they are equal, upgrade
	 * and download are recorded as COMPLETED and synch is enabled. Otherwise only a row whose
	 * download is still IN_PROGRESS changes, to FAILED. A missing row gives a null NEWVERSION,
	 * which takes the else branch.
	 */
	public static void updateSWDetailsInMas(){		
		// Logs the current method's name; element 1 of the stack trace is the frame that called
		// getStackTrace.
		AMLog.logUpgradeInfo(Thread.currentThread().getStackTrace()[1].getMethodName());
		// Setting the cache here means later getRunningBuildNumber calls skip reading the file.
		masRunningVersion = getRunningBuildNumber();
		if(masRunningVersion.equals(getNewVersion())){
			// The running version is bound through Integer.parseInt, so a non-numeric build number
			// throws before the update.
			String updateSWQuery = "update SWDetails set UPGRADESTATUS='COMPLETED', SYNCHSTATUS='ENABLED',  DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= "+Integer.parseInt(masRunningVersion)+" WHERE SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateSWQuery);
			updateSWDetails(updateSWQuery);
		}else{
			String updateDWSQuery = "update SWDetails set  DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateDWSQuery);
			updateSWDetails(updateDWSQuery);
		}
	}
	
	/**
	 * Same check as updateSWDetailsInMas, except that it leaves SYNCHSTATUS unchanged and does not
	 * cache the running version.
	 */
	public static void updateSWDetailsInStandbyServer(){
		AMLog.logUpgradeInfo(Thread.currentThread().getStackTrace()[1].getMethodName());
		String runningVersion = getRunningBuildNumber();
		if(runningVersion.equals(getNewVersion())){
			String updateSWQuery = "update SWDetails set UPGRADESTATUS='COMPLETED', DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= "+Integer.parseInt(runningVersion)+" WHERE SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateSWQuery);
			updateSWDetails(updateSWQuery);
		}else{
			String updateDWSQuery = "update SWDetails set  DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateDWSQuery);
			updateSWDetails(updateDWSQuery);
		}
	}
	
	/**
	 * Get server role for managed server
	 */
	public static String getServerRole(){
		
		// Looks up SERVERROLE for this machine's address in AM_SERVERID_IP. Returns null when no
		// row matches or the query fails. If the local host cannot be resolved, the empty address
		// is used as the parameter.
		String serverRole = "";
		String hostAddress = "";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		String serverRoleQry = "select  SERVERROLE from AM_SERVERID_IP where HOSTADDRESS=?";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(serverRoleQry);
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String, String> psQueryMap = new HashMap<String, String>();
		// The key "S" makes getSingleDataFromDB bind the address with setString at parameter 1.
		psQueryMap.put("S", hostAddress);
		linkedlist.add(psQueryMap);
		serverRole = getSingleDataFromDB(serverRoleQry, linkedlist);
	
		return serverRole;
		
		
	}
	/**
	 * Getting the server ID for the running server
	 */
	public static int getServerID(){
		
		// Server ID looked up in AM_SERVERID_IP by local address. A missing row gives null, which
		// Integer.parseInt rejects, so the catch sets 0.
		int serverID = 0;
		String hostAddress = "";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		String serverIdQry = "select  SERVERID  from AM_SERVERID_IP where HOSTADDRESS=?";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(serverIdQry);
		try {
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<String, String>();
			psQueryMap.put("S", hostAddress);
			linkedlist.add(psQueryMap);
			serverID = Integer.parseInt(getSingleDataFromDB(serverIdQry, linkedlist));
		} catch (Exception ex) {
			serverID = 0;
		}
		if(serverID == 0 && !EnterpriseUtil.isManagedServer()){ // Since Admin serevr ID is 1 and FO will be 101.
			serverID = 101; 
			AMLog.logUpgradeDebug("ADMIN or PROF Server which is running as standby and asking for its ID = 101.");
		}
		return serverID;
	}
	/**
	 *  getting the peerServerID
	 * of the current server
	 */

	public static int getPeerServerID() {

		// The peer ID is derived by arithmetic. On a managed server, role PY adds 10000, role SY
		// subtracts 10000, and any other role or null leaves 0; for example ID 1005 with PY gives
		// 11005. Elsewhere, IDs above 100 subtract 99 and all others add 99: 101 gives 2, and 1
		// gives 100.
		int curentServerID = getServerID();
		int peerServerID = 0;
		if (EnterpriseUtil.isManagedServer()) {
			String serverType = getServerRole();
			if (serverType != null && serverType.equals("PY")) {
				peerServerID = curentServerID + 10000;
			} else if (serverType != null && serverType.equals("SY")) {
				peerServerID = curentServerID - 10000;
			}

		} else {
			if (curentServerID > 100) {
				peerServerID = curentServerID - 99;
			} else {
				peerServerID = curentServerID + 99;
			}
		}
		return peerServerID;
	}
	/**
	 * Inserts one SWDetails row from props; nothing happens without serverId. Missing values take
	 * defaults, but serverId, runningVersion and newVersion are bound with Integer.parseInt, so
	 * they must hold integer text. swDetailsQry is built only for the debug log; the statement
	 * that runs binds the values as parameters. Only SQLException is caught here.
	 */
	public static void insertSWDetails(Properties props){
		String serverId = props.getProperty("serverId");
		PreparedStatement ps = null;
		String swDetailsQry ="";
		if(serverId == null){
			return;
		}
		else{
			String runningVersion = props.getProperty("runningVersion", "NONE");
			String newVersion = props.getProperty("newVersion", "NONE");
			String checkSum = props.getProperty("checkSum","abcdefgh");
			String downloadStatus = props.getProperty("downloadStatus", "NONE");
			String upgradeStatus = props.getProperty("upgradeStatus", "NONE");
			String packageName = props.getProperty("packageName","NONE");
			String synchStatus=props.getProperty("synchStatus","ENABLED");
			String backupRequired = props.getProperty("backupRequired","false");
            swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values ('"+serverId+"','"+runningVersion+"','"+newVersion+"','"+checkSum+"','"+downloadStatus+"','"+upgradeStatus+"','"+packageName+"','"+synchStatus+"','"+backupRequired+"')";
			try{
                AMLog.logUpgradeDebug("SWDetailas insert Query == "+swDetailsQry);
                ps = AMConnectionPool.getConnection().prepareStatement("insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,?,?,?,?,?,?)");
    			ps.setInt(1, Integer.parseInt(serverId));
    			ps.setInt(2, Integer.parseInt(runningVersion));
    			ps.setInt(3, Integer.parseInt(newVersion));
    			ps.setString(4, checkSum);
    			ps.setString(5, downloadStatus);
    			ps.setString(6,upgradeStatus);
    			ps.setString(7, packageName);
    			ps.setString(8, synchStatus);
    			ps.setString(9, backupRequired);
                ps.execute();
			}
			catch(SQLException e){
				e.printStackTrace();
			}finally{
                AMConnectionPool.closePreparedStatement(ps);
            }
		
		}
	}
	
	/**
	 * True when SWDetails has a row with SERVERID 1 and RUNNINGVERSION equal to version; any
	 * non-null result counts. Both parameters are bound as ints in list order. A non-numeric
	 * version makes getSingleDataFromDB print the parse error and return null, which gives false.
	 */
	public static boolean isAdminServerRunningWith(String version) {
        
	    boolean toRet = false;
        String selectRVQry = "select RUNNINGVERSION from SWDetails where SERVERID=? and RUNNINGVERSION=?";
        
        LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
        Map<String, String> psQueryMap1 = new HashMap<String, String>();
        psQueryMap1.put("I", "1");
        
        Map<String, String> psQueryMap2 = new HashMap<String, String>();
        psQueryMap2.put("I", version);
        
        linkedlist.add(psQueryMap1);
        linkedlist.add(psQueryMap2);
        
        String versionInDB = getSingleDataFromDB(selectRVQry, linkedlist);
        
        if(versionInDB != null)
            toRet = true;
        
        return toRet;
    }
	/*
	 * To get downloaded version for the current server.
	*/
	public static String getNewVersion(){
		
		// NEWVERSION from this machine's row, or null when no row exists. Callers compare it with
		// the running build.
		String selectRVQry = "select NEWVERSION from SWDetails where SERVERID=?";
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String, String> psQueryMap = new HashMap<String, String>();
		psQueryMap.put("I", String.valueOf(getServerID()));
		linkedlist.add(psQueryMap);
		String versionInDB = getSingleDataFromDB(selectRVQry, linkedlist);
		return versionInDB;
	}
	/**
	 * To get the download status for a particular server
	 * @param serverID
	 */
	public static String getDownloadStatus(String serverID) {
		
		// "NONE" replaces null, so a missing row and a failed query both read as NONE and callers
		// need no null check.
		String selectRVQry = "select  DOWNLOADSTATUS  from SWDetails where SERVERID=?";
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String, String> psQueryMap = new HashMap<String, String>();
		psQueryMap.put("I", serverID);
		linkedlist.add(psQueryMap);
		String downloadStatus = getSingleDataFromDB(selectRVQry, linkedlist);
		if(downloadStatus== null){
			downloadStatus = "NONE";
		}
			
		return downloadStatus;
		
	}
	
	/*
	 * To get downloaded version for a server.
	 */
	public static String getDownloadedVersion(String serverID) {
		
		// NEWVERSION for the given server, or null when that server has no row.
		String selectRVQry = "select  NEWVERSION  from SWDetails where SERVERID=?";
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String, String> psQueryMap = new HashMap<String, String>();
		psQueryMap.put("I", serverID);
		linkedlist.add(psQueryMap);
		String downloadVersion = getSingleDataFromDB(selectRVQry,linkedlist);
		return downloadVersion;
	}
	public static String getLatestPkgNameFromWebSite(){
		
		// Package_Name from the stored compatible-build properties, or null if the JSON had no
		// such key.
		return compatibleLatestVersionProps.getProperty("Package_Name");
		
	}
	
/**
 * Get checksum value from latest version webSite
 */
	public static String getchkSumFromWebSite() {
		
		// Checksum_Value from the same stored properties; doSWDownloadCheck compares it with the
		// SHA-256 of the downloaded file.
		return compatibleLatestVersionProps.getProperty("Checksum_Value");
		
	}

	/**
	 * Get ppm file location from latest version website
	 */
		public static String getPkgLocationWebSite() {
				
			// Package_Location from the same stored properties; it becomes the download script's
			// first argument.
			return compatibleLatestVersionProps.getProperty("Package_Location"); 
		
	}

		/**
		 * Fetches properties for a specific build. It reads the remote key=value file, or the
		 * easy_upgrade_test_url override, and replaces the quoted param1 token with version. It
		 * then requests the compatibleLatestVersion URL and copies the fields of the JSON reply
		 * into the returned Properties. Failures are printed and an empty or partial Properties is
		 * returned. doSWDownloadCheck uses it to get Package_Location and Current_Build_Number for
		 * the admin server's build.
		 */
		public static Properties populateVersionProps(String version) {
			Properties props = new Properties();
			String url = "";
			// The current time in milliseconds is appended as timeStamp so each request URL
			// differs from the last.
			long lDateTime = new Date().getTime();
			String urlIntermediate = "https://vendor.example/products/applications_manager/source/apmAutoUpgrade.properties";
			try {
				// A non-empty easy_upgrade_test_url in global config replaces the default
				// properties URL. An error reading it keeps the default.
				String easyUpgradeTestUrl = DBUtil.getGlobalConfigValue("easy_upgrade_test_url");
				AMLog.debug("populateVersionProps | easyUpgradeTestUrl "+easyUpgradeTestUrl);
				if (easyUpgradeTestUrl != null && !easyUpgradeTestUrl.isEmpty()) {
					urlIntermediate = easyUpgradeTestUrl;
				}
			} catch (Exception e) {
				AMLog.debug("populateVersionProps | Exception in reading easy_upgrade_test_url value from DB | Exception :"+e.getMessage());
			}
			// For example, with time 5000 the request URL ends in ?timeStamp=5000.
			urlIntermediate = urlIntermediate+"?timeStamp="+lDateTime;
			GetMethod method = null;
			InputStream is = null;
			Properties responseProps = null;
			try {
				method = new GetMethod(urlIntermediate);
				// The first request uses a new HttpClient on each call; the JSON request further
				// down goes through the shared ConcurrentHttpClient.
				org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
				int respCode = client.executeMethod(method);
				AMLog.debug("populateVersionProps | urlIntermediate "+urlIntermediate+" response code "+respCode);
				if (respCode == 200) {
					is = method.getResponseBodyAsStream();
					responseProps = new Properties();
					InputStreamReader reader = new InputStreamReader(is);
					BufferedReader in = new BufferedReader(reader);
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						// Splitting with limit 2 means only the first = separates key from value,
						// so any = inside a URL stays in the value; "a=b=c" gives key a and value
						// b=c.
						String[] parts = inputLine.split("=", 2);
						String key = parts[0];
						String value = parts[1];
						// The replacement removes the token together with its surrounding double
						// quotes. For example, x?v="+param1+" with version 1234 becomes x?v=1234.
						if(value.contains("+param1+")) {
							value = value.replace("\"+param1+\"", version);
						}
						responseProps.put(key, value);
					}
					in.close();
				}
				url = responseProps.getProperty("compatibleLatestVersion");
				GetMethod getMethod = new GetMethod(url);
				try {
					ConcurrentHttpClient.getHttpClient().executeMethod(getMethod);

					InputStream is1 = null;
					is1 = getMethod.getResponseBodyAsStream();
					BufferedReader bufRead = new BufferedReader(new InputStreamReader(is1));
					String line = null;
					String jSonStr = "";
					// Only the last line read survives the loop, so the JSON reply must be on its
					// final line.
					while ((line = bufRead.readLine()) != null) {
						jSonStr = line;
					}

					AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] "
							+ "url: " + url + "  : HTTP Response Code : " + getMethod.getStatusCode());
					JSONObject jsonObj = new JSONObject(jSonStr);
					if(jsonObj.length() > 0) {
						// The value under the second name returned by JSONObject.getNames is used.
						// Every square bracket is stripped from it, so a one-element array becomes
						// the text of its object, whose fields are copied with trimmed keys. For
						// example, [{"Current_Build_Number":"1234"}] gives
						// Current_Build_Number=1234.
						String[] key = JSONObject.getNames(jsonObj);
						String values = jsonObj.get(key[1]).toString();
						values = values.replace("[", "");
						values = values.replace("]", "");
						JSONObject jsonObjTrimmed = new JSONObject(values);
						for (String key1 : JSONObject.getNames(jsonObjTrimmed)) {
							props.setProperty(key1.trim(), jsonObjTrimmed.get(key1).toString());
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				AMLog.logUpgradeDebug("[EU - OnDemand Request] populateVersionProps [AMDistribution] props:" + props);

			} catch (Exception e) {
				e.printStackTrace();
				}
			return props;
		}
		
		/**
		 * Same fetch as populateVersionProps, but it substitutes the running build. It uses the
		 * compatibleLatestVersion URL when checkForCompatibility is true and the latestVersion URL
		 * otherwise. Failures on the JSON request are logged and leave props empty; other failures
		 * are printed. checkForLatestVersion stores the result through the two setters.
		 */
		public static Properties populateLatestVersionProps(boolean checkForCompatibility) {
			Properties props = new Properties();
			String runningVersion = getRunningBuildNumber();
			long lDateTime = new Date().getTime();
			String urlIntermediate = "https://vendor.example/products/applications_manager/source/apmAutoUpgrade.properties";
			try {
				String easyUpgradeTestUrl = DBUtil.getGlobalConfigValue("easy_upgrade_test_url");
				AMLog.debug("populateLatestVersionProps | easyUpgradeTestUrl "+easyUpgradeTestUrl);
				if (easyUpgradeTestUrl != null && !easyUpgradeTestUrl.isEmpty()) {
					urlIntermediate = easyUpgradeTestUrl;
				}
			} catch (Exception e) {
				AMLog.debug("populateLatestVersionProps | Exception in reading easy_upgrade_test_url value from DB | Exception :"+e.getMessage());
			}
			urlIntermediate = urlIntermediate+"?timeStamp="+lDateTime;
			GetMethod method = null;
			InputStream is = null;
			Properties responseProps = null;
			try {
				method = new GetMethod(urlIntermediate);
				org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
				int respCode = client
						.executeMethod(method);
				AMLog.debug("populateLatestVersionProps | urlIntermediate "+urlIntermediate+" response code "+respCode);
				if (respCode == 200) {
					is = method.getResponseBodyAsStream();
					responseProps = new Properties();
					InputStreamReader reader = new InputStreamReader(is);
			        BufferedReader in = new BufferedReader(reader);
			        String inputLine;
			        while ((inputLine = in.readLine()) != null) {
			        	String[] parts = inputLine.split("=", 2);
			            String key = parts[0];
			            String value = parts[1];
			        	if(value.contains("+param1+")) {
			        		value = value.replace("\"+param1+\"", runningVersion);
			        	}
			        	responseProps.put(key, value);
			        }
			        in.close();
				}
				String url = "";
				// true picks the compatibleLatestVersion entry of the key=value file, and false
				// picks the latestVersion entry.
				if(checkForCompatibility) {
					url = responseProps.getProperty("compatibleLatestVersion");
				}
				else {
					url = responseProps.getProperty("latestVersion");
				}
				GetMethod getMethod = new GetMethod(url);
			    try {
			    	ConcurrentHttpClient.getHttpClient().executeMethod(getMethod);
			    	
					InputStream is1 = null;
					is1 = getMethod.getResponseBodyAsStream();
					BufferedReader bufRead = new BufferedReader(new InputStreamReader(is1));
					String line = null;
					String jSonStr = "";
					while ((line = bufRead.readLine()) != null) {
						jSonStr = line;
					}
					
					AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] url: "+url+"  : HTTP Response Code : " + getMethod.getStatusCode());
					JSONObject jsonObj = new JSONObject(jSonStr);
					if(jsonObj.length() > 0 && !jSonStr.equals("")) {
						String[] key = JSONObject.getNames(jsonObj);
						String values = jsonObj.get(key[1]).toString();
						values = values.replace("[", "");
						values = values.replace("]", "");
						// An empty array is left as empty text after stripping, so nothing is
						// parsed and props stays empty.
						if(values.length() > 0) {
							JSONObject jsonObjTrimmed = new JSONObject(values);
							for (String key1 : JSONObject.getNames(jsonObjTrimmed)) {
								props.setProperty(key1.trim(), jsonObjTrimmed.get(key1).toString());
							}
			         	}
					}
			    } catch(Exception ex) {
			    	AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps Exception : "
							+ ex.getMessage());
			    }

			    
				AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] props:"
						+ props);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return props;
		}
		
		/**
		 * Check for latest version exists and sending email notification	
		 */
		public static void checkForLatestVersion(){		
			
			// Compares the website's compatible build with the running build and with the
			// NEWVERSION already recorded for server ID 2. A build that differs from both and is
			// not "0" triggers one mail per new build. On a non-managed server with easyUpgrade
			// enabled, it also starts a download recorded under server ID 2. Everything runs in
			// one try, so any exception ends the check after being printed.
			try{
				//New Upgrade Version			
				Properties compatibleLatestVersionProps = populateLatestVersionProps(true);
				// The setters must run before the getters below, because those getters read the
				// static fields the setters fill. The local variables share names with the fields
				// but reach them only through the setters.
				setCompatibleLatestVersionProps(compatibleLatestVersionProps);
				Properties latestVersionProps = populateLatestVersionProps(false);
				setLatestVersionProps(latestVersionProps);
				AMLog.logUpgradeDebug("[EU - OnDemand Request] getCompatibleLatestVersionFromWebSite [AMDistribution]"+getCompatibleLatestVersionFromWebSite());
				AMLog.logUpgradeDebug("[EU - OnDemand Request] getLatestVersionFromWebSite [AMDistribution] "+getLatestVersionFromWebSite());
				String versionInWebSite = getCompatibleLatestVersionFromWebSite();
				String runningVersion =  getRunningBuildNumber();
				// Server ID 2 is the row this method downloads under. A null result (no row) never
				// equals a non-empty website build, so the check still passes.
				String downloadedVersion = getDownloadedVersion("2");
				
				// Caches the running build for later getRunningBuildNumber calls.
				SWMgmtUtil.masRunningVersion = runningVersion;
				// Notify and download only when the website version is neither running nor already downloaded
				if(!versionInWebSite.equals("") && !versionInWebSite.equals(runningVersion) && !versionInWebSite.equals(downloadedVersion) && !versionInWebSite.equals("0")){
					// -10 is the check ID passed with every mail sent from this class.
					int checkId = -10;
					String reason = FormatUtil.getString("am.latestversion.messages") + " "+versionInWebSite;
					// SWVersion_Notification holds the last build a mail was sent for. The first
					// sighting inserts it and mails, a change updates it and mails, and an
					// unchanged value sends nothing. Example: stored 1234 and website 1235 give an
					// update and a mail; the next run with 1235 sends nothing.
					String versionInDB = DBUtil.getGlobalConfigValue("SWVersion_Notification");
					if(versionInDB == null){
						DBUtil.insertIntoGlobalConfig("SWVersion_Notification", versionInWebSite);		
						Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
						
					}
					else if(!versionInDB.equals(versionInWebSite)){
						DBUtil.updateGlobalConfigValue("SWVersion_Notification", versionInWebSite);						
						Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
					}
					
				
					String downloadStatus = "STARTED";
				    String newVersion = versionInWebSite;
				    // These read the same compatible-build properties as versionInWebSite, so the
				    // checksum, name and location all belong to that build.
				    String chkSum = getchkSumFromWebSite();
				    String newPkgname = getLatestPkgNameFromWebSite();
				    String webSiteLocation = getPkgLocationWebSite();
					String synchStatus = "DISABLED";
					String serverID = "2";
					// Only non-managed servers start a download from here.
					if(!EnterpriseUtil.isManagedServer()){
						if(DBUtil.getGlobalConfigValueasBoolean("easyUpgrade")){
							doSWDownloadCheck(downloadStatus, newVersion, chkSum, newPkgname, webSiteLocation, synchStatus, serverID);
						}						
					}
										
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		/*
		 * Build number of the latest compatible version read from the website properties
		 */
	public static String getCompatibleLatestVersionFromWebSite() {
		// "0" is returned when nothing has been fetched or Current_Build_Number is missing;
		// callers treat "0" as no version.
		String buildNumber = "0";
		if (compatibleLatestVersionProps != null) {
			buildNumber = compatibleLatestVersionProps.getProperty("Current_Build_Number", "0");
		}
		return buildNumber;
	}
	
	/*
	 * Build number of the latest version read from the website properties
	 */
	public static String getLatestVersionFromWebSite() {
		String buildNumber = "0";
		if (latestVersionProps != null) {
			buildNumber = latestVersionProps.getProperty("Current_Build_Number", "0");
		}
		return buildNumber;
	}

/**
 * To get builnumber from AboutProperties file	
 */
public static String getRunningBuildNumber() {
	// A non-empty cache short-circuits the file read.
	if(masRunningVersion!= null && !"".equals(masRunningVersion)){
		return masRunningVersion;
	}
	String buildNumber = "0";
	System.getProperty("webnms.rootdir");
	FileInputStream fis = null;
	try {
		// The path is relative to the working directory: ../conf/About.properties. Any read error
		// returns "0", while a file without product.build.number returns null.
		File aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties");
		Properties p = new Properties();
		fis = new FileInputStream(aboutpropsFile);
		p.load(fis);
		buildNumber = p.getProperty("product.build.number");
	} catch (Exception exp) {
		exp.printStackTrace();
	} finally {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	return buildNumber;
}

/**
 * get checksum for a ppm file
 * @param version
 */
	public static String getCheckSum(String version){		
        // Returns the checksum for the version's package. It reads the first line of
        // <rootdir>/patches/<version>/<version>_chksum.txt when that file exists. Otherwise it
        // hashes a .ppm file in the folder with SHA-256 and writes the result to that checksum
        // file, so later calls just read it. Example: version 1234 reads
        // patches/1234/1234_chksum.txt. It returns "" when the folder is missing or empty or no
        // checksum could be made.
        BufferedReader br = null;
		String toRet = "";
		String homeDir = System.getProperty("webnms.rootdir");
		String ppmLocation = homeDir + File.separator + "patches" + File.separator + version;
		String checksumFileName = ppmLocation + File.separator + version + "_chksum.txt";
		File chkFile = new File(checksumFileName);
		if(chkFile.exists()){
			try{
			    br = new BufferedReader(new InputStreamReader(new FileInputStream(chkFile)));			
			    String checkSum = br.readLine();
			    toRet = checkSum;
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}finally{
				if(br != null){
					try{
						br.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		else{
			File ppmDir = new File(ppmLocation);
			File[] file = null;
			// The non-empty test counts every file, and the .ppm filter applies afterwards. A
			// folder with files but no .ppm yields an empty array; the resulting exception lands
			// in the generic catch and toRet stays "".
			if(ppmDir.isDirectory() && ((file = ppmDir.listFiles()).length > 0)){

				File[] files = ppmDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".ppm"));
				BufferedWriter bw = null;

				try{
					// The package is opened through AMSecurityUtil.getSecureFile under the patches
					// folder, using the name of the first filtered file. When several .ppm files
					// exist, listing order decides which one is used.
					File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCHES_FOLDER, version + File.separator + files[0].getName());
					String chkSum = fileChecksum(ppmFile);
					bw = new BufferedWriter(new FileWriter(chkFile));
					bw.write(chkSum);
					toRet = chkSum;
				}
				catch(IOException e){
					e.printStackTrace();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally{
					if(bw != null){
						try{
							bw.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return toRet;
	}

/*
 * To calculate entire file checksum to validate with central ppm file
 */
public static String fileChecksum(File file) {

	// SHA-256 of the whole file as hex text via DigestUtils. Returns "" when the file cannot be
	// opened or read; the error is both printed and logged with the path.
	InputStream fis = null;
	String checkSum = "";
	try {
		fis = new FileInputStream(file);
		checkSum = DigestUtils.sha256Hex(fis);
	}catch (Exception ex) {
		ex.printStackTrace();
		AMLog.debug("[EC_UPGRADE] SWMgmtUtil :: fileChecksum() :: file path :: "+file+" :: Exception : "+ex.getMessage());
	}finally {
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	return checkSum;
}

	/**
	 * get PPM file name 
	 * @param version
	 */
	public static String getPackageName(String version){		
		// Name of a .ppm file in <rootdir>/patches/<version>, or "" when the folder or such a file
		// is missing. The loop keeps overwriting pkgName, so with several packages the last in
		// listing order is returned. The suffix test here is case-sensitive, unlike the lowercased
		// filter in getCheckSum.
		String pkgName = "";
		String homeDir = System.getProperty("webnms.rootdir");
		String ppmLocation = homeDir + File.separator + "patches" + File.separator + version; 
		File ppmDir = new File(ppmLocation); 
		if(ppmDir.isDirectory()){
			File[] file = ppmDir.listFiles();
			int size = file.length;
			for(int i=0;i < size ;i++){
				File ppmFile = file[i];
				String ppmName = ppmFile.getName();
				if(ppmName.endsWith(".ppm")){
					pkgName = ppmName;
				}
			}
		}
		AMLog.logUpgradeDebug("[EC_UPGRADE] getPackageName = "+pkgName);
		return pkgName;
	}
	
public static String getSynchStatus(String version){
	// Reads global config key synch_build_<version>, for example synch_build_1234. Any non-empty
	// value overrides the default ENABLED, and errors keep ENABLED.
	String synchStatus="ENABLED";
	String globalConfigKey = "synch_build_"+ version;
	try {
		String dbStatus = DBUtil.getGlobalConfigValue(globalConfigKey);
		if(dbStatus != null && !dbStatus.equals("")) {
			synchStatus = dbStatus;
		}
	} catch (Exception e) {
			e.printStackTrace();
	}


	return synchStatus;

}

/**
 * Handles one download step for serverID, depending on status. STARTED records an IN_PROGRESS row,
 * runs the download script, then sets COMPLETED or FAILED by comparing the package's SHA-256 with
 * centralChkSum, and mails the result. IN_PROGRESS enforces the fifteen-minute timeout across
 * calls. COMPLETED resets the row when its NEWVERSION differs from centralVersion and queues the
 * same update through EnterpriseUtil.addUpdateQueryToFile. Everything runs in one try whose
 * finally closes psQuery.
 */
public static void doSWDownloadCheck(String status,String centralVersion, String centralChkSum, String centralPkgName, String webSiteLocation, String synchStatus, String serverID) {

	// Prefix that a website location must start with to pass argument validation, unless the test
	// URL override is set.
	String apmWebsiteLocation = "https://vendor.example/products/";
	String homeDir = System.getProperty("webnms.rootdir");
	// Target path under the working directory; version 1234 with package a.ppm gives
	// <user.dir>/patches/1234/a.ppm. Its canonical form must lie under <rootdir>/patches for the
	// script to start.
	String ppmname_with_location = WORKING_DIR + File.separator + "patches" + File.separator + centralVersion +File.separator + centralPkgName ;
	File ppmFileFolder = new File(homeDir + File.separator + "patches");
	PreparedStatement psQuery = null; 
	try {
		if("STARTED".equals(status)){
			
			//To check whether the download for this server is already in progress.
			String preDownloadStatusQry = "select DOWNLOADSTATUS from SWDetails where SERVERID=? and NEWVERSION=?";
			
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap1 = new LinkedHashMap<String, String>();
			psQueryMap1.put("I", serverID);
			Map<String, String> psQueryMap2 = new LinkedHashMap<String, String>();
			psQueryMap2.put("I", centralVersion);
			linkedlist.add(psQueryMap1);
			linkedlist.add(psQueryMap2);
			
			String preDownloadStatus = getSingleDataFromDB(preDownloadStatusQry, linkedlist);
			// Returning on IN_PROGRESS or COMPLETED for the same server and version stops a second
			// call from deleting the row and starting another download.
			if(preDownloadStatus!=null && !preDownloadStatus.equals("") && preDownloadStatus.equals("IN_PROGRESS")){
				AMLog.logUpgradeInfo("[DOWNLOAD]Download is already in progress. Check whether synch is happening properly");
				return;
			}else if(preDownloadStatus!=null && !preDownloadStatus.equals("") && preDownloadStatus.equals("COMPLETED")){ 	//This check is to avoid multiple entry for same version
				AMLog.logUpgradeInfo("[DOWNLOAD]Download was already completed for version :" + centralVersion);
				return;
			}
			
        	// Delete-then-insert keeps one row per server. serverID must be numeric, or parseInt
        	// throws into the outer catch before anything is deleted.
        	String cleanupSWDetails = "delete from SWDetails where SERVERID="+Integer.parseInt(serverID);
            updateSWDetails(cleanupSWDetails);
            //INSERT entries
        	String runningVersion = "";
			// The running version prefers the cached value, then the About.properties build. It
			// must be numeric for setInt.
			if(SWMgmtUtil.masRunningVersion != null && !SWMgmtUtil.masRunningVersion.equalsIgnoreCase("")){
				runningVersion = SWMgmtUtil.masRunningVersion;
			}else{
				runningVersion = getRunningBuildNumber();
			}
        	// The row starts with checksum UNKNOWN and status IN_PROGRESS; the verification after
        	// the script overwrites both.
        	String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,'UNKNOWN','IN_PROGRESS','NONE',?,?,'false')";
        	psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
        	psQuery.setInt(1,Integer.parseInt(serverID));
        	psQuery.setInt(2,Integer.parseInt(runningVersion));
        	psQuery.setInt(3,Integer.parseInt(centralVersion));
        	psQuery.setString(4,centralPkgName);
        	psQuery.setString(5, synchStatus);
        	psQuery.executeUpdate();
        	// Records this machine's current address for serverID in AM_SERVERID_IP.
        	updateServeridIP(Integer.valueOf(serverID), null);
        	try {    	
	            
	            String ppmLocation = homeDir + File.separator + "patches" + File.separator + Integer.parseInt(centralVersion);
	    		File pkgDir = new File(ppmLocation); 
	    		pkgDir.delete();
        	}catch (Exception e) {
                AMLog.logUpgradeErr("SWMgmtUtil || doSWDownloadCheck || Problem in deleting the ppm file", e);
            }
		
			
			// With no location given, it is looked up for centralVersion and set to "NONE" when
			// absent. On a managed server whose centralVersion differs from the website's build,
			// "NONE" is forced, as the log message explains, so the package comes from the admin
			// server.
			if (webSiteLocation == null || webSiteLocation.equals("")) {
				Properties versionProps = populateVersionProps(centralVersion);
				webSiteLocation = versionProps.getProperty("Package_Location",
						"NONE"); 
				
				if(EnterpriseUtil.isManagedServer()){
					if (centralVersion != null && !centralVersion.equalsIgnoreCase(versionProps.getProperty("Current_Build_Number"))) {
						AMLog.logUpgradeDebug("SWMgmtUtil | doSWDownloadCheck | Admin server build version :"+centralVersion+" is not matching with version from website : " +versionProps.getProperty("Current_Build_Number")+" This suggests that the Admin server might have undergone a manual upgrade. Therefore, we'll proceed by directly downloading ppm from the Admin server instead of the website.");
						webSiteLocation = "NONE";
					}
				}
			}
			String os = System.getProperty("os.name");
			String[] commandPath = null;
			String downloadPath = "";
			List<String> scriptArgs = new ArrayList<String>();
			
			// Windows runs the script through cmd.exe with /C; other systems run it through
			// /bin/sh with the script path as the first argument.
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
				commandPath = new String[] { System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe" };
			} else {
				commandPath = new String[] { "/bin/sh" };
			}
			// The file server defaults to the admin host and port over https. Non-empty current
			// admin props replace all three values, and on a standby the active host's props
			// replace them again, so the standby's values win.
			String fileServerHost = EnterpriseUtil.getAdminServerHost();
			String fileServerPort = EnterpriseUtil.getAdminServerPort();
			String fileServerProtocol = "https";
			Properties currentAdminProps = EnterpriseUtil.getCurrentAdminServerProps();
			if(!currentAdminProps.isEmpty()){
				fileServerHost = currentAdminProps.getProperty("admin_host");
				fileServerPort = currentAdminProps.getProperty("admin_port");
				fileServerProtocol = currentAdminProps.getProperty("admin_protocol");
			}
			if (HAMgmtUtil.isCurrentStandby()) {
				Map<String, String> swProps = HAMgmtUtil.getActiveHostProps();
				fileServerHost = swProps.get("host");
				fileServerPort = swProps.get("port");
				fileServerProtocol = swProps.get("protocol");
			}
			
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
				scriptArgs.add("/C");
				downloadPath = "bin" + File.separator + "download.bat";
			} else {
				downloadPath = WORKING_DIR + File.separator + "bin" + File.separator + "download.sh";
			}
			
			// After the script path come location, host, port, protocol and canonical package
			// path, then six values chosen below and, optionally, four proxy values. The script
			// reads them by position, so the order must not change.
			scriptArgs.add(downloadPath);
			scriptArgs.add(webSiteLocation);
			scriptArgs.add(fileServerHost); // argument:2
			scriptArgs.add(fileServerPort); // argument:3
			scriptArgs.add(fileServerProtocol); // argument:4
			scriptArgs.add(new File(ppmname_with_location).getCanonicalPath()); // argument:5
			AMLog.logUpgradeDebug("SWMgmtUtil | doSWDownloadCheck | PPM File Location : "+ppmname_with_location);
			boolean isCurrentStandby = HAMgmtUtil.isCurrentStandby();
			String syncKey = null;
			// When isAdminServer or isProfEdition holds and this is not a standby, false and NONE
			// placeholders are passed. A standby passes true, the failover key, -1, the key store
			// and instance conf, and true. A managed server passes true, its encoded sync key, its
			// managed index, the same two constants and false.
			if (((EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition()) && !isCurrentStandby)) {
				scriptArgs.add("false"); // argument:6
				scriptArgs.add("NONE");// argument:7
				scriptArgs.add("NONE"); // argument:8
				scriptArgs.add("NONE"); // argument:9
				scriptArgs.add("NONE"); // argument:10
				scriptArgs.add("false"); // argument:11

			} else {
				scriptArgs.add("true"); // argument:6
				if (isCurrentStandby) {
					syncKey = AMSecurityUtil.getFailoverKey();
					scriptArgs.add(syncKey); // argument:7

					scriptArgs.add(String.valueOf("-1")); // argument:8
					scriptArgs.add(Constants.CALVODEX_KEY_STORE); // argument:9
					scriptArgs.add(Constants.UM_INSTANCE_CONF); // argument:10
					scriptArgs.add("true"); // argument:11
				} else {
					syncKey = EnterpriseUtil.encodeString(Constants.getSyncKey());
					scriptArgs.add(syncKey); // argument:7
					scriptArgs.add(String.valueOf(EnterpriseUtil.getManagedServerIndex())); // argument:8
					scriptArgs.add(Constants.CALVODEX_KEY_STORE); // argument:9
					scriptArgs.add(Constants.UM_INSTANCE_CONF); // argument:10
					scriptArgs.add("false"); // argument:11
				}
			}
			
			// proxyEnabled takes whatever useproxy holds, possibly null, and only the exact text
			// "true" adds proxy arguments. A standby never passes proxy arguments.
			String proxyEnabled = "false";
			try{
				proxyEnabled = DBUtil.getGlobalConfigValue("useproxy");
			}catch(Exception e){
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in getting useproxy. Hence proceed with No Proxy. ", e);
			}
			String proxyPwd = null;
			if ("true".equals(proxyEnabled) && !HAMgmtUtil.isCurrentStandby()) {
				Properties props = ProxyUtil.getProxyProps();
				String proxyHost = props.getProperty("host");
				String proxyPort = props.getProperty("port");
				String proxyUserName = props.getProperty("username");
				proxyPwd = props.getProperty("password");
				scriptArgs.add(proxyHost); // argument:12
				scriptArgs.add(proxyPort); // argument:13
				scriptArgs.add(proxyUserName); // argument:14
				scriptArgs.add(proxyPwd); // argument:15
			}
			Process downloadProcess = null;
			ProcessBuilder pb = null;
			try {
				// A port other than "N.A" is passed to AMSecurityUtil.parseLong. An exception from
				// it goes to the second catch below, and the script is not started.
				if (!"N.A".equals(fileServerPort)) {
					AMSecurityUtil.parseLong(fileServerPort);
				}

				String ppmFileCanonicalPath = new File(ppmname_with_location).getCanonicalPath();
				AMLog.logUpgradeDebug("[SWMgmtUtil] :: ppmFileCanonicalPath "+ppmFileCanonicalPath);
				
				// A configured easy_upgrade_test_url alone lets the arguments pass. Otherwise
				// three conditions must hold: the location is NONE or starts with the fixed
				// website prefix, the protocol is exactly https, and the canonical package path
				// starts with the canonical <rootdir>/patches path.
				boolean isValidDownloadArgs = DBUtil.hasGlobalConfigValue("easy_upgrade_test_url");
				
				isValidDownloadArgs = isValidDownloadArgs || (("NONE".equalsIgnoreCase(webSiteLocation) || webSiteLocation.startsWith(apmWebsiteLocation)) && "https".equals(fileServerProtocol) && ppmFileCanonicalPath.startsWith(ppmFileFolder.getCanonicalPath()));
				AMLog.logUpgradeDebug("[SWMgmtUtil] ::isValidDownloadArgs = "+isValidDownloadArgs);
				
				if(isValidDownloadArgs) {
					pb = new ProcessBuilder(commandPath);
					pb.directory(new File(WORKING_DIR));
					if(scriptArgs !=null) {// To avoid null pointer
						pb.command().addAll(scriptArgs);
					}
					String pbCommands = String.join("++",pb.command());
					// Secrets are masked before the command line is logged
					pbCommands = (syncKey != null ? pbCommands.replace(syncKey, "SYNCKEY") : pbCommands);
					pbCommands = (proxyPwd != null && !proxyPwd.isEmpty() ? pbCommands.replace(proxyPwd, "PROXYPWD") : pbCommands);
					AMLog.logUpgradeDebug("[SWMgmtUtil] :: Before constructing the pb commands : "+pbCommands);
					AMLog.logUpgradeDebug("[SWMgmtUtil] :: Executing the pb commands : "+pbCommands);
					downloadProcess = pb.start();
				} else{
					AMLog.logUpgradeDebug("SWMgmtUtil | doSWDownloadCheck | Arguments security validation failed hence DOWNLOAD PROCESS will throw exception after it started and won't complete");
				}
			} catch (IOException e) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in executing download.bat script ", e);
			} catch (Exception e) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in executing download.bat script because of Invaild Arguments : Port -" + fileServerPort, e);
			}

			try {
				AMLog.logUpgradeDebug("[SWMgmtUtil] Download PROCESS Started" + "\n\n");

				InputStream is = null;
				InputStream es = null;

				is = downloadProcess.getInputStream();
				es = downloadProcess.getErrorStream();
				// Both streams are handed to ReaderThread instances started before waitFor, so
				// output is consumed while the script runs; a child whose pipes go unread can
				// block once a buffer fills.
				ReaderThread inpThread = new ReaderThread(is);
				ReaderThread errThread = new ReaderThread(es);

				inpThread.start();
				errThread.start();

				// waitFor blocks this caller until the script exits, with no timeout of its own.
				// The IN_PROGRESS timeout applies only to later calls made with that status.
				downloadProcess.waitFor();

				AMLog.logUpgradeDebug( "\n\n" + "[SWMgmtUtil] Download PROCESS Completed");

			} catch (InterruptedException e1) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in reading download.bat  script output/error ", e1);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.messages") + " "+ centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			}catch(Exception e2){
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in downloading PPM ", e2);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.messages") + " "+ centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			}

			String updateSWQuery = "";
			// Verification reads the package through getSecureFile under the patches folder and
			// hashes it. A missing file gives "", which leads to FAILED unless centralChkSum is
			// also "". Either way the computed checksum is stored in CHECKSUM and a mail is sent.
			File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCHES_FOLDER, centralVersion + File.separator + centralPkgName);
		    String latestChkSum = fileChecksum(ppmFile);
		    // The comparison is exact string equality, so the website checksum must match
		    // fileChecksum's hex text character for character.
		    if(centralChkSum.equals(latestChkSum)){
		    	updateSWQuery = "update SWDetails set DOWNLOADSTATUS='COMPLETED', CHECKSUM=? where SERVERID=?";
		    	psQuery = AMConnectionPool.getPreparedStatement(updateSWQuery);
		    	psQuery.setString(1, latestChkSum);
		    	psQuery.setInt(2, Integer.parseInt(serverID));
		        psQuery.executeUpdate();
		    	AMLog.logUpgradeDebug(FormatUtil.getString("am.download.success.messages") + " "+ centralVersion);
		    	int checkId = -10;
				String reason = FormatUtil.getString("am.download.success.messages") + " "+ centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
		    }
		    else{
		    	updateSWQuery = "update SWDetails set DOWNLOADSTATUS='FAILED', CHECKSUM=? where SERVERID=?";
		    	psQuery = AMConnectionPool.getPreparedStatement(updateSWQuery);
		    	psQuery.setString(1, latestChkSum);
		    	psQuery.setInt(2, Integer.parseInt(serverID));
		    	psQuery.executeUpdate();
		    	AMLog.logUpgradeDebug(FormatUtil.getString("am.download.failed.checksum.message",new Object[] {centralVersion,latestChkSum,ppmname_with_location,centralChkSum}));
		    	int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.checksum.message",new Object[] {centralVersion,latestChkSum,ppmname_with_location,centralChkSum});
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
		    }
		}
		if("IN_PROGRESS".equals(status)){
			//Mark the download as failed once it runs past the timeout
			if (download_start_time == 0) {
				download_start_time = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - download_start_time > download_timeout) {
				String updateDWSQuery = "update SWDetails set  DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID ="
						+ getServerID();
				AMLog.logUpgradeInfo(updateDWSQuery);
				updateSWDetails(updateDWSQuery);
				download_start_time = 0;
			}
		}
		if("COMPLETED".equals(status)){
			String getDownloadedVersion = "select NEWVERSION from SWDetails  where SERVERID=?";
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new LinkedHashMap<String, String>();
			psQueryMap.put("I", serverID);
			linkedlist.add(psQueryMap);
			String downloadedVersion = getSingleDataFromDB(getDownloadedVersion, linkedlist);
			// A null version (no row) skips the reset, as does a version equal to centralVersion.
			if(downloadedVersion != null && !downloadedVersion.equals(centralVersion)){
				String cleanupSWDetails = "delete from SWDetails where SERVERID="+Integer.parseInt(serverID);
	            updateSWDetails(cleanupSWDetails);
	            //INSERT entries
	        	String runningVersion = "";
		        	if(SWMgmtUtil.masRunningVersion != null && !SWMgmtUtil.masRunningVersion.equalsIgnoreCase("")){
		        		runningVersion = SWMgmtUtil.masRunningVersion;
		        	}else{
		        		runningVersion = getRunningBuildNumber();
		        	}
	        	String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,'UNKNOWN','NONE','NONE',?,?,'false')";
	        	psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
	        	psQuery.setInt(1,Integer.parseInt(serverID));
	        	psQuery.setInt(2,Integer.parseInt(runningVersion));
	        	psQuery.setInt(3,Integer.parseInt(centralVersion));
	        	psQuery.setString(4,centralPkgName);
	        	psQuery.setString(5, synchStatus);
	        	psQuery.executeUpdate();
				
				// The same reset as the insert above, written as SQL text and handed to
				// EnterpriseUtil.addUpdateQueryToFile; it is not run against the database here.
				String updateSql = "update SWDetails SET RUNNINGVERSION="+runningVersion+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' where SERVERID="+serverID;
				
				EnterpriseUtil.addUpdateQueryToFile(updateSql);
				
				AMLog.logUpgradeDebug("Download status in Central is shown as COMPLETED, But Probe New Version and Centrals' running version are different. Hence resetting the Probe values using query "+updateSql);
			}
			
		}
	} catch (Exception e) {
		e.printStackTrace();
	}finally{
		AMConnectionPool.closePreparedStatement(psQuery);
	}
}
// To update the host address in AM_SERVERID_IP
public static void updateServeridIP(int serverID, String ipAddress){
	
	// Sets HOSTADDRESS for serverID. A null ipAddress means this machine's address, and an
	// unresolvable host leaves it empty. No row changes if none has that ID.
	AMLog.logUpgradeDebug("updateServeridIP : serverid :"+serverID +" ipaddress "+ipAddress);
    PreparedStatement ps = null;
	try{
		String hostAddress = "";
		if(ipAddress == null){
			try {
				hostAddress = InetAddress.getLocalHost().getHostAddress();
			}catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
		}else{
			hostAddress = ipAddress;
		}
		//Update in DB
		String query = "update AM_SERVERID_IP set HOSTADDRESS=? where SERVERID=?";
		 ps = AMConnectionPool.getConnection().prepareStatement(query);
		ps.setString(1,hostAddress);
		ps.setInt(2,serverID);
		ps.executeUpdate();
	} catch (Exception ex) {
		ex.printStackTrace();
	}finally{
    	AMConnectionPool.closePreparedStatement(ps);
    }
		}
// To add detail to AM_SERVERID_IP
public static Integer insertServeridIP(int serverID, String serverRole, String ipAddress){
	
	// Replaces the AM_SERVERID_IP row for serverID by deleting any existing row, then inserting
	// ID, address and role. A failed delete is printed and the insert is still tried. The method
	// returns serverID unchanged in every case.
	AMLog.logUpgradeDebug("insertServeridIP : serverid :"+serverID +" ipaddress "+ipAddress+" serverRole "+serverRole);
    PreparedStatement ps = null;
	try{
		String hostAddress = "";
		if(ipAddress == null){
			try {
				hostAddress = InetAddress.getLocalHost().getHostAddress();
			}catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
		}else{
			hostAddress = ipAddress;
		}
		//Clean up the existing entry for this server
		try {
			String cleanupServerIdIP = "delete from AM_SERVERID_IP where SERVERID=?";
			ps = AMConnectionPool.getConnection().prepareStatement(cleanupServerIdIP);
			ps.setInt(1, serverID);
			ps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// The delete statement is closed here because ps is reassigned to the insert statement
			// next.
			AMConnectionPool.closePreparedStatement(ps);
		}
		//New Insert in DB
		String query = "insert into AM_SERVERID_IP (SERVERID,HOSTADDRESS,SERVERROLE) values (?,?,?)";
		ps = AMConnectionPool.getConnection().prepareStatement(query);
		ps.setInt(1,serverID);
		ps.setString(2,hostAddress);
		ps.setString(3,serverRole);
		ps.execute();
	} catch (Exception ex) {
		ex.printStackTrace();
	}finally{
    	AMConnectionPool.closePreparedStatement(ps);
    }
	AMLog.logUpgradeDebug("insertServeridIP : return serverid :"+serverID);
	return serverID;
		}
/**
 * To execute Upgrade  SW file
 * @param status
 */
public static void doSWUpgradeCheck(String status,String centralVersion, String centralChkSum,String centralPkgName, String synchStatus, String serverID, boolean backupRequired){	
	// Runs the upgrade for a downloaded package, returning at once if serverID is not numeric. A
	// missing package resets the row to the running build and returns. Under failover, the active
	// server marks itself and its peer STARTED and waits while the standby is not upgraded and the
	// failover server is alive. Otherwise it writes the marker file, then either restarts the
	// wrapper service or starts the upgrade script and shuts the server down while the script
	// runs.
	int serverIDInt;
	try {
		serverIDInt = Integer.parseInt(serverID);
	}catch (Exception e) {
		e.printStackTrace();
		return;
	}
	String homeDir = System.getProperty("webnms.rootdir");
	// Relative path resolved against the working directory: patches/<version>/<package>.
	String ppmname_with_location = "patches" + File.separator + centralVersion +File.separator + centralPkgName ;
	File ppmFileFolder = new File(homeDir + File.separator + "patches");
	File ppmFile = new File(ppmname_with_location);
	if(! ppmFile.exists()){
	    //Reset the database entry for this server
		String runningVersion = "";
		if(SWMgmtUtil.masRunningVersion != null && !SWMgmtUtil.masRunningVersion.equalsIgnoreCase("")){
			runningVersion = SWMgmtUtil.masRunningVersion;
		}else{
			runningVersion = getRunningBuildNumber();
		}
		// Both versions go through Integer.parseInt, so non-numeric values throw before the
		// update. The same SQL is also queued with addUpdateQueryToFile.
		String updateSql = "update SWDetails SET RUNNINGVERSION="+Integer.parseInt(runningVersion)+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+Integer.parseInt(centralVersion)+"' where SERVERID="+serverIDInt;
	    
		updateSWDetails(updateSql);
		EnterpriseUtil.addUpdateQueryToFile(updateSql);
		AMLog.logUpgradeDebug("[UPGRADE] Following Package is not available in working/patches folder "+ppmname_with_location);
		int checkId = -10;
		String reason = FormatUtil.getString("am.upgrade.failed.ppm.messages");
		Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
	    return;
	}
	
	// In failover mode the active server upgrades only after its standby has upgraded to
	// centralVersion.
	if (!HAMgmtUtil.isStandbyUpgraded(centralVersion) && HAMgmtUtil.isCurrentActive()) {

		int peerServerID = getPeerServerID();

		// Updating Database that current server upgradation will Be
		// done later once SBY upgraded
		String runningVersion = "";
		if (SWMgmtUtil.masRunningVersion != null && !SWMgmtUtil.masRunningVersion.equalsIgnoreCase("")) {
			runningVersion = SWMgmtUtil.masRunningVersion;
		} else {
			runningVersion = getRunningBuildNumber();
		}

		// Once the standby's upgrade has been initiated, the active server returns without
		// changing rows, so repeated calls do not mark it again.
		if (HAMgmtUtil.isStandbyUpgradeInitiated(centralVersion)) {
			AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] SBY Upgrade already updated as STARTED in DB.. Now SBY might be in the process of upgrading.. So till it upgraded to latest Active just return");
			return;
		}

		// set status as STARTED for this server and its standby peer
		String updateSql = "update SWDetails SET RUNNINGVERSION=" + Integer.parseInt(runningVersion)
				+ ",UPGRADESTATUS='STARTED',NEWVERSION='" + Integer.parseInt(centralVersion) + "' where SERVERID in ("
				+ serverIDInt + "," + peerServerID + ")";
		updateSWDetails(updateSql);
		EnterpriseUtil.addUpdateQueryToFile(updateSql);
		AMLog.logUpgradeDebug(
				"[UPGRADE] Since the system is in Failover Mode. Standby Upgradation should happen first. "
						+ "Please check why standby Upgrade is not happening for version " + centralVersion);

		int checkId = -10;
		String reason = FormatUtil.getString("am.upgrade.failed.standby.messages");
		Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);

		// With the failover server alive the active server waits. Otherwise control falls through
		// and the active server upgrades now.
		if (HAMgmtUtil.isFailoverServerAlive()) {
			AMLog.logUpgradeDebug(
					"[CONCURRENT_UPGRADE] Failover is  alive. Hence upgrade will happen for Active server once SBY upgraded to Latest");
			return;
		}
		AMLog.logUpgradeDebug(
				"[CONCURRENT_UPGRADE] Current Active Server upgrade is starting now");
	}

	// Only os.name values starting with Windows or windows count as Windows here.
	boolean isWindows = System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows");

	String[] commandPath = null;
	if (isWindows) {
		commandPath = new String[] { System.getenv("SystemRoot") + File.separator+"System32"+ File.separator + "cmd.exe" };
	} else {
		commandPath = new String[] { "/bin/sh" };
	}

	List<String> scriptArgs = new ArrayList<String>();
	String easyUpgradeBat = "";
	if (isWindows) {
		easyUpgradeBat = "bin" + File.separator + "APMEasyUpgrade.bat";

		scriptArgs.add("/C");
	} else {
		easyUpgradeBat = WORKING_DIR + File.separator + "bin" + File.separator
				+ "APMEasyUpgrade.sh";
	}
	scriptArgs.add(easyUpgradeBat); // argument:1
	if (isWindows) {
		// Windows gets the relative path and other systems the canonical path. If canonicalizing
		// fails, no package argument is added.
		scriptArgs.add(ppmname_with_location); 
	} else {
		try {
			scriptArgs.add(new File(ppmname_with_location).getCanonicalPath());
		} catch (IOException e) {
			AMLog.logUpgradeDebug("SWMgmtUtil | doSWUpgradeCheck | PPM File Location Error : " +e.getMessage());
			e.printStackTrace();
		} // argument:2
	}
	AMLog.logUpgradeDebug("SWMgmtUtil | doSWUpgradeCheck | PPM File Location : "+ppmname_with_location);

	try {
		// Empty marker file in the root directory, created before either upgrade path.
		// createNewFile leaves an existing file untouched.
		File f = new File(nmshome+ File.separator+"EC_Upgrade_Key.properties" );
		f.createNewFile();
		AMLog.logUpgradeDebug("[UPGRADE]Upgrade cmd ================ EC_Upgrade_Key.properties file is created");
	} catch (Exception e) {
		e.printStackTrace();
		AMLog.logUpgradeDebug("[UPGRADE]- Error while creating the file EC_Upgrade_Key.properties | Error :"+e.getMessage());
	}

	Process upgradeProcess = null;
	WrapperProcess p = null;
	ProcessBuilder pb = null;
	InputStream is = null;
	InputStream es = null;

	// The wrapper-service path applies only off Windows, with am.server.wrapper set to "true" and
	// the process launched as a wrapper service.
	boolean isLinuxWrapperService = !isWindows && "true".equals(System.getProperty("am.server.wrapper")) && WrapperManager.isLaunchedAsService();
	AMLog.logUpgradeDebug("[UPGRADE] isLinuxWrapperService : "+isLinuxWrapperService);
	if(isLinuxWrapperService){				
		// The relative package path is written to <rootdir>/../working/ppmname.txt, replacing any
		// earlier content.
		File file = new File(homeDir + File.separator +".."+ File.separator +"working" + File.separator + "ppmname.txt");
		AMLog.logUpgradeDebug("SWMgmtUtil :: ppmname_with_location for LinuxWrapperService easy upgrade :: "+ ppmname_with_location +", ppmname.txt : "+ file.getAbsolutePath());
		// The wrapper service picks up the ppm name from this file after the restart
		try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
			output.write(ppmname_with_location);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	AMLog.logUpgradeDebug("SWMgmtUtil :: Restarting Linux wrapper service.");
	// On a non-Windows system restartService(false) writes the exit code and calls System.exit, so
	// the return is reached only if that fails.
	restartService(Boolean.FALSE);
	return;
			

	}

	// Upgrade Process Execution Starts here
	try {

		// centralVersion must pass AMSecurityUtil.parseLong. An exception from it lands in the
		// second catch, and upgradeProcess stays null.
		AMSecurityUtil.parseLong(centralVersion);

		String ppmFileCanonicalPath = new File(ppmname_with_location).getCanonicalPath();
		// The script starts only when the package's canonical path lies under the canonical
		// <rootdir>/patches path.
		if (ppmFileCanonicalPath.startsWith(ppmFileFolder.getCanonicalPath())) {
			pb = new ProcessBuilder(commandPath);
			pb.directory(new File(WORKING_DIR));

			if (scriptArgs != null) {
				pb.command().addAll(scriptArgs);
			}
			upgradeProcess = pb.start();
		} else {
			AMLog.logUpgradeDebug("SWMgmtUtil | doSWUpgradeCheck | Arguments security validation failed hence the Upgrade Process is not started");
		}
	} catch (IOException e) {
		AMLog.logUpgradeErr("[UPGRADE] Problem in executing Upgrade Process script ", e);
	} catch (Exception e) {
		AMLog.logUpgradeErr("[UPGRADE] Problem in executing Upgrade Process script because of Invaild Arguments : Central Version -"+ centralVersion, e);
	}
	// If no script was started, the server keeps running and the database rows are left as they
	// were.
	if (upgradeProcess == null) {
		AMLog.logUpgradeDebug("[UPGRADE] Upgrade Process was not started. Hence the server will not be shut down");
		return;
	}
	try {
		AMLog.logUpgradeDebug("Shuting Down Applications Manager through the shutDownNMSServer");
		AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through EasyUpgradeCheck");
		// Shutdown is requested before waiting, so the upgrade script runs while the server stops.
		// ShutDownException has its own catch and log message.
		ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		AMLog.logUpgradeDebug("[UPGRADE] waitFor Started" + "\n\n");

		if (isLinuxWrapperService && p != null) {
			is = p.getInputStream();
			es = p.getErrorStream();
		} else {
			is = upgradeProcess.getInputStream();
			es = upgradeProcess.getErrorStream();
		}
		ReaderThread inpThread = new ReaderThread(is);
		ReaderThread errThread = new ReaderThread(es);
		inpThread.start();
		errThread.start();
		upgradeProcess.waitFor();
		AMLog.logUpgradeDebug("\n\n" + "[UPGRADE] waitFor Completed");

	} catch (InterruptedException e1) {
		AMLog.logUpgradeErr("[UPGRADE] Problem in reading Upgrade Process output/error ", e1);
	} catch (ShutDownException e) {
		e.printStackTrace();
		AMLog.logUpgradeErr("[UPGRADE] Problem in shutdown the Applications Manager ", e);
	} catch (Exception e) {
		e.printStackTrace();
		AMLog.logUpgradeErr("[UPGRADE] Problem in Upgrading the Applications Manager ", e);
	}
}

/**
 * Runs a literal SQL update. SQL errors are printed and not rethrown, so callers cannot tell
 * whether any row changed.
 */
public static void updateSWDetails(String query){
	try {
		AMConnectionPool.executeUpdateStmt(query);
	} catch (SQLException e) {
		e.printStackTrace();
	}
}

public static void restartService() {
	restartService(Boolean.FALSE);
}

/**
 * On Windows it runs <rootdir>/bin/APMRestart.bat with the renameLogs flag as text and waits for
 * it. Elsewhere it writes an exit code and exits the JVM: pgsql without rename gives 110, pgsql
 * with rename 210, other databases with rename 200, and all else 100. renameLogs is unboxed on
 * that path, so it must not be null there.
 */
public static void restartService(Boolean renameLogs) {
	String[] commandPath = null;
	boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
	if (iswindows) {
		commandPath = new String[] {System.getenv("SystemRoot") + File.separator+"System32"+File.separator + "cmd.exe"};
	} else {
		commandPath = new String[] {"/bin/sh"};
	}

	List<String> scriptArgs = new ArrayList<String>();
	AMLog.debug("SWMgmtUtil :: restartService :: Restarting the Applications Manager :: Rename Logs value :: "+renameLogs);
	if (iswindows) {
		String restartBat = "";
		// The path is wrapped in double quotes so cmd.exe treats a root directory containing
		// spaces as one argument.
		restartBat = "\"" + (new File(System.getProperty("webnms.rootdir") + File.separator + "bin" + File.separator + "APMRestart.bat")).getAbsolutePath() + "\"";
		scriptArgs.add("/C");
		scriptArgs.add(restartBat);
		scriptArgs.add(renameLogs+"");
		Process shutDownProcess = null;
		try{
			ProcessBuilder pb = new ProcessBuilder(commandPath);
			if (scriptArgs != null) {
				pb.command().addAll(scriptArgs);
			}
			shutDownProcess = pb.start();
			shutDownProcess.waitFor();
		} catch (Exception e) {
			AMLog.debug("SWMgmtUtil :: restartService :: OS Type :: windows :: Exception while Restarting the Applications Manager :: "+e.getMessage());
			e.printStackTrace();
		}
	} else {
		try {
			int exitCode = 100;
			String dbtype = System.getProperty("am.dbserver.type");
			// A missing am.dbserver.type makes both pgsql tests false, giving 100 or 200.
			if ("pgsql".equalsIgnoreCase(dbtype) && !renameLogs) {
				exitCode = 110;
			} else if ("pgsql".equalsIgnoreCase(dbtype) && renameLogs) {
				exitCode = 210;
			} else if (renameLogs) {
				exitCode = 200;
			}
			writeExitCode(exitCode);
			System.exit(exitCode);
		} catch (Exception ex) {
			AMLog.debug("SWMgmtUtil :: restartService :: OS Type :: Linux/MacOS :: Exception while Restarting the Applications Manager :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
}


	/**
	 * Overwrites <rootdir>/../logs/exitcode.txt with the code. A write error is printed, and
	 * System.exit still follows in the caller.
	 */
	private static void writeExitCode(int exitCode) {

		String homeDir = System.getProperty("webnms.rootdir");

		File file = new File(homeDir + File.separator +".."+ File.separator + "logs" + File.separator + "exitcode.txt");
		try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
				output.write(String.valueOf(exitCode));
				AMLog.debug("SWMgmtUtil :: writeExitCode :: OS Type :: Linux/MacOS :: "+exitCode);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	}

/**
 * True only when the latest website build is non-zero and greater than the running build, both
 * parsed as ints. For example, 1240 against a running 1234 gives true, while "0" before any fetch
 * gives false.
 */
public static boolean showLatestVersion(){
	boolean toRet = false;
	int versionInWebSite = Integer.parseInt(getLatestVersionFromWebSite());
    
    int runningVersion = Integer.parseInt(getRunningBuildNumber());

    if(versionInWebSite != 0 && versionInWebSite > runningVersion){
        toRet = true;
    }
    return toRet;
}

    /**
     * Same comparison for the compatible build, but always false on a managed server.
     */
    public static boolean showCompatibleLatestVersion(){
        boolean toRet = false;
        int versionInWebSite = Integer.parseInt(getCompatibleLatestVersionFromWebSite());
        
        int runningVersion = Integer.parseInt(getRunningBuildNumber());

        if(!EnterpriseUtil.isManagedServer() && versionInWebSite != 0 && versionInWebSite > runningVersion){
            toRet = true;
        }
        return toRet;
    }
    /**
     * Writes this server's SWDetails pair as SERVERID=RUNNINGVERSION, for example 1001=1234, to
     * <user.dir>/conf/buildInfo.properties, replacing the file. With no row, the file holds only
     * the header comment.
     */
    public static void writeDownMASSWInfo(){
    	FileOutputStream fos= null;
		String serverid = "";
		String runningVersion = "";
    	ResultSet rs1 = null;
    	try {
			String buildInfoFile = home + File.separator + "conf" + File.separator + "buildInfo.properties";
			String masSWQuery = "Select SERVERID,RUNNINGVERSION from SWDetails where SERVERID="+SWMgmtUtil.getServerID();
			Properties swVersionProps = new Properties();
	    	rs1 = AMConnectionPool.executeQueryStmt(masSWQuery);
			while(rs1.next()){
				serverid = rs1.getString(1);
				runningVersion = rs1.getString(2);
				swVersionProps.setProperty(serverid, runningVersion);
			}
			fos = new FileOutputStream(new File(buildInfoFile));
			swVersionProps.store(fos, "SWVersions");
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				AMConnectionPool.closeStatement(rs1);
			    if (fos != null) {
			    	fos.close();
			    }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }
	/**
	 * message is a resource key, resolved by FormatUtil.getString and mailed with check ID -10.
	 */
	public static void sendMailToAdmin(String message) {
		int chkId = -10;
    	String rsn = FormatUtil.getString(message);
    	Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);
	}
	
	public static String getSingleDataFromDB(String query, LinkedList<Map<String, String>> queryMap) { // No I18N
		String data = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			int i = 1;
			if(queryMap != null){
				for (int j = 0; j < queryMap.size(); j++) {
					Map<String, String> myMap = queryMap.get(j);
					for (Map.Entry<String, String> entrySet : myMap.entrySet()) {
						if (entrySet.getKey().equalsIgnoreCase("I")) {
							ps.setInt(i, Integer.parseInt(entrySet.getValue()));
						} else if (entrySet.getKey().equalsIgnoreCase("S")) {
							ps.setString(i, entrySet.getValue());
						} else if (entrySet.getKey().equalsIgnoreCase("L")) {
							ps.setLong(i, Long.parseLong(entrySet.getValue()));
						} else if (entrySet.getKey().equalsIgnoreCase("B")) {
							ps.setBoolean(i, Boolean.parseBoolean(entrySet.getValue()));
						}
						i++;
					} 

				}
			}
			rs = ps.executeQuery();
			// Only the first row is read; any further rows are ignored.
			if (rs.next()) {
				data = rs.getString(1);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return data;
	}

    /**
     * Sets the global config flag easyUpgrade, which checkForLatestVersion requires before it
     * starts a download.
     */
    public static void enableorDisableEasyUpgrade(boolean value){
        AppManagerUtil.enableorDisableGlobalConfigSetting("easyUpgrade",value);
    }

    /**
     * Copies a bundled package into the patches folder. It reads ../Patch/specs.xml and takes the
     * last VERSION element. When that element's build is at least the running build, it copies
     * ../Patch/<PatchName> into <rootdir>/patches/<build>. A missing specs.xml does nothing, and
     * errors are printed and logged.
     */
    public static void copyPPMFileToPatchesFolder() {
    	long runningVersion = Long.parseLong(getRunningBuildNumber());
    	long buildNoInPatchFolder = 0;
    	String packageName = null;
    	String specsXML = ".." + File.separator + "Patch" + File.separator + "specs.xml" ;
    	File f=new File(specsXML);
    	AMLog.debug("copyPPMFileToPatchesFolder : runningVersion "+runningVersion);
    	if(f.exists() && !f.isDirectory()) { 
    		DocumentBuilderFactory factory = null;
    		DocumentBuilder builder = null;
    		try {
				File oldWebFileName = new File(specsXML.trim());
				AMLog.debug(oldWebFileName);
				factory = DocumentBuilderFactory.newInstance();
				// External entities and external DTD loading are turned off before parsing, so the
				// parser does not fetch outside resources named in the file.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();
				AMLog.debug(builder);
				Document root = builder.parse(oldWebFileName);
				if(root !=null){
					Node discoveryNode =root.getElementsByTagName("VERSION").item(root.getElementsByTagName("VERSION").getLength()-1);
					if(discoveryNode != null){
						NamedNodeMap attributeList =discoveryNode.getAttributes();
						// The build number is the third space-separated word of Description; "a b
						// 1240" gives 1240. Fewer words or non-numeric text throw into the catch.
						buildNoInPatchFolder = Long.parseLong((attributeList.getNamedItem("Description").getNodeValue()).split(" ")[2]);
						packageName = attributeList.getNamedItem("PatchName").getNodeValue();
						AMLog.debug("copyPPMFileToPatchesFolder : buildNoInPatchFolder "+buildNoInPatchFolder+"runningVersion "+runningVersion+ " package name "+packageName);
						// Equal builds also copy, so the running build's own package can be placed
						// in the folder.
						if(buildNoInPatchFolder >= runningVersion) {
							 
				            String homeDir = System.getProperty("webnms.rootdir");
				    		String ppmLocation = homeDir + File.separator + "patches" + File.separator + buildNoInPatchFolder; 
				    		String sourcePPMFile = ".." + File.separator + "Patch" + File.separator + packageName ;
				    		File ppm = new File(ppmLocation); 
				    		// mkdir creates only the last folder, so <rootdir>/patches must
				    		// already exist for the copy to succeed.
				    		if(!ppm.exists()) {
				    			ppm.mkdir();
				    		}
				    		// The copy runs only when the folder's canonical path starts with
				    		// <rootdir>/patches.
				    		if (ppm.getCanonicalPath().startsWith(System.getProperty("webnms.rootdir") + File.separator +"patches")) {
								FileUtils.copyFileToDirectory(new File(sourcePPMFile), ppm);
								AMLog.debug("copyPPMFileToPatchesFolder :successfully copied the latest ppm file - "+packageName);
				    		}
						}
					}
				}	
    		}
    		catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("copyPPMFileToPatchesFolder : buildNoInPatchFolder "+buildNoInPatchFolder+"runningVersion "+runningVersion+ " package name "+packageName + " Error " + e.getMessage());
			}
    	}
    }
}
