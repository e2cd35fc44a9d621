package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostNetworkInterfaceUtil {
	
	private static List<String> ignoreNetworks;
	/**
	 * Maps a resource id to true when its interface output is parsed as text and false when it is
	 * parsed as JSON. A missing entry means the resource has not been polled yet.
	 */
	private static Map<Long,Boolean> networkInterfaceIsTextCmdBasedResource = new HashMap<>();
	
	public static boolean isFirstPoll (Long resourceId) {
		return !networkInterfaceIsTextCmdBasedResource.containsKey(resourceId);
	}
	
	public static void setResourceAsJSONBased (Long resourceId) {
		networkInterfaceIsTextCmdBasedResource.put(resourceId,false);	
	}
	
	public static void setResourceAsTextBased (Long resourceId) {
		networkInterfaceIsTextCmdBasedResource.put(resourceId,true);
	}
	
	public static boolean isTextCommandExecutionAndParsingSupported (Long resourceId) {
		// Resources with no entry fall back to JSON parsing.
		return networkInterfaceIsTextCmdBasedResource.getOrDefault(resourceId,false);
	}
	
	public static List<NetworkInterfaceDTO> getAllInterfaceDAO (JSONArray jsonResponse,String resourceName,Long resourceID) {
		List<NetworkInterfaceDTO> overallNetworkList = new ArrayList<> ();
		// Text-parsed entries carry the link state under "state", taken from the first line's
		// key/value pairs. JSON entries carry it under "operstate".
		boolean isJSONCommand = !isTextCommandExecutionAndParsingSupported(resourceID);
		
		for (int index=0;index<jsonResponse.length();index++) {
			try {
				NetworkInterfaceDTO eachInterfaceDAO = new NetworkInterfaceDTO();
				JSONObject eachInterfaceJSONObj = jsonResponse.getJSONObject(index);
				String interfaceName = getOrDefault(eachInterfaceJSONObj, "ifname", "");
				
				if(!interfaceName.trim().isEmpty()) {
					eachInterfaceDAO.setInterfaceName(interfaceName);
					// The text parser stores numbers as strings such as "1500". getLong also
					// accepts numeric strings. A key that is missing or not numeric yields -1.
					eachInterfaceDAO.setMtu(getOrDefault(eachInterfaceJSONObj, "mtu", -1));
					eachInterfaceDAO.setIfIndex(getOrDefault(eachInterfaceJSONObj, "ifindex", -1));
					eachInterfaceDAO.setStatus(getOrDefault(eachInterfaceJSONObj, isJSONCommand ? "operstate" : "state", "UNKNOWN"));
					// If "stats64", "rx" or "tx" is missing, this throws. Only this interface is
					// skipped, and the loop carries on with the next one.
					JSONObject stats = eachInterfaceJSONObj.getJSONObject("stats64");
					JSONObject rxTxObject = stats.getJSONObject("rx");
					eachInterfaceDAO.setReceivedPackets(getOrDefault(rxTxObject, "packets", -1));
					eachInterfaceDAO.setReceivedBytes(getOrDefault(rxTxObject, "bytes", -1));
					eachInterfaceDAO.setReceivedErrors(getOrDefault(rxTxObject, "errors", -1));
					rxTxObject = stats.getJSONObject("tx");
					eachInterfaceDAO.setTransmittedPackets(getOrDefault(rxTxObject, "packets", -1));
					eachInterfaceDAO.setTransmittedBytes(getOrDefault(rxTxObject, "bytes", -1));
					eachInterfaceDAO.setTransmittedErrors(getOrDefault(rxTxObject, "errors", -1));
					overallNetworkList.add(eachInterfaceDAO);
				
				}
				
			} catch (Exception e) {
				AMLog.debug("HostNetworkInterfaceUtil | getAllInterfaceDAO | ResourceName - "+resourceName+" | ResourceID - "+resourceID+" | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - "+e.getMessage());
				e.printStackTrace();
			}
		}
		return overallNetworkList;
	}
	
	public static JSONArray parseAndGetAllInterface (Vector output,String resourceName,Long resourceId) throws JSONException {
		if (isTextCommandExecutionAndParsingSupported(resourceId)) return parseAndGetAllInterfaceFromStringResponse(output,resourceName,resourceId);
		return parseAndGetAllInterfaceFromJSONResponse(output,resourceName,resourceId);
	}
	
	private static JSONArray parseAndGetAllInterfaceFromJSONResponse (Vector output,String resourceName,Long resourceId) throws JSONException {
		JSONArray interfaceList = new JSONArray();
		// The whole JSON array is expected as a single string in the first element. Any later
		// elements are ignored. A JSONException propagates to the caller.
		if (output != null && !output.isEmpty()) return new JSONArray((String)output.get(0));
		return interfaceList;
	}

	private static JSONArray parseAndGetAllInterfaceFromStringResponse (Vector output,String resourceName,Long resourceId) {
		JSONArray interfaceList = new JSONArray();
		JSONObject interfaceObj = null;
		JSONObject transferStatsObject = null;
		JSONObject rxtxObject = null;
		ArrayList<String> rxtxKeyName = null;
		int vectorSize = output.size();
		try {
			for (int outputIndex = 0; outputIndex < vectorSize; outputIndex++) {
				String eachLine = ((String) output.get(outputIndex)).trim();
				ArrayList<String> splittedValues = HostAttrbOutputParser.convertIntoList(eachLine, " ", false);
				// Each interface takes exactly six lines: 0 header, 1 link, 2 RX names, 3 RX
				// values, 4 TX names, 5 TX values. For example, output index 8 gives 8 % 6 = 2,
				// the RX names of the second interface. One extra or missing line shifts every
				// later block.
				int lineNumber = outputIndex % 6;
				if (lineNumber == 0) {
					interfaceObj = new JSONObject();
					interfaceList.put(interfaceObj);
					// Strips the trailing colon, so "2:" becomes "2" and "eth0:" becomes "eth0".
					String interfaceID = removeLastMatchingChar(splittedValues.get(0), ":");
					interfaceObj.put("ifindex", interfaceID);
					String interfaceName = removeLastMatchingChar(splittedValues.get(1), ":");
					interfaceObj.put("ifname", interfaceName);
					// Expects a bracketed list such as "<BROADCAST,UP>", which becomes
					// ["BROADCAST","UP"].
					String[] flagsArr = getFlags(splittedValues.get(2));
					interfaceObj.put("flags", new JSONArray(flagsArr));
					// The tokens after the flags are read as name/value pairs, for example "mtu
					// 1500 state UP". This is where the "mtu" and "state" keys come from.
					getKeyValueInSameLine(interfaceObj, splittedValues, 3);
				} else if (lineNumber == 1) {
					// "link/ether" gives link_type "ether". A token without exactly one slash
					// leaves link_type unset.
					String[] linkType = splittedValues.get(0).split("/");
					if (linkType.length == 2) {
						interfaceObj.put("link_type", linkType[1]);
					}
					// The second token is taken as the address only when more tokens follow it.
					if (splittedValues.size() > 2) {
						interfaceObj.put("address", splittedValues.get(1));
					}
					getKeyValueInSameLine(interfaceObj, splittedValues, 2);
				} else if (lineNumber == 2 || lineNumber == 4) {
					if (lineNumber == 2) {
						transferStatsObject = new JSONObject();
						interfaceObj.put("stats64", transferStatsObject);
					}
					rxtxObject = new JSONObject();
					transferStatsObject.put(lineNumber == 2 ? "rx" : "tx", rxtxObject);
					// The names line is kept so that the next line's values can be paired with it.
					rxtxKeyName = splittedValues;
				} else if (lineNumber == 3 || lineNumber == 5) {
					int size = rxtxKeyName.size();
					// Names start at index 1 because the first token is the RX/TX label, while
					// values start at index 0. For example, names "RX: bytes packets errors" with
					// values "100 5 0" give bytes=100, packets=5, errors=0.
					for (int keyIndex = 1; keyIndex < size; keyIndex++) {
						rxtxObject.put(rxtxKeyName.get(keyIndex), splittedValues.get(keyIndex - 1));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("HostNetworkInterfaceUtil | parseAndGetAllInterfaceFromStringResponse | ResourceName - "+resourceName+" | ResourceID - "+resourceId+" | Output Vector : "+output.toString()+" | Exception occurred while converting String output into JSONArray | Exception - "+e.getMessage());
			e.printStackTrace();
		}
		return interfaceList;
	}

	public static void persistNetworkInterface(List<NetworkInterfaceDTO> networkInterface,int resourceId,String resourceType,Properties hostProps,long coltime,StringBuffer hostErrorMsg)
	{
		HostResourceMonitor hostresMonObj = new HostResourceMonitor();
		AMThresholdApplier apply = new AMThresholdApplier();
		String resourceName = hostProps.getProperty("resourceName");
		// The ignore list is re-read from the system property on every call and replaces the
		// static field.
		ignoreNetworks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreNetworks"));
		HashMap<String, HashMap<String, Object>> exisitngNetInterfacesDetails = hostresMonObj.getinterfaceInDB(resourceId);
		if(exisitngNetInterfacesDetails == null) {
			exisitngNetInterfacesDetails = new HashMap<>();
		}
		HashMap<String, Object> existingnetInterfaces = exisitngNetInterfacesDetails.get("ExistingNetIntMODetails");
		if(existingnetInterfaces == null) {
			existingnetInterfaces = new HashMap<>();
		}
		HashMap<String, Object> existingNetIntMOPrevRawData = exisitngNetInterfacesDetails.get("ExistingNetIntMOPreviousRawData");
		if(existingNetIntMOPrevRawData == null) {
			existingNetIntMOPrevRawData = new HashMap<>();
		}
		try
		{
			for(int i=0;i<networkInterface.size();i++)
			{	
				NetworkInterfaceDTO interfaceDAO = networkInterface.get(i);
				String interfaceName = interfaceDAO.getInterfaceName();
				// An entry containing "*" matches as a prefix, with its last character dropped, so
				// "veth*" matches "veth12". Any other entry must match the name exactly, ignoring
				// case.
				if(!ignoreNetworks.stream().anyMatch(s -> s.contains("*") ? interfaceName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0,s.length() - 1)) : s.equalsIgnoreCase(interfaceName)))
				{
					// The monitor name includes the position i, for example
					// "<resourceName>:NetInterface 0 -eth0". The same interface reported at
					// another position keeps the monitor stored for its name.
					long netInterfaceId = hostresMonObj.getresourceID(""+resourceName+":NetInterface "+i+" -"+interfaceName+"","NetInterface");
					if(netInterfaceId == -1 && existingnetInterfaces.containsKey(interfaceName))
					{
						netInterfaceId = (Long)existingnetInterfaces.get(interfaceName);
					}
					// Removing the name marks the interface as still present. Whatever remains
					// after the loop, including ignored interfaces, goes to
					// removeOrIgnoreNetInterface.
					existingnetInterfaces.remove(interfaceName);
					if(netInterfaceId == -1)
					{
						netInterfaceId = hostresMonObj.insertAMMO(""+resourceName+":NetInterface "+i+" -"+interfaceName+"",resourceId);
					}
					PreparedStatement ni = null;
					try
					{
						HashMap previousRawDataForNetInterfaces = (HashMap)existingNetIntMOPrevRawData.get(interfaceName);
		                if(previousRawDataForNetInterfaces == null){
		                	previousRawDataForNetInterfaces = new HashMap();
		                }
		                // -1 means there is no previous sample. These casts require exactly these
		                // boxed types (Double for BYTESRAW_TX). A mismatch throws, and no row is
		                // written for this interface.
		                long bytesraw_rx = (Long)previousRawDataForNetInterfaces.getOrDefault("BYTESRAW_RX",-1L);
		                long pktsraw_rx = (Long)previousRawDataForNetInterfaces.getOrDefault("PKTSRAW_RX",-1L);
		                long errorraw_rx = (Long)previousRawDataForNetInterfaces.getOrDefault("ERRORRAW_RX",-1L);
		                double bytesraw_tx = (Double)previousRawDataForNetInterfaces.getOrDefault("BYTESRAW_TX",-1.0);
		                long pktsraw_tx = (Long)previousRawDataForNetInterfaces.getOrDefault("PKTSRAW_TX",-1L);
		                long errorraw_tx = (Long)previousRawDataForNetInterfaces.getOrDefault("ERRORRAW_TX",-1L);
		                long collectiontime = (Long)previousRawDataForNetInterfaces.getOrDefault("COLLECTIONTIME",0L);
			                                
						ni = AMConnectionPool.getPreparedStatement("insert into AM_NETWORKINTERFACE values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						ni.setLong(1,netInterfaceId);
						ni.setLong(2,coltime);
						ni.setString(3,interfaceName);
						// Elapsed time in seconds. For example, coltime 1,000,300,000 ms with a
						// previous sample at 1,000,000,000 ms gives 300 s.
						collectiontime = coltime - collectiontime;
						collectiontime = collectiontime / 1000;

						// Unused columns get -1. All 25 parameters must be set before the
						// statement executes, and column 5 is set further down.
						ni.setLong(4,-1);
						ni.setLong(24,-1);
						
						ni.setLong(25,interfaceDAO.getMtu());
						
						long bytes_rx = interfaceDAO.getReceivedBytes();
		                if(bytes_rx != -1){
		                	ni.setLong(6,bytes_rx);
		                   	if(bytesraw_rx != -1){
		                   		bytes_rx = hostresMonObj.Delta(bytes_rx, bytesraw_rx);
		                   		// Converts to bits per second. A delta of 3,000,000 bytes over 300
		                   		// s gives 3,000,000 * 8 / 300 = 80,000. The threshold then
		                   		// receives 80.
		                   		bytes_rx = (bytes_rx * 8)/collectiontime;
		                   		ni.setLong(7,bytes_rx);
		                   		apply.applyThreshold((int)netInterfaceId,732,bytes_rx/1000,coltime);
		                   	}else{
		                   		ni.setLong(7,-1);
		                    }
		                 }else{
		                    ni.setLong(6,bytes_rx);
		                    ni.setLong(7,bytes_rx);
		                 }
		                 long pkts_rx = interfaceDAO.getReceivedPackets();
		                 if(pkts_rx != -1){
		                 	ni.setLong(8,pkts_rx);
		                    if(pktsraw_rx != -1){
		                    	pkts_rx = hostresMonObj.Delta(pkts_rx, pktsraw_rx);
		                    	ni.setLong(9,pkts_rx);
		                    }else{
		                    	ni.setLong(9,-1);
		                    }
		                 }else{
		                     ni.setLong(8,-1);
		                     ni.setLong(9,-1);
		                 }
		                 ni.setLong(10,-1);
		                 ni.setLong(11,-1);
		                 long error_rx = interfaceDAO.getReceivedErrors();
		                 if(error_rx != -1){
		                 	ni.setLong(12,error_rx);
		                    if(errorraw_rx != -1){
		                    	error_rx = hostresMonObj.Delta(error_rx, errorraw_rx);
		                    	ni.setLong(13,error_rx);
		                    }else{
		                    	ni.setLong(13,-1);
		                    }
		                 }else{
		                 	ni.setLong(12,-1);
		                    ni.setLong(13,-1);
		                 }
		                 ni.setDouble(14,-1);
		                 double bytes_tx = interfaceDAO.getTransmittedBytes();
		                 if(bytes_tx != -1){
		                 	ni.setDouble(15,bytes_tx);
		                    if(bytesraw_tx != -1){
		                    	bytes_tx = hostresMonObj.Delta(bytes_tx, bytesraw_tx);
		                    	// Same bits-per-second rate as for received bytes, computed in
		                    	// double.
		                    	bytes_tx = (bytes_tx * 8)/collectiontime;
		                    	ni.setDouble(16,bytes_tx);
		                    	apply.applyThreshold((int)netInterfaceId,733,bytes_tx/1000,coltime);
		                    }else{
		                    	ni.setDouble(16,-1);
		                    }
		                  }else{
		                  	ni.setDouble(15,-1);
		                    ni.setDouble(16,-1);
		                  }
		                  
		                  long pkts_tx = interfaceDAO.getTransmittedPackets();
		                  if(pkts_tx != -1){
		                  	ni.setDouble(17, pkts_tx);
		                    if(pktsraw_tx != -1){
		                    	pkts_tx = hostresMonObj.Delta(pkts_tx, pktsraw_tx);
		                    	ni.setDouble(18,pkts_tx);
		                    }else{
		                    	ni.setDouble(18,-1);
		                    }
		                  }else{
		                  	ni.setDouble(17,-1);
		                    ni.setDouble(18,-1);
		                  }
		                  ni.setLong(19,-1);
		                  ni.setLong(20,-1);
		                  long errors_tx = interfaceDAO.getTransmittedErrors();
		                  if(errors_tx != -1){
		                  	ni.setLong(21,errors_tx);
		                    if(errorraw_tx != -1){
		                    	errors_tx = hostresMonObj.Delta(errors_tx, errorraw_tx);
		                    	ni.setLong(22,errors_tx);
		                    }else{
		                    	ni.setLong(22,-1);
		                    }
		                  }else{
		                  	ni.setLong(21,-1);
		                    ni.setLong(22,-1);
		                  }
		                  
		                  String status = interfaceDAO.getStatus();   
		                  // up maps to 1, and down or any unmatched text maps to 2. "unknown",
		                  // which is also the parse default, maps to 4.
		                  int net_status = 2;
		                  if ( "up".equalsIgnoreCase(status) ) {  //No i18n
		                  	net_status = 1;
		                  } else if ( "down".equalsIgnoreCase(status) ) {  //No i18n
		                  	net_status = 2;
		                  } else if ( "unknown".equalsIgnoreCase(status) ) {  //No i18n
		                  	net_status = 4;
		                  }
		                  // Only status 2 raises the "is down" event. Status 4 takes the "is up"
		                  // branch.
		                  if(net_status == 2){
		                  	apply.addEvent(netInterfaceId+"","690",resourceType,0,coltime+"","1",interfaceName+" is down");
		                  }else{
		                  	apply.addEvent(netInterfaceId+"","690",resourceType,0,coltime+"","5",interfaceName+" is up");
		                  }
		                  ni.setInt(5,net_status);
		                  ni.setDouble(23,-1);
						AMConnectionPool.executeUpdateStmt(ni);
					}
					catch(Exception e)
					{
						AMLog.debug("HostNetworkInterfaceUtil | persistNetworkInterface | Resourcename - "+resourceName+" | ResourceID - "+resourceId+" | Exception occurred while inserting the network interfaces in DB | Exception - "+e.getMessage());
						e.printStackTrace();
					}
					finally
					{
						// The statement is closed for every interface, whether or not the insert
						// succeeded.
						AMConnectionPool.closePreparedStatement(ni);
					}
				}
			}
			// Runs only after all reported interfaces are handled, so the leftover entries are
			// exactly those not reported this poll or ignored. The cast requires the ignore list
			// to be an ArrayList.
			removeOrIgnoreNetInterface(existingnetInterfaces, (ArrayList)ignoreNetworks, hostErrorMsg);
		}
		catch(Exception xp) 
		{	
			xp.printStackTrace();
			AMLog.debug("HostNetworkInterfaceUtil | persistNetworkInterface | Resourcename - "+resourceName+" | ResourceID - "+resourceId+" | Exception occurred while persisting the network interfaces | Exception - "+xp.getMessage());
		}
	}
	
	/**
	 * Returns the default when the key is missing or its value is not a number.
	 */
	private static long getOrDefault(JSONObject jsonObject,String key,long defaultValue) {
		try {
			return jsonObject.has(key) ? jsonObject.getLong(key) : defaultValue;
		} catch (JSONException e) {
			AMLog.debug("HostNetworkInterfaceUtil | getOrDefault | Exception occurred while getting value from the JSON | Exception - "+e.getMessage());
			return defaultValue;
		}
	}
	
	private static String getOrDefault(JSONObject jsonObject,String key,String defaultValue) {
		try {
			return jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
		} catch (JSONException e) {
			AMLog.debug("HostNetworkInterfaceUtil | getOrDefault | Exception occurred while getting value from the JSON | Exception - "+e.getMessage());
			return defaultValue;
		}
	}
	
	private static String removeLastMatchingChar(String value,String matchingChar) {
		return value.endsWith(matchingChar) ? value.substring(0, value.length()-1) : value;
	}
	
	private static String [] getFlags (String flag) {
		// Drops the first and last character, so the token needs at least two characters.
		flag = flag.substring(1, flag.length()-1);
		return flag.split(",");
	}
	
	private static void getKeyValueInSameLine(JSONObject jsonObject, ArrayList<String> splittedValues,int startFromIndex) {
		// Stops at index+1 < size, so an unpaired trailing token is dropped.
		for (int index = startFromIndex; index+1 < splittedValues.size(); index+=2) {
			try {
				jsonObject.put(splittedValues.get(index), splittedValues.get(index+1));
			} catch (JSONException e) {
				AMLog.debug("HostNetworkInterfaceUtil | getKeyValueInSameLine | Exception occurred while getting value from the JSON | Exception - "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears alerts of interfaces that are no longer reported and now ignored,
	 * and reports the remaining removed interfaces in the host error message.
	 */
	public static void removeOrIgnoreNetInterface(HashMap<String, Object> existingnetInterfaces, ArrayList<String> ignoreNetworks, StringBuffer hostErrorMsg) {
		// This setting only controls the removal message. Alerts of ignored interfaces are deleted
		// either way.
		boolean showNwIntRemovedAlert = HostUtil.showAlertInError("NETINTER_REMOVED_ALERT");
		StringBuilder unpluggedInterfaces = new StringBuilder();
		Iterator<Map.Entry<String, Object>> it = existingnetInterfaces.entrySet().iterator();
		String prefix = "";
		Map.Entry eachUnpluggedInterface = null;
		while(it.hasNext()) {
			eachUnpluggedInterface = it.next();
			if (eachUnpluggedInterface.getKey() != null){
			String interfaceName = (String) eachUnpluggedInterface.getKey();
			if(ignoreNetworks.stream().anyMatch(s -> s.contains("*") ? interfaceName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0,s.length() - 1)) : s.equalsIgnoreCase(interfaceName))) {
				// The entry value identifies the interface's monitor. Ignored interfaces are
				// dropped silently instead of being reported as removed.
				FaultUtil.deleteAlertsForResource(String.valueOf(eachUnpluggedInterface.getValue()));
				continue;
				}
				unpluggedInterfaces.append(prefix);
				unpluggedInterfaces.append(eachUnpluggedInterface.getKey());
				prefix = ",";
			}
		}	
		// Appends the names joined by commas, for example "eth1,eth2", only when the setting is
		// enabled and at least one interface remains.
		if(showNwIntRemovedAlert && unpluggedInterfaces != null && unpluggedInterfaces.length()>0) {
			hostErrorMsg.append(FormatUtil.getString("am.servermonitor.interface.removed", new String[]{unpluggedInterfaces.toString()}));
		}
	}

	/**
	 * The interfaces of a Windows host from the NetworkInterface.vbs output, a bracketed list of
	 * tab-separated rows after two header rows: name, speed, then bytes, unicast packets,
	 * non-unicast packets, discards and errors received and the same five sent, status, and "1"
	 * added to mark WMI rows. Empty fields become "-1"; loopback interfaces are left out.
	 */
	public static Vector getNetworkInterfaceWMI(Hashtable output)
	{

		Vector networkinterfaceVector=new Vector();
		try {
			Object netinterfaceObject=output.get("NetworkInterface.vbs");
			String netinterfaceString=netinterfaceObject.toString();
			netinterfaceString=netinterfaceString.replace("[","");
			netinterfaceString=netinterfaceString.replace("]","");
			String[] NetInterface=netinterfaceString.split(",");
			for(int i=2;i<NetInterface.length;i++)
			{
				ArrayList temp=new ArrayList();
				String[] netinterfaceSplit=NetInterface[i].split("\t");
				for(int j=0;j<netinterfaceSplit.length;j++)
				{
					if(netinterfaceSplit[j]!=null && !netinterfaceSplit[j].equals(""))
					{
						temp.add(removeSpecialChar(netinterfaceSplit[j]));
					}
					else
					{
						temp.add("-1");
					}
				}
				temp.add("1");
				String interfaceName=(String)temp.get(0);
				if(interfaceName.contains("Loopback") || interfaceName.contains("loopback"))
				{
					continue;
				}
				networkinterfaceVector.add(temp);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkinterfaceVector;

	}

	/**
	 * Single quotes become spaces, and the text ends at the first control or Latin-1 extended
	 * character.
	 */
	public static String removeSpecialChar(String tempStr)
	{
	    StringBuffer sbf = new StringBuffer();
	    try
	    {
	        for (int j=0; j<tempStr.length(); j++)
	        {
	        	if(tempStr.charAt(j)=='\'')
	        	{
	        		sbf.append(" ");
	        	}
	            else if ((tempStr.charAt(j) >= '\u0000' && tempStr.charAt(j) <= '\u001f') ||
	                (tempStr.charAt(j) >= '\u00a1' && tempStr.charAt(j) <= '\u00ff'))
	            {
	            	break;
	                // A control or extended character is detected
	            }
	            else
	            {
	                sbf.append(tempStr.charAt(j));
	                // No control character
	            }
	        }
	    } catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return sbf.toString();
	}

	/**
	 * Stores the host's interfaces as persistNetworkInterface does, from the rows of
	 * getNetworkInterfaceWMI or from SNMP rows (name, ifIndex, mtu, oper status, in octets, in
	 * packets, in errors, out octets, out packets, out errors).
	 */
	public static void getNetworkInterface(Vector interfaces, Integer resourceId, Properties hostProps, HostDetails hostDetails, Long coltime, StringBuffer hostErrorMsg) {
		List<NetworkInterfaceDTO> interfaceList = new ArrayList<>();
		for (Object row : interfaces) {
			List values = (List) row;
			if (values.size() < 10) {
				continue;
			}
			NetworkInterfaceDTO dto = new NetworkInterfaceDTO();
			dto.setInterfaceName(String.valueOf(values.get(0)).trim());
			if (values.size() >= 13) {
				// WMI: status 1 or 5 is up, 3 testing, the others down
				String status = String.valueOf(values.get(12)).trim();
				dto.setStatus("1".equals(status) || "5".equals(status) || "up(1)".equals(status) ? "up" : "3".equals(status) || "testing(3)".equals(status) ? "unknown" : "down");
				dto.setMtu(-1);
				dto.setIfIndex(-1);
				dto.setReceivedBytes(toLong(values.get(2)));
				dto.setReceivedPackets(sumCounters(values.get(3), values.get(4)));
				dto.setReceivedErrors(toLong(values.get(6)));
				dto.setTransmittedBytes(toLong(values.get(7)));
				dto.setTransmittedPackets(sumCounters(values.get(8), values.get(9)));
				dto.setTransmittedErrors(toLong(values.get(11)));
			} else {
				dto.setIfIndex(toLong(values.get(1)));
				dto.setMtu(toLong(values.get(2)));
				dto.setStatus(String.valueOf(values.get(3)));
				dto.setReceivedBytes(toLong(values.get(4)));
				dto.setReceivedPackets(toLong(values.get(5)));
				dto.setReceivedErrors(toLong(values.get(6)));
				dto.setTransmittedBytes(toLong(values.get(7)));
				dto.setTransmittedPackets(toLong(values.get(8)));
				dto.setTransmittedErrors(toLong(values.get(9)));
			}
			interfaceList.add(dto);
		}
		persistNetworkInterface(interfaceList, resourceId, hostDetails.getResourceType(), hostProps, coltime, hostErrorMsg);
	}

	// -1 for a counter that is missing or not a number
	private static long toLong(Object value) {
		try {
			return (long) Double.parseDouble(String.valueOf(value).trim());
		} catch (Exception e) {
			return -1L;
		}
	}

	// The sum of two counters, a missing one counting as 0; -1 when both are missing.
	private static long sumCounters(Object first, Object second) {
		long a = toLong(first), b = toLong(second);
		return (a == -1L && b == -1L) ? -1L : Math.max(a, 0L) + Math.max(b, 0L);
	}

	/**
	 * Stores the AIX interface statistics (entstat, per interface name to counter name and value)
	 * through HostAttrbOutputProcess.updateNetworkInfoDetails.
	 */
	public static void updateNetworkInfoDetailsForAIX(Integer resourceId, String resourceName, String resourceType, HashMap<String, HashMap<String, Object>> output, String dataCollectTime, StringBuffer hostErrorMsg) {
		HashMap<String, HashMap<String, Long>> counters = new HashMap<>();
		for (Map.Entry<String, HashMap<String, Object>> netInt : output.entrySet()) {
			HashMap<String, Long> values = new HashMap<>();
			for (Map.Entry<String, Object> value : netInt.getValue().entrySet()) {
				values.put(value.getKey(), toLong(value.getValue()));
			}
			counters.put(netInt.getKey(), values);
		}
		HostAttrbOutputProcess.updateNetworkInfoDetails(resourceId, resourceName, resourceType, counters, dataCollectTime);
	}
}
