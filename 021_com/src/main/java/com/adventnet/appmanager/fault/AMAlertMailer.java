/*
 * Sends alarm escalation notifications for one alert rule at one escalation level. run() reads the
 * rule's repeat interval and calls generateAlert(), then, for scheduled runs, puts the same
 * instance back on the "main" scheduler. generateAlert() gets from getMessage() a Hashtable
 * holding the rule settings, the matching open alerts as row maps, and one entry per runnable
 * action. It then renders those rows as an HTML mail, tab-separated text, an SMS list or a command
 * payload, dispatches each action and records the outcome in the public message field. The
 * optional Current Value column is filled by populateCurrentAttributeValues() through
 * AlertCurrentValueUtil, whose resource cache run() clears after every pass.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Each instance is bound to one rule id and one level, and the scheduler re-runs the same
 * instance. Fields such as oldtottime and message therefore carry over from one pass to the next.
 */
public class AMAlertMailer implements Runnable {
    /**
     * level is bound into getMessage's escalation query as map.LEVEL. executeNow is compared only
     * with the exact text "false": that value marks a scheduled run, which may be rescheduled and
     * may skip unchanged alerts. Any other value sends unconditionally and does not reschedule.
     */
    public AMAlertMailer(String rid, int level, String executeNow)
    {
        this.ruleid=rid;
        this.level=level;
        this.executeNow = executeNow;
    }

     /**
      * level keeps its int default of 0, so getMessage looks for escalation rows with LEVEL 0.
      */
     public AMAlertMailer(String rid,String executeNow)
     {    
      this.ruleid=rid;
      this.executeNow=executeNow;
     }

    /**
     * Read only at the top of run(). The check returns before the try block, so a disabled
     * instance neither sends nor reschedules itself, which ends a periodic chain.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = true;
    protected Scheduler schedular = null;
    /**
     * Kept as a String and compared with "false" by equals(), so null and any other text both
     * count as an immediate run.
     */
    private String executeNow;
    /**
     * Status text that generateAlert overwrites for each action it handles. After a pass it holds
     * the outcome of the last action reached, or of the exception that stopped the loop.
     */
    public String message="";
    private String ruleid;
    private int level;
    /**
     * Shared by all instances. It holds the contents of the HTML template file, or the fallback
     * text returned when reading the file fails.
     */
    private static String htmlMailTpl="";
    public String currentmonth;

    static {
        // A static initializer runs once per class load, so later edits to the template file are
        // not picked up by a running server.
        htmlMailTpl = getHTMLMailTpl();
    }

    @Override
    public void run() {
        if (!isEnabled()) {
            return;
        }
        // Repeat delay in milliseconds. It stays 0 unless the rule row is found.
        int timeInt = 0;
        PreparedStatement ps=null;
        ResultSet rsActions=null;
        try{
            AMLog.debug("AMAlertMailer :: run() :: RuleID :: " + ruleid + " :: Level :: " + level + " Rule is executed!");
            String actionQuery = "SELECT TIMEINTERVAL FROM AM_ALERTRULE aam WHERE RULEID = ?";
            ps = AMConnectionPool.getPreparedStatement(actionQuery);
            // The rule id arrives as a String and is parsed to a long for the bind. A parse
            // failure lands in the catch below and leaves timeInt at 0.
            ps.setLong(1, AMSecurityUtil.parseLong(ruleid));
            rsActions = ps.executeQuery();
            if (rsActions.next()){
                int timeInterval=rsActions.getInt("TIMEINTERVAL");
                // TIMEINTERVAL is stored in minutes. For example, 5 becomes 5 * 60 * 1000 = 300000
                // ms.
                timeInt= timeInterval*60*1000;
            }
            // generateAlert catches its own exceptions, so this catch mostly covers failures of
            // the interval query.
            generateAlert();
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMAlertMailer :: run() :: RuleID :: " + ruleid + " :: Exception while generating alert :: ErrorMessage: "
                    + ex.getMessage());
            return;
        }finally {
            // Runs on every exit, including the early return in the catch, so a periodic rule is
            // rescheduled even when alert generation fails, as long as an interval was read.
            // timeInt stays 0 when the rule row is missing or the query throws; the rule is then
            // not rescheduled.
            if ("false".equals(executeNow) && timeInt > 0) {
                // This local variable hides the field of the same name. Passing this reuses the
                // instance, so oldtottime survives into the next pass.
                Scheduler schedular = Scheduler.getScheduler("main");
                schedular.scheduleTask(this, System.currentTimeMillis() + timeInt);
            }
            AMConnectionPool.closeResultSetandPrepStmt(rsActions, ps);
            // Drops the resource names and labels that populateCurrentAttributeValues loaded
            // through AlertCurrentValueUtil.loadResourceInfo, so the next pass reads them fresh.
            AlertCurrentValueUtil.clearResourceInfoCache();
        }
    }
   AMConnectionPool cp = AMConnectionPool.getInstance();
   /**
    * Sum of the alert MODTIME values seen on the previous pass of this instance. The
    * optimised-mail check compares the new sum with it to decide whether anything changed.
    */
   double oldtottime=0;

   /**
    * Global config key read by isCurrentValueEnabled. It decides whether mails get the extra
    * Current Value column.
    */
   private static final String SHOW_CURRENT_VALUE_KEY =
           "am.alertescalation.show.current.attributevalue";
   /**
    * Temporary row-map key holding "alertSource_category". getMessage sets it and
    * populateCurrentAttributeValues removes it, so it never reaches a rendered cell.
    */
   private static final String ALERT_ENTITY_KEY = "__alertEntity";
   /**
    * Key under which each row map stores the rendered Current Value cell, read back by
    * getAttributeValueDataCells.
    */
   static final String CURRENT_VALUE_KEY = "CurrentValue";
   /**
    * Font opening shared by data cells. With the cell prefix it matches the exact markup that the
    * plain-text conversion in generateAlert strips.
    */
   private static final String DATA_CELL_FONT =
           "<font face='Verdana, Arial, Helvetica, sans-serif' size='2'>";

    /**
     * Fetches the rule data through getMessage, decides whether to send, and then loops over
     * actionList. Each action is handled by its actType: 1 is an HTML mail, 3 goes to
     * AMActionExecuter.executeAction, 5 is a modem SMS, 20 is a gateway SMS, and any other type is
     * a plain-text mail. message is updated after each action.
     */
    public void generateAlert()
    {
        try
        {
            // With actions switched off globally, nothing is sent and message keeps its previous
            // value.
            if(!FaultUtil.ACTIONS_ENABLED) {
                AMLog.logActionInfo("AMAlertMailer : Actions are disabled so Alarm Escalation is not triggered");
                return;
            }
            String port = System.getProperty("webserver.port");
            boolean isHTTPS = false;
            // When plain HTTP is disabled, the link uses ssl.port, and the scheme inside the
            // finished HTML is later rewritten to https.
            if(!AMAutomaticPortChanger.getEnableHttp()) {
                isHTTPS = true;
                port = System.getProperty("ssl.port");
            }
            AMConnectionPool.getInstance();
            String rulename = null;
            int type = 0;
            int status = 0;
            int severity = 0;
            int timeperiod = 0;
            String timeunit = null;
            int timeInMilliSeconds = 0;
            String RCAMessage = "";
            String from = null;
            String mailFormat = "0";
            String to = null;
            String sub = FormatUtil.getString("am.webclient.alertescalation.sub.text");
            String msg = null;
            String typevalue=null;
            String header=null;
            String severityvalue=null;
            // The template is the class-level cached copy. Every HTML action starts from it and
            // fills its ~placeholders~ in a fixed sequence.
            String htmlmess = getHTMLMailTemplate();
            // Returns a table with nothing to do in it when no escalation rows exist for this rule
            // and level.
            Hashtable values = getMessage(ruleid);
            // Availability rules (attributeType 1) never show the Current Value column. getMessage
            // applies the same test when it tags rows, so header and data cells appear together.
            boolean showCurrentValue = isCurrentValueEnabled()
                    && !Integer.valueOf(1).equals(values.get("attributeType"));
            List<Map<String, String>> rmessages = new ArrayList<Map<String, String>>();
            double tottime=0.0;
            double totdiff=0.0;

            String resourcename =null;
            String createdtime =null;
            String timediff=null;
            String custname=null;
            String sitename=null;
            String severityMessage=null;
            StringBuilder plainMessage= new StringBuilder("");
            // An empty table means no escalation is configured at this level. Nothing is sent and
            // message is left unchanged.
            if(values.size()!=0)
            {
                AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: optmail value: " + (String) values.get("optmail"));
                // Only scheduled runs of optimised rules compare alert sums. Immediate runs and
                // non-optimised rules always fall through to the else branch.
                if(((String)values.get("optmail")).equals("true") && executeNow.equals("false"))
                {
                    // tottime is missing when no alert row was parsed (non-group types). 0.0 then
                    // stands for "no alerts".
                    tottime=(values.get("tottime")!=null) ? (Double) values.get("tottime") : 0.0;
                    totdiff=tottime-oldtottime;
                    AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: TimeDifference: " + totdiff+" new totime value: "+tottime);
                }
                else
                {
                    // Any non-zero value lets the send go ahead.
                    totdiff=1;
                }
                // Stored before any action runs, so the next comparison uses this pass's sum
                // whatever the outcome of the sends.
                oldtottime=tottime;
                // Example: two alerts with MODTIME 1000 and 2000 give 3000. If the next pass sees
                // the same two unchanged alerts, totdiff is 0 and nothing is sent. A new or
                // updated alert changes the sum and triggers a send.
                if(totdiff!=0)
                {
                    try
                    {
                        // Status 2 produces only the text3 message and sends nothing.
                        status=((Integer)values.get("status")).intValue();
                        rmessages=(ArrayList)values.get("rmessages");
                        rulename=(String)values.get("rname");
                        if(status==2)
                        {
                            message=FormatUtil.getString("am.webclient.alertecalation.message.text3",new String[]{rulename});
                        }
                        else
                        {
                            // With no matching alerts, the text2 message is set and no action
                            // runs.
                            if(rmessages.size()>0)
                            {
                                // type selects the label and the table heading. typevalue is later
                                // passed to FormatUtil.getString as a key, while the type 5
                                // heading is a literal string.
                                type=((Integer)values.get("type")).intValue();
                                if(type==1)
                                {
                                    typevalue="All Monitor";
                                    header=FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
                                }
                                else if(type==2)
                                {
                                    typevalue="Monitor Group";
                                    header=FormatUtil.getString("am.webclient.alertmailheading.moniotrgroups.text");
                                }
                                else if(type==4)
                                {
                                    typevalue="Selected Monitor";
                                    header=FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
                                }
                                else if(type==3)
                                {
                                    typevalue="Monitor Type";
                                    header=FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
                                }
                                else if(type==5)
                                {
                                    typevalue="Monitors in Monitor Groups";
                                    header="Monitors in Monitor Groups";
                                }
                                // Severity 1 picks the down-status key for availability rules and
                                // "Critical" otherwise. 4 picks "Warning". Anything else (-1 in
                                // getMessage's filter) uses the combined key and adds a per-row
                                // Severity column.
                                severity=((Integer)values.get("severity")).intValue();
                                if(severity==1)
                                {
                                    severityvalue=Integer.valueOf(1).equals(values.get("attributeType")) ? "am.webclient.common.product.status.down"
                                            : "Critical";
                                }
                                else if(severity==4)
                                {
                                    severityvalue="Warning";
                                }
                                else
                                    severityvalue="am.mobile.alarm.criticalandwarning.txt";
                                timeperiod=((Integer)values.get("timeperiod")).intValue();
                                timeunit=(String)values.get("timeunit");
                                // Only ids of enabled actions that passed the business-hour check
                                // are listed, in the order the escalation query returned them.
                                // Each id is also a key in values whose entry holds that action's
                                // details.
                                ArrayList arrayList = (ArrayList)values.get("actionList");
                                for(int i=0;i<arrayList.size();i++)
                                {
                                    // A new buffer per action, so rows built for one action are
                                    // not repeated in the next action's body.
                                    StringBuilder datatable= new StringBuilder("");
                                    int actionId=((Integer)arrayList.get(i)).intValue();
                                    Hashtable actionValues=(Hashtable)values.get(actionId);
                                    from = (String)actionValues.get("from");
                                    to=(String)actionValues.get("to");
                                    msg=(String)actionValues.get("msg");
                                    // "0" is the default. "1" makes an HTML-mail action send the
                                    // tab-separated text built further down instead.
                                    mailFormat=(String)((actionValues.get("mailFormat") != null) ? (String) actionValues.get("mailFormat"): "0");
                                    sub =(String)((actionValues.get("sub") != null) ? (String) actionValues.get("sub"): "");
                                    // SMS-action rows from getAddress carry the literal subject
                                    // "SUBJECT", which is replaced here by the localized default
                                    // subject.
                                    if("SUBJECT".equals(sub)){
                                        sub = FormatUtil.getString("am.webclient.alertescalation.sub.text");
                                    }
                                    SmtpMailer mailer = null;
                                    String portFilled = "";
                                    // Holds the result table of a command action, or the failure
                                    // message of a gateway SMS. Otherwise it stays empty.
                                    Hashtable re=new Hashtable();
                                    // HTML mail: each findReplace takes the previous result, so
                                    // the placeholders are filled one after another into a single
                                    // string. For example ~source~ becomes the rule name and
                                    // ~date~ becomes the current time.
                                    if(((Integer)actionValues.get("actType")).intValue()==1)
                                    {
                                        mailer=new SmtpMailer(from,to,"",sub);
                                        String host=Constants.getAppHostName() ;
                                        String fline= FormatUtil.findReplace(htmlmess,"~topheading~",FormatUtil.getString("am.webclient.managermail.rulemail.topheading.text"));
                                        String mailheading=FormatUtil.findReplace(fline,"~Name~",FormatUtil.getString("am.webclient.eventlogrules.RuleName"));
                                        String startmail=FormatUtil.findReplace(mailheading,"~source~",rulename) ;
                                        String attr= FormatUtil.findReplace(startmail,"~Alert~",FormatUtil.getString("am.webclient.alertescalation.showrules.alertname"));
                                        String messa= FormatUtil.findReplace(attr,"~Type~",FormatUtil.getString(typevalue));
                                        // Availability rules label the attribute as availability,
                                        // and all others as health.
                                        String attributeNameKey = Integer.valueOf(1).equals(values.get("attributeType"))
                                                ? "am.webclient.common.availability.text"
                                                : "am.webclient.common.health.text";
                                        messa = FormatUtil.findReplace(messa,"~AttributeLabel~",
                                                FormatUtil.getString("am.webclient.configurealert.attribute"));
                                        messa = FormatUtil.findReplace(messa,"~AttributeName~",
                                                FormatUtil.getString(attributeNameKey));
                                        String schsev= FormatUtil.findReplace(messa,"~Severity~",FormatUtil.getString("am.webclient.traplistener.severity"));
                                        String schmess=FormatUtil.findReplace(schsev,"~message~",FormatUtil.getString(severityvalue));
                                        String schgen= FormatUtil.findReplace(schmess,"~Time~",FormatUtil.getString("am.webclient.alertescalation.alertgeneration"));
                                        String genat= FormatUtil.findReplace(schgen,"~date~",FormatUtil.formatDT(Long.valueOf(System.currentTimeMillis()).toString()));
                                        String mytab= null ;
                                        // The column order built here must match the data cells
                                        // appended per row below. Severity appears only for
                                        // severity -1, type and group are left out for type 2,
                                        // customer and site appear with the edition flag, then
                                        // come created, uncleared, optional Current Value and RCA.
                                        if(type != 5){
                                            StringBuilder htmltable= new StringBuilder("<table border='0' cellpadding='5' cellspacing='1' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                                                    .append(header).append("<b></font></td>");
                                            if(severity==-1)
                                                htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.events.severity")).append("<b></font></td>");
                                            if(type != 2){
                                               htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.maintenance.MonitorType")).append("<b></font></td>");
                                               htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.maintenance.MonitorGroup")).append(" <b></font></td>");
                                            }
                                            if(EnterpriseUtil.isIt360MSPEdition) {
                                                htmltable = htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.it360.admin.config.alarmescalation.custname"))
                                                        .append("<b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                                                        .append(FormatUtil.getString("am.it360.admin.config.alarmescalation.sitename")).append(" <b></font></td>");
                                            }
                                            htmltable = htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")).append(" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")).append(" <b></font></td>")
                                                    .append(getAttributeValueHeaderCells(showCurrentValue))
                                                    .append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("RCA Message")).append(" <b></font></td></tr>");
                                            for (Map<String, String> rmessagesMap : rmessages) {
                                                resourcename = "<tr><td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("ResourceName") + "</font></td>";
                                                severityMessage = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("Severity") + "</font></td>";
                                                RCAMessage = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + FormatUtil.removeListTags(rmessagesMap.get("RCAMessage")) + "</font></td>";
                                                createdtime = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + FormatUtil.formatDT(rmessagesMap.get("CreatedTime")) + "</font></td>";
                                                // CurrentTime is the CURTIME column, current time
                                                // minus MODTIME in milliseconds. For example 3725000
                                                // renders through format() as 1 hr 2 mins 5 secs
                                                // with localized units.
                                                timediff = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + format(Long.parseLong(rmessagesMap.get("CurrentTime"))) + "</font></td>";
                                                datatable = datatable.append(resourcename);
                                                if(severity==-1)
                                                datatable = datatable.append(severityMessage);
                                                if(type != 2){
                                                    String monitorType = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("ResourceType") + "</font></td>";
                                                    String monitorGroup = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("MonitorGroupNames") + "</font></td>";
                                                    datatable.append(monitorType).append(monitorGroup);
                                                }
                                                if(EnterpriseUtil.isIt360MSPEdition) {
                                                    custname = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("CustomerName") + "</font></td>";
                                                    sitename = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("SiteName") + "</font></td>";
                                                    datatable = datatable.append(custname).append(sitename);
                                                }
                                                datatable = datatable.append(createdtime).append(timediff)
                                                        .append(getAttributeValueDataCells(rmessagesMap, showCurrentValue))
                                                        .append(RCAMessage).append("</tr>");
                                                AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: datatable value: " +datatable.toString());
                                            }
                                            // The header row, then all data rows, then the closing
                                            // table tag, placed into ~mytable~.
                                            StringBuilder datatable1 = new StringBuilder(htmltable.toString()).append(datatable.toString()).append("</table>") ;
                                            mytab= FormatUtil.findReplace(genat,"~mytable~",datatable1.toString());
                                        }else{
                                            // Type 5 rules get one table per monitor group from
                                            // getTablesInMonitorsOfMonitorGroup. The four-cell
                                            // rows put into datatable here do not reach the HTML;
                                            // they feed the tab-separated text when the mail
                                            // format is "1".
                                            HashMap groupProps = (HashMap) values.get("groupProps");
                                            StringBuilder datatable1 = getTablesInMonitorsOfMonitorGroup(groupProps,severity,showCurrentValue);
                                            String dataCell = "<td bgcolor='#F1F1F2'> " + DATA_CELL_FONT;
                                            for (Object groupValue : groupProps.values()) {
                                                for (Object r : (ArrayList) ((HashMap) groupValue).get("rmessages")) {
                                                    Map<String, String> groupRow = (Map<String, String>) r;
                                                    datatable.append("<tr>").append(dataCell).append(groupRow.get("ResourceName")).append("</font></td>")
                                                            .append(dataCell).append(FormatUtil.formatDT(groupRow.get("CreatedTime"))).append("</font></td>")
                                                            .append(dataCell).append(format(Long.parseLong(groupRow.get("CurrentTime")))).append("</font></td>")
                                                            .append(dataCell).append(FormatUtil.removeListTags(groupRow.get("RCAMessage"))).append("</font></td></tr>");
                                                }
                                            }
                                            mytab=	FormatUtil.findReplace(genat,"~mytable~",datatable1.toString());
                                        }
                                        // ~userinfo~ receives the message text configured on the
                                        // action itself.
                                        String user= FormatUtil.findReplace(mytab,"~userinfo~",msg) ;
                                        String addInfo=FormatUtil.findReplace(user,"~addInfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text")) ;
                                        AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " addInfo: " +addInfo) ;
                                        String repby= FormatUtil.findReplace(addInfo,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text")) ;
                                        String hostFilled=FormatUtil.findReplace(repby,"~host~",host) ;
                                        String nameFilled=null;
                                        // The OEM flag is compared as the text "true". Otherwise
                                        // the standard product name string fills ~product name~.
                                        if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true"))
                                        {
                                            nameFilled=FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("rebrand.product.name")) ;
                                        }
                                        else
                                            nameFilled=FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name")) ;
                                        // The port placeholder gets the rules page path appended,
                                        // so the template's link opens the escalation rules list
                                        // on this server.
                                        portFilled=FormatUtil.findReplace(nameFilled,"~port~",port+"/alertEscalation.do?method=showRules") ;
                                        if(isHTTPS){
                                            portFilled = FormatUtil.findReplace(portFilled, "http:", "https:");
                                        }


                                    }
                                    else if(((Integer)actionValues.get("actType")).intValue()==3)
                                    {

                                        for(Map<String, String> rmessagesMap : rmessages ){
                                            resourcename =header + "="+rmessagesMap.get("ResourceName") + ", ";
                                            RCAMessage =FormatUtil.getString("RCA Message")+"="+replaceBr(rmessagesMap.get("RCAMessage")) +", ";
                                            createdtime = FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")+ "=" +FormatUtil.formatDT(rmessagesMap.get("CreatedTime")) +", ";
                                            timediff = FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared") +"="+format(Long.parseLong(rmessagesMap.get("CurrentTime"))) +", ";
                                            datatable=datatable.append(resourcename).append(createdtime).append(timediff).append(RCAMessage).append("\n");
                                        }
                                        Hashtable table=new Hashtable();
                                        table.put("escalationmessage",datatable.toString());
                                        re=AMActionExecuter.executeAction(Integer.parseInt(""+actionValues.get("actionid")), table);
                                    }
                                    else
                                    {
                                        // Plain-text types: a heading with the rule's time period
                                        // and unit key, then a numbered resource list, for example
                                        // "1. web01" and "2. db01" on separate lines. A failure
                                        // here is only logged, so any partial text is still sent.
                                        mailer = new SmtpMailer(from,to,"",sub);
                                        plainMessage= new StringBuilder("").append(FormatUtil.getString("am.webclient.alertescalation.smsmessage")).append(" ").append(timeperiod).append(" ").append(FormatUtil.getString(timeunit)).append("\n");
                                        int j=1;
                                        try{
                                            for (Map<String, String> rmessagesMap : rmessages) {
                                                plainMessage=plainMessage.append(j++).append(". ").append(rmessagesMap.get("ResourceName"));
                                                if (EnterpriseUtil.isIt360MSPEdition) {
                                                    plainMessage=plainMessage.append(" (").append(rmessagesMap.get("CustomerName")).append(" - ").append(rmessagesMap.get("SiteName")).append(")");
                                                }
                                                plainMessage=plainMessage.append("\n");
                                            }
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                            AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: Exception while preparing SMS message :: ErrorMessage: "+ex.getMessage());
                                        }
                                    }
                                    // HTML-mail actions with format "1" replace the body with a
                                    // tab-separated text. The column headings are written first,
                                    // then the row markup in datatable is turned into text.
                                    if("1".equals(mailFormat) && (Integer)actionValues.get("actType") == 1) {
                                        String datatableStr = "";
                                        plainMessage = new StringBuilder(header).append("\t\t\t\t\t\t\t\t\t\t").append(FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")).append("\t\t\t\t\t\t\t\t\t\t")
                                                .append(FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")).append("\t\t\t\t\t\t\t\t\t\t")
                                                .append(FormatUtil.getString("RCA Message")).append("\n");
                                        // Removes row openings, then the exact cell opening used
                                        // for data cells. Cell ends become four tabs, row ends a
                                        // blank line, and <br> a space.
                                        datatableStr = FormatUtil.findAndReplaceAll(datatable.toString(),"<tr>","");
                                        datatableStr= FormatUtil.findAndReplaceAll(datatableStr,"<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>","");
                                        datatableStr= FormatUtil.findAndReplaceAll(datatableStr,"</font></td>","\t\t\t\t");
                                        datatableStr= FormatUtil.findAndReplaceAll(datatableStr,"</tr>","\n\n");
                                        datatableStr = FormatUtil.findAndReplaceAll(datatableStr,"<br>"," ");
                                        plainMessage = plainMessage.append(datatableStr).append("\n");
                                    }
                                    String returnmail ="";
                                    // Type 5 sends through the SMS modem to the number getAddress
                                    // read. Anything but success leaves returnmail empty, which is
                                    // treated as failure.
                                    if(((Integer)actionValues.get("actType")).intValue()==5)
                                    {
                                        if(AMActionExecuter.sendsmsNotify((String)actionValues.get("mobileno"),plainMessage.toString()))
                                        {
                                            returnmail ="Success";
                                        }
                                    }
                                    else if(((Integer)actionValues.get("actType")).intValue()==20)
                                    {
                                        Hashtable result=AMActionExecuter.sendGateWaySMS((Integer)actionValues.get("actionid"),plainMessage.toString());
                                        if("true".equals(result.get("success")))
                                        {
                                            returnmail = "Success";
                                        }
                                        else
                                        {
                                            re.put("message", result.get("message"));
                                        }
                                    }
                                    else if(((Integer)actionValues.get("actType")).intValue()!=3 && mailer!=null){
                                        returnmail = mailer.sendMessage(plainMessage.toString(), "Success", true, portFilled,Integer.parseInt(mailFormat),null);
                                    }
                                    else
                                    {
                                        // Reached by command actions. Only a "success" value of
                                        // "true" in their result counts as success.
                                        String retval = re!=null?(String)re.get("success"):"false";
                                        if("true".equals(retval)){
                                            returnmail ="Success";
                                        }
                                        else{
                                            returnmail = "Failed";
                                        }
                                    }

                                    // Command and gateway-SMS actions use the text5/text6 keys,
                                    // and text6 appends the returned failure message. All other
                                    // types use the generic success and failure keys.
                                    if(returnmail.equals("Success"))
                                    {
                                        if(((Integer)actionValues.get("actType")).intValue()==3 || ((Integer)actionValues.get("actType")).intValue()==20)
                                            message=FormatUtil.getString("am.webclient.alertescalation.message.text5",new String[]{rulename});
                                        else
                                            message=FormatUtil.getString("am.webclient.alertecalation.message.text",new String[]{rulename});
                                    }
                                    else
                                    {
                                        if(((Integer)actionValues.get("actType")).intValue()==3 || ((Integer)actionValues.get("actType")).intValue()==20)
                                        {
                                            String remsg = re!=null?(String)re.get("message"):"";
                                            message=FormatUtil.getString("am.webclient.alertescalation.message.text6",new String[]{rulename}) + remsg;
                                        }
                                        else
                                        {
                                            //action failed
                                            message=FormatUtil.getString("am.webclient.alertecalation.message.text1",new String[]{rulename});
                                        }
                                    }
                                }
                            }
                            else
                            {
                                message=FormatUtil.getString("am.webclient.alertecalation.message.text2",new String[]{rulename});
                            }
                        }
                    }
                    catch(NullPointerException npe)
                    {
                        npe.printStackTrace();
                        message=FormatUtil.getString("am.webclient.alertescalation.message.text4",new String[]{rulename});
                        AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: NPE Exception occured: " + message);
                    }
                    catch(ConnectException ce)
                    {
                        ce.printStackTrace();
                        message=FormatUtil.getString("am.webclient.alertecalation.message.text1",new String[]{rulename});
                    }
                    catch(UnknownHostException ee)
                    {
                        ee.printStackTrace();
                        message=FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
                        AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: UnknownHostException occured: " + message);
                    }
                    catch(NoRouteToHostException nre){
                        nre.printStackTrace();
                        message=FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
                        AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: NoRouteToHostException occured: " + message);
                    }
                    catch(InterruptedIOException soc){
                        soc.printStackTrace();
                        message=FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
                        AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: InterruptedIOException occured: " + message);
                    }
                    catch(ProtocolException pr){
                        pr.printStackTrace();
                        message=FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
                        AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: ProtocolException occured: " + message);
                    }
                    catch(EOFException e)
                    {
                        e.printStackTrace();
                        message=FormatUtil.getString("am.webclient.alertecalation.message.text1",new String[]{rulename});
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        String message1=e.getMessage();
                        AMLog.debug("AMAlertMailer : generateAlert(): Exception Message for RuleID: "+message1);
                        // A generic exception whose message begins with "Network is unreachable."
                        // is reported with the network-settings reason. Any other gets the generic
                        // exception reason.
                        if (message1 != null && message1.startsWith("Network is unreachable.")) {
                            message=FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
                            AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: Exception occured: " + message);
                        }
                        else{
                            message=FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
                            AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: Exception occured: " + message);
                        }
                    }
                }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            AMLog.debug("AMAlertMailer :: generateAlert() :: RuleID: " + ruleid + " :: Exception while generating alert :: ErrorMessage: " + exp.getMessage());
        }
    }

    /**
     * Whether the escalation mail should include the <b>Current Value</b>
     * column. Opt-in via the global config key
     * {@code am.alertescalation.show.current.attributevalue}; never on the
     * admin server, and on any read error this defaults to {@code false}.
     */
    private static boolean isCurrentValueEnabled() {
        if (EnterpriseUtil.isAdminServer()) {
            return false;
        }
        try {
            return DBUtil.getGlobalConfigValueasBoolean(SHOW_CURRENT_VALUE_KEY);
        } catch (Exception ex) {
            AMLog.debug("AMAlertMailer :: isCurrentValueEnabled() :: Unable to read "
                    + SHOW_CURRENT_VALUE_KEY + ", defaulting to disabled :: ErrorMessage: "
                    + ex.getMessage());
            return false;
        }
    }

    /** Header cell for the Current Value column, or nothing when disabled. */
    private static String getAttributeValueHeaderCells(boolean showCurrentValue) {
        if (!showCurrentValue) {
            return "";
        }
        // Built with the same header-cell markup as the other columns, and placed before the RCA
        // column by the callers.
        return getHeaderCell(FormatUtil.getString("am.webclient.alertescalation.currentvalue.text"));
    }

    /**
     * Wraps one heading in the grey header-cell markup used throughout, with the same space before
     * the closing tags that most inline headers carry.
     */
    private static String getHeaderCell(String heading) {
        return new StringBuilder("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                .append(heading).append(" <b></font></td>").toString();
    }

    /** Data cell for the Current Value column, or nothing when disabled. */
    private static String getAttributeValueDataCells(Map<String, String> rmessagesMap, boolean showCurrentValue) {
        if (!showCurrentValue) {
            return "";
        }
        // A row with no entry or an empty entry shows "-". This covers rows whose value lookup
        // failed, since populateCurrentAttributeValues then writes nothing.
        String currentValue = (rmessagesMap == null) ? null : rmessagesMap.get(CURRENT_VALUE_KEY);
        if (currentValue == null || currentValue.isEmpty()) {
            currentValue = "-";
        }
        return new StringBuilder("<td bgcolor='#F1F1F2'> ")
                .append(DATA_CELL_FONT).append(currentValue).append("</font></td>").toString();
    }

    /**
     * Resolves the violated attribute values for every row at once and writes
     * them into the per-row maps under {@link #CURRENT_VALUE_KEY}, as numbered
     * lines grouped by the owning resource.
     */
    private void populateCurrentAttributeValues(List<long[]> parentEntities, List<Map<String, String>> rowMaps) {
        // Three batch steps come first, so each table is queried once for all rows. The row loop
        // then only reads the resulting maps.
        try {
            // alert identity -> violated child attributes
            Map<String, List<long[]>> violatedChildren =
                    AlertCurrentValueUtil.getViolatedChildAttributes(parentEntities);
            // Preloads names and labels for every leaf resource, so the describeResource calls
            // below read from the cache that run() clears after the pass.
            AlertCurrentValueUtil.loadResourceInfo(collectSubResourceIds(violatedChildren));
            // "resourceId_attributeId" -> resolved value
            Map<String, String> resolvedValues =
                    AlertCurrentValueUtil.resolveCurrentValues(collectLeaves(violatedChildren));
            for (Map<String, String> row : rowMaps) {
                // Removing the tag reads the row's alert identity and keeps the key out of the row
                // map in one step.
                String entity = row.remove(ALERT_ENTITY_KEY);
                // A row without a tag, or whose identity has no violated children, ends up with
                // "-".
                List<long[]> children = (entity == null) ? null : violatedChildren.get(entity);
                long alertSource = getAlertSource(entity);
                // Example cell: "1. CPU : <b>80</b><br>2. web02<br>&nbsp;&nbsp;&nbsp;&nbsp;1. Disk
                // : <b>91</b>". Top-level entries and owner headings share one counter, and nested
                // attributes restart at 1 under each heading.
                StringBuilder rendered = new StringBuilder();
                // Starts at -1 so the first child owned by another resource always opens a new
                // heading. Only the last owner is remembered, so children must arrive grouped by
                // owner to share one heading.
                long currentMonitor = -1;
                int topLevelIndex = 0;
                int attributeIndex = 0;
                if (children != null) {
                    for (long[] child : children) {
                        try {
                            // Each child array is resourceId, attributeId, then an optional owner
                            // and an optional parent. The lookup key "resourceId_attributeId"
                            // matches the keys resolveCurrentValues returns.
                            String value = resolvedValues.get(child[0] + "_" + child[1]);
                            if (value == null || "-".equals(value.trim())) {
                                continue; // no usable value for this attribute
                            }
                            // Two-element children belong to the alert source itself and are
                            // numbered at top level.
                            long owner = (child.length > 2) ? child[2] : alertSource;
                            if (owner != alertSource) {
                                // attributes of another resource are nested under a heading for it
                                if (owner != currentMonitor) {
                                    currentMonitor = owner;
                                    topLevelIndex++;
                                    attributeIndex = 0;
                                    if (rendered.length() > 0) {
                                        rendered.append("<br>");
                                    }
                                    rendered.append(topLevelIndex).append(". ")
                                            .append(describeResource(owner));
                                }
                                attributeIndex++;
                                rendered.append("<br>").append("&nbsp;&nbsp;&nbsp;&nbsp;")
                                        .append(attributeIndex).append(". ")
                                        .append(describeAttribute(child, alertSource, owner))
                                        .append(" : <b>").append(value).append("</b>");
                            } else {
                                topLevelIndex++;
                                if (rendered.length() > 0) {
                                    rendered.append("<br>");
                                }
                                rendered.append(topLevelIndex).append(". ")
                                        .append(describeAttribute(child, alertSource, owner))
                                        .append(" : <b>").append(value).append("</b>");
                            }
                        } catch (Exception ex) {
                            AMLog.debug("AMAlertMailer :: populateCurrentAttributeValues() :: RuleID: "
                                    + ruleid + " :: Unable to read current value for attribute "
                                    + child[1] + " of resource " + child[0]
                                    + " :: ErrorMessage: " + ex.getMessage());
                        }
                    }
                }
                String cell = rendered.toString();
                // Drops a leading break if the first piece written was a nested line with no
                // heading before it.
                if (cell.startsWith("<br>")) {
                    cell = cell.substring("<br>".length());
                }
                row.put(CURRENT_VALUE_KEY, cell.isEmpty() ? "-" : cell);
            }
        } catch (Exception ex) {
            AMLog.debug("AMAlertMailer :: populateCurrentAttributeValues() :: RuleID: "
                    + ruleid + " :: Exception while resolving current attribute values :: ErrorMessage: "
                    + ex.getMessage());
        }
    }

    /**
     * Display name for a resource, with its label appended in parentheses
     * when one is available.
     */
    private static String describeResource(long resourceId) {
        String name = AlertCurrentValueUtil.getResourceName(resourceId);
        // Example: a name "web01" with label "prod" gives "web01 (prod)". With no name, the
        // numeric id stands in, such as "42".
        if (name == null || name.isEmpty()) {
            name = Long.toString(resourceId);
        }
        String label = AlertCurrentValueUtil.getResourceLabel(resourceId);
        return (label == null || label.isEmpty()) ? name : name + " (" + label + ")";
    }

    /**
     * Label for an attribute in the nested value listing. An attribute of the
     * resource it is listed under renders as just the attribute name; any
     * other is prefixed with its resource, and with that resource's parent
     * when the parent differs.
     *
     * @param alertSource resource the alert fired on
     * @param owner       resource the attribute is listed under
     */
    private static String describeAttribute(long[] child, long alertSource, long owner) {
        // The cached DISPLAYNAME is used as a resource-bundle key, so localized attribute names
        // come out when a translation exists.
        String attributeName = FormatUtil.getString(
                (String) AttributesGlobalCache.getAttributeDetails(child[1]).get("DISPLAYNAME"));
        long listedUnder = (owner != alertSource) ? owner : alertSource;
        if (child[0] == listedUnder) {
            // matches the resource heading it is listed under - name is enough
            return attributeName;
        }
        // Example: child [12, 7, 5, 3] listed under owner 5 gives "R12 --> Attr". Because parent 3
        // differs from both 5 and 12, it becomes "R3 --> R12 --> Attr", where each R is
        // describeResource's text.
        String description = describeResource(child[0]) + " --> " + attributeName;
        long parent = (child.length > 3) ? child[3] : listedUnder;
        if (parent != listedUnder && parent != child[0]) {
            description = describeResource(parent) + " --> " + description;
        }
        return description;
    }

    /** Flattens every group's leaves into one list. */
    private static List<long[]> collectLeaves(Map<String, List<long[]>> violatedChildren) {
        // Children of all alert identities are merged in map order, and duplicates are kept.
        // resolveCurrentValues receives them in one batch.
        List<long[]> leaves = new ArrayList<long[]>();
        for (List<long[]> children : violatedChildren.values()) {
            leaves.addAll(children);
        }
        return leaves;
    }

    /** Leaf resource ids across every group. */
    private static Set<Long> collectSubResourceIds(Map<String, List<long[]>> violatedChildren) {
        // The set drops repeats, so a resource owning several violated attributes is loaded once.
        Set<Long> resourceIds = new HashSet<Long>();
        for (List<long[]> children : violatedChildren.values()) {
            for (long[] child : children) {
                resourceIds.add(child[0]);
            }
        }
        return resourceIds;
    }

    /** Alert source component of an {@code alertSource_category} identity. */
    private static long getAlertSource(String entity) {
        // Examples: "123_456" gives 123. "_456", "123" and "abc_1" give -1, as does null.
        if (entity == null) {
            return -1;
        }
        int separator = entity.indexOf('_');
        if (separator <= 0) {
            return -1;
        }
        try {
            return Long.parseLong(entity.substring(0, separator));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * @param groupProps contains one set of properties for every monitor group.
     * @param severity rule severity; -1 adds a severity column
     */
    private StringBuilder getTablesInMonitorsOfMonitorGroup(HashMap groupProps,int severity,boolean showCurrentValue){
        String resourcename;
        String createdtime;
        String timediff;
        StringBuilder dataTable = new StringBuilder();
        String header ="";
        for (Object o : groupProps.keySet()) {
            String id = (String) o;
            HashMap eachMGvalue = (HashMap) groupProps.get(id);
            ArrayList rmessages = (ArrayList) eachMGvalue.get("rmessages");
            String mgName = (String) eachMGvalue.get("name");
            header = FormatUtil.getString("am.webclient.alertmailheading.monitorsOfgroup.text",new String[]{mgName});
            StringBuilder htmltable = new StringBuilder("<table border='0' cellpadding='5' cellspacing='1' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                    .append(header).append("<b></font></td>");
            htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.maintenance.MonitorType")).append("<b></font></td>");
            htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.maintenance.MonitorGroup")).append(" <b></font></td>");
            if (severity==-1) {
                htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.events.severity")).append("<b></font></td>");
            }
            htmltable = htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.alertmailheading.createdtime.text"))
                    .append(" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared"))
                    .append(" <b></font></td>")
                    .append(getAttributeValueHeaderCells(showCurrentValue))
                    .append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("RCA Message")).append(" <b></font></td></tr>");
            StringBuilder tempData = new StringBuilder();
            for (Object rmessage : rmessages) {
                Map<String, String> rmessagesMap = (HashMap<String, String>) rmessage;
                resourcename = "<tr><td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("ResourceName") + "</font></td>";
                String severityMessage = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("Severity") + "</font></td>";
                String RCAMessage = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + FormatUtil.removeListTags(rmessagesMap.get("RCAMessage")) + "</font></td>";
                createdtime = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + FormatUtil.formatDT(rmessagesMap.get("CreatedTime")) + "</font></td>";
                timediff = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + format(Long.parseLong(rmessagesMap.get("CurrentTime"))) + "</font></td>";
                String monitorType = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("ResourceType") + "</font></td>";
                String monitorGroup = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>" + rmessagesMap.get("MonitorGroupNames") + "</font></td>";
                tempData = tempData.append(resourcename).append(monitorType).append(monitorGroup);
                if (severity==-1) {
                    tempData = tempData.append(severityMessage);
                }
                tempData = tempData.append(createdtime).append(timediff)
                        .append(getAttributeValueDataCells(rmessagesMap, showCurrentValue))
                        .append(RCAMessage).append("</tr>");
            }
            dataTable = dataTable.append(htmltable.toString()).append(tempData.toString()).append("</table><br>");
        }
        return dataTable;
    }

    /**
     *
     * @param rid alert rule id
     * @return Hashtable containing Message
     * <p>
     * @see Hashtable
     */
    public Hashtable getMessage(String rid)
    {
        ResultSet rs = null;
        PreparedStatement ps=null;
        ResultSet rsmon=null;
        String rulename = null;
        int type = 0;
        int status = 0;
        int severity = 0;
        int timeperiod = 0;
        String timeunit = null;
        int timeInMilliSeconds = 0;
        int actionid = 0;
        int actiontype=0;
        String RCAMessage=null;
        String monid=null;
        ArrayList<Long> monitorsId =new ArrayList<Long>();
        String optmail=null;
        String ignoreAckedAlerts = null;
        int attributeType=2;
        String severityCondition = "";
        // One row per action mapped to this rule at this level. The rule columns repeat on every
        // row, and actions come from the escalation's action profiles.
        String selectquery = "SELECT rules.RULENAME, esc.ESCALATIONID, esc.ACTIONID, pro.TYPE AS ACTIONTYPE, pro.NAME AS ACTIONNAME, pro.ENABLE, "+
        "rules.TYPE, rules.STATUS, rules.SEVERITY, map.TIMEPERIOD, map.TIMEUNIT, rules.OPTIMISED, rules.IGNOREACKED, rules.ATTRIBUTETYPE "+
        " FROM AM_ALERTRULE rules "+
        " JOIN AM_ALERTACTIONMAPPER map ON map.RULEID = rules.RULEID "+
        "  JOIN AM_ALERTACTION_ESCALATION esc ON esc.ESCALATIONID = map.ID "+
        " JOIN AM_ACTIONPROFILE pro ON pro.ID = esc.ACTIONID WHERE rules.RULEID = ? and map.LEVEL = ?";
        Hashtable messageData = new Hashtable();

        PreparedStatement psSelect = null;
        Map<Integer, Object[]> actionDetails = new LinkedHashMap<Integer, Object[]>();
        try
        {
            psSelect = AMConnectionPool.getPreparedStatement(selectquery);
            // A rule id that is not an int fails here and is caught below. rulename then stays
            // null and the early return follows.
            psSelect.setInt(1, Integer.parseInt(rid));
            psSelect.setInt(2, level);
            rs = AMConnectionPool.executeQuery(psSelect);
            // Rule-level settings are read from the first row only. Later rows just add their
            // action.
            boolean foundRule = false;
            while (rs.next()) {
                try {
                    if (!foundRule) {
                        foundRule = true;
                        rulename = rs.getString("RULENAME");
                        type = rs.getInt("TYPE");
                        status = rs.getInt("STATUS");
                        severity = rs.getInt("SEVERITY");
                        timeperiod = rs.getInt("TIMEPERIOD");
                        timeunit = rs.getString("TIMEUNIT");
                        optmail = rs.getString("OPTIMISED");
                        messageData.put("optmail", optmail);
                        ignoreAckedAlerts = rs.getString("IGNOREACKED");
                        // Anything other than 1 is treated as 2, the health rule kind.
                        attributeType = rs.getInt("ATTRIBUTETYPE") == 1 ? 1 : 2;
                        // Example: 10 MINUTES gives 600000 ms and 2 HOURS gives 7200000 ms. Any
                        // other unit leaves 0, so the age filter keeps every alert modified before
                        // now.
                        if (timeunit.equals("HOURS")) {
                            timeInMilliSeconds = 3600000 * timeperiod;
                        } else if (timeunit.equals("MINUTES")) {
                            timeInMilliSeconds = 60000 * timeperiod;
                        }
                    }
                    // Keyed by action id, in query order. A repeated id keeps its first position
                    // but takes the later row's details.
                    actionDetails.put(rs.getInt("ACTIONID"), new Object[]{rs.getInt("ACTIONTYPE"), rs.getString("ACTIONNAME"), rs.getBoolean("ENABLE")});
                } catch (Exception rowEx) {
                    AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + rid + " :: Exception while reading an action row :: ErrorMessage: " + rowEx.getMessage());
                }
            }
        }
        catch(Exception qex)
        {
            qex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psSelect);
        }
        // With no rule row at this level, the table returns as it stands. When empty,
        // generateAlert treats it as nothing to do.
        if (rulename == null) {
            AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + rid + " :: Level: " + level + " :: No escalation configured for this level, skipping");
            return messageData;
        }
        // The rule's target ids. Types 2, 4 and 5 bind them one by one into the IN list of their
        // alert query.
        String monidquery="Select MONITOR_ID from AM_ALERTTYPEMAPPER where RULEID="+AMSecurityUtil.parseLong(rid);
        try{
            rsmon=AMConnectionPool.executeQueryStmt(monidquery);
            while(rsmon.next())
            {
                monid=rsmon.getString("MONITOR_ID");
                monitorsId.add(AMSecurityUtil.parseLong(monid));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rsmon);
        }
        String alertQuery= null;
        String ignoreAckAlerts="";
        // Rules that ignore acknowledged alerts keep only rows whose WHO column holds the text
        // 'NULL'.
        if(ignoreAckedAlerts != null && ignoreAckedAlerts.equalsIgnoreCase("true")){
            ignoreAckAlerts = "and Alert.WHO='NULL' ";
        }
        // CURTIME is alert age, so descending order, the default, lists the oldest-modified alerts
        // first. The ascending flag lists the most recent first.
        String sortingquery = "order by CURTIME";
        boolean sort = DBUtil.getGlobalConfigValueasBoolean("am.sort.escalation.ascending");
        // Resource types matching the narrower pattern are always left out. With this config flag
        // on, the wider prefix pattern is used instead.
        boolean isOpManagerConnectorDisabled = DBUtil.getGlobalConfigValueasBoolean("am.alarmescalation.opmanager.connector.disabled");
        String oppManagerCondition = "not like '%OpManager-Interface%' ";
        if(isOpManagerConnectorDisabled){
        	oppManagerCondition = " not like '%OpManager-%' ";
        }
        if(!sort){
            sortingquery = sortingquery + " desc";
        }


        // Severity 1 keeps critical alerts, 4 keeps warnings, -1 keeps both. Other values add no
        // severity filter.
        if(severity == 1){ // critical alerts
            severityCondition = " and Alert.SEVERITY in (1) ";
        }else if(severity == 4){ // warning alerts
            severityCondition = " and Alert.SEVERITY in (4) ";
        }else if(severity == -1){
            severityCondition = " and Alert.SEVERITY in (1,4) ";
        } // no need to include severity = 0 i.e. informational events.

        // Availability rules only match critical alerts of availability attributes in the component group.
        String alertGroupName = "AppManager";
        // Availability rules override the severity filter with critical-only alerts whose category
        // is an attribute of TYPE 1, and read the component alert group.
        if(attributeType == 1){
            severityCondition = " and Alert.SEVERITY in (1) and Alert.CATEGORY in (select "+DBQueryUtil.castasVarchar("AM_ATTRIBUTES.ATTRIBUTEID")+" from AM_ATTRIBUTES where AM_ATTRIBUTES.TYPE=1) ";
            alertGroupName = "AppManager_Component";
        }

        // All monitors: the outer join on AM_UnManagedNodes with resid null leaves out unmanaged
        // resources, and objects of type 'HAI' are excluded.
        if(type == 1) // for alert monitors
        {
            alertQuery="select MMESSAGE,Alert.CATEGORY,Alert.SOURCE,?-Alert.MODTIME as CURTIME,MODTIME,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME as RESOURCETYPE,AM_ManagedObject.RESOURCEID, Alert.SEVERITY from Alert,"+
                    "AM_ManagedObject " +
                    "inner join AM_ManagedResourceType on AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE " +
                    "left outer join AM_UnManagedNodes on resid=RESOURCEID where ?-Alert.MODTIME >?"+severityCondition+"and AM_ManagedObject.RESOURCEID=Alert.SOURCE " +
                    "and AM_ManagedObject.TYPE != 'HAI' "+
                    " and GROUPNAME='"+alertGroupName+"' and resid is null and AM_ManagedObject.TYPE "+oppManagerCondition+
                    ignoreAckAlerts+sortingquery;

        }else if(type == 2)
        {
            // Only objects of type 'HAI' among the rule's ids. This select has no RESOURCETYPE or
            // RESOURCEID column, which is why the row reader skips those for type 2.
            alertQuery="select MMESSAGE,Alert.CATEGORY,Alert.SOURCE,?-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME,Alert.SEVERITY from Alert," +
                    "AM_ManagedObject where AM_ManagedObject.RESOURCEID"+ DBQueryUtil.getInPreparedStmt(monitorsId.size())+"and AM_ManagedObject.TYPE='HAI'"+severityCondition+ "" +
                    "and ?-Alert.MODTIME>? and AM_ManagedObject.RESOURCEID=Alert.SOURCE " +
                    "and GROUPNAME='"+alertGroupName+"' and AM_ManagedObject.TYPE "+oppManagerCondition+
                    ignoreAckAlerts+sortingquery;
            //getting Alerts based on MonitorGroup

        }
        else if(type == 4) // for selected monitors
        {
            // Selected monitors: the alerts of the listed resource ids, with their resource type
            // names.
            alertQuery="select MMESSAGE,Alert.CATEGORY,Alert.SOURCE,?-Alert.MODTIME as CURTIME,MODTIME,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME as RESOURCETYPE,AM_ManagedObject.RESOURCEID,Alert.SEVERITY from Alert," +
                    "AM_ManagedObject " +
                    "inner join AM_ManagedResourceType on AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE " +
                    "where AM_ManagedObject.RESOURCEID"+ DBQueryUtil.getInPreparedStmt(monitorsId.size()) +severityCondition+
                    "and ?-Alert.MODTIME>? and AM_ManagedObject.RESOURCEID=Alert.SOURCE " +
                    "and GROUPNAME='"+alertGroupName+"' and AM_ManagedObject.TYPE "+oppManagerCondition+ignoreAckAlerts+sortingquery;

        }
        else if(type == 5) // for Monitors in the Monitor Group
        {
            // Each row is an alert of a child of one of the listed parents. MGNAME is the parent's
            // name, and PARENTID later groups the rows.
            alertQuery="select AM_PARENTCHILDMAPPER.PARENTID,Alert.CATEGORY,Alert.SOURCE,amg.DISPLAYNAME as MGNAME,MMESSAGE,?-Alert.MODTIME as CURTIME,"
                    + "MODTIME,am.DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME as RESOURCETYPE,am.RESOURCEID,Alert.SEVERITY from Alert,AM_ManagedObject amg,"
                    + "AM_PARENTCHILDMAPPER,AM_ManagedObject am inner join AM_ManagedResourceType on am.TYPE = AM_ManagedResourceType.RESOURCETYPE " +
                    "where AM_PARENTCHILDMAPPER.PARENTID"+ DBQueryUtil.getInPreparedStmt(monitorsId.size())+
                    "and AM_PARENTCHILDMAPPER.CHILDID =am.RESOURCEID"+severityCondition+
                    "and ?-Alert.MODTIME>? and am.RESOURCEID=Alert.SOURCE " +
                    "and GROUPNAME='"+alertGroupName+"' and am.TYPE "+oppManagerCondition
                    + " and am.TYPE != 'HAI' and amg.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                    + ignoreAckAlerts+sortingquery;

        }
        else  //for none
        {
            // Any other rule type covers a fixed list of resource types. Age is measured as
            // MODTIME minus CREATETIME, with no severity or alert-group filter.
            alertQuery = "select MMESSAGE,Alert.CATEGORY,Alert.SOURCE,?-Alert.MODTIME as CURTIME,MODTIME,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME as RESOURCETYPE,AM_ManagedObject.RESOURCEID,Alert.SEVERITY from Alert," +
                    "AM_ManagedObject inner join AM_ManagedResourceType on AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE where Alert.SOURCE=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in ('APP','CAM','DBS','MS','SER','SYS','TM','URL') " +
                    "and Alert.MODTIME-Alert.CREATETIME >? and AM_ManagedObject.RESOURCEID=Alert.SOURCE and AM_ManagedObject.TYPE "+oppManagerCondition+
                    ignoreAckAlerts+sortingquery;

        }

        try
        {
            // Bind order follows the placeholder order in each query text: the now value for
            // CURTIME first, then the id list where present, then now and the age threshold of the
            // where clause. The fallback query has only two placeholders.
            ps = AMConnectionPool.getPreparedStatement(alertQuery);
            if(type == 1){
                ps.setLong(1,System.currentTimeMillis());
                ps.setLong(2, System.currentTimeMillis());
                ps.setInt(3, timeInMilliSeconds);
            }
            else if(type == 2 || type==4 || type == 5){


                int i = 1;
                ps.setLong(i++, System.currentTimeMillis());
                for(int j = 0 ; j < monitorsId.size() ; j++){
                    ps.setLong(i++, monitorsId.get(j));
                }
                ps.setLong(i++,System.currentTimeMillis());
                ps.setInt(i++, timeInMilliSeconds);
            }else{
                ps.setLong(1,System.currentTimeMillis());
                ps.setInt(2, timeInMilliSeconds);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + rid + " :: Alarm Escalation data query  " + ps.toString());
        List<Map<String, String>> rmessages = new ArrayList<Map<String, String>>();
        // Recomputed here with the same test generateAlert uses. Only when it is true are rows
        // tagged for the Current Value lookup.
        boolean showCurrentValue = isCurrentValueEnabled()
                && (attributeType != 1);
        List<long[]> parentEntities = new ArrayList<long[]>();
        List<Map<String, String>> allRowMaps = new ArrayList<Map<String, String>>();
        Map<String, String> rmessagesMap = null;
        String resourcename =null;
        String createdtime =null;
        String curtime = null;
        String custname = null;
        String sitename = null;
        String resourceType = null;
        double tottime=0.0;
        Long resourceid=null;
        int severityValue=-1;
        String severityStr="";

        try
        {
            // Type 5 rows are grouped by parent id into groupProps, each group holding {"name",
            // "rmessages"}. A child under two listed groups appears in both.
            if(type == 5){
                HashMap groupProps = new HashMap();
                String parentID = "";
                rs = AMConnectionPool.executeQuery(ps);
                HashMap groupIdProps=new HashMap();
                while (rs.next()) {
                    try {
                        // rmessages is re-pointed at the current row's group list. After the loop
                        // it holds the last row's group and is non-empty whenever any row was
                        // read, which generateAlert checks before sending.
                        rmessages = new ArrayList<Map<String, String>>();
                        parentID = rs.getString("PARENTID");
                        resourcename = EnterpriseUtil.decodeString(rs.getString("DISPLAYNAME"));
                        RCAMessage = rs.getString("MMESSAGE");
                        createdtime = rs.getString("MODTIME");
                        curtime = rs.getString("CURTIME");
                        resourceType = rs.getString("RESOURCETYPE");
                        resourceid=rs.getLong("RESOURCEID");
                        severityValue=rs.getInt("SEVERITY");
                        if (severityValue==1) {
                            severityStr=FormatUtil.getString("Critical");
                        } else if (severityValue==4){
                            severityStr=FormatUtil.getString("Warning");
                        }

                        String monitorGroupNames= AlertCurrentValueUtil.getDirectMonitorGroupNames(resourceid);

                        try {
                            // MODTIME values are summed as doubles. For example 1000 and 2000 give
                            // 3000, the value generateAlert compares with oldtottime. A row whose
                            // value does not parse is left out of the sum.
                            tottime = tottime + Double.parseDouble(createdtime);
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
                        rmessagesMap = new HashMap<String, String>(6);
                        rmessagesMap.put("ResourceName", resourcename);
                        rmessagesMap.put("RCAMessage", RCAMessage);
                        rmessagesMap.put("CreatedTime", createdtime);
                        rmessagesMap.put("CurrentTime", curtime);
                        rmessagesMap.put("ResourceType",FormatUtil.getString(resourceType));
                        rmessagesMap.put("MonitorGroupNames",monitorGroupNames);
                        rmessagesMap.put("Severity",severityStr);
                        if(groupProps.containsKey(parentID)){
                            groupIdProps=(HashMap)groupProps.get(parentID);
                            rmessages=(ArrayList)groupIdProps.get("rmessages");
                        }
                        else
                        {
                            String mgName= rs.getString("MGNAME");
                            groupIdProps = new HashMap();
                            groupIdProps.put("name",mgName);
                            rmessages=new ArrayList<Map<String, String>>();
                        }
                        if (showCurrentValue) {
                            try {
                                long alertSource = rs.getLong("SOURCE");
                                long alertCategory = rs.getLong("CATEGORY");
                                // The same source and category pair goes into the tag and into
                                // parentEntities. allRowMaps keeps the map itself, so values
                                // written later show up in the group tables.
                                rmessagesMap.put(ALERT_ENTITY_KEY, alertSource + "_" + alertCategory);
                                parentEntities.add(new long[]{alertSource, alertCategory});
                                allRowMaps.add(rmessagesMap);
                            } catch (Exception tagEx) {
                                AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + ruleid
                                        + " :: Exception while tagging the row for Current Value :: ErrorMessage: "
                                        + tagEx.getMessage());
                            }
                        }
                        rmessages.add(rmessagesMap);
                        groupIdProps.put("rmessages",rmessages);
                        groupProps.put(parentID,groupIdProps);
                    } catch (Exception rowEx) {
                        AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + ruleid + " :: Exception while reading an alert row :: ErrorMessage: " + rowEx.getMessage());
                    }
                }
                messageData.put("groupProps", groupProps);
                // Stored once after the loop, so a pass with no rows records 0.0.
                messageData.put("tottime", tottime);
            }else{
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    try {
                        resourcename = EnterpriseUtil.decodeString(rs.getString("DISPLAYNAME"));
                        RCAMessage = rs.getString("MMESSAGE");
                        createdtime = rs.getString("MODTIME");
                        curtime = rs.getString("CURTIME");
                        severityValue = rs.getInt("SEVERITY");
                        if (severityValue==1) {
                            severityStr=FormatUtil.getString("Critical");
                        } else if (severityValue==4){
                            severityStr=FormatUtil.getString("Warning");
                        }
                        //getting the monitorGroupNames for every type except Monitor Group
                        String monitorGroupNames=null;
                        // Type 2 rows have no resource columns, so monitor group names and the
                        // type column are left out for them.
                        if(type != 2 ){
                            resourceType = rs.getString("RESOURCETYPE");
                            resourceid=rs.getLong("RESOURCEID");
                            monitorGroupNames= AlertCurrentValueUtil.getDirectMonitorGroupNames(resourceid);
                        }
                        // With the edition flag set, missing customer and site names become "-".
                        // Group rules get the all-sites label instead of a site.
                        if(EnterpriseUtil.isIt360MSPEdition){
                            custname = rs.getString("CUSTOMERNAME") != null ? rs.getString("CUSTOMERNAME") : "-";
                            sitename = (type==2 ? FormatUtil.getString("am.it360.admin.config.alarmescalation.allsites") : (rs.getString("SITENAME") != null ? rs.getString("SITENAME") : "-"));
                        }
                        try {
                            tottime = tottime + Double.parseDouble(createdtime);
                            // Rewritten on every row. The final value is the sum over all parsed
                            // rows, and no entry exists when no row parsed.
                            messageData.put("tottime", tottime);
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
                        AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + ruleid + " :: tottime calculated: " + tottime);
                        rmessagesMap = new HashMap<String, String>(6);
                        rmessagesMap.put("ResourceName", resourcename);
                        rmessagesMap.put("RCAMessage",RCAMessage);
                        rmessagesMap.put("CreatedTime",createdtime);
                        rmessagesMap.put("CurrentTime", curtime);
                        rmessagesMap.put("Severity",severityStr);
                        if (type != 2) {
                            rmessagesMap.put("ResourceType",FormatUtil.getString(resourceType));
                            rmessagesMap.put("MonitorGroupNames",monitorGroupNames);
                        }
                        if(EnterpriseUtil.isIt360MSPEdition){
                            rmessagesMap.put("CustomerName",custname);
                            rmessagesMap.put("SiteName",sitename);
                        }
                        if (showCurrentValue) {
                            try {
                                long alertSource = rs.getLong("SOURCE");
                                long alertCategory = rs.getLong("CATEGORY");
                                rmessagesMap.put(ALERT_ENTITY_KEY, alertSource + "_" + alertCategory);
                                parentEntities.add(new long[]{alertSource, alertCategory});
                                allRowMaps.add(rmessagesMap);
                            } catch (Exception tagEx) {
                                AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + ruleid
                                        + " :: Exception while tagging the row for Current Value :: ErrorMessage: "
                                        + tagEx.getMessage());
                            }
                        }
                        rmessages.add(rmessagesMap);
                    } catch (Exception rowEx) {
                        AMLog.debug("AMAlertMailer :: getMessage() :: RuleID: " + ruleid + " :: Exception while reading an alert row :: ErrorMessage: " + rowEx.getMessage());
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // Current values are resolved after the alert result set is closed.
        if (showCurrentValue) {
            // Rows are tagged during the read and resolved here in one batch, filling CurrentValue
            // in the maps already placed in rmessages and groupProps.
            populateCurrentAttributeValues(parentEntities, allRowMaps);
        }

        messageData.put("status", status);
        messageData.put("attributeType", attributeType);
        messageData.put("severity",severity);
        messageData.put("timeperiod",timeperiod);
        messageData.put("timeunit",timeunit);
        messageData.put("rmessages",rmessages);
        messageData.put("rname",rulename);
        messageData.put("type",type);


        // Check business hours for the enabled actions before adding each action
        List<Integer> enabledActionIds = new ArrayList<Integer>();
        // Only enabled actions are sent to the business-hour check. Disabled ones are dropped in
        // the next loop anyway.
        for (Map.Entry<Integer, Object[]> entry : actionDetails.entrySet()) {
            Object[] details = entry.getValue();
            if ((Boolean) details[2]) {
                enabledActionIds.add(entry.getKey());
            }
        }
        // An id missing from the result counts as outside business hours through the
        // getOrDefault(false) below.
        Map<Integer, Boolean> businessHourStatus = AMActionExecuter.checkActionExecutionWithBusinessHour(enabledActionIds);

        ArrayList actionList = new ArrayList();
        for (Map.Entry<Integer, Object[]> entry : actionDetails.entrySet()) {
            int actionId = entry.getKey();
            Object[] details = entry.getValue();
            int rowActionType = (Integer) details[0];
            String actionName = (String) details[1];
            boolean enabled = (Boolean) details[2];

            if (!enabled || !businessHourStatus.getOrDefault(actionId, false)) {
                if (!enabled) {
                    // Only disabled actions are logged. Actions outside business hours are skipped
                    // without a log line.
                    AMLog.debug("AMAlertMailer :: getMessage() :: RuleID :: " + ruleid + " :: ACTION DISABLED :: ActionID: " + actionId + ", ActionName: " + actionName + ", RuleName: " + rulename);
                }
                continue;
            }

            AMLog.debug("AMAlertMailer :: getMessage() :: RuleID :: " + ruleid + " :: generateAlert :: ActionID: " + actionId + ", ActionName: " + actionName + ", RuleName: " + rulename);
            try {
                Hashtable actionsMessageData = new Hashtable();
                // Type 5 reads the modem number and text. Other types read mail or SMS addresses.
                // An action with neither falls back to the server-command lookup.
                Properties p1 = getAddress(actionId,rowActionType);
                if(p1.size()>0 && rowActionType == 5){
                    actionsMessageData.put("mobileno",p1.getProperty("mobileno"));
                    actionsMessageData.put("message",p1.getProperty("message"));
                }else if(p1.size()>0){
                    actionsMessageData.put("from",p1.getProperty("from"));
                    actionsMessageData.put("to",p1.getProperty("to"));
                    actionsMessageData.put("msg",p1.getProperty("msg"));
                    actionsMessageData.put("sub",p1.getProperty("sub"));
                    actionsMessageData.put("mailFormat",p1.getProperty("mailFormat"));
                }else if(p1.size()==0){
                    p1 = getCommands(actionId);
                    if(p1.size()>0){
                        actionsMessageData.put("command", p1.getProperty("command"));
                        actionsMessageData.put("dirtoexecute",p1.getProperty("dirtoexecute"));
                        // This string actType is replaced just below by the profile's Integer
                        // type, which generateAlert casts to Integer.
                        actionsMessageData.put("actType",p1.getProperty("actType"));
                        actionsMessageData.put("abortafter",p1.getProperty("abortafter"));
                    }
                }
                actionsMessageData.put("actionid",actionId);
                actionsMessageData.put("actType",rowActionType);
                // The id is listed only when its details were stored without an exception, so
                // every id in actionList has a matching entry.
                actionList.add(actionId);
                // The Integer key sits beside the string keys. generateAlert's
                // values.get(actionId) boxes the int to the same Integer.
                messageData.put(actionId,actionsMessageData);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMAlertMailer :: getMessage():: RuleID: " + ruleid + " :: Exception while getting Action Details :: ErrorMessage: " + e.getMessage());
            }
        }
        messageData.put("actionList",actionList);
        return messageData;
    }
    /**
     *
     * @param actionid action profile id
     * @param actiontype action type; 5 reads the SMS modem action
     */
    public Properties getAddress(int actionid,int actiontype)
    {
        ResultSet rs=null;
        AMConnectionPool.getInstance();
        Properties props=new Properties();
        try
        {
            // Type 5 reads the SMS modem table. Every other type tries the email and SMS action
            // tables together.
            if(actiontype == 5){
                String query1 =	"SELECT MOBILENO,MESSAGE from AM_SMSMODEMACTION where ID="+actionid;
                rs=AMConnectionPool.executeQueryStmt(query1);
                if(rs.next())
                {
                    props.setProperty("mobileno",rs.getString("MOBILENO"));
                    props.setProperty("message",rs.getString("MESSAGE"));
                }
            }
            else
            {
                // The SMS half of the union returns the literal subject 'SUBJECT' and format '1',
                // which generateAlert treats as the default subject and as text format. Only the
                // first row is read.
                String query1 =	"SELECT FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT FROM AM_EMAILACTION WHERE AM_EMAILACTION.ID='"+actionid+
                        "' UNION "+
                        "SELECT FROMADDRESS,TOADDRESS,'SUBJECT',MESSAGE,'1' FROM AM_SMSACTION WHERE AM_SMSACTION.ID='"+actionid+"'";

                rs=AMConnectionPool.executeQueryStmt(query1);

                if(rs.next())
                {
                    // Properties rejects null values with a NullPointerException. A null column
                    // therefore stops here, and props keeps only the entries set before it.
                    props.setProperty("from",rs.getString("FROMADDRESS"));
                    props.setProperty("to",rs.getString("TOADDRESS"));
                    props.setProperty("msg",rs.getString("MESSAGE"));
                    props.setProperty("sub",rs.getString("SUBJECT"));
                    props.setProperty("mailFormat", rs.getString("MAILFORMAT"));
                }
            }
        }catch(Exception ed){
            ed.printStackTrace();
        }
        finally
        {
            try
            {
                // The result set is handed to the pool's closeStatement.
                if(rs != null)
                    AMConnectionPool.closeStatement(rs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return props;
    }

    /**
     *
     * @param actionid action profile id
     */
    public Properties getCommands(int actionid)
    {
        ResultSet rs=null;
        AMConnectionPool.getInstance();
        Properties props=new Properties();
        try
        {
            // Joins the server-command action with its profile row. TYPE is read as a string, and
            // only the first row is used.
            String query1 =	"SELECT COMMAND,DIRTOEXECUTE,ABORTAFTER,AM_ACTIONPROFILE.TYPE from AM_SERVERCMDACTION,AM_ACTIONPROFILE WHERE AM_SERVERCMDACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID='"+actionid+"'";
            rs=AMConnectionPool.executeQueryStmt(query1);
            String resourcetype=null;
            if(rs.next())
            {
                props.setProperty("command",rs.getString("COMMAND"));
                props.setProperty("dirtoexecute",rs.getString("DIRTOEXECUTE"));
                props.setProperty("actType",rs.getString("TYPE"));
                props.setProperty("abortafter",rs.getString("ABORTAFTER"));
            }//end if
        }//end try
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null)
                    AMConnectionPool.closeStatement(rs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return props;
    }

    /**
     * The relative path is resolved against the process working directory. On a read failure the
     * returned fallback text is cached as the template.
     */
    private static String getHTMLMailTpl(){
        try {
            String filePath = "./conf/AlertMail.html";
            return FormatUtil.getContentsAsString(filePath);
        }
        catch (IOException io) {
            AMLog.debug("Comparing : Problem encountered when trying to form the HTML Mail template");
            return "error in sending mail";
        }
    }

    public static String getHTMLMailTemplate(){
        return htmlMailTpl;
    }

    /**
     * Renders a millisecond duration with localized unit words, leaving out leading zero units.
     * Examples: 90061000 gives 1 Days 1 hrs 1 mins 1 secs, 3725000 gives 1 hrs 2 mins 5 secs,
     * 125000 gives 2 mins 5 secs, and 45000 gives 45 secs.
     */
    public static String format(long time)
    {
        String format="";
        // Sub-second remainders are dropped, so 1999 ms counts as 1 second.
        time = time/1000;
        long totalMins = time / 60;
        long avaSecs = time % 60;
        long totalHours = totalMins / 60;
        long avaMins = totalMins % 60;
        long totalDays = totalHours/24;
        long avaHours = totalHours % 24;
        format=totalDays+" "+ FormatUtil.getString("Days")+" "+avaHours+" "+ FormatUtil.getString("am.webclient.report.hrs")+" "+avaMins+" "+ FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+ FormatUtil.getString("am.webclient.report.secs");
        if(totalDays == 0)
        {
            if(avaHours == 0)
                format=avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
            else
                format=avaHours+" "+FormatUtil.getString("am.webclient.report.hrs")+" "+avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
        }
        // Any duration under one hour ends here and overrides the shorter form chosen just above.
        // Zero minutes leave only the seconds.
        if(totalHours == 0)
        {
            if(avaMins == 0)
                format=avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
            else
                format=avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");

        }

        return format;
    }
    /**
     * Turns an HTML RCA message into plain text for command payloads. List tags are removed first,
     * then each <br> becomes a newline.
     */
    private static String replaceBr(String withBr)
    {
        withBr = FormatUtil.removeListTags(withBr);
        return FormatUtil.replaceStringBySpecifiedString(withBr,"<br>","\n",0);
    }
    /**
     * Escapes angle brackets but keeps line breaks. For example "a<b>c<br>" becomes
     * "a&lt;b&gt;c<br>". The > is replaced first, then <, and the escaped break is then restored.
     */
    private String getEscapedString(String rcaMsg)
    {
        if(rcaMsg.contains(">"))
            rcaMsg=rcaMsg.replaceAll(">", "&gt;");
        if (rcaMsg.contains("<"))
            rcaMsg = rcaMsg.replaceAll("<", "&lt;");
        rcaMsg = rcaMsg.replaceAll("&lt;br&gt;", "<br>");
        return rcaMsg;
    }
}
