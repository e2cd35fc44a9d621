/*
 * Serves as both the pre- and post-handler for adding a monitor. Both steps pass straight to
 * default operations that this class inherits from its two handler interfaces, and it adds no
 * extra information.
 */
package com.me.apm.monitors.api.v3.handler;

import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPostHandler;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPreHandler;
import com.me.apm.monitors.api.v3.model.AddMonitorConfig;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class AddMonitorHandler implements IAddMonitorPreHandler, IAddMonitorPostHandler {
    
    /**
     * Returning null means this handler contributes no additional info.
     */
    public Map<String, Object> getAdditionalInfo() {
        return null;
    }
    
    public void preHandle(HttpServletRequest request, Properties args) throws APMAPIException { 
        defaultPreHandleOperation(request, args);
    }
    
    public void postHandle(final AddMonitorConfig addMonitorConfig, HttpServletRequest request, Map<String, Object> result) {
        defaultPostHandleOperation(addMonitorConfig, request, result);
    }
    
    
    
}
