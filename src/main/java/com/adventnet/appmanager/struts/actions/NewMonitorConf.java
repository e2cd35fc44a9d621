package com.adventnet.appmanager.struts.actions;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * The new monitor form of a monitor type of the conf framework: the values of the type's arguments
 * taken from the request, the type's collector class, and the audit entry of an added monitor.
 */
public class NewMonitorConf {

    /**
     * The request's values of the type's arguments (args as NewMonitorUtil.getArgsforConfMon gives
     * them: names first, then types); an argument of type 6 named UT gets the current time.
     */
    public static Properties getValuesforArgs(HttpServletRequest request, ArrayList args) {
        Properties props = new Properties();
        ArrayList argsName = (ArrayList) args.get(0);
        ArrayList argsType = (ArrayList) args.get(1);
        for (int i = 0; i < argsName.size(); i++) {
            String name = (String) argsName.get(i);
            if ("UT".equals(name) && "6".equals(argsType.get(i))) {
                props.setProperty(name, Long.toString(System.currentTimeMillis()));
            }
            String value = request.getParameter(name);
            if (value != null) {
                props.setProperty(name, value);
            }
        }
        return props;
    }

    /** The type's AMCREATED, DCTYPE, DCCLASS and BASETYPE of AM_MONITOR_TYPES, or null for no such type. */
    public static Properties getClass(String type) {
        return NewMonitorUtil.getClass(type);
    }

    /** Writes the audit entry of the monitor's addition by the request's user. */
    public static void addAuditLogToMonitorAddtion(HttpServletRequest request, String displayname, String type, int resourceid) {
        new AuditUtil().addChangestoAudit(182, resourceid, "am.audit.addmonitor.desc", new String[] {" " + displayname + " (" + type + ", " + resourceid + ")"}, System.currentTimeMillis(), request.getRemoteHost(), request.getRemoteUser()); // No I18N
    }
}
