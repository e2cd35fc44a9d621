/*
 * Runs port-based application discovery for one host as a Runnable task, turning what the host
 * reports about its processes and listening ports into application monitors or follow-up discovery
 * tasks. The constructor unpacks a Properties bag. run then takes one of two paths: for SNMP hosts
 * it reads the process table over SNMP and probes configured ports with Nmap; otherwise it parses
 * netstat and ps output already held in credProps, or falls back to ps plus Nmap when netstat is
 * unusable. Known ports become monitors directly or cached candidates, while ambiguous or unknown
 * ports go to PerformRemoteDiscovery on remoteSchedule, and data collection goes to
 * PerformDataCollection on dcScheduler. Shared state lives in fields, and props is both read and
 * rewritten as processes are handled.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built once per host and run once. admUtil and discUtil are created only in run, so the public
 * methods need run to have started before they are called.
 */
public class PerformPortDiscovery implements Runnable
{
	String ipAddress = "";
	String credentialListAsString = "";
	long resourceID = -1;
	long discoveryID = -1;
	long credentialID = -1;
	boolean isSNMP = false;
	boolean isADDMVMDiscovery = false;
	Properties credProps = null;
	Properties props = null;
	Scheduler remoteSchedule;
	Scheduler dcScheduler;
	ADMUtil admUtil = null;
	DiscoveryUtil discUtil = null;
	Discovery disc = null;
	/**
	 * Field initializers run before the constructor body, so the pre-configured monitor list is
	 * loaded when the object is created, not when run starts.
	 */
	PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
	/**
	 * Obtained through getInstance at construction; in this class it is used only to record
	 * discovered applications in ADMDiscoveryInfo.
	 */
	AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();
	/**
	 * Boxed, but the constructor always assigns a boolean expression to it, so unboxing in the
	 * methods never meets null.
	 */
	Boolean isFromAutoDiscovery;
	/**
	 * Configured ports keyed by application type. run loads them and replaces them with the
	 * auto-discovery set when isFromAutoDiscovery; doServiceBasedDiscovery reads this field to
	 * skip disabled types.
	 */
	Properties portDetails=null;

	/**
	 *
	 * @param portDiscoveryProps (Properties containing all information required for this thread to perform it's Port Based Discovery )
	 */
	public PerformPortDiscovery (Properties  portDiscoveryProps)
    {
		this.props = portDiscoveryProps;
		// An absent isSNMP keeps the false default; any value other than true, ignoring case, also
		// gives false.
		this.isSNMP = portDiscoveryProps.getProperty("isSNMP") != null ? Boolean.parseBoolean(portDiscoveryProps.getProperty("isSNMP")) : isSNMP;
		this.credProps = (Properties)portDiscoveryProps.get("credProps");
		this.ipAddress = portDiscoveryProps.getProperty("ipAddress");
		this.disc = (Discovery)portDiscoveryProps.get("discInstance");
		// resourceID falls back to -1, but discoveryID has no default, so a missing value makes
		// Long.parseLong throw and the object cannot be built.
		this.resourceID = Long.parseLong(portDiscoveryProps.getProperty("resourceID","-1"));
		this.discoveryID = Long.parseLong(portDiscoveryProps.getProperty("discoveryID"));
		this.credentialListAsString = portDiscoveryProps.getProperty("credentialListAsString");
		this.remoteSchedule = (Scheduler)portDiscoveryProps.get("remoteSchedule");
		this.dcScheduler = (Scheduler)portDiscoveryProps.get("dcScheduler");
		this.isADDMVMDiscovery = Boolean.parseBoolean(props.getProperty("isADDMVMDiscovery","false"));
		// containsKey is checked first because otherwise getProperty would return null and
		// equalsIgnoreCase would throw; the flag is true only for the text auto discovery,
		// ignoring case.
		this.isFromAutoDiscovery = portDiscoveryProps.containsKey("from") && portDiscoveryProps.getProperty("from").equalsIgnoreCase("auto discovery");
	}

	@Override
	public void run()
	{
		try {
			admUtil = new ADMUtil();
			discUtil = new DiscoveryUtil();
			// Ports keyed by application type configured for this discovery; the Windows/Unix path
			// may swap this for the auto-discovery set before it is copied.
			portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(discoveryID));
			if(isSNMP)							//discovery for device created using SNMP credential
			{
				Properties snmpProps = new Properties();
				snmpProps.setProperty("ipAddress",this.ipAddress);
				// The SNMP credential, port and device name come from props rather than credProps,
				// which this path does not read.
				snmpProps.setProperty("credentialID",String.valueOf(props.getProperty("credentialID")));
				snmpProps.setProperty("port",props.getProperty("snmpPort"));
				snmpProps.setProperty("HOST",props.getProperty("deviceName"));

				String [][] resultArray = discUtil.getProcessRunningDetails(snmpProps);
				// A null table means the SNMP query with this credential failed; no other
				// discovery is attempted for the host in that case.
				if(resultArray != null)								//SNMP cred check passed
				{
					List processList = new ArrayList();

					AMLog.logNetstatPsInfo("discoveryID::"+this.discoveryID+" Running Process Details of the SNMP Device("+this.ipAddress+") ::"+resultArray);

					// The 2D table is turned into a Vector so it can go through the same ps-output
					// parser used on the shell path, with pattern number 3 where that path passes
					// 1 or the WMI pattern.
					Vector processVector = discUtil.convert2DArrayToVector(resultArray);
					JSONObject allProcess = admUtil.getPScmdAsJsonObject(processVector,3);
					JSONObject processTypes = admUtil.findAllProcessTypes(allProcess).getJSONObject("ProcessTypes");
					AMLog.logDiscoveryInfo("discoveryID::"+this.discoveryID+"PortDiscovery :: SNMP ProcessTypes==>>"+processTypes);
					// Each distinct process type is collected once, so a type seen in several
					// processes is probed only once.
					Iterator itr = Arrays.asList(JSONObject.getNames(processTypes)).iterator();
					while(itr.hasNext())
					{
						String key = (String) itr.next();
						JSONObject typeObject = processTypes.getJSONObject(key);
						String processType = typeObject.get("type").toString();
						if(!processList.contains(processType))
						{
							processList.add(processType);
						}
					}
					AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+this.ipAddress+" check SNMP cred==> credID "+String.valueOf(props.getProperty("credentialID"))+" passed");
					AMLog.logDiscoveryInfo("process types for SNMP device:("+this.ipAddress+") :"+processList);
					// Only process types are known on this path, not ports, so the next step takes
					// its ports from configuration and an Nmap scan.
					getTypeAndStartRemoteDiscoveryForKnownProcessUnknownPort(this.ipAddress, processList);
				}
				else											//SNMP cred check failed
				{
					AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+this.ipAddress+" check SNMP cred==> credID "+String.valueOf(props.getProperty("credentialID"))+" failed");
				}
			}			//end of the discovery based on SNMP credential

			else				//discovery for devices created using Windows or Unix credentials
			{
				// The netstat and ps output were gathered earlier and stored in credProps; this
				// task only parses them.
				String netstat = (String)credProps.getProperty("netstat");		//getting information from CredProps
				Vector pscommand = (Vector)credProps.get("pscommand");
				JSONArray unknownPorts=new JSONArray();
				// Pattern 1 is the default ps parsing pattern; it is replaced by the WMI pattern
				// when WMI access succeeded.
				int patternNo=1;
				// For automatic discovery the run stops at once when checkForApplicationAddition
				// returns false, before anything is parsed or scheduled.
				if(this.isFromAutoDiscovery)	{
					if(!PluginDiscoveryServerAdditionThread.checkForApplicationAddition()){
						return;
					}
					portDetails = PluginDiscoveryServerAdditionThread.getPortDetails();
					this.props.put("from", "auto discovery");
				}
				// new Properties(portDetails) makes portDetails the defaults table rather than
				// copying it: getProperty falls through to it, while entries put later land only
				// in the new object, leaving portDetails as loaded.
				Properties copyOfPortDetails=new Properties(portDetails);
				if("true".equals(credProps.getProperty("isWMIPassed"))){
					patternNo=admUtil.getPatternNoForProtocol("WMI");
				}
				// Netstat counts as usable only when present, non-empty and free of the
				// remote-connection failure text; otherwise the else branch works from ps output
				// and Nmap alone.
				if(netstat!=null && !netstat.isEmpty() && !netstat.contains("Initiating Connection to Remote Service . . .  Failed") ) {
					// hostapplns maps port numbers to existing monitor ids for this host. With
					// device selection enabled, the pre-configured ports for the IP are merged in
					// so they also count as existing.
					Properties hostapplns = admUtil.getAllPorts(this.resourceID+"");
					if(this.disc.isDeviceSelectionEnabled())
					{
						hostapplns.putAll(admUtil.getAllPreConfPortsForIPAddress(this.ipAddress));
					}
					AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" : Ports Of the Host : "+hostapplns);
					JSONObject listeningPorts=new JSONObject();
					try
					{
						// The result holds knownPorts keyed by process id with type and port, an
						// unknownPorts array, a parent-to-children process map and a processList
						// string.
						listeningPorts = admUtil.getListeningPorts(netstat,patternNo,pscommand);	//if the netstat is not null, then port based discovery works fine
						AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+"Listening ports "+listeningPorts);
						unknownPorts = listeningPorts.getJSONArray("unknownPorts");
						JSONObject knownPorts = listeningPorts.getJSONObject("knownPorts");
						JSONObject parentChildProcessesMap= listeningPorts.getJSONObject("parentChildProcessesMap");
						AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" : unknownPorts : "+unknownPorts);
						// Known ports are handled first; this call may also write per-application
						// settings into this.props before startRemoteDiscovery below receives
						// props.
						addKnownPortsAsApplications(knownPorts,hostapplns,this.ipAddress,parentChildProcessesMap);
						String processList = listeningPorts.getString("processList");
						// A processList of ["java","mysqld"] is 17 characters; substring(2,
						// length-2) keeps java","mysqld, and splitting on "," gives java and
						// mysqld. The length test above 4 skips both [] and [""].
						if(processList!=null && processList.length()>4){			//process list will contain atleast []
							HashSet<String> unknownProcess=discUtil.getUnknownProcess(knownPorts,Arrays.asList(processList.substring(2, processList.length()-2).split("\",\"")));	// process list will be in [" "] format
							AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Unknown process : "+unknownProcess);
							// Configured ports are narrowed to the unknown processes and ports.
							// addedTrough tells remote discovery how the entries were found, and
							// the same discUtil instance travels in props.
							copyOfPortDetails=DiscoveryUtil.filterPortDetailsBasedOnUnknownPorts(copyOfPortDetails, unknownProcess,unknownPorts);
							props.setProperty("addedTrough", "knownFromNetstat");		//to retrieve the device type in remote discovery
							props.put("discUtil",discUtil);
							DiscoveryUtil.startRemoteDiscovery(copyOfPortDetails,this.props);			//filtering portdetails based unknownport process
						}

					}catch(JSONException e)
					{
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// unknownPorts starts as an empty array, so if parsing failed above, this
					// check is false; otherwise each configured type is probed against the unknown
					// ports.
					try
					{
						if(unknownPorts.length() > 0 )
						{
							getTypeAndStartRemoteDiscovery(this.ipAddress, unknownPorts);
						}
					}catch (Exception e) {
						e.printStackTrace();

					}
				}
				else
				{
					// Without netstat, configured ports are kept only for process types seen in
					// ps, then passed through an Nmap scan of those ports before remote discovery.
					ArrayList<String> listOfProcessRunning = listOfProcessRunning(pscommand,patternNo);
					AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress : "+ipAddress+" List of process obtained from process list : "+listOfProcessRunning);
					copyOfPortDetails=DiscoveryUtil.filterPortDetails(copyOfPortDetails, listOfProcessRunning);
					AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress : "+ipAddress+" Netstat output not available, hence proceeding with Nmap. Port details after filtering user configured ports based on process list: "+copyOfPortDetails);
					copyOfPortDetails=NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress, copyOfPortDetails);
					props.setProperty("addedTrough", "UnknownDevices");
					props.put("discUtil",discUtil);
					DiscoveryUtil.startRemoteDiscovery(copyOfPortDetails, this.props);
				}
				// Service-based discovery runs after port discovery and only when WMI succeeded;
				// for automatic discovery the addition gate is checked again at this point.
				if(!this.isFromAutoDiscovery || PluginDiscoveryServerAdditionThread.checkForApplicationAddition()){
					if("true".equals(credProps.getProperty("isWMIPassed"))){
						Hashtable serviceDetails = (Hashtable) credProps.get("serviceDetails");
						doServiceBasedDiscovery(serviceDetails);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the distinct process types from ps output in first-seen order. A malformed entry is
	 * skipped by the inner catch, and a parse failure returns whatever was collected so far,
	 * possibly an empty list.
	 */
	private ArrayList<String> listOfProcessRunning(Vector pscommand,int patternNumber){
		ArrayList<String> listOfRunningProcess=new ArrayList<String>();
		try {
			JSONObject processOutputAsJSON=admUtil.getPScmdAsJsonObject(pscommand,patternNumber);
			JSONObject processTypesOutput = admUtil.findAllProcessTypes(processOutputAsJSON);
			JSONObject processTypes = processTypesOutput.getJSONObject("ProcessTypes");
			Iterator<String> keys = processTypes.keys();
			while (keys.hasNext()) {
				String processId = (String) keys.next();
				JSONObject eachProcessValue;
				try {
					eachProcessValue = (JSONObject) processTypes.get(processId);
					String processType = (String) eachProcessValue.get("type");
					if(!listOfRunningProcess.contains(processType)){
						listOfRunningProcess.add(processType);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfRunningProcess;
	}

	/**
	 * For each known process whose type is enabled, creates or reuses a monitor when one port
	 * remains, or schedules remote discovery when several remain. checkForDuplicateProcesses runs
	 * first, so same-type child processes are folded into their parent. processId gathers the
	 * process, its siblings and its children for ADMDiscoveryInfo.
	 */
	public void addKnownPortsAsApplications(JSONObject knownPorts,Properties hostapplns,String ipAddress,JSONObject parentChildProcessesMap)
	{
		String processKey = "";
		String processId = "";
		JSONObject processDetails = null;
		JSONArray port= null;
		String id = "-1";
		String type = "";
		String portNo = "";
		// Declared outside the loop, so a value set for one process stays in place for the next
		// unless reassigned.
		long discoveredAppId=-1;
		try {
			AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:Known port details for "+ipAddress+" is "+knownPorts);
			// These are the enabled types with their user ports; auto discovery uses its own set
			// instead.
			Properties processTypeSelected = discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
			if(isFromAutoDiscovery) {
				processTypeSelected = PluginDiscoveryServerAdditionThread.getPortDetails();
			}
			JSONObject ppidPidMap=checkForDuplicateProcesses(knownPorts, parentChildProcessesMap);
			Iterator keys = knownPorts.keys();
			while (keys.hasNext()) {
				AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside addKnownPortsAsApplic");
				processKey = (String) keys.next();
				processDetails = knownPorts.getJSONObject(processKey);
				port = processDetails.getJSONArray("port");
				type = processDetails.getString("type");
				// Types not configured for this discovery are only logged and skipped.
				if(!processTypeSelected.containsKey(type)){
					AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Disabled - Type "+type+" port "+port);
				}else{
					String portsGivenByUser = processTypeSelected.getProperty(type);
					// User-configured ports for this type are given priority in the port list
					// before the single-or-many decision below.
					port=discUtil.givePriorityToUserConfiguredPorts(portsGivenByUser, port);
					type=discUtil.getResourceTypeAsPerReqFormat(type);
					// For key 1234, processId starts as '1234', and further ids are appended after
					// commas.
					processId = "'"+processKey+"'";
					AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside addKnownPortsAsApplications"+processId+" type:"+type+" port "+port);
					JSONArray allSiblings = new JSONArray();
					//checking duplicate process with same port and  type.
					if(ppidPidMap.has(processKey))
					{
						String ppid = ppidPidMap.getString(processKey);
						if(parentChildProcessesMap.has(ppid))
						{
							processId = processId + "," +  admUtil.getQueryString(parentChildProcessesMap.getJSONArray(ppid));  // if process is having sibilings
						}
					}
					AMLog.logDiscoveryInfo("DVA :: processId Of siblings"+processId);
					if(parentChildProcessesMap.has(processKey))
					{
						processId = processId + "," +  admUtil.getQueryString(parentChildProcessesMap.getJSONArray(processKey));   // if process is having childprocess
					}
					AMLog.logDiscoveryInfo("DVA :: processId : All"+processId);
					Properties extraProcessDetails=new Properties();
					// Extra details from the ps parser are copied for the monitor. A port key
					// among them replaces the whole port list with that one value, which forces
					// the single-port branch.
					if(processDetails.has("ExtraProcessDetails"))
					{
						JSONObject extraProcessDetailsJson=processDetails.getJSONObject("ExtraProcessDetails");
						Iterator psKeys = extraProcessDetailsJson.keys();
						while(psKeys.hasNext())
						{
							String key=(String) psKeys.next();
							String value = extraProcessDetailsJson.getString(key);
							extraProcessDetails.put(key, value);
							if(key.equalsIgnoreCase("port"))
							{
								port = new JSONArray();
								port.put(value);
							}
						}
					}


					AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside addKnownPortsAsApplications ::: Adding a process"+port);
					String processName = processDetails.getString("processName");
					// More than one candidate port means the right port is not settled, so the
					// choice is handed to remote discovery with continueAfterAppDiscovery false.
					if(port.length() > 1)	//multiple ports are found
					{
						// This local props shadows the field, so these settings reach only the
						// scheduled task.
						Properties props = new Properties();
						props.setProperty("IPADDRESS", ipAddress);
						props.put("PORTCOLLECTION", port);
						props.put("PROCESSID",processId);
						props.setProperty("TYPE", type);
						props.setProperty("discoveryID", String.valueOf(this.discoveryID));
						props.setProperty("resourceID", this.resourceID+"");
						props.put("discInstance", this.disc);
						props.setProperty("credentialListAsString", credentialListAsString);
						props.setProperty("addedTrough", "knownFromNetstat");			//remote discovery for multiple ports
						props.put("continueAfterAppDiscovery", Boolean.FALSE);
						props.put("performDataCollection", this.dcScheduler);
						if(isFromAutoDiscovery) {
							props.put("from", "auto discovery");
						}
						if(hostapplns.size()>0){
							props.put("hostAppList", hostapplns);
						}
						props.put("ExtraProcessDetails", extraProcessDetails);
						remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
					}//end of if(port.length() > 1)
					else		//only the listening port is found
					{

						// The single port is looked up in hostapplns; a hit gives the id of a
						// monitor that already exists on that port.
						portNo= port.getString(0) ;
						id = hostapplns.getProperty(portNo);
						if(id==null)
						{
							// This return leaves the whole method, so known processes not yet
							// handled in this call are skipped when additions are not allowed.
							if(!PluginDiscoveryServerAdditionThread.checkForApplicationAddition()){
								return;
							}
							extraProcessDetails.setProperty("isADDMVMDiscovery", this.isADDMVMDiscovery+"");
							if(isADDMVMDiscovery){
								extraProcessDetails.put("vmNode", this.props.get("vmNode"));
							}
							// With device selection disabled, the monitor is created at once;
							// otherwise it is cached for the user to pick unless already present.
							if(!this.disc.isDeviceSelectionEnabled()){
								Properties resProps = discUtil.addMonitorToAPM(ipAddress, portNo , type, extraProcessDetails);
								discoveredAppId = Long.parseLong(resProps.getProperty("resourceID")) ;

								// Only an auto-discovery addition with a real id counts toward the
								// automatic total; every other case gets the network-discovery
								// description.
								if(isFromAutoDiscovery && discoveredAppId != -1)
								{
									DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId,"Added via Automatic server discovery");
									PluginDiscoveryServerAdditionThread.updateTotalApplicationsAdded();
								}
								else
								{
									DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId,"Added via Network Discovery");
								}

								Properties addServicesInfo = new Properties();
								addServicesInfo.setProperty("SERVICENAME",type);
								addServicesInfo.setProperty("SERVICE_RESID",discoveredAppId+"");
								addServicesInfo.setProperty("ipAddress",ipAddress);
								addServicesInfo.setProperty("discoveryID",discoveryID+"");
								this.disc.addServiceDetailsInDB(addServicesInfo);

								this.disc.addToLogs(FormatUtil.getString("am.webclient.discovery.devadded.withname.msg", new String[]{ type,ipAddress,portNo }));
								AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:"+this.props.getProperty("discoveryID")+" IPADDRESS:"+ipAddress+" TYPE:"+type+" PORT: "+portNo+" ApplicationID:"+discoveredAppId);

							}
							else{
								boolean isAlreadyPresent = discUtil.checkApplicationsAlreadyPresent(ipAddress, portNo,type, extraProcessDetails);
								if(!isAlreadyPresent){
									JSONObject addServiceProps = new JSONObject();
									addServiceProps.put("IPADDRESS", ipAddress);
									addServiceProps.put("PORT", portNo);
									addServiceProps.put("TYPE", type);
									addServiceProps.put("EXTRAPROCESSDETAILS", extraProcessDetails);

									JSONObject addServicesInfoProps = new JSONObject();
									addServicesInfoProps.put("serviceName",type);
									addServicesInfoProps.put("ipAddress",ipAddress);
									addServicesInfoProps.put("discoveryID",discoveryID+"");

									JSONObject updateADMDiscoveryInfoProps = new JSONObject();
									updateADMDiscoveryInfoProps.put("PROCESSID",processId);


									// Scheduler and credential entries are removed from the copy
									// so only plain discovery settings go into the cached entry's
									// DCPROPS.
									Properties serviceDcProps=new Properties();
									serviceDcProps.putAll(this.props);
									serviceDcProps.remove("credProps");
									serviceDcProps.remove("remoteSchedule");
									serviceDcProps.remove("dcScheduler");
									serviceDcProps.remove("performDataCollection");

									JSONObject serviceDCObj = new JSONObject();
									serviceDCObj.put("DCPROPS", serviceDcProps);
									serviceDCObj.put("CREDLIST", this.credentialListAsString);

									JSONObject serviceObj = new JSONObject();
									serviceObj.put("ADD_PROPS", addServiceProps);
									serviceObj.put("ADD_SERVICESINFO", addServicesInfoProps);
									serviceObj.put("UPDATE_ADMDISCOVERYINFO", updateADMDiscoveryInfoProps);
									serviceObj.put("DC_PROPS", serviceDCObj);

									// The cache key joins IP, type and port, for example
									// <ip>_<type>_3306, so one host can hold several candidates.
									String serviceName = ipAddress+"_"+type+"_"+port.getString(0);
									JSONObject appObj  = new JSONObject();
									appObj.put(serviceName, serviceObj);

									this.disc.addApplicationToCache(ipAddress, appObj);
									this.disc.addToLogs(FormatUtil.getString("am.webclient.deviceselection.devdiscovered.withname.msg", new String[]{ type,ipAddress,portNo }));
									this.disc.incrementAddedApplicationsCounter();
								}
								else{
									// The existing monitor's id is read from extraProcessDetails
									// under ResourceId after the presence check; Long.parseLong
									// below throws if it is missing.
									id = extraProcessDetails.getProperty("ResourceId");
									Properties addServicesInfo = new Properties();
									addServicesInfo.setProperty("SERVICENAME",type);
									addServicesInfo.setProperty("SERVICE_RESID",extraProcessDetails.getProperty("ResourceId"));
									addServicesInfo.setProperty("ipAddress",ipAddress);
									addServicesInfo.setProperty("discoveryID",this.discoveryID+"");
									this.disc.addServiceDetailsInDB(addServicesInfo);
									discoveredAppId = Long.parseLong(id);
									AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:"+this.props.getProperty("discoveryID")+" IPADDRESS:"+ipAddress+" TYPE:"+type+" PORT: "+portNo+" Existing ApplicationID:"+discoveredAppId);
								}
							}
						}
						else
						{
							Properties addServicesInfo = new Properties();
							addServicesInfo.setProperty("SERVICENAME",type);
							addServicesInfo.setProperty("SERVICE_RESID",id+"");
							addServicesInfo.setProperty("ipAddress",ipAddress);
							addServicesInfo.setProperty("discoveryID",discoveryID+"");
							this.disc.addServiceDetailsInDB(addServicesInfo);
							discoveredAppId = Long.parseLong(id);
							AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:"+this.props.getProperty("discoveryID")+" IPADDRESS:"+ipAddress+" TYPE:"+type+" PORT: "+portNo+" Existing ApplicationID:"+discoveredAppId);
						}

						if(discoveredAppId!=-1)				//Added to ADMDiscoveryInfo only if a monitor was created or is already present
						{
							// A failure to record ADMDiscoveryInfo is only printed, so data
							// collection is still scheduled.
							try
							{
								syntable.updateADMDiscoveryInfo(ipAddress,port.getInt(0),discoveredAppId,type,processId, new JSONArray(),discoveryID,false);
							}
							catch (Exception exc)
							{
								exc.printStackTrace();
							}
							// These writes go to the shared props field, so this process's
							// settings and extra details remain for later processes and later
							// steps of run unless overwritten. credProps is removed here, but run
							// keeps its own credProps field.
							this.props.setProperty("TYPE",type);
							this.props.setProperty("PORT",portNo);
							this.props.setProperty("IPADDRESS",ipAddress);
							this.props.putAll(extraProcessDetails);
							this.props.remove("credProps");
							this.props.setProperty("monitorResourceId",discoveredAppId+"");
							// Data collection for the monitor starts immediately on dcScheduler,
							// using properties derived from props and the credential list.
							Properties dcPropsForAppln = discUtil.getDcPropsForApplications(this.props, credentialListAsString);
							AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Calling PerformDataCollection [knownPorts]: dcPropsForAppln ::");
							dcScheduler.scheduleTask(new PerformDataCollection(dcPropsForAppln),System.currentTimeMillis());
						}//end of if(discoveredAppId!=-1)
					}

				}

			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Folds same-type child processes into their parent and maps each child id to its parent id.
	 * For parent 100 of type T on port 8080 with child 101 of type T on 8443, the parent's port
	 * array in knownPorts becomes [8080, 8443], 101 is removed from knownPorts, and the map gets
	 * 101 mapped to 100. knownPorts is changed in place; on error the map built so far is
	 * returned.
	 */
	private JSONObject checkForDuplicateProcesses(JSONObject knownPorts, JSONObject parentChildProcessesMap){
		JSONObject ppidPidMap=new JSONObject();
		Iterator keys = parentChildProcessesMap.keys();
		try {
			while(keys.hasNext()){
				String parentId=(String) keys.next();
				if(knownPorts.has(parentId)){
					JSONObject parentDetails=knownPorts.getJSONObject(parentId);
					String parentType=parentDetails.getString("type");
					JSONArray parentPorts=parentDetails.getJSONArray("port");
					JSONArray childIds=parentChildProcessesMap.getJSONArray(parentId);
					for(int i=0;i<childIds.length();i++){
						String eachChild=childIds.getString(i);
						// Every child is mapped to its parent, whether or not the child is in
						// knownPorts or has the same type.
						ppidPidMap.put(eachChild, parentId);
						if(knownPorts.has(eachChild)){
							JSONObject childDetails=knownPorts.getJSONObject(eachChild);
							if(parentType.equals(childDetails.getString("type"))){
								JSONArray ports=childDetails.getJSONArray("port");
								for(int j=0;j<ports.length();j++){
									parentPorts.put(ports.getString(j));
								}
								// The merged child is dropped so that addKnownPortsAsApplications
								// handles its ports only through the parent.
								knownPorts.remove(eachChild);
							}
						}
					}

				}
				else{
					// Parents without a known port still give their children a parent id, so
					// siblings can be linked in addKnownPortsAsApplications.
					JSONArray childIds=parentChildProcessesMap.getJSONArray(parentId);
					for(int i=0;i<childIds.length();i++){
						String eachChild=childIds.getString(i);
						ppidPidMap.put(eachChild, parentId);
					}
				}
			}
			AMLog.logDiscoveryInfo("DVA :: checkForDuplicateProcesses.."+"Known ports"+knownPorts+" ppidPidMap ::"+ppidPidMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ppidPidMap;

	}

	/**
	 * Schedules one remote discovery per configured type, each with that type's configured ports,
	 * all unknown ports as PORTSTOADD, and continueAfterAppDiscovery true. The local portDetails
	 * shadows the field and is reloaded for the discovery id, so the auto-discovery set is not
	 * used here.
	 */
	public void getTypeAndStartRemoteDiscovery(String ip, JSONArray ports){
		Properties portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
		Properties hostapplns = admUtil.getAllPorts(this.resourceID+"");
		AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside getTypeAndStartRemoteDiscovery :: ports::"+ports);
		Enumeration e = portDetails.propertyNames();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				// The stored value is a comma list wrapped into JSON, so 8080,8443 becomes
				// [8080,8443]; a value that is not valid JSON skips only this type.
				JSONArray portList = new JSONArray("["+val+"]");
				AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" PORTLIST ==========<><>><><><><<><><>>"+portList);
				String type = discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS",ip);
				props.put("PORTCOLLECTION",portList);
				props.setProperty("TYPE", type);
				props.put("PORTSTOADD", ports);
				props.put("continueAfterAppDiscovery",Boolean.TRUE);
				props.setProperty("discoveryID", String.valueOf(this.discoveryID));
				props.setProperty("resourceID", this.resourceID+"");
				props.put("discInstance", this.disc);
				props.setProperty("credentialListAsString", credentialListAsString);
				props.setProperty("addedTrough", "UnknownFromNetstat");				//unknown devices (from unknown ports)
				props.put("performDataCollection", this.dcScheduler);
				if(isFromAutoDiscovery) {
					props.put("from", "auto discovery");
				}
				if(hostapplns.size()>0){
					props.put("hostAppList", hostapplns);
				}
				remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props),System.currentTimeMillis());
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}//end of while(e.hasMoreElements())
	}

	/**
	 * Used on the SNMP path: configured ports go through an Nmap scan, and each process type that
	 * also has configured ports gets one remote discovery task marked SNMPCred. A process type
	 * with no configured ports is passed over.
	 */
	public void getTypeAndStartRemoteDiscoveryForKnownProcessUnknownPort(String ipAddress,List<String> processList)
	{
		// portDetails contains application name as key and ports as value.
		Properties portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
		portDetails=NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress, portDetails);
		Properties hostapplns = admUtil.getAllPorts(this.resourceID+"");
		String type = "";
		try
		{
			for(int i=0;i<processList.size();i++)
			{
				String processName = processList.get(i);
				if(portDetails.containsKey(processName))				// if portdetails contains port of the process
				{
					String ports = portDetails.getProperty(processName);
					// The same comma-list wrapping applies here, but a bad value ends the whole
					// loop, since the catch sits outside it.
					JSONArray portsJsonArray = new JSONArray("["+ports+"]");
					type = discUtil.getResourceTypeAsPerReqFormat(processName);
					Properties props = new Properties();
					props.setProperty("IPADDRESS",ipAddress);
					props.put("PORTCOLLECTION",portsJsonArray);
					props.setProperty("TYPE", type);
					props.put("discInstance",this.disc);
					props.setProperty("discoveryID", String.valueOf(this.discoveryID));
					props.setProperty("credentialListAsString", credentialListAsString);
					props.setProperty("resourceID", this.resourceID+"");
					props.put("performDataCollection", this.dcScheduler);
					props.setProperty("addedTrough", "SNMPCred");				// the monitors were created from SNMP credentials
					props.put("continueAfterAppDiscovery", Boolean.TRUE);
					if(isFromAutoDiscovery) {
						props.put("from", "auto discovery");
					}
					if(hostapplns.size()>0){
						props.put("hostAppList", hostapplns);
					}
					remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props),System.currentTimeMillis());
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Turns running Windows services from the WMI result into remote discovery tasks, one per
	 * distinct enabled type, with port -1 because a service gives no port. An ErrorMsg entry stops
	 * it before any service is read.
	 */
	private void doServiceBasedDiscovery(Hashtable serviceDetailsHashtable)
	{
		try
		{
			String error = (String)serviceDetailsHashtable.get("ErrorMsg");
			if(error!=null)
			{
				AMLog.logDiscoveryInfo("discoveryId : "+discoveryID+" ipAddress : "+ipAddress+", Error in getting services details, Error : "+error);
				return;
			}
			AMLog.logDiscoveryInfo("discoveryId : "+discoveryID+" ipAddress : "+ipAddress+", Service based discovery started...");
			// The running service names are stored under the text of the WMI query that fetched
			// them.
			Vector servicesVector = (Vector) serviceDetailsHashtable.get("Select Name from Win32_Service WHERE State = 'Running'");

			List<String> listOfServices  = new ArrayList<String>();
			for(int i=0;i<servicesVector.size();i++)
			{
				String serviceName = ((String)servicesVector.get(i)).trim();
				String type = ADMUtil.runningServices(serviceName);
				// An empty type means the service name matched no known application.
				if(!type.isEmpty())
				{
					if(!listOfServices.contains(type))
					{
						AMLog.logDiscoveryInfo("discoveryId : "+discoveryID+" ipAddress : "+ipAddress+", Application type returned from Service based discovery : "+type);
						// Checked against the portDetails field. A disabled type is never added to
						// listOfServices, so it is logged again each time another of its services
						// appears.
						if(!portDetails.containsKey(type)){
							AMLog.logDiscoveryInfo("PerformPortDiscovery:doServiceBasedDiscovery:discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Disabled - Type "+type);
						}else{
						listOfServices.add(type);
						Properties props = new Properties();
						props.setProperty("IPADDRESS",ipAddress);
						props.setProperty("TYPE", type);
						props.put("discInstance",this.disc);
						props.setProperty("discoveryID", String.valueOf(this.discoveryID));
						props.setProperty("credentialListAsString", credentialListAsString);
						props.setProperty("resourceID", this.resourceID+"");
						props.setProperty("addedTrough", "knownFromNetstat");
						props.put("continueAfterAppDiscovery", Boolean.FALSE);
						props.setProperty("PORT", "-1");
						props.put("PORTCOLLECTION", new JSONArray("[-1]"));
						props.put("performDataCollection", this.dcScheduler);
						remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props),System.currentTimeMillis());
					}
				}
			}
		}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
