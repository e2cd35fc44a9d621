package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DockerActionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.me.apm.actions.api.v3.service.SlackActionFactory;
import com.me.apm.actions.api.v3.service.SlackInterface;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AMActionExecuter {
	
	/**
	 * These lists are shared by every call and start empty. They are handed as is to every Azure
	 * VM action.
	 */
	public static final List<String> AZURETABULARHEADERS = new ArrayList<String>();
	public static final List<Integer> AZURETABULARCOLUMNWIDTHS = new ArrayList<Integer>();
	public static final List<String> AZURECOLUMNKEYS = new ArrayList<String>();

	/**
	 * Looks up action profile actionID, merges alert details into its placeholder values and runs
	 * it by TYPE. A null additionalInfo marks a test run, which skips the business-hour check and
	 * the disabled-profile check. Null is returned for an unknown profile or type, for a run held
	 * back by business hours in most types, for any exception, and for action types that report
	 * nothing back. Callers cannot tell these cases apart.
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo,
			String valueForValidation , ArrayList<String> fileList, HashMap<String,String> fileVsName) {
		ResultSet nametyperesult = null;
		try{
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
				// resId must be stored as an Integer. Any other type throws here and the outer
				// catch returns null.
				if(additionalInfo.get("resId") != null) {
					resID = (Integer)additionalInfo.get("resId");
				}
				replacevalues = (HashMap)additionalInfo.get("replacevalues");
				cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
				try {
					// Ids inside replacevalues win over the resId in additionalInfo. If parsing
					// fails, the trace is printed and the earlier value stays, with -1 as the
					// default.
					if (replacevalues != null && (replacevalues.get("attributeID") != null)) {
						attrID = Integer.parseInt((String) replacevalues.get("attributeID"));
					}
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
			String query="select NAME,TYPE,ENABLE from AM_ACTIONPROFILE where ID = "+actionID;
			nametyperesult=AMConnectionPool.executeQueryStmt(query);
			if(!nametyperesult.next()){
				return null;
			}
			String name = nametyperesult.getString("NAME");
			boolean enable = nametyperesult.getInt("ENABLE") == 1;
			//Defining extra property of Result set - ENABLE  property 1:enable and 0:disable
			Hashtable result = new Hashtable();
			result.put("name",name);
			// A disabled profile is stopped only when additionalInfo is present, so a test run
			// with null additionalInfo still executes a disabled action.
			if(!enable && additionalInfo != null){
				result.put("message", FormatUtil.getString("am.actions.disabled.msg", new String[]{name}));
				AMLog.logActionInfo("AMActionExecuter : FAULT "+ "--> ACTION DISABLED --> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt("TYPE")+" for Entity:"+resID+"_"+attrID);
				return result;
			}
			AMLog.logActionInfo("AMActionExecuter : FAULT "+ "--> TRIGGERING ACTION ---> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt("TYPE")+" for Entity:"+resID+"_"+attrID);
			if(replacevalues != null){

				// The customer API is loaded by reflection. If the class or method is missing, the
				// exception reaches the outer catch and the whole action returns null.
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

				// Values are merged in a fixed order: customer site details, then attribute
				// values, then threshold messages. A later putAll overwrites keys that an earlier
				// one set.
				if(!EnterpriseUtil.isAdminServer() && resID>0 && attrID>0) {

				   Map<String,String> attributeValuesMap = new HashMap<String, String>();
				   Map<String,String> thresholdMsgMap = new HashMap<String, String>();
				   
				   // When valueForValidation is given, attribute values come from the cache
				   // instead of a per-resource lookup.
				   if(valueForValidation != null){
					   attributeValuesMap = FaultUtil.getAttributesValuesFromCache(attrID,valueForValidation);
				   }else{
					   attributeValuesMap = FaultUtil.getAttributesValues(resID,attrID);
				   }
					if(attributeValuesMap != null && !attributeValuesMap.isEmpty()){
						replacevalues.putAll(attributeValuesMap);
					}
					// SEVERITYASNUMBER must be a decimal string. It may have been set by the
					// attribute merge just above.
					if(replacevalues.get("SEVERITYASNUMBER") != null) {					
						int severity = Integer.parseInt((String)replacevalues.get("SEVERITYASNUMBER")); 	
					    thresholdMsgMap = FaultUtil.getThresholdMessage(resID,attrID,severity);
						if(thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
							replacevalues.putAll(thresholdMsgMap);
						}	
					}
				}
				result.put("replacevalues",replacevalues);
			}
			// Column 2 is TYPE because of the column order in the SELECT above. Reordering that
			// SELECT also changes the actiontype stored for the 401-403 branch.
			switch(nametyperesult.getInt(2)) {
				case 1://Mail Action
				{
					result.put("actiontype", "1");
					if(additionalInfo == null) {
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
					}
					if(checkActionExecutionWithBusinessHour(actionID)){
						// servergraph is never null. Graph images and fileList attachments are
						// exclusive: fileList is used only when no graph image was supplied.
						if (servergraph != null && servergraph.size() > 0) {
							return sendEMail(actionID, message, result, htmlmessage, shortMsg, servergraph);
						}else{
							return sendEMail(actionID, message, result, htmlmessage, shortMsg, null,fileList,fileVsName);
						}
					}else{
						return null;
					}
				}
				// This type sends mail with no business-hour check and reports itself as
				// actiontype 1.
				case 25:
				{
					result.put("actiontype", "1");
					return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);	
				}	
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
					String escalationmessage = (additionalInfo != null ) ? (String)additionalInfo.get("escalationmessage") : null;
					if(escalationmessage != null)
					{
						result.put("escalationmessage",escalationmessage);
					}
					result.put("actiontype", "3");
					// When business hours hold the program back, the partly filled result is
					// returned instead of null. The notification mail is skipped whenever
					// executeProgram marked the host as unavailable.
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
						result = executeProgram(actionID,privilegeCondition,result);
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
					return executeMBeanOperationActionMail(actionID,message,result,htmlmessage,shortMsg,null,additionalInfo);	
				}
				case 5://SMS Action through modem
				{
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
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
					result.put("actiontype", "6");
					return ExecuteSDPTicketAction.sendLogTicket(actionID,message,result,htmlmessage,shortMsg,resID,6);
					}
					else{
					return null;
					} 
				case 7://thread dump
					if(additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)){
					JDK15Util jdk15 = new JDK15Util();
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
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "9");
					jdk15.triggerThreadDump(additionalInfo);
					return null;
					}
					else{
					return null;
					}
				case 11://SNMP V1 Trap Action
				{
					result.put("actiontype", "11");
					// A held-back trap returns result with name and actiontype only, not null.
					if(additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)){
						return result;
					}
					result = sendV1Trap(actionID,result);
					return result;
				}
				case 12://SNMP V2 Trap Action
				{
					result.put("actiontype", "12");
					if(additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)){
						return result;
					}
					result = sendV2Trap(actionID,result);
					return result;
				}
				case 13://SNMP V3 Trap Action
				{
					result.put("actiontype", "13");
					if(additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)){
						return result;
					}
					result = sendV3Trap(actionID,result);
					return result;
				}
				case 14: {
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "14");
						String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						InvokeCallForEc2Inst invc = (InvokeCallForEc2Inst)Class.forName(clsname).newInstance();
						invc.executeEc2InstanceAct(actionID, additionalInfo);
						return null;
					} else {
						return null;
					}
				}
				case 15: {
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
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
						// Square brackets are stripped only on real runs. A test run sends the
						// message unchanged.
						message = message.replace("[", "");
						message = message.replace("]", "");
						return sendGateWaySMS(actionID, message, result);
					}else{
						return null;
					}
				}
				// No business-hour check is made here. The handler receives additionalInfo as is,
				// including null.
				case 21: {
					result.put("actiontype", "21");
					SlackInterface slackHandler = SlackActionFactory.getSlackHandler();
					return slackHandler.executeAction(actionID, result, additionalInfo);
				}
				case 22:
				case 23:
				case 24: {
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
						String className = "com.adventnet.appmanager.cloud.utils.CloudActionsUtil";
						InvokeCallForCloudVM invokeCallForCloudVM = (InvokeCallForCloudVM)Class.forName(className).newInstance();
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
						return new ServiceNowEventAction().addEvent(actionID,message,result,resID);
					} else {
				    	return null; 
				    }
				case 301:
				case 302:
				case 303:
				{
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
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
						// Status 0 to 3 each set success and message. Any other status leaves both
						// unset.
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
						
						// The raw TYPE text is stored, so 401, 402 or 403 is reported as given.
						result.put("actiontype", nametyperesult.getString(2));
						return result;
					} else {
						return null; 
					}
				}
				case 501: {
					result.put("actiontype", "501");
					return RestAPIAction.executeAction(actionID, result, additionalInfo);
				}
				case 850:
				case 851:
				case 852:
				{
					if ((additionalInfo == null) || checkActionExecutionWithBusinessHour(actionID)) {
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
					return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			// This runs on every return path, including the early returns above.
			AMConnectionPool.closeResultSet(nametyperesult);
		}
	}
	
	/**
	 * Decides whether an action may run now, using the first business-hour mapping found for it.
	 * No mapping means no restriction. Any error leaves the answer false, so the action is held
	 * back.
	 */
	public static boolean checkActionExecutionWithBusinessHour(int actionID){
		boolean toRet = false;	
		Date currentDate = new Date();
		// Date.getDay gives 0 for Sunday through 6 for Saturday in the default time zone. Each
		// case picks that day's columns, so selectedDay is always set.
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
		// The id is compared as a quoted literal. Only the current day's start and end columns are
		// read.
		String query = "SELECT "+startHourColumnName+","+endHourColumnName+","+startMinuteColumnName+","+endMinuteColumnName +",SELECTEDDAYS, AM_ACTION_BUSINESSHOURMAPPER.TYPE FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";//No I18N
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first matching row is used, even if the action is mapped more than once.
			if(rs.next()){
				int startHour = rs.getInt(1);
				int endHour = rs.getInt(2);
				int startMinute = rs.getInt(3);
				int endMinute = rs.getInt(4);
				String tempSelectedStr = rs.getString(5);
				// TYPE true means run only inside business hours. False means run only outside
				// them.
				boolean executeDuringBH = rs.getBoolean(6);
				// SELECTEDDAYS is matched by case-sensitive substring against the English day
				// names above. For example, a value containing "Monday,Friday" allows Friday.
				if(tempSelectedStr.indexOf(selectedDay) != -1){
					boolean isValidBH = checkTimeWithinBusinessHour(startHour,startMinute,endHour,endMinute);
					if(! executeDuringBH){
						//execute during NON Business Hour
						toRet = !isValidBH;
					}else{
						//execute only during Business Hour
						toRet = isValidBH;
					}
				}else{
					// A day that is not selected counts entirely as non-business time.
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
}
