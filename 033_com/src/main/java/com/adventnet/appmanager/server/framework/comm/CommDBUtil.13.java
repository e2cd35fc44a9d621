package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HotFixMgmtUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommDBUtil {

	public static HashMap getHostandURI(String url){
		HashMap<String,String> map = new HashMap<String,String>();
		try {			
			Pattern pat = Pattern.compile("([https|http]+\\:\\/\\/+[^\\/]*)(.*)");
			Matcher match = pat.matcher(url);
			if(match.matches()){
				map.put("hostport", match.group(1));
				map.put("uri", match.group(2));
			}
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
		return map;		
	}

	public static int deleteApplications(String[] applications)
			throws Exception {
		Connection con = null;
		Statement ps = null;
		Long idLong = null;
		try {
			con = AMConnectionPool.getConnection();
			ps = con.createStatement();
			for (int i = 0; (applications!=null) && i < applications.length; i++) {
				idLong = Long.parseLong(applications[i]);
				ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID ="
						+ idLong);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID="
						+ idLong);
				ps.addBatch("delete from AM_ManagedObject where RESOURCEID="
						+ idLong);
				ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID="
						+ idLong);
				ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="
						+ idLong);
				ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="
						+ idLong);
				ps.addBatch("delete from Alert where  SOURCE=" + idLong);
				ps.addBatch("delete from Event where SOURCE=" + idLong);
				ps
						.addBatch("delete from AM_ManagedObjectHistoryData where RESID="
								+ idLong);
				if (com.adventnet.appmanager.util.Constants.isIt360) {
					ps
							.addBatch("delete from AM_ManagedObjectData where RESID="
									+ idLong);
				}
				ps.addBatch("delete from AM_MO_DowntimeData where RESID="+ idLong);
				
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + idLong);
				
				ArrayList<String>list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
				
				if(list!=null){
					for(String tableName : list){
				    	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				    	if(tableName_Verified == null)
				    	{
				    		AMLog.debug("CommDBUtil::deleteApplications() :: Invalid Table name: "+tableName+". Hence skipping.");
				    		continue;
				    	}
				    	ps.addBatch("delete from "+tableName_Verified+" where RESID="+idLong);
				    }
				}
				
				FaultUtil.deleteEventFromCache(applications[i]);
			}
			ps.executeBatch();

		} catch (SQLException se) {
			AMLog.logSyncErr("Exception while delete application",se);
			return se.getErrorCode();
		} catch (Exception e) {
			AMLog.logSyncErr("Exception while delete application",e);
			return -404;
		} finally {
			try {
			if (ps != null) {
				ps.close();
			}
			} catch(Exception ee) {
				AMLog.logSyncErr("Deletion failed due to below exception",ee);
			}
		}
		return 1;
	}
	
	public static int getTotalMonitorCountInAdminServer() throws Exception{
		return getTotalMonitorCountInAdminServer(false);
		}
	public static int getTotalMonitorCountInAdminServer(boolean checkforSupressAlert) throws Exception{
			return getTotalMonitorCountInAdminServer(checkforSupressAlert,false);
	}
	public static int getTotalMonitorCountInAdminServer(boolean checkforSupressAlert, boolean allowFreeEdition) throws Exception{
		int total =-1;
		int supressedMonitors =0;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = free.getUserType();
		if(usrtype.equals("R") || allowFreeEdition)
		{
			String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERTYPE='PY'";
			ResultSet rs =null;
			try{
				rs  = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					total = rs.getInt("TOTALMONITORS");
				}
				if(checkforSupressAlert){
					supressedMonitors =  getSuppressedMonitors_withoutNatives();
				} 
			
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return total+supressedMonitors;
	}
	
	public static int getSuppressedMonitors_withoutNatives()
    {
	    String PREFIX = "select count(resid) as SUPRESSALERTS from AM_UnManagedNodes where SUPPRESSTYPE=1 ";
	    String NATIVE_IDS = "select VALUE as NativeId from AM_GLOBALCONFIG where name like 'am.diagnostics.mas.ids.nativemonitors%'";
	    StringBuilder builder = new StringBuilder();
	    StringBuilder query1=new StringBuilder();
	    int supressedMonitors=0;
		ResultSet rs1=null,rs2=null;
		PreparedStatement getNativeIds=null;
		builder = builder.append(NATIVE_IDS);
		List<String> nativeIdList =new ArrayList<String>();
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(builder.toString());
	        if(rs1.next())
	        {
	         nativeIdList.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId"))) ;
	        }
	        query1=query1.append(PREFIX);
	        if(nativeIdList.size()>0){
	        	query1.append("and resid"+" not"+DBQueryUtil.getInPreparedStmt(nativeIdList.size()));
	        
	       }
	        getNativeIds = AMConnectionPool.getPreparedStatement(query1.toString());
	        int i;
	        for( i=0;i<nativeIdList.size();i++)
	        {
	            getNativeIds.setInt(i+1,Integer.parseInt(nativeIdList.get(i).trim()));
	        }
	        rs2 =AMConnectionPool.executeQuery(getNativeIds);
	        if (rs2.next()) {
	              supressedMonitors = rs2.getInt("SUPRESSALERTS");
	            
	          }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			 AMConnectionPool.closeResultSet(rs1);
			 AMConnectionPool.closeResultSetandPrepStmt(rs2, getNativeIds);
	    }
        return supressedMonitors;
  }
	
	public static int getSuppressedMonitors(){
		String query = "select count(resid) as SUPRESSALERTS from AM_UnManagedNodes where SUPPRESSTYPE=1";
		int supressedMonitors =0;
		ResultSet rs1 =null;
		try{
			rs1  = AMConnectionPool.executeQueryStmt(query);
			if(rs1.next()){
				supressedMonitors = rs1.getInt("SUPRESSALERTS");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			 AMConnectionPool.closeResultSet(rs1);
		}
		return supressedMonitors;
	}
	
	private static ArrayList getTableList(String  tablenames){
		ArrayList tableList = new ArrayList();
		try{
			StringTokenizer tableTokenizer = new StringTokenizer(tablenames,",");
			while(tableTokenizer.hasMoreTokens()){
				tableList.add(tableTokenizer.nextToken());
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		return tableList;
	}
	
	/******************************************************************************************
	 * THIS METHOD WILL BE CALLED WHEN THERE IS A CHANGE IN ASSOCIATION OF MONITORGROUP IN 
	 * ADMINSERVER AND MONITORS IN MANAGED SERVER, SO THIS WILL SEND THE ASSOCIATED MANAGED 
	 * SERVER IDs/ALOTTED RANGE OF THE MONITORGROUP TO MANAGEDSERVER 
	 * @param masInfo
	 * @throws Exception
	 ******************************************************************************************/
	private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception{
		boolean firstTime = masInfo.get("firstTime") !=null ? true : false;
		String masHost = (String)masInfo.get("HOST");
		String serverName = (String)masInfo.get("SERVERNAME");
		if(IPV6Util.isIPV6Address(masHost)){
			masHost = "["+masHost+"]";
		}
		String masSSL_Port = (String)masInfo.get("SSLPORT");
		String state = (String)masInfo.get("STATE");
		String allotedRange = (String)masInfo.get("alottedRangeForMas");
		String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange))+"";
		if(firstTime || state.equals("1002") || state.equals("1003") || state.equals("1004") || state.equals("1005") ){
			//monitorGroup ID -> monitors of this Managed Server associated with it
			JSONObject jsObj = new JSONObject();
			
			//the list of monitorGroups configured means a list of monitorgroups created in the admin
			ArrayList<String> list =  DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
			int size = list.size();
			try{
				for(int i=0;i<size;i++){
					String monitorGroupID = (String)list.get(i);
					//getting  <managedServer ID/monitors associated in each monitorGroup>
					Hashtable<String,JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID,allotedRange);
					//<monitorGroup ID,monitor associatedDetails>
					//checking if mgTable has any entry for this managedserver, only if it has any entry it will be added in 
					//the resourceList, else its managedserver id won't have any association
					JSONArray resourceList = (JSONArray)mgTable.get(masID);
					jsObj.put(monitorGroupID,resourceList);
				}
			}catch(JSONException jse){
				jse.printStackTrace();
				return;
			}
			ObjectInputStream in = null;
			HTTPResponse ress = null;
			String servletUrl = "https://"+masHost+":"+masSSL_Port+"/servlet/SyncMonitorInAdminMG";
			try{
				Properties formProps = new Properties();
				formProps.setProperty("operation","3");
				formProps.setProperty("resourceList", jsObj.toString());
				ress = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl,"Post",formProps, null, 0);
				ress.getStatusCode(); 
				in = new ObjectInputStream(ress.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in response");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in response");
					}
				};
		       	String resultStr = (String)in.readObject();
		       	boolean result = Boolean.parseBoolean(resultStr);
		       	if(!result){
		       		AMLog.logSyncDebug("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port);
		       	}
			}catch(Exception e){
				AMLog.logSyncDebug("CommDBUtil : send_AdminMG_Associcated_MASMonitors_ForDependency - Error while connecting to "+servletUrl+". Error message : "+e.getMessage());
				throw e;
			}finally{
	        	try{
	        	if(in != null){
	        			in.close();
	        		}
	        	}catch (Exception e) {
					AMLog.logSyncErr(e.getMessage(),e);
				}
	        	if(ress != null){
	        		ress.releaseConnection();
	        	}
			}
		}
	}
	
	static Map<String, String> getHotfixProps(String masId) {
		Map<String, String> toRet = new HashMap<String, String>(20);
		String hotfixQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXTIMESTAMPDETAILS where masid = ?";
		String timestampMax = "";
		Long timeStampMaxLong = null;
		try{
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<String, String>();
			psQueryMap.put("I", masId);
			linkedlist.add(psQueryMap);
			timestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixQry, linkedlist);
			timestampMax = (timestampMax == null) ? "0" : timestampMax;
			timeStampMaxLong = Long.parseLong(timestampMax);
			toRet.put("hotfix_maxTimestamp", timestampMax);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String hotfixQry1 = "select * from AM_HOTFIXDETAILS where UPGRADE_TIMESTAMP > "+ timeStampMaxLong + " and DOWNLOADSTATUS = 'COMPLETED' and UPGRADESTATUS = 'COMPLETED'";
		ResultSet rs1 = null;
		String packageName = "";
		String checksum = "";
		String timeStampfromDB = "";
		String packageNameComma = "";
		String checksumComma = "";
		String timestampComma = "";
		boolean firstInsert = true;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(hotfixQry1);
			while (rs1.next()) {
				packageName = rs1.getString(2);
				checksum = rs1.getString(5);
				timeStampfromDB = rs1.getString(6);
				if (firstInsert) {
					packageNameComma = packageName;
					checksumComma = checksum;
					timestampComma = timeStampfromDB;
					firstInsert = false;
				} else {
					packageNameComma += "," + packageName;
					checksumComma += "," + checksum;
					timestampComma += "," + timeStampfromDB;
				}
			}
			toRet.put("hotfix_packageName", packageNameComma);
			toRet.put("hotfix_checksum", checksumComma);
			toRet.put("hotfix_timestamp", timestampComma);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs1);
		}
		return toRet;
	}

	public static void synchHotfixDetails(Writer sw, Map algoInfo) {
		String serverID = (String) algoInfo.get("serverID");
		String serverType = (String) algoInfo.get("serverType");
		String packageNameComma = (String) algoInfo.get("hotfix_packageName");
		String checksumComma = (String) algoInfo.get("hotfix_checksum");
		String timestampComma = (String) algoInfo.get("hotfix_timestamp");
		String timestampMax = (String) algoInfo.get("hotfix_maxTimestamp");
		String packageName[] = null;
		if (!packageNameComma.equalsIgnoreCase("")) {
			packageName = packageNameComma.split(",");
		}
		String checksum[] = null;
		if (!checksumComma.equalsIgnoreCase("")) {
			checksum = checksumComma.split(",");
		}
		String timestamp[] = null;
		if (!timestampComma.equalsIgnoreCase("")) {
			timestamp = timestampComma.split(",");
		}
		SWMgmtUtil.getRunningBuildNumber();
		if (packageName != null) {
			int id = 0;
			try {
				id = Integer.parseInt(serverID);
			} catch (NumberFormatException num) {
				num.printStackTrace();
			}
			for (int i = 0; i < packageName.length; i++) {
				String hotfixDetailsQuery2 = "select count(*) as COUNT from AM_HOTFIXDETAILS where serverID="+serverID+" and PACKAGENAME='"+packageName[i]+"'";
				int totalCount = 0;
				ResultSet rs = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(hotfixDetailsQuery2);
					if (rs.next()) {
						totalCount = rs.getInt("COUNT");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
				
				if (totalCount == 0) {
						String hotfixDetailsQuery = "";
						String currentPackageName = packageName[i];
						String currentChecksum = checksum[i];
						String currentTimestamp = timestamp[i];
						hotfixDetailsQuery = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values ('"+serverID+"','"+currentPackageName+"','STARTED','NONE','"+currentChecksum+"',"+currentTimestamp+")";
						HotFixMgmtUtil.updateHotfixDetails(hotfixDetailsQuery);
						SWMgmtUtil.insertServeridIP(id, serverType, null);
				}
			}
		}
		String hotfixlatestTimestampDetailsQuery = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS order by UPGRADE_TIMESTAMP desc";
		String newTimestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixlatestTimestampDetailsQuery, null);
		if (newTimestampMax != null) {
			String hotfixTimestampDetailsQuery = "";
			if (timestampMax.equalsIgnoreCase("0")) {
				hotfixTimestampDetailsQuery = "insert into AM_HOTFIXTIMESTAMPDETAILS (MASID, UPGRADE_TIMESTAMP) values ('"+ serverID + "'," + newTimestampMax + ")";
			} else {
				hotfixTimestampDetailsQuery = "update AM_HOTFIXTIMESTAMPDETAILS set UPGRADE_TIMESTAMP="+ newTimestampMax + " where MASID = " + serverID;
			}
			try {
				sw.write(hotfixTimestampDetailsQuery + ";\n");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	
	static Map<String, String> getSWSynchProps(String masId)
	{
		Map<String,String> toRet = new HashMap<String, String>(20);
		String swSynchPropsQry1 = "Select RUNNINGVERSION, CHECKSUM, PACKAGENAME from SWDetails where SERVERID=1";
		
		String swSynchPropsQry2 = "Select DOWNLOADSTATUS,UPGRADESTATUS,SYNCHSTATUS,RUNNINGVERSION,BACKUPREQUIRED from SWDetails where SERVERID="+Integer.parseInt(masId);
		
		String currentActiveQry = "select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'";
		
		String version = SWMgmtUtil.getRunningBuildNumber();
		
		String synchStatus= SWMgmtUtil.getSynchStatus(version);
		String centralRunningVerison = "";
		String masRunningVersion = "";
		ResultSet rs1 =null;
		ResultSet rs2 =null;
		ResultSet rs3 =null;
		try
		{
			rs1  = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			if(rs1.next())
			{
				centralRunningVerison = rs1.getString(1);
				toRet.put("central_version",centralRunningVerison);
				toRet.put("central_chksum",rs1.getString(2));
				toRet.put("central_pkgname",rs1.getString(3));
			}
			else
			{
				AMLog.logSyncDebug("CommDBUtil.getSWSynchProps : No entry in SWDetails for Admin. Hence sending default admin version : "+version+" to Mas Server ID : "+masId);
				centralRunningVerison = version;
				toRet.put("central_version",version);
				toRet.put("central_chksum","UNKNOWN");
				toRet.put("central_pkgname","");
			}
			rs2  = AMConnectionPool.executeQueryStmt(swSynchPropsQry2);
			if(rs2.next())
			{
				toRet.put("downloadStatus",rs2.getString(1));
				toRet.put("upgradeStatus",rs2.getString(2));
				toRet.put("synchStatus",synchStatus);
				toRet.put("backupRequired",rs2.getString(5));
				masRunningVersion = rs2.getString(4);
				toRet.put("masRunningVersion",masRunningVersion);
				if(centralRunningVerison.equals(masRunningVersion)){
					toRet.put("synchStatus","ENABLED");
				}
	        }
			rs3  = AMConnectionPool.executeQueryStmt(currentActiveQry);
			if(rs3.next())
			{
				toRet.put("admin_host",com.adventnet.appmanager.util.Constants.getAppHostName());
				toRet.put("admin_port",rs3.getString(2));
				toRet.put("admin_protocol",rs3.getString(3));
				
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closeStatement(rs2);
				AMConnectionPool.closeStatement(rs3);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return toRet;
	}

}
