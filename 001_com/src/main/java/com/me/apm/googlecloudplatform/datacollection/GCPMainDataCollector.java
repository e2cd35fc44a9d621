/*
 * Collects monitoring data for a Google Cloud project and returns it as newline-separated text of
 * key=value lines and marked table blocks. callMain checks the input properties, authenticates
 * through CheckAuthentication, then runs the Compute Engine, Cloud Storage, Filestore and quota
 * steps in that order and joins their output. The fields dcError and dcErrorMsg are shared across
 * the discovery steps, which append to them, and callMain reads them only after every step has
 * run. callMain sets isDeletedResourceActionEnabled before the discovery steps, which read it to
 * decide whether to find child monitors no longer in the project and then unmanage or delete them.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CustomDCInf. Remote calls and availability checks go through the GCPUtil instance;
 * database work uses AMConnectionPool and the framework utilities.
 */
public class GCPMainDataCollector implements CustomDCInf
{
    /**
     * Obtained in the constructor and used by every step for OAuth checks, resource listing,
     * per-resource availability checks and raw API requests.
     */
    GCPUtil gcpUtil = null;
    /**
     * Each step appends one localized message ending in "<br>", so several failures show as
     * separate lines; callMain emits the whole text only when dcError is true.
     */
    StringBuilder dcErrorMsg = new StringBuilder();
    /**
     * Any discovery step sets this on an API error or exception; callMain checks it after all
     * steps to decide whether to add the error code and message lines.
     */
    boolean dcError = false;
    /**
     * callMain sets this to true only when the advanced settings and action allow it; the three
     * discovery steps check it before running their DB lookup and the unmanage or delete action.
     */
    boolean isDeletedResourceActionEnabled = false;

    public GCPMainDataCollector()
    {
        this.gcpUtil = GCPUtil.getInstance();
    }

    /**
     * Returns a Properties object with "authentication" ("passed" or "failed") and "error" (a
     * message), plus "ProjectName" on success or "health"="down" for OAuth problems; ProjectID
     * must be present, since its trim runs outside the try.
     */
    public Properties CheckAuthentication(Properties props)
    {
        Properties authresult = new Properties();
        String projectID = props.getProperty("ProjectID").trim();
        // This default auth-failure text stays in place when an exception is thrown inside the
        // try, for example when OAuthVal is missing or not numeric.
        String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
        String authentication = "failed";

        try
        {
            // validating the OAuth provider id and checking Oauth tokens
            Long.parseLong((String) props.get("OAuthVal"));
            // The parse just above discards its result and acts only as a check: a non-numeric or
            // null OAuthVal throws NumberFormatException. The catch then leaves "failed" with no
            // health key, which callMain reports as a plain auth failure.
            String oauthStatus = gcpUtil.checkOAuthDetails(props);
            // The OAuth status is matched by substring, and only this first branch can produce
            // "passed"; the later branches set health to down instead.
            if(oauthStatus.contains("Valid Oauth provider details"))
            {
                // getting project state
                Map<String,String> projectState = gcpUtil.getProjectState(props, projectID);
                // An "Error" entry takes precedence over the project state, and its text becomes
                // the returned message.
                if(projectState.get("Error") != null)
                {
                    availmess = projectState.get("Error");
                }
                else
                {
                    String state = projectState.get("ProjectState");
                    // Only ACTIVE, in any case, passes. Any other state, including a null one,
                    // yields the project-state message with that state filled in.
                    if("ACTIVE".equalsIgnoreCase(state))
                    {
                        authentication = "passed";
                        availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                        authresult.setProperty("ProjectName", projectState.get("ProjectName"));
                    }
                    else
                    {
                        availmess = FormatUtil.getString("am.webclient.gcp.msg.project.state", new String[]{projectState.get("ProjectState")});
                    }
                }
            }
            else if(oauthStatus.contains("No refresh Token"))
            {
                availmess = FormatUtil.getString("am.webclient.gcp.msg.oauth.no.refresh.token");
                authresult.put("health", "down");
            }
            else if(oauthStatus.contains("Access Token expired"))
            {
                availmess = FormatUtil.getString("am.webclient.gcp.msg.oauth.access.token.expired");
                authresult.put("health", "down");
            }
            else
            {
                availmess = oauthStatus;
                authresult.put("health", "down");
            }
        }
        catch(Exception ex)
        {
            // The exception is only printed, and no health key is set, so the defaults assigned
            // before the try are returned.
            ex.printStackTrace();
        }
        // These properties are set after the try, so both keys are present on every return.
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.debug("GCP :: ResourceID : "+props.getProperty("resourceid")+" :: GCPMainDataCollector.CheckAuthentication() :: "+authresult.toString());
        return authresult;
    }

    /**
     * Builds the full output in a fixed order: input check, authentication, the deletion flag, the
     * three discovery steps, quotas, optional error lines, and a final availability line.
     * resourceid is parsed before any check, so a missing or non-numeric value throws
     * NumberFormatException out of this method.
     */
    public String callMain(Properties props)
    {
        long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String selectedServices = props.getProperty("GCPServices");
        String projectID = props.getProperty("ProjectID");
        String advancedSettings = props.getProperty("AdvancedSettings");
        String deletedResourceAction = props.getProperty("DeletedResourceAction");
        StringBuilder toReturn = new StringBuilder();
        
        // A missing or blank ProjectID or GCPServices ends collection here with availability 1,
        // before authentication or any remote call.
        if(projectID == null || "".equals(projectID.trim()) || selectedServices == null || "".equals(selectedServices.trim()))
        {
            toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");
            toReturn.append("script_availability").append("=").append("1").append("\n");
            return toReturn.toString();
        }

        Properties checkAuthProps = CheckAuthentication(props);
        if(!"passed".equals(checkAuthProps.getProperty("authentication")))
        {
            // OAuth problems, marked by health down, report the monitor as reachable but
            // unhealthy. Any other auth failure falls through and reports availability 1 with the
            // auth message.
            if(checkAuthProps.getProperty("health") != null && "down".equals(checkAuthProps.getProperty("health")))
            {
                AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.callMain() :: ProjectID : "+projectID+" :: Error in selected Oauth Provider.");
                toReturn.append("script_health").append("=").append("1").append("\n");
                toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.gcp.msg.oauth.error")).append("\n");
                toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
                toReturn.append("script_availability").append("=").append("0").append("\n");
                return toReturn.toString();
            }
            AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.callMain() :: ProjectID : "+projectID+" :: Authentication failed.");
            toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
            toReturn.append("script_availability").append("=").append("1").append("\n");
            return toReturn.toString();
        }

        // ProjectName is set by CheckAuthentication only when authentication passes, which is the
        // only way to reach this line.
        toReturn.append("ProjectName="+checkAuthProps.get("ProjectName")).append("\n");

        // Deleted-resource handling needs AdvancedSettings True and an action of Unmanage or
        // Delete. With any other action the flag is not changed, so the three steps skip the DB
        // lookup unless it was already set.
        if("True".equalsIgnoreCase(advancedSettings) && ("Unmanage".equalsIgnoreCase(deletedResourceAction)|| "Delete".equalsIgnoreCase(deletedResourceAction)))
        {
            isDeletedResourceActionEnabled = true;
        }

        // Data Collection
        toReturn.append(discoverComputeEngine(props));
        // Each step catches its own collection exceptions and records them in dcError and
        // dcErrorMsg, so a failure in one step does not stop the ones after it.
        toReturn.append(discoverCloudStorage(props));
        toReturn.append(discoverCloudFilestore(props));
        toReturn.append(getQuotaDetails(props));

        // This check must follow all four steps because any of them may set dcError; quota
        // failures are only logged and do not set it.
        if(dcError)
        {
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
            toReturn.append("custom_dc_error_message").append("=").append(dcErrorMsg.toString()).append("\n");
        }
        // Availability is reported as 0 even when dcError is set, so collection errors surface as
        // an error message rather than as an unavailable monitor.
        toReturn.append("script_availability").append("=").append("0").append("\n");
        return toReturn.toString();
    }

    /**
     * Returns the ComputeEngine child-resource block, unless discovery is stopped for it, followed
     * by a GCEInstances=count line. The instance map is keyed by resource name, and a key "Error"
     * carries failure details under "message".
     */
    public String discoverComputeEngine(Properties props)
    {
        StringBuilder toReturn = new StringBuilder();
        String instanceCount = "";
        Long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String projectID = props.getProperty("ProjectID").trim();

        try {
            String gcpServices = props.getProperty("GCPServices");
            // The service is matched by substring in GCPServices. When it is not selected, the
            // existing ComputeEngine children of this monitor are removed instead, and the count
            // line is emitted with an empty value.
            if(gcpServices.contains("ComputeEngine"))
            {
                String advancedSettings = props.getProperty("AdvancedSettings");
                String stopDiscovery = props.getProperty("StopDiscovery");
                String discoveryStoppedServices = props.getProperty("ServicesToStopDiscovery");
                String deletedResourceAction = props.getProperty("DeletedResourceAction");

                Map<String,HashMap<String,String>> discoveredInstances = gcpUtil.getComputeEngineInstances(props);
                // Framing child resource table
                if(!("True".equalsIgnoreCase(advancedSettings) && "True".equalsIgnoreCase(stopDiscovery) && discoveryStoppedServices.contains("ComputeEngine")))
                {
                    toReturn.append("<--childresource ComputeEngine starts-->").append("\n");
                    // The header fixes the row layout: the map key, a display name, then three
                    // @Argument columns. For example, Name "web-1" in project "proj-a" gives the
                    // display name "web-1 (proj-a)".
                    toReturn.append("Resource Name|Display Name|@Argument-InstanceID|@Argument-InstanceName|@Argument-Zone").append("\n");

                    // On a listing error the block still opens with its header and closes, but
                    // holds no rows, and the count below stays empty.
                    if(discoveredInstances.get("Error") != null)
                    {
                        dcError = true;
                        Map<String,String> errorDetails = discoveredInstances.get("Error");
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.instance.error", new String[]{errorDetails.get("message")})).append("<br>");
                        AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.discoverComputeEngine() :: ProjectID : "+projectID+" :: Error in discovering Compute Engine Instances :: "+errorDetails.toString());
                    }
                    else
                    {
                        Iterator<Map.Entry<String,HashMap<String,String>>> itr = discoveredInstances.entrySet().iterator();
                        while(itr.hasNext())
                        {
                            // The try is per row, so one malformed entry is logged and skipped
                            // while the other rows are still written.
                            try {
                                Map.Entry<String, HashMap<String, String>> pairs = itr.next();
                                String resourceName = pairs.getKey();
                                Map<String,String> instanceDetails = (HashMap<String,String>) pairs.getValue();
                                toReturn.append(resourceName).append("|")
                                            .append(instanceDetails.get("Name")+" ("+projectID+")").append("|")
                                            .append(instanceDetails.get("Id")).append("|")
                                            .append(instanceDetails.get("Name")).append("|")
                                            .append(instanceDetails.get("Zone")).append("\n");
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverComputeEngine() :: ProjectID : " + projectID + " :: Exception in framing child resource table.");
                            }
                        }
                    }
                    toReturn.append("<--childresource ComputeEngine ends-->").append("\n");
                }
                // This runs even after a listing error. In that case no DB child matches a map
                // key, so every child is rechecked one by one through checkResourceAvailability
                // before it can be listed for action.
                if(isDeletedResourceActionEnabled)
                {
                    String delResources = getDeletedResources(props, discoveredInstances);   // finding deleted resources in DB
                    manageDeletedResources(delResources, "ComputeEngine", deletedResourceAction, projectID, resourceID);     //Deleting or Unmanaging deleted resources
                }
                // The count is the map size only when there was no error. For example, three
                // instances give "GCEInstances=3", while an error leaves "GCEInstances=".
                if(discoveredInstances.get("Error") == null)
                {
                    // finding number of Compute Engine Instances
                    instanceCount = String.valueOf(discoveredInstances.size());
                }
            }
            else
            {
                CloudUtility.deleteExistingServiceResources("ComputeEngine", resourceID, 237);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // An exception anywhere in this step sets the shared error state with a generic fetch
            // message; any table text already appended is still returned.
            AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.discoverComputeEngine() :: ProjectID : "+projectID+" :: Exception in Compute Engine Data collection :: Exception : "+e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.instance.exception")).append("<br>");
        }
        // This line is appended on every path, with an empty value when the service is not
        // selected, the listing failed or an exception occurred.
        toReturn.append("GCEInstances").append("=").append(instanceCount).append("\n");
        return toReturn.toString();
    }

    /**
     * Returns the RESOURCEIDs of ComputeEngine children under this monitor that are missing from
     * the discovery and that GCPUtil reports as unavailable, as comma-separated text with a
     * trailing comma, such as "101,205,". It returns an empty string when there are none or on
     * error.
     */
    public String getDeletedResources(Properties props, Map<String,HashMap<String,String>> discoveredInstances)
    {
        Long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String projectID = props.getProperty("ProjectID");
        String deletedResourceAction = props.getProperty("DeletedResourceAction");
        StringBuilder delResources = new StringBuilder();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            // The args table name is built from the ComputeEngine base id, and the argument column
            // names are escaped for the database before they are put into the SQL.
            int computeBaseId = NewMonitorUtil.getBaseId("ComputeEngine");
            String colInstanceID = DBQueryUtil.escapeDBColumn("InstanceID");
            String colInstanceName = DBQueryUtil.escapeDBColumn("InstanceName");
            String colZone = DBQueryUtil.escapeDBColumn("Zone");

            // For Unmanage, children already in AM_UnManagedNodes are excluded so they are not
            // unmanaged again. For Delete, every child of this parent is considered.
            if("Unmanage".equalsIgnoreCase(deletedResourceAction))
            {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceID + ", " + colInstanceName + ", " + colZone + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_"+computeBaseId+" arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='ComputeEngine' and mo.RESOURCEID not in (select * from AM_UnManagedNodes)");
            }
            else
            {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceID + ", " + colInstanceName + ", " + colZone + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_"+computeBaseId+" arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='ComputeEngine'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();

            while(rs.next())
            {
                // The try is per row, so a failed availability check on one child only leaves that
                // child out of the result.
                try
                {
                    String resName = rs.getString(2);
                    // A child is a candidate only when its RESOURCENAME is not a key of the
                    // discovered map. The stored name, instance id and zone are then used for a
                    // direct availability check, and only children reported unavailable are
                    // collected.
                    if(discoveredInstances.get(resName) == null)
                    {
                        String resID = rs.getString(1);
                        String instanceID = rs.getString(3);
                        String instanceName = rs.getString(4);
                        String zone = rs.getString(5);
                        if(!gcpUtil.checkResourceAvailability(props, instanceName, instanceID, zone))
                            delResources.append(resID+",");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedResources() :: ProjectID : " + projectID + " :: Exception in getting MO from DB");
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedResources() :: ProjectID : " + projectID + " :: Exception in getting MO from DB");
        }
        finally
        {
            // The result set and statement are closed in the finally block on every path,
            // including when the query itself fails.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }

    /**
     * Emits the Quotas table only when the QuotasTABLEDATA component is enabled for this monitor;
     * otherwise it returns an empty string. Quota failures are only logged and do not set dcError.
     */
    public String getQuotaDetails(Properties props)
    {
        StringBuilder toReturn = new StringBuilder();
        long resourceID = Long.parseLong(props.getProperty("resourceid"));
        boolean isComponentEnabled = CloudUtility.isDcComponentEnabled(props, "QuotasTABLEDATA", resourceID, "GoogleCloudPlatform");

        if(isComponentEnabled)
        {
            String projectID = props.getProperty("ProjectID").trim();
            toReturn.append("<--table Quotas starts-->").append("\n");
            toReturn.append("MetricName\t|Limit\t|Used\t").append("\n");
            try
            {
                String path = "/compute/v1/projects/" + projectID;
                Map<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, "www.googleapis.com", "GET", path, null);
                // The body is parsed before the pass check, so a non-JSON or missing response
                // throws, is caught below, and leaves the table with only its header.
                JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));
                if (gcpUtil.isUrlResponsePassed(urlResponse) && jsObj.length() > 0)
                {
                    JSONArray quotas = jsObj.getJSONArray("quotas");
                    for (int i = 0; i < quotas.length(); i++)
                    {
                        try
                        {
                            JSONObject quotaDetails = quotas.getJSONObject(i);
                            // Each quota becomes one row of metric, limit and usage separated by a
                            // tab and "|". A quota whose fields cannot be read is logged and
                            // skipped.
                            toReturn.append(quotaDetails.get("metric")).append("\t").append("|")
                                    .append(quotaDetails.getString("limit")).append("\t").append("|")
                                    .append(quotaDetails.getString("usage")).append("\t").append("\n");
                        }
                        catch (Exception exc)
                        {
                            AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getQuotaDetails() :: ProjectID : " + projectID + " :: Exception in getting Quota Details :: Error : " + exc.getMessage());
                        }
                    }
                }
                else
                {
                    AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getQuotaDetails() :: ProjectID : " + projectID + " :: No Data found :: URL Response : " + urlResponse.toString());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getQuotaDetails() :: ProjectID : " + projectID + " :: Exception in getting Quota Details.");
            }
            // The end marker is appended after the try, so an enabled table is closed even when
            // the request or parsing failed.
            toReturn.append("<--table Quotas ends-->").append("\n");
        }
        return toReturn.toString();
    }

    /**
     * Acts on a comma-separated id list from one of the getDeleted methods; an empty string does
     * nothing. The callers invoke this only when the deletion flag is set, which requires Unmanage
     * or Delete, so the else branch handles Delete.
     */
    public void manageDeletedResources(String delResources,String monType, String deletedResourceAction,String projectID,Long resourceID)
    {
        if(delResources.length() > 0)
        {
            // split drops the trailing empty element, so "101,205," yields two ids.
            String[] deletedResources = delResources.split(",");
            if("Unmanage".equalsIgnoreCase(deletedResourceAction))
            {
                try
                {
                    DataCollectionControllerUtil.updateUnManageMonitors(deletedResources, null);
                    AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.manageDeletedResources() :: ProjectID : "+projectID+" :: Unmanaging the following resources : "+delResources);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.manageDeletedResources() :: ProjectID : " + projectID + " :: Exception in UnManage deleted resources.");
                }
            }
            else
            {
                try
                {
                    Properties p = new Properties();
                    // Deletion gets an empty Properties object, and an audit entry is then added
                    // with the monitor type, the parent id and the number of deleted ids. For
                    // "101,205," the count is "2". If deleteMonitor throws, no audit entry is
                    // added.
                    DataCollectionDBUtil.deleteMonitor(deletedResources,p,monType);                        
                    AuditUtil auditUtil  = new AuditUtil();
                    auditUtil.addChangestoAudit(237,resourceID.longValue(),"am.webclient.gcp.audit.ondeletion",new String[]{monType,String.valueOf(resourceID),String.valueOf(deletedResources.length)},System.currentTimeMillis());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.manageDeletedResources() :: ProjectID : " + projectID + " :: Exception in Deleting deleted resources.");
                }
            }
        }
    }

    /**
     * Returns the GoogleCloudStorage child-resource block and a StorageBuckets=count line. The
     * bucket map goes from bucket name to creation time, and a key "Error" holds the error text
     * directly rather than a nested map.
     */
    public String discoverCloudStorage(Properties props)
    {
        StringBuilder toReturn = new StringBuilder();
        String bucketCount = "";
        Long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String projectID = props.getProperty("ProjectID").trim();

        try
        {
            String gcpServices = props.getProperty("GCPServices");
            if(gcpServices.contains("CloudStorage"))
            {
                String advancedSettings = props.getProperty("AdvancedSettings");
                String stopDiscovery = props.getProperty("StopDiscovery");
                String discoveryStoppedServices = props.getProperty("ServicesToStopDiscovery");
                String deletedResourceAction = props.getProperty("DeletedResourceAction");

                Map<String,String> discoveredBuckets = gcpUtil.getStorageBuckets(props);
                // Framing child resource table
                if(!("True".equalsIgnoreCase(advancedSettings) && "True".equalsIgnoreCase(stopDiscovery) && discoveryStoppedServices.contains("CloudStorage")))
                {
                    // Each row key joins the bucket name and creation time with "#". For bucket
                    // "logs" created at time T the row is "logs#T|logs|logs", so a bucket
                    // recreated under the same name gets a new resource name.
                    toReturn.append("<--childresource GoogleCloudStorage starts-->").append("\n");
                    toReturn.append("Resource Name|Display Name|@Argument-BucketName").append("\n");

                    if(discoveredBuckets.get("Error") != null)
                    {
                        dcError = true;
                        // The error string itself is placed in the localized message, unlike the
                        // other steps, which read a nested "message" entry.
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.storage.error", new String[]{discoveredBuckets.get("Error")})).append("<br>");
                        AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.discoverCloudStorage() :: ProjectID : "+projectID+" :: Error in discovering Cloud Storage Buckets :: "+discoveredBuckets.get("Error"));
                    }
                    else
                    {
                        Iterator<Map.Entry<String, String>> itr = discoveredBuckets.entrySet().iterator();
                        while (itr.hasNext())
                        {
                            try
                            {
                                Map.Entry<String, String> pairs = itr.next();
                                String bucketName = pairs.getKey();
                                String creationTime = pairs.getValue();
                                toReturn.append(bucketName + "#" + creationTime).append("|").append(bucketName).append("|").append(bucketName).append("\n");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudStorage() :: ProjectID : " + projectID + " :: Exception in framing child resource table :: Exception : " + e.getMessage());
                            }
                        }
                    }
                    toReturn.append("<--childresource GoogleCloudStorage ends-->").append("\n");
                }
                // As with Compute Engine, this runs after a listing error too; getDeletedBuckets
                // then rechecks each stored bucket individually.
                if (isDeletedResourceActionEnabled)
                {
                    String delResources = getDeletedBuckets(props, discoveredBuckets);   // finding deleted resources in DB
                    manageDeletedResources(delResources, "GoogleCloudStorage", deletedResourceAction, projectID, resourceID);     //Deleting or Unmanaging deleted resources
                }
                // An error entry leaves the count empty. Otherwise the count is the number of
                // buckets in the map.
                if(discoveredBuckets.get("Error") == null)
                {
                    // finding number of Storage Buckets
                    bucketCount = String.valueOf(discoveredBuckets.size());
                }
            }
            else
            {
                // When Cloud Storage is not selected, existing storage children of this monitor
                // are removed and the count line is emitted empty.
                CloudUtility.deleteExistingServiceResources("GoogleCloudStorage", resourceID, 237);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.discoverCloudStorage() :: ProjectID : "+projectID+" :: Exception in Cloud Storage Data collection :: Exception : "+e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.exception", new String[]{FormatUtil.getString("am.webclient.gcp.attr.StorageBuckets")})).append("<br>");
        }
        toReturn.append("StorageBuckets").append("=").append(bucketCount).append("\n");
        return toReturn.toString();
    }

    /**
     * Returns comma-separated RESOURCEIDs, with a trailing comma, of storage children whose bucket
     * is missing or was recreated, and which checkBucketAvailability confirms as unavailable.
     */
    public String getDeletedBuckets(Properties props, Map<String,String> discoveredBuckets)
    {
        long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String projectID = props.getProperty("ProjectID");
        String deletedResourceAction = props.getProperty("DeletedResourceAction");
        StringBuilder delResources = new StringBuilder();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            int storageBaseId = NewMonitorUtil.getBaseId("GoogleCloudStorage");
            String colBucketName = DBQueryUtil.escapeDBColumn("BucketName");
            // For Unmanage, already unmanaged children are excluded, the same as in the Compute
            // Engine lookup.
            if("Unmanage".equalsIgnoreCase(deletedResourceAction))
            {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colBucketName + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_"+storageBaseId+" arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudStorage' and mo.RESOURCEID not in (select * from AM_UnManagedNodes)");
            }
            else
            {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colBucketName + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_"+storageBaseId+" arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudStorage'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();

            while (rs.next())
            {
                try
                {
                    String resName = rs.getString(2);
                    String bucketName = rs.getString(3);
                    String creationTime = discoveredBuckets.get(bucketName);
                    // A child is kept only if its bucket is still listed and its resource name
                    // contains "#" plus the current creation time. For example, stored "logs#T1"
                    // with discovered logs→T2 is not kept, so it goes to the availability check.
                    if(creationTime != null && resName.contains("#"+creationTime))
                        continue;

                    String resID = rs.getString(1);
                    // Both the bucket name and the stored resource name are passed to
                    // checkBucketAvailability; only a false result marks the child for action.
                    if(!gcpUtil.checkBucketAvailability(props, bucketName, resName))
                        delResources.append(resID+",");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedBuckets() :: ProjectID : " + projectID + " :: Exception in getting MO from DB :: Exception : "+e.getMessage());
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedBuckets() :: ProjectID : " + projectID + " :: Exception in getting MO from DB :: Exception : "+exc.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }

    /**
     * Returns the GoogleCloudFilestore child-resource block and a FilestoreInstances=count line.
     * The instance map is keyed by resource name, and a key "Error" carries failure details under
     * "message".
     */
    public String discoverCloudFilestore(Properties props)
    {
        StringBuilder toReturn = new StringBuilder();
        String instanceCount = "";
        Long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String projectID = props.getProperty("ProjectID").trim();

        try
        {
            String gcpServices = props.getProperty("GCPServices");
            if(gcpServices.contains("CloudFilestore"))
            {
                String advancedSettings = props.getProperty("AdvancedSettings");
                String stopDiscovery = props.getProperty("StopDiscovery");
                String discoveryStoppedServices = props.getProperty("ServicesToStopDiscovery");
                String deletedResourceAction = props.getProperty("DeletedResourceAction");

                Map<String, HashMap<String,String>> discoveredInstances = gcpUtil.getFilestoreInstances(props);
                // Framing child resource table
                if(!("True".equalsIgnoreCase(advancedSettings) && "True".equalsIgnoreCase(stopDiscovery) && discoveryStoppedServices.contains("CloudFilestore")))
                {
                    toReturn.append("<--childresource GoogleCloudFilestore starts-->").append("\n");
                    // Unlike Compute Engine rows, the display name here is the bare InstanceName
                    // with no project suffix, followed by the InstanceName and Location argument
                    // columns.
                    toReturn.append("Resource Name|Display Name|@Argument-InstanceName|@Argument-Location").append("\n");

                    if (discoveredInstances.get("Error") != null)
                    {
                        dcError = true;
                        Map<String, String> errorDetails = discoveredInstances.get("Error");
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.filestore.error", new String[]{errorDetails.get("message")})).append("<br>");
                        AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudFilestore() :: ProjectID : " + projectID + " :: Error in discovering Cloud Filestore Instances :: " + errorDetails.toString());
                    }
                    else
                    {
                        Iterator<Map.Entry<String, HashMap<String,String>>> itr = discoveredInstances.entrySet().iterator();
                        while (itr.hasNext())
                        {
                            try
                            {
                                Map.Entry<String, HashMap<String,String>> pairs = itr.next();
                                String resourceName = pairs.getKey();
                                Map<String,String> instanceDetails = (HashMap<String,String>) pairs.getValue();
                                toReturn.append(resourceName).append("|")
                                        .append(instanceDetails.get("InstanceName")).append("|")
                                        .append(instanceDetails.get("InstanceName")).append("|")
                                        .append(instanceDetails.get("Location")).append("\n");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudFilestore() :: ProjectID : " + projectID + " :: Exception in framing child resource table :: Exception : "+e.getMessage());
                            }
                        }
                    }
                    toReturn.append("<--childresource GoogleCloudFilestore ends-->").append("\n");
                }

                // This runs even after a listing error, in which case every stored Filestore child
                // is rechecked through checkFilestoreAvailability.
                if (isDeletedResourceActionEnabled)
                {
                    String delResources = getDeletedFilestoreInstances(props, discoveredInstances);   // finding deleted resources in DB
                    manageDeletedResources(delResources, "GoogleCloudFilestore", deletedResourceAction, projectID, resourceID);     //Deleting or Unmanaging deleted resources
                }

                if (discoveredInstances.get("Error") == null)
                {
                    instanceCount = String.valueOf(discoveredInstances.size());
                }
            }
            else
            {
                // When Filestore is not selected, its existing children are removed and the count
                // line is emitted empty.
                CloudUtility.deleteExistingServiceResources("GoogleCloudFilestore", resourceID, 237);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("GCP :: ResourceID : "+resourceID+" :: GCPMainDataCollector.discoverCloudFilestore() :: ProjectID : "+projectID+" :: Exception in Cloud Filestore Data collection :: Exception : "+e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.exception", new String[]{FormatUtil.getString("am.webclient.gcp.attr.FilestoreInstances")})).append("<br>");
        }
        toReturn.append("FilestoreInstances").append("=").append(instanceCount).append("\n");
        return toReturn.toString();
    }

    /**
     * Returns comma-separated RESOURCEIDs, with a trailing comma, of Filestore children whose
     * RESOURCENAME is not a discovered key and which checkFilestoreAvailability reports as
     * unavailable.
     */
    public String getDeletedFilestoreInstances(Properties props, Map<String,HashMap<String,String>> discoveredInstances)
    {
        long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String projectID = props.getProperty("ProjectID");
        String deletedResourceAction = props.getProperty("DeletedResourceAction");
        StringBuilder delResources = new StringBuilder();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            int filestoreBaseId = NewMonitorUtil.getBaseId("GoogleCloudFilestore");
            String colInstanceName = DBQueryUtil.escapeDBColumn("InstanceName");
            String colLocation = DBQueryUtil.escapeDBColumn("Location");
            // For Unmanage, children already in AM_UnManagedNodes are excluded from the lookup.
            if("Unmanage".equalsIgnoreCase(deletedResourceAction))
            {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceName + ", " + colLocation + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_"+filestoreBaseId+" arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudFilestore' and mo.RESOURCEID not in (select * from AM_UnManagedNodes)");
            }
            else
            {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceName + ", " + colLocation + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_"+filestoreBaseId+" arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudFilestore'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();

            while (rs.next())
            {
                try
                {
                    String resName = rs.getString(2);
                    if(discoveredInstances.get(resName) == null)
                    {
                        String resID = rs.getString(1);
                        String instanceName = rs.getString(3);
                        String location = rs.getString(4);
                        // The stored instance name, location and resource name drive the recheck,
                        // so a child missing from the current listing is acted on only after this
                        // direct lookup fails.
                        if (!gcpUtil.checkFilestoreAvailability(props, instanceName, location, resName))
                            delResources.append(resID + ",");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedFilestoreInstances() :: ProjectID : " + projectID + " :: Exception in getting MO from DB :: Exception : "+e.getMessage());
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            AMLog.debug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedFilestoreInstances() :: ProjectID : " + projectID + " :: Exception in getting MO from DB :: Exception : "+exc.getMessage());
        }
        finally
        {
            // The result set and statement are released in the finally block whether the query
            // succeeded or threw.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }
}
