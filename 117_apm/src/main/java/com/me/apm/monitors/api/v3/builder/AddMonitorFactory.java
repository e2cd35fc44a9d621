/*
 * Picks the add-monitor handlers by monitor type. Every pre-handler is an AddMonitorHandler, since
 * the empty-type case falls through to default. Post-handling uses RUMAddMonitor for "RUM" and
 * AddMonitorHandler otherwise. Each call returns a new instance.
 */
package com.me.apm.monitors.api.v3.builder;

import com.me.apm.monitors.api.v3.handler.AddMonitorHandler;
import com.me.apm.monitors.api.v3.handler.RUMAddMonitor;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPostHandler;
import com.me.apm.monitors.api.v3.handler.interfaces.IAddMonitorPreHandler;

public class AddMonitorFactory {
    
    public static IAddMonitorPreHandler getPreHandler(final String type) {
        IAddMonitorPreHandler preHandler = null;
        // A null type throws here, because Java does not allow a switch on a null string.
        switch(type) {
        case "":
        default:
            preHandler = new AddMonitorHandler();
        }
        return preHandler;
    }
    
    public static IAddMonitorPostHandler getPostHandler(final String type) { 
        IAddMonitorPostHandler preHandler = null;
        switch(type) {
        // The match is exact, so "rum" gets the default handler.
        case "RUM":
            preHandler = new RUMAddMonitor();
        break;
        default:
            preHandler = new AddMonitorHandler();
        }
        return preHandler;
    }
}
