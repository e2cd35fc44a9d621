/*
 * Turns parsed host command output (maps from attribute names to values) into rows of the host
 * monitoring tables, then checks the stored values against thresholds or patterns through
 * AMThresholdApplier. Most public methods parse the collection time string to a long, insert one
 * row through a pooled PreparedStatement, and apply checks only when the insert reports an
 * affected row. Child monitors such as CPU cores, disk IO stats, network interfaces, NLB nodes and
 * adapters are found or created by names built from the host's resource name. Child monitors that
 * are stored but no longer reported are deleted after the new data is written. Database errors are
 * mostly logged and not rethrown, but number parsing done before a try block can still throw to
 * the caller.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

public class HostAttrbOutputProcess {

    
    private static Hashtable<Integer, Hashtable<Integer, Integer>> missingNlbNodesPollCount = new Hashtable<>();
    
	/**
	 * Dispatches on the category name, ignoring case. Only the two categories handled by update_1
	 * do anything; any other category is ignored silently, and the boolean that update_1 returns
	 * is dropped here.
	 */
	public static void update(	int resourceId, 
								String resourceType, 
								String resourceName, 
								String attrbCategory, 
								HashMap attrbsAndVals, 
								String dataCollectTime) {
		if (attrbCategory.equalsIgnoreCase("CpuCoreUsage") ) {
			// Both branches pass the same arguments, because update_1 branches on the category
			// name again.
			update_1(resourceId, resourceType, resourceName, attrbCategory, attrbsAndVals, dataCollectTime);
		}
		else if (attrbCategory.equalsIgnoreCase("WinPhysDiskStats")){
			update_1(resourceId, resourceType, resourceName, attrbCategory, attrbsAndVals, dataCollectTime);
		}
	}	
	
	 /**
	  * Stores one extended memory row and derives the total used memory and its percentage. In the
	  * values from HostMemoryAttributes.associateValues, -1 marks a part that was not reported.
	  */
	 public static void updateMemInfoExtendedDetails(int resourceId, String resourceType, HashMap<String, String> output, String dataCollectTime) {
		 	AMThresholdApplier apply = new AMThresholdApplier();
	        // Parsed before the try block, so a collection time that is not a number throws
	        // NumberFormatException to the caller and nothing is stored.
	        Long collectionTimeLong = Long.parseLong(dataCollectTime);
	        HashMap<HostMemoryAttributes, Long> enumMap = HostMemoryAttributes.associateValues(output , resourceType);
	        
	        // Both derived values stay -1, the "not collected" marker, unless every part they need
	        // was reported.
	        Long totalUsedMem 	 = -1L;
	        Long totalUsedMemPer	 = -1L;
	        
	        Long usedMemory 	= enumMap.get(HostMemoryAttributes.USEDMEMORY);
	        Long usedSwapMemory 	= enumMap.get(HostMemoryAttributes.USEDSWAPMEM);
	        Long totalSwapMem 	= enumMap.get(HostMemoryAttributes.TOTALSWAPMEM);
	        Long totalPhyMem 	= enumMap.get(HostMemoryAttributes.TOTALPHYMEMORY);
	        
	        // Example: 4000 used plus 1000 swap used gives 5000. With 8000 physical and 2000 swap,
	        // the percentage is 5000/10000*100 = 50. The cast truncates, so 4999 gives 49, not 50.
	        if( usedMemory != -1L  && usedSwapMemory != -1L ) {
	        	totalUsedMem = usedMemory + usedSwapMemory;
	        	if( totalPhyMem != -1L  && totalSwapMem != -1L ) {
	        		totalUsedMemPer = (long) (((double)totalUsedMem/(double)(totalPhyMem + totalSwapMem)) * 100);
	        	}
	        }
	        
	        int tableId = 0;
	        PreparedStatement psQuery = null;
	        try {
	            // The 19 placeholders must line up with the table's columns. Enum entries fill the
	            // positions given by their table index, and the loop below skips any entry whose
	            // index is 0.
	            psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTMEMDATACOLLECTED_EXT values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	            psQuery.setLong(1, resourceId);
	          
	            for( Map.Entry<HostMemoryAttributes, Long> entry : enumMap.entrySet() ) {
	            	tableId = entry.getKey().getTableIndex();
	            	if( tableId != 0 ) {
		               psQuery.setLong(tableId, entry.getValue());
		            }
	            }
	            // These binds run after the loop, so they override any enum value mapped to
	            // columns 11, 16, 18 or 19.
	            psQuery.setLong(11, totalUsedMem);
	            // Column 16 is always written as -1 here.
	            psQuery.setLong(16, -1L);
	            psQuery.setLong(18, totalUsedMemPer);
	            psQuery.setLong(19, collectionTimeLong);
	            int resultCode = psQuery.executeUpdate();
	            
	            // Thresholds run only when the insert stored a row. The two derived values are
	            // checked under attribute ids looked up by display name; if the cache returns
	            // something that is not a number, parseInt throws into the catch below.
	            if( resultCode > 0 ) {
	            	HostMemoryAttributes.applyThreshold(resourceId, enumMap, resourceType, collectionTimeLong);
	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Total used memory", resourceType)), totalUsedMem, collectionTimeLong);
	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Total used memory percentage", resourceType)), totalUsedMemPer, collectionTimeLong);
	            }
	        } 
	        catch (Exception e) {
	            AMLog.debug("HostAttrbOutputProcess | updateMemInfoExtendedDetails | Exception Occured While Inserting the data into AM_HOSTMEMDATACOLLECTED_EXT | ResId : " + resourceId + "| " + e.getMessage());
	            e.printStackTrace();
	        }
	        finally {
	            AMConnectionPool.closePreparedStatement(psQuery);
	        }
	    }
	 /**
	  * Stores one row of TCP connection-state counts. A row is written only when at least one of
	  * the five states was reported.
	  */
	 public static void updateNetStatInfoDetails(int resourceId, String resourceType, HashMap<String, Long> output, String dataCollectTime) {
		    AMThresholdApplier apply = new AMThresholdApplier();
	        Long collectionTimeLong = Long.parseLong(dataCollectTime);
	        Long established 	= output.getOrDefault("ESTABLISHED", -1L);
	        Long fin_wait1 		= output.getOrDefault("FIN_WAIT1", -1L);
	        Long fin_wait2 		= output.getOrDefault("FIN_WAIT2", -1L);
	        Long listen 		= output.getOrDefault("LISTEN", -1L);
	        Long time_wait 		= output.getOrDefault("TIME_WAIT", -1L);
	        // Example: if only ESTABLISHED=12 is present, this passes and the stored row is
	        // (12,0,0,0,0), because each missing state is turned into 0 just below.
	        if(established != -1L || fin_wait1 != -1L || fin_wait2 != -1L || listen != -1L || time_wait != -1L) {
	        	 PreparedStatement psQuery = null;
	        	 established = return0ifMinus1(established);
	        	 fin_wait1 	 = return0ifMinus1(fin_wait1);
	        	 fin_wait2 	 = return0ifMinus1(fin_wait2);
	        	 listen 	 = return0ifMinus1(listen);
	        	 time_wait 	 = return0ifMinus1(time_wait);
	        	 try {
	        		 psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTNETSTATDATACOLLECTED values(?,?,?,?,?,?,?)");
	        		 psQuery.setLong(1, resourceId);
	        		 psQuery.setLong(2, established);
	        		 psQuery.setLong(3, fin_wait1);
	        		 psQuery.setLong(4, fin_wait2);
	        		 psQuery.setLong(5, listen);
	        		 psQuery.setLong(6, time_wait);
	        		 psQuery.setLong(7, collectionTimeLong);
	        		 
	        		 int resultCode = psQuery.executeUpdate();
	        		 // All five states get a threshold check, including states that were missing
	        		 // and stored as 0.
	        		 if( resultCode > 0 ) {
	        			apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("State ESTABLISHED", resourceType)), established, collectionTimeLong);
	 	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("State FIN_WAIT1", resourceType)), fin_wait1, collectionTimeLong);
	 	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("State FIN_WAIT2", resourceType)), fin_wait2, collectionTimeLong);
	 	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("State LISTEN", resourceType)), listen, collectionTimeLong);
	 	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("State TIME_WAIT", resourceType)), time_wait, collectionTimeLong);
	        		 }
	        	 }
	        	 catch (Exception e) {
	        		 AMLog.debug("HostAttrbOutputProcess | updateNetStatInfoDetails | Exception Occured While Inserting the data into AM_HOSTNETSTATDATACOLLECTED | ResId : " + resourceId + "| " + e.getMessage());
	        		 e.printStackTrace();
	        	 }
	        	 finally {
	        		 AMConnectionPool.closePreparedStatement(psQuery);
	        	 }
	        }
	 }
	 /**
	  * Maps the -1 "not reported" marker to 0 and returns any other value unchanged. The argument
	  * must not be null, because comparing it with -1L unboxes it.
	  */
	 public static Long return0ifMinus1(Long value) {
		 return (value == -1L) ? 0L : value;
	 }
	 
	 /**
	  * Stores page-fault and context-switch rates. Unlike the netstat method, a row is written
	  * even when both values are missing, and -1 is stored and checked for each absent value.
	  */
	 public static void updateKernelInfoDetails(int resourceId, String resourceType, HashMap<String, Long> output, String dataCollectTime) {
		 AMThresholdApplier apply = new AMThresholdApplier();
		 Long collectionTimeLong = Long.parseLong(dataCollectTime);
		 Long major_page_faults = output.getOrDefault("majflt/s", -1L);
		 Long context_switches 	= output.getOrDefault("cswch/s", -1L);
		 PreparedStatement psQuery = null;
		 try {
			 psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTKERNELDATACOLLECTED values(?,?,?,?)");
			 psQuery.setLong(1, resourceId);
			 psQuery.setLong(2, major_page_faults);
			 psQuery.setLong(3, context_switches);
			 psQuery.setLong(4, collectionTimeLong);
				
			 int resultCode = psQuery.executeUpdate();
			 if( resultCode > 0 ) {
				 apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Major page faults", resourceType)), major_page_faults, collectionTimeLong);
				 apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Context switches", resourceType)), context_switches, collectionTimeLong);
			 }
		 }
		 catch (Exception e) {
			 AMLog.debug("HostAttrbOutputProcess | updateKernelInfoDetails | Exception Occured While Inserting the data into AM_HOSTKERNELDATACOLLECTED | ResId : " + resourceId + "| " + e.getMessage());
			 e.printStackTrace();
	     }
		 finally {
			AMConnectionPool.closePreparedStatement(psQuery);
	     }
	 }
	 
	 /**
	  * Writes one AM_NETWORKINTERFACE row per reported interface, creating a monitor for each
	  * interface not stored before. All rows go in one batch that runs after the loop.
	  */
	 public static void updateNetworkInfoDetails(int resourceId, String resourceName, String resourceType, HashMap<String,HashMap<String, Long>> output, String dataCollectTime) {
		 PreparedStatement psQuery = null;
		 HostResourceMonitor hostResMonitor = new HostResourceMonitor();
		 AMThresholdApplier apply = new AMThresholdApplier();
		 // Interface names to skip come from the IgnoreNetworks system property, in the same list
		 // format used for ignored disks.
		 ArrayList<String> ignoreNetworks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreNetworks"));
		 Long collectionTimeLong 	= Long.parseLong(dataCollectTime);
		 Long inputDiscarded 		= -1L;
		 Long inputError			= -1L;
		 Long outputDiscarded		= -1L;
		 Long outputError			= -1L;
		 Long outputQueueLen			= -1L;
		 // Interfaces already stored for this host are listed under the "ExistingNetIntMODetails"
		 // key of the returned map; that entry may be null.
		 HashMap<String, HashMap<String, Object>> exisitngNetInterfacesDetailswithValues = hostResMonitor.getinterfaceInDB(resourceId);
		 HashMap<String, Object> existingnetInterfacesNames = exisitngNetInterfacesDetailswithValues.get("ExistingNetIntMODetails");
		 try {
			 // Columns not collected by this method are fixed at -1 in the SQL. Only eight values
			 // are bound for each row.
			 psQuery = AMConnectionPool.getPreparedStatement("insert into AM_NETWORKINTERFACE values (?, ?, ?, -1, -1, -1, -1, -1, -1, -1, ?, -1, ?, -1, -1, -1, -1, -1, -1, ?, -1, ?, -1, ?, -1)");
			 for( Map.Entry<String, HashMap<String, Long>> netInt : output.entrySet() ) {
				 String networkInterfaceName 	= netInt.getKey();
				 // An ignore entry that contains "*" drops its last character and matches as a
				 // case-insensitive, trimmed prefix, so "veth*" skips "veth12" and "VETH0". An
				 // entry without a star must equal the name, ignoring case.
				 if(ignoreNetworks.stream().anyMatch(s -> s.contains("*") ? networkInterfaceName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0,s.length()-1)) : s.equalsIgnoreCase(networkInterfaceName))) {
					 continue;
				 }
				 HashMap<String, Long> netIntDataCollected = netInt.getValue();
				 long netInterfaceId =-1L;
				 // A known interface is looked up by the composite name "host:NetInterface -name"
				 // and removed from the existing-name map. An unknown interface gets a new monitor
				 // from insertAMMO.
				 if (existingnetInterfacesNames != null && existingnetInterfacesNames.containsKey(networkInterfaceName)) {
					 netInterfaceId = hostResMonitor.getresourceID((resourceName + ":NetInterface -" + networkInterfaceName), "NetInterface");
					 existingnetInterfacesNames.remove(networkInterfaceName);
				 } else {
					 netInterfaceId = hostResMonitor.insertAMMO(resourceName + ":NetInterface -" + networkInterfaceName, resourceId);
				 }
				 // An id of -1 means no monitor could be found or created, so no row or threshold
				 // check is made for that interface.
				 if(netInterfaceId != -1L) {
					 // Each counter defaults to -1 when the script did not report it.
					 outputDiscarded = netIntDataCollected.getOrDefault("Transmit Dropped", -1L);
					 outputError		= netIntDataCollected.getOrDefault("Transmit Errors", -1L);
					 inputDiscarded	= netIntDataCollected.getOrDefault("Packets Dropped", -1L);
					 inputError			= netIntDataCollected.getOrDefault("Receive Errors", -1L);
					 outputQueueLen		= netIntDataCollected.getOrDefault("Current S/W+H/W Transmit Queue Length", -1L);
					 
					 psQuery.setLong(1, netInterfaceId);
					 psQuery.setLong(2, collectionTimeLong);
					 psQuery.setString(3, networkInterfaceName);
					 psQuery.setLong(4, inputDiscarded);
					 psQuery.setLong(5, inputError);
					 psQuery.setLong(6, outputDiscarded);
					 psQuery.setLong(7, outputError);
					 psQuery.setLong(8, outputQueueLen);
					 // The row is only queued at this point. The threshold checks below run right
					 // away, before the batch executes, so they run even if the batch later fails.
					 psQuery.addBatch();
					 
					 // The long monitor id is narrowed to int for the threshold API.
					 apply.applyThreshold((int)netInterfaceId, Integer.parseInt(AMAttributesCache.getAttributeId("Input Discards", "NetInterface")), inputDiscarded, collectionTimeLong);
					 apply.applyThreshold((int)netInterfaceId, Integer.parseInt(AMAttributesCache.getAttributeId("Input Errors", "NetInterface")), inputError, collectionTimeLong);
					 apply.applyThreshold((int)netInterfaceId, Integer.parseInt(AMAttributesCache.getAttributeId("Output Discards", "NetInterface")), outputDiscarded, collectionTimeLong);
					 apply.applyThreshold((int)netInterfaceId, Integer.parseInt(AMAttributesCache.getAttributeId("Output Errors", "NetInterface")), outputError, collectionTimeLong);
					 apply.applyThreshold((int)netInterfaceId, Integer.parseInt(AMAttributesCache.getAttributeId("Output Queue Length", "NetInterface")), outputQueueLen, collectionTimeLong);
				 }
			 }
			 // Runs once for all queued interfaces. If every interface was ignored or skipped, the
			 // batch is empty.
			 psQuery.executeBatch();
		 }
		 catch (Exception e) {
			 AMLog.debug("HostAttrbOutputProcess | updateNetworkInfoDetails | Exception Occured While Inserting the data into AM_NETWORKINTERFACE | ResId : " + resourceId + " | " + e.getMessage());
			 e.printStackTrace();
	     }
		 finally {
			AMConnectionPool.closePreparedStatement(psQuery);
	     }
	 }
	 
	 /**
	  * Stores only the computational-memory percentage reported on AIX. Columns not named in the
	  * insert take whatever the table gives unnamed columns, and a missing value is stored and
	  * checked as -1.
	  */
	 public static void updateMemInfoExtendedDetailsForAIX(int resourceId, String resourceType, HashMap<String, Long> output, String dataCollectTime) {
		    AMThresholdApplier apply = new AMThresholdApplier();
	        Long collectionTimeLong = Long.parseLong(dataCollectTime);
	        Long computationalMemPer = output.getOrDefault("percentage of memory used for computational pages", -1L);
	        
	        PreparedStatement psQuery = null;
	        try {
	            psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTMEMDATACOLLECTED_EXT (RESOURCEID,COMPUTATIONALMEMPER,COLLECTIONTIME) values (?,?,?)");
	            psQuery.setLong(1, resourceId);
	            psQuery.setLong(2, computationalMemPer);
	            psQuery.setLong(3, collectionTimeLong);
	            int resultCode = psQuery.executeUpdate();
	            
	            if( resultCode > 0 ) {
	            	apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Computational memory", resourceType)), computationalMemPer, collectionTimeLong);
	            }
	        }
	        catch (Exception e) {
	            AMLog.debug("HostAttrbOutputProcess | updateMemInfoExtendedDetailsForAIX | Exception Occured While Inserting the data into AM_HOSTMEMDATACOLLECTED_EXT | ResId : " + resourceId + "| " + e.getMessage());
	            e.printStackTrace();
	        }
	        finally {
	            AMConnectionPool.closePreparedStatement(psQuery);
	        }
	    }
	 
	 /**
	  * Handles NLB output in three steps: the node state, the host configuration attributes, and
	  * the set of clustered nodes, which is synced against the table.
	  */
	 public static void updateNLBDetails(int resourceId, String resourceType, HashMap<String, String> output, String dataCollectTime) {
		 String stateCode 	= null;
		 long collectionTime	= Long.parseLong(dataCollectTime);
		 Map<String, String> nodeDetails = new HashMap<>();
		 Map<Integer, Properties> clusteredNodesDetail = new HashMap<>();
		 
		 try {
			 // The state key is removed first so the loop below does not treat it as a
			 // configuration attribute. This changes the caller's map.
			 stateCode  =	output.remove("CONF_NLB_STATE");
			 
			 for(Map.Entry<String, String> entry : output.entrySet()) {
				 if(entry.getKey().startsWith("CONF_NLB_NODE")) {
					 // Example: "CONF_NLB_NODE_2_IP" splits into five parts; part 3 ("2") becomes
					 // the node key and part 4 ("IP") selects the field. A key with fewer parts,
					 // or a part 3 that is not a number, throws into the catch below, and then
					 // nothing at all is stored.
					 String[] key	= entry.getKey().split("_");
					 String value	= entry.getValue();
					 Integer priority= Integer.parseInt(key[3]);
					 
					 // One Properties object is created per node the first time any of its fields
					 // is seen.
					 if(clusteredNodesDetail.get(priority) == null) {
						 clusteredNodesDetail.put(priority, new Properties());
					 }
					 
					 switch(key[4]) {
					 	case "IP"			: clusteredNodesDetail.get(priority).put("DEDICATEDIP", value); break;
					 	case "PRIORITY"		: clusteredNodesDetail.get(priority).put("PRIORITY", value); break;
					 	case "DISPLAYNAME"	: clusteredNodesDetail.get(priority).put("DISPLAYNAME", value); break;
					 	
					 	// Field suffixes other than the three handled ones are ignored.
					 	default: break;
					 }
				 }
				 else {
					 // Every other key is treated as an attribute name, and its value is stored
					 // under that attribute's id for this resource type.
					 String attribID = AMAttributesCache.getAttributeId(entry.getKey(), resourceType);
					 nodeDetails.put(attribID , entry.getValue());
				 }
			 }
			 // The raw state code is turned into a state string through Constants.nlbStatusCode
			 // before it is stored and matched.
			 insertNodeState(resourceId, resourceType, Constants.nlbStatusCode.get(stateCode), collectionTime);
			 DBUtil.insertHostConfigurationDetails(nodeDetails, resourceId, collectionTime, false);
			 insertNLBClusteredNodeDetails(clusteredNodesDetail, resourceId, collectionTime);
		 }
		 catch(Exception e) {
			 AMLog.debug("HostAttrbOutputProcess | updateNLBDetails | Error occured while processing NLB data from Script Output | ResID : " +resourceId+ " | ResourceType"+resourceType+" | State : "+stateCode + " | "+e.getMessage());
	         e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Stores one NTP row, reading different keys on Linux and AIX. For any other type it stores
	  * the defaults "-", "-" and -1.
	  */
	 public static void updateNTPStatus(int resourceId, String resourceType, HashMap<String, String> ntpData, String collectionTime) {
	        AMThresholdApplier apply = new AMThresholdApplier();
	        Long collectionTimeLong = Long.parseLong(collectionTime);
	        String status	= "-";
	        String server 	= "-";
	        Long stratum 	= -1L;
	        Long timeCorrect = -1L ;
	        Long pollInterval = -1L;
	        
	        if("Linux".equalsIgnoreCase(resourceType)) {
	        	// Read without a default, so a missing "Status" key on Linux stores a null status.
	        	status		= ntpData.get("Status");
	        	server 		= ntpData.getOrDefault("HostName", "-");
	        	// Parsing happens before the try block, so a value that is not a number throws
	        	// NumberFormatException to the caller.
	        	stratum 	= Long.parseLong(ntpData.getOrDefault("Stratum", "-1"));
	        	timeCorrect	= Long.parseLong(ntpData.getOrDefault("TimeCorrect", "-1"));
	        	pollInterval= Long.parseLong(ntpData.getOrDefault("PollingInterval", "-1"));
	        }
	        else if ("AIX".equalsIgnoreCase(resourceType)) {
	        	server 		= ntpData.getOrDefault("Sys peer", "-");
	        	stratum 	= Long.parseLong(ntpData.getOrDefault("Sys stratum", "-1"));
	        	
	        	// On AIX the status comes from the stratum: 0 to 15 is synchronised and 16 is
	        	// unsynchronised. Anything else, including -1 when the stratum is missing, is
	        	// indeterminant; for example, stratum 3 gives "synchronised".
	        	if(stratum > -1L && stratum < 16) { status = "synchronised"; }
	        	else if(stratum == 16L) { status = "unsynchronised"; }
	        	else {	status = "indeterminant"; }
	        }
	        PreparedStatement psQuery  = null;  
	        try {
	        	psQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOSTNTPDATACOLLECTED VALUES(?,?,?,?,?,?,?)");
	        	psQuery.setLong(1, resourceId);
	        	psQuery.setString(2, status);
	        	psQuery.setString(3, server);
	        	psQuery.setLong(4, stratum);
	        	psQuery.setLong(5, timeCorrect);
	        	psQuery.setLong(6, pollInterval);
	        	psQuery.setLong(7, collectionTimeLong);
	        	
	        	int resultCode = psQuery.executeUpdate();
	        	// The status pattern check runs only when a server name was found, and the stratum
	        	// check only when a stratum was found. The time-correct check is made only on
	        	// Linux, the only type that sets that value.
	        	if(resultCode > 0) {
	        		if(!server.equals("-")) {
	        			apply.applyPatternMatcher(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("NTP Status", resourceType)), status, collectionTimeLong, "");
	        		}
	        		
	        		if(stratum != -1L) { apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Stratum Level", resourceType)), stratum, collectionTimeLong); }
	        		if("Linux".equalsIgnoreCase(resourceType) && timeCorrect != -1L) {
	        			apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("NTP Time correct to within", resourceType)), timeCorrect, collectionTimeLong); 
	        		}
	        	}
	        }
	        catch(Exception e) {
	        	 AMLog.debug("HostAttrbOutputProcess | updateNTPStatus | Exception Occured While Inserting the data into db | ResId : " + resourceId + "| " + e.getMessage());
	             e.printStackTrace();
	        }
	        finally {
	        	AMConnectionPool.closePreparedStatement(psQuery);  
	        }
	 }
	
	 /**
	  * Stores the host's current time and zone, and the absolute difference from the local clock
	  * in whole minutes. That difference is then checked against its threshold.
	  */
	 public static void updateCurrentDateTime(int resourceid, String resourceType, HashMap<String, Object> currentDateTime, String collectionTime){
		 
		 long difference = 0;
		 try{
			 AMThresholdApplier apply = new AMThresholdApplier();
			 Date targetDate = (Date)currentDateTime.get("targetDate");
			 Date localDate = (Date)currentDateTime.get("localDate");
			 String targetZone = (String)currentDateTime.get("targetZone");
			 // The difference is made absolute, so a host clock that is behind and one that is
			 // ahead are treated the same way. If either date is missing, the NullPointerException
			 // is caught by the outer catch.
			 difference  = Math.abs(targetDate.getTime() - localDate.getTime()); //to get milliseconds
			 PreparedStatement psQuery = null;
			 long collectionTimeLong = Long.parseLong(collectionTime);
			 try{
				 // Integer division truncates to whole minutes: 330000 ms (5 min 30 s) becomes 5.
				 difference /= 60000;
				 psQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HostDateTimeDataCollected VALUES(?,?,?,?,?)");
				 psQuery.setLong(1, resourceid);
				 psQuery.setLong(2, targetDate.getTime());
				 psQuery.setString(3, targetZone);
				 psQuery.setLong(4, difference);
				 psQuery.setLong(5, collectionTimeLong);
				 psQuery.executeUpdate(); 
				 // Unlike the other methods, the threshold runs whatever executeUpdate returns.
				 // The attribute id comes from DBUtil, with the resource type as the first
				 // argument.
				 apply.applyThreshold(resourceid, DBUtil.getAttributeId(resourceType, "Time Difference"), difference, collectionTimeLong );
				 
			 }
			 catch(Exception ex){
				 // Only the message is logged here; neither catch prints a stack trace.
				 AMLog.debug("HostAttrbOutputProcess | updateCurrentDateTime | Exception occured while inserting data into AM_HostDateTimeDataCollected table | ResID : " + resourceid + " | ResourceType : " + resourceType + " | "+ex.getMessage());
			 }
			 finally {
				AMConnectionPool.closePreparedStatement(psQuery);
			 }
		 }
		 catch(Exception e){
			 AMLog.debug("HostAttrbOutputProcess | updateCurrentDateTime | Error occured while processing CurrentDateTime data from Script Output | ResID : " +resourceid+ " | ResourceType : "+resourceType+ " | "+e.getMessage());
		 } 
	 }

	 /**
	  * Stores the NLB node state and applies a pattern check to it, only once the row is inserted.
	  * The statement is prepared on a pool connection and closed through the pool.
	  */
	 private static void insertNodeState(int resourceId, String resourceType, String stateString, long collectionTime) {
	        AMThresholdApplier apply = new AMThresholdApplier();
	        PreparedStatement psQuery = null;
	        int executeUpdateCode = 0;
	        try{				
	            psQuery = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_HOSTNLBSTATE VALUES(?,?,?)");
	            psQuery.setLong(1, resourceId);
	            psQuery.setLong(2, collectionTime);
	            psQuery.setString(3, stateString);
	            executeUpdateCode = psQuery.executeUpdate();
	            
	    		if(executeUpdateCode > 0){
	    			apply.applyPatternMatcher(resourceId,DBUtil.getAttributeId(resourceType, "NLB Node State"), stateString,collectionTime, "");
	    		}
	        } catch (SQLException sqlex){
	        	AMLog.debug("HostAttrbOutputProcess | insertNodeState | Exception occured while inserting data into AM_HOSTNLBSTATE table | ResID : " +resourceId+ " | ResourceType"+resourceType+" | State : "+stateString + " | "+sqlex.getMessage());
			}
			catch (Exception ex) {
				AMLog.debug("HostAttrbOutputProcess | insertNodeState | Exception occured while inserting data into AM_HOSTNLBSTATE table | ResID : " +resourceId+ " | ResourceType"+resourceType+" | State : "+stateString + " | "+ex.getMessage());
			}
			finally {
				AMConnectionPool.closePreparedStatement(psQuery);
			}
	    }
	 
	 /**
	  * Loads the stored clustered nodes of a host as a map from priority to Properties holding
	  * DEDICATEDIP and DISPLAYNAME. On an SQL error, the nodes read so far are returned (possibly
	  * none), so the caller treats any node not loaded as new.
	  */
	 private static Map<Integer, Properties> getNodeDetailsFromDB(Integer resourceID){
	        Map<Integer, Properties> nodesFromDB = new HashMap<>();
	        ResultSet nodesResultSet = null;
	        PreparedStatement queryPreparedStmt = null;
	        try{
	            queryPreparedStmt = AMConnectionPool.getConnection().prepareStatement("select * from AM_HOST_NLB_CLUSTERED_NODES where RESOURCEID = ?");
	            queryPreparedStmt.setInt(1, resourceID);
	            nodesResultSet = queryPreparedStmt.executeQuery();
	            while(nodesResultSet.next()){
	                Integer priority = nodesResultSet.getInt("PRIORITY");
	                String displayName = nodesResultSet.getString("DISPLAYNAME");
	                String dedicatedIP = nodesResultSet.getString("DEDICATEDIP");

	                Properties node = nodesFromDB.get(priority);
	                if(node == null){
	                    node = new Properties();
	                    nodesFromDB.put(priority, node);
	                }
	                node.put("DEDICATEDIP", dedicatedIP);
	                node.put("DISPLAYNAME", displayName);

	            }
	        }catch(SQLException sqlEx){
	        	 AMLog.debug("HostAttrbOutputProcess | getNodeDetailsFromDB | Exception occured while getting data into AM_HOST_NLB_CLUSTERED_NODES table | ResID : "+resourceID+ " | "+sqlEx.getMessage());
	            return nodesFromDB;
	        } finally{
	            AMConnectionPool.closeResultSet(nodesResultSet);
	            AMConnectionPool.closePreparedStatement(queryPreparedStmt);
	        }
	        return nodesFromDB;
	    }
	 
	 /**
	  * Syncs the reported clustered nodes with the stored ones, keyed by priority. Unchanged nodes
	  * are skipped, changed nodes are updated, new nodes are inserted, and stored nodes that were
	  * not reported are deleted.
	  */
	 private static void insertNLBClusteredNodeDetails(Map<Integer, Properties> clusteredNodesDetail, int resId, long coltime){
	        PreparedStatement toinsert = null;
	        PreparedStatement toupdate = null;
	        boolean isUpdateAvailable = false;
	        boolean isInsertAvailable = false;

	        List<Integer> nodesToRemove = new ArrayList<>();

	        Map<Integer, Properties> nodesDetailsFromDB = getNodeDetailsFromDB(resId);
	        try {
	            toinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_NLB_CLUSTERED_NODES (RESOURCEID,PRIORITY,DEDICATEDIP,DISPLAYNAME,COLLECTIONTIME) values(?,?,?,?,?)");
	            // The update changes only the IP and display name; the collection time of an
	            // existing row stays as it was inserted.
	            toupdate = AMConnectionPool.getConnection().prepareStatement("update AM_HOST_NLB_CLUSTERED_NODES set DEDICATEDIP=?,DISPLAYNAME=? where RESOURCEID=? and PRIORITY=?");

	            for(Map.Entry<Integer, Properties> dataNode : clusteredNodesDetail.entrySet()){
	                Integer priority = dataNode.getKey();
	                Properties currentNode = clusteredNodesDetail.get(priority);

	                String dedicatedIP  = currentNode.getProperty("DEDICATEDIP");
	                String displayName  = currentNode.getProperty("DISPLAYNAME");

	                if(nodesDetailsFromDB.containsKey(priority)){
	                    Properties dbNodeProp = nodesDetailsFromDB.get(priority);

	                    // Example: stored priorities 1 and 2, reported 1 (same IP and name) and 3.
	                    // Node 1 is skipped here, node 3 is queued for insert, and node 2 is
	                    // deleted after both batches run.
	                    if(dedicatedIP.equals(dbNodeProp.getProperty("DEDICATEDIP")) && displayName.equals(dbNodeProp.getProperty("DISPLAYNAME"))){
	                        continue;
	                    }
	                    else{
	                        toupdate.setString(1, dedicatedIP);
	                        toupdate.setString(2, displayName);
	                        toupdate.setInt(3, resId);
	                        toupdate.setInt(4, priority);
	                        toupdate.addBatch();
	                        isUpdateAvailable = true;
	                    }
	                }
	                else{
	                    toinsert.setInt(1, resId);
	                    toinsert.setInt(2, priority);
	                    toinsert.setString(3, dedicatedIP);
	                    toinsert.setString(4, displayName);
	                    toinsert.setLong(5, coltime);
	                    toinsert.addBatch();
	                    isInsertAvailable = true;
	                }
	            }

	            // Each batch runs only if something was queued, with updates before inserts.
	            if(isUpdateAvailable){
	                toupdate.executeBatch();
	                toupdate.clearBatch();
	            }
	            if(isInsertAvailable){
	                toinsert.executeBatch();
	                toinsert.clearBatch();
	            }
	            // Any stored priority missing from this poll is marked for deletion.
	            for(Map.Entry<Integer, Properties> dbNodeData : nodesDetailsFromDB.entrySet()){
	                Integer priority = dbNodeData.getKey();

	                if(!clusteredNodesDetail.containsKey(priority)) {
	                    nodesToRemove.add(priority);
	                }
	            }
	            // Reached only when both batches succeed; an SQLException returns before any
	            // deletes.
	            deleteUndiscoveredNLBNodes(nodesToRemove, resId);
	            
	        }catch (SQLException sqlEx) {
	        	AMLog.debug("HostAttrbOutputProcess | insertNLBClusteredNodeDetails | Exception Occured While Executing batch for Clustered NLB Nodes | ResId : " + resId + "| "+ sqlEx.getMessage());
	            return;
	        }
	        finally{
	            AMConnectionPool.closePreparedStatement(toinsert);
	            AMConnectionPool.closePreparedStatement(toupdate);
	        }
	    }
	 
	 /**
	  * Queues one delete per priority for this resource. An empty list runs no statement.
	  */
	 private static void deleteUndiscoveredNLBNodes(List<Integer> missingNodesPriority, Integer resourceId){
	        PreparedStatement deleteNodesStatement = null;
	        boolean isDeleteAvailable = false;
	        try{
	            deleteNodesStatement = AMConnectionPool.getConnection().prepareStatement("delete from AM_HOST_NLB_CLUSTERED_NODES where RESOURCEID=? and PRIORITY=?");
	            
	            for(Integer priority:missingNodesPriority){
	                deleteNodesStatement.setInt(1, resourceId);
	                deleteNodesStatement.setInt(2, priority);
	                deleteNodesStatement.addBatch();
	                isDeleteAvailable = true;
	            }
	            if(isDeleteAvailable){
	                deleteNodesStatement.executeBatch();
	                deleteNodesStatement.clearBatch();
	            }
	        }
	        catch(SQLException sqlex){
	        	AMLog.debug("HostAttrbOutputProcess | deleteUndiscoveredNodes | Exception Occured While deleting missed NLB Remaining Nodes | ResId : " + resourceId+ " | "+ sqlex.getMessage());
	            return;
	        }
	        finally{
	            AMConnectionPool.closePreparedStatement(deleteNodesStatement);
	        }
	    }
	 
	 /**
	  * Delegates storage. Note that DBUtil takes the output text before the collection time.
	  */
	 public static void updateServerUptime(int resourceId, long dataCollectTime, String strUptimeOutput) {
		DBUtil.insertServerUptimeVal(resourceId, strUptimeOutput, dataCollectTime);
	 }
	 
	 /**
	  * Stores per-core CPU rows or per-disk IO rows as literal SQL run in one batch, applies
	  * thresholds to each value, and then removes stored child monitors for the host. Returns true
	  * only when a batch was executed; any exception is printed and gives false.
	  */
	 private static boolean update_1(	int resourceId, 
										String resourceType, 
										String resourceName,
										String attrbName, 
										HashMap mapMoDetails, 
										String dataCollectTime) {
		boolean updateStatus = false;
		try {
			String strResId = String.valueOf( resourceId );
			AMThresholdApplier apply = new AMThresholdApplier();
			if (attrbName.equalsIgnoreCase("CpuCoreUsage")) {
				String moType = "CPU Core";
				
				List<String> aListInsertQueries = null;
				boolean hasTextDispCore = false;
				// The stored core monitors are passed to getMOId for each core and then to
				// deleteMODetails, so the same list connects the lookup step and the cleanup step.
				ArrayList moCpuCores = HostUtil.getMODetails(resourceName, moType);
				ArrayList<String> aListCpuCoreDispId = getCpuCoreDisplayId(mapMoDetails);
				for (int i=0; i<aListCpuCoreDispId.size(); i++) {
					String core = (String)aListCpuCoreDispId.get(i);
					// cores after this marker have non-numeric ids and keep their own name
					if (core.startsWith("###TextDispCore###")) {
						hasTextDispCore = true;
					}
					else {
						String coreDispName = "";
						if (hasTextDispCore==false) {
							// A numeric core keeps the prefix of its key up to the last separator
							// and takes its position as the number. Example: cores 0 and 2 become
							// display names ending in 0 and 1, because numeric cores come first in
							// sorted order.
							coreDispName = core.substring(0, core.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1) +String.valueOf(i);
						}
						else {
							coreDispName = core;
						}
						int moID = HostUtil.getMOId(	strResId, 
														resourceName, 
														moType, 
														core, 
														moCpuCores,
														coreDispName);
						if (aListInsertQueries == null) {
							aListInsertQueries = new ArrayList();
						}
						HashMap attrbsAndVal = (HashMap) mapMoDetails.get(core);
						if(attrbsAndVal != null) {
							// If the fifth attribute is missing but the first is present, the
							// fifth is derived as 100 minus the first (37 gives 63). It is put
							// into the map, so it is stored and also checked against its threshold
							// below.
							if(attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[4]) == null) {
								 Long val = (Long) attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[0]);
								 
								if(val != null) {
									long idle = 100-val;
									attrbsAndVal.put(HostAttrbOutputParser.cpuCoreAttributes[4], idle);
								}
							}
						}
						String insertQuery = getInsertQuery(	attrbName, 
																moID, 
																attrbsAndVal, 
																dataCollectTime );
						aListInsertQueries.add(insertQuery);
						
						// Every attribute in the core's map, including a derived one, is checked
						// under its attribute id for the "CPU Core" type.
						Iterator itr = attrbsAndVal.keySet().iterator();
						while (itr.hasNext()){
							String attrb = (String) itr.next();
							String strAttrbId = AMAttributesCache.getAttributeId(attrb, moType);
							int attrbId = Integer.parseInt(strAttrbId);
							long curVal = ((Long) attrbsAndVal.get(attrb)).longValue();
							apply.applyThreshold(	moID, attrbId, curVal, Long.parseLong(dataCollectTime) );
						}
					}
				}
				// Stays null when there are no numeric cores and no text cores, so it returns
				// false and the core cleanup below is skipped.
				if (aListInsertQueries == null) {
					return updateStatus;
				}
				AMBatchStmtExecutor.executeBatch(aListInsertQueries);
				// A global configuration flag can turn off deleting core monitors that were not
				// reported.
				if(!DBUtil.getGlobalConfigValueasBoolean("am.server.cpucore.deletion.disable")) {
					HostUtil.deleteMODetails( resourceId, moCpuCores );
					if ( moCpuCores != null && moCpuCores.size() != 0 ) {
						AMLog.debug("HostAttrbOutputProcess update_1 -> CPU core deleted for resource name :"+resourceName+" resource Id :"+resourceId+" moCpuCores size :"+moCpuCores.size());
					}
				}
				moCpuCores = null;
				aListInsertQueries = null;
				updateStatus = true;
			}
			else if (attrbName.equalsIgnoreCase("WinPhysDiskStats")){
				// Disk IO stats follow the same pattern as CPU cores, but each disk keeps its
				// reported name and the cleanup of stored disk monitors has no configuration
				// switch.
				String moType = "Disk IO Stats";
				ArrayList aListInsertQueries = null;
				ArrayList moPhysDiskDetails = HostUtil.getMODetails(resourceName, moType);
				Iterator keyItr = mapMoDetails.keySet().iterator();
				while (keyItr.hasNext()) {
					String disk = (String) keyItr.next();
					int moID = HostUtil.getMOId(strResId, resourceName, moType, disk, moPhysDiskDetails);
					HashMap attrbsAndVal = (HashMap) mapMoDetails.get(disk);
					String insertQuery = getInsertQuery( attrbName, moID, attrbsAndVal, dataCollectTime );
					if ( aListInsertQueries == null ) {
						aListInsertQueries = new ArrayList();
					}
					aListInsertQueries.add(insertQuery);
					Iterator itr = attrbsAndVal.keySet().iterator();
					while (itr.hasNext()){
						String attrb = (String) itr.next();
						String strAttrbId = AMAttributesCache.getAttributeId(attrb, moType);
						int attrbId = Integer.parseInt(strAttrbId);
						long curVal = ((Long) attrbsAndVal.get(attrb)).longValue();
						apply.applyThreshold(	moID, attrbId, curVal, Long.parseLong(dataCollectTime) );
					}
				}
				// Rows are executed and stored disks cleaned up only if at least one disk was
				// reported.
				if ( aListInsertQueries != null ) {
					AMBatchStmtExecutor.executeBatch(aListInsertQueries);
					HostUtil.deleteMODetails( resourceId,moPhysDiskDetails);
					aListInsertQueries = null;
					updateStatus = true;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return updateStatus;
	}
	
	 /**
	  * Builds a literal INSERT statement with -1 for unused or missing columns. Column order is
	  * fixed by position, so any change must match the target table's columns.
	  */
	 private static String getInsertQuery( String attributeName, int resId, HashMap attrbsAndVals, String collectionTime){
		StringBuffer queryBuf = new StringBuffer();
		if (attributeName.equalsIgnoreCase("CpuCoreUsage") ) {
			queryBuf.append("insert into HostCpuMemDataCollected values(");	queryBuf.append(resId);
																			// CPU layout: id, four -1 columns, the first core
																			// attribute, the collection time, three -1 columns,
																			// the remaining core attributes, and finally the
																			// steal time or -1.
																			queryBuf.append(",-1,-1,-1,-1");
			for (int i=0;i<HostAttrbOutputParser.cpuCoreAttributes.length;i++) {
				Long val = (Long) attrbsAndVals.get( HostAttrbOutputParser.cpuCoreAttributes[i] );
				queryBuf.append(",");
				if ( val != null ) {						queryBuf.append(val.toString());		}
				else {										queryBuf.append("-1");					}
				if ( i==0 ) {
													queryBuf.append(",");			queryBuf.append(collectionTime);
																					queryBuf.append(",");	queryBuf.append("-1");
																					queryBuf.append(",");	queryBuf.append("-1");
																					queryBuf.append(",");	queryBuf.append("-1");
				}
			}
			if(attrbsAndVals.containsKey("CpuCoreStealTime")) {
				queryBuf.append(","+(Long) attrbsAndVals.get("CpuCoreStealTime") );
			} else {
				queryBuf.append(","+"-1");		
			}
			queryBuf.append(")");
		}
		else if (attributeName.equalsIgnoreCase("WinPhysDiskStats")){
			// Disk layout: id, reads, writes and transfers per second, the collection time, three
			// -1 columns, then the remaining five disk attributes, for 13 values in all.
			queryBuf.append("insert into HostDiskIODataCollected values(");	queryBuf.append(resId);
			String[] diskStatsAttributes = {"ReadsPerSecond", 
											"WritesPerSecond",
											"TransfersPerSecond", 
											"PercentDiskTime",
											"AvgDiskQueueLength", 
											"AvgDiskLatency", 
											"ReadWaitTime", 
											"WriteWaitTime"};
			for (int i=0; i<diskStatsAttributes.length; i++) {
				Long val = (Long) attrbsAndVals.get(diskStatsAttributes[i]);
				queryBuf.append(",");
				if (val != null) {		queryBuf.append(val.toString());	}
				else {					queryBuf.append("-1");}
				if (i==2) {
													queryBuf.append(",");			queryBuf.append(collectionTime);
																					queryBuf.append(",-1,-1,-1");
				}
			}
			queryBuf.append(")");
		
			diskStatsAttributes = null;
		}
		return queryBuf.toString();
	}
		
	/**
	 * Orders the core keys for update_1: numeric ids sorted by number, then the marker, then text
	 * ids sorted without regard to case. Keys ending in separator plus "all" are left out.
	 */
	private static ArrayList<String> getCpuCoreDisplayId(HashMap mapMOAndVal){
		TreeSet<Integer> sortedCoreCpuId = new TreeSet<Integer>();
		TreeSet<String> coreWithText = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Iterator<String> allMOsIter = mapMOAndVal.keySet().iterator();
		String coreId;
		while (allMOsIter.hasNext()) {
			coreId = allMOsIter.next();
			if(coreId.endsWith(HostAttrbOutputParser.cpuCoreSeparator+"all")) continue;
			// When a key has no separator, lastIndexOf gives -1 and the whole key is parsed as the
			// id.
			String strId = coreId.substring(coreId.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator) + 1);
			try {
				int id = Integer.parseInt(strId);
				// Numeric ids are kept as integers, so 10 sorts after 9. Keys such as "CPU_01" and
				// "CPU_1" collapse into one core with id 1.
				sortedCoreCpuId.add(new Integer(id));
			} catch (Exception ex) {
				coreWithText.add(coreId);
			}
		}
		ArrayList<String> returnList = new ArrayList<String>();
		Iterator itr = sortedCoreCpuId.iterator();
		String coreName;
		while (itr.hasNext()) {
			// Numeric cores are rebuilt as "CPU", then the separator, then the number, and that
			// name is what update_1 uses to look up the core's values.
			coreName = "CPU" + HostAttrbOutputParser.cpuCoreSeparator +((Integer) itr.next()).intValue();
			returnList.add(coreName);
		}
		// numeric cores first, then a marker, then cores with text ids
		returnList.add("###TextDispCore###");
		// The text set ignores case, so keys that differ only in case collapse into one entry.
		returnList.addAll(coreWithText);
		sortedCoreCpuId = null;
		return returnList;
	}

	/**
	 * As the four-argument form; the process list of the poll is not used for these values.
	 */
	public static void updateMemInfoExtendedDetails(int resourceId, String resourceType, HashMap<String, String> output, String dataCollectTime, Vector processVector) {
		updateMemInfoExtendedDetails(resourceId, resourceType, output, dataCollectTime);
	}

	/**
	 * Applies the service availability of the host's monitored services (Service monitors under
	 * it) from the parsed service list, as for Windows services: running (RUNNING "true") gives 1,
	 * otherwise 0.
	 */
	public static void updateServiceInfo(Integer resourceId, String resourceName, String resourceType, Map<String, Map<String, String>> services, String dataCollectTime, StringBuffer hostErrorMsg) {
		try {
			HostResourceMonitor hostResMonitor = new HostResourceMonitor();
			Vector configuredServices = hostResMonitor.getConfiguredServicesForHost(String.valueOf(resourceId), "CLI", null);
			Vector runningServices = new Vector();
			// Each entry becomes a Vector of the service name, its display name (defaulting to the
			// name) and the RUNNING flag as text (defaulting to "false"), which is the form
			// checkServicesIsRunning reads.
			for (Map.Entry<String, Map<String, String>> service : services.entrySet()) {
				Vector running = new Vector();
				running.add(service.getKey());
				running.add(service.getValue().getOrDefault("DISPLAYNAME", service.getKey()));
				running.add(service.getValue().getOrDefault("RUNNING", "false"));
				runningServices.add(running);
			}
			hostResMonitor.checkServicesIsRunning(resourceId, configuredServices, runningServices, Long.parseLong(dataCollectTime));
		} catch (Exception e) {
			AMLog.debug("HostAttrbOutputProcess | updateServiceInfo | ResId : " + resourceId + " | " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores the host's fibre channel adapters (fcstat output) as its network adapters
	 * (host:NetAdapter-fcsN, AM_NETWORKADAPTER): Attention Type "Link Up" is Connected, any other
	 * Disconnected. Fibre channel adapters stored before and not reported now are removed.
	 */
	public static void updateFibreChannelAdapterDetails(Integer resourceId, String resourceName, String resourceType, List<Map<String, String>> adapters, String dataCollectTime, StringBuffer hostErrorMsg) {
		long collectionTime = Long.parseLong(dataCollectTime);
		Map<String, String> storedAdapters = HostResourceMonitor.getNetworkAdapterInDB(resourceId);
		// Only this host's fibre channel adapters are kept here, so other network adapters are
		// never candidates for removal.
		storedAdapters.keySet().removeIf(name -> !name.startsWith(resourceName + ":NetAdapter-fcs"));
		// Adapters reported in this poll are taken out, leaving only stored adapters that are now
		// missing. This runs outside the try, so removal still happens even if the inserts below
		// fail.
		adapters.forEach(a -> storedAdapters.remove(resourceName + ":NetAdapter-" + a.get("ADAPTER")));
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("insert into AM_NETWORKADAPTER(ADAPTERID, COLLECTIONTIME, STATUS, NETENABLED) values (?, ?, ?, ?)");
			for (Map<String, String> adapter : adapters) {
				String moName = resourceName + ":NetAdapter-" + adapter.get("ADAPTER");
				// Finds or creates the adapter monitor; -1 means that failed, and the adapter is
				// skipped.
				int adapterId = DataCollectionDBUtil.CheckandinsertAMMO(moName, "NetAdapter", adapter.get("ADAPTER"), resourceId, true);
				if (adapterId == -1) {
					continue;
				}
				// The match uses "contains" and ignores case. A missing Attention Type becomes the
				// text "null" and so gives Disconnected.
				String status = String.valueOf(adapter.get("Attention Type")).toLowerCase().contains("link up") ? "Connected" : "Disconnected";
				psQuery.setLong(1, adapterId);
				psQuery.setLong(2, collectionTime);
				psQuery.setString(3, status);
				// NETENABLED is stored as the text "true" only for Connected adapters.
				psQuery.setString(4, String.valueOf("Connected".equals(status)));
				// Each adapter row is executed immediately rather than batched, so rows written
				// before a failure are kept.
				psQuery.executeUpdate();
				apply.applyPatternMatcher(adapterId, 766, status, collectionTime, FormatUtil.getString("am.servermonitor.adapter.status", new String[] { status }));
			}
		} catch (Exception e) {
			AMLog.debug("HostAttrbOutputProcess | updateFibreChannelAdapterDetails | ResId : " + resourceId + " | " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		removeAdapter(storedAdapters, resourceId, resourceType, hostErrorMsg);
	}

	/**
	 * Deletes the network adapter monitors of the host that the map names (resource name to
	 * display name): the adapters no longer reported.
	 */
	public static void removeAdapter(Map<String, String> adapters, int resourceId, String resourceType, StringBuffer hostErrorMsg) {
		if (adapters == null || adapters.isEmpty()) {
			return;
		}
		HostResourceMonitor hostResMonitor = new HostResourceMonitor();
		Vector adapterIds = new Vector();
		for (String moName : adapters.keySet()) {
			// Names that no longer resolve to a monitor id are skipped, and deletion runs only
			// when at least one id was found.
			int adapterId = hostResMonitor.getresourceID(moName, "NetAdapter");
			if (adapterId != -1) {
				adapterIds.add(String.valueOf(adapterId));
			}
		}
		if (!adapterIds.isEmpty()) {
			AMLog.debug("HostAttrbOutputProcess | removeAdapter | ResId : " + resourceId + " | adapters no longer reported : " + adapters.keySet());
			DataCollectionControllerUtil.deleteMO(String.valueOf(resourceId), adapterIds, true);
		}
	}

	/**
	 * Stores the errpt entries of the poll (of the log type, HARDWARE for class H) in
	 * AM_HOSTERRORLOGDATACOLLECTED.
	 */
	public static void updateErrptHardwareLogDetails(Integer resourceId, String resourceName, String resourceType, List<Map<String, String>> entries, long dataCollectTime, StringBuffer hostErrorMsg, String logType) {
		// Null or empty input writes nothing.
		if (entries == null || entries.isEmpty()) {
			return;
		}
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTERRORLOGDATACOLLECTED (RESOURCEID, IDENTIFIER, ERRORTIME, ERRORTYPE, ERRORCLASS, RESOURCENAME, DESCRIPTION, LOGTYPE, COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?)");
			// Keys missing from an entry are bound as null. The timestamp is stored as the text
			// the script gave, and the whole poll is written in one batch.
			for (Map<String, String> entry : entries) {
				psQuery.setLong(1, resourceId);
				psQuery.setString(2, entry.get("IDENTIFIER"));
				psQuery.setString(3, entry.get("TIMESTAMP"));
				psQuery.setString(4, entry.get("TYPE"));
				psQuery.setString(5, entry.get("CLASS"));
				psQuery.setString(6, entry.get("RESOURCE_NAME"));
				psQuery.setString(7, entry.get("DESCRIPTION"));
				psQuery.setString(8, logType);
				psQuery.setLong(9, dataCollectTime);
				psQuery.addBatch();
			}
			psQuery.executeBatch();
		} catch (Exception e) {
			AMLog.debug("HostAttrbOutputProcess | updateErrptHardwareLogDetails | ResId : " + resourceId + " | " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
}
