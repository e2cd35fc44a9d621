package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil{

	/**
	 * Each table has its own high-water mark, and only rows with RELATIONID strictly above it are
	 * written. Entity data is further limited to location rows.
	 */
	public static void syncCustomFieldsResMapping(Writer writer, String maxresIdForEntity, String maxresIdForLabel, String maxresIdForList, String maxresIdForText) throws Exception{
		// for AM_MYFIELDS_ENTITYDATA
		String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > "+toNumericId(maxresIdForEntity);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_ENTITYDATA");
		// for AM_MYFIELDS_LABELDATA
		sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > "+toNumericId(maxresIdForLabel);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_LABELDATA");
		// for AM_MYFIELDS_LISTDATA
		sql = "select * from AM_MYFIELDS_LISTDATA where RELATIONID > "+toNumericId(maxresIdForList);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_LISTDATA");
		// for AM_MYFIELDS_TEXTDATA
		sql = "select * from AM_MYFIELDS_TEXTDATA where RELATIONID > "+toNumericId(maxresIdForText);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_TEXTDATA");
	}

	/**
	 * Trimmed and parsed as a long so only a number is ever concatenated into the SQL text. A null
	 * input, or one like "12a", throws before any query runs. For example, " 42 " becomes 42.
	 */
	private static long toNumericId(String value) {
		return Long.parseLong(value.trim());
	}

	public static void syncVMGuestOsMapppingTable(Writer writer, String resId) throws Exception{
		String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+toNumericId(resId);
		writeSimpleSQL(sql, writer, "AM_VM_GUESTOSMAPPING");
	}
	public static void syncEC2InstanceOsMapppingTable(Writer writer, String resId) throws Exception{
		String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+toNumericId(resId);
		writeSimpleSQL(sql, writer, "AM_Amazon_EC2InstanceOSMAPPING");
	}

	@SuppressWarnings({ "unchecked" })
	public static void synchDeletes (Writer writer) throws Exception {

		boolean error = false;
		File commands = null;
		FileInputStream fis = null;
		try {
			// Keys are stored in local resource id
			// Verifing whether the resource id is within the range of MAS , if so only will add the key to properties
			int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			int idRange = EnterpriseUtil.RANGE;
			int masEndResId = masStartResId + idRange;

			commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			if (commands.exists()) {
				Properties prop = new Properties();
				fis = new FileInputStream(commands);
				prop.load(fis);

				String id="";
				// A set drops repeated ids, but the order of the written list is not kept.
				HashSet<String> tempId = new HashSet<>();
				if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey) ){
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);

					StringTokenizer tokenizeId = new StringTokenizer(id,",");
					while(tokenizeId.hasMoreTokens()){
						String idToDelete = tokenizeId.nextToken();

						// A non-numeric token throws here, which sets error and leaves the file in
						// place for the next run.
						if(Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete)< masEndResId ){
							tempId.add(idToDelete);
						}

					}
					AMLog.logSyncDebug("Monitors to be deleted in Admin : "+tempId);
				}

				String act= "";
				HashSet<String> tempAct = new HashSet<>();
				if(prop.containsKey(EnterpriseUtil.deleteBAKey)){
					act = prop.getProperty(EnterpriseUtil.deleteBAKey);

					StringTokenizer tokenizeAct = new StringTokenizer(act,",");
					while(tokenizeAct.hasMoreTokens()){
						String MGidToDelete=tokenizeAct.nextToken();

						if(Integer.parseInt(MGidToDelete) >= masStartResId &&  Integer.parseInt(MGidToDelete)< masEndResId){
							tempAct.add(MGidToDelete);
						}

					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin : "+tempAct);
				}

				String resId="";
				HashSet<String> resourceId = new HashSet<>();
				if(prop.containsKey(EnterpriseUtil.deleteUnknowMonitorOrGroup)){
					resId = prop.getProperty(EnterpriseUtil.deleteUnknowMonitorOrGroup);

					StringTokenizer tokenizeAct = new StringTokenizer(resId,",");
					while(tokenizeAct.hasMoreTokens()){
						String resIdToDelete=tokenizeAct.nextToken();

						if(Integer.parseInt(resIdToDelete) >= masStartResId &&  Integer.parseInt(resIdToDelete)< masEndResId){
							resourceId.add(resIdToDelete);
						}

					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin (special delete): "+resourceId);
				}

				// All three keys are always written once the file exists, even with an empty value
				// such as "key=".
				writer.write(EnterpriseUtil.deleteMonitorsKey+"="+String.join(",",tempId)+"\n");
				writer.write(EnterpriseUtil.deleteBAKey+"="+String.join(",",tempAct)+"\n");
				writer.write(EnterpriseUtil.deleteUnknowMonitorOrGroup+"="+String.join(",",resourceId)+"\n");

			}
		} catch (Exception e) {
			error = true;
			AMLog.logSyncErr("Exception in synching deletes",e);
		} finally {
			try {
				if (fis != null)
				{ fis.close(); }
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// the delete details file is removed only when it was handled without errors
			if (!error)
			{ try {
				commands.delete();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			}
		}
	}

	public static List getDistributedServers() throws Exception {
		return getDistributedServers(-1,false);	
	}

	public static String getManagedServerNameWithPort(String resourceId){
		String hostName = "Admin Server";
		String displayName = "Admin Server";
		String port  = "";
		if (!EnterpriseUtil.isAdminServer()) return displayName;
		try {
			// Ids below Constants.RANGE keep the "Admin Server" name. Lookup failures also fall
			// back to it.
			if(Integer.parseInt(resourceId) >= Constants.RANGE){
				Map jobInfo = getDistributedServer(Integer.parseInt(resourceId));
				displayName =  (String) jobInfo.get("DISPLAYNAME");
			}

		} catch (Exception e) {
			AMLog.logSyncErr("Exception while querying Manager Server Info",e);
		}
		return displayName;
	}
	public static List getDistributedServers(int masID) throws Exception {
		return getDistributedServers(masID,false);
	}

	/**
	 * A masID of -1 selects only servers with SERVERSTATUS=1. Otherwise the id is matched against
	 * ALLOTED_GLOBAL_RANGE or ID depending on the flag. Query errors are printed, and whatever
	 * rows were read so far are returned.
	 */
	public static List getDistributedServers(int masID,boolean useAllottedRangeColumn) throws Exception {

		ResultSet rs = null;
		String sql = "select * from AM_MAS_SERVER";
		if (masID != -1 && useAllottedRangeColumn) {
			sql = sql + " where ALLOTED_GLOBAL_RANGE="+masID;		
		}else if (masID != -1) {
			sql = sql + " where ID="+masID;
		}
		else if (masID == -1) {
			sql = sql + " where SERVERSTATUS=1";
		}
		// API keys are loaded before the server rows. If this query fails, the map stays empty and
		// every server gets an empty APIKEY.
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer, String> idApiKeyMap = new HashMap<>();
		try{
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next()){
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {
			rs = AMConnectionPool.executeQueryStmt(sql);

			Map ammon = null;
			while (rs.next()) {
				ammon = new HashMap();
				ammon.put("ID", rs.getString("ID"));
				ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
				ammon.put("HOST", rs.getString("HOST"));
				ammon.put("PORT", rs.getString("PORT"));
				ammon.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				ammon.put("SSLPORT", rs.getString("SSLPORT"));
				ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
				// SERVERID is derived from the allotted range, not copied from the ID column. The
				// API key map is keyed by that derived index.
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				ammon.put("SERVERID", String.valueOf(masId));
				String apiKey = idApiKeyMap.get(masId);
				ammon.put("APIKEY", apiKey != null?apiKey:"");
				ammon.put("MONITORSCOUNT", rs.getString("MONITORSCOUNT"));
				ammon.put("LOADFACTOR", rs.getString("LOADFACTOR"));
				ammon.put("ENABLE", rs.getString("ENABLE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("SERVERSTATUS", rs.getString("SERVERSTATUS"));
				ammon.put("LASTDC", rs.getString("LASTDC"));
				list.add(ammon);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}

	public static Map getManagedServerDetails(int serverID){
		Map mapToReturn = null;
		try {
			// An empty result makes get(0) throw, so null is returned instead.
			mapToReturn =  (Map)getDistributedServers(serverID).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapToReturn;
	}

	/**
	 * The cached server list is used first, and the table is queried only when that list is null
	 * or empty. The match is half-open: with ALLOTED_GLOBAL_RANGE 3000 and a RANGE of 1000, ids
	 * 3000 to 3999 match and 4000 does not. Returns null when no server covers the id.
	 */
	public static Map getDistributedServer(int resourceID) throws Exception {
		List list = EnterpriseUtil.getListOfManagedServerInfo();
		if(list == null || list.isEmpty()){
			list = getDistributedServers();
		}
		Map map = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map = (Map) list.get(i);
			int range = Integer.parseInt((String) map.get("ALLOTED_GLOBAL_RANGE"));
			if (resourceID >= range && resourceID < (range + Constants.RANGE)) {
				return map;
			}
		}
		return null;
	}
	public static int getMasIDfromResourceid(int resid){
		int masid=-1;
		try {
			// A null map or non-numeric ID ends up in the catch, so -1 means no owning server was
			// found.
			Map serverDetails=getDistributedServer(resid);
			masid=Integer.valueOf((String)serverDetails.get("ID"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return masid;
	}

	public static void setLicenseStatusInMASServer(){
		try{
			AMConnectionPool.getInstance();
			// Every server marked TRUE is set to FALSE in one statement.
			String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='FALSE' where LICENSESTATUS='TRUE'"; 
			AMConnectionPool.executeUpdateStmt(updateQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void doSynchingJob(Map masInfo,long startTime) throws Exception {
		doSynchingJob(masInfo, startTime, false, false);	
	}

	public static void doSynchingJob(Map masInfo,long startTime,boolean synchReportsTableNow,boolean newlyAdded) throws Exception {
		doSynchingJob(masInfo, startTime, false, false, "false");	
	}

	public static void doSynchingJob(Map masInfo,long startTime,boolean synchReportsTableNow,boolean newlyAdded,String alertsOnly) throws Exception {
		doSynchingJob(masInfo, startTime, false, false,alertsOnly,false);
	}


}
