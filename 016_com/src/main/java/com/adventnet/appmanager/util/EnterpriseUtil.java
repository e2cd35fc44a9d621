/*
 * Holds process-wide static state and helpers for a deployment in which a server runs as an admin,
 * managed or normal (standalone) server. Managed servers queue SQL update statements in a conf
 * file, and syncUpdates later streams that file to a writer and deletes it; two progress flags
 * plus the class lock coordinate the two sides. Report tables are copied between MySQL instances
 * in two steps: the peer is first asked for its MySQL port over HTTPS, then tables are exported
 * with SELECT INTO OUTFILE and loaded with LOAD DATA LOCAL INFILE. Other methods fetch and
 * validate a license from the admin server, record pending deletions in a properties file, and
 * build customer and site filters for web requests from session attributes and database lookups.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.ConnectException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.methods.PostMethod;

public class EnterpriseUtil {
	/**
	 * True while syncUpdates is reading the queued-query file; addUpdateQueryToFile polls it for
	 * up to 25 one-second sleeps before rewriting the file.
	 */
	private static boolean queryUpdateinProgress = false;
	/**
	 * True while addUpdateQueryToFile is rewriting the queued-query file; syncUpdates polls it for
	 * up to 10 one-second sleeps before reading.
	 */
	private static boolean queryAdditioninProgress = false;
	
	//File to have the update queries to be exexuted in AdminServer
	public static String updateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries.conf";
	
	/**
	 * Start of this server's resource-id block, kept as a string; getManagedServerIndex parses it
	 * and divides by RANGE, so "10000000" gives index 1 and "30000000" gives 3.
	 */
	private static String START_RESID_RANGE = "10000000";
	/**
	 * Width of each server's resource-id block; both getManagedServerIndex overloads divide by it
	 * with integer division.
	 */
	public static int RANGE = 10000000;	
	public static int telnetLoginTimeOut =  30000; //in millis
	/**
	 * Stays "N.A" until setAdminServerHost runs; the no-argument sync and license methods build
	 * URLs from it, so they only reach a real host after it is set.
	 */
	private static String ADMIN_HOST = "N.A";
	private static String ADMIN_PORT = "N.A";

	/**
	 * Fallback admin address that upgradeLicenseFromAdminServer tries when the primary refuses the
	 * connection in console mode.
	 */
	private static String standbyAdminHost = "N.A";
	private static String standbyAdminPort = "N.A";

	/**
	 * Read through isManagedServer(); addUpdateQueryToFile does nothing unless this is true.
	 */
	public static boolean isManagedServer = false;
	public static boolean isSslEnabled = false;
	
	//to be set only if the particular server is an Admin
	public static boolean isAdminServer = false;
	
	/**
	 * Plain flag with no locking; setDataArchiveInProgress and getDataArchiveInProgress read and
	 * write it directly.
	 */
	public static boolean dataArchiveInProgress = false;
	
	public static boolean synchReportsDataNow = true;
	private static boolean synchDailyReport = true;
	
	/**
	 * Codes used for SERVERTYPE; NORMAL_SERVER is its default.
	 */
	public static String MANAGED_SERVER = "MAS";
	public static String ADMIN_SERVER = "AAM";
	public static String NORMAL_SERVER = "NORM";
	public static boolean isIt360MSPEdition = false;

	//to be set only if the particular server is an Admin
	public static boolean isIt360MSPAdminServer = false;

	//to be set only if the particular server is a Managed Server
	public static boolean isIt360MSPManagedServer = false;
	/**
	 * Empty until assigned elsewhere; getEditionType returns it as is.
	 */
	public static String editionType = "";

	/**
	 * Changed only through setServerType here, and kept separately from the isAdminServer and
	 * isManagedServer flags that getServerTypeDisplayName consults.
	 */
	private static String SERVERTYPE = EnterpriseUtil.NORMAL_SERVER;
	

	/**
	 * Properties file holding comma-separated id lists under deleteMonitorsKey and deleteBAKey,
	 * appended to by handleDeletionInAAM and addBAsForDelete.
	 */
	public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"delete_commands.list";
	public static String deleteMonitorsKey = "deleteMonitors";
	public static String deleteBAKey = "deleteBA";
	
	private static boolean upgradeRequired = false;
	
	private static boolean adminServerEdited = false;
	private static boolean uriCollectorAccess = false;

    /**
     * -1 means the count has not been set yet through the setter.
     */
    private static int adminServerMonitorsCountForManagedServerValidation = -1;

	private static boolean upgradedFrom6 = false;
	private static String servicePacksList = "";

	public static final String ENTERPRISE_USERNAME = "systemadmin_enterprise";

	public static boolean useProxyForMASImage = true;
	
	/**
	 * False until setEventMgrCanStart(true) is called.
	 */
	private static boolean canEventMgrStart = false;
	
	static {
    	// Runs once when the class loads; the lock file is resolved against the working directory,
    	// and deleting it after setting the flag means one lock file triggers the upgrade flag for
    	// one start only.
    	File licenseUpgradeLockFile = new File("."+File.separator+"classes"+File.separator+"ugLe.lock");
		if(licenseUpgradeLockFile.exists())
		{
			//only for managed servers..since this is admin server
			setLicenseUpgradeRequiredForManagedServers(true);
			boolean licenseFileDeleted = licenseUpgradeLockFile.delete();
			// The printed boolean is the result of delete(), so "false" in the log means the lock
			// file is still on disk and will set the flag again on the next start.
			System.out.println(" Enterprise : License Upgrade needed for all Managed Servers as it was updated by command line in Admin Server. "+licenseFileDeleted);
		}
		
	}
	
	/**
	 * Defaults to true; only setDeleteSQLFileAfterExecution changes it.
	 */
	private static boolean shouldDeleteSqlFile = true;
	 
	/**
	 * Assumed running until setAdminServerStatus(false) is called.
	 */
	private static boolean isAdminServerRunning = true;

	public static void setAdminServerStatus(boolean status){
		isAdminServerRunning = status;
	}

	public static boolean isAdminServerRunning(){
		return isAdminServerRunning;
	}

	//Make sure that there is no race condition while getting those values
	public static Hashtable disableTable = new Hashtable();
	/**
	 * Setters replace the whole table object, so callers holding the previous Hashtable keep
	 * seeing the old one.
	 */
	public static Hashtable masDcProgressStatusTable = new Hashtable();
	public static Hashtable masQuickSynchStatusTable = new Hashtable();

	/**
	 * Defaults kept unless setSnapShotGroupId finds matching group rows, in which case each is
	 * replaced by that row's RESOURCEID.
	 */
	public static String mailServerGroupId = "7", transMonGroupId = "8", erpMonGroupId = "9";
	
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
    
	/**
	 * Not validated here; a non-numeric value only surfaces later, when getManagedServerIndex
	 * fails to parse it and returns 0.
	 */
	public static void setDistributedStartResourceId(String START_RESID_RANGE_ARG) {
		START_RESID_RANGE = START_RESID_RANGE_ARG;
	}
	public static String getDistributedStartResourceId() {
		return START_RESID_RANGE;
	}
	
	public static void setDataArchiveInProgress(boolean archiveInProgress) {
		dataArchiveInProgress = archiveInProgress;
	}
	public static boolean getDataArchiveInProgress() {
		return dataArchiveInProgress;
	}
	
	public static void setSynchReportsDataNow(boolean synchNow) {
		synchReportsDataNow = synchNow;
	}
	public static boolean getSynchReportsDataNow() {
		return synchReportsDataNow;
	}
	
	public static void setSynchDailyReport(boolean synchData) {
		synchDailyReport = synchData;
	}
	public static boolean getSynchDailyReport() {
		return synchDailyReport;
	}
	
	public static void setAdminServerPort(String ADMIN_PORT_ARG) {
		ADMIN_PORT = ADMIN_PORT_ARG;
	}
	public static String getAdminServerPort() 
	{
		return ADMIN_PORT;
	}
	public static void setAdminServerHost(String ADMIN_HOST_ARG) {
		ADMIN_HOST = ADMIN_HOST_ARG;
	}
	public static String getAdminServerHost() 
	{
		return ADMIN_HOST;
	}

	
	public static void setStandbyAdminServerPort(String standbyAdminPortArg) {
		standbyAdminPort= standbyAdminPortArg;
	}
	public static String getStandbyAdminServerPort() 
	{
		return standbyAdminPort;
	}
	public static void setStandbyAdminServerHost(String standbyAdminHostArg) {
		standbyAdminHost = standbyAdminHostArg;
	}
	public static String getStandbyAdminServerHost() 
	{
		return standbyAdminHost;
	}

	
	
	public static void setServerType(String SERVERTYPEARG) {
		SERVERTYPE = SERVERTYPEARG;
	}
	public static String getServerType() 
	{
		return SERVERTYPE;
	}
	
	public static void setLicenseUpgradeRequiredForManagedServers(boolean upgradeRequiredArg) {
		upgradeRequired = upgradeRequiredArg;
	}
	public static boolean isLicenseUpgradeRequiredForManagedServers()
	{
		return upgradeRequired;
	}

	public static void settelnetLoginTimeout(final int loginTimeOut){
		telnetLoginTimeOut = loginTimeOut;
	}

	public static int gettelnetLoginTimeout(){
		return telnetLoginTimeOut;
	}
	
	
	/**
	 * The admin check comes first, so if both isAdminServer and isManagedServer are true the admin
	 * label wins; with neither set the standalone label is used.
	 */
	public static String getServerTypeDisplayName()
	{
		if (isAdminServer())
		{
			return FormatUtil.getString("am.webclient.support.systeminformation.adminserver");
		}
		else if (isManagedServer())
		{
			return FormatUtil.getString("am.webclient.support.systeminformation.managedserver");
		}
		else
		{
			return FormatUtil.getString("am.webclient.support.systeminformation.standalone");
		}
	}
	
	public static boolean isAdminServer() 
	{
		return isAdminServer;
	}
	
	public static boolean isManagedServer() 
	{
		return isManagedServer;
	}


	public static String getEditionType()
	{
		return editionType;
	}

	public static boolean isIt360MSPEdition() {
		return isIt360MSPEdition;
	}

	/**
	 * The field is only ever set to true by this method, so once edition and admin flags are both
	 * true it keeps returning true even if either flag later turns false.
	 */
	public static boolean isIt360MSPAdminServer() {
		if(isIt360MSPEdition() && isAdminServer()){
			isIt360MSPAdminServer = true;
		}
		return isIt360MSPAdminServer;
	}

	/**
	 * Same one-way latching as isIt360MSPAdminServer, using the managed-server flag.
	 */
	public static boolean isIt360MSPManagedServer() {
		if(isIt360MSPEdition() && isManagedServer()){
			isIt360MSPManagedServer = true;
		}
		return isIt360MSPManagedServer;
	}
	
	public static boolean isSslEnabled() {
		return isSslEnabled;
	}
	
	/**
	 * On non-managed servers this is a no-op. The method is synchronized on the class, as is
	 * syncUpdates, and any exception is logged and swallowed, so a caller never learns whether the
	 * query was queued.
	 */
	public static synchronized void addUpdateQueryToFile(String updateQuery) 
	{
		if (isManagedServer())
		{
			try 
			{
				queryAdditioninProgress = true;
				// The wait gives up after 25 seconds and goes ahead with the rewrite anyway.
				if (queryUpdateinProgress)
				{
					int counter = 0;
					int RETRIES_COUNT = 25;
					while(queryUpdateinProgress)
					{
						if (counter >= RETRIES_COUNT)
						{
							AMLog.debug("Enterprise : OOooops!! "+RETRIES_COUNT+" attempts failed for adding update query "+updateQuery+". I give up!!!");
							break;
						}
						Thread.sleep(1000);
						counter++;
					}
				}
				
				// Starts from an empty string when the file does not exist yet, so the first query
				// creates the file.
				String initialSourceArg="";
				RandomAccessFile rda = null;
				try
				{
					File f = new File(updateQueriesFilename);
					if (f.exists())
				    {
						rda = new RandomAccessFile(updateQueriesFilename, "r");
						// The whole file is read into memory and decoded with the platform default
						// charset; the cast to int limits this to files under 2 GB.
						byte bt[] = new byte[(int)rda.length()];
						rda.readFully(bt);
						initialSourceArg = new String(bt);
				    }
				}
				finally
				{
					if (rda != null)
					{
						try
						{
							rda.close();
						}
						catch(Exception ex)
						{
						}
					}
				}
				
				PrintWriter out = null;
	            boolean returnValue = true;
	            // Opening a FileWriter truncates the file, which is why its previous contents had
	            // to be read into initialSourceArg first; reversing these steps would lose every
	            // queued query.
	            FileWriter fout= new FileWriter(updateQueriesFilename);//access the file
	            out= new PrintWriter(fout);
	            // Each query gets ";" and a blank line, e.g. existing "A;\n\n" plus "B" becomes
	            // "A;\n\nB;\n\n" (plus println's separator); syncUpdates skips the blank lines
	            // when copying.
	            out.println(initialSourceArg+updateQuery+";\n");
	            out.close();
			} 
			catch (Exception ee) 
			{
				AMLog.debug("Enterprise : Unable to add update query "+updateQuery+" due to "+ee.getMessage());
				ee.printStackTrace();
			}
			finally
			{
				// Cleared in finally so a failed write does not leave syncUpdates waiting for the
				// full 10 seconds on later calls.
				queryAdditioninProgress = false;
			}
			
		}
	}
	
	/**
	 * Integer division of the stored start id by RANGE: "25000000" gives 2, "9999999" gives 0. A
	 * non-numeric or null value prints a stack trace and also returns 0.
	 */
	public static int getManagedServerIndex()
	{
		String resourceid = getDistributedStartResourceId();
		int serverId  = 0;
		try
		{
			serverId = Integer.parseInt(resourceid)/RANGE;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}

	/**
	 * Same division on a numeric value, e.g. 35000000 gives 3 and 9999999 gives 0.
	 */
	public static int getManagedServerIndex(int range)
	{
		int serverId  = 1;
		try
		{
			serverId = range/RANGE;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}
	
	
	//used for sync
	public static synchronized void syncUpdates(Writer writer) throws Exception
	{
				// Waits at most 10 one-second sleeps for an in-progress addition, then proceeds
				// regardless.
				if (queryAdditioninProgress)
				{
					int counter = 0;
					int RETRIES_COUNT = 10;
					while(queryAdditioninProgress)
					{
						if (counter >= RETRIES_COUNT)
						{
							AMLog.debug("Enterprise: OOOooops!! "+RETRIES_COUNT+" attempts failed for reading update query file. I give up!!!");
							break;
						}
						Thread.sleep(1000);
						counter++;
					}
				}
				
				// Set before the file is touched and reset in finally so additions are not blocked
				// after an exception.
				queryUpdateinProgress = true;
				try
				{
				File f = new File(updateQueriesFilename);
				if (f.exists())
			    {
				    BufferedReader br = new BufferedReader(new FileReader(updateQueriesFilename));
				    try
				    {
				    String updateQ = null;
				    while((updateQ = br.readLine()) != null)
				    {
				    	updateQ = updateQ.trim();
				    	if(!(updateQ.equals("")))
				    	{
					    	writer.write(updateQ);
				    		((PrintWriter)writer).println();
				    	}
				    }
				    }
				    finally
				    {
				    br.close();
				    }
			    }
			    // Runs even when the file was absent, in which case delete() simply returns false.
			    f.delete();
				}
				finally
				{
				queryUpdateinProgress = false;
				}
	}
	
	
	/**
	 * Appends one id to the comma-separated deleteBA list, e.g. existing "5,6" plus "7" becomes
	 * "5,6,7", and with no existing key "7," is trimmed to "7". Failures are printed and
	 * swallowed.
	 */
	public static void addBAsForDelete(String haID) 
	{
		FileOutputStream deleteFos = null;
		try 
		{
		    File commands = new File(deleteDetailsFilePath);
		    // Creating the file first lets the load below succeed on first use; an unreadable file
		    // still leaves prop empty and the method continues.
		    commands.createNewFile();
		    Properties prop = new Properties();
		    try 
		    {
		    	FileInputStream fis = new FileInputStream(commands);
		    	try { prop.load(fis); } finally { fis.close(); }
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			String haids = "";
		    if (prop.containsKey(deleteBAKey))
		    {
		    	haids = (String)prop.getProperty(deleteBAKey)+",";	
		    }
		    haids = haids + haID+",";
		    // Every appended id carries a trailing comma, and the substring drops the last
		    // character to remove it.
		    prop.setProperty(deleteBAKey, haids.substring(0,haids.length()-1));
		    deleteFos = new FileOutputStream(commands);
		    // store rewrites the whole file, including a timestamp comment that Properties.store
		    // adds.
		    prop.store(deleteFos, "");
		} catch (Exception ee) 
		{
			ee.printStackTrace();
		}finally
		{
			if(deleteFos!=null)try
			{
				deleteFos.close();
			}catch(Exception exc)
			{}
		}
	}
	
	/**
	 * Builds "mas_sql_" plus the month abbreviation, day, year, hour, minute, second and
	 * millisecond of the current local time, joined by underscores and ending ".sql". Numbers are
	 * not zero-padded, so day 5 appears as "5" rather than "05".
	 */
	public static String getUniqueFileName() 
	{
       String[] Months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
       Calendar rightNow = Calendar.getInstance();
		String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_"+
                rightNow.get(Calendar.DAY_OF_MONTH) + "_"+
                rightNow.get(Calendar.YEAR) + "_"+
                rightNow.get(Calendar.HOUR_OF_DAY) + "_"+
              	rightNow.get(Calendar.MINUTE) + "_"+
               	rightNow.get(Calendar.SECOND) + "_"+rightNow.get(Calendar.MILLISECOND);
		String fileName = "mas_sql_"+uniqueTimeStr+".sql";
		return fileName;
	}


	/**
	 * Compares both values as integers, so "06060" matches "6060". A null or non-numeric value on
	 * either side is logged and returns false.
	 */
	public static boolean isCompatibleBuild(String buildNumberFromRemoteMachine)
	{
		try
		{
			if(Integer.parseInt(buildNumberFromRemoteMachine) == Integer.parseInt(FormatUtil.getString("product.build.number")))
			{
				AMLog.debug("Enterprise : Build number from remote machine is "+buildNumberFromRemoteMachine+" and is compatible with current build");
				return true;
			}
			AMLog.debug("Enterprise : Build number from remote machine "+buildNumberFromRemoteMachine+" and "+FormatUtil.getString("product.build.number")+" did not match and hence communication is not allowed");
		}
		catch(Exception ee)
		{
			AMLog.debug("Enterprise : Build Number mismatch for "+buildNumberFromRemoteMachine+". Refer Stack Trace");
			ee.printStackTrace();
		}
		return false;
	}



	/**
	 * Opens a direct JDBC connection to the managed server's MySQL, removes history rows with
	 * RESID -1, and exports each report table to a file on that MySQL host with SELECT INTO
	 * OUTFILE. The file names are relative, so MySQL places them in the database directory, and
	 * the time suffix pairs them with the files synchReportsTablesToAdminServer loads.
	 */
	public static void insertReportsTableIntoFileInMASServer(String masHost,String masPort,String time,long range) throws Exception
	{
		String masMysqlPort = getMySQLPort(masHost,masPort);
		Statement stmt = getStatement(masMysqlPort,masHost);
		try {
		ArrayList<String> allTableNamesList = new ArrayList<String>();
		allTableNamesList.add("AM_ManagedObjectData");
		allTableNamesList.add("AM_ManagedObjectHistoryData");
		allTableNamesList.add("AM_EventHistoryData");

		// Rows with RESID -1 are deleted on the managed server before export, so they are never
		// copied to the admin.
		String deleteQuery = "delete from AM_ManagedObjectHistoryData where RESID = -1";
		System.out.println("delete QueryYYYYYYYYYYYY ======>>>>>> "+deleteQuery);
		stmt.execute(deleteQuery);
		
		// This archive-table lookup runs on the remote managed-server connection, whereas the sync
		// step runs the same query against the local connection pool.
		String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		
		ResultSet rs = stmt.executeQuery(sql);
		while(rs.next()) {
			String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
			allTableNamesList.add(tableName);
		}
		rs.close();
		String outFileName = null;
		String selectQuery = null;
		for(String tableName : allTableNamesList) {
			outFileName = "SyncToAdmin_"+tableName+"_"+time+".txt";
			// replaceAll doubles each backslash (the regex matches one, the replacement emits
			// two), so a path such as a\b is written as a\\b and the SQL string literal yields the
			// original path.
			selectQuery = "select * from "+tableName+" into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
			System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
			stmt.execute(selectQuery);
		}
		outFileName = "SyncToAdmin_Event_"+time+".txt";
        // Only events with ID above range are exported, e.g. range 10000000 exports ID 10000001
        // onward, and the listed categories are always left out.
        selectQuery = "select * from Event where ID >"+range+" and CATEGORY NOT IN (7000,7001,7080,7081,7010,7011,7020,7021,7070,7071,7040,7041,7030,7031,7050,7051) into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
		System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
		stmt.execute(selectQuery);
		
		outFileName = "SyncToAdmin_AM_ManagedObject_"+time+".txt";
		// Template types are excluded by TYPE NOT LIKE '%TEMPLATE', and only resources above range
		// are exported.
		selectQuery = "select * from AM_ManagedObject where RESOURCEID >"+range+" AND TYPE NOT LIKE '%TEMPLATE' into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
		System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
		stmt.execute(selectQuery);

		outFileName = "SyncToAdmin_AM_HOLISTICAPPLICATION_"+time+".txt";
		selectQuery = "select * from AM_HOLISTICAPPLICATION where HAID >"+range+" into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
		System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
		stmt.execute(selectQuery);
		} finally {
		// The connection is read from the statement before closing it, since getStatement returns
		// only the Statement and this finally block is the only place its connection is closed.
		Connection con = stmt.getConnection();
		stmt.close();
		con.close();
		}
	}
	
	
	public static void synchReportsTablesToAdminServer(String time,List adminTablelist) throws Exception
	{
		// Uses the stored admin host and port, which are "N.A" until their setters run.
		synchReportsTablesToAdminServer(ADMIN_HOST,ADMIN_PORT,time,adminTablelist);
	}
	
	/**
	 * Loads each exported file from this installation's mysql/data/AMDB directory into the admin
	 * server's MySQL over LOCAL INFILE, so the files must exist on the machine running this code.
	 * admintableList must hold lower-case names of tables already present on the admin, because
	 * the check below compares against toLowerCase(). Each table is handled independently, and a
	 * failure is printed before the loop moves on.
	 */
	public static void synchReportsTablesToAdminServer(String adminHost, String adminPort, String time,List admintableList) throws Exception{
		String dataBasePath = System.getProperty("webnms.rootdir") +File.separator+"mysql"+File.separator+"data"+File.separator+"AMDB";
		String adminMysqlPort = getMySQLPort(adminHost,adminPort);
		Statement stmt = getStatement(adminMysqlPort,adminHost);
		try {
		ArrayList<String> allTableNamesList = new ArrayList<String>();
		allTableNamesList.add("AM_ManagedObjectData");
		allTableNamesList.add("AM_ManagedObjectHistoryData");
		allTableNamesList.add("AM_EventHistoryData");
		allTableNamesList.add("Event");
		allTableNamesList.add("AM_ManagedObject");
		allTableNamesList.add("AM_HOLISTICAPPLICATION");
		String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		// The archived-table names come from the local database through the connection pool, not
		// from the admin connection.
		ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
		while(rs.next()) {
			String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
			allTableNamesList.add(tableName);
		}
		rs.close();
		String filePath = null;
		String query = null;
		
		for(String tableName : allTableNamesList) {
			// The name must match the one built in insertReportsTableIntoFileInMASServer, so both
			// calls need the same time string.
			filePath = dataBasePath+File.separator+"SyncToAdmin_"+tableName+"_"+time+".txt";
			System.out.println("FilePath ========== =====>>>>>>>>> "+filePath);
			try{
				// Only MinMaxAvgData tables are created on demand; a missing table of any other
				// name makes the LOAD below fail for that table alone.
				if(  tableName.indexOf("MinMaxAvgData") != -1 && !admintableList.contains(tableName.toLowerCase())){
					query = "create table "+tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null," +
									"MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1," +
									"TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1," +
									"TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1," +
									"THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1," +
									"FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1," +
									"FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
					System.out.println("CREATING NEW TABLE "+tableName);
					stmt.execute(query);
				}
			}
			catch(Exception exc){
				exc.printStackTrace();

			}    
			// LOCAL makes the MySQL client read the file from this process's file system and send
			// it to the admin's server.
			String insertQuery = "LOAD DATA LOCAL INFILE '"+filePath.replaceAll("\\\\", "\\\\\\\\")+"' INTO TABLE "+tableName+"";
			
			System.out.println("Insert QueryYYYYYYYYYYYYYy =========>>>>> "+insertQuery);
			try {
				stmt.execute(insertQuery);
				// The file is deleted after a successful load and also in the catch below after a
				// failed one, so a later run cannot pick up a stale file for the same time.
				File f =  new File(filePath);
				if(f.exists()){
					f.delete();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				try{
					File f =  new File(filePath);
					if(f.exists()){
						f.delete();
					}
				 }catch(Exception exc){

				 }
			}
		}
		} finally {
		Connection con = stmt.getConnection();
		stmt.close();
		con.close();
		}
	}
	
	/**
	 * Issues an HTTPS request to the peer's synchToAdmin servlet and keeps the last line of the
	 * response as the MySQL port. An empty body leaves the default "13326", and connection errors
	 * reach the caller.
	 */
	public static String getMySQLPort(String host, String port) throws Exception {

		String mySQLPort = "13326";
		String filePath = System.getProperty("webnms.rootdir")+ File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
		String url = "https://"+host+":"+port+"/servlet/synchToAdmin";
		URL server = new URL(url);
		HttpURLConnection con = new HttpURLConnection(server);
        BufferedReader br =  new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		while((line = br.readLine()) != null) {
			mySQLPort = line;
		}
		br.close();
		return mySQLPort;
   
   }

	/**
	 * Instantiates the MySQL driver by class name and connects to the AMDB database on host and
	 * port as root. Only the Statement is returned, so callers must close both it and
	 * stmt.getConnection(), as the two sync methods do in their finally blocks.
	 */
	public static Statement getStatement(String mySQLPort,String host) throws Exception {
	
		Connection con = null;
        Driver d = null;
        String urlName = null;
        String driverName = null;
        driverName = "org.gjt.mm.mysql.Driver";
        d = (Driver) Class.forName(driverName).newInstance();
        urlName = "jdbc:mysql://"+host+":"+mySQLPort+"/AMDB";
        
		Properties p1=new Properties();
		p1.put("user","root");
		p1.put("password","<mysql-password>");
		con = d.connect(urlName,p1);
	   	System.out.println("Connected to MySQL Successfully ........");
		return con.createStatement();
		
	}



	public static void upgradeLicenseFromAdminServer() throws Exception {
		 // Uses the stored admin address and this server's own build number, so the admin can
		 // serve a license that matches this build.
		 upgradeLicenseFromAdminServer(ADMIN_HOST,ADMIN_PORT,FormatUtil.getString("product.build.number"));
	}

	/**
	 * Downloads the license XML from the admin server's WieldFeedServlet unless the file already
	 * exists, validates it with the first user listed in it, and copies it into place on success.
	 * The downloaded XML is deleted in every path, including when it existed beforehand. A refused
	 * connection is handled separately below; any other exception is rethrown from finally after
	 * cleanup.
	 */
	public static void upgradeLicenseFromAdminServer(String adminHost,String adminPort,String buildNumber)
		throws Exception {
		
		
		//get the license in classes folder
		String adminXmlLicensePath = System.getProperty("webnms.rootdir")+File.separator+"classes"+File.separator+"AdminWieldDetails.xml";

		File licenseXmlFromAdmin = new File(adminXmlLicensePath); 
		BufferedWriter out = null;
		BufferedReader br = null;
		Exception ee = null;
		try {
			if(!licenseXmlFromAdmin.exists()){
				out = new BufferedWriter(new FileWriter(licenseXmlFromAdmin));
		
				String url = "https://"+adminHost+":"+adminPort+"/servlet/WieldFeedServlet?bn="+buildNumber;
				URL server = new URL(url);
				HttpURLConnection con = new HttpURLConnection(server);
				con.setRequestProperty("Content-Type", "text/xml");
				br = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line = null;
	
				// readLine strips line breaks, so the XML is written as one unbroken line.
				while((line = br.readLine()) != null) {
					out.write(line); 
				}
				// Closed before validation so the validator reads a fully flushed file.
				closingReaders (out, br);
    
	   		}

		 //setting the server properties
		CMDClass cmd = new CMDClass();
		Vector users = cmd.getUserList(adminXmlLicensePath);
		// This exception goes to the generic catch and is rethrown from finally after the file is
		// deleted.
		if(users == null || users.size()==0) {
		   throw new Exception ("Enterprise : Invalid License File.....");
		}
		// Only the first user in the license file is used for validation.
		String user = (String) users.elementAt(0);
		//to indicate it is mangedserver product
		LUtil.setISMP(true);

		//Creating Wield Object Internally
		Wield.getInstance();
		Validation valid = Validation.getInstance();

		System.setProperty("IsWeb","true");
		boolean success = valid.doValidation(".",user,adminXmlLicensePath,false,false);
		if (success) 
		{
			System.out.println("Enterprise : Licensing upgrade success");
	
			valid.copyLicenseFile(".",adminXmlLicensePath);

		
		}else {
			System.out.println("Enterprise : Licensing upgrade failure");

			System.out.println("The error code "+LUtil.getErrorCode());
			System.out.println("The error message "+LUtil.getErrorMessage());
			System.out.println("The error code "+LUtil.getDetailedErrorMessage());
    	}
		} catch(ConnectException ce) {
			// On a refused connection the partial file is removed, and in console mode the other
			// admin is tried: standby after primary, primary otherwise. Reaching the standby
			// target stops the chain, so primary fails, then standby fails, then the method
			// returns without throwing.
			String isConsole = System.getProperty("isConsole");
			ce.printStackTrace();
			closingReaders(out, br);
			licenseXmlFromAdmin.delete();
			
			if ("true".equals(isConsole)) {
				String standbyAdminServerHost = getStandbyAdminServerHost();
				String standbyAdminServerPort = getStandbyAdminServerPort();
				String adminServerHost = getAdminServerHost();
				String adminServerPort = getAdminServerPort();

				// The standby is matched on host and port, while the primary is matched on host
				// alone below.
				if(adminHost.equals(standbyAdminServerHost) && adminPort.equals(standbyAdminServerPort)) {
					return;
				}
				if(adminHost.equals(adminServerHost)) {
					upgradeLicenseFromAdminServer(standbyAdminServerHost,standbyAdminServerPort,FormatUtil.getString("product.build.number"));
					return;
				}
				upgradeLicenseFromAdminServer(adminServerHost,adminServerPort,FormatUtil.getString("product.build.number"));
				return;
			}
			return;
		} catch(Exception eeArg) {
			ee = eeArg;
			eeArg.printStackTrace();
		}
		finally{
		    closingReaders(out, br);
		    licenseXmlFromAdmin.delete();
			if(ee!=null){
				ee.printStackTrace();
				throw ee;
			}    
		}
	}

	/**
	 * Each close has its own try, so a failure closing the writer still lets the reader close.
	 * Both arguments may be null, and the method is safe to call twice because closing an already
	 * closed BufferedWriter or BufferedReader does nothing.
	 */
	public static void closingReaders(BufferedWriter out, BufferedReader br){
            try{
                    if(out!=null) out.close();
            }catch(Exception ex){
                    AMLog.debug("Exception while closing BufferedWriter "+ex);
            }

            try{
                    if(br!=null) br.close();
            }catch(Exception ex){
                    AMLog.debug("Exception while closing BufferedReader "+ex);
            }
    }
	
	public static int getAdminServerMonitorsCountForManagedServerValidation() {
		return adminServerMonitorsCountForManagedServerValidation;
	}

	public static void setAdminServerMonitorsCountForManagedServerValidation(int v) {
		adminServerMonitorsCountForManagedServerValidation = v;
	}
	
	public static void setUriCollectorAccess(boolean access) {
		uriCollectorAccess = access;
	}

	public static boolean getUriCollectorAccess() {
		return uriCollectorAccess;
	}
	
	public static void setUseProxyForMASImage(boolean proxy) {
		useProxyForMASImage = proxy;
	}

	public static boolean getUseProxyForMASImage() {
		return useProxyForMASImage;
	}


	public static boolean isUpgradeFromVersion6(){
		return upgradedFrom6;
	}

	public static void setIsUpgradeFromVersion6(boolean upgradedFrom6Arg){
		upgradedFrom6 = upgradedFrom6Arg;
	}
	
	public static boolean canEventMgrStart(){
		return canEventMgrStart;
	}
	
	public static void setEventMgrCanStart(boolean canEventMgrStartArg){
		canEventMgrStart = canEventMgrStartArg;
	}
	
	public static String getServicePacksList() {
		return servicePacksList;
	}

	public static void setServicePacksList(String v) {
		servicePacksList = v;
	}

	/**
	 * Fills the shared "healthkeys" map for attributes of TYPE '2' and "availabilitykeys" for TYPE
	 * '1', each keyed by resource type with the attribute id as value. A later row with the same
	 * resource type overwrites an earlier one. A missing global map or a null column makes
	 * Hashtable.put throw NullPointerException, which is caught and printed, leaving whatever was
	 * already added.
	 */
	public static void setAvaAndHealthKeys()
	{
		Hashtable healthkeys=(Hashtable)Constants.getGlobalObject("healthkeys");
		Hashtable availabilitykeys=(Hashtable)Constants.getGlobalObject("availabilitykeys");
		try 
		{
			String selectQuery ="select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE ,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='2'";
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				healthkeys.put(set.getString("RESTYPE"),set.getString("ATTRIBUTEID"));
			}
			set.close();
			selectQuery ="select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='1'";			
			AMConnectionPool.getInstance();
			ResultSet set1 = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set1.next())
			{
				availabilitykeys.put(set1.getString("RESTYPE"),set1.getString("ATTRIBUTEID"));
			}
			set1.close();
			// Putting the same objects back stores them again under their keys after filling.
			Constants.putGlobalObject("healthkeys",healthkeys);
			Constants.putGlobalObject("availabilitykeys",availabilitykeys);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Passes each distinct monitor type name to Constants.setResourceTypes one at a time; errors
	 * are printed and stop the loop.
	 */
	public static void setExtDeviceTypes() {
		try 
		{
			String selectQuery ="select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES";
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			int i=0;
			while(set.next())
			{
				Constants.setResourceTypes(set.getString("TYPENAME"));
			}
			set.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts servers rather than summing: a row counts when ANOMALYCOUNT is anything but "-1", so
	 * rows "-1", "0", "5" give 2.
	 */
	public static int getAnomalyCount() {
		int i =0;
		try {
			String selectQuery ="select ANOMALYCOUNT from AM_MAS_SERVER";
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next()) {
				if(!"-1".equals(set.getString("ANOMALYCOUNT")))
				i++;	
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return i;
	}
	/**
	 * Sums RBMCOUNT across rows, but any "-1" makes the result -1 for the rest of the loop. For
	 * example "2","3" gives 5, while "2","-1","4" gives -1. A non-numeric value throws inside the
	 * loop, and the sum so far is returned.
	 */
	public static int getRBMCount() {
		int i =0;
		try {
			String selectQuery ="select RBMCOUNT from AM_MAS_SERVER";
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next()) {
				if(i != -1 && !"-1".equals(set.getString("RBMCOUNT")))
				i += Integer.parseInt(set.getString("RBMCOUNT"));
				else
					i = -1;	
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Replaces a group id only when a row with the matching TYPE is found, so the defaults survive
	 * on a database without those groups. Exceptions are swallowed silently.
	 */
	public static void setSnapShotGroupId() {
		try {
			String selectQuery ="select RESOURCEID,TYPE from AM_ManagedObject where RESOURCENAME in('Mail Servers','Transaction Monitors','ERP Application') and TYPE in('MS','TM','ERP')";
			
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next()) {
				if(set.getString("TYPE").equals("MS"))
					mailServerGroupId = set.getString("RESOURCEID");
				else if(set.getString("TYPE").equals("TM"))
					transMonGroupId = set.getString("RESOURCEID");
				else if(set.getString("TYPE").equals("ERP"))
					erpMonGroupId = set.getString("RESOURCEID");	
			}
			set.close();
		}
		catch(Exception e)
		{}
	}
	
	public static void setDeivceConfigured() {
		try {
	    	String selectQuery ="select RESID from AM_AssociatedExtDevices";
			// DBQueryUtil limits the query to one row, because existence is all that is checked.
			selectQuery = DBQueryUtil.getTopNValues(selectQuery,1);
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			// Only ever sets the flag to true; an empty table leaves it as it was.
			if(set.next()) {				
				Constants.setExtDeviceConfigured(true);
			}
			set.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void setDeleteSQLFileAfterExecution(boolean shouldDeleteSqlFileArg) {
		shouldDeleteSqlFile = shouldDeleteSqlFileArg;
	}
	
	public static boolean canDeleteSQLFileAfterExecution() {
		return shouldDeleteSqlFile;
	}

	/**
	 * Runs the license download once against a fixed host, port and build number, printing any
	 * failure.
	 */
	public static void main(String args[]){
		try{
			upgradeLicenseFromAdminServer("adminserver.example", "8443", "6060");
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

    public static boolean isAdminServerEdited() {
        return adminServerEdited;
    }

    public static void setAdminServerEdited(boolean aAdminServerEdited) {
        adminServerEdited = aAdminServerEdited;
    }
	
	/**
	 * Appends every id in the array to the comma-separated deleteMonitors list, e.g. existing "3"
	 * plus {"8","9"} becomes "3,8,9". With an empty array and no existing key, id is "" and
	 * substring(0,-1) throws; the exception is caught and printed, and the file keeps its previous
	 * contents.
	 */
	public static void handleDeletionInAAM(String[] resourceid) 
	{
	    FileOutputStream delmofos = null;
		try 
		{
		    File commands = new File(deleteDetailsFilePath);
		    commands.createNewFile();
		    Properties prop = new Properties();
		    try {
		    	FileInputStream fis = new FileInputStream(commands);
		    	try { prop.load(fis); } finally { fis.close(); }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		    String id = "";
		    if (prop.containsKey(deleteMonitorsKey))
		    {
		    	id = (String)prop.getProperty(deleteMonitorsKey)+",";	
		    }
		    for (int i=0;i < resourceid.length;i++)
		    {
		    	id = id + resourceid[i]+",";
		    }
		    prop.setProperty(deleteMonitorsKey, id.substring(0,id.length()-1));
		    delmofos = new FileOutputStream(commands);
		    prop.store(delmofos, "");
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(delmofos!=null)try
			{
				delmofos.close();
			}catch(Exception exc)
			{}
		}
	}
	
	/**
	 * Returns the ID of the first product whose name matches, or -1 when there is no row or the
	 * query fails. A null name is concatenated as the text null, so it matches only a product
	 * literally named "null".
	 */
	public static int getProdId(String prodName)
	{
		ResultSet rs = null;
		try { 
			AMConnectionPool.getInstance();
			// quotes are doubled so the name cannot end the SQL string literal
			String safeProdName = prodName == null ? null : prodName.replace("'", "''");
			rs = AMConnectionPool.executeQueryStmt("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME='"+safeProdName+"'");
			if(rs.next())
				return rs.getInt(1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return -1;
	}
	
	
	/**
	 * getSession() creates a session when none exists, so this never returns null because of a
	 * missing session, only because of a missing attribute.
	 */
	public static Properties getCustProp(HttpServletRequest request)
	{
		Properties custProp = null;
		if(request.getSession().getAttribute("custProp")!=null)
		{
			custProp = (Properties)request.getSession().getAttribute("custProp");
		}
		return custProp;
	}
	public static void setCustProp(HttpServletRequest request, Properties custProp)
	{
		// A null or empty value is ignored rather than stored, leaving any earlier selection in
		// place; clearCustProp is the way to remove it.
		if(custProp!=null && custProp.size()>0)
		{		
			request.getSession().setAttribute("custProp", custProp);
		}
	}
	
	public static Properties getSiteProp(HttpServletRequest request)
	{
		Properties siteProp = null;
		if(request.getSession().getAttribute("siteProp")!=null)
		{
			siteProp = (Properties)request.getSession().getAttribute("siteProp");
		}
		return siteProp;
	}
	public static void setSiteProp(HttpServletRequest request, Properties siteProp)
	{
		if(siteProp!=null && siteProp.size()>0)
		{
			request.getSession().setAttribute("siteProp", siteProp);
		}
	}
	/**
	 * Setting the attribute to null already removes it under the servlet API; the removeAttribute
	 * call afterwards repeats the removal.
	 */
	public static void clearCustProp(HttpServletRequest request)
	{
		request.getSession().setAttribute("custProp", null);
		request.getSession().removeAttribute("custProp");
	}
	public static void clearSiteProp(HttpServletRequest request)
	{
		request.getSession().setAttribute("siteProp", null);
		request.getSession().removeAttribute("siteProp");
	}
	
	public static Vector getSiteInfoObjectProps(String customerId){
		return getSiteInfoObjectProps(customerId, null);
	}
	
	/**
	 * customerId is parsed as a long before it is placed in SQL, so a null or non-numeric id
	 * throws, is printed, and yields an empty vector. Each row becomes a Properties holding only
	 * non-null columns under the keys siteId, siteName, customerId, contactperson and
	 * contactEmail.
	 */
	public static Vector getSiteInfoObjectProps(String customerId, String userName)
	{
		ResultSet rs = null;
		Vector<Properties> sitePropsVect = new Vector<Properties>();
		try
		{
			long custIdValue = Long.parseLong(customerId.trim());
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + custIdValue;
			/**
			* Restricting the resources based on sites assigned to user
			*/
			String condn = EnterpriseUtil.getSiteCondnForUser(customerId, userName);
			// An empty condition from getSiteCondnForUser adds no restriction, so every site of
			// the customer is returned.
			if(!condn.equals("")){
				sitePropsQuery = sitePropsQuery+ " AND " +condn;
			}
			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			Properties siteProps = null;
			while(rs.next())
			{
				siteProps = new Properties();
				String siteId = rs.getString("SITEID");
                if (siteId != null){
                    siteProps.setProperty("siteId", siteId);
                }
				String siteName = rs.getString("SITENAME");
                if (siteName != null){
                    siteProps.setProperty("siteName", siteName);
                }
                String customerID = rs.getString("CUSTOMERID");
                if (customerID != null){
                    siteProps.setProperty("customerId", customerID);
                }
				String contactPerson = rs.getString("CONTACTPERSON");
                if (contactPerson != null){
                    siteProps.setProperty("contactperson",contactPerson );
                }
				String contactMail = rs.getString("CONTACTEMAIL");
                if (contactMail != null){
                    siteProps.setProperty("contactEmail",contactMail );
                }
				sitePropsVect.add(siteProps);
			}
		}
		catch(Exception exx){
			exx.printStackTrace();
		}finally {
			try {
				if(rs != null)
					rs.close();
			}catch(Exception ex){
			}
		}
		return sitePropsVect;
	}
	
	/**
	 * A selected site takes precedence over a selected customer. Only the first key enumerated is
	 * used, and its value is taken as the site id; with several entries, which one comes first
	 * depends on Hashtable order. With neither selection the result is empty.
	 */
	public static Vector filterHAIds(HttpServletRequest request){
		Vector haIds_vector = new Vector();
		Properties siteProp = EnterpriseUtil.getSiteProp(request);
		if(siteProp!=null && siteProp.size()>0) {
			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			haIds_vector.add(siteId);
		}else {
			Properties custProp = EnterpriseUtil.getCustProp(request);
			if(custProp!=null && custProp.size()>0) {
				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				// For a customer, every site visible to the logged-in user contributes its siteId.
				Vector siteInfoVec = EnterpriseUtil.getSiteInfoObjectProps(custId+"", EnterpriseUtil.getLoggedInUserName(request));
				if(siteInfoVec!=null && siteInfoVec.size()>0) {
					for(int i=0;i<siteInfoVec.size();i++) {
						String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
						haIds_vector.add(siteId);
					}
				}
			}
		}
		return haIds_vector; 
	}

	
	/**
	* For a customer all the resources of the site should be retrieved
	*/
	public static Vector filterCustSpecificHAIds(HttpServletRequest request) {
		// With request parameter admin=true the session selection is ignored, and every site of
		// every customer the user may see is passed to DBUtil.getChildIDs along with the returned
		// vector. Otherwise the precedence is the same as in filterHAIds, with each chosen site
		// passed through getChildIDs instead of added directly.
		Vector haIds_vector = new Vector();
		Properties siteProp = getSiteProp(request);
		boolean isAdmin=false;
		if(request.getParameter("admin")!=null && request.getParameter("admin").equals("true")) {
			isAdmin=true;
		}
 	    if(isAdmin) {
			Properties custProps = getAllCustomerProps(getLoggedInUserName(request));
		    if(custProps!=null && custProps.size()>0) {
		    	Enumeration custEnum = custProps.keys();
				while(custEnum.hasMoreElements()) {
					String custId = custEnum.nextElement().toString();
					Vector siteInfoVec = getSiteInfoObjectProps(custId+"",getLoggedInUserName(request));
					if(siteInfoVec!=null && siteInfoVec.size()>0) {
						for(int i=0;i<siteInfoVec.size();i++) {
							String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
							DBUtil.getChildIDs(haIds_vector, siteId);
						}
					}	
				}
			}
			return haIds_vector;
		}
		
		if(siteProp!=null && siteProp.size()>0) {
			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			DBUtil.getChildIDs(haIds_vector, siteId);
		}else {
			Properties custProp = getCustProp(request);
			if(custProp!=null && custProp.size()>0) {
				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				Vector siteInfoVec = getSiteInfoObjectProps(custId+"",getLoggedInUserName(request));
				if(siteInfoVec!=null && siteInfoVec.size()>0) {
					for(int i=0;i<siteInfoVec.size();i++) {
						String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
						DBUtil.getChildIDs(haIds_vector, siteId);
					}
				}
			}
		}
		return haIds_vector; 
	}
	
	/**
	 * Resolves the selected site or customer to CHILDID values from AM_PARENTCHILDMAPPER. The ids
	 * are parsed with Integer.parseInt outside any try, so a non-numeric id throws
	 * NumberFormatException to the caller.
	 */
	public static Vector filterResourceIds(HttpServletRequest request){
		Vector resIds_vector = new Vector();
		Properties siteProp = EnterpriseUtil.getSiteProp(request);
		if(siteProp!=null && siteProp.size()>0) {
			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId),new Vector());
		}else {
			Properties custProp = EnterpriseUtil.getCustProp(request);
			if(custProp!=null && custProp.size()>0) {
				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				resIds_vector  = filterCustBasedResourceIds(Integer.parseInt(custId), EnterpriseUtil.getLoggedInUserName(request));
			}
		}
		return resIds_vector;
	}
	
	public static Vector filterCustBasedResourceIds(int custId)
	{
		return filterCustBasedResourceIds(custId, null);
	}
	
	/**
	 * Accumulates the children of every site into one vector; a child mapped under two sites
	 * appears twice.
	 */
	public static Vector filterCustBasedResourceIds(int custId, String userName)
	{
		Vector  siteInfoVec = EnterpriseUtil.getSiteInfoObjectProps(custId+"",userName);
		Vector filteredResIdVector = new Vector();
		if(siteInfoVec!=null && siteInfoVec.size()>0) {
			for(int i=0;i<siteInfoVec.size();i++) {
				String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
				filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId),filteredResIdVector);
			}
		}	
		AMLog.debug("filteredResIdVector in filterCustBasedResourceIds"+filteredResIdVector);
		return filteredResIdVector;
	}

	public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector) {			
		// Accepts null and then starts a new vector, so callers may either pass an accumulator or
		// let one be created.
		if(filteredResIdVector == null){
			filteredResIdVector = new Vector();
		}
		ResultSet rs = null;
		try{
			//if site is associated with sub site ..then ??
			// should check type = appl after getting childid
			rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID="+siteId);
			// Rows are appended to the caller's vector as they are read, so on a query error the
			// vector keeps the rows already read and is still returned.
			while(rs.next()){
				filteredResIdVector.add(rs.getString(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{	
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("filteredResIdVector in filterSiteBasedResourceIds"+filteredResIdVector);
		return filteredResIdVector;
	}
	
	

	public static String getLoggedInUserName(HttpServletRequest request){
		// Falls back to the principal's name when getRemoteUser is null, and returns null if
		// neither is available.
		String userName = request.getRemoteUser();
		if(userName == null && request.getUserPrincipal() != null){
			userName = request.getUserPrincipal().getName();
		}
		return userName;
	}	
	
	/**
	 * Builds a map of CUSTOMERID to CUSTOMERNAME, limited by getCustCondnForUser; on an error the
	 * rows read so far are returned.
	 */
	public static Properties getAllCustomerProps(String userName){
		ResultSet rs = null;
		Properties custProp = new Properties();
		try
		{
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = EnterpriseUtil.getCustCondnForUser(userName);

			if(!condn.equals("")){
				query = query+ " WHERE " +condn;
			}
			AMLog.debug("CUST:QRY getAllCustomerProps()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");
				custProp.setProperty(custId,custName);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception ex){
			}
		}
		return custProp;		
	}
	
	public static Properties getAllSiteProps(String customerId)
	{
		return getAllSiteProps(customerId, null);
	}
	
	/**
	 * Maps siteId to siteName, skipping rows where either is null, with the same numeric parsing
	 * of customerId and the same per-user site restriction as getSiteInfoObjectProps.
	 */
	public static Properties getAllSiteProps(String customerId, String userName)
	{
		AMLog.debug("getAllSiteProps called for "+customerId);
		ResultSet rs = null;
		Properties siteProps = new Properties();
		try
		{
			long custIdValue = Long.parseLong(customerId.trim());
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + custIdValue;
			/**
			*	If the user is customer user, return the sites which are allowed only
			*/
			String condn = EnterpriseUtil.getSiteCondnForUser(customerId, userName);
			if(!condn.equals("")){
				sitePropsQuery = sitePropsQuery+ " AND " +condn;
			}
			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			while(rs.next())
			{
				String siteId = rs.getString("SITEID");
				String siteName = rs.getString("SITENAME");
				if(siteId != null && siteName != null){
					siteProps.setProperty(siteId,siteName);
				}
			}
			AMLog.debug("siteProps"+siteProps);
		}
		catch(Exception exx)
		{
			exx.printStackTrace();
		}finally{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return siteProps;
	}
	
	public static String getCustCondnForUser(String userName) {
		// Returns an empty string, meaning no WHERE clause, for a null or empty user name, for
		// users privileged to all components, for user types other than "custuser", and for a
		// custuser with no privileged customers. Otherwise it returns, for example, "CUSTOMERID in
		// (1,4)".
		String condn = "";
		if(userName == null || userName.equals("")){
			return condn;
		}
		/**
		*	Check whehter the user is super admin or custom role user.
		*	If he is custom role user, check whether he is customer user
		*/
		boolean isPrivilegedToAllComponents = (new It360SPUserManagementUtil()).isPrivilegedToAllComponents(userName);
		AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents +"for user "+userName);
		if(!isPrivilegedToAllComponents){
			String userType = (new It360SPUserManagementUtil()).getUserType(userName);
			if(userType != null && userType.equals("custuser")){
				/**
				*	Get Privileged customer for this user
				*/
				Hashtable privilegedCustProps = (new It360SPUserManagementUtil()).getPrivilegedCustomersForUser(userName);
				if(privilegedCustProps != null && !privilegedCustProps.isEmpty()){
					AMLog.debug("privilegedCustProps:"+privilegedCustProps);
					Vector custIdsVec = new Vector(privilegedCustProps.keySet());
					condn = getCondition("CUSTOMERID",custIdsVec);
				}
			}
		}		
		return condn;
	}
	
	public static String getSiteCondnForUser(String custId, String userName) {
		// Mirrors getCustCondnForUser, but asks for the user's privileged sites within custId and
		// produces a SITEID condition, e.g. "SITEID in (2,7)".
		String condn = "";
		if(userName == null || userName.equals("")){
			return condn;
		}
		/**
		*	Check whehter the user is super admin or custom role user.
		*	If he is custom role user, check whether he is customer user
		*/
		boolean isPrivilegedToAllComponents = (new It360SPUserManagementUtil()).isPrivilegedToAllComponents(userName);
		AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents +"for user "+userName);
		if(!isPrivilegedToAllComponents){
			String userType = (new It360SPUserManagementUtil()).getUserType(userName);
			if(userType != null && userType.equals("custuser")){
				/**
				*	Get privileged sites of the customer for this user
				*/
				Hashtable privilegedSiteProps = (new It360SPUserManagementUtil()).getPrivilegedSitesOfCustomerForUser(userName,custId);
				if(privilegedSiteProps != null && !privilegedSiteProps.isEmpty()){
					Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
					condn = getCondition("SITEID",siteIdsVec);
				}
			}
		}		
		return condn;
	}
	
	/**
	 * Joins values with commas and closes the parenthesis after the last one, e.g. ("SITEID",
	 * [3,7]) gives "SITEID in (3,7)". An empty vector gives "SITEID in (-10)" so the clause still
	 * parses. Values are appended unquoted through toString, so they must be numeric.
	 */
	public static String getCondition(String column, Vector v) {
		StringBuffer sb = new StringBuffer(column + " in (");
		if(v.size()>0) {
			for(int i=0;i<v.size();i++){
				if(i+1==v.size()) 
					sb.append(v.get(i)+")");
				else
					sb.append(v.get(i)+",");
			}
	     }
		else {
			sb.append("-10)");
		}			
		return sb.toString();
	}
	
	/**
	 * Always passes fromCentral=true, so the ticket is requested from the given host and port.
	 */
	public static String getTicketFromProbe(String hostname,String port,String username,String password) {
		return  getTicket(hostname,port,username,password,true);
	}
	
	
	/**
	 * Posts the credentials as form parameters to CentralProbeCommServlet and returns the response
	 * body only when the status is 200; any other status or an exception returns null. With
	 * fromCentral false, hostname and port are ignored and this server's own URL from getApmUrl is
	 * used. The connection is released in finally.
	 */
	public static String getTicket(String hostname,String port,String username,String password,boolean fromCentral) {
		String probeUrl = "";
		if(fromCentral){
			probeUrl = "https://"+hostname+":"+port;
		}
		else{
			probeUrl = getApmUrl();
		}
		String getTicketServlet =probeUrl+"/servlet/CentralProbeCommServlet?requestFor=getConsoleLoginTicket";
		PostMethod methodToGetConsoleTicket = null;
		String ticketIssuedByProbe = null;
		try{
			methodToGetConsoleTicket = new PostMethod(getTicketServlet);
			methodToGetConsoleTicket.addParameter("username", username);
			methodToGetConsoleTicket.addParameter("password", password);
			int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(methodToGetConsoleTicket);
			if (respCode == 200) {//got the response		
				ticketIssuedByProbe = methodToGetConsoleTicket.getResponseBodyAsString();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (methodToGetConsoleTicket != null){
				methodToGetConsoleTicket.releaseConnection();
			}
		}
		return ticketIssuedByProbe;
	}	
	
	public static String getApmUrl() {
		String apmUrl = null;
		try {
			String protocol = "http";
			String webPort = System.getProperty("webserver.port");
			if (EnterpriseUtil.isSslEnabled) {
				protocol = "https";
				webPort = System.getProperty("ssl.port");
			}
			String hostName = Constants.getAppHostName();
			apmUrl = protocol + "://" + hostName + ":" + webPort;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apmUrl;
	}
}
