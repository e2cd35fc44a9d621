/*
 * Discovers the applications running on one server and returns them, with their recorded network
 * connections, in the map held by discoveredApplications. startDiscovery drives the run: it
 * resolves and pings the address, loads any existing server monitor, then tests WMI and CLI
 * credentials. If both fail, it scans configured ports with nmap. Otherwise it adds the server
 * node and parses netstat output into known ports, unknown ports and unmatched processes. Each
 * group is checked by DiscoverRunningApplication tasks on pools of five threads, whose combined
 * futures are kept in fields and awaited before the result is built. The workers and the driver
 * share instance fields such as ipAddress, resourceID, credentialListAsString and the applications
 * cache, and none of these are reset, so reusing an instance carries earlier results forward.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.discovery.NMapUtil;
import com.adventnet.appmanager.server.discovery.PerformDataCollection;
import com.adventnet.appmanager.server.discovery.RemoteDiscovery;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDiscoveryService {
	
	ADMUtil admUtil = new ADMUtil();
	DiscoveryUtil discUtil = new DiscoveryUtil();
	/**
	 * Maps each application type to a comma-separated list of ports. Every discovery path wraps a
	 * value in brackets to parse it as a JSON array. discoverAndAddOpenPortsUsingNmap replaces it
	 * with the scanned subset, and later readers in this instance, including the disabled-type
	 * check in service discovery, then see that subset.
	 */
	Properties portDetails = null;
	String deviceName = "";
	String displayName = "";
	/**
	 * Starts as "unknown". loadMonitorDetails, the nmap OS scan in
	 * checkCredentialsAndGetNetstatDetails and startDiscovery overwrite it in turn. Its final
	 * value is reported as the server type in the result map.
	 */
	String deviceType = "unknown";
	/**
	 * Set only by loadMonitorDetails when a server monitor already exists for the address. It
	 * decides whether stored credentials are tried before the user list, and whether
	 * startDiscovery maps the credential and writes the description at the end.
	 */
	boolean isAlreadyAdded = false;
	/**
	 * True when the existing monitor's credential has an id (credentialID is not -1). The
	 * credential checks then pass that id as the list, instead of the stored credential
	 * properties.
	 */
	boolean usedCM = false;
	String ipAddress = "";
	String credentialListAsString = "";
	/**
	 * A fixed 24-bit mask, used both for the default interface and for every Node this class
	 * builds.
	 */
	final String netmask = "255.255.255.0";
	/**
	 * Resource id of the server itself, or -1 until loadMonitorDetails or startDiscovery finds
	 * one. Worker tasks copy it into their props when they are built, so it must be set before the
	 * discovery paths start.
	 */
	long resourceID = -1;
	long credentialID = -1;
	/**
	 * A JSON copy of portDetails, filled at the start of checkCredentialsAndGetNetstatDetails and
	 * handed to the CLI credential checks.
	 */
	JSONObject portsMap = new JSONObject();
	/**
	 * Both flags are read once per instance. addMonitors decides whether discovered servers and
	 * applications are created as monitors, or only reported.
	 */
	final boolean addMonitors = DBUtil.getGlobalConfigValueasBoolean("am.dependency.map.addmonitor");
	final boolean discoverUnknownDevices = DBUtil.getGlobalConfigValueasBoolean("am.dependency.map.discover.unknown.devices");
	Properties existingCredProps = null;
	TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	CredentialManagerUtil credUtil = new CredentialManagerUtil();
	Map<String,Map<String,String>> alreadyAddedMonitorDetails = new HashMap<String,Map<String,String>>();
	/**
	 * Shared singleton through which the worker tasks record each discovered application row.
	 */
	AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();
	/**
	 * The map startDiscovery returns. It holds either an errorMsg entry or the server fields plus
	 * an applications list built by discoveredAppsList.
	 */
	HashMap discoveredApplications = new HashMap();
	/**
	 * Filled from worker threads only through the synchronized addDiscoveredDetailsToCache.
	 * appResourceIds holds the ids already added, so a monitor is listed once.
	 */
	ArrayList applications = new ArrayList();
	ArrayList<String> appResourceIds = new ArrayList<String>();

	/**
	 * Each discovery path creates its own pool of five threads. It stores the allOf future of its
	 * tasks so startDiscovery can wait on them. A field stays null when its path never ran, which
	 * is why startDiscovery null-checks all but nmapDiscFuture.
	 */
	ExecutorService unknownPortsDiscExecutor = null;
	ExecutorService nmapDiscExecutor = null;
	ExecutorService knownPortsExecutor = null;
	ExecutorService processListDiscExecutor = null;

	CompletableFuture<Void> processListDiscFuture = null;
	CompletableFuture<Void> unknownPortsDiscFuture = null;
	CompletableFuture<Void> nmapDiscFuture = null;
	CompletableFuture<Void> knownPortsFuture = null;
	
	/**
	 * Types in this list are checked once with their whole port collection, instead of port by
	 * port in DiscoverRunningApplication.run.
	 */
	public static final List<String> MULTI_PORT_MONITORS = new ArrayList<String>(Arrays.asList(new String[]{"JBOSS-server","WebSphere-server"}));
	
	public ServerDiscoveryService() {
		// Loads the default type-to-ports configuration that every discovery path reads.
		portDetails = discUtil.getDefaultPortDetails();
	}
	
	// Netstat -Based Discovery
	public void discoverAppsUsingNetstat(String netstat, Vector pscommand, boolean isWMIPassed, Properties props) {

		// Pattern 1 is used unless WMI credentials passed. In that case the WMI pattern number
		// from ADMUtil is passed to getListeningPorts, which parses the netstat text with it.
		int patternNo = 1;
		JSONArray unknownPorts = new JSONArray();
		if(isWMIPassed) {
			patternNo = admUtil.getPatternNoForProtocol("WMI");
		}

		// Null, empty or failed-connection output means no netstat data is usable. Only the nmap
		// scan of configured ports runs then, and none of the netstat-based paths below.
		if (netstat == null || netstat.isEmpty() || netstat.contains("Initiating Connection to Remote Service . . .  Failed")) {
			discoverAndAddOpenPortsUsingNmap();
		} else {
			JSONObject listeningPorts = new JSONObject(); 
			
			try {
			// The parsed result must hold unknownPorts, knownPorts (keyed by process id),
			// parentChildProcessesMap and processList. A missing key throws JSONException, which
			// skips the rest of this block. unknownPorts keeps whatever was assigned before the
			// failure.
			listeningPorts = admUtil.getListeningPorts(netstat, patternNo, pscommand);
			unknownPorts = listeningPorts.getJSONArray("unknownPorts");
			JSONObject knownPorts = listeningPorts.getJSONObject("knownPorts");
			JSONObject parentChildProcessesMap = listeningPorts.getJSONObject("parentChildProcessesMap");

			// Maps each port to the resource id of an application monitor already on this server,
			// merged with ports preconfigured for the address. Known-port discovery uses it to
			// reuse existing monitors instead of adding new ones.
			Properties hostapplns = admUtil.getAllPorts(resourceID+"");
			hostapplns.putAll(admUtil.getAllPreConfPortsForIPAddress(ipAddress));

			// Get known ports from netstat command and discover it as applications
				try {
					// Known-port failures are caught here, so that process-list discovery below
					// still runs.
					discoverAndAddKnownPortsAsApplications(knownPorts,hostapplns,ipAddress,parentChildProcessesMap);
				}catch (Exception e) {
					e.printStackTrace();
				}

				// Discover applications using Ports which are installed but not via netstat
				// i.e. Ports installed and used in ps command after applying the grep filter 
				// but are not in netstat list
				try {
					AMLog.logDiscovery("ServerDiscoveryService : Listening ports  : " + listeningPorts);
					String processList = listeningPorts.getString("processList");
					AMLog.logDiscovery("ServerDiscoveryService : getPortsFromNetstat : processList : " + processList);
					
					// processList is a JSON-array string. Stripping two characters from each end
					// and splitting on the quote-comma-quote separator yields the names: ["a","b"]
					// (9 chars) gives substring(2,7) a","b and then [a, b]. The length check skips
					// [""] and shorter strings.
					if (processList != null && processList.length() > 4) {
						// Keeps only processes that no known port accounts for, then narrows
						// portDetails to the types those processes and the unknown ports point at.
						HashSet<String> unknownProcess = discUtil.getUnknownProcess(knownPorts, Arrays.asList(processList.substring(2, processList.length() - 2).split("\",\"")));
						Properties filteredPorts = DiscoveryUtil.filterPortDetailsBasedOnUnknownPorts(portDetails, unknownProcess, unknownPorts);
						// This changes the caller's serverProps. discoveryUsingProcessList also
						// reads ipAddress and resourceID from the same object.
						props.setProperty("addedTrough", "knownFromNetstat");
						discoveryUsingProcessList(filteredPorts, props);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
					e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Discovery for Unknown Port
			try {
				// Unknown-port discovery runs even if known-port or process-list discovery failed,
				// provided unknownPorts was filled.
				if (unknownPorts.length() > 0) {
				discoverUnknownPorts(ipAddress, unknownPorts);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	// Discover unknown ports as applications
	public void discoverUnknownPorts(String ip, JSONArray ports) {
		// A new pool is created on every call and replaces the field, so only the latest call's
		// executor and future are tracked.
		unknownPortsDiscExecutor = Executors.newFixedThreadPool(5);
		Properties hostapplns = admUtil.getAllPorts(resourceID + "");
		List<CompletableFuture<Void>> futures = new ArrayList<>();

		// One task per configured type tries that type's ports. PORTSTOADD carries the full list
		// of unknown listening ports in the props that reach the remote check. A value that does
		// not parse as a JSON array skips only that type.
		for (Enumeration e = portDetails.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				JSONArray portList = new JSONArray("[" + val + "]");
				String type = discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS", ip);
				props.put("PORTCOLLECTION", portList);
				props.setProperty("TYPE", type);
				props.put("PORTSTOADD", ports);
				// True makes DiscoverRunningApplication.run keep testing the remaining ports after
				// one yields a monitor.
				props.put("continueAfterAppDiscovery", true);
				props.setProperty("resourceID", resourceID+"");
				props.setProperty("credentialListAsString", credentialListAsString);
				props.setProperty("addedTrough", "UnknownFromNetstat");
				// Set only when non-empty. Without this key, isMonitorExistsInThisPort returns
				// false and every task goes to the remote check.
				if (hostapplns.size() > 0) {
					props.put("hostAppList", hostapplns);
				}
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
					new DiscoverRunningApplication(props).run();
				}, unknownPortsDiscExecutor);
				futures.add(future);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// shutdown only stops new submissions, and the queued tasks still run. startDiscovery
		// later waits on the stored allOf future.
		unknownPortsDiscFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));	
		unknownPortsDiscExecutor.shutdown();
	}

	// Discover unknown ports from process list as applications
	public void discoveryUsingProcessList(Properties portDetails, Properties credProp) {
		// The parameter portDetails shadows the field and holds the filtered set from
		// discoverAppsUsingNetstat. The address and resource id come from credProp rather than the
		// fields, with resourceID defaulting to -1.
		processListDiscExecutor = Executors.newFixedThreadPool(5);
		List<CompletableFuture<Void>> futures = new ArrayList<>();

		for (Enumeration e = portDetails.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				JSONArray portsJsonArray = new JSONArray("[" + val + "]");
				String type = discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS", credProp.getProperty("ipAddress"));
				props.put("PORTCOLLECTION", portsJsonArray);
				props.setProperty("TYPE", type);
				props.setProperty("resourceID",credProp.getProperty("resourceID","-1"));
				props.setProperty("addedTrough", credProp.getProperty("addedTrough"));
				props.put("continueAfterAppDiscovery", true);
				props.setProperty("credentialListAsString", credentialListAsString);
				props.setProperty("discoveryID", "1212");
				// These props carry no hostAppList, so tasks from this path never short-circuit on
				// an existing monitor at the same port.
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
					new DiscoverRunningApplication(props).run();
				}, processListDiscExecutor);
				futures.add(future);
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		processListDiscFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
		processListDiscExecutor.shutdown();
	}

	// if netstat gets failed check for open ports using nmap and add those as applications
	public void discoverAndAddOpenPortsUsingNmap() {
		// The scan result replaces the shared field, so only types with ports found open get a
		// task here, and later readers of portDetails see the same subset.
		portDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress, portDetails);
		nmapDiscExecutor = Executors.newFixedThreadPool(5);
		List<CompletableFuture<Void>> futures = new ArrayList<>();
		String type = "";

		for (Enumeration e = portDetails.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				JSONArray portsJsonArray = new JSONArray("[" + val + "]");
				type = discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS", ipAddress);
				props.put("PORTCOLLECTION", portsJsonArray);
				props.setProperty("TYPE", type);
				props.setProperty("credentialListAsString", credentialListAsString);
				props.setProperty("resourceID", resourceID+"");
				// Marked UnknownDevices and built without hostAppList, so each task goes straight
				// to the remote check for each port.
				props.setProperty("addedTrough", "UnknownDevices");
				props.put("continueAfterAppDiscovery", true);
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
					new DiscoverRunningApplication(props).run();
				}, nmapDiscExecutor);
				futures.add(future);
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			// When credentials failed, startDiscovery waits on this future without a null check,
			// so this method must have run in that branch.
			nmapDiscFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
			nmapDiscExecutor.shutdown();
	}
	

	/**
	 * Handles processes whose netstat ports matched a known type: one task per process whose type
	 * is enabled. A process with several ports goes through the remote check. A single port is
	 * either matched to an existing monitor in hostapplns, or added directly when addMonitors is
	 * set. Either way it is cached and recorded in the discovery table.
	 */
	public void discoverAndAddKnownPortsAsApplications(JSONObject knownPorts, Properties hostapplns, String ipAddress,JSONObject parentChildProcessesMap) {

		try {
			AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications: Known ports for " + ipAddress + " is " + knownPorts);
			// A fresh copy of the defaults serves both as the set of enabled types and as the
			// source of user-configured ports per type.
			Properties processTypeSelected = discUtil.getDefaultPortDetails();
			// This merges same-type child processes into their parents and deletes the children
			// from knownPorts. It runs before the key iterator is taken, so the loop never
			// iterates a map it changes, and merged children get no task of their own.
			JSONObject ppidPidMap = checkForDuplicateProcesses(knownPorts,parentChildProcessesMap);
			Iterator keys = knownPorts.keys();
			List<CompletableFuture<Void>> futures= new ArrayList<CompletableFuture<Void>>();
			knownPortsExecutor = Executors.newFixedThreadPool(5);
			while(keys.hasNext()) { //Iterating for each Process ID
				String processkey = (String)keys.next();

				JSONObject process = knownPorts.getJSONObject(processkey);

				String typeToCheck = process.getString("type");
				// A type missing from the defaults counts as disabled, and no task is submitted
				// for that process.
				if(!processTypeSelected.containsKey(typeToCheck)){
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : ipAddress :" + ipAddress + " Disabled - Type " + typeToCheck);
					continue;
				}	
				CompletableFuture<Void> future =  CompletableFuture.runAsync(() -> {
					String processKey = "";
					String processId = "";
					JSONObject processDetails = null;
					String id = "-1";
					String type = "";
					long discoveredAppId = -1;
					try {
					processKey = processkey;
			
					
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications :  ipAddress :" + ipAddress + " processKey : " + processKey);
					processDetails = knownPorts.getJSONObject(processKey);
					JSONArray port = processDetails.getJSONArray("port");	
					type = processDetails.getString("type");
					String portsGivenByUser = processTypeSelected.getProperty(type);
					// Reconciles the detected ports with the user-configured list for the type
					// before the type name is converted to its request format.
					port = discUtil.givePriorityToUserConfiguredPorts(portsGivenByUser, port);
					type = discUtil.getResourceTypeAsPerReqFormat(type);
					// Builds a quoted id list for the process. For example, process 123 whose
					// parent is 100 becomes '123' followed by the query string of all of 100's
					// children. Its own children are appended next, so the recorded row covers the
					// process, its siblings and its children.
					processId ="'"+processKey+"'";
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : ipAddress :" + ipAddress + " :processId :  "  + processId + " type:" +type +" port "+port);
					
					if(ppidPidMap.has(processKey)) { //No I18N
						
						String ppid = ppidPidMap.getString(processKey);
						if(parentChildProcessesMap.has(ppid)) {
							processId = processId.concat(",").concat(admUtil.getQueryString(parentChildProcessesMap.getJSONArray(ppid)));
						}
					}
					
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications :: processId Of siblings : " + processId); //No I18N
					if(parentChildProcessesMap.has(processKey)) {
						processId = processId +","+ admUtil.getQueryString(parentChildProcessesMap.getJSONArray(processKey));
					}
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications :: processId : All : " + processId); //No I18N

					Properties extraProcessDetails = new Properties();
					// Copies the extra details into Properties. A key named port in any case
					// replaces the whole port array with that single value, which sends the
					// process down the single-port path.
					if(processDetails.has("ExtraProcessDetails")) {
						JSONObject extraProcessDetailsJson = processDetails.getJSONObject("ExtraProcessDetails");

						Iterator psKeys  = extraProcessDetailsJson.keys();
							while(psKeys.hasNext()) {
								String key = (String)psKeys.next();
								String value =  extraProcessDetailsJson.getString(key);
								extraProcessDetails.put(key, value);
								if(key.equalsIgnoreCase("port")) {
									port = new JSONArray();
									port.put(value);
								}
							}
					}
					
					
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : ipAddress :" + ipAddress + " : Adding a process" + port);
						// run() is called directly, so the remote check executes on this pool
						// thread. With continueAfterAppDiscovery false, it stops at the first port
						// that yields a monitor.
						if (port.length() > 1) { //More than one port found for the process
							Properties props = new Properties();
							props.setProperty("IPADDRESS", ipAddress);
							props.put("PORTCOLLECTION", port);
							props.put("PROCESSID", processId);
							props.setProperty("TYPE", type);
							props.setProperty("resourceID", resourceID+"");
							props.setProperty("credentialListAsString", credentialListAsString);
							props.setProperty("discoveryID","1212");
							props.setProperty("addedTrough", "knownFromNetstat");
							props.put("continueAfterAppDiscovery", false);
							if (hostapplns.size() > 0) {
								props.put("hostAppList", hostapplns);
							}
							props.put("ExtraProcessDetails", extraProcessDetails);
							new DiscoverRunningApplication(props).run();

						} 
						else {
							// For a single port, an existing monitor id is looked up by port. An
							// empty port array throws JSONException here, which the catch below
							// handles, and nothing is recorded for the process.
							String portNumber = port.getString(0);
							id = hostapplns.getProperty(portNumber);
							long appId = -1;
							// With no existing monitor, one is added only when addMonitors is set.
							// Otherwise discoveredAppId stays -1, and the cache receives a -1
							// entry, which addDiscoveredDetailsToCache appends every time.
							if (id == null) {
									if (addMonitors) {
									Properties resProps = discUtil.addMonitorToAPM(ipAddress, portNumber, type, extraProcessDetails);
									discoveredAppId = Long.parseLong(resProps.getProperty("resourceID"));
									DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId,"Added via Dependency Mapping discovery");
								}
									addDiscoveredDetailsToCache(discoveredAppId, portNumber, type,true);
								AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber + " ApplicationID:" + discoveredAppId);
							}else{
								addDiscoveredDetailsToCache(Long.parseLong(id),portNumber,type,false);
								AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : " + ipAddress + " TYPE:" + type + " PORT: " + portNumber + " Existing ApplicationID:" + discoveredAppId);
								appId = Long.parseLong(id);
							}
							//If Monitor Added successfully perform Data Collection and update discoveryInfoTable
							if (discoveredAppId != -1 ) {
								appId = discoveredAppId;
								Properties props =new Properties();
								props.setProperty("TYPE", type);			
									props.setProperty("PORT", portNumber);
									props.setProperty("IPADDRESS", ipAddress);
									props.putAll(extraProcessDetails);
									props.remove("credProps");
									props.setProperty("monitorResourceId", discoveredAppId+"");
									props.setProperty("resourceID", discoveredAppId+"");
									props.setProperty("discoveryID", "1212");
									Properties dcPropsForAppln = discUtil.getDcPropsForApplications(props,credentialListAsString);
									PerformDataCollection performDc = new PerformDataCollection(dcPropsForAppln);
									new Thread(performDc).start();
							}
							try {
								// The row is recorded with appId, which stays -1 when no monitor
								// was found or added. A non-numeric port makes getInt throw, and
								// only this record is skipped.
								syntable.updateADMDiscoveryInfo(ipAddress,port.getInt(0),appId,type,processId,new JSONArray(),1212L,false);
							} catch (Exception exc) {
								exc.printStackTrace();
							}
						}
						
					}catch (JSONException e1) {
						e1.printStackTrace();
					}
					},knownPortsExecutor);
				futures.add(future);	
			}
			// Shutdown comes after every task is submitted. knownPortsFuture is left null when no
			// process had an enabled type, which startDiscovery checks before waiting.
			knownPortsExecutor.shutdown();
			if(futures.size()>0) {
				knownPortsFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before checkCredentialsAndGetNetstatDetails, which reads isAlreadyAdded, usedCM,
	 * credentialID and existingCredProps. When no server monitor exists for the address, only
	 * deviceName is resolved and the other fields keep their defaults.
	 */
	public void loadMonitorDetails(String ipAddress) {
		try {
			
			Map<String,String> monDetails = discUtil.getAlreadyAddedServerMonitorDetails(ipAddress);
			AMLog.logDiscoveryInfo("Loading existing monitor details : " + monDetails);
			if (monDetails != null && !monDetails.isEmpty()) {
				isAlreadyAdded = true;
				deviceName = monDetails.get("RESOURCENAME");
				deviceType = monDetails.get("TYPE");
				resourceID = Long.parseLong(monDetails.get("RESOURCEID"));
				displayName = monDetails.get("DISPLAYNAME");
				existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));
				// A credential without an id yields -1, which leaves usedCM false. Fields assigned
				// before a failing step keep their values, because the catch below resets nothing.
				credentialID = Long.valueOf(existingCredProps.getProperty("credentialID", "-1"));
				usedCM = credentialID != -1;
			} else {
				deviceName = discUtil.getDeviceName(ipAddress);
			}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Tries WMI first and then CLI, keeping the properties returned by the last check that ran.
	 * startDiscovery reads netstat, pscommand, serviceDetails and the isWMIPassed or isCLIPassed
	 * flags from them. A null or empty credential list means only stored credentials of an
	 * existing monitor are tried.
	 */
	public Properties checkCredentialsAndGetNetstatDetails(Properties props) {

		boolean wmiPassed = false, cliPassed = false;
		String errorMsgWMI = null, errorMsgCLI = null;
		Properties credProps = new Properties();
		Properties argsProp = new Properties(); 
		try {
			// Copies every configured type and its ports into portsMap, which is passed to both
			// CLI checks.
			Iterator keyIterator = portDetails.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = (String)keyIterator.next();
				portsMap.put(key, portDetails.getProperty(key));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		Node node = new Node(deviceName, netmask); 
		// These overwrite the instance fields, which the discovery paths later copy into every
		// worker's props.
		credentialListAsString = props.getProperty("credentialListAsString"); 
		ipAddress = props.getProperty("ipAddress");
		
		try {
			boolean isAPMRunningInWindowsMachine = (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1);
			boolean isLinuxDetectedByNmap = false, isWinDetectedByNmap = false;
			
			// OS detection by nmap runs only when this process runs on Windows and the device is
			// either new or stored with the generic Node type. Windows is tested before Linux, and
			// any other answer sets deviceType to unknown.
			if (isAPMRunningInWindowsMachine && (!isAlreadyAdded || deviceType.equalsIgnoreCase("Node"))) //Discover the type of the machine
			{
				try {
					String nmapOutput = NMapUtil.performNMapOsScanForGivenIp(ipAddress);
					String nmapOsType = NMapUtil.convertCommandOutputToOsType(nmapOutput);
					AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap : IP : " + ipAddress + " Type : " + nmapOsType);
					
					if (nmapOsType.contains("Windows")) {
						isWinDetectedByNmap = true;
						deviceType = "Windows"; //Set deviceType based on Nmap result
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap Result :" +	ipAddress + " is Windows");
					} 
					else if (nmapOsType.contains("Linux")) {
						isLinuxDetectedByNmap = true;
						deviceType = "Linux";
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap Result :" + ipAddress + " is Linux");
					}
					else {
						deviceType = "unknown";
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap Result :" + ipAddress + " is Unknown");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logDiscoveryInfo("Nmap Error :" + e);
				}
			}
			// credProps is replaced by whichever check runs next, so typeForListeners WMI remains
			// only when no credential check runs on this branch.
			if (isAPMRunningInWindowsMachine) {
				argsProp.setProperty("ipAddress", ipAddress);
				//Setting the typeForListeners to WMI so that if the machine is windows, only problems specific to Windows
				//will be gathered
				credProps.setProperty("typeForListeners", "WMI");
				// WMI is attempted only when nmap reported Windows or a monitor already exists.
				// Existing credentials (stored properties or credential id) go first, and the user
				// list is tried only if those did not pass.
				if (isWinDetectedByNmap || isAlreadyAdded) { //If Nmap scan result Windows
					if (isAlreadyAdded) {
						if (!usedCM) {
							credProps = discUtil.checkWMICredentials(argsProp, existingCredProps);
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing Host credential for : " + ipAddress + " WMIPassed : " + wmiPassed);
						} else {
							argsProp.setProperty("credListStr", String.valueOf(credentialID));
							credProps = discUtil.checkWMICredentials(argsProp);
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing credentials from CM : " + ipAddress + " WMIPassed : " + wmiPassed);
						}
						wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed","false"));
					} if (!wmiPassed && (credentialListAsString != null && !credentialListAsString.equals(""))) {
						argsProp = new Properties(); //No Need to Pass the Port Details as We will get it from Netstat value
						argsProp.setProperty("ipAddress", ipAddress);
						argsProp.setProperty("deviceType", "Windows 7");
						argsProp.setProperty("credListStr", credentialListAsString);
						credProps = discUtil.checkWMICredentials(argsProp);
						errorMsgWMI = credProps.getProperty("errMsg");
						wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed","false"));
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied user provided credentials (" + credentialListAsString + ") for " + ipAddress + " WMIPassed : " + wmiPassed);
					}
				}
			}
			// CLI is tried whenever WMI did not pass and nmap did not report Windows. That
			// includes every run where this process is not on Windows, since no WMI check happens
			// there.
			if (!wmiPassed && !isWinDetectedByNmap) {
							// check if the nodes are added and obtained credentials previously based on that check the
					// CLI credentials
					argsProp = new Properties();
					argsProp.setProperty("ipAddress", ipAddress);
					argsProp.setProperty("deviceType", "Linux");
					argsProp.put("portsMap", portsMap);
					if (isAlreadyAdded) {
						if (!usedCM) {
							// The stored credential properties are changed in place, adding the
							// device type, address and a CREDENTIALTYPE copied from their MODE
							// entry before the check.
							existingCredProps.setProperty("deviceType",deviceType);
							existingCredProps.setProperty("ipAddress",ipAddress);
							existingCredProps.setProperty("CREDENTIALTYPE",existingCredProps.getProperty("MODE"));
							credProps = discUtil.checkCLICredentials(argsProp, existingCredProps);
							cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing Host credential for : " +	ipAddress + " CLIPassed : " + cliPassed);
						} else {
							argsProp.setProperty("credListStr", String.valueOf(credentialID));
							credProps = discUtil.checkCLICredentials(argsProp);
							cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing credentials from CM : " +	ipAddress + " CLIPassed : " + cliPassed);
						}
					} if (!cliPassed && (credentialListAsString != null && !credentialListAsString.equals(""))) {
						argsProp = new Properties();
						argsProp.setProperty("credListStr", credentialListAsString);
						argsProp.setProperty("ipAddress", ipAddress);
						argsProp.setProperty("deviceType", "Linux");
						argsProp.put("portsMap", portsMap);
						credProps = discUtil.checkCLICredentials(argsProp);
						errorMsgCLI = credProps.getProperty("ErrorMsg");
						cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
						// typeForListeners is set to CLI only on the user-list path, not when
						// stored credentials were used.
						credProps.setProperty("typeForListeners", "CLI");
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied user provided credentials (" + credentialListAsString + ") for " + ipAddress + " CLIPassed : " + cliPassed);
					}
				}
			// Added to whatever credProps ends up as. The address comes from the Node built from
			// deviceName, not from the ipAddress field.
			credProps.setProperty("deviceName", deviceName);
			credProps.setProperty("ipAddress", node.getIpAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return credProps;
	}
	

	/**
	 * Maps each running Windows service to an application type and checks each distinct, enabled
	 * type once, with port -1. Unlike the other paths, it blocks until all its tasks finish before
	 * returning.
	 */
	private void discoverServiceBasedApplications(Hashtable serviceDetailsHashtable) {
		try {
			String error = (String) serviceDetailsHashtable.get("ErrorMsg");
			if (error != null) {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress : " + ipAddress + ", Error in getting services details, Error : " + error);
				return;
			}
			AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress : " + ipAddress + " : Service based discovery started");
			// The service list is stored under the exact query text as its key. If the entry is
			// absent, the loop throws and the catch below ends service discovery.
			Vector servicesVector = (Vector) serviceDetailsHashtable.get("Select Name from Win32_Service WHERE State = 'Running'");
			List<String> listOfServices = new ArrayList<String>();
			ExecutorService executorService = Executors.newFixedThreadPool(5);
			List<CompletableFuture<Void>> futures = new ArrayList<>();
			for (int i = 0; i < servicesVector.size(); i++) {
				String serviceName = ((String) servicesVector.get(i)).trim();
				String type = ADMUtil.runningServices(serviceName);
				// Duplicates are skipped by type, so two services mapping to the same type give
				// one task. Services that map to no type return an empty string and are ignored.
				if (!type.isEmpty() && !listOfServices.contains(type)) {
					AMLog.logDiscoveryInfo("ServerDiscoveryService :  discoverServiceBasedApplications : ipAddress : " + ipAddress + ", Application type returned from Service based discovery : " + type);
					if(!portDetails.containsKey(type)){
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverServiceBasedApplications : ipAddress :" + ipAddress + " Disabled - Type " + type);
						continue;
					}	
					listOfServices.add(type);
					Properties props = new Properties();
					props.setProperty("IPADDRESS", ipAddress);
					props.setProperty("TYPE", type);
					props.setProperty("credentialListAsString", credentialListAsString);
					props.setProperty("resourceID", resourceID+"");
					props.setProperty("addedTrough", "knownFromNetstat");
					props.put("continueAfterAppDiscovery", false);
					props.setProperty("PORT","-1");
					props.put("PORTCOLLECTION",new JSONArray("[-1]")); //Service based discovery has no port, so -1 is passed
					props.setProperty("discoveryID", "1212");
					// runAsync runs the thread's run() on a pool thread directly, not through
					// start().
					futures.add(CompletableFuture.runAsync(new DiscoverRunningApplication(props), executorService));
				}
			}
			executorService.shutdown();
			// join waits for every service task. A task failure surfaces here and is caught below.
			CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the name, address and type from the given properties and adds the default interface
	 * before the node. Returns the node as read back from the topology, or null if either step
	 * failed.
	 */
	public Node addServer(Properties credentialsProps) {
		
		Node addedNode = null;
		try {
			String deviceName = credentialsProps.getProperty("deviceName");
			String ipAddress = credentialsProps.getProperty("ipAddress");
			String type = credentialsProps.getProperty("type");
			// The interface must exist before addNode, which deletes it again if adding the node
			// throws.
			discUtil.addDefaultInterface(deviceName, ipAddress, netmask);
			Node node = new Node(deviceName, netmask);
			node.setType(type);
			node.setIpAddress(ipAddress);
			try {
				addedNode = addNode(node);
				updateNodeType(addedNode, type);
				AMLog.logDiscoveryInfo("ServerDiscoveryService : addServer : " + addedNode + " : " + deviceName + " : " + ipAddress + " : " + type);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return addedNode;
	}

	public void updateNodeType(Node addedNode, String type) {
		try {
			if (addedNode != null) {
				String oldType = (String) addedNode.getType();
				// Acts only when the stored type is the generic node type (any case) and differs
				// from the requested one. A null stored type throws and is caught.
				if(!type.equalsIgnoreCase(oldType) && oldType.equalsIgnoreCase("node")){
					Node cloneAddedNode = (Node) addedNode.clone();
					cloneAddedNode.setType(type);
					AMLog.logDiscoveryInfo("ServerDiscoveryService : updateNodeType : type - Node updated to : " + type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Use this method to add the node to the AM database
	public Node addNode(Node node) {

		String isAdded = "";
		boolean isObjAdded = false;
		Node addedNode = null;
		String deviceName = node.getName();
		try {
			// addObject returns a status text. Success is detected by finding the localized
			// success message in it, so any other text counts as already present.
			isAdded = topoAPI.addObject(node, false, false);
			if (isAdded != null) {
				isObjAdded = isAdded.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1;
				String type = node.getType();
				// Blank or Node types are not counted as new monitors. For the listed OS families,
				// with any type containing windows matching, the polling interval is set by the
				// monitor subgroup type, provided a valid resource id exists.
				if (type != null && !"".equals(type) && !"Node".equalsIgnoreCase(type)) {
					TrackerUtil.newMonitorAddSucceed();
					if (SecurityUtil.isValid(type)) {
						if ("AIX".equalsIgnoreCase(type) || "FreeBSD".equalsIgnoreCase(type) || "HP-UX".equalsIgnoreCase(type) || "Linux".equalsIgnoreCase(type) || "Mac OS".equalsIgnoreCase(type) || "Novell".equalsIgnoreCase(type) 
								|| "SUN".equalsIgnoreCase(type) || type.toLowerCase().indexOf("windows") != -1) {
							String resourceId = DBUtil.getResourceIdForResourceName(deviceName, false);
							if (SecurityUtil.isValid(resourceId)) {
								PerformancePollingUtil.updateDCPollingIntervalForMonitor(Long.valueOf(resourceId), DBQueryUtil.getMonitorSubGroupType(type));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Undoes the default interface that addServer created before this call.
			discUtil.deleteDefaultInterface(deviceName);
			ex.printStackTrace();
		}
		try {
			// The node is read back whether or not this call added it. isNew marks whether this
			// call created it. If getNode returns null, the catch leaves addedNode null.
			addedNode = (Node) topoAPI.getNode(node.getName());
			if(isObjAdded) {
			AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress :" + node.getIpAddress() + " Device (" + node.getName() + ") of type " + node.getType() + " added successfully - Now initiated for application discovery.");
			addedNode.setUserProperty("isNew", "true");  //No I18N
			AppManagerUtil.logMonitorAdditon(DBUtil.getResourceIdForResourceName(deviceName, false), "System Operation");
			}else {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress :" + node.getIpAddress()  + " addedNode.getType()::" +addedNode.getType());
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress :" + node.getIpAddress() + " Device (" + node.getName() + ") of type "+node.getType()+" already added - Now initiated for new application discovery.");
				addedNode.setUserProperty("isNew", "false"); //No I18N

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return addedNode;
	}
	
	/**
	 * Returns a child-to-parent map covering every child listed in parentChildProcessesMap. For a
	 * parent present in knownPorts, each child of the same type has its ports appended to the
	 * parent's port array and is removed from knownPorts. Example: knownPorts {100:{type T, port
	 * [8080]}, 101:{type T, port [8443]}} with map {100:[101]} leaves 100 with [8080, 8443], drops
	 * 101, and returns {101:100}.
	 */
	public JSONObject checkForDuplicateProcesses(JSONObject knownPorts,JSONObject parentChildProcessesMap) {

		JSONObject ppidPidMap = new JSONObject();
		Iterator keys = parentChildProcessesMap.keys();
		
		try {
		while(keys.hasNext()) {
			String parentId = (String) keys.next();
			//Check if Parent Id is Present in Known Ports Collection, if so add the details to known ports itself
			if(knownPorts.has(parentId)) {
				JSONObject parentDetails = knownPorts.getJSONObject(parentId);
				String parentType = parentDetails.getString("type");
				JSONArray parentPorts = parentDetails.getJSONArray("port");  //No I18N
				JSONArray childIds = parentChildProcessesMap.getJSONArray(parentId);
					for(int i=0;i<childIds.length();i++) {
						String eachChild = childIds.getString(i);
						ppidPidMap.put(eachChild, parentId);
						if(knownPorts.has(eachChild)) {
							JSONObject childDetails = knownPorts.getJSONObject(eachChild);
							if(parentType.equals(childDetails.getString("type"))) {
								JSONArray ports = childDetails.getJSONArray("port");
								for(int j=0;j<ports.length();j++) {
									// The appended array is the one stored in knownPorts, so the
									// parent entry is updated in place.
									parentPorts.put(ports.getString(j));
								}	
								// Delete the entry
								knownPorts.remove(eachChild);
								
							}
					}
				}
			}
			else {
				JSONArray childIds = parentChildProcessesMap.getJSONArray(parentId);
				for(int i=0;i<childIds.length();i++) {
					String eachChild = childIds.getString(i);
					ppidPidMap.put(eachChild, parentId);
				}
			}
		}
		AMLog.logDiscoveryInfo("ServerDiscoveryService : checkForDuplicateProcesses : Known ports" + knownPorts + " ProcessIDMap ::" +ppidPidMap);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ppidPidMap;
	}
	
	/**
	 * Returns true at the first port in PORTCOLLECTION that hostAppList maps to an id other than
	 * -1, and caches that monitor as existing. Ports missing from the map default to -1. Example:
	 * ports [8080, 8443] with hostAppList {8443: 5001} returns true and caches 5001 on 8443.
	 * Without hostAppList it always returns false.
	 */
	private boolean isMonitorExistsInThisPort(Properties props){
		boolean toReturn = false;
		String resourceId = "";
		String port = "";
		try{
			if(!props.containsKey("hostAppList")){
				return false;
			}
				JSONArray portArray = (JSONArray)props.get("PORTCOLLECTION");
				Properties hostAppList = (Properties)props.get("hostAppList");
				for(int i=0;i<portArray.length();i++){
					port = (String)portArray.getString(i);
					resourceId = hostAppList.getProperty(port, "-1");
					if(!resourceId.equalsIgnoreCase("-1")){
						toReturn = true;
						break;
					}
				}
			if(toReturn){
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Monitor exists in this port : " + port + " : " + props.getProperty("TYPE") + " IpAddress :" + props.getProperty("IPADDRESS"));
				addDiscoveredDetailsToCache(Long.parseLong(resourceId), port, props.getProperty("TYPE"),false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Host credentials are used directly only when the map holds both username and password.
	 * Otherwise the data-collection props come from the credential list. The collection thread is
	 * started and not tracked, so startDiscovery does not wait for it.
	 */
	public void updateAndStartDc(long resourceId,String sourcePort,Properties props){
		try{
			props.setProperty("monitorResourceId", resourceId+"");
			Map<String, String> hostCredentials =  null;
			String credentialListAsString = props.getProperty("credentialListAsString");
			if (props.containsKey("hostCredentials")){
				hostCredentials = (Map)props.get("hostCredentials");
			}
			Properties dcPropsForAppln;
			if (hostCredentials != null && hostCredentials.containsKey("username") && hostCredentials.containsKey("password") ){
				dcPropsForAppln = discUtil.getDcPropsForApplicationsWithoutCredentialManager(props, credentialListAsString, hostCredentials);
			}
			else{
				dcPropsForAppln = discUtil.getDcPropsForApplications(props, credentialListAsString);
			}
			dcPropsForAppln.setProperty("credentialPassed", "true"); //Making Dc Only when it get added first time
			PerformDataCollection performDc = new PerformDataCollection(dcPropsForAppln);
			new Thread(performDc).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because worker threads on all pools call it. Ids are deduplicated, but -1 is
	 * always appended. Two calls with 5001 give one entry, while two calls with -1 give two
	 * entries.
	 */
	synchronized void addDiscoveredDetailsToCache(long resourceId,String port,String appType,boolean isNew) {
		AMLog.logDiscoveryInfo("ServerDiscoveryService :  addDiscoveredDetailsToCache :: " + applications + " : " + resourceId +" : " + port + " : " + appType );
		try{
			if (!appResourceIds.contains(resourceId + "") || (resourceId + "").equals("-1")) {
				HashMap application = new HashMap();
				application.put("resourceId", resourceId + "");
				application.put("port", port);
				application.put("type", appType);
				application.put("isNew",isNew + "");
				applications.add(application);
				appResourceIds.add(resourceId + "");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the returned map from the server fields and the cached applications, adding each
	 * application's connections from the database. It runs after startDiscovery has waited on the
	 * discovery futures, so tasks still running are not included. Server isNew is the inverse of
	 * isAlreadyAdded.
	 */
	public void discoveredAppsList(){
		try{
			discoveredApplications.put("resourceId", resourceID);
			discoveredApplications.put("sourceip", ipAddress);
			discoveredApplications.put("type", deviceType);
			discoveredApplications.put("isNew", !isAlreadyAdded);
			
			ArrayList appsConnections = new ArrayList();
			for (int i=0; i<applications.size(); i++){
				HashMap<String,String> app = (HashMap<String,String>) applications.get(i);
				HashMap apps = new HashMap();
				// Cached ids and ports are strings. A non-numeric port makes the connection query
				// throw inside getApplicationConnectionsList, which then returns an empty list.
				long appResID = Long.parseLong(app.get("resourceId"));
				String appPort = app.get("port");
				String appType = app.get("type");
				String isNew = app.get("isNew");
				ArrayList connectionsList = getApplicationConnectionsList(appResID, appPort, appType);
				apps.put("resourceId", appResID);
				apps.put("port",appPort);
				apps.put("type",appType);
				apps.put("isNew",isNew);
				apps.put("connections", connectionsList);
				appsConnections.add(apps);
			}
			discoveredApplications.put("applications", appsConnections);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Selects rows whose source is this server's address and whose source application id matches.
	 * It also selects rows with a known source application on the same port and type, so
	 * connections recorded under another id still appear. isMonitorExists is true when the
	 * destination id is not -1.
	 */
	private ArrayList getApplicationConnectionsList(long resourceId,String port,String appType) {
		AMLog.logDiscoveryInfo("ServerDiscoveryService :  getApplicationConnectionsList : "+ resourceId);
		ResultSet rs = null;
		HashMap connections = null;
		PreparedStatement ps = null;
		ArrayList appConnectionsList = new ArrayList();
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT DESTINATIONIP, DESTINATIONPORT, DESTINATIONAPPID, DESTINATIONTYPE from ADMDISCOVERYINFO where  SOURCEIP = ? AND (SOURCEAPPID = ? OR (SOURCEAPPID != -1 AND SOURCEPORT = ? AND SOURCETYPE = ?))");
			ps.setString(1, ipAddress);
			ps.setLong(2,resourceId);
			ps.setInt(3,Integer.parseInt(port));
			ps.setString(4, appType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				connections = new HashMap();
				connections.put("ipAddress",rs.getString("DESTINATIONIP"));
				connections.put("resourceId",rs.getString("DESTINATIONAPPID"));
				connections.put("type",rs.getString("DESTINATIONTYPE"));
				connections.put("port",rs.getString("DESTINATIONPORT"));
				connections.put("isMonitorExists",rs.getLong("DESTINATIONAPPID") != -1);
				appConnectionsList.add(connections);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Always closes the result set and statement, even when the query or port parsing
			// failed.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logDiscoveryInfo("ServerDiscoveryService : getApplicationConnectionsList : " + resourceId + " : appConnectionsList " + appConnectionsList + " : port : " + port);
		return appConnectionsList;
	}

	/**
	 * Returns the resource name only for a resource in the SYS group whose type is not Node. It
	 * returns null when there is no such row or an error occurs. startDiscovery treats this name
	 * as the address to scan.
	 */
	public String getResNameForServerMonitor(long resID) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject mo join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where RESOURCEID=? and RESOURCEGROUP ='SYS' and RESOURCETYPE != 'Node';");
			ps.setLong(1, resID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("RESOURCENAME");
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}
	
	/**
	 * A resourceId other than -1 selects an existing server monitor whose name becomes the
	 * address. Otherwise ipAddress comes from discProps. Every early exit and failure is reported
	 * as errorMsg in the returned map.
	 */
	public HashMap startDiscovery(Properties discProps, long resourceId) {
		try {
			Properties serverProps = null;
			String errorMsg = "";
			if (resourceId != -1) {
				String ipAdd = getResNameForServerMonitor(resourceId);
				if (ipAdd == null || ipAdd.equals("") || ipAdd == "null") {
					discoveredApplications.put("errorMsg", "Resourceid doesn't belongs to Server Monitor.");
					return discoveredApplications;
				}
				ipAddress = ipAdd;
				AMLog.logDiscoveryInfo("ServerDiscoveryService : IP : " + ipAdd);
			} else {
				ipAddress = discProps.getProperty("ipAddress");
 			}
			// A missing ipAddress in discProps is null and throws here, and the outer catch
			// reports it as a discovery error. An empty string is passed on unresolved.
			if (!ipAddress.equals("")) {
				ipAddress = discUtil.getIp(ipAddress);
			}
			discProps.setProperty("ipAddress", ipAddress);
			AMLog.logDiscoveryInfo("ServerDiscoveryService : Discovery started for : " + ipAddress + " : " + "Add Monitors is set : " + this.addMonitors + " : Credentials given : " + discProps.getProperty("credentialListAsString", "-1"));
			if (!discUtil.pingTest(ipAddress)) {
				discoveredApplications.put("errorMsg", "Device is not pingable");
				return discoveredApplications;
			} 	
			// Order matters: existing monitor details must be loaded before the credential checks,
			// which read them.
			loadMonitorDetails(ipAddress);
			serverProps = checkCredentialsAndGetNetstatDetails(discProps);
			// This local shadows the field, so serverProps always carries the full defaults even
			// if nmap later narrows the field.
			Properties portDetails = discUtil.getDefaultPortDetails();
			serverProps.put("defaultPorts",portDetails);
			String netstat = serverProps.getProperty("netstat");
			serverProps.setProperty("discoveryID","1212");
			serverProps.setProperty("ipAddress", ipAddress);
			// Replaces the device name set by the credential checks with the address, so addServer
			// names the node by its address.
			serverProps.setProperty("deviceName", ipAddress);
			Node addedNode = null;
			Vector pscommand = (Vector)serverProps.get("pscommand");
			boolean isWMIPassed = Boolean.parseBoolean(serverProps.getProperty("isWMIPassed", "false"));
			boolean isCLIPassed = Boolean.valueOf(serverProps.getProperty("isCLIPassed", "false"));

			//Proceed only if the credentials are valid
			//else perform port scanning and TCP connection to check the availability of the IP
			if (!isWMIPassed && !isCLIPassed) { //Credentials Failed, Check for Unknown Monitor
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Credentials failed !! Proceeding Nmap : Unknown Monitor");
				
				// Even without adding a node, the server's id is looked up by deviceName with type
				// Node, so an existing node still gets resourceID. The nmap scan is the only
				// discovery on this branch.
				if (addMonitors) {
					serverProps.setProperty("type", "Node"); // For Unknown Device Add node
					serverProps.setProperty("isNew", "true");
					addedNode = addServer(serverProps);
				}
				String resID = DBUtil.getResourceIdForResourceNameAndType(deviceName, "Node");
				if(resID != null){
					resourceID = Long.parseLong(resID);
				}
				discoverAndAddOpenPortsUsingNmap();

			} else {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Credential passed for : " + ipAddress);
				// Credentials passed - perform Discovery
				try {
					serverProps.setProperty("credentialPassed", "true");
					serverProps.setProperty("id", resourceID+"");
					// Add the node
					if (addMonitors) {
						addedNode = addServer(serverProps);
						Properties dcProps = discUtil.getDcProps(addedNode, deviceName);
						serverProps.putAll(dcProps);
						// A missing or non-numeric credentialID throws and skips the rest of this
						// block, including netstat and service discovery.
						credentialID = Long.parseLong(serverProps.getProperty("credentialID"));

						String oldType = (String) addedNode.getType();
						String newType = serverProps.getProperty("type");
						
						AMLog.logDiscoveryInfo("ServerDiscoveryService : type : " + ipAddress + " : " + oldType +  " : " + newType);
						// The server id is looked up with the node's old type. The type is then
						// raised from the generic node type to the detected one, and deviceType
						// follows the node.
						resourceID = hostDiscoveryHandler.getAMMID(deviceName, oldType);
						serverProps.setProperty("id", resourceID+"");
						if(!newType.equalsIgnoreCase(oldType) && oldType.equalsIgnoreCase("node")){
							addedNode.setType(newType);
						}
						deviceType = (String)addedNode.getType();
					} 
					// The server is recorded before its applications, so application rows written
					// by the workers relate to it.
					admUtil.addToADMDiscoveryInfo(serverProps);
					// Discover applications using netstat command and add it to AM and map it with
					// this server so that dependency map is created. If netstat has failed nmap - Add unknown Monitor
					discoverAppsUsingNetstat(netstat, pscommand, isWMIPassed, serverProps);	
					// Service discovery follows netstat discovery only when WMI passed. Without
					// addMonitors, deviceType is set from the protocol that passed.
					if (isWMIPassed) {
						if(!addMonitors) {
							deviceType = "Windows"; //Setting deviceType for the discovered applications list
						}							
						AMLog.logDiscoveryInfo("ServerDiscoveryService : " + ipAddress + " is a Windows");
						Hashtable serviceDetails = (Hashtable) serverProps.get("serviceDetails");
						discoverServiceBasedApplications(serviceDetails);	
					} else {
						AMLog.logDiscoveryInfo("ServerDiscoveryService : " + ipAddress + " is a Linux");
						if(!addMonitors) {
							deviceType = "Linux"; //Setting deviceType for the discovered applications list
						}
					}		
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception in startDiscovery: " + e);
				}
			}
			// For a new server with a known id, the credential is mapped and the description set.
			// Data collection for the server starts in every case where the id is known.
			if (this.resourceID != -1) {
				if (!isAlreadyAdded) {
					if (this.credentialID != -1) {
						this.credUtil.addToCredentialToResourceMap(this.credentialID, (int)this.resourceID);
					}
					DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(this.resourceID,"Added via Dependency Mapping discovery");
				}
				PerformDataCollection performDc = new PerformDataCollection(serverProps);
				new Thread(performDc).start();
			}
			// When credentials failed, only the nmap future exists. Otherwise each future set by
			// the paths that ran is awaited in turn. A failure in get is logged and the result is
			// still built.
			try {
				//Wait for nmap to complete the task!
				if(!isCLIPassed && !isWMIPassed) {
					nmapDiscFuture.get();
				} else {
					if (knownPortsFuture != null) {
						knownPortsFuture.get();
					}
					if (unknownPortsDiscFuture != null) {
						unknownPortsDiscFuture.get();
					}
					if (processListDiscFuture != null) {
						processListDiscFuture.get();
					}
					if (nmapDiscFuture != null) {
						nmapDiscFuture.get();
					}
					
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception occured in Future get() : " + e);
			}
			
			discoveredAppsList();
			AMLog.logDiscoveryInfo("ServerDiscoveryService : discoveredAppList : " + discoveredApplications);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception in StartDiscovery : " + e);
			discoveredApplications.put("errorMsg", "Error occurred during discovery..");
		}
		return discoveredApplications;
	
	}
	/**
	 * Used as a plain Runnable: callers invoke run() directly or through runAsync, so no thread of
	 * its own is started. As an inner class, it reads the outer instance's addMonitors, admUtil,
	 * syntable and cache.
	 */
	public class DiscoverRunningApplication extends Thread {

		Properties props;
		public RemoteDiscovery remDisc = new RemoteDiscovery(); 
		
		DiscoverRunningApplication(Properties discprops) {
			props = discprops;
		}

		/**
		 * A monitor already found at any port in the collection ends the task before any remote
		 * check. A missing continueAfterAppDiscovery flag is treated as false, and a
		 * PORTCOLLECTION that is not a JSONArray throws.
		 */
		@Override
		public void run() {
			long resourceId = -1;
			JSONArray portCollection = (JSONArray) props.get("PORTCOLLECTION");
			int noOfPorts = portCollection.length();
			boolean canBeAdded = true;
			String type = props.getProperty("TYPE");
			boolean continueAfterAppDiscovery = (props.get("continueAfterAppDiscovery") == null)?Boolean.FALSE : (Boolean)props.get("continueAfterAppDiscovery");
			//Check if the monitor with the port already exists to decide whether remote check discovery should be done or not
			if(isMonitorExistsInThisPort(props))
				return;
			// Multi-port types are sent once with the whole collection and a multiPortMonitorType
			// marker, so the per-port filter is skipped for them.
			if(MULTI_PORT_MONITORS.contains(type)){
				//multi port monitor to be supported in remote discovery
				props.setProperty("multiPortMonitorType", "true");
				props.put("PORTCOLLECTION",portCollection);
				resourceId = checkAndAddMonitors(props);
			}else{
				// The same props object is reused for every port. checkAndAddMonitors merges each
				// result into it, so keys from an earlier port's result stay present when the next
				// port is checked.
				for (int i = 0; i < noOfPorts; i++) {
					resourceId = -1;
					try {
						String port = portCollection.getString(i);
						props.setProperty("PORT", port);
						canBeAdded = admUtil.filterPorts(props, port); //Checking for any Default Properties conditions that needs to be satisfied
						AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication : ipAddress :" + props.getProperty("IPADDRESS") + " Port collection :" +props.get("PORTCOLLECTION") + " PORT ::" + port +" ::" + props.getProperty("TYPE") +" :" + props.getProperty("addedTrough") + " : filter ports :  " + canBeAdded);
						if(canBeAdded) {
							resourceId = checkAndAddMonitors(props);					
							AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication : resourceId :" + resourceId);
							// With the flag false, the first port yielding a monitor ends the
							// task. For ports [8080, 8443] where 8080 returns 5001, 8443 is never
							// checked. With the flag true, both are checked.
							if(resourceId != -1 && !continueAfterAppDiscovery) {
								AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication :  continueAfterAppDiscovery is " + continueAfterAppDiscovery + " : Port collection : " +props.get("PORTCOLLECTION") + " Port ::" + port +" ::" + props.getProperty("TYPE") +" :" + props.getProperty("addedTrough") + "   " + canBeAdded);
								return; //If Monitor has been added then we need not to check for other port.
							}									
							AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication : CONTINUE INSIDE PERFORMPORT ::" +props.get("PORTCOLLECTION") + "EACH PORT ::" + port +" ::" + props.getProperty("TYPE") +" :" + props.getProperty("addedTrough") + "   " + canBeAdded );
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Returns the monitor id, or -1 when the application is not running, addMonitors is off,
		 * or adding failed. Running applications are recorded in the discovery table and the cache
		 * even when no monitor was created.
		 */
		public long checkAndAddMonitors(Properties props) {
			long resourceId = -1;
			String sourceIP = props.getProperty("IPADDRESS");
			Properties resultProps = remDisc.checkDiscovery(props);
			boolean isAppRunning = Boolean.parseBoolean(resultProps.getProperty("isServiceRunning","false"));
			try {
				// The port reported by the remote check overrides the requested one, and PORT is
				// updated so the later steps and data collection use it.
				String sourcePort = resultProps.getProperty("port",props.getProperty("PORT"));
				String type = props.getProperty("TYPE");
				props.setProperty("PORT", sourcePort);
				props.putAll(resultProps);
				if (isAppRunning) {
					resultProps.put("AddedVia", "RemoteDiscovery");
										boolean isAlreadyPresent = false;
					if (addMonitors) {
						try {
							Properties resProps = new Properties();
							AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors before addMonitorToAPM :" + type + " : " + sourcePort);
							resProps = discUtil.addMonitorToAPM(sourceIP, sourcePort, type,resultProps);
							// A missing isAlreadyPresent parses as false, which counts the monitor
							// as new. For a monitor that was already present, the description and
							// data collection are skipped.
							isAlreadyPresent = Boolean.parseBoolean(resProps.getProperty("isAlreadyPresent"));
							resourceId = Long.parseLong(resProps.getProperty("resourceID"));
							AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors resource id added :" + resourceId);
							if(resourceId != -1){
								if (!isAlreadyPresent) {
									DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceId,"Added via Dependency Mapping discovery");
									AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors :  IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort + " New ApplicationID:" + resourceId);
									updateAndStartDc(resourceId,sourcePort,props);
								}else{
									AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors :  IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort + " Existing ApplicationID:" + resourceId);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors : Application discovered : IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort);
					}
					
					if (props.containsKey("PORTCOLLECTION")) {
						// A missing PROCESSID is recorded as the text null. A non-numeric port
						// throws here, and the application is then left out of the cache as well.
						syntable.updateADMDiscoveryInfo(sourceIP, Integer.parseInt(sourcePort), resourceId, type,  props.get("PROCESSID") + "",(JSONArray) props.get("PORTCOLLECTION"),1212L,true); //No I18N
					}
						// Without addMonitors, this caches -1 with isNew true. Because -1 is never
						// deduplicated, each such discovery adds a separate entry.
						addDiscoveredDetailsToCache(resourceId,sourcePort,type,!isAlreadyPresent);
					} else {
					AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors : Application not running :" + sourceIP + " TYPE:" +type + " PORT: " + sourcePort);
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception in checkAndAddMonitors : " + e);
			}
			return resourceId;	
		}						
	}		
}
