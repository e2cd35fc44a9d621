/*
 * Discovers one IP address that did not answer SNMP. It pings the address and checks whether it is
 * already a monitored resource. It then tries WMI credentials, only when the server runs on
 * Windows and the device type contains "windows", and falls back to CLI credentials. A new device
 * is added through the shared Discovery instance, typed by whichever credential check succeeded,
 * or as a plain Node when none did; an already monitored device is linked again as a parent entry.
 * Once a resource ID is known, the discovery records are updated and work is handed to the
 * schedulers: port discovery and data collection for typed devices, or remote discovery on the
 * discovery's configured ports for plain nodes.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonSNMPResponseHandler implements Runnable{
	
	String ipAddress = "";
	String credentialListAsString = "";
	String netmask = "";
	String deviceName = "";
	/**
	 * Default type for devices that are not yet monitored, so on a Windows server a new device
	 * always gets a WMI attempt before CLI.
	 */
	String deviceType = "Windows 7";
	boolean isAlreadyAdded = false;
	boolean usedCM = false;
	String displayName = "";
	boolean isAPMRunningInWindowsMachine = false;
	/**
	 * Sentinel -1 means no resource is known yet; while it stays -1, the record update and
	 * scheduling steps in run are skipped.
	 */
	long resourceID = -1;
	long discoveryID = -1;
	/**
	 * -1 means the resource has no credential-manager entry; any other value is an ID that is
	 * passed to the check methods as "credListStr".
	 */
	long credentialID = -1;
	DiscoveryUtil discUtil = null;
	Discovery disc = null;
	HostDiscoveryHandler hostDiscoveryHandler = null;
	Scheduler portsDiscoverySchedule;
	Scheduler dcScheduler;
	Scheduler remoteSchedule;
	ADMUtil admUtil = null;
	JSONObject portsMap = null;
	CredentialManagerUtil credUtil = null;

	/**
	 * Every key read here must be present: a missing "discoveryID" makes parseLong throw, and a
	 * missing "isAPMRunningInWindowsMachine" makes toString throw, so the handler is never built.
	 */
	public NonSNMPResponseHandler(Properties nonSnmpProps){
		this.ipAddress = nonSnmpProps.getProperty("ipAddress");
		this.discoveryID = Long.parseLong(nonSnmpProps.getProperty("discoveryID"));
		this.netmask = nonSnmpProps.getProperty("netmask");
		this.portsMap = (JSONObject) nonSnmpProps.get("portsMap");
		this.disc = (Discovery) nonSnmpProps.get("discInstance");
		this.portsDiscoverySchedule = (Scheduler) nonSnmpProps.get("portSchedule");
		this.dcScheduler = (Scheduler) nonSnmpProps.get("dcSchedule");
		this.remoteSchedule = (Scheduler) nonSnmpProps.get("remoteSchedule");
		this.credentialListAsString = nonSnmpProps.getProperty("credentialListAsString");
		this.isAPMRunningInWindowsMachine = Boolean.valueOf(nonSnmpProps.get("isAPMRunningInWindowsMachine").toString());
	}

	@Override
	public void run() {
		try{
			discUtil = new DiscoveryUtil();
			admUtil = new ADMUtil();
			credUtil = new CredentialManagerUtil();
			hostDiscoveryHandler = new HostDiscoveryHandler();
			Properties existingCredProps = null;
			// An unreachable host skips all credential work; the else branch only counts the
			// request and records the address as "Not Pingable" with resourceID -1.
			if(discUtil.pingTest(ipAddress)){
				Map<String, String> monDetails = disc.getMonitorDetails(ipAddress);
				// A non-empty map means the address is already monitored, so its stored name,
				// type, ID and display name replace the defaults and the resource's existing
				// credential is looked up.
				if(monDetails != null && !monDetails.isEmpty()){
					isAlreadyAdded = true;
					deviceName = monDetails.get("RESOURCENAME");
					deviceType = monDetails.get("TYPE");
					resourceID = Long.parseLong(monDetails.get("RESOURCEID"));
					displayName = monDetails.get("DISPLAYNAME");
					existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));
					// A missing credentialID defaults to -1, which sets usedCM false. The existing
					// credential properties are then handed straight to the check methods instead
					// of a credential-manager ID.
					credentialID = Long.valueOf(existingCredProps.getProperty("credentialID","-1"));
					usedCM = credentialID != -1;
				}
				else{
					deviceName = discUtil.getDeviceName(ipAddress);
				}
				Node node = new Node(deviceName,netmask);
				node.setIsSNMP(false);
				node.setIpAddress(ipAddress);
				Node addedNode = null;
				boolean wmiPassed = false;
				boolean cliPassed = false;
				Properties credProps = new Properties();
				Properties argsProp = new Properties();
				try{
					// A stored type of "Node" is treated as Windows 7, so a known plain node gets
					// another WMI attempt.
					if("Node".equalsIgnoreCase(deviceType)){
						deviceType = "Windows 7";
					}
					// WMI order: the resource's existing credential is tried first, by properties
					// or by manager ID, and the discovery's selected credential list only if that
					// fails. A new device goes straight to the selected list.
					if(isAPMRunningInWindowsMachine && deviceType.toLowerCase().contains("windows")){
						argsProp.setProperty("ipAddress", ipAddress);
						if(isAlreadyAdded && !usedCM){
							AMLog.logDiscoveryInfo(discoveryID+"Apply Credential For ip==>" +ipAddress +" isAlreadyAdded==>" +isAlreadyAdded +" credId==>" +credentialID);
							credProps = discUtil.checkWMICredentials(argsProp, existingCredProps);
							wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed","false"));
						}
						else if(isAlreadyAdded && usedCM){
							AMLog.logDiscoveryInfo(discoveryID+"Apply Credential For ip==>" +ipAddress +" isAlreadyAdded==>" +isAlreadyAdded +" credId==>" + String.valueOf(credentialID));
							argsProp.setProperty("credListStr", String.valueOf(credentialID));
							credProps = discUtil.checkWMICredentials(argsProp);
							wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed","false"));
						}
						if(! wmiPassed){
							String msg = isAlreadyAdded ? " existing credential failed. Applying selected credentials==>" :" credId==>";
							AMLog.logDiscoveryInfo(discoveryID+"Apply Credential For ip==>" +ipAddress +" isAlreadyAdded==>" +isAlreadyAdded +msg +credentialListAsString);
							argsProp = new Properties();
							argsProp.setProperty("ipAddress", ipAddress);
							argsProp.setProperty("deviceType", deviceType);
							argsProp.setProperty("credListStr", credentialListAsString);
							credProps = discUtil.checkWMICredentials(argsProp);
							wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed","false"));
						}
					}
					// CLI fallback runs whenever WMI did not pass, including when WMI was never
					// tried. It always probes as "Linux" with the ports map, in the same
					// existing-then-selected order.
					if(! wmiPassed){
						argsProp = new Properties();
						argsProp.setProperty("ipAddress", ipAddress);
						argsProp.setProperty("deviceType", "Linux");
						argsProp.put("portsMap", portsMap);
						if(isAlreadyAdded && !usedCM){
							AMLog.logDiscoveryInfo(discoveryID+"Apply Credential For ip==>" +ipAddress +" isAlreadyAdded==>" +isAlreadyAdded +" credId==>" +credentialID);
							// Copies the stored MODE into CREDENTIALTYPE and adds type and address
							// to the existing credential properties before the CLI check reads
							// them.
							existingCredProps.setProperty("deviceType", deviceType);
							existingCredProps.setProperty("ipAddress", ipAddress);
							existingCredProps.setProperty("CREDENTIALTYPE", existingCredProps.getProperty("MODE"));
							credProps = discUtil.checkCLICredentials(argsProp, existingCredProps);
							cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed","false"));
						}
						else if(isAlreadyAdded && usedCM){
							AMLog.logDiscoveryInfo(discoveryID+"Apply Credential For ip==>" +ipAddress +" isAlreadyAdded==>" +isAlreadyAdded +" credId==>" + credentialID);
							argsProp.setProperty("credListStr", String.valueOf(credentialID));
							credProps = discUtil.checkCLICredentials(argsProp);
							cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed","false"));
						}
						if( ! cliPassed){
							String msg = isAlreadyAdded ? " existing credential failed. Applying selected credentials==>" :" credId==>";
							AMLog.logDiscoveryInfo(discoveryID+"Apply Credential For ip==>" +ipAddress +" isAlreadyAdded==>" +isAlreadyAdded +msg +credentialListAsString);
							argsProp = new Properties();
							argsProp.setProperty("credListStr", credentialListAsString);
							argsProp.setProperty("ipAddress", ipAddress);
							argsProp.setProperty("deviceType", "Linux");
							argsProp.put("portsMap", portsMap);
							credProps = discUtil.checkCLICredentials(argsProp);
							cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed","false"));
						}
					}
					// credProps now holds the result of the last check that ran; name and address
					// are added so addNonSnmpObject can create the node from it.
					credProps.setProperty("deviceName", deviceName);
					credProps.setProperty("ipAddress", node.getIpAddress());

					// A new device is added typed when either check passed. The credential ID is
					// then read from the merged properties, so a missing "credentialID" throws and
					// ends in the outer catch.
					if( ! isAlreadyAdded){
						if( wmiPassed || cliPassed){
							addedNode = disc.addNonSnmpObject(credProps);
							Properties dcProps = discUtil.getDcProps(addedNode,deviceName);
							credProps.putAll(dcProps);
							credentialID = Long.parseLong(credProps.getProperty("credentialID"));
						}
						else if( !wmiPassed && !cliPassed){
							// No credential worked: add the device as a plain node
							credProps.setProperty("type", "Node");
							addedNode = disc.addNonSnmpObject(credProps);
						}
					}
					else{
						// An existing device is counted here because it skips addNonSnmpObject. A
						// "resourceType" returned by a successful check overrides the stored type
						// before the parent entry and data-collection properties are built.
						disc.incrementReqReceivedCounter();
						disc.incrementAddedDeviceCounter();
						deviceType = credProps.getProperty("resourceType",deviceType);
						Properties devProps = new Properties();
						devProps.setProperty("deviceName", deviceName);
						devProps.setProperty("deviceType", deviceType);
						devProps.setProperty("ipAddress", ipAddress);
						devProps.setProperty("isNew", "true");
						disc.insertParentIntoParentVsChild(devProps);
						Properties dcProps = discUtil.getDcProps(displayName,deviceName);
						credProps.putAll(dcProps);
					}

				    AMLog.logDiscoveryInfo("##DISCOVERY##"+discoveryID+" Adding ip "+ipAddress+" as NonSNMP object from NonSNMPResponseHandler.");	
					AMLog.logDiscoveryInfo("discoveryId :"+ discoveryID + " ipAddress :" +ipAddress + " credentialId::" + credentialID);
					// Any failure while resolving the new node's type leaves resourceID unchanged,
					// which can be -1, and then skips everything below.
					try{
						if(! isAlreadyAdded){
							String oldType = addedNode.getType();
							String newType = credProps.getProperty("type");
							AMLog.logDiscoveryInfo("discoveryId :"+ discoveryID + " ipAddress :" +addedNode.getIpAddress() + " NewDeviceType:: " + newType + " Existing Type:: " + oldType);
							// Types missing from Discovery.hostProps are looked up and stored as
							// "Node". For example, oldType "Node" and newType "Linux": the ID is
							// looked up as Node, then the check at the node comparison retypes the
							// node to Linux.
							if(!Discovery.hostProps.containsKey(oldType)){
								AMLog.logDiscoveryInfo("discoveryId :"+ discoveryID + " ipAddress :" +addedNode.getIpAddress() + " Device type "+oldType+" is not available in Resource types list");
								resourceID = hostDiscoveryHandler.getAMMID(deviceName,"Node");
								addedNode.setType("Node");
							}
							else{
								resourceID = hostDiscoveryHandler.getAMMID(deviceName,oldType);
							}
							// A node added as "Windows" always takes the type reported by the
							// credential check.
							if(oldType.equalsIgnoreCase("Windows")) {
								addedNode.setType(newType);
							}
							AMLog.logDiscoveryInfo("discoveryId :"+ discoveryID + " ipAddress :" +addedNode.getIpAddress() + " resourceID (NONSNMP) ::" + resourceID);
									
							if( ! newType.equalsIgnoreCase(oldType) && oldType.equalsIgnoreCase("node")) {
								addedNode.setType(newType);
							}
							deviceType = addedNode.getType();
							deviceName = addedNode.getName();
						}
				    }
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Records, credential mapping and scheduling happen only once a resource ID
					// exists, whether it was stored or looked up for a new node.
					if(resourceID != -1){
						try{
							Properties updateDiscDevicesInfo = new Properties();
							updateDiscDevicesInfo.setProperty("type", deviceType);
							updateDiscDevicesInfo.setProperty("devName", deviceName);
							updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
							updateDiscDevicesInfo.setProperty("discoveryID", discoveryID+"");
							updateDiscDevicesInfo.setProperty("resourceID", resourceID+"");
							disc.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
						}catch (Exception e) {
							e.printStackTrace();
						}
						credProps.setProperty("discoveryID", discoveryID+"");
						credProps.setProperty("id", resourceID+"");
						try{
							// Only new devices get a credential mapping here, because an existing
							// one was already linked to its credential. The cast narrows the ID to
							// int.
							if(credentialID != -1 && ! isAlreadyAdded) {
								credUtil.addToCredentialToResourceMap(credentialID, (int)resourceID);
							}
							// Typed devices are marked as credential-passed, recorded for ADM, and
							// queued at once for port discovery and data collection. Plain nodes
							// instead get remote discovery on the discovery's configured ports.
							if(! "node".equalsIgnoreCase(deviceType)){
								credProps.setProperty("credentialPassed","true");
								admUtil.addToADMDiscoveryInfo(credProps);
								Properties portDiscoveryProps = new Properties();
								portDiscoveryProps.put("ipAddress", ipAddress);
								portDiscoveryProps.put("credProps", credProps);
								portDiscoveryProps.put("discInstance", disc);
								portDiscoveryProps.put("remoteSchedule", remoteSchedule);
								portDiscoveryProps.put("dcScheduler", dcScheduler);
								portDiscoveryProps.setProperty("resourceID", String.valueOf(resourceID));
								portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
								portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
								portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
								disc.addResIDToRegisterList(resourceID);
								AMLog.logDiscoveryInfo("discoveryId :"+ discoveryID + " ipAddress :" +ipAddress + " calling PerformDataCollection (NONSNMP) ");
								dcScheduler.scheduleTask(new PerformDataCollection(credProps), System.currentTimeMillis());
							}else{
								getDefaultPortsAndDoRemoteDiscovery(resourceID);
							}
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
				}
				catch (Exception ex) {
					// Any failure while adding or typing the device removes the default interface
					// created under deviceName.
					discUtil.deleteDefaultInterface(deviceName);
					ex.printStackTrace();
				}
			}
			else{
				disc.incrementReqReceivedCounter();
				AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" +discoveryID+" Not Pingable IPAddress:"+ipAddress);
				Properties updateProps = new Properties();
				updateProps.setProperty("ipAddress", ipAddress);
				updateProps.setProperty("discoveryID",String.valueOf(discoveryID));
				updateProps.setProperty("status", "Not Pingable");
				updateProps.setProperty("resourceID", "-1");
				discUtil.updateDiscoveredDevicesInfo(updateProps);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Schedules one immediate PerformRemoteDiscovery per resource type configured for this
	 * discovery, all tagged as added through unknown devices. An empty port table schedules
	 * nothing. A value that fails to parse is logged and only that type is skipped.
	 */
	public void getDefaultPortsAndDoRemoteDiscovery(long resourceID) {
		Properties portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(discoveryID));
		Enumeration e = portDetails.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				// Each value is a comma-separated port list, wrapped in brackets to parse as a
				// JSON array: "8080,8443" becomes [8080,8443].
				JSONArray portsJsonArray = new JSONArray("[" + val + "]");
				// The stored key is converted into the resource type name that
				// PerformRemoteDiscovery expects.
				String type = discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS", ipAddress);
				props.put("PORTCOLLECTION", portsJsonArray);
				props.setProperty("TYPE", type);
				props.put("discInstance", disc);
				props.setProperty("discoveryID", String.valueOf(discoveryID));
				props.setProperty("credentialListAsString", credentialListAsString);
				props.put("performDataCollection", dcScheduler);
				props.setProperty("resourceID", resourceID + "");
				props.setProperty("addedTrough", "UnknownDevices");
				props.put("continueAfterAppDiscovery", Boolean.TRUE);
				remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
			}catch (JSONException e2) {
				e2.printStackTrace();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
