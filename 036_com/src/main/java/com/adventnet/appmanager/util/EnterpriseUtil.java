/*
 * Holds the process-wide state of a server in a distributed deployment as static fields, and
 * offers static helpers that act on that state. A server is an admin, a managed or a normal
 * server, and most helpers branch on that. Managed servers queue SQL update queries in a conf file
 * through addUpdateQueryToFile, and syncUpdates later writes them to a caller's writer and deletes
 * the file; two in-progress flags keep the two apart. Report tables move from a managed server to
 * the admin through MySQL OUTFILE dumps that are then loaded on the admin with LOAD DATA, and
 * license details are fetched over HTTPS from the admin or standby admin server. Customer and site
 * scoping for web requests is kept in the HTTP session, turned into SQL IN conditions per user,
 * and used to filter group and resource ids.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.NVPair;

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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;

public class EnterpriseUtil {

    /**
     * Set by syncUpdates while it reads the pending-query file; addUpdateQueryToFile waits on it
     * before rewriting that file.
     */
    private static boolean queryUpdateinProgress = false;
    /**
     * Set by addUpdateQueryToFile while it rewrites the pending-query file; syncUpdates waits on
     * it before reading.
     */
    private static boolean queryAdditioninProgress = false;
    /**
     * Built once at class load from the webnms.rootdir system property; if that property is unset,
     * string concatenation makes the path begin with "null".
     */
    public static String updateQueriesFilename = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "updatequeries.conf";
    /**
     * Start of this server's resource-id block, kept as a decimal string; getManagedServerIndex
     * divides it by RANGE and isResourceRunningInAdmin compares ids against it, so the default
     * 10000000 gives index 1.
     */
    private static String START_RESID_RANGE = "10000000"; 
    /**
     * Width of each server's id block: a block starting at 30000000 gives index 30000000 /
     * 10000000 = 3 in getManagedServerIndex and in syncAdminMGAssociatedMonitorsInAllMAS.
     */
    public static int RANGE = 10000000;
    public static int telnetLoginTimeOut=30000;
    /**
     * Admin host and port stay "N.A" until set; the no-argument overloads of
     * synchReportsTablesToAdminServer and upgradeLicenseFromAdminServer use these stored values.
     */
    private static String ADMIN_HOST = "N.A";
    private static String ADMIN_PORT = "N.A";
    /**
     * Standby admin address, used by upgradeLicenseFromAdminServer as the other target to retry
     * when a connection is refused.
     */
    private static String standbyAdminHost = "N.A";
    private static String standbyAdminPort = "N.A";
	/**
	 * These role flags are public and have no setters here, so callers assign them directly;
	 * isManagedServer, isAdminServer and isSslEnabled only read them.
	 */
	public static boolean isManagedServer = false;
	public static boolean isSslEnabled = false ;
	public static boolean isAdminServer = false ;
	public static boolean dataArchiveInProgress = false;
	public static boolean synchReportsDataNow = true;
	private static boolean synchDailyReport = true;
	/**
	 * Server type codes; SERVERTYPE starts as NORMAL_SERVER, but setServerType accepts any string.
	 */
	public static String MANAGED_SERVER = "MAS";
	public static String ADMIN_SERVER = "AAM";
	public static String NORMAL_SERVER = "NORM";

	public static boolean isIt360MSPEdition = false;
	/**
	 * Raised to true by isIt360MSPAdminServer and isIt360MSPManagedServer when the edition flag
	 * and the matching role flag both hold.
	 */
	public static boolean isIt360MSPAdminServer=false;
	public static boolean isIt360MSPManagedServer=false;
	public static String editionType="";
       
    private static String SERVERTYPE = EnterpriseUtil.NORMAL_SERVER;
    /**
     * Properties file in which addBAsForDelete and handleDeletionInAAM append ids, as
     * comma-separated lists under deleteBAKey and deleteMonitorsKey.
     */
    public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "delete_commands.list";
    public static String deleteMonitorsKey = "deleteMonitors";
    public static String deleteBAKey = "deleteBA";
    private static boolean upgradeRequired = false;
    private static boolean adminServerEdited = false;
    private static boolean uriCollectorAccess = false;
    /**
     * Stays -1 until setAdminServerMonitorsCountForManagedServerValidation stores a count.
     */
    private static int adminServerMonitorsCountForManagedServerValidation = -1;
    private static boolean upgradedFrom6 = false;
    private static String servicePacksList = "";
    public static final String ENTERPRISE_USERNAME = "systemadmin_enterprise";
    public static final String REPORT_USERNAME = "reportadmin";
    public static boolean useProxyForMASImage = true;
    private static boolean canEventMgrStart = false;
    private static boolean shouldDeleteSqlFile = true;
    /**
     * These three tables are replaced whole by their setters, and the getters hand back the same
     * instance, so callers share and mutate one table.
     */
    public static Hashtable disableTable = new Hashtable();
    public static Hashtable masDcProgressStatusTable = new Hashtable();
    public static Hashtable masQuickSynchStatusTable = new Hashtable();
    
    /**
     * Default group ids; setSnapShotGroupId overwrites each one with the RESOURCEID found in
     * AM_ManagedObject for the matching type.
     */
    public static String mailServerGroupId = "7";
    public static String transMonGroupId = "8";
    public static String erpMonGroupId = "9";
    /**
     * Starts true, so the admin server counts as running until setAdminServerStatus records
     * otherwise.
     */
    private static boolean isAdminServerRunning = true;
    private static boolean isMASRegistered = false;
    private static boolean adminSyncEnabled = false;
    
    /**
     * Tab names that getSelectedTab returns for the tab numbers it recognises.
     */
    public static final String SERVER_TAB="Server";
    public static final String APPLICATION_TAB="Application";
    public static final String NETWORK_TAB="Networks";
    public static final String ADMIN_TAB="Admin";
    
    static{
    	// The lock file path is relative to the process working directory; its presence raises the
    	// managed-server license upgrade flag, and it is deleted right away so the flag is raised
    	// once per lock file.
    	File licenseUpgradeLockFile = new File("." + File.separator + "classes" +File.separator+ "ugLe.lock");
    	if(licenseUpgradeLockFile.exists()){
    		EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(true);
    		boolean licenseFileDeleted = licenseUpgradeLockFile.delete();
    		System.out.println(" Enterprise : License Upgrade needed for all Managed Servers as it was updated by command line in Admin Server. " +licenseFileDeleted);
    	}
    }
/**
 * Cached managed-server descriptions, each a Map like those built by getDistributedServers;
 * syncAdminMGAssociatedMonitorsInAllMAS falls back to the database when this is empty.
 */
public static List masListInfo = new ArrayList();
    
    public static void setListOfManagedServerInfo(List info){
    	masListInfo = info;
    }
    
    public static List getListOfManagedServerInfo(){
    	return masListInfo;
    }
    
    public static void setAdminSyncEnableStatus(boolean flag){
    	EnterpriseUtil.adminSyncEnabled = flag;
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
    
    /**
     * Records the running status of the admin server.
     * @param status
     */
    public static void setAdminServerStatus(boolean status){
    	isAdminServerRunning = status;
    }
    
    /**
     * Returns the last recorded running status of the admin server.
     * @return
     */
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
    public static void setDataArchiveInProgress(boolean archiveInProgress){
    	dataArchiveInProgress = archiveInProgress;
    }   
    public static boolean getDataArchiveInProgress(){
    	return dataArchiveInProgress ;
    }
    public static void setSynchReportsDataNow(boolean synchNow){
    	synchReportsDataNow = synchNow;
    }
    public static boolean getSynchReportsDataNow(){
    	return synchReportsDataNow ;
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
    public static void setAdminServerHost(String ADMIN_HOST_ARG){
    	ADMIN_HOST = ADMIN_HOST_ARG;
    }
    public static String getAdminServerHost(){
        return ADMIN_HOST;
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
    public static void setLicenseUpgradeRequiredForManagedServers(boolean upgradeRequiredArg){
    	upgradeRequired = upgradeRequiredArg;
    }
    public static boolean isLicenseUpgradeRequiredForManagedServers(){
    	return upgradeRequired;
    }
    public static void settelnetLoginTimeout(int loginTimeOut){
    	telnetLoginTimeOut=loginTimeOut;
    }
    public static int gettelnetLoginTimeout(){
    	return telnetLoginTimeOut;
    }    
    public static String getServerTypeDisplayName(){
    	
    	// The admin check comes first, so if both role flags are true the admin label is returned;
    	// with neither set the standalone label is used.
    	if(isAdminServer()){
    		return FormatUtil.getString("am.webclient.support.systeminformation.adminserver");
    	}else if(isManagedServer()){
    		return FormatUtil.getString("am.webclient.support.systeminformation.managedserver");
    	}
    	return FormatUtil.getString("am.webclient.support.systeminformation.standalone");
    }
    public static boolean isAdminServer(){
    	return isAdminServer ;
    }
    public static boolean isManagedServer(){
    	return isManagedServer ;
    }
    
    public static String getEditionType(){
   	 return editionType;
	}
	public static boolean isIt360MSPEdition() {
		return isIt360MSPEdition;
	}
    /**
     * 	isIt360MSPAdminServer defines whether its IT360ManagedServiceProvider ADMIN or Not
     *@return boolean
     */	
	public static boolean isIt360MSPAdminServer(){
		// The field is only ever set to true here, and it is returned as is when the edition or
		// admin flag does not hold.
		if(isIt360MSPEdition() && isAdminServer()){
			isIt360MSPAdminServer = true;
		}
		return isIt360MSPAdminServer ;
	}
	 /**
		 * 	isIt360MSPManagedServer defines whether its IT360ManagedServiceProvider Managed Server Or Not
		 *@return boolean
		 */	
		public static boolean isIt360MSPManagedServer(){
			// The field is only ever set to true here, and it is returned as is when the edition
			// or managed flag does not hold.
			if(isIt360MSPEdition() && isManagedServer()){
				isIt360MSPManagedServer = true;
			}
			return isIt360MSPManagedServer ;
		}
	
		/**
		 * Returns the customer and site of the schedule with the given id.
		 * @param scheduleid
		 * @return ArrayList holding the customer followed by the site
		 */
		
		public static ArrayList getCustomerSiteFromScheduleDetails(String scheduleid){
		// The list stays empty when no row matches or any step fails; otherwise it has exactly two
		// entries, the customer at index 0 and the site at index 1.
		ArrayList al = new ArrayList();
		ResultSet rs = null;
		try{
			// Long.parseLong accepts only a numeric id, after trimming; a non-numeric or null id
			// throws, is caught below, and yields the empty list.
			String custQuery = "SELECT CUSTOMER, SITE FROM SCHEDULEDETAILS_CUSTOMER where ID="+Long.parseLong(scheduleid.trim());
			rs = AMConnectionPool.executeQueryStmt(custQuery);
			if(rs.next()){
				al.add(rs.getString("CUSTOMER"));
				al.add(rs.getString("SITE"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(rs !=null){
					rs.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
			return al;
		}
		
		/**
		 * Looks the customer management class up by name at run time and calls its
		 * filterSiteBasedResourceIds with the site id as a string; returns null when the class or
		 * method is absent or the call throws.
		 */
		public static Vector getResourceIdsForSite(int site){
			Vector resourceids = null;
			Object returnFromMethod = null;
			try {
				String className = "com.calvodex.it360.sp.customermanagement.CustomerManagementAPI";
			    String methodName = "filterSiteBasedResourceIds";
			    Class it360Class = Class.forName(className);
			    // The method is looked up by its exact parameter types (String, Vector), so a
			    // signature with other types fails with NoSuchMethodException and the result is
			    // null.
			    Method it360Method = it360Class.getMethod(methodName, new Class[]{String.class, Vector.class});
			    returnFromMethod = it360Method.invoke(it360Class, new Object[]{Integer.toString(site),resourceids});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return (Vector) returnFromMethod;
		}
		public static boolean isSslEnabled(){
			return isSslEnabled;
		}
	
	
    /**
     * Only a managed server records queries; on other server types the call does nothing. This
     * method and syncUpdates are both static synchronized, so they share the class lock.
     */
    public static synchronized void addUpdateQueryToFile(String updateQuery){
    	if(isManagedServer()){
	    	boolean returnValue = false;
	    	try{
	    		queryAdditioninProgress = true;
	    		// Waits in one-second steps while syncUpdates is reading; after 25 tries, about 25
	    		// seconds, it logs and carries on writing anyway.
	    		if(queryUpdateinProgress){
	    			int counter = 0;
	    			int RETRIES_COUNT = 25;
	    			while(queryUpdateinProgress){
	    				if(counter >= RETRIES_COUNT){
	    					AMLog.debug("Enterprise : OOooops!! "+RETRIES_COUNT+" attempts failed for adding update query "+updateQuery+". I give up!!!");
	    					break;
	    				}
	    				// An interruption here throws InterruptedException, which the outer catch
	    				// logs, and the query is not added.
	    				Thread.sleep(1000);
	    				counter++;
	    			}
	    		}
	    		// Reads the whole existing file into memory first, because the FileWriter below
	    		// opens the same path without append mode and would truncate it.
	    		String initialSourceArg = "";
	    		RandomAccessFile rda = null;
	    		try{
		    		File f = new File(updateQueriesFilename);
		    		if(f.exists()){
		    			rda = new RandomAccessFile(updateQueriesFilename, "r");
		    			// The file length is cast to int, so the whole file must fit in one byte
		    			// array.
		    			byte bt[] = new byte[(int)rda.length()];
		    			rda.readFully(bt);
		    			initialSourceArg = new String(bt);
		    		}
	    		}
	    		finally{
	    			if(rda != null){
	    				try{
	    					rda.close();
	    				}catch(Exception ex){
	    				}
	    			}
	    		}
		    	PrintWriter out = null;
		    	returnValue = true;
		    	FileWriter fout = new FileWriter(updateQueriesFilename);
		    	out = new PrintWriter(fout);
		    	// Each query is written with a ';' and a newline, and println adds another line
		    	// end, so "update X" is stored as "update X;" followed by a blank line;
		    	// syncUpdates skips blank lines when it reads the file back.
		    	out.println(initialSourceArg+updateQuery+";\n");
		    	out.close();
	    	}catch(Exception ee){
	    		AMLog.debug("Enterprise : Unable to add update query "+updateQuery+" due to "+ee.getMessage());
	    		ee.printStackTrace();
	    	}finally{
	    		// Cleared in finally so that a failed write does not leave syncUpdates waiting for
	    		// the full retry count.
	    		queryAdditioninProgress = false;
	    	}
    	}
    }
    
    /**
     * Integer division of the start range by RANGE: "20000000" gives 2 and "25000000" also gives
     * 2; a non-numeric start range is logged and 0 is returned.
     */
    public static int getManagedServerIndex(){
    	int serverId = 0;
    	String resourceid = EnterpriseUtil.getDistributedStartResourceId();
    	try{
    		serverId = (Integer.parseInt(resourceid)) / EnterpriseUtil.RANGE ;
    	 }catch(Exception e){
    		e.printStackTrace();
    	}
    	return serverId;
    }
    
    /**
     * Integer division of the given range by RANGE, so any value below 10000000 gives 0; the
     * starting value 1 is returned only if the division throws, which happens when RANGE has been
     * set to 0.
     */
    public static int getManagedServerIndex(int range){
    	int serverId = 1;
    	try{
    		serverId = range / EnterpriseUtil.RANGE ;
    	 }catch(Exception e){
    		e.printStackTrace();
    	}
    	return serverId;
    }
    
    /**
     * The writer must be a PrintWriter, since each query is followed by a cast to PrintWriter and
     * println; any other Writer throws ClassCastException after the first write. Exceptions from
     * reading or writing propagate to the caller.
     */
    public static synchronized void syncUpdates(Writer writer)throws Exception{
    	// Waits in one-second steps while addUpdateQueryToFile is rewriting the file, giving up
    	// after 10 tries and reading whatever is there.
    	if(queryAdditioninProgress){
    		int counter = 0;
    		int RETRIES_COUNT = 10;
    		while(queryAdditioninProgress){
    			if(counter >= RETRIES_COUNT){
    				AMLog.debug("Enterprise: OOOooops!! "+RETRIES_COUNT+" attempts failed for reading update query file. I give up!!!");
    				break;
    			}
    			Thread.sleep(1000);
    			counter++;
    		}
    	}
    	queryUpdateinProgress = true;
    	try{
    	File f = new File(updateQueriesFilename);
    	if(f.exists()){
	    	BufferedReader br = new BufferedReader(new FileReader(updateQueriesFilename));
	    	try{
	    	String updateQ = null;
	    	while((updateQ=br.readLine()) != null){
	    		// Lines are trimmed and blank ones skipped, which drops the empty separator lines
	    		// that addUpdateQueryToFile writes after each query.
	    		updateQ = updateQ.trim();
	    		if(!updateQ.equals("")){
	    			writer.write(updateQ);
	    			((PrintWriter)writer).println();
	    		}
	    	}
	    	}finally{
	    	br.close();
	    	}
	    }
    	// Deleting only after all lines are copied means an exception during copying skips the
    	// delete, so the queries stay queued for the next call; a missing file makes the delete a
    	// no-op.
    	f.delete();
    	}finally{
    	// Always cleared, even when reading fails, so addUpdateQueryToFile is not left waiting.
    	queryUpdateinProgress = false;
    	}
    }
    /**
     * Appends one BA id to the comma list under deleteBAKey: with "5,7" stored, adding 9 stores
     * "5,7,9". The file is created first if missing so that loading it does not fail.
     */
    public static void addBAsForDelete(String haID){
      	FileOutputStream deleteFos = null;
        try{
 	      	File commands = new File(deleteDetailsFilePath);
	        	commands.createNewFile();
	        	Properties prop = new Properties();
	        	try{
	        		FileInputStream fis = new FileInputStream(commands);
	        		// A load failure is only logged, so the method then writes a list that holds
	        		// just the new id and any other keys are lost.
	        		try { prop.load(fis); } finally { fis.close(); }
	        	}catch(Exception ex){
	        		ex.printStackTrace();
	        	}
	        	String haids = "";
	        	if(prop.containsKey(deleteBAKey)){
	        		haids = prop.getProperty(deleteBAKey)+",";
	        	}
	        	haids += haID+",";
	        	// The trailing comma left by the loop-free concatenation is cut off before
	        	// storing.
	        	prop.setProperty(deleteBAKey, haids.substring(0, haids.length()-1));
	        	// Properties.store rewrites the whole file, so every key loaded above is written
	        	// back along with the changed one.
	        	deleteFos = new FileOutputStream(commands);
	        	prop.store(deleteFos, "");
        	}catch(Exception ee){
        		ee.printStackTrace();
        	}finally{
        		if(deleteFos != null){
        			try{ deleteFos.close();}catch(Exception exc){}
        		}
        	}
        }
    public static String getUniqueFileName(){
    	// Month names are indexed by Calendar.MONTH, which runs from 0 for January to 11 for
    	// December.
    	String Months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    	Calendar rightNow = Calendar.getInstance();
    	// Fields are joined with underscores and not zero-padded: month name, day, year, hour of
    	// day, minute, second, millisecond; two calls in the same millisecond return the same
    	// name.
    	String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE)+ "_" + 
    	rightNow.get(Calendar.YEAR)+"_" + rightNow.get(Calendar.HOUR_OF_DAY)+"_" + rightNow.get(Calendar.MINUTE)+"_" +
    	rightNow.get(Calendar.SECOND)+"_" + rightNow.get(Calendar.MILLISECOND);

    	String fileName = "mas_sql_"+uniqueTimeStr+".sql";
    	return fileName;
    }
    
    /**
     * Compares the remote build number and the local product.build.number as integers; a value
     * that does not parse, including one with spaces, is logged and gives false.
     */
    public static boolean isCompatibleBuild(String buildNumberFromRemoteMachine){
    	try{
    		if(Integer.parseInt(buildNumberFromRemoteMachine) == 
    			Integer.parseInt(FormatUtil.getString("product.build.number"))){
    			AMLog.debug("Enterprise : Build number from remote machine is "+buildNumberFromRemoteMachine+" and is compatible with current build");
    			return true;
    		}
    		AMLog.debug("Enterprise : Build number from remote machine "+buildNumberFromRemoteMachine+" and "+FormatUtil.getString("product.build.number")+" did not match and hence communication is not allowed");
    	}catch(Exception ee){
    		AMLog.debug("Enterprise : Build Number mismatch for "+buildNumberFromRemoteMachine+". Refer Stack Trace");
    		ee.printStackTrace();
    	}
    	return false;
    }   
    
    
    /**
     * Connects to the managed server's MySQL, whose port is learned from that server's
     * synchToAdmin servlet, and dumps report tables into OUTFILEs named
     * SyncToAdmin_<table>_<time>.txt. MySQL writes these on the database host, resolving a
     * relative name against the database's data directory, and refuses to overwrite an existing
     * file, so each run needs a fresh time value.
     */
    public static void insertReportsTableIntoFileInMASServer(String masHost, String masPort, String time, long range) throws Exception{
        String mySQLPort = getMySQLPort(masHost,masPort);
        Statement stmt = getStatement(mySQLPort,masHost);
        try{
        ArrayList<String> allTableNamesList = new ArrayList<String>();
        allTableNamesList.add("AM_ManagedObjectData");
        allTableNamesList.add("AM_ManagedObjectHistoryData");
        allTableNamesList.add("AM_EventHistoryData");
        // Rows with RESID -1 are deleted on the managed server before the dump, so they are not
        // exported.
        String deleteQuery = "delete from AM_ManagedObjectHistoryData where RESID = -1";
        System.out.println("delete QueryYYYYYYYYYYYY ======>>>>>> "+deleteQuery);
        stmt.execute(deleteQuery);
        // Adds every archive table flagged for archiving or reports to the three fixed tables; the
        // query runs on the remote statement, so the list reflects the managed server's schema.
        String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
        ResultSet rs = stmt.executeQuery(sql);
        while(rs.next()){
        	String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
        	allTableNamesList.add(tableName);
        }
        rs.close();
        String outFileName = null;
        String selectQuery = null;
        for(String tableName : allTableNamesList){
        	outFileName = "SyncToAdmin_"+tableName+"_"+time+".txt";
        	// replaceAll's regex "\\\\" matches one backslash and its replacement writes two, so a
        	// path such as a\b becomes a\\b and survives as a MySQL string literal.
        	selectQuery = "select * from "+tableName+" into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
        	System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
        	stmt.execute(selectQuery);
        }
        outFileName = "SyncToAdmin_Event_"+time+".txt";
    	// Event and monitor rows are limited to ids above range, the bound the caller passes;
    	// Event rows in the listed categories are left out.
    	selectQuery = "select * from Event where ID >"+range+" and CATEGORY NOT IN (7000,7001,7080,7081,7010,7011,7020,7021,7070,7071,7040,7041,7030,7031,7050,7051) into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
    	System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
    	stmt.execute(selectQuery);
        outFileName = "SyncToAdmin_AM_ManagedObject_"+time+".txt";
    	// Monitors whose TYPE ends in TEMPLATE are excluded from the dump.
    	selectQuery = "select * from AM_ManagedObject where RESOURCEID >"+range+" AND TYPE NOT LIKE '%TEMPLATE' into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
    	System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
    	stmt.execute(selectQuery);
        outFileName = "SyncToAdmin_AM_HOLISTICAPPLICATION_"+time+".txt";
    	selectQuery = "select * from AM_HOLISTICAPPLICATION where HAID >"+range+" into OUTFILE '"+outFileName.replaceAll("\\\\","\\\\\\\\")+"'";
    	System.out.println("Select QueryYYYYYYYYYYYYy =======>>>>>>> "+selectQuery);
    	stmt.execute(selectQuery);
        }finally{
    	// getStatement opens a new connection for each call, so this method owns it and closes
    	// both the statement and its connection, even when a query fails.
    	Connection con = stmt.getConnection();
    	stmt.close();
    	con.close();
        }
    }
    
    public static void synchReportsTablesToAdminServer(String time, List adminTablelist) throws Exception{
        // Uses the stored admin host and port, which are "N.A" until setAdminServerHost and
        // setAdminServerPort are called.
        synchReportsTablesToAdminServer(ADMIN_HOST,ADMIN_PORT, time, adminTablelist);
    }
    
    /**
     * Loads the SyncToAdmin files, expected in the local AMDB data directory and named as
     * insertReportsTableIntoFileInMASServer names them for the same time value, into the admin
     * server's MySQL. The archive table list comes from the local pool, not from the admin
     * connection.
     */
    public static void synchReportsTablesToAdminServer(String adminHost, String adminPort, String time, List admintableList) throws Exception{
        String dataBasePath = System.getProperty("webnms.rootdir")+File.separator+"mysql"+File.separator+"data"+File.separator+"AMDB";
        String mySQLPort = getMySQLPort(adminHost, adminPort);
        Statement stmt = getStatement(mySQLPort,adminHost);
        try{
        ArrayList<String> allTableNamesList = new ArrayList<String>();
        allTableNamesList.add("AM_ManagedObjectData");
        allTableNamesList.add("AM_ManagedObjectHistoryData");
        allTableNamesList.add("AM_EventHistoryData");
        allTableNamesList.add("Event");
        allTableNamesList.add("AM_ManagedObject");
        allTableNamesList.add("AM_HOLISTICAPPLICATION");
        String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
        ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
        while(rs.next()){
        	String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
        	allTableNamesList.add(tableName);
        }
        rs.close();
        for(String tableName : allTableNamesList){
        	String filePath = dataBasePath+File.separator+"SyncToAdmin_"+tableName+"_"+time+".txt";
        	System.out.println("FilePath ========== =====>>>>>>>>> "+filePath);
        	try{
	        	// MinMaxAvgData tables not in admintableList are created first with a fixed
	        	// schema; the list is compared in lower case, so it must hold lower-case names. A
	        	// failed CREATE is logged and the load is still tried.
	        	if((tableName.indexOf("MinMaxAvgData") != -1)
        			&& (!admintableList.contains(tableName.toLowerCase()))){
        			String query = "create table "+tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
        			System.out.println("CREATING NEW TABLE "+tableName);
    				stmt.execute(query);
    			}
        	}catch(Exception exc){
        		exc.printStackTrace();
        	}
        	// LOCAL INFILE makes the MySQL client read the file from this machine and send it to
        	// the admin database.
        	String insertQuery = "LOAD DATA LOCAL INFILE '"+filePath.replaceAll("\\\\","\\\\\\\\")+"' INTO TABLE "+tableName+"";
        	System.out.println("Insert QueryYYYYYYYYYYYYYy =========>>>>> "+insertQuery);
        	try{
        		stmt.execute(insertQuery);
        		// The dump file is deleted whether the load succeeds or fails, so a failed table
        		// is not retried from the same file.
        		File f = new File(filePath);
        		if(f.exists()){
        			f.delete();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
	        	try{
	        		File f = new File(filePath);
	        		if(f.exists()){
	        			f.delete();
	        		}
	        	}catch(Exception exc){}
        	}
        }
        }finally{
        Connection con = stmt.getConnection();
        stmt.close();
        con.close();
        }
    }
    
    /**
     * Asks the server's synchToAdmin servlet over HTTPS for its MySQL port and returns the last
     * line of the response; "13326" is returned only when the response body is empty. Connection
     * failures propagate to the caller.
     */
    public static String getMySQLPort(String host, String port) throws Exception{
    	String mySQLPort = "13326";
    	String filePath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
        String url = "https://"+host+":"+port+"/servlet/synchToAdmin";
        URL server = new URL(url);
        HttpURLConnection con = new HttpURLConnection(server);
        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line = null;
        while((line = br.readLine()) != null){
        	mySQLPort = line;
        }
        br.close();
        return mySQLPort;
    }
    
    /**
     * Loads the MySQL driver by class name, opens a new connection to the AMDB database on the
     * given host and port as user root, and returns a statement on it; the caller must close both
     * the statement and statement.getConnection().
     */
    public static Statement getStatement(String mySQLPort, String host) throws Exception{
    	Connection con = null ;
	    Driver d = null;
    	String urlName = null;
    	String driverName = null;
    		driverName = "org.gjt.mm.mysql.Driver";
    		d = (Driver)Class.forName(driverName).newInstance();
    		urlName = "jdbc:mysql://"+host+":"+mySQLPort+"/AMDB";
        	Properties p1 = new Properties();
        	p1.put("user","root");
        	p1.put("password", "<mysql-password>");
        	
        	con = d.connect(urlName, p1);
    	System.out.println("Connected to MySQL Successfully ........");
    	return con.createStatement();
    }
    
    public static void upgradeLicenseFromAdminServer()throws Exception{
    	// Uses the stored admin address and the local build number, which the admin's
    	// WieldFeedServlet receives as the bn parameter.
    	EnterpriseUtil.upgradeLicenseFromAdminServer(ADMIN_HOST, ADMIN_PORT, FormatUtil.getString("product.build.number"));
    }
    
    /**
     * Downloads the admin's license XML over HTTPS only when the file is not already present, then
     * validates it with Validation and copies it into place on success. The XML file is deleted in
     * finally, so every call that reaches the download step fetches it again.
     */
    public static void upgradeLicenseFromAdminServer(String adminHost, String adminPort, String buildNumber)throws Exception{
    	String adminXmlLicensePath = System.getProperty("webnms.rootdir")+File.separator+"classes"+File.separator+"AdminWieldDetails.xml";
    	File licenseXmlFromAdmin = new File(adminXmlLicensePath);
    	BufferedWriter out = null;
    	BufferedReader br = null;
    	Exception ee = null;
    	try{
	    	if(!licenseXmlFromAdmin.exists()){
	    		out = new BufferedWriter(new FileWriter(licenseXmlFromAdmin));
	    		String url = "https://"+adminHost+":"+adminPort+"/servlet/WieldFeedServlet?bn="+buildNumber;
	            URL server = new URL(url);
	            HttpURLConnection con = new HttpURLConnection(server);
	            con.setRequestProperty("Content-Type", "text/xml");
	            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
	            String line = null;
	            while((line = br.readLine()) != null){
	            	// readLine strips line ends and none are written back, so the XML is saved as
	            	// one line.
	            	out.write(line);
	            }
	            EnterpriseUtil.closingReaders(out, br);
	    	}
    		CMDClass cmd = new CMDClass();
            Vector users = cmd.getUserList(adminXmlLicensePath);
            // A file with no users throws here; the generic catch keeps that exception and finally
            // rethrows it after cleanup.
            if (users == null || users.size() == 0) {
                 throw new Exception("Enterprise : Invalid License File.....");
            }
            String user = (String) users.elementAt(0);
            LUtil.setISMP(true);
            Wield.getInstance();
            Validation valid = Validation.getInstance();
            System.setProperty("IsWeb", "true");
            boolean success = valid.doValidation(".", user, adminXmlLicensePath, false, false);
            // A failed validation is only printed, with LUtil's error code and messages; no
            // exception is thrown for it.
            if (success) {
                     System.out.println("Enterprise : Licensing upgrade success");
                     valid.copyLicenseFile(".", adminXmlLicensePath);
            } else {
                     System.out.println("Enterprise : Licensing upgrade failure");
                     System.out.println("The error code "+LUtil.getErrorCode());
                     System.out.println("The error message "+LUtil.getErrorMessage());
                     System.out.println("The error code "+LUtil.getDetailedErrorMessage());
            }
    	}catch(ConnectException ce){
    		String isConsole = System.getProperty("isConsole");
    		ce.printStackTrace();
    		EnterpriseUtil.closingReaders(out, br);
    		licenseXmlFromAdmin.delete();
    		if("true".equals(isConsole)){
    			String standbyAdminServerHost = EnterpriseUtil.getStandbyAdminServerHost();
    			String standbyAdminServerPort = EnterpriseUtil.getStandbyAdminServerPort();
    			String adminServerHost = EnterpriseUtil.getAdminServerHost();
    			String adminServerPort = EnterpriseUtil.getAdminServerPort();
    			// Stops retrying when the failed target was the standby. Traced case: a host that
    			// is neither admin nor standby retries the admin; if that fails it retries the
    			// standby; if that fails it returns, so the recursion ends.
    			if(adminHost.equals(standbyAdminServerHost) && adminPort.equals(standbyAdminServerPort)){
    				return;
    			}
    			// Only the host is compared here, while the standby test above compares both host
    			// and port.
    			if(adminHost.equals(adminServerHost)){
    				upgradeLicenseFromAdminServer(standbyAdminServerHost, standbyAdminServerPort, FormatUtil.getString("product.build.number"));
    			}else{
    				upgradeLicenseFromAdminServer(adminServerHost, adminServerPort, FormatUtil.getString("product.build.number"));
    			}
    		}
    	}
    	catch(Exception eeArg){
    		// The exception is kept so that finally can close the streams and delete the XML
    		// before rethrowing it.
    		ee = eeArg;
    		eeArg.printStackTrace();
    	}finally{
    		EnterpriseUtil.closingReaders(out, br);
    		licenseXmlFromAdmin.delete();
    		if(ee != null){
    			ee.printStackTrace();
    			throw ee;
    		}
    	}
    }
    /**
     * Each stream is closed in its own try, so a failure closing the writer does not skip the
     * reader; null arguments are skipped, which lets callers close the same pair more than once.
     */
    public static void closingReaders(BufferedWriter out, BufferedReader br){
    	try{
			if(out != null){out.close();}
		}catch(Exception ex){
			AMLog.debug("Exception while closing BufferedWriter "+ex);
		}
		try{
			if(br != null) br.close();
		}catch(Exception ex){
			AMLog.debug("Exception while closing BufferedReader "+ex);
		}
    }
    
    public static int getAdminServerMonitorsCountForManagedServerValidation(){
    	return adminServerMonitorsCountForManagedServerValidation;
    }
    
    public static void setAdminServerMonitorsCountForManagedServerValidation(int v){
    	adminServerMonitorsCountForManagedServerValidation = v;
    }
    
    public static void setUriCollectorAccess(boolean access){
    	uriCollectorAccess = access;
    }
    
    public static boolean getUriCollectorAccess(){
    	return uriCollectorAccess;
    }
    
    public static void setUseProxyForMASImage(boolean proxy){
    	useProxyForMASImage = proxy;
    }
    
    public static boolean getUseProxyForMASImage(){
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
    public static String getServicePacksList(){
    	return servicePacksList;
    }
    public static void setServicePacksList(String v){
    	servicePacksList = v;
    }
    /**
     * Fills the global healthkeys table from attributes of TYPE '2' and availabilitykeys from TYPE
     * '1', both keyed by resource type with the attribute id as value; a second row for the same
     * type overwrites the first. The global tables must already exist, or the put throws and is
     * logged.
     */
    public static void setAvaAndHealthKeys(){
    	Hashtable healthkeys=(Hashtable)Constants.getGlobalObject("healthkeys");
		Hashtable availabilitykeys=(Hashtable)Constants.getGlobalObject("availabilitykeys");
	try{
		String selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE ,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='2'";
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
		while(set.next()){
			healthkeys.put(set.getString("RESTYPE"), set.getString("ATTRIBUTEID"));
		}
		set.close();
		selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='1'";
		cp = AMConnectionPool.getInstance();
		ResultSet set1 = AMConnectionPool.executeQueryStmt(selectQuery);		
		while(set1.next()){
			availabilitykeys.put(set1.getString("RESTYPE"), set1.getString("ATTRIBUTEID"));
		}
		set1.close();
		Constants.putGlobalObject("healthkeys",healthkeys);	
		Constants.putGlobalObject("availabilitykeys",availabilitykeys);	
	}catch(Exception e)
	{
		e.printStackTrace();
	}
   }
    /**
     * Passes each distinct monitor type name to Constants.setResourceTypes; failures are logged
     * and any types already passed stay set.
     */
    public static void setExtDeviceTypes(){
	try{
		String selectQuery = "select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES";
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
		int i = 0;
		while(set.next()){
			Constants.setResourceTypes(set.getString("TYPENAME"));
		}
		set.close();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
    }

   /**
    * Counts the managed-server rows whose ANOMALYCOUNT is not the string "-1"; a null column
    * counts too, because "-1".equals(null) is false.
    */
   public static int  getAnomalyCount(){
    int i=0;
    try{
		String selectQuery = "select ANOMALYCOUNT from AM_MAS_SERVER";
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
		while(set.next()){
		   if(!"-1".equals(set.getString("ANOMALYCOUNT"))){
		   i++;
		  }
		}
		AMConnectionPool.closeStatement(set);
	}catch(Exception e)
	{
		e.printStackTrace();
	}
    return i;
  }
  /**
   * Sums RBMCOUNT over all managed servers, and any "-1" row turns the result into -1 for good: 3
   * and 4 give 7, while 3, -1, 4 gives -1. A non-numeric value throws, is logged, and the partial
   * sum is returned.
   */
  public static int  getRBMCount(){
    int i=0;
    try{
		String selectQuery = "select RBMCOUNT from AM_MAS_SERVER";
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
		while(set.next()){
		   if(i != -1 && !"-1".equals(set.getString("RBMCOUNT"))){
		   i=i+Integer.parseInt(set.getString("RBMCOUNT"));
		 }else{ i=-1;}
		}
		AMConnectionPool.closeStatement(set);
	}catch(Exception e)
	{
		e.printStackTrace();
	}
    return i;
  }
  
/**
 * Each matched row overwrites the group id for its TYPE; any exception is swallowed, and the
 * default ids stay in place.
 */
public static void setSnapShotGroupId(){
    try{
		String selectQuery = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCENAME in('Mail Servers','Transaction Monitors','ERP Application') and TYPE in('MS','TM','ERP')";
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
		while(set.next()){
		    if(set.getString("TYPE").equals("MS")){
		    	mailServerGroupId = set.getString("RESOURCEID");
		    	continue;
		   } else if(set.getString("TYPE").equals("TM")){
		    	transMonGroupId = set.getString("RESOURCEID");
		    	continue;
		  }else if(set.getString("TYPE").equals("ERP")){
		   	erpMonGroupId = set.getString("RESOURCEID");
	      }
		}
		set.close();
	}catch(Exception e){}
  }	
/**
 * DBQueryUtil.getTopNValues limits the query to one row, since only the existence of a row
 * matters; the flag is set to true when a row is found and is never set back to false here.
 */
public static void setDeivceConfigured(){
    try{
		String selectQuery = "select RESID from AM_AssociatedExtDevices";
		selectQuery = DBQueryUtil.getTopNValues(selectQuery, 1);
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
		if(set.next()){
			Constants.setExtDeviceConfigured(true);
		}
		set.close();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
  }
public static void setDeleteSQLFileAfterExecution(boolean shouldDeleteSqlFileArg){
	shouldDeleteSqlFile = shouldDeleteSqlFileArg;	
}

public static boolean canDeleteSQLFileAfterExecution(){
	return shouldDeleteSqlFile;
}

public static void main(String args[]){
		try{
			// Runs the license upgrade once against fixed host, port and build values, and prints
			// any exception.
			upgradeLicenseFromAdminServer("adminserver.example", "8443", "6060");
		}catch(Exception ee){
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
 * Appends every given resource id to the comma list under deleteMonitorsKey, in the same file that
 * addBAsForDelete uses. With an empty array and no stored key, id stays empty, substring(0, -1)
 * throws, the exception is logged, and the file is not rewritten.
 */
public static void handleDeletionInAAM(String[] resourceid) {
	FileOutputStream delmofos = null;
    try{
	      	File commands = new File(deleteDetailsFilePath);
        	commands.createNewFile();
        	Properties prop = new Properties();
        	try{
        		FileInputStream fis = new FileInputStream(commands);
        		// A load failure is only logged, so the stored list is then rebuilt from the new
        		// ids alone and other keys are lost on store.
        		try { prop.load(fis); } finally { fis.close(); }
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
        	String id = "";
        	if(prop.containsKey(deleteMonitorsKey)){
        		id = prop.getProperty(deleteMonitorsKey)+",";
        	}
        	for(int i =0;i<resourceid.length;i++ ){
            	id += resourceid[i]+",";
            }
        	prop.setProperty(deleteMonitorsKey, id.substring(0, id.length()-1));
        	delmofos = new FileOutputStream(commands);
        	prop.store(delmofos, "");
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		if(delmofos != null){
    			try{ delmofos.close();}catch(Exception exc){}
    		}
    	}
}

public static int getProdId(String prodName){
	ResultSet rs = null;
	try{
		AMConnectionPool cp = AMConnectionPool.getInstance();
		// The product name is escaped with escapeLiteral before it goes into the quoted SQL
		// literal; -1 means no row was found or the query failed.
		rs = AMConnectionPool.executeQueryStmt("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME='"+escapeLiteral(prodName)+"'");
		if(rs.next()){return rs.getInt(1);}else{ return -1;}
	}
	catch(Exception ex){
		ex.printStackTrace();
	}
	finally{
		AMConnectionPool.closeStatement(rs);
	}
	return -1;
}
public static int getMASStartRange(String managedServer){
    ResultSet rs = null;
    try{
		// Looks up a managed server by exact HOST match; -1 is returned when no row is found or
		// the query fails.
		rs = AMConnectionPool.executeQueryStmt("select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST='"+escapeLiteral(managedServer)+"'");
		if(rs.next()){
			return rs.getInt("ALLOTED_GLOBAL_RANGE");
		}else{
			return -1;
		}
	}catch(SQLException e){
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeStatement(rs);
	}
	return -1;
}
/**
 * Each entry is DISPLAYNAME and HOST joined by an underscore; null is returned instead of an empty
 * list when no servers are found or the query fails.
 */
public static ArrayList<String> getAllManagedServers(){
    ArrayList<String> toReturn = new ArrayList<String>();
    ResultSet rs = null;
    try{
		rs = AMConnectionPool.executeQueryStmt("select DISPLAYNAME,HOST FROM AM_MAS_SERVER");
		while(rs.next()){
			toReturn.add(rs.getString("DISPLAYNAME")+"_"+rs.getString("HOST"));
		}
    }catch(SQLException e){
		e.printStackTrace();
	}
    finally{
		AMConnectionPool.closeStatement(rs);
	}
    if(toReturn.isEmpty()){return null;}else{return toReturn;}
}
/**
 * Doubles each backslash and then each single quote, so a'b becomes a''b and a\b becomes a\\b
 * inside a single-quoted SQL literal; null is passed through.
 */
private static String escapeLiteral(String value){
	if(value == null){
		return null;
	}
	return value.replace("\\", "\\\\").replace("'", "''");
}
	/**
	 * Prefers the Properties already in the session; otherwise builds one entry mapping custName
	 * to custId from the request parameters and stores it. Returns null when neither is present or
	 * either parameter is missing.
	 */
	public static Properties getCustProp(HttpServletRequest request){
	Properties custProp = null;
	
	if(request.getSession().getAttribute("custProp") != null){
		custProp = (Properties)request.getSession().getAttribute("custProp");
	}else{
		String custName = request.getParameter("custName");
		String custId = request.getParameter("custId");
		if(custName != null && custId != null){
			custProp = new Properties();
			custProp.setProperty(custName, custId);
			setCustProp(request, custProp);
		}
	}
	return custProp;
}
public static void setCustProp(HttpServletRequest request,Properties custProp){
	// Null or empty Properties are not stored, so an earlier session value is left in place.
	if ((custProp != null) && (custProp.size() > 0)){
		request.getSession().setAttribute("custProp", custProp);
	}
}
public static Properties getSiteProp(HttpServletRequest request){
	Properties siteProp = null;
	if(request.getSession().getAttribute("siteProp") != null){
		siteProp = (Properties)request.getSession().getAttribute("siteProp");
	}else{
		String siteName = request.getParameter("siteName");
		String siteId = request.getParameter("siteId");
		if(siteName != null && siteId != null){
			siteProp = new Properties();
			siteProp.setProperty(siteName, siteId);
			setSiteProp(request, siteProp);
		}
	}
	return siteProp;
}
public static void setSiteProp(HttpServletRequest request,Properties siteProp){
	if((siteProp != null) && (siteProp.size() > 0)){
		request.getSession().setAttribute("siteProp", siteProp);
	}
}
public static void clearCustProp(HttpServletRequest request){
	
	// Setting the attribute to null already removes it under the Servlet API; the removeAttribute
	// call does the same again.
	request.getSession().setAttribute("custProp", null);
	request.getSession().removeAttribute("custProp");
}
public static void clearSiteProp(HttpServletRequest request){
	request.getSession().setAttribute("siteProp", null);
	request.getSession().removeAttribute("siteProp");
}
public static Vector getSiteInfoObjectProps(String customerId){
	return getSiteInfoObjectProps(customerId,null);	
}
/**
 * Returns one Properties per site, with the keys siteId, siteName, customerId, contactperson and
 * contactEmail; a key is left out when its column is null. Customer id "1" lists the sites of
 * every customer, and a site restriction for the user is appended when one applies.
 */
public static Vector getSiteInfoObjectProps(String customerId,String userName){
	ResultSet rs = null;
	Vector<Properties> sitePropsVect = new Vector<Properties>();
	try{
		// parseLong runs before the "1" test, so a non-numeric customer id fails here and takes
		// the error path below.
		String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+Long.parseLong(customerId.trim());
		if(customerId.equals("1")){
		     sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";
		}
		String condn = getSiteCondnForUser(customerId, userName);
		if(!condn.equals("")){
            sitePropsQuery = sitePropsQuery + " AND " + condn;
        }
		rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
		Properties siteProps = null ;
		while(rs.next())
		{
		 siteProps = new Properties();
		 String siteId = rs.getString("SITEID");
		 if(siteId != null){
		 	siteProps.setProperty("siteId",siteId);
		 }
		 String siteName = rs.getString("SITENAME");
		 if(siteName != null){
		 	siteProps.setProperty("siteName",siteName);
	 	 }
		 String customerID = rs.getString("CUSTOMERID");
		 if(customerID != null){
		 	siteProps.setProperty("customerId",customerID);
	 	 }
		 String contactPerson = rs.getString("CONTACTPERSON");
		 if(contactPerson != null){
		 	siteProps.setProperty("contactperson",contactPerson);
	 	 }
		 String contactMail = rs.getString("CONTACTEMAIL");
		 if(contactMail != null){
		 	siteProps.setProperty("contactEmail",contactMail);
	 	 }
		 sitePropsVect.add(siteProps);
		}
	}catch(Exception exx){
		// On failure the browser is redirected to the error page, and the sites collected so far
		// are still returned.
		sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
	}
	finally{
		try{
			if(rs != null)rs.close();
		}catch(Exception ex){
		}
	}
	return sitePropsVect;
}

/**
 * Gets the response from the thread-local request/response Properties under "resp_obj", so it only
 * works on a thread where that object was set for the current request.
 */
public static void sendError(String errpage){
      Properties req_resp_props = ClientCommThreadLocal.clientCommTLObj.get();
 	  HttpServletResponse response = (HttpServletResponse)req_resp_props.get("resp_obj");
      try{
	 	 String destination = errpage;
	 	 response.sendRedirect(destination);
      } catch ( IOException e ){
	 		e.printStackTrace();
      }
}

public static Vector<String> getAllAssociatedSites(String customerId){
	return getAllAssociatedSites(customerId,null);
}
/**
 * Returns the site ids of one customer, skipping null or empty ids, with the user's site
 * restriction applied when one exists; on failure it redirects to the error page and returns what
 * it has collected.
 */
public static Vector<String> getAllAssociatedSites(String customerId,String userName){
	ResultSet rs = null;
	Vector<String> assoSiteVector = new Vector<String>();
	try{
		String associatedSitesQuery = "SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+Long.parseLong(customerId.trim());
		String condn = getSiteCondnForUser(customerId, userName);
        if(!condn.equals("")){
        	associatedSitesQuery = associatedSitesQuery + " AND " + condn;
        }
		rs = AMConnectionPool.executeQueryStmt(associatedSitesQuery);
		while(rs.next()){
			String siteId=rs.getString("SITEID");
			if(siteId !=null && !siteId.equals("")){
				assoSiteVector.add(siteId);
			}
		}
	}catch(Exception e){
		sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
		e.printStackTrace();
	}
	finally{
		try{
			if(rs != null){AMConnectionPool.closeStatement(rs);}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	return assoSiteVector;
}
/**
 * A site stored in the session wins and yields just that site id; otherwise every site of the
 * session customer visible to the logged-in user is listed; with neither in the session the vector
 * is empty.
 */
public static Vector filterHAIds(HttpServletRequest request){
	
	Vector haIds_vector = new Vector();
	Properties siteProp = getSiteProp(request);
	if((siteProp != null) && (siteProp.size() > 0)){
		// Only the first key is read; getSiteProp builds these Properties with a single site name
		// to id entry.
		String siteName = siteProp.keys().nextElement().toString();
		String siteId = siteProp.getProperty(siteName);
		haIds_vector.add(siteId);
	}else{
		Properties custProp = getCustProp(request);
		if((custProp != null) && (custProp.size() > 0)){
			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			//get all site_Info for custId
			String userName = getLoggedInUserName(request);
			Vector siteInfoVec = getSiteInfoObjectProps(""+custId, userName);
			if(siteInfoVec != null && siteInfoVec.size() > 0){
				for(int i=0;i<siteInfoVec.size();i++){
					Properties siteProps = (Properties)siteInfoVec.get(i);
					String siteId = siteProps.getProperty("siteId");
					haIds_vector.add(siteId);
				}
			}
		}
	}
	return haIds_vector;
}

/**
 * With admin=true, organization "-" collects children for every customer listed by
 * getAllCustomerProps for the user, and any other value uses the session customer; without admin,
 * only the session customer is used. DBUtil.getChildIDs adds the children into the one shared
 * vector.
 */
public static Vector filterCustSpecificHAIds(HttpServletRequest request){
	Vector haIds_vector = new Vector();
	boolean isAdmin = false;
	if(request.getParameter("admin") != null && request.getParameter("admin").equals("true"))isAdmin = true;
	if(isAdmin){
		String orgName = (String)request.getParameter("organization");
		if(orgName != null && orgName.equals("-")){
			//get all customer names
			Properties custProps = getAllCustomerProps(getLoggedInUserName(request));
			if((custProps != null)&&(custProps.size() >0)){
				Enumeration custEnum = custProps.keys();
				while(custEnum.hasMoreElements()){
					String custName = custEnum.nextElement().toString();
					String custId = custProps.getProperty(custName);
					DBUtil.getChildIDs(haIds_vector,custId);					
				}
			}
		}else{
			Properties custProps = getCustProp(request);
			if((custProps != null)&&(custProps.size() >0)){
				Enumeration custEnum = custProps.keys();
				while(custEnum.hasMoreElements()){
					String custName = custEnum.nextElement().toString();
					String custId = custProps.getProperty(custName);
					DBUtil.getChildIDs(haIds_vector,custId);					
				}
			}
		}
	}else{
		Properties custProp = getCustProp(request);
		String custName = FormatUtil.getString("am.webclient.customer.allcustomer");
		// These defaults are replaced only when a session customer exists; with none, nothing is
		// added and the vector stays empty.
		String custId = "1";
		if((custProp != null) && (custProp.size() > 0)){
			custName = custProp.keys().nextElement().toString();
			custId = custProp.getProperty(custName);
			DBUtil.getChildIDs(haIds_vector,custId);
		}
	}
	return haIds_vector;
}

/**
 * A session site gives that site's child resources; a session customer gives the children of all
 * its sites visible to the user; with neither, customer id "1" is used, which
 * getSiteInfoObjectProps treats as all customers.
 */
public static Vector filterResourceIds(HttpServletRequest request){
	Vector resIds_vector = new Vector();
	Properties siteProp = getSiteProp(request);
	if((siteProp != null) && (siteProp.size() > 0)){
		String siteName = siteProp.keys().nextElement().toString();
		String siteId = siteProp.getProperty(siteName);
		//get all resource_ids for siteId
		resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId),new Vector());
	}else{
		Properties custProp = getCustProp(request);
		if((custProp != null) && (custProp.size() > 0)){
			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			String userName = getLoggedInUserName(request);
			//get all resource_ids for siteIds that come under this custId
			resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), userName);
		} else {
            String allCustId = "1";
            String userName = getLoggedInUserName(request);
			resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), userName);
        }
	}
	return resIds_vector;
}
public static Vector filterCustBasedResourceIds(int custId){
	return filterCustBasedResourceIds(custId,null);
}
/**
 * Collects the child resource ids of each site of the customer into one vector; site ids must be
 * numeric, or Integer.parseInt throws to the caller.
 */
public static Vector filterCustBasedResourceIds(int custId,String userName){
	Vector siteInfoVec = getSiteInfoObjectProps(""+custId, userName);
	Vector filteredResIdVector = new Vector(); 
	if(siteInfoVec != null && siteInfoVec.size() > 0){
		for(int i=0;i<siteInfoVec.size();i++){
			Properties siteProp = (Properties)siteInfoVec.get(i);
			String siteId = siteProp.getProperty("siteId");
			filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId), filteredResIdVector);	
		}
	}
	AMLog.debug("filteredResIdVector in filterCustBasedResourceIds"+filteredResIdVector);
	return filteredResIdVector;
}
public static Vector filterSiteBasedResourceIds(int siteId,Vector filteredResIdVector){
	// A null vector is replaced with a new one, and the site's CHILDID values are appended, so
	// callers can accumulate ids across several sites.
	if(filteredResIdVector == null){
		filteredResIdVector = new Vector();
	}
	ResultSet rs = null;
	try{
		rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID="+siteId);
		while(rs.next()){
			String resId = rs.getString(1);
			filteredResIdVector.add(resId);
		}  	
	}catch(Exception e){
		// On failure the browser is redirected to the error page, and the ids gathered so far are
		// still returned.
		sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeStatement(rs);
	}
	AMLog.debug("filteredResIdVector in filterSiteBasedResourceIds"+filteredResIdVector);
	return filteredResIdVector;
}

public static String getLoggedInUserName(HttpServletRequest request){
	// Falls back to the principal name only when getRemoteUser is null; returns null when neither
	// is available.
	String userName = request.getRemoteUser();
	if((userName == null) && (request.getUserPrincipal() != null)){
		userName = request.getUserPrincipal().getName();
	}
	return userName;
}

/**
 * Keys are customer ids and values are customer names; the query is restricted to the user's
 * allowed customers when getCustCondnForUser returns a condition.
 */
public static Properties getAllCustomerProps(String userName){
	ResultSet rs = null ;
	Properties custProp = new Properties();
	try{
		String query = "SELECT * FROM CUSTOMERINFO";
		String condn = getCustCondnForUser(userName);
        if(!condn.equals("")){
            query = query + " WHERE " + condn;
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
	}
	finally{
		try{
			if(rs != null)rs.close();
		}catch(Exception ex){
		}
	}
	return custProp;
}
public static Properties getAllSiteProps(String customerId){
	return getAllSiteProps(customerId,null);	
}
/**
 * Maps each site id to its site name for the customer, skipping rows where either is null, with
 * the user's site restriction applied when one exists.
 */
public static Properties getAllSiteProps(String customerId,String userName){
	AMLog.debug("getAllSiteProps called for "+customerId);
	ResultSet rs = null;
	Properties siteProps = new Properties();
	try{
		String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+Long.parseLong(customerId.trim());
		String condn = getSiteCondnForUser(customerId, userName);
        if(!condn.equals("")){
        	sitePropsQuery = sitePropsQuery + " AND " + condn;
        }
		rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
		while(rs.next()){
			String siteId = rs.getString("SITEID");
			String siteName = rs.getString("SITENAME");
			if(siteId != null && siteName != null ){
				siteProps.setProperty(siteId,siteName );
			}
		}
		AMLog.debug("siteProps"+siteProps);
	}catch(Exception exx){
		sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
		exx.printStackTrace();
	}
	finally{
		try{
			if(rs != null)rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	return siteProps;
}
/**
 * Returns "" (no restriction) for a null or empty user, a user privileged to all components, a
 * user whose type is not "custuser", or one with no privileged customers; otherwise returns a
 * condition such as "CUSTOMERID in (2,5)".
 */
public static String getCustCondnForUser(String userName){
	String condn = "";
	if(userName != null && !userName.equals("")){
		boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
		AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
		if(!isPrivilegedToAllComponents){
			String userType = new It360SPUserManagementUtil().getUserType(userName); 
			if((userType != null) && (userType.equals("custuser"))){
				Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);
				if((privilegedCustProps != null) && !privilegedCustProps.isEmpty()){
					AMLog.debug("privilegedCustProps:"+privilegedCustProps);
					Vector custIdsVec = new Vector(privilegedCustProps.keySet());
					condn = getCondition("CUSTOMERID", custIdsVec);
				}
			}
		}
	}
	return condn;
}
/**
 * Same rules as getCustCondnForUser, but it restricts on SITEID using the sites the user may see
 * within the given customer.
 */
public static String getSiteCondnForUser(String custId,String userName){
	String condn = "";
	if(userName != null && !userName.equals("")){
		boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
		AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
		if(!isPrivilegedToAllComponents){
			String userType = new It360SPUserManagementUtil().getUserType(userName); 
			if((userType != null) && (userType.equals("custuser"))){
				Hashtable privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName,custId);
				if((privilegedSiteProps != null) && !privilegedSiteProps.isEmpty()){
					Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
					condn = getCondition("SITEID", siteIdsVec);
				}
			}
		}
	}
	return condn;
}
/**
 * Joins the vector values with commas, unquoted: column SITEID with [3, 5] gives "SITEID in
 * (3,5)".
 */
public static String getCondition(String column,Vector v){
	StringBuffer sb = new StringBuffer(column+" in (");
	if(v.size()>0){
		for(int i=0;i<v.size();i++){
			  if((i+1) == v.size()){
				   sb.append(v.get(i)+")");
			  }
			  else{
				   sb.append(v.get(i)+",");		   
			  }
		}
	}else{
		sb.append("-10)");//no ids given, so fall back to -10
	}
	return sb.toString();
}
/**
 * Requests a console login ticket from the probe at the given host and port.
 * @param hostname
 * @param port
 * @param username
 * @param password
 * @return
 */

public static String getTicketFromProbe(String hostname,String port,String username, String password){
	return getTicket(hostname, port, username, password,true);
}
/**
 * With fromCentral the target URL is built from the given host and port over HTTPS; otherwise this
 * server's own URL from getApmUrl is used. Credentials are posted as form parameters; the ticket
 * is the response body on HTTP 200, and null on any other status or on failure.
 */
public static String getTicket(String hostname,String port,String username, String password,boolean fromCentral){
	String probeUrl = "";
	if(fromCentral){
		probeUrl = "https://"+hostname+":"+port;
	}
	else{
		probeUrl = getApmUrl();
	}
	String getTicketServlet = probeUrl+"/servlet/CentralProbeCommServlet?requestFor=getConsoleLoginTicket";
	PostMethod methodToGetConsoleTicket = null;
	String ticketIssuedByProbe=null;
	try{
		methodToGetConsoleTicket = new PostMethod(getTicketServlet);
		methodToGetConsoleTicket.addParameter("username", username);
		methodToGetConsoleTicket.addParameter("password", password);
		int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(methodToGetConsoleTicket);
		if(respCode==200){
			ticketIssuedByProbe=methodToGetConsoleTicket.getResponseBodyAsString();
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(methodToGetConsoleTicket!=null){
		    // Releasing the connection in finally returns it to the shared client's pool whether
		    // the request succeeded or not.
		    methodToGetConsoleTicket.releaseConnection();
		}
	}
	return ticketIssuedByProbe;
}
/**
 * Uses https with the ssl.port property when isSslEnabled is set, otherwise http with
 * webserver.port; a missing property ends up as "null" in the URL, and null is returned only if an
 * exception occurs.
 */
public static String getApmUrl(){
	String apmUrl = null;
	try{
		String protocol = "http";
		String webPort = System.getProperty("webserver.port");
		if(isSslEnabled){
			protocol = "https";
			webPort = System.getProperty("ssl.port");
		}
		String hostName = Constants.getAppHostName();
		apmUrl = protocol+"://"+hostName+":"+webPort;
	}catch(Exception e){
		e.printStackTrace();
	}
	return apmUrl;
}
/**
 * it returns current tab by req param or attribute or session
 * @param request
 * @return selectedtab
 */
public static String getSelectedTab(HttpServletRequest request){
	String selectedTab = null;
	// The tab number is taken first from the request parameter, then the request attribute, then
	// the session's tabSelectedIndex. "1" maps to Networks, "2" to Server, "3" to Application, "6"
	// to Admin, and any other value gives null.
	String tabNo = request.getParameter("oldtab");
	if(tabNo == null){
		Object attrObj = request.getAttribute("oldtab");
		if(attrObj != null){
			tabNo = attrObj.toString();
		}
	}
	if(tabNo == null){
		Object sessionObj = request.getSession().getAttribute("tabSelectedIndex");
		if(sessionObj != null){
			tabNo = sessionObj.toString();
		}
	}
	if(tabNo != null){
		if(tabNo.equals("2")){
			selectedTab = EnterpriseUtil.SERVER_TAB;
		}
		else if(tabNo.equals("3")){
			selectedTab = EnterpriseUtil.APPLICATION_TAB;
		}
		else if(tabNo.equals("1")){
			selectedTab = EnterpriseUtil.NETWORK_TAB;
		}
		else if(tabNo.equals("6")){
			selectedTab = EnterpriseUtil.ADMIN_TAB;
		}
	}
	return selectedTab;
}

/**
 * Reads the AMServer.properties file every time this function is called and returns the properties object.
 * @return
 */
public static Properties getAMServerProperties(){
	Properties newprops = new Properties();
	// The path is relative to the process working directory; a missing or unreadable file is
	// logged and an empty Properties is returned.
	try(FileInputStream amServerStream = new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties"))){
		newprops.load(amServerStream);
	}catch(Exception e){
		AMLog.debug("Error in loading AMServer.properties "+e.getMessage());
	}
	return newprops;
}
public static Properties getInstantProperties(){
	Properties newprops = new Properties();
	// Reads mas_synch.properties in the same way, returning an empty Properties when it cannot be
	// read.
	try(FileInputStream instantStream = new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "mas_synch.properties"))){
		newprops.load(instantStream);
	}catch(Exception e){
		AMLog.debug("Error in loading instantParams.properties "+e.getMessage());
	}
	return newprops;
}

public static void setAMServerProperties(String key,String value){
	// Read, modify, write: if the read failed, the empty Properties is stored, and the file is
	// left holding only this key. Properties.store also drops any comments and key order from the
	// original file.
	Properties newprops = getAMServerProperties();
	try{
		newprops.setProperty(key,value);
		try(FileOutputStream amServerOut = new FileOutputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties"))){
			newprops.store(amServerOut, "");
		}
	}catch(Exception e){
		AMLog.debug("Error in writing key: "+key+" value : "+value+" into AMServer.properties. Reason : "+e.getMessage());
	}
}
/**
 * Returns the IT360 MSP edition flag for the given user; it is false for BSG users.
 * @param userName
 * 		User Name of LoggedIn Session
 * @return boolean isMSPFlag
 */
public static boolean getIT360CustSpecifcMSPFlag(String userName){
	boolean isMSPFlag=EnterpriseUtil.isIt360MSPEdition();
	boolean isBSGUser=new It360SPUserManagementUtil().isBSGUser(userName);
	if(isMSPFlag&&isBSGUser){
		isMSPFlag=false;
	}
	return isMSPFlag;
}

/**
 * True only when both START_RESID_RANGE and the given id parse and the id is below the range
 * start: with a start of 20000000, "150" gives true, while "25000000", "abc" and "-1" give false.
 */
public static boolean isResourceRunningInAdmin(String strResourceId){
	boolean flag = false;
	long resourceId = -1l;
	long admin_range_id = -1l;
	try{
		admin_range_id = Long.parseLong(START_RESID_RANGE);
	}catch(Exception ex){
		
	}
	if(admin_range_id == -1){
		return flag;
	}
	try{
		resourceId = Long.parseLong(strResourceId);
	}catch(Exception ex){
		
	}
	if(resourceId == -1){
		return flag;
	}
	if(resourceId < admin_range_id){
		flag = true;
	}
	return flag;
}

public static List getDistributedServers(){
		return getDistributedServers(-1);
}
/**
 * -1 lists only servers with SERVERSTATUS=1; any other id selects that server whatever its status.
 * Each server becomes a Map of column name to string value.
 */
public static List getDistributedServers(int serverID){
	String sql = "SELECT * FROM AM_MAS_SERVER";
	if(serverID != -1){
		sql +=" where ID="+serverID;
	}else if(serverID == -1){
		sql += " where SERVERSTATUS=1" ;
	}
	List list = new ArrayList();
	ResultSet rs = null;
	try{
		rs = AMConnectionPool.executeQueryStmt(sql);
			while(rs.next()){
			Map ammon = new HashMap();
			ammon.put("ID",rs.getString("ID"));
			ammon.put("SERVERNAME",rs.getString("SERVERNAME"));
			ammon.put("HOST",rs.getString("HOST"));
			ammon.put("PORT",rs.getString("PORT"));
			ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
			ammon.put("STATE",rs.getString("STATE"));
			ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
			ammon.put("SSLPORT", rs.getString("SSLPORT"));
			ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
			ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
			list.add(ammon);
		}
	}catch(SQLException e){
		e.printStackTrace();
	}
	finally{
		try{
		if(rs != null)rs.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	return list;
}
/**
 * Pushes monitor-group membership changes to each managed server that has an entry in table, which
 * is keyed by server index: an ALLOTED_GLOBAL_RANGE of "30000000" gives key "3". Servers without
 * an entry are skipped.
 */
public static void syncAdminMGAssociatedMonitorsInAllMAS(Hashtable<String, JSONArray> table, String resourceid,int operation){
		if(table == null || table.isEmpty()){
			return;
		}
		// The cached list is used first; an empty cache falls back to the active servers in
		// AM_MAS_SERVER.
		List listOfMAS = EnterpriseUtil.getListOfManagedServerInfo();
        if(listOfMAS == null || listOfMAS.isEmpty()){
        	try{
        		listOfMAS = EnterpriseUtil.getDistributedServers();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        int size = listOfMAS.size();
		ObjectInputStream in = null;
        for(int i=1;i<=size;i++){
        	Map masInfo = (Map)listOfMAS.get(i-1);
    		String protocol = "https" ;
    		String masHost = (String)masInfo.get("HOST");
    		String serverName = (String)masInfo.get("SERVERNAME");
    		String serverId = (String)masInfo.get("ID");
    		// IPv6 literals are wrapped in brackets so that the host:port URL below parses.
    		if(IPV6Util.isIPV6Address(masHost)){
    			masHost = "["+masHost+"]";
    		}
    		String masSSL_Port = (String)masInfo.get("SSLPORT");
    		String alottedRange = (String)masInfo.get("ALLOTED_GLOBAL_RANGE");
    		// Integer.parseInt throws if the range column is null or non-numeric, and this call
    		// sits outside the per-server try, so the exception leaves the method.
    		String masID = Integer.parseInt(alottedRange) / EnterpriseUtil.RANGE +"";
    		JSONArray resList = table.get(masID);
    		if(resList == null){
    			continue;
    		}
    		String errorCode = null;
    		try{
        		NVPair[] form_data = new NVPair[4];
        		form_data[0] = new NVPair("resourceList", resList.toString());
        		form_data[1] = new NVPair("operation", String.valueOf(operation));
        		form_data[2] = new NVPair("checkDependency", "true");
        		form_data[3] = new NVPair("mgResourceID", resourceid);
        		String servletUrl = protocol+"://"+ masHost + ":" + masSSL_Port + "/servlet/SyncMonitorInAdminMG";
        		URL urlObject = new URL(servletUrl);
        		HTTPConnection conn = new HTTPConnection(urlObject);
        		// The form is posted over HTTPS to the server's SSLPORT; the reply is read as one
        		// serialized String that holds "true" or "false".
        		HTTPResponse rep = conn.Post( urlObject.getFile(), form_data ) ;
        		in = new ObjectInputStream( rep.getInputStream() ) ;
        		String resultStr = (String)in.readObject();
        		boolean result = Boolean.parseBoolean(resultStr);
        		if(!result){
        			AMLog.info("Error while adding Monitors associated to MonitorGroup with id:"+ resourceid +" in managedServer with serverName:"+ serverName +" host:"+ masHost +" sslPort="+masSSL_Port);
        		}
        	}catch(ConnectException ce){
        		// Each failure kind is recorded as a STATE code on the server's AM_MAS_SERVER row:
        		// 1002 refused connection, 1003 no route, 1004 unknown host, 1005 any other error.
        		errorCode = "1002";
        		AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+ resourceid +" in managedServer with serverName:"+ serverName +" host:"+ masHost +" sslPort="+masSSL_Port+" (Please check whether server "+masHost+":"+masSSL_Port+" is running or not.)");
        	}
        	catch(NoRouteToHostException ne){
        		errorCode = "1003";
        		ne.printStackTrace();
        	}
        	catch(UnknownHostException ue){
        		errorCode = "1004";
        		ue.printStackTrace();
        	}
        	catch(Exception e){
        		errorCode = "1005";
        		AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+ resourceid +" in managedServer with serverName:"+ serverName +" host:"+ masHost +" sslPort="+masSSL_Port+".\nError Message:"+e.getMessage());
        		e.printStackTrace();
        	}
        	finally{
        		try{
        			if(errorCode != null){
        				// The update runs only when an error code was set, so a successful call or
        				// a "false" reply leaves STATE unchanged.
        				String errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE ='"+errorCode+ "' where ID ="+serverId;
        				AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
        			}
        			if(in != null){
        				in.close();
        			}
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        	}
        }
	}
}
