/*
 * Gathers OpenShift cluster state by running oc CLI commands in one login session through
 * CLIPerformDataCollectionIfcImpl, parsing their JSON and text output, and returning one text
 * report of key=value lines and pipe-separated tables. performAction runs a delete or describe
 * command on a single cluster object. callMain registers the cluster id in a static in-progress
 * list, checks the login, runs the whole command set, parses the oc describe nodes text, then
 * appends the tables in a fixed order, because later tables read maps and counters that earlier
 * ones fill. Collection and action calls on one cluster exclude each other through that list, and
 * each instance keeps its per-run state in fields.
 */
package com.calvodex.appmanager.vservers.openShift;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.util.KubernetesMonitorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenShiftDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Starts at 1 and is set to 0 only in CheckAuthentication after a login that succeeded and
	 * listed projects; callMain reports it as script_availability.
	 */
	private int availability = Integer.parseInt("1");
	/**
	 * These counters grow while appendNodeDetails and appendNodeMemoryAndCPUDetails walk the node
	 * rows (usedPodsCount is set by appendPodsDetails). callMain turns them into the scalar lines,
	 * so they assume one collection per instance.
	 */
	private int masterNodeCount = 0;
	private int workerNodeCount = 0;
	private int clusterCPUAllocated = 0;
	private int clusterMemoryAllocated = 0;
	private int usedPodsCount = 0;
	private int totalPodsCount = 0;
	/**
	 * Monitor id of the node row being written; reset to 0 for every node, and 0 means no matching
	 * row was found, which makes appendNodeConditions skip applying thresholds.
	 */
	private int nodeResourceId;
	/**
	 * Read from the "timeout" property; threadSleep treats it as seconds and waits at most twice
	 * this value for another run on the same cluster to finish.
	 */
	private int dcTimeout = 0;
	/**
	 * Milliseconds taken by the login-check session in CheckAuthentication; reported as
	 * script_responsetime.
	 */
	private long responseTime;
	/**
	 * Cluster id used for logging and for the in-progress list; setActionSessions overwrites it
	 * with the parent cluster id, so in action mode it never holds the child id.
	 */
	private long resourceId;
	private long actionResourceId;
	/**
	 * Id of the object an action targets; cliCommand files describe output under this key for
	 * getDescribeInstanceResponse.
	 */
	private long childActionResourceId;
	
	private String hostName = null;
	private String ocUserName = null;
	private String ocPassword = null;
	private String availmess = null;
	private String loginCommand = null;
	/**
	 * Built by setActionCommands; in action mode it is the only command run besides login and
	 * logout.
	 */
	private String ocActionCommand;
	/**
	 * Severity flags for the current node row, cleared before each appendNodeConditions call and
	 * raised by checkNodeConditions.
	 */
	private boolean nodeRowCritical;
	private boolean nodeRowWarning;

	/**
	 * Configuration attribute ids that setActionCommands passes to DBUtil.getConfigurationDetails
	 * to read an object's namespace for the -n option.
	 */
	private static final int DEPLOYMENT_NAMESPACE_ATTRIBUTE_ID = 19682;
	private static final int JOB_NAMESPACE_ATTRIBUTE_ID = 19693;
	private static final int RC_NAMESPACE_ATTRIBUTE_ID = 19702;
	private static final int RS_NAMESPACE_ATTRIBUTE_ID = 19710;
	
	/**
	 * Attribute against which appendNodeConditions applies the node condition threshold state.
	 */
	private static final int NODE_CONDITION_ATTRIBUTE_ID = 19604;

	private static final String ACTION_SUCCESS_MSG = "Success";
	private static final String ACTION_FAIL_MSG = "Failure";
	
	/**
	 * Collects condition messages for one node as "message, " pieces; recreated for each node row.
	 */
	private StringBuffer nodeCustomRC;
	/**
	 * Report buffer that every append method writes to; it only grows, so one instance yields one
	 * report.
	 */
	private StringBuffer openShiftData = new StringBuffer();
	/**
	 * CLI connection settings built from the monitor properties and passed to the CLI helper on
	 * initialize and on every run.
	 */
	private Properties cliProps = new Properties();
	/**
	 * Raw lines of oc describe nodes, walked by nodeResponseDetails.
	 */
	private Vector<String> nodeResponse;
	/**
	 * Raw lines of the describe deployment grep pipeline, holding the Name: and NewReplicaSet:
	 * lines that getReplicasetDetails pairs up.
	 */
	private Vector<String> replicaSetResponse;
	
	// Resource IDs of clusters with a data collection or action currently in progress
	private static ArrayList<Long> dcResourceDetails = new ArrayList<Long>();
	
	/**
	 * Condition type to status and to message for the node being written; rebuilt by each
	 * appendNodeConditions call.
	 */
	private HashMap<String, String> nodeConditions;
	private HashMap<String, String> nodeConditionMessage;
	/**
	 * Command text to joined output, plus an "ErrorMsg" entry when the helper failed. The table
	 * methods look up outputs by the exact command string, and cliCommand returns this map in
	 * every mode.
	 */
	private HashMap<String, String> commandResponse = new HashMap<String, String>();
	/**
	 * Action-mode counterpart of commandResponse; performAction creates it fresh before each
	 * action.
	 */
	private HashMap<String, String> actionCommandResponse;
	/**
	 * Deployment name to its current replica set name, filled by getReplicasetDetails and read by
	 * both the deployment and replica set tables.
	 */
	private HashMap<String, String> replicaSet = new HashMap<String, String>();
	/**
	 * Node name to number of pods scheduled on it, counted by appendPodsDetails and read by
	 * appendNodeDetails.
	 */
	private HashMap<String, Integer> podsCount = new HashMap<String, Integer>();
	/**
	 * Pod name to its containerStatuses array, stored by appendPodsDetails and turned into rows by
	 * appendContainerDetails.
	 */
	private HashMap<String, JSONArray> containerResponse = new HashMap<String, JSONArray>();
	/**
	 * "namespace/pod" to the request and limit values parsed from oc describe nodes;
	 * appendPodsMemoryAndCPUDetails writes the values out in list order.
	 */
	private HashMap<String, ArrayList<Integer>> podsMemoryAndCPU = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Node name to parsed values; appendNodeMemoryAndCPUDetails reads index 0 as CPU request, 1 as
	 * CPU limit, 2 as memory request and 3 as memory limit.
	 */
	private HashMap<String, ArrayList<Integer>> nodeMemoryAndCPU = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Shared across instances: describe output keyed by the target object id, written in action
	 * mode and read through getDescribeInstanceResponse; a later describe of the same id replaces
	 * the entry.
	 */
	private static HashMap<Long, Vector<String>> describeActionResponse = new HashMap<Long, Vector<String>>();
	/**
	 * Shared command table; each key is the exact command line, and the empty vector is its value
	 * in the table passed to the CLI helper.
	 */
	private static Hashtable<String, Vector<String>> ocCommands = new Hashtable<String, Vector<String>>();

	static {
		
		// These strings also serve as lookup keys in commandResponse and in cliCommand's equality
		// checks, so changing a command means changing every matching literal.
		ocCommands.put("oc get project -o json", new Vector<String>());
		ocCommands.put("oc get componentstatuses -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc get nodes -o json", new Vector<String>());
		ocCommands.put("oc get pods -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc get services -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc get deployments -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc get replicaset -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc get replicationcontroller -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc get jobs -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:'", new Vector<String>());
		ocCommands.put("oc get persistentvolumeclaims -o json --all-namespaces", new Vector<String>());
		ocCommands.put("oc describe nodes", new Vector<String>());
	}

	/**
	 * Runs one full collection and returns the report text. On a failed login it returns only the
	 * script_* and custom_dc_* error lines; otherwise it returns every table followed by the
	 * scalar counts and the availability lines.
	 */
	public String callMain(Properties props) {
		
		Instant startTime = Instant.now();
		// Both properties must be numeric; a missing or bad value throws out of callMain before
		// the id is registered.
		resourceId = Long.parseLong(props.getProperty("resourceid"));
		dcTimeout =  Integer.parseInt(props.getProperty("timeout"));
		// Registers the cluster in the in-progress list, blocking in threadSleep while another
		// collection or action on the same cluster holds it.
		checkResourceIdAction();
		// A separate session with only login and logout; it also sets hostName, cliProps and
		// loginCommand, which the full collection below needs.
		Properties authProps = CheckAuthentication(props);
		if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
			openShiftData.append("script_availability=" + authProps.getProperty("availability") + "\n");
			openShiftData.append("script_message=" + authProps.getProperty("error") + "\n");
			openShiftData.append("script_code=error" + "\n");
			openShiftData.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");
			openShiftData.append("custom_dc_error_code=error" + "\n");
			openShiftData.append("script_health=1" + "\n");
			openShiftData.append("script_health_message=" + authProps.getProperty("error") + "\n");
			// The auth-only session in cliCommand keeps the registration, so this early return
			// must release it itself or the next run on this cluster would wait.
			if(hasEntry(resourceId)){
				removeEntry(resourceId); 
			}
			return openShiftData.toString();
		}
		// CheckAuthentication keeps its message in a local variable, so the field is null until it
		// is set here.
		availmess = FormatUtil.getString("am.webclient.OpenShift.running");
		// Second session running login, every ocCommands entry and logout; results land in fields
		// and the returned map is ignored. cliCommand releases the registration as soon as the
		// commands finish, before any parsing.
		cliCommand(false, false);
		// Must come before the pod and node tables, since it fills podsMemoryAndCPU and
		// nodeMemoryAndCPU that they read.
		nodeResponseDetails();
		appendProjectDetails();
		appendComponentDetails();
		// Must precede the container and node tables: it fills containerResponse, podsCount and
		// usedPodsCount.
		appendPodsDetails();
		appendContainerDetails();
		// Fills masterNodeCount, workerNodeCount, totalPodsCount and the cluster CPU and memory
		// sums used by the scalar lines.
		appendNodeDetails();
		appendServicesDetails();
		// Fills the replicaSet map that appendRSDetails uses to skip rows, so it has to run first.
		appendDeploymentDetails();
		appendJobDetails();
		appendRCDetails();
		appendRSDetails();
		appendPVCDetails();
		try {
			openShiftData.append("MasterNodeCount=" + masterNodeCount + "\n");
			openShiftData.append("WorkerNodeCount=" + workerNodeCount + "\n");
			openShiftData.append("UsedPodsCount=" + usedPodsCount + "\n");
			openShiftData.append("TotalPodsCount=" + totalPodsCount + "\n");
			// Double division, so a zero divisor gives NaN or Infinity instead of throwing.
			// Example: 30 used pods over 250 allocatable gives 12.0.
			openShiftData.append("PodsCountPercentage=" + ((double) usedPodsCount / totalPodsCount * 100.0) + "\n");
			// Average summed node request per node; requests of 40 and 60 over two nodes give
			// 50.0.
			openShiftData.append("ClusterCPUUsage=" + ((double) clusterCPUAllocated / (masterNodeCount + workerNodeCount)) + "\n");
			openShiftData.append("ClusterMemoryUsage=" + ((double) clusterMemoryAllocated / (masterNodeCount + workerNodeCount)) + "\n");
		}
		catch (Exception e) {

			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Adding Scalar Details :: " + e.getMessage());
			e.printStackTrace();
		}
		// Timing and availability come from the login check, not from the full collection.
		openShiftData.append("script_responsetime=").append(responseTime).append("\n");
		openShiftData.append("script_availability=").append(availability).append("\n");
		openShiftData.append("script_message=").append(availmess).append("\n");
		Instant endTime = Instant.now();
		Duration timeElapsed = Duration.between(startTime, endTime);
		AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() +"ms");
		return openShiftData.toString();
	}

	/**
	 * Discovery only runs the login check and returns its authentication, error and availability
	 * properties.
	 */
	public Properties discover(Properties props) {
		
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}

	/**
	 * Logs in and out once and classifies the login output into an availability message. The
	 * result always carries the three properties, with authentication left at "failed" unless the
	 * success branch ran, even after an exception.
	 */
	public Properties CheckAuthentication(Properties props) {
		
		Properties authresult = new Properties();
		// Default message kept when an exception occurs before any branch below replaces it.
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		String authentication = "failed";
		
		try {
			
			hostName = (String) props.getProperty("HostName");
			ocUserName = (String) props.getProperty("OSUsername");
			ocPassword = (String) props.getProperty("OSPassword");
			cliProps = KubernetesMonitorUtil.setCLIProperty(props);
			if (Boolean.parseBoolean(props.getProperty("sshPKAuth"))) {
				props.setProperty("description", " ");
			}
			// Quoting keeps each credential a single shell argument; this exact string is also the
			// key under which the login output comes back.
			loginCommand = "oc login -u " + shellQuote(ocUserName) + " -p " + shellQuote(ocPassword);
			Instant startTime = Instant.now();
			// checkAuth mode puts the login command under its own text as key, so its output is
			// returned under loginCommand, and it leaves the in-progress registration in place for
			// callMain.
			HashMap<String, String> cliCommandsResult = cliCommand(true, false);
			Instant endTime = Instant.now();
			Duration timeElapsed = Duration.between(startTime, endTime);
			// Covers the whole login and logout session, not just the login.
			responseTime = timeElapsed.toMillis();

			// The key is missing when the helper reported ErrorMsg, because cliCommand copies
			// command outputs only when no error was returned.
			if (cliCommandsResult.containsKey(loginCommand)) {
				
				if (cliCommandsResult.get(loginCommand).contains("Login successful")) {
					
					// A login that reports no projects is treated as a failure, so availability
					// stays 1.
					if(cliCommandsResult.get(loginCommand).contains("You don't have any projects")){
						availmess = FormatUtil.getString("am.webclient.OpenShift.project.msg");
					}
					else {
						authentication = "passed";
						// The only place availability becomes 0.
						availability = Integer.parseInt("0");
						availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
					}
				}
				else if (cliCommandsResult.get(loginCommand).contains("command not found")) {
					availmess = FormatUtil.getString("am.webclient.OpenShift.invalid.cmd");
				}
				else if (cliCommandsResult.get(loginCommand).contains("verify you have provided the correct host and port")) {
					availmess = FormatUtil.getString("am.webclient.OpenShift.cluster.down");
				}
				else{
					availmess = FormatUtil.getString("am.webclient.OpenShift.invalid.credentials");
				}
				if(availability == 0){
					AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Connection Established");
				}
				else{
					AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to connect: " + availmess +" Command Output :: " + cliCommandsResult.get(loginCommand));
				}
			}
			else {
				
				// The helper's error text; the literal "UnknownHostException" is replaced by a
				// message naming the host.
				availmess = cliCommandsResult.get("ErrorMsg");
				if ("UnknownHostException".equalsIgnoreCase(availmess)) {
					availmess = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[] { hostName });
				}
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to connect: " + availmess);
			}
		}
		catch (Exception e) {

			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in checkAuthentication :: " + e.getMessage());
			e.printStackTrace();
		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		authresult.setProperty("availability", String.valueOf(availability));
		return authresult;
	}

	/**
	 * Writes the ProjectDetails table. Like every table method here, it writes the start marker
	 * and header even when the command output is missing, so the report always has the same
	 * tables.
	 */
	private void appendProjectDetails() {
		
		openShiftData.append("<--table ProjectDetails starts-->\n");
		openShiftData.append("ProjectUuid\t|ProjectName\t|ProjectStatus\t|ProjectDisplayName\t|ProjectRequestor\t|ProjectDescription\t|ProjectCreatedTime" + "\n");
		if (commandResponse.containsKey("oc get project -o json")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get project -o json"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);
					
					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						// Annotations and uid are read with get methods, so a project lacking
						// either throws into the row catch.
						JSONObject jo_annotations = jo_metadata.getJSONObject("annotations");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "phase")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_annotations, "openshift.io/display-name")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_annotations, "openshift.io/requester")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_annotations, "openshift.io/description")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\n");
					}
					catch (Exception ex) {
						
						// Ends a partly written row so the next project starts on its own line.
						openShiftData.append("\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Project Details" + ex.getMessage() + " :: Row Number: " + i + "  Project Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Project details :: " + commandResponse.get("oc get project -o json").toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ProjectDetails ends-->\n");
	}

	/**
	 * Writes the ComponentDetails table; it has no per-row catch, so an error in one component
	 * stops the remaining rows.
	 */
	private void appendComponentDetails() {
		
		openShiftData.append("<--table ComponentDetails starts-->\n");
		openShiftData.append("ComponentName\t|ComponentStatus\t|ComponentMessage" + "\n");
		if (commandResponse.containsKey("oc get componentstatuses -o json --all-namespaces")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get componentstatuses -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					JSONObject jo_metadata = jo_items.getJSONObject("metadata");
					// The name column is written before the conditions are read, so every row
					// starts with it.
					openShiftData.append(jo_metadata.getString("name") + "\t|");
					
					if (jo_items.has("conditions")) {
						
						JSONArray ja_Condition = jo_items.getJSONArray("conditions");
						for (int j = 0; j < ja_Condition.length(); j++) {
							JSONObject jo_condition = ja_Condition.getJSONObject(j);
							// Only conditions of type Healthy write columns: status True gives the
							// type text and "-", any other status gives "Unhealthy" and the
							// condition message.
							if ("Healthy".equalsIgnoreCase(jo_condition.getString("type")) && "True".equalsIgnoreCase(jo_condition.getString("status"))) {
								openShiftData.append(jo_condition.getString("type")).append("\t|");
								openShiftData.append("-\n");
							}
							else if ("Healthy".equalsIgnoreCase(jo_condition.getString("type"))) {
								openShiftData.append("Unhealthy\t|");
								openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_condition, "message")).append("\n");
							}
						}
					}
					else {
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: componentStatus details Not having Conditions :: "	+ jo_items.toString());
						// Placeholder status and message columns when a component has no
						// conditions.
						openShiftData.append("-\t|-\n");
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in componentStatus details :: " + commandResponse.get("oc get componentstatuses -o json --all-namespaces").toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ComponentDetails ends-->\n");
	}

	/**
	 * Writes one NodeDetails row per node and updates the cluster-wide node, pod and resource
	 * totals. It relies on podsCount and nodeMemoryAndCPU being filled earlier in callMain.
	 */
	private void appendNodeDetails() {
		
		openShiftData.append("<--table NodeDetails starts-->\n");
		openShiftData.append("NodeName\t|NodeCreatedTime\t|NodeOS\t|NodeType\t|ImageCount\t|NodesPodsCount\t|NodePodsUsage\t|NodeCPU\t|NodeMaxPods\t|NodeMemory\t|NodeEphemeralStorage\t|NodeIPAddress\t|NodeHostname\t|NodeCPURequest\t|NodeCPULimit\t|NodeMemoryRequest\t|NodeMemoryLimit\t|custom_row_availability\t|NodeCondition\n");
		if (commandResponse.containsKey("oc get nodes -o json")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get nodes -o json"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					// Reset per node so a failed lookup leaves 0 and no threshold is applied.
					nodeResourceId = 0;
					// Local count for this node; it shadows the field holding the cluster-wide pod
					// total.
					int usedPodsCount = 0;
					int allocatablePodsCount = 0;
					double PodsCountPercentage = 0;
					
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_nodeInfo = jo_status.getJSONObject("nodeInfo");
						String nodeName = jo_metadata.getString("name");
						// Monitor rows for nodes are named "NodeDetails_<node>_<cluster id>", e.g.
						// node "n1" in cluster 10001 is found as "NodeDetails_n1_10001".
						String nodeResId = DBUtil.getResourceIdForResourceName("NodeDetails_" + nodeName + "_" + resourceId);
						if (nodeResId != null) {
							nodeResourceId = Integer.parseInt(nodeResId);
						}
						
						openShiftData.append(nodeName).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo, "operatingSystem")).append("\t|");
						JSONObject jo_label = jo_metadata.getJSONObject("labels");
						
						// Only the presence of the master role label counts; every other node is
						// counted as a worker.
						if (jo_label.has("node-role.kubernetes.io/master")) {
							openShiftData.append("Master\t|");
							masterNodeCount++;
						}
						else {
							openShiftData.append("Worker\t|");
							workerNodeCount++;
						}
						JSONArray jo_images = jo_status.getJSONArray("images");
						openShiftData.append(jo_images.length()).append("\t|");
						
						if (podsCount.containsKey(nodeName)) {
							usedPodsCount = podsCount.get(nodeName);
						}
						openShiftData.append(usedPodsCount).append("\t|");
						JSONObject jo_allocatable = jo_status.getJSONObject("allocatable");
						// Allocatable pods come back as a string and must parse as an int; each
						// node adds its capacity to totalPodsCount.
						allocatablePodsCount = Integer.parseInt(jo_allocatable.getString("pods"));
						totalPodsCount += allocatablePodsCount;
						
						// Percentage is left at 0 when either count is 0 or less; 30 pods on a
						// node allowing 110 gives about 27.27.
						if (!(usedPodsCount <= 0 || allocatablePodsCount <= 0)) {
							PodsCountPercentage = ((double) usedPodsCount / allocatablePodsCount) * 100;
						}
						openShiftData.append(PodsCountPercentage).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.cpuProcessorDetails(jo_allocatable.getString("cpu"))).append("\t|");
						openShiftData.append(allocatablePodsCount).append("\t|");
						// Quantities such as allocatable memory are converted to bytes before
						// formatting with memoryConvertion(3, ...).
						long memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_allocatable.getString("memory"));
						openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)).append("\t|");
						if (jo_allocatable.has("ephemeral-storage")) {
							memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_allocatable.getString("ephemeral-storage"));
							openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte) + "\t|");
						}
						else {
							openShiftData.append("-\t|");
						}
						JSONArray ja_address = jo_status.getJSONArray("addresses");
						String ipAddress = "-";
						String hostname = "-";
						
						// If several addresses share a type, the last one wins; "-" stays when
						// none is listed.
						for (int j = 0; j < ja_address.length(); j++) {
							
							JSONObject jo_address = ja_address.getJSONObject(j);
							String type = jo_address.getString("type");
							
							if (type.equalsIgnoreCase("InternalIP")) {
								ipAddress = jo_address.getString("address");
							}
							else if (type.equalsIgnoreCase("Hostname")) {
								hostname = jo_address.getString("address");
							}
						}
						openShiftData.append(ipAddress).append("\t|");
						openShiftData.append(hostname).append("\t|");
						JSONArray ja_conditions = jo_status.getJSONArray("conditions");
						// Writes the four request and limit columns, which must come before the
						// availability and condition columns to match the header.
						appendNodeMemoryAndCPUDetails(nodeName);
						// Per-node state must be reset before appendNodeConditions, or one node's
						// flags and messages would carry into the next.
						nodeCustomRC = new StringBuffer();
						nodeRowCritical = false;
						nodeRowWarning = false;
						appendNodeConditions(ja_conditions);
					}
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Services Details" + ex.getMessage() + " :: Row Number: " + i	+ "  Services Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Nodes details :: " + commandResponse.get("oc get nodes -o json"));
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table NodeDetails ends-->\n");
	}

	/**
	 * Writes CPU request, CPU limit, memory request and memory limit for a node, or four zeros
	 * when describe output gave nothing. Only the requests are added to the cluster totals behind
	 * ClusterCPUUsage and ClusterMemoryUsage.
	 */
	private void appendNodeMemoryAndCPUDetails(String nodeName) {
		try {
			
			int cpuLimit = 0;
			int cpuRequest = 0;
			int memoryLimit = 0;
			int memoryRequest = 0;
			if (nodeMemoryAndCPU.containsKey(nodeName)) {
				
				ArrayList<Integer> al = nodeMemoryAndCPU.get(nodeName);
				cpuRequest = al.get(0);
				cpuLimit = al.get(1);
				memoryRequest = al.get(2);
				memoryLimit = al.get(3);
				clusterCPUAllocated += cpuRequest;
				clusterMemoryAllocated += memoryRequest;
			}
			openShiftData.append(cpuRequest).append("\t|").append(cpuLimit).append("\t|");
			openShiftData.append(memoryRequest).append("\t|").append(memoryLimit).append("\t|");
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in NodesMemory details :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Raises the node severity for one condition type when its server config flag is on and the
	 * node reports that type. True sets critical and always adds its message; Unknown sets warning
	 * but adds a message only for the first Unknown condition seen.
	 */
	private void checkNodeConditions(String dbKeyValue, String hashMapKey) {
		
		try {
			
			if (DBUtil.getServerConfigValueasBoolean(dbKeyValue) && nodeConditions.containsKey(hashMapKey)) {

				if ("True".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
					nodeRowCritical = true;
					nodeCustomRC.append(nodeConditionMessage.get(hashMapKey)).append(", ");
				} 
				else if ("Unknown".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
					if (!nodeRowWarning) {
						nodeCustomRC.append(nodeConditionMessage.get(hashMapKey)).append(", ");
					}
					nodeRowWarning = true;
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Check Node Condition :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes the availability and condition columns for a node and, for nodes with a monitor row,
	 * applies the condition threshold. The five pressure and network checks run only when Ready is
	 * True.
	 */
	private void appendNodeConditions(JSONArray ja_conditions) {
		
		try {
			nodeConditions = new HashMap<String, String>();
			nodeConditionMessage = new HashMap<String, String>();
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			
			for (int i = 0; i < ja_conditions.length(); i++) {
				
				JSONObject jo_conditions = ja_conditions.getJSONObject(i);
				String type = jo_conditions.getString("type");
				nodeConditions.put(type, jo_conditions.getString("status"));
				// Every condition must carry type, status and message strings, or the whole method
				// falls into the catch.
				nodeConditionMessage.put(type, jo_conditions.getString("message"));
			}
			
			// Ready must be True and the node must have a monitor row; a Ready node without one
			// takes the next branch and gets no threshold update.
			if ("True".equalsIgnoreCase(nodeConditions.get("Ready")) && nodeResourceId > 0) {
				
				openShiftData.append("1").append("\t|");
				checkNodeConditions("am.OpenShift.memoryPressure", "MemoryPressure");
				checkNodeConditions("am.OpenShift.diskPressure", "DiskPressure");
				checkNodeConditions("am.OpenShift.pidPressure", "PIDPressure");
				checkNodeConditions("am.OpenShift.outOfDisk", "OutOfDisk");
				checkNodeConditions("am.OpenShift.network", "NetworkUnavailable");
				
				if (nodeRowCritical) {
					
					// trim drops the trailing space and substring the trailing comma, so "Memory
					// low, Disk low, " becomes "Memory low, Disk low".
					String rcMessage = nodeCustomRC.toString().trim();
					rcMessage = rcMessage.substring(0, rcMessage.length() - 1);
					openShiftData.append(rcMessage).append("\n");
					// The value passed is 1 in the critical branch, 4 in the warning branch and 5
					// when no enabled condition fired; the last call carries no message.
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 1L, System.currentTimeMillis(), rcMessage.toString());
				}
				else if (nodeRowWarning) {
					
					String rcMessage = nodeCustomRC.toString().trim();
					rcMessage = rcMessage.substring(0, rcMessage.length() - 1);
					openShiftData.append(rcMessage).append("\n");
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 4L, System.currentTimeMillis(), rcMessage.toString());
				}
				else {
					openShiftData.append(" \n");
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 5L, System.currentTimeMillis());
				}
			}
			else if ("True".equalsIgnoreCase(nodeConditions.get("Ready"))) {
				openShiftData.append("1").append("\t| \n");
			}
			else {
				// Ready False, Unknown or missing all report 0 with a blank condition column.
				openShiftData.append("0\t| \n");
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Node Condition details :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes one ServiceDetails row per service.
	 */
	private void appendServicesDetails() {
		
		openShiftData.append("<--table ServiceDetails starts-->\n");
		openShiftData.append("ServiceName\t|ServiceUuid\t|ServiceNamespace\t|ServiceCreatedTime\t|ServiceType\t|ServiceClusterIP\t|ServicePorts\t|ServiceApplication" + "\n");
		if (commandResponse.containsKey("oc get services -o json --all-namespaces")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get services -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_spec = jo_items.getJSONObject("spec");
						
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name")).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "type")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "clusterIP")).append("\t|");
						// Ports are required; each is written as "port/protocol" joined by commas,
						// e.g. "80/TCP,443/TCP", or "-" when the list is empty.
						JSONArray ja_port = jo_spec.getJSONArray("ports");
						
						if (ja_port.length() > 0) {
							
							for (int j = 0; j < ja_port.length(); j++) {
								JSONObject jo_port = ja_port.getJSONObject(j);
								if (j != 0) {
									openShiftData.append(",");
								}
								openShiftData.append(jo_port.getString("port")).append("/");
								openShiftData.append(jo_port.getString("protocol"));
							}
							openShiftData.append("\t|");
						}
						else {
							openShiftData.append("-\t|");
						}
						
						// The app label is preferred over k8s-app; "-" when neither label exists.
						if (jo_metadata.has("labels")) {
							JSONObject jo_app = jo_metadata.getJSONObject("labels");
							if (jo_app.has("app")) {
								openShiftData.append(jo_app.getString("app") + "\n");
							}
							else if (jo_app.has("k8s-app")) {
								openShiftData.append(jo_app.getString("k8s-app") + "\n");}
							else{
								openShiftData.append("-\n");
							}
						}
						else {
							openShiftData.append("-\n");
						}
					}
					catch (Exception ex) {
						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Services Details" + ex.getMessage() + " :: Row Number: " + i + "  Services Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Services details :: " + commandResponse.get("oc get services -o json --all-namespaces").toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ServiceDetails ends-->\n");
	}

	/**
	 * Writes one DeploymentDetails row per deployment, with its current replica set taken from the
	 * describe output.
	 */
	private void appendDeploymentDetails() {
		
		openShiftData.append("<--table DeploymentDetails starts-->\n");
		openShiftData.append("DeploymentName\t|DeploymentUuid\t|display name\t|DeploymentNamespace\t|DeploymentReplicaSet\t|DeploymentReplicaCount\t|DeploymentRunningReplica\t|DeploymentAvailableReplica\t|DeploymentAvailability" + "\n");
		if (commandResponse.containsKey("oc get deployments -o json --all-namespaces")) {
			try {

				// Builds the replicaSet map first; appendRSDetails also depends on it.
				getReplicasetDetails();
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get deployments -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					// Default when the deployment has no Available condition; when several exist,
					// the last one wins.
					String availabilityStatus = "False";
					JSONObject jo_items = ja_items.getJSONObject(i);
					
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						String deploymentName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
						openShiftData.append(deploymentName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						// The name fills both the name and display name columns.
						openShiftData.append(deploymentName).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace")).append("\t|");
						
						// The map is keyed by name alone, so deployments with the same name in
						// different namespaces share one entry.
						if (replicaSet.containsKey(deploymentName)) {
							openShiftData.append(replicaSet.get(deploymentName)).append("\t|");
						}
						else {
							openShiftData.append("-\t|");
						}
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas")).append("\t|");
						JSONArray ja_availability = jo_status.getJSONArray("conditions");
						
						for (int j = 0; j < ja_availability.length(); j++) {
							JSONObject jo_availability = ja_availability.getJSONObject(j);
							if ("Available".equalsIgnoreCase(jo_availability.getString("type"))) {
								availabilityStatus = jo_availability.getString("status");
							}
						}
						openShiftData.append(availabilityStatus).append("\n");
					}
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Deployment Details" + ex.getMessage() + " :: Row Number: " + i + "  Deployment Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Deployment details :: " + commandResponse.get("oc get deployments -o json --all-namespaces"));
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table DeploymentDetails ends-->\n");
	}

	/**
	 * Pairs each line of replicaSetResponse with the next line containing "NewReplicaSet:",
	 * skipping lines in between. The replica set name is the text between the first space and "(",
	 * so "NewReplicaSet: web-5d8f (3/3 replicas created)" gives "web-5d8f". When the response is
	 * absent or a pair is incomplete, the outer catch stops the walk.
	 */
	private void getReplicasetDetails() {
		
		try {
			
			Iterator<String> itr = replicaSetResponse.iterator();
			String replicaSetkey,deploymentKey;
			while (itr.hasNext()) {
				deploymentKey = itr.next();
				replicaSetkey = itr.next();
				while (true) {
					if (replicaSetkey.contains("NewReplicaSet:")) {
						break;
					}
					else {
						replicaSetkey = itr.next();
					}
				}
				try {
					
					String deploymentName = deploymentKey.substring(replicaSetkey.indexOf(" ")).trim();
					String replicaSetValue = replicaSetkey.substring(replicaSetkey.indexOf(" "), replicaSetkey.indexOf("(")).trim();
					replicaSet.put(deploymentName, replicaSetValue);
				}
				catch (Exception ex) {

					AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Getting ReplicaSet details :: " + replicaSetkey);
					ex.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Getting ReplicaSet details");
			e.printStackTrace();
		}
	}

	private void appendJobDetails(){
		
		openShiftData.append("<--table JobDetails starts-->\n");
		openShiftData.append("JobName\t|JobUuid\t|display name\t|JobNamespace\t|JobStartTime\t|JobCompletionTime\t|JobSuccessful\t|JobCompletions\t|JobParallelism" + "\n");
		if (commandResponse.containsKey("oc get jobs -o json --all-namespaces")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get jobs -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					String startDate = "-";
					String completionDate = "-";
					double jobCompletionTime = 0;
					
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_spec = jo_items.getJSONObject("spec");
						String jobName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
						openShiftData.append(jobName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(jobName).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace")).append("\t|");
						
						// Duration is computed only when both start and completion times exist;
						// otherwise the JobCompletionTime column holds 0 rather than a date.
						if (jo_status.has("startTime")) {
							
							startDate = KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime"));
							if (jo_status.has("completionTime")) {
								completionDate = KubernetesMonitorUtil.dateFormat(jo_status.getString("completionTime"));
								jobCompletionTime = KubernetesMonitorUtil.getTimeDifference(startDate, completionDate);
							}
						}
						
						openShiftData.append(startDate).append("\t|");
						openShiftData.append(jobCompletionTime).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "succeeded")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "completions")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "parallelism")).append("\n");
					}
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Job Details" + ex.getMessage() + " :: Row Number: " + i + "  Job Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Job details :: " + commandResponse.get("oc get jobs -o json --all-namespaces"));
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table JobDetails ends-->\n");
	}

	/**
	 * Writes one ReplicationControllerDetails row per replication controller.
	 */
	private void appendRCDetails() {

		openShiftData.append("<--table ReplicationControllerDetails starts-->\n");
		openShiftData.append("RCName\t|RCUuid\t|display name\t|RCNamespace\t|RCReplicaCount\t|RCRunningReplica\t|RCAvailableReplica" + "\n");
		if (commandResponse.containsKey("oc get replicationcontroller -o json --all-namespaces")) {
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get replicationcontroller -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						String rcName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
						openShiftData.append(rcName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(rcName).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas")).append("\n");
					}
					catch (Exception ex) {
						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in ReplicationController Details" + ex.getMessage() + " :: Row Number: " + i + "  RC Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in ReplicationController details :: " + commandResponse.get("oc get replicationcontroller -o json --all-namespaces"));
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ReplicationControllerDetails ends-->\n");
	}

	/**
	 * Writes ReplicaSetDetails rows; a skipped replica set writes nothing, and the name match
	 * ignores namespace.
	 */
	private void appendRSDetails() {

		openShiftData.append("<--table ReplicaSetDetails starts-->\n");
		openShiftData.append("RSName\t|RSUuid\t|display name\t|RSNamespace\t|RSReplicaCount\t|RSRunningReplica\t|RSAvailableReplica" + "\n");
		if (commandResponse.containsKey("oc get replicaset -o json --all-namespaces")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get replicaset -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						String rsName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
						
						// replica sets already shown as a deployment's current replica set are skipped
						if (!replicaSet.containsValue(rsName)) {

							openShiftData.append(rsName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(rsName).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas")).append("\n");
						}
					}
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in ReplicaSet Details" + ex.getMessage() + " :: Row Number: " + i + "  RS Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in ReplicaSet details :: " + commandResponse.get("oc get replicaset -o json --all-namespaces"));
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ReplicaSetDetails ends-->\n");
	}

	private void appendPVCDetails() {
		
		openShiftData.append("<--table PersistentVolumesClaimDetails starts-->\n");
		openShiftData.append("PVCName\t|PVCUuid\t|display name\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCCapacity\t|PVCRequest" + "\n");
		if (commandResponse.containsKey("oc get persistentvolumeclaims -o json --all-namespaces")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get persistentvolumeclaims -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_spec = jo_items.getJSONObject("spec");
						// Name, namespace and phase are read with getString, so a claim missing
						// any of them goes to the row catch.
						String pvcName = jo_metadata.getString("name");
						openShiftData.append(pvcName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(pvcName).append("\t|");
						openShiftData.append(jo_metadata.getString("namespace")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
						openShiftData.append(jo_status.getString("phase")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "storageClassName")).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "volumeName")).append("\t|");
						JSONArray ja_accessMode = jo_spec.getJSONArray("accessModes");
						// Only the first access mode is shown.
						openShiftData.append(ja_accessMode.getString(0)).append("\t|");
						
						// Capacity appears only once the claim has one; otherwise the column is
						// "0".
						if (jo_status.has("capacity")) {
							
							JSONObject jo_capacity = jo_status.getJSONObject("capacity");
							long pvcCapacity = KubernetesMonitorUtil.convertingToByte(jo_capacity.getString("storage"));
							openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, pvcCapacity)).append("\t|");
						}
						else {
							openShiftData.append("0\t|");
						}
						// The storage request is required; without it the row goes to the catch.
						JSONObject ja_resources = jo_spec.getJSONObject("resources");
						JSONObject ja_requests = ja_resources.getJSONObject("requests");
						long memoryInByte = KubernetesMonitorUtil.convertingToByte(ja_requests.getString("storage"));
						openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)).append("\n");
					}
					catch (Exception ex) {
						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in PersistentvolumesClaim Details" + ex.getMessage() + " :: Row Number: " + i + "  PVC Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {

				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in PersistentvolumesClaim details :: " + commandResponse.get("oc get persistentvolumeclaims -o json --all-namespaces").toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table PersistentVolumesClaimDetails ends-->\n");
	}

	/**
	 * Writes one PodsDetails row per pod and, as side effects, sets usedPodsCount, counts pods per
	 * node and stores container statuses for the container table.
	 */
	private void appendPodsDetails() {
		
		openShiftData.append("<--table PodsDetails starts-->\n");
		openShiftData.append("PodsName\t|PodsUuid\t|display name\t|PodsNamespace\t|PodsNodeName\t|PodsApp\t|PodsType\t|PodsStatus\t|PodsPVC\t|PodsStartTime\t|PodsCreatedTime\t|ContainersCount\t|PodsCPURequest\t|PodsCPULimit\t|PodsMemoryRequest\t|PodsMemoryLimit\t|PodsIPAddress" + "\n");
		if (commandResponse.containsKey("oc get pods -o json --all-namespaces")) {
			try {
				
				JSONObject jsonObj = new JSONObject(commandResponse.get("oc get pods -o json --all-namespaces"));
				JSONArray ja_items = jsonObj.getJSONArray("items");
				// Counts every pod returned, in any phase.
				usedPodsCount = ja_items.length();
				
				for (int i = 0; i < ja_items.length(); i++) {
					
					JSONObject jo_items = ja_items.getJSONObject(i);
					
					try {
						
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_spec = jo_items.getJSONObject("spec");
						String podsApp = "-";
						String podsName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
						String podsNamespace = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");
						
						openShiftData.append(podsName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(podsName).append("\t|");
						openShiftData.append(podsNamespace).append("\t|");	
						String nodeName = KubernetesMonitorUtil.JSONNullCheck(jo_spec, "nodeName");
						openShiftData.append(nodeName).append("\t|");
						
						// Counts pods per node name for the NodeDetails pod columns.
						if (podsCount.containsKey(nodeName)) {
							int temp = podsCount.get(nodeName);
							podsCount.put(nodeName, temp+1);	
						}
						else{
							podsCount.put(nodeName, 1);
						}
						
						if (jo_metadata.has("labels")) {
							
							JSONObject jo_app = jo_metadata.getJSONObject("labels");
							if (jo_app.has("app")) {
								
								podsApp = jo_app.getString("app");
							}
							else if (jo_app.has("k8s-app")) {
								podsApp = jo_app.getString("k8s-app");
							}
						}
						openShiftData.append(podsApp).append("\t|");
						if (jo_metadata.has("ownerReferences")) {
							
							JSONArray ja_type = jo_metadata.getJSONArray("ownerReferences");
							if(ja_type.length() > 0){
								// The kind of the first owner reference is used as the pod type.
								JSONObject jo_type = ja_type.getJSONObject(0);
								openShiftData.append(jo_type.getString("kind")).append("\t|");
							}
						}
						else {
							openShiftData.append("-\t|");
						}
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "phase")).append("\t|");
						JSONArray ja_volume = jo_spec.getJSONArray("volumes");
						boolean pvcValue = false;
						
						// Only the first volume backed by a claim is shown.
						for (int j = 0; j < ja_volume.length(); j++) {
							
							JSONObject jo_volume = ja_volume.getJSONObject(j);
							if (jo_volume.has("persistentVolumeClaim")) {
								JSONObject jo_pvc = jo_volume.getJSONObject("persistentVolumeClaim");
								openShiftData.append(jo_pvc.getString("claimName")).append("\t|");
								pvcValue = true;
								break;
							}
						}
						if (!pvcValue) {
							openShiftData.append("-\t|");
						}
						if (jo_status.has("startTime")) {
							openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime"))).append("\t|");
						}
						else {
							openShiftData.append("-\t|");
						}
						
						if (jo_metadata.has("creationTimestamp")) {
							openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
						}
						else {
							openShiftData.append("-\t|");
						}
						
						// Container statuses are preferred and saved for appendContainerDetails;
						// pods without them fall back to the spec's container count and get no
						// container rows.
						if (jo_status.has("containerStatuses")) {
							
							JSONArray ja_containerStatus = jo_status.getJSONArray("containerStatuses");
							openShiftData.append(ja_containerStatus.length()).append("\t|");
							containerResponse.put(podsName, ja_containerStatus);
						}
						else if (jo_spec.has("containers")) {
							
							JSONArray ja_containers = jo_spec.getJSONArray("containers");
							openShiftData.append(ja_containers.length()).append("\t|");
						}
						else{
							openShiftData.append("0\t|");
						}
						// This "namespace/pod" key matches the one getPodMemoryDetails builds from
						// the first two describe columns.
						appendPodsMemoryAndCPUDetails(podsNamespace + "/" + podsName);
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "podIP")).append("\n");
					}
					catch (Exception ex) {
						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Pods Details" + ex.getMessage() + " :: Row Number: " + i + "  Pods Response for that row: " + jo_items.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Pods details :: " + commandResponse.get("oc get pods -o json --all-namespaces").toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table PodsDetails ends-->\n");
	}

	/**
	 * Writes one ContainerDetails row per saved container status. HashMap iteration means pods
	 * appear in no fixed order.
	 */
	private void appendContainerDetails() {
		
		String podsName = null;
		JSONArray ja_containerStatus = null;
		openShiftData.append("<--table ContainerDetails starts-->\n");
		openShiftData.append("ContainerId\t|ContainerName\t|display name\t|ContainerImage\t|ContainerPodsName\t|ContainerStatus\t|ContainerStartedTime\t|ContainerRestartCount" + "\n");
		
		for (Map.Entry<String, JSONArray> m : containerResponse.entrySet()) {
			
			try {
				
				podsName = m.getKey();
				ja_containerStatus = m.getValue();
				
				for (int i = 0; i < ja_containerStatus.length(); i++) {
					JSONObject jo_containerStatus = ja_containerStatus.getJSONObject(i);
					
					try {
						
						openShiftData.append(jo_containerStatus.getString("containerID")).append("\t|");
						String containerName = jo_containerStatus.getString("name");
						openShiftData.append(containerName).append("\t|");
						openShiftData.append(containerName).append("\t|");
						openShiftData.append(jo_containerStatus.getString("image")).append("\t|");
						openShiftData.append(podsName).append("\t|");
						
						if (jo_containerStatus.has("state")) {
							
							JSONObject jo_status = jo_containerStatus.getJSONObject("state");
							// Running gives "Running" and its start time; terminated gives its
							// reason and start time, or "Terminated" and "-"; waiting gives its
							// reason or "Waiting", with "-" for time.
							if (jo_status.has("running")) {
								JSONObject jo_running = jo_status.getJSONObject("running");
								openShiftData.append("Running\t|");
								openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_running.getString("startedAt"))).append("\t|");
							}
							else if (jo_status.has("terminated")) {
								
								JSONObject jo_terminated = jo_status.getJSONObject("terminated");
								if (jo_terminated.has("reason")) {
									openShiftData.append(jo_terminated.getString("reason")).append("\t|");
									
									if (jo_terminated.has("startedAt")) {
										openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_terminated.getString("startedAt"))).append("\t|");
									}
									else {
										openShiftData.append("-\t|");
									}
								}
								else {
									openShiftData.append("Terminated\t|-\t|");
								}
							}
							else if (jo_status.has("waiting")) {
								
								JSONObject jo_waiting = jo_status.getJSONObject("waiting");
								if (jo_waiting.has("reason")) {
									openShiftData.append(jo_waiting.getString("reason")).append("\t|").append("-\t|");
								}
								else {
									openShiftData.append("Waiting\t|-\t|");
								}
							}
						}
						else {
							openShiftData.append("-\t|-\t|");
						}
						// restartCount is read with getString; a failure here goes to the row
						// catch.
						openShiftData.append(jo_containerStatus.getString("restartCount")).append("\n");
					}
					catch (Exception ex) {
						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Container Details" + ex.getMessage() + " :: Row Number: " + i + "  Container Response for that row: " + jo_containerStatus.toString());
						ex.printStackTrace();
					}
				}
			}
			catch (Exception e) {
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Container details :: " + containerResponse.toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ContainerDetails ends-->\n");
	}

	/**
	 * Writes every stored value for the pod as a column, or four zeros when describe output had no
	 * row for it.
	 */
	private void appendPodsMemoryAndCPUDetails(String podsValue) {
		
		try {
			
			if (podsMemoryAndCPU.containsKey(podsValue)) {
				
				ArrayList<Integer> al = podsMemoryAndCPU.get(podsValue);
				Iterator<Integer> itr = al.iterator();
				
				while (itr.hasNext()) {
					openShiftData.append(itr.next()).append("\t|");
				}
			}
			else {
				openShiftData.append("0\t|0\t|0\t|0\t|");
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in PodsMemory details");
			e.printStackTrace();
		}
	}

	// Parses the "oc describe nodes" output for per-node and per-pod resource requests and limits
	private void nodeResponseDetails() {

		try {
			
			Iterator<String> itr = this.nodeResponse.iterator();
			String nodeName = null;
			while (itr.hasNext()) {
				
				String nodeResponse = itr.next();
				// A "Name:" line sets the node to which the following resource sections are
				// attributed; after collapsing spaces, the second token is the name.
				if (nodeResponse.contains("Name:")) {
					
					nodeResponse = nodeResponse.trim().replaceAll(" +", " ");
					String[] node = nodeResponse.split(" ");
					nodeName = node[1].trim();
				}
				else if ((nodeResponse.contains("Resource")) && (nodeResponse.contains("Requests")) && (nodeResponse.contains("Limits"))) {
					
					// Skips the separator below the header; the next two lines are the CPU row and
					// the memory row.
					itr.next();
					ArrayList<Integer> nodeMemoryAndCPUValue = new ArrayList<Integer>();
					String cpuValue = itr.next();
					String memoryValue = itr.next();
					cpuValue = cpuValue.trim().replaceAll(" +", " ");
					if (cpuValue != null) {
						nodeMemoryAndCPUValue = getAllocatedResourceDetail(cpuValue, nodeMemoryAndCPUValue);
					}
					memoryValue = memoryValue.trim().replaceAll(" +", " ");
					if (memoryValue != null) {
						nodeMemoryAndCPUValue = getAllocatedResourceDetail(memoryValue, nodeMemoryAndCPUValue);
					}
					nodeMemoryAndCPU.put(nodeName, nodeMemoryAndCPUValue);
				}
				else if ((nodeResponse.contains("CPU Requests")) && (nodeResponse.contains("CPU Limits")) && (nodeResponse.contains("Memory Requests")) && (nodeResponse.contains("Memory Limits"))) {
					
					// A layout with all four figures on one row under a single header.
					itr.next();
					ArrayList<Integer> nodeMemoryAndCPUValue = new ArrayList<Integer>();
					String resourceValue = itr.next();
					resourceValue = resourceValue.trim().replaceAll(" +", " ");
					if (resourceValue != null) {
						nodeMemoryAndCPUValue = getAllocatedResourceDetail(resourceValue, nodeMemoryAndCPUValue);
					}
					nodeMemoryAndCPU.put(nodeName, nodeMemoryAndCPUValue);
				}
				else if (nodeResponse.contains("Non-terminated Pods:")) {
					
					// Skips the pod table's header and separator, then reads rows until the exact
					// line "Allocated resources:".
					itr.next();
					itr.next();
					
					while (itr.hasNext()) {
						
						String podsValue = itr.next();
						if ("Allocated resources:".equalsIgnoreCase(podsValue)) {
							break;
						}
						podsValue = podsValue.trim().replaceAll(" +", " ");
						// Pod rows with 10 or 11 fields are stored in podsMemoryAndCPU; the
						// returned list is not needed here.
						getAllocatedResourceDetail(podsValue, new ArrayList<Integer>());
					}
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Describe Nodes :: " + this.nodeResponse.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Splits a collapsed describe line on single spaces. Other lines feed each token to
	 * getPercentageValue, which builds up the value list that is returned.
	 */
	private ArrayList<Integer> getAllocatedResourceDetail(String nodeValue, ArrayList<Integer> memoryAndCPUValue) {
		
		try {
			
			String[] nodeArrayValue = nodeValue.split(" ");
			
			// rows with 10 or 11 columns are pod rows (namespace, name, requests/limits)
			if (nodeArrayValue.length == 11 || nodeArrayValue.length == 10) {
				getPodMemoryDetails(nodeArrayValue, memoryAndCPUValue);
			}
			else {
				
				for (int i = 0; i < nodeArrayValue.length; i++) {
					memoryAndCPUValue = KubernetesMonitorUtil.getPercentageValue(nodeArrayValue[i], memoryAndCPUValue);
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Node Memory Details :: " + e.getMessage());
			e.printStackTrace();
		}
		return memoryAndCPUValue;
	}

	private void getPodMemoryDetails(String[] pods, ArrayList<Integer> memoryAndCPUValue) {
		
		try {
			// Key is "namespace/pod" from the first two columns; each token is then offered to
			// getPercentageValue to collect the values.
			String podsName = pods[0] + "/" + pods[1];
			for (int i = 0; i < pods.length; i++) {
				memoryAndCPUValue = KubernetesMonitorUtil.getPercentageValue(pods[i], memoryAndCPUValue);
			}
			podsMemoryAndCPU.put(podsName, memoryAndCPUValue);
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Pods Memory Details :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Runs one CLI session and files the outputs into fields. checkAuth runs only login and
	 * logout; otherwise login, then either the single action command or every ocCommands entry,
	 * then logout. It returns commandResponse in all modes.
	 */
	private HashMap<String, String> cliCommand(boolean checkAuth, boolean manageAction) {
		try {
			
			CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
			cliDC.initialize(cliProps);
			
			Hashtable<String, Vector<String>> commandsList = new Hashtable<String, Vector<String>>();
			// Collection and action modes put the login command inside a vector under
			// "Login_Command", unlike checkAuth mode, which keys it by its own text.
			if (!checkAuth) {
				
				Vector<String> login = new Vector<String>();
				login.add(loginCommand);
				commandsList.put("Login_Command", login);
				if(manageAction){
					commandsList.put(ocActionCommand, new Vector<String>());
				}
				else{
					// Copies the shared table's entries into this call's table so the static one
					// is not modified.
					commandsList.putAll(ocCommands);
				}
			} 
			else {
				commandsList.put(loginCommand, new Vector<String>());
			}
			Vector<String> logout = new Vector<String>();
			logout.add("oc logout");
			commandsList.put("Logout_Command", logout);
			Hashtable<?, ?> cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);
			
			// Releases the cluster as soon as the commands have run, before parsing, so a waiting
			// run can start; the auth check keeps it because callMain still holds the run.
			if(hasEntry(resourceId) && !checkAuth){
				removeEntry(resourceId);
			}
			
			if (!cliCommandsResult.containsKey("ErrorMsg")) {
				
				Set<String> keys = (Set<String>) cliCommandsResult.keySet();
				for (String command : keys) {
					
					// Describe nodes output is kept as raw lines for nodeResponseDetails; every
					// other collection output is joined into one string.
					if (command.equalsIgnoreCase("oc describe nodes") && !manageAction) {
						nodeResponse = (Vector<String>) cliCommandsResult.get(command);
					} 
					else if (command.equalsIgnoreCase("oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:'")) {
						replicaSetResponse = (Vector<String>) cliCommandsResult.get(command);
					} 
					else if(command.contains("describe") && manageAction) {
						describeActionResponse.put(childActionResourceId, (Vector<String>) cliCommandsResult.get(command));
					}
					else if(manageAction){
						actionCommandResponse.put(command, KubernetesMonitorUtil.cmdOutputInString((List) cliCommandsResult.get(command)));
					}
					else{
						commandResponse.put(command, KubernetesMonitorUtil.cmdOutputInString((List) cliCommandsResult.get(command)));
					}
				}
			}
			else if(cliCommandsResult.containsKey("ErrorMsg") && manageAction){
				actionCommandResponse.put("ErrorMsg", cliCommandsResult.get("ErrorMsg").toString());
			}
			else if(cliCommandsResult.containsKey("ErrorMsg")){
				commandResponse.put("ErrorMsg", cliCommandsResult.get("ErrorMsg").toString());
			}
		}
		catch (Exception e) {
			// Also released on failure, so a waiting run is not held until threadSleep's limit.
			if(hasEntry(resourceId) && !checkAuth){
				removeEntry(resourceId);
			}
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in CLI Response :: " + e.getMessage());
			e.printStackTrace();
		}
		return commandResponse;
	}

	/**
	 * Builds ocActionCommand for one object and returns a map from its display name to its id.
	 * Example: delete on Job "backup" in namespace "ops" gives oc delete Job 'backup' -n 'ops'.
	 * Node commands get no namespace; for unrecognised types the attribute id stays 0.
	 */
	private HashMap<String, Long> setActionCommands(long resourceId, String action, String resourceType) {
		
		int actionAttributeId = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, Long> actionDetails = new HashMap<String, Long>();
		
		if("Deployment".equalsIgnoreCase(resourceType)){
			actionAttributeId = DEPLOYMENT_NAMESPACE_ATTRIBUTE_ID;
		}
		else if("Job".equalsIgnoreCase(resourceType)){
			actionAttributeId = JOB_NAMESPACE_ATTRIBUTE_ID;
		}
		else if("ReplicationController".equalsIgnoreCase(resourceType)){
			actionAttributeId = RC_NAMESPACE_ATTRIBUTE_ID;
		}
		else if("ReplicaSet".equalsIgnoreCase(resourceType)){
			actionAttributeId = RS_NAMESPACE_ATTRIBUTE_ID;
		}
		try {
			String instanceName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceId));
			// performAction later finds the id by this display name.
			actionDetails.put(instanceName, resourceId);
			ocActionCommand = "oc " + action + " " + resourceType + " " + shellQuote(instanceName);
			if (!resourceType.equalsIgnoreCase("Node")) {
				String namespace = DBUtil.getConfigurationDetails(String.valueOf(resourceId), String.valueOf(actionAttributeId));
				ocActionCommand = ocActionCommand + " -n " + shellQuote(namespace);
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in setActionCommands :: " + e.getMessage());
			e.printStackTrace();
		}

		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return actionDetails;
	}

	/**
	 * Resolves the object's parent cluster and registers it in the in-progress list, returning
	 * false at once, without waiting, if it is busy. It then loads the cluster's stored arguments
	 * to build the connection settings and login command; if that fails, the registration is
	 * released.
	 */
	private Boolean setActionSessions(long resourceID) {
		
		boolean registered = false;
		try {
			
			String parentId = " ";
			int childID = (int) resourceID;
			parentId = DBUtil.getParentID(childID, "OpenShift");
			// Action logs and the in-progress entry use the parent cluster id from here on.
			resourceId = actionResourceId = Long.parseLong(parentId);
			
			if (!addIfAbsent(actionResourceId)) {
				return false;
			}
			registered = true;
			childActionResourceId = resourceID;
			Properties props = NewMonitorUtil.getArgsasProps("OpenShift", parentId);
			hostName = (String) props.getProperty("HostName");
			ocUserName = (String) props.getProperty("OSUsername");
			ocPassword = (String) props.getProperty("OSPassword");
			cliProps = KubernetesMonitorUtil.setCLIProperty(props);
			loginCommand = "oc login -u " + shellQuote(ocUserName) + " -p " + shellQuote(ocPassword);
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceID + " Exception in setActionSessions :: " + e.getMessage());
			e.printStackTrace();
			if (registered) {
				removeEntry(actionResourceId);
			}
			return false;
		}
		return true;
	}

	/**
	 * Runs one action and returns results keyed by display name, each with DisplayName,
	 * ResourceID, Result, Message and ErrorMsg. A busy cluster gives one failure entry for the
	 * cluster instead.
	 */
	public HashMap<String, HashMap<String, String>> performAction(long resourceId, String action, String resourceType) {
		
		HashMap<String, HashMap<String, String>> actionResponse = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> instanceResponse = null;
		String instanceName = null;
		String displayName = null;
		String errorMessage = null;
		HashMap<String, Long> actionDetails;
		
		try {
			
			// Fresh per call so errors and outputs from an earlier action do not leak in.
			actionCommandResponse = new HashMap<String, String>();
			
			if(setActionSessions(resourceId)){
				
				actionDetails = setActionCommands(resourceId, action, resourceType);
				cliCommand(false, true);
				
				// For delete, each command output is checked. The fourth space-separated token is
				// the quoted name, so "oc delete Job 'backup' -n 'ops'" yields "backup", and
				// success needs the output to contain "deleted" and that name.
				if(!actionCommandResponse.containsKey("ErrorMsg") && action.equalsIgnoreCase("delete")){
					
					for (Map.Entry<String, String> m : actionCommandResponse.entrySet()) {
						
						instanceResponse = new HashMap<String, String>();
						String command = m.getKey();
						String response = m.getValue();
						String[] commandParts = command.split(" ");
						String targetName = commandParts[3].replace("'", "");
						
						if (response.contains("deleted") && response.contains(targetName)) {
							instanceResponse.put("Result", ACTION_SUCCESS_MSG);
							instanceResponse.put("Message", response);
						}
						else {
							instanceResponse.put("Result", ACTION_FAIL_MSG);
							instanceResponse.put("Message", response);
						}
						instanceResponse.put("DisplayName", targetName);
						instanceResponse.put("ResourceID", actionDetails.get(targetName).toString());
						instanceResponse.put("ErrorMsg", "false");
						actionResponse.put(targetName, instanceResponse);
					}
				}
				else if(!actionCommandResponse.containsKey("ErrorMsg") && action.equalsIgnoreCase("describe")){
					
					for (Map.Entry<String, Long> m : actionDetails.entrySet()) {
						
						instanceResponse = new HashMap<String, String>();
						instanceName = m.getKey();
						long resId = m.getValue();

						instanceResponse.put("DisplayName", instanceName);
						instanceResponse.put("ResourceID", String.valueOf(resId));
						instanceResponse.put("Result", ACTION_SUCCESS_MSG);
						instanceResponse.put("Message", "Successful");
						instanceResponse.put("ErrorMsg", "false");
						actionResponse.put(instanceName, instanceResponse);
					}
				}
				else{
					
					for (Map.Entry<String, Long> m : actionDetails.entrySet()) {
						
						instanceResponse = new HashMap<String, String>();
						instanceName = m.getKey();
						long resId = m.getValue();

						instanceResponse.put("DisplayName", instanceName);
						instanceResponse.put("ResourceID", String.valueOf(resId));
						instanceResponse.put("Result", ACTION_FAIL_MSG);
						errorMessage = actionCommandResponse.get("ErrorMsg");
						instanceResponse.put("Message", errorMessage);
						instanceResponse.put("ErrorMsg", "true");
						actionResponse.put(instanceName, instanceResponse);
					}
				}
			}
			else{
				
				// Busy path: the failure is reported against the parent cluster, whose id
				// setActionSessions stored.
				displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(actionResourceId));
				instanceResponse = new HashMap<String, String>();
				instanceResponse.put("DisplayName", displayName);
				instanceResponse.put("ResourceID", String.valueOf(actionResourceId));
				instanceResponse.put("Result", ACTION_FAIL_MSG);
				errorMessage = FormatUtil.getString("am.webclient.OpenShift.actions.terminated.text", new String [] {action, resourceType, displayName});
				instanceResponse.put("Message", errorMessage);
				instanceResponse.put("ErrorMsg", "true");
				actionResponse.put(displayName, instanceResponse);
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in performAction :: " + e.getMessage());
			e.printStackTrace();
		}
		return actionResponse;
	}

	/**
	 * Registers the cluster for collection, waiting in threadSleep if another run already holds
	 * it.
	 */
	private void checkResourceIdAction() {
	
		try {
			
			if(!addIfAbsent(resourceId)){
				threadSleep();
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in checkResourceIdAction :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// Waits in 5 second steps until the running collection or action ends, at most twice the timeout
	private void threadSleep() {
		// With timeout 60 the limit is 120, and since the check follows each sleep, the takeover
		// happens after 25 sleeps (125 s); with timeout 0 it happens after one sleep.
		try {
			
			int sleepSec = 0;
			int maxSleepSec = dcTimeout*2;
			
			while(true) {
				
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Making this Thread to Sleep for 5 Seconds total sleep seconds :: " + sleepSec);
				Thread.sleep(5000);
				sleepSec = sleepSec+5;
				if(sleepSec > maxSleepSec) {
					// Past the limit, the other run's entry is removed and this run registers
					// itself anyway.
					removeEntry(resourceId);
					addIfAbsent(resourceId);
					break;
				}
				else if(addIfAbsent(resourceId)) {
					break;
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in threadSleep :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// Wraps a value in single quotes so the shell passes it to oc as one literal argument
	private static String shellQuote(String value) {
		// An embedded quote closes, escapes and reopens the quoting, e.g. it's becomes 'it'\''s';
		// null becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Check and add run under the list's lock, so only one caller can claim an id.
	 */
	private static boolean addIfAbsent(long id) {
		synchronized (dcResourceDetails) {
			if (dcResourceDetails.contains(id)) {
				return false;
			}
			return dcResourceDetails.add(id);
		}
	}

	private static boolean removeEntry(long id) {
		synchronized (dcResourceDetails) {
			// Long.valueOf selects remove(Object); a plain long would widen to nothing and call
			// remove(int index) instead.
			return dcResourceDetails.remove(Long.valueOf(id));
		}
	}

	private static boolean hasEntry(long id) {
		synchronized (dcResourceDetails) {
			return dcResourceDetails.contains(id);
		}
	}

	/**
	 * Returns the stored describe lines for an object id, or an empty vector when none were
	 * stored.
	 */
	public static Vector<String> getDescribeInstanceResponse(long resourceId){
		
		if(describeActionResponse.containsKey(resourceId)){
			return describeActionResponse.get(resourceId);
		}
		return new Vector<String>();
	}
}
