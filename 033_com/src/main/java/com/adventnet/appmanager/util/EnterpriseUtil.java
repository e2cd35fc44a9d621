package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.comm.HttpConnection;
import com.calvodex.appmanager.comm.NVPair;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class EnterpriseUtil {

    /**
     * Entries are only ever added in the shown code. A host whose id changes keeps returning the
     * cached value.
     */
    private static Hashtable<String,String> masIDvsHostDetails = new Hashtable<String,String>();
    public static ConcurrentHashMap<String, String> probeUserTickets = new ConcurrentHashMap<String, String>();

    private static boolean queryUpdateinProgress = false;
    private static boolean queryAdditioninProgress = false;

    public static String updateQueriesFilename = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "updatequeries.conf";
    public static ConcurrentHashMap<String, String> masIdsVsDispNames = new ConcurrentHashMap<String, String>();
    private static String START_RESID_RANGE = "10000000";
    public static int RANGE = 10000000;
    public static int telnetLoginTimeOut = 30000;
    private static String ADMIN_HOST = "N.A";
    private static String ADMIN_PORT = "N.A";
    private static String standbyAdminHost = "N.A";
    private static String standbyAdminPort = "N.A";
    public static String loginUserTicket = null;
    public static boolean isManagedServer = false;
    public static boolean isSslEnabled = false;
    public static boolean isAdminServer = false;
    public static boolean dataArchiveInProgress = false;
    public static boolean synchReportsDataNow = true;
    private static boolean synchDailyReport = true;
    public static String MANAGED_SERVER = "MAS";
    public static String ADMIN_SERVER = "AAM";
    public static String NORMAL_SERVER = "NORM";
    public static final String CLOUD_EDITION = "CLOUD";
    public static boolean isIt360MSPEdition = false;
    public static boolean isIt360MSPAdminServer = false;
    public static boolean isIt360MSPManagedServer = false;
    public static String editionType = "";
    private static String SERVERTYPE = NORMAL_SERVER;
    public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator +"delete_commands.list";
    public static String deleteMonitorsKey = "deleteMonitors";
    public static String deleteUnknowMonitorOrGroup = "deleteUnknowMonitorOrGroup";
    public static String deleteBAKey = "deleteBA";

    private static boolean upgradeRequired = false;
    private static boolean isLicenseExtended = false;
    private static boolean adminServerEdited = false;
    private static boolean uriCollectorAccess = false;
    private static int adminServerMonitorsCountForManagedServerValidation = -1;
    private static boolean upgradedFrom6 = false;

    private static String servicePacksList = "";

    public static final String ENTERPRISE_USERNAME = "systemadmin_enterprise";
    public static final String REPORT_USERNAME = "reportadmin";
    public static boolean useProxyForMASImage=true;

    private static boolean canEventMgrStart = false;
    private static boolean shouldDeleteSqlFile = true;
    private static boolean preferredStandby = false;
    public static Hashtable disableTable = new Hashtable();
    public static Hashtable masDcProgressStatusTable =new Hashtable(); /*[masid,status]*/
    public static Hashtable masQuickSynchStatusTable =new Hashtable(); /*[masid,status]*/

    public static String mailServerGroupId = "7";
    public static String transMonGroupId = "8";
    public static String erpMonGroupId = "9";

    private static boolean isAdminServerRunning = true;
    private static boolean isMASRegistered = false;

    private static boolean adminSyncEnabled=false;
    private static int adminServerid = 0;
    public static Long serverIdRange = 50000000L;

    public static final String SERVER_TAB = "Server";
    public static final String APPLICATION_TAB = "Application";
    public static final String NETWORK_TAB = "Networks";
    public static final String ADMIN_TAB = "Admin";
    public static final String SAN_TAB = "SAN";

    public static List masListInfo = new ArrayList();

    public static boolean primaryAttempt = false, standbyAttempt = false;

    private static boolean pushUserConfigDetailsToMAS = false;
    /**
     * The setter stores the caller's object itself, so later changes made through that reference
     * are seen here.
     */
    private static Properties currentAdminServerProps = new Properties(); //holds the admin server properties that is currently running!

    private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();


    private static String regex = "(token|Token|Key|key|Password|password|pwd)";
    private static List<String> missingAlertMonitorResourceId = new ArrayList<String>();
    private static List<Timer> timerList = new ArrayList<Timer>();

    /**
     * This copies START_RESID_RANGE at class load. A later setDistributedStartResourceId call does
     * not change it.
     */
    public static String maxId = START_RESID_RANGE;
    private static List<String> misMatchAlertQueryList = new ArrayList<String>();
    /**
     * This is also fixed at the class-load value of START_RESID_RANGE.
     */
    public static String maxResourceId = START_RESID_RANGE;
    private static List<String> missingMOList = new ArrayList<String>();
    private static final Object WRITELOCK = new Object();
    public static String maxRelationshipId = "0";
    private static List<String> missingPCMList = new ArrayList<String>();

    static List<String> missedDowntimeDataList = new ArrayList<String>();
    public static long lastUpdateTimeOfAdminServer = -1;

    public static final int MAX_CONNECTION_DAYS = 7;
    public static final int ATTENTION_DAYS = 1;
    public static final int TROUBLE_DAYS =4;

    public static final int RUNNING = 0;
    public static final int DOWN = 1;
    public static final int CONNECTIONLOST_ATTENTION = 3;
    public static final int CONNECTIONLOST_TROUBLE = 5;
    public static final int CONNECTIONLOST_CRITICAL = 7;
    public static String adminHealthStatusMessage = "";
    public static Set<Integer> managedServerIDList = new HashSet<Integer>();


    public static String maxAMAttributeId = "0";
    public static List<String> missingAttributeIdList = new ArrayList<String>();

    public static String maxAMAttributeExtId = "0";
    public static List<String> missingAttributeExtIdList = new ArrayList<String>();

    public static int staticAttributeSyncInstiatedServerId = -1;
    public static int staticAttributeExtSyncInstiatedServerId = -1;

    public static final String LEAST_LOADED_FROM_MAS = "0";
    public static final String LEAST_LOADED_FROM_MAS_GROUP = "1";
    public static final String SPECIFIC_MAS = "2";
    public static final String DATE_FORMAT_FOR_SYNCDETAILS = "MMM dd, yyyy hh:mm:ss a";

    /**
     * The lock file is resolved against the working directory. It is deleted after it is seen, so
     * each lock file triggers these tasks once. The extension license file is removed only for
     * registered or "NFS" license users. Any failure is printed and not rethrown.
     */
    public static void performUpdateLicenseTasks() {
		try{
			File licenseUpgradeLockFile = new File("."+File.separator+"classes"+File.separator+"ugLe.lock");
			if(licenseUpgradeLockFile.exists()){
				setLicenseUpgradeRequiredForManagedServers(true);
				boolean licenseFileDeleted = licenseUpgradeLockFile.delete();
				System.out.println(" Enterprise : License Upgrade needed for all Managed Servers as it was updated by command line in Admin Server. "+licenseFileDeleted);

				FreeEditionDetails.setResetTaskSchedulerDetails(true);

				File extensionLicenseFile = new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath);
				if((FreeEditionDetails.getFreeEditionDetails().isRegisteredLicenseUser() || "NFS".equals(FreeEditionDetails.getFreeEditionDetails().getLicenseUserType()))  && extensionLicenseFile.exists()){
					try{
						extensionLicenseFile.delete();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Results are cached per "host_port". Only found ids are cached, so an unknown host queries
	 * the database on every call. If several rows match, the index from the last row wins. A query
	 * failure is printed and null is returned.
	 */
	public static String getMasID(String hostName, int port){
		String masId = masIDvsHostDetails.get(hostName+"_"+port+"");
		if(masId !=null){
			return masId;
		}
		// quotes in the host name are doubled so they stay inside the SQL literal
		String escapedHostName = hostName != null ? hostName.replace("'", "''") : null;
		String masIDurl = "select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST='"+escapedHostName+"' AND SSLPORT="+port;
		int range;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(masIDurl);
			while (rs.next()) {
				range = rs.getInt(1);
				masId = EnterpriseUtil.getManagedServerIndex(range)+"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		if(masId!=null){
			masIDvsHostDetails.put(hostName+"_"+port+"", masId);
		}
		return masId;
	}

	/**
	 * Returns null, not an empty array, when there are no properties. Keys are cast to String.
	 */
	public static NVPair[] getNVPair(Properties props){
		NVPair[] headerData = null;
		try {
			int headerSize = props.size();
			if (headerSize == 0) {
				return null;
			}
			headerData = new NVPair[headerSize];
			Enumeration headerEnum = props.propertyNames();
			int i = 0;
			while (headerEnum.hasMoreElements()) {
				String headerKey = (String) headerEnum.nextElement();
				String headerValue = props.getProperty(headerKey);
				NVPair nameValue = new NVPair(headerKey, headerValue);
				headerData[i] = nameValue;
				i++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return headerData;
	}

	/**
	 * The "apikey" entry is removed from the caller's JSON object, so the same object cannot be
	 * sent twice. A missing "apikey" throws inside the try and yields "-1". A non-200 status
	 * returns null. Response lines are joined without line breaks.
	 */
	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject, String method) {
		ObjectInputStream in = null;
		String toRet = null;
		HTTPResponse responseFromMAS = null;
		try {
			Properties formProps = new Properties();
			formProps.setProperty("apikey", discoveryObject.getString("apikey"));
			discoveryObject.remove("apikey");
			formProps.setProperty("networkDetails", discoveryObject.toString());
			AMLog.logDiscoveryInfo("action class sendReq: url :" + url);
			// the api key is masked before logging
			Properties loggedProps = new Properties();
			loggedProps.putAll(formProps);
			loggedProps.setProperty("apikey", "*****");
			AMLog.logDiscoveryInfo("action class sendReq: formProps :" + loggedProps);
			responseFromMAS = sendAsynchRequestToProbe(url,method,formProps,null,0);
			int responseCode = responseFromMAS.getStatusCode();
			String contentType = responseFromMAS.getResponseHeaderValue("Content-Type");
			AMLog.debug("NewDiscoveryAction::sendRequestAndGetResponse() Response code for the request is :" + responseCode+ "\tcontent type:"+contentType );
			if (responseCode == 200) {
				String urlResponse = null;
				StringBuilder responseStrBuilder = new StringBuilder();
				BufferedReader streamReader = new BufferedReader(
					new InputStreamReader(responseFromMAS.getInputStream()));
				while ((urlResponse = streamReader.readLine()) != null) {
					responseStrBuilder.append(urlResponse);
				}
				toRet = responseStrBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toRet = "-1";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}

	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject) {
		return sendRequestAndGetResponse(url, discoveryObject, "Post");
	}

    /**
     * Delegates with the sync key included.
     */
    public static HTTPResponse sendAsynchRequestToProbe(String encodedUrl, String method, Properties formProps, Properties headers, int timeout) throws Exception {
        return sendAsynchRequestToProbe(encodedUrl, method, formProps, headers, timeout, true);
    }

    /**
     * Delegates with the sync key included.
     */
    public static HTTPResponse sendAsynchRequestToProbe(String encodedUrl, String method, Properties formProps, Properties headers, long timeout) throws Exception {
        return sendAsynchRequestToProbe(encodedUrl, method, formProps, headers, timeout, true);
    }
	/**
	 * The target id comes from the "probeID" form field when present, otherwise from the URL's
	 * host and port. It goes out as "probeId", and the "probeID" entry stays in the form. An admin
	 * server adds the sync key mapped to that id. A managed server adds its own sync key plus its
	 * "masId". A server that is both does both steps, and the managed-server key overwrites the
	 * admin one.
	 */
	public static HTTPResponse sendAsynchRequestToProbe(String encodedUrl, String method, Properties formProps, Properties headers, long timeout, boolean isSyncKeyNeedForAPI) throws Exception {
		HTTPResponse response = null;
		// Decoding turns '+' into a space and %xx sequences into characters, so callers must pass
		// an encoded URL. A stray '%' not followed by two hex digits throws
		// IllegalArgumentException.
		String url = URLDecoder.decode(encodedUrl);
		URL parsedUrl = new URL(url);
		String probeHost = parsedUrl.getHost();
		// URL.getPort() returns -1 when the URL names no port, so the lookup then uses "host_-1"
		// and SSLPORT=-1.
		int probePort = parsedUrl.getPort();
		String probeID = null;
		if (isAdminServer()){
			if ( formProps != null &&  formProps.getProperty("probeID") != null ){
				probeID = formProps.getProperty("probeID");
			}else {
				probeID = getMasID(probeHost,probePort);
			}
			// Created here so the sync key can be added even when the caller passed no form.
			if (formProps == null) {
				formProps = new Properties();
			}
			if(isSyncKeyNeedForAPI){
				formProps.setProperty("eeSyncKey", encodeString(Constants.getSyncKeyMap(probeID)));
			}
		}
		if (isManagedServer()) {
			if (formProps == null) {
				formProps = new Properties();
			}
			if(isSyncKeyNeedForAPI){
				formProps.setProperty("eeSyncKey", encodeString(Constants.getSyncKey()));
			}
			formProps.setProperty("masId", String.valueOf(getManagedServerIndex()));
		}
		// This makes sure a properties object exists on every path before "probeId" is set.
		if (formProps == null) {
			formProps = new Properties();
		}
		if (probeID != null) {
			formProps.setProperty("probeId", probeID);
		}
		try {
			NVPair[] headerData = null;
			NVPair[] formData = null;
			if (headers != null) {
				headerData = getNVPair(headers);
			}
			if (formProps != null) {
				formData = getNVPair(formProps);
			}
			AMLog.logDiscoveryInfo("sendReq: url is " + url );
			// An array prints as its type and identity hash, so field values, including the sync
			// key, do not reach this log.
			AMLog.logDiscoveryInfo("sendReq: formData is " + formData);
			AMLog.logDiscoveryInfo("sendReq: headerData is " + headerData);
			HttpConnection conn = new HttpConnection(url);
			// A zero or negative timeout leaves the connection's own default in place.
			if(timeout > 0) {
				conn.setTimeout(timeout);
			}
			// A null method or anything other than POST, ignoring case and surrounding spaces, is
			// sent as GET. The "Post" passed by the two-argument overload counts as POST.
			if (method != null && "POST".equalsIgnoreCase(method.trim())) {
				response = conn.Post(url, formData, headerData);
			} else {
				response = conn.Get(url, formData, headerData);
			}
		} catch (Exception ex) {
			throw ex;
		}
		return response;
	}

	public static void setCurrentAdminServerProps(Properties props) {
		currentAdminServerProps = props;
	}

	public static Properties getCurrentAdminServerProps() {
		return currentAdminServerProps;
	}


    /**
     * <code>setListOfManagedServerInfo</code> method is used to set the list of managed server properties
     * @param info , list of MAP objects
     */
    public static void setListOfManagedServerInfo(List info){
		// The caller's list is kept as given. Later changes to it show through the getter.
		masListInfo = info;
    }
    /**
     * <code>getListOfManagedServerInfo</code> method is used to get list of managed server props in list of MAP objects.
     * @return list
     */
    public static List getListOfManagedServerInfo(){
		return masListInfo;
    }

    public static void setAdminSyncEnableStatus(boolean flag){
		adminSyncEnabled = flag;
    }
	public static boolean isAdminSyncEnabled(){
		return adminSyncEnabled;
	}

	public static void setMASRegisteredStatus(boolean status){
		isMASRegistered = status;
	}

	public static boolean isMASRegistered(){
		return isMASRegistered;
	}

	public static void setAdminServerStatus(boolean status){
		isAdminServerRunning = status;
	}

	public static boolean isAdminServerRunning(){
		return isAdminServerRunning;
	}

    public static void setDisableTable(Hashtable table){
		disableTable = table;
    }

    public static Hashtable getDisableTable(){
		return disableTable;
    }

    public static void setMasDcProgressStatusTable(Hashtable table){
		masDcProgressStatusTable = table;
	}

	public static Hashtable getMasDcProgressStatusTable(){
		return masDcProgressStatusTable;
	}

	public static void setMasQuickSynchStatusTable(Hashtable table){
		masQuickSynchStatusTable = table;
	}

	public static Hashtable getMasQuickSynchStatusTable(){
		return masQuickSynchStatusTable;
	}

    public static void setDistributedStartResourceId(String START_RESID_RANGE_ARG){
        START_RESID_RANGE = START_RESID_RANGE_ARG;
    }

    public static String getDistributedStartResourceId(){
        return START_RESID_RANGE;
    }

    /**
     * With the defaults this is 10000000 + 10000000 = 20000000. A non-numeric start id throws
     * NumberFormatException. A start id above Integer.MAX_VALUE - RANGE overflows to a negative
     * number.
     */
    public static int getDistributedEndResourceId(){
        return (Integer.parseInt(START_RESID_RANGE) + RANGE);
    }

    public static void setDataArchiveInProgress(boolean archiveInProgress){
		dataArchiveInProgress = archiveInProgress;
    }

	public static boolean getDataArchiveInProgress(){
		return dataArchiveInProgress;
    }

	public static void setSynchReportsDataNow(boolean synchNow){
		synchReportsDataNow = synchNow;
    }

	public static boolean getSynchReportsDataNow(){
		return synchReportsDataNow;
    }


    public static void setSynchDailyReport(boolean synchData){
		synchDailyReport = synchData;
    }

	public static boolean getSynchDailyReport(){
		return synchDailyReport;
    }

    public static void setAdminServerPort(String ADMIN_PORT_ARG){
        ADMIN_PORT = ADMIN_PORT_ARG;
    }

    public static String getAdminServerPort(){
        return ADMIN_PORT;
    }

    public static String getAdminServerOriginForCAS(){
    	return "https://" + ADMIN_HOST + ":" + ADMIN_PORT;
    }

    public static void setAdminServerHost(String ADMIN_HOST_ARG){
    	try{
    		// Only one trailing dot is removed, for example "host.example.com." becomes
    		// "host.example.com". Null or empty values are stored unchanged.
    		if(ADMIN_HOST_ARG!=null && ADMIN_HOST_ARG.length()>0 && ADMIN_HOST_ARG.charAt(ADMIN_HOST_ARG.length()-1) == '.'){
    			ADMIN_HOST_ARG = ADMIN_HOST_ARG.substring(0,ADMIN_HOST_ARG.length()-1); //remove last '.' character from host name, if present
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        ADMIN_HOST = ADMIN_HOST_ARG;
    }

    public static String getAdminServerHost(){
        return ADMIN_HOST;
    }

    public static void setAdminServerid(int id){
        adminServerid = id;
    }

    public static int getAdminServerid(){
        return adminServerid;
    }

    public static void setStandbyAdminServerPort(String standbyAdminPortArg){
        standbyAdminPort = standbyAdminPortArg;
    }

    public static String getStandbyAdminServerPort(){
        return standbyAdminPort;
    }

    public static void setStandbyAdminServerHost(String standbyAdminHostArg){
        standbyAdminHost = standbyAdminHostArg;
    }

    public static String getStandbyAdminServerHost(){
        return standbyAdminHost;
    }

    public static void setServerType(String SERVERTYPEARG){
        SERVERTYPE = SERVERTYPEARG;
    }

    public static String getServerType(){
        return SERVERTYPE;
    }

    /**
     * Setting the upgrade flag to either value always clears the license-extended flag first.
     */
    public static void setLicenseUpgradeRequiredForManagedServers(boolean upgradeRequiredArg){
		setIsLicenseExtended(false);
        upgradeRequired = upgradeRequiredArg;
    }

    public static boolean isLicenseUpgradeRequiredForManagedServers(){
        return upgradeRequired;
    }

    public static void setIsLicenseExtended(boolean isLicenseExtendedArg){
		isLicenseExtended = isLicenseExtendedArg;
	}

	public static boolean getIsLicenseExtended(){
		return isLicenseExtended;
	}

	public static void settelnetLoginTimeout(int loginTimeOut){
        telnetLoginTimeOut = loginTimeOut;
    }

    public static int gettelnetLoginTimeout(){
        return telnetLoginTimeOut;
    }

    /**
     * The role flags are checked before the edition. An admin or managed server never reports
     * cloud or plugin, even if the server type says so.
     */
    public static String getServerTypeDisplayName(){
		if(isAdminServer()){
			return FormatUtil.getString("am.webclient.support.systeminformation.adminserver");
		}else if(isManagedServer()){
			return FormatUtil.getString("am.webclient.support.systeminformation.managedserver");
		}else {
			if(isCloudEdition()) {
				return  FormatUtil.getString("am.webclient.edition.cloud.type");
			}
			else if(isPlugin()){
				return FormatUtil.getString("am.webclient.support.systeminformation.plugin");
			}
			return FormatUtil.getString("am.webclient.support.systeminformation.standalone");
		}
	}

	public static boolean isAdminServer(){
		return isAdminServer;
	}

	public static boolean isManagedServer(){
		return isManagedServer;
	}

	public static boolean isCloudEdition(){
		// A null server type would throw NullPointerException here and in isProfEdition.
		return SERVERTYPE.equals(CLOUD_EDITION);
	}

	public static boolean isPlugin(){
		return PluginUtil.isPlugin();
	}

	public static boolean isProfEdition(){
		// This is true only for the "NORM" type, so the "MAS", "AAM" and "CLOUD" types all return
		// false.
		return SERVERTYPE.equals(NORMAL_SERVER);
	}

	public static String getEditionType(){
		return editionType;
	}
	public static boolean isIt360MSPEdition(){
		return isIt360MSPEdition;
	}

	public static boolean isIt360MSPAdminServer(){
		// Once set, the flag stays true for the life of the class even if the edition or server
		// role flags are later cleared.
		if(isIt360MSPEdition() && isAdminServer())
			isIt360MSPAdminServer =true;
		return isIt360MSPAdminServer;
	}

	public static boolean isIt360MSPManagedServer(){
		// This latches true in the same way as the admin-server check.
		if(isIt360MSPEdition() && isManagedServer())
			isIt360MSPManagedServer =true;
		return isIt360MSPManagedServer;
	}

}
