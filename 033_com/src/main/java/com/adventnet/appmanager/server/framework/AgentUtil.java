/*
 * Runs the server side of remote monitoring agents. It registers agents and stores their details,
 * gives each agent the monitor configurations queued for it, and turns the XML results agents send
 * back into the line-based text that script data collectors parse. Each piece of agent work is a
 * row in AM_RBMAGENTSCHEDULE: scheduleAgentMonitor queues it as INITIATED, getConfigurations sends
 * it and marks it IN_PROGESS, and updateReport stores the result, reschedules the collector and
 * deletes the row. The static resid_arguments map carries each resource's arguments from
 * scheduling to result handling. An EUMAgentThread task re-runs every minute to mark silent agents
 * down, keep one open downtime row per agent, send mails and clear schedules that ran past their
 * timeout.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.agent.utilities.xml.XMLDataReader;
import com.adventnet.agent.utilities.xml.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAlertMailer;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfDataCollector;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.WEBAgentUtil;
import com.calvodex.eum.agent.schedulingframework.ScheduleManager;
import com.calvodex.eum.util.Util;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.htmlparser.util.Translate;
import org.w3c.dom.Element;

public class AgentUtil {

    /**
     * Shared connection pool. The static methods, the instance methods and the inner thread all
     * use it for their queries.
     */
    public static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Maps a resource id, as a string, to the Properties last given to scheduleAgentMonitor.
     * getProperties reads this cache before anything else, so a newer schedule call replaces what
     * later config and result handling see.
     */
    public static HashMap resid_arguments = new HashMap();
    /**
     * Renames keys taken from agent results before they are written out. The static block adds its
     * only entry, so response_time comes out as script_responsetime.
     */
    private static HashMap key_APPValue = new HashMap();
    private String sep  = "\n";
    /**
     * Default separator between values when a TABULAR or SCALAR node has no Delimeter attribute.
     * getResultString trims the trailing separator by its length, which is three characters here.
     */
    private static String pipe = " | ";
    /**
     * Marker templates whose TABLE_NAME or RESOURCE_NAME placeholder is replaced by the node's
     * tableName. For example, table RBMURL gives <--table RBMURL starts-->.
     */
    private static String tableStart = "<--table TABLE_NAME starts-->";
    private static String tableEnd = "<--table TABLE_NAME ends-->";
    private static String childResourceStart = "<--childresource RESOURCE_NAME starts-->";
    private static String childResourceEnd = "<--childresource RESOURCE_NAME ends-->";

    /**
     * Singleton instance, created lazily by getInstance.
     */
    private static AgentUtil agentUtil = null;
    public static long pollInterval=60000;

    public static ScheduleManager scheduler = null;

    /**
     * Agent major version the server accepts, compared in checkAgentCompatibility. It stays 1000
     * unless the static block reads a build number.
     */
    public static int eumAppAgent = 1000;
    /**
     * Cached mail template. It is filled on first use by getShutDownMailTpl.
     */
    private static String htmlMailTpl = "";
    /**
     * Maps an agent id to the POLLINTERVAL value read on the last checkForAgent pass.
     * checkForAgentMonitors reads it to pad per-monitor timeouts, and falls back to 60000 for an
     * agent missing from the map.
     */
    public static HashMap<Long, Long> agentVSpollInt = new HashMap<Long, Long>();
    public static boolean isTestScriptAvailable = false;

    static{
         //Check for AboutEum.properties file reading the version...
        File f = new File(new StringBuilder(".").append(File.separator).append("conf").append(File.separator).append("AboutEUM.properties").toString());
        // Reads ./conf/AboutEUM.properties relative to the working directory. The build number is
        // divided by 100 with integer division, so 15400 becomes major version 154. If the file is
        // missing, or reading or parsing fails, eumAppAgent stays at 1000.
        if(f.exists()) {
            AMLog.logEUMDebug("[AgentUtil] : AboutEUM.properties Exists");
            FileInputStream fis = null;
            Properties eumProp = new Properties ();
            try{
                fis = new FileInputStream(f);
                eumProp.load(fis);
                if(eumProp.containsKey("apm.eum.buildnumber")){
                    eumAppAgent = (Integer.parseInt(""+eumProp.getProperty("apm.eum.buildnumber")))/100;
                    AMLog.logEUMDebug("[AgentUtil] [ EUM AGENT BUILD NUMBER ::: "+eumAppAgent+"]");
                }
            }catch(Exception exp){
                exp.printStackTrace();
            }finally{
                try{
                    if(fis != null){
                        fis.close();
                    }
                }catch(Exception ce){
                }
            }
        }else{
            AMLog.logEUMDebug("[AgentUtil] AboutEUM.properties does NOT Exists"+ f.getPath());
        }
        
        // This is the only key rename. It is applied by getConfBasedString and
        // getConfBasedResultAsProps.
        key_APPValue.put("response_time","script_responsetime");
    }

    public AgentUtil(){
        AMLog.logEUMDebug("[AgentUtil] Constructor for AgentUtil");
    }

    /**
     * Does nothing on the enterprise admin server. It creates a one-thread scheduler named
     * EUM_AgentThread and runs the first check at once. The scheduler must exist before the task
     * is built, because the EUMAgentThread constructor looks it up by name so the task can
     * reschedule itself.
     */
    public void startEUMAgentThread(){
        if(!EnterpriseUtil.isAdminServer()) {
            try {
                AMLog.logEUMDebug("AgentUtil :: startEUMAgentThread() :: Creating Scheduler for EUMAgent Thread.");
                Scheduler scheduler = Scheduler.createScheduler("EUM_AgentThread",1);
                scheduler.start();
                scheduler.scheduleTask(new EUMAgentThread(),System.currentTimeMillis());
            }catch(Exception e){

                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized AgentUtil getInstance(){
        if(agentUtil == null){
            agentUtil = new AgentUtil();
        }
        return agentUtil;
    }

    /**
     * Returns a resource's arguments, trying resid_arguments first. Next it tries a live key/value
     * collector, whose script input 'arguements' Properties is merged with the whole input map.
     * Failing that, it uses an RBMMonitor's input data. While none exists and the resource name
     * still resolves, it sleeps five seconds and tries again, so the caller blocks until a
     * collector registers. It returns null when the resource is gone or something throws. A result
     * found this way is not stored back in the cache.
     */
    public Properties getProperties(String resid){
        Properties arguement = null;
        try{
            if(resid_arguments != null && resid_arguments.containsKey(resid)){
                return (Properties) resid_arguments.get(resid);
            }
            while (arguement == null){
                AMLog.logEUMDebug("[Agent Util ] [Getting Data in Startup ]");
                AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
                if(amkvdc != null){
                    HashMap temp = amkvdc.getScriptInput();
                    arguement = (Properties) temp.get("arguements");
                    // putAll copies every entry of the input map into the same Properties,
                    // including the 'arguements' entry itself. That object is also what later
                    // callers get back.
                    arguement.putAll(temp);
                    break;
                }else{
                    RBMMonitor rbm = (RBMMonitor)RBMMonitor.rIdVsScheduler.get(""+resid);
                    if(rbm != null) {
                        arguement = rbm.getInputData();
                        break;
                    }
                }
                // no collector comes for a resource that is not (or no longer) a monitor
                if(DBUtil.getResourceNameFromId(resid) == null){
                    break;
                }
                try {
                    Thread.sleep(5000);  //sleep for 5 seconds
                    AMLog.logEUMInfo("Infinit Loopppppppppppppppppppppppppppppppppp.............");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
               e.printStackTrace();
        }
        AMLog.logEUMInfo("[AgentUtil] : getProperties() called with arguement : "+arguement);
        return arguement;
    }

    /**
     * Queues one collection of a resource for its agent by writing an INITIATED row to
     * AM_RBMAGENTSCHEDULE. The agent id comes from 'agentid' in the arguments, or else from
     * AM_RESOURCE_AGENT_MAPPING. The row time is 'dctime' when it parses as a long, and the
     * current time otherwise.
     */
    public void scheduleAgentMonitor(Properties arg){
        ResultSet rs = null;
        String  agentid = "";
        String query ="";
        String resid = "";
        long collectionTime = System.currentTimeMillis();
        try {
            resid = AMSecurityUtil.parseLongtoStr("" + arg.get("resourceid"), false);
            AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : Scheduling For Agent with resourceid : "+resid);
            // The arguments are cached before any agent or status check, so even a skipped
            // schedule refreshes what getConfigurations and updateReport see for this resource.
            resid_arguments.put(resid,arg);
            if(arg.containsKey("agentid")){
                agentid = AMSecurityUtil.parseLongtoStr(""+arg.get("agentid"),false);
            }else{
                query = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resid + "";
                rs = cp.executeQueryStmt(query);
                if(rs.next()){
                     agentid = "" + rs.getLong(1);
                }
            }
            collectionTime = Long.parseLong(""+arg.get("dctime"));
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            cp.closeStatement(rs);
        }
        try{
            // No row is queued for an agent with status 3 (not present) or -1. getAgentStatus
            // returns -1 for a missing row and for a failed query alike.
            if(getAgentStatus(Long.parseLong(agentid)) == 3 || getAgentStatus(Long.parseLong(agentid)) == -1 ){
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        ResultSet schRs = null;
        String status = "";
        Long lastPolledTime = 0l;
        try {
            query = "select STATUS,TIME from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and AGENTID="+agentid+"";
            schRs = cp.executeQueryStmt(query);
            if(schRs.next()){
                status = ""+schRs.getString(1);
                lastPolledTime = schRs.getLong("TIME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cp.closeStatement(schRs);
        }
        // A new INITIATED row is written when there is no row or the row has any other status. A
        // row already INITIATED or IN_PROGESS blocks a new one unless it is stale.
        if (!status.equalsIgnoreCase("IN_PROGESS") && !status.equalsIgnoreCase("INITIATED")){
            query = "insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values("+resid+","+agentid+","+collectionTime+",'INITIATED')";
            try {
                cp.executeUpdateStmt(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }  else{
            AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : monitor already in status : "+status+" for AGENTID="+agentid+" and RESOURCEID="+resid);
            Long pollInterval = Long.parseLong(String.valueOf(arg.get("pollinterval")));
            Long timeout = Long.parseLong(String.valueOf(arg.get("timeout")));
            // A row is stale when it is older than twice the poll interval plus the timeout, both
            // in seconds. Example: pollinterval 300 and timeout 60 give 2*(360)*1000 = 720000 ms.
            // A row older than 12 minutes is then deleted and written again as INITIATED with this
            // collection time.
            if(System.currentTimeMillis() - lastPolledTime> 2*(pollInterval+timeout)*1000l){
                AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() called to clear the invalid schedule for AGENTID="+agentid+" and RESOURCEID="+resid);
                try { 
                    cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentid+" and RESOURCEID="+resid);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                query = "insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values("+resid+","+agentid+","+collectionTime+",'INITIATED')";
                try {
                    cp.executeUpdateStmt(query);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }else{
                AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : [ Polling of "+resid+" in Agent "+agentid+" is already in progress. So Skipping the Current Polling ]");
            }
        }
        AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : Scheduling done for Agent with resourceid : "+resid+" and agentid : "+agentid);
    }
    /**
     * Tells whether a resource already has a live schedule row. It returns true only for an
     * INITIATED or IN_PROGESS row younger than the stale limit of scheduleAgentMonitor. A stale
     * row, another status, no row or an exception all give false. The lookup uses the resource id
     * alone, ignoring the agent, and reading the limit calls getProperties, which may wait for a
     * collector.
     */
    public boolean checkForEUMMonitorsReschedule(int resourceID,String resouceType) {
        ResultSet rs = null;
        boolean alreadyGone = false;
        try {
            String query = "select STATUS,TIME from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resourceID;
            String status = "";
            long lastPolledTime = -1;
            rs = cp.executeQueryStmt(query);
            if(rs.next()){
                status = ""+rs.getString(1);
                lastPolledTime = rs.getLong("TIME");
            }
            if (!status.equalsIgnoreCase("IN_PROGESS") && !status.equalsIgnoreCase("INITIATED")){
                alreadyGone = false;
            } else {
                AMLog.logEUMDebug("[AgentUtil] : checkForEUMMonitorsReschedule() : monitor already in status : " + status + " for RESOURCEID=" + resourceID);
                Properties args = getProperties("" + resourceID);
                Long pollInterval = Long.parseLong(String.valueOf(args.get("pollinterval")));
                Long	timeout = Long.parseLong( String.valueOf( args.get("timeout") ) );
                // A stale row leaves alreadyGone false, so the caller sees the monitor as free.
                // The row itself is not deleted here.
                if(System.currentTimeMillis() - lastPolledTime> 2*(pollInterval+timeout)*1000l) {
                } else {
                    alreadyGone = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closeResultSet(rs);
        }
        return alreadyGone;
    }

    /**
     * Adds an underscore copy of every key that has a space after its first character, and keeps
     * the original key. For example, 'page name' adds 'page_name' with the same value. A key that
     * starts with a space is not copied. The table passed in is changed in place and also
     * returned.
     */
    public Hashtable getFormattedKeys(Hashtable prop){
        try {
            Hashtable temp = new Hashtable();
            Enumeration en = prop.keys();
            while (en.hasMoreElements()) {
                String key = "" + en.nextElement();
                if (key.indexOf(" ") > 0) {
                    String val = "" + prop.get(key);
                    key = key.replaceAll(" ", "_");
                    temp.put(key, val);
                }
            }
            prop.putAll(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prop;
    }


    /**
     * Builds one <UC> element telling an agent which monitor to run. Its attributes are mid, mt,
     * ut, ct, bt and dctimeout. When withConfig is true, every argument also becomes an attribute
     * of an inner <URL> element, with resourceid renamed to mid and spaces in names turned into
     * underscores. On an exception the method logs and returns whatever text was built so far.
     */
    public String getXMLRequest(Properties arg,boolean withConfig){
        String reportxml = "";
        try {
            Set set = arg.keySet();
            Iterator itr = set.iterator();
            String key = "";
            String resid = ""+arg.get("resourceid");
            String type = ""+arg.get("type");
            // Types starting with DNS collapse to DNS, and types starting with Telnet become PORT.
            // A MAIL-server type with a user name and password adds authRequired=true to the
            // caller's Properties itself.
            if(type.startsWith("DNS")){
                type = "DNS";
            }else if(type.startsWith("Telnet")){
                type = "PORT";
            }else if ("MAIL-server".equalsIgnoreCase(type)) {
                String user = String.valueOf(arg.get("userName"));
                String pass = String.valueOf(arg.get("password"));
                if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pass)) {
                    arg.put("authRequired", "true");
                }
            }
            if(withConfig){
                reportxml = "<URL";
                while (itr.hasNext()) {
                    key = (String) itr.next();
                    String value = "" + arg.get(key);
                    // Only values pass through replaceXMLSpecialChars. Key names are written as
                    // they are, so they must already be valid attribute names.
                    if (key.equalsIgnoreCase("resourceid")) key = "mid";
                    if (key.indexOf(" ") > 0) key = key.replaceAll(" ", "_");
                    reportxml = reportxml + " " + key + "=\"" + replaceXMLSpecialChars(value) + "\"";
                }
                reportxml = reportxml + " > </URL>";
            }
            String ut ;
            // ut and ct accept either letter case of their key and fall back to the current time
            // in milliseconds.
            if(arg.containsKey("ut"))
                ut=""+arg.get("ut");
            else if(arg.containsKey("UT"))
                ut=""+arg.get("UT");
            else
                ut=""+System.currentTimeMillis();

            String ct ;
            if(arg.containsKey("ct"))
                ct=""+arg.get("ct");
            else if(arg.containsKey("CT"))
                ct=""+arg.get("CT");
            else
                ct=""+System.currentTimeMillis();

            String bt = "1";
            if (arg.containsKey("browserType")) {
                bt = "" + arg.get("browserType");
            }
            // The timeout argument is read as milliseconds and sent in seconds: 90000 becomes
            // dctimeout="90". Without it the agent gets 600. A timeout that is not an integer
            // throws into the catch block below.
            String tout="600";   //By default 10 mins
            if(arg.containsKey("timeout")){
                tout=""+(Integer.parseInt(""+arg.get("timeout"))/1000);
            }
                // Example with withConfig false, mid 5 and type Telnet-x: <UC mid="5" mt="PORT"
                // ut="…" ct="…" bt="1" dctimeout="600"></UC>.
                reportxml = "<UC mid=\""+ resid  +"\" mt=\""+ type +"\" ut=\""+ ut +"\" ct=\""+ ct +"\" bt=\""+ bt +"\" dctimeout=\""+tout+"\">" + reportxml+"</UC>";
        } catch (Exception e) {
            AMLog.logEUMDebug("[AgentUtil] : getXMLRequest() : Problem in forming the Request XML :  Parameters : "+arg);
            e.printStackTrace();
        }
        return reportxml;
    }

    /**
     * Escapes the five XML special characters, but only when at least one is present; the pattern
     * matches strings that contain none of them. & is replaced first so the entities added
     * afterwards are not escaped again. For example, a<b&c becomes a&lt;b&amp;c. A null value ends
     * in the catch block and comes back as null.
     */
    public String replaceXMLSpecialChars(String val){
        try {
            Pattern p = Pattern.compile("[^\"&<>\']*");
            Matcher m = p.matcher(val);
            m.matches();
            if (!m.matches()) {
                val = val.replaceAll("&", "&amp;");
                val = val.replaceAll("<", "&lt;");
                val = val.replaceAll(">", "&gt;");
                val = val.replaceAll("\"", "&quot;");
                val = val.replaceAll("\'", "&#039;");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Rewrites a page-properties report into the <APP><DC> result format. 'pageprop' holds
     * URL-encoded XML whose root children are windows. Each window becomes an RBMURL row of url
     * and response_time; the times are summed as transactionTime and averaged as
     * script_responsetime. Windows of 100, 200 and 300 give transactionTime 600 and
     * script_responsetime 200. If decoding or parsing fails, there are no rows and both times are
     * 0.
     */
    public String alterReport(Hashtable rep, String resourceid ) {
        Long transactionTime = 0l;
        String rep_str = (String) rep.get("pageprop");
        long collectionTime = System.currentTimeMillis();

        // A missing availability counts as 1. script_availability is written inverted:
        // availability 1 gives 0, and any other value gives 1.
        int availability = (rep.get("availability")==null)? 1:((Integer)rep.get("availability")).intValue();

        StringBuffer xmlResponse= new StringBuffer("<?xml version=\"1.0\" standalone=\"no\"?><APP>");
        xmlResponse.append("\n<DC mid=\"" + resourceid + "\" ");
        xmlResponse.append("locid=\"-1\" ");
        xmlResponse.append("ct=\"" + collectionTime + "\" ");
        xmlResponse.append("script_availability=\"" + ((availability==1)? 0:1) + "\" ");

        XMLDataReader x = null;
        try {
            rep_str = URLDecoder.decode(rep_str, "UTF-8");
            x = new XMLDataReader(new ByteArrayInputStream(rep_str.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        XMLNode node = (x == null) ? null : x.getRootNode();
        Vector windows = (node == null) ? new Vector() : node.getChildNodes();
        StringBuffer stepStr = new StringBuffer("");
        for (int i = 0; i < windows.size(); i++) {
            XMLNode win = (XMLNode) windows.get(i);
            Hashtable win_prop = win.getAttributeList();
            stepStr.append(getStepString(win_prop, collectionTime));
            transactionTime = transactionTime + Long.parseLong((String) win_prop.get("response_time"));
        }
        xmlResponse.append("transactionTime=\"" + transactionTime + "\" ");
        // The empty-list check avoids dividing by zero when the report has no windows.
        xmlResponse.append("script_responsetime=\"" + (windows.isEmpty() ? 0L : transactionTime/windows.size()) + "\" ");
        xmlResponse.append("bt=\"" + "3" + "\" >");
        xmlResponse.append("<TABULAR tableName=\"RBMURL\"><Row><Value>stepName</Value><Value>stepTransactionTime</Value></Row>");
        xmlResponse.append(stepStr);
        xmlResponse.append("</TABULAR>");
        xmlResponse.append("</DC>");
        xmlResponse.append("</APP>");
        return xmlResponse.toString();
    }
    /**
     * Builds one <Row> with the url escaped for XML and response_time as given. If an exception
     * occurs, the row is still closed with the values appended so far.
     */
    private static String getStepString(Hashtable props, long colTime) {
        String stepStr_check = "<Row>";
        try {
            String resName = (String) props.get("url");
            String respTime = (String) props.get("response_time");
            stepStr_check += "<Value>" + Util.escapeXML(resName) + "</Value>";
            stepStr_check += "<Value>" + respTime + "</Value>";

        } catch (Exception e) {
            e.printStackTrace();
        }
        stepStr_check += "</Row>";
        return stepStr_check;
    }
    /**
     * Handles a result upload from an agent. The agent's LASTUPDATEDTIME is refreshed first, even
     * when the XML is empty, so each upload also counts as a heartbeat. Each child of the result
     * root is one monitor result. Test playbacks are stored for their script. Other results are
     * converted by getResultString and fed to the resource's AMScriptDataCollector, using the
     * parse state saved in its argumentsMap. After each such result, the finally block reschedules
     * the collector and deletes its IN_PROGESS row, so getConfigurations can hand that monitor out
     * again.
     */
    public void updateReport(String agentID, String xmlStr) {
            try{
                AMLog.logEUMDebug("***************[AgentUtil ] [UpdateReportttttttttttttttttt ]*****************\n" + xmlStr + "\n*************************************");
                String upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=" + System.currentTimeMillis() + " where AGENTID=" + Long.parseLong(agentID);
                cp.executeUpdateStmt(upQuery);
                EnterpriseUtil.addUpdateQueryToFile(upQuery);
                if(StringUtils.isEmpty(xmlStr)){
                	AMLog.logEUMDebug("[AgentUtil] [UpdateReport] :: Report XML is empty :: Hence returning back!");
                	return;
                }
                XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
                XMLNode node = x.getRootNode();
                Vector cNodes = node.getChildNodes();
                for (int i = 0; i < cNodes.size(); i++) {
                    String resid = "";
                    AM_KeyValueDataCollector amkvdc = null;
                    Properties args = null;
                    String collectionTime = "";
                    String resourcetype = "";
                    try {
                        XMLNode cNode = (XMLNode) cNodes.elementAt(i);
                        Hashtable prop = cNode.getAttributeList();
                        collectionTime = (String) ("" + prop.get("ct"));
                        // A result names its monitor by mid, or by resourceid when mid is absent.
                        // collectionTime is the node's ct attribute.
                        if(prop.containsKey("mid"))
                            resid = "" + prop.get("mid");
                        else if(prop.containsKey("resourceid"))
                            resid = "" + prop.get("resourceid");

                        String testPlay = (String) prop.get("testPlay");

                        // A test playback has no scheduled collector. The result is kept under the
                        // script name, the test row is marked complete, and args stays null, so
                        // the finally block neither reschedules nor deletes schedule rows.
                        if("true".equalsIgnoreCase(testPlay)){
                            String scriptName = (String) prop.get("scriptName");
                            String xmlString  = new RealBrowserUtil().getNodeAsString(xmlStr,resid);
                            RealBrowserUtil.setScriptResult(scriptName, xmlString);
                            Properties props = new Properties();
                            props.setProperty("scriptName", scriptName);
                            props.setProperty("status", "complete");
                            props.setProperty("agentId", agentID);
                            try {
                                new RealBrowserUtil().updateTestScriptTable(props);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                         try {
                            args = getProperties(""+resid);
                        } catch (Exception e1) {
                             e1.printStackTrace();
                           }
                        String type = (""+args.get("type")); //Script type
                        AMLog.logEUMDebug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor] type : "+type);
                        AMLog.logEUMDebug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor] resid_instance : "+ AMScriptDataCollector.resid_instance.get(resid));
                        AMScriptDataCollector amsdc = (AMScriptDataCollector) AMScriptDataCollector.resid_instance.get(resid);
                        // Waits a minute at a time for the resource's AMScriptDataCollector to
                        // register, for as long as the resource name still resolves. Later results
                        // in the same upload wait behind this one.
                        while(amsdc == null && DBUtil.getResourceNameFromId(resid) != null){
                              amsdc = (AMScriptDataCollector) AMScriptDataCollector.resid_instance.get(resid);
                            try {
                                AMLog.logEUMDebug("[Agent Util - Update Report ][ No AMScriptDataCollector Instnace ][ Waiting..]");
                                Thread.sleep(60000L);
                            }   catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        if(amsdc == null){
                            // the monitor is gone: its result is dropped and nothing is rescheduled
                            args = null;
                            continue;
                        }
                        String xmlString="";
                        if("RBM".equalsIgnoreCase(type)){

                        new RealBrowserUtil().handleErrorCodesForSelenium(prop);


                        // browserType 3 from an agent reporting version 10.0.0 sends
                        // page-properties data. alterReport converts it before this monitor's node
                        // is extracted.
                        if("3".equals(args.get("browserType").toString())){
                           if("10.0.0".equals(getAgentVersion(agentID)))
                              xmlStr=alterReport(prop, resid );
                           xmlString = new RealBrowserUtil().getNodeAsString(xmlStr, resid);
                        }else{
                           xmlString = new RealBrowserUtil().getNodeAsString(xmlStr, resid);
                           // Other RBM browser types may carry a PERFORMANCE node, and its text is
                           // written to a JSON file under the monitor's script folder.
                           String perfStr = getPerformanceMetrics(xmlString);
                           if (StringUtils.isNotEmpty(perfStr)) {
                               try {
                                   // The file name is the collection time to the minute, in
                                   // day_month_year_hour_minute form. Two results collected in the
                                   // same minute get the same name, and the later write replaces
                                   // the earlier file.
                                   SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm");
                                   String fileName = sdf.format(new Date(Long.parseLong(collectionTime)));
                                   String monName = DBUtil.getResourceNameFromId(resid);
                                   String fileLoc=RealBrowserUtil.getScriptPathForResource(resid, true) + File.separator + monName+ File.separator + "Perf_Metrics";
                                   File agentFolder = new File(fileLoc);
                                   String perMetricsDir = new File(RealBrowserUtil.getScriptLocation()).getCanonicalPath();
                                   // The file is written only when the resolved folder lies under
                                   // the canonical script location. Any other path is logged and
                                   // no file is written.
                                   if (agentFolder.getCanonicalPath().startsWith(perMetricsDir)) {
                                       if (!agentFolder.exists()) {
                                           agentFolder.mkdirs();
                                       }
                                       String path = fileLoc + File.separator + fileName + ".json";
                                       FileWriter file = new FileWriter(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS,path, true));
                                       file.write(perfStr);
                                       file.flush();
                                       file.close();
                                   } else {
                                       AMLog.logEUMDebug("[AgentUtil] [UpdateReport]: Invalid Performance Metrics folder path: " + fileLoc);
                                   }
                               } catch (Exception e) {
                                   AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [ Problem in JSON file creation ]");
                                   e.printStackTrace();
                               }
                           }else {
                             AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [RBM] : Performance Metrics not present.");
                           }
                        }
                    }
                        else{
                           xmlString = new RealBrowserUtil().getNodeAsString(xmlStr, resid);
                         }
                        // getResultString expects the agent XML under xmlResponse and returns the
                        // delimited text that parseInsertOutput reads.
                        HashMap<String,String> outputMap=new HashMap();
                        outputMap.put("xmlResponse", xmlString);
                        StringBuffer output=new StringBuffer(getResultString(outputMap));
                        AMLog.logEUMInfo("[AgentUtil ] [UpdateReport ] Conf Based Output : \n" +output);
                        // This is parse state kept in the collector's argumentsMap. If baseid or
                        // resourceid is missing, parseInt throws; this result is dropped, but the
                        // finally block still runs.
                        HashMap toreturn = (HashMap)amsdc.argumentsMap.get("toreturn");
                        StringBuffer sbf = (StringBuffer)amsdc.argumentsMap.get("sbf");
                        char delimiter=String.valueOf(amsdc.argumentsMap.get("delimiter")).charAt(0);
                        int baseid = Integer.parseInt(""+amsdc.argumentsMap.get("baseid"));
                        int resourceid =  Integer.parseInt(""+amsdc.argumentsMap.get("resourceid"));
                        Properties oldmos =(Properties) amsdc.argumentsMap.get("oldmos");
                        resourcetype = ""+amsdc.argumentsMap.get("resourcetype");
                        String opfile=""+amsdc.argumentsMap.get("opfile");
                        String amcreated=""+amsdc.argumentsMap.get("amcreated");
                        Properties oldmos_resid =(Properties) amsdc.argumentsMap.get("oldmos_resid");
                        Properties oldmos_type =(Properties) amsdc.argumentsMap.get("oldmos_type");
                        amsdc.parseInsertOutput(output.toString(),toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
                        amsdc.updateResponse(opfile,delimiter,resourceid,null,resourcetype,baseid,oldmos,amcreated,oldmos_resid,false,oldmos_type);
                        amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
                    } catch (Exception e) {
                        AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
                        e.printStackTrace();
                    }finally {
                        // Runs for every non-test result whose arguments were found, whether
                        // parsing succeeded or failed, so a failed result still frees the schedule
                        // row.
                        if (args != null) {
                            args.setProperty("collectionTime",collectionTime);
                            args.setProperty("resourceType",resourcetype);
                            rescheduleDC(amkvdc, resid, args);
                            cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+Long.parseLong(agentID)+" and RESOURCEID="+Long.parseLong(resid)+" and STATUS='IN_PROGESS'");
                        }
                    }
                }
         } catch (Exception e) {
            AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
            e.printStackTrace();
        }
    }

    /**
     * Picks the next collection for a key/value collector after an agent result. When the RBM
     * fixed-interval setting is on, an RBM monitor is scheduled at collectionTime plus
     * pollinterval seconds, unless that time is more than a minute in the past; then it retries in
     * 60 s. All other cases use pollinterval. An absolute time is passed only when the general
     * fixed-interval setting is on, and 0 otherwise.
     */
    private void rescheduleDC(AM_KeyValueDataCollector amkvdc,String resid, Properties args){

        String pollingInterval = "60";
        Long datacollectiontime = 0L;
        boolean confFixedTimeInterval = DBUtil.getServerConfigValueasBoolean("am.datacollection.fixedTimeInterval");

        try{
            String collectionTime = args.getProperty("collectionTime");
            String resourceType = args.getProperty("resourceType");
            // Example: collectionTime 1000000 and pollinterval 300 give rbmNextPollTime 1000000 +
            // 300*1000 = 1300000 ms.
            long rbmNextPollTime = Long.parseLong(collectionTime) + Long.parseLong(args.get("pollinterval")+"")*1000l;
            boolean useRBMFixedTimeInterval = DBUtil.getGlobalConfigValueasBoolean("am.rbm.datacollection.fixedTimeInterval");

            pollingInterval = String.valueOf(args.get("pollinterval"));
            // A next poll time later than now minus 60 s keeps the fixed schedule, even when that
            // time has just passed.
            if(useRBMFixedTimeInterval && "RBM".equals(resourceType) && rbmNextPollTime > (System.currentTimeMillis()-60000L)){
                amkvdc.reSchedule(""+args.get("pollinterval"),rbmNextPollTime);
                AMLog.logEUMDebug("AgentUtil :: rescheduleDC() :: Next DC for resid = "+resid+" is Scheduled at "+ rbmNextPollTime);
            }else if(useRBMFixedTimeInterval && "RBM".equals(resourceType) && System.currentTimeMillis() >= rbmNextPollTime){
                pollingInterval = "60";
                datacollectiontime = confFixedTimeInterval ? System.currentTimeMillis() + 60000L : 0l;
                amkvdc.reSchedule(pollingInterval,datacollectiontime);
                AMLog.logEUMDebug("AgentUtil :: rescheduleDC() :: ELSE IF Next DC for resid = "+resid+" pollingInterval = "+pollingInterval+" datacollectiontime = "+datacollectiontime );
            }else{
                datacollectiontime = confFixedTimeInterval ? (System.currentTimeMillis()+(Long.parseLong(pollingInterval)*1000L)):0l;
                amkvdc.reSchedule(pollingInterval,datacollectiontime);
                AMLog.logEUMDebug("AgentUtil :: rescheduleDC() :: ELSE Next DC for resid = "+resid+" pollingInterval = "+pollingInterval+" datacollectiontime = "+datacollectiontime );
            }

        }catch(Exception e){
            e.printStackTrace();
            // Any parse failure falls back to the interval read so far, which is 60 unless
            // pollinterval was already read. Under fixed intervals it schedules one minute ahead.
            datacollectiontime = confFixedTimeInterval ? System.currentTimeMillis() + 60000L : 0l;
            amkvdc.reSchedule(pollingInterval,datacollectiontime);
            AMLog.logEUMDebug("AgentUtil :: scheduleDC() :: Exception occurred while rescheduling the DC for resourceId = "+resid+" DC scheduled with pollingInterval");
        }

    }

    /**
     * Returns the text of the first PERFORMANCE child of the XML root. It returns an empty string
     * when no such child exists or parsing fails.
     */
    private String getPerformanceMetrics(String xmlString) {
        try {
            String nodeName;
            xmlString = ExtProdUtil.sanitizeXmlChars(xmlString);
            XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlString.getBytes()));
            XMLNode node = x.getRootNode();
            Vector<XMLNode> tableNodes = node.getChildNodes();
            for (XMLNode tableNode : tableNodes) {
                nodeName = tableNode.getNodeName();
                if (nodeName.equals("PERFORMANCE")) {
                    return tableNode.getNodeValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the agent has no row or the query fails. updateReport compares the result
     * with "10.0.0".equals, which treats null as no match.
     */
    public String getAgentVersion(String agentID) {
        ResultSet rs = null;
        try {
            rs = cp.executeQueryStmt("select AGENTVERSION from AM_RBMAGENTDATA where AGENTID=" + agentID);
            if (!rs.next()) {
                return null;
            }
            return rs.getString("AGENTVERSION");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            cp.closeResultSet(rs);
        }
    }

    /** Agent status: AGENT_NOT_PRESENT = 3
                      AGENT_DOWN = 1
                      AGENT_UPGRADE = 10
                      AGENT_NEW = -1
                      AGENT_UP = 0
     */
    public static int getAgentStatus(long agentID) {
        // A missing row and a failed query both return -1, the value documented for a new agent,
        // so callers cannot tell these cases apart.
        ResultSet rs = null;
        try {
            rs = cp.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID=" + agentID);
            if (!rs.next()) {
                return -1;
            }
            return rs.getInt("STATUS");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            cp.closeResultSet(rs);
        }
    }

    /**
     * As getResultString(prop), with the rows of each TABULAR table named in filterProps
     * ("TABLE_Filter_Type", "TABLE_Filter_Attributes", "TABLE_Filter_Column_Index") kept only when
     * the value of that column passes the discovery filter; the first (header) row stays.
     */
    public String getResultString(HashMap prop, com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters filter, HashMap<String, String> filterProps){
        // Rows are walked from the last down to index 1, so removing one does not shift rows not
        // yet visited, and row 0 is never tested. Only the first name in the _Filter_Attributes
        // list is used as the attribute key. A row with fewer values than the column index is
        // tested with an empty value.
        if(filter != null && prop.containsKey("xmlResponse")){
            try {
                org.dom4j.Document doc = com.adventnet.appmanager.util.XmlUtil.parseXml(String.valueOf(prop.get("xmlResponse")));
                for (Object table : doc.getRootElement().elements("TABULAR")) {
                    String name = ((org.dom4j.Element) table).attributeValue("tableName");
                    String type = filterProps.get(name + "_Filter_Type");
                    if (type == null) {
                        continue;
                    }
                    // Example: with RBMURL_Filter_Attributes 'name,code' and column index 0, each
                    // row is tested as {name=<text of its first Value>}.
                    String attribute = filterProps.get(name + "_Filter_Attributes").split(",")[0];
                    int column = Integer.parseInt(filterProps.get(name + "_Filter_Column_Index"));
                    java.util.List rows = ((org.dom4j.Element) table).elements();
                    for (int i = rows.size() - 1; i > 0; i--) {
                        java.util.List values = ((org.dom4j.Element) rows.get(i)).elements();
                        HashMap<String, String> attributes = new HashMap<String, String>();
                        attributes.put(attribute, values.size() > column ? ((org.dom4j.Element) values.get(column)).getText() : "");
                        if (!filter.doesDiscoveryPatternMatches(type, attributes)) {
                            ((org.dom4j.Element) table).remove((org.dom4j.Element) rows.get(i));
                        }
                    }
                }
                // The filtered XML goes into a copy of prop, so the caller's map keeps the
                // original response.
                HashMap filtered = new HashMap(prop);
                filtered.put("xmlResponse", doc.getRootElement().asXML());
                return getResultString(filtered);
            } catch (Exception e) {
                // Any failure, such as a missing _Filter_Attributes entry or a bad column index,
                // falls back to the unfiltered result below.
                e.printStackTrace();
            }
        }
        return getResultString(prop);
    }

    /**
     * Converts a collection result into line-based text. For an xmlResponse, getConfBasedString
     * turns the first <DC>'s attributes into key=value lines. Each TABULAR child becomes
     * delimiter-joined rows between start and end markers, and each SCALAR child becomes
     * Name-delimiter-Value lines. Without xmlResponse, the map itself is written as key=value
     * lines.
     */
    public String getResultString(HashMap prop){
        StringBuffer output = new StringBuffer();
        try {
            AMLog.info("***************[AgentUtil ] [Local DC RESULT Parsing ]*****************\n" + prop + "\n*************************************");

            if(prop.containsKey("xmlResponse")){    //Script based monitoring

                    String xmlStr = "" + prop.get("xmlResponse");
                    xmlStr = ExtProdUtil.sanitizeXmlChars(xmlStr); 
                    // When there is no <APP> tag, the text from its first <DC onward is wrapped in
                    // <APP>. Anything before <DC, such as an XML declaration, is dropped.
                    if(xmlStr.indexOf("<APP>")==-1)
                        xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC"))+"</APP>";
                    xmlStr = xmlStr.replaceAll("&", "&amp;");
                    AMLog.debug("[AgentUtil] xmlStr : " + xmlStr);

                    XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
                    XMLNode node = x.getRootNode();
                    Vector<XMLNode> cNodes = (Vector<XMLNode>)node.getChildNodes();
                    try {
                        // Only the first <DC> is converted. Any further DC elements in the same
                        // XML are ignored.
                        XMLNode cNode =  cNodes.elementAt(0);

                        Hashtable props = cNode.getAttributeList();
                        Vector<XMLNode> tableNodes = (Vector<XMLNode>)cNode.getChildNodes();
                        output = getConfBasedString(props);
                        String nodeName;
                        for (XMLNode tableNode : tableNodes) {
                            nodeName = tableNode.getNodeName();
                            if(nodeName.equals("TABULAR")){
                                String type = (String) tableNode.getAttribute("Type");
                                if (type == null) {
                                    type = "Table";
                                }
                                String delimeter = (String) tableNode.getAttribute("Delimeter");
                                if (delimeter == null) {
                                    delimeter = pipe;
                                }
                                // Only the Table and childresource types get start and end
                                // markers. Rows of any other type are written without them.
                                if(type.equalsIgnoreCase("Table"))
                                    output.append(Util.findReplace(tableStart,"TABLE_NAME",(String)tableNode.getAttribute("tableName")));
                                else  if(type.equalsIgnoreCase("childresource"))
                                    output.append(Util.findReplace(childResourceStart,"RESOURCE_NAME",(String)tableNode.getAttribute("tableName")));
                                output.append(sep);
                                Vector<XMLNode> rowNodes = (Vector<XMLNode>)tableNode.getChildNodes();
                                for (XMLNode rNode : rowNodes) {
                                    Vector<XMLNode> valueNodes = (Vector<XMLNode>) rNode.getChildNodes();
                                    for (XMLNode vNode : valueNodes) {
                                        String nodeValue = vNode.getNodeValue();
                                        // A value containing one of these keywords is replaced by
                                        // a localized message whose argument is the text after the
                                        // first #. A value with no # after the keyword throws
                                        // here, and the conversion ends with what was built so
                                        // far.
                                        if(nodeValue.indexOf("failedAvailableKeyWord") != -1){
                                              String[] msg = nodeValue.split("#");
                                              output.append(FormatUtil.getString("am.selenium.contentNotAvailable", new String[]{msg[1]}));

                                          }else if(nodeValue.indexOf("failedUnavailableKeyWord") != -1){
                                              String[] msg = nodeValue.split("#");
                                              output.append(FormatUtil.getString("am.selenium.contentAvailable", new String[]{msg[1]}));
                                          }else
                                              output.append(vNode.getNodeValue());

                                        output.append(delimeter);
                                    }
                                    // Removes the trailing delimiter. Values a and b with ' | '
                                    // give 'a | b | ', which is cut by 3 to 'a | b'. A row with no
                                    // values cuts one character, the newline written before it, so
                                    // an empty row adds no blank line.
                                    output.setLength(output.length() - (valueNodes.isEmpty() ? 1 : delimeter.length()));
                                    output.append(sep);
                                }
                                if(type.equalsIgnoreCase("Table"))
                                    output.append(Util.findReplace(tableEnd,"TABLE_NAME", (String)tableNode.getAttribute("tableName")));
                                else  if(type.equalsIgnoreCase("childresource"))
                                    output.append(Util.findReplace(childResourceEnd,"RESOURCE_NAME",(String)tableNode.getAttribute("tableName")));
                                output.append(sep);
                            }else if(nodeName.equals("SCALAR")){
                                String delimeter = (String) tableNode.getAttribute("Delimeter");
                                if (delimeter == null) {
                                    delimeter = pipe;
                                }
                                Vector<XMLNode> nodeList = (Vector<XMLNode>) tableNode.getChildNodes();
                                for (XMLNode scalarNode : nodeList) {
                                    String key =(String) (scalarNode.getAttribute("Name"));
                                    String value = (String) (scalarNode.getAttribute("Value"));
                                    // Each scalar becomes Name, delimiter, Value, for example
                                    // 'count | 5'.
                                    output.append(key+delimeter+value);
                                    if(node != nodeList.lastElement())
                                        output.append(sep);
                                }
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }else{

                // A non-script result is already a flat key/value map. Copying it into a Hashtable
                // lets getConfBasedString handle it.
                Hashtable temp = new Hashtable();
                temp.putAll(prop);
                output = getConfBasedString(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Accepts the same inputs as getResultString, but returns only the first <DC> element's
     * attributes, or the flat map, as Properties; tables are ignored. The XML is always rewrapped
     * from its first <DC. Text without <DC makes substring throw, and an empty Properties is
     * returned.
     */
    public Properties getDiscoveryResultAsProps(HashMap discoveryResult) {
        Properties toreturn = new Properties();
        try {

            if(discoveryResult.containsKey("xmlResponse")){    //Script based monitoring

                String xmlStr = "" + discoveryResult.get("xmlResponse");
                xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC"))+"</APP>";
                xmlStr = xmlStr.replaceAll("&", "&amp;");

                XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
                XMLNode node = x.getRootNode();
                Vector<XMLNode> cNodes = (Vector<XMLNode>)node.getChildNodes();
                try {
                    XMLNode cNode =  cNodes.elementAt(0);
                    Hashtable ht = cNode.getAttributeList();
                    toreturn = getConfBasedResultAsProps(ht);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{

                Hashtable temp = new Hashtable();
                temp.putAll(discoveryResult);
                toreturn = getConfBasedResultAsProps(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Writes each entry as key=value plus a newline, in Hashtable order, after renaming keys
     * through key_APPValue. Message values are HTML-decoded and then looked up as resource keys.
     * script_health_message and every item of script_hmessage_list, each followed by <br>, are
     * joined into one script_health_message line. That line is written last, even when empty.
     */
    public StringBuffer getConfBasedString(Hashtable prop){
        StringBuffer output = new StringBuffer();
        try {

            String message_delimiter = "";
            String finalmessage = "";
            if (prop.containsKey("script_hmessage_list_delimiter")) {
                message_delimiter = (String) prop.get("script_hmessage_list_delimiter");
            }
            Enumeration e = prop.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String val = (String) prop.get(key);

                if(key_APPValue.containsKey(key)){
                    key = (String) key_APPValue.get(key);
                }
                if (key.equals("script_message") || key.equals("custom_dc_error_message") || key.equals("script_health_message")) {
                    val = Translate.decode(val);
                    // A value containing any of the three listed keys stays as decoded text
                    // instead of being looked up through FormatUtil.
                    if(val!=null && (val.indexOf("am.webclient.discovery.informix.hostporterror") == -1) && val.indexOf("am.webclient.urlmonitor.proxymessage") == -1 && val.indexOf("am.webclient.discovery.nginx.error0") == -1){
                        val = FormatUtil.getString(val);
                    }
                    if(key.equals("script_health_message")){      //For Configuration Monitors
                        finalmessage= finalmessage+val;
                    }
                }
                // The list is split on the delimiter given in script_hmessage_list_delimiter.
                // Example: delimiter ';' and list 'a;b' add 'a<br>b<br>' to the health message.
                // Without a delimiter, the list is neither added to the message nor written as a
                // line.
                if (key.equals("script_hmessage_list") && !"".equals(message_delimiter)) {
                    StringTokenizer st = new StringTokenizer(val, message_delimiter);
                    while (st.hasMoreTokens()) {
                        String msg = st.nextToken();
                        msg = Translate.decode(msg);
                        msg = FormatUtil.getString(msg);
                        finalmessage = finalmessage + msg + "<br>";
                    }
                }
                
               if(!key.equals("script_hmessage_list") && !key.equals("script_hmessage_list_delimiter") && !key.equals("script_health_message"))
                   output.append(key + "=" + val+sep);
            }
            output.append("script_health_message="+finalmessage+sep);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
    
    /**
     * Copies every entry into Properties, renaming keys through key_APPValue. Only
     * custom_dc_error_message is decoded and localized.
     */
    private Properties getConfBasedResultAsProps(Hashtable ht){
        
        Properties toreturn= new Properties();
        try{
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String val = (String) ht.get(key);
                if(key_APPValue.containsKey(key))
                    key = (String) key_APPValue.get(key);

                if(key.equals("custom_dc_error_message")){
                    val = Translate.decode(val);
                    val = FormatUtil.getString(val);
                 }
                toreturn.put(key, val);
         }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Returns true when any agent row has status 10, documented below as upgrade. No such row or a
     * query error gives false.
     */
    public static boolean isRBMUpgradeNeeded(){

        ResultSet rst_agent=null;
        try{
            boolean isUpgrade=false;
            rst_agent = cp.executeQueryStmt("select * from AM_RBMAGENTDATA where STATUS=10");
            if(rst_agent.next()){
                isUpgrade=true;
            }
            return isUpgrade;
         }catch(Exception e){
            e.printStackTrace();
            return false;
         }finally{
            cp.closeStatement(rst_agent);
         }
    }
    /**
     * Registers or refreshes an agent from its HTTP request and answers <APP><AGENT
     * METHOD="UPDATEAGENT" …></APP>. A success carries the agent id, the report KEY and IV, the
     * useRunTime flag, the usage-statistics flag and the server build number. Registration fails
     * on the enterprise admin server, for an agent newer than the server, without the required
     * license, when name or IP is missing, or for a new agent once the licensed count is reached.
     */
    public static String updateAgent(HttpServletRequest request) {
        ResultSet rst_agent = null;
        String result = "";
        String agentName = request.getParameter("agentname");
        String dispName = agentName;
        String agentHostName = agentName;
        // A name like 'host#IP-x' is split. agentHostName becomes 'host' for the name-plus-IP
        // lookup, and dispName becomes 'host(x)'. agentName keeps the full text and is stored as
        // AGENTNAME.
        if(dispName != null && dispName.contains("#IP-")) {
            agentHostName = dispName.split("#IP-")[0];
            dispName = dispName.replace("#IP-","(")+")";
        }
        String agentIp = request.getParameter("agentip");
        int agentPort = -1;

        // A missing or non-numeric port falls back to 9999.
        if(request.getParameter("agentport")==null){
            agentPort = 9999;
        }else{
            String agentPortStr="";
            try{
                agentPortStr = request.getParameter("agentport");
                agentPort = Integer.parseInt(agentPortStr);
            }catch(Exception e){
                AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Invalid agent port value: "+agentPortStr);
                e.printStackTrace();
                agentPort =9999 ;
            }

        }
        int status = 0;
        // Any status parameter, even 'false', makes a newly inserted agent start at status 1. The
        // update statements always set status 0.
        if(request.getParameter("status")==null){
            status = 0;
        }else{
            status = 1;
        }
        String toolbarversion = request.getParameter("toolbarversion");
        if(toolbarversion == null) toolbarversion = "-";
        String agentversion = request.getParameter("agentversion");
        if(agentversion == null) agentversion = "-";
        String agentBuildNo = request.getParameter("agentbuildnumber");
        if(agentBuildNo == null) agentBuildNo = "-";
        String agentdesc = request.getParameter("agentdescription");
        if(agentdesc == null) agentdesc = "-";
        String mailid = request.getParameter("mailid");
        if(mailid == null) mailid = "";
        // The build number is folded into the stored description, for example 'desc, Build Number
        // - 42'.
        agentdesc = agentdesc+", Build Number - " + agentBuildNo;
        // pollinterval is stored as given. checkForAgent compares it with elapsed milliseconds, so
        // the 60000 default means one minute.
        long pollInt = 60000;
        String pollStr = request.getParameter("pollinterval");
        if(pollStr !=null){
            try{
                pollInt = Long.parseLong(pollStr);
            }catch(Exception e){
                e.printStackTrace();
                pollInt = 60000;
            }
        }
        // This default id matters only if the lookups below fail. The real id comes from an
        // existing row or from getMaxAgentID.
        int id = 10000000;
        String startResourceid= "10000000";
        try{
            startResourceid = EnterpriseUtil.getDistributedStartResourceId();
            id = Integer.parseInt(startResourceid)+1;
            AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Start Resource ID :: "+id);
        }catch(Exception e){
            AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Exception in Getting Start ID for Distributed RESOURCEID -AGENTID: " );
            e.printStackTrace();
        }

        boolean isEdgeSupported = false;
        boolean isFirefoxSupported = false;
        boolean isChromeSupported = false;
        String supportedBrowsers = "firefox:true,edge:false,chrome:false";
        // The browser flags are read only when isEdgeSupported is sent. Otherwise the default
        // string marks only the first browser as supported.
        if(request.getParameter("isEdgeSupported") != null) {
            isEdgeSupported = Boolean.parseBoolean(request.getParameter("isEdgeSupported"));
            if(request.getParameter("isFirefoxSupported") != null) {
                isFirefoxSupported = Boolean.parseBoolean(request.getParameter("isFirefoxSupported"));
            }

            if(request.getParameter("isChromeSupported") != null) {
                isChromeSupported = Boolean.parseBoolean(request.getParameter("isChromeSupported"));
            }
            supportedBrowsers = ("firefox:" + isFirefoxSupported + ",edge:" + isEdgeSupported + ",chrome:" + isChromeSupported).toLowerCase();
        }

        String downLoadPPM = "";
        int ver = 0;
        // ver 1 (agent older) still registers, but the reply tells the agent to show an update
        // message. ver 2 (agent newer) is refused below.
        if (!agentversion.equalsIgnoreCase("-")) {
            ver = checkAgentCompatibility(agentversion);
            if (ver == 1) {
            	downLoadPPM = "SHOWUPDATEAGENTMESSAGE=\"AGENTVERSION_LOWER\"";
            } else if (ver == 2) {
                downLoadPPM = "UPDATEAGENT=\"AGENTVERSION_HIGHER\"";
            }
        }

        boolean alreadyExist = false;
        boolean ipDiffers = false;
        String key = AMServerFramework.getValueForReport(Constants.ENCODEKEY, "FILE");
        String iv = AMServerFramework.getValueForReport(Constants.ENCODEKEY, "FILEIV");
        String useRunTime = (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) ? "true" : "false";
        String collectMetrackData = String.valueOf(DBUtil.getGlobalConfigValueasBoolean("usagestatistics") && DBUtil.getGlobalConfigValueasBoolean("eumUsageStatistics"));
        String apmBuildNo = AppManagerUtil.getAPMBuildNumber();

        result = "";
        ResultSet set = null;
        PreparedStatement stmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (agentName != null && agentIp != null) {
                if(EnterpriseUtil.isAdminServer()){
                    result +="<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+"AGENT MAPPING NOT ALLOWED TO ENTERPRISE ADMIN"+"\"></AGENT>";
                } else if(ver==2){
                    result+="<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" "+downLoadPPM+"></AGENT>";
                }else if (FreeEditionDetails.getFreeEditionDetails().isEUMAllowed()) {
                    // An existing agent is matched first by full name among ids above the
                    // distributed start id, then by host name plus IP. Only a name match checks
                    // whether the IP changed. With no match, a new id comes from getMaxAgentID and
                    // is saved as maxOfEUMAgentId after the insert succeeds.
                    String selectQuery = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME=? and AGENTID>?";
                    stmt=AMConnectionPool.getPreparedStatement(selectQuery);
                    stmt.setString(1, agentName);
                    stmt.setLong(2, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
                    set = stmt.executeQuery();
                    String query = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME=? and AGENTIP=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1,agentHostName);
                    ps.setString(2,agentIp);
                    rs = ps.executeQuery();
                    if (set.next()) {
                        id = set.getInt(1);
                        alreadyExist = true;
                        ipDiffers = isSameAgentWithDiffIp(id,agentIp);
                    } else if (rs.next()) {
                        id = rs.getInt(1);
                        alreadyExist = true;
                    } else {
                        id = WEBAgentUtil.getMaxAgentID("maxOfEUMAgentId","AM_RBMAGENTDATA");
                    }


                    String upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=" + System.currentTimeMillis() + ",POLLINTERVAL=" + pollInt + ",STATUS=0,TOOLBARVERSION='" + toolbarversion + "' ,PORT='" + agentPort + "' , AGENTVERSION='" + agentversion + "', DESCRIPTION='" + agentdesc + "',EMAILID='" + mailid + "' ,SUPPORTEDBROWSERS='"+supportedBrowsers+"' where AGENTID=" + id;
                    String updateQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=?,POLLINTERVAL=?,STATUS=0,TOOLBARVERSION=? ,PORT=? , AGENTVERSION=?, DESCRIPTION=?,EMAILID=?,SUPPORTEDBROWSERS=? where AGENTID=?";
                    cp.closePreparedStatement(stmt);
                    stmt=AMConnectionPool.getPreparedStatement(updateQuery);
                    stmt.setLong(1, System.currentTimeMillis());
                    stmt.setLong(2, pollInt);
                    stmt.setString(3, toolbarversion);
                    stmt.setInt(4, agentPort);
                    stmt.setString(5, agentversion);
                    stmt.setString(6,agentdesc);
                    stmt.setString(7,mailid);
                    stmt.setString(8,supportedBrowsers);
                    stmt.setInt(9, id);

                    String inQuery = "insert into AM_RBMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,PORT,DISPLAYNAME,POLLINTERVAL,LASTUPDATEDTIME,DESCRIPTION,CREATIONTIME,EMAILID,SUPPORTEDBROWSERS) values(" + id + ",'" + agentName + "','" + agentIp + "'," + status + ",'" + toolbarversion + "','" + agentversion + "','" + agentPort + "','" + dispName + "'," + pollInt + "," + System.currentTimeMillis() + ", '" + agentdesc + "'," + System.currentTimeMillis() + ",'" + mailid +"')";
                    String insertQuery = "insert into AM_RBMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,PORT,DISPLAYNAME,POLLINTERVAL,LASTUPDATEDTIME,DESCRIPTION,CREATIONTIME,EMAILID,SUPPORTEDBROWSERS) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);

                     insertStmt.setInt(1, id);
                     insertStmt.setString(2, agentName);
                     insertStmt.setString(3, agentIp);
                     insertStmt.setInt(4,status);
                     insertStmt.setString(5,toolbarversion);
                     insertStmt.setString(6,agentversion);
                     insertStmt.setInt(7,agentPort);
                     insertStmt.setString(8, dispName);
                     insertStmt.setLong(9, pollInt);
                     insertStmt.setLong(10, System.currentTimeMillis());
                     insertStmt.setString(11,agentdesc);
                     insertStmt.setLong(12,System.currentTimeMillis());
                     insertStmt.setString(13,mailid);
                     insertStmt.setString(14,supportedBrowsers);

                    // An agent matched by name whose stored IP differs gets an update that also
                    // sets AGENTIP, so it keeps its id at the new address.
                    if(ipDiffers){
                        result = "SUCCESS";
                        upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=" + System.currentTimeMillis() + ",POLLINTERVAL=" + pollInt + ",STATUS=0,TOOLBARVERSION='" + toolbarversion + "' ,PORT='" + agentPort + "' , AGENTVERSION='" + agentversion + "', DESCRIPTION='" + agentdesc + "',EMAILID='" + mailid + "', SUPPORTEDBROWSERS='"+supportedBrowsers+"', AGENTIP='"+agentIp+"' where AGENTID=" + id;
                        updateQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=?,POLLINTERVAL=?,STATUS=0,TOOLBARVERSION=? ,PORT=? , AGENTVERSION=?, DESCRIPTION=?,EMAILID=?,SUPPORTEDBROWSERS=?,AGENTIP=? where AGENTID=?";
                        cp.closePreparedStatement(stmt);
                        stmt=AMConnectionPool.getPreparedStatement(updateQuery);
                        stmt.setLong(1, System.currentTimeMillis());
                        stmt.setLong(2, pollInt);
                        stmt.setString(3, toolbarversion);
                        stmt.setInt(4, agentPort);
                        stmt.setString(5, agentversion);
                        stmt.setString(6,agentdesc);
                        stmt.setString(7,mailid);
                        stmt.setString(8,supportedBrowsers);
                        stmt.setString(9, agentIp);
                        stmt.setInt(10, id);
                        AMLog.logEUMDebug("[AgentUtil] : updateAgent() called for ipDiffers");
                    }
                    AMLog.logEUMDebug("[AgentUtil] updateAgent() : UPQUERY : "+upQuery);
                    AMLog.logEUMDebug("[AgentUtil] updateAgent() : INQUERY : "+inQuery);
                    int rbmagentallowedcount = FreeEditionDetails.getFreeEditionDetails().getNumberOfEUMPermitted();
                    int rbmagentcount = DBUtil.getTotalEUMAgentCount();
                    // There are three license cases. For user type T, a new agent is inserted only
                    // while the count is below the allowed number. An allowed number of -1 sets no
                    // limit. Otherwise, at or above the limit, existing agents still update but
                    // new ones are refused.
                    if(FreeEditionDetails.getFreeEditionDetails().getUserType()!=null && FreeEditionDetails.getFreeEditionDetails().getUserType().equals("T")){
                        if (alreadyExist) {
                            // Updating an existing agent also closes its open downtime row.
                            stmt.executeUpdate();
                            EnterpriseUtil.addUpdateQueryToFile(upQuery);
                            checkAndUpdateAgentDowntime("" + id);
                            result += "<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\"" + key + "\" IV=\"" + iv + "\" useRunTime=\"" + useRunTime + "\" COLLECTMETRACKDATA=\"" + collectMetrackData + "\" APMBUILDNO=\"" + apmBuildNo + "\"></AGENT>";
                        } else {
                                if (rbmagentcount < rbmagentallowedcount) {
                                    insertStmt.executeUpdate();
                                    DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId",String.valueOf(id));
                                    result += "<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\"" + key + "\" IV=\"" + iv + "\" useRunTime=\"" + useRunTime + "\" COLLECTMETRACKDATA=\"" + collectMetrackData + "\" APMBUILDNO=\"" + apmBuildNo + "\"></AGENT>";
                            } else {
                                result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"" + "ALLOWED AGENT COUNT EXCEEDED" + "\" allowedAgentCount=\"" + rbmagentallowedcount + "\"></AGENT>";
                            }
                        }
                    }else {
                        if (rbmagentallowedcount == -1) {
                            if (alreadyExist) {
                                stmt.executeUpdate();
                                EnterpriseUtil.addUpdateQueryToFile(upQuery);
                                checkAndUpdateAgentDowntime("" + id);
                            } else {
                                insertStmt.executeUpdate();
                                DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId",String.valueOf(id));
                            }
                            result += "<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\"" + key + "\" IV=\"" + iv + "\" useRunTime=\"" + useRunTime + "\" COLLECTMETRACKDATA=\"" + collectMetrackData + "\" APMBUILDNO=\"" + apmBuildNo + "\"></AGENT>";
                        } else {
                            if (rbmagentcount >= rbmagentallowedcount) {
                                if (alreadyExist) {
                                    stmt.executeUpdate();
                                    EnterpriseUtil.addUpdateQueryToFile(upQuery);
                                    result += "<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\"" + key + "\" IV=\"" + iv + "\" useRunTime=\"" + useRunTime + "\" COLLECTMETRACKDATA=\"" + collectMetrackData + "\" APMBUILDNO=\"" + apmBuildNo + "\"></AGENT>";
                                    checkAndUpdateAgentDowntime("" + id);
                                } else {
                                    result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"" + "ALLOWED AGENT COUNT EXCEEDED" + "\" allowedAgentCount=\"" + rbmagentallowedcount + "\"></AGENT>";
                                }
                            } else {
                                if (alreadyExist) {
                                    stmt.executeUpdate();
                                    EnterpriseUtil.addUpdateQueryToFile(upQuery);
                                    checkAndUpdateAgentDowntime("" + id);
                                } else {
                                    insertStmt.executeUpdate();
                                    DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId",String.valueOf(id));
                                }
                                result += "<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\"" + key + "\" IV=\"" + iv + "\" useRunTime=\"" + useRunTime + "\" COLLECTMETRACKDATA=\"" + collectMetrackData + "\" APMBUILDNO=\"" + apmBuildNo + "\"></AGENT>";
                            }
                        }
                    }
                }else{
                    result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"" + "ADDON NOT PRESENT License Error" + "\"></AGENT>";
                }
            } else {
                result+="<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+"AGENT NAME AGENTIP NULL"+"\"></AGENT>";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Exception in updating the Agent Details");
            result +="<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+"AGENT MAPPING FAILED"+"\"></AGENT>";
        } finally{
            cp.closeStatement(rst_agent);
            cp.closeResultSet(set);
            cp.closePreparedStatement(stmt);
            cp.closePreparedStatement(insertStmt);
            cp.closePreparedStatement(ps);
            cp.closeResultSet(rs);
        }
        // Every outcome, failures included, goes back in the same <APP> envelope.
        result = "<?xml version=\"1.0\" standalone=\"no\"?><APP>"+result+"</APP>";
        return result;
    }

    /**
     * Sets the status and LASTUPDATEDTIME. A nonzero status opens a downtime row with the given
     * reason if none is open, and status 0 closes the open row. Returns false only when something
     * throws.
     */
    public static boolean updateAgentStatus(Long agentId, int status, String reason){
        PreparedStatement ps = null;
        try{
            long curTime = System.currentTimeMillis();
            ps = cp.getPreparedStatement("update AM_RBMAGENTDATA set STATUS=?,LASTUPDATEDTIME=? where AGENTID=?");
            ps.setInt(1, status);
            ps.setLong(2, curTime);
            ps.setLong(3, agentId);
            ps.execute();
            if(status != 0){
                updateAgentDownData(agentId+"",reason);
            }else{
                checkAndUpdateAgentDowntime(agentId+"");
            }
            String upQuery = "update AM_RBMAGENTDATA set STATUS="+status+",LASTUPDATEDTIME='"+curTime+"' where AGENTID="+agentId;
            EnterpriseUtil.addUpdateQueryToFile(upQuery);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            cp.closePreparedStatement(ps);
        }
        return true;
    }
    /**
     * Handles an agent's shutdown notice. An agent at status 0, or with no row, which also reads
     * as 0, is set to 1 and gets a downtime row; its in-progress collections are rescheduled and
     * cleared. An agent in any other status is left alone. Both cases answer REMOVEAGENT Success,
     * and only an exception answers FAILED.
     */
    public static String setAgentDownStatus(String agentid) {
    ResultSet rst=null;
        try{
            Long agentid_long = Long.parseLong(agentid);
            AMLog.logEUMDebug("["+"Agentutil"+"] : "+"setAgentDownStatus()"+" : "+"Agent ID : "+agentid+"]");
            cp.getInstance();
            rst = cp.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID="+agentid_long);
            int status = 0;
            if(rst.next()){
                status = rst.getInt(1);
            }
            if(status==0){
                String upQuery = "update AM_RBMAGENTDATA set STATUS=1 where AGENTID="+agentid_long;
                cp.executeUpdateStmt(upQuery);
                EnterpriseUtil.addUpdateQueryToFile(upQuery);
                String reason = "Shutdown notification from Agent";
                updateAgentDownData(agentid, reason);
                deleteDCInProgress(agentid);
            }else{
                AMLog.logEUMDebug("[AgentUtil] : setAgentDownStatus() :  Agent id: " + agentid + " already down ]");
            }
            return "<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"Success\"></AGENT></APP>";
        }catch(Exception e){
            e.printStackTrace();
            return "<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"FAILED\"></AGENT></APP>";
        }finally{
            cp.closeResultSet(rst);
        }
    }


    /**
     * Each monitor with an IN_PROGESS row for this agent is rescheduled with interval "300", then
     * the rows are deleted. The select has to run first because the delete removes the rows it
     * reads. A monitor with no registered collector throws and ends the rescheduling loop, but the
     * delete still runs.
     */
    public static void deleteDCInProgress(String agentid) {
        AMLog.logEUMInfo("Deleting the entries in AM_RBMAGENTSCHEDULE for all those monitors whose DC is under progress since the EUM Agent is shut down.");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = cp.getPreparedStatement("select RESOURCEID from AM_RBMAGENTSCHEDULE where AGENTID=? and STATUS='IN_PROGESS'");
            ps.setInt(1, Integer.parseInt(agentid));
            rs = ps.executeQuery();
            while(rs.next()) {
                Long resid = rs.getLong("RESOURCEID");
                AMLog.logEUMDebug("AgentUtil :: deleteDCInProgress() :: Rescheduling DC for Resid = "+resid);
                AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
                amkvdc.reSchedule("300");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cp.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            ps = cp.getPreparedStatement("delete from AM_RBMAGENTSCHEDULE where AGENTID=? and STATUS='IN_PROGESS'");
            ps.setInt(1, Integer.parseInt(agentid));
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cp.closePreparedStatement(ps);
        }
    }

    /**
     * Names the most recently modified file in ./eumpatch. A missing or empty folder gives
     * ERROR_NO_PPM_EXISTS. On equal times the file listed first wins, and a file whose modified
     * time is 0 is never chosen.
     */
    public static String getAgentPPM() {
        String result = "";
        try {
            String fileName="";
            File f = new File("." + File.separator + "eumpatch");
            if(f.exists()) {
                File []fileList = f.listFiles();
                long lastModifiedDate = 0;
                for(int i =0; i<fileList.length; i++) {
                    if(lastModifiedDate < fileList[i].lastModified()) {
                        fileName = fileList[i].getName();
                        lastModifiedDate = fileList[i].lastModified();
                    }
                }
            }
            if(fileName.equals("") ) {
                result = "<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"ERROR_NO_PPM_EXISTS\" ></AGENT>";
            }else{
                result = "<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"SUCCESSFULL\" PPMFILENAME=\""+fileName+"\"></AGENT>";
            }
            result = "<?xml version=\"1.0\" standalone=\"no\"?><APP>"+result+"</APP>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the agent's major version, the text before the first dot, with eumAppAgent. Against
     * 154, '153.2' gives 1 (older), '155.0' gives 2 (newer) and '154.9' gives 0. A null or
     * unparsable version gives 0 and counts as compatible.
     */
    public static int checkAgentCompatibility(String agentVersion) {
        try {
            int version = Integer.parseInt(agentVersion.split("\\.")[0]);
            if (eumAppAgent > version) {
                return 1;
            } else if (eumAppAgent < version) {
                return 2;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Closes the agent's open downtime rows (UPTIME 0) by stamping the current time. Nothing
     * changes when no row is open.
     */
    public static void checkAndUpdateAgentDowntime(String agentid){
        try{
            AMConnectionPool.getInstance();
            Long agentid_long = Long.parseLong(agentid);

            String upQuery = "update AM_EUMAGENT_DOWNTIMEDATA set UPTIME="+System.currentTimeMillis()+" where AGENTID="+agentid_long+" and UPTIME=0";
            cp.executeUpdateStmt(upQuery);
            EnterpriseUtil.addUpdateQueryToFile(upQuery);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the reply to an agent's poll inside <APP COLLECTMETRACKDATA=…>. It holds one <UC> per
     * queued monitor, a <DELETENODES> list of scripts to remove and any pending test playback.
     * Every monitor included is then marked IN_PROGESS at the current time; updateReport later
     * deletes that row, and EUMAgentThread times it out. The agent's open downtime row is closed
     * first, since the poll shows the agent is alive.
     */
    public String getConfigurations(String agentId_String,boolean withConfig){
        String collectMetrackData = String.valueOf(DBUtil.getGlobalConfigValueasBoolean("usagestatistics") && DBUtil.getGlobalConfigValueasBoolean("eumUsageStatistics"));
        String xmlout="";
        ResultSet rst = null;
        PreparedStatement stmt = null;
        try{
            Integer agentid = Integer.parseInt(agentId_String);
            StringBuilder delMonIds=new StringBuilder("");
            String resid = "";
            String resids = "";
            String sep = "";
            String query = "";
            checkAndUpdateAgentDowntime(agentId_String);
            // Phase one covers INITIATED rows for monitors that have no row in the RBM arguments
            // table.
            query="select RESOURCEID,TIME,STATUS,SCRIPT from AM_RBMAGENTSCHEDULE where RESOURCEID NOT IN (select RESOURCEID from "+Constants.getRbmArgsTableName()+") and AGENTID=? and STATUS='INITIATED'";
            stmt=cp.getPreparedStatement(query);
            stmt.setInt(1,agentid);
            rst=stmt.executeQuery();
            while(rst.next()) {
               try {
                    resid = "" + rst.getInt(1);
                    int resourceid = rst.getInt(1);
                    // getProperties may wait here for the monitor's collector to register, which
                    // holds up the whole poll reply.
                    Properties arg = getProperties(resid);
                    if (arg != null) {
                        String monType = DBUtil.getTypeName(resourceid);
                        String currentStatus = NewMonitorUtil.getHealthSeverity(resourceid, monType);
                        arg.setProperty("currentStatus", currentStatus);
                        arg.setProperty("ct", String.valueOf(rst.getLong(2)));
                        xmlout += getXMLRequest(arg, withConfig);
                        resids += sep+resid;
                        sep = ",";
                    } else {
                        AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Configuration for Monitor : " + resid + " not available . So the Config not sent to Agent. ]");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                  }
            }
             cp.closeResultSet(rst);
             cp.closePreparedStatement(stmt);
            // Phase two covers RBM monitors that are either DELETED, whose SCRIPT names are joined
            // with #SEP#, or INITIATED with browserType 1 or 2.
            query="select AM_RBMAGENTSCHEDULE.RESOURCEID,TIME,STATUS,SCRIPT,"+DBQueryUtil.escapeDBColumn("browserType")+" from AM_RBMAGENTSCHEDULE,"+Constants.getRbmArgsTableName()
                    +" where AM_RBMAGENTSCHEDULE.RESOURCEID="+Constants.getRbmArgsTableName()+".RESOURCEID and AGENTID=? and (STATUS='DELETED' or (" +DBQueryUtil.escapeDBColumn("browserType")+" IN ('1','2') and STATUS='INITIATED'))";
            stmt=cp.getPreparedStatement(query);
            stmt.setInt(1,agentid);
            rst=stmt.executeQuery();
            while(rst.next()){
                try{
                    resid = ""+rst.getInt(1);
                    if("DELETED".equals(rst.getString(3))){
                        delMonIds.append(rst.getString(4));
                        delMonIds.append("#SEP#");
                    }else{
                        int resourceid = rst.getInt(1);
                        Properties arg = getProperties(""+resid);
                        if(arg != null){
                            String monType = DBUtil.getTypeName(resourceid);
                            String currentStatus=NewMonitorUtil.getHealthSeverity(resourceid, monType);
                            // Phases two and three send an empty health severity as 5. Phase one
                            // sends the value as returned.
                            if(StringUtils.isEmpty(currentStatus)){
                                currentStatus="5";
                            }
                            arg.setProperty("currentStatus", currentStatus);
                            arg.setProperty("ct", String.valueOf(rst.getLong(2)));
                            String reportXml = getXMLRequest(arg, withConfig);
                            xmlout+= reportXml;
                            resids +=sep+resid;
                            sep=",";
                        }else{
                            AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Configuration for Monitor : "+resid+" not available . So the Config not sent to Agent. ]");
                        }
                    } 
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            cp.closeResultSet(rst);
            cp.closePreparedStatement(stmt);
            // Phase three hands out browserType 4 monitors one at a time per agent. Nothing is
            // sent while one is IN_PROGESS; otherwise only the oldest INITIATED row by TIME is
            // sent.
            query="select AM_RBMAGENTSCHEDULE.RESOURCEID from AM_RBMAGENTSCHEDULE,"+Constants.getRbmArgsTableName()
                    +" where AM_RBMAGENTSCHEDULE.RESOURCEID="+Constants.getRbmArgsTableName()+".RESOURCEID and AGENTID=? and "+DBQueryUtil.escapeDBColumn("browserType")+"='"+4+"' and STATUS='IN_PROGESS'";
            stmt=cp.getPreparedStatement(query);
            stmt.setInt(1,agentid);
            rst=stmt.executeQuery();
            if(rst!=null && rst.next()){
                 AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : There is already a monitor under datacollection. ResId= "+rst.getInt(1));
            }else {
                cp.closeResultSet(rst);
                cp.closePreparedStatement(stmt);
                query = "select AM_RBMAGENTSCHEDULE.RESOURCEID,TIME,STATUS,SCRIPT," + DBQueryUtil.escapeDBColumn("browserType") + " from AM_RBMAGENTSCHEDULE," + Constants.getRbmArgsTableName()
                        + " where AM_RBMAGENTSCHEDULE.RESOURCEID=" + Constants.getRbmArgsTableName() + ".RESOURCEID and AGENTID=? and " + DBQueryUtil.escapeDBColumn("browserType") + "='4' and STATUS='INITIATED' ORDER BY TIME ASC";
                stmt = cp.getPreparedStatement(query);
                stmt.setInt(1, agentid);
                rst = stmt.executeQuery();
                if (rst.next()) {
                    try {
                        resid = "" + rst.getInt(1);
                        int resourceid = rst.getInt(1);
                        Properties arg = getProperties(resid);
                        if (arg != null) {
                            String monType = DBUtil.getTypeName(resourceid);
                            String currentStatus = NewMonitorUtil.getHealthSeverity(resourceid, monType);
                            if (StringUtils.isEmpty(currentStatus)) {
                                currentStatus = "5";
                            }
                            arg.setProperty("currentStatus", currentStatus);
                            arg.setProperty("ct", String.valueOf(rst.getLong(2)));
                            xmlout += getXMLRequest(arg, withConfig);
                            resids += sep + resid;
                            sep = ",";
                        } else {
                            AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Edge Based - Configuration for Monitor : " + resid + " not available . So the Config not sent to Agent.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //Generate XML for deleted nodes
            String delMonIdsStr=delMonIds.toString();
            if(!"".equals(delMonIdsStr)){
                xmlout+="<DELETENODES names='"+delMonIdsStr+"'></DELETENODES>";
            }

            try{
                // DELETED rows are removed once their names are in this reply, so each deletion is
                // sent to the agent once.
                cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentid+" and STATUS='DELETED'");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Pending test playback data for this agent is always sent with full configuration.
            Properties props = new RealBrowserUtil().getTestPlayBackData(agentId_String);
            if(props!=null) {
                String xmlResponse = getXMLRequest(props, true);
                if (xmlResponse != null)
                    xmlout+=xmlResponse;
            }
            // An empty id list becomes -1 so the IN clause still has an element.
            if(resids.length()<=0) resids="-1";

            cp.executeUpdateStmt("update AM_RBMAGENTSCHEDULE set STATUS='IN_PROGESS',TIME="+System.currentTimeMillis()+" where RESOURCEID IN("+resids+")");
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            cp.closeResultSet(rst);
            cp.closePreparedStatement(stmt);
        }
        xmlout = "<?xml version=\"1.0\" standalone=\"no\"?>       <APP COLLECTMETRACKDATA=\"" + collectMetrackData + "\">"+xmlout+"</APP>";

        AMLog.logEUMDebug("[AgentUtil] : getConfigurations() ---------------------------Without Config to Agent -"+agentId_String +" --------------------------------------------");
        AMLog.logEUMDebug(""+xmlout);
        AMLog.logEUMDebug("----------------------------------------------------------------------------------------------------------------");
        return xmlout;
    }
    
    /**
     * Sends full configuration for an explicit comma-separated id list, skipping empty entries and
     * -1. It does not read or change schedule rows. Ids whose arguments are unavailable are logged
     * and left out.
     */
    public String getConfigurations(String agentid,String resids){  //NO I18N
        String xmlout="";
        try{
            String resid = "";
            String[] rsids = resids.split(",");  //NO I18N
            for(int i=0;i<rsids.length;i++){
                try {
                    resid = rsids[i];
                    if(resid!= null && !resid.equals("") && !resid.equals("-1")){  //NO I18N
                        Properties arg =  getProperties(""+resid);
                        if(arg != null){
                           xmlout+= getXMLRequest(arg,true);
                         }else{
                             AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : "+"Configuration for Monitor : "+resid+" not available . So the Config not sent to Agent.");  //NO I18N
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            xmlout = "<?xml version=\"1.0\" standalone=\"no\"?>       <APP> "+xmlout+"</APP>";

            AMLog.logEUMDebug("[AgentUtil] : getConfigurations() -------"+ "With Config to Agent -"+agentid +" -------------");
        }catch (Exception e){
          e.printStackTrace();
        }
        return xmlout;
    }

    /**
     * Stores an uploaded page-properties report and passes it to RBMDataCollector. The URL-decoded
     * 'pageprop' text replaces webscripts/<scriptname>/Result_PageProperties<resid>.dat, but only
     * when that path resolves inside the webscripts folder. CURRENTSTATUS is set to 0 for the
     * resource. The finally block calls updateReports in every case, adding scriptname and
     * pageprop only when the path check passed.
     */
    public void updateRBMReport(Hashtable prop) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        try {
            String errorCode = (String) prop.get("error_code");
            String resid = (String) prop.get("resourceid");
            if (resid == null) {
                resid = (String) prop.get("mid");
            }
            // error_code is passed on only when it equals 5014.
            if (errorCode != null && errorCode.equalsIgnoreCase("5014")) {
                params.put("error_code", errorCode);
            }
            String data = (String) prop.get("pageprop");
            String script = (String) prop.get("scriptname");
            params.put("resourceid", resid);
            File f = null;
            FileOutputStream fop = null;
            if (script != null && !script.equalsIgnoreCase("") && data != null) {
                try {
                    data = URLDecoder.decode(data,"UTF-8");
                    File baseDir = new File("." + File.separator + "projects" + File.separator + "rbmsuite" + File.separator + "webscripts");
                    File target = new File(baseDir, script + File.separator + "Result_PageProperties" + resid + ".dat");
                    String basePath = baseDir.getCanonicalPath();
                    if (target.getCanonicalPath().startsWith(basePath + File.separator)) {
                        f = target;
                        if (f.exists()) {
                            f.delete();
                        }
                        fop = new FileOutputStream(f);
                        fop.write(data.getBytes());
                        fop.flush();
                        fop.close();
                    } else {
                        AMLog.logEUMDebug("[AgentUtil] : updateRBMReport() : Invalid page properties file path for script : " + script);
                    }
                } catch (Exception r) {
                    AMLog.logEUMDebug("[AgentUtil] : updateRBMReport() : Exception in Update RBM Reports : " + r.getMessage());
                    r.printStackTrace();
                } finally {
                    try {
                        fop.close();
                    } catch (Exception e) {
                    }
                }
                if (f != null) {
                    params.put("scriptname", script);
                    params.put("pageprop", f.getPath());
                }
            }
            AMLog.logEUMDebug("[AgentUtil] : updateRBMReport() : update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID=" + resid + " ");
            String upQuery = "update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID=" + resid + " ";
            cp.executeUpdateStmt(upQuery);
            EnterpriseUtil.addUpdateQueryToFile(upQuery);
        } catch (Exception e) {
            AMLog.logEUMDebug("[AgentUtil] : updateRBMReport() :  Exception in Update RBM Reports: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                RBMDataCollector collector = new RBMDataCollector();
                collector.updateReports(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Heartbeat that marks the agent up (status 0) at the current time, unless it is not present
     * (3) or has no row (-1). Unlike updateAgentStatus, it does not close downtime rows.
     */
    public static void updateLastUpdateTime(String agentid){
        try{
            Long agentId_long = Long.parseLong(agentid);
            int agentStatus = getAgentStatus(agentId_long);
            if(agentStatus != 3 && agentStatus != -1 ){
                String upQuery = "update AM_RBMAGENTDATA set STATUS=0,LASTUPDATEDTIME="+System.currentTimeMillis()+" where AGENTID="+agentId_long;
                cp.getInstance();
                cp.executeUpdateStmt(upQuery);
                EnterpriseUtil.addUpdateQueryToFile(upQuery);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Periodic agent watchdog run on the EUM_AgentThread scheduler. Each run checks agents first,
     * which refills downAgents and agentVSpollInt, and then checks schedule rows using those
     * results, so the order of the two calls matters. It is an inner class because it calls the
     * outer instance's getProperties.
     */
    public class EUMAgentThread implements Runnable{
            private Scheduler scheduler = null;
            /**
             * Ids, as strings, of agents found down in the current pass. checkForAgentMonitors
             * skips timeout mails for them.
             */
            ArrayList downAgents = new ArrayList();
            public EUMAgentThread(){
                scheduler = Scheduler.getScheduler("EUM_AgentThread");
                AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : EUMAgentThread() : "+"EUMAgentThread to Check the Agent Status" );
            }

            public void run(){
                checkForAgent();

                checkForAgentMonitors();

                 // The task reschedules itself 60 s after each run finishes. Both checks catch
                 // their own exceptions, so this line is reached after every run.
                 scheduler.scheduleTask(this,System.currentTimeMillis()+ 60000L);
            }

            /**
             * Scans the agents above the distributed start id. An agent not at status 3 is down
             * when it has been silent for more than twice its poll interval, or is already at
             * status 1. With POLLINTERVAL 60000, 120000 ms of silence is enough. An agent already
             * at status 2 stays listed as down but gets no new status, downtime row or mail.
             */
            public void checkForAgent(){
                downAgents.clear();
                downAgents = new ArrayList();
                ResultSet rs = null;
                boolean agentIncompatible = false;
                String keyForEUMAgentIncompatabilityNotification = "am.inapp.notification.eumageent.incompatible";
                try {   
                    AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : "+"Check For Agent Status - Start" );
                    String query = "select * from AM_RBMAGENTDATA where AGENTID>"+EnterpriseUtil.getDistributedStartResourceId();
                    AMConnectionPool.getInstance();
                    rs = cp.executeQueryStmt(query);
                    long curTime = System.currentTimeMillis();
                    while (rs.next()) {
                        try {
                            long agentid = rs.getLong("AGENTID");
                            long lupt = rs.getLong("LASTUPDATEDTIME");
                            long pi = rs.getLong("POLLINTERVAL");
                            agentVSpollInt.put(agentid, pi);
                            int status = rs.getInt("STATUS");
                            String agentVersion = rs.getString("AGENTVERSION");
                            // An incompatible agent raises the in-app notice once, guarded by a
                            // global config key. When a pass finds no incompatible agent, the key
                            // is deleted so that a later incompatibility notifies again.
                            if(AgentUtil.checkAgentCompatibility(agentVersion)!=0) {
                                showInAppNotification();
                                agentIncompatible = true;
                            }
                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : agentVSpollInt - " + agentVSpollInt);
                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : "+"curTime-lupt is "+(curTime-lupt) +" >  2*pi = " + 2 * pi);

                            if (status != 3 && ((curTime - lupt > 2 * pi) || status == 1)) {
                                downAgents.add("" + agentid);
                                AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : Agent Id : " + agentid + " is Down ");
                                if (status != 2) {
                                    String reason = "";
                                    // Only the first detection, from status 0, opens a downtime
                                    // row. At status 1 a row is already open.
                                    if (status == 0) { //agent down first time for this downtime.
                                        reason = "No Request from Agent.Timedout.";
                                        updateAgentDownData("" + agentid, reason); //updating agent down details to AM_EUMAGENT_DOWNTIMEDATA table
                                    }

                                    // Status 2 records that the down mail went out, so later
                                    // passes stop mailing. Status 1 means down with no mail sent;
                                    // the mail is tried again next pass while alerts are enabled.
                                    if (DBUtil.getGlobalConfigValueasBoolean("EUMAgentDownAlert") && sendMailNotification("" + agentid)) {
                                        String upQuery = "update AM_RBMAGENTDATA set STATUS=" + 2 + " where AGENTID=" + agentid;
                                        cp.executeUpdateStmt(upQuery);
                                        EnterpriseUtil.addUpdateQueryToFile(upQuery);
                                        status = 2;
                                    } else {
                                        String upQuery = "update AM_RBMAGENTDATA set STATUS=" + 1 + " where AGENTID=" + agentid;
                                        cp.executeUpdateStmt(upQuery);
                                        EnterpriseUtil.addUpdateQueryToFile(upQuery);
                                        status = 1;
                                    }
                                }

                                // With this option on, each managed child monitor of the agent
                                // that is not in maintenance gets availability 0 with the
                                // agent-down message, followed by root-cause analysis. This
                                // repeats every minute while the agent stays down.
                                if(DBUtil.getGlobalConfigValueasBoolean("EUMAgentAvailabilityDependency")){
                                    AMThresholdApplier thresholdobj = new AMThresholdApplier();
                                    List<String> resIds = new ArrayList<String>();
                                       String[] agentName = {getAgentName((int)agentid)};
                                    boolean onlyChildMonitors = true;
                                    resIds = getMonitorsAssociatedToAgent(agentid, onlyChildMonitors);
                                    for(int i=0; i<resIds.size(); i++) {
                                        try {
                                            String resType = DBUtil.getResourceType(resIds.get(i));
                                            int availabilityid = Integer.parseInt(AMAttributesCache.getAvailabilityId(resType));
                                            int healthid = Integer.parseInt(AMAttributesCache.getHealthId(resType));
                                            int resourceId = Integer.parseInt(resIds.get(i));
                                            if (!DataCollectionControllerUtil.isUnManaged(resIds.get(i)) && !DataCollectionControllerUtil.underMaintenance(resourceId,
                                                    availabilityid, System.currentTimeMillis())) {
                                                thresholdobj.applyThreshold(resourceId, availabilityid, Long.parseLong("0"),
                                                        curTime, FormatUtil.getString("am.webclient.eum.agentdown", agentName));
                                                new AMRCAnalyser().applyRCA(resourceId, healthid, curTime);
                                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : "+"Making the monitor down. ResID= "+resIds.get(i)+" with the error message= "+FormatUtil.getString("am.webclient.eum.agentdown",agentName));
                                            }
                                        } catch (Exception e) {
                                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : "+"Exception while making the monitor down. ResID= "+resIds.get(i)+" | Exception= "+e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(!agentIncompatible && DBUtil.hasGlobalConfigValue(keyForEUMAgentIncompatabilityNotification))
                    {
                        DBUtil.deleteGlobalConfigValue(keyForEUMAgentIncompatabilityNotification);
                    }
                    AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : "+"Check For Agent Status END" );
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cp.closeStatement(rs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            /**
             * Posts the incompatibility notice to admin and enterprise admin users only when the
             * global key is absent. It then stores the notify result under that key, so the notice
             * is not repeated each minute.
             */
            public void showInAppNotification()
            {
                String keyForEUMAgentIncompatabilityNotification = "am.inapp.notification.eumageent.incompatible";
                try {
                    if (!DBUtil.hasGlobalConfigValue(keyForEUMAgentIncompatabilityNotification)) {
                        List<String> userRoles = new ArrayList<>();
                        userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
                        userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
                        InAppNotificationCode notificationCode = InAppNotificationCode.EUMAGENT_INCOMPATIBILITY_NOTIFICATION;
                        InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
                        monitorLimitNotification.setTitle("am.webclient.eumagents.text");
                        monitorLimitNotification.setContent("am.webclient.eumdashboard.incompatible.agents.message");
                        monitorLimitNotification.setUrl("https://www.calvodex.com/products/applications_manager/eum-agent-download.html");
                        monitorLimitNotification.setImagePath("/images/icon_upgrade.svg");
                        Boolean notificationStatus = false;
                        notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, monitorLimitNotification, userRoles, 0L);
                        DBUtil.checkAndInsertGlobalConfigValue(keyForEUMAgentIncompatabilityNotification, String.valueOf(notificationStatus));
                    }
                } catch (Exception ex) {
                    AMLog.logEUMDebug("AgentUtil :: EUMAgentThread : showInAppNotification() :: Exception while showing inApp notification : message = " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            /**
             * Clears schedule rows whose collection has run too long. For each IN_PROGESS row
             * older than its timeout, the admin is mailed, unless the agent is already down or the
             * monitor is unmanaged or in maintenance. The collector is then rescheduled with its
             * poll interval and the row deleted. Rows in other statuses are only logged.
             */
            public void checkForAgentMonitors(){
               ResultSet rs = null;
               String query="";
               try{
               AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"Check FOR AGENT MONITORS" );
               query = "select * from AM_RBMAGENTSCHEDULE";
               AMConnectionPool.getInstance();
               rs = cp.executeQueryStmt(query);
               long curTime = System.currentTimeMillis();
               long timeout = 300000l;
               long timeOutforMail = timeout;
                    while (rs.next()) {
                        try {
                            long agentid = rs.getLong("AGENTID");
                            long resid = rs.getLong("RESOURCEID");
                            long lupt = rs.getLong("TIME");
                            String status = rs.getString("STATUS");
                            Properties args = AgentUtil.this.getProperties("" + resid);
                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"resid - " + resid);
                            String type = (""+args.get("type"));

                            // RBM monitors keep their timeout under 'timeout' and others under
                            // 't'; both are read as seconds.
                            String timeOutVar = "t";
                            if(type.equalsIgnoreCase("RBM")) timeOutVar = "timeout";
                            String pollInterval = (""+args.get("pollinterval"));
                            long agentPollInt = 60000; //default poll interval set as 1 min
                            try {
                                if(agentVSpollInt.get(agentid)!= null) {
                                    agentPollInt = agentVSpollInt.get(agentid);
                                }
                            } catch (Exception e) {
                                AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"resid - " +resid+" AID "+agentid+" - Error in getting agent's poll interval. So set the default 1Min as poll interval");
                            }
                            // RBM adds 480 s: timeout 120 gives (120+480)*1000 = 600000 ms, plus
                            // twice a 60000 agent poll interval, 720000 ms in all. A non-RBM t of
                            // 30 gives 30000 + 120000 = 150000 ms. With no value the base is
                            // 300000 ms. The mail reports the value before the poll-interval
                            // padding.
                            if (args.get(timeOutVar)!=null && !args.get(timeOutVar).toString().trim().equals("")) {
                                if(type.equalsIgnoreCase("RBM")) timeOutforMail = timeout = (Long.parseLong(""+args.get(timeOutVar))+480)*1000l; // Convert into millisec, Add 8 mins for extra buffer 
                                else timeOutforMail = timeout = Long.parseLong(""+args.get(timeOutVar))*1000l; // Convert into millisec
                                timeout+= 2*agentPollInt; // add *2 the poll interval
                            }else{
                                timeout = 300000l;
                                timeOutforMail = 300000l;
                                timeout+= 2*agentPollInt; // add 2*(poll interval)
                            }

                             AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"resid - " +resid+" : timeOutforMail is ==>" + timeOutforMail +"  timeout ==>" +timeout+ " for MONITOR ==>"+AgentUtil.getDisplayNameofMO(""+resid));
                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"RESID : " + resid + " AGENT= "+agentid+" status: " + status + " time : " + (curTime - lupt) + " - " + timeout + " =" + (curTime - lupt - timeout));

                            if (status != null && status.equalsIgnoreCase("IN_PROGESS") && curTime - lupt > timeout) {
                                if (!downAgents.contains("" + agentid)) {
                                        // The admin address is loaded lazily. Without one no mail
                                        // is sent, but the row is still rescheduled and cleared.
                                        if (com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS == null || com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1) {
                                            com.adventnet.appmanager.util.Constants.initAdminEmailID();
                                        }

                                        if (com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS != null && com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS.length() > 1) {
                                            String message = "[ Execution time for the Monitor - " + resid + " exceeded the Timeout . So Clearing the schedule data to agent , mail sent to admin and rescheduled ]";
                                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"Timeout  message : " + message);
                                            String agentNameQuery = "select DISPLAYNAME,AGENTIP from AM_RBMAGENTDATA where AGENTID="+agentid;
                                            ResultSet agentNameRs = AMConnectionPool.executeQueryStmt(agentNameQuery);
                                            try {
                                                int availabilityid = Integer.parseInt(AMAttributesCache.getAvailabilityId(type));
                                                if (!DataCollectionControllerUtil.isUnManaged(String.valueOf(resid)) && !DataCollectionControllerUtil.underMaintenance((int)resid,
                                                        availabilityid, System.currentTimeMillis())) {
                                                while (agentNameRs.next()) {
                                                    String dispName = AgentUtil.getDisplayNameofMO("" + resid);
                                                    sendShutDownNotificationMail(getAgentFromMailID("" + agentid), getAgentToMailID("" + agentid), FormatUtil.getString("am.webclient.eum.timeout.mailheader"),
                                                            FormatUtil.getString("am.webclient.eum.timeout.reason", new String[]{dispName, agentNameRs.getString("DISPLAYNAME")}), FormatUtil.getString("am.webclient.eum.timeouterror.mailcontent", new String[]{dispName, AMAlertMailer.format(timeOutforMail)}),
                                                            FormatUtil.getString("am.webclient.eum.timeouterror.mailsubject", new String[]{dispName}), agentNameRs.getString("DISPLAYNAME"), agentNameRs.getString("AGENTIP"));
                                                }
                                                }else{
                                                    AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"resid - : "+resid+" : Monitor is under maintenance or unmanaged"+" : Skipping the Email..");   
                                                }
                                    }catch(Exception e) {
                                               e.printStackTrace();
                                            }finally {
                                                cp.closeStatement(agentNameRs);    
                                           }
                                        } else {
                                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"Admin Email id not Configured : Mail Notification Not done");
                                        }
                                    }


                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"pollInterval to  reschedule ==>"+pollInterval);
                            //Reschedule the script.
                            AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
                            amkvdc.reSchedule(pollInterval);

                            AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : "+"delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resid + " and STATUS='IN_PROGESS'" );
                            AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resid + " and STATUS='IN_PROGESS'");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
              }catch(Exception e){
                   e.printStackTrace();
                 }finally{
                   cp.closeStatement(rs);
                 }
            }
   }

    /**
     * Builds the recipient list: the admin address when one is set, followed by a comma and the
     * agent's EMAILID when the agent row exists. An unparsable id returns an empty string with no
     * lookup.
     */
    public static String getAgentToMailID(String agentId) {
        String mailids="";
        ResultSet rs = null;
        long agentID = -1;
        try{
            agentID = Long.parseLong(agentId);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logEUMDebug("[AgentUtil] : getAgentToMailID() : Invalid agent id: "+agentId);
            return mailids;
        }

        if(Constants.ADMIN_EMAIL_ADDRESS==null || Constants.ADMIN_EMAIL_ADDRESS.length()<1){
            Constants.initAdminEmailID();
        }
        if(Constants.ADMIN_EMAIL_ADDRESS!=null && Constants.ADMIN_EMAIL_ADDRESS.length()>1){     //NO I18N
            mailids=Constants.ADMIN_EMAIL_ADDRESS;
        }
        
        try {
            rs = cp.executeQueryStmt("select EMAILID from AM_RBMAGENTDATA where AGENTID="+agentID);
            if(rs.next()){
                if(mailids.equals(""))
                    mailids = mailids+rs.getString(1);
                else 
                    mailids = mailids+","+rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        } finally {
          cp.closeStatement(rs);
        }
        AMLog.logEUMDebug("[AgentUtil] : getAgentToMailID() : Agent Notify Mail IDs : "+mailids);
        return mailids;
    }
     /**
      * The sender is the admin address, or a fixed placeholder when none is set. The agent id is
      * not used.
      */
     public static String getAgentFromMailID(String agentId){
            String mailids="";
            if(Constants.ADMIN_EMAIL_ADDRESS==null || Constants.ADMIN_EMAIL_ADDRESS.length()<1){
                Constants.initAdminEmailID();
            }
            if(Constants.ADMIN_EMAIL_ADDRESS!=null && Constants.ADMIN_EMAIL_ADDRESS.length()>1){     //NO I18N
                mailids=Constants.ADMIN_EMAIL_ADDRESS;
            }else{
                mailids = "noreply@domain.com";
            }
            return mailids;
        }

    /**
     * Mails the agent-shutdown notice from Constants.EMAIL_ADDRESS to the admin address, or back
     * to the sender when no admin address is set. Returns true when the mail call did not throw,
     * and false for an invalid id, a missing sender or a send failure. checkForAgent uses the
     * result to choose between status 2 and 1.
     */
    public static boolean sendMailNotification(String agentID) {
        long agentID_long=-1;
        
        try{
            agentID_long = Long.parseLong(agentID);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logEUMDebug("[AgentUtil] : sendMailNotification() : Invalid agent id: "+agentID);
            return false;
        }
        
        ResultSet rs = null;
        if (com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS == null || com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1) {
            com.adventnet.appmanager.util.Constants.initAdminEmailID();
        }
        String fromId=Constants.EMAIL_ADDRESS;
        String toId=(com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS!=null && com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS.length()>1)?com.adventnet.appmanager.util.Constants.ADMIN_EMAIL_ADDRESS:fromId;
        AMLog.logEUMDebug("[AgentUtil] : sendMailNotification() :: Sending Mail Notification for Agent :: "+agentID+" :: From :: "+fromId+" :: To :: "+toId);
        if(fromId!= null && fromId.length()>1){
            try {
                rs = cp.executeQueryStmt("select AGENTID,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID="+agentID_long);
                String agtIP ="";
                String agtDP ="";
                try {
                    if (rs.next()) {
                        agentID = "" + rs.getInt(1);
                        agtIP = rs.getString(2);
                        agtDP = rs.getString(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                cp.closeStatement(rs);
                }
                sendShutDownNotificationMail(fromId, toId, FormatUtil.getString("eum.notification.header"),
                        FormatUtil.getString("eum.agent.shutdown.reason", new String[]{agtDP}), "", FormatUtil.getString("eum.shutdown.notify"), agtDP, agtIP);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }finally{
                try{
                    cp.closeStatement(rs);
                }catch(Exception e){
                     e.printStackTrace();
                }
            }
            return true;
        }else{
            AMLog.logEUMDebug("[AgentUtil] : sendMailNotification() : Admin Mail ID not found. So Skip sending mail to Admin.");
            return false;
        }
    }

    /**
     * Opens a downtime row only when the agent has none with UPTIME 0, so repeated down signals
     * keep the first down time. A reason row is inserted with the text as both descriptions, and
     * the downtime row links to it. On an exception whose message is exactly 'duplicate key', each
     * insert is retried once with its id plus one. Other insert errors are logged and the method
     * goes on.
     */
    private static void updateAgentDownData(String agentid, String reason) {
        ResultSet rs = null;
        boolean updateDB = true;
        try{

            Long agentId_long = Long.parseLong(agentid);

            String query = "select RELATIONSHIPID from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentId_long+" and UPTIME=0";
            rs = cp.executeQueryStmt(query);

            while(rs.next()){
                updateDB = false;
                break;
            }
            if(updateDB){
                int reasonID = DBQueryUtil.getIncrementedID("REASONID","AM_DOWNTIMEREASON");
                long relID =  DBQueryUtil.getLongIncrementedID("AM_EUMAGENT_DOWNTIMEDATA","RELATIONSHIPID");
                try{
                cp.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values ("+(reasonID)+",'"+reason+"','"+reason+"')");
                }catch(Exception e){
                    if(e.getMessage().toLowerCase().equals("duplicate key")){
                     AMLog.logEUMDebug("[AgentUtil] : updateAgentDownData() : duplicate reasonid exception. incrementing the reasonid");
                     reasonID = reasonID+1;
                     cp.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values ("+(reasonID)+",'"+reason+"','"+reason+"')");
                    }
                }
                try{
                    cp.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES("+relID+","+agentId_long+","+System.currentTimeMillis()+",0,"+reasonID+")");
                }catch(Exception e){
                if(e.getMessage().toLowerCase().equals("duplicate key")){
                     AMLog.logEUMDebug("[AgentUtil] : updateAgentDownData() : duplicate relationshipid exception. incrementing the relationshipid");
                     relID = relID+1;
                     cp.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES("+relID+","+agentId_long+","+System.currentTimeMillis()+",0,"+reasonID+")");
                 }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
           cp.closeStatement(rs);
        }
    }
    /**
     * Loads conf/AgentMailTemplate.html under webnms.rootdir once and caches it. When the file is
     * missing or unreadable, the fallback text is cached instead, and later calls do not try the
     * file again.
     */
    private static String getShutDownMailTpl(){
        if (htmlMailTpl == null || htmlMailTpl.equals("")){
            StringBuilder sb = new StringBuilder(System.getProperty("webnms.rootdir"));
            sb.append(File.separator).append("conf").append(File.separator).append("AgentMailTemplate.html");
            if(new File(sb.toString()).exists()){
                try{
                    htmlMailTpl = FormatUtil.getContentsAsString(sb.toString());
                }catch(Exception e){
                    e.printStackTrace();
                    htmlMailTpl = "error in sending mail";
                }
            }else{
                htmlMailTpl = "error in sending mail";
            }
        }
        return htmlMailTpl;
    }
    
    /**
     * Fills the template by replacing each ~token~ in the map's insertion order, after defaulting
     * an empty header and reason. The mail is sent through SmtpMailer, and its exceptions are not
     * caught here.
     */
    public static void sendShutDownNotificationMail(String fromMailId, String toMailIds, String topHeader, String reasonMsg, String myTableVal, String mailSubject,String agentDispName,String agentIp)throws Exception{
        String toSend = getShutDownMailTpl();
        if(topHeader == null || topHeader.trim().equals("")) topHeader = FormatUtil.getString("eum.notification.defheadertext");
        if(reasonMsg == null || reasonMsg.trim().equals("")) reasonMsg = "-";
        if(myTableVal == null) myTableVal = "";
        if(mailSubject == null) mailSubject = "";
        LinkedHashMap<String, String> templateMap = getNotificationTemplateMap(topHeader, reasonMsg, myTableVal,agentDispName,agentIp);
        Iterator<String> itr = templateMap.keySet().iterator();
        while(itr.hasNext()){
            String key = itr.next();
            String value = templateMap.get(key);
            // Replacement is sequential, so a value that itself contains a later ~token~ would
            // also be substituted.
            toSend = FormatUtil.findReplace(toSend, key, value);
        }
        SmtpMailer mailer=new SmtpMailer(fromMailId, toMailIds, "", mailSubject);
        mailer.sendMessage(null, "Success", true, toSend, 2, null, null);
    }
    
     /**
      * Maps template tokens to localized labels and values. The time is the current time formatted
      * as 'MMM dd, yyyy hh:mm:ss a z'. A null agent name is replaced by this host's name and
      * address, with localhost and loopback defaults if the lookup fails.
      */
     public static LinkedHashMap<String, String> getNotificationTemplateMap(String topHeader, String reasonMsg,String myTableVal,String agentDispName,String agentIp){
        LinkedHashMap<String, String> templateMap = new LinkedHashMap<String, String>();

        DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a z");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String currentTime = formatter.format(calendar.getTime());

        if(agentDispName == null) {
            agentDispName = "localhost";
            agentIp =  "127.0.0.1";
            try {
                agentDispName = InetAddress.getLocalHost().getHostName();
                agentIp = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        templateMap.put("~topheading~", topHeader);
        templateMap.put("~AgentName~", FormatUtil.getString("eum.notification.agentname"));
        templateMap.put("~source~", agentDispName);
        templateMap.put("~AgentIp~", FormatUtil.getString("eum.notification.agentip"));
        templateMap.put("~AgentIpVal~", agentIp);
        templateMap.put("~Reason~", FormatUtil.getString("eum.notification.reason"));
        templateMap.put("~attribute~", reasonMsg);
        templateMap.put("~Time~", FormatUtil.getString("eum.notification.time"));
        templateMap.put("~date~", currentTime);
        templateMap.put("~mytable~",myTableVal );
        templateMap.put("~addinfo~", FormatUtil.getString("eum.notification.additionalinfo"));
        String prodName = FormatUtil.getString("product.name");
        String defMsg = FormatUtil.getString("eum.notification.defaultmessage", new String[]{prodName});
        templateMap.put("~userinfo~", defMsg);
        templateMap.put("~reportby~", FormatUtil.getString("eum.notification.reportby"));
        templateMap.put("~product name~", prodName);
        return templateMap;
    }

    /**
     * Returns the managed object's DISPLAYNAME, or null when no row exists or the query fails. If
     * several rows match, the last one read wins.
     */
    public static String getDisplayNameofMO(String resId) {
        ResultSet rs = null;
        String displayName = null;
        String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+resId;
        try {
            rs = cp.executeQueryStmt(query);
            while(rs.next()){
                displayName = rs.getString("DISPLAYNAME");
            }
        }  catch (SQLException e) {
            e.printStackTrace();
            return displayName;
        }finally{
            cp.closeStatement(rs);
        }
        return displayName;
    }

     /**
      * Deletes the agent's monitors first, then its rows in five tables in one batch; each delete
      * is also passed to addUpdateQueryToFile. If monitor deletion reports failure, the agent rows
      * are kept and false is returned.
      */
     public static boolean deleteAgent(Long agentId) {
        boolean toreturn=true;
        Statement todelete=null;
        try {
            boolean deleteMonitors=deleteMonitorsAssociated(agentId);
            if (deleteMonitors) {
                todelete = cp.getConnection().createStatement();
                todelete.addBatch("delete from AM_RBMAGENTDATA where AGENTID=" + agentId);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTDATA where AGENTID=" + agentId);
                todelete.addBatch("delete from EUMAGENT_METRACKDATA where AGENTID=" + agentId);
                EnterpriseUtil.addUpdateQueryToFile("delete from EUMAGENT_METRACKDATA where AGENTID=" + agentId);
                todelete.addBatch("delete from AM_RBMAGENTSCHEDULE where AGENTID=" + agentId);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTSCHEDULE where AGENTID=" + agentId);
                todelete.addBatch("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID=" + agentId);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID=" + agentId);
                todelete.addBatch("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID=" + agentId);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID=" + agentId);
                todelete.executeBatch();
                todelete.clearBatch();
            } else {
                toreturn=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            toreturn = false;
        }finally{
            try{
                todelete.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return toreturn;
    }

    /**
     * Deletes every child monitor mapped to the agent, grouped by type for
     * DataCollectionDBUtil.deleteMonitor. Then it deletes each parent whose children are all in
     * that set, and keeps any parent with another child. Returns true unless the main query or a
     * delete throws.
     */
    public static boolean deleteMonitorsAssociated(Long agentId) {
        boolean flag=false;
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        ArrayList monitorList=new ArrayList();
        HashMap resTypeVsres=new HashMap();
        String type=null;
        ArrayList parentList=new ArrayList();
        ArrayList childList=new ArrayList();
        HashMap parentVsType=new HashMap();
        try {
            String query = "select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID=" + agentId;
            rs=cp.executeQueryStmt(query);
            while(rs.next()){
                type=rs.getString("TYPE");
                if(resTypeVsres.containsKey(type)){
                    monitorList=(ArrayList)resTypeVsres.get(type);
                    monitorList.add(rs.getString("CHILDID"));
                }else{
                    monitorList=new ArrayList();
                    monitorList.add(rs.getString("CHILDID"));
                    resTypeVsres.put(type, monitorList);
                }
                parentList.add(rs.getLong("PARENTID"));
                childList.add(rs.getLong("CHILDID"));
                parentVsType.put(rs.getLong("PARENTID"), type);
            }

            if(!resTypeVsres.isEmpty()){
                Set dataset=resTypeVsres.keySet();
                Iterator it=dataset.iterator();
                ResultSet rs1=null;
                ArrayList parentWithOtherChild=new ArrayList();
                // Example: parent 10 has children 11 and 12, and only 11 is mapped to this agent.
                // 12 is outside childList, so 10 lands in parentWithOtherChild and is not deleted.
                query="select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+com.adventnet.appmanager.util.Constants.getCondition("PARENTID",new Vector(parentList))+" and "+com.adventnet.appmanager.util.Constants.getNotCondition("CHILDID",new Vector(childList));
                try{
                    rs1=cp.executeQueryStmt(query);
                    while(rs1.next()){
                         parentWithOtherChild.add(rs1.getLong("PARENTID"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    cp.closeStatement(rs1);
                }

                while(it.hasNext()){
                    type=(String)it.next();
                    monitorList=(ArrayList)resTypeVsres.get(type);
                    Properties p=new Properties();
                    String resourceids[]=new String[monitorList.size()];
                    monitorList.toArray(resourceids);
                    DataCollectionDBUtil.deleteMonitor(resourceids, p, type);
                 }
                Iterator parents=parentList.iterator();
                while(parents.hasNext()){
                    long parentid=(Long)parents.next();
                    if(!parentWithOtherChild.contains(parentid)){
                        Properties p=new Properties();
                        String id[]=new String[1];
                        id[0]=String.valueOf(parentid);
                        type=(String)parentVsType.get(parentid);
                        DataCollectionDBUtil.deleteMonitor(id, p, type);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }finally{
            cp.closeStatement(rs);
        }
        flag=true;
        return flag;
    }

    /**
     * Returns true when the stored IP differs from the request's IP, ignoring case. It also
     * returns true when the agent row is missing or the query fails, and false only on a match.
     */
    private static boolean isSameAgentWithDiffIp(int id,String agentIpFromRequest) {
        boolean ipDiffers=true;
        ResultSet agentRs=null;
        try {
           agentRs=cp.executeQueryStmt("select AGENTIP from AM_RBMAGENTDATA where AGENTID="+id);
           if(agentRs.next() && agentIpFromRequest.equalsIgnoreCase(agentRs.getString(1))){
              ipDiffers=false;
           }
        } catch (SQLException e) {
            e.printStackTrace();
            return ipDiffers;
        } finally {
            cp.closeStatement(agentRs);
        }
        return ipDiffers;
    }

    /**
     * Stores one result row for a child monitor in its type's current scalar table, then applies
     * thresholds. Availability comes from script_availability. Per-attribute thresholds run only
     * when that value is 1, and root-cause analysis on health runs last. Without
     * script_availability no threshold runs, and the analysis uses time 0.
     */
    public void insertChildData(String resourceId, Hashtable prop) throws Exception {
        int resId=Integer.parseInt(resourceId);
        String monType=DBUtil.getTypeName(resId);
        String tableName=ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType);
        new ConfDataCollector();
        HashMap<String, String> attributeMap=ConfDataCollector.parseAttributes(resId,new ArrayList(), new Properties(), monType);
        // resultData keys become column names: resourceid, collectiontime, responsetime, and each
        // parsed attribute present in prop.
        Properties resultData = getEndData(attributeMap, prop);
        String insertQuery = getQuery( resultData, attributeMap,tableName);
        AMLog.logEUMInfo("[AgentUtil] : insertChildData() : insertQuery: "+insertQuery);
        cp.executeUpdateStmt(insertQuery);
        int availability = 1;

        int availabilityId = DBUtil.getAttributeId(monType, "Availability");
        int healthId= DBUtil.getAttributeId(monType, "Health");
        long dataCollectionTime = 0;
        if ( prop.get("script_availability") != null) {
            availability =Integer.parseInt((String) prop.get("script_availability"));
            dataCollectionTime=Long.parseLong(resultData.getProperty("collectiontime"));
            new AMThresholdApplier().applyThreshold(resId, availabilityId, availability, dataCollectionTime);
            if (availability == 1) {
                applyThresholdForAttributes(resId, monType, dataCollectionTime, resultData);
            }
        }
        new AMRCAnalyser().applyRCA(resId, healthId, dataCollectionTime);
    }

    /**
     * Attributes known to the type, whose id is not -1, are checked numerically when the value
     * parses as a long, and by pattern match otherwise. '42' goes to applyThreshold, while '12.5'
     * or 'OK' go to applyPatternMatcher. A failure on one attribute does not stop the others.
     */
    private void applyThresholdForAttributes(int resId, String monType, long dataCollectionTime, Properties resultData) {
        Set<String> keys = resultData.stringPropertyNames();
        for(String key: keys) {
            try {
                int attributeId = DBUtil.getAttributeId(monType, key);
                if (attributeId != -1) {
                    try {
                        long valueForValidation = Long.parseLong(resultData.getProperty(key));
                        new AMThresholdApplier().applyThreshold(resId, attributeId, valueForValidation, dataCollectionTime);
                    } catch (NumberFormatException e) {
                        new AMThresholdApplier().applyPatternMatcher(resId, attributeId, resultData.getProperty(key), dataCollectionTime, "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces insert into T (cols) values (vals). getColumn and getColumnValue iterate the same
     * unchanged Properties, so columns and values line up.
     */
    private String getQuery( Properties resultData, HashMap<String, String> attributeMap, String tableName) {
        StringBuffer toReturn=new StringBuffer();
        toReturn.append("insert into ").append(tableName).append(" ");
        toReturn.append(getColumn(resultData)).append(" values ");
        toReturn.append(getColumnValue(resultData,attributeMap) );
        return toReturn.toString();
    }

    private String getColumnValue( Properties resultData,HashMap<String, String> attributeMap) {
        StringBuffer toReturn=new StringBuffer();
        Iterator keys = resultData.keySet().iterator();
        toReturn.append("(");
        if (keys.hasNext()) {
            String key =(String) keys.next();
            toReturn.append(handleDataType(resultData.getProperty(key), attributeMap.get(key)));
            while (keys.hasNext()) {
                key = (String) keys.next();
                toReturn.append(",").append(handleDataType(resultData.getProperty(key),attributeMap.get(key)));
            }
        }
        toReturn.append(")");
        return toReturn.toString();
    }

    /**
     * Only attributes typed 'string' are quoted. Keys missing from attributeMap, such as
     * resourceid or collectiontime, get a null type and are written bare, e.g. 5 versus 'abc'.
     */
    private String handleDataType(String data,String dataType){
        StringBuffer toReturn=new StringBuffer();
        if ("string".equalsIgnoreCase(dataType)) {
            toReturn.append("'").append(data).append("'");
        }else {
            toReturn.append(data);
        }
        return  toReturn.toString();
    }

    private String getColumn( Properties resultData) {
        StringBuffer toReturn=new StringBuffer();
        Iterator iterator= resultData.keySet().iterator();
        toReturn.append("(");
        if(iterator.hasNext()) {
            toReturn.append(escapeColumn((String) iterator.next()));
            while (iterator.hasNext()) {
                String columnName = (String) iterator.next();
                toReturn.append(",").append(escapeColumn(columnName));
            }
        }
        toReturn.append(")");
        return toReturn.toString();
    }

    /**
     * Wraps the column name in the database-specific quote character from DBQueryUtil.
     */
    private Object escapeColumn(String columnName) {
        String specialCharater=DBQueryUtil.getSpecialCharToAppend();
        return (specialCharater+columnName+specialCharater);
    }

    /**
     * Renames mid, ct and script_responsetime to resourceid, collectiontime and responsetime. It
     * then copies each attribute name from attributeMap that has a non-null value in prop.
     */
    private Properties getEndData(HashMap<String, String> attributeMap,Hashtable prop) {
        Properties toReturn=new Properties();
         if(prop.get("mid")!=null)
             toReturn.setProperty("resourceid", (String) prop.get("mid"));
              if(prop.get("ct")!=null)
             toReturn.setProperty("collectiontime", (String) prop.get("ct"));

         if(prop.get("script_responsetime")!=null)
             toReturn.setProperty("responsetime", (String) prop.get("script_responsetime"));
         Iterator<String> iterator =attributeMap.keySet().iterator();
         while(iterator.hasNext()){
             String key=iterator.next();
             if(prop.get(key)!=null)
             toReturn.setProperty(key, (String) prop.get(key));
         }
        return toReturn;
    }
    /**
     * Returns AGENTNAME, or null when no row exists. SQL errors are rethrown after the statement
     * is closed.
     */
    public static String getAgentName(int agentId) throws SQLException {
        ResultSet result=null;
        try {
            result = cp.executeQueryStmt("select AGENTNAME from AM_RBMAGENTDATA where AGENTID=" + agentId);
            if(!result.next())
               return null;
            return result.getString("AGENTNAME");
        } catch (SQLException se) {
            throw se;
        } finally {
            cp.closeStatement(result);
        }
    }

    public String getSeleniumScript(String resourceid) throws IOException, FileNotFoundException  {
        return new RealBrowserUtil().getSeleniumScript(resourceid);
    }

    /**
     * An IOException is logged and not passed on.
     */
    public void saveImageInDisk(HttpServletRequest request) {
        try {
            new RealBrowserUtil().saveImageInDisk(request);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Returns parents and children alike.
     */
    public static List<String> getMonitorsAssociatedToAgent(long agentId) {
        return getMonitorsAssociatedToAgent(agentId, false);
    }

    /**
     * Lists the agent's child monitors and their parents as id strings. Parents that also have a
     * child outside this agent's set are removed from the parent list. With onlyChildMonitors only
     * children are returned; otherwise parents come first, followed by children.
     */
    public static List<String> getMonitorsAssociatedToAgent(long agentId, boolean onlyChildMonitors) {
        List<String> resIds = new ArrayList<>();
        ResultSet rs = null;
        List<String> parentList = new ArrayList<String>();
        List<String> childList = new ArrayList<String>();
        try {
            String query = "select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID=" + agentId;
            rs=cp.executeQueryStmt(query);
            while(rs.next()){
                parentList.add(String.valueOf(rs.getInt("PARENTID")));
                childList.add(String.valueOf(rs.getInt("CHILDID")));
            }
            cp.closeResultSet(rs);

            query="select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+com.adventnet.appmanager.util.Constants.getCondition("PARENTID",new Vector(parentList))+" and "+com.adventnet.appmanager.util.Constants.getNotCondition("CHILDID",new Vector(childList));
            rs = cp.executeQueryStmt(query);
            while (rs.next()) {
                parentList.remove(rs.getString("PARENTID"));
            }
         } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cp.closeResultSet(rs);
        }
        if(onlyChildMonitors)
            resIds.addAll(childList);
        else {
            resIds.addAll(parentList);
            resIds.addAll(childList);
        }
        return resIds;
    }
    /**
     * Makes a new key of 'EUM' plus 32 alphanumeric characters from AMSecurityUtil and stores it
     * encrypted in the DBPOLL row keyed EUM. Only after that does it update the in-memory key that
     * isValidAPIKey checks. If anything throws, it returns an empty string, and a failed update
     * leaves the cached key as it was.
     */
    public static String regenerateEUMAPIKey(){
         String key="";
         try {
            String EUMAPIKey = "EUM".concat(com.adventnet.appmanager.util.AMSecurityUtil.getAlphaNumericValue(32));
            String query = "UPDATE DBPOLL SET VALUESTRING = "+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(EUMAPIKey)+"'","'"+Constants.ENCODEKEY+"'") + "WHERE KEYSTRING='EUM'";
            cp.executeUpdateStmt(query);
            Constants.setEUMAPIKey(EUMAPIKey);
            key=EUMAPIKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
     /**
      * Requires an exact, case-sensitive match with the current key; null never matches.
      */
     public static boolean isValidAPIKey(String key){
        boolean isValidKey = false;
        if (key != null && key.equals(Constants.getEUMAPIKey())) {
          isValidKey = true;
        }
        return isValidKey;
     }

     /**
      * Serializes a DOM element with an identity transform. A null element or a transform error
      * gives an empty string.
      */
     public static String convertXMLElementToString(Element xmlEle) {
         String toReturn = "";
         if(xmlEle != null) {
             try {
                 TransformerFactory transformerFactory = TransformerFactory.newInstance();
                 Transformer transformer = transformerFactory.newTransformer();
                 DOMSource source = new DOMSource(xmlEle);
                 StreamResult result = new StreamResult(new StringWriter());
                 transformer.transform(source, result);
                 toReturn = result.getWriter().toString();
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
         }
         return  toReturn;
     }
}
