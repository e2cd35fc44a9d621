/*
 * Collects an inventory of an Oracle Cloud tenancy and returns it as newline-separated key=value
 * text, with a pipe-delimited child table of compute instances. callMain authenticates and gets a
 * request signer, then builds the home-region identity and iaas hosts and fetches the READY region
 * subscriptions and the compartments. It narrows both to the configured lists, then queries the
 * instances of every compartment in each matched region in parallel. Rows, counters, seen instance
 * IDs and matched lists build up in instance fields that are never reset, so one object serves one
 * callMain run. Stored instance monitors that this run did not return are then removed, unmanaged
 * or just counted, and errors end up as a message with availability 1 instead of being thrown.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.Compartment;
import com.calvodex.appmanager.oraclecloud.beans.Instance;
import com.calvodex.appmanager.oraclecloud.beans.RegionSubscription;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class OracleCloudResourcesDataCollector implements CustomDCInf{

	/**
	 * Incremented once for each fetched instance whose lifecycle state is RUNNING, whether or not
	 * it gets a table row.
	 */
	private int totalInstancesRunning = 0;
	private int compartmentsCount = 0;
	/**
	 * Grows from two places: fetchFutureFromTaskList adds every fetched instance, and
	 * checkMOForActionSettings adds stored monitors missing from this run that are kept.
	 */
	private int totalInstances = 0;
	private String iaashostHome = null;
	private String identityhostHome = null;
	private RequestSigner signer;
	private OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();
	private String homeRegion = null;
	private String regionsToMonitor = null;
	private String compartmentsToMonitor = null;
	private String servicesToMonitor = "";
	/**
	 * IDs of every fetched instance with a non-blank id and name, each followed by "_", searched
	 * with contains() during reconciliation.
	 */
	private String responseInstances = "";
	private boolean stopDiscovery = false;
	private String doNotDiscoverServices = "";
	private ExecutorService executorServiceforCompartmentInstances = null;
	private long resourceId = 0;
	/**
	 * Stays 0 unless an error path sets it to 1; reported as script_availability.
	 */
	private int availability = 0;
	private List<String> matchedRegions = new ArrayList<String>();
	private List<String> misMatchedRegions = new ArrayList<String>();
	private List<String> subscribedRegions = new ArrayList<String>();
	/**
	 * Proxy settings per host name, filled before the first request to a host and passed to every
	 * getResponse call.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	/**
	 * Requested compartment names that matched no active compartment, each followed by ", ".
	 */
	private StringBuffer errorComps = new StringBuffer();
	private String actionOnTerminatedResources = "";
	/**
	 * Set in discoverInstancesForAllCompartments; when false, instances are still counted and
	 * recorded but no rows are written.
	 */
	private boolean toDiscoverInstances = false;
	private List<Compartment> matchedCompartments = new ArrayList<Compartment>();
	private String compartmentNamesList = "";
	
	/**
	 * Static and shared by all collectors; callMain needs an entry for the tenancy, because a
	 * missing one gives a null region and concat then throws NullPointerException, which ends in
	 * the connection-failed message.
	 */
	public static HashMap<String,String> tenancyBasedHomeRegions = new HashMap<String,String>();
	
	/**
	 * Each failing branch sets availability to 1 and a localized message; the message line, if not
	 * blank, and the count lines are always appended, even after an exception.
	 */
	@Override
	public String callMain(Properties oracleprop) {
		StringBuffer monitorData = new StringBuffer();
		// Called outside the try, so an exception from the authentication check is not turned into
		// a message here.
		Properties authStatus = CheckAuthentication(oracleprop);
		String errorMessage = null;
		try{
			if("passed".equals(authStatus.getProperty("authentication"))){
				// A missing or non-numeric resourceid throws NumberFormatException, which the
				// catch below reports as a connection failure.
				resourceId = Long.parseLong(oracleprop.getProperty("resourceid"));
				AMLog.info("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::callMain()::Authenticated and data collection is initiated.");
				Compartment[] compartments = null;
				String tenancyOCID = oracleprop.getProperty("TenancyOCID");
				compartmentsToMonitor = oracleprop.getProperty("CompartmentsToMonitor");
				regionsToMonitor = oracleprop.getProperty("RegionsToMonitor");
				servicesToMonitor = oracleprop.getProperty("OracleServices");
				// Boolean.valueOf gives false for a null or unrecognised value, so discovery stays
				// on by default.
				stopDiscovery = Boolean.valueOf(oracleprop.getProperty("StopDiscovery"));
				doNotDiscoverServices = oracleprop.getProperty("ServicesToNotDiscover");
				actionOnTerminatedResources = oracleprop.getProperty("ActionOnTerminatedResources");
				signer  = cloudUtil.getRequestSigner(oracleprop);
				if(signer != null){
					homeRegion = tenancyBasedHomeRegions.get(tenancyOCID);
					iaashostHome = "iaas.".concat(homeRegion).concat(".oraclecloud.com");
					identityhostHome = "identity.".concat(homeRegion).concat(".oraclecloud.com");
					// Both home hosts get their proxy settings before the first identity request
					// uses them.
					proxyChecks.put(iaashostHome, ProxyUtil.proxyCheck(iaashostHome));
					proxyChecks.put(identityhostHome, ProxyUtil.proxyCheck(identityhostHome));
					RegionSubscription[] subscribedRegionlist = fetchRegionSubscriptionsList(tenancyOCID, oracleprop);
					if(subscribedRegionlist != null && subscribedRegionlist.length > 0){
						getMatchedRegions(subscribedRegionlist);
						if(!matchedRegions.isEmpty()){
							Properties props = new Properties();
							// props goes down to the request helper; its "error" key, if filled,
							// replaces the tenancy OCID in the no-compartments message.
							compartments = getCompartments(tenancyOCID, props);
							if(compartments != null && compartments.length > 0 ){
								if(compartmentsToMonitor != null && !("".equals(compartmentsToMonitor))){
									compartments = filterCompartments(compartments);
								}
								else{
									// With no explicit list, every active named compartment is
									// monitored and the joined names are passed to
									// updateDiscoverArguments as CompartmentsToMonitor.
									compartments = fetchCompartmentNames(compartments);
									if(!(compartmentNamesList.equals(""))){
										cloudUtil.updateDiscoverArguments(compartmentNamesList, resourceId, "CompartmentsToMonitor");
									}
								}
								if(compartments != null && compartments.length > 0){
									compartmentsCount = compartments.length;
									monitorData.append(discoverInstancesForAllCompartments(compartments, oracleprop));
									AMLog.info("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::callMain()::Data collection is successfull");
								}
								else{
									availability = 1;
									errorMessage = FormatUtil.getString("am.oraclecloud.compute.no.compartments", new String[]{tenancyOCID});
								}
								// Checked even after successful collection, and overrides any
								// earlier message; substring drops the trailing ", ", so "dev, qa,
								// " becomes "dev, qa".
								if(errorComps != null && errorComps.length() != 0){
									availability = 1;
									errorMessage = FormatUtil.getString("am.oraclecloud.compute.compartments.notfound", new String[]{errorComps.substring(0, errorComps.length() - 2), tenancyOCID});
								}
							}
							else{
								availability =1;
								String error = props.getProperty("error");
								if(Strings.isNullOrEmpty(error)){
									error = tenancyOCID;
								}
								errorMessage = FormatUtil.getString("am.oraclecloud.compute.no.compartments", new String[]{error});
							}
							// Configured regions that are not subscribed add an error code and
							// message but leave availability as it is.
							if(misMatchedRegions.size() > 0 ){
								monitorData.append("custom_dc_error_code").append("=").append("error").append("\n");
								String mismatchError = FormatUtil.getString("am.webclient.oraclecloud.fewregions.mismatch.text",new String[]{String.join(",", subscribedRegions)});
								if(errorMessage != null && !(errorMessage.isEmpty())){
									errorMessage = errorMessage + "\n" + mismatchError;
								}else{
									errorMessage = mismatchError;
								}
							}
						}
						else{
							availability =1;
							errorMessage = FormatUtil.getString("am.webclient.oraclecloud.nomatchedregions.text",new String[]{String.join(",", subscribedRegions)});
						}
					}else{
						availability =1;
						errorMessage = FormatUtil.getString("am.oraclecloud.compute.no.regionsubscriptions",new String[]{tenancyOCID});
					}
				}else{
					availability =1;
					errorMessage = FormatUtil.getString("am.oraclecloud.compute.request.notsigned");
				}
			}else {
				availability =1;
				errorMessage = authStatus.getProperty("error");
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::callMain()::Error while performing data collection::Reason::"+e.getMessage());
			availability =1;
			errorMessage = FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[]{e.getMessage()});
			e.printStackTrace();
		}
		if(errorMessage != null && !errorMessage.trim().equals("")){
			monitorData.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
		}
		monitorData.append(appendCountDetails());
		return monitorData.toString();
	}

	/**
	 * Each comma-separated entry is compared, without trimming and ignoring case, with active
	 * compartment names; the first match wins, a repeated entry with the same spelling is skipped,
	 * and unmatched entries go to errorComps. Returns null when nothing matched, which callMain
	 * reports as no compartments. Example: "dev,qa" with only an active "DEV" returns DEV and
	 * leaves "qa, " in errorComps.
	 */
	private Compartment[] filterCompartments(Compartment[] compartments) {
		Compartment[] compartmentsToReturn = null;
		ArrayList<String> compartmentNames = new ArrayList<String>(); 
		try {
			for(String chosenCompartment : compartmentsToMonitor.split(",")){
				boolean found = false;
				if(chosenCompartment != null && !chosenCompartment.trim().equals("") && !(compartmentNames.contains(chosenCompartment))){
					for(Compartment compartment : compartments){
						if(chosenCompartment.equalsIgnoreCase(compartment.getName()) && "ACTIVE".equals(compartment.getLifecycleState())){
							compartmentNames.add(chosenCompartment);
							matchedCompartments.add(compartment);
							found = true;
							break;
						}
					}
					if(!found){
						errorComps.append(chosenCompartment + ", ");
					}
				}
			}
			if(!matchedCompartments.isEmpty()){
				compartmentsToReturn = matchedCompartments.toArray(new Compartment[matchedCompartments.size()]);
			}
		} catch (Exception e) {
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::filterCompartments()::Error while filtering compartments::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		return compartmentsToReturn;
	}

	/**
	 * Only READY subscriptions with a non-blank name count as subscribed. Each configured region
	 * is then sorted by exact string match, so with subscribed [us-ashburn-1] and
	 * "us-ashburn-1,eu-frankfurt-1" the first is matched and the second mismatched. A null region
	 * list throws inside the try, leaving matchedRegions empty, so callMain reports no matched
	 * regions.
	 */
	private void getMatchedRegions(RegionSubscription[] subscribedRegionlist) {
		try {
			for(RegionSubscription subscribedRegion : subscribedRegionlist ){
				if("READY".equals(subscribedRegion.getStatus())){
					String region = subscribedRegion.getRegionName();
					if(region != null && !region.trim().equals("")){
						subscribedRegions.add(region);
					}
				}
			}
			for(String chosenRegion : regionsToMonitor.split(",") ){
				if(subscribedRegions.contains(chosenRegion)){
					matchedRegions.add(chosenRegion);
				}else{
					misMatchedRegions.add(chosenRegion);
				}
			}
		} catch (Exception e) {
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::getMatchedRegions()::Error while finding matched regions::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads counters that the collection steps have already updated, so it must run last.
	 */
	public String appendCountDetails() {
		StringBuilder monitorData = new StringBuilder();
		monitorData.append("NumOfCompartments").append("=").append(compartmentsCount).append("\n");
		monitorData.append("NumOfVMsProvisioned").append("=").append(totalInstances).append("\n");
		monitorData.append("NumofVMsRunning").append("=").append(totalInstancesRunning).append("\n");
		monitorData.append("script_availability").append("=").append(availability).append("\n");
		return monitorData.toString();
	}

	/**
	 * The header and rows are written only when Compute is among the monitored services; otherwise
	 * the stored OracleCloudInstance child resources are deleted. A null service list throws and
	 * yields an empty string.
	 */
	public String discoverInstancesForAllCompartments(Compartment[] compartments, Properties properties) {
		StringBuilder monitorData = new StringBuilder();
		try{
			// True when discovery is not stopped, or when it is stopped but the excluded-services
			// list is non-null and lacks Compute.
			if(!(stopDiscovery) || ((stopDiscovery) && (doNotDiscoverServices != null) && !(doNotDiscoverServices.contains("Compute")))){
				toDiscoverInstances = true;
			}
			if(servicesToMonitor.contains("Compute")){
				// Column order matches the rows that childMonitorTableData builds: id, display
				// name, id, region, compartment name.
				monitorData.append("<--childresource OracleCloudInstance starts-->\n").append("Resource Name|Display Name|@Argument-VMInstanceID|@Argument-Region|@Argument-CompartmentName\n");
				for(String region:matchedRegions){
					try{
						List<Callable<Object>> futureList = new ArrayList<Callable<Object>>();
						ArrayList<String> compartmentNamesPerRegion = new ArrayList<String>();
						String hostname = "iaas.".concat(region).concat(".oraclecloud.com");
						if(!(proxyChecks.containsKey(hostname))){
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
						}
						// A compartment name is added only after its callable, so list positions
						// match the futures that invokeAll returns and fetchFutureFromTaskList can
						// map each result back by index.
						for(Compartment compartment : compartments){
							try{
								futureList.add(getCallableforInstances(compartment.getId(),properties,hostname));
								compartmentNamesPerRegion.add(compartment.getName());
							}catch(Exception e){
								AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverInstancesForAllCompartments()::Error while adding callables to tasklist::Reason::"+e.getMessage());
								e.printStackTrace();
							}
						}
						monitorData.append(fetchFutureFromTaskList(futureList,region,compartmentNamesPerRegion));
					}catch(Exception e){
						AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverInstancesForAllCompartments()::Error while iterating over matched regions::Reason::"+e.getMessage());
						e.printStackTrace();
					}
				}
				monitorData.append("<--childresource OracleCloudInstance ends-->\n");
				// Runs after all regions so responseInstances holds every instance seen in this
				// run.
				checkMOForActionSettings(properties,"OracleCloudInstance");
			}
			else{
				CloudUtility.deleteExistingServiceResources("OracleCloudInstance", resourceId, 198);
			}
		}
		catch(Exception e){
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverInstancesForAllCompartments()::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		return monitorData.toString();
	}
	
	/**
	 * A row needs a non-blank id and display name; its ID is recorded in responseInstances even
	 * when rows are suppressed, so reconciliation still treats it as present.
	 */
	public String childMonitorTableData( Instance[] instances ,String region,String compartmentName){
		StringBuffer tableData = new StringBuffer();
		for(Instance instance:instances){
			String status = instance.getLifecycleState();
			if("RUNNING".equals(status)){
				totalInstancesRunning++ ;
			} 
			String instanceid = instance.getId();
			String displayName = instance.getDisplayName();
			if(instanceid != null && !instanceid.trim().equals("") && displayName != null && !displayName.trim().equals("")){
				if(toDiscoverInstances){
					tableData.append(instanceid).append("|").append(displayName).append("|").append(instanceid).append("|").append(region).append("|").append(compartmentName).append("\n");
				}
				responseInstances += instanceid+"_";
			}
		}
		return tableData.toString();
	}

	@Override
	public Properties CheckAuthentication(Properties prop) {
		return OracleCloudUtil.getInstance().CheckAuthentication(prop);
	}

	/**
	 * Runs on pool threads, one call per compartment and region host; the signed GET lists that
	 * compartment's instances sorted by display name. Returns null when the response is null or
	 * any step throws.
	 */
	public Instance[] getInstanceByCompartmentId(String compartmentId, Properties properties, String hostname ) {
		Instance[] instances = null;
		String output = null;
		try{
			String relativeUri = new StringBuilder().append("/20160918/instances").append("?").append("sortBy").append("=").append("DISPLAYNAME").append("&").append("compartmentId").append("=").append(compartmentId).toString();
			String url = "https://" + hostname + relativeUri;
			HttpRequestBase getRequest = new HttpGet(url);
			output = cloudUtil.getResponse(getRequest, properties, proxyChecks, hostname, "G", relativeUri, null, signer);
			if(output != null){
				instances = new Gson().fromJson(output, Instance[].class );
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::getInstanceByCompartmentId()::Error while fetching instance by compartment Id::Reason::"+e.getMessage()+"::Response::"+output);
			e.printStackTrace();
		}
		return instances;
	}
	/**
	 * Returns the raw response body; a thrown exception yields the string "Exception", so the
	 * caller treats a failed lookup as an existing instance and only a null response as gone.
	 */
	public String  checkInstanceExitsInConsole(String instanceOCID, Properties properties, String region ) {
		String response = null;
		try{
			String relativeUri = "/20160918/instances" + "/" + instanceOCID;
			String hostname = "iaas.".concat(region).concat(".oraclecloud.com");
			String url = "https://" + hostname + relativeUri;
			HttpRequestBase getRequest = new HttpGet(url);
			response = cloudUtil.getResponse(getRequest, properties, proxyChecks, hostname, "G", relativeUri, null, signer);
		}catch(Exception e){
			response = "Exception";
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::checkInstanceExitsInConsole()::Error while checking instance in console::Reason::"+e.getMessage()+"::Response::"+response);
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Queried against the home-region identity host, so homeRegion must be known before this call.
	 */
	private RegionSubscription[] fetchRegionSubscriptionsList(String tenancyOCID,Properties properties) {
		RegionSubscription[] regionSubscriptions = null;
		String response = null;
		try{
			String relativeUri = "/20160918/tenancies" + "/" + tenancyOCID + "/regionSubscriptions";
			String url = "https://" + identityhostHome + relativeUri;
			HttpRequestBase getRequest = new HttpGet(url);
			response = cloudUtil.getResponse(getRequest, properties, proxyChecks, identityhostHome, "G", relativeUri, null, signer);
			if(response != null){
				regionSubscriptions = new Gson().fromJson(response, RegionSubscription[].class );
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::fetchRegionSubscriptionsList()::Error while fetching region subscriptions list::Reason::"+e.getMessage()+"::Response::"+response);
			e.printStackTrace();
		}
		return regionSubscriptions;
	}
	
	/**
	 * Wraps the instance query so all compartments of a region can be run together through
	 * invokeAll.
	 */
	private Callable<Object> getCallableforInstances(final String compartmentOCID,final Properties properties, final String hostname){
		Callable<Object> callableForInstances = new Callable<Object>() {
			@Override
			public Instance[] call() throws Exception {
				return getInstanceByCompartmentId(compartmentOCID,properties,hostname);
			}
		};
		return callableForInstances;
	}
	
	/**
	 * For each stored child monitor whose OCID is not in responseInstances, the action decides:
	 * Alert or Stop, a null region, or a non-null lookup response just count it; a null response
	 * queues it for deletion under Remove, or for unmanaging and counting under Unmanage. Monitors
	 * present in this run are not counted here because fetchFutureFromTaskList already counted
	 * them.
	 */
	public void checkMOForActionSettings(Properties properties,String monitorType) {
		List<String> monitorsIds = new ArrayList<String>();
		try{
			HashMap<String, HashMap<String,String>> monitorsFromDB = CloudUtility.fetchInstancesFromParentChildMapper(resourceId, monitorType, "Region");
			if(monitorsFromDB != null && !(monitorsFromDB.isEmpty())){
				for(Map.Entry<String, HashMap<String,String>> record : monitorsFromDB.entrySet()){
					String resId = (String)record.getKey();
					HashMap<String,String> map = (HashMap<String,String>)record.getValue();
					String instanceOCID = (String)map.get("RESOURCENAME");
					String region = (String)map.get("Region");
					boolean toUpdate = false;
					// A substring test against the "_"-joined ID string, not an exact lookup.
					if(!(responseInstances.contains(instanceOCID))){
						if(!("Alert".equals(actionOnTerminatedResources)) && !("Stop".equals(actionOnTerminatedResources))){
							if(region != null){
								String response = checkInstanceExitsInConsole(instanceOCID,properties,region);
								if(response == null ){
									if("Remove".equals(actionOnTerminatedResources)){
										monitorsIds.add(resId);
									}
									else if("Unmanage".equals(actionOnTerminatedResources)){
										monitorsIds.add(resId);
										toUpdate = true;
									}
								}
								else{
									toUpdate = true;
								}
							}
							else{
								toUpdate = true;
							}
						}
						else{
							toUpdate = true;
						}
					}
					if(toUpdate){
						if("OracleCloudInstance".equals(monitorType)){
							totalInstances++;
						}
					}
				}
			}
			// Deletions and unmanaging are done in one batch after the loop; a deletion also
			// writes one audit entry holding the number of monitors removed.
			if(!(monitorsIds.isEmpty())){
				if("Remove".equals(actionOnTerminatedResources)){
					DataCollectionDBUtil.deleteMonitors(monitorsIds, monitorType);
					AuditUtil auditUtil = new AuditUtil();
					auditUtil.addChangestoAudit(197, resourceId, "am.webclient.oraclecloudservices.audit.ondeletion", new String[]{monitorType,String.valueOf(resourceId),String.valueOf(monitorsIds.size())}, System.currentTimeMillis());
				}
				else if("Unmanage".equals(actionOnTerminatedResources)){
					DataCollectionControllerUtil.updateUnManageMonitors(monitorsIds.toArray(new String[monitorsIds.size()]), null);
				}
			}
		}
		catch(Exception e){
			AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::settingsRelatedActivities()::Error while performing settings related activities::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * A new pool of ten threads is created for each region; invokeAll blocks until every task
	 * finishes, so the 15-second get applies to tasks that are already done. A failed future skips
	 * only its compartment, and index still advances to keep names aligned.
	 */
	public String fetchFutureFromTaskList(List<Callable<Object>> futureList,String region, ArrayList<String> compartmentNamesPerRegion){
		Instance[] instances;
		StringBuilder monitorData = new StringBuilder();
		if(futureList.size() > 0){
			executorServiceforCompartmentInstances = Executors.newFixedThreadPool(10);
			try{
				List<Future<Object>> futures = executorServiceforCompartmentInstances.invokeAll(futureList);
				int index = 0;
				for(Future<Object> future : futures){
					try{
						instances = (Instance[])future.get(15, TimeUnit.SECONDS);
						if(instances != null && instances.length > 0){
							totalInstances = totalInstances + instances.length;
							monitorData.append(childMonitorTableData(instances, region, compartmentNamesPerRegion.get(index)));
						}
					}catch(Exception e){
						AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::fetchFutureFromTaskList()::Error while iterating over futures::Reason::"+e.getMessage());
						e.printStackTrace();
					}
					index++;                          
				}
			}catch(Exception e){
				AMLog.debug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::fetchFutureFromTaskList()::Error while fetching compartment specific instances for same region::Reason::"+e.getMessage());
				e.printStackTrace();
			}finally{
				cloudUtil.closeExecutorService(executorServiceforCompartmentInstances);
			}
		}
		return monitorData.toString();
	}
	
	/**
	 * Keeps only ACTIVE compartments with a non-blank name; returns null and leaves
	 * compartmentNamesList unchanged when none qualify.
	 */
	public Compartment[] fetchCompartmentNames(Compartment[] compartments){
		Compartment[] activeCompartments = null;
		StringJoiner compartmentNames = new StringJoiner(",");
		List<Compartment> activeCompartmentsList = new ArrayList<Compartment>();
		for(Compartment compartment : compartments ){
			if("ACTIVE".equals(compartment.getLifecycleState())){
				String name = compartment.getName();
				if(name != null && !name.trim().equals("")){
					activeCompartmentsList.add(compartment);
					compartmentNames.add(name);
				}
			}
		}
		if(!activeCompartmentsList.isEmpty()){
			compartmentNamesList = compartmentNames.toString();
			activeCompartments = activeCompartmentsList.toArray(new Compartment[activeCompartmentsList.size()]);
		}
		return activeCompartments;
	}
	
	/**
	 * Puts the tenancy root compartment first, then every accessible compartment in its subtree.
	 * Either response being null just skips that part, so the result can be an empty array; null
	 * is returned only when an exception is thrown.
	 */
	public Compartment[] getCompartments(String tenancyOCID, Properties properties) {
		Compartment[] compartments = null;
		List<Compartment> compartmentList = new ArrayList<Compartment>();
		String response = null;
		try {
			String requestPath = "/20160918/compartments" + "/" + tenancyOCID;
			HttpRequestBase request = new HttpGet("https://" + identityhostHome + requestPath);
			response = cloudUtil.getResponse(request, properties, proxyChecks, identityhostHome, "G", requestPath, null, signer);
			if(response != null){
				Compartment compartment = new Gson().fromJson(response, Compartment.class);
				compartmentList.add(compartment);
			}
			requestPath = new StringBuilder().append("/20160918/compartments" + "?").append("accessLevel").append("=").append("ACCESSIBLE").append("&").append("compartmentIdInSubtree").append("=").append("true").append("&").append("compartmentId").append("=").append(tenancyOCID).toString();
			String url = "https://" + identityhostHome + requestPath;
			request = new HttpGet(url);
			response = cloudUtil.getResponse(request, properties, proxyChecks, identityhostHome, "G", requestPath, null, signer);
			if(response != null){
				Compartment[] subCompartments = new Gson().fromJson(response, Compartment[].class );
				if(subCompartments != null && subCompartments.length > 0 ){
					compartmentList.addAll(Arrays.asList(subCompartments));
				}
			}
			compartments =  compartmentList.toArray(new Compartment[compartmentList.size()]);
		} catch (Exception e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getCompartments()::Error while getting all compartments::Reason::"+e.getMessage()+"::Response::"+response);
			e.printStackTrace();
		}
		return compartments;
	}
}
