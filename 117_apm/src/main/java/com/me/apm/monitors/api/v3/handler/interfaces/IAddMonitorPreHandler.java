/*
 * Defines the checks that run before a monitor is created. defaultPreHandleOperation first stores
 * the argument properties on the request. It then verifies the supplied credentials through the
 * data collector for the monitor type, and finally rejects a duplicate. Each failure surfaces as
 * an APMAPIException carrying an HTTP status and an error code. The authentication step leaves
 * dcsucess and authresult as request attributes for later steps.
 */
package com.me.apm.monitors.api.v3.handler.interfaces;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.struts.actions.NewMonitorConf;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.monitors.api.v3.response.AddMonitorAPIErrorCodesImpl;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public interface IAddMonitorPreHandler {
    public Map<String, Object> getAdditionalInfo();
    public void preHandle(HttpServletRequest request, Properties configInfo) throws APMAPIException;
    public default void defaultPreHandleOperation(HttpServletRequest request, Properties argsprops) throws APMAPIException{
        String type = request.getParameter("monitorType");
        request.setAttribute("argsprops", argsprops);
        checkAuthentication(request, type, argsprops);
        checkIfMonitorAlreadyExists(type, argsprops);
    }
    
    public default void checkAuthentication(HttpServletRequest request, String type, Properties argsprops) throws APMAPIException {
        // These defaults apply only when no class properties exist for the type; a type whose
        // properties lack dctype gets null and skips the check.
        String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
        String dctype = "JAVACLASS";
        Properties props = NewMonitorConf.getClass(type);
        if (props != null) {
            dcclass = props.getProperty("dcclass");
            dctype  = props.getProperty("dctype");
        }
        boolean dcsucess = true;
        Properties authresult = new Properties();
        // URL types and an empty class name skip authentication, leaving dcsucess true and
        // authresult empty.
        if (dctype != null && !dctype.equals("URL") && !dcclass.equals("")) {
            try {
                // The collector is loaded by name and must implement CustomDCInf; a reflection or
                // cast failure, like an error inside CheckAuthentication, becomes a 500 with
                // TEST_CREDENTIAL_FAILED.
                CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();
                authresult = amdc.CheckAuthentication(argsprops);
                    // Only an authentication value of passed counts as success; a null result
                    // fails.
                    if (authresult != null && authresult.getProperty("authentication").equals("passed")) {
                        dcsucess = true;
                    } else {
                        dcsucess = false;
                    }
                } catch (Exception e) {
                    AMLog.debug("IAddMonitorPreHandler :: addMonitor() :: Exception occured in check authentication :: Error message :: "+e.getMessage());
                    throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, AddMonitorAPIErrorCodesImpl.TEST_CREDENTIAL_FAILED);
                }
            
                if (!dcsucess) {
                    // The collector's error text is recorded with the tracker and returned with a
                    // 401; without one, the fixed fallback text is used.
                    String errorMessage = authresult.getProperty("error") != null ? authresult.getProperty("error") : "INTERNAL_SERVER_ERROR";
                    TrackerErrorUtil.insertMonitorAdditionError(type, errorMessage, argsprops);
                    throw new APMAPIException(Response.Status.UNAUTHORIZED, AddMonitorAPIErrorCodesImpl.TEST_CREDENTIAL_FAILED.getErrorCode(), errorMessage);
            }
        }
        // These attributes are set only for a passed or skipped check, since every failure has
        // already thrown.
        request.setAttribute("dcsucess", dcsucess);
        request.setAttribute("authresult", authresult);
    }
    
    /**
     * A lookup error gives a 500 with MONITOR_DUPLICATE_CHECK_FAILED, while a found match gives a
     * 409 with MONITOR_ALREADY_EXISTS.
     */
    public default void checkIfMonitorAlreadyExists(String type, Properties argsprops) throws APMAPIException {
        boolean monitorAlreadyExists;
        try {
            monitorAlreadyExists = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, type);
        } catch (Exception e) {
            AMLog.debug("AddMonitorFilter :: filter() :: Exception occured while checking if new monitor already exists :: Error Message :: "+e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, AddMonitorAPIErrorCodesImpl.MONITOR_DUPLICATE_CHECK_FAILED);
        }
        if (monitorAlreadyExists) {
            throw new APMAPIException(Response.Status.CONFLICT, AddMonitorAPIErrorCodesImpl.MONITOR_ALREADY_EXISTS);
        }
    }
}
