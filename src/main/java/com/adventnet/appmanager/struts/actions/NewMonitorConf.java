package com.adventnet.appmanager.struts.actions;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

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

    /**
     * Adds a monitor of a conf framework type from the request: "montype", "displayname",
     * "pollinterval" (minutes, 5 by default) and the type's arguments by name. The type's collector
     * checks the arguments first. On success the request attribute "resourceid" holds the new
     * monitor; else "discoverystatus" holds {display name, "Failed", the reason, type}.
     */
    public ActionForward createMonitor(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String type = request.getParameter("montype");
        String displayname = request.getParameter("displayname");
        String reason = FormatUtil.getString("am.webclient.newmonitor.addfailed.text");
        try {
            Properties classProps = type == null ? null : NewMonitorUtil.getClass(type);
            ArrayList args = classProps == null ? null : NewMonitorUtil.getArgsforConfMon(type);
            if (args == null || args.isEmpty()) {
                reason = FormatUtil.getString("am.webclient.newmonitor.type.notfound", new String[] {String.valueOf(type)});
            } else {
                Properties argsprops = getValuesforArgs(request, args);
                String dcclass = classProps.getProperty("dcclass");
                Properties authresult = ((CustomDCInf) Class.forName(dcclass).getDeclaredConstructor().newInstance()).CheckAuthentication(argsprops);
                if (authresult != null && "passed".equals(authresult.getProperty("authentication"))) {
                    String poll = request.getParameter("pollinterval");
                    int pollInterval = (poll == null || poll.trim().isEmpty() ? 5 : Integer.parseInt(poll.trim())) * 60;
                    String basetype = classProps.getProperty("basetype") != null ? classProps.getProperty("basetype") : "Script Monitor"; // No I18N
                    int resourceid = new CreateNewMo().createMo(displayname, type, pollInterval, NewMonitorUtil.getBaseId(type), basetype, classProps.getProperty("amcreated"),
                            dcclass, classProps.getProperty("dctype"), true, argsprops, authresult, "false", "", args, false, -1, -1); // No I18N
                    if (resourceid != -1) {
                        request.setAttribute("resourceid", String.valueOf(resourceid));
                        return null;
                    }
                } else if (authresult != null && authresult.getProperty("error") != null) {
                    reason = authresult.getProperty("error");
                }
            }
        } catch (Exception e) {
            AMLog.debug("NewMonitorConf :: createMonitor :: " + type + " :: " + e.getMessage());
        }
        ArrayList<String> status = new ArrayList<>();
        status.add(displayname);
        status.add("Failed"); // No I18N
        status.add(reason);
        status.add(type);
        request.setAttribute("discoverystatus", status);
        return null;
    }
}
