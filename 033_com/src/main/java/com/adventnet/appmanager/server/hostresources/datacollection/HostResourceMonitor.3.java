package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.as400.datacollection.AS400DataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostHardwareInfoUpdate;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostPrintQueueUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.scheduledtasks.util.ScheduledTasksUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects host resource data for one poll. SNMP results are stored inside this class, and it
 * returns null. CLI and WMI outputs are parsed and stored, and only process data is returned.
 * Errors are reported through the finally block rather than thrown.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants  {

    /**
     * When true, the raw disk command output is logged after each CLI or WMI collection.
     */
    public boolean printInvalidDisks = false;
    private static HostResourceUtil hrUtil = null;
    
	public Vector processvector=new Vector();
        
	
	/**
	 * This is keyed by resource name and marks hosts whose disks have already been registered. It
	 * is static, so all instances share it.
	 */
	static Hashtable alreadyconfigured =new Hashtable();
	/**
	 * Read to decide whether configuration info is collected again and whether OS migration runs
	 * immediately.
	 */
	private boolean isServerRestarted = false;
	
	/**
	 * Instance state, overwritten each cycle from the RESPONSETIME property.
	 */
	int responseTime = -1;
	/**
	 * Maps a resource id string to "1" once its configuration info has been collected. It is
	 * static and shared across threads.
	 */
	public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();
        
        enum OPERATION {
            NO_DATACOLLECTION, DATACOLLECTION, ADD_SERVICE, ADD_PROCESS
        }
        
        /**
         * The mode strings are compared with these names, exactly for SNMP and WMI and ignoring
         * case for TELNET and SSH.
         */
        enum SERVER_MODE {
            SNMP, WMI, TELNET, SSH, UNKNOWN
        }
        
        @Override
	public ApplnData[] getCollectedData(CollectData configObj) {
		Integer resourceId = 0;
                Long dcStartTime = 1l;
                long nextpoll = 1l;
		Integer dcStarted=null;
		String error_type = "information";//No I18N
		String error_message = "am.datacollection.success"; //NO i18N
		int availabilityID =-1;

                boolean removeDcTimeCache = false;

		boolean valueStatus = false;
		List<Map<String, String>> configuredCronJob = null;
		boolean isAS400DCThread = false;
		boolean dcsuccess=true;
		boolean resetErrCache=true;
		boolean vbScriptTimedout=false;
		
		ArrayList disks=new ArrayList();
		Hashtable hpuxMemory = new Hashtable();
		StringBuffer hostErrorMsg=new StringBuffer();
                
                StringBuilder noDataAttributes = new StringBuilder();
                
                HostDetails hostDetails;
                PerformDataCollectionIfc pdcifc = null;
                
		dcStartTime = System.currentTimeMillis();
		// The poll interval is in seconds. With a start of 1000000 ms and an interval of 300,
		// nextpoll is 1300000.
		nextpoll = dcStartTime + (configObj.getPollInterval()*1000);
		int availability = 1;
		try {
			hostDetails = (HostDetails)configObj;
                        String osType = hostDetails.getResourceType();
			String resourceName = hostDetails.getResourceName();
			if(hostDetails.getResourceType().equals("AS400/iSeries"))
			{
				isAS400DCThread = true;
				return new AS400DataCollector().getCollectedData(configObj);
			}
			int[] moDetails = getManagedObjectDetails(resourceName , osType);
			resourceId = moDetails[0];
			dcStarted = moDetails[1];
			availabilityID = getAttributeId("Availability",osType); //NO I18N
			boolean underMaintenance = false;
                        boolean isUnManaged = false;
			// Because of the short-circuit, isUnManaged is checked only when the resource is not
			// under maintenance. At most one of the two messages below is ever set.
			if((underMaintenance = 
                                DataCollectionControllerUtil.underMaintenance(resourceId, availabilityID, dcStartTime))
					|| (isUnManaged = DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)))) {

                                if(HostUtil.removeUptimeValue(resourceId)) {
                                     AMLog.serverOut(new StringBuilder().append("HOSTRESOURCE:").append(resourceName).append(":REMOVE UPTIME Entry for Maintainenance resource: ").append(resourceId).toString());
                                }

                                AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceId);
				error_type = "information";//No I18N
                                if (underMaintenance) {
                                    error_message = "am.datacollection.maintenance";
                                    addChildResourcesToMaintenanceCache(resourceId);
                                }
                                if (isUnManaged) {
                                    error_message = "am.datacollection.unmanaged";
                                    // This runs only for unmanaged resources. Maintenance
                                    // resources instead have their child resources added to the
                                    // maintenance cache.
                                    HostUtil.resetErrorCache(resourceId, resourceName, 15);
                                }
                                clearDiskIODCTimeCache(resourceId);
                                return null;
			}

			pdcifc = hrUtil.getProtocolClass(osType);
                        boolean isUnknownMonitor = (osType != null && osType.equals("Node"));
			if(pdcifc == null && !isUnknownMonitor){
				AMThresholdApplier apply = new AMThresholdApplier();
                                apply.applyThreshold(resourceId,
                                                721, 1, dcStartTime,
                                                FormatUtil.getString("am.servermonitor.protocolnull",
                                                    new String[]{osType})+"<br>"); //NO I18N
                                AMRCAnalyser amrc = new AMRCAnalyser();
                                amrc.applyRCA(resourceId,
						getAttributeId("Health", osType), dcStartTime); //NO I18N

				error_type = "error"; //NO I18N
				error_message = FormatUtil.getString("am.servermonitor.protocolnull",new String[]{osType}); //NO I18N
				return null;
			}
		
			HashMap<String, Object> resProps = getResourceProperties(resourceId,hostDetails);
                        resProps.put("RESOURCEID", resourceId);
                        resProps.put("DCSTARTED", dcStarted);
                        resProps.put("DCSTARTTIME", dcStartTime);
                        resProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
		
                        String mode = (String) resProps.get("MODE");
			int configured= (Integer) resProps.get("DCSTARTED");

                        Properties hostProps = hostDetails.getProperties();
			hostProps.putAll(resProps);

			boolean isFirstDC = DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceId));
                        // When this is not a full data collection, the cycle is treated as already
                        // configured. It then only refreshes availability and health in the branch
                        // below and returns without collecting metrics.
                        if (!isFirstDC) {
                            configured = 1;
                        }

                        // checkServerAvailability stores RESPONSETIME in hostProps as an Integer.
                        // The cast below relies on that.
                        boolean isServerAvailable = checkServerAvailability(hostDetails, hostProps, OPERATION.DATACOLLECTION);
			responseTime = (Integer)hostProps.get("RESPONSETIME");
			AMLog.serverOut("HOSTRESOURCE:"+resourceName+": Availability check done - configured::::"+configured+": isServerAvailable::"+isServerAvailable);
                        if(!isServerAvailable)
			{
				error_type = "error"; //NO I18N
				error_message = FormatUtil.getString("am.servermonitor.pingfailed"); //NO I18N
				return null;
			}
			
                        // This may also append to hostErrorMsg and noDataAttributes. Those values
                        // carry into both the configured path and the full collection path.
                        HashMap<String,Object> uptimeDCError = checkServerRestartAndRaiseAlert(hostDetails, hostProps, hostErrorMsg, noDataAttributes);
                        OPERATION dcStatus = (OPERATION) uptimeDCError.get("dcStatus");
                        
                        if(OPERATION.NO_DATACOLLECTION == dcStatus) {
                                AMLog.serverOut("HOSTRESOURCE:"+resourceName+"Error while fetching Uptime value for os :"+osType);
				error_type = (String)uptimeDCError.get("error_type");
				error_message = (String)uptimeDCError.get("error_message");
				return null;
			}
		
			String polled = null;
			// This path applies attribute 721, runs RCA and stores availability and health. It
			// returns null, so no metric collection takes place for this poll.
			if(configured==1)
			{
				AMThresholdApplier apply = new AMThresholdApplier();
					
				// Every entry appended to noDataAttributes ends with ",", so removing the last
				// comma leaves a clean list. An append without a trailing comma would make
				// lastIndexOf return -1 here.
				if(noDataAttributes != null && noDataAttributes.length() != 0) {
					noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
                                        int errorType = 13;
					error_message = FormatUtil.getString("am.host.datacollection.no.data.attribute.text", new String[] {noDataAttributes.toString(), mode});
					boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, errorType, error_message);
					if(applyErrorToHealth) {
						dcsuccess=false;
						if(hostErrorMsg.length()>0)
						{
							hostErrorMsg.append("<BR>");
						}
						error_type = "error";
						hostErrorMsg.append(error_message);
					}
				}
					if(hostErrorMsg.length()==0)
						apply.applyThreshold(resourceId,
										721, 5, dcStartTime, 
										FormatUtil.getString("am.datacollection.success")+"<br>"); //NO I18N
					else
						apply.applyThreshold(resourceId, 
										721, 1, dcStartTime, 
										FormatUtil.getString(hostErrorMsg.toString())+"<br>"); //No I18N      
				
				AMRCAnalyser amrc = new AMRCAnalyser();
				int health = amrc.applyRCA(resourceId,
						getAttributeId("Health", osType), dcStartTime); //NO I18N
				if(health == -1)
					health = 5;
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime,dcStartTime);
					error_type = "information";//No I18N
					error_message = "am.datacollection.success";
					return null;
			}
			else
			{
				// Configuration info is collected when nothing is recorded for this resource, when
				// the recorded value is "0", or when isServerRestarted is set. After that the
				// resource is marked "1", so later polls skip it.
				polled=(String)confInfoPolling.get(Integer.toString(resourceId));
				if(polled == null || polled.equals("0") || isServerRestarted)
				{
					Properties configInfoProps = new Properties();
					configInfoProps.putAll(hostProps);
					configInfoProps.setProperty("dcTime", Long.toString(dcStartTime));
					configInfoProps.setProperty("resourceId",Integer.toString(resourceId));
					HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
					// run() is called directly, so the collector works on this thread and finishes
					// before the poll continues.
					cfInfoCollThread.run();
					confInfoPolling.put(Integer.toString(resourceId),"1");
				}
			}
                        // If the OS name migration succeeds, osType changes for the rest of this
                        // cycle. configObj and hostProps are updated to match, so commands below
                        // are built for the new type.
                        if (WindowsOsSpecificAttributeMigrator.isOSNameCollected(resourceId)) {
                            String collectedOS = WindowsOsSpecificAttributeMigrator.getCollectedOSName(resourceId);
                            WindowsOsSpecificAttributeMigrator migratorObj = new WindowsOsSpecificAttributeMigrator(resourceId, configObj.getResourceName(), osType, mode);
                            migratorObj.setUpdatedOsName(collectedOS);
                            if (isServerRestarted) {
                                migratorObj.setPerformImmediate(true);
                            }else{
                                migratorObj.setPerformImmediate(false);
                            }
                            migratorObj.performMigration();
                            if (migratorObj.isAttributesUpdateSuccessful()) {
                                osType = migratorObj.getUpdatedOsName();
                                configObj.setResourceType(osType);
                                hostDetails = (HostDetails) configObj;
                                hostProps.setProperty("resourceType", osType);
                                hostProps.setProperty("OSTYPE", osType);
                            }
                        }
			Properties configProps = configObj.getProperties();
			configProps.setProperty("dcTime", Long.toString(dcStartTime));
			configProps.setProperty("mode", mode);
                       	Vector categoryVector = new Vector();

                        Vector configuredprocesses = new Vector();
                        boolean isProcessMonitoringRequired = checkProcessMonitoringRequired(resourceId, mode, hostDetails, configuredprocesses);

                        Vector<Vector<Object>> configuredservices = new Vector<Vector<Object>>();
                        boolean isServiceMonitoringRequired = checkServiceMonitoringRequired(resourceId, mode.toUpperCase(), hostProps, configuredservices, osType);
			
                        // This builds the category list for this OS. Process and service
                        // categories are included only when monitoring for them is required.
                        categoryVector = HostCommandHandler.getFinalCommand(osType, resourceId, categoryVector, hostProps, isProcessMonitoringRequired, isServiceMonitoringRequired);
                        
                        HostCommandHandler.checkAndDeleteOnDCDisabled(resourceName, osType, resourceId, hostProps);
                        
                        Map catIdVsCmd = null;
                        if(!SERVER_MODE.SNMP.name().equals(mode))
			{
                            catIdVsCmd = getCatIdVsCmdForThisHost(osType,categoryVector);
			}
                        // For AIX and Linux the service command holds the placeholder "#Services
                        // List#". It is replaced by the names at index 1 of each configured
                        // service, joined with spaces, so "sshd" and "crond" give "sshd crond".
                        if (isServiceMonitoringRequired && ("AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType))) {
                            String servicecmd = String.valueOf(catIdVsCmd.getOrDefault("Services",""));
                            StringBuilder result = new StringBuilder();
                            for (Vector<Object> service : configuredservices) {
                                if (result.length() > 0) {
                                    result.append(" ");
                                }

                                result.append(service.get(1)); 
                            }
                            servicecmd = servicecmd.replace("#Services List#", result.toString());
                            catIdVsCmd.put("Services", servicecmd);
                        }
                        AMLog.serverOut("Hostresource : Command for host :"+resourceName+" of osType :"+osType+" in mode :"+mode+" catIdVsCmd :"+catIdVsCmd);
                                          
                        Properties dcComponents = (Properties) hostProps.get("DCComponents");
                        
                        boolean isNetworkInterfaceEnabled = isComponentMonitoringEnabled(dcComponents, "NetworkInterface");
			boolean isDiskIOEnabled = isComponentMonitoringEnabled(dcComponents, "DiskIOStatics");
                        
			LinkedHashMap cmdVsOutputVec = new LinkedHashMap();
                        String cmdVsArguments = "";
                        // This builds the comma-separated script list that the WMI collector
                        // receives. cmdVsOutputVec keeps the plain script names, including
                        // disk.vbs without a suffix.
                        if(SecurityUtil.isValidMap( catIdVsCmd)) {
				for (Object en: catIdVsCmd.keySet()) {
					String scriptName = (String) catIdVsCmd.get((String)en);
					Vector argumentsVec = new Vector();
					cmdVsOutputVec.put(scriptName, argumentsVec);
                                        try {
                                            if(scriptName.equals("disk.vbs")){
                                             String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
                                             StringJoiner driveTypes = new StringJoiner("|");
                                             driveTypes.add("LOCAL");
                                             String volumeMountStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Volume_Mount");
                                             String networkDrivesStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Network_Drives");
                                             if(Boolean.valueOf(volumeMountStatus)){
                                                   driveTypes.add("MOUNT");
                                             }
                                             if(Boolean.valueOf(networkDrivesStatus)){
                                                   driveTypes.add("NETWORK");
                                             }
                                               // disk.vbs carries the drive types to include,
                                               // "LOCAL" always plus "MOUNT" and "NETWORK" when the
                                               // monitor settings turn them on. For example, it
                                               // becomes "disk.vbs:LOCAL|MOUNT".
                                               scriptName = new StringBuilder().append(scriptName).append(":").append(driveTypes.toString()).toString();
                                            }
                                            // A name already contained in the list is not added
                                            // again.
                                            if(!cmdVsArguments.contains(scriptName)){
                                               cmdVsArguments = new StringBuilder().append(cmdVsArguments).append(scriptName).append(",").toString();
                                            }
                                        } catch (Exception ex) {
                                          ex.printStackTrace();
                                        }
				}
                                // This trims the trailing comma, so "a.vbs,b.vbs," becomes
                                // "a.vbs,b.vbs".
                                if(SecurityUtil.isValid(cmdVsArguments)){
                                   cmdVsArguments = cmdVsArguments.substring(0,cmdVsArguments.length()-1);
                                }
			}
			
			Hashtable outputs = null;
			
			// WMI uses its own collector only when a script list was built. A WMI host with an
			// empty list falls through to the generic doAndGetResult call in the last branch.
			if(SERVER_MODE.WMI.name().equals(mode) && SecurityUtil.isValid(cmdVsArguments))
			{
				WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl)pdcifc;
				outputs = wpdcifc.doAndGetResult(hostProps, cmdVsArguments);
			}
		       else if(SERVER_MODE.SNMP.name().equals(mode))
			{
				ApplnData data[] = null;
				String strUptimeOutput = null;
				HostSnmpDataCollector snmp = new HostSnmpDataCollector();
				try
				{
					hostProps.setProperty("dcTime", Long.toString(dcStartTime));
					hostProps.setProperty("resourceId",Integer.toString(resourceId));
					data = snmp.getData(hostDetails.getResourceName(), hostProps, dcStartTime, hostDetails.getResourceType(),categoryVector,isProcessMonitoringRequired, isServiceMonitoringRequired);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				if(data == null)
                                {
                                        HashMap<String,Object> errorList = emptySNMPOutput(snmp, hostDetails, resourceId, 1, responseTime, dcStartTime);
					error_type = (String)errorList.get("error_type");
					error_message = (String)errorList.get("error_message");
					return null;
				}
				try{
					AMLog.debug("Network interface enabled or not in SNMP mode : isNetworkInterfaceEnabled => "+isNetworkInterfaceEnabled);
                                    	if(isNetworkInterfaceEnabled){    
                                    	Vector NetworkInterface = snmp.getNetworkInterfaceList(resourceName,hostProps);
						if(NetworkInterface!=null && NetworkInterface.size() > 0){
							HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, resourceId, hostProps, hostDetails, dcStartTime, hostErrorMsg);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				HostUtil.removeAllErrorType(resourceId);
				
				//Apply the Thresholds for the data.
				HashMap attrbAndVals = new HashMap();
					
				AMThresholdApplier apply = new AMThresholdApplier();
			
				for (int i = 0; i < data.length; i++)
				{
					HostDataCollected hdd = (HostDataCollected)data[i];
					hdd.setCollectionTime(dcStartTime);
					// CPU core rows are grouped by the part of the entity before ":", so "x:0" and
					// "x:1" share the list for "x". The groups are parsed after all rows are seen.
					if(hdd.getCategory().indexOf("CPU Core Utilization")!=-1) //No I18N
					{
						String attrbName = hdd.getEntity();
						if(attrbName != null && attrbName.length()>0)
						{
							int idx = attrbName.indexOf(":");
							if(idx != -1)
								attrbName = attrbName.substring(0,idx);
							
							ArrayList al  = (ArrayList)attrbAndVals.get(attrbName);
							if(al == null)
							{
								al = new ArrayList();
								attrbAndVals.put(attrbName,al);
							}
							al.add(hdd);
						}
					}
					else if(hdd.getCategory().indexOf("Disk Utilization")!=-1) //No I18N
					{
                                        // The disk name is the text after the first "-" of the
                                        // entity, so "x-/var" gives "/var".
                                        String diskName=hdd.getEntity().substring(hdd.getEntity().indexOf("-")+1,hdd.getEntity().length());
                                        // The first time a host is seen, a disk managed object is
                                        // inserted for every disk before it is looked up.
                                        if(!alreadyconfigured.containsKey(hostDetails.getResourceName()))
                                        {
                                        insertAMMO(hostDetails.getResourceName()+":DiskUtilization-"+diskName,resourceId); //no i18n
                                        }
                                        // A lookup result of -1 or -2 means no disk resource
                                        // exists yet, so one is inserted and its id is used.
                                        int diskid= getresourceID(hostDetails.getResourceName()+":DiskUtilization-"+diskName,"Disk",resourceId,true); //no i18n
                                        if(diskid==-2 || diskid==-1)
                                        {
                                            diskid=insertAMMO(hostDetails.getResourceName()+":DiskUtilization-"+diskName,resourceId); //no i18n
                                        }

						// Disk values are raised to 0 at least. Only the two percentage categories
						// are also capped at 100, and the MB categories are not.
						if(hdd.getCurValue() < 0)
							hdd.setCurValue(0);
						if((hdd.getCategory().equals("Disk Utilization") || hdd.getCategory().equals("Free Disk Utilization"))
										&& hdd.getCurValue() > 100)
							hdd.setCurValue(100);

						String entity = "DiskUtil";
						if(hdd.getCategory().equals("Disk Utilization-MB"))
							entity = "DiskUtilMB";
						if(hdd.getCategory().equals("Free Disk Utilization")) //No I18N
							entity = "FreeDiskUtil"; //No I18N
						if(hdd.getCategory().equals("Free Disk Utilization-MB")) //No I18N
							entity = "FreeDiskUtilMB"; //No I18N
						
						int entityAttributeId = getAttributeId(entity,
																	hostDetails.getResourceType());

						apply.applyThreshold(diskid, entityAttributeId,
								hdd.getCurValue(),dcStartTime);
					}
					else if(((hdd.getEntity().equals("PhysicalMemUtilization") || 
									hdd.getEntity().equals("SwapMemUtilization") ||
									hdd.getEntity().equals("AvailMem")) && 
									hdd.getCategory().equals("Memory Utilization") ))
					{
						boolean alertSet = false;
						
						//Send preprocessed values to alert engine
                                                if(hdd.getCurValue()<0){
                                                    hdd.setCurValue(0);                                                   
                                                }
						// Memory percentages are clamped to 0..100 before thresholds are checked.
						if(hdd.getCurValue() > 100 ){
							hdd.setCurValue(100);							
						}
						int memAttributeId;
						if(hdd.getEntity().equals("PhysicalMemUtilization"))
							memAttributeId = getAttributeId("PhysicalMemUtilization",
																							hostDetails.getResourceType());
						else if(hdd.getEntity().equals("AvailMem")) 
																	memAttributeId = getAttributeId("AvailMem",
																																	hostDetails.getResourceType());
							 	else
							 memAttributeId = getAttributeId("SwapMemUtilization",
																							 hostDetails.getResourceType());
					
						HashMap<String,String> thresholdInfo=AMCacheHandler.getThresholdConfiguration(resourceId+"_"+memAttributeId);	
						if(checkAlert(resourceId, memAttributeId,hdd.getCurValue(), thresholdInfo)) {
							//alert the user.
							alertSet=true;
							// When the threshold alerts, process details are passed along with the
							// value. The last getProcess argument is false here and true in the
							// CPU branch.
							if(configuredprocesses.size()>0)
								apply.applyThreshold(resourceId,
														memAttributeId,
														hdd.getCurValue(),
														dcStartTime,
														getProcess(resourceName,resourceId, processvector,true,false));
							else
								apply.applyThreshold(resourceId,
														memAttributeId,
														hdd.getCurValue(),
														dcStartTime,
														getProcess(resourceName,resourceId,null,false,false));
						}
						if(!alertSet)
						 	apply.applyThreshold(resourceId,
												 memAttributeId,
												 hdd.getCurValue(),dcStartTime);

					}
					else if(hdd.getCategory().equals("CPU Utilization"))
					{
						String cpuEntity = hdd.getEntity();
												int entityAttributeId = getAttributeId(cpuEntity,
																														hostDetails.getResourceType());                                         
						HashMap<String,String> thresholdInfo=AMCacheHandler.getThresholdConfiguration(resourceId+"_"+entityAttributeId);
						// Every CPU entity except IntrsPerSec is clamped to 0..100. IntrsPerSec
						// keeps its raw value.
						if(!cpuEntity.equals("IntrsPerSec"))
						{
						  if(hdd.getCurValue()<0){
                                                    hdd.setCurValue(0);                                                   
                                                }
						  if(hdd.getCurValue() > 100){
						   hdd.setCurValue(100);
                       }
                                                
						}
						 if(cpuEntity.equalsIgnoreCase("CPUUtilization"))
						 {
						   if(checkAlert(resourceId, entityAttributeId, hdd.getCurValue(), thresholdInfo))
						   {
								//alert the user.
						   if(configuredprocesses.size()>0)
							   apply.applyThreshold(resourceId,
													entityAttributeId, hdd.getCurValue(),
																										dcStartTime,
							getProcess(resourceName,resourceId,processvector,true,true));
						   else
							   apply.applyThreshold(resourceId,
													entityAttributeId,
													hdd.getCurValue(),dcStartTime,
													getProcess(resourceName,resourceId,null,false,true));
						   }
						   else
						apply.applyThreshold(resourceId,
												 entityAttributeId,
												 hdd.getCurValue(),dcStartTime);
						}
						else
						apply.applyThreshold(resourceId,
												entityAttributeId, hdd.getCurValue(),dcStartTime);
					}
					else if(hdd.getCategory().equals("System Load"))
					{
						// System load is only raised to 0. It has no upper cap.
						if(hdd.getCurValue() < 0){
							hdd.setCurValue(0);
						}
						int attributeId = getAttributeId(hdd.getEntity(),
								 hostDetails.getResourceType());

						apply.applyThreshold(resourceId, attributeId,
								hdd.getCurValue(),dcStartTime);
					}
				}

				// Every grouped attribute is parsed, but only the CpuCoreUsage results are stored.
				Iterator itr = attrbAndVals.keySet().iterator();
				while(itr.hasNext())
				{
					String attrb = (String)itr.next();
					ArrayList alHostDataColl = (ArrayList)attrbAndVals.get(attrb);
					HashMap parsedVals = HostAttrbOutputParser.parseSNMPOutputs(resourceId, osType, attrb, alHostDataColl);
					if(parsedVals != null && parsedVals.size() != 0)
					{
						if(attrb.equals("CpuCoreUsage")) //NO I18N
							HostAttrbOutputProcess.update(resourceId, osType, configProps.getProperty("resourceName"), attrb, parsedVals, configProps.getProperty("dcTime"));

					}
				}

				parseAndInsertIntoHostTablesForSNMP(data, dcStartTime, resourceId, hostDetails.getResourceName(),disks);

				if(disks.size() != 0) {
					checkForDisk(resourceId, disks, resourceName,  dcStartTime,hostErrorMsg, osType);
				}
				// Marks this host so that later cycles look up existing disk resources instead of
				// inserting them first. The map is static, so it is shared by every monitor
				// instance and thread.
				alreadyconfigured.put(hostDetails.getResourceName(), hostDetails.getResourceName());

				try {
					hostProps.setProperty("resourceId",String.valueOf(resourceId));
                    hostProps.setProperty("dcTime",Long.toString(dcStartTime)); //No I18N
                    boolean isHardwareEnabled = isComponentMonitoringEnabled(dcComponents, "Hardware");
					if(isHardwareEnabled) {
						HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
						JSONObject  hardwareData =  hwDC.collectData();
						int manufacturer = hwDC.manufacturer;
						AMLog.serverOut("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData); //NO I18N
						new HostHardwareInfoUpdate().update(hostProps, hardwareData, manufacturer);
					}
					else{
                                            AMLog.serverOut("Hardware datacollection is disabled for Host resourceId : "+resourceId); //NO I18N
                                        }
				} catch (Exception e) {
					AMLog.serverErr("HostResourceMonitor:: Exception in Hardware Data collection : Message :"+e.getMessage()); //NO I18N
					e.printStackTrace();
				}
				
				// Service status is fetched over SNMP only when services are configured. It is
				// compared only when at least one running entry came back.
				if(configuredservices != null && !configuredservices.isEmpty()) {
                                    HostSnmpDataCollector snmpDc = new HostSnmpDataCollector();
                                    Vector serviesrunning = snmpDc.getStatusForConfiguredService(hostProps,configuredservices);
                                    boolean isServicesRunning = true;
                                    if (serviesrunning.size() > 0) {
                                        isServicesRunning = true;
                                    } else {
                                        isServicesRunning = false;
                                    }
                                    if (isServicesRunning) {
                                    	checkServicesIsRunning(resourceId, configuredservices, serviesrunning, dcStartTime);
                                    }
				}
                                
				// With no collected errors, attribute 721 gets 5 and the success text. Otherwise
				// it gets 1 and all messages joined with "<BR>".
				if(hostErrorMsg.length()==0)
					apply.applyThreshold(resourceId,
											721, 5, dcStartTime,
											FormatUtil.getString("am.datacollection.success")+"<br>"); //NO I18N
				else
					apply.applyThreshold(resourceId,
											721, 1, dcStartTime,
											FormatUtil.getString(hostErrorMsg.toString())+"<br>"); //No I18N      
		
				AMRCAnalyser amrc = new AMRCAnalyser();
				int health = amrc.applyRCA(resourceId,
															 getAttributeId("Health",
																								osType), dcStartTime); //NO I18N
				// A health of -1 from RCA is stored as 5.
				if(health == -1)
					health = 5;
			
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime,dcStartTime);

				error_type = "information";//No I18N
				error_message = "am.datacollection.success";
				return null;
			}
			else
			{
				String debugEnaServers = HostUtil.getDebugEnabledServers();
				if(debugEnaServers !=null && debugEnaServers.contains(resourceName))
					hostProps.setProperty("debug","true");
			
				long startTime = System.currentTimeMillis();
				
				outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
				
				long endTime = System.currentTimeMillis();
				AMLog.serverOut("HostResourceMonitor :: CLI Command Execution time in second for "+resourceName+"\t===>\t"+(endTime-startTime)/1000);
			}
			
			AMLog.serverOut("HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for "+resourceName+"Mode ::::::"+mode+" is =====>"+ outputs);
			// An "ErrorMsg" entry in the output ends the cycle. checkDCError decides the error
			// type and message.
			if(outputs !=null)
			{
				String errorFromOutput = (String)outputs.get("ErrorMsg");
				if(errorFromOutput != null)
				{
					HashMap<String,Object> errorList = checkDCError(hostProps, outputs, errorFromOutput, resourceName, mode, resourceId, dcStartTime, osType);
					error_type = (String)errorList.get("error_type");
					error_message = (String)errorList.get("error_message");
					return null;
				}
			}
			
			// removes the vb script time out flag from output list if mode is wmi and assign it to variable
			if(mode != null && mode.equalsIgnoreCase("WMI"))
			{
				// The "timedout" flag is removed so that it is not treated as a command output by
				// the parsing below.
				vbScriptTimedout = Boolean.valueOf((String)outputs.remove("timedout")).booleanValue();
				AMLog.serverOut("HOSTRESOURCE:"+resourceName+":"+"\t\tvbScriptTimedout::::"+vbScriptTimedout);
				try{
					if(isNetworkInterfaceEnabled){
						Vector NetworkInterface = HostNetworkInterfaceUtil.getNetworkInterfaceWMI(outputs);
						if(NetworkInterface!=null && NetworkInterface.size() > 0){
							HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, resourceId, hostProps, hostDetails, dcStartTime, hostErrorMsg);
						}
					}
					
					boolean isNetworkAdapterEnabled = isComponentMonitoringEnabled(dcComponents, "NetworkAdapter");
					if(isNetworkAdapterEnabled){
						List<List<String>> networkAdapter = getNetworkAdapterWMI(outputs);
						if(networkAdapter !=null && networkAdapter.size() > 0){
							getNetworkAdapter(networkAdapter, resourceId, hostProps, dcStartTime, hostErrorMsg);
						}
					}
					
					if(outputs.containsKey("firewall.vbs")) {
						List<List<String>> parsedFirewallStatusList = parseFirewallOutput(resourceId, outputs.get("firewall.vbs"));
						getFirewallStatus(parsedFirewallStatusList, resourceId, hostProps, dcStartTime);
					}

					HostPrintQueueUtil.handlePersistencyAndAlams(resourceId, hostDetails.getResourceType(), outputs.get("PrinterJob.vbs"), dcStartTime);

				}catch (Exception e) {
					e.printStackTrace();
				}		
			}
	
			String strUptimeOutput = null;
			HashMap diskIOMoreAttrbs = null;
			Vector outputForDiskIO = null;

			Vector collectedData  = new Vector();
			Vector tempCollectData = new Vector();
			Vector dataToInsert = new Vector();

                        Vector removedCmd=new Vector();
			// The first element of a category's process list is tested as a process id. Only those
			// categories are turned into process ApplnData here, one per search object.
			for(Enumeration en = categoryVector.elements(); en.hasMoreElements();)
			{
				String catId = (String)en.nextElement();
                                String processId=null;
				Vector processList = getProcessList(catId);
				if(!processList.isEmpty())
				{
                                        processId=(String)processList.elementAt(0);
                                        if (hrUtil.isProcessId(processId)) {
                                            Vector searchObjects = hrUtil.getSearchObjects(
                                                    osType, processId,processList );
																						for (Enumeration sobjs = searchObjects.elements(); sobjs.hasMoreElements(); ) {
																							SearchObject so = (SearchObject) sobjs.nextElement();

																							String cmd = so.getCommand();
																							Vector outputForProcess = (Vector) outputs.get(cmd);
                                                                                             // Process ids are added once per search object.
                                                                                             // Duplicates only repeat the removal check below.
                                                                                             removedCmd.add(processId);
                                                                                            ApplnData processApplnData = getApplnForProcess(so,outputForProcess,configProps);
                                                                                                if (processApplnData != null) {
                                                                                                    collectedData.add(processApplnData);
                                                                                                }

                                                                                        }
                                        	
				}
                                
				}
			}
                        
                        HostErrorHandler.checkForErrorInEntitiesAndPersist(resourceId, osType, mode, catIdVsCmd, outputs, configProps);
                        
                       
                       // This drops every category whose key starts with a process id already
                       // handled above, so the generic category loop does not parse that output
                       // again. catIdVsCmd is set here because SNMP mode returned earlier.
                       for (Object en1 : catIdVsCmd.keySet()) {
						String cats = (String) en1;
						Enumeration enPro = removedCmd.elements();

						while (enPro.hasMoreElements()) {
							String id = (String) enPro.nextElement();
							if (cats.startsWith(id)) {
								catIdVsCmd.remove(cats);
                                                        }                                                
						} }

			String processcmd = (String)catIdVsCmd.get("Process");
			Vector processVector=new Vector();
                        Vector processVectorClone=null;
			try{
				if(processcmd != null && outputs != null && outputs.containsKey(processcmd) ) {
                            processVector = (Vector)outputs.get(processcmd);
                            // The clone keeps the process output as it came back, for
                            // checkProcessIsRunning. That keeps it apart from whatever the parsers
                            // below do with processVector, which they receive as an argument.
                            processVectorClone = (Vector) processVector.clone();
				}
			}catch(Exception e){
				e.printStackTrace();
			}                        
			String seviceCmd = (String)catIdVsCmd.get("Services");
			if(mode !=null && seviceCmd != null)
			{
				try
				{
					boolean isServicesRunning=true;
					Vector serviesrunning=new Vector();
					Vector serviceVector = (Vector)outputs.get(seviceCmd);

					if("AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType)) {
						Map<String, Map<String, String>> serviceOutput = HostAttrbOutputParser.parseServiceOutput(resourceId, resourceName, osType, serviceVector);
						if(serviceOutput != null) {
							HostAttrbOutputProcess.updateServiceInfo(resourceId, hostProps.getProperty("resourceName"), osType, serviceOutput, configProps.getProperty("dcTime"), hostErrorMsg);
						}
						
					} else {
						// The first two lines of the service output are skipped. Each remaining
						// line needs at least three tab-separated fields. A shorter line throws in
						// nextToken, is caught, and is left out.
						for(int i=2;i<serviceVector.size();i++)
						{
							Vector v = new Vector();
							String serviceEntry = (String)serviceVector.elementAt(i);
							serviceEntry=serviceEntry.trim();	
							try
							{
								StringTokenizer tok = new StringTokenizer(serviceEntry,"\t");
								v.add(tok.nextToken());
								v.add(tok.nextToken());
								v.add(tok.nextToken());

								serviesrunning.add(v);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						if(serviesrunning.size() > 0)
							isServicesRunning = true;
						else
							isServicesRunning = false;
						
						if(isServicesRunning)
							checkServicesIsRunning(resourceId,configuredservices,serviesrunning,dcStartTime);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
		}

                // The value stays -1 unless the OS is AIX and lparstat is not turned off in global
                // config. A failed read also leaves it at -1.
                long aixCpuUtilFromLpar = -1;
                try {
                    if (osType.equalsIgnoreCase("AIX") && !DBUtil.getGlobalConfigValueasBoolean("am.aix.lparstat.disable")) {
						
                        String lparCmd = (String) catIdVsCmd.get("LPAR");
                        Vector lparstatOutput = (Vector) outputs.get(lparCmd);
						aixCpuUtilFromLpar = getAIXCPUUtilization(lparstatOutput, configProps.getProperty("resourceName"));
					}
				}
				catch (Exception ex) {
					 AMLog.serverErr("HOSTREOURCE: Exception while getting AIX lparstat command output......");
                }

                Properties catIdVsCmdProperty = new Properties(); 
                for (Object obj : catIdVsCmd.keySet()) {
                        catIdVsCmdProperty.setProperty((String)obj, (String)catIdVsCmd.get((String)obj));
                }
                // For SUN, zone data is merged into the memory category before the loop. "Zone
                // Server Utilization" is then skipped inside the loop.
                if(osType.equalsIgnoreCase("sun")) {
                    HostUtil.appendZoneDataToMemoryCategory(catIdVsCmdProperty,outputs);
		}
				
                for (Object en1 : catIdVsCmd.keySet()) {
					String categoryId = (String) en1;
					String cmd = (String) catIdVsCmd.get(categoryId);
					Vector outputForCmd = (Vector) outputs.get(cmd);

				// valueStatus makes the custom message values get fetched at most once per cycle,
				// and only for the memory-MB category built from those commands.
				if(!valueStatus && categoryId.equals("Memory Utilization-MB"))
				{
					if(cmd.contains("echo MEMUTIL_CMD_OP") || cmd.contains("memory.vbs"))
					{
						getRealTimeValuesForCustomMessage(outputs, osType, categoryId, resourceId, cmd, resourceName);
						valueStatus = true;
					}
				}

                                boolean isSelfMonitoringEnabled = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
				// With self monitoring on, a category that returned nothing is skipped. CPU,
				// Memory and Disk Utilization are recorded by their first word, so "CPU
				// Utilization" becomes "CPU". Network interface categories are recorded as
				// "Network Interface". With self monitoring off, the empty or null output still
				// goes on to the parsers.
				if(outputForCmd == null || outputForCmd.size() == 0)
                                { if(isSelfMonitoringEnabled)
                                  {
                                        // no output for this category: remember it for the no-data error
                                        if(categoryId.equals("CPU Utilization") || categoryId.equals("Memory Utilization") || categoryId.equals("Disk Utilization")) {
                                            noDataAttributes.append(categoryId.substring(0, categoryId.indexOf(" "))).append(",");
                                        }
                                        if("Network Interface Linux Json".equals(categoryId) || "Network Interface Linux Text".equals(categoryId)) {
                                            noDataAttributes.append("Network Interface,");
                                        }
					continue;
                                  }
                                }
                                if(categoryId.equalsIgnoreCase("Zone Server Utilization")){
                                    continue;
                                }
                                if(categoryId.equalsIgnoreCase("CPU Core Utilization"))
				{
					HashMap cpuCoreDetails = HostAttrbOutputParser.parse(resourceId, osType, "CpuCoreUsage", mode, outputForCmd);
					if(cpuCoreDetails != null && cpuCoreDetails.size() != 0) {
						HostAttrbOutputProcess.update(resourceId, osType, configProps.getProperty("resourceName"), "CpuCoreUsage", cpuCoreDetails, configProps.getProperty("dcTime"));
					}
				}
                                else if("Memory Utilization Extended".equalsIgnoreCase(categoryId)) {                                    
                                    HashMap<String,String> memInfoExt = HostAttrbOutputParser.parseMemInfoExtOutput(resourceId, osType, outputForCmd);
                                    if(!memInfoExt.isEmpty()) {
                                        HostAttrbOutputProcess.updateMemInfoExtendedDetails(resourceId, osType, memInfoExt, configProps.getProperty("dcTime"), processVector);
                                    }
                                }
                                else if("Network State".equalsIgnoreCase(categoryId)) {
                                    HashMap<String,Long> netStatInfo = HostAttrbOutputParser.parseNetStatInfoOutput(resourceId, osType, outputForCmd,false);
                                    
                                    if(!netStatInfo.isEmpty()) {
                                        HostAttrbOutputProcess.updateNetStatInfoDetails(resourceId, osType, netStatInfo, configProps.getProperty("dcTime"));
                                    }
                                }
								else if("Network Interface Utilization".equalsIgnoreCase(categoryId))
								{
									HashMap<String, HashMap<String,Object>> netStatInfo = HostAttrbOutputParser.parseNetworkInfoOutput(resourceId, osType, outputForCmd);
									if (!netStatInfo.isEmpty())
									{
										HostNetworkInterfaceUtil.updateNetworkInfoDetailsForAIX(resourceId, hostProps.getProperty("resourceName"), osType, netStatInfo, configProps.getProperty("dcTime"), hostErrorMsg);
									}
								}
								else if("Fibre Channel Status".equalsIgnoreCase(categoryId)) {
                                    try
                                    {
                                        List<Map<String,String>> fibreChannelInfo = HostAttrbOutputParser.parseFibreChannelStatusOutput(resourceId, resourceName, osType, outputForCmd);
                                        if (!fibreChannelInfo.isEmpty()) {
                                        HostAttrbOutputProcess.updateFibreChannelAdapterDetails(resourceId, hostProps.getProperty("resourceName"), osType, fibreChannelInfo, configProps.getProperty("dcTime"), hostErrorMsg);
                                      }
									}
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                else if("Errpt Log Monitoring".equalsIgnoreCase(categoryId)){
                                     try
                                    {

                                        List<Map<String, String>> errorLogInfo = HostAttrbOutputParser.parseErrptHardwareLogOutput(resourceId, resourceName, osType, outputForCmd, "H");
                                        HostAttrbOutputProcess.updateErrptHardwareLogDetails(resourceId, hostProps.getProperty("resourceName"), osType, errorLogInfo, Long.parseLong(configProps.getProperty("dcTime")), hostErrorMsg, "HARDWARE");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                else if("Kernel Statistics".equalsIgnoreCase(categoryId)) {
                                    HashMap<String,Long> kernelInfo = HostAttrbOutputParser.parseKernelInfoOutput(resourceId, osType, outputForCmd);
                                    
                                    if(!kernelInfo.isEmpty()) {
                                        HostAttrbOutputProcess.updateKernelInfoDetails(resourceId, osType, kernelInfo, configProps.getProperty("dcTime"));
                                    }
                                }
								else if("Virtual Machine Stats".equalsIgnoreCase(categoryId))
								{
									HashMap<String, Long> vmInfo = HostAttrbOutputParser.parseNetStatInfoOutput(resourceId, osType, outputForCmd, true);

									if(!vmInfo.isEmpty())
									{
										HostAttrbOutputProcess.updateMemInfoExtendedDetailsForAIX(resourceId, osType, vmInfo, configProps.getProperty("dcTime"));
									}
								}
								else if(categoryId.equalsIgnoreCase("Network Load Balancer"))
								{
									HashMap<String, String> netLoadBalancer = HostAttrbOutputParser.parseNLBValue(resourceId, osType, outputForCmd);
									if(netLoadBalancer != null && !netLoadBalancer.isEmpty())
									{
										HostAttrbOutputProcess.updateNLBDetails(resourceId, osType, netLoadBalancer, configProps.getProperty("dcTime"));
									}
								}
				else if(categoryId.equalsIgnoreCase("NTP Status") || categoryId.equalsIgnoreCase("NTP Status-Chrony")) {
								               boolean chronyNTP = "NTP Status-Chrony".equalsIgnoreCase(categoryId);
				                 HashMap<String, String> ntpStatusParsed = chronyNTP ? HostAttrbOutputParser.parseNTPStatusChrony(resourceId, outputForCmd) : HostAttrbOutputParser.parseNTPStatus(resourceId, osType, outputForCmd);
				                if (!ntpStatusParsed.isEmpty()) {
				                    HostAttrbOutputProcess.updateNTPStatus(resourceId, osType, ntpStatusParsed, configProps.getProperty("dcTime")); //NO I18N
				                }
				                // If chrony gives nothing on the first poll, the resource is
				                // switched to ntpstat-based NTP status.
				                if (chronyNTP && (ntpStatusParsed == null || ntpStatusParsed.isEmpty()) && isFirstPoll(resourceId)) {
				                    setNTPStatBased(resourceId);
				                    AMLog.serverOut(new StringBuilder().append("HostResourceMonitor | getCollectedData | NTP Chrony disabled for Resource ID: ").append(resourceId).toString());
				                }
                                }
                                else if (("Network Interface Linux Text".equalsIgnoreCase(categoryId) || "Network Interface Linux Json".equalsIgnoreCase(categoryId)) && "Linux".equalsIgnoreCase(osType)){
                                    
                                       try {
                                        // The category received decides whether the resource is
                                        // marked text or JSON based for later polls.
                                        if ("Network Interface Linux Text".equalsIgnoreCase(categoryId)) {
                                            HostNetworkInterfaceUtil.setResourceAsTextBased(resourceId);
                                       }else{
                                            HostNetworkInterfaceUtil.setResourceAsJSONBased(resourceId);
                                       } 
                                       JSONArray jsonOutput = HostNetworkInterfaceUtil.parseAndGetAllInterface(outputForCmd, resourceName, resourceId);
                                       List<NetworkInterfaceDTO> listOfNetworkInterface = HostNetworkInterfaceUtil.getAllInterfaceDAO(jsonOutput, resourceName, resourceId);
                                       // An empty interface list is reported as no data, and the
                                       // rest of this iteration is skipped.
                                       if (listOfNetworkInterface.isEmpty()) {
                                           noDataAttributes.append("Network Interface,");
                                           continue;
                                       }
                                        long dcTime = Long.parseLong(configProps.getProperty("dcTime"));
                                        HostNetworkInterfaceUtil.persistNetworkInterface(listOfNetworkInterface,resourceId, osType,hostProps, dcTime, hostErrorMsg);
                                    } catch (JSONException jsonExp) {
                                        // If the JSON cannot be parsed, the resource drops back to
                                        // text-based collection.
                                        HostNetworkInterfaceUtil.setResourceAsTextBased(resourceId);
                                        AMLog.serverErr("HostResourceMonitor | getCollectedData | Exception occurred while parsing the json command output | ResourceID : " + resourceId + " | Command Output : " + outputForCmd + " | Exception : " + jsonExp.getMessage());
                                    } catch (Exception exp) {
                                        AMLog.serverErr("HostResourceMonitor | getCollectedData | Exception occurred while processing the Network Interface output for Linux | ResourceID : " + resourceId + " | Command Output : " + outputForCmd + " | Exception : " + exp.getMessage());
                                        exp.printStackTrace();
                                    }
                            }                        
                            else if(categoryId.equalsIgnoreCase("Win Physical Disk Stats")){
                                HashMap winPhysDiskDetails = HostAttrbOutputParser.parse(resourceId, osType, "WinPhysDiskStats", mode, outputForCmd);
                                if(winPhysDiskDetails != null && winPhysDiskDetails.size() != 0) {
                                    HostAttrbOutputProcess.update(resourceId, osType, configProps.getProperty("resourceName"), "WinPhysDiskStats", winPhysDiskDetails, configProps.getProperty("dcTime"));
                                }
                            }
			else
                        {
				// On SUN, memory outputs pass through getSolarisZonesOutput before entities are
				// parsed.
				if(osType.equalsIgnoreCase("SUN")) {
					if(categoryId.equalsIgnoreCase("Memory Utilization") || 
													categoryId.equalsIgnoreCase("Memory Utilization-MB")) {
						outputForCmd=  getSolarisZonesOutput(outputForCmd);
						}
				}

						boolean diskIOExAttrbsSupportedOS = false;
						diskIOExAttrbsSupportedOS = (osType.equalsIgnoreCase("Linux") || osType.equalsIgnoreCase("SUN") || osType.equalsIgnoreCase("AIX"));

						if(diskIOExAttrbsSupportedOS && categoryId.equals("Disk IO Stats")) {
							Vector cloneObj = (Vector)outputForCmd.clone();
							int size = cloneObj.size();
							int fromIndex = 0;
							int endIndex = -1;
							for(int i=0; i<size; i++)
							{
								String line = (String)cloneObj.get(i);
								if(line.startsWith("-----DISK_EXTENDED_STATS-----")) //No I18N
								{
									endIndex = i;
									break;
								}
							}
							AMLog.serverOut("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  fromIndex=========>"+fromIndex+"     endIndex=======>"+endIndex); //No I18N
							// fromIndex is always 0, so the output is split only when the marker
							// comes after the first line. Lines before the marker stay in
							// outputForCmd for the normal entities, and lines after it go to
							// outputForDiskIO. With 6 lines and the marker at index 3, lines 0-2
							// are parsed normally and lines 4-5 go to the extended parser. If the
							// marker is missing or is the first line, nothing is split and
							// outputForDiskIO stays null.
							if(fromIndex < endIndex)
							{
								outputForCmd = new Vector(cloneObj.subList(fromIndex, endIndex));
								outputForDiskIO = new Vector(cloneObj.subList(endIndex+1, size));
								AMLog.serverOut("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  outputForDiskIO=========>"+outputForDiskIO); //No I18N
							}
						}
						// When no entity objects are defined for this OS and category, the output
						// is ignored.
						Vector entityobjectsList  = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
						
						if(entityobjectsList != null)
						{
                                                        Enumeration entityList = entityobjectsList.elements();
							
							while (entityList.hasMoreElements())
							{								
                                                                EntityObject entityObj = (EntityObject) entityList
										.nextElement();
                                                                
                                                        try{
								// These two entities are not taken from the normal output. For
								// Linux, SUN and AIX they are added from the extended stats block
								// below.
								if(entityObj.getCategory().equals("Disk IO Stats") && (entityObj.getEntityId().equals("PercentDiskTime") || entityObj.getEntityId().equals("AvgDiskQueueLength"))){
									continue;
								}
								Vector cData = processOutputAndGetApplnDataForEntity(
										entityObj, outputForCmd, configProps,
										resourceId, processVector,hpuxMemory,aixCpuUtilFromLpar);
                                                                

								// The extended Disk IO parse runs only once per cycle, for the
								// first Disk IO Stats entity, because diskIOMoreAttrbs is then no
								// longer null. It is reset after the loop. For each disk found,
								// five extra entities are appended, and any value the parser did
								// not return is set to -1.
								if(diskIOExAttrbsSupportedOS && entityObj.getCategory().equals("Disk IO Stats") && (diskIOMoreAttrbs == null)) {
                                                                    
									diskIOMoreAttrbs = HostAttrbOutputParser.parse(resourceId, osType, "DiskIOStatsMoreAttrb", mode, outputForDiskIO);
									if(diskIOMoreAttrbs != null && diskIOMoreAttrbs.size() > 0) {
										int size = cData.size();
										for(int i=0; i<size; i++) {
                                                                                    ApplnData tmpData  = (ApplnData)cData.elementAt(i);
                                                                                    String entity = tmpData.getProperties().getProperty("entity");
                                                                                    // The disk name is the text after the first "-" of
                                                                                    // the entity, so "x-sda" gives "sda". It must match
                                                                                    // the key the extended parser used, or that disk
                                                                                    // gets no extra values.
                                                                                    String disk = entity.substring(entity.indexOf("-")+1);
											HashMap hmap = (HashMap)diskIOMoreAttrbs.get(disk);
											if(hmap != null && hmap.size() > 0) {
                                                                                                String newEntity = "PercentDiskTime";
                                                                                                long value = -1l;
                                                                                                Long obj = (Long)hmap.get(newEntity);
                                                                                                value = (obj!= null) ? obj.longValue() : -1;
                                                                                                newEntity = newEntity+"-"+disk;
                                                                                                HostDataCollected diskIODC = new HostDataCollected();
												diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
												diskIODC.setComponentName(configProps.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);

                                                                                                newEntity = "AvgDiskQueueLength";
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
												newEntity = newEntity+"-"+disk;
												 diskIODC = new HostDataCollected();
												diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
												diskIODC.setComponentName(configProps.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);
											
												newEntity = "AvgDiskLatency";
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
												newEntity = newEntity+"-"+disk;
												 diskIODC = new HostDataCollected();
												diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
												diskIODC.setComponentName(configProps.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);
							
												newEntity = "ReadWaitTime";
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
												newEntity = newEntity+"-"+disk;
												 diskIODC = new HostDataCollected();
												diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
												diskIODC.setComponentName(configProps.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);
											
												newEntity = "WriteWaitTime";
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
												newEntity = newEntity+"-"+disk;
												 diskIODC = new HostDataCollected();

                                                                                                diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
                                                                                                diskIODC.setComponentName(configProps.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);
											}
										}
									}
								}
                                                                
                                                                // HP-UX and HP-TRU64 memory entries are added to
                                                                // tempCollectData here and again in the loop below.
                                                                // The later memory loop only keeps the last matching
                                                                // value, so the repeat leaves its result unchanged.
                                                                if ((configProps.getProperty("resourceType").equals("HP-UX")) || (configProps.getProperty("resourceType").equals("HP-TRU64"))) {

                                                                    if ((entityObj.getCategory().equals("Memory Utilization") || (entityObj.getCategory().equals("Memory Utilization-MB")))) {
                                                                        for (int i = 0; i < cData.size(); i++) {
                                                                            tempCollectData.add(cData.elementAt(i));
                                                                          
                                                                        }
                                                                        

                                                                    }
                                                                    
                                                                }
                                                                for (int i = 0; i < cData.size(); i++) {
                                                                    tempCollectData.add(cData.elementAt(i));
                                                                    dataToInsert.add(cData.elementAt(i));
                                                                }
                                                                }
                                                        catch(Exception e){
                                                            e.printStackTrace();
                                                        }
							}
						}
           
                        }
                       
                        }
			
			// This is reset so that the next poll parses the extended Disk IO block again.
			diskIOMoreAttrbs = null;
			outputForDiskIO = null;

                        long scriptExecutionTime=-1L;
                        // The value stays -1 when the collector did not report a script execution
                        // time.
                        if (outputs.containsKey("scriptExecutionTime")) {
			scriptExecutionTime = ((Long )outputs.get("scriptExecutionTime"));
                        }
			
			
			if(mode !=null && mode.equalsIgnoreCase("WMI"))
			{
                                long startcollection=System.currentTimeMillis();
                                Boolean status = (Boolean) resProps.get("STATUS");
                                boolean performDCForEventLog = false;
                                if (status != null) {
                                    performDCForEventLog = status;
                                }
				if(performDCForEventLog)
				{
					ResultSet res = null;
					// The event log window is the number of seconds since the latest CPU/memory
					// collection. It defaults to 300 when there is no row or the time is 0. A last
					// collection 330000 ms ago gives 330.
					long intervalinsec = 300l;
					String query = "SELECT MAX(COLLECTIONTIME) FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceId; //NO I18N
					long lastcollectiontime=1l;
					long currentTimeinMillis=1l;
					try{
						AMConnectionPool.getInstance();
						res = AMConnectionPool.executeQueryStmt(query);
						if(res.next())
						{
							lastcollectiontime = res.getLong(1);
							if(lastcollectiontime!=0)
							{
								currentTimeinMillis = System.currentTimeMillis();
								intervalinsec = (currentTimeinMillis-lastcollectiontime)/1000;
							}
							else
								intervalinsec = 300; 
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					finally{
						AMConnectionPool.closeResultSet(res);
					}
					List eventlist=null;
					try
					{
					EventLogUtil eventLogUtil = new EventLogUtil();
					ArrayList matchedruleprops =  AMAttributesCache.getMatchedRulesNew(resourceId,osType);
					HashMap<String, Integer> matchrulecounts = (HashMap) matchedruleprops.get(1);
					HashMap<String, ArrayList> mappedRules = (HashMap) matchedruleprops.get(0);
					// The rule list holds the mapped rules at index 0 and the counts at index 1.
					// The last and current times are appended at indexes 2 and 3 for
					// matchEventLogs.
					matchedruleprops.add(lastcollectiontime);
					matchedruleprops.add(currentTimeinMillis);

					// Events are fetched only when at least one rule has a count.
					if(matchrulecounts.size() > 0 ) {
					               eventlist=eventLogUtil.getEventsAsList(hostProps, intervalinsec, mappedRules);
					              Collections.reverse(eventlist);

					               eventLogUtil.matchEventLogs(eventlist, matchedruleprops, resourceId, dcStartTime, osType);
						}
					if(eventlist!=null)
						AMLog.serverOut("HOSTRESOURCE: " + resourceName + ": Eventlog for host took " + (System.currentTimeMillis()-startcollection) + " Milli Seconds and no. of events are " + eventlist.size()); //No I18N
					}
					catch(Exception e) 
					{
						AMLog.serverErr("HOSTRESOURCE: " + resourceName + ": Eventlog for host took " + (System.currentTimeMillis()-startcollection) + " Milli Seconds and some problem in getting Events"); //No I18N
						e.printStackTrace();
					}
				}
				 // Scheduled tasks are collected for every WMI host, whether or not event log
				 // collection is enabled.
				 ScheduledTasksUtil.getScheduledTasks(hostProps, Integer.toString(resourceId), dcStartTime, hostErrorMsg);				 
			}
                        
			String resType = configProps.getProperty("resourceType");
			// Stores all collected entity values for the cycle. Disks found are added to the list
			// that checkForDisk uses below.
			parseAndInsertIntoHostTables(configProps.getProperty("dcTime"),resourceId,dataToInsert,resourceName,resType,configObj.getPollInterval(),disks,isDiskIOEnabled);
			if(printInvalidDisks)
			{
				if(catIdVsCmd != null)
				{
					String diskCmd = (String)catIdVsCmd.get("Disk Utilization");
					StartUtil.printStr("HOSTRESOURCE:"+resourceName+":Invalid disks list::::"+outputs.get(diskCmd)); //No I18N
				}
			}
			if(disks.size() != 0) {
				checkForDisk(resourceId, disks, resourceName,  dcStartTime, hostErrorMsg, osType);
			}
			alreadyconfigured.put(resourceName, resourceName);
			// Only process ApplnData is returned. Any null entry leaves its slot in the array
			// null.
			ApplnData[] data = new ApplnData[collectedData.size()];
			double total_memory = 0;
			double available_memory = 0;
			double available_memory_percentage = 0;
			for (int i = 0; i < collectedData.size(); i++)
			{
				ApplnData tmpData  = (ApplnData)collectedData.elementAt(i);
				if(tmpData!=null)
                                data[i] = tmpData;
			}
                        
			for (int i = 0; i < tempCollectData.size(); i++)
			{
                                ApplnData tmpData =(ApplnData) tempCollectData.elementAt(i);

				if(tmpData !=null)
				{
					if( (osType.equals("HP-UX")) || (osType.equals("HP-TRU64")))
					{
						// In the "Memory Utilization" category this value is the available
						// percentage. In "Memory Utilization-MB" it is the available amount. Both
						// feed the total_memory calculation below.
						if((tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization")) && (tmpData.getProperties().getProperty("category").equals("Memory Utilization")))
							{
							available_memory_percentage = Double.parseDouble((String)tmpData.getProperties().get("curValue")); // % Available Memory
							}
						if((tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization")) && (tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")))
							{
							available_memory = Double.parseDouble((String)tmpData.getProperties().get("curValue")); // Amount of Available Memory
							}
					}
				}

			}
			// total_memory is derived only for HP-UX and HP-TRU64, from the available amount and
			// the available percentage. For any other OS it stays 0 when passed to
			// checkProcessIsRunning. Example: 512 available at 25% gives 512 * 1024 * 1024 * 100 /
			// 25 = 2147483648.
			if(available_memory != 0d )
				total_memory =  (available_memory * 1024 * 1024 * 100 / available_memory_percentage) ;
			
			if(configuredprocesses.size()>0)
			{
				try
				{
					Vector outputForProcess = processVectorClone;
					int numOfProcessors = HostUtil.getNumberOfProcessor(osType,outputForProcess);
						checkProcessIsRunning(configuredprocesses,
														outputForProcess, dcStartTime,
														osType,total_memory,
														resourceId,numOfProcessors,mode,hostErrorMsg,configObj.getPollInterval(),scriptExecutionTime);
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				hostProps.setProperty("resourceId",String.valueOf(resourceId));
				hostProps.setProperty("dcTime",Long.toString(dcStartTime)); //No I18N
				boolean isHardwareEnabled = isComponentMonitoringEnabled(dcComponents, "Hardware");
				if(isHardwareEnabled) {
					HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
					JSONObject   hardwareData   =  hwDC.collectData();
					int manufacturer = hwDC.manufacturer;
					AMLog.serverOut("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData); //NO I18N
					new HostHardwareInfoUpdate().update(hostProps, hardwareData, manufacturer);
				}
				else{
                                    AMLog.serverOut("Hardware datacollection is disabled for Host resourceId : "+resourceId); //NO I18N
                                }
			} catch (Exception e) {
				AMLog.serverErr("HostResourceMonitor:: Exception in Hardware Data collection : Message :"+e.getMessage()); //NO I18N
				e.printStackTrace();
			}

			if(configuredCronJob != null && configuredCronJob.size() > 0 && "Linux".equalsIgnoreCase(osType)) {
				checkCronAvailabilty(configuredCronJob, resourceId, dcStartTime, osType);
			}
			
			// A slow VB script takes precedence over missing attributes as the reported error.
			// Either case keeps the error cache from being reset.
			if(noDataAttributes.length() >0 || vbScriptTimedout)
			{
				resetErrCache=false;
				int errorType = -1;
				if(vbScriptTimedout)
				{
					errorType = 14;
					error_message = FormatUtil.getString("am.host.wmi.datacollection.script.running.slow.text");
				}
				else if(noDataAttributes.length() >0)
				{
					noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
					errorType = 13;
					error_message = FormatUtil.getString("am.host.datacollection.no.data.attribute.text", new String[] {noDataAttributes.toString(), mode});
				}
				// The message goes into hostErrorMsg and the error state only when
				// applyErrorToServerHealth returns true.
				boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, errorType, error_message);
				if(applyErrorToHealth) {
					dcsuccess=false;
					if(hostErrorMsg.length()>0) {
						hostErrorMsg.append("<BR>");
					}
					error_type="error";
					hostErrorMsg.append(error_message);
				}
			}
			if(resetErrCache) {
				AMLog.serverOut("HOSTRESOURCE:"+resourceName+":"+"\t\tdcsuccess::::"+dcsuccess+"\t\tresetErrCache::::"+resetErrCache);
				HostUtil.removeAllErrorType(resourceId);
			}
			if(dcsuccess){
				error_type = "information";
				error_message = "am.datacollection.success";//No I18N				
			}	
			AMThresholdApplier apply = new AMThresholdApplier();	
				if(hostErrorMsg.length()==0)
					apply.applyThreshold(resourceId, 721, 5, dcStartTime,
																								FormatUtil.getString("am.datacollection.success")+"<br>"); //NO I18N
				else
					apply.applyThreshold(resourceId,
												721, 1, dcStartTime,
												FormatUtil.getString(hostErrorMsg.toString())+"<br>"); //No I18N      
		
				// Process children always get RCA applied. Network interfaces are added only for
				// Linux over Telnet or SSH, before the host's own RCA in the next step.
				List<String> childMOTypesToCallRCA = new ArrayList<String>(Arrays.asList("Process"));
                                
                                if(("Linux".equalsIgnoreCase(osType)) && (SERVER_MODE.TELNET.name().equalsIgnoreCase(mode) || SERVER_MODE.SSH.name().equalsIgnoreCase(mode))){
                                    childMOTypesToCallRCA.add("NetInterface");
                                }
				AMRCAnalyser amrc = new AMRCAnalyser();
				amrc.applyRCAforChildMOsNotInHealthDependency(resourceId, getAttributeId("Health", osType), dcStartTime, childMOTypesToCallRCA);
				
				int health = amrc.applyRCA(resourceId, getAttributeId("Health",osType), dcStartTime); //NO I18N
				if(health == -1)
					health = 5;
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime,dcStartTime);

			long dcEndTime = System.currentTimeMillis();
			AMLog.serverOut("HOSTRESOURCE:" + resourceName + ": of type " + osType+ "  DataCollection started @ " + FormatUtil.formatDT("" + dcStartTime)
						+ " completed @" + FormatUtil.formatDT("" + dcEndTime) //NO I18N
						+ " and took " + (dcEndTime - dcStartTime) + " ms");
			return data;
		} catch (Exception ex) {
			error_type = "error";//NO I18N
			error_message = ex.getMessage();
			ex.printStackTrace();
			return null;
		} finally {
			try {
				// Every return path except AS400 records the final error type and message and the
				// elapsed collection time.
				if (!isAS400DCThread) {
					Constants.updateErrors(resourceId, error_type, error_message, dcStartTime, nextpoll,-1,dcStartTime);
					if (removeDcTimeCache) {
						AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceId);
					} else {
						long dcTimeinMilliSecs = System.currentTimeMillis() - dcStartTime;
						AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, dcTimeinMilliSecs);
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
