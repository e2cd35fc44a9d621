/*
 * Sends an escalation mail or SMS for one alert rule and, when run as a scheduled task, puts
 * itself back on the scheduler at the rule's interval. run reads the interval, calls
 * generateAlert, and reschedules the same instance, so fields such as oldtottime and message carry
 * over from one run to the next. generateAlert takes all its data from getMessage, which reads the
 * rule row, its monitor ids, the matching alerts and, through getAddress, the action's addresses
 * and format. The body is built either from an HTML template loaded once per class or as a
 * numbered plain list.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class AMAlertMailer implements Runnable
	{
	public boolean isEnabled()
		{
			return enabled;
		}

	public void setEnabled(boolean enabled)
		{
			this.enabled = enabled;
		}
	/**
	 * When false, run does nothing at all, and because the rescheduling sits inside the same
	 * check, the task is not put back on the scheduler either.
	 */
	private boolean enabled = true;
	protected Scheduler schedular = null;
	/**
	 * Compared only with the literal "false", which marks a scheduled run. Such a run may
	 * reschedule itself and may skip an unchanged mail. Any other value sends unconditionally and
	 * runs once.
	 */
	private String executeNow;
	/**
	 * Holds the outcome text of the last generateAlert call. It is never cleared, so a run that
	 * picks no outcome leaves the previous run's text in place.
	 */
	public String message="";
	private String ruleid;
	/**
	 * Shared by every instance and filled once by the static block below.
	 */
	private static String htmlMailTpl = "";
	public String currentmonth;
	public AMAlertMailer(String rid,String executeNow)
	{
		this.ruleid=rid;
		this.executeNow=executeNow;
	}
	public void run()
		{
			if (isEnabled())
				{
					int timeint=0;
					try
					{
						ResultSet rstime=null;
						String timeunit=null;
						// ruleIdLiteral throws on a non-numeric or null rid. That exception
						// reaches the outer catch with timeint still 0, so the finally block does
						// not reschedule.
						String timequery="Select TIMEINTERVAL,STATUS from AM_ALERTRULE where RULEID="+ruleIdLiteral(ruleid);
						try
							{
								rstime=cp.executeQueryStmt(timequery);
								if(rstime.next())
									{
										
										timeint=rstime.getInt("TIMEINTERVAL");
										// TIMEINTERVAL is taken as minutes and turned into
										// milliseconds, e.g. 5 becomes 5*60*1000 = 300000. With no
										// rule row it stays 0.
										timeint=timeint*60*1000;
										
									}
							}
						catch(Exception qex)
							{
								qex.printStackTrace();
							}
						// Runs whether or not the query failed, so rstime may still be null here.
						cp.closeStatement(rstime);
						generateAlert();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						// Rescheduling sits in finally so the repeating task continues even after
						// a failed run, as long as an interval was read. An executeNow of any value
						// other than "false" runs once only.
						if(executeNow.equals("false")&&timeint>0)
						{
					    	// The same object is scheduled again rather than a new one, which is
					    	// what lets oldtottime compare this run with the next.
					    	schedular=Scheduler.getScheduler("main");
					    	schedular.scheduleTask(this,System.currentTimeMillis()+timeint);
						}
					}
				}//end of if
		}
	
	/**
	 * A per-instance reference to the shared pool, used by run and getMessage. generateAlert and
	 * getAddress fetch their own.
	 */
	AMConnectionPool cp = AMConnectionPool.getInstance();
	/**
	 * Sum of the alert MODTIME values seen on the previous run of this instance. It starts at 0,
	 * so the first scheduled run always differs.
	 */
	double oldtottime=0;
	
	static{
	   	// The template is read once when the class is loaded, so changes to the file take effect
	   	// only after a restart.
	   	htmlMailTpl = getHTMLMailTpl();
   }
	
	public void generateAlert()
	{
		try
		{
			String port=System.getProperty("webserver.port");
		    AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet rs=null;
			String rulename=null;
			int type=0;
			int status=0;
			int severity=0;
			int timeperiod=0;
			String timeunit=null;
			int timeInMilliSeconds=0;
			String RCAMessage = "";
			String from = null;
			String mailFormat="0";
			String to = null;
			// Default subject. It is overwritten from the action's subject once alerts are found.
			String sub = FormatUtil.getString("am.webclient.alertescalation.sub.text");
			String msg = null;
			String typevalue=null;
			String header=null;
			String severityvalue=null;
			String htmlmess = getHTMLMailTemplate();
			// An empty table here means the rule id could not be parsed. In that case nothing is
			// sent and message is left unchanged.
			Hashtable values=getMessage(ruleid);
			ArrayList rmessages=new ArrayList();
			double tottime=0;
			double totdiff=0;
			int i=0;
			String datatable ="";
			String resourcename = null;
			String createdtime = null;
			String timediff=null;
			String plainMessage = "";
			if(values.size()!=0)
			{
				System.out.println("the optmail value===========>:"+values.get("optmail"));
				// On a scheduled run of a rule with OPTIMISED "true", mail goes out only if the
				// alert set changed. If optmail is missing from values, the NullPointerException
				// here is raised before the inner try and lands in the outermost catch.
				if(((String)values.get("optmail")).equals("true")&&executeNow.equals("false"))
				{
					tottime=(Double)values.get("tottime");
					System.out.println("the new totime value:"+tottime);
					// Example: the previous sum is 0 and this run's alerts have MODTIMEs 1000 and
					// 2000, so totdiff is 3000 and mail is sent. If the next run finds the same
					// two alerts, totdiff is 0 and nothing is sent.
					totdiff= tottime-oldtottime;
					
				}
				else
					{totdiff=1;}
				// In the non-optimised branch tottime is still 0, so oldtottime is reset to 0
				// there.
				oldtottime=tottime;
				System.out.println("the totdiff:"+totdiff);
				if(totdiff!=0)
				{
					try
					{
						status=(Integer)values.get("status");
						rmessages=(ArrayList)values.get("rmessages");
						rulename=(String)values.get("rname");
						// Status 2 skips sending and reports the text3 outcome.
						if(status!=2)
						{
							// Four list entries per alert, so any non-empty list means at least
							// one alert matched.
							if(rmessages.size()>0)
							{
								type=(Integer)values.get("type");
								// Type 3 sets no header, so only types 1 and 2 put a heading into
								// the table's first column.
								if(type==1)
								{
									typevalue="All Monitor";
									header = FormatUtil.getString("am.webclient.alertmailheading.moniotrs.text");
								}
								else if(type==2)
								{
									typevalue = "Monitor Group";
									header =FormatUtil.getString("am.webclient.alertmailheading.moniotrgroups.text");
								}
								else if(type==3)
								{
									typevalue="Monitor Type";
								}
								severity=(Integer)values.get("severity");
								// Only severities 1 and 4 get a label. Any other value leaves
								// severityvalue null.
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
								sub = (String) values.get("sub");
								// The SMS half of getAddress's query returns the literal
								// "SUBJECT", so SMS actions fall back to the default subject here.
								if (sub.equals("SUBJECT"))
									{
										sub = FormatUtil.getString("am.webclient.alertescalation.sub.text");
									}
								from = (String) values.get("from");
								to = (String) values.get("to");
								msg = (String) values.get("msg");
								System.out.println("the values:"+values);
								mailFormat=(String) values.get("mailFormat");
								SmtpMailer mailer = new SmtpMailer(from,to,"",sub);
								String portFilled = "";
								// An actType of "1" takes the HTML path. Any other type builds the
								// plain numbered list below, and portFilled stays empty for it.
								if(((String)values.get("actType")).equals("1"))
								{
								// Can throw UnknownHostException, which is turned into the
								// host-unavailable reason by the catch further down.
								String host = InetAddress.getLocalHost().getHostName();
								// Each findReplace works on the previous step's result, so the
								// template placeholders are filled in a chain. The final string
								// ends up in portFilled.
								String	fline = FormatUtil.findReplace(htmlmess,"~topheading~",FormatUtil.getString("am.webclient.managermail.rulemail.topheading.text"));
								String	mailheading = FormatUtil.findReplace(fline,"~Name~",FormatUtil.getString("am.webclient.eventlogrules.RuleName"));
								String	startmail = FormatUtil.findReplace(mailheading,"~source~",rulename);
								String	attr = FormatUtil.findReplace(startmail,"~Alert~",FormatUtil.getString("am.webclient.alertescalation.showrules.alertname"));
								String	messa = FormatUtil.findReplace(attr,"~Type~",FormatUtil.getString(typevalue));
								String	schsev = FormatUtil.findReplace(messa,"~Severity~",FormatUtil.getString("am.webclient.traplistener.severity"));
								String	schmess = FormatUtil.findReplace(schsev,"~message~",FormatUtil.getString(severityvalue));
								String	schgen = FormatUtil.findReplace(schmess,"~Time~",FormatUtil.getString("am.webclient.alertescalation.alertgeneration"));
								String	genat = FormatUtil.findReplace(schgen,"~date~",FormatUtil.formatDT(((Long.valueOf(System.currentTimeMillis())).toString())));
								String mytab=null;
								// Header columns are: heading, created time, uncleared duration,
								// RCA message. The row cells below are appended in that same
								// order, not in list order.
								String htmltable="<table border='0' cellpadding='5' cellspacing='1' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+header+"<b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")+" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")+" <b></font></td><td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("RCA Message")+" <b></font></td></tr>";
								i=0;
								// Each pass reads the four entries in the order getMessage stored
								// them: name, MMESSAGE, MODTIME, CURTIME. The i++ calls inside the
								// loop are what advance it.
								while(i<rmessages.size())
								{
									resourcename="<tr><td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+(String)rmessages.get(i++)+"</font></td>";
									RCAMessage="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+(String)rmessages.get(i++)+"</font></td>";
									createdtime="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+FormatUtil.formatDT((String)rmessages.get(i++))+"</font></td>";
									// CURTIME is the alert's age in milliseconds. A non-numeric
									// value throws NumberFormatException, which the generic catch
									// maps to the exception reason.
									timediff="<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>"+format(Long.parseLong((String)rmessages.get(i++)))+"</font></td>";
									datatable=datatable+resourcename+createdtime+timediff+RCAMessage+"</tr>";
								}
								String datatable1=htmltable+datatable+"</table>";
								mytab = FormatUtil.findReplace(genat,"~mytable~",datatable1);
								String user = FormatUtil.findReplace(mytab,"~userinfo~",FormatUtil.getString("am.webclient.alertescalation.sub.text"));
								String addInfo = FormatUtil.findReplace(user, "~addInfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
								System.out.println("the addInfo:"+addInfo);
								String repby = FormatUtil.findReplace(addInfo,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
								String hostFilled = FormatUtil.findReplace(repby,"~host~",host);
								String nameFilled = FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name"));
								// The port comes from the webserver.port system property. If that
								// property is unset, the text "null" is what gets inserted.
								portFilled = FormatUtil.findReplace(nameFilled, "~port~", port+"/alertEscalation.do?method=showRules");
								}
								else
								{
									// Opens with the SMS message text followed by the rule's time
									// period and its localized unit.
									plainMessage = FormatUtil.getString("am.webclient.alertescalation.smsmessage") +" "+ timeperiod + " "+FormatUtil.getString(timeunit) +"\n";
									int j=1;
									try{
										// each alert takes four entries; only the resource name is listed
										for(i=0;i<rmessages.size();i+=3)
										{
											plainMessage = plainMessage+j+". "+((String)rmessages.get(i++))+"\n";
											j++;
										}
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
								
								// For an email action in mail format "1", the plain text is
								// rebuilt from the same HTML rows, so both bodies list the same
								// alerts.
								if(mailFormat.equals("1")&&((String)values.get("actType")).equals("1"))
								{
							
							plainMessage = header+"\t\t\t\t\t\t\t\t\t\t"+FormatUtil.getString("am.webclient.alertmailheading.createdtime.text")+"\t\t\t\t\t\t\t\t\t\t"+FormatUtil.getString("am.webclient.alertescalation.showrules.uncleared")+"\t\t\t\t\t\t\t\t\t\t"+FormatUtil.getString("RCA Message")+"\n";
							// Stripping the row markup leaves cells separated by four tabs and
							// rows by a blank line, e.g. "db1\t\t\t\t<date>\t\t\t\t2 mins 5
							// secs\t\t\t\tdown\t\t\t\t".
							datatable = FormatUtil.findAndReplaceAll(datatable, "<tr>","");
							datatable = FormatUtil.findAndReplaceAll(datatable, "<td bgcolor='#F1F1F2'> <font face='Verdana, Arial, Helvetica, sans-serif' size='2'>","");
							datatable = FormatUtil.findAndReplaceAll(datatable, "</font></td>","\t\t\t\t");
							datatable = FormatUtil.findAndReplaceAll(datatable, "</tr>","\n\n");
							datatable = FormatUtil.findAndReplaceAll(datatable, "<br>"," ");
							plainMessage=plainMessage+datatable+"\n";
								}
								// The returned string decides the outcome. Only the exact text
								// "Success" counts as sent. mailFormat must parse as an int here.
								String returnmail = mailer.sendMessage(plainMessage,"Success",true,portFilled,Integer.parseInt(mailFormat),null);
								if(returnmail.equals("Success"))
								{
									message =FormatUtil.getString("am.webclient.alertecalation.message.text",new String[]{rulename});
								}
								else
								{
									message = FormatUtil.getString("am.webclient.alertecalation.message.text1",new String[]{rulename});
								}
							}
							else
							{
								message = FormatUtil.getString("am.webclient.alertecalation.message.text2",new String[]{rulename});
							}
						}
						else
						{
							message = FormatUtil.getString("am.webclient.alertecalation.message.text3",new String[]{rulename});
						}
					} // end off try
					catch(NullPointerException npe)
					{
						message =FormatUtil.getString("am.webclient.alertescalation.message.text4",new String[]{rulename});
						System.out.println("*The Reason is====>"+message);
					}
					catch(ConnectException ce)
					{
						ce.printStackTrace();
						message = FormatUtil.getString("am.webclient.alertecalation.message.text1",new String[]{rulename});
					}
					catch(UnknownHostException ee)
					{
						message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
						System.out.println("*The Reason is====>"+message);
					}
					catch(NoRouteToHostException nre)
					{
						message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
						System.out.println("*The Reason is====>"+message);
					}
					catch(InterruptedIOException soc)
					{
						message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
						System.out.println("*The Reason is====>"+message);
					}
					catch(ProtocolException pr)
					{
						message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
						System.out.println("*The Reason is====>"+message);
					}
					catch(EOFException e)
					{
						e.printStackTrace();
						message = FormatUtil.getString("am.webclient.alertecalation.message.text1",new String[]{rulename});
					}
					catch (Exception e)
					{
						e.printStackTrace();
						String message1 = e.getMessage();
						// A generic exception whose message starts with this text is still
						// reported as a network-settings problem.
						if(message1 != null && message1.startsWith("Network is unreachable."))
							{
							message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
							System.out.println("*The Reason is====>"+message);
							}
						else
							{
							message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
							System.out.println("*The Reason is====>"+message);
							}
					}
				}
			}
			
		}//end of try generatealert
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	} //end of generateAlert
	
	/**
	 * Returns the rule's settings, its action's mail fields and the matching alerts. Each alert
	 * adds four consecutive entries to rmessages: display name, MMESSAGE, MODTIME and CURTIME.
	 */
	public Hashtable getMessage(String rid)	
	{

		ResultSet rs=null;
		ResultSet rsmon = null;
		String rulename=null;
		int type=0;
		int status=0;
		int severity=0;
		int timeperiod=0;
		String timeunit=null;
		int timeInMilliSeconds=0;
		int actionid=0;
		String RCAMessage=null;
		String monid = null;
		String monsid="";
		String optmail=null;
		String ruleIdValue;
		try
		{
			// A non-numeric or null id yields an empty table, which generateAlert treats as
			// nothing to do.
			ruleIdValue = ruleIdLiteral(rid);
		}
		catch(RuntimeException nfe)
		{
			nfe.printStackTrace();
			return new Hashtable();
		}
		// Joins the rule to its action mapping. Only the first joined row is read, so a rule with
		// several actions uses one of them.
		String selectquery="Select RULENAME,ACTIONID,TYPE,STATUS,SEVERITY,TIMEPERIOD,TIMEUNIT,OPTIMISED from AM_ALERTRULE,AM_ALERTACTIONMAPPER where AM_ALERTACTIONMAPPER.RULEID=AM_ALERTRULE.RULEID and AM_ALERTRULE.RULEID="+ruleIdValue;

		Hashtable messageData= new Hashtable()	;	

		AMLog.debug("Schedule Reports THREAD query : "+selectquery);

		try{
			rs=cp.executeQueryStmt(selectquery);
			if(rs.next())
			{
				rulename = rs.getString("RULENAME");
				actionid = rs.getInt("ACTIONID");
				type = rs.getInt("TYPE");
				status = rs.getInt("STATUS");
				severity = rs.getInt("SEVERITY");
				timeperiod=rs.getInt("TIMEPERIOD");
				timeunit=rs.getString("TIMEUNIT");
				optmail=rs.getString("OPTIMISED");
				// Units other than "Hours" and "Minutes" leave the threshold at 0, so any alert
				// with a positive age qualifies. Example: 2 Hours gives 7200000.
				if(timeunit.equals("Hours"))
				{
					timeInMilliSeconds=3600000*timeperiod;
				}
				else if(timeunit.equals("Minutes"))
				{
					timeInMilliSeconds=60000*timeperiod;
				}
			}
			cp.closeStatement(rs);
		}
		catch(Exception qex)
		{
			qex.printStackTrace();
		}
		
	
		String monidquery = "Select MONITOR_ID from AM_ALERTTYPEMAPPER where RULEID="+ruleIdValue;
		AMLog.debug("Schedule Reports THREAD query : "+monidquery);
		try
					{
						rsmon = cp.executeQueryStmt(monidquery);
						while(rsmon.next())
						{
								monid=rsmon.getString("MONITOR_ID");
								monsid=monsid+","+monid;
						}
						cp.closeStatement(rsmon);
						// Example: ids 12 and 15 build ",12,15", and removing the first comma
						// gives "12,15" for the IN list used by type 2.
						monsid=monsid.replaceFirst(",","");
					}
					catch (Exception e)
					{
								e.printStackTrace();
					}
		String alertquery=null;
		if(type==1)
		{
			// Type 1 takes alerts of the rule's severity older than the threshold on non-HAI
			// objects. The left join with resid null drops those listed in AM_UnManagedNodes.
			// Longest-standing alerts come first.
			alertquery="select MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject left outer join AM_UnManagedNodes on resid=RESOURCEID where Alert.SEVERITY="+severity+" and  "+System.currentTimeMillis()+"-Alert.MODTIME >"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE and AM_ManagedObject.TYPE != 'HAI' and GROUPNAME='AppManager' and resid is null order by CURTIME desc";
			System.out.println("the alertquery:"+alertquery);
		}
		else if(type==2)
		{
			// Type 2 limits the same age and severity test to the rule's mapped HAI objects.
			alertquery="select MMESSAGE,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject where AM_ManagedObject.RESOURCEID in ("+monsid+") and AM_ManagedObject.TYPE='HAI' and Alert.SEVERITY="+severity+" and "+System.currentTimeMillis()+"-Alert.MODTIME>"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE and GROUPNAME='AppManager' order by CURTIME desc";
			System.out.println("alertquery 2222222:"+alertquery);
		}
		else
		{
			// Any other type filters by monitor type and by MODTIME minus CREATETIME rather than
			// by age or severity. It has no ordering.
			alertquery="select MMESSAGE,CREATETIME,"+System.currentTimeMillis()+"-Alert.MODTIME as CURTIME,MODTIME,DISPLAYNAME from Alert,AM_ManagedObject where Alert.SOURCE=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in ('APP','CAM','DBS','MS','SER','SYS','TM','URL') and Alert.MODTIME-Alert.CREATETIME >"+timeInMilliSeconds+" and AM_ManagedObject.RESOURCEID=Alert.SOURCE";
		}
		ArrayList rmessages=new ArrayList();
		String resourcename=null;
		String createdtime = null;
		String curtime=null;
		double tottime=0;
		
				
		ResultSet rs1=null;
		try
		{
			rs1=cp.executeQueryStmt(alertquery);
			while(rs1.next())
			{
				resourcename=rs1.getString("DISPLAYNAME");
				RCAMessage=rs1.getString("MMESSAGE");
				createdtime=rs1.getString("MODTIME");
				curtime=rs1.getString("CURTIME");
				try
				{
					// The running sum of MODTIME values acts as a fingerprint of the alert set for
					// the optimised-mail check in generateAlert.
					tottime=tottime+Double.parseDouble(createdtime);
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
				//create  a tot time add to this value and take diff with last one.
				System.out.println("the tottime calculated:"+tottime);
				rmessages.add(resourcename);
				rmessages.add(RCAMessage);
				rmessages.add(createdtime);
				rmessages.add(curtime);
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Closing in finally happens even when the query or a row read fails. Rows already
			// added stay in the list.
			cp.closeStatement(rs1);
		}
		try
		{
			Properties p1=getAddress(actionid);
			System.out.println("the properties obrained:"+p1);
			// With no matching action, the mail keys are left out entirely rather than stored as
			// null.
			if(p1.size()>0)
			{
				messageData.put("from",p1.getProperty("from"));
				messageData.put("to",p1.getProperty("to"));
				messageData.put("actType",p1.getProperty("actType"));
				messageData.put("msg",p1.getProperty("msg"));
				messageData.put("sub",p1.getProperty("sub"));
				messageData.put("mailFormat",p1.getProperty("mailFormat"));
			}
			// Hashtable rejects null values. A missing rule row leaves rulename null, so filling
			// stops here, the catch runs, and the table holds only the mail keys.
			messageData.put("rname",rulename);
			messageData.put("type",type);
			messageData.put("status",status);
			messageData.put("severity",severity);
			messageData.put("timeperiod",timeperiod);
			messageData.put("timeunit",timeunit);
			messageData.put("optmail",optmail);
			messageData.put("rmessages",rmessages);
			messageData.put("tottime",tottime);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Rule cannot be executed,Kindly check the Action Configured");
		}
		
		return messageData;
	}
	
	/**
	 * Returns the first row's from, to, actType, msg, sub and mailFormat, or an empty Properties
	 * object when nothing matches or the query fails.
	 */
	public Properties getAddress(int actionid)
	{
		
		 AMConnectionPool cp = AMConnectionPool.getInstance();
		 ResultSet rs = null;
		
				Properties props = new Properties();
		try
		{
			
			// The union covers both email and SMS actions for the id. The SMS half supplies the
			// fixed subject 'SUBJECT' and format '1'.
			String query1 = "SELECT FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,AM_ACTIONPROFILE.TYPE FROM AM_EMAILACTION,AM_ACTIONPROFILE WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID='"+actionid+"' UNION SELECT FROMADDRESS,TOADDRESS,'SUBJECT',MESSAGE,'1',AM_ACTIONPROFILE.TYPE FROM AM_SMSACTION,AM_ACTIONPROFILE WHERE AM_SMSACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID='"+actionid+"'";
			rs = cp.executeQueryStmt(query1);
			String resourcetype=null;
			if(rs.next()){
				// Properties rejects null values, so a null column stops filling at that key and
				// the catch returns the partly filled object.
				props.setProperty("from",rs.getString("FROMADDRESS"));
				props.setProperty("to",rs.getString("TOADDRESS"));
				props.setProperty("actType",rs.getString("TYPE"));
				props.setProperty("msg",rs.getString("MESSAGE"));
				props.setProperty("sub",rs.getString("SUBJECT"));
				props.setProperty("mailFormat",rs.getString("MAILFORMAT"));
			}
			cp.closeStatement(rs);
		}
		catch(Exception ed){
			ed.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Normalises the id by a round trip through long, e.g. " 007 " becomes "7". Non-numeric text
	 * throws NumberFormatException, and null throws NullPointerException.
	 */
	private static String ruleIdLiteral(String rid)
		{
			return Long.toString(Long.parseLong(rid.trim()));
		}

	private static String getHTMLMailTpl()
		{
			try
			{
				// A relative path, resolved against the process's working directory.
				String filePath = "./conf/AlertMail.html";
				return FormatUtil.getContentsAsString(filePath);
			}
			catch (IOException io)
			{
				System.out.println("Comparing : Problem encountered when trying to form the HTML Mail template");
				// On a read failure this fixed text becomes the template, so placeholders are not
				// found and mails carry this text as their body.
				return ("error in sending mail");
			}
		}
		
	public static String getHTMLMailTemplate()
		{
			return htmlMailTpl;
		}
	
	/**
	 * Turns milliseconds into a duration, dropping leading zero units. Example: 93784000 ms is
	 * 93784 s, which gives 1 day, 2 hrs, 3 mins, 4 secs. Example: 125000 ms gives "2 mins 5 secs".
	 */
	public static String format(long time)
		{

		    String format = "";
		    // Whole seconds only. The millisecond remainder is discarded.
		    time = time/1000;
		    long totalMins = time/60;             // convert to minutes
		    long avaSecs = time%60;               // seconds excluding minutes
		    long totalHours = totalMins/60;      // convert to hours
		    long avaMins = totalMins%60;         // minutes excluding hours
		    long totalDays = totalHours/24;      // convert to days
		    long avaHours = totalHours%24;       // hours excluding days
		    
		    format = ""+totalDays+" "+ FormatUtil.getString("Days")+" "+avaHours+" "+FormatUtil.getString("am.webclient.report.hrs")+" "+avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
		    // Under a day, the days part is dropped, and the hours part is dropped too when it is
		    // zero.
		    if(totalDays==0){
		        if(avaHours==0){
		            format = ""+avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
		        }else{
		            format = ""+avaHours+" "+FormatUtil.getString("am.webclient.report.hrs")+" "+avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
		        }
		    }
		    
		    // Under an hour, only minutes and seconds are kept, or seconds alone when minutes are
		    // zero, e.g. 45000 ms gives "45 secs".
		    if(totalHours==0){
		        if(avaMins==0){
		            format = ""+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
		        }else{
		            format =""+ avaMins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs");
		        }
		    }
		    return format;
		}
	
	}
