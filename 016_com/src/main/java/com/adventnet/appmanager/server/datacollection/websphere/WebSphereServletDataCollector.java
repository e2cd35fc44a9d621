/*
 * Fetches WebSphere PMI statistics from the perfservlet over HTTP or HTTPS and turns the XML reply
 * into nested Properties keyed by "node:server". getProperties builds the request URL from the
 * instance settings, retries once against the IP address on a 404, and turns status codes, error
 * pages and exceptions into WASDataCollectionException messages. It then passes the reply bytes to
 * getPropertiesFromXML, which walks PerformanceMonitor, Node, Server and module elements and sends
 * each module type to its own branch. Those branches use putBeanModuleProperties to turn each
 * statistic element into a named integer string, and isDataNode to tell statistic elements from
 * container elements.
 */
package com.adventnet.appmanager.server.datacollection.websphere;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Collects PMI statistics from a WebSphere server through the perfServletApp servlet
 * and converts the returned XML into nested Properties objects.
 */

public class WebSphereServletDataCollector{
	
	private String host = null;
	/**
	 * The credentials stay "test" unless one of the constructors taking user and pass sets them.
	 * They are sent URL-encoded as query parameters and also registered per thread in
	 * getProperties.
	 */
	private String username = "test";
	private String password = "test";
	private int port;
	/**
	 * Sent as the servlet's port parameter only in "BASE" mode; 8880 unless a constructor supplies
	 * another value.
	 */
	private int soapport = 8880;
	private String resourceName = null;
	/**
	 * Exactly "BASE" selects the soapport request. Any other value, including null, sends ndport
	 * and ndhost instead.
	 */
	private String mode = "BASE";
	private String ndhost = null;
	private String ndport = null;
	private String ipaddress = null;
	/**
	 * Raw text of the last reply that passed the status and error-page checks. It is set before
	 * parsing, so it still holds that reply when parsing throws or yields nothing.
	 */
	public String xmlResp = null;
	/**
	 * Only the ten-argument constructor sets this. It chooses https both for the first connection
	 * and for the 404 retry.
	 */
	private boolean sslenabled = false;
	
	/**
	 * This address is used only by the retry that getProperties makes after a 404 response. It
	 * must be set beforehand for that retry to reach a host.
	 */
	public void setIpaddress(String ip){
		ipaddress = ip;
	}
	
	/**
	 * Keeps all other defaults: soap port 8880, "test" credentials, "BASE" mode, no resource name
	 * and plain http. main uses this constructor.
	 */
	public WebSphereServletDataCollector(String host, int port){
		this.host = host;
		this.port= port;
	}
	
	public WebSphereServletDataCollector(String host, int port,int soap){
		this.host = host;
		this.port= port;
		this.soapport=soap;
	}
	/**
	 * name is the resourceName key looked up in WebSphereDataCollector.contexttable to pick a
	 * connection context.
	 */
	public WebSphereServletDataCollector(String host, int port,int soap,String user,String pass,String name){
		this.host = host;
		this.port= port;
		this.soapport=soap;
		this.username=user;
		this.password=pass;
		this.resourceName = name;
	}
	
	/**
	 * ndhost and ndport are used only when mode is not "BASE". ndport is a String and is
	 * concatenated into the query as given.
	 */
	public WebSphereServletDataCollector(String host, int port,int soap,String user,String pass,String name,String mode,String ndhost,String ndport){
		this.host = host;
		this.port= port;
		this.soapport=soap;
		this.username=user;
		this.password=pass;
		this.resourceName = name;
		this.mode=mode;
		this.ndhost=ndhost;
		this.ndport=ndport;
	}

	
	public WebSphereServletDataCollector(String host, int port,int soap,String user,String pass,boolean sslenabled,String name,String mode,String ndhost,String ndport){
		this.host = host;
		this.port= port;
		this.soapport=soap;
		this.username=user;
		this.password=pass;
		this.sslenabled=sslenabled;
		this.resourceName = name;
		this.mode=mode;
		this.ndhost=ndhost;
		this.ndport=ndport;
	}
	

	/**
	 * Returns a non-empty Properties or throws. Every failure path, including an empty parse
	 * result, ends in WASDataCollectionException with one of a few fixed messages.
	 */
	public Properties getProperties() throws WASDataCollectionException {
		// Prefix that the catch blocks put before their messages. The messages thrown directly
		// inside the try block carry no such prefix.
		String err = "Unable to retrive PMI Stats from host "+this.host+" and port "+this.port+". Hence you will not be able to monitor some of the components.";
		byte[] data = null;
		// HTML link appended to the PMI and perfServletApp messages, so callers showing the
		// message get a help link.
		String url = "<a href=help/managing-business-applications/application-server-monitor.html#websphere-server target=\"_blank\">More Help</a>";
		try{
			//creating con authentication info
			Properties auth = new Properties();
			String http = "http";
			auth.setProperty("username", username);
			auth.setProperty("password", password);
			// Registers the plain credentials in the shared AMAuthorizationPrompter.authinfo table
			// under the current thread's hash code, boxed as a Long. A new entry is put there on
			// every call.
			AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()),auth);

			// The credentials are encoded because they travel in the query string. For example
			// "a&b" becomes "a%26b", so the ampersand is not read as a parameter separator.
			String encUser = encodeParam(username);
			String encPass = encodeParam(password);
			HTTPConnection con = new HTTPConnection(sslenabled ? "https" : "http", host, port);
			// A context is applied only when contexttable has an entry for resourceName; otherwise
			// the connection keeps its default context.
			if (WebSphereDataCollector.contexttable.get(resourceName)!= null){
				con.setContext((String)WebSphereDataCollector.contexttable.get(resourceName));  //NO I18N
			}

			// This scheme string is kept apart from the connection. It is used for the logged URL
			// and for building the retry connection.
			if (sslenabled){
				http = "https";
			}

			HTTPResponse rsp = null;
			// url1 is only for logging and holds the unencoded credentials. Each log line cuts it
			// at the first "password", so the printed URL ends after "&username=<user>&".
			String url1 = http+"://"+host+":"+port+"/";
			// BASE query example with the defaults:
			// "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=8880&username=test&password=test".
			if(mode!=null && mode.equals("BASE")){
				rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.soapport+"&username="+encUser+"&password="+encPass);
				url1 = url1+"/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.soapport+"&username="+username+"&password="+password;
			}
			else{
				// ND mode adds a host parameter and takes the port from ndport. A null ndhost or
				// ndport is written as the text "null".
				rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.ndport+"&host="+this.ndhost+"&username="+encUser+"&password="+encPass);
				url1 = url1+"/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.ndport+"&host="+this.ndhost+"&username="+username+"&password="+password;
			}
			// -1 remains only if reading the status throws, and in that case the method exits
			// through an exception anyway.
			int code  = -1;
			try{
				// A ProtocolException while reading the status is reported as an authentication
				// problem. Other I/O failures go to the general catch blocks below.
				code = rsp.getStatusCode();
				System.out.println("Response Code is for querying the URL in host "+this.host +" in port "+ this.port+" with url "+url1.substring(0, url1.indexOf("password"))+" and soap port is "+this.soapport+" is "+ code);
			}
			//catching protocol exception specially for wrong authentication details
			catch(ProtocolException pe){
				pe.printStackTrace();
				throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.Check the Authentication details.");//NO I18N
			}
			// Any status of 300 or above is an error. Only a 404 earns one retry, and the second
			// check below judges whichever code is current. For example, 404 then 200 reads the
			// data, and 404 then 404 throws the perfServletApp message. A first 401 is not retried
			// and throws the authentication message.
			if(code>= 300){
				if(code==404){
					//retrying with the ip address instead of the host name
					try{
						// The retry repeats the same path and query against ipaddress on the same
						// port, using the scheme chosen from sslenabled.
						con = new HTTPConnection(http, this.ipaddress, port);
						url1 = http+"://"+this.ipaddress+":"+port+"/";
						if(mode!=null && mode.equals("BASE")){
							rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.soapport+"&username="+encUser+"&password="+encPass);
							url1 = url1+"/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.soapport+"&username="+username+"&password="+password;
						}
						else{
							rsp = con.Get("/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.ndport+"&host="+this.ndhost+"&username="+encUser+"&password="+encPass);
							url1 = url1+"/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+this.ndport+"&host="+this.ndhost+"&username="+username+"&password="+password;
						}
						// This overwrites code so that the check below sees the retry's status
						// rather than the original 404.
						code = rsp.getStatusCode();
						System.out.println("Retrying for host:"+host +"Response Code is for querying the URL in host "+this.host +" in port "+ this.port+" with url "+url1.substring(0, url1.indexOf("password"))+" and soap port is "+this.soapport+" is "+ code);
					}					
					catch(ProtocolException pe){
						//failed case so throwing the relevant exception object for error communication
						pe.printStackTrace();
						throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.Check the Authentication details.");//NO I18N
					}
				}
				// A 401 after any attempt means bad credentials. Every other status of 300 or
				// above is reported as a missing or stopped perfServletApp.
				if(code>=300){
					if(code==401){
						throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.");//NO I18N
					}
					System.out.println("code "+code);
					throw new WASDataCollectionException("Please ensure that perfServletApp application is installed and started. "+url);
				}
				else{
					// Reached only when a 404 retry returned a status below 300.
					data = rsp.getData();	
				}
			}			
			else{
				data = rsp.getData();	
			}
			//IF the http request is successful,
			if(data != null)
			{

				// The servlet answers with an HTML error page when it cannot resolve the node/server
				if(new String(data).startsWith("<html><body>Error getting node/server information.")){
					// The exact prefix is matched on the reply decoded with the platform charset.
					// An error page worded any other way goes on to the XML parser.
					System.out.println("Websphere data collection. Error getting node/server information");
					throw new WASDataCollectionException("Could not connect to the authenticated Websphere Server.");//NO I18N
				}


				// The reply is decoded with the platform default charset here, while the parser
				// gets the raw bytes and applies the XML's own encoding rules.
				xmlResp = new String(data);
				Properties toRet =  getPropertiesFromXML(data);
				// Only a non-empty map is returned. An empty or null result, like a null body,
				// falls through to the PMI-not-enabled exception.
				if( toRet!=null && toRet.size() > 0){
					System.out.println("Properties size for host "+this.host +" in port "+ this.port+" is "+toRet.size());
					return toRet;
				}
				//If implementation has a problem while getting Properties Object
				else{
					// Execution continues to the PMI-not-enabled throw after this block.
					System.out.println("Properties got from WebSphere is null for host "+this.host +" in port "+ this.port);

				}
			}
			//This exception is thrown if PMI is not enabled in Websphere.
			throw new WASDataCollectionException("Please ensure that PMI is enabled in the Websphere Application Server. "+url);//NO I18N
		}
		catch (SAXParseException spe){
			// A reply that is not well-formed XML is reported as PMI not being enabled, with the
			// err prefix.
			spe.printStackTrace();
			throw new WASDataCollectionException(err+"Please ensure that PMI is enabled in the Websphere Application Server. "+url);//NO I18N
		}
		catch (SocketTimeoutException ste){
			// A read timeout gets the same PMI hint as a parse failure.
			ste.printStackTrace();
			throw new WASDataCollectionException(err+"Please ensure that PMI is enabled in the Websphere Application Server. "+url);//NO I18N
		}
		catch (Exception e){
			// This wraps every other Exception from the try block, including any of the
			// collector's own WASDataCollectionExceptions if that type is an Exception subclass.
			// The message becomes err plus the original message; a null message, or the literal
			// text "null", leaves err alone.
			e.printStackTrace();
			String temp = e.getMessage();
			if(temp != null && !temp.equals("null")){
				throw new WASDataCollectionException(err+e.getMessage());
			}
			else{
				throw new WASDataCollectionException(err);
			}
		}
	}

	/**
	 * Builds a map from "node:server" to that server's Properties. Each server's Properties holds
	 * "Availability" ("true"/"false") and one entry per recognised module element, keyed by the
	 * module's element name. Returns an empty map when the document root is not
	 * PerformanceMonitor.
	 */
	private Properties getPropertiesFromXML(byte[] data) throws Exception
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities in the response are not expanded
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// With both entity features off, entity references in the reply are not expanded from
		// external sources.
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// RSSResolver is installed as the entity resolver on the builder, so it answers any
		// external entity the parser still asks for.
		RSSResolver rss = new RSSResolver();
		docBuilderFactory.setValidating(false);
		docBuilder.setEntityResolver(rss);
		// "/advent" is the system ID, the base against which the parser resolves relative URIs in
		// the document.
		Document doc = docBuilder.parse(new ByteArrayInputStream(data),"/advent");	
		// normalize merges adjacent text nodes, so each run of whitespace between elements appears
		// as a single text child.
		doc.getDocumentElement().normalize();
		// These are the document's own children, so the loop below can match only the root element
		// named PerformanceMonitor.
		NodeList monitorNodes = doc.getChildNodes();
		int monitorNodesSize = monitorNodes.getLength();
		//Since there can be many node for many servers.
		//But for each server, component name will be unique, So $NodeServerName as KEY and (Properties of all members
		//of node server as) Objects as Values. Inside the (Properties of all members of node server as) Objects, componentname -> type of components -> Properties of the components-value
		Properties properties = new Properties();
		for(int i=0; i<monitorNodesSize; i++)
		{
			Node monitorNode = monitorNodes.item(i);
			if(monitorNode.getNodeType() == Node.ELEMENT_NODE && monitorNode.getNodeName().equals("PerformanceMonitor")){
				//This elements are under PerformanceMonitor.
				NodeList nodeNodes = monitorNode.getChildNodes();
				int nodeNodesSize = nodeNodes.getLength();
				for(int j=0; j<nodeNodesSize; j++)
				{
					Node nodeNode = nodeNodes.item(j);
					//This elements are under node node
					if(nodeNode.getNodeType() == Node.ELEMENT_NODE && nodeNode.getNodeName().equals("Node")){
						NodeList serverNodes = nodeNode.getChildNodes();
						Element node = (Element)nodeNode;
						// getAttribute returns an empty string when the attribute is absent,
						// giving keys such as ":server1".
						String nodename = node.getAttribute("name");
						int serverNodesSize = serverNodes.getLength();
						for(int k=0; k<serverNodesSize; k++)
						{
							Node serverNode =  serverNodes.item(k);
							//This are the nodes of Server node
							if(serverNode.getNodeType() == Node.ELEMENT_NODE && serverNode.getNodeName().equals("Server")){
								Element server = (Element)serverNode;
								String servername=server.getAttribute("name");
								// These two server names are never stored, so they have no key in
								// the result.
								if(servername.equals("nodeagent") || servername.equals("dmgr")) //No I18N
								{
									continue;	//node agent and deployment manager are skipped
								}

								NodeList moduleNodes = serverNode.getChildNodes();
								int moduleNodesSize = moduleNodes.getLength();
								//If there are no child nodes for server, then the server can be down
								if(moduleNodesSize == 0){
									// A repeated node:server pair reuses the same Properties, and
									// the last Server element's availability wins.
									if(properties.get(nodename+":"+servername) != null)//No I18N
									{
										//Already modules Stored for that servers. Just updating the Availability status,
										Properties old = (Properties) properties.get(nodename+":"+servername);//No I18N
										old.put("Availability","false");//No I18N
										properties.put(nodename+":"+servername,old);//No I18N
									}
									else
									{
										Properties p = new Properties();
										//Just creating the properties for server with Availabilty false
										p.put("Availability","false");//No I18N
										properties.put(nodename+":"+servername,p);//No I18N
									}
									continue;
								}
								else{
									if(properties.get(nodename+":"+servername) != null)//No I18N
									{
										//Already modules Stored for that servers. Just updating the Availability status,
										Properties old = (Properties) properties.get(nodename+":"+servername);//No I18N
										old.put("Availability","true");//No I18N
										properties.put(nodename+":"+servername,old);//No I18N
									}
									else
									{
										Properties p = new Properties();
										//Just creating the properties for server with Availabilty true
										p.put("Availability","true");//No I18N
										properties.put(nodename+":"+servername,p);//No I18N
									}
								}
									/**
									 * Server has different Modules. They are EJB Module, Web Module, Servlet Sessions Module,
									 * JVM Module, System Module, Transaction Module, Connection Pool Module and ThreadPool Module.
									 * Each module has different elements. The following steps in the loop gets the data.
									 */
									for(int l=0; l<moduleNodesSize; l++){
										// Only element children are handled. Each recognised
										// module builds a fresh props that is stored after its
										// branch finishes.
										Node moduleNode = moduleNodes.item(l);
										
										if(moduleNode.getNodeType() == Node.ELEMENT_NODE){
											String moduleName = moduleNode.getNodeName();
											
											//The properties Object props stores all the information under it. For instance, if moduleName is
											//beanModule, then all data regarding the EJB Module will be stored in the Props object.
											//Also there are many modules, XML data will come as the child nodes of a module. 
											//So the following code, constitutes of one inner loop for each such module.
											Properties props = new Properties();
											// For beans, props maps each ear name to an ArrayList
											// with one Properties per bean.
											if(moduleName.equals("beanModule"))
											{
												NodeList ejbModuleNodes = moduleNode.getChildNodes();
												int ejbModuleNodesSize = ejbModuleNodes.getLength();
												for(int m=0; m<ejbModuleNodesSize; m++)
												{
													Node ejbModuleNode = ejbModuleNodes.item(m);
													// the if statement gets Modulenode, once per each
													if(ejbModuleNode.getNodeType() == Node.ELEMENT_NODE && ejbModuleNode.getNodeName().equals("EJBModule"))
													{
														String ejbModuleName = null;
														String earName = null;
														String jarName = null;
														ArrayList list = null;
														//To get attributes of ejb module.
														NamedNodeMap ejbModuleNodeAttributes = ejbModuleNode.getAttributes();
														int ejbModuleNodeAttributesLength = ejbModuleNodeAttributes.getLength();
														//To get the Name of the beanModule and thereby the name of the earName under which the Beans are there.
														for(int n=0; n<ejbModuleNodeAttributesLength; n++)
														{
															Node ejbModuleNameNode = ejbModuleNodeAttributes.item(n);
															// A name such as "App#ejb.jar" gives earName "App"
															// and jarName "ejb.jar". Modules of the same ear
															// share one list. The loop stops at the first name
															// containing '#'; without a '#', list stays null.
															if(ejbModuleNameNode.getNodeName().equals("name"))
															{
																ejbModuleName = ejbModuleNameNode.getNodeValue();
																int ejbModuleNameIndex = ejbModuleName.indexOf("#");
																if(ejbModuleNameIndex != -1)
																{
																	earName = ejbModuleName.substring(0,ejbModuleNameIndex);
																	jarName = ejbModuleName.substring(ejbModuleNameIndex+1);
																	if(props.containsKey(earName))
																	{
																		list = (ArrayList)props.get(earName);
																	}
																	else
																	{
																		list = new ArrayList();
																		props.put(earName,list);
																	}
																	break;
																}
															}
														}
														// ejbModuleName is non-null once any "name"
														// attribute was seen, even one without '#'.
														if(ejbModuleName != null)
														{
															NodeList ejbModuleChildNodes = ejbModuleNode.getChildNodes();
															int ejbModuleChildNodesSize = ejbModuleChildNodes.getLength();
																/**
																 * This is the important step in parsing an ejb module. Since each
																 * bean module will contain many elements, it will come as different
																 * 'elements' here. Under each 'element', there will be different 
																 * 'child' nodes contain value relavant to a particular bean.
																 * For eg. One ejbModuleChildNode can be <ejb.stateless>.
																 * The child elements here will be for different beans.
																 */
															for(int n=0; n<ejbModuleChildNodesSize; n++)
															{
																Node ejbModuleChildNode = ejbModuleChildNodes.item(n);
																
																if(ejbModuleChildNode.getNodeType() == Node.ELEMENT_NODE)
																{
																	
																	String ejbModuleChildNodeName = ejbModuleChildNode.getNodeName();
																	// Only children like ejb.stateless, ejb.stateful or
																	// ejb.messageDriven qualify. That element name
																	// becomes the bean's BeanType.
																	if(ejbModuleChildNodeName.startsWith("ejb") && ejbModuleChildNodeName.indexOf(".") != -1)
																	{
																		//Under these elements, under different <BeanNames>, there will be the data.
																		NodeList propertiesNodes = ejbModuleChildNode.getChildNodes();
																		int propertiesNodesSize = propertiesNodes.getLength();
																		for(int o=0; o<propertiesNodesSize; o++)
																		{
																			Node propertiesNode = propertiesNodes.item(o);
																			//This indicates the different bean Names.
																			NodeList propertiesChildNodes = propertiesNode.getChildNodes();
																			//This indicates the different property names of particular bean.
																			int propertiesChildNodesSize = propertiesChildNodes.getLength();
																			// A child of the bean-type element counts as a bean
																			// only if one of its own children is named
																			// beanModule.methods. Text nodes have no children
																			// and are never beans.
																			boolean isBean = false;
																			//Only nodes having a beanModule.methods child are treated as beans
																			for(int p=0; p<propertiesChildNodesSize; p++)
																			{
																				Node propertiesChildNode = propertiesChildNodes.item(p);
																				if(propertiesChildNode.getNodeName().equals("beanModule.methods"))
																				{
																					isBean = true;
																				}
																			}
																			if(isBean)
																			{
																				// The Properties is added to the shared ear list
																				// before it is filled, so it lands in the list even
																				// if a later statistic fails to parse.
																				Properties individualProps = new Properties();
																				list.add(individualProps);
																				String beanName = propertiesNode.getNodeName();
																				individualProps.put("BeanName",beanName);//NO I18N
																				individualProps.put("EarName",earName);//NO I18N
																				individualProps.put("JarName",jarName);//NO I18N
																				individualProps.put("BeanType",ejbModuleChildNodeName);//NO I18N

																				// Every other child of the bean, except the method
																				// list, is read as a statistic and mapped by element
																				// name.
																				for(int p=0; p<propertiesChildNodesSize; p++)
																				{
																					Node propertiesChildNode = propertiesChildNodes.item(p);
																					if(propertiesChildNode.getNodeName().equals("beanModule.methods"))
																					{
																						continue;
																					}
																					else
																					{
																						putBeanModuleProperties(individualProps,propertiesChildNode);
																					}
																				}
																				//Properties not reported for this bean type are set to -1.
																				if(ejbModuleChildNodeName.equals("ejb.stateful"))
																				{
																					// These defaults are put after the statistics are
																					// read, so they overwrite any parsed value. For
																					// example, a stateful bean's parsed poolSize is
																					// replaced by "-1".
																					individualProps.put("PoolSize", "-1");//NO I18N
																				}
																				if(ejbModuleChildNodeName.equals("ejb.stateless") || ejbModuleChildNodeName.equals("ejb.messageDriven"))
																				{
																					individualProps.put("ActivateCount", "-1");//NO I18N
																					individualProps.put("PassivateCount", "-1");//NO I18N
																					individualProps.put("ActivationTime", "-1");//NO I18N
																					individualProps.put("PassivationTime", "-1");//NO I18N
																				}
																				if(ejbModuleChildNodeName.equals("ejb.messageDriven"))
																				{
																					// A message-driven bean matches both checks, so it
																					// gets the four activation/passivation defaults and
																					// ReadyBeans "-1".
																					individualProps.put("ReadyBeans", "-1");//NO I18N
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
											else if(moduleName.equals("webAppModule"))
											{
												
												// For web modules, props maps each ear name to a
												// Properties holding two ArrayLists,
												// "WebAppProperties" and "ServletProperties".
												NodeList webModuleNodes = moduleNode.getChildNodes();
												int webModuleNodesSize = webModuleNodes.getLength();
												for(int m=0; m<webModuleNodesSize; m++)
												{
													Node webModuleNode = webModuleNodes.item(m);
													if(webModuleNode.getNodeType() == Node.ELEMENT_NODE && webModuleNode.getNodeName().equals("WebModule"))
													{
														String webModuleName = null;
														String earName = null;
														String warName = null;
														ArrayList webAppPropsList = null;
														ArrayList servletPropsList = null;
														NamedNodeMap webModuleNodeAttributes = webModuleNode.getAttributes();
														int webModuleNodeAttributesLength = webModuleNodeAttributes.getLength();
														for(int n=0; n<webModuleNodeAttributesLength; n++)
														{
															Node webModuleNameNode = webModuleNodeAttributes.item(n);
															if(webModuleNameNode.getNodeName().equals("name"))
															{
																webModuleName = webModuleNameNode.getNodeValue();
																int webModuleNameIndex = webModuleName.indexOf("#");
																if(webModuleNameIndex != -1)
																{
																	// "App#web.war" gives earName "App" and warName
																	// "web.war". A later WebModule of the same ear
																	// reuses that ear's lists, and any list missing from
																	// the ear's Properties is created.
																	earName = webModuleName.substring(0,webModuleNameIndex);
																	warName = webModuleName.substring(webModuleNameIndex+1);
																	if(props.containsKey(earName))
																	{
																		Properties temp = (Properties)props.get(earName);
																		if(temp != null)
																		{
																			webAppPropsList =(ArrayList) temp.get("WebAppProperties");
																			servletPropsList = (ArrayList)temp.get("ServletProperties");
																			if(webAppPropsList == null)
																			{
																				webAppPropsList = new ArrayList();
																				temp.put("WebAppProperties",webAppPropsList);
																			}
																			if(servletPropsList == null)
																			{
																				servletPropsList = new ArrayList();
																				temp.put("ServletProperties",servletPropsList);
																			}
																		}
																	}
																	// A new container is made only when no lists were
																	// found for this ear. Modules of one ear therefore
																	// append to the same two lists.
																	if(webAppPropsList == null)
																	{
																		Properties temp = new Properties();
																		webAppPropsList = new ArrayList();
																		temp.put("WebAppProperties",webAppPropsList);
																		servletPropsList = new ArrayList();
																		temp.put("ServletProperties",servletPropsList);
																		props.put(earName,temp);
																		break;
																	}
																}
															}
														}
														// One entry goes into each list per WebModule, so
														// the same index in WebAppProperties and
														// ServletProperties refers to the same module.
														if(webModuleName != null)
														{
															Properties servletIndividualProps = new Properties();
															Properties webAppIndividualProps = new Properties();
															servletPropsList.add(servletIndividualProps);
															webAppPropsList.add(webAppIndividualProps);
															webAppIndividualProps.put("EarName",earName);//NO I18N
															webAppIndividualProps.put("WarName",warName);
															NodeList webModuleChildNodes = webModuleNode.getChildNodes();
															int webModuleChildNodesSize = webModuleChildNodes.getLength();
															for(int n=0; n<webModuleChildNodesSize; n++)
															{
																Node webModuleChildNode = webModuleChildNodes.item(n);
																if(webModuleChildNode.getNodeType() == Node.ELEMENT_NODE )
																{
																	String webModuleChildNodeName = webModuleChildNode.getNodeName();
																	// Each child of the servlets element whose own
																	// children hold no Perf*Info element is taken as a
																	// servlet. Its name, ear, war and statistics go into
																	// one Properties.
																	if(webModuleChildNodeName.equals("webAppModule.servlets"))
																	{
																		NodeList webModuleServletNodes = webModuleChildNode.getChildNodes();
																		int webModuleServletNodesSize = webModuleServletNodes.getLength();
																		List servletList = new ArrayList();
																		for(int o=0; o<webModuleServletNodesSize; o++)
																		{
																			Node webModuleServletNode = webModuleServletNodes.item(o);
																			webModuleServletNode.getNodeName();
																			if(!isDataNode(webModuleServletNode))
																			{
																				String servletName = webModuleServletNode.getNodeName();
																				Properties servletProps = new Properties();
																				servletList.add(servletProps);
																				servletProps.put("EarName",earName);//NO I18N
																				servletProps.put("WarName",warName);
																				servletProps.put("WebAppType","webAppModule.servlets");//NO I18N
																				servletProps.put("ServletName",servletName);
																				NodeList propertiesChildNodes = webModuleServletNode.getChildNodes();
																				int propertiesChildNodesSize = propertiesChildNodes.getLength();
																				for(int p=0; p<propertiesChildNodesSize; p++)
																				{
																					Node propertiesChildNode = propertiesChildNodes.item(p);
																					putBeanModuleProperties(servletProps,propertiesChildNode);
																				}
																			}
																		}
																		// The servlet list is stored under the war name, so
																		// this module's entry in ServletProperties is a
																		// one-key map from war name to list.
																		servletIndividualProps.put(warName,servletList);
																	}
																	else
																	{
																		// Any other child of the WebModule, such as
																		// totalRequests, is a statistic of the module
																		// itself.
																		putBeanModuleProperties(webAppIndividualProps,webModuleChildNode);
																	}
																}
															}
														}
													}
												}
											}
											else if(moduleName.equals("servletSessionsModule"))
											{
												//stores servletSessionsPops and stores in the props.
												NodeList servletModuleNodes = moduleNode.getChildNodes();
												// All session statistics go into one Properties,
												// stored as a one-element list under
												// "servletSessionsModule". Its EarName and WarName
												// are both set to that module name.
												int servletModuleNodesSize = servletModuleNodes.getLength();
												List list = new ArrayList(); 
												props.put(moduleName,list);
												Properties individualProps = new Properties();
												list.add(individualProps);
												individualProps.put("EarName",moduleName);//NO I18N
												individualProps.put("WarName",moduleName);//NO I18N
												for(int m=0; m<servletModuleNodesSize; m++)
												{
													Node servletModuleNode = servletModuleNodes.item(m);
													putBeanModuleProperties(individualProps,servletModuleNode);
												}
											}
											else if(moduleName.equals("connectionPoolModule"))
											{
												// Each non-statistic child becomes a key in props
												// named by the element, holding a list. Each
												// non-statistic grandchild adds one Properties to
												// that list, carrying PoolName, PoolType and its
												// statistics.
												NodeList cpModuleNodes = moduleNode.getChildNodes();
												int cpModuleNodesSize = cpModuleNodes.getLength();
												for(int m=0; m<cpModuleNodesSize; m++)
												{
													Node cpModuleNode = cpModuleNodes.item(m);
													
													if(!isDataNode(cpModuleNode))
													{
														List list = new ArrayList();
														String poolName = cpModuleNode.getNodeName();
														props.put(poolName,list);
														NodeList cpModuleChildNodes = cpModuleNode.getChildNodes();
														int cpModuleChildNodesSize = cpModuleChildNodes.getLength();
														for(int n=0; n<cpModuleChildNodesSize; n++)
														{
															Node cpModuleChildNode = cpModuleChildNodes.item(n);
															
															if(!isDataNode(cpModuleChildNode))
															{
																Properties individualProps = new Properties();
																list.add(individualProps);
																String poolType = cpModuleChildNode.getNodeName();
																individualProps.put("PoolName",poolName);//NO I18N
																individualProps.put("PoolType",poolType);//NO I18N
																NodeList cpModulePropertiesNodes = cpModuleChildNode.getChildNodes();
																int cpModulePropertiesNodesSize = cpModulePropertiesNodes.getLength();
																for(int o=0; o<cpModulePropertiesNodesSize; o++)
																{
																	Node cpModulePropertiesNode = cpModulePropertiesNodes.item(o);
																	putBeanModuleProperties(individualProps,cpModulePropertiesNode);
																}
															}
														}
													}
												}
											}
											else if(moduleName.equals("jvmRuntimeModule"))
											{
												// The JVM, system and transaction branches write
												// statistics straight into props, with no per-item
												// nesting.
												NodeList jvmModuleNodes = moduleNode.getChildNodes();
												int jvmModuleNodesSize = jvmModuleNodes.getLength();
												for(int m=0; m<jvmModuleNodesSize; m++)
												{
													Node jvmModuleNode = jvmModuleNodes.item(m);
													putBeanModuleProperties(props,jvmModuleNode);
												}
											}
											else if(moduleName.equals("systemModule"))
											{
												NodeList systemModuleNodes = moduleNode.getChildNodes();
												int systemModuleNodesSize = systemModuleNodes.getLength();
												for(int m=0; m<systemModuleNodesSize; m++)
												{
													Node systemModuleNode = systemModuleNodes.item(m);
													putBeanModuleProperties(props,systemModuleNode);
												}
											}
											else if(moduleName.equals("transactionModule"))
											{
												NodeList transModuleNodes = moduleNode.getChildNodes();
												int transModuleNodesSize = transModuleNodes.getLength();
												for(int m=0; m<transModuleNodesSize; m++)
												{
													Node transModuleNode = transModuleNodes.item(m);
													putBeanModuleProperties(props,transModuleNode);
												}
											}
											else if(moduleName.equals("threadPoolModule"))
											{
												// Each non-statistic child becomes one Properties
												// stored under its element name in props, with
												// ThreadPoolName set to that same name.
												NodeList tpModuleNodes = moduleNode.getChildNodes();
												int tpModuleNodesSize = tpModuleNodes.getLength();
												for(int m=0; m<tpModuleNodesSize; m++)
												{
													Node tpModuleNode = tpModuleNodes.item(m);
													if(!isDataNode(tpModuleNode))
													{
														Properties individualProps = new Properties();
														String poolName = tpModuleNode.getNodeName();
														props.put(poolName, individualProps);
														individualProps.put("ThreadPoolName", poolName);
														NodeList tpModuleChildNodes = tpModuleNode.getChildNodes();
														int tpModuleChildNodesSize = tpModuleChildNodes.getLength();
														for(int n=0; n<tpModuleChildNodesSize; n++)
														{
															Node tpModuleChildNode = tpModuleChildNodes.item(n);
															putBeanModuleProperties(individualProps,tpModuleChildNode);
														}
													}
												}
											}
											else
											{
												// Unrecognised module elements are skipped and are
												// not stored under the server.
												continue;
											}
											//This Properties Object has all the properties stored in it. Each element will be stored under each Key.
											if(properties.get(nodename+":"+servername) != null)
											{
												Properties old = (Properties) properties.get(nodename+":"+servername);
												old.put(moduleName,props);
												properties.put(nodename+":"+servername,old);
											}
											else
											{
												Properties p = new Properties();
												p.put(moduleName,props);
												properties.put(nodename+":"+servername,p);
											}
										}
									}
								}
							}
						}
					}
				}
			}		
			// An empty result makes getProperties throw the PMI-not-enabled message.
			return properties;	
		}

		/**
		 * Reads one statistic element. Among its children it picks PerfNumericInfo "val",
		 * PerfLoadInfo "currentValue" or PerfStatInfo "mean", and the last match wins. The value
		 * is stored under a fixed key chosen by the element's name. For example,
		 * <avgMethodRt><PerfStatInfo mean="12.7"/></avgMethodRt> puts AvgMethodResponseTime="12".
		 */
		private void putBeanModuleProperties(Properties  individualProps, Node propertiesChildNode)
		{
			NodeList infoNodes = propertiesChildNode.getChildNodes();
			int infoNodesSize = infoNodes.getLength();
			String value = null;
			for(int i=0; i<infoNodesSize; i++)
			{
				Node infoNode = infoNodes.item(i);
				//Websphere uses different info element types, each keeping its value in a different attribute.
				String perfNumericNodeName = infoNode.getNodeName();
				String attributeName = null;
				// Text nodes and any other child names leave attributeName null and are skipped.
				if(perfNumericNodeName.equals("PerfNumericInfo"))
				{
					attributeName = "val";
				}
				else if(perfNumericNodeName.equals("PerfLoadInfo"))
				{
					attributeName = "currentValue";
				}
				else if(perfNumericNodeName.equals("PerfStatInfo"))
				{
					attributeName = "mean";
				}

				if(attributeName == null)
				{
					continue;
				}
				NamedNodeMap infoNodeAttributes = infoNode.getAttributes();
				int infoNodeAttributesSice = infoNodeAttributes.getLength();
				for(int j=0; j<infoNodeAttributesSice; j++)
				{
					Node infoValueNode = infoNodeAttributes.item(j);
					if(infoValueNode.getNodeName().equals(attributeName))
					{
						// A non-numeric value throws NumberFormatException out of parsing, and
						// getProperties wraps it through its general catch.
						value = infoValueNode.getNodeValue();

						//Values can be fractional, e.g. mean="1.000000", so they are truncated to an integer.
						value = String.valueOf((int)Double.parseDouble(value));
					}
				}

			}

			// Nothing is stored when no info child carried the chosen attribute. A child whose
			// name is not in the list below is dropped as well.
			if(value != null)
			{
				String propertyName = propertiesChildNode.getNodeName();
				String key = null;
				if(propertyName.equals("creates"))
				{
					key = "CreateCount";
				}
				else if(propertyName.equals("removes"))
				{
					key = "RemoveCount";
				}
				else if(propertyName.equals("activates"))
				{
					key = "ActivateCount";
				}
				else if(propertyName.equals("passivates"))
				{
					key = "PassivateCount";
				}
				else if(propertyName.equals("instantiates"))
				{
					key = "InstantiateCount";
				}
				else if(propertyName.equals("destroys"))
				{
					key = "DestroyCount";
				}
				else if(propertyName.equals("loads"))
				{
					key = "LoadCount";
				}
				else if(propertyName.equals("stores"))
				{
					key = "StoreCount";
				}
				else if(propertyName.equals("readyCount"))
				{
					// For message-driven beans this parsed value is later overwritten with "-1".
					key = "ReadyBeans";
				}
				else if(propertyName.equals("concurrentLives"))
				{
					key = "ConcurrentLives";
				}
				else 
					if(propertyName.equals("totalMethodCalls"))
					{
						key = "TotalMethodCalls";
					}
					else if(propertyName.equals("poolSize"))
					{
						key = "PoolSize";
					}
					else if(propertyName.equals("activationTime"))
					{
						key = "ActivationTime";
					}
					else if(propertyName.equals("passivationTime"))
					{
						key = "PassivationTime";
					}
					else if(propertyName.equals("avgMethodRt"))
					{
						key = "AvgMethodResponseTime";
					}
					else if(propertyName.equals("loadTime"))
					{
						key = "LoadTime";
					}
					else if(propertyName.equals("storeTime"))
					{
						key = "StoreTime";
					}
					else if(propertyName.equals("numLoadedServlets"))
					{
						key = "NumLoadedServlets";
					}
					else if(propertyName.equals("numReloads"))
					{
						key = "NumReloads";
					}
					//Connection PoolParameters
					else if(propertyName.equals("numCreates"))
					{
						key = "NumCreates";
					}
					else if(propertyName.equals("numDestroys"))
					{
						key = "NumDestroys";
					}
					else if(propertyName.equals("numAllocates"))
					{
						key = "NumAllocates";
					}
					else if(propertyName.equals("numReturns"))
					{
						key = "NumReturns";
					}
					else if(propertyName.equals("concurrentWaiters"))
					{
						key = "ConcurrentWaiters";
					}
					else if(propertyName.equals("prepStmtCacheDiscards"))
					{
						key = "PreparedStatementCacheDiscards";
					}
					else if(propertyName.equals("faults"))
					{
						key = "Faults";
					}
					else if(propertyName.equals("avgWaitTime"))
					{
						key = "AvgWaitTime";
					}
					else if(propertyName.equals("avgUseTime"))
					{
						key = "AvgUseTime";
					}
					else if(propertyName.equals("percentUsed"))
					{
						key = "PercentUsed";
					}
					else if(propertyName.equals("percentMaxed"))
					{
						key = "PercentMaxed";
					}
					//JVM Params
					else if(propertyName.equals("totalMemory"))
					{
						key = "TotalMemory";
					}
					else if(propertyName.equals("freeMemory"))
					{
						key = "FreeMemory";
					}
					else if(propertyName.equals("usedMemory"))
					{
						key = "UsedMemory";
					}
					//System Params
					else if(propertyName.equals("upTime"))
					{
						key = "UpTime";
					}
					else if(propertyName.equals("cpuUtilization"))
					{
						key = "CpuUtilization";
					}
					else if(propertyName.equals("avgCpuUtilization"))
					{
						key = "AvgCpuUtilization";
					}
					//Transaction Params
					else if(propertyName.equals("globalTransBegun"))
					{
						key = "GlobalTransBegun";
					}
					else if(propertyName.equals("globalTransInvolved"))
					{
						key = "GlobalTransInvolved";
					}
					else if(propertyName.equals("globalTranDuration"))
					{
						key = "GlobalTranDuration";
					}
					else if(propertyName.equals("globalCommitDuration"))
					{
						key = "GlobalCommitDuration";
					}
					else if(propertyName.equals("globalTransCommitted"))
					{
						key = "GlobalTransCommitted";
					}
					else if(propertyName.equals("globalTransRolledBack"))
					{
						key = "GlobalTransRolledBack";
					}
					else if(propertyName.equals("localTransBegun"))
					{
						key = "LocalTransBegun";
					}
					else if(propertyName.equals("localCommitDuration"))
					{
						key = "LocalCommitDuration";
					}
					else if(propertyName.equals("localTransCommitted"))
					{
						key = "LocalTransCommitted";
					}
					else if(propertyName.equals("localTransRolledBack"))
					{
						key = "LocalTransRolledBack";
					}
					else if(propertyName.equals("numOptimization"))
					{
						key = "NumOptimization";
					}
					//ThreadPool Params
					else if(propertyName.equals("threadCreates"))
					{
						key = "ThreadCreates";
					}
					else if(propertyName.equals("threadDestroys"))
					{
						key = "ThreadDestroys";
					}
					else if(propertyName.equals("activeThreads"))
					{
						key = "ActiveThreads";
					}
					//Web Params
					else if(propertyName.equals("totalRequests"))
					{
						key = "TotalRequests";
					}
					else if(propertyName.equals("concurrentRequests"))
					{
						key = "ConcurrentRequests";
					}
					else if(propertyName.equals("responseTime"))
					{
						key = "ResponseTime";
					}
					else if(propertyName.equals("numErrors"))		 
					{
						key = "NumErrors";
					}
					//Servlet Sessions Module
					else if(propertyName.equals("createdSessions"))
					{
						key = "CreatedSessions";
					}
					else if(propertyName.equals("invalidatedSessions"))
					{
						key = "InvalidatedSessions";
					}
					else if(propertyName.equals("affinityBreaks"))
					{
						key = "AffinityBreaks";
					}
					else if(propertyName.equals("activeSessions"))
					{
						key = "ActiveSessions";
					}

				// A null key means the element name is not mapped, so the value is discarded.
				if(key != null)
				{
					individualProps.put(key,value);
				}
			}
		}

		/**
		 * Returns true when any direct child is named PerfNumericInfo, PerfLoadInfo or
		 * PerfStatInfo, which marks the node as a statistic rather than a container. Only names
		 * are checked, not attributes or position.
		 */
		private boolean isDataNode(Node node)
		{
			NodeList infoNodes = node.getChildNodes();
			int infoNodesSize = infoNodes.getLength();
			String value = null;
			for(int i=0; i<infoNodesSize; i++)
			{
				Node infoNode = infoNodes.item(i);

				String perfNumericNodeName = infoNode.getNodeName();
				if(perfNumericNodeName.equals("PerfNumericInfo"))
				{
					return true;
				}
				else if(perfNumericNodeName.equals("PerfLoadInfo"))
				{
					return true;
				}
				else if(perfNumericNodeName.equals("PerfStatInfo"))
				{
					return true;
				}

			}
			return false;
		}

		/**
		 * Form-style UTF-8 encoding, where a space becomes "+" and "@" becomes "%40". A null value
		 * stays null, which string concatenation then writes as "null".
		 */
		private static String encodeParam(String value) throws UnsupportedEncodingException
		{
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		}

		public static void main(String[] args){
			try{
				// args[0] is the host and args[1] the port. A missing or non-numeric argument
				// throws inside the try and is printed by the catch.
				WebSphereServletDataCollector collector = new WebSphereServletDataCollector(args[0],Integer.parseInt(args[1]));
				Properties props = collector.getProperties();
				System.out.println("props "+props);
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("Message: "+e.getMessage());
			}
		}
	}
