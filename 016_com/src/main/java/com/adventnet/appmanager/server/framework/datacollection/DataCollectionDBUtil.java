/*
 * Static and instance helpers over the monitoring database, all working through the shared
 * connection pool. They record data-collection runs and snapshot each resource's latest collection
 * time into a temporary table tagged with a per-call key. They also read monitor-group and MySQL
 * details, delete monitors and find or create managed objects. The rest compute per-minute rates,
 * turn query results into row lists, build the nested WMI input tables and issue API keys. Monitor
 * deletion hands each id to a per-type deletion class chosen by its type string, then bulk-clears
 * parent-child, error and external-device rows for all ids. Any caller of
 * generateLatestCollectionTimesTable must later pass the returned key to
 * deleteLatestCollectionTimesTable, as getMonitorsInfoForBA does in a finally block.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Final holder of helpers with no instance fields. The instance methods (rates, rows, WMI input)
 * need an object only to be called and otherwise share the static pool.
 */
public final class DataCollectionDBUtil
{
	/**
	 * Pool singleton taken once at class load. Most methods below also call
	 * AMConnectionPool.getInstance() without keeping the result, so their queries actually run
	 * through this field.
	 */
	private static AMConnectionPool cp = AMConnectionPool.getInstance();
        /**
         * Adds one row to AM_ManagedObjectDataCollectionInfo under a freshly incremented ID.
         * Returns true on success, or false after logging any failure, including a failure while
         * the statement is being prepared.
         */
        public static boolean insertDataCollectionInfo(  int resourceID,

					long startTime, long endTime,
                            int sucessState,String message)
        {

                // Values are positional, so they must follow the table's column order: ID,
                // resource, start, end, state, message. Only the message is bound as a parameter;
                // the numbers are written into the SQL text.
                String insertQ="insert into AM_ManagedObjectDataCollectionInfo Values("+
                                DBQueryUtil.getIncrementedID("ID","AM_ManagedObjectDataCollectionInfo")
                                                +"," +resourceID+ "," +startTime+","+endTime+","+
                                                 sucessState+",?)";
                PreparedStatement ps = null;
                try
		{
                        ps = AMConnectionPool.getPreparedStatement(insertQ);
                        // String.valueOf turns a null message into the text "null" rather than SQL
                        // NULL.
                        ps.setString(1, String.valueOf(message));
                        ps.executeUpdate();
                        return true;
		}
                catch(Exception e)
		{
			AMLog.fatal("Datacollection : Error occured trying to execute sql query "+insertQ,e);
        		return false;
		}
                finally
		{
                        // Runs on both the success and the failure path, so the pooled statement
                        // is released even when false is returned.
                        AMConnectionPool.closePreparedStatement(ps);
		}
        }

	    /**
     * This method dumps the latest collectiontime for a resource.
     */
    public static String generateLatestCollectionTimesTable() throws Exception
    {
        // The key keeps only its last 50 characters.
        String uniqueKeyToBeTruncated = Thread.currentThread().getName()+"#"+Thread.currentThread().hashCode()+"#"+System.currentTimeMillis();
        // Trimming from the front keeps the changing timestamp at the end of the key. Example: a
        // 62-character thread name plus hash plus millis becomes substring(12, 62), the last 50
        // characters; a 30-character string is kept whole.
        int lastIndex = uniqueKeyToBeTruncated.length();
        String uniqueKey = null;
        if(lastIndex > 50)
        {
            uniqueKey = uniqueKeyToBeTruncated.substring((lastIndex-50),lastIndex);
        }
        else
        {
            uniqueKey = uniqueKeyToBeTruncated;
        }
        System.out.println("uniquekey======"+uniqueKey);
        // Writes one row per RESID holding its max COLLECTIONTIME, each tagged with uniqueKey.
        // Every caller's snapshot therefore lives side by side in the same table, and readers must
        // join on ID equal to their own key.
        String dumpEventsQuery = "insert into AM_TEMP_LATESTDATACOLLECTIONTIMES select '"+uniqueKey+"', RESID , max(COLLECTIONTIME)  from AM_ManagedObjectData group by RESID";
        long startTime = System.currentTimeMillis();
        try
        {
            cp.executeUpdateStmt(dumpEventsQuery);

        }
        catch(Exception ex)
        {
            AMLog.fatal("MAPS :  Unable to dump the latest collection times", ex); // NO I18N
            // Logged and rethrown, so the caller gets no key back and has no snapshot rows to
            // query or delete.
            throw ex;
        }
        AMLog.debug("MAPS :  Time taken to dump generateLatestCollectionTimesTable ... "+(System.currentTimeMillis()-startTime));
        // The caller owns this key and must later pass it to deleteLatestCollectionTimesTable, or
        // the snapshot rows stay in the table.
        return uniqueKey;
    }
    
    /**
     * This method deletes the records from AM_TEMP_LATESTDATACOLLECTIONTIMES based on ID.
     */
    public static void deleteLatestCollectionTimesTable(String uniqueKey) throws Exception 
    {
        // Removes only the rows tagged with this key, leaving other callers' snapshots in place.
        String deleteDumpedEvents = "delete from AM_TEMP_LATESTDATACOLLECTIONTIMES where ID='"+uniqueKey+"'";
        long startTime = System.currentTimeMillis();
        cp.executeUpdateStmt(deleteDumpedEvents);
        AMLog.debug("MAPS :  Time taken to delete in deleteLatestCollectionTimesTable ... "+ (System.currentTimeMillis()-startTime));
    }
    
	/**
	 * Pass-through to DBUtil; any exception from it reaches the caller unchanged.
	 */
	public static String getGlobalConfigValue(String key) throws Exception 
	{
		return DBUtil.getGlobalConfigValue(key);
    }
    
	/**
	 * Pass-through to DBUtil; any exception from it reaches the caller unchanged.
	 */
	public static void updateGlobalConfigValue(String key, String value) throws Exception 
	{
		DBUtil.updateGlobalConfigValue(key, value);
    }

    /**
     * Maps each child resource id of group haid to its RESPONSETIME at the latest collection. A
     * snapshot of latest times is taken first and joined, then removed in the finally block. A
     * snapshot failure throws before the try, so nothing is left to delete.
     */
    public static Map getMonitorsInfoForBA(String haid) throws Exception
    {
            java.util.Map retMap = new java.util.HashMap();
            long startTime = System.currentTimeMillis();
            String uniqueKey = generateLatestCollectionTimesTable();
        try
            {
                // The join keeps only the AM_ManagedObjectData row whose COLLECTIONTIME equals the
                // snapshot maximum for that RESID. Children with no data rows do not appear at
                // all.
                String sql = "select AM_ManagedObjectData.RESID RESOURCEID, AM_ManagedObjectData.AVAILABILITY AVAILABILITY ,  AM_ManagedObjectData.HEALTH HEALTH, AM_ManagedObjectData.COLLECTIONTIME COLLECTIONTIME,  AM_ManagedObjectData.RESPONSETIME RESPONSETIME  from AM_PARENTCHILDMAPPER, AM_ManagedObjectData, AM_TEMP_LATESTDATACOLLECTIONTIMES where AM_PARENTCHILDMAPPER.PARENTID ="+haid+" AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObjectData.RESID AND  AM_TEMP_LATESTDATACOLLECTIONTIMES.ID ='"+uniqueKey+"' AND  AM_ManagedObjectData.RESID = AM_TEMP_LATESTDATACOLLECTIONTIMES.RESOURCEID  AND  AM_TEMP_LATESTDATACOLLECTIONTIMES.COLLECTIONTIME = AM_ManagedObjectData.COLLECTIONTIME";
                ResultSet rs=cp.executeQueryStmt(sql);
                while(rs.next())
                {
                    // Both key and value are stored as strings as read. If two rows share a
                    // resource's latest time, the later one overwrites the earlier in the map.
                    retMap.put(rs.getString("RESOURCEID"), rs.getString("RESPONSETIME")); 
                }
                rs.close();
            }	
            finally
            {
                // Runs even when the query throws, so this call's snapshot rows do not pile up in
                // the shared table.
                deleteLatestCollectionTimesTable(uniqueKey);
            }
            return retMap;
    }

    /**
     * Two steps. First it finds the newest tuning COLLECTIONTIME for the resource, then it reads
     * performance and tuning figures at that same time joined with the details row. The map is
     * empty when the second query finds nothing.
     */
    public static java.util.Map getAMMySQLDetails(String resid) throws Exception
	{
			String maxtime="";
			// resid is placed straight into the SQL text, so it must be a numeric id string.
			String maxtimequery ="select max(COLLECTIONTIME) COLLECTIONTIME from AM_MYSQLSERVERTUNING where RESOURCEID="+resid;
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet rs=cp.executeQueryStmt(maxtimequery);
			if (rs.next()) 
			{
			 	maxtime=rs.getString("COLLECTIONTIME");		
			}
			rs.close();
			// The same maxtime filters both AM_MYSQLPERFORMANCE and AM_MYSQLSERVERTUNING. A result
			// appears only when both tables hold a row at the tuning table's newest time.
			String selectQ = "Select THREADCACHESIZE ,OPENCONNECTIONS , ABORTEDCONNECTIONS ,  ABORTEDCLIENTS ,  THREADSUSED , THREADSINCACHE , CONNECTIONTIME,REQUESTRATE,BYTESRECEIVEDRATE,BYTESSENDRATE  from AM_MYSQLPERFORMANCE  , AM_MYSQLSERVERTUNING, AM_MYSQLDETAILS  where AM_MYSQLPERFORMANCE.RESOURCEID = "+resid+" AND AM_MYSQLPERFORMANCE.COLLECTIONTIME="+maxtime+" AND  AM_MYSQLPERFORMANCE.RESOURCEID = AM_MYSQLSERVERTUNING.RESOURCEID AND AM_MYSQLPERFORMANCE.RESOURCEID = AM_MYSQLDETAILS.RESOURCEID  AND AM_MYSQLSERVERTUNING.COLLECTIONTIME="+maxtime+"";
			rs=cp.executeQueryStmt(selectQ);
			java.util.Map retMap=new java.util.HashMap();
			// Only the first matching row is read. Each key equals its column name, and each value
			// is the column's string form, which may be null.
			if (rs.next()) {
				retMap.put("THREADCACHESIZE",rs.getString("THREADCACHESIZE"));
				retMap.put("OPENCONNECTIONS",rs.getString("OPENCONNECTIONS"));
				retMap.put("ABORTEDCONNECTIONS",rs.getString("ABORTEDCONNECTIONS"));
				retMap.put("ABORTEDCLIENTS",rs.getString("ABORTEDCLIENTS"));
				retMap.put("THREADSUSED",rs.getString("THREADSUSED"));
				retMap.put("THREADSINCACHE",rs.getString("THREADSINCACHE"));
				retMap.put("CONNECTIONTIME",rs.getString("CONNECTIONTIME"));
				retMap.put("REQUESTRATE",rs.getString("REQUESTRATE"));
				retMap.put("BYTESRECEIVEDRATE",rs.getString("BYTESRECEIVEDRATE"));
				retMap.put("BYTESSENDRATE",rs.getString("BYTESSENDRATE"));
			}
			rs.close();
			return retMap;
	}
	/**
	 * Passes a null request, so no per-customer filter is applied and every HAI group is listed.
	 */
	public static Map getMonitorGroupsInfo() throws Exception // No Internationalization
	{
            return getMonitorGroupsInfo(null);
       } 
	
	/**
	 * Returns a map from group id to a row map holding RESOURCEID, TOTALCHILDCOUNT and
	 * CHILDRENINERROR, all as strings.
	 */
	public static Map getMonitorGroupsInfo(HttpServletRequest request) throws Exception // No Internationalization
	{
		Map retMap = new HashMap();
		String qry = "";

        //For the IT360 MSP edition, only the monitor groups of the request's customer are listed
        String siteFilterCondn = "";
        // The customer filter is applied only when there is a request and the edition check is
        // true; otherwise every HAI group is counted.
        if (request != null && EnterpriseUtil.isIt360MSPEdition()) {
            Vector resourceids = EnterpriseUtil.filterCustSpecificHAIds(request);
            siteFilterCondn = " AND " + EnterpriseUtil.getCondition("RESOURCEID", resourceids);
        }
		
		// The RIGHT outer join keeps groups that have no children, and count(CHILDID) skips their
		// null CHILDID, so such groups report "0".
		qry  = "select RESOURCEID,  count(CHILDID) TOTALCHILDCOUNT from AM_PARENTCHILDMAPPER  RIGHT outer join AM_ManagedObject  on AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID  where AM_ManagedObject.TYPE = 'HAI' "+siteFilterCondn+" GROUP BY AM_ManagedObject.RESOURCEID"; // No Internationalization
        AMConnectionPool.getInstance();
		ResultSet rs = cp.executeQueryStmt(qry);
		Map row;
		String tmpRESID = "";
		while(rs.next())
		{
			row = new HashMap();
			tmpRESID = rs.getString("RESOURCEID");
			row.put("RESOURCEID", tmpRESID);
			row.put("TOTALCHILDCOUNT", rs.getString("TOTALCHILDCOUNT"));
			// Default for groups that the alert query below does not return.
			row.put("CHILDRENINERROR", "None"); //NO I18N
			retMap.put(tmpRESID, row);
		}
		rs.close();
		
		// Severity 5 is excluded. Grouping by parent and severity gives one row per parent and
		// severity, sorted by parent and then by severity descending. This query carries no
		// customer filter.
		qry = "select PARENTID PARENTID, count(CHILDID) CHILDRENINERROR from AM_ManagedObject, AM_PARENTCHILDMAPPER, Alert   where AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE= 'HAI' AND  Alert.SOURCE =  AM_PARENTCHILDMAPPER.CHILDID AND  Alert.GROUPNAME = 'appmanager' AND SEVERITY != 5  GROUP BY PARENTID, SEVERITY order by PARENTID,SEVERITY desc "; // No I18N
		rs = cp.executeQueryStmt(qry);
		
		while(rs.next())
		{
			tmpRESID = rs.getString("PARENTID");
			row = (Map)retMap.get(tmpRESID);
			// Parents missing from the first map are ignored, which keeps groups outside the
			// customer filter out of the result.
			if(row != null)
			{
				// Each later row for the same parent overwrites the earlier one, so the final
				// count is the one for the lowest severity present. Example: parent 10 has 2
				// children at severity 4 and 3 at severity 1. The rows arrive 4 then 1, and the
				// final value is "3".
				row.put("CHILDRENINERROR", rs.getString("CHILDRENINERROR"));
			}
		}
		rs.close();
		rs = null;
		return retMap;
	}

		/**
		 * Returns one Properties per AM_RESOURCECONFIG row whose managed object has the given
		 * TYPE, across every resource of that type. USERNAME, PASSWORD and DATABASENAME become
		 * username, password and instance, and a null column leaves its key out.
		 */
		public static ArrayList getAMResourceConfigDetails(Properties props,int resourceid,String templatetype) 
		{
			String query = "select * from AM_RESOURCECONFIG , AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='"+templatetype+"'";
	 		ArrayList toreturn=new ArrayList();
	   		AMConnectionPool.getInstance();
	   		try
			{
		  		ResultSet rs = cp.executeQueryStmt(query);
		  		while (rs.next()) 
				{
					Properties p = new Properties();	
					if(rs.getString("USERNAME")!=null)	 			
			  		p.setProperty("username",rs.getString("USERNAME"));
					if(rs.getString("PASSWORD")!=null)	 			
			  		p.setProperty("password",rs.getString("PASSWORD"));
					if(rs.getString("DATABASENAME")!=null)	 			
			  		p.setProperty("instance",rs.getString("DATABASENAME"));
						// A row whose three columns are all null still adds an empty Properties,
						// so the list size equals the row count.
						toreturn.add(p);
		  		}
		  		rs.close();
				return toreturn;
			}
			catch(Exception e)
			{
		  		e.printStackTrace();
		 		// Returns null rather than a list on any failure, so callers must check for null
		 		// before iterating.
		 		return null;
			}
		}

	/**
	 * True when any managed object has exactly this name, whatever its type. False both when no
	 * row matches and when the query fails, since the exception is only printed.
	 */
	public static boolean isMOExists(String resourceName)
	{
		String query = "SELECT RESOURCENAME FROM AM_ManagedObject where RESOURCENAME=?"; //NO I18N
	 	ArrayList toreturn = new ArrayList();
	   	AMConnectionPool.getInstance();
		boolean exists = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
	   	try
		{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceName);
			rs = ps.executeQuery();
			exists = rs.next();
		}
		catch(Exception e)
		{
		 	e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return exists;
	}
	
	/**
	 * True when the resource's TYPE matches a monitor type whose BASETYPE is 'Script Monitor'.
	 * False when there is no such row and also when the query throws.
	 */
	private static boolean isCustomMonitor(String id){
		AMConnectionPool.getInstance();
		boolean customMon=false;
		try
		{
			String qry="SELECT TYPEID FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid="+id+" and TYPE=TYPENAME AND BASETYPE='Script Monitor'";//NO I18N
			ResultSet rs = cp.executeQueryStmt(qry); 
			if(rs.next())
			{
				customMon=true;
			} 
			rs.close();
		}
		catch(Exception exc)
		{ 
			exc.printStackTrace();
		}
		return customMon;
	}

	/**
	* This implements monitor deletion. The properties p is passed to the deletion class of each monitor.
	*/
	public static void deleteMonitor(String[] resourceid, Properties p,String typegroup)
	{

		   // For each id, the loop finds the concrete type, deletes MBean actions, resolves a
		   // group code to its subgroup, picks a deletion class and calls it. After the loop, the
		   // table cleanups run once for all ids together.
		   String type = null;
		   String deleteclass=null;
		   // Comma-separated id list for the bulk deletes. Example: {"5","7"} becomes "5,7". Ids
		   // skipped by the continue below are still appended, because the append happens before
		   // the lookup.
		   StringBuffer resourceids=new StringBuffer("");
		   String id;
		   // Checked once for the whole array before the loop. extDevNames is filled only when
		   // this is true and stays null otherwise.
		   boolean isExtDevIdsSelected = ExtProdUtil.isExtDevIdsSelected(resourceid); 
		   AMLog.debug("isExtDevIdsSelected"+isExtDevIdsSelected);
		   String[] extDevNames = null;
		   if(isExtDevIdsSelected)
         	{
         		extDevNames = ExtProdUtil.getSelectedExtDevNames(resourceid);
         	}
		   for(int i=0;i<resourceid.length;i++)
		   {
		        // Reset on every pass because the subgroup lookup below overwrites type for the
		        // current id.
		        type = typegroup;   
		        id = resourceid[i];
		        deleteclass = null;
		        String baseType = "";
		        // Sends types whose base type is Script Monitor to the script deletion branch even
		        // when their own name is not listed there.
		        if(isCustomMonitor(id)){
		        	baseType="Script Monitor";
		        }
		
				try
				{
					// A failure here is only printed, and deletion of this id continues.
					FaultUtil.deleteMBeanOperationActionForResourceID(id);
				}
				catch(Exception e)
				{
					System.out.println("FAULT : Unable to delete MBean Operation actions for "+id);
				}
				resourceids.append(id);
				if(i!=resourceid.length-1)
					resourceids.append(",");
		   
			  	// Group-level codes are replaced per id by the monitor's SUBGROUP. RESOURCETYPE
			  	// and RESOURCENAME are written into p, which all ids share, so each id overwrites
			  	// the values left by the previous one.
			  	if(type.equals("APP")||type.equals("DBS")||
				 type.equals("SYS")||type.equals("SER")||
				 type.equals("URL")||type.equals("CAM")||type.equals("All"))
							 {
									AMConnectionPool.getInstance();
									ResultSet set=null;
									String query="select AM_ManagedResourceType.SUBGROUP,AM_ManagedObject.RESOURCENAME from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.RESOURCEID='"+id+"'"; 
									//NO OTHERWISE TRANSLATION REQUIRED
									try
									{
									 	set=cp.executeQueryStmt(query); // No I18N
									 	// With no matching monitor, continue skips the deletion
									 	// class for this id; the finally block still closes the
									 	// result set.
									 	if(set.next())
									 	{
										   type=set.getString("SUBGROUP"); //No I18n
										   p.setProperty("RESOURCETYPE",type); //No I18n
										   p.setProperty("RESOURCENAME",set.getString("RESOURCENAME")); // NO I18N
										}
										else
										{
										   // No such monitor: skip it
										   continue;
										}
									}
									catch(Exception e)
									{
										 // After a failed lookup, type keeps the group code such
										 // as "APP". That code matches none of the branches below,
										 // so the id reaches the generic deleteMO path.
										 e.printStackTrace();
									}
									finally
									{
										try
										{
											if(set!=null)
											{
												set.close();
											}
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
						   }

			    // Maps the type string to a fully qualified deletion class name. Some branches
			    // compare after trim() and one ignores case, while the rest need an exact match.
			    if(type.equals("Tomcat-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection"; // NO I18N
			    }
				else if(type.equals("Windows")|| type.equals("Unknown")||type.equals("Linux")||type.equals("Sun Solaris")||type.equals("AIX")||type.equals("HP-UX")||type.equals("FreeBSD")||type.equals("HP-UX / Tru64")||type.equals("Mac OS")||type.equals("Novell"))// NO I18N
			    {
			      deleteclass="com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";// NO I18N
			    }
			    else if(type.equals("WEBLOGIC-server")||type.equals("JBOSS-server")||type.equals("WEBLOGIC-Integration"))// No I18N
			    {
			      deleteclass="com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection"; // NO I18N

			    }
			    else if(type.equals("Script Monitor") || type.equals("QENGINE") || type.equals("Generic WMI") || type.equals("File System Monitor") || type.equals("file") || type.equals("directory") || type.equals("Ping Monitor") || baseType.equals("Script Monitor"))// No I18N
			    {
			      deleteclass="com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection"; //No I18N
			      
			      ResultSet childmonitorset = null;
			      try
			      {
				        // When configuration names a child type, the children whose TYPE is in
				        // Constants.resourceTypes are deleted first. This is a recursive call with
				        // childType as the group and fresh Properties, so the children also get
				        // their own bulk cleanup.
				        if(ConfMonitorConfiguration.getInstance().getChildType(type) != null)
				        {
				          String childType = ConfMonitorConfiguration.getInstance().getChildType(type);
				          String childvmquery="select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and  TYPE in "+Constants.resourceTypes+"  and PARENTID="+id;
				          childmonitorset=cp.executeQueryStmt(childvmquery);
				          ArrayList<String> childlist =new ArrayList<String>();
				          while(childmonitorset.next())
				          {
				            String childresourceid=childmonitorset.getString("CHILDID");
				            childlist.add(childresourceid);
				          }
				          // Builds the child id array sized to the list, in the order the query
				          // returned the children.
				          String[] resourceidarray =(String[]) childlist.toArray(new String[childlist.size()]);
				          deleteMonitor(resourceidarray,new Properties(),childType);
				        }
			      }
			      catch(Exception exc)
			      {
			        System.err.println("Unable to delete child monitors for "+id+" of type "+type);
			        exc.printStackTrace();
			      }
			      finally
			      {
			        cp.closeStatement(childmonitorset);
			      }
			    }
			    else if(type.equals("WEB-server")||type.equals("MAIL-server"))// No I18N
			    {
			      deleteclass="com.adventnet.appmanager.server.framework.datacollection.ScheduleWebAndMailDataCollection";// NO I18N
			    }
			    else if(type.equals("Apache-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection"; // NO I18N
			    }
			    else if(type.equals("IIS-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.framework.datacollection.ScheduleIISDataCollection";// NO I18N
			    }
			    else if(type.equals("PHP"))
			    {
			      deleteclass="com.adventnet.appmanager.server.framework.datacollection.SchedulePhpDataCollection"; 
			    }
			    else if(type.equals("WebSphere-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.datacollection.websphere.ScheduleWebSphereDataCollection"; // NO I18N
			    }
			    else if(type.equals("DB2-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection";// No I18N           
			    }
			    else if(type.equals("MSSQL-DB-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection";// NO I18N
			    }
			    else if(type.equals("SYBASE-DB-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection";// NO I18N
			    }
			    else if(type.equals("MYSQL-DB-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";// NO I18N
			    }
			    else if(type.equalsIgnoreCase("ORACLE-DB-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection";// NO I18N
System.out.println("deleteclass"+deleteclass);
			    }
			    else if((type.trim()).equals("ORACLE-APP-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.oracleas.datacollection.ScheduleOracleASDataCollection";// NO I18N
			    }
			    else if(type.equals("SNMP") || type.equals("RMI") || type.equals("Custom-Application")|| type.equals("JMX1.2-MX4J-RMI"))// NO I18N
			    {
			      deleteclass="com.adventnet.appmanager.cam.CAMDataCollectionController";     // NO I18N
			    }
			    else if(type.equals("UrlMonitor")||(type.equals("UrlSeq"))) // No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.urlmonitor.UrlDataCollectionController"; // NO I18N
			    }
			    else if(type.equals("RBM")||(type.equals("RBMURL"))) //No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.rbmmonitor.RBMDataCollectionController"; //NO I18N
			    }
			    else if(type.equals("Port-Test")) // No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";// No I18N
			    }
			    else if(type.trim().equals("TELNET")) // No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";// No I18N
			    }
			    else if((type.trim()).equals("Exchange-server"))
			    {
			      deleteclass="com.adventnet.appmanager.server.exchange.datacollection.ScheduleExchangeDataCollection";// No I18N
			    }
			    else if((type.trim()).equals(".Net"))
			    {
			      deleteclass="com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection";// No I18N
			    }
			    else if((type.trim()).equals("WTA")) // No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.wta.datacollection.ScheduleWTADataCollection";// No I18N
			    }
			    else if((type.trim()).equals("Web Service")) // No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.wsm.datacollection.DeleteWSMMonitor";// No I18N
			    }
			    else if((type.trim()).equals("JDK1.5")) // No i18n
			    {
			      deleteclass="com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection";// No I18N
			    }   
			    else if(((type.trim()).equals("SAP")) || ((type.trim()).equals("SAP-CCMS")))
			    {
			      deleteclass="com.adventnet.appmanager.server.sap.datacollection.ScheduleSAPDataCollection";// No I18N
			    }         
				else if((type.trim()).equals("AS400/iSeries")) // NO I18N
				{
			  	  deleteclass="com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection";// No I18N
				}
				else
			    {
                            // Unrecognised types are removed directly through deleteMO with a
                            // one-element vector. deleteclass stays null, so the reflective call
                            // below does nothing for this id.
                            System.out.println("###### Deleting unknown TYPE "+type+" ######");
                            Vector v=new Vector();
                        v.add(id);
                        DataCollectionControllerUtil.deleteMO(id, v,true);
			    }

				try
				{
					if(deleteclass!=null)
					{
						// The class is loaded by name and built with its public no-arg
						// constructor, and it must implement AMDCInf. A missing class, failed
						// construction or bad cast is printed, and the loop moves on to the next
						// id.
						AMDCInf dcinf=(AMDCInf)(Class.forName(deleteclass).newInstance());
						System.out.println("Calling out the deletion");
						// The id is parsed as an int; a non-numeric id throws
						// NumberFormatException, which is caught and printed below.
						dcinf.deleteDataCollection(Integer.parseInt(resourceid[i]),p);
					}
				}
			catch(Exception e)
				{
					e.printStackTrace();
				}
	   }

		try
		{
			// One statement detaches every processed id from all of its parents as a child. Each
			// cleanup has its own try, so a failure here does not stop the error or device
			// cleanups.
			String removeAMPC="delete from AM_PARENTCHILDMAPPER where childid in ("+resourceids+")";// No I18N
			AMConnectionPool.getInstance();
			cp.executeUpdateStmt(removeAMPC);
		}
		catch(Exception e)
		{
			AMLog.fatal("Unable to remove the monitor from AM_Parentchildmapper",e);// No I18N
		}
		try
		{
			String delMonErr="delete from AM_MONITOR_ERRORS where RESOURCEID in ("+resourceids+")";// No I18N
			AMConnectionPool.getInstance();
			cp.executeUpdateStmt(delMonErr);
		}
		catch(Exception exc)
		{
			AMLog.fatal("Unable to remove the monitor for ids "+resourceids+" from AM_MONITOR_ERRORS",exc);// No I18N
		}
		try{
			// The && check runs first, so the null extDevNames array is never read when no
			// external devices were selected.
			if(isExtDevIdsSelected && extDevNames.length>0){
			String resNamesToBeDeleted="";
		
			for(int i=0; i<extDevNames.length; i++){
				// Builds a quoted list with a trailing comma, which the substring then drops.
				// Example: {"a","b"} gives "'a','b'," and then "'a','b'".
				resNamesToBeDeleted=resNamesToBeDeleted+"'"+extDevNames[i]+"',";
			}
			
			String delMonErr1="delete from ExternalDeviceDetails where NAME in ("+resNamesToBeDeleted.substring(0,resNamesToBeDeleted.length()-1)+")";// No I18N
			
			String delMonErr2="delete from ExternalDeviceInterfaceDetails where NAME in ("+resNamesToBeDeleted.substring(0,resNamesToBeDeleted.length()-1)+")";// No I18N
			AMConnectionPool.getInstance();
			cp.executeUpdateStmt(delMonErr1);
			cp.executeUpdateStmt(delMonErr2);
			AMLog.debug("externaldevicedeletion completed");
		}
		}catch(Exception ex){
			AMLog.fatal("Unable to remove the monitors from Externaldevicedetails and Externaldeviceinterfacedetails",ex);// No I18N
		}

	}
	
	/**
 	* Deletes all monitors of particular service.
 	* @param nodeid - Resourceid of the service.
 	*/
	
	/**
	 * Deletes the monitors (resource ids) of the type, as deleteMonitor does.
	 */
	public static void deleteMonitors(List<String> resourceids, String type)
	{
		// Does nothing for a null or empty list. Otherwise it converts the list to an array and
		// deletes with fresh Properties.
		if(resourceids != null && !resourceids.isEmpty())
		{
			deleteMonitor(resourceids.toArray(new String[resourceids.size()]), new Properties(), type);
		}
	}

	/**
	 * Unboxing a null dependantid throws NullPointerException. This overload adds inter-dependent
	 * attributes and matches names case-insensitively.
	 */
	public static int CheckandinsertAMMO(String moname, String type, String displayname, Integer dependantid)
	{
		return CheckandinsertAMMO(moname, type, displayname, dependantid.intValue(), true, false);
	}

	/**
	 * Keeps the caller's choice for inter-dependent attributes and turns case-sensitive matching
	 * off.
	 */
	public static int CheckandinsertAMMO(String moname, String type, String displayname, int dependantid, boolean addInterDependentAttributes)
	{
		return CheckandinsertAMMO(moname, type, displayname, dependantid, addInterDependentAttributes, false);
	}

	/**
	 * Returns the resource id of the monitor of this name and type, creating it as a child of
	 * dependantid (with the parent's dependent attributes) the first time. -1 when the lookup or
	 * the creation fails.
	 * @param addInterDependentAttributes also maps the new monitor's own attributes to its health and availability
	 * @param isCaseSensitive matches the name case-sensitively on MySQL too
	 */
	public static int CheckandinsertAMMO(String moname, String type, String displayname, int dependantid, boolean addInterDependentAttributes, boolean isCaseSensitive)
	{
		int id = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// The extra clause is added only on MySQL with case sensitivity requested. Example:
			// with "Web" stored, "web" matches through the plain equality, and "binary
			// RESOURCENAME='web'" then rejects it. On other databases the plain equality alone
			// decides.
			boolean binary = isCaseSensitive && DBQueryUtil.isMysql();
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?" + (binary ? " and binary RESOURCENAME=?" : "")); // No I18N
			ps.setString(1, moname);
			ps.setString(2, type);
			if(binary)
			{
				ps.setString(3, moname);
			}
			rs = ps.executeQuery();
			if(rs.next())
			{
				// An existing object returns its id at once. No parent mapping or dependent
				// attributes are added, so a later call with a different dependantid does not link
				// it to a second parent.
				return rs.getInt(1);
			}
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(moname);
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			ammo.setDESCRIPTION(type + " is added"); // No I18N
			AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
			// The new id is read back from the object after create. From here on a later failure
			// still returns this id rather than -1, because the catch block does not reset it.
			id = ammo.getRESOURCEID();
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			if(addInterDependentAttributes)
			{
				adder.addInterDependentAttributes(id);
			}
			// Links the new object under dependantid, and only then copies the parent's dependent
			// attributes onto it.
			DBUtil.insertParentChildMapper(dependantid, id);
			adder.addDependentAttributes(dependantid, id);
		}
		catch(Exception e)
		{
			AMLog.debug("DataCollectionDBUtil : CheckandinsertAMMO " + moname + " of type " + type + " : " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return id;
	}

	/**
	 * Looks up the node's name by id, then deletes every managed object listed in InetService with
	 * that name as TARGETNAME. If the id is not found, name stays null and is compared as the text
	 * 'null'.
	 */
	public static void deleteServices(String nodeid)
	{ 
			AMConnectionPool.getInstance();
			String query="select AM_ManagedObject.RESOURCENAME from AM_ManagedObject where AM_ManagedObject.RESOURCEID='"+nodeid+"'"; //No OtherWise Translation
			String name=null;
			ResultSet set=null;
			try
			{
				set=cp.executeQueryStmt(query);
				if (set.next())
					name=set.getString("RESOURCENAME"); //NOI18N
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(set!=null)
						set.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			query="select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID , AM_ManagedObject.TYPE from AM_ManagedObject , InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and InetService.TARGETNAME='"+name+"'"; // No I18N
			ResultSet set1=null;
			try
			{
				set1=cp.executeQueryStmt(query);
				while(set1.next())
				{
					String[] resourceid=new String[1];
					resourceid[0]=set1.getString("RESOURCEID");
					Properties p=new Properties();
					String type=set1.getString("TYPE");
					// Each service is deleted with its own TYPE in a separate call, so the bulk
					// cleanups run once per service.
					deleteMonitor(resourceid,p,type);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(set1!=null)
						set1.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
	}
	/**
	 * Per-minute rate of a counter. Example: old "100", new "400" and timediff 30000 are raised to
	 * 60000, giving 300 / 1.0 = 300; with 120000 the result is 300 / 2.0 = 150.
	 */
	public double calculateRate( long timediff,String oldvalue, String newvalue)
	{
		double rate=0;
		double oldval=0;
		double newval=0;
		// Raising short intervals to one minute keeps the divisor at least 1 and so limits how
		// large a rate a small gap can produce.
		if (timediff < 60000)
		{
			timediff = 60000;
		}
		try
		{
			oldval=Double.parseDouble(oldvalue);
			newval=Double.parseDouble(newvalue);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// An unparseable or null value gives 0.
			return rate;
		}
		// An unchanged or falling counter, such as after a reset, yields 0 rather than a negative
		// rate.
		if(newval<=oldval)
		{
			rate=0;
		}
		else
		{
			try
			{
				rate=(newval-oldval)/(timediff/60000.0);
			}
			 catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rate;
	}
	/**
	 * Same rule as calculateRate, but both values must parse as whole numbers and the rate is
	 * truncated. Example: old "0", new "5" and timediff 180000 give 5 / 3.0 = 1.67, returned as 1.
	 * A value like "1.5" fails to parse and gives 0.
	 */
	public long calculateRateInLong( long timediff,String oldvalue, String newvalue)
	{
		long rate=0;
		long oldval=0;
		double newval=0;
		if (timediff < 60000)
		{
			timediff = 60000;
		}
		try
		{
			oldval=Long.parseLong(oldvalue);
			newval=Long.parseLong(newvalue);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return rate;
		}
		if(newval<=oldval)
		{
			rate=0;
		}
		else
		{
			try
			{
				rate=(long)((newval-oldval)/(timediff/60000.0));
			}
			 catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rate;
	}
	/**
	 * Increase between two readings, with 0 whenever the new value is not larger, so a counter
	 * reset never yields a negative difference.
	 */
	public long calculateDiff( long oldvalue, long newvalue)
	{
		long diff=0;
		if(newvalue<=oldvalue)
		{
			diff=0;
		}
		else
		{
				diff=newvalue-oldvalue;
		}
		return diff;
	}
	/**
	 * Runs an arbitrary query and returns one Properties per row, keyed by the column names from
	 * the metadata. Null column values are left out. Errors are printed, and whatever rows were
	 * read before the error are returned.
	 */
	public ArrayList getPropertiesList(String query)
   {
	  AMConnectionPool.getInstance();
	  ResultSet set=null;
	  ArrayList v=new ArrayList();
	  try
	  {
		set=cp.executeQueryStmt(query);
		ResultSetMetaData metadata=set.getMetaData();
		int columncount=metadata.getColumnCount();
		String[] columnNames=new String[columncount];
		int[] columnTypes=new int[columncount];
		for(int i=1;i<=columnNames.length;i++)
		{
		  columnNames[i-1]=metadata.getColumnName(i);
		  columnTypes[i-1]=metadata.getColumnType(i);
		}
		while(set.next())
		{
		  String name;
		  Properties row=new Properties();
		  for(int i=1;i<=columncount;i++)
		  {
			name=set.getString(i);
			if(name!=null)
			row.setProperty(columnNames[i-1],name);
		  }
		  v.add(row);
		}
	  }
	 
	  catch(Exception exp)
	  {
		exp.printStackTrace();
	  }
	  catch(Throwable t)
	  {
		  t.printStackTrace(); 
	  }
	  finally
	  {
		  try
		  {
			// If the query itself threw, set is null here, and the resulting NullPointerException
			// is caught and printed by the catch that follows.
			set.close(); 
		  }
		  catch(Exception exp)
		  {
			exp.printStackTrace();
		  }
	  } 
	   return v;
   }

   /**
    * Returns each row as an ArrayList of column strings in SELECT order. Null values are kept, so
    * the positions stay fixed, and getWMIInput reads its columns by index.
    */
   public ArrayList getRows(String query)
   {
	  ResultSet set=null;
	  ArrayList v=new ArrayList();
	  try
	  {
		set=cp.executeQueryStmt(query);
		ResultSetMetaData metadata=set.getMetaData();
		int columncount=metadata.getColumnCount();
		while(set.next())
		{
		  String name;
		  ArrayList row=new ArrayList(columncount);

		  for(int i=1;i<=columncount;i++)
		  {
			name=set.getString(i);
			row.add(name);
		  }
		  v.add(row);
		}
	  }
	  catch(Exception exp)
	  {
		exp.printStackTrace();
	  }
	  finally
	  {
		  try
		  {
			if(set!=null)
				set.close();
		  }
		  catch(Exception exp)
		  {
			exp.printStackTrace();
		  }
	  }
	  return v;
   }
   
   /**
    * Builds four tables for a resource's WMI classes. classes maps class name to group id to
    * attribute id to [name, value, archiver id]. healthids maps class to health attribute id,
    * instances maps group id to instance name, and classAttributes maps class to attribute id to
    * name.
    */
   public Hashtable getWMIInput(String resourceid,String instancetype)
   {
		AMConnectionPool.getInstance();
		Hashtable toreturn=new Hashtable();
		Hashtable classes=new Hashtable();
		Hashtable conditions=new Hashtable();
		Hashtable attributes=new Hashtable();
		Hashtable healthids=new Hashtable();
		Hashtable instances=new Hashtable();
		Hashtable classAttributes=new Hashtable(); 
		ArrayList attributedetails=null;
		String storehost="";
		String storeclassname="";
		String storefiltercondition="";
		String storeattribute="";
		String storeattributeid="";
		String storehealthid="";
		String storeinstancecondition="";
		String storeclassAttribute="";
	    boolean classnamestatus=false;
	    boolean conditionstatus=false;
	    boolean attributestatus=false;
	    boolean healthidStatus=false;
	    boolean instancestatus=false;
	    boolean classattribstatus=false;
		String pollinterval = "5";
		String username = "guest";
		String password = "guest";
		Vector v=new Vector();
		ResultSet rs=null;
		ResultSet rs1=null;
		//collection time ....
		String coll_query = "select max(collectiontime) from AM_ManagedObjectData where RESID="+ resourceid;
		long collectiontime = 0;
		try{
			 ResultSet rs2 = cp.executeQueryStmt(coll_query);
			 if(rs2.next()){
				 collectiontime = rs2.getLong(1);
			 }else{
				 System.out.println("some problem in getting the collectiontime....");
			 }
			 cp.closeStatement(rs2);
		}catch(Exception ex){
		ex.printStackTrace();};

	   String query="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime +" left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID where AM_CAM_DC_GROUPS.RESOURCEID="+ resourceid;
	   // "Singleton Class" keeps only singleton instances and "Instanced Class" excludes them. Any
	   // other string keeps the unfiltered query covering both.
	   if(instancetype.equals("Singleton Class"))							 	
	   query="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+" " +
		" left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID  where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME  IN ('Singleton Class')"; 
	   else if(instancetype.equals("Instanced Class"))
		query="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+" "+
		" left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID  where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME NOT IN ('Singleton Class')"; 
		try
		{
			
			ArrayList list = getRows(query);
			if(list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					ArrayList singlerow = (ArrayList)list.get(i);
					// The indexes follow the SELECT order: 0 attribute id, 1 name, 2 class, 3
					// instance name, 4 group id, 5 health id, 6 value, 7 archiver attribute id.
					// The last is null when no archiver config row matches.
					String classinstanceid=(String)singlerow.get(4);
					String value= (String)singlerow.get(6);
					String classhealthid=(String)singlerow.get(5);
					String condition=(String)singlerow.get(3);
					String classname= (String)singlerow.get(2);
					String attribute=(String)singlerow.get(1);
					String attributeid=(String)singlerow.get(0);
					String reports=(String)singlerow.get(7);
					// The key scans act as containsKey checks, so the first health id seen for a
					// class is kept and later ones are ignored.
					Enumeration healthidkeys=healthids.keys();
					healthidStatus=false;
					while(healthidkeys.hasMoreElements())
					{
						storehealthid=(String)healthidkeys.nextElement();
						if(storehealthid.equals(classname))
						{
							healthidStatus=true;
							break;
						}
					}
					if(!healthidStatus)
					{
						healthids.put(classname,classhealthid);
					}
					Enumeration instancekeys=instances.keys();
					instancestatus=false;
					while(instancekeys.hasMoreElements())
					{
						storeinstancecondition=(String)instancekeys.nextElement();
						if(storeinstancecondition.equals(classinstanceid))
						{
							instancestatus=true;
							break;
						}
					}
					// Records the instance name under its group id the first time that group id
					// appears.
					if(!instancestatus)
					{
						instances.put(classinstanceid,condition);
					}
					// Adds the attribute to its class's id-to-name table unless that attribute id
					// is already there.
					classattribstatus=false;
					Enumeration classAttributeskeys=classAttributes.keys();
					while(classAttributeskeys.hasMoreElements())
					{
						storeclassAttribute=(String)classAttributeskeys.nextElement();
						if(storeclassAttribute.equals(classname))
						{
							classattribstatus=true;
							Hashtable tempattribs=(Hashtable)classAttributes.get(storeclassAttribute);
							boolean tempattribstatus=false;
							Enumeration attriblistkeys=tempattribs.keys();
							while(attriblistkeys.hasMoreElements())
							{
								String storeattribs=(String)attriblistkeys.nextElement();
								if(storeattribs.equals(attributeid))
								{
									tempattribstatus=true;
									break;
								}
							}
							if(!tempattribstatus)
							{
								tempattribs.put(attributeid,attribute);
							}
							break;
						}
					}
					if(!classattribstatus)
					{
						Hashtable attribslist=new Hashtable();
						attribslist.put(attributeid,attribute);
						classAttributes.put(classname,attribslist);
					}
					Enumeration classkeys=classes.keys();
					classnamestatus=false;
					while(classkeys.hasMoreElements())
					{
						storeclassname=(String)classkeys.nextElement();
						if(storeclassname.equals(classname))
						{
							classnamestatus=true;
							conditions=(Hashtable)classes.get(storeclassname);
							Enumeration conditionkeys=conditions.keys();
							conditionstatus=false;
							while(conditionkeys.hasMoreElements())
							{
							  storefiltercondition=(String)conditionkeys.nextElement();
							  if(storefiltercondition.equals(classinstanceid))
							  {
								conditionstatus=true;
								attributes=(Hashtable)conditions.get(storefiltercondition);
								Enumeration attributekeys=attributes.keys();
								attributestatus=false;
								while(attributekeys.hasMoreElements())
								{
									storeattributeid=(String)attributekeys.nextElement();
									ArrayList temparray=(ArrayList)attributes.get(storeattributeid);
									storeattribute=(String)temparray.get(0);
									// The duplicate check within an instance compares attribute
									// names, not ids, so a second row with the same name under
									// another id is not added.
									if(storeattribute.equals(attribute))
									{
										attributestatus=true;
									}
								}
								if(!attributestatus)
								{
									// Each entry is the list [name, value, archiver attribute id],
									// in that order.
									attributedetails=new ArrayList();
									attributedetails.add(attribute);
									attributedetails.add(value);
									attributedetails.add(reports);
									attributes.put(attributeid,attributedetails);
								} 
							  }
							}
							// A new group id under a known class gets its own attribute table
							// seeded with this row.
							if(!conditionstatus)
							{
								attributes=new Hashtable();
								attributedetails=new ArrayList();
								attributedetails.add(attribute);
								attributedetails.add(value);
								attributedetails.add(reports);
								attributes.put(attributeid,attributedetails);
								conditions.put(classinstanceid,attributes);
							}
						}
					}
					// A class seen for the first time gets new nested tables holding just this
					// row.
					if(!classnamestatus)
					{
						attributes=new Hashtable();
						conditions=new Hashtable();
						attributedetails=new ArrayList();
						attributedetails.add(attribute);
						attributedetails.add(value);
						attributedetails.add(reports);
						attributes.put(attributeid,attributedetails);
						conditions.put(classinstanceid,attributes);
						classes.put(classname,conditions);
					}
			    }
			}
		}catch(Exception ex)
		{
			ex.printStackTrace(); 
		}
	    // Returned even after a failure, in which case the tables may be empty or partly filled.
	    toreturn.put("classes",classes);
		toreturn.put("healthids",healthids);
		toreturn.put("instances",instances);
		toreturn.put("classAttributes",classAttributes);
		return toreturn;
	}
	
	/**
	 * Creates a key only when the user has none; the returned key is discarded.
	 */
	public static void insertAPIKey(String username) throws Exception
	{
		insertAPIKey(username, false);
	}

	/**
	 * Gives the user an API key (kept encoded) when it has none, or a new one when regenerate is
	 * set; returns the user's new key, or null when the key was kept or there is no such user.
	 */
	public static String insertAPIKey(String username, boolean regenerate) throws Exception
	{
			AMConnectionPool.getInstance();   
	        ResultSet rs = null;
	        PreparedStatement checkPs = null;
		  //get the key detail
		  String enckey=username;
		  // The current time in milliseconds, as text, is the first input to the digest.
		  String enckeySt=""+System.currentTimeMillis();
		  String ENCODING = "ISO-8859-1";
		  String APIKey=null;
		  String Message=null;
		  try {
			String checkquery = "select * from AM_UserPasswordTable where USERNAME =?";
			checkPs = AMConnectionPool.getPreparedStatement(checkquery);
			checkPs.setString(1, username);
			rs = checkPs.executeQuery();
			if (rs.next()) {
				System.out.println("inside if"); 
				APIKey=rs.getString("APIKEY");
				// An existing key with regenerate false is left in place and null is returned.
				if(APIKey!=null && !regenerate) { 
					Message=FormatUtil.getString("The API Key is already created and your key is");
					APIKey=null;
				}
				else {
					System.out.println("inside else");
					// The key is the MD5 digest of the millisecond text followed by 16
					// SecureRandom bytes.
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] enckeyBytes = enckey.getBytes(ENCODING);
					enckeyBytes = (enckeySt.getBytes(ENCODING));
					if(!(enckeySt.equals("0")))
					md.update(enckeyBytes);
					// random bytes so that the key cannot be derived from the creation time
					byte[] randomBytes = new byte[16];
					new SecureRandom().nextBytes(randomBytes);
					md.update(randomBytes);
					byte[] cipher = md.digest();	
					char[] HEX = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
					// MD5 digests are 16 bytes long, so the loop below over indexes 0 to 15 covers
					// the whole digest.
					if(cipher.length != 16)
				        {
						System.out.println("Wrong input to convert to string; input length is {0}:" + cipher.length);
						
				        }

				        char[] toReturn = new char[32];
				        for(int i = 0; i< 16; i++)
				        {   
					        // Masking before the shift keeps negative bytes from sign-extending.
					        // Example: byte 0xA3 gives high 10 and low 3, which become "a3".
					        // Sixteen bytes give 32 lowercase hex characters.
					        int low = cipher[i] & 0x0f;
					        int high = (cipher[i] & 0xf0) >> 4;
						toReturn[i*2] = HEX[high];
						toReturn[i*2+1] = HEX[low];
				        }
					APIKey= new String(toReturn); 
					Message=FormatUtil.getString("kindly Note down the NEW API Key");
					java.sql.PreparedStatement ps = null;
					try {
						// The placeholder is wrapped by the SQL expression that DBQueryUtil.encode
						// builds, so the stored column holds the encoded form while this method
						// returns the plain hex key.
						ps = AMConnectionPool.getPreparedStatement("update AM_UserPasswordTable set APIKEY="+DBQueryUtil.encode("?")+" where USERNAME=?");
						ps.setString(1, APIKey);
						ps.setString(2, username);
						ps.executeUpdate();
					}catch(Exception ex){
						ex.printStackTrace();
						// A failed update is rethrown to the caller, while a missing MD5 algorithm
						// is only printed by the outer catch.
						throw ex;
					}finally{
						AMConnectionPool.closePreparedStatement(ps);
					}
			   }
			}	
	  	  } catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
		  } finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, checkPs);
		  }
		  // Null when no user row exists or the existing key was kept; otherwise the newly
		  // generated key.
		  return APIKey;
	  }
}
