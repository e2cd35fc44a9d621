package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Host resource monitor: disk I/O rates, AIX LPAR and Solaris zone command output
// parsing, resource details, cron availability checks and command execution.
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

	private static ApplnDataCollectionAPI dcApi = null;
	private static HostResourceUtil hrUtil = null;
	private long getDiskIOMetricRate(String metric, String currentPolledValue, HashMap<String, Long> moRawData, long interval) {
		long rate=-1;
		long lastCollectedValue = (moRawData == null ? -1 : (Long)moRawData.getOrDefault(metric, (long)-1) );
		if(lastCollectedValue != -1){
			try{
	    		long currentValue = Long.parseLong(currentPolledValue);
	    		rate = Math.abs(currentValue - lastCollectedValue)/interval;
			}catch (Exception e) {
				AMLog.serverErr("DiskIO :: getDiskIOMetricRate :: "+metric+" :: polled:"+currentPolledValue+" :: lastPolled:"+lastCollectedValue+" :: rawData:"+moRawData);
				e.printStackTrace();
			}
    	}
    	return rate;
	}

	private static HashMap<Integer, HashMap<String, Long>> getDiskIORawData(int serverMonitorID, long collectionTime) {
		HashMap<Integer, HashMap<String, Long>> polledData = new HashMap<Integer, HashMap<String, Long>>();
		if(collectionTime == 0) {
			return polledData;
		}
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCEID, THROUGHPUT_OLD, TRANS_OLD, READS_OLD, WRITES_OLD "
					+ "FROM AM_PARENTCHILDMAPPER PCM INNER JOIN HostDiskIODataCollected MO "
					+ "ON PCM.PARENTID="+serverMonitorID+" AND PCM.CHILDID=MO.RESOURCEID AND MO.COLLECTIONTIME="+collectionTime+";";
			rs = AMConnectionPool.executeQueryStmt(query);
			String value = "";
			while(rs.next()) {
				int moID = rs.getInt(1);
				HashMap<String, Long> rowData = new HashMap<String, Long>();
				value = rs.getString("THROUGHPUT_OLD");
				rowData.put("Throughput", (value == null ? -1 : Long.parseLong(value)));
				value = rs.getString("TRANS_OLD");
				rowData.put("TransfersPerSecond", (value == null ? -1 : Long.parseLong(value)));
				value = rs.getString("READS_OLD");
				rowData.put("ReadsPerSecond", (value == null ? -1 : Long.parseLong(value)));
				value = rs.getString("WRITES_OLD");
				rowData.put("WritesPerSecond", (value == null ? -1 : Long.parseLong(value)));
				polledData.put(moID, rowData);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return polledData;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private long getAIXCPUUtilization(Vector<String> output, String resourceName){

		float cpuUtilization = -1;
		try {
			int configLineNumber = getLineNumber1(output, "System configuration:");
			if (configLineNumber == -1) {
				configLineNumber = getLineNumber1(output, "type=");
			}
			if(configLineNumber != -1){
			String configLineOutput = (String) output.get(configLineNumber - 1);
			String dataLineOutput = (String) output.get(configLineNumber + 5);

			StringTokenizer tokeniz = new StringTokenizer(configLineOutput, " ");
			String[] splitOutput = dataLineOutput.trim().split(" ");
			Vector<String> outputVector = new Vector<String>();
			for(String out: splitOutput){
				if(out.trim().length()>0)
					outputVector.add(out.trim());
			}
			String metrics = "";
			boolean isSMTOn = false;
			boolean isShared = false;
			boolean isUNCapped = false;
			int cpu = -1;
			int smtValue = 1;
			float ent = -1;
			float physc = -1;
			float  maxCPU =-1;
			physc = Float.parseFloat(outputVector.get(4).replaceAll(",","."));
			while (tokeniz.hasMoreTokens()) {
				metrics = tokeniz.nextToken();
				if (metrics.contains("type") && (metrics.contains("Dedicated")
						|| metrics.contains("dedicated"))) {
					return -1;
				} else if (metrics.contains("smt") && metrics.contains("On")) {
					isSMTOn = true;
				} else if (metrics.contains("smt") && !metrics.contains("On")) {
					try{
					String[] token = metrics.split("=");
					smtValue = Integer.parseInt(token[1]);
					}catch(Exception ex){
						smtValue = 1;
					}
					
				} else if (metrics.contains("type") && metrics.contains("Shared")) {
					isShared = true;
				} else if (metrics.contains("mode") && metrics.contains("Uncapped")) {
					isUNCapped = true;
				} else if (metrics.contains("lcpu")) {
					String[] token = metrics.split("=");
					cpu = Integer.parseInt(token[1]);
				} else if (metrics.contains("ent")) {
					String[] token = metrics.split("=");
					ent = Float.parseFloat(token[1].replaceAll(",","."));
				}
			}
			if (isSMTOn) {
				cpu = cpu / 2;
			} else {
				cpu = cpu / smtValue;
			}
			if (isShared) {
				if (isUNCapped) {
					maxCPU = (float) cpu;
				} else if (!isUNCapped) {
					maxCPU = ent;
				}
			}
			cpuUtilization = (physc * 100) / (float) maxCPU;
			AMLog.serverOut("LPAR CpuUtilization is ------>"+cpuUtilization+"        resourceName:  "+resourceName);
			}
		} catch (Exception e) {
			AMLog.serverErr("<--------LPAR CpuUtilization parsing failed------->        resourceName:  "+resourceName);
			ApplnLogManager.APPLNERR.fail("Exception occurred while getting AIX CPU Util using LPAR cmd for resource "+resourceName+" and output "+output, e);
			return -1;
		}

	long toReturn = (long)Math.rint(cpuUtilization);
	if((toReturn < 0) || (toReturn > 100))
		return -1;
	return toReturn;
}

	private static Vector getSolarisZonesOutput(Vector output){
		Vector parsedOutputLines = new Vector();
		String line= null;
		int zoneOutputLineNo = -1;
		AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: output before pasring: "+output);
		
		try{
			for(int i=0;i<output.size();i++){
				line = (String) output.get(i);
				line = line.trim();
				if(line.startsWith("total:") && line.indexOf("used:")>0){
					parsedOutputLines.add(line);
				}
				if(line.startsWith("ZONEID") && line.indexOf("MEMORY")>0 && line.indexOf("CPU")>0){
					parsedOutputLines.add(line);
					zoneOutputLineNo = i;
				}else if(zoneOutputLineNo != -1){
					if(line.startsWith("0")){
						parsedOutputLines.clear();
						parsedOutputLines.addAll(output.subList(0, zoneOutputLineNo-1));
						break;
					}
					parsedOutputLines.add(line);
				}
			} 
		}catch(Exception ex){
			ex.printStackTrace();
		}
		AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: output after pasring: "+parsedOutputLines+"          zoneOutputLineNo::::"+zoneOutputLineNo);
		if(zoneOutputLineNo == -1 || parsedOutputLines == null || parsedOutputLines.size()==0)
			return output;
		else
			return parsedOutputLines;
	}

	@SuppressWarnings("deprecation")
	public HashMap<String, Object> getResourceProperties(Integer resId, HostDetails hostDetails) throws Exception {
		PreparedStatement ps = null;
		ResultSet rSet = null;
		HashMap<String, Object> resInfo = new HashMap<String, Object>();
		dcApi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		String osType = hostDetails.getResourceType();
		String rType = hostDetails.getResourceType();
		Properties hostProps = hostDetails.getProperties();
		if(Constants.vmTypes.contains(hostDetails.getCategory())) {
			rType = hostDetails.getCategory();
			hostDetails.setResourceName(hostDetails.getDisplayName());
			if("KVMVirtualMachine".equalsIgnoreCase(rType) ||"NutanixVirtualMachine".equalsIgnoreCase(rType) ){
				if("Windows".equalsIgnoreCase(osType)){
					osType="Windows 10";
				}
			}
		}

		try {
			String query = "SELECT ahels.STATUS, ahi.ISKERBEROS,  ahi.*,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING, "+DBQueryUtil.decodeBytes("AUTHPASSWORD")+" AS AUTHPASSWORDSTRING, "+DBQueryUtil.decodeBytes("PRIVPASSWORD")+" AS PRIVPASSWORDSTRING  FROM  AM_HOSTINFO ahi LEFT JOIN AM_HOSTEVENTLOGSTATUS ahels on ahels.RESOURCEID=ahi.RESOURCEID WHERE ahi.RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resId);
			rSet = AMConnectionPool.executeQuery(ps);

			if (rSet.next()) {
				String mode = rSet.getString("MODE");
				resInfo.put("MODE", mode);
				resInfo.put("TIMEOUT", rSet.getInt("TIMEOUT"));

				if (mode.equals("SNMP")) {
					resInfo.put("SNMPPORT", rSet.getInt("SNMPPORT"));
					String snmpVersion = rSet.getString("SNMPVERSION");

					if ("v3".equalsIgnoreCase(snmpVersion)) {
						resInfo.put("SNMPVERSION", rSet.getString("SNMPVERSION"));
						resInfo.put("SNMPUserName", rSet.getString("USERNAME"));
						resInfo.put("contextName", rSet.getString("CONTEXTNAME"));
						resInfo.put("securityLevel", rSet.getString("SECURITYLEVEL"));
						resInfo.put("authProtocol", rSet.getString("AUTHPROTOCOL"));
						resInfo.put("privProtocol", rSet.getString("PRIVPROTOCOL"));
						if (DBQueryUtil.isPgsql()) {
							if (rSet.getBytes("AUTHPASSWORDSTRING") != null) {
								resInfo.put("authPassword", new String(rSet.getBytes("AUTHPASSWORDSTRING")));
							}
							if (rSet.getBytes("PRIVPASSWORDSTRING") != null) {
								resInfo.put("privPassword", new String(rSet.getBytes("PRIVPASSWORDSTRING")));
							}
						} else {
							resInfo.put("authPassword", rSet.getString("AUTHPASSWORDSTRING"));
							resInfo.put("privPassword", rSet.getString("PRIVPASSWORDSTRING"));
						}
					} else {
						resInfo.put("SNMPCOMMUNITY", rSet.getString("SNMPCOMMUNITYSTRING"));
						resInfo.put("SNMPVERSION", "v2");
					}

				} else if (mode.equals("WMI")) {
					resInfo.put("STATUS", rSet.getBoolean("STATUS"));
					resInfo.put("kerberos_status", rSet.getBoolean("ISKERBEROS"));
					hostProps.setProperty("userName", "\"" + hostProps.getProperty("userName") + "\"");
					hostProps.setProperty("password", "\"" + hostProps.getProperty("password") + "\"");
				} else {
					resInfo.put("TELNETPORT", rSet.getInt("TELNETPORT"));
					resInfo.put("PORT", rSet.getInt("TELNETPORT"));
					resInfo.put("userName", hostProps.getProperty("userName"));
					resInfo.put("password", hostProps.getProperty("password"));
					String snmpComm = rSet.getString("SNMPCOMMUNITYSTRING");
					if("keyBasedAuth".equals(snmpComm)) {
						resInfo.put("privateKey", SSHKeyHandlerUtil.getSSHkeyForResourceID(resId.intValue()));
					}
					if (snmpComm != null && !snmpComm.equalsIgnoreCase("null")) {
						resInfo.put("SNMPCOMMUNITY", snmpComm);
					}
				}

			}
			resInfo.put("OSTYPE", osType);
			resInfo.put("RESOURCEID", resId);
			String resourceName = hostDetails.getResourceName();
			resInfo.put("targetAddress", hostProps.getProperty("resourceName"));
			resInfo.put("HOST", hostProps.getProperty("resourceName"));
			if (Constants.vmTypes.contains(hostDetails.getCategory())) {
				resInfo.put("targetAddress", resourceName);
				resInfo.put("HOST", resourceName);
			}

			String initCmd = hrUtil.getInitialCommand(osType);
			if (initCmd != null) {
				resInfo.put("initialCommand", initCmd);
			}
			String maxSessions = hrUtil.getMaxSessions(osType);
			if (maxSessions != null) {
				resInfo.put("maxSessions", maxSessions);
			}

		} catch (SQLException | NmsStorageException | UserTransactionException e) {
			throw e;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rSet, ps);
		}
		if (resInfo.isEmpty() || dcApi == null) {
			String message = "Error in getting the resource details for the monitor whose resourceId :" + resId;

			if (dcApi == null) {
				message = "Error in getting the ApplnDataCollection API for the monitor whose resourceId :" + resId;
			}
			RuntimeException runtimeError = new RuntimeException(message);
			AMLog.warning(message, runtimeError);
			throw runtimeError;
		}
		return resInfo;
	}

	public boolean findPattern(Pattern pattern, String findStr) {
		boolean reqExpPatternMatched = false;
		try{
			Matcher matcher =	pattern.matcher(findStr);
			 if(matcher.find()){
				 reqExpPatternMatched = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reqExpPatternMatched;
	}

	public void checkCronAvailabilty(List<Map<String, String>> configuredCronJob, int resourceId, long dcStartTime, String osType){
		AMThresholdApplier apply = new AMThresholdApplier();
		for (Map<String, String> cronMap : configuredCronJob) {
			try {
				int cronId = Integer.parseInt(cronMap.get("CRONID"));
				int missedRuns = Integer.parseInt(cronMap.get("MISSEDRUNS"));
				long lastPolledTime = CronUtil.getLastPolledTime(String.valueOf(resourceId));
				if(lastPolledTime != -1){
					String lastRunTime = cronMap.get("LASTRUNTIME");
					long lastRunTimeInMillis = CronUtil.convertDateToMilliseconds(lastRunTime);
					long currentMillis = System.currentTimeMillis();
					AMLog.serverOut("HostResourceMonitor | checkCronAvailabilty | lastPolledTime :" + lastPolledTime + " lastRunTime : "+lastRunTime +" lastRunTimeInMillis : " + lastRunTimeInMillis +" currentMillis : " + currentMillis + " cronId :" + cronId + " missed runs : " + missedRuns);
					if(currentMillis >= lastRunTimeInMillis  && (lastRunTimeInMillis > lastPolledTime) && CronUtil.isCronEntryAvailable(cronId, true)){
						if(CronUtil.isCronExecuted(lastRunTimeInMillis, cronId, false)){
							apply.applyThreshold(cronId, 776, 0L, dcStartTime);
							CronUtil.updateCronMissedCount(cronId, 0);
						}else{
							missedRuns = missedRuns+1;
							apply.applyThreshold(cronId, 776, missedRuns, dcStartTime);
							CronUtil.updateCronMissedCount(cronId, missedRuns);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.serverErr("HostResourceMonitor | checkCronAvailabilty | cronMap :" + cronMap.toString() + " resourceId : "+ resourceId +" osType : "+ osType + " Error : " + ex.getMessage());
			}
		}
	}

	private boolean isComponentMonitoringEnabled(Properties dcComponents, String component){
		if(dcComponents != null && dcComponents.get(component) != null){
			return (Boolean)dcComponents.get(component);
		}
		return false;
	}

	private String getServiceMonitoringList(long resourceID) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer serviceList = new StringBuffer();
		try {
			String serviceQuery = "SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Service' WHERE AM_PARENTCHILDMAPPER.PARENTID=?";
			ps = AMConnectionPool.getPreparedStatement(serviceQuery);
			ps.setLong(1, resourceID);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				serviceList.append(rs.getString("RESOURCENAME")).append(" ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return serviceList.toString();
	}
	public boolean executeCommand(String osType, String commandCategory, Properties hostProps, String serviceList){
		try {
			Vector<String> categoryVector = new Vector<String>();
			categoryVector.add(commandCategory);
			Properties cmdVsCatId = new Properties();
			Hashtable<String,Vector> cmdVsOutputVec =   new Hashtable<String,Vector>();
			Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
			String servicecmd = String.valueOf(catIdVsCmd.getOrDefault(commandCategory, ""));
			servicecmd = servicecmd.replace("#Services List#", serviceList);
			catIdVsCmd.put(commandCategory, servicecmd);

			if(catIdVsCmd != null){
				for(Object en : catIdVsCmd.keySet()){
					String catId = (String)en;
					cmdVsCatId.setProperty((String)catIdVsCmd.get(catId),catId);
					cmdVsOutputVec.put((String)catIdVsCmd.get(catId),new Vector());
				}
			}
			PerformDataCollectionIfc pdcifc =  hrUtil.getProtocolClass(osType);
			if(pdcifc == null){
				return false;
			}
			hostProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
			Hashtable outputs =  pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
			String errorFromOutput = (String) outputs.get("ErrorMsg");
			String result =  outputs==null ? "" : outputs.toString();
			if(errorFromOutput != null || result.contains("password ")){
				AMLog.serverOut("HostResourceMonitor | executeCommand | serviceList :" + serviceList + " osType : "+ osType + " errorFromOutput : " + errorFromOutput);
				return false;
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("HostResourceMonitor | executeCommand | serviceList :" + serviceList + " osType : "+ osType + " Error : " + e.getMessage());
			return false;
		}
	}

}
