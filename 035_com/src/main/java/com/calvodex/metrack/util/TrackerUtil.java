package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TrackerUtil {

	public static ArrayList<String> singleColumnQuery = null;
	/**
	 * Keys whose stored METRACK value is refreshed on each write; every other key is written once
	 * and then left unchanged.
	 */
	private static ArrayList<String> timestampUpdate = null;
	private static String productStartedTime = null;
	private static final SimpleDateFormat TRACKER_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	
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
			TRACKER_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
			toReturn = TRACKER_TIME_FORMAT.format(date).toString();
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
			Date startDate = TRACKER_TIME_FORMAT.parse(startTime);
			Date endDate = TRACKER_TIME_FORMAT.parse(endTime);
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
}
