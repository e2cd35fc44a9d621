package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.EUMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Database helper methods for server configuration, resource lookups, parent/child relations,
 * and SSH and threshold checks.
 */
	public final class DBUtil
	{
		/**
		 * A successful insert adds to this map here; the duplicate-key path does not touch it
		 * directly.
		 */
		private static Map serverConfigMap = new HashMap();
		/**
		 * Null until assigned elsewhere; loadDisableDBIds only appends to it.
		 */
		public static List disableDBIds;
		public static HashMap<String,String> disableJobs;
		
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
	}
