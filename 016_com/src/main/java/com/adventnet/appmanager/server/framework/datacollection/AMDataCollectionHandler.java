/*
 * Reads an XML description of monitored application types and uses it to start and maintain data
 * collection for application-server resources. parse turns each APPLICATION element into an
 * ApplicationConfig kept in an in-memory map keyed by its ID. configureResource(int, ...) loads a
 * resource's database row and enables status polling. It then hands off to
 * configureResource(Properties), which finds or deploys the remote MBean agent, records the
 * outcome in AM_RESOURCECONFIG, discovers WebLogic or JBoss components and schedules periodic
 * collection. Many helpers insert a managed object only if it is absent, link it to its parent
 * with DBUtil.insertParentChildMapper and add dependent attributes through one shared
 * AMAttributesDependencyAdder; many database failures are printed rather than rethrown, so callers
 * get defaults such as -1, 0, false or empty collections.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.ConnectionLostException;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.AttributeDetails;
import com.adventnet.appmanager.server.dao.AttributeDetailsDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One shared handler: the parsed configuration map and the attribute adder are instance state,
 * while status polling, scheduling and the prepared-statement helpers are static and need no
 * instance.
 */
public class AMDataCollectionHandler
{
	/**
	 * Created lazily by getInstance; static methods reach instance state through getInstance
	 * rather than through this field directly.
	 */
	private static AMDataCollectionHandler instance = null;
	/**
	 * Maps an application ID, the ID attribute of an APPLICATION element, to its
	 * ApplicationConfig. parse adds or overwrites entries but never clears the map, so IDs from an
	 * earlier parse stay until replaced.
	 */
	private HashMap applicationData = null;;
	/**
	 * Shared by every helper that creates a child managed object; each such helper calls
	 * addInterDependentAttributes for the new ID and addDependentAttributes for the parent-child
	 * pair after linking them.
	 */
	private AMAttributesDependencyAdder attributesAdder = null;
	private static Log log = LogFactory.getLog("DataCollection");

	private AMDataCollectionHandler()
	{
		this.applicationData = new HashMap();
		this.attributesAdder = new AMAttributesDependencyAdder();
	}

	/**
	 * Returns the shared handler, building it on the first call; later calls return the same
	 * object, so anything stored by parse is visible to every caller.
	 */
	public static AMDataCollectionHandler getInstance()
	{
		if(instance == null)
		{
			instance = new AMDataCollectionHandler();
		}
		return instance;
	}

	/**
	 * Returns false for a null path, a document that fails to load or validate (the exception is
	 * printed), or a document with no APPLICATION element. Otherwise it stores every parsed
	 * application and returns true.
	 */
	public boolean parse(String xmlFile)
	{
		if(xmlFile == null)
		{
			return false;
		}
		File xml = new File(xmlFile);

		XmlDocument xmlDoc = null ;
		try
		{
		    InputSource source = Resolver.createInputSource(xml);
			// The factory is chosen by class name and set to validate, so the document must
			// satisfy its DTD. The cast to XmlDocument below relies on this particular
			// implementation.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl", null);
			dbf.setValidating(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setErrorHandler(new SAXErrorHandler());
			xmlDoc = (XmlDocument)builder.parse(source);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		Element AMM = xmlDoc.getDocumentElement();
		// normalize merges adjacent text nodes, so the element and attribute walk below sees one
		// node per text run.
		AMM.normalize();
		// getElementsByTagName searches all descendants, so APPLICATION elements nested at any
		// depth are found, not only direct children of the root.
		NodeList appsList = AMM.getElementsByTagName("APPLICATION");
		int appsCount = appsList.getLength();
		if(appsCount < 1)
		{
			return false;
		}
		for (int i = 0; i < appsCount ; i++) {
			Node application = appsList.item(i);
			if (application.getNodeType() == Node.ELEMENT_NODE) {
				Properties appProps = getPropsFromNode(application);
				// The ID attribute becomes the map key. If it is missing, appName is null and the
				// entry is stored under a null key, which HashMap accepts.
				String appName = (String) appProps.remove("ID");
				ApplicationConfig app = new ApplicationConfig(appName);
				NodeList appDetails = application.getChildNodes();
				int appDetailsCount = appDetails.getLength();
				// Only MBEANSERVER-LOOKUP and DATA-COLLECTION children are interpreted; any other
				// element child is skipped, but it still triggers the put at the end of this loop.
				for(int j = 0; j < appDetailsCount; j++) {
					Node detail = appDetails.item(j);
					if (detail.getNodeType() == Node.ELEMENT_NODE) {
						String data = detail.getNodeName();
						if(data.equals("MBEANSERVER-LOOKUP")){
							MBeanServerLookUp lookupProps = new MBeanServerLookUp();
							NodeList lookup = detail.getChildNodes();
							int count = lookup.getLength();
							for (int k=0; k < count ; k++ ){
								Node mlet = lookup.item(k);
								if (mlet.getNodeType() == Node.ELEMENT_NODE){
									String lookupData = mlet.getNodeName();
									// A DEPLOY-MBEANS element turns on MLet deployment and
									// supplies its attributes as the MLet properties. If several
									// VERSION elements appear, the last one's attributes replace
									// the earlier ones.
									if(lookupData.equals("DEPLOY-MBEANS")){
										Properties props = getPropsFromNode(mlet);
										lookupProps.setDeployMBeans(true);
										lookupProps.setMletProps(props);
									}
									else if(lookupData.equals("VERSION")){
										Properties props = getPropsFromNode(mlet);
										lookupProps.setVersionProps( props);
									}
								}
							}
							app.setLookUpObject(lookupProps);
						}
						else if(data.equals("DATA-COLLECTION")){
							NodeList categories = detail.getChildNodes();
							int count = categories.getLength();
							for (int k=0; k < count ; k++ ){
								Node category = categories.item(k);
								if (category.getNodeType() == Node.ELEMENT_NODE){
									String name  = category.getNodeName();
									// Each CATEGORY's ID is removed to become the category name,
									// and the remaining attributes are stored as category
									// properties. processCategoryElement returns three items in a
									// fixed order, so removing index 0 three times yields the
									// mapping, the parameter list and the thresholds in that
									// order.
									if(name.equals("CATEGORY")){
										Properties props = getPropsFromNode(category);
										String categoryName = (String) props.remove("ID");
										app.setCategoryProps(categoryName, props);
										ArrayList parsedData = processCategoryElement(category);
										app.setParamMapping(categoryName, (Properties)parsedData.remove(0));
										app.setMBeanParams(categoryName, (ArrayList)parsedData.remove(0));
										app.setParamThreshold(categoryName, (Properties)parsedData.remove(0));
									}
								}
							}
						}
						// Runs once per element child and stores the same object each time. An
						// APPLICATION with no element children is therefore never added to the
						// map.
						applicationData.put(appName, app);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Copies every attribute of an element into a Properties object, keyed by attribute name.
	 * Callers pass only element nodes, whose attribute map is never null.
	 */
	private final Properties getPropsFromNode(Node node){
		NamedNodeMap attributes = node.getAttributes();
		int attributesCount = attributes.getLength();
		Properties props = new Properties();
		for (int i = 0; i < attributesCount ; i++ ) {
			Node attribute = attributes.item(i);
			if(attribute.getNodeType() == Node.ATTRIBUTE_NODE){
				props.setProperty( attribute.getNodeName() , attribute.getNodeValue());
			}
		}
		return props;
	}

	/**
	 * Reads every element child, whatever its tag, for NAME, ID and THRESHOLD. A child without
	 * NAME is ignored entirely. For example, a child with ID="HeapUsed", NAME="heap" and
	 * THRESHOLD="5" adds HeapUsed to the ordered list, maps HeapUsed to heap, and maps heap to 5.
	 */
	private final ArrayList processCategoryElement(Node node){
		ArrayList dataCollectionParams = new ArrayList();
		ArrayList MBeanParams = new ArrayList();
		Properties paramMappings = new Properties();
		Properties thresholdProps = new Properties();
		NodeList params = node.getChildNodes();
		int paramsCount = params.getLength();
		for(int j = 0; j < paramsCount; j++){
			Node paramDetail = params.item(j);
			if (paramDetail.getNodeType() == Node.ELEMENT_NODE){
				Properties props = getPropsFromNode(paramDetail);
				String Name = props.getProperty("NAME");
				String MBeanParam = props.getProperty("ID");
				String threshold = props.getProperty("THRESHOLD");
				if(Name != null) {
					// A duplicated ID appears twice in the ordered list, but the mapping keeps
					// only the last NAME given for it.
					if(MBeanParam != null)
					{
						MBeanParams.add(MBeanParam);
						paramMappings.setProperty(MBeanParam,Name);
					}
					if(threshold != null)
					{
						thresholdProps.setProperty(Name,threshold);
					}
				}
			}
		}
		// The order of these three adds is the contract with parse, which removes them
		// positionally.
		dataCollectionParams.add(paramMappings);
		dataCollectionParams.add(MBeanParams);
		dataCollectionParams.add(thresholdProps);
		return dataCollectionParams;
	}

	/**
	 * Returns null when no APPLICATION with that ID has been parsed.
	 */
	public ApplicationConfig getApplicationConfig(String appName)
	{
		return (ApplicationConfig)applicationData.get(appName);
	}

	/**
	 * Joins CollectData, AM_ManagedObject and InetService on the resource name and uses only the
	 * first matching row. Credentials and poll interval are always copied into the result. With no
	 * row, the result carries dcsuccessful=false and no message. Any exception, including one
	 * thrown by the Properties overload, is turned into message and dcsuccessful=false.
	 */
	public Properties configureResource(int resourceID,String username,String password,String pollInterval){
		String resourcedetailsquery = "Select AM_ManagedObject.RESOURCENAME,TYPE,componentname,protocolversion,InetService.TARGETNAME,PORTNO from CollectData,AM_ManagedObject,InetService where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.RESOURCEID="+resourceID;
		Properties resourceDetails = new Properties();
		try
		{
			log.info("Suspecting for a thread problem ..............sleeping here for 5 seconds ");
			// Every call blocks the calling thread for five seconds before the database is read.
			Thread.sleep(5000);
			ArrayList rows = getRows(resourcedetailsquery);
			log.info("Arrray List///////////////////// : "+rows);
			log.info("Arrray List Size //////////////: "+rows.size());
			resourceDetails.setProperty("userName",username);
			resourceDetails.setProperty("passWord",password);
			resourceDetails.setProperty("pollInterval",pollInterval);
			if(rows.size()>0)
			{
				// getRows returns every column as a String in SELECT order: name, type, component,
				// protocol version, target, port. The indexes below must follow that order.
				ArrayList row = (ArrayList)rows.get(0);
				String resourcename = (String)row.get(0);
				String type = (String)row.get(1);
				String componentname = (String)row.get(2);
				String protocolversion = (String)row.get(3);
				String targetname = (String)row.get(4);
				String port = (String)row.get(5);
				resourceDetails.setProperty("resourceid",String.valueOf(resourceID));
				resourceDetails.setProperty("resourceName",resourcename);
				resourceDetails.setProperty("resourceType",type);
				resourceDetails.setProperty("componentName",componentname);
				resourceDetails.setProperty("clientType",protocolversion);
				resourceDetails.setProperty("targetName",targetname);
				resourceDetails.setProperty("port",port);

				// Only JBOSS-server resources read the SSL flag from AM_JBOSS_AUTHINFO. A missing
				// row, or any other resource type, records the string false.
				if(type.equals("JBOSS-server"))
				{
					ArrayList sslinfo = getRows("select sslenabled from AM_JBOSS_AUTHINFO where resourceid="+resourceID);

					if(sslinfo.size() > 0 )
					{
						sslinfo = (ArrayList)sslinfo.get(0);
						String sslenabled = (String) sslinfo.get(0);
						resourceDetails.setProperty("sslenabled",sslenabled);
					}
					else
					{
						resourceDetails.setProperty("sslenabled","false");
					}
				}
				else
				{
					resourceDetails.setProperty("sslenabled","false");
				}

				// Status polling is switched on before the agent lookup, so it stays enabled even
				// when the lookup later fails.
				enableStatusPolling(resourceID, pollInterval, resourcename);
				return configureResource(resourceDetails);
			}
			else
			{
				resourceDetails.setProperty("dcsuccessful","false");
				return resourceDetails;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			String message = ex.toString();
			ex.printStackTrace();
			resourceDetails.setProperty("message", message);
			resourceDetails.setProperty("dcsuccessful",	"false");
			return resourceDetails;
		}
	}

	/**
	 * Changes the topology object only when its status polling is off. It then sets the poll
	 * interval, tester and poller class, attaches attribute IDs and RESID as user properties, and
	 * saves the object. It returns silently when no topology object has that name, and only logs
	 * when polling is already on, leaving the existing interval unchanged.
	 */
	public static void enableStatusPolling(int resource,String pollinterval,String resourceName){
		String query = null;
		// The returned pool is not kept; the static AMConnectionPool query methods below are
		// called directly.
		AMConnectionPool.getInstance();
		try{
			TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			ManagedObject mo = tapi.getByName(resourceName);
			if(mo == null){
				return;
			}
			if(!(mo.getStatusPollEnabled())){
				mo.setStatusPollEnabled(true);
				// A non-numeric interval throws here and is caught by the outer handler before
				// updateObject runs, so nothing is saved.
				mo.setPollInterval(Integer.parseInt(pollinterval));
				mo.setTester("usertest");
				mo.setUClass("com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller");
				ResultSet result = null;
				// Each lookup uses the object's type and a fixed attribute name. A missing
				// AM_ATTRIBUTES row leaves that user property unset. A failure in one query skips
				// the remaining lookups, but RESID is still set and the object is still saved.
				try {
					query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+mo.getType()+"' and ATTRIBUTE='responseTime'";
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next()){
						mo.setUserProperty("RESPONSETIMEID",result.getInt(1)+"");
					}
					result.close();
					query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+mo.getType()+"' and ATTRIBUTE='Health'";
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next()){
						mo.setUserProperty("HEALTHID",result.getInt(1)+"");
					}
					result.close();
					query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+mo.getType()+"' and ATTRIBUTE='Availability'";
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next()){
						mo.setUserProperty("AVAILABILITYID",result.getInt(1)+"");
					}
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
				finally
				{
					try{
						// The first two result sets are closed inline; this closes the last one,
						// or the one that was open when a query failed.
						AMConnectionPool.closeStatement(result);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				mo.setUserProperty("RESID",resource+"");
				if(tapi != null) {
					try
					{
						tapi.updateObject(mo, true, false);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else{
				log.info("Status polling already enabled for this resource "+resourceName);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Reuses the MBeanServer already cached for the resource unless AMDataCollector reports it as
	 * anonymous, in which case a fresh lookup is forced. Errors inside the lookup and deployment
	 * block are caught here and reported only through errMsg in resourceDetails. The caller's
	 * success path therefore runs whenever nothing escapes this method.
	 */
	private void lookupAndRegisterAgent(Properties resourceDetails) throws Exception
	{
		String resourceName = null;
		String resourceType = null;
		String clientType = null;
		resourceName = resourceDetails.getProperty("resourceName");
		resourceType = resourceDetails.getProperty("resourceType");
		clientType = resourceDetails.getProperty("clientType");
		// Any version text containing "WebLogic Server 9", for example "WebLogic Server 9.2 MP1",
		// is reduced to the key WLS_9_0, which the config uses for its thin-jar location and MLet
		// URL.
		if((clientType != null) && (clientType.indexOf("WebLogic Server 9") != -1)){
			clientType = "WLS_9_0";
		}
		int resourceid =-1;
		MBeanServer server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
		try
		{
			// A missing or non-numeric resourceid, or any failure in the anonymity check, is
			// ignored and keeps the cached server.
			resourceid = Integer.parseInt(resourceDetails.getProperty("resourceid"));
			AMDataCollector amd = new AMDataCollector();
			boolean anon = amd.isAnonymous(resourceid);
			if(anon)
			{
				server = null;
			}
		}
		catch(Exception exc){
		}

		if(server == null){
			String url = null;
			MBeanServerLookUp obj = null;
			Properties props = new Properties();
			try{
				ApplicationConfig appConfig = getApplicationConfig(resourceType);
				obj = appConfig.getLookUpObject();
				String jarLocation = obj.getThinJarLocation(clientType);
				Properties lookupProps = new Properties();
				lookupProps.setProperty( "version", clientType);
				lookupProps.setProperty( "resourceName", resourceName);
				lookupProps.setProperty( "jarLocation", jarLocation);
				lookupProps.setProperty( "userName", resourceDetails.getProperty("userName"));
				lookupProps.setProperty( "password", resourceDetails.getProperty("passWord"));
				lookupProps.setProperty( "port", resourceDetails.getProperty("port"));
				lookupProps.setProperty( "targetName", resourceDetails.getProperty("targetName"));
				String sslenabled = "false";
				if(resourceDetails.getProperty("sslenabled") != null )
				{
					sslenabled = resourceDetails.getProperty("sslenabled");
				}
				lookupProps.setProperty( "sslenabled", sslenabled );

				// lookUp reports some failures by putting an exception entry into lookupProps
				// instead of throwing, which is why the property is read back right after the
				// call.
				AMMBeanServerCacheHandler.getInstance().lookUp(clientType, lookupProps);
				String exception = lookupProps.getProperty("exception");
				System.out.println("Exception during lookup==>"+exception);
				// For an anonymous user, the error is set in errMsg and also written straight to
				// AM_RESOURCECONFIG. Processing then continues into MLet deployment.
				if(exception != null && exception.equals("anonymous_user")){
					resourceDetails.setProperty("errMsg","Anonymous user permission denied");
					String id = resourceDetails.getProperty("resourceid");
					try
					{
						String query = "update AM_RESOURCECONFIG set errormsg='Anonymous user permission denied' where resourceid="+id;
						AMConnectionPool.getInstance();
						AMConnectionPool.executeUpdateStmt(query);
						System.out.println("Anonymous user permission denied Exception. Updated the db properly");
					}
					catch(Exception exc)
					{
						System.out.println("Anonymous user permission denied Exception. Problem in updating the db value.");
					}
				}


				// createMLetUrl returns two strings: the first is the URL given to deployMBeans,
				// the second is the value later passed to deleteMLetFile and used as the path when
				// redeploying. url is assigned before deployMBeans so the catch block can use it;
				// if the failure came earlier, url is still null.
				if(obj.needToDeployMBeans() && !"WLS_12_0".equals(clientType)){ // WebLogic 12 is read over JMX by WLS12DataCollector
					props.setProperty( "resourceName", resourceName);
					String[] mletUrl = obj.createMLetUrl(clientType);
					url=  mletUrl[1];
					props.setProperty("version",clientType);
					props.setProperty("mletUrl",mletUrl[0]);
					AMMBeanServerCacheHandler.getInstance().deployMBeans(props);
					obj.deleteMLetFile(url);
				}
			}
			catch(Exception exc){
				// agentDeployed becomes true only when a redeploy through another local address
				// succeeds, and that also suppresses printing the original exception.
				boolean agentDeployed = false;
				if ( exc.getMessage() != null ){
					// The failure kind is found by substring match on the exception message, so
					// these texts must match what the MBean server client puts in its messages.
					if(exc.getMessage().indexOf("javax.management.MBeanException: Exception thrown in operation getMBeansFromURL") != -1){
						agentDeployed = redeployAgentOnError(url,props,obj);
						if(!agentDeployed)
						{
							resourceDetails.setProperty("errMsg","MBeans Registration Problem");
						}
					}
					else if ( exc.getMessage().indexOf("weblogic.management.NoAccessRuntimeException") != -1 )
					{ 
					  resourceDetails.setProperty("errMsg","Access Restricted");
					}
				}

				try{
					// The MLet file is also deleted on the failure path. Any error here is printed
					// and ignored, including the case where obj or url was never set.
					obj.deleteMLetFile(url);
				}
				catch(Exception exca){
					System.out.println("Mlet file deletion problem");
					exca.printStackTrace();
				}
				if(!agentDeployed){
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts from dcsuccessful=false and "DC Not Started". It tries the agent lookup, reconciles
	 * errMsg, runs type-specific discovery and schedules collection when the lookup did not throw
	 * or a server is cached. pollInterval is parsed before anything else, so a non-numeric value
	 * throws to the caller.
	 */
	public Properties configureResource(Properties resourceDetails) throws JBossConnectException{
		   String resourceName = null;
		   String resourceType = null;
		   String componentName = null;
		   int pollInterval = 0;
		   String dcClass = "com.adventnet.appmanager.server.framework.datacollection.AMDataCollector";
		   resourceName = resourceDetails.getProperty("resourceName");
		   resourceType = resourceDetails.getProperty("resourceType");
		   componentName = resourceDetails.getProperty("componentName");
		   pollInterval = Integer.parseInt(resourceDetails.getProperty("pollInterval"));
		   boolean startDatacollection = false;

		   String message = "DC Not Started";
		   Properties returnProps = new Properties();
		   returnProps.setProperty("dcsuccessful", new Boolean(startDatacollection).toString());
		   returnProps.setProperty("message", message);
		   String resourceid = resourceDetails.getProperty("resourceid");
		   try{
			   lookupAndRegisterAgent(resourceDetails);
			   message = "DataCollection started";
			   startDatacollection = true;
		   }
		   	catch(JBossConnectException ine){
			   	log.info("JBoss Connect Exception");
				// The JBoss failure is reported by the message of the wrapped target exception,
				// falling back to its toString when the message is null.
				Throwable e = ine.getTargetException();
				message = e.getMessage();
				if(message == null)
				{
					message = e.toString();
				}
			}
			catch(Exception ex){
				message = ex.getMessage();
				if(message == null){
					message = ex.toString();
				}
				log.info("Exception while connecting to JBoss",ex);
				ex.printStackTrace();
			}

		// Read after the lookup, so a server cached by this lookup allows scheduling below even
		// when startDatacollection is false.
		MBeanServer server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource( resourceName );
		// errMsg is overwritten with message unless it already holds one of the three texts set by
		// lookupAndRegisterAgent. For example, a null errMsg after a successful lookup stays null;
		// a null errMsg after a failed lookup becomes the exception message; any other earlier
		// text is replaced by message.
		if((resourceDetails.getProperty("errMsg")==null && !startDatacollection) || (resourceDetails.getProperty("errMsg")!=null && !resourceDetails.getProperty("errMsg").equals("Anonymous user permission denied") && !resourceDetails.getProperty("errMsg").equals("MBeans Registration Problem") && !resourceDetails.getProperty("errMsg").equals("Access Restricted")))
		{
			resourceDetails.setProperty("errMsg",message);
		}
		if(resourceType.equals("WEBLOGIC-server") || resourceType.equals("WEBLOGIC-Integration")){

			boolean datacollection_status = false;
			if(resourceType.equals("WEBLOGIC-Integration"))
			{
				// WebLogic Integration resources collect WLI statistics once here, before the
				// component discovery that both WebLogic types share.
				getWLIStatistics(resourceName,Integer.parseInt(resourceid),pollInterval);
			}
			datacollection_status = "WLS_12_0".equals(resourceDetails.getProperty("clientType")) ? new WLS12DataCollectionHandler().checkForWeblogicDeployedComponents(resourceName) : checkForWeblogicDeployedComponents(resourceName);
			if(datacollection_status)
			{
				String errMsg = resourceDetails.getProperty("errMsg");
				// A null errMsg may already have been stored by prepareWithValues as the
				// four-letter text "null", so both forms count as no error and get the success
				// text.
				if(errMsg == null || errMsg.equalsIgnoreCase("null"))
					resourceDetails.setProperty("errMsg","Data Collection Successfull");
			}
			updateResourceConfig(resourceDetails);

			// A resource with no parent mapping is linked under parent -1. Insert failures are
			// ignored.
			ArrayList rows = getRows("select * from AM_PARENTCHILDMAPPER where childid="+resourceid);

			if(rows.size() == 0)
			{
				try
				{					
					DBUtil.insertParentChildMapper(-1,Integer.parseInt(resourceid));
				}
				catch(Throwable th)
				{}
			}
		}

		if(resourceType.equals("JBOSS-server")){
			try{
				// The agent is deployed first because initialiseStaticDetails calls operations on
				// it. A java.rmi ConnectException changes only the message returned to the caller.
				// The resource config is written afterwards whether or not this block failed.
				registerAgentInJBoss(AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName));
				initialiseStaticDetails(resourceName,resourceDetails.getProperty("resourceid"));

			}
			catch(Exception ce)
			{
				if(ce instanceof ConnectException)
				{
						log.info("JBoss Connect Exception");
						message = "jndi not bound";
				}

			}

			updateResourceConfig(resourceDetails);
		}

		if(resourceType.equals("WEBLOGIC-server")){

		}
		   // Marks CollectData active with the new interval and reuses the stored CollectData when
		   // the API can return one, otherwise a new object. It then sets DCSTARTED=2, which
		   // getDataCollectionStatus reads back, and schedules collection immediately.
		   if(startDatacollection || server != null) {
			updateCollectData(resourceName,componentName,pollInterval,true);
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
			CollectData data = new CollectData() ;
			try{
				data = api.getCollectData(resourceName,componentName);
			}
			catch(Exception e){
			}
			data.setResourceType(resourceType);
			data.setResourceName(resourceName);
			data.setComponentName(componentName);
			data.setPollInterval(pollInterval);
			data.setDcClass(dcClass);

			try
			{
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID="+resourceDetails.getProperty("resourceid"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
			ins.scheduleDataCollection(data,true);

			returnProps.setProperty("dcsuccessful", "true");
			returnProps.setProperty("message", message);
		}
		else{
			returnProps.setProperty("dcsuccessful", "false");
			returnProps.setProperty("message", message);
		}
		return returnProps;
	}

	/**
	 * Acts only when immediate is true. The scheduled-task key is the resource name, a tab and the
	 * component name, for example "Srv1_WEBLOGIC-server_7002\tWLS". A new key is handed to
	 * ApplnDataCollectionHandler. For a key already present, the old task is removed from the
	 * DataCollection scheduler, flagged to stop and dropped from the list, and a replacement
	 * PerformDataCollection is built from the same name, component and interval.
	 */
	public static void scheduleDataCollection(CollectData data, boolean immediate)
	{
		if ( immediate ) {

			boolean alreadyscheduled = com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection.getScheduledList().
                                                        contains(data.getResourceName() +"\t"+data.getComponentName());


			if(!alreadyscheduled)
			{
			  ApplnDataCollectionHandler  dcHandler = ApplnDataCollectionHandler.getInstance();
			  dcHandler.scheduleDataCollection(data, true);
			}
			else
			{
				Hashtable h = com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection.getScheduledTasks();
				PerformDataCollection p = (PerformDataCollection)h.get(data.getResourceName() +"\t"+data.getComponentName());
                Scheduler s = Scheduler.getScheduler("DataCollection");
				// If no scheduler named DataCollection exists, an already scheduled task is left
				// untouched.
				if(s != null)
				{
					s.removeTask(p);
					p.stopMonitoring = true;

					com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection.getScheduledList().
                      remove(data.getResourceName() +"\t"+data.getComponentName());
					PerformDataCollection ptask = new PerformDataCollection(data.getResourceName(), data.getComponentName(),data.getPollInterval(),true);

				}
			}
		}
	}

	/**
	 * For each server reported for a cluster, adds it to topology as a WebLogic server, links it
	 * under clusterid, looks up its agent, records its config, discovers its components and
	 * schedules collection. The entry that matches the resource's own target and port is only
	 * mapped under the cluster. A failure for one server is printed and the loop moves to the
	 * next.
	 */
	private void discoverAndDatacollect(int clusterid,ArrayList details,Properties resourceDetails){
		String componentName="WLS";
		String resourceType = "WEBLOGIC-server";
		String targetName = resourceDetails.getProperty("targetName");
		String portNo = resourceDetails.getProperty("port");
		String username = resourceDetails.getProperty("userName");
		String password = resourceDetails.getProperty("passWord");
		String pollInterval = resourceDetails.getProperty("pollInterval");
		String netmask = resourceDetails.getProperty("netmask");
		int resourceid = Integer.parseInt(resourceDetails.getProperty("resourceid"));
		ResultSet set = null;
		if(netmask == null){
			netmask = "255.255.255.0";
		}
		int noofserver = details.size();
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		TopoAPI topoApi = NmsWrapperUtil.getTopoAPI();
		int id = -1;
		for(int i=0;i<noofserver;i++){
			Properties serverprops =(Properties) details.get(i);
			try {
				String version = serverprops.getProperty("version");
				String host = serverprops.getProperty("host");
				String ip = host.substring((host.indexOf("/")+1),host.length());
				host = host.substring(0,host.indexOf("/"));
				String port = serverprops.getProperty("port");
				// The resource itself is recognised when its targetName contains this host name
				// and the ports are equal as strings.
				if(!((targetName.indexOf(host) != -1) && (port.equals(portNo)))){
					String ifName = getIfcName(ip,netmask);
					if(ifName == null){
						// When getIfcName gives null, the interface name falls back to "IF-" plus
						// the host, so the resource name becomes for example
						// "IF-srv1_WEBLOGIC-server_7002".
						ifName = "IF-"+host;
					}

					InetService obj = new InetService();
					String resourcename = ifName+"_"+resourceType+"_"+port;
					obj.setName(resourcename);
					obj.setUserProperty("fromhostdiscovery","true");
					Properties moprops = new Properties();
					moprops.setProperty("interfaceName",ifName);
					moprops.setProperty("targetName",host);
					moprops.setProperty("targetAddress",ip);
					moprops.setProperty("portNo",port);
					moprops.setProperty("type","WEBLOGIC-server");
					if(version != null && version.indexOf("WebLogic Server 9") != -1){
						version = "WLS_9_0";
					}
					moprops.setProperty("protocolVersion",version);
					moprops.setProperty("pollInterval",pollInterval);
					moprops.setProperty("displayName",resourcename);
					moprops.setProperty("tester","usertest");
					moprops.setProperty("uClass","com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller");
					obj.setProperties(moprops);
					topoApi.addObject(obj);
					// A 500 ms pause comes before the AM_ManagedObject lookup. If the row is still
					// absent afterwards, the else branch only closes the result and this server is
					// skipped.
					Thread.sleep(500);

					// moprops is reused as the resourceDetails argument for lookupAndRegisterAgent
					// and updateResourceConfig, so it gets the keys those methods read:
					// resourceName, resourceType, clientType, userName, passWord, port and
					// targetName.
					if(host != null && !host.trim().equals("")){
						moprops.setProperty("targetName",host);
					}
					else{
						moprops.setProperty("targetName",ip);
					}
					moprops.setProperty("componentName",componentName);
					moprops.setProperty("resourceName",resourcename);
					moprops.setProperty("userName",username);
					moprops.setProperty("passWord",password);
					moprops.setProperty("port",port);
					moprops.setProperty("resourceType","WEBLOGIC-server");
					moprops.setProperty("clientType",version);
					moprops.setProperty("PortNumber",port);
					moprops.setProperty("ipAddress",ip);

					String idquery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE=?";
					set = queryWithValues(idquery, new String[]{resourcename, resourceType});
					if(set.next()){
						id = set.getInt("RESOURCEID");
						closeResultSet(set);
						try
						{
							DBUtil.insertParentChildMapper(clusterid,id);
						}
						catch(Exception ee)
						{}
						
						attributesAdder.addDependentAttributes(clusterid,id);
						attributesAdder.addInterDependentAttributes(id);

						// The cluster's rules for attributes 250 and 251 get ANYCONDITIONVALUE=-1
						// each time a member is added.
						AMConnectionPool.executeUpdateStmt("update AM_RCARULESMAPPER set ANYCONDITIONVALUE=-1 where RESOURCEID="+clusterid+" and ATTRIBUTE=250");
						AMConnectionPool.executeUpdateStmt("update AM_RCARULESMAPPER set ANYCONDITIONVALUE=-1 where RESOURCEID="+clusterid+" and ATTRIBUTE=251");

						enableStatusPolling(id, pollInterval, resourcename);
						String errmsg = "OK";
						boolean startdc = false;

						try
						{
							lookupAndRegisterAgent(moprops);
							startdc = true;
						}
						catch(Exception exp)
						{
							exp.printStackTrace();
							errmsg = exp.getMessage();
						}

						// resourceid and errMsg are set after the lookup. errMsg is "OK" on
						// success or the exception message, which may be null and then becomes the
						// text "null" in the database.
						moprops.setProperty("resourceid",String.valueOf(id));
						moprops.setProperty("errMsg",errmsg);
						updateResourceConfig(moprops);
						checkForWeblogicDeployedComponents(resourcename);						
						if(startdc)
						{
							updateCollectData(resourcename,componentName,Integer.parseInt(pollInterval),true);
							ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
							// If getCollectData throws, or returns an object that is not an
							// AMAdvancedResourceConfig, the empty catch keeps the new object,
							// which is then fully filled from local values.
							AMAdvancedResourceConfig data = new AMAdvancedResourceConfig() ;
							try{
								data = (AMAdvancedResourceConfig)api.getCollectData(resourcename,componentName);
							}
							catch(Exception e){
							}
							data.setResourceType(resourceType);
							data.setResourceName(resourcename);
							data.setComponentName(componentName);
							data.setPollInterval(Integer.parseInt(pollInterval));
							data.setDcClass("com.adventnet.appmanager.server.framework.datacollection.AMDataCollector");
							data.setDcStarted(2);

							ApplnDataCollectionHandler dcHandler = ApplnDataCollectionHandler.getInstance();
							AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
						    ins.scheduleDataCollection(data,true);

							try
							{
								String query = "update AM_ManagedObject set DCSTARTED=2 where resourceid="+id;
								AMConnectionPool.executeUpdateStmt(query);
							}
							catch(Exception exc)
							{
								exc.printStackTrace();
							}
						}
					}
					else
					{
						closeResultSet(set);
					}
				}
				else
				{
					// this is the already monitored server itself; only map it under the cluster
					try
					{
						DBUtil.insertParentChildMapper(clusterid,resourceid);
					}
					catch(Exception ee)
					{}
					attributesAdder.addDependentAttributes(clusterid,resourceid);
					attributesAdder.addInterDependentAttributes(resourceid);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the interface name for an address, adding a topology node first when the address is
	 * unknown. After adding, it waits 1.5 s and then re-checks up to 20 times, 1.5 s apart, so a
	 * node that never appears costs about 31.5 s. Any exception, including a missing interface,
	 * returns null.
	 */
	public String getIfcName(String hostIp,String netmask){
		String checkalreadyexists = null;
		TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		IpAddress interfacename =null;
		String ifname = null;
		try{
			checkalreadyexists = tapi.getNodeNameByIP(hostIp);
			if(checkalreadyexists == null){
				com.adventnet.nms.topodb.Node node = new com.adventnet.nms.topodb.Node(hostIp,netmask);
				try
				{
					  // A failed addNode is printed and the polling below still runs.
					  tapi.addNode(node, false, false, false);
				}
				catch( Exception e )
				{
					e.printStackTrace();;
				}
				Thread.sleep(1500);
				int attempts = 0;
				while(checkalreadyexists == null && attempts++ < 20){
					checkalreadyexists = tapi.getNodeNameByIP(hostIp);
					if(checkalreadyexists == null){
						Thread.sleep(1500);
					}
				}
				interfacename = tapi.getInterface(hostIp);
				ifname = interfacename.getName();
			}
			else{
				interfacename = tapi.getInterface(hostIp);
				ifname = interfacename.getName();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return ifname;
	}

	/**
	 * Returns false when no MBeanServer is cached for the resource or when any step throws; true
	 * after a full pass. It reads component lists from the agent's WLSDCMBean and inserts new web
	 * apps, servlets, EJBs, JDBC and thread pools, JMS servers and SAF agents. It deletes
	 * previously recorded components the server no longer reports, refreshes server details, and
	 * creates the default stats-disable row the first time.
	 */
	public boolean checkForWeblogicDeployedComponents(String resourceName)
	{
		MBeanServer server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource( resourceName );
		boolean datacollection_status = false;
		if ( server == null ) {
			return datacollection_status;
		}
		try {
			// getIDForResource gives 0 when the name is unknown, so queries below then use
			// resource ID 0.
			int resourceId = getIDForResource(resourceName);
			String[] argu = new String[0];
			String[] types = new String[0];
			ObjectName oname = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			ArrayList applicationArrList = (ArrayList) server.getAttribute(oname,"WebApps");
			int size= 0;
			size = applicationArrList.size();

			// Snapshot of every recorded non-Servlet identifier for the resource. Each identifier
			// the server still reports is removed in the finally blocks, and whatever is left
			// afterwards counts as removed from the server.
			ArrayList currentlist = getCurrentMbeansList(resourceId,"WEBAPP");
			for(int i=0;i<size;i++)
			{
				String objectName = "";
				try
				{
					Properties applicationProps= (Properties)applicationArrList.get(i);
					String webAppName = applicationProps.getProperty("webAppName");

				    objectName = applicationProps.getProperty("ObjectName");
					// Only web apps carrying parent EAR data are inserted. One without it is still
					// removed from currentlist, so its existing rows are kept.
					Properties earData = (Properties)applicationProps.remove("parent");
					if(earData != null)
					{
						String parentName = earData.getProperty("parentName");
						String parentType = earData.getProperty("parentType");
						// checkAndInsertIntoAM_MO returns the new or existing WAR ID and -1 only
						// when it fails. insertSevletDetails therefore handles both new and known
						// web apps, and checkAndRemoveServlet runs only in the -1 case.
						int webappid = checkAndInsertIntoAM_MO(resourceId,parentName,webAppName,objectName,"WEBAPP","WEBAPP",null,parentType,null);
						ArrayList servletData = (ArrayList)applicationProps.remove("Servlets");
						Hashtable dbservlets = getCurrentServletList(resourceId,parentName,webAppName,objectName);

						if(webappid != -1)
						{
							insertSevletDetails(resourceId,webappid,webAppName,servletData,true);

						}
						else
						{
							checkAndRemoveServlet(servletData,dbservlets);	
						}
					}	
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
				  // Removing in finally means a web app that failed to process is not later
				  // treated as removed from the server.
				  currentlist.remove(objectName);
				}
			}

			 oname = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			  applicationArrList=(ArrayList) server.getAttribute(oname,"EJBApps");
			  size = applicationArrList.size();

			  // This loop has no catch. One failing EJB ends the whole method through the outer
			  // catch, skipping the remaining sections and returning false.
			  for(int i=0;i<size;i++)
			  {
				  String objectName = "";
				  try
				  {
					  Properties applicationProps= (Properties)applicationArrList.get(i);
					  String ejbName = (String)applicationProps.getProperty("ejbName");
					  String ejbType = (String)applicationProps.getProperty("ejbType");
					  objectName = applicationProps.getProperty("ObjectName");
					  String jarName = (String)applicationProps.getProperty("jarName");
					  String earName = (String)applicationProps.getProperty("earName");
					  String parentType = (String)applicationProps.getProperty("parentType");
					  checkAndInsertIntoAM_MO(resourceId,earName,ejbName,objectName,"EJB","EJB",jarName,parentType,ejbType);
				  }
				  finally
				  {
				  currentlist.remove(objectName);
				  }
			  }

			  oname = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			  applicationArrList=(ArrayList) server.getAttribute(oname,"JDBCPools");
			  size = applicationArrList.size();

			  for(int i=0;i<size;i++)
			  {
				String objectName = "";
				   try
				   {
					  Properties applicationProps= (Properties)applicationArrList.get(i);
					  String poolName = (String)applicationProps.getProperty("poolName");
					  objectName = applicationProps.getProperty("poolObjectName");
					  // JDBC and thread pools are identified by poolObjectName, which becomes
					  // their AM_DataCollectionConfig identifier and is removed from currentlist.
					  checkAndInsertIntoAM_MO_WLS_JDBC(resourceId,poolName,objectName,"JDBC");
				   }
				   finally
					{
					  currentlist.remove(objectName);
                      System.out.println("JDBCOBJECTNAME "+objectName);
					}
			  }

			  oname = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			  applicationArrList=(ArrayList) server.getAttribute(oname,"ThreadPools");
			  size = applicationArrList.size();

			  for(int i=0;i<size;i++)
			  {
				String objectName = "";
				   try
				   {
					  Properties applicationProps= (Properties)applicationArrList.get(i);
					  String poolName = (String)applicationProps.getProperty("poolName");
					  objectName = applicationProps.getProperty("poolObjectName");
					  checkAndInsertIntoAM_MO_WLS_JDBC(resourceId,poolName,objectName,"THREAD");
				   }
				   finally
					{
					  currentlist.remove(objectName);
                      System.out.println("JDBCOBJECTNAME "+objectName);
					}
			  }

			  // delete the entries of MBeans that are no longer deployed
			 if(currentlist.size() > 0)
			 {
				deleteWLSRemovedMBeanObjects(resourceId,currentlist);
			 }

			  // oname still names WLSDCMBean. JMS servers and SAF agents come as plain names and
			  // get no AM_DataCollectionConfig rows, so the stale-component deletion above never
			  // touches them.
			  applicationArrList=(ArrayList) server.getAttribute(oname,"JMSServers");
			  for(int i=0;i<applicationArrList.size();i++)
			  {
			    String servername = (String)applicationArrList.get(i);
			    checkAndInsertIntoAM_MO_WLS_JMS_SAF(resourceId,servername,"JMS");
			  }

			System.out.println("JMSSERVERS===>" +applicationArrList);

			  applicationArrList=(ArrayList) server.getAttribute(oname,"SAFAgents");
			  for(int i=0;i<applicationArrList.size();i++)
			  {
			    String servername = (String)applicationArrList.get(i);
			    checkAndInsertIntoAM_MO_WLS_JMS_SAF(resourceId,servername,"SAF");
			  }

			System.out.println("SAFAGENTS===>" +applicationArrList);

			getServerStaticDetails(server,resourceId);	

			// The stats-disable row (resourceId,1,0,0) is written once per resource. Only at that
			// moment is the resource ID also added to AMDataCollector's static servlet and EJB
			// lists.
			ResultSet rs = AMConnectionPool.executeQueryStmt("select * from AM_WLS_DISABLE_STATS where RESOURCEID="+resourceId);
			if(!rs.next()){
			    String disableQry = "insert into AM_WLS_DISABLE_STATS values("+resourceId+",1,0,0)";
			    AMConnectionPool.executeUpdateStmt(disableQry);
                AMDataCollector.disableServletlist.add(String.valueOf(resourceId));
				AMDataCollector.disableEjblist.add(String.valueOf(resourceId));
			}
			AMConnectionPool.closeStatement(rs);
			datacollection_status = true;

		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return datacollection_status;
	}

	/**
	 * Reads ServerStaticDetails from the agent and upserts AM_WLS_ServerDetails keyed by RESID.
	 * The version is shortened by checkversionname when possible, otherwise stored as reported. A
	 * missing WeblogicVersion makes checkversionname throw, so nothing is written.
	 */
	public static void getServerStaticDetails(MBeanServer server,int resourceId)
	{
		String[] argu = new String[0];
		String[] types = new String[0];
		StringBuffer tempversion = null;
		ResultSet set = null;
		Properties serverDetails = new Properties();
		try
		{
			ObjectName oname = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
            serverDetails = (Properties) server.getAttribute(oname,"ServerStaticDetails");
			String version = serverDetails.getProperty("WeblogicVersion");

			tempversion = checkversionname(version);

			String state = serverDetails.getProperty("State");
			String activationTime = serverDetails.getProperty("ActivationTime");
			String port = serverDetails.getProperty("ListenPort");
			String restarts = serverDetails.getProperty("RestartsTotalCount");

			String query = "select * from AM_WLS_ServerDetails where RESID="+resourceId;
			AMConnectionPool.getInstance();
			set = AMConnectionPool.executeQueryStmt(query);
			String versionValue = (tempversion == null) ? version : tempversion.toString();
			if(set.next())
			{
				query = "update AM_WLS_ServerDetails set VERSION=?, STATE=?, ACTIVATIONTIME=?, PORT=?, RESTARTS=? where RESID="+resourceId;
			}
			else
			{
				query = "insert into AM_WLS_ServerDetails values("+resourceId+",?,?,?,?,?)";
			}
			// The bound values are version, state, activation time, port and restarts, in that
			// order, which matches both the update's SET list and the insert's columns after
			// RESID.
			updateWithValues(query, new String[]{versionValue, state, activationTime, port, restarts});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(set != null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
	}

	public static StringBuffer checkversionname(String tempversion){
		StringTokenizer st = new StringTokenizer(tempversion);
		int i = 0;
		String str = null;
		if(tempversion.startsWith("WebLogic Server")){
			StringBuffer sb = new StringBuffer("WebLogic Server");
			while(st.hasMoreTokens()){
				str = st.nextToken();
				if(i == 2){
					try{
						Double.parseDouble(str);
					}
					catch(NumberFormatException e){
						return null;
					}
					sb.append(" "+str);
				}
				else if(i == 3){
					break;
				}
				i++;
			}
			// After the loop str is the token at index 3 (the break) or the last token of a
			// shorter string, so only that token is checked for SP.
			if(str.startsWith("SP")){
				sb.append(" "+str);
			}
			return sb;                                                                      //No I18n
		}
		else{
			return null;
		}
	}

	/**
	 * Overload for the JBoss path, where servlets are always identified by their ObjectName.
	 */
	private final void insertSevletDetails(int resourceid,int webappid,String webappName,ArrayList data)
	{
		insertSevletDetails(resourceid,webappid,webappName,data,false);	

	}

	/**
	 * For each servlet map (Name, contextroot, servletname, ObjectName), looks for a servlet with
	 * that name under the WAR. A new one gets a SERVLET managed object, an AM_Servlet row, a
	 * collection identifier and a parent link to the WAR. An existing one only gets an identifier
	 * row if it has none. WebLogic identifiers take the form ":" + contextroot + ":" +
	 * servletname, for example ":/shop:Cart"; others use the ObjectName.
	 */
	final void insertSevletDetails(int resourceid,int webappid,String webappName,ArrayList data,boolean isWeblogicServlets)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		ResultSet set = null;
		int size = data.size();
		boolean weblogicServlets = isWeblogicServlets;
		String query = "select AM_Servlet.ID from AM_ManagedObject,AM_Servlet,AM_WAR where AM_Servlet.ID = "+
			"AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=? and AM_Servlet.PARENTID = "+
			"AM_WAR.WARID and AM_Servlet.PARENTID=?";
		PreparedStatement ps = null;
		try
		{
			// One prepared statement is reused for every servlet, with both parameters rebound
			// each time.
			ps = AMConnectionPool.getPreparedStatement(query);
			for(int i=0;i<size;i++)
			{
				try
				{
					Properties servletProps = (Properties)data.get(i);
					String name = servletProps.getProperty("Name");
					String contextroot = servletProps.getProperty("contextroot");
					String servletname = servletProps.getProperty("servletname");
					String objectName = servletProps.getProperty("ObjectName");
					// The flag is reset from the caller's value on each pass, so one servlet
					// without servletname does not switch later servlets to ObjectName
					// identifiers.
					isWeblogicServlets = weblogicServlets;
					if(servletname == null)
					{
						isWeblogicServlets = false;
					}
					ps.setString(1,name); 
					ps.setInt(2,webappid);
					set = AMConnectionPool.executeQuery(ps);
					if(!set.next())
					{
						AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
						AMManagedObject ammo = new AMManagedObject();
						ammo.setRESOURCENAME(name);
						ammo.setType("SERVLET");
						if(isWeblogicServlets)
						{						
						ammo.setDISPLAYNAME(servletname);
						ammo.setDESCRIPTION(servletname+" for "+servletname+" context");
						}
						else
						{
						ammo.setDISPLAYNAME(name);
						ammo.setDESCRIPTION("Servlet MO added in database");
						}
						dao.create(ammo);
						int id = ammo.getRESOURCEID();
						updateWithValues("insert into AM_Servlet values(" + id + "," + webappid + ",?)", new String[]{webappName});
						if(isWeblogicServlets)
						{
							updateWithValues("insert into AM_DataCollectionConfig values(" + id + "," + resourceid + ",?,'SERVLET')", new String[]{":"+contextroot+":"+servletname});
						}
						else
						{
							updateWithValues("insert into AM_DataCollectionConfig values(" + id + "," + resourceid + ",?,'SERVLET')", new String[]{objectName});
						} 
						long rel_id = DBUtil.insertParentChildMapper(webappid,id);
						// Besides the database insert, the equivalent parent-child insert
						// statement, with the relationship ID DBUtil returned, is passed to
						// EnterpriseUtil.addUpdateQueryToFile.
						EnterpriseUtil.addUpdateQueryToFile("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+rel_id+","+webappid+","+id+")");						
						attributesAdder.addInterDependentAttributes(id);
						attributesAdder.addDependentAttributes(webappid,id);
					}
					else
					{
						// The existing-row check is by COMPONENTID alone, so a config row under
						// any resource counts as present.
						String queryToCheckDataCollection = "select IDENTIFIER  from AM_DataCollectionConfig where COMPONENTID ="+set.getInt(1);
						System.out.println("queryToCheckDataCollection"+queryToCheckDataCollection);
						ResultSet set1 = AMConnectionPool.executeQueryStmt(queryToCheckDataCollection);
						if(!set1.next())
						{
							int id = set.getInt(1);
							if(isWeblogicServlets)
							{
								System.out.println("isWeblogicServlets insert into AM_DataCollectionConfig values(" + id + "," + resourceid + ",':"+contextroot+":"+servletname+"','SERVLET')");
								updateWithValues("insert into AM_DataCollectionConfig values(" + id + "," + resourceid + ",?,'SERVLET')", new String[]{":"+contextroot+":"+servletname});
							}
							else
							{
								System.out.println("jbossservlet===="+"insert into AM_DataCollectionConfig values(" + id + "," + resourceid + ",'"+objectName+"','SERVLET')");
								updateWithValues("insert into AM_DataCollectionConfig values(" + id + "," + resourceid + ",?,'SERVLET')", new String[]{objectName});
							}
						}
						set1.close();
					}
					// Closed on each pass. The finally block closes the last one again through
					// closeResultSet, which ignores errors.
					set.close();
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			try
			{
				if(ps != null){
					ps.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			closeResultSet(set);
		}
	}

	/**
	 * Returns the ID of the JMS or SAF child with this name and type under wlogicid, creating the
	 * managed object and its parent link when absent. Returns -1 on failure. No
	 * AM_DataCollectionConfig row is written for these children.
	 */
	public int checkAndInsertIntoAM_MO_WLS_JMS_SAF(int wlogicid,String servername,String type)
	{
		AMConnectionPool.getInstance();
		System.out.println("Calling checkAndInsertIntoAM_MO_WLS_JMS_SAF for ===>"+servername);
		int id = -1;
		try {
			String qry = "select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER  where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID = " + wlogicid + "  and AM_ManagedObject.RESOURCENAME=? and type=?";
			ResultSet rs = queryWithValues(qry, new String[]{servername, type});
			if(!rs.next()) {
				System.out.println("Trying to insert MO for JMS");
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(servername);
				ammo.setType(type);
				ammo.setDESCRIPTION(type + " MO added in database");
				ammo.setDISPLAYNAME(servername);
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				long rel_id = DBUtil.insertParentChildMapper(wlogicid,id);
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+rel_id+","+wlogicid+","+id+")");
				attributesAdder.addInterDependentAttributes(id);
				attributesAdder.addDependentAttributes(wlogicid,id);
			}
			else
			{
				System.out.println("JMS already present");
				id = rs.getInt("RESOURCEID");
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		return id;
	}

	/**
	 * Type must be JDBC or THREAD. Any other value leaves query null, so preparing it fails and
	 * the error is printed. A new pool gets a managed object, an AM_JDBC or AM_Thread row (ID,
	 * parent), a collection identifier of objectName and type, and a parent link. An existing pool
	 * gets only a missing identifier row.
	 */
	final void checkAndInsertIntoAM_MO_WLS_JDBC(int resourceId,String poolName,String objectName,String type)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		ResultSet set = null;
		String query  = null;
		if(type.equals("JDBC"))
		{
			query = "select AM_JDBC.ID from AM_ManagedObject,AM_JDBC where AM_JDBC.PARENTID = "+resourceId+" and AM_ManagedObject.RESOURCEID=AM_JDBC.ID and AM_ManagedObject.RESOURCENAME=?";
		}
		else if(type.equals("THREAD"))
		{
			query = "select AM_Thread.ID from AM_ManagedObject,AM_Thread where AM_Thread.PARENTID = "+resourceId+"  and AM_ManagedObject.RESOURCEID=AM_Thread.ID and AM_ManagedObject.RESOURCENAME=?";
		}
		try
		{
			set = queryWithValues(query, new String[]{poolName});
			if(!set.next())
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(poolName);
				if(type.equals("JDBC")){
					ammo.setType("JDBC");
					ammo.setDESCRIPTION("AMConnectionPool MO added in database");
				}
				else if(type.equals("THREAD")){
					ammo.setType("THREAD");
					ammo.setDESCRIPTION("ThreadPool MO added in database");
				}
				ammo.setDISPLAYNAME(poolName);
				
				
				dao.create(ammo);
				int id = ammo.getRESOURCEID();

				if(type.equals("JDBC"))
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_JDBC values(" + id + "," + resourceId+ ")");
				}
				else if(type.equals("THREAD"))
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_Thread values(" + id + "," + resourceId+ ")");
				}
				updateWithValues("insert into AM_DataCollectionConfig values(" + id + "," + resourceId + ",?,?)", new String[]{objectName, type});
				long rel_id = DBUtil.insertParentChildMapper(resourceId,id);
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+rel_id+","+resourceId+","+id+")");
				attributesAdder.addInterDependentAttributes(id);
				attributesAdder.addDependentAttributes(resourceId,id);
			}
			else
			{
				int id = set.getInt(1);
				String query1 = "select COMPONENTID from  AM_DataCollectionConfig where COMPONENTID="+id+" and RESOURCEID="+resourceId;
				System.out.println("id for thread"+query1);
				ResultSet set1 = AMConnectionPool.executeQueryStmt(query1);
				if(!set1.next())
				{
				String insertIntoAM_DC_Config = "insert into AM_DataCollectionConfig values(" + id + "," + resourceId + ",?,?)";
				System.out.println(insertIntoAM_DC_Config+"======insertIntoAM_DC_Config ");
				updateWithValues(insertIntoAM_DC_Config, new String[]{objectName, type});
				}
				else
				{
				System.out.println("entries present for thread====");
				}
				set1.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
	}

	/**
	 * Looks up a WAR or EJB by EAR name and application name under the resource. When absent, it
	 * finds or creates the EAR and writes the managed object, its AM_WAR or AM_EJB row (with 0 in
	 * the third column), the collection identifier and a parent link. Returns the new or existing
	 * ID, or -1 when the lookup or insert fails. entity must be WEBAPP or EJB.
	 */
	final int checkAndInsertIntoAM_MO(int resourceId,String earName,String appName,String objectName,String type,String entity,String jarName,String parentType,String moType)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		ResultSet set = null;
		String query  = null;
		if(entity.equals("WEBAPP"))
		{
			query = "select AM_WAR.WARID from AM_WAR,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_WAR.PARENTID = AM_EAR.EARID and AM_WAR.WARID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
		}
		else if(entity.equals("EJB"))
		{
			query = "select AM_EJB.EJBID from AM_EJB,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_EJB.PARENTID = AM_EAR.EARID and AM_EJB.EJBID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
		}
		int id = -1;
		try
		{
			set = queryWithValues(query, new String[]{earName, appName});
			if(!set.next())
			{
				int earId = getOrGenerateEarID(resourceId,earName);
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(appName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(appName);
				ammo.setDESCRIPTION("Application added in database");
				dao.create(ammo);
				id = ammo.getRESOURCEID();

				String insertIntoAM_DC_Config = "insert into AM_DataCollectionConfig values(" + id + "," + resourceId + ",?,?)";
				
				int parent = 0;
					if(entity.equals("EJB"))
					{
						updateWithValues("insert into AM_EJB values(" + id +"," + earId + "," + parent +",?,?)", new String[]{jarName, moType});
						
					}
					else if(entity.equals("WEBAPP"))
					{
						AMConnectionPool.executeUpdateStmt("insert into AM_WAR values(" + id + "," + earId + "," + parent + ")");
						
					}
					updateWithValues(insertIntoAM_DC_Config, new String[]{objectName, type});
					// The parent link is to the server resource, not to the EAR; the EAR relation
					// lives only in AM_WAR or AM_EJB.
					long rel_id = DBUtil.insertParentChildMapper(resourceId,id);
					EnterpriseUtil.addUpdateQueryToFile("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+rel_id+","+resourceId+","+id+")");
					attributesAdder.addDependentAttributes(resourceId,id);
					attributesAdder.addInterDependentAttributes(id);
			}
			else
			{
				id = set.getInt(1);
				System.out.println("=======entries present"+id);
				String query1 = "select COMPONENTID from  AM_DataCollectionConfig where COMPONENTID="+id+" and RESOURCEID="+resourceId;
				ResultSet set1 = AMConnectionPool.executeQueryStmt(query1);
				if(!set1.next())
				{
				String insertIntoAM_DC_Config = "insert into AM_DataCollectionConfig values(" + id + "," + resourceId + ",?,?)";
				System.out.println(insertIntoAM_DC_Config+"======insertIntoAM_DC_Config ");
				updateWithValues(insertIntoAM_DC_Config, new String[]{objectName, type});
				}
				else
				{
				System.out.println("entries present set1====");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
		return id;
	}

	/**
	 * Returns the EAR ID for this name under the resource, or creates one as the current table
	 * maximum plus one. For example, a maximum of 41 gives 42, and an empty table gives 1 because
	 * getMaxIdFrom returns 0. Returns -1 on failure.
	 */
	private final int getOrGenerateEarID(int resourceId,String earName)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		int id = -1;
		ResultSet set = null;
		String getId = "select EARID from AM_EAR where PARENTID="+resourceId+" and EARNAME=?";
		try
		{
			set = queryWithValues(getId, new String[]{earName});
			if(set.next())
			{
				id = set.getInt(1);
			}
			else
			{
				id = getMaxIdFrom("AM_EAR","EARID");
				id++;
				updateWithValues("insert into AM_EAR values(" + id + "," + resourceId+ ",?)", new String[]{earName});
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
		return id;
	}

	/**
	 * Returns 0 for an empty table (max is NULL, which getInt reads as 0) or on any error.
	 */
	private final int getMaxIdFrom(String tableName,String columnName)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		int id = 0;
		ResultSet set = null;
		String  getId = "select max("+columnName+") from "+tableName;
		try
		{
			set = AMConnectionPool.executeQueryStmt(getId);
			if(set.next())
			{
				id = set.getInt(1);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
		return id;
	}

	/**
	 * Upserts AM_RESOURCECONFIG for the resource. User name, client type and error message are
	 * bound; the value returned by DBQueryUtil.encode for the password is concatenated into the
	 * statement text. The update path leaves the stored client type unchanged. The insert column
	 * order is resourceid, user name, password, client type, error message.
	 */
	private void updateResourceConfig(Properties props)
	{
		String resourceid = props.getProperty("resourceid");
		String resourceName   = props.getProperty("resourceName");
		String userName   = props.getProperty("userName");
		String password   = props.getProperty("passWord");
		String errMsg   = props.getProperty("errMsg");
		String componentName   = props.getProperty("componentName");
		String clientType   = props.getProperty("clientType");

		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String query = "select * from AM_RESOURCECONFIG where AM_RESOURCECONFIG.RESOURCEID="+resourceid;
		log.info("Updating AM_RESOURCECONFIG "+query);
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.executeQueryStmt(query);
			String[] values = null;
			if(set.next())
			{
				query = "update AM_RESOURCECONFIG set USERNAME=?,PASSWORD="+DBQueryUtil.encode(password)+",ERRORMSG=? where RESOURCEID="+resourceid+"";
				values = new String[]{userName, errMsg};
				log.info("update query "+query);
			}
			else
			{
				query = "insert into AM_RESOURCECONFIG values("+resourceid+",?,"+DBQueryUtil.encode(password)+",?,?)";
				values = new String[]{userName, clientType, errMsg};
			}
			updateWithValues(query, values);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
	}

	/**
	 * Values go in as quoted text, for example POLLINTERVAL = '300', ACTIVE = 'true'. With no
	 * matching row, nothing changes. The same statement is also passed to
	 * EnterpriseUtil.addUpdateQueryToFile.
	 */
	public void updateCollectData(String resourceName,String componentName,int pollInterval,boolean isActive)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String query = "update CollectData set POLLINTERVAL = '"+pollInterval+"',ACTIVE = '"+isActive+"' where RESOURCENAME = '"+resourceName+"' and COMPONENTNAME = '"+componentName+"'";
		try
		{
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the WAR ID for a Tomcat context under the resource, creating a WEBAPP managed
	 * object, an AM_TC_WAR row (parent, WAR ID, name) and a parent link when absent. Returns -1 on
	 * failure.
	 */
	public int insertTomcatContextStaticData(int resourceID,String context)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		ResultSet rs = null;
		int id = -1;
		String query = "select AM_TC_WAR.WARID from AM_TC_WAR , AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_TC_WAR.PARENTID and AM_ManagedObject.RESOURCEID="+resourceID+" and AM_TC_WAR.WARNAME=?";
		log.info(query);
		try
		{
			rs = queryWithValues(query, new String[]{context});
			if(rs.next())
			{
				id = rs.getInt(1);
			}
			else
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(context);
				ammo.setType("WEBAPP");
				ammo.setDISPLAYNAME(context);
				ammo.setDESCRIPTION("Tomcat WebApplication Added to Database");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				String insertquery = "insert into AM_TC_WAR values ("+resourceID+","+id+",?)";
				log.info(insertquery);
				updateWithValues(insertquery, new String[]{context});
				long rel_id = DBUtil.insertParentChildMapper(resourceID,id);
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+rel_id+","+resourceID+","+id+")");
				attributesAdder.addInterDependentAttributes(id);
				attributesAdder.addDependentAttributes(resourceID,id);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch(Exception exc2)
			{}
		}
		return id;
	}

	/**
	 * Returns the URL ID for a servlet URI within a context, creating a Servlet managed object and
	 * an AM_TC_URL row when absent. Create the context first with insertTomcatContextStaticData;
	 * otherwise warid stays -1 and the URL row and parent link are written with -1.
	 */
	public int insertTomcatServletStaticData(int resourceID,String context,String uri)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		ResultSet rs = null;
		String query = "select AM_TC_URL.URL , AM_TC_URL.URLID from AM_TC_WAR , AM_TC_URL , AM_ManagedObject where AM_TC_WAR.WARID=AM_TC_URL.WARID  and AM_TC_WAR.WARNAME=? and AM_TC_URL.URL=? and AM_TC_WAR.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID="+resourceID+"";
		log.info(query);
		int id = -1;
		try
		{
			rs = queryWithValues(query, new String[]{context, uri});
			if(rs.next())
			{
				id = rs.getInt(2);
			}
			else
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(uri);
				ammo.setType("Servlet");
				ammo.setDISPLAYNAME(uri);
				ammo.setDESCRIPTION("Tomcat Servlet Added to Database");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				String waridquery = "select AM_TC_WAR.WARID from AM_TC_WAR , AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID+" and AM_ManagedObject.RESOURCEID=AM_TC_WAR.PARENTID and AM_TC_WAR.WARNAME=?";
				// The first result set is closed before rs is reused. rs is set to null afterwards
				// so the finally block does not close the second one again.
				closeResultSet(rs);
				rs = queryWithValues(waridquery, new String[]{context});
				int warid = -1;
				try
				{
					if(rs.next())
					{
						warid = rs.getInt(1);
					}
				}
				catch(Exception exc)
				{}
				finally
				{
					try
					{
						AMConnectionPool.closeStatement(rs);
					}
					catch(Exception exc2)
					{}
				}
				rs = null;
				String insertquery = "insert into AM_TC_URL values ("+warid+","+id+",?,?)";
				updateWithValues(insertquery, new String[]{uri, context});
				long rel_id = DBUtil.insertParentChildMapper(warid,id);
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+rel_id+","+warid+","+id+")");
				attributesAdder.addInterDependentAttributes(id);
				attributesAdder.addDependentAttributes(warid,id);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeResultSet(rs);
		}
		return id;
	}

	/**
	 * Reads the Tomcat totals stored at exactly this collection time; returns empty Properties
	 * when there is no such row.
	 */
	public Properties getTomcatPerformanceValues(int resourceID,long time)
	{
		Properties p = new Properties();
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			String previousvalues = "select TOTALBYTES,TOTALREQUESTS,TOTALRESPONSETIME,COLLECTIONTIME from AM_TOMCATPERFORMANCESTATS where RESOURCEID="+resourceID+" and COLLECTIONTIME="+time+"";
			ResultSet rs = AMConnectionPool.executeQueryStmt(previousvalues);
			if(rs.next())
			{
				p.setProperty("TOTALREQUESTS",rs.getString("TOTALREQUESTS"));
				p.setProperty("TOTALRESPONSETIME",rs.getString("TOTALRESPONSETIME"));
				p.setProperty("TOTALBYTES",rs.getString("TOTALBYTES"));
				p.setProperty("COLLECTIONTIME",rs.getString("COLLECTIONTIME"));
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Builds context name to a Hashtable holding "Performance" for the context's own totals plus
	 * one entry per servlet URL. For example, {"/shop" → {Performance → {...}, "/cart" → {...}}}.
	 * A zero time returns an empty table without querying. A servlet whose URL is exactly
	 * Performance would replace the context's entry.
	 */
	public Hashtable getContextValues(int resourceID,long time)
	{
		Hashtable h = new Hashtable();
		if(time == 0)
		{
			return h;
		}
		String contextquery = "select WARNAME,TOTALREQUESTS,TOTALRESPONSETIME,AM_TC_WAR.WARID from AM_TOMCATWEBAPPSTATS,AM_TC_WAR where AM_TC_WAR.PARENTID="+resourceID+" and AM_TOMCATWEBAPPSTATS.COLLECTIONTIME="+time+" and AM_TOMCATWEBAPPSTATS.RESOURCEID=AM_TC_WAR.WARID";
		log.info(contextquery);
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			ResultSet rs = AMConnectionPool.executeQueryStmt(contextquery);
			while(rs.next())
			{
				String context = rs.getString(1);
				Properties p = new Properties();
				p.setProperty("processingTime",String.valueOf(rs.getLong(3)));
				p.setProperty("requestCount",String.valueOf(rs.getLong(2)));
				p.setProperty("ID",String.valueOf(rs.getInt(4)));
				Hashtable con = new Hashtable();
				con.put("Performance",p);
				String servletquery = "select  AM_TC_URL.URL , TOTALREQUESTS,TOTALRESPONSETIME, AM_TC_URL.URLID from  AM_TOMCATSERVLETSTATS , AM_TC_URL, AM_TC_WAR where AM_TC_WAR.WARID="+rs.getInt(4)+" and AM_TC_URL.WARID=AM_TC_WAR.WARID and AM_TOMCATSERVLETSTATS.RESOURCEID=AM_TC_URL.URLID and AM_TOMCATSERVLETSTATS.COLLECTIONTIME="+time+"";
				log.info(servletquery);
				// The servlet query runs once per context row while the outer result set is still
				// open.
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(servletquery);
				while(rs1.next())
				{
					Properties s = new Properties();
					String servlet = rs1.getString(1);
					s.setProperty("processingTime",String.valueOf(rs1.getLong(3)));
					s.setProperty("requestCount",String.valueOf(rs1.getLong(2)));
					s.setProperty("ID",String.valueOf(rs1.getLong(4)));
					con.put(servlet,s);
				}
				h.put(context,con);
				AMConnectionPool.closeStatement(rs1);
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return h;
	}

	/**
	 * Maps each context name to its WAR ID as text. The join with AM_RESOURCECONFIG means a
	 * resource without a config row yields nothing, and duplicate names keep the last ID read.
	 */
	public Properties getTomcatContextID(int resourceID)
	{
		Properties p = new Properties();
		String contextquery = "select AM_TC_WAR.WARNAME , AM_TC_WAR.WARID from AM_TC_WAR , AM_RESOURCECONFIG where AM_RESOURCECONFIG.RESOURCEID=AM_TC_WAR.PARENTID  and AM_RESOURCECONFIG.RESOURCEID="+resourceID+"";
		ResultSet rs = null;
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(contextquery);
			while(rs.next())
			{
				String context = rs.getString(1);
				int id = rs.getInt(2);
				p.setProperty(context,String.valueOf(id));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch(Exception rsexc)
			{rsexc.printStackTrace(); }
		}
		return p;
	}

	public Properties getTomcatServletID(int resourceID)
	{
		Properties p = new Properties();
		String urlquery = "select AM_TC_WAR.WARNAME , AM_TC_URL.URL , AM_TC_URL.URLID from AM_TC_WAR , AM_TC_URL , AM_RESOURCECONFIG where AM_TC_WAR.WARID=AM_TC_URL.WARID and AM_TC_WAR.PARENTID=AM_RESOURCECONFIG.RESOURCEID and AM_RESOURCECONFIG.RESOURCEID="+resourceID+"";
		ResultSet rs = null;
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(urlquery);
			while(rs.next())
			{
				String context = rs.getString(1);
				String url = rs.getString(2);
				// The key joins context and URL with a colon, for example "/shop:/cart" mapped to
				// "57".
				p.setProperty(context+":"+url,String.valueOf(rs.getInt(3)));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch(Exception rsexc)
			{ rsexc.printStackTrace(); }
		}
		return p;
	}

	/**
	 * Upserts AM_TOMCATDETAILS. The insert lists version, JDK, OS and vendor before the resource
	 * ID, which is the last column.
	 */
	public void insertTomcatDetails(int resourceID,Properties p)
	{
		String query = "select * from AM_TOMCATDETAILS where RESOURCEID="+resourceID+"";
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				String updatequery = "update AM_TOMCATDETAILS set TOMCATVERSION=?,JAVAVERSION=?,OSNAME=?, JVMVENDOR=?  where RESOURCEID="+resourceID+"";
				updateWithValues(updatequery, new String[]{p.getProperty("Version"), p.getProperty("jdk"), p.getProperty("OS"), p.getProperty("vendor")});
			}
			else
			{
				String insertquery = "insert into AM_TOMCATDETAILS values (?,?,?,?,"+resourceID+")";
				updateWithValues(insertquery, new String[]{p.getProperty("Version"), p.getProperty("jdk"), p.getProperty("OS"), p.getProperty("vendor")});
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as the five-argument version with a response time of 0. The column order is resource,
	 * availability, health, response time, time.
	 */
	public void insertAvailandHealth(int resourceID,int availability,int health,long time)
	{
		String query = "insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+0+","+time+")";
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void insertAvailandHealth(int resourceID,int availability,int health,long responsetime,long time)
	{
		String query = "insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+responsetime+","+time+")";
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null error leaves the stored message untouched.
	 */
	public void updateError(int resid,String error)
	{
		if(error != null)
		{
			PreparedStatement ps = null;
			String query = "update AM_RESOURCECONFIG set ERRORMSG=? where RESOURCEID=?";
			try
			{
				AMConnectionPool.getInstance();
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1,error);
				ps.setInt(2,resid);
				ps.executeUpdate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(ps != null)
					{
						ps.close();
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * When available, health is the lowest alert severity for this source, ignoring category
	 * attributeID. No alerts makes min() NULL, read as 0, which is replaced by 5; for example,
	 * severities 1 and 3 give 1. When unavailable, the row is availability 0 with health 1.
	 */
	public void updateTomcatHealth(int resourceID,int attributeID,long time,boolean isavailable)
	{
		String healthquery = "select min(SEVERITY) from Alert where SOURCE='"+resourceID+"'  and CATEGORY!="+attributeID;
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			if(isavailable)
			{
				ResultSet rs = AMConnectionPool.executeQueryStmt(healthquery);
				int health = 5;
				if(rs.next())
				{
					health = rs.getInt(1);
				}
				AMConnectionPool.closeStatement(rs);
				String insertquery;
				if(health != 0)
				{
					insertquery = "insert into AM_ManagedObjectData values("+resourceID+","+1+","+health+","+0+","+time+")";
				}
				else
				{
					health = 5;
					insertquery = "insert into AM_ManagedObjectData values("+resourceID+","+1+","+5+","+0+","+time+")";
				}
				AMConnectionPool.executeUpdateStmt(insertquery);
			}
			else
			{
				String insertquery = "insert into AM_ManagedObjectData values("+resourceID+","+0+","+1+","+0+","+time+")";
				AMConnectionPool.executeUpdateStmt(insertquery);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as updateTomcatHealth, but alerts are read for the WAR and every URL under it. For
	 * example, WAR 12 with URLs 40 and 41 gives SOURCE in (12,40,41).
	 */
	public void updateTomcatContextHealth(int resourceID,int attributeID,long time,boolean isavailable)
	{
		String idquery = "select AM_TC_URL.URLID from AM_TC_URL where AM_TC_URL.WARID="+resourceID+"";
		try
		{
			int health = 5;
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			if(isavailable)
			{
				ResultSet rs = AMConnectionPool.executeQueryStmt(idquery);
				String healthquery = "select min(SEVERITY) from Alert where Alert.SOURCE in ("+resourceID+"";
				while(rs.next())
				{
					healthquery += ","+rs.getInt(1);
				}
				AMConnectionPool.closeStatement(rs);
				healthquery += ") and CATEGORY!="+attributeID;
				rs = AMConnectionPool.executeQueryStmt(healthquery);
				if(rs.next())
				{
					health = rs.getInt(1);
				}
				AMConnectionPool.closeStatement(rs);
				String insertquery = null;
				if(health != 0)
				{
					insertquery = "insert into AM_ManagedObjectData values("+resourceID+","+1+","+health+","+0+","+time+")";
				}
				else
				{
					health = 5;
					insertquery = "insert into AM_ManagedObjectData values("+resourceID+","+1+","+5+","+0+","+time+")";
				}
				AMConnectionPool.executeUpdateStmt(insertquery);
			}
			else
			{
				String insertquery = "insert into AM_ManagedObjectData values("+resourceID+","+0+","+1+","+0+","+time+")";
				AMConnectionPool.executeUpdateStmt(insertquery);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the MySQL counters stored at oldtime. The four tables must all have rows for the same
	 * resource and time, otherwise the result is empty. Each value is stored as the text of a
	 * long.
	 */
	public Properties getMySqlPreviousData(int resid , long oldtime)
	{
		Properties p = new Properties();
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			String query = "select AM_MYSQLPERFORMANCE.TOTALREQUESTS , AM_MYSQLPERFORMANCE.TOTALBYTESRECEIVED , AM_MYSQLPERFORMANCE.TOTALBYTESSEND , AM_MYSQLSERVERTUNING.TOTALABORTEDCONNECTIONS , AM_MYSQLSERVERTUNING.TOTALABORTEDCLIENTS , AM_MYSQLTABLELOCKS.TOTALIMMEDIATELOCKS , AM_MYSQLTABLELOCKS.TOTALLOCKSWAIT , AM_MYSQLMEMORY.KEYREADS , AM_MYSQLMEMORY.KEYREADREQUESTS , AM_MYSQLMEMORY.QCACHEHITS , AM_MYSQLMEMORY.QCACHEINSERTS , AM_MYSQLMEMORY.QCACHENOTCACHED from  AM_MYSQLPERFORMANCE , AM_MYSQLSERVERTUNING , AM_MYSQLTABLELOCKS , AM_MYSQLMEMORY where AM_MYSQLPERFORMANCE.RESOURCEID="+resid+" and AM_MYSQLTABLELOCKS.RESOURCEID=AM_MYSQLPERFORMANCE.RESOURCEID and AM_MYSQLSERVERTUNING.RESOURCEID=AM_MYSQLPERFORMANCE.RESOURCEID and AM_MYSQLMEMORY.RESOURCEID=AM_MYSQLPERFORMANCE.RESOURCEID and AM_MYSQLPERFORMANCE.COLLECTIONTIME="+oldtime+" and AM_MYSQLSERVERTUNING.COLLECTIONTIME=AM_MYSQLPERFORMANCE.COLLECTIONTIME and AM_MYSQLTABLELOCKS.COLLECTIONTIME=AM_MYSQLPERFORMANCE.COLLECTIONTIME and AM_MYSQLMEMORY.COLLECTIONTIME=AM_MYSQLPERFORMANCE.COLLECTIONTIME";
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				p.setProperty("TOTALREQUESTS",String.valueOf(rs.getLong("TOTALREQUESTS")));
				p.setProperty("TOTALBYTESRECEIVED",String.valueOf(rs.getLong("TOTALBYTESRECEIVED")));
				p.setProperty("TOTALBYTESSEND",String.valueOf(rs.getLong("TOTALBYTESSEND")));
				p.setProperty("TOTALABORTEDCONNECTIONS",String.valueOf(rs.getLong("TOTALABORTEDCONNECTIONS")));
				p.setProperty("TOTALABORTEDCLIENTS",String.valueOf(rs.getLong("TOTALABORTEDCLIENTS")));
				p.setProperty("TOTALIMMEDIATELOCKS",String.valueOf(rs.getLong("TOTALIMMEDIATELOCKS")));
				p.setProperty("TOTALLOCKSWAIT",String.valueOf(rs.getLong("TOTALLOCKSWAIT")));
				p.setProperty("KEYREADS",String.valueOf(rs.getLong("KEYREADS")));
				p.setProperty("KEYREADREQUESTS",String.valueOf(rs.getLong("KEYREADREQUESTS")));
				p.setProperty("QCACHEHITS",String.valueOf(rs.getLong("QCACHEHITS")));
				p.setProperty("QCACHEINSERTS",String.valueOf(rs.getLong("QCACHEINSERTS")));
				p.setProperty("QCACHENOTCACHED",String.valueOf(rs.getLong("QCACHENOTCACHED")));
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			log.fatal("Problem in getting the Old Values for MySql Server");
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * For each category of the resource type's config, upserts the ComponentsConfig row keyed by
	 * resource, component and category with the comma-joined MBean parameters. The update path
	 * keeps the stored object name.
	 */
	public void updateAdvancedResourceConfig(Properties props){
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String resourceName = props.getProperty("resourceName");
		String componentName = props.getProperty("componentName");
		String resourceType = props.getProperty("resourceType");
		ApplicationConfig appConfig = getApplicationConfig(resourceType);
		ArrayList list = appConfig.getCategoryNamesAsArrayList();
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			String category = (String)iter.next();
			String objectName = appConfig.getObjectNameForCategory(category);
			ArrayList mbeanParams = appConfig.getMBeanParams(category);
			String params = convertArrayToString(mbeanParams);
			log.info(" THE MBEAN PARAMETERS LIST - "+params +" for "+ category );
			String query = "select * from ComponentsConfig where RESOURCENAME='"+resourceName+"' and COMPONENTNAME='"+componentName+"'  and CATEGORY='"+category+"' ";
			ResultSet set = null;
			try
			{
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next())
				{
					query = "update ComponentsConfig set PARAMS='"+params+"'  where RESOURCENAME='"+resourceName+"' and COMPONENTNAME='"+componentName+"' and CATEGORY='"+category+"' ";
				}
				else
				{
					query = "insert into ComponentsConfig values('"+resourceName+"','"+componentName+"','"+objectName+"','"+category+"','"+params+"')";
				}
				AMConnectionPool.executeUpdateStmt(query);
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			finally
			{
				closeResultSet(set);
			}
		}
	}

	/**
	 * Joins string elements with commas, for example [a, b, c] gives "a,b,c"; an empty list gives
	 * "". The trailing comma added by the loop is cut at its last occurrence.
	 */
	private final String convertArrayToString(ArrayList data){
		String result = null;
		Iterator i = data.iterator();
		while(i.hasNext()){
			String param = (String)i.next();
			if(result == null){
				result = param+",";
			}
			else{
				result += param+",";
			}
		}
		if(result == null){
			return "";
		}
		int index = result.lastIndexOf(",");
		result = result.substring(0,index);
		return result;
	}

	/**
	 * Returns the first matching ID, or 0, not -1, when the name is unknown or the query fails.
	 */
	final int getIDForResource(String resourceName)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String query = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where RESOURCENAME=?";
		int id = 0;
		ResultSet set = null;
		try
		{
			set = queryWithValues(query, new String[]{resourceName});
			if(set.next())
			{
				id = set.getInt(1);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
		return id;
	}

	public boolean isDataCollectionConfigured(String resourceName)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String query = "select * from AM_ResourceConfig,AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_ResourceConfig.RESOURCEID AND AM_ManagedObject.RESOURCENAME='"+resourceName+"'";
		boolean toReturn = false;
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				toReturn = true;
			}
		}
		 	catch(Exception exp)
			{
					exp.printStackTrace();
			}
			finally
			{
					closeResultSet(set);
			}
		return toReturn;
	}

	/**
	 * Returns "true" when the stored error message is "DataCollection started", the text
	 * configureResource records after a successful lookup. Returns "false" when there is no row or
	 * the message is NULL (the resulting exception is caught), and the stored message otherwise.
	 */
	public String isDataCollectionConfiguredForJBoss(int resourceId)
	{
		 AMConnectionPool ampool = AMConnectionPool.getInstance();
		 String query = "select * from AM_RESOURCECONFIG,AM_ManagedObject where AM_ManagedObject.resourceid=AM_RESOURCECONFIG.RESOURCEID and AM_RESOURCECONFIG.RESOURCEID="+resourceId;
		 String toReturn = "false";
		 ResultSet set = null;
		 try
		 {
		 	set = AMConnectionPool.executeQueryStmt(query);
		 	if(set.next())
			{
			  String message = set.getString("ERRORMSG");
			  if(message.equals("DataCollection started"))
			  {
				toReturn = "true" ;
			  }
			  else
			  {
				toReturn  = message;
			  }
			}
		  }
		 catch(Exception exp)
		 {
			 exp.printStackTrace();
		 }
		 finally
		 {
			closeResultSet(set);
		 }
		return toReturn;
 }


	public boolean isDataCollectionConfigured(int resourceId)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String query = "select * from AM_RESOURCECONFIG where AM_RESOURCECONFIG.RESOURCEID="+resourceId;
		boolean toReturn = false;
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				toReturn = true;
			}
		}
		 	catch(Exception exp)
			{
					exp.printStackTrace();
			}
			finally
			{
					closeResultSet(set);
			}
		return toReturn;
	}
	/**
	 * Returns the DCSTARTED column, which configureResource sets to 2, or 1 when there is no row
	 * or the query fails.
	 */
	public int getDataCollectionStatus(int resourceId)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		String query = "select * from AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceId;
		int toReturn=1;
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				toReturn= set.getInt("DCSTARTED"); 
			}
		}
		 	catch(Exception exp)
			{
					exp.printStackTrace();
			}
			finally
			{
					closeResultSet(set);
			}
		return toReturn;
	}

	/**
	 * Null-safe close; any error while closing is ignored.
	 */
	private final void closeResultSet(ResultSet resultSet)
	{
		try{
			if(resultSet != null)
			{
					AMConnectionPool.closeStatement(resultSet);
			}
		}catch(Exception exp){

		}
	}

	/**
	 * Binds each value as a string by position, starting at 1. A null element goes through
	 * String.valueOf and is bound as the text "null", not SQL NULL.
	 */
	private static PreparedStatement prepareWithValues(String query, String[] values) throws Exception
	{
		PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
		for(int i = 0; i < values.length; i++)
		{
			ps.setString(i + 1, String.valueOf(values[i]));
		}
		return ps;
	}

	/**
	 * Callers must release the returned result set through closeResultSet or
	 * AMConnectionPool.closeStatement.
	 */
	private static ResultSet queryWithValues(String query, String[] values) throws Exception
	{
		return AMConnectionPool.executeQuery(prepareWithValues(query, values));
	}

	/**
	 * Returns the update count and closes the statement whether or not the update succeeds.
	 */
	private static int updateWithValues(String query, String[] values) throws Exception
	{
		PreparedStatement ps = prepareWithValues(query, values);
		try
		{
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Standalone check of the lookup path: args[0] is the XML file, and lookup.prp in the working
	 * directory supplies resourceName, clientType, resourceType and the other lookup keys.
	 * webserver.port is set to 8000 first because URL building elsewhere reads it.
	 */
	public static void main(String[] args) throws Exception
	{
		AMDataCollectionHandler ins = getInstance();
		ins.parse(args[0]);
		log.info("xml parsed ");
		System.setProperty("webserver.port","8000");
		FileInputStream fis = new FileInputStream(new File("lookup.prp"));
		Properties props  = new Properties();
		props.load(fis);
		fis.close();
		String resourceName = props.getProperty("resourceName");
		String type = props.getProperty("clientType");
		String resourceType = props.getProperty("resourceType");
		ApplicationConfig app = ins.getApplicationConfig(resourceType);
		MBeanServerLookUp lookupObj = app.getLookUpObject();
		props.setProperty("jarLocation",lookupObj.getThinJarLocation(type));
		AMMBeanServerCacheHandler.getInstance().lookUp(type,props);
		log.info("MBeanServer for resource "+AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName));

	}

	/**
	 * Deploys the JBoss agent archive, served over HTTP from this host, through the server's
	 * MainDeployer. An agent already registered that answers ConnectionPoolStats is kept as is.
	 * One without that attribute is undeployed first and then redeployed. A null server returns
	 * after the local address lookup.
	 */
	void registerAgentInJBoss(MBeanServer server) throws Exception{
            		String hostname = new String();
            		hostname =  InetAddress.getLocalHost().getHostAddress();

			// a loopback address cannot be reached from the JBoss server, so use the host name instead
			if(hostname.equals("127.0.0.1"))
			{
                    		try
				{
                        		// The canonical name is used unless it still contains localhost,
                        		// in which case the plain host name is tried.
                        		hostname = InetAddress.getLocalHost().getCanonicalHostName();
					System.out.println("canonical hostname Retrived in Jboss"+hostname);
					if(hostname.indexOf("localhost") != -1)
					{
						hostname = InetAddress.getLocalHost().getHostName();
					}
					System.out.println("hostname Retrived in Jboss"+hostname);
                		}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
          		}

			String port = System.getProperty("webserver.port");
			String serverhostname = "";
			String serverhostip = "";
			try{
				System.out.println("######################################################Registering the new Agent1.0");
				String objectname = "AdventNet:type=DataCollector,name=System";
				if(server == null){
					return;
				}
				boolean agentregistered = server.isRegistered(new ObjectName(objectname));
				if(agentregistered){
					try{
						System.out.println("checking for the attribute ConnectionPoolStats");
						server.getAttribute( new ObjectName(objectname), "ConnectionPoolStats" );
						return;
					}
					catch(AttributeNotFoundException ae){
						log.info("This is not the latest agent");
						log.info("removing the agent");
						server.invoke(new ObjectName("jboss.system:service=MainDeployer"), "undeploy", new Object[]{"http://"+hostname+":"+port+"/resources/jbossagent.sar"}, new String[] {"java.lang.String"});
						System.out.println("agent removed");
						
					}
				}
				try
				{
					// The remote host name and address are read only for the log messages.
					serverhostname = (String)server.getAttribute( new ObjectName("jboss.system:type=ServerInfo"), "HostName" );
					serverhostip = (String)server.getAttribute( new ObjectName("jboss.system:type=ServerInfo"), "HostAddress" );
				}
				catch(Exception e)
				{
					System.out.println("Unable to retrieve the Destination server hostname / hostip");
					e.printStackTrace();
				}
				System.out.println("Deploying the jboss agent : "+serverhostname+" / "+serverhostip);
				server.invoke(new ObjectName("jboss.system:service=MainDeployer"), "deploy", new Object[]{"http://"+hostname+":"+port+"/resources/jbossagent.sar"}, new String[] {"java.lang.String"});
			}
			catch(ConnectionLostException clo){
				System.out.println("Exception in deploying the jboss agent http://"+hostname+":"+port+"/resources/jbossagent.sar in jboss server : "+serverhostname+" / "+serverhostip);
				Throwable t = clo.getCause();
				log.info("Exception in deploying the agent"+t);
				// A lost connection is rethrown as its cause so configureResource can inspect it.
				// Client runtime errors and all other exceptions are only logged.
				throw (Exception)t;
			}
			catch(ClientRuntimeException clr){
				System.out.println("Exception in deploying the jboss agent http://"+hostname+":"+port+"/resources/jbossagent.sar in jboss server : "+serverhostname+" / "+serverhostip);
				Throwable t = clr.getCause();
				Throwable ex = clr.getTargetException();
				log.fatal(t);
				log.fatal(ex);
			}
                        catch(Exception ee){
                                System.out.println("Exception in deploying the jboss agent http://"+hostname+":"+port+"/resources/jbossagent.sar in jboss server : "+serverhostname+" / "+serverhostip);
				ee.printStackTrace();

			}
	}
	/**
	 * Through the deployed agent, reads server attributes into AttributeDetails, then web modules,
	 * EJBs and connection pools into the managed-object tables. A lost connection whose RMI cause
	 * says the connection was refused stores "jndi not bound" and throws JBossConnectException.
	 * Other failures are printed and end the method.
	 */
	void initialiseStaticDetails(String resourceName,String resourceid) throws JBossConnectException{
		try{
			MBeanServer server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource( resourceName );
			ObjectName agent = new ObjectName("AdventNet:type=DataCollector,name=System");
			if(server == null){
				log.fatal("I dont have reference to to JBoss server:-(");
				return;
			}
			ArrayList rows = getRows("select * from AM_PARENTCHILDMAPPER where childid="+resourceid);

			if(rows.size() == 0)
			{
				try
				{
					AMConnectionPool.getInstance();
					
					DBUtil.insertParentChildMapper(-1,Integer.parseInt(resourceid));
				}
				catch(Throwable th)
				{}
			}

			Properties props = new Properties();
			// The agent receives the current time in milliseconds as collectionTime along with the
			// resource name.
			props.setProperty("collectionTime",String.valueOf(System.currentTimeMillis()));
			props.setProperty( "resourceName", resourceName) ;
			ApplnData serverdetails = (ApplnData)server.invoke(new ObjectName("AdventNet:type=DataCollector,name=System"), "getServerDetails", new Object[]{props}, new String[] {"java.util.Properties"});
			props = serverdetails.getProperties();
			Enumeration enumeration = props.propertyNames();
			// One AttributeDetails object is refilled with setAll for each attribute before it is
			// created or saved.
			AttributeDetails detail = new AttributeDetails();
			boolean firsttime = true;
			while(enumeration.hasMoreElements())
			{
				String attributename = (String)enumeration.nextElement();
				String value = props.getProperty(attributename);
				detail.setAll(Integer.parseInt(resourceid),attributename,value);
				AttributeDetailsDao dao = AttributeDetailsDao.getAttributeDetailsDao();
				try
				{
					dao.create(detail);
					// firsttime is cleared only after the AM_JBOSS_DETAILS copy succeeds. That
					// copy stores the InetService port as the httpport value for this resource.
					if(firsttime)
					{
						try
						{
							AMConnectionPool.getInstance();
							String query = "insert into AM_JBOSS_DETAILS select AM_ManagedObject.resourceid,'httpport',portno from InetService,AM_ManagedObject where name='"+resourceName+"' and AM_ManagedObject.resourcename=name";
							AMConnectionPool.executeUpdateStmt(query);	
							firsttime = false;
						}
						catch(Exception se)
						{
							se.printStackTrace();
						}
					}
				}
				catch(SQLException se)
				{
					se.printStackTrace();
					// When create fails with an SQLException the attribute is saved instead,
					// except collectionTime.
					if(!attributename.equals("collectionTime"))
						dao.save(detail);
				}
			}
			ArrayList list = (ArrayList)server.invoke(agent, "getWebModuleDetails", new Object[]{props}, new String[] {"java.util.Properties"});
			for(int i=0;i<list.size();i++)
			{
				props = (Properties)list.get(i);
				String objectName = props.getProperty("ObjectName");
				String webAppName = props.getProperty("NAME");
				String j2eeapplication = props.getProperty("J2EEApplication");
				String parentType = "ear";
				// A web module outside any J2EE application is filed under an EAR named after
				// itself; parentType is always "ear".
				if(j2eeapplication == null)
					j2eeapplication = webAppName;
				int resourceId = getIDForResource(resourceName);
				int webappid = checkAndInsertIntoAM_MO(resourceId,j2eeapplication,webAppName,objectName,"WEBAPP","WEBAPP",null,parentType,null);
				if(webappid != -1)
				{
					ArrayList servletData = (ArrayList)props.remove("servletdetails");
					if(servletData == null || servletData.size() == 0)
					{
						System.out.println("Web application "+webAppName+" do not have any servlets");
					}
					else
					{
					insertSevletDetails(resourceId,webappid,webAppName,servletData);
					}
				}
			}
			list = (ArrayList)server.invoke(agent, "getEJBDetails", new Object[]{props}, new String[] {"java.util.Properties"});
	                for(int i=0;i<list.size();i++)
                	{
                        	props = (Properties)list.get(i);
				String objectName = props.getProperty("ObjectName");
				String ejbName = props.getProperty("NAME");
				String j2eeapplication = props.getProperty("J2EEApplication");
				String jarName = props.getProperty("EJBModule");
				String ejbType = props.getProperty("EJBType");
				String parentType = "ear";
				// An EJB outside any J2EE application is filed under an EAR named after its EJB
				// module.
				if(j2eeapplication == null)
					j2eeapplication = jarName;
                                int resourceId = getIDForResource(resourceName);
                                checkAndInsertIntoAM_MO(resourceId,j2eeapplication,ejbName,objectName,"EJB","EJB",jarName,parentType,ejbType);
                	}
			list = (ArrayList)server.getAttribute(agent, "ConnectionPoolStats");
			for(int i=0;i<list.size();i++)
			{
				props = (Properties)list.get(i);
				String objectName = props.getProperty("connectionpool");
				String jndiname = props.getProperty("JndiName");
				String connectionprops = props.getProperty("connectionprops");
				// Connection pools are stored as JDBC children named by JNDI name, with the
				// connectionpool value as their collection identifier.
				checkAndInsertIntoAM_MO_WLS_JDBC(Integer.parseInt(resourceid),jndiname,objectName,"JDBC");
			}
		}
		catch(ConnectionLostException clo){
			Throwable t = clo.getCause();
			if(t instanceof ConnectException){
				ConnectException rmc = (ConnectException)t;
				if(rmc.toString().indexOf("Connection refused to host") != -1){
					updateError(Integer.parseInt(resourceid),"jndi not bound");
					throw new JBossConnectException(new Exception("jndi not bound"));
				}
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Runs query1 when checkQuery returns at least one row, otherwise query. For example, an
	 * existence check followed by an update (row found) or an insert (not found).
	 */
	public void checkAndExecuteQuery(String checkQuery,String query,String query1)
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		ResultSet set = null;
		boolean toReturn = false;
		try
		{
			set = AMConnectionPool.executeQueryStmt(checkQuery);
			if(set.next())
			{
				toReturn = true;
			}
			if(toReturn){
				AMConnectionPool.executeUpdateStmt(query1);
			}
			else
			{
				AMConnectionPool.executeUpdateStmt(query);
			}
		}
		 	catch(Exception exp)
			{
					exp.printStackTrace();
			}
			finally
			{
					closeResultSet(set);
			}
	}

	 /**
	  * Returns one list per row, each holding every column read with getString, so numbers come
	  * back as text and SQL NULL as null. On error, whatever rows were read so far are returned.
	  */
	 public ArrayList getRows(String query)
	 {
		 ResultSet set = null;
		 AMConnectionPool ampool = AMConnectionPool.getInstance();
		 ArrayList v = new ArrayList();
		 try
		 {
			 set = AMConnectionPool.executeQueryStmt(query);
			 ResultSetMetaData metadata = set.getMetaData();
			 int columncount = metadata.getColumnCount();
			 while(set.next())
			 {
				 ArrayList row = new ArrayList(columncount);
				 for(int i = 1;i<=columncount;i++)
				 {
					 String name = set.getString(i);
					 row.add(name);
				 }
			 	v.add(row);
			 }
		 }
		 catch(Exception exp)
		 {
			exp.printStackTrace();
		 }
		 finally
		 {
			try
			{
				 AMConnectionPool.closeStatement(set);
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		 }
		 return v;
	 }

	/**
	 * Returns the update count, or -2 when the pool throws SQLException.
	 */
	public int executeUpdateStmt(String querystatement)
	{
		try
		{
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			return AMConnectionPool.executeUpdateStmt(querystatement);
		}
		catch(SQLException nmsstorage)
		{}
		return -2;
	}

 /**
  * Runs a single WLI statistics collection stamped with the current time.
  */
 private  void getWLIStatistics(String resourceName, int resourceId,int pollInterval) {
		AMWLIDataCollectionHandler wliDataCollection = new AMWLIDataCollectionHandler(resourceName, resourceId);
        long now = System.currentTimeMillis();
        wliDataCollection.collectWLIStatistics(now,pollInterval);
    } 
 private ArrayList getCurrentMbeansList(int resourceid,String type)
 {

	ArrayList retlist = new ArrayList();
	ResultSet set = null;
	try
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();

		// Every collection identifier recorded for the resource except rows whose TYPE is Servlet.
		String query = "select IDENTIFIER from AM_DataCollectionConfig where RESOURCEID="+resourceid+" and TYPE !='Servlet'";
		set = AMConnectionPool.executeQueryStmt(query);
		while(set.next())
		{
			retlist.add(set.getString(1));
		}
	}
	catch(Exception exc)
	{
        AMLog.debug("Unable to get the current mbeans list for resource " +resourceid);
	}
	finally
	{
		closeResultSet(set);
	}
	return retlist;
 }

 /**
  * Starts from the WAR's recorded children (name to ID) and drops every name the server still
  * reports. Each leftover ID has its collection identifier, parent links, managed object and
  * AM_WLS_ServletData rows deleted in one batch. For example, recorded {A→10, B→11} with only A
  * reported deletes ID 11.
  */
 private void checkAndRemoveServlet(ArrayList servletdata,Hashtable servletnameidmap)
 {
	Statement stmt = null;
	int size = servletdata.size();
	String name = "";
	String servletname = "";
	String contextroot = "";
	for(int i=0;i<size;i++)
	{
		try
		{
			Properties servletProps = (Properties)servletdata.get(i);
			name = servletProps.getProperty("Name");
			servletname = servletProps.getProperty("servletname");
			contextroot = servletProps.getProperty("contextroot");
		}
		finally
		{
			if(name != null)
			{
				servletnameidmap.remove(name);
			}
		}
	}
	if(servletnameidmap.size() > 0)
	{
		try
		{
			Enumeration servletItr = servletnameidmap.keys();
			while(servletItr.hasMoreElements())
			{
				servletname = (String)servletItr.nextElement();
				String servletid = (String)servletnameidmap.get(servletname);
				
				String query = "delete from AM_DataCollectionConfig where COMPONENTID="+servletid;
				AMConnectionPool ampool = AMConnectionPool.getInstance();
				if(stmt == null)
				{
					// The statement is created only once there is something to delete. All four
					// deletes per servlet run together at executeBatch.
					stmt = AMConnectionPool.getConnection().createStatement();
				}
				stmt.addBatch(query);
				query = "delete from AM_PARENTCHILDMAPPER where CHILDID="+servletid;
				stmt.addBatch(query);
				query = "delete from AM_ManagedObject where RESOURCEID="+servletid;
				stmt.addBatch(query);
				query = "delete from AM_WLS_ServletData where ID="+servletid;
				stmt.addBatch(query);
			}
			stmt.executeBatch();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception exc)
			{}
		}
	}
 }

 /**
  * For each stale identifier, the config row is deleted at once with a bound parameter. The
  * component's parent links and managed object, and each child's config row and managed object,
  * are queued in a batch that runs only after the loop. A failure before executeBatch therefore
  * leaves the config rows deleted but the managed objects in place.
  */
 private void deleteWLSRemovedMBeanObjects(int resourceid,ArrayList currentlist)
 {
	ResultSet set = null;
	ResultSet childidset = null;
	Statement stmt = null;
	String delQuery ="";
	String selectidQry = "";
	try
	{
		AMConnectionPool ampool = AMConnectionPool.getInstance();
		stmt = AMConnectionPool.getConnection().createStatement();
		String identifier = "";
		for(int i =0;i<currentlist.size();i++)
		{
			int compId = 0;
			identifier = String.valueOf(currentlist.get(i));
			selectidQry = "select COMPONENTID from AM_DataCollectionConfig where RESOURCEID="+resourceid+" AND IDENTIFIER = ?";
			set = queryWithValues(selectidQry, new String[]{identifier});
			if(set.next())
			{
				compId =set.getInt(1);
			}
			closeResultSet(set);
			set = null;
			delQuery = "delete from AM_DataCollectionConfig where RESOURCEID= "+resourceid+" AND IDENTIFIER = ?";
			updateWithValues(delQuery, new String[]{identifier});
			delQuery = "delete from AM_PARENTCHILDMAPPER where CHILDID="+compId;
			stmt.addBatch(delQuery);
			delQuery = "delete from AM_ManagedObject where RESOURCEID="+compId;
			stmt.addBatch(delQuery);

			// also delete the children of the removed component
			try
			{
				String selectchild = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+compId;
				AMConnectionPool.getInstance();
				childidset = AMConnectionPool.executeQueryStmt(selectchild);
				while(childidset.next())
				{
					int childid = childidset.getInt(1);
					String childdelete = "delete from AM_DataCollectionConfig where COMPONENTID="+childid;
					stmt.addBatch(childdelete);
					childdelete = "delete from AM_ManagedObject where RESOURCEID="+childid;
					stmt.addBatch(childdelete);
				}
			}
			catch(Exception exc)
			{
                AMLog.debug("Unable to delete the child entries for resource "+compId);
			}
			finally
			{
				closeResultSet(childidset);
			}
		}
		stmt.executeBatch();
		stmt.clearBatch();
	}
	catch(Exception exc)
	{
        AMLog.debug("Unable to delete the mbean entries for resource "+resourceid+ " Query "+delQuery);
	}
	finally
	{
		try
		{
			if(stmt != null)
			{
				stmt.close();
			}
		}
		catch(Exception exc)
		{}
		closeResultSet(set);
	
	}
 }

 /**
  * Finds the WAR ID by EAR and application name (0 when absent), then returns the names and IDs of
  * all its children as a name-to-ID table. Any failure leaves the table partly filled or empty.
  */
 private Hashtable getCurrentServletList(int resourceid,String earName,String appName,String objectName)
 {
	 Hashtable servletList = new Hashtable(); 
	 AMConnectionPool ampool = AMConnectionPool.getInstance();
	 ResultSet set = null;
	 String query = null;
	 int webappid = 0;
	 try{
	 	query = "select AM_WAR.WARID from AM_WAR,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceid+" and AM_EAR.EARNAME=? and AM_WAR.PARENTID = AM_EAR.EARID and AM_WAR.WARID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
		try
		{
			set = queryWithValues(query, new String[]{earName, appName});
			if(set.next())
			{
				webappid = set.getInt(1);
			}	
		}
		catch(Exception exc){}
		finally
		{
			closeResultSet(set);
		}
		String servletQry = "select RESOURCENAME,RESOURCEID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where apc.PARENTID="+webappid+" and apc.CHILDID=amo.RESOURCEID";
		try
		{
			set = AMConnectionPool.executeQueryStmt(servletQry);
			while(set.next())
			{
				String dispname=set.getString(1);
				String servletid = set.getString(2);
				servletList.put(dispname,servletid);
			}
		}
		catch(Exception exc){}
		finally
		{
			closeResultSet(set);
		}
	 }
	 catch(Exception exc){}
	 finally
	 {
		closeResultSet(set);	
	 }
	 return servletList;
 }

 public boolean redeployAgentOnError(String url,Properties props,MBeanServerLookUp obj)
 {
	boolean agentDeployed = false;
    ArrayList localIpList = obj.getLocalAddrList();
    if(localIpList != null)
    {
    	for(int i=0;i<localIpList.size();i++)
		{
			try
            {
            	String ipaddr = (String)localIpList.get(i);
                String port = System.getProperty("webserver.port");
                String agenturl =  "http://"+ipaddr+":"+port+"/"+url;
                props.setProperty("mletUrl",agenturl);
                AMMBeanServerCacheHandler.getInstance().deployMBeans(props);
                return true;
            }
            catch(Exception exc)
            {
            	exc.printStackTrace();
            }
     }
   }
   return agentDeployed;
 }

}
