/*
 * Runs the alert actions that users configure. The alert-side executeAction(resID, attributeID,
 * severity, message, alertModTime) first sends any enabled global trap. Then, for each action
 * mapped to that resource, attribute and severity, it builds the dollar-tag values and the message
 * texts and calls executeAction(actionID, table). That method reads the action type from
 * AM_ACTIONPROFILE and hands off to one sender: mail, SMS by mail or modem queue, ticket, local or
 * remote program, SNMP trap, MBean operation, JVM request or query action. Senders read their
 * settings from a per-type table and put "success" and "message" into the result Hashtable. Every
 * query uses the static pool, and the cached service-desk host info is the only other static
 * state.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Every member is static and none of them creates an instance. The only state kept between calls
 * is the shared pool and the service-desk cache.
 */
public class AMActionExecuter
{
	/**
	 * Shared pool behind every query and the SMS insert. It is not final because main swaps in a
	 * pool built for a standalone run.
	 */
	private static AMConnectionPool pool = AMConnectionPool.getInstance();

	/**
	 * Codes stored in AM_ACTIONPROFILE.TYPE and compared in both executeAction overloads. They are
	 * not contiguous: the trap types sit at 11 to 13 and the manager action at 25.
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
	

	/**
	 * Runs an action with no alert context, so no message texts, dollar-tag values or images reach
	 * the sender. main uses it to test one action id.
	 */
	public static Hashtable executeAction(int actionID)
	{
		return executeAction(actionID, null);
	}

	/**
	 * Returns null in four cases: the id has no profile row, the type matches no case, the type is
	 * one of the three JVM request types, or anything throws. Otherwise it returns the table the
	 * chosen sender filled. That table already holds "name", "actiontype" and, when given,
	 * "replacevalues".
	 */
	public static Hashtable executeAction(int actionID, Hashtable additionalInfo)
	{
		Hashtable result = null;
                ResultSet nametyperesult = null;
		try
		{
			int resID = -1;
			String message = null, htmlmessage = null, shortMsg = null;
			HashMap replacevalues = null;
			HashMap servergraph = new HashMap();
			String cpugraph = null;
			String memgraph = null;
			String diskgraph = null;
			// The keys read here are the ones the alert-side executeAction puts into its table. A
			// direct call may pass any subset of them, or null.
			if(additionalInfo != null)
			{
				message = (String)additionalInfo.get("message");
				htmlmessage = (String)additionalInfo.get("htmlmessage");
				shortMsg = (String)additionalInfo.get("shortmessage");
				// The value must be an Integer, as the boxed resID from the alert side is. Another
				// type throws ClassCastException, which the outer catch turns into a null result.
				if ( additionalInfo.get("resId") != null ) {
					resID   =(Integer)additionalInfo.get("resId");
				}
				replacevalues = (HashMap)additionalInfo.get("replacevalues");
				// The three chart images are gathered only when present. An alert without a server
				// snapshot leaves servergraph empty, and the mail goes out through the overload
				// without images.
				cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
			}
			if ( cpugraph != null) {
				servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
			}
			if ( memgraph != null) {
				servergraph.put("image.mem.logo@adventnet.com",memgraph);
			}
			if ( diskgraph != null) {
				servergraph.put("image.disk.logo@adventnet.com",diskgraph);
			}
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = " + actionID;

                        nametyperesult = pool.executeQueryStmt(query);
			// Only the first profile row is used. When none exists, result stays null and that
			// null is returned.
			if(nametyperesult.next())
			{
                                String name = nametyperesult.getString(1);
				result = new Hashtable();
                                result.put("name", name);
                                // Column 2 is read as an int twice: once for the log and again for
                                // the switch.
                                AMLog.debug("FAULT --> TRIGGERING ACTION ---> ACTIONID : " + actionID + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt(2));
				if ( replacevalues!= null) {
					result.put("replacevalues",replacevalues);
				}
				switch(nametyperesult.getInt(2))
				{
					case EMAIL_ACTION:
						result.put("actiontype", "1");
						// servergraph is created above and cannot be null here, so its size alone
						// decides between sending the images and passing null.
						if(servergraph != null && servergraph.size() > 0){
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, servergraph);
						}
						else
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
					case SMS_ACTION:
						result.put("actiontype", "2");
						return sendSMS(actionID, message, result);
					case EXECPROGRAM_ACTION:
						result.put("actiontype", "3");
						return executeProgram(actionID, result);
					case V1TRAP_ACTION:
						result.put("actiontype", "11");
						return sendV1Trap(actionID, result);
					case V2TRAP_ACTION:
						result.put("actiontype", "12");
						return sendV2Trap(actionID, result);
					case V3TRAP_ACTION:
						result.put("actiontype", "13");
						return sendV3Trap(actionID, result);
					case MOP_ACTION:
						result.put("actiontype", "4");
						return executeMBeanOperationAction(actionID, result, null);
					case SMSMODEM_ACTION:
						result.put("actiontype", "5");
						return sendModemSMS(actionID, message, result);
					// The manager type is reported as type "1" and sent as a plain mail, without
					// the server snapshot images.
					case MANAGER_ACTION:
						result.put("actiontype", "1");
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
					case TICKET_ACTION:
						result.put("actiontype", "6");
						return sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID);
					// The three JVM request types share one call and differ only in the TYPE value
					// 7, 8 or 9 put into the info table. They return null, so a caller gets no
					// success flag for them.
					case THREADDUMP_ACTION:
						if(additionalInfo == null) additionalInfo = new Hashtable();
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "7");
						JDK15Util jdk15 = new JDK15Util();
						jdk15.triggerThreadDump(additionalInfo);
						return null;
					case HEAPDUMP_ACTION:
						if(additionalInfo == null) additionalInfo = new Hashtable();
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "8");
						jdk15 = new JDK15Util();
						jdk15.triggerThreadDump(additionalInfo);
						return null;
					case PERFORMGC_ACTION:
						if(additionalInfo == null) additionalInfo = new Hashtable();
						additionalInfo.put("name", name);
						additionalInfo.put("TYPE", "9");
						jdk15 = new JDK15Util();
						jdk15.triggerThreadDump(additionalInfo);
						return null;
					// The query action needs additionalInfo with a Long under "TTIME". A null
					// table or a missing key throws here, and the outer catch returns null.
					case EXECQUERY_ACTION:
						long alertModTime = (Long)additionalInfo.get("TTIME");
						result.put("actiontype", "10");
						return ExecuteQueryAction.executeQuery(actionID, message, htmlmessage, result, resID, alertModTime);
					// An unknown type clears the table, so the caller sees null rather than a
					// half-filled result.
					default:
						result = null;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including one thrown by a sender, is printed and collapses to a null
			// result.
			e.printStackTrace();
			result = null;
		}
                finally{
                        // The profile result set is closed on every path, and a failure while
                        // closing is ignored.
                        try{AMConnectionPool.closeStatement(nametyperesult);}catch(Exception exc){}
                }
		return result;
	}

	/**
	 * Reads the mail action row, builds the plain body, the HTML body and the subject, and sends
	 * them through SmtpMailer. The result gets "success" "true" when sendMessage returns null;
	 * otherwise it gets "false" and a "message" explaining the failure. When the id has no row,
	 * the table comes back without a "success" key.
	 */
	public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception
	{
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID="+actionID;
		ResultSet res1 = pool.executeQueryStmt(query);
		if(res1.next())
		{
			String fromAddress = res1.getString("frmaddr");
			String toAddress = res1.getString("toaddr");
			String subject = res1.getString("subj");
			int mailformat = res1.getInt("mailfmt");
			boolean appendmessage = res1.getBoolean("appendmsg");
			// With APPENDMESSAGE set, the short alert text is added after " - ". For example,
			// subject "Alert" and short text "Web is down" give "Alert - Web is down".
			if ( shortMessage != null && appendmessage) {
				subject = subject+ " - " +shortMessage;
			}
			String mess = res1.getString("mess");
			String ccAddress = "";
			AMLog.debug("FAULT -->Sending Mail");

			String htmlMess = res1.getString("mess");
			// With APPENDMESSAGE off, both bodies are just the profile's own MESSAGE, and the
			// alert texts passed in are not used.
			if(appendmessage)
			{
			if(message != null) {
				// The alert template is the base, and the profile's message goes in at its
				// ~userinfo~ placeholder. The user's text therefore lands inside the alert text,
				// not the other way round.
				mess = FormatUtil.findReplace(message, "~userinfo~", mess);
			}
			if(htmlMessage != null)
			{
				htmlMess = FormatUtil.findReplace(htmlMessage, "~userinfo~", res1.getString("mess"));
				// Any ~userinfo~ still left after the first pass is filled with " - Not Provided -
				// ".
				htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
			}
			}
			// Dollar tags are filled last, so tags in the profile text, the alert text and the
			// subject are all replaced from the same alert values.
			if(result.get("replacevalues") != null)
			{
				mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
				htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
			}

			String returnVal = null;
			SmtpMailer mailer = null;
			try{
				mailer = new SmtpMailer(fromAddress, toAddress, ccAddress, subject);
				// A non-null map selects the overload that also takes the image map. That lets the
				// HTML body refer to the images by content id.
				if ( servergraph != null ) {
					returnVal = mailer.sendMessage(mess, null, true, htmlMess, mailformat, null,null,servergraph);
				}else {
					returnVal = mailer.sendMessage(mess, null, true, htmlMess, mailformat, null);
				}
				if(returnVal == null)
					result.put("success", "true");
				else
				{
					result.put("success", "false");
					result.put("message", returnVal);
				}
			}
			catch(IOException ioex)
			{
				// An IOException from building or sending the message is reported with its own
				// text.
				result.put("success", "false");
				result.put("message", ioex.getMessage());
			}
			catch(MessagingException mex)
			{
				// The exception and each one linked through getNextException are examined in turn.
				// Each match overwrites "message", so the last matching link decides what the
				// caller sees.
				result.put("success", "false");
				mex.printStackTrace();
				Exception ex = mex;
				do 
				{
					if (ex instanceof SendFailedException) 
					{
						SendFailedException sfex = (SendFailedException)ex;
						// For invalid recipients, every entry writes the same localized
						// invalid-address text, so the loop only adds log lines.
						Address[] invalid = sfex.getInvalidAddresses();
						if (invalid != null) 
						{
							AMLog.fatal("MAIL : Invalid Addresses ... ");
							{
								if (invalid != null) 
								{
									for (int i = 0; i < invalid.length; i++)
									{
										AMLog.fatal("MAIL : Invalid addresses are ... "  + invalid[i]);
										result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
									}
								}
							}
						}
				
						// Each valid but unsent address overwrites the message, which leaves the
						// last such address in it.
						Address[] validUnsent = sfex.getValidUnsentAddresses();
						if (validUnsent != null) {
							AMLog.fatal("MAIL :  Valid Unsent Addresses");
							{
								if (validUnsent != null) 
								{
									for (int i = 0; i < validUnsent.length; i++)
									{
										AMLog.fatal("MAIL Unsent Addresses are ..."+ validUnsent[i]);
										result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") +validUnsent[i]);
									}
								}
							}
						}
				
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null ) 
					{
						AMLog.fatal("MAIL : Valid Sent Addresses");
						{	
							if (validSent != null) 
							{
								for (int i = 0; i < validSent.length; i++)
								{
									AMLog.fatal("MAIL : Valid Sent addresses are..."+ validSent[i]);
									result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+ validSent[i]);
								}
							}
						}
					}
				}
				else 
				{
					// Links that are not SendFailedException are mapped to localized texts: failed
					// login, unknown SMTP host, refused connection (reported as a wrong port), and
					// unreachable host.
					if (ex instanceof AuthenticationFailedException)
					{
						AMLog.fatal("MAIL : Authentication failed in SMTP server");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
					}
					else if(ex instanceof java.net.UnknownHostException )
					{
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
					}
					else if(ex instanceof java.net.ConnectException)
					{
						AMLog.fatal("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running"); 
						result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
					}
					else if(ex instanceof java.net.NoRouteToHostException || ex instanceof java.net.SocketException)
					{
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
					}
				}
				}
				while ((ex = ((MessagingException)ex).getNextException()) != null);	
			}
			finally
			{
				// The mailer is closed whether sending worked or threw.
				if (mailer != null) {
					mailer.close();
				}
			}
		}
		AMConnectionPool.closeStatement(res1);
		return result;
	}

        /**
         * Builds the same bodies and subject as sendEMail and gathers the ticket fields into a
         * Properties. Delivery then depends on the integration flags: post first and fall back to
         * mail on a non-200 reply, mail only in the integration's mail mode, or post only in every
         * other case. "success" follows the HTTP status or the mailer's return value.
         */
        private static Hashtable sendLogTicket(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, int resID) throws SQLException, Exception
	{
            String query = "select AM_SDESK_TICKET_DETAILS.CATEGORY sdcategory,AM_SDESK_TICKET_DETAILS.SUBCATEGORY sdsubcategory,AM_SDESK_TICKET_DETAILS.ITEM sditem,AM_SDESK_TICKET_DETAILS.TICKETGROUP sdgroup, AM_SDESK_TICKET_DETAILS.PRIORITY sdpriority,  AM_SDESK_TICKET_DETAILS.TECHNICIAN sdtechnician, FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_SDESK_TICKET_DETAILS, AM_EMAILACTION where AM_SDESK_TICKET_DETAILS.ID=AM_EMAILACTION.ID and AM_EMAILACTION.ID="+actionID;
		ResultSet res1 = pool.executeQueryStmt(query);
		if(res1.next())
		{
                    String category = res1.getString("sdcategory");
                    String priority = res1.getString("sdpriority");
                    String technician = res1.getString("sdtechnician");
                    
			String fromAddress = res1.getString("frmaddr");
			String toAddress = res1.getString("toaddr");
			String subject = res1.getString("subj");
			int mailformat = res1.getInt("mailfmt");
                        String subCategory     = res1.getString("sdsubcategory");
                        String ticketGroup     = res1.getString("sdgroup");
                        String item     = res1.getString("sditem");
			boolean appendmessage = res1.getBoolean("appendmsg");
                        
			if ( shortMessage != null && appendmessage) {
				subject = subject+ " - " +shortMessage;
			}
			String mess = res1.getString("mess");
			String ccAddress = "";
			AMLog.debug("FAULT -->Sending Ticket");

			// The HTML body starts as the profile message. It is rebuilt from the alert's HTML
			// text only when APPENDMESSAGE is set.
			String htmlMess = res1.getString("mess");
			if(appendmessage)
			{
			if(message != null) {
				mess = FormatUtil.findReplace(message, "~userinfo~", mess);
			}
			if(htmlMessage != null)
			{
				htmlMess = FormatUtil.findReplace(htmlMessage, "~userinfo~", res1.getString("mess"));
				htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
                                // The ticket body has its ~mytable~ snapshot placeholder emptied,
                                // because ticket alerts carry no snapshot table.
                                htmlMess = FormatUtil.findReplace(htmlMess, "~mytable~", "");
			}
			}
			if(result.get("replacevalues") != null)
			{
				mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
				htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
			}
                        
                        //Set ticket details
                        Properties prop = new Properties();
                        
                        // The ticket columns are read again on their own to fill the keys that
                        // doPostAsTicket and the mailer read. Each column must be non-null,
                        // because Properties, being a Hashtable, rejects null values.
                        String query2 = "select AM_SDESK_TICKET_DETAILS.CATEGORY sdcategory,AM_SDESK_TICKET_DETAILS.SUBCATEGORY sdsubcategory,AM_SDESK_TICKET_DETAILS.ITEM sditem,AM_SDESK_TICKET_DETAILS.TICKETGROUP sdgroup, AM_SDESK_TICKET_DETAILS.PRIORITY sdpriority,  AM_SDESK_TICKET_DETAILS.TECHNICIAN sdtechnician from AM_SDESK_TICKET_DETAILS where AM_SDESK_TICKET_DETAILS.ID="+actionID;
                        ResultSet res2 = pool.executeQueryStmt(query2);
		
                        if(res2.next()){
                            prop.setProperty("ticketCategory", res2.getString("sdcategory"));
                            prop.setProperty("ticketPriority", res2.getString("sdpriority"));
                            prop.setProperty("ticketTechnician", res2.getString("sdtechnician"));
                            prop.setProperty("ticketSubcategory", res2.getString("sdsubcategory"));
                            prop.setProperty("ticketItem", res2.getString("sditem"));
                            prop.setProperty("ticketGroup", res2.getString("sdgroup"));
                        }
                        AMConnectionPool.closeStatement(res2);

                        // The requester mapping is keyed by the profile id. EnterpriseUtil's
                        // edition flag adds the account and site columns.
                        String query3 = "select REQUESTER from TicketProfileRequesterMapping where PROFILEID="+actionID;
                        if(EnterpriseUtil.isIt360MSPEdition)
                        {
                            query3 = "select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID="+actionID;
                        }
                        ResultSet res3 = null;
                        // A failure reading the requester is only printed. The ticket still goes
                        // out, and doPostAsTicket then uses "guest" as the requester.
                        try{
                            res3 = pool.executeQueryStmt(query3);
                            if(res3.next()){
                                prop.setProperty("ticketRequester", res3.getString("REQUESTER"));
                                if(EnterpriseUtil.isIt360MSPEdition)
                                {
                                    if(res3.getString("ACCOUNT")!=null)
                                        prop.setProperty("ticketAccount", res3.getString("ACCOUNT"));
                                    if(res3.getString("SITE")!=null)
                                        prop.setProperty("ticketSite", res3.getString("SITE"));
                                }
                            }
                        }catch(Exception ex){ex.printStackTrace();}
                        finally
                        {
                            pool.closeStatement(res3);
                        }
                        //Ticket set complete
                        
                        if(Constants.isIt360 && SDPIntegConfig.isSDPConfigured){
                            // Only when Constants' edition flag and the service-desk integration
                            // are both set does a failed post fall back to mail.
                            prop.setProperty("fromAddress", fromAddress);
                            int respCode = -1;
                            // HTML is preferred whenever an HTML body exists. "cType" tells the
                            // service which form the description is in.
                            if(htmlMess != null){
                                prop.setProperty("cType", "html");
				respCode = doPostAsTicket(subject, htmlMess, prop, resID);
                            }
                            else{
                                prop.setProperty("cType", "text");
				respCode = doPostAsTicket(subject, mess, prop, resID);
                            } 
				// Only HTTP status 200 counts as success. Any other status is recorded as "false"
				// and triggers the mail fallback below.
				result.put("success", (respCode==200) ? "true" : "false");
				if ( respCode != 200 ) {
					// The fallback mail passes prop, so the mailer receives the ticket fields
					// along with the text.
					SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, ccAddress, subject);
					String returnVal = mailer.sendMessage(mess, null, true, htmlMess, mailformat, prop);
					if(returnVal == null)
					result.put("success", "true");
					else
					{
						result.put("success", "false");
						result.put("message", returnVal);
					}
					mailer.close();
				}
                        }
                        else if(SDPIntegConfig.isSDPConfigured && SDPIntegConfig.sdpTicketMode.equalsIgnoreCase("mail")){
                            // Mail mode sends the ticket as a mail carrying prop and makes no HTTP
                            // request.
                            SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, ccAddress, subject);
                            String returnVal = mailer.sendMessage(mess, null, true, htmlMess, mailformat, prop);
                            if(returnVal == null)
                                result.put("success", "true");
                            else
                            {
                                result.put("success", "false");
                                result.put("message", returnVal);
                            }
                            mailer.close();
                        }
                        else{
                            // This branch is reached when the integration is not configured as
                            // well as when it is configured for posting. The post result alone
                            // decides success.
                            prop.setProperty("fromAddress", fromAddress);
                            int respCode = -1;
                            if(htmlMess != null){
                                prop.setProperty("cType", "html");
				respCode = doPostAsTicket(subject, htmlMess, prop, resID);
                            }
                            else{
                                prop.setProperty("cType", "text");
				respCode = doPostAsTicket(subject, mess, prop, resID);
                            }
				result.put("success", (respCode==200) ? "true" : "false");
                        }
		}
		AMConnectionPool.closeStatement(res1);
		return result;
	}
        
        /**
         * Posts an AddRequest form to the service desk's RequestServlet and returns the HTTP
         * status code. Exceptions from the request propagate to the caller. The business-service
         * list is added only when the OEM setting allows it and the resource has parent groups.
         */
        private static int doPostAsTicket(String title, String message, Properties postProps, int resID) throws Exception{
                /*
                 * Collects the monitor's parent group names as a comma separated business service list
                 * and posts the ticket to ServiceDesk Plus.
                 */

              boolean sendBS = false;
		String bsName = new String();
		String sendBSInfo = OEMUtil.getOEMString("send.bs.info");
		System.out.println("AMActionExecuter : The property 'send.bs.info' is set as "+sendBSInfo+" in the OEM.txt file");
		// Only the exact text "true" enables the business-service lookup.
		if(sendBSInfo != null && (sendBSInfo.equals("true"))){
			sendBS = true;
		}
                if(sendBS){
			// A resID of -1 means no resource is known, so no group lookup is made.
			if(resID != -1){
				String query = "select AM_ManagedObject.RESOURCENAME,AM_ManagedObject.RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+resID;
				ResultSet rs = null;
				try{
					rs = pool.executeQueryStmt(query);
					while(rs.next()){
						String tempName = rs.getString(1);
						String tempId = rs.getString(2);
						// A subgroup is replaced by its top-most parent's name, so the ticket
						// names the top-level group.
						if(Constants.isSubGroup(tempId)){
							tempName = Constants.getTopMostParentName(tempId);
						}
						// Each name is kept once, with a trailing comma. Rows Web, Web, DB give
						// "Web,DB,", and cutting the last comma below leaves "Web,DB".
						if(bsName.indexOf(tempName+",") == -1){
							bsName = bsName+tempName+",";
						}
					}
					if(bsName.indexOf(",") != -1){
						bsName = bsName.substring(0 , bsName.lastIndexOf(","));
					}
				}catch(Exception e){
					System.out.println("Exception while fetching the HAID for resource : "+resID+ " in doPostAsTicket");
					e.printStackTrace();
				}finally{
					try{
						if(rs != null){
							pool.closeStatement(rs);
						}
					}catch(Exception e){}
				}
			}
		}
        	Properties sdHostInfo = getSDeskInfo();
            StringBuffer sdUrl = new StringBuffer(sdHostInfo.getProperty("protocol"));
            sdUrl.append("://").append(sdHostInfo.getProperty("host")).
                  append(":").append(sdHostInfo.getProperty("port"));
            sdUrl.append("/servlets/RequestServlet");
            
            PostMethod method = new PostMethod(sdUrl.toString());
            

            // The four operation and credential pairs become the request body. The fields added
            // below with addParameter join them in the same form.
            NameValuePair[] postDataAdd = new NameValuePair[4];

            postDataAdd[0] = new NameValuePair("operation", "AddRequest");
            
            Properties loginParams = ExtProdUtil.getLoginCredentials("ServiceDeskPlus");
            
            String userName = "";
            String password = "";
            // The requester defaults to "guest" unless the profile has a requester mapping. The
            // credentials stay empty when no login is stored.
            String reqName = "guest";
            if ( loginParams != null ) {
                userName = loginParams.getProperty("userName");
                password = loginParams.getProperty("password");                        
            }
            postDataAdd[1] = new NameValuePair("username", userName);
            postDataAdd[2] = new NameValuePair("password", password);
            if(postProps.containsKey("ticketRequester")){
                reqName = postProps.getProperty("ticketRequester");
            }
            postDataAdd[3] = new NameValuePair("requester", reqName);
            
            method.setRequestBody(postDataAdd);
            
            method.addParameter("title", title);
            method.addParameter("subject", title);
            method.addParameter("category", postProps.getProperty("ticketCategory"));
            method.addParameter("subCategory", postProps.getProperty("ticketSubcategory"));
            method.addParameter("item", postProps.getProperty("ticketItem"));
            method.addParameter("technician", postProps.getProperty("ticketTechnician"));
            method.addParameter("group", postProps.getProperty("ticketGroup"));
            method.addParameter("priority", postProps.getProperty("ticketPriority"));
            method.addParameter("emailId", postProps.getProperty("fromAddress"));
            method.addParameter("cType", postProps.getProperty("cType"));
            method.addParameter("description", message);
            
            // In that edition, account and site are always sent, with placeholder values when the
            // profile maps none.
            if(EnterpriseUtil.isIt360MSPEdition()){
                if(postProps.containsKey("ticketAccount"))
                    method.addParameter("account", postProps.getProperty("ticketAccount"));
                else
                    method.addParameter("account", "Dummy Account");
                if(postProps.containsKey("ticketSite"))
                    method.addParameter("site", postProps.getProperty("ticketSite"));
                else
                    method.addParameter("site", "Dummy Site");
            }
            
            // The business service is sent only when the feature is enabled and at least one group
            // name was found.
            if(sendBS && !bsName.trim().equals("")){
		    method.addParameter("BusinessService",bsName);
	    }
            
            HostConfiguration hostConfig = method.getHostConfiguration();
            int respCode = -1;
            try {
                // The shared HTTP client runs the request. releaseConnection in finally gives the
                // connection back even when executeMethod throws.
                respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
            } finally {
                method.releaseConnection();
            }
            return respCode;
            
        }
        
        /**
         * Cache of the service-desk protocol, host and port. It is volatile so that a value set by
         * one thread is seen by the others.
         */
        private static volatile Properties sdInfo;
        private static Properties getSDeskInfo() {                                  
            // Once the cache is set, later calls skip the query. Concurrent first calls may each
            // run the query, and each stores an equal set of values.
            if( sdInfo != null ) {
                return sdInfo;
            }
            Properties info = new Properties();
            
            String query = "select PROTOCOL, HOST, PORT from FEED_LOGIN_PARAMS where PRODUCT_NAME = 'ServiceDeskPlus'";                                      
            ResultSet rs = null;
            try {
                rs = pool.executeQueryStmt(query);                        
                if ( rs.next() ) {
                    info.setProperty("protocol", rs.getString(1));
                    info.setProperty("host", rs.getString(2));
                    info.setProperty("port", rs.getString(3));
                    // The cache is filled only when a settings row exists. A missing row is
                    // therefore looked up again on the next call, and an empty Properties is
                    // returned meanwhile.
                    sdInfo = info;
                }
            } catch ( Exception exp ) {
                System.out.println("Exceptions while retrieving service desk params");
                exp.printStackTrace();
                
            } finally {
                try{
                    if( rs != null ){
                        pool.closeStatement(rs);
                    }
                } catch(Exception e){}
            }
            return info;
        }
        
	/**
	 * Sends the SMS text as a mail through SmtpMailer.sendSMSMessage, using the SMS action's from
	 * and to addresses with an empty cc and subject. Results and failure texts follow the same
	 * rules as sendEMail.
	 */
	private static Hashtable sendSMS(int actionID, String message, Hashtable result) throws SQLException, Exception
	{
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess from AM_SMSACTION where ID="+actionID;
		ResultSet res2 = pool.executeQueryStmt(query);
		if(res2.next())
		{
			String fromAddress = res2.getString("frmaddr");			
			String toAddress = res2.getString("toaddr");
			String msg = res2.getString("mess");
			// The alert text goes after the profile text on a new line. Tags are filled after
			// that, so tags in either part are replaced.
			if(message != null){
				msg = msg + "\n" + message;
			}			
			AMLog.debug("FAULT -->Sending SMS");			
			SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, "", "");

			if(result.get("replacevalues") != null)
				msg = FaultUtil.replaceAllDollarTags(msg,(HashMap)result.get("replacevalues"));

			try{
				String returnVal = mailer.sendSMSMessage(msg, null, null);
				if(returnVal == null)
					result.put("success", "true");
				else
				{
					result.put("success", "false");
					result.put("message", returnVal);
				}
			}
			catch(IOException ioex)
			{
				result.put("success", "false");
				result.put("message", ioex.getMessage());
			}
			catch(MessagingException mex)
			{
				result.put("success", "false");
				mex.printStackTrace();
				Exception ex = mex;
				do 
				{
					if (ex instanceof SendFailedException) 
					{
						SendFailedException sfex = (SendFailedException)ex;
						Address[] invalid = sfex.getInvalidAddresses();
						if (invalid != null) 
						{
							AMLog.fatal("MAIL : Invalid Addresses ... ");
							{
								if (invalid != null) 
								{
									for (int i = 0; i < invalid.length; i++)
									{
										AMLog.fatal("MAIL : Invalid addresses are ... "  + invalid[i]);
										// Unlike the mail path, each invalid address is added to
										// the message, so the last invalid address is shown.
										result.put("message",FormatUtil.getString("am.webclient.testaction.mailinvalid")+ invalid[i]);
									}
								}
							}
						}
				
						Address[] validUnsent = sfex.getValidUnsentAddresses();
						if (validUnsent != null) {
							AMLog.fatal("MAIL :  Valid Unsent Addresses");
							{
								if (validUnsent != null) 
								{
									for (int i = 0; i < validUnsent.length; i++)
									{
										AMLog.fatal("MAIL Unsent Addresses are ..."+ validUnsent[i]);
										result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") +validUnsent[i]);
									}
								}
							}
						}
				
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null ) 
					{
						AMLog.fatal("MAIL : Valid Sent Addresses");
						{	
							if (validSent != null) 
							{
								for (int i = 0; i < validSent.length; i++)
								{
									AMLog.fatal("MAIL : Valid Sent addresses are..."+ validSent[i]);
									result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+ validSent[i]);
								}
							}
						}
					}
				}
				else 
				{
					if (ex instanceof AuthenticationFailedException)
					{
						AMLog.fatal("MAIL : Authentication failed in SMTP server");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
					}
					else if(ex instanceof java.net.UnknownHostException )
					{
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
					}
					else if(ex instanceof java.net.ConnectException)
					{
						AMLog.fatal("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running"); 
						result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
					}
					else if(ex instanceof java.net.NoRouteToHostException || ex instanceof java.net.SocketException)
					{
						AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
					}
				}
				}
				while ((ex = ((MessagingException)ex).getNextException()) != null);
			}
			finally
			{
				// mailer is created before the try, so it is never null here.
				mailer.close();
			}
		}
		AMConnectionPool.closeStatement(res2);

		return result;
	}

	/**
	 * Runs the configured command for an alert. A "Restart The Service" command first runs
	 * restart_service.vbs through WMIDataCollector on the parent host, then carries on like any
	 * other command. A command with a host mapping runs through executeRemoteAction; otherwise it
	 * runs locally under sh or cmd and is polled until it exits or ABORTAFTER seconds pass.
	 * Success sets "success" "true" and puts the exit code in "message". A missing directory or
	 * script, or a timeout, sets only "message".
	 */
	private static Hashtable executeProgram(int actionID, Hashtable result) throws SQLException, Exception
	{
		String query = "select COMMAND cmd,APPENDERROR err,APPENDOUT appout, ABORTAFTER timeout,DIRTOEXECUTE dir from AM_SERVERCMDACTION where ID ="+actionID;
		ResultSet res3 = pool.executeQueryStmt(query);
		if(res3.next())
		{
			Properties prop = new Properties();

			String cmd = res3.getString("cmd");
			// ABORTAFTER holds whole seconds as text. A non-numeric value throws
			// NumberFormatException, which executeAction turns into a null result.
			int timeout = Integer.parseInt(res3.getString("timeout"));

			if(cmd.equals("Restart The Service"))
			{
				ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");

				// The service name and resource id come from the dollar values that the alert side
				// puts in for resources of type Service.
				HashMap replacevalues = (HashMap)result.get("replacevalues");
				String ser = (String)replacevalues.get("servicename");
				String resid = (String)replacevalues.get("resourceid");
				Properties hostProps = null;
				WMIDataCollector datacol = new WMIDataCollector();
				HostDetails host =null;

				// The host is the parent resource found through AM_RCAMAPPER, and its collected
				// host details supply the credentials.
				ResultSet modetails = pool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resid+" and AM_RCAMAPPER.PARENTRESOURCEID=AM_ManagedObject.RESOURCEID");
				if(modetails.next())
				{
					String name = modetails.getString("RESOURCENAME");
					host = (HostDetails)api.getCollectData(name,"HOST");
					hostProps = host.getProperties();

					// The user name and password are wrapped in double quotes before being handed
					// to executeCommands.
					hostProps.setProperty("userName", "\""+hostProps.getProperty("userName")+"\"");
					hostProps.setProperty("password", "\""+hostProps.getProperty("password")+"\"");					
				}
				pool.closeStatement(modetails);

				String sname = ser;
				Hashtable commands = new Hashtable();
				Vector args = new Vector();
				args.add("Restart");
				commands.put(sname, sname);

				Hashtable cmdresult = datacol.executeCommands(host.getResourceName(),hostProps.getProperty("userName"),hostProps.getProperty("password"), commands,args,"restart_service.vbs");

				// Element 2 of the per-service result vector is read as the script's return code.
				// "0" is treated as restarted and "14" as a disabled service; anything else is
				// logged with its code.
				String outputofcommand = (String)((Vector)cmdresult.get(sname)).get(2);

				if(outputofcommand.equals("0")){
				   //Succesfully restarted Service
				}else{
				   if(outputofcommand.equals("14")){
				   System.out.println("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
				   }
				   else
				   {
				   System.out.println("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);
				   }
				}
			}

			// Tags are filled into the stored command, and the result replaces cmd.
			if(result.get("replacevalues") != null)
			{
				cmd = FaultUtil.replaceAllDollarTags(res3.getString("cmd"),(HashMap)result.get("replacevalues"));
			}
			int size = AMAutomaticPortChanger.getExeActionSize();
			// A command longer than size + 1 keeps its first size characters plus its last
			// character. With size 5, "abcdefghij" becomes "abcdej".
			if(cmd.length() > (size + 1))
			{
				cmd = cmd.substring(0,size) + cmd.substring((cmd.length()-1));
				System.out.println("Execute Program : In execute program action, the command line arguements length is greater than "+ size +" characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to "+ size +".");
			}
			// The command runs in the server's working directory unless DIRTOEXECUTE is non-blank.
			String dirToExec = System.getProperty("user.dir");
			if(!res3.getString("dir").trim().equals("")) {
					dirToExec = res3.getString("dir");
			}

			String sc = "sh ";
			if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
			{
				sc = "cmd /c ";
			}			
			//remote exec action
			String serversite = "local";
			// A row in AM_ACTIONHOST_MAPPER marks the action as remote. The local branch below
			// runs only when no row exists or the remote branch throws.
			String hostquery = "select HOSTID from AM_ACTIONHOST_MAPPER where ACTIONID='"+actionID+"'";
			try{
			ResultSet rs = pool.executeQueryStmt(hostquery);
			if(rs.next())
			{
				String hostid = rs.getString("HOSTID");
				serversite = "remote";
				// A '/' in the directory or the command is taken to mean a Unix host, and the
				// prefix switches to sh. For example, "/opt/scripts" as the directory gives "sh ".
				sc="cmd /c ";
				if(((dirToExec != null) && (dirToExec.indexOf("/")!=-1)) || ((cmd != null) && (cmd.indexOf("/")!=-1)))
				{
				//in case if it is linux the remote host
					sc="sh ";
				}

				// When the first word has no slash or backslash, the command is sent with no shell
				// prefix.
				if(!shouldAppend(cmd)){
					sc = "";
				}
				Hashtable output = executeRemoteAction(hostid,actionID,sc,cmd,dirToExec,result,timeout);

				// "echo $?" holds the status after the cd, and "echo $?1" holds the status read
				// after the command. A non-zero first status reports the directory as missing and
				// returns without "success". A second status not starting with "0" reports that
				// there is no script. Otherwise "success" is "true" and the message carries the
				// "echo $?" value. An empty output leaves whatever message executeRemoteAction
				// set.
				if(output.size() > 0){
						//if output of the command is not 0 then the command / script has not executed properly.
						if(output.get("echo $?")!=null && (!(String.valueOf(output.get("echo $?"))).equals("0"))){
						System.out.println("Directory does not exist");
						result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
								AMConnectionPool.closeStatement(rs);
								res3.close();
								return result;
						}
						else{
						if(output.get("echo $?1")!=null && (!(String.valueOf(output.get("echo $?1"))).startsWith("0"))){
						result.put("success", "false");
						result.put("message", FormatUtil.getString("am.webclient.script.noscript"));
						}else{
						result.put("success", "true");
						result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + output.get("echo $?"));
						}
						}
						result.put("execprogramoutput", "");
				}
				// The remote branch returns here, so a mapped action runs locally only if the
				// remote part throws.
				try{AMConnectionPool.closeStatement(rs);}catch(Exception exc){exc.printStackTrace();}
				res3.close();
				return result;
			}
			// Exceptions in the remote branch are only printed, and the local run below then goes
			// ahead.
			AMConnectionPool.closeStatement(rs);
			}catch(Exception exc){exc.printStackTrace();}
			//remote exec action
			AMLog.debug("FAULT -->Executing command .."+sc + cmd +	" from "+ dirToExec);
			File directory = new File(dirToExec);

			// A missing directory sets only "message", so the caller sees no "success" key.
			if(!directory.exists()) {
				result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
				res3.close();
				return result;
			}
			try{
				String arg = "";
				String cmd1 = ""; 
				String[] cmdArray = new String[3];
				// In the server's working directory, the first word is taken as a script there and
				// must exist. For example, "run.sh -x" checks <dir>/run.sh and becomes
				// "<dir>/run.sh -x".
				if(dirToExec.trim().equals((System.getProperty("user.dir")).trim())  )
				{
					if(cmd.indexOf(" ") != -1)
					{
						cmd1 = cmd.substring(0, cmd.indexOf( " ") );
						arg = cmd.substring(cmd.indexOf(" "));
						cmd = cmd1;
					}
					File f= new File (dirToExec+File.separator+cmd);
					System.out.println("the script path:" +dirToExec+File.separator+cmd);
					if(!f.exists()) {
				result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
				res3.close();
				return result;
					}
						cmd =  dirToExec+File.separator+cmd+arg;
				}			
				String command="";
				Process p = null;
				if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
					// On Windows, a .bat path containing a space is wrapped in quotes before the
					// arguments. For example, "C:\My Scripts\a.bat x" becomes "\"C:\My
					// Scripts\a.bat\" x".
					if(cmd.indexOf(".bat") != -1){
						String cmdScr = cmd.substring(0,cmd.indexOf("bat")+3);
						String cmdArgs = cmd.substring(cmd.indexOf("bat")+3);
						if(cmdScr.trim().indexOf(" ") != -1){
							cmd = "\""+cmdScr+"\""+cmdArgs;
						}else{
							cmd=cmdScr+cmdArgs;
						}
					}
					command=sc+cmd;
					// Runtime.exec(String) splits this line at whitespace into the program and its
					// arguments.
					p = Runtime.getRuntime().exec(command , null, directory);
				}
				else{
					// On other systems the line is rebuilt from the stored command rather than
					// from cmd. The truncation and path joining above therefore do not carry into
					// what sh runs, though the file check above still applies.
					cmdArray[0] = "sh";
					cmdArray[1] = "-c";	
					// The alert's values reach the shell through the program's environment,
					// so that the shell takes them as text and not as part of the command line.
					ProcessBuilder builder = new ProcessBuilder().directory(directory);
					String line = res3.getString("cmd");
					if(result.get("replacevalues") != null)
					{
						// Each filled tag becomes a variable in the child's environment, and the
						// line refers to it by name.
						line = tagsAsShellVariables(line, (HashMap)result.get("replacevalues"), builder.environment());
					}
					// In the server's working directory, the stored command is prefixed with that
					// directory, as on the Windows path.
					if(dirToExec.trim().equals(System.getProperty("user.dir").trim()))
					{
						line = dirToExec+File.separator+line;
					}
					// sc is "sh " here, so sh -c starts a second sh. For "backup.sh $MONITORNAME"
					// in the working directory, the line is "sh <dir>/backup.sh ${AM_TAG_10}".
					cmdArray[2] = sc+line;
					p = builder.command(cmdArray).start();
				}

				//print the error output of the process
				drainStream(p.getErrorStream(), true);
				// Both output streams are read on their own threads so the child cannot stall on a
				// full pipe. Standard error is printed and standard output is discarded.
				drainStream(p.getInputStream(), false);

				// The poll interval is timeout*1000/13 ms, capped at 100. A 5 s timeout gives 384,
				// so 100 ms; a 1 s timeout gives 76 ms. A timeout of 0 gives 0, so total_time
				// never grows and the loop polls until the process exits.
				int n1 = ((timeout * 1000 )/13);
				int n = (n1 >= 100) ? 100 : n1;
				Thread.sleep(n);
				int total_time = 0;
				int exitCode=-1;
				boolean timedout = true;
				// exitValue throws IllegalThreadStateException while the process is still running.
				// Here that means wait one interval and count it toward the timeout.
				while(total_time <= (timeout*1000))
				{
					try
					{
						exitCode = p.exitValue();
						System.out.println("the exitCode:" +exitCode );
						timedout = false;
						break;
					}
					catch(IllegalThreadStateException ite)
					{
						Thread.sleep(n);
						total_time += n;
					}
					catch(Exception exc2)
					{
						exc2.printStackTrace();
					}
				} // End of while

				// On timeout the process is destroyed and only "message" is set.
				if(timedout)
				{
						p.destroy();
						result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout",new String[]{""+timeout}));
						AMLog.debug("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout",new String[]{""+timeout}));
				}
				else
				{
						result.put("success", "true");
						result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + exitCode);
						AMLog.debug("FAULT --> Action executed successfully");
						AMLog.debug("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + exitCode);
				}
				// The program's output is not kept; this key is set to an empty string.
				result.put("execprogramoutput", "");
			} // End of try 
			catch(Exception exc)
			{
				// Any failure while starting or polling the process gives "success" "false" with a
				// generic local-execution message.
				result.put("success", "false");
				result.put("message", FormatUtil.getString("am.webclient.execaction.localexception.text"));
				AMLog.debug("FAULT -->"+FormatUtil.getString("am.webclient.execaction.localexception.text"));
				exc.printStackTrace();
			} // End of catch
		}
		res3.close();
		return result;
	}
	/**
	 * Starts a daemon thread that reads the stream line by line to its end; as a daemon it does
	 * not keep the JVM alive. Lines are printed only when printLines is set, and an IOException
	 * ends the thread quietly.
	 */
	private static void drainStream(final InputStream in, final boolean printLines){
		Thread t = new Thread(){
			public void run(){
				try{
					BufferedReader br = new BufferedReader( new InputStreamReader(in) );
					String line = null;
					while( ( line = br.readLine() ) != null ) {
						if(printLines){
							System.out.println("*************Error*************:"+line);
						}
					}
					br.close();
				}catch(IOException ioe){}
			}
		};
		t.setDaemon(true);
		t.start();
	}
	/**
	 * Returns false only when the first space-separated word of cmd contains no '/' or '\'. A null
	 * or blank command returns true. For example, "/opt/a.sh x" gives true and "ls -l" gives
	 * false.
	 */
	private static boolean shouldAppend(String cmd){
		boolean toreturn = true;
		int temp = 1;
		if(cmd != null){
		StringTokenizer token = new StringTokenizer(cmd," ");
			while(token.hasMoreTokens()){
				if(temp == 1){
					String first = token.nextToken();
					if(first != null){
						if(((first.indexOf("/") != -1) || (first.indexOf("\\") != -1) )){
							toreturn = true;
						}else{
							toreturn = false;
						}
					}
					return toreturn;
				}
				temp ++;
			}
		}else{
			return toreturn;
		}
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
		// Quote state is tracked while copying cmd, because a tag inside single quotes needs the
		// quote closed around it.
		StringBuilder line = new StringBuilder();
		boolean inSingle = false;
		boolean inDouble = false;
		for(int i = 0; i < cmd.length(); i++)
		{
			char c = cmd.charAt(i);
			if(c == '$')
			{
				// The part runs from this $ up to the next $ or the end, so replaceAllDollarTags
				// sees one tag at a time.
				int end = cmd.indexOf('$', i + 1) == -1 ? cmd.length() : cmd.indexOf('$', i + 1);
				String part = cmd.substring(i, end);
				String filled = FaultUtil.replaceAllDollarTags(part, values);
				// An unchanged part, such as a $ that names no alert value, falls through and is
				// copied as shell text.
				if(!filled.equals(part))
				{
					// kept is the length of the common tail of part and filled, capped at
					// part.length() - 2 so the $ and the next character always count as the tag.
					// With "$MONITORNAME is down'" filling to "Web 1 is down'", kept is 9 and the
					// variable holds "Web 1".
					int kept = 0;
					while(kept < filled.length() && kept < part.length() - 2 && filled.charAt(filled.length() - 1 - kept) == part.charAt(part.length() - 1 - kept))
					{
						kept++;
					}
					// The variable is named after the index of the $, so each tag in the line gets
					// its own name.
					env.put("AM_TAG_" + i, filled.substring(0, filled.length() - kept));
					// Inside single quotes, '"$AM_TAG_6"' closes the quote, expands the variable
					// in double quotes, and reopens the quote. For "echo '$MONITORNAME is down'"
					// the line becomes echo ''"$AM_TAG_6"' is down'.
					line.append(inSingle ? "'\"$AM_TAG_" + i + "\"'" : "${AM_TAG_" + i + "}");
					// The loop resumes at the first character of the kept tail. That tail is
					// scanned again as shell text, so its quotes still change the state.
					i = end - kept - 1;
					continue;
				}
			}
			else if(c == '\\' && !inSingle && i + 1 < cmd.length())
			{
				// Outside single quotes, a backslash and the character after it are copied as a
				// pair. Sequences such as "\$" and "\"" are therefore not taken as a tag or a
				// quote.
				line.append(c);
				c = cmd.charAt(++i);
			}
			else if(c == '\'' && !inDouble)
			{
				// A single quote toggles the state only outside double quotes, and a double quote
				// only outside single quotes, as sh reads them.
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
	 * Logs in to the mapped host over a CLI session and runs cd, the command and two status
	 * echoes. It returns the session's output table with the echo values cut to their first line.
	 * The table is empty when the host row, login or connection fails.
	 */
	private static Hashtable executeRemoteAction(String hostid,int actionid,String sc,String cmd,String dirToExec,Hashtable result,int timeout){
		ResultSet rs1 = null;
		Hashtable output = new Hashtable();
		// The password is decoded in the query itself, through DBQueryUtil.decode.
		String hostdetailsquery = "select HOSTNAME,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD,MODE,PROMPT,PORT from AM_SCRIPTHOSTDETAILS  where ID="+hostid;
		try
		{
			rs1 = pool.executeQueryStmt(hostdetailsquery);
			String cmdPrompt = "$";
			if(rs1.next())
			{
				Properties hostProps = new Properties();
				hostProps.setProperty("targetAddress",rs1.getString("HOSTNAME"));//hostname
				hostProps.setProperty("userName",rs1.getString("USERNAME"));//username
				hostProps.setProperty("password",rs1.getString("PASSWORD"));//password
				hostProps.setProperty("prompt", rs1.getString("PROMPT"));//commandprompt
				cmdPrompt = rs1.getString("PROMPT");
				hostProps.setProperty("port", rs1.getString("PORT"));//Port
				hostProps.setProperty("MODE",rs1.getString("MODE"));//Mode
				// Both the login prompt and the password prompt are matched on ":".
				hostProps.setProperty("loginPrompt", ":");
				hostProps.setProperty("passwordPrompt", ":");
				hostProps.setProperty("debug", "true");
				
				String monitoringmode = null;
				monitoringmode = rs1.getString("MODE");

				// Mode SSH_KEY is sent as mode SSH with the key-based flags set.
				if (monitoringmode != null && monitoringmode.equals("SSH_KEY")) {
					String sshPKAuthChecked = "checked";
					monitoringmode = "SSH";
					hostProps.setProperty("SNMPCOMMUNITY","keyBasedAuth" );
					hostProps.setProperty("sshPKAuthChecked",sshPKAuthChecked );
					hostProps.setProperty("MODE","SSH" );
					
				}
				try{
					ArrayList ht = new ArrayList();
					// The list starts with the expected prompt, followed by the commands in the
					// order they run: cd, status, command, status.
					ht.add(cmdPrompt);
					ht.add("cd "+dirToExec);
					ht.add("echo $?");
					ht.add(sc+" "+cmd);//command
					ht.add("echo $?");
					CLISession sess = null;
					try{
						sess = CLITelnetHandler.getInstance().getSession(hostProps);
					}catch (Exception exc) {
                      exc.printStackTrace();
	                    // A login failure, or an "Unable to connect:" message, sets a localized
	                    // message and returns the empty table. Other failures are printed, and the
	                    // script run is still attempted.
	                    if(exc instanceof LoginException ) {
    	                	result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
        	           		return output;
            	        } else if (exc.getMessage() != null && exc.getMessage().indexOf("Unable to connect:") != -1) {
                			result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
							return output;
            	        }
                	}
             		output = CLITelnetHandler.getInstance().getCommandOutputforScript(sess,ht,timeout,"action");
					if(output.get("echo $?")!=null){
						// Only the first line of each echo is kept, trimmed; "0\n$ " becomes "0".
						StringTokenizer st = new StringTokenizer((String)output.get("echo $?"), "\n");
						if (st.hasMoreTokens()) {
							String token = st.nextToken().trim();
							output.put("echo $?",token);
						}
					}
					if(output.get("echo $?1")!=null){
						StringTokenizer st = new StringTokenizer((String)output.get("echo $?1"), "\n");
						if (st.hasMoreTokens()) {
							String token = st.nextToken().trim();
							output.put("echo $?1",token);
						}
					}
					output.put("serversite","remote");
				if(sess!= null){
	 	 			sess.close();
				}
				}catch(Exception e){
					e.printStackTrace();
					}
			}
			try{AMConnectionPool.closeStatement(rs1);}catch(Exception exc){exc.printStackTrace();}
			return output;
		}catch(Exception exc){exc.printStackTrace();}
		return output;
	}




	/**
	 * For each token "$1" to "$7" in tagM, appends one fixed OID with a leading comma to oidStr
	 * and the matching alert value, or "-", to trapArry. The order for $1 to $7 is MONITORNAME,
	 * MONITORTYPE, HOSTNAME, ATTRIBUTE, SEVERITY, DATE, RCAMESSAGE. With trapBool false every
	 * token adds "-", and other tokens add nothing. trapArry is changed in place and returned
	 * under "trapArry", with the OID string under "oidStr".
	 */
	private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool) {
		HashMap trapMap=new HashMap();
		String oidStr = "";
		if(trapBool){
			// With trapBool true, resultValues must be non-null; both callers check this before
			// passing true. For example, tokens "$1" and "$5" add two OIDs and then the monitor
			// name and severity, in that order.
			for(int i=0; i<tagM.length; i++){
			if(tagM[i].equals("$1")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.2";
			trapArry.add(((String)resultValues.get("MONITORNAME")!=null)?(String)resultValues.get("MONITORNAME"):"-");
			}
			if(tagM[i].equals("$2")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.3";
			trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)?(String)resultValues.get("MONITORTYPE"):"-");
			}
			if(tagM[i].equals("$3")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.4";
			trapArry.add(((String)resultValues.get("HOSTNAME")!=null)?(String)resultValues.get("HOSTNAME"):"-");
			}
			if(tagM[i].equals("$4")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.5";
			trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)?(String)resultValues.get("ATTRIBUTE"):"-");
			}
			if(tagM[i].equals("$5")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.6";
			trapArry.add(((String)resultValues.get("SEVERITY")!=null)?(String)resultValues.get("SEVERITY"):"-");
			}
			if(tagM[i].equals("$6")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.7";
			trapArry.add(((String)resultValues.get("DATE")!=null)?(String)resultValues.get("DATE"):"-");
			}
			if(tagM[i].equals("$7")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.8";
			trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)?(String)resultValues.get("RCAMESSAGE"):"-");
			}
			}
		}else{
			for(int i=0; i<tagM.length; i++){
			if(tagM[i].equals("$1")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.2";
			trapArry.add("-");
			}
			if(tagM[i].equals("$2")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.3";
			trapArry.add("-");
			}
			if(tagM[i].equals("$3")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.4";
			trapArry.add("-");
			}
			if(tagM[i].equals("$4")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.5";
			trapArry.add("-");
			}
			if(tagM[i].equals("$5")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.6";
			trapArry.add("-");
			}
			if(tagM[i].equals("$6")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.7";
			trapArry.add("-");
			}
			if(tagM[i].equals("$7")){
			oidStr = oidStr+","+".1.3.6.1.4.1.2162.1.1.2.8";
			trapArry.add("-");
			}
			}
		}
		trapMap.put("trapArry", trapArry);
		trapMap.put("oidStr", oidStr);
		return trapMap;
	}

	/**
	 * Sends an SNMP v1 trap for the action row. The OID list is OBJECTID plus the appended OIDs,
	 * and the value list is VARBINDS split at commas plus the appended values. The pairs line up
	 * when OBJECTID has as many entries as VARBINDS has comma parts. Action id -1 is the global
	 * trap, which reads its values from the "...GTrap" keys.
	 */
	private static Hashtable sendV1Trap(int actionID, Hashtable result) throws SQLException, Exception
	{
		long agentuptime = 0;
		try{
		Class AMServerFramework= Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
		// The server start time is read by reflection. If that fails, agentuptime stays 0 and the
		// uptime below counts from the epoch.
		agentuptime = AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
		}catch(Exception e){System.out.println("Error is getting system start up time");e.printStackTrace();}

		// Uptime is in hundredths of a second, the unit of SNMP time ticks. A server started 60
		// 000 ms ago gives 6000.
		long upTime = (System.currentTimeMillis() - agentuptime) / 10L;

		String query = "select DESTINATIONHOST,DESTINATIONPORT,COMMUNITY,GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION where AM_V1_TRAPACTION.ID="+actionID;

		ResultSet res4 = pool.executeQueryStmt(query);
		try{
		if(res4.next())
		{
			TrapSender trapSender = new TrapSender();
			AMLog.debug("FAULT --> v1Trap action");
			int messageFormat = res4.getInt(10);
			String[] arr = null;
			ArrayList<String> trapArry = new ArrayList<String>();
			HashMap resultValues = (HashMap)result.get("replacevalues");
				// The VARBINDS parts come first in the value list, ahead of the alert values
				// appended below.
				trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
				String tagString = res4.getString(8);
				String oidStr = "";
				String[] tagM = tagString.split(" ");
				int count = 7;
				boolean tagBoolean = false;
				// A VARBINDS text that starts with $ but with none of the named tags, such as "$1
				// $5", is read as positional tags and handled by createTrapArray. Otherwise all
				// seven alert values are appended.
				if(tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){ //NO I18N
					tagBoolean = true;
					count = tagM.length;
				}

				if(result.get("replacevalues") != null)
				{
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, true);
						trapArry = (ArrayList)trapMap.get("trapArry");
						oidStr = (String)trapMap.get("oidStr");
					}else{
						// This fixed list of seven OIDs pairs with the seven values appended
						// below, in the same order.
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
						trapArry.add(((String)resultValues.get("MONITORNAME")!=null)?(String)resultValues.get("MONITORNAME"):"-");
						trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)?(String)resultValues.get("MONITORTYPE"):"-");
						trapArry.add(((String)resultValues.get("HOSTNAME")!=null)?(String)resultValues.get("HOSTNAME"):"-");
						trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)?(String)resultValues.get("ATTRIBUTE"):"-");
						trapArry.add(((String)resultValues.get("SEVERITY")!=null)?(String)resultValues.get("SEVERITY"):"-");
						trapArry.add(((String)resultValues.get("DATE")!=null)?(String)resultValues.get("DATE"):"-");
						trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)?(String)resultValues.get("RCAMESSAGE"):"-");
					}

					// Once the list is built, each entry has its tags filled. For MESSAGEFORMAT 1,
					// its HTML is also cut by removeHTMLTags.
					arr = trapArry.toArray(new String[0]);
					for(int i=0; i<arr.length; i++)
					{
						arr[i] = FaultUtil.replaceAllDollarTags(arr[i],(HashMap)result.get("replacevalues"));
						if ( messageFormat == 1 ){
							arr[i] = removeHTMLTags(arr[i]);
						}
					}
				}
				else
				{
					// Without alert values the list keeps the same shape with "-" placeholders,
					// and no tags are filled.
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, false);
						trapArry = (ArrayList)trapMap.get("trapArry");
						oidStr = (String)trapMap.get("oidStr");
					}else{
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
						for(int i=0; i<7; i++)
						trapArry.add("-");
					}
					arr = trapArry.toArray(new String[0]);
				}
			try{
			// The global trap needs a row with id -1 in the trap table and is sent only when
			// "messageGTrap" was set. Its eight values, a heading plus the seven alert fields,
			// pair with OBJECTID and the seven fixed OIDs.
			if(actionID == -1){
				try{
				String temp = (String)result.get("messageGTrap");
				ArrayList<String> globalArry = new ArrayList<String>();
				globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[]{OEMUtil.getOEMString("product.name")}));
				globalArry.add((String)result.get("monNameGTrap"));
				globalArry.add((String)result.get("typeGTrap"));
				globalArry.add((String)result.get("hostGTrap"));
				globalArry.add((String)result.get("attributedispGTrap"));
				globalArry.add((String)result.get("severityGTrap"));
				globalArry.add((String)result.get("alertTimeGTrap"));
				globalArry.add((String)result.get("messageGTrap"));
				String[] globalStArr = globalArry.toArray(new String[0]);


				if(temp != null){
					boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7), getArray(res4.getString(9)+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"), res4.getString(6), InetAddress.getLocalHost().getHostName(), res4.getString(4), res4.getString(5), upTime , globalStArr);
					AMLog.debug("GlobalV1Trap-->success"+globalArry);
					result.put("success", ""+status);
				}
				}catch(Exception ex){ex.printStackTrace();}
			}else if(actionID != -1){
			// The agent address is this machine's host name. GENERICTYPE and SPECIFICTYPE come
			// from columns 4 and 5.
			boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7), getArray(res4.getString(9)+oidStr), res4.getString(6), InetAddress.getLocalHost().getHostName(), res4.getString(4), res4.getString(5), upTime, arr);
					AMLog.debug("SNMPV1Trap-->success"+trapArry);		
					// "success" carries the sender's boolean as text. When sending throws, the
					// exception is only printed and the key is left unset.
					result.put("success", ""+status);
			}
			}catch(Exception e){e.printStackTrace();}
		}
		}catch(Exception ex){ex.printStackTrace();}
		AMConnectionPool.closeStatement(res4);
                return result;
	}

	/**
	 * Works like sendV1Trap, including the positional tags and the global id -1 path. The
	 * differences: it sends a v2c trap with SNMPTRAPOID, and it uses a fixed uptime of 10000
	 * instead of the server's.
	 */
	private static Hashtable sendV2Trap(int actionID, Hashtable result) throws SQLException, Exception
	{
		long upTime=10000;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,COMMUNITY,SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION where AM_V2_TRAPACTION.ID="+actionID;

		ResultSet res5 = pool.executeQueryStmt(query);
		if(res5.next())
		{
			TrapSender trapSender = new TrapSender();
			AMLog.debug("FAULT --> v2Trap action");

			String mess = res5.getString(6);
			int messageFormat = res5.getInt(8);
			String[] v2arr = null;
			HashMap resultValues = (HashMap)result.get("replacevalues");

				ArrayList<String> trapArry = new ArrayList<String>();
				trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
				String tagString = res5.getString(6);
				String oidStr = "";
				String[] tagM = tagString.split(" ");
				int count = 7;
				boolean tagBoolean = false;
				if(tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){ //NO I18N
					tagBoolean = true;
					count = tagM.length;
				}


				if(result.get("replacevalues") != null)
				{
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, true);
						trapArry = (ArrayList)trapMap.get("trapArry");
						oidStr = (String)trapMap.get("oidStr");
					}else{
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
						trapArry.add(((String)resultValues.get("MONITORNAME")!=null)?(String)resultValues.get("MONITORNAME"):"-");
						trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)?(String)resultValues.get("MONITORTYPE"):"-");
						trapArry.add(((String)resultValues.get("HOSTNAME")!=null)?(String)resultValues.get("HOSTNAME"):"-");
						trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)?(String)resultValues.get("ATTRIBUTE"):"-");
						trapArry.add(((String)resultValues.get("SEVERITY")!=null)?(String)resultValues.get("SEVERITY"):"-");
						trapArry.add(((String)resultValues.get("DATE")!=null)?(String)resultValues.get("DATE"):"-");
						trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)?(String)resultValues.get("RCAMESSAGE"):"-");
					}

					v2arr = trapArry.toArray(new String[0]);

					for(int j=0; j<v2arr.length; j++)
					{
						v2arr[j] = FaultUtil.replaceAllDollarTags(v2arr[j],(HashMap)result.get("replacevalues"));
						if ( messageFormat == 1){
							v2arr[j] = removeHTMLTags(v2arr[j]);
						}
					}
				}
				else
				{
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, false);
						trapArry = (ArrayList)trapMap.get("trapArry");
						oidStr = (String)trapMap.get("oidStr");
					}else{
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
						for(int i=0; i<7; i++)
						trapArry.add("-");
					}
					v2arr = trapArry.toArray(new String[0]);
				}

				if(actionID == -1){
					try{
					String temp = (String)result.get("messageGTrap");
					ArrayList<String> globalArry = new ArrayList<String>();
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[]{OEMUtil.getOEMString("product.name")}));
					globalArry.add((String)result.get("monNameGTrap"));
					globalArry.add((String)result.get("typeGTrap"));
					globalArry.add((String)result.get("hostGTrap"));
					globalArry.add((String)result.get("attributedispGTrap"));
					globalArry.add((String)result.get("severityGTrap"));
					globalArry.add((String)result.get("alertTimeGTrap"));
					globalArry.add((String)result.get("messageGTrap"));
					String[] globalStArr = globalArry.toArray(new String[0]);

					if(temp != null){
						boolean status = trapSender.sendV2CTrap(res5.getString(1), res5.getInt(2), res5.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5), getArray(res5.getString(7)+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"), upTime, res5.getString(4), globalStArr );
						AMLog.debug("GlobalV2cTrap-->success"+globalArry);
						result.put("success", ""+status);
					}
					}catch(Exception ex){ex.printStackTrace();}
				}
				else if(actionID != -1){
					boolean status = trapSender.sendV2CTrap(res5.getString(1), res5.getInt(2), res5.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5), getArray(res5.getString(7)+oidStr), upTime, res5.getString(4), v2arr );
					AMLog.debug("SNMPV2CTrap-->success"+trapArry);
					result.put("success", ""+status);
				}
		}
		AMConnectionPool.closeStatement(res5);
                return result;
	}

	/**
	 * Sends a v3 trap whose values are the VARBINDS parts, plus all seven alert values when
	 * replace values exist, whatever VARBINDS holds. They pair with OBJECTID and the seven fixed
	 * OIDs, and action id -1 takes this same path. The v3 protocol and key columns are passed
	 * after the values.
	 */
	private static Hashtable sendV3Trap(int actionID, Hashtable result) throws SQLException, Exception
	{
		long upTime=10000;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,COMMUNITY,SNMPTRAPOID,USER,PRIVPASWORD,AUTHPROTOCOL,AUTHPASSWORD,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="+actionID;

		ResultSet res6 = pool.executeQueryStmt(query);
		if(res6.next())
		{
			TrapSender trapSender = new TrapSender();
			AMLog.debug("FAULT --> v3Trap action");

			String mess = res6.getString(11);
			int messageFormat = res6.getInt(13);
			// Without replace values, the array is just the VARBINDS parts, with no tags filled.
			String[] v3arr = getArray(mess);
			if(result.get("replacevalues") != null)
			{
				HashMap resultValues = (HashMap)result.get("replacevalues");

					ArrayList<String> trapArry = new ArrayList<String>();
					trapArry.addAll(Arrays.asList(getArray(mess)));
					trapArry.add(((String)resultValues.get("MONITORNAME")!=null)?(String)resultValues.get("MONITORNAME"):"-");
					trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)?(String)resultValues.get("MONITORTYPE"):"-");
					trapArry.add(((String)resultValues.get("HOSTNAME")!=null)?(String)resultValues.get("HOSTNAME"):"-");
					trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)?(String)resultValues.get("ATTRIBUTE"):"-");
					trapArry.add(((String)resultValues.get("SEVERITY")!=null)?(String)resultValues.get("SEVERITY"):"-");
					trapArry.add(((String)resultValues.get("DATE")!=null)?(String)resultValues.get("DATE"):"-");
					trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)?(String)resultValues.get("RCAMESSAGE"):"-");

					v3arr = trapArry.toArray(new String[0]);
				for(int k=0; k<v3arr.length; k++)
				{
					v3arr[k] = FaultUtil.replaceAllDollarTags(v3arr[k],(HashMap)result.get("replacevalues"));
					if ( messageFormat == 1 ){
						v3arr[k] = removeHTMLTags(v3arr[k]);
					}
				}
			}

			boolean status = trapSender.sendV3Trap(res6.getString(1), res6.getInt(2), res6.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res6.getString(10), getArray(res6.getString(12)+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"), upTime, res6.getString(4), v3arr , "1234",  res6.getString(7),  res6.getString(8), res6.getString(6), res6.getString(9));
			result.put("success", ""+status);
		}
		AMConnectionPool.closeStatement(res6);
                return result;
	}
	
	/**
	 * Turns <br> into newlines, then drops everything from the last "<a" on. For example,
	 * "Down<br>See <a href=x>details</a>" becomes "Down\nSee ".
	 */
	public static String removeHTMLTags(String message ){
		message = replaceBr(message);
		if ( message.indexOf("<a") != -1 ) {
			message = message.substring(0,message.lastIndexOf("<a"));
		}
		return message;
	}
	/**
	 * Runs the MBean operation action of the given id, optionally with the selected argument values.
	 */
	public static Hashtable executeMBeanOperationAction(int actionID,String[] selectedValues)throws SQLException
	{
		// Reads the profile name so the result matches what executeAction builds, though
		// "actiontype" is not set. With no profile row, the operation still runs without a name.
		String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = " + actionID;
		ResultSet nametyperesult = pool.executeQueryStmt(query);
		Hashtable result = new Hashtable();
		if(nametyperesult.next())
		{
			String name = nametyperesult.getString(1);
			result.put("name", name);
		}
		AMConnectionPool.closeStatement(nametyperesult);
		return executeMBeanOperationAction(actionID, result,selectedValues);
	}

	/**
	 * Invokes the configured MBean operation and records the outcome in result.
	 */
	private static Hashtable executeMBeanOperationAction(int actionID, Hashtable result,String[] selectedValues)throws SQLException
	{
		// The data-collection group's name serves as the MBean name, and the resource's type picks
		// the JMX helper below.
		String query = "select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION where AM_ACTIONPROFILE.ID ="+actionID+" AND AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";

		Object[] argValuesArr = null;
		String[] argTypesArr = null;
		ResultSet res4 = pool.executeQueryStmt(query);
		if(res4.next())
		{
			String actionName = res4.getString(1);
			int resourceID=res4.getInt(2);
			String mBeanName = res4.getString(3);
			String operationName = res4.getString(4);
			int argsCount = res4.getInt(5);
			String resType = res4.getString(6);
			if(argsCount > 0)
			{
			ResultSet res5 = null;
			try
			{
				// MAX(VALUE) with GROUP BY keeps one stored value per argument index and type.
				String operationDetailsQuery = "select ARGINDEX,ARGTYPE,MAX(VALUE) from AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES where AM_MBEANOPERATIONACTION.ID="+actionID+" and AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID and AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID group by ARGINDEX,ARGTYPE";
				System.out.println("operationDetailsQuery======"+operationDetailsQuery);
				res5 = pool.executeQueryStmt(operationDetailsQuery);
				ArrayList argValues = null;
				ArrayList argTypes = null;
				while(res5.next())
				{
					if(argValues == null)
					{
						argValues = new ArrayList();
					}
					if(argTypes == null)
					{
						argTypes = new ArrayList();
					}
					int argIndex = res5.getInt(1);
					String argType = res5.getString(2);
					Object value =  null;
					if(selectedValues==null)
					{
						value =  res5.getString(3);
					}
					else
					{
						// Values the user picked replace the stored ones. ARGINDEX is 1-based, so
						// index 1 reads selectedValues[0].
						value = selectedValues[argIndex - 1];
					}
					
					// The text "null" stands for a null argument.
					if(value.equals("null")){
						value = null;
					}
					
					if ( result.get("replacevalues") != null) {
						value = FaultUtil.replaceAllDollarTags((String)value,(HashMap)result.get("replacevalues"));
					}
					// Known wrapper and primitive names are parsed from the text. For primitives,
					// X.class.toString() yields the bare name, such as "int". Any other type, such
					// as a String, passes through as text. Boolean parsing gives false for
					// anything but "true", while the number types throw NumberFormatException on
					// bad text.
					if(argType.equals("java.lang.Boolean"))
					{
						value = new Boolean((String)value);
					}
					else if(argType.equals("boolean"))
					{
						argType = boolean.class.toString();
						value = new Boolean((String)value);
					}
					else if(argType.equals("java.lang.Integer"))
					{
						value = new Integer((String)value);
					}
					else if(argType.equals("int"))
					{
						argType = int.class.toString();
						value = new Integer((String)value);
					}
					else if(argType.equals("java.lang.Long"))
					{
						value = new Long((String)value);
					}
					else if(argType.equals("long"))
					{
						argType = long.class.toString();
						value = new Long((String)value);
					}
					else if(argType.equals("java.lang.Double"))
					{
						value = new Double((String)value);
					}
					else if(argType.equals("double"))
					{
						argType = double.class.toString();
						value = new Double((String)value);
					}
					else if(argType.equals("java.lang.Float"))
					{
						value = new Float((String)value);
					}
					else if(argType.equals("float"))
					{
						argType = float.class.toString();
						value = new Float((String)value);
					}
					argValues.add(value);
					argTypes.add(argType);
				}
				AMConnectionPool.closeStatement(res5);
				// When ARGSCOUNT is positive but no rows come back, the arrays stay null and the
				// operation is invoked without arguments.
				if(argValues != null)
				{
					argValuesArr = new Object[argValues.size()];
					argTypesArr = new String[argTypes.size()];
					for(int i = 0; i < argValues.size(); i++)
					{
						argValuesArr[i] = argValues.get(i);
						argTypesArr[i] = (String)argTypes.get(i);
					}
				}
			}
			catch(NumberFormatException nex)
			{
				// A parse failure closes both result sets and returns "false" with the parser's
				// message.
				result.put("success", "false");
				result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanparsingerror") + nex.getMessage());
				AMConnectionPool.closeStatement(res5);
				AMConnectionPool.closeStatement(res4);
				return result;
			}
			}//end if argscount
			// The helper class is loaded by name and cast to CAMJMXUtilInterface. Resources of
			// type JMX1.2-MX4J-RMI use the JMX 1.2 helper.
			String className = "com.adventnet.appmanager.cam.CAMJMXUtil";

			if(resType.equals("JMX1.2-MX4J-RMI"))
			{
				className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";
			}
			Object retVal = null;

			try
			{
				CAMJMXUtilInterface camObj = (CAMJMXUtilInterface)Class.forName(className).newInstance();
				retVal = camObj.invokeMBeansOperations(resourceID, mBeanName, operationName, argValuesArr, argTypesArr);
				AMLog.debug("FAULT -->Executing mbean operation .."+actionName+" and .."+result);
				// A returned value is appended to a localized prefix. A null return is reported
				// with the void-operation text.
				if(retVal != null)
				{
					retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn")+ retVal;
				}
				else
				{
					retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
				}
				result.put("success", "true");
				result.put("message", retVal);

			}
			catch(Exception ee)
			{
				// Any failure while loading the helper or invoking the operation gives "false"
				// with the operation name and the exception's message.
				result.put("success", "false");
				result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") +  operationName + " - " + ee.getMessage());
				AMConnectionPool.closeStatement(res4);
				return result;
			}
			AMLog.debug("FAULT -->Executing mbean operation .."+actionName+" and .."+result);
			result.put("success", "true");
		}
		AMConnectionPool.closeStatement(res4);
                return result;
	}

	/**
	 * Splits at commas with StringTokenizer, which skips empty parts, so "a,,b" gives two entries.
	 * A null input throws.
	 */
	private static String[] getArray(String fromDB)
	{
		StringTokenizer tokenizer = new StringTokenizer(fromDB,",");
		String oneToken;
		String[] varbinds = new String[tokenizer.countTokens()];
		int i = 0;
		while(tokenizer.hasMoreElements())
		{
			oneToken = tokenizer.nextToken();
			varbinds[i] = oneToken;
			i++;
		}
		return varbinds;

	}
	/**
	 * An alert time of -1 makes the alert side read the time from the Alert table.
	 */
	public static void executeAction(int resID, int attributeID, int severity, String message) throws Exception
	{
		executeAction(resID, attributeID, severity, message, -1);
	}

	/**
	 * Alert-side entry. It sends the global trap when enabled and records the alert time. Then,
	 * when actions are enabled, it walks every action mapped to this resource, attribute and
	 * severity. For each one it collects the dollar-tag values, builds the texts the action type
	 * needs into a fresh table, and calls executeAction(actionID, table). An "_actionstatus" of
	 * "0" for the resource stops the whole walk.
	 */
	public static void executeAction(int resID, int attributeID, int severity, String message, long alertModTime) throws Exception
	{
	/*global trap*/
	Hashtable resultGlobalHash= new Hashtable();
	// Global traps go out before the per-action work, whether or not actions are enabled.
	if(Constants.getGlobalV1Trap().equals("enable") || Constants.getGlobalV2Trap().equals("enable")){
	String gbltype="";
	// The resource row and the attribute row are read by their ids, not joined, which gives one
	// row when both exist.
	String queryGlobal = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME resdispname,AM_ManagedObject.TYPE type, AM_ManagedObject.TYPE restype,AM_ATTRIBUTES.DISPLAYNAME attrdispname,AM_ATTRIBUTES.TYPE attrtype from AM_ManagedObject,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID='"+resID+"' and AM_ATTRIBUTES.ATTRIBUTEID='"+attributeID+"'";
		
				ResultSet resultGlobal = null;
				try{
					resultGlobal = pool.executeQueryStmt(queryGlobal);
					if(resultGlobal.next()){
					resultGlobalHash.put("messageGTrap",message);
					resultGlobalHash.put("monNameGTrap",resultGlobal.getString("resdispname"));
					gbltype = resultGlobal.getString("type");
					// Monitor groups, type "hai", are named with a localized label rather than the
					// raw type.
					if(gbltype.equalsIgnoreCase("hai")){gbltype = FormatUtil.getString("am.webclient.mg.type");}
					else{gbltype = resultGlobal.getString("type");}
					resultGlobalHash.put("typeGTrap",gbltype);
					resultGlobalHash.put("hostGTrap",resultGlobal.getString("resname"));
					Date dGtrap = new Date(alertModTime);
					SimpleDateFormat sdfGTrap = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
					resultGlobalHash.put("alertTimeGTrap",sdfGTrap.format(dGtrap));
					// Severity 1 means Down for attribute type 1 and Critical otherwise; 4 means
					// Warning; 5 means Up or Clear by the same rule. Any other number stays as its
					// digits.
					String alarmStatus=""+severity;
					if(severity == 1){
						if(resultGlobal.getString("attrtype").equals("1")){
							alarmStatus = "Down";
					}else{
							alarmStatus = "Critical";
					}
					}else if(severity == 4){
						alarmStatus = "Warning";
					}else if(severity == 5){
						if(resultGlobal.getString("attrtype").equals("1")){
							alarmStatus = "Up";
						}else{
							alarmStatus = "Clear";
					}
				}
				resultGlobalHash.put("severityGTrap",alarmStatus);
				resultGlobalHash.put("attributedispGTrap",resultGlobal.getString("attrdispname"));
			}
			}catch(Exception exx){exx.printStackTrace();}
				finally{if(resultGlobal != null){resultGlobal.close();}}
				// Lookup failures above are only printed, and the trap call still runs. With both
				// versions enabled only v1 is sent. Both senders send nothing when "messageGTrap"
				// was never set.
				if(Constants.getGlobalV1Trap().equals("enable")){
					sendV1Trap(-1,resultGlobalHash);
				}else if(Constants.getGlobalV2Trap().equals("enable")){
					sendV2Trap(-1,resultGlobalHash);
				}
			}
	/*global trap*/
		boolean issnapshot = false;

		String monitorName = "";
		ArrayList tempList = new ArrayList();
		tempList.add(resID+"");
		Properties tempProp = new Properties();
		// The alert time is recorded before the enabled check, so it updates even when actions are
		// off.
		AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());

		if(FaultUtil.ACTIONS_ENABLED)
		{
			String alarmMessage = null;			
			// When the text contains "Resource not available.", that many leading characters are
			// dropped. For example, "Resource not available. Host down" gives " Host down<br>".
			if (message.indexOf("Resource not available.") != -1) {
				alarmMessage = message.substring("Resource not available.".length()) + "<br>";
			}
			else {
				alarmMessage = message + "<br>";
			}

			// One map serves every mapped action. Keys set for one row, such as the chart images,
			// stay for the rows after it unless overwritten.
			HashMap dollarValues = new HashMap(11);
			ArrayList monitorGroup = new ArrayList();
			try
			{
				// Monitor groups are collected once; a failure leaves the list empty.
				Hashtable mgs = FaultUtil.getAdminAssociatedMG(String.valueOf(resID));
				Enumeration e = mgs.elements();
				while(e.hasMoreElements())
				{
					monitorGroup.add(e.nextElement());
				}
			}
			catch(Exception ex)
			{
			}

			dollarValues.put("MONITORGROUP", monitorGroup);

			// There is one row per action mapped to this resource, attribute and severity,
			// carrying the action's type from AM_ACTIONPROFILE.
			String query = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME resdispname,AM_ManagedObject.TYPE type,AM_ATTRIBUTES.DISPLAYNAME attrdispname, AM_ATTRIBUTES.TYPE attrtype, AM_ATTRIBUTEACTIONMAPPER.ACTIONID actionid,AM_ACTIONPROFILE.TYPE actiontype,AM_ManagedObject.TYPE restype from AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES, AM_ManagedObject,AM_ACTIONPROFILE  where AM_ATTRIBUTEACTIONMAPPER. ID="+resID+"  and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE = "+attributeID+" and AM_ATTRIBUTEACTIONMAPPER.SEVERITY ="+severity+" and AM_ATTRIBUTEACTIONMAPPER. ID=AM_ManagedObject.RESOURCEID and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID";

			ResultSet result = pool.executeQueryStmt(query);
			try{
			while(result.next())
			{

				monitorName = result.getString("resdispname");
				dollarValues.put("ATTRIBUTE", FaultUtil.getString(result.getString("attrdispname")));
				dollarValues.put("SEVERITYASNUMBER",""+severity);
				dollarValues.put("RCAMESSAGE",getRCAMessage(message));
				
				String sevAsString = "";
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
				dollarValues.put("SEVERITY", sevAsString);
				String resourceType = result.getString("restype");
				String hostName = null;
				// URL monitors expose their URL as $URL. Monitors and sequences also take HOSTNAME
				// and HOSTIP from their non-group parent.
				if ( resourceType.equals("UrlMonitor") || resourceType.equals("UrlEle")  || resourceType.equals("UrlSeq")) {
					dollarValues.put("URL", result.getString("resname"));
					if ( resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq") ) {
						String tempQuery = "select AM_ManagedObject.RESOURCENAME NAME,TARGETADDRESS IPADD from AM_PARENTCHILDMAPPER,AM_ManagedObject,CollectData where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+resID+" and TYPE !='HAI' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME";
						ResultSet tempResult = pool.executeQueryStmt(tempQuery);
						if(tempResult.next()) {
							dollarValues.put("HOSTNAME", tempResult.getString("NAME"));
							dollarValues.put("HOSTIP",tempResult.getString("IPADD"));
						}
						AMConnectionPool.closeStatement(tempResult);
					}
				}

				dollarValues.put("MONITORTYPE", resourceType);
				// For these server types, the host name and port come from InetService.
				if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server" ) || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server")  || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") || resourceType.equals("TELNET") || resourceType.equals("Exchange-server") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server")){
					String q = "select InetService.TARGETNAME HOST, InetService.TARGETADDRESS HOSTIP, portno PORT from AM_ManagedObject,InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID="+resID;
					ResultSet r = pool.executeQueryStmt(q);
					if(r.next()){
						hostName = r.getString("HOST");
						dollarValues.put("PORT", r.getInt("PORT")+"");
					}

					// A Critical or Warning on attribute type 2 asks for a server snapshot. The
					// charts are drawn only when a host name was found.
					if(result.getInt("attrtype") == 2 && sevAsString != null && (sevAsString.equals("Critical") || sevAsString.equals("Warning"))) {
						issnapshot = true;
					if(hostName != null) {
						try {
						// One chart object is reused for the CPU, memory and disk images, each
						// drawn after setting its value.
						DialChartSupport cm = new DialChartSupport();
						ChartInfo cinfo = new ChartInfo();
						RepairTables rt = new RepairTables();
						Properties server = RepairTables.getValuesForHost(hostName);
						String cpuvalue = server.getProperty("cpuvalue");
						String memvalue = server.getProperty("memvalue");
						String diskvalue = server.getProperty("diskvalue");
						if(cpuvalue!=null) {
						cm.setValue(Long.parseLong(cpuvalue));
						cinfo.setDataSet(cm);
						cinfo.setHeight("90");
						cinfo.setWidth("109");
						String cpuimage = cinfo.getCustomMeterChartAsJPG();
						dollarValues.put("cpuimage",cpuimage);
						}
						if(memvalue!=null) {
						cm.setValue(Long.parseLong(memvalue));
						cinfo.setDataSet(cm);
						cinfo.setHeight("90");
						cinfo.setWidth("109");
						String memimage = cinfo.getCustomMeterChartAsJPG();
						dollarValues.put("memimage",memimage);
						}
						// A disk value of -1 means no data and skips the disk chart. A null or
						// non-numeric value throws instead; the catch below prints it, and the
						// three values are not stored.
						if(Integer.parseInt(diskvalue) != -1) {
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
						}catch (Exception ed) {
						ed.printStackTrace();
						}
					}
				}
				AMConnectionPool.closeStatement(r);
				}
				else if(!resourceType.equals("Custom-Application") && !resourceType.equals("UrlMonitor") && !resourceType.equals("UrlSeq") && resourceType.equals("Service")){
					// The test above reduces to resourceType being "Service". It supplies the
					// service name and resource id that executeProgram's restart command reads.
					dollarValues.put("servicename", result.getString("resname"));
					dollarValues.put("resourceid", String.valueOf(resID));
				}
				// These types take OBJECTNAME and OID from their data-collection group and
				// attribute.
				if(resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SAP-CCMS") ){
					String tq = "select AM_CAM_DC_GROUPS.GROUPNAME OBJNAME,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME OID from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and RESOURCEID="+resID+" and ATTRIBUTEID="+attributeID;
					ResultSet t = pool.executeQueryStmt(tq);
					if(t.next()){
						dollarValues.put("OBJECTNAME",t.getString("OBJNAME"));
						dollarValues.put("OID",t.getString("OID"));
					}
					AMConnectionPool.closeStatement(t);	
				}

				tempProp = FaultUtil.getMonitorName(tempList, true);
				Map hostNameIpProp = new HashMap();
				try{
					// An action status of "0" closes the rows and returns, so no later mapped
					// action runs for this alert either.
					if(tempProp.get(tempList.get(0)+"_actionstatus")!=null){
						String actionstatus = (String)tempProp.get(tempList.get(0)+"_actionstatus");
						if(actionstatus!=null && actionstatus.equals("0")){
							System.out.println("The Actions are disabled for resourceid_attribute :"+resID+"_"+attributeID);
							AMConnectionPool.closeStatement(result);
							return;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(tempProp.get(tempList.get(0)) != null)
				{
					try{
					// The monitor's name and its host name and IP come from this map and override
					// the values found above.
					hostNameIpProp = (Map)tempProp.get(tempList.get(0));
					monitorName = (String)hostNameIpProp.get(tempList.get(0));	
					String dollarHostName = (String) hostNameIpProp.get("HOSTNAME");
					String dollarHostIp = (String) hostNameIpProp.get("HOSTIP");
					if(dollarHostName != null) {
						dollarValues.put("HOSTNAME",dollarHostName);
					}
					if(dollarHostIp != null) {
						dollarValues.put("HOSTIP",dollarHostIp);
					}					
				}catch(Exception e){}
				}

				int actionID = result.getInt("actionid");
				int actionType = result.getInt("actiontype");
				Hashtable table = new Hashtable();
				// Mail and the three JVM request types get an HTML text, a plain text and a short
				// text. The JVM types pass THREADDUMP_ACTION as aType, so their HTML keeps the
				// ~threaddumpinfo~ placeholder.
				if(actionType == EMAIL_ACTION || actionType == THREADDUMP_ACTION || actionType == HEAPDUMP_ACTION || actionType == PERFORMGC_ACTION)
				{
					String htmlmessage = null;
					if ( actionType != THREADDUMP_ACTION && actionType != HEAPDUMP_ACTION && actionType != PERFORMGC_ACTION ) {
						 htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),
							       result.getString("resname"),
								result.getString("resdispname"),
								result.getString("attrdispname"),
								alarmMessage,0,result.getString("type"),resID);
					} else {
						 htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),
							       result.getString("resname"),
								result.getString("resdispname"),
								result.getString("attrdispname"),
								alarmMessage,0,result.getString("type"),resID,THREADDUMP_ACTION);						
					}
					// The ServerSnapshot setting defaults to true when no row exists. A null value
					// turns inline images off.
					boolean isInline = true;
					try {
					String inlinequery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='ServerSnapshot'";
					String val = "true";
					ResultSet set = pool.executeQueryStmt(inlinequery);
					if ( set.next() ) {
						val = set.getString("VALUE");
                    }
					if ( val != null && val.equalsIgnoreCase("true") ) {
						isInline = true;
					}
					else {
						isInline = false;
					}
					AMConnectionPool.closeStatement(set);
					}catch(Exception ex) {
						ex.printStackTrace();
					}

					// The snapshot table refers to the images by content id, and the images go
					// into the table under the same keys. executeAction then passes them to
					// sendEMail as its image map.
					if(issnapshot && isInline) {
						String htmltable = "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> <td  bgcolor='#AAAAAA' colspan='4'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"
						+FormatUtil.getString("am.webclient.serversnapshot.heading")+"-"+(String)dollarValues.get("HOSTNAME")+"<b></font></td></tr>";

						if((String)dollarValues.get("cpuvalue") != null) {
							htmltable += "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization")+"-"+(String)dollarValues.get("cpuvalue")+"%<b></font></td>";
						}
						else
							htmltable += "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization")+"</b></font></td>";

						if((String)dollarValues.get("memvalue") != null) {
							htmltable += "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading")+"-"+(String)dollarValues.get("memvalue")+"%</b></font></td>";
						}
						else
							htmltable += "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading")+"</font></b></td>";

						// A disk value of -1 shows the heading without a number.
						if(((String)dollarValues.get("diskvalue") != null) && !((String)dollarValues.get("diskvalue")).equals("-1")) {
							htmltable += "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization")+"-"+(String)dollarValues.get("diskvalue")+"%</b></font></td></tr>";
						}
						else
							htmltable += "<td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization")+"</b></font></td></tr>";

						String cpugraph = (String)dollarValues.get("cpuimage");
						String memgraph = (String)dollarValues.get("memimage");
						String diskgraph = (String)dollarValues.get("diskimage");
						if(cpugraph != null) {
							htmltable += "<tr><td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.part.cpu.logo@adventnet.com\"/></td>";
						}
						else
							htmltable += "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";
					    if(memgraph != null) {
							htmltable += "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.mem.logo@adventnet.com\"/></td>";
							}
						else
                            htmltable += "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";

						if(diskgraph != null) {
							htmltable += "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.disk.logo@adventnet.com\"/></td></tr></table>";
							}
							else
	                        htmltable += "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td></tr></table>";

						htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~",htmltable);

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
						// Without a snapshot, the placeholder is replaced by a space.
						htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~"," ");
					}

					table.put("htmlmessage", htmlmessage);

					// The plain text uses newline line breaks, and index 1 makes getMessage split
					// the root cause at "\n".
					String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),
						result.getString("resname"),
						result.getString("resdispname"),
						result.getString("attrdispname"),
						replaceBr(alarmMessage),1,result.getString("type"));
					table.put("message", message1);

					// The short text is what sendEMail appends to the subject when APPENDMESSAGE
					// is set.
					String shortmessage = getShortMessage(result.getString("resdispname"), result.getString("attrdispname"),result.getInt("attrtype"),severity);
					table.put("shortmessage", shortmessage);

				}
				else if(actionType == SMS_ACTION || actionType == SMSMODEM_ACTION)
				{
					String message1 = getShortMessage(result.getString("resdispname"), result.getString("attrdispname"), result.getInt("attrtype"),severity);
					// With APPEND_FULL_INFO_TO_SMS set, the full plain text replaces the short
					// one.
					if(FaultUtil.APPEND_FULL_INFO_TO_SMS)
					{
						message1 = getMessage(FaultUtil.getDefaultMailTemplate(),
							result.getString("resname"),
							result.getString("resdispname"),
							result.getString("attrdispname"),
							replaceBr(alarmMessage),1);
					}
					table.put("message",message1);
				}
				else if(actionType == TICKET_ACTION)
				{
					String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),
						result.getString("resname"),
						result.getString("resdispname"),
						result.getString("attrdispname"),
				        alarmMessage,0);

					table.put("htmlmessage", htmlmessage);

					String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),
						result.getString("resname"),
						result.getString("resdispname"),
						result.getString("attrdispname"),
						replaceBr(alarmMessage),1);
					table.put("message", message1);
					
					String shortmessage = getShortMessage(result.getString("resdispname"), result.getString("attrdispname"),result.getInt("attrtype"),severity);					
					table.put("shortmessage", shortmessage);
					// resID is boxed to an Integer, the type executeAction reads under "resId".
					// The ticket path uses it for the business-service lookup.
					table.put("resId", resID );
				}
				else if(actionType == EXECQUERY_ACTION)
				{
					String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(),
						result.getString("resname"),
						result.getString("resdispname"),
						result.getString("attrdispname"),
						alarmMessage,0);

					table.put("htmlmessage", htmlmessage);

					String message1 = getMessage(FaultUtil.getDefaultMailTemplate(),
						result.getString("resname"),
						result.getString("resdispname"),
						result.getString("attrdispname"),
						replaceBr(alarmMessage),1);
					table.put("message", message1);

					String shortmessage = getShortMessage(result.getString("resdispname"), result.getString("attrdispname"),result.getInt("attrtype"),severity);
					table.put("shortmessage", shortmessage);
					table.put("resId", resID );
					// alertModTime is boxed to a Long, the type the query-action branch reads
					// under "TTIME". All other action types get no message texts, only the dollar
					// values.
					table.put("TTIME", alertModTime);
				}

				dollarValues.put("MONITORNAME", monitorName);

				Date d = new Date(System.currentTimeMillis());
				
				// A "custom" DateFormat gives MM/dd/yyyy HH:mm:ss; any other setting uses
				// Date.toString().
				String dateformat = DBUtil.getGlobalConfigValue("DateFormat");

				if(dateformat != null && dateformat.equals("custom")) {
				SimpleDateFormat simpledateformat = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
				dollarValues.put("DATE", simpledateformat.format(d));
				}
				else {
				dollarValues.put("DATE", d.toString());
				}

				// Entity ids join resource and attribute with "_", such as "10001_700", to match
				// ANNOTATION and Alert rows.
				String entityId = resID +""+"_"+attributeID+"";

				String pickedBy = "";
				String annotateMessage = "";
				String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where ENTITY='"+entityId+"' order by MODTIME";
			
				ResultSet set = pool.executeQueryStmt(annotationQuery);
				while(set.next())
				{
					String annotatedBy = set.getString("OWNER");
					String annotation = set.getString("ANNOTATION").trim();
					// Only notes containing "Annotation :" are kept, and their first 12
					// characters, the length of that marker, are cut. For example, "Annotation :
					// disk replaced" by admin adds "<br>admin ----->  disk replaced".
					if(annotation.indexOf("Annotation :") != -1)
					{
					annotation = annotation.substring(12,annotation.length());
					String tempNotes = annotatedBy + " -----> " + annotation;
					annotateMessage = annotateMessage + "<br>" + tempNotes;
					}
				}
				set.close();
				dollarValues.put("ANNOTATION", annotateMessage);

				long tempAlertModTime = alertModTime;
				String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='"+entityId+"'";
				ResultSet set2 = pool.executeQueryStmt(modTimeQuery);
				// The alert's MODTIME replaces an alert time of -1 for STATUSFROM, and its owner
				// becomes the TECHNICIAN value.
				if(set2.next())
				{
					if(tempAlertModTime == -1)
                                                tempAlertModTime = set2.getLong("MODTIME");
					if(set2.getString("OWNER") != null)
							pickedBy = set2.getString("OWNER");
				}
				set2.close();

				// JVM requests also get the mail fields of the mail action linked through
				// AM_JREACTIONS. They are put into the same table that reaches triggerThreadDump,
				// and the ids and alert time go into the dollar values.
				if ( actionType == THREADDUMP_ACTION || actionType == HEAPDUMP_ACTION || actionType == PERFORMGC_ACTION ) {

					String htmlmessage = (String)table.get("htmlmessage");
					String message2 = (String)table.get("message");
					String shortMsg = (String) table.get("shortmessage");

					ResultSet res1 = null;
					try
						{
						query = "select EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA where TA.EMAIL_ACTION_ID=EA.ID and TA.ID="+actionID;
							res1 = pool.executeQueryStmt(query);
							if(res1.next())
							{
								String fromAddress = res1.getString("frmaddr");
								String toAddress = res1.getString("toaddr");
								String subject = res1.getString("subj");
								int mailformat = res1.getInt("mailfmt");
								boolean appendmessage = res1.getBoolean("appendmsg");
							if ( shortMsg != null && appendmessage) {
								subject = subject+ " - " +shortMsg;                             
							}
								String mess = res1.getString("mess");
								String ccAddress = "";
								AMLog.debug("FAULT -->Sending Java Actions");
									String htmlMess = res1.getString("mess");
								if(appendmessage)
                                {
								if(message2 != null) {
									mess = FormatUtil.findReplace(message2, "~userinfo~", mess);
								}
								if(htmlmessage != null)
								{
									htmlMess = FormatUtil.findReplace(htmlmessage, "~userinfo~", res1.getString("mess"));
									htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
								}
								}
							if(table.get("replacevalues") != null)
							{
								mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)table.get("replacevalues"));
								htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)table.get("replacevalues"));
								subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)table.get("replacevalues"));
							}

								table.put("fromAddress", fromAddress);
								table.put("toAddress",toAddress);
								table.put("ccAddress",ccAddress);
								table.put("subject",subject);
								table.put("mess",mess);
								table.put("htmlMess",htmlMess);
								table.put("mailformat",mailformat);

						}
						dollarValues.put("resId",String.valueOf(resID));
						dollarValues.put("attributeID",attributeID);
						dollarValues.put("entityId",String.valueOf(resID));
						dollarValues.put("actionID",actionID);
						dollarValues.put("TTIME",alertModTime);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}finally{
							pool.closeStatement(res1);
					}

				}


				dollarValues.put("TECHNICIAN", pickedBy);

				Date d1 = new Date(tempAlertModTime);
				SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

				dollarValues.put("STATUSFROM", sdf.format(d1));

				// The shared dollar-value map is attached and the action runs; its result is not
				// used here.
				table.put("replacevalues",dollarValues);
				executeAction(actionID, table);

			}
			}finally{
			// The action rows are closed even when a mapped action throws.
			result.close();
			}
		}
		else
		{
			AMLog.debug("FAULT : Actions are disabled");
		}
	}

	
	/**
	 * Shorthand with no resource type, resource id or action type.
	 */
	private static String getMessage(String template, String resName, String dispName,
		String attribute, String message,int indexForMessageTruncationFix) throws Exception
	{
		return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix,"");
	}

	/**
	 * Shorthand with resource id -1, so no parent name is added.
	 */
	private static String getMessage(String template, String resName, String dispName,
		String attribute, String message,int indexForMessageTruncationFix,String type) throws Exception
	{
			return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix,type,-1);
	}

	/**
	 * Shorthand with action type -1, so ~threaddumpinfo~ is emptied.
	 */
	private static String getMessage(String template, String resName, String dispName,
		String attribute, String message,int indexForMessageTruncationFix,String type,int resID) throws Exception
	{
		return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix,type,resID,-1);
	}

	/**
	 * Fills a mail template's placeholders one by one. The source reads "display [resource name]"
	 * when the two differ, plus "[parent]" when the parent is not a monitor group. For example,
	 * "Web", "web01:80" and parent "Host A" give "Web [web01:80] [Host A]". The ~rootcause~ part
	 * is the message after the first line break that follows the head kept for ~message~.
	 */
	private static String getMessage(String template, String resName, String dispName,
		String attribute, String message,int indexForMessageTruncationFix,String type,int resID, int aType) throws Exception
	{
		String host = Constants.getAppHostName();
		String port = System.getProperty("webserver.port");
		String sslPort = System.getProperty("ssl.port");

         String resourceDetails = dispName;
		 String displayName = "";
		 String resType = "";
         if(!resName.equals(dispName))
		 {
		 System.out.println("the type:"+type);
		 if(!resName.trim().equals("")){
		 resourceDetails = resourceDetails + " [" + resName + "]";
		}
		 }
		 String dispQuery = "select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID;
		 ResultSet rs = pool.executeQueryStmt(dispQuery);
		 if(rs.next())
		 {
		 displayName = rs.getString("DISPLAYNAME");
		 resType = rs.getString("TYPE");
		 }
		 // With no parent row both values stay empty, so nothing is added.
		 if(!resType.equals("HAI")){
			if(!displayName.trim().equals("")){
				resourceDetails = resourceDetails + " [" + displayName + "]";
			}
		 }
		 rs.close();

		String sourceFilled = FormatUtil.findReplace(template, "~source~", resourceDetails);//NO I18N
		
		String fline = FormatUtil.findReplace(sourceFilled, "~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));//NO I18N
		String moni = FormatUtil.findReplace(fline,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
		String atti = FormatUtil.findReplace(moni,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
		String attrFilled = FormatUtil.findReplace(atti,"~attribute~",FormatUtil.getString(attribute));

		String addinfo = FormatUtil.findReplace(attrFilled,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		String rc = FormatUtil.findReplace(addinfo,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
		String repby = FormatUtil.findReplace(rc,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		String reas = FormatUtil.findReplace(repby,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));

		String hostFilled = FormatUtil.findReplace(reas, "~host~", host);//NO I18N
		

		String threadinfo = hostFilled;
		// Only THREADDUMP_ACTION leaves the ~threaddumpinfo~ placeholder in place.
		if(aType != THREADDUMP_ACTION){
			threadinfo = FormatUtil.findReplace(hostFilled, "~threaddumpinfo~", "");
		}

		String nameFilled = null;
		
                // A rebranded name from the OEM settings is used only when Constants' edition flag
                // is set.
                if((Constants.isIt360) && (OEMUtil.getOEMString("isRebranded")!=null) && ((OEMUtil.getOEMString("isRebranded")).equals("true"))){
                        nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
                }else{
                        nameFilled = FormatUtil.findReplace(threadinfo , "~product name~", OEMUtil.getOEMString("product.name"));
                }

		String portFilled = FormatUtil.findReplace(nameFilled, "~port~", port);//NO I18N
		String halfmessage = null;
		// The head is cut at the first ". " when there is one, else at 80 characters, as
		// getTruncatedAlertMessage is asked.
		if(message.indexOf(". ") != -1)
		{
			halfmessage = FormatUtil.getTruncatedAlertMessage(message, message.indexOf(". "));
		}
		else
		{
			halfmessage = FormatUtil.getTruncatedAlertMessage(message,80);
		}
		String messageFilled = FormatUtil.findReplace(portFilled, "~message~", halfmessage);//NO I18N
		String linkFilled = "";

		// The server link uses https and the SSL port when SSL is enabled, else http and the web
		// port.
		if(EnterpriseUtil.isSslEnabled){
			linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", "https://"+host+":"+sslPort);
		}else{
			linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", "http://"+host+":"+port);
		}

		int startAfterDot = halfmessage.length() + 1;
		int startIndex = startAfterDot ;
		
		// Index 0 seeks "<br>" after the head and index 1 seeks "\n". Take "CPU high. Value
		// 95<br>Threshold 90<br>" with head "CPU high.": the search starts at 10, finds "<br>" at
		// 18, and the root cause is "Threshold 90<br>". With no break found, the start becomes 3
		// for index 0 or 0 for index 1.
		if(indexForMessageTruncationFix == 0) {//For HTML message
			startIndex = message.indexOf("<br>",startIndex) + 4;
		}
		else if(indexForMessageTruncationFix == 1) {//For Normal message
			startIndex = message.indexOf("\n",startIndex) + 1;
		}
		String rcaFilled = null;
		// A cleared alert keeps its whole message as the root cause.
		if(message.contains(FormatUtil.getString("am.fault.alertcleared.message"))){
			rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~", message);//NO I18N
		}else{
			String remMessage=  message.substring(startIndex, message.length());
			rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~", remMessage);//NO I18N
		}

		return rcaFilled;
	}

	/**
	 * Picks a localized short text by attribute type (1, 2 or other) and severity (1, 4 or 5).
	 * Other pairs, such as type 1 with severity 4, give "".
	 */
	private static String getShortMessage(String resourceName, String attributeName, int attributeType,int severity)
	{
		attributeName = FormatUtil.getString (attributeName);
		String toReturn = "";
		if(attributeType == 1)
		{
			if(severity == 1)
			{
                                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown",new Object[] {resourceName});
			}
			else if(severity == 5)
			{
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup",new Object[] {resourceName});
			}
		}
		else if(attributeType == 2)
		{
			if(severity == 1)
			{                                
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical", new Object[] {resourceName});
			}
			else if(severity == 4)
			{                                
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning", new Object[] {resourceName});
			}
			else if(severity == 5)
			{                                
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear", new Object[] {resourceName});
			}
		}
		else
		{
			if(severity == 1)
			{                                
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical",  new Object[] {attributeName, resourceName});
			}
			else if(severity == 4)
			{                               
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning", new Object[] {attributeName, resourceName});
			}
			else if(severity == 5)
			{                                
				toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear", new Object[] {attributeName, resourceName});
			}
		}
		return toReturn;
	}

	/**
	 * Swaps "<br>" for "\n" through FormatUtil, for plain-text bodies and trap values.
	 */
	private static String replaceBr(String withBr) {
		return FormatUtil.replaceStringBySpecifiedString(withBr,"<br>","\n",0);
	}	
	/**
	 * Works like the root-cause part of getMessage, with one difference when no "<br>" follows the
	 * head. Then the start is the smaller of the head length plus one and the message length. A
	 * message that is only its head, such as "Down." with head "Down.", gives "".
	 */
	private static String getRCAMessage ( String message ) {
		String halfmessage = FormatUtil.getTruncatedAlertMessage(message);
		if(halfmessage.contains(FormatUtil.getString("am.fault.alertcleared.message"))){
                return halfmessage;
                 }else{
		int startAfterDot = halfmessage.length() + 1;
		int startIndex = message.indexOf("<br>",startAfterDot);
		startIndex = (startIndex != -1) ? startIndex + 4 : Math.min(startAfterDot, message.length());
		String rcaMessage=  message.substring(startIndex, message.length());
		return rcaMessage;
               }
	}
	/**
	 * Standalone check. It runs a fixed batch file with a 10 s limit, using the same polling as
	 * executeProgram. Then, given one action id, it swaps in a new pool and runs that action.
	 */
	public static void main(String[] args) throws Exception
	{

String dirToExec = System.getProperty("user.dir");
String cmd = "a.bat";
dirToExec = "C:\\Apps\\AppManager6";


String sc = "sh ";
					if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
					{
						sc = "cmd /c ";
					}
			AMLog.debug("FAULT -->Executing command .."+sc + cmd + " from "+ dirToExec);
					Process p = Runtime.getRuntime().exec(sc+cmd, null, new File(dirToExec));
					int timeout = 10;

					// A 10 s limit gives 10000/13 = 769 ms, capped to 100.
					int n1 = ((timeout * 1000 )/13);

					int n = (n1 >= 100) ? 100 : n1;

					Thread.sleep(n);

					int total_time = 0;

					int exitCode = -1;

					boolean timedout = true;

					while(total_time <= (timeout*1000))
					{
						try
						{
							exitCode = p.exitValue();
			timedout = false;

									break;
						}
						catch(IllegalThreadStateException ite)
						{
							Thread.sleep(n);
							total_time += n;
						}
						catch(Exception exc2)
						{
							exc2.printStackTrace();
						}
					} // End of while

					if(timedout)
					{						
						System.out.println(" Program timed out");
					}
					else
					{
						System.out.println(" Program exited with code "+exitCode);
					}

					// The argument check comes after the program run, so the test program runs
					// even without an id.
					if(args.length != 1)
					{
						System.out.println(" Arguments <action ID> are missing");
						System.exit(0);
					}
		AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/AMDB", "root", "<db-password>", "org.gjt.mm.mysql.Driver");
		// Every later query in this process uses the new pool.
		AMActionExecuter.pool = pool;

		Hashtable result = executeAction(Integer.parseInt(args[0]));
		System.out.println(" Result is ..."+result);

		System.exit(0);
	} // End of main

	/**
	 * Sends the SMS action's text through the modem to each comma-separated number. "success" is
	 * "true" only when every send worked.
	 */
	private static Hashtable sendModemSMS(int actionID, String shortmsg, Hashtable result)
         {
             int id = 0;
             String mobileNo = " ";
             String message = " ";
             boolean res = false;
             String query = "select ID,MOBILENO,MESSAGE from AM_SMSMODEMACTION where ID=" + actionID;

             // A failure reading the row or filling tags is printed, and the send goes on with the
             // text built so far or the blank defaults.
             try {
                 ResultSet res1 = pool.executeQueryStmt(query);

                 if (res1.next()) {
                     id = res1.getInt("ID");
                     mobileNo = res1.getString("MOBILENO");
                     message = res1.getString("MESSAGE");

                 }

                 res1.close();
                 if (shortmsg != null) {
                     message = message + "\n" + shortmsg;
                 }
                 if (result.get("replacevalues") != null) {
                     message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
             try {
                 StringTokenizer toToken = new StringTokenizer(mobileNo, ",");
                 boolean failed = false;

                 // Each number is sent separately, and failed records any failure. For example,
                 // "111,222" with the second send failing gives "false".
                 while (toToken.hasMoreTokens()) { // Loops through all the
                     // tokens, comma is the
                     // delimiter
                     String toNumb = toToken.nextToken();

                     res = sendsmsNotify(toNumb, message);
                     failed = failed || !res;
                 }// end of while

                 // res holds the last send's outcome. With no numbers it stays false and the
                 // action fails.
                 if (res && !failed) {
                     result.put("success", "true");
                 } else {
                     result.put("success", "false");
                     result.put("message", FormatUtil.getString("smsaction.failure.message"));
                 }
             } catch (Exception ex) {
                 AMLog.fatal("SMS Modem :Exception Occured while executing the sms action through modem.");
                 ex.printStackTrace();
                 result.put("success", "false");
                 result.put("message", ex.getMessage());
             }

             return result;
         }// end of the Method sendModemSMS

  /**
   * Queues one message in SMS_OUT for the modem service when it is connected. Returns true once
   * the row is inserted, and false when the modem is not connected or on any failure.
   */
  public static boolean sendsmsNotify(String recipient, String text) {
        try {
            org.jsmsengine.server.CMainThread mainThread = null;
            org.jsmsengine.server.SMSServer jsms = null;
            jsms = org.jsmsengine.server.SMSServer.getInstance();
            mainThread = jsms.getMainThread();
            org.smslib.CService srv = mainThread.getService();

            if (srv.getConnected()) {
                int len = text.length();
                // Texts over 255 characters are cut to 255.
                if (len > 255) {
                    text = text.substring(0, 255);
                }
                PreparedStatement ps = null;

                try {
                    // The ID comes from DBQueryUtil.getIncrementedID and is written into the
                    // statement text; the other fields are bound below.
                    ps = pool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values(" + DBQueryUtil.getIncrementedID("ID", "SMS_OUT") + ",?,?,?,?,?,?,?,?,?);");//NO I18N

                    ps.setString(1, recipient);
                    ps.setString(2, text);
                    // The bound fields: dispatch_date is a null BIGINT, the status and flash flags
                    // are 0, the ports and validity are -1, and curr_time is the current
                    // milliseconds.
                    ps.setObject(3, null, java.sql.Types.BIGINT);
                    ps.setInt(4, 0);
                    ps.setInt(5, 0);
                    ps.setInt(6, -1);
                    ps.setInt(7, -1);
                    ps.setInt(8, -1);
                    ps.setLong(9, System.currentTimeMillis());

                    ps.executeUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    ps.close();
                }
                return true;
            } else {
                System.out.println("Unable send SMS for the below alert as the Modem is not connected");
                System.out.println("The alert :" + text);
                return false;
            }
        } catch (Exception ex) {
            System.out.println("Exception in connecting the modem");
            ex.printStackTrace();
            return false;
        }
    }// end of the method sendsmsNotify
}
