/*
 * Collects the state of an OpenShift cluster for a poller and runs delete or describe actions on
 * its child resources. callMain claims the resource id in the static dcResourceDetails list, logs
 * in through CheckAuthentication, can fetch REST API data, then runs oc commands whose outputs are
 * stored in commandResponse under the exact command string. The append methods turn those outputs
 * into key=value lines and tab-pipe tables in openShiftData. Their order matters, because earlier
 * methods fill maps that later ones read. performAction reuses the same CLI path with one action
 * command and the parent monitor's credentials.
 */
package com.calvodex.appmanager.vservers.openShift;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixUtil;
import com.calvodex.appmanager.vservers.util.KubernetesMonitorUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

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

/**
 * This class for accessing data from OpenShift
 */
public class OpenShiftDataCollector implements CustomDCInf, DiscoveryInterface {

	// To store availability information
	private int 				availability							= Integer.parseInt("1"); 
	/**
	 * Incremented once per parsed node row in appendNodeDetails, split by the master role label;
	 * the sum of both counts is the divisor of the cluster CPU and memory averages in callMain.
	 */
	private int					masterNodeCount							= 0;
	private int					workerNodeCount							= 0;
	/**
	 * Running totals of each node's CPU and memory request values from nodeMemoryAndCPU (list
	 * indexes 0 and 2), added in appendNodeMemoryAndCPUDetails only for nodes that have an entry
	 * there.
	 */
	private int					clusterCPUAllocated						= 0;
	private int					clusterMemoryAllocated					= 0;
	/**
	 * usedPodsCount is overwritten with the number of pod items in appendPodsDetails, while
	 * totalPodsCount accumulates each node's allocatable pods in appendNodeDetails; together they
	 * give PodsCountPercentage.
	 */
	private int					usedPodsCount							= 0;
	private int					totalPodsCount							= 0;
	/**
	 * Reset to 0 for every node row and set only when the database knows a resource named
	 * NodeDetails_<node>_<resourceId>; a positive value is what lets appendNodeConditions apply
	 * thresholds.
	 */
	private int					nodeResourceId;
	/**
	 * Read from the "timeout" property; threadSleep waits at most twice this many seconds for
	 * another run on the same resource to finish.
	 */
	private int					dcTimeout								= 0;
	/**
	 * Milliseconds taken by the login command in CheckAuthentication, reported as
	 * script_responsetime.
	 */
	private long				responseTime;
	/**
	 * The monitor resource id for data collection; on the action path setActionSessions overwrites
	 * it with the parent id, so log lines and dcResourceDetails both use the parent.
	 */
	private long				resourceId;
	/**
	 * actionResourceId is the parent monitor that owns the CLI session for an action, and
	 * childActionResourceId is the resource being acted on, used as the key for stored describe
	 * output.
	 */
	private long				actionResourceId;
	private long				childActionResourceId;
	private String 				hostName								= null;
	private String 				ocUserName								= null;
	private String 				ocPassword								= null;
	/**
	 * Status text reported as script_message; CheckAuthentication sets it, but callMain replaces
	 * it with the running message once authentication has passed.
	 */
	private String 				availmess								= null;
	/**
	 * The exact login command string; in an authentication-only run it is also the key under which
	 * its output is returned, so the lookup in CheckAuthentication must use the same string.
	 */
	private String				loginCommand							= null;
	/**
	 * Built by setActionCommands as "oc <action> <type> <name>", with a namespace flag for every
	 * type but Node, and sent as the only command in a manage-action run.
	 */
	private String 				ocActionCommand;
	/**
	 * True when the REST API supplies the get-style data, so the CLI runs only the two describe
	 * commands.
	 */
	private boolean				apiMode;
	/**
	 * Per-node flags reset before each appendNodeConditions call; critical wins over warning when
	 * both are set.
	 */
	private boolean				nodeRowCritical;
	private boolean				nodeRowWarning;

	/**
	 * Configuration attribute ids that setActionCommands passes to DBUtil.getConfigurationDetails
	 * to read the namespace of a deployment, job, replication controller or replica set.
	 */
	private static final int		DEPLOYMENT_NAMESPACE_ATTRIBUTE_ID = 19682;
	
	private static final int		JOB_NAMESPACE_ATTRIBUTE_ID = 19693;

	private static final int		RC_NAMESPACE_ATTRIBUTE_ID = 19702;

	private static final int		RS_NAMESPACE_ATTRIBUTE_ID = 19710;

	/**
	 * Attribute id under which node condition severities are recorded through AMThresholdApplier.
	 */
	private static final int		NODE_CONDITION_ATTRIBUTE_ID = 19604;

	/**
	 * Values of the "Result" entry in each per-instance map that performAction returns.
	 */
	private static final String		ACTION_SUCCESS_MSG = "Success";
	private static final String		ACTION_FAIL_MSG = "Failure";

	/**
	 * Collects the messages of the failing conditions of the node currently being parsed, each
	 * followed by ", "; it is recreated for every node row.
	 */
	private StringBuffer			nodeCustomRC;
	// To return the collected data to the poller
	private StringBuffer			openShiftData							= new StringBuffer();
	// CLI Properties
	private Properties				cliProps								= new Properties();

	// Node Describe Response
	private Vector<String>					nodeResponse;
	// Deployment Describe Response
	private Vector<String>					replicaSetResponse;
	// DC Thread Details
	private static ArrayList<Long> dcResourceDetails 		= new ArrayList<Long>();

	//Node Conditions
	private HashMap<String, String> 		nodeConditions;
	/**
	 * Condition type to message for the current node; filled beside nodeConditions so
	 * checkNodeConditions can report why a condition tripped.
	 */
	private HashMap<String, String> 		nodeConditionMessage;
	// CLI Response
	private HashMap<String, String> 		commandResponse				= new HashMap<String, String>();	
	/**
	 * Output of a manage-action run, keyed by command, or holding "ErrorMsg"; performAction must
	 * create it before calling cliCommand, which writes into it.
	 */
	private HashMap<String, String> 		actionCommandResponse;
	// Deployment ReplicaSet Details
	private HashMap<String,String>				replicaSet								= new HashMap<String,String>();
	// Pods Details
	private HashMap<String,Integer>				podsCount								= new HashMap<String,Integer>();
	// Container Details
	private HashMap<String,JSONArray>				containerResponse								= new HashMap<String,JSONArray>();
	// REST API Response
	private HashMap<String, Object>				apiResponse;
	// REST API Key list
	private static HashMap<String,String>				restAPIKey;
	// Pods Memory Details
	private HashMap<String,ArrayList<Integer>>				podsMemoryAndCPU								= new HashMap<String,ArrayList<Integer>>();
	// Node Memory Details
	private HashMap<String,ArrayList<Integer>>				nodeMemoryAndCPU								= new HashMap<String,ArrayList<Integer>>();
	// Describe action response per child resource
	private static HashMap<Long, Vector<String>>				describeActionResponse								= new HashMap<Long, Vector<String>>();
	// OpenShift CLI commands
	private static Hashtable<String, Vector<String>> ocCommands							= new Hashtable<String, Vector<String>>();
	/**
	 * The subset of commands still run through the CLI in API mode; both describe outputs are
	 * plain text and have no entry in restAPIKey.
	 */
	private static Hashtable<String, Vector<String>> ocDescribeCommands					= new Hashtable<String, Vector<String>>();

	/**
	 * Shared by all instances for REST data calls and for the API authentication check.
	 */
	private static URLDatacollectorUtil urlDC				= new URLDatacollectorUtil(AMLog.getLogLevel() == 4);

	static {
		// Each key wraps an oc command between echo start and end markers; the same string is the
		// key in commandResponse that the append methods look up, so a change here must be
		// mirrored there. The empty Vector is the value the CLI session is given with each key.
		ocCommands.put("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END", new Vector<String>());
		// The grep keeps only Name: and NewReplicaSet: lines, which getReplicasetDetails reads in
		// pairs to map each deployment to its current replica set.
		ocCommands.put("echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END", new Vector<String>());
		ocCommands.put("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END", new Vector<String>());
		// Plain-text node description parsed line by line in nodeResponseDetails for per-node and
		// per-pod resource requests and limits.
		ocCommands.put("echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END", new Vector<String>());

		ocDescribeCommands.put("echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END", new Vector<String>());
		ocDescribeCommands.put("echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END", new Vector<String>());

		// Maps the same command strings to REST paths, so in API mode each response is handed to
		// apiToCliResponse with the command key the append methods use for CLI output.
		restAPIKey = new HashMap<String,String>();
		restAPIKey.put("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END", "/oapi/v1/projects/");
		restAPIKey.put("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END", "/api/v1/componentstatuses/");
		restAPIKey.put("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END", "/api/v1/nodes/");
		restAPIKey.put("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END", "/api/v1/pods/");
		restAPIKey.put("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END", "/api/v1/services/");
		restAPIKey.put("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END", "/apis/apps/v1/deployments/");
		restAPIKey.put("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END", "/apis/apps/v1/replicasets/");
		restAPIKey.put("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END", "/api/v1/replicationcontrollers/");
		restAPIKey.put("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END", "/apis/batch/v1/jobs/");
		restAPIKey.put("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END", "/api/v1/persistentvolumeclaims/");
	}

	// Call Main Method for Datacollection
	@Override
	public String callMain(Properties props) {

		// Start of the whole collection, logged as elapsed milliseconds at the end.
		Instant startTime = Instant.now();

		// Initializing properties for data collector
		resourceId = Long.parseLong(props.getProperty("resourceid"));
		// The timeout must be read before checkResourceIdAction, because threadSleep derives its
		// wait limit from it.
		dcTimeout = Integer.parseInt(props.getProperty("timeout"));
		// Waits while another run holds this resource id, then registers this run so actions and
		// other collections on the same resource wait for it.
		checkResourceIdAction();

		// Calling the check Authentication method for validating the credentials
		Properties  authProps  = CheckAuthentication(props);

		// If authentication fails, it will return the error message to the poller
		if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
			// Authentication failure ends the run with only status lines; availability here is 0
			// if the login command ran and 1 if it never produced output.
			openShiftData.append("script_availability=" + availability + "\n");
			openShiftData.append("script_message=" + authProps.getProperty("error") + "\n");
			openShiftData.append("script_code=error\n");
			openShiftData.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");
			openShiftData.append("custom_dc_error_code=error\n");
			openShiftData.append("script_health=1\n");
			openShiftData.append("script_health_message=" + authProps.getProperty("error") + "\n");
			// The long id is boxed, so remove(Object) deletes it by value instead of treating it
			// as an index; releasing it lets waiting runs go ahead.
			if(dcResourceDetails.contains(resourceId))
				dcResourceDetails.remove(resourceId);
			return openShiftData.toString(); 
		}

		// Replaces the "authentication passed" text set by CheckAuthentication with the running
		// message used in the final report.
		availmess = FormatUtil.getString("am.webclient.OpenShift.running");

		// Check REST API Mode
		apiMode = Boolean.parseBoolean(props.getProperty("apiMode"));

		//Executing REST API
		if (apiMode) {
			// Port and proxy settings are resolved once and reused for every REST path in the loop
			// below.
			int port	= Integer.parseInt(props.getProperty("OSPort"));
			Properties	proxyProperty						= NutanixUtil.proxyCheck(hostName);
			boolean		isProxyRequired						= Boolean.parseBoolean(proxyProperty.getProperty("isProxyRequired"));

			// A failed REST call is only logged; its command key stays absent from
			// commandResponse, so that table is written with headers and no rows.
			for (Map.Entry<String, String> mapElement : restAPIKey.entrySet()) {
				try {
					String cliCommand = mapElement.getKey();
					String restAPIPath = mapElement.getValue();
					apiResponse = urlDC.getData(hostName, port, true, null, null, restAPIPath, isProxyRequired, proxyProperty);
					KubernetesMonitorUtil.apiToCliResponse(commandResponse, apiResponse, cliCommand);
				} catch (Exception e) {
					AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: Rest API cal failed :: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}

		//Executing Command Line commands
		cliCommand(false, false,apiMode);

		// Must run before the append methods, since it fills podsMemoryAndCPU and nodeMemoryAndCPU
		// from the node description.
		nodeResponseDetails();
		appendProjectDetails();
		appendComponentDetails();
		// Pods come before containers and nodes because this step fills containerResponse and the
		// per-node podsCount map that those steps read.
		appendPodsDetails();
		appendContainerDetails();
		// Besides writing rows, this step sets the node counts, totalPodsCount and cluster CPU and
		// memory sums used in the summary below.
		appendNodeDetails();
		appendServicesDetails();
		// Deployments must precede replica sets: this step fills the replicaSet map that
		// appendRSDetails uses to skip current replica sets.
		appendDeploymentDetails();
		appendJobDetails();
		appendRCDetails();
		appendRSDetails();
		appendPVCDetails();

		//Adding the Summary information
		try{

			// Summary values use counters filled while building the tables, so they are appended
			// after every table.
			openShiftData.append("MasterNodeCount=").append(masterNodeCount).append("\n");
			openShiftData.append("WorkerNodeCount=").append(workerNodeCount).append("\n");
			openShiftData.append("UsedPodsCount=").append(usedPodsCount).append("\n");
			openShiftData.append("TotalPodsCount=").append(totalPodsCount).append("\n");
			// Example: 30 used pods against 250 allocatable gives 12.0; with no parsed nodes the
			// double division yields NaN rather than throwing.
			openShiftData.append("PodsCountPercentage=").append((((double)usedPodsCount/(double)totalPodsCount)*100)).append("\n");
			// Average of the per-node CPU request values over all nodes, e.g. request values 40
			// and 60 on two nodes give 50.0; memory below is averaged the same way.
			openShiftData.append("ClusterCPUUsage=").append(((double)clusterCPUAllocated/(double)(masterNodeCount+workerNodeCount))).append("\n");
			openShiftData.append("ClusterMemoryUsage=").append(((double)clusterMemoryAllocated/(double)(masterNodeCount+workerNodeCount))).append("\n");

		}catch(Exception e){

			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: Exception in Adding Scalar Details :: "+e.getMessage());
			e.printStackTrace();
		}

		// These status lines are written last, after all tables and summary values.
		openShiftData.append("script_responsetime=").append(responseTime).append("\n");
		openShiftData.append("script_availability=").append(availability).append("\n");
		openShiftData.append("script_message=").append(availmess).append("\n");

		Instant endTime = Instant.now();
		Duration timeElapsed = Duration.between(startTime, endTime);
		AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: DataCollection Completed :: "+timeElapsed.toMillis()+"ms");

		//Returning the collected data to the poller
		return openShiftData.toString();
	}


	@Override
	public Properties discover(Properties props) {		
		// Discovery only validates connectivity and credentials; the returned properties carry
		// "authentication" and "error".
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}


	/**
	 * This method check Authentication to the OpenShift cluster
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {

		// Starts as failed with a generic error text, so any path that does not reach the success
		// branch reports failure.
		Properties authresult = new Properties();
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		String authentication = "failed";

		try{

			// hostName is stored on the instance here and reused by callMain for REST calls and
			// logging.
			hostName = props.getProperty("HostName");

			// In API mode the REST check runs first, and its failure is returned as is without
			// trying the CLI login.
			boolean isAPImode = Boolean.parseBoolean(props.getProperty("apiMode"));
			if(isAPImode){

				Properties apiAuthResult = KubernetesMonitorUtil.apiCheckAuthentication(props,resourceId,hostName,urlDC);	
				if(apiAuthResult.getProperty("authentication").equalsIgnoreCase("failed"))
					return apiAuthResult;

			}

			// Credentials are kept on the instance because the login command is rebuilt from them
			// here and reused in later cliCommand runs.
			ocUserName = props.getProperty("OSUsername");
			ocPassword = props.getProperty("OSPassword");

			// Set the parameters for CLI Connection
			cliProps = KubernetesMonitorUtil.setCLIProperty(props);

			// With key-based SSH authentication the caller's Properties get a single-space
			// description.
			if(Boolean.parseBoolean(props.getProperty("sshPKAuth"))){

				props.setProperty("description", " ");
			}

			// Oc Login Command
			loginCommand = "echo OS_LOGIN_CMD_OP_ST;oc login -u "+shellQuote(ocUserName)+" -p "+shellQuote(ocPassword)+";echo OS_LOGIN_CMD_OP_END";

			// Times only the CLI login round trip, which becomes responseTime.
			Instant startTime = Instant.now();

			// Executing login command
			HashMap<String, String> cliCommandsResult = cliCommand(true, false, false);
			Instant endTime = Instant.now();
			Duration timeElapsed = Duration.between(startTime, endTime);
			responseTime = timeElapsed.toMillis();

			// A result under the login command key means the command ran on the host, so
			// availability is set to 0 whatever the oc output says.
			if(cliCommandsResult.containsKey(loginCommand)){
				availability = Integer.parseInt("0");

				// "Login successful" is not enough: a user with no projects is still reported as
				// failed, with a project-specific message.
				if(cliCommandsResult.get(loginCommand).contains("Login successful")){
					if(cliCommandsResult.get(loginCommand).contains("You don't have any projects")){
						availmess	= FormatUtil.getString("am.webclient.OpenShift.project.msg");
					}
					else{
						authentication= "passed";
						availmess	= FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
					}
				}
				else if(cliCommandsResult.get(loginCommand).contains("command not found")){
					// The checks below match oc output text; their order decides which message
					// wins when several phrases appear.
					availmess	= FormatUtil.getString("am.webclient.OpenShift.invalid.cmd");
				}
				else if(cliCommandsResult.get(loginCommand).contains("verify you have provided the correct host and port")){
					availmess	= FormatUtil.getString("am.webclient.OpenShift.cluster.down");
				}
				else{
					availmess	= FormatUtil.getString("am.webclient.OpenShift.invalid.credentials");
				}

				if("passed".equalsIgnoreCase(authentication))
					AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: Connection Established");
				else
					AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: Unable to connect: "+availmess+" Command Output :: "+cliCommandsResult.get(loginCommand));
			}
			else {

				// Without the login key, cliCommand has put a connection-level error into
				// commandResponse under "ErrorMsg".
				availmess = cliCommandsResult.get("ErrorMsg");

				// Bad login parameters and key-format or passphrase errors also set availability
				// to 0; only the assertion and RSA key cases swap in the passphrase message.
				if("Login Parameter incorrect".equalsIgnoreCase(availmess)|| availmess.contains("Assertion failed") || availmess.contains("problem creating RSA private key") 
						|| availmess.contains("A suitable key format could not be found!")){
					availability = Integer.parseInt("0");
					if(availmess.contains("Assertion failed") || availmess.contains("problem creating RSA private key")){
						availmess = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
					}
				}
				else if ("UnknownHostException".equalsIgnoreCase(availmess)) {
					// An unknown host is reported with a localized message that includes the host
					// name.
					availmess = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{hostName});
				}

				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: Unable to connect: "+availmess);
			}

		} catch(Exception e) {			
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+ hostName+" :: Exception in checkAuthentication :: "+e.getMessage());
			e.printStackTrace();
		}

		// The availmess local, not the field, is returned as the error text.
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);		
		return authresult;
	}

	/**
	 * This method for appending project details
	 */
	private void appendProjectDetails() {

		// Every table is framed by start and end marker lines followed by a tab-pipe header, and
		// the framing is written even when the command produced no output.
		openShiftData.append("<--table ProjectDetails starts-->\n");
		openShiftData.append("ProjectUuid\t|ProjectName\t|ProjectStatus\t|ProjectDisplayName\t|ProjectRequestor\t|ProjectDescription\t|ProjectCreatedTime\n");

		// Without this command's output only the header and end marker are written.
		if(commandResponse.containsKey("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					// Per-row try: a bad item ends its partial row with a newline so the next item
					// starts on its own line.
					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_annotations = jo_metadata.getJSONObject("annotations");

						// uid and creationTimestamp use getString, so their absence aborts the
						// row; the other columns go through JSONNullCheck.
						openShiftData.append((jo_metadata.getString("uid"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"phase"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_annotations,"openshift.io/display-name"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_annotations,"openshift.io/requester"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_annotations,"openshift.io/description"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp")))).append("\n");

					}catch (Exception ex) {
						openShiftData.append("\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Project Details"+ex.getMessage()+" :: Row Number: "+i+"  Project Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}

				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Project details :: "+commandResponse.get("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ProjectDetails ends-->\n");
	}

	/**
	 * This method for appending component status details
	 */
	private void appendComponentDetails() {

		// Columns: component name, a health word, and the unhealthy message or "-".
		openShiftData.append("<--table ComponentDetails starts-->\n");
		openShiftData.append("ComponentName\t|ComponentStatus\t|ComponentMessage\n");

		if(commandResponse.containsKey("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);
					JSONObject jo_metadata = jo_items.getJSONObject("metadata");

					// The name is written first; the status and message columns come only from a
					// condition of type Healthy.
					openShiftData.append(jo_metadata.getString("name")+"\t|");

					if (jo_items.has("conditions")) {

						JSONArray ja_Condition = jo_items.getJSONArray("conditions");
						for (int j = 0; j < ja_Condition.length(); j++) {
							JSONObject jo_condition = ja_Condition.getJSONObject(j);

							// A Healthy condition with status True writes "Healthy" and "-", any
							// other status for that type writes "Unhealthy" plus its message.
							if ("Healthy".equalsIgnoreCase(jo_condition.getString("type")) && "True".equalsIgnoreCase(jo_condition.getString("status"))) {
								openShiftData.append(jo_condition.getString("type")).append("\t|");
								openShiftData.append("-\n");
							}
							else if ("Healthy".equalsIgnoreCase(jo_condition.getString("type"))){
								openShiftData.append("Unhealthy"+"\t|");
								openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_condition,"message"))).append("\n");
							} 
						}

					} else {
						// An item without conditions gets "-" in both remaining columns.
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: componentStatus details Not having Conditions :: "+jo_items.toString());
						openShiftData.append("-\t|-\n");
					}

				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in componentStatus details :: "+commandResponse.get("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ComponentDetails ends-->\n");
	}


	/**
	 * This method for appending node information -> Scalar and List Attributes
	 */
	private void appendNodeDetails() {

		// The header's column order must match the appends below, including the four request and
		// limit columns written by appendNodeMemoryAndCPUDetails and the two written by
		// appendNodeConditions.
		openShiftData.append("<--table NodeDetails starts-->\n");
		openShiftData.append("NodeName\t|NodeCreatedTime\t|NodeOS\t|NodeType\t|ImageCount\t|NodesPodsCount\t|NodePodsUsage\t|NodeCPU\t|NodeMaxPods\t|NodeMemory\t|NodeEphemeralStorage\t|NodeIPAddress\t|NodeHostname\t|NodeCPURequest\t|NodeCPULimit\t|NodeMemoryRequest\t|NodeMemoryLimit\t|custom_row_availability\t|NodeCondition\n");

		if(commandResponse.containsKey("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					// Per-node values are reset here, since nodeResourceId is a field shared with
					// appendNodeConditions.
					nodeResourceId = 0;
					int usedPodsCount = 0;
					int allocatablePodsCount = 0;
					double PodsCountPercentage = 0.0;

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_nodeInfo = jo_status.getJSONObject("nodeInfo");

						String nodeName = jo_metadata.getString("name");
						// The child resource is looked up by the composed name
						// NodeDetails_<node>_<monitor id>; a node unknown to the database keeps id
						// 0.
						String nodeResId = DBUtil.getResourceIdForResourceName(("NodeDetails_" + nodeName + "_" + resourceId));
						if (nodeResId != null) {
							nodeResourceId = Integer.parseInt(nodeResId);
						}
						openShiftData.append(nodeName).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp")))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo,"operatingSystem"))).append("\t|");

						JSONObject jo_label = jo_metadata.getJSONObject("labels");
						// A node with the master role label counts as Master, any other as Worker.
						if(jo_label.has("node-role.kubernetes.io/master")){
							openShiftData.append("Master").append("\t|");
							masterNodeCount++;
						}
						else{
							openShiftData.append("Worker").append("\t|");
							workerNodeCount++;
						}

						JSONArray jo_images = jo_status.getJSONArray("images");
						openShiftData.append(jo_images.length()).append("\t|");

						// podsCount comes from appendPodsDetails, so a node with no scheduled pods
						// shows 0.
						if (podsCount.containsKey(nodeName)){
							usedPodsCount = podsCount.get(nodeName);
						} 
						
						openShiftData.append(usedPodsCount).append("\t|");

						JSONObject jo_allocatable = jo_status.getJSONObject("allocatable");
						// The allocatable pods string is parsed as an int, so a non-numeric value
						// aborts the row.
						allocatablePodsCount = Integer.parseInt(jo_allocatable.getString("pods"));
						totalPodsCount = totalPodsCount + allocatablePodsCount;

						// Example: 55 pods on a node allowing 250 gives 22.0; a zero on either
						// side leaves 0.0.
						if (usedPodsCount > 0 && allocatablePodsCount > 0) {
							PodsCountPercentage = ((double) usedPodsCount / allocatablePodsCount) * 100;
						}

						openShiftData.append(PodsCountPercentage).append("\t|");

						openShiftData.append(KubernetesMonitorUtil.cpuProcessorDetails(jo_allocatable.getString("cpu"))).append("\t|");
						openShiftData.append(allocatablePodsCount).append("\t|");

						// Memory and ephemeral storage are converted to bytes, then formatted with
						// memoryConvertion mode 3 for the table.
						long memoryInByte;
						memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_allocatable.getString("memory"));
						openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)).append("\t|");

						if (jo_allocatable.has("ephemeral-storage")) {
							memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_allocatable.getString("ephemeral-storage"));
							openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)+"\t|");
						} else {
							openShiftData.append("-\t|");
						}

						// When several addresses share a type, the last one in the array wins; a
						// missing type leaves "-".
						JSONArray ja_address = jo_status.getJSONArray("addresses");
						String	ipAddress =	"-";
						String	hostname =	"-";
						for (int j = 0; j < ja_address.length(); j++) {
							JSONObject jo_address = ja_address.getJSONObject(j);

							String type = jo_address.getString("type");

							if(type.equalsIgnoreCase("InternalIP")){
								ipAddress = jo_address.getString("address");
							}
							else if(type.equalsIgnoreCase("Hostname")){
								hostname = jo_address.getString("address");
							}
						}

						openShiftData.append(ipAddress).append("\t|");
						openShiftData.append(hostname).append("\t|");

						JSONArray ja_conditions = jo_status.getJSONArray("conditions");

						// Order matters: the request and limit columns follow NodeHostname in the
						// header, and the condition columns come after them.
						appendNodeMemoryAndCPUDetails(nodeName);

						// Condition state is reset per node so messages and flags do not leak from
						// the previous row.
						nodeCustomRC = new StringBuffer();
						nodeRowCritical = false;
						nodeRowWarning = false;

						appendNodeConditions(ja_conditions);

					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Services Details"+ex.getMessage()+" :: Row Number: "+i+"  Services Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Nodes details :: "+commandResponse.get("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table NodeDetails ends-->\n");
	}

	/**
	 * This method to appending node resource details
	 *
	 * @param nodeName
	 */
	private void appendNodeMemoryAndCPUDetails(String nodeName) {

		try {

			int cpuLimit = 0;
			int cpuRequest = 0;
			int memoryLimit = 0;
			int memoryRequest = 0;
			// The list is read as CPU request, CPU limit, memory request, memory limit, the order
			// in which nodeResponseDetails fills it.
			if(nodeMemoryAndCPU.containsKey(nodeName)){
				ArrayList<Integer> al = nodeMemoryAndCPU.get(nodeName);
				cpuRequest = al.get(0);
				cpuLimit = al.get(1);
				memoryRequest = al.get(2);
				memoryLimit = al.get(3);
				// Only the request values feed the cluster totals, which callMain averages over
				// the node count.
				clusterCPUAllocated += cpuRequest; 
				clusterMemoryAllocated += memoryRequest; 
			}
			// Nodes without a parsed description get four zeros so the row keeps its columns.
			openShiftData.append(cpuRequest).append("\t|").append(cpuLimit).append("\t|");
			openShiftData.append(memoryRequest).append("\t|").append(memoryLimit).append("\t|");

		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in NodesMemory details :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method to appending node condition based on poller configurations
	 *
	 * @param dbKeyValue
	 * @param hashMapKey
	 */
	private void checkNodeConditions(String dbKeyValue, String hashMapKey) {

		try {

			// Each condition is checked only if its server configuration flag is on and the node
			// reported that condition type.
			boolean setCheckCondition = DBUtil.getServerConfigValueasBoolean(dbKeyValue);
			if (setCheckCondition && nodeConditions.containsKey(hashMapKey)) {

				String c = nodeConditions.get(hashMapKey);
				// A condition with status True marks the row critical, and every such message is
				// added.
				if("True".equalsIgnoreCase(c)){
					nodeRowCritical=true;
					nodeCustomRC.append(nodeConditionMessage.get(hashMapKey)).append(", ");
				}
				else if("Unknown".equalsIgnoreCase(c)){
					if(!nodeRowWarning){
						nodeCustomRC.append(nodeConditionMessage.get(hashMapKey)).append(", ");
					}
					nodeRowWarning = true;
				}
			}
		}catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Check Node Condition :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method to appending node condition based on poller configurations
	 *
	 * @param ja_conditions
	 */
	private void appendNodeConditions(JSONArray ja_conditions) {

		try {
			
			// Fresh maps per node, keyed by condition type, so checkNodeConditions sees only this
			// node's conditions.
			nodeConditions = new HashMap<String, String>();
			nodeConditionMessage = new HashMap<String, String>();
			AMThresholdApplier applyThreshold = new AMThresholdApplier();

			for (int i = 0; i < ja_conditions.length(); i++) {
				JSONObject jo_conditions = ja_conditions.getJSONObject(i);
				String type = jo_conditions.getString("type");
				nodeConditions.put(type, jo_conditions.getString("status"));
				// Every condition must have a message; a missing one throws, and the catch leaves
				// this node's row without its last two columns.
				nodeConditionMessage.put(type, jo_conditions.getString("message"));
			}

			// Thresholds apply only to a Ready node that exists as a database resource; the row
			// availability column is 1 in that case.
			if("True".equalsIgnoreCase(nodeConditions.get("Ready")) && nodeResourceId > 0){

				openShiftData.append("1").append("\t|");
				checkNodeConditions("am.OpenShift.memoryPressure", "MemoryPressure");
				checkNodeConditions("am.OpenShift.diskPressure", "DiskPressure");
				checkNodeConditions("am.OpenShift.pidPressure", "PIDPressure");
				checkNodeConditions("am.OpenShift.outOfDisk", "OutOfDisk");
				checkNodeConditions("am.OpenShift.network", "NetworkUnavailable");

				if(nodeRowCritical){
					String rcMessage = nodeCustomRC.toString().trim();
					// trim drops the trailing space and substring the last comma; e.g. "A, B, "
					// becomes "A, B".
					rcMessage = rcMessage.substring(0, rcMessage.length()-1);
					openShiftData.append(rcMessage).append("\n");
					// The critical branch passes severity 1, the warning branch 4 and the clear
					// branch 5, each with the current time.
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 1L, System.currentTimeMillis(), rcMessage.toString());
				}else if(nodeRowWarning){
					String rcMessage = nodeCustomRC.toString().trim();
					rcMessage = rcMessage.substring(0, rcMessage.length()-1);
					openShiftData.append(rcMessage).append("\n");
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 4L, System.currentTimeMillis(), rcMessage.toString());
				}else{
					openShiftData.append(" \n");
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 5L, System.currentTimeMillis());
				}

			}else if("True".equalsIgnoreCase(nodeConditions.get("Ready"))){
				openShiftData.append("1").append("\t| \n");
			}else{
				// Any Ready status other than True, or none at all, gives availability 0.
				openShiftData.append("0\t| \n");
			}

		}catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Node Condition details :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method for appending services information -> Scalar and List Attributes
	 */
	private void appendServicesDetails() {

		// One row per service; ports are joined in one column and the application comes from
		// labels.
		openShiftData.append("<--table ServiceDetails starts-->\n");
		openShiftData.append("ServiceName\t|ServiceUuid\t|ServiceNamespace\t|ServiceCreatedTime\t|ServiceType\t|ServiceClusterIP\t|ServicePorts\t|ServiceApplication\n");

		if(commandResponse.containsKey("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_spec = jo_items.getJSONObject("spec");

						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name"))).append("\t|");
						openShiftData.append((jo_metadata.getString("uid"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"namespace"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp")))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_spec,"type"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_spec,"clusterIP"))).append("\t|");

						// Ports are joined as port/protocol with commas, e.g. "80/TCP,443/TCP"; an
						// empty ports array gives "-".
						JSONArray ja_port = jo_spec.getJSONArray("ports");
						if (ja_port.length() > 0) {

							for (int j = 0; j < ja_port.length(); j++) {

								JSONObject jo_port = ja_port.getJSONObject(j);
								if(j!=0){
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
						
						// The app label takes precedence over k8s-app; a service with neither, or
						// with no labels, gets "-".
						if (jo_metadata.has("labels")){

							JSONObject jo_app = jo_metadata.getJSONObject("labels");
							if (jo_app.has("app")){
								openShiftData.append(jo_app.getString("app")+"\n");
							}
							else if (jo_app.has("k8s-app")){
								openShiftData.append(jo_app.getString("k8s-app")+"\n");
							}
							else {
								openShiftData.append("-\n");
							}
						}
						else{
							openShiftData.append("-\n");
						}

					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Services Details"+ex.getMessage()+" :: Row Number: "+i+"  Services Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Services details :: "+commandResponse.get("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ServiceDetails ends-->\n");
	}

	/**
	 * This method for appending Deployment information -> Scalar and List Attributes
	 */
	private void appendDeploymentDetails() {

		openShiftData.append("<--table DeploymentDetails starts-->\n");
		openShiftData.append("DeploymentName\t|DeploymentUuid\t|display name\t|DeploymentNamespace\t|DeploymentReplicaSet\t|DeploymentReplicaCount\t|DeploymentRunningReplica\t|DeploymentAvailableReplica\t|DeploymentAvailability\n");

		if(commandResponse.containsKey("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END")){
			try {

				// Replica set names are parsed from the describe output before rows are built, so
				// the DeploymentReplicaSet column can be filled.
				getReplicasetDetails();

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					// Reported as False unless the deployment has a condition of type Available.
					String availabilityStatus = "False";
					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");

						String deploymentName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name");

						openShiftData.append(deploymentName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						// The deployment name is written twice, as name and as display name.
						openShiftData.append(deploymentName).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"namespace"))).append("\t|");

						// Replica sets are matched by deployment name only, without namespace; no
						// match writes "-".
						if (replicaSet.containsKey(deploymentName)){
							openShiftData.append(replicaSet.get(deploymentName)).append("\t|");
						} 
						else{
							openShiftData.append("-\t|");
						}

						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"replicas"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"readyReplicas"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"availableReplicas"))).append("\t|");

						JSONArray ja_availability = jo_status.getJSONArray("conditions");
						// If several Available conditions exist, the last one's status is kept.
						for (int j = 0; j < ja_availability.length(); j++) {

							JSONObject jo_availability = ja_availability.getJSONObject(j);

							if("Available".equalsIgnoreCase(jo_availability.getString("type"))){
								availabilityStatus = jo_availability.getString("status");
							}

						}
						openShiftData.append(availabilityStatus).append("\n");

					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Deployment Details"+ex.getMessage()+" :: Row Number: "+i+"  Deployment Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Deployment details :: "+commandResponse.get("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table DeploymentDetails ends-->\n");
	}


	/**
	 * This method for get Replicaset values
	 */
	private void getReplicasetDetails() {

		try {

			// replicaSetResponse is filled by cliCommand from the describe deployment output; if
			// that command gave none, this throws and the outer catch logs it.
			Iterator<String> itr = replicaSetResponse.iterator();

			while (itr.hasNext()) {

				// Each pass reads a Name: line and then skips forward to the next NewReplicaSet:
				// line; running out of lines throws and ends the parse through the outer catch.
				String deploymentKey = itr.next();
				String replicaSetkey;

				do {
					replicaSetkey = itr.next();
				} while (!replicaSetkey.contains("NewReplicaSet:"));

				try {

					String deploymentName = deploymentKey.substring((replicaSetkey).indexOf(" ")).trim();
					// The replica set name is the text between the first space and the opening
					// parenthesis, e.g. "NewReplicaSet:   web-5d4f (3/3 replicas created)" gives
					// "web-5d4f".
					String replicaSetValue = (replicaSetkey).substring((replicaSetkey).indexOf(" "),(replicaSetkey.indexOf("("))).trim();
					replicaSet.put(deploymentName, replicaSetValue);

				}catch (Exception ex) {

					AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Getting ReplicaSet details :: "+replicaSetkey);
					ex.printStackTrace();
				}
			}

		}catch (Exception e) {			
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Getting ReplicaSet details");
			e.printStackTrace();
		}
	}


	/**
	 * This method for appending Job information -> Scalar and List Attributes
	 */
	private void appendJobDetails() {

		openShiftData.append("<--table JobDetails starts-->\n");
		openShiftData.append("JobName\t|JobUuid\t|display name\t|JobNamespace\t|JobStartTime\t|JobCompletionTime\t|JobSuccessful\t|JobCompletions\t|JobParallelism\n");

		if(commandResponse.containsKey("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);
					// Defaults used when the job has not started or not completed.
					String startDate = "-";
					String completionDate = "-";
					double jobCompletionTime=0.0;

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_spec = jo_items.getJSONObject("spec");

						String jobName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name");

						openShiftData.append(jobName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(jobName).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"namespace"))).append("\t|");

						// The duration is computed only when both start and completion times
						// exist, from the two formatted dates.
						if(jo_status.has("startTime")){

							startDate =(KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime")));
							if(jo_status.has("completionTime")){

								completionDate =(KubernetesMonitorUtil.dateFormat(jo_status.getString("completionTime")));
								jobCompletionTime =  KubernetesMonitorUtil.getTimeDifference(startDate,completionDate);
							}
						}

						// The JobCompletionTime column holds the computed duration, not the
						// completion date.
						openShiftData.append(startDate).append("\t|");
						openShiftData.append(jobCompletionTime).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"succeeded"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_spec,"completions"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_spec,"parallelism"))).append("\n");
					}
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Job Details"+ex.getMessage()+" :: Row Number: "+i+"  Job Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Job details :: "+commandResponse.get("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table JobDetails ends-->\n");
	}


	/**
	 * This method for appending ReplicationController information -> Scalar and List Attributes
	 */
	private void appendRCDetails() {

		openShiftData.append("<--table ReplicationControllerDetails starts-->\n");
		openShiftData.append("RCName\t|RCUuid\t|display name\t|RCNamespace\t|RCReplicaCount\t|RCRunningReplica\t|RCAvailableReplica\n");

		if(commandResponse.containsKey("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");

						// Replication controllers are written as plain rows with the name repeated
						// as the display name.
						String rcName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name");

						openShiftData.append(rcName).append("\t|");
						openShiftData.append((jo_metadata.getString("uid"))).append("\t|");
						openShiftData.append(rcName).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"namespace"))).append("\t|");

						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"replicas"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"readyReplicas"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"availableReplicas"))).append("\n");

					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in ReplicationController Details"+ex.getMessage()+" :: Row Number: "+i+"  RC Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in ReplicationController details :: "+commandResponse.get("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ReplicationControllerDetails ends-->\n");
	}


	/**
	 * This method for appending ReplicaSet information -> Scalar and List Attributes
	 */
	private void appendRSDetails() {

		openShiftData.append("<--table ReplicaSetDetails starts-->\n");
		openShiftData.append("RSName\t|RSUuid\t|display name\t|RSNamespace\t|RSReplicaCount\t|RSRunningReplica\t|RSAvailableReplica\n");

		if(commandResponse.containsKey("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						String	rsName= KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name");

						// A replica set named as some deployment's current NewReplicaSet is
						// skipped, because the deployment row already carries it.
						if(!replicaSet.containsValue(rsName)){

							openShiftData.append(rsName).append("\t|");
							openShiftData.append((jo_metadata.getString("uid"))).append("\t|");
							openShiftData.append(rsName).append("\t|");
							openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"namespace"))).append("\t|");

							openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"replicas"))).append("\t|");
							openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"readyReplicas"))).append("\t|");
							openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"availableReplicas"))).append("\n");
						}
					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in ReplicaSet Details"+ex.getMessage()+" :: Row Number: "+i+"  RS Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in ReplicaSet details :: "+commandResponse.get("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ReplicaSetDetails ends-->\n");
	}


	/**
	 * This method for appending Persistent volumes claim information -> Scalar and List Attributes
	 */
	private void appendPVCDetails() {

		openShiftData.append("<--table PersistentVolumesClaimDetails starts-->\n");
		openShiftData.append("PVCName\t|PVCUuid\t|display name\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCCapacity\t|PVCRequest\n");

		if(commandResponse.containsKey("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");
				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_spec = jo_items.getJSONObject("spec");

						// Name, uid, namespace, creation time and phase are read with getString,
						// so a missing one aborts the row.
						String pvcName=jo_metadata.getString("name");
						openShiftData.append(pvcName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(pvcName).append("\t|");
						openShiftData.append(jo_metadata.getString("namespace")).append("\t|");

						openShiftData.append((KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp")))).append("\t|");
						openShiftData.append((jo_status.getString("phase"))).append("\t|");

						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_spec,"storageClassName"))).append("\t|");
						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_spec,"volumeName"))).append("\t|");

						JSONArray	ja_accessMode = jo_spec.getJSONArray("accessModes");
						// Only the first access mode is shown; an empty array aborts the row.
						openShiftData.append((ja_accessMode.getString(0))).append("\t|");

						// A claim without status capacity reports 0 in the capacity column.
						if(jo_status.has("capacity")){
							JSONObject jo_capacity = jo_status.getJSONObject("capacity");
							long pvcCapacity = KubernetesMonitorUtil.convertingToByte(jo_capacity.getString("storage"));
							openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, pvcCapacity)).append("\t|");
						}
						else{
							openShiftData.append("0\t|");
						}

						JSONObject	ja_resources = jo_spec.getJSONObject("resources");
						JSONObject	ja_requests = ja_resources.getJSONObject("requests");

						// The requested storage is required; it is converted to bytes and
						// formatted like the capacity.
						long memoryInByte = KubernetesMonitorUtil.convertingToByte(ja_requests.getString("storage"));
						openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)).append("\n");

					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in PersistentvolumesClaim Details"+ex.getMessage()+" :: Row Number: "+i+"  PVC Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in PersistentvolumesClaim details :: "+commandResponse.get("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table PersistentVolumesClaimDetails ends-->\n");
	}


	/**
	 * This method for appending pods information -> Scalar and List Attributes
	 */
	private void appendPodsDetails() {

		openShiftData.append("<--table PodsDetails starts-->\n");
		openShiftData.append("PodsName\t|PodsUuid\t|display name\t|PodsNamespace\t|PodsNodeName\t|PodsApp\t|PodsType\t|PodsStatus\t|PodsPVC\t|PodsStartTime\t|PodsCreatedTime\t|ContainersCount\t|PodsCPURequest\t|PodsCPULimit\t|PodsMemoryRequest\t|PodsMemoryLimit\t|PodsIPAddress\n");

		if(commandResponse.containsKey("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END")){
			try {

				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END"));
				JSONArray	ja_items = jsonObj.getJSONArray("items");

				// Every pod item counts toward usedPodsCount, whatever its phase.
				usedPodsCount = ja_items.length();
				for (int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_spec = jo_items.getJSONObject("spec");

						String podsApp="-";
						String podsName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"name");
						String podsNamespace = KubernetesMonitorUtil.JSONNullCheck(jo_metadata,"namespace");
						openShiftData.append(podsName).append("\t|");
						openShiftData.append(jo_metadata.getString("uid")).append("\t|");
						openShiftData.append(podsName).append("\t|");
						openShiftData.append(podsNamespace).append("\t|");

						String nodeName=KubernetesMonitorUtil.JSONNullCheck(jo_spec,"nodeName");
						openShiftData.append(nodeName).append("\t|");
						// podsCount is keyed by node name and read later by appendNodeDetails.
						if (podsCount.containsKey(nodeName)){
							int temp = podsCount.get(nodeName);
							podsCount.put(nodeName, temp+1);
						} 
						else{
							podsCount.put(nodeName, 1);
						}

						if (jo_metadata.has("labels")){

							JSONObject jo_app = jo_metadata.getJSONObject("labels");
							// The app label is preferred over k8s-app; otherwise the column is
							// "-".
							if (jo_app.has("app")){
								podsApp = jo_app.getString("app");
							}
							else if (jo_app.has("k8s-app")){
								podsApp = jo_app.getString("k8s-app");
							}
						}
						openShiftData.append(podsApp).append("\t|");

						// The kind of the first owner reference becomes the pod type; a pod
						// without owners gets "-".
						if (jo_metadata.has("ownerReferences")){
							JSONArray ja_type = jo_metadata.getJSONArray("ownerReferences");
							if(ja_type.length()>0){
								JSONObject jo_type = ja_type.getJSONObject(0);
								openShiftData.append(jo_type.getString("kind")).append("\t|");
							}
						}
						else{
							openShiftData.append("-\t|");
						}

						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"phase"))).append("\t|");

						// Only the first volume backed by a persistent volume claim is shown; a
						// pod spec without a volumes array aborts the row.
						JSONArray	ja_volume = jo_spec.getJSONArray("volumes");
						boolean pvcValue = false;
						for (int j = 0; j < ja_volume.length(); j++) {
							
							JSONObject jo_volume = ja_volume.getJSONObject(j);
							if(jo_volume.has("persistentVolumeClaim")){
								JSONObject jo_pvc = jo_volume.getJSONObject("persistentVolumeClaim");
								openShiftData.append(jo_pvc.getString("claimName")).append("\t|");
								pvcValue = true;
								break;
							}

						}
						if(!pvcValue)
							openShiftData.append("-\t|");

						if(jo_status.has("startTime")){
							openShiftData.append((KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime")))).append("\t|");
						}
						else{
							openShiftData.append("-\t|");
						}
						
						if(jo_metadata.has("creationTimestamp")){
							openShiftData.append((KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp")))).append("\t|");
						}
						else{
							openShiftData.append("-\t|");
						}

						// Container statuses are also kept per pod name for
						// appendContainerDetails; without them the spec container count is shown,
						// else 0.
						if(jo_status.has("containerStatuses")){

							JSONArray ja_containerStatus = jo_status.getJSONArray("containerStatuses");
							openShiftData.append(ja_containerStatus.length()).append("\t|");
							containerResponse.put(podsName, ja_containerStatus);
						}
						else if(jo_spec.has("containers")){

							JSONArray ja_containers = jo_spec.getJSONArray("containers");
							openShiftData.append(ja_containers.length()).append("\t|");
						}
						else{
							openShiftData.append("0\t|");
						}

						// The namespace/name key matches the one getPodMemoryDetails builds from
						// the describe rows, and four values are appended.
						appendPodsMemoryAndCPUDetails(podsNamespace+"/"+podsName);

						openShiftData.append((KubernetesMonitorUtil.JSONNullCheck(jo_status,"podIP"))).append("\n");
					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Pods Details"+ex.getMessage()+" :: Row Number: "+i+"  Pods Response for that row: "+jo_items.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Pods details :: "+commandResponse.get("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table PodsDetails ends-->\n");
	}


	/**
	 * This method for appending Container information -> Scalar and List Attributes
	 */
	private void appendContainerDetails() {

		// Hold the current pod's entry for use in the row log message.
		String	podsName = null;
		JSONArray	ja_containerStatus = null;
		
		openShiftData.append("<--table ContainerDetails starts-->\n");
		openShiftData.append("ContainerId\t|ContainerName\t|display name\t|ContainerImage\t|ContainerPodsName\t|ContainerStatus\t|ContainerStartedTime\t|ContainerRestartCount\n");

		// Rows follow HashMap order, not the pod order of the pods table.
		for(Map.Entry<String,JSONArray> m :containerResponse.entrySet()){
			try {

				podsName = m.getKey();
				ja_containerStatus = m.getValue();

				for (int i = 0; i < ja_containerStatus.length(); i++) {

					JSONObject jo_containerStatus = ja_containerStatus.getJSONObject(i);

					try {

						// containerID, name and image are required; a status without them ends the
						// row with "-".
						openShiftData.append(jo_containerStatus.getString("containerID")).append("\t|");
						String containerName = jo_containerStatus.getString("name");
						openShiftData.append(containerName).append("\t|");
						openShiftData.append(containerName).append("\t|");
						openShiftData.append((jo_containerStatus.getString("image"))).append("\t|");
						openShiftData.append((podsName)).append("\t|");

						if(jo_containerStatus.has("state")){

							JSONObject jo_status = jo_containerStatus.getJSONObject("state");

							// running is checked before terminated and waiting; each branch writes
							// a status column and a started-time column.
							if(jo_status.has("running")){

								JSONObject jo_running = jo_status.getJSONObject("running");
								openShiftData.append("Running\t|");
								openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_running.getString("startedAt"))).append("\t|");
							}
							else if(jo_status.has("terminated")){
								
								JSONObject jo_terminated = jo_status.getJSONObject("terminated");
								if(jo_terminated.has("reason")){
									openShiftData.append((jo_terminated.getString("reason"))).append("\t|");
									if(jo_terminated.has("startedAt")){
										openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_terminated.getString("startedAt"))).append("\t|");
									}
									else{
										openShiftData.append("-\t|");
									}
								}
								else{
									// A terminated state without a reason is written as Terminated
									// with no start time.
									openShiftData.append("Terminated\t|-\t|");
								}
							}
							else if(jo_status.has("waiting")){
								
								JSONObject jo_waiting = jo_status.getJSONObject("waiting");
								if(jo_waiting.has("reason")){
									openShiftData.append(jo_waiting.getString("reason")).append("\t|").append("-\t|");
								}
								else{
									openShiftData.append("Waiting\t|-\t|");
								}
							}
						}
						else{
							// A status with no state object gets "-" for both status and start
							// time.
							openShiftData.append("-\t|-\t|");
						}

						// The restart count closes the row.
						openShiftData.append((jo_containerStatus.getString("restartCount"))).append("\n");

					}catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Container Details"+ex.getMessage()+" :: Row Number: "+i+"  Container Response for that row: "+jo_containerStatus.toString());
						ex.printStackTrace();
					}
				}

			} catch (Exception e) {			
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Container details :: "+containerResponse.toString());
				e.printStackTrace();
			}
		}
		openShiftData.append("<--table ContainerDetails ends-->\n");
	}


	/**
	 * This method for appending pods resource information -> Scalar and List Attributes
	 */
	private void appendPodsMemoryAndCPUDetails(String podsValue) {
		
		try {
			
			// Every value stored for the pod is appended, which is four when the describe row
			// parsed fully; pods without data get four zeros.
			if(podsMemoryAndCPU.containsKey(podsValue)){
				ArrayList<Integer> al = podsMemoryAndCPU.get(podsValue);
				Iterator<Integer> itr= al.iterator();
				while(itr.hasNext()){
					openShiftData.append(itr.next()).append("\t|");
				}
			}
			else{
				openShiftData.append("0\t|0\t|0\t|0\t|");
			}
			
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in PodsMemory details");
			e.printStackTrace();
		}
	}
	
	/**
	 * This method for parsing the node describe output into node and pods resource allocations
	 */
	private void nodeResponseDetails() {
		
		try {
			
			// nodeResponse is set by cliCommand from the describe nodes output; if it is absent
			// this throws, and the catch logs it.
			Iterator<String> itr = nodeResponse.iterator();
			String nodeName = null;
			while (itr.hasNext()) {
				
				// The local variable shadows the field, so the catch below logs the whole
				// description.
				String nodeResponse = itr.next();
				// A Name: line starts a new node; after collapsing spaces the second token is the
				// name, e.g. "Name:   worker-1" gives "worker-1".
				if(nodeResponse.contains("Name:")){
					nodeResponse = nodeResponse.trim().replaceAll(" +", " ");
					String[] node = nodeResponse.split(" ");
					nodeName = node[1].trim();
					
				}
				else{
					
					// In this layout a header with Resource, Requests and Limits is followed by a
					// separator line, a cpu line and a memory line, which fill the node's list in
					// that order.
					if(nodeResponse.contains("Resource")&& nodeResponse.contains("Requests")&& nodeResponse.contains("Limits")){
						itr.next();
						ArrayList<Integer> nodeMemoryAndCPUValue = new ArrayList<Integer>();
						String cpuValue = itr.next();
						String memoryValue= itr.next();
						
						cpuValue = cpuValue.trim().replaceAll(" +", " ");
						if(cpuValue != null)
							nodeMemoryAndCPUValue = getAllocatedResourceDetail(cpuValue, nodeMemoryAndCPUValue);
						memoryValue = memoryValue.trim().replaceAll(" +", " ");
						if(memoryValue != null)
							nodeMemoryAndCPUValue = getAllocatedResourceDetail(memoryValue, nodeMemoryAndCPUValue);
						
						nodeMemoryAndCPU.put(nodeName, nodeMemoryAndCPUValue);
						
					}
					else if(nodeResponse.contains("CPU Requests")&& nodeResponse.contains("CPU Limits")&& nodeResponse.contains("Memory Requests")&& nodeResponse.contains("Memory Limits")){
						
						itr.next();
						ArrayList<Integer> nodeMemoryAndCPUValue = new ArrayList<Integer>();
						String resourceValue = itr.next();
						
						resourceValue = resourceValue.trim().replaceAll(" +", " ");
						if(resourceValue != null)
							nodeMemoryAndCPUValue = getAllocatedResourceDetail(resourceValue, nodeMemoryAndCPUValue);
						
						nodeMemoryAndCPU.put(nodeName, nodeMemoryAndCPUValue);
					}
					else if(nodeResponse.contains("Non-terminated Pods:")){
					
						itr.next();
						itr.next();
						
						while (itr.hasNext()) {
							String podsValue = itr.next();
							if("Allocated resources:".equalsIgnoreCase(podsValue))
								break;
							else{
								
								podsValue = podsValue.trim().replaceAll(" +", " ");
								// The new list is filled and stored per pod inside
								// getPodMemoryDetails, so the return value is not needed here.
								getAllocatedResourceDetail(podsValue,new ArrayList<Integer>());
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Describe Nodes :: "+nodeResponse.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * This method for getting Percentage values from CPU and Memory
	 * 
	 * @return memoryAndCPUValue
	 */
	private ArrayList<Integer> getAllocatedResourceDetail(String nodeValue, ArrayList<Integer> memoryAndCPUValue) {
		
		try {
			
			// Splits on single spaces, since callers collapse runs of spaces before calling.
			String[] nodeArrayValue = nodeValue.split(" ");
			// Rows with 10 or 11 columns are pod rows of the node describe output
			if(nodeArrayValue.length == 11 || nodeArrayValue.length == 10){
				getPodMemoryDetails(nodeArrayValue,memoryAndCPUValue);
			}
			else{
				
				for (int i = 0; i < nodeArrayValue.length; i++) {
					// Any other line offers each token to getPercentageValue, which returns the
					// list to keep filling.
					memoryAndCPUValue = KubernetesMonitorUtil.getPercentageValue(nodeArrayValue[i], memoryAndCPUValue);
				}
			}
			
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Node Memory Details :: "+e.getMessage());
			e.printStackTrace();
		}
		return memoryAndCPUValue;
	}
	
	/**
	 * This method for getting pods resource information -> Scalar and List Attributes
	 */
	private void getPodMemoryDetails(String[] pods, ArrayList<Integer> memoryAndCPUValue) {
		
		try {
			
			// Namespace and pod name form the key that appendPodsDetails looks up.
			String podsName = pods[0]+"/"+pods[1];
			for (int i = 0; i < pods.length; i++) {
				// Every token, including namespace and name, is offered to getPercentageValue.
				memoryAndCPUValue = KubernetesMonitorUtil.getPercentageValue(pods[i], memoryAndCPUValue);
			}
			podsMemoryAndCPU.put(podsName, memoryAndCPUValue);
			
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Pods Memory Details :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	

	/**
	 * This method for execute the cli Command
	 * 
	 * @param checkAuth, manageAction, apiMode
	 * @return commandResponse
	 */
	private HashMap<String, String> cliCommand(boolean checkAuth, boolean manageAction, boolean apiMode) {

		try {

			// Initializing DC CLI
			CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
			// cliProps must already be set by CheckAuthentication or setActionSessions.
			cliDC.initialize(cliProps);
			Hashtable<String, Vector<String>> commandsList = new Hashtable<String, Vector<String>>();

			// Adding the commands to Hash Table
			if (!checkAuth) {
				// After authentication the login runs under the fixed key Login_Command, followed
				// by the action command, the describe commands in API mode, or all commands.
				Vector<String> login = new Vector<String>();
				login.add(loginCommand);
				commandsList.put("Login_Command", login);
				if(manageAction){
					commandsList.put(ocActionCommand, new Vector<String>());
				}
				else if(apiMode)
					commandsList.putAll(ocDescribeCommands);
				else
					commandsList.putAll(ocCommands);
			}
			else
				commandsList.put(loginCommand, new Vector<String>());

			// Logout is added in every mode.
			Vector<String> logout = new Vector<String>();
			logout.add("echo OS_LOGOUT_CMD_OP_ST;oc logout;echo OS_LOGOUT_CMD_OP_END");
			commandsList.put("Logout_Command", logout);

			Hashtable<?,?> cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);

			// Checking and removing the thread details
			if(dcResourceDetails.contains(resourceId) && !checkAuth)	
				dcResourceDetails.remove(resourceId);

			// Checking error message for login credentials
			if(!cliCommandsResult.containsKey("ErrorMsg")){

				// Appending Command Line output to respective commands
				Set<String> keys = (Set<String>) cliCommandsResult.keySet();
				// Describe outputs are kept as raw line vectors; all other outputs become strings
				// in commandResponse, or in actionCommandResponse for actions.
				for (String command : keys) {
					if(command.equalsIgnoreCase("echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END") && !manageAction) {

						nodeResponse = (Vector<String>)cliCommandsResult.get(command);

					}else if(command.equalsIgnoreCase("echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END")) {

						replicaSetResponse = (Vector<String>)cliCommandsResult.get(command);

					}else if(command.contains("describe")&& manageAction) {

						// In action mode a describe output is stored per child resource id for
						// getDescribeInstanceResponse.
						describeActionResponse.put(childActionResourceId, (Vector<String>)cliCommandsResult.get(command));
						
					}else {

						if(manageAction){
							actionCommandResponse.put(command,KubernetesMonitorUtil.cmdOutputInString((List<String>)cliCommandsResult.get(command)));
						}else{

							commandResponse.put(command,KubernetesMonitorUtil.cmdOutputInString((List<String>)cliCommandsResult.get(command)));
						}
					}
				}
			}
			else if(cliCommandsResult.containsKey("ErrorMsg") && manageAction){
				// A session error goes to the action map in action mode and to commandResponse
				// otherwise, where CheckAuthentication reads it.
				actionCommandResponse.put("ErrorMsg", cliCommandsResult.get("ErrorMsg").toString());
			}
			else{
				commandResponse.put("ErrorMsg", cliCommandsResult.get("ErrorMsg").toString());
			}
		}catch (Exception e) {

			if(dcResourceDetails.contains(resourceId) && !checkAuth)	
				dcResourceDetails.remove(resourceId);

			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in CLI Response :: "+e.getMessage());
			e.printStackTrace();
		}
		// commandResponse is returned in every mode; action callers read actionCommandResponse
		// instead.
		return commandResponse;
	}

	/**
	 * This method for set Action command and values
	 *
	 * @param resourceId, action, resourceType
	 * @return actionDetails
	 */
	private HashMap<String, Long> setActionCommands(long resourceId, String action, String resourceType) {
		
		int actionAttributeId = 0;
		HashMap<String, Long> actionDetails = new HashMap<String, Long>();

		// Picks the configuration attribute that holds the namespace; Node and unknown types keep
		// 0.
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
			actionDetails.put(instanceName, resourceId);
			// Example: action delete on Deployment web in namespace shop gives "oc delete
			// Deployment web -n shop".
			ocActionCommand = "oc " + action + " " + resourceType + " " + instanceName ;

			// namespace append for every resource type except Node
			if(!resourceType.equalsIgnoreCase("Node"))
			{
				String namespace = DBUtil.getConfigurationDetails(String.valueOf(resourceId), String.valueOf(actionAttributeId));
				ocActionCommand = ocActionCommand + " -n " + namespace;
			}
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" Exception in setActionCommands :: "+e.getMessage());
			e.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * This method for set Action Session command and values
	 *
	 * @param resourceID
	 * @return false if the parent resource is already busy, otherwise true
	 */
	private Boolean setActionSessions(long resourceID) {
		
		try {

			String parentId = " ";
			// The child id is cast to int for the parent lookup.
			int childID =(int) resourceID;
			parentId = DBUtil.getParentID(childID, "OpenShift");
			// Both fields take the parent id, so dcResourceDetails and logging refer to the
			// monitor whose CLI session is used.
			resourceId = actionResourceId = Long.parseLong(parentId);

			// If a collection or action already holds the parent, nothing is registered and the
			// caller reports failure.
			if(dcResourceDetails.contains(actionResourceId)){
				return false;
			} else{

				childActionResourceId = resourceID;
				// The parent id is registered here and released by cliCommand after the action
				// run.
				dcResourceDetails.add(actionResourceId);
				Properties props = NewMonitorUtil.getArgsasProps("OpenShift",parentId);
				hostName = props.getProperty("HostName");
				ocUserName = props.getProperty("OSUsername");
				ocPassword = props.getProperty("OSPassword");

				// Set the parameters for CLI Connection
				cliProps = KubernetesMonitorUtil.setCLIProperty(props);
				// The action login command carries no echo markers.
				loginCommand = "oc login -u "+shellQuote(ocUserName)+" -p "+shellQuote(ocPassword);

			}
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceID+" Exception in setActionSessions :: "+e.getMessage());
			e.printStackTrace();
		}
		// Returns true even if setup threw, so the action still runs.
		return true;
	}

	/**
	 * This method for perform an action
	 *
	 * @param resourceId, action, resourceType
	 * @return actionResponse
	 */
	public HashMap<String, HashMap<String, String>> performAction(long resourceId, String action, String resourceType) {

		HashMap<String, HashMap<String, String>> actionResponse = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> instanceResponse = null;

		try {

			// A fresh map per action, created before cliCommand writes into it.
			actionCommandResponse = new HashMap<String, String>();

			if(setActionSessions(resourceId)){
				
				HashMap<String, Long> actionDetails = setActionCommands(resourceId, action, resourceType);
				// Runs login, the single action command and logout in one session.
				cliCommand(false, true,false);

				if (!actionCommandResponse.containsKey("ErrorMsg") && action.equalsIgnoreCase("delete")) {

					for (Map.Entry<String, String> m : actionCommandResponse.entrySet()) {

						instanceResponse = new HashMap<String, String>();
						String command = m.getKey();
						String response = m.getValue();

						String [] instanceName = command.split(" ");
						// The fourth token of the command is the instance name, e.g. "oc delete
						// Deployment web -n shop" gives "web".
						String displayName = instanceName[3];

						// Deletion counts as success only if the output mentions both "deleted"
						// and the instance name.
						if(response.contains("deleted") && response.contains(displayName)){
							instanceResponse.put("Result", ACTION_SUCCESS_MSG);
							instanceResponse.put("Message", response);
						}else{
							instanceResponse.put("Result", ACTION_FAIL_MSG);
							instanceResponse.put("Message", response);
						}

						instanceResponse.put("DisplayName", displayName);
						instanceResponse.put("ResourceID", actionDetails.get(displayName).toString());
						instanceResponse.put("ErrorMsg", "false");

						actionResponse.put(displayName, instanceResponse);
					}
				}else if (!actionCommandResponse.containsKey("ErrorMsg") && action.equalsIgnoreCase("describe")) {

					// For describe, success is reported for every instance without inspecting the
					// output, which getDescribeInstanceResponse returns.
					for (Map.Entry<String, Long> m : actionDetails.entrySet()) {

						instanceResponse = new HashMap<String, String>();
						String instanceName = m.getKey();
						long resId = m.getValue();
						instanceResponse.put("DisplayName", instanceName);
						instanceResponse.put("ResourceID", String.valueOf(resId));
						instanceResponse.put("Result", ACTION_SUCCESS_MSG);
						instanceResponse.put("Message","Successful");
						instanceResponse.put("ErrorMsg", "false");

						actionResponse.put(instanceName, instanceResponse);
					}
				}
				else{

					// Session errors, and actions other than delete or describe, are reported as
					// failures carrying the ErrorMsg value.
					for (Map.Entry<String, Long> m : actionDetails.entrySet()) {

						instanceResponse = new HashMap<String, String>();
						String instanceName = m.getKey();
						long resId = m.getValue();
						instanceResponse.put("DisplayName", instanceName);
						instanceResponse.put("ResourceID", String.valueOf(resId));
						instanceResponse.put("Result", ACTION_FAIL_MSG);
						instanceResponse.put("Message", actionCommandResponse.get("ErrorMsg"));
						instanceResponse.put("ErrorMsg", "true");
						actionResponse.put(instanceName, instanceResponse);

					}
				}
			}
			else {
				
				// The busy case reports the parent monitor, named by its display name.
				String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(actionResourceId));
				instanceResponse = new HashMap<String, String>();
				instanceResponse.put("DisplayName", displayName);
				instanceResponse.put("ResourceID", String.valueOf(actionResourceId));
				instanceResponse.put("Result", ACTION_FAIL_MSG);
				String errorMessage = FormatUtil.getString("am.webclient.OpenShift.actions.terminated.text",new String[] { action, resourceType, displayName });
				instanceResponse.put("Message", errorMessage);
				instanceResponse.put("ErrorMsg", "true");
				actionResponse.put(displayName, instanceResponse);
			}
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" Exception in performAction :: "+e.getMessage());
			e.printStackTrace();
		}
		return actionResponse;
	}
	
	/**
	 * This method for check whether action or data collection for requested resource id
	 */
	
	private void checkResourceIdAction() {

		try {

			// DC or Action information collecting once per resource
			if (dcResourceDetails.contains(resourceId)) {
				// Blocks until another run releases this id or the wait limit passes.
				threadSleep();
			}

			// Registered even after a timed-out wait, so this run now holds the id.
			dcResourceDetails.add(resourceId);
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in checkResourceIdAction :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method for thread sleep for resource id
	 */
	private void threadSleep() {

		try {
			int	sleepSec	= 0;
			// Example: a 60 second timeout gives a 120 second limit; checked after each 5 second
			// sleep, it is exceeded at 125 seconds, when the id is forcibly removed.
			int	maxSleepSec	= dcTimeout*2;
			do {
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Making this Thread to Sleep for 5 Seconds total sleep seconds :: " + (sleepSec));
				Thread.sleep(5000);
				sleepSec += 5;
				if (sleepSec > maxSleepSec) {
					dcResourceDetails.remove(resourceId);
					break;
				}
			} while (dcResourceDetails.contains(resourceId));

		} catch (Exception e) {

			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in threadSleep :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a value in single quotes for use as one shell argument
	 */
	private static String shellQuote(String value) {
		// Null becomes an empty quoted argument.
		if (value == null) {
			return "''";
		}
		// Each single quote is closed, escaped and reopened, e.g. it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * This method for getDescribeInstanceResponse
	 */
	public static Vector<String> getDescribeInstanceResponse(long resourceId) {
		// Keyed by child resource id in a static map; an id with no stored output gets an empty
		// vector.
		if(describeActionResponse.containsKey(resourceId)){
			return (Vector<String>)describeActionResponse.get(resourceId);
		}
		return new Vector<String>();
	}
}
