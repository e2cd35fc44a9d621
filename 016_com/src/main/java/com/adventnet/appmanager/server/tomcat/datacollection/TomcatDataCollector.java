/*
 * Gathers monitoring data for one server resource per getCollectedData call and returns it as an
 * ApplnData array, or null. The call returns early for unmanaged or under-maintenance resources,
 * reads the resource's SSL flag from AM_TOMCATINFO, and in availability-only mode just probes the
 * port. Otherwise it branches on the protocol version held by the topology object: versions 3 and
 * 4 parse a line-based text page from a data servlet, and versions 5 and 6 parse the manager
 * status XML, a JMX proxy listing and the application list page. Error exits call testTomcat and
 * drop the resource from conftable, whose stored time is the baseline for later deltas.
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.tomcat.discovery.TomcatDiscovery;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * The framework calls getCollectedData once per poll. The delta logic of the version 5/6 path
 * depends on conftable, which lives in the instance. A fresh instance therefore starts with no
 * stored times, and its first version 5/6 run reads baseline values with time 0.
 */
public class TomcatDataCollector implements ApplnDataCollectionInf
{
	/**
	 * Maps a resource name to the Long collection time of its last successful version 5/6 run; the
	 * value is put near the end of that branch. Every error exit removes the entry. While an entry
	 * is present, the server-info block is not read in the version 3/4 branches, and the version
	 * 5/6 branch skips the HTML status fetch and uses the stored time to pick the baseline row.
	 */
	Hashtable  conftable = new Hashtable(); 
	/**
	 * Static, so every instance shares it. It maps a resource name to a string that is passed to
	 * HTTPClient as the connection context for later requests. An entry is added, set to the
	 * current time in milliseconds, when the status page answers 400, 403 or 404. The version 5/6
	 * finally block discards the cookies kept under that context.
	 */
	public static Hashtable contexttable = new Hashtable();
	
	URL url = null;
	/**
	 * Set from the resource configuration at the start of each version 5/6 collection and read by
	 * MyAuthenticator.
	 */
	String username = null;
	String password = null;
	/**
	 * The interface requires this method. It does nothing, so no setup has to happen before
	 * getCollectedData is called.
	 */
	public void initialize(String xmlName)
	{
	}//end initialize
	
	/**
	 * Probes the server's port through TomcatDiscovery and records the outcome. Attribute 15 gets
	 * 1 or 0, health comes from applyRCA on attribute 16, and a row with availability, health and
	 * response time (or -1 when the probe fails) is written. With showmessage true, message is
	 * stored as the error text. Otherwise a status message is written only when applyThreshold
	 * returns 5 on success or 1 on failure. The call sites in getCollectedData ignore the returned
	 * probe result.
	 */
	private boolean testTomcat(CollectData coldata ,int resourceid,String message, boolean showmessage,long collectionTime,String version)
	{
		boolean result = false;
		// Poll interval is in seconds and collectionTime in milliseconds. For example,
		// collectionTime 1,000,000 with a 300-second interval gives a next poll of 1,300,000.
		long nextpoll = collectionTime + (coldata.getPollInterval() * 1000 );
		AMThresholdApplier apply = new AMThresholdApplier();
					TomcatDiscovery td = new TomcatDiscovery();
					int health = 5;
					DiscoveryInfo discInfo = new DiscoveryInfo();
					// The framework passes a ResourceConfig as the CollectData. Any other subtype
					// would throw ClassCastException here.
					ResourceConfig tc = (ResourceConfig) coldata;
					discInfo.setTargetAddress(tc.getHostName());
                                        discInfo.setPortNo(coldata.getApplnDiscPort());
					discInfo.setUserProperty("protocolVersion",version);
					String sslenabled = null;
					try{
					AMConnectionPool.getInstance();
					// A missing row means "false". If the query throws, sslenabled stays null and
					// goes into the discovery properties as null.
					ResultSet rs = AMConnectionPool.executeQueryStmt("select SSLENABLED from AM_TOMCATINFO where RESOURCEID="+resourceid);
					if(rs.next())
						sslenabled = rs.getString("SSLENABLED");
					else
						sslenabled = "false";
					if(rs != null)
						rs.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						AMLog.debug("Unable to find whether the SSL is enabled for Tomcat Server "+tc.getResourceName());
					}
					discInfo.setUserProperty("sslenabled",sslenabled);
					// Response time covers only the checkResourceType call, which waits at most
					// Constants.socketTimeOut.
					long start = System.currentTimeMillis();
					result = td.checkResourceType(discInfo,(Constants.socketTimeOut));
					long end = System.currentTimeMillis();
					long responsetime = end - start;
					if(result)
					{
						// The value returned by applyThreshold decides whether the success message
						// is written. It is written only when the value is 5 and no explicit
						// message was requested.
						int avail = apply.applyThreshold(resourceid,15,1,collectionTime);
                    			health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
						if(showmessage)
						AMDataCollectionHandler.getInstance().updateError(resourceid, message);
						else if(avail == 5)
						{
						AMDataCollectionHandler.getInstance().updateError(resourceid,"Data Collection Sucessful");
                    				Constants.updateErrors(resourceid,"information","am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
						}
                			// The measured probe time goes in as the response time of this
                			// availability row.
                			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,1,health,responsetime,collectionTime);
					}
					else
					{
						// Mirrors the success case with 0 as the value, and writes the down
						// message only when applyThreshold returns 1.
						int avail = apply.applyThreshold(resourceid,15,0,collectionTime);
                    			health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
						if(showmessage)
						AMDataCollectionHandler.getInstance().updateError(resourceid, message);
						else if(avail == 1)
						{
						AMDataCollectionHandler.getInstance().updateError(resourceid,FormatUtil.getString("am.webclient.tomcat.down"));
                    				Constants.updateErrors(resourceid,"error","am.webclient.tomcat.down",collectionTime,nextpoll,-1,collectionTime);
						}
                    				// A failed probe stores -1 instead of a response time.
                    				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,0,health,-1,collectionTime);	
					}
					return result;
	}
	/**
	 * Returns null for unmanaged or maintenance resources, SSL lookup failures, availability-only
	 * mode and every error exit. It returns an array only after a successful version 3, 4 or 5/6
	 * parse. A version outside those values matches no branch, so the method falls through to the
	 * timing log and returns null.
	 */
	public ApplnData[] getCollectedData(CollectData coldata)
	{
		HttpURLConnection connection = null;
		long collectionTime = System.currentTimeMillis();
		long avgresponsetime = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
		ApplnData[] applnData = null;
		Properties contextdetails = null;
		Properties contextlist = null; 
		ResourceConfig tc = (ResourceConfig)coldata;
		// An unmanaged resource gets only an information status with its next poll time. No probe
		// is made and no availability row is written.
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(tc.getresourceID()))) 
			{
                	Constants.updateErrors(tc.getresourceID(),"information","am.datacollection.unmanaged",collectionTime,collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
					return null;
			}
			// Maintenance is checked after the unmanaged test. It records its own information key
			// and also returns before any network access.
			if(DataCollectionControllerUtil.underMaintenance(tc.getresourceID(),15,collectionTime))
			{
                		Constants.updateErrors(tc.getresourceID(),"information","am.datacollection.maintenance",collectionTime,collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
					return null;
			}
		int health = 5;
        	// Start value for the response code. Each branch overwrites it from its HTTP response
        	// before testing for 401, 400/403/404 or 500.
        	int code = HttpURLConnection.HTTP_OK;
		TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		InetService tomcatobject = null;
		String resourceName = tc.getResourceName();
		try
		{
			// The topology object is found by resource name. If the lookup throws, tomcatobject
			// stays null, version stays null, and only availability-only mode can still do any
			// work.
			tomcatobject = (InetService)tapi.getByName(resourceName);
		}
		catch(Exception e)
		{
			AMLog.fatal("Tomcat : Object Doesn't exists",e);
		}
		String version = null;
		if(tomcatobject != null)
		version = tomcatobject.getProtocolVersion();
		int port = tc.getApplnDiscPort();
       	// A value of 1 selects availability-only mode further down.
       	int configured = tc.getDcStarted();
       	String host = tc.getHostName();
	String sslenabled = null;
	int resid = tc.getresourceID();
	try{
	AMConnectionPool.getInstance();
	// Unlike testTomcat, a missing row here is also created with 'false', so later lookups find
	// it. Any failure ends the call with null and no status update.
	ResultSet rs = AMConnectionPool.executeQueryStmt("select SSLENABLED from AM_TOMCATINFO where RESOURCEID="+resid);
	if(rs.next())
		sslenabled = rs.getString("SSLENABLED");
	else
	{
		sslenabled = "false";
		AMConnectionPool.getInstance();
		AMConnectionPool.executeUpdateStmt("insert into AM_TOMCATINFO (RESOURCEID,SSLENABLED) values("+resid+",'"+sslenabled+"')");
	}
	if(rs != null)
		rs.close();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		AMLog.debug("Unable to find whether the SSL is enabled for Tomcat Server "+tc.getResourceName());
		return null;
	}
       		// When full data collection is off, the flag forces availability-only mode whatever
       		// the configured value was.
       		if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resid)))
       		{
       			configured = 1;
       			System.out.println("Full Data Collection is false for "+resourceName);
       		}
      		// Availability-only mode probes the port, applies attributes 15 and 13 (13 only on
      		// success), computes health, and returns null so that no data records are produced.
      		if (configured == 1)	
       {

			ResourceTypeIfc resTypeIfc = null;
			DiscoveryInfo discInfo = new DiscoveryInfo();
            	discInfo.setTargetAddress(host);
            	discInfo.setPortNo(port);
            	discInfo.setUserProperty("protocolVersion",version);
            	discInfo.setUserProperty("sslenabled",sslenabled);
		boolean result = false;
		long start = System.currentTimeMillis();
		try
		{
			// The discovery class is loaded by name. A failure to load, instantiate or probe is
			// only printed and leaves result false, which counts as down.
			resTypeIfc = (ResourceTypeIfc)Class.forName("com.adventnet.appmanager.server.tomcat.discovery.TomcatDiscovery").newInstance();
			result = resTypeIfc.checkResourceType(discInfo,(Constants.socketTimeOut));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
                long end = System.currentTimeMillis();
                long responsetime = end - start;
                if(result)
                {
                    apply.applyThreshold(tc.getresourceID(),15,1,collectionTime);
                    apply.applyThreshold(tc.getresourceID(),13,responsetime,collectionTime);
                    health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
                    // The health written in this mode is the literal 5 when up or 1 when down, not
                    // the applyRCA result computed just above.
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,5,responsetime,collectionTime);
                }
                else
                {
                    apply.applyThreshold(tc.getresourceID(),15,0,collectionTime);
                    health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),0,1,-1,collectionTime);
		}
                Constants.updateErrors(tc.getresourceID(), "information","am.datacollection.success", collectionTime, collectionTime + (coldata.getPollInterval() * 1000 ), -1, collectionTime);	
			return null;
       }
		// Version 3 reads one text page: a memory section and, once per resource, server details.
		if("3".equals(version))
        {
       	InputStream is = null;
			try
			{
       		long start = System.currentTimeMillis();
				// getConnection returns null on any setup failure. In that case the getInputStream
				// call below throws NullPointerException, and the matching catch records a data
				// collection error.
				connection = getConnection(host,coldata.getApplnDiscPort(),sslenabled);
				is = connection.getInputStream();
                		
               	code = connection.getResponseCode();
       		// On 401, 400/403/404 and 500 the branch stores a specific message through testTomcat,
       		// which also re-probes availability, then sets the error key and returns null.
       		if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
              	{
              		testTomcat( coldata ,tc.getresourceID(),"Authentication error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.authentication.failure", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
               	} 
               	if (code == 400||code == 403||code == 404)
              	{	
              		testTomcat( coldata, tc.getresourceID(),"AdventNet Agent is not deployed in Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.agentnotdeployed", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
               	}
               	if(code == 500)
              	{
              		testTomcat( coldata, tc.getresourceID(),"Tomcat Server is busy.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.discovery.tomcat.tomcatbusy.text", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
                }
                String s = null;
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                WLSJVMData tm = new WLSJVMData();
                	Properties p = null;
				// The page layout is two ignored lines, then a "MemoryDetails" header followed by
				// "Free:", "Total:" and "Used:" lines holding byte counts. Reaching the end early
				// makes readLine return null, so equals throws NullPointerException.
				br.readLine();
				br.readLine();
				if(br.readLine().equals("MemoryDetails"))
				{
                    p = new Properties();
                    s = br.readLine();
					// The number follows the prefix with no separator. For example, "Free:1048576"
					// gives 1048576, and the threshold below then receives 1048576/1024 = 1024.
					long freemem = Long.parseLong(s.substring("Free:".length()));
                    s = br.readLine();
					long totalmem = Long.parseLong(s.substring("Total:".length()));
                    s = br.readLine();
					long usedmem = Long.parseLong(s.substring("Used:".length())); 
                    p.setProperty("id", String.valueOf(tc.getresourceID()));
                    p.setProperty("HeapFreeCurrent",String.valueOf(freemem));
                    // HeapSizeCurrent carries the used value. The total goes to AM_JVMTOTALMEM
                    // through insertTotalMem instead.
                    p.setProperty("HeapSizeCurrent",String.valueOf(usedmem));
					p.setProperty("memused",String.valueOf(usedmem));
					insertTotalMem(totalmem,collectionTime,tc.getresourceID());
                    p.setProperty("collectionTime",String.valueOf(collectionTime));
					apply.applyThreshold(tc.getresourceID(),10,(freemem/1024),System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),9,(totalmem/1024),System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),11,(usedmem/1024),System.currentTimeMillis());
                    tm.setProperties(p);
                }
                // Because of the && short-circuit, the header line is read only when conftable has
                // no entry for the resource.
                if(!conftable.containsKey(coldata.getResourceName()) && br.readLine().equals("ServerInfoStart"))
               	{
                    p = new Properties();
                    // keep only the version text before the opening bracket
                    String tomcatversion = br.readLine().substring("Version".length());
                    // For example, "Version3.3.1 (final)" loses its 7-character prefix and becomes
                    // "3.3.1 ", trailing space kept. A line without "(" makes indexOf return -1,
                    // and substring then throws; the generic handler records a data collection
                    // error.
                    tomcatversion = tomcatversion.substring(0,tomcatversion.indexOf("(") );
                    p.setProperty("Version", tomcatversion);                    
       				p.setProperty("jdk", br.readLine().substring("jdk".length()));
                    p.setProperty("vendor", br.readLine().substring("jdkvendor".length()));
                    AMDataCollectionHandler.getInstance().insertTomcatDetails(tc.getresourceID(),p);
                } 
				// Version 3 produces a single record. If the MemoryDetails header was absent, that
				// record has no properties set.
				applnData = new ApplnData[1];
                applnData[0] = tm;
              	int avail = apply.applyThreshold(tc.getresourceID(),15,1,collectionTime);
              	long end = System.currentTimeMillis();
                // Here the response time spans the whole exchange, from opening the connection
                // through parsing, not just the connect.
                apply.applyThreshold(tc.getresourceID(),13,(end-start),collectionTime);
                health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
              	// The success message and key are written only when applyThreshold returns 5.
              	if(avail == 5)
              	{
				AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(),"Data Collection Sucessful");
                	Constants.updateErrors(tc.getresourceID(), "information","am.datacollection.success", collectionTime, collectionTime + (coldata.getPollInterval() * 1000 ), -1, collectionTime);
              	}
              	AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,health,(end-start),collectionTime); 
			}
			catch(ConnectException ce)
			{
              		AMLog.fatal("Error in Tomcat 3 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort() , ce);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(NoRouteToHostException ne)
			{
              		AMLog.fatal("Error in Tomcat 3 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort() , ne);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(UnknownHostException ue)
			{
              		AMLog.fatal("Error in Tomcat 3 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort() , ue);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(IOException io)
			{
              		AMLog.fatal("Error in Tomcat 3 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort() , io);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(NullPointerException nu)
			{
              		AMLog.fatal("Error in Tomcat 3 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort() , nu);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(Exception e)
			{
              		AMLog.fatal("Error in Tomcat 3 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort() , e);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
           		finally
           		{
           			// Closing runs after both success and every return above. A failure to close
           			// is only printed and does not change the result.
           			try
        				{
        					if ( is != null) 
        					is.close();
        				}
	  					catch ( Exception exc)
	  					{
	  					exc.printStackTrace();
	  					}
           				
           		}
	}
	// Version 4 adds server-wide performance, response-class counts, per-context and per-servlet
	// sections to the version 3 memory section.
	if("4".equals(version))
	{
		// These two calls sit outside the try block. An exception from getTomcatServletID is
		// therefore not turned into a status update here and leaves the method.
		connection = getConnection(host,coldata.getApplnDiscPort(),sslenabled);
		// Maps "context:URI" keys to servlet resource id strings. Each entry is removed once its
		// servlet appears in the page, so the leftovers are the servlets that were not reported.
		Properties servlet = AMDataCollectionHandler.getInstance().getTomcatServletID(tc.getresourceID());
		InputStream is =null;
		try
		{
			// Maps context names to context resource id strings. It is consumed the same way as
			// the servlet map.
			contextdetails  = AMDataCollectionHandler.getInstance().getTomcatContextID(tc.getresourceID());
				is = connection.getInputStream();
				code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    testTomcat( coldata, tc.getresourceID(),"Authentication error while collecting data from Tomcat Server.", true,collectionTime,version);
                    Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.authentication.failure", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime );
                    conftable.remove(coldata.getResourceName());
                    return null;
                }
                if (code == 400 ||code == 403||code == 404)
                 {
                    testTomcat( coldata, tc.getresourceID(),"AdventNet Agent is not deployed in Tomcat Server.", true,collectionTime,version);
                    Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.agentnotdeployed", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime );
                    conftable.remove(coldata.getResourceName());
                    return null;
                }
                if(code == 500)
                {
                    testTomcat( coldata, tc.getresourceID(),"Tomcat Server is busy.", true,collectionTime,version);
                    Constants.updateErrors( tc.getresourceID(), "error","am.webclient.discovery.tomcat.tomcatbusy.text", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime );
                    conftable.remove(coldata.getResourceName());
                    return null;
                }
                String s = null;
                String perf = null;
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                WLSJVMData tm = new WLSJVMData();
                TomcatPerformanceData tp = new TomcatPerformanceData();
				TomcatResponseData ts = new TomcatResponseData();
				Vector WebApp = new Vector();
				Vector WebAppData = new Vector();
				Vector temp = new Vector();
				Vector requesttimes = new Vector();
                	Properties p = null;
				br.readLine();
				br.readLine();
				if(br.readLine().equals("MemoryDetails"))
				{
                    p = new Properties();
                    s = br.readLine();
					long freemem = Long.parseLong(s.substring("Free:".length()));
                    s = br.readLine();
					long totalmem = Long.parseLong(s.substring("Total:".length()));
                    s = br.readLine();
					long usedmem = Long.parseLong(s.substring("Used:".length()));
                    p.setProperty("id", String.valueOf(tc.getresourceID()));
                    p.setProperty("HeapFreeCurrent",String.valueOf(freemem));
                    p.setProperty("HeapSizeCurrent",String.valueOf(usedmem));
					p.setProperty("memused",String.valueOf(usedmem));
					insertTotalMem(totalmem,collectionTime,tc.getresourceID());
                    p.setProperty("collectionTime",String.valueOf(collectionTime));
					apply.applyThreshold(tc.getresourceID(),10,(freemem/1024),System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),9,(totalmem/1024),System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),11,(usedmem/1024),System.currentTimeMillis());
                    tm.setProperties(p);
                }
				// Expects six labelled lines in a fixed order. The average processing time also
				// becomes avgresponsetime, which stays -1 when the section is missing, for the
				// final availability row.
				if(br.readLine().equals("ServerPerformance"))
                {
                    String sval = null;
                    p = new Properties();
					sval = br.readLine();
                    sval = sval.substring("Total Request:".length());
                    p.setProperty("TotalRequests",sval);
                    sval = br.readLine();
                    sval = sval.substring("Total Processing Time:".length());
                    p.setProperty("TotalResponseTime",sval);
					sval = br.readLine();
                    sval = sval.substring("Average Processing Time:".length());
                    p.setProperty("AvgResponseTime",sval);
					perf = sval;
					long responsetime = Long.parseLong(perf);
					avgresponsetime = responsetime;
					sval = br.readLine();
                    sval = sval.substring("Average RequestPerSecond:".length());
                    // The value is parsed and reformatted. For example, "007" is stored as "7",
                    // and a non-numeric value throws NumberFormatException, which is handled by
                    // the generic catch.
                    p.setProperty("RequestPerSecond",String.valueOf(Long.parseLong(sval)));
					long avgreqpersec = Long.parseLong(sval);
					sval = br.readLine();
                    sval = sval.substring("Average BytesPer Second:".length());
                    p.setProperty("AvgBytesPerSecond",String.valueOf(Long.parseLong(sval)));
					long bytepersec = Long.parseLong(sval);
                    sval = br.readLine();
                    sval = sval.substring("Total Bytes:".length());
                    p.setProperty("TotalBytes",sval); 
                    p.setProperty("collectionTime",String.valueOf(collectionTime));
                    p.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    tp.setProperties(p);
					apply.applyThreshold(tc.getresourceID(),13,responsetime,System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),14,avgreqpersec,System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),12,bytepersec,System.currentTimeMillis());
                }
				// Five cumulative counts, one per response class, stored as XX1 to XX5. Thresholds
				// go to attributes 5 down to 1 in that order.
				if(br.readLine().equals("ServerResponses"))
                {
                    String sval = null;
                    p = new Properties();
                    sval = br.readLine();
                    sval = sval.substring("1XX Responses:".length());
                    p.setProperty("XX1",sval);
                    sval = br.readLine();
                    sval = sval.substring("2XX Responses:".length());
                    p.setProperty("XX2",sval);
					sval = br.readLine();
                    sval = sval.substring("3XX Responses:".length());
                    p.setProperty("XX3",sval);
					sval = br.readLine();
                    sval = sval.substring("4XX Responses:".length());
                    p.setProperty("XX4",sval);
					sval = br.readLine();
                    sval = sval.substring("5XX Responses:".length());
                    p.setProperty("XX5",sval); 
                    p.setProperty("collectionTime",String.valueOf(collectionTime));
                    p.setProperty("resourceID",String.valueOf(tc.getresourceID()));
					apply.applyThreshold(tc.getresourceID(),5,Long.parseLong(p.getProperty("XX1")),collectionTime);
					apply.applyThreshold(tc.getresourceID(),4,Long.parseLong(p.getProperty("XX2")),collectionTime);
					apply.applyThreshold(tc.getresourceID(),3,Long.parseLong(p.getProperty("XX3")),collectionTime);
					apply.applyThreshold(tc.getresourceID(),2,Long.parseLong(p.getProperty("XX4")),collectionTime);
					apply.applyThreshold(tc.getresourceID(),1,Long.parseLong(p.getProperty("XX5")),collectionTime);
                    ts.setProperties(p);
                }
				// Each context block has seven lines, starting with "Context:". The loop stops at
				// a "ContextDataEnd" line, matched ignoring case. If the page ends first, s
				// becomes null and equalsIgnoreCase throws NullPointerException.
				if(br.readLine().equals("ContextDetails"))
				{
					s = br.readLine();
					while(!s.equalsIgnoreCase("ContextDataEnd"))
					{
						p = new Properties();
						p.setProperty("Context",s.substring("Context:".length()));
						p.setProperty("TotalRequests",br.readLine().substring("Total Request:".length()));
						p.setProperty("TotalResponseTime",br.readLine().substring("Total Processing Time:".length()));
						p.setProperty("AvgResponseTime",br.readLine().substring("Average Processing Time:".length()));
						p.setProperty("RequestPerSecond",br.readLine().substring("Average RequestPerSecond:".length()));
						p.setProperty("AvgBytesPerSecond",br.readLine().substring("Average BytesPer Second:".length())); 
						p.setProperty("TotalBytes",br.readLine().substring("Total Bytes:".length())); 
                    	p.setProperty("collectionTime",String.valueOf(collectionTime));
						// A known context gets thresholds 19, 20 and 21 on its own id and is
						// removed from contextdetails. An unknown one is inserted, and the id
						// returned by insertTomcatContextStaticData is used.
						if(contextdetails.getProperty(p.getProperty("Context")) != null)
						{
							apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(p.getProperty("Context"))),19,Long.parseLong(p.getProperty("AvgResponseTime")),System.currentTimeMillis());
							apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(p.getProperty("Context"))),20,Long.parseLong(p.getProperty("RequestPerSecond")),System.currentTimeMillis());
							apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(p.getProperty("Context"))),21,Long.parseLong(p.getProperty("AvgBytesPerSecond")),System.currentTimeMillis());
							p.setProperty("resourceID",contextdetails.getProperty(p.getProperty("Context")));
							contextdetails.remove(p.getProperty("Context"));
						}
						else
						{
							int id = AMDataCollectionHandler.getInstance().insertTomcatContextStaticData(tc.getresourceID(),p.getProperty("Context"));
							p.setProperty("resourceID",String.valueOf(id));
						}
						WebApp.add(p);
						s = br.readLine();
					}
                }
				// Servlet blocks have eight lines, starting with "URI:" and "Context:". They are
				// looked up by context, a colon and the URI. For example, context "/app" and URI
				// "/hello" give the key "/app:/hello".
				if(br.readLine().equals("ApplicationDataStart"))
				{
					s = br.readLine();
					while(!s.equalsIgnoreCase("ApplicationDataEnd"))
					{
						p = new Properties();
						p.setProperty("URI",s.substring("URI:".length()));
						p.setProperty("Context",br.readLine().substring("Context:".length()));
						p.setProperty("TotalRequests",br.readLine().substring("Total Request:".length()));
						p.setProperty("TotalResponseTime",br.readLine().substring("Total Processing Time:".length()));
						p.setProperty("AvgResponseTime",br.readLine().substring("Average Processing Time:".length()));
						p.setProperty("RequestPerSecond",br.readLine().substring("Average RequestPerSecond:".length()));
						p.setProperty("AvgBytesPerSecond",br.readLine().substring("Average BytesPer Second:".length())); 
						p.setProperty("TotalBytes",br.readLine().substring("Total Bytes:".length())); 
                    	p.setProperty("collectionTime",String.valueOf(collectionTime));
						if(servlet.getProperty(p.getProperty("Context")+":"+p.getProperty("URI")) != null)
						{
							apply.applyThreshold(Integer.parseInt(servlet.getProperty(p.getProperty("Context")+":"+p.getProperty("URI"))),24,Long.parseLong(p.getProperty("AvgResponseTime")),collectionTime);
							apply.applyThreshold(Integer.parseInt(servlet.getProperty(p.getProperty("Context")+":"+p.getProperty("URI"))),25,Long.parseLong(p.getProperty("RequestPerSecond")),collectionTime);
							p.setProperty("resourceID",servlet.getProperty(p.getProperty("Context")+":"+p.getProperty("URI")));
							servlet.remove(p.getProperty("Context")+":"+p.getProperty("URI"));
						}
						else
						{
							int id = AMDataCollectionHandler.getInstance().insertTomcatServletStaticData(tc.getresourceID(),p.getProperty("Context"),p.getProperty("URI"));
							p.setProperty("resourceID",String.valueOf(id));
						}
						WebAppData.add(p);
						s = br.readLine();
					}
				}
				
                if(!conftable.containsKey(coldata.getResourceName()) && br.readLine().equals("ServerInfoStart"))
                {
                    p = new Properties();
                    // Unlike version 3, the whole text after the "Version" prefix is kept,
                    // including any bracketed suffix.
                    p.setProperty("Version",br.readLine().substring("Version".length()));
       				p.setProperty("jdk", br.readLine().substring("jdk".length()));
                    p.setProperty("vendor", br.readLine().substring("jdkvendor".length()));
                    AMDataCollectionHandler.getInstance().insertTomcatDetails(tc.getresourceID(),p);
                }
				// Contexts still left in the map were not reported this cycle. They get
				// zero-valued records and zero thresholds, so each known context has a record for
				// every successful collection.
				Enumeration contextenum = contextdetails.keys();
		while(contextenum.hasMoreElements())
		{
			p = new Properties();
			p.setProperty("Context",(String) contextenum.nextElement());
			p.setProperty("TotalRequests","0");
			p.setProperty("TotalResponseTime","0");
			p.setProperty("AvgResponseTime","0");
                        p.setProperty("RequestPerSecond","0");
                        p.setProperty("AvgBytesPerSecond","0");
                        p.setProperty("TotalBytes","0");
                        p.setProperty("collectionTime",String.valueOf(collectionTime));
                        p.setProperty("resourceID",contextdetails.getProperty(p.getProperty("Context")));
			WebApp.add(p);
			apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(p.getProperty("Context"))),19,0,collectionTime);
			apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(p.getProperty("Context"))),20,0,collectionTime);
			apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(p.getProperty("Context"))),21,0,collectionTime);
		}
		// The key is split at colons into context and URI. For example, "/app:/hello" gives "/app"
		// and "/hello", and for "/a:/b:c" the URI becomes "/b" because only the second token is
		// taken.
		Enumeration servletenum = servlet.keys();
		while(servletenum.hasMoreElements())
		{
			p = new Properties();
			String key = (String) servletenum.nextElement();
			StringTokenizer st = new StringTokenizer(key,":"); 
			String con = st.nextToken();
			String uri = st.nextToken();
			p.setProperty("URI",uri);
			p.setProperty("Context",con);
			p.setProperty("TotalRequests","0");
			p.setProperty("TotalResponseTime","0");
			p.setProperty("AvgResponseTime","0");
                        p.setProperty("RequestPerSecond","0");
                        p.setProperty("AvgBytesPerSecond","0");
                        p.setProperty("TotalBytes","0");
                        p.setProperty("collectionTime",String.valueOf(collectionTime));
                        p.setProperty("resourceID",servlet.getProperty(key));
			apply.applyThreshold(Integer.parseInt(servlet.getProperty(key)),24,0,collectionTime);
			apply.applyThreshold(Integer.parseInt(servlet.getProperty(key)),25,0,collectionTime);
			WebAppData.add(p);
		}
				int size = WebApp.size();
				int WebAppDataSize = WebAppData.size();
				// Layout: memory at 0, server performance at 1, response classes at 2, then
				// contexts, then servlets. For example, 2 contexts and 3 servlets give length 8,
				// with contexts at 3 and 4 and servlets at 5 to 7.
				applnData = new ApplnData[3+size+WebAppDataSize];
				applnData[0] = tm;
                applnData[1] = tp;
				applnData[2] = ts;
				for(int i=3;i<size+3;i++)
				{
					TomcatWebAppData tw = new TomcatWebAppData();
					p = (Properties) WebApp.get(i-3);
					tw.setProperties(p);
					applnData[i] = tw;
				}
				for(int i=3+size;i<WebAppDataSize+3+size;i++)
				{
					TomcatServletData servletData = new TomcatServletData();
					p = (Properties)WebAppData.get(i-(3+size));
					servletData.setProperties(p);
					applnData[i] = servletData;
				}
				connection.disconnect();
				br.close();
				// The availability row uses the average processing time parsed from the
				// ServerPerformance section, or -1 if that section was absent.
				int avail = apply.applyThreshold(tc.getresourceID(),15,1,collectionTime);
                    		health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
		if(avail == 5)
		{	
				AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(),"Data Collection Sucessful");
                    		Constants.updateErrors(tc.getresourceID(),"information","am.datacollection.success",collectionTime,collectionTime+(coldata.getPollInterval()*1000),-1,collectionTime);
		}
                    		AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,health,avgresponsetime,collectionTime);
			}
			catch(ConnectException ce)
			{
            		AMLog.fatal("Error in Tomcat 4 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), ce);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                   		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(NoRouteToHostException ne)
			{
            		AMLog.fatal("Error in Tomcat 4 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), ne);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(UnknownHostException ue)
			{
            		AMLog.fatal("Error in Tomcat 4 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), ue);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(IOException io)
			{
            		AMLog.fatal("Error in Tomcat 4 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), io);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(NullPointerException nu)
			{
            		AMLog.fatal("Error in Tomcat 4 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), nu);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
			catch(Exception e)
			{
            		AMLog.fatal("Error in Tomcat 4 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), e);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
                    		return null;
			}
           	finally
           	{
				try
        			{
        				if ( is != null) 
        					is.close();
					}
	  				catch ( Exception exc)
	  				{
	  					exc.printStackTrace();
	  				}
           		}
		}
			// Versions 5 and 6 use HTTPClient connections with the manager pages. The reads go in
			// this order: server details (first run only), status XML, JMX servlet listing,
			// application list.
			if("5".equals(version) || "6".equals(version))
			{
				HTTPConnection conn = null;
                HTTPResponse rsp = null;
				contextdetails = AMDataCollectionHandler.getInstance().getTomcatContextID(tc.getresourceID());
				int contextsize = contextdetails.size();
				int rid = 0;
		String app = null;
    		int j =0;
    		long start = System.currentTimeMillis();
			// These fields are what MyAuthenticator returns. They are refreshed from the
			// configuration on each collection.
			username = tc.getUserName();
			password = tc.getPassword();
			try
			{
					WLSJVMData tm = new WLSJVMData();
					TomcatPerformanceData tp = new TomcatPerformanceData();
					TomcatResponseData ts = new TomcatResponseData();
					String newvalue = null;
					String oldvalue = null;
					long reqcount = 0,totalbytes = 0,totalprocessingtime=0;
					Properties p = null;
                    Properties old; 
					// When a previous successful run exists, the baseline is the stored
					// performance row at that run's time. Otherwise the HTML status page is read
					// once for server details and the baseline query uses time 0.
					if(conftable.containsKey(coldata.getResourceName()))
					{
					old = AMDataCollectionHandler.getInstance().getTomcatPerformanceValues(tc.getresourceID(),((Long)conftable.get(coldata.getResourceName())).longValue());
					}
					else
					{
					//Get the page once for context
                    URI uri = null;
                    // The scheme follows the stored SSL flag: "true" selects https and anything
                    // else selects http.
                    if(sslenabled.equals("true"))
                    	uri = new URI("https://"+host+":"+(coldata.getApplnDiscPort())+"/manager/status");
                    else
                    	uri = new URI("http://"+host+":"+(coldata.getApplnDiscPort())+"/manager/status");
                    conn = new HTTPConnection(uri);
					if(contexttable.get(coldata.getResourceName()) != null)
                    		conn.setContext((String) contexttable.get(coldata.getResourceName()));
                    // The timeout is in minutes and is converted to milliseconds. For example, a
                    // value of 2 gives 120000.
                    conn.setTimeout((int)(PingTestConstants.TOMCAT_TIMEOUT*60*1000));
                    rsp = conn.Get(uri.getPathAndQuery());
                    InputStream is = rsp.getInputStream();
					code = rsp.getStatusCode();
                    if(code == HttpURLConnection.HTTP_UNAUTHORIZED)
                    {
                        is.close();
                        testTomcat( coldata, tc.getresourceID(),"Authentication details are wrong.Kindly configure with correct values.", 
                                    true,collectionTime,version);
                        Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.authentication.failure",collectionTime, 
                                                collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime );
                        conftable.remove(coldata.getResourceName());
                        return null;
                    }// end of if					
                    // 400, 403 and 404 are treated as the manager application being absent. Before
                    // returning, the resource also gets a contexttable entry, so later requests
                    // use a separate cookie context.
                    if(code == 400 ||code == 403||code == 404)
                    {
                        is.close();
                        testTomcat( coldata, tc.getresourceID(),"Tomcat Manager Application is not deployed in Tomcat Server.This is required for collecting data from Tomcat Server.", 
                                    true,collectionTime,version);
                        Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.agentnotdeployed2",
                                                collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),
                                                -1,collectionTime );
                        conftable.remove(coldata.getResourceName());
						contexttable.put(coldata.getResourceName(),String.valueOf(System.currentTimeMillis()));
                        return null;
                    }// end of if
                    if(code == 500)
                    {
                        is.close();
                        testTomcat( coldata, tc.getresourceID(),"Tomcat Server is busy.", 
                                    true,collectionTime,version);
                        Constants.updateErrors( tc.getresourceID(), "error","am.webclient.discovery.tomcat.tomcatbusy.text",
                                                collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,
                                                collectionTime );
                        conftable.remove(coldata.getResourceName());
                        return null;
                    }// end of if
                    BufferedReader bin =  new BufferedReader(new InputStreamReader(is));
                    String s1 = bin.readLine();
                    while (s1 != null) 
                    {
                        // Finds the header row of the server information table, skips two lines,
                        // then reads four cells in order: server version, JVM version, JVM vendor,
                        // operating system.
                        if(s1.indexOf("OS Architecture") > -1)
                        {	
                            p = new Properties();
                            bin.readLine();
                            bin.readLine();
                            try
                            {
                                for(int i=0;i<4;i++)
                                {
                                    s1 = bin.readLine(); //" <td class="row-center"><small>0.0.0.0</small></td>"
                                    // The skipped length is one more than the cell prefix, which
                                    // removes the single leading character seen in the sample line
                                    // above.
                                    s1 = s1.substring("<td class=\"row-center\"><small>".length()+1); //0.0.0.0</small></td
                                    int x = s1.indexOf("</small>");
                                    s1 = s1.substring(0,x);//0.0.0.0
                                    if(i==0)
                                        p.setProperty("Version",s1);
                                    else if(i==1)
                                        p.setProperty("jdk", s1);
                                    else if(i==2)
                                        p.setProperty("vendor", s1);
                                    else 
                                        p.setProperty("OS",s1);
                                }
                                
                                // Any parse failure in the four cells is swallowed by the empty
                                // catch. The server details are then simply not stored, and
                                // collection goes on.
                                AMDataCollectionHandler.getInstance().insertTomcatDetails(tc.getresourceID(),p);
                            }// end of try
                            catch(Exception ex)
                            {}// end of catch block

						}// end of if                                
                        s1 = bin.readLine();	   
                    }// end of while                            
				is.close();
				bin.close();
				// Time 0 selects the baseline when no previous run is recorded for this resource.
				old = AMDataCollectionHandler.getInstance().getTomcatPerformanceValues(tc.getresourceID(),0);
				}
                    URI uri = null;
                    if(sslenabled.equals("true"))
                    	uri = new URI("https://"+host+":"+(coldata.getApplnDiscPort())+"/manager/status?XML=true");
                    else
                    	uri = new URI("http://"+host+":"+(coldata.getApplnDiscPort())+"/manager/status?XML=true");
                    conn = new HTTPConnection(uri);
					if(contexttable.get(coldata.getResourceName()) != null)
                    		conn.setContext((String) contexttable.get(coldata.getResourceName()));
                    conn.setTimeout((int)(PingTestConstants.TOMCAT_TIMEOUT*60*1000));
                    rsp = null;
                    InputStream is = null;
		    InputSource source = null;
		    DocumentBuilder builder = null;
		    Document doc =  null;
		    int retries = 0;
		    // At most two attempts, with retries 0 and 1. Each attempt fetches the page again, and
		    // a successful parse leaves the loop through break.
		    while(retries<=1){
		      is=null;
		      rsp=null;
		      rsp = conn.Get(uri.getPathAndQuery());
		      is = rsp.getInputStream();
		      source = null;
		      source = new InputSource(is);
		      DocumentBuilderFactory dfactory=DocumentBuilderFactory.newInstance();
		      dfactory.setValidating(false);
		      // the status XML comes from the monitored server, so external entities are not resolved
		      try{
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		      }
		      catch(Exception fe){
			// parser does not support these features
		      }
		      builder= dfactory.newDocumentBuilder();
		      try{
			doc = null;
			doc = (Document)builder.parse(source);
	 		break;
		      }
		      catch(SAXParseException sa){
			// After a parse failure the page is fetched once more as text, so that the <workers>
			// sections can be cut out before a second parse.
			String tomodify = conn.Get(uri.getPathAndQuery()).getText();
			System.out.println("Original Output is "+tomodify);
		    	int start1 = tomodify.indexOf("<workers>");
			int end = tomodify.indexOf("</workers>"); 
			String finalcontent = "";
			int count = 0;
			        // strip the <workers> sections from the output and try to parse the rest
				if(start1 !=-1){
			 // "</workers>" is 10 characters, so end+10 skips the closing tag. For example,
			 // "A<workers>x</workers>B<workers>y</workers>C" becomes "AB<workers>y</workers>C" and
			 // then "ABC". If no <workers> tag exists, finalcontent stays empty and no reparse is
			 // tried.
			 while(start1!=-1){
			        
			   if(count==0){
			     finalcontent=finalcontent+tomodify.substring(0,start1);
			     finalcontent=finalcontent+tomodify.substring(end+10,tomodify.length());
			   }else{
			     String temp = finalcontent;
			     String temp1="";
			     temp1=temp.substring(0,start1);
			     temp1=temp1+temp.substring(end+10,temp.length());
			     finalcontent=temp1;
			   }
			   count++;
			   start1 = finalcontent.indexOf("<workers>");
			   end = finalcontent.indexOf("</workers>");
			 }
			 if(finalcontent != null && !finalcontent.equals("")){
			   try{
			     doc=null;
			     // getBytes uses the platform default charset, so the text is re-encoded before
			     // parsing.
			     doc = (Document)builder.parse(new InputSource(new ByteArrayInputStream(finalcontent.getBytes())));
			     break;
			   }catch(Exception e2){
			     e2.printStackTrace();
			   }
			 }
		        }
		        AMLog.debug("Inside SAX Parser Exception");
			sa.printStackTrace();
			//on the first failure wait a second before retrying
			if(retries==0){
		          try{
		            AMLog.debug("Got SAX Parser Exception.Hence sleeping for 1 second.");
		            Thread.sleep(1*1000);
		          }catch(Exception te){
		            te.printStackTrace();
		          };
		        }
		        // On the second failure the XML parsing error is recorded and the call returns
		        // null. The finally block still discards cookies for the context.
		        if(retries==1){
		          AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+coldata.getTargetAddress()+" in Port " + coldata.getApplnDiscPort(), sa);
			  AMLog.debug("Inside SAX Parser after retires Exception");
			  testTomcat( coldata, tc.getresourceID(),"Error while parsing xml data from Tomcat Server.", true,collectionTime,version);
		          Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.xmlparsingerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
		          conftable.remove(coldata.getResourceName());
		          return null;
		        }
			retries++;
		      }
		    }
			// Poll interval in seconds is converted to whole minutes, with a minimum of 1. For
			// example, 300 gives 5, 45 gives 1 and 90 gives 1.
			long monitoredtime = coldata.getPollInterval();
			if(monitoredtime < Integer.parseInt("60"))
			monitoredtime = 1;
			else
			monitoredtime = monitoredtime/60;
			Element e = doc.getDocumentElement();
			NodeList n = e.getChildNodes();
			String connectorname = null;
			boolean httpconnector = false;
			Vector webtemp = new Vector();
			Vector threads = new Vector();
			long totalrequests = 0;		
			long totalresponsetime = 0;		
			long good = 0;		
			long error = 0;	
			// Walks the root's children. Only element nodes have attributes, so the cast is
			// reached only for elements. connectorname keeps the name of the most recent named
			// child, and thread and request data are read only after one has been seen.
			for(int i = 0 ;i<n.getLength();i++)
			{
				Node node = n.item(i);
				if(node.hasAttributes())
				{
					Element test1 = (Element) node;
					connectorname = test1.getAttribute("name");
				}
				NodeList ls = node.getChildNodes();
				for(j=0;j <ls.getLength();j++) 
				{
					Node sub1 = null;
					node.getChildNodes();
					sub1 = ls.item(j);
					// Used memory is total minus free. For example, total 536870912 and free
					// 134217728 give 402653184 used, and the KB threshold receives 393216.
					if(sub1.getNodeName().equals("memory") && sub1.hasAttributes())
					{
						Element mem = (Element) sub1;
						String free = mem.getAttribute("free");
						String total = mem.getAttribute("total");
						Properties p1 = new Properties();
						p1.setProperty("id", String.valueOf(tc.getresourceID()));
                    					p1.setProperty("HeapFreeCurrent",free);
                    					p1.setProperty("HeapSizeCurrent",String.valueOf(Long.parseLong(total) - Long.parseLong(free) ));
						p1.setProperty("memused",String.valueOf(Long.parseLong(total) - Long.parseLong(free)));
						insertTotalMem(Long.parseLong(total),collectionTime,tc.getresourceID());
                    					p1.setProperty("collectionTime",String.valueOf(collectionTime));
						apply.applyThreshold(tc.getresourceID(),10,(Long.parseLong(free)/1024),System.currentTimeMillis());
						apply.applyThreshold(tc.getresourceID(),9,(Long.parseLong(total)/1024),System.currentTimeMillis());
						apply.applyThreshold(tc.getresourceID(),11,((Long.parseLong(total) - Long.parseLong(free))/1024),System.currentTimeMillis());
                    					tm.setProperties(p1);
					}
					if(connectorname != null)
					{
						String threadname = connectorname;
						if(sub1.getNodeName().equals("threadInfo") && sub1.hasAttributes())
						{
							Properties p1 = new Properties();
							Element thread = (Element) sub1;
							TomcatThreadData thdata = new  TomcatThreadData();
							p1.setProperty("maxthreads",thread.getAttribute("maxThreads"));
							// A missing attribute comes back as an empty string from the DOM, and
							// this branch stores "0" for it, so parseLong below does not fail.
							if(thread.getAttribute("currentThreadsBusy") != null && !(thread.getAttribute("currentThreadsBusy").equals("")))
							p1.setProperty("busythreads",thread.getAttribute("currentThreadsBusy"));
							else
							p1.setProperty("busythreads","0");
							p1.setProperty("currentthreads",thread.getAttribute("currentThreadCount"));
							if(thread.getAttribute("maxSpareThreads") != null && !(thread.getAttribute("maxSpareThreads").equals("")))
							p1.setProperty("maxsparethreads",thread.getAttribute("maxSpareThreads"));
							else
							p1.setProperty("maxsparethreads","0");
							// One thread child resource per connector name is found or created
							// through getResourceID. Thresholds 35, 33 and 34 are then applied to
							// that child's id.
							int threadid = getResourceID(threadname,tc.getresourceID());
							p1.setProperty("resourceID",String.valueOf(threadid));
							p1.setProperty("collectionTime",String.valueOf(collectionTime));
							apply.applyThreshold(threadid,35,Long.parseLong(p1.getProperty("busythreads")),System.currentTimeMillis());
							apply.applyThreshold(threadid,33,Long.parseLong(thread.getAttribute("currentThreadCount")),System.currentTimeMillis());	
							apply.applyThreshold(threadid,34,Long.parseLong(p1.getProperty("maxsparethreads")),System.currentTimeMillis());
							thdata.setProperties(p1);
							threads.add(thdata);
						}
						if(sub1.getNodeName().equals("requestInfo") && sub1.hasAttributes())
						{
							Element req = (Element) sub1;
							// Request counters are summed over all connectors. good starts as the
							// same sum but is recomputed as requests minus errors before use.
							totalrequests = totalrequests + Long.parseLong(req.getAttribute("requestCount"));
							totalresponsetime = totalresponsetime + Long.parseLong(req.getAttribute("processingTime"));
							totalbytes = totalbytes + Long.parseLong(req.getAttribute("bytesSent"));
							good = good + Long.parseLong(req.getAttribute("requestCount"));
							error = error + Long.parseLong(req.getAttribute("errorCount"));
						}
					}
					NodeList ls2 = sub1.getChildNodes();
					for(int k1 = 0 ;k1<ls2.getLength();k1++)
					{
						Node sub2 = null;
						sub2 = ls2.item(k1);
					}
				}
			}
			// An empty baseline means a first collection. Totals are stored with zero averages,
			// because no delta is possible yet.
			if(old.isEmpty())
			{
				p = new Properties();
                                p.setProperty("TotalRequests",totalrequests+"");
                                p.setProperty("TotalBytes",totalbytes+"");
                                p.setProperty("TotalResponseTime",totalresponsetime+"");
					p.setProperty("AvgResponseTime","0");
                                p.setProperty("RequestPerSecond","0");
                                p.setProperty("AvgBytesPerSecond","0");
                                p.setProperty("collectionTime",String.valueOf(collectionTime));
                                p.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                                tp.setProperties(p);
				Properties res = new Properties();
                    		res.setProperty("XX1","0");
				
				// XX2 counts successful requests and XX4 counts errors. For example, 1000 requests
				// with 20 errors store 980 and 20.
				good = totalrequests - error;
                    		res.setProperty("XX2",String.valueOf(good));
				
                    		res.setProperty("XX3","0");
				
                    		res.setProperty("XX4",String.valueOf(error));
				
                    		res.setProperty("XX5","0");
                    		res.setProperty("collectionTime",String.valueOf(collectionTime));
                    		res.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    		ts.setProperties(res); 
			}
			else
			{
					Properties p1 = new Properties();
					Properties res = new Properties();
					oldvalue = old.getProperty("TOTALREQUESTS");
					try{
					        // minutes since the previous collection
					        long lastDataCollectionTime=collectionTime-Long.parseLong(old.getProperty("COLLECTIONTIME"));
					        // The elapsed time is converted to minutes by integer division. For
					        // example, 330000 ms gives 5. Under a minute gives 0, which becomes 1,
					        // and an unparsable stored time leaves the poll-based value.
					        lastDataCollectionTime=Math.round(lastDataCollectionTime/(60*1000));
						AMLog.info("Total DataCollection mins====>"+lastDataCollectionTime);
						monitoredtime = lastDataCollectionTime > 0 ? lastDataCollectionTime:1;
					}catch(Exception e1){
					  e1.printStackTrace();
					}
                    // Deltas against the baseline give this interval's requests and bytes. The
                    // stored totals themselves stay cumulative.
                    reqcount = totalrequests - Long.parseLong(oldvalue);
                    p1.setProperty("TotalRequests",String.valueOf(totalrequests));	
                    oldvalue = old.getProperty("TOTALBYTES");
                    p1.setProperty("TotalBytes",String.valueOf(totalbytes));
					totalbytes = totalbytes - Long.parseLong(oldvalue);
					oldvalue = old.getProperty("TOTALRESPONSETIME");
					good = totalrequests - error;
					res.setProperty("XX1","0");
					res.setProperty("XX2",String.valueOf(good));
					res.setProperty("XX3","0");
					res.setProperty("XX4",String.valueOf(error));
					res.setProperty("XX5","0");
					
					// These two thresholds receive the cumulative success and error counts, not
					// per-interval deltas.
					apply.applyThreshold(tc.getresourceID(),30,Long.parseLong(res.getProperty("XX2")),collectionTime);
					apply.applyThreshold(tc.getresourceID(),31,Long.parseLong(res.getProperty("XX4")),collectionTime);
                    res.setProperty("collectionTime",String.valueOf(collectionTime));
                    res.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    ts.setProperties(res);
                    totalprocessingtime = totalresponsetime - Long.parseLong(oldvalue);
                    p1.setProperty("TotalResponseTime",String.valueOf(totalresponsetime));
					long avgres = -1;
					// For example, 500 new requests with 50000 ms of new processing time give an
					// average of 100 ms. Over 5 minutes this gives 100 as the RequestPerSecond
					// value, which is requests per minute despite the key name. A counter reset
					// makes the deltas negative and takes the zero branch.
					if(reqcount > 0 && totalprocessingtime > 0)
					{
					avgres = totalprocessingtime/reqcount;
					avgresponsetime = avgres;
					long avgreq = reqcount/monitoredtime;
					long avgby = totalbytes/monitoredtime;
					apply.applyThreshold(tc.getresourceID(),13,avgres,System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),14,avgreq,System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),12,avgby,System.currentTimeMillis());
                    p1.setProperty("AvgResponseTime",String.valueOf(avgres));
                    p1.setProperty("RequestPerSecond",String.valueOf(avgreq));
                    p1.setProperty("AvgBytesPerSecond",String.valueOf(avgby)); 
					}
					else
					{
					apply.applyThreshold(tc.getresourceID(),13,0,System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),14,0,System.currentTimeMillis());
					apply.applyThreshold(tc.getresourceID(),12,0,System.currentTimeMillis());
                   		p1.setProperty("AvgResponseTime","0");
					avgresponsetime = 0;
                   		p1.setProperty("RequestPerSecond","0");
                   		p1.setProperty("AvgBytesPerSecond","0"); 
					}
                    p1.setProperty("collectionTime",String.valueOf(collectionTime));
                    p1.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    tp.setProperties(p1);
			}
			is.close();
			// Maps a context name to a Hashtable. That table holds a "Performance" entry summed
			// over the context's servlets, plus one Properties entry per servlet name, each with
			// processingTime and requestCount.
			Hashtable newdata = new Hashtable();
			Hashtable olddata = null;
			// Any failure in this JMX listing is only printed. The method then goes on with
			// whatever newdata holds.
			try
			{
				URI servleturi = null;
				if(sslenabled.equals("true"))
					servleturi = new URI("https://"+host+":"+coldata.getApplnDiscPort()+"/manager/jmxproxy?qry=*%3Aj2eeType%3DServlet%2C*");
				else	
					servleturi = new URI("http://"+host+":"+coldata.getApplnDiscPort()+"/manager/jmxproxy?qry=*%3Aj2eeType%3DServlet%2C*");
   		 		conn = new HTTPConnection(servleturi);
                    		if(contexttable.get(coldata.getResourceName()) != null)
                    				conn.setContext((String) contexttable.get(coldata.getResourceName()));
                    			conn.setTimeout(PingTestConstants.TOMCAT_TIMEOUT*60*1000);
                    			rsp = conn.Get(servleturi.getPathAndQuery());
                    			InputStream ins = rsp.getInputStream();
                    			BufferedReader in = new BufferedReader(new InputStreamReader(ins));
				String contextname = null;
				String servletname = null;
				// The first two lines of the listing are skipped. The servlet baseline uses the
				// same stored time as the performance baseline, or 0.
				in.readLine();
				in.readLine();
                if(conftable.containsKey(coldata.getResourceName()))
					olddata = AMDataCollectionHandler.getInstance().getContextValues(tc.getresourceID(),((Long)conftable.get(coldata.getResourceName())).longValue()); 
				else
					olddata = AMDataCollectionHandler.getInstance().getContextValues(tc.getresourceID(),0);
				String s1 = in.readLine();
				while(s1 != null)
				{
					String name = s1;	
					// A name line is split on commas. The second token supplies the servlet name
					// after "name=" and the third the context. For example,
					// "x,name=Hello,WebModule=//localhost/app,a,b" gives "Hello" and "/app".
					StringTokenizer st = new StringTokenizer(name,",");
				try{						
					while(st.hasMoreTokens())
					{			
						String temp = st.nextToken();
						try{
						servletname = st.nextToken().substring("name=".length()).trim();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						String temp1 = st.nextToken();
						if(temp1.indexOf("WebModule=//localhost") != -1)
						{
							contextname = temp1.substring("WebModule=//localhost".length()).trim();
						}	
						else
						{
							// Other module forms are split on "/" and the third token is taken as
							// the context. When there is no third token, the context is the root
							// "/".
							StringTokenizer st2 = new StringTokenizer(temp1,"/");
							st2.nextToken();
							st2.nextToken();
							try
							{
							contextname = st2.nextToken();
							}
							catch(Exception nosuch)
                                				{
                                					contextname = "/";
                                				}
						}	
						String temp2 = st.nextToken();
						String temp3 = st.nextToken();
					}	
				}
				catch(Exception ex)
				{
					System.out.println("Exception in reading the context name from JMX Details");
				}	
					String processingTime = "",requestCount = "";
					try{
						String proc = in.readLine();
					// Attribute lines are read up to a blank line. Each value is the text after
					// the fixed label, so "processingTime: 120" gives "120".
					while(!proc.equals(""))
					{
						if(proc.indexOf("processingTime") != -1)
						{
							processingTime = proc.substring("processingTime:".length()).trim();
						}	
						else if(proc.indexOf("requestCount") != -1)
						{
							requestCount = proc.substring("requestCount:".length()).trim();
						}	
						proc = in.readLine();
					}
					// Times and counts of servlets in the same context are summed into its
					// Performance entry. For example, servlets with 120 and 30 ms give 150.
					if(newdata.containsKey(contextname) && contextname != null)
					{	
						Hashtable h = (Hashtable) newdata.get(contextname);
						Properties p2 = (Properties) h.get("Performance");
						String oldprocesingtime =  p2.getProperty("processingTime");
						p2.setProperty("processingTime",String.valueOf(Long.parseLong(oldprocesingtime)+Long.parseLong(processingTime)));
						String oldreqcount =	p2.getProperty("requestCount");
						p2.setProperty("requestCount",String.valueOf(Long.parseLong(oldreqcount)+Long.parseLong(requestCount)));	
						h.put("Performance",p2);
						newdata.put(contextname,h);
					}	
					else
					{
						Properties p2 = new Properties();
						p2.setProperty("processingTime",String.valueOf(processingTime));
						p2.setProperty("requestCount",String.valueOf(requestCount));
						Hashtable h = new Hashtable();
						h.put("Performance",p2);
						newdata.put(contextname,h);
					}	
					    Properties Prop = new Properties();
						Prop.setProperty("processingTime",String.valueOf(processingTime));
						Prop.setProperty("requestCount",String.valueOf(requestCount));
						// The servlet's own counters are stored beside Performance under its name.
						// Because servletname is declared outside the loop, a record whose name
						// failed to parse reuses the previous name.
						if(servletname != null)
						{
							Hashtable servlet = (Hashtable)newdata.get(contextname);
							servlet.put(servletname,Prop);
							newdata.put(contextname,servlet);
						}	
					}
					catch(Exception ex)
					{
						System.out.println("Exception in reading the ProcessingTime and RequestCount");
					}	
					s1 = in.readLine();
				}	
			}
			catch(Exception e9)
			{
				System.out.println("Exception reading the JMX details");
			}
					Vector webapp = new Vector();
					Vector servlets = new Vector();
					Properties conprop = new Properties();
					Enumeration e2 = newdata.keys();
					while(e2.hasMoreElements())
					{
						String con = (String) e2.nextElement();
						
						String testser = "";
						// Contexts present in the baseline get deltas. New ones are inserted with
						// zero averages, because they have no earlier values.
						if(olddata.containsKey(con))
						{	
							Hashtable oldd = (Hashtable) olddata.get(con);
							Enumeration e3 = oldd.keys();
							while(e3.hasMoreElements())
							{
								testser = (String )e3.nextElement();	
							}	 	
							conprop = new Properties();
							Properties oldperf = (Properties) oldd.get("Performance");
							Hashtable newd = (Hashtable) newdata.get(con);
							Properties newperf = (Properties) newd.get("Performance");
							newvalue = newperf.getProperty("processingTime");
							oldvalue = oldperf.getProperty("processingTime");
							// For example, a processing time of 9000 now against 6000 before, with
							// 40 requests now against 10 before, gives 3000/30 = 100 ms average.
							// Over 5 minutes that is a rate of 6.
							long processingTime  = Long.parseLong(newvalue) - Long.parseLong(oldvalue);
							conprop.setProperty("TotalResponseTime",String.valueOf(newvalue));
                    		conprop.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    		conprop.setProperty("collectionTime",String.valueOf(collectionTime));
							conprop.setProperty("Context",con);
							newvalue = newperf.getProperty("requestCount");
							oldvalue = oldperf.getProperty("requestCount");
							reqcount = Long.parseLong(newvalue) - Long.parseLong(oldvalue);
							conprop.setProperty("TotalRequests",String.valueOf(newvalue));
							if(reqcount > 0 && processingTime > 0) 
							{
							long avgres = processingTime/reqcount;
							long reqsec = reqcount/monitoredtime;	
							conprop.setProperty("AvgResponseTime",String.valueOf(avgres));
							conprop.setProperty("RequestPerSecond",String.valueOf(reqsec));
							apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(con)),19,avgres,collectionTime);
							apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(con)),20,reqsec,collectionTime);
							}
							else
							{
								conprop.setProperty("AvgResponseTime",String.valueOf(0));
								conprop.setProperty("RequestPerSecond",String.valueOf(0));
								apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(con)),19,0,collectionTime);
								apply.applyThreshold(Integer.parseInt(contextdetails.getProperty(con)),20,0,collectionTime);
							}
							conprop.setProperty("AvgBytesPerSecond",String.valueOf(0));
							conprop.setProperty("TotalBytes",String.valueOf(0));
							conprop.setProperty("collectionTime",String.valueOf(collectionTime));
                    	    conprop.setProperty("resourceID",contextdetails.getProperty(con));
							webapp.add(conprop);
							// Removing Performance from both tables leaves only servlet entries
							// for the loop below.
							oldd.remove("Performance");
							newd.remove("Performance");
							Enumeration eu = newd.keys();
							while(eu.hasMoreElements())
							{
								String ser = (String) eu.nextElement();
								// A servlet found in the baseline uses the id stored with its old
								// values. A new servlet is inserted, and the row is kept only when
								// the insert returns an id other than -1.
								if(oldd.containsKey(ser))
								{
									oldperf = (Properties) oldd.get(ser);
									newperf = (Properties) newd.get(ser);
									newvalue = newperf.getProperty("processingTime");
									oldvalue = oldperf.getProperty("processingTime");
									processingTime = Long.parseLong(newvalue) - Long.parseLong(oldvalue);
									conprop = new Properties();
	    							conprop.setProperty("TotalResponseTime",String.valueOf(newvalue));
        	            				conprop.setProperty("resourceID",String.valueOf(tc.getresourceID()));
        	            				conprop.setProperty("collectionTime",String.valueOf(collectionTime));
									conprop.setProperty("Context",con);
									newvalue = newperf.getProperty("requestCount");
									oldvalue = oldperf.getProperty("requestCount");
									reqcount = Long.parseLong(newvalue) - Long.parseLong(oldvalue);
									conprop.setProperty("TotalRequests",String.valueOf(newvalue));
									if(reqcount > 0 && processingTime > 0) 
									{
										long temp = processingTime/reqcount; 
										conprop.setProperty("AvgResponseTime",String.valueOf(temp));
										apply.applyThreshold(Integer.parseInt(oldperf.getProperty("ID")),24,temp,System.currentTimeMillis());
										temp = reqcount/monitoredtime;
										apply.applyThreshold(Integer.parseInt(oldperf.getProperty("ID")),25,temp,System.currentTimeMillis());
										conprop.setProperty("RequestPerSecond",String.valueOf(temp));
									}
									else
									{
										conprop.setProperty("AvgResponseTime",String.valueOf(0));
										conprop.setProperty("RequestPerSecond",String.valueOf(0));
										apply.applyThreshold(Integer.parseInt(oldperf.getProperty("ID")),24,0,collectionTime);
										apply.applyThreshold(Integer.parseInt(oldperf.getProperty("ID")),25,0,collectionTime);
									}
									conprop.setProperty("AvgBytesPerSecond",String.valueOf(0));
									conprop.setProperty("TotalBytes",String.valueOf(0));
									
									conprop.setProperty("URI",ser);
	    							conprop.setProperty("collectionTime",String.valueOf(collectionTime));
									conprop.setProperty("resourceID",oldperf.getProperty("ID"));
									servlets.add(conprop);
								}//end of inner if
								else
								{
									int id = AMDataCollectionHandler.getInstance().insertTomcatServletStaticData(tc.getresourceID(),con,ser);
									newperf = (Properties) newd.get(ser);
									conprop = new Properties();
									conprop.setProperty("TotalResponseTime",String.valueOf(newperf.getProperty("processingTime")));
                    				conprop.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    				conprop.setProperty("collectionTime",String.valueOf(collectionTime));
									conprop.setProperty("Context",con);
									conprop.setProperty("TotalRequests",String.valueOf(newperf.getProperty("requestCount")));
									conprop.setProperty("AvgResponseTime",String.valueOf(0));
									conprop.setProperty("RequestPerSecond",String.valueOf(0));
									conprop.setProperty("AvgBytesPerSecond",String.valueOf(0));
									conprop.setProperty("TotalBytes",String.valueOf(0));
									conprop.setProperty("URI",ser);
									conprop.setProperty("collectionTime",String.valueOf(collectionTime));
									if(id != -1)
									{		
											
									conprop.setProperty("resourceID",String.valueOf(id));
									servlets.add(conprop);
									}	
								}
							}//end of while
						}	
						else
						{	
							// A context with no baseline is inserted, and each of its servlets is
							// inserted too. Rows for which the insert returned -1 are left out.
							Hashtable newd = (Hashtable) newdata.get(con);
							conprop = new Properties();
							Properties newperf = (Properties) newd.get("Performance");
							int id = AMDataCollectionHandler.getInstance().insertTomcatContextStaticData(tc.getresourceID(),con);
							conprop.setProperty("TotalResponseTime",newperf.getProperty("processingTime"));
                    			conprop.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    			conprop.setProperty("collectionTime",String.valueOf(collectionTime));
							conprop.setProperty("Context",con);
							conprop.setProperty("TotalRequests",newperf.getProperty("requestCount"));
							conprop.setProperty("AvgResponseTime",String.valueOf(0));
							conprop.setProperty("RequestPerSecond",String.valueOf(0));
							conprop.setProperty("AvgBytesPerSecond",String.valueOf(0));
							conprop.setProperty("TotalBytes",String.valueOf(0));
							conprop.setProperty("collectionTime",String.valueOf(collectionTime));
							if(id != -1)
							{
							conprop.setProperty("resourceID",String.valueOf(id));
							webapp.add(conprop);
							}
							newd.remove("Performance");
							Enumeration eu = newd.keys();
							while(eu.hasMoreElements())
							{
								String ser = (String) eu.nextElement();
								newperf = (Properties) newd.get(ser);
								conprop = new Properties();
								int serid = AMDataCollectionHandler.getInstance().insertTomcatServletStaticData(tc.getresourceID(),con,ser);
								conprop.setProperty("TotalResponseTime",String.valueOf(newperf.getProperty("processingTime")));
                    			conprop.setProperty("resourceID",String.valueOf(tc.getresourceID()));
                    			conprop.setProperty("collectionTime",String.valueOf(collectionTime));
								conprop.setProperty("Context",con);
								conprop.setProperty("TotalRequests",String.valueOf(newperf.getProperty("requestCount")));
								conprop.setProperty("AvgResponseTime",String.valueOf(0));
								conprop.setProperty("RequestPerSecond",String.valueOf(0));
								conprop.setProperty("AvgBytesPerSecond",String.valueOf(0));
								conprop.setProperty("TotalBytes",String.valueOf(0));
								conprop.setProperty("URI",ser);
								if(serid != -1)
								{
							conprop.setProperty("collectionTime",String.valueOf(collectionTime));
									conprop.setProperty("resourceID",String.valueOf(serid));
									servlets.add(conprop);
								}
							}//end of while

						}
					}
				
				
            			int size = webapp.size();
            			int servletssize = servlets.size();
		    			// Layout: performance at 0, response classes at 1, memory at 2, then
		    			// contexts, servlets and threads. This order differs from version 4. For
		    			// example, 2 contexts, 3 servlets and 2 connectors give length 10.
		    			applnData = new ApplnData[3+size+servletssize+threads.size()];
                                applnData[0] = tp;
					tp.getProperties();
            
                                applnData[1] = ts;
                                applnData[2] = tm;
				for(int i = 3;i<size+3;i++)
        			{
                			TomcatWebAppData tw = new TomcatWebAppData();
                			try{ 
                        			Properties p3 = (Properties) webapp.get(i-3);
                        			tw.setProperties(p3);
                			}
                			catch(Exception ex)
                			{
                        			System.out.println("the exception occured in the webapps loop");
                        			ex.printStackTrace();
                			}
                			applnData[i] = tw;
        			}
				for(int i = 3+size ;i < servletssize+3+size ;i++)
				{
					TomcatServletData servlet = new TomcatServletData();
					try
					{
                                        	p = (Properties) servlets.get(i-(3+size));
                                        	servlet.setProperties(p);
					}
					catch(Exception ex)
					{
						System.out.println("the exception occured in the servlets loop");
						ex.printStackTrace();
					}
                            applnData[i] = servlet;
                                
            }
				for(int i = 3+size+servletssize;i < servletssize+3+size+threads.size()  ;i++)
				{
					applnData[i] = (ApplnData) threads.get(i-(3+size+servletssize));
				}		
			// The baseline time is stored before the application list is read. The 401 and 500
			// exits below remove it again.
			conftable.put(coldata.getResourceName(),new Long(collectionTime));
			int avail = apply.applyThreshold(tc.getresourceID(),15,1,collectionTime);
			if(avail == 5)
			{	
				AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(),"Data Collection Sucessful");
                		Constants.updateErrors(tc.getresourceID(),"information","am.datacollection.success",collectionTime,collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
			}
			// Reads the manager's application list to get a session count per application.
			// Problems in this block are printed, and the data already built is still returned.
			InputStream is1 = null;
			try
			{
				URI uri1 = null;
				String thread = null;
				if(sslenabled.equals("true"))
                    			uri1 = new URI("https://"+host+":"+(coldata.getApplnDiscPort())+"/manager/html/list");
                    	else
                    			uri1 = new URI("http://"+host+":"+(coldata.getApplnDiscPort())+"/manager/html/list");
                    			conn = new HTTPConnection(uri1);
				if(contexttable.get(coldata.getResourceName()) != null)
                    		conn.setContext((String) contexttable.get(coldata.getResourceName()));
                    		conn.setTimeout((int)(PingTestConstants.TOMCAT_TIMEOUT*60*1000));
                    		HTTPResponse rsp1 = conn.Get(uri1.getPathAndQuery());
                    		is1 = rsp1.getInputStream();
				code = rsp1.getStatusCode();
                    		if(code == HttpURLConnection.HTTP_UNAUTHORIZED)
                    		{
                        		testTomcat( coldata, tc.getresourceID(),"Authentication details are wrong.Kindly configure with correct values.", 
                                    		true,collectionTime,version);
                        		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.authentication.failure",
                                                    		collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,
                                                    		collectionTime );
                        		conftable.remove(coldata.getResourceName());
                        		return null;
                    	}// end of if

                    	// Unlike the other requests, 400, 403 and 404 here only print a message,
                    	// and parsing continues.
                    	if(code == 400 ||code == 403||code == 404)
                    	{ 
						System.out.println("Exception in reading the html/list url");
                    	}// end of if
                    	if(code == 500)
                    	{
                        	testTomcat( coldata, tc.getresourceID(),"Tomcat Server is busy.", 
                                    	true,collectionTime,version);
                        	Constants.updateErrors( tc.getresourceID(), "error","am.webclient.discovery.tomcat.tomcatbusy.text",
                                            	collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,
                                            	collectionTime );
                        	conftable.remove(coldata.getResourceName());
                        	return null;
                    }// end of if
				String session = null;
				AMConnectionPool.getInstance();
				BufferedReader bin =  new BufferedReader(new InputStreamReader(is1));
				String s1 = bin.readLine();	
				String sval = null;	
				int k = 0;	
				String appname = null;
				boolean newapp = true;
				String app1 = "";
                    		while (s1 != null) 
                    		{
					try{
						// The application table begins after a header line containing "Commands",
						// either localized or literal. Rows are read up to the closing table tag.
						if(s1.indexOf(FormatUtil.getString("Commands")) > -1 || s1.indexOf("Commands") > -1)
						{	
							bin.readLine();
							s1 = bin.readLine();
							while(!"</table>".equals(s1))
							{
								if(s1.indexOf("<tr") > -1)
								{
									String s2 = bin.readLine();
									if(s2.indexOf("<a") != -1)
                           					{ 
                              					thread = s2.substring(s2.indexOf("<a"),s2.indexOf("</a>"));
                                     			// 62 is the character code of '>', so the name is
                                     			// the anchor text. For example, "<a
                                     			// href=\"/app/\">/app</a>" gives "/app".
                                     			appname = thread.substring(thread.indexOf(62)+1);
										}
									else
									{
										String ms = " ";
                                            		ms = bin.readLine(); 
                                            		while(s1.indexOf("<tr") == -1)
                                            		{
                                                		ms = bin.readLine();
                                           		}
                                            		if(ms.indexOf("<a") != -1)
                                            		{
                                                		thread = ms.substring(ms.indexOf("<a"),ms.indexOf("</a>"));
                                                		appname = thread.substring(thread.indexOf(62)+1);
                                            		}
									}
									s1 = bin.readLine();
									 s1 = bin.readLine();
									// When the row's running flag line contains true or false, the
									// next line's anchor text is the session count.
									if(s1.indexOf("true") > -1  || s1.indexOf("false") > -1)
									{
										s1 = bin.readLine();  	
										String ms = s1.substring(s1.indexOf("<a"),s1.indexOf("</a>"));
										session = ms.substring(ms.indexOf(">")+1);	
										try
										{ 
											  if(contextdetails.size() != 0)
											  {	
												newapp = true;
												Enumeration e1 = contextdetails.keys();
													  while(e1.hasMoreElements())
													  {
														 app = (String) e1.nextElement();
														 // Matching ignores a leading slash when only the
														 // stored context has one. For example, stored "/app"
														 // matches list name "app".
														 if((!appname.startsWith("/")) && app.startsWith("/"))
														 app1 = app.substring(1);
														 else
														 app1 = app;
														 if(app1.equals(appname))
														 {	
															rid = Integer.parseInt((String) contextdetails.get(app));
															// Quotes in the session text are doubled for the SQL
															// literal. A non-numeric count makes parseInt throw
															// after the insert, and that is only printed.
															String query = "insert into AM_TOMCATSESSIONDETAILS (RESOURCEID,SEESION,COLLECTIONTIME) values (" + rid+",'"+session.replace("'","''")+"',"+start + ")";
															AMConnectionPool.executeUpdateStmt(query);
															apply.applyThreshold(rid,27,Integer.parseInt(session),start);
															newapp = false;
															break;	
														}//end of apname==app if loop
													}//end of while loop
													// An application with no matching context gets an id
													// through getResourceID, which finds or creates a
													// child of type Thread for it.
													if(newapp)
													{	
														rid = getResourceID(appname,tc.getresourceID());
														String query = "insert into AM_TOMCATSESSIONDETAILS (RESOURCEID,SEESION,COLLECTIONTIME) values (" + rid+",'"+session.replace("'","''")+"',"+start + ")";
														AMConnectionPool.executeUpdateStmt(query);
														apply.applyThreshold(rid,27,Integer.parseInt(session),start);
													}//end of second if
											  }//end of first if
										}//end of try 
										catch(Exception ee)
										{
															ee.printStackTrace();
										}//end of catch
									}//end of inner if
								}//end of appname if loop
								s1 = bin.readLine();	
							}//end of while loop	
						}//end of administration if loop
					}//end of try	
					catch(Exception ex)
					{
						System.out.println("Exception in reading the Session details");
					}
					s1 = bin.readLine();	
                    		}//end of while loop                           
                    		// The health and availability row is written only if the whole list
                    		// page was processed without an exception.
                    		health = new AMRCAnalyser().applyRCA( tc.getresourceID(), 16, collectionTime);
                    		AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,health,avgresponsetime,collectionTime);
			}//end of try
			catch(Exception ex)
			{
				System.out.println("Exception in collecting the Webapps detail");
				ex.printStackTrace();
			}	
			finally
			{
			// An IOException from this close reaches the outer IOException catch, which records an
			// error and returns null even though the data was built.
			if(is1 != null)
				is1.close();
			} 
		}//end of try
		catch(ProtocolException po)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), po);
				testTomcat( coldata, tc.getresourceID(),"Authentication details are wrong.Kindly configure with correct values.", true,collectionTime,version);
                   		Constants.updateErrors( tc.getresourceID(), "error","Authentication error while collecting data from Tomcat Server.", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    	conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(ConnectException ce)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), ce);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(NoRouteToHostException ne)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), ne);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(UnknownHostException ue)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), ue);
				testTomcat( coldata, tc.getresourceID(),"Tomcat Server is down", false,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.down", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(IOException io)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), io);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(NullPointerException nu)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), nu);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(SAXParseException sa)
		{
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), sa);
				testTomcat( coldata, tc.getresourceID(),"Error while parsing xml data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.xmlparsingerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
            		AMLog.fatal("Error in Tomcat 5 Data Collection for host  "+host+" in Port " + coldata.getApplnDiscPort(), e);
				testTomcat( coldata, tc.getresourceID(),"Error while collecting data from Tomcat Server.", true,collectionTime,version);
                    		Constants.updateErrors( tc.getresourceID(), "error","am.webclient.tomcat.dcerror", collectionTime, collectionTime+(coldata.getPollInterval() * 1000 ),-1,collectionTime);
                    		conftable.remove(coldata.getResourceName());
			return null;
		}
		finally
		{
			// Runs after every outcome of the version 5/6 branch, including the returns above.
			// Cookies kept under the resource's context are discarded each time.
			if(contexttable.get(coldata.getResourceName()) != null)
			{
				System.out.println("Tomcat Discard Cookie "+contexttable.get(coldata.getResourceName()));
				CookieModule.discardAllCookies(contexttable.get(coldata.getResourceName()));
			}
		}
		AMLog.debug("Tomcat : Data collection for 5.0 Server is complete");
		
			}
			// Timing starts from collectionTime, taken at the start of the call, so the logged
			// duration includes every step.
			long dcEndTime=System.currentTimeMillis();
			AMLog.debug("Tomcat : DataCollection for "+resourceName+" started @ "+FormatUtil.formatDT(""+collectionTime)+" completed @"+FormatUtil.formatDT(""+dcEndTime)+" and took "+ (dcEndTime-collectionTime)+" ms");
		return applnData;
	}//end getcollectedData
	
	/**
	 * Builds a GET connection to the data servlet path on the given host and port, using https
	 * only when ssl is "true". Any exception, including a null ssl, returns null.
	 */
	public HttpURLConnection getConnection(String host, int port,String ssl)
	{
		HttpURLConnection connection = null;
		try
		{
        	URL url = null;
			if(ssl.equals("true"))
				url = new URL("https://"+host+":"+port+"/adventnet/DataServlet");	
			else
				url = new URL("http://"+host+":"+port+"/adventnet/DataServlet");
			connection  = new HttpURLConnection(url);
     		connection.setDoInput(true);
     		connection.setDoOutput(true);
     		connection.setRequestMethod("GET");
		}
        catch(Exception e)
        {                        
        }
		return connection;
	}	
	/**
	 * Adds one row per call holding the total heap and the collection time. An insert failure is
	 * only printed.
	 */
	public void insertTotalMem(long totalmem,long collectionTime,int resid)
	{
		AMConnectionPool.getInstance();
		String jvmMem = "insert into AM_JVMTOTALMEM (ID, HEAPSIZETOTAL,COLLECTIONTIME) values ("+resid+","+totalmem+","+collectionTime+")";	
		try
		{
			AMConnectionPool.executeUpdateStmt(jvmMem);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}//end insert Totalmem
	/**
	 * Finds the child of type Thread with this name under parent resid. If none exists, it creates
	 * the managed object, its attributes, the parent-child mapping and the AM_Thread row. Returns
	 * -1 if the lookup or creation throws before an id is set.
	 */
	public int getResourceID(String name, int resid)
	{
		// the name comes from the monitored server, so quotes are escaped for the query
		String safename = (name == null) ? null : name.replace("'","''");
		String checkquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject , AM_Thread  where AM_Thread.PARENTID="+resid+" and AM_ManagedObject.RESOURCEID=AM_Thread.ID and AM_ManagedObject.RESOURCENAME='"+safename+"'";
		int id = -1;
		AMConnectionPool.getInstance();
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		try
		{
			ResultSet rs = AMConnectionPool.executeQueryStmt(checkquery);
			if(rs.next())
			{
				id = rs.getInt("RESOURCEID");
				rs.close();
			}
			else
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				// The unescaped name is used for the stored names. Only the lookup query uses the
				// quoted form.
				ammo.setDISPLAYNAME(name);
				ammo.setRESOURCENAME(name);
				ammo.setType("Thread");
				ammo.setDESCRIPTION("Threads for the Connector");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				attributesAdder.addInterDependentAttributes(id);
				rs.close();
				DBUtil.insertParentChildMapper(resid,id);
				String parentchild = "insert into AM_Thread (ID, PARENTID) values ("+id+","+resid+")";
				AMConnectionPool.executeUpdateStmt(parentchild);
				attributesAdder.addDependentAttributes(resid,id);
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
			return id;
	}//end getResourceId method

	/**
	 * Supplies the username and password fields set by the version 5/6 branch. A null password
	 * would throw at toCharArray.
	 */
	class MyAuthenticator extends Authenticator 
	{    
		protected PasswordAuthentication getPasswordAuthentication() 
		{        
			return new PasswordAuthentication(username,password.toCharArray());    
		}
	} 
}
