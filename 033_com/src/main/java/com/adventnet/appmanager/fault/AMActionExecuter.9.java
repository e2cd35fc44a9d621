package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Looks up the actions mapped to an alert and fills a message table and a map of substitution
 * values for each one. It then runs each action, or sends all consolidated ones together at the
 * end.
 */
public class AMActionExecuter {

    public static void executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime) throws Exception  {

        // A null action list means the actions come from the mapping table for this resource,
        // attribute and severity.
        executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, null);
    }

    public static void executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs) throws Exception  {

       // An alert ID of -1 is only copied into the ALERTID value and the log lines. No lookup
       // depends on it.
       executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, actionIDs, -1);
    }

    public static Hashtable executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs, int alertID, boolean fromPolicy) throws Exception  {
        return executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, actionIDs, alertID, fromPolicy, null);
    }

    public static Hashtable executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs, int alertID, boolean fromPolicy, String strValueForValidation) throws Exception
    {
        return executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, actionIDs,alertID, fromPolicy,strValueForValidation,null);
    }

    public static void executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, Properties configData) throws Exception {
        // An alertModTime of -1 makes DATE use the current time and makes STATUSFROM use the
        // MODTIME of the Alert row, if one exists.
        executeAction(nResourceID, nAttributeID, severity, strMessage, -1L, null, -1, false, null, configData);
    }


    /**
     * Returns the response of the last action run, or of the consolidated send. It returns an
     * empty table when actions are off globally, when no action matches, or when the monitor's
     * action status is "0" before any action has run.
     */
    public static Hashtable executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs, int alertID, boolean fromPolicy, String strValueForValidation, Properties configData) throws Exception
    {

        ArrayList<String> filelist=new ArrayList<String>();
        HashMap<String,String> fileVsName=new HashMap<String,String>();
        try{
            // Files are collected only for attribute 8110, or for 8111 when the message contains
            // "RBM Error", and never for an EUM parent. Any failure here, including a missing
            // collectionTime property, is caught and leaves the file list empty.
            if((nAttributeID == 8110 || (nAttributeID == 8111 && strMessage.contains("RBM Error"))) && !DBUtil.isEUMParent(String.valueOf(nResourceID))) {
                // Without configData the time is "-1", which fails the positive check below, so no
                // files are attached.
                String collectionTime = (configData!=null)?configData.getProperty("collectionTime"):"-1";
                AMLog.logRBMDebug("AMActionExecuter : Entity : "+nResourceID+"_"+nAttributeID+" : Data collection time : "+collectionTime);
                long dcTime = Long.parseLong(collectionTime);
                if(dcTime > 0){
                    filelist = RealBrowserUtil.getRBMFiles(nResourceID, dcTime,fileVsName);
                }
            }
        }catch(Exception e){
            AMLog.logRBMDebug("AMActionExecuter : Entity : "+nResourceID+"_"+nAttributeID+" : Exception occured :: "+e.getMessage());
            e.printStackTrace();
        }
        Hashtable actionResponse = new Hashtable();
        Properties tempProp = null;
        	// The cap applies before the additional info is inserted, so the final message can be
        	// longer than 5000 characters.
        	if(strMessage != null && strMessage.length() > 5000) {
        		StringBuilder sLoggerMsg = new StringBuilder("AMAlertListener : Message for severity truncated to 5000 characters for severity: ");
        		sLoggerMsg.append(severity).append(", entity: ").append(nResourceID).append("_").append(nAttributeID).append(", ");
        		sLoggerMsg.append(" alert time: ").append(new Date(alertModTime).toString());
        		sLoggerMsg.append(" and alertID : ").append(alertID);
                AMLog.logActionInfo(sLoggerMsg.toString());
        		strMessage = strMessage.substring(0, 5000);
        	}
        	ArrayList<Integer> dependentList = null;
        	// This list is only checked for null. A non-null value means the resource's other
        	// real-time attribute values are appended.
        	ArrayList<Integer> attrDependentMap = AMAttributesCache.getResourceRealTimeValues(nAttributeID);
        	StringBuffer strBufferForAdditionalInfo = new StringBuffer();
        	try {
        		if(attrDependentMap != null) {
        			HashMap<Integer, HashMap<String, String>> obj = AMAttributesCache.getRealTimeAttrValues(nResourceID);
    				Map<Integer, HashMap<String, String>> map = obj;
    				if(map != null) {
    					strBufferForAdditionalInfo.append(FormatUtil.getString("mailserver.config.additionalInfoHeading"));
        				for (Map.Entry<Integer, HashMap<String, String>> entry : map.entrySet()) {
        					// The alerting attribute itself is left out, and so are entries with
        					// no value. A missing unit becomes an empty string.
        					if( entry.getKey() != nAttributeID && entry.getValue().get("value") != null) {
        						strBufferForAdditionalInfo.append(entry.getValue().get("displayName") + " : " + entry.getValue().get("value") + " " + (entry.getValue().get("unit") != null ? entry.getValue().get("unit") : "")+ "<br>");
        					}
        				}
        			}
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        	}

        	// From here on strMessage must not be null. The extra info is spliced in after the "]"
        	// of the first "]<br>". Example: "A [x]<br>B" becomes "A [x]" + info + "<br>B".
        	int index = strMessage.indexOf("]<br>");
        	if(index != -1) {
        		strMessage = strMessage.substring(0, index+1) + strBufferForAdditionalInfo.toString() + strMessage.substring(index+1);
        	}
            new Hashtable();
            boolean issnapshot = false;
            String monitorName = "";
        	ArrayList tempList = new ArrayList();
        	tempList.add(nResourceID+"");
        	// The last-alert time is recorded even when actions are disabled.
        	AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
            if (FaultUtil.ACTIONS_ENABLED) {
                String alarmMessage = null;
                // This drops the first 23 characters, the length of the phrase, wherever the
                // phrase was found. The result is not trimmed, unlike the other branch.
                if (strMessage.indexOf("Resource not available.")!=-1) {
                    alarmMessage = strMessage.substring("Resource not available.".length())+"<br>";
                }
                else {
                    alarmMessage = strMessage.trim()+" <br>";
                }
                HashMap dollarValues = new HashMap(11);
                HashMap resultActionHash = new HashMap();
                String query = "select AM_ManagedObject.RESOURCENAME RESNAME, "+
                        "AM_ManagedObject.DISPLAYNAME RESDISPNAME,"+
                        "AM_ManagedObject.TYPE as TYPE,"+
                        "AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, "+
                        "AM_ATTRIBUTEACTIONMAPPER.ACTIONID ACTIONID,AM_ACTIONPROFILE.TYPE ACTIONTYPE,AM_ManagedObject.TYPE RESTYPE " +
                        "from AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES, AM_ManagedObject,AM_ACTIONPROFILE "+
                        " where AM_ATTRIBUTEACTIONMAPPER. ID="+nResourceID+"  and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE = "+nAttributeID+" and AM_ATTRIBUTEACTIONMAPPER.SEVERITY =" +severity+
                        " and AM_ATTRIBUTEACTIONMAPPER. ID=AM_ManagedObject.RESOURCEID and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID";

                // With explicit IDs the severity filter and the mapping table are bypassed. Each
                // listed profile is cross-joined with the resource's attribute row. Example: a
                // list [3, 7] prints as "[3, 7]", and the brackets are stripped to "3, 7" for the
                // IN clause.
                if(actionIDs != null){
                    query = "select AM_ManagedObject.RESOURCENAME RESNAME, "+
                        "AM_ManagedObject.DISPLAYNAME RESDISPNAME," +
                        "AM_ManagedObject.TYPE as TYPE," +
                        "AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, "+
                        "AM_ACTIONPROFILE.ID ACTIONID,AM_ACTIONPROFILE.TYPE ACTIONTYPE,AM_ManagedObject.TYPE RESTYPE " +
                        " from AM_ManagedObject " +
                         " join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE "+
                         "cross join AM_ACTIONPROFILE "+
                        "where AM_ManagedObject.RESOURCEID="+nResourceID+" and AM_ATTRIBUTES.ATTRIBUTEID="+nAttributeID+" and AM_ACTIONPROFILE.ID in ("+actionIDs.toString().substring(1, actionIDs.toString().length() - 1)+")";
                }
                // Removes ticket mappings that are no longer valid for this entity
                if(APMHelpDeskUtil.isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()) {
                    APMHelpDeskUtil.deleteTicketMappingForInvalidTickets(nResourceID,nAttributeID,severity);
                }
                // Rows are keyed by ACTIONID, so each action runs at most once. The map is a
                // HashMap, so actions run in no fixed order.
                resultActionHash = DBUtil.getResultInHashMap(query,"ACTIONID",null,false);
                Iterator it = null;
                Hashtable constable = new Hashtable();
                StringBuffer consactionids = new StringBuffer();
                // Read once per call, so every action in the loop sees the same setting.
                boolean isConsolidatedMailChecked = DBUtil.getGlobalConfigValueasBoolean("ConsolidatedMail");
                for (it=resultActionHash.values().iterator() ;it.hasNext();){
                    HashMap resultHash = (HashMap)it.next();
                    int actionTypeInt = Integer.parseInt((String)resultHash.get("ACTIONTYPE"));
                    // For ticket types 17 and 19 a duplicate is skipped when there is no cached
                    // alert info, or when the previous severity equals the current one. It is kept
                    // only when the severity changed.
                    if((actionTypeInt == 17 || actionTypeInt == 19) && ExecuteSDPTicketAction.isDuplicateTicket(nResourceID, nAttributeID, severity)){
                    	Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(nResourceID +"_"+ nAttributeID);
                    	if(alertInfo == null || alertInfo.get("PREVIOUSSEVERITY").intValue() == severity){
                    		AMLog.logActionInfo("AMActionExecuter : Duplicate ticket. Not generating ticket for action: actionType:" + actionTypeInt + ", entity:" + nResourceID + "_" + nAttributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + strMessage);
                    		continue;    
                    	} else {
                    		AMLog.logActionInfo("AMActionExecuter : Seems like a Duplicate ticket. However, Previous Severity "+alertInfo.get("PREVIOUSSEVERITY")+" and Current Severity "+alertInfo.get("SEVERITY")+" are different. Hence proceeding with actionType:" + actionTypeInt + ", entity:" + nResourceID + "_" + nAttributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + strMessage);
                    	}
                    }
                    // On the admin server, action type 1 for resource IDs at or above RANGE is
                    // skipped unless the owning server is listed in
                    // am.mailFromAdmin.forSelectedMAS, or the call comes from a policy. The server
                    // number is the ID divided by RANGE. Example: with RANGE r, IDs from 2r to
                    // 3r-1 belong to server 2.
                    if(Integer.parseInt((String)resultHash.get("ACTIONTYPE"))==1 && EnterpriseUtil.isAdminServer() && nResourceID >= EnterpriseUtil.RANGE) {
                    	String masIDsforEmailFromAdmin = DBUtil.getGlobalConfigValue("am.mailFromAdmin.forSelectedMAS");
                    	List<String> masList = Arrays.asList(masIDsforEmailFromAdmin.split(","));
                    	int serverId = nResourceID / EnterpriseUtil.RANGE;
                    	if (!masList.contains(String.valueOf(serverId)) && !fromPolicy) {
                    		AMLog.logActionInfo("EMAIL NOT TRIGGERED FOR RESID:" + nResourceID);
                    		continue; //EMAIL WILL BE TRIGGERED FROM ADMIN SERVER (PARENT SERVER) ONLY FOR CONFIGURED MAS
                    	}
                    	AMLog.logActionInfo("EMAIL WILL ALSO BE SENT FROM ADMIN FOR RESOURCEID:"+nResourceID);                	
                    }
                    // This display name may be replaced below by the name found in tempProp.
                    monitorName = String.valueOf(resultHash.get("RESDISPNAME"));
                    dollarValues.put("ATTRIBUTE",FaultUtil.getString(String.valueOf(resultHash.get("ATTRDISPNAME"))));
                    dollarValues.put("SEVERITYASNUMBER",""+severity);
                    // Attribute 721 uses the whole message with HTML tags removed. Other
                    // attributes go through getRCAMessage first.
                    if(nAttributeID == 721) {
                    	String rcaPlainText = FormatUtil.findAndReplaceHTMLTags(strMessage);
                    	dollarValues.put("RCAMESSAGE", rcaPlainText);
                    	dollarValues.put("RCAMSG_PLAINTEXT", rcaPlainText);
                        dollarValues.put("SHORT_MESSAGE", getRCATruncatedMessage(rcaPlainText));
                    } else {
                    	dollarValues.put("RCAMESSAGE", getRCAMessage(strMessage));
                    	String rcaPlainText = getRCAMessagePlainText(strMessage);
                    	dollarValues.put("RCAMSG_PLAINTEXT", rcaPlainText);
                        dollarValues.put("SHORT_MESSAGE", getRCATruncatedMessage(rcaPlainText));
                    }
                    dollarValues.put("attributeID", ""+nAttributeID);
                    dollarValues.put("ALERTID", ""+alertID);
                    dollarValues.put("ENTITY", nResourceID+"_"+nAttributeID);
                    String sevAsString = "";
                    // ATTRTYPE 1 gives Down/Up and other types give Critical/Clear. Severity 4 is
                    // always Warning, and any other severity leaves SEVERITY empty.
                    if (severity==1) {
                        if( Integer.parseInt((String)resultHash.get("ATTRTYPE"))==1){
                            sevAsString="Down";
                        }
                        else{
                            sevAsString = "Critical";
                        }
                    }
                    else if (severity==4) {
                        sevAsString = "Warning";
                    }
                    else if (severity==5) {
                        if( Integer.parseInt((String)resultHash.get("ATTRTYPE"))==1){
                            sevAsString="Up";
                        }
                        else{
                            sevAsString = "Clear";
                        }
                    }
                    dollarValues.put("SEVERITY",sevAsString);

                    String resourceType = String.valueOf(resultHash.get("RESTYPE"));
                    String hostName=null;
                    // For URL types, HOSTNAME starts as the resource name. For UrlMonitor and
                    // UrlSeq it is replaced by the first non-HAI parent, together with that
                    // parent's target address.
                    if (resourceType.equals("UrlMonitor")||resourceType.equals("UrlEle")||resourceType.equals("UrlSeq")) {
                        dollarValues.put("URL", String.valueOf(resultHash.get("RESNAME")));
                        dollarValues.put("HOSTNAME", String.valueOf(resultHash.get("RESNAME")));
                        if (resourceType.equals("UrlMonitor") ||resourceType.equals("UrlSeq")){
                            String tempQuery = "select AM_ManagedObject.RESOURCENAME as NAME,TARGETADDRESS IPADD from AM_PARENTCHILDMAPPER,AM_ManagedObject,CollectData where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+nResourceID+" and TYPE !='HAI' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME";
                            ResultSet tempResult = null;
                            try {
                                tempResult = AMConnectionPool.executeQueryStmt(tempQuery);
                                if (tempResult.next()){
                                    dollarValues.put("HOSTNAME", tempResult.getString("NAME"));
                                    dollarValues.put("HOSTIP", tempResult.getString("IPADD"));
                                }
                            }catch (Exception ex1){
                                ex1.printStackTrace();
                            }finally{
                                AMConnectionPool.closeResultSet(tempResult);
                            }
                        }
                    }
                    String monitorType = resourceType;
                    String parentResID = null;
                    try {
                        // Child resources report "parentType --> type" and the parent's ID.
                        // Monitor-level resources, and failed lookups, keep the plain type and a
                        // null PARENTRESOURCEID.
                        boolean isParentResource = DBUtil.isMonitorLevelResource(resourceType);
                        if(!isParentResource) {
                            String[] parentResDetails = WinServiceActionUtil.getParentResourceDetails(String.valueOf(nResourceID), resourceType);
                            if(parentResDetails != null && parentResDetails.length >= 2){
                                monitorType = parentResDetails[1] + " --> " + resourceType ;
                                parentResID = parentResDetails[0];
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dollarValues.put("PARENTRESOURCEID",parentResID);
                    dollarValues.put("MONITORTYPE", monitorType);
                    
                    // For these server types the host is resolved and matched to a HOST monitor.
                    // That match feeds the server snapshot below.
                    if ((resourceType.equals("Tomcat-server")) || (resourceType.equals("MYSQL-DB-server")) || (resourceType.equals("WEBLOGIC-server"))|| (resourceType.equals("JBOSS-server")) 
                            ||(resourceType.equals("WEB-server"))|| (resourceType.equals("Apache-server"))|| (resourceType.equals("SMTP-server"))|| (resourceType.equals("POP-server")) 
                            ||(resourceType.equals("MAIL-server"))|| (resourceType.equals("ORACLE-DB-server")) || (resourceType.equals("SNMP"))|| (resourceType.equals("RMI"))|| (resourceType.equals("MSSQL-DB-server")) 
                            || (resourceType.equals("SYBASE-DB-server"))|| (resourceType.equals("DB2-server")) || (resourceType.equals("WebSphere-server")) || (resourceType.equals("JMX1.2-MX4J-RMI")) 
                            || (resourceType.equals("Port-Test")) || (resourceType.equals("TELNET")) || (resourceType.equals("Exchange-server")) || (resourceType.equals(".Net"))
                            || (resourceType.equals("ORACLE-APP-server")) || (resourceType.equals("JDK1.5"))) {
                                String q = "";
                                PreparedStatement ps = null ;
                                ResultSet r = null ;
                                String hostname = "";
                                String ipAddress = "";
                                if(ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)){
                                
                    		 // The helper is loaded by name and invoked as a static method, so the
                    		 // first argument to invoke is null.
                    		 Method method = Class.forName("com.adventnet.appmanager.server.framework.NewMonitorUtil").getDeclaredMethod("getArgsasProps", String.class,String.class);
                                 method.setAccessible(true);
                                 Properties prop  = (Properties)method.invoke(null,resourceType, String.valueOf(nResourceID));
                                                 hostname = prop.getProperty("host");
                                }else{
                                    q = "select InetService.TARGETNAME HOST from AM_ManagedObject,InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID="+nResourceID;
                                    ps = AMConnectionPool.getPreparedStatement(q);
                                    r = AMConnectionPool.executeQuery(ps);
                                    if (r.next()) {
                                        hostname = r.getString("HOST") ;
                                    }
                                }
                                try {
                                    // An address literal gets a reverse lookup to find its name. A
                                    // name gets a forward lookup to find its address. If the
                                    // lookup fails, ipAddress stays "" and hostname stays as read.
                                    if (IPV6Util.isValidAddressFormat(hostname)) {
                                        ipAddress = hostname;
                                        hostname = InetAddress.getByName(ipAddress).getHostName();
                                    } else {
                                        ipAddress = InetAddress.getByName(hostname).getHostAddress();
                                    }
                                } catch(Exception e) {
                                    AMLog.logActionInfo("Error while looking up " + e.getMessage());
                                    e.printStackTrace();
                                }
                                // This is a prefix match on either the name or the address, or an
                                // exact target address match. Example: "host1" also matches
                                // "host1.domain". Only the first row is used.
                                q = "select AM_ManagedObject.RESOURCENAME HOST from AM_ManagedObject INNER JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME AND COMPONENTNAME='HOST' WHERE (CollectData.RESOURCENAME LIKE ? OR TARGETADDRESS= ? OR CollectData.RESOURCENAME LIKE ?)" ;
                                ps = AMConnectionPool.getPreparedStatement(q);
                                ps.setString(1,hostname+"%");
                                ps.setString(2,ipAddress);
                                ps.setString(3,ipAddress+"%");
                                try {
                                    r = AMConnectionPool.executeQuery(ps) ;
                                    if (r.next()) {
                                        hostName = r.getString("HOST") ;
                                    }
                                    AMLog.logActionInfo("Server HostName from the Query:: "+ q +" IP and HostName:: "+ipAddress+" and "+hostname+" ResultSet:: "+hostName);
                                    if (resourceType.equals("JBOSS-server")) {
                                        ArrayList argsList =null;
                                        HashMap host_port = new HashMap();
                                        host_port.put("host", "HOST");
                                        host_port.put("port", "PORT");
                                        argsList = new ArrayList(host_port.keySet());
                                        Properties argsValues = null; 
                                        argsValues = DBUtil.getConfArgumentsValuesForID(resourceType,""+nResourceID,argsList);
                                        // A missing port is stored as the text "null", because of
                                        // the string concatenation.
                                        dollarValues.put("PORT",""+argsValues.getProperty("port"));
                                    }
                                    // Only ATTRTYPE 2 with Critical or Warning asks for a
                                    // snapshot. The flag is never reset, so it also holds for the
                                    // later actions in this loop.
                                    if (Integer.parseInt((String)resultHash.get("ATTRTYPE"))==2 && (sevAsString!=null &&(sevAsString.equals("Critical") || sevAsString.equals("Warning")))) {
                                        issnapshot = true;
                                        if (hostName != null) {
                                            try {
                                                // One chart object is reused for all three meters.
                                                // Each getCustomMeterChartAsJPG call renders the
                                                // value set just before it.
                                                DialChartSupport cm = new DialChartSupport();
                                                ChartInfo cinfo = new ChartInfo();
                                                RepairTables tables = new RepairTables();
                                                Properties server = tables.getValuesForHost(hostName);
                                                String cpuvalue = server.getProperty("cpuvalue");
                                                String memvalue = server.getProperty("memvalue");

                                                String diskvalue = server.getProperty("diskvalue");
                                                if(cpuvalue != null) {
                                                    cm.setValue(Long.parseLong(cpuvalue));
                                                    cinfo.setDataSet(cm);
                                                    cinfo.setHeight("90");
                                                    cinfo.setWidth("109");
                                                    String cpuimage = cinfo.getCustomMeterChartAsJPG();
                                                    dollarValues.put("cpuimage",cpuimage);
                                                }
                                                if(memvalue != null) {
                                                    cm.setValue(Long.parseLong(memvalue));
                                                    cinfo.setDataSet(cm);
                                                    cinfo.setHeight("90");
                                                    cinfo.setWidth("109");
                                                    String memimage = cinfo.getCustomMeterChartAsJPG();
                                                    dollarValues.put("memimage",memimage);
                                                }
                                                // A disk value of -1 means no disk chart. It is
                                                // still stored as "-1", and the HTML table checks
                                                // for that.
                                                if(diskvalue != null && Integer.parseInt(diskvalue) != -1) {
                                                    cm.setValue(Long.parseLong(diskvalue));
                                                    cinfo.setDataSet(cm);
                                                    cinfo.setHeight("90");
                                                    cinfo.setWidth("109");
                                                    String diskimage = cinfo.getCustomMeterChartAsJPG();
                                                    dollarValues.put("diskimage",diskimage);
                                                }
                                                // These keys are stored even when null, and the HTML
                                                // table tests them for null.
                                                dollarValues.put("cpuvalue",cpuvalue);
                                                dollarValues.put("memvalue",memvalue);
                                                dollarValues.put("diskvalue",diskvalue);
                                            } catch (Exception ed) {
                                                ed.printStackTrace();
                                            }
                                        }
                                    }
                                }catch (Exception ex2){
                                    ex2.printStackTrace();                                
                                }finally {
                                    AMConnectionPool.closeResultSetandPrepStmt(r,ps);
                                }
                            }
                    else if (resourceType.equals("Service")){
                        dollarValues.put("servicename",String.valueOf(resultHash.get("RESNAME")));
                        dollarValues.put("resourceid",String.valueOf(nResourceID));
                    }
                    // OBJECTNAME and OID come from the first data-collection row for this resource
                    // and attribute.
                    if ((resourceType.equals("WEBLOGIC-server"))|| (resourceType.equals("JBOSS-server")) || (resourceType.equals("SNMP"))|| (resourceType.equals("RMI")) 
                            || (resourceType.equals("WebSphere-server")) || (resourceType.equals("JMX1.2-MX4J-RMI")) || (resourceType.equals("SAP-CCMS"))) {
                        String tq = "select AM_CAM_DC_GROUPS.GROUPNAME OBJNAME,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME OID from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES " +
                                "where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and RESOURCEID="+nResourceID+" and ATTRIBUTEID="+nAttributeID ;
                        ResultSet t = null ;
                        try {
                            t = AMConnectionPool.executeQueryStmt(tq);
                            if (t.next()){
                                dollarValues.put("OBJECTNAME",t.getString("OBJNAME"));
                                dollarValues.put("OID",t.getString("OID"));
                            }
                        }catch (Exception ex3){
                            ex3.printStackTrace();
                        }finally {
                            AMConnectionPool.closeResultSet(t); 
                        }
                    }
                    // Loaded once per call and reused by every action, since the resource stays
                    // the same.
                    if (tempProp==null){
                        tempProp = FaultUtil.getMonitorName(tempList, true);
                    }
                    Map hostNameIpProp = new HashMap();
                    // Stop here when actions are disabled for this monitor
                    try {
                        // A status of "0" ends the whole call at once. Later actions in the loop
                        // and any pending consolidated send are not run.
                        if(tempProp.get((String)tempList.get(0)+"_actionstatus") != null) {
                           String actionstatus = (String)tempProp.get((String)tempList.get(0)+"_actionstatus");
                            if (actionstatus !=null && actionstatus.equals("0")){ 
                                AMLog.logActionInfo("AMActionExecuter : The Actions are disabled for resourceid_attribute :"+nResourceID+"_"+nAttributeID);
                                return actionResponse;
                            }
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    // When a map is cached for the resource, its name replaces monitorName. Its
                    // HOSTNAME and HOSTIP replace the earlier values only when they are not null.
                    if(tempProp.get((String)tempList.get(0)) != null) {
                        try {
                            if(tempProp.get((String)tempList.get(0)) instanceof Map) {
                                hostNameIpProp = (Map) tempProp.get((String)tempList.get(0));
                                monitorName = (String) hostNameIpProp.get((String)tempList.get(0));
                                String dollarHostName = (String)hostNameIpProp.get("HOSTNAME");
                                String dollarHostIp = (String)hostNameIpProp.get("HOSTIP");
                                if(dollarHostName != null) {
                                    dollarValues.put("HOSTNAME", dollarHostName);
                                }
                                if(dollarHostIp != null) {
                                    dollarValues.put("HOSTIP", dollarHostIp);
                                }
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int actionID = Integer.parseInt((String)resultHash.get("ACTIONID"));
                    int actionType = Integer.parseInt((String)resultHash.get("ACTIONTYPE"));
                    Hashtable table = new Hashtable();
                    String htmlmessage=null;
                    String monitorPageURL = AlarmsOneUtil.getMonitorPageURL(nResourceID+"_"+nAttributeID);
                    String message=null;
                    String shortmessage=null;
					// Types outside this list get their messages built in the branches below.
					// Types in the list use the template variants in the else part. A type outside
					// the list that matches no branch leaves the table without messages.
					if (actionType != 1 && actionType != 7 && actionType != 8 && actionType != 9
							&& actionType != 101 && actionType != 102 && actionType != 103
							&& actionType != 201 && actionType != 202 && actionType != 203
							&& actionType != 801 && actionType != 802 && actionType != 803
							&& actionType != 601 && actionType != 602 && actionType != 603
							&& actionType != 26 && actionType != 27
							&& actionType != 701 && actionType != 702 && actionType != 703
							&& actionType != 301 && actionType != 302 && actionType != 303
							&& actionType != 401 && actionType != 402 && actionType != 403
							&& actionType != 501 && actionType != 3) {
                    if(actionType==10)
                    {
                        htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                        table.put("htmlmessage", htmlmessage);
                        message= getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1);
                        table.put("message", message);
                        shortmessage=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        table.put("shortmessage",shortmessage);
                        table.put("resId", nResourceID);
                        table.put("TTIME", alertModTime);
                    }
                    else if (actionType==4)
                    {
                        htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                        table.put("htmlmessage", htmlmessage);
                        message= getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1);
                        table.put("message", message);
                        shortmessage=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        table.put("shortmessage",shortmessage);
                        table.put("resId", nResourceID);
                        table.put("TTIME", alertModTime);
                    }
                    else if (actionType==2||actionType==5||actionType==20)
                    {
                        message=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        // With the flag set, the short message is replaced by the full default
                        // message template.
                        if(FaultUtil.APPEND_FULL_INFO_TO_SMS){
                            message = getMessage(FaultUtil.getDefaultMessageTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")), nResourceID, 5);
                        }
                        table.put("message", message);
                    }
                    else if(actionType == 14 || actionType == 15 || actionType == 16 || actionType == 22 || actionType == 23 || actionType == 24) {
                        htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")),  String.valueOf(resultHash.get("RESDISPNAME")),  String.valueOf(resultHash.get("ATTRDISPNAME")),alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID);
                        htmlmessage= FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
                        table.put("htmlmessage", htmlmessage);
                        message= getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")),  String.valueOf(resultHash.get("RESDISPNAME")),  String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID);
                        message=FormatUtil.findReplace(message, "~monitorurlvalue~", monitorPageURL);
                        table.put("message", message);
                        shortmessage=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        table.put("shortmessage",shortmessage);
                        table.put("resId", nResourceID);
                        table.put("TTIME", alertModTime);
                        AMLog.logActionInfo("message for amazon : "+htmlmessage);
                        AMLog.logActionInfo("AMActionExecuter : message for amazon :"+htmlmessage);
                    }
                    else if (actionType == 6 || actionType == 17 || actionType == 18 || actionType == 19)
                    {
                        htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                        table.put("htmlmessage", htmlmessage);
                        message= getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1);
                        // The plain-text message drops the monitor URL placeholder together with
                        // its arrow, while the HTML message keeps whatever the template holds.
                        // This branch puts no TTIME.
                        message=FormatUtil.findReplace(message, "-> ~monitorurlvalue~","");
                        table.put("message", message);
                        shortmessage=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        table.put("shortmessage",shortmessage);
                         table.put("resId", nResourceID);
                    }
                    }
                    else
                    {
                        htmlmessage=null;
                        // The last argument selects the template variant. Types 1, 26 and 27 fall
                        // through to the plain call.
                        if(actionType == 7 || actionType == 8 || actionType == 9)
                        {
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID,7);
                        }
                        else if(actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201
                                || actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802
                                || actionType == 803 || actionType == 601 || actionType == 602 || actionType == 603
                                || actionType == 701 || actionType == 702 || actionType == 703)
                        {
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID,101);
                        }
                        else if(actionType == 301 || actionType == 302 || actionType == 303)
                        {
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID,301);
                        }
                        else if(actionType == 401 || actionType == 402 || actionType == 403)
                        {
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID,401);
                        }
                        else if(actionType == 501)
                        {
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID,501);
                        }
                        else if(actionType == 3)
                        {
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID,3);
                        }
                        else{
                            htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID);
                        }

                        //Server Snapshot
                        boolean isInline = true;
                        // A missing ServerSnapshot row, or a failed read, leaves the inline
                        // snapshot on. A stored value other than "true" turns it off.
                        try {
                            String inlinequery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='ServerSnapshot'";
                            String val = "true";
                            ResultSet set = null ;
                            try {
                                set = AMConnectionPool.executeQueryStmt(inlinequery);
                                if (set.next()) {
                                    val = set.getString("VALUE");
                                }
                                if (val != null && val.equalsIgnoreCase("true")) {
                                    isInline = true;
                                }
                                else {
                                    isInline = false;
                                }
                            }catch (Exception ex3){
                                ex3.printStackTrace();
                            }finally {
                                AMConnectionPool.closeResultSet(set);
                            }
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // The cid names in the img tags must match the table keys used for the
                        // images below. Images are put only when their chart exists.
                        if(issnapshot && isInline){

                            String htmltable =  "<table border='0' cellpadding='5' cellspacing='0' width='100%'>"+
                                            " <tr> <td  bgcolor='#AAAAAA' colspan='4'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("am.webclient.serversnapshot.heading")+"-"+(String)dollarValues.get("HOSTNAME")+"<b></font></td></tr>";
                            String cpugraph,memgraph,diskgraph;
                            if((String)dollarValues.get("cpuvalue") != null) {
                                htmltable = htmltable + "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization")+"-"+(String)dollarValues.get("cpuvalue")+"%<b></font></td>";
                            } else {
                                htmltable = htmltable + "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization")+"</b></font></td>";
                            }
                            if((String)dollarValues.get("memvalue") != null) {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading")+"-"+(String)dollarValues.get("memvalue")+"%</b></font></td>";
                            } else {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading")+"</font></b></td>";
                            }
                            if((String)dollarValues.get("diskvalue") != null && !((String)dollarValues.get("diskvalue")).equals("-1")) {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization")+"-"+(String)dollarValues.get("diskvalue")+"%</b></font></td></tr>";
                            } else {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization")+"</b></font></td></tr>";
                            }
                            cpugraph = (String)dollarValues.get("cpuimage");
                            memgraph = (String)dollarValues.get("memimage");
                            diskgraph = (String)dollarValues.get("diskimage");
                            
                            if(cpugraph != null) { 
                                htmltable = htmltable + "<tr><td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.part.cpu.logo@adventnet.com\"/></td>";
                            } else {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";
                            }                        
                            if(memgraph != null) { 
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.mem.logo@adventnet.com\"/></td>";
                            } else {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";
                            }
                            if(diskgraph != null) { 
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.disk.logo@adventnet.com\"/></td></tr></table>";
                            } else {
                                htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td></tr></table>";
                            }
                            htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", htmltable);
                            if(cpugraph != null) {
                                table.put("image.part.cpu.logo@adventnet.com",cpugraph);
                            }
                            if(memgraph != null) {
                                table.put("image.mem.logo@adventnet.com",memgraph);
                            }
                            if(diskgraph != null) {
                                table.put("image.disk.logo@adventnet.com",diskgraph);
                            }
                        }
                        else {
                            // The placeholder is always removed, so no raw ~mytable~ reaches the
                            // mail.
                            htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~"," ");
                        }
                        htmlmessage= FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
                        table.put("htmlmessage", htmlmessage);
                        message= getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")));
                        message=FormatUtil.findReplace(message, "~monitorurlvalue~", monitorPageURL);
                        table.put("message", message);
                        shortmessage=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        // For attribute 721 the short message also carries the full message with
                        // tags removed.
                        if (nAttributeID == 721) {
                            shortmessage += (" " + FormatUtil.findAndReplaceHTMLTags(strMessage));
                        }
                        table.put("shortmessage",shortmessage);
                    }

                    dollarValues.put("MONITORNAME",monitorName);
                    Date d = new Date(alertModTime);
                    // -1 means the alert time is unknown, so the current time is used.
                    if (alertModTime==-1L)
                        d = new Date(System.currentTimeMillis());
                    String dateformat = DBUtil.getGlobalConfigValue("DateFormat");
                    // DATE uses month/day order only for the "custom" setting. STATUSFROM below
                    // always uses day/month.
                    if (dateformat!=null && dateformat.equals("custom")) {
                        SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
                        dollarValues.put("DATE",simpledateformat.format(d));
                    }
                    else {
                        dollarValues.put("DATE",d.toString());
                    }
                   String entityId = nResourceID+"_"+nAttributeID+"";
                   String pickedBy = "";
                   String annotateMessage="";
                   String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where ENTITY='"+entityId+"' order by MODTIME";
                   ResultSet set1 = null ;
                   try {
                       set1 = AMConnectionPool.executeQueryStmt(annotationQuery);
                       String annotatedBy;
                       String annotation;
                       String tempNotes;
                       while (set1.next()){
                           annotatedBy = set1.getString("OWNER");
                           annotation = ((String)set1.getString("ANNOTATION")).trim();
                               // Only notes containing "Annotation :" are kept. The first 12
                               // characters, the length of that prefix, are dropped. Each kept
                               // note is prefixed with "<br>" in MODTIME order.
                               if (annotation.indexOf("Annotation :")!=-1){
                               annotation = annotation.substring(12,annotation.length());
                               tempNotes = annotatedBy+" -----> "+annotation ;
                               annotateMessage = annotateMessage+"<br>"+tempNotes;
                           }
                       }
                   }catch (Exception ex4){
                       ex4.printStackTrace();
                   }finally {
                       AMConnectionPool.closeResultSet(set1);
                   }
                   dollarValues.put("ANNOTATION",annotateMessage);
                   long tempAlertModTime = alertModTime;
                   // Only the first Alert row is read. It supplies the time when alertModTime is
                   // -1, and the owner used as TECHNICIAN.
                   String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='"+entityId+"'";
                   ResultSet set2 = null ;
                   try {
                       set2 = AMConnectionPool.executeQueryStmt(modTimeQuery);
                       if (set2.next()){
                          if (tempAlertModTime==-1L){
                             tempAlertModTime = set2.getLong("MODTIME");
                          }
                         if ( set2.getString("OWNER")!=null){
                                pickedBy = set2.getString("OWNER");
                            }
                       }
                   }catch (Exception ex5){
                       ex5.printStackTrace();
                   }finally {
                       AMConnectionPool.closeResultSet(set2);
                   }
					// For these types the mail fields are loaded through the action's email link,
					// by action ID. Without a linked row the table gets no addresses.
					if (actionType == 7 || actionType == 8 || actionType == 9
							|| actionType == 14 || actionType == 15 || actionType == 16
							|| actionType == 22 || actionType == 23 || actionType == 24
							|| actionType == 850 || actionType == 851 || actionType == 852
							|| actionType == 101 || actionType == 102 || actionType == 103
							|| actionType == 201 || actionType == 202 || actionType == 203
							|| actionType == 801 || actionType == 802 || actionType == 803
							|| actionType == 301 || actionType == 302 || actionType == 303
							|| actionType == 401 || actionType == 402 || actionType == 403
							|| actionType == 601 || actionType == 602 || actionType == 603
							|| actionType == 26 || actionType == 27
							|| actionType == 701 || actionType == 702 || actionType == 703) {

						String htmlmess = (String) table.get("htmlmessage");
						String message1 = (String) table.get("message1");
						String shortMsg = (String) table.get("shortmessage");
                    ResultSet res1 = null ;
                    try {
					query = "select EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA where TA.EMAIL_ACTION_ID=EA.ID and TA.ID="+actionID;
                     res1 = AMConnectionPool.executeQueryStmt(query);
                     if (res1.next())
                     {
                    String fromAddress=res1.getString("frmaddr");
                    String toAddress=res1.getString("toaddr");
                    String subject=res1.getString("subj");
                    int mailformat = res1.getInt("mailfmt");
                    boolean appendmessage = res1.getBoolean("appendmsg");
                    // The short message is added to the subject only when the stored action asks
                    // for the message to be appended.
                    if(shortMsg != null && appendmessage) {
                        subject += " - "+shortMsg;
                    }

                    String mess = res1.getString("mess");
                    String ccAddress="";
                    AMLog.logActionInfo("AMActionExecuter : FAULT -->Sending Java Actions");
                    String htmlMess = res1.getString("mess");
                     if (appendmessage) {
                         if (message1 != null) {
                             mess = FormatUtil.findReplace(message1, "~userinfo~", mess);
                         }
                         if (htmlmess != null) {
                             htmlMess = FormatUtil.findReplace(htmlmess, "~userinfo~", res1.getString("mess"));
                             htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
                         }
                    }
                    if(table.get("replacevalues") != null){
                       mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)table.get("replacevalues"));
                       htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)table.get("replacevalues"));
                       subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)table.get("replacevalues"));
                    }
                    table.put("fromAddress",fromAddress);
                    table.put("toAddress",toAddress);
                    table.put("ccAddress",ccAddress);
                    table.put("subject",subject);
                    table.put("mess",mess);
                    table.put("htmlMess",htmlMess);
                    table.put("mailformat",mailformat);
                    }
                    // Here entityId holds only the resource ID, unlike the resource_attribute key
                    // used in the queries above.
                    dollarValues.put("entityId",String.valueOf(nResourceID));
                    dollarValues.put("actionID",actionID);
                    dollarValues.put("TTIME", alertModTime);
                    }catch (Exception e){
                        e.printStackTrace();
                     }finally {
                        AMConnectionPool.closeResultSet(res1);
                     }
                }
                   dollarValues.put("TECHNICIAN",pickedBy);
                   // If no alert time was found, this formats the -1 instant.
                   Date d1 = new Date(tempAlertModTime);
                   SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                   dollarValues.put("STATUSFROM",sdf.format(d1));
                   dollarValues.put("resId", String.valueOf(nResourceID));
                   // The table holds this same map, so entries added to dollarValues after this
                   // put are still seen by the action.
                   table.put("replacevalues",dollarValues);                     
                   MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues,String.valueOf(nResourceID));
                   // Consolidated actions of type 1 are only collected here. Their IDs join a
                   // comma list, and constable is replaced each time, so the last such action's
                   // table is used for the consolidated send.
                   if(actionType == 1 &&  isConsolidatedMailChecked) {
                        if (constable != null && constable.isEmpty()) {
                            consactionids.append(actionID);
                        } else {
                            consactionids.append(",").append(actionID);
                        }
                        constable = table;
                    } else {
                        // Each run overwrites actionResponse, so only the last response is
                        // returned.
                        actionResponse = AMActionExecuter.executeAction(actionID, null, table,strValueForValidation,filelist,fileVsName);
                    }
                }
                // A comma means two or more collected IDs, which are sent together. A single ID
                // runs as a normal action. Example: IDs 5 and 9 give "5,9".
                if(consactionids !=null && consactionids.toString().contains(",")) {
                    actionResponse = AMActionExecuter.executeConsolidatedAction(consactionids.toString(), constable);
                } else {
                    if(consactionids !=null && !"".equals(consactionids.toString())) {
                        actionResponse = AMActionExecuter.executeAction(Integer.parseInt(consactionids.toString()), null, constable, strValueForValidation,filelist,fileVsName);
                    }
                }
            }
            else {
                AMLog.logActionInfo("AMActionExecuter : Actions are disabled");
            }
            return actionResponse;
        }
}
