package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.json.JSONObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.ResultSetMetaData;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.sql.SQLException;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import java.sql.Statement;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import java.net.InetAddress;
import java.sql.BatchUpdateException;
import org.json.JSONArray;
import org.json.JSONException;
import java.util.Enumeration;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import java.util.Calendar;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.nms.eventdb.Event;
import java.sql.Types;
import com.calvodex.eum.util.EUMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.cmdb.CIUpdateThread;
import java.util.Collections;
import org.joor.Reflect;

// Static state used for database-backed configuration, attribute lookups and startup/action prepared statements,
// together with helpers that load attribute lists and configuration details from the database.
public final class DBUtil {//NO OUTPUTENCODING

	private static Map ExcludeMap = new HashMap();
    private static Map globalConfigMap = new HashMap();
    private static Map serverConfigMap = new HashMap();
    private static Map disableConfigsMap = new HashMap();
    public static boolean ExcludeEvents = true;
    private static Map attributeConfigMap = new HashMap();
    private static Map attributeExtInfo = new HashMap();
    public static String MonitorGroupCalculation = null;
    
    public static ArrayList TableNames = null;
    public static boolean isInsertQueriesInserted = false;
    /**
     * Groups thousands and keeps at most two decimals, e.g. 1234.567 formats as "1,234.57".
     */
    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##");
    
	private static int insertStmtId;
	/**
	 * Holds MAX(RELATIONSHIPID) as read when the class loads.
	 */
	private static long parentchildId = 0;
	private static int preparedStmtForGetBusinessHourNameAndID;
	private static int preparedStmtForInsertTimeForAction;
	private static int preparedStmtForUpdateTimeForAction;
	private static int preparedStmtForDeleteTime;
	private static int preparedStmtForDeleteTimeBasedOnAction;
	private static int preparedStmtForInsertAttributeActionStatus;
	private static int preparedStmtForDeleteAction;
	private static int preparedStmtForInsertServerStartUp;
	private static int preparedStmtForUpdateServerStartUp;
	
	private static PreparedStatement stmt = null;
	private static PreparedStatementWrapper psw = null;
	private static int lastEventId;
	public static List  windowsAttributeList = null ; 
	public static List  querymonitorAttributeList = null ;  
	
	public static List disableDBIds = new ArrayList();
	public static HashMap<String,String> disableJobs=new HashMap<String,String>();
	public static List disableResGrpIds = new ArrayList();
	public static List disableNetworkIds = new ArrayList();
	public static List disableNodeIds = new ArrayList();
	public static List disableStorageIds = new ArrayList();
	// MSSQL monitors (resource ids) that connect with multiSubnetFailover
	public static List<Long> multiSubnetEnabledResids = new ArrayList<Long>();
	// Oracle monitor resource id -> PDB name -> its services
	public static Map<Integer, Map<String, ArrayList<String>>> resourceIDVsServices = new ConcurrentHashMap<Integer, Map<String, ArrayList<String>>>();
	// Kerberos realm -> its KDCs, as written in krb5.conf
	public static Multimap<String, String> realmKdcMap = ArrayListMultimap.create();
	public static HashMap type1Attributes = null;
	public static HashMap type2Attributes = null;
	public static HashMap type3Attributes = null;
	public static HashMap type4Attributes = null;
	public static HashMap vmOSMapping = null;
	public static HashMap<String,String> ec2InstanceOSMapping = null;
	private static HashMap unmanaged_nodes = new HashMap();
	private static HashMap managed_nodes = new HashMap();
	private static HashMap suppressAlertsCache = new HashMap();
	public static ArrayList disabledMOs = new ArrayList();
	public static int subGroupLevels = 6;
	public static HashMap username_userid_mapping = new HashMap();
	public static HashMap minTimeinDBMGs = new HashMap();
	public static HashMap<String,ArrayList> taborderList = new HashMap<String,ArrayList>(); 
	public static HashMap<String,String> searchLinks = new HashMap<String,String>();
	public static HashMap<String, Map> resourceTypeList = new HashMap<String, Map>(); 
	public static HashMap<String, HashMap> site24x7monList = new HashMap<String,HashMap>();
	public static Map<String, String> site24x7monListMapping = new HashMap<String,String>(); 
	
	public static Map<String,HashMap> assoExternalMonitors = new HashMap<String,HashMap>();
	public static Map<String, String> resNamemapping = new HashMap<String,String>();
	
	public static ConcurrentHashMap<String,HashMap<String,String>> site24x7Accounts = new ConcurrentHashMap<String,HashMap<String,String>>();
	
	public static HashMap<String,HashSet> prsntList = new HashMap<String,HashSet>();
	public static ConcurrentHashMap<String,HashMap<String,String>> configdetailsCache = new ConcurrentHashMap<String,HashMap<String,String>>();
	
	public static HashMap<String,String> typeidMASVstypeidAAM = new HashMap<String,String>();
	public static JSONObject businessViewDetails = new JSONObject();
	/**
	 * Keeps the 1000 most recent RMAN jobs. BACKUP_AGE is in hours since END_TIME,
	 * TIME_TAKEN_DISPLAY in minutes, and BACKUP_SIZE in megabytes, e.g. 52428800 output bytes
	 * gives 50.
	 */
	public static String oraAllJobsHistoryQry = "select * from (select INPUT_TYPE,SESSION_KEY,TO_CHAR(END_TIME,'mm/dd/yy hh24:mi') LAST_BACKUPTIME,trunc(24*(sysdate - END_TIME)) as BACKUP_AGE, STATUS,round(ELAPSED_SECONDS/60) as TIME_TAKEN_DISPLAY,round((OUTPUT_BYTES/(1024*1024))) as BACKUP_SIZE from V$RMAN_BACKUP_JOB_DETAILS order by SESSION_KEY desc) where ROWNUM <= 1000";
	/**
	 * Only ORA- messages from the rdbms component within the last day, newest 1000. Levels 1, 2, 8
	 * and 16 get names, and any other level is shown as its number.
	 */
	public static String oraAlertLogHistoryQry = "select * from (SELECT decode(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) as MESSAGE_LEVEL,RECORD_ID,ORIGINATING_TIMESTAMP,HOST_ADDRESS,MESSAGE_TEXT from v$appman_alertlog_ext WHERE TRIM (component_id) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%'  AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - NUMTODSINTERVAL(?, 'DAY') ORDER BY RECORD_ID DESC) where ROWNUM <= 1000";
	/**
	 * Same filter, ordering and limit as the query above, but reads appman_alertlog_view instead.
	 */
	public static String oraAlertLogHistoryQryFor12CAndAbove = "select * from (SELECT decode(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) as MESSAGE_LEVEL,RECORD_ID,ORIGINATING_TIMESTAMP,HOST_ADDRESS,MESSAGE_TEXT from appman_alertlog_view WHERE TRIM (component_id) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%'  AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - NUMTODSINTERVAL(?, 'DAY') ORDER BY RECORD_ID DESC) where ROWNUM <= 1000";
	final public static int TIME_IN_SEC_FOR_CMDB_CALL = 4; 

    // Registers the prepared statements and reads the current maximum relationship id.
    static {
    	String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
    	String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
    	String preparedSqlForGetBusinessHourNameAndID = "SELECT NAME,ID FROM AM_BUSINESSHOURSDETAILS where STATUS='enable'";
    	String preparedSqlForInsertTimeToAction = "INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)";
    	String preparedSqlForUpdateTimeToAction = "UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?";
    	String preparedSqlForDeleteAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?";
    	String preparedSqlForDeleteTime = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE BUSINESSHOURID=?";
    	String preparedSqlForDeleteTimeBasedOnAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=? AND BUSINESSHOURID=?";
    	String preparedSqlForInsertAttributeActionStatus = "INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)";
    	String preparedSqlForInsertServerStartUp = "INSERT INTO AM_SERVER_STARTUP_DETAILS (STARTTIME) VALUES (?)";
    	String preparedSqlForUpdateServerStartUp = "UPDATE AM_SERVER_STARTUP_DETAILS SET ENDTIME=?, SHUTDOWNTYPE=?, SHUTDOWNMESSAGE=? WHERE STARTTIME=?";
    	ResultSet result = null;
    	try {
    		AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
    		preparedStmtForGetBusinessHourNameAndID = statementHandler.getPSId(preparedSqlForGetBusinessHourNameAndID);
    		preparedStmtForInsertTimeForAction = statementHandler.getPSId(preparedSqlForInsertTimeToAction);
    		preparedStmtForUpdateTimeForAction = statementHandler.getPSId(preparedSqlForUpdateTimeToAction);
    		preparedStmtForDeleteAction = statementHandler.getPSId(preparedSqlForDeleteAction);
    		preparedStmtForDeleteTime = statementHandler.getPSId(preparedSqlForDeleteTime);
    		preparedStmtForDeleteTimeBasedOnAction = statementHandler.getPSId(preparedSqlForDeleteTimeBasedOnAction);
    		preparedStmtForInsertAttributeActionStatus = statementHandler.getPSId(preparedSqlForInsertAttributeActionStatus);
    		preparedStmtForInsertServerStartUp = statementHandler.getPSId(preparedSqlForInsertServerStartUp);
    		preparedStmtForUpdateServerStartUp = statementHandler.getPSId(preparedSqlForUpdateServerStartUp);
    		insertStmtId = statementHandler.getPSId(sql);
    		result = AMConnectionPool.executeQueryStmt(query);
    		if(result.next()) {
    			// MAX over an empty table yields SQL NULL, which getLong reports as 0, so
    			// parentchildId stays 0 when no relationship exists.
    			parentchildId = result.getLong(1);
    		}
    	} catch (Exception exc) {
    		exc.printStackTrace();
    	} finally {
    		AMConnectionPool.closeStatement(result);
    	}
    	try {
    		// A non-numeric value makes parseInt throw, and the catch below keeps the default of
    		// 6.
    		if(hasServerConfigValue("am.subgrouplevels.count")) {
    			subGroupLevels = Integer.parseInt(getServerConfigValue("am.subgrouplevels.count"));
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	vmOSMapping = loadVMGuestOSMapping();
    	ec2InstanceOSMapping = loadEC2InstanceOSMapping();
    }
	
	public static void loadWindowsAttributes(){
	    List toReturn = new ArrayList();
	    ResultSet rs = null;
	    StringBuilder windowsmonitorsubtype= new StringBuilder();
	    // The seed keeps the IN clause below from ever being empty. Every value is followed by a
	    // comma and the substring drops the last one, e.g. rows A and B give 'Windows
	    // 2003','A','B'.
	    windowsmonitorsubtype.append("'Windows 2003'").append(",");
	    String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in (1301) "
	    		+ " and ATTRIBUTEID not in (2201,401,405) "
	    		+ " and ATTRIBUTE  in ('Health')"                
	    		+ " group by ATTRIBUTEID,RESOURCETYPE";
	  		try{
	  			rs = AMConnectionPool.executeQueryStmt(Query);
	  			while(rs.next()){
	  			windowsmonitorsubtype.append("'" + rs.getString("RESOURCETYPE") + "'").append(",");
	  	  }
	 			}catch(Exception ex){
				ex.printStackTrace();
				}
	  		try{
	  			// If the first query failed, the list holds only the seed, so this still returns
	  			// that type's attributes.
	  			Query = "select ATTRIBUTEID from AM_ATTRIBUTES "+" where RESOURCETYPE IN ("+windowsmonitorsubtype.substring(0, windowsmonitorsubtype.length() - 1)+")";
	  			AMConnectionPool.closeStatement(rs);
	  			rs = AMConnectionPool.executeQueryStmt(Query);
	  			while(rs.next()){
	  			toReturn.add(rs.getString("ATTRIBUTEID"));
	  	  }
	 			}catch(Exception ex){
				ex.printStackTrace();
	  	}
	  		finally {
	            AMConnectionPool.closeStatement(rs);
	        }
	  // The list is replaced wholesale, so a failed load leaves an empty or partial list rather
	  // than the previous one.
	  windowsAttributeList = toReturn;
	}
	public static ArrayList<HashMap<String,String>> getResourceTypesforAlarm()
    {
        ArrayList<HashMap<String,String>> alarmResource = new ArrayList<HashMap<String,String>>();
        ResultSet rs = null;
        try
        {
            HashMap<String,String> allMon = new HashMap<String,String>();
            // The first entry is always the localized all-monitors label mapped to "All". On a
            // query failure the caller still gets this entry plus any rows read before the error.
            allMon.put(FormatUtil.getString("am.monitortab.allmonitors.text"),"All");
            alarmResource.add(allMon);
            String query = "select distinct(SUBGROUP),AM_ManagedResourceType.DISPLAYNAME from AM_ManagedResourceType left outer join AM_ManagedObject  on resourcetype=type  where SUBGROUP <> 'HAI' AND SUBGROUP <> 'Network' AND  type is not null ORDER BY DISPLAYNAME";
            if(Constants.sqlManager){
            	query = "select distinct(SUBGROUP),AM_ManagedResourceType.DISPLAYNAME from AM_ManagedResourceType left outer join AM_ManagedObject  on resourcetype=type  where SUBGROUP = 'MSSQL-DB-server' AND  type is not null ORDER BY SUBGROUP";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            HashMap<String,String> resType;
            boolean alreadyAdded=false;
            boolean vmAlreadyAdded=false;
            boolean containerAlreadyAdded=false;
            while (rs.next())
            {
            	boolean nwdAlreadyAdded=false;
                resType = new HashMap<String,String>();
                String displayname = rs.getString(2);
                String monType = rs.getString(1);
                // All Windows subgroups except Windows Cluster collapse into one entry. It is
                // named after, and mapped to, the first such subgroup in DISPLAYNAME order.
                if(rs.getString(1).startsWith("Windows") && !rs.getString(1).equals("Windows Cluster")){
                    displayname = rs.getString(1);
                    if(alreadyAdded){
                        continue;
                    }
                    else{
                        alreadyAdded=true;
                    }
                }
                // && binds tighter than ||, so every OpStor- subgroup qualifies, while OpManager-
                // subgroups qualify only when they are not OpManager-Interface.
                if(rs.getString(1).startsWith("OpManager-") && !rs.getString(1).contains("OpManager-Interface") ||
                        rs.getString(1).startsWith("OpStor-")){
                	displayname = rs.getString(1);
                	// Deduplicates by localized name, since each list entry is a single-entry map
                	// keyed that way.
                	for (HashMap<String,String> h : alarmResource) {
                        if (h.containsKey(FormatUtil.getString(displayname))) {
                        	nwdAlreadyAdded=true;
                            break;
                        }
                    }
                    if(nwdAlreadyAdded){
                        continue;
                    }
                }
                // VirtualMachine and XenServerVM share one "Virtual Machine" entry whose value is
                // whichever of the two comes first.
                if(rs.getString(1).equals("VirtualMachine") || rs.getString(1).equals("XenServerVM")){
                     displayname = "Virtual Machine";
                    if(vmAlreadyAdded){
                        continue;
                    }
                    else{
                        vmAlreadyAdded=true;
                    }
                }
                if(rs.getString(1).equals("Container")){
               	 displayname = rs.getString(1);
                   if(containerAlreadyAdded){
                       continue;
                   }
                   else{
                	   containerAlreadyAdded=true;
                	   // For containers the value is the row's display name rather than the
                	   // subgroup.
                	   monType = rs.getString(2);
                   }
               }
                // Tru64 display names map to the fixed value HP-TRU64. Other HP-UX rows use their
                // display name as the value.
                if(rs.getString(1).equals("HP-UX / Tru64")){ 
                	if(rs.getString(2).startsWith("Tru64")){
                		monType = "HP-TRU64";
                	}
                	else{
                		monType =rs.getString(2);
                	}
                }
                if(rs.getString(1).equals("FreeBSD / OpenBSD")){
                	monType = "FreeBSD";
                }
                 if(rs.getString(1).equals("Sun Solaris")){
                	monType = "SUN";
                }
                
                resType.put(FormatUtil.getString(displayname),monType); 
                alarmResource.add(resType);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
        	if(rs != null){
        		AMConnectionPool.closeStatement(rs);
        	}
            
        }
        return alarmResource;
    }
	
	public static String getFloatasString(String value) {
        // Both digit runs are optional but the dot is required, so "12" and "-1.5" are returned
        // unchanged.
        String decimalPattern = "([0-9]*)\\.([0-9]*)";
        boolean match = Pattern.matches(decimalPattern, value);
        if(match){
            // "#.##" rounds to at most two places and drops trailing zeros, e.g. "3.14159" gives
            // "3.14" and "2.50" gives "2.5". Symbols follow the default locale.
            DecimalFormat decformat = new DecimalFormat("#.##");
            return decformat.format(Double.valueOf(value));
        }
        return value;
    }
	
	public static void loadQueryMOnitorAttributes(){
	    List toReturn = new ArrayList();
	    StringBuilder querymonitorsubtype= new StringBuilder();
	    // As with the Windows list, the seed keeps the IN clause non-empty and the final comma is
	    // cut off before use, e.g. row X gives 'QueryMonitor','X'.
	    querymonitorsubtype.append("'QueryMonitor'").append(",");
	    ResultSet rs = null;
	    String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in (5001)"
	    		+ " and ATTRIBUTE  in ('Health')"                
	    		+ " group by ATTRIBUTEID,RESOURCETYPE";
	    		try{
	  			rs = AMConnectionPool.executeQueryStmt(Query);
	  			while(rs.next()){
	  				querymonitorsubtype.append("'" + rs.getString("RESOURCETYPE") + "'").append(",");
	  			  }
	 			}catch(Exception ex){
	         ex.printStackTrace();
	    		}
	    		try{
	  			Query = "select ATTRIBUTEID from AM_ATTRIBUTES "+" where RESOURCETYPE IN ("+querymonitorsubtype.substring(0, querymonitorsubtype.length() - 1)+")";
	  			AMConnectionPool.closeStatement(rs);
	  			rs = AMConnectionPool.executeQueryStmt(Query);
	  			while(rs.next()){
	  				toReturn.add(rs.getString("ATTRIBUTEID"));
	  			  }
	 			}catch(Exception ex){
	         ex.printStackTrace();
	  	    }finally {
	          AMConnectionPool.closeStatement(rs);
	      }
	    // Replaced wholesale, even when a query failed.
	    querymonitorAttributeList = toReturn;
	}
		
	public static void loadtype1Attributes(){
		HashMap toReturn = new HashMap();
		ResultSet rs = null;
		String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B "
				+" where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE IN(1,2)";
			try{
				rs = AMConnectionPool.executeQueryStmt(Query);
				while(rs.next()){
					// Attribute configs of TYPE 1 and 2 both land here, keyed by attribute name.
					// When two rows share a name, the later row's id wins.
					toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
				  }
				}catch(Exception ex){
				ex.printStackTrace();
					}finally {
		        AMConnectionPool.closeStatement(rs);
		        }
				// Replaced even after a failure, leaving an empty or partial map.
				type1Attributes = toReturn;
			}
	
	public static void loadtype3Attributes(){
		HashMap toReturn = new HashMap();
		ResultSet rs = null;
		String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B "
				+" where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=3";
			try{
				rs = AMConnectionPool.executeQueryStmt(Query);
				while(rs.next()){
					// Keyed by attribute name, so a repeated name keeps the id of the last row
					// read.
					toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
					}
				}catch(Exception ex){
				ex.printStackTrace();
					}finally {
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}catch(Exception e){
				}
		        }
				type3Attributes = toReturn;
		}
	
	public static void loadConfigurationDetails() {
		ResultSet rs = null;
		String query = "select RESOURCEID,ATTRIBUTEID,CONFVALUE from AM_CONFIGURATION_INFO where LATEST=1 ORDER BY RESOURCEID";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			String rid =null;
			long t1 = System.currentTimeMillis();
			HashMap<String,String> confDetails = null;
			while(rs.next()){
				String resid = rs.getString("RESOURCEID");
				// Grouping depends on the ORDER BY RESOURCEID above. A new map starts only when
				// the id changes, so all rows for one resource must arrive together, or that
				// resource's earlier attributes would be lost.
				if(!resid.equals(rid)){
					// Each resource seen in this load gets a fresh map that replaces its cached
					// one. Resources missing from the result keep their old cache entry.
					confDetails = new HashMap<String,String>();
					rid = resid;
				}
				else{
					confDetails = configdetailsCache.get(resid);
					
				}
				confDetails.put(rs.getString("ATTRIBUTEID"), rs.getString("CONFVALUE"));
				// The first row of each resource must store the map here, because the else branch
				// reads it back from the cache for that resource's following rows.
				configdetailsCache.put(resid, confDetails);
			  }
			long t2 = System.currentTimeMillis();
			AMLog.debug("Time taken for loading configuration attributes :: "+(t2-t1)+" ms");
		}
		catch(Exception e){
			AMLog.debug("Error in closing result statement");
			e.printStackTrace();
		}   finally {
			try{
	        AMConnectionPool.closeStatement(rs);
			}
			catch(Exception e){
			AMLog.debug("Error in closing result statement");
			e.printStackTrace();
			}
				}   

	}
	public static String getConfigurationDetails(String resId,String attrId) {
		String configvalue ="";
		// A cached entry wins even when its value is null. Only a missing resource or attribute
		// falls through to the database.
		if(configdetailsCache.containsKey(resId) && configdetailsCache.get(resId).containsKey(attrId)){
			  return (configvalue = configdetailsCache.get(resId).get(attrId));
		  }
		ResultSet rs = null;
		try{
			// LATEST=1 restricts the lookup to the current value, and only the first row is read.
			rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID,CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID = "+AMSecurityUtil.parseLong(attrId)+" and LATEST=1 and resourceid="+AMSecurityUtil.parseLong(resId));
			// The value found here is not added to the cache, so repeated misses query the
			// database each time.
			if(rs.next()){
				configvalue = rs.getString("CONFVALUE");
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		// Returns "" when no row matches or the query fails.
		return configvalue;
		}

    /**
     * The map is filled locally and published in one assignment, so readers never see it half
     * filled. On a query error, whatever was read so far is published. Keys are attribute names
     * and values are attribute ids.
     */
    public static void loadtype4Attributes() {
        HashMap toReturn = new HashMap();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=4";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception ex) {
                //do nothing
            }
        }
        type4Attributes = toReturn;
    }

    /**
     * The id must parse as an int. Otherwise the NumberFormatException is caught and an empty map
     * is returned. If several children share a type, the last row read wins its key.
     */
    public static HashMap getSqlchildids(String sqlid) {
        HashMap sqlchildid = new HashMap();
        String Query = "";
        ResultSet rs = null;
        try {
            // Only children of type 'QueryMonitor' or 'Windows 2003' are read. The first goes
            // under "queryresid", the second under "hostresid".
            Query = "select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + Integer.parseInt(sqlid) + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                if (rs.getString("TYPE").equals("Windows 2003")) {
                    sqlchildid.put("hostresid", String.valueOf(rs.getLong("CHILDID")));
                } else {
                    sqlchildid.put("queryresid", String.valueOf(rs.getLong("CHILDID")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return sqlchildid;
    }

    /**
     * The result is cached after the first call, including an empty vector, so later edits to the
     * file are not picked up.
     */
    public static Vector getExcludeVector() {
        if (ExcludeMap.get("ExcludeVector") != null) {
            return (Vector) ExcludeMap.get("ExcludeVector");
        }
        Vector ExcludeVector = new Vector();
        try {
            File f = new File(".\\conf\\EventLogExcludeList.txt");
            if (!f.exists()) {
                ExcludeMap.put("ExcludeVector", ExcludeVector);
                // ExcludeEvents is cleared only here, when the file does not exist.
                ExcludeEvents = false;
                return ExcludeVector;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        StringBuffer data = new StringBuffer();
        try {
            BufferedReader inreader = new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
            String line = null;
            boolean appended = false;
            while ((line = inreader.readLine()) != null) {
                Vector singlerow = new Vector();
                // StringTokenizer merges consecutive '|' characters, so an empty field shifts the
                // later ones left. Lines with fewer than six tokens are logged and skipped, and
                // tokens after the sixth are dropped.
                StringTokenizer tok = new StringTokenizer(line, "|");
                if (tok.countTokens() >= 6) {
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    ExcludeVector.add(singlerow);
                } else {
                    AMLog.debug("problem in reading the exclusion event the line is " + line);
                }
            }
            inreader.close();
        } catch (Exception e) {
            AMLog.debug("*******Error in reading the  installService.bat File******");
            e.printStackTrace();
        }
        // If reading fails partway, the rows read so far are cached.
        ExcludeMap.put("ExcludeVector", ExcludeVector);
        return ExcludeVector;
    }

    public static Hashtable getAlertCountDetails() {
        return getAlertCountDetails(null);
    }

    /*
     * About the new overloaded version of the above method.
     * This metod accepts a list of resourceids as an parameter and returns an hashtable having the no of Clears /warning / Critical for all the given resourceids
     */
    public static Hashtable getAlertCountDetails(ArrayList selectedMonitors) {
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
        if (selectedMonitors != null) {
            StringBuffer sb = new StringBuffer("");
            for (Object monitor : selectedMonitors) {
                if (monitor == null) {
                    continue;
                }
                try {
                    long resourceId = Long.parseLong(monitor.toString().trim());
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(resourceId);
                } catch (NumberFormatException nfe) {
                    AMLog.debug("Ignoring non numeric resource id in alert count details : " + monitor);
                }
            }
            // When no valid id is left, -1 keeps "in ()" from being empty, which would be a syntax
            // error.
            if (sb.toString().equals("")) {
                sb.append("-1");
            }
            query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in (" + sb.toString() + ") group by severity";
        }
        // Counts are stored as strings. All three keys are preset to "0" so a severity with no
        // alerts still reads as "0".
        Hashtable ht = new Hashtable();
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);
            while (rs.next()) {
                // Severity 5 maps to Clear, 4 to Warning and 1 to Critical. Rows with any other
                // severity are ignored.
                if (rs.getString(1).equals("5")) {
                    ht.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical", rs.getString(2));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }

    public static Hashtable getAlertCountDetailsForOperator(String owner) {
        String condition = null;
        try {
            condition = getOperatorMons(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // condition already carries its own parentheses, as built by getOperatorMons.
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in " + condition + " group by severity";
        AMLog.debug("the query====>" + query1);
        Hashtable ht = new Hashtable();
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);
            while (rs.next()) {
                if (rs.getString(1).equals("5")) {
                    ht.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical", rs.getString(2));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }


    /**
     * Builds a parenthesised IN list for the owner's applications and their direct children. It
     * always starts with -10, so the list is never empty. For example, apps 101 and 205 with child
     * 3001 give "(-10, 101, 205, 3001)".
     */
    public static String getOperatorMons(String owner) {
        String Condition = null;
        StringBuffer Cond = new StringBuffer();
        String Query = "select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCEID";
        // -10 is only a placeholder that keeps "in (...)" valid SQL when the owner has no
        // applications.
        Cond.append("(-10");
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(Query);
            ps.setString(1, owner);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Cond.append(", " + rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        Cond.append(")");
        Condition = Cond.toString();
        Query = "Select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in " + Condition;
        try {
            // The closing parenthesis is cut off before the query runs so child ids can be
            // appended to the same list, then it is closed again below, also when the query fails.
            Condition = Condition.substring(0, Condition.indexOf(")"));
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                Condition += ", " + rs.getLong("CHILDID");
            }
            Condition += ")";
        } catch (Exception e) {
            e.printStackTrace();
            if (!Condition.endsWith(")")) {
                Condition += ")";
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return Condition;
    }

    /**
     * The query must return the severity in column 1 and its count in column 2, as in the queries
     * above.
     */
    public static Hashtable executeQueryToGetAlertCountDetails(String query) {
        Hashtable ht = new Hashtable();
        ResultSet rs = null;
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (rs.getString(1).equals("5")) {
                    ht.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical", rs.getString(2));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }

    /**
     * Only non-null values are served from the cache. A missing row returns "" and is not cached,
     * so every call for that key queries the database again.
     */
    public static String getGlobalConfigValue(String key) {
        if ((globalConfigMap != null) && (globalConfigMap.get(key) != null)) {
            return (String) globalConfigMap.get(key);
        }
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                retVal = rs.getString("VALUE");
                globalConfigMap.put(key, retVal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return retVal;
    }
    /*This method sets a key value in the global config map*/

    public static void setGlobalConfigValue(String key, String value) throws Exception {
        globalConfigMap.put(key, value);
    }

    /**
     * This bypasses the cache entirely. It returns the trimmed value, or null when no row exists.
     */
    public static String getGlobalConfigValuesFromDB(String key) {
        String data = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                data = rs.getString("VALUE").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return data;
    }

    public static boolean getGlobalConfigValueAsBooleanFromDB(String key) {
        // The literal comes first so a null from an absent key gives false.
        return "true".equalsIgnoreCase(getGlobalConfigValuesFromDB(key));
    }

    public static boolean getGlobalConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            // An absent key returns "" and so gives false. A null VALUE throws here, is caught,
            // and also gives false.
            if (getGlobalConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike getGlobalConfigValue, this caches "" for a missing row. Later cache lookups then
     * return "" without a query. hasGlobalConfigValue and hasGlobalConfigValueInCache also report
     * the key as present.
     */
    private static String UpdateGlobalConfigCache(String key) {
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                retVal = rs.getString("VALUE");
                globalConfigMap.put(key, retVal);
            } else {
                globalConfigMap.put(key, retVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return retVal;
    }

    public static boolean getGlobalConfigValueasBooleanFromCache(String key) {
        boolean value = false;
        try {
            if ((globalConfigMap != null) && (globalConfigMap.get(key) != null)) {
                // parseBoolean ignores case and returns false for null or any text other than
                // "true".
                return Boolean.parseBoolean((String) globalConfigMap.get(key));
            } else {
                value = Boolean.parseBoolean(UpdateGlobalConfigCache(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getGlobalConfigValueFromCache(String key) {
        String value = "";
        try {
            if ((globalConfigMap != null) && (globalConfigMap.get(key) != null)) {
                return (String) globalConfigMap.get(key);
            } else {
                value = UpdateGlobalConfigCache(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The value of the key; when it has none, defaultValue, which is then cached (not stored).
     */
    public static String getGlobalConfigOrUpdateDefaultValueToCache(String key, String defaultValue) {
        if (hasGlobalConfigValue(key)) {
            return (String) globalConfigMap.get(key);
        }
        globalConfigMap.put(key, defaultValue);
        return defaultValue;
    }

    public static boolean hasGlobalConfigValueInCache(String key) {
        return globalConfigMap.get(key) != null;
    }

    /**
     * A value found in the database is cached as a side effect. Database errors count as absent.
     */
    public static boolean hasGlobalConfigValue(String key) {
        if (globalConfigMap.get(key) != null) {
            return true;
        } else {
            boolean toreturn = false;
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
                ps.setString(1, key);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    globalConfigMap.put(key, rs.getString("VALUE"));
                    toreturn = true;
                } else {
                    toreturn = false;
                }
            } catch (Exception e) {
                toreturn = false;
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            return toreturn;
        }
    }

    /**
     * Insert a new row or update the existing row in AM_GLOBALCONFIG table
     */
    public static void insertOrUpdateGlobalConfigValue(String key, String value) throws Exception {
        // The choice depends on hasGlobalConfigValue, so a key cached only in memory takes the
        // update path.
        if (hasGlobalConfigValue(key)) {
            updateGlobalConfigValue(key, value);
        } else {
            insertIntoGlobalConfig(key, value);
        }
    }

    public static void updateGlobalConfigValue(String key, String value) {
        PreparedStatement ps = null;
        try {
            // A null value is always written, because it never matches the cache.
            if (globalConfigMap.containsKey(key) && value != null && value.equals(globalConfigMap.get(key))) {
                return; // Donot perform the update operation in DB if unnecessary.
            }
            ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2, key);
            ps.executeUpdate();
            // The cache changes only after the update statement succeeds, so a failed write leaves
            // the old cached value.
            globalConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteGlobalConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            ps.executeUpdate();
            // The cache entry is dropped only after the delete statement succeeds.
            if (globalConfigMap.containsKey(key)) {
                globalConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoGlobalConfig(String key, String value) throws Exception {
        PreparedStatement psExec = null;
        try {
            // Positional VALUES relies on the table's column order: the name first, then the
            // value.
            psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
            psExec.setString(1, key);
            psExec.setString(2, value);
            AMConnectionPool.executeUpdateStmt(psExec);
            globalConfigMap.put(key, value);
        } catch (Exception e) {
            // A duplicate-key error is recognised only by the message text, and then the value is
            // written as an update instead. Other errors are logged and not rethrown despite the
            // throws clause.
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    updateGlobalConfigValue(key, value);
                    globalConfigMap.put(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally {
            AMConnectionPool.closePreparedStatement(psExec);
        }
    }

    public static Map<Integer, Integer> loadMOCountForMAS() {

        int numberOfMonitors = 0;
        int masId = 0;
        Map<Integer, Integer> moCountMap = new HashMap<>();
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN (" + Constants.getEUMChildString() + ")";
        // Integer division groups ids into blocks of ten million, and the quotient is the map key.
        // For example, 30000123 falls under key 3. Ids at or below 10000000 are left out.
        String query = "select (AM_ManagedObject.RESOURCEID/10000000),count(*) from AM_ManagedObject , AM_ManagedResourceType "
                + "where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "
                + Constants.resourceTypes + " and " + eumChildListCond + " and AM_ManagedObject.RESOURCEID>10000000 "
                + "group by (AM_ManagedObject.RESOURCEID/10000000) order by (AM_ManagedObject.RESOURCEID/10000000)";
        ResultSet rs = null;
        try {
            AMLog.debug("## DBUtil.getNumberOfMonitors :: query::" + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                masId = rs.getInt(1);
                numberOfMonitors = rs.getInt(2);
                moCountMap.put(masId, numberOfMonitors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return moCountMap;
    }

    public static int getNumberOfMonitors() {
        int numberofmonitors = 0;
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN (" + Constants.getEUMChildString() + ")";
        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in " + Constants.resourceTypes + Constants.excludeIntf + Constants.excludeWebpageDefacement + " and " + eumChildListCond + "";
        // When this holds, the query is replaced entirely. It counts only 'MSSQL-DB-server'
        // objects, without the type, interface, defacement or EUM exclusions.
        if (OEMUtil.isRemove("am.sqlmanager")) {
            query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type = 'MSSQL-DB-server'";
        }
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                numberofmonitors = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if (numberofmonitors < 0) {
            return 0;
        } else {
            return numberofmonitors;
        }
    }

    public static int getNumberOfUsers() {
        int numberofusers = 0;
        // The 'systemadmin_enterprise' account is never counted.
        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                numberofusers = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if (numberofusers < 0) {
            return 0;
        } else {
            return numberofusers;
        }
    }

    public static void insertSla(Long slaid, Long resid) throws Exception {
        try {
            // Both ids are inserted as quoted string literals. Failures are logged and not
            // rethrown.
            String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( '" + slaid + "' , '" + resid + "')";
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cacheOrderedTabIdList
     * * Caches the ordered tab list of each user and the default tab order.
     */
    public static void cacheOrderedTabIdList() {
        ResultSet res = null;
        try {
            String taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('6') order by  taborder.USERID,TABORDER";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('3','6') order by  taborder.USERID,TABORDER";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);//No I18N
            while (res.next()) {
                // The key is USERNAME_USERID and is lower-cased for every lookup and put. For
                // example, user "Admin" with id 1 gives "admin_1".
                String key = res.getString(7) + "_" + res.getString(6);//No I18N
                // Entries are only ever added, never cleared, so calling this again appends every
                // tab a second time to existing user lists. Only "defaultabtorder" is replaced.
                if (taborderList.containsKey(key.toLowerCase())) {
                    ArrayList subCategory = taborderList.get(key.toLowerCase());
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1)); //Add NAME to list
                    sub.add(res.getString(2)); //Add TABID to list
                    sub.add(res.getString(3)); //Add TABLINK to list
                    sub.add(res.getString(4)); //Add TABTYPE to list
                    sub.add(res.getString(5)); //Add VIEWTYPE to list
                    sub.add(res.getString(6));//Add Userid to list
                    subCategory.add(sub);
                    taborderList.put(key.toLowerCase(), subCategory);
                } else {
                    ArrayList alllst = new ArrayList();
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1)); //Add NAME to list
                    sub.add(res.getString(2)); //Add TABID to list
                    sub.add(res.getString(3)); //Add TABLINK to list
                    sub.add(res.getString(4)); //Add TABTYPE to list
                    sub.add(res.getString(5)); //Add VIEWTYPE to list
                    sub.add(res.getString(6));//Add userid to list
                    alllst.add(sub);
                    taborderList.put(key.toLowerCase(), alllst);
                }

            }
            // The first result set is closed here because res is reused for the second query. The
            // finally block then closes only the second.
            AMConnectionPool.closeStatement(res);
            // Only tab types 1 and 20 are listed. The excluded ids differ between cloud and other
            // editions, and the result is ordered by TABID, which the positional inserts below
            // depend on.
            taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('19','20','21','22','6') order by TABID";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('3','19', '6') order by TABID";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst = new ArrayList();
            while (res.next()) {
                ArrayList sub = new ArrayList();
                sub.add(res.getString(1));
                sub.add(res.getString(2));
                sub.add(res.getString(3));
                sub.add(res.getString(4));
                if (res.getInt(2) == 7) {
                    // add(4, ...) needs at least four entries already in the list, and rows arrive
                    // in TABID order, so only lower ids count. With fewer, the
                    // IndexOutOfBoundsException reaches the outer catch and "defaultabtorder" is
                    // never stored. Later inserts at index 2 shift this entry one place each, so
                    // with tabs 18 and 23 both present tab 7 ends at index 6.
                    alllst.add(4, sub); // tab 7 is placed at the fifth position
                } else if (res.getInt(2) == 18) { // tab 18 is placed at the third position
                    alllst.add(2, sub);
                } else if (res.getInt(2) == 23) { // tab 23 is placed at the third position
                    // Both 18 and 23 go to index 2, so tab 23, which arrives later, ends up ahead
                    // of 18: 18 moves to index 3.
                    alllst.add(2, sub);
                } else {
                    alllst.add(sub);
                }
            }
            // Readers of the default order must use this exact key spelling.
            taborderList.put("defaultabtorder", alllst);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(res);
        }
    }

    /**
     * loadresourceTypeList
     *
     * Used to cache resource type with groupname 
     */
    public static void loadresourceTypeList() {
        ResultSet rs1 = null;
        try {
            // Grouping gives one row per RESOURCEGROUP and SUBGROUP pair. Column 1 is the group
            // used as the outer key, column 2 the resource type, column 3 the display name and
            // column 4 the subgroup.
            String query1 = "select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP"; //No I18N
            rs1 = AMConnectionPool.executeQueryStmt(query1);
            while (rs1.next()) {
                if (resourceTypeList.containsKey(rs1.getString(1))) { //No I18N
                    Map subCategory = (HashMap) resourceTypeList.get(rs1.getString(1));//No I18N
                    if (rs1.getString(1).equals("APP")) { //No I18N
                        if (rs1.getString(3).equals("WebLogic Server")) {
                            subCategory.put(rs1.getString(3), rs1.getString(4));//DISPLAYNAME ,SUBGROUP
                        } else {
                            subCategory.put(rs1.getString(3), rs1.getString(2));//DISPLAYNAME ,RESOURCETYPE
                        }
                    } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")) { //No I18N
                        if (rs1.getString(4).equals("Windows")) {
                            subCategory.put(rs1.getString(4), "windows");    //No I18N                            
                        } else {
                            subCategory.put(rs1.getString(4), rs1.getString(2));
                        }
                    } else if (!(rs1.getString(1).equals("APP")) && !(rs1.getString(1).equals("SYS"))) { //No I18N
                        subCategory.put(rs1.getString(3), rs1.getString(2)); //DISPLAYNAME ,RESOURCETYPE
                    }

                    resourceTypeList.put(rs1.getString(1), subCategory);
                } else {
                    Map sub = new HashMap();
                    if (rs1.getString(1).equals("APP")) { //No I18N

                        if (rs1.getString(3).equals("WebLogic Server")) {
                            sub.put(rs1.getString(3), rs1.getString(4)); //DISPLAYNAME ,SUBGROUP
                        } else {
                            sub.put(rs1.getString(3), rs1.getString(2)); //DISPLAYNAME ,RESOURCETYPE
                        }
                    } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")) { //No I18N
                        if (rs1.getString(4).equals("Windows")) {
                            sub.put(rs1.getString(4), "windows");    //No I18N                            
                        } else {
                            sub.put(rs1.getString(4), rs1.getString(2));
                        }
                    } else if (!(rs1.getString(1).equals("APP")) && !(rs1.getString(1).equals("SYS"))) { //No I18N
                        sub.put(rs1.getString(3), rs1.getString(2)); //DISPLAYNAME ,RESOURCETYPE
                    }

                    resourceTypeList.put(rs1.getString(1), sub);
                }
            }
            // The fixed entries are put after the database rows, so they overwrite any database
            // value with the same display name. The casts require every value in resourceTypeList
            // to be a HashMap.
            Map virCategory = (HashMap) resourceTypeList.get("VIR");//No I18N
            if (virCategory == null) {
                virCategory = new HashMap();
            }
            virCategory.put("KVM VirtualMachine", "KVMVirtualMachine");//No I18N
            virCategory.put("Kubernetes", "Kubernetes");//No I18N
            virCategory.put("RHEV Virtual Machine", "RHEVVirtualMachine");//No I18N
            virCategory.put("Hyper-V Virtual Machine", "HyperVVirtualMachine");//No I18N
            virCategory.put("Virtual Machine", "VirtualMachine");//No I18N
            virCategory.put("Nutanix VirtualMachine", "NutanixVirtualMachine");//No I18N
            virCategory.put("Oracle VirtualMachine", "OVMVirtualMachine");//No I18N

            resourceTypeList.put("VIR", virCategory);//No I18N

            Map sysCategory = (HashMap) resourceTypeList.get("SYS");//No I18N
            if (sysCategory == null) {
                sysCategory = new HashMap();
            }
            sysCategory.put("Sun Solaris", "SUN");
            resourceTypeList.put("SYS", sysCategory);//No I18N

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs1);
        }
    }

    public static String getHelpLink() {
        String help = new String();

        try {
            // The China help key is chosen only when the "locale" system property equals zh_CN,
            // ignoring case. An exception returns the empty string.
            if ("zh_CN".equalsIgnoreCase(System.getProperty("locale"))) {
                help = getGlobalConfigValue("am.help.website.china");

            } else {
                help = DBUtil.getGlobalConfigValue("am.help.website");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return help;
    }

    public static List getGMapCountries() {
        int numberofusers = 0;
        String query = "select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";
        List rows = new ArrayList();
        Properties row = null;
        ResultSet rs = null;
        try {

            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                // Properties rejects null values, so a NULL ID, NAME or coordinate throws. The
                // caught exception ends the loop, and the rows read so far are returned.
                row = new Properties();
                row.setProperty("value", rs.getString("ID")); //No I18N
                row.setProperty("label", rs.getString("NAME")); //No I18N
                row.setProperty("XCOORD", rs.getString("XCOORD")); //No I18N
                row.setProperty("YCOORD", rs.getString("YCOORD")); //No I18N                
                rows.add(row);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return rows;
    }

    /**
     * Get the details of an attribute.
     *
     * @param attributeID
     * @return String Array containing [type, Attribute displayname, Unit,
     * attribute name, attribute, resource type], or null
     */
    public static String[] getAttributeDetails(String attributeID) {
        try {
            // A non-numeric id returns null. The int overload can also return null.
            return getAttributeDetails(Integer.parseInt(attributeID));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return null;
        }
    }

    public static String[] getAttributeExtDetails(String attributeid) {//NO OUTPUTENCODING
        ResultSet rs = null;
        try {
            // The cache key is the string exactly as passed, so "12" and " 12" are separate
            // entries. A missing row is not cached and is queried again next time.
            boolean queryDB = (attributeExtInfo.get(attributeid) == null);
            if (queryDB) {
                Long attrID = AMSecurityUtil.parseLong(attributeid);
                rs = AMConnectionPool.executeQueryStmt("select DATATABLE,RESID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,ATTID_COL,EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID=" + attrID);
                if (rs.next()) {
                    final String[] attrDet = new String[7];
                    attrDet[0] = rs.getString("DATATABLE");
                    attrDet[1] = rs.getString("RESID_COL");
                    attrDet[2] = rs.getString("VALUE_COL");
                    attrDet[3] = rs.getString("COLTIME_VAL");
                    attrDet[4] = rs.getString("ATTRIBUTE_LEVEL");
                    attrDet[5] = rs.getString("ATTID_COL");
                    attrDet[6] = rs.getString("EXPRESSION");
                    attributeExtInfo.put(attributeid, attrDet);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        String[] attribList = (String[]) attributeExtInfo.get(attributeid);
        return attribList;
    }

    /**
     * Get the details of an attribute. The details are cached until they are
     * removed with removeAttributeFromAttributeDetailsMap.
     *
     * @param attributeID
     * @return String Array containing [type, Attribute displayname, Unit,
     * attribute name, attribute, resource type], or null
     */
    public static String[] getAttributeDetails(int attributeID) {
        ResultSet consResult = null;
        String[] attribList;

        try {

            // The cache key is the decimal string of the id, which is the form
            // removeAttributeFromAttributeDetailsMap must pass. Only found rows are cached, so an
            // unknown id queries the database again on every call.
            boolean queryDB = (attributeConfigMap.get("" + attributeID) == null);
            if (queryDB) {
                consResult = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE ATTRIBTYPE ,AM_ATTRIBUTES.ATTRIBUTE ATB,AM_ATTRIBUTES.ATTRIBUTE ATTRIBUTENAME,AM_ATTRIBUTES.RESOURCETYPE from AM_ATTRIBUTES  where AM_ATTRIBUTES.ATTRIBUTEID=" + attributeID);
                if (consResult.next()) {
                    final String[] attrDet = new String[6];
                    // getInt gives 0 for a SQL NULL type, so index 0 is then "0".
                    attrDet[0] = "" + consResult.getInt("ATTRIBTYPE");
                    attrDet[1] = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
                    String unit = consResult.getString("unit");
                    // attrDet[2] always begins with a space, and a null unit yields a single
                    // space.
                    attrDet[2] = " ";
                    if (unit != null) {
                        attrDet[2] = " " + FormatUtil.getString(unit);
                    }
                    // Indexes 3 and 4 both hold the ATTRIBUTE column, read through two aliases.
                    attrDet[3] = consResult.getString("ATTRIBUTENAME");
                    attrDet[4] = consResult.getString("ATB");
                    attrDet[5] = consResult.getString("RESOURCETYPE");
                    attributeConfigMap.put("" + attributeID, attrDet);
                }

            }
        } catch (Exception ee) {
            AMLog.debug("Exception when getting attribute details" + ee);
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(consResult);
        }
        attribList = (String[]) attributeConfigMap.get("" + attributeID);
        if (attribList == null) {
            // This runs on every call for an id with no cached details, including after a caught
            // exception.
            AMDiagnoseUtil.populateFailedAttributes(attributeID);
        }
        return attribList;
    }

    /**
     * This method removes the attribute details from the configuration map.
     *
     * @param attributeIds
     */
    public static void removeAttributeFromAttributeDetailsMap(String attributeIds) {
        // Tokens are not trimmed. "1, 2" removes "1" and " 2", so the entry for 2 stays cached.
        // Only attributeConfigMap is cleared; attributeExtInfo keeps its entries.
        StringTokenizer token = new StringTokenizer(attributeIds, ",");
        while (token.hasMoreTokens()) {
            String attrbId = token.nextToken();
            attributeConfigMap.remove(attrbId);
        }
    }

    /**
     * This method checks whether mail settings are configured.
     *
     * @return true or false
     */
    public static boolean checkMailSettings() {
        boolean ismailset = false;
        String q1 = "select HOST from AM_MAILSETTINGS ";
        ResultSet rst = null;
        try {
            rst = AMConnectionPool.executeQueryStmt(q1);
            // Any row counts as configured, even one with a null HOST.
            if (rst.next()) {
                ismailset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rst);
        }
        return ismailset;
    }

    public String getGlobalConfigValueForMGAvailability() throws Exception {

        // The value is read once and held in a static field shared by all instances. An exception
        // or a NULL VALUE leaves it null, so the next call queries again. A missing row caches
        // "false".
        if (MonitorGroupCalculation == null) {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
            String retVal = "";
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    MonitorGroupCalculation = rs.getString("VALUE");
                } else {
                    MonitorGroupCalculation = "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }

        return MonitorGroupCalculation;
    }

    public static ArrayList getAllArchiveTableNames() throws Exception {
        if (TableNames == null) {
            ResultSet set = null;
            try {
                // The list is assigned before the query runs. If the query fails, this call
                // returns the empty or partial list and the cache is cleared so that a later call
                // queries again.
                TableNames = new ArrayList();
                set = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME");
                while (set.next()) {
                    TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ArrayList partial = TableNames;
                TableNames = null;
                return partial;
            } finally {
                AMConnectionPool.closeStatement(set);
            }
        }
        return TableNames;
    }

    public static HashMap getDisplayNameForDisk() {
        ResultSet set = null;
        HashMap display = new HashMap();
        try {
            // Keys are resource names, so a duplicate RESOURCENAME keeps the last display name
            // read.
            String query = "SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";
            set = AMConnectionPool.executeQueryStmt(query);
            String displayname = "";
            String resourcename = "";
            while (set.next()) {
                displayname = set.getString("DISPLAYNAME");
                resourcename = set.getString("RESOURCENAME");
                display.put(resourcename, displayname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return display;
    }

    /*
     * Get a column content in the format col in (val1,val2, val3 ...)
     */
    public static String getCondition(String column, Vector v) {
        // Vector.toString gives "[3, 5]". Stripping the brackets yields "RESOURCEID in (3, 5)".
        // Elements are inserted unquoted, so string values must already carry their quotes.
        StringBuffer condition = new StringBuffer(column + " in ("); //No I18N
        if (v == null) {
            // A null or empty vector returns the placeholder list (-1) instead of an empty "in
            // ()".
            return column + " in (-1) ";//No I18N
        }
        if ((v != null) && (v.size() == 0)) {
            return column + " in (-1) ";//No I18N
        }
        String idStr = v.toString();
        idStr = idStr.substring(1, idStr.length() - 1);
        condition.append(idStr);
        condition.append(")");
        return condition.toString();
    }

    public static Properties getRawValueDetails() {
        ResultSet set = null;
        Properties summary = new Properties();
        FileInputStream F1 = null;
        try {
            String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";//No I18N
            set = AMConnectionPool.executeQueryStmt(q1);
            if (set.next()) {
                summary.setProperty("israw", set.getString("VALUE"));//No I18N
            }

            // The default is "2", anything above 7 is capped at 7, and a non-numeric value keeps
            // the default. For example, "10" gives "7", "5" stays "5" and "abc" gives "2".
            String rawval = "2";
            String val = DBUtil.getServerConfigValue("am.rawdata.value");
            if (val != null) {
                try {
                    if (Integer.parseInt(val) <= 7) {
                        rawval = val;
                    } else {
                        rawval = "7";
                    }
                } catch (Exception e) {
                }
            }
            summary.setProperty("rawvalue", rawval);

            AMConnectionPool.closeStatement(set);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return summary;
    }

    public static Properties getRawValue() {
        ResultSet set = null;
        Properties summary = new Properties();
        try {
            String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";//No I18N
            set = AMConnectionPool.executeQueryStmt(q1);
            if (set.next()) {
                summary.setProperty("israw", set.getString("VALUE"));//No I18N
            }

            // The same rule applies here: the default is "2", values are capped at "7", and a
            // value that fails to parse is ignored.
            String rawval = "2";
            String val = DBUtil.getServerConfigValue("am.rawdata.value");
            if (val != null) {
                try {
                    if (Integer.parseInt(val) <= 7) {
                        rawval = val;
                    } else {
                        rawval = "7";
                    }
                } catch (Exception e) {
                }
            }
            summary.setProperty("rawvalue", rawval);
            // Each category from Constants.categoryLink, plus "HAI", gets a count stored under its
            // own name. An exception stops the loop, and only the counts gathered so far are
            // returned.
            ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
            allTypes.add("HAI");
            for (int i = 0; i < allTypes.size(); i++) {
                final String type = allTypes.get(i).toString();
                String query = "";
                if ("APP".equals(type)) {
                    query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in " + Constants.resourceTypes + " and DISPLAYNAME NOT IN ('WebLogic Clusters') ";//No I18N
                } else if ("SYS".equals(type)) {
                    query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in " + Constants.resourceTypes + " and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','snmp-node') ";//No I18N
                } else if ("TM".equals(type)) {
                    query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in " + Constants.resourceTypes + " and  RESOURCETYPE NOT IN('WTA') ";//No I18N
                } else if ("HAI".equals(type)) {
                    query = "select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";//No I18N
                } else {
                    // Any other category name is placed directly into the SQL as the RESOURCEGROUP
                    // value.
                    query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='" + type + "' and RESOURCETYPE in " + Constants.resourceTypes + " and SUBGROUP not in ('RMI') ";//No I18N
                }
                // close the previous result set before running the next query
                AMConnectionPool.closeStatement(set);
                set = AMConnectionPool.executeQueryStmt(query);
                if (set.next()) {
                    summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));//No I18N
                }
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return summary;
    }

    public static Properties getManagedResourceTypesCount() {
        ResultSet set = null;
        Properties summary = new Properties();

        FileInputStream fileStream = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
            set = AMConnectionPool.executeQueryStmt(query); 
            if (set.next()) {
                summary.setProperty("israw", set.getString("VALUE"));
            }
            String rawval = "2";
            String val = getServerConfigValue("am.rawdata.value");
            if (val != null) {
                try {
                    if (Integer.parseInt(val) <= 7) {
                        rawval = val;
                    } else {
                        rawval = "7";
                    }
                } catch (Exception e) {
                }
            }
            summary.setProperty("rawvalue", rawval);

            ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
            allTypes.add("HAI");
            for (int i = 0; i < allTypes.size(); i++) {
                String type = allTypes.get(i).toString();
                String countQuery = "";

                if ("APP".equals(type)) {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where "
                            + "RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                            + "and RESOURCETYPE in " + Constants.resourceTypes + " and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";

                } else if ("SYS".equals(type)) {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where "
                            + "RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                            + "and RESOURCETYPE in " + Constants.resourceTypes;

                } else if ("TM".equals(type)) {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where "
                            + "RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                            + "and RESOURCETYPE in " + Constants.resourceTypes + " and  RESOURCETYPE NOT IN('WTA')";

                } else if ("HAI".equals(type)) {
                    countQuery = "select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";

                } else {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value " +
                            "FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='" + type + "' and " +
                            "AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in " + Constants.resourceTypes + " " +
                            "and SUBGROUP not in ('RMI')";
                }
                AMConnectionPool.closeStatement(set);
                set = AMConnectionPool.executeQueryStmt(countQuery);
                if (set.next()) {
                    summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                }
            }
        }
        return summary;
    }

    public static ArrayList<ArrayList> getRows(String query) {
        return getRows(query, null);
    }

    public static ArrayList<ArrayList> getRows(String query, PreparedStatement ps) {
        ResultSet set = null;
        ArrayList<ArrayList> v = new ArrayList<ArrayList>();
        try {
            if (ps != null) {
                set = AMConnectionPool.executeQuery(ps);
            } else {
                set = AMConnectionPool.executeQueryStmt(query);
            }

            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            while (set.next()) {
                ArrayList<String> row = new ArrayList(columncount);
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    row.add(name);
                }
                v.add(row);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
            AMConnectionPool.closePreparedStatement(ps);

        }
        return v;
    }

    public static ArrayList<String> getRowsForSingleColumn(String query) {
        ResultSet set = null;
        ArrayList<String> valueList = new ArrayList<String>();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()) {
                String name = set.getString(1);
                valueList.add(name);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return valueList;
    }

    public static boolean isSharedProbe() {
        String query = "select SITENAME from SITEINFO";
        ArrayList firstrow = DBUtil.getRows(query);
        boolean toRet = false;
        if (firstrow.size() > 1) {
            toRet = true;
        }
        return toRet;
    }

    public static String getSiteID() {
        String query = "select SITEID from SITEINFO";
        ArrayList firstrow = DBUtil.getRows(query);
        String siteId = null;
        if (firstrow.size() > 0) {
            ArrayList row1 = (ArrayList) firstrow.get(0);
            siteId = (String) row1.get(0);
        }
        return siteId;
    }

    public static String getFirstParentId(String childId) {
        String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=" + AMSecurityUtil.parseLong(childId, false);
        ArrayList firstrow = DBUtil.getRows(parentQuery);
        String parentId = null;
        if (firstrow.size() > 0) {
            ArrayList row1 = (ArrayList) firstrow.get(0);
            parentId = AMSecurityUtil.parseLongtoStr((String) row1.get(0), false);
        }
        return parentId;
    }

    public static boolean isChildAlreadyAdded(String childId) {
        boolean toRet = DBUtil.getFirstParentId(childId) != null;
        return toRet;
    }

    public static String getSingleDataFromDB(String query) {
        String data = null;
        PreparedStatement ps = null; 
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                data = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return data;
    }

    public static Object getSingleDataFromDB(PreparedStatement ps) {
        Object data = null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                data = rs.getObject(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return data;
    }

    public static boolean isSiteId(String amISiteId) {
        String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='SITE'";
        boolean toRet = false;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(isSiteIdQuery);
            ps.setLong(1, Long.parseLong(amISiteId.trim()));
            ArrayList firstrow = DBUtil.getRows(isSiteIdQuery, ps);
            toRet = firstrow.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toRet;
    }
  
  
    public static String getSeverityForAlert(String num) {
        if ("5".equals(num)) {
            return "Clear#/images/icon_health_clear.gif";
        } else if ("4".equals(num)) {
            return "Warning#/images/icon_health_warning.gif";
        } else if ("1".equals(num)) {
            return "Critical#/images/icon_health_critical.gif";
        } else if ("6".equals(num)) {
            return "Unknown#/images/icon_health_unknown.gif";
        }
        return null;
    }

    public static void updatePwdKey() {
        new AMConnectionPool();
        try {
            
            Properties proxyConfig = new Properties();
            proxyConfig.setProperty("primary", "AMUSERNAME,PROTOCOL");
            proxyConfig.setProperty("pass", "PROXYPASSWORD");

            
            Properties resourceConfig = new Properties();
            resourceConfig.setProperty("primary", "RESOURCEID");
            resourceConfig.setProperty("pass", "PASSWORD");

            
            Properties snmpConfig = new Properties();
            snmpConfig.setProperty("primary", "RESOURCEID");
            snmpConfig.setProperty("pass", "COMMUNITYSTRING");

            
            Properties oracleConfig = new Properties();
            oracleConfig.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
            oracleConfig.setProperty("pass", "PASSWORD");

            
            Properties smtpConfig = new Properties();
            smtpConfig.setProperty("primary", "ID");
            smtpConfig.setProperty("pass", "PASSWORD");

            
            Properties popConfig = new Properties();
            popConfig.setProperty("primary", "ID");
            popConfig.setProperty("pass", "PASSWORD");

            
            Properties masConfig = new Properties();
            masConfig.setProperty("primary", "ID");
            masConfig.setProperty("pass", "PASSWORD");

            
            Properties scriptConfig = new Properties();
            scriptConfig.setProperty("primary", "ID");
            scriptConfig.setProperty("pass", "PASSWORD");

            
            Properties mailConfig = new Properties();
            mailConfig.setProperty("primary", "ID");
            mailConfig.setProperty("pass", "PASSWORD");

            
            Properties urlConfig = new Properties();
            urlConfig.setProperty("primary", "URLID");
            urlConfig.setProperty("pass", "PASSWORD");
            Properties apacheConfig = new Properties();
            apacheConfig.setProperty("primary", "RESID");
            apacheConfig.setProperty("pass", "PASSWORD");
            
            Properties hostConfig = new Properties();
            hostConfig.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
            hostConfig.setProperty("pass", "PASSWORD");

            HashMap tables = new HashMap();
            tables.put("AM_ProxyServerConfig", proxyConfig);
            tables.put("AM_RESOURCECONFIG", resourceConfig);
            tables.put("AM_SNMP_EXT_INFO", snmpConfig);
            tables.put("OracleCollectData", oracleConfig);
            tables.put("AM_SMTPServerConfig", smtpConfig);
            tables.put("AM_POPServerConfig", popConfig);
            tables.put("AM_MAS_SERVER", masConfig);
            tables.put("AM_SCRIPTHOSTDETAILS", scriptConfig);
            tables.put("AM_MAILSETTINGS", mailConfig);
            tables.put("AM_URL", urlConfig);
            tables.put("AM_APACHE_CONFIG", apacheConfig);
            tables.put("HostDetails", hostConfig);
            ResultSet rs = null;

            Collection keys = tables.keySet();
            Iterator itr = keys.iterator();
            while (itr.hasNext()) {
                String tablename = (String) itr.next();
                Properties pvalues = (Properties) tables.get(tablename);
                String primarykey = pvalues.getProperty("primary");
                String passcolumn = pvalues.getProperty("pass");
                
                String que2 = null;
                String query = "select " + primarykey + "," + DBQueryUtil.decode("PASSWORD_KEY_PLACEHOLDER", passcolumn) + " as PASSWORD from " + tablename + " where " + passcolumn + "!=null";
                rs = AMConnectionPool.executeQueryStmt(query);
                try {
                while (rs.next()) {
                    String pri1 = null;
                    String pri2 = null;
                    
                    que2 = null;
                    String password = rs.getString("PASSWORD");
                    if (tablename.equals("OracleCollectData") || tablename.equals("HostDetails")) {
                        pri1 = rs.getString("RESOURCENAME");
                        pri2 = rs.getString("COMPONENTNAME");
                        que2 = "update " + tablename + " set " + passcolumn + "=" + DBQueryUtil.encode(password) + " where RESOURCENAME='" + String.valueOf(pri1).replace("'", "''") + "' and COMPONENTNAME='" + String.valueOf(pri2).replace("'", "''") + "'";
                    } else if (tablename.equals("AM_ProxyServerConfig")) {
                        pri1 = rs.getString("AMUSERNAME");
                        pri2 = rs.getString("PROTOCOL");
                        que2 = "update " + tablename + " set " + passcolumn + "=" + DBQueryUtil.encode(password) + " where AMUSERNAME='" + String.valueOf(pri1).replace("'", "''") + "' and PROTOCOL='" + String.valueOf(pri2).replace("'", "''") +"'";
                    } else {
                        pri1 = rs.getString(primarykey);
                        que2 = "update " + tablename + " set " + passcolumn + "=" + DBQueryUtil.encode(password) + " where " + primarykey + "='" + String.valueOf(pri1).replace("'", "''") + "'";
                    }
                    AMConnectionPool.executeUpdateStmt(que2);
                }
                } finally {
                AMConnectionPool.closeStatement(rs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getDisplayName(int resid) {
        ResultSet set = null;
        String displayname = "";
        try {
            
            String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  " +
                    "AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID " +
                    "and AM_PARENTCHILDMAPPER.CHILDID=" + resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("DISPLAYNAME");
                displayname = EnterpriseUtil.decodeString(displayname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }

        return displayname;
    }

    public static String getTypeName(int resid) {
        ResultSet set = null;
        String displayname = "";
        try {
            
            String query = "SELECT TYPE FROM AM_ManagedObject where  " +
                    "AM_ManagedObject.RESOURCEID=" + resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("TYPE");
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayname;
    }
    
    public static Map<String,List<String>> getArchiveingTableNamesResIDCol(Set<String> resTypes){
    	Map<String,List<String>> resTypeVsArchTables = new HashMap<String, List<String>>();
        ResultSet rs = null;
        try {
               StringBuilder builder = new StringBuilder("(");
               boolean firstTime = true;
               for(String resType : resTypes) {
              		if(!firstTime) {
              			builder.append(",");
              		}
              		builder.append("'").append(resType).append("'");
              		firstTime=false;
              	}
               builder.append(")").toString();
            String query = new StringBuilder("select attrext.ARCHIVEDDATA_TABLENAME,attr.RESOURCETYPE from AM_ATTRIBUTES_EXT attrext")
            		              .append(" join AM_ATTRIBUTES attr on attr.ATTRIBUTEID=attrext.ATTRIBUTEID")
            		              .append(" where attr.RESOURCETYPE in ")
            		              .append(builder)
            		              .append(" group by attrext.ARCHIVEDDATA_TABLENAME ,attr.RESOURCETYPE").toString();
               rs = AMConnectionPool.executeQueryStmt(query); 
            while (rs.next()) {
            	String archivedTable = rs.getString("ARCHIVEDDATA_TABLENAME");
            	String resType = rs.getString("RESOURCETYPE");
            	List<String> archTablesList = resTypeVsArchTables.get(resType);
            	if(archTablesList==null) {
            		archTablesList = new ArrayList<String>();
            		resTypeVsArchTables.put(resType, archTablesList);
            	}
            	archTablesList.add(archivedTable);
            }
          
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resTypeVsArchTables;
   
    }

    public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId) {
        ArrayList<String> list = null ;
        try {
            ResultSet set = null;
            String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID  AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID="+Long.parseLong(resourceId);
            set = AMConnectionPool.executeQueryStmt(query);
            list = new ArrayList<String>();
            
            while (set.next()) {
                list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }
            list.add("AM_MinMaxAvgData");
            set.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    public static String getArchiveingTableName(String attributeids) {
        ResultSet set = null;
        String tablename = "AM_MinMaxAvgData";
        String[] attributeIds = attributeids.split(",");
        PreparedStatement ps = null;
        try {
            String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid "+DBQueryUtil.getInPreparedStmt(attributeIds.length);
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < attributeIds.length; i++) {
                ps.setLong(i+1, Long.parseLong(attributeIds[i]));
            }
            set = AMConnectionPool.executeQuery(ps);
            if (set.next()) {
                tablename = AMSecurityUtil.matchTableNamePattern(set.getString("ARCHIVEDDATA_TABLENAME"));
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(set);
        	AMConnectionPool.closePreparedStatement(ps);
        }

        return tablename;

    }

    public static ArrayList getArchTableNameWithExpression(String attributeids) {
        ResultSet set = null;
        ArrayList retList = new ArrayList();
        String[] attids = attributeids.split(",");
        PreparedStatement ps = null;
        try {
            if (!attributeids.trim().equals("") && attids.length > 0) {
                String query = "select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attids.length);
                ps = AMConnectionPool.getPreparedStatement(query);
                for (int i = 0; i < attids.length; i++) {
                    ps.setLong(i+1, Long.parseLong(attids[i]));
                }
                set = AMConnectionPool.executeQuery(ps);
                if (set.next()) {
                    retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                    String expression = set.getString("EXPRESSION");
                    if (expression == null) {
                        expression = "";
                    }
                    retList.add(expression);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return retList;

    }

    public static void getChildIDs(Vector toreturn, String resourceid, boolean includeBSG1, boolean fromDTSchedule) {
        ParentChildRelationalUtil.getChildIDs(toreturn, resourceid, includeBSG1, fromDTSchedule);
    }

   
    public static void getAllChildsinTree(Vector<Integer> toreturn, int groupid, String resourceType) {
        ArrayList singlerow;
        try {
            String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=" + groupid;
            ArrayList templist = DBUtil.getRows(query);
            for (int i = 0; i < templist.size(); i++) {
                singlerow = (ArrayList) templist.get(i);
                String chResId = (String) singlerow.get(0);
                int childresourceid = Integer.parseInt(chResId);
                String type = (String) singlerow.get(1);
                if (type.equals(resourceType)) {
                    toreturn.add(childresourceid);
                } 
                if (type.equals("HAI") || Constants.resourceTypesEUM.contains(type)) {
                    DBUtil.getAllChildsinTree(toreturn, childresourceid, resourceType);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Vector assignedBsg(String owner, String cond) {
        Vector v = new Vector();
        ResultSet s = null;
        PreparedStatement ps = null;
        int i = 0;
        try {
            String query = "select hao.HAID from AM_HOLISTICAPPLICATION_OWNERS hao, AM_UserPasswordTable pt where hao.OWNERID=pt.USERID and pt.USERNAME=? and " + cond;
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, owner);
            s = AMConnectionPool.executeQuery(ps);
            while (s.next()) {
                v.add(s.getString(1));
            }
        } catch (Exception ex) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(s);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return v;
    }

    public static String getRequiredCondn(String column, Vector vec) {
        return AMSecurityUtil.getINConditionForLongVector(column, vec);
    }

    public static Vector getChildMonitors(Vector parentVec) {
        return getChildMonitors(parentVec, false);
    }
 


    // Gets the child monitors of the given parent resources
	public static Vector getChildMonitors(Vector parentVec, boolean fetchOnlyMonitors){
		Vector childVec = new Vector();
		String column="PARENTID";
		String condition = getRequiredCondn(column, parentVec);
		String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID where " + condition;
		// Adding the join to AM_ManagedResourceType keeps only children whose type is listed
		// there.
		if(fetchOnlyMonitors) {
		    childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE where " + condition;
		}

		ResultSet rs = null;
		try {			
			rs = AMConnectionPool.executeQueryStmt(childResIdQuery);
			while(rs.next())
			{
				childVec.add(String.valueOf(rs.getLong(1)));
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}	
		return childVec;
	}	

    /**
     * parentId must parse as a long. Otherwise the exception is printed and an empty Vector is
     * returned.
     */
    public static Vector getChildMonitorsMatchingType(String parentId, String resourceType) {
        Vector childVec = new Vector();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?"; //No I18N
        AMLog.debug("Query to determine the child list :"+childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, Long.parseLong(parentId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childVec.add(String.valueOf(rs.getLong(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childVec;
    }

    /**
     * The parent of the working directory is taken as home; for example, running in /opt/app/bin
     * gives /opt/app. The default icon is returned unless both the user folder and userid.jpg
     * exist.
     */
    public static String getImageStatus(String username,String userid)
    {
        String home = new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
        String Dirpath =home+File.separator+"working"+File.separator+"users"+File.separator+username+File.separator;//No I18N
        String f1=Dirpath+userid+".jpg";
        if(new File(Dirpath).exists())
        {
            if(new File(f1).exists())
            {
                return "../users/"+username+"/"+userid+".jpg";//No I18N
            }
            else
            {
                return "../images/icon_user.gif";//No I18N
            }
        }
        else
        {
            return  "../images/icon_user.gif";//No I18N
        }


    }
    /**
     * The map is assigned even when the query fails partway, so it may then be empty or partial.
     */
    public static void getUserIdForUserName()
    {
        HashMap toReturn = new HashMap<String,String>();
        ResultSet set = null;
        String query = "select  username,userid from AM_UserPasswordTable ";//No I18N
        try
        {
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next())
            {
                toReturn.put(set.getString("username"), String.valueOf(set.getLong("userid")));//No I18N
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(set);
        }
        username_userid_mapping=toReturn;

    }

    /**
     * The map must already be loaded; otherwise the null access is caught and printed. Existing
     * usernames are never overwritten.
     */
    public static void updateUserMapping(String username,String userid)
    {
        try
        {
            if(!username_userid_mapping.containsKey(username))
            {
                username_userid_mapping.put(username,userid);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * When no row matches, the given resourceType itself is returned. If several rows match, the
     * last one wins.
     */
    public static String getDisplaynameForResourcetype(String resourceType)

    {
       String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";//No I18N
       PreparedStatement ps = null;
       ResultSet set = null;
      try
      {
          ps = AMConnectionPool.getPreparedStatement(query);
          ps.setString(1,resourceType);
          set = ps.executeQuery();
          while(set.next())
          {
             resourceType = set.getString("DISPLAYNAME");//No I18N
          }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return resourceType;
    }

        public static String getDisplaynameforResourceID(String resid)
       {
          return getDisplaynameforResourceID(resid,false);
       }

       /**
        * resid is a comma-separated list of ids. Each id is trimmed and parsed as a long, and any
        * non-numeric id ends the call with "".
        */
       public static String getDisplaynameforResourceID(String resid,boolean ismultiple)
       {
           ResultSet set = null;
           PreparedStatement ps = null;
            String displayname ="";
            try
            {

                String[] resids =resid.split(",");
                int len = resids.length;
                String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID "+DBQueryUtil.getInPreparedStmt(len); //No I18N
                ps = AMConnectionPool.getPreparedStatement(query);
                for(int i=1; i<=len; i++){
                	ps.setLong(i, Long.parseLong(resids[i-1].trim()));
                }
                set= ps.executeQuery();
                // Names are joined with commas in the order the database returns them and are not
                // decoded. The trailing comma is then removed.
                if (ismultiple)
                {
                    StringBuilder dispnames = new StringBuilder();
                    while(set.next())
                    {
                        dispnames.append(set.getString(1)+",");
                    }
                    if(dispnames.length()>0) {
                        displayname = dispnames.substring(0, dispnames.length()-1);
                    }
                }
                else
                {
                    // In single mode only the first row is used, and its name is decoded before it
                    // is returned.
                    if(set.next())
                    {
                        displayname =set.getString("DISPLAYNAME");//No I18N
                        displayname=EnterpriseUtil.decodeString(displayname); //No I18N
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            }
            return displayname;
       }

    public static List<Long> getResourceIdsForDisplayNames(List<String> displayNames) {
        List<Long> resourceIds = new ArrayList<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A null or empty list returns an empty list without running a query. One name can
            // yield several ids when display names repeat.
            if (displayNames != null && !displayNames.isEmpty()) {
                StringBuilder query = new StringBuilder();
                query.append("SELECT RESOURCEID FROM AM_ManagedObject WHERE DISPLAYNAME "); //No I18N
                query.append(DBQueryUtil.getInPreparedStmt(displayNames.size()));
                ps = AMConnectionPool.getPreparedStatement(query.toString());
                for (int i = 0; i < displayNames.size(); i++) {
                    // setNString is used so names outside the default character set bind
                    // correctly.
                    DBQueryUtil.setNString(ps, i + 1, displayNames.get(i));
                }
                rs = ps.executeQuery();
                while (rs.next()) {
                    resourceIds.add(rs.getLong("RESOURCEID")); //No I18N
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        AMLog.info("DBUtil :: getResourceIdForDisplayNames() :: Given resourceids :: " + resourceIds);
        return resourceIds;
    }

    /**
     * events must hold at least 8 entries in the order used below. A missing or null entry throws
     * inside the try, and the method returns false.
     */
    public static boolean checkandExclude(String[] events)
    {
        boolean excludeEvent=false;
        try
        {

            String hostLogFile = events[0];
            hostLogFile= hostLogFile.toLowerCase().trim();

            String hostEventId = events[1].trim();
            String hostSource = events[2].trim();
            String hostCategory=events[3].trim();
            String hostUser=events[4].trim();
            String hostEventType = events[5].trim().toLowerCase();
            String hostDescription = events[6].trim();
            String hostMessage = events[7].trim().toLowerCase();

            Vector ExcludeVector=getExcludeVector();

            // The first rule that matches stops the loop and excludes the event. Each rule is a
            // row of at least six strings.
            for(int i=0;i<ExcludeVector.size();i++)
            {

                String checkEventId = (String) ((Vector)ExcludeVector.get(i)).get(0);
                String checkSource = (String) ((Vector)ExcludeVector.get(i)).get(1);
                String checkCategory = (String) ((Vector)ExcludeVector.get(i)).get(2);
                String checkUser = (String) ((Vector)ExcludeVector.get(i)).get(3);




                String checkEventType= ((String) ((Vector)ExcludeVector.get(i)).get(4)).toLowerCase();;
                String checkMessage= ((String) ((Vector)ExcludeVector.get(i)).get(5)).toLowerCase();;


                // Event id, source, category and user must equal the rule value ignoring case, or
                // the rule value must be "*".
                if( (checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId)) && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource)) && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory)) && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser)))
                {

                    // Event type and message match on a substring. Both sides are lower-cased
                    // first, so the match ignores case; for example, rule "err" matches type
                    // "error".
                    if(checkEventType.equals("*") || hostEventType.indexOf(checkEventType)!=-1)
                    {

                        if(checkMessage.equals("*") || hostMessage.indexOf(checkMessage)!=-1)
                        {


                            excludeEvent=true;
                            break;
                        }

                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return excludeEvent;
    }

    /**
     * When there are no exclude rules, this returns early without reading the event. Otherwise the
     * first 8 elements must be Strings, or a cast or index error makes it return false.
     */
    public static boolean checkandExclude(Vector eventVector)
    {
        Vector ExcludeVector=getExcludeVector();

        boolean excludeEvent=false;

        if((ExcludeVector== null)||(ExcludeVector.size()==0))
        {
            return excludeEvent;
        }
        else
        {
            String[] events=new String[8];


            try{
                events[0]=(String)eventVector.get(0);
                events[1]=(String)eventVector.get(1);
                events[2]=(String)eventVector.get(2);
                events[3]=(String)eventVector.get(3);
                events[4]=(String)eventVector.get(4);
                events[5]=(String)eventVector.get(5);
                events[6]=(String)eventVector.get(6);
                events[7]=(String)eventVector.get(7);
                return checkandExclude(events);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();

                return false;
            }
        }
    }

    /**
     * Returns -1 when no row exists for montype. Otherwise it returns the stored version whether
     * or not it equals the given version, so callers compare the result against version
     * themselves.
     */
    public static int isWMIVersionChanged(int version,String montype)
    {
        ResultSet rs=null;
        PreparedStatement ps = null;
        int preversion = -1;

        try{
            ps = AMConnectionPool.getPreparedStatement("select VERSION from WMICONFIGDETAILS where MONTYPE=?");//No I18N
            ps.setString(1, montype);
            rs=AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                preversion=rs.getInt(1);
            }

            if(preversion!=version)
            {
                return preversion;
            }
            if(rs != null){
                rs.close();
            }
        }catch(Exception e){

            e.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return preversion;
    }

    public static Vector getAttrNames(String resType)
    {
        Vector toReturn= new Vector();
        ResultSet rs=null;
        PreparedStatement ps = null;
        String Query="select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?";//No I18N
        try
        {
            ps = AMConnectionPool.getPreparedStatement(Query);
            ps.setString(1, resType);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                toReturn.add(rs.getString("ATTRIBUTE"));//No I18N
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;

    }

    /**
     * Returns "" when no attribute matches.
     */
    public static String getAttrID(String deviceType,String attrName)
    {
        PreparedStatement ps = null;
        ResultSet set = null;
        String attrId = "";//No I18N
        try
        {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?";//No I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1,deviceType);
            ps.setString(2, attrName);
            set = AMConnectionPool.executeQuery(ps);
            if(set.next())
            {
                attrId=String.valueOf(set.getLong("ATTRIBUTEID"));//No I18N
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set,ps);
        }
        return attrId;
    }

    /**
     * The lookup depth comes from the static subGroupLevels, which must be set before these calls.
     */
    public static Hashtable getParentMGsforChildMGs(ArrayList haids){
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids, subGroupLevels);
    }
    
    public static Hashtable getParentMGsforChildMGs(String haids){
    	return ParentChildRelationalUtil.getAllParentMGforChildMG(haids, subGroupLevels);
    }


    /**
     * The next id is the current maximum plus one; for example, a maximum of 41 gives 42. On an
     * empty table MAX yields SQL NULL, which getLong reads as 0, so the first id is 1. If the
     * query fails, the previous static value is incremented instead.
     */
    public static long getNextRelationshipid() {
	    String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";//No I18N
	    // On the admin server only ids below this bound count toward the maximum, so ids at or
	    // above it do not move the sequence.
	    if(EnterpriseUtil.isAdminServer()) {
	    	query += " where RELATIONSHIPID < " + 50000000;
	    }
        ResultSet result = null;
        try {
        	result = AMConnectionPool.executeQueryStmt(query);
        	if (result.next()) {
        		parentchildId = result.getLong(1);
        	}
        } catch (Exception exc) {
        	exc.printStackTrace();
        } finally {
        	AMConnectionPool.closeStatement(result);
        }
        return ++parentchildId;
    }  

    /**
     * Returns -1 on failure, and 0 when the table is empty because MAX yields NULL.
     */
    public static int getMaxAttributeId()
    {
    	ResultSet rs =null;
    	int maxID  = -1;
    	try{
			rs = AMConnectionPool.executeQueryStmt("select max(ATTRIBUTEID) from AM_ATTRIBUTES");
			if (rs.next()){
				maxID = rs.getInt(1);
			}
    	}catch ( Exception e){
					AMLog.debug ("DBUtil :: Exception in getting maximum attributeid from AM_ATTRIBUTES table " + e.getMessage () );
					e.printStackTrace();
    	} finally {
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return maxID;
    }
    
    /**
     * Returns null when the id has no group row or the query fails.
     */
    public static String getGroupType (long resourceID){
        String groupType = null;
        PreparedStatement getHAIPS = null;
        ResultSet HAISet = null;
        try{
            getHAIPS = AMConnectionPool.getConnection().prepareStatement ("SELECT GROUPTYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");//No I18N
            getHAIPS.setLong ( 1, resourceID );
            HAISet = getHAIPS.executeQuery ();
            if ( HAISet.next ()){
                groupType = HAISet.getString ( "GROUPTYPE" );//No I18N
            }
        }catch ( Exception e){
            e.printStackTrace ();
        } finally {
            AMConnectionPool.closeResultSet(HAISet);
            AMConnectionPool.closePreparedStatement(getHAIPS);
        }
        return groupType;
    }


   
    /**
     * Synchronized so that reading MAX(RELATIONSHIPID) plus one and inserting with that id happen
     * as one step, and so the shared static stmt is not rebound by two threads at once.
     */
    public static synchronized long insertParentChildMapper(int parentId,int childId){
    	int rowcount = 0;
        long nextID =-1;
        try {
        	// A group is never mapped to itself. In that case -1 is returned and nothing is
        	// inserted or logged.
        	if(parentId == childId) {
        		return nextID;
        	}
            nextID = getNextRelationshipid();
            // The statement is looked up by its cached id. A null result means it was never
            // registered or has been dropped, so the SQL is registered again and the new id is
            // kept for later calls.
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
            if (stmt == null) {
                String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";//No I18N
                insertStmtId = AMPreparedStatementHandler.getInstance().getPSId(sql);
                stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
            } 
            stmt.setLong(1, nextID);
            stmt.setInt(2, parentId);
            stmt.setInt(3, childId);
            rowcount = AMConnectionPool.executeUpdateStmt(stmt);
        } catch (SQLException sql) {
        	AMLog.fatal( "AM_PARENTCHILDMAPPER insertion failed ", sql );//No I18N
            // Retry once with a fresh statement when the cached one was closed
            if((sql.getMessage()!=null) && (sql.getMessage().indexOf("PreparedStatement object is closed")!=-1))
            {
                try
                {
                    stmt=AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");//No I18N
                    stmt.setLong(1, nextID);
                    stmt.setInt(2, parentId);
                    stmt.setInt(3, childId);
                    rowcount = AMConnectionPool.executeUpdateStmt(stmt);
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }
                finally
                {
                    AMConnectionPool.closePreparedStatement(stmt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try{
        		// The child addition is logged only when a row was actually written. nextID is
        		// still returned even if the insert failed.
        		if(rowcount > 0){
        			AppManagerUtil.logChildMOAddition(Integer.toString(childId), Integer.toString(parentId));
        		}
        	}catch(Exception e){
        		 //Do nothing
        	}
        }
        return nextID;
    }  

    /**
     * Resource ids held as long; they are int ids.
     */
    public static long insertParentChildMapper(long parentId, long childId){
        return insertParentChildMapper((int) parentId, (int) childId);
    }
    
      /**
       * The id comes from DBQueryUtil and the int values are concatenated into the SQL. SQL errors
       * propagate to the caller.
       */
      public static void insertEUMParentChildTable(int parentId,int childId) throws SQLException {
        long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID"); //No I18N
          String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")"; //No I18N
          AMConnectionPool.executeUpdateStmt(insertQry);

    }


       /**
        * Names are split on commas without trimming, so " a" and "a" look up different profiles.
        */
       public static ArrayList<String> getActionIDfromName(String name)
       {
        ArrayList<String> actionIDlist=new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs=null;
        try{
        String[] actionname=new String[1];
        ArrayList<String> actionNamesList = new ArrayList<String>();
        if(name.contains(","))
        {
            actionname=name.split(",");
            for(String action :actionname){
            	actionNamesList.add(action);
            }
        }
        else
        {
        	actionNamesList.add(name);
        }
        ps = AMConnectionPool.getPreparedStatement("select ID from AM_ACTIONPROFILE where NAME "+DBQueryUtil.getInPreparedStmt(actionNamesList.size())); //No I18N
        for(int i=0; i<actionNamesList.size(); i++){
        	ps.setString(i+1,actionNamesList.get(i));
        }
        rs=ps.executeQuery();
        while(rs.next())
        {
            actionIDlist.add(String.valueOf(rs.getLong("ID")));//No I18N
        }
        
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
            finally {
               if(rs != null){
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps); 
               }
            }
        return actionIDlist;
       }

       public static ArrayList getActionDetails(String resourceId,String attributeId)
    {
        ArrayList actionInfo=new ArrayList();
        ResultSet rs=null;
        PreparedStatement ps = null;
        try
        {
            ps=AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER "+" WHERE AM_ATTRIBUTEACTIONMAPPER.ID=? AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE=?  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");//No I18N
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.setLong(2, Long.parseLong(attributeId.trim()));
            rs=AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                actionInfo.add(rs.getString("NAME"));//No I18N
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionInfo;
    }
    /**
     * Returns -1 when no group matches or resourceId is not a number.
     */
    public static int checkMonitorType(String resourceId)
    {
      ResultSet rs=null;
      PreparedStatement ps = null;
      try{
      ps=AMConnectionPool.getPreparedStatement("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");//No I18N
      ps.setLong(1, Long.parseLong(resourceId.trim()));
      rs=AMConnectionPool.executeQuery(ps);
      if(rs.next())
      {
          return rs.getInt("TYPE");//No I18N
      }
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
      }
      return -1;
        
    }
       public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes){
        return getResultInHashMap(query, key, excludes, false);
    }

      /**
       * With key null, only the first row is returned as a flat column map, not keyed. With
       * disableMapUpdate, the first row seen for a duplicate key is kept; otherwise later rows
       * overwrite it.
       */
      public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes, boolean disableMapUpdate){
        HashMap toReturn= new HashMap<String,HashMap>();
        ResultSet rs=null;
        try
        {
            rs= AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metaData = rs.getMetaData();
            int fieldCount=metaData.getColumnCount();
            while(rs.next())
            {
                if(key==null)
                {
                    return getHashMapfromResultSetRow(rs,excludes);
                }
                if (disableMapUpdate && toReturn.containsKey(rs.getString(key))){
                    continue;
                }
                toReturn.put(rs.getString(key), getHashMapfromResultSetRow(rs,excludes));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }
      
      
      public static HashMap getHashMapfromResultSetRow(ResultSet rs)
    {
        return getHashMapfromResultSetRow(rs,new ArrayList());
    }
      public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes)
    {
        return getHashMapfromResultSetRow(rs,excludes,0);
    }

       public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue)
    {
        return getHashMapfromResultSetRow(rs,excludes,formatValue,new ArrayList());
    }

    /**
     * Turns the current row into a map of column name to string value. The cursor is not moved.
     * attrNames must not be null. An exception returns whatever columns were read before it.
     */
    /**
     * The key of a column in the row maps: its name as the query wrote it. PostgreSQL folds
     * unquoted names to lower case, so there the name is given back in upper case, as the
     * queries write their columns and the callers read them.
     */
    private static String columnKey(java.sql.ResultSetMetaData metaData, int column) throws SQLException {
        String name = metaData.getColumnName(column);
        return name != null && DBQueryUtil.isPgsql() ? name.toUpperCase(java.util.Locale.ROOT) : name;
    }

    public static java.util.HashMap getHashMapfromResultSetRow(java.sql.ResultSet rs, java.util.ArrayList<String> excludes, int formatValue, ArrayList attrNames) {
        java.util.HashMap<String, String> toReturn = new java.util.HashMap<>();
        if (excludes == null) {
            excludes = new java.util.ArrayList<>();
        }
        try {
            java.sql.ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            String value = "";
            for (int i = 1; i <= columnCount; i++) {
                if (excludes.contains(columnKey(metaData, i))) {
                    continue;
                }
                // With formatValue 1, numeric columns go through "###,###.##". For example,
                // 1234567.456 becomes "1,234,567.46", 1234.5 becomes "1,234.5" and 0.004 becomes
                // "0". A null numeric value stays null.
                if (isNumericColumn(metaData.getColumnType(i)) && formatValue == 1) {
                    value = rs.getString(i);
                    if (value != null) {
                        toReturn.put(columnKey(metaData, i), twoDecPer.format(Double.parseDouble(value)));
                    } else {
                        toReturn.put(columnKey(metaData, i), value);
                    }
                } else {
                    // Values of columns named in attrNames are passed through
                    // FormatUtil.getString. Other columns are stored as read.
                    if (!attrNames.isEmpty() && attrNames.contains(columnKey(metaData, i))) {
                        toReturn.put(columnKey(metaData, i), FormatUtil.getString(rs.getString(i))); // NO I18N
                    } else {
                        toReturn.put(columnKey(metaData, i), rs.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Returns the first parent of the given type, as a string, or "" when there is none or the
     * query fails.
     */
    public static String getParentID(int resid, String type) {
        PreparedStatement ps = null;
        ResultSet rsForQuery = null;
        String parentID = "";
        final String parentIDQuery = "select mo.RESOURCEID from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pmo " + "where pmo.childid=" + resid + " and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE=?"; //No I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(parentIDQuery);
            ps.setString(1, type);
            rsForQuery = AMConnectionPool.executeQuery(ps);
            if (rsForQuery.next()) {
                parentID = String.valueOf(rsForQuery.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsForQuery);
        }
        return parentID;
    }

    //Returns the down/critical/warning rules with conditions configured for an rca rule
    public static java.util.HashMap getRuleInfo(String haid) {
        java.util.HashMap ruleInfo = new java.util.HashMap();
        java.util.ArrayList critical = new java.util.ArrayList();
        java.util.ArrayList warning = new java.util.ArrayList();
        java.util.ArrayList MORule = new java.util.ArrayList();
        java.sql.ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, "
                    + "ATTRIBUTE_AFFECTED, TARGET_SEVERITY,CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, " //No I18N
                    + "NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, "
                    + "AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE AS RULE_MESSAGE,AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE FROM AM_HA_RULE_CONDITION_CONFIG," //No I18N
                    + "AM_HARULE WHERE AM_HARULE.HAID=" + AMSecurityUtil.parseLong(haid) + " AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID ORDER BY ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID"); //No I18N
            while (rs.next()) {
                ArrayList excludes = new java.util.ArrayList();
                excludes.add("MONITORS_SELECTED"); // No I18N
                HashMap hash = getHashMapfromResultSetRow(rs, excludes);
                // Runs one extra query per condition row and replaces that column with the list of
                // selected monitor ids.
                hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getInt("CONDITION_ID"))); // No I18N
                if (rs.getInt("ATTRIBUTE_AFFECTED") == 1 && rs.getInt("TARGET_SEVERITY") == 1) //No I18N
                {
                    MORule.add(hash);
                } else if (rs.getInt("ATTRIBUTE_AFFECTED") == 2 && rs.getInt("TARGET_SEVERITY") == 1) { //No I18N
                    critical.add(hash);
                } else {
                    warning.add(hash);
                }
            }
            ruleInfo.put("critical", critical);
            ruleInfo.put("warning", warning);
            ruleInfo.put("down", MORule);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ruleInfo;
    }

    //Get the Monitors selected for conditions in AM_SELECTEDMONITORS_CONDITION
    private static java.util.ArrayList getSelectedMonitors(int conditionId) {
        // Ids are returned as strings. The list is empty when there are no rows or on SQL error.
        java.util.ArrayList selectedMOInfo = new java.util.ArrayList();

        java.sql.ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID=" + conditionId); //No I18N
            while (result.next()) {
                selectedMOInfo.add(String.valueOf(result.getInt(1)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return selectedMOInfo;
    }

    /**
     * Builds a quoted SQL IN list, for example ["3","7"] becomes "('3','7')". Values are appended
     * as given.
     */
    public static String getInConditonQueryfromList(List<String> ids) {
        StringBuffer toReturn = new StringBuffer("(");
        if (ids == null || ids.isEmpty()) {
            // A null or empty list gives "('-1')", so the IN clause stays valid SQL.
            toReturn.append("'-1')");
        } else {
            for (int i = 0; i < (ids.size()); i++) {
                toReturn.append("'" + ids.get(i) + "'").append(",");
            }
            // Drops the trailing comma left by the loop before closing the bracket.
            toReturn = new StringBuffer(toReturn.substring(0, (toReturn.length() - 1)).concat(")"));
        }
        return toReturn.toString();
    }

    /**
     * Same as the String version. Numbers are quoted too, so [3,7] becomes "('3','7')".
     */
    public static String getInConditonQueryfromListLong(List<Long> ids) {
        StringBuffer toReturn = new StringBuffer("(");
        if (ids == null || ids.isEmpty()) {
            toReturn.append("'-1')");
        } else {
            for (int i = 0; i < (ids.size()); i++) {
                toReturn.append("'" + ids.get(i) + "'").append(",");
            }
            toReturn = new StringBuffer(toReturn.substring(0, (toReturn.length() - 1)).concat(")"));
        }
        return toReturn.toString();
    }

    public static int getViewID(String viewName) {
        int viewID = 0;
        PreparedStatement ps = null;
        ResultSet viewIDSet = null;
        if (viewName == null || viewName.equals("")) {
            return viewID;
        }
        try {
            String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME=?"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(viewIDQuery);
            ps.setString(1, viewName);
            viewIDSet = AMConnectionPool.executeQuery(ps);
            // If several views share the name, the last row read wins. The result is 0 when none
            // match or the name is blank.
            while (viewIDSet.next()) {
                viewID = viewIDSet.getInt("VIEWID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(viewIDSet, ps);
        }
        return viewID;
    }

    public static boolean isIGPresentForBS(String haid) {
        boolean isIGPresent = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (haid == null || (haid.equals(""))) {
            return isIGPresent;
        }
        try {
            // Get the integration ids mapped to the BS
            String query = "select IG_ID from BS_Integ_Info where BS_ID=?"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(haid));
            rs = AMConnectionPool.executeQuery(ps);
            String igId = "";
            while (rs.next()) {
                igId = rs.getString("IG_ID");//No I18N
                // Only a real id counts. Null, the text "null", an empty value and "0" are all
                // treated as no integration. A non-numeric haid is caught and gives false.
                if ((igId != null) && (!igId.equalsIgnoreCase("null")) && (!igId.equals("")) && (!igId.equals("0"))) {
                    isIGPresent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isIGPresent;
    }

    /**
     * Keys and values come from the first two columns by position. A repeated key keeps the last
     * row read.
     */
    private static HashMap loadVMGuestOSMapping() {
        HashMap retMap = new HashMap();
        String query = "select * from AM_VM_GUESTOSMAPPING "; //No I18N
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                retMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }

    private static HashMap<String, String> loadEC2InstanceOSMapping() {
        HashMap<String, String> retMap = new HashMap<String, String>();
        String query = "select * from AM_Amazon_EC2InstanceOSMAPPING "; //NO I18N
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                retMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }

    /**
     * Maps raw unknown arguments onto attribute ids, then writes them as configuration details
     * with flag false.
     */
    public static void checkandinsertConfigurationDetails(HashMap type1Attributes, ArrayList unknownargs, HashMap confdetails, int resid, long coltime) {
        String ukey = null;
        String uvalue = null;
        String key = null;
        for (int i = 0; i < unknownargs.size(); i++) {//Inserting details for unknown attributes
            Set set = type1Attributes.entrySet();
            java.util.Iterator it = set.iterator();
            while (it.hasNext()) {
                java.util.Map.Entry me = (java.util.Map.Entry) it.next();
                ukey = (String) me.getKey();
                uvalue = (String) me.getValue();
                if (((String) unknownargs.get(i)).indexOf(ukey, 0) != -1) {
                    // The value is the argument minus its first ukey.length() characters. With
                    // ukey "OS:" and argument "OS:Linux", "Linux" is stored under the id that
                    // type1Attributes gives for "OS:".
                    key = ((String) unknownargs.get(i)).substring(ukey.length());
                    confdetails.put(type1Attributes.get(ukey), key);
                    continue;
                }
                // Logged once for every type1 key the argument does not contain, not once per
                // argument.
                AMLog.debug("Configurations not present in AM_Attributes table :" + unknownargs.get(i)); //No I18N
            }
        }
        insertConfigurationDetails(confdetails, resid, coltime, false);
    }

    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime, boolean flag) {
        insertConfigurationDetails(confdetail, resid, coltime, flag, null);
    }

    /**
     * Writes configuration values for one resource into AM_CONFIGURATION_INFO, keeping one
     * LATEST=1 row per attribute. configdetailsCache decides which values changed. A cached
     * attribute whose trimmed value is unchanged writes nothing. A changed value clears the old
     * LATEST row and inserts a new one. Changed attributes, with their action messages, are added
     * to configAttsChangedVsActionMsg when it is given.
     */
    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime, boolean flag, HashMap configAttsChangedVsActionMsg) {

        Statement toinsert = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        String tableName = null;
        String query = null;
        ArrayList attListToChangeDCComponent = new ArrayList();
        HashMap<String, String> inmemoryconfigMap = null;
        PreparedStatement ps = null;
        try {
            tableName = "AM_CONFIGURATION_INFO"; //NO I18N
            ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tableName + " (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");
            toinsert = AMConnectionPool.getConnection().createStatement();
            if (configdetailsCache != null && configdetailsCache.containsKey(resid + "")) {
                String inmemoryValue = null;
                String currentValue = null;
                String key = null;
                inmemoryconfigMap = configdetailsCache.get(resid + "");
                java.util.Iterator<Map.Entry<String, String>> iterator = inmemoryconfigMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next().getKey();
                    if (confdetail.containsKey(key)) {
                        firsttime = false;
                        currentValue = (confdetail.get(key) + "").trim();
                        inmemoryValue = inmemoryconfigMap.get(key).trim();
                        // Matched keys are removed from the caller's map, so the loop below sees
                        // only attributes not yet cached. The caller's map is changed by this
                        // call.
                        confdetail.remove(key);                        
                        if (inmemoryValue != null && inmemoryValue.equals(currentValue)) // If the cached value is unchanged then no need to Update and Reinsert again 
                        {
                        } else {
                            // The cache takes the new value before the batches in finally run.
                            inmemoryconfigMap.put(key, currentValue);
                            query = "update " + tableName + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + key + " and LATEST=1"; // No I18N 
                            toinsert.addBatch(query);
                            EnterpriseUtil.addUpdateQueryToFile(query);
                            ps.setInt(1, resid);
                            ps.setInt(2, Integer.parseInt(key));
                            ps.setString(3, currentValue);
                            ps.setInt(4, 1);
                            ps.setLong(5, coltime);
                            ps.addBatch();
                            DifferentialPollingUtil.checkToUpdateDCComponent(key, attListToChangeDCComponent, "ATTRIBUTE");
                            String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemoryValue, currentValue});
                            // For attribute 7617 the message shows only the new value, not the old
                            // one.
                            if (key.equalsIgnoreCase("7617")) { // BOOTTIME value configuration
                                actionMessage = FormatUtil.getString("am.configatt.vm.boottime.action.message", new String[]{currentValue});
                            }
                            if (configAttsChangedVsActionMsg != null) {
                                configAttsChangedVsActionMsg.put(key, actionMessage);
                            }
                        }
                    }
                }
            }
            // firsttime stays true when no cached attribute appeared in confdetail, including when
            // nothing is cached for this resource. In that case every remaining entry is written.
            if (firsttime || confdetail.size() > 0) {
                java.util.Iterator it = confdetail.entrySet().iterator();
                HashMap<String, String> confMap = configdetailsCache != null && configdetailsCache.containsKey(resid + "") ? configdetailsCache.get(resid + "") : new HashMap<String, String>();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    confMap.put(confkey, confvalue);
                    long attrID = Long.parseLong(confkey);
                    query = "update " + tableName + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + attrID + " and LATEST=1"; //No I18N
                    toinsert.addBatch(query);
                    ps.setInt(1, resid);
                    ps.setLong(2, attrID);
                    ps.setString(3, confvalue);
                    ps.setInt(4, 1);
                    ps.setLong(5, coltime);
                    ps.addBatch();
                    if (configAttsChangedVsActionMsg != null) {
                        // A null message marks an attribute written with no earlier cached value
                        // to compare against.
                        configAttsChangedVsActionMsg.put(confkey, null);
                    }
                    DifferentialPollingUtil.checkToUpdateDCComponent(confkey, attListToChangeDCComponent, "ATTRIBUTE");
                }
                 // The new or extended map is stored in the cache, so the next call compares
                 // against these values.
                 configdetailsCache.put(resid+"", confMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both batches run in finally, so rows queued before an exception are still written. A
            // non-numeric attribute id stops the loop but keeps what was already queued.
            try {
                // The LATEST=0 updates must run before the inserts. In the other order the updates
                // would also clear the LATEST=1 rows just inserted, leaving no current row.
                toinsert.executeBatch();
                toinsert.clearBatch();
                if (ps != null) {
                    ps.executeBatch();
                    ps.clearBatch();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(toinsert);
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Runs whether or not the writes above succeeded.
            updateCIUsingScheduler(resid);
        }
        // Runs after the batches, once per call, with every attribute collected in either loop.
        if (!attListToChangeDCComponent.isEmpty()) {
            DifferentialPollingUtil.updateDCComponentForResID(resid + "", attListToChangeDCComponent, "ATTRIBUTE");
        }
    }

    /**
     * Dropping one cached attribute makes the next insertConfigurationDetails call write it again
     * as a new value.
     */
    public static void removeVMOSTypeFromCache(String resourceId, String attributeId) {
        try {
            if (configdetailsCache.containsKey(resourceId)) {
                configdetailsCache.get(resourceId).remove(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no cache entry, the next call for this resource writes every attribute it is given.
     */
    public static void removeConfigDataForResIdFromCache(String resourceId) {
        try {
            if (configdetailsCache.containsKey(resourceId)) {
                configdetailsCache.remove(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one row for attribute 10008 per resource by deleting before inserting. A failed delete
     * does not stop the insert. Each statement is also passed to
     * EnterpriseUtil.addUpdateQueryToFile with its parameter types.
     */
    public static void insertServerUptimeVal(int resourceId, String uptime, long dcTime) {
        PreparedStatement ps = null;
        String query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=? AND ATTRIBUTEID=10008"; //NO I18N
        EnterpriseUtil.addUpdateQueryToFile(query, new String[]{resourceId + ""}, new String[]{"long"}); //NO I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        query = "INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(?,10008,?,1,?)"; //NO I18N
        EnterpriseUtil.addUpdateQueryToFile(query, new String[]{resourceId + "", uptime, dcTime + ""}, new String[]{"long", "string", "long"}); //NO I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, resourceId);
            ps.setString(2, uptime);
            ps.setLong(3, dcTime);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static HashMap getUnmanaged_nodes() {
        return unmanaged_nodes;
    }

    public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
        unmanaged_nodes = aUnmanaged_nodes;
    }

    public static HashMap getManaged_nodes() {
        return managed_nodes;
    }

    public static void setManaged_nodes(HashMap aManaged_nodes) {
        managed_nodes = aManaged_nodes;
    }

    public static boolean isUnManaged(String resId) {
        return isUnManaged(resId, true);
    }

    public static boolean isUnManaged(String resId, boolean checkforFreeEdition) {
        if (checkforFreeEdition) {
            FreeEditionDetails details = FreeEditionDetails.getFreeEditionDetails();
            // When free-edition data collection is restricted, every resource counts as unmanaged,
            // whatever the map holds.
            if (details.isDataCollectionRestricted()) {
                return true;
            }
        }
        // unmanaged_nodes must have been set before this runs.
        return unmanaged_nodes.containsKey(resId);
    }

    public static boolean isSuppressAlerts(String resId) {
        return suppressAlertsCache.containsKey(resId);
    }

    public static boolean isSuppressAlertsEmpty() {
        return suppressAlertsCache.isEmpty();
    }

    // for Getting the ResourceType.
    public static String getResourceType(String id) {
        ResultSet set = null;
        String restype = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID=?"); //NO I18N
            ps.setLong(1, Long.parseLong(id));
            set = AMConnectionPool.executeQuery(ps);
            // null when the resource is missing or id is not numeric.
            if (set.next()) {
                restype = set.getString("TYPE"); //NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return restype;
    }

    /** The TYPE of each resource of the list that exists, by resource id (ids that are no number are left out). */
    public static Map<String, String> getResourceTypes(List<String> ids) {
        Map<String, String> types = new HashMap<String, String>();
        List<Long> resIds = new ArrayList<Long>();
        for (String id : ids) {
            try {
                resIds.add(Long.parseLong(id.trim()));
            } catch (Exception e) {
                AMLog.debug("DBUtil :: getResourceTypes :: " + id + " is no resource id");
            }
        }
        if (resIds.isEmpty()) {
            return types;
        }
        ResultSet set = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, TYPE FROM AM_ManagedObject where RESOURCEID" + DBQueryUtil.getInPreparedStmt(resIds.size())); //NO I18N
            DBQueryUtil.setLongListInPrepStmt(ps, resIds, 1);
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                types.put(String.valueOf(set.getLong("RESOURCEID")), set.getString("TYPE")); //NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return types;
    }

    public static ArrayList getBusinessHourNameAndID() {
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try {
            // The statement comes from AMPreparedStatementHandler under the stored index. Only the
            // result set is closed here and the statement is left with the handler. This local
            // variable hides the static field of the same name.
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForGetBusinessHourNameAndID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                Properties prop = new Properties();
                // Column 1 is the name and column 2 is the id.
                prop.setProperty("name", rs.getString(1)); // No I18N
                prop.setProperty("id", rs.getString(2)); // No I18N
                list.add(prop);
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the business hour details", e);
            e.printStackTrace();
        } finally {
            try {
                // rs is still null if getting or running the statement failed. That exception is
                // caught just below.
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     *
     * @param id - either threshold id or action id
     * @param actionOrThreshold - 1 - Threshold, otherwise Action
     * @return business hour of the Action/Threshold
     */
    public static String getBusinessHourID(String id, int actionOrThreshold) throws NmsStorageException, UserTransactionException {
        String toReturn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            if (actionOrThreshold == 1) {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURS_ID FROM AM_THRESHOLDCONFIG WHERE ID=?"); // No I18N
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?"); // No I18N
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            }
            if (rs.next()) {
                toReturn = rs.getString(1);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    public static boolean isBusinessHourAssociatedAction(String actionID) {
        boolean toReturn = false;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID='" + AMSecurityUtil.parseLong(actionID, false) + "'"); //No i18n
            // Any mapping row for the action is enough to return true.
            if (rs.next()) {
                toReturn = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

	/**
	 * Binds actionID, businessID and executeDuringBH in that order. Returns true whenever
	 * executeUpdate raises no SQLException, even if no row was inserted.
	 */
	public static boolean insertBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertTimeForAction);
			stmt.setInt(1, actionID);
			stmt.setInt(2, businessID);
			stmt.setInt(3, executeDuringBH);
			stmt.executeUpdate();
			toRet = true;
		}
		catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}
		return toRet;
	}

	/**
	 * A null or non-numeric businessID throws NumberFormatException from parseInt. That is not an
	 * SQLException, so it reaches the caller instead of returning false.
	 */
	public static boolean deleteTimeFromActionTimeMapper(String businessID) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTime);
			stmt.setInt(1, Integer.parseInt(businessID));
			stmt.executeUpdate();
			toRet = true;
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}
	/**
	 * The bind order is actionID first, then businessID, which is the reverse of the parameter
	 * order. A non-numeric id throws to the caller.
	 */
	public static boolean deleteActionAssociatedBusinessHour(String businessID,String actionID) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTimeBasedOnAction);
			stmt.setInt(1, Integer.parseInt(actionID));
			stmt.setInt(2, Integer.parseInt(businessID));
			stmt.executeUpdate();
			toRet = true;
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}

	/**
	 * A null or non-numeric actionID throws NumberFormatException to the caller, not false.
	 */
	public static boolean deleteActionFromActionTimeMapper(String actionID) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteAction);
			stmt.setInt(1, Integer.parseInt(actionID));
			stmt.executeUpdate();
			toRet = true;
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:"+actionID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}

	/**
	 * Binds businessID and executeDuringBH first and actionID last, unlike the insert. The
	 * statement's placeholders must keep this order.
	 */
	public static boolean updateBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateTimeForAction);
			stmt.setInt(1, businessID);
			stmt.setInt(2, executeDuringBH);
			stmt.setInt(3, actionID);
			stmt.executeUpdate();
			toRet = true;
		}
		catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}
		return toRet;
	}

	
	/**
	 * Returns -1 when no row matches or the query fails. If several rows share the name, the first
	 * row returned wins.
	 */
	public static int getBusinessHourID(String name){
		int businessid=-1;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps=AMConnectionPool.getPreparedStatement("select ID from AM_BUSINESSHOURSDETAILS where name = ?");
			ps.setString(1, name);
			rs=ps.executeQuery();
			if(rs.next()){
				businessid=rs.getInt("ID");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return businessid;
	}
	
	/**
	 * Returns null when no row matches. A null businessHourId fails while unboxing inside the try,
	 * so it is caught and also yields null.
	 */
	public static String getBusinessHourName(Long businessHourId){
		
		String toReturn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps=AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_BUSINESSHOURSDETAILS WHERE ID=?");
			ps.setLong(1, businessHourId);
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				toReturn=rs.getString("NAME");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	
	 
	/**
	 * With isBusinessHour true, actionID is treated as a business-hour ID and the mapper table is
	 * not joined. In that form TYPE is absent, so only 33 columns exist. Only the first row is
	 * read. Returns null when nothing matches or on error.
	 */
	public static JSONObject getBusinessHoursDetail(String actionID,boolean isBusinessHour) {
		String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'"; 
		if(isBusinessHour){
			businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'"; 
		}
		ResultSet rs = null;
		JSONObject list = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
			if(rs.next()){
				list= new JSONObject();
				list.put("ID",rs.getString(1));
				list.put("name",rs.getString(2));
				// Column 3 (STATUS) is selected but not copied. The description is read from
				// column 4.
				list.put("description",rs.getString(4));
				list.put("sundayStartHour", rs.getString(5));
				list.put("sundayEndHour", rs.getString(6));
				list.put("mondayStartHour", rs.getString(7));
				list.put("mondayEndHour", rs.getString(8));
				list.put("tuesdayStartHour", rs.getString(9));
				list.put("tuesdayEndHour", rs.getString(10));
				list.put("wednesdayStartHour", rs.getString(11));
				list.put("wednesdayEndHour", rs.getString(12));
				list.put("thursdayStartHour", rs.getString(13));
				list.put("thursdayEndHour", rs.getString(14));
				list.put("fridayStartHour", rs.getString(15));
				list.put("fridayEndHour", rs.getString(16));
				list.put("saturdayStartHour", rs.getString(17));
				list.put("saturdayEndHour", rs.getString(18));
				list.put("sundayStartMinute", rs.getString(19));
				list.put("sundayEndMinute", rs.getString(20));
				list.put("mondayStartMinute", rs.getString(21));
				list.put("mondayEndMinute", rs.getString(22));
				list.put("tuesdayStartMinute", rs.getString(23));
				list.put("tuesdayEndMinute", rs.getString(24));
				list.put("wednesdayStartMinute", rs.getString(25));
				list.put("wednesdayEndMinute", rs.getString(26));
				list.put("thursdayStartMinute", rs.getString(27));
				list.put("thursdayEndMinute", rs.getString(28));
				list.put("fridayStartMinute", rs.getString(29));
				list.put("fridayEndMinute", rs.getString(30));
				list.put("saturdayStartMinute", rs.getString(31));
				list.put("saturdayEndMinute", rs.getString(32));
				list.put("selectedDays",rs.getString(33));
				// Column 34 exists only in the mapper join query. Reading it in the business-hour
				// form would throw.
				if(!isBusinessHour){
					list.put("type",rs.getString(34));
				}
			}
		}catch(Exception e){
			AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
		}finally{
			// Only the ResultSet is passed here, because the query was run through
			// executeQueryStmt.
			AMConnectionPool.closeStatement(rs);
		}		
		return list;
	}


  /**
   * Same lookup as getBusinessHoursDetail, but it returns a Hashtable. Hashtable rejects null
   * values, so a NULL column makes put throw. The exception is logged and the partly filled table
   * is returned.
   */
  public static Hashtable getBusinessHoursDetailHashTable(String actionID,boolean isBusinessHour) {
		String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'"; 
		if(isBusinessHour){
			businessHourMappingQuery="SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'";
		}
		ResultSet rs = null;
		Hashtable list = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
			if(rs.next()){
				list= new Hashtable();
				list.put("ID",rs.getString(1));
				list.put("name",rs.getString(2));
				list.put("description",rs.getString(4));
				list.put("sundayStartHour", rs.getString(5));
				list.put("sundayEndHour", rs.getString(6));
				list.put("mondayStartHour", rs.getString(7));
				list.put("mondayEndHour", rs.getString(8));
				list.put("tuesdayStartHour", rs.getString(9));
				list.put("tuesdayEndHour", rs.getString(10));
				list.put("wednesdayStartHour", rs.getString(11));
				list.put("wednesdayEndHour", rs.getString(12));
				list.put("thursdayStartHour", rs.getString(13));
				list.put("thursdayEndHour", rs.getString(14));
				list.put("fridayStartHour", rs.getString(15));
				list.put("fridayEndHour", rs.getString(16));
				list.put("saturdayStartHour", rs.getString(17));
				list.put("saturdayEndHour", rs.getString(18));
				list.put("sundayStartMinute", rs.getString(19));
				list.put("sundayEndMinute", rs.getString(20));
				list.put("mondayStartMinute", rs.getString(21));
				list.put("mondayEndMinute", rs.getString(22));
				list.put("tuesdayStartMinute", rs.getString(23));
				list.put("tuesdayEndMinute", rs.getString(24));
				list.put("wednesdayStartMinute", rs.getString(25));
				list.put("wednesdayEndMinute", rs.getString(26));
				list.put("thursdayStartMinute", rs.getString(27));
				list.put("thursdayEndMinute", rs.getString(28));
				list.put("fridayStartMinute", rs.getString(29));
				list.put("fridayEndMinute", rs.getString(30));
				list.put("saturdayStartMinute", rs.getString(31));
				list.put("saturdayEndMinute", rs.getString(32));
				list.put("selectedDays",rs.getString(33));
				if(!isBusinessHour){
					list.put("type",rs.getString(34));
				}
			}
		}catch(Exception e){
			AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closeStatement(rs);
		}		
		return list;
	}

	/**
	 * Defaults to the action-mapping lookup, so the result includes "type".
	 */
	public static JSONObject getBusinessHoursDetail(String actionID) {
		return getBusinessHoursDetail(actionID,false);
	}
	
	/**
	 * Returns 1, not 0, when no row exists or the query fails. Callers therefore see one triggered
	 * action by default.
	 */
	public static  int getActionCountForEntity(int resourceID, int attributeID, int severity){
		String query="SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"' and SEVERITY='"+severity+"'";
		ResultSet rs=null;
		int toRet=1;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				toRet=rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("Error while getting the count for the action to be executed for the attributeID:"+attributeID+" and resourceID:"+resourceID+" and severity:"+severity+"\n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * With resetCount true, every severity for the resource and attribute is updated, regardless
	 * of actions.enabled. With resetCount false, only the given severity is updated, and the
	 * update is skipped when actions.enabled is false.
	 */
	public static void updateActionCount(int resourceID, int attributeID,int severity,int count,boolean resetCount){
		boolean isUpdate =true;
		String query="UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+count+"' WHERE RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"'"; 
		if(!resetCount){
			if(!DBUtil.getGlobalConfigValueasBoolean("actions.enabled")){
				isUpdate =false;
			}
			// The severity clause is appended only when not resetting.
			query+="AND SEVERITY='"+severity+"'";
		}
		try {
				if(isUpdate){
					AMConnectionPool.executeUpdateStmt(query);
				}else{
					// This branch is reached only when resetCount is false and actions.enabled is
					// false.
					AMLog.debug("Update Action Count ByePassed : resourceID="+resourceID+" ,attributeID="+attributeID+"and severity="+severity);
				}
		} catch (Exception e) {
			AMLog.debug("Error while updating the count for the resourceID="+resourceID+" ,attributeID="+attributeID+"and severity="+severity);
		}
	}
	
	/**
	 * Only rows with SEVERITY 1 or 4 are set back to 0. Other severities keep their counts.
	 */
	public static void updateActionCountForChangeInRepeatAction(){
		String query="UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
		try {
					AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"+e.getMessage());
		}
	}
	
	
	/**
	 * Binds resourceID, attributeID, severity and count in that order. Failures are only logged,
	 * and the caller gets no indication.
	 */
	public static void insertValuesForAttributeActionStatus(int resourceID,int attributeID, int severity, int count){
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertAttributeActionStatus);
			stmt.setInt(1, resourceID);
			stmt.setInt(2, attributeID);
			stmt.setInt(3, severity);
			stmt.setInt(4, count);
		   stmt.executeUpdate();
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"+resourceID+"\n Error Message:"+e.getMessage());
		}
	}
	
	/**
	 * Returns an empty string, not null, when the type has no row or the query fails.
	 */
	public static String getImagePath(String restype){
		String imagePath="";
		PreparedStatement ps=null;
		ResultSet set=null;
		try{
			ps=AMConnectionPool.getPreparedStatement("select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE=?");
			ps.setString(1, restype);
			set=ps.executeQuery();
			if(set.next())
				imagePath=set.getString("IMAGEPATH");
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return imagePath;
	}

	/**
	 * Calls equals on the role itself. If getUserRole returns null, this throws, whereas
	 * isUserRole and isAdminRole return false.
	 */
	public static boolean isOperatorRole(String userName) {
		String userRole=getUserRole(userName);
		return userRole.equals("OPERATOR"); 
	}

	public static boolean isUserRole(String userName){
		String userRole=getUserRole(userName);
		return "USERS".equals(userRole);
	}

	public static boolean isDelegatedAdmin(String userName){
		String userRole=getUserRole(userName);
		return userRole.equals("DELEGATEDADMIN");
	}

	public static boolean isAdminRole(String userName) {
		String userRole=getUserRole(userName);
		// Both ADMIN and ENTERPRISEADMIN count as admin.
		return "ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole);
	}

	/**
	 * Requires the exact user name "admin" as well as an admin role. For any other name the role
	 * is not looked up.
	 */
	public static boolean isSuperAdmin(String userName){
		if("admin".equals(userName)){
		String userRole=getUserRole(userName);	
		return "ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole);
		}
		else{
		  return false; 
		}
	}

	/**
	 * Returns false for users without the DELEGATEDADMIN role and on query errors. Otherwise it
	 * returns true only when no AM_CONFIGTOUSER_MAPPING row links the user to credentialID.
	 */
	public static boolean isDelegatedAdminCredential(String userName,int credentialID){
		if(!getUserRole(userName).equals("DELEGATEDADMIN")){ //No i18n
			return false;
		}
		// A missing or non-numeric USERID throws NumberFormatException before the try, so it
		// reaches the caller.
		long userID = Integer.parseInt(getUserInfo(userName).getProperty("USERID"));
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select * from AM_CONFIGTOUSER_MAPPING where USERID =?  and CONFIGID =?");
			ps.setLong(1, userID);
			ps.setInt(2, credentialID);
			rs = ps.executeQuery();
			if(!rs.next()){
				return true;
			}	
			return false;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	
	}

	/**
	 * Enabled unless the global flag disableRestrictedAdmin is true.
	 */
	public static boolean isDelegatedAdminEnabled() {
	return !getGlobalConfigValueasBoolean("disableRestrictedAdmin"); //No i18n
	}

	/**
	 * Loads the user's properties and asks for the role with exactRole false.
	 */
	public static String getUserRole(String userName){
		Properties userProps= getUserInfo(userName);
		return getUserRole(userName,userProps,false);
	}

	public static String getUserRole(String userName, Properties userProps) {
		return getUserRole(userName,userProps,false);
	}

	public static String getUserRole(String userName,Boolean exactRole) {
		Properties userProps= getUserInfo(userName);
		return getUserRole(userName,userProps,exactRole);
	}
	
	public static String getUserRole(String userName, Properties userProps,Boolean exactRole)
	{		
		String userRole="USERS";
		try
		{
			if(userProps==null){
				return userRole;
			}
			// The clone is what goes to temporaryProperties, so userProps itself is not the object
			// passed on for logging.
			AMLog.info("DBUtil :: User Props :" +EnterpriseUtil.temporaryProperties((Properties)userProps.clone()));
			// Lookup order is ROLE, then role, then GROUPNAME, then "USERS". Props holding only
			// GROUPNAME=OPERATOR give "OPERATOR".
			userRole = userProps.getProperty("ROLE", userProps.getProperty("role", userProps.getProperty("GROUPNAME","USERS")));
			// When restricted admin is switched off globally and exactRole is false, the role read
			// above is returned without the RESTRICTEDADMIN check. exactRole is unboxed here, so a
			// null value throws, and the catch still returns that role.
			if(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin") && !exactRole){
				return userRole;
			}
			// A missing RESTRICTEDADMIN counts as "1" and leaves the role unchanged. Any other
			// value turns ADMIN and ENTERPRISEADMIN into DELEGATEDADMIN; other roles pass through.
			String userRoleAccess = userProps.getProperty("RESTRICTEDADMIN","1");
			if(!userRoleAccess.equals("1")){
				userRole = (userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN")) ? "DELEGATEDADMIN" : userRole; //No I18N
				return userRole;
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return userRole;
	}

	
	/**
	 * This method returns the user name for the given user id
	 *
	 */
	public static String getUserName(int userid){
		ResultSet rs =null;
		try
		{
			String query = "select USERNAME from AM_UserPasswordTable where USERID = "+userid;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return rs.getString("USERNAME");
			}

		}catch(Exception ex){
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		// "" means no such user or a failed query.
		return "";
	}
	
	public static Properties getUserInfo(String userName)
	{
		Properties toReturn=null;
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
		{
			 // Only the first row is read and rows are ordered by GROUPNAME, so a user in several
			 // groups gets the first group name in sort order as ROLE.
			 String query="select AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,"+
			 "DESCRIPTION,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,RESTRICTEDADMIN from AM_UserGroupTable,AM_UserPasswordTable"+
			 " where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME"+
			 " and AM_UserPasswordTable.USERNAME=? order by GROUPNAME";//No I18N
			 
			 ps=AMConnectionPool.getPreparedStatement(query);
		     ps.setString(1,userName);
		     rs=ps.executeQuery();
		     ResultSetMetaData metadata = rs.getMetaData();
		     if(rs.next()){
		    	 toReturn = new Properties();
		    	 // Keys are the column names reported by the metadata in upper case (PostgreSQL
		    	 // reports them in lower case), including the aliases ROLE and APIKEY. Nulls become
		    	 // "" because Properties rejects null values. The result is null when no user
		    	 // matches or the query fails.
		    	 for (int i = 1; i <= metadata.getColumnCount(); i++) {// No I18N
		    		 toReturn.setProperty(metadata.getColumnName(i).toUpperCase(), rs.getString(i) != null ? rs.getString(i):"");
				}
		     }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	

	/**
	 * 
	 * @param resourceID
	 * @param attributeID
	 * @param severity
	 * @return actionIDList ArrayList of action IDs
	 */
	public static List getActionIDList(String resourceID,int attributeID, int severity)
	{
		ArrayList<Integer> actionIDList = new ArrayList<Integer>();
		ResultSet rs = null;
		try {
			// Every matching ACTIONID is added. The list is empty when there is no mapping or on
			// error.
			rs = AMConnectionPool.executeQueryStmt("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID='"+AMSecurityUtil.parseLong(resourceID)+"' AND ATTRIBUTE="+attributeID+" AND SEVERITY="+severity);
			while(rs.next()){
				actionIDList.add(rs.getInt("ACTIONID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return actionIDList;
	}
	
	
	public static int getActionId(String profileName,int type){
		ResultSet rs =null;
		PreparedStatement ps=null;
		try
		{
		String query="select ID from AM_ACTIONPROFILE where NAME= ? and TYPE= ?";
		ps=AMConnectionPool.getPreparedStatement(query);
		ps.setString(1,profileName);
		ps.setLong(2,new Integer(type).longValue());
		rs = AMConnectionPool.executeQuery(ps);
		
		if (rs.next()) {
			return rs.getInt(1);
		}
	}catch(Exception ex){
		ex.printStackTrace();
	} finally{
		AMConnectionPool.closeStatement(rs);
		AMConnectionPool.closePreparedStatement(ps);
	}
    // -1 means no profile with that name and type, or a failed query.
    return -1;
	}
	
	public static ArrayList<ArrayList> getActionDetails(int actionid,int type){
		ArrayList<ArrayList> actionDetails = new ArrayList<ArrayList>();
		String query = null;
		try{
			// Only type 1 builds a query. The LEFT OUTER JOIN keeps email actions with no
			// business-hour mapping, leaving BUSINESSHOURID and the mapper TYPE null.
			if(type == 1){
			   query="select AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,SMTPSERVER,SMTPPORT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE from AM_ACTIONPROFILE,AM_EMAILACTION "+ 
					   " LEFT OUTER JOIN AM_ACTION_BUSINESSHOURMAPPER on AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=AM_EMAILACTION.ID" +
					   " WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.ID="+actionid+" and AM_ACTIONPROFILE.TYPE = "+type;
			}
			actionDetails = DBUtil.getRows(query); 	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return actionDetails;
	}
	
	public static Properties getticketReqDetails(String actionID)
	{
		Properties props = null;
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
			{
				ps=AMConnectionPool.getPreparedStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID= ?");
				// A null or non-numeric actionID fails here and the method returns null.
				ps.setLong(1,Long.parseLong(actionID));
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next())
				{
					props = new Properties();
					// A null REQUESTER makes setProperty throw, and the catch then returns the
					// empty props already created. ACCOUNT and SITE keys appear only when their
					// columns are non-null.
					props.setProperty("requester",rs.getString("REQUESTER"));
					if(rs.getString("ACCOUNT")!=null){
						props.setProperty("account", rs.getString("ACCOUNT"));
					}
					if(rs.getString("SITE")!=null){
						props.setProperty("site", rs.getString("SITE"));
					}
				}
			}
		catch(Exception ex)
			{
				ex.printStackTrace();
			}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return props;
	}
	
	public static boolean isTicketReqMapExists(int actionID)
	{
		ResultSet rs=null;
		try
			{
				rs = AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID="+actionID);
				if(rs.next()){
					return true;
				}
			}
		catch(Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}
	
	public Map getNumericThreshold(){
		return getThresholdConfig(true);
	}
	
	public Map getStringThreshold(){
		return getThresholdConfig(false);
	}
	public static int getThresholdID(String name){
		PreparedStatement ps=null;
		ResultSet rs = null;
		// -1 when no threshold has this name.
		int id = -1;
		try{
			ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_THRESHOLDCONFIG where NAME=?");
			ps.setString(1, name);
			rs = ps.executeQuery();
			if(rs.next()){
				id = rs.getInt("ID");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			if(rs != null){
				AMConnectionPool.closeResultSet(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return id;
 	}
	
	public static HashMap getThresholdConfig(boolean isNumeric){
		ResultSet thresholdset = null;
		HashMap thresholdmap = new HashMap();
		// TYPE 3 splits the results: numeric thresholds are every type except 3, string thresholds
		// are type 3 only. The fixed exclusions apply to both.
		String thresholdquery = "select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
		thresholdquery += isNumeric ? " and TYPE != 3" : " and TYPE = 3"; 
		try{
			thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
			while(thresholdset.next()){
				int thresholdid = thresholdset.getInt(1);
				String thresholdname = thresholdset.getString(2);
				// Keys are boxed Integer ids, so lookups must use Integer, not Long or String.
				thresholdmap.put(thresholdid, thresholdname);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(thresholdset);
		}
		return thresholdmap;
	}
	
	public static void insertLocalAgentinDB(){
		try{
			String localId = EnterpriseUtil.getDistributedStartResourceId();
			// The select makes this insert happen once per agent id. If localId does not parse as
			// an int, the exception is caught and nothing is inserted.
			String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID="+localId;
			ResultSet set = null;
			PreparedStatement stmt = null;
			boolean isInserted = false;
			try{
				set = AMConnectionPool.executeQueryStmt(selectquery);
				if(set.next()){
					isInserted = true;
					}
				if(!isInserted){
					String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
					stmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
					try{
						stmt.setInt(1, Integer.parseInt(localId));
						String name = InetAddress.getLocalHost().getHostName();
						// The same name fills AGENTNAME and DISPLAYNAME, e.g. host "srv1" becomes
						// "srv1(Local)".
						name += "(Local)";
						stmt.setString(2,name);
						String ip = InetAddress.getLocalHost().getHostAddress();
						stmt.setString(3,ip);
						stmt.setInt(4,0); 
						stmt.setString(5,name);
						stmt.executeUpdate();
						}catch(Exception e){
							e.printStackTrace();
						}finally{
								try{
									if(stmt != null){
									stmt.close();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
					}
				}
			catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(set);
			}
		}
			catch(Exception e){
				e.printStackTrace();
			}
	}
	

	public static long getActualPollInterval(int resourceId, long currDataCollTime){
		long prevDataCollTime = DBUtil.getLastDataCollectionTime(resourceId);
		AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: "+resourceId + "  Last DC Time: "+prevDataCollTime);
		// A missing row gives -1 and any non-positive time returns -1. Otherwise the result is the
		// plain difference, e.g. 1,000,300,000 - 1,000,000,000 = 300,000, in the unit of the
		// stored times.
		if(prevDataCollTime <= 0)
			return -1;
		long pollInterval = currDataCollTime - prevDataCollTime;
		return pollInterval;
		
	}
	
	public static long getLastDataCollectionTime(int resourceId){
		long dc_time = -1;
		ResultSet rs = null;
		// Only the row flagged LATEST=1 is read; -1 means no such row or an error.
		String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="+resourceId+" AND ATTRIBUTEID=10008 AND LATEST=1";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				dc_time = rs.getLong(1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return dc_time;
	}

 public static long getMonitorLastDataCollectionTime(int resourceId){
	long dc_time = -1;
	ResultSet rs = null;
	// max() always yields one row. For a resource with no data it is NULL, and getLong reads that
	// as 0, so the result is 0, not -1.
	String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+resourceId;
	try{
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()){
			dc_time = rs.getLong(1);
		}
	}catch(Exception ex){
		ex.printStackTrace();
	} finally {
		AMConnectionPool.closeStatement(rs);
	}
	return dc_time;
}
	
	public static String getUserID(String username) {
	    long userid=-1; 
	    PreparedStatement ps =null;
	    ResultSet rs = null;
	    try {
	    	 ps=AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where USERNAME=?");
	    	 ps.setString(1,username);
	    	 rs = ps.executeQuery();
		     if(rs.next()){
		    	 userid=rs.getLong("USERID");
		     }
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The result is "-1" when the name is unknown or the query fails.
		return String.valueOf(userid);
	}
	public static String getUserIDForAPIKey(String apiKey) {
	    long userid=-1; 
		ResultSet rs = null;
		PreparedStatement ps=null;
		try{
	    	// The stored APIKEY is decoded in SQL before it is compared with the plain key. The
	    	// result is "-1" when no user matches.
	    	ps=AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where "+DBQueryUtil.decodeToString("APIKEY")+" = ?");
	    	ps.setString(1, apiKey);
	    	rs=AMConnectionPool.executeQuery(ps);
	    	if(rs.next()){
	    		userid=rs.getLong("USERID");
	    	}
	    }catch(Exception ex) {
	    	ex.printStackTrace();
	    }finally {
	    	AMConnectionPool.closeResultSet(rs);
	    	AMConnectionPool.closePreparedStatement(ps);
	    }
		return String.valueOf(userid);
	}
	public static void insertServerStartTime(long startTime){

		try {
			// The statement is fetched by the id in the static field. Only SQLException is caught,
			// and it is logged at debug level.
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);
			stmt.setLong(1,startTime);
			stmt.executeUpdate();
		} catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"+startTime+"\n Error Message:"+e.getMessage());
		}
	}
	public static Vector getResIdsOfGivenResTypes(ArrayList<String> monitorLevelResType) {
		Vector resourceids = new Vector();
		if (monitorLevelResType != null && monitorLevelResType.size() > 0) {
			int arrSize = monitorLevelResType.size();
			// One placeholder per type, bound in list order. A null or empty list returns an empty
			// Vector without querying. Ids are added as Strings.
			String queryTofilterResIds = "select RESOURCEID from AM_ManagedObject where TYPE" + DBQueryUtil.getInPreparedStmt(arrSize);
			PreparedStatement ps=null;
			ResultSet filteredIds = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(queryTofilterResIds);
				for (int i = 0; i < arrSize; i++) {
					ps.setString(i + 1, monitorLevelResType.get(i));
				}
				filteredIds = AMConnectionPool.executeQuery(ps);
				while (filteredIds.next()) {
					resourceids.add(String.valueOf(filteredIds.getLong(1)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(filteredIds, ps);
			}
		}
		return resourceids;
	}

	@Deprecated
	public static Vector getResIdsOfGivenResTypes(String monitorLevelResType) {
		ArrayList<String> monLevelResType = new ArrayList<String>();
		// Comma-separated input is split, and single quotes and surrounding spaces are removed,
		// e.g. "'Linux', 'AIX'" gives [Linux, AIX]. Input without a comma is used as is, quotes
		// included. Null input gives a list with one null.
		if (monitorLevelResType != null && monitorLevelResType.indexOf(",") != -1) {// No I18N
			String[] monLevelResTypeArr = monitorLevelResType.split(",");// No I18N
			for (String monType : monLevelResTypeArr) {
				monType = monType.replace("'", ""); // No I18N
				monLevelResType.add(monType.trim());
			}
		} else {
			monLevelResType.add(monitorLevelResType);
		}
		return getResIdsOfGivenResTypes(monLevelResType);
	}

		public static void updateServerStartUpInfo( long startTime, long endTime, int type, String message){

		try {
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);
			stmt.setLong(1, endTime);
			stmt.setInt(2, type);
			stmt.setString(3, message);
			// Bind order is endTime, type, message, startTime, and it must match the statement
			// held under preparedStmtForUpdateServerStartUp.
			stmt.setLong(4, startTime);
			stmt.executeUpdate();
		} catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"+startTime+"\n Error Message:"+e.getMessage());
		}
	}

	public static boolean isMonitorLevelResource(String resourceType)
	{
		if(resourceType==null){
			return false;
		}
		// The fixed list is checked first. Any type containing "windows" in any case matches
		// unless it ends with "_ROW", and so does any type containing "novell". After that come
		// the configured types, then the AM_MONITOR_TYPES table.
		if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || 
				resourceType.equals("PHP") ||  resourceType.equals("IIS-server") || resourceType.equals("Script Monitor") || resourceType.equals("QENGINE") ||
				resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") ||
				resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") ||  (resourceType.toLowerCase().indexOf("windows") != -1 && !resourceType.endsWith("_ROW")) 
				|| resourceType.equals("SUN") || resourceType.toLowerCase().indexOf("novell") != -1 || resourceType.equals("Linux") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") 
				|| resourceType.equals("TELNET") || resourceType.equals("Custom-Application") || resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq") || resourceType.equals("UrlEle") || resourceType.equals("AIX") ||
				resourceType.equals("AS400/iSeries") || resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || resourceType.equals("Exchange-server") || 
				resourceType.equals("WTA") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("Web Service") || resourceType.equals("Generic WMI") || resourceType.equals("Node") || resourceType.equals("JDK1.5") || 
				resourceType.equals("WEBLOGIC-Integration") || resourceType.equals("file")  || resourceType.equals("directory") || resourceType.equals("Files/Directories") || resourceType.equals("Ping Monitor") || resourceType.equals("SAP") || resourceType.equals("SAP-CCMS") || resourceType.equals("RBM")
				|| "APM-Insight-Instance".equals(resourceType))
			return true;
		try{
			List<String> confTypesList = ConfMonitorConfiguration.getInstance().getAllMonitorTypes();
			if(confTypesList != null && confTypesList.size() > 0 && confTypesList.contains(resourceType))
			{
			    return true;
			}
			boolean isPresent = false;
			String qry = "select TYPENAME from AM_MONITOR_TYPES";
			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				String type = rs.getString(1);
				if( resourceType.equals(type) )
				{
					isPresent = true;
					break;
				}
			}
			AMConnectionPool.closeStatement(rs);
			return isPresent;
		}catch(Exception exc){
		   exc.printStackTrace();
		}
		// Any failure while checking the configured or stored types gives false.
		return false;
	}

	public static String getBaseId(String type){
		ResultSet set = null;
		PreparedStatement ps =null;
		int baseid = -1;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPEID FROM AM_MONITOR_TYPES  WHERE TYPENAME=?");
			ps.setString(1,type);
			set = ps.executeQuery();
			if(set.next()){
				baseid = set.getInt("TYPEID");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		// "-1" when the type name is not in AM_MONITOR_TYPES.
		return String.valueOf(baseid);
	}

	public static void reloadOrderedTabIdList(String username,String userid){
		ResultSet res = null;
		PreparedStatement ps = null;
		String taborderquery = null;
		try{
			// TABORDER sorting makes each list follow tab order. Because of the LEFT JOIN, TABNAME
			// and TABLINK are null when AM_TABS has no matching TABID.
			taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=? order by  taborder.USERID,TABORDER"; //No I18N
			ps = AMConnectionPool.getPreparedStatement(taborderquery);
			// A userid that does not parse is caught and printed, and the cached map is left
			// unchanged.
			ps.setLong(1, Long.parseLong(userid.trim()));
			res = AMConnectionPool.executeQuery(ps);
			ArrayList alllst = new ArrayList();
			String userId = "0"; //No I18N
			while (res.next()) {
				// Every entry holds six values in a fixed order that readers index by position:
				// name, tab id, link, tab type, view type, user id.
				ArrayList sub = new ArrayList();
				sub.add(res.getString(1));
				sub.add(res.getString(2));
				sub.add(res.getString(3));
				sub.add(res.getString(4));
				sub.add(res.getString(5));
				sub.add(res.getString(6));
				userId = res.getString(6);
				alllst.add(sub);
			}
			// The key takes the USERID of the last row read. With no rows it stays "0", so an
			// empty list is stored under username_0 rather than under the requested id.
			taborderList.put(username.toLowerCase()+"_"+userId, alllst); // No I18N
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(res, ps);
		}
	}

	/**
	 * 
	 * @param haid
	 * @param masRange
	 * @return Here we will return all the RESOURCEID's under the particular RANGE 
	 * 		and under the AdminServer otherwise RANGE
	 */
	public static Hashtable<String,JSONArray> getMonitorsInAdminMG(String haid,String masRange){
		String masConditionQuery = "";
		// With no masRange, the lower bound becomes RANGE itself and no upper bound is added, so
		// every child above RANGE is returned.
		if(masRange != null){
			masConditionQuery = " AND CHILDID < ?";
		}else{
			masRange = EnterpriseUtil.RANGE+"";
		}
		Hashtable<String,JSONArray> table = new Hashtable<String,JSONArray>();
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+"'"+AMSecurityUtil.parseLong(haid,false)+"'"+" AND CHILDID>?"+masConditionQuery;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(masRange.trim()));
			if(masConditionQuery.length() > 0){
				// The upper bound is masRange plus RANGE. For example, masRange "3000" with a RANGE
				// of 1000 gives the filter 3000 < CHILDID < 4000.
				ps.setLong(2, Long.parseLong(masRange.trim()) + EnterpriseUtil.RANGE);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String resourceID = rs.getString(1);
				// Children are grouped by managed server index. An id outside int range throws
				// NumberFormatException, which is caught below, and the groups built so far are
				// still returned.
				String masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID))+"";	
				JSONArray jsArr = table.get(masId);
				if(jsArr!=null){
					jsArr.put(resourceID);
				}else{
					jsArr = new JSONArray();
					jsArr.put(resourceID);
					table.put(masId, jsArr);
				}
			}
		}
		catch(SQLException | NumberFormatException e){
			AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors associated to the monitor group with id:"+haid+" \nError Message:"+e.getMessage());
			e.printStackTrace();
		} finally {
			try{
				if(rs != null){
					rs.close();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return table;
	}
	
	public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID,JSONArray resourceList, boolean checkDependency){
		// The flag is stored as 1 or 0 in CHECKDEPENDENCY.
		int checkDependencyVal = checkDependency ? 1 : 0;
		int resLen = resourceList != null ? resourceList.length() : 0;
		if(resourceList != null && resLen > 0){
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY) values (?,?,?)");
				for(int i=0;i<resLen;i++){
					// An element that fails to parse is logged and skipped, so the remaining rows
					// are still batched.
					try{
						ps.setLong(1, Long.parseLong(resourceList.getString(i)));
						ps.setLong(2, Long.parseLong(mgResourceID));
						ps.setInt(3, checkDependencyVal);
						ps.addBatch();
					}catch(Exception e){
						AMLog.debug("[addMonitorsAssociatedToAdminMGForDependency]Error while creating an insert statement for values : "+resourceList.getString(i)+","+mgResourceID);
						e.printStackTrace();
					}
				}
				ps.executeBatch();
				ps.clearBatch();
			} catch (SQLException e) {
				// The duplicate check matches the driver's message text "Duplicate key". Whether
				// rows after the duplicate were applied depends on the driver.
				if(e instanceof BatchUpdateException && e.getMessage().indexOf("Duplicate key")!=-1){
					// already associated entries are silently ignored
				}else{
					e.printStackTrace();
				}
			}catch(JSONException jsex){
				jsex.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * This removes the resource from every monitor group. One unparsable element aborts the whole
	 * batch before anything is executed.
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList){
		String query = "DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		int resLen = resourceList != null ? resourceList.length() : 0;
		if(resourceList != null && resLen > 0){
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getPreparedStatement(query);
				for(int i=0;i<resLen;i++){
					ps.setLong(1, Long.parseLong(resourceList.getString(i).trim()));
					ps.addBatch();
				}
				ps.executeBatch();
				ps.clearBatch();
			}catch(SQLException e){
				e.printStackTrace();
			}catch(JSONException jsex){
				jsex.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * The delete is limited to one monitor group. Any bad element or bad mgResourceID aborts the
	 * entire batch.
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(String mgResourceID,JSONArray resourceList){
		int resLen = -1;
		if(resourceList != null && (resLen=resourceList.length()) > 0){
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=? AND RESOURCEID=?");
				try{
					for(int i=0;i<resLen;i++){
						ps.setLong(1, Long.parseLong(mgResourceID));
						ps.setLong(2, Long.parseLong(resourceList.getString(i)));
						ps.addBatch();
					}
					ps.executeBatch();
					ps.clearBatch();
				}catch(Exception ex){
					AMLog.debug("[deleteMonitorsAssociatedToAdminMGForDependency]Error while creating the delete statement for values : "+resourceList.toString()+","+mgResourceID);
					ex.printStackTrace();
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(String resourceid){
		String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean dependencyExists = false;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is read, and with no ORDER BY it can come from any group. The
			// result is false when there is no row or an error occurs.
			if(rs.next()){
				dependencyExists = rs.getBoolean(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return dependencyExists;
	}
	
	/**
	 * The result maps subgroup id, then managed server index, to the child ids. A
	 * NumberFormatException from parseInt is not caught and propagates.
	 */
	public static Hashtable<String, Hashtable<String, JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID, boolean onlyFromAdminServer){
		ResultSet rs = null;
		Hashtable<String, Hashtable<String,JSONArray>> toRet=new Hashtable<String, Hashtable<String,JSONArray>>();
		try {
			String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID='"+AMSecurityUtil.parseLong(monitorGroupID,false)+"'";
			// This limits the subgroups in the inner query to ids below 10000000, not the monitors
			// under them.
			if(onlyFromAdminServer){
				query += " AND CHILDID < 10000000";
			}
			// The closing bracket of the subquery must be appended after the optional condition.
			query += ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String parentID = rs.getString(1);
				String childID = rs.getString(2);
				String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(childID))+"";
				Hashtable<String, JSONArray> table = toRet.get(parentID);
				if(table == null){
					table = new Hashtable<String,JSONArray>();
				}
				JSONArray jsArr = table.get(masID);
				if(jsArr == null){
					jsArr = new JSONArray();
				}
				jsArr.put(childID);
				table.put(masID, jsArr);
				toRet.put(parentID, table);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * The first match is returned. A null argument, a port that does not parse, any error or no
	 * match all give null.
	 */
	public static String getResourceidForIP(String ipaddress,String port,String resourceType){	
		String resourceId = null;
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			if((ipaddress != null) && (port != null) && (resourceType != null)){
				query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and "+
							"AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, ipaddress);
				ps.setLong(2, Long.parseLong(port));
				ps.setString(3, resourceType);
				rs = ps.executeQuery();
				if(rs.next()){
					resourceId = String.valueOf(rs.getLong("RESOURCEID"));
				}
			}
		}catch(Exception ez){
			ez.getMessage();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceId;
	}
	
	/**
	 * Ids are read as int and returned as strings. Errors are printed and rethrown after the
	 * result set is closed.
	 */
	public static ArrayList getChildIdsFromParentChildMapper(int parentId) throws Exception{
		ResultSet rs=null;
		ArrayList childIds = new ArrayList();
				try{
					String query = "SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						Integer childId =rs.getInt(1);
						childIds.add(childId.toString());
					}
				} catch(Exception e){
					e.printStackTrace();
					throw e;
				}
				finally{
					AMConnectionPool.closeStatement(rs);
				}
			return childIds;
	}
	
	public static boolean isChildType(String attribId){
		boolean toreturn=false;
		try{
			int attType=0;
			String parentAttId=attribId;
			try{
				String[] attributeDetails = DBUtil.getAttributeDetails(attribId);
				attType=Integer.parseInt(attributeDetails[0]);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// attType stays 0 when the lookup fails, which sends it down the parent lookup path.
			// Only type 2 uses the given id directly.
			if(attType!=2){
				parentAttId=ReportDataUtilities.getParentAttributeID(attribId);
			}
			ArrayList attList = DBUtil
					.getRows("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedResourceType,AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY"
							+ " where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and"
							+ " PARENTID=ATTRIBUTEID and CHILDID=" + AMSecurityUtil.parseLongtoStr(parentAttId,false));
			if(attList!=null && attList.size()>0){
				toreturn=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}

	/**
	 * The result is "(id1,id2,...)" for use in an SQL IN clause, or null when nothing matches or
	 * an error occurs.
	 */
	public static String getResIdsForSimilarResType(String resType){
		String toreturn = null;
		try{
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT distinct AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=?");
			ps.setString(1, resType);
			ArrayList<String> resList = DBQueryUtil.getRowsForSingleLongColumn(ps);
			if(resList.size() > 0){
				toreturn = "("+String.join(",", resList)+")";
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}
	
	/**
	 * The result is -1 when the attribute is not found or any error occurs. Exceptions are
	 * printed, not thrown.
	 */
	public static int getAttributeId(String resourceType, String attributeName) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int attributeId=-1; 
		try
		{
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, attributeName);
			rs = ps.executeQuery();

			if(rs.next()){
				attributeId = rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return attributeId;
	}

	public static ArrayList getAttNamesForAttids(String resourceType,String []attributeids) throws Exception{
		return getAttNamesForAttids(resourceType,attributeids,false);
	}
	
	/**
	 * Ids are bound from parameter 2, after the resource type. Unknown ids are left out, and
	 * result order need not follow input order.
	 */
	public static ArrayList getAttNamesForAttids(String resourceType,String []attributeids,boolean isToUppercase) throws Exception{
		ArrayList attnames = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String quote="'";
		try{
			String query = "SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTEID"+DBQueryUtil.getInPreparedStmt(attributeids.length);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, attributeids, 2);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				if(isToUppercase){
					attnames.add(rs.getString("ATTRIBUTE").toUpperCase());
				}else{
					attnames.add(rs.getString("ATTRIBUTE"));
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attnames;
	}
	
	public static HashMap getAttidsForAttnames(String resourceType,String []attributeNames) throws Exception{
		HashMap<String,Integer> attnameid= new HashMap<String, Integer>() ;
		PreparedStatement ps = null;
		ResultSet rs=null;
		try{
			StringBuffer query = new StringBuffer("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?");
            query.append(" AND ATTRIBUTE");
            query.append(DBQueryUtil.getInPreparedStmt(attributeNames.length));
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, resourceType);
            // The parameter index is offset by 2 because index 1 holds the resource type.
            for(int i=0;i<attributeNames.length;i++){
            	ps.setString(i+2, attributeNames[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
    	    	attnameid.put(rs.getString("ATTRIBUTE"), rs.getInt("ATTRIBUTEID"));
    	    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	    return attnameid;
	}
	
	public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException{
		return getResourceIdForType(resourceTypes, null);
	}

	public static Long[] getResourceIdForType(String[] resourceTypes, String resIds) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Long[] resourceIds = null;
		try {
			StringBuilder query = new StringBuilder();
			String[] resIDs = null;
			int resourceIdsLength = 0, resourceTypeLength = resourceTypes.length;
			query.append("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE").append(DBQueryUtil.getInPreparedStmt(resourceTypeLength));
			// A null or blank resIds adds no id filter.
			if (resIds != null && !"".equals(resIds.trim())) {
				query.append(" AND RESOURCEID").append(
						DBQueryUtil.getInPreparedStmt(resourceIdsLength = (resIDs = resIds.split(",")).length));
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<resourceTypeLength; ps.setString(i+1, resourceTypes[i++]));
			// resource id parameters follow the resource type parameters
			for(int i=0; i<resourceIdsLength; ps.setLong(++resourceTypeLength, Long.parseLong(resIDs[i++])));
			rs = AMConnectionPool.executeQuery(ps);
			List<Long> list = new ArrayList<Long>();
			while (rs.next()) {
				list.add(rs.getLong("RESOURCEID"));
			}
			// An empty array means no match. Null is returned only when an exception was caught.
			resourceIds = list.toArray(new Long[list.size()]);
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getResourceIdForType :: Exception while fetcing the resourceId for the given resource Type: "
					+ resourceTypes + " :: ResourceId: " + resIds + ". Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIds;
	}
	
	/**
	 * Null elements are skipped and the trailing comma is removed. For example, {1, null, "a"}
	 * with quoting gives "'1','a'". Values are not escaped.
	 */
	public static String getAsCSV(Object[] objects, boolean quote){
		if(objects == null || objects.length == 0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Object o : objects){
			if(o != null){
				if(quote){
					sb.append('\'').append(o.toString()).append('\'');
				}else{
					sb.append(o.toString());
				}
				sb.append(',');
			}
		}
		if(sb.length() > 0 && sb.charAt(sb.length() - 1) == ','){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	public static List<HashMap> getAllMOs(String resourceType) { 
		String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where TYPE=?"; // No I18N
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		List<HashMap> allMOsList = new ArrayList<HashMap>();
                try{
                     ps = AMConnectionPool.getPreparedStatement(query);
                     ps.setString(1, resourceType);
		     resultSet = AMConnectionPool.executeQuery(ps);
		     while(resultSet.next()) {
		    	allMOsList.add(getHashMapfromResultSetRow(resultSet));
		     }
                }catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
		return allMOsList;
	}

	public static int getCount(String query) {
		int count = 0;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			count = getCount(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}

	/**
	 * This closes the statement it is given, so callers must not reuse it. The result is the first
	 * column of the first row, or 0 when there is no row or an error occurs.
	 */
	public static int getCount(PreparedStatement ps) {
		int count = 0;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}
	
	/**
	 * This maps each monitor group HAID to its Process and Service resource ids, in the order the
	 * rows are read.
	 */
	public static HashMap<String, Vector<String>> getAllProcessAndServiceAssociatedToMG(){
		String query = "SELECT HAID,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.TYPE IN ('Process','Service') AND  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  AND AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID";
		ResultSet rs				 = null;
		HashMap<String, Vector<String>> toRet = new HashMap<String, Vector<String>>();
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String haid = rs.getString(1);
				String resId = rs.getString(2);
				Vector<String> vec = toRet.get(haid);
				if(vec == null){
					vec = new Vector<String>();
					toRet.put(haid, vec);
				}
				vec.add(resId);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}

    public static String getCountQuery(String query)
    {
    	if(query==null){
    		return null;
    	}

        String cloneQuery = query;
        cloneQuery = cloneQuery.toLowerCase();
        String countQuery = "";

        int fromIndex = cloneQuery.indexOf("from");
        int orderIndex  = cloneQuery.indexOf("order by");
        int lastIndex = (orderIndex!=-1)?orderIndex:query.length();
        query = query.substring(fromIndex,lastIndex);

        cloneQuery = query;
        cloneQuery = cloneQuery.toLowerCase();
        int groupIndex  = cloneQuery.indexOf("group by");
        lastIndex = (groupIndex!=-1)?groupIndex:query.length();
        query = query.substring(0,lastIndex);

        countQuery = "select count(*) "+ query;

        return countQuery;
    }

    @SuppressWarnings("all")
    public static void getChildIDs(Vector toreturn,String resourceid){
 		getChildIDs(toreturn, resourceid, false);
    }

    @SuppressWarnings("all")
    public static void getChildIDs(Vector toreturn,String resourceid, boolean includeBSG){
 		getChildIDs(toreturn, resourceid, includeBSG, false);
    }

    @SuppressWarnings("resource")
   	public static ArrayList getResourceidanddspNameForIP(HashMap<String,String> map){
   	    ArrayList<String> details = new ArrayList<String>();  	    
   	    ResultSet rs  = null;;
   	    PreparedStatement ps = null;
   	    String query = null;
   	    String conPort="";
   	    String inetPort="";
   	    String serverCond = "";
   	    try
   	    {
   	    	String montype = map.get("type");
   	    	String os = map.get("os");
   	    	String host = map.get("host");
   	    	String port = map.get("port");
   	    	String type ="";

   	    	host = InetAddress.getByName(host).getHostAddress();

   	    	List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
   	        if(montype.equalsIgnoreCase("Service Monitoring")){
   	        	montype = "Port-Test";
   	        }

   	    	if(montype !=null) {

   	    		if(montype.equalsIgnoreCase("Java Runtime")){
   	    			type = "JDK1.5";
   	    		}else if(montype.equalsIgnoreCase("mysql")){
   	    			type = "MYSQL";
   	    		}else if(montype.equalsIgnoreCase("servers") && "Linux".equals(map.get("os"))){
   	    			type = "HOST";
   	    			serverCond = " and TYPE='Linux'";
   	    		}else{
   	    			if(!confTypesList.contains(montype) && !montype.equalsIgnoreCase("UrlMonitor")){
   	    				return details;
   	    			}
   	    			String resName = map.get("host");
   	    			if(montype.equalsIgnoreCase("UrlMonitor")){
   	    				resName = map.get("url");
   	    			}
   					query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE=? and "+
   							"RESOURCENAME=?";
   					 ps = AMConnectionPool.getPreparedStatement(query);
   					 ps.setString(1, montype);
   					 ps.setString(2, resName);
   					 rs = ps.executeQuery();
   					if(rs.next()){
   						details.add(rs.getString(1));
   						details.add(rs.getString(2));
   					}
   					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
   					rs = null;
   					ps = null;
                    if(!EnterpriseUtil.isAdminServer()){
    					//For Configurable Monitor
    					if(map.get("port") !=null && (montype.equalsIgnoreCase("Ingres") || montype.equalsIgnoreCase("PostgreSQL") || montype.equalsIgnoreCase("Memcached") ||  montype.equalsIgnoreCase("MongoDB") || montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("Port-Test"))){
    						String typeId = Constants.getTypeId(montype);
    						try{
    							String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
    							if(montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("MongoDB")){
    								query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    							}else if(montype.equalsIgnoreCase("Port-Test")){
    								query = "select * from AM_ARGS_"+typeId+" where "+"PORT"+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    					    	}
    							else{
    								query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    							}
    							ps = AMConnectionPool.getPreparedStatement(query);
    							ps.setString(1, map.get("port"));
    							ps.setString(2, map.get("host"));
    							rs = ps.executeQuery();
    							if(rs.next()){
    								details.remove(0);
    								details.add(0, rs.getString(1));
    							}else
    								details = new ArrayList<String>();
    						}catch(Exception e){
    							e.printStackTrace();
    						}
    					}
                    }
   					return details;
   				}

   	    		if(montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql") ){
   		    		long portNo = Long.parseLong(port.trim());
   		    		conPort =" and APPLNDISCPORT="+portNo;
   		    		inetPort = " and PORTNO="+portNo;
   		    	}

   	    		query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where " +
   	    		"TARGETADDRESS='"+host+"'  and COMPONENTNAME='"+type+"' and " +
   	    		"AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME"+conPort + serverCond;

   	    		 rs = AMConnectionPool.executeQueryStmt(query);
   	    		if(rs.next()){
   	    			details.add(rs.getString(1));
   	    			details.add(rs.getString(2));
   	    		}
   	    		AMConnectionPool.closeStatement(rs);


   				if(details.isEmpty()){
   					try{
   						if(montype.equalsIgnoreCase("mysql")){
   							type = "MYSQL-DB-server";
   						}else if(montype.equalsIgnoreCase("Service Monitoring")){
   				        	 type = "Port-Test";
   				         }
   	   					 query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject " +
   	   					",InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME " +
   	   					"and  InetService.TARGETADDRESS='"+host+"' and AM_ManagedObject.RESOURCENAME=InetService.NAME " +
   	   							"and TYPE='"+type+"'"+inetPort;
   	   					 rs = AMConnectionPool.executeQueryStmt(query);
   	   					 if(rs.next()){
   	   						 details.add(rs.getString(1));
   	   						 details.add(rs.getString(2));
   	   					}
   	   					AMConnectionPool.closeStatement(rs);
   					}catch(Exception ie){
   						ie.printStackTrace();
   					}
   				}
   			}

   	    } catch(Exception e) {

   	    	e.getMessage();
   	    }finally {
   			  if(rs!=null){
   				AMConnectionPool.closeStatement(rs);
   			 }
   			  if(ps!=null){
   				AMConnectionPool.closePreparedStatement(ps);
   			 }
   	    }
   	    return details;
   	}

       public static ArrayList getconfResourceidanddspNameForIP(String host,String port,String type){
       	    ArrayList<String> details = new ArrayList<String>();
       	    ResultSet rs  = null;;
       	    String query = null;

       	    Integer typeId = null;
       	    PreparedStatement ps = null;
       	    try
       	    {
       	    	 query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
       	    	  ps = AMConnectionPool.getPreparedStatement(query);
       	    	  ps.setString(1, type);
       	    	  rs = ps.executeQuery();
       	    	if(rs.next()){
       	    		typeId = rs.getInt("TYPEID");
       	    	}
       	    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
       	    ps = null;
       	    query = "select arg.RESOURCEID,arg."+DBQueryUtil.getSpecialCharToAppend()+"HostName"+DBQueryUtil.getSpecialCharToAppend()+",arg."+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+",mo.DISPLAYNAME " +
       	    		"from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
       	    rs = AMConnectionPool.executeQueryStmt(query);

       	    while(rs.next()){
       	    	   if( InetAddress.getByName(rs.getString("HostName")).getHostAddress().equals(host) && rs.getString("Port").equals(port)){
       	    	       details.add(rs.getString("RESOURCEID"));
   				       details.add(rs.getString("DISPLAYNAME"));
   				   }
       	    }
       	    } catch(Exception e) {
       	    	e.getMessage();
       	    }finally{
				  AMConnectionPool.closeStatement(rs);
				  if(ps != null){
					  AMConnectionPool.closePreparedStatement(ps);
				  }
       	    }
       	    return details;
       	}


    public static String getHaid(String name,String uri){
        ResultSet rs  = null;;
        String haid = "1";
        String type ="0";
        PreparedStatement ps = null;
        try{
         if(uri.contains("subgroup/delete")){
             type ="1";
         }
         String sqlHa = "select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE="+type+" and Mo.RESOURCENAME=?  order by HAID asc";
         ps = AMConnectionPool.getConnection().prepareStatement(sqlHa);
         ps.setString(1, name);
         rs   = ps.executeQuery();  
         if(rs.next()){
            haid = rs.getString("HAID");
         }
         AMConnectionPool.closeStatement(rs);
        }catch(Exception e){
        	e.printStackTrace();
        }finally {  
        	try{
        		AMConnectionPool.closeStatement(rs);
        		if (ps != null ) {
        			ps.close();
        		}
        	}catch (Exception ep) {
        		ep.printStackTrace();
        	} 
        }
        return haid;
    }


	/**
	 * toRet -- attributeID -->> attributename
	 */
	public static Properties getAttributeDetailsForResourceType(String resourceType, int type, boolean isAllAttribute) {
		Properties toRet = new Properties();
		String query = "SELECT ATTRIBUTEID, ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE='"+resourceType+"'";
		if(!isAllAttribute) {
			query = query +" AND TYPE='"+type+"'";
		}
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				String attributeID = rs.getString(1);
				String attributeName = rs.getString(2);
				toRet.setProperty(attributeID, attributeName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	public static void enableProxySettings() {
		//Enable the proxy settings if exists
		Hashtable<String,String> prop = getProxyProperties(null);
		if(prop.containsKey("http.proxyHost")) {
			System.setProperty("http.proxyHost", prop.get("http.proxyHost"));
			System.setProperty("http.proxyPort", prop.get("http.proxyPort"));
			System.setProperty("http.proxyUser", prop.get("http.proxyUser"));
			System.setProperty("http.proxyPassword", prop.get("http.proxyPassword"));
			System.setProperty("http.proxyDomain", prop.get("http.proxyDomain"));
		}
	}

	public static Hashtable<String,String> getProxyProperties(String user) {
		Hashtable<String,String> toRet = new Hashtable<String,String>();
		String query = "select PROXYHOST, PROXYPORT,PROXYUSERNAME,"+DBQueryUtil.decodeBytes("PROXYPASSWORD")+" from AM_ProxyServerConfig";
		if(!(user == null || user.equals(""))) {
			query = query+" WHERE AMUSERNAME='"+user+"'";
		}
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				String host = rs.getString(1);
				String port = rs.getString(2);
				String userNameWithDomainName = rs.getString(3);
				int length = userNameWithDomainName.length();
				String userName = "";
				String domainName = "";
				int index = -1;
				if((index = userNameWithDomainName.indexOf("\\")) != -1) {
					domainName = userNameWithDomainName.substring(0,index);
					userName = userNameWithDomainName.substring(index+1,length);
				}
				String password = new String(rs.getBytes(4));
				toRet.put("http.proxyHost",host);
				toRet.put("http.proxyPort",port);
				toRet.put("http.proxyUser",userName);
				toRet.put("http.proxyPassword",password);
				toRet.put("http.proxyDomain",domainName);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	  public static String getResourceIdForResourceName(String resourceName){
	    	// 1. Retrieve the resourceid for the given resource name.
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	String toRet = null;
	    	String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
	    	try{
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceName);
	    		rs = ps.executeQuery();
	    		if(rs.next()){
	    			toRet = String.valueOf(rs.getLong(1));
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeResultSet(rs);
	    		AMConnectionPool.closePreparedStatement(ps);
	    	}
	    	// 2. Return the resourceid.
	    	return toRet;
	    }

	  public static String getResourceIdForResourceNameAndType(String resourceName,String type){
	    	// 1. Retrieve the resourceid for the given resource name.
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	String toRet = null;
	    	String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?";
	    	try{
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceName);
	    		ps.setString(2, type);
	    		rs = ps.executeQuery();
	    		if(rs.next()){
	    			toRet = rs.getString(1);
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeResultSet(rs);
	    		AMConnectionPool.closePreparedStatement(ps);
	    	}
	    	// 2. Return the resourceid.
	    	return toRet;
	    }

	    public static String getResourceIdForResourceName(String resourceName,boolean isCaseSensitive){
	    	// 1. Retrieve the resourceid for the given resource name.
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	String toRet = null;
	    	String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
	    	if(isCaseSensitive){
	    		query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE LOWER(RESOURCENAME)=LOWER(?)";
	    	}
	    	try{
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceName);
	    		rs = AMConnectionPool.executeQuery(ps);
	    		if(rs.next()){
	    			toRet = rs.getString(1);
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
	    	}
	    	// 2. Return the resourceid.
	    	return toRet;
	    }

	@SuppressWarnings("unchecked")
	public static Hashtable getResourceNamesAndType(Hashtable<String, ArrayList<String>> parentChildResourceEntry) {
		Hashtable toRet = new Hashtable();
		Properties nameVsIDMapper = new Properties();
		ArrayList<String> grpList = new ArrayList<String>();
		ResultSet rs = null;
		if (parentChildResourceEntry.isEmpty()) {
			return toRet;
		}
		HashMap<String, HashMap<String, String>> resourceMap = new HashMap<String, HashMap<String, String>>();
		ArrayList<String> resourceList = new ArrayList<String>();
		Enumeration<String> enu = parentChildResourceEntry.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			if (!resourceList.contains(key)) {
				resourceList.add(key);
			}
			ArrayList<String> list = parentChildResourceEntry.get(key);
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i);
				if (!resourceList.contains(id)) {
					resourceList.add(id);
				}
			}
		}
		String resourceIds = convertArrayToString(resourceList);
		resourceList = null;
		if (resourceIds != null) {
			String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (" + resourceIds + ")";
			try {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query);
				ArrayList<HashMap<String, String>> list = null;
				while (rs.next()) {
					String resourceID = rs.getString(1);
					String resourceName = rs.getString(2);
					String type = rs.getString(3);
					if (!resourceMap.containsKey(resourceID)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Name", resourceName);
						map.put("Type", type);
						resourceMap.put(resourceID, map);
					}
					if (!nameVsIDMapper.contains(resourceName)) {
						nameVsIDMapper.setProperty(resourceName, resourceID);
					}

					if (!grpList.contains(resourceName)) {
						if (type.equals("HAI")) {
							grpList.add(resourceName);
						}
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			}
		}
		Enumeration<String> enu1 = parentChildResourceEntry.keys();
		while (enu1.hasMoreElements()) {
			String key = enu1.nextElement();
			ArrayList<String> resList = parentChildResourceEntry.get(key);
			String resourceName = resourceMap.get(key).get("Name");
			for (int i = 0; i < resList.size(); i++) {
				String resId = resList.get(i);
				ArrayList<HashMap<String, String>> list = (ArrayList)toRet.get(resourceName);
				if (list == null) {
					list = new ArrayList<HashMap<String, String>>();
					toRet.put(resourceName, list);
				}
				list.add(resourceMap.get(resId));
			}
		}
		toRet.put("NameVsResourceID", nameVsIDMapper);
		toRet.put("MonitorGrpAndSubGroupList", grpList);
		AMLog.debug("toRet =============== " + toRet);
		return toRet;
	}

	public static String convertArrayToString(ArrayList<String> resourceList) {
		String toRet = null;
		Iterator<String> iterator = resourceList.iterator();
		while (iterator.hasNext()) {
			String resourceID = iterator.next();
			if (toRet == null) {
				toRet = resourceID;
			} else {
				toRet = toRet + "," + resourceID;
			}
		}
		return toRet;
	}

	public static String getMongoDBFlashViewID(String resourceid) {
		String bvresID = null;
		String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
		int resTypeId = -1;
		AMConnectionPool.getInstance();
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(q1);
			if (rs1.next()) {
				resTypeId = rs1.getInt(1);
			}

			if (resTypeId != -1) {
				String q2 = "select bvresourceid from AM_ARGS_" + resTypeId + " where RESOURCEID = " + AMSecurityUtil.parseLong(resourceid);
				AMLog.debug("query 2 = " + q2);
				rs2 = AMConnectionPool.executeQueryStmt(q2);
				if (rs2.next()) {
					bvresID = rs2.getString(1);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (rs1 != null) {
					rs1.close();
				}
				if (rs2 != null) {
					rs2.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AMLog.debug("bvresid = " + bvresID);
		return bvresID;
	}
	
	public static String getResourceId(String host, String port, String type) {
		String resId = null;
		ResultSet rs = null;
		String query = null;
		Integer typeId = null;
		PreparedStatement ps = null;
		try {
			query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			rs = ps.executeQuery();
			if (rs.next()) {
				typeId = rs.getInt("TYPEID");
			}
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			ps = null;
			query = "select arg.RESOURCEID,arg.hostname,arg.port from " + "AM_ARGS_" + typeId + " arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
			rs = AMConnectionPool.executeQueryStmt(query);

			while (rs.next()) {
				if (rs.getString("hostname").equals(host) && rs.getString("port").equals(port)) {
						resId = rs.getString("RESOURCEID");
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			AMConnectionPool.closeStatement(rs);
			if (ps != null) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return resId;
	}
	/**
	 * This function checks whether a resourceID is already present 
	 * in a specified table.
	 * 
	 * @return boolean value indicating whether resourceID already 
	 * exists or not
	 */
	public static boolean checkIfRowExists(String aTableName, String aColumnName, Long aResourceID, boolean isTableNeedToEscape) {
		// A null aResourceID becomes "=null" in the SQL, which matches no row, so the result is
		// false.
		boolean result = false;
		ResultSet rs = null;
		String query = null;
		if(isTableNeedToEscape) {
			query = "SELECT " + aColumnName + " FROM " + aTableName + " WHERE " + aColumnName + "=" + aResourceID;
		} else {
			query = "SELECT " + DBQueryUtil.escapeDBColumn(aColumnName) + " FROM " + aTableName + " WHERE " + DBQueryUtil.escapeDBColumn(aColumnName) + "=" + aResourceID;
		}
		
		// Only existence matters, so the query is limited to one row.
		query = DBQueryUtil.getTopNValues(query, 1);
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				result = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return result;
	}
	
	
  public static boolean isParentChildMapped(long parentid, long childid)
  {
    return isParentChildMapped((int) parentid, (int) childid);
  }

  /**
   * isParentChildMapped
   * Checks if any relationship exists for the parent - child pair
   *
   * Input parameters:
   * parentid - Parent id to check in the PARENTID COLUMN of AM_PARENTCHILDMAPPER
   * childid - Child id to check in the CHILDID COLUMN of AM_PARENTCHILDMAPPER
   *
   * Return type:
   * boolean true if parent child relationship exists else false
   */
  public static boolean isParentChildMapped(int parentid, int childid)
  {
    String q1 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID = "+parentid+" and CHILDID = "+childid ;
    AMConnectionPool.getInstance();
    ResultSet rs1  = null ;
    try
    {
      rs1 = AMConnectionPool.executeQueryStmt(q1);
      if(rs1.next())
      {
        return true;
      }
    }
    catch(Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      try
      {
        if(rs1!=null)
        {
          rs1.close();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }


    return false;
  }

   public static String getSite24x7ReportURL(String resourceID) {
          String reportURL="http://www.talrazo.com/";
           ResultSet rs = null;
          try {
               // A cache hit is returned as stored, so a RESID loaded with a null REPORTLINK
               // yields null here. The database path substitutes the default URL instead.
               if (resourceID!=null && resNamemapping.containsKey(resourceID)) {
                    reportURL = (String) resNamemapping.get(resourceID);
                    return reportURL;
               }
               // A null or non-numeric resourceID makes parseLong throw. The catch then returns
               // the default URL.
               String Query = "select REPORTLINK from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resourceID);
               rs = AMConnectionPool.executeQueryStmt(Query);
              if(rs.next()) {
               String link=rs.getString("REPORTLINK");
                   if(link==null){
                       return reportURL;
                   }
                    return link;
              }     
          }catch(Exception e) {
               e.printStackTrace();
          }finally {
               AMConnectionPool.closeStatement(rs);
          }
     return reportURL;
   }

   public static HashMap getsite24x7MonitorsLink(String haid) {
       HashMap map=new HashMap();
       ResultSet rs = null;
       try 
       {
           String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExternalMonitors.REPORTLINK " +
            "from AM_PARENTCHILDMAPPER,AM_AssociatedExternalMonitors,AM_ManagedObject " +
            "where AM_PARENTCHILDMAPPER.PARENTID='"+AMSecurityUtil.parseLong(haid,false)+"' " +
            "and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExternalMonitors.RESID " +
            "and AM_AssociatedExternalMonitors.RESID=AM_ManagedObject.RESOURCEID";
           
           rs = AMConnectionPool.executeQueryStmt(sql);

           while(rs.next()){
               // RESOURCEID 10000055 gives
               // "/extDeviceAction.do?method=site24x7Reports&resourceid=10000055". This is an
               // internal action URL, not the stored REPORTLINK.
               String reportURL="/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESOURCEID");
               map.put(rs.getString("RESOURCEID"), reportURL);
           }
           AMConnectionPool.closeStatement(rs);
       } catch (Exception e) {
          e.printStackTrace();
       } finally {
          AMConnectionPool.closeStatement(rs);
          rs=null;
       }

       return map;
   }
   /**
    * Same link form as getsite24x7MonitorsLink, but for every associated external monitor
    * regardless of group.
    */
   public static HashMap getAllsite24x7MonitorsLink() {
       HashMap map=new HashMap();
       ResultSet rs = null;
       try 
       {
           String sql="select RESID,REPORTLINK from  AM_AssociatedExternalMonitors";           
           rs = AMConnectionPool.executeQueryStmt(sql);
           while(rs.next()) {
                    String reportURL="/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESID");
                    map.put(rs.getString("RESID"), reportURL);
           }
           AMConnectionPool.closeStatement(rs);
       }catch (Exception e) {
          e.printStackTrace();
       } finally {
          AMConnectionPool.closeStatement(rs);
          rs=null;
       }

       return map;
   }
    /**
     * A cache hit answers without a query. A non-numeric resId makes parseLong throw, giving
     * false.
     */
    public static boolean isSite24x7Monitor(String resId) {
         ResultSet rs = null;
        boolean site24X7Monitor=false;
        if(resNamemapping.containsKey(resId)){
             return true;
        }
         try {
               String Query = "select RESID from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resId);
               rs = AMConnectionPool.executeQueryStmt(Query);
              if(rs.next()) {
                 return true;              
              }     
          }catch(Exception e) {
               e.printStackTrace();
          }finally {
               AMConnectionPool.closeStatement(rs);
          }
     return site24X7Monitor;
    }
     /**
      * Merges rows into the existing maps and never removes entries, so a repeated call only adds
      * or overwrites. Both static maps must be assigned before this runs. Within one PRODUCTID, a
      * later row with the same RESOURCENAME replaces the earlier RESID.
      */
     public static void loadassoExternalMonitors() {
         ResultSet rs=null;
         String Query = "select RESID,RESOURCENAME,PRODUCTID,REPORTLINK from AM_AssociatedExternalMonitors";
         try {
             rs = AMConnectionPool.executeQueryStmt(Query);
             while (rs.next()) {
                 HashMap<String, String> mdetail = new HashMap<String, String>();
                 // Reuses the product's existing inner map so rows of the same product accumulate
                 // instead of replacing each other.
                 if (assoExternalMonitors.containsKey(rs.getString("PRODUCTID"))) {
                     mdetail = assoExternalMonitors.get(rs.getString("PRODUCTID"));
                 }
                 mdetail.put(rs.getString("RESOURCENAME"), rs.getString("RESID"));
                 resNamemapping.put(rs.getString("RESID"),rs.getString("REPORTLINK"));
                 assoExternalMonitors.put(rs.getString("PRODUCTID"),mdetail);
             }
        } catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }
    public static HashMap monitorGroupList(boolean toLowerCase) {
        return monitorGroupList(toLowerCase, null);
    }
    public static HashMap monitorGroupList(boolean toLowerCase, HttpServletRequest request) {
        HashMap mgList = new HashMap();
        ResultSet rs=null;
        PreparedStatement ps = null;
        String Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo "
          + " where mo.resourceid=ha.haid and ha.type=0";
        // A privileged user sees only the groups owned by the request's remote user; everyone else
        // gets every row with ha.type=0.
        boolean filterByOwner = request != null && Constants.isPrivilegedUser(request);
        if (filterByOwner) {
            Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo "
                    + " ,AM_HOLISTICAPPLICATION_OWNERS as own, AM_UserPasswordTable as pass"
                    + " where mo.resourceid=ha.haid and ha.haid=own.HAID "
                    + " and own.OWNERID=pass.USERID AND pass.USERNAME=?"
                    + " and ha.type=0";
        }
       try{
         if (filterByOwner) {
           ps = AMConnectionPool.getPreparedStatement(Query);
           ps.setString(1, request.getRemoteUser());
           rs = AMConnectionPool.executeQuery(ps);
         } else {
           rs=AMConnectionPool.executeQueryStmt(Query);
         }
         while(rs.next())
         {

         
         // A null DISPLAYNAME with toLowerCase set throws. The map built so far is then returned.
         // Duplicate display names keep the last RESOURCEID read.
         String dispName = (toLowerCase) ? rs.getString("DISPLAYNAME").toLowerCase() : rs.getString("DISPLAYNAME");
         mgList.put(dispName,rs.getString("RESOURCEID"));
          }

		}catch(Exception e)
      {
       e.printStackTrace();
      }finally{
		  // ps is non-null only on the owner-filtered path, which picks the matching close call.
		  if (ps != null) {
			  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		  } else {
			  AMConnectionPool.closeStatement(rs);
		  }
      }
     return mgList;
}
    /**
     * Keys are lower-cased URL monitor display names. SUBGROUP is the direct parent id, and
     * MAINGROUP is that parent's own parent when one exists. A monitor under several parents keeps
     * only the last row read.
     */
    public static HashMap urlmonitorGroupList() {
        HashMap<String, HashMap> urlmgList = new HashMap<String, HashMap>();
        ResultSet rs=null;
        String Query="select Mo.DISPLAYNAME, Mp.PARENTID as MGID,Mp1.PARENTID as MGID1 from AM_ManagedObject Mo join AM_PARENTCHILDMAPPER  Mp on Mo.RESOURCEID=Mp.CHILDID and Mo.TYPE in ('UrlMonitor','UrlSeq') join AM_ManagedObject  M1 on M1.RESOURCEID = PARENTID left outer join AM_PARENTCHILDMAPPER  Mp1 on Mp1.CHILDID=Mp.PARENTID left outer join AM_HOLISTICAPPLICATION HA  on Mp1.PARENTID=HA.HAID and HA.type=0 left outer join AM_ManagedObject  M2 on  M2.RESOURCEID=Mp1.PARENTID";

       try{
          rs=AMConnectionPool.executeQueryStmt(Query);
          while (rs.next()) {
               HashMap<String,String> list=new HashMap<String, String>();
               // MAINGROUP is left out rather than stored as null when the outer join finds no
               // grandparent.
               if(rs.getString(3)!=null){
               list.put("MAINGROUP", rs.getString(3));
               }
               list.put("SUBGROUP", rs.getString(2));
               urlmgList.put(rs.getString(1).toLowerCase(),list);
            }
        }catch(Exception e)
           {
            e.printStackTrace();
           }finally{
            AMConnectionPool.closeStatement(rs);
           }
           return urlmgList;
        }
    /**
     * Expects a number followed by "ms", e.g. " 250 ms" gives 250. A null input, a missing "ms"
     * (lastIndexOf gives -1, so substring throws) or a decimal such as "12.5ms" all give -1.
     */
    public static int parseResponseTime(String resTime){
	    int responseTime = -1;
		try{
			resTime = resTime.substring(0,resTime.lastIndexOf("ms"));
			responseTime = Integer.parseInt(resTime.trim());
		}catch(NumberFormatException e){
			AMLog.debug("parseResponseTime Error "+e.getMessage());
		}
        catch(Exception e){
            AMLog.debug("parseResponseTime Error "+e.getMessage());
        }
		return responseTime;		
	}
	
	public static boolean isAlreadyPresent(String monitorname)
  {
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Starts as true, so a query failure reports the type as present.
		boolean present = true;
    // LIKE makes % and _ in monitorname act as wildcards, so a name can match other resource
    // types.
    String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
    try
    {
      ps = AMConnectionPool.getPreparedStatement(qry);
      ps.setString(1, monitorname);
      rs = AMConnectionPool.executeQuery(ps);
      if(rs.next())
      {
        AMLog.debug("monitor is present");
      }
      else
      {
          present = false;
      }
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
    }
    finally{
      try{
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
      }catch(Exception e){
          e.printStackTrace();
      }
    }
    return present;
  }
  public static HashMap<String, String> getAmcreatedMap(){
  	HashMap<String, String> amcreatedMap = new HashMap<String, String>();
  	String amcreatedQuery = "SELECT TYPENAME,AMCREATED FROM AM_MONITOR_TYPES ";
  	ResultSet rs = null;
  	try{
  		rs =AMConnectionPool.executeQueryStmt(amcreatedQuery);
  		while(rs.next()){ 			
  			amcreatedMap.put(rs.getString(1),rs.getString(2));
  		}
  	}catch(Exception e){
  		AMLog.debug(e.getMessage());
  	}finally{
  		try{
  			// rs is null if the query threw. The resulting NullPointerException is caught by this
  			// inner catch.
  			rs.close();
  		}catch(Exception e){
  			AMLog.debug(e.getMessage());
  		}
  	}
  	return amcreatedMap;
  }
  /**
   * Properties rejects null values, so a null availability or health id from AMAttributesCache
   * throws NullPointerException to the caller. Only the response time id is optional, and it is
   * left out when null rather than stored.
   */
  public static Properties getCommonAttributes(String resourcetype){
  	Properties essentialProps = new Properties();
        
  	String availId = AMAttributesCache.getAvailabilityId(resourcetype);
  	String healthId = AMAttributesCache.getHealthId(resourcetype);
  	String resTimeId = AMAttributesCache.getResponseTimeId(resourcetype);
  	essentialProps.setProperty("Availability",availId);
  	essentialProps.setProperty("Health",healthId);
  	if(resTimeId != null){
  		essentialProps.setProperty("ResponseTime",resTimeId);
  	}

  	return essentialProps;
  }
  public static boolean isCustomMonitor(String monitorType){
	  ResultSet result = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AMCREATED FROM AM_MONITOR_TYPES where TYPENAME=?");
			ps.setString(1, monitorType);
			result = AMConnectionPool.executeQuery(ps);
			if (result.next()) {
				// True only when AMCREATED equals "no" ignoring case. An unknown type or a query
				// failure gives false.
				if ("no".equalsIgnoreCase(result.getString("AMCREATED"))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet((result));
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
  }
  /**
   * isCustomMonitor() This method is used to check for Wrapper/Custom monitor from
   * AM_MONITOR_TYPE table
   * @return true if Custom monitor other wise false
   */
  public static boolean isCustomMonitor(String resourceid,boolean isChildResource){
	  
	  // Integer.parseInt runs outside the try, so a non-numeric resourceid with isChildResource
	  // set throws NumberFormatException to the caller instead of returning false.
	  String resId = isChildResource ? String.valueOf(getParentIdForChildMo(Integer.parseInt(resourceid))) : resourceid;  
	  ResultSet result = null;
	  try{
		  // AMCREATED is compared with the literal 'NO', whereas the one-argument overload ignores
		  // case. Whether lower-case values match here depends on the database collation.
		  String query = "SELECT * FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid="+AMSecurityUtil.parseLong(resId)+" and TYPE=TYPENAME AND " +
				  "BASETYPE='Script Monitor' and AMCREATED = 'NO'";
		  result =  AMConnectionPool.executeQueryStmt(query);
		  if(result.next()){
			  return true;
		  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	  finally{
		  if(result!=null){
			  AMConnectionPool.closeResultSet(result);
		  }
	  }
	  
	  return false;
  }  
	public static boolean  isCustId (String amICustId) {
   	String isCustIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='CUSTOMER'";
    boolean toRet = false;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      ps = AMConnectionPool.getPreparedStatement(isCustIdQuery);
      ps.setLong(1, Long.parseLong(amICustId.trim()));
      rs = AMConnectionPool.executeQuery(ps);
      toRet = rs.next();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return toRet;
	}
  
  public static boolean isConfMonitorPresent(String monitorname) {
    // Exact match on TYPENAME, but as with isAlreadyPresent a failure reports the type as present.
    boolean present = true;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try
    {
      ps = AMConnectionPool.getPreparedStatement("select * from AM_MONITOR_TYPES where TYPENAME=?");
      ps.setString(1, monitorname);
      rs = AMConnectionPool.executeQuery(ps);
      if(rs.next())
      {
        AMLog.debug("monitor is present");
      }
      else
      {
          present = false;
      }
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
    }
    finally{
    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return present;
  }
  
  /**
	 * This is function is used for checking valid monitor type
	 * @param monType
	 * @return isValidType
	 */
	public static boolean isValidMonitorType(String monType) {
		boolean isValidType = false;
        String query = "select * from AM_ManagedResourceType WHERE RESOURCETYPE=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The configuration and the static resourceTypes_array are checked first; the database
			// is queried only when both miss.
			if (ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) {
				isValidType = true;
			} else if (Arrays.asList(Constants.resourceTypes_array).contains(monType)) {
				isValidType = true;
			} else {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, monType);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					isValidType = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isValidType;
	}
  
  public static boolean toRefresh(String method){
	 boolean value = true;
	 // Only the viewMaintenanceTask method disables refresh; null refreshes.
	 if(method != null && method.equals("viewMaintenanceTask")){
		 value = false;
	 }
	 return value;
  }
  
  public static int getDCStarted(int resourceid)
  {
	  AMConnectionPool.getInstance();
	  String moQuery = "select DCSTARTED from AM_ManagedObject where RESOURCEID="+resourceid;
	  ResultSet rs = null;
	  // Stays 0 when no row exists or the query fails.
	  int dcStarted = 0;
	  try
	  {
		  rs = AMConnectionPool.executeQueryStmt(moQuery);
		  if(rs.next())
		  {
			  dcStarted = rs.getInt("DCSTARTED");
		  }
	  }
	  catch(Exception ee)
	  {
		  ee.printStackTrace();
	  }finally{
		  AMConnectionPool.closeStatement(rs);
	  }
	  return dcStarted;
  }
  public static String uniqueTimeString()
  {
    String Months[] = {"Jan", "Feb", "Mar","Apr", "May", "Jun","Jul", "Aug", "Sep","Oct", "Nov", "Dec"};

    Calendar rightNow = Calendar.getInstance();

    // Calendar.MONTH is zero-based, so it indexes Months directly. Fields are not zero-padded:
    // month index 2, day 5, hour 14, minute 7, second 9 give "Mar_5_<year>_14_7_9". Two calls in
    // the same second return the same string.
    String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] +"_"+ //month
	    rightNow.get(Calendar.DATE)+"_"+//date
	    rightNow.get(Calendar.YEAR)+"_"+//Year
	    rightNow.get(Calendar.HOUR_OF_DAY)+"_"+//hours
	    rightNow.get(Calendar.MINUTE)+"_"+ //minutes
	    rightNow.get(Calendar.SECOND) ;
	
    return uniqueTimeStr;
  }
  
  public static Properties getConfMonitorDetails(int resourceid)
  {
	  Properties monitorProps = new Properties();
	  ResultSet set = null;
	  try
	  {
	  String query = "select mo.RESOURCENAME,mo.TYPE,mo.DISPLAYNAME,mt.TYPEID from AM_ManagedObject mo, AM_MONITOR_TYPES mt where mo.TYPE=mt.TYPENAME and  mo.RESOURCEID="+resourceid;
		  set = AMConnectionPool.executeQueryStmt(query);
		  // An empty Properties means no matching row. A null column value makes setProperty
		  // throw, leaving the properties set so far.
		  if(set.next())
		  {
			  monitorProps.setProperty("RESOURCENAME", set.getString("RESOURCENAME"));
			  monitorProps.setProperty("TYPE", set.getString("TYPE"));
			  monitorProps.setProperty("TYPEID", set.getString("TYPEID"));
			  monitorProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
		  }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }finally{ AMConnectionPool.closeStatement(set); }
	  return monitorProps;
  }
  
  /**
   * This method will return the unique name for given jmx objectname.
   * JBoss servlet and ejb3 object names get an extra identifier appended.
   * @param objectName
   * @return the unique name, or null if the object name is invalid
   */
  public static String getUniqueName(String objectName) {
    String uniqueName = "";
    try {
      ObjectName obj = new ObjectName(objectName);
      uniqueName = obj.getKeyProperty("name");
      try {
        // getKeyProperty returns null for an absent key, so the equalsIgnoreCase calls throw here.
        // The inner catch then keeps the plain name without a suffix.
        if (obj.getDomain().equals("jboss.management.local") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
          String webmodule = obj.getKeyProperty("WebModule");
          uniqueName = uniqueName + "_" + "/" + webmodule.substring(0, webmodule.lastIndexOf("."));
        } else if (obj.getDomain().equals("jboss.web") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
          String webmodule = obj.getKeyProperty("WebModule");
          uniqueName = uniqueName + "_" + webmodule.substring(webmodule.lastIndexOf("/"));
        } else if (obj.getDomain().equals("jboss.j2ee") && obj.getKeyProperty("service").equalsIgnoreCase("ejb3")) {
          String webmodule = obj.getKeyProperty("jar");
          uniqueName = uniqueName + "_" + webmodule;
        }
      } catch (Exception e) {
        AMLog.debug("Can't get another identifier to add with keyproperty name." + objectName + " Error " + e.getMessage());
      }
      AMLog.info("Got unique name for the objectname " + uniqueName + " " + objectName);
    }
    catch (Exception e) {
      uniqueName = null;
      e.printStackTrace();
    }
    return uniqueName;
  }

  public static HashMap getResourceInfoForMonitorType(String monitorName)
  {
     String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
     HashMap moresourceProps = new HashMap();		  
     ResultSet rs = null;		  
     PreparedStatement ps = null;
     try
     {				  
    	 ps = AMConnectionPool.getPreparedStatement(qry);
    	 ps.setString(1, monitorName);
    	 rs = AMConnectionPool.executeQuery(ps);					  
    	 while(rs.next())
    	 {
    		 // Each row overwrites "baseid", so with several LIKE matches only the last row's
    		 // first column remains. The map is empty when nothing matches.
    		 moresourceProps.put("baseid",rs.getInt(1)+"");				
    	 }
     }catch(Exception e)
     {
    	 AMLog.debug("DBUtil ::Problem with fetching resource information from AM_ManagedResourceType");		  			  
     }finally{				  
    	 AMConnectionPool.closeResultSetandPrepStmt(rs, ps); 				  
     }
    return moresourceProps;
  }

  /**
   * Inserts the host configuration details for every resource id key of the map.
   */
  public static void insertHostConfigurationDetails(Map confdetails, long coltime)
  {
    Set set = confdetails.keySet();
    Iterator i = set.iterator();
    int l = 0;
    while(i.hasNext())
    {
      // Keys must be numeric strings and values HashMaps. A non-numeric key throws from parseInt
      // and stops the remaining keys.
      String strResId = (String) i.next();
      Map h = (HashMap) confdetails.get(strResId);
      insertHostConfigurationDetails(h, Integer.parseInt(strResId), coltime, true);
    }
  }
    
    public static void insertHostConfigurationDetails(final Map confdetails,final int resid,final long coltime,final boolean snmpCollected) {
        HashMap confdetail = new HashMap();
        PreparedStatement toinsert = null;
        PreparedStatement toupdate = null;
        String query = null;
        ResultSet rs = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        try {
            if(snmpCollected){
                Set set=confdetails.entrySet();
                Iterator i=set.iterator();
                int l = 0;
                while(i.hasNext()){
                    Map.Entry me=(Map.Entry)i.next();
                    String confkeys=(String)me.getKey();
                    if(type3Attributes.containsKey(confkeys)) {
                        confdetail.put((String) type3Attributes.get(confkeys),(String) confdetails.get(confkeys));
                        l++;
                    }
                }
            }else{
                confdetail = (HashMap)((HashMap)confdetails).clone();
            }
            toinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,1,?)");
            toupdate = AMConnectionPool.getConnection().prepareStatement("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and LATEST=1");
            query = "select * from AM_HOST_CONFIG_INFO where LATEST=1 and RESOURCEID="+resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                firsttime = false;
                try{
                    if(rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))
                       && String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))){
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                    }
                    else if(rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))){
                        toupdate.setInt(1,resid);
                        toupdate.setInt(2, Integer.parseInt(rs.getString("ATTRIBUTEID")));
                        toupdate.addBatch();
                        confvalue=String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
                        confkey = rs.getString("ATTRIBUTEID");
                        // MySQL treats the backslash as an escape character
                        if(DBQueryUtil.getDBType().equals("mysql")){
                            confvalue=FormatUtil.findReplace(confvalue,"\\","\\\\");
                            confkey=FormatUtil.findReplace(confkey,"\\","\\\\");
                        }
                        toinsert.setInt(1,resid);  
                        toinsert.setInt(2,Integer.parseInt(confkey));                  
                        toinsert.setString(3,confvalue);
                        toinsert.setLong(4,coltime);
                        toinsert.addBatch();
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(firsttime|| confdetail.size()>0){
                Iterator it=confdetail.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry pairs=(Map.Entry)it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    if(DBQueryUtil.getDBType().equals("mysql")){
                        confkey=FormatUtil.findReplace(confkey,"\\","\\\\");
                        confvalue=FormatUtil.findReplace(confvalue,"\\","\\\\");
                    }
                    toinsert.setInt(1,resid);
                    toinsert.setInt(2, Integer.parseInt(confkey));
                    toinsert.setString(3,confvalue);
                    toinsert.setLong(4,coltime);
                    toinsert.addBatch();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                toupdate.executeBatch();
                toupdate.clearBatch();
                toinsert.executeBatch();
                toinsert.clearBatch();
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(toinsert);
                AMConnectionPool.closePreparedStatement(toupdate);
            }
            updateCIUsingScheduler(resid);
        }
    }
    
  public static   List<String> getAPMTablesFromSchema() {
        ResultSet rs = null;
        List<String> aListTables = null;
        try {
            String dataBaseName = getDatabaseName();
            if ((dataBaseName == null) || (dataBaseName.length() == 0)) {
                return aListTables;
            }
            aListTables = new ArrayList<String>();
            String allTablesQuery = "SELECT table_name FROM information_schema.tables";
            if (DBQueryUtil.isPgsql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMysql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMssql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            }
            rs = AMConnectionPool.executeQueryStmt(allTablesQuery);
            while (rs.next()) {
                String s1 = rs.getString(1).trim().toLowerCase();
                aListTables.add(s1);
            }
        } catch (Exception ex) {
            AMLog.debug("DBUti:Error while getting the APM tables from information schema  " + ex.toString());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return aListTables;
    }
 public static void updateType(String monitorType, String tableName, Integer[] resourceIDs) {
         PreparedStatement updateMO = null;
         String resType = monitorType+"_"+tableName+"_ROW";
        try {
           String updateMOQuery = "UPDATE AM_ManagedObject set TYPE=? WHERE RESOURCEID=?";
           updateMO = AMConnectionPool.getConnection().prepareStatement(updateMOQuery);
           for(int resId : resourceIDs){
                updateMO.setString(1, resType);
                updateMO.setInt(2,resId);
                updateMO.addBatch();
           }
           updateMO.executeBatch();
           updateMO.clearBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ManagedObject");
        } finally {
            try{
                updateMO.close();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
 
 public static boolean isTableExists(String tableName) {
        boolean isExist = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME)=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName.trim().toLowerCase());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            isExist = true;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return isExist;
    }
 
 public static String getDatabaseName() {
        String dataBaseName = null;
        try {
            dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[]{});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return dataBaseName;
    }
 
    public static Properties getCredentialColumnsForConf(ArrayList<String> args){
        Properties returnProps = new Properties();
        try{
            for (String eachArg : args) {
                if (eachArg.equalsIgnoreCase("username")) {
                    returnProps.setProperty("USERNAME", eachArg);
                } else if (eachArg.equalsIgnoreCase("password")) {
                    returnProps.setProperty("PASSWORD", eachArg);
                } 
            }
        } catch(Exception ee){
            ee.printStackTrace();
        }
        return returnProps;
    }
/**
 * Reads the SNMP and telnet settings of a host from AM_HOSTINFO.
 */  
     public static Properties getAMHostInfo(String resourceid)
     {
         Properties hostProps=new Properties();
         String mode=null;
         ResultSet rs=null;
         
         String detailsquery="SELECT *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") +" AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") +" AS PRIVPASSWORDSTRING FROM AM_HOSTINFO "+
             "WHERE RESOURCEID="+AMSecurityUtil.parseLong(resourceid,false);
      
           
         try
         {
             rs = AMConnectionPool.executeQueryStmt(detailsquery);
             if(rs.next())
             {
                     mode=rs.getString("MODE");
                     hostProps.setProperty("MODE",mode);
                     hostProps.setProperty("SNMPPORT",String.valueOf(rs.getInt("SNMPPORT")));
                     String snmpVersion=rs.getString("SNMPVERSION");
                     if(snmpVersion!=null && snmpVersion.equalsIgnoreCase("v3")){
                        hostProps.setProperty("SNMPVERSION", snmpVersion);
                        hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                        hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                        hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                        hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                        hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                         if(DBQueryUtil.isPgsql()){
                            if(rs.getBytes("AUTHPASSWORDSTRING")!=null)
                                hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                            if(rs.getBytes("PRIVPASSWORDSTRING")!=null)
                                hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                         } else {
                                hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORDSTRING"));
                                hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORDSTRING"));
                         }
                     }else{
                        hostProps.setProperty("SNMPVERSION", "v2");
                        hostProps.setProperty("SNMPCOMMUNITY",rs.getString("SNMPCOMMUNITYSTRING"));
                     }
                     hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
                     hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
                     hostProps.setProperty("TIMEOUT",rs.getString("TIMEOUT"));
             }

         }
         catch(SQLException e)
         {
             e.printStackTrace();

         }
         finally
        {
            AMConnectionPool.closeStatement(rs);
        }
         return hostProps;
     }
     
     public static Properties getXenResourcePoolDetailsForHaid(String resourceId)
     {
         Properties poolProps = null;
         ResultSet rs = null;
         String query = 
             "SELECT RESOURCENAME, DISPLAYNAME, DESCRIPTION, DCSTARTED, GROUPTYPE FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID='"+AMSecurityUtil.parseLong(resourceId,false)+"' AND GROUPTYPE='1013'";
         
         try{
             rs = AMConnectionPool.executeQueryStmt(query);
             if(rs.next()){
                 poolProps = new Properties();
                 poolProps.setProperty("RESOURCENAME", rs.getString(1));
                 poolProps.setProperty("DISPLAYNAME", rs.getString(2));
                 String description = rs.getString(3);
                 poolProps.setProperty("DESCRIPTION", (description == null || description.equals("null")) ? "" : description);
                 poolProps.setProperty("DCSTARTED", rs.getString(4));
                 poolProps.setProperty("GROUPTYPE", rs.getString(5));
             }
         }catch(Exception e){
            e.printStackTrace();
         }finally{
             AMConnectionPool.closeStatement(rs);
         }
         
         return poolProps;
     }
 

    /**
     * Return <code>ArrayList</code> of properties Object which contains fields and values
     * If null found in DB, then it will return "null" in field values.
     */
    
    public static ArrayList getPropertiesList(PreparedStatement ps){
       AMConnectionPool.getInstance();
       ResultSet set = null;
       ArrayList v = new ArrayList();
       try{
            set = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            
            /*
             * To set and get all the column names from the table
             */
            String[] columnNames = new String[columncount];
            for(int i=1;i<=columnNames.length;i++){
                columnNames[i-1]=metadata.getColumnName(i);
            }
            
            String name = null;
            while(set.next()){
                Properties row = new Properties();
                for(int i=1;i<=columncount;i++){
                    name = set.getString(i);
                    name = (name == null)?"null":name;
                    row.setProperty(columnNames[i-1],name);
                }
                v.add(row);
            }
        } catch(Exception exp){
            exp.printStackTrace();
        } catch(Throwable t){
            t.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
       return v;
    }
    
    /**
     * Similar to the method <code>getPropertiesList(PreparedStatement)</code>
     */
    public static ArrayList getPropertiesList(String query){
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            
            /*
             * To set and get all the column names from the table
             */
            String[] columnNames = new String[columncount];
            for(int i=1;i<=columnNames.length;i++){
                columnNames[i-1]=metadata.getColumnName(i);
            }
            
            String name = null;
            while(set.next()){
                Properties row = new Properties();
                for(int i=1;i<=columncount;i++){
                    name = set.getString(i);
                    name = (name == null)?"null":name;
                    row.setProperty(columnNames[i-1],name);
                }
                v.add(row);
            }
        } catch(Exception exp){
            exp.printStackTrace();
        } catch(Throwable t){
            t.printStackTrace();
        } finally{
            try{
                set.close();
            } catch(Exception exp){
                exp.printStackTrace();
            }
        }
        return v;
    }
    
    public static ArrayList<String> getReportEnabledAttributes(ArrayList attributeIds) {
        ArrayList<String> reportsEnabledIds = new ArrayList<String>();
        StringBuilder attributesBuilder = new StringBuilder();
        try {
            for(int i = 0;i < attributeIds.size();i++){
                attributesBuilder.append(AMSecurityUtil.getLongArrayasString(attributeIds.get(i)+"")).append(",");
            }
            reportsEnabledIds = getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN ("+ attributesBuilder.toString().substring(0, attributesBuilder.length() - 1) +") and REPORTS_ENABLED=1 and ISARCHIVEING=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsEnabledIds;
    }
    
    public static Properties getAnyConditionValueForAttributes(ArrayList attributeIds) {
        Properties props  = new Properties();
        try {
            Vector ids = new Vector(attributeIds);
            ArrayList<ArrayList> configuredIds = getRows("select RESOURCEID,ANYCONDITIONVALUE from AM_RCARULESMAPPER where " + getCondition("ATTRIBUTE", ids) + " and ANYCONDITIONVALUE <> 1");
            for (ArrayList<String> configuredId : configuredIds) {
                props.setProperty(configuredId.get(0), configuredId.get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return props;
        }
        return props;
    }
    
    public static void updateAnyConditionValueForAttributes(Properties props) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_RCARULESMAPPER set ANYCONDITIONVALUE = ? where RESOURCEID = ?");
            Enumeration enumKeys = props.keys();
            while (enumKeys.hasMoreElements()) {
                String key = (String) enumKeys.nextElement();
                ps.setInt(1, Integer.parseInt(props.getProperty(key)));
                ps.setInt(2, Integer.parseInt(key));
                ps.addBatch();
            }
            if (!props.isEmpty()) {
                AMConnectionPool.executeBatch(ps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static ArrayList getAttributesWithActions(Vector configAttributes , int resourceId) {
        ResultSet rs = null;
        ArrayList attWithActions = new ArrayList();
        try {
            String condition = getCondition("ATTRIBUTE", configAttributes);
            String query = "select ACTIONID,ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID=" + resourceId + " and " + condition;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTE");
                attWithActions.add(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attWithActions;
    }
    
    public static Properties getConfArgumentsValuesForID(final String resourceType, final String resourceId, final ArrayList argsList){
        String query = "";
        Properties argsValues  = new Properties();
        String baseid = Constants.getTypeId(resourceType);
        if(baseid == null || baseid.equals("-1") || baseid.trim().equals("") || argsList==null){                            
            return  argsValues;
        }
        Iterator columns = argsList.iterator();
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer qryColumns = new StringBuffer();
        
        while(columns.hasNext()) {
            if (qryColumns.length() > 0) {
                qryColumns.append(",");
            }
            qryColumns.append(charToAppend+(String)columns.next()+charToAppend);
        }
        query = "select "+qryColumns.toString()+" from AM_ARGS_"+baseid+" where RESOURCEID=" +AMSecurityUtil.parseLong(resourceId,false);       
        ResultSet rs=null;
        try{
            
            rs = AMConnectionPool.executeQueryStmt(query);
            
            if(rs.next()){
                columns = argsList.iterator();
                String columnName = "";
                while(columns.hasNext()) {
                    columnName = (String)columns.next();
                    argsValues.setProperty(columnName,rs.getString(columnName));
                }
            }
           
        }catch(Exception e){
            e.printStackTrace();
            
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return argsValues;
    }
   
    public static void updateAttributesExt(String residCol,Integer[] attributeIDs){
        PreparedStatement updateAttributesExt = null;
        try {
           String updateAttributeQuery = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=? WHERE ATTRIBUTEID=?";
           updateAttributesExt = AMConnectionPool.getConnection().prepareStatement(updateAttributeQuery);
           for(int attId : attributeIDs){
                updateAttributesExt.setString(1, residCol);
                updateAttributesExt.setInt(2,attId);
                updateAttributesExt.addBatch();
           }
           updateAttributesExt.executeBatch();
           updateAttributesExt.clearBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ATTRIBUTES_EXT table");
        } finally {
            try{
                updateAttributesExt.close();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
   
   
    public static Properties getResourceNameAndIdForType(String resourcetype)
    {
        Properties resourceIdVsName = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where type=?");
            ps.setString(1, resourcetype);
            rs = AMConnectionPool.executeQuery(ps);

            while(rs.next())
            {
                resourceIdVsName.setProperty(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("RESOURCENAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceIdVsName;
    }

    public static String getResourceNameFromId(String resourceId) {
        String resourceNameQuery = "select RESOURCENAME from AM_ManagedObject WHERE RESOURCEID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(resourceNameQuery);
            ps.setLong(1, Long.parseLong(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString("RESOURCENAME");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }


    /**
     * Checks for column presence in table
     *
     * @param tableName  Table name
     * @param columnName Column name
     * @return true if Column exists in table
     * false if Column doesn't exist or due to some exception
     */
    public static boolean isColumnExists(String tableName, String columnName) {
        boolean checkColumnExists = false;

        String dataBaseName = getDatabaseName();
        if (dataBaseName != null && dataBaseName.length() != 0) {
            ResultSet rs = null;
            try {
                String query = null;
                if (DBQueryUtil.isPgsql()) {
                    query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
                } else if (DBQueryUtil.isMysql()) {
                    query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_SCHEMA )='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
                } else if (DBQueryUtil.isMssql()) {
                    query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
                }
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String col = rs.getString("COLUMN_NAME");
                    if (col.equalsIgnoreCase(columnName)) {
                        checkColumnExists = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("DBUtil.isColumnExists():Error occurred while checking the column " + columnName + "  in table " + tableName);
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return checkColumnExists;
    }

    public static boolean isNumericColumn(int columntype) {
        boolean numericColumn = (columntype == Types.BIGINT) || (columntype == Types.DOUBLE) || (columntype == 6) || (columntype == Types.NUMERIC) || (columntype == Types.TINYINT) || (columntype == Types.SMALLINT) || (columntype == Types.INTEGER);
        return numericColumn;
    }

    /**
     * Add entries in AM_RCAMAPPER for the RCA mapping.
     */
    public static void addEntriesInRCAMapper(Vector moList, ArrayList attributeList, int healthId) {
        //create insertRCAMapper prepared statement
        Iterator attributeIds = attributeList.iterator();
        PreparedStatement updateAttribute = null;
        try {
            updateAttribute = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
            while (attributeIds.hasNext()) {
                Object attr = attributeIds.next();
                int attributeId = (attr instanceof String) ? Integer.parseInt((String) attr) : ((Integer) attr).intValue();
                Iterator oracleMos = moList.iterator();
                int resourceId;
                while (oracleMos.hasNext()) {
                    resourceId = Integer.parseInt((String) oracleMos.next());
                    updateAttribute.setInt(1, resourceId);
                    updateAttribute.setInt(2, healthId);
                    updateAttribute.setInt(3, resourceId);
                    updateAttribute.setInt(4, attributeId);
                    updateAttribute.addBatch();
                }
            }
            updateAttribute.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                updateAttribute.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Adds new column in a Table
     */
    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, true);
    }

    /**
     * Adds new column in a Table
     */
    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, checkColumnExist, false);
    }

    /**
     * Adds new column in a Table
     */
    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist, boolean escapeColumnName) {
        if (checkColumnExist) {
            boolean exist = isColumnExists(tableName, columnName);
            if (exist) {
                AMLog.debug("AMServicePackFixes11: Column " + columnName + " in " + tableName + " is created already");
                return;
            }
        }
        StringBuilder queryBuilder = new StringBuilder();
        if (DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()) {
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD COLUMN ")
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(columnName)
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(" ")
                        .append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD COLUMN ")
                        .append(columnName)
                        .append(" ")
                        .append(columnType);
            }
        } else if (DBQueryUtil.isMssql()) {
            if ("text".equalsIgnoreCase(columnType)) {
                columnType = "varchar";
                columnSize = "max";
            }
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD ")
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(columnName)
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(" ")
                        .append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD ")
                        .append(columnName)
                        .append(" ")
                        .append(columnType);
            }

        }
        if (columnSize != null && columnSize.length() > 0) {
            queryBuilder.append(" ")
                    .append("(")
                    .append(columnSize)
                    .append(")");
        }
        if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
            queryBuilder.append(" ")
                    .append(columnDefaultCondn);
        }
        AMLog.debug("DBUtil.addColumn(): Query to add column " + queryBuilder);
        try {
            AMConnectionPool.executeUpdateStmt(queryBuilder.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * To get the latest event from Event DB
     */
    public static Event getLatestEvent() {
        Event event = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT ENTITY,TTIME,TEXT,CATEGORY,SOURCE,SEVERITY,GROUPNAME FROM Event WHERE ID=(SELECT MAX(ID) FROM Event)";
        try {
            AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
            lastEventId = statementHandler.getPSId(query);
            stmt = statementHandler.getPreparedStatement(lastEventId);
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                event = new Event();
                event.setEntity(rs.getString(1));
                event.setTime(rs.getLong(2));
                event.setText(rs.getString(3));
                event.setCategory(rs.getString(4));
                event.setSource(rs.getString(5));
                event.setSeverity(rs.getInt(6));
                event.setGroupName(rs.getString(7));
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the latest event. \n" + "Error Message :" + e.getMessage());
            AMLog.fatal("Error while getting the latest event.", e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception e) {
                    AMLog.debug("[ClassName:FaultUtil,MethodName:getLatestEvent()]Error while closing the ResultSet and PreparedStatement when getting the LatestEvent.\n" + " Error Message :" + e.getMessage());
                }
            }
        }
        return event;
    }

    public static String getTypeIdInAdminGivenMASTypeId(String typeIdInMAS) {
        String typeIdInAAM = typeIdInMAS;
        String query = "select TYPEID from AM_MONITOR_TYPES where typename=(select REPLACE(RESOURCENAME,'-TEMPLATE','') from AM_ManagedObject where resourceid=?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(typeIdInMAS.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                String typeid = rs.getString(1);
                if (typeid != null) {
                    typeIdInAAM = typeid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return typeIdInAAM;
    }

    public static void updateDCStarted(int dcStarted, ArrayList<String> resIDList) {
        Vector resids = new Vector(resIDList);
        updateDCStarted(dcStarted, resids);
    }

    public static void updateDCStarted(int dcStarted, Vector resIDList) {
        try {
            String condition = getRequiredCondn("RESOURCEID", resIDList);
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='" + dcStarted + "' WHERE " + condition;
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getResourceName(String ipaddress) {
        String resourceName = null;
        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (ipaddress != null) {
                query = "select RESOURCENAME from CollectData where COMPONENTNAME='HOST' and TARGETADDRESS=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, ipaddress);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    resourceName = rs.getString("RESOURCENAME");
                }
            }
        } catch (Exception ez) {
            ez.getMessage();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceName;
    }

    public static void deleteBussinessViewCache() {
        try {
            businessViewDetails = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Need to have the already prepared json object in all format to be inserted to the cache
    public static void addBusinessCache(String key, JSONObject parentJsonObject) {
        try {
            if (businessViewDetails == null) {
                businessViewDetails = new JSONObject();
            }
            JSONObject cacheDetailsOfAView = new JSONObject();
            cacheDetailsOfAView.put("all", parentJsonObject);
            businessViewDetails.put(key, cacheDetailsOfAView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean doesKeyPresentInBusinessCache(String key) {
        try {
            if (businessViewDetails == null) {
                return false;
            }
            if (businessViewDetails.has(key)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static HashMap<String, String> getConsecutivePollsCountValue() {
        ResultSet rs = null;
        HashMap<String, String> toreturn = new HashMap<String, String>();
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT NAME,VALUE FROM AM_GLOBALCONFIG WHERE NAME IN ('meam.critical.polls.count','meam.min_critical.polls.count','meam.warning.polls.count','meam.min_warning.polls.count','meam.clear.polls.count','meam.min_clear.polls.count')");
            while (rs.next()) {
                String name = rs.getString(1);
                String value = rs.getString(2);
                toreturn.put(name, value);
            }
        } catch (Exception set) {
            set.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    public static HashMap getUnManagedNodes() {
        return getUnManagedNodes(null, false);
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request) {
        return getUnManagedNodes(request, true);
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
        HashMap unmanaged = new HashMap();
        String resFilterCondn = "";
        if (request != null && EnterpriseUtil.isIt360MSPEdition()) {
            Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
            resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
        }
        String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedObject.TYPE as RESOURCETYPE , AM_UnManagedNodes.SUPPRESSTYPE from AM_ManagedObject,AM_ManagedResourceType,AM_UnManagedNodes where  AM_ManagedObject.type in ( AM_ManagedResourceType.RESOURCETYPE, 'APM-Insight-Application'," + ChildMOHandler.getAllChildTypes() + ") and AM_UnManagedNodes.resid=AM_ManagedObject.resourceid " + resFilterCondn + " order by AM_ManagedObject.TYPE";
        try {
            ArrayList unmanagedList = DBUtil.getRows(query);
            AMLog.info("5.1 In getUnmanagedNodes() rows::" + unmanagedList.size());
            suppressAlertsCache.clear();
            for (int i = 0; i < unmanagedList.size(); i++) {
                ArrayList eachROW = (ArrayList) unmanagedList.get(i);
                unmanaged.put((String) eachROW.get(0), (String) eachROW.get(1));
                ResultSet selQry = null;
                try {
                    if (isInsert) {
                        selQry = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + (String) eachROW.get(0) + " and UPTIME = 0 and TYPE = 2");
                        if (selQry.next()) {
                            AMLog.debug("Already Inserted in AM_MO_DowntimeData for RESID=" + (String) eachROW.get(0));
                        } else {
                            insertAM_MO_DowntimeData((String) eachROW.get(0), System.currentTimeMillis());
                        }
                    }
                    int suppressType = Integer.parseInt((String) eachROW.get(3));
                    if (suppressType > 0) {
                        suppressAlertsCache.put((String) eachROW.get(0), (String) eachROW.get(3));
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(selQry);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return unmanaged;
    }

    public static String getsslstatus(int resID) {
        String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID=" + resID;
        String toreturn = "false";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                if (rs.getString("sslenabled").equals("true")) {
                    toreturn = "true";
                }
            }
        } catch (Exception sqlexc) {
            sqlexc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    public static void insertAM_MO_DowntimeData(String resid, long down) {
        String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values('" + AMSecurityUtil.parseLong(resid) + "', '" + down + "', 0, 2, -1)";
        try {
            AMConnectionPool.executeUpdateStmt(insertQuery);
            EnterpriseUtil.addUpdateQueryToFile(insertQuery);
            AMLog.debug("STARTING UNMANAGED TIME: For the Monitor : " + resid + " started @ " + FormatUtil.formatDT("" + down));
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * @param resid : Resource ID of a Resourec
     * @return : true if Entry available in AM_EUM_PARENTCHILD_MAPPING for ParentID matching with resid
     */
    public static boolean isEUMParent(String resid) {
        ResultSet rs = null;
        try {
            Long resourceId = Long.parseLong(resid);
            String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + resourceId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                AMLog.debug("[ Resourceid : " + resid + " - is EUM Parent Monitoring ] ");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    /* Server Config Values -START */

    public static Map loadAllServerConfigsToCache() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_SERVERCONFIG");
            while (rs.next()) {
                serverConfigMap.put(rs.getString("NAME"), rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return serverConfigMap;
    }

    public static String getServerConfigValue(String key) {
        if (serverConfigMap.containsKey(key)) {
            return (String) serverConfigMap.get(key);
        }
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                serverConfigMap.put(key, retVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return retVal;
    }

    public static void setServerConfigValue(String key, String value) {
        // Note: We can update DB also. Currently we are updating the KV in cache alone
        serverConfigMap.put(key, value);
    }

    public static boolean getServerConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            if (getServerConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Days of Oracle alert log history to read (server setting am.oracle.alertlog.history.interval,
     * 1 when not set or not a number).
     */
    public static int getOracleAlertLogHistoryInterval() {
        try {
            String value = getServerConfigValue("am.oracle.alertlog.history.interval");
            return value == null || value.trim().length() == 0 ? 1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static boolean hasServerConfigValue(String key) {
        if (serverConfigMap.get(key) != null) {
            return true;
        }
        boolean toreturn = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                serverConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            } else {
                toreturn = false;
            }
        } catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type) {
        insertOrUpdateServerConfigValue(key, value, type, false, -1, false, "ALL");
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type, boolean showkeyinUI, boolean keyrequireRestart, String servertype) {
        insertOrUpdateServerConfigValue(key, value, type, showkeyinUI, -1, keyrequireRestart, servertype);
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type, boolean showkeyinUI, int keyorder, boolean keyrequireRestart, String servertype) {
        if (hasServerConfigValue(key)) {
            updateServerConfigValue(key, value);
        } else {
            insertIntoServerConfig(key, value, type, showkeyinUI, keyorder, keyrequireRestart, servertype);
        }
    }

    public static void updateServerConfigValue(String key, String value) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2, key);
            AMConnectionPool.executeUpdateStmt(ps);
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteServerConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            AMConnectionPool.executeUpdateStmt(ps);
            if (serverConfigMap.containsKey(key)) {
                serverConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoServerConfig(String key, String value, int type) {
        insertIntoServerConfig(key, value, type, false, -1, false, "ALL");
    }

    public static void insertIntoServerConfig(String key, String value, int type, boolean showkeyinUI, boolean keyrequireRestart, String servertype) {
        insertIntoServerConfig(key, value, type, showkeyinUI, -1, keyrequireRestart, servertype);
    }

    /* Server Config Values -END */
		
		/**
		 * Inserts one AM_SERVERCONFIG row. A keyorder of -1 asks for the next order value instead
		 * of a caller-given one.
		 */
		public static void insertIntoServerConfig(String key, String value , int type, boolean showkeyinUI, int keyorder, boolean keyrequireRestart, String servertype){
			PreparedStatement psExec = null;
			try{
				psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_SERVERCONFIG(NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE) VALUES (?,?,?,?,?,?,?)");
				psExec.setString(1, key);
				psExec.setString(2, value);
				psExec.setInt(3, type);
				psExec.setBoolean(4, showkeyinUI);
				if(keyorder == -1){
					psExec.setInt(5, DBQueryUtil.getIncrementedID("KEYORDERINUI", "AM_SERVERCONFIG"));
				}
				else{
					psExec.setInt(5, keyorder);
				}
				psExec.setBoolean(6, keyrequireRestart);
				psExec.setString(7, servertype);
				psExec.execute();
				serverConfigMap.put(key,value);
			}
			catch(Exception e){
				// A duplicate key is recognised only from the driver's message text, in either
				// case, and turns the insert into an update of the existing value. Any other
				// failure is only printed.
				if((e.getMessage().contains("Duplicate")) || (e.getMessage().contains("duplicate")) ){
					try{
						updateServerConfigValue(key,value);
					}
					catch(Exception newe){
						newe.printStackTrace();
					}
				}else{
					e.printStackTrace();
				}
			}
		}
		
		
		 /**
		  * Picks the managed server that already monitors the given host. Returns -1 when host is
		  * blank, when os names a server monitor type, or when no HOST row matches.
		  */
		 public static int getMASIdtoAddServiceMonitor(HashMap<String, String> map) {
		        int masId = -1;
		        int hostMonitorResId = -1;
		        String hostIP = null;
		        String qualHostName = null;
		        String montype = (String) map.get("type");
		        String os = (String) map.get("os");
		        String host = (String) map.get("host");
		        String port = (String) map.get("port");
		        Boolean isqualHostName = false;
		        Boolean ishostIP = false;
		        ResultSet rs = null;
		        PreparedStatement ps = null;
		        
		        if(host==null || host.trim().length()==0)
		        {
		        	return masId;
		        }

		        if (os != null  && Constants.serverTypes.indexOf(os) != -1) {// means server monitors
		           
		            return masId;
		        }

		        // A resolution failure is tolerated; the lookup then matches on the raw host
		        // string alone.
		        InetAddress inetAddr;
		        try {
		            inetAddr = InetAddress.getByName(host);
		            hostIP = inetAddr.getHostAddress();
		            qualHostName = inetAddr.getCanonicalHostName();
		        }
		        catch (Exception ex) {
		            AMLog.debug("AAM-AddMonitor: could not resolve host " + host + " while adding a monitor");
		        }
		        try {

		            StringBuffer queryBuff = new StringBuffer();
		            queryBuff.append("SELECT RESOURCEID,amo.RESOURCENAME FROM CollectData cd,AM_ManagedObject amo WHERE amo.RESOURCENAME=cd.RESOURCENAME AND COMPONENTNAME='HOST' AND (");
		            queryBuff.append("cd.RESOURCENAME=?");

		            // Up to three names are tried: the host as given, its canonical name and its
		            // IP address.
		            if (qualHostName != null && qualHostName.length() > 0) {
		                queryBuff.append(" OR ").append("cd.RESOURCENAME=?");
		                isqualHostName=true;
		            }
		            if (hostIP != null && hostIP.length() > 0) {
		                queryBuff.append(" OR ").append("cd.RESOURCENAME=?");
		                ishostIP = true;
		            }
		            queryBuff.append(")");

		            AMLog.debug("AAM-AddMonitor: query that to be executed to find the host "+queryBuff);
		            ps = AMConnectionPool.getPreparedStatement(queryBuff.toString());
		            
		            // Placeholder positions follow which OR clauses were appended above. With an
		            // IP but no canonical name, the IP goes to position 2. With both, the
		            // canonical name is 2 and the IP is 3.
		            ps.setString(1, host);
		            if(isqualHostName)
		            {
		            	ps.setString(2, qualHostName);
		            	if(ishostIP)
		            	{
		            		ps.setString(3, hostIP);
		            	}
		            }
		            else if(ishostIP)
		            {
		            	ps.setString(2, hostIP);
		            }
		            rs = AMConnectionPool.executeQuery(ps);

		            // Only the first matching row is used.
		            if (rs.next()) {
		                hostMonitorResId = rs.getInt(1);
		                String resourceName = rs.getString(2);
		                AMLog.debug("AAM-AddMonitor: host monitor resourceid "+hostMonitorResId+"  resourcename "+resourceName);

		            }

		        }
		        catch (Exception e) {
		            e.getMessage();

		        }
		        finally {
		            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		            if (hostMonitorResId != -1) {
		            	masId = EnterpriseUtil.getManagedServerIndex(hostMonitorResId);
		                AMLog.debug("AAM-AddMonitor: selected managed server id is " + masId);
		            }
		        }
		        return masId;
		    }
		
		 /**
		  * Returns parent id for given resourceid by selecting from AM_PARENTCHILDMAPPER, return -1 as default
		  * @param resourceid child resource id
		  * @return parent resource id, or -1 if none is found
		  */
		 public static int getParentIdForChildMo(int resourceid){
			 // -1 also on query failure. Only the first PARENTID row is returned when a child has
			 // several parents.
			 int parentResId = -1;
			 ResultSet rs=null;
			 try{
				 rs=AMConnectionPool.executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+resourceid);
				 if(rs.next()){
					 parentResId=rs.getInt("PARENTID");
				 }
			 }catch(Exception ex){
				 ex.printStackTrace();
			 }finally{
				 AMConnectionPool.closeResultSet(rs);
			 }
			 return parentResId;
		 }
		 
		 /**
		  * As getMonitorTypeforResourceID(int); a monitor of the secondary table
		  * (AM_Secondary_ManagedObject) gets its registered type or its own type.
		  */
		 public static String getMonitorTypeforResourceID(long id, boolean isSecondLevelMO){
				if(!isSecondLevelMO){
					return getMonitorTypeforResourceID((int) id);
				}
				ResultSet rs = null;
				PreparedStatement ps = null;
				try{
					ps = AMConnectionPool.getPreparedStatement("SELECT MO.TYPE, MRT.RESOURCETYPE FROM AM_Secondary_ManagedObject MO "
							+ "LEFT JOIN AM_ManagedResourceType MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID=?");
					ps.setLong(1, id);
					rs = ps.executeQuery();
					if(rs.next()){
						String registered = rs.getString("RESOURCETYPE");
						return registered != null && !"".equals(registered) ? registered : rs.getString("TYPE");
					}
				}catch(Exception e){
					AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: " + id + " :: " + e.getMessage());
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				return null;
			}

		 public static String getMonitorTypeforResourceID(int id){
				// -1 means no resource and gives null without a query.
				if(id== -1)
				{
					return null;
				}
				ResultSet rs=null;
				String restype=null;
				String monitorResourceType = null;
				List<String> oracleRACCommonMOs = new ArrayList<String>(Arrays.asList(new String[]{
	                     "ORACLE-DB-server_TableSpace_ROW",
	                     "ORACLE-DB-server_DataFiles_ROW",
	                     "ORACLE-DB-server_OracleSegments_ROW",
	                     "ORACLE-DB-server_RollBack_ROW",
	                     "ORACLE-DB-server_OracleBlockCorruption_ROW",
	                     "ORACLE-DB-server_OracleUsers_ROW",
	                     "ORACLE-DB-server_OracleDiskGroups_ROW",
	                     "ORACLE-DB-server_OracleArchiveDestDetails_ROW",
	                     "ORACLE-DB-server_OracleDBLinks_ROW",
	                     "ORACLE-DB-server_OracleFRAUsage_ROW",
	                     "ORACLE-DB-server_OracleScheduledJobs_ROW",
	                     "ORACLE-DB-server_OracleBackupJobsStats_ROW"}));
				String query = "SELECT MO.TYPE, MRT.RESOURCETYPE FROM AM_ManagedObject MO "
						+ "LEFT JOIN AM_ManagedResourceType MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID="+id;
				try{
					rs=AMConnectionPool.executeQueryStmt(query);
					if(rs.next()){
						restype = rs.getString("TYPE");
						monitorResourceType = rs.getString("RESOURCETYPE");
						// A type registered in AM_ManagedResourceType is itself the monitor type.
						// Other types are child rows whose monitor type comes from a known owner
						// type or from the parent.
						if(monitorResourceType!=null && !"".equals(monitorResourceType)){
							return monitorResourceType;
						}else{
							if(restype!=null && "VMWare ESX/ESXi_DataStore Details_ROW".equalsIgnoreCase(restype)){
								monitorResourceType = "VMWare ESX/ESXi";
							}else if(restype!=null && oracleRACCommonMOs.contains(restype)){
								monitorResourceType = "ORACLE-DB-server";
							}else{
								// fall back to the type of the parent monitor
								int parentid = ParentChildRelationalUtil.getParentResourceID(id, true);
								if(parentid!=-1){
									// Recurses up the parent chain until a registered type is
									// found or no parent is left.
									monitorResourceType = getMonitorTypeforResourceID(parentid);
								}else{
									monitorResourceType = null;
								}
							}
						}
					}
				}catch(Exception e){
					AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: Exception occured while executing Query :: "+query+" Exception :: "+e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(rs);
				}
				return monitorResourceType;
			}
		 public static HashMap<String, String> getParentDetailsforResID(String id, int recursion_count){
				// Depth guard. Starting at 0, the given id and up to ten parents above it are
				// examined; the eleventh step returns null.
				if(recursion_count > 10){
					return null;
				}
				ResultSet rs=null;
				PreparedStatement ps = null;
				HashMap<String, String> resDetails = new HashMap<String, String>();
				String resourceName = null;
				String monitorResourceType = null;
				String query = "SELECT MO.TYPE, MO.RESOURCEID,MO.RESOURCENAME,  MRT.RESOURCETYPE FROM AM_ManagedObject MO "
						+ "LEFT JOIN AM_ManagedResourceType MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID= ?";
				try{
					ps = AMConnectionPool.getPreparedStatement(query);
					// id must be numeric. A parse failure is caught below and gives a map with no
					// TYPE, NAME null and the given RESOURCEID.
					ps.setLong(1, Long.parseLong(id));
					rs = AMConnectionPool.executeQuery(ps);
					if(rs.next()){
						monitorResourceType = rs.getString("RESOURCETYPE");
						resourceName = rs.getString("RESOURCENAME");
					}
					// A missing row and an unregistered type both move to the parent, so the
					// returned map then describes the parent, not id.
					if(monitorResourceType == null || "".equals(monitorResourceType) ){
						int parentid = ParentChildRelationalUtil.getParentResourceID(Integer.parseInt(id), true);
						if(parentid!=-1){
							return getParentDetailsforResID(""+parentid, ++recursion_count);
						}else{
							return null;
						}
					}else{
						// An HAI row counts only when its group type is in the listed set. Any
						// other group, or a missing AM_HOLISTICAPPLICATION row, gives null.
						if(monitorResourceType.equals("HAI")){
							PreparedStatement ps1 = null;
							ResultSet rs1 = null;
							try{
								String query_for_norm_apps = "select CASE WHEN GROUPTYPE IN ( 3,4,1009,1010,1011,1012,1013,1014,1015,1016,1017,1020,5) THEN 1 ELSE 0 END AS IS_MO   from AM_HOLISTICAPPLICATION where HAID = ?  ";
								ps1 = AMConnectionPool.getPreparedStatement(query_for_norm_apps);
								ps1.setLong(1, Long.parseLong(id));
								rs1 = AMConnectionPool.executeQuery(ps1);
								if (rs1.next() && rs1.getInt("IS_MO") == 1) {
									resDetails.put("TYPE", monitorResourceType);
								}else{
									return null;
								}
							}catch (Exception e) {
								e.printStackTrace();
							}finally {
								AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
							}
						}else{
							resDetails.put("TYPE", monitorResourceType);
						}
					}
				}catch(Exception e){
					AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: Exception occured while executing Query :: "+query+" Exception :: "+e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
				}
				resDetails.put("NAME", resourceName);
				resDetails.put("RESOURCEID", id);
				return resDetails;
			}
		 public static Vector getChildResourceIDsForOperator( String resourceid , String userName){
		        ResultSet rs = null;
		        PreparedStatement ps = null;
		        Vector toReturn = new Vector();   
		        // Returns children of resourceid where the user owns either the parent or the
		        // child itself. A child appears twice when the user owns both.
		        String query ="SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_OWNERS,AM_HOLISTICAPPLICATION,AM_UserPasswordTable WHERE AM_UserPasswordTable.USERNAME=? AND AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID AND (AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.PARENTID OR AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.CHILDID) AND AM_PARENTCHILDMAPPER.PARENTID=?";
		        try {           
		            ps = AMConnectionPool.getPreparedStatement(query);
		            ps.setString(1, userName);
		            ps.setLong(2, Long.parseLong(resourceid));
		            rs = AMConnectionPool.executeQuery(ps);
		            while( rs.next() ){
		            	toReturn.add(String.valueOf(rs.getLong(1)));
		            }
		        }catch(Exception e) {                                  
					e.printStackTrace();                        
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);       
				}
				return toReturn;
		    
		    }
		 
		    public static Map getEmailActionDetails(String actionid){
		        ResultSet set = null;
		        Map<String, String> actiondetails = new HashMap<String, String>();
		        try
		        {
					String query = "select FROMADDRESS, TOADDRESS from AM_EMAILACTION where AM_EMAILACTION.ID ="+AMSecurityUtil.parseLong(actionid);
					set=AMConnectionPool.executeQueryStmt(query);
					// With several rows for an id the last row's addresses win. No row gives an
					// empty map.
					while(set.next()){
						String fromaddr = set.getString(1);
						String toaddr = set.getString(2);
						actiondetails.put("fromaddr",fromaddr);
						actiondetails.put("toaddr",toaddr);
					}
				}catch (Exception exp){
						exp.printStackTrace();
				}finally
				{
					if(set!=null)
					{
						AMConnectionPool.closeStatement(set);
					}
				}
				return actiondetails;
		    }
		    
		    /**
			 * Get the value of AddVMs from Arg table for hypervisor resource
			 * @param typeId of the hypervisor monitor template
			 * @param hostResId resource id to be searched in ARGS table
			 * @return AddVMS value present for the given resource
			 */
			public static int getAddVMsValueForHypervisor(int typeId, int hostResId)
			{
				int addVMsValue = -1;
				ResultSet rs = null;
				try
				{
					String query = "select "+DBQueryUtil.escapeDBColumn("AddVMS")+" from AM_ARGS_"+typeId+" where RESOURCEID="+hostResId;
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next())
					{
						// The stored AddVMS may be a boolean or a number: "false" maps to 1,
						// "true" to 2, anything else is parsed as an int. -1 means no row. A
						// non-numeric value is caught, and the value from any earlier row, or -1,
						// is returned.
						if("false".equalsIgnoreCase(rs.getString("AddVMS")))
						{
							addVMsValue = 1;
						}
						else if("true".equalsIgnoreCase(rs.getString("AddVMS")))
						{
							addVMsValue = 2;
						}
						else
						{
							addVMsValue = Integer.parseInt(rs.getString("AddVMS"));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					AMConnectionPool.closeResultSet(rs);
				}
				return addVMsValue;
			}
			
		    ///////////////////////////////////// Stores the disabled database and job ids

			public static void loadDisableDBIds()
			{
				// Appends without clearing, so calling this twice lists each id twice.
				ResultSet rs = null;
			    String Query = "select resourceid from AM_ManagedObject where type in ('DataBase','MSSQL-Backup')  and DCSTARTED=2";
			    try
			    {
			    	 rs=AMConnectionPool.executeQueryStmt(Query);
			         while(rs.next())
			         {
			        	 disableDBIds.add(rs.getString("resourceid"));
			         }
			    }
			    catch(Exception ex)  
				{
					ex.printStackTrace();
					return;
				}
			    finally
				{
					AMConnectionPool.closeStatement(rs);
				}
			}

			public static void loadDisableJobIds()
			{
				// Keyed by id, so a reload overwrites entries but never removes jobs that no
				// longer match.
				ResultSet rs = null;
			    String Query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where type='MSSQL-Jobs' and DCSTARTED=2";
			    try
			    {
			         rs=AMConnectionPool.executeQueryStmt(Query);
			         while(rs.next())
			         {
			        	 disableJobs.put(String.valueOf(rs.getLong("RESOURCEID")),rs.getString("DISPLAYNAME"));
			         }
			    }
			    catch(Exception ex)  
				{
					ex.printStackTrace();
					return;
				}
			    finally
				{
					AMConnectionPool.closeStatement(rs);
				}
			}

			public static boolean checkIfAlreadyExist(String hostname, String port, int resTypeId){
				
				String q1 = "";
				ResultSet rs1 = null;
				try{
					// -1 means there is no type table to check, and the result is false. Matching
					// is exact and case-sensitive on both host name and port, over every row of
					// AM_ARGS_<resTypeId>.
					if(resTypeId != -1)
					{
						q1 = "select RESOURCEID, "+DBQueryUtil.escapeDBColumn("HostName")+","+DBQueryUtil.escapeDBColumn("Port")+" from AM_ARGS_"+resTypeId;
						rs1= AMConnectionPool.executeQueryStmt(q1);
						while(rs1.next())
						{
							String hname = rs1.getString(2);
							String p = rs1.getString(3);
							if(hname.equals(hostname) && p.equals(port)){
								return true;
							}
						}
						
					}
				}
				catch (Exception ex){
					EUMLog.log("APIDatacollectorUtil: checkIfAlreadyExist() query="+q1+" : Exception :"+ex.getMessage());
					ex.printStackTrace();
				}
				 finally{
	                	AMConnectionPool.closeResultSet(rs1);
	             }
				return false;
			}
			
			/**
			  * Runs the given query and collects the values of one column
			  * @param query select query to be executed
			  * @param columnName column whose values are collected
			  * @return ArrayList of the column values
			  * @throws Exception
			  */
			
			public static ArrayList getAllValues(String query, String columnName) throws Exception {
		    	ResultSet resultSet = null;
		        ArrayList<String> idList = new ArrayList<String>();
		        // Query errors are caught here despite the throws clause, so callers receive only
		        // the rows read before a failure.
		        try {
		            resultSet = AMConnectionPool.executeQueryStmt(query);
		            while( resultSet.next() ) {
		                idList.add(resultSet.getString(columnName));
		            }
		        } catch(Exception e) {
		            e.printStackTrace();
		        } finally {
		            AMConnectionPool.closeResultSet(resultSet);       
			    }	
			    return idList;
		    }
			
			public static ArrayList getAllLongValues(String query, String columnName) throws Exception {
		    	ResultSet resultSet = null;
		        ArrayList<String> idList = new ArrayList<String>();
		        try {
		            resultSet = AMConnectionPool.executeQueryStmt(query);
		            while( resultSet.next() ) {
		                // getLong turns SQL NULL into 0, so a null column appears as "0" in the
		                // list.
		                idList.add(String.valueOf(resultSet.getLong(columnName)));
		            }
		        } catch(Exception e) {
		            e.printStackTrace();
		        } finally {
		            AMConnectionPool.closeStatement(resultSet);       
				}
				return idList;
		    }
			
			public static String getServerIdFromMasExt(Long serverId)
			{
				String id=null;
				ResultSet rs=null;
				String serverDownMessage = null;
				try
				{
					// The index is the server's allotted global range divided by
					// EnterpriseUtil.RANGE. Returns null when no row matches; with several rows
					// the last one wins.
					String queryMasDetails = "select (ALLOTED_GLOBAL_RANGE/"+EnterpriseUtil.RANGE+") as RANGE from AM_MAS_SERVER where ID="	+ serverId;
					rs = AMConnectionPool.executeQueryStmt(queryMasDetails);
					while (rs.next())
					{
						id = rs.getString("RANGE");
					}
				}
				catch(Exception ex)
				{
					AMLog.debug("DBUtil :: getServerIdFromMasExt :: Exception occured while executing Query : serverId : "+serverId+" Exception :: "+ex.getMessage());
					ex.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSet(rs);
				}
				return id;
			}
			
			public static String getDownMessageForMAS(String serverIndex)
			{
				ResultSet result = null;
				// Stays "" when no row matches; a NULL column yields null.
				String downMessage = "";
				try
				{
					result = AMConnectionPool.executeQueryStmt("select SERVERDOWNMESSAGE from AM_MAS_SERVER_EXT where SERVERID="+AMSecurityUtil.parseLongtoStr(serverIndex,false));
					while (result.next())
					{
						downMessage = result.getString("SERVERDOWNMESSAGE");
					}
				}
				catch (SQLException e)
				{
					AMLog.debug("DBUtil :: getDownMessageForMAS :: Exception occured while executing Query : serverIndex"+serverIndex+" : Exception :: "+e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(result);
				}
				return downMessage;
			}
			
			/**
			  *  Gets host name for which login details already provided and  the associated login name
			  * @return Map containing hostname with login name
			  */
			public static Map<String,String> getAllSSHKeyBasedhost(){
		    	ResultSet rs = null;
		        Map toReturn = new HashMap();
		        String query = "SELECT hd.RESOURCENAME,hd.USERNAME FROM HostDetails hd, AM_HOSTINFO hi, AM_ManagedObject mo where hd.RESOURCENAME=mo.RESOURCENAME and hi.RESOURCEID =mo.RESOURCEID and SNMPCOMMUNITY='keyBasedAuth'";
		        try {
		            rs = AMConnectionPool.executeQueryStmt(query);
		            while( rs.next() ) {
		                // Keys are lower-cased host names, so lookups must lower-case too. A host
		                // listed twice keeps the last user name.
		                toReturn.put(rs.getString(1).toLowerCase(),rs.getString(2));                
				 }
		        }catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("DBUtil: Error while getAllSSHKeyBasedhost : toReturn : "+toReturn+" Error Msg "+e.getMessage()); 
				}finally{
					AMConnectionPool.closeStatement(rs);       
			    }
				return toReturn;
		    }

			/**
			  *  Gets base resource id for pre configured monitor type
			  * @param type pre configured monitor type row name through which resource id to be fetched
			  * @return pre configured monitor resource id
			  */
			public static int getTypeIdForPreConfMonitor(String type){
				// Returns 0, not -1, when no row matches or the query fails. With several rows of
				// the type only the first is used.
				int baseId = 0;
				ResultSet rs = null;
				PreparedStatement ps = null;
				try{
					String query = "SELECT RESOURCEID FROM AM_ManagedObject where TYPE=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, type);
					rs = AMConnectionPool.executeQuery(ps);
					if(rs.next()){
						baseId = rs.getInt("RESOURCEID");
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);   
				}
				return baseId;
			}
			
			/**
			 * Sorts the ResourceID's present in resIDs into valid and invalid ones.
			 * @param resIDs The string which contains the ResourceID's
			 * @param validIds The empty list in which valid ResourceID's will be added
			 * @param invalidIds The empty list in which invalid ResourceID's will be added
			 */
			public static void validateResourceID(String resIDs , List<String> validIds, List<String> invalidIds){
				// Splits on commas with any surrounding spaces and drops empty entries, so "1,
				// ,2,,3" gives 1, 2 and 3. Spaces before the first id or after the last are kept,
				// so " 5" fails to parse and is reported invalid.
				String[] resIdArr = resIDs.split("\\s*,[,\\s]*");
				ResultSet rs = null;
				StringBuffer trimResId = new StringBuffer();
				String resId = "";				
				for(String s : resIdArr){
					try{
						// Every numeric id starts out invalid and moves to validIds only when the
						// query below returns it.
						Long.parseLong(s);
						invalidIds.add(s);
						trimResId.append(s).append(",");
					}catch(Exception e){
						invalidIds.add(s);
					}
				}
				
				if(trimResId.length() > 0){
					resId = trimResId.substring(0, trimResId.length() - 1);
					// Ids that exist but are templates, DUMMY, or 10 or below are not returned and
					// so stay invalid.
					String query = "Select RESOURCEID from AM_ManagedObject where TYPE not like '%TEMPLATE%' and RESOURCEID>10 and TYPE not like 'DUMMY' and RESOURCEID in ("+resId+")";
					try{
						rs = AMConnectionPool.executeQueryStmt(query);
						while(rs.next()){
							validIds.add(rs.getString(1));
							// Removal matches the database's string form, so "007" stays invalid
							// while "7" is listed valid. With "5,5" one copy of 5 stays invalid,
							// because the query returns 5 once.
							invalidIds.remove(rs.getString(1));
						}
					}catch(SQLException e){
						e.printStackTrace();
						AMLog.debug("DBUtil: Error while validateResourceID : Error Msg "+e.getMessage());
					}finally{
						AMConnectionPool.closeResultSet(rs);
					}
				}
			}
			
			/**
			 * Checks whether the given threshold id present in table or not.
			 * @return True if id present in table else returns False           
			 */
			public static boolean isValidThresholdID(long thresholdId){
				// A query failure also yields false.
				String query = "Select ID from AM_THRESHOLDCONFIG where ID="+thresholdId;
				boolean toReturn=false;
				ResultSet rs=null;
				try{
					rs= AMConnectionPool.executeQueryStmt(query);
					if(rs.next()){
						toReturn =true;
					}else
					{
						toReturn = false;
					}
				}catch(Exception e){
					e.printStackTrace();
					AMLog.debug("Exception in isValidThresholdID:"+e.getMessage());
					toReturn = false;
				}finally{
					if(rs!=null){
						AMConnectionPool.closeResultSet(rs);
					}
				}
				return toReturn;
			}

	/**
	 * All columns are dropped in one ALTER TABLE. A null table, null array or empty array does
	 * nothing and still returns true.
	 */
	public static boolean dropColumns(String tableName,String[] columnNames) {
		if(tableName != null && columnNames != null && columnNames.length >= 1) {
			try {
				StringBuilder dropQuery = new StringBuilder("ALTER TABLE ").append(tableName); // No I18N
				String dropKey = "";
				if(DBQueryUtil.isPgsql()) {
					dropQuery.append(" DROP COLUMN "+ DBQueryUtil.escapeColumn(columnNames[0])); // No I18N
					dropKey = ", DROP COLUMN "; // No I18N
				}
				else if(DBQueryUtil.isMysql()) {
					dropQuery.append(" DROP "+ DBQueryUtil.escapeColumn(columnNames[0])); // No I18N
					dropKey = ", DROP "; // No I18N
				}
				else if(DBQueryUtil.isMssql()) {
					dropQuery.append(" DROP COLUMN "+ DBQueryUtil.escapeColumn(columnNames[0])); // No I18N
					// SQL Server takes one DROP COLUMN followed by a comma list, so only commas
					// join the rest. For example: ALTER TABLE T DROP COLUMN a,b. PostgreSQL
					// repeats the keyword: DROP COLUMN a, DROP COLUMN b.
					dropKey = ","; // No I18N
					// SQL Server refuses to drop a column that still has a default constraint, so
					// those go first.
					dropDefaultConstraints(tableName, columnNames);
				}
				for(int i = 1; i < columnNames.length; i++) {
					dropQuery.append(dropKey).append(DBQueryUtil.escapeColumn(columnNames[i]));
				}
				AMConnectionPool.executeUpdateStmt(dropQuery.toString());
			}
			catch(Exception e) {
				AMLog.debug("DBUtil.dropColumns() | Exception occured while dropping the columns for the table : " + tableName + " : " + e.getMessage()); // No I18N
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops all default constraints of the given columns in one statement. No statement runs when
	 * none are found, and true is returned.
	 */
	public static boolean dropDefaultConstraints(String tableName,String[] columnNames) {
		try {
			StringBuilder constraints = new StringBuilder("");
			for(String columnName : columnNames) {
				String constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
				if(constraintName != null && !"".equals(constraintName)) { // No I18N
					constraints.append(constraintName.trim()).append(",");
				}
			}
			if(constraints.length() > 0) {
				StringBuilder dropConstraintsQry = new StringBuilder("ALTER TABLE ");
				dropConstraintsQry.append(tableName).append(" DROP CONSTRAINT ");
				// Removes the trailing comma, e.g. "DF_a,DF_b," becomes "DF_a,DF_b".
				dropConstraintsQry.append(constraints.substring(0, constraints.length()-1));
				AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
			}
			return true;
		} 
		catch(Exception e) {
			AMLog.debug("DBUtil.dropConstraints() | Exception occured while dropping the default constraints for the table : " + tableName + " : " + e.getMessage()); // No I18N
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true both after dropping and when isColumnExists reports the column absent; false
	 * only on a failed statement.
	 */
	public static boolean dropColumn(String tableName,String columnName) {
		if(isColumnExists(tableName, columnName)) {
			try{
				if(DBQueryUtil.isMssql()) {
					String constraintName = null;
					constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
					if(constraintName != null && !"".equals(constraintName)){
						AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP CONSTRAINT "+constraintName.trim());
						AMLog.debug("DBUtil.dropColumn() | Droped "+constraintName+" constraint for the "+columnName+" column of "+tableName+" table successfully");
					}
				}
				AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP COLUMN "+columnName);
				AMLog.debug("DBUtil.dropColumn() | Droped "+columnName+" column from "+tableName+" table successfully");
				return true;
			}
			catch(Exception e){
				AMLog.debug("DBUtil.dropColumn() | Droping "+columnName+" column from "+tableName+" table. Exception occured : "+e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		else {
			AMLog.debug("DBUtil.dropColumn() | "+columnName+" column is not found in "+tableName+" table. So skipping the drop column snippet and returning simply true");
		}
		return true;
	}

	/**
	 * Returns the first matching constraint name, or null when there is none or the lookup fails.
	 */
	public static String getDefaultConstraint_MSSQL(String columnName, String tableName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String constraintName = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select name from sys.default_constraints "
					+ "where parent_object_id = OBJECT_ID(?) AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID)=?");
			ps.setString(1, tableName);
			ps.setString(2, columnName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				constraintName = rs.getString("name");
			}
		}
		catch(Exception e){
			AMLog.debug("DBUtil.getDefaultConstraint() | Getting default constraint for "+columnName+" column. Exception occured : "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return constraintName;
	}

	/**
	 * False both when no row has this id and when the query fails.
	 */
	public static boolean validateBusinessId(long id) {
		ResultSet rs=null;
		boolean toReturn=false;  
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_BUSINESSHOURSDETAILS WHERE ID="+id);

			if(rs.next()){
				toReturn=true;
			}	  
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

    
	public static void filterResourceIdsByGroup(List<String> resIds, List<String> filteredIds, String resourceGroup) {

		if(!resIds.isEmpty()) {
			String resourceIds = resIds.toString();
			// Strips the brackets from List.toString: [1, 2] becomes "1, 2" for the IN list. An
			// empty list is skipped because IN () is not valid SQL.
			resourceIds = resourceIds.substring(1, resourceIds.length()-1);
			
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCEGROUP = ? AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID IN (" + resourceIds + ")"; // No I18N
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, resourceGroup);
				rs = AMConnectionPool.executeQuery(ps);

				// Matches are added to the caller's list; nothing is cleared or de-duplicated.
				while(rs.next())
					filteredIds.add(rs.getString("RESOURCEID")); // No I18N
			}
			catch (Exception e) {
				AMLog.debug("Exception in filterResourceIdsByGroup method : " + e.getMessage()); // Noi18N
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	
	/**
	 * Returns "" when the resource has no match or the query fails.
	 */
	public static String getResourceGroup(long resId) {

		ResultSet rs = null;
		String toReturn = "";
		
		try {
			String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType,AM_ManagedObject WHERE AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = " + resId; // No I18N
			rs = AMConnectionPool.executeQueryStmt(query);

			if(rs.next())
				toReturn = rs.getString("RESOURCEGROUP"); // No I18N
		}
		catch (Exception e) {
			AMLog.debug("Exception in getResourceGroup method : " + e.getMessage()); // Noi18N
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	public static int getTotalEUMAgentCount() {
		ResultSet rs = null;
		int rbmagentcount = 0;
		try {
			// Counts only agents whose AGENTID is above
			// EnterpriseUtil.getDistributedStartResourceId(); 0 on error.
			rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_RBMAGENTDATA where AGENTID>"+EnterpriseUtil.getDistributedStartResourceId());
			if(rs.next()) {
				rbmagentcount=rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil.getTotalEUMAgentCount | Exception while fetching the count of EUMAgents. Exception="+e.getMessage());
			e.printStackTrace();
		} 
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return rbmagentcount;
	}
	
	/**
	 * The global config key marks a one-time change; once it reads true the method returns at
	 * once. With no monitors the key is still set, so later calls skip. After an update failure or
	 * a typeId of -1 the key stays unset and the next call tries again.
	 */
	public static void updateARGSColumnValue(String monitorType, String columnToBeUpdated, String valueToBeUpdated, String globalKey) {
		if(getGlobalConfigValueasBoolean(globalKey)) {
			return;
		}
		
		AMLog.debug("Inside updateARGSColumnValue()::Key="+globalKey+";;valueToBeUpdated="+valueToBeUpdated+";;monitorType="+monitorType+";;column="+columnToBeUpdated);
		
		String updateQuery = null;
		try
		{
			List<HashMap> listOfExistingMOs = getAllMOs(monitorType);
			if (listOfExistingMOs == null || listOfExistingMOs.isEmpty()) {
				AMLog.debug("Inside updateARGSColumnValue():: No existing MOs for Monitor type="+monitorType);
				insertIntoGlobalConfig(globalKey, "true"); // NO I18N
			}
			else {
				AMLog.debug("Inside updateARGSColumnValue():: MOs are present for Monitor type="+monitorType);
				int typeID = Integer.parseInt(Constants.getTypeId(monitorType));

				if(typeID != -1) {
					// Appends to every row, e.g. a value "x" turns "a,b" into "a,b,x".
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn(columnToBeUpdated)+" = concat("+DBQueryUtil.escapeDBColumn(columnToBeUpdated)+", '"+","+valueToBeUpdated+"')"; // No I18N
					AMConnectionPool.executeUpdateStmt(updateQuery);
					insertIntoGlobalConfig(globalKey, "true"); // NO I18N
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil::updateARGSColumnValue()::Exception occurred="+e.getMessage()+"UpdateQuery="+updateQuery+"::Key="+globalKey);
		}
	}
	
    /**
     * Returns a comma-joined list of Health attribute ids for child types of the given parent
     * type. An exception returns whatever was built so far.
     */
    public static String getChildMonitorHealthId(String parentMonitorType){
    	StringBuffer childHealthId =new StringBuffer();
    	ResultSet rs = null;
		PreparedStatement ps = null;
		// Pre-configured child monitor type and corresponding attribute ID
		Map<String,List<String>> preConfChildHealthIdMap = new HashMap<String,List<String>>();  
		preConfChildHealthIdMap.put("WEBLOGIC-server", Arrays.asList("251","6102"));                                                                               // No I18N
		preConfChildHealthIdMap.put("WLS-Cluster", Arrays.asList("218","6102"));                                                                                   // No I18N
    	try{
			ps = AMConnectionPool.getConnection().prepareStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_MONITOR_TYPES where AM_ATTRIBUTES.resourcetype=AM_MONITOR_TYPES.TYPENAME and AM_MONITOR_TYPES.PARENTTYPE=? AND AM_ATTRIBUTES.ATTRIBUTE='Health'"); // No I18N
			ps.setString(1, parentMonitorType);
			rs = ps.executeQuery();
			// Count starts at 1, so count > 1 means an id was already written and a comma is
			// needed.
			int count =1;
			while(rs.next()){
				if (count > 1){
					childHealthId.append(",");  // No I18N
				}
				childHealthId.append(rs.getLong(1));
				count ++;
			}
			if(preConfChildHealthIdMap.containsKey(parentMonitorType)){
				if (count > 1){
					childHealthId.append(",");  // No I18N
				}
				// List.toString gives "[251, 6102]"; cutting the brackets leaves "251, 6102",
				// which is appended after any queried ids.
				childHealthId.append(preConfChildHealthIdMap.get(parentMonitorType).toString().substring(1, preConfChildHealthIdMap.get(parentMonitorType).toString().length() - 1));
				count ++;
			}
			// With no queried or preconfigured id the result is "0", so the returned string is
			// never empty.
			if(count == 1){
			   childHealthId.append("0");          // No I18N
			}
		}
    	catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
        return childHealthId.toString();
    }
    
    public static String returnThresholdName(long thresholdID) {
		String name = null;
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?");  // No I18N
            ps.setLong(1,thresholdID);
            rs = ps.executeQuery();
            if(rs.next()) {
                name = rs.getString("NAME");                       // NO I18N
            }
        }
        catch(Exception e) {
            AMLog.debug("AdminActions : returnThresholdName => Exception occurred while getting threshold name for ID =>"+thresholdID); // No I18N
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return name;
	}
    
    public static String returnAnomalyName(long anomalyID) {
		String name = null;
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ANOMALYDETECTIONDETAILS WHERE ID=?");  // No I18N
			ps.setLong(1,anomalyID);
			rs = ps.executeQuery();
			if(rs.next()) {
				name = rs.getString("NAME"); // NO I18N
			}
		} catch(Exception e) {
			AMLog.debug("AdminActions : returnAnomalyName => Exception occurred while getting threshold name for ID =>"+anomalyID); // No I18N
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return name;
	}
	
	/**
	 * Every cell comes back as a String, or null from getString. Errors end the read, so the list
	 * may be partial or empty. The result set is closed here, but the statement stays with the
	 * caller.
	 */
	public static ArrayList getRows(PreparedStatement prpdStmt) {
		ResultSet set = null;
		ArrayList toReturn = new ArrayList();
		try {
			set = prpdStmt.executeQuery();
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while (set.next()) {
				ArrayList row = new ArrayList(columncount);
				for(int i=1;i<=columncount;i++){
					int columnType = metadata.getColumnType(i);
					String columnTypeName = metadata.getColumnTypeName(i); 
					String name="";
					  // Types 6 and 8 are java.sql.Types FLOAT and DOUBLE. Both are read through
					  // getFloat, and SQL NULL becomes "-" rather than null.
					  if(columnType == 6 || columnType == 8) {
						name = set.getFloat(i)+"";
						if(set.wasNull()) {
							name ="-";
						}
					}
					else if((DBQueryUtil.isPgsql() && "bytea".equals(columnTypeName)) && set.getObject(i) != null) {
						// On PostgreSQL, non-null bytea columns are turned into text with the
						// platform default charset.
						name = new String(set.getBytes(i));
					}
					else {
						name = set.getString(i);
					}
					row.add(name);  
				}
				toReturn.add(row);
			}
		}
		catch(Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		return toReturn;
	}

	public static String getOptions(String value, String text, String tableName,boolean distinct, String condition, String ... args) {
		StringBuffer sbf = new StringBuffer();
		PreparedStatement ps = null;
		try {
			ArrayList list = null;
			String query;
			// The distinct form ignores text and condition; each option then uses column 0 as both
			// value and label.
			if(distinct) {
				query = "SELECT " + "distinct(" +value+ ")" + " FROM " +tableName;// No i18n
			}
			else {
				query = "SELECT " + value + "," + text + " FROM " +tableName + " " + condition;// No i18n
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// Args are bound as strings to the ? placeholders in condition, in order.
			if(args != null && args.length > 0) {
		    	for (int n = 0; n < args.length; n++) {
					ps.setString((n+1), args[n]);
				}
		    }
			list  = DBUtil.getRows(ps);
			for(int i=0;i<list.size();i++) {
				ArrayList row = (ArrayList)list.get(i);
				// Values and labels are HTML-encoded before going into the markup.
				sbf.append("<option value='"+AMSecurityUtil.encodeHTMLAttribute((String)(row.get(0)))+"'>");
				if(distinct) {
					sbf.append(AMSecurityUtil.encodeHTML((String)(row.get(0))));
				}
				else {
					sbf.append(AMSecurityUtil.encodeHTML((String)(row.get(1))));
				}
				sbf.append("</option>");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
	   	}
		return sbf.toString();
	}

  	/**
  	 * Throws on the first entry that does not parse as a long, including a null entry; returns
  	 * normally when all parse.
  	 */
  	public static void checkVectorOfStringAreLong(Vector<String> ids) throws Exception{
  		String id = null;
  		for(int len=0;len<ids.size();len++){
  	  		id = ids.get(len);
  			Long.parseLong(id);
  	  	}
  	}
	
  	/**
  	 * Ids are sent in batches whose comma list stays within 1000 characters. A batch is flushed
  	 * before appending an id that would push past that. With six-digit ids each entry takes 7
  	 * characters: after 142 ids the buffer is 994 long, and 994 + 6 = 1000 is not over, so a 143rd
  	 * is added; the next check (1001 + 6) flushes those 143 ids.
  	 */
  	public static HashSet<Long> getDistinctParentIds(List ids, HashSet<Long> retain) {
		StringBuffer s = new StringBuffer();
		HashSet<Long> toRet = new HashSet<Long>();
		if(ids != null) {
			ResultSet rs = null;
			for(int i=0;i<ids.size();i++) {
				String idAsString = String.valueOf(ids.get(i));
				if(s.length() + idAsString.length() > 1000) {
					try {
						String inParam = s.toString();
						// Drops the trailing comma left by the append below, so the IN list ends
						// with an id.
						inParam = inParam.endsWith(",")?inParam.substring(0, inParam.length() - 1):inParam;
						rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in ("+inParam+")");
						s = new StringBuffer();
						while(rs.next()) {
							toRet.add(rs.getLong("PARENTID"));
						}
					}
					catch(Exception e) {
						AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
						e.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSet(rs);
					}
				}
				s.append(idAsString+",");
			}
			if(s.length() > 0) {
				try {
					String inParam = s.toString();
					inParam = inParam.endsWith(",")?inParam.substring(0, inParam.length() - 1):inParam;
					rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in ("+inParam+")");
					while(rs.next()) {
						toRet.add(rs.getLong("PARENTID"));
					}
				}
				catch(Exception e) {
					AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
					e.printStackTrace();
				}
				finally {
					AMConnectionPool.closeResultSet(rs);
				}
			}
			// A null or empty retain set means no filtering; otherwise only parent ids also
			// present in retain are kept.
			if(retain != null && !retain.isEmpty()) {
				toRet.retainAll(retain);
			}
			return toRet;
		}
		// Null is returned only for a null list; an empty list gives an empty set.
		return null;
	}	
  	
  	public static String getColumnDataType(String tableName, String columnName) {
  		String dataType = "";
  		String query = "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? AND COLUMN_NAME =?";
  		PreparedStatement ps = null;
  		ResultSet rs = null;
  		try {
  			// PostgreSQL stores unquoted names in lowercase in information_schema, so the lookup
  			// keys are lowercased to match.
  			if (DBQueryUtil.isPgsql()) {
  				tableName = tableName.toLowerCase();
  				columnName = columnName.toLowerCase();

  			}
  			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, tableName.trim());
			ps.setString(2, columnName.trim());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				dataType = rs.getString(1);
			}
  		} catch (Exception e) {
			e.printStackTrace();
		}
  		finally {
  			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
  		}
		// Returns "" when the column is not found or the query fails; the type name is always
		// lowercased.
		return dataType.toLowerCase();
	}
	
	
	public static List<String> getChildMODisplayNames(String parentId, String resourceType) {
		List<String> childMO = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String childResIdQuery = "SELECT DISPLAYNAME FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
		AMLog.debug("Query to determine the child list :" + childResIdQuery);
		try{
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			// A parentId that does not parse as a long ends in the catch and returns an empty
			// list.
			ps.setLong(2, Long.parseLong(parentId));
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()){
				childMO.add(rs.getString(1));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return childMO;
	}
	
	public static Map<String, Long> getChildMOResourceNamesWithResourceId(long parentId, String resourceType) {
		Map<String, Long> childMO = new HashMap<>();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String childResIdQuery = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?"; // No I18N
		AMLog.info("Query to determine the child list :" + childResIdQuery);
		try{
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			ps.setLong(2, parentId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()){
				// Keyed by name, so a later child with the same name replaces the earlier id.
				childMO.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return childMO;
	}
	
	public static Map<String, Long> getChildMODsiplayNamesWithResourceId(long parentId, String resourceType) {
		Map<String, Long> childMO = new HashMap<>();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String childResIdQuery = "SELECT AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
		AMLog.info("Query to determine the child list :" + childResIdQuery);
		try{
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			ps.setLong(2, parentId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()){
				// Keyed by display name; duplicate display names keep only the last row's id.
				childMO.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return childMO;
	}
    		
    public static Properties getResourceNameandType(Long resourceID){
    	Properties resourceDetails = new Properties();
    	ResultSet resultSet = null;
    	try{
			String queryString = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID = " + resourceID;
    		resultSet = AMConnectionPool.executeQueryStmt(queryString);
    		if(resultSet.next()){
    			resourceDetails.put("resourceID", resultSet.getString("RESOURCEID"));
    			resourceDetails.put("targetAddress", resultSet.getString("RESOURCENAME"));
    			resourceDetails.put("type", resultSet.getString("TYPE"));
    		}
    	}catch(Exception e) {
    		AMLog.debug("DBUtil :: getResourceNameandType :: Exception occured while getting the Resource name and type for resourceid - "+resourceID+" :: Error - "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(resultSet);
    	}
    	return resourceDetails;
    }
    
    //Returns those of the given action ids whose action profile has the given type
	public static List<String> getSpecificActionIds(String[] overallActionIds, Long type) {
		ResultSet rs = null;
		List<String> ids = new ArrayList<>();
		PreparedStatement psQuery = null;
		try {
			int idLen = overallActionIds.length;
			if(idLen>0) {
				psQuery = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE ID" + DBQueryUtil.getInPreparedStmt(idLen) + "AND TYPE=?");
				for (int i = 0; i < idLen; i++) {
					psQuery.setLong(i+1, Long.parseLong(overallActionIds[i]));
				}
				psQuery.setLong(idLen+1, type);
				rs = AMConnectionPool.executeQuery(psQuery);
				while (rs.next()) {
					ids.add(rs.getString("ID"));
				}
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getSpecificActionIds :: Exception occured while getting the specific action Ids - OverallIDs : "+ overallActionIds + " | Type : " + type + " | Error - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return ids;
	}
   
    public static List<String> getAllEmailActionTypeId(String[] overallId) {
		return getSpecificActionIds(overallId, 1L);
	}

    
	public static ArrayList<String> getValueofColumnFromMOTable(Vector<String> resourceids, String columnname) {
		ArrayList<String> actualDSResName = new ArrayList<String>(); // No I18N
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ArrayList<String> resourceidList = Collections.list(resourceids.elements());
			ps = AMConnectionPool.getPreparedStatement("SELECT "+ columnname+ " FROM AM_ManagedObject " + 
			"WHERE RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resourceidList.size()));  // No I18N
			for (int i=0; i<resourceidList.size(); i++) {
				ps.setLong(i+1, Long.parseLong(resourceidList.get(i)));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				actualDSResName.add(rs.getString(1));
			}
		} catch (Exception e ) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}				
		return actualDSResName;
	}



    public  static void deletePCMapperEntry(long parentid, long childid) {

        try {
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+ parentid+ " AND CHILDID="+ childid );
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void checkAndInsertGlobalConfigValue(String key,String value) {
        if (!hasGlobalConfigValue(key)) {
            try {
                insertIntoGlobalConfig(key, value);
            }catch(Exception e) {
                AMLog.debug("DBUtil :: checkAndInsertGlobalConfigValue():: "+ key + " :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }

        }
    }


    public static boolean isParentMonitor(int moResId) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND mo.RESOURCEID="+ moResId);
            if(!rs.next()) {
                return false;
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

    }

    public static List<String> getChildMonitorTypes(long resourceId) {
        List<String> childMonitors = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT mo.TYPE FROM AM_ManagedObject mo INNER JOIN AM_PARENTCHILDMAPPER pc ON pc.CHILDID=mo.RESOURCEID INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND pc.PARENTID=? GROUP BY mo.TYPE";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childMonitors.add(rs.getString("TYPE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return childMonitors;
    }

    private static Scheduler getCIUpdateScheduler(){
        Scheduler schedular=null;
        try {
            schedular=Scheduler.getScheduler("CIUpdateTask");
            if(schedular==null){
                schedular=Scheduler.createScheduler("CIUpdateTask");
                schedular.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schedular;
    }

    private static boolean isHelpDeskIntegratedWithCISync() {
        Reflect apmHelpDeskUtil = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil");
        boolean isHDIntegrated = (boolean) apmHelpDeskUtil.call("isHDIntegrated").get();
        if (isHDIntegrated) {
            Reflect ciSettingsCache = Reflect.on("com.me.apm.cmdb.APMHDSettingsUtil").call("getCiSettingsCache");
            return (boolean) ciSettingsCache.call("iscISyncEnabled").get();
        }
        return false;
    }

    public static void updateCIUsingScheduler(int resourceid) {
        updateCIUsingScheduler(resourceid,false);
    }
    
    
    public static void updateCIUsingScheduler(int resourceid,boolean isArgsUpdate) {
        if (isHelpDeskIntegratedWithCISync()) {
            Scheduler scheduler = getCIUpdateScheduler();
            scheduler.scheduleTask(new CIUpdateThread(resourceid,isArgsUpdate), System.currentTimeMillis() + 4*1000);
        }
    }

    public static void updateCIUsingScheduler(ArrayList<String> resIds) {
        updateCIUsingScheduler(resIds,false);
    }
    
    public static void updateCIUsingScheduler(ArrayList<String> resIds,boolean isArgsUpdate) {
        if (isHelpDeskIntegratedWithCISync()) {
            Scheduler scheduler = getCIUpdateScheduler();
            for(int i =0;i < resIds.size();i++){
                int resourceId = Integer.parseInt(resIds.get(i));
                scheduler.scheduleTask(new CIUpdateThread(resourceId,isArgsUpdate),System.currentTimeMillis() + 4*1000);
            }
        }
    }

    public static void deleteCIUsingScheduler(int resourceid, String resType) {
        if (isHelpDeskIntegratedWithCISync()) {
            Scheduler scheduler = getCIUpdateScheduler();
            scheduler.scheduleTask(new CIUpdateThread(resourceid, false, "deleteCI", resType), System.currentTimeMillis() + 4 * 1000);
        }
    }


    public static HashMap<String,Object> getConfMonitorTypeDetails(String monType){
        PreparedStatement ps =null;
        ResultSet rs = null;

        HashMap<String,Object> returnHash = new HashMap<String,Object>();

        try{
            String basetypeqry ="SELECT TYPEID, OPDELIMITER, AMCREATED, DCTYPE, DCCLASS, BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?";
            ps =AMConnectionPool.getPreparedStatement(basetypeqry);
            ps.setString(1, monType);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                returnHash.put("TYPEID",rs.getInt("TYPEID"));
                returnHash.put("OPDELIMITER",rs.getString("OPDELIMITER"));
                returnHash.put("AMCREATED",rs.getString("AMCREATED"));
                returnHash.put("DCTYPE",rs.getString("DCTYPE"));
                returnHash.put("DCCLASS",rs.getString("DCCLASS"));
                returnHash.put("BASETYPE",rs.getString("BASETYPE"));
            }

        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return returnHash;
    }

    public static String getUserName(HttpServletRequest request){
        int userId = DelegatedUserRoleUtil.getLoginUserid(request);
        String userName="";
        if (userId != -1) {
            userName = UserUtil.getUserNameForIds(String.valueOf(userId));
        }else{
            userName = "System Operation";
        }
        return userName;
    }

    public static int getParentHaid(int resourceid, int groupType) {
    	PreparedStatement ps =null;
        ResultSet rs = null;
        int parentId = -1;
        try{
			StringBuilder sb = new StringBuilder("SELECT HAID FROM AM_PARENTCHILDMAPPER PCM, AM_HOLISTICAPPLICATION HA WHERE PCM.CHILDID=? AND PCM.PARENTID=HA.HAID ");
			if (groupType == -1) {
				sb.append(" AND HA.GROUPTYPE=?");
			}
			ps =AMConnectionPool.getPreparedStatement(sb.toString());
        	ps.setInt(1, resourceid);
        	if (groupType == -1) {
        		ps.setInt(2, groupType);
        	}
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				parentId = rs.getInt("HAID");
			}
		} catch (NmsStorageException | UserTransactionException | SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
        return parentId;
    }
	
	//Recursively adds the ids of all child monitors under the given parents to resids
	public static HashSet getAllChildMonitorIds (Vector parentIds, HashSet resids) {
		 Vector childVector = new Vector();
		 int initialCount = resids.size();
		 ResultSet rs = null;
		 boolean isChild = false;
		 String condition = getRequiredCondn("PARENTID", parentIds);
		 String query = "Select CHILDID, mo.TYPE from AM_PARENTCHILDMAPPER pcm "+
                "INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = pcm.CHILDID " + 
				"INNER JOIN AM_ManagedResourceType mrt on mrt.RESOURCETYPE = mo.TYPE " + 
                "where  "+ condition;
		try {
			rs = AMConnectionPool.getPreparedStatement(query).executeQuery();
			 while(rs.next()){
				resids.add(String.valueOf(rs.getLong(1)));
				if(resids.size() > initialCount){
					if (ConfMonitorConfiguration.getInstance().getChildType(rs.getString(2)) != null || "HAI".equals(rs.getString(2))) {
						childVector.add(String.valueOf(rs.getLong(1)));
						initialCount = resids.size();
						isChild = true;
					}
				}
			 }
			 if (isChild){
					getAllChildMonitorIds(childVector,resids);
		     }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		 return resids;
	}
    
    public static long getCPUCoreCountForResourceId(int resourceId) {
        long cpuCoreCount =1;
        PreparedStatement ps =null;
        ResultSet rs = null;
        
        try{
            String basetypeqry ="SELECT count(*) FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_MANAGEDOBJECT.TYPE='CPU Core' AND AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID = AM_ManagedObject.RESOURCEID";
            ps =AMConnectionPool.getPreparedStatement(basetypeqry);
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
               cpuCoreCount = rs.getInt(1);
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return cpuCoreCount;
    }
        
    public static void updateDisabeDatacollectionCache() {
        Hashtable<String, String> table = new Hashtable<String, String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBAL_DISABLECOLLECTION");
            while (rs.next()) {
                String key = rs.getString(1) + "#" + rs.getString(2);
                String value = rs.getString(3);
                table.put(key, value);
            }
            EnterpriseUtil.setDisableTable(table);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Disable data collection component cache update failed | table :" + table + " exception :" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }   
    
    public static boolean checkIfResourceExists(String resourcename) {
        boolean exists = false;
        PreparedStatement ps =null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select * from CollectData where resourcename=?");
            ps.setString(1, resourcename);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                exists = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return exists;
    }

    public static void updatePollInterval(String pollinterval,String resourcename) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update CollectData set pollinterval=? where resourcename=?");
            ps.setLong(1, Long.parseLong(pollinterval));
            ps.setString(2, resourcename);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    public static Properties getArgColumnValue(String montype, String[] colNames, long resourceid){
         Properties toReturn = new Properties();
         ResultSet rs =null;
         try{
             String typeId = Constants.getTypeId(montype);
             if(!"-1".equals(typeId)){
                 AMConnectionPool.getInstance();
                 String sc = DBQueryUtil.getSpecialCharToAppend();
                 StringBuilder query = new StringBuilder();
                 query.append("SELECT ");
                 for(int i=0;i<colNames.length;i++){
                    String colName = sc+colNames[i]+sc;
                    if(i!=0){
                        query.append(",");
                    }
                    query.append(colName);
                 }
                 query.append(" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID='"+resourceid+"'");

                 rs=AMConnectionPool.executeQueryStmt(query.toString());
                 if(rs.next()){
                     for(int i=0;i<colNames.length;i++){
                        String colValue = rs.getString(colNames[i]);
                        toReturn.put(colNames[i],colValue!=null?colValue:"");
                     }
                 } 
             }
         }catch(Exception exc){
             AMLog.debug("DBUtil :: getArgColumnValue() :: Exception while getting args value :: resourceid :: "+resourceid+" :: Columns :: "+colNames+" :: Message :: "+exc.getMessage());
             exc.printStackTrace();
         }finally{
             AMConnectionPool.closeResultSet(rs);
         }
         return toReturn;
     }

    public static void insertVirtualIPConfigDetails(Properties props){
        PreparedStatement ps =null;
        try{
            if(deleteVirtualIPConfigValue()){
            ps = AMConnectionPool.getPreparedStatement("insert into AM_VIRTUAL_IP_CONFIG  VALUES (?,?)");
            Enumeration enumKeys = props.keys();
            String key = null;
            while(enumKeys.hasMoreElements()){
                key = (String)enumKeys.nextElement();
                ps.setString(1, key);
                if(key.equalsIgnoreCase("publicIP.retryCount") || key.equalsIgnoreCase("publicIP.retryinterval")){
                    ps.setInt(2, Integer.parseInt(props.getProperty(key)));
                }else{
                    ps.setString(2, props.getProperty(key));
                }
                ps.addBatch();
            }
            if(!props.isEmpty()){
                AMConnectionPool.executeBatch(ps);
            }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static boolean deleteVirtualIPConfigValue(){
        int result = -1;
        try{
            String delQry = "delete from AM_VIRTUAL_IP_CONFIG";
            result = AMConnectionPool.executeUpdateStmt(delQry);
        }catch(Exception e){
            e.printStackTrace();
        }
        return (result==-1) ? false : true;
    }

    public static Properties getVirtualIPConfigValues(){
    	Properties virtualIPConfigDetails = new Properties();
    	ResultSet resultSet = null;
    	try{
			String queryString = "SELECT NAME, VALUE FROM AM_VIRTUAL_IP_CONFIG";
    		resultSet = AMConnectionPool.executeQueryStmt(queryString);
    		while(resultSet.next()){
    			virtualIPConfigDetails.setProperty(resultSet.getString("NAME"), resultSet.getString("VALUE"));
    		}
    	}catch(Exception e) {
    		AMLog.debug("DBUtil :: getVirtualIPConfigValues :: Exception occured while getting values from AM_VIRTUAL_IP_CONFIG :: Error - "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(resultSet);
    	}
    	return virtualIPConfigDetails;
    }
    
    public static String getDataAsString(String qry) {
        String val =new String();
        ResultSet rs = null;
        PreparedStatement ps=null;
        try{
            ps = AMConnectionPool.getPreparedStatement(qry);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                val = rs.getString(1);
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        val = (val == null) ? "" : val;
        return val;
    }
    
    	public static int getDataAsInt(String qry) {
		Integer val=null;
		ResultSet rs = null;
		PreparedStatement ps=null;
		try{
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				val = rs.getInt(1);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return val;
    }
    
    public static String getArgsTableMonitorsCount(String monType, String condition) {
        String count = null;

        try {
            String baseId = Constants.getTypeId(monType);
            condition = condition != null ? condition : "";

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM AM_ARGS_");
            sb.append(baseId);
            sb.append(condition);

            String query = sb.toString();
            count =  getSingleDataFromDB(query);
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getArgsTableMonitorsCount :: Exception occured while getting count of monitors in Args table :: Error - " + e.getMessage());
            e.printStackTrace();
        }
        return count != null ? count : "0";
    }


    public static void insertSla(String slaid,String resid) throws Exception {
    	// Errors are printed and swallowed, so callers never see the declared exception.
    	try{
	    	String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( ? , ?)";
	    	PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
	    	// Both columns are numeric: the ids are bound as numbers.
	    	ps.setLong(1, Long.parseLong(slaid));
	    	ps.setLong(2, Long.parseLong(resid));
	    	ps.executeUpdate();
	    	ps.close();
    	}catch(Exception e){e.printStackTrace();}
    }

	public static void insertConfigurationDetails(Map confdetails,long coltime){
		//Inserts the details of each resource id, mapped through the type 3 attributes
		Set set=confdetails.keySet();
		Iterator i = set.iterator();
		int l=0;
		while(i.hasNext()){
			String strResId=(String)i.next();
			Map h=(HashMap)confdetails.get(strResId);
			insertConfigurationDetails(h,Integer.parseInt(strResId),coltime,true);
		}
	}

    public static boolean isNewAlertQuery(final String alertId) {
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select ID from Alert where ID='" + String.valueOf(alertId).replace("'", "''") + "'");
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

	/**
	 * APM Insight resources in maintenance: resource id to 0 when their data collection is held,
	 * 1 when it goes on.
	 */
	public static final Map<Long, Integer> APM_MAINTENANCE_NODES = new ConcurrentHashMap<Long, Integer>();

	public static void setApmMaintanenceNodes(Long resourceId, int collect) {
		APM_MAINTENANCE_NODES.put(resourceId, collect);
	}

	public static void removeApmMaintanenceNode(Long resourceId) {
		APM_MAINTENANCE_NODES.remove(resourceId);
	}

    /** Display names of the monitors with these ids, by id (ids with no monitor are left out). */
    public static Map<Long, String> getResourceIdsAndDisplayNameForIds(List<Long> resourceIds) {
        Map<Long, String> names = new LinkedHashMap<Long, String>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return names;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, DISPLAYNAME, RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIds.size()));
            for (int i = 0; i < resourceIds.size(); i++) {
                ps.setLong(i + 1, resourceIds.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                String name = rs.getString("DISPLAYNAME");
                names.put(rs.getLong("RESOURCEID"), name != null ? name : rs.getString("RESOURCENAME"));
            }
        } catch (Exception ex) {
            AMLog.debug("DBUtil :: getResourceIdsAndDisplayNameForIds :: " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return names;
    }
}
