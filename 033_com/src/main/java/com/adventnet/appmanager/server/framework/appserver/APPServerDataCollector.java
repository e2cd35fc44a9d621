/*
 * Probes an application server over HTTP to pick a protocol version tag, then collects its metrics
 * and renders them as newline-separated key=value lines and pipe-delimited tables. discover walks
 * candidate ports and reads response headers to choose the version tag and the port to keep.
 * callMain hands the whole job to a reflectively loaded collector for the "JBOSS_HTTP7" and
 * "JBOSS_HTTP8" tags. For other tags it checks reachability, falls back to CheckAuthentication for
 * an error message, and builds a collection config from stored component identifiers. It then
 * passes the collected data through getCollectedData, parseApplnData and getConfData. The
 * dcComponents field is the only shared state, so callMain must set it before getConfData and its
 * table helpers read it.
 */
package com.adventnet.appmanager.server.framework.appserver;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.AMAdvancedResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMMBeanServerCacheHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;

import org.json.JSONArray;

/**
 * Apart from dcComponents this class keeps no state, and every collector it delegates to is
 * created fresh by reflection on each call.
 */
public class APPServerDataCollector implements CustomDCInf, DiscoveryInterface ,ApplnDataCollectionInf{
	
	/**
	 * Component switches copied from the caller's DCComponents entry; getConfData reads SERVLET
	 * and EJB from it as Boolean values. It stays null until a callMain run reaches the collection
	 * step.
	 */
	Properties dcComponents = null;
	
	/**
	 * Tries each candidate port in order and stops at the first one that settles the version.
	 * Returns "port", "version" and, once any port answered, the availability flags. Example: an
	 * X-Powered-By of "JBoss-4.2.3" gives the group "-4.2.3", then the digits "423", then the tag
	 * JBOSS_HTTP40. An X-Powered-By of "JBoss-5.0/JBossWeb-2.1" gives "5021", so the tag is
	 * JBOSS_HTTP402.
	 */
	public Properties discover(Properties args) 
	{		
		Properties toreturn = new Properties();
		
		String host = args.getProperty("host");
		JSONArray portArray = new JSONArray();
		// Multi-port monitors supply a JSON array under PORTCOLLECTION; otherwise the single
		// "port" value becomes a one-element array, so one loop handles both cases.
		if(args.containsKey("multiPortMonitorType"))
		{
			portArray = (JSONArray) args.get("PORTCOLLECTION");
		}
		else
		{
			portArray.put(args.getProperty("port"));
		}
		String version = "";
		try
		{
			HTTPResponse rsp = null;
			boolean versionFound = false;

			String managementPort = "";
			String httpPort = "";
			// The flag may arrive as a Boolean or a String, so it is turned into text. Only the
			// exact text "true" switches to https, and a missing flag becomes "false".
			String sslenabled = (args.get("sslenabled") != null ? args.get("sslenabled").toString() : "false")+"";
			
			for(int i = 0; i < portArray.length() ; i++ ) 
			{
				String p = portArray.getString(i);
				// "port" is overwritten on every attempt, so when no port ends the loop early the
				// result holds the last port tried.
				toreturn.setProperty("port", p);
				HTTPConnection conn = null;
			    try
				{
					String httpl = "http";
					
					if("true".equals(sslenabled))
					{
						httpl = "https";
					}
					URI uri = new URI(httpl+"://"+host+":"+p+"");
					conn = new HTTPConnection(uri);
					// Each port gets a 60-second timeout. A refused or timed-out port lands in the
					// catch below, is logged, and the loop moves on to the next port.
					conn.setTimeout(60000);
					rsp = conn.Get("","",conn.getDefaultHeaders());
					
					int responseCode = rsp.getStatusCode();
					// A 401 counts as an answer, because the server is present even though it
					// demands credentials.
					if(responseCode == 200 || responseCode ==304 || responseCode == 401) 
					{
						// These flags are set only when some port answers; if none does, the
						// result has no availability keys and the version is "".
						toreturn.setProperty("script_availability", "0");
						toreturn.setProperty("availability", "1");
						
						String serverName = "";
						String XPoweredBy ="";
						serverName = rsp.getHeader("Server");
						XPoweredBy = rsp.getHeader("X-Powered-By");
						
						if(serverName!=null && !serverName.equals("")) 
						{
							// A Coyote Server header marks the HTTP connector port; the version is
							// then read from X-Powered-By.
							if(serverName.indexOf("Apache-Coyote") != -1)
							{
								httpPort = p;
								
								Pattern pattern = Pattern.compile("JBoss(\\S+)\\D*");
								
								Matcher matcher = pattern.matcher(XPoweredBy);
								if(matcher.find()) 
								{
									version = matcher.group(1);
									version = version.replaceAll("[^0-9]", "");
									// The prefix "401" maps to JBOSS_HTTP401, while "402" or any
									// "5" maps to JBOSS_HTTP402. Any other "4" maps to
									// JBOSS_HTTP40, "6" maps to JBOSS_HTTP6, and anything else
									// maps to plain JBOSS_HTTP. The "401" and "402" tests must
									// come before the general "4" test, or those versions would
									// fall into JBOSS_HTTP40.
									version = version.startsWith("401") ? ("JBOSS_HTTP401") :
										(version.startsWith("402") || (version.startsWith("5"))) ? ("JBOSS_HTTP402") :
											( version.startsWith("4") ? ("JBOSS_HTTP40") :
												( version.startsWith("6") ? ("JBOSS_HTTP6") : ("JBOSS_HTTP") ) );
									toreturn.setProperty("port", httpPort);
									// A matched X-Powered-By ends the search and keeps this HTTP
									// port.
									break;
								}
							}
							else if(serverName.indexOf("Wildfly 8") != -1)
							{
								// This branch sets the tag but does not break, so the loop keeps
								// looking for a management port and the pairing check below can
								// still return it.
								version = "JBOSS_HTTP8";
								versionFound=true;
								httpPort = p;
							}
						}
						else 
						{
							// A response without a Server header is probed at /management; a 401
							// there marks the port as the management interface.
							HTTPResponse mangementResp = conn.Get("/management","",conn.getDefaultHeaders());
							int code = mangementResp.getStatusCode();
							if(code == 401)
							{
								AMLog.logDiscoveryInfo("##Jboss Port Test##"+" via management port "+host+":"+p);
								managementPort = p;
							}
							else
							{
								AMLog.logDiscoveryInfo("##Jboss Port Test##"+" via management port Failed "+host+":"+p+" response code "+code);
							}
						} 
						
						// Only when both a management port and an HTTP port have been seen does
						// the result keep the management port. The version defaults to JBOSS_HTTP7
						// unless the Wildfly branch already set it. Example: ports [8080, 9990]
						// where 8080 sends a Coyote header but no matching X-Powered-By, and 9990
						// sends no Server header with /management answering 401. That returns port
						// 9990 with version JBOSS_HTTP7.
						if(!managementPort.equals("") && !httpPort.equals(""))
						{
							if(version.equals(""))
							{
								version = "JBOSS_HTTP7";
							}
							toreturn.setProperty("port", managementPort);
							break;
						}
					}	
				}
				catch(Exception ex)
				{
			    	AMLog.logDiscoveryInfo("##Jboss Port Test## "+ " Connection Failed for "+host+":"+p);
			    }
				finally
				{
					// The finally block runs on break as well, so every opened connection is
					// stopped before the next port or the return.
					if(conn != null)
					{
						conn.stop();
					}
				}
			}
			// The version stays "" when no header rule matched on any port.
			toreturn.setProperty("version", version);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AMLog.logDiscoveryInfo("Return from jboss...."+toreturn);
		return toreturn;
	}
		
	/**
	 * Returns the newline-separated key=value text for one collection run. If an exception escapes
	 * before the text is built, it returns "", and a null version lands there too.
	 */
	public String callMain(Properties args) 
	{
		String toReturn = "";	
		String dcclass = "com.adventnet.appmanager.server.framework.appserver.JBoss7DataCollector";
		String host=args.getProperty("host");
		String port =args.getProperty("port");
		String resid = args.getProperty("resourceid");
		String version =args.getProperty("version");
		Properties authProps = new Properties() ;
		try
		{
			// Non-7/8 tags are handled inline here; the 7 and 8 tags go to the delegate in the
			// else branch.
			if(!(version.equals("JBOSS_HTTP7") || version.equals("JBOSS_HTTP8")))
			{
				String confData = "";			
				StringBuilder jbossData = new StringBuilder();
				boolean isJbossUp = false;			
				String discClass = "com.adventnet.appmanager.server.discovery.jb.JBossDiscovery";
				
				AMLog.debug("APPServer-DataCollector: Data collection starts for "+" host:port "+host+":"+port+" of resourceid "+resid+" and version "+version+" at "+System.currentTimeMillis() );
				
				String resourceName = "monitor-host-1.example_JBOSS-server_18080";
				String componentName = "JB";
				// The host stands as the resource name; with the port it forms the "host_port"
				// cache key used both for the MBeanServer lookup and for its removal.
				resourceName = host;
				try					
				{				
					long connectiontime = -1;				
					long starttime = 0;
					long endtime = 0;
					
					// For JBOSS_HTTP6 the server counts as up when the cached MBeanServer answers
					// getDefaultDomain. Other tags ask the discovery class through
					// checkResourceType, using Constants.socketTimeOut.
					if(version.indexOf("JBOSS_HTTP6")!= -1)
					{
						starttime = System.currentTimeMillis();
						MBeanServer server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName+"_"+port);
						
						if(SecurityUtil.isValid(server))
						{
							server.getDefaultDomain();
							isJbossUp = true;
						}
										

						endtime = System.currentTimeMillis();
					}
					else
					{
						ResourceTypeIfc resTypeIfc = null;
						DiscoveryInfo discInfo = new DiscoveryInfo();
						discInfo.setTargetAddress(host);
						discInfo.setPortNo(Integer.parseInt(port));
						discInfo.setResourceType("JBOSS-server");
						discInfo.setUserProperty("protocolVersion",version);
						discInfo.setUserProperty("sslenabled",args.getProperty("sslenabled"));
						
						resTypeIfc = (ResourceTypeIfc) Class.forName(discClass).newInstance();
						
						starttime = System.currentTimeMillis();
						
						isJbossUp = resTypeIfc.checkResourceType(discInfo,(Constants.socketTimeOut));
						
						endtime = System.currentTimeMillis();
					}
	
					// The connection time covers only the reachability probe, in milliseconds.
					connectiontime = endtime - starttime;
					
					// These "passed" values are written even when the probe returned false; the
					// !isJbossUp branch below replaces them.
					authProps=new Properties();
					authProps.setProperty("authentication","passed");
					authProps.setProperty("availability","0");
					authProps.setProperty("error","Data Collection Successful");
					authProps.setProperty("ConnectionTime",Long.toString(connectiontime));
				}
				catch (Exception ea)
				{
					isJbossUp = false;
					AMLog.debug("APPServerDataCollector :: callMain() :: Availability check for jboss failed for "+" host "+host+" of resourceid "+resid+" due to "+ea.getMessage());
				}
				
				// When the server is down, the cached MBeanServer is dropped so the next run
				// reconnects. CheckAuthentication then supplies the availability, the connection
				// time and the error text, and its answer can still be "0", which lets collection
				// go ahead.
				if(!isJbossUp)
				{
					AMLog.debug("APPServerDataCollector :: callMain() :: Availability of jboss is down for "+" host:port "+host+":"+port+" of resourceid "+resid );
					AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName+"_"+port);
					authProps=CheckAuthentication(args);
				}
				
				// Here "0" means reachable or authenticated, the reverse of the "availability"
				// flag that discover sets.
				if("0".equals(authProps.getProperty("availability")))
				{
					AMAdvancedResourceConfig data = new AMAdvancedResourceConfig();
					// dcComponents must be stored before getConfData runs further down, because
					// that method reads the SERVLET and EJB switches from it.
					dcComponents=(Properties)args.get("DCComponents");
					data.setResourceType("JBOSS-server");
					data.setResourceName(resourceName);
					data.setComponentName(componentName);
					data.setHostName(host);
					data.setResourceID(Integer.parseInt(resid));	
					data.setConfigClass("com.adventnet.appmanager.server.framework.datacollection.AMAdvancedResourceConfig");
					data.setApplnDiscPort(Integer.parseInt(port));
					data.setUserProperty("version", args.getProperty("version"));
					data.setUserProperty("port",args.getProperty("port"));
					data.setUserProperty("host",args.getProperty("host"));
					data.setUserProperty("resourceid",args.getProperty("resourceid"));
					data.setUserProperty("LaunchType", args.getProperty("LaunchType"));
					data.setUserProperty("username", args.getProperty("username"));
					data.setUserProperty("password", args.getProperty("password"));
					data.setUserProperty("ServerName", args.getProperty("ServerName"));
					data.setUserProperty("HostController", args.getProperty("HostController"));
					data.setUserProperty("sslenabled", args.getProperty("sslenabled"));
					data.setUserProperty("DCComponents", String.valueOf(args.get("DCComponents")));
									
					data.setDcStarted(2);
					ResultSet set = null;						
					PreparedStatement ps= null;
					
					try
					{
						// For each of the four categories, the stored COMPONENTID to IDENTIFIER
						// pairs of this resource are loaded. A category whose query fails is
						// logged and left out, while the others continue.
						String[] categoryTypesJB={"WEBAPP","JDBC","SERVLET","EJB"};
						Properties categoryparams = new Properties();
						for(String type:categoryTypesJB)
						{
							try
							{				
								Properties params = new Properties();
								ps = (AMConnectionPool.getPreparedStatement("SELECT COMPONENTID, IDENTIFIER FROM AM_DataCollectionConfig WHERE RESOURCEID=? AND TYPE=?"));						
								ps.setLong(1, Long.parseLong(resid));
								ps.setString(2,type);
								set = (AMConnectionPool.executeQuery(ps));						
								while (set.next())
								{					
									params.setProperty(set.getString("COMPONENTID"), set.getString("IDENTIFIER"));
								}
								AMLog.info("APPServerDataCollector :: callMain() :: Set params for categoryname "+type+"="+params);
								categoryparams.put(type, params);
							}
							catch ( Exception e)
							{				
								e.printStackTrace();
								AMLog.debug("APPServerDataCollector :: callMain() :: Exception occurred while trying to get Existing Mo details :: Error message - "+e.getMessage());
							}
							finally 				{
								// The statement and result set are reassigned on each pass, so
								// they are closed inside the loop rather than only once at the
								// end.
								AMConnectionPool.closeResultSetandPrepStmt(set, ps);
							}
						}
						// The server itself is added as the category "JBOSS-server", keyed by its
						// resource id with an empty identifier.
						Properties jbparam = new Properties();
						jbparam.setProperty(resid,"");
						categoryparams.put("JBOSS-server", jbparam);		
						data.setProperties(categoryparams);

						data.createCategoryConfigurations();	
						AMLog.info("APPServerDataCollector :: callMain() :: data.getComponentConfigs setting category params "+data.getComponentConfigs());
					}
					catch(Exception e) 
					{				
						AMLog.debug("APPServerDataCollector :: callMain() :: Exception occured While building properties for Data collection for JBoss monitor :: Error message - "+e.getMessage());				
						e.printStackTrace();		
					}	
					finally {
						AMConnectionPool.closeResultSetandPrepStmt(set, ps);
					}
					// getCollectedData returns null on failure; the isValid guard then leaves
					// confData as "", so the output carries only the fixed header lines.
					ApplnData applndataarr[] = getCollectedData(data);
	
					if(SecurityUtil.isValid(applndataarr))
					{
						Map appData = parseApplnData(applndataarr);						
						confData = getConfData(appData);					
					}
					else
					{
						AMLog.debug("APPServerDataCollector :: callMain() :: ApplnData for "+" host:port "+host+":"+port+" of resourceid "+resid+" and version "+version+" is  "+applndataarr);
					}
				}
				
				// The header lines are fixed: script_code is always "error", and the launch,
				// process and host-controller fields are constants or empty. The collected tables
				// come last.
				jbossData.append("script_availability="+authProps.getProperty("availability")+"\n");
				jbossData.append("script_responsetime="+ authProps.getProperty("ConnectionTime")+"\n");
				jbossData.append("script_message="+FormatUtil.getString(authProps.getProperty("error"))+"\n");
				jbossData.append("script_code=error\n");				
				jbossData.append("HostName="+host+"\n");				
				jbossData.append("JMXPort="+port+"\n");
				jbossData.append("LaunchType=STANDALONE\n");
				jbossData.append("ProcessType=Server\n");
				jbossData.append("RunningMode=\n");
				jbossData.append("ServerState=\n");
				jbossData.append("ServerGroup=\n");
				jbossData.append("HostControllerName=\n");
				jbossData.append("IsMaster=\n");
				jbossData.append("HostController=\n");
				jbossData.append(confData); 
				
				toReturn = jbossData.toString()+"";
			}
			else
			{
				AMLog.debug("APPServer-DataCollector: Data collection starts for "+" host:port "+host+":"+port+" of resourceid "+resid+" and version "+version+" at "+System.currentTimeMillis() );
				// For the 7 and 8 tags everything, including the output format, comes from the
				// delegate.
				CustomDCInf obj = (CustomDCInf)Class.forName(dcclass).newInstance();					
				toReturn = obj.callMain(args);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("APPServerDataCollector :: callMain() :: Exception occured during Data collection for JBoss monitor :: Error message - "+e.getMessage());		
			e.printStackTrace();
		}
	
		AMLog.info("APPServerDataCollector :: callMain() :: Data collection completed for "+host+":"+port+" of resourceid "+resid+" and version "+version+" returns  "+toReturn);	
		return toReturn;
	}

	/**
	 * Before passing props on, this method writes resourceType, HOST, PORT, sslenabled and a
	 * pollinterval of "300" into them, so the caller's Properties change. It returns
	 * authentication, availability ("0" for pass, "1" for fail), ConnectionTime and error.
	 */
	@SuppressWarnings("rawtypes")
	public Properties CheckAuthentication(Properties props) 
	{		
		Properties propsAuth = new Properties();		
		String dcclass = "com.adventnet.appmanager.server.framework.appserver.JBoss7DataCollector";
		String scheduleClass ="com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";		
		long connectiontime = -1;
		// Maps error texts reported by the delegate to message keys for display; two of the
		// entries are resolved through FormatUtil before being stored.
		Hashtable  jbosserrorkeys = new Hashtable();
		try
		{
			String host = props.getProperty("host");
			String port = props.getProperty("port");
			String version = props.getProperty("version");
			String sslenabled  = props.getProperty("sslenabled");
						
			String reason1 = FormatUtil.getString("jboss.datacollection.failed.reason.1");		
			String reason5 = FormatUtil.getString("jboss.datacollection.failed.reason.5");
			
			jbosserrorkeys.put("jndi not bound",reason1);
			jbosserrorkeys.put("HostUnavailable","jboss.datacollection.failed.reason.2");
			jbosserrorkeys.put("Unable to get MBeanServer","jboss.datacollection.failed.reason.3");
			jbosserrorkeys.put("http-invoker.sar not deployed","jboss.datacollection.failed.reason.4");
			jbosserrorkeys.put("jbossagent.sar not deployed",reason5);
			jbosserrorkeys.put("service not running","jboss.datacollection.failed.reason.6");	
			jbosserrorkeys.put("jboss.sslhandshake.failed","jboss.sslhandshake.failed");	
			jbosserrorkeys.put("org.jboss.naming.HttpNamingContextFactory","jboss.401.jar.missing");
			jbosserrorkeys.put("Select proper JBoss version","jboss.4.version.wrong");
			jbosserrorkeys.put("jboss.auth.failed","jboss.auth.failed");
			
			if(!(version.equals("JBOSS_HTTP7") || version.equals("JBOSS_HTTP8")))
			{
				AMLog.debug("APPServer-DataCollector: Check Authentication  for "+" host:port "+host+":"+port+" of version "+version+" at "+System.currentTimeMillis());
				
				long starttime = System.currentTimeMillis();
								
				props.setProperty("resourceType","JBOSS-server");
				props.setProperty("HOST",host);
				props.setProperty("PORT",port);
				if(sslenabled != null)
				{
					props.setProperty("sslenabled", sslenabled);
				}
				props.setProperty("pollinterval","300");
				
				// The scheduling class is loaded fresh by reflection and performs the actual
				// credential check for non-7/8 tags.
				AMDCInf amdc=(AMDCInf)Class.forName(scheduleClass).newInstance();						
				Properties authProp = (Properties)amdc.CheckAuthentication(props);
				
				long endtime = System.currentTimeMillis();
				connectiontime = endtime - starttime;	
				propsAuth.setProperty("ConnectionTime",Long.toString(connectiontime));			
				
				if(authProp.getProperty("authentication").equals("passed"))
				{
					propsAuth.put("authentication","passed");
					propsAuth.setProperty("availability", "0");
					propsAuth.put("error",authProp.getProperty("error"));								
				}
				else
				{
					AMLog.debug("APPServer-DataCollector: Authentication failed for "+" host:port "+host+":"+port+" of version "+version +" at "+propsAuth);				
					propsAuth.put("authentication","failed");
					propsAuth.setProperty("availability", "1");
					String error = authProp.getProperty("error");				
					// Known error texts are replaced by their localized message, and unknown texts
					// pass through unchanged. Example: "HostUnavailable" becomes
					// FormatUtil.getString("jboss.datacollection.failed.reason.2").
					if(jbosserrorkeys.containsKey(error))
					{
						error = FormatUtil.getString(jbosserrorkeys.get(error)+"");
					}
					
					// A 403 response gets a proxy-setting hint joined with "<br>", since the
					// message is shown as HTML.
					if(error.indexOf("response code: 403") != -1)
					{
						error = error+".<br>"+FormatUtil.getString("am.webclient.proxysetting.donotproxy.message");
					}
					
					propsAuth.put("error",error);				
				}			
			}
			else
			{
				AMLog.debug("APPServer-DataCollector: Check Authentication  for "+" host:port "+host+":"+port+" of version "+version+" at "+System.currentTimeMillis());				
				CustomDCInf obj = (CustomDCInf)Class.forName(dcclass).newInstance();						
				propsAuth=obj.CheckAuthentication(props);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();		
			// If the exception came before timing finished, ConnectionTime stays -1. The error
			// uses the exception's message, or its toString when the message is null.
			propsAuth.setProperty("ConnectionTime","" + connectiontime);			
			propsAuth.put("authentication","failed");
			propsAuth.setProperty("availability", "1");
			propsAuth.put("error",e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return propsAuth;
	}

	/**
	 * No setup is needed, so this method does nothing.
	 */
	public void initialize(String xmlName) {
		
	}

	/**
	 * Delegates to the data collector loaded by reflection, a new instance per call, and returns
	 * its array. Returns null if loading or collection throws.
	 */
	public ApplnData[] getCollectedData(CollectData collectData) {

		ApplnData[] toReturn = null;
		
		AMLog.debug("APPServer-DataCollector: In get collected Data "+collectData.getResourceName());
			
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMDataCollector";					
		
		try
		{					
			Vector resids = new Vector();

			ApplnDataCollectionInf dc = (ApplnDataCollectionInf)Class.forName(dcclass).newInstance();			
			ApplnData applndataarr[] = dc.getCollectedData(collectData);			
			
			toReturn = applndataarr;						
		}
		catch(Exception e){	
			e.printStackTrace();
		}		
		return toReturn;
	}
	
	/**
	 * Groups the collected objects by their runtime class name; each group is a list of Hashtables
	 * copying one object's properties. Example: three WLSServletData objects yield one key whose
	 * list has three entries. These class names are exactly the keys getConfData looks up. On an
	 * exception the map comes back filled up to the failing element, and a null array gives an
	 * empty map.
	 */
	public Map parseApplnData(ApplnData arr[]){
		
		Map<String,List> data = new HashMap<String,List>();
		
		try

		{	
			AMLog.info("APPServer-DataCollector: Got "+arr.length+" applnData to parse" );			
			for(ApplnData applndata : arr)
			{
				String dataFrom = "";
				dataFrom = applndata.getClass().getName();
				Properties applnProps = new Properties();							
				applnProps = applndata.getProperties();
				List list = null;
				Hashtable ht = new Hashtable();
				
				if(data.containsKey(dataFrom))
				{
					list = data.get(dataFrom);
					data.put(dataFrom, list);
				}
				else
				{
					list = new ArrayList();
				}
				
				Enumeration enumer = applnProps.keys();
				while(enumer.hasMoreElements())
				{
					Object keyname = enumer.nextElement();
					ht.put(keyname, applnProps.get(keyname));					
				}
				list.add(ht);
				data.put(dataFrom, list);				
			}
			AMLog.info("*******************************************");
			AMLog.info("APPServer-DataCollector: Parsed appln data: "+data );
			AMLog.info("*******************************************");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return data;		
	}
	
	/**
	 * Requires dcComponents to hold Boolean values for SERVLET and EJB; a missing entry throws
	 * when unboxed, and the catch then returns only what was appended so far. A class name absent
	 * from appData yields an empty list, so that table carries its header and no rows. Output
	 * order is servlet, EJB, memory, JDBC, WEBAPP, WEB, then JMS.
	 */
	private String getConfData(Map appData)
	{			
		StringBuilder toReturn = new StringBuilder();
		ArrayList jvmDataList = null;
		ArrayList jdbcDataList =null ;
		ArrayList webAppDataList =null ;
		ArrayList servletDataList =null;
		ArrayList ejbDataList =null;
		ArrayList webServerdataList =null ;
		ArrayList jmsDataList = null;
		try
		{
			jvmDataList =  appData.containsKey("com.adventnet.appmanager.server.wlogic.data.WLSJVMData") ? (ArrayList)appData.get("com.adventnet.appmanager.server.wlogic.data.WLSJVMData") : new ArrayList() ;
			jdbcDataList = appData.containsKey("com.adventnet.appmanager.server.jb.data.JDBCDetails") ? (ArrayList)appData.get("com.adventnet.appmanager.server.jb.data.JDBCDetails") : new ArrayList() ;
			webAppDataList =  appData.containsKey("com.adventnet.appmanager.server.jb.data.JBWebAppData") ? (ArrayList)appData.get("com.adventnet.appmanager.server.jb.data.JBWebAppData") :new ArrayList() ;
			
			
			// When a switch is off, its table is left out entirely, not even its header.
			if((Boolean) dcComponents.get("SERVLET"))
			{								
				servletDataList = appData.containsKey("com.adventnet.appmanager.server.wlogic.data.WLSServletData") ? (ArrayList)appData.get("com.adventnet.appmanager.server.wlogic.data.WLSServletData")  : new ArrayList() ;				
				toReturn.append(getServletMetrics(servletDataList));
			}
			if((Boolean) dcComponents.get("EJB"))
			{				
				ejbDataList =  appData.containsKey("com.adventnet.appmanager.server.jb.data.EJBDetails") ? (ArrayList)appData.get("com.adventnet.appmanager.server.jb.data.EJBDetails") :new ArrayList() ;
				toReturn.append(getEJBMetrics(ejbDataList));
			}
			
			webServerdataList =  appData.containsKey("com.adventnet.appmanager.server.jb.data.WebServerDetails") ? (ArrayList)appData.get("com.adventnet.appmanager.server.jb.data.WebServerDetails") : new ArrayList() ;
			jmsDataList = appData.containsKey("com.adventnet.appmanager.server.jb.data.JMSDetails") ? (ArrayList)appData.get("com.adventnet.appmanager.server.jb.data.JMSDetails") : new ArrayList() ;
			
			toReturn.append(getMemoryUsage(jvmDataList));
			toReturn.append(getDatasourcesMetrics(jdbcDataList));
			toReturn.append(getWebAppsMetrics(webAppDataList));
			
			toReturn.append(getWebMetrics(webServerdataList));
			
			toReturn.append(getJMSMetrics(jmsDataList));
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		
		return toReturn.toString();
	}
	
	/**
	 * Writes one block per JVM entry: scalar lines, a MemoryUsage table, then thread, class,
	 * transaction and version lines. Sizes are converted from bytes to MB by integer division by
	 * 1024*1024.
	 */
	@SuppressWarnings("unchecked")
	private String getMemoryUsage(ArrayList dataList)
	{
		StringBuilder memoryUsage = new StringBuilder();
		try
		{
			for(int i = 0; i < dataList.size(); i++)
			{
				Long used = (0L);
				Long free = (0L);
				Long comm = (0L);
				Long max = (0L);
				Long hused = (0L);
    			Long hfree = (0L);
    			Long hfreePer =(0L);
    			Long hmax =(0L);
    			
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);		        
			
				// HeapSizeCurrent is written in raw bytes, while the table columns hold MB.
				used = Long.parseLong(data.get("HeapSizeCurrent")+"");
				free= Long.parseLong(data.get("HeapFreeCurrent")+"");
				comm= Long.parseLong(data.get("HeapSizeCommited")+"");
				
				// A missing maximum or a maximum of "-1" falls back to the committed size.
				if(data.get("HeapSizeMax")==null || data.get("HeapSizeMax").equals("-1"))
				{
					max=comm;
				}
				else
				{
					max =Long.parseLong(data.get("HeapSizeMax")+"");
				}
				
				comm = (comm/(1024*1024));
				hused = (used/(1024*1024));
	            hfree = (free/(1024*1024));
	            hmax = (max/(1024*1024));
	            // Example: 256 MB free of a 1024 MB maximum gives 256*100/1024 = 25. Integer
	            // arithmetic truncates, so 100 of 3000 gives 3. A maximum under 1 MB makes hmax 0,
	            // and the division throws to the outer catch, which ends the method with the text
	            // built so far.
	            hfreePer = (hfree*100/hmax);	          	
	            memoryUsage.append("HeapSizeCurrent="+used+"\n");
	            memoryUsage.append("MAXFREEMEMORY="+hfree+"\n");
	            memoryUsage.append("MAXFREEMEMORYPERCENTAGE="+hfreePer+"\n");
	            
	            memoryUsage.append("<--table MemoryUsage starts-->\n");
	            memoryUsage.append("Type|HeapUsed|HeapFree|Committed|Maximum|UsedPer|FreePer\n");
	            // The UsedPer and FreePer columns are always written as 0.
	            memoryUsage.append("Heap|"+hused+"|"+hfree+"|"+comm+"|"+hmax+"|0|0\n");
	            
	            // The non-heap row has its own try, so a failure there still closes the table and
	            // writes the lines that follow.
	            try
	            {
	            	// The non-heap row is omitted when the reported maximum is "-1".
	            	if(!data.get("NonHeapSizeMax").equals("-1"))
		            {	            
		            	Long used1 = (0L);
		            	Long free1 = (0L);
		            	Long comm1 = (0L);
		            	Long max1 = (0L);
		            	Long nhused =(0L);
		            	Long nhfree =(0L);
		            	Long nhmax =(0L);
		            	
		    			used1 = Long.parseLong(data.get("NonHeapSizeCurrent")+"");
		    			free1= Long.parseLong(data.get("NonHeapFreeCurrent")+"");
		    			comm1= Long.parseLong(data.get("NonHeapSizeCommited")+"");
		    			
		    			if(data.get("NonHeapSizeMax")==null || data.get("NonHeapSizeMax").equals("-1"))
		    			{
		    				max1=comm1;
		    			}
		    			else
		    			{
		    				max1 =Long.parseLong(data.get("NonHeapSizeMax")+"");
		    			}
		    			
		    			comm1 = (comm1/(1024*1024));
		    			nhused = (used1/(1024*1024));
		    			nhfree = (free1/(1024*1024));
		    			nhmax = (max1/(1024*1024));
		    			
		    			memoryUsage.append("Non-Heap|"+nhused+"|"+nhfree+"|"+comm1+"|"+nhmax+"|0|0\n");
		            }
	            }
				catch(Exception e)
				{
					e.printStackTrace();
				}
	            
	            memoryUsage.append("<--table MemoryUsage ends-->\n");
	            
	            // Values are joined by concatenation, so any missing key prints as "null".
	            memoryUsage.append("LiveThreadCount="+data.get("ThreadCount")+"\n");
	            memoryUsage.append("DaemonThreadCount="+data.get("DaemonThreadCount")+"\n");
	            memoryUsage.append("PeakThreadCount="+data.get("PeakThreadCount")+"\n");
	            memoryUsage.append("TotalStartedThreadCount="+data.get("TotalStartedThreadCount")+"\n");
	            memoryUsage.append("LoadedClassCount="+data.get("LoadedClassCount")+"\n");
	            memoryUsage.append("TotalLoadedClassCount="+data.get("TotalLoadedClassCount")+"\n");
	            memoryUsage.append("UnloadedClassCount="+data.get("UnloadedClassCount")+"\n");
	            memoryUsage.append("ObjectPendingFinalization="+data.get("ObjectPendingFinalizationCount")+"\n");
	            
	            // The transaction lines take these sources: Total from ActiveCount, Applications
	            // from RolledbackCount, and Resources from ResourceRollbacks. Every Current_ value
	            // and every percentage is the constant 0.
	            memoryUsage.append("Total="+data.get("ActiveCount")+"\n");
				memoryUsage.append("Commited="+data.get("CommittedCount")+"\n");
				memoryUsage.append("Aborted="+data.get("AbortedTransactions")+"\n");
				memoryUsage.append("TimedOut="+data.get("TimedOutTransactions")+"\n");
				memoryUsage.append("Nested="+data.get("NestedTransactions")+"\n");
				memoryUsage.append("Heuristics="+data.get("Heuristics")+"\n");
				memoryUsage.append("Inflight="+data.get("InflightTransactions")+"\n");
				memoryUsage.append("Applications="+data.get("RolledbackCount")+"\n");
				memoryUsage.append("Resources="+data.get("ResourceRollbacks")+"\n");
				memoryUsage.append("Current_Total=0\n");
				memoryUsage.append("Current_Commited=0\n");
				memoryUsage.append("Current_Aborted=0\n");
				memoryUsage.append("Current_TimedOut=0\n");
				memoryUsage.append("Current_Nested=0\n");
				memoryUsage.append("Current_Heuristics=0\n");
				memoryUsage.append("Current_Inflight=0\n");
				memoryUsage.append("Current_Applications=0\n");
				memoryUsage.append("Current_Resources=0\n");
				memoryUsage.append("CommitedPercentage=0\n");
				memoryUsage.append("AbortedPercentage=0\n");
				memoryUsage.append("TimedOutPercentage=0\n");
				
				memoryUsage.append("Version="+data.get("Version")+"\n");
				// ProductName is a localized fixed label, not a collected value.
				memoryUsage.append("ProductName="+FormatUtil.getString("JBoss")+"\n");
				memoryUsage.append("ReleaseCodename="+data.get("VersionName")+"\n");
				memoryUsage.append("ServerName="+data.get("ServerName")+"\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return memoryUsage.toString();
	}
	
	/**
	 * The header is written first and the end marker in finally, so the table stays closed even if
	 * a row fails to parse.
	 */
	@SuppressWarnings("unchecked")
	private String getDatasourcesMetrics(ArrayList dataList)
	{
		StringBuilder dsMetrics = new StringBuilder();
		try
		{	
			dsMetrics.append("<--table JDBC starts-->\n");
			dsMetrics.append("Name|AvailableCount|InUseConnectionCount|ConnectionCreatedCount|ConnectionDestroyedCount|MaxUsedCount|TimedOut|IdleTimeoutMinutes|CurrentSize|HitCount|MissCount|MaxPoolSize|HitCountDiff|MissCountDiff|HitRatio|ActivePercentage|MaxUsedPercentage\n");
			for(int i = 0; i < dataList.size(); i++)
			{
				String dsname = "";
				String jdbcResid = "";								
				int activeCount = 0;
				int availableCount = 0;
				int connectionCreatedCount = 0;
				int connectionDestroyedCount = 0;
				int maxUsedCount = 0;
				int timedOut = 0;
				int idleTimeOutInMins = 0;
				int currentSize = 0;
				int missCount = 0;
				int hitCount = 0;
				
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);
				jdbcResid = data.get("ID")+"";
				dsname = data.get("name")+"";

				// A missing "name" key turns into the text "null" through concatenation, and such
				// rows are skipped.
				if(dsname != null && !dsname.equals("null"))
				{
					// MaxSize fills both the AvailableCount and the MaxPoolSize columns. A
					// non-numeric value throws NumberFormatException, which drops the remaining
					// rows while the end marker is still written.
					availableCount = Integer.parseInt(data.get("MaxSize")+"");
					activeCount = Integer.parseInt(data.get("InUseConnectionCount")+"");
					connectionCreatedCount =Integer.parseInt(data.get("ConnectionCreatedCount")+"");
					connectionDestroyedCount =Integer.parseInt(data.get("ConnectionDestroyedCount")+"");
					maxUsedCount = Integer.parseInt(data.get("MaxConnectionsInUseCount")+"");
	
					idleTimeOutInMins = Integer.parseInt(data.get("IdleTimeoutMinutes")+"");
					
					// TimedOut, CurrentSize, HitCount and MissCount are always 0, and so are the
					// five derived columns at the end.
					dsMetrics.append(dsname+"|"+availableCount+"|"+activeCount+"|"+connectionCreatedCount+"|"+connectionDestroyedCount+"|"+maxUsedCount+"|"+timedOut+"|"+idleTimeOutInMins+"|"+currentSize+"|"+hitCount+"|"+missCount+"|"+availableCount+"|0|0|0|0|0\n");					
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dsMetrics.append("<--table JDBC ends-->\n");
		}
		return dsMetrics.toString();
	}
	
	/**
	 * Each web application becomes one row. Enabled and Status are "-", RuntimeName repeats the
	 * webApp name, SubDeployments is 0, and the four diff columns are 0.
	 */
	@SuppressWarnings("unchecked")
	private String getWebAppsMetrics(ArrayList dataList)
	{
		StringBuilder webAppsMetrics = new StringBuilder();
		try
		{			
			webAppsMetrics.append("<--table WEBAPP starts-->\n");
			webAppsMetrics.append("Name|Enabled|RuntimeName|Context|Status|SubDeployments|Servlets|Created|Active|Expired|Rejected|Duplicates|AvgSessionAlive|CreatedDiff|ExpiredDiff|RejectedDiff|DuplicatedDiff\n");
	
			for(int i = 0; i < dataList.size(); i++)
			{
				String warname = "";
				String webAppResid = "";
				String depruntimeName = "";
				String webModule = "";
				int servletCount =0;
				int subdeployments =0;
				int expSession =0;
				int rejSession=0;
				int maxActiveSession =0;
				int created =0;
				int active =0;
				int duplicates =0;
				int avgSessionAliveTime =0;
				
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);
				webAppResid = data.get("webAppId")+"";
				warname = data.get("webApp")+"";
				depruntimeName = warname;
				// Every numeric field must parse; one bad row stops all the rows after it, but the
				// finally block still closes the table.
				servletCount = Integer.parseInt(data.get("servlets_count")+"");
				webModule =data.get("contextPath")+"";
	
				expSession = Integer.parseInt(data.get("expiredSessions")+"");
				rejSession = Integer.parseInt(data.get("rejectedSessions")+"");
				maxActiveSession = Integer.parseInt(data.get("maxActive")+"");
	
				created = Integer.parseInt(data.get("sessionCounter")+"");
				active = Integer.parseInt(data.get("activeSessions")+"");
	
				duplicates = Integer.parseInt(data.get("duplicates")+"");
				avgSessionAliveTime = Integer.parseInt(data.get("sessionAverageAliveTime")+"");
	
			    webAppsMetrics.append(warname+"|-|"+depruntimeName+"|"+webModule+"|-|"+subdeployments+"|"+servletCount+"|"+created+"|"+active+"|"+expSession+"|"+rejSession+"|"+duplicates+"|"+avgSessionAliveTime+"|0|0|0|0\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			webAppsMetrics.append("<--table WEBAPP ends-->\n");
		}
		
		return webAppsMetrics.toString();
	}
	
	/**
	 * Each row pairs a display name with its invocation count and execution times, with every
	 * number parsed before it is written.
	 */
	@SuppressWarnings("unchecked")
	private String getServletMetrics(ArrayList dataList)
	{
		StringBuilder servletMetrics = new StringBuilder();
		try
		{			
			servletMetrics.append("<--table SERVLET starts-->\n");
			servletMetrics.append("Name|Servlet|WebModule|InvocationTotalCount|ExecutionTimeTotal|ExecutionTimeHigh|ExecutionTimeLow|ExecutionTimeAverage\n");
			
			for(int i = 0; i < dataList.size(); i++)
			{
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);		        
				
		        int invocationCount =0;
		        long execTimeTot =0;
		        long execTimeHigh =0;
		        long execTimeLow =0;
		        long execTimeAvg =0;
		        String servletName = "";
				String webModule = "";
				String servletId = "";
				String name = "";
				
				servletId = data.get("id")+"";
				servletName = data.get("ServletName")+"";
				webModule =data.get("URL")+"";
				
				// Example: ServletName "Faces" with URL "/shop" gives "Faces_/shop"; when the two
				// are equal, the name is used alone.
				if (servletName.equals(webModule)){
					name = servletName;
				}else {
					name = servletName+"_"+webModule;
			    }
				invocationCount = Integer.parseInt(data.get("InvocationTotalCount")+"");
				execTimeTot = Long.parseLong(data.get("ExecutionTimeTotal")+"");
				// Long.MAX_VALUE reported as the high or low time is treated as "no sample" and
				// written as 0.
				execTimeHigh = data.get("ExecutionTimeHigh").equals("9223372036854775807")?0:Long.parseLong(data.get("ExecutionTimeHigh")+"");
				execTimeLow = data.get("ExecutionTimeLow").equals("9223372036854775807")?0:Long.parseLong(data.get("ExecutionTimeLow")+"");
	
				execTimeAvg = Long.parseLong(data.get("ExecutionTimeAverage")+"");
	
			    servletMetrics.append(name+"|"+servletName+"|"+webModule+"|"+invocationCount+"|"+execTimeTot+"|"+execTimeHigh+"|"+execTimeLow+"|"+execTimeAvg+"\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			servletMetrics.append("<--table SERVLET ends-->\n");
		}
		
		return servletMetrics.toString();
	}
	
	/**
	 * All values are copied as text without parsing, so a missing key prints "null" instead of
	 * failing the row. The "-1" defaults are always overwritten.
	 */
	@SuppressWarnings("unchecked")
	private String getEJBMetrics(ArrayList dataList)
	{
		StringBuilder ejbMetrics = new StringBuilder();
		try
		{			
			ejbMetrics.append("<--table EJB starts-->\n");
			ejbMetrics.append("Name|EJB|WebModule|Type|CreateCount|RemoveCount|PassiveCount|MessageCount|ReadyCount|MethodReadyCount|PooledCount\n");
			
			for(int i = 0; i < dataList.size(); i++)
			{
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);
		        
				String ejbName = "";
				String ejbId = "";
				String ejbType = "";
				String ejbModule = "";
				String name = "";
				String createcount = "-1";
				String removeCount = "-1";
				String passiveCount = "-1";
				String messageCount = "-1";
				String readyCount = "-1";
				String methodreadyCount = "-1";
				String pooledCount = "-1";
				
				ejbId = data.get("resourceid")+"";
				ejbName = data.get("NAME")+"";
				ejbModule = data.get("EJBModule")+"";
				
				// The composite name is used only when the module is present, non-empty and not
				// "null". Example: NAME "Cart" with EJBModule "shop.jar" gives "Cart_shop.jar".
				if(ejbModule != null && !ejbModule.equals("null") && ejbModule.length() > 0)
				{
					if(ejbName.equals(ejbModule))
					{
						name = ejbName;
					}
					else
					{
						name = ejbName+"_"+ejbModule;
					}
				}
				else
				{
					name = ejbName;
				}
	
				ejbType = data.get("EJBType")+"";
				createcount = data.get("CreateCount")+"";
				removeCount = data.get("RemoveCount")+"";
				passiveCount = data.get("PassiveCount")+"";
				messageCount = data.get("MessageCount")+"";
	
				readyCount = data.get("ReadyCount")+"";
				methodreadyCount = data.get("MethodReadyCount")+"";
				pooledCount = data.get("PooledCount")+"";
			
			    ejbMetrics.append(name+"|"+ejbName+"|"+ejbModule+"|"+ejbType+"|"+createcount+"|"+removeCount+"|"+passiveCount+"|"+messageCount+"|"+readyCount+"|"+methodreadyCount+"|"+pooledCount+"\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			ejbMetrics.append("<--table EJB ends-->\n");
		}
		
		return ejbMetrics.toString();
	}
	
	/**
	 * Values are copied as text, one row per connector entry, and the six trailing derived columns
	 * are always 0.
	 */
	@SuppressWarnings("unchecked")
	private String getWebMetrics(ArrayList dataList)
	{
		StringBuilder webMetrics = new StringBuilder();
		try
		{			
			webMetrics.append("<--table WEB starts-->\n");
			webMetrics.append("Name|RequestCount|ErrorCount|MaxTime|ProcessingTime|BytesSent|BytesReceived|BytesReceivedPerSecond|BytesSentPerSecond|RequestCountDiff|ErrorCountDiff|ProcessingTimeDiff|RequestsFailedPercentage\n");
			
			for(int i = 0; i < dataList.size(); i++)
			{
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);
		        
				String name = "";
				String requestCount = "-1";
				String errorCount = "-1";
				String maxTime = "-1";
				String processingTime = "-1";
				String bytesSent = "-1";
				String bytesReceived = "-1";
	
				name = data.get("NAME")+"";
				requestCount = data.get("requestCount")+"";
				errorCount = data.get("errorCount")+"";
	
				maxTime = data.get("maxTime")+"";
				processingTime = data.get("processingTime")+"";
				bytesSent = data.get("bytesSent")+"";
				bytesReceived = data.get("bytesReceived")+"";
			
			    webMetrics.append(name+"|"+requestCount+"|"+errorCount+"|"+maxTime+"|"+processingTime+"|"+bytesSent+"|"+bytesReceived+"|0|0|0|0|0|0"+"\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			webMetrics.append("<--table WEB ends-->\n");
		}
		
		return webMetrics.toString();
	}
	
	@SuppressWarnings("unchecked")
	private String getJMSMetrics(ArrayList dataList)
	{
		StringBuilder jmsMetrics = new StringBuilder();
		try
		{			
			// The topic table is always written with its header and no rows; only queue data fills
			// rows.
			jmsMetrics.append("<--table JMSTopic starts-->\n");
			jmsMetrics.append("Name|MessagesCount|InDelivery|MessagesAdded|DurableMessagesCount|NonDurableMessagesCount|Subscriptions|DurableSubscribersCount|NonDurableSubscribersCount|DeliveringPercentage|DurableMessages|NonDurableMessages\n");
			jmsMetrics.append("<--table JMSTopic ends-->\n");
	
			jmsMetrics.append("<--table JMSQueue starts-->\n");
			jmsMetrics.append("Name|MessagesCount|InDelivery|MessagesAdded|MessagesScheduled|ConsumerCount|IsPaused|DeliveringPercentage\n");
		
			
			for(int i = 0; i < dataList.size(); i++)
			{
				Map data = new HashMap(); 
		        data = (Map)dataList.get(i);
				String jqname = "";
				String msgsCount = "-1";
				String deliveryCount = "-1";
				String msgsAdded = "-1";
				String msgsScheduled = "-1";
				String consumerCount = "-1";
				String isPaused = "-";
				
				jqname = data.get("QUEUENAME")+"";
				deliveryCount = data.get("DeliveringCount")+"";
				msgsCount = data.get("MessageCount")+"";
	
				consumerCount = data.get("ConsumerCount")+"";
				msgsAdded = data.get("MessagesAdded")+"";
				msgsScheduled = data.get("ScheduledCount")+"";
				isPaused = data.get("Paused")+"";
			
			    // DeliveringPercentage is always 0, and Paused is copied as text.
			    jmsMetrics.append(jqname+"|"+msgsCount+"|"+deliveryCount+"|"+msgsAdded+"|"+msgsScheduled+"|"+consumerCount+"|"+isPaused+"|0"+"\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block closes the queue table even when a row fails.
			jmsMetrics.append("<--table JMSQueue ends-->\n");
		}
		
		return jmsMetrics.toString();
	}
}
