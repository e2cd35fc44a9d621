/*
 * Carries out Windows service start, stop or restart actions and mails an HTML report of the
 * outcome. triggerWinServiceAction reads the action's name, type and scope from the database, then
 * collects the chosen services with getSelectedWinServices. It collects the target hosts through
 * getSelectedResources or, for an alert-driven all-hosts action, through getHostDetails, and hands
 * both maps to WMIUtil.executeWinServiceAction. buildHtml renders the per-host, per-service
 * results, translating return codes through getDescriptionForAllCode, and MailToSendUtil sends the
 * page. Host maps are keyed by resource id and hold resource name, display name, user name and
 * password in that order, while service maps are keyed by a running sequence number. Query
 * failures are caught where they happen and only printed, so callers get null, empty or partly
 * filled maps instead of exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WinServiceActionUtil {

    /**
     * Returns 1 only when the map returned by JDK15Util.sendThreadDumpMail holds the string "true"
     * under "success". A missing key, any other value, or an exception thrown by the call all give
     * 0.
     */
    public static int sendTestMail(int actionId) {
        boolean success = false;
        try{
            HashMap result = JDK15Util.sendThreadDumpMail(actionId);
            String mailsent = (String)result.get("success");//No I18N
            if(mailsent !=null && mailsent.equals("true")){//No I18N
                success=true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        if(success){
            return 1;
        }
        return 0;
    }    
    
    /**
     * Runs one Windows service action, mails its report and returns a status code. The code is 1
     * by default, 2 when no target host was found, 3 when hosts were found but WMIUtil returned
     * nothing, and 0 when the mail status has "success" set to "false". The mail check runs last,
     * so 0 overrides 2 or 3. A non-empty additionalInfo marks a call from the action executer;
     * that table must then carry "htmlMess", and it is changed in place. An exception leaves
     * whatever code was set before it.
     */
    public static int triggerWinServiceAction(int actionId, Hashtable additionalInfo){
        int result = 1;
        try{
            // These defaults stand when no action row is found: an empty name, scope "1" (every
            // Windows host) and type "301", which maps to Start.
            String actionName = "";
            String applyto="1";
            String action="301";
            String performAction="Start";
            String subject = null;
            String htmlMessage="";
            StringBuffer queryBuff = new StringBuffer();
            Map<String, String[]> selectedServices = null;
            Map<String, String[]> selectedResources = null;
            Map<String, Map<String, String>> actionResults = null;
            boolean frmActionExec = false;
            // Only a non-empty table counts, so an empty Hashtable is handled like a manual run.
            if(additionalInfo!=null && additionalInfo.size()>0){
                frmActionExec = true;
            }
            WMIUtil datacol = new WMIUtil();
            
            // The join keeps only profiles that also have an AM_JREACTIONS row with the same ID.
            // PROF.TYPE, read as ACTION, is the action code, and JRE.TYPE is the scope used as
            // applyto.
            queryBuff.append("select PROF.NAME,PROF.TYPE as ACTION,JRE.TYPE from AM_ACTIONPROFILE PROF,AM_JREACTIONS JRE where PROF.ID=");//No I18N
            queryBuff.append("JRE.ID");//No I18N
            queryBuff.append(" and ");//No I18N
            queryBuff.append("PROF.ID=");//No I18N
            queryBuff.append(actionId);
            ResultSet rs=null;
            try{
                rs =AMConnectionPool.executeQueryStmt(queryBuff.toString());
                // Only the first row is read; with no row the defaults above remain.
                if(rs.next())
                {
                    actionName = rs.getString("NAME");//No I18N
                    action=rs.getString("ACTION");//No I18N
                    applyto=rs.getString("TYPE");//No I18N
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
            // Codes map to verbs for WMIUtil: 302 is Stop, 303 is Restart, and 301 or any other
            // code keeps Start.
            if(action.equals("302")){
                performAction="Stop";
            }else if(action.equals("303")){
                performAction="Restart";
            }
            AMLog.debug("Windows Service Action: Action Id: "+actionId+"    performAction: "+performAction+"    ApplyTo: "+applyto+"    From ActionExecuter: "+frmActionExec);//No I18N
            
            // Keys of this map are "1", "2", ... in row order. buildHtml looks up WMIUtil's
            // per-service result keys in this map, so both must use the same numbering.
            selectedServices = WinServiceActionUtil.getSelectedWinServices(actionId);
            AMLog.debug("Windows Service Action: Action Id: "+actionId+"   selected windows services for an action: "+selectedServices);//No I18N
            
            // An alert-driven action scoped to every host targets only the host of the resource
            // that raised the alert, read from the "replacevalues" map under "resId" and
            // "MONITORTYPE". If that map is missing or empty, selectedResources stays null and the
            // result becomes 2.
            if(frmActionExec && applyto.equals("1")){
                HashMap details = (HashMap)additionalInfo.get("replacevalues");
                if(details!=null && details.size()>0){
                    String resourceId = (String)details.get("resId");
                    String resourceType = (String)details.get("MONITORTYPE");
                    selectedResources = WinServiceActionUtil.getHostDetails(resourceId, resourceType);//Auto select mode
                }
            }else{
                // Manual runs, and alert runs with scope "2" or any other scope, use the selection
                // stored for that scope.
                selectedResources = WinServiceActionUtil.getSelectedResources(actionId, applyto);
            }
            AMLog.debug("Windows Service Action: Action Id: "+actionId+"   selected windows monitors for an action: "+selectedResources);//No I18N
            
            // Null and an empty map both mean no host and give code 2. WMIUtil is then not called
            // and actionResults stays null, which buildHtml reports as a "no resource" row.
            if(selectedResources==null || selectedResources.isEmpty()){
                result = 2;
            }
            
            if(result!=2){
                AMLog.debug("Windows Service Action: Action Id: "+actionId+"   calling execWindowsServiceAction() method in WMIUtil "+selectedResources);//No I18N
                // buildHtml reads each inner value of the returned map as either a return code
                // listed in AM_WMI_RETURNCODE or a text prefixed with "#ERROR#".
                actionResults = datacol.executeWinServiceAction(actionId, performAction, selectedResources, selectedServices);
                if(actionResults==null || actionResults.size() == 0){
                    AMLog.debug("Windows Service Action: Action Id: "+actionId+"   response from execWindowsServiceAction() is "+actionResults);//No I18N
                    result = 3;
                }
            }
            
            // The report is built for every outcome, so a mail also goes out for codes 2 and 3.
            htmlMessage = WinServiceActionUtil.buildHtml(actionName, action, frmActionExec, actionResults, selectedResources,selectedServices);
            HashMap<String, String> status = null;
            
            // For alert runs the report is spliced into the alert mail body at
            // ~WINSERVICE_ACTION_RESULTS~ and the main heading placeholder is blanked. The updated
            // body is then written back into additionalInfo before that table goes to the mailer.
            if(frmActionExec){
                String message = (String)additionalInfo.get("htmlMess");//No I18N
                htmlMessage =  FormatUtil.findReplace(message, "~WINSERVICE_ACTION_RESULTS~", htmlMessage );//No I18N
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~","");//No I18N
                additionalInfo.put("htmlMess", htmlMessage);//No I18N
                status = MailToSendUtil.sendEMail(additionalInfo);
            }else{
                // Manual runs send the report on its own, addressed through the action id.
                status = MailToSendUtil.sendEMail(actionId, htmlMessage);
                AMLog.debug("Windows Service Action: Action Id: "+actionId+"   Action Results: "+status);//No I18N
            }
            // Only an explicit "false" lowers the code to 0. A null status or a missing key leaves
            // the earlier code.
            if(status!=null){
                String success = status.get("success");//No I18N
                if(success!=null && success.equals("false")){//No I18N
                   result = 0;
                }
            }
        }catch(Exception ex){
           ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Fills the template ./conf/ManualVMActionTestingMail.html with labels from
     * FormatUtil.getString and a table with one row per host and service pair, then returns the
     * page. On an exception it returns the text built so far, which is an empty string if reading
     * the template failed.
     */
    private static String buildHtml(String actionName, String action, boolean fromActionExec, Map<String, Map<String, String>> actionResults, Map<String, String[]> selectedResources, Map<String, String[]> selectedServices) {
        
        String htmlMessage = "";
        try{
           String customizedAction = "";
           // The action code picks the label for the action type; an unknown code leaves the label
           // empty.
           if(action.equals("301")){//No I18N
                customizedAction = FormatUtil.getString("am.windowsservices.action.start");//No I18N
           }else if(action.equals("302")){//No I18N
                customizedAction =  FormatUtil.getString("am.windowsservices.action.stop");//No I18N
           }else if(action.equals("303")){//No I18N
                customizedAction =  FormatUtil.getString("am.windowsservices.action.restart");//No I18N
           }

            String filePath = "./conf/ManualVMActionTestingMail.html";//No I18N
            htmlMessage = FormatUtil.getContentsAsString(filePath);
            
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~TOP_HEADING~", FormatUtil.getString("am.webclient.common.action.email.details"));//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_NAME_LABEL~",FormatUtil.getString("am.webclient.common.action.name"));//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_TYPE_LABEL~",FormatUtil.getString("am.windowsservices.action.type"));//No I18N

            htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_NAME_VALUE~",actionName);//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_TYPE_VALUE~",customizedAction);//No I18N

            // The template's VM_ placeholders receive the host, service name and result column
            // labels, and the fourth column label is a blank space.
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~VM_NAME_LABEL~",FormatUtil.getString("am.webclient.common.hostname.text"));//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~VM_ACTION_LABEL~",FormatUtil.getString("am.webclient.hostResource.servers.servicename"));//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~VM_RESULT_LABEL~",FormatUtil.getString("am.webclient.common.action.email.result"));//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~VM_ACTION_MESSAGE_LABEL~","&nbsp;");//No I18N

            htmlMessage = FormatUtil.findReplace(htmlMessage,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));//No I18N
            htmlMessage = FormatUtil.findReplace(htmlMessage,"~product name~",OEMUtil.getOEMString("product.name"));//No I18N
            
            String htmlActionResult = "";
            String fontStyle = "<font face='verdana, helvetica, arial' size='2'>";//No I18N
            String closeFontStyle = "</font>";//No I18N
            // There are three cases. No hosts gives a single "no resource" row, hosts with null or
            // empty results give a single "no response" row, and otherwise each service result
            // gets one row.
            if(selectedResources!=null && !selectedResources.isEmpty()){
               if(actionResults != null && !actionResults.isEmpty()){
                    // res counts hosts and serv counts services within the current host; together
                    // they find the last row of each host.
                    int res = 0;
                    // Loaded once per report, so every result code in this mail is resolved from
                    // the same map.
                    Map<String, String> descAllStatusCode = getDescriptionForAllCode();
                    Iterator itr_message = actionResults.keySet().iterator();
                    while(itr_message.hasNext()){
                        res++;
                        String resId = (String)itr_message.next();
                        Map<String,String> serviceStatus = actionResults.get(resId);
                        // Hosts with no service results add no rows but are still counted in res.
                        if(serviceStatus!=null && serviceStatus.size()!=0){                            
                            // The host id must be a key of selectedResources. Element 0 is the
                            // resource name, used as the tooltip, and element 1 is the display
                            // name shown in the cell.
                            String[] arr_res = selectedResources.get(resId);
                            String resourceName = arr_res[0];
                            String resourceDispName = arr_res[1];
                            int serv = 0;
                            boolean firstTD = true;
                            Iterator itr_service = serviceStatus.keySet().iterator();
                            while(itr_service.hasNext()){
                                serv++;
                                String servId = (String)itr_service.next();
                                String message= "";
                                String resultCode = serviceStatus.get(servId);
                                // A result that starts with "#ERROR#" carries its own text after
                                // those seven characters. Any other result is a return code looked
                                // up in AM_WMI_RETURNCODE, and a code not found there gives null.
                                if(resultCode.startsWith("#ERROR#")){
                                   message = resultCode.substring(7);
                                }else{
                                   message = descAllStatusCode.get(resultCode);  
                                }
                                // servId must be a key of selectedServices. Element 0 is the
                                // service name and element 1 its display name.
                                String[] arr_serv = selectedServices.get(servId);
                                String sname = arr_serv[0];
                                String sdispname = arr_serv[1];
                                AMLog.debug("Windows Service Action: Action Name: "+actionName+"    resource: "+resourceDispName+"   service: "+sdispname+"   result: "+message);//No I18N
                                htmlActionResult = htmlActionResult+"<tr>";//No I18N
                                // Only the first row of a host shows the host name; later rows of
                                // that host leave the first cell blank so they read as one group.
                                if(firstTD){
                                    firstTD = false;
                                    // The last service row of every host except the last one gets
                                    // a white bottom border. Example: host A has two services and
                                    // host B one. A's rows have res 1 with serv 1 then 2, so only
                                    // the second is bordered. B's row has serv 1 equal to its
                                    // size, but res 2 is not below 2, so it has no border.
                                    if(serv == serviceStatus.size() && res < actionResults.size()){
                                        htmlActionResult = htmlActionResult+"<td width=\"25%\"  style=\"border-bottom:1px solid #fff;\" title=\""+resourceName+"\"" + ">"+fontStyle+resourceDispName+ closeFontStyle +"</td>";//No I18N
                                    }else{
                                        htmlActionResult = htmlActionResult+"<td width=\"25%\" title=\""+resourceName+"\"" + ">"+fontStyle+resourceDispName+ closeFontStyle +"</td>";//No I18N
                                    }

                               }else{
                                    if(serv == serviceStatus.size() && res < actionResults.size()){
                                        htmlActionResult = htmlActionResult+"<td width=\"25%\" style=\"border-bottom:1px solid #fff;\">&nbsp;</td>";//No I18N
                                    }else{
                                        htmlActionResult = htmlActionResult+"<td width=\"25%\">&nbsp;</td>";//No I18N
                                    }
                               }
                               if(serv == serviceStatus.size() && res < actionResults.size()){
                                    htmlActionResult = htmlActionResult+"<td width=\"25%\" title=\""+sname+"\""+" style=\"border-bottom:1px solid #fff;\">"+fontStyle+sdispname+closeFontStyle+"</td>";//No I18N
                                    htmlActionResult = htmlActionResult+"<td width=\"20%\" style=\"border-bottom:1px solid #fff;\" colspan=\"2\">"+fontStyle+FormatUtil.getString(message)+ closeFontStyle+"</td>";//No I18N
                                    htmlActionResult = htmlActionResult+"</tr>";//No I18N
                               }else{
                                    htmlActionResult = htmlActionResult+"<td width=\"25%\" title=\""+sname+"\""+">"+fontStyle+sdispname+closeFontStyle+"</td>";//No I18N
                                    htmlActionResult = htmlActionResult+"<td width=\"20%\" colspan=\"2\">"+fontStyle+FormatUtil.getString(message)+ closeFontStyle+"</td>";//No I18N
                                    htmlActionResult = htmlActionResult+"</tr>";//No I18N
                               }
                            }
                        }
                    }
               }else{
                    htmlActionResult = htmlActionResult+" <tr><td colspan='3'>"+fontStyle;//No I18N
                    htmlActionResult = htmlActionResult + FormatUtil.getString("am.windowsservices.action.email.noresponse.text");
                    htmlActionResult = htmlActionResult+closeFontStyle+"</td></tr>";
               }
            }else{
               htmlActionResult=htmlActionResult+"<tr><td colspan='3'>"+fontStyle;
               htmlActionResult=htmlActionResult + FormatUtil.getString("am.windowsservices.action.email.noresource.text");
               htmlActionResult=htmlActionResult+closeFontStyle+"</td></tr>";
            }
            // All rows replace ~ACTIONS_RESULTS~ in one step after the loop, so the placeholder is
            // filled even when a single message row was built.
            htmlMessage=FormatUtil.findReplace(htmlMessage,"~ACTIONS_RESULTS~",htmlActionResult);
            
            // Alert runs leave the report-by block empty; manual runs get a right-aligned link
            // back to this server.
            if(fromActionExec){
                htmlMessage=FormatUtil.findReplace(htmlMessage,"~ACTION_REPORT_BY~","");//No I18N
            }else{
                StringBuffer reportBy = new StringBuffer();
                String host = Constants.getAppHostName();
                String port  = System.getProperty("webserver.port");//No I18N
                String sslPort = System.getProperty("ssl.port");//No I18N
                reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");//No I18N
                reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");//No I18N
                reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
                reportBy.append(" : ");//No I18N
                reportBy.append("<a href=\"");//No I18N
                // The link uses https and the ssl.port system property when
                // EnterpriseUtil.isSslEnabled is set, and otherwise uses http and webserver.port.
                // The host comes from Constants.getAppHostName in both cases.
                if (EnterpriseUtil.isSslEnabled)//ssl enabled
                {
                        reportBy.append("https://");//No I18N
                        reportBy.append(host);
                        reportBy.append(":");//No I18N
                        reportBy.append(sslPort);
                        reportBy.append("\">");//No I18N
                } else {
                        reportBy.append("http://");//No I18N
                        reportBy.append(host);
                        reportBy.append(":");//No I18N
                        reportBy.append(port);
                        reportBy.append("\">");//No I18N
                }
                reportBy.append( OEMUtil.getOEMString("product.name"));
                reportBy.append("</a></b></font></td></tr></table>");//No I18N
                htmlMessage=FormatUtil.findReplace(htmlMessage,"~ACTION_REPORT_BY~",reportBy.toString());
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return htmlMessage;
    }
    
    /**
     * Returns the services stored for the action as a LinkedHashMap keyed "1", "2", ... in the
     * order the rows arrive, each value holding {service name, display name}. Returns null, not an
     * empty map, when there are no rows or the query fails before the first row.
     */
    public static Map<String, String[]> getSelectedWinServices(int actionId) {
        ResultSet rs=null;
        Map<String, String[]> selectedServices = null;
        StringBuffer queryBuff = new StringBuffer();
        queryBuff.append("select SERVICE_NAME,SERVICE_DISPNAME from AM_WINSERVICEACTION_SERVICE_SELECTED  where ID=");//No I18N
        queryBuff.append(actionId);
        try{
            int count = 1;
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            while (rs.next()) {
                if(selectedServices==null){
                    selectedServices = new LinkedHashMap<String, String[]>();
                }
                String sname = rs.getString(1);
                String sdisp = rs.getString(2);
                String[] service = new String[] {sname, sdisp};
                selectedServices.put(String.valueOf(count), service);
                count++;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return selectedServices;
    }
    
    /**
     * Integer.parseInt is not guarded, so a non-numeric id throws NumberFormatException to the
     * caller before any query runs.
     */
    public static Map<String, String[]> getSelectedWinServices(String actionId){
        int id = Integer.parseInt(actionId);
        Map<String, String[]> hmap = getSelectedWinServices(id);
        return hmap;
    }
    
    /**
     * Parses the id the same way as the service overload, so a non-numeric id throws before any
     * query.
     */
    public static Map<String, String[]> getSelectedResources(String actionId, String type) {
        int id = Integer.parseInt(actionId);
        Map<String, String[]> resources = getSelectedResources(id, type);
        return resources;
    }
    
    /**
     * Scope "1" selects every Windows host in WMI mode, "2" the resources tied to this action, and
     * any other value the WMI Windows hosts found under the groups tied to the action.
     */
    public static Map<String, String[]> getSelectedResources(int actionId, String type) {
        Map<String, String[]> resources = null;
        if(type.equals("1")){
            resources = getAllWindowsMonitors();
        }else if(type.equals("2")){
            resources = getAssociatedMonitors(actionId);
        }else{
            resources = getAssociatedGroupMonitors(actionId);
        }
        return resources;
    }
    
    /**
     * Lists every Windows host monitored in WMI mode, leaving out the Windows95 and
     * WindowsNT_Server types, keyed by resource id in display-name order. Each value is {resource
     * name, display name, user name, password}. Returns null when nothing matches or the query
     * fails.
     */
    public static Map<String, String[]> getAllWindowsMonitors() {
        ResultSet rs = null;
        Map<String, String[]> resources = null;
        try{
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
            // The PASSWORD column is wrapped by DBQueryUtil.decode with Constants.ENCODEKEY and
            // aliased back to PASSWORD. Column 5 therefore holds the value that goes into the map
            // passed on to WMIUtil.
            queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
            queryBuff.append("AS PASSWORD FROM AM_ManagedObject amo, AM_ManagedResourceType amrt,AM_HOSTINFO ami,HostDetails host where ami.RESOURCEID=amo.RESOURCEID and amo.TYPE=amrt.RESOURCETYPE and amrt.SUBGROUP='Windows'  and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') and ami.MODE='WMI' and amo.RESOURCENAME=host.RESOURCENAME order by amo.DISPLAYNAME");//No I18N
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            while(rs.next()){
                if(resources==null){
                    resources = new LinkedHashMap<String, String[]>();
                }
                String[] server = new String[]{rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                resources.put(rs.getString(1), server);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return resources;
    }
    
    /**
     * Resources linked to the action in AM_ACTION_ASSOCIATED_RESOURCES, kept only when a
     * HostDetails row has the same resource name. No Windows type or WMI mode filter is applied in
     * this query. It uses the same value layout and null rule as getAllWindowsMonitors.
     */
    public static Map<String, String[]> getAssociatedMonitors(int actionId){
        ResultSet rs = null;
        Map<String, String[]> resources = null;
        try{
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
            queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
            queryBuff.append("AS PASSWORD FROM AM_ManagedObject amo,AM_ACTION_ASSOCIATED_RESOURCES awr,HostDetails host where amo.RESOURCEID=awr.RESOURCEID and awr.ID=");//No I18N
            queryBuff.append(actionId);
            queryBuff.append(" and amo.RESOURCENAME=host.RESOURCENAME order by amo.DISPLAYNAME");//No I18N
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            while(rs.next()){
                if(resources==null){
                    resources = new LinkedHashMap<String, String[]>();
                }
                String[] server = new String[]{rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                resources.put(rs.getString(1), server);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return resources;
    }
    
    /**
     * Expands each group tied to the action into its descendants, then keeps those that are
     * Windows hosts monitored in WMI mode. It uses the same value layout and null rule as
     * getAllWindowsMonitors.
     */
    public static Map<String, String[]> getAssociatedGroupMonitors(int actionId){
        Map<String, String[]> resources = null;
        try{
            ResultSet rs = null;
            ArrayList<String> mgrpIds = new ArrayList<String>();
            String query = "select RESOURCEID from AM_ACTION_ASSOCIATED_RESOURCES awr where awr.ID="+actionId;//No I18N
            try{
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    String resId = rs.getString(1);
                    mgrpIds.add(resId);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
            java.lang.StringBuilder childIds = new java.lang.StringBuilder();
            for(int i=0;i<mgrpIds.size();i++){
                String resId = mgrpIds.get(i);
                // JDK15Util.getAllChildsinTree appends into the one shared builder, so ids from
                // every group build up into a single list for the IN clause.
                JDK15Util.getAllChildsinTree(childIds, resId);
            }
            // Drops a trailing comma so the list fits inside the IN ( ... ) clause.
            if(childIds.lastIndexOf(",")==childIds.length()-1){
                childIds.deleteCharAt(childIds.length()-1);
            }
            try{
                StringBuffer queryBuff = new StringBuffer();
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_ManagedResourceType amrt,AM_HOSTINFO amhi,HostDetails host");//No I18N
                queryBuff.append(" WHERE amo.RESOURCEID in (");//No I18N
                queryBuff.append(childIds);
                queryBuff.append(") and amo.TYPE=amrt.RESOURCETYPE and amrt.SUBGROUP='Windows'  and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') and amo.RESOURCEID=amhi.RESOURCEID and amhi.MODE='WMI' and host.RESOURCENAME=amo.RESOURCENAME order by amo.DISPLAYNAME");//No I18N
                rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                while(rs.next()){
                    if(resources==null){
                        resources = new LinkedHashMap<String, String[]>();
                    }
                    String[] server = new String[]{rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                    resources.put(rs.getString(1), server);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return resources;
    }
    
    /**
     * Maps every WMI return code in AM_WMI_RETURNCODE to its description. The map is created
     * before the query runs, so a failure gives an empty or partly filled map rather than null.
     */
    public static Map<String, String> getDescriptionForAllCode(){
        ResultSet rs = null;
        Map<String, String> codeDesc = null;
        try{
            codeDesc = new HashMap<String, String>();
            String query = "select RETURNCODE,DESCRIPTION from AM_WMI_RETURNCODE";//No I18N
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                codeDesc.put(rs.getString(1), rs.getString(2));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return codeDesc;
    }
    
    /**
     * Finds the Windows host behind an alerting resource and returns a one-entry map in the same
     * layout as the scope queries, or null when nothing is found or a step fails. Each monitor
     * type has its own path from the resource to a host row. The variable condition records how to
     * read that row: 1 uses it as it is, 2 checks its SERVERSITE column, and 3 means the target is
     * this server.
     */
    public static Map<String, String[]> getHostDetails(String resourceId, String resourceType) {
        ResultSet rs = null;
        Map<String, String[]> details=null;
        try{
            int condition = 1;
            boolean localhost = false;
            AMLog.debug("Windows Service Action: Get Host Details for Auto select mode -> Resource Id: "+resourceId+" -> Resource type: "+resourceType);//No I18N
            // Normalizes the id; for example " 0042 " becomes "42". A non-numeric id throws here,
            // and the method then returns null.
            resourceId = String.valueOf(Long.parseLong(resourceId.trim()));

            // A resource below monitor level is replaced by its nearest monitor-level ancestor. If
            // no ancestor is found, the original id and type are kept.
            boolean isParentResource = DBUtil.isMonitorLevelResource(resourceType);
            if(!isParentResource){
                String[] parentResDetails = getParentResourceDetails(resourceId, resourceType);
                if(parentResDetails!=null && parentResDetails.length==2){
                    resourceId = parentResDetails[0];
                    resourceType = parentResDetails[1];
                }
            }
            AMLog.debug("Windows Service Action: Get Host Details for Auto select mode -> Host Resource Id: "+resourceId+" -> Host Resource type: "+resourceType);//No I18N
            String type ="'"+resourceType+"'";
            StringBuffer queryBuff = new StringBuffer();
            List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
            // Server types are hosts themselves, so the row is read directly as long as the host
            // is in WMI mode.
            if(Constants.serverTypes.indexOf(type) !=-1){
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_HOSTINFO amhi,HostDetails WHERE amo.RESOURCEID=amhi.RESOURCEID AND amhi.MODE='WMI' AND amo.RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(" AND amo.TYPE NOT IN ('Windows95','WindowsNT_Server') AND HostDetails.RESOURCENAME=amo.RESOURCENAME");//No I18N
            }else if(resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq")){//No I18N
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_PARENTCHILDMAPPER ampcm,AM_HOSTINFO amhi,HostDetails WHERE ampcm.PARENTID=amo.RESOURCEID AND ampcm.CHILDID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(" AND amo.TYPE NOT IN ('HAI','Windows95','WindowsNT_Server') AND amo.RESOURCEID=amhi.RESOURCEID AND amhi.MODE='WMI' AND HostDetails.RESOURCENAME=amo.RESOURCENAME");//No I18N
            }else if (confTypesList.contains(resourceType)) {
                String hostName = ConfMonitorConfiguration.getInstance().getConfMonitorHostName(resourceType, resourceId);
                if (hostName != null && hostName.length() > 0) {
                    hostName = getQualifiedHostName(hostName);
                    queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
                    queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                    queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,HostDetails where HostDetails.RESOURCENAME=amo.RESOURCENAME AND amo.RESOURCENAME='");//No I18N
                    queryBuff.append(hostName.replace("'", "''"));
                    queryBuff.append("'");
                }
            }else if(resourceType.equalsIgnoreCase("file") || resourceType.equalsIgnoreCase("directory")){//No I18N
                queryBuff.append("SELECT RESOURCEID,HOSTNAME,HOSTNAME AS DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD,SERVERSITE FROM AM_FILEDIR fdir LEFT JOIN AM_SCRIPTHOST_MAPPER ON AM_SCRIPTHOST_MAPPER.SCRIPTID=fdir.RESOURCEID  LEFT JOIN AM_SCRIPTHOSTDETAILS ON AM_SCRIPTHOSTDETAILS.ID=AM_SCRIPTHOST_MAPPER.HOSTID WHERE fdir.RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(" AND (MODE IS NULL OR MODE='WMI')");//No I18N
                condition = 2;
            }else if(resourceType.equalsIgnoreCase("Generic WMI")){
				queryBuff.append("SELECT RESOURCEID,HOSTNAME,HOSTNAME AS DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD FROM AM_CAM_WMI_EXT_INFO,AM_SCRIPTHOSTDETAILS WHERE AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID AND MODE='WMI' AND AM_CAM_WMI_EXT_INFO.RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
            }else if(resourceType.equalsIgnoreCase("SNMP") || resourceType.equalsIgnoreCase("WEB-server")){//No I18N
                queryBuff.append("SELECT amo1.RESOURCEID,amo1.RESOURCENAME,amo1.DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo1,AM_HOSTINFO,HostDetails WHERE amo1.RESOURCENAME=(SELECT TARGETNAME FROM InetService,AM_ManagedObject amo2 WHERE InetService.NAME=amo2.RESOURCENAME AND amo2.RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(")");//No I18N
                queryBuff.append("AND AM_HOSTINFO.RESOURCEID=amo1.RESOURCEID AND MODE='WMI' AND HostDetails.RESOURCENAME=amo1.RESOURCENAME");//No I18N
            }else if(resourceType.equalsIgnoreCase("Script Monitor")){//No I18N
                queryBuff.append("SELECT ARGUEMENTS FROM AM_ScriptArgs WHERE RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(" AND SERVERSITE='1'");//No I18N
                condition = 3;
            }else if(resourceType.equalsIgnoreCase("JMX1.2-MX4J-RMI")){//No I18N
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,HostDetails hdetails,AM_HOSTINFO hinfo WHERE amo.RESOURCENAME=hdetails.RESOURCENAME AND hdetails.RESOURCENAME=(select TARGETNAME from InetService inet,AM_ManagedObject amo where inet.NAME=amo.RESOURCENAME and amo.RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(") and hinfo.RESOURCEID=amo.RESOURCEID AND hinfo.MODE='WMI'");//No I18N
            } else {
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");//No I18N
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));//No I18N
                queryBuff.append("AS PASSWORD FROM AM_ManagedObject amo,HostDetails WHERE amo.RESOURCENAME=(select RESOURCENAME from CollectData where TARGETADDRESS=(select TARGETADDRESS from CollectData where RESOURCENAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID=");//No I18N
                queryBuff.append(resourceId);
                queryBuff.append(")) and COMPONENTNAME='HOST') and amo.TYPE NOT IN ('HAI','Windows95','WindowsNT_Server') AND HostDetails.RESOURCENAME=amo.RESOURCENAME");//No I18N
            }
            AMLog.debug("Windows Service Action: Resource Id: "+resourceId+"   Host Resource find query: "+queryBuff);//No I18N
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            // Only the first row is read, so the map never holds more than one entry.
            if(rs.next()){
                String[] arr = new String[4];
                details = new HashMap<String, String[]>();
                if(condition==2){
                    String serversite = rs.getString(6);
                    // SERVERSITE "1" marks a file or directory watched on this server.
                    if(serversite.equals("1")){
                        localhost = true;
                    }
                }else if(condition==3){
                    localhost =true;
                }
                // A local target is stored under the key "LOCALHOST". When the JVM runs on
                // Windows, the entry holds this machine's canonical host name as both names and
                // empty credentials; on other systems every element of the array stays null.
                if(localhost){
					String os = System.getProperty("os.name").toLowerCase();
                    if(os.indexOf("windows")!=-1){
                        arr[0] = InetAddress.getLocalHost().getCanonicalHostName();
                        arr[1] = arr[0];
                        arr[2] = "";
                        arr[3] = "";
                    }
                    details.put("LOCALHOST", arr);
                }else{
                    String resId = rs.getString(1);
                    arr[0] = rs.getString(2);
                    arr[1] = rs.getString(3);
                    arr[2] = rs.getString(4);
                    arr[3] = rs.getString(5);
                    details.put(resId, arr);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return details;
    }
    
    /**
     * Walks up AM_PARENTCHILDMAPPER, ignoring parents of type HAI, until it reaches a
     * monitor-level resource, and returns {id, type} of that ancestor. It returns null when the
     * chain ends first. Each level reads only the first parent row. Example: if a child's parent
     * is also below monitor level, the method recurses once more with the parent's id and type.
     */
    public static String[] getParentResourceDetails(String resourceId, String resourceType){
        ResultSet rs = null;
        String[] parentResDetails = null;
        boolean isParentResource = false;
        try{
           String qry = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where PARENTID=RESOURCEID and CHILDID="+Long.parseLong(resourceId.trim())+" and AM_ManagedObject.TYPE!='HAI'";//No I18N
           rs = AMConnectionPool.executeQueryStmt(qry);
           if(rs.next()){    
               String resId = rs.getString("RESOURCEID");//No I18N
               String type = rs.getString("TYPE");//No I18N
               isParentResource = DBUtil.isMonitorLevelResource(type);
               if(isParentResource){
                    parentResDetails = new String[2];
                    parentResDetails[0] = resId;
                    parentResDetails[1] = type;
                    return parentResDetails;
               }else{
                   // The recursive call returns before this level's finally block closes its own
                   // result set, so each level closes only what it opened.
                   return getParentResourceDetails(resId, type);
               }
           }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return parentResDetails;
    }
    
    /**
     * Resolves the name through InetAddress and returns the canonical form. If resolution throws,
     * the name passed in is returned unchanged.
     */
    public static String getQualifiedHostName(String hostName) {
        String qualHostName = hostName;
        try{
            InetAddress inetAddr = InetAddress.getByName(hostName);
            qualHostName =  inetAddr.getCanonicalHostName();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return qualHostName;
    }
}
