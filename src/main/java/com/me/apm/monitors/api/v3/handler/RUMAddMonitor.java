package com.me.apm.monitors.api.v3.handler;

import com.calvodex.appmanager.util.RUMUtil;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPostHandler;
import com.me.apm.monitors.api.v3.model.AddMonitorConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Post handler of a new Real User Monitor: after the common steps, the monitor gets its RUM key
 * (the key its page script sends with each page view) and is registered for page view counting.
 */
public class RUMAddMonitor implements IAddMonitorPostHandler {

    public Map<String, Object> getAdditionalInfo() {
        return null;
    }

    public void postHandle(final AddMonitorConfig addMonitorConfig, HttpServletRequest request, Map<String, Object> result) {
        defaultPostHandleOperation(addMonitorConfig, request, result);
        int resourceid = (int) result.get("resourceid");
        String rumKey = RUMUtil.generateRUMKey(resourceid);
        RUMUtil.mapRUMKeyToResource(resourceid, rumKey);
        RUMUtil.registerMonitor(rumKey);
    }
}
