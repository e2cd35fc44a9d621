/*
 * Looks up the MSSQL-DB-server resources and job names tied to a SQL job action, renders the
 * per-resource job results into an HTML mail body, and records a backend disk or data-file space
 * alert. The lookup methods read through AMConnectionPool and return maps keyed by RESOURCEID
 * whose values are {RESOURCENAME, DISPLAYNAME}. buildHtml expects that same map shape for
 * selectedResources, so the output of getSelectedResources fits it directly. Each method catches
 * its own exceptions and prints the stack trace, so failures show up as null, empty or default
 * results. The exceptions are the String overloads' number parsing and the null-type check in
 * getSelectedResources.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SqlJobActionUtil {

    /**
     * Returns 1 only when the map from JDK15Util.sendThreadDumpMail holds the string "true" under
     * "success"; any other value, a missing key or an exception (including a null map) yields 0.
     */
    public static int sendTestMail(int actionId) {
        boolean success = false;
        try {
            HashMap result = JDK15Util.sendThreadDumpMail(actionId);
            String mailsent = (String) result.get("success");
            if (mailsent != null && mailsent.equals("true")) {
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (success ? 1 : 0);

    }

    public static ArrayList getSelectedJobList(String actionId) {
        ArrayList joblist = null;
        // Parsed outside any try, so a null or non-numeric id throws NumberFormatException to the
        // caller instead of giving an empty list.
        int id = Integer.parseInt(actionId);
        joblist = getSelectedJobList(id);
        return joblist;
    }

    /**
     * Collects JOB_NAME from each AM_SQLJOBACTION_JOB_SELECTED row whose id matches, in the order
     * the query returns them. The list is never null: no rows or a failed query leave it empty,
     * and names read before a failure are kept.
     */
    public static ArrayList getSelectedJobList(int actionId) {
        ArrayList selectedJobs = new ArrayList();
        ResultSet rs = null;
        try {
            String Query = "select  JOB_NAME   from AM_SQLJOBACTION_JOB_SELECTED where id=" + actionId;
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                selectedJobs.add(rs.getString("JOB_NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return selectedJobs;
    }

    //type will have value either '1' or '2'
    //if 1 -> AllMonitor
    //if 2 -> associated monitors
    public static Map<String, String[]> getSelectedResources(String actionId, String type) {
        Map<String, String[]> resources = null;
        // The id is parsed before type is looked at, so a non-numeric id throws
        // NumberFormatException even when type is "1" and the id would be ignored.
        int id = Integer.parseInt(actionId);
        resources = getSelectedResources(id, type);
        return resources;
    }

    /**
     * Dispatches on type: "1" returns every MSSQL-DB-server monitor regardless of actionId, and
     * "2" returns only those associated with actionId. Any other type returns null, and a null
     * type throws NullPointerException because type.equals runs outside any try.
     */
    public static Map<String, String[]> getSelectedResources(int actionId, String type) {
        Map<String, String[]> resources = null;
        if (type.equals("1")) {
            resources = getAllSqlMonitor();
        } else if (type.equals("2")) {
            resources = getAssociatedMonitors(actionId);
        }
        return resources;
    }

    /**
     * Maps RESOURCEID to {RESOURCENAME, DISPLAYNAME} for each managed object of type
     * MSSQL-DB-server; the LinkedHashMap keeps the query's DISPLAYNAME sort order.
     */
    public static Map<String, String[]> getAllSqlMonitor() {
        ResultSet rs = null;
        Map<String, String[]> resources = null;
        try {
            String query = "select amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME from AM_ManagedObject amo where amo.TYPE='MSSQL-DB-server' order by amo.DISPLAYNAME";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // The map is created lazily on the first row, so an empty result, or a query that
                // fails before any row, returns null rather than an empty map; callers must check
                // for null.
                if (resources == null) {
                    resources = new LinkedHashMap<String, String[]>();
                }
                String[] server = new String[]{rs.getString(2), rs.getString(3)};
                // A repeated RESOURCEID replaces the earlier value but keeps its original position
                // in the insertion order.
                resources.put(rs.getString(1), server);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resources;
    }

    /**
     * Same shape and null-on-empty rule as getAllSqlMonitor, but limited to resources joined
     * through AM_ACTION_ASSOCIATED_RESOURCES rows whose ID equals actionId, with no filter on
     * resource type.
     */
    public static Map<String, String[]> getAssociatedMonitors(int actionId) {
        ResultSet rs = null;
        Map<String, String[]> resources = null;
        try {
            String query = "select amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME from AM_ManagedObject amo,AM_ACTION_ASSOCIATED_RESOURCES awr where amo.RESOURCEID=awr.RESOURCEID and awr.ID=" + actionId + " order by amo.DISPLAYNAME";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (resources == null) {
                    resources = new LinkedHashMap<String, String[]>();
                }
                String[] server = new String[]{rs.getString(2), rs.getString(3)};
                resources.put(rs.getString(1), server);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resources;
    }

    /**
     * Resolves the server that owns resourceId and returns a one-entry map of its RESOURCEID to
     * {RESOURCENAME, DISPLAYNAME}. It returns null when the final lookup finds nothing or anything
     * throws.
     */
    public static Map<String, String[]> getServerDetails(String resourceId, String resourceType) {
        ResultSet rs = null;
        Map<String, String[]> details = null;
        try {
            String resiId = resourceId;
            String type = resourceType;
            // Climbs the parent chain one level per pass until the type is MSSQL-DB-server. When a
            // level has no parent, the loop stops and the last id reached is queried anyway, so
            // the result may be a non-server resource. A null resourceType throws here, and the
            // catch turns that into null.
            while (!type.equals("MSSQL-DB-server")) {
                String[] parentResDetails = getParentResourceDetails(resiId);
                if (parentResDetails != null && parentResDetails.length == 2) {
                    resiId = parentResDetails[0];
                    type = parentResDetails[1];
                } else {
                    break;
                }
            }
            // Long.parseLong after trim turns a blank or non-numeric id into an exception, which
            // is caught and yields null.
            String query = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME  from AM_ManagedObject  where AM_ManagedObject.RESOURCEID=" + Long.parseLong(resiId.trim());
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                details = new HashMap<String, String[]>();

                String[] server = new String[]{rs.getString(2), rs.getString(3)};
                details.put(rs.getString(1), server);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return details;
    }

    /**
     * Returns {RESOURCEID, TYPE} of the first parent row returned for resourceId, skipping parents
     * whose TYPE is HAI. It returns null when no row is found or the id can't be parsed as a long;
     * further parent rows are ignored.
     */
    public static String[] getParentResourceDetails(String resourceId) {
        String[] parentResDetails = null;
        ResultSet rs = null;
        try {
            String qry = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where PARENTID=RESOURCEID and CHILDID=" + Long.parseLong(resourceId.trim()) + " and AM_ManagedObject.TYPE!='HAI'";
            rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()) {
                    parentResDetails = new String[2];
                    parentResDetails[0] = rs.getString("RESOURCEID");
                    parentResDetails[1] = rs.getString("TYPE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return parentResDetails;
    }

    //format of actionResult:
    //key1->value1
    //key1=ResourceId
    //value1->key2,value2  and key2-> jobName and value2-> JobStatus
    public static String buildHtml(String actionName, String action, boolean fromActionExec, Map<String,Map<String, String>> actionResults, Map<String, String[]> selectedResources, ArrayList<String> selectedJobs) {
        // htmlMessage is reassigned after each replacement, so an exception partway through
        // returns the text as far as it got, and an empty string if reading the template throws.
        String htmlMessage = "";
        try {
            String customizedAction = "";
            // Action codes 401, 402 and 403 pick the start, stop and restart labels; any other
            // code leaves the action type blank in the mail.
            if (action.equals("401")) {
                customizedAction = FormatUtil.getString("am.sqljob.action.start");
            } else if (action.equals("402")) {
                customizedAction = FormatUtil.getString("am.sqljob.action.stop");
            } else if (action.equals("403")) {
                customizedAction = FormatUtil.getString("am.sqljob.action.restart");
            }
            // Relative path, resolved against the process working directory.
            String filePath = "./conf/ManualVMActionTestingMail.html";
            htmlMessage = FormatUtil.getContentsAsString(filePath);
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~TOP_HEADING~", FormatUtil.getString("am.webclient.common.action.email.details"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_TYPE_LABEL~", FormatUtil.getString("am.sqljob.action.type"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_NAME_VALUE~", actionName);
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_TYPE_VALUE~", customizedAction);
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_NAME_LABEL~", FormatUtil.getString("am.webclient.common.hostname.text"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_ACTION_LABEL~", FormatUtil.getString("am.webclient.hostResource.servers.servicename"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_RESULT_LABEL~", FormatUtil.getString("am.webclient.common.action.email.result"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_ACTION_MESSAGE_LABEL~", "&nbsp;");
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~product name~", OEMUtil.getOEMString("product.name"));
            String htmlActionResult = "";
            String fontStyle = "<font face='verdana, helvetica, arial' size='2'>";
            String closeFontStyle = "</font>";
            // With no selected resources, a single noresource row is written; with resources but
            // no results, a single noresponse row is written. Job rows are built only when both
            // are present.
            if (selectedResources != null && !selectedResources.isEmpty()) {
                   if (actionResults != null && !actionResults.isEmpty()) {
                    // res counts every resource key visited, including ones skipped below for
                    // having no jobs, and is compared with actionResults.size() to tell whether
                    // the current resource is the last.
                    int res = 0;
                    Iterator<String> itr_message = actionResults.keySet().iterator();
                    while(itr_message.hasNext()){
                        res++;
                        String resId= itr_message.next();
                        Map<String,String> jobStatus= actionResults.get(resId);
                          if(jobStatus == null || jobStatus.size() == 0)
                              continue;
                        // resId must be a key of selectedResources; index 0 supplies the cell
                        // tooltip and index 1 the shown name.
                        String[] arr_res = selectedResources.get(resId);
                        String resourceName = arr_res[0];
                        String resourceDispName = arr_res[1];
                        int jobc=0;
                        // Each job makes one table row. Only the first row of a resource shows the
                        // resource name; later rows get an empty first cell, so the resource
                        // appears once beside its group of jobs.
                        boolean firstTD=true;
                        Iterator<String> itr_job = jobStatus.keySet().iterator();
                         while(itr_job.hasNext()){
                             jobc++;
                            String jobname = itr_job.next();
                            String message = jobStatus.get(jobname);
                            AMLog.debug("Sql job Action: Action Name: "+ actionName + "    resource: "+ resourceDispName +"   service: " +jobname +"   result: " +message);
                            htmlActionResult += "<tr>";
                            if(firstTD){
                                firstTD=false;
                                // The last job row of each resource except the final one gets a
                                // white bottom border on all its cells, separating resource
                                // groups. Example: resource A with jobs j1 and j2, then B with j3.
                                // A/j1 is plain, A/j2 is bordered (jobc 2 equals size 2, res 1 <
                                // 2), and B/j3 is plain (res 2 is not < 2).
                                if(jobc==jobStatus.size() && (res < actionResults.size())){
                                    htmlActionResult += "<td width=\"25%\"  style=\"border-bottom:1px solid #fff;\"  title=\""+resourceName+"\""+">" + fontStyle + resourceDispName + closeFontStyle + "</td>";
                                }else{
                                    htmlActionResult += "<td width=\"25%\" title=\""+resourceName+"\""+">" +fontStyle + resourceDispName + closeFontStyle + "</td>";
                                }
                            }else{
                                if(jobc==jobStatus.size()&& (res < actionResults.size())){
                                    htmlActionResult += "<td width=\"25%\" style=\"border-bottom:1px solid #fff;\">&nbsp;</td>";
                                }else{
                                    htmlActionResult += "<td width=\"25%\">&nbsp;</td>";
                                }
                            }
                                if(jobc==jobStatus.size()&& (res < actionResults.size())){
                                    htmlActionResult += "<td width=\"25%\" title=\""+jobname+"\""+" style=\"border-bottom:1px solid #fff;\">" + fontStyle + jobname + closeFontStyle + "</td>";
                                    // The status is passed through FormatUtil.getString, so a
                                    // stored message key shows as its localized text; the cell
                                    // spans two columns.
                                    htmlActionResult += "<td width=\"20%\" style=\"border-bottom:1px solid #fff;\" colspan=\"2\">" + fontStyle + FormatUtil.getString(message) + closeFontStyle + "</td>";
                                    htmlActionResult += "</tr>";
                                }else{
                                    htmlActionResult += "<td width=\"25%\" title=\""+jobname+"\""+">" +fontStyle + jobname + closeFontStyle  + "</td>";
                                    htmlActionResult += "<td width=\"20%\" colspan=\"2\">" + fontStyle + FormatUtil.getString(message) + closeFontStyle + "</td>";
                                    htmlActionResult += "</tr>";
                                }
                        } 
                    }
                } else {
                    htmlActionResult += " <tr><td colspan='3'>" + fontStyle;
                    htmlActionResult += FormatUtil.getString("am.sqljob.action.email.noresponse.text");
                    htmlActionResult += closeFontStyle + "</td></tr>";
                }
            } else {
                htmlActionResult += "<tr><td colspan='3'>" + fontStyle;
                htmlActionResult += FormatUtil.getString("am.sqljob.action.email.noresource.text");
                htmlActionResult += closeFontStyle + "</td></tr>";
            }
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTIONS_RESULTS~", htmlActionResult);

            // Mails sent during action execution drop the report-by footer. Otherwise the footer
            // links to Constants.getAppHostName() with the ssl.port property over https when
            // EnterpriseUtil.isSslEnabled is true, else webserver.port over http. A missing port
            // property is appended as the text "null".
            if (fromActionExec == true) {
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_REPORT_BY~", "");
            } else {
                StringBuffer reportBy = new StringBuffer();
                String host = Constants.getAppHostName();
                String port = System.getProperty("webserver.port");
                String sslPort = System.getProperty("ssl.port");
                reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
                reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
                reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
                reportBy.append(" : ");
                reportBy.append("<a href=\"");
                if (EnterpriseUtil.isSslEnabled == true) {
                    reportBy.append("https://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(sslPort);
                    reportBy.append("\">");
                } else {
                    reportBy.append("http://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(port);
                    reportBy.append("\">");
                }
                reportBy.append(OEMUtil.getOEMString("product.name"));
                reportBy.append("</a></b></font></td></tr></table>");
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_REPORT_BY~", reportBy.toString());
            }
            return htmlMessage;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return htmlMessage;
    }

    /**
     * Decides which single DATAFILE_SPACE_ALERT message to store for the backend database,
     * preferring a low-disk warning over data-file warnings. freespace stays -1 while the disk's
     * free MB is unknown.
     */
    public static void checkBackendSpace(String hostName, String disk, double max, double gRate, double used, double free, String sqlVersion, Connection con) {
        DecimalFormat df = new DecimalFormat("#.##");
        Statement stmt = null;
        int freespace = -1;
        ResultSet result = null;
        try {
            // First source: the newest FREEDISKUTILMB sample for the disk resource named
            // hostName:DiskUtilization-disk: (with the trailing colon).
            if (hostName != null) {
                try {
                    String diskname = hostName + ":" + "DiskUtilization-" + disk + ":";
                    // quotes are doubled so the name stays inside the SQL literal
                    String diskquery = "select top 1  FREEDISKUTILMB from HostDiskUtilDataCollected,AM_PARENTCHILDMAPPER,AM_ManagedObject where HostDiskUtilDataCollected.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  and RESOURCENAME='" + diskname.replace("'", "''") + "'  and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID    order by COLLECTIONTIME  desc";
                    result = AMConnectionPool.executeQueryStmt(diskquery);
                    if (result.next()) {
                        freespace = result.getInt("FREEDISKUTILMB");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(result);
                }
            }
            // Second source, used only when the host lookup was skipped or found nothing and
            // sqlVersion is set. It runs xp_fixeddrives on con, from the dbo schema when
            // sqlVersion is "true" and from the sys schema otherwise.
            if ((hostName == null || freespace == -1) && sqlVersion != null) {
                ResultSet rs = null;
                try {
                    stmt = con.createStatement();
                    if (sqlVersion != null && sqlVersion.equals("true")) {
                        rs = stmt.executeQuery("master.dbo.xp_fixeddrives");
                    } else {
                        rs = stmt.executeQuery("master.sys.xp_fixeddrives");
                    }

                    while (rs.next()) {
                        // The first column is upper-cased before comparing, so disk must be passed
                        // in upper case to match; the second column is taken as the free MB.
                        if (rs.getString(1).toUpperCase().equals(disk)) {
                            freespace = rs.getInt(2);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    stmt.close();
                }
            }
            // Both limits are read on each call; a missing or non-numeric value makes parseInt
            // throw, and the outer catch then returns without updating the alert.
            int disklimit = Integer.parseInt(DBUtil.getGlobalConfigValue("DISK_SAPACE_ALERT_LIMIT"));
            int datafilelimit = Integer.parseInt(DBUtil.getGlobalConfigValue("DATAFILE_SAPACE_ALERT_LIMIT"));
            // Checks run in order and the first match wins. Example with a disk limit of 500 and a
            // data file limit of 200: freespace 300 stores "Disk space is low: 300 MB". Otherwise,
            // max 0 and free 120.456 show 120.46 through #.##. With max 1000, used 900 and a
            // nonzero gRate, max - used = 100, which stores the restricted-size message with max
            // printed as 1000.0.
            if (freespace != -1 && freespace < disklimit) {
                DBUtil.updateGlobalConfigValue("DATAFILE_SPACE_ALERT", "Disk space is low: " + freespace + " MB");
            } else if ((max == 0.0 || gRate == 0.0) && free < datafilelimit) {
                DBUtil.updateGlobalConfigValue("DATAFILE_SPACE_ALERT", "Data file free size of backend DB is low: " + df.format(free) + " MB, autogrowth is disabled");
            } else if (max > 0 && (max - used) < datafilelimit) {
                DBUtil.updateGlobalConfigValue("DATAFILE_SPACE_ALERT", "Data file free size of backend DB is low: " + df.format((max - used)) + " MB, max size restricted to " + max + " MB");
            } else {
                // When no condition holds, the literal string "NULL" is stored, not a database
                // null.
                DBUtil.updateGlobalConfigValue("DATAFILE_SPACE_ALERT", "NULL");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
