/*
 * Runs configured actions, mostly when a monitored attribute changes severity. The alert entry
 * point, executeAction(resID, attributeID, severity, message, alertModTime), can send a global
 * SNMP trap first. It then finds each action mapped to the resource, attribute and severity,
 * builds the message bodies and a map of $ tag values, and passes them to executeAction(actionID,
 * additionalInfo). That dispatcher reads the action's type from AM_ACTIONPROFILE and calls a
 * handler for it: mail, SMS, a program, a trap, an MBean operation, a ticket, or a helper class.
 * Handlers read their settings by action ID and report "success" and "message" in the returned
 * Hashtable.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apm.pns.AMPushNotificationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

/**
 *
 * This Class is responsible for executing the corresponding actions based on the action IDs.
 **/

public class AMActionExecuter{

	/**
	 * Shared pool instance; main replaces it with a pool built from its own connection settings,
	 * while the handlers below reach the database through the static
	 * AMConnectionPool.executeQueryStmt.
	 */
	private static AMConnectionPool pool = AMConnectionPool.getInstance();
	/**
	 * Action type codes compared with AM_ACTIONPROFILE.TYPE in the dispatcher switch; most
	 * handlers also put the code as a string under "actiontype" in the result, and MANAGER_ACTION
	 * reports "1", the same as email.
	 */
	public static final int EMAIL_ACTION = 1;
	public static final int SMS_ACTION = 2;
	public static final int EXECPROGRAM_ACTION = 3;
	public static final int V1TRAP_ACTION = 11;
	public static final int V2TRAP_ACTION = 12;
	public static final int V3TRAP_ACTION = 13;
	public static final int MOP_ACTION = 4;
	public static final int SMSMODEM_ACTION = 5;
	public static final int MANAGER_ACTION = 25;
	public static final int TICKET_ACTION = 6;
	public static final int THREADDUMP_ACTION = 7;
	public static final int HEAPDUMP_ACTION = 8;
	public static final int PERFORMGC_ACTION = 9;
	public static final int EXECQUERY_ACTION = 10;
	public static final int STARTINST_ACTION = 14;
	public static final int STOPINST_ACTION = 15;
	public static final int RESTARTINST_ACTION = 16;
    public static final int RESTAPI_TICKET_ACTION = 17;
    public static final int SDP_TICKET_CLOSE_ACTION = 18;
	/**
	 * VM, hypervisor, Windows service and SQL job codes come in start/stop/restart triples
	 * numbered by hundreds; the alert path picks the mail template for a whole triple by its START
	 * code.
	 */
	public static final int VMSTART_ACTION = 101;
	public static final int VMSTOP_ACTION = 102;
	public static final int VMRESTART_ACTION = 103;
	public static final int HYPERVMSTART_ACTION = 201;
	public static final int HYPERVMSTOP_ACTION = 202;
	public static final int HYPERVMRESTART_ACTION = 203;
	public static final int WINSERVICE_START_ACTION = 301;
	public static final int WINSERVICE_STOP_ACTION = 302;
	public static final int WINSERVICE_RESTART_ACTION = 303;
	public static final int SQLJOB_START_ACTION = 401;
	public static final int SQLJOB_STOP_ACTION = 402;
	public static final int SQLJOB_RESTART_ACTION = 403;
	/**
	 * This methods calls the appropriate methods to execute an action.
	 * An action can be, among others, one of the following types:--
	 * <ul>
	 * <li> Email </li>
	 * <li> SMS </li>
	 * <li> Executing a Program </li>
	 * <li> Executing a Query </li>
	 * <li> mop </li>
	 * <li> smsmodem </li>
	 * </ul>
	 * @param actionID of the action to be executed
	 *
	 */


	public static Hashtable executeAction(int actionID){

		// A null additionalInfo marks a test run: mail, SMS and modem SMS then skip the
		// business-hour check, and REST API tickets are flagged with isTestAction "true".
		return executeAction(actionID,null);
	}

	/**
	 * Returns the handler's Hashtable, or null when no profile row exists for actionID, when the
	 * type only starts a side job (JVM dumps, GC, VM, instance, Windows service, SQL job), when
	 * the business-hour check refuses mail or SMS, or when any exception is thrown, which is
	 * printed and swallowed below.
	 */
	public static Hashtable executeAction(int actionID,Hashtable additionalInfo){

		ResultSet nametyperesult = null;
		try{
			String message = null;
			String htmlmessage = null;
			String shortMsg = null;
			int resID = -1;
			HashMap replacevalues = null;
			HashMap servergraph = new HashMap();
			String cpugraph = null;
			String memgraph = null;
			String diskgraph = null;
			// Keys read from the caller: "message" (plain body), "htmlmessage", "shortmessage"
			// (appended to subjects), "resId" as an Integer, "replacevalues" (the $ tag map) and
			// three inline-image keys filled by the alert path's server snapshot.
			if(additionalInfo!=null){
			message = (String)additionalInfo.get("message");
			htmlmessage = (String)additionalInfo.get("htmlmessage");
			shortMsg=(String)additionalInfo.get("shortmessage");
			if(additionalInfo.get("resId")!=null){
			resID=((Integer)additionalInfo.get("resId")).intValue();
			}
			replacevalues = (HashMap)additionalInfo.get("replacevalues");
			cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
			memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
			diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
			}
			// Only images that are present go into servergraph, so an empty map means no snapshot
			// and the plain sendEMail call is used.
			if(cpugraph!=null){
				servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
			}
			if(memgraph!=null){
				servergraph.put("image.mem.logo@adventnet.com",memgraph);
			}
			if(diskgraph!=null){
				servergraph.put("image.disk.logo@adventnet.com",diskgraph);
			}
			// One row per action profile; its NAME goes into the result under "name" and its TYPE
			// selects the switch case.
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "+actionID;

			nametyperesult = AMConnectionPool.executeQueryStmt(query);
			// When the ID has no profile row nothing runs and the method falls through to return
			// null.
			if(nametyperesult.next()){
				String name = nametyperesult.getString(1);
				Hashtable result = new Hashtable();
				result.put("name",name);
				AMLog.debug("FAULT --> TRIGGERING ACTION ---> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt(2));
				// The handlers read $ tag values from result, not from additionalInfo, so the map
				// is copied across before the switch.
				if(replacevalues != null)
				{
					result.put("replacevalues",replacevalues);
				}
				switch(nametyperesult.getInt(2)){
					case EMAIL_ACTION:
						result.put("actiontype","1");
						// On a test run mail is sent at once; on an alert run it is sent only
						// inside business hours, otherwise the case breaks and null is returned.
						if(additionalInfo==null){
							return sendEMail(actionID,message,result,htmlmessage,shortMsg,null);
						}
						else if(checkActionExecutionWithBusinessHour(actionID)) {
							if(servergraph!=null && servergraph.size()>0){
							return sendEMail(actionID,message,result,htmlmessage,shortMsg,servergraph);
							}else{
							return sendEMail(actionID,message,result,htmlmessage,shortMsg,null);
							}
						}
						break;
					case SMS_ACTION:
						result.put("actiontype","2");
						if(additionalInfo==null){
							return sendSMS(actionID,message,result);
						}
						else if(checkActionExecutionWithBusinessHour(actionID)) {
							return sendSMS(actionID, message, result);
						}
						break;
					case EXECPROGRAM_ACTION:
						result.put("actiontype","3");
						// Programs, MBean operations, tickets, queries and traps run without a
						// business-hour check.
						return executeProgram(actionID,result);
					case MOP_ACTION:
						result.put("actiontype","4");
						return executeMBeanOperationActionMail(actionID,message,result,htmlmessage,shortMsg,null,additionalInfo);
					case SMSMODEM_ACTION:
						result.put("actiontype","5");
						if(additionalInfo==null){
							return sendModemSMS(actionID, message, result);
						}
						else if(checkActionExecutionWithBusinessHour(actionID)){
							return sendModemSMS(actionID, message, result);
						}
						break;
					case TICKET_ACTION:
						result.put("actiontype","6");
						// resID stays -1 when additionalInfo has no "resId", and the ticket helper
						// receives that value as is.
						return ExecuteSDPTicketAction.sendLogTicket(actionID,message,result,htmlmessage,shortMsg,resID,TICKET_ACTION);
                    case RESTAPI_TICKET_ACTION:
                        result.put("actiontype","17");
                        // Lets the ticket helper tell a test request (no additionalInfo) from a
                        // real alert.
                        result.put("isTestAction", (additionalInfo == null)?"true":"false");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID,message,result,htmlmessage,shortMsg,resID,RESTAPI_TICKET_ACTION);
                    case SDP_TICKET_CLOSE_ACTION:
                        // Needs additionalInfo with "replacevalues" holding "attributeID"; the
                        // ticket key joins resource and attribute with an underscore, e.g. resID
                        // 42 and attribute 7 give "42_7", matching the alert path's entity ID.
                        return ExecuteSDPTicketAction.closeTicketUsingRestApi((resID+"_"+replacevalues.get("attributeID")),FormatUtil.getString("am.webclient.action.ticket.closed.msg",new String[] {shortMsg}));
					case THREADDUMP_ACTION:
						// Thread dump, heap dump and GC all go through triggerThreadDump; the TYPE
						// string "7", "8" or "9" tells them apart, and a test run gets a fresh
						// table so name and TYPE can be passed.
						if(additionalInfo==null) additionalInfo = new Hashtable();
						additionalInfo.put("name",name);
						additionalInfo.put("TYPE",String.valueOf(THREADDUMP_ACTION));
						JDK15Util jdk15 = new JDK15Util();
						jdk15.triggerThreadDump(additionalInfo);
						break;
					case HEAPDUMP_ACTION:
						if(additionalInfo==null) additionalInfo = new Hashtable();
						additionalInfo.put("name",name);
						additionalInfo.put("TYPE",String.valueOf(HEAPDUMP_ACTION));
						jdk15 = new JDK15Util();
						jdk15.triggerThreadDump(additionalInfo);
						break;
					case PERFORMGC_ACTION:
						if(additionalInfo==null) additionalInfo = new Hashtable();
						additionalInfo.put("name",name);
						additionalInfo.put("TYPE",String.valueOf(PERFORMGC_ACTION));
						jdk15 = new JDK15Util();
						jdk15.triggerThreadDump(additionalInfo);
						break;
					case EXECQUERY_ACTION:
						
						// Expects the alert time as a Long under "TTIME", which the alert path
						// stores for query actions; additionalInfo must therefore be non-null
						// here.
						long alertModTime = (Long)additionalInfo.get("TTIME");
						result.put("actiontype","10");
						return ExecuteQueryAction.executeQuery(actionID,message,htmlmessage,result,resID,alertModTime);
					case V1TRAP_ACTION:
						result.put("actiontype","11");
						return sendV1Trap(actionID,result);
					case V2TRAP_ACTION:
						result.put("actiontype","12");
						return sendV2Trap(actionID,result);
					case V3TRAP_ACTION:
						result.put("actiontype","13");
						return sendV3Trap(actionID,result);
					// The instance helper is loaded by name through reflection and cast to
					// InvokeCallForEc2Inst; if it cannot be loaded or built, the exception reaches
					// the outer catch and null is returned.
					case STARTINST_ACTION: 
						if(additionalInfo==null) additionalInfo = new Hashtable();
						additionalInfo.put("name",name);
						additionalInfo.put("TYPE",String.valueOf(STARTINST_ACTION));
						String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						Class clsObj = Class.forName(clsname);
						InvokeCallForEc2Inst invkObj = (InvokeCallForEc2Inst)clsObj.newInstance();
						invkObj.executeEc2InstanceAct(actionID,additionalInfo);
						break;
					case STOPINST_ACTION:
						if(additionalInfo==null) additionalInfo = new Hashtable();
						additionalInfo.put("name",name);
						additionalInfo.put("TYPE",String.valueOf(STOPINST_ACTION));
						clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						clsObj = Class.forName(clsname);
						invkObj = (InvokeCallForEc2Inst)clsObj.newInstance();
						invkObj.executeEc2InstanceAct(actionID,additionalInfo);
						break;
					case RESTARTINST_ACTION:
						if(additionalInfo==null) additionalInfo = new Hashtable();
						additionalInfo.put("name",name);
						additionalInfo.put("TYPE",String.valueOf(RESTARTINST_ACTION));
						clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
						clsObj = Class.forName(clsname);
						invkObj = (InvokeCallForEc2Inst)clsObj.newInstance();
						invkObj.executeEc2InstanceAct(actionID,additionalInfo);
						break;
					// Sent as plain mail under actiontype "1" with no business-hour check, even on
					// alert runs.
					case MANAGER_ACTION:
						result.put("actiontype","1");
						return sendEMail(actionID,message,result,htmlmessage,shortMsg,null);
					// VMUtil receives the action ID and the raw additionalInfo, which is still
					// null on a test run.
					case VMSTART_ACTION:
						VMUtil.triggerVMAction(actionID,additionalInfo);
						break;
					case VMSTOP_ACTION:
						VMUtil.triggerVMAction(actionID,additionalInfo);
						break;
					case VMRESTART_ACTION:
						VMUtil.triggerVMAction(actionID,additionalInfo);
						break;
					case HYPERVMSTART_ACTION:
						AMLog.debug("HYPERVMSTART_ACTION");
						VMUtil.triggerVMAction(actionID,additionalInfo);
						break;
					case HYPERVMSTOP_ACTION:
						AMLog.debug("HYPERVMSTOP_ACTION");
						VMUtil.triggerVMAction(actionID,additionalInfo);
						break;
					case HYPERVMRESTART_ACTION:
						VMUtil.triggerVMAction(actionID,additionalInfo);
						break;
					// The three Windows service codes fall through to one helper, which tells
					// start, stop and restart apart from the action ID.
					case WINSERVICE_START_ACTION:
					case WINSERVICE_STOP_ACTION:
					case WINSERVICE_RESTART_ACTION:
						WinServiceActionUtil.triggerWinServiceAction(actionID,additionalInfo);
						break;
					case SQLJOB_START_ACTION:
					case SQLJOB_STOP_ACTION:
					case SQLJOB_RESTART_ACTION:
						ExecuteQueryAction.triggerSqlJobAction(actionID,additionalInfo);
						break;
				}
			}
		}
		catch(Exception ex){
			// Any failure, including a missing table key or a failed cast, ends here and the
			// method returns null.
			ex.printStackTrace();
		}
		finally{
			try{
				// Runs on every path, including the returns from inside the switch, so the profile
				// lookup's statement is always handed back.
				AMConnectionPool.closeStatement(nametyperesult);
			}catch(Exception ex){ex.printStackTrace();}
		}
		return null;
	}

	/**
	 * Date.getDay gives 0 for Sunday to 6 for Saturday in the JVM's default time zone; the switch
	 * turns it into that day's four column names and its English day name.
	 */
	public static boolean checkActionExecutionWithBusinessHour(int actionID){
		boolean toRet = false;
		Date currentDate = new Date();
		int day = currentDate.getDay();
		String startHourColumnName = null;
		String endHourColumnName =null;
		String startMinuteColumnName = null;
		String endMinuteColumnName = null;
		String selectedDay = null;
		switch(day){
		case 0:
			startHourColumnName = "SUNDAYSTARTTIME";
			endHourColumnName = "SUNDAYENDTIME";
			startMinuteColumnName = "SUNDAYSTARTMINUTE";
			endMinuteColumnName = "SUNDAYENDMINUTE";
			selectedDay = "Sunday";
			break;
		case 1:
			startHourColumnName = "MONDAYSTARTTIME";
			endHourColumnName = "MONDAYENDTIME";
			startMinuteColumnName = "MONDAYSTARTMINUTE";
			endMinuteColumnName = "MONDAYENDMINUTE";
			selectedDay = "Monday";
			break;
		case 2:
			startHourColumnName = "TUESDAYSTARTTIME";
			endHourColumnName = "TUESDAYENDTIME";
			startMinuteColumnName = "TUESDAYSTARTMINUTE";
			endMinuteColumnName = "TUESDAYENDMINUTE";
			selectedDay = "Tuesday";
			break;
		case 3:
			startHourColumnName = "WEDNESDAYSTARTTIME";
			endHourColumnName = "WEDNESDAYENDTIME";
			startMinuteColumnName = "WEDNESDAYSTARTMINUTE";
			endMinuteColumnName = "WEDNESDAYENDMINUTE";
			selectedDay = "Wednesday";
			break;
		case 4:
			startHourColumnName = "THURSDAYSTARTTIME";
			endHourColumnName = "THURSDAYENDTIME";
			startMinuteColumnName = "THURSDAYSTARTMINUTE";
			endMinuteColumnName = "THURSDAYENDMINUTE";
			selectedDay = "Thursday";
			break;
		case 5:
			startHourColumnName = "FRIDAYSTARTTIME";
			endHourColumnName = "FRIDAYENDTIME";
			startMinuteColumnName = "FRIDAYSTARTMINUTE";
			endMinuteColumnName = "FRIDAYENDMINUTE";
			selectedDay = "Friday";
			break;
		case 6:
			startHourColumnName = "SATURDAYSTARTTIME";
			endHourColumnName = "SATURDAYENDTIME";
			startMinuteColumnName = "SATURDAYSTARTMINUTE";
			endMinuteColumnName = "SATURDAYENDMINUTE";
			selectedDay = "Saturday";
			break;
		}
		ResultSet rs = null;
		
		// Joins the action's business-hour mapping to the hour definition; only today's start and
		// end columns and the selected-days list are fetched.
		String query = "SELECT "+startHourColumnName+","+endHourColumnName+","+startMinuteColumnName+","+endMinuteColumnName+",SELECTEDDAYS FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			// Only the first mapped business-hour row is consulted.
			if(rs.next()){
				int startHour = rs.getInt(1);
				int endHour = rs.getInt(2);
				int startMinute = rs.getInt(3);
				int endMinute = rs.getInt(4);
				String tempSelectedStr = rs.getString(5);
				// Substring test on the stored day list, e.g. "Monday,Wednesday" contains
				// "Monday", so a Monday alert goes on to the time check.
				if(tempSelectedStr.indexOf(selectedDay)!=-1){
					toRet = checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);
				}else{
					toRet = false;
				}
			}else{
				// An action with no business-hour mapping is always allowed.
				toRet = true;
			}
		}
		catch(Exception e){
			// On any error toRet is still false, so the action is held back rather than sent.
			AMLog.debug("Error occured while checking the action to be executed in the business hour."+"\n"+"Error Message:"+e.getMessage());
			AMLog.fatal("Error occured while checking the action to be executed in the business hour.",e);
		}
		finally{
			try{
				if(rs!=null){
					rs.close();				
				}
			}
			catch(Exception e){
				AMLog.debug("Error occured while closing the resultset when checking the action to be executed in the business hour."+"\n"+"Error Message:"+e.getMessage());
			}
		}
		return toRet;
	}
	/**
	 * Builds today's start and end instants from the given hours and minutes and tests the current
	 * time strictly between them; both bounds fall on the current day, so an end at or before the
	 * start never matches.
	 */
	public static boolean checkTimeWithinBusinessHour(int startHour,int startMinute,int endHour,int endMinute){
		// setSeconds(0) leaves the current milliseconds, so the bounds are hh:mm:00 plus those
		// milliseconds, e.g. start 9:00 and end 17:30 accept 09:00:01 but not 17:30:05.
		Date startDate = new Date();
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);
		startDate.setSeconds(0);
		Date endDate = new Date();
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);
		endDate.setSeconds(0);
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		long currentTime = System.currentTimeMillis();
		if(currentTime>startTime && currentTime<endTime){
			return true;
		}
		return false;
	}

	/**
	 * This method is responsible for executing an email action.
	 * The attributes fromaddress, toaddress, subject and the message of this action
	 * are fetched from Data base and a mail message is constructed and sent via the functions implemented in
	 * SmtpMailer class.
	 */
	public static Hashtable sendEMail(int actionID,String message,Hashtable result,String htmlMessage,String shortMessage, HashMap servergraph)
		throws SQLException, Exception{
		// The result is returned without a "success" key when the action has no AM_EMAILACTION
		// row.
		ResultSet res1 =null;
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID="+actionID;

		res1 = AMConnectionPool.executeQueryStmt(query);
		if(res1.next()){
			String fromAddress = res1.getString("frmaddr");
			String toAddress = res1.getString("toaddr");
			String subject = res1.getString("subj");
			int mailformat = res1.getInt("mailfmt");
			boolean appendmessage = res1.getBoolean("appendmsg");
			// With the append flag set the alert's short message becomes a subject suffix, e.g.
			// "Alert" and "Web1 is down" give "Alert - Web1 is down".
			if (shortMessage != null && appendmessage == true) {
			 subject = subject + " - "+shortMessage;
			}
			String mess = res1.getString("mess");
			String ccAddress = "";
			AMLog.debug("FAULT -->Sending Mail");
			String returnVal = null;
			String htmlMess = res1.getString("mess");
			// With the append flag set the alert bodies are used as templates and the configured
			// text goes in at ~userinfo~; without it only the configured text is sent.
			if (appendmessage == true){
				if (message != null) {
					mess =FormatUtil.findReplace(message,"~userinfo~",mess);
					}
				if (htmlMessage != null) {
				// The first pass puts the configured text at ~userinfo~; the second pass writes a
				// fixed text into any ~userinfo~ the first pass left.
				htmlMess =FormatUtil.findReplace(htmlMessage,"~userinfo~",res1.getString("mess"));
				htmlMess = FormatUtil.findReplace(htmlMess,"~userinfo~"," - Not Provided - ");
				}
			}
			// Tags are filled after the ~userinfo~ step, so $ tags typed in the configured text
			// are filled as well.
			if(result.get("replacevalues") != null)
			{
				mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
				htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
			}
			SmtpMailer mailer = null;
		try{
			mailer = new SmtpMailer(fromAddress, toAddress, ccAddress, subject);
			// The overload with servergraph attaches the snapshot images whose cid names the HTML
			// table refers to.
			if (servergraph != null){
			returnVal = mailer.sendMessage(mess, null, true,htmlMess, mailformat, null,null,servergraph);
			}else{
			returnVal = mailer.sendMessage(mess, null, true,htmlMess, mailformat, null);
			}
			// sendMessage returns null on success and an error text otherwise, which is passed on
			// under "message".
			if (returnVal == null) {
				result.put("success","true");
			}
			else {
				result.put("success","false");
				result.put("message",returnVal);
			}
		}
		catch (IOException ioex){
			result.put("success","false");
			result.put("message",ioex.getMessage());

		}catch(MessagingException mex){
				// Walks the chain of nested exceptions from getNextException; each known cause
				// overwrites "message", so the last one matched is what the caller sees.
				result.put("success","false");
				mex.printStackTrace();
			 	Exception ex = mex;
			do {
				// For each address list that is present every address is logged, and "message" is
				// overwritten per address, so only the last address stays in the result.
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException)ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null) {
						AMLog.fatal("MAIL : Invalid Addresses ... ");
						if (invalid != null) {
							for (int i = 0; i < invalid.length; i++) {
								AMLog.fatal("MAIL : Invalid addresses are ... "+invalid[i]);
								result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
							}
						}
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) {
						AMLog.fatal("MAIL :  Valid Unsent Addresses");
						if (validUnsent != null) {
							for (int i = 0; i < validUnsent.length; i++) {
								AMLog.fatal("MAIL Unsent Addresses are ..."+validUnsent[i]);
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
							}
						}
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) {
						AMLog.fatal("MAIL : Valid Sent Addresses");
						if (validSent != null) {
							for (int i = 0; i < validSent.length; i++) {
								AMLog.fatal("MAIL : Valid Sent addresses are..."+validSent[i]);
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validSent[i]);
							}
						}
					}
		
				} else if (ex instanceof AuthenticationFailedException) {
						AMLog.fatal("MAIL : Authentication failed in SMTP server");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
				} else if (ex instanceof UnknownHostException) {
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
				} else if (ex instanceof ConnectException) {
						AMLog.fatal("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
						result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
				} else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                       		        }
			} while ((ex = ((MessagingException)ex).getNextException()) != null);
				
			
			
		} finally {
			// Closed whether sending succeeded or threw.
			if (mailer != null) {
				mailer.close();
			}
		}
	}
		// The statement is released on the normal path, found row or not.
		AMConnectionPool.closeStatement(res1);
	return result;
	}

	/**
	 * This method handles SMS action.
	 * The from address, to address and message of the table AM_SMSACTION are fetched from Data Base and
	 * the SMS is sent through the SmtpMailer class.
	 */
	private static Hashtable sendSMS(int actionID, String message, Hashtable result)
		throws SQLException, Exception {
		// Sends SMS through the mail gateway: the configured text, then the alert text on a new
		// line, with an empty subject and no cc.
		ResultSet res2 =null;
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess from AM_SMSACTION where ID="+actionID;

		res2 = AMConnectionPool.executeQueryStmt(query);
		if(res2.next()){
			String fromAddress = res2.getString("frmaddr");
			String toAddress = res2.getString("toaddr");
			String msg = res2.getString("mess");
			if(message!=null){
				msg = msg+"\n"+message;
			}
			AMLog.debug("FAULT -->Sending SMS");
			// Created before the try so the finally block below can close it on every outcome.
			SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, "", "");
			String returnVal = null;
			if(result.get("replacevalues") != null)
			{
				msg = FaultUtil.replaceAllDollarTags(msg, (HashMap)result.get("replacevalues"));
			}
		try{	
			// A null return means the gateway accepted the message; any other value is the error
			// text.
			returnVal = mailer.sendSMSMessage(msg, null, null);
			if (returnVal == null) {
				result.put("success","true");
			}
			else {
				result.put("success","false");
				result.put("message",returnVal);
			}
		}
		catch (IOException ioex){
			result.put("success","false");
			result.put("message",ioex.getMessage());
		}
		catch(MessagingException mex){
			// The exception chain is handled as in sendEMail, except that invalid addresses are
			// named in the message.
			result.put("success","false");
			mex.printStackTrace();
			Exception ex = mex;		
			do {
				if (ex instanceof  SendFailedException) {
					SendFailedException sfex = (SendFailedException)ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null) {
						AMLog.fatal("MAIL : Invalid Addresses ... ");
						if (invalid != null) {
							for (int i = 0; i < invalid.length; i++) {
								AMLog.fatal("MAIL : Invalid addresses are ... "+invalid[i]);
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailinvalid")+invalid[i]);
							}
						}
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) {
						AMLog.fatal("MAIL :  Valid Unsent Addresses");
						if (validUnsent != null) {
							for (int i = 0; i < validUnsent.length; i++) {
								AMLog.fatal("MAIL Unsent Addresses are ..."+validUnsent[i]);
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
							}
						}
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) {
						AMLog.fatal("MAIL : Valid Sent Addresses");
						if (validSent != null) {
							for (int i = 0; i < validSent.length; i++) {
								AMLog.fatal("MAIL : Valid Sent addresses are..."+validSent[i]);
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validSent[i]);
							}
						}
					}
		
				} else if (ex instanceof AuthenticationFailedException) {
						AMLog.fatal("MAIL : Authentication failed in SMTP server");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
				} else if (ex instanceof UnknownHostException) {
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
				} else if (ex instanceof ConnectException) {
						AMLog.fatal("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
						result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
				} else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
			        }
			} while ((ex = ((MessagingException)ex).getNextException()) != null);
	
			
		} finally {
			mailer.close();
		}
	}
		AMConnectionPool.closeStatement(res2);
		return result;
	}

	/**
	 * This method is responsible for executing an Execute Program Command Action.
	 * The from Data Base, command, error file, output file, abort after and directory to execute
	 * attribute are fetched from the table AM_SERVERCMDACTION and the action is executed by forming
	 * corresponding command and running on the run time.
	 */
	private static Hashtable executeProgram(int actionID,Hashtable result)
			throws SQLException, Exception {
		// Runs a configured command, remotely when the action is mapped to a script host and
		// locally otherwise, waiting at most ABORTAFTER seconds; the exit status is reported in
		// the result.
		ResultSet res3 =null;
		String query = "select COMMAND cmd,APPENDERROR err,APPENDOUT appout, ABORTAFTER timeout,DIRTOEXECUTE dir from AM_SERVERCMDACTION where ID ="+actionID;
		res3 = AMConnectionPool.executeQueryStmt(query);
		if(res3.next()){
			Properties logfiles = new Properties();
			String cmd = res3.getString("cmd");
			// ABORTAFTER must hold a whole number of seconds; other text throws out of this method
			// to the dispatcher's catch.
			int timeout = Integer.parseInt(res3.getString("timeout"));
			// The stored command "Restart The Service" first restarts a Windows service through
			// WMI; it needs "servicename" and "resourceid" in replacevalues, which the alert path
			// sets for Service monitors.
			if(cmd.equals("Restart The Service"))
			{
				ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
				HashMap replacevalues = (HashMap) result.get("replacevalues");
				String serviceToRestart = (String)replacevalues.get("servicename") ;
				String resid =  (String)replacevalues.get("resourceid") ;
				Properties hostProps = null;
				WMIDataCollector datacol = new WMIDataCollector();
				HostDetails host = null;
				// Finds the parent host of the service monitor, whose collected host details hold
				// the credentials for the WMI call.
				ResultSet modetails = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resid+" and AM_RCAMAPPER.PARENTRESOURCEID=AM_ManagedObject.RESOURCEID");
				if(modetails.next())
				{
					String name = modetails.getString("RESOURCENAME");
					host = (HostDetails)api.getCollectData(name,"HOST");
					hostProps = (Properties)host.getProperties();
					// User name and password are wrapped in double quotes before they reach the
					// script command line.
					hostProps.setProperty("userName","\""+hostProps.getProperty("userName")+"\"");
					hostProps.setProperty("password","\""+hostProps.getProperty("password")+"\"");
				}
				AMConnectionPool.closeStatement(modetails);
				String Restart = "Restart";
				String sname = serviceToRestart;
				Hashtable commands = new Hashtable();
				Vector args = new Vector();
				args.add(Restart);
				commands.put(sname,sname);
				// Runs restart_service.vbs with the argument "Restart" for the one service; the
				// result maps the service name to a Vector whose third element is the script's
				// return code.
				Hashtable cmdresult = datacol.executeCommands(host.getResourceName(),hostProps.getProperty("userName"),hostProps.getProperty("password"),commands,args,"restart_service.vbs");
				// "0" means restarted; "14" is logged as a disabled service and any other code as
				// an unknown failure.
				String outputofcommand = (String)((Vector)cmdresult.get(sname)).get(2);
				if(!outputofcommand.equals("0"))
				{
					if(outputofcommand.equals("14"))
					{
						System.out.println("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
					}
					else
					{
						System.out.println("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);
					}
				}
			}
			// Tags are filled from the stored column again, so the value matches the database
			// whatever cmd held above.
			if(result.get("replacevalues") != null)
			{
				cmd = FaultUtil.replaceAllDollarTags(res3.getString("cmd"),(HashMap)result.get("replacevalues"));
			}
			
			// Commands longer than size+1 keep their first size characters plus the last one, e.g.
			// size 4 turns "abcdefg" into "abcdg", so a closing quote at the end survives.
			int size = (int)AMAutomaticPortChanger.getExeActionSize();
			if(cmd.length()>size+1)	
			{
				cmd=cmd.substring(0,size)+cmd.substring(cmd.length()-1) ;
				System.out.println("Execute Program : In execute program action, the command line arguements length is greater than "+ size+" characters. This will not execute properly as the buffer size may be exceeded."+" Hence truncating the number of characters to "+size+".");
			}
			// A blank DIRTOEXECUTE runs the command in the JVM's working directory.
			String dirToExec = System.getProperty("user.dir");
			if(!res3.getString("dir").trim().equals("")){
				dirToExec = res3.getString("dir");
			}
			// Local commands get "sh " on Unix-like hosts and "cmd /c " on Windows.
			String sc = "sh ";
			if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
				sc="cmd /c ";

			String serversite="local";
			// A row in AM_ACTIONHOST_MAPPER sends the command to a script host, and the method
			// returns from inside that branch.
			String hostquery = "select HOSTID from AM_ACTIONHOST_MAPPER where ACTIONID='"+actionID+"'";
			ResultSet rs=null;
			try {
			rs=AMConnectionPool.executeQueryStmt(hostquery);
			if(rs.next())
			{
			String hostid=rs.getString("HOSTID");
			serversite="remote";
			// The remote prefix defaults to "cmd /c ", becomes "sh " when the directory or command
			// contains "/", and is dropped when the first word has no path separator, e.g.
			// "myscript.sh -v" runs bare while "/opt/run.sh" gets "sh ".
			sc="cmd /c ";
		        if((dirToExec != null && dirToExec.indexOf("/")!=-1)||(cmd != null && cmd.indexOf("/")!=-1))
				sc="sh ";
				 if(!shouldAppend(cmd)){
				 sc="";
				 }
			// The output maps "echo $?" to the status after the cd and "echo $?1" to the status
			// after the command itself.
			Hashtable output = executeRemoteAction(hostid,actionID,sc,cmd,dirToExec,result, timeout);
			if(output.size()>0)
				{
					// A non-zero status after the cd means the directory is missing; the result
					// says so with no "success" key.
					if((output.get("echo $?")!=null)&&(!String.valueOf(output.get("echo $?")).equals("0")))
					{
						System.out.println("Directory does not exist");
						result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
						AMConnectionPool.closeStatement(rs);
						res3.close();
						return result;
					}
					// A second status not starting with "0" is reported as a script that could not
					// be run.
					if((output.get("echo $?1")!=null)&&(!String.valueOf(output.get("echo $?1")).startsWith("0")))
					{
						result.put("success","false");
						result.put("message",FormatUtil.getString("am.webclient.script.noscript"));
					}
					else
					{
						result.put("success","true");
						result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode")+output.get("echo $?"));
					}
					result.put("execprogramoutput","");
				}
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			res3.close();
			return result;
			}
			// No script host is mapped, so execution continues on the local machine.
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception exc)
		{
		// Errors from the remote path are printed, and the local run below still takes place.
		exc.printStackTrace();
		}
			AMLog.debug("FAULT -->Executing command .." +sc+cmd+" from "+dirToExec);
			// A missing local directory ends the action with a message naming the directory and no
			// "success" key.
			File directory = new File(dirToExec);

			if(!directory.exists()){
				result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
				res3.close();
				return result;
			}
		try{ 
		                String arg="";
		                String cmd1="";
 				String[] cmdArray = new String[3];
 				// When the working directory is the JVM's own, the first word must be a file
 				// there; e.g. "run.sh -v" becomes cmd1 "run.sh" and arg " -v", the file is
 				// checked, and cmd becomes that directory, a separator, "run.sh -v".
 				if(dirToExec.trim().equals(System.getProperty("user.dir").trim())) {
 					if (cmd.indexOf(" ")!=-1){

                                         cmd1=cmd.substring(0,cmd.indexOf(" "));
                                         arg =cmd.substring(cmd.indexOf(" "));
                                         cmd=cmd1;
					}
 					File f = new File(dirToExec+File.separator+cmd);
                                        System.out.println("the script path:"+dirToExec+File.separator+cmd);
					if(!f.exists()) {
						result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
						res3.close();
						return result;
					}
					cmd = dirToExec+File.separator+cmd+arg;
				}

			String	command	=	"";
			Process p = null;
			if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
			{
				// On Windows a .bat path containing a space is quoted up to "bat", e.g. "my
				// job.bat x" becomes "\"my job.bat\" x", because Runtime.exec(String) splits the
				// line at whitespace.
				if(cmd.indexOf(".bat")!=-1){
					String cmdScr = cmd.substring(0,cmd.indexOf("bat")+3);
					String cmdArgs = cmd.substring(cmd.indexOf("bat")+3);
					if(cmdScr.trim().indexOf(" ") != -1){
						cmd = "\""+cmdScr+"\""+cmdArgs;
					}else{
						cmd =cmdScr+cmdArgs;
					}
				}
				command = sc+cmd;
				p = Runtime.getRuntime().exec(command, null, directory);
			}
			else
			{
				
				// Unix-like hosts run "sh -c" with one command string built from the raw stored
				// command, not from the truncated and tag-filled cmd above.
				cmdArray[0] = "sh";
				cmdArray[1] = "-c";
				// The alert's values reach the shell through the program's environment,
				// so that the shell takes them as text and not as part of the command line.
				ProcessBuilder builder = new ProcessBuilder().directory(directory);
				String line = res3.getString("cmd");
				if(result.get("replacevalues") != null)
				{
					line = tagsAsShellVariables(line, (HashMap)result.get("replacevalues"), builder.environment());
				}
				// The JVM directory prefix is added to the start of the line without the file
				// check the Windows path gets.
				if(dirToExec.trim().equals(System.getProperty("user.dir").trim()))
				{
					line = dirToExec+File.separator+line;
				}
				// With sc = "sh " the -c string runs sh on the stored line, e.g. "sh
				// /opt/am/run.sh ${AM_TAG_17}".
				cmdArray[2] = sc+line;
				p = builder.command(cmdArray).start();
			}
		
			// Only standard output is read, on its own thread, so the polling loop below is not
			// held up by reading; a Windows "not recognized" line sets the flag checked after the
			// wait.
			final BufferedReader brls = new BufferedReader(new InputStreamReader(p.getInputStream()));
			final boolean[] notRecognized = new boolean[1];
			Thread outReader = new Thread(){
				public void run(){
					try{
						String errstr=null;
						while((errstr=brls.readLine())!=null)
						{
							AMLog.debug("*************Stream Is*************:"+errstr);
							if(errstr.indexOf("recognized as an internal or external command")!=-1)
							{
								notRecognized[0] = true;
							}
						}
						brls.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			};
			// A daemon thread does not keep the JVM running if the stream never ends.
			outReader.setDaemon(true);
			outReader.start();

			// Poll step is timeout*1000/13 ms capped at 100, e.g. 10 s gives 769, capped to 100,
			// and 1 s gives 76; with a timeout of 0 the step is 0, so the loop waits until the
			// process exits.
			int n1 = (int)(timeout*1000/13);
			int n = (n1 >= 100 ? 100 : n1);
			Thread.sleep(n);
			int total_time = 0,exitCode=-1;
			boolean timedout = true;
			// exitValue throws IllegalThreadStateException while the process runs; each throw adds
			// one step to total_time until the budget of timeout*1000 ms is passed.
			while(total_time<= (timeout*1000)){
				try{
					exitCode = p.exitValue();
					System.out.println("the exitCode:"+exitCode);
					timedout = false;
					break;
				}catch(IllegalThreadStateException ite){
					Thread.sleep(n);
					total_time = total_time+n;
				}
				catch(Exception exc2){
					exc2.printStackTrace();
				}
			}

			// A process that outlives the budget is destroyed; otherwise the reader gets the rest
			// of the budget, at least 1 ms, to finish before its flag is read.
			if(timedout){
				p.destroy();
			}else{
				outReader.join(Math.max(1, timeout*1000 - total_time));
			}
			// A Windows "not recognized" line overrides the exit code and marks the action failed.
			if(notRecognized[0])
			{
				result.put("success","false");
				result.put("message",FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[] {cmd}));
				res3.close();
				return result;
			}
			// A timeout leaves "success" unset and reports the limit in seconds.
			if(timedout){
				result.put("message",FormatUtil.getString("am.webclient.testaction.programtimeout",new String[] {timeout+""}));
				AMLog.debug("FAULT -->"+FormatUtil.getString("am.webclient.testaction.programtimeout",new String[] {timeout+""}));
			}else{
				result.put("success","true");
				result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode")+exitCode);
				AMLog.debug("FAULT --> Action executed successfully");
				AMLog.debug("FAULT -->"+FormatUtil.getString("am.webclient.testaction.programexitcode")+exitCode);
			}

			result.put("execprogramoutput","");

		}
		catch(Exception exc){
			// Any failure while starting or waiting for the local process is reported with a
			// generic localized text.
			result.put("success","false");
			result.put("message",FormatUtil.getString("am.webclient.execaction.localexception.text"));
			AMLog.debug("FAULT -->"+FormatUtil.getString("am.webclient.execaction.localexception.text"));
			exc.printStackTrace();
		}
	}	
		res3.close();
		return result;
	}


	/**
	 * Returns true when the first blank-separated word contains "/" or "\\", and also when cmd is
	 * null or has no words; only the first word is examined.
	 */
	private static boolean shouldAppend(String cmd){
		boolean toreturn = true;
		int temp = 1;
		if(cmd != null)
		{
		StringTokenizer token = new StringTokenizer(cmd," ");
			while(token.hasMoreTokens())
			{
				if(temp == 1)
				{
					String first = (String)token.nextToken();
					if(first != null)
					{
						if(first.indexOf("/") !=  -1 || first.indexOf("\\") != -1)
							toreturn = true;
						else
							toreturn = false;
					}
					return toreturn;
				}
				temp++;
			}
		}
		else
			return toreturn;
		return toreturn;
	}

	/**
	 * The command line for "sh -c" with each $tag that the alert's values fill written as a
	 * variable put into env, so that "$MONITORNAME" stays one word and $MONITORNAME is split at
	 * blanks as before, while quotes, semicolons or $( in a value stay text. A tag inside single
	 * quotes is written as '"$AM_TAG_n"'. The text from a $ to the next $ is filled alone, and
	 * what follows the tag there stays shell text as the user wrote it.
	 */
	private static String tagsAsShellVariables(String cmd, HashMap values, Map<String, String> env)
	{
		StringBuilder line = new StringBuilder();
		boolean inSingle = false;
		boolean inDouble = false;
		for(int i = 0; i < cmd.length(); i++)
		{
			char c = cmd.charAt(i);
			if(c == '$')
			{
				// The segment runs from this $ to the next $ or the end, so two tags such as
				// "$HOSTNAME:$PORT" are filled and named separately.
				int end = cmd.indexOf('$', i + 1) == -1 ? cmd.length() : cmd.indexOf('$', i + 1);
				String part = cmd.substring(i, end);
				String filled = FaultUtil.replaceAllDollarTags(part, values);
				// An unchanged segment is not a known tag; its $ is copied as plain text and the
				// walk goes on.
				if(!filled.equals(part))
				{
					// Counts the trailing characters that filling left as they were; the cap of
					// part length minus 2 keeps at least the $ and one name character inside the
					// tag.
					int kept = 0;
					while(kept < filled.length() && kept < part.length() - 2 && filled.charAt(filled.length() - 1 - kept) == part.charAt(part.length() - 1 - kept))
					{
						kept++;
					}
					// The variable name uses the $'s index, so every tag in one command gets its
					// own name.
					env.put("AM_TAG_" + i, filled.substring(0, filled.length() - kept));
					// Inside single quotes the reference closes the quote, expands in double
					// quotes and reopens it, since the shell expands nothing between single
					// quotes.
					line.append(inSingle ? "'\"$AM_TAG_" + i + "\"'" : "${AM_TAG_" + i + "}");
					// The walk resumes where the untouched tail begins, so that tail is copied
					// with its quoting still tracked.
					i = end - kept - 1;
					continue;
				}
			}
			else if(c == '\\' && !inSingle && i + 1 < cmd.length())
			{
				// A backslash outside single quotes is copied together with the next character, so
				// an escaped $ or quote neither starts a tag nor changes the quote state.
				line.append(c);
				c = cmd.charAt(++i);
			}
			else if(c == '\'' && !inDouble)
			{
				// A single quote toggles only when not inside double quotes, where it is a
				// literal.
				inSingle = !inSingle;
			}
			else if(c == '"' && !inSingle)
			{
				inDouble = !inDouble;
			}
			line.append(c);
		}
		return line.toString();
	}

	/**
	 * Returns an empty table when the host row is missing or login fails; otherwise the table
	 * holds the two statuses trimmed to their first lines and "serversite" set to "remote".
	 */
	private static Hashtable executeRemoteAction(String hostid,int actionid, String sc, String cmd,String dirToExec,Hashtable result, int timeout){
	
		Hashtable output=new Hashtable();
		// The password column is decoded by a database expression built by DBQueryUtil.decode and
		// read back under the alias PASSWORD.
		String hostdetailsquery = "select HOSTNAME,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD,MODE,PROMPT,PORT from AM_SCRIPTHOSTDETAILS  where ID="+hostid;
		try
		{

			ResultSet rs1=AMConnectionPool.executeQueryStmt(hostdetailsquery);
			String cmdPrompt = "$";
			if(rs1.next()){
				Properties hostProps = new Properties();
				hostProps.setProperty("targetAddress",rs1.getString("HOSTNAME"));
				hostProps.setProperty("userName",rs1.getString("USERNAME"));
				hostProps.setProperty("password",rs1.getString("PASSWORD"));
				hostProps.setProperty("prompt",rs1.getString("PROMPT"));
				cmdPrompt = rs1.getString("PROMPT");
				hostProps.setProperty("port",rs1.getString("PORT"));
				hostProps.setProperty("MODE",rs1.getString("MODE"));
				// Login and password prompts are matched on ":"; the shell prompt comes from the
				// host's stored PROMPT.
				hostProps.setProperty("loginPrompt",":");
				hostProps.setProperty("passwordPrompt",":");
				hostProps.setProperty("debug","true");
				String monitoringmode=null;
			monitoringmode=rs1.getString("MODE");
			// SSH_KEY hosts are sent as SSH with the key-based flags set, so the session helper
			// takes the key route.
			if(monitoringmode != null)
			if(monitoringmode.equals("SSH_KEY"))
			{
		    	String sshPKAuthChecked="checked";
		    	monitoringmode="SSH";
		    	hostProps.setProperty("SNMPCOMMUNITY","keyBasedAuth");
            	hostProps.setProperty("sshPKAuthChecked",sshPKAuthChecked);
		    	hostProps.setProperty("MODE","SSH");
			}
				
				try {
				// The first element is the expected prompt, then cd, the first status echo, the
				// command and the second status echo; a failed cd shows up in the first status.
				ArrayList ht= new ArrayList();
				ht.add(cmdPrompt);
				ht.add("cd "+dirToExec);
				ht.add("echo $?");
				ht.add(sc+" "+cmd);
				ht.add("echo $?");
				CLISession sess = null;
				try
				{
					// A login failure or an "Unable to connect:" error returns at once with a
					// localized message; other session errors continue with a null session.
					sess = CLITelnetHandler.getInstance().getSession(hostProps);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					if(exc instanceof LoginException)
					{
					result.put("message",FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
					return output;
					}
					else if(exc.getMessage()!=null&&exc.getMessage().indexOf("Unable to connect:")!=-1)
					{
					result.put("message",FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
					return output;
					}
				}
				    // Runs the list within the action's timeout in seconds, the same limit a local
				    // run gets.
				    output = CLITelnetHandler.getInstance().getCommandOutputforScript(sess,ht,timeout,"action");
					if(output.get("echo $?")!=null)
					{
						// Keeps only the first line of the echoed status, trimmed, e.g. "0\n$ "
						// becomes "0".
						StringTokenizer st = new StringTokenizer((String)output.get("echo $?"),"\n");
						if(st.hasMoreTokens())
						{
						 String token = st.nextToken().trim();
							output.put("echo $?",token);
						}
						
					}
					if(output.get("echo $?1")!=null)
					{
						StringTokenizer st = new StringTokenizer((String)output.get("echo $?1"),"\n");
						if(st.hasMoreTokens())
						{
						 String token = st.nextToken().trim();
							output.put("echo $?1",token);
						}
						
					}
					
					// Marks the output as coming from a remote host; the session is closed only
					// when one was opened.
					output.put("serversite", "remote");
					if(sess!=null)
						{
						sess.close();
						}
					}
					catch(Exception e)
					{
					e.printStackTrace();
					}	

			}
			AMConnectionPool.closeStatement(rs1);
		}	
		catch(Exception exc)
		{
		exc.printStackTrace();
		}
		return output;
	}

	/**
	 * For each numbered tag $1 to $7, in the order written, appends one of seven fixed OIDs to
	 * oidStr and one value to the given list, e.g. tags "$3 $1" add the third and first OID with
	 * HOSTNAME then MONITORNAME; other words add nothing, and a missing value or a false trapBool
	 * gives "-".
	 */
	private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues,boolean trapBool){
	
			HashMap trapMap = new HashMap();
			String oidStr = "";
			// The OID list grows in the same order as the value list, so OID and value positions
			// stay paired.
			if(trapBool){
			for(int i=0;i<tagM.length;i++)
			{
				if(tagM[i].equals("$1"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.2";
					trapArry.add(resultValues.get("MONITORNAME")!=null ? (String)resultValues.get("MONITORNAME"):"-");
				}
				if(tagM[i].equals("$2"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.3";
					trapArry.add(resultValues.get("MONITORTYPE") != null ?(String)resultValues.get("MONITORTYPE"):"-");
				}
				if(tagM[i].equals("$3"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.4";
					trapArry.add(resultValues.get("HOSTNAME")!=null ? (String)resultValues.get("HOSTNAME"):"-");
				}
				if(tagM[i].equals("$4"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.5";
					trapArry.add(resultValues.get("ATTRIBUTE")!=null ? (String)resultValues.get("ATTRIBUTE"):"-");
				}
				if(tagM[i].equals("$5"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.6";
					trapArry.add(resultValues.get("SEVERITY")!=null ? (String)resultValues.get("SEVERITY"):"-");
				}
				if(tagM[i].equals("$6"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.7";
					trapArry.add(resultValues.get("DATE")!=null ? (String)resultValues.get("DATE"):"-");
				}
				if(tagM[i].equals("$7"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add(resultValues.get("RCAMESSAGE")!=null ? (String)resultValues.get("RCAMESSAGE"):"-");
				}
			}
		}else{

			// A test run has no alert values, so each numbered tag adds its OID with a "-"
			// placeholder.
			for(int i=0;i<tagM.length;i++)
			{
				if(tagM[i].equals("$1"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.2";
					trapArry.add("-");
				}
				if(tagM[i].equals("$2"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.3";
					trapArry.add("-");
				}
				if(tagM[i].equals("$3"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.4";	
					trapArry.add("-");
				}
				if(tagM[i].equals("$4"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.5";
					trapArry.add("-");
				}
				if(tagM[i].equals("$5"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.6";
					trapArry.add("-");
				}
				if(tagM[i].equals("$6"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.7";	
					trapArry.add("-");
				}
				if(tagM[i].equals("$7"))
				{
					oidStr += ",.1.3.6.1.4.1.2162.1.1.2.8";	
					trapArry.add("-");
				}
			}
		}
		trapMap.put("trapArry",trapArry);
		trapMap.put("oidStr",oidStr);
		
		return trapMap;
	}

	/**
	 * This method is responsible for executing a V1Trap Action
	 * The following attributes of v1trap (which are fetched from the table AM_V1_TRAPACTION are used in
	 * sending the V1Trap
	 * <ul>
	 * <li> Destination Host </li>
	 * <li> Destination port </li>
	 * <li> Community </li>
	 * <li> Generic Trap type </li>
	 * <li> specific trap type </li>
	 * <li> enterprise </li>
	 * <li> Mib name </li>
	 * <li> varbinds names </li>
	 * <li> varbinds values </li>
	 * <li> Object Id </li>
	 * </ul>
	 */
	private static Hashtable sendV1Trap(int actionID,Hashtable result)
			throws SQLException, Exception {
		// Sends a v1 trap built from the AM_V1_TRAPACTION row. With an action ID of -1 it sends
		// the global trap with the eight values the alert path supplies. Otherwise the values come
		// from VARBINDS plus alert values. A failure leaves "success" unset.
		ResultSet res4=null;
		String agentHost = InetAddress.getLocalHost().getHostName();
		long upTime = 10000;
		long agentuptime = 0;
		try
        {
			// Reads the server start time from a static field through reflection; when that fails
			// agentuptime stays 0 and the uptime counts from the epoch.
			Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
				agentuptime = AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
        }catch(Exception e){ System.out.println("Error is getting system start up time"); e.printStackTrace();
	    }
		// Uptime in hundredths of a second, e.g. a server started 90 s ago gives 9000.
		upTime = (System.currentTimeMillis() - agentuptime)/10;	
		String query = "select DESTINATIONHOST,DESTINATIONPORT,COMMUNITY,GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION where AM_V1_TRAPACTION.ID="+actionID;
	
		res4 = AMConnectionPool.executeQueryStmt(query);
		try{
			if(res4.next()){
				TrapSender trapSender = new TrapSender();
				AMLog.debug("FAULT --> v1Trap action");
				int messageFormat = res4.getInt(10);
				String oidStr="";
				String[] arr=null;
				ArrayList trapArry = new ArrayList();
				HashMap resultValues = (HashMap)result.get("replacevalues");

					// The stored VARBINDS are split on commas and always lead the value list;
					// alert values follow them.
					trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
					String tagString = res4.getString(8);
					String[] tagM = tagString.split(" ");
					int count = 7;
					boolean tagBoolean = false;
					
					// The trap's agent address is the alert's host name when one is known,
					// otherwise this machine's name.
					if(resultValues!=null && resultValues.get("HOSTNAME")!=null){
						agentHost = (String)resultValues.get("HOSTNAME");
					}
					// tagBoolean is set for text that starts with $ but with none of the named
					// tags, i.e. numbered tags such as "$1 $3"; the "$SEVERITY" test also catches
					// "$SEVERITYASNUMBER".
					if(tagString!=null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
						tagBoolean = true;
						count = tagM.length;
					}
					// With alert values, numbered tags choose values and OIDs through
					// createTrapArray; otherwise all seven alert values and OIDs are added in
					// fixed order.
					if (result != null && result.get("replacevalues") != null){
				
						if(tagBoolean){
							HashMap trapMap = new HashMap();
							trapMap = createTrapArray(tagM,trapArry,resultValues,true);
							trapArry = (ArrayList) trapMap.get("trapArry");
							oidStr = (String) trapMap.get("oidStr");	
						}else{
							oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
							trapArry.add(resultValues.get("MONITORNAME") != null ?(String)resultValues.get("MONITORNAME"):"-");
							trapArry.add(resultValues.get("MONITORTYPE")!=null ? (String)resultValues.get("MONITORTYPE"):"-");
							trapArry.add(resultValues.get("HOSTNAME")!=null ? (String)resultValues.get("HOSTNAME"):"-");
							trapArry.add(resultValues.get("ATTRIBUTE")!=null ? (String)resultValues.get("ATTRIBUTE"):"-");
							trapArry.add(resultValues.get("SEVERITY")!=null ? (String)resultValues.get("SEVERITY"):"-");
							trapArry.add(resultValues.get("DATE")!=null ? (String)resultValues.get("DATE"):"-");
							trapArry.add(resultValues.get("RCAMESSAGE")!=null ? (String)resultValues.get("RCAMESSAGE"):"-");
						}
						// Every value then has its $ tags filled, and for MESSAGEFORMAT 1 loses
						// line-break HTML and any trailing link.
						arr = (String[])trapArry.toArray(new String[0]);
						for(int i=0;i<arr.length;i++)
						{
							arr[i] = FaultUtil.replaceAllDollarTags(arr[i],(HashMap)result.get("replacevalues"));
							if(messageFormat == 1){
								arr[i] = removeHTMLTags(arr[i]);
							}
						}
					}else{

						// A test run gets the same OID layout with "-" placeholders.
						if(tagBoolean){
							HashMap trapMap = new HashMap();
							trapMap = createTrapArray(tagM,trapArry,resultValues,false);
							trapArry = (ArrayList) trapMap.get("trapArry");
							oidStr = (String) trapMap.get("oidStr");	
						}else{

							oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
							for (int i=0;i<7;i++)
							{
								trapArry.add("-");	
							}
						}
						arr = (String[])trapArry.toArray(new String[0]);
					}

				// The global trap reads the row with ID -1 for destination and community and sends
				// a product banner plus seven values from the "GTrap" keys, but only when
				// "messageGTrap" is present.
				if(actionID == -1){
					try{
						String temp = (String)result.get("messageGTrap");
						ArrayList globalArry = new ArrayList();
						if(Constants.isIt360 && OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
							globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
						}
						else{
							globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[] {OEMUtil.getOEMString("product.name")}));
						}
						globalArry.add((String)result.get("monNameGTrap"));
						globalArry.add((String)result.get("typeGTrap"));
						globalArry.add((String)result.get("hostGTrap"));
						globalArry.add((String)result.get("attributedispGTrap"));
						globalArry.add((String)result.get("severityGTrap"));
						globalArry.add((String)result.get("alertTimeGTrap"));
						globalArry.add((String)result.get("messageGTrap"));
						String[] globalStArr = (String[])globalArry.toArray(new String[0]);	
						if(temp != null){
							boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2), res4.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),	getArray(res4.getString(9)+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),res4.getString(6),agentHost, res4.getString(4), res4.getString(5),upTime,globalStArr);
							AMLog.debug("GlobalV1Trap-->success"+globalArry); 
							result.put("success",""+status);
						} 
					}catch(Exception ex){ ex.printStackTrace();
					}
				}else if(actionID != -1){
				// OBJECTID tokens come first in the OID list and the VARBINDS tokens first in the
				// values, then the OIDs and values added above.
				boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2), res4.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),	getArray(res4.getString(9)+oidStr),res4.getString(6),agentHost, res4.getString(4), res4.getString(5),upTime,arr);
					AMLog.debug("SNMPV1Trap-->success"+trapArry); 
					result.put("success",""+status); 
				}
			}
		}catch(Exception ex){ ex.printStackTrace(); }
		// Closed on the normal and swallowed-error paths; the return carries "success" only if
		// sending was attempted.
		AMConnectionPool.closeStatement(res4);
		return result;
	}


	/**
	 * This method is responsible for executing a V2Trap action
	 * The property values which are taken into consideration when sending the 
	 * v2Trap are the following which are taken from the table AM_V2_TRAPACTION
	 * <ul>
	 * <li> Destination Host </li>
	 * <li> Destination port </li>
	 * <li> community </li>
	 * <li> snmp trap oid </li>
	 * <li> mib name </li>
	 * <li> varbind names </li>
	 * <li> varbind values </li>
	 * <li> object id</li>
	 * </ul>
	 */
	private static Hashtable sendV2Trap(int actionID,Hashtable result)
			throws SQLException, Exception{
		// Same layout as sendV1Trap for v2c, with a fixed uptime of 10000 and the trap OID from
		// SNMPTRAPOID; exceptions other than in the global branch reach the caller.
		long upTime=10000;		
		ResultSet res5=null;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,COMMUNITY,SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION where AM_V2_TRAPACTION.ID="+actionID;
		
		res5 = AMConnectionPool.executeQueryStmt(query);
		if (res5.next()){
			TrapSender trapSender = new TrapSender();
			AMLog.debug("FAULT --> v2Trap action");
			String mess = res5.getString(6);
			int messageFormat = res5.getInt(8);
			String oidStr="";
			String[] v2arr=null;
			HashMap resultValues = (HashMap)result.get("replacevalues");

			ArrayList trapArry = new ArrayList();
				// VARBINDS split on commas lead the value list, as in the v1 trap.
				trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
				String tagString = res5.getString(6);
				String[] tagM = tagString.split(" ");
				int count = 7;
				boolean tagBoolean = false;
				
				if(tagString!=null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
					tagBoolean = true;
					count = tagM.length;
				}
			if (result != null && result.get("replacevalues") != null){

				if(tagBoolean){
					HashMap trapMap = new HashMap();
					trapMap = createTrapArray(tagM,trapArry,resultValues,true);
					trapArry = (ArrayList) trapMap.get("trapArry");
					oidStr = (String) trapMap.get("oidStr");	
				}else{

					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add(resultValues.get("MONITORNAME") != null ?(String)resultValues.get("MONITORNAME"):"-");
					trapArry.add(resultValues.get("MONITORTYPE")!=null ? (String)resultValues.get("MONITORTYPE"):"-");
					trapArry.add(resultValues.get("HOSTNAME")!=null ? (String)resultValues.get("HOSTNAME"):"-");
					trapArry.add(resultValues.get("ATTRIBUTE")!=null ? (String)resultValues.get("ATTRIBUTE"):"-");
					trapArry.add(resultValues.get("SEVERITY")!=null ? (String)resultValues.get("SEVERITY"):"-");
					trapArry.add(resultValues.get("DATE")!=null ? (String)resultValues.get("DATE"):"-");
					trapArry.add(resultValues.get("RCAMESSAGE")!=null ? (String)resultValues.get("RCAMESSAGE"):"-");
				}
					v2arr = (String[])trapArry.toArray(new String[0]);
					for(int j=0;j<v2arr.length;j++){
						v2arr[j] = FaultUtil.replaceAllDollarTags(v2arr[j],(HashMap)result.get("replacevalues"));
						if(messageFormat == 1){
							v2arr[j] = removeHTMLTags(v2arr[j]);
						}
					}				

			}else{

				if(tagBoolean){
					HashMap trapMap = new HashMap();
					trapMap = createTrapArray(tagM,trapArry,resultValues,false);
					trapArry = (ArrayList) trapMap.get("trapArry");
					oidStr = (String) trapMap.get("oidStr");	
				}else{
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					for(int i=0;i<7;i++)
					{
						trapArry.add("-");	
					}
				}
				v2arr = (String[])trapArry.toArray(new String[0]);
			}

// The global v2c trap needs a row with ID -1 and a present "messageGTrap", as the v1 global trap
// does.
if(actionID == -1){
		try{
			String temp = (String)result.get("messageGTrap");
			ArrayList globalArry = new ArrayList();
			if(Constants.isIt360 && OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
				globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
			}
			else{
				globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[] {OEMUtil.getOEMString("product.name")}));
			}
			globalArry.add((String)result.get("monNameGTrap"));
			globalArry.add((String)result.get("typeGTrap"));
			globalArry.add((String)result.get("hostGTrap"));
			globalArry.add((String)result.get("attributedispGTrap"));
			globalArry.add((String)result.get("severityGTrap"));
			globalArry.add((String)result.get("alertTimeGTrap"));
			globalArry.add((String)result.get("messageGTrap"));
			String[] globalStArr = (String[])globalArry.toArray(new String[0]);	
				if(temp != null){
			boolean status = trapSender.sendV2CTrap(res5.getString(1),res5.getInt(2), res5.getString(3),	"./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),				 getArray(res5.getString(7)+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),upTime,res5.getString(4),globalStArr);
			AMLog.debug("GlobalV2cTrap-->success"+globalArry); 
			result.put("success",""+status); 
	     }
}catch(Exception ex){ ex.printStackTrace(); }
}else if(actionID != -1){
			// OBJECTID plus the OIDs chosen above, paired with the filled values.
			boolean status = trapSender.sendV2CTrap(res5.getString(1),res5.getInt(2), res5.getString(3),	"./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),				 getArray(res5.getString(7)+oidStr),upTime,res5.getString(4),v2arr);
			AMLog.debug("SNMPV2CTrap-->success"+trapArry); 
			result.put("success",""+status); 
		  }
		}
		AMConnectionPool.closeStatement(res5);
		return result;
	}

	/**
	 * This method is responsible for executing a V3Trap action
	 * The property values which are taken into consideration when sending the 
	 * v3Trap are the following which are taken from the table AM_V3_TRAPACTION
	 * <ul>
	 * <li> Destination Host </li>
	 * <li> Destination port </li>
	 * <li> snmp trap oid</li>
	 * <li> user name </li>
	 * <li> engine id </li>
	 * <li> context name </li>
	 * <li> varbind values </li>
	 * <li> object id </li>
	 * </ul>
	 */
	private static Hashtable sendV3Trap(int actionID,Hashtable result)
			throws SQLException, Exception{
		// Sends a v3 trap; its OID list is always OBJECTID plus all seven fixed OIDs, and its
		// values are the VARBINDS tokens, followed by the seven alert values when replacevalues is
		// present.
		long upTime=10000;		
		ResultSet res6=null;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USER,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="+actionID;
			res6 = AMConnectionPool.executeQueryStmt(query);
			
			if (res6.next()){
				TrapSender trapSender = new TrapSender();
				AMLog.debug("FAULT --> v3Trap action");
				String mess = res6.getString("VARBINDS");
				int messageFormat = res6.getInt("MESSAGEFORMAT");
				// A test run sends the raw VARBINDS tokens with no alert values.
				String[] v3arr=getArray(mess);
				if (result.get("replacevalues") != null){
					HashMap resultValues = (HashMap)result.get("replacevalues");
					ArrayList trapArry = new ArrayList();
					trapArry.addAll(Arrays.asList(getArray(mess)));
		    			trapArry.add(resultValues.get("MONITORNAME") != null ?(String)resultValues.get("MONITORNAME"):"-");
					trapArry.add(resultValues.get("MONITORTYPE")!=null ? (String)resultValues.get("MONITORTYPE"):"-");
					trapArry.add(resultValues.get("HOSTNAME")!=null ? (String)resultValues.get("HOSTNAME"):"-");
					trapArry.add(resultValues.get("ATTRIBUTE")!=null ? (String)resultValues.get("ATTRIBUTE"):"-");
					trapArry.add(resultValues.get("SEVERITY")!=null ? (String)resultValues.get("SEVERITY"):"-");
					trapArry.add(resultValues.get("DATE")!=null ? (String)resultValues.get("DATE"):"-");
					trapArry.add(resultValues.get("RCAMESSAGE")!=null ? (String)resultValues.get("RCAMESSAGE"):"-");
					v3arr = (String[])trapArry.toArray(new String[0]);
					for(int k=0;k<v3arr.length;k++){
						v3arr[k] = FaultUtil.replaceAllDollarTags(v3arr[k],(HashMap)result.get("replacevalues"));
						if(messageFormat == 1){
							v3arr[k] = removeHTMLTags(v3arr[k]);
						}
					}
				}
				// Destination, user, context, engine ID and trap OID go to TrapSender as
				// properties rather than as arguments.
				Properties trapToSendProperties = new Properties();
				trapToSendProperties.setProperty("hostName",res6.getString("DESTINATIONHOST"));
				trapToSendProperties.setProperty("targetPort",res6.getInt("DESTINATIONPORT")+"");
				trapToSendProperties.setProperty("userName",res6.getString("USER"));
				trapToSendProperties.setProperty("contextName",res6.getString("CONTEXTNAME"));
				trapToSendProperties.setProperty("engineID", res6.getString("ENGINEID"));
				trapToSendProperties.setProperty("trapOID",res6.getString("SNMPTRAPOID"));
				// The reported status is whatever TrapSender.sendV3Trap returns, stored as the
				// string "true" or "false".
				boolean status = trapSender.sendV3Trap(trapToSendProperties,getArray(res6.getString("OBJECTID")+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),upTime,v3arr);
				result.put("success",""+status); 
			}
		AMConnectionPool.closeStatement(res6);
		return result;
		}
	
	/**
	 * Turns <br> into newlines, drops list tags and cuts everything from the last "<a" on, e.g.
	 * "Down<br>see <a href=x>x</a>" becomes "Down\nsee ".
	 */
	public static String removeHTMLTags(String message)
	{
		message = replaceBr(message);
		if(message.indexOf("<a")!=-1)
		{
			message = message.substring(0,message.lastIndexOf("<a"));
		}
		return message;
	}

	/**
	* This method executes the MBean Operation action
	*/
	public static Hashtable executeMBeanOperationAction(int actionID,String[] selectedValues) throws SQLException
	{
		// Entry for callers that pick the argument values themselves; it only adds the action name
		// before delegating.
		ResultSet res4 =null;
		String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "+actionID;
		res4 = AMConnectionPool.executeQueryStmt(query);
		Hashtable result = new Hashtable();
		if(res4.next()){
			String name = res4.getString(1);
			result.put("name",name);
		}
		AMConnectionPool.closeStatement(res4);
		return executeMBeanOperationAction(actionID,result,selectedValues);
	}

	/**
	* This method executes the MBean Operation action and the result is mailed.
	*/
	private static Hashtable executeMBeanOperationActionMail(int actionID,String message,Hashtable result,String htmlmessage,String shortMsg,String[] selectedValues,Hashtable additionalInfo) throws SQLException
	{
		// Runs the MBean operation, builds an HTML summary and mails it through the email action
		// linked by EMAIL_ACTION_ID; the result keeps the operation's outcome, not the mail's.
		String subject = FormatUtil.getString("am.fault.executembeanaction.mail.subject");
		StringBuilder htmltable = new StringBuilder();
		String info = "";
		int emailid = 0;
		ResultSet res= null;
		// Left joins keep the row even when the group, target or linked mail action is missing;
		// mailid then reads as 0.
		String query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid "+
		"from AM_MBEANOPERATIONACTION "+
		"left join AM_ACTIONPROFILE as MBEANACTION on AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID "+
		"left join AM_CAM_DC_GROUPS on AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
		"left join AM_ManagedObject on  AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
		"left join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE="+AMActionExecuter.MOP_ACTION+" "+
		"left join AM_ACTIONPROFILE as ACTION on AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID "+
		"left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID "+
		"where AM_MBEANOPERATIONACTION.ID="+actionID;
		
		try {
			String mess ="";
			String targetname ="";
			res = AMConnectionPool.executeQueryStmt(query);
			if(res.next()){
				targetname = res.getString(2);
				mess = res.getString(7);
				emailid = res.getInt(8);
			}
			try {
				// hostname is read from the tag map but not used below.
				HashMap dollarValues = result!=null?(HashMap)result.get("replacevalues"):null;
				String hostname = dollarValues!=null?(String)dollarValues.get("HOSTNAME"):"";
				String retval = mess;
				String execMessage="";
				String execResult="true";
				// result is replaced by the operation's result, which still carries the name, tag
				// map and the MBean details used in the table.
				result = executeMBeanOperationAction(actionID,result,selectedValues);
				execResult = (String)result.get("success");
				execMessage = (String)result.get("message");				
				retval = (String)result.get("message");

				//Build message table
				htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
				htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executembeanaction.mail.details")).append("<b></font></td></tr>");
				htmltable.append("<tr><td>ACTION NAME :"+(String)result.get("name")+"</td></tr>");
				htmltable.append("<tr><td>MBEAN NAME :"+(String)result.get("mBeanName")+"</td></tr>");
				htmltable.append("<tr><td>OPERATION NAME :"+(String)result.get("operationName")+"</td></tr>");
				htmltable.append("<tr><td>ARGS COUNT :"+(String)result.get("argsCount")+"</td></tr>");
				htmltable.append("</table><br/>");

				htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
				htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executembeanaction.mail.result")).append("<b></font></td></tr>");
				htmltable.append("<tr><td>"+retval+"</td></tr>");
				htmltable.append("</table>");
				info = htmltable.toString();

				// A test run fills the test-mail template with the configured text and the table;
				// an alert run fills ~userinfo~ with the operation's return text and ~mytable~
				// with the table.
				if(additionalInfo == null){
						String htmlresult = "";
						htmlresult = JDK15Util.getTestEmailActionTemplate();
						htmlresult = FormatUtil.findReplace(htmlresult,"~TOP_HEADING~",FormatUtil.getString("am.webclient.managermail.testing.heading.text"));
						htmlresult = FormatUtil.findReplace(htmlresult,"~ACTION_NAME_LABEL~",FormatUtil.getString("am.webclient.common.action.name"));
						htmlresult = FormatUtil.findReplace(htmlresult,"~ACTION_NAME_VALUE~",(String)result.get("name"));
						htmlresult = FormatUtil.findReplace(htmlresult,"~HEADING_2~",FormatUtil.getString("am.webclient.common.action.message"));
						htmlresult = FormatUtil.findReplace(htmlresult,"~RESULTS~",mess+"<br/><br/>"+info);
						String host = InetAddress.getLocalHost().getHostName();					
						htmlresult = FormatUtil.findReplace(htmlresult,"~host~",host);
						String port = System.getProperty("webserver.port");
						htmlresult = FormatUtil.findReplace(htmlresult,"~port~",port);
						htmlresult = FormatUtil.findReplace(htmlresult,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
						htmlresult = FormatUtil.findReplace(htmlresult,"~product name~",OEMUtil.getOEMString("product.name"));
						htmlmessage = htmlresult;
				} else {
					message = (String)additionalInfo.get("message");
					subject = (String)additionalInfo.get("shortmessage");
					htmlmessage=(String)additionalInfo.get("htmlmessage");
					message = FormatUtil.findReplace(message,"~userinfo~",retval);
					htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~",info);
				}
				
				// The subject is passed as sendEMail's short message, so it is added to the
				// configured subject only when the append flag is set.
				result = sendEMail(emailid,message,result,htmlmessage,subject, null);
				// The operation's outcome replaces the mail's, and the message is cleared unless
				// the operation failed.
				result.put("success",execResult);
				result.put("message","");
				if(execResult.equalsIgnoreCase("false")){
					result.put("message",execMessage);
				}				
			} catch(Exception ex){
				ex.printStackTrace();
				result.put("success","false");
				result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception")+" - "+ex.getMessage());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			result.put("success","false");
			result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception")+" - "+ex.getMessage());
		} finally {
			try {
				if(res != null) {
					AMConnectionPool.closeStatement(res);
				}
			}catch(Exception ex){ ex.printStackTrace(); }
		}
		return result;
	}



	/**
	 * Reads the operation's target from the action's group (GROUPNAME serves as the MBean name),
	 * converts each stored argument and invokes it through a JMX helper; the result gets the MBean
	 * name, operation, argument count, "success" and "message".
	 */
	private static Hashtable executeMBeanOperationAction(int actionID,Hashtable result,String[] selectedValues) throws SQLException
	{
		ResultSet res4 = null;
		// Inner joins: an action without a group or managed object matches no row, and the result
		// then holds only what the caller put in.
		String query = "select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION where AM_ACTIONPROFILE.ID ="+actionID+" AND AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";
		Object[] argValuesArr=null;
		String[] argTypesArr=null;
		res4 = AMConnectionPool.executeQueryStmt(query);
		if(res4.next()){
			String actionName = res4.getString(1);
			int resourceID = res4.getInt(2);
			String mBeanName = res4.getString(3);
			String operationName = res4.getString(4);
			int argsCount = res4.getInt(5);
			String resType = res4.getString(6);
			result.put("mBeanName",mBeanName);
			result.put("operationName",operationName);
			result.put("argsCount",String.valueOf(argsCount));
			// Arguments are read only when ARGSCOUNT is positive, ordered by ARGINDEX so value and
			// type positions line up.
			if(argsCount > 0){
				ResultSet res5 = null;
				try{
					ArrayList argValues=null;
					ArrayList argTypes=null;
					String operationDetailsQuery = "SELECT ARGINDEX,ARGTYPE,VALUE FROM AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES " +
					"WHERE AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID "+
					" AND AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID "+
					"AND AM_MBEANOPERATIONACTION.ID='"+actionID+"' order by ARGINDEX";
					System.out.println("operationDetailsQuery======"+operationDetailsQuery);
					res5 = AMConnectionPool.executeQueryStmt(operationDetailsQuery);
					while(res5.next()) {
						if(argValues == null) {
							argValues = new ArrayList();
						}
						if(argTypes == null) {
							argTypes = new ArrayList();
						}
						int argIndex = res5.getInt(1);
						String argType = res5.getString(2);
						Object value = null;
						// Caller-chosen values are indexed from zero while ARGINDEX starts at one,
						// so argument 1 takes selectedValues[0].
						if(selectedValues==null){
							value = res5.getString(3);
						}else{
							//Argument indexes start from one, selected values from zero.
							value = selectedValues[argIndex-1];
						}
						// The stored text "null" stands for a null argument.
						if(value.equals("null")){
							value = null;
						}
						if(result.get("replacevalues") != null){
							value = FaultUtil.replaceAllDollarTags((String)value,(HashMap)result.get("replacevalues"));
						}

						// Strings become typed objects by the stored type name, e.g. "42" with
						// java.lang.Integer gives 42, "yes" with boolean gives false, and "4x"
						// with int throws NumberFormatException, which is caught below.
						if(argType.equals("java.lang.Boolean"))
						{
							value = new Boolean((String)value);
						}
						else if(argType.equals("boolean"))
						{
							// int.class.toString() and the like yield the bare primitive name, so
							// the type name passed on stays "int", "long" and so on.
							argType=boolean.class.toString();
							value = new Boolean((String)value);
						}
						else if(argType.equals("java.lang.Integer"))
						{
							value = new Integer((String)value);
						}
						else if(argType.equals("int"))
						{
							argType=int.class.toString();
							value = new Integer((String)value);
						}
						else if(argType.equals("java.lang.Long"))
						{
							value = new Long((String)value);
						}
						else if(argType.equals("long"))
						{
							argType=long.class.toString();
							value = new Long((String)value);
						}
						else if(argType.equals("java.lang.Double"))
						{
							value = new Double((String)value);
						}
						else if(argType.equals("double"))
						{
							argType=double.class.toString();
							value = new Double((String)value);
						}
						else if(argType.equals("java.lang.Float"))
						{
							value = new Float((String)value);
						}
						else if(argType.equals("float"))
						{
							argType=float.class.toString();
							value = new Float((String)value);
						}
						
						argValues.add(value);
						
						argTypes.add(argType);
					}
					AMConnectionPool.closeStatement(res5);
					// argValues stays null when no argument rows matched, and the operation is
					// invoked with null arrays.
					if(argValues != null)
					{
						argValuesArr = new Object[argValues.size()];	
						argTypesArr  = new String[argTypes.size()];	
						for(int i=0;i<argValues.size();i++){
							argValuesArr[i] = argValues.get(i);
							argTypesArr[i] = (String)argTypes.get(i);
						}
					}
				}catch(NumberFormatException nex){
					// A value that does not parse ends the action with the parsing message; both
					// statements are closed first.
					result.put("success","false");
					result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanparsingerror")+nex.getMessage());
					AMConnectionPool.closeStatement(res5);
					AMConnectionPool.closeStatement(res4);
					return result;
				}
			}

			// The default JMX helper is used unless the resource type is the one JMX 1.2 type
			// checked here.
			String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
			if(resType.equals("JMX1.2-MX4J-RMI"))
			{
				className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";
			}
			Object retVal = null;
			try {
				// The helper is created by reflection and any failure, including from the
				// operation itself, is reported with the operation name.
				CAMJMXUtilInterface jmxUtil = (CAMJMXUtilInterface)(Class.forName(className)).newInstance();
				retVal = jmxUtil.invokeMBeansOperations(resourceID,mBeanName,operationName,argValuesArr,argTypesArr);
				AMLog.debug("FAULT -->Executing mbean operation .." +actionName +" and .."+result);
				// A non-null return value is shown after a localized prefix; a void or null return
				// gets its own localized text.
				if(retVal != null){
					retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn")+retVal;
				} else {
					retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
				}
				result.put("success","true");
				result.put("message",retVal);
			}catch(Exception ee){
				result.put("success","false");
				result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception")+operationName+" - "+ee.getMessage());
				AMConnectionPool.closeStatement(res4);
				return result; 
			}
				AMLog.debug("FAULT -->Executing mbean operation .." +actionName +" and .."+result);
				result.put("success","true");
			
		}
		AMConnectionPool.closeStatement(res4);
		return result;
	}

	
	/**
	 * This method is used to split the message into an array
	 */
	private static String[] getArray(String fromDB)
	{
		// Splits on commas; StringTokenizer drops empty pieces and keeps spaces, e.g. "a,,b "
		// gives ["a", "b "], and the input must not be null.
		StringTokenizer tokenizer = new StringTokenizer(fromDB,",");
		String[] varbinds = new String[tokenizer.countTokens()];
		String oneToken;
		int i=0;
		while (tokenizer.hasMoreElements())
		{
			oneToken = tokenizer.nextToken();
			varbinds[i] = oneToken;
			i++;
		}
		return varbinds;
	}

	/**
	 * This method sends a push notification to all the eligible enabled users
	 */	
	public static void executePNSAction(int resID,int attributeID,int previousSeverity,int severity,String message,long alertModTime)
	{
        // Returns at once when push notifications are off; otherwise failures are printed and
        // swallowed.
        if(!AMPushNotificationManager.isPNSEnabled()){
            return;
        }
        try{
            AMLog.debug("getNotificationEnabledUsers:"+AMPushNotificationManager.getNotificationEnabledUsers());
            List<String> usersToBeNotified = getEligibleUsers(resID+"", AMPushNotificationManager.getNotificationEnabledUsers());
            AMLog.debug("usersToBeNotified:"+usersToBeNotified);
            if(usersToBeNotified.size() > 0){
				try{
					// <br> becomes a newline and list tags are removed so the phone gets plain
					// text; if that fails the raw message is still sent.
					message = FormatUtil.removeListTags(FormatUtil.replaceStringBySpecifiedString(message, "<br>", "\n",0));
					//<br> is replaced by \n and list tags are removed
					AMLog.info("Push Notification:message to be sent: "+message);
				}catch(Exception e){
					e.printStackTrace();
				}
				// Passes whether the attribute is a health attribute along with the resource,
				// severity and filtered users.
				AMPushNotificationManager.sendPushNotifications(resID+"", severity+"", message, AMAttributesCache.isHealthAttribute(attributeID), usersToBeNotified);
            }
        }catch(Exception e){
            e.printStackTrace();
        }		
	}

    /**
     * Filters the given list in place: users with role ADMIN, and users whose info cannot be read,
     * stay; others stay only if the resource ID is among their resources.
     */
    private static List<String> getEligibleUsers(String resourceId, List<String> usersList) {
        for (int i = 0; i < usersList.size(); i++) {
            Properties userProps = DBUtil.getUserInfo(usersList.get(i));
            if (userProps != null) {
                if (!userProps.getProperty("ROLE").equals("ADMIN")) {
                    Vector resList = FaultUtil.getResourceIdentity(usersList.get(i));
                    if (!resList.contains(resourceId)) {
                        // Steps the index back after a removal so the element that slid into this
                        // slot is checked too.
                        usersList.remove(i);
                        i--;
                    }
                }
            }
        }
        return usersList;
    }

	/**
	 * A modification time of -1 makes the alert path read the time from the Alert table instead.
	 */
	public static void executeAction(int resID,int attributeID,int severity,String message)
		throws Exception{
		executeAction(resID,attributeID,severity,message,-1);
	}

	/**
	 * This method is used for execution the action corresponding to a severity and
	 * attribute ID. The general execution flow is the following :
	 * It executes the global trap action (v1Trap or v2Trap action), querys the data base for the corresponding actions
	 * to be triggered on new status change occurring for an attribute. If such action exists,
	 * the message body which is to be sent as mail or sms or v1Trap etc is prepared and
	 * executeAction(int actionID,  Hashtable actionMessage) is called for the corresponding execution.
	 */
	public static void executeAction(int resID,int attributeID,int severity,String message,long alertModTime)
		throws Exception{
		// Holds the values for the global trap, separate from the per-action tables built later.
		Hashtable resultGlobalHash = new Hashtable();
		// When both global traps are enabled only the v1 trap is sent.
		if(Constants.getGlobalV1Trap().equals("enable") || Constants.getGlobalV2Trap().equals("enable")){
		String gbltype="";
				String queryGlobal = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME resdispname,AM_ManagedObject.TYPE type, AM_ManagedObject.TYPE restype,AM_ATTRIBUTES.DISPLAYNAME attrdispname,AM_ATTRIBUTES.TYPE attrtype from AM_ManagedObject,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID='"+resID+"' and AM_ATTRIBUTES.ATTRIBUTEID='"+attributeID+"'";
				ResultSet resultGlobal = null;
				try{
					resultGlobal = AMConnectionPool.executeQueryStmt(queryGlobal);
					if(resultGlobal.next()){
						resultGlobalHash.put("messageGTrap",message);
						resultGlobalHash.put("monNameGTrap",resultGlobal.getString("resdispname"));
						gbltype=resultGlobal.getString("type");
						// The "hai" type is shown with a localized label instead of the raw type.
						if(gbltype.equalsIgnoreCase("hai")){
							gbltype = FormatUtil.getString("am.webclient.mg.type");
						}else{
							gbltype =resultGlobal.getString("type");
						}
						resultGlobalHash.put("typeGTrap", gbltype );
						resultGlobalHash.put("hostGTrap",resultGlobal.getString("resname"));
						Date dGtrap = new Date(alertModTime);
						SimpleDateFormat sdfGTrap = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
						resultGlobalHash.put("alertTimeGTrap",sdfGTrap.format(dGtrap));
						
						// Severity 1 reads "Down" for attribute type "1" and "Critical" otherwise,
						// 4 reads "Warning", 5 reads "Up" or "Clear" in the same way, and other
						// severities stay as their number.
						String alarmStatus = ""+severity;
						if(severity == 1)
						{
							if(resultGlobal.getString("attrtype").equals("1"))
							{
								alarmStatus = "Down";
							}
							else
							{
								alarmStatus = "Critical";
							}
						}
						else if(severity == 4)
						{
							alarmStatus = "Warning";
						}
						else if(severity == 5)
						{
							if(resultGlobal.getString("attrtype").equals("1"))
						 	{
								alarmStatus = "Up";
						 	}
							else
							{
						 		alarmStatus = "Clear";
						 	}
						}				

					resultGlobalHash.put("severityGTrap",alarmStatus);
						resultGlobalHash.put("attributedispGTrap",resultGlobal.getString("attrdispname"));
					}				
				} catch(Exception exx){ exx.printStackTrace(); } 
				finally { if(resultGlobal != null) { resultGlobal.close(); } }
				// Global traps use action ID -1, which selects the global branch inside the trap
				// senders.
				if(Constants.getGlobalV1Trap().equals("enable")){
					sendV1Trap(-1,resultGlobalHash);
				}else if(Constants.getGlobalV2Trap().equals("enable")){
					sendV2Trap(-1,resultGlobalHash);
				}
		}

		// Declared outside the row loop, so once a row sets the snapshot flag it stays set for
		// later rows of the same alert.
		boolean issnapshot = false;
		Hashtable table = null;
		String monitorName = "";
		ArrayList tempList = new ArrayList();
		tempList.add(resID+"");
		Properties tempProp = new Properties();
		AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
		// When actions are switched off globally only the debug line at the end runs.
		if(FaultUtil.ACTIONS_ENABLED){
			String monitorname = null;
			String query = null;
			ResultSet result = null;
			String alarmMessage=null;
			// A "Resource not available." prefix is dropped and a <br> added, e.g. "Resource not
			// available. Timeout" becomes " Timeout<br>".
			if((message.indexOf("Resource not available.")!=-1))
				alarmMessage = message.substring("Resource not available.".length())+"<br>";
			else
				alarmMessage = message+"<br>";
				// One tag map serves every matched action row, so a value set for one row stays
				// for the next unless overwritten.
				HashMap dollarValues = new HashMap(11);
				query = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME resdispname,AM_ManagedObject.TYPE type,AM_ATTRIBUTES.DISPLAYNAME attrdispname, AM_ATTRIBUTES.TYPE attrtype, AM_ATTRIBUTEACTIONMAPPER.ACTIONID actionid,AM_ACTIONPROFILE.TYPE actiontype,AM_ManagedObject.TYPE restype from AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES, AM_ManagedObject,AM_ACTIONPROFILE  where AM_ATTRIBUTEACTIONMAPPER. ID="+resID+"  and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE = "+attributeID+" and AM_ATTRIBUTEACTIONMAPPER.SEVERITY ="+severity+" and AM_ATTRIBUTEACTIONMAPPER. ID=AM_ManagedObject.RESOURCEID and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID";
				result = AMConnectionPool.executeQueryStmt(query);
				try{
				while(result.next()) {
					// A REST API ticket is skipped when one already exists for this resource,
					// attribute and severity.
					if((result.getInt("actiontype") == RESTAPI_TICKET_ACTION) && (ExecuteSDPTicketAction.isDuplicateTicket(resID, attributeID, severity))) {
						continue;
					}
					monitorname = result.getString("resdispname");
					monitorName=monitorname;
					dollarValues.put("ATTRIBUTE",FaultUtil.getString(result.getString("attrdispname")));
					dollarValues.put("SEVERITYASNUMBER",""+severity);
                                        dollarValues.put("RCAMESSAGE",getRCAMessage(message));
					dollarValues.put("attributeID", ""+attributeID);
					// Same severity wording as for the global trap, but the attribute type is
					// compared as a number.
					String sevAsString="";
					if(severity == 1)
					{
						if(result.getInt("attrtype") == 1)
						{
							sevAsString = "Down";
						}
						else
						{
							sevAsString = "Critical";
						}
					}
					else if(severity == 4)
					{
						sevAsString = "Warning";
					}
					else if(severity == 5)
					{
						if(result.getInt("attrtype") == 1)
						 {
							sevAsString = "Up";
						 }
						else
						{
						 	sevAsString = "Clear";
						 }
					}				
					dollarValues.put("SEVERITY",sevAsString);
					String resourceType = result.getString("restype");
					String hostName = null;
					// URL monitors give their resource name as the URL; single URL and sequence
					// monitors also take host name and address from their parent.
					if(( resourceType.equals("UrlMonitor") || resourceType.equals("UrlEle") || resourceType.equals("UrlSeq")))
					{
						dollarValues.put("URL",result.getString("resname"));
						if(resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq"))
						{
							String tempQuery = "select AM_ManagedObject.RESOURCENAME NAME,TARGETADDRESS IPADD from AM_PARENTCHILDMAPPER,AM_ManagedObject,CollectData where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+resID+" and TYPE !='HAI' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME";
							ResultSet tempResult = AMConnectionPool.executeQueryStmt(tempQuery);
							if(tempResult.next())
							{
								dollarValues.put("HOSTNAME",tempResult.getString("NAME"));
								dollarValues.put("HOSTIP",tempResult.getString("IPADD"));
							}
							AMConnectionPool.closeStatement(tempResult);
						}
					}
					dollarValues.put("MONITORTYPE",resourceType);
					// These server types take host and port from InetService; a host name found
					// here is what the snapshot below is built for.
					if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") || resourceType.equals("TELNET")
					    	|| resourceType.equals("Exchange-server") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server")) {
						String q;
						ResultSet r;
						q = "select InetService.TARGETNAME HOST, InetService.TARGETADDRESS HOSTIP, portno PORT from AM_ManagedObject,InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID="+resID;
						r = AMConnectionPool.executeQueryStmt(q);
						if(r.next()){
							hostName = r.getString("HOST");
							dollarValues.put("PORT",""+r.getInt("PORT"));
						}
					// A snapshot is prepared for health attributes (type 2) at Critical or
					// Warning, when a host name was found.
					if(result.getInt("attrtype") == 2 && sevAsString != null && (sevAsString.equals("Critical") || sevAsString.equals("Warning"))){
							issnapshot = true;
							if(hostName != null){
								try{
									/*setting the server snapshot*/
									DialChartSupport cm = new DialChartSupport();
									ChartInfo cinfo = new ChartInfo();
									RepairTables rt = new RepairTables();
									// Each available utilisation value is drawn as a 109 by 90
									// meter chart and stored as an image string; one chart object
									// is reused for all three.
									Properties server = rt.getValuesForHost(hostName);
									String cpuvalue = server.getProperty("cpuvalue");
									String memvalue = server.getProperty("memvalue");
									String diskvalue = server.getProperty("diskvalue");
									if(cpuvalue != null){
										cm.setValue(Long.parseLong(cpuvalue));
										cinfo.setDataSet(cm);
										cinfo.setHeight("90");
										cinfo.setWidth("109");
										String cpuimage = cinfo.getCustomMeterChartAsJPG();
										dollarValues.put("cpuimage",cpuimage);
									}
									if(memvalue != null){
										cm.setValue(Long.parseLong(memvalue));
										cinfo.setDataSet(cm);
										cinfo.setHeight("90");
										cinfo.setWidth("109");
										String memimage = cinfo.getCustomMeterChartAsJPG();
										dollarValues.put("memimage",memimage);
									}
									// A disk value of "-1" means no disk chart; the three raw
									// values are kept for the table text.
									if(Integer.parseInt(diskvalue) != -1){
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
								}catch(Exception ed){ ed.printStackTrace(); }
							}
					}
					AMConnectionPool.closeStatement(r);
				}
					else if(!resourceType.equals("Custom-Application") && !resourceType.equals("UrlMonitor") && !resourceType.equals("UrlSeq") && resourceType.equals("Service")){
						dollarValues.put("servicename",result.getString("resname"));
						dollarValues.put("resourceid",String.valueOf(resID));
					}
					// JMX and SNMP based types also get the monitored object's group name and
					// attribute name as OBJECTNAME and OID.
					if(resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server")|| resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SAP-CCMS")){
						String tq = "select AM_CAM_DC_GROUPS.GROUPNAME OBJNAME,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME OID from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and RESOURCEID="+resID+" and ATTRIBUTEID="+attributeID;
						ResultSet t = AMConnectionPool.executeQueryStmt(tq);
						if(t.next()){
							dollarValues.put("OBJECTNAME",t.getString("OBJNAME"));
							dollarValues.put("OID",t.getString("OID"));
						}
						AMConnectionPool.closeStatement(t);
					}
					// The monitor lookup returns per-resource properties, including an
					// "_actionstatus" flag and a map with the display name, host name and address.
					tempProp = FaultUtil.getMonitorName(tempList,true);
					//Temporary Map Variable for the List in temporary Properties
					Map hostNameIpProp = new HashMap();
					try{
					// Status "0" means actions are off for this resource, and the return ends the
					// whole method, skipping any remaining action rows.
					if(tempProp.get((String)tempList.get(0)+"_actionstatus") != null){
						String actionstatus = (String)tempProp.get((String)tempList.get(0)+"_actionstatus");
						if(actionstatus != null && actionstatus.equals("0")){
							System.out.println("The Actions are disabled for resourceid_attribute :"+resID+"_"+attributeID);
							return;
						}
					}
					}catch(Exception ex){ ex.printStackTrace(); }
					// Host name and address from the monitor lookup replace any set earlier for
					// URL monitors.
					if(tempProp.get((String)tempList.get(0)) != null){
						try{
							//Now convert the propget of resourceID to a Map
							hostNameIpProp = (Map)tempProp.get((String)tempList.get(0));
							monitorName=(String)hostNameIpProp.get((String)tempList.get(0));
							String dollarHostName=(String)hostNameIpProp.get("HOSTNAME");
							String dollarHostIp=(String)hostNameIpProp.get("HOSTIP");
							if(dollarHostName!=null){
								dollarValues.put("HOSTNAME",dollarHostName);
							}
							if(dollarHostIp!=null){
								dollarValues.put("HOSTIP",dollarHostIp);
							}
						}catch(Exception e){
							//do nothing;
						}
					}
					// A new table per action row, so message bodies and images never carry over
					// between actions.
					int actionID = result.getInt("actionid");
					int actionType = result.getInt("actiontype");
					table = new Hashtable();
					// Types outside this list get bodies chosen by type below; program and trap
					// actions match none of the inner branches, so their table carries only the
					// tag map.
					if(!((actionType == EMAIL_ACTION) || (actionType == THREADDUMP_ACTION) || (actionType == HEAPDUMP_ACTION) || (actionType == PERFORMGC_ACTION) || (actionType == VMSTART_ACTION) || (actionType == VMSTOP_ACTION) || (actionType == VMRESTART_ACTION) || (actionType == HYPERVMSTART_ACTION) || (actionType == HYPERVMSTOP_ACTION) || (actionType == HYPERVMRESTART_ACTION) || (actionType == WINSERVICE_START_ACTION) || (actionType == WINSERVICE_STOP_ACTION) || (actionType == WINSERVICE_RESTART_ACTION) || (actionType == SQLJOB_START_ACTION) || (actionType == SQLJOB_STOP_ACTION) || (actionType == SQLJOB_RESTART_ACTION))){
						if((actionType == TICKET_ACTION) || (actionType == RESTAPI_TICKET_ACTION) || (actionType == SDP_TICKET_CLOSE_ACTION)){ 
						// The last argument picks the root-cause separator: 0 looks for <br> in
						// the HTML body, 1 for a newline in the plain body after replaceBr.
						String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage,0);
						table.put("htmlmessage",htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),replaceBr(alarmMessage), 1);
						table.put("message",message1);
						String shortmessage=getShortMessage(result.getString("resdispname"),result.getString("attrdispname"),result.getInt("attrtype"),severity);
						table.put("shortmessage",shortmessage);
						table.put("resId",resID);
						}else if(actionType == EXECQUERY_ACTION){
							// Query actions also get the alert time under "TTIME", which the
							// dispatcher reads for them.
							String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),	result.getString("resdispname"),result.getString("attrdispname"),alarmMessage, 0);
			                        	table.put("htmlmessage",htmlmessage);
		                        		String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),replaceBr(alarmMessage), 1);
		        	                	table.put("message",message1);
		                                	String shortmessage=getShortMessage(result.getString("resdispname"),result.getString("attrdispname"),result.getInt("attrtype"),severity);
		                                	table.put("shortmessage",shortmessage);
		        						table.put("resId",resID);
		        						table.put("TTIME",alertModTime);
						}else if(actionType == MOP_ACTION){
							String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),	result.getString("resdispname"),result.getString("attrdispname"),alarmMessage, 0);
			                        	table.put("htmlmessage",htmlmessage);
		                        		String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),replaceBr(alarmMessage), 1);
		        	                	table.put("message",message1);
		                                	String shortmessage=getShortMessage(result.getString("resdispname"),result.getString("attrdispname"),result.getInt("attrtype"),severity);
		                                	table.put("shortmessage",shortmessage);
		        						table.put("resId",resID);
		        						table.put("TTIME",alertModTime);
						}else if((actionType == STARTINST_ACTION) || (actionType == STOPINST_ACTION) || (actionType == RESTARTINST_ACTION)){ 
						String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage, 0,result.getString("type"),resID);
						table.put("htmlmessage",htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage, 0,result.getString("type"),resID);
						table.put("message",message1);
						String shortmessage=getShortMessage(result.getString("resdispname"),result.getString("attrdispname"),result.getInt("attrtype"),severity);
						table.put("shortmessage",shortmessage);
						table.put("resId",resID);
						table.put("TTIME",alertModTime);
						AMLog.debug("message for amazon : "+htmlmessage);
						}else if((actionType == SMS_ACTION) || (actionType == SMSMODEM_ACTION)){
							// SMS gets the short message unless the full-text setting asks for the
							// complete plain body.
							String message1 = getShortMessage(result.getString("resdispname"),result.getString("attrdispname"),result.getInt("attrtype"),severity);
							if(FaultUtil.APPEND_FULL_INFO_TO_SMS)
							{
								message1 = getMessage(FaultUtil.getDefaultMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),replaceBr(alarmMessage), 1);
							}
								table.put("message",message1);
						}

					}
					else{

						// Mail and the JVM, VM, Windows service and SQL job actions get the HTML
						// body, a plain body and a short message, and may get the server snapshot.
						String htmlmessage=null;
						if((actionType == THREADDUMP_ACTION) || (actionType == HEAPDUMP_ACTION) || (actionType == PERFORMGC_ACTION)){
							htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage,0,result.getString("type"),resID,THREADDUMP_ACTION);

						}else if((actionType == VMSTART_ACTION) || (actionType == VMSTOP_ACTION) || (actionType == VMRESTART_ACTION) || (actionType == HYPERVMSTART_ACTION) || (actionType == HYPERVMSTOP_ACTION) || (actionType == HYPERVMRESTART_ACTION)){
							htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage,0,result.getString("type"),resID,VMSTART_ACTION);
						}else if((actionType == WINSERVICE_START_ACTION) || (actionType == WINSERVICE_STOP_ACTION) || (actionType == WINSERVICE_RESTART_ACTION)){
							htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage,0,result.getString("type"),resID,WINSERVICE_START_ACTION);
						}else if((actionType == SQLJOB_START_ACTION) || (actionType == SQLJOB_STOP_ACTION) || (actionType == SQLJOB_RESTART_ACTION)){
							htmlmessage=getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage,0,result.getString("type"),resID,SQLJOB_START_ACTION);
						}else{
							htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),alarmMessage, 0,result.getString("type"),resID);
						}
						// The ServerSnapshot setting defaults to true when the row is missing;
						// with it off or no snapshot taken the ~mytable~ placeholder is blanked.
						boolean isInline = true;	
						try{
							String inlinequery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='ServerSnapshot'";
							String val="true";
							ResultSet set = AMConnectionPool.executeQueryStmt(inlinequery);
							if(set.next()){
								val=set.getString("VALUE");
							}
							if((val!=null)&&(val.equalsIgnoreCase("true")))
							{
								isInline = true;
							}else{
								isInline = false;
							}
							AMConnectionPool.closeStatement(set);
						}catch(Exception ex){ ex.printStackTrace(); }
						if(!issnapshot || !isInline) {
							htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~"," ");
						} else {
							// Builds a heading row with the host name, a row of utilisation values
							// and a row of images; each image refers to a cid name that is also
							// the table key of that image.
							String htmltable = "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> <td  bgcolor='#AAAAAA' colspan='4'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("am.webclient.serversnapshot.heading")+"-"+(String)dollarValues.get("HOSTNAME")+"<b></font></td></tr>";
							if((String)dollarValues.get("cpuvalue") != null){
							htmltable=htmltable+"<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization")+"-"+(String)dollarValues.get("cpuvalue")+"%<b></font></td>";
							}
							else{
							htmltable=htmltable+"<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization")+"</b></font></td>";
							}
							if((String)dollarValues.get("memvalue") != null){
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading")+"-"+(String)dollarValues.get("memvalue")+"%</b></font></td>";
							}else{
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading")+"</font></b></td>";
							}
							if((String)dollarValues.get("diskvalue") != null && !((String)dollarValues.get("diskvalue")).equals("-1"))
							{
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization")+"-"+(String)dollarValues.get("diskvalue")+"%</b></font></td></tr>";
							}
							else{
							htmltable=htmltable+"<td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization")+"</b></font></td></tr>";
							}
							String cpugraph = (String)dollarValues.get("cpuimage");
							String memgraph = (String)dollarValues.get("memimage");
							String diskgraph = (String)dollarValues.get("diskimage");
							if(cpugraph != null){
							htmltable=htmltable+"<tr><td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.part.cpu.logo@adventnet.com\"/></td>";
							}
							else{
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";
							}
							if(memgraph != null){
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.mem.logo@adventnet.com\"/></td>";
							}
							else{
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";
							}
							if(diskgraph != null){
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.disk.logo@adventnet.com\"/></td></tr></table>";
							}
							else{
							htmltable=htmltable+"<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td></tr></table>";
							}
							htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~",htmltable);
							// The images go into the table under the same keys the dispatcher
							// copies into servergraph for sendEMail.
							if(cpugraph != null){
								table.put("image.part.cpu.logo@adventnet.com",cpugraph);
							}
							if(memgraph != null){
								table.put("image.mem.logo@adventnet.com",memgraph);
							}
							if(diskgraph != null){
								table.put("image.disk.logo@adventnet.com",diskgraph);
							}
						}
						table.put("htmlmessage",htmlmessage);
						// The plain body has <br> turned into newlines and uses separator mode 1.
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),result.getString("resname"),result.getString("resdispname"),result.getString("attrdispname"),replaceBr(alarmMessage), 1,result.getString("type"));
						table.put("message",message1);
						String shortmessage=getShortMessage(result.getString("resdispname"),result.getString("attrdispname"),result.getInt("attrtype"),severity);
						table.put("shortmessage",shortmessage);
					}

					// MONITORNAME is set here, after the monitor lookup, so the lookup's display
					// name wins over the row's.
					dollarValues.put("MONITORNAME",monitorName);
					Date d = new Date(System.currentTimeMillis());
					// The "custom" setting gives MM/dd/yyyy HH:mm:ss; anything else uses
					// Date.toString.
					String dateformat=DBUtil.getGlobalConfigValue("DateFormat");
					if(dateformat!=null && dateformat.equals("custom"))
					{
					SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
					dollarValues.put("DATE",simpledateformat.format(d));
					}
					else
					{
						dollarValues.put("DATE",d.toString());
					}
					// The entity key joins resource and attribute IDs with an underscore, e.g.
					// "12_700", the form used by the annotation and alert tables.
					String entityId = resID+""+"_"+attributeID+"";
					String pickedBy = "";
					
					String annotateMessage = "";
					// Annotations are joined oldest first, each on a new <br> line as "owner
					// -----> text".
					String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where ENTITY='"+entityId+"' order by MODTIME";
					ResultSet set1 = AMConnectionPool.executeQueryStmt(annotationQuery);
					while(set1.next()){
						String annotatedBy = set1.getString("OWNER");
						String annotation = set1.getString("ANNOTATION").trim();
						// Only notes containing "Annotation :" are kept, and its 12 characters are
						// cut from the front, e.g. "Annotation :disk full" becomes "disk full".
						if(annotation.indexOf("Annotation :")!=-1){
							annotation = annotation.substring(12,annotation.length());
							String tempNotes = annotatedBy+ " -----> "+annotation;
							annotateMessage = annotateMessage + "<br>"+tempNotes;
						}
					}
					set1.close();
					dollarValues.put("ANNOTATION",annotateMessage);
					long tempAlertModTime = alertModTime;
					// A modification time of -1 is replaced by the stored alert's time; the
					// alert's owner becomes the TECHNICIAN value.
					String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='"+entityId+"'";
					ResultSet set2 = AMConnectionPool.executeQueryStmt(modTimeQuery);
					if(set2.next()){
						if(tempAlertModTime == -1){
							tempAlertModTime=set2.getLong("MODTIME");
						}
						if(set2.getString("OWNER") != null){
							pickedBy=set2.getString("OWNER");
						}
					}
					set2.close();
					// For JVM, instance, VM, Windows service and SQL job actions the linked
					// email's fields are prepared ahead and stored in the table for the helper to
					// send.
					if((actionType == THREADDUMP_ACTION) || (actionType == HEAPDUMP_ACTION) || (actionType == PERFORMGC_ACTION) || (actionType == STARTINST_ACTION) || (actionType == STOPINST_ACTION) || (actionType == RESTARTINST_ACTION) || (actionType == VMSTART_ACTION) || (actionType == VMSTOP_ACTION) || (actionType == VMRESTART_ACTION) || (actionType == HYPERVMSTART_ACTION) || (actionType == HYPERVMSTOP_ACTION) || (actionType == HYPERVMRESTART_ACTION) || (actionType == WINSERVICE_START_ACTION) || (actionType == WINSERVICE_START_ACTION) || (actionType == WINSERVICE_STOP_ACTION) || (actionType == WINSERVICE_RESTART_ACTION) || (actionType == SQLJOB_START_ACTION) || (actionType == SQLJOB_STOP_ACTION) || (actionType == SQLJOB_RESTART_ACTION)){

						String htmlmessage = (String)table.get("htmlmessage");
						String message2 = (String)table.get("message");
						String shortMsg = (String)table.get("shortmessage");
						ResultSet res1 =null;
						try {
						// The email action is found through AM_JREACTIONS by this action's ID.
						query = "select EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA where TA.EMAIL_ACTION_ID=EA.ID and TA.ID="+actionID;
						res1 = AMConnectionPool.executeQueryStmt(query);
						if(res1.next()){
							String fromAddress = res1.getString("frmaddr");
							String toAddress = res1.getString("toaddr");
							String subject = res1.getString("subj");
							int mailformat = res1.getInt("mailfmt");
							boolean appendmessage = res1.getBoolean("appendmsg");
							if (shortMsg != null && appendmessage == true) {
							 subject = subject + " - "+shortMsg;
							}
							String mess = res1.getString("mess");
							String ccAddress = "";
							AMLog.debug("FAULT -->Sending Java Actions");
							
							String htmlMess = res1.getString("mess");
							if (appendmessage == true){
								if (message2 != null) {
									mess =FormatUtil.findReplace(message2,"~userinfo~",mess);
									}
								if (htmlmessage != null) {
								htmlMess =FormatUtil.findReplace(htmlmessage,"~userinfo~",res1.getString("mess"));
								htmlMess = FormatUtil.findReplace(htmlMess,"~userinfo~"," - Not Provided - ");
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
						// Resource ID, action ID and alert time are added to the tag map for these
						// helper actions.
						dollarValues.put("entityId",String.valueOf(resID));
						dollarValues.put("actionID",actionID);
						dollarValues.put("TTIME",alertModTime);
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							AMConnectionPool.closeStatement(res1);
						}
					}
					// STATUSFROM formats the alert time found above as dd/MM/yyyy HH:mm:ss.
					dollarValues.put("TECHNICIAN",pickedBy);
					Date d1 = new Date(tempAlertModTime);
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
					dollarValues.put("STATUSFROM",sdf.format(d1));
					dollarValues.put("resId",String.valueOf(resID));
					table.put("replacevalues",dollarValues);
					// Called after the map is stored in the table, so anything added here still
					// reaches the action.
					MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues, String.valueOf(resID));
					// Each matched action is dispatched in turn, and its result is not read here.
					AMActionExecuter.executeAction(actionID,table);
				}
				}finally{
				// The action query is closed even when a row throws or an action is disabled
				// mid-loop.
				result.close();
				}
		}		
		else{
				AMLog.debug("FAULT : Actions are disabled");	
		}
	}

	/**
	 * The shorter forms default the type to "", the resource ID to -1 and the action type to -1.
	 */
	private static String getMessage(String template,String resName,String dispName,String attribute,String message,int indexForMessageTruncationFix)
		throws Exception{
		return getMessage(template,resName,dispName,attribute,message,indexForMessageTruncationFix,"");
	}
	private static String getMessage(String template,String resName,String dispName,String attribute,String message,int indexForMessageTruncationFix,String type)
		throws Exception{
		return getMessage(template,resName,dispName,attribute,message,indexForMessageTruncationFix,type,-1);
	}

	private static String getMessage(String template,String resName,String dispName,String attribute,String message,int indexForMessageTruncationFix,String type,int resID)
		throws Exception{
		return getMessage(template,resName,dispName,attribute,message,indexForMessageTruncationFix,type,resID,-1);
	}

	//aType is supplied for the Java Actions to keep their result placeholders
	private static String getMessage(String template,String resName,String dispName,String attribute,String message,int indexForMessageTruncationFix,String type,int resID,int aType)
		throws Exception	
	{
		// Fills a mail template: source line, labels, host, port, product name, a first-sentence
		// summary, a server link and the root-cause remainder.
		String host = Constants.getAppHostName();
		String port = System.getProperty("webserver.port");
		String sslPort = System.getProperty("ssl.port");
		String resourceDetails = dispName;
		String displayName = "";
		String resType = "";
		String dispQuery;
		// A differing resource name is added in brackets, e.g. "Web1 [app-node]"; a blank one is
		// left out.
		if(!resName.equals(dispName))
		{
			System.out.println("the type:"+type);
			if(!resName.trim().equals("")){
				resourceDetails = resourceDetails+" ["+resName+"]";
			}
		}

		// The parent's display name is added in brackets unless the parent is of type HAI;
		// resource ID -1 matches no parent, so nothing is added.
		dispQuery ="select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID;
		ResultSet rs = AMConnectionPool.executeQueryStmt(dispQuery);
		if(rs.next()){
			displayName = rs.getString("DISPLAYNAME");
			resType = rs.getString("TYPE");
		}
		if(!resType.equals("HAI") && !displayName.trim().equals("")){
			resourceDetails = resourceDetails+" ["+displayName+"]";	
		}
		rs.close();
		// Each placeholder is replaced in turn on the previous result, so the template's order of
		// placeholders does not matter.
		String sourceFilled = FormatUtil.findReplace(template,"~source~",resourceDetails);
		String fline = FormatUtil.findReplace(sourceFilled,"~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
		String moni =  FormatUtil.findReplace(fline,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
		String atti = FormatUtil.findReplace(moni,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
		String attrFilled = FormatUtil.findReplace(atti,"~attribute~",FormatUtil.getString(attribute));
		String addinfo = FormatUtil.findReplace(attrFilled,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		String rc = FormatUtil.findReplace(addinfo,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
		String repby = FormatUtil.findReplace(rc,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		String reas = FormatUtil.findReplace(repby,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
		
		
		String hostFilled = FormatUtil.findReplace(reas,"~host~",host);
		String threadinfo = hostFilled;
		// Result placeholders are blanked unless the call is for that action family, which keeps
		// them for the matching helper to fill.
		if(aType != THREADDUMP_ACTION)
		{
			threadinfo = FormatUtil.findReplace(hostFilled,"~threaddumpinfo~","");
		}
		if(aType != VMSTART_ACTION)
		{
			threadinfo = FormatUtil.findReplace(threadinfo,"~VM_ACTION_RESULTS~","");
		}
		if(aType != WINSERVICE_START_ACTION)
		{
			threadinfo = FormatUtil.findReplace(threadinfo,"~WINSERVICE_ACTION_RESULTS~","");
		}
		if(aType != SQLJOB_START_ACTION)
		{
			threadinfo = FormatUtil.findReplace(threadinfo,"~SQLJOB_ACTION_RESULTS~","");
		}	
		String nameFilled = null;
		// Rebranded installs on the matching edition use the rebranded product name.
		if(Constants.isIt360 && OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
			nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
		}
		else{
			nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("product.name"));
		}
		String portFilled = FormatUtil.findReplace(nameFilled,"~port~",port);
		String halfmessage = null;
		// The summary is the text before the first ". ", the whole message for types starting with
		// the checked prefix, or the first 80 characters otherwise, as cut by
		// FormatUtil.getTruncatedAlertMessage.
		if(message.indexOf(". ")!=-1){
			halfmessage=FormatUtil.getTruncatedAlertMessage(message,message.indexOf(". "));
		}else if(type.startsWith("OpManager")){
			halfmessage = message;
		}else{
			halfmessage=FormatUtil.getTruncatedAlertMessage(message,80);
		}
		String messageFilled = FormatUtil.findReplace(portFilled,"~message~",halfmessage);
		String linkFilled = "";
		// The link uses https with the SSL port when SSL is on, otherwise http with the web server
		// port.
		if(EnterpriseUtil.isSslEnabled){
			linkFilled = FormatUtil.findReplace(messageFilled,"~serverlink~","https://"+host+":"+sslPort);
		}
		else{
			linkFilled = FormatUtil.findReplace(messageFilled,"~serverlink~","http://"+host+":"+port);
		}
		String rcaFilled;
		// The root cause starts one character past the summary, then just after the next <br>
		// (mode 0) or newline (mode 1); e.g. a 19-character summary starts the search at index 20.
		int startAfterDot = halfmessage.length() + 1;
		int startIndex = startAfterDot;
		if(indexForMessageTruncationFix == 0){
			if(message.indexOf("<br>", startIndex)!=-1)
				startIndex = message.indexOf("<br>", startIndex) + 4;	
		}else if(indexForMessageTruncationFix == 1){
				if(message.indexOf("\n", startIndex)!=-1)
			startIndex = message.indexOf("\n", startIndex) + 1;
		}
		// A cleared alert uses the whole message as its root cause.
		if(message.contains(FormatUtil.getString("am.fault.alertcleared.message")))
		{
			rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",message);
		}
		else
		{	
			String remMessage=""; 
			// For the checked type prefix the whole message is used, since its summary was not cut
			// from it.
			if(type!=null && type.startsWith("OpManager")){
				remMessage = message;
			}else{
				remMessage = message.substring(startIndex, message.length());
			}
			AMLog.debug("Remmessage "+remMessage);
			rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",remMessage);
		}
		return rcaFilled;
	}

	/**
	 * Picks a localized one-line summary from attribute type and severity: type 1 knows 1 and 5,
	 * type 2 knows 1, 4 and 5, other types name the attribute too; any other pair gives "".
	 */
	private static String getShortMessage(String resourceName,String attributeName,int attributeType,int severity){
		attributeName = FormatUtil.getString(attributeName);
		String toReturn="";
		if(attributeType==1){
			if(severity==1){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown",new Object[] {resourceName});
			}else if(severity==5){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup",new Object[] {resourceName});
			}
		}else if(attributeType==2){
			if(severity==1){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical",new Object[] {resourceName});
			}else if(severity==4){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning",new Object[] {resourceName});
			}else if(severity==5){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear",new Object[] {resourceName});
			}
		}else{
			if(severity==1){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical",new Object[] {attributeName,resourceName});
			}else if(severity==4){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning",new Object[] {attributeName,resourceName});
			}else if(severity==5){
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear",new Object[] {attributeName,resourceName});
			}
		}
		return toReturn;
	}

	/**
	 * List tags are removed before <br> becomes a newline, for the plain-text bodies.
	 */
	private static String replaceBr(String withBr){
		withBr = FormatUtil.removeListTags(withBr);
		return FormatUtil.replaceStringBySpecifiedString(withBr,"<br>","\n",0);
	}

    /**
     * Gives the text after the first-sentence summary and the next <br>, or the whole summary for
     * a cleared alert.
     */
    private static String getRCAMessage(String message) {
	String halfmessage = FormatUtil.getTruncatedAlertMessage(message);
	if(halfmessage.contains(FormatUtil.getString("am.fault.alertcleared.message")))
	{
		return halfmessage;
	}
	int startAfterDot = halfmessage.length() + 1;
	int startIndex = message.indexOf("<br>", startAfterDot);
	// Without a later <br> the start is clamped to the message length, so e.g. a 10-character
	// message whose summary is all of it yields "" rather than an exception.
	startIndex = (startIndex != -1) ? startIndex + 4 : Math.min(startAfterDot, message.length());
	String rcaMessage = message.substring(startIndex, message.length());
    return rcaMessage;
    }


	/**
	 * Standalone runner: starts a fixed batch file with the same polling as executeProgram, then,
	 * given one action ID, runs that action against a separately built pool.
	 */
	public static void main(String[] args)
			throws Exception {
		String dirToExec = System.getProperty("user.dir");
		String cmd="a.bat";
		dirToExec = "C:\\Work\\Example\\AppManager6";
		String sc = "sh ";
		if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
			sc="cmd /c ";
		AMLog.debug("FAULT -->Executing command .." +sc+cmd+" from "+dirToExec);
		Process p = Runtime.getRuntime().exec(sc+cmd,null, new File(dirToExec));


		int timeout = 10;

		// Same poll step as executeProgram: 10 s gives 769, capped at 100 ms.
		int n1 = (int)(timeout*1000/13);
		int n = (n1 >= 100 ? 100 : n1);
		Thread.sleep(n);
		int total_time = 0,exitCode=-1;
		boolean timedout = true;
		while(total_time<= (timeout*1000)){
			try{
				exitCode = p.exitValue();
				timedout = false;
				break;
			}catch(IllegalThreadStateException ite){
				Thread.sleep(n);			
				total_time = total_time+n;
			}
			catch(Exception exc2){
			exc2.printStackTrace();
			}
		}
		if(timedout){
			System.out.println(" Program timed out");
		}
		else {
			System.out.println(" Program exited with code "+exitCode);  	}

		// Without exactly one argument, the action ID, the JVM exits.
		if(args.length != 1)
		{
			System.out.println(" Arguments <action ID> are missing");
			System.exit(0);
		}
		// Builds a pool from fixed MySQL connection settings and stores it in the pool field.
		AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/AMDB","root","<db-password>","org.gjt.mm.mysql.Driver");
		AMActionExecuter.pool = pool;
		// Uses the test form, so no business-hour check applies.
		Hashtable result = AMActionExecuter.executeAction(Integer.parseInt(args[0]));
		System.out.println(" Result is ..."+result);
		System.exit(0);

	}
	/**
	 * Sends the configured text, with the alert text on a new line, to each comma-separated
	 * number; "success" is "true" only when every number was queued, and a list with no numbers
	 * counts as failure.
	 */
	private static Hashtable sendModemSMS(int actionID,String shortmsg,Hashtable result){
		int id = 0;
		String mobileNo=" ";
		String message=" ";
		boolean res=false;
		boolean allSent=true;
		String query = "select ID,MOBILENO,MESSAGE from AM_SMSMODEMACTION where ID="+actionID;
		try{
			ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
			// Without a row the number and text stay a single blank.
			if(res1.next()){
			id=res1.getInt("ID");
			mobileNo=res1.getString("MOBILENO");
			message = res1.getString("MESSAGE");
			}
			res1.close();
			if(shortmsg != null) {
				message = message+"\n"+shortmsg;
			}
			if(result.get("replacevalues")!= null)
			{
				message = FaultUtil.replaceAllDollarTags(message,(HashMap)result.get("replacevalues"));
			}
	}
	catch(Exception e){
		e.printStackTrace();
		}
		try {
        	StringTokenizer toToken = new StringTokenizer(mobileNo,",");
		while(toToken.hasMoreTokens())
                {
                        String toNumb = (String)toToken.nextToken();
			// The send is evaluated before the && so every number is tried even after an earlier
			// failure.
			allSent=sendsmsNotify(toNumb,message) && allSent;
			res=allSent;
                }

			if(res)
				result.put("success","true");		
			else
			{
				result.put("success","false");
				result.put("message",FormatUtil.getString("smsaction.failure.message"));
			}	
		} catch(Exception ex){
			AMLog.fatal("SMS Modem :Exception Occured while executing the sms action through modem.");
			ex.printStackTrace();
                        result.put("success","false");
                        result.put("message",ex.getMessage());
		}
		return result;
	}
	/**
	 * Queues the text by inserting an SMS_OUT row, only while the modem service reports it is
	 * connected; returns true only after the insert succeeds.
	 */
	public static boolean sendsmsNotify(String recipient, String text) {
		try{

			CMainThread mainThread = null;
			SMSServer jsms = null;
			jsms = SMSServer.getInstance();
			mainThread = jsms.getMainThread();
			CService srv = mainThread.getService();
			if(srv.getConnected()){
				int len = text.length();
				// Text is cut to its first 255 characters.
				if(len>255){
					text = text.substring(0,255);
				}
				PreparedStatement ps = null;
				try {
					// The next ID is computed by DBQueryUtil and written into the SQL; the other
					// values are bound as parameters.
					ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("+DBQueryUtil.getIncrementedID("ID", "SMS_OUT")+",?,?,?,?,?,?,?,?,?);");
					ps.setString(1, recipient);
					ps.setString(2, text);
					// No dispatch date (SQL NULL BIGINT), no status report, no flash, ports and
					// validity of -1, and the current time.
					ps.setObject(3, null, java.sql.Types.BIGINT);
					ps.setInt(4, 0);
					ps.setInt(5, 0);
					ps.setInt(6, -1);
					ps.setInt(7, -1);
					ps.setInt(8, -1);
					ps.setLong(9, System.currentTimeMillis());
					ps.executeUpdate();
    				}
				catch(Exception e) {
					e.printStackTrace();
					return false;
				}finally{
					ps.close();
				}
				return true;
			}else{
				System.out.println("Unable send SMS for the below alert as the Modem is not connected");
				System.out.println("The alert :"+text); 
			}
		}catch(Exception ex){
	 		System.out.println("Exception in connecting the modem");
			ex.printStackTrace();
		}
		// Reached when the modem is not connected or any error occurs while reaching it.
		return false;
	}
 
}
