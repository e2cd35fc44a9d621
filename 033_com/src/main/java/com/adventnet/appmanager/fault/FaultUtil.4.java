package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers for fault handling: MBean operation actions, thread dump links, the alert
 * template link and template tag replacement.
 */
public final class FaultUtil {

    /**
     * Queries here go through cp without a null check, so it must be assigned before any of them
     * runs.
     */
    static AMConnectionPool cp = null;

    /**
     * <p>Returns the MBean operation actions, one row of column values per action,
     * optionally restricted to the given resource and to what the user may see.</p>
     * @param resourceID String
     * @param user String
     * @param isPreviligedUser boolean
     * @return ArrayList
     */
    public static ArrayList getMopActionsForResourceID(String resourceID, String user, boolean isPreviligedUser) {
        boolean isDelegatedAdmin = false;
        Vector<String> resids = new Vector<String>();
        String userId = null;
        String configIdCond = "";
        if (isPreviligedUser) {
            userId = DBUtil.getUserID(user);
            isDelegatedAdmin = DBUtil.isDelegatedAdmin(user);
            Vector<String> configIds = new Vector<String>();
            if (isDelegatedAdmin) {
                // The global flag decides whether a delegated admin gets every profile with view
                // permission or only the profiles they own.
                if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
                    configIds = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(Integer.parseInt(userId), 2);
                } else {
                    configIds = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(Integer.parseInt(userId), 2);
                }

            }
            // The condition begins with " or " and sits inside the parentheses after the monitor
            // condition. A delegated admin therefore sees actions on their own monitors plus
            // actions of the listed profiles.
            configIdCond = isDelegatedAdmin ? DBUtil.getCondition(" or AM_ACTIONPROFILE.ID ", configIds) : "";
            resids = DelegatedUserRoleUtil.getMonitorsForUser(userId);
        }
        long etime = System.currentTimeMillis();
        String query = "";

        String queryConf = ""; //to get the operation for scripts added;
        // The InetService join keeps only monitors with a matching InetService name and excludes
        // JBoss servers. queryConf instead covers monitors that have script arguments.
        query = "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.TYPE!='JBOSS-server'";
        queryConf = "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID ";
        if (isPreviligedUser) {
            query = "select DISTINCT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=InetService.NAME and (" + getCondition("AM_ManagedObject.RESOURCEID", resids) + configIdCond + ") and AM_ManagedObject.TYPE!='JBOSS-server'";
            queryConf = "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID and (" + getCondition("AM_ManagedObject.RESOURCEID", resids) + configIdCond + ")";
        }
        if (resourceID != null) {
            try {
                // Parsing to a number keeps the id out of the SQL as raw text. An id that does not
                // parse gives an empty list rather than all actions.
                query += " and AM_CAM_DC_GROUPS.RESOURCEID=" + AMSecurityUtil.parseLong(resourceID);
                queryConf += " and AM_CAM_DC_GROUPS.RESOURCEID=" + AMSecurityUtil.parseLong(resourceID);
            } catch (Exception e) { //Possible to have wrong resid passed in url
                e.printStackTrace();
                return new ArrayList();
            }
        }
        AMLog.debug("query in getMBeanOperation==" + query);
        ArrayList mopActions = new ArrayList();
        try {
            ResultSet set = cp.executeQueryStmt(query);
            int columncount = set.getMetaData().getColumnCount();
            while (set.next()) {
                int actionId = set.getInt("ID");
                // Only rows of the first query get this per-action check. Script rows below are
                // added as they come.
                if (ActionsUtil.isUserPermittedAction(user, actionId)) {
                    // A row holds the string values of the selected columns in order: ID, NAME,
                    // target or resource name, GROUPNAME, OPERATIONNAME, ENAME, ARGSCOUNT. ENAME
                    // is null when no email action joins.
                    ArrayList row = new ArrayList(columncount);
                    for (int i = 1; i <= columncount; i++) {
                        String name = set.getString(i);
                        row.add(name);
                    }
                    mopActions.add(row);
                }
            }
            // Closed before set is reused for the second query.
            cp.closeStatement(set);
            AMLog.debug("query in getMBeanOperation for conf==" + queryConf);
            set = cp.executeQueryStmt(queryConf);
            columncount = set.getMetaData().getColumnCount();
            while (set.next()) {
                ArrayList row = new ArrayList(columncount);
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    row.add(name);
                }
                mopActions.add(row);
            }
            cp.closeStatement(set);
        } catch (Exception exp) {
            // On failure the rows gathered so far are returned.
            exp.printStackTrace();
        }
        return mopActions;
    }

    /**
     * Returns "threadurls", the latest thread dumps newest first, and "ROW_COUNT", the total
     * stored for the resource. A bad id or failed query leaves the map empty or partial.
     */
    public static HashMap getThreadDumpOperationForResourceID(String resourceID) {
        HashMap threadProps = new HashMap();
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy-HH-mm-ss",Locale.getDefault());
        List Threaddump = new ArrayList();
        ResultSet rs = null;
        try {
            Long resourceid = AMSecurityUtil.parseLong(resourceID);
            String query = "select URL,COLLECTIONTIME from AM_MONITOR_DEBUG_INFO  where RESOURCEID=" + resourceid + " and TYPE='Thread Dump' order by Collectiontime desc";
            String modifiedquery = DBQueryUtil.getTopNValues(query, "5");
            rs = cp.executeQueryStmt(modifiedquery);
            String url = null;
            while (rs.next()) {
                Properties threaddumpurl = new Properties();
                // ABSURL is the stored URL, and URL adds the resource id as a query parameter.
                threaddumpurl.setProperty("ABSURL", rs.getString("URL"));
                url = rs.getString("URL") + "?resourceid=" + resourceid;
                threaddumpurl.setProperty("URL", url);
                Date logDate = new Date(rs.getLong("COLLECTIONTIME"));
                // DSPNAME shows the collection time as day-month-year-hour-minute-second, with
                // month names from the default locale.
                threaddumpurl.setProperty("DSPNAME", sdf.format(logDate));
                Threaddump.add(threaddumpurl);
            }
            cp.closeStatement(rs);
            threadProps.put("threadurls", Threaddump);

            // Counted without the row limit above, so it can exceed the number of listed dumps.
            query = "select count(*) as ROW_COUNT from AM_MONITOR_DEBUG_INFO  where RESOURCEID=" + resourceid + " and TYPE='Thread Dump'";
            rs = cp.executeQueryStmt(query);
            int rowCount = 0;
            while (rs.next()) {
                rowCount = rs.getInt("ROW_COUNT");
            }
            threadProps.put("ROW_COUNT", rowCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closeStatement(rs);
        }
        return threadProps;
    }

    public static String getAlertTemplateURL(String resourceID, String resourceDisplayName, String resourceType, String resourceTypeDisplayName) {
        // Each parameter is URL-encoded before it goes into the JavaScript popup call.
        String url = "<a href=\"javascript:void(0)\" onClick=\"javascript:MM_openBrWindow('/jsp/FaultTemplateOptions.jsp?resourceid=" + encodeParam(resourceID) + "&resourcename=" + encodeParam(resourceDisplayName) + "&resourcetype=" + encodeParam(resourceType) + "&resourcetypedisplayname=" + encodeParam(resourceTypeDisplayName) + "','','width=450,height=325, scrollbars=yes,resizable=yes')\" class=\"new-left-links\"\">" + FormatUtil.getString("am.webclient.common.alerttemplate.text") + "</a>";
        return url;
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into "null". UTF-8 is always supported by Java, so the
            // empty fallback is not reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Fills $TAG placeholders in a template from the values map. Most tags without a value stay in
     * the text. Writes HOSTNAME, HOSTIP and $MONITORGROUP into the map as side effects.
     */
    public static String replaceAllDollarTags(String stringToSearch, HashMap values) {
        //for extracting the cutom tag string 
        int toRemove = 0;

        try {
            // For Ping and OpManager monitors the monitor name is resolved as a host, and HOSTNAME
            // and HOSTIP are written into the caller's map. An unresolvable name is used as
            // HOSTNAME, and HOSTIP is set to "".
            if ((values.get("MONITORTYPE") != null) && ((((String) values.get("MONITORTYPE")).equals("Ping Monitor")) || (((String) values.get("MONITORTYPE")).indexOf("OpManager")) != -1)) {
                String hostName = "";
                String hostIp = "";
                try {
                    hostName = InetAddress.getByName((String) values.get("MONITORNAME")).getHostName();
                    hostIp = InetAddress.getByName((String) values.get("MONITORNAME")).getHostAddress();
                } catch (UnknownHostException e) {
                    hostName = (String) values.get("MONITORNAME");
                }
                values.put("HOSTNAME", hostName);
                values.put("HOSTIP", hostIp);
            }
            if (stringToSearch.indexOf("MONITORNAME_") != -1) {
                String mo = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"));
                String monameTag = "";
                // "MONITORNAME_" is 12 chars. When the tag ends the text with one to three chars
                // after the underscore, all of them are kept. Otherwise exactly two are taken.
                // With nothing after the underscore the tag is empty and n stays 0. Only the first
                // occurrence in the text sets n.
                if (mo.length() < 16) {
                    if (mo.length() == 13) {
                        monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 13);
                    } else if (mo.length() == 14) {
                        monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 14);
                    } else if (mo.length() == 15) {
                        monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 15);
                    }
                } else {
                    monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 14);
                }
                try {
                    // The text after "MONITORNAME_" is parsed as n. With 14 chars taken that is
                    // two chars, so "$MONITORNAME_3 is down" gives "3 ", trimmed to 3. If those
                    // chars do not parse, as with "3x", the retry drops the last char and reads
                    // "3". If both fail, the outer catch leaves n at 0.
                    toRemove = Integer.parseInt(monameTag.substring(monameTag.indexOf("_") + 1, monameTag.indexOf("_") + monameTag.length() - monameTag.indexOf("_")).trim());
                } catch (Exception ex) {
                    toRemove = Integer.parseInt(monameTag.substring(monameTag.indexOf("_") + 1, monameTag.indexOf("_") + monameTag.length() - monameTag.indexOf("_") - 1).trim());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the port property or the local host name is unavailable, $AMSERVERPORT or
        // $AMSERVERNAME stays in the text.
        String port = System.getProperty("webserver.port");
        String host = null;

        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String resourceId = (String) values.get("resId");
        String monitor = (String) values.get("MONITORNAME");
        String type = "";
        if (values.get("MONITORTYPE") != null) {
            type = (String) values.get("MONITORTYPE");
        }
        /**
         * The custom tag $MONITORNAME_n replaces the monitor name
         * without its first n characters.
         */
        if (monitor != null && monitor.length() > toRemove) {
            // With n=3, "AppServer1" becomes "Server1". A name not longer than n is kept whole.
            monitor = monitor.substring(toRemove);
        }
        // This must run before the plain $MONITORNAME step, which would otherwise replace the
        // prefix of $MONITORNAME_n and leave "_n" behind. For the same reason $ATTRIBUTEVALUE
        // comes before $ATTRIBUTE and $SEVERITYASNUMBER before $SEVERITY.
        String customMonitor = FormatUtil.findReplace(
                stringToSearch,
                "$MONITORNAME_" + String.valueOf(toRemove),
                values.get("MONITORNAME") != null ? monitor : "$MONITORNAME_" + String.valueOf(toRemove));
        // Each step works on the output of the one before. A value inserted earlier that itself
        // holds a later tag is replaced too.
        String monitorFilled = FormatUtil.findReplace(
                customMonitor,
                "$MONITORNAME",
                values.get("MONITORNAME") != null ? (String) values.get("MONITORNAME") : "$MONITORNAME");
        String dateFilled = FormatUtil.findReplace(
                monitorFilled,
                "$DATE",
                values.get("DATE") != null ? (String) values.get("DATE") : "$DATE");

        // This key, like $THRESHOLDMESSAGE and $MONITORGROUP, is looked up with the dollar sign in
        // the key. A missing attribute value becomes "-" instead of leaving the tag.
        String attrValueStr = FormatUtil.findReplace(
                dateFilled,
                "$ATTRIBUTEVALUE",
                values.get("$ATTRIBUTEVALUE") != null ? (String) values.get("$ATTRIBUTEVALUE") : "-");
        String attrFilled = FormatUtil.findReplace(
                attrValueStr,
                "$ATTRIBUTE",
                values.get("ATTRIBUTE") != null ? (String) values.get("ATTRIBUTE") : "$ATTRIBUTE");
        String severityNoFilled = FormatUtil.findReplace(
                attrFilled,
                "$SEVERITYASNUMBER",
                values.get("SEVERITYASNUMBER") != null ? (String) values.get("SEVERITYASNUMBER") : "$SEVERITYASNUMBER");
        String severityFilled = FormatUtil.findReplace(
                severityNoFilled,
                "$SEVERITY",
                values.get("SEVERITY") != null ? (String) values.get("SEVERITY") : "$SEVERITY");
        String hostFilled = FormatUtil.findReplace(
                severityFilled,
                "$HOSTIP",
                values.get("HOSTIP") != null ? (String) values.get("HOSTIP") : "$HOSTIP");
        String monitorTypeFilled = FormatUtil.findReplace(
                hostFilled,
                "$MONITORTYPE",
                values.get("MONITORTYPE") != null ? (String) values.get("MONITORTYPE") : "$MONITORTYPE");
        String onameFilled = FormatUtil.findReplace(
                monitorTypeFilled,
                "$OBJECTNAME",
                values.get("OBJECTNAME") != null ? (String) values.get("OBJECTNAME") : "$OBJECTNAME");
        String oidFilled = FormatUtil.findReplace(
                onameFilled,
                "$OID",
                values.get("OID") != null ? (String) values.get("OID") : "$OID");       
        String urlFilled = FormatUtil.findReplace(
                oidFilled,
                "$URL",
                values.get("URL") != null ? (String) values.get("URL") : "$URL");
        String hostNameFilled = FormatUtil.findReplace(
                urlFilled,
                "$HOSTNAME",
                values.get("HOSTNAME") != null ? (String) values.get("HOSTNAME") : "$HOSTNAME");
        String portFilled = FormatUtil.findReplace(
                hostNameFilled,
                "$PORT",
                values.get("PORT") != null ? (String) values.get("PORT") : "$PORT");     
        String rcaFilled = FormatUtil.findReplace(
                portFilled,
                "$RCAMESSAGE",
                values.get("RCAMESSAGE") != null ? (String) values.get("RCAMESSAGE") : "$RCAMESSAGE");	
        String rcaPlainTextFilled = FormatUtil.findReplace(
                rcaFilled,
                "$RCAMSG_PLAINTEXT",
                values.get("RCAMSG_PLAINTEXT") != null ? (String) values.get("RCAMSG_PLAINTEXT") : "$RCAMSG_PLAINTEXT");	
        String technicianFilled = FormatUtil.findReplace(
                rcaPlainTextFilled,
                "$TECHNICIAN",
                values.get("TECHNICIAN") != null ? (String) values.get("TECHNICIAN") : "$TECHNICIAN");	
        String annotationFilled = FormatUtil.findReplace(
                technicianFilled,
                "$ANNOTATION",
                values.get("ANNOTATION") != null ? (String) values.get("ANNOTATION") : "$ANNOTATION");
        String statusfromFilled = FormatUtil.findReplace(
                annotationFilled,
                "$STATUSFROM",
                values.get("STATUSFROM") != null ? (String) values.get("STATUSFROM") : "$STATUSFROM");

        String thresholdMsgFilled = FormatUtil.findReplace(
                statusfromFilled,
                "$THRESHOLDMESSAGE",
                values.get("$THRESHOLDMESSAGE") != null ? (String) values.get("$THRESHOLDMESSAGE") : "$THRESHOLDMESSAGE");
        String appManagerHost = FormatUtil.findReplace(thresholdMsgFilled, "$AMSERVERNAME", host != null ? host : "$AMSERVERNAME");
        String appManagerPort = FormatUtil.findReplace(appManagerHost, "$AMSERVERPORT", port != null ? port : "$AMSERVERPORT");
        String alertID = FormatUtil.findReplace(appManagerPort, "$ALERTID", values.get("ALERTID") != null ? (String) values.get("ALERTID") : "$ALERTID");

        String shortMessage = FormatUtil.findReplace(alertID, "$SHORT_MESSAGE", values.get("SHORT_MESSAGE") != null ? (String) values.get("SHORT_MESSAGE") : "$SHORT_MESSAGE");
        String resID = FormatUtil.findReplace(shortMessage, "$RESOURCEID", resourceId != null ? resourceId : "$RESOURCEID");
        String replacedString = resID;
        if(Constants.isIt360 && EnterpriseUtil.isIt360MSPEdition){
           // In the IT360 MSP edition these two tags are blanked when no value is given, while
           // other tags stay as they are.
           replacedString = FormatUtil.findReplace(replacedString, "$CUSTOMERNAME", values.get("CUSTOMERNAME") != null ? (String) values.get("CUSTOMERNAME") : "");
           replacedString = FormatUtil.findReplace(replacedString, "$SITENAME", values.get("SITENAME") != null ? (String) values.get("SITENAME") : "");
        }
        
        /**
         * Each value stored under a key "myfield_<name>" replaces
         * the tag $<name>.
         */
        try {
            Iterator keys = values.keySet().iterator();
            while (keys.hasNext()) {
                String eachTag = (String) keys.next();
                if (eachTag.indexOf("myfield_") == 0) {
                    // "myfield_" is 8 chars, so key "myfield_owner" fills tag $owner. A non-String
                    // key or value throws here and stops the remaining custom fields.
                    String dollartag = eachTag.substring(8);
                    String value = (String) values.get(eachTag);
                    replacedString = FormatUtil.findReplace(replacedString, "$" + dollartag, value != null ? (String) value : "$" + dollartag);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /**
         * Replacing the Group hierarchy if any, in the formed
         * message
         */
        StringBuilder groupHierarchy = new StringBuilder();

        //Getting the group hierarchy only when it is in the email template
        if ((stringToSearch.indexOf("$GROUPHIERARCHY") != -1) && (resourceId != null)) {

            // Only "HAI" monitors pass a name to the hierarchy lookup. It is the monitor value
            // after any $MONITORNAME_n trimming.
            String monitorName = type.equals("HAI") ? monitor : "";
            groupHierarchy = getGroupHeirarchy(resourceId, monitorName, new StringBuilder(), 0);
        }
        // An empty hierarchy leaves the tag in the text.
        replacedString = FormatUtil.findReplace(replacedString, "$GROUPHIERARCHY", groupHierarchy.toString().equals("") ? "$GROUPHIERARCHY" : groupHierarchy.toString());
        ArrayList<String> resList = new ArrayList<>();
        resList.add(resourceId);

        String parentResId = (String) values.get("PARENTRESOURCEID");
        if (parentResId != null) {
            resList.add(parentResId);
        }
        //Getting the monitor groups of monitor, only when $MONITORGROUP tag is added to the email template  
        String allGrps = (String) values.get("$MONITORGROUP");
        // A group list already in the map under "$MONITORGROUP" is reused without a lookup.
        if ((stringToSearch.indexOf("$MONITORGROUP") != -1) && (!resList.isEmpty()) && (allGrps == null)) {
            StringBuffer allGroups = getAssociatedMG(resList);
            allGrps = allGroups.toString();
            // The last char is dropped when the list holds a comma, so "G1,G2," becomes "G1,G2".
            // The result is stored back into the map, so a later call with the same map skips the
            // lookup.
            if (!"".equals(allGrps) && allGrps.lastIndexOf(",") != -1) {
               allGrps = allGrps.substring(0, allGrps.length() - 1).trim();
               values.put("$MONITORGROUP", allGrps);
            }
        }
        // No groups gives "-".
        String monitorGroup = FormatUtil.findReplace(replacedString, "$MONITORGROUP", allGrps != null && !allGrps.isEmpty() ? allGrps : "-");
        AMLog.debug("FaultUtil replaceAllDollarTags - allGrps:" + allGrps);
        String entityValue = FormatUtil.findReplace(monitorGroup, "$ENTITY", values.get("ENTITY") != null ? (String) values.get("ENTITY") : "$ENTITY");
        String replacedValues = entityValue;
        // Custom-field tags need a resource id. Without one, $CUSTOM_ tags are left as they are.
        if(resourceId!=null && replacedValues.contains("$CUSTOM_")){
            replacedValues = replaceCustomTagValues(replacedValues, resourceId); //Replacing Custom Tag String  With Custom Field Values
        }

        String monitorURL = AlarmsOneUtil.getMonitorPageURL((String) values.get("ENTITY"));//Replacing Alarm Template URL->$MONITOR_DETAILS_PAGE_URL
        replacedValues = FormatUtil.findReplace(replacedValues, "$MONITOR_DETAILS_PAGE_URL", monitorURL != null ? monitorURL : "$MONITOR_DETAILS_PAGE_URL");

        return replacedValues;

    }

}
