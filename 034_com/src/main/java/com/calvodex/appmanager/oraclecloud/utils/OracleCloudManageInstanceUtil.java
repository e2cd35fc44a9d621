/*
 * Sends a caller-chosen action to Oracle Cloud compute instances that are picked by their monitor
 * resource ids. manageInstances reads each id's display name and resource name from
 * AM_ManagedObject, taking the resource name as the instance OCID. triggerInstances then sends one
 * signed POST per instance to the iaas host of that instance's region and records the outcome. The
 * signer is built from the arguments of the first id in the list, and proxy settings are cached
 * per host for the run. Each returned entry maps an OCID to RESOURCEID, DISPLAYNAME, Result
 * (SUCCESS or FAILURE) and a Status message.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.Instance;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class OracleCloudManageInstanceUtil {

    /**
     * Shared OracleCloudUtil from getInstance(); it supplies the request signer and sends the HTTP
     * requests.
     */
    private OracleCloudUtil cloudUtil;

    public OracleCloudManageInstanceUtil(){
        cloudUtil = OracleCloudUtil.getInstance();
    }

    /**
     * Never throws: every exception is logged. The map is empty when the id list is rejected or no
     * rows match. A failure while reading rows can return records that have no Result or Status.
     */
    public HashMap<String, HashMap<String, String>> manageInstances(String resourceIds, String action){
        HashMap<String, HashMap<String, String>> selectedInstances = new HashMap<String, HashMap<String, String>>();
        ResultSet resultSet = null;
        try{
            AMLog.info("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::manageInstances()::Action::["+action+"]::ResourceIds::["+resourceIds+"]::Execution Started");
            // resourceIds goes straight into the query, so only a comma separated list of numeric ids is accepted
            if(resourceIds == null || !resourceIds.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")){
                // Example: "12, 15" passes the pattern, while "", "12," and "a1" fail and lead
                // straight to the empty map.
                AMLog.debug("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::manageInstances()::Action::["+action+"]::ResourceIds::["+resourceIds+"]::Invalid resource ids");
                return selectedInstances;
            }
            String query = "select RESOURCEID, DISPLAYNAME, RESOURCENAME from AM_ManagedObject where RESOURCEID in ("+resourceIds+")";
            resultSet = AMConnectionPool.executeQueryStmt(query);
            while(resultSet.next()){
                // RESOURCENAME is used as the instance OCID and becomes the map key, so two rows
                // with the same RESOURCENAME keep only the last one read.
                String instanceId = resultSet.getString("RESOURCENAME");
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("RESOURCEID", resultSet.getString("RESOURCEID"));
                record.put("DISPLAYNAME", resultSet.getString("DISPLAYNAME"));
                selectedInstances.put(instanceId, record);
            }
            // When no rows match, no request is sent and the empty map is returned.
            if(selectedInstances.size() > 0){
                Set<String> instanceIds = selectedInstances.keySet();
                // The result replaces selectedInstances; triggerInstances adds Result and Status
                // to these same record objects.
                selectedInstances = triggerInstances(resourceIds, instanceIds, action, selectedInstances);
                AMLog.info("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::manageInstances()::Action::["+action+"]::ResourceIds::["+resourceIds+"]::Execution Completed");
            }
        } catch (Exception e) {
            AMLog.debug("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::manageInstances()::Catch Block::Action::["+action+"]::ResourceIds::["+resourceIds+"]::Error while executing the action::Reason::"+e.getMessage());
            e.printStackTrace();
        } finally{
			AMConnectionPool.closeResultSet(resultSet);
		}
        return selectedInstances;
    }

    /**
     * Returns only the records it reached in the loop. A failure for one instance is caught inside
     * the loop and stored as FAILURE, so the remaining instances are still tried. An error before
     * the loop, such as while loading the first id's arguments or building the signer, leaves the
     * map empty.
     */
    private HashMap<String, HashMap<String, String>> triggerInstances(String resourceIds, Set<String> instanceIds, String action, HashMap<String, HashMap<String, String>> selectedInstances) throws IOException, ServletException {
        HashMap<String, HashMap<String, String>> triggeredInstances = new HashMap<String, HashMap<String, String>>();
        try{
            AMLog.info("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::triggerInstances()::Action::["+action+"]::ResourceIds::["+resourceIds+"]::Execution Started");
            HashMap<String, Properties> tempMap = new HashMap<String, Properties>();
            // Only the first listed id supplies the properties used for signing, e.g. "12, 15"
            // gives "12"; caching them under that id lets its own record skip a second argument
            // lookup.
            String resId = resourceIds.split(",")[0];
            Properties properties = NewMonitorUtil.getArgsasProps(OracleCloudConstants.ORACLECLOUDINSTANCE, resId);
            tempMap.put(resId, properties);
            // One signer serves the whole batch; if it is null, every instance gets FAILURE with
            // the not-signed status.
            RequestSigner signer = this.cloudUtil.getRequestSigner(properties);
            Properties childProps;
            // Caches ProxyUtil.proxyCheck by host name, so instances in the same region are
            // checked only once per call.
            HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
            for (Iterator<String> iterator = instanceIds.iterator(); iterator.hasNext();) {
                String instanceOCID = iterator.next();
                HashMap<String, String> record = selectedInstances.get(instanceOCID);
                String status = null;
                String result = null;
                String resourceId = record.get("RESOURCEID");
                try{
                    if (signer != null) {
                        if(tempMap.containsKey(resourceId)){
                            childProps = tempMap.get(resourceId);
                        }else{
                            childProps = NewMonitorUtil.getArgsasProps(OracleCloudConstants.ORACLECLOUDINSTANCE, resourceId);
                        }
                        // Each instance uses its own region, so a batch can reach several regional
                        // hosts.
                        String region = childProps.getProperty(OracleCloudConstants.REGION);
                        if ((region == null) || ("".equals(region))) {
                            result = OracleCloudConstants.FAILURE;
                            status = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.region.unknown");
                        } else {
                            // For a region R the host is iaas.R.oraclecloud.com.
                            String hostname = "iaas.".concat(region).concat(OracleCloudConstants.COM);
                            if (!proxyChecks.containsKey(hostname)) {
                                proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
                            }
                            String urlPath = "/20160918/instances/"+instanceOCID+"?"+OracleCloudConstants.INSTANCEID+"="+instanceOCID+"&action"+"="+action;
                            String url = OracleCloudConstants.HTTPS + hostname + urlPath;

                            Properties props;
                            String response;
                            Instance instance = null;
                            HttpRequestBase request = new HttpPost(url);
                            props = new Properties();
                            // props starts empty and is read afterwards for an "error" entry,
                            // which carries the failure detail when the response is null.
                            response = this.cloudUtil.getResponse(request, props, proxyChecks, hostname, "P", urlPath, null, signer);
                            if (response != null) {
                                // A non-null response is parsed as an Instance, and its lifecycle
                                // state goes into the success message.
                                instance = (Instance)(new Gson()).fromJson(response, Instance.class);
                                result = OracleCloudConstants.SUCCESS;
                                status = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.success", new String[] { instance.getLifecycleState() });
                            } else {
                                result = OracleCloudConstants.FAILURE;
                                String actionResponse = props.getProperty("error");
                                // Missing or blank error text falls back to a generic failure
                                // message that names the action.
                                if ((actionResponse != null) && (!actionResponse.trim().equals(""))) {
                                    status = actionResponse;
                                } else {
                                    status = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.failure", new String[] { action });
                                }
                            }
                        }
                    } else {
                        result = OracleCloudConstants.FAILURE;
                        status = FormatUtil.getString("am.oraclecloud.compute.request.notsigned");
                    }
                } catch (Exception e) {
                    AMLog.debug("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::triggerInstances()::Action::["+action+"]::ResourceId::["+resourceId+"]::Error while executing the action::Reason::"+e.getMessage());
                    result = OracleCloudConstants.FAILURE;
                    status = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.exception", new String[] { action });
                    e.printStackTrace();
                }
                // The record comes from selectedInstances, so these writes also show through the
                // caller's original map.
                record.put("Result", result);
                record.put("Status", status);

                AMLog.info("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::triggerInstances()::Action::["+action+"]::ResourceId::["+resourceIds+"]::Result::"+result+"::Status::"+status);
                
                triggeredInstances.put(instanceOCID, record);
            }
        } catch (Exception e) {
            AMLog.debug("OracleCloudActions::"+OracleCloudConstants.COMPUTE+"::OracleCloudManageInstanceUtil::triggerInstances()::Action::["+action+"]::ResourceIds::["+resourceIds+"]::Error while executing the action::Reason::"+e.getMessage());
            e.printStackTrace();
        }
        return triggeredInstances;
    }

}
