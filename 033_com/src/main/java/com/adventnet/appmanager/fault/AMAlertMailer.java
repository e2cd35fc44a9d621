/*
 * Runs one alarm escalation rule as a scheduled task. run() reads the rule's interval and its
 * mapped action, and calls generateAlert() when that action is enabled and passes the
 * business-hour check. generateAlert() gets the rule, action settings and matching alerts from
 * getMessage(), which uses getAddress() and getCommands() for the action details. It then renders
 * the alerts as HTML mail, plain text or command text, dispatches them, and writes the outcome to
 * the public message field. The HTML body comes from a template loaded once per class load, and
 * format() renders alert ages; the instance is re-registered after each periodic run, so its
 * fields persist between runs.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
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
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance is bound to one rule id and is itself the task handed to the scheduler, so
 * oldtottime and enabled carry over from one run to the next.
 */
public class AMAlertMailer implements Runnable{
      
     /**
      * rid is passed through AMSecurityUtil.parseLong in every query built from it. An executeNow
      * of exactly "false" marks a periodic run, which reschedules itself and compares alert
      * totals; any other value means a one-off execution.
      */
     public AMAlertMailer(String rid,String executeNow)
     {    
      this.ruleid=rid;
      this.executeNow=executeNow;
     }

    public boolean isEnabled()
    {
        return  enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }   
    /**
     * run() does nothing while this is false, and its rescheduling sits inside the same if, so
     * turning it off also ends the chain of recurring runs.
     */
    private boolean enabled=true;
    /**
     * Assigned only when run() reschedules this instance on the "main" scheduler.
     */
    protected Scheduler schedular = null;
    private String executeNow;
    /**
     * Only generateAlert writes this. It keeps its previous text when getMessage returns an empty
     * table or when an optimised run finds no change in the alert total.
     */
    public  String message="";
    private String ruleid;
    /**
     * Filled once by the static block below. If the file cannot be read, it holds the fallback
     * text from getHTMLMailTpl instead of a template.
     */
    private static String htmlMailTpl ="";
    public String currentmonth;
    static{
            // Runs once when the class is loaded, so later edits to the template file are not seen
            // by this class.
            htmlMailTpl = getHTMLMailTpl();
        }
    public void run() {
    		if(isEnabled()){
            // Holds the reschedule delay in milliseconds and stays 0 unless a TIMEINTERVAL row is
            // read.
            int timeint = 0;
            try
            {
                 ResultSet rstime=null;
                String timequery = "Select TIMEINTERVAL,STATUS from AM_ALERTRULE where RULEID="+AMSecurityUtil.parseLong(ruleid);
                try {
                    rstime=cp.executeQueryStmt(timequery);
                    if(rstime.next())
                    {
                     timeint=rstime.getInt("TIMEINTERVAL");
                     // TIMEINTERVAL is in minutes; for example, 15 becomes 15*60*1000 = 900000 ms.
                     timeint=timeint*60*1000;
                    }
                }catch(Exception qex){
                     qex.printStackTrace();
                }
                cp.closeStatement(rstime);
                // Only the first row is read. If the rule maps to several actions, the one checked
                // here depends on the database's row order, since there is no ORDER BY.
                String actionIdQuery = "SELECT ACTIONID,ENABLE,RULENAME,NAME FROM AM_ALERTACTIONMAPPER INNER JOIN AM_ACTIONPROFILE ON ACTIONID = AM_ACTIONPROFILE.ID INNER JOIN AM_ALERTRULE on AM_ALERTRULE.RULEID = AM_ALERTACTIONMAPPER.RULEID WHERE AM_ALERTACTIONMAPPER.RULEID='"+AMSecurityUtil.parseLong(ruleid)+"'";
                int actionId = 0;
                boolean enableState=false;
                String ruleName ="";
                String actionName ="";
                try{
                	rstime=cp.executeQueryStmt(actionIdQuery);
                    // With no row, actionId stays 0 and enableState stays false, so the
                    // disabled-action log line below is written with empty names.
                    if(rstime.next()) {
                    	actionId=rstime.getInt("ACTIONID");
                    	enableState=rstime.getBoolean("ENABLE");
                    	ruleName=rstime.getString("RULENAME");
                    	actionName=rstime.getString("NAME");
                    }
                }catch(Exception e){
               	 e.printStackTrace();
                }
                cp.closeStatement(rstime);
                // The alert is sent only when the action is enabled and the business-hour check
                // allows it. An enabled action that is outside business hours is skipped without a
                // log line.
                if(enableState && AMActionExecuter.checkActionExecutionWithBusinessHour(actionId)){
                	generateAlert();
                		}else if(!enableState){
                			AMLog.logActionInfo("AMAlertMailer: FAULT --> ACTION DISABLED --> ALARM ESCALATION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ESCLATION NAME : "+ruleName+" ACTION NAME : "+actionName+" ("+actionId+")");
                		}
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }  finally{
            	// Rescheduling sits in finally so that a failed run still recurs. Only the exact
            	// string "false" recurs, and executeNow must not be null. If TIMEINTERVAL was not
            	// read, timeint is 0 and the rule is not rescheduled.
            	if(executeNow.equals("false")&&timeint>0)
                {
                  // Schedules this same object again, timeint milliseconds from now, so the next
                  // run sees the current oldtottime.
                  schedular = Scheduler.getScheduler("main");
                  schedular.scheduleTask(this,System.currentTimeMillis()+timeint);                
                } 	 
            } 
    }
   }
    /**
     * Pool instance taken when the object is built and shared by run, generateAlert and
     * getMessage.
     */
    AMConnectionPool cp = AMConnectionPool.getInstance();

    /**
     * Sum of alert MODTIME values from the previous optimised periodic run. It starts at 0, so a
     * first run sends unless the new sum is also 0.
     */
    double oldtottime = 0d;
   
    /**
     * Collects rule data through getMessage and picks a delivery path from actType: 1 builds HTML
     * mail, 3 runs a command action, 5 sends through the modem, 20 sends through a gateway, and
     * any other type gets a plain mail. The result of the delivery becomes a localized text in
     * message. Any exception not caught inside is only printed.
     */
    public void generateAlert()
    {  try{
        String port = System.getProperty("webserver.port");    
        boolean isHTTPS = false;
        // A webserver.port of "0" switches to ssl.port, and isHTTPS later rewrites the mail links
        // to https.
        if(port.equals("0")){
        	isHTTPS = true;
        	port = System.getProperty("ssl.port");
        }
        AMConnectionPool.getInstance();      
      
        String rulename=null;
        int type=0;
        int status=0;
        int severity=0;
        int timeperiod=0;
        String timeunit=null;
        int timeInMilliSeconds=0;
        String RCAMessage="";
        String from=null;
        String mailFormat = "0";
        String to=null;
        String sub=FormatUtil.getString("am.webclient.alertescalation.sub.text");
        String msg=null;
        String typevalue = null, header=null;
        String severityvalue = null;

        String htmlmess = getHTMLMailTemplate();
                
        // Values missing from this table unbox to null in the casts below. The resulting
        // NullPointerException is turned into the text4 message by its handler.
        Hashtable values=getMessage(ruleid);
        List<Map<String, String>> rmessages = new ArrayList<Map<String, String>>();        
        double tottime=0;
        double totdiff=0;
        StringBuilder datatable = new StringBuilder("");
        String resourcename = null;
        String createdtime = null;
        String timediff = null;
        String custname = null;
        String sitename = null;
        StringBuilder plainMessage = new StringBuilder("");
        if(values.size() !=0)
        { 
           
            
            System.out.println("the optmail value===========>:"+values.get("optmail"));
            // Only optimised periodic runs compare totals. For example, a previous sum of 3000 and
            // a new sum of 3000 give a totdiff of 0, so nothing is sent. All other runs force a
            // totdiff of 1 and always go on.
            if(((String)values.get("optmail")).equals("true") && executeNow.equals("false"))
            {
               tottime=(Double)values.get("tottime");
               System.out.println("the new totime value:"+tottime);
               totdiff=tottime-oldtottime;
            }
            else
            {
                totdiff=1;
                
            }
            // Updated on every call. Non-optimised runs leave tottime at 0, so they reset the
            // remembered total to 0.
            oldtottime=tottime;
           System.out.println("the totdiff:"+totdiff);
            if(totdiff!=0)
            {
              try{
                   status=(Integer)values.get("status");
                   rmessages=(ArrayList)values.get("rmessages");
                   rulename=(String)values.get("rname");
               // A rule status of 2 skips sending and only reports the text2 message; an empty
               // alert list reports text3.
               if(status!=2){
                 if(rmessages.size()>0){
                     // type selects the label shown in the mail and the column header. Type 5 uses
                     // a literal header rather than a localized one, and unknown types leave both
                     // values null.
                     type=(Integer)values.get("type");
                     if(type==1)
                     {
                       typevalue = "All Monitor";                       
                       header=FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
                     }
                     else if(type==2)
                     {
                       typevalue = "Monitor Group";
                       header=FormatUtil.getString("am.webclient.alertmailheading.moniotrgroups.text");    
                     }
                     else if(type==4)
                     {
                       typevalue = "Selected Monitor";                       
                       header=FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
                     }
                      else if(type==3)
                     {
                       typevalue = "Monitor Type";
                       header=FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
                     }
                    else if(type==5)
                     {
                       typevalue = "Monitors in Monitor Groups"; 
                       header="Monitors in Monitor Groups";
                     }
                    // Only severities 1 and 4 get a label; any other value leaves severityvalue
                    // null in the mail.
                    severity=(Integer)values.get("severity");
                    if(severity==1)
                    {
                      severityvalue="Critical";
                    }
                    else if(severity==4)
                    {
                      severityvalue="Warning";
                    }
                    timeperiod=(Integer)values.get("timeperiod");
                    timeunit=(String)values.get("timeunit");
                    // A null subject becomes "". The literal "SUBJECT" comes from the SMS half of
                    // getAddress's UNION and is replaced by the default localized subject.
                    sub=((String)values.get("sub"))!=null?(String)values.get("sub"):"";
                    if("SUBJECT".equals(sub)){
                    	sub=FormatUtil.getString("am.webclient.alertescalation.sub.text");	
                    }
                    from=(String)values.get("from");
                    to=(String)values.get("to");
                    msg=(String)values.get("msg");
                    System.out.println("the values:"+values); 
                    // Defaults to "0". It is later parsed as an int for sendMessage, and "1"
                    // selects the tab-separated plain text layout.
                    mailFormat=values.get("mailFormat")!=null?(String)values.get("mailFormat"):"0";
                    SmtpMailer mailer = null;
                    String portFilled = "" ;
                    // Filled by executeAction (actType 3) or by the gateway failure text (actType
                    // 20). For other types it stays empty, so a lookup of "success" gives null.
                    Hashtable re=new Hashtable();
                    if(((Integer)values.get("actType")).intValue()==1)
                    {    
                     // The body is passed as "" here, because the real text and HTML are handed
                     // over later in sendMessage.
                     mailer = new SmtpMailer(from,to ,"",sub);
                     String host = Constants.getAppHostName();                     
                     // Each findReplace fills one ~placeholder~ in a copy of the template and
                     // feeds the next step. The final string genat carries the heading, rule name,
                     // type, severity and the generation time.
                     String fline=FormatUtil.findReplace(htmlmess,"~topheading~",FormatUtil.getString("am.webclient.managermail.rulemail.topheading.text"));
                     String mailheading=FormatUtil.findReplace(fline,"~Name~",FormatUtil.getString("am.webclient.eventlogrules.RuleName"));
                     String startmail=FormatUtil.findReplace(mailheading,"~source~",rulename);
                     String attr =FormatUtil.findReplace(startmail,"~Alert~",FormatUtil.getString("am.webclient.alertescalation.showrules.alertname"));
                     String messa =FormatUtil.findReplace(attr,"~Type~",FormatUtil.getString(typevalue));
                     String schsev=FormatUtil.findReplace(messa,"~Severity~",FormatUtil.getString("am.webclient.traplistener.severity"));
                     String schmess=FormatUtil.findReplace(schsev,"~message~",FormatUtil.getString(severityvalue));
                     String schgen=FormatUtil.findReplace(schmess,"~Time~",FormatUtil.getString("am.webclient.alertescalation.alertgeneration"));
                     String genat=FormatUtil.findReplace(schgen,"~date~",FormatUtil.formatDT(Long.valueOf(System.currentTimeMillis()).toString()));                  
                     String mytab = null;
                     // Types other than 5 get one table for all alerts; type 5 gets one table per
                     // monitor group.
                     if(type!=5)
                     {    
                          // The header cells must stay in the same order as the row cells built
                          // below: header, then customer and site for the MSP edition, then
                          // created time, uncleared time and RCA message.
                          StringBuilder htmltable= new StringBuilder("<table border='0' cellpadding='5' cellspacing='1' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(header).append("<b></font></td>");
                          if(EnterpriseUtil.isIt360MSPEdition){
                          htmltable=htmltable
                          .append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                          .append(FormatUtil.getString("am.it360.admin.config.alarmescalation.custname"))
                          .append("<b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                          .append(FormatUtil.getString("am.it360.admin.config.alarmescalation.sitename"))
                          .append(" <b></font></td>");
                          }
                          htmltable=htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")).append(" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                          .append(FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")).append(" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("RCA Message")).append(" <b></font></td></tr>"); 

                        for (Map<String, String> rmessagesMap : rmessages) {
                         resourcename="<tr><td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+rmessagesMap.get("ResourceName")+"</font></td>" ;                         
                         RCAMessage="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.removeListTags(rmessagesMap.get("RCAMessage"))+"</font></td>"; 
                         createdtime="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.formatDT(rmessagesMap.get("CreatedTime"))+"</font></td>";                          
                         // CurrentTime holds now minus MODTIME in ms, computed by the query. For
                         // example, 3725000 ms becomes 1 hrs 2 mins 5 secs through format().
                         timediff="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+format(Long.parseLong(rmessagesMap.get("CurrentTime")))+"</font></td>";                         
                         
                         datatable = datatable.append(resourcename);
                         if(EnterpriseUtil.isIt360MSPEdition){
                         custname = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+rmessagesMap.get("CustomerName")+"</font></td>" ;                         
                         sitename = "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+rmessagesMap.get("SiteName")+"</font></td>" ;
                         datatable = datatable.append(custname).append(sitename);
                         }
                         datatable = datatable.append(createdtime).append(timediff).append(RCAMessage).append("</tr>");                         
                        }
                        
                     // The header is kept out of datatable because the mailFormat 1 branch later
                     // converts only the raw rows to text.
                     StringBuilder datatable1 = new StringBuilder(htmltable.toString()).append(datatable.toString()).append("</table>");            
                     mytab = FormatUtil.findReplace(genat,"~mytable~",datatable1.toString());
                  }
                    else
                    {
                        HashMap groupProps=(HashMap)values.get("groupProps");
                        StringBuilder datatable1 = getTablesInMonitorsOfMonitorGroup(groupProps);
                        // These rows are used only for the plain text conversion when mailFormat
                        // is 1. They have no customer or site cells and follow the group map's
                        // iteration order.
                        for (Object groupValue : groupProps.values()) {
                            for (Map<String, String> rmessagesMap : (ArrayList<Map<String, String>>)((HashMap)groupValue).get("rmessages")) {
                                datatable = datatable.append("<tr><td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+rmessagesMap.get("ResourceName")+"</font></td>")
                                .append("<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.formatDT(rmessagesMap.get("CreatedTime"))+"</font></td>")
                                .append("<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+format(Long.parseLong(rmessagesMap.get("CurrentTime")))+"</font></td>")
                                .append("<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.removeListTags(rmessagesMap.get("RCAMessage"))+"</font></td>").append("</tr>");
                            }
                        }
                        mytab = FormatUtil.findReplace(genat,"~mytable~",datatable1.toString());
                    }
                     // msg is the action's configured message and fills ~userinfo~.
                     String user = FormatUtil.findReplace(mytab,"~userinfo~",msg);       
                     String addInfo=FormatUtil.findReplace(user,"~addInfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
                     System.out.println("the addInfo:"+addInfo);
                     String repby = FormatUtil.findReplace(addInfo,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));           
                     String hostFilled = FormatUtil.findReplace(repby,"~host~",host);                    
                     String nameFilled = null;
                     // OEMUtil's isRebranded flag selects which product name fills ~product name~.
                     if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
                         nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
                     }else{
                         nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name"));                         
                     }
                     // ~port~ is filled with the port plus the rules page path, so the template's
                     // link points at the escalation rules view.
                     portFilled=FormatUtil.findReplace(nameFilled,"~port~",port+"/alertEscalation.do?method=showRules");
                     if(isHTTPS){
                    	// When the SSL port was taken, every "http:" in the body becomes "https:".
                    	portFilled=FormatUtil.findReplace(portFilled,"http:","https:");
                     }
              }else if(((Integer)values.get("actType")).intValue()==3)
                  {
                      // Builds one comma-separated text line per alert; replaceBr turns <br> in
                      // RCA messages into line breaks.
                      for (Map<String, String> rmessagesMap : rmessages) {
                        resourcename= header+"="+rmessagesMap.get("ResourceName")+", ";
                        RCAMessage= FormatUtil.getString("RCA Message")+"="+(replaceBr(rmessagesMap.get("RCAMessage")))+", ";
                        createdtime= FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")+"="+FormatUtil.formatDT(rmessagesMap.get("CreatedTime"))+", ";
                        timediff = FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")+"="+format(Long.parseLong(rmessagesMap.get("CurrentTime")))+", ";
                        datatable = datatable.append(resourcename).append(createdtime).append(timediff).append(RCAMessage).append("\n");
                      }
                      Hashtable table=new Hashtable();
                      table.put("escalationmessage", datatable.toString());
                      // The action id is stored as an Integer, so it is made a String and parsed
                      // back. The command action gets the alert text under the key
                      // "escalationmessage".
                      re=AMActionExecuter.executeAction(Integer.parseInt(""+values.get("actionid")),table);
                  }
                else
                {  
                    // Used for actType 5, actType 20 and any type other than 1 or 3. It builds a
                    // numbered summary such as "<sms text> 30 Minutes\n1. web1\n2. db1\n", with
                    // customer and site added in the MSP edition.
                    mailer = new SmtpMailer(from,to ,"",sub);                 
                 plainMessage=new StringBuilder("").append(FormatUtil.getString("am.webclient.alertescalation.smsmessage")).append(" ").append(timeperiod).append(" ").append(FormatUtil.getString(timeunit)).append("\n");
                 int j=1; 
                  try {
                    for (Map<String, String> rmessagesMap : rmessages) {
                        plainMessage=plainMessage.append(j++).append(". ").append(rmessagesMap.get("ResourceName"));
                      if(EnterpriseUtil.isIt360MSPEdition){
                        plainMessage=plainMessage.append(" (").append(rmessagesMap.get("CustomerName")).append(" - ").append(rmessagesMap.get("SiteName")).append(")");
                      }
                        plainMessage=plainMessage.append("\n");
                    }
                  } catch (Exception ex) {
                      ex.printStackTrace();
                  }
                 
                }
                    // Replaces the summary with tab-separated text made by stripping the cell
                    // markup from datatable. The strings removed must match the markup used when
                    // building the rows exactly, or tags stay in the text.
                    if("1".equals(mailFormat) && ((Integer)values.get("actType")).intValue()==1)                
                {
                 plainMessage = new StringBuilder(header).append("\t\t\t\t\t\t\t\t\t\t").append(FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")).append("\t\t\t\t\t\t\t\t\t\t").append(FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")).append("\t\t\t\t\t\t\t\t\t\t").append(FormatUtil.getString("RCA Message")).append("\n");  
                 String datatableStr="";
                 datatableStr=FormatUtil.findAndReplaceAll(datatable.toString(), "<tr>","");
                 datatableStr=FormatUtil.findAndReplaceAll(datatableStr, "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>","");
                 datatableStr=FormatUtil.findAndReplaceAll(datatableStr, "</font></td>","\t\t\t\t");
                 // Each row end becomes a blank line, and <br> inside RCA messages becomes a
                 // space.
                 datatableStr=FormatUtil.findAndReplaceAll(datatableStr, "</tr>","\n\n");
                 datatableStr=FormatUtil.findAndReplaceAll(datatableStr,"<br>"," ");
                 plainMessage=plainMessage.append(datatableStr).append("\n");
                }
                    String returnmail="";
                    if(((Integer)values.get("actType")).intValue()==5)
                    {
                      // returnmail becomes "Success" only on a true result; otherwise it stays ""
                      // and falls to the failure message.
                      if(AMActionExecuter.sendsmsNotify((String)values.get("mobileno"),plainMessage.toString())){
                          returnmail="Success";
                      }
                    }else if(((Integer)values.get("actType")).intValue()==20){
                        // On failure, the gateway's message is kept in re so the failure text
                        // below can append it.
                        Hashtable result=AMActionExecuter.sendGateWaySMS((Integer)(values.get("actionid")), plainMessage.toString());
                        if("true".equals(result.get("success"))){
                            returnmail="Success";
                        }else{
                            re.put("message",result.get("message"));
                        }
                    }
                    else if(((Integer)values.get("actType")).intValue()!=3 && mailer!=null)
                     {
                     returnmail=mailer.sendMessage(plainMessage.toString(),"Success",true,portFilled,Integer.parseInt(mailFormat),null);
                    }
                else
                {
                    // Reached for actType 3, where mailer is null; the command result's "success"
                    // entry decides the outcome.
                    String retval=re!=null?(String)re.get("success"):"false";

                     if("true".equals(retval))
                            returnmail="Success";
                     else
                            returnmail="Failed";
                 }
                  if(returnmail.equals("Success"))
                   {
                    // Command and gateway actions use their own success and failure texts, and
                    // failures append the returned message.
                    if(((Integer)values.get("actType")).intValue()==3 || ((Integer)values.get("actType")).intValue()==20)
                      message=FormatUtil.getString("am.webclient.alertescalation.message.text5", new String[] {rulename});
                     else
                     message=FormatUtil.getString("am.webclient.alertecalation.message.text", new String[] {rulename});
                   }
                   else
                   {
                        if(((Integer)values.get("actType")).intValue()==3 || ((Integer)values.get("actType")).intValue()==20)
                        {
                          String remsg= re!=null?(String)re.get("message"):"";
                          message=FormatUtil.getString("am.webclient.alertescalation.message.text6",new String[] {rulename})+remsg;
                        }
                       else
                     message=FormatUtil.getString("am.webclient.alertecalation.message.text1", new String[] {rulename});
                   }
                    }
               else
                 {
                   message=FormatUtil.getString("am.webclient.alertecalation.message.text2", new String[] {rulename});
                }
           }
           else
           {
             message=FormatUtil.getString("am.webclient.alertecalation.message.text3", new String[] {rulename});
            }
            }
             catch(NullPointerException npe)
            {
                // Also reached when a required key is missing from values or a rule field is null.
                message=FormatUtil.getString("am.webclient.alertescalation.message.text4", new String[] {rulename});                         
        System.out.println("*The Reason is====>"+message);
              }
             catch(ConnectException ce)
                {
                // Each handler maps a network failure to a localized reason. They must stay above
                // the catch of Exception, since Java rejects a subclass catch placed after its
                // superclass.
                ce.printStackTrace();
                message=FormatUtil.getString("am.webclient.alertecalation.message.text1", new String[] {rulename});
                }
                catch(UnknownHostException ee){
                 message=FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");             
                 System.out.println("*The Reason is====>"+message);
                }
                catch(NoRouteToHostException nre){
		message=FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");             
                System.out.println("*The Reason is====>"+message);
                }
                catch(InterruptedIOException soc){
                message=FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");             
                System.out.println("*The Reason is====>"+message);
                }
		catch(ProtocolException pr){
                message=FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");             
                System.out.println("*The Reason is====>"+message);
                 }
                catch(EOFException e){
                e.printStackTrace();
                message=FormatUtil.getString("am.webclient.alertecalation.message.text1", new String[] {rulename});
                 }
                catch(Exception e)
                {e.printStackTrace();
                	String message1 = e.getMessage();
					// Matches the message text of a generic exception, so a network-unreachable
					// error still gets the network settings reason.
					if(message1 != null && message1.startsWith("Network is unreachable.")){
						message=FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");	
						System.out.println("*The Reason is====>"+message);
					}				
					else{
					message=FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");                           
					System.out.println("*The Reason is====>"+message);
					}                        
                }
           }
                }
           }            
            catch(Exception exp)
        {
        // Catches anything thrown before the inner handlers apply, such as a null webserver.port.
        exp.printStackTrace();
      }
    }
    
    /**
     * Builds one HTML table per monitor group from getMessage's groupProps. Each table has a
     * heading that names the group and is followed by <br>. Tables appear in the map's iteration
     * order, which HashMap does not fix.
     */
    private  StringBuilder getTablesInMonitorsOfMonitorGroup(HashMap groupProps){
        StringBuilder dataTable = new StringBuilder();
        String header="";
        for( Object key: groupProps.keySet()){
            // Keys are Strings because getMessage stores PARENTID through getString.
            String id = (String)key;
            HashMap eachMGvalue = (HashMap)groupProps.get(id);
            ArrayList<HashMap<String,String>> rmessages = (ArrayList)eachMGvalue.get("rmessages");
            
            String mgName = (String)eachMGvalue.get("name");
            header = FormatUtil.getString("am.webclient.alertmailheading.monitorsOfgroup.text",new String[]{mgName});            
            StringBuilder htmltable= new StringBuilder("<table border='0' cellpadding='5' cellspacing='1' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(header).append("<b></font></td>");
            htmltable=htmltable.append("<td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")).append(" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                    .append(FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")).append(" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("RCA Message")).append(" <b></font></td></tr>"); 
            StringBuilder tempData = new StringBuilder();
            for (Map<String, String> rmessagesMap : rmessages) {
                String resourcename="<tr><td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+rmessagesMap.get("ResourceName")+"</font></td>";
                String RCAMessage="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.removeListTags(rmessagesMap.get("RCAMessage"))+"</font></td>";
                String createdtime="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.formatDT(rmessagesMap.get("CreatedTime"))+"</font></td>";
                String timediff="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+format(Long.parseLong(rmessagesMap.get("CurrentTime")))+"</font></td>";

                tempData = tempData.append(resourcename);                
                tempData = tempData.append(createdtime).append(timediff).append(RCAMessage).append("</tr>");
            }
            dataTable = dataTable.append(htmltable.toString()).append(tempData.toString()).append("</table><br>");         
        }
        return dataTable;
    }
    
     
    /**
     * Reads the rule, the monitor ids mapped to it, the alerts that match its type, severity and
     * age, and the action's delivery details into one table. It also sums alert times into tottime
     * for the optimised-mail check. Each stage catches its own exception, so a failure leaves
     * later keys unset but still returns the table.
     */
    public Hashtable getMessage(String rid){
    ResultSet rs=null,rsmon=null,rs1=null;
    String rulename=null;
    int type=0,status=0,severity=0,timeperiod=0;
    String timeunit=null;
    int timeInMilliSeconds=0;
    int actionid=0;
    int actiontype=0;
    String RCAMessage=null;
    String monid=null;
    String monsid = "";
    String optmail=null;
    String ignoreAckedAlerts = null;

    // pro.TYPE is aliased ACTIONTYPE so that it is not confused with the rule's own TYPE column.
    String selectquery = new StringBuilder("select RULENAME,ACTIONID,pro.TYPE AS ACTIONTYPE,rules.TYPE,STATUS,SEVERITY,TIMEPERIOD,TIMEUNIT,OPTIMISED,IGNOREACKED from AM_ALERTRULE rules join AM_ALERTACTIONMAPPER map on map.RULEID=rules.RULEID join AM_ACTIONPROFILE pro on pro.ID=map.ACTIONID where rules.RULEID=").append(AMSecurityUtil.parseLong(rid)).toString();
    Hashtable messageData=new Hashtable();
    AMLog.debug("Schedule Reports THREAD query : "+selectquery);
    try{
        rs=cp.executeQueryStmt(selectquery);
        // Only the first row is read. With no row, type stays 0 and timeunit stays null, which
        // sends control to the catch and later to the fallback query.
        if(rs.next())
        {
         rulename=rs.getString("RULENAME");
         actionid=rs.getInt("ACTIONID");
         actiontype=rs.getInt("ACTIONTYPE");
         type=rs.getInt("TYPE");
         status=rs.getInt("STATUS");
         severity=rs.getInt("SEVERITY");
         timeperiod=rs.getInt("TIMEPERIOD");
         timeunit=rs.getString("TIMEUNIT");         
         optmail=rs.getString("OPTIMISED");
         ignoreAckedAlerts = rs.getString("IGNOREACKED");
          // For example, 2 Hours gives 7200000 ms. Any other unit leaves 0, so any alert older
          // than 0 ms passes the age filter.
          if(timeunit.equals("Hours"))
          timeInMilliSeconds=3600000*timeperiod;

           else if(timeunit.equals("Minutes"))
          timeInMilliSeconds=60000*timeperiod;
    	}
        cp.closeStatement(rs);
     }catch(Exception qex){
            qex.printStackTrace();
            if(rs!=null){
                cp.closeStatement(rs);
            }
     }
     String monidquery = "Select MONITOR_ID from AM_ALERTTYPEMAPPER where RULEID="+AMSecurityUtil.parseLong(rid);
     AMLog.debug("Schedule Reports THREAD query : "+monidquery);
     try {
            rsmon=cp.executeQueryStmt(monidquery);
            while(rsmon.next())
            {
            monid=rsmon.getString("MONITOR_ID");
            // Builds ",12,15"; replaceFirst then drops the leading comma to give "12,15" for the
            // IN clauses.
            monsid=monsid+","+monid;
            }
            cp.closeStatement(rsmon);
            monsid=monsid.replaceFirst(",","");
        }catch (Exception e){
                e.printStackTrace();
     }
      String alertquery=null;
          String ignoreAckAlerts="";
          // IGNOREACKED compares to "true" in any case. When it matches, the queries keep only
          // alerts whose WHO column equals the string 'NULL'.
          if(ignoreAckedAlerts != null && ignoreAckedAlerts.equalsIgnoreCase("true")){
          ignoreAckAlerts = "and Alert.WHO='NULL' ";
    }
      String sortingquery="order by CURTIME";
      // A true config value keeps ascending CURTIME order; otherwise " desc" is appended.
      boolean sort=DBUtil.getGlobalConfigValueasBoolean("am.sort.escalation.ascending");
      if(!sort){
    	  sortingquery=sortingquery+" desc";
      }
      
    if(type==1)
    {
     // Covers all monitors except type HAI. The left join plus "resid is null" drops resources
     // listed in AM_UnManagedNodes, and CURTIME is computed in SQL as now minus MODTIME.
     alertquery = "select MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject left outer join AM_UnManagedNodes on resid=RESOURCEID where Alert.SEVERITY="+severity+" and  "+System.currentTimeMillis()+"-Alert.MODTIME >"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE and AM_ManagedObject.TYPE != 'HAI'  and GROUPNAME='AppManager' and resid is null and AM_ManagedObject.TYPE not like '%OpManager-Interface%' "+ignoreAckAlerts+""
      +sortingquery;
    } 
    else if(type==2)
    {
     // Type 2 keeps only the mapped ids whose type is HAI.
     alertquery = "select MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject where AM_ManagedObject.RESOURCEID in ("+monsid+") and AM_ManagedObject.TYPE='HAI' and Alert.SEVERITY="+severity+" and "+System.currentTimeMillis()+"-Alert.MODTIME>"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE and GROUPNAME='AppManager' and AM_ManagedObject.TYPE not like '%OpManager-Interface%' "+ignoreAckAlerts+""
      +sortingquery;
    
  }
      else if(type==4){
      
     // Type 4 keeps the mapped ids of any type.
     alertquery = "select MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject where AM_ManagedObject.RESOURCEID in ("+monsid+") and Alert.SEVERITY="+severity+" and "+System.currentTimeMillis()+"-Alert.MODTIME>"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE and GROUPNAME='AppManager' and AM_ManagedObject.TYPE not like '%OpManager-Interface%' "+ignoreAckAlerts+""
      +sortingquery;  
  } 
  else if(type==5){
      
     // Type 5 takes the children of the mapped parents, excluding HAI children, and adds the
     // parent's display name as MGNAME.
     alertquery = "select AM_PARENTCHILDMAPPER.PARENTID,amg.DISPLAYNAME as MGNAME,MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,am.DISPLAYNAME from Alert,AM_ManagedObject am,AM_ManagedObject amg,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID in ("+monsid+") and AM_PARENTCHILDMAPPER.CHILDID =am.RESOURCEID and Alert.SEVERITY="+severity+" and "+System.currentTimeMillis()+"-Alert.MODTIME>"+timeInMilliSeconds+" and am.RESOURCEID=Alert.SOURCE and GROUPNAME='AppManager' and am.TYPE not like '%OpManager-Interface%'  and am.TYPE != 'HAI' and amg.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "+ignoreAckAlerts+""
      +sortingquery;  
  } else{
      
     // Used for type 3, for unknown types and for 0. It filters a fixed list of resource types by
     // MODTIME minus CREATETIME instead of alert age, without severity or GROUPNAME conditions.
     alertquery = "select MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject where Alert.SOURCE=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in ('APP','CAM','DBS','MS','SER','SYS','TM','URL') and Alert.MODTIME-Alert.CREATETIME >"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE and AM_ManagedObject.TYPE not like '%OpManager-Interface%' "+ignoreAckAlerts+""
     +sortingquery;  
  }     
     AMLog.debug("Alarm Escalation data query : "+alertquery);
    List<Map<String, String>> rmessages = new ArrayList<Map<String, String>>();
    Map<String, String> rmessagesMap=null;
    String resourcename =null;
    String createdtime= null;
    String curtime = null;
    String custname = null;
    String sitename = null;
    double tottime=0d;
    try{
		if(type==5){
         HashMap groupProps=new HashMap();	
         String parentID = "";
         rs1=cp.executeQueryStmt(alertquery);
         HashMap groupIdProps = new HashMap();
         while(rs1.next()) {
        	rmessages = new ArrayList<Map<String, String>>();
        	parentID = rs1.getString("PARENTID");
            resourcename=EnterpriseUtil.decodeString(rs1.getString("DISPLAYNAME"));
            RCAMessage=rs1.getString("MMESSAGE");
            createdtime=rs1.getString("MODTIME");
            curtime = rs1.getString("CURTIME");
            try{
                // MODTIME values are summed as doubles; for example, alerts with 1000 and 2000
                // give 3000. A new alert or a changed MODTIME usually changes the sum, and values
                // that cannot be parsed are skipped with a stack trace.
                tottime+=Double.parseDouble(createdtime);
            }catch(Exception ee)
            {
                ee.printStackTrace();
            }
            rmessagesMap = new HashMap<String,String>(6);
            rmessagesMap.put("ResourceName", resourcename);
            rmessagesMap.put("RCAMessage", RCAMessage);
            rmessagesMap.put("CreatedTime", createdtime);
            rmessagesMap.put("CurrentTime", curtime);
            // The first row for a parent creates its entry named by MGNAME; later rows add to that
            // group's existing list.
            if(groupProps.containsKey(parentID)){
            	groupIdProps = (HashMap)groupProps.get(parentID);
            	rmessages = (ArrayList)groupIdProps.get("rmessages");
            }else{
            	String mgName = rs1.getString("MGNAME");
            	groupIdProps = new HashMap();
            	groupIdProps.put("name", mgName);
            	rmessages = new ArrayList<Map<String, String>>();
            }
            rmessages.add(rmessagesMap);
            groupIdProps.put("rmessages",rmessages);
            groupProps.put(parentID, groupIdProps);
         }
         // After the loop, rmessages refers to the last row's group list, or the empty list if
         // there were no rows. generateAlert's size check therefore passes whenever any alert
         // matched.
         messageData.put("groupProps", groupProps);
	} else {   
         rs1=cp.executeQueryStmt(alertquery);
        while(rs1.next()) {
            resourcename=  EnterpriseUtil.decodeString(rs1.getString("DISPLAYNAME"));
            RCAMessage=rs1.getString("MMESSAGE");
            createdtime=rs1.getString("MODTIME");
            curtime = rs1.getString("CURTIME");
            if(EnterpriseUtil.isIt360MSPEdition){
            custname = (rs1.getString("CUSTOMERNAME")!=null)?rs1.getString("CUSTOMERNAME"):"-";
            // In the MSP edition, type 2 shows the localized all-sites text; null customer or site
            // columns show "-".
            sitename = (type==2)?FormatUtil.getString("am.it360.admin.config.alarmescalation.allsites"):((rs1.getString("SITENAME")!=null)?rs1.getString("SITENAME"):"-");
            }
            try{
                tottime+=Double.parseDouble(createdtime);
            }catch(Exception ee)
            {
                ee.printStackTrace();
            }
             System.out.println("the tottime calculated:"+tottime);
            rmessagesMap = new HashMap<String,String>(6);
            rmessagesMap.put("ResourceName", resourcename);
            rmessagesMap.put("RCAMessage", RCAMessage);
            rmessagesMap.put("CreatedTime", createdtime);
            rmessagesMap.put("CurrentTime", curtime);
            if(EnterpriseUtil.isIt360MSPEdition){
            rmessagesMap.put("CustomerName", custname);
            rmessagesMap.put("SiteName", sitename);
            }
           rmessages.add(rmessagesMap);
           }
        }
     }catch(Exception ex){
         ex.printStackTrace();
     } finally{
        	
            // Closes the alert result even when reading failed.
            cp.closeStatement(rs1);
        }
    try{
    Properties p1=getAddress(actionid,actiontype);

    System.out.println("the properties obrained:"+p1);
    // A modem action (type 5) supplies a mobile number. Mail and SMS actions supply addresses,
    // subject, message and format. With no address row at all, the command settings are read
    // instead.
    if(p1.size()>0 && actiontype==5)
    {
    messageData.put("mobileno",p1.getProperty("mobileno"));
    messageData.put("message",p1.getProperty("message"));

    }else if(p1.size() >0){
        messageData.put("from",p1.getProperty("from"));
        messageData.put("to",p1.getProperty("to"));
        messageData.put("msg",p1.getProperty("msg"));
        messageData.put("sub",p1.getProperty("sub"));
        messageData.put("mailFormat",p1.getProperty("mailFormat"));
    }else if(p1.size()==0)
    {
      p1=getCommands(actionid);
     if(p1.size()>0)
    {
      messageData.put("command",p1.getProperty("command"));
      messageData.put("dirtoexecute",p1.getProperty("dirtoexecute"));
      // This String actType is replaced below by the Integer actiontype, which is the type
      // generateAlert casts to.
      messageData.put("actType",p1.getProperty("actType"));
      messageData.put("abortafter",p1.getProperty("abortafter"));
    }
  }
    // These keys are set only if nothing above threw inside this try; groupProps, when present,
    // was stored earlier regardless.
    messageData.put("actionid",actionid);
    messageData.put("actType",actiontype);
    messageData.put("rname",rulename);
    messageData.put("type",type);
    messageData.put("status",status);
    messageData.put("severity",severity);
    messageData.put("timeperiod",timeperiod);
    messageData.put("timeunit",timeunit);
    messageData.put("optmail",optmail);
    messageData.put("rmessages",rmessages);
    // Stored as a Double and read back in generateAlert by a cast to Double.
    messageData.put("tottime",tottime);
    }catch(Exception e){
       e.printStackTrace();
       System.out.println("Rule cannot be executed"+","+"Kindly check the Action Configured");
       }
return messageData;
}
      /**
       * Returns an empty Properties object when no row matches or the query fails. Properties
       * rejects null values, so a null column stops filling at that key and returns what was set
       * before it.
       */
      public Properties getAddress(int actionid,int actiontype)
      {
         AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs=null;
        Properties props=new Properties();
        try
        {
            if(actiontype==5)
            {
                String query1 = new StringBuilder("SELECT MOBILENO,MESSAGE from AM_SMSMODEMACTION where ID=").append(actionid).toString();
            rs=cp.executeQueryStmt(query1);
            if(rs.next())
            {
                props.setProperty("mobileno",rs.getString("MOBILENO"));
                props.setProperty("message",rs.getString("MESSAGE"));
            } 
            }
            else
            {
              // The email half gives the real subject and mail format. The SMS half gives the
              // literal 'SUBJECT' and format '1', which generateAlert recognises. Only the first
              // row is read if both tables hold the id.
              String query1 = "SELECT FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT FROM AM_EMAILACTION WHERE AM_EMAILACTION.ID='"+actionid+"' UNION SELECT FROMADDRESS,TOADDRESS,'SUBJECT',MESSAGE,'1' FROM AM_SMSACTION WHERE AM_SMSACTION.ID='"+actionid+"'";
              rs=cp.executeQueryStmt(query1);
              if(rs.next())
              {
                  props.setProperty("from",rs.getString("FROMADDRESS"));
                  props.setProperty("to",rs.getString("TOADDRESS"));
                  props.setProperty("msg",rs.getString("MESSAGE"));
                  props.setProperty("sub",rs.getString("SUBJECT"));
                  props.setProperty("mailFormat",rs.getString("MAILFORMAT"));
              }
            }
        }catch(Exception ed)
        {
            ed.printStackTrace();
        }
        finally
        {
            if(rs != null)
                cp.closeStatement(rs);
        }
        return props;
      }
    /**
     * Reads the command, working directory, abort setting and profile type for a server command
     * action. It returns an empty Properties object when nothing matches.
     */
    public Properties getCommands(int actionid){
       AMConnectionPool cp = AMConnectionPool.getInstance();
       ResultSet rs=null;
       Properties props=new Properties();
       try {
            String query1 = "SELECT COMMAND,DIRTOEXECUTE,ABORTAFTER,AM_ACTIONPROFILE.TYPE from AM_SERVERCMDACTION,AM_ACTIONPROFILE WHERE AM_SERVERCMDACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID='"+actionid+"'";
            rs = cp.executeQueryStmt(query1);
        String resourcetype=null;
            if(rs.next())
            {
              props.setProperty("command",rs.getString("COMMAND"));
              props.setProperty("dirtoexecute",rs.getString("DIRTOEXECUTE"));
              props.setProperty("actType",rs.getString("TYPE"));
              props.setProperty("abortafter",rs.getString("ABORTAFTER"));
            } 
       }catch(Exception ex){
            ex.printStackTrace();
          }finally{
        	  try{
            	if(rs!=null){
            		cp.closeStatement(rs);
            	}
              }catch(Exception e){
            	  e.printStackTrace();
              }
           }
         return props;
       }
            private static String getHTMLMailTpl()
            {
                try
                {
                     // The path is relative to the process working directory.
                     String filePath = "./conf/AlertMail.html";
                     return FormatUtil.getContentsAsString(filePath);
                }
                catch (IOException io)
                {
                    System.out.println("Comparing : Problem encountered when trying to form the HTML Mail template");
                    // On a read failure this text becomes the template, so mails then carry it
                    // without any placeholders.
                    return "error in sending mail";
                }
            }
            
               public static String getHTMLMailTemplate()
            {
                return htmlMailTpl;
            }

    /**
     * Renders a span of milliseconds as days, hours, minutes and seconds, dropping leading zero
     * units. For example, 90061000 gives 1 Days 1 hrs 1 mins 1 secs, 3725000 gives 1 hrs 2 mins 5
     * secs, and 45000 gives 45 secs.
     */
    public static String format(long time) {
        String format ="";
        // Integer division drops the sub-second part; 1999 ms counts as 1 s.
        time = (time / 1000);
        long totalMins = time / 60;
        long avaSecs = time % 60;
        long totalHours = totalMins / 60;
        long avaMins = totalMins % 60;
        long totalDays = totalHours / 24;
        long avaHours = totalHours % 24;
        format = totalDays + " " + FormatUtil.getString("Days") + " " + avaHours + " "
                + FormatUtil.getString("am.webclient.report.hrs") + " " + avaMins + " "
                + FormatUtil.getString("am.webclient.report.mins") + " " + avaSecs + " "
                + FormatUtil.getString("am.webclient.report.secs");
        if (totalDays == 0) {
            if (avaHours == 0) {
                format = avaMins + " " + FormatUtil.getString("am.webclient.report.mins") + " " + avaSecs
                        + " " + FormatUtil.getString("am.webclient.report.secs");
            } else {
                format = avaHours + " " + FormatUtil.getString("am.webclient.report.hrs") + " " + avaMins
                        + " " + FormatUtil.getString("am.webclient.report.mins") + " " + avaSecs + " "
                        + FormatUtil.getString("am.webclient.report.secs");
            }
        }
        // Checked after the days block, so for spans under an hour this result overrides the
        // earlier one.
        if (totalHours == 0) {
            if (avaMins == 0) {
                format = avaSecs + " " + FormatUtil.getString("am.webclient.report.secs");
            } else {
                format = avaMins + " " + FormatUtil.getString("am.webclient.report.mins") + " " + avaSecs
                        + " " + FormatUtil.getString("am.webclient.report.secs");
            }
        }
        return format;
    }
    /**
     * Strips list tags, then turns each <br> into a newline for the command action's plain text.
     */
    private static String replaceBr(String withBr){
    	withBr = FormatUtil.removeListTags(withBr);
    	return FormatUtil.replaceStringBySpecifiedString(withBr, "<br>", "\n", 0);
    }
   /**
    * Escapes angle brackets, then restores escaped <br>. For example, "a<b><br>" becomes
    * "a&lt;b&gt;<br>".
    */
   private String getEscapedString(String rcaMsg){
        if(rcaMsg.contains(">")){
              rcaMsg= rcaMsg.replaceAll(">", "&gt;");
        }
        if(rcaMsg.contains("<")){
              rcaMsg=rcaMsg.replaceAll("<", "&lt;");
        }
        // Runs after both escapes, because only then does every <br> appear as &lt;br&gt; and can
        // be restored.
        rcaMsg=rcaMsg.replaceAll("&lt;br&gt;","<br>");
        return rcaMsg;
    }
}
