/*
 * Fetches WebSphere PMI performance data from the perfservlet web application over HTTP or HTTPS
 * and turns the returned XML into nested Properties. getProperties registers the credentials for
 * the current thread, opens a connection, sends the perfservlet query and checks the status. It
 * retries once against ipaddress on a 404, and once more with refreshConfig=true when the body
 * reports javax.management.InstanceNotFoundException. getPropertiesFromXML walks the
 * PerformanceMonitor/Node/Server/Stat tree and uses putBeanModuleProperties to copy numeric
 * statistics under fixed key names. setIpaddress and setRefreshConfig only take effect if they are
 * called before getProperties, and each call to getProperties overwrites xmlResp.
 */
package com.adventnet.appmanager.server.datacollection.websphere;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.PingTestConstants;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class WebSphere6ServletDataCollector {
	private String host = null;
	/**
	 * Default credentials kept by the two- and three-argument constructors; they are still sent in
	 * the perfservlet query string.
	 */
	private String username = "test"; // No I18N
	private String password = "test"; // No I18N
	private int port;
	/**
	 * Default SOAP port used by the two-argument constructor; in BASE mode it goes into the query
	 * as the port parameter.
	 */
	private int soapport = 8880;
	private String resourceName = null;
	/**
	 * "BASE" selects the single-server query; any other value sends ndhost and ndport instead, and
	 * also lets nodeagent servers through in the XML walk.
	 */
	private String mode = "BASE"; // No I18N
	/**
	 * Used only when mode is not BASE; kept as strings and URL-encoded before they are placed in
	 * the query.
	 */
	private String ndhost = null;
	private String ndport = null;
	/**
	 * Alternate address used only for the second attempt after a 404; it is set only through
	 * setIpaddress.
	 */
	private String ipaddress = null;
	/**
	 * When true, "&refreshConfig=true" is appended to the first request, but only in non-BASE
	 * mode.
	 */
	private boolean refreshConfig = false;
	/**
	 * Raw response body of the last fetch that got past the node/server error check; it is set
	 * before parsing, so it holds the body even when parsing yields no properties.
	 */
	public String xmlResp = null;
	/**
	 * Selects "https" instead of "http" for every URL this class builds.
	 */
	private boolean sslenabled = false;
	public void setIpaddress(String ip){
		ipaddress = ip;
	}
	public void setRefreshConfig(boolean refreshConfig) {
		this.refreshConfig = refreshConfig;
	}

	/**
	 * Keeps the default SOAP port, credentials, BASE mode and a null resourceName, so no stored
	 * context is found for it.
	 */
	public WebSphere6ServletDataCollector(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public WebSphere6ServletDataCollector(String host, int port, int soap) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
	}

	public WebSphere6ServletDataCollector(String host, int port, int soap, String user, String pass, String name) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		resourceName = name;
	}
	/**
	 * Same as the six-argument form, but also sets mode and the ND host and port, which a non-BASE
	 * mode sends in the query.
	 */
	public WebSphere6ServletDataCollector(String host, int port, int soap, String user, String pass, String name, String mode, String ndhost, String ndport) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		resourceName = name;
		this.mode = mode;
		this.ndhost = ndhost;
		this.ndport = ndport;
	}
	/**
	 * The only constructor that can turn on HTTPS; otherwise it matches the nine-argument form.
	 */
	public WebSphere6ServletDataCollector(String host, int port, int soap, String user, String pass, boolean  sslenabled, String name, String mode, String ndhost, String ndport) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.sslenabled = sslenabled;
		resourceName = name;
		this.mode = mode;
		this.ndhost = ndhost;
		this.ndport = ndport;
	}

	/**
	 * Returns a non-empty Properties keyed "node:server", or ends by throwing
	 * WASDataCollectionException; empty or unparsable results never come back as a return value.
	 * The help link in url is appended to most messages, and err is prefixed to those raised in
	 * the catch blocks.
	 */
	public Properties getProperties() throws WASDataCollectionException {
		//send a GET to ${host}:${port}/wasPerfTool/servlet/perfservlet?connector=SOAP&port=${soapport}&username=${username}&password=${password}
		String err  = "Unable to retrive PMI Stats from host " + host + " and port " + port + ". Hence you will not be able to monitor some of the components.";
		byte [] data = null; 
		String url =  "<a href=help/managing-business-applications/application-server-monitor.html#websphere-server target=\"_blank\">More Help</a>";

		try {
			// The credentials go into AMAuthorizationPrompter.authinfo under this thread's hash
			// code before any request is sent, so they are already there if the server asks for
			// authentication.
			Properties auth = new Properties();
			String http = "http";
			auth.setProperty("username", username); // No I18N
			auth.setProperty("password", password); // No I18N
			AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()), auth);//NO OUTPUTFILE
			if(sslenabled){
				http = "https";
			}
			// The URL has no path, so conurl.getFile() is empty and this first GET only hits the
			// server root. The connection it creates is reused for the perfservlet request.
			String urlcon = http + "://" + host + ":" + port;
			URL conurl =new URL(urlcon);
			HTTPConnection con = null;
			try{
				con = new HTTPConnection(conurl);
				HTTPResponse rsp = con.Get(conurl.getFile(), "");
				rsp.getInputStream().close();
			}catch(Exception e){
				AMLog.debug("WAS Datacollection: The Error while connecting to the websphere server==>"+e.getMessage());
				urlcon = http + "://" + host + ":" + port;
				conurl =new URL(urlcon);
				try{
					con = new HTTPConnection(conurl);
					HTTPResponse rsp = con.Get(conurl.getFile(), "");
					rsp.getInputStream().close();
				}catch(Exception ex){
					AMLog.debug("WAS Datacollection: The Error while connecting to the websphere server==>"+ex.getMessage());
					ex.printStackTrace();

				}

			}
			// TOMCAT_TIMEOUT is in minutes and is converted to milliseconds; a value of 2 gives 2
			// * 60 * 1000 = 120000 ms.
			con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
			// WebSphereDataCollector keeps a context string per resource name; when one is stored
			// for this resource, the connection uses it.
			if(WebSphereDataCollector.contexttable.get(resourceName) != null){
				con.setContext((String)WebSphereDataCollector.contexttable.get(resourceName));
			}
			HTTPResponse rsp = null;
			String refreshconfigtoAppend = "";
			if(refreshConfig) {
				refreshconfigtoAppend = "&refreshConfig=true";//No I18N
			}
			// Encoding keeps characters such as & or = in a password from splitting the query; for
			// example "a&b" is sent as "a%26b".
			String encUsername = encodeQueryValue(username);
			String encPassword = encodeQueryValue(password);
			String encNdhost = encodeQueryValue(ndhost);
			String encNdport = encodeQueryValue(ndport);
			// url1 only mirrors the request for logging. It is always printed cut off just before
			// "password", so the credentials stay out of the log.
			String url1 = http + "://" + host + ":" + port+"/";
			// BASE mode queries the local SOAP port. Other modes pass the ND host and port and may
			// add refreshConfig.
			if(mode != null && mode.equals("BASE")){
				rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport + "&username=" + encUsername + "&password=" + encPassword);//No I18N
				url1 = url1  + "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport + "&username=" + encUsername + "&password=" + encPassword;//No I18N
			}else{
				rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + encNdport + "&host="+ encNdhost+ "&username=" + encUsername + "&password=" + encPassword + refreshconfigtoAppend);//No I18N
				url1 = url1  + "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + encNdport + "&host="+ encNdhost+ "&username=" + encUsername + "&password=" + encPassword + refreshconfigtoAppend;//No I18N
			}
			System.out.println("after refreshConfig url is "+url1.substring(0,url1.indexOf("password")));
			int code = -1;
			// A ProtocolException while reading the status is reported as an authentication
			// failure.
			try{
				code = rsp.getStatusCode();
				System.out.println("Response Code is for querying the URL in host "+ host + " in port "+ port + " with soap port is "+soapport+" is " + code);
			}catch(ProtocolException pe){
				pe.printStackTrace();
				throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.");	
			}
			// Statuses of 300 and above are errors. Only a 404 gets another try, on a new
			// connection to ipaddress with the same port, scheme and query.
			if(code >= 300){
				if (code == 404) {
					try {
						con = new HTTPConnection(http, ipaddress, port);
						con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
						url1 =http + "://" + ipaddress + ":" + port+"/";
						if(mode != null && mode.equals("BASE")){
							rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport + "&username=" + encUsername + "&password=" + encPassword);//No I18N
							url1 = url1  + "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport + "&username=" + encUsername + "&password=" + encPassword;//No I18N
						}else{
							rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + encNdport + "&host="+ encNdhost+ "&username=" + encUsername + "&password=" + encPassword + refreshconfigtoAppend);//No I18N
							url1 = url1  + "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + encNdport + "&host="+ encNdhost+ "&username=" + encUsername + "&password=" + encPassword + refreshconfigtoAppend;//No I18N
						}

						code = rsp.getStatusCode();
						System.out.println("Retrying for host:"+ host + "Response Code is for querying the URL in host "+ host + " in port "+ port + " with url "+ url1.substring(0,url1.indexOf("password")) + " and soap port is "+soapport+" is " + code);
					}catch(ProtocolException pe){
						pe.printStackTrace();
						throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.Check the Authentication details.");	
					}
				}
				// This test runs after the possible 404 retry, so a retry that returns below 300
				// falls through to read the body. A 401 gets the authentication message; every
				// other error points at the perfServletApp installation.
				if(code >= 300){
					if(code == 401){
						throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.");	
					}
					System.out.println("code " + code);
					throw new WASDataCollectionException("Please ensure that perfServletApp application is installed and started. " + url);	
				}
				// Free heap is logged around getData, since the whole body is read into memory.
				System.out.println("WEBSPHERE-1 DC BEFORE GETDATA " + Runtime.getRuntime().freeMemory() + " " + " RESOURCE " + host + ":" + port);
				data = rsp.getData();
				if (data != null) {
					System.out.println("WEBSPHERE-1 DC AFTER GETDATA " + Runtime.getRuntime().freeMemory() + " " + " RESOURCE " + host + ":" + port + " DATA1 " + data.length); 
				}
			}else {
				System.out.println("WEBSPHERE-2 DC BEFORE GETDATA " + Runtime.getRuntime().freeMemory() + " " + " RESOURCE " + host + ":" + port);
				data = rsp.getData();
				if (data != null) {
					System.out.println("WEBSPHERE-2 DC AFTER GETDATA " + Runtime.getRuntime().freeMemory() + " " + " RESOURCE " + host + ":" + port + " DATA2 " + data.length);
				}
			}
			// A null body skips all parsing and reaches the PMI-enabled exception below.
			if(data != null){
				// The servlet answered but could not resolve the node or server; the body starts
				// with this HTML text instead of XML.
				if(new String(data).startsWith("<html><body>Error getting node/server information.")){
					System.out.println("Websphere data collection. Error getting node/server information");
					throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.");	
				}
				xmlResp = new String(data);
				// A SAXParseException from here is caught below and reported as a PMI problem.
				Properties toRet = getPropertiesFromXML(data);
				if (toRet != null && toRet.size() >0) {
					System.out.println("Properties size for host " + host + " in port " + port + " is " + toRet.size());
					return toRet;
				} else {
					System.out.println("Properties got from WebSphere is null for host " + host +" in port "+ port);
					System.out.println("data got from WebSphere for host " + host +" in port "+ port + " is "+new String(data));
					try {
						// A body that names InstanceNotFoundException gets one retry with
						// refreshConfig=true on the same connection. The credentials are
						// registered again for this thread first.
						if (new String(data).indexOf("javax.management.InstanceNotFoundException") != -1) {//No I18N
							url1 = url1 + "&refreshConfig=true";
							System.out.println("Retrying the url for host with refreshConfig=true " + host +" in port "+ port + " : "+ url1.substring(0,url1.indexOf("password")));
							AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()), auth);//NO OUTPUTFILE
							if(mode != null && mode.equals("BASE")){
								rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport + "&username=" + encUsername + "&password=" + encPassword + "&refreshConfig=true");
							}else{
								rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + encNdport + "&host="+ encNdhost+ "&username=" + encUsername + "&password=" + encPassword + "&refreshConfig=true");//No I18N
							}
							// code still holds the status of the earlier request. The new body
							// replaces data only when that status was below 300; otherwise data
							// keeps the first body.
							if(code < 300){
							data = rsp.getData();
							System.out.println("Retrying :Success: data got from WebSphere for host " + host + " in port "+ port);
							}else{
								System.out.println("Retrying : data got from WebSphere for host has response code >300 for url " + host +" in port "+ port + " is "+new String(data));
							}
							// A non-empty result from the retry is returned. An empty one falls
							// through to the PMI-enabled exception after this block.
							if(data != null){
								Properties toRet1 = getPropertiesFromXML(data);
								if (toRet1 != null && toRet1.size() >0) {
									System.out.println("Retrying :Success in Accessing the url:Fix Working " + host + " in port "+ port + " is " + url);
									return toRet1;
								}
							}
						} else {
							System.out.println("Exception not identified,refer data from client in the above print "); // No Exception, but not got the MBean
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				
				}
			}
			// Reached whenever no non-empty Properties could be returned: a null body, empty parse
			// results, or a retry that did not help.
			System.out.println("Exception not identified,refer data from client in the above print "); // No Exception, but not got the MBean
			throw new WASDataCollectionException("Please ensure that PMI is enabled in the Websphere Application Server. " + url);	
		} catch (SAXParseException spe){
			spe.printStackTrace();
			throw new WASDataCollectionException(err + "Please ensure that PMI is enabled in the Websphere Application Server. " + url );
		} catch (InterruptedIOException ie){
			ie.printStackTrace();
			throw new WASDataCollectionException(err  + "Unable to get the data for the Websphere Application Server within the time period of " + PingTestConstants.TOMCAT_TIMEOUT + " Minutes. " + url);
		}catch (Exception e){
			e.printStackTrace();
			String temp = e.getMessage();
			// Some exceptions carry a null message or the text "null"; then only err is used, so
			// "null" is not appended to it.
			if(temp == null || temp.equals("null")){
				throw new WASDataCollectionException(err);
			}else{
				throw new WASDataCollectionException(err + e.getMessage());
			}
		}
	}

	/**
	 * Builds Properties keyed "nodeName:serverName". Each value is a Properties holding
	 * "Availability" ("true"/"false") and, under a canonical module name, a per-module Properties
	 * whose values may be Strings, Properties or ArrayLists. A duplicate node:server pair merges
	 * into the existing entry.
	 */
	private Properties getPropertiesFromXML(byte [] data) throws Exception{
		String servletSessionsModule = "";
		String transactionModule = "";
		String webAppModule = "";
		String threadPoolModule = "";
		String systemModule = "";
		// Localized module names are read only when Constants marks them present. Otherwise they
		// stay empty, and the localized comparisons below are skipped by the WebspherePropsPresent
		// guard.
		Properties unicodeprops = Constants.WebsphereUnicodeProps;
		boolean WebspherePropsPresent = Constants.isWebspherePropsPresent;
		if(WebspherePropsPresent && unicodeprops != null)
		{
			servletSessionsModule = unicodeprops.getProperty("servletSessionsModule");
			transactionModule = unicodeprops.getProperty("transactionModule");
			webAppModule = unicodeprops.getProperty("webAppModule");
			threadPoolModule = unicodeprops.getProperty("threadPoolModule");
			systemModule = unicodeprops.getProperty("systemModule");
		}

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setValidating(false);
		// the response comes from a remote server, so external entities are not expanded
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// Entity lookups during parsing are sent to RSSResolver.
		RSSResolver rss=new RSSResolver();
		docBuilder.setEntityResolver(rss);
		Document doc  = null;
		try{
			// "/advent" is passed as the system id, the base against which relative references in
			// the document are resolved.
			doc = docBuilder.parse(new ByteArrayInputStream(data),"/advent");
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		// normalize merges adjacent text nodes, so each gap between elements is at most one text
		// node.
		doc.getDocumentElement().normalize();

		// Only a top-level element named PerformanceMonitor is walked; any other top-level node is
		// skipped.
		NodeList monitorNodes = doc.getChildNodes();
		int monitorNodesSize = monitorNodes.getLength();

		Properties properties = new Properties();

		for (int i = 0; i < monitorNodesSize; i++) {
			Node monitorNode = monitorNodes.item(i);
			if (monitorNode.getNodeType() != Node.ELEMENT_NODE || 
					!monitorNode.getNodeName().equals("PerformanceMonitor")) {
				continue;
			}

			// Handle NodeNode
			NodeList nodeNodes = monitorNode.getChildNodes();
			int nodeNodesSize = nodeNodes.getLength();
			for (int j = 0; j < nodeNodesSize; j++) {
				Node nodeNode = nodeNodes.item(j);
				if (nodeNode.getNodeType() != Node.ELEMENT_NODE || 
						!nodeNode.getNodeName().equals("Node")) {
					continue;
				}
				NodeList serverNodes = nodeNode.getChildNodes();
				Element node = (Element)nodeNode;
				// getAttribute returns an empty string when the attribute is absent, so a nameless
				// Node gives a key such as ":server1".
				String nodename = node.getAttribute("name"); // No I18N
				int serverNodesSize = serverNodes.getLength();

				// Handle ServerNode 
				for (int k = 0; k < serverNodesSize; k++) {
					Node serverNode = serverNodes.item(k);
					// Server element names are matched ignoring case, unlike the other element
					// names here.
					if (serverNode.getNodeType() != Node.ELEMENT_NODE || 
							!serverNode.getNodeName().equalsIgnoreCase("Server")) {//No I18N

						continue;
					}

					Element server = (Element)serverNode;
					String servername = server.getAttribute("name"); // No I18N

					// Both tests together reduce to servername being "nodeagent"; that server is
					// skipped unless mode is BASE, and dmgr is always kept.
					if((servername.equals("nodeagent") || servername.equals("dmgr")) && servername.equals("nodeagent") ){
						if(!mode.equals("BASE"))continue;
					}
					NodeList servers = serverNode.getChildNodes();
					int serverslength = servers.getLength();
					NodeList moduleNodes = null;
					// Only the first Stat child of a server is used as the container of its
					// modules.
					for (int statIndex=0; statIndex < serverslength; statIndex++) {
						Node statNode = servers.item(statIndex);
						if (statNode.getNodeType() != Node.ELEMENT_NODE 
								|| !statNode.getNodeName().equals("Stat")) {//NO I18N
							continue;
						}
						// Handle Stat
						moduleNodes = statNode.getChildNodes();
						break;
					}
					int moduleNodesSize = 0;
					if (moduleNodes == null) {
						System.out.println("Module Node is null  for " + nodename + " and server " + servername);
					}else{
						moduleNodesSize = moduleNodes.getLength();

					}
					System.out.println("Module Node Size for " + nodename + " and server " + servername + " is " + moduleNodesSize);
					// Availability is "false" when the server has no Stat child, or its Stat has
					// no child nodes at all. Whitespace text nodes count as children, so <Stat>
					// </Stat> still yields "true".
					if (moduleNodesSize == 0) {
						if(properties.get(nodename+":"+servername) != null)//No I18N
						{
							Properties old = (Properties)properties.get(nodename+":"+servername);//No I18N
							old.put("Availability", "false");//No I18N

							properties.put(nodename+":"+servername, old);//No I18N
						}
						else
						{
							Properties p = new Properties();
							p.put("Availability", "false");//No I18N

							properties.put(nodename+":"+servername, p);//No I18N
						}
					} else {
						if(properties.get(nodename+":"+servername) != null)//No I18N
						{
							Properties old = (Properties)properties.get(nodename+":"+servername);//No I18N
							old.put("Availability", "true");//No I18N

							properties.put(nodename+":"+servername, old);//No I18N
						}
						else
						{
							Properties p = new Properties();
							p.put("Availability", "true");//No I18N

							properties.put(nodename+":"+servername, p);//No I18N
						}
					}
					// Handle ModuleNodes
					for (int l = 0; l < moduleNodesSize; l++) {
						Node moduleNode = moduleNodes.item(l);
						if (moduleNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Element moduleElement = (Element)moduleNode;
						String moduleName = moduleElement.getAttribute("name"); // No I18N
						System.out.println("Module Name is " + moduleName);
						Properties props = new Properties();
						// Any module name starting with "Enterprise" is treated as EJB data. props
						// maps each EAR name to an ArrayList of per-bean Properties, shared by all
						// JARs of that EAR.
						if (moduleName.equals("Enterprise Beans") || moduleName.startsWith("Enterprise")) {
							moduleName = "beanModule";
							NodeList ejbModuleNodes = moduleNode.getChildNodes();
							int ejbModuleNodesSize = ejbModuleNodes.getLength();

							for (int m = 0; m < ejbModuleNodesSize; m++) {
								Node ejbModuleNode = ejbModuleNodes.item(m);
								if (ejbModuleNode.getNodeType() != Node.ELEMENT_NODE || 
										!ejbModuleNode.getNodeName().equals("Stat")) {
									continue;
								}
								String ejbModuleName = null;
								String earName = null, jarName = null;
								ArrayList list = null;

								NamedNodeMap ejbModuleNodeAttributes = ejbModuleNode.getAttributes();
								int ejbModuleNodeAttributesLength = ejbModuleNodeAttributes.getLength();
								for (int n = 0; n < ejbModuleNodeAttributesLength; n++) { // Getting the EarName
									Node ejbModuleNameNode = (Node)ejbModuleNodeAttributes.item(n);
									if (ejbModuleNameNode.getNodeName().equals("name")) {//No I18N
										ejbModuleName = ejbModuleNameNode.getNodeValue();
										// Module Stats are named "ear#jar"; "App.ear#beans.jar"
										// gives earName "App.ear" and jarName "beans.jar". A name
										// without '#' leaves ejbModuleName null, and that Stat is
										// skipped.
										int ejbModuleNameIndex = ejbModuleName.indexOf("#");
										if (ejbModuleNameIndex == -1) { 
											ejbModuleName = null;
											break;
										}
										earName = ejbModuleName.substring(0, ejbModuleNameIndex);
										jarName = ejbModuleName.substring(ejbModuleNameIndex + 1);

										if (props.containsKey(earName)) { //NO OUTPUTFILE
											list = (ArrayList)props.get(earName);//NO OUTPUTFILE
										} else {
											list = new ArrayList();
											props.put(earName, list); //NO OUTPUTFILE
										}
										break;
									}
								}
								if (ejbModuleName == null) {
									continue;
								}

								NodeList ejbModuleChildNodes = ejbModuleNode.getChildNodes();
								int ejbModuleChildNodesSize = ejbModuleChildNodes.getLength(); 
								// Non-statistic element children are bean-type groups. Known
								// prefixes are renamed to ejb.* keys, and unknown names pass
								// through unchanged as the BeanType.
								for (int n = 0; n < ejbModuleChildNodesSize; n++) {
									Node ejbModuleChildNode = ejbModuleChildNodes.item(n);
									if (ejbModuleChildNode.getNodeType() != Node.ELEMENT_NODE || 
											isDataNode(ejbModuleChildNode)) {
										continue;
									}
									// ejbModuleChildNode is Type of Bean 
									Element ejbModuleChildNodeelement = (Element)ejbModuleChildNode;
									String ejbModuleChildNodeName = ejbModuleChildNodeelement.getAttribute("name"); // No I18N

									if (ejbModuleChildNodeName.equals("Stateful Session Bean") || ejbModuleChildNodeName.startsWith("Stateful")) { //NO OUTPUTFILE
										ejbModuleChildNodeName = "ejb.stateful"; // No I18N
									} else if (ejbModuleChildNodeName.equals("Stateless Session Bean") || 
											ejbModuleChildNodeName.startsWith("Stateless")) { // No I18N
										ejbModuleChildNodeName = "ejb.stateless"; // No I18N
									} else if (ejbModuleChildNodeName.equals("Entity Bean") || ejbModuleChildNodeName.startsWith("Entity")) { // No I18N
										ejbModuleChildNodeName = "ejb.entity"; // No I18N
									} else if (ejbModuleChildNodeName.equals("Message Driven Bean") || ejbModuleChildNodeName.startsWith("Message")) { // No I18N
										ejbModuleChildNodeName = "ejb.messageDriven"; // No I18N
									}

									NodeList ejbNodes = ejbModuleChildNode.getChildNodes(); // Getting beans
									int ejbs = ejbNodes.getLength();
									// ejbNode is the Actual Bean ie the <Stat>
									for (int ejbIndex = 0; ejbIndex < ejbs; ejbIndex++) {
										Node ejbNode = ejbNodes.item(ejbIndex);
										if (ejbNode.getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										if (isDataNode(ejbNode)) {
											continue; // i need only the bean node
										}
										Element ejbNodeelement = (Element)ejbNode;
										String beanname = ejbNodeelement.getAttribute("name"); // No I18N
										// getting the properties of the individual beans
										NodeList propertiesNodes = ejbNode.getChildNodes();
										int propertiesNodesSize = propertiesNodes.getLength();
										Properties individualProps = new Properties();
										list.add(individualProps);
										String beanName = beanname;
										individualProps.put("BeanName", beanname); // No I18N
										individualProps.put("EarName", earName); // No I18N
										individualProps.put("JarName", jarName); // No I18N
										individualProps.put("BeanType", ejbModuleChildNodeName); // No I18N
										// Only the four statistic element types accepted by
										// isDataNode are read for beans, so AverageStatistic
										// children are ignored here.
										for (int propIndex = 0; propIndex < propertiesNodesSize; propIndex++) {
											Node propertiesNode = propertiesNodes.item(propIndex);
											if (isDataNode(propertiesNode)) { 
												/*
                                                                                                 * Only if it is a valid
                                                                                                 * data node continue. ie one
                                                                                                 * of the following
                                                                                                 * CountStatistic
                                                                                                 * BoundedRangeStatistic
                                                                                                 * RangeStatistic
                                                                                                 * TimeStatistic
                                                                                                 */
												putBeanModuleProperties(individualProps, propertiesNode, "ejb"); // No I18N
											}
										}
										// The -1 placeholders are written after parsing and
										// replace any parsed value; a stateless bean whose
										// PoolSize was read as "12" ends with "-1".
										if (ejbModuleChildNodeName.equals("ejb.stateful")) { // No I18N
											individualProps.put("PoolSize", "-1"); // No I18N
										}
										if (ejbModuleChildNodeName.equals("ejb.stateless") || ejbModuleChildNodeName.equals("ejb.messageDriven")) { // No I18N
											individualProps.put("ActivateCount", "-1"); // No I18N
											individualProps.put("PassivateCount", "-1"); // No I18N
											individualProps.put("ActivationTime", "-1"); // No I18N
											individualProps.put("PassivationTime", "-1"); // No I18N
											individualProps.put("PoolSize", "-1"); // No I18N

										}
										if (ejbModuleChildNodeName.equals("ejb.messageDriven")) { // No I18N
											individualProps.put("ReadyBeans", "-1"); // No I18N
										}
									}
								}
							}
						} else if (moduleName.equals("Web Applications")
								|| (WebspherePropsPresent && getunicode(webAppModule)
										.equals(getunicode(moduleName).trim()))) {
							// The English name or a localized name compared in escaped form
							// selects this branch. props maps each EAR name to a Properties that
							// holds two lists, "WebAppProperties" and "ServletProperties".
							moduleName = "webAppModule";
							NodeList webModuleNodes = moduleNode.getChildNodes();
							int webModuleNodesSize = webModuleNodes.getLength();
							for (int m = 0; m < webModuleNodesSize; m++) {
								Node webModuleNode = webModuleNodes.item(m);
								if (webModuleNode.getNodeType() != Node.ELEMENT_NODE || 
										!webModuleNode.getNodeName().equals("Stat")) {//No I18N
									continue;
								}

								String webModuleName = null, earName = null, warName = null;
								ArrayList webAppPropsList = null, servletPropsList = null;

								NamedNodeMap webModuleNodeAttributes = webModuleNode.getAttributes();
								int webModuleNodeAttributesLength = webModuleNodeAttributes.getLength();
								for (int n = 0; n < webModuleNodeAttributesLength; n++) {
									Node webModuleNameNode = (Node)webModuleNodeAttributes.item(n);
									if (webModuleNameNode.getNodeName().equals("name")) { //NO OUTPUTFILE
										webModuleName = webModuleNameNode.getNodeValue();
										int webModuleNameIndex = webModuleName.indexOf("#");
										if (webModuleNameIndex == -1) {
											webModuleName = null;
											break;
										}

										earName = webModuleName.substring(0, webModuleNameIndex);
										warName = webModuleName.substring(webModuleNameIndex + 1);

										// The first WAR of an EAR creates the holder and its two
										// lists; later WARs of the same EAR append to those lists.
										if (props.containsKey(earName)) {
											Properties temp = (Properties)props.get(earName); //NO OUTPUTFILE
											if (temp != null) {
												webAppPropsList = (ArrayList)temp.get("WebAppProperties"); // No I18N
												servletPropsList = (ArrayList)temp.get("ServletProperties"); // No I18N
												if (webAppPropsList == null) {
													webAppPropsList = new ArrayList();
													temp.put("WebAppProperties", webAppPropsList); // No I18N
												}
												if (servletPropsList == null) {
													servletPropsList = new ArrayList();
													temp.put("ServletProperties", servletPropsList); // No I18N
												}
											}
										}
										if (webAppPropsList == null) {
											Properties temp = new Properties();
											webAppPropsList = new ArrayList();
											temp.put("WebAppProperties", webAppPropsList); // No I18N
											servletPropsList = new ArrayList();
											temp.put("ServletProperties", servletPropsList); // No I18N
											props.put(earName, temp); //NO OUTPUTFILE
										}
										break;
									}
								}
								// Here the endResults are
								// webAppPropsList is a list of Properties of different War File :  their WebAppProperties
								// servletPropsList is a list of Properties mapping each War File to the list of its Servlet Properties

								if (webModuleName == null) {
									continue;
								}


								// Each WAR adds one Properties to each list: one holding its
								// web-app statistics, and one mapping the WAR name to the list of
								// its servlets.
								Properties servletIndividualProps = new Properties(); // this is the properties of the different servlet
								// WebApp Properties here are
								Properties webAppIndividualProps = new Properties();
								servletPropsList.add(servletIndividualProps);
								webAppPropsList.add(webAppIndividualProps);
								webAppIndividualProps.put("EarName", earName); // No I18N
								webAppIndividualProps.put("WarName", warName); // No I18N

								NodeList webModuleChildNodes = webModuleNode.getChildNodes();
								int webModuleChildNodesSize = webModuleChildNodes.getLength();

								for (int n = 0; n < webModuleChildNodesSize; n++) {
									Node webModuleChildNode = webModuleChildNodes.item(n);
									if(webModuleChildNode.getNodeType() != Node.ELEMENT_NODE)continue;//No I18N
									String webModuleChildNodeName = webModuleChildNode.getNodeName();
									// A nested Stat holds the servlets. Any other element child is
									// a web-app-level statistic; non-statistic elements are
									// ignored by putBeanModuleProperties because it finds no value
									// attribute name for them.
									if (webModuleChildNodeName.equals("Stat")) { // No I18N
										NodeList webModuleServletNodes = webModuleChildNode.getChildNodes();
										int webModuleServletNodesSize = webModuleServletNodes.getLength();
										List servletList = new ArrayList();
										// Every non-statistic element under the servlets Stat is
										// one servlet, named by its name attribute.
										for (int servletIndex = 0; servletIndex < webModuleServletNodesSize; servletIndex++) {
											Node webModuleServletNode = webModuleServletNodes.item(servletIndex);
											String webModuleServletNodename = webModuleServletNode.getNodeName();
											if (isDataNode(webModuleServletNode)) {
												continue;
											}//No I18N
											if(webModuleServletNode.getNodeType() != Node.ELEMENT_NODE)continue;
											Element servletElement = (Element)webModuleServletNode;
											String servletName = servletElement.getAttribute("name");


											Properties servletProps = new Properties();
											servletList.add(servletProps);
											servletProps.put("EarName", earName); // No I18N
											servletProps.put("WarName", warName); // No I18N
											servletProps.put("WebAppType", "webAppModule.servlets"); // No I18N
											servletProps.put("ServletName", servletName); // No I18N

											NodeList propertiesChildNodes = webModuleServletNode.getChildNodes();

											int propertiesChildNodesSize = propertiesChildNodes.getLength();


											// All child nodes are passed on; text nodes and
											// unknown elements add nothing because
											// putBeanModuleProperties only reads known statistic
											// types.
											for (int p = 0; p < propertiesChildNodesSize; p++) {
												Node propertiesChildNode = propertiesChildNodes.item(p);
												putBeanModuleProperties(servletProps, propertiesChildNode, "servlet"); // No I18N
											}
										}
										// If a WAR has more than one nested Stat, the last servlet
										// list replaces the earlier ones under the same WAR name.
										servletIndividualProps.put(warName, servletList);
									} else {
										putBeanModuleProperties(webAppIndividualProps, webModuleChildNode, "webapp"); // No I18N
									}
								}
							}
						} else if (moduleName.equals("Servlet Session Manager")  ||
								( WebspherePropsPresent && getunicode(servletSessionsModule)
								.equals(getunicode(moduleName).trim()))) {

							// Sessions are gathered into one aggregate entry stored under
							// "servletSessionsModule", with that same string used as both EarName
							// and WarName.
							moduleName = "servletSessionsModule";
							NodeList servletModuleNodes = moduleNode.getChildNodes();
							int servletModuleNodesSize = servletModuleNodes.getLength();

							List list = new ArrayList();
							props.put(moduleName, list);
							Properties individualProps = new Properties();
							list.add(individualProps);
							individualProps.put("EarName", moduleName); // No I18N
							individualProps.put("WarName", moduleName); // No I18N
							for (int n = 0; n < servletModuleNodesSize; n++) {
								Node webapps = servletModuleNodes.item(n);
								// Only direct statistic children of the module are read; nested
								// Stat elements are not walked.
								if (!isDataNode(webapps) || webapps.getNodeType() != Node.ELEMENT_NODE) {
									continue;
								}
								putBeanModuleProperties(individualProps, servletModuleNodes.item(n), "session"); //NO OUTPUTFILE // No I18N
							}
						} else if (moduleName.equals("JDBC Connection Pools") || moduleName.startsWith("JDBC") ) {
							moduleName = "connectionPoolModule";
							NodeList cpModuleNodes = moduleNode.getChildNodes();
							int cpModuleNodesSize = cpModuleNodes.getLength();

							for (int m = 0; m < cpModuleNodesSize; m++) {
								Node cpModuleNode = cpModuleNodes.item(m);
								if (isDataNode(cpModuleNode)) {
									continue;//No I18N
								}if(cpModuleNode.getNodeType() != Node.ELEMENT_NODE)continue;//No I18N

								List list = new ArrayList();
								Element poolElement = (Element)cpModuleNode;
								String poolName = poolElement.getAttribute("name"); // No I18N
								props.put(poolName, list); //NO OUTPUTFILE

								NodeList cpModuleChildNodes = cpModuleNode.getChildNodes();
								int cpModuleChildNodesSize = cpModuleChildNodes.getLength();
								for (int n = 0; n < cpModuleChildNodesSize; n++) {
									Node cpModuleChildNode = cpModuleChildNodes.item(n);
									if (isDataNode(cpModuleChildNode)) {
										continue;//No I18N
									}if(cpModuleChildNode.getNodeType() != Node.ELEMENT_NODE)continue;//No I18N

									Properties individualProps = new Properties();
									list.add(individualProps);
									Element poolTypeElement = (Element)cpModuleChildNode;
									String poolType = poolTypeElement.getAttribute("name"); // No I18N
									individualProps.put("PoolName", poolName); // No I18N
									individualProps.put("PoolType", poolType); // No I18N
									// "0" is a default that is replaced only if an avgWaitTime
									// statistic is present.
									individualProps.put("AvgWaitTime", "0"); // No I18N

									NodeList cpModulePropertiesNodes = cpModuleChildNode.getChildNodes();
									int cpModulePropertiesNodesSize = cpModulePropertiesNodes.getLength();
									for (int propIndex = 0; propIndex < cpModulePropertiesNodesSize; propIndex++) {
										putBeanModuleProperties(individualProps, cpModulePropertiesNodes.item(propIndex), "jdbc"); // No I18N
									}
								}
							}
						} else if (moduleName.equals("JVM Runtime")  || moduleName.startsWith("JVM")) {
							// JVM statistics go straight into props, with no per-item nesting;
							// AverageStatistic values are read here because every child is passed.
							moduleName = "jvmRuntimeModule";
							NodeList jvmModuleNodes = moduleNode.getChildNodes();
							int jvmModuleNodesSize = jvmModuleNodes.getLength();

							for (int m = 0; m < jvmModuleNodesSize; m++) {
								Node jvmModuleNode = jvmModuleNodes.item(m);
								putBeanModuleProperties(props, jvmModuleNode, "jvm"); // No I18N
							}
						} else if (moduleName.equals("System Data")  || moduleName.startsWith("System") ||
								(WebspherePropsPresent && getunicode(systemModule)
										.equals(getunicode(moduleName).trim())) 
								) {
							// Any name starting with "System" is caught here too, as long as no
							// earlier branch matched it.
							moduleName = "systemModule";
							NodeList systemModuleNodes = moduleNode.getChildNodes();
							int systemModuleNodesSize = systemModuleNodes.getLength();

							for (int m = 0; m < systemModuleNodesSize; m++) {
								Node systemModuleNode = systemModuleNodes.item(m);
								putBeanModuleProperties(props, systemModuleNode, "system"); // No I18N
							}
						} else if (moduleName.equals("Transaction Manager")  ||
								( WebspherePropsPresent && getunicode(transactionModule)
								.equals(getunicode(moduleName).trim())) ) {
							// Transaction statistics are stored flat, in the same way as the JVM
							// ones.
							moduleName = "transactionModule";

							NodeList transModuleNodes = moduleNode.getChildNodes();
							int transModuleNodesSize = transModuleNodes.getLength();

							for (int m = 0; m < transModuleNodesSize; m++) {
								putBeanModuleProperties(props, transModuleNodes.item(m), "transaction");  // No I18N
							}
						} else if (moduleName.equals("Thread Pools")  || moduleName.startsWith("Thread") ||
								( WebspherePropsPresent && getunicode(threadPoolModule)
								.equals(getunicode(moduleName).trim())) ) {
							// Each non-statistic element child is a thread pool, stored as its own
							// Properties under the pool name, which is also kept in
							// ThreadPoolName.
							moduleName = "threadPoolModule";
							NodeList tpModuleNodes = moduleNode.getChildNodes();
							int tpModuleNodesSize = tpModuleNodes.getLength();
							for (int m = 0; m < tpModuleNodesSize; m++) {
								Node tpModuleNode = tpModuleNodes.item(m);
								if(isDataNode(tpModuleNode) || tpModuleNode.getNodeType() != Node.ELEMENT_NODE){
									continue;
								}
								Properties individualProps = new Properties();
								Element threadElement = (Element)tpModuleNode;
								String poolName = threadElement.getAttribute("name");//No I18N
								props.put(poolName, individualProps);
								individualProps.put("ThreadPoolName", poolName); // No I18N

								NodeList tpModuleChildNodes = tpModuleNode.getChildNodes();
								int tpModuleChildNodesSize = tpModuleChildNodes.getLength();
								for (int n = 0; n < tpModuleChildNodesSize; n++) {
									putBeanModuleProperties(individualProps, tpModuleChildNodes.item(n), "thread");  // No I18N
								}
							}
						} else {
							// modules that are not monitored are skipped
							continue;
						}
						// The module is attached to the existing node:server entry, which the
						// Availability step above always creates first.
						if(properties.get(nodename+":"+servername) != null) {//No I18N
							Properties old = (Properties)properties.get(nodename+":"+servername);//No I18N
							old.put(moduleName, props);
							properties.put(nodename+":"+servername, old);//No I18N
						} else {
							Properties p = new Properties();
							p.put(moduleName, props);
							properties.put(nodename+":"+servername, p);//No I18N
						}
					}
				}
			}

		}

		// May be empty when no PerformanceMonitor or Node element matched; getProperties treats an
		// empty result as failure.
		return properties;
	}

	/**
	 * The statistic element type decides which attribute holds the number. The value is parsed as
	 * a double and truncated to an int string: "12.9" gives "12" and "-3.7" gives "-3". Values
	 * beyond the int range clamp, so 3.0E9 gives "2147483647". Text and other nodes have no
	 * matching type and store nothing.
	 */
	private void putBeanModuleProperties(Properties individualProps, Node propertiesChildNode, String type) {
		String value = null;
		String perfNumericNodeName = propertiesChildNode.getNodeName();
		String attributeName = null;
		if (perfNumericNodeName.equals("CountStatistic")) { // No I18N
			attributeName = "count";
		} else if (perfNumericNodeName.equals("BoundedRangeStatistic")) { // No I18N
			attributeName = "value";
		} else if (perfNumericNodeName.equals("RangeStatistic")) { // No I18N
			attributeName = "value";
		} else if (perfNumericNodeName.equals("TimeStatistic")) { // No I18N
			attributeName = "totalTime";
		} else if (perfNumericNodeName.equals("AverageStatistic")) { // No I18N
			attributeName = "mean";
		}
		// When the chosen attribute is missing, getAttribute returns "" and parseDouble throws
		// NumberFormatException. It reaches getProperties, which reports it through the generic
		// catch.
		if (attributeName != null) {
			Element e = (Element)propertiesChildNode;
			value = e.getAttribute(attributeName);
			value = String.valueOf((int)Double.parseDouble(value));
		}

		if (value != null) {
			Element e = (Element)propertiesChildNode;
			String propertyName = e.getAttribute("name"); // No I18N
			// The first matching name wins, so the type-qualified CreateCount and LiveCount tests
			// must stay before the generic ones. CreateCount becomes NumCreates for "jdbc",
			// ThreadCreates for "thread", CreatedSessions for "session", and CreateCount
			// otherwise.
			String key = null;
			if (propertyName.equals("creates")) { // No I18N
				key = "CreateCount"; // No I18N
			} else if (propertyName.equals("CreateCount") && type.equals("jdbc")) { 
				key = "NumCreates"; // No I18N
			} else if (propertyName.equals("PoolSize")) { 
				key = "PoolSize"; // No I18N
			} else if (propertyName.equals("WaitingThreadCount")) { 
				key = "ConcurrentWaiters"; // No I18N
			} else if (propertyName.equals("FaultCount")) { 
				key = "Faults"; // No I18N
			} else if (propertyName.equals("PercentMaxed")) { 
				key = "PercentMaxed"; // No I18N
			} else if (propertyName.equals("CreateCount") && type.equals("thread")) { 
				key = "ThreadCreates"; // No I18N
			} else if (propertyName.equals("removes")) { // No I18N
				key = "RemoveCount"; // No I18N
			} else if (propertyName.equals("CreateCount") && type.equals("session")) { 
				key = "CreatedSessions"; // No I18N
			} else if (propertyName.equals("LiveCount") && type.equals("session")) { 
				key = "ActiveSessions"; // No I18N
			} 
			else if (propertyName.equals("CreateCount")) {
				key = "CreateCount"; // No I18N
			} 
			else if (propertyName.equals("PassiveCount")) {
				key = "PassivateCount";
			}				
			else if (propertyName.equals("ActivateCount")) {
				key = "ActivateCount";
			}				
			else if (propertyName.equals("PassivateCount")) {
				key = "PassivateCount";
			}				
			else if (propertyName.equals("InstantiateCount")) {
				key = "InstantiateCount";
			}
			else if (propertyName.equals("RemoveCount")) {
				key = "DestroyCount"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("LoadCount")) {
				key = "LoadCount"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("StoreCount")) {
				key = "StoreCount"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("ReadyCount")) {
				key = "ReadyBeans"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("LiveCount")) {
				key = "ConcurrentLives"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("MethodCallCount")) {
				key = "TotalMethodCalls"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("PooledCount")) {
				key = "PoolSize"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("ActivationTime")) {
				key = "ActivationTime"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("PassivationTime")) {
				key = "PassivationTime"; //NO OUTPUTFILE
			}
			else if (propertyName.equals("MethodResponseTime")) {
				key = "AvgMethodResponseTime"; //NO OUTPUTFILE
			} 
			else if (propertyName.equals("loadTime")) {
				key = "LoadTime";
			}
			else if (propertyName.equals("storeTime")) {
				key = "StoreTime";
			} 
			else if (propertyName.equals("LoadedServletCount")) { 
				key = "NumLoadedServlets";
			}	
			else if (propertyName.equals("ReloadCount")) { 
				key = "NumReloads";
			} 
			else if (propertyName.equals("numCreates")) { 
				key = "NumCreates";
			} 
			else if (propertyName.equals("numDestroys")) { 
				key = "NumDestroys";
			}				
			else if (propertyName.equals("numAllocates")) { 
				key = "NumAllocates";
			} 
			else if (propertyName.equals("numReturns")) { 
				key = "NumReturns";
			} 
			else if (propertyName.equals("concurrentWaiters")) { 
				key = "ConcurrentWaiters";
			}	
			else if (propertyName.equals("prepStmtCacheDiscards")) { 
				key = "PreparedStatementCacheDiscards";
			}	
			else if (propertyName.equals("faults")) { 
				key = "Faults";
			} 
			else if (propertyName.equals("avgWaitTime")) { 
				key = "AvgWaitTime";
			} 
			else if (propertyName.equals("avgUseTime")) { 
				key = "AvgUseTime";
			} 
			else if (propertyName.equals("percentUsed")) { 
				key = "PercentUsed";
			}
			else if (propertyName.equals("percentMaxed")) { 
				key = "PercentMaxed";
			}
			else if (propertyName.equals("HeapSize")) { 
				key = "TotalMemory";
			} 
			else if (propertyName.equals("FreeMemory")) { 
				key = "FreeMemory";
			} 
			else if (propertyName.equals("UsedMemory")) { 
				key = "UsedMemory";
			} 
			else if (propertyName.equals("UpTime")) { 
				key = "UpTime";
			} 
			else if (propertyName.equals("CPUUsageSinceLastMeasurement")) { 
				key = "CpuUtilization";
			} 
			else if (propertyName.equals("CPUUsageSinceServerStarted")) { 
				key = "AvgCpuUtilization";
			} 
			else if (propertyName.equals("GlobalBegunCount")) { 
				key = "GlobalTransBegun";
			} 
			else if (propertyName.equals("GlobalInvolvedCount")) { 
				key = "GlobalTransInvolved";
			} 
			else if (propertyName.equals("GlobalTranTime")) { 
				key = "GlobalTranDuration";
			} 
			else if (propertyName.equals("GlobalCommitTime")) { 
				key = "GlobalCommitDuration";
			} 
			else if (propertyName.equals("CommittedCount")) { 
				key = "GlobalTransCommitted";
			} 
			else if (propertyName.equals("RolledbackCount")) { 
				key = "GlobalTransRolledBack";
			} 
			else if (propertyName.equals("LocalBegunCount")) { 
				key = "LocalTransBegun";
			} 
			else if (propertyName.equals("LocalCommitTime")) { 
				key = "LocalCommitDuration";
			} 
			else if (propertyName.equals("LocalCommittedCount")) { 
				key = "LocalTransCommitted";
			} 
			else if (propertyName.equals("LocalRolledbackCount")) { 
				key = "LocalTransRolledBack";
			} 
			else if (propertyName.equals("OptimizationCount")) { 
				key = "NumOptimization";
			} 
			else if (propertyName.equals("threadCreates")) { 
				key = "ThreadCreates";
			} 
			else if (propertyName.equals("DestroyCount") && type.equals("thread")) { 
				key = "ThreadDestroys";
			} 
			else if (propertyName.equals("ActiveCount")) { 
				key = "ActiveThreads";
			} 
			else if (propertyName.equals("RequestCount")) { 
				key = "TotalRequests";
			} 
			else if (propertyName.equals("ConcurrentRequests")) { 
				key = "ConcurrentRequests";
			} 
			else if (propertyName.equals("ServiceTime")) { 
				key = "ResponseTime";
			} 
			else if (propertyName.equals("ErrorCount")) { 
				key = "NumErrors";
			} 
			else if (propertyName.equals("CreateCount") && type.equals("session")) { 
				key = "CreatedSessions";
			} 
			else if (propertyName.equals("InvalidateCount")) { 
				key = "InvalidatedSessions";
			} 
			else if (propertyName.equals("AffinityBreakCount")) { 
				key = "AffinityBreaks";
			}
			// Statistic names with no mapping are dropped silently, so new PMI counters do not
			// appear until a branch is added above.
			if (key != null) {

				individualProps.put(key, value); 
			}
		}
	}

	/**
	 * null stays null, which string concatenation later writes as "null". UTF-8 form encoding
	 * turns a space into "+". The Java platform must support UTF-8, so the fallback to the raw
	 * value is not taken in practice.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8"); // No I18N
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Only these four statistic element types count as data. AverageStatistic is absent, so the
	 * loops that filter with this method skip it, while putBeanModuleProperties can still read it
	 * where every child is passed.
	 */
	private boolean isDataNode(Node node) {
		String perfNumericNodeName = node.getNodeName();
		if (perfNumericNodeName.equals("CountStatistic")) {
			return true;
		}
		if (perfNumericNodeName.equals("BoundedRangeStatistic")) {
			return true;
		}
		if (perfNumericNodeName.equals("RangeStatistic")) {
			return true;
		}
		if (perfNumericNodeName.equals("TimeStatistic")) {
			return true;
		}
		return false;
	}


	/**
	 * Expects host and port as the first two arguments and uses the defaults for everything else.
	 * Missing or bad arguments end in the catch, which prints the stack trace and the message.
	 */
	public static void main (String args[]) {
		try {
			WebSphere6ServletDataCollector collector = new WebSphere6ServletDataCollector(args[0], Integer.parseInt(args[1]));
			Properties props = collector.getProperties();
			System.out.println("props "+ props);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Message: "+e.getMessage());
		}

	}
	/**
	 * Leaves printable ASCII 0x20 to 0x7E unchanged and writes every other char as a backslash-u
	 * escape with four upper-case hex digits: "é" (0xE9) becomes the escape with digits 00E9, and
	 * a tab becomes 0009. Module names and the localized property values are both passed through
	 * this, so they are compared in the same escaped form.
	 */
	public String getunicode(String modulename) {
		try{
			StringBuffer ostr = new StringBuffer();
			for ( int i=0; i < modulename.length(); i++ )
			{
				char ch = modulename.charAt(i); 
				if ( (ch >= 0x0020) && (ch <= 0x007e) ) // Does the char need to be converted to unicode?
				{
					ostr.append( ch );             // No.
				}
				else {
					ostr.append( "\\u" );          // Yes.
					String hex = Integer.toHexString(  modulename.charAt(i) & 0xFFFF ); 
					// Pads the hex to four digits; "e9" has length 2, so two zeros are added
					// before it.
					for ( int j=0; j < 4-hex.length(); j++ )
						ostr.append( "0" );
					ostr.append( hex.toUpperCase(Locale.ENGLISH) );
				}
			}
			return ostr.toString();
		}catch(Exception ex){
			ex.printStackTrace();
			return modulename;
		}
	}
}
