package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.plugin.RequestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TrackerUtil {

	public static ArrayList<String> singleColumnQuery = null;
	/**
	 * Keys whose stored METRACK value is refreshed on each write; every other key is written once
	 * and then left unchanged.
	 */
	private static ArrayList<String> timestampUpdate = null;
	private static String productStartedTime = null;
	private static final SimpleDateFormat TRACKER_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	/** Folder of the tracking configuration (product home/conf). */
	public static final String CONF_DIR = System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator;
	/** Proxy settings for the tracking library, written while a proxy is in use. */
	public static final String TRACKER_PROXY_FILE = CONF_DIR + "METrackProxy.properties";
	/** Forms of the tracking application that the usage data fills. */
	public static final List<String> TRACKER_FORM_DETAILS = Arrays.asList("inputload", "inputConfigDetails", "inputDiscoveryDetails", "inputlicense", "inputMiddlewareDetails", "inputWebTeam", "inputErrorLogs");
	/** Section of the tracking query view vs the form its query results go to. */
	public static final Map<String, String> queryFormMapping = new LinkedHashMap<String, String>();
	private static boolean processStartupDetailsSaved = false;
	
	static {
		queryFormMapping.put("ConfigDetails", "inputConfigDetails");
		queryFormMapping.put("DiscoveryDetails", "inputDiscoveryDetails");
		queryFormMapping.put("License", "inputlicense");
		queryFormMapping.put("MiddlewareDetails", "inputMiddlewareDetails");
		queryFormMapping.put("WebTeam", "inputWebTeam");
		queryFormMapping.put("ErrorLogs", "inputErrorLogs");
	}

	static {
		singleColumnQuery = new ArrayList<String>();
		singleColumnQuery.add("windowstype");
		singleColumnQuery.add("cpucorecount");
		singleColumnQuery.add("AvgMGassociatedCount");
		singleColumnQuery.add("DBINITIALISED");

		timestampUpdate =new ArrayList();
		timestampUpdate.add("APMStartedTime");
		timestampUpdate.add("LastLoginAccessed");
		timestampUpdate.add("TimeTakenForStartUp");
		timestampUpdate.add("METrackerStartedTime");
		timestampUpdate.add("TwoFactorAuthentication");
		timestampUpdate.add("APMSuccessfullyStartedTime");
	}

	/**
	 * This method fetches all the time details for ME Tracker 
	 */
	public static void insertMETrackerTimeStampDetails(){
		// Runs before insertAPMStartedTime, so the tracker time is taken a little earlier than the
		// product start time is stored.
		insertTimeforMetrack("METrackerStartedTime");			//Fetch ME Tracker Started Time
		insertProductInstalledTime();							//Fetch Product Installed Time
		insertAPMStartedTime();									//Fetch Product Started Time
	}

	/**
	 * This method fetches the installed date for the product for ME Tracker Insights
	 */
	private static void insertProductInstalledTime(){
		try{
			// The installed date is computed only once; later runs keep the stored value.
			if(!isKeyPresentinMetrack("InstalledDate")){		
				String productHome = System.getProperty("webnms.rootdir");
				long lastModifiledTime = System.currentTimeMillis();
				// Prefers customerInfo.txt, falls back to ManagementServer.jar, and uses the
				// current time if neither exists.
				File file = new File(productHome+File.separator+"blog"+File.separator+"customerInfo.txt");
				if(file.exists()){
					lastModifiledTime=file.lastModified();
				}else{
					file = new File(productHome+ File.separator+"classes"+ File.separator+"ManagementServer.jar");
					if(file.exists()){
						lastModifiledTime=file.lastModified();
					}
				}
				String installedDate = convertToMETrackerTimestamp(lastModifiledTime);	
				insertOrUpdateDataforMetrack("InstalledDate",installedDate);		
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertProductInstalledTime() :: Exception occurred while collecting the Installed Date. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * This method fetches the Product started time 
	 * and store it in DB for ME Tracker Insights
	 */
	private static void insertAPMStartedTime(){
		try{
			long productStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
			// A product.started.time property in milliseconds overrides the JVM start time; a
			// non-numeric value throws, and nothing is stored for this run.
			if(System.getProperty("product.started.time") != null){
				productStartTime = Long.valueOf(System.getProperty("product.started.time"));
			}
			productStartedTime = convertToMETrackerTimestamp(productStartTime);
			insertOrUpdateDataforMetrack("APMStartedTime",productStartedTime);
			//To Insert or Update Product first started time
			insertOrUpdateDataforMetrack("APMFirstStartedTime",productStartedTime);
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertAPMStartedTime() :: Exception occured while inserting product started timestamp in METRACK table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * This method fetches the Product successfully started time 
	 * and time taken for startup and store it in DB for ME Tracker Insights
	 */
	public static void insertAPMSuccessfullyStartedTime(){
		try{
			String successfullyStartedTime = convertToMETrackerTimestamp(System.currentTimeMillis());
			// Relies on productStartedTime having been set by insertAPMStartedTime in this JVM; if
			// it is still null the parse fails and the result is 0. Both strings hold whole
			// seconds, so 10:00:05 to 10:02:35 gives 150.
			long timeTakenForStartUp = getTimeDifferenceInSeconds(productStartedTime,successfullyStartedTime);
			insertOrUpdateDataforMetrack("APMSuccessfullyStartedTime",successfullyStartedTime);
			insertOrUpdateDataforMetrack("TimeTakenForStartUp",String.valueOf(timeTakenForStartUp));
			//To Insert or Update Product first Successfully Started Time
			if(!isKeyPresentinMetrack("APMFirstSuccessfullyStartedTime")){
				// Plain inserts are used because the key check above shows no row exists yet;
				// first-start values are written only once.
				insertTimeforMetrack("APMFirstSuccessfullyStartedTime",successfullyStartedTime);
				insertTimeforMetrack("TimeTakenForFirstStartUp",String.valueOf(timeTakenForStartUp));
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertAPMSuccessfullyStartedTime() :: Exception occured while inserting product Successfully started timestamp in METRACK table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * This method is to insert the value corresponding the key in DB
	 * @param key
	 */
	public static void insertTimeforMetrack(String key){
		try{
			String timestamp = convertToMETrackerTimestamp(System.currentTimeMillis());					
			insertOrUpdateDataforMetrack(key,timestamp);		
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertTimeforMetrack() :: Exception occured while inserting timestamp for "+key+" key in METRACK table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * This method is to insert the value corresponding the key in DB
	 * @param key, value
	 */
	public static void insertTimeforMetrack(String key, String value){
		PreparedStatement ps=null;
		try{
			// Plain insert with no duplicate check; callers check isKeyPresentinMetrack first.
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO METRACK VALUES (?,?)" );
			ps.setString(1,key);
			ps.setString(2,value);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertTimeforMetrack() :: Exception occured while inserting timestamp for "+key+" key in METRACK table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This method is to insert or update key/value in the DB corresponding to the ME tracker
	 * @param key
	 * @param value
	 */
	public static void insertOrUpdateDataforMetrack(String key, String value){
		PreparedStatement ps=null;
		boolean isKeyPresent = isKeyPresentinMetrack(key);
		try{
			if(!isKeyPresent){
				insertTimeforMetrack(key,value);
			}else if (isKeyPresent && timestampUpdate.contains(key) ) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE METRACK SET VALUE=? WHERE NAME=?" );
				ps.setString(1,value);
				ps.setString(2,key);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertOrUpdateDataforMetrack() :: Exception occured while insert or update value for "+key+"  key in METRACK table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This method is to check the availability of key in DB
	 * @param key
	 */
	public static boolean isKeyPresentinMetrack(String key){
		boolean retVal = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select VALUE from METRACK where NAME=?");
			ps.setString(1, key);
			rs = AMConnectionPool.executeQuery(ps);
			// Any row for the key counts as present; on a query error this returns false, so
			// callers then try an insert.
			if(rs.next()){
				retVal=true;
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: isKeyPresentinMetrack() :: Exception occured while checking whether "+key+" key is present in METRACK table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return retVal;
	}

	/**
	 * This method converts long time to readable timestamp
	 * @param timeInMilliSec
	 * @return
	 */
	public static String convertToMETrackerTimestamp(long timeInMilliSec){
		Date date;
		// If formatting fails, the raw millisecond count is returned as text instead.
		String toReturn = String.valueOf(timeInMilliSec);
		try{	
			date = new Date(timeInMilliSec);
			// The zone is set on the shared format before every call, so stored timestamps are
			// always GMT and the later parse reads them in the same zone.
			synchronized(TRACKER_TIME_FORMAT){
				TRACKER_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
				toReturn = TRACKER_TIME_FORMAT.format(date).toString();
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: convertToMETrackerTimestamp() :: Exception occurred while converting to the ME Tracker Timestamp. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}	
		return toReturn;
	}

	/**
	 * This mehtod inserts a new entry for the error message in DB
	 * @param errorMessage :: Message need to be inserted
	 * @param moduleName:: Module to which the message belongs
	 */
	public static void insertErrorLogDetails(String errorMessage,String moduleName){
		PreparedStatement ps = null;
		try{
			// Null message or module skips the write silently.
			if(errorMessage !=null && moduleName!=null){
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO ErrorLogDetails (MESSAGE,MODULE,LASTUPDATEDTIME) VALUES(?,?,?)");
				// Messages longer than 2000 characters are cut to their first 2000.
				if(errorMessage.length()>2000){
					errorMessage=errorMessage.substring(0,2000);
				}
				ps.setString(1,errorMessage);
				ps.setString(2,moduleName);
				ps.setLong(3,System.currentTimeMillis());
				AMConnectionPool.executeUpdateStmt(ps);
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertErrorLogDetails() :: An exception occurred while inserting the message: "+errorMessage+" :: "+"in the ErrorLogDetails table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This method inserts a new entry to the DB if the error message is not present or update the entry with existing error message
	 * @param errorMessage :: Message need to be inserted or updated
	 * @param moduleName :: Module to which the message belongs
	 */
	public static void insertorUpdateErrorLogDetails(String errorMessage,String moduleName){
		PreparedStatement ps = null;
		try{
			if(errorMessage !=null && moduleName!=null){
				if(errorMessage.length()>2000){
					errorMessage=errorMessage.substring(0,2000);
				}
				// The message was already cut to 2000 characters, so this lookup compares against
				// the same text that insertErrorLogDetails stores.
				if(isErrorLogPresentinDB(errorMessage,moduleName)){
					ps = AMConnectionPool.getPreparedStatement("UPDATE ErrorLogDetails SET LASTUPDATEDTIME=? WHERE MESSAGE=? AND MODULE=?");	
					ps.setLong(1,System.currentTimeMillis());
					ps.setString(2,errorMessage);
					ps.setString(3,moduleName);
					AMConnectionPool.executeUpdateStmt(ps);
				}else{
					insertErrorLogDetails(errorMessage,moduleName);
				}
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertErrorLogDetails() :: An exception occurred while inser or update the message: "+errorMessage+" :: "+"in the ErrorLogDetails table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This method checks whether the error message is present in the DB or not for the moduleName
	 * @param errorMessage :: Message need to be checked
	 * @param moduleName :: Module to which the message belongs
	 */
	public static boolean isErrorLogPresentinDB(String errorMessage,String moduleName){
		boolean toReturn = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT ID from ErrorLogDetails where MESSAGE=? AND MODULE=?");
			ps.setString(1, errorMessage);
			ps.setString(2,moduleName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				toReturn=true;
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: isErrorLogPresentinDB() :: Exception occured while checking whether error message is present in ErrorLogDetails table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * This method fetches the StartupLogs.txt and stores it in the DB.
	 */
	public static void saveStartupLogsinDB(){
		BufferedReader br = null;
		PreparedStatement ps = null;
		try{
			File startupLogFile = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
			if(startupLogFile.exists()){
				br = new BufferedReader(new FileReader(startupLogFile));
				String line = null;
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO StartupLogDetails(MESSAGE,LASTUPDATEDTIME) VALUES(?,?)");
				while((line = br.readLine()) != null){
					// Each line is cut to its first 500 characters before storing.
					if(line.length()>500){
						line=line.substring(0,500);
					}
					ps.setString(1, line);
					ps.setLong(2,System.currentTimeMillis());
					ps.addBatch();	
				}
				// All lines go in one batch with nearly the same time; an empty file yields an
				// empty batch.
				AMConnectionPool.executeBatch(ps);
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: saveStartupLogsinDB() :: An exception occurred while moving the StartupLogs.txt Logs prints to StartupLogDetails table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			try{
				if(br != null){
					br.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(ps);
			// Runs even when reading or inserting fails, so the file is never reinserted on a
			// later run, but its lines are lost if the batch did not succeed.
			deleteStartupLogActionFile();
		}
	}

	/**
	 * This method deletes the StartupLogs.txt file.
	 */
	private static void deleteStartupLogActionFile(){
		try{
			File startupLogFile = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
			if(startupLogFile.exists()){
				startupLogFile.delete();
				AMLog.logTrackerInfo("TrackerUtil :: deleteStartupLogActionFile() :: Delete Startup related Logs");
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: deleteStartupLogActionFile() :: An exception occurred while deleting the StartupLogs.txt Logs. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * The difference between two times in milliseconds, in whole seconds.
	 */
	public static long getTimeDifferenceInSeconds(long startTime, long endTime){
		return (endTime - startTime)/1000;
	}

	/**
	 * This method is to calculate the difference between two dates in seconds
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private static long getTimeDifferenceInSeconds(String startTime, String endTime){
		long differenceInSeconds = 0;
		try{
			// Both strings are parsed with the same shared format, so the difference is correct
			// whatever zone it holds; any parse failure leaves the result at 0.
			Date startDate;
			Date endDate;
			synchronized(TRACKER_TIME_FORMAT){
				startDate = TRACKER_TIME_FORMAT.parse(startTime);
				endDate = TRACKER_TIME_FORMAT.parse(endTime);
			}
			long difference = endDate.getTime() - startDate.getTime();
			// Integer division drops any remainder, though the timestamps already carry no
			// milliseconds.
			differenceInSeconds = difference/1000;
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: getTimeDifInSeconds() :: An exception occurred while time difference in seconds. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return differenceInSeconds;
	}

	/**
	 * The value stored for the key in METRACK (timestamps and the like), or null.
	 */
	public static String getTimeStampValue(String key){
		String value = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select VALUE from METRACK where NAME=?");
			ps.setString(1, key);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				value = rs.getString("VALUE");
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: getTimeStampValue() :: Exception occured while reading "+key+" key from METRACK table. Error Message: " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return value;
	}

	/**
	 * Records the time the first monitor was added successfully.
	 */
	public static void newMonitorAddSucceed(){
		if(!isKeyPresentinMetrack("NewMonitorAddSucceed")){
			insertTimeforMetrack("NewMonitorAddSucceed");
		}
	}

	/**
	 * Stores a value of a module (category) in METRACKDETAILS; a value stored before for the name
	 * and module is replaced.
	 */
	public static void insertMetrackDetails(String name, String value, String module){
		PreparedStatement ps = null;
		try{
			boolean isPresent = getMetrackDetailsValue(name, module) != null;
			ps = AMConnectionPool.getPreparedStatement(isPresent ? "UPDATE METRACKDETAILS SET VALUE=? WHERE NAME=? AND MODULE=?" : "INSERT INTO METRACKDETAILS (VALUE,NAME,MODULE) VALUES (?,?,?)");
			ps.setString(1, value);
			ps.setString(2, name);
			ps.setString(3, module);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: insertMetrackDetails() :: Exception occured while storing "+name+" of "+module+" in METRACKDETAILS table. Error Message: "+ex.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static void insertOrUpdateMETrackDetails(String name, String value, String module){
		insertMetrackDetails(name, value, module);
	}

	/**
	 * The value stored for the name and module in METRACKDETAILS, or null.
	 */
	public static String getMetrackDetailsValue(String name, String module){
		String value = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM METRACKDETAILS WHERE NAME=? AND MODULE=?");
			ps.setString(1, name);
			ps.setString(2, module);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				value = rs.getString("VALUE");
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: getMetrackDetailsValue() :: Exception occured while reading "+name+" of "+module+" from METRACKDETAILS table. Error Message: " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return value;
	}

	/**
	 * The values stored in METRACKDETAILS for the names of the module; a name without a row is
	 * left out of the map.
	 */
	public static Map<String, String> getMetrackDetailsValues(List<String> names, String module){
		Map<String, String> values = new HashMap<String, String>();
		for(String name : names){
			String value = getMetrackDetailsValue(name, module);
			if(value != null){
				values.put(name, value);
			}
		}
		return values;
	}

	/**
	 * Runs a query whose rows hold a label (column name) and a value (second column), and adds
	 * each row to the properties: the label without blanks, dashes, slashes, dots or brackets, e.g.
	 * "Tomcat-server" gives "Tomcatserver".
	 */
	public static void loadQueryValuesInProperties(String query, String name, Properties resultProps) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String type = rs.getString(name);
				final Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(type);
				String value = rs.getString(2);
				resultProps.setProperty(matcher.replaceAll(""), value);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerUtil :: loadQueryValuesInProperties() :: Exception occurred while executing the Query. Query Name :: " + name + " :: Error Message :: " + ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Once the product has started: the time it started successfully and the time the start took,
	 * then the lines of the startup log (see insertAPMSuccessfullyStartedTime, saveStartupLogsinDB).
	 * The start time is stored once per run.
	 */
	public static synchronized void saveProcessStartupDetailsinDB(){
		if(!processStartupDetailsSaved){
			insertAPMSuccessfullyStartedTime();
			processStartupDetailsSaved = true;
		}
		saveStartupLogsinDB();
	}

	/**
	 * Writes the proxy settings (host, port, user) for the tracking library.
	 */
	public static void writeProxyprops(){
		try{
			Properties proxyProps = ProxyUtil.getProxyProps();
			Properties trackerProxy = new Properties();
			for(String key : new String[]{"host", "port", "username"}){
				if(proxyProps.getProperty(key) != null){
					trackerProxy.setProperty(key, proxyProps.getProperty(key));
				}
			}
			try(java.io.FileOutputStream out = new java.io.FileOutputStream(TRACKER_PROXY_FILE)){
				trackerProxy.store(out, "Proxy settings for ME Track");
			}
		}catch(Exception ex){
			AMLog.logTrackerInfo("TrackerUtil :: writeProxyprops() :: Exception occurred while writing the proxy settings. Error Message: "+ex.getMessage());
		}
	}

	/**
	 * Number of monitors per type whose description tells how they were added (e.g.
	 * DiscoveryUtil.DESCRIPTION_FOR_AUTO_DISCOVERY).
	 */
	public static JSONObject getAddedMonitorsCount(String addedVia){
		JSONObject counts = new JSONObject();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPE, COUNT(RESOURCEID) FROM AM_ManagedObject WHERE DESCRIPTION=? GROUP BY TYPE");
			ps.setString(1, addedVia);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				counts.put(rs.getString(1), rs.getLong(2));
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: getAddedMonitorsCount() :: Exception occured while counting the monitors "+addedVia+". Error Message: " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return counts;
	}

	public static JSONObject getMonitorsCountAddedViaAutoDiscovery(){
		return getAddedMonitorsCount(DiscoveryUtil.DESCRIPTION_FOR_AUTO_DISCOVERY);
	}

	public static JSONObject getMonitorsCountAddedViaADDM(){
		return getAddedMonitorsCount(DiscoveryUtil.DESCRIPTION_FOR_ADDM_MONITORS);
	}

	/**
	 * Number of configured schedule reports (ConfiguredScheduleReportsCount).
	 */
	public static void getCofiguredScheduleReportsCount(Properties inputProps){
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(ID) FROM AM_SCHEDULEDETAILS");
			if(rs.next()){
				inputProps.setProperty("ConfiguredScheduleReportsCount", String.valueOf(rs.getLong(1)));
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: getCofiguredScheduleReportsCount() :: Exception occured while counting the schedule reports. Error Message: " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * "true" when the failover pair's virtual IP is enabled (AM_VIRTUAL_IP_CONFIG publicIP.enabled).
	 */
	public static String getVirtualIPStatus(){
		try{
			return String.valueOf("true".equalsIgnoreCase(DBUtil.getVirtualIPConfigValues().getProperty("publicIP.enabled", "false").trim()));
		}catch(Exception e){
			return "false";
		}
	}

	/**
	 * Synchronisations between the admin server and each managed server over the last seven days
	 * (AM_MAS_SYNC_INFO): one record per server with the number of syncs, failed syncs and the
	 * average sync time in seconds.
	 */
	public static List<Properties> getEESyncDetails(){
		List<Properties> syncDetails = new ArrayList<Properties>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT SERVERID, COUNT(*) AS SYNCCOUNT, SUM(CASE WHEN SYNCSTATUSCODE = 0 THEN 0 ELSE 1 END) AS FAILEDCOUNT, AVG(SYNCEXECUTIONTIMESEC) AS AVGSYNCTIME FROM AM_MAS_SYNC_INFO WHERE SYNCSTARTTIME > ? GROUP BY SERVERID");
			ps.setLong(1, System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				Properties serverSync = new Properties();
				serverSync.setProperty("ServerId", String.valueOf(rs.getInt("SERVERID")));
				serverSync.setProperty("SyncCount", String.valueOf(rs.getLong("SYNCCOUNT")));
				serverSync.setProperty("FailedSyncCount", String.valueOf(rs.getLong("FAILEDCOUNT")));
				serverSync.setProperty("AverageSyncTimeInSec", String.valueOf(rs.getDouble("AVGSYNCTIME")));
				syncDetails.add(serverSync);
			}
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: getEESyncDetails() :: Exception occured while reading AM_MAS_SYNC_INFO. Error Message: " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return syncDetails;
	}

	/**
	 * Installation id of the OpManager this product is a plugin of (OpManagerStartUp.properties,
	 * "did"), or null.
	 */
	public static String getOPMDID(){
		return RequestUtil.getOpManagerStartUpProps().getProperty("did");
	}

	/**
	 * Tracker customer id of the OpManager this product is a plugin of
	 * (OpManagerStartUp.properties, "metrack.customerid"), or null.
	 */
	public static String getOPMMeTrackerCustomerId(){
		return RequestUtil.getOpManagerStartUpProps().getProperty("metrack.customerid");
	}

	/**
	 * Whether the plugin was installed without user interaction (global setting
	 * am.plugin.silentinstallation): APMPluginSilentInstallation.
	 */
	public static void getAPMPluginSilentInstallationStatus(Properties inputload){
		try{
			inputload.setProperty("APMPluginSilentInstallation", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.plugin.silentinstallation")));
		}catch(Exception e){
			AMLog.logTrackerInfo("TrackerUtil :: getAPMPluginSilentInstallationStatus() :: Exception occured. Error Message: " + e.getMessage());
		}
	}
}
