/*
 * Runs the actions configured for monitor alerts and for test runs, and reports each outcome in a
 * Hashtable whose "success" and "message" strings the callers read. The alert entry point looks up
 * the actions mapped to a resource, attribute and severity. It builds one shared map of $-tag
 * values plus mail, HTML and short texts per action, then hands each table to the single-action
 * executeAction, which reads the AM_ACTIONPROFILE row, adds more tag values and switches on its
 * TYPE. Most types check checkActionExecutionWithBusinessHour only when an additionalInfo table is
 * passed, so a call without one runs at once as a test. The branches reach mail and SMS senders,
 * local and remote program runs, SNMP trap senders, MBean operations and helper classes for cloud,
 * VM, service, container and ticket actions. When ConsolidatedMail is on, email actions are
 * collected during the loop and sent together at the end.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DockerActionUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.me.apm.actions.api.v3.service.SlackActionFactory;
import com.me.apm.actions.api.v3.service.SlackInterface;
import java.util.Date;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.io.File;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import javax.mail.AuthenticationFailedException;
import org.apache.commons.lang3.StringEscapeUtils;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;
import org.htmlparser.util.Translate;
import org.joor.Reflect;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.util.Arrays;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.pns.AMPushNotificationManager;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import java.sql.PreparedStatement;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.adventnet.appmanager.sms.SMSUtil;
import com.adventnet.appmanager.util.SMSGateWayExecutor;
import java.net.URLEncoder;
import java.sql.Types;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

/**
 * Executes the appropriate action.
 *
 * Sends SNMP v1 and v2c trap actions, read by action ID from AM_V1_TRAPACTION or AM_V2_TRAPACTION.
 * The outcome is stored in the passed table under "success" as "true" or "false".
 *
 * Looks up the actions mapped to an alert and fills a message table and a map of substitution
 * values for each one. It then runs each action, or sends all consolidated ones together at the
 * end.
 */
public class AMActionExecuter {
	//ACTION TYPE
	public static final int EMAIL_ACTION = 1 ;
	/**
	 * These codes are the TYPE values stored in AM_ACTIONPROFILE. The switch in executeAction
	 * writes its cases as literal numbers and uses a constant only for EXECQUERY_ACTION. Changing
	 * a value here therefore affects callers that compare against the constants, but not which
	 * branch an action takes.
	 */
	public static final int SMS_ACTION = 2 ;
	public static final int EXECPROGRAM_ACTION = 3 ;
	public static final int V1TRAP_ACTION = 11 ;
	public static final int V2TRAP_ACTION = 12 ;
	public static final int V3TRAP_ACTION = 13 ;
	public static final int MOP_ACTION = 4 ;
	public static final int SMSMODEM_ACTION = 5 ;
	/**
	 * Type 25 goes straight to sendEMail in executeAction, with no business-hour test and no
	 * server graphs or attachments, unlike type 1.
	 */
	public static final int MANAGER_ACTION = 25 ;
	/**
	 * Type 6 and the REST ticket types 17 and 19 all go through
	 * ExecuteSDPTicketAction.sendLogTicket, which receives the type as its last argument. Only 17
	 * and 19 also get an isTestAction flag, set to "true" when no additionalInfo was passed.
	 */
	public static final int TICKET_ACTION = 6 ;
	public static final int THREADDUMP_ACTION = 7 ;
	public static final int HEAPDUMP_ACTION = 8 ;
	public static final int PERFORMGC_ACTION = 9 ;
	/**
	 * The SQL query action does nothing on a test run. Its branch requires additionalInfo and
	 * unboxes the alert time from its TTIME entry, so that entry must be a Long.
	 */
	public static final int EXECQUERY_ACTION = 10 ;
	public static final int  STARTINST_ACTION = 14;
	public static final int  STOPINST_ACTION = 15;
	public static final int  RESTARTINST_ACTION = 16;
	public static final int RESTAPI_TICKET_ACTION = 17;
	public static final int SDP_TICKET_CLOSE_ACTION = 18;
	public static final int SERVICENOW_INCIDENT_ACTION = 19;
	/**
	 * On the alert path, gateway SMS text has its square brackets removed before sending. A test
	 * run goes out with no alert text, because the message is null when additionalInfo is absent.
	 */
	public static final int SMSGATEWAY_ACTION = 20;
	public static final int SERVICENOW_EVENT_ACTION = 28;

	/**
	 * All the VM start, stop and restart codes in the 1xx, 2xx, 6xx, 7xx and 8xx ranges, plus 26
	 * and 27, share one branch in executeAction. That branch passes the action id and
	 * additionalInfo to VMUtil.triggerVMAction and returns null.
	 */
	public static final int  VMSTART_ACTION = 101;
	public static final int  VMSTOP_ACTION = 102;
	public static final int  VMRESTART_ACTION = 103;
	public static final int  HYPERVMSTART_ACTION = 201;
	public static final int  HYPERVMSTOP_ACTION = 202;
	public static final int  HYPERVMRESTART_ACTION = 203;
    public static final int  XENVMSTART_ACTION = 801;
	public static final int  XENVMSTOP_ACTION = 802;
	public static final int  XENVMRESTART_ACTION = 803;

    public static final int OVMVMSTART_ACTION = 601;
    public static final int OVMVMSTOP_ACTION = 602;
    public static final int OVMVMRESTART_ACTION = 603;

	public static final int KVMVMSTART_ACTION = 701;
	public static final int KVMVMSTOP_ACTION = 702;
	public static final int KVMVMRESTART_ACTION = 703;
	public static final int NUTANIXVMSTART_ACTION = 26;
    public static final int NUTANIXVMSTOP_ACTION = 27;

	/**
	 * The three Windows service codes share one branch that calls
	 * WinServiceActionUtil.triggerWinServiceAction and returns null, so the caller gets no result
	 * table for them.
	 */
	public static final int WINSERVICE_START_ACTION = 301;
	public static final int WINSERVICE_STOP_ACTION = 302;
	public static final int WINSERVICE_RESTART_ACTION = 303;
	private static final char CHARACTERSPACE = 160;
	/**
	 * In executeRemoteAction the PowerShell response's status code is the text before its first
	 * "-". That method tokenizes on the literal "-" rather than on this constant.
	 */
	private static final String POWERSHELLERRORDELIMITER = "-";

	/**
	 * Type 501 is passed to RestAPIAction.executeAction with no business-hour test in this class.
	 * additionalInfo is forwarded as it is, which is null on a test run.
	 */
	public static final int REST_API_ACTION = 501 ;
	
	/**
	 * The Slack branch gets its handler from SlackActionFactory and returns whatever the handler
	 * returns. No business-hour test is made here, so any such gating is left to the handler.
	 */
	public static final int SLACK_ACTION = 21;
	
	/**
	 * The three Azure codes share one branch. It loads CloudActionsUtil by name and passes the
	 * three static column lists below, along with the resource kind "AzureVirtualMachine".
	 */
	public static final int AZUREVM_START_ACTION = 22;
	public static final int AZUREVM_STOP_ACTION = 23;
	public static final int AZUREVM_RESTART_ACTION = 24;
	
	/**
	 * The three lists are parallel: entry i of each describes one column of the result table
	 * handed to the cloud VM helper. Their order and length must stay in step, or headers, widths
	 * and keys no longer line up.
	 */
	public static final List<String> AZURETABULARHEADERS = new ArrayList<String>();
	public static final List<Integer> AZURETABULARCOLUMNWIDTHS = new ArrayList<Integer>();
	public static final List<String> AZURECOLUMNKEYS = new ArrayList<String>();
	
	static{
		// Headers are localised once, when the class loads, through FormatUtil.getString. A later
		// change of locale does not relabel them.
		AZURETABULARHEADERS.add(FormatUtil.getString("VM Name"));
		AZURETABULARHEADERS.add(FormatUtil.getString("am.webclient.azure.virtualmachine.resourceGroupName"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Result"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Message"));
		
		// The four widths add up to 100 and follow the header order: VM name, resource group,
		// result, message.
		AZURETABULARCOLUMNWIDTHS.add(35);
		AZURETABULARCOLUMNWIDTHS.add(25);
		AZURETABULARCOLUMNWIDTHS.add(20);
		AZURETABULARCOLUMNWIDTHS.add(20);
		
		
		// These keys select the value shown under each header. The fourth header, "Message", is
		// filled from the "Status" key, not from a key named Message.
		AZURECOLUMNKEYS.add("DISPLAYNAME");
		AZURECOLUMNKEYS.add("ResourceGroupName");
		AZURECOLUMNKEYS.add("Result");
		AZURECOLUMNKEYS.add("Status");
		
	}
	
	/**
	 * Executes the action for the given action Id.
	 */
	public static Hashtable executeAction(int actionID) {
		// Passing no additionalInfo makes this a test run. Most types skip the business-hour
		// check, a disabled action still runs, and no alert tag values are filled in.
		return executeAction(actionID, (String)null, (Hashtable)null);
	} 


	/**
	 * Executes the action for the given action Id.
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition) {
		// privilegeCondition is used only by executeProgram's manually selected host query, where
		// it is appended as raw SQL.
		return executeAction(actionID, privilegeCondition, (Hashtable)null);
	} 
		
	/**
	 * Sends one mail for several email actions, where actionID is a comma list such as "4,7".
	 * Returns the mail result table. Returns null when the list is not numeric, no profile row
	 * matches, no id passes the business-hour check, or an exception occurs.
	 */
	public static Hashtable executeConsolidatedAction(String actionID, Hashtable additionalInfo) {

		ResultSet nametyperesult = null ;

		try {
			// -1 marks an unknown resource or attribute. The attribute-value and customer-site
			// enrichment below runs only when the ids are positive.
			int resID = -1;
			int attrID = -1;
			String message = null;
			String htmlmessage = null;
			String shortMsg = null;
			HashMap replacevalues = null ;
			HashMap servergraph = new HashMap();
			String cpugraph = null;
			String memgraph = null;
			String diskgraph = null;

			// These keys are the ones the alert path puts into each action table: message texts,
			// the Integer resId, the shared replacevalues map, and the base64-free graph strings
			// stored under their content-id keys.
			if(additionalInfo != null){
				message = (String)additionalInfo.get("message");					
				htmlmessage = (String)additionalInfo.get("htmlmessage");
				shortMsg = (String) additionalInfo.get("shortmessage");
				if(additionalInfo.get("resId") != null){
					// resId must be an Integer. Any other type throws a ClassCastException, which
					// the outer catch turns into a null return.
					resID = ((Integer)additionalInfo.get("resId")).intValue();
				}
				replacevalues = (HashMap)additionalInfo.get("replacevalues") ;

				cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
				// Any failure here is printed and leaves attrID at -1, so the attribute enrichment
				// below is skipped. That includes a missing replacevalues map or a non-numeric
				// attributeID.
				try {
					if(replacevalues.get("attributeID") != null){
						attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Only graphs that were produced are copied into servergraph. An empty map later
			// selects the send call without inline images.
			if(cpugraph != null){
				servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
			}
			if(memgraph != null){
				servergraph.put("image.mem.logo@adventnet.com",memgraph);
			}
			if(diskgraph != null){
				servergraph.put("image.disk.logo@adventnet.com",diskgraph);
			}

			// A null or empty list becomes "0", so the query text stays well-formed.
			actionID = actionID != null && actionID.length()>0?actionID:"0" ;
			// the ids go into the query text, so only a numeric list is accepted
			if(!actionID.matches("[\\d,\\s-]+")){
				return null;
			}
			// Only the first profile row is read below; its NAME labels the whole consolidated
			// result, whatever the other rows hold.
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID in ("+actionID+")" ;
			nametyperesult = AMConnectionPool.executeQueryStmt(query);

			// The TYPE of that first row is only logged. The consolidated send treats every listed
			// id as an email action.
			if(nametyperesult.next()){
				String name = nametyperesult.getString(1);
				Hashtable result = new Hashtable();
				result.put("name",name);

				AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING Consolidated ACTION ---> ACTIONID : " + actionID + " ACTION NAME : "+name+" Of TYPE : " + nametyperesult.getInt(2) +" for Entity:"+resID+"_"+attrID);				
				if(replacevalues != null){
					// In the MSP edition, customer and site values are merged into the tag map.
					// Resources whose MONITORTYPE is "HAI" use getCustSiteDetailsForBSG instead of
					// getCustSiteDetails.
					if(EnterpriseUtil.isIt360MSPEdition() && resID > 0){
						String methodToGetDetails = "getCustSiteDetails";
						if("HAI".equals(replacevalues.get("MONITORTYPE")))
							methodToGetDetails = "getCustSiteDetailsForBSG";
						Map<String, String> custSiteMap = new HashMap<String, String>();
						// The API class is looked up by name at run time. If it cannot be found or
						// invoked, the exception reaches the outer catch and the method returns
						// null without sending.
						Class c = Class.forName("com.calvodex.it360.sp.customermanagement.CustomerManagementAPI");
						Method meth = c.getMethod(methodToGetDetails, new Class[]{int.class});
						Object custDetailsObj = meth.invoke(null, new Object[]{resID});
						custSiteMap = (HashMap<String, String>) custDetailsObj;													
						if(custSiteMap != null && !custSiteMap.isEmpty()){
							replacevalues.putAll(custSiteMap);
						}
					}                   
					// Current attribute values and the threshold message are added only on a
					// non-admin server, and only when both resID and attrID are positive.
					if(!EnterpriseUtil.isAdminServer() && resID > 0 && attrID > 0){
						Map<String, String> attributeValuesMap = new HashMap<String, String>();
						Map<String, String> thresholdMsgMap = new HashMap<String, String>();

						attributeValuesMap = FaultUtil.getAttributesValues(resID, attrID);						
						if(attributeValuesMap != null && !attributeValuesMap.isEmpty()){
							replacevalues.putAll(attributeValuesMap);
						}
						
					// SEVERITYASNUMBER is stored as a String by the alert path, for example "1",
					// and is parsed here to select the threshold message for that severity.
					if(replacevalues.get("SEVERITYASNUMBER") != null){
							int severity = Integer.parseInt((String)replacevalues.get("SEVERITYASNUMBER"));								
							thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
							if(thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
								replacevalues.putAll(thresholdMsgMap);
							}								
					}
					}
					result.put("replacevalues",replacevalues) ;
				}
				// actiontype "1" is set whatever TYPE the profile row carries, since the
				// consolidated path only ever sends mail.
				result.put("actiontype","1");

				// Without additionalInfo there is no business-hour filter, and every listed id is
				// passed on as given.
				if(additionalInfo==null){					
					return sendConsolidatedEMail(actionID,message,result,htmlmessage,shortMsg,null);
				}
				else{					
					boolean sendMailInBusihrs=false;					
					// Each id is tested separately and only the passing ones are kept. For "4,7"
					// where only 7 is inside its hours, the mail goes to action 7 alone. If none
					// pass, null is returned and nothing is sent.
					StringTokenizer st = new StringTokenizer(actionID,",");
					String selectedActionID="";
					while(st.hasMoreTokens()){
						// Tokens are parsed exactly as split on commas. A token carrying spaces,
						// which the pattern above admits, makes parseInt throw, and the outer
						// catch returns null.
						int actID= Integer.parseInt(st.nextToken());
						if(AMActionExecuter.checkActionExecutionWithBusinessHour(actID)){
							if(!"".equals(selectedActionID)){
								selectedActionID += ",";
							}
							selectedActionID += String.valueOf(actID);	
							sendMailInBusihrs=true;
						}
					}
					if(!sendMailInBusihrs){
						return null;
					}
					else{
						// servergraph is never null here, so the size test alone decides whether
						// the inline graphs go with the mail.
						if(servergraph!=null && servergraph.size()>0){
							return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage,shortMsg,servergraph);	
						}
						else{
						return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage,shortMsg,null);
					    }
					}

				}

			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
		finally{
			// The result set is closed on every path, including the early null returns inside the
			// try.
			AMConnectionPool.closeResultSet(nametyperesult);
		}
		return null;
	}
	
	/**
	 * Executes the action for the given action Id with additional information
	 */
	public static Hashtable executeAction(int actionID, Hashtable additionalInfo) {
		// Same as the three-argument form with no privilege condition, so any remote host query
		// runs unrestricted.
		return executeAction(actionID, null, additionalInfo);
	}

	/**
	 * Executes the action for the given action Id with additional information
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo) {
		// Adds null for the cached-value key and for the attachment list and its name map.
		return executeAction(actionID, privilegeCondition, additionalInfo, null, null, null);
	}

	/**
	 * Runs one action by id. It reads the profile row, returns early for disabled actions on the
	 * alert path, adds customer, attribute and threshold values to replacevalues, and dispatches
	 * on TYPE. valueForValidation makes the attribute values come from the cache for that value.
	 * fileList and fileVsName are only used by the type 1 mail path. Any exception is printed and
	 * yields null.
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo,
			String valueForValidation , ArrayList<String> fileList, HashMap<String,String> fileVsName) {
		ResultSet nametyperesult = null;
		try{
			// -1 means unknown. Both ids must end up positive for the attribute enrichment to run.
			int resID = -1;
			int attrID = -1;
			String message = null, htmlmessage = null;			
			String shortMsg=null;
			HashMap replacevalues = null;
			HashMap servergraph = new HashMap();
			String cpugraph = null,memgraph = null,diskgraph = null;
			if(additionalInfo != null){
				message = (String)additionalInfo.get("message");
				htmlmessage = (String)additionalInfo.get("htmlmessage");
				shortMsg = (String)additionalInfo.get("shortmessage");
				if(additionalInfo.get("resId") != null) {
					// The Integer resId from the table is read first. A "resId" string inside
					// replacevalues, which the alert path always adds, replaces it below.
					resID = (Integer)additionalInfo.get("resId");
				}
				replacevalues = (HashMap)additionalInfo.get("replacevalues");
				cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
				try {
					if (replacevalues != null && (replacevalues.get("attributeID") != null)) {
						attrID = Integer.parseInt((String) replacevalues.get("attributeID"));
					}
					// The replacevalues copy wins. Both come from the same resource id in the
					// alert path, so this only matters for callers that set just one of them.
					if(replacevalues != null && replacevalues.get("resId")!=null)
					{
						resID = Integer.parseInt((String) replacevalues.get("resId"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(cpugraph != null)
			{
				servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
			}
			if(memgraph != null){
				servergraph.put("image.mem.logo@adventnet.com",memgraph);
			}
			if(diskgraph != null)
			{
				servergraph.put("image.disk.logo@adventnet.com",diskgraph);
			}
			// actionID is an int, so the concatenated query can only contain a number.
			String query="select NAME,TYPE,ENABLE from AM_ACTIONPROFILE where ID = "+actionID;
			nametyperesult=AMConnectionPool.executeQueryStmt(query);
			// An unknown id returns null, not a result table, so callers must handle null.
			if(!nametyperesult.next()){
				return null;
			}
			String name = nametyperesult.getString("NAME");
			// ENABLE 1 means enabled and any other value means disabled.
			boolean enable = nametyperesult.getInt("ENABLE") == 1;
			//Defining extra property of Result set - ENABLE  property 1:enable and 0:disable
			Hashtable result = new Hashtable();
			result.put("name",name);
			// A disabled action is skipped only when additionalInfo is present. A test run of a
			// disabled action still executes. The returned table then holds only the name and the
			// disabled message, with no "success" key.
			if(!enable && additionalInfo != null){
				result.put("message", FormatUtil.getString("am.actions.disabled.msg", new String[]{name}));
				AMLog.logActionInfo("AMActionExecuter : FAULT "+ "--> ACTION DISABLED --> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt("TYPE")+" for Entity:"+resID+"_"+attrID);
				return result;
			}
			AMLog.logActionInfo("AMActionExecuter : FAULT "+ "--> TRIGGERING ACTION ---> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt("TYPE")+" for Entity:"+resID+"_"+attrID);
			if(replacevalues != null){

				// Unlike the consolidated path, this always calls getCustSiteDetails, even for HAI
				// monitors.
				if(EnterpriseUtil.isIt360MSPEdition() && resID >0){
					Map<String,String> custSiteMap = new HashMap<String,String>();
					Class  c = Class.forName("com.calvodex.it360.sp.customermanagement.CustomerManagementAPI");
					Method meth = c.getMethod("getCustSiteDetails", new Class[] { int.class });
					Object custDetailsObj = meth.invoke(null, resID);
						custSiteMap = (HashMap) custDetailsObj;
					if(custSiteMap != null && !custSiteMap.isEmpty()){
						replacevalues.putAll(custSiteMap);
					}
				}

				if(!EnterpriseUtil.isAdminServer() && resID>0 && attrID>0) {

				   Map<String,String> attributeValuesMap = new HashMap<String, String>();
				   Map<String,String> thresholdMsgMap = new HashMap<String, String>();
				   
				   // With a value to validate, attribute values are built from the cache for that
				   // value instead of from the resource's stored current values.
				   if(valueForValidation != null){
					   attributeValuesMap = FaultUtil.getAttributesValuesFromCache(attrID,valueForValidation);
				   }else{
					   attributeValuesMap = FaultUtil.getAttributesValues(resID,attrID);
				   }
					if(attributeValuesMap != null && !attributeValuesMap.isEmpty()){
						replacevalues.putAll(attributeValuesMap);
					}
					if(replacevalues.get("SEVERITYASNUMBER") != null) {					
						int severity = Integer.parseInt((String)replacevalues.get("SEVERITYASNUMBER")); 	
					    thresholdMsgMap = FaultUtil.getThresholdMessage(resID,attrID,severity);
						if(thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
							replacevalues.putAll(thresholdMsgMap);
						}	
					}
				}
				// Senders read the tag values from result under "replacevalues". The map is the
				// caller's own object, so the additions above are visible to the caller too.
				result.put("replacevalues",replacevalues);
			}
			// Column 2 is TYPE. Each case either returns a result table or returns null; for many
			// types null is also the normal success outcome.
			switch(nametyperesult.getInt(2)) {
				case 1://Mail Action
				{
					result.put("actiontype", "1");
					// A test mail goes out at once with no graphs or attachments.
					if(additionalInfo == null) {
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
					}
					if(checkActionExecutionWithBusinessHour(actionID)){
						// Graphs and attachments are exclusive. When graph images exist, the
						// six-argument sendEMail is used and fileList and fileVsName are dropped.
						if (servergraph != null && servergraph.size() > 0) {
							return sendEMail(actionID, message, result, htmlmessage, shortMsg, servergraph);
						}else{
							return sendEMail(actionID, message, result, htmlmessage, shortMsg, null,fileList,fileVsName);
						}
					}else{
						return null;
					}
				}
				// Type 25 mail ignores business hours and additionalInfo, so alert runs and test
				// runs behave alike.
				case 25:
				{
					result.put("actiontype", "1");
					return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);	
				}	
				// Outside business hours the alert path returns null and no SMS is sent.
				case 2://SMS Action
				{
					result.put("actiontype", "2");
					if (additionalInfo == null) {
						return sendSMS(actionID, message, result);
					}
					if (checkActionExecutionWithBusinessHour(actionID)) {
						return sendSMS(actionID, message, result);
					} else {
						return null;
					}
				}
				case 3://ProgramAction 
				{
					// The escalation message is stored in result, and executeProgram later appends
					// it to the command in quotes.
					String escalationmessage = (additionalInfo != null ) ? (String)additionalInfo.get("escalationmessage") : null;
					if(escalationmessage != null)
					{
						result.put("escalationmessage",escalationmessage);
					}
					result.put("actiontype", "3");
					// A test run or a run inside business hours executes the program. Outside
					// hours the table is returned with only name and actiontype.
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
						result = executeProgram(actionID,privilegeCondition,result);
						// The notification mail is skipped when no target host was found, because
						// executeProgram returns early in that case without running anything.
						if(!result.containsKey("hostNotAvailable"))
						{
							AMMailAction.sendNotificationEmail(actionID,result, additionalInfo);
						}
						return result;
					}					
					return result;
				}
				case 4:                                                            // Execution of MBean operations
				{
					result.put("actiontype", "4");
					// MBean actions have no business-hour test here.
					// executeMBeanOperationActionMail runs the operation and then mails the
					// outcome through the linked email action.
					return executeMBeanOperationActionMail(actionID,message,result,htmlmessage,shortMsg,null,additionalInfo);	
				}
				case 5://SMS Action through modem
				{
					// Modem SMS follows the same gating as mail SMS: a test sends at once, and an
					// alert outside hours returns null.
					result.put("actiontype", "5");
					if(additionalInfo == null) {
						return sendModemSMS(actionID, message, result);
					}
					if(checkActionExecutionWithBusinessHour(actionID)){
						return sendModemSMS(actionID, message, result);
					}else{
						return null;
					}
				}
				case 6://sdp incident
					// actiontype is set only when the ticket is actually sent. The out-of-hours
					// null return leaves the table untouched.
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
					result.put("actiontype", "6");
					return ExecuteSDPTicketAction.sendLogTicket(actionID,message,result,htmlmessage,shortMsg,resID,6);
					}
					else{
					return null;
					} 
				// Types 7, 8 and 9 all go through JDK15Util.triggerThreadDump; only the TYPE value
				// put into additionalInfo differs. Each branch returns null, and a non-null
				// additionalInfo belonging to the caller is modified in place.
				case 7://thread dump
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
					JDK15Util jdk15 = new JDK15Util();
					if(additionalInfo == null) additionalInfo = new Hashtable();
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "7");
					jdk15.triggerThreadDump(additionalInfo);
					return null;
					}
					else{
					return null;
					} 
				case 8://thread dump
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
					JDK15Util jdk15 = new JDK15Util();
					if(additionalInfo == null) additionalInfo = new Hashtable();
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "8");
					jdk15.triggerThreadDump(additionalInfo);
					return null;
					}
					else{
					return null;
					}  
				case 9://thread dump
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
					JDK15Util jdk15 = new JDK15Util();
					if(additionalInfo == null) additionalInfo = new Hashtable();
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "9");
					jdk15.triggerThreadDump(additionalInfo);
					return null;
					}
					else{
					return null;
					}
				// Needs additionalInfo, so a test run returns null. Unboxing TTIME throws if the
				// entry is missing, and the outer catch then returns null.
				case EXECQUERY_ACTION://SQL query action
					if(additionalInfo != null && checkActionExecutionWithBusinessHour(actionID)){
					long alertModTime = (Long)additionalInfo.get("TTIME");
					result.put("actiontype", "10");
					return ExecuteQueryAction.executeQuery(actionID, message, htmlmessage, result, resID, alertModTime);
					}
					else{
					return null;
					}
				case 11://SNMP V1 Trap Action
				{
					// Outside business hours the trap is not sent. The table comes back with name
					// and actiontype but no "success" key.
					result.put("actiontype", "11");
					if(additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)){
						return result;
					}
					// sendV1Trap fills "success" from the sender's boolean, as "true" or "false".
					result = sendV1Trap(actionID,result);
					return result;
				}
				case 12://SNMP V2 Trap Action
				{
					result.put("actiontype", "12");
					if(additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)){
						return result;
					}
					// sendV2Trap does not catch its own exceptions. A failure there reaches the
					// outer catch here and the caller gets null.
					result = sendV2Trap(actionID,result);
					return result;
				}
				case 13://SNMP V3 Trap Action
				{
					result.put("actiontype", "13");
					if(additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)){
						return result;
					}
					// SNMP v3 settings, including the decoded passwords, are read from
					// AM_V3_TRAPACTION inside sendV3Trap.
					result = sendV3Trap(actionID,result);
					return result;
				}
				case 14: {
					// The EC2 start, stop and restart branches differ only in the TYPE value put
					// into additionalInfo. The helper class is loaded by name and cast to
					// InvokeCallForEc2Inst.
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						if (additionalInfo == null) additionalInfo = new Hashtable();
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "14");
						String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						// A missing class or a failed cast throws, and the outer catch turns it
						// into a null return.
						InvokeCallForEc2Inst invc = (InvokeCallForEc2Inst)Class.forName(clsname).newInstance();
						invc.executeEc2InstanceAct(actionID, additionalInfo);
						return null;
					} else {
						return null;
					}
				}
				case 15: {
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						if (additionalInfo == null) additionalInfo = new Hashtable();
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "15");
						String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						InvokeCallForEc2Inst invc = (InvokeCallForEc2Inst)Class.forName(clsname).newInstance();
						invc.executeEc2InstanceAct(actionID,additionalInfo);
						return null;
					} else {
						return null;
					}
				}
				case 16: {
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						if (additionalInfo == null) additionalInfo = new Hashtable();
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "16");
						String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						InvokeCallForEc2Inst invc = (InvokeCallForEc2Inst)Class.forName(clsname).newInstance();
						invc.executeEc2InstanceAct(actionID,additionalInfo);
						return null;
					} else {
						return null;
					}
				}
				case 17:
				{
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID))
					{
						result.put("actiontype", "17");
						// isTestAction tells the ticket code whether this is a test run: "true"
						// when no additionalInfo was passed.
						result.put("isTestAction", additionalInfo == null ? "true" : "false");
						return ExecuteSDPTicketAction.sendLogTicket(actionID,message,result,htmlmessage,shortMsg,resID,17);
					}
					else
					{
						return null;
					}
				}  
				
				case 19:
				{
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID))
					{
						result.put("actiontype", "19");
						// Type 19 uses the same ticket path and test flag as 17; the type number
						// is passed so the ticket code can tell them apart.
						result.put("isTestAction", additionalInfo == null ? "true" : "false");
						return ExecuteSDPTicketAction.sendLogTicket(actionID,message,result,htmlmessage,shortMsg,resID,19);
					}
					else
					{
						return null;
					}	
				}
				case 20://SMS Action through gateway
				{
					result.put("actiontype", "20");
					if(additionalInfo == null) {
						return sendGateWaySMS(actionID, message, result);
					}
					if(checkActionExecutionWithBusinessHour(actionID)){
						// Brackets are stripped only for alert runs, so "Disk [Critical]" is sent
						// as "Disk Critical".
						message = message.replace("[", "");
						message = message.replace("]", "");
						return sendGateWaySMS(actionID, message, result);
					}else{
						return null;
					}
				}
				case 21: {
					result.put("actiontype", "21");
					// The handler receives the possibly null additionalInfo and decides on its own
					// what a test run means.
					SlackInterface slackHandler = SlackActionFactory.getSlackHandler();
					return slackHandler.executeAction(actionID, result, additionalInfo);
				}
				case 22:
				case 23:
				case 24: {
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						String className = "com.adventnet.appmanager.cloud.utils.CloudActionsUtil";
						InvokeCallForCloudVM invokeCallForCloudVM = (InvokeCallForCloudVM)Class.forName(className).newInstance();
						// The static header, width and key lists are shared by every call and
						// passed as they are.
						invokeCallForCloudVM.performAction(actionID, additionalInfo,"AzureVirtualMachine", AZURETABULARHEADERS, AZURETABULARCOLUMNWIDTHS, AZURECOLUMNKEYS);
						return null;
					} else {
						return null;
					}
				}
				case 26:
				case 27:
				case 101:
				case 102:
				case 103:
				case 201:
				case 202:
				case 203:
				case 601:
				case 602:
				case 603:
				case 701:
				case 702:
				case 703:
				case 801:
				case 802:
				case 803:{
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						// The VM helper gets the raw additionalInfo, so a test run passes null.
						VMUtil.triggerVMAction(actionID, additionalInfo);
						return null;
					} else {
						return null;
					}
				}
				case 28:
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						result.put("actiontype", "28");
						result.put("isTestAction", additionalInfo == null ? "true" : "false");
						// ServiceNowEventAction receives the alert message, which is null on a
						// test run, along with result, which carries the test flag.
						return new ServiceNowEventAction().addEvent(actionID,message,result,resID);
					} else {
				    	return null; 
				    }
				case 301:
				case 302:
				case 303:
				{
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						// Like the VM branch, this returns null whatever the helper does, so
						// success is not reported through this table.
						WinServiceActionUtil.triggerWinServiceAction(actionID, additionalInfo);
						return null;
					}
					else {
						return null;
					}
				}
				case 401:
				case 402:
				case 403:
				{
					if((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						// triggerSqlJobAction returns a status code. 0 uses the SMTP-not-reachable
						// text, 1 is success, 2 means the host is not monitored, and 3 means an
						// invalid SQL Server response. Any other code leaves "success" and
						// "message" unset.
						int status = ExecuteQueryAction.triggerSqlJobAction(actionID, additionalInfo);
						if (status == 0) {
							message = FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable");
							result.put("success", "false");
							result.put("message", message);
						}
						else if (status == 1) {
							message = FormatUtil.getString("am.webclient.testaction.success", new String[]{(String) result.get("name")});
							result.put("success", "true");
							result.put("message", message);
						}
						else if (status == 2) {
							message = FormatUtil.getString("am.webclient.sqljob.testaction.host.not.monitored", new String[]{(String) result.get("name")});
							result.put("success", "false");
							result.put("message", message);
						}
						else if (status == 3) {
							message = FormatUtil.getString("am.webclient.sqljob.testaction.sqlserver.response.invalid", new String[]{(String) result.get("name")});
							result.put("success", "false");
							result.put("message", message);
						}
						
						// actiontype is taken from the TYPE column as text, for example "402",
						// instead of a fixed string.
						result.put("actiontype", nametyperesult.getString(2));
						return result;
					} else {
						return null; 
					}
				}
				case 501: {
					result.put("actiontype", "501");
					// actiontype is set before the call, so it stays in result even if the REST
					// helper returns a different table.
					return RestAPIAction.executeAction(actionID, result, additionalInfo);
				}
				case 850:
				case 851:
				case 852:
				{
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						// The container helper reports only a boolean, and it is turned into the
						// generic success or program-failed text.
						boolean status = DockerActionUtil.triggerAction(actionID,additionalInfo);
						if(status) {
							message = FormatUtil.getString("am.webclient.testaction.success", new String[]{(String) result.get("name")});
							result.put("success", "true");
						}
						else{
							message = FormatUtil.getString("am.webclient.pgmaction.failed", new String[]{(String) result.get("name")});
							result.put("success", "false");
						}
						result.put("message", message);
						return result;
					}
					else {
						return null;	
					}
				}
				
				default:
					// Any type not listed, such as 18, returns null without doing anything.
					return null;
			}
		} catch (Exception e) {
			// An exception anywhere after the profile lookup discards the partly filled result and
			// returns null.
			e.printStackTrace();
			return null;
		} finally{
			AMConnectionPool.closeResultSet(nametyperesult);
		}
	}
	
	/**
	 * The business-hour decision for each of the given actions, by action id (see the int form).
	 */
	public static Map<Integer, Boolean> checkActionExecutionWithBusinessHour(List<Integer> actionIDs){
		// Duplicate ids collapse into one map entry, since each is keyed by its id.
		Map<Integer, Boolean> status = new HashMap<Integer, Boolean>();
		for (Integer actionID : actionIDs) {
			status.put(actionID, checkActionExecutionWithBusinessHour(actionID.intValue()));
		}
		return status;
	}

	/**
	 * Decides whether an action may run now. With no business-hour mapping it returns true. If
	 * today is not one of the selected days, it returns true in "non business hour" mode and false
	 * in "business hour" mode. Otherwise the window test decides, inverted in non-business-hour
	 * mode. Any exception leaves false, so the action is skipped.
	 */
	public static boolean checkActionExecutionWithBusinessHour(int actionID){
		boolean toRet = false;	
		Date currentDate = new Date();
		// getDay uses the JVM's default time zone, and 0 is Sunday through 6 Saturday, matching
		// the cases below.
		int day = currentDate.getDay();
		String startHourColumnName = null,endHourColumnName = null,startMinuteColumnName=null,endMinuteColumnName=null,selectedDay=null;
		switch(day){
			case 0: startHourColumnName = "SUNDAYSTARTTIME";
					endHourColumnName = "SUNDAYENDTIME";
					startMinuteColumnName = "SUNDAYSTARTMINUTE";
					endMinuteColumnName = "SUNDAYENDMINUTE";
					selectedDay = "Sunday";
					break;
			case 1: startHourColumnName = "MONDAYSTARTTIME";
					endHourColumnName = "MONDAYENDTIME";
					startMinuteColumnName = "MONDAYSTARTMINUTE";
					endMinuteColumnName = "MONDAYENDMINUTE";
					selectedDay = "Monday";
					break;
			case 2: startHourColumnName = "TUESDAYSTARTTIME";
					endHourColumnName = "TUESDAYENDTIME";
					startMinuteColumnName = "TUESDAYSTARTMINUTE";
					endMinuteColumnName = "TUESDAYENDMINUTE";
					selectedDay = "Tuesday";
					break;
			case 3: startHourColumnName = "WEDNESDAYSTARTTIME";
					endHourColumnName = "WEDNESDAYENDTIME";
					startMinuteColumnName = "WEDNESDAYSTARTMINUTE";
					endMinuteColumnName = "WEDNESDAYENDMINUTE";
					selectedDay = "Wednesday";
					break;
			case 4: startHourColumnName = "THURSDAYSTARTTIME";
					endHourColumnName = "THURSDAYENDTIME";
					startMinuteColumnName = "THURSDAYSTARTMINUTE";
					endMinuteColumnName = "THURSDAYENDMINUTE";
					selectedDay = "Thursday";
					break;
			case 5: startHourColumnName = "FRIDAYSTARTTIME";
					endHourColumnName = "FRIDAYENDTIME";
					startMinuteColumnName = "FRIDAYSTARTMINUTE";
					endMinuteColumnName = "FRIDAYENDMINUTE";
					selectedDay = "Friday";
					break;
			case 6: startHourColumnName = "SATURDAYSTARTTIME";
					endHourColumnName = "SATURDAYENDTIME";
					startMinuteColumnName = "SATURDAYSTARTMINUTE";
					endMinuteColumnName = "SATURDAYENDMINUTE";
					selectedDay = "Saturday";
					break;
		}
		ResultSet rs = null;
		// Only the first mapping row is read, so an action mapped to several business-hour
		// profiles is judged by whichever row the database returns first.
		String query = "SELECT "+startHourColumnName+","+endHourColumnName+","+startMinuteColumnName+","+endMinuteColumnName +",SELECTEDDAYS, AM_ACTION_BUSINESSHOURMAPPER.TYPE FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";//No I18N
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				int startHour = rs.getInt(1);
				int endHour = rs.getInt(2);
				int startMinute = rs.getInt(3);
				int endMinute = rs.getInt(4);
				String tempSelectedStr = rs.getString(5);
				// Column 6 is the mapper's TYPE read as a boolean: true means run only inside
				// business hours, false means run only outside them.
				boolean executeDuringBH = rs.getBoolean(6);
				// SELECTEDDAYS is matched by substring, so "Monday,Friday" selects Monday.
				if(tempSelectedStr.indexOf(selectedDay) != -1){
					boolean isValidBH = checkTimeWithinBusinessHour(startHour,startMinute,endHour,endMinute);
					// Example: a Monday 09:00 to 18:00 profile in business-hour mode at Monday
					// 10:30 gives isValidBH true, so the action runs. In non-business-hour mode
					// the same moment gives false.
					if(! executeDuringBH){
						//execute during NON Business Hour
						toRet = !isValidBH;
					}else{
						//execute only during Business Hour
						toRet = isValidBH;
					}
				}else{
					if(!executeDuringBH){
						//If the current day is not selected to perform the action and 'Execute Only within Non Business Hour is selected.
						toRet = true;
					}else {
						//If the current day is not selected to perform the action  and 'Execute Only within Business Hour is selected.
						toRet = false;
					} 
				}
			}else {
				//If the action is not included in any busienss hour
				toRet = true;
			}
		} catch (Exception e) {
			// The error is only logged. toRet keeps its initial false, so the action does not run
			// when this lookup fails.
			AMLog.logActionInfo("Error occured while checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
		} finally{
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ee) {
				AMLog.logActionInfo("Error occured while closing the resultset when checking the action to be executed in the business hour.\nError Message:"+ee.getMessage());
			}
		}
		return toRet;
	}

    
    /**
     * Builds today's start and end moments from the given hours and minutes and tests the current
     * time strictly between them. For 09:00 to 18:00 it returns true at 12:00 and false at 18:30.
     */
    public static boolean checkTimeWithinBusinessHour(int startHour, int startMinute, int endHour, int endMinute)
    {
        Date date1 = new Date();
        date1.setHours(startHour);
        date1.setMinutes(startMinute);
        date1.setSeconds(0);
        Date date2 = new Date();
        date2.setHours(endHour);
        date2.setMinutes(endMinute);
        date2.setSeconds(0);
        long time1 = date1.getTime();
        long time2 = date2.getTime();
        long currentTime = System.currentTimeMillis();
        if ((currentTime > time1) && (currentTime < time2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String myhtmlmsg, String alertMsg, HashMap servergraph) throws SQLException, Exception {
        // Same as the full form with no attachment list and no file-name map.
        return sendEMail(actionID, message,result,myhtmlmsg,alertMsg,servergraph,null,null);
    }
    /**
     * Sends one email action. The stored message is combined with the alert template at ~userinfo~
     * when APPENDMESSAGE is set, dollar tags are filled in body, HTML and subject, and plain-text
     * format strips markup. Debug-info files linked in the text are attached. "success" and
     * "message" are set from the mailer result or exception. With no AM_EMAILACTION row, result
     * comes back unchanged.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String myhtmlmsg, String alertMsg, HashMap servergraph,ArrayList<String> fileList,HashMap<String,String> fileVsName) throws SQLException, Exception {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID=" + actionID;

        ResultSet res1 = null;
        try {
            res1 = AMConnectionPool.executeQueryStmt(query);
            // The caller's list is added to in place. A list shared across several calls keeps
            // growing with each call's debug files.
            if(fileList == null){
                fileList= new ArrayList<String>();
            }
            if (res1.next()) {
            String fromAddress=res1.getString("frmaddr");
            String toAddress=res1.getString("toaddr");
            String subject=res1.getString("subj");
            int mailformat=res1.getInt("mailfmt");
            boolean appendmessage = res1.getBoolean("appendmsg");
            // The alert's short message is appended to the subject, for example "Alert" becomes
            // "Alert - Web is critical".
            if (alertMsg != null && appendmessage) {
                    subject += " - " + alertMsg;
            }
            String mess=res1.getString("mess");
            String ccAddress="";
            AMLog.logActionInfo("FAULT -->Sending Mail");
            String htmlMess=res1.getString("mess");
            // With append on, the alert template becomes the body and the configured text is
            // placed at its ~userinfo~. With append off, only the configured text is sent.
            if (appendmessage){
            if (message !=null) {
                    mess = FormatUtil.findReplace(message,"~userinfo~",mess);
            }
            if (myhtmlmsg !=null) {
                    htmlMess= FormatUtil.findReplace(myhtmlmsg,"~userinfo~",res1.getString("mess"));
                    // The second call fills any ~userinfo~ still present with " - Not Provided -
                    // ".
                    htmlMess=FormatUtil.findReplace(htmlMess,"~userinfo~", " - Not Provided - ");
                }
            }
            if(result.get("replacevalues")!=null){
                // Tags are filled after the template merge, so tags written either in the template
                // or in the configured message are replaced.
                mess=FaultUtil.replaceAllDollarTags(mess, (HashMap)result.get("replacevalues"));
                htmlMess=FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
                subject=FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));

            }
            if(mailformat==1){
                // Format 1 is plain text: <br> becomes a newline and list tags are removed by
                // replaceBr before the remaining tags are stripped.
                mess=replaceBr(mess);
                mess=FormatUtil.findAndReplaceHTMLTags(mess);
                // Entities are decoded only after tag stripping, so an escaped "&lt;b&gt;" ends up
                // as the literal text "<b>" instead of being removed.
                mess=StringEscapeUtils.unescapeHtml4(mess);
            }
             String debugFileURI = null;
             if(mess != null) {
                // Debug pages are found only under the three listed folders and only with the
                // .html suffix.
                fileList.addAll(getAllDebugFileLink(mess, "/Debug-Info/Server/",".html"));
                fileList.addAll(getAllDebugFileLink(mess, "/Debug-Info/AS400/",".html"));
                fileList.addAll(getAllDebugFileLink(mess, "/Debug-Info/MSSQL/",".html"));
             }
            String returnVal = null;
            SmtpMailer mailer = null;
            try {
                 mailer=new SmtpMailer(fromAddress, toAddress,ccAddress,subject);
                 // The three send forms are tried in a fixed order: graphs first, then
                 // attachments, then the plain send. Graphs therefore win over any attachments.
                 if(servergraph != null) {
                     returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null,null,servergraph);
                 } else if (fileList.size() > 0) {
                     returnVal = mailer.sendMessage(mess, null, true, htmlMess, mailformat, null, fileList, fileVsName,null);
                 } else {
                     returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null);
                 }
                 // The mailer returns null when the mail was sent, and otherwise returns the error
                 // text, which becomes the message.
                 if (returnVal == null) {
                    result.put("success", "true");
                } else {
                    result.put("success", "false");
                    result.put("message", returnVal);
                }
            } catch (java.io.IOException ioex) {
                result.put("success", "false");
                result.put("message", ioex.getMessage());
            } catch (javax.mail.MessagingException mex) {
                result.put("success", "false");
                mex.printStackTrace();
                // The whole chain of next exceptions is walked, and each recognised cause
                // overwrites "message". The last matching cause, and the last address in each
                // array, decide the text the user sees.
                Exception ex = mex;
                do {
                    if (ex instanceof javax.mail.SendFailedException) {
                        javax.mail.SendFailedException sfex = (javax.mail.SendFailedException) ex;
                        javax.mail.Address[] invalid = sfex.getInvalidAddresses();
                        if (invalid != null) {
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) {
                                for (int i = 0; i < invalid.length; i++) {
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
                                }

                            }
                        }
                        javax.mail.Address[] validUnsent = sfex.getValidUnsentAddresses();
                        if (validUnsent != null) {
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) {
                                for (int i = 0; i < validUnsent.length; i++) {
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                                }
                            }
                        }
                        javax.mail.Address[] validSent = sfex.getValidSentAddresses();
                        if (validSent != null) {
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) {
                                for (int i = 0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent")+ validSent[i]);
                                }
                            }
                        }

                    } else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                    } else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                    } else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                    } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                    }
                } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
            } finally {
                // The mailer is closed whatever the outcome, but only if its constructor
                // succeeded.
                if (mailer != null) {
                    mailer.close();
                }
            }
           }
        }finally{
            // The result set is closed even when the send throws something other than the two
            // caught types, which then leaves this method.
            AMConnectionPool.closeResultSet(res1);
        }
        return result;
    }

    /**
     * Sends one mail for several email actions. The first returned row supplies sender, subject,
     * message and format. Every row's TOADDRESS is joined with commas into one recipient list.
     * Unlike sendEMail, there is no plain-text conversion and no debug-file attachment.
     */
    public static Hashtable sendConsolidatedEMail(String actionIds, String message, Hashtable result, String myhtmlmsg, String alertMsg, HashMap servergraph) throws SQLException, Exception {
        // toIdList reparses every id as an int. A malformed id throws NumberFormatException out of
        // this method.
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID in ("+toIdList(actionIds)+")";
        ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
        String fromAddress="";
        String toAddress="";
        String subject="";
        int mailformat=0;
        boolean appendmessage=false;
        String mess="";
        String htmlMess="";
        String ccAddress="";
        // The query has no ORDER BY, so which action supplies the sender and subject is whatever
        // row the database returns first.
        if (res1.next()) {
            fromAddress=res1.getString("frmaddr");
            toAddress=res1.getString("toaddr");
            subject=res1.getString("subj");
            mailformat=res1.getInt("mailfmt");
            appendmessage = res1.getBoolean("appendmsg");
            mess=res1.getString("mess");
            htmlMess=res1.getString("mess");
        }
        // Further rows only add recipients. With recipient lists "a" then "b", toAddress becomes
        // "a,b". With no rows at all, every field stays empty.
        while(res1.next()){
            toAddress+=","+res1.getString("toaddr");
        }
        if (alertMsg != null && appendmessage) {
                subject += " - " + alertMsg;
        }
        AMLog.logActionInfo("FAULT -->Sending Consolidated Mail");
        if (appendmessage) {
            if (myhtmlmsg !=null) {
            // The HTML merge must run before mess is overwritten below. It inserts the configured
            // text, while mess still holds it, into the HTML template. Swapping the two steps
            // would put the whole plain template into the HTML body.
            htmlMess= FormatUtil.findReplace(myhtmlmsg,"~userinfo~",mess);
            htmlMess=FormatUtil.findReplace(htmlMess,"~userinfo~", " - Not Provided - ");
            }
            if (message !=null) {
                    mess = FormatUtil.findReplace(message,"~userinfo~",mess);
            }
        }
        if(result.get("replacevalues")!=null){
            // Tag values come from the first action's table, since the consolidated table is the
            // last one the alert loop built.
            mess=FaultUtil.replaceAllDollarTags(mess, (HashMap)result.get("replacevalues"));
            htmlMess=FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
            subject=FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));
        }
        String returnVal = null;
        SmtpMailer mailer = null;
        try {
            mailer=new SmtpMailer(fromAddress, toAddress,ccAddress,subject);
            // servergraph is passed only when graphs exist, so a null selects the plain send.
            if(servergraph !=null){
                 returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null,null,servergraph);
            } else {
                returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null);
            }
            if (returnVal == null) {
                result.put("success", "true");
            } else {
                result.put("success", "false");
                result.put("message", returnVal);
            }
        } catch (java.io.IOException ioex) {
            result.put("success", "false");
            result.put("message", ioex.getMessage());
        } catch (javax.mail.MessagingException mex) {
            result.put("success", "false");
            mex.printStackTrace();
            Exception ex = mex;
            do {
                if (ex instanceof javax.mail.SendFailedException) {
                    javax.mail.SendFailedException sfex = (javax.mail.SendFailedException) ex;
                    javax.mail.Address[] invalid = sfex.getInvalidAddresses();
                    if (invalid != null) {
                        AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                        if (invalid != null) {
                            for (int i = 0; i < invalid.length; i++) {
                                AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                result.put("message", FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
                            }

                        }
                    }
                    javax.mail.Address[] validUnsent = sfex.getValidUnsentAddresses();
                    if (validUnsent != null) {
                        AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                        if (validUnsent != null) {
                            for (int i = 0; i < validUnsent.length; i++) {
                                AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                            }
                        }
                    }
                    javax.mail.Address[] validSent = sfex.getValidSentAddresses();
                    if (validSent != null) {
                        AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                        if (validSent != null) {
                            for (int i = 0; i < validSent.length; i++) {
                                AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent")+ validSent[i]);
                            }
                        }
                    }

                } else if (ex instanceof AuthenticationFailedException) {
                    AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                } else if (ex instanceof UnknownHostException) {
                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                } else if (ex instanceof ConnectException) {
                    AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                }
            } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
        } finally {
            // This finally closes the result set as well as the mailer, because the query result
            // is opened outside any try.
            AMConnectionPool.closeResultSet(res1);
            try {
                if(mailer != null) {
                    mailer.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Sends an SMS as mail through the SMTP server chosen by the SMSMailServer setting. The
     * configured text comes first, and the alert short message is added on a new line when
     * APPENDMESSAGE is 1. Tags are filled before HTML entities are decoded. Failures are recorded
     * in result, and any other exception is printed and leaves result as it was.
     */
    private static Hashtable sendSMS(int actionID, String message, Hashtable result) throws SQLException, Exception {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess, APPENDMESSAGE appendmsg from AM_SMSACTION where ID=" + actionID;

        ResultSet res2 = null;
        try {
            res2 = AMConnectionPool.executeQueryStmt(query);
            if (res2.next()) {
            String fromAddress=res2.getString("frmaddr");
            String toAddress=res2.getString("toaddr");
            String msg=res2.getString("mess");
            // APPENDMESSAGE is read as an int, and only the value 1 turns appending on.
            boolean appendmessage = res2.getInt("appendmsg") == 1 ? true : false;
            if (message != null && appendmessage) {
                msg += "\n" + message;
            }
            AMLog.logActionInfo("FAULT -->Sending SMS");
            String smsMailServerId = DBUtil.getGlobalConfigValue("SMSMailServer") ;
            // An empty setting falls back to server 1. A non-numeric value makes parseInt throw,
            // and the outer catch leaves result without a "success" key.
            if ("".equals(smsMailServerId)) {
                smsMailServerId = "1";
            } 
            SmtpMailer mailer=new SmtpMailer(fromAddress, toAddress,"","",Integer.parseInt(smsMailServerId),false);
            if(result.get("replacevalues")!=null){
                // Tags are filled after the alert text has been appended, so tags inside the alert
                // text are replaced too.
                msg=FaultUtil.replaceAllDollarTags(msg, (HashMap)result.get("replacevalues"));
            }
           // Entities are decoded last, so "&amp;" in the stored or alert text is sent as "&".
           msg=StringEscapeUtils.unescapeHtml4(msg);
            try {
                String returnVal = mailer.sendSMSMessage(msg, null,null);
                if (returnVal == null) {
                    result.put("success", "true");
                } else {
                    result.put("success", "false");
                    result.put("message", returnVal);
                }
            } catch (java.io.IOException ioex) {
                result.put("success", "false");
                result.put("message", ioex.getMessage());
            } catch (javax.mail.MessagingException mex) {
                result.put("success", "false");
                mex.printStackTrace();
                Exception ex = mex;
                do {
                    if (ex instanceof javax.mail.SendFailedException) {
                        javax.mail.SendFailedException sfex = (javax.mail.SendFailedException) ex;
                        javax.mail.Address[] invalid = sfex.getInvalidAddresses();
                        if (invalid != null) {
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) {
                                for (int i = 0; i < invalid.length; i++) {
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                    // Unlike the mail senders, the invalid-address text here
                                    // includes the offending address.
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailinvalid") + invalid[i]);
                                }

                            }
                        }
                        javax.mail.Address[] validUnsent = sfex.getValidUnsentAddresses();
                        if (validUnsent != null) {
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) {
                                for (int i = 0; i < validUnsent.length; i++) {
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                                }
                            }
                        }
                        javax.mail.Address[] validSent = sfex.getValidSentAddresses();
                        if (validSent != null) {
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) {
                                for (int i = 0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent")+ validSent[i]);
                                }
                            }
                        }

                    } else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                    } else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                    } else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                    } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                    }
                } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
            } finally {
                // The mailer is closed after both the normal and the failing send.
                mailer.close();
            }
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(res2);
        }
        return result;
    }
    
    /**
     * Collects existing debug pages linked in a message. The text is split on the file suffix,
     * each piece containing the folder path is cut from that path onward, and the path is
     * URL-decoded and resolved under webnms.rootdir. For a message containing
     * ".../Debug-Info/Server/a%20b.html", the candidate is rootdir + "/Debug-Info/Server/a
     * b.html". Duplicates are dropped, and errors only skip that piece.
     */
    private static ArrayList<String> getAllDebugFileLink(String message,String debugInfoPath,String fileType) {
        ArrayList<String> filesList = new ArrayList<String>();
        try {
            String[] messageArr = message.split(fileType);
            for(String eachItem : messageArr) {
                try {
               if(eachItem.contains(debugInfoPath)) {
                  String path = eachItem.substring(eachItem.indexOf(debugInfoPath));
                   if (path != null) {
                       // On Windows the slashes are turned into backslashes before decoding, so
                       // encoded characters in the name are decoded afterwards.
                       if(System.getProperty("os.name").toLowerCase().contains("windows")) {
                            path = path.replace("/", "\\");
                        }
                        path = java.net.URLDecoder.decode(path, "UTF-8");
                       File htmlFile = new File(System.getProperty("webnms.rootdir") + path + fileType);
                       // Only files whose canonical path lies inside the debug-info folder are
                       // kept. A path that resolves outside it, for example through "..", is
                       // skipped.
                       if (htmlFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER.getCanonicalPath())) {
                           if(htmlFile.exists() && !filesList.contains(htmlFile.getAbsolutePath())){
                                filesList.add(htmlFile.getAbsolutePath());
                            }
                       }
                   } 
               }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return filesList;
    }

    /**
     * Rebuilds a comma list from parsed ints, so " 12, 15" becomes "12,15". Any token that is not
     * a number, including an empty one, throws NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringBuilder idList = new StringBuilder();
        for (String id : ids.split(",")) {
            if (idList.length() > 0) {
                idList.append(',');
            }
            idList.append(Integer.parseInt(id.trim()));
        }
        return idList.toString();
    }

    private static Hashtable executeProgram(int actionID, Hashtable result)throws SQLException, Exception {
        // Runs with no privilege condition, so a manually selected host query is not narrowed.
        return executeProgram(actionID, null, result);
    }


    /**
     * Reads standard output on its own thread while reading standard error. resultVal turns false, and reading
     * stops, at the first error line carrying the Windows "not recognized as an internal or
     * external command" text; any exception is swallowed and leaves the last value.
     */
    class ScriptOutputReader extends Thread {

        /**
         * The process whose standard error is scanned; it also appears in each log line to tell
         * runs apart.
         */
        Process p = null;
        /**
         * Starts true and is read by executeProgram after the join. volatile makes this thread's
         * last write visible to that reader.
         */
        volatile Boolean resultVal = true;

        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }

        @Override
        public void run() {
            try {
                final BufferedReader outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // Standard output is drained on a second thread while this one reads standard
                // error, so neither pipe can fill up and stall the child while the other is being
                // read. Output lines are only logged, and read errors there are ignored.
                Thread outThread = new Thread(getName() + "-out") {//NO I18N
                    @Override
                    public void run() {
                        try {
                            String line;
                            while ((line = outReader.readLine()) != null) {
                                com.adventnet.appmanager.logging.AMLog.info("Stream::" + line);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                outThread.start();
                String s = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((s = reader.readLine()) != null) {
                    com.adventnet.appmanager.logging.AMLog.info("ErrorStream::" + s + " for the process::" + p);
                    // The match is on the English text, so only that wording of the message marks
                    // the command as unknown.
                    if (s.indexOf("recognized as an internal or external command") != -1) {//NO I18N
                        resultVal = false;
                        break;
                    } else {
                        resultVal = true;
                    }

                }

                // Only the error reader is closed here. The output thread ends when its stream
                // reaches end of file.
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs a program action. It reads the command row, optionally restarts a service, fills tags,
     * appends any escalation text and truncates to the configured size. Host type 1, 2 or 3 makes
     * it remote, and each host's outcome goes into the SUCCESSRESULTVALUE and ERRORRESULTVALUE
     * lists. Otherwise it runs locally, polling until exit or timeout. It returns early with
     * hostNotAvailable when a remote type finds no host.
     */
    private static Hashtable executeProgram(int actionID, String privilegeCondition, Hashtable result) throws SQLException, Exception {
        String query = "select COMMAND cmd,APPENDERROR err,"
                + "APPENDOUT appout, ABORTAFTER timeout,"
                + "DIRTOEXECUTE dir,TYPE from AM_SERVERCMDACTION where ID =" + actionID;
        ResultSet actionRows = null;
        try {
            actionRows = AMConnectionPool.executeQueryStmt(query);
            if(actionRows.next()) {
                Properties properties = new Properties();

                // Translate.decode turns HTML character references in the stored command back into
                // characters before any comparison or substitution.
                String cmd = Translate.decode(actionRows.getString("cmd"));
                result.put("command", cmd);
                // ABORTAFTER is in seconds. It is multiplied by 1000 for the poll loop and the
                // join below.
                int timeout = Integer.parseInt(actionRows.getString("timeout"));
                int type = actionRows.getInt("TYPE");


                // This fixed command text restarts the alerting service. servicename and
                // resourceid are filled by the alert path only for resources of type "Service", so
                // other callers reach a null service name. After the restart attempt, the method
                // goes on through the normal flow below with the same cmd text.
                if (cmd.equals("Restart The Service")) {
                    ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                    HashMap replacevalues = (HashMap) result.get("replacevalues");
                    String serviceToRestart = (String) replacevalues.get("servicename");
                    // A missing resourceid or attributeID defaults to "0", which matches no parent
                    // row in the lookups below.
                    String resid = (String) replacevalues.getOrDefault("resourceid", "0");
                    Long attributeID = Long.parseLong((String) replacevalues.getOrDefault("attributeID", "0"));
                    Properties hostProps = null;
                    WMIDataCollector datacol = new WMIDataCollector();
                    HostDetails host = null;
                    String ostype = null;
                    ResultSet modetails = null;
                    try {
                        modetails = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+Long.parseLong(resid)+" and AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID");
                        if(modetails.next()) {
                            ostype = modetails.getString("TYPE");
                            if ("linux".equalsIgnoreCase(ostype) || "aix".equalsIgnoreCase(ostype)) {
                                // Linux and AIX parents with attribute 731 use the host-resource
                                // restart path through jOOR reflection and return at once, without
                                // running cmd.
                                if (attributeID == 731L) {
                                    String resourceid = modetails.getString("RESOURCEID");
                                    String name = modetails.getString("RESOURCENAME");
                                    host = (HostDetails) api.getCollectData(name, "HOST");
                                    hostProps = host.getProperties();
                                    // getResourceProperties on the HostResourceMonitor singleton
                                    // supplies extra connection properties, which are merged over
                                    // the host's own.
                                    HashMap<String, Object> resourceProps = Reflect.on("com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor").call("getInstance").call("getResourceProperties", new Object[]{Integer.parseInt(resourceid), host}).get();
                                    hostProps.putAll(resourceProps);
                                    Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("serverServiceActions", new Object[]{new String[]{resid}, hostProps, "restart", 731, resourceid, ostype, false});

                                    return result;
                                }
                            }
                        }
                        // Otherwise the parent host comes from AM_RCAMAPPER. For a VirtualMachine
                        // parent, the display name is used as the resource name for the remote
                        // call.
                        modetails = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE from AM_ManagedObject,AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+Long.parseLong(resid)+" and AM_RCAMAPPER.PARENTRESOURCEID=AM_ManagedObject.RESOURCEID");
                        if (modetails.next()) {
                           String name = modetails.getString("RESOURCENAME");
                           host = (HostDetails) api.getCollectData(name, "HOST");
                           ostype =  modetails.getString("TYPE");
                           if ("VirtualMachine".equals(ostype)) {
                               host.setResourceName(host.getDisplayName());
                           }
                           hostProps = host.getProperties();
                           // User name and password are wrapped in double quotes before being
                           // passed as script arguments, so a value with spaces stays one
                           // argument.
                           hostProps.setProperty("userName", "\"" + hostProps.getProperty("userName") + "\"");
                           hostProps.setProperty("password", "\"" + hostProps.getProperty("password") + "\"");
                       }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally{
                        AMConnectionPool.closeResultSet(modetails);
                    }

                    String sname = serviceToRestart;
                    Hashtable commands = new Hashtable();
                    Vector args = new Vector();
                    args.add("Restart");
                    commands.put(sname,sname);
                    // Needs host and hostProps from one of the lookups above. When neither
                    // matched, the resulting exception leaves executeProgram and executeAction
                    // returns null.
                    Hashtable cmdresult = datacol.executeCommands(host.getResourceName(), hostProps.getProperty("userName"), hostProps.getProperty("password"), commands, args, "restart_service.vbs");
                    // Entry 2 of the command's result vector holds the script's return code as
                    // text. "0" is success and "14" is logged as a disabled service.
                    String outputofcommand = (String)((Vector)cmdresult.get(sname)).get(2);
                    if(!outputofcommand.equals("0"))
                    {
                        if(outputofcommand.equals("14"))
                        {
                            AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
                        }
                        else
                        {
                            AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);
                        }
                    }
                }

                if (result.get("replacevalues") != null) {
                    // These tag values fill the command used for remote hosts and on Windows. The
                    // local sh path rebuilds its line from the stored command instead.
                    cmd = FaultUtil.replaceAllDollarTags(cmd, (HashMap) result.get("replacevalues"));
                }
                if (result.get("escalationmessage") != null) {
                    cmd += " \"" + (String) result.get("escalationmessage") + "\"";
                }

                //Truncate the command so that it does not exceed the configured action size. A local
                //action under sh runs the saved line instead, with the alert's values in its environment.
                int size = AMAutomaticPortChanger.getExeActionSize();
                // Example: with a size of 10 and a 15-character command ending in a quote, the
                // first 10 characters plus that final quote are kept, 11 in all. A command of
                // exactly size + 1 characters is left whole.
                if (cmd.length() > size + 1) {
                    cmd = cmd.substring(0, size) + cmd.substring(cmd.length() - 1);
                    AMLog.logActionInfo("Execute Program : In execute program action, the command line arguements length is greater than " + size + " characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to " + size + ".");
                }

                // user.dir is the default working directory. A non-blank DIRTOEXECUTE replaces it,
                // untrimmed, after decoding.
                String dirToExec = System.getProperty("user.dir");
                if (!Translate.decode(actionRows.getString("dir")).trim().equals("")) {
                    dirToExec = Translate.decode(actionRows.getString("dir"));
                }

                ArrayList<Properties> remoteHostDetailList = new ArrayList<>();
                String remoteHostQuery = "";
                
                // This machine's host name. Auto selection refuses it, and the queries exclude
                // resource names starting with it.
                String localhostaddr = InetAddress.getLocalHost().getHostName();

                // GetRemoteHost details of host selected for this action

                if (type == 1) {     //for Auto selection of host
                    String hostName = null;
                    String monitorName = "";
                    // In auto mode the only candidate is the alert's HOSTNAME. A test run has no
                    // tag values, so it finds no host and returns hostNotAvailable.
                    result.put("isRemote", "true");
                    if (result.get("replacevalues") != null) {
                        hostName = (String) ((HashMap) result.get("replacevalues")).get("HOSTNAME");
                        monitorName = (String) ((HashMap) result.get("replacevalues")).get("MONITORNAME");
                    }
                    if (hostName != null && !hostName.equals(localhostaddr)) //if run in auto mode "this machine" will NOT be allowed
                    {
                        // quotes doubled so the host name stays a literal in the query
                        String escapedHostName = hostName.replace("'", "''");
                        StringBuffer hostQuery = new StringBuffer();
                        hostQuery.append("SELECT mo.RESOURCENAME as HOSTNAME,hd.USERNAME,");
                        hostQuery.append(DBQueryUtil.decode("hd.PASSWORD"));
                        hostQuery.append(" as PASSWORD, hinfo.MODE,");
                        hostQuery.append(DBQueryUtil.decodeToString("hinfo.SNMPCOMMUNITY"));
                        hostQuery.append("AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT");
                        hostQuery.append(" FROM HostDetails hd INNER JOIN AM_ManagedObject mo ON mo.RESOURCENAME = hd.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE mo.RESOURCENAME = '");
                        hostQuery.append(escapedHostName);
                        hostQuery.append("' and hd.RESOURCENAME not like '");
                        hostQuery.append(localhostaddr);
                        hostQuery.append("%'");                        
                        // On an admin server only resources below EnterpriseUtil.RANGE qualify,
                        // that is, ones not belonging to a managed server's id block.
                        if (EnterpriseUtil.isAdminServer) {
                            hostQuery.append(" and mo.RESOURCEID < ");
                            hostQuery.append(EnterpriseUtil.RANGE);
                        }
                        remoteHostDetailList = getRemoteHostDetailList(hostQuery.toString(), actionID);
                        if (remoteHostDetailList.size() == 0) {
                            //fall back to the script host details
                            remoteHostQuery = "SELECT HOSTNAME,USERNAME," + DBQueryUtil.decode("PASSWORD") + " as PASSWORD,MODE,MODE AS SNMPCOMMUNITY,PROMPT,PORT from AM_SCRIPTHOSTDETAILS where AM_SCRIPTHOSTDETAILS.HOSTNAME = '" + escapedHostName + "'";
                            remoteHostDetailList = getRemoteHostDetailList(remoteHostQuery, actionID);
                        }
                    }
                    if (remoteHostDetailList.size() == 0) {
                        AMLog.logActionInfo("Action not executed for Auto-Select host as host not available for the action id : " + actionID + " and Monitor name is : " + monitorName);
                        result.put("message", FormatUtil.getString("am.executeprogram.action.autoselect.nohost", new String[]{monitorName}));
                        result.put("hostNotAvailable", "true");
                        return result;
                    }
                } else if (type == 2) {    //if host was manually selected
                    // The condition is appended verbatim to the monitored-host half of the UNION,
                    // so it must start with " and".
                    if (privilegeCondition == null) {
                        privilegeCondition = "";
                    }
                    result.put("isRemote", "true");
                    // Hosts mapped to the action come from two places: script hosts listed in
                    // AM_SCRIPTHOSTDETAILS, and monitored hosts with HOST component details. The
                    // UNION merges both.
                    remoteHostQuery = "SELECT shd.HOSTNAME,shd.USERNAME," + DBQueryUtil.decode("shd.PASSWORD") + " as PASSWORD,shd.MODE,shd.MODE AS SNMPCOMMUNITY,shd.PROMPT,shd.PORT from  AM_ACTIONHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.ACTIONID = " + actionID + " and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME," + DBQueryUtil.decode("h.PASSWORD") + " as PASSWORD,inf.MODE," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + "AS SNMPCOMMUNITY, h.PROMPT,inf.TELNETPORT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_ACTIONHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID" + privilegeCondition + " and smap.ACTIONID = " + actionID;

                    remoteHostDetailList = getRemoteHostDetailList(remoteHostQuery, actionID);
                    if (remoteHostDetailList.size() == 0) {
                        AMLog.logActionInfo("Host not available for action id : " + actionID);
                        result.put("message", FormatUtil.getString("am.executeprogram.action.host.notavailable"));
                        result.put("hostNotAvailable", "true");
                        return result;
                    }
                } else if (type == 3) {   //if monitor groups are selected
                    result.put("isRemote", "true");
                    // Every host that is a child of the monitor groups associated with the action
                    // is a target, except those whose names begin with the local host name.
                    remoteHostQuery = "SELECT distinct(mo.RESOURCEID),mo.RESOURCENAME as HOSTNAME,hd.USERNAME," + DBQueryUtil.decode("hd.PASSWORD") + " AS PASSWORD,hinfo.MODE," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT,aar.ID FROM AM_ACTION_ASSOCIATED_RESOURCES aar INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.PARENTID = aar.RESOURCEID INNER JOIN AM_ManagedObject mo ON  mo.RESOURCEID = pcm.CHILDID INNER JOIN HostDetails hd ON hd.RESOURCENAME = mo.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE aar.ID = " + actionID+" and hd .RESOURCENAME not like '" + localhostaddr + "%'";

                    remoteHostDetailList = getRemoteHostDetailList(remoteHostQuery, actionID);
                    if (remoteHostDetailList.size() == 0) {
                        AMLog.logActionInfo("Host not available for the selected Monitor Groups for action id : " + actionID);
                        result.put("message", FormatUtil.getString("am.executeprogram.action.mg.nohost"));
                        result.put("hostNotAvailable", "true");
                        return result;
                    }
                }

                // "sh " is the local prefix. The remote branch and the Windows check below may
                // replace it.
                String sc = "sh ";

                if ("true".equals(result.get("isRemote"))) {
                    // For remote hosts: "cmd /c " by default, "sh " when the directory or command
                    // contains "/", and no prefix when the command's first word has no path
                    // separator. So "backup.sh x" is sent as typed, "/opt/run.sh" gets "sh ", and
                    // a backslash path keeps "cmd /c ".
                    sc = "cmd /c ";
                    if ((dirToExec != null && dirToExec.indexOf("/") != -1) || (cmd != null && cmd.indexOf("/") != -1)) {
                        sc = "sh ";
                    }
                    if (shouldAppend(cmd) == false) {
                        sc = "";
                    }
                    JsonArray successHostList = new JsonArray();
                    JsonArray errorHostList = new JsonArray();
                    JsonObject actionResult = null;
                    String message="";
                    for (int i = 0; i < remoteHostDetailList.size(); i++) {
                        // Each host is run separately. Its output carries the status after the cd
                        // under "echo $?" and the status after the command under "echo $?1".
                        Hashtable output = executeRemoteAction(remoteHostDetailList.get(i), sc, cmd, dirToExec, result, timeout);
                        // Checks run in a fixed order: a failed cd, a non-zero command status, a
                        // PowerShell error text, a 200 response code, and otherwise success with
                        // the exit code text. Empty output counts as a failure, with whatever
                        // message executeRemoteAction left in result.
                        if (output.size() > 0) {
                            if(output.get("echo $?") != null && !String.valueOf(output.get("echo $?")).equals("0")){
                                AMLog.logActionInfo("Directory does not exist for hostname : "+remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName"));
                                result.put("success","false");
                                result.put("message", FormatUtil.getString("am.remotefile.execute.errorcode.402"));
                            }
                            else if (output.get("echo $?1") != null && !String.valueOf(output.get("echo $?1")).startsWith("0")) {
                                String errorMsg = FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1") + ". " + FormatUtil.getString("am.webclient.script.noscript");
                                AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName")+" Error message is : "+errorMsg);
                                result.put("success", "false");
                                result.put("message", errorMsg);
                            } else if (output.get("ErrorMsg") != null) {
                                result.put("success", "false");
                                result.put("message", output.get("ErrorMsg"));
                                AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName")+" Error message is : "+output.get("ErrorMsg"));
                            } else if("200".equals(output.get("responseCode"))){
                                result.put("success","true");
                                result.put("message", FormatUtil.getString("am.executeprogram.action.success.text"));
                            } else {
                                result.put("success", "true");
                                result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1"));
                            }
                            result.put("execprogramoutput", "");
                        } else {
                            result.put("success", "false");
                            AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName")+" Error message is : "+result.get("message"));
                        }
                        actionResult = new JsonObject();
                        actionResult.addProperty("HOSTNAME",remoteHostDetailList.get(i).getProperty("targetAddress") + "(" + remoteHostDetailList.get(i).getProperty("userName").replace("\\", "\\\\") + ")");
                        message = (String)result.get("message");
                        message = message.replace("\"","\\\"");
                        actionResult.addProperty("MESSAGE",message);
                        // result's "success" and "message" are overwritten by every host, so after
                        // the loop they describe only the last host. The per-host outcomes are in
                        // the two JSON lists.
                        if("true".equals(result.get("success"))){
                            actionResult.addProperty("STATUS",FormatUtil.getString("Success"));
                            successHostList.add(actionResult);
                        }
                        else{
                            actionResult.addProperty("STATUS",FormatUtil.getString("Failed"));
                            errorHostList.add(actionResult);
                        }
                    }    
                    result.put("SUCCESSRESULTVALUE",successHostList);
                    result.put("ERRORRESULTVALUE",errorHostList);
                    return result;
                }
                AMLog.logActionInfo("FAULT -->Executing command .." + sc + cmd + " from " + dirToExec);
                File directory = new File(dirToExec);

                // A missing working directory stops the run with only a message and no "success"
                // key.
                if (!directory.exists()) {
                    result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory", new String[]{dirToExec}));

                    return result;
                }
                try {
                    // On Windows the local prefix is "cmd /c " whatever was chosen above.
                    if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                        sc = "cmd /c ";
                    }
                    String arg = "";
                    String cmd1 = "";
                    String cmdArray[] = new String[3];
                    // Running from user.dir, the program name is the text before the first space
                    // and must exist in that directory. "run.bat a b" checks dir/run.bat and
                    // becomes dir + separator + "run.bat a b".
                    if (dirToExec.trim().equals((System.getProperty("user.dir")).trim())) {
                        if (cmd.indexOf(" ") != -1) {
                            cmd1 = cmd.substring(0, cmd.indexOf(" "));
                            arg = cmd.substring(cmd.indexOf(" "));
                            cmd = cmd1;
                        }
                        File f = new File(dirToExec + File.separator + cmd);
                        AMLog.logActionInfo("the script path:" + dirToExec + File.separator + cmd);
                        if (!f.exists()) {
                            result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory", new String[]{dirToExec}));
                            return result;
                        }

                        cmd = dirToExec + File.separator + cmd + arg;
                    }

                    String command = "";
                    Process p = null;

                    if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                        // The text up to the first "bat" is the script and the rest are its
                        // arguments. A script path with spaces is wrapped in quotes, with any
                        // inner quotes escaped when it has a backslash, so "C:\My Tools\x.bat arg"
                        // runs as "\"C:\My Tools\x.bat\" arg".
                        if (cmd.indexOf(".bat") != -1) {
                            String cmdScr = cmd.substring(0, cmd.indexOf("bat") + 3);
                            String cmdArgs = cmd.substring(cmd.indexOf("bat") + 3);
                            cmd1 = "".equals(cmd1) ? cmdScr : cmd1;
                            if (cmdScr.trim().indexOf(" ") != -1) {
                                cmd1 = cmd1.trim().indexOf("\\") != -1 ? cmd1.replace("\"", "\\\"") : cmd1; // replacing each " with \"
                                cmdScr = cmd1;
                                cmd = (cmdScr.trim().indexOf(" ") != -1) ? ("\"" + cmdScr + "\"" + cmdArgs) : (cmdScr + cmdArgs);
                            }
                            else {
                                cmd = cmdScr + cmdArgs;
                            }
                        }
                        command = sc + cmd;
                        // The working directory is set for windows also, as for *Nix
                        AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::" + command);
                        // Runtime.exec with one string splits it at whitespace into arguments and
                        // starts it in the given directory.
                        p = Runtime.getRuntime().exec(command,null,directory);
                    } else {
                        cmdArray[0] = "sh";
                        cmdArray[1] = "-c";
                        // The alert's values reach the shell through the program's environment,
                        // so that the shell takes them as text and not as part of the command line.
                        ProcessBuilder builder = new ProcessBuilder().directory(directory);
                        // The stored command is decoded afresh, so the tag filling, truncation and
                        // Windows edits made to cmd above do not apply to this line.
                        String line = Translate.decode(actionRows.getString("cmd"));
                        if (result.get("replacevalues") != null) {
                            line = tagsAsShellVariables(line, (HashMap) result.get("replacevalues"), builder.environment());
                        }
                        if (result.get("escalationmessage") != null) {
                            builder.environment().put("AM_ESCALATIONMESSAGE", (String) result.get("escalationmessage"));
                            line += " \"$AM_ESCALATIONMESSAGE\"";
                        }
                        // The same user.dir rule as above prefixes the directory, but here without
                        // checking that the program exists.
                        if (dirToExec.trim().equals((System.getProperty("user.dir")).trim())) {
                            line = dirToExec + File.separator + line;
                        }
                        // sc is still "sh " on this path, so the -c argument reads, for example,
                        // "sh /opt/x.sh a" and the script runs under a nested sh.
                        cmdArray[2] = sc + line;
                        p = builder.command(cmdArray).start();
                    }

                    // ScriptOutputReader is an inner class, so an enclosing instance is created
                    // only to build it.
                    ScriptOutputReader reader = new AMActionExecuter().new ScriptOutputReader("ScriptOutputReader",p);
                    reader.start();
                    // The poll step is timeout × 1000 / 13 ms, capped at 100. A 1-second timeout
                    // polls every 76 ms and 60 seconds every 100 ms. With a timeout of 0 the step
                    // is 0, total_time never grows, and the loop waits until the process exits.
                    int rawPoll = timeout * 1000 / 13;
                    int pollMillis = rawPoll>=100?100:rawPoll; // Poll interval should be lesser than the timeout and also less than or equal to 100ms
                    Thread.sleep(pollMillis);
                    int total_time = 0;
                    int exitCode = -1;
                    boolean timedout = true;
                    // exitValue throws IllegalThreadStateException while the process runs, and
                    // each miss sleeps one step. Other exceptions do not advance total_time.
                    while (total_time <= timeout * 1000) {
                        try {
                            exitCode = p.exitValue();
                            AMLog.logActionInfo("the exitCode: "+exitCode);
                            timedout = false;
                            break;
                        } catch (IllegalThreadStateException threadStateException) {
                            threadStateException.printStackTrace();
                            Thread.sleep(pollMillis);
                            total_time = total_time + pollMillis;
                            if(reader.isAlive()){
                                reader.interrupt();
                            }
                        } catch (Exception exitException) {
                            exitException.printStackTrace();
                            if(reader.isAlive()){
                                reader.interrupt();
                            }
                        }
                    } //while
                    try{
                        if (!timedout) {
                            // The reader is joined only after a normal exit, for at most the
                            // timeout, so that its verdict on standard error is complete before it
                            // is read.
                            reader.join(timeout * 1000L);
                        }
                        // An unknown-command line on standard error turns the run into a failure
                        // that reports the exit code and the command. The early return here skips
                        // destroy.
                        if(reader.resultVal == false){
                            result.put("success","false");
                            result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode + ". " + FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[]{cmd}));
                            return result;
                        }
                        if(p != null){
                            // destroy also ends a process that ran past its timeout.
                            p.destroy();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // A timeout sets only the message and leaves "success" unset.
                    if (timedout) {
                        result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout + ""}));
                        AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout + ""}));
                    } else {
                        result.put("success", "true");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
                        AMLog.logActionInfo("FAULT --> Action executed successfully");
                        AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
                    }
                    // execprogramoutput is set to an empty string on each path that reaches here;
                    // the program's output itself is only logged.
                    result.put("execprogramoutput", "");

                } catch (Exception e) {

                    // Any launch or poll error becomes the generic local-exception text with
                    // "success" false.
                    result.put("success", "false");
                    result.put("message", FormatUtil.getString("am.webclient.execaction.localexception.text"));
                    AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.execaction.localexception.text"));
                    e.printStackTrace();

                }
            }
        } finally{
            // The command row is closed even on the early returns for missing hosts and
            // directories.
            AMConnectionPool.closeResultSet(actionRows);
        }
        return result;
    }

    /**
     * The command line for "sh -c" with each $tag that the alert's values fill written as a
     * variable put into env, so that "$MONITORNAME" stays one word and $MONITORNAME is split at
     * blanks as before, while quotes, semicolons or $( in a value stay text. A tag inside single
     * quotes is written as '"$AM_TAG_n"'. The text from a $ to the next $ is filled alone, and
     * what follows the tag there stays shell text as the user wrote it.
     */
    private static String tagsAsShellVariables(String cmd, HashMap values, Map<String, String> env) {
        // Worked example: cmd "/opt/a.sh $MONITORNAME x" with MONITORNAME "web 1". The '$' is at
        // 10, so part is "$MONITORNAME x" and filled is "web 1 x". The shared suffix " x" gives
        // kept 2, and AM_TAG_10 = "web 1". The line gets ${AM_TAG_10}, and scanning resumes at "
        // x".
        StringBuilder line = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < cmd.length(); i++) {
            char c = cmd.charAt(i);
            if (c == '$') {
                // Each tag is filled alone up to the next '$'. In "$A$B" the two tags are handled
                // one after the other.
                int end = cmd.indexOf('$', i + 1) == -1 ? cmd.length() : cmd.indexOf('$', i + 1);
                String part = cmd.substring(i, end);
                String filled = FaultUtil.replaceAllDollarTags(part, values);
                // When filling changes nothing, for an unknown tag or a lone '$', the '$' is
                // copied as written and the scan goes on character by character.
                if (!filled.equals(part)) {
                    int kept = 0;
                    // kept is capped at part length minus 2, so the '$' and at least the first
                    // name character always count as the tag, even if the value ends with the same
                    // letters.
                    while (kept < filled.length() && kept < part.length() - 2 && filled.charAt(filled.length() - 1 - kept) == part.charAt(part.length() - 1 - kept)) {
                        kept++;
                    }
                    env.put("AM_TAG_" + i, filled.substring(0, filled.length() - kept));
                    line.append(inSingle ? "'\"$AM_TAG_" + i + "\"'" : "${AM_TAG_" + i + "}");
                    // The variable name uses the tag's index, so two occurrences of the same tag
                    // get separate variables.
                    i = end - kept - 1;
                    continue;
                }
            } else if (c == '\\' && !inSingle && i + 1 < cmd.length()) {
                line.append(c);
                c = cmd.charAt(++i);
            } else if (c == '\'' && !inDouble) {
                // Single quotes toggle only outside double quotes, and double quotes only outside
                // single quotes, as in sh.
                inSingle = !inSingle;
            } else if (c == '"' && !inSingle) {
                inDouble = !inDouble;
            }
            line.append(c);
        }
        return line.toString();
    }

    /**
     * Returns whether the command's first space-separated word contains a slash or backslash:
     * "./run.sh x" gives true and "run.sh x" gives false. A null or blank command gives true.
     */
    public static boolean shouldAppend(String cmd) {

        boolean toreturn = true;
        int temp = 1;
        if (cmd != null) {
            StringTokenizer token = new StringTokenizer(cmd, " ");//NO I18N
            while (token.hasMoreTokens()) {
                if (temp == 1) {
                    String first = token.nextToken();
                    if (first != null) {
                        if ((first.indexOf("/") == -1) && (first.indexOf("\\") == -1)) {
                            toreturn = false;
                        } else {
                            toreturn = true;
                        }
                    }
                    return toreturn;
                } else {
                    temp++;
                }
            }
        }
        return toreturn;
    }

    /**
     * Turns each host row into the Properties the CLI and PowerShell handlers read. Prompts are
     * fixed to ":" and the action id is added for key lookup. Properties refuses null values, so a
     * NULL HOSTNAME, USERNAME, PORT or MODE makes setProperty throw, and that exception leaves
     * this method.
     */
    private static ArrayList getRemoteHostDetailList(String hostDetailQuery, int actionID) throws SQLException {
        ArrayList<Properties> hostList = new ArrayList<Properties>();

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(hostDetailQuery);
            while (rs.next()) {

                Properties hostProps = new Properties();
                hostProps.setProperty("targetAddress", rs.getString("HOSTNAME"));//NO I18N
                hostProps.setProperty("userName", rs.getString("USERNAME"));//NO I18N
                hostProps.setProperty("password", FormatUtil.decodeSplCharacters(rs.getString("PASSWORD")));//NO I18N
                hostProps.setProperty("prompt", org.htmlparser.util.Translate.decode(rs.getString("PROMPT")));//NO I18N
                hostProps.setProperty("port", rs.getString("PORT"));//NO I18N
                hostProps.setProperty("MODE", rs.getString("MODE"));//NO I18N
                hostProps.setProperty("loginPrompt", ":");//NO I18N
                hostProps.setProperty("passwordPrompt", ":");//NO I18N
                hostProps.setProperty("debug", "true");//NO I18N
                hostProps.setProperty("actionId", String.valueOf(actionID));

                // SNMPCOMMUNITY carries the key-based marker. The script-host queries select MODE
                // under that name, so such a host is marked only when its MODE holds the marker.
                if ("keyBasedAuth".equals(rs.getString("SNMPCOMMUNITY"))) {
                    hostProps.setProperty("MODE", "SSH_KEY");//NO I18N
                }
                hostList.add(hostProps);
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);

        }

        return hostList;
    }

    /**
     * Runs a command on one host. WMI hosts go through the RemoteFileExecution.ps1 PowerShell
     * script, which returns a status code. Others open a CLI session, send cd, an exit-status
     * echo, the command and a second echo. Login and connection failures put a message into result
     * and return the empty output, which executeProgram treats as a failure.
     */
    public static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd, String dirToExec, Hashtable result, int timeout) {
        Hashtable output = new Hashtable();
        String cmdPrompt = "$";//NO I18N

        // The host's prompt replaces the "$" default before the session is opened.
        cmdPrompt = org.htmlparser.util.Translate.decode(hostProps.getProperty("prompt"));//NO I18N
        String monitoringmode = hostProps.getProperty("MODE");//NO I18N
        // For WMI the capitalised HostName, UserName and Password keys are filled from the
        // lower-case ones for the PowerShell call.
        if (monitoringmode != null && monitoringmode.equals("WMI")) {//NO I18N
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));//NO I18N
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));//NO I18N
            hostProps.setProperty("Password", hostProps.getProperty("password"));//NO I18N
            // Backslashes in the directory are doubled before the argument is escaped for
            // PowerShell.
            dirToExec = dirToExec.replace("\\", "\\\\");//NO I18N
            StringBuffer psArgs = new StringBuffer();
            psArgs = gettingPowershellArguments(psArgs, cmd.trim(), dirToExec.trim(), timeout);
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileExecution.ps1", false, psArgs.toString(), null, timeout);
            // The code is the text before the first "-": "200-done" gives "200". 400 to 403 map to
            // their own texts, with a troubleshooting link added only for 400. Any other code
            // becomes 404 with the raw code shown.
            StringTokenizer stringTokenizer = new StringTokenizer(response, "-");
            String errorCode = stringTokenizer.nextToken();
            if (errorCode.equals("200")) {
                output.put("Success", "Success");
                output.put("responseCode", errorCode);
            } else if (errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")) {
                output.put("responseCode", errorCode);
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode." + errorCode); //NO I18N
                if (errorCode.equals("400")) {
                    output.put("ErrorMsg", errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
                } else {
                    output.put("ErrorMsg", errorMessage); //NO I18N
                }
            } else {
                output.put("responseCode", "404");
                output.put("ErrorMsg", errorCode + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  " + hostProps.getProperty("actionId") + " is : " + response); // NO I18N
            return output;
        }
        // Key-based hosts are switched to SSH with the private key looked up for this action and
        // target address.
        if (monitoringmode != null && monitoringmode.equals("SSH_KEY")) { //NO I18N
            String sshPKAuthChecked = "checked";
            monitoringmode = "SSH"; //NO I18N
            hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
            hostProps.setProperty("useCanonicalHostname", "false");//NO I18N
            long actionId = Long.parseLong(hostProps.getProperty("actionId"));//NO I18N
            String targetAddress = hostProps.getProperty("targetAddress");//NO I18N
            hostProps.setProperty("privateKey", SSHKeyHandlerUtil.getSSHKeyForActionHost(actionId, targetAddress));//NO I18N
            hostProps.setProperty("MODE", "SSH");//NO I18N
        }
        try {
            ArrayList ht = new ArrayList();
            // The handler receives the prompt first, then the commands in order. The two identical
            // echoes are told apart in the output by the "1" suffix on the second.
            ht.add(cmdPrompt);
            ht.add("cd " + dirToExec);//NO I18N
            ht.add("echo $?");
            ht.add(sc + " " + cmd);//NO I18N
            ht.add("echo $?");
            CLISession sess = null;
            CLITelnetHandler cliTelnetHandler = null;
            try {
                cliTelnetHandler = CLITelnetHandler.getInstance();

                sess = cliTelnetHandler.getCLISession(hostProps);

            } catch (Exception exc) {
                exc.printStackTrace();
                // Passphrase failures get their own text, and any other login failure gets the
                // authentication-and-prompt text. An "Unable to connect:" message gets the
                // host-name text.
                if (exc instanceof LoginException) {
                    String message = exc.getMessage();
                    if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
                        result.put("message", FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
                        return output;
                    } else {
                        result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                        return output;
                    }
                }
                if (exc.getMessage() != null && exc.getMessage().indexOf("Unable to connect:") != -1) {//NO I18N
                    result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
                    return output;
                }

            }
            try {
                // On a command failure the session is closed and the error is rethrown to the
                // outer catch. output stays empty and the session is not closed twice.
                output = cliTelnetHandler.getCommandOutputforScript(sess, ht, timeout, "action", false);//NO I18N
            } catch (Exception cmdEx) {
                if (sess != null) {
                    cliTelnetHandler.close(sess, "Default");
                }
                throw cmdEx;
            }

            // keep only the first line of each exit-status echo
            if (output.get("echo $?") != null) {
                // Only the first line is kept, so "0\n$ " becomes "0".
                StringTokenizer st = new StringTokenizer((String) output.get("echo $?"), "\n");
                if (st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?", token);
                }
            }
            if (output.get("echo $?1") != null) {
                StringTokenizer st = new StringTokenizer((String) output.get("echo $?1"), "\n");
                if (st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?1", token);
                }
            }

            // serversite marks the output as coming from a remote host.
            output.put("serversite", "remote");
            if (sess != null) {
                cliTelnetHandler.close(sess, "Default");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Reads a remote file through the RemoteFileContentRead.ps1 PowerShell script. Only WMI hosts
     * are handled; any other mode, or null hostProps, returns an empty table. The response has the
     * form code_DEL_content, so "200_DEL_abc" gives scriptoutput "abc".
     */
    public static Hashtable getRemoteFileContent(Properties hostProps, Hashtable result, String filePath, int timeout) {

        Hashtable output = new Hashtable();
        String cmdPrompt = "$";
        String monitoringMode = "";

        if (hostProps != null) {
            cmdPrompt = (hostProps.getProperty("prompt") != null ? org.htmlparser.util.Translate.decode(hostProps.getProperty("prompt")) : cmdPrompt);//NO I18N
            monitoringMode = (hostProps.getProperty("MODE") != null ? hostProps.getProperty("MODE") : monitoringMode);//NO I18N

        }

        if (monitoringMode != null && monitoringMode.equals("WMI")) {//NO I18N
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));//NO I18N
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));//NO I18N
            hostProps.setProperty("Password", hostProps.getProperty("password"));//NO I18N
            StringBuffer psArgs = new StringBuffer();
            // The file path and the timeout are each escaped and separated by a no-break space.
            psArgs.append(WMIUtil.escapePSArgs(filePath)).append('\u00a0').append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileContentRead.ps1", false, psArgs.toString(), null, timeout);
            String[] responseVal = response.split("_DEL_");         // Want to split the errorcode and fileContent from response as string(error code)_DEL_(fileContent)
            String errorCode = responseVal[0];
            if (errorCode.equals("200")) {
                output.put("Success", "Success");
                output.put("responseCode", errorCode);
                output.put("scriptoutput", responseVal[1]);
                output.put("mode", "Powershell");
            } else if (errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")) {
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode." + errorCode); //NO I18N
                output.put("responseCode", errorCode);
                if (errorCode.equals("400")) {
                    output.put("ErrorMsg", errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
                } else {
                    output.put("ErrorMsg", errorMessage); //NO I18N
                }
            } else {
                output.put("responseCode", "404");
                output.put("ErrorMsg", errorCode + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  " + hostProps.getProperty("actionId") + " is : " + response); // NO I18N
        }
        return output;
    }

    /**
     * Splits cmd at spaces outside double quotes, dropping the quote characters, and escapes each
     * piece. After the first piece it inserts the directory and the timeout. For run.ps1 "a b" c
     * with directory D and 30 seconds, the pieces are run.ps1, D, 30, "a b" and c, joined by
     * no-break spaces. Repeated spaces produce empty pieces.
     */
    private static StringBuffer gettingPowershellArguments(StringBuffer psArgs, String cmd, String dirToExec, int timeout) {
        StringBuffer forArgs = new StringBuffer();
        int count = 0;
        boolean isDirectoryAndTimeoutAdded = false;
        for (int i = 0; i < cmd.length(); i++) {
            if (cmd.charAt(i) == ' ' && (count % 2 == 0 || count == 0)) {
                psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
                forArgs = new StringBuffer();
                if (!isDirectoryAndTimeoutAdded) {
                    psArgs.append('\u00a0').append(WMIUtil.escapePSArgs(dirToExec)).append('\u00a0').append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
                    isDirectoryAndTimeoutAdded = true;
                }
                psArgs.append('\u00a0');
            } else if (cmd.charAt(i) == '"') {
                count++;
            } else {
                forArgs.append(cmd.charAt(i));
            }
        }
        psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
        if (!isDirectoryAndTimeoutAdded) {
            psArgs.append('\u00a0').append(WMIUtil.escapePSArgs(dirToExec)).append('\u00a0').append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
        }
        return psArgs;
    }

    /**
     * Adds one value per numbered tag $1 to $7 found in tagM, and appends that tag's fixed OID to
     * oidStr in the same order. "$3 $1" gives HOSTNAME then MONITORNAME. With trapBool false every
     * value is "-". Other tokens add nothing, and the values go after the VARBINDS entries already
     * in trapArry.
     */
    private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool) {

        HashMap trapMap = new HashMap();
        String oidStr = "";
        if (trapBool) {
            for (int i = 0; i < tagM.length; i++) {
                if (tagM[i].equals("$1")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
                    trapArry.add((String) resultValues.get("MONITORNAME") != null ? (String) resultValues.get("MONITORNAME") : "-");//NO I18N
                }
                if (tagM[i].equals("$2")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";
                    trapArry.add((String) resultValues.get("MONITORTYPE") != null ? (String) resultValues.get("MONITORTYPE") : "-");//NO I18N
                }
                if (tagM[i].equals("$3")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";
                    trapArry.add((String) resultValues.get("HOSTNAME") != null ? (String) resultValues.get("HOSTNAME") : "-");//NO I18N
                }
                if (tagM[i].equals("$4")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";
                    trapArry.add((String) resultValues.get("ATTRIBUTE") != null ? (String) resultValues.get("ATTRIBUTE") : "-");//NO I18N
                }
                if (tagM[i].equals("$5")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";
                    trapArry.add((String) resultValues.get("SEVERITY") != null ? (String) resultValues.get("SEVERITY") : "-");//NO I18N
                }
                if (tagM[i].equals("$6")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
                    trapArry.add((String) resultValues.get("DATE") != null ? (String) resultValues.get("DATE") : "-");//NO I18N
                }
                if (tagM[i].equals("$7")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
                    trapArry.add((String) resultValues.get("RCAMESSAGE") != null ? (String) resultValues.get("RCAMESSAGE") : "-");//NO I18N
                }

            }
        } else {
            for (int i = 0; i < tagM.length; i++) {
                if (tagM[i].equals("$1")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$2")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$3")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$4")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$5")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$6")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$7")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
                    trapArry.add("-");//NO I18N
                }

            }
        }
        // The caller joins OBJECTID and oidStr into one OID list, so its entries must line up with
        // trapArry position by position.
        trapMap.put("trapArry", trapArry);//NO I18N
        trapMap.put("oidStr", oidStr);//NO I18N
        return trapMap;
    }

	/**
	 * Method sendV1Trap.
	 * this method generate V1Trap......
	 */
	public static Hashtable sendV1Trap(int actionID,Hashtable result) throws SQLException, Exception{
		// The agent address defaults to this machine's name, and the alert's HOSTNAME replaces it
		// below.
		String agentHost=InetAddress.getLocalHost().getHostName();
		long agentuptime=0;    	
		try{
			Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
			// The server start time is read from a static field by reflection. If that fails it
			// stays 0, and the uptime below becomes the time since the epoch.
			agentuptime=AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
				}		
		catch(Exception e){
			AMLog.logActionInfo("Error is getting system start up time");
			e.printStackTrace();
			}
		// Uptime is in hundredths of a second, as SNMP TimeTicks require: 5000 ms since start
		// gives 500.
		long upTime=(System.currentTimeMillis()-agentuptime)/10;
		ResultSet res4=null;
		String query="select " +
				"DESTINATIONHOST," +
				"DESTINATIONPORT," +
				DBQueryUtil.decodeToString("COMMUNITY")+
				",GENERICTYPE," +
				"SPECIFICTYPE," +
				"ENTERPRISE," +
				"MIBNAME," +
				"VARBINDS," +
				"OBJECTID,"+
				"MESSAGEFORMAT "+
				"from AM_V1_TRAPACTION " +
				"where AM_V1_TRAPACTION.ID="+actionID;
		try {
			res4=AMConnectionPool.executeQueryStmt(query);
			if(res4.next()) {
				TrapSender trapSender=new TrapSender();
				AMLog.logActionInfo("FAULT --> v1Trap action");	
				int messageFormat=res4.getInt(10);
				boolean status=false;
				String[] arr=null;
				ArrayList<String> trapArry=new ArrayList<String>();
				HashMap resultValues=(HashMap)result.get("replacevalues");
				// The comma-separated VARBINDS entries become the first values. Their OIDs come
				// from OBJECTID in the same order.
				trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
				String tagString=res4.getString(8);
				String oidStr="";
				String[] tagM = tagString.split(" ");
				int count=7;
				boolean tagBoolean=false;				
				if(resultValues != null){
					if(resultValues.get("HOSTNAME") != null){
					agentHost=(String)resultValues.get("HOSTNAME");
					}
				}
				// Numbered mode applies when VARBINDS starts with '$' but not with one of the
				// named tags. "$1 $3" is numbered. "$HOSTNAME" or text without '$' uses all seven
				// default values.
				if((tagString != null) && tagString.startsWith("$") &&  !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){					
					tagBoolean=true;
					count=tagM.length;
				}
				if(result != null && result.get("replacevalues") != null){
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap=createTrapArray(tagM,trapArry,resultValues,true);
						trapArry=(ArrayList)trapMap.get("trapArry");
						oidStr=(String)trapMap.get("oidStr");
					}else{
						// Default mode sends all seven fixed OIDs with the alert's values in the
						// same order createTrapArray uses for $1 to $7, with "-" for any missing
						// value.
						oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add(resultValues.get("MONITORNAME") !=null ?(String)resultValues.get("MONITORNAME"):"-");
					trapArry.add(resultValues.get("MONITORTYPE") !=null ?(String)resultValues.get("MONITORTYPE"):"-");
					trapArry.add(resultValues.get("HOSTNAME") !=null ?(String)resultValues.get("HOSTNAME"):"-");
					trapArry.add(resultValues.get("ATTRIBUTE") !=null ?(String)resultValues.get("ATTRIBUTE"):"-");
					trapArry.add(resultValues.get("SEVERITY") !=null ?(String)resultValues.get("SEVERITY"):"-");
					trapArry.add(resultValues.get("DATE") !=null ?(String)resultValues.get("DATE"):"-");
					trapArry.add(resultValues.get("RCAMESSAGE") !=null ?(String)resultValues.get("RCAMESSAGE"):"-");
					}
					arr=(String[])trapArry.toArray(new String[0]);
				// Each value has its tags filled. With message format 1, <br> becomes a newline
				// and other tags are stripped.
				for ( int i = 0; i < arr.length; i++) {
					arr[i]=FaultUtil.replaceAllDollarTags(arr[i],(HashMap)result.get("replacevalues"));
					if(messageFormat==1){
						arr[i]=FormatUtil.findAndReplaceAll(arr[i], "<br>", "\n");
						arr[i]=FormatUtil.findAndReplaceHTMLTags(arr[i]);
					}
				}
				}else{
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap=createTrapArray(tagM,trapArry,resultValues,false);
						trapArry=(ArrayList)trapMap.get("trapArry");
						oidStr=(String)trapMap.get("oidStr");
					}else{
						oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					for (int i=0; i< 7; i++) {
						trapArry.add("-");
					}
					}
					arr=(String[])trapArry.toArray(new String[0]);
				}
				// Action id -1 is the global trap. Its eight values come from the *GTrap keys of
				// result, led by the product text, and go against the fixed eight-OID list.
				// Nothing is sent unless messageGTrap is present.
				if(actionID == -1){
					try{		
						String temp = (String) result.get("messageGTrap");
						String monitorType = (String) result.get("typeGTrap");
						String hostName = null;
						hostName = (String)result.get("HOSTNAME");
						// For URL monitors the host comes from hostGTrap. A missing host, or the
						// text "null", is sent as "-".
						if(monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")){
							hostName = (String) result.get("hostGTrap");
						}
						if(hostName == null || hostName.equalsIgnoreCase("null")){
							hostName="-";
						}					
						ArrayList<String> globalArry=new ArrayList<String>();
					// Rebranded installs put their own product name into the first value.
					if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
						 globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
					}else{
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("product.name")}));
					}
						String s1= (String)result.get("MONITORNAME");
							if(s1!=null){
								globalArry.add(s1);
							}else{
								globalArry.add((String) result.get("monNameGTrap"));
							}
							globalArry.add((String) result.get("typeGTrap"));
							globalArry.add(hostName);
							globalArry.add((String) result.get("attributedispGTrap"));
							globalArry.add((String) result.get("severityGTrap"));
							globalArry.add((String) result.get("alertTimeGTrap"));
							globalArry.add((String) result.get("messageGTrap"));
						String[] globalStArr=(String[])globalArry.toArray(new String[0]);
						if(temp != null){
							status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),
								getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
									res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,globalStArr);
								AMLog.logActionInfo("GlobalV1Trap-->success"+globalArry);
								result.put("success", ""+status);
					}//end of global trap
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else if(actionID != -1){
					// The OID list is OBJECTID followed by oidStr, split on commas: "A,B" plus
					// ",C" gives A, B and C, matching arr entry by entry.
					status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),getArray(res4.getString(9)+oidStr),
											  res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,arr);
				AMLog.logActionInfo("SNMPV1Trap-->success"+trapArry);
				result.put("success", ""+status);
				}
			}
		}
		catch(Exception ex){ex.printStackTrace(); return result;}
		finally{
				AMConnectionPool.closeResultSet(res4);
			}
		return result;
	}
	/**
	 * Method sendV2Trap.
	 * this method generate V2Trap.......
	 */
	public static Hashtable sendV2Trap(int actionID,Hashtable result) throws SQLException, Exception{
		// v2c traps send a fixed uptime rather than the time since server start.
		long upTime=10000;		
		ResultSet res5=null;
		String query="select " +
				"DESTINATIONHOST," +
				"DESTINATIONPORT," +
				DBQueryUtil.decodeToString("COMMUNITY")+
				",SNMPTRAPOID," +
				"MIBNAME," +
				"VARBINDS," +
				"OBJECTID,"+
				"MESSAGEFORMAT "+
				"from AM_V2_TRAPACTION " +
				"where AM_V2_TRAPACTION.ID="+actionID;
		// Unlike sendV1Trap, exceptions here are not caught, so they propagate to executeAction,
		// which returns null.
		try {
			res5=AMConnectionPool.executeQueryStmt(query);
			if(res5.next()) {
				TrapSender trapSender=new TrapSender();
				AMLog.logActionInfo("FAULT --> v2Trap action");
				String messageStr=res5.getString(6);
				int messageFormat=res5.getInt(8);
				boolean status=false;
				String[] v2arr=null;
				HashMap resultValues=(HashMap)result.get("replacevalues");
				ArrayList<String> trapArry=new ArrayList<String>();
				trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
				String tagString=res5.getString(6);
				String oidStr="";
				String[] tagM = tagString.split(" ");
				int count=7;
				boolean tagBoolean=false;
				// Same numbered-mode rule as sendV1Trap: VARBINDS starting with '$' but with none
				// of the named tags.
				if((tagString != null) && tagString.startsWith("$") &&  !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){										
					tagBoolean=true;
					count=tagM.length;
				}				
				if(result != null && result.get("replacevalues") != null){
				if(tagBoolean){										
					HashMap trapMap=new HashMap();
					trapMap=createTrapArray(tagM,trapArry,resultValues,true);
					trapArry=(ArrayList)trapMap.get("trapArry");
					oidStr=(String)trapMap.get("oidStr");
				}else{
					oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
				trapArry.add(resultValues.get("MONITORNAME") !=null ?(String)resultValues.get("MONITORNAME"):"-");
				trapArry.add(resultValues.get("MONITORTYPE") !=null ?(String)resultValues.get("MONITORTYPE"):"-");
				trapArry.add(resultValues.get("HOSTNAME") !=null ?(String)resultValues.get("HOSTNAME"):"-");
				trapArry.add(resultValues.get("ATTRIBUTE") !=null ?(String)resultValues.get("ATTRIBUTE"):"-");
				trapArry.add(resultValues.get("SEVERITY") !=null ?(String)resultValues.get("SEVERITY"):"-");
				trapArry.add(resultValues.get("DATE") !=null ?(String)resultValues.get("DATE"):"-");
				trapArry.add(resultValues.get("RCAMESSAGE") !=null ?(String)resultValues.get("RCAMESSAGE"):"-");
				}
				v2arr=(String[])trapArry.toArray(new String[0]);
				for ( int j = 0; j < v2arr.length; j++) {
					v2arr[j]=FaultUtil.replaceAllDollarTags(v2arr[j],(HashMap)result.get("replacevalues"));
					if(messageFormat==1){
						v2arr[j]=FormatUtil.findAndReplaceAll(v2arr[j], "<br>", "\n");
						v2arr[j]=FormatUtil.findAndReplaceHTMLTags(v2arr[j]);
					}
				}
				}else{
					if(tagBoolean){										
						HashMap trapMap=new HashMap();
						trapMap=createTrapArray(tagM,trapArry,resultValues,false);
						trapArry=(ArrayList)trapMap.get("trapArry");
						oidStr=(String)trapMap.get("oidStr");
					}else{
						oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					for (int i=0; i< 7; i++) {
						trapArry.add("-");
					}
					}					
					v2arr=(String[])trapArry.toArray(new String[0]);
				}
				// Global trap
				if(actionID == -1){
					try{		
						String temp = (String) result.get("messageGTrap");
						String monitorType = (String) result.get("typeGTrap");
						String hostName = null;
						hostName = (String)result.get("HOSTNAME");
						if(monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")){
							hostName = (String) result.get("hostGTrap");
						}
						if(hostName == null || hostName.equalsIgnoreCase("null")){
							hostName="-";
						}					
						ArrayList<String> globalArry=new ArrayList<String>();
					if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
						 globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
					}else{
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("product.name")}));
					}
						String s1= (String)result.get("MONITORNAME");
						if(s1!=null){
							globalArry.add(s1);
						}else{
							globalArry.add((String) result.get("monNameGTrap"));
						}
							globalArry.add((String) result.get("typeGTrap"));
							globalArry.add(hostName);
							globalArry.add((String) result.get("attributedispGTrap"));
							globalArry.add((String) result.get("severityGTrap"));
							globalArry.add((String) result.get("alertTimeGTrap"));
							globalArry.add((String) result.get("messageGTrap"));
							String[] globalStArr=(String[])globalArry.toArray(new String[0]);
						if(temp != null){
							// The global v2c trap uses SNMPTRAPOID from column 4 as the trap OID,
							// with the fixed eight-OID list.
							status=trapSender.sendV2CTrap(res5.getString(1),res5.getInt(2),res5.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
									getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
								   upTime,res5.getString(4),globalStArr);
						AMLog.logActionInfo("GlobalV2cTrap-->success"+globalArry);
								result.put("success", ""+status);
					}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else if(actionID != -1){ 
					// Regular v2c traps pair OBJECTID plus oidStr with v2arr, as in sendV1Trap.
					status=trapSender.sendV2CTrap(res5.getString(1),res5.getInt(2),res5.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
											  getArray(res5.getString(7)+oidStr),upTime,res5.getString(4),v2arr);
					AMLog.logActionInfo("SNMPV2CTrap-->success"+trapArry);
					result.put("success", ""+status);
				}
			}
		}
		finally{
				AMConnectionPool.closeResultSet(res5);}
		return result;
	}


	/**
	 * Sends an SNMP v3 trap with the user, engine, security level and protocol settings from
	 * AM_V3_TRAPACTION. Numbered mode applies only when VARBINDS starts with $1 through $7. For
	 * the global id -1 the values come from the *GTrap keys and are sent even without
	 * messageGTrap. "success" is set from the sender's result.
	 */
	public static Hashtable sendV3Trap(int actionID,Hashtable result) throws SQLException,Exception{
		long upTime = 10000l;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, "+DBQueryUtil.decodeToString("AM_V3_TRAPACTION.AUTHPASSWORD")+" as AUTHPASSWORD, PRIVPROTOCOL, "+DBQueryUtil.decodeToString("AM_V3_TRAPACTION.PRIVPASWORD")+" as PRIVPASWORD from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="+actionID;
		ResultSet trapRes = null;
		Properties trapToSendProperties = null;
		try{
			trapRes = AMConnectionPool.executeQueryStmt(query);
			if(trapRes.next()){
				TrapSender trapSender   = new TrapSender();

				AMLog.logActionInfo("FAULT --> v3Trap action");
				
				String tmp = trapRes.getString(7);
				int messageFormat  = trapRes.getInt(9);
				String[] v3arr = null;
				
				HashMap resultValues= (HashMap)result.get("replacevalues");

				ArrayList<String> trapArry = new ArrayList<String>();
				//adding varbinds
				trapArry.addAll(Arrays.asList(getArray(trapRes.getString(7))));

				String tagString = trapRes.getString(7);
				String oidStr ="";
				String[] tagM = tagString.split(" ");
				
				boolean tagBoolean = false;
				// The prefix test is textual, so "$10" also counts as numbered mode because it
				// starts with "$1".
				if(tagString != null && tagString.startsWith("$") && (tagString.startsWith("$1") || tagString.startsWith("$2") || tagString.startsWith("$3") || tagString.startsWith("$4") || tagString.startsWith("$5") || tagString.startsWith("$6") || tagString.startsWith("$7"))){
					tagBoolean = true;
				}
				//creating Array from DollarTags
				if(result != null && result.get("replacevalues")!= null){
					// if its included $ tags then we will take OID  from dollartags 
					if(tagBoolean){
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, true);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");

					}
					// without dollar tags the default OIDs are sent
					else{
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";

						trapArry.add((String)resultValues.get("MONITORNAME")!=null?(String)resultValues.get("MONITORNAME"):"-");
						trapArry.add((String)resultValues.get("MONITORTYPE")!=null?(String)resultValues.get("MONITORTYPE"):"-");
						trapArry.add((String)resultValues.get("HOSTNAME")!=null?(String)resultValues.get("HOSTNAME"):"-");
						trapArry.add((String)resultValues.get("ATTRIBUTE")!=null?(String)resultValues.get("ATTRIBUTE"):"-");
						trapArry.add((String)resultValues.get("SEVERITY")!=null?(String)resultValues.get("SEVERITY"):"-");
						trapArry.add((String)resultValues.get("DATE")!=null?(String)resultValues.get("DATE"):"-");
						trapArry.add((String)resultValues.get("RCAMESSAGE")!=null?(String)resultValues.get("RCAMESSAGE"):"-");
					}

					v3arr = trapArry.toArray(new String[0]);

					for(int j=0;j<v3arr.length;j++){
						v3arr[j] = FaultUtil.replaceAllDollarTags(v3arr[j], (HashMap)result.get("replacevalues"));
						if(messageFormat == 1){
							v3arr[j] = FormatUtil.findAndReplaceAll(v3arr[j], "<br>", "\n");
							v3arr[j] = FormatUtil.findAndReplaceHTMLTags(v3arr[j]);
						}
					}
				}
				// Creating Array for values are not coming from Resultvalues
				else{

					if(tagBoolean){
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, false);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");
					}
					else {
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
						for(int i=0;i<7;i++){
							trapArry.add("-");
						}
					}
					v3arr = trapArry.toArray(new String[0]);
				}

				if(actionID == -1){
				try{
					String temp=(String)result.get("messageGTrap");
					String monitorType =(String)result.get("typeGTrap");
					String hostName = (String)result.get("HOSTNAME");
					if(monitorType !=null && monitorType.equalsIgnoreCase("UrlMonitor")){
						hostName = (String)result.get("hostGTrap");
					}
					if(hostName == null || hostName.equalsIgnoreCase("null")){
						hostName ="-";
					}
					ArrayList<String> globalArry = new ArrayList<String>();
				

					if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] { OEMUtil.getOEMString("rebrand.product.name") }));
					} else {
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] { OEMUtil.getOEMString("product.name") }));
					}

					String  monitorName  = (String) result.get("MONITORNAME");
					if(monitorName != null){
							globalArry.add(monitorName);
					}
					else{
							globalArry.add((String) result.get("monNameGTrap"));
					}
					globalArry.add((String)result.get("typeGTrap"));
					globalArry.add(hostName);
					globalArry.add((String)result.get("attributedispGTrap"));
					globalArry.add((String)result.get("severityGTrap"));
					globalArry.add((String)result.get("alertTimeGTrap"));
					globalArry.add((String)result.get("messageGTrap"));
					// The global values replace v3arr entirely. If building them throws, the
					// values built above are sent instead.
					v3arr = globalArry.toArray(new String[0]);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			   }
			   trapToSendProperties = new Properties();
			   trapToSendProperties.setProperty("hostName", trapRes.getString("DESTINATIONHOST"));
			   trapToSendProperties.setProperty("targetPort", trapRes.getInt("DESTINATIONPORT")+"");
			   trapToSendProperties.setProperty("userName", trapRes.getString("USERNAME"));
			   trapToSendProperties.setProperty("contextName", trapRes.getString("CONTEXTNAME"));
			   trapToSendProperties.setProperty("authProtocol", trapRes.getString("authProtocol"));
			   trapToSendProperties.setProperty("privProtocol", trapRes.getString("PRIVPROTOCOL"));
			   // On PostgreSQL the decoded auth password comes back as bytes and is turned into a
			   // String with the platform charset. A NULL leaves the property unset, because
			   // Properties refuses null values.
			   if(DBQueryUtil.isPgsql()) {
			    if(trapRes.getBytes("AUTHPASSWORD") != null){
			     trapToSendProperties.setProperty("authPassword", new String(trapRes.getBytes("AUTHPASSWORD")));
			    }
			   } else {
			    trapToSendProperties.setProperty("authPassword", trapRes.getString("AUTHPASSWORD"));
			   }
			  
			   trapToSendProperties.setProperty("privPassword", trapRes.getString("PRIVPASWORD"));
			   trapToSendProperties.setProperty("securityLevel", trapRes.getString("SECURITYLEVEL"));
			   trapToSendProperties.setProperty("engineID", trapRes.getString("ENGINEID"));
			   trapToSendProperties.setProperty("trapOID", trapRes.getString("SNMPTRAPOID"));
			   
			   // The OID list here is OBJECTID followed by the seven fixed OIDs.
			   boolean status = trapSender.sendV3Trap(trapToSendProperties,getArray(trapRes.getString("OBJECTID")+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),upTime,v3arr);
			   
			   AMLog.logActionInfo("SNMPV3Trap--> status "+status+" Trap array -> "+v3arr);
			   result.put("success", ""+status);
			   
			  }
		}finally{
			AMConnectionPool.closeResultSet(trapRes);
		}
		return result;
	}

	/**
	 * Turns <br> into newlines through replaceBr, then drops everything from the last "<a":
	 * "Down<br>See <a href=x>more</a>" becomes "Down\nSee ".
	 */
	public static String removeHTMLTags(String message){
	message =  replaceBr(message);
	if(message.indexOf("<a")!=-1)
	{
		message = message.substring(0,message.lastIndexOf("<a"));
	}
		return message;
	}
	
		
    /**
     * Runs an MBean action for a test or UI call. The profile name is read first, and
     * selectedValues, when given, replace the stored argument values by argument index.
     */
    public static Hashtable executeMBeanOperationAction(int actionID,
            String[] selectedValues) throws SQLException {
        String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "
                + actionID;
        ResultSet nametyperesult = null;
        Hashtable result = null;
        try {
            nametyperesult = AMConnectionPool.executeQueryStmt(query);
            // The table is created even when no profile row exists, so the operation below still
            // runs, with no name set.
            result = new Hashtable();
            if (nametyperesult.next()) {
                String name = nametyperesult.getString(1);
                result.put("name", name);
            }
        } finally {
            AMConnectionPool.closeResultSet(nametyperesult);
        }
        return executeMBeanOperationAction(actionID, result, selectedValues);
    }

    /**
     * Runs the MBean operation, then mails its outcome through the email action linked to it,
     * unless that action is disabled. The final "success" and "message" describe the operation,
     * not the mail, and the message is cleared on success.
     */
    private static Hashtable executeMBeanOperationActionMail(int actionID,
			String message, Hashtable result, String htmlmessage, String shortMsg, String[] selectedValues,Hashtable additionalInfo) throws SQLException
	{
    	String subject = FormatUtil.getString("am.fault.executembeanaction.mail.subject");
        StringBuilder htmltable = new StringBuilder();
        String info="";
        String query = "";
        String ename = "";
        int emailid = 0;
        boolean enable = true;
        ResultSet res = null;
        // Left joins keep the row even without a linked email action. ENABLE is then NULL,
        // getBoolean returns false for NULL, and no mail is sent.
        query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid, ACTION.ENABLE from AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE as MBEANACTION on AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID left join AM_CAM_DC_GROUPS on AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID left join AM_ManagedObject on  AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID left join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE=4 left join AM_ACTIONPROFILE as ACTION on AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID where AM_MBEANOPERATIONACTION.ID=" + actionID;
        try
        {
                String mess = "";
                String targetname="";
                res = AMConnectionPool.executeQueryStmt(query);
                if(res.next())
                    {
                        targetname = res.getString(2);
                        ename = res.getString("ENAME");
                        mess = res.getString(7);
                        emailid = res.getInt(8);
                        enable = res.getBoolean("ENABLE");
                    }
		try
		  {
        		HashMap dollarValues = result != null ? (HashMap) result.get("replacevalues") : null;
        		String hostname = dollarValues != null ? (String)dollarValues.get("HOSTNAME") : "";
                    String retVal = mess;
                    String execMessage = "";
                    String execResult = "true";
                    // The private runner fills the same table with mBeanName, operationName,
                    // argsCount and the outcome, which the summary tables below read.
                    result = executeMBeanOperationAction(actionID, result, selectedValues);
                    execResult = (String) result.get("success");
                    execMessage = (String) result.get("message");
                    retVal = (String) result.get("message");
                    htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                    htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                        .append(FormatUtil.getString("am.fault.executembeanaction.mail.details"))
                        .append("<b></font></td></tr>");
                    htmltable.append("<tr><td>ACTION NAME :"+(String) result.get("name")+"</td></tr>");
                    htmltable.append("<tr><td>MBEAN NAME :"+(String) result.get("mBeanName")+"</td></tr>");
                    htmltable.append("<tr><td>OPERATION NAME :"+(String)result.get("operationName")+"</td></tr>");
                    htmltable.append("<tr><td>ARGS COUNT :"+(String)result.get("argsCount")+"</td></tr>");
                    htmltable.append("</table><br/>");
                    htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                    htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                    .append(FormatUtil.getString("am.fault.executembeanaction.mail.result"))
                    .append("<b></font></td></tr>");
                    htmltable.append("<tr><td>"+retVal+"</td></tr>");
                    htmltable.append("</table>");
                    info=htmltable.toString();
                    // On a test run, the HTML comes from the test-email template. It shows the
                    // configured message followed by the detail and result tables, with this
                    // server's host name and web port.
                    if(additionalInfo == null)
                    {
                        String htmlResult = JDK15Util.getTestEmailActionTemplate();
                        htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", (String) result.get("name"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~HEADING_2~", FormatUtil.getString("am.webclient.common.action.message"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~", mess + "<br/><br/>" + info);
                        String host = InetAddress.getLocalHost().getHostName();
                        htmlResult = FormatUtil.findReplace(htmlResult, "~host~",host);
                        String port=System.getProperty("webserver.port"); 
                        htmlResult = FormatUtil.findReplace(htmlResult, "~port~",port);
                        htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));
                        htmlmessage = htmlResult;
                    }
                    else
                        {
                            // On an alert run, the operation result fills ~userinfo~ in the text
                            // template and the detail tables fill ~mytable~ in the HTML. The short
                            // message becomes the subject.
                            message = (String) additionalInfo.get("message");
                            subject = (String) additionalInfo.get("shortmessage");
                            htmlmessage = (String) additionalInfo.get("htmlmessage");
                            message = FormatUtil.findReplace(message, "~userinfo~",retVal);
                            htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~",info);
                        }
                    if(result.get("replacevalues")!=null)
                        {
                            message = FaultUtil.replaceAllDollarTags(message, (HashMap)result.get("replacevalues"));
                            htmlmessage = FaultUtil.replaceAllDollarTags(htmlmessage, (HashMap)result.get("replacevalues"));
                            subject = FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));
                            
                        }
                    if(!enable)
                        {
                            AMLog.logActionInfo("AMActionExecuter: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+ ename +" ("+emailid+")");
                        }
                    else
                        {
                            // subject goes in as sendEMail's alertMsg, so it is appended to the
                            // email action's own subject only when that action has APPENDMESSAGE
                            // set.
                            result = sendEMail(emailid, message,result, htmlmessage, subject,null);
                        }
                    // The mail's own "success" is overwritten with the operation's outcome. A mail
                    // failure is therefore visible only in the log.
                    result.put("success",execResult);
			result.put("message", "");
			if (execResult.equalsIgnoreCase("false")) {
				result.put("message", execMessage);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("success", "false");
			result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
		}
        }
        catch (Exception ex) {
            ex.printStackTrace();
            result.put("success", "false");
            result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
            return result;
        }
        finally{
        	AMConnectionPool.closeResultSet(res);
        }
		return result;
	}


    /**
     * Reads the operation's target, name and argument count. It converts the stored or selected
     * argument values to the types listed for them and invokes the operation through the JMX
     * helper chosen by the resource type. Parsing and invocation failures set "success" false with
     * a message. With no matching row, result comes back unchanged.
     */
    private static Hashtable executeMBeanOperationAction(int actionID, Hashtable result,
                                                         String[] selectedValues) throws SQLException {
        String query = "select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME," +
                "AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE " +
                "from " +
                "AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION " +
                "where " +
                "AM_ACTIONPROFILE.ID =" + actionID + " AND " +
                "AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and " +
                "AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and " +
                "AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";
        String actionName = null;
        int resourceID = 0;
        String mBeanName = null;
        String operationName = null;
        int argsCount = 0;
        String resType = null;
        Object[] argValuesArr = null;
        String[] argTypesArr = null;
        ResultSet actionResult = null;
        try {
            actionResult = AMConnectionPool.executeQueryStmt(query);
            if (actionResult.next()) {
                actionName = actionResult.getString(1);
                resourceID = actionResult.getInt(2);
                mBeanName = actionResult.getString(3);
                operationName = actionResult.getString(4);
                argsCount = actionResult.getInt(5);
                resType = actionResult.getString(6);
                result.put("mBeanName", mBeanName);
                result.put("operationName", operationName);
                result.put("argsCount", String.valueOf(argsCount));
                if (argsCount > 0) {
                    ResultSet argResult = null;
                    try {
                        // Arguments are ordered by ARGINDEX, which is 1-based:
                        // selectedValues[argIndex - 1] supplies the value for each.
                        String operationDetailsQuery =
                                "SELECT ARGINDEX,ARGTYPE,VALUE FROM " +
                                "AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES " +
                                "WHERE " +
                                "AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID  AND " +
                                "AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID AND " +
                                "AM_MBEANOPERATIONACTION.ID='" + actionID + "' order by ARGINDEX";
                        AMLog.logActionInfo("operationDetailsQuery======" + operationDetailsQuery);
                        argResult = AMConnectionPool.executeQueryStmt(operationDetailsQuery);
                        ArrayList argValues = null;
                        ArrayList argTypes = null;
                        while (argResult.next()) {
                            if (argValues == null) {
                                argValues = new ArrayList();
                            }
                            if (argTypes == null) {
                                argTypes = new ArrayList();
                            }

                            int argIndex = argResult.getInt(1);
                            String argType = argResult.getString(2);
                            Object value = null;
                            if (selectedValues == null) {
                                value = argResult.getString(3);
                            } else {
                                value = selectedValues[argIndex - 1];
                            }
                            // The text "null" stands for a null argument, before tag filling and
                            // type conversion.
                            if (value.equals("null")) {
                                value = null;
                            }
                            if (result.get("replacevalues") != null) {
                                value = FaultUtil.replaceAllDollarTags((String) value,
                                        (HashMap) result.get("replacevalues"));
                            }
                            if (argType.equals("java.lang.Boolean")) {
                                // Boolean, Integer, Long, Double and Float types, boxed or
                                // primitive, are parsed from the text. Any other type is passed as
                                // the string. "abc" for an int throws NumberFormatException, which
                                // is caught below and reported as a parsing error.
                                value = new Boolean((String) value);
                            } else if (argType.equals("boolean")) {
                                argType = boolean.class.toString();
                                value = new Boolean((String) value);
                            } else if (argType.equals("java.lang.Integer")) {
                                value = new Integer((String) value);
                            } else if (argType.equals("int")) {
                                argType = int.class.toString();
                                value = new Integer((String) value);
                            } else if (argType.equals("java.lang.Long")) {
                                value = new Long((String) value);
                            } else if (argType.equals("long")) {
                                argType = long.class.toString();
                                value = new Long((String) value);
                            } else if (argType.equals("java.lang.Double")) {
                                value = new Double((String) value);
                            } else if (argType.equals("double")) {
                                argType = double.class.toString();
                                value = new Double((String) value);
                            } else if (argType.equals("java.lang.Float")) {
                                value = new Float((String) value);
                            } else if (argType.equals("float")) {
                                argType = float.class.toString();
                                value = new Float((String) value);
                            }
                            argValues.add(value);
                            argTypes.add(argType);
                        }
                        if (argValues != null) {
                            argValuesArr = new Object[argValues.size()];
                            argTypesArr = new String[argTypes.size()];
                            for (int i = 0; i < argValues.size(); i++) {
                                argValuesArr[i] = argValues.get(i);
                                argTypesArr[i] = (String) argTypes.get(i);
                            }
                        }
                    } catch (NumberFormatException nex) {
                        result.put("success", "false");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanparsingerror") + nex.getMessage());
                        return result;
                    } finally {
                        AMConnectionPool.closeResultSet(argResult);
                    }
                }
                String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
                // Resources of type JMX1.2-MX4J-RMI use the JMX 1.2 helper, and all other types
                // use CAMJMXUtil.
                if (resType.equals("JMX1.2-MX4J-RMI")) {
                    className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";
                }
                Object retVal = null;
                try {
                    retVal = ((CAMJMXUtilInterface) Class.forName(className).newInstance()).invokeMBeansOperations(resourceID, mBeanName, operationName, argValuesArr, argTypesArr);
                    AMLog.logActionInfo("FAULT -->Executing mbean operation .." + actionName + " and .." + result);
                    // A non-null return value is shown after the "value returned" text. A null
                    // return is reported as a void result.
                    if (retVal != null) {
                        retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn") + retVal;
                    } else {
                        retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
                    }
                    result.put("success", "true");
                    result.put("message", retVal);
                } catch (Exception ee) {
                    result.put("success", "false");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") + operationName + " - " + ee.getMessage());
                    return result;
                }
                AMLog.logActionInfo("FAULT -->Executing mbean operation .." + actionName + " and .." + result);
                result.put("success", "true");
            }
            return result;
        } finally {
            AMConnectionPool.closeResultSet(actionResult);
        }
    }


    /**
     * Splits on commas, skipping empty tokens: "a,,b" gives a and b. A null input throws.
     */
    private static String[] getArray(String fromDB) {
        StringTokenizer tokenizer = new StringTokenizer(fromDB, ",");
        String[] varbinds = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreElements()) {
            String oneToken = tokenizer.nextToken();
            varbinds[i] = oneToken;
            i++;
        }
        return varbinds;
    }


    /**
     * Sends a push notification when push is enabled and the attribute is a health attribute, is
     * attribute 18, or changed severity. Only users allowed to see the resource receive it. Before
     * sending, <br> becomes a newline, list tags are removed, and the resource's display name is
     * prefixed as "name:".
     */
    public static void executePNSAction(int resID, int attributeID, int previousSeverity, int severity, String message, long alertModTime) {
        boolean isPnsEnabled = AMPushNotificationManager.isPNSEnabled();
        if(isPnsEnabled) {
            boolean isHealthAttr = FaultUtil.isHealthId(String.valueOf(attributeID));
            boolean isMGHealthAttr = (attributeID == 18);
            AMLog.logActionInfo("AMActionExecuter : executePNSAction - "+
                    "Pushnotifications Enabled for ResourceID : "+resID+
                    ", attributeID : "+attributeID +
                    " ### isHealthAttr:"+isHealthAttr+
                    ", ### isMGHealthAttr:"+isMGHealthAttr +
                    " ### previous severity:"+previousSeverity+
                    ", current severity:"+severity+", alertModTime : "+alertModTime+
                    " and Message :"+message);
            if(isHealthAttr || isMGHealthAttr || previousSeverity != severity) {
                try {
                    // getEligibleUsers removes entries from the list it receives, which here is
                    // whatever getNotificationEnabledUsers returned.
                    List<String> usersToBeNotified = getEligibleUsers(resID+"", AMPushNotificationManager.getNotificationEnabledUsers());
                    if(usersToBeNotified.size() > 0) {
                        try {
                            message = FormatUtil.removeListTags(FormatUtil.replaceStringBySpecifiedString(message, "<br>", "\n", 0));
                            try{
                                String resName = DBUtil.getDisplaynameforResourceID(String.valueOf(resID));
                                // An empty display name leaves the message without the "name:"
                                // prefix.
                                message = (resName.isEmpty()) ? message : resName +":"+ message;
                            }catch (Exception e){
                                e.printStackTrace();
                                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting resourcename for resid: "+resID+". Error Message :"+e.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification message to be sent for resID : "+resID+
                                ", attributeID : "+attributeID+", previousSeverity : "+previousSeverity+
                                ", severity : "+severity+", alertModTime : "+alertModTime+
                                ", Message :"+message+" and Users : "+usersToBeNotified+
                                ". [Available Users for receiving notification : "+AMPushNotificationManager.getNotificationEnabledUsers()+"]");
                        AMPushNotificationManager.sendPushNotifications(resID+"", severity+"", message, AMAttributesCache.isHealthAttribute(attributeID), usersToBeNotified);
                    } else {
                        AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification no eligible usersToBeNotified for resID : "+resID+
                                ", attributeID : "+attributeID+", previousSeverity : "+previousSeverity+
                                ", severity : "+severity+", alertModTime : "+alertModTime+
                                ", Message :"+message+" and available users for receiving notification : "+AMPushNotificationManager.getNotificationEnabledUsers());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Forwards health and availability alerts only. Availability becomes a state update through
     * UnifiedMOHandler. Health becomes an event posted with the plugin auth token, retried once
     * with a fresh token if the reply says authentication failed. The category and source must be
     * numeric, because parsing them happens outside the try and an error there propagates.
     */
    public static void escalateAlarmToOpm(Alert alert) {
        long attributeID = Long.parseLong(alert.getCategory());
        if(!AttributesGlobalCache.isHealthId(attributeID) && !AttributesGlobalCache.isAvailabilityId(attributeID)) {
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: This attribute is not a health / availability attribute: "+attributeID);
            return;
        }
        int severity = alert.getSeverity();
        int resourceId = Integer.parseInt(alert.getSource());
        String message = alert.getMessage();
        boolean isState = false;
        if(AttributesGlobalCache.isAvailabilityId(attributeID)) {
            isState = true;
        }
        try {
            String opSeverity = String.valueOf(severity);
            // Severity 4 is sent as "3" when Push_alerts_to_opm_as_attention is on and as "2"
            // otherwise. Other severities are sent unchanged.
            if(severity == 4) {
                opSeverity = DBUtil.getGlobalConfigValueasBoolean("Push_alerts_to_opm_as_attention") ? "3" : "2";
            }
            if(isState) {
                try {
                    Properties props = new Properties();
                    props.put("RESOURCEID",alert.getSource());
                    props.put("STATE",opSeverity);
                    UnifiedMOHandler updateMoState = new UnifiedMOHandler("update",props);
                    updateMoState.start();
                } catch (Exception e) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : "+resourceId+" | Exception while syncing state severity due to " +e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // Health events carry the plain-text root cause rather than the HTML alert
                // message.
                message = getRCAMessagePlainText(message);
                String entity = "APM_" + alert.getEntity();
                String alarmCode = "APM_"+resourceId;
                String urlString = "/apmplugin/api/json/events/addEvent";

                // The token is fetched before the first post only when none is cached yet.
                if(RequestUtil.opm_authtoken == null) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: "+" entity : " + entity + " | Authtoken is null, proceeding to take it from OPM DB");
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                }

                Properties props = new Properties();
                props.setProperty("source", alarmCode);
                props.setProperty("severity",opSeverity);
                props.setProperty("message",message);
                props.setProperty("entity",entity);
                props.setProperty("alarmCode",alarmCode);
                props.setProperty("pollID", String.valueOf(resourceId));
                props.setProperty("eventType", "Applications_Alarm");

                AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Alarm Details :: "+props.toString());
                String connResponse = RequestUtil.getURLResponse(urlString,props);
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: " +connResponse);

                // It means the authtoken is changed. So regenerating a new authtoken and retrying the failed alarm.
                if(connResponse != null && connResponse.indexOf("Authentication failed") != -1) {
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Retrying after regenerating AuthToken. Alarm Details :: "+urlString);
                    connResponse = RequestUtil.getURLResponse(urlString,props);
                    AMLog.logActionInfo("AMActionExecutor :: EscalateAlarmToOPM :: Retrying after regenerating AuthToken. Response: "+connResponse);
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : "+resourceId+" | Exception due to "+ex.getMessage());
        }
    }

    public static String getHost(int resId, String resName, String type)
    {
        String parentHost = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (type.equals("directory") || type.equals("file")) {
            String fileDirQuery = "select amo.RESOURCEID,fdir.SERVERSITE from AM_ManagedObject amo join AM_FILEDIR fdir on amo.RESOURCEID=fdir.RESOURCEID "+
                    " join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=amo.TYPE where amo.RESOURCEID="+resId;
            ArrayList<ArrayList> rows = DBUtil.getRows(fileDirQuery);

            if(rows != null && rows.size() > 0){
                String hostType = (String)rows.get(0).get(1);
                if(hostType.equals("1")){
                    parentHost = "localhost";
                }else{
                    String remoteFileQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID and AM_SCRIPTHOST_MAPPER.SCRIPTID="+resId+
                            " union select m.RESOURCENAME from AM_ManagedObject m, AM_SCRIPTHOST_MAPPER smap,HostDetails h where m.resourceid=smap.HOSTID and h.RESOURCENAME=m.RESOURCENAME "+
                            "and h.COMPONENTNAME='HOST' and smap.SCRIPTID="+resId;
                    ArrayList<ArrayList> remoteHost = DBUtil.getRows(remoteFileQuery);
                    if(remoteHost != null && remoteHost.size() > 0){
                        parentHost = (String)remoteHost.get(0).get(0);
                    }
                }
            }
            return parentHost;
        }else if(type.equals("SSLCertificateMonitor")){
            parentHost=resName;
            return parentHost;
        }
        // check the monitored through column for inside and outside Application monitors
        List<String> associateMoType = Arrays.asList(new String[]{"UrlMonitor","UrlSeq", "RBM", "RBMUR"});
        if(associateMoType.contains(type)){
            Properties hostDetails = getParentDetails(resId);
            if(hostDetails != null){
                parentHost = hostDetails.getProperty("resourceName");
            }
            return parentHost;
        } else if("Script Monitor".equalsIgnoreCase(type)) {
        	parentHost="127.0.0.1";
            String remoteHostQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID"
                + " and AM_SCRIPTHOST_MAPPER.SCRIPTID = "+resId+
                " union select m.RESOURCENAME from AM_ManagedObject m, AM_SCRIPTHOST_MAPPER smap,HostDetails h where m.resourceid=smap.HOSTID and h.RESOURCENAME=m.RESOURCENAME "+
                "and h.COMPONENTNAME='HOST' and smap.SCRIPTID="+resId;
            ArrayList <ArrayList> remoteHost=DBUtil.getRows(remoteHostQuery);
            if(remoteHost!=null && remoteHost.size()>0){
            	parentHost=(String)remoteHost.get(0).get(0);
            }
            return parentHost;
        }else{
            // EUM child resources are excluded from the conf monitor lookup.
            String eumChildListCond ="AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
            final String confMonitorQuery="select DISTINCT TYPEID ,TYPENAME from AM_MONITOR_TYPES where AM_MONITOR_TYPES.AMCREATED='YES' and AM_MONITOR_TYPES.TYPENAME=?";
            try
            {
                // Check whether resource is conf monitor or not.
                ps = AMConnectionPool.getPreparedStatement(confMonitorQuery);
                ps.setString(1, type);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()){
                    // give preference to host for conf monitor only.
                    int typeID = rs.getInt(1);
                    // The host column name comes from the conf monitor configuration and is
                    // escaped as a column identifier before it is placed in the query.
                    final String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(rs.getString(2));
                    if(confHost != null && confHost.length() != 0 && !confHost.equalsIgnoreCase("null")){
                        StringBuffer queryBuff = new StringBuffer();
                        queryBuff.append("select AM_ManagedObject.RESOURCEID,");
                        queryBuff.append(DBQueryUtil.escapeDBColumn(confHost));
                        queryBuff.append(",DISPLAYNAME from AM_ARGS_");
                        queryBuff.append(typeID);
                        queryBuff.append(",AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_ARGS_");
                        queryBuff.append(typeID);
                        queryBuff.append(".RESOURCEID and AM_ARGS_"+typeID+".RESOURCEID="+resId+" and "+eumChildListCond);
                        AMLog.debug("In AMActionExecuter : getHost :: Query to get monList : "+queryBuff.toString());
                        // Conf monitor arguments live in a per-type table named AM_ARGS_ followed
                        // by the type id.
                        final ArrayList<ArrayList> confMonList = DBUtil.getRows(queryBuff.toString());
                        if(confMonList != null && confMonList.size() > 0){
                            parentHost=(String)confMonList.get(0).get(1);
                            return parentHost;
                        }
                    }
                }
                // Non-conf monitors, and conf monitors without a host value, fall back to the
                // InetService target name.
                final String query = "select AM_ManagedObject.RESOURCENAME RESOURCENAME "+
                                      " from  InetService, AM_ManagedObject , AM_ManagedResourceType "+
                                      " where InetService. NAME =? "+
                                      " and  AM_ManagedObject.RESOURCENAME=InetService. TARGETNAME "+
                                      "  AND AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE";
                AMLog.debug("In AMActionExecuter : getHost :: Query to get ParentHost : "+query+" | Name : "+resName);
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, resName);
                final ArrayList<ArrayList> rows = DBUtil.getRows(ps);

                if(rows != null && rows.size() > 0){
                    parentHost=(String)rows.get(0).get(0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            return parentHost;
        }
    }
    /**
     * Returns the first parent's id, name and type. Returns null when there is no parent or the
     * query fails.
     */
    private static Properties getParentDetails(int resID){
        ResultSet rs = null;
        String query = "select   AM_PARENTCHILDMAPPER.PARENTID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE "+
                       " from AM_PARENTCHILDMAPPER ,AM_ManagedObject where CHILDID= "+resID+" and AM_PARENTCHILDMAPPER.PARENTID = AM_ManagedObject.RESOURCEID ";
        try {
            AMLog.info("AMActionExecutor: getParentDetails: "+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            if(!rs.next()){
                return null;
            }
            Properties parentProp = new Properties();
            parentProp.put("resourceId", rs.getString(1));
            parentProp.put("resourceName", rs.getString(2));
            parentProp.put("type", rs.getString(3));
            AMLog.info("AMActionExecutor: getParentDetails: parentProp:"+parentProp);
            return parentProp;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return null;
    }
    /**
     * Keeps ADMIN and ENTERPRISEADMIN users, users with no stored info, and users whose resource
     * list contains the resource. Removal happens after the loop, because removing while iterating
     * the same list would throw ConcurrentModificationException.
     */
    private static List<String> getEligibleUsers(String resourceId, List<String> usersList) {
        // admin and enterprise admin role users are eligible by default.
        List<String> usersToRemove = new ArrayList<String>();
        for (String user : usersList) {
            Properties userProps = DBUtil.getUserInfo(user);
            if(userProps != null && !(userProps.getProperty("ROLE").equals("ADMIN") || userProps.getProperty("ROLE").equals("ENTERPRISEADMIN"))){
                Vector resList = FaultUtil.getResourceIdentity(user);
                if(!(resList.contains(resourceId))){
                    usersToRemove.add(user);
                }
            }
        }
        if(!usersToRemove.isEmpty()) {
            usersList.removeAll(usersToRemove);
        }
      return usersList;
    }

    public static void executeAction(int resID, int attributeID, int severity, String message) throws Exception {
        // alertModTime -1 means "now" for the DATE tag, and the alert row's own time is used for
        // STATUSFROM.
        executeAction(resID, attributeID, severity, message, -1L);
    }


    public static void executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime) throws Exception  {

        // A null actionIDs list means the actions mapped to this resource, attribute and severity
        // are used.
        executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, null);
    }

    public static void executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs) throws Exception  {

       // alertID -1 is used for the ALERTID tag and in log lines when no alert id is known.
       executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, actionIDs, -1);
    }

    /**
     * fromPolicy matters only on an admin server, where it lets email actions run for
     * managed-server resources not listed in am.mailFromAdmin.forSelectedMAS.
     */
    public static Hashtable executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs, int alertID, boolean fromPolicy) throws Exception  {
        return executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, actionIDs, alertID, fromPolicy, null);
    }

    public static Hashtable executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs, int alertID, boolean fromPolicy, String strValueForValidation) throws Exception
    {
        return executeAction(nResourceID, nAttributeID, severity, strMessage, alertModTime, actionIDs,alertID, fromPolicy,strValueForValidation,null);
    }

    /**
     * configData supplies collectionTime, which selects the RBM files to attach.
     */
    public static void executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, Properties configData) throws Exception {
        executeAction(nResourceID, nAttributeID, severity, strMessage, -1L, null, -1, false, null, configData);
    }


    /**
     * Runs every action for one alert. It attaches RBM files, caps the message and inserts
     * real-time values. It then queries the mapped or given actions and, for each, fills the
     * shared tag map and a per-action table of texts before calling the single-action
     * executeAction. With ConsolidatedMail on, email actions are held back and sent once after the
     * loop. Returns the last action's result, or an empty table.
     */
    public static Hashtable executeAction(int nResourceID, int nAttributeID, int severity, String strMessage, long alertModTime, List<Integer> actionIDs, int alertID, boolean fromPolicy, String strValueForValidation, Properties configData) throws Exception
    {

        ArrayList<String> filelist=new ArrayList<String>();
        HashMap<String,String> fileVsName=new HashMap<String,String>();
        try{
            // Attribute 8110, or 8111 when the message contains "RBM Error", for a resource that
            // is not an EUM parent, attaches RBM files from the given collection time. A missing
            // or non-positive time attaches nothing.
            if((nAttributeID == 8110 || (nAttributeID == 8111 && strMessage.contains("RBM Error"))) && !DBUtil.isEUMParent(String.valueOf(nResourceID))) {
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
        	// Messages over 5000 characters are cut to their first 5000 before any other
        	// processing.
        	if(strMessage != null && strMessage.length() > 5000) {
        		StringBuilder sLoggerMsg = new StringBuilder("AMAlertListener : Message for severity truncated to 5000 characters for severity: ");
        		sLoggerMsg.append(severity).append(", entity: ").append(nResourceID).append("_").append(nAttributeID).append(", ");
        		sLoggerMsg.append(" alert time: ").append(new Date(alertModTime).toString());
        		sLoggerMsg.append(" and alertID : ").append(alertID);
                AMLog.logActionInfo(sLoggerMsg.toString());
        		strMessage = strMessage.substring(0, 5000);
        	}
        	ArrayList<Integer> dependentList = null;
        	// When the attribute has dependent real-time values, the other attributes' current
        	// values are listed as additional info, each as "name : value unit<br>".
        	ArrayList<Integer> attrDependentMap = AMAttributesCache.getResourceRealTimeValues(nAttributeID);
        	StringBuffer strBufferForAdditionalInfo = new StringBuffer();
        	try {
        		if(attrDependentMap != null) {
        			HashMap<Integer, HashMap<String, String>> obj = AMAttributesCache.getRealTimeAttrValues(nResourceID);
    				Map<Integer, HashMap<String, String>> map = obj;
    				if(map != null) {
    					strBufferForAdditionalInfo.append(FormatUtil.getString("mailserver.config.additionalInfoHeading"));
        				for (Map.Entry<Integer, HashMap<String, String>> entry : map.entrySet()) {
        					if( entry.getKey() != nAttributeID && entry.getValue().get("value") != null) {
        						strBufferForAdditionalInfo.append(entry.getValue().get("displayName") + " : " + entry.getValue().get("value") + " " + (entry.getValue().get("unit") != null ? entry.getValue().get("unit") : "")+ "<br>");
        					}
        				}
        			}
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        	}

        	// The additional info goes right after the first "]<br>" keeps its closing bracket:
        	// "Web is down [x]<br>more" becomes "Web is down [x]" + info + "<br>more".
        	int index = strMessage.indexOf("]<br>");
        	if(index != -1) {
        		strMessage = strMessage.substring(0, index+1) + strBufferForAdditionalInfo.toString() + strMessage.substring(index+1);
        	}
            new Hashtable();
            boolean issnapshot = false;
            String monitorName = "";
        	ArrayList tempList = new ArrayList();
        	tempList.add(nResourceID+"");
        	// Records the time of this alert for the diagnostics view, whether or not any action
        	// runs.
        	AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
            if (FaultUtil.ACTIONS_ENABLED) {
                String alarmMessage = null;
                // A message starting with "Resource not available." loses that prefix and gets
                // "<br>" appended. Other messages are trimmed and get " <br>".
                if (strMessage.indexOf("Resource not available.")!=-1) {
                    alarmMessage = strMessage.substring("Resource not available.".length())+"<br>";
                }
                else {
                    alarmMessage = strMessage.trim()+" <br>";
                }
                // One map serves every action in the loop and is put into every table. Values set
                // for one action stay for later ones unless overwritten, and changes made by
                // executeAction are shared.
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

                // Explicit ids ignore the severity mapping. The id list comes from List.toString
                // without its brackets, so [4, 7] gives "4, 7".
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
                // Rows are keyed by ACTIONID, so each action runs once. The order of the loop is
                // that of the HashMap values, not the query order.
                resultActionHash = DBUtil.getResultInHashMap(query,"ACTIONID",null,false);
                Iterator it = null;
                Hashtable constable = new Hashtable();
                StringBuffer consactionids = new StringBuffer();
                boolean isConsolidatedMailChecked = DBUtil.getGlobalConfigValueasBoolean("ConsolidatedMail");
                for (it=resultActionHash.values().iterator() ;it.hasNext();){
                    HashMap resultHash = (HashMap)it.next();
                    int actionTypeInt = Integer.parseInt((String)resultHash.get("ACTIONTYPE"));
                    // Ticket types 17 and 19 skip a duplicate ticket unless the cached alert shows
                    // the severity has changed. A missing cache entry also counts as a duplicate.
                    if((actionTypeInt == 17 || actionTypeInt == 19) && ExecuteSDPTicketAction.isDuplicateTicket(nResourceID, nAttributeID, severity)){
                    	Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(nResourceID +"_"+ nAttributeID);
                    	if(alertInfo == null || alertInfo.get("PREVIOUSSEVERITY").intValue() == severity){
                    		AMLog.logActionInfo("AMActionExecuter : Duplicate ticket. Not generating ticket for action: actionType:" + actionTypeInt + ", entity:" + nResourceID + "_" + nAttributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + strMessage);
                    		continue;    
                    	} else {
                    		AMLog.logActionInfo("AMActionExecuter : Seems like a Duplicate ticket. However, Previous Severity "+alertInfo.get("PREVIOUSSEVERITY")+" and Current Severity "+alertInfo.get("SEVERITY")+" are different. Hence proceeding with actionType:" + actionTypeInt + ", entity:" + nResourceID + "_" + nAttributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + strMessage);
                    	}
                    }
                    // On an admin server, email for a managed server's resource runs only if that
                    // server's id is listed, or if the call comes from a policy. The server id is
                    // the resource id divided by RANGE: with a RANGE of R, ids from 2R to 3R - 1
                    // give server 2.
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
                    // The display name is the first choice for MONITORNAME. The cached monitor
                    // name read further down replaces it when one exists.
                    monitorName = String.valueOf(resultHash.get("RESDISPNAME"));
                    dollarValues.put("ATTRIBUTE",FaultUtil.getString(String.valueOf(resultHash.get("ATTRDISPNAME"))));
                    dollarValues.put("SEVERITYASNUMBER",""+severity);
                    // For attribute 721, the whole message, stripped of tags, is the root cause.
                    // For others, getRCAMessage cuts the summary off first.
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
                    // Severity 1 is "Down" for availability attributes (ATTRTYPE 1) and "Critical"
                    // otherwise, 4 is "Warning", and 5 is "Up" or "Clear" the same way. Any other
                    // severity leaves an empty word.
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
                    // URL monitors use their URL as HOSTNAME. For UrlMonitor and UrlSeq, a non-HAI
                    // parent with collected data supplies the host name and IP instead.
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
                        // Child resources are shown as "ParentType --> ChildType" in MONITORTYPE,
                        // and the parent's id is stored in PARENTRESOURCEID.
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
                    
                    // For these server types, the target host is found, its name and IP are
                    // resolved, and the monitored host whose name or address matches is looked up.
                    // Health alerts at Critical or Warning also get CPU, memory and disk dial
                    // charts for that host.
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
                                // Conf monitors keep their host in their arguments. They are read
                                // through a non-public NewMonitorUtil method made accessible by
                                // reflection.
                                if(ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)){
                                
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
                                    // If the target is an address, its name is looked up;
                                    // otherwise its address is. A lookup failure is logged, and
                                    // the values found so far are kept.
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
                                AMConnectionPool.closeResultSetandPrepStmt(r, ps);
                                // Matches a monitored host whose name starts with the host name,
                                // whose target address equals the IP, or whose name starts with
                                // the IP. Only the first match is used.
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
                                        dollarValues.put("PORT",""+argsValues.getProperty("port"));
                                    }
                                    // issnapshot is set for health alerts at Critical or Warning
                                    // even when no host was found. The charts and values are
                                    // produced only when there is a host.
                                    if (Integer.parseInt((String)resultHash.get("ATTRTYPE"))==2 && (sevAsString!=null &&(sevAsString.equals("Critical") || sevAsString.equals("Warning")))) {
                                        issnapshot = true;
                                        if (hostName != null) {
                                            try {
                                                DialChartSupport cm = new DialChartSupport();
                                                ChartInfo cinfo = new ChartInfo();
                                                RepairTables tables = new RepairTables();
                                                Properties server = tables.getValuesForHost(hostName);
                                                String cpuvalue = server.getProperty("cpuvalue");
                                                String memvalue = server.getProperty("memvalue");

                                                String diskvalue = server.getProperty("diskvalue");
                                                if(cpuvalue != null) {
                                                    // One chart object is reused for the three dials,
                                                    // each 109 by 90. The images are stored in the tag
                                                    // map under cpuimage, memimage and diskimage.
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
                                                // A disk value of -1 gets no disk chart.
                                                if(diskvalue != null && Integer.parseInt(diskvalue) != -1) {
                                                    cm.setValue(Long.parseLong(diskvalue));
                                                    cinfo.setDataSet(cm);
                                                    cinfo.setHeight("90");
                                                    cinfo.setWidth("109");
                                                    String diskimage = cinfo.getCustomMeterChartAsJPG();
                                                    dollarValues.put("diskimage",diskimage);
                                                }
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
                        // Service resources pass their name and id, which the "Restart The
                        // Service" program action reads.
                        dollarValues.put("servicename",String.valueOf(resultHash.get("RESNAME")));
                        dollarValues.put("resourceid",String.valueOf(nResourceID));
                    }
                    if ((resourceType.equals("WEBLOGIC-server"))|| (resourceType.equals("JBOSS-server")) || (resourceType.equals("SNMP"))|| (resourceType.equals("RMI")) 
                            || (resourceType.equals("WebSphere-server")) || (resourceType.equals("JMX1.2-MX4J-RMI")) || (resourceType.equals("SAP-CCMS"))) {
                        // For these types, OBJECTNAME and OID come from the data-collection group
                        // and attribute of this resource.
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
                    if (tempProp==null){
                        // Monitor names are loaded once per call, since tempList holds only this
                        // resource.
                        tempProp = FaultUtil.getMonitorName(tempList, true);
                    }
                    Map hostNameIpProp = new HashMap();
                    // Stop here when actions are disabled for this monitor
                    try {
                        if(tempProp.get((String)tempList.get(0)+"_actionstatus") != null) {
                           String actionstatus = (String)tempProp.get((String)tempList.get(0)+"_actionstatus");
                            // An actionstatus of "0" stops the whole call at once. Actions not yet
                            // reached, and email held for consolidation, are not run.
                            if (actionstatus !=null && actionstatus.equals("0")){ 
                                AMLog.logActionInfo("AMActionExecuter : The Actions are disabled for resourceid_attribute :"+nResourceID+"_"+nAttributeID);
                                return actionResponse;
                            }
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    // The cached entry can hold the monitor name, HOSTNAME and HOSTIP, which
                    // replace the values found above.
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
					// This first group builds texts only for types 10, 4, 2/5/20, the EC2 and
					// Azure types, and the ticket types. Other types in it, such as the SNMP
					// traps, 21, 25 and 28, get no message text in their table.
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
                        // With full SMS info on, the short message is replaced by the full default
                        // message template.
                        if(FaultUtil.APPEND_FULL_INFO_TO_SMS){
                            message = getMessage(FaultUtil.getDefaultMessageTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")), nResourceID, 5);
                        }
                        table.put("message", message);
                    }
                    else if(actionType == 14 || actionType == 15 || actionType == 16 || actionType == 22 || actionType == 23 || actionType == 24) {
                        htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")),  String.valueOf(resultHash.get("RESDISPNAME")),  String.valueOf(resultHash.get("ATTRDISPNAME")),alarmMessage,0,String.valueOf(resultHash.get("TYPE")),nResourceID);
                        // These cloud texts link to the monitor page through ~monitorurlvalue~.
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
                        // Ticket texts drop the monitor link entirely rather than filling it.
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
                        try {
                            // The snapshot is inline unless ServerSnapshot holds something other
                            // than "true". A missing row counts as "true".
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
                        // The snapshot table references the images by content id. The images
                        // themselves go into the table under those ids for the mail senders.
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
                            // Without a snapshot, ~mytable~ becomes a single space.
                            htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~"," ");
                        }
                        htmlmessage= FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
                        table.put("htmlmessage", htmlmessage);
                        message= getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")));
                        message=FormatUtil.findReplace(message, "~monitorurlvalue~", monitorPageURL);
                        table.put("message", message);
                        shortmessage=getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")),String.valueOf(resultHash.get("ATTRDISPNAME")),Integer.parseInt((String)resultHash.get("ATTRTYPE")),severity);
                        if (nAttributeID == 721) {
                            // For attribute 721, the short message also carries the plain alert
                            // text.
                            shortmessage += (" " + FormatUtil.findAndReplaceHTMLTags(strMessage));
                        }
                        table.put("shortmessage",shortmessage);
                    }

                    dollarValues.put("MONITORNAME",monitorName);
                    // alertModTime -1 uses the current time. The "custom" date format setting
                    // gives MM/dd/yyyy HH:mm:ss, and otherwise Date.toString is used.
                    Date d = new Date(alertModTime);
                    if (alertModTime==-1L)
                        d = new Date(System.currentTimeMillis());
                    String dateformat = DBUtil.getGlobalConfigValue("DateFormat");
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
                               if (annotation.indexOf("Annotation :")!=-1){
                               // Only notes containing "Annotation :" are used, and the text after
                               // their first 12 characters, the length of that marker, is kept:
                               // "Annotation :disk full" by ops gives "<br>ops -----> disk full".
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
                   // The alert row supplies the technician who picked it up, and its time is used
                   // for STATUSFROM when none was given.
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
					// For these Java, VM, cloud, service, SQL job and container actions, the email
					// linked through AM_JREACTIONS is resolved here into table fields, with tags
					// filled, for the helper classes to send.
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
						String message1 = (String) table.get("message");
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
                    if(dollarValues != null){
                       mess = FaultUtil.replaceAllDollarTags(mess,dollarValues);
                       htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,dollarValues);
                       subject = FaultUtil.replaceAllDollarTags(subject,dollarValues);
                    }
                    table.put("fromAddress",fromAddress);
                    table.put("toAddress",toAddress);
                    table.put("ccAddress",ccAddress);
                    table.put("subject",subject);
                    table.put("mess",mess);
                    table.put("htmlMess",htmlMess);
                    table.put("mailformat",mailformat);
                    }
                    // entityId, actionID and TTIME are stored in the shared map as String, Integer
                    // and Long, so not every tag value is a String.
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
                   Date d1 = new Date(tempAlertModTime);
                   // STATUSFROM uses day-first dd/MM/yyyy HH:mm:ss, unlike the DATE tag above.
                   SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                   dollarValues.put("STATUSFROM",sdf.format(d1));
                   dollarValues.put("resId", String.valueOf(nResourceID));
                   table.put("replacevalues",dollarValues);                     
                   // Custom fields are added to the map after it is already in the table, so the
                   // table sees them through the shared reference.
                   MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues,String.valueOf(nResourceID));
                   if(actionType == 1 &&  isConsolidatedMailChecked) {
                        // The id list starts empty. constable becomes the current email table, so
                        // the next id is preceded by a comma: actions 4 then 7 give "4,7" and the
                        // texts of action 7's table.
                        if (constable != null && constable.isEmpty()) {
                            consactionids.append(actionID);
                        } else {
                            consactionids.append(",").append(actionID);
                        }
                        constable = table;
                    } else {
                        // actionResponse holds only the latest action's result.
                        actionResponse = AMActionExecuter.executeAction(actionID, null, table,strValueForValidation,filelist,fileVsName);
                    }
                }
                // Two or more held emails go out as one consolidated mail. A single held email
                // runs as a normal action with its own table.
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
            // Returns the last result, or the empty table when no action ran.
            return actionResponse;
        }


    /**
     * Trims the RCA plain text to the length configured in the global config table
     * (the default of 150 is stored there when the key is missing).
     */
    private static String getRCATruncatedMessage(String rcaPlainText){
        int lengthToTruncateMessage = 150;
        try{
            if(DBUtil.hasGlobalConfigValue("am.rcamessage.truncate.length")){
                lengthToTruncateMessage = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rcamessage.truncate.length"));
            }
            else{
                DBUtil.insertIntoGlobalConfig("am.rcamessage.truncate.length", "150");
            }
            // The third argument is passed as true; its effect is left to
            // FormatUtil.getTrimmedText.
            rcaPlainText = FormatUtil.getTrimmedText(rcaPlainText, lengthToTruncateMessage, true);
        }
        catch(Exception e){
            // On any failure the text is returned untrimmed.
            e.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: getRCATruncatedMessage() - Error occurred while getting RCA Message truncate length from Global Config table. Error message is : "+e.getMessage());
        }
        return rcaPlainText;
    }
    
    /**
     * Executes the selected actions for the alert.
     * @param resID the resource ID raising the alert
     * @param attributeID  the attribute ID
     * @param severity  the Severity of the alert
     * @param message  the Message of the alert
     * @param alertModTime  the time at which the alert got modified
     * @param selectedActions the list of the selected action IDs
     * @param alertID the ID of the alert
     * @throws Exception 
     */
    public static void executeAction( final int resID, final int attributeID,int severity, final String message,long alertModTime,List<Integer> selectedActions, final int alertID ) throws Exception{
        executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false);
    }
    public static void executeAction( final int resID, final int attributeID,int severity, final String message,long alertModTime,List<Integer> selectedActions, final int alertID, final String valueForValidation, final Properties configData ) throws Exception{
        executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false, valueForValidation, configData);
    }
    
    public static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix) throws Exception{
      // The type defaults to "", the resource to -1 and the action family to -1, so every result
      // placeholder is blanked.
      return getMessage(mssgdata,source,dispResId,attr_name,messageString, indexForMessageTruncationFix, "");
    }
    private static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix,String type) throws Exception{
      return getMessage(mssgdata,source,dispResId,attr_name,messageString, indexForMessageTruncationFix, type, -1);
    }
     private static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix,String type,int resID) throws Exception{
    	 return getMessage(mssgdata,source,dispResId,attr_name,messageString, indexForMessageTruncationFix,type,resID,-1);
     }
	
    /**
     * Fills a mail or message template for one alert. Resource and parent names, labels, host,
     * port, product name and server link are set. The summary up to the first sentence end fills
     * ~message~. The rest, after the next "<br>" (mode 0) or newline (mode 1), fills ~rootcause~.
     * aType keeps that action family's result placeholder, and all others are blanked.
     */
    private static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix,String type,int resID,int aType) throws Exception{
		
		String host = Constants.getAppHostName();
		String port=System.getProperty("webserver.port");
        String ssl_port=System.getProperty("ssl.port");
        String resourceDetails = dispResId;
        String dispResource="";
        String mapaneddisplayname="";
        
		if(!source.equals(dispResId))
        {	
		     AMLog.logActionInfo("the type:"+type);
                     if(!source.trim().equals("")){
                      resourceDetails=resourceDetails+" ["+source+"]";
                     }
        }
        
        ResultSet rs=null;
        try{
        // The parent's display name is appended in brackets, "Disk C [HostA]", unless the parent's
        // type is HAI.
        String query="select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID;
        // In SQL manager mode, host child types show both the host and the SQL monitor as the
        // parent.
        if(Constants.sqlManager && ((type.equals("Disk") || type.equals("Services") || type.equals("Process") || type.toLowerCase().startsWith("netinterface") || type.toLowerCase().startsWith("windows") ))){
             query="select AM_ManagedObject.DISPLAYNAME as DISPLAYNAME, AM_ManagedObject.TYPE,AM2.DISPLAYNAME as SQLDISPLAYNAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID join SQLDBM_SQL_HOST_MAPPING on  SQLDBM_SQL_HOST_MAPPING.HOSTID=AM_PARENTCHILDMAPPER.PARENTID join AM_ManagedObject AM2 on AM2.RESOURCEID=SQLDBM_SQL_HOST_MAPPING.SQLID where CHILDID="+resID;
             rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                dispResource="Host : "+rs.getString("DISPLAYNAME")+" , SQL Monitor : "+rs.getString("SQLDISPLAYNAME");
                mapaneddisplayname=rs.getString("TYPE");
           
            }
        }
        else{
         rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                dispResource=rs.getString("DISPLAYNAME");
                mapaneddisplayname=rs.getString("TYPE");
            }
        }
             AMConnectionPool.closeResultSet(rs);
               }
            catch(Exception e){
                e.printStackTrace();
            }
           finally{
            AMConnectionPool.closeResultSet(rs);
           }
        if(!mapaneddisplayname.equals("HAI")){
         if(!dispResource.trim().equals("")){
             dispResId=dispResId+" ["+dispResource+"]";
          }
        }
        
		mssgdata=FormatUtil.findReplace(mssgdata,"~source~",dispResId);
		mssgdata =FormatUtil.findReplace(mssgdata,"~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~attribute~",FormatUtil.getString(attr_name));
		mssgdata =FormatUtil.findReplace(mssgdata,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~host~",host);
        
                 if(aType!=7){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~threaddumpinfo~","");
                }
                 if(aType!=101){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~VM_ACTION_RESULTS~","");
                }
                if((aType!=850) && (aType!=852) && (aType!=851)){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~CONTAINER_ACTION_RESULTS~","");
                }
                if(aType!=301){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~WINSERVICE_ACTION_RESULTS~","");
                }
                if(aType!=401){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~SQLJOB_ACTION_RESULTS~","");
                }
                if(aType!=501){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~RESTAPI_ACTION_RESULTS~","");
                }
                if(aType!=3){
                    mssgdata = FormatUtil.findReplace(mssgdata,"~EXECUTE_PROGRAM_ACTION_RESULT~","");
                }
        
               
               
                 
		if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
			
		    mssgdata=FormatUtil.findReplace(mssgdata,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
		}
		else{
			
			mssgdata=FormatUtil.findReplace(mssgdata,"~product name~",OEMUtil.getOEMString("product.name"));
		}	

		mssgdata=FormatUtil.findReplace(mssgdata,"~port~",port);
	    	
		String halfmessage=null;
       String dot = ". ";
	    String lang = EnterpriseUtil.getAMServerProperties().getProperty("am.server.language");
	    // The sentence end is the ideographic full stop U+3002 for Japanese, and for Chinese text
	    // that contains it. Chinese without it uses ".". Other languages use ". ".
	    if(lang.equalsIgnoreCase("ja") || (lang.equalsIgnoreCase("zh") && (messageString.indexOf((char)12290) != -1)))
	    {
	    	dot = String.valueOf((char)12290);
	    }
	    else if(lang.equalsIgnoreCase("zh"))
	    {
	    	dot = ".";
	    }
	    // "CPU is high. Value 95" gives a summary cut at the ". ". A message without the sentence
	    // end is cut at 80 characters, except for types with the tested prefix, which keep the
	    // whole message.
	    if(messageString.indexOf(dot)!=-1)
	    {
	    	halfmessage = FormatUtil.getTruncatedAlertMessage(messageString,messageString.indexOf(dot));
	    }
	    else if(type.startsWith("OpManager")){
               halfmessage = messageString;
            }
	    else
	    {
	   	halfmessage = FormatUtil.getTruncatedAlertMessage(messageString,80);	
	    }
		
		mssgdata=FormatUtil.findReplace(mssgdata,"~message~",halfmessage);
		
        // Plugin installs link through the plugin host. Otherwise SSL selects https with the SSL
        // port, and plain http uses the web port.
        if(PluginUtil.isPlugin()) {
            mssgdata=FormatUtil.findReplace(mssgdata,"~serverlink~",RequestUtil.getURL("/", PluginUtil.getPluginHost()));
        } else if(EnterpriseUtil.isSslEnabled) {
        mssgdata=FormatUtil.findReplace(mssgdata,"~serverlink~","https://"+host+":"+ssl_port); 
        }
        else {
             mssgdata=FormatUtil.findReplace(mssgdata,"~serverlink~","http://"+host+":"+port);
        }
        

               // The root cause starts one past the summary's length. A 20-character summary is
               // searched from 21, and then moved past the next "<br>" or newline, depending on
               // the mode.
               int startAfterDot= halfmessage.length()+1;
			   int startIndex=startAfterDot;
			   
			 

				if(indexForMessageTruncationFix==0)
				{
					 if(messageString.indexOf("<br>", startIndex)!=-1)
					 {
						 startIndex= messageString.indexOf("<br>", startIndex)+4;
					 }
				}
        			else if(indexForMessageTruncationFix==1)
				{
					 if(messageString.indexOf("\n", startIndex)!=-1)
					 {
						 startIndex= messageString.indexOf("\n", startIndex)+1;
					 }
				}
        
        String remMessage =null;
        
        // Anchor tags are rewritten as "text at link" before the root cause is cut out.
        messageString = parseRootCauseMsg(messageString);
        String setAsClearMsg  = FormatUtil.getString("am.fault.alertcleared.message");
        // Only the text of the cleared-alert message before its first "{" is compared, so a
        // cleared message with any parameters is recognised.
        if(setAsClearMsg.indexOf("{") != -1){
               setAsClearMsg  = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
             }
        if(messageString.contains(setAsClearMsg)){           
         mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",messageString);
        }
         else if(messageString.contains(FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message"))){
         mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",messageString);
        }
        else{
            if(type!=null && type.startsWith("OpManager")){
               remMessage = messageString;
            }else if(Constants.sqlManager){
                remMessage = messageString;
            }else{
                try {
                    // A start beyond the end of the message keeps the whole message. The "Error"
                    // attribute also keeps the whole message.
                    remMessage = (messageString!=null && messageString.trim().length()>0&& startIndex<=messageString.length() ? messageString.substring(startIndex, messageString.length()) : messageString);
                    if("Error".equalsIgnoreCase(attr_name)){
                        remMessage = messageString;
                    }
                } 
                catch (Exception e) {
                    AMLog.logActionInfo("Exception occured in AMActionExecuter.getMessage : startIndex : "+startIndex+" message.length "+messageString.length());
                    remMessage = messageString;
                }
            }
            
            // Full SMS texts (aType 5) for a cleared alert use the summary as the root cause.
            if(aType==5 && (halfmessage.indexOf(" is clear") != -1)){
            AMLog.logActionInfo("halfmessage : "+halfmessage);
             mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",halfmessage);
           }
            else{
            AMLog.logActionInfo("Remmessage : "+remMessage);
            mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",remMessage);
        }
        }
				
        
		return mssgdata;
    }
    

	/**
	 * Rewrites each anchor. Anchors without "target=_blank>" are removed along with a following ".
	 * ". Others become "text at href", with spaces in the href as %20. <a class='staticlinks'
	 * class='resourcename' href='/x y' target=_blank>View</a> becomes "View at /x%20y". Span and
	 * font tags and &nbsp; are cleaned as well.
	 */
	public static String parseRootCauseMsg(String msg){
		if((msg.indexOf("<a")!=-1) && (msg.indexOf("</a>")!=-1)){
            Pattern pattern = Pattern.compile("<\\s*a[^>]*>(.*?)<\\s*/\\s*a>");
            Matcher matcher = pattern.matcher(msg);
            // The matcher runs over the original text, so each anchor is found even after earlier
            // ones have been replaced in msg.
            while(matcher.find()){
                String url = matcher.group();
               String searchstr = "target=_blank>";
               if(!url.contains(searchstr)){
            	   msg = msg.replace(url+". ","");
            	   continue;
               }
                int searchstrindex = url.indexOf(searchstr);
                searchstrindex = searchstrindex+searchstr.length();
                int endindex = url.indexOf("</a>");
                String viewmsg = url.substring(searchstrindex, endindex);
                String hreftag =  url.substring(url.indexOf("<a"), searchstrindex);
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class=\"resourcename\" href=\'", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class=\'resourcename\' href=\'", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class='staticlinks-red' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class='staticlinks' class=\"resourcename\" href='","");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class='staticlinks' class='resourcename' href='","");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"\'target=_blank>", "");
				hreftag = FormatUtil.findAndReplaceAll(hreftag,"' target=_blank>", "");
				hreftag = hreftag.replace(" ", "%20");
                msg = FormatUtil.findAndReplaceAll(msg, url, (viewmsg+" at "+hreftag));
				msg = FormatUtil.findAndReplaceAll(msg,"<span></span>","");
				msg = FormatUtil.findAndReplaceAll(msg,"<font color=red>","");
				msg = FormatUtil.findAndReplaceAll(msg,"</font>","");
				msg = FormatUtil.findAndReplaceAll(msg,"&nbsp;"," ");
				msg = FormatUtil.findAndReplaceAll(msg,"<span>","");
				msg = FormatUtil.findAndReplaceAll(msg,"</a></span>","");
            }
        }
    	return msg;
	}
	
    /**
     * Availability alerts (type 1) give down or up texts, health alerts (type 2) give critical,
     * warning or clear, and others give the attribute texts with the attribute name. A severity
     * without a matching text returns "".
     */
    public static String getShortMessage( String name,String attributeName,int alerttype,int severity){
        attributeName = FormatUtil.getString(attributeName);
        String toReturn = "";
        if(alerttype == 1){
            if(severity == 1){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown", new Object[]{name});
            }
            else if(severity == 5){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup",new Object[]{name});
            }
        }
        else if(alerttype == 2){
            if(severity == 1){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical",new Object[]{name});
            }
            else if(severity == 4){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning",new Object[]{name});
            }
            else if(severity == 5){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear",new Object[]{name});
            }
        }
        else{
            if(severity == 1){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical", new Object[]{attributeName,name});
            }
            else if(severity == 4){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning",new Object[]{attributeName,name});
            }
            else if(severity == 5){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear",new Object[]{attributeName,name});
            }
        }
        return toReturn;
    }
    
    public static String replaceBr( String withBr){
        
        // List tags are removed before <br> becomes a newline.
        withBr = FormatUtil.removeListTags(withBr);
        return FormatUtil.replaceStringBySpecifiedString(withBr, "<br>","\n",0);
    }
    
   
    /**
     * Will parse the message and extracts the rootcause
     */
    private static String getRCAMessage(String message){
        int startIndex;
        String halfmessage= FormatUtil.getTruncatedAlertMessage(message);
        String setAsClearMsg  = FormatUtil.getString("am.fault.alertcleared.message");
        if(setAsClearMsg.indexOf("{") != -1){
               setAsClearMsg  = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
        }
        
        // A cleared alert's summary is returned as its whole root cause.
        if(halfmessage.startsWith(setAsClearMsg)){
            return halfmessage;
        }
        
        int startAfterDot= halfmessage.length()+1;
        startIndex = startAfterDot;
        String rcaMessage=message;
        
        // Without any "<br>" from summary length plus one on, the whole message is the root
        // cause. Otherwise the text after the first "<br>" found there is used, so a 20-character
        // summary is searched from 21.
        if(message.indexOf("<br>", startIndex)!=-1){
            startIndex=message.indexOf("<br>", startIndex)+4;
            rcaMessage=message.substring(startIndex, message.length());
        }
        
        return rcaMessage;
    }
    
    /**
     * Will parse the message and extracts the rootcause in Plain Text
     */
    private static String getRCAMessagePlainText(String message){
        // The root cause is cut out first, then anchors are rewritten, then any remaining tags are
        // stripped.
        String rcaMessagePlainText = getRCAMessage(message);
        rcaMessagePlainText = parseRootCauseMsg(rcaMessagePlainText);
        rcaMessagePlainText = FormatUtil.findAndReplaceHTMLTags(rcaMessagePlainText);
        return rcaMessagePlainText;
    }
    
     public static Hashtable sendGateWaySMS(int actionID, String shortmsg) {
             // A fresh table carries no tag values, so $ tags in the stored text are sent as
             // written.
             return sendGateWaySMS(actionID,shortmsg,new Hashtable());
     }


	/**
	 * Sends an SMS through an HTTP gateway. The action's numbers, text and provider select the
	 * gateway row. The text gets its tags, the alert prefix and any escaping, and is put into
	 * params and the URL at ~message~ and at ~mobileno~. Custom providers with individual calls
	 * and TWILIO send one request per number. Gateway errors return "success" "failed".
	 */
	private static Hashtable<String, String> sendGateWaySMS(int actionID, String shortmsg, Hashtable result) {
		HashMap smsGateWaySettings = new HashMap();
		SMSUtil smsUtil = new SMSUtil();
		long id=0;
		String mobileNo="";
		String message= " ";
		String method = "GET",url="",params="",requestHeader="",sslEnabled="true",payLoadType="F";
		int timeout = 300;
		String isEncode="F";
		String authType="NA", userName ="", passWord ="";
		String successRes ="", failureRes ="";
		String oauthProvider ="",provider="";
		String tempURL = "", number="";
		String tempParams="";
		boolean isIndividualAPI = false;
		ResultSet res = null;
		ResultSet res1 = null;
		PreparedStatement ps = null;
		String columnType = "text";
		boolean appendmessage = true;
		// On SQL Server the decoded URL and params are read as NVARCHAR.
		if(DBQueryUtil.isMssql()){
			columnType="NVARCHAR";
		}
		 String query = "SELECT MOBILENO,MESSAGE,PROVIDER,APPENDMESSAGE FROM AM_SMSGATEWAYACTION WHERE ID="+actionID;
		try
		{
			res1 = AMConnectionPool.executeQueryStmt(query);
			if(res1.next()){
				mobileNo = res1.getString(1);
				message = res1.getString(2);
				provider = res1.getString(3);
				appendmessage = res1.getInt(4) == 1;
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(res1);
		}

		query = "SELECT METHOD,"+DBQueryUtil.decodeToString("URL", columnType)+" AS URL,"+DBQueryUtil.decodeToString("PARAMS", columnType)+" AS PARAMS,"+DBQueryUtil.decodeToString("REQUESTHEADER")+" AS REQUESTHEADER,SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,USERNAME,"+DBQueryUtil.decode("PASSWORD")+"AS PASSWORD,SUCCESSRES,FAILURERES,TIMEOUT,OAUTHPROVIDER,INDIVIDUALAPICALL from AM_SMSGATEWAY WHERE PROVIDER = ?";
		
			try
			{
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1,provider);
				res = ps.executeQuery();

				if(res.next()){
					method = res.getString("METHOD");
					url = res.getString("URL");
					params = res.getString("PARAMS");
					requestHeader = res.getString("REQUESTHEADER");
					sslEnabled = res.getString("SSLENABLED");
					payLoadType = res.getString("PAYLOADTYPE");
					timeout = res.getInt("TIMEOUT");
					isEncode = res.getString("ISENCODE");
					authType = res.getString("AUTHTYPE");
					userName = res.getString("USERNAME");
					passWord = res.getString("PASSWORD");	
					successRes = res.getString("SUCCESSRES");
					failureRes = res.getString("FAILURERES");
					oauthProvider = res.getString("OAUTHPROVIDER");
					isIndividualAPI = res.getBoolean("INDIVIDUALAPICALL");
				}
			}catch(Exception ee){
				ee.printStackTrace();
				AMLog.debug("***Exception occurd in Gateway Action due to improper gateway configuration");
				result.put("success","failed");
				result.put("message",FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
				return result;
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(res,ps);
			}
		
		// the timeout is capped at 300
		if(timeout<=0 || timeout >300 ){
			// 0 or 600 becomes 300; 45 stays.
			timeout = 300;
		}

		HashMap headersMap = new HashMap();
		HashMap paramsMap = new HashMap();

		// Tags are filled first. The alert text then goes before the stored text, the opposite
		// order from the mail SMS. JSON POST bodies are escaped, and HTML entities are decoded
		// last.
		message = result.get("replacevalues")!=null?FaultUtil.replaceAllDollarTags(message,(HashMap)result.get("replacevalues")):message;
		if(shortmsg !=null && appendmessage){
			message = shortmsg+"\n"+ message;
		}
		if("POST".equals(method) && "J".equals(payLoadType)){
			message = StringEscapeUtils.escapeJson(message);
		}
		message = StringEscapeUtils.unescapeHtml4(message);
		String urlPath = "";
		if(requestHeader.endsWith("_DEL_")) { // strip a trailing _DEL_ before splitting the headers
			requestHeader = requestHeader.substring(0,requestHeader.length()-5);
		}
		if(!"NA".equalsIgnoreCase(requestHeader)){
			for(String pair : requestHeader.split("_DEL_")){
				try{		    			  
					// Each header is "name:value" and only the first two colon-separated tokens
					// are used, so "X-Key:a:b" sends "a". A malformed pair is skipped.
					StringTokenizer st1 = new StringTokenizer(pair,":");
					String name = (String)st1.nextElement();
					String value = (String)st1.nextElement();
					headersMap.put(name, value);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// only the header names are logged, their values may hold credentials
			AMLog.info("GATEWAY Header::::"+headersMap.keySet());
		}else{
			// "NA" means no headers and is passed on as a marker pair.
			headersMap.put("NA","NA");
		}
		
		params = params.replace("~message~", message);
		
		smsGateWaySettings.put("requestHeader", headersMap);
		smsGateWaySettings.put("method", method);
		smsGateWaySettings.put("sslEnabled", sslEnabled);
		smsGateWaySettings.put("mobileNo", mobileNo);
		smsGateWaySettings.put("payLoadType", payLoadType);
		smsGateWaySettings.put("timeout", timeout);
		smsGateWaySettings.put("authType", authType);
		smsGateWaySettings.put("userName", userName);
		smsGateWaySettings.put("passWord", passWord);
		smsGateWaySettings.put("successRes", successRes);
		smsGateWaySettings.put("failureRes", failureRes);
		smsGateWaySettings.put("oauthID", oauthProvider);
		url = url.replace("~message~", message);
		SMSGateWayExecutor executer = SMSGateWayExecutor.getInstance();
		HashMap urlPathAndParamsMap = new HashMap();
		StringTokenizer st;
		// One request per comma-separated number, each with its own copy of the URL and with
		// params restored from the template, so every number replaces ~mobileno~ afresh.
		if("custom".equals(provider) && isIndividualAPI){
			st = new StringTokenizer(mobileNo,",");
			tempParams = params;
			while (st.hasMoreElements()) {
				tempURL = url;
				number = (String)st.nextToken();
				params = params.replace("~mobileno~", number);
				tempURL = tempURL.replace("~mobileno~", number);
				smsGateWaySettings.put("url", tempURL);
				
				urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
				
				if("failed".equals(urlPathAndParamsMap.get("success"))) {
				    result.put("success", "failed");
	    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
	    			return result;
				} else {
					smsGateWaySettings.put("urlPath", urlPathAndParamsMap.get("urlPath"));
					smsGateWaySettings.put("params", urlPathAndParamsMap.get("params"));
				}				
				// Each request returns the table, so after the loop "success" reflects the last
				// number sent.
				result = executer.sendGateWaySMS(smsGateWaySettings, result);
				params = tempParams;
				
			}
		} else {
			smsGateWaySettings.put("url", url);
			if("CLICKATELL".equals(provider)){
				// "A,B" becomes A","B, so a template with "~mobileno~" inside quotes turns into a
				// quoted list.
				mobileNo = mobileNo.replace(",", "\",\"");
			}
			// Twilio: one request per phone number
			if("TWILIO".equals(provider)){
				st = new StringTokenizer(mobileNo,",");
				tempParams = params;
				while (st.hasMoreElements()) {
					params = params.replace("~mobileno~", st.nextToken());
					urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
					
					if("failed".equals(urlPathAndParamsMap.get("success"))) {
					    result.put("success", "failed");
		    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
		    			return result;
					} else {
						smsGateWaySettings.put("urlPath", urlPathAndParamsMap.get("urlPath"));
						smsGateWaySettings.put("params", urlPathAndParamsMap.get("params"));
					}
					result = executer.sendGateWaySMS(smsGateWaySettings, result);
					params = tempParams;
				}
			}
			else {
				// Other providers get the whole comma list at ~mobileno~ in one request.
				params = params.replace("~mobileno~", mobileNo);	
				urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
				
				if("failed".equals(urlPathAndParamsMap.get("success"))) {
				    result.put("success", "failed");
	    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
	    			return result;
				} else {
					smsGateWaySettings.put("urlPath", urlPathAndParamsMap.get("urlPath"));
					smsGateWaySettings.put("params", urlPathAndParamsMap.get("params"));
				}
				result = executer.sendGateWaySMS(smsGateWaySettings, result);
			}
		}
		return result;
	}
	
	/**
	 * POST bodies of type X, T or J are sent whole as "data". Other cases split params on "&" for
	 * GET, "_DEL_" for form POST and newlines otherwise into key=value pairs. With isEncode "T",
	 * urlPath gets URL-encoded values: "to=1&text=hi there" gives "to=1&text=hi+there&". paramsMap
	 * keeps raw values and is shared between calls.
	 */
	private static HashMap geturlPathAndParamsMap(String method, String payLoadType, HashMap paramsMap, String params, String urlPath, String isEncode) {
		HashMap urlPathAndParamsMap = new HashMap();
		if("POST".equals(method) && 
			(("X".equals(payLoadType) || "T".equals(payLoadType) || "J".equals(payLoadType)))){
			paramsMap.put("data", params);
		}else{
			String delimiter = "&";
			if( "POST".equals(method) && "F".equals(payLoadType)){
				delimiter = "_DEL_";
			} else if(!"GET".equals(method)){
				delimiter = "\n";
			}
			try{
				for(String requestParameter : params.split(delimiter)){
					if(requestParameter.contains("=")){
					    String key = requestParameter.substring(0, requestParameter.indexOf('='));
					    String value = requestParameter.substring(requestParameter.indexOf('=')+1);
					    paramsMap.put(key,value);
					if("T".equals(isEncode)) {
						value = URLEncoder.encode(value);
					}
					urlPath += key+"="+value+"&";
					}
				}
			}catch(Exception e){
				AMLog.debug("***Exception occurd in Gateway Action due to improper Request parameter syntax::"+params);
				urlPathAndParamsMap.put("success", "failed");
			}
		}
		urlPathAndParamsMap.put("urlPath", urlPath);
		urlPathAndParamsMap.put("params", paramsMap);
		return urlPathAndParamsMap;
	}

	/**
	 * Sends the SMS through the local modem queue. The stored text comes first, then the alert
	 * text on a new line when APPENDMESSAGE is 1. Tags are filled and entities decoded. "success"
	 * is "true" only when every number was queued.
	 */
	private static Hashtable sendModemSMS(int actionID, String shortmsg, Hashtable result) {
		int id=0;
		String mobileNo=" ";
		String message= " ";
		boolean res = false;
		boolean appendmessage = true;
		String query = "select ID,MOBILENO,MESSAGE,APPENDMESSAGE from AM_SMSMODEMACTION where ID="+actionID;
		ResultSet res1 = null;
		try
		{
			res1 = AMConnectionPool.executeQueryStmt(query);
			if(res1.next()) {
				id=res1.getInt("ID");
				mobileNo=res1.getString("MOBILENO");
				message =res1.getString("MESSAGE");
				appendmessage = res1.getInt("APPENDMESSAGE") == 1;
			}
			res1.close();
			if(shortmsg!=null && appendmessage){
				message = message + "\n"+shortmsg;
			}
			// Tags are filled after the alert text is appended, so tags inside it are replaced as
			// well.
			message = result.get("replacevalues")!=null?FaultUtil.replaceAllDollarTags(message,(HashMap)result.get("replacevalues")):message; 
			message = StringEscapeUtils.unescapeHtml4(message);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(res1);
		}

		try {
			StringTokenizer toToken = new StringTokenizer(mobileNo,",");
			boolean failed = false;
			while (toToken.hasMoreTokens()) {
				String toNumb = toToken.nextToken();
				// Success needs every number to be queued. An empty number list leaves it false.
				res = sendsmsNotify(toNumb,message);
				failed = failed || !res;
			}
			if(res && !failed){
				result.put("success","true");
			}else{
				result.put("success","false");
				result.put("message",FormatUtil.getString("smsaction.failure.message"));
			}
		} catch (Exception ex) {
			AMLog.logActionInfo("SMS Modem :Exception Occured while executing the sms action through modem.");
			ex.printStackTrace();
			result.put("success","false");
			result.put("message",ex.getMessage());
		}

		return result;
	}

	/**
	 * Queues the SMS for the given number with the modem service.
	 *
	 * @param	recipient the phone number
	 * @param	text the message text
	 * @return	true if the message was queued
	 */
	public static boolean  sendsmsNotify(String recipient,String text){
		// Queues the text in SMS_OUT only while the modem service reports itself connected. The
		// remaining columns get fixed values and the current time. An insert failure returns
		// false, as does a disconnected modem, which only logs the alert text.
		try
		{
			CMainThread mainThread = null;
			SMSServer jsms = null;
			jsms = SMSServer.getInstance();
			mainThread = jsms.getMainThread();
			CService srv = mainThread.getService();
			boolean connected = false;
			connected = srv.getConnected();

			if(connected)
			{
				int size = text.length();
				PreparedStatement ps = null;
				boolean status=true;
				try
				{
					// The next ID is computed and written into the statement text, and recipient
					// and text are bound as parameters.
					ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("+DBQueryUtil.getIncrementedID("ID","SMS_OUT")+",?,?,?,?,?,?,?,?,?);");
					ps.setString(1, recipient);
					ps.setString(2, text);
					ps.setObject(3, null, Types.BIGINT);
					ps.setInt(4,0);
					ps.setInt(5,0);
					ps.setInt(6,-1);
					ps.setInt(7,-1);
					ps.setInt(8,-1);
					ps.setLong(9,System.currentTimeMillis());
					ps.executeUpdate();
				}
				catch(Exception e)
				{
					status=false;
					e.printStackTrace();
				}
				finally
				{
					ps.close();
				}
				return status;
			}
			else
			{
				AMLog.logActionInfo("Unable send SMS for the below alert as the Modem is not connected");
				AMLog.logActionInfo("The alert :"+text);
			}
		}
		catch(Exception ex)
		{
			AMLog.logActionInfo("Exception in connecting the modem");
			ex.printStackTrace();
			return false;
		}
		return false;
	}
}
