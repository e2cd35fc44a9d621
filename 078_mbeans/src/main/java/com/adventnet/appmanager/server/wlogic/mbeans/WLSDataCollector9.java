/*
 * Reads runtime monitoring data from a WebLogic server through JMX and turns it into Properties,
 * ApplnData objects and lists. Discovery methods list what can be monitored, such as web app
 * components, SAF agents, thread pools, JDBC pools and JMS servers. The collection methods take a
 * config whose "param" entry maps ids to ObjectName strings and whose "collectionTime" entry
 * stamps each result. Most methods swap the inherited server field for the JNDI runtime MBean
 * server. getWebApps, getWebAppData, getSAFAgents, getThreadPools, getThreadData and
 * getSAFServerData restore it in finally, while getJDBCData, getJMSServerData and
 * getGCandMemPoolMOData leave it pointing at the runtime server. The static initializer fixes the
 * WebLogic version once, when the class loads.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.naming.InitialContext;

import weblogic.health.HealthState;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Works on the inherited server, home and version fields and the inherited healthStateMap and
 * helper methods, so every method here depends on the superclass's state.
 */
public class WLSDataCollector9 extends WLSDataCollector {


    /**
     * Shared by all instances; the static initializer sets it first and each constructor call
     * assigns it again.
     */
    static Logger logger = null;




    /**
     * Runs once at class load and always ends by calling setVersion. A normal result stores the
     * server's reported version string. A null or empty version falls back to "9.0", any Exception
     * along the way gives "9.0", and an Error (not an Exception) gives "8.1".
     */
    static
    {
        try
        {
            // Assigned before any lookup so that both catch blocks below have a logger to write
            // to.
            logger = Logger.getLogger(WLSDataCollector9.class.getName());
            /* To find out the Weblogic version */
            String[] name = new String[1];
            // getAttributes takes an array of attribute names; this one-element array asks only
            // for the RuntimeService's ServerRuntime attribute.
            name[0] = "ServerRuntime";

            InitialContext ctx = new InitialContext();
            // The second JNDI path is tried only when the first lookup returns null; a lookup that
            // throws goes straight to the Exception handler and the version becomes "9.0".
            MBeanServer runtimeserver = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(runtimeserver == null)
                runtimeserver = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");
            // The admin MBeanHome supplies the set of ServerRuntime MBeans, which is then searched
            // using the local server's name read through the runtime MBean server below.
            MBeanHome temphome = (MBeanHome)ctx.lookup("weblogic.management.adminhome");
            Set  servermbeans = temphome.getMBeansByType("ServerRuntime");
            ObjectName  temp_service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            MBeanServerConnection  runtimeconnection = runtimeserver;
            // The single returned attribute holds the ObjectName of the local server's runtime
            // MBean; its Name attribute identifies which entry of servermbeans to use.
            AttributeList  temp_serverRT  = runtimeconnection.getAttributes(temp_service,name);
            Object  temp_val = ((Attribute)(temp_serverRT.get(0))).getValue();
            ObjectName onames = (ObjectName)temp_val;
            String  servername = (String)(runtimeconnection.getAttribute(onames, "Name")).toString();
            ServerRuntimeMBean serverruntime = getRuntimeMBeanFor(servermbeans, servername);

            // Stored in the inherited version field. For example, a reported version string is
            // kept as is, while an empty string takes the else branch and becomes "9.0".
            version = serverruntime.getWeblogicVersion();
            if (version != null && !version.equals(""))
            {
                setVersion(version); //No I18N
            }
            else
            {
                version ="9.0";
            }
            setVersion(version); //No I18N
        }
        catch(Exception exc)
        {
            version ="9.0";
            setVersion(version); //No I18N
            logger.log(Level.INFO,"WLSDataCollector9 :: Setting Weblogic version as 9 due to error :"+exc.getMessage()); //No I18N
        }
        catch(Error exc)
        {
            version ="8.1";
            setVersion(version); //No I18N
            logger.log(Level.INFO,"WLSDataCollector9 :: Setting Weblogic version as 8 due to error : " +exc.getMessage());
        }
    }

    /**
     * Fills the inherited home and server fields. The local MBeanHome is tried first, then the
     * home itself if it also implements MBeanServer, then the two JNDI runtime paths in order. Any
     * exception is logged and leaves server with whatever value it already had.
     */
    public WLSDataCollector9()
    {

        try
        {
            logger = Logger.getLogger(WLSDataCollector9.class.getName());
            // Sets the superclass's own logger field under the superclass's class name, so
            // inherited code logs under that name while this class logs under its own.
            super.logger = Logger.getLogger(WLSDataCollector.class.getName());

            InitialContext context = null;

            context = new InitialContext();
            home= (MBeanHome) context.lookup("weblogic.management.home.localhome");
            server = home.getMBeanServer();

            // Each fallback runs only while server is still null, so the first source that yields
            // a server wins.
            if(server == null && home instanceof MBeanServer)
                server= (MBeanServer) home;
            if(server == null)
                server= (MBeanServer) context.lookup("java:comp/jmx/runtime");
            if(server == null)
                server= (MBeanServer) context.lookup("java:comp/env/jmx/runtime");
        }
        catch(Exception exception)
        {
            logger.log(Level.INFO,"WLSDataCollector9 :: Error while getting server reference : "+exception.getMessage()); //No I18N
        }
    }
    
    /**
     * This method returns a list of Web Applications i.e the Web Application Names running on the Weblogic server
     */
    public ArrayList getWebApps()
    {
        // The list gets one Properties per web app component. The walk goes RuntimeService, then
        // its ServerRuntime, then that runtime's ApplicationRuntimes array, then each
        // application's ComponentRuntimes array. Only components whose Type is
        // WebAppComponentRuntime are kept.
        ArrayList global = new ArrayList();
        long start_time = System.currentTimeMillis();
        String version = getVersion();
        // The shared server field is pointed at the runtime MBean server for the duration of this
        // call and restored in finally, even when an exception or Error occurs.
        MBeanServer server_bak = this.server;
        version = getVersion();
        try
        {
            InitialContext ctx = new InitialContext();
            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

            String[] name = new String[1];
            name[0] = "ServerRuntime";

            String[] name1 = new String[1];
            name1[0] = "ApplicationRuntimes";

            String[] name2 = new String[1];
            name2[0] = "ComponentRuntimes";

            String[] name3 = new String[1];
            name3[0] = "Servlets";

           /* Get the ServerRuntime Attributes 'ServerRuntimes'*/
            ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            MBeanServerConnection connection = this.server;
            // getAttributes returns at most one Attribute per requested name, so with a single
            // name this outer loop runs at most once.
            AttributeList serverRT = connection.getAttributes(service,name);
            ArrayList servers = new ArrayList();
            String servername = null;
            Object val = null;
            ObjectName onames = null, objnam2 = null;
            String componentName = null;
            String componentType = null;
            
            for ( int i=0;i<serverRT.size();i++)
            {
                val = ((Attribute)(serverRT.get(i))).getValue();
                onames = (ObjectName) val;
                servername = (String)(connection.getAttribute(onames, "Name")).toString();

                val = null;

                /* Get the Application Runtimes from the server onames Attribute "ApplicationRuntimes"*/
                AttributeList appRT = connection.getAttributes(onames,name1);
                AttributeList compRT = null;
                String objectname = null;
                String earparentname = null;
				
                for(int k=0; k<appRT.size();k++)
                {

                    // The ApplicationRuntimes value is an ObjectName array, one per deployed
                    // application on that server.
                    val = ((Attribute)(appRT.get(k))).getValue();
                    ObjectName[] onames2 = (ObjectName[]) val;

                    for(int l=0; l<onames2.length;l++)
                    {
                        objnam2 = onames2[l];
                        compRT = connection.getAttributes(objnam2,name2);
                        // The application's Name is copied into the parentName of every web app
                        // found under it.
                        earparentname = connection.getAttribute(objnam2, "Name").toString();
                    	
                        // A failure while reading one application's components is logged, and the
                        // loop moves on to the next application. Entries already added to global
                        // are kept.
                        try
                        {
                            for(int m =0;m<compRT.size();m++)
                            {
                                val = ((Attribute)(compRT.get(m))).getValue();
                                ObjectName[] onames3 = (ObjectName[]) val;
                                for(int n=0;n<onames3.length;n++)
                                {
                                	Properties props = new Properties();
                                	// A fresh earProps is made for each component, so no two web
                                	// apps share the same parent Properties object.
                                	Properties earProps = new Properties();
                                	
                                    objectname = "";
                                    
                                    ObjectName objnam3 = onames3[n];
                                    // A null Type makes the equals check below throw, and that is
                                    // caught by the per-application handler.
                                    componentType = (String)connection.getAttribute(objnam3, "Type");
                                    componentName = (String)connection.getAttribute(objnam3, "Name");
                                    
                                    props.setProperty("webAppName", componentName);
                                    props.setProperty("ObjectName", String.valueOf(objnam3));
                                    
                                    earProps.setProperty("parentName", earparentname);
                                    earProps.setProperty("status","true");
                                    earProps.setProperty("components",compRT.size()+"");
                                                                      
                                    objectname = String.valueOf(objnam3);
                                    if (componentType.toString().equals("WebAppComponentRuntime"))
                                    {
										
                                        // The servlet data is stored with put rather than
                                        // setProperty because the value returned by
                                        // getServletObjectNames need not be a String.
                                        props.put("Servlets",getServletObjectNames(new ObjectName((String)objectname))); //No I18N
                                        
                                        props.put("parent", earProps);
                                        
                                        global.add(props);
                                    }
                                }
                            }
                        }
                        catch(Exception exc)
                        {
                            logger.log(Level.INFO,"Agent Error: getWebApps-Object "+exc.getMessage()); //No I18N
                        }                        
                    }
                }
            }
        }
        catch(Exception exc)
        {
            // This handler ends the whole walk; the web apps gathered before the failure are still
            // returned.
            logger.log(Level.INFO,"Agent Error: getWebApps "+exc.getMessage()); //No I18N
        }
        catch(Error err)
        {

        }
        finally
        {
            this.server = server_bak;
        }
        logger.log(Level.INFO,"webapp's "+global.size()); //No I18N
        return global;
    }

    /**
     * This method is used to get the attribute values defined in param for all the objectNames defined in the config object
     */
    public Vector getWebAppData(Properties config)
    {
        // Both config reads happen before the try. A missing "collectionTime" makes parseLong
        // throw straight to the caller, before server is swapped.
        Properties objectNames =  (Properties)config.get("param"); //No I18N
        long collectionTime = Long.parseLong(config.getProperty("collectionTime")); //No I18N
        long start_time = System.currentTimeMillis();

        // ApplicationIdentifier is read only to locate the parent ApplicationRuntime MBean, and
        // Servlets is read only to count its entries.
        String[] param={"OpenSessionsCurrentCount","OpenSessionsHighCount","SessionsOpenedTotalCount","Servlets","ApplicationIdentifier"}; //No I18N
        MBeanServer server_bak = this.server;
        Vector global = new Vector();
        ApplnData resultObject = null;

        try
        {
            InitialContext ctx = new InitialContext();
            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");

            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

            ObjectName name = null;
            Map attList = null;
            ObjectName oName = null;

            String objName = null;
            String objID= null;

            // Each id in "param" yields at most one WLSWebAppData. Ids whose attributes or health
            // cannot be read are skipped.
            for (Enumeration enumer = objectNames.keys();enumer.hasMoreElements();)
            {
                objID = (String)enumer.nextElement();
                objName =objectNames.getProperty(objID);
                name = new ObjectName(objName);
                Map healthState;
                try
                {
                    attList = getAttributesAsMap(this.server,name,param);
                    // Builds the parent application's runtime name from the web app's own name.
                    // For example, ServerRuntime key AdminServer and ApplicationIdentifier shop
                    // give com.bea:ServerRuntime=AdminServer,Name=shop,Type=ApplicationRuntime.
                    oName = new ObjectName("com.bea:ServerRuntime="+
                            ((ObjectName)name).getKeyProperty("ServerRuntime")
                            + ",Name=" //No I18N
                            + attList.get("ApplicationIdentifier") //No I18N
                            + ",Type=ApplicationRuntime"); //No I18N
                    healthState  = getAttributesAsMap(this.server, oName, new String[]{"HealthState"});
                    // The HealthState's int state is turned into a String key for the inherited
                    // healthStateMap, and the mapped value is stored under State.
                    attList.put("State",healthStateMap.get(String.valueOf(((HealthState)healthState.get("HealthState")).getState()))); //No I18N
                }
                catch (Exception ie)
                {
                    // Any failure in the lookups above drops this id without a log entry.
                    continue;
                }

                resultObject = new WLSWebAppData();
                resultObject.setCollectionTime(collectionTime);

                Properties props = new Properties();

                props.setProperty( "WebAppId", objID); //No I18N
                props.setProperty( "OpenSessionsCurrentCount", String.valueOf(attList.get("OpenSessionsCurrentCount"))); //No I18N
                props.setProperty( "OpenSessionsHighCount", String.valueOf(attList.get("OpenSessionsHighCount"))); //No I18N
                props.setProperty( "SessionsOpenedTotalCount", String.valueOf(attList.get("SessionsOpenedTotalCount"))); //No I18N
                // If attList has no Servlets entry, the cast yields null and .length throws. This
                // is outside the per-id try, so the outer catch returns only the entries built so
                // far.
                props.setProperty( "Servlets", String.valueOf(((Object[])attList.get("Servlets")).length)); //No I18N
                // String.valueOf turns a missing state into the text "null" rather than throwing.
                props.setProperty( "State", String.valueOf(attList.get("State"))); //No I18N

                resultObject.setProperties(props);
                global.add(resultObject);
            }
            // Returning inside the try still runs finally, so server is restored before the caller
            // sees the Vector.
            return global;
        }
        catch (Exception exp)
        {
            logger.info( "WLSDataCollector9 :: getWebAppData() :: Exception while trying to get webapp data :: Error message - "+exp.getMessage()); //No I18N
            return global;
        }
        finally
        {
            this.server = server_bak;
        }
    }
    
    /**
     * Returns the Name of every MBean whose Type attribute equals SAFAgentRuntime. Agents whose
     * Name cannot be read are logged and left out.
     */
    public ArrayList getSAFAgents()
    {
        ArrayList toreturn = new ArrayList();
        MBeanServer server_bak = this.server;
        try
        {
            InitialContext ctx = new InitialContext();
            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime")); //No I18N
            MBeanServerConnection connection = this.server;
            // A null ObjectName pattern searches every registered MBean, leaving the QueryExp as
            // the only filter.
            Set set = connection.queryNames(null, queryExp);

            String[] param = {"Name"};
            AttributeList attList = null;
            for(Iterator iterator = set.iterator(); iterator.hasNext();)
            {
                ObjectName name = null;
                try
                {
                    name = (ObjectName) iterator.next();
                    attList  = connection.getAttributes(name,param);
                    // If Name cannot be read the AttributeList is empty, get(0) throws, and only
                    // this agent is skipped.
                    Object servername = ((Attribute)(attList.get(0))).getValue();
                    toreturn.add(servername);
                }
                catch(Exception exc)
                {
                    logger.log(Level.INFO,"Agent Error: getSAFAgents ObjectName="+name+" "+exc.getMessage()); //No I18N
                }
            }
        }
        catch(Exception exc)
        {
            logger.log(Level.INFO,"Agent Error: getSAFAgents "+exc.getMessage()); //No I18N
        }
        finally
        {
            this.server = server_bak;
        }
        logger.log(Level.INFO,"SAF Agents's "+toreturn.size());
        return toreturn;
    }

    /**
     * Lists thread pools as Properties with poolName and poolObjectName. ThreadPoolRuntime MBeans
     * are used when any exist; otherwise ExecuteQueueRuntime MBeans are listed instead.
     */
    public ArrayList getThreadPools()
    {
        MBeanServer server_bak = this.server;
        logger.log(Level.INFO, "getthreadpool in wls 9");
        ArrayList global = new ArrayList();
        long start_time = System.currentTimeMillis();
        try
        {
            InitialContext ctx = new InitialContext();
            logger.log(Level.INFO, "getThreadpool wls9");
            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");
            MBeanServerConnection connection = this.server;
            boolean IsExecutequeues=false;
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime")); //No I18N
            QueryExp queryExp1 = null;
            Set set1 = null;
            Set set = connection.queryNames(null, queryExp);
            // The fallback query is chosen only when no ThreadPoolRuntime MBean is found; the two
            // types are never mixed in one result.
            if(set.isEmpty()){
                IsExecutequeues =true;
                queryExp1 = Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime")); //No I18N
            }
            if(IsExecutequeues)
            set1 = connection.queryNames(null, queryExp1);
            else
            set1 = connection.queryNames(null, queryExp);

            
            String[] param = {"ObjectName"};	 //No I18N
            for(Iterator iterator = set1.iterator(); iterator.hasNext();)
            {
                try
                {
                    Properties props = new Properties();
                    ObjectName name = (ObjectName) iterator.next();
                    ObjectName poolObjName = (ObjectName) name;

                    // getKeyProperty returns null when the ObjectName has no Name key.
                    // Properties.put then throws on the null value, so that pool is logged and
                    // skipped.
                    String poolName = poolObjName.getKeyProperty("Name");
                    props.put("poolName",poolName); //No I18N
                    props.put("poolObjectName",poolObjName.toString()); //No I18N
                    global.add(props);

                }
                catch(Exception exc)
                {
                    logger.log(Level.INFO,"Agent Error: getThreadPools-Object "+exc.getMessage()); //No I18N
                }
            }
        }
        catch(Exception exp)
        {
            logger.log(Level.INFO,"Agent Error: getThreadPools "+exp.getMessage()); //No I18N
        }
        finally
        {
            this.server = server_bak;
        }
        logger.log(Level.INFO,"Thread's1 "+global.size()); //No I18N
        return global;
    }
    /**
     * Collect Data from the MBeans for Each ObjectName
     *
     */
    public Vector getThreadData(Properties config)
    {
        // Reads per-pool thread data for each configured id. Which attribute names are used
        // depends on whether the server has any ThreadPoolRuntime MBean, not on the configured
        // name itself.
        MBeanServer server_bak = this.server;
        Vector global = new Vector();
        try
        {
            InitialContext ctx = new InitialContext();

            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");
        }
        catch(Exception e){
            // A failed lookup is only logged, and execution continues with whatever server
            // currently holds.
            logger.log(Level.INFO,"Exception is" +e);
        }
        // These config reads sit outside every try, so a missing "param" or "collectionTime"
        // throws to the caller.
        Properties objectNames =  (Properties)config.get("param"); //No I18N
        long collectionTime = Long.parseLong(config.getProperty("collectionTime")); //No I18N

        ApplnData threadData = null;
        
        // Names used for ThreadPoolRuntime MBeans. threadParam1 holds the ExecuteQueueRuntime
        // names for the same two counts.
        String[] threadParam = {"ExecuteThreadIdleCount", "PendingUserRequestCount","Name", "ExecuteThreads", "HealthState"}; //No I18N

        QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime")); //No I18N
        Set set1 = this.server.queryNames(null, queryExp);
        boolean IsExecutequeues=false;
        String[] threadParam1 = {"ExecuteThreadCurrentIdleCount", "PendingRequestCurrentCount","Name", "ExecuteThreads", "HealthState"}; //No I18N
        if(set1.isEmpty()){
            logger.log(Level.INFO,"null" +set1.size());
            
            queryExp = Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime")); //No I18N
            set1 = this.server.queryNames(null, queryExp);
            IsExecutequeues =true;
        }
        Map attList = null;
        try
        {
            for (Enumeration enumer = objectNames.keys();enumer.hasMoreElements();)
            {
                String objID = (String)enumer.nextElement();
                String objName =objectNames.getProperty(objID);
                threadData = new WLSThreadData();
                threadData.setCollectionTime(collectionTime);
                Properties props = new Properties();
                props.setProperty("id", objID); //No I18N
                
                ObjectName name = new ObjectName(objName);
                try
                {
                	if(IsExecutequeues)
                	attList = getAttributesAsMap(this.server,name,threadParam1);
                	else
                	attList = getAttributesAsMap(this.server,name,threadParam);

                	// Both pool types are written under the ExecuteQueue-style keys, so callers
                	// see the same keys either way. For example, ExecuteThreadIdleCount on a
                	// thread pool lands under ExecuteThreadCurrentIdleCount.
                	props.setProperty( "ExecuteThreadCurrentIdleCount", String.valueOf(!IsExecutequeues?attList.get("ExecuteThreadIdleCount"):attList.get("ExecuteThreadCurrentIdleCount"))); //No I18N
                	props.setProperty( "PendingRequestCurrentCount", String.valueOf(!IsExecutequeues?attList.get("PendingUserRequestCount"):attList.get("PendingRequestCurrentCount"))); //No I18N
                	props.setProperty( "Name", String.valueOf(attList.get("Name"))); //No I18N
                	// The count of ExecuteThreads is the length of the returned array, not the
                	// array itself.
                	props.setProperty( "ExecuteThreads", String.valueOf(((Object[])attList.get("ExecuteThreads")).length)); //No I18N
                	// A missing HealthState makes getState throw, so this pool is logged and left
                	// out of the Vector.
                	props.setProperty( "State", String.valueOf(healthStateMap.get(String.valueOf(((HealthState)attList.get("HealthState")).getState())))); //No I18N

                	threadData.setProperties(props);
                	global.add(threadData);
                }
                catch(Exception exc)
                {
                    logger.log(Level.INFO,"Agent Error: getThreadData ObjectName="+name+" "+exc.getMessage()); //No I18N
                    
                    // The stack trace also goes to standard error, in addition to the log entry
                    // above.
                    exc.printStackTrace();
                }
            }
        }
        catch(Exception exp)
        {
            logger.log(Level.INFO, "Agent Error: getThreadData "+exp.getMessage()); //No I18N
        }
        finally
        {
            this.server = server_bak;
        }
        return global;
    }
    
   public ArrayList getSAFServerData(Properties config)
   {
    // On success the result holds two elements: the list of agent names, then a Hashtable from
    // each name to its Properties. If setup fails, the result is empty.
    ArrayList toreturn = new ArrayList();
    MBeanServer server_bak = this.server;
    try
    {
        InitialContext ctx = new InitialContext();
        this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
        if(this.server == null)
            this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

        QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime")); //No I18N
        MBeanServerConnection connection = this.server;
        Set set = connection.queryNames(null, queryExp);

        // The values below are read by position in this order, which matches the AttributeList
        // only when all five attributes are returned.
        String[] param = {"Name","ConversationsCurrentCount", "ConversationsTotalCount", "RemoteEndpointsCurrentCount","RemoteEndpointsTotalCount"};
        AttributeList attList = null;
        ArrayList servers = new ArrayList();
        Hashtable name_data = new Hashtable();

        for(Iterator iterator = set.iterator(); iterator.hasNext();)
        {
            ObjectName name = null;
            try
            {
                Properties details = new Properties();
                name = (ObjectName) iterator.next();
                attList  = connection.getAttributes(name,param);
                Object servername = ((Attribute)(attList.get(0))).getValue();
                Object ConversationsCurrentCount = ((Attribute)(attList.get(1))).getValue();
                Object ConversationsTotalCount = ((Attribute)(attList.get(2))).getValue();
                Object RemoteEndpointsCurrentCount = ((Attribute)(attList.get(3))).getValue();
                Object RemoteEndpointsTotalCount = ((Attribute)(attList.get(4))).getValue();

                // The cast requires Name to be a String. Any exception for this agent is swallowed
                // and the agent is skipped.
                details.setProperty("servername",(String) servername);
                details.setProperty("ConversationsTotalCount", String.valueOf(ConversationsTotalCount));
                details.setProperty("ConversationsCurrentCount", String.valueOf(ConversationsCurrentCount));
                details.setProperty("RemoteEndpointsCurrentCount", String.valueOf(RemoteEndpointsCurrentCount));
                details.setProperty("RemoteEndpointsTotalCount", String.valueOf(RemoteEndpointsTotalCount));

                servers.add(servername);
                // A duplicate name replaces the earlier details in name_data, while servers keeps
                // both entries.
                name_data.put(servername,details);
            }
            catch(Exception exc){}
        }
        toreturn.add(servers);
        toreturn.add(name_data);
    }
    catch(Exception exc) {}
    finally
    {
        this.server = server_bak;
    }
    return toreturn;
   }

    /**
     * Returns Properties with poolName and poolObjectName. It first queries the current server
     * field for JDBCConnectionPoolRuntime MBeans. If that finds nothing or fails, it falls back to
     * walking the data source runtimes. Unlike most methods here, the field is not swapped first.
     */
    public ArrayList getJDBCPools()
    {
        ArrayList global = new ArrayList();
        long start_time = System.currentTimeMillis();

        Set set = null;
        try
        {
            try
            {
                QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime")); //No I18N
                // If server is null, queryNames throws; the error is logged and set stays null,
                // which sends control to the data source walk below.
                set = this.server.queryNames(null, queryExp);
            }
            catch (Exception e)
            {
                logger.log(Level.INFO," WLSDataCollector9 :: getJDBCPools : Error while collecting pools using JDBCConnectionPoolRuntime :  "+e.getMessage());
            }
            // A null set and an empty set both lead to the data source walk.
            if (set!=null && !set.isEmpty())
            {
                String[] param = {"ObjectName"};	 //No I18N
                for(Iterator iterator = set.iterator(); iterator.hasNext();)
                {
                    try
                    {
                        Properties props = new Properties();
                        ObjectName name = (ObjectName) iterator.next();
                        ObjectName poolObjName = (ObjectName) name;

                        String poolName = poolObjName.getKeyProperty("Name");
                        props.put("poolName",poolName); //No I18N
                        props.put("poolObjectName",poolObjName.toString()); //No I18N
                        global.add(props);
                    }
                    catch(Exception exc){}
                }
            }
            else
            {
                InitialContext ctx = new InitialContext();
                // Lookups run only while server is null, and a server found here stays in the
                // field after the method returns.
                if(this.server == null)
                    this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
                if(this.server == null)
                    this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

                String[] name = new String[1];
                name[0] = "ServerRuntime";

                String[] jdbcRuntime = new String[1];
                jdbcRuntime[0] = "JDBCServiceRuntime";

                String[] jdbcDataSource_MBean = new String[1];
                jdbcDataSource_MBean[0] = "JDBCDataSourceRuntimeMBeans";

                /* Get the ServerRuntime Attributes 'ServerRuntimes'*/
                ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
                MBeanServerConnection connection = this.server;
                AttributeList serverRT = connection.getAttributes(service,name);
                ArrayList servers = new ArrayList();
                String servername = null;
                Object val = null;
                ObjectName onames = null, onames1 = null;
                
                try
                {
                    for ( int i=0;i<serverRT.size();i++)
                    {
                        val = ((Attribute)(serverRT.get(i))).getValue();
                        onames = (ObjectName) val;
                        servername = connection.getAttribute(onames, "Name").toString();

                        val = null;

                        /* Get the JDBC service runtime from the server onames Attribute "JDBCServiceRuntime"*/
                        AttributeList jdbcRT = connection.getAttributes(onames,jdbcRuntime);
                        for(int k=0; k<jdbcRT.size();k++)
                        {
                            val = ((Attribute)(jdbcRT.get(k))).getValue();
                            onames1 = (ObjectName) val;
                            servername = connection.getAttribute(onames, "Name").toString();

                            // Each data source gives Properties with the same keys as the first
                            // branch, so callers get the same shape from either path.
                            ObjectName[] jdbcDS = (ObjectName[]) connection.getAttribute(onames1,jdbcDataSource_MBean[0]);

                            for(int l=0; l<jdbcDS.length;l++)
                            {
                                Properties props = new Properties();
                                ObjectName poolObjName = (ObjectName) jdbcDS[l];

                                String poolName = poolObjName.getKeyProperty("Name");
                                props.put("poolName",poolName); //No I18N
                                props.put("poolObjectName",poolObjName.toString()); //No I18N
                                global.add(props);
                            }
                        }
                    }
                }
                catch(Exception exc)
                {
                    // A failure here ends the walk, but the data sources already added are
                    // returned.
                    logger.log(Level.INFO,"WLSDataCollector9 :: Agent Error:getJDBCPools data sources "+exc.getMessage()); //No I18N
                }
            }
        }
        catch(Exception exp)
        {
            logger.log(Level.INFO,"WLSDataCollector9 :: Agent Error:getJDBCPools "+exp.getMessage()); //No I18N
        }
        logger.log(Level.INFO,"JDBC's "+global.size()); //No I18N
        return global;
    }

    public Vector getJDBCData(Properties config)
    {
        // Parsed outside the try, so a missing "collectionTime" throws to the caller. The server
        // field is then replaced with the runtime server and not restored.
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        Vector global = new Vector();
        String[] param = {"CurrCapacity","LeakedConnectionCount","WaitingForConnectionCurrentCount", "ActiveConnectionsCurrentCount","DeploymentState","State"}; //No I18N
        try
        {
            InitialContext ctx = new InitialContext();
            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

            Properties objectNames =  (Properties)config.get("param"); //No I18N
            String objName = null;
            String objID = null;
            ApplnData resultObject = null;

            // Each id yields one WLSJDBCData holding id plus six values. An id whose attributes
            // cannot be read is dropped silently.
            for (Enumeration enumer = objectNames.keys();enumer.hasMoreElements();)
            {
                objID = (String)enumer.nextElement();
                objName =objectNames.getProperty(objID);
                resultObject = new WLSJDBCData();
                resultObject.setCollectionTime(collectionTime);

                Properties props = new Properties();
                props.setProperty("id",objID); //No I18N
                ObjectName name = new ObjectName(objName);
                
                try
                {
                	Map attList = getAttributesAsMap(this.server,name,param);
                    // Output keys are renamed: CurrCapacity -> ConnectionsTotalCount,
                    // LeakedConnectionCount -> ConnectionLeakProfileCount, DeploymentState ->
                    // PoolState. String.valueOf turns an absent map entry into the text "null".
                    props.put("ConnectionsTotalCount",String.valueOf(attList.get("CurrCapacity"))); //No I18N
                    props.put("ConnectionLeakProfileCount",String.valueOf(attList.get("LeakedConnectionCount"))); //No I18N
                    props.put("PoolState",String.valueOf(attList.get("DeploymentState"))); //No I18N
                    props.put("WaitingForConnectionCurrentCount",String.valueOf(attList.get("WaitingForConnectionCurrentCount"))); //No I18N
                    props.put("ActiveConnectionsCurrentCount",String.valueOf(attList.get("ActiveConnectionsCurrentCount"))); //No I18N
                    props.put("State",String.valueOf(attList.get("State"))); //No I18N

                    resultObject.setProperties(props);
                    global.add(resultObject);

                    resultObject = null;
                    attList =  null;
                    objID =null;
                    props =null;
                    name= null;
                    objName = null;
                }
                catch(Exception exc)
                {
                    objID =null;
                    props =null;
                    name= null;
                    objName = null;
                }
            }
        }
        catch(Exception exp) { }
        return global;
    }
    public ArrayList getJMSServerData(Properties config)
    {
        // On success the result is [names, Hashtable of name to Properties], the same shape as
        // getSAFServerData; an outer failure returns an empty list. The server field is left
        // pointing at the runtime server.
        ArrayList toreturn = new ArrayList();
        try
        {
            InitialContext ctx = new InitialContext();
            this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
            if(this.server == null)
                this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime")); //No I18N
            Set set = this.server.queryNames(null, queryExp);
            String[] param = {"Name","BytesCurrentCount", "BytesPendingCount", "BytesReceivedCount","MessagesCurrentCount","MessagesPendingCount","MessagesReceivedCount", "HealthState"}; //No I18N
            ArrayList servers = new ArrayList();
            Hashtable name_data = new Hashtable();

            for(Iterator iterator = set.iterator(); iterator.hasNext();)
            {
                ObjectName name = null;
                try
                {
                    Properties details = new Properties();
                    name = (ObjectName) iterator.next();
                    
                    // Values are fetched by name rather than by position, so a missing attribute
                    // becomes "null" below instead of shifting the others.
                    Map attList = getAttributesAsMap(this.server, name, param);

                    // A missing Name becomes the text "null", which is then used as the list entry
                    // and Hashtable key.
                    String serverName = String.valueOf(attList.get("Name"));
                    
                    details.setProperty("servername",serverName); //No I18N
                    details.setProperty("BytesCurrentCount",String.valueOf(attList.get("BytesCurrentCount"))); //No I18N
                    details.setProperty("BytesPendingCount",String.valueOf(attList.get("BytesPendingCount"))); //No I18N
                    details.setProperty("BytesReceivedCount",String.valueOf(attList.get("BytesReceivedCount"))); //No I18N
                    details.setProperty("MessagesCurrentCount",String.valueOf(attList.get("MessagesCurrentCount"))); //No I18N
                    details.setProperty("MessagesPendingCount",String.valueOf(attList.get("MessagesPendingCount"))); //No I18N
                    details.setProperty("MessagesReceivedCount",String.valueOf(attList.get("MessagesReceivedCount"))); //No I18N
                    // A missing HealthState makes getState throw, and this JMS server is skipped
                    // without a log entry.
                    details.setProperty("State",String.valueOf(healthStateMap.get(String.valueOf(((HealthState)attList.get("HealthState")).getState())))); //No I18N

                    servers.add(serverName);
                    name_data.put(serverName,details);
                }
                catch(Exception exc){}
            }
            toreturn.add(servers);
            toreturn.add(name_data);
        }
        catch(Exception exc){}
        return toreturn;
    }
    /**
     * Maps ObjectName strings to their Name attribute for every MBean matching objName. The server
     * field is left pointing at the runtime server.
     */
    public Map getGCandMemPoolMOData(String objName)
	{
		Map toReturn = new HashMap();
		try
		{
		    InitialContext ctx = new InitialContext();
		    this.server = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
		    if(this.server == null)
			this.server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");

			// objName is used as a query pattern; a malformed string throws here and an empty map
			// is returned.
			ObjectName objectName = new ObjectName(objName);
			// The pattern and its matches are printed to standard output as well as logged.
			System.out.println(objName);
			Set mbeanNames = this.server.queryNames(objectName, null);
			System.out.println(mbeanNames);
			ObjectName name = null;
			for(Iterator iterator = mbeanNames.iterator(); iterator.hasNext();){
				ObjectName obj = (ObjectName) iterator.next();
				 // Each match is passed through the inherited getObjectName; a null result skips
				 // that MBean.
				 name = getObjectName(obj);
				if(name != null)
				{					
					Map attributesMap = getAttributesAsMap(this.server, name , new String[]{"Name"});
					if(attributesMap.get("Name")!=null)
					{
						// A non-String Name throws here; the outer catch logs it and the map built
						// so far is returned.
						toReturn.put(name.toString(),(String)attributesMap.get("Name"));
					}
				}
			}
			logger.log(Level.INFO,"WLSDataCollector9 :: getGCMOData() :: GC - "+toReturn); //No I18N
			return toReturn;
		}
		catch(Exception exception)
		{
			logger.log(Level.INFO,"WLSDataCollector9 :: getGCMOData() :: Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage()); //No I18N
		}
		return toReturn;
	}

}
