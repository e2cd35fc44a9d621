package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class EnterpriseUtil {

	/**
	 * A server's number is its allotted global range divided by this. For example, 30000000 /
	 * 10000000 = 3, shown as "name_3" and used to look up its sync key.
	 */
	public static int RANGE = 10000000;
	
	public static boolean isManagedServer = false;
	public static boolean isAdminServer = false;
	
	/**
	 * Shared paging cursor. Each call to GetMinMaxRangeFromAM_managedobjectTable resumes after the
	 * last RESOURCEID returned by any earlier call, and is never reset here.
	 */
	public static String maxResourceId = EnterpriseUtil.START_RESID_RANGE;
	
	/**
	 * With no new rows, minResourceId is null, resourceIdList is empty and maxResourceId keeps its
	 * previous value. Errors are printed and a partial batch is returned.
	 */
	public static Map<String, String> GetMinMaxRangeFromAM_managedobjectTable(String limit){
    	ResultSet rs = null;
     	Map<String, String> mapResult = new LinkedHashMap<String, String>();
     	int count = 0;
     	String minId = null;
     	StringBuilder sb = new StringBuilder();
     	int sbCount = 0;
     	try {
     	    // Strictly greater than the cursor and ascending, so the last row read is the batch
     	    // maximum and no id is returned twice.
     	    String query = "select RESOURCEID from AM_ManagedObject where RESOURCEID>" + maxResourceId + " order by RESOURCEID asc";
     	    query =DBQueryUtil.getTopNValues(query,limit);
     	    rs = AMConnectionPool.executeQueryStmt(query);
     	    while(rs.next()) { 
     		String resId = String.valueOf(rs.getLong("RESOURCEID"));
     	    if(count == 0){
     		minId = resId;
		    }
		    if(sb.length()==0){
            sb.append(resId);
            } else{
            sb.append(",").append(resId);
            }
			// The cursor moves forward row by row, so if reading fails partway, the rows already
			// read are skipped by the next call.
			maxResourceId = resId;
			count++;
     	    }
    	}catch(Exception ex) {
    	    ex.printStackTrace();
     	}finally{
     	    AMConnectionPool.closeResultSet(rs);
     	}
    	mapResult.put("minResourceId", minId);
     	mapResult.put("maxResourceId",maxResourceId);
    	mapResult.put("resourceIdList", sb.toString());
    	return mapResult;
     }
	
	private static List<String> missingMOList =  new ArrayList<String>();
	public static List<String> getMissingMOList() {
		return missingMOList;
	}

	public static void setMissingMOList(List<String> missingMOList) {
		EnterpriseUtil.missingMOList = missingMOList;
	}

	/**
	 * Only an ENABLE value equal to "true" (case-insensitive) gives true. A missing row or an
	 * error gives false.
	 */
	public static boolean getManagedServerSyncState(long serverID){
		boolean managedServerSyncState = false;
		try{
			managedServerSyncState = Boolean.valueOf(DBUtil.getSingleDataFromDB("select ENABLE from AM_MAS_SERVER where ID = "+ serverID));			
		}
		catch(Exception e){
			AMLog.debug("EnterpriseUtil :: getManagedServerSyncState : "+e.getMessage());
		}
		return managedServerSyncState;
	}
	
	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, HashMap<String, String> param, int timeout) {
		// Defaults the submission method to "P".
		return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, "P", param, timeout);		
	}
	
	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, String method, HashMap<String, String> param, int timeout) {
		String host = "", query = "";
		int sslport = 0;
		ResultSet rs = null;
		try {			
			
			query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 AND ALLOTED_GLOBAL_RANGE="+allotedGlobalRange;
			rs = AMConnectionPool.executeQueryStmt(query);
			// If no active server has this range, host stays empty and the port stays 0, yet the
			// request is still attempted.
			if(rs.next()){
				host = rs.getString("HOST");
				sslport = Integer.parseInt(rs.getString("SSLPORT"));
			}
			
			// The sync key is looked up by the server number derived from its allotted global range
			HashMap<String, String> URLProps = param;
			URLProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf((allotedGlobalRange/RANGE)))));
			
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.setFormSubmissionData(method,URLProps);
			urlUtil.setURLResponseLevel(true);
			urlUtil.enableResponseHeader(true);
			urlUtil.setConnectionTimeout(timeout);
			HashMap<String,String> headerProps = new HashMap<String, String>();
			// The same key is sent both as a form field and as a request header.
			headerProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf((allotedGlobalRange/RANGE)))));
			urlUtil.setHeaders(headerProps);
			urlUtil.setSensitiveParamNames(new String[] {"eeSyncKey"});
			HashMap<String, Object> result = null;
			if(!ProxyUtil.isProxyRequired(host)){
				result = urlUtil.getData(host, sslport,true,null,null,servlet,true);
			}
			else {
				result = urlUtil.getData(host, sslport,true,null,null,servlet,true,ProxyUtil.getProxyProps(),true);
			}
			return result;
		}catch (Exception e) {
			AMLog.debug("EnterpriseUtil :: getManagedServerResponseUsingSyncKey() : Exception : "+e.getMessage());
			return null;
		}finally{
		    AMConnectionPool.closeResultSet(rs);
		}
	}
	
		public static String maxRelationshipId = "0";
	
		/**
		 * Same cursor paging as the managed object table, starting from relationship id 0.
		 */
		public static Map<String, String> GetMinMaxRangeFromPcmTable(String limit){
    	ResultSet rs = null;
     	Map<String, String> mapResult = new LinkedHashMap<String, String>();
      	int count = 0;
     	String minRelationshipId = null;
     	StringBuilder sb = new StringBuilder();
     	try {
     	    String query = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>" + maxRelationshipId + " order by RELATIONSHIPID asc";
     	    query =DBQueryUtil.getTopNValues(query,limit);
     	    rs = AMConnectionPool.executeQueryStmt(query);
     	    while(rs.next()) { 
     		String resId = String.valueOf(rs.getLong("RELATIONSHIPID"));
     		if(count == 0){
     	   	    minRelationshipId = resId;
     	   	    sb.append(resId);
     		}else{
     		    sb.append(",").append(resId);				  
     		}
     		maxRelationshipId = resId;
     	   	count++;
     	    }
    	}catch(Exception ex) {
    	    ex.printStackTrace();
     	}finally{
     	    AMConnectionPool.closeResultSet(rs);
     	}
     	mapResult.put("minRelationshipId", minRelationshipId);
     	mapResult.put("maxRelationshipId", maxRelationshipId);
    	mapResult.put("relationshipIdList",sb.toString());
    	return mapResult;
     }
		

		private static List<String> missingPCMList =  new ArrayList<String>();


		public static List<String> getMissingPCMList() {
			return missingPCMList;
		}

		public static void setMissingPCMList(List<String> missingPCMList) {
			EnterpriseUtil.missingPCMList = missingPCMList;
		}
		
		static List<String> missedDowntimeDataList = new ArrayList<String>();
		public static List<String> getMissedDowntimeDataList() {
			return missedDowntimeDataList;
		}
		public static void setMissedDowntimeDataList(List<String> missedDowntimeDataList) {
			EnterpriseUtil.missedDowntimeDataList = missedDowntimeDataList;
		}

		/**
		 * On the admin server, map is filled with path-to-checksum pairs and must not be null. On
		 * a managed server, map holds the admin's checksums, and a path whose checksum differs is
		 * shown in red with Variance "Yes". A path absent from map counts as "No". Any exception
		 * returns null.
		 */
		public static JSONObject getPatches(JsonObject map) {
			try {

				StringBuilder patchesList = new StringBuilder();
				StringBuilder fileChecksumList = new StringBuilder();
				StringBuilder diffFromAdmin = new StringBuilder();
				StringBuilder lastModifiedList = new StringBuilder();
				
				String fs = File.separator;

				String apmHome = System.getProperty("webnms.rootdir") + fs;
				ArrayList<String> list = new ArrayList<>();
				list.add(apmHome + "classes" + fs + "com");
				list.add(apmHome + "WEB-INF" + fs + "classes");

				JSONObject obj = new JSONObject();

				for (String path : list) {
					List<String> filesList = getFilesList(path);
					for (String directory : filesList) {

						File file = new File(directory);

						String lastModified = new java.sql.Date(file.lastModified()).toString();

						directory = directory.replace("\\", "\\\\\\\\");

						// If a path has no "working" segment, indexOf gives -1, substring throws,
						// and the whole method returns null.
						String apmPatch = directory.substring(directory.indexOf("working"));

						String checkSum = fileChecksum(new File(directory));

						// Separators are removed so the key for the same file matches across admin
						// and managed servers.
						String tempPath = apmPatch.replace("\\", "").replace("/", "");

						if (isAdminServer()) {
							map.addProperty(tempPath, checkSum);
						} else if (isManagedServer() && map != null) {
							if (map.get(tempPath) != null && !map.get(tempPath).getAsString().equals(checkSum)) {
								apmPatch = "<a style=\\'color:red\\'>" + apmPatch + "<a>";
								diffFromAdmin.append("Yes<br>");
							} else {
								diffFromAdmin.append("No<br>");
							}
						}

						fileChecksumList.append(checkSum + "<br>");

						patchesList.append(apmPatch + "<br>");

						lastModifiedList.append(lastModified + "<br>");
					}

				}

				// An empty builder means no class files were found under either directory.
				obj.put("Patches", patchesList.length() > 1 ? patchesList.toString() : "No patch file(s)");
				obj.put("Checksum", fileChecksumList.length() > 1 ? fileChecksumList.toString() : "");

				if (isAdminServer() || (isManagedServer() && map != null)) {
					obj.put("Variance", diffFromAdmin);
				}

				obj.put("Modified Date", lastModifiedList.length() > 1 ? lastModifiedList.toString() : "");

				return obj;
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("EnterpriseUtil :: getPatches() : Exception : " + e.getMessage());
				return null;
			}
		}

		/**
		 * Returns the SHA-256 hex digest, or "" if the file cannot be read.
		 */
		public static String fileChecksum(File filepath){
			InputStream fis =  null;
			String checkSum = "";
			try {
				fis = new FileInputStream(filepath);
				checkSum = DigestUtils.sha256Hex(fis);
			}catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("EnterpriseUtil :: fileChecksum() :: file path :: "+filepath+" :: Exception : "+ex.getMessage());
			}finally{
				if(fis != null){
					try {
						fis.close();
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return checkSum;
		}

		/**
		 * Walks recursively and keeps only regular .class files. An unreadable or missing
		 * directory gives an empty list.
		 */
		private static List<String> getFilesList(String directory){
			List<String> list = new ArrayList<>();
			try {
				list = Files.walk(Paths.get(directory))
						.filter(Files::isRegularFile)
						.filter(p -> p.getFileName().toString().endsWith(".class"))
						.map(x -> x.toString())
						.collect(Collectors.toList());
			} catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getFilesList() : Exception : "+e.getMessage());
			}
			return list;
		}

		public static HashMap<String, HashMap<String, String>> getMASList(List<String> serverIDs) {
			ResultSet rs = null;
			PreparedStatement ps = null;
			HashMap<String, HashMap<String, String>> managedserverList = new HashMap<String, HashMap<String, String>>();
			try {
					String query = "SELECT DISPLAYNAME AS NAME, ID AS SERVERID, ALLOTED_GLOBAL_RANGE AS RANGE, STATE AS STATE from AM_MAS_SERVER WHERE SERVERSTATUS=1";
					// If "all" appears anywhere in the list, the ID filter is dropped. Otherwise
					// each ID must parse as a long, or the query fails and an empty map is
					// returned.
					if(!serverIDs.contains("all")) {
						query+=" AND ID"+DBQueryUtil.getInPreparedStmt(serverIDs.size());
						ps = AMConnectionPool.getPreparedStatement(query);
						for(int i=0; i<serverIDs.size(); i++) {
							ps.setLong(i+1, Long.parseLong(serverIDs.get(i).trim()));
						}
						rs = ps.executeQuery();
					}
					else {
						rs = AMConnectionPool.executeQueryStmt(query);
					}
					while(rs.next()){
						HashMap<String, String> list = new HashMap<String, String>();
						list.put("range", rs.getString("RANGE"));
						list.put("displayname", rs.getString("NAME"));
						list.put("state", rs.getString("STATE"));
						managedserverList.put(rs.getString("SERVERID"), list);
					}
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getMASList() : Exception : "+e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			return managedserverList;
		}

		/**
		 * Without SelectedManagedServers[], the local table is stored in request attributes for
		 * page rendering. With it, each selected managed server's values are added as extra
		 * columns and the result is written as JSON.
		 */
		public static void getConfigurationsList(HttpServletRequest request, HttpServletResponse response) {
			PrintWriter out = null;
			try
			{
				JsonObject ALLconfigList = new JsonObject();
				JsonObject configList = new JsonObject();
				
				configList.add("am.webclient.admin.globalsettings.link", new JsonObject());
				configList.add("am.webclient.admin.serversettings.link", new JsonObject());
								
				EnterpriseUtil.getGlobalConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.globalsettings.link"));
				EnterpriseUtil.getServerConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.serversettings.link"));
				
				for (Map.Entry<String, JsonElement> key : configList.entrySet())
				{
					JsonObject temp = configList.getAsJsonObject(key.getKey());
					for (Map.Entry<String, JsonElement> key1 : temp.entrySet())
					{
						JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
						for (Map.Entry<String, JsonElement> key2 : temp1.entrySet())
						{
							try
							{
								JsonObject obj = new JsonObject();
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"), FormatUtil.getString(key.getKey()));
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"), key1.getKey());
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"), key2.getKey());
								JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
								// Defaults are serialised as JSON, and their quotes are stripped
								// for display.
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.config.defaultvalue"), valueObj.get("default").toString().replace("\"",""));
								
								String servertype = isAdminServer() ? FormatUtil.getString("am.webclient.support.systeminformation.adminserver") : (isManagedServer() ? FormatUtil.getString("am.webclient.support.systeminformation.managedserver") : FormatUtil.getString("am.webclient.support.systeminformation.standalone")); 
								
								obj.addProperty(servertype, valueObj.get("value").getAsString());

								// Entries are keyed by config name alone, so a name repeated in
								// another group overwrites the earlier one.
								ALLconfigList.add(key2.getKey(), obj);
							}
							catch (Exception e)
							{
								AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
							}
						}
					}
				}
				boolean isFirst = true;
				StringBuilder errorMessage = new StringBuilder("");

				if(request.getParameterValues("SelectedManagedServers[]")!=null)
				{
					isFirst = false;
					List<String> list = Arrays.asList(request.getParameterValues("SelectedManagedServers[]"));
					HashMap<String, HashMap<String, String>> managedServerMap = getMASList(list);
					for(String id : managedServerMap.keySet())
					{
						HashMap<String, String> mas = managedServerMap.get(id);
						try
						{
							// Only servers in state "1000" are contacted. Others are reported in
							// the error message without a request.
							if("1000".equals(mas.get("state"))) {
								HashMap<String,String> URLProps = new HashMap<String,String>();
								URLProps.put("command", "getConfigList");
								HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf(Long.parseLong(mas.get("range"))), "/servlet/mas_servercmd", URLProps, 60*1000);
								// A null result from a failed request throws here. The per-server
								// catch logs it, and no error text is added for that server.
								int respCode = Integer.parseInt((String)result.get("responsecode"));
								String responsetext = "";
								if(respCode==200)
								{
									responsetext = responsetext +(String)result.get("htmlresponse");
									JsonObject responseObj = new JsonParser().parse(responsetext).getAsJsonObject();
									for (Map.Entry<String, JsonElement> key : responseObj.entrySet())
									{
										JsonObject temp = responseObj.getAsJsonObject(key.getKey());
										for (Map.Entry<String, JsonElement> key1 : temp.entrySet())
										{
											JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
											for (Map.Entry<String, JsonElement> key2 : temp1.entrySet())
											{
												try
												{
													// A config name the local list does not have gives
													// null here. The catch skips it, so only locally
													// known names get a managed server column.
													JsonObject obj = ALLconfigList.getAsJsonObject(key2.getKey());
													obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"), FormatUtil.getString(key.getKey()));
													obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"), key1.getKey());
													obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"), key2.getKey());
													JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
													obj.addProperty(mas.get("displayname"), valueObj.get("value").getAsString());
												}
												catch (Exception e)
												{
													AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
												}
											}
										}
									}
								}
								else
								{
									errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "
											+ FormatUtil.getString("1002", new String[]{mas.get("displayname")+"_"+Long.parseLong(mas.get("range"))/EnterpriseUtil.RANGE}) + "<br>");
								}
							}
							else {
								errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "+ FormatUtil.getString("1002",
										new String[]{mas.get("displayname")+"_"+Long.parseLong(mas.get("range"))/EnterpriseUtil.RANGE}) + "<br>");
							}
						}
						catch (Exception e)
						{
							AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
						}
					}
				}
				JsonArray array = new JsonArray();
				for (Map.Entry<String, JsonElement> key : ALLconfigList.entrySet())
				{
					array.add(key.getValue());
				}

				if(isFirst)
				{
					if(EnterpriseUtil.isAdminServer())
					{
						HashMap<String, HashMap<String, String>> managedServerMap = getMASList(Arrays.asList("all"));
						HashMap<String, String> managedserverList = new HashMap<String, String>();
						HashMap<String,String> temp = null;
						for(String id : managedServerMap.keySet())
						{
							temp = managedServerMap.get(id);
							managedserverList.put(id, temp.get("displayname")+"_"+Long.parseLong(temp.get("range"))/EnterpriseUtil.RANGE);
							// Each inner map is emptied after its display name and range are read,
							// so managedServerMap cannot be reused after this loop.
							temp.clear();
						}
						JSONObject list = new JSONObject(managedserverList);
						request.setAttribute("masList", list);
					}
					JsonObject list = new JsonObject();
					list.add("data", array);
					request.setAttribute("configs", list);
				}
				else
				{
					response.setContentType("text/json");
					response.setCharacterEncoding("UTF-8");
					out= response.getWriter();
					JsonObject managedserverList = new JsonObject();
					managedserverList.add("data", array);
					managedserverList.addProperty("ErrorMessage", errorMessage.toString());
					out.println(managedserverList);
					out.flush();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
			}
			finally{
				if(out!=null){
					out.close();
				}
			}
		}
}
