/*
 * Serves the sync traffic between an admin server and its managed servers. Most sync methods build
 * a SELECT from a table name and a last-seen id, keep only rows whose id is above that id, and
 * pass the query to writeSQL to stream to the given Writer. synchDeletes instead writes the
 * monitor and business-application delete lists, narrowed to this server's id range, from a
 * properties file that it then deletes. The AM_MAS_SERVER lookups return each row as a map of
 * string columns and find the server whose allotted range holds a resource id. doSynchingJob sends
 * one SYNCH_AAM request to a managed server and records the outcome in AM_MAS_SERVER: last
 * collection time, active flag, state code and the hourly throttle on failure mails.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Stateless holder of static helpers; every method reads or writes the database through
 * AMConnectionPool or streams through writeSQL, so no instance is ever needed.
 */
public class CommDBUtil {

	    public static void synchUnManagedTable(Writer writer,String unManagedNodeCount) throws Exception
		{
			String sql = null;
		    try { 
		    	int unManageCount = 0;
		    	try{
		    		// A null or non-numeric count is swallowed and leaves the count at 0, so "abc"
		    		// dumps the whole table just as "0" does, while "5" writes nothing.
		    		unManageCount = Integer.parseInt(unManagedNodeCount);
		    	}catch(Exception e){
		    		//just eat the exception
		    	}
		    	if(unManageCount == 0){
			    	sql = "select * from AM_UnManagedNodes";
			    	writeSQL(sql,writer,"AM_UnManagedNodes");
		    	}// else no need to update more as the table is already populated
			} catch(Exception ex) {
		    
				throw ex;
		    }    
		
		}
		public static void synchExtDeviceAssociatedMonitorsTable(Writer writer,String associatedResId) throws Exception
		{
			String sql = null; 
		    try {
			    // Incremental sync: only rows with RESID above the last id the caller already
			    // holds are sent, so passing "0" resends every row with a positive id.
			    sql = "select * from AM_AssociatedExtDevices where RESID >"+toIdValue(associatedResId);
				writeSQL(sql,writer,"AM_AssociatedExtDevices");
			} catch(Exception ex) {
				throw ex;
		    }
			
		}
	public static void synchMonitorTypesTable(Writer writer,String resTypeId) throws Exception
	{
		String sql = null; 
	    try {
		    // Only types with AMCREATED='NO' are sent, and of those only ones newer than the given
		    // TYPEID.
		    sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"+toIdValue(resTypeId); //no i18n
			writeSQL(sql,writer,"AM_MONITOR_TYPES");
			
		} catch(Exception ex) {
			throw ex;
	    }
			
		
	}
	public static void synchExtProductTable(Writer writer) throws Exception
	    {
	    	String sql=null;
		    try { 
		    	/*
		    	 * select encrypted password field and decrypt now
		    	 */
				sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE from AM_INTEGRATEDPRODUCTS"; //No I18N 
				writeSQL(sql,writer,true,false,false,0,"AM_INTEGRATEDPRODUCTS"); //No I18N
		    } catch(Exception ex) {
		    	
		    	throw ex;
		    }
	    
		
	}
	public static void syncAMManagedResourceTypeTable(Writer writer, String maxResTypeId) throws Exception
	    {
	    	String sql=null;
		    try { 
				// A null or empty custom_types list takes the else branch, which sends every NWD
				// row and never parses maxResTypeId.
				if(com.adventnet.appmanager.util.Constants.custom_types!=null && !(com.adventnet.appmanager.util.Constants.custom_types.equals(""))){
					// AND binds tighter than OR here, so the RESOURCETYPEID bound applies only to
					// the NWD rows; custom types with AMCREATED='NO' are sent whatever their id.
					// The GROUP BY over every column folds duplicate rows that the join with
					// AM_MONITOR_TYPES can produce.
					sql="select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE in ("+com.adventnet.appmanager.util.Constants.custom_types+") AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP='NWD' AND RESOURCETYPEID > "+toIdValue(maxResTypeId)+" group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";// No I18N 
					writeSQL(sql,writer,true,false,false,0,"AM_ManagedResourceType");
				}else{
					sql = "select * from AM_ManagedResourceType where RESOURCEGROUP='NWD'";// No I18N 
					writeSQL(sql,writer,true,false,false,0,"AM_ManagedResourceType");
				}
		    } catch(Exception ex) {
		    	
		    	throw ex;
		    }
	
	}
	public static void syncAMArchiverConfigTable(Writer writer, String attId) throws Exception
	{
		String sql = null;
	    try { 
	    	sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >"+toIdValue(attId); //No I18N

			writeSQL(sql,writer,"AM_ArchiverConfig"); //No I18N
	    } catch(Exception ex) {
	    	
	    	throw ex;
	    }
	
}
	public static void syncArchiverConfigExtnTable(Writer writer, String resid) throws Exception
	{
		String sql = null;
	    try { 
	    	// Unlike the ATTRIBUTEID-keyed archiver table, the extension table is filtered by
	    	// RESOURCEID.
	    	sql = "select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"+ toIdValue(resid); //No I18N
			writeSQL(sql,writer,"AM_ARCHIVERCONFIG_EXTN"); //No I18N
	    } catch(Exception ex) {
	    	
	    	throw ex;
	    }
	
	}
	public static void syncAMScriptResourceAttributesMapper(Writer writer) throws Exception
	{
		String sql = null; 
	    try {
		    sql = "select * from AM_Script_Resource_Attributes_Mapper"; //no i18n
			writeSQL(sql,writer,true,false,false,0,"AM_Script_Resource_Attributes_Mapper");
			
		} catch(Exception ex) {
			throw ex;
	    }
			
		
	}
	
	public static void syncCAMReportsConfig(Writer writer, String attributeID)throws Exception{
		
		String sql = null;
	    try {
	    	sql = "select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"+toIdValue(attributeID); //No I18N 
			writeSQL(sql,writer,"AM_ArchiverCAMConfig"); //No I18N
	    } catch(Exception ex) {
	    	
	    	throw ex;
	    }
	}
	
	public static void syncRBMData(Writer writer, String resid)throws Exception{
		
		String sql = null;
	    try {
	    	sql = "select * from AM_RBMDATA where RESOURCEID >"+ toIdValue(resid); //No I18N 
			writeSQL(sql,writer,"AM_RBMDATA"); //No I18N
	    } catch(Exception ex) {
	    	
	    	throw ex;
	    }
	}
	
	public static void syncRBMAgentData(Writer writer, String agentid)throws Exception{
		
		String sql = null;
	    try {
	    	sql = "select * from AM_RBMAGENTDATA where AGENTID >"+ toIdValue(agentid); //No I18N 
			writeSQL(sql,writer,"AM_RBMAGENTDATA"); //No I18N
	    } catch(Exception ex) {
	    	
	    	throw ex;
	    }
	}
	
	public static void syncVMGuestOsMapppingTable(Writer writer, String resId)throws Exception{
		
		String sql = null; 
	    try {
		    sql = "select * from AM_VM_GUESTOSMAPPING where RESID > " + toIdValue(resId); //no i18n
			writeSQL(sql,writer,"AM_VM_GUESTOSMAPPING");
			
		} catch(Exception ex) {
			throw ex;
	    }
	}
	
	public static void syncEC2InstanceOsMapppingTable(Writer writer, String resId)throws Exception{
		
		String sql = null; 
	    try {
		    sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > " + toIdValue(resId); //no i18n
			writeSQL(sql,writer,"AM_Amazon_EC2InstanceOSMAPPING");
			
		} catch(Exception ex) {
			throw ex;
	    }
	}
	
	private static long toIdValue(String id) {
		// Parses the caller's id so the query text receives a number; a null id throws
		// NullPointerException and a non-numeric one NumberFormatException, both before any query
		// runs, and the caller's catch rethrows them.
		return Long.parseLong(id.trim());
	}
	
	public static void synchDeletes(Writer writer) throws Exception {

		
		File commands=null;
		FileInputStream fis = null;
		try {
			
			// This server owns ids in the half-open range [start, start + RANGE); only those are
			// passed on.
			int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
	    	int masEndResId = masStartResId + EnterpriseUtil.RANGE;
			commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			// When the file is absent nothing is written and the writer is left open; it is closed
			// only after both lines are written.
			if(commands.exists()){
				Properties prop = new Properties();
				fis = new FileInputStream(commands);
				prop.load(fis);
				String id = "";//No I18N
				String tempId = "";//No I18N
				// For example, with a start of 100 and a range of 50, a list "90,120,149,150" is
				// cut to "120,149"; duplicates survive, and a token with spaces or letters makes
				// parseInt throw, which ends the whole method without writing.
				if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
					StringTokenizer tokenizeId = new StringTokenizer(id,",");//No I18N
					while(tokenizeId.hasMoreTokens()){
						String idToDelete = tokenizeId.nextToken();
						if(Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId){
							if(tempId.equals("")){//No I18N
								tempId = idToDelete;
							} else{
								tempId = tempId+","+idToDelete;//No I18N
							}
						}//end of if
					}//end of while loop
				}//end of if
				String act = "";//No I18N
				String tempAct = "";//No I18N
				// Same range filter as for monitors, applied to the business application ids.
				if ( prop.containsKey(EnterpriseUtil.deleteBAKey)) {
					act = prop.getProperty(EnterpriseUtil.deleteBAKey);
					StringTokenizer tokenizeAct = new StringTokenizer(act,",");//No I18N
					while(tokenizeAct.hasMoreTokens()){
						String MGidToDelete = tokenizeAct.nextToken();
						if(Integer.parseInt(MGidToDelete) >= masStartResId && Integer.parseInt(MGidToDelete) < masEndResId){
							if(tempAct.equals("")){//No I18N
								tempAct = MGidToDelete;
							} else{
								tempAct = tempAct+","+MGidToDelete;//No I18N
							}
						}//end of if
					}//end of while loop
				}//end of if
				// Both keys are always written, with an empty value when the file lacked the key
				// or no id fell in range.
				writer.write(EnterpriseUtil.deleteMonitorsKey + "=" + tempId + "\n");//No I18N
				writer.write(EnterpriseUtil.deleteBAKey + "=" + tempAct + "\n");//No I18N
				writer.close();
			}//end of if
		} catch (Exception ex) {
			// no need to write anything
            ex.printStackTrace();
		}finally{
			
			try {
				if(fis != null){
					fis.close();
				}
			} catch (Exception ex) {
		          ex.printStackTrace();
			}
			
			// The file is deleted on every call, even after a read or parse failure, so its delete
			// lists are offered only once.
			try {
				commands.delete();
			} catch (Exception ex) {
		         ex.printStackTrace();
			}
			
		}
		
	}

	
	
	public static List getDistributedServers() throws Exception
	{
		// The -1 sentinel makes the private lookup select only rows with SERVERSTATUS=1 instead of
		// one ID.
		return getDistributedServers( -1); // return servers having serverstatus = 1
	}

        /**
	 * Method to get the display name of the Managed Server holding the given resource,
	 * or "Admin Server" for resources of the Admin Server
	 * @param resourceId
	 * @return
	 */
	 public static String getManagedServerNameWithPort(String resourceId) {
	    // Returns only the display name. Ids below Constants.RANGE, non-numeric ids and any lookup
	    // failure all yield "Admin Server"; otherwise the name comes from getDistributedServer,
	    // which falls back to the last active server when no range matches.
	    String hostName = "Admin Server"; //No I18N
	     String displayName = "Admin Server"; //No I18N
        String port = ""; //No I18N
        try {
	        if(Integer.parseInt(resourceId) >= Constants.RANGE) {
	            Map jobInfo = getDistributedServer(Integer.parseInt(resourceId));
	            displayName = (String)jobInfo.get("DISPLAYNAME"); //No I18N
	        }
        } catch (Exception e) {
        }
	    return displayName;
	}
	private static List getDistributedServers(int serverID) throws Exception
	{
		// A non-negative serverID selects that one row whatever its status; -1 selects every
		// active server. Each row becomes a map of ten string columns keyed by column name.
		String sql = "select * from AM_MAS_SERVER"; //No I18N
		if(serverID != -1)
		{
			sql = sql + " where ID="+serverID; //No I18N
		}
		else if(serverID == -1)
		{
			sql = sql + " where SERVERSTATUS=1"; //No I18N
		}
		List list = new ArrayList();
		ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
		Map ammon = null;
		while(rs.next())
		{
			ammon = new HashMap();
			ammon.put("ID",rs.getString("ID")); //No I18N
			ammon.put("SERVERNAME",rs.getString("SERVERNAME")); //No I18N
			ammon.put("HOST",rs.getString("HOST")); //No I18N
			ammon.put("PORT",rs.getString("PORT")); //No I18N
			ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE")); //No I18N
			ammon.put("STATE",rs.getString("STATE")); //No I18N
			ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME")); //No I18N
			ammon.put("SSLPORT",rs.getString("SSLPORT")); //No I18N
			ammon.put("SERVERTYPE",rs.getString("SERVERTYPE")); //No I18N
			ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS")); //No I18N
			list.add(ammon);
		}
		AMConnectionPool.closeStatement(rs);
		return list;
	}
	
	/**
	 * Method to get the details of a Managed Server
	 * @param serverID
	 * @return
	 */
	public static Map getManagedServerDetails(int serverID)
	{
		// Returns the first row for the id, or null when the query fails or no row matches, since
		// get(0) on an empty list throws and is caught here.
		Map mapToReturn = null;
		try
		{
			mapToReturn = (Map)getDistributedServers(serverID).get(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return mapToReturn;
	}
	
	public static Map getDistributedServer(int resourceID) throws Exception
	{
		// Checks active servers in result order and returns the first whose range
		// [ALLOTED_GLOBAL_RANGE, ALLOTED_GLOBAL_RANGE + RANGE) holds the id. With ranges 100 and
		// 200 and a RANGE of 100, id 150 gives the first server and id 350 gives the second,
		// because when nothing matches the last map examined is returned; an empty list gives
		// null.
		List list = getDistributedServers();
		Map map = null;
		int size = list.size();
		int range = -1;
		for(int i = 0;i < size;i++)
		{
			map = (Map)list.get(i);
			range = Integer.parseInt(((String)map.get("ALLOTED_GLOBAL_RANGE")));
			if(resourceID >= range && resourceID < (range + Constants.RANGE))
			{
				return map;
			}
		}
		return map;
	}
	
	
	/**
	 * Method to make the LICENSESTATUS false in all the MASSERVER TABLE ROWS 
	 */
	
	
	public static void setLicenseStatusInMASServer()
	{
			// Clears the license flag on every managed server row at once; failures are only
			// printed, so callers cannot tell whether the update ran.
			try
			{
				AMConnectionPool.getInstance();
				String updateQuery= "update AM_MAS_SERVER set LICENSESTATUS='FALSE' where LICENSESTATUS='TRUE'"; //no i18n
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Method to do synching job for a particular DistributedServer.
	 * DistributedServer Info and its lastdataCollected time is passed as arguments
	 * @param masInfo
	 * @param startTime
	 * @throws Exception
	 */
	public static void doSynchingJob(Map masInfo, long startTime) throws Exception
	{
		// Plain sync: reports are not forced, the server is not treated as newly added, all data
		// rather than only alerts is sent, and no quick sync is done.
		doSynchingJob(masInfo, startTime, false, false);
	}
	
	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded) throws Exception
	{
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, "false"); //no i18n
	}
	
	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly) throws Exception
	{
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, false);
	}
	
	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly,boolean quickSynch) throws Exception
	{
		// The algorithm map is copied into the request first, so the fixed keys put later replace
		// any entry of the same name.
		Map synchAlgoInfo = getSynchAlgoInfoForAAM(masInfo, synchReportsTableNow, newlyAdded);
		System.out.println("Enterprise : synchAlgoInfo is " + synchAlgoInfo);
		// The key is read as "fistTime" but sent to the managed server as "firstTime".
		boolean firstTime = masInfo.get("fistTime")!=null; //no I18N
		boolean upgradeLicense = masInfo.get("ugLe")!=null; //no i18n
		
		String host  =(String)masInfo.get("HOST"); //No I18N
		String port  =(String)masInfo.get("PORT"); //No I18N
		String sslport  =(String)masInfo.get("SSLPORT"); //No I18N
		String serverId =(String)masInfo.get("ID"); //No I18N
		String acount = null;
		String rcount = null;
		if(masInfo.get("ANOMALYCOUNT")!=null){
		acount =(String)masInfo.get("ANOMALYCOUNT");
		}
		if(masInfo.get("RBMCOUNT")!=null){
		rcount =(String)masInfo.get("RBMCOUNT");
		}
		// The shared status map is marked in progress before any network call; a null ID fails
		// here with a NullPointerException.
		AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");   //No I18N 
		String serverType = (String)masInfo.get("SERVERTYPE");
		String throwException = (String)masInfo.get("throwException");
		int syServerId=0;
		// Primary and secondary servers are paired by an id offset of 10000: PY id 5 pairs with
		// 10005 and SY id 10005 with 5. Other types leave the partner id at 0.
		if(serverType!=null && serverType.equals("PY"))
		{
			syServerId = Integer.parseInt(serverId)+10000;
		}
		else if(serverType!=null && serverType.equals("SY"))
		{
			syServerId = Integer.parseInt(serverId)-10000; 
		}
		
		// The request goes to the SSL port; a missing or non-numeric SSLPORT throws here, before
		// the try, so no state is recorded for that attempt.
		Communication comm = new Communication("SYNCH_AAM", startTime, host,
								Integer.parseInt(sslport), "TOMAS");
		Map qryStr = comm.getQueryString();
		Object key = null;
		Iterator keysItr = synchAlgoInfo.keySet().iterator();
		while(keysItr.hasNext())
		{
			key = keysItr.next();
			qryStr.put(key, synchAlgoInfo.get(key));
		}
		qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas")); //No I18N
		qryStr.put("bn",FormatUtil.getString("product.build.number") ); //No I18N
		qryStr.put("serverID", serverId); //No I18N
		qryStr.put("serverType", serverType); //No I18N
		qryStr.put("alertsOnly", alertsOnly); //No I18N
		qryStr.put("quickSynch", Boolean.toString(quickSynch)); //No I18N
		if(acount != null) {
		qryStr.put("ANOMALYCOUNT", acount); //No I18N
		}
		if(rcount != null) {
		qryStr.put("RBMCOUNT", rcount); //No I18N
		}
		if(firstTime)
		{
			qryStr.put("firstTime", ""+firstTime); //No I18N
		}
		if(upgradeLicense)
		{
			qryStr.put("ugLe", "true");
		}
		qryStr.put("adC", ""+getTotalMonitorCountInAdminServer()); //no i18n
		// The code starts as "1000" and is set to null only after a fully successful exchange; the
		// finally block uses null to mean success.
		String errorCode = "1000";  //No I18N
		String reason = null;
		String rootCause = null;
		long lastMailSent=0;
		long lastSent = 0;
		long currentTime = 0;
		//default value for mailing
		long timeInterval = 3600000l;
		String serverName = host+"_"+port; //No I18N
		try
		{
			System.out.println("Enterprise : Before sending request to MAS");
			HClient.sendRequest(comm);
			System.out.println("Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
			// On success the collection time is stamped on both this server and its partner, and
			// this server becomes the active one while the partner is set inactive.
			String insertTime= "update AM_MAS_SERVER SET LASTDC='"+ startTime +"'"+ "where ID="+serverId; //No I18N
			AMConnectionPool.executeUpdateStmt(insertTime);
			insertTime= "update AM_MAS_SERVER SET LASTDC='"+ startTime +"'"+ "where ID="+syServerId; //No I18N
			AMConnectionPool.executeUpdateStmt(insertTime);
			
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID="+serverId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='0' where ID="+syServerId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			// -1 marks success for the mail logic: it skips the mail block and is stored in
			// LASTMAILSENT below.
			lastMailSent = -1;
			errorCode = null;
		}
		catch(ConnectException ce)
		{
			System.out.println("Enterprise : Could not connect to Host "+host+" Port "+sslport); 
			ce.printStackTrace();
			errorCode = "1002";  //No I18N
			reason = "Connection refused";  //No I18N
			rootCause = FormatUtil.getString(errorCode, new String[]{serverName})  + " (Please check whether server "+ host + ":"+sslport+" is running or not.)";  //No I18N
			System.out.println("ENTERPRISE : Connection refused as Server is Not Running");
			
			// Even when the server refuses the connection, its row stays active.
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID="+serverId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			
			
			String selectQuery = "select * from AM_MAS_SERVER where ID="+syServerId;	
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			boolean hasFailOver = false;
			if(rs.next())
			{
				hasFailOver = true;
			}
			AMConnectionPool.closeStatement(rs);
			
			// With a partner row present, and no "throwException" entry in masInfo, the exception
			// is rethrown; the finally block still runs first, so the state, mail and probe
			// updates are recorded before it reaches the caller.
			if(hasFailOver && throwException==null)
			{
				throw (ConnectException)ce;
			}
			
		}
		catch(NoRouteToHostException ne)
		{
			errorCode = "1003";  //No I18N
			reason = "No Route to host";  //No I18N
			rootCause = FormatUtil.getString(errorCode, new String[]{serverName})  + " (Please check whether server "+ host + ":"+sslport+" is Reachable.)";  //No I18N
			System.out.println("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.");
			ne.printStackTrace();
		}
		catch(UnknownHostException ue)
		{
			errorCode = "1004";  //No I18N
			reason = "Unknown Host";  //No I18N
			rootCause = FormatUtil.getString(errorCode, new String[]{serverName})  + " (Please check whether Host Name "+ host +" is correct or not.)";  //No I18N
			System.out.println("ENTERPRISE : Invalid Host Name.");
			ue.printStackTrace();
		}
		catch(Exception e)
		{
			
			// A broken pipe leaves the code at "1000" and the reason null, so no mail is sent,
			// LASTMAILSENT is untouched and STATE is written as "1000".
			if("Broken pipe".equals(e.getMessage())){
				System.out.println("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.");
				//do nothing
			}
			else{
				errorCode = "1005";  //No I18N
				reason = "Connection refused";  //No I18N
				rootCause = FormatUtil.getString(errorCode, new String[]{serverName}); 
				System.out.println("ENTERPRISE : Connection refused. Server may be Down"); 
			}
			e.printStackTrace();
		}finally{
			// After a successful exchange the state stored in the row is read back. Only "1001"
			// counts as a failure (incompatible build) and turns on mailing by moving lastMailSent
			// off -1; any other value, or no row, becomes "1000".
			if(errorCode == null){
             String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID ="+serverId; //No I18N
	            ResultSet rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
				if(rs.next()){
					errorCode = rs.getString("state"); //No I18N
				}
				AMConnectionPool.closeStatement(rs);
				if("1001".equals(errorCode)){
					reason = "Incompatible Build";  //No I18N
					rootCause = FormatUtil.getString(errorCode)  + " (Please check whether Admin Server and Managed Server Build number is same.)";  //No I18N
					lastMailSent = 0;
				}else{
					errorCode = "1000";  //No I18N
				}
			}

			// The mail block runs for any failure with a reason, including the incompatible build
			// found after a successful exchange.
			if(reason != null && lastMailSent != -1){
				Hashtable masInfoTable = new Hashtable();
				String query = "select LASTMAILSENT AS lastSent from AM_MAS_SERVER where ID ="+serverId; //No I18N
				ResultSet rs2 = AMConnectionPool.executeQueryStmt(query);
				if(rs2.next()){
					lastSent = rs2.getLong("lastSent"); //No I18N
					// A stored -1 means the last attempt succeeded, so the first failure after it
					// is mailed at once; otherwise the next mail is due one hour after the last.
					// For example, a last send at 1,000,000 ms makes mail due again at 4,600,000
					// ms.
					if(lastSent != -1){
						lastSent = lastSent + timeInterval;
						currentTime = System.currentTimeMillis();
					}
				}
				AMConnectionPool.closeStatement(rs2);				
				String checkQuery = "select CHECKBOX AS CHECKED from AM_MAS_SERVER where ID ="+serverId; //No I18N
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(checkQuery);
				if(rs1.next()){					
					String checked = rs1.getString("CHECKED");				
					// Mail is sent only when the row's CHECKBOX is "TRUE"; a failure to send is
					// printed and does not stop the timestamp update.
					if(checked.equals("TRUE")){//Report Mail configured to distributed server.
						if(lastSent == -1){
							try{
								com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, -10 ,null, null, rootCause);
							}catch(Exception e){
								e.printStackTrace();
							}	
						}else if(currentTime >= lastSent){
							try{
								com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, -10 ,null, null, rootCause);
							}catch(Exception e){
								e.printStackTrace();
							}	
						}
						// This is stamped only when a mail is sent, so the hour is counted from
						// the last mail.
						if(lastSent == -1 || currentTime >= lastSent){
							lastMailSent = System.currentTimeMillis();
							String updateQuery= "update AM_MAS_SERVER set LASTMAILSENT ='"+lastMailSent+"' where ID ="+serverId; //No I18N
							AMConnectionPool.executeUpdateStmt(updateQuery);
						}
					}
				}
				AMConnectionPool.closeStatement(rs1);
			}
			// Only a plain success reaches here with -1, which resets the throttle so the next
			// failure is mailed without delay.
			if(lastMailSent == -1){
				String updateQuery= "update AM_MAS_SERVER set LASTMAILSENT ='"+lastMailSent+"' where ID ="+serverId; //No I18N
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
			if(reason != null){
				// Any failure with a reason marks every probe module registered on this host as
				// down.
				String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP='false' where HOSTNAME='"+host+"'"; //No I18N
				AMConnectionPool.executeUpdateStmt(probesUpdateQuery);
			}
			// Runs last on every path, storing null-free codes: "1000" for success or broken pipe,
			// "1001" to "1005" for the failures above.
			String errorCodeUpdateQuery= "update AM_MAS_SERVER set STATE ='"+ errorCode +"' where ID ="+serverId; //No I18N
			AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);

		}
		
	}
	
	/**
	 * Method which returns the map containing the information that are needed for setting up things in AAM
	 * @return
	 * @throws Exception
	 */
	public static Map getSynchAlgoInfoForAAM(Map masInfo) throws Exception //No I18N
	{
		// Same as the three-argument form with reports not forced and the server not treated as
		// newly added.
		return getSynchAlgoInfoForAAM(masInfo, false, false);
	}
	
	
	


}
