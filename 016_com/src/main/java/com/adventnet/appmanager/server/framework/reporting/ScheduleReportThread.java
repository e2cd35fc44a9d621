/*
 * Runs one scheduled report job on its own thread. It reads the schedule's rows from the database
 * and fetches each report as PDF or Excel over HTTP from the local web server, logging in through
 * the form login when the server asks for it. Each report is saved into a timestamped folder under
 * Reports, and then one mail goes out with the files attached or linked. generateReport drives the
 * flow and reads the positional rows that getDataToSchedule builds, whose helpers map attributes
 * to file names, resource type lists and display names. The last HTTP status or the exception type
 * becomes a message key in reason, which is written with the run time to AM_SCHEDULEDETAILS at the
 * end.
 */
package com.adventnet.appmanager.server.framework.reporting;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.jreport.JReportUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SmtpEMailer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Thread that carries the state of one scheduled run; responsecode and reason are instance fields
 * that generateReport overwrites as it goes and reads again when it records the outcome.
 */
public class ScheduleReportThread extends Thread
{
	
	/**
	 * Keeps the schedule id that both getDataToSchedule and the closing AM_SCHEDULEDETAILS update
	 * key on.
	 */
	public ScheduleReportThread(String sid)
	{
		scheduleid = sid;
	}
	
	public void run(){
		// Reports are built only when a user type is set and is not "F"; otherwise run returns at
		// once without touching the database, so LASTEXECUTED stays unchanged. The elapsed
		// milliseconds go to the diagnostic log.
		if(Constants.getUserType() != null && !Constants.getUserType().equals("F"))
		{
			long start = System.currentTimeMillis();
			generateReport();
			long timetaken = System.currentTimeMillis() - start;
			Constants.logDiagnosticInfo(new Date() + " Schedule Report for id "+scheduleid + " TimeTaken " + timetaken + " ms");
		}
	}
	
	/**
	 * Charset names that getCharSet accepts; a name matches in its given, lower-case or upper-case
	 * form.
	 */
	ArrayList availablecharsets = new ArrayList();
	public ArrayList scheduleids = new ArrayList();
	/**
	 * Holds a message key for the COMMENTS column; every path that reaches the final update in
	 * generateReport replaces this initial value with a key.
	 */
	public String reason = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
	/**
	 * Status of the most recent report fetch or login post, starting at 200; when a schedule has
	 * no rows, no request is made and the run is recorded as a success.
	 */
	public int responsecode = 200;
	/**
	 * Copied into every row at index 14 by getDataToSchedule and read back as the month part of
	 * the folder name and the generation time shown in the mail.
	 */
	public String currentmonth;
	private String scheduleid;
	/**
	 * Mail template text, read once when the class loads and shared by every instance.
	 */
	private static String htmlMailTpl = "";


	static{
		htmlMailTpl = getHTMLMailTpl();
  	}
	
	
	/**
	 * Fetches every report row of the schedule, writes the files, sends one mail for the whole
	 * schedule, maps the outcome to a message key and stores it. Values used by the mail
	 * (addresses, subject, period, report type) are those of the last row processed. Failures
	 * inside the loop or mail step stop the run early but still reach the closing database update.
	 */
	public void generateReport()
	{
		try{			
			// The canonical host name goes into the report URL; it may be switched to "localhost"
			// below and later reset to the short host name for mail links.
			String host = InetAddress.getLocalHost().getCanonicalHostName();
			String port = System.getProperty("webserver.port");
			String reportmethod = null, reportperiod = null, brule =  null, actid = null, attribute = null, repgen = null, repdel = "pdf", from = null, to = null, sub = "" , msg = null, rgroup = null, sname = null, thismonth = null, rtype = null;
			String extension = "pdf";
			String Root_Dir = System.getProperty("webnms.rootdir");
			// Everything before the first "working" in the root dir becomes the base path, e.g.
			// "/opt/app/working" gives "/opt/app/"; a root with no "working" is used whole.
			String dirs[] = Root_Dir.split("working");
			String Work_Dir = dirs[0];
			String protocol = "http";
			boolean isHTTPS = false;
			
			// A web server port of "0" means plain HTTP is off, so the run switches to https and
			// the SSL port; the same "0" convention is passed on to getReponseCode.
			if(port.equals("0")){
				isHTTPS = true;
				protocol = "https";
				port=System.getProperty("ssl.port");
			}
			
			// Display names that replace the leading word "Attribute" in the report type label
			// used for the mail, keyed by the attribute code stored with the schedule.
			Hashtable attribNames = new Hashtable();
			attribNames.put("responseTime",FormatUtil.getString("Response Time"));
			attribNames.put("jvm",FormatUtil.getString("JVM Details"));
			attribNames.put("jdbc",FormatUtil.getString("am.webclient.jboss.jdbcconnectionpool.text"));
			attribNames.put("thread",FormatUtil.getString("Thread Details"));
			attribNames.put("session",FormatUtil.getString("HTTP Session"));
			attribNames.put("throughput",FormatUtil.getString("Request Throughput"));
			attribNames.put("webappthroughput",FormatUtil.getString("Web Application Throughput"));
			attribNames.put("connectionTime",FormatUtil.getString("Connection Time"));
			attribNames.put("buffer",FormatUtil.getString("Buffer Hit Ratio"));
			attribNames.put("cache",FormatUtil.getString("Cache Hit Ratio"));
			attribNames.put("cpuid",FormatUtil.getString("CPU Usage"));
			attribNames.put("mem",FormatUtil.getString("Memory Usage"));
			attribNames.put("disk",FormatUtil.getString("Disk Usage"));
			attribNames.put("operationExecutionTime",FormatUtil.getString("am.reporttab.shortname.operationexecutiontime.text"));
			attribNames.put("jdkcpuid",FormatUtil.getString("Java Runtime-CPU Usage"));
			attribNames.put("memmb",FormatUtil.getString("Java Runtime-Memory Usage"));
			attribNames.put("sapcpu", FormatUtil.getString("am.schreporting.sap.cpuusage"));
			attribNames.put("sapmemory",FormatUtil.getString("am.schreporting.sap.memusage"));
			attribNames.put("sapdisk", FormatUtil.getString("am.schreporting.sap.diskusage"));
			attribNames.put("sappagein", FormatUtil.getString("am.schreporting.sap.pagein"));
			attribNames.put("sappageout", FormatUtil.getString("am.schreporting.sap.pageout"));
			attribNames.put("sutilization", FormatUtil.getString("am.schreporting.sap.spoolusage"));
			attribNames.put("butilization", FormatUtil.getString("am.schreporting.sap.bgusage"));
			attribNames.put("sapferestime", FormatUtil.getString("am.schreporting.sap.frontendresptime"));
			attribNames.put("sapenqreq", FormatUtil.getString("am.schreporting.sap.enquerequest"));
			// The clock is read once, so every row of this run lands in the same folder. Parts are
			// not zero-padded: 9 hours and 5 minutes give "_9_5".
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int day = cal.get(Calendar.DATE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			ArrayList linklist = new ArrayList();
			String dirname = null;
			String response = "";
			String absolutepath = null;
			String pdfname = null;
			String repname = null;
			String periodfordisplay = null;
			String currenttime = null;
			String speriod = null;
			String htmlmess = getHTMLMailTemplate();
			ArrayList filelist = new ArrayList();
			ArrayList values = getDataToSchedule(scheduleid);
			String genreporttype = "pdf";
			// With no rows both the fetch loop and the mail are skipped, and the status mapping
			// below records a success because responsecode is still 200.
			if(values != null && values.size()!=0)
  	  		 	{
				for(int i=0;i<values.size();i++)
  	  		 			{
					// Indexes follow the order in which getDataToSchedule adds values to each row;
					// changing one side without the other shifts every field.
					ArrayList data = (ArrayList) values.get(i);
					sname = (String)data.get(1);
					reportperiod = (String)data.get(2);
					rgroup = (String)data.get(3);
					reportmethod = (String)data.get(4);
					attribute = (String)data.get(5);
					actid = (String)data.get(8);
					repgen = (String)data.get(9);
					from = (String)data.get(10);
					to = (String)data.get(11);
					sub = (String)data.get(12);
					msg = (String)data.get(13);
					thismonth = (String)data.get(14);
					pdfname = (String)data.get(15);
					// The subject read from the email action is discarded; the mail subject is
					// always the schedule name.
					sub = sname;
					repname = (String)data.get(20);
					// Spaces become underscores because this text is part of the saved file name.
					pdfname = FormatUtil.findReplace(pdfname," ","_");	
					String resourcetype = (String)data.get(6);
					String haid = (String)data.get(7);
					String fname = (String)data.get(16);
					String hid = "false";
					String getpdf = "false";
					// resID keeps the original id even when haid is cleared for glance reports
					// below, so the resid and resourceid parameters still carry it.
					String resID = haid;
					// Monitor-group schedules whose attribute is not one of the listed
					// whole-report kinds are fetched as attribute reports with hid and getpdf set;
					// the list matches the one getDataToSchedule checks for the same case.
					if(rgroup != null && rgroup.equals("monitorgroup") && attribute != null && !attribute.equals("responseTime") && !attribute.equals("availability") && !attribute.equals("health") && !attribute.equals("event") && !attribute.equals("hasnapshot") && !attribute.equals("hasnapshotHost") && !attribute.equals("availabilitysnapshot") && !attribute.equals("weeklyoutage") && !attribute.equals("availabilitytrend") && !attribute.equals("availabilitytrenddowntime") && !attribute.equals("glancereport"))
					{
						reportmethod = "generateAttributeReport";
						hid = "true";
						getpdf = "true";
					}
					// For a single-monitor glance report haid becomes null, which the URL
					// concatenation turns into the text "null".
					if(rgroup != null && rgroup.equals("monitor") && attribute != null && attribute.equals("glancereport")){
						haid=null;
					}
					String reponame = null;
					// Names containing slashes get fixed forms because the name becomes part of a
					// file path; any other name only has spaces replaced, e.g. "Windows 2003"
					// gives "Windows_2003".
					if("HP-UX / Tru64".equals(fname))
					{
						reponame="HP-UX_Tru64";
					}
					else if("FreeBSD / OpenBSD".equals(fname))
					{
						reponame="FreeBSD_OpenBSD";
					}
					else if("AS400/iSeries".equals(fname)){
						reponame="AS400_iSeries";
					}
					else if("VMWare ESX/ESXi".equals(fname)){
						reponame="VMWare_ESX_ESXi";
					}
					else
					{
						reponame=FormatUtil.findReplace(fname," ","_");
					}
					String attname = (String)data.get(17);
					rtype = (String)data.get(18);
					// Labels starting with "Attribute" get the attribute's display name, e.g.
					// attribute "cpuid" turns "Attribute Report" into "CPU Usage Report". Unknown
					// codes are treated as attribute ids and looked up with an IN clause, using
					// the first row returned; on failure the label is left as it is.
					if(rtype.startsWith("Attribute")){
						if(attribNames.containsKey(attribute)){
							rtype = rtype.replaceFirst("Attribute",(String)attribNames.get(attribute));
						}else{
							String attDispNamQuery = "select DISPLAYNAME from AM_ATTRIBUTES where ATTRIBUTEID in ("+attribute+")";
							AMConnectionPool cp = AMConnectionPool.getInstance();
							ResultSet rs = null;
							try{
								rs = AMConnectionPool.executeQueryStmt(attDispNamQuery);
								if(rs.next()){
									rtype = rtype.replaceFirst("Attribute",rs.getString("DISPLAYNAME"));
								}
							}
							catch(Exception ee){
								ee.printStackTrace();
							}finally{
								if(rs != null){
									cp.closeStatement(rs);
								}
							}
						}
					}
					speriod = (String)data.get(19);
					brule = (String)data.get(21);
					repdel = (String)data.get(22);
					// Converts the stored period to the file-name form; a period that is neither
					// day, week, month nor a number throws, which ends the run through the generic
					// catch.
					periodfordisplay = getValueForPeriodForPDF(reportperiod);
					currenttime = day+"-"+thismonth+"-"+year+"_"+hour+":"+min;
					dirname = sname.trim()+"_"+ year +"-"+thismonth+"-"+day+"_"+hour+"_"+min;
					absolutepath = Work_Dir + "/Reports/" + dirname;
					// The folder is reused if present; mkdir creates only the last level, so the
					// Reports folder must already exist or the file writes below fail.
					if(new File(absolutepath).exists())
					{
						System.out.println("*******the dir exists*********"+absolutepath);
					}
					else{
						new File(absolutepath).mkdir();
					}
					// Probes the server; a 502 switches the host to "localhost" for this row and
					// every later row, since host is not reset inside the loop.
					int rescode = getReponseCode(host,isHTTPS ? "0" : port);
					if(rescode == 502)
					{
						host = "localhost";
					}
					String headerval = Constants.RY;
					String pwd = Constants.RPWD;
					// For these three report kinds the report period itself is what the server
					// expects in the interval and attribute parameters.
					if(("weeklyoutage").equals(attribute) || ("availabilitytrend").equals(attribute) || ("availabilitytrenddowntime").equals(attribute))
					{
						attribute = reportperiod;
					}
					// Format is chosen per row, but the mailer's report type is set only once
					// after the loop, from the last row's value.
					if("excel".equals(repdel)){
						genreporttype="excel";
						extension="xls";
					}else{
						genreporttype="pdf";
						extension="pdf";
					}
					
					String ticket = "";
					AMLog.debug("*******ScheduleReportThread REPORT resourcetype =====>"+resourcetype);
					// The attribute value fills the interval, attribute and pdfAttributeName
					// parameters alike; only the resource type is URL-encoded.
					String reporturl=protocol+"://"+host+":"+port+"/showReports.do?actionMethod="+reportmethod+"&period="+reportperiod+"&businessPeriod="+brule+"&numberOfRows=-1&Report=true&reporttype="+genreporttype+"&PRINTER_FRIENDLY=false&haid="+haid+"&resid="+resID+"&resourceid="+resID+"&resourceType="+URLEncoder.encode(resourcetype)+"&interval="+attribute+"&attribute="+attribute+"&attributeName="+attname+"&pdfAttributeName="+attribute+"&hid="+hid+"&getpdf="+getpdf+"&isschedule=true";
					
					// In It360 mode a ticket from EnterpriseUtil is appended to the URL as an
					// extra query parameter.
					if (Constants.isIt360) {
						String consUser = "loginuser";
						String consPass = "loginuser";
						ticket = EnterpriseUtil.getTicket(null,null,consUser,consPass,false);
						AMLog.debug("[SCHEDULE-REPORTS] Ticket to be used : " + ticket);
						reporturl = reporturl + "&ticket="+ticket;
					}
					
 					AMLog.debug("Schedule Reports  URL===> : "+reporturl);
					// The connection targets scheme, host and port only; the path and query are
					// sent separately through getURI.
					URI uri = new URI(getHostPort(reporturl));
					HTTPConnection con = new HTTPConnection(uri);
					// The login connection below uses the same context name, so both requests
					// share the per-context state that the HTTP client library keeps, such as
					// cookies.
					con.setContext("schedulereports"+String.valueOf(this.hashCode()));
					String tempuri = getURI(reporturl);
					con.setDefaultHeaders(new NVPair[] {new NVPair("Referer",tempuri)});
   					int available=1;
   					NVPair nvpair2= new NVPair("j_username","reportadmin");
					NVPair nvpair3= new NVPair("j_password", pwd);
					NVPair[] formelements = new NVPair[]{nvpair2, nvpair3};
					NVPair nvpair= new NVPair("Pragma","no-cache");
					NVPair nvpair4= new NVPair("reportagent",headerval);
					NVPair[] headers = new NVPair[]{nvpair, nvpair4};
					// The whole body is copied and decoded with the platform charset only to look
					// for marker text; the raw bytes are what get saved.
					HTTPResponse rsp1 = con.Get( tempuri.trim(),"",headers);
					byte wbresponse [] = rsp1.getData();
					byte temp [] = new byte[wbresponse.length];
					System.arraycopy(wbresponse, 0, temp, 0, wbresponse.length);
					String line = new String(temp);
					responsecode = rsp1.getStatusCode();
					linklist.add(resourcetype);
					// e.g. "Windows_2003", "Last7Days" and "AvailabilityReport.pdf" give
					// "Windows_2003_Last7Days_AvailabilityReport.pdf". Snapshot reports use one
					// fixed name, so several such rows write to the same file and repeat it in the
					// file list.
					String fName = reponame+"_"+periodfordisplay+"_"+pdfname;
					if("generateHASnapShotReport".equals(reportmethod) || "generateHASnapShotReportWithHostName".equals(reportmethod)){
						fName = "AvailabilityandHealth_SnapshotReport" + "."+ extension;
					}
					// A body containing the login field name means the server asked for a login;
					// the credentials are posted to j_security_check and that response body is
					// saved as the report.
					if(line.indexOf("j_username") != -1){
						String urlforreport=protocol+"://"+host+":"+port+"/j_security_check";
						URI uri1 = new URI(getHostPort(urlforreport));
						HTTPConnection con1 = new HTTPConnection(uri1);
						con1.setContext("schedulereports"+String.valueOf(this.hashCode()));
						String tempuri1 = getURI(urlforreport);
						HTTPResponse rsp2 = con1.Post(getURI(urlforreport), formelements, headers);
						byte wbresponse1 [] = rsp2.getData();
						byte temp1 [] = new byte[wbresponse1.length];
						System.arraycopy(wbresponse1, 0, temp1, 0, wbresponse1.length);
						String line1 = new String(temp1);
						// This check looks for the marker with a leading space, while the
						// direct-response check below looks for it without one.
						if(line1.indexOf(" No Data available")!=-1)
						{
							try{
      						 // Builds a one-column, one-row table holding the localized no-data
      						 // message and renders it with the title, so the mail still carries a
      						 // file for this row.
      						 Map reportMap = new HashMap();
      						 String reporttitle =  FormatUtil.getString("am.webclient.schedulemail.nodatatitle.text", new String[] { repname, fname,FormatUtil.getString(periodfordisplay) });
							
        						 reportMap.put("ReportTitle", reporttitle);
        						 reportMap.put("ReportName", fname);
        						 reportMap.put("ReportType",genreporttype);
        						 
	 						 Object[] colNames = {"REPORT"};
       						 	 Object[][] displayColumns = {
                                                		{"REPORT", "Report", "", "350", "200",  java.lang.String.class}
	                       						    };
        						Object[][] data1=new Object[1][1];
	  						data1[0]= new Object[] {FormatUtil.getString("am.webclient.schedulemail.nodatamessage.text")};
         						 DefaultTableModel tm = new DefaultTableModel(data1, colNames);
 
							// The fixed arguments passed here are handed to JReportUtil.getReport
							// unchanged.
							JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);
 							exportNoDataReport(jp, genreporttype, absolutepath+"/"+fName);
							filelist.add(absolutepath+"/"+fName);
						
						}catch(Exception eq){
							eq.printStackTrace();
						}
						}
						else{
						// Raw bytes of the post response are saved as they are, and responsecode
						// takes the post's status so the final mapping reflects the login round.
						FileOutputStream fo1 = new FileOutputStream(absolutepath+"/"+fName);
						try{
						fo1.write(temp1);
						fo1.flush();
						filelist.add(absolutepath+"/"+fName);
						responsecode = rsp2.getStatusCode();
						}finally{
						fo1.close();
						}
						}
					}
					else if(line.indexOf("No Data available")!=-1)
					{
							Map reportMap = new HashMap();
		 				try{
      						 String reporttitle =  FormatUtil.getString("am.webclient.schedulemail.nodatatitle.text", new String[] { repname, fname,FormatUtil.getString(periodfordisplay) });
      						 reportMap.put("ReportTitle", reporttitle);
        					 reportMap.put("ReportName", fname);
      						 reportMap.put("ReportType",genreporttype);
	 						 Object[] colNames1 = {"REPORT"};
       						 	 Object[][] displayColumns1 = {
                                                		{"REPORT", "Report", "", "350", "200",  java.lang.String.class}
	                       						    };
        						Object[][] data2=new Object[1][1];
	  						data2[0]= new Object[] {FormatUtil.getString("am.webclient.schedulemail.nodatamessage.text")};
         						DefaultTableModel tm = new DefaultTableModel(data2, colNames1);
 
							JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns1, 3);
 							exportNoDataReport(jp, genreporttype, absolutepath+"/"+fName);
							filelist.add(absolutepath+"/"+fName);
						
						}catch(Exception ep){
							ep.printStackTrace();
						}
					}
					else
					{
						// Normal case: the bytes from the first GET are written unchanged as the
						// report file.
						FileOutputStream fo = new FileOutputStream(absolutepath+"/"+fName);
						try{
						fo.write(temp);
						fo.flush();
						filelist.add(absolutepath+"/"+fName);
						}finally{
						fo.close();
						}
					}
					
					
					
				}
			// Mail is sent once after all rows, using the from, to and subject values left by the
			// last row; a failure here is only printed and does not change responsecode.
			try{
				SmtpEMailer.reportType = genreporttype;
				SmtpMailer mailer= new SmtpMailer(from,to,"",sub);
				// Links in the mail use the short local host name, not the name used to fetch the
				// reports.
				host=InetAddress.getLocalHost().getHostName();
				// The action's own message is replaced by a localized text that names the schedule
				// period of the last row.
				msg = FormatUtil.getString("am.webclient.managermail.schedulemail.dailymessage.text",new String[]{speriod});
				// "publish" sends links to the saved files on the web server instead of attaching
				// them.
				if(repgen != null && repgen.equalsIgnoreCase("publish"))
				{
					// Rebuilt from the same clock values as the folder name, so the link points to
					// the folder written above.
					String linkname = sname.trim()+"_"+ year +"-"+thismonth+"-"+day+"_"+hour+"_"+min;
					String link = protocol+"://"+host+":"+port+"/Reports/"+linkname;
					System.out.println("||||=============== ATTACHMENT Link ======================>"+link);
					String htmltable =  "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> <td width='698' bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("webclient.performance.reports.commonheader")+"<b></font></td></tr>";
					// One numbered table row per saved file, counting from 1, each linking to the
					// folder URL plus the file name.
					for(int k=0;k<filelist.size();k++)
					{
						String filename = new File((String)filelist.get(k)).getName();
						String linkforfile = link+"/"+filename;
						htmltable = htmltable + "<tr><td width='698' bgcolor='#F9F9F5'><a href='"+linkforfile+"'>"+(k+1)+"."+filename+"</a></td></tr>";
					}
					htmltable = htmltable +"</table>";
					// Each step replaces one placeholder in the template and feeds its result to
					// the next; a placeholder missing from the template is simply left out.
					String fline = FormatUtil.findReplace(htmlmess, "~topheading~",FormatUtil.getString("am.webclient.managermail.schedulemail.topheading.text"));
					String mailheading = FormatUtil.findReplace(fline, "~Name~", FormatUtil.getString("am.webclient.maintenance.schedulename"));
					String startmail = FormatUtil.findReplace(mailheading, "~source~", sname);
					String attr = FormatUtil.findReplace(startmail, "~Report~", FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"));
					String messa = FormatUtil.findReplace(attr, "~attribute~",FormatUtil.getString(rtype));
					String schper = FormatUtil.findReplace(messa, "~Period~", FormatUtil.getString("am.webclient.schedulereport.showschedule.reportperiod.text"));
					String schmess = FormatUtil.findReplace(schper, "~message~", FormatUtil.getString(periodfordisplay));
					String schgen = FormatUtil.findReplace(schmess, "~Time~", FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text"));
					String genat = FormatUtil.findReplace(schgen, "~date~", currenttime);
					String mytable = FormatUtil.findReplace(genat, "~mytable~", htmltable);
					String user = FormatUtil.findReplace(mytable, "~userinfo~", msg);
					String addinfo = FormatUtil.findReplace(user, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
					String repby = FormatUtil.findReplace(addinfo, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
					String hostFilled = FormatUtil.findReplace(repby, "~host~", host);
					String nameFilled= FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name"));
					// The port placeholder also receives the path of the schedule list page,
					// making the template's link open that page.
					String portFilled = FormatUtil.findReplace(nameFilled, "~port~",port+"/scheduleReports.do?method=showScheduleReports");
					// Every "http:" in the finished body becomes "https:" so the links match the
					// port chosen at the start.
					if(isHTTPS){
						portFilled = FormatUtil.findReplace(portFilled,"http:","https:");
					}
					mailer.sendMessage("","Success",true,portFilled,0,null);
				}else{
					String fline = FormatUtil.findReplace(htmlmess, "~topheading~",FormatUtil.getString("am.webclient.managermail.schedulemail.topheading.text"));
					String mailheading = FormatUtil.findReplace(fline, "~Name~", FormatUtil.getString("am.webclient.maintenance.schedulename"));
					String startmail = FormatUtil.findReplace(mailheading, "~source~",sname);
					String attr = FormatUtil.findReplace(startmail, "~Report~", FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"));
					String messa = FormatUtil.findReplace(attr, "~attribute~",FormatUtil.getString(rtype));
					String schper = FormatUtil.findReplace(messa, "~Period~", FormatUtil.getString("am.webclient.schedulereport.showschedule.reportperiod.text"));
					String schmess = FormatUtil.findReplace(schper, "~message~", FormatUtil.getString(periodfordisplay));
					String schgen = FormatUtil.findReplace(schmess, "~Time~", FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text"));
					String genat = FormatUtil.findReplace(schgen, "~date~", currenttime);
					// Without publishing, the link table placeholder is emptied and the files go
					// as attachments through the file list argument below.
					String mytab = FormatUtil.findReplace(genat, "~mytable~", "");
					String user = FormatUtil.findReplace(mytab, "~userinfo~", msg);
					String addinfo = FormatUtil.findReplace(user, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
					String repby = FormatUtil.findReplace(addinfo, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
					String hostFilled = FormatUtil.findReplace(repby, "~host~",host);
					String nameFilled= FormatUtil.findReplace(hostFilled,"~product name~",OEMUtil.getOEMString("product.name"));
					String portFilled = FormatUtil.findReplace(nameFilled,"~port~",port+"/scheduleReports.do?method=showScheduleReports");
					if(isHTTPS){
						portFilled = FormatUtil.findReplace(portFilled, "http:","https:");
					}
					mailer.sendMessage("","Success",true,portFilled,0,null,filelist);
				}			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			}
			// Status mapping: 200 is success, 400 bad request, 401-499 cannot reach, 502 bad
			// gateway, 503 unavailable, and any other status above 500 the gateway timeout key. A
			// 500, a 3xx or any other 2xx falls to the last branch.
			if(responsecode == 200)
			{
				reason = "am.webclient.schedulereport.success";
			}
			else if(responsecode == 400)
			{
				System.out.println("*The Response code for Schedule reports is====>"+responsecode);
				reason = "am.webclient.urlavailability.badrequestreason.text";
				System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			}
			else if(responsecode > 400 && responsecode < 500)
			{
				System.out.println("*The Response code for Schedule reports is====>"+responsecode);
				reason = "am.webclient.urlavailability.urlcannotreason.text";
				System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			}
			else if(responsecode > 500)
			{
				if(responsecode == 502)
				{
					System.out.println("*The Response code for Schedule reports is====>"+responsecode);
					reason = "am.webclient.urlavailability.badgatewayreason.text";
					System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
				}
				else if(responsecode == 503)
				{
					System.out.println("*The Response code for Schedule reports is====>"+responsecode);
					reason = "am.webclient.urlavailability.serviceunavailablereason.text";
					System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
				}
				else
				{
					System.out.println("*The Response code for Schedule reports is====>"+responsecode);
					reason = "am.webclient.urlavailability.gatewaytimeoutreason.text";
					System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
				}
			}
			else
			{
				System.out.println("*The Response code for Schedule reports is====>"+responsecode);
				reason = "am.webclient.urlavailability.urlcannotreason.text";
				System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			}
		} //end of try
		catch(ConnectException ce){
			System.out.println("*The Response code for Schedule reports is====>"+responsecode);
			reason = "am.webclient.schedulereport.urlavailability.unabletoconnectreason.text";
			// The printed text uses a different message key from the one stored, filled in with
			// the localized word for port.
			System.out.println("*The Reason is====>"+FormatUtil.getString("am.webclient.urlavailability.unabletoconnectreason.text",new String[]{FormatUtil.getString("am.webclient.support.systeminformation.port")}));
			ce.printStackTrace();
		}
		catch(UnknownHostException ee)
		{
			System.out.println("*The Response code for Schedule reports is====>"+responsecode);
			reason = "am.webclient.urlavailability.hostunavailablereason.text";
			System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			
		}
		catch(NoRouteToHostException nre)
		{
			System.out.println("*The Response code for Schedule reports is====>"+responsecode);
			reason = "am.webclient.urlavailability.networksettingsreason.text";
			System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			
		}
		catch(InterruptedIOException soc)
		{
			System.out.println("*The Response code for Schedule reports is====>"+responsecode);
			reason = "am.webclient.urlavailability.connectiontimeoutreason.text";
			System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
		}
		catch(ProtocolException pr)
		{
			System.out.println("*The Response code for Schedule reports is====>"+responsecode);
			reason = "am.webclient.urlavailability.protocalexceptionreason.text";
			System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			
		}
		catch(EOFException e)
		{
			e.printStackTrace();
			reason = "am.webclient.schedule.urlavailability.unabletorespondreason.text";
			System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String message = e.getMessage();
			System.out.println("*The Response code for Schedule reports is====>"+responsecode);
			// A generic exception whose message starts with the network-unreachable text gets the
			// network settings key; any other gets the general exception key.
			if(message != null && message.startsWith("Network is unreachable."))
			{
				reason = "am.webclient.urlavailability.networksettingsreason.text";
				System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			}
			else
			{
				reason = "am.webclient.urlavailability.exceptionreason.text";
				System.out.println("*The Reason is====>"+FormatUtil.getString(reason));
			}
		}
		// Runs after every handled outcome, storing the run time in milliseconds and the chosen
		// message key for this schedule.
		AMConnectionPool cp1= AMConnectionPool.getInstance();
		long currenttime = System.currentTimeMillis();
		String updateQuery = "update AM_SCHEDULEDETAILS set LASTEXECUTED="+currenttime+",COMMENTS='"+reason+"' where ID="+scheduleid;
		try{
			AMConnectionPool.executeUpdateStmt(updateQuery);
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Writes the no-data report to filepath, as a one-column workbook for "excel" and as a PDF for
	 * any other type.
	 */
	private static void exportNoDataReport(JasperPrint jp, String genreporttype, String filepath) throws Exception
	{
		if("excel".equals(genreporttype)){
			// The report's texts, one a row. The Excel exporter of this JasperReports needs an
			// older POI than the one in use.
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet();
			int row = 0;
			// Each text element of each page, in page and element order, becomes its own row in
			// column 0; a title and a message on one page give rows 0 and 1.
			for(int i=0;i<jp.getPages().size();i++){
				List elements = ((JRPrintPage)jp.getPages().get(i)).getElements();
				for(int j=0;j<elements.size();j++){
					if(elements.get(j) instanceof JRPrintText){
						sheet.createRow(row++).createCell(0).setCellValue(((JRPrintText)elements.get(j)).getText());
					}
				}
			}
			FileOutputStream fo = new FileOutputStream(filepath);
			try{
			wb.write(fo);
			}finally{
			fo.close();
			}
		}else{
			JasperExportManager.exportReportToPdfFile(jp, filepath);
		}
	}
	
	private static String getHostPort(String url)
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http +"//"+ hostport+"/";
	}
	
	/**
	 * This method is to find the URI from the URL..
	 * Also to check for the double slashes in the URI..
	 * @param url
	 */
	private static String getURI(String url)
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i=0; i=0;
		while(tokens.hasMoreTokens())
		{
			if(i < 2)
			{
				tokens.nextToken();
			}else{
				uri.append("/");
				uri.append(tokens.nextToken());
			} 
			i++;
		}
		if(i < 2)
		{
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}
	
	/**
	 * For "text/html; charset=UTF-8" the second part is split on "=" and "UTF-8" is returned if
	 * listed. It returns null when there is no parameter, when the name is not listed, or on any
	 * exception. A parameter other than charset falls back to ISO-8859-1, still subject to the
	 * list.
	 */
	private String getCharSet(String contenttype){
		String charset = null;
		try{
			StringTokenizer tokens = new StringTokenizer(contenttype,";");
			tokens.nextToken();
			if(!tokens.hasMoreTokens()){
				return null;
			}
			String token = tokens.nextToken();
			token = token.trim();
			tokens = new StringTokenizer(token,"=");
			charset = "ISO-8859-1";
			if(tokens.hasMoreTokens())
			{
				token = tokens.nextToken();
				token = token.trim();
				if(token.equalsIgnoreCase("charset")){
					charset = tokens.nextToken().trim();
				} 
			}
			if((availablecharsets.contains(charset)) || (availablecharsets.contains(charset.toLowerCase())) || (availablecharsets.contains(charset.toUpperCase())))
			{
				return charset;
			}else{
				return null;
			}
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * The second argument is used as a charset name to decode the bytes one character at a time;
	 * an unknown name raises an IOException and the method returns null.
	 */
	public static String readInput(byte buf[],String contenttype) {
		StringBuffer buffer = new StringBuffer();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			InputStreamReader isr = new InputStreamReader(bis, contenttype);
			Reader in = new BufferedReader(isr);
			int ch;
			while ((ch = in.read()) > -1) {
				buffer.append((char)ch);
			}
			in.close();
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * Encodes the string with the given charset and overwrites the file; IO errors are printed and
	 * swallowed, leaving the file possibly partly written.
	 */
	static void writeOutput(String str, String charset, String filename) {
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			Writer out = new OutputStreamWriter(fos, charset);
			out.write(str);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces decimal character references with their characters, e.g. "A&#66;C" splits into "A"
	 * and "66;C" and gives "ABC". Text that does not parse, or values above 65535, is kept with
	 * "&#" put back in front (except for the first token) and ";" restored. Since "&" and "#"
	 * split individually, and only the first text after a ";" is kept, "66;C;D" gives "BC".
	 */
	public static String convertUnicode(String unicode)
	{
		StringTokenizer tokens  = new StringTokenizer(unicode,"&#");
		StringBuffer sbf = new StringBuffer();
		int count = 0;
		while(tokens.hasMoreElements())
		{
			String token = tokens.nextToken();
			StringTokenizer tokens1 = new StringTokenizer(token,";");
			boolean successfullyparsed = false;
			if(tokens1.hasMoreTokens())
			{
				String decimalelement = tokens1.nextToken();
				try{
					long decimalvalue = Long.parseLong(decimalelement);
					if(decimalvalue <= 65535)
					{
						System.out.println("deciaml value is "+decimalvalue); 
						char c = (char)decimalvalue; 
						System.out.println(c); 
						sbf.append(c);
						successfullyparsed = true;
					}else {
						if(count != 0)
							sbf.append("&#");
						sbf.append(decimalelement);
						successfullyparsed = false;
					}
				}catch(NumberFormatException ned)
				{
					if(count != 0)
						sbf.append("&#");
					sbf.append(decimalelement);
					successfullyparsed = false;
				}
			}
			if(tokens1.hasMoreTokens())
			{
				String nextelement = tokens1.nextToken();
				if(!successfullyparsed)
				{
					sbf.append(";");
				}
				sbf.append(nextelement);
			}
			count++;
		}
		System.out.println(unicode);
		return sbf.toString();
	}
	
	
	
	/**
	 * Requests /help/index.html on the given host and returns its status. Any exception returns
	 * 200, so an unreachable server never triggers the localhost switch in generateReport.
	 */
	public static int getReponseCode(String host,String port){
		int rcode = 200;
		try{
			String protocol = "http";
			if(port.equals("0")){
				protocol = "https";
				port = System.getProperty("ssl.port");
			}
			String reporturl=protocol+"://"+host+":"+port+"/help/index.html";
			URI uri = new URI(getHostPort(reporturl));
			HTTPConnection con = new HTTPConnection(uri);
			String tempuri = getURI(reporturl);
			NVPair nvpair= new NVPair("Pragma","no-cache");
			NVPair[] headers = new NVPair[]{nvpair};
			HTTPResponse rsp1 = con.Get( tempuri.trim(),"",headers);
			rcode = rsp1.getStatusCode();
			return rcode;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	return rcode;
	}
	
	/**
	 * Reads the schedule's rows and turns each into a 23-value list whose order generateReport
	 * relies on. Report type, display names and the resource type list are worked out per row. An
	 * exception stops the loop and returns the rows built so far.
	 */
	public ArrayList getDataToSchedule(String sid)
	{
		AMConnectionPool cp1= AMConnectionPool.getInstance();
		ResultSet rs = null;
		Hashtable allservers = ReportUtil.getserversTypes();
		ArrayList data = new ArrayList();
		try{
			
			String query1 = DBQueryUtil.getDBQuery("am.schedulereportthread.getdatatoschedule.query",new String[]{sid});
			AMLog.debug("Schedule Reports THREAD query : "+query1);
			rs = AMConnectionPool.executeQueryStmt(query1);
			String resourcetype = null;
			Calendar cal = Calendar.getInstance();
			cal.get(Calendar.MONTH);
			while(rs.next()){
				ArrayList row = new ArrayList();
				String sname = rs.getString("NAME");
				String period = rs.getString("REPORTPERIOD");
				String rgroup = rs.getString("RESOURCEGROUP");
				String reporttype = rs.getString("REPORTTYPE");
				String brule = rs.getString("BUSINESSRULE");
				String reportmethod = rs.getString("REPORTMETHOD");
				String attribute = rs.getString("ATTRIBUTE");
				String restype = rs.getString("RESTYPE");
				String resid = rs.getString("RESOURCEID");
				String actid = rs.getString("ACTIONID");
				String repgen = rs.getString("REPORTGENERATION");
				String repdel = rs.getString("REPORTDELIVERY");
				// Excel delivery gives an .xls extension to the report file name; everything else
				// is treated as PDF.
				String ext = "pdf";
				if("excel".equals(repdel)){
					ext = "xls";
				}
				String pdfname = getPdfAttributeName(attribute,ext);
				String repname = getNameForPdf(attribute);
				String filename = restype;
				String attname = "availability";
				String disname = null;
				String attributeid = rs.getString("ATTRIBUTEID");
				String speriod = rs.getString("SCHEDULEPERIOD");
				if(speriod!=null){
	 				speriod = returnSchedulePeriod(speriod);
				}
				// Category names such as "Application servers" are expanded to a quoted list of
				// resource types by getResourceTypeValue.
				if(restype!= null && (restype.equalsIgnoreCase("Application servers") || restype.equalsIgnoreCase("Database Servers") || restype.equalsIgnoreCase("Servers") || restype.equalsIgnoreCase("Web Services") || restype.equalsIgnoreCase("Mail Servers") || restype.equalsIgnoreCase("Services") || restype.equalsIgnoreCase("Transaction Monitors") || restype.equalsIgnoreCase("ERP Monitors") || restype.equalsIgnoreCase("Middleware Servers") || restype.equalsIgnoreCase("Virtual Servers") || restype.equalsIgnoreCase("Cloud Apps")))
				{
					resourcetype = getResourceTypeValue(restype);
				}
				else if(rgroup != null && rgroup.equals("monitorgroup"))
				{
					// For an attribute report on a monitor group, the attribute comes from the
					// first mapped row. A "type#attr" value splits into resource type and
					// attribute, e.g. "WindowsNT#cpuid". The checks below may still override the
					// type; "cpuid" switches it to the Servers list.
					if(attribute!=null && !attribute.equals("responseTime") && !attribute.equals("availability") && !attribute.equals("health") && !attribute.equals("event") && !attribute.equals("hasnapshot") && !attribute.equals("hasnapshotHost") && !attribute.equals("availabilitysnapshot") && !attribute.equals("weeklyoutage") && !attribute.equals("availabilitytrend") && !attribute.equals("availabilitytrenddowntime") && !attribute.equals("glancereport"))
					{
						String q1 = "select Distinct ATTRIBUTE from AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID='"+sid+"'";
						ResultSet set= AMConnectionPool.executeQueryStmt(q1);
						try{
						if(set.next()){
							attribute = set.getString("ATTRIBUTE");
						}
						}finally{
							cp1.closeStatement(set);
						}
						if(attribute.indexOf("#")!=-1){
							String tempArray[] = attribute.split("#");
							if(tempArray.length > 0){
								resourcetype = tempArray[0];
								attribute = tempArray[1];
							}
							
						}
						if(attribute.equals("jvm") || attribute.equals("jdbc") || attribute.equals("session") || attribute.equals("thread") || attribute.equals("webappthroughput") || attribute.equals("throughput") )
						{
							resourcetype = (String)allservers.get("Application servers");
						}
						if(attribute.equals("wlijvm") || attribute.equals("wlijdbc") || attribute.equals("wlisession") || attribute.equals("wlithread"))
						{
							resourcetype = (String)allservers.get("Middleware Servers");
						} 
						if(attribute.equals("cpuid") || attribute.equals("mem") || attribute.equals("disk"))
						{
							resourcetype = (String)allservers.get("Servers");
						}
						if("jdkcpuid".equalsIgnoreCase(attribute) || "memmb".equalsIgnoreCase(attribute))
						{
							resourcetype = (String)allservers.get("Java-Transactions");
						}
						if(attribute.equals("buffer") || attribute.equals("cache"))
						{
							resourcetype = (String)allservers.get("Database Servers");
						}
						if(attribute.equals("operationExecutionTime"))
						{
							// Types joined with "','" so the value fits inside a quoted IN clause,
							// matching the format getResourceTypeValue produces.
							resourcetype = "Apache-server','IIS-server','PHP','WEB-server','UrlMonitor','UrlSeq','RBM";
						}
						if("responseTime".equals(attribute))
						{
							resourcetype = "-1";
						}
					}else if(attribute!=null && (attribute.equals("responseTime")||attribute.equals("availability")||attribute.equals("health")||attribute.equals("event")||attribute.equals("hasnapshot")|| attribute.equals("hasnapshotHost")|| attribute.equals("availabilitysnapshot") || attribute.equals("weeklyoutage") || attribute.equals("availabilitytrend") || attribute.equals("availabilitytrenddowntime") || attribute.equals("glancereport")))
					{
						resourcetype = "-1";
					}
					else
					{
						resourcetype = "-1";
					}
				}
				else
				{
					resourcetype = restype;
				}
				if(!"-1".equalsIgnoreCase(filename)){
					filename = restype;
				}
				// Monitor-group files are named after the group's display name, looked up as an
				// HAI object.
				if(rgroup != null && rgroup.equalsIgnoreCase("monitorgroup")){
					filename = getDisplayName(resid,true);
				}
				if(attribute != null)
				{
					// For non-group schedules the placeholder "attribute" is replaced by the first
					// attribute mapped to the schedule; for resource ids 1 and 49 the mapping is
					// narrowed to that resource. A monitor's "type#attr" value is split as above.
					if(attribute.equalsIgnoreCase("attribute") && (rgroup != null) && !rgroup.equals("monitorgroup"))
					{
						String query2 = "SELECT DISTINCT ATTRIBUTE FROM AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID="+sid;
						if("1".equals(resid) || "49".equals(resid)){
							query2 = "SELECT DISTINCT ATTRIBUTE FROM AM_SCHEDULER_REPORTTYPE_MAPPING where SCHEDULEID="+sid+" and resourceid='"+resid+"'";
						}
						ResultSet r1 = AMConnectionPool.executeQueryStmt(query2);
						String attributename = null;
						try{
						if(r1.next())
						{
							attributename = r1.getString("ATTRIBUTE");
						}
						}finally{
							cp1.closeStatement(r1);
						}
						attribute = attributename;
						if("monitor".equalsIgnoreCase(rgroup) && attribute.indexOf("#") != -1){
							String tempArray[] = attribute.split("#");
							if(tempArray.length > 0){
								resourcetype = tempArray[0];
								attribute = tempArray[1];
							}
						}
					}
					else if(attribute.equalsIgnoreCase("downtime") || attribute.equalsIgnoreCase("summary") || "generateIndividualGlanceReport".equalsIgnoreCase(reportmethod))
					{
						filename = getDisplayName(resid,false);
					}
					else if(attribute.equalsIgnoreCase("custom"))
					{
						Properties props = getAttributeName(attributeid);
						attname = props.getProperty("attname");
						disname = props.getProperty("disname");
						filename = disname;
						attribute = attributeid;
					}
					else if("hasnapshot".equalsIgnoreCase(attribute)){
						filename="Availability&Health Snapshot Report";
					}
					else if("hasnapshotHost".equalsIgnoreCase(attribute)){
						filename="Availability&Health Critical Snapshot Report";
					}
					else if("availabilitysnapshot".equalsIgnoreCase(attribute)){
						filename="Availability  Snapshot Report";
					}
					else if("weeklyoutage".equalsIgnoreCase(attribute))
					{
						filename="Outage Report";
					}
					else if("availabilitytrend".equalsIgnoreCase(attribute))
					{
						filename="Availability Trend Report";
					}
				}
				
				// Mail fields come from the schedule's email action; any that are missing read as
				// null.
				Properties p1 = getAddress(actid);
				String from = p1.getProperty("from");
				String to = p1.getProperty("to");
				String sub = p1.getProperty("sub");
				String msg = p1.getProperty("msg");
				// Row layout: 0 id, 1 name, 2 period, 3 group, 4 method, 5 attribute, 6 resource
				// type, 7 resource id, 8 action id, 9 generation, 10 from, 11 to, 12 subject, 13
				// message, 14 month, 15 file suffix, 16 file name, 17 attribute name, 18 report
				// type, 19 schedule period, 20 report name, 21 business rule, 22 delivery.
				row.add(sid);
				row.add(sname);
				row.add(period);
				row.add(rgroup);
				row.add(reportmethod);
				row.add(attribute);
				row.add(resourcetype);
				row.add(resid);
				row.add(actid);
				row.add(repgen);
				row.add(from);
				row.add(to);
				row.add(sub);
				row.add(msg);
				row.add(currentmonth);
				row.add(pdfname);
				// A null file name falls back to the resource type unless that is "-1".
				if(filename == null && !"-1".equals(restype))
				{
					filename = restype;
				}
				row.add(filename);
				row.add(attname);
				row.add(reporttype);
				row.add(speriod);
				row.add(repname);
				row.add(brule);
				row.add(repdel);
				data.add(row);
				}

			rs.close();
			AMLog.debug("Schedule Reports THREAD DATA ARRAYLIST : "+data);
		}
		catch (Exception exp) {
			exp.printStackTrace();
				}
		return data;
	}
	
	/**
	 * Returns the resource types of a category as a quoted, "','"-joined list, adding types that
	 * only the scheduler tables know. Transaction, ERP and virtual server categories are looked up
	 * under other keys. e.g. "A','B" plus "','C" gives "A','B','C". An unknown category or an
	 * exception gives null.
	 */
	public String getResourceTypeValue(String restype)
	{
		try
		{
			ReportUtil.getRescategoryTypes();
			Hashtable allservers = ReportUtil.getserversTypes();
			String rescategoryType="";
			if(allservers == null)return null;
			String toreturn="";
			String missedResourceTypes="";
			if(allservers.get(restype)!=null)
			{
				toreturn = (String)allservers.get(restype);
				rescategoryType = ReportUtil.getRescategoryType(restype);
				 missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)allservers.get(restype));
			}
			else if(restype.equalsIgnoreCase("Transaction Monitors"))
			{
					toreturn = (String)allservers.get("Java-Transactions");
					rescategoryType = ReportUtil.getRescategoryType("Java-Transactions");
					missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)allservers.get("Java-Transactions"));
			}
			else if(restype.equalsIgnoreCase("ERP Monitors"))
			{
					toreturn = (String)allservers.get("ERP Servers");
					rescategoryType = ReportUtil.getRescategoryType("ERP Servers");
					missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)allservers.get("ERP Servers"));
			}
			else if(restype.equalsIgnoreCase("Virtual Servers"))
			{
					toreturn = (String)allservers.get("Virtualization");
					rescategoryType = ReportUtil.getRescategoryType("Virtualization");
					missedResourceTypes = getmissedResourceTypes(rescategoryType,(String)allservers.get("Virtualization"));
			}
			
			else
			{
					return null;
			}
			
			if(missedResourceTypes.equals("")){
				return toreturn;
			}else{
				toreturn = toreturn + missedResourceTypes;
			}
		return toreturn;
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds a string of extra resource types for the category, each prefixed with "','" so it can
	 * be appended to an existing list, e.g. "','X','Y". No rows or a failed query gives an empty
	 * string.
	 */
	public String getmissedResourceTypes(String category,String resTypes){
		AMConnectionPool cp1= AMConnectionPool.getInstance();
		ResultSet rs  = null;
		String resourcetype = "";
		try{
			String query = "select sche.RESOURCETYPE from am_scheduler_resourcetype sche,am_managedresourcetype man where sche.RESOURCETYPE not in('"+resTypes+"') and man.RESOURCETYPE=sche.RESOURCETYPE and man.RESOURCEGROUP='"+category+"'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				if(resourcetype.equals(""))
				{
					resourcetype = "','"+rs.getString("RESOURCETYPE");
				} 
				else
				{
					resourcetype = resourcetype + "','"+rs.getString("RESOURCETYPE");
				}
			} 
		}
		catch(Exception ed){
			ed.printStackTrace();
		}finally{
			try{
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return resourcetype;
	}
	
	/**
	 * Reads the from, to, subject and message of the email action. If no row is found the
	 * Properties are empty. A null column makes setProperty throw, which is caught, so the fields
	 * after it stay unset.
	 */
	public Properties getAddress(String actionid)
	{
		AMConnectionPool cp1= AMConnectionPool.getInstance();
		ResultSet rs = null;
		Properties props = new Properties();
		try{
			String query1 = "SELECT FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE FROM AM_EMAILACTION WHERE ID='"+actionid+"'";
			rs = AMConnectionPool.executeQueryStmt(query1);
			String resourcetype = null;
			if(rs.next()){
				props.setProperty("from",rs.getString("FROMADDRESS"));
				props.setProperty("to",rs.getString("TOADDRESS"));
				props.setProperty("sub",rs.getString("SUBJECT"));
				props.setProperty("msg",rs.getString("MESSAGE"));
			}
			rs.close();
		}
		catch(Exception ed){
			ed.printStackTrace();
		}
		return props;
	}
		
	/**
	 * Maps the attribute code to the report's file-name suffix, case-insensitively, e.g.
	 * ("availability", "xls") gives "AvailabilityReport.xls". An unknown code gives a single space
	 * and null gives null.
	 */
	public String getPdfAttributeName(String attribute,String ext){
		if(attribute != null)
		{
			if(attribute.equalsIgnoreCase("availability"))
			{
				return "AvailabilityReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("health"))
			{
				return "HealthReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("responsetime") || attribute.equalsIgnoreCase("attribute"))
			{
				return "AttributeReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("downtime"))
			{
				return "DowntimeReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("summary"))
			{
				return "SummaryReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("event"))
			{
				return "EventReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("hasnapshot"))
			{
				return "AvailabilityandHealthSnapshotReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("hasnapshotHost"))
			{
				return "AvailabilityandHealthCriticalSnapshotReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("availabilitysnapshot"))
			{
				return "AvailabilityandHealthStatusReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("weeklyoutage"))
			{
				return "OutageComparisonReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("availabilitytrend"))
			{
				return "AvailabilityTrendReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("custom"))
			{
				return "CustomAttributeReport"+"."+ext;
			}
			else if(attribute.equalsIgnoreCase("glancereport"))
				{
					return "AtaGlanceReport"+"."+ext;
				}
			else if(attribute.equalsIgnoreCase("availabilitytrenddowntime"))
				{
					return "AvailabilityTrendReportDowtime"+"."+ext;
				}
			else
			{
				return " ";
			}
		}
		return null;
	}
	/**
	 * Same mapping as getPdfAttributeName but to readable titles, used in the no-data report
	 * heading; unknown gives a single space, null gives null.
	 */
	public String getNameForPdf(String attribute){
		if(attribute != null)
		{
			if(attribute.equalsIgnoreCase("availability"))
			{
				return "Availability Report";
			}
			else if(attribute.equalsIgnoreCase("health"))
			{
				return "Health Report";
			}
			else if(attribute.equalsIgnoreCase("responsetime") || attribute.equalsIgnoreCase("attribute"))
			{
				return "Attribute Report";
			}
			else if(attribute.equalsIgnoreCase("downtime"))
			{
				return "Downtime Report";
			}
			else if(attribute.equalsIgnoreCase("summary"))
			{
				return "Summary Report";
			}
			else if(attribute.equalsIgnoreCase("event"))
			{
				return "Event Report";
			}
			else if(attribute.equalsIgnoreCase("hasnapshot"))
			{
				return "Availability and Health Snapshot Report";
			}
			else if(attribute.equalsIgnoreCase("hasnapshotHost"))
			{
				return "Availability and Health Critical Snapshot Report";
			}
			else if(attribute.equalsIgnoreCase("availabilitysnapshot"))
			{
				return "Availability and Health Status Report";
			}
			else if(attribute.equalsIgnoreCase("weeklyoutage"))
			{
				return "Outage Comparison Report";
			}
			else if(attribute.equalsIgnoreCase("availabilitytrend"))
			{
				return "Availability Trend Report";
			}
			else if(attribute.equalsIgnoreCase("custom"))
			{
				return "Custom Attribute Report";
			}
			else if(attribute.equalsIgnoreCase("availabilitytrenddowntime"))
				{
					return "Availability Trend Downtime Report";
				}

			else if(attribute.equalsIgnoreCase("glancereport"))
				{
					return "At a Glance Report";
				}
			else
			{
				return " ";
			}
		}
		return null;
	}
	
	/**
	 * This method gets display name corresponding to resids 
	 *
	 * @param id
	 * @param isHai
	 * @return the display name, or null if none is found
	 */
	
	public String getDisplayName(String id,boolean isHai )
	{
		String query = null;
		String displayname = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		try{
			
			if (isHai){
				query = "select DISPLAYNAME from AM_ManagedObject where TYPE='HAI' AND RESOURCEID in (" + id +")";
			}else{
				query = "select DISPLAYNAME from AM_ManagedObject where  RESOURCEID=" + id;
			}
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				displayname = rs.getString("DISPLAYNAME");
			}
			rs.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return  displayname;
	}
	/**
	 * This method gets attribute name and disply name corresponding to attibute id
	 *
	 * @param id
	 * @return properties holding "attname" and "disname"
	 */

	public Properties getAttributeName(String id )
		{
			String query = null;
			String attributename = null,disname = null;
			Properties pro = new Properties();
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet rs = null;
			try{
				if(id != null)
				{
					query = "select ATTRIBUTENAME,AM_ManagedObject.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME AS DISNAME from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ArchiverCAMConfig,AM_CAM_DC_ATTRIBUTES,AM_ManagedObject,AM_CAM_DC_GROUPS where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ArchiverCAMConfig.ATTRIBUTEID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ManagedObject.RESOURCEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID='"+id+"'";
					rs = AMConnectionPool.executeQueryStmt(query);
					if(rs.next())
					{
						attributename = rs.getString("ATTRIBUTENAME");
						disname = rs.getString("DISNAME");
					}
					else{
						rs.close();
						query = "select ATTRIBUTENAME,DISPLAYNAME as DISNAME from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID='"+id+"'";
						rs = AMConnectionPool.executeQueryStmt(query);
						if(rs.next())
						{
							attributename = rs.getString("ATTRIBUTENAME");
							disname = rs.getString("DISNAME");
						}
					}
				}
				
				rs.close();
				pro.setProperty("attname",attributename);
				pro.setProperty("disname",disname);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return pro;
		}
	
    	/**
    	 * Prefers a locale-specific template such as SchedulerMail_xx.html when the locale
    	 * property is set and the file exists. Paths are relative to the process's working
    	 * directory. On an IO error a fixed message string becomes the template.
    	 */
    	private static String getHTMLMailTpl() {
         	try{
	    	String filePath ="./conf/SchedulerMail.html";
	       	if(System.getProperty("locale") != null)
	        {
				String newFilePath ="./conf/SchedulerMail_"+System.getProperty("locale")+".html";
				if(new File(newFilePath).exists())
				{
					filePath = newFilePath;
				}
	        }
        String html = FormatUtil.getContentsAsString(filePath);
        return html;
      }
     catch(IOException io)
     {
       System.out.println("Comparing : Problem encountered when trying to form the HTML Mail template");
       return ("error in sending mail");
     }
  	}

    	public static String getHTMLMailTemplate() {
        return htmlMailTpl;
    	}  
	
    	/**
    	 * Maps the stored period to a file-name label, e.g. "-7" or "1" gives "Last7Days", and a
    	 * number without a label (such as 13) gives an empty string. Text that is not day, week,
    	 * month or a number makes parseInt throw.
    	 */
    	public String getValueForPeriodForPDF(String period) {
 		
        if ("day".equals(period)) {
            return "Day";
        } else if ("week".equals(period)) {
            return "Week";
        } else if ("month".equals(period)) {
            return "Month";
        } else {
            int p = Integer.parseInt(period);
            if (p == 0) {
                return ("Today");
            } else if (p == 1 || p == -7) {
                return ("Last7Days");
            } else if (p == 2 || p == -30) {
                return ("Last30days");
            } else if (p == 3 || p == -1) {
                return ("Yesterday");
            } else if (p == 4) {
                return ("custom_time_period");
            } else if (p == 5 || p == -5) {
                return ("LastOneYear");
            } else if (p == 6) {
                return ("ThisWeek");
            } else if (p == 7) {
                return ("ThisMonth");
            } else if (p == 8) {
                return ("ThisYear");
            } else if (p == 9) {
                return ("ThisQuarter");
            } else if (p == 10) {
                return ("ThisHalf");
            } else if (p == 11) {
                return ("LastMonth");
            } else if (p == 12) {
                return ("LastWeek");
            } else if (p == 14) {
                return ("Last 2 days polled values");
            }
        }
        return "";
        }



    	/**
    	 * Daily and Weekly map to Day and Week, case-insensitively; any other value, including an
    	 * unknown one, maps to Month.
    	 */
    	public String returnSchedulePeriod(String speriod) {
        if (speriod.equalsIgnoreCase("Daily")) {
            return "Day";
        } else if (speriod.equalsIgnoreCase("Weekly")) {
            return "Week";
        } else {
            return "Month";
        }
        }

}
