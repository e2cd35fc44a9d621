/*
 * Sits between the v3 monitor API and the core monitor manager. The list methods pass a view name
 * or filter to the shared MonitorManagerAPI, and either return its lists directly or wrap them in
 * an APMAPIResponseDTO. The action methods unmanage, delete and poll monitors by handing resource
 * IDs to data-collection utilities, and turn failures into an APMAPIException with HTTP 500.
 * Deleting a monitor also writes an audit entry. Polling either forwards the request to the
 * distributed server that owns the resource, when running as admin server, or polls locally after
 * maintenance and unmanaged checks. Apart from constants, the only state is the manager reference,
 * so the methods need no call order.
 */
package com.me.apm.common.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.struts.actions.DataCollectionController;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.utils.client.CommonMonitorActionUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apminsight.apm.client.util.ApmInsightProxyUtil;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.common.api.v3.dao.APMCommonDAO;
import com.me.apm.common.api.v3.model.APMUnmanageModel;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.common.monitors.MonitorManagerAPI;
import com.me.apm.core.common.monitors.model.DonutViewDTO;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.struts.mock.MockHttpServletRequest;
import org.json.JSONObject;

public class APMMonitorService {
    /**
     * These view names are matched case-insensitively in listAllMonitors and listAllMonitorGroups,
     * but exactly in the switch of listAllMonitorTypes.
     */
    public static final String BASIC_VIEW = "basic";
    public static final String NEW_MONITOR_VIEW = "newmonitor";
    public static final String MONITOR_TABLE_VIEW = "tableview";
    
    /**
     * pollNow replaces the {resID} placeholder, so resource 10 becomes /api/v3/monitors/10/pollnow
     * on the remote server.
     */
    private static final String MONITORS_V3_URI_PREFIX = "/api/v3/monitors/{resID}/pollnow";

    /**
     * Fetched once per service instance and shared by every list method.
     */
    MonitorManagerAPI monitorsManager = CoreAPIFactory.getMonitorManagerAPI();

    public List<Monitor> listAllMonitors(String view) {
        // Only the basic view is served; any other view yields null, and a null view throws before
        // any lookup.
        if (view.equalsIgnoreCase(BASIC_VIEW)) {
            return monitorsManager.getAllMonitorsBasicDetails();
        }
        return null;
    }

    public APMAPIResponseDTO listAllMonitorsTableView(MonitorsTableViewRequestParams filterParams, APMUser apmUser) {
    	APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // Failures are logged and answered with a 500 APMAPIException, so the caller never gets a
        // DTO with no data or meta set.
        try {
            // The manager's map must hold the rows under "data" as an ArrayList and the paging
            // details under "metadata"; a different type fails the cast and ends in the 500 below.
            Map<String, Object> response = monitorsManager.getAllMonitorsTableViewDetails(filterParams, apmUser);
            responseDTO.setData((ArrayList<Map<String, Object>>) response.get("data"));
            responseDTO.setMeta((Map<String,Object>) response.get("metadata"));
        } catch (Exception exp) {
        	exp.printStackTrace();
        	AMLog.debug("Something went wrong : APMMonitorService::listAllMonitorsTableView - " + exp.getMessage());
        	throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    	return responseDTO;
    }
    
    public APMAPIResponseDTO listMonitorTypesTreeView(String sortByType, String groupBy, APMUser apmUser) {
    	APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
    	// Unlike the table view, this method and the donut view have no try block, so manager
    	// exceptions reach the caller unchanged.
    	List<MonitorsTreeView> response = monitorsManager.getMonitorTypesTreeViewDetails(sortByType, groupBy, apmUser);
    	responseDTO.setData((List<MonitorsTreeView>)response);
    	return responseDTO;
    }
    
    public APMAPIResponseDTO listMonitorTypesDonutView(String types, APMUser apmUser) {
    	DonutViewDTO data = monitorsManager.getMonitorTypesDonutViewDetails(types, apmUser);
    	APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
    	responseDTO.setData(data);
    	return responseDTO;
    }

    public List<MonitorGroup> listAllMonitorGroups(String view, String parentOnly) {
        boolean isParentOnly = false;
        // Any value other than "true" in any case, including null, leaves the lookup covering all
        // groups rather than parents only.
        if ("true".equalsIgnoreCase(parentOnly)) {
            isParentOnly = true;
        }
        if (view.equalsIgnoreCase(BASIC_VIEW)) {
            return monitorsManager.getAllMonitorGroupsBasicDetails(isParentOnly);
        }
        return null;
    }
    
    public List<?> listAllMonitorTypes(String view, String sortBy){
        List<?> monitorTypes = null;
        // Switching on a null view throws, and a view matching neither case returns null. sortBy
        // is only used by the new-monitor view.
        switch(view) {
        case BASIC_VIEW: 
        	monitorTypes = monitorsManager.getAllMonitorTypesDetails();
        	// Node and snmp-node types are dropped from the basic list, compared without case.
        	// This relies on the manager returning a list that removeIf can modify.
        	monitorTypes.removeIf(x->"Node".equalsIgnoreCase(((MonitorType)x).getResourceType())  || "snmp-node".equalsIgnoreCase(((MonitorType)x).getResourceType())  );  ///No I18N
        	break;
        case NEW_MONITOR_VIEW : monitorTypes = monitorsManager.getAddNewMonitorTypes(sortBy); break;
        }
        return monitorTypes;
    }

    public void unmanageMonitor(HttpServletRequest request, HttpServletResponse response,
            APMUnmanageModel unmanageData, SecurityContext secCtx) throws APMAPIException {
        String unopengroups = unmanageData.getUnopengroups();
        String isReset = unmanageData.getIsReset();
        long timestamp = unmanageData.getTimestamp();
        int type = unmanageData.getType();
        // Comma-separated IDs such as "5,7" become ["5","7"] before the app instance IDs are
        // added.
        String[] resourceIds = unmanageData.getResIds().split(",");
        try {
        // The IDs are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and would reject addAll.
        List<String> resIds = new ArrayList(Arrays.asList(resourceIds));
        String[] tempResIds = ApmInsightLicenseUtil.getInstance().getAppInstanceResourceIds(resourceIds);
        // App instance resources linked to the given IDs are unmanaged with them. If the lookup
        // returns ["12"], the final array is ["5","7","12"].
        if(SecurityUtil.isValid(tempResIds) && tempResIds.length > 0) {
            resIds.addAll(Arrays.asList(tempResIds));
        }
        resourceIds = Arrays.stream(resIds.toArray()).toArray(String[]::new);
        new DataCollectionController().unManageMonitors(request, response, secCtx, unopengroups, isReset, timestamp, type, resourceIds);
        }catch (Exception e) {
        e.getMessage();
        throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
    
    
    public String deleteMonitor(Map<String, String> map, long resourceID) throws APMAPIException {
        return deleteMonitor(map, new String[] { String.valueOf(resourceID) });
    }
    
    /**
     * Runs the delete through a mock request with type=All. A rejected delete returns a localized
     * message instead of throwing; other failures become a 500.
     */
    public String deleteMonitor(Map<String, String> map, String[] resourceID) throws APMAPIException {
        String response = "";
        try {
            MockHttpServletRequest MSreq = new MockHttpServletRequest();
            String[] resIDArr = resourceID;
            MSreq.addParameter("type", "All");
            // The display names and types are looked up before the delete runs, and this text is
            // what the audit entry records.
            String displayNameWithTypes = AuditUtil.getDisplayNameAndTypeForResId(resIDArr);
            if (!DataCollectionControllerUtil.deleteMonitor(resIDArr, MSreq)) {
                return FormatUtil.getString("am.webclient.apikey.wrongserver.message");
            }
            if (resIDArr != null && resIDArr.length > 0) {
                String deleteAuditMessage = "am.audit.deletemonitor.desc"; // No I18N
                // String.valueOf turns a missing key into the text "null", so the audit entry
                // still gets a value.
                String username = String.valueOf(map.get("username"));
                String hostname = String.valueOf(map.get("hostname"));
                AuditUtil audit = new AuditUtil();
                audit.addChangestoAudit(139, 0l, deleteAuditMessage,
                        new String[] { displayNameWithTypes }, System.currentTimeMillis(), hostname, username);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("APMMonitorService :: deleteMonitor() - Error occured while deleting the monitor. Error message is : "+ e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * resourceID is cast to int for both the server lookup and the local poll, so it must fit in
     * an int. Any exception, including a missing JSON key, becomes a 500.
     */
    public  String pollNow(long resourceID) throws APMAPIException {
        String message = "";
        try {
            if (EnterpriseUtil.isAdminServer()) {
                // A resource that is not mapped to a distributed server, or a reply without a data
                // object, falls through to the default message at the end.
                Map masProps = CommDBUtil.getDistributedServer((int) resourceID);
                if (masProps != null) {
                    String pollNowAPI = FormatUtil.replaceStringBySpecifiedString(MONITORS_V3_URI_PREFIX, "{resID}", String.valueOf(resourceID), 0);
                    JSONObject response = ApmInsightProxyUtil.connectToMAS(masProps, pollNowAPI, true, "Get");
                    if (response != null && response.has("data") && response.get("data") != null) {
                        JSONObject data = (JSONObject) response.get("data");
                        return data.getString("message");
                    }
                }
            } else {
    	        // Maintenance is checked before the unmanaged state, so a monitor that is both
    	        // gets the maintenance message.
    	        if (DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceID))) { // No I18N
    	        	return FormatUtil.getString("am.webclient.api.poll.maintenance.msg");// No I18N
    	        }
    	        if (!DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceID))){ // only managed monitors are polled
    	           // The resource type and base ID stored for the resource are needed by the local
    	           // poll call; baseId is kept as a string and parsed here.
    	           JSONObject monitorDetails = APMCommonDAO.getResourceTypeAndBaseID(resourceID);
                   String resourceType = monitorDetails.getString("resourceType"); // No I18N
                   int baseId = Integer.parseInt(monitorDetails.getString("baseId")); // No I18N
                   CommonMonitorActionUtil.pollNow((int) resourceID, baseId, resourceType);
               } else {
                   return FormatUtil.getString("am.webclient.api.poll.unmanage.msg");// No I18N
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("APMMonitorService :: pollNow() - Error occured while Polling the monitor. Error message is : "+ e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
        return message;
    }

}
