/*
 * Sets up, checks and removes monitoring for an application server whose metrics are read from a
 * perfservlet URL over HTTP or HTTPS. ScheduleDataCollection stores the connection,
 * deployment-mode and URL rows for a resource, waits until the collection framework holds a
 * ResourceConfig for the resource's name, sets the protocol version on the topology object and
 * then schedules polling. CheckAuthentication fetches the perfservlet page and reports "passed"
 * only for a 200 response whose body contains "PerformanceMonitor". deleteDataCollection walks the
 * EJB, servlet, web application, JDBC and thread children of one server, or of the cell and every
 * server under it in ND mode, and deletes their rows and managed objects. SQL text is built by
 * concatenation, with escapeQuotes doubling single quotes in text values and getCondition building
 * IN lists.
 */
package com.adventnet.appmanager.server.datacollection.websphere;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements AMDCInf and declares no fields, so each call works only from its Properties argument,
 * the database and the shared framework APIs.
 */
public class ScheduleWebSphereDataCollection implements AMDCInf{

	
	/**
	 * Returns true whenever it returns, because database and topology failures are logged and the
	 * method carries on. The pollinterval property must be an integer string, since it is parsed
	 * before any try block and a missing or non-numeric value throws out of the method.
	 */
	public boolean ScheduleDataCollection(Properties p)
	{
		int poll=Integer.parseInt(p.getProperty("pollinterval"));
		String resourceId=p.getProperty("id");
		String username=p.getProperty("username");
		String password=p.getProperty("password");
		String host=p.getProperty("givenhost");
		String soapport=p.getProperty("soapport");
		String displayname=p.getProperty("displayname");
		String AppServers= p.getProperty("AppServers");
		String mode=p.getProperty("MODE");
		String sslenabled=p.getProperty("sslenabled");
		String port=p.getProperty("PORT");
		String http = "http";
		// A missing MODE counts as BASE; any other value takes the ND-style URL and the
		// monitored-server list below.
		if(mode==null)
		{
			mode="BASE";
		}	
		String name=null;
		String updateSoap=p.getProperty("UpdateSOAP");
		try
		{
			AMConnectionPool.getInstance();
		
			// The connection row is written here only when UpdateSOAP is exactly "false".
			// Otherwise only the update further down runs, and an update on a missing row changes
			// nothing.
			if(updateSoap!=null && "false".equals(updateSoap))
			{
				String checkQuery="select SOAPPORT from AM_WAS_ConnectionProp where ID="+resourceId;
				ResultSet checkRS=AMConnectionPool.executeQueryStmt(checkQuery);
				
				if(!checkRS.next())
				{
					// Values are positional (ID, SOAPPORT, USERNAME, PASSWORD, ERRORMSG), so the
					// column order of AM_WAS_ConnectionProp must match. The encoded password is
					// concatenated without surrounding quotes.
					String query="insert into AM_WAS_ConnectionProp values("+resourceId+","+soapport+",'"+escapeQuotes(username)+"',"+DBQueryUtil.encode(password)+",'"+"DataCollection in Progress. Please wait."+"')";
					AMConnectionPool.executeUpdateStmt(query);
				}
				else
				{
					String query="update AM_WAS_ConnectionProp set SOAPPORT="+soapport+", USERNAME='"+escapeQuotes(username)+"', PASSWORD="+DBQueryUtil.encode(password)+", ERRORMSG='"+"DataCollection in Progress. Please wait."+"' where ID="+resourceId;
					AMConnectionPool.executeUpdateStmt(query);
				}
				closeResultSet(checkRS);
			}
			
			String checkQuery="select * from AM_WAS_DEPLOYMENT where ID="+resourceId;
			ResultSet deployment=AMConnectionPool.executeQueryStmt(checkQuery);
			String ndhost=p.getProperty("ndhost");
			String ndport=p.getProperty("ndport");
			// Only ndport gets a default ("8879"); ndhost is written as given.
			if(ndport==null)
			{
				ndport = "8879";
			}
			// Select-then-update-or-insert keeps one AM_WAS_DEPLOYMENT row per resource ID.
			if(deployment.next())
			{
				AMConnectionPool.executeUpdateStmt("update AM_WAS_DEPLOYMENT set MODE='"+escapeQuotes(mode)+ "' , NETWORKDEPLOYERHOST='"+escapeQuotes(ndhost)+ "' , NETWORKDEPLOYERPORT='"+escapeQuotes(ndport)+"'  where ID="+resourceId+"");
			}
			else
			{
				AMConnectionPool.executeUpdateStmt("insert into AM_WAS_DEPLOYMENT values ("+resourceId+",'"+escapeQuotes(mode)+"','"+escapeQuotes(ndhost)+"','"+escapeQuotes(ndport)+"')");
			}			
			
			try
			{
				if("true".equals(sslenabled))
				{
					http = "https";
				}
				String conUrl=http+"://"+host+":"+port;
				if(mode.equals("BASE")) 
				{ 
					conUrl+="/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+soapport;
				} 
				else 
				{ 
					conUrl+="/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+ndport+"&host="+ndhost+"&username="+username; 
				}
				String query="select * from AM_WAS_INFO where RESOURCEID="+resourceId;
				// The first result set is closed before the variable is reused, so the finally
				// block only has to close the AM_WAS_INFO query.
				closeResultSet(deployment);
				deployment=AMConnectionPool.executeQueryStmt(query);
				if(deployment.next())
				{
					query="update AM_WAS_INFO set SSLENABLED='"+sslenabled+"', URL='"+escapeQuotes(conUrl)+"' where RESOURCEID="+resourceId;
					AMConnectionPool.executeUpdateStmt(query);
				}
				else
				{
					query="insert into AM_WAS_INFO values("+resourceId+",'"+sslenabled+"','"+escapeQuotes(conUrl)+"')";
					AMConnectionPool.executeUpdateStmt(query);
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}finally{
				// If close throws here, control goes to the outer catch, and the name lookup and
				// server-list update are skipped.
				if(deployment!=null)
				deployment.close();
			}

			// The resource name is the key for every later framework call. If no row matches, name
			// stays null.
			String query="select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceId;
			ResultSet set=AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			name=set.getString(1);
			closeResultSet(set);

			// Uses equalsIgnoreCase, so any value other than BASE in any letter case rewrites the
			// cell's list of servers to monitor.
			if(!(mode.equalsIgnoreCase("BASE")))
			{
				try
				{
				insertAppServerstoMonitor(AppServers,resourceId);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}

		}
		catch(Exception ee)
		{
				AMLog.fatal("WebSphere : Exception caught : ScheduleWebSphereDataCollection for "+name,ee);
				ee.printStackTrace(); 
		}

		ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col=null;
		// Polls until the framework returns a non-null ResourceConfig, sleeping 200 ms after each
		// successful call. An exception skips the sleep and retries at once, and there is no upper
		// bound, so the method waits until the resource is registered.
		while(col==null)
		{
		  try
		  {	
			col=(ResourceConfig)api.getCollectData(name,"WEBSPHERE");
			Thread.sleep(200);
		  }
		  catch (Exception e)
		  {
			   AMLog.debug("WebSphere : Collect Data is not added for this resource:"+name);
		  }
		}

		TopoAPI tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
		InetService webSphereObject = null;
		try{
			// A failed lookup leaves webSphereObject null, and the version update is then skipped.
			webSphereObject=(InetService)tapi.getByName(col.getResourceName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		String version=p.getProperty("version");
		// When no version is given, "5.0" is stored as the protocol version.
		if(version==null) version="5.0";
		if(webSphereObject!=null)
		{
			webSphereObject.setProtocolVersion(version);
			try
			{
				tapi.updateObject(webSphereObject);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// The poll interval is set on the collect data before scheduleDataCollection below picks
		// it up.
		AMDataCollectionHandler.getInstance().updateCollectData(name,"WEBSPHERE",poll,true);
		try{
			AMConnectionPool.getInstance();
			// Both branches run the same connection update. A display name additionally rewrites
			// AM_ManagedObject.DISPLAYNAME and hands that statement to
			// EnterpriseUtil.addUpdateQueryToFile.
			String query="update AM_WAS_ConnectionProp set SOAPPORT="+soapport+",USERNAME='"+escapeQuotes(username)+"',PASSWORD="+DBQueryUtil.encode(password)+",ERRORMSG='"+"DataCollection in Progress. Please wait."+"' where ID="+resourceId;
			if(displayname!=null)
			{
			    query="update AM_WAS_ConnectionProp set SOAPPORT="+soapport+",USERNAME='"+escapeQuotes(username)+"',PASSWORD="+DBQueryUtil.encode(password)+",ERRORMSG='"+"DataCollection in Progress. Please wait."+"' where ID="+resourceId;
			    String entp_updatequery =  "update AM_ManagedObject  set  DISPLAYNAME='" + escapeQuotes(displayname) + "' where RESOURCEID=" +resourceId;
           
			    AMConnectionPool.executeUpdateStmt(entp_updatequery);
			    EnterpriseUtil.addUpdateQueryToFile(entp_updatequery);
			}
			AMConnectionPool.executeUpdateStmt(query);
			CollectData col1=api.getCollectData(name,"WEBSPHERE");
			// Stores the current time in milliseconds, as a string, in
			// WebSphereDataCollector.contexttable under the resource name before the collection is
			// scheduled.
			WebSphereDataCollector.contexttable.put(col1.getResourceName(),String.valueOf(System.currentTimeMillis()));
			AMDataCollectionHandler.getInstance().scheduleDataCollection(col1,true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.warning("WebSphere : Exception caught : ScheduleWebSphereDataCollection : updating AM_WAS_ConnectionProp table",e);
		}
		AMLog.debug("WebSphere : Data Collection successfully scheduled for"+name);
		System.out.println("**************** BEFORE RETURNING *****************");
		return true;
	}

	/**
	 * Doubles each single quote for SQL string literals, so a'b becomes a''b. Null passes through
	 * as null.
	 */
	private static String escapeQuotes(String s) {
		return s==null ? null : s.replace("'", "''");
	}

	/**
	 * Closes quietly: null is ignored and close failures are only logged, so callers can use it on
	 * cleanup paths.
	 */
	private final void closeResultSet( ResultSet set ) {
		if ( set != null){
			try{
				set.close();
			}
			catch(Exception ex){
				AMLog.fatal("WebSphere : Exception in closing the ResultSet",ex);
			}
		}
	}
	
	
	/**
	 * Returns Properties with "authentication" set to "passed" or "failed", plus an "error"
	 * message on failure. A non-200 status below 300 returns an empty Properties with neither key.
	 */
	public java.util.Properties CheckAuthentication(java.util.Properties p)
	{

		
	
		Properties toreturn=new Properties();
		Properties auth=new Properties();
		// the password is kept out of the log
		Properties logged=(Properties)p.clone();
		logged.remove("password");
		AMLog.debug("WAS CheckAuthentication Properties===>" + logged);
		// The placeholder credentials "test" are used when the caller supplies none.
		String username="test";
		String password="test";
		String http="http";
		String mode ="BASE";
		String sslenabled = p.getProperty("sslenabled");
		if(p.getProperty("MODE")!=null) mode=p.getProperty("MODE");
		if(p.getProperty("username")!=null) username=p.getProperty("username");
		if(p.getProperty("password")!=null) password=p.getProperty("password");
		auth.setProperty("username",username);
		auth.setProperty("password",password);
		String host=p.getProperty("givenhost");
		String port=p.getProperty("PORT");
		String ndhost=p.getProperty("ndhost");
		String ndport=p.getProperty("ndport");
		// The credentials are stored in AMAuthorizationPrompter.authinfo keyed by the current
		// thread's hash code as a Long, so the entry belongs to the calling thread.
		AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()),auth);
		String soapport=p.getProperty("soapport");
		String message=null;
		boolean result=false;
		// HTML help link appended to most error messages below.
		String url="<span style=\"color:Black\">For more help </span><a style=\"color:Red\" href=help/managing-business-applications/application-server-monitor.html#websphere-server target=\"_blank\"><u>click here</u></a>";
		try
		{
			
			if("true".equals(sslenabled))
			{
				http = "https";
			}

			URL conurl=new URL(http+"://"+host+":"+port+"/");
			HTTPConnection con=new HTTPConnection(conurl);
			// The current time string gives each connection its own context value.
			con.setContext(String.valueOf(System.currentTimeMillis()));
			// The constant is in minutes and HTTPClient takes milliseconds. For example, 2 becomes
			// 2*60*1000 = 120000.
			con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT*60*1000);
			HTTPResponse rsp=null;
			
			String wasurl=null;
			if(mode.equals("BASE"))
			{
				rsp=con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+soapport);
				wasurl =http+"://"+host+":"+port+"/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+soapport;
			}
			else
			{
				// The ND request sends the password in the query string. wasurl, used only in the
				// log and the 404 message, ends with an empty password= so the password value is
				// not shown.
				rsp=con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+ndport+"&host="+ndhost+"&username="+username+"&password="+password);
				wasurl =http+"://"+host+":"+port+"/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+ndport+"&host="+ndhost+"&username="+username+"&password=";
			}
			int code=-1;
			code=rsp.getStatusCode();
			AMLog.debug("WebSphere URL=>"+wasurl+" and Response Code is "+code);

			// check for the string PerformanceMonitor in the Servlet Response
			BufferedReader br=new BufferedReader(new StringReader(new String(rsp.getData())));
			// Reads the body line by line and stops at the first line containing
			// "PerformanceMonitor". Read errors are printed and leave result false.
			try
			{
				String text=br.readLine();
				int i=0;

				while(text != null)
				{
					AMLog.debug("#"+i+"-"+text);
					if(text!=null)
					{
					 	if(text.indexOf("PerformanceMonitor")!=-1)
					 	{
							result=true;
							break;
					 	}   
					}
					i++;
					text=br.readLine();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				br.close();
			}

			// Outcomes: 200 with the marker passes; 200 without it fails with the generic error
			// text; another status below 300 returns with nothing set; 404 and 401 get their own
			// messages; any other status of 300 or more gets the perfservlet message.
			if(code == 200)
			{
				if(result)
					toreturn.setProperty("authentication","passed");
				else
				{
					 message=FormatUtil.getString("am.webclient.discovery.websphere.error.text");
					 toreturn.setProperty("error",message+" "+url);
					 toreturn.setProperty("authentication","failed");
				}
			}	
            
			if(code<300)  return(toreturn);  
				
			System.out.println("Response code when connecting to websphere server running in  "+host+" in port "+port+" is "+code);
			
			// The 404 message is filled with the requested URL and the troubleshooting link.
			if(code==404)
			{
				toreturn.setProperty("authentication","failed");
				toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.checkvirtualhostconfigured.text",new String[]{wasurl,OEMUtil.getOEMString("company.troubleshoot.link")}));
				return(toreturn);
			}

			if(code==401)  
			{
				toreturn.setProperty("authentication","failed");
				toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.checkauth.texttext",new String[]{url}));
				return(toreturn);
			}	
			
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.perfservlet.text",new String[]{url}));
			return(toreturn);
	
		}
		catch(UnknownHostException ee){
			ee.printStackTrace();
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.checkauth.hostunavailable.text",new String[]{url}));
			return(toreturn);
		}
		catch(NoRouteToHostException nre)
		{
			nre.printStackTrace();
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.checkauth.hostreached.text",new String[]{url}));
			return(toreturn);
		}
		catch(ProtocolException pe)
		{
			pe.printStackTrace();
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.checkauth.texttext",new String[]{url}));
			return(toreturn);
		}
		catch(InterruptedIOException ie)
		{
			// The timeout message shows TOMCAT_TIMEOUT in minutes, the same value used for
			// setTimeout.
			ie.printStackTrace();
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.websphere.socktimeouterror.text",new String[]{PingTestConstants.TOMCAT_TIMEOUT+"",url}));
			return(toreturn);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			toreturn.setProperty("authentication","failed");
			message=e.getMessage();
			// Exceptions without a message fall back to the support-file text.
			if( message == null )
				message = FormatUtil.getString("am.webclient.discovery.websphere.supportfile.text",new String[]{OEMUtil.getOEMString("product.talkback.mailid")});
			toreturn.setProperty("error",message+" "+url);
			
			return(toreturn);
		}

	}

	
	/**
	 * Returns false as soon as a lookup or delete step fails, leaving later deletes undone. The
	 * RESOURCENAME and RESOURCETYPE properties are replaced by the database values, and a resource
	 * missing from AM_ManagedObject returns false before anything is deleted.
	 */
	public  boolean deleteDataCollection(int resourceid,Properties p)
        {

        TopoAPI tapi=null;
		 AMConnectionPool.getInstance();
       
        String  resourcename=p.getProperty("RESOURCENAME");
        String  type=p.getProperty("RESOURCETYPE");
        

        String resourcedetails ="select * from AM_ManagedObject where RESOURCEID="+resourceid+"";
        try
		{
		ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails); 
		
		if(rs.next())
        {
        resourcename = rs.getString("RESOURCENAME");
	    type  = rs.getString("TYPE");
		
        }
        else
                {
                      closeResultSet(rs);
                      return	false;	
		}
        if(rs != null)
            rs.close();
		}
		catch (Exception e) {
		    e.printStackTrace();
			return false;
		}

		// A missing AM_WAS_DEPLOYMENT row marks a server that belongs to an ND cell
		// ("SERVERINND"); otherwise the stored MODE is used.
		String servertype = "BASE";
	try {
		ResultSet rs1 = AMConnectionPool.executeQueryStmt("select * from AM_WAS_DEPLOYMENT where ID="+resourceid);
		if(rs1.next()) {
			servertype = rs1.getString("MODE");
		} else {
			servertype="SERVERINND";
		}
		rs1.close();
		} catch(Exception e) {
		    e.printStackTrace();
			return false;
		}
	int serverid=resourceid;

	// tapi is only assigned for non-SERVERINND resources, and it is only used under the same
	// condition at the end.
	if(!servertype.equals("SERVERINND")){
	try{
	tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
	}catch(Exception e){
	e.printStackTrace();
		return(false);
	}

		try
			{
				      if(resourcename!=null)
		    						   ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"WEBSPHERE");
			}
				catch(Exception dcEx)
			{
				dcEx.printStackTrace();
			}

	try
{
CAMServerDBUtil.deleteAttributesOfResource(resourceid);}
catch(Exception camExp)
{
camExp .printStackTrace();
}
}

	// globalVector collects every ID handed to deleteMO. node and servers collect the ND mapping
	// IDs and are both seeded with the resource's own ID.
	Vector globalVector = new Vector();
	Vector tempVector = new Vector();
	globalVector.add(String.valueOf(resourceid));
	Vector ids = new Vector();
	Vector node = new Vector();
	Vector servers = new Vector();
	node.add(String.valueOf(resourceid));
	servers.add(String.valueOf(resourceid));
	// Example: cell 10 with node 20 holding servers 30 and 31 gives ids [10,30,31], node
	// [10,20,20] and servers [10,30,31].
	if(servertype.equals("ND")) {
		ids.add(String.valueOf(resourceid));
		try {
		ResultSet idsresult = AMConnectionPool.executeQueryStmt("select AM_WAS_ND_NODE2SERVER.SERVERID , AM_WAS_ND_NODE2CELL.NODEID  from AM_WAS_ND_NODE2CELL , AM_WAS_ND_NODE2SERVER where AM_WAS_ND_NODE2CELL.CELLID="+resourceid+" and AM_WAS_ND_NODE2SERVER.NODEID=AM_WAS_ND_NODE2CELL.NODEID");
		while(idsresult.next()) {
			node.add(idsresult.getString("NODEID"));                               //STORES NODEID's
			servers.add(idsresult.getString("SERVERID"));                          //STORES SERVER ID'S
			ids.add(idsresult.getString("SERVERID"));
		}
		closeResultSet(idsresult);
		} catch(Exception e) {
			e.printStackTrace();
		}
	} else {
		ids.add(String.valueOf(resourceid));
	}
	// resourceid is reassigned per server, which is why serverid keeps the original ID for the
	// final cleanup.
	for(int i=0;i<ids.size();i++) {
		resourceid = Integer.parseInt((String)ids.get(i));
		String ejbQuery ="select AM_EJB.EJBID from AM_EJB,AM_EAR where AM_EJB.PARENTID=AM_EAR.EARID and AM_EAR.PARENTID="+resourceid;
		String servletQuery ="select ID from AM_Servlet,AM_WAR,AM_EAR where AM_Servlet.PARENTID=AM_WAR.WARID and AM_WAR.PARENTID=AM_EAR.EARID and AM_EAR.PARENTID="+resourceid;
		String webAppQuery ="select WARID from AM_WAR,AM_EAR where AM_WAR.PARENTID=AM_EAR.EARID and AM_EAR.PARENTID="+resourceid;
		String jdbcQuery ="select ID from AM_WAS_JDBC where AM_WAS_JDBC.PARENTID="+resourceid;
		String threadQuery ="select ID from AM_Thread where AM_Thread.PARENTID="+resourceid;
		globalVector.add(String.valueOf(resourceid));
		try {
			String temp=null;                                                 //USE TEMP TO PASS ALL THE SUBRESOURCES TO this table , USE A TEMPVECTOR FOR EVERYTABLE AND CLEAR IT EVERY TIME
			ResultSet ejbRS = AMConnectionPool.executeQueryStmt(ejbQuery);
			// Seeding each IN list with the parent ID means getCondition never gets an empty
			// vector. With no EJBs the delete becomes "ID in (10)".
			tempVector.add(String.valueOf(resourceid));
			while(ejbRS.next()) {
				temp = String.valueOf(ejbRS.getInt("EJBID"));
				tempVector.add(temp);
				globalVector.add(temp);
			}
			closeResultSet(ejbRS);
			// Data rows are removed before their definition rows.
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_EJBData where "+getCondition("ID",tempVector));
			AMConnectionPool.executeUpdateStmt("delete from AM_EJB where "+getCondition("EJBID",tempVector));
			tempVector.removeAllElements();                                           //RESET OR CLEAR TEMPVECTOR

			tempVector.add(String.valueOf(resourceid));	
			ResultSet servletRS = AMConnectionPool.executeQueryStmt(servletQuery);
			while(servletRS.next()) {
				temp = String.valueOf(servletRS.getInt("ID"));
				tempVector.add(temp);
				globalVector.add(temp);
			}
			closeResultSet(servletRS);
			temp = getCondition("ID",tempVector);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_ServletData where "+temp);
			AMConnectionPool.executeUpdateStmt("delete from AM_Servlet where "+temp);
			tempVector.removeAllElements();

			tempVector.add(String.valueOf(resourceid));	
			ResultSet webAppRS = AMConnectionPool.executeQueryStmt(webAppQuery);
			while(webAppRS.next()) {
				temp = String.valueOf(webAppRS.getInt("WARID"));
				tempVector.add(temp);
				globalVector.add(temp);
			}
			closeResultSet(webAppRS);
			// No space is needed after "where" because getCondition's result starts with one.
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_WebAppData where"+getCondition("WEBAPPID",tempVector));
			AMConnectionPool.executeUpdateStmt("delete from AM_WAR where"+getCondition("WARID",tempVector));
			// EARs are deleted only after the EJB, servlet and WAR queries, since each of those
			// joins through AM_EAR.
			AMConnectionPool.executeUpdateStmt("delete from AM_EAR where PARENTID="+resourceid);

			tempVector.removeAllElements();

			tempVector.add(String.valueOf(resourceid));	
			ResultSet jdbcRS = AMConnectionPool.executeQueryStmt(jdbcQuery);
			while(jdbcRS.next()) {
				temp = String.valueOf(jdbcRS.getInt("ID"));
				tempVector.add(temp);
				globalVector.add(temp);
			}
			closeResultSet(jdbcRS);
			temp = getCondition("ID",tempVector);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_JDBCData where "+temp);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_JDBC where "+temp);
			tempVector.removeAllElements();

			tempVector.add(String.valueOf(resourceid));	
			ResultSet threadRS = AMConnectionPool.executeQueryStmt(threadQuery);
			while(threadRS.next()) {
				temp = String.valueOf(threadRS.getInt("ID"));
				tempVector.add(temp);
				globalVector.add(temp);
			}
			closeResultSet(threadRS);
			temp = getCondition("ID",tempVector);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_ThreadData where "+temp);
			AMConnectionPool.executeUpdateStmt("delete from AM_Thread where "+temp);

                   
			tempVector.removeAllElements();

                   
			// Per-server tables keyed directly by the server ID.
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_ConnectionProp where ID="+resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_INFO where RESOURCEID="+resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_JVMData where ID="+resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_SystemData where ID="+resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_WAS_TransactionData where ID="+resourceid);

			// After deleteMO the list is cleared, so the next server's list holds only what that
			// iteration adds.
			DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),globalVector,true);
			globalVector.removeAllElements();
		} catch(Exception ex)
		{
			ex.printStackTrace();
			// A failure here returns false and skips the remaining servers and the mapping
			// cleanup.
			return false;

		}
	}

        // For a cell, removes the node and server mappings, the deployment row and the cell's
        // monitored-server list, all keyed by the original ID.
        if(servertype.equals("ND"))
        {
                try
                {
                AMConnectionPool.executeUpdateStmt("delete from AM_WAS_ND_NODE2CELL where "+getCondition("NODEID",node));
                AMConnectionPool.executeUpdateStmt("delete from AM_WAS_ND_NODE2SERVER where "+getCondition("SERVERID",servers));
                AMConnectionPool.executeUpdateStmt("delete from AM_WAS_DEPLOYMENT where ID="+serverid);
		AMConnectionPool.executeUpdateStmt("delete from AM_WAS_MONITOR_SERVERS where CELLID="+serverid);
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                        return false;
                }
        }
        else if (servertype.equals("SERVERINND")) {
        	try {
        		AMConnectionPool.executeUpdateStmt("delete from AM_WAS_ND_NODE2SERVER where SERVERID="+serverid);
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
        }
        else
        {
                try
                {
                AMConnectionPool.executeUpdateStmt("delete from AM_WAS_DEPLOYMENT where ID="+serverid);
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                        return false;
                }
        }
		if(!servertype.equals("SERVERINND")){
		try
		{
                        // Deletes the topology object by the name read from AM_ManagedObject. A
                        // missing object still returns true.
                        InetService mo=(InetService)tapi.getByName(resourcename);
			if(mo!=null)
			tapi.deleteObject(mo, false, false);
			
			 return true;
                }
		catch(Exception moEx)
		{
			moEx.printStackTrace();
			return false;
		}
	}

        return(true);
        }

	/**
	 * Builds " column in (a,b,...)"; for example ("ID",[5,7]) gives " ID in (5,7)". The vector
	 * must be non-empty, or the parenthesis is never closed.
	 */
	public static String getCondition(String column, Vector v) {
		String condition = " "+column+" in (";
		for(int i=0;i<v.size();i++){
			if(i+1==v.size())
				condition += v.get(i)+")";
			else
				condition += v.get(i)+",";
		}
		return condition;
	}

   /**
    * AppServers has the form "node1:s1,s2;node2:s3". All rows for the cell are deleted first, so a
    * null or empty list leaves the cell with no rows.
    */
   private void insertAppServerstoMonitor(String AppServers, String resourceId)
   {
         AMConnectionPool.getInstance();
	try
	{
		AMConnectionPool.executeUpdateStmt("delete from AM_WAS_MONITOR_SERVERS where CELLID="+resourceId);
		if(AppServers==null || AppServers.equals(""))
        		return;

		String AppServersNottoMonitor="";
	    StringTokenizer str1=new StringTokenizer(AppServers,";");
	    while(str1.hasMoreTokens())
	    {
                try
                {
 		   String singleEntry=str1.nextToken();
		   StringTokenizer str2=new StringTokenizer(singleEntry,":");
		   // An entry without ":" makes nextToken throw. The outer catch prints it, that entry is
		   // skipped and the loop goes on with the next one.
		   String nodename=str2.nextToken();
		   String listofAppservers=str2.nextToken();
				  StringTokenizer str3=new StringTokenizer(listofAppservers,",");
		  while(str3.hasMoreTokens())
		  {
                       try
                        {
			 String Appservername=str3.nextToken();
			 // Example: entry "n1 : s1" stores 'n1:s1', since both parts are trimmed and joined
			 // with a colon.
			 String node_server=escapeQuotes(nodename.trim()+":"+Appservername.trim());
				  	// Each quoted pair is followed by a comma, and the trailing comma is cut below
				  	// to form the NOT IN list.
				  	AppServersNottoMonitor+="'"+node_server+"',";
			 AMConnectionPool.executeUpdateStmt("insert into AM_WAS_MONITOR_SERVERS(CELLID,NODE_SERVER) values("+resourceId+",'"+node_server+"')");
                        }
                        catch(Exception ex)
                        {
                        	System.out.println("Websphere:Wrong Entry for Appservers to Monitor"+resourceId);
                                ex.printStackTrace();
                        }   
		  }
                }
                catch(Exception exc)
                {
                System.out.println("Websphere:Wrong Entry for Appservers to Monitor"+resourceId);
                exc.printStackTrace();
                }
		   
	    }
		if(!AppServersNottoMonitor.equals(""))
		{
			int length=AppServersNottoMonitor.length();
			AppServersNottoMonitor=AppServersNottoMonitor.substring(0,length-1);
        	// Removes rows for the cell whose NODE_SERVER is not among the pairs just collected.
        	String query1="delete from AM_WAS_MONITOR_SERVERS where CELLID="+resourceId+" and NODE_SERVER not in ("+AppServersNottoMonitor+")";
			AMConnectionPool.executeUpdateStmt(query1);
		}
	}
	catch(Exception ex1)
	{
		ex1.printStackTrace();
	}
   }
}
