/*
 * Runs one poll per monitor of the types WEBLOGIC-server, WEBLOGIC-Integration and JBOSS-server,
 * and turns what it finds into threshold checks, health analysis, AM_ManagedObjectData rows and
 * status messages. getCollectedData is the entry point. It hands WLS_12_0 monitors to
 * WLS12DataCollector and skips unmanaged or under-maintenance monitors. It then either runs a full
 * collection or only a discovery-based reachability check. A full collection gets a cached or
 * fresh MBean server through lookupMBeanServerAndDeployAgent, invokes each configured component
 * operation, and passes the rows through processForThreshold and the JMS, SAF and JVM helpers.
 * Static lists filled at class load decide which WEBAPP, EJB and SERVLET components are skipped,
 * and a thread-local carries authentication-failure text from a lookup back to its caller.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.data.AMApplnData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has no instance fields. State shared between polls lives in the static fields below and in the
 * AMMBeanServerCacheHandler and AMDataCollectionHandler singletons.
 */
public class AMDataCollector implements ApplnDataCollectionInf{
	
	/**
	 * Logger of the "DataCollection" category, used alongside AMLog.
	 */
	private static Log log = LogFactory.getLog("DataCollection");
	/**
	 * Resource ids, as strings, whose WEBAPP collection is turned off (ENABLEWEBAPP=0). The static
	 * block fills it, and getCollectedData checks it before invoking a WEBLOGIC-server component.
	 */
	public static ArrayList disablewebapplist = new ArrayList();
	/**
	 * Resource ids, as strings, whose EJB collection is turned off (ENABLEEJB=0), checked the same
	 * way as the WEBAPP list.
	 */
	public static ArrayList disableEjblist = new ArrayList();
	/**
	 * Resource ids, as strings, whose SERVLET collection is turned off (ENABLESERVLET=0), checked
	 * the same way as the WEBAPP list.
	 */
	public static ArrayList disableServletlist = new ArrayList();
	/**
	 * Set to the localized authentication-failure text by lookupMBeanServerAndDeployAgent. Being
	 * static it is shared by all threads, whereas lookupErrorMessage keeps the text per thread.
	 */
	public static String errorMessage="";
	/**
	 * Per-thread copy of the last lookup's authentication-failure text.
	 * lookupMBeanServerAndDeployAgent clears it on entry and sets it on an "authentication
	 * failure" result. getCollectedData reads it on the same thread right after a failed lookup,
	 * to extend the missing-jar message.
	 */
	private static final ThreadLocal<String> lookupErrorMessage = new ThreadLocal<String>();
	static {
		// Runs once when the class loads, and on success closes each result set before the next
		// query. A failure is only printed, so lists filled before the failing query keep their
		// ids and the later lists stay empty.
		try {
			//WEBAPP---------------------------------------------------
			String disablequery =  "select RESOURCEID from AM_WLS_DISABLE_STATS where ENABLEWEBAPP=0";
			ResultSet rs = AMConnectionPool.executeQueryStmt(disablequery);
			while(rs.next()) {
				disablewebapplist.add(rs.getString(1));
			}
			AMConnectionPool.closeStatement(rs);
			//EJB---------------------------------------------------
			disablequery =  "select RESOURCEID from AM_WLS_DISABLE_STATS where ENABLEEJB=0";
			rs = AMConnectionPool.executeQueryStmt(disablequery);
			while(rs.next()) {
				disableEjblist.add(rs.getString(1));
			}
			AMConnectionPool.closeStatement(rs);
			//SERVLET---------------------------------------------------
			disablequery =  "select RESOURCEID from AM_WLS_DISABLE_STATS where ENABLESERVLET=0";
			rs = AMConnectionPool.executeQueryStmt(disablequery);
			while(rs.next()) {
				disableServletlist.add(rs.getString(1));
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}
    
    /**
     * No setup is needed: the xml name is ignored and the method does nothing.
     */
    public void initialize(String xmlName)
    {
       
    }

    /**
     * Runs one poll for one monitor and returns its component rows, or null when the poll ends
     * early (unmanaged, maintenance, server down, lookup failure, or an availability-only poll).
     * The finally block writes the server's AM_ManagedObjectData row for full collections, also
     * when a return happens inside the main try. The closing success status is written only when
     * the try/catch completes without returning and no access error was flagged.
     */
    public ApplnData[] getCollectedData(CollectData collectData)
    {
        // A WebLogic 12 server (client WLS_12_0) has no collector MBean: WLS12DataCollector reads its runtime MBeans over the JMX connection.
        try {
            // A failure while reading the client type, or inside WLS12DataCollector, is only
            // logged below, and the poll then continues on the general path.
            if ("WLS_12_0".equals(getProtocolVersionforResource(collectData.getResourceName()))) {
                ManagedObject wls12 = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(collectData.getResourceName());
                return new WLS12DataCollector(AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(collectData.getResourceName())).getCollectedData(collectData, wls12, "WLS_12_0");
            }
        } catch (Exception e) {
            AMLog.debug("DataCollection : client type of " + collectData.getResourceName() + " not read : " + e.getMessage());
        }
        String resourceName = collectData.getResourceName();
        String componentName = collectData.getComponentName();    
        // The collect data must be an AMAdvancedResourceConfig. This cast sits outside any try, so
        // another subtype ends the call with a ClassCastException.
        AMAdvancedResourceConfig obj = (AMAdvancedResourceConfig) collectData; 
        long dcTime = System.currentTimeMillis();
        
    	// The poll interval is in seconds. With 300, nextpoll is dcTime + 300000 ms, the next-poll
    	// time passed to each Constants.updateErrors call.
    	long pollinterval_mon = collectData.getPollInterval();
    	//Next poll time, with the polling interval converted into milli seconds
    	long nextpoll =dcTime + pollinterval_mon*1000;
    	
    	// Set once an access error (authentication or redirect) has been written, so the closing
    	// success status does not overwrite it.
    	Boolean isJBossErrorUpdated=false;
    	
    	
    	String resourceType = obj.getResourceType();
    	int temp_availabilityID = -1;
    	int resID = -1;
     	resID = obj.getResourceID();
    	// Picks the availability attribute id for the maintenance check: 217, the id the
    	// availability poll also uses for WEBLOGIC-server, and otherwise 308, the id it uses for
    	// JBOSS-server.
    	if(obj.getResourceType().equals("WEBLOGIC-server"))
        {  
    		
    		temp_availabilityID = 217;
    	}
    	else{
    		
    		temp_availabilityID = 308;
    	}
    	
    	// Unmanaged and maintenance polls record an information status and drop the cached MBean
    	// server reference, so the first poll afterwards looks the server up again. These returns
    	// come before the main try, so no availability row is written.
    	if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getResourceID())))
    	{
    		Constants.updateErrors(resID, "information","am.datacollection.unmanaged",dcTime,nextpoll,-1,dcTime);
    		AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
    		return null;
    	}
    	else if(DataCollectionControllerUtil.underMaintenance(obj.getResourceID(),temp_availabilityID,dcTime))
    	{
    		Constants.updateErrors(resID, "information","am.datacollection.maintenance",dcTime,nextpoll,-1,dcTime);
    		AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
    		return null;
    	}
        AMLog.debug(resourceType+" DataCollection : Datacollection started for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
        // Maps keys to ComponentConfig entries, one per component to collect. Its size is logged,
        // and the component loop further down walks it.
        Hashtable config = obj.getComponentConfigs();
        AMLog.debug(resourceType+" DataCollection : Components to datacollect "+config.size()+ " for "+resourceName);
        
        //for add components
        
        if((config.size()==1)&&resourceType.equals("JBOSS-server"))
        {
        	// A JBOSS-server with only one component configured gets its static details
        	// initialised again through AMDataCollectionHandler before the poll goes on. A failure
        	// there is printed and ignored.
        	AMLog.debug("trying to add jboss components again==");
		try {                    
			
				AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
				handler.initialiseStaticDetails(resourceName, ""+resID);	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
            }
        
        
        // result gathers the rows of all component calls. availability stays 0 until the component
        // loop ends, and responseTime stays -1 unless it is measured; the finally block stores
        // both with the health value.
        Vector result = new Vector();
        int health = -1;
        int availability = 0;
        long responseTime = -1;
        AMThresholdApplier threshold = new AMThresholdApplier();
        ApplnData[] toReturn = null;
        int responseTimeID = -1;
        int healthID = -1;
        int availabilityID = -1;
        // The monitor's DCSTARTED value. Any value other than 1, together with a known protocol
        // version, selects the full collection below; 1 selects the availability-only poll.
        int configured = obj.getDcStarted();
        String version = null; 
        String workingdir=null;
        String add=null;
        // The local host name and the working directory fill the two arguments of the
        // missing-client-jar messages.
        try{ 
        	  add = InetAddress.getLocalHost().getHostName();
        }catch(Exception e){
        	e.printStackTrace();
        }
		// Both branches yield the parent directory of the absolute AIM root.
		if(!(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")))
        {
        	workingdir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
        }else{
        	workingdir =new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
        	}
        try
        {
            
        	TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            // The topology object must be an InetService. Its protocol version is the client type
            // (for example WLS_10_0), and a null version sends the poll to the availability-only
            // branch.
            ManagedObject mobject = tapi.getByName(resourceName);
            InetService is = (InetService)mobject;
            version = is.getProtocolVersion();

            // When full collection is off, configured is forced to 1. The poll then only checks
            // reachability, and the finally block inserts nothing.
            boolean fulldatacollection = DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getResourceID()));
              
            if (!fulldatacollection) 
            {
            	configured = 1;
                AMLog.debug(resourceType+" DataCollection : Full Data Collection is false for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());            
            }        
                
            if (configured != 1 && version != null)  
            {   
            	// The response time, health and availability attribute ids come from the managed
            	// object's user properties. A missing or non-numeric one throws
            	// NumberFormatException, which the outer catch handles as a failed collection.
            	responseTimeID = Integer.parseInt(mobject.getUserProperty("RESPONSETIMEID"));
                healthID = Integer.parseInt(mobject.getUserProperty("HEALTHID"));
                availabilityID = Integer.parseInt(mobject.getUserProperty("AVAILABILITYID"));
                // A null reference means the cache holds none for this resource, for example after
                // a down server or maintenance removed it. Reachability is then checked before a
                // new lookup.
                MBeanServer server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
                //Maintenance Server or unreachable server which looses the MBeanServer reference. 
                if(server == null)
                {
                	AMLog.debug(resourceType+" DataCollection : Reference for MBean Server is null for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+". So trying to get new reference for Mbean Server");
                	//Native WLS or WLS Integration ----------------Begin Here -----------
                	if(resourceType.equals("WEBLOGIC-server") || resourceType.equals("WEBLOGIC-Integration"))
                	{
						//Recheck for WLS availability
						responseTime = rediscoverWLS(obj,dcTime,false);
						//If WLS is down
						if(responseTime == -1)
						{
							// Server unreachable: availability 0 is applied and health is
							// recomputed. The return below still passes through the finally block,
							// which stores the row with availability 0 and responseTime -1.
							try
							{
				        		AMLog.debug(resourceType+" DataCollection : Weblogic Server is down for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
				        		
									threshold.applyThreshold(resID, availabilityID, 0, dcTime);
					        		health = (new AMRCAnalyser()).applyRCA(resID, healthID, dcTime);
								
							}
							catch (Exception exc)
							{
								AMLog.debug(resourceType+" DataCollection : Unable to apply threshold for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error "+ exc.getMessage());
							}
							Constants.updateErrors(resID,"error",FormatUtil.getString("am.serverdown"),dcTime,nextpoll,-1,dcTime);
							return null;
						}
						//if WLS is up
						else
						{
							//Try again to get Mbean server object and if it fails report the missing client jars
							server = lookupMBeanServerAndDeployAgent(collectData,dcTime,nextpoll);
							// The server is reachable but no MBean server came back. rediscoverWLS
							// is called again with thresholds on. The error text is the
							// jar-missing reason plus any authentication text the lookup left on
							// this thread.
							if(server == null)
							{
								AMLog.fatal(resourceType+" DataCollection : Unable to get MBean Server Reference for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
								rediscoverWLS(obj,dcTime,true);
								String jarmsg = FormatUtil.getString("jboss.datacollection.failed.reason.3");
								if(lookupErrorMessage.get()!=null&&lookupErrorMessage.get().indexOf("Authentication Failure")!=-1){
										jarmsg = jarmsg +""+lookupErrorMessage.get();
										System.out.println(jarmsg);
									}
								String[] array = { add,workingdir };
								// For each client type, a missing-jar note is added only when
								// neither the single client jar checked first nor that version's
								// weblogic.jar set under ./classes exists. The paths are relative
								// to the process working directory, and for WLS_10_0 the second
								// option needs weblogic.jar, wlclient.jar and wljmsclient.jar
								// together.
								if(version.equals("WLS_10_0")&&!new File("./classes/weblogicclient9.jar").exists() && (!new File("./classes/weblogic/version10/weblogic.jar").exists() ||!new File("./classes/weblogic/version10/wlclient.jar").exists()||!new File("./classes/weblogic/version10/wljmsclient.jar").exists())){
									jarmsg = jarmsg + FormatUtil.getString("weblogicclient10.jar.missing")+FormatUtil.getString("weblogicclient10.jar.missing1",array);
								}
								if(version.equals("WLS_9_0")&&!new File("./classes/weblogicclient9.jar").exists() && !new File("./classes/weblogic/version9/weblogic.jar").exists()){
									jarmsg = jarmsg + FormatUtil.getString("weblogicclient9.jar.missing")+FormatUtil.getString("weblogicclient9.jar.missing1",array);
								}
								if(version.equals("WLS_8_0")&&!new File("./classes/weblogicclient8_1_jmx.jar").exists() && !new File("./classes/weblogic/version8/weblogic.jar").exists()){
									jarmsg = jarmsg + FormatUtil.getString("weblogicclient8.jar.missing")+FormatUtil.getString("weblogicclient8.jar.missing1",array);
								}
								if(version.equals("WLS_7_0")&&!new File("./classes/weblogicclient7_0_jmx.jar").exists() && !new File("./classes/weblogic/version7/weblogic.jar").exists()){
									jarmsg = jarmsg + FormatUtil.getString("weblogicclient7.jar.missing")+FormatUtil.getString("weblogicclient7.jar.missing1",array);
								}
								if(version.equals("WLS_6_0")&&!new File("./classes/weblogicclient6_1.jar").exists()&& !new File("./classes/weblogic/version6/weblogic.jar").exists()){
									jarmsg = jarmsg + FormatUtil.getString("weblogicclient6.jar.missing")+FormatUtil.getString("weblogicclient6.jar.missing1",array);
								}
								Constants.updateErrors(resID, "error",jarmsg,dcTime,nextpoll,-1,dcTime);
								return null;
							}
							else
							{
									try
									{
										AMConnectionPool.getInstance();
										// A fresh reference means the server answers again. Its
										// state row is set to RUNNING, and its deployed components
										// are checked through AMDataCollectionHandler; a failure
										// there is printed and the poll continues.
										String wlsupdate = "update AM_WLS_ServerDetails set STATE='RUNNING' where AM_WLS_ServerDetails.RESID="+resID;
										
											AMConnectionPool.executeUpdateStmt(wlsupdate);
											
										AMDataCollectionHandler.getInstance().checkForWeblogicDeployedComponents(resourceName);
										
											AMLog.debug(resourceType+" DataCollection : New Reference for MBean Server obtained for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
									
									}
									catch (Exception exc)
									{
										AMLog.fatal(resourceType+" DataCollection : Unable to get the weblogic components for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
										exc.printStackTrace();
									}
							}
						}
					}//end of if(resourceType.equals("WEBLOGIC-server") || resourceType.equals("WEBLOGIC-Integration"))
					//Native WLS or WLS Integration ----------------End Here -----------
					//JBoss Server
					else
		            {
						// For JBOSS-server any stale reference is dropped before the availability
						// check, so the lookup below starts from an empty cache entry.
						AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
						// checkJBossAvailability writes the down row itself. Setting configured to
						// 1 before returning keeps the finally block from inserting a second row
						// for this poll.
						boolean isJbossUp = checkJBossAvailability(obj,dcTime);
						if(!isJbossUp)
						{
							// the availability row is already stored by checkJBossAvailability
							configured = 1;
							return null;
						}
						
						server = lookupMBeanServerAndDeployAgent(collectData,dcTime,nextpoll);
						AMLog.debug(resourceType+" DataCollection : New Reference for MBean Server obtained for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
					}
                }
                if (server != null)
                {
                    // Has reference for MBeanServer. For JBoss we have to check 
                    // whether server still living there or not. Because we do check 
                    // if there is a reference for JBoss server even though the 
                    // server is down. For WLS the reference is removed when
                    //server is down.
					long time = System.currentTimeMillis();
                    // getDefaultDomain serves as a liveness call on the remote MBean server. For
                    // the WLS types the response time comes from rediscoverWLS; for JBOSS-server
                    // it is the duration of this call, measured from time.
                    try
                    {
	                    //WLS or WLS Integration ----------------Begin Here -----------
						if(resourceType.equals("WEBLOGIC-server") || resourceType.equals("WEBLOGIC-Integration"))
	                    {
							// Recheck for WLS availability
							responseTime = rediscoverWLS(obj,dcTime,false);
							//If WLS is down
							if(responseTime == -1)
							{
								//remove the reference from the cache
								AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
								// The server-down status is written inside this try, so if
								// applying the threshold throws, only the debug line is logged and
								// no status is written.
								try
								{	
									//Apply the threshold
					        		AMLog.debug(resourceType+" DataCollection : Weblogic Server is down for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
									threshold.applyThreshold(resID, availabilityID, 0, dcTime);
									 health = (new AMRCAnalyser()).applyRCA(resID, healthID, dcTime);
									 Constants.updateErrors(resID,"error",FormatUtil.getString("am.serverdown"),dcTime,nextpoll,-1,dcTime);
								}
								catch (Exception exc)
								{
									AMLog.debug(resourceType+" DataCollection : Unable to apply threshold for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error "+ exc.getMessage());
				           
								}
								
								return null;
							}
	                    	
							server.getDefaultDomain();
	                    }
	                    //JBoss Server
	                    else
	                    {
	                    	server.getDefaultDomain();
	                    	responseTime = System.currentTimeMillis() - time;  
	                    }
						
	                }
					catch (Exception exp){
						//JBoss Server
						if(!resourceType.equals("WEBLOGIC-server") && !resourceType.equals("WEBLOGIC-Integration"))
	                    {
							AMLog.debug(resourceType+" DataCollection : Problem in getting default domain for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error "+ exp.getMessage()+" . So trying to re-establish the connection");
							System.out.println("(exc instanceof java.rmi.ConnectException)"+(exp instanceof SecurityException)+"exc.getMessage()"+exp.getMessage());
	                		// A JBoss SecurityException, or a message with "Failed to
	                		// authenticate", is recorded as an access restriction. The flag keeps
	                		// the closing success status from replacing it, and the old reference
	                		// is kept and reused by the retry below.
	                		if (exp instanceof SecurityException || exp.getMessage()!=null && exp.getMessage().indexOf("Failed to authenticate")!=-1){
	                		System.out.println("Authentication failed ");
	                		AMConnectionPool.getInstance();
	                		 String JBossAuthenticationFailure = FormatUtil.getString("JBoss.access.restricted.withoutlink");
	                		 Constants.updateErrors(resID,"error",JBossAuthenticationFailure,dcTime,nextpoll,-1,dcTime);
	                			String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='JBoss Authentication Failure' where resourceid="+resID;
                				AMConnectionPool.executeUpdateStmt(wlserrupdate);	
                				isJBossErrorUpdated = true;
                				
	                		}
	                		else{
	                		// Any other JBoss failure drops the cached reference and looks the
	                		// server up again.
	                		AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
	                		//Some issue in connection .Hence try to get the new reference
	                		server = lookupMBeanServerAndDeployAgent(collectData,dcTime,nextpoll);
	                	}
						}
						//WLS or WLS Integration
						else
						{
							// For the WLS types, only these connection-loss signs lead to a new
							// lookup: a class name containing ConnectionLostException,
							// java.rmi.ConnectException, or one of the listed message fragments.
							// Any other failure calls rediscoverWLS with thresholds on and ends
							// the poll.
							if((exp.getClass().getName()!=null&&exp.getClass().getName().indexOf("ConnectionLostException")!=-1)||exp instanceof ConnectException ||exp.getMessage()!=null&&exp.getMessage().indexOf("weblogic.rmi.extensions.RemoteRuntimeException")!=-1
									|| (exp.getMessage() != null && exp.getMessage().indexOf("Unable to reach host")!=-1)||(exp.getMessage() != null && exp.getMessage().indexOf("The client has been closed.")!=-1)
									|| (exp.getMessage() != null && exp.getMessage().indexOf("CORBA OBJECT_NOT_EXIST")!=-1) || (exp.getMessage() != null && exp.getMessage().indexOf("Security:090398")!=-1))
							{
								AMLog.debug(resourceType+"Weblogic DataCollection : Problem in getting default domain for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error "+ exp.getMessage()+" . So trying to re-establish the connection");
								AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
			                	
		                		//Some issue in connection .Hence try to get the new reference
		                		server = lookupMBeanServerAndDeployAgent(collectData,dcTime,nextpoll);
		                		
							}
							else{
							exp.printStackTrace();
							AMLog.debug(resourceType+" DataCollection : Problem in datacollection connection for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error : "+ exp.getMessage());
							rediscoverWLS(obj,dcTime,true);
							return null;
							}
						} 
	
						// After a retry the poll stops with an error status when no reference came
						// back. Otherwise getDefaultDomain is called once more and its duration
						// becomes the response time; a failure here reaches the outer catch.
						if(server == null)
						{
							
							AMLog.debug(resourceType+" DataCollection : Problem in re-establishing connection for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" as the Mbean server reference is null");
							Constants.updateErrors(resID, "error","Unable to get reference for the "+obj.getResourceType()+" MBean server",dcTime,nextpoll,-1,dcTime);
		                	return null;
						}
						else{
							
							AMLog.debug(resourceType+" DataCollection : Connection re-establised for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
							
						}
						
						time = System.currentTimeMillis();
			            server.getDefaultDomain();
						
                    	responseTime = System.currentTimeMillis() - time;
	               
	                }
                }
                    
//                    get data collect options
                    ComponentConfig component = null;
                    // A failure in one component is caught inside the loop and the remaining
                    // components are still collected. The JBOSS-server InstanceNotFound case is
                    // the exception: it rethrows out of the loop.
                    Enumeration  enumer = config.keys();
                    while (enumer.hasMoreElements())
                    {
                        // For each component execute the methods and get the results
                        
                        try 
                        {
                            component = (ComponentConfig) config.get(enumer.nextElement());
                            ObjectName objName = null;
                            try
                            {
                            	// An invalid object name is printed and objName stays null, and
                            	// the invoke below runs with that null name.
                            	objName = new ObjectName(component.getObjectName());
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            // Only "operation" and "getAttributes" are handled. Both invoke the
                            // configured method with one Properties argument holding
                            // collectionTime (the poll start as text) and the component's MBean
                            // params under "param". Other invoke types add no rows but still reach
                            // the success update.
                            String invokeType = component.getInvokeType();
                            if (invokeType.equals("operation")) 
                            {
                                String[] argsType = {"java.util.Properties"};
                                Object[] args = new Object[1];
                                Properties configProps = new Properties();
                                configProps.setProperty("collectionTime",dcTime+"");
                                Properties params = component.getMBeanParams();

                                configProps.put("param",params);
                                args[0] = configProps;
                                String methodName = component.getMethodName();
                                String comp=component.getComponentName();
                                List temp=null;
                                String resIDStr = null;
               					
                                // For WEBLOGIC-server, a WEBAPP, SERVLET or EJB component whose
                                // resource id is in the matching disable list is not invoked and
                                // adds no rows.
                                if(resourceType.equals("WEBLOGIC-server"))
                                {
                                	resIDStr = String.valueOf(resID);
                                	if(((comp).equals("WEBAPP") && disablewebapplist.contains(resIDStr))||((comp).equals("SERVLET") && disableServletlist.contains(resIDStr))||((comp).equals("EJB") && disableEjblist.contains(resIDStr))) {
                                		System.out.println("WEBAPP DISABLED FOR "+resID+" comp "+comp);
                                		System.out.println("EJBLIST "+disableEjblist+" WEBAPPLIST="+ disablewebapplist+" SERVLETLIST " +disableServletlist);
                                		temp = null;
                                	}
                                	else {	
                                		temp = (List) server.invoke(objName,methodName,args,argsType); 
                                	}
                                }
                                else{
                                	System.out.println("objName"+objName+"methodName"+methodName+"args"+args+"argsType"+argsType);
                                	temp = (List)server.invoke(objName,methodName,args,argsType);
                                	
                                	// For the other resource types, a method whose name contains
                                	// getJVMStats also feeds its rows to the free-memory
                                	// computation, with the poll interval narrowed to int.
                                	if(methodName.indexOf("getJVMStats")!=-1){
                                		System.out.println("temp"+temp);
                                		int pollintervaljboss = (int)collectData.getPollInterval();
                                		insertAndProcessThresholdforJvmMaxFreeMemory(temp,resID,dcTime,pollintervaljboss);
                                	}
                                 }
                                // A null list from an operation adds no rows.
                                if(temp != null)
                                {
                                	result.addAll(temp);
                                	 AMLog.debug(resourceType+" DataCollection : Got Data size "+temp.size()+" for Component "+component.getComponentName()+" for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                                }
                               
                            }    // End of if for operations 
                            else if (invokeType.equals("getAttributes"))    
                            {      
                            	String[] argsType = {"java.util.Properties"};
                                Object[] args = new Object[1];
                                Properties configProps = new Properties();
                                configProps.setProperty("collectionTime",dcTime+"");
                                Properties params = component.getMBeanParams();

                                configProps.put("param",params);
                                args[0] = configProps;
                                String methodName = component.getMethodName();
                                List temp = (List) server.invoke(objName,methodName,args,argsType);
                                result.addAll(temp);
                                 AMLog.debug(resourceType+" DataCollection : Got Data size using getattribute "+temp.size()+" for Component "+component.getComponentName()+" for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                               
                            }
                            // Written after each component that completes. The
                            // ClientRuntimeException handler below looks for "Successfull" in this
                            // text to tell that collection had been working.
                            AMDataCollectionHandler.getInstance().updateError(resID,"Data Collection Successfull");
                           }//end of try
                        catch (ClientRuntimeException aex) 
                        {
                        	AMLog.debug(resourceType+" DataCollection : Error occured in invoking operation for Component "+component.getComponentName()+" for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                            // The class name of the target exception decides the handling. Only
                            // InstanceNotFoundException is acted on; other client errors are
                            // logged.
                            Throwable t = aex.getTargetException();
                            String exceptiontype = null;
                            if(t!=null)
                            	 exceptiontype = t.getClass().getName();
                            if((exceptiontype!=null)&&(exceptiontype.equals("javax.management.InstanceNotFoundException")))
                            {
                            	AMLog.debug(resourceType+" DataCollection : Instance Not Found Error occured in invoking operation for Component "+component.getComponentName()+" for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                            	// For JBOSS-server a missing instance ends the whole poll: the
                            	// JBossConnectException leaves the loop and reaches the outer
                            	// catch.
                            	if(obj.getResourceType().equals("JBOSS-server"))
     		               {
     		        			
     		        			throw new JBossConnectException(new Exception("jbossagent.sar not deployed"));
     		               }
                            	// For the other types, an error message containing "Successfull"
                            	// is replaced by 'Agent not registered' and an error status. A
                            	// message holding some other text is left as it is.
                            	String query = "select errormsg from AM_RESOURCECONFIG where resourceid="+resID;
                
            					try {
            						 AMConnectionPool.getInstance();
            						 ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            						
            						if(rs.next())
            						{
            								String error = (String)rs.getString(1);
            								if(error!=null && error.indexOf("Successfull")!=-1)
            								{
            									 String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='Agent not registered' where resourceid="+resID;
                							 	
                							 	AMConnectionPool.getInstance();
                							 	 
                        						AMConnectionPool.executeUpdateStmt(wlserrupdate);
            									
            									Constants.updateErrors(resID, "error","weblogic.agent.notregistered.withoutlink",dcTime,nextpoll,-1,dcTime);
            								}										
            							}
            						
            						closeResultSet(rs);
            					} catch (Exception exc) {
            						exc.printStackTrace();
            					}
            				 log.info("agent not deployed in weblogic server");
                            }
                        }  // end of catch for ClientRunTimeException
                        catch (Exception exp) 
                        { 
                        	exp.printStackTrace();
                        	AMLog.debug(resourceType+" DataCollection : Error occured in invoking operation for Component "+component.getComponentName()+" for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" Error Message : "+ exp.getMessage());
                        }
                        
                    }
                    //end of while loop
                     
                    ObjectName objName = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
                    // Reached once the loop ends, whatever each component's outcome. The server
                    // counts as available, and the collected rows become the return value.
                    availability = 1;
                    toReturn = new ApplnData[result.size()];
                    result.toArray(toReturn);
                    // Applies the per-attribute thresholds configured for the child monitors in
                    // these rows.
                    processForThreshold(toReturn,obj,dcTime);
                    try{
                    	
                 	if(obj.getResourceType().equals("WEBLOGIC-Integration")||obj.getResourceType().equals("WEBLOGIC-server"))
                    	{
                		 	// For the WLS types, the WLSDCMBean named by objName just above is
                		 	// asked for JMS data and then SAF data. Each call passes one null
                		 	// argument, and each list goes to its insert-and-threshold helper with
                		 	// the poll interval narrowed to int.
                		 	String methodName="getJMSServerData";
                		 	String[] argsType = {"java.util.Properties"};
           				 	Object[] args = new Object[1];
                		 	List temp=(List)server.invoke(objName,methodName,args,argsType);
                		 	System.out.println("The JMS Data===>"+temp);
                		 	int pollinterval = (int)collectData.getPollInterval();
                		 	insertAndProcessThresholdforJMS(temp,resID,dcTime,pollinterval);
                		 
                		 	//For SAF data collection--------------------------------------------
                		 	methodName="getSAFServerData";
                		 	temp=(List)server.invoke(objName,methodName,args,argsType);
                		 	insertAndProcessThresholdforSAF(temp,resID,dcTime,pollinterval);
                		 	System.out.println("The SAF Data===>"+temp); 
                		 		
                    	}
                    }
                    
                	catch(com.adventnet.adaptors.clients.ClientRuntimeException exc)
                	{
                		
                		// InstanceNotFoundException in the message means the agent MBean is
                		// missing, so both the resource error and the status are set to
                		// agent-not-registered.
                		if(exc.getMessage()!=null&&exc.getMessage().indexOf("javax.management.InstanceNotFoundException")!=-1)
                		{
                			AMDataCollectionHandler.getInstance().updateError(resID,"Agent not registered");
    						Constants.updateErrors(resID, "error","weblogic.agent.notregistered.withoutlink",dcTime,nextpoll,-1,dcTime);
                		}
                		try {
                			Throwable targetExc = exc.getTargetException();
                			String targetExcName = targetExc.getClass().getName();
                			String jmsMsg = "javax.management.ReflectionException: The operation with name getJMSServerData could not be found";
                			String errorMsg = exc.getMessage();
                			
                			// A ReflectionException whose message is strictly longer than the
                			// jmsMsg text and contains it means the JMS operation is absent; this
                			// is recorded as 'jms.notdeployed.error'. Other cases are printed,
                			// including a null target exception, whose NullPointerException lands
                			// in the inner catch.
                			if(targetExcName.equals("javax.management.ReflectionException") && (errorMsg != null) && (errorMsg.length() > jmsMsg.length()) && (errorMsg.indexOf(jmsMsg) != -1)) {
                				String errMsg = "jms.notdeployed.error";
                				AMConnectionPool.getInstance();
                				AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='"+errMsg+"' where AM_RESOURCECONFIG.RESOURCEID="+resID);	
                			} else {
                				exc.printStackTrace();
                			}
                		} catch(Exception excp) {
                			excp.printStackTrace();
                		}
                	}
                	catch(Exception exc)
                	{
                		exc.printStackTrace();
                	}
                
                 	
                	// WEBLOGIC-Integration monitors also collect WLI statistics through the same
                	// MBean server.
                	if (obj.getResourceType().equals("WEBLOGIC-Integration"))
                	{
                		int pollinterval = (int)collectData.getPollInterval();
                		collectWLIData(server,resID,dcTime,pollinterval);
                	}
                	
                    // Response time and availability 1 are applied last, after all component, JMS,
                    // SAF and WLI data has been processed.
                    threshold.applyThreshold(resID, responseTimeID, responseTime, dcTime);
                    threshold.applyThreshold(resID, availabilityID, 1, dcTime);
            }  // End of configured if

//          Availability Poll --------------------------------------------------------------
            else
            {
            	// Availability-only poll. A discovery class loaded by name checks reachability,
            	// and the elapsed time of that check becomes the response time when it succeeds.
            	ResourceTypeIfc resTypeIfc = null;
           		DiscoveryInfo discInfo = new DiscoveryInfo();
           		discInfo.setTargetAddress(obj.getHostName());
           		discInfo.setPortNo(obj.getApplnDiscPort());     
           		discInfo.setResourceType(obj.getResourceType());
           		discInfo.setUserProperty("protocolVersion", "version"); 
                
                boolean result1 = false;
	            long start = System.currentTimeMillis();                    
	            try{
	            	//For Native WebLogic and WebLogic Integration
	            	if(obj.getResourceType().equals("WEBLOGIC-server") || obj.getResourceType().equals("WEBLOGIC-Integration"))
	            	{
	            		//For WLI integration
	            		if(obj.getResourceType().equals("WEBLOGIC-Integration"))
	            		{
	            			// The response time, health and availability attribute ids for each
	            			// type, used for the thresholds and health analysis below.
	            			responseTimeID = 6103;
		                	healthID = 6102;
		                	availabilityID = 6101;
	            		}
	            		//For Native WebLogic 
	            		else
	            		{
			                responseTimeID = 216;
			                healthID = 218;
			                availabilityID = 217;
	            		}
	            		//Note: responseTimeID, healthID and availabilityID variables defined differently for JBoss
		            	resTypeIfc = (ResourceTypeIfc)(Class.forName("com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery").newInstance());
		                result1 = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);
	                }
	            	//For JBoss
	            	else if(obj.getResourceType().equals("JBOSS-server"))
                    {
	            		responseTimeID = 315;
		                healthID = 309;
		                availabilityID = 308;
		                resTypeIfc = (ResourceTypeIfc)(Class.forName("com.adventnet.appmanager.server.discovery.jb.JBossDiscovery").newInstance());
		                result1 = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);
                    }
	                                    
	            } catch (Exception e) {
	            	AMLog.debug(resourceType+" DataCollection : Problem in Data Collection for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error : "+ e.getMessage());         	
	            	e.printStackTrace();
	            }
	            long end = System.currentTimeMillis();
	            long responsetime = end-start;
	                    
	            // Reachable: response time and availability 1 are applied. Otherwise availability
	            // 0 is applied and a response time of -1 is stored. A resource type not matched
	            // above leaves result1 false and its ids at -1.
	            if(result1)
	            {	   
	                threshold.applyThreshold(resID, responseTimeID, responsetime, dcTime);
	                threshold.applyThreshold(resID, availabilityID, 1, dcTime);
	                availability = 1;
	                } 
	            else
	            {
	                threshold.applyThreshold(resID, availabilityID, 0, dcTime);
	                availability = 0;
	                responsetime = -1;
	            }
                            
	            health = (new AMRCAnalyser()).applyRCA(resID, healthID, dcTime);
	            try
                {
	               
                    AMConnectionPool.getInstance();
                    // The row is written here because on this path configured is 1 or the version
                    // is null, so the finally block skips its insert. The columns are resource id,
                    // availability, health, response time and collection time. The return below
                    // ends the poll before the closing status code.
                    AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responsetime+","+dcTime+")");                   
                } catch (Exception e) {
                    e.printStackTrace();
                }
		        Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime);
		        AMLog.debug(resourceType+" DataCollection : Data Collection completed for "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" after "+(System.currentTimeMillis()-dcTime)+" ms");
		        return null;
	        }
        }
        catch (Exception e) 
        {
        	AMLog.debug(resourceType+" DataCollection : Exception occured in datacollection connection for resource "+resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()+" due to error : "+ e.getMessage());
			// An outer-catch exception counts as refused access when it is a JBossConnectException
			// with "Server redirected too many  times" (two spaces, as written) or its message
			// names java.lang.SecurityException. The server answered, so availability 1 is applied
			// and the refusal is stored. Every other exception marks the server down.
			if (((e instanceof JBossConnectException)&&e.getMessage()!=null&&(e.getMessage().indexOf("Server redirected too many  times")!=-1))||(e.getMessage()!=null&&e.getMessage().indexOf("java.lang.SecurityException")!=-1)  ){
    		try{

				threshold.applyThreshold(resID, availabilityID, 1, dcTime);
				if(e.getMessage().indexOf("Server redirected")!=-1){
					e.printStackTrace();
					isJBossErrorUpdated = true;
					Constants.updateErrors(resID, "error","JBoss.access.redirected.withoutlink",dcTime,nextpoll,-1,dcTime);

				}
				// An authorisation failure is a RuntimeException whose string form names
				// java.lang.SecurityException. Otherwise a JBossConnectException supplies the
				// message of its target exception, falling back to that exception's toString when
				// the message is null.
				boolean authorisationfailed = e instanceof RuntimeException && e.toString().indexOf("java.lang.SecurityException")!=-1;
				String message ="";
				if(e instanceof JBossConnectException ||authorisationfailed){
					if (authorisationfailed){
						message = "jboss.auth.failed";
						Constants.updateErrors(resID, "error","JBoss.access.restricted.withoutlink",dcTime,nextpoll,-1,dcTime);
						isJBossErrorUpdated = true;
					}else{
					   	Throwable t = ((JBossConnectException)e).getTargetException();
					   	message = t.getMessage();
						if(message==null){
							message = t.toString();
						}
				}

				//Quotes are doubled so that the message and resource name stay inside the SQL literal
				message = message.replace("'", "''");
				String resourceNameLiteral = resourceName.replace("'", "''");
					
				// Both update forms join AM_RESOURCECONFIG to AM_ManagedObject by resource name.
				// mssql uses UPDATE ... FROM ... INNER JOIN, and other databases the multi-table
				// UPDATE form.
				if(DBQueryUtil.getDBType().equals("mssql")){
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='"+message+"' from AM_RESOURCECONFIG inner join AM_ManagedObject on AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID where  AM_ManagedObject.RESOURCENAME='"+resourceNameLiteral+"'");
				}
				else{
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG,AM_ManagedObject set ERRORMSG='"+message+"' where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME='"+resourceNameLiteral+"'");
	            }
}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
    		
    	}
			else
            {
                log.fatal("Exception  "+componentName+" datacollection "+e.getMessage());
                // Failure path: failure status, availability 0, the cached reference dropped so
                // the next poll reconnects, and the server's state row set to DOWN. The finally
                // block then stores availability 0.
                Constants.updateErrors(resID,"error","am.datacollection.failure",dcTime,nextpoll,-1,dcTime);
                e.printStackTrace();
//          Availability Poll --------------------------------------------------------------
	            threshold.applyThreshold(resID, availabilityID, 0, dcTime);
	            availability = 0;
           	 	AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                try
                {
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID="+resID);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } finally
        {
	        try {
		        // Same condition as the full-collection branch. Health is recomputed from the
		        // thresholds applied during this poll and stored with availability and
		        // responseTime. For example, after a full poll with a 120 ms round trip the row
		        // holds availability 1, the RCA health and 120. A failure is logged and the return
		        // value is unaffected.
		        if(configured != 1 && version != null) {
			        AMConnectionPool pool = AMConnectionPool.getInstance();
			        health = (new AMRCAnalyser()).applyRCA(resID, healthID, dcTime);
			        pool.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responseTime+","+dcTime+")");	
		        }
	        } catch(Exception exp) {
		        log.fatal("Cannot insert server data in AM_ManangedObjectData for "+resourceName, exp);
	        }
        }
        long dcEndTime = System.currentTimeMillis();
       // Written when the try/catch completes without returning, unless an access error was
       // flagged during this poll.
       if(!isJBossErrorUpdated){
        	Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime);
        }
		// WEBLOGIC-server polls record their end time in AMDiagnoseUtil.
		if(resourceType.equals("WEBLOGIC-server")){
		        AMDiagnoseUtil.setLastWLSDataCollectionTime(dcEndTime);
		}
		
        AMLog.debug("DataCollection : DataCollection for "+resourceName+" --> "+componentName+" started @ "+ FormatUtil.formatDT(""+dcTime)+" completed @"+FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-dcTime)+" ms");
        // The rows of all components, or null when the main try failed before the rows were
        // assembled.
        return toReturn;
    }
    
   /**
    * True when the stored ERRORMSG contains "Anonymous", which lookupMBeanServerAndDeployAgent
    * writes after an anonymous_user lookup result. False when there is no row, no message, or a
    * query error.
    */
   boolean isAnonymous(int resID){
    	boolean toret = false;
    	AMConnectionPool.getInstance();
    	String query = "select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID="+resID;
    	try {
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				String error = rs.getString(1);
				if(error!=null&&error.indexOf("Anonymous")!=-1){
				closeResultSet(rs);
				return true;
				}
				
			}
			closeResultSet(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return false;
    }

	/**
	 * Reads the first row's heap properties and the MaxMemory stored in AM_JBOSS_DETAILS, then
	 * stores free megabytes and percent. It applies MaxFreeMemoryID to the megabytes and
	 * MaxFreeMemoryPercentID to the percent. Any failure, including an empty list or a missing
	 * heap property, is printed and the method ends.
	 */
	private void insertAndProcessThresholdforJvmMaxFreeMemory(List list, int jbossID,long collectiontime, int pollinterval) {
		try
		{
			WLSJVMData dataForFreeMemory=(WLSJVMData)list.get(0);
			int MaxFreeMemoryID=321;
			int MaxFreeMemoryPercentID=322;
			AMThresholdApplier threshold= new AMThresholdApplier();
			System.out.println(dataForFreeMemory);
			Properties MemProps=dataForFreeMemory.getProperties();
			Long HeapSizeCurrent=Long.parseLong(MemProps.getProperty("HeapSizeCurrent"));
			Long HeapFreeCurrent=Long.parseLong(MemProps.getProperty("HeapFreeCurrent"));
			System.out.println("HeapFreeCurrent"+HeapFreeCurrent+"HeapSizeCurrent"+HeapSizeCurrent);
			Long MaxMemory = (long)0;
			AMConnectionPool.getInstance();
			System.out.println("HeapFreeCurrent"+MemProps.getProperty("HeapFreeCurrent"));
			try {
				// A missing row, a null value or the text "NULL" leaves MaxMemory at 0, and the
				// method returns without storing anything.
				ResultSet rs=AMConnectionPool.executeQueryStmt("select  Value from AM_JBOSS_DETAILS where RESOURCEID="+jbossID+" and AttributeName='MaxMemory'");
				if(rs.next()) 
				{
					if((rs.getString(1)!= null)&&!(rs.getString(1).equals("NULL"))){
						MaxMemory =  rs.getLong(1);
						System.out.println(MaxMemory + "MaxMemory");
					} 
				}
				closeResultSet(rs);
			}
			catch(Exception exc){
				exc.printStackTrace();
			}
			
			if(MaxMemory==0){
				return;
			}
			// The expression reduces to MaxMemory minus HeapSizeCurrent, in MB. Example: MaxMemory
			// 536870912, HeapSizeCurrent 268435456 and HeapFreeCurrent 67108864 give (536870912 -
			// 335544320 + 67108864) / 1048576 = 256.0.
			Double JvmFreeMemory=(MaxMemory-(HeapSizeCurrent+HeapFreeCurrent)+HeapFreeCurrent)/(1024.0*1024.0);
			System.out.println(JvmFreeMemory+"JvmFreeMemory");
			
			// Percent of MaxMemory, truncated: 256 MB of 512 MB gives 50.
			int JvmFreeMemoryPercent=(int) ((JvmFreeMemory*1024.0*1024.0)/MaxMemory*100);
			
		
			// Stored before the thresholds are applied. The columns are resource id, free MB,
			// collection time and percent.
			String qry="insert into AM_JVMFreeMemoryData values("+jbossID+","+JvmFreeMemory+","+collectiontime+","+JvmFreeMemoryPercent+")";
			System.out.println("jvmfreemem=========>"+qry);
			AMConnectionPool.executeUpdateStmt(qry);
		
			threshold.applyThreshold(jbossID,MaxFreeMemoryPercentID,(int)JvmFreeMemoryPercent,collectiontime);
			threshold.applyThreshold(jbossID,MaxFreeMemoryID,JvmFreeMemory,collectiontime);
			
		}
		catch(Exception e)
		{
			System.out.println("Exception"+e);
			e.printStackTrace();
		}
	}

	/**
	 * list[0] holds the JMS server names, and list[1] a Hashtable from each name to its Properties
	 * of counts. For each server a child id is fetched or created, a row with current, pending and
	 * received counts plus per-minute rates is stored, and thresholds are applied on that child
	 * id.
	 */
	protected void insertAndProcessThresholdforJMS(List list, int wlogicid, long collectiontime,int pollinterval) {
			//Variables for storing the attributes---------------------------------
			int bytescurrentid=261;
			int bytespendingid=262;
			int bytesreceivedid=263;
			int msgcurrentid=264;
			int msgpendingid=265;
			int msgreceivedid=266;
	
		ArrayList servernames=(ArrayList)list.get(0);//-Servernames-------------------------
		Hashtable data=(Hashtable)list.get(1);//-Properties Table
		String servername;
		AMDataCollectionHandler ins=AMDataCollectionHandler.getInstance();//For DB queries------------
		AMConnectionPool.getInstance();
		AMThresholdApplier threshold= new AMThresholdApplier();
		long previousdctime = -1;
		//To get the percentage based on set poll interval
		int poll_interval_inminutes = pollinterval/60;  
		
		
		try
		{	
			// previousdctime is the latest AM_ManagedObjectData collection time strictly before
			// this poll's, so the current poll's own row is excluded. It stays -1 when there is
			// none or the query fails, and then the rates are stored as -1.
			ResultSet rs = AMConnectionPool.executeQueryStmt("select max(collectiontime) from AM_ManagedObjectData where resid="+wlogicid+" and collectiontime < "+collectiontime);
			if(rs.next())
			{
				 if((rs.getString(1)!= null)&&!(rs.getString(1).equals("NULL"))){
						previousdctime =  rs.getLong(1);
					}
			}
			closeResultSet(rs);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		for(int i=0;i<servernames.size();i++)
		{
			servername=(String)servernames.get(i);
			
			int id=ins.checkAndInsertIntoAM_MO_WLS_JMS_SAF(wlogicid,servername,"JMS");//Inserts in table if not present
			// An id of -1 returns at once, and the remaining servers of this poll get no rows.
			if (id == -1)
			{
				return;
			}
			try
			{
				double bytesPerMinute, messagesPerMinute;
				bytesPerMinute=-1;
				messagesPerMinute=-1;
				
				// The received totals must parse as longs. A missing entry or property throws, and
				// only this server is skipped.
				long bytesrcdtotal=Long.parseLong((String)((Properties)data.get(servername)).getProperty("BytesReceivedCount"));
				long msgrcdtotal=Long.parseLong((String)((Properties)data.get(servername)).getProperty("MessagesReceivedCount"));//Reading Present values
				
				if(previousdctime != -1)
				{
					// The previous totals are looked up at exactly previousdctime. If this server
					// has no JMS row at that time, the rates stay -1.
					ResultSet rs = AMConnectionPool.executeQueryStmt("select BYTESRECEIVEDTOTAL,MSGRECEIVEDTOTAL  from AM_JMSData where ID="+id+" and COLLECTIONTIME="+previousdctime);
					if(rs.next())
					{
						// Rate = (current total - previous total) per minute of poll interval.
						// Example: pollinterval 300 with totals 1600 now and 1000 before gives 600
						// / 5.0 = 120.0 bytes per minute. A negative difference gives -1 and a
						// zero difference gives 0.
						long bytesReceivedpoll = bytesrcdtotal - rs.getLong("BYTESRECEIVEDTOTAL");//Current - Previous polls
						long messagesReceivedpoll= msgrcdtotal - rs.getLong("MSGRECEIVEDTOTAL");
						
						//To calculate the per minute values
						if(bytesReceivedpoll<0)
						{
							bytesPerMinute=-1;
						}
						else if(bytesReceivedpoll==0)
						{
							bytesPerMinute=0;
						}	
						else
						{
							bytesPerMinute=bytesReceivedpoll/(pollinterval/60.0);
						}
						//------------------------------------------------------------------------------
						if(messagesReceivedpoll<0)
						{
							messagesPerMinute=-1;
						}
						else if(messagesReceivedpoll==0) 
						{
							messagesPerMinute=0;
						}
						else
						{
							messagesPerMinute=messagesReceivedpoll/(pollinterval/60.0);
						}
					}
					closeResultSet(rs);
				}
				
				// Column order: id, bytes current, bytes pending, bytes received, bytes per
				// minute, messages current, messages pending, messages received, messages per
				// minute, collection time. The counts are inserted as their raw property text.
				String qry="insert into AM_JMSData values("+id+","+((Properties)data.get(servername)).getProperty("BytesCurrentCount")+","+((Properties)data.get(servername)).getProperty("BytesPendingCount")+","+((Properties)data.get(servername)).getProperty("BytesReceivedCount")+","+bytesPerMinute+","+((Properties)data.get(servername)).getProperty("MessagesCurrentCount")+","+((Properties)data.get(servername)).getProperty("MessagesPendingCount")+","+((Properties)data.get(servername)).getProperty("MessagesReceivedCount")+","+messagesPerMinute+","+collectiontime+")";
				
				AMConnectionPool.executeUpdateStmt(qry);//Inserting to AM_JMSData
				
				threshold.applyThreshold(id,bytescurrentid,Long.parseLong(((Properties)data.get(servername)).getProperty("BytesCurrentCount")),collectiontime);
				threshold.applyThreshold(id,bytespendingid,Long.parseLong(((Properties)data.get(servername)).getProperty("BytesPendingCount")),collectiontime);
				// Current and pending counts get their thresholds unconditionally. A rate of -1 is
				// stored but gets no threshold.
				if(bytesPerMinute>=0)
				threshold.applyThreshold(id,bytesreceivedid,bytesPerMinute,collectiontime);
				
				threshold.applyThreshold(id,msgcurrentid,Long.parseLong(((Properties)data.get(servername)).getProperty("MessagesCurrentCount")),collectiontime);
				threshold.applyThreshold(id,msgpendingid,Long.parseLong(((Properties)data.get(servername)).getProperty("MessagesPendingCount")),collectiontime);
				if(messagesPerMinute>=0)
				threshold.applyThreshold(id,msgreceivedid,messagesPerMinute,collectiontime);
				
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Same list shape as the JMS method, with child ids created under the "SAF" kind. Conversation
	 * and remote-endpoint counts are stored in AM_SAFData with per-minute rates, and thresholds
	 * are applied on the child id.
	 */
	protected void insertAndProcessThresholdforSAF(List list, int wlogicid, long collectiontime,int pollinterval) {
		int cnvcurrentid=267;
		int cnvpollid=268;
		int remoteptsid=269;
		int remoteptspollid=270;
		
		ArrayList servernames=null;
		Hashtable data=null;
		String servername;
		try
		{
			// When the first two elements are not an ArrayList and a Hashtable, the
			// ClassCastException ends the method after a console note.
			servernames=(ArrayList)list.get(0);//-Servernames-------------------------
			data=(Hashtable)list.get(1);//-Properties Table
		}
		catch(ClassCastException exc)
		{
			System.out.println("Weblogic:this server is not in version 9.x");
			return;
		}
		
		
		AMDataCollectionHandler ins=AMDataCollectionHandler.getInstance();//For DB queries------------
		AMConnectionPool.getInstance();
		AMThresholdApplier threshold= new AMThresholdApplier();	
		
		long previousdctime = -1;
		//To get the percentage based on set poll interval
		int poll_interval_inminutes = pollinterval/60;  
		
		try
		{
			// Same previous-poll lookup as the JMS method: the latest earlier collection time, or
			// -1.
			ResultSet rs = AMConnectionPool.executeQueryStmt("select max(collectiontime) from AM_ManagedObjectData where resid="+wlogicid+" and collectiontime < "+collectiontime);
			if(rs.next())
			{
				 if((rs.getString(1)!= null)&&!(rs.getString(1).equals("NULL"))){
						previousdctime =  rs.getLong(1);
					}
			}
			closeResultSet(rs);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		for(int i=0;i<servernames.size();i++)
		{
			servername=(String)servernames.get(i);
			
			int id=ins.checkAndInsertIntoAM_MO_WLS_JMS_SAF(wlogicid,servername,"SAF");//Inserts in table if not present
			if (id == -1)
			{
				return;
			}
			try
			{
				long conversion_this_poll=-1;
				long conversationsCurrentCount=Long.parseLong((String)((Properties)data.get(servername)).getProperty("ConversationsCurrentCount"));//Current count
				long conversationsTotalCount=Long.parseLong((String)((Properties)data.get(servername)).getProperty("ConversationsTotalCount"));//total
				long remoteEndpointsCurrentCount=Long.parseLong((String)((Properties)data.get(servername)).getProperty("RemoteEndpointsCurrentCount"));
				long remoteEndpointsTotalCount=Long.parseLong((String)((Properties)data.get(servername)).getProperty("RemoteEndpointsTotalCount"));
				
				double conversationsPerMinute = -1, remoteEndpointsPerMinute = -1;
				
				
				if(previousdctime != -1)
				{
					ResultSet rs = AMConnectionPool.executeQueryStmt("select CNVTOTAL,ENDPOINTSTOTAL  from AM_SAFData where ID="+id+" and COLLECTIONTIME="+previousdctime);
					if(rs.next())
					{
						long conversationsPollCount = conversationsTotalCount - rs.getLong("CNVTOTAL");//Current - Previous polls
						long remoteEndpointsPollCount= remoteEndpointsTotalCount - rs.getLong("ENDPOINTSTOTAL");
						
						//To calculate the per minute values
						if(conversationsPollCount<0)
						{
							conversationsPerMinute=-1;
						}
						else if(conversationsPollCount==0)
						{
							conversationsPerMinute=0;
						}	
						else
						{
							// The divisor is whole minutes (pollinterval / 60 in integer
							// arithmetic), unlike the JMS method. Example: pollinterval 300 with
							// totals 45 now and 30 before gives 15 / 5.0 = 3.0 per minute; with
							// 150 seconds the divisor is 2.
							conversationsPerMinute=conversationsPollCount/(double)poll_interval_inminutes;
						}
						//------------------------------------------------------------------------------
						if(remoteEndpointsPollCount<0)
						{
							remoteEndpointsPerMinute=-1;
						}
						else if(remoteEndpointsPollCount==0) 
						{
							remoteEndpointsPerMinute=0;
						}
						else
						{
							remoteEndpointsPerMinute=remoteEndpointsPollCount/(double)poll_interval_inminutes;
						}
					}
					closeResultSet(rs);
				}
				
				// Column order: id, conversations current, conversations total, conversations per
				// minute, remote endpoints current, remote endpoints total, remote endpoints per
				// minute, collection time.
				String qry="insert into AM_SAFData values("+id+","+conversationsCurrentCount+","+conversationsTotalCount+","+conversationsPerMinute+","+remoteEndpointsCurrentCount+","+remoteEndpointsTotalCount+","+remoteEndpointsPerMinute+","+collectiontime+")";
				AMConnectionPool.executeUpdateStmt(qry);
				
				threshold.applyThreshold(id,cnvcurrentid,conversationsCurrentCount,collectiontime);
				// A rate of -1 (no previous row, or a total that went down) is stored but gets no
				// threshold.
				if(conversationsPerMinute!=-1)threshold.applyThreshold(id,cnvpollid,conversationsPerMinute,collectiontime);
			
				threshold.applyThreshold(id,remoteptsid,remoteEndpointsCurrentCount,collectiontime);
				if(remoteEndpointsPerMinute!=-1)threshold.applyThreshold(id,remoteptspollid,remoteEndpointsPerMinute,collectiontime);
			
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the result set's statement through AMConnectionPool. A null set is ignored and a
	 * close failure is only printed.
	 */
	private final void closeResultSet(ResultSet set) {
		if (set != null) {
			try {
				AMConnectionPool.closeStatement(set);
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
    /**
     * A row is processed only if its monitor id is listed in thresholdProps "MO". "MOPROPS" then
     * maps that id to a Hashtable from attribute id to the name of the row property holding the
     * value. A failure on one row is logged and the next row is processed, but the rest of the
     * failing row's attributes are skipped.
     */
    protected final void processForThreshold(ApplnData[] data, AMAdvancedResourceConfig config, long collectionTime)
    {
        log.info("Inside processForThreshold in AMDataCollector");
        Properties thresholdProps = config.getThresholdProps();
        log.info(thresholdProps);
        ArrayList MO = (ArrayList) thresholdProps.get("MO");
        AMThresholdApplier threshold = new AMThresholdApplier();
        Properties moProps = (Properties) thresholdProps.get("MOPROPS");
        int id = 0;
        int length = data.length;                
        for (int i = 0; i<length; i++)
        {
        	id = ((AMApplnData) data[i]).getID();
            
            try
            {
                // Ids are matched as strings.
                if (MO.contains(String.valueOf(id)))
                {
                    Hashtable params = (Hashtable) moProps.get(String.valueOf(id));
                    int size = params.size();
                    Enumeration attributeids = params.keys();
                    int j = 0;
                    String attributeid;
                    String param;
                    String dataParam;
						Properties dataProps;
						boolean temp_percentconnections = false;
	                    while (attributeids.hasMoreElements())
	                    {
	                    	temp_percentconnections = false;
	                        attributeid = (String) attributeids.nextElement();
	                        dataProps = data[i].getProperties();
	                        param = (String) params.get(attributeid);
	                        dataParam = dataProps.getProperty(param);
	                        // Rows with both connection counts present (and not the text "null")
	                        // get a usage percent, which replaces the raw value only for attribute
	                        // 231. Example: 15 active of 60 total connections gives 25.0, applied
	                        // as 25.
	                        if(dataProps!=null && dataProps.getProperty("ActiveConnectionsCurrentCount")!=null && !dataProps.getProperty("ActiveConnectionsCurrentCount").equals("null")&& dataProps.getProperty("ConnectionsTotalCount")!=null && !dataProps.getProperty("ConnectionsTotalCount").equals("null"))
	                        {
		                        double activeconnections = Double.parseDouble(dataProps.getProperty("ActiveConnectionsCurrentCount"));
		                        double ConnectionsTotalCount = Double.parseDouble(dataProps.getProperty("ConnectionsTotalCount"));
		                        double activeconnectionspercent = (activeconnections*100)/ConnectionsTotalCount;
		                        if(attributeid.equals("231"))
		                        {
		                        	threshold.applyThreshold(id, 231, (long)activeconnectionspercent, collectionTime);
		                        	temp_percentconnections = true;
		                        }
	                        }
	                        log.info("Calling Fault module for "+id+" param "+param+" attribute id is "+attributeid+" dataparam is "+dataParam);
	                       
	                        if(dataParam != null)
	                        {
	                        	if(!temp_percentconnections)
	                        	{
		                        	// Attribute 224's value is divided by 1024 with integer
		                        	// division before its threshold, so 5242880 becomes 5120.
		                        	// Other attributes are applied as parsed, and a value that
		                        	// does not parse as a long ends the row in the catch.
		                        	if(attributeid.equals("224"))
		                            {
		                            	long temp = (Long.parseLong(dataParam))/1024;
		                            	dataParam = String.valueOf(temp);
		                            }
		                            threshold.applyThreshold(id, Integer.parseInt(attributeid), Long.parseLong(dataParam), collectionTime);
		                            log.info("Returned ");
	                        	}
	                        }
	                        j++;
	                    }
	            	}
            
            }
            catch (Exception exp)
            {
                log.fatal("Cannot call applyThreshold for "+id,exp);
            }
        }
        
        
    }

    /* Lookup the MBean Server for the given resource name and do mlet(in case if its
   * required) so that the MBeans can be redeployed. Also updates the errors */
	public static MBeanServer lookupMBeanServerAndDeployAgent(
			CollectData configurationData,long dcTime,long nextpoll) throws Exception {
		// Reads the monitor's id, credentials, client type and target name, plus sslenabled for
		// JBOSS-server ('false' when there is no auth row). It then asks AMMBeanServerCacheHandler
		// to look the server up and reads the "exception" property from props afterwards. Failures
		// of the query or the lookup call propagate to the caller; later failures go to the inner
		// catch.
		ResultSet set = null;
		// Cleared first, so getCollectedData does not read text left by an earlier lookup on this
		// thread.
		lookupErrorMessage.remove();
		String resourceName = configurationData.getResourceName();
		// Quotes in the resource name are doubled so it stays inside the SQL string literal.
		String resourceNameLiteral = resourceName.replace("'", "''");
		try {
		  AMConnectionPool.getInstance();
		  String query = "select AM_ManagedObject.RESOURCEID,AM_RESOURCECONFIG.USERNAME, "
			  + DBQueryUtil.decode("AM_RESOURCECONFIG.PASSWORD")
			  +" as PASSWORD,InetService.PROTOCOLVERSION , InetService.TARGETNAME  from AM_RESOURCECONFIG,InetService,AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.RESOURCENAME='"
			  + resourceNameLiteral
			  + "' and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID";
		  	if(configurationData.getResourceType().equals("JBOSS-server")){  	
		  		query = "select AM_ManagedObject.RESOURCEID,AM_RESOURCECONFIG.USERNAME, "
					  + DBQueryUtil.decode("AM_RESOURCECONFIG.PASSWORD")
					  + " as PASSWORD,InetService.PROTOCOLVERSION ,InetService.TARGETNAME,COALESCE(sslenabled,'false') as sslenabled from AM_RESOURCECONFIG,InetService,AM_ManagedObject left outer join AM_JBOSS_AUTHINFO on AM_JBOSS_AUTHINFO.resourceid=AM_ManagedObject.resourceid where AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.RESOURCENAME='"
					  + resourceNameLiteral
					  + "' and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID";
		  	}
		  set = AMConnectionPool.executeQueryStmt(query);
		  Properties props = new Properties();
		  props.setProperty("resourceName",resourceName);
		  props.setProperty("resourceType",configurationData.getResourceType());
		  props.setProperty("port",configurationData.getApplnDiscPort()+"");
		  String type = null;
		  int id =-1;
		  // With no matching row, id stays -1 and type stays null, and the error updates below
		  // target resource id -1.
		  if(set.next()) {
			  id =  set.getInt("RESOURCEID");
			  type = ((String)set.getString("PROTOCOLVERSION"));
			  // A protocol version containing "WebLogic Server 9" is normalised to the client type
			  // WLS_9_0 before it selects the thin jar and the lookup.
			  if(type!=null && type.indexOf("WebLogic Server 9")!=-1){
				  type = "WLS_9_0";
			  }
			  props.setProperty("clientType",type);
			  props.setProperty("userName",set.getString("USERNAME"));
			  props.setProperty("password",set.getString("PASSWORD"));
			  props.setProperty("targetName",set.getString("TARGETNAME"));
			  if(configurationData.getResourceType().equals("JBOSS-server"))
			  {
				  props.setProperty("sslenabled",set.getString("sslenabled"));
			  }
			  
		  }
		  AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
		  ApplicationConfig app = ins.getApplicationConfig(configurationData.getResourceType());
		  MBeanServerLookUp lookupObj = app.getLookUpObject();
	      // jarLocation comes from the lookup object of this resource type's application config.
	      props.setProperty("jarLocation", lookupObj.getThinJarLocation(type));
	      AMMBeanServerCacheHandler.getInstance().lookUp(type,props);
	      
	      String filetoDelete=null;
	      try {

			  String exception = props.getProperty("exception");
			  System.out.println("Exception during lookup2==>"+exception);
			  // "anonymous_user" records an anonymous-permission error and returns null.
			  // "authentication failure" records it, sets the shared and per-thread message, and
			  // returns null. Any other value, or none, goes on to agent deployment and returns
			  // the cached server.
			  if (exception != null && exception.equals("anonymous_user")) {
				  try{
					  String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='Anonymous user permission denied' where resourceid="+id;
					  AMConnectionPool.executeUpdateStmt(wlserrupdate);
					  Constants.updateErrors(id, "error","Anonymous user permission denied",dcTime,nextpoll,-1,dcTime);
					  System.out.println("Anonymous user permission denied Exception. Updated the db properly");
				  }catch(Exception exc){
					  System.out.println("Anonymous user permission denied Exception. Problem in updating the db value.");	
				  }
				return null;
			  
			  } else if(exception == null || !exception.equals("authentication failure")){
			  // When the lookup object asks for it, the agent MBeans are deployed from a generated
			  // mlet file; the second returned element is that file's path. The file is deleted
			  // after deployment, and for WEBLOGIC-server the server's static details are read
			  // next.
			  if(lookupObj.needToDeployMBeans()) {			  
				  //If required deploy the MBeans through an mlet file
				  String[] mletProps = lookupObj.createMLetUrl(type);
				  props.setProperty("mletUrl",mletProps[0]);
				  filetoDelete = mletProps[1];
				  AMMBeanServerCacheHandler.getInstance().deployMBeans(props);				
				  lookupObj.deleteMLetFile(mletProps[1]);			  
				  String resourcetype = configurationData.getResourceType();
				  if(resourcetype.equals("WEBLOGIC-server"))
				  AMDataCollectionHandler.getServerStaticDetails(AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName),id);
			  }
			  else{	
				  String resourcetype = configurationData.getResourceType();
				  // JBOSS-server instead registers the agent directly, marks collection as started
				  // and reloads its static details. A failure here is printed and the reference is
				  // still returned.
				  if(resourcetype.equals("JBOSS-server")){
					  try{
						  AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
						  handler.registerAgentInJBoss(AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName));
						  handler.updateError(id,"DataCollection started");
						  handler.initialiseStaticDetails(resourceName, String.valueOf(id));
					  }catch (Exception ee){
						  ee.printStackTrace();
					  }
				  }  
			  }
			  return AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
		}
			  else {
				 try{
				 System.out.println("Authentication failure"+exception);
				 String wlserrupdate= "update AM_RESOURCECONFIG set errormsg='Authentication Failure' where resourceid="+id;
				 AMConnectionPool.executeUpdateStmt(wlserrupdate);
				 errorMessage= FormatUtil.getString("am.weblogic.authentication.failed");
				 lookupErrorMessage.set(errorMessage);
				 }
				 catch (Exception e) {
					e.printStackTrace();
				}
				 return null;
			  }
		 } 
	      catch (Exception exc) {
	    	  // A getMBeansFromURL failure with a message over 80 characters triggers one redeploy
	    	  // attempt, and "MBeans Registration Problem" is recorded only if that attempt fails.
	    	  // NoAccessRuntimeException or "failed to be authenticated" records "Access
	    	  // Restricted", and anything else writes an empty message and status. After a
	    	  // successful redeploy nothing is written.
	    	  boolean agentDeployed = false;
	    	  String errormessage = "Data Collection Successfull";
	    	  String errormessage_all="am.datacollection.success";
			  if((exc.getMessage() != null && exc.getMessage().length() > 80)
					  && (exc.getMessage().indexOf("javax.management.MBeanException: Exception thrown in operation getMBeansFromURL")!=-1)){
				  agentDeployed = AMDataCollectionHandler.getInstance().redeployAgentOnError(filetoDelete, props, lookupObj);
				  if(!agentDeployed){
					  errormessage = "MBeans Registration Problem";
	    			  errormessage_all="weblogic.agent.notregistered.withoutlink";
				  }
			  }
			  else if(exc.getMessage() != null && exc.getMessage().indexOf("weblogic.management.NoAccessRuntimeException")!=-1){
				  errormessage = "Access Restricted";
				  errormessage_all="weblogic.access.restricted.withoutlink";
			  }else if(exc.getMessage() != null&&exc.getMessage().indexOf("failed to be authenticated")!=-1){

				  System.out.println("failed to be authenticated"+exc.getMessage());
				  errormessage = "Access Restricted";
				  errormessage_all="weblogic.access.restricted.withoutlink";
		  	  } 
			  else{
				  errormessage = "";
				  errormessage_all="";
				  System.out.println("MBeans Registration Exception--"+exc.getMessage());
				  exc.printStackTrace();
			  }
			  // The mlet file is deleted here as well, for a deployment that failed before the
			  // first delete. filetoDelete is null when the failure came before the file was
			  // created.
			  lookupObj.deleteMLetFile(filetoDelete);
			  try {
					String query1 = "update AM_RESOURCECONFIG set errormsg='"+errormessage+"' where resourceid="+id;
				  	if(!agentDeployed){
				  			AMConnectionPool.executeUpdateStmt(query1);
				  			Constants.updateErrors(id, "error",errormessage_all,dcTime,nextpoll,-1,dcTime);
			
					}
			  }catch(Exception sqlex){
				  sqlex.printStackTrace();
			  }
		  	}
		}
		finally{
		  	if (set != null){
			  	try{
				  AMConnectionPool.closeStatement(set);
			  	}
			  	catch(Exception exp){
				  
			  	}
		  	}
		  }
		  // After the inner catch, the current cache entry is returned, which may be null.
		  return AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
	  }
	
	//For Weblogic Integration
	//Call AMWLIDataCollectionHandler class for WLI statistics collection
	private void collectWLIData(MBeanServer mbeanServer,int resourceId,long dcTime,int pollInterval)
	{
		try
		{
			// A new handler is built on each call for the given server and resource. Any exception
			// is printed, so a WLI failure does not end the poll.
			AMWLIDataCollectionHandler wliDataCollection = new AMWLIDataCollectionHandler(mbeanServer,resourceId);
			wliDataCollection.collectWLIStatistics(dcTime,pollInterval);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * Checks reachability through the WLS discovery class loaded by name. Returns the check's
	 * elapsed milliseconds when the service answers, and -1 when it does not or the check throws.
	 * With applyThresh it also applies availability, response time and health using the
	 * WEBLOGIC-server attribute ids, whatever the resource's type.
	 */
	protected long rediscoverWLS(AMAdvancedResourceConfig obj,long dcTime,boolean applyThresh)
	{
		int health =0;
		int resID = obj.getResourceID();
		int responseTimeID = 216;
        int healthID = 218;
        int availabilityID = 217;
        //Construct the discInfo class required for BEA Discovery class
        DiscoveryInfo discInfo = new DiscoveryInfo();
		// Built the same way as the discovery info of the availability-only poll.
		discInfo.setTargetAddress(obj.getHostName());
   		discInfo.setPortNo(obj.getApplnDiscPort());
   		discInfo.setResourceType(obj.getResourceType());
		discInfo.setUserProperty("protocolVersion","version");
		AMThresholdApplier threshold = new AMThresholdApplier();
		
		long start = System.currentTimeMillis();
		long responseTime = -1;
		
		try
		{
			ResourceTypeIfc resTypeIfc = (ResourceTypeIfc)(Class.forName("com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery").newInstance());
			boolean service = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);	
			long end = System.currentTimeMillis();
			if(service)
			{
				responseTime =  end-start;	
			}
			if(applyThresh)
			{
				if(service)
				{
					threshold.applyThreshold(resID, responseTimeID, responseTime, dcTime);
					threshold.applyThreshold(resID, availabilityID, 1, dcTime);
				}
				else
				{
					threshold.applyThreshold(resID, availabilityID, 0, dcTime);
				}
				health = (new AMRCAnalyser()).applyRCA(resID, healthID, dcTime);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	
		return responseTime;
	}
	/**
	 * Checks JBOSS-server reachability with the discovery class, setting sslenabled from
	 * AM_JBOSS_AUTHINFO when a row exists. When the server is down it applies availability 0,
	 * computes health, inserts the AM_ManagedObjectData row with response time -1, and writes an
	 * information status. It also returns false when the check throws.
	 */
	private boolean checkJBossAvailability(AMAdvancedResourceConfig resourceconfig, long dcTime) {
		boolean isJbossUp=false;
		try {
			int resID = resourceconfig.getResourceID();
			String resourcename =resourceconfig.getResourceName();
			long pollinterval = resourceconfig.getPollInterval();
			long nextpoll = dcTime + pollinterval*1000;
			boolean flag1=false;
			ResourceTypeIfc resourcetypeifc=null;
			int responseTimeID = 315;
			int healthID = 309;
			int availabilityID = 308;
			AMThresholdApplier threshold = new AMThresholdApplier();
					
			DiscoveryInfo discoveryinfo=new  DiscoveryInfo();
			discoveryinfo.setTargetAddress(resourceconfig.getHostName());
			discoveryinfo.setPortNo(resourceconfig.getApplnDiscPort());     
			discoveryinfo.setResourceType(resourceconfig.getResourceType());
			discoveryinfo.setUserProperty("protocolVersion", "version"); 
			
			String query = "select sslenabled from AM_JBOSS_AUTHINFO where resourceid="+resID;
						
			AMConnectionPool.getInstance();
			ResultSet sslSet = AMConnectionPool.executeQueryStmt(query);
			 try{
					String sslenabled="false";
					
					// Without an auth row, no sslenabled property is set on the discovery info.
					if(sslSet.next())
					{		
							System.out.println("sslenabled="+sslenabled+"resid"+resID);
							sslenabled=sslSet.getString("sslenabled");	
							discoveryinfo.setUserProperty("sslenabled", sslenabled);
							System.out.println("sslenabled="+sslenabled+"resid"+resID);
						
					}
				}
			catch(Exception e){
					e.printStackTrace();
				}
			finally
				{
					if(sslSet!=null)
					{
						sslSet.close();
					}
				}
			resourcetypeifc=(ResourceTypeIfc)(Class.forName("com.adventnet.appmanager.server.discovery.jb.JBossDiscovery").newInstance());
			
			isJbossUp=resourcetypeifc.checkResourceType(discoveryinfo,Constants.socketTimeOut);
			if(!isJbossUp)
            {
				threshold.applyThreshold(resID, availabilityID, 0, dcTime);
		        int availability = 0;
		        int responsetime = -1;
		        int health = (new AMRCAnalyser()).applyRCA(resID, healthID, dcTime); 
		        try
	            {
	               
	                AMConnectionPool.getInstance();
	                AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responsetime+","+dcTime+")");                   
	            } catch (Exception exception1) {
	                exception1.printStackTrace();
	            }
		        Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime);
	        	
	        	System.out.println("AMDataCollector JBoss server " + resourcename + " is down");
            }  
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return isJbossUp;
	}

	/**
	 * Configures the data collection of a monitor whose collection has not started (DCSTARTED 1)
	 * again, with the login kept in AM_RESOURCECONFIG unless one is given.
	 */
	protected void scheduleDataCollection(int resourceId, int pollInterval, Properties login) {
		// When no login is given, the stored user name and decoded password are read. Null columns
		// become empty strings, and a missing row leaves both properties unset, so nulls are
		// passed on.
		try {
			if (login == null) {
				login = new Properties();
				try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("select USERNAME, " + DBQueryUtil.decode("PASSWORD") + " as PASSWORD from AM_RESOURCECONFIG where RESOURCEID=?")) {
					ps.setInt(1, resourceId);
					ResultSet rs = ps.executeQuery();
					if (rs.next()) {
						String userName = rs.getString("USERNAME");
						String password = rs.getString("PASSWORD");
						login.setProperty("userName", userName != null ? userName : "");
						login.setProperty("password", password != null ? password : "");
					}
				}
			}
			// Any failure, including the query, is only logged.
			AMDataCollectionHandler.getInstance().configureResource(resourceId, login.getProperty("userName"), login.getProperty("password"), String.valueOf(pollInterval));
		} catch (Exception e) {
			AMLog.debug("DataCollection : could not schedule the data collection of " + resourceId + " : " + e.getMessage());
		}
	}

	/**
	 * The client type a monitor was added with (InetService.PROTOCOLVERSION, e.g. WLS_12_0), null
	 * when it has none.
	 */
	protected String getProtocolVersionforResource(String resourceName) throws Exception {
		// Errors propagate to the caller. getCollectedData logs them and runs the general path.
		try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("select PROTOCOLVERSION from InetService where NAME=?")) {
			ps.setString(1, resourceName);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * The child monitors (pools, applications) that gave data in this poll are available: their
	 * Availability attribute is applied and an availability row written for each.
	 */
	protected void processAvailabilityForMO(ApplnData[] data) {
		// An id already seen in this call is skipped, so a monitor with several rows gets one
		// availability write per call, stamped with its first row's collection time.
		java.util.Set<Integer> done = new java.util.HashSet<Integer>();
		AMThresholdApplier threshold = new AMThresholdApplier();
		for (ApplnData row : data) {
			int id = ((AMApplnData) row).getID();
			if (!done.add(id)) {
				continue;
			}
			try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("select TYPE from AM_ManagedObject where RESOURCEID=?");
					PreparedStatement insert = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, RESPONSETIME, COLLECTIONTIME) values (?,1,-1,-1,?)")) {
				ps.setInt(1, id);
				ResultSet rs = ps.executeQuery();
				String type = rs.next() ? rs.getString(1) : null;
				// Rows with no known type, and WEBLOGIC-server rows, get nothing here. The
				// server's own availability is handled by getCollectedData.
				if (type == null || type.equals("WEBLOGIC-server")) {
					continue;
				}
				// The Availability attribute id is looked up by type; -1 means the type has none,
				// and only the row is inserted. The row holds availability 1 with health and
				// response time -1. A failure for one id is logged and the next id is processed.
				int availabilityId = com.adventnet.appmanager.util.DBUtil.getAttributeId(type, "Availability");
				if (availabilityId != -1) {
					threshold.applyThreshold(id, availabilityId, 1L, row.getCollectionTime());
				}
				insert.setInt(1, id);
				insert.setLong(2, row.getCollectionTime());
				insert.executeUpdate();
			} catch (Exception e) {
				AMLog.debug("DataCollection : availability of " + id + " not stored : " + e.getMessage());
			}
		}
	}

	/**
	 * Applies the thresholds of a poll's rows of one monitor type (mo: WLSGC, WLSMEMPOOL, ...):
	 * each numeric value whose name is an attribute of that type, on the row's monitor (its id).
	 */
	protected void insertAndProcessThresholdForMO(String mo, List rows, int resourceId, long collectionTime) {
		// Each property of each row is tried as an attribute of type mo, except "id". A property
		// that is not an attribute (id -1) is passed over, and one whose value is not a long is
		// passed over through the per-property catch. Example: a row with HeapFreeCurrent=1048576
		// applies 1048576 to that attribute of mo when one exists.
		AMThresholdApplier threshold = new AMThresholdApplier();
		for (Object row : rows) {
			AMApplnData data = (AMApplnData) row;
			Properties props = data.getProperties();
			for (String name : props.stringPropertyNames()) {
				try {
					if (name.equals("id")) {
						continue;
					}
					int attributeId = com.adventnet.appmanager.util.DBUtil.getAttributeId(mo, name);
					if (attributeId != -1) {
						threshold.applyThreshold(data.getID(), attributeId, Long.parseLong(props.getProperty(name)), collectionTime);
					}
				} catch (Exception e) {
					AMLog.debug("DataCollection : threshold of " + mo + " " + name + " for " + resourceId + " not applied : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The server's own JVM values (heap free and used) that no component row carries thresholds
	 * for: those that are attributes of the WebLogic server are applied on it.
	 */
	protected void processNonNMSJVMData(WLSJVMData jvmData, int resourceId) {
		// The properties are cloned, so setting "id" to the server's resource id changes only the
		// copy. The copy keeps the source collection time and goes through
		// insertAndProcessThresholdForMO as a WEBLOGIC-server row.
		Properties props = (Properties) jvmData.getProperties().clone();
		props.setProperty("id", String.valueOf(resourceId));
		WLSJVMData own = new WLSJVMData();
		own.setProperties(props);
		own.setCollectionTime(jvmData.getCollectionTime());
		insertAndProcessThresholdForMO("WEBLOGIC-server", java.util.Collections.singletonList(own), resourceId, jvmData.getCollectionTime());
	}

	/**
	 * The clusters of a WebLogic server that are its child monitors (WLS-Cluster, name to id):
	 * each is available while the server's MBean server has its cluster runtime with a live
	 * member, else down. Host, port, version and SSL name the server whose connection is used.
	 */
	protected void collectClustersAndServers(String host, int port, int resourceId, String version, long dcTime, boolean sslenabled, java.util.Map<String, Long> clusters) {
		// A null or empty map returns at once. The server's name is read from AM_ManagedObject to
		// find its cached MBean server; without a name or a cached reference, the alive set stays
		// empty and each cluster is applied as 0.
		if (clusters == null || clusters.isEmpty()) {
			return;
		}
		try {
			String resourceName = null;
			try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?")) {
				ps.setInt(1, resourceId);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					resourceName = rs.getString(1);
				}
			}
			MBeanServer server = resourceName == null ? null : AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
			java.util.Set<String> alive = new java.util.HashSet<String>();
			if (server != null) {
				// Queries MBeans whose Type attribute equals "ClusterRuntime". A cluster runtime
				// with AliveServerCount above 0 adds its Name to the alive set. Example: a count
				// of 2 for "clusterA" marks a configured "clusterA" as 1, while a count of 0
				// leaves it at 0.
				for (Object on : server.queryNames(null, javax.management.Query.eq(javax.management.Query.attr("Type"), javax.management.Query.value("ClusterRuntime")))) {
					Object count = server.getAttribute((ObjectName) on, "AliveServerCount");
					if (count != null && Integer.parseInt(String.valueOf(count)) > 0) {
						alive.add(String.valueOf(server.getAttribute((ObjectName) on, "Name")));
					}
				}
			}
			AMThresholdApplier threshold = new AMThresholdApplier();
			int availabilityId = com.adventnet.appmanager.util.DBUtil.getAttributeId("WLS-Cluster", "Availability");
			for (java.util.Map.Entry<String, Long> cluster : clusters.entrySet()) {
				if (availabilityId != -1) {
					// Each configured cluster's value, 1 or 0, is applied to the child monitor id
					// held in the map value. Nothing is applied when WLS-Cluster has no
					// Availability attribute. Any failure is logged with host and port and stops
					// the remaining clusters.
					threshold.applyThreshold(cluster.getValue().intValue(), availabilityId, alive.contains(cluster.getKey()) ? 1L : 0L, dcTime);
				}
			}
		} catch (Exception e) {
			AMLog.debug("DataCollection : clusters of " + host + ":" + port + " not read : " + e.getMessage());
		}
	}
}
