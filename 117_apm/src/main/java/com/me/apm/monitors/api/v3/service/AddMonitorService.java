/*
 * Runs an add-monitor request. It performs validation and license checks, reads the type's
 * configuration arguments from the request and runs the type-specific pre-handler. It then creates
 * the monitor through MonitorManagerAPIImpl and runs the type-specific post-handler. The result is
 * the new resource id and display name as JSON. The request is held in a field, so addMonitor must
 * set it before any private check reads it.
 */
package com.me.apm.monitors.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.struts.actions.NewMonitorConf;
import com.adventnet.appmanager.struts.beans.ClientDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.core.common.monitors.MonitorManagerAPIImpl;
import com.me.apm.monitors.api.v3.builder.AddMonitorFactory;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPostHandler;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPreHandler;
import com.me.apm.monitors.api.v3.model.AddMonitorConfig;
import com.me.apm.monitors.api.v3.response.AddMonitorAPIErrorCodesImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;

public class AddMonitorService {
    
    private HttpServletRequest request; 
     
    public JSONObject addMonitor(AddMonitorConfig config, HttpServletRequest request) throws APMAPIException {
       // This must come first, because prevalidate and the checks it calls read this field.
       this.request = request;
       JSONObject response = new JSONObject();
       // The type is read from the request parameter, while the post handler later reads it from
       // config.
       String type = request.getParameter("monitorType");
       prevalidate(type);
       ArrayList args = NewMonitorUtil.getArgsforConfMon(type);
       // Values for the type's argument list are gathered from the request into properties that
       // are passed to the pre-handler.
       Properties argsprops = NewMonitorConf.getValuesforArgs(request, args);
       IAddMonitorPreHandler preHandler = AddMonitorFactory.getPreHandler(type);
       preHandler.preHandle(request, argsprops);
       MonitorManagerAPIImpl monitorMgr = new MonitorManagerAPIImpl();
       Map<String, Object> result = monitorMgr.createMonitor(request);
       // Creation counts as successful only when resourceid is present; the post handler runs only
       // then, and any other result becomes a 500.
       if (result.containsKey("resourceid")) {
           response.put("resourceid", result.get("resourceid"));
           response.put("displayname", result.get("displayname"));
           IAddMonitorPostHandler handler = AddMonitorFactory.getPostHandler(type);
           handler.postHandle(config, request, result);
       }
       else {
           throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
       }
       
       return response;
    }
    
    private void prevalidate(String type) throws APMAPIException {
        validateParams();
        performLicenseCheck(type);
        // Requests under /api/v3/ skip the monitor group check, and every other entry point must
        // pass it.
        boolean fromRESTAPI = request.getRequestURI().startsWith("/api/v3/");
        if (!fromRESTAPI) {
            validateMonitorGroup();
        }
    }
    
    private void validateParams() throws APMAPIException {
        String displayname = request.getParameter("displayname");
        // An empty display name falls back to the monitor type for the pattern check, and a
        // failing name is rejected with a 400.
        if (StringUtils.isEmpty(displayname)) {
            displayname = request.getParameter("monitorType");
        }
        boolean valid_display_name = AMSecurityUtil.matchDisplayNamePattern(displayname);
        if (!valid_display_name) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, AddMonitorAPIErrorCodesImpl.MONITOR_ADDITION_NOT_ALLOWED);
        }
    }
    
    private void performLicenseCheck(String type) throws APMAPIException {
        try {
            // Addition is blocked when data collection is disallowed or the plugin check refuses
            // the type. With a positive free-edition limit, such as 5, the error is
            // MONITOR_PERMITTED_COUNT_EXCEED with 5 as its message argument; otherwise it is
            // MONITOR_ADDITION_NOT_ALLOWED.
            if (!DataCollectionControllerUtil.isallowed() || !PluginUtil.isallowedForOPMPlus(type)) {
                int monitorsPermittedCount = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
                if (monitorsPermittedCount > 0) {
                    throw new APMAPIException(Response.Status.FORBIDDEN, AddMonitorAPIErrorCodesImpl.MONITOR_PERMITTED_COUNT_EXCEED.getErrorCode(), AddMonitorAPIErrorCodesImpl.MONITOR_PERMITTED_COUNT_EXCEED.getI18nErrorMessage(), new String[]{String.valueOf(monitorsPermittedCount)});
                }
                throw new APMAPIException(Response.Status.FORBIDDEN, AddMonitorAPIErrorCodesImpl.MONITOR_ADDITION_NOT_ALLOWED);
            }
        }
        catch(APMAPIException ex) {
            throw ex;
        }
        catch(Exception e) {
            AMLog.debug("AddMonitorService :: performLicenseCheck() :: Exception occured while performing the license check :: Error Message :: "+e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, AddMonitorAPIErrorCodesImpl.MONITOR_LICENSE_CHECK_FAILED);
        }
    }
    
    private void validateMonitorGroup() throws APMAPIException {
        String userRole = DBUtil.getUserRole(request.getRemoteUser());
        // Only delegated admins must name a monitor group; other roles pass without this check.
        if ("DELEGATEDADMIN".equals(userRole)) {
            String haid = request.getParameter("haid");
            if (StringUtils.isNotEmpty(haid)) {
                try {
					// The comma-separated ids are narrowed to those the user owns, and the list's
					// toString brackets are stripped. For example, 10,11 with only 11 owned
					// becomes 11, two owned ids become 10, 11 with a space, and none owned becomes
					// empty.
					ArrayList<String> haidArr = new ArrayList<String>(Arrays.asList(haid.split(",")));
					haidArr = ClientDBUtil.getOwnedResouceidForUser(haidArr, request.getRemoteUser());
					haid = haidArr.toString();
					haid = haid.substring(1, haid.length() - 1);
                }
                catch (Exception e) {
                    AMLog.debug("AddMonitorService :: validateMonitorGroup() :: Exception occurred while validating the monitor groups :: Error Message :: "+e.getMessage());
                    throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, AddMonitorAPIErrorCodesImpl.INVALID_MONITOR_GROUP);
                }
			}
            // This fails when no ids were given or none are owned, giving a 400 with
            // MONITOR_GROUP_NOT_SELECTED.
            if (StringUtils.isEmpty(haid)) {
               throw new APMAPIException(Response.Status.BAD_REQUEST, AddMonitorAPIErrorCodesImpl.MONITOR_GROUP_NOT_SELECTED);
            }
        }
    }

}
