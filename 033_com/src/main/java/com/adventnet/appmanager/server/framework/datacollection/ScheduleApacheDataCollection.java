/*
 * Schedules, checks and removes data collection for an Apache server resource.
 * ScheduleDataCollection waits for the framework's APACHE collect data entry and for the managed
 * object to exist, then sets the poll interval and marks DCSTARTED=2. It hands the collect data to
 * AMDataCollectionHandler and stores credentials through updateCredentials. CheckAuthentication
 * probes the server over HTTP(S), first with URLDataCollector and then with HTTPConnection,
 * sharing credentials with AMAuthorizationPrompter.authinfo under a host#port key.
 * deleteDataCollection unwinds the framework collection, the Apache tables, auth info, the
 * topology object and the managed object, in that order.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements AMDCInf for the APACHE type; the class keeps no fields, so each call depends only on
 * its Properties argument and database state.
 */
public class ScheduleApacheDataCollection implements AMDCInf
{
	// Copy of the properties for logging, with the password hidden
	private static String propertiesForLog(Properties p)
	{
		// Cloned so the caller's Properties keep the real password; only the copy's "password"
		// entry is replaced before toString.
		Properties masked = (Properties) p.clone();
		if(masked.containsKey("password"))
		{
			masked.setProperty("password", "*****");
		}
		return masked.toString();
	}

	// Value as it has to appear inside a quoted SQL string literal
	private static String sqlLiteral(String value)
	{
		// Doubles single quotes for embedding, e.g. O'Brien becomes O''Brien; null becomes an
		// empty string rather than "null".
		return value == null ? "" : value.replace("'", "''");
	}

	@Override
	public boolean ScheduleDataCollection(Properties p)
	{
		AMDataCollectionHandler.getInstance();
		// A missing or non-numeric "id" throws NumberFormatException here, outside any try, so it
		// reaches the caller.
		int resourceid=Integer.parseInt(p.getProperty("id"));
		String pollinterval=p.getProperty("pollinterval");
		String name=p.getProperty("name");
		// Defaults to false when absent; when true, no scheduling happens and only the credential
		// rows are touched.
		boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
		if(updateOnlyCredentials)
		{
			return this.updateCredentials(p);
		}
		ApplnDataCollectionAPI api= (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col = null;
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		PreparedStatement ps = null;
		String resourcename=null;
		String query2=null;
		// Loops until the collect data for this name exists under type APACHE, sleeping 300 ms
		// after each call; a thrown lookup is logged and retried after the same pause. An
		// interrupt ends the wait and returns false.
		while(col == null )
		{
			try
			{
				col = (ResourceConfig)api.getCollectData(name,"APACHE");
				Thread.sleep(300);
			}
			catch(InterruptedException ie)
			{
				// Restores the interrupt flag that sleep cleared, so code above this call can
				// still see the interrupt.
				Thread.currentThread().interrupt();
				return false;
			}
			catch(Exception e)
			{
				AMLog.fatal("ScheduleApacheDataCollection | ScheduleDataCollection() : Collect Data is not added for this resource:"+name,e);
				e.printStackTrace();
				try
				{
					Thread.sleep(300);
				}
				catch(InterruptedException ie)
				{
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		
		// The resource name comes from AM_ManagedObject by id, not from the "name" property used
		// for the collect data lookup.
		String query ="select RESOURCENAME from AM_ManagedObject where RESOURCEID=?";
		try
		{
		    ps = AMConnectionPool.getPreparedStatement(query);
		    ps.setLong(1, resourceid);
		    rs = AMConnectionPool.executeQuery(ps);
		if (rs.next())
		{
			resourcename=rs.getString(1);  
			// Waits with no upper bound, checking every 500 ms until DBUtil reports the resource;
			// an interrupt during sleep lands in the catch below and is only logged.
			while (true)
			{
				if (DBUtil.checkIfResourceExists(resourcename))
				{
					DBUtil.updatePollInterval(pollinterval, resourcename );					
					break;
				}
				else
				{	    
					Thread.sleep(500);
				}
			}
			}
		}
		catch(Exception e)
		{   
			// Logged through propertiesForLog so the password never reaches the log.
			AMLog.debug("ScheduleApacheDataCollection | ScheduleDataCollection() | Exception in apacheschedule | properties="+propertiesForLog(p)+" | query="+query+" query2="+query2+" | Exception="+e.getMessage() );
			e.printStackTrace();
		}
		finally
		{
		    // Closed on every path, including when no row matched and the poll interval was left
		    // unchanged.
		    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		try
		{
		
			// Uses the resource id held by the collect data found above, not the "id" property,
			// and runs before scheduling.
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			// The collect data is looked up again here instead of reusing col.
			CollectData col1 = api.getCollectData(name,"APACHE");
			AMDataCollectionHandler.getInstance();
			AMDataCollectionHandler.scheduleDataCollection(col1,true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.fatal("ScheduleApacheDataCollection | ScheduleDataCollection(): Datacollection scheduling failed for "+name+" |  col.getresourceID()="+col.getresourceID(),e);
			return false;
		}
		// The credentials result is ignored; once scheduling succeeded the method returns true
		// even if storing credentials fails.
		this.updateCredentials(p);
		return true;
	}

	@Override
	public Properties CheckAuthentication(Properties p) 
	{
	  // Starts with isServerStatus true, so the first probe targets the server-status page and may
	  // fall back to the root path.
	  return this.CheckAuthentication(p, true);
	}

	/**
	 * Returns Properties with "authentication" set to passed or failed and "error" holding a
	 * message; failures are reported this way rather than thrown.
	 */
	public Properties CheckAuthentication (Properties p, boolean isServerStatus)
	{
		Properties toreturn=new Properties();
		
		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		
		//if not got the values from 'p', then getting from http configuration page of apache if exists
		String UserName = p.getProperty("username");
		String PassWord = p.getProperty("password");
		// The apache-prefixed keys are read only when both plain keys are null; if just one is
		// present the other stays null.
		if(UserName == null && PassWord == null)
		{
			UserName = p.getProperty("apacheusername");
			PassWord = p.getProperty("apachepassword");
		}
		
		String sslenabled = p.getProperty("sslenabled","false");
		String authEnabled = p.getProperty("authEnabled", "false");

		String apacheURL = null;
		String error = null;
		HTTPResponse rsp = null;
		HTTPConnection conn = null;
		URI uri = null;
		int response = -1;
		
		// Brackets IPv6 literals for the URL, e.g. ::1 becomes [::1]; a null HOST throws here,
		// before the try.
		host = (host.indexOf(":") != -1) ? "[" + host + "]" : host;
		
		try 
		{
			if("true".equalsIgnoreCase(sslenabled)) 
			{
				apacheURL = "https://";
			}
			else 
			{
				apacheURL = "http://";
			}

			if (isServerStatus) {
			  apacheURL = apacheURL+host+":"+port+"/server-status?auto?";
			}
			else {
			  apacheURL = apacheURL+host+":"+port+"/";
			}
			
			//If the server-status is not provided good to get status by monitored url / given url
			String isapacheurl = p.getProperty("isapacheurl");
			// An explicit URL replaces the built one, including the server-status choice; host and
			// port are reparsed from it, and a URL without a port yields "-1" from URL.getPort.
			if(isapacheurl!=null && "true".equalsIgnoreCase(isapacheurl))
			{
				apacheURL = p.getProperty("apacheurl");
				if(apacheURL != null)
				{
					host = new URL(apacheURL).getHost(); 
					port = new URL(apacheURL).getPort()+"";
				}
			}
			
			AMLog.info("ScheduleApacheDataCollection | CheckAuthentication(): apacheURL = "+apacheURL);

			// The canonical name is used only for non-proxy matching; if the lookup fails the
			// plain host is kept.
			String fqdnHostName = host;
			try
			{
				fqdnHostName = InetAddress.getByName(host).getCanonicalHostName();
			}
			catch(Exception exc)
			{
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | Getting fqdnHostName for host= "+host+" | Exception="+exc.getMessage());
				exc.printStackTrace();
			}
			Hashtable<String, Object> config = new Hashtable<String, Object>();
			HashMap<String,Object> hm= new HashMap<String, Object>();
			
			config.put("mt","URL");
			config.put("mn","apache");
			config.put("a",apacheURL);
			config.put("hn","apacheHeader");
			config.put("hv","apacheValue");
			config.put("webContent", "yes");
			config.put("returnRespStr", "false");
			// Credentials are added only when either auth flag is "true"; the same test guards the
			// authinfo entry below.
			if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
			{
				config.put("un",UserName);
				config.put("ps",PassWord);
			}
			
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			// The proxy is used only when the global setting is on and neither the host nor its
			// canonical name matches the non-proxy list.
			if(isProxyRequired && !HTTPConnection.matchNonProxy(host.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))
			{
				config.put("isProxyRequired",String.valueOf(Boolean.TRUE));
				Properties proxyprop = ProxyUtil.getProxyProps(true);
				config.put("proxyHost",proxyprop.getProperty("host"));
				config.put("proxyPort",proxyprop.getProperty("port"));
				config.put("proxyUsername",proxyprop.getProperty("username"));
				config.put("proxyPassword",proxyprop.getProperty("password"));
			}
			try{
				URLDataCollector urlDC = new URLDataCollector();
				hm = urlDC.startDatacollection(config);
				// A missing "responsecode" or any failure leaves response at 0, which forces the
				// HTTPConnection fallback below.
				response = Integer.parseInt((String) hm.get("responsecode"));
			}catch(Exception ex){
				response = 0;
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using URLDatacollector | apacheURL = "+apacheURL+" | hm= "+hm.toString()+" | Exception :"+ex.getMessage());
				ex.printStackTrace();
			}


			// The fallback runs for 0 and for the three listed result codes; any other code from
			// URLDataCollector is judged directly below.
			if(response == 0 || response == 613 || response == 614  || response == 615 ){
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication()| using HTTPConnection | response = "+response+" | hm= "+hm.toString());
				if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth"))) 
				{
					Properties auth = new Properties();
					auth.setProperty("username",UserName);
					auth.setProperty("password",PassWord);
					// Credentials go into the shared authinfo map under a key such as web1#8080
					// for the duration of this request; they are removed afterwards and in each
					// catch block.
					AMAuthorizationPrompter.authinfo.put(host+"#"+port,auth);
				}
				uri = new URI(apacheURL);
				conn = new HTTPConnection(uri);
				// TOMCAT_TIMEOUT is scaled by 60*1000, so it is treated as minutes, e.g. 2 gives
				// 120000 ms.
				conn.setTimeout(PingTestConstants.TOMCAT_TIMEOUT*60*1000);
				// A fresh context value is given to each connection made by this check.
				conn.setContext(String.valueOf(System.currentTimeMillis()));
				rsp = conn.Get(uri.getPathAndQuery());
				response = rsp.getStatusCode();
				if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
				{
					AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
				}
				AMLog.info("Response Code of Apache is "+response+" when querying the url "+host+" port "+port);
			}
		} 
		catch (ProtocolException po) 
		{					  
			// Each failure path removes the authinfo entry before returning, so nothing stays in
			// the shared map after an error.
			if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
			{
				AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
			}
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+po.getMessage());
			po.printStackTrace();
			return toreturn;
		}
		catch (SocketException soc) 
		{
			if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
			{
				AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
			}
			toreturn.setProperty("authentication", "failed");
			if(sslenabled.equals("true"))
			{
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
			}
			else
			{
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
			}
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+soc.getMessage());
			soc.printStackTrace();
			return toreturn;
		}
		catch(InterruptedIOException soc)
		{
			if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
			{
				AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
			}
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.urlmonitor.exception.timeout.text"));
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+soc.getMessage());
			soc.printStackTrace();
			return toreturn;
		}
		catch(Exception e)
		{
			if("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
			{
				AMAuthorizationPrompter.authinfo.remove(host+"#"+port);
			}
			String message=e.getMessage();
			// An exception message containing this text is reported as bad credentials rather than
			// as a connection failure.
			if(message != null && message.indexOf("Bug in authorization handling")!=-1)
			{	    	
				toreturn.setProperty("authentication", "failed");
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
				e.printStackTrace();
				return toreturn;
			}
			else
			{
				// The exception type chooses the resource key for the message; any type not listed
				// gets the general data collection failure key.
				if(e instanceof ConnectException)
				{
					message = "eum.dc.errorcode.5309";
				}
				else if(e instanceof UnknownHostException)
				{
					message = "am.webclient.hostdiscovery.invalidhost";
				}
				else if(e instanceof NoRouteToHostException)
				{
					message = "eum.dc.errorcode.5303";
				}
				else
				{
					message = "am.datacollection.failure";
				}
				toreturn.setProperty("authentication", "failed");
				toreturn.setProperty("error", FormatUtil.getString(message));
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using HTTPConnection | apacheURL = "+apacheURL+" | rsp= "+rsp+" | Exception :"+e.getMessage());
				e.printStackTrace();
				return toreturn;
			}
		}
		// Only 200 passes; 401 is reported as bad credentials; every other status goes to the else
		// branch.
		if(response==200) 
		{
			toreturn.setProperty("authentication", "passed");
			toreturn.setProperty("error", "Authentication Details are correct");
		}
		else if(response==401) 
		{
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
		}
		else 
		{
		  // A server-status probe that gets any other status, e.g. 404, is retried once against
		  // the root path; that second call has isServerStatus false and so ends the recursion.
		  if (isServerStatus) {
		    return CheckAuthentication(p, false);
		  }
			toreturn.setProperty("authentication", "failed");
			// The numeric status itself, e.g. "500", is passed to FormatUtil as the message key.
			toreturn.setProperty("error", FormatUtil.getString(response+""));
		}
		AMLog.debug("Apache : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for "+host+" : "+port);
		return toreturn;
	}
	/**
	 * Returns false when no AM_ManagedObject row exists or TopoAPI cannot be obtained; later steps
	 * log their failures and continue, and the final result comes from deleteMO.
	 */
	@Override
	public boolean deleteDataCollection(int resourceid, Properties p)
	{
		TopoAPI tapi=null;
		AMConnectionPool amcp=AMConnectionPool.getInstance();
		
		// These values from Properties are overwritten by the database row; without a row nothing
		// is deleted.
		String resourcename=p.getProperty("RESOURCENAME");
		String type=p.getProperty("RESOURCETYPE");
		String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
		ResultSet rs=null;
		try
		{	
			rs=AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next()){
				resourcename=rs.getString("RESOURCENAME");
				type=rs.getString("TYPE");
			}
			else{
				return false;
			}
		}
		catch(Exception e)
		{
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | resourcedetails="+resourcedetails+" | Exception :"+e.getMessage());
			e.printStackTrace();

			return false;
		}
		finally
		{
			// Closes the result set and its statement; a close failure is ignored so the method
			// result is not affected.
			try
			{
				if(rs != null)
				{
					Statement st = rs.getStatement();
					rs.close();
					if(st != null)
					{
						st.close();
					}
				}
			}
			catch(SQLException ignore)
			{
			}
		}
		try
		{
			tapi=(TopoAPI) NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e)
		{
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | tapi="+tapi+" | Exception :"+e.getMessage());
			e.printStackTrace();
			return false;
		}
		try
		{
			// A failure here is logged and the table deletions still run.
			if(resourcename != null)
			{				
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"APACHE");
			}
		}
		catch(Exception e)
		{
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | resourcename="+resourcename+" | Exception :"+e.getMessage());
			e.printStackTrace();
		}
		
		try
		{
			// Only the AM_APACHE_CONFIG delete is passed to EnterpriseUtil; the AM_ApacheDetails
			// delete is not.
			String query="delete from AM_ApacheDetails where resid="+resourceid;
			amcp.executeUpdateStmt(query);
			query="delete from AM_APACHE_CONFIG where RESID="+resourceid;
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		}
		catch(SQLException sqlexc)
		{
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | Exception :"+sqlexc.getMessage());
			sqlexc.printStackTrace();
		}
		
		try
		{
			// Auth info rows are removed in a separate try so a failure in the previous block does
			// not skip them.
			String query="delete from AM_JBOSS_AUTHINFO where RESOURCEID="+resourceid;
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(SQLException sqlexc1)
		{
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | properties= "+p.toString()+" | Exception :"+sqlexc1.getMessage());
			sqlexc1.printStackTrace();
		}
		Vector v=new Vector();
		v.add(String.valueOf(resourceid));
		try
		{
			// The topology object is looked up by the resource name read from the database and
			// deleted only if found.
			InetService mo=(InetService)tapi.getByName(resourcename);			
			if(mo != null)
			{
				tapi.deleteObject(mo,false,false);
			}
			// The result comes from deleteMO; false is returned if the topology or deleteMO step
			// throws.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}
		catch(Exception e)
		{
			AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = "+resourceid+" | Vector= "+v.toString()+" | Exception :"+e.getMessage());
			e.printStackTrace();
		}

		// Reached only when the topology deletion or deleteMO threw.
		return false;
		}
		
		/**
		 * Writes username, password, authentication flag and URL settings to an existing
		 * AM_APACHE_CONFIG row; returns false only when an exception occurs, and true otherwise,
		 * including when nothing was written.
		 */
		public boolean updateCredentials(Properties p)
	    {
	    	ResultSet rs=null;
	    	PreparedStatement ps = null, ps1=null, ps2 =null;
	    	try
	    	{       
				String UserName = p.getProperty("username");
				String PassWord = p.getProperty("password");
				String resourceid = p.getProperty("id");
				
				// The update runs when apacheauth or isapacheurl is "true" or a non-empty username
				// is given.
				if("true".equalsIgnoreCase(p.getProperty("apacheauth")) || "true".equalsIgnoreCase(p.getProperty("isapacheurl")) || !"".equals(UserName) && UserName != null)
				{
					String selQuery = "select RESID from AM_APACHE_CONFIG where RESID=?";
					ps = AMConnectionPool.getPreparedStatement(selQuery);
					ps.setLong(1, AMSecurityUtil.parseLong(resourceid, false));
					rs = AMConnectionPool.executeQuery(ps);
					// Only an existing row is updated; no row is inserted when the select finds
					// nothing.
					if(rs.next())
					{
					    boolean auth = true;
					    // Without apacheauth and without a username, both credentials are stored
					    // as empty strings and the authentication flag as false.
					    if(!"true".equalsIgnoreCase(p.getProperty("apacheauth")) && ("".equals(UserName) || UserName == null))
					    {
					    	UserName = "";
					    	PassWord = "";
					    	auth = false;
					    }
					    // The password placeholder is wrapped by DBQueryUtil.encode, so the stored
					    // value is whatever that expression produces from the bound string.
					    String updateQuery = "update AM_APACHE_CONFIG set USERNAME=?, PASSWORD="+DBQueryUtil.encode("?")+", AUTHENTICATION=? where RESID=?";
					    ps1 = AMConnectionPool.getPreparedStatement(updateQuery); 
					    ps1.setString(1, UserName); ps1.setString(2, PassWord); ps1.setBoolean(3, auth); ps1.setLong(4, Long.parseLong(resourceid));
						AMConnectionPool.executeUpdateStmt(ps1);
						ps2 = AMConnectionPool.getConnection().prepareStatement("update AM_APACHE_CONFIG set URL=?, ISURL=? where RESID=?");
						String url = ""; boolean isURL = false;
						if("true".equalsIgnoreCase(p.getProperty("isapacheurl"))){
							// With isapacheurl true, the given URL is stored with ISURL true;
							// otherwise the URL is cleared and ISURL set to false.
							ps2.setString(1, p.getProperty("apacheurl")); ps2.setBoolean(2, true); ps2.setInt(3, Integer.parseInt(resourceid));
							url = p.getProperty("apacheurl"); isURL = true;
						}
						else{
							ps2.setString(1, ""); ps2.setBoolean(2, false); ps2.setInt(3, Integer.parseInt(resourceid));
						}
						AMConnectionPool.executeUpdateStmt(ps2);
						// The query passed to EnterpriseUtil carries username, flag, URL and ISURL
						// but no password; string values are quoted through sqlLiteral.
						EnterpriseUtil.addUpdateQueryToFile("update AM_APACHE_CONFIG set USERNAME='"+sqlLiteral(UserName)+"', AUTHENTICATION='"+auth+"', URL='"+sqlLiteral(url)+"', ISURL='"+isURL+"' where RESID='"+Long.parseLong(resourceid)+"'");
					}
				}
			}
			catch(Exception eu)
			{
				AMLog.debug("ScheduleApacheDataCollection: updateCredentials() | Properties = "+propertiesForLog(p)+" | Exception :"+eu.getMessage());
				eu.printStackTrace();
				return false;
			}
			finally
			{
				// All three statements are closed here whether or not they were created or the
				// update succeeded.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				AMConnectionPool.closePreparedStatement(ps1);
				AMConnectionPool.closePreparedStatement(ps2);
			}
			return true;
	    }

	}
