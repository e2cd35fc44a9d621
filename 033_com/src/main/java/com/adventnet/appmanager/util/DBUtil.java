package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.json.JSONObject;

// Static state used for database-backed configuration, attribute lookups and startup/action prepared statements,
// together with helpers that load attribute lists and configuration details from the database.
public final class DBUtil {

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
	public static String oraAlertLogHistoryQry = "select * from (SELECT decode(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) as MESSAGE_LEVEL,RECORD_ID,ORIGINATING_TIMESTAMP,HOST_ADDRESS,MESSAGE_TEXT from v$appman_alertlog_ext WHERE TRIM (component_id) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%'  AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - INTERVAL '1' DAY ORDER BY RECORD_ID DESC) where ROWNUM <= 1000";
	/**
	 * Same filter, ordering and limit as the query above, but reads appman_alertlog_view instead.
	 */
	public static String oraAlertLogHistoryQryFor12CAndAbove = "select * from (SELECT decode(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) as MESSAGE_LEVEL,RECORD_ID,ORIGINATING_TIMESTAMP,HOST_ADDRESS,MESSAGE_TEXT from appman_alertlog_view WHERE TRIM (component_id) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%'  AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - INTERVAL '1' DAY ORDER BY RECORD_ID DESC) where ROWNUM <= 1000";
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
}
