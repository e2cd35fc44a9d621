/*
 * Builds, once when the class loads, an ordered list of protocol/host/port candidates for reaching
 * this server's own web interface, with secured connections first when a flag asks for it.
 * getConnectionProperties probes each candidate in that order with an HTTP request for
 * /help/index.html and returns the first one that answers 200, while getErrorMessage lists the
 * same candidates for the user when none answers. The remaining methods are stand-alone helpers:
 * they split a URL into its "scheme//host:port/" part and its path, load the HTML mail template
 * and read schedule, user, resource and report rows through the pooled database connection.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.IOException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public  class ScheduleReportUtil {

	/**
	 * Each entry is a three-element list [protocol, host, port], filled only by the static
	 * initializer; list order is both the probe priority in getConnectionProperties and the
	 * display order in getErrorMessage.
	 */
	private static List<List<String>> host_port = new ArrayList<List<String>>();

	
	static{
		initValues();
	}
	private static void initValues(){
		try{
			// Both branches add the same four entries, localhost before the configured host name;
			// the flag only decides whether the two https entries or the two http entries come
			// first.
			if(AMAutomaticPortChanger.useSecuredConForScheduledReports){
			// https connection	
			host_port.add(new ArrayList(Arrays.asList(new String[]{"https",	"localhost",System.getProperty("ssl.port")})));
			host_port.add(new ArrayList(Arrays.asList(new String[]{"https",	Constants.getAppHostName(),	System.getProperty("ssl.port")})));
			
			//http Connection
			host_port.add(new ArrayList(Arrays.asList(new String[]{"http","localhost",System.getProperty("webserver.port")})));
			host_port.add(new ArrayList(Arrays.asList(new String[]{"http", Constants.getAppHostName(),System.getProperty("webserver.port")})));
			
			}	
			else{
				//http Connection
				host_port.add(new ArrayList(Arrays.asList(new String[]{"http","localhost",System.getProperty("webserver.port")})));
				host_port.add(new ArrayList(Arrays.asList(new String[]{"http", Constants.getAppHostName(),System.getProperty("webserver.port")})));
				
				// https connection
				host_port.add(new ArrayList(Arrays.asList(new String[]{"https",	"localhost",System.getProperty("ssl.port")})));
				host_port.add(new ArrayList(Arrays.asList(new String[]{"https",	Constants.getAppHostName(),System.getProperty("ssl.port")})));	
			}
			
		}catch(Exception e){
			// An exception partway through leaves host_port holding only the entries added so far,
			// and later probes and the error message work with just those.
			e.printStackTrace();
			AMLog.debug("Schedule Reports : Error while initializing caches");
		}
	}
	
	/**
	 * Any code other than 200, including the -1 that testHostPort returns on failure, moves on to
	 * the next candidate, so a redirect or error page from an earlier entry falls through. The
	 * list returned is the shared entry in host_port itself.
	 */
	public static List<String> getConnectionProperties(){
		for(List<String> arr : host_port){
			int code = testHostPort(arr.get(0), arr.get(1), arr.get(2));
			if(code==200){
				return arr;
			}
		}
		AMLog.debug("Schedule Reports : Unable to access the ports");
		return null;
	}
	
	
	private static int testHostPort(String protocol,String host,String port){
		int rcode = -1;
		try{
			String reporturl =  protocol+"://"+host+":"+port+"/help/index.html" ;
			URL urlObj = new URL(reporturl);
	        boolean isHTTPS = "https".equalsIgnoreCase(urlObj.getProtocol());
	        String path = urlObj.getPath();
	        HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHTTPS);

	        Map<String, String> headersMap = new HashMap<>();
	        headersMap.put("Pragma", "no-cache");
	        httpRequest.setHeaders(headersMap);
	        httpRequest.setUrlpath(path);
	        httpRequest.setConnectionTimeout(8);
	        httpRequest.setFormSubmissionData("G");

	        URLDatacollectorUtil urlDataCollectorUtil = new URLDatacollectorUtil();
	        HTTPResponse rsp1 = urlDataCollectorUtil.getResponse(httpRequest);

			rcode = rsp1.getResponseCode();			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rcode;
	}
	
	
	public static String getHostPort(String url){
		StringTokenizer tokens = new StringTokenizer(url, "/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http + "//" + hostport+ "/";
		
	}
	
	
	public static String getURI(String url){
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();
		int i =0;
		for( i=0; tokens.hasMoreTokens();i++){
			if(i<2){ tokens.nextToken(); continue; }
			
			uri.append("/");
			uri.append(tokens.nextToken());
		}
		if(i<2) uri = new StringBuffer("/");
		return uri.toString();
	}
	
	/**
	 * Adds one list item per candidate in probe order, then passes the whole list as the single
	 * argument of the localized failure message.
	 */
	public static String getErrorMessage(){
		StringBuffer sb = new StringBuffer("<ul style=\"list-style-type: circle !important; padding-left: 29px;\">");
		for(List<String> arr : host_port){
			sb.append("<li style=\"list-style-type: disc !important;\">").append(arr.get(0)).append("://").append(arr.get(1)).append(":").append(arr.get(2));
		}
		sb.append("</ul>");
		return FormatUtil.getString("am.webclient.schedulereport.url.failed.extended.message.text",new String[]{sb.toString()});
	}
	
	/**
	 * The path is relative to the process working directory. On IOException the fixed error text
	 * is returned in place of a template, so callers never receive null.
	 */
	public static String getHTMLMailTpl(){
        String mailTemplate;
        try {
            mailTemplate = FormatUtil.getContentsAsString("./conf/SchedulerMail.html");
        }

        catch (IOException io) {
            AMLog.debug("Comparing : Problem encountered when trying to form the HTML Mail template");
            return "error in sending mail";
        }
		return mailTemplate;
	}
	
	/**
	 * Returns the first matching USERID, read as an int and widened to long; -1 means either no
	 * mapping row or a failed query, since exceptions are only logged.
	 */
	public static long getUserIdforScheduleId(long sid){
		long userId = -1;
		String query = "SELECT USERID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID = ? AND CONFIGTYPE = 6";
	    PreparedStatement ps = null;
	    ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
	    	ps.setLong(1, sid);
			rs = ps.executeQuery();
			if(rs.next())
				userId = rs.getInt("USERID");
		}
		catch(Exception e){
			AMLog.debug("ScheduleReportUtil :: getUserIdforScheduleId : Exception occurred while getting user id for Schedule id : "+sid);
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userId;
	}
	
	/**
	 * Returns the number of resources associated with schedule id
	 */
	public static long getNumberOfResourcesAssociatedWithSchedule(long scheduleID) {
		long numberOfResources = 0;
		String commaSeparatedResourceIDs = "";
		String query = "SELECT RESOURCEID FROM AM_SCHEDULER_REPORTTYPE_MAPPING WHERE ID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, scheduleID);
			rs = AMConnectionPool.executeQuery(ps);
			// The column holds comma-separated IDs, so "12,34,56" counts as 3 and a blank value or
			// no row counts as 0. A null value throws on trim, which is caught and also yields 0.
			if (rs.next()) {
				commaSeparatedResourceIDs = rs.getString(1);
				if (commaSeparatedResourceIDs.trim().length() != 0) {
					numberOfResources = commaSeparatedResourceIDs.split(",").length;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return numberOfResources;
	}

    /**
     * Each row becomes a Properties with "value" as REPORTID and "label" as NAME. On any exception
     * the rows read so far are returned, possibly an empty list, never null.
     */
    public static List<Properties> getReportBuilderList(){
        List<Properties> reportBuilderList = new ArrayList<Properties>();
        String reportBuilderQuery = "select REPORTID,NAME from AM_REPORT_DETAILS_1003";
        ResultSet rs = null;
        try {
            Properties prop;
            rs = AMConnectionPool.executeQueryStmt(reportBuilderQuery);
            while(rs.next()){
                prop = new Properties();
                prop.setProperty("value", rs.getString("REPORTID"));
                prop.setProperty("label",rs.getString("NAME"));
                reportBuilderList.add(prop);
            }
        } catch (SQLException e) {
            AMLog.debug("ScheduleReportUtil :: getReportBuilderList : SQLException occurred while getting report builder list");
            e.printStackTrace();
        } catch (Exception e) {
            AMLog.debug("ScheduleReportUtil :: getReportBuilderList : Exception occurred while getting report builder list");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return reportBuilderList;
    }

    /**
     * Looks the ID up in AM_SCHEDULEDETAILS; null covers both a missing row and an exception, and
     * both close calls run on every path.
     */
    public static String getScheduleReportDisplayName(long reportID) {
        PreparedStatement taskNamePs = null;
        ResultSet taskNameRs = null;

        try {
            String taskName = null;

            String taskNameQuery = "SELECT NAME FROM AM_SCHEDULEDETAILS WHERE ID = ?";
            taskNamePs = AMConnectionPool.getPreparedStatement(taskNameQuery);
            taskNamePs.setLong(1, reportID);

            taskNameRs = taskNamePs.executeQuery();
            if (taskNameRs.next()) {
                taskName = taskNameRs.getString("NAME");
            } else {
                return null; // no task
            }

            return taskName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(taskNameRs);
            AMConnectionPool.closePreparedStatement(taskNamePs);
        }
        return null;
    }
}
