/*
 * Defines the hook that runs after a monitor has been created. Implementers supply postHandle and
 * extra info, and can call defaultPostHandleOperation with the creation result map. That method
 * enables status notification, records the successful addition and, for a privileged requester,
 * gives that user access to the new resource. When arguments were stored for the resource, it also
 * schedules a CI update and writes an audit entry.
 */
package com.me.apm.monitors.api.v3.handler.interfaces;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.struts.actions.NewMonitorConf;
import com.adventnet.appmanager.struts.beans.ClientDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.monitors.api.v3.model.AddMonitorConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IAddMonitorPostHandler {
    Map<String, Object> getAdditionalInfo();
    void postHandle(AddMonitorConfig monitorConfig, HttpServletRequest request, Map<String, Object> monitorInfo);
    public default void defaultPostHandleOperation(AddMonitorConfig addMonitorConfig, HttpServletRequest request, Map<String, Object> resultMap) {
        // The cast unboxes, so the map must hold an Integer under resourceid: a missing key throws
        // NullPointerException and a Long throws ClassCastException.
        int resourceid  = (int) resultMap.get("resourceid");
        String displayname = (String) resultMap.get("displayname");
        String type = addMonitorConfig.getMonitorType();
        
        // Notification or tracking failures are printed and ignored so the access and audit steps
        // still run.
        try {
            NewMonitorUtil.setShouldNotifyMonitorStatus(true);
            TrackerUtil.newMonitorAddSucceed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (ClientDBUtil.isPrivilegedUser(request)) {
            RestrictedUsersViewUtil.insertIntoAMUserResourcesTableandsynchtoAAM(request.getRemoteUser(), Long.valueOf(resourceid));
        }
        try {
            if (NewMonitorUtil.isArgInsertedForResource()) {
                DBUtil.updateCIUsingScheduler(resourceid, true);
                NewMonitorConf.addAuditLogToMonitorAddtion(request, displayname, type, resourceid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
