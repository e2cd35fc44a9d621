/*
 * Collects JBoss monitoring data by querying the MBean server it is registered in. preRegister
 * must run first, because every query goes through the stored server reference. startService then
 * reads server-wide details into serverprops: the domain MBean, ServerInfo attributes, the naming
 * port and the web server type. It also walks each server's deployed objects to rebuild cached
 * lists of applications, web modules, EJB modules, EJBs, servlets and EJB method timings. Public
 * getters return either those cached lists or fresh rows built from a config Properties that holds
 * "collectionTime" and a "param" map of resource id to MBean object name.
 */
package com.adventnet.appmanager.server.jb.mbeans;

import com.adventnet.appmanager.server.jb.data.ApplicationDetails;
import com.adventnet.appmanager.server.jb.data.EJBDetails;
import com.adventnet.appmanager.server.jb.data.EJBMethodDetails;
import com.adventnet.appmanager.server.jb.data.JBWebAppData;
import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.appmanager.server.jb.data.ServerDetails;
import com.adventnet.appmanager.server.jb.data.ServletDetails;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

import org.jboss.system.ServiceMBeanSupport;
import org.w3c.dom.Element;

/**
 * Runs as a JBoss service MBean. Its lifecycle callbacks set up and clear the server reference
 * that every other method depends on.
 */
public class JBossDataCollector extends ServiceMBeanSupport implements JBossDataCollectorMBean,MBeanRegistration
{
	/**
	 * Set in preRegister and cleared in postDeregister, so any collection method called outside
	 * that window has no server to query.
	 */
	private MBeanServer server=null;

	/**
	 * Filled by initialiseServerDetails at start. getServerDetails(conf) adds per-call keys here
	 * and hands out a clone; getServerDetails() returns this live object.
	 */
	private Properties serverprops = new Properties();

	boolean datainitialised=false;

	/**
	 * Only one of domainMBean and domainMBeanJ2EEDomain is used for reading servers and the domain
	 * name, as chosen by isJ2EEDomain. The JNDI and WARDeployer lookups always use domainMBean.
	 */
	private ObjectName domainMBean = null;
	private ObjectName domainMBeanJ2EEDomain = null;
	private boolean isJ2EEDomain = false;
	/**
	 * Set when a Jetty MBean is found; getWebServerStatistics reads its connection and request
	 * counters from this name.
	 */
	private ObjectName jettyserverMBean=null;

	/**
	 * vApplications holds one ApplicationDetails per deployed J2EEApplication. Like the other
	 * lists below, it is replaced wholesale by initialiseApplicationDetails, and getters return
	 * the list itself.
	 */
	private ArrayList vApplications = new ArrayList();

	private ArrayList vServiceArchives = new ArrayList();

	private ArrayList vWebApplications = new ArrayList();

	private ArrayList vEJBApplications = new ArrayList();

	private ArrayList vEJBs = new ArrayList();

	private ArrayList vServlets = new ArrayList();

	/**
	 * Method timing rows appended by updateEJBMethodStats while EJB modules are walked; these rows
	 * carry no collection time.
	 */
	private ArrayList vEjbMethodPerf = new ArrayList();

	private ObjectName jettyservice=null;

	/**
	 * Stays null unless the web deployer is a Jetty service; it then holds the version, started
	 * and statsOn values.
	 */
	private Properties jettyprops=null;

	public JBossDataCollector()
	{
	}

	/**
	 * MBeanRegistration method - used to save a reference to the
	 * MBean server.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName obname) throws Exception
	{
		// Saving the server here, before startService runs, is what lets the initialisation
		// queries work.
		this.server=server;
		return obname;
	}


	public void postRegister(Boolean registrationDone)
	{
		if (registrationDone);
	}

	public void preDeregister() throws Exception
	{
	}

	public void postDeregister()
	{
		server=null;
	}

    /**
     * service method. used to invoke the methods to initialise the data.
     * overrides the startService method in superclass.
     */
    public void startService() throws Exception
    {
		// Server details must come first, because they set domainMBean and isJ2EEDomain, which
		// initialiseApplicationDetails reads to find the servers.
		initialiseServerDetails(); //To get the server details.
		initialiseApplicationDetails();//to get the application details
    }

	/**
 	 * Nothing to do on stop.
 	 */
	public void stopService()
	{

	}

	private ObjectName webServiceName = null;


	/**
	 * Return the object name of the web service.
	 */
	public ObjectName getWebServiceName()
	{
		return webServiceName;
	}

	/**
	 * Set the object name of the web service.
	 */
	public void setWebServiceName(ObjectName webServiceName)
	{
		this.webServiceName = webServiceName;
	}


	public ArrayList getApplicationDetails(Properties conf) throws Exception{
		// Returns the list from the last rebuild unchanged; conf is not read.
		return vApplications;
	}

	public ArrayList getWebModuleDetails(Properties conf){
       try{
		   // Rebuilds every cached list before returning web modules. A failure is swallowed, so
		   // the result holds only the modules added before the failure; it may be empty because
		   // the lists are reset first.
		   initialiseApplicationDetails();
       }catch (Exception e){}

		return vWebApplications;

	}

    public ArrayList getEJBModuleDetails(Properties conf){

       // Not refreshed here; it reflects the last call that rebuilt the lists.
       return vEJBApplications;

	}

    public ArrayList getJDBCDetails(Properties conf){
	    // Each entry of "param" maps a resource id to a connection pool MBean name. One
	    // JDBCDetails row is built per entry that can be read completely.
	    String collectionTime = conf.getProperty("collectionTime");

		Properties objectNames = (Properties)conf.get("param");

		Enumeration enumer = objectNames.keys();
		String jdbcid = null;
		String objectname =null;
		ObjectName oname =null;


		ArrayList jdbc=new ArrayList();
    while (enumer.hasMoreElements()){
			JDBCDetails jdbcdetail = new JDBCDetails();
			Properties props=new Properties();
    	try{
				jdbcid=(String)enumer.nextElement();
			objectname = (String)objectNames.get(jdbcid);
			oname = new ObjectName(objectname);


			// The three-argument getAttribute retries with a lower-case first letter, so both
			// "ConnectionCount" and "connectionCount" spellings are accepted.
			Integer ConnectionCount=(Integer)getAttribute(oname,"ConnectionCount",true);
            // -1 marks an attribute that this pool MBean does not expose.
            Long maxConnectionsInUseCount =new Long(-1);
			try{
				maxConnectionsInUseCount=(Long)getAttribute(oname,"MaxConnectionsInUseCount",true);
			}catch(AttributeNotFoundException a){}
			Integer maxSize=(Integer)getAttribute(oname,"MaxSize",true);
			Integer minSize=(Integer)getAttribute(oname,"MinSize",true);
			Number InUseConnectionCount=new Integer(-1);

			try{
				// Some pools expose InUseConnectionCount directly; otherwise it is derived from
				// the pool size and the free count below.
				InUseConnectionCount=(Number)getAttribute(oname,"InUseConnectionCount",true);
			}catch(AttributeNotFoundException ae){
				try{
					Long availableconnectioncount=(Long)getAttribute(oname,"AvailableConnectionCount");
					// In-use is MaxSize minus available. For example, MaxSize 20 with
					// AvailableConnectionCount 15 gives 5. If this lookup fails too, the value
					// stays -1.
					InUseConnectionCount=new Long(maxSize.intValue()-availableconnectioncount.longValue());
				}catch(Exception e){}
			}
			Integer ConnectionCreatedCount=(Integer)getAttribute(oname,"ConnectionCreatedCount",true);
			Integer ConnectionDestroyedCount=(Integer)getAttribute(oname,"ConnectionDestroyedCount",true);
			Long IdleTimeoutMinutes=(Long)getAttribute(oname,"IdleTimeoutMinutes",true);

			// The id is stored under both "ID" and "id" keys.
			props.setProperty("ID",jdbcid);
			props.setProperty("id",jdbcid);
            props.setProperty("ConnectionCount",ConnectionCount.toString());
            props.setProperty("MaxConnectionsInUseCount",maxConnectionsInUseCount.toString());
			props.setProperty("MaxSize",maxSize.toString());
            props.setProperty("MinSize",minSize.toString());
            props.setProperty("InUseConnectionCount",InUseConnectionCount.toString());
            props.setProperty("ConnectionCreatedCount",ConnectionCreatedCount.toString());
			props.setProperty("ConnectionDestroyedCount",ConnectionDestroyedCount.toString());
			props.setProperty("IdleTimeoutMinutes",IdleTimeoutMinutes.toString());
            props.setProperty("collectionTime",collectionTime);
            // An exception anywhere in this try skips only the current pool, and the loop moves on
            // to the next id.
            jdbcdetail.setProperties(props);
            jdbc.add(jdbcdetail);
		}
		catch(Exception e)
				{
		}
      }

		return jdbc;

	}

	/**
	 * Returns one Properties per connection manager with its JndiName, pool name and, when
	 * readable, the factory properties. Any failure outside the innermost try discards all rows
	 * and returns null.
	 */
	public ArrayList getConnectionPoolStats() {
		try{
			ArrayList rows=new ArrayList();
			ObjectName contextPattern=new ObjectName("jboss.jca:service=LocalTxCM,*");
			// Three passes: the first queries LocalTxCM managers, the second XATxCM managers and
			// the third NoTxCM managers.
			for(int i=0;i<3;i++){
				if (i==1)
				{
					contextPattern=new ObjectName("jboss.jca:service=XATxCM,*");
				}else if(i==2){
					contextPattern=new ObjectName("jboss.jca:service=NoTxCM,*");
				}
				// A null query expression matches every MBean the pattern selects.
				Set set =server.queryMBeans(contextPattern, null);
				Iterator iterator=set.iterator();
				while(iterator.hasNext()){
					ObjectInstance oinstance=(ObjectInstance)iterator.next();
					ObjectName objectName=oinstance.getObjectName();
					String classname=oinstance.getClassName();

					Properties props=new Properties();
					props.setProperty("JndiName",(String)server.getAttribute(objectName,"JndiName"));
					// The manager points to its pool, and the pool points to its connection
					// factory. Both hops must succeed for the row to be added.
					ObjectName managedConnectionPool=(ObjectName)server.getAttribute(objectName,"ManagedConnectionPool");

					ObjectName managedConnectionfactory=(ObjectName)server.getAttribute(managedConnectionPool,"ManagedConnectionFactoryName");
					try{
						// Factory properties are optional; a failure here only leaves out
						// "connectionprops".
						Object o1=server.getAttribute(managedConnectionfactory,"ManagedConnectionFactoryProperties");
	      				if (o1!=null){
							Element ele =(Element)o1;
	 	     					props.setProperty("connectionprops",ele.toString());
	      				}
					}catch(Exception exp){}
					props.setProperty("connectionpool",managedConnectionPool.toString());
					rows.add(props);
				}
			}
			return rows;

		}catch(Exception e){}

		return null;

	}
	/**
	 * Each "param" value names a single servlet MBean. The rows come from the three-argument
	 * overload, so a servlet whose lookup fails is skipped.
	 */
	public ArrayList getServletDetails(Properties config){
		String collectionTime = config.getProperty("collectionTime");
		long curtime = System.currentTimeMillis();

		Properties objectNames = (Properties)config.get("param");

		Enumeration enumer = objectNames.keys();
		String serlvetid = null;
		String objectname =null;


		ArrayList waservlets=new ArrayList();
    	while (enumer.hasMoreElements()){
			try{

				serlvetid=(String)enumer.nextElement();
				objectname = (String)objectNames.get(serlvetid);

				Object[] servlets = new Object[1];
				// Wrapped in a one-element array to reuse the overload that walks servlet arrays.
				servlets[0] = new ObjectName(objectname);

				waservlets.addAll(getServletDetails(serlvetid,collectionTime,servlets));
			}
			catch(Exception ie){}
		}
		return waservlets;
	}

	public ArrayList getEJBDetails(Properties config)
	{
		// Returns the per-EJB Properties built during the last rebuild, not fresh statistics;
		// config is ignored.
		return vEJBs;
	}

	/**
	 * Builds one EJBDetails per "param" entry from that EJB's Stats attribute, stamped with the
	 * config's collection time.
	 */
	private ArrayList getEJBContainerDetails(Properties config)
	{
		String collectionTime = config.getProperty("collectionTime");
		long curtime = System.currentTimeMillis();

		Properties objectNames = (Properties)config.get("param");

		Enumeration enumer = objectNames.keys();
		String ejbid = null;
		String objectname =null;


		ArrayList ejbs=new ArrayList();
    	while (enumer.hasMoreElements()){
			try{

				ejbid=(String)enumer.nextElement();
				objectname = (String)objectNames.get(ejbid);

				ejbs.add(getEJBContainerDetails(ejbid,collectionTime,new ObjectName(objectname)));
			}
			catch(javax.management.InstanceNotFoundException exc)
			{
			}
			catch(Exception ie)
			{
				System.out.println(ie.getMessage());
			}
		}
		return ejbs;
	}

	/**
	 * The returned list mixes two row types: first the EJBMethodDetails for every TimeStatistic of
	 * each EJB, then the EJBDetails container rows for the same ids.
	 */
	public ArrayList getEJBMethodDetails(Properties config)
	{
		String collectionTime = config.getProperty("collectionTime");
		long curtime = System.currentTimeMillis();

		Properties objectNames = (Properties)config.get("param");

		Enumeration enumer = objectNames.keys();
		String ejbid = null;
		String objectname =null;


		ArrayList ejbs=new ArrayList();
    	while (enumer.hasMoreElements()){
			try{

				ejbid=(String)enumer.nextElement();
				objectname = (String)objectNames.get(ejbid);

				ejbs.addAll(getEJBDetails(ejbid,collectionTime,new ObjectName(objectname)));
			}
			catch(Exception ie){}
		}

		// The same config drives both passes, so every id yields method rows and one container
		// row.
		ejbs.addAll(getEJBContainerDetails(config));

		return ejbs;
	}
    public Properties getJettyServerDetails()
	{
		return jettyprops;
	}

    public ApplnData getServerDetails(Properties conf)
	{
		// A fresh ServerDetails is always returned, even if copying the properties fails.
		ApplnData data = new ServerDetails();
		try
		{
			// Properties rejects null values, so a conf without collectionTime or resourceName
			// throws here. The exception is printed, and the returned object has no properties
			// set.
			serverprops.setProperty("collectionTime",conf.getProperty("collectionTime"));
			serverprops.setProperty("resourceName",conf.getProperty("resourceName"));
			serverprops.setProperty("componentName","ServerDetails");
			// A clone is handed out so later calls that change serverprops do not alter data
			// already returned.
			data.setProperties((Properties)serverprops.clone());
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}

		return data;
	}

	public Properties getServerDetails(){

		return serverprops;
	}
	public ArrayList  getApplicationDetails(){
		try{
			// Rebuilds all cached lists, not only the application list, on every call.
			initialiseApplicationDetails();
		}catch(Exception ee){}
        return vApplications;
	}

	/**
	 * Builds one JBWebAppData per requested Jetty web application context, using counters gathered
	 * since the previous call.
	 */
	public ArrayList getWebServerStats(Properties config){
		long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
		long curtime = System.currentTimeMillis();

		Properties objectNames = (Properties)config.get("param");

		Enumeration enumer = objectNames.keys();

		ArrayList vwebAppStats =new ArrayList();
		try{
			// Maps each context root to the requested resource id, so that the Jetty context
			// MBeans found below can be matched back to ids.
			Hashtable contexts = new Hashtable(objectNames.size()); //No I18N
			while (enumer.hasMoreElements())
			{
				String id = (String)enumer.nextElement();
				ObjectName oname = new ObjectName(objectNames.getProperty(id));

				String warname=(String)oname.getKeyProperty("name");
				StringTokenizer tokens = new StringTokenizer (warname,".");
				// The context root is a slash plus the text before the first dot of the name key.
				// For example, "shop.war" gives "/shop", which is compared with the Jetty MBean's
				// context key.
				String contextroot = "/"+tokens.nextToken(); //No I18N
				contexts.put(contextroot,id);
			}
			ObjectName contextPattern=new ObjectName("jboss.web:*");//No I18N
			Set set =server.queryMBeans(contextPattern, null);
			Iterator iterator=set.iterator();
			while(iterator.hasNext()){
				Properties webappStats=new Properties();
				webappStats.setProperty("collectionTime",config.getProperty("collectionTime")); //No I18N
				ObjectInstance oinstance=(ObjectInstance)iterator.next();
				ObjectName objectName=oinstance.getObjectName();
				String classname=oinstance.getClassName();
				// Only Jetty web application context MBeans carry these per-context counters;
				// other jboss.web MBeans are ignored.
				if (classname.equals("org.jboss.jetty.jmx.JBossWebApplicationContextMBean")){
					String contextroot = objectName.getKeyProperty("context");

					String resourceid = (String)contexts.get(contextroot);
					// Contexts that no "param" entry asked for are skipped.
					if(resourceid == null)
					{
						continue;
					}
					webappStats.setProperty("resourceid",resourceid);
    				// On the first call for a context, statistics are off, so nothing is reported
    				// for it. Only later calls return rows.
    				Boolean statson=(Boolean)getAttribute(objectName,"statsOn");
    				if (!statson)// switch statistics on; they are collected on a later call
    				{
    				  	Attribute att=new Attribute("statsOn",Boolean.TRUE);
    	 				server.setAttribute(objectName,att);
    	 				continue;
    	 			}
    	 			// The counters read here are copied verbatim as string properties by
    	 			// updateProps.
    	 			String[] params={"contextPath","requests","requestsActive","requestsActiveMax","responses1xx","responses2xx","responses3xx","responses4xx","responses5xx"};
					AttributeList webappattributes=getAttributes(objectName,params);
					updateProps(webappStats,webappattributes);
    	 			JBWebAppData webapp = new JBWebAppData();
    	 			webapp.setProperties(webappStats);
    	 			vwebAppStats.add(webapp);
					try{
    	 				// Resetting after each read makes every call report only the requests
    	 				// since the previous call. A failed reset is printed, but the row is still
    	 				// returned.
    	 				server.invoke(objectName,"statsReset",new Object[0],new String[0]);
					}catch(ReflectionException re){
						re.printStackTrace();
					}catch(MBeanException me){
						me.printStackTrace();
					}
				}
			}
			return vwebAppStats;

		}catch(Exception ee){
			ee.printStackTrace();
		}

		return vwebAppStats;
	}

	/**
	 * Reads server-wide Jetty counters from the MBean that initialiseJettyServerDetails found. Any
	 * exception, including having no such MBean, returns null.
	 */
	public Properties getWebServerStatistics(){
	 	Properties webserverstats=new Properties();

	 	try{

    		String[] params={"connections","connectionsOpen","connectionsOpenMax","connectionsDurationAve","connectionsDurationMax","connectionsRequestsAve","connectionsRequestsMax","errors","requests","requestsActive","requestsActiveMax","requestsDurationAve","requestsDurationMax"};
    		 AttributeList attributes=getAttributes(jettyserverMBean,params);
    		 webserverstats=new Properties();
    		 updateProps(webserverstats,attributes);
    		 return webserverstats;
		 }catch(Exception ee){
			return null;
		 }
	}

	/**
	 * Reports heap figures of the JVM this collector runs in, through Runtime, as one WLSJVMData
	 * row.
	 */
	public ArrayList getJVMStats(Properties config){
		long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
		long curtime = System.currentTimeMillis();

		Properties objectNames = (Properties)config.get("param");

		Enumeration enumer = objectNames.keys();

    	String id = "";
		if(enumer.hasMoreElements())
		{
			// Only the first "param" key is used as the row id; with no keys the id is an empty
			// string.
			id = (String)enumer.nextElement();
		}

		Properties jvmstats = getJVMStats();

		WLSJVMData jvmdata = new WLSJVMData();
		Properties props = new Properties();
        long free = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();
		// Used memory is total minus free. For example, total 512 MB and free 200 MB gives 312 MB,
		// which is stored under "HeapSizeCurrent".
		long used = total-free;
		props.setProperty("HeapFreeCurrent",String.valueOf(free));
		props.setProperty("HeapSizeCurrent",String.valueOf(used));
		props.setProperty("id",String.valueOf(id));//NO I18N
		jvmdata.setProperties(props);

		// parseLong throws if "collectionTime" is missing or not numeric, so the method fails
		// before returning any row.
		jvmdata.setCollectionTime(collectionTime);
		ArrayList list = new ArrayList();
		list.add(jvmdata);
		return list;
	}

	/**
	 * Reads UpTime and the HeapSize range from the first JBoss J2EE JVM MBean it finds. Returns
	 * null when none exists or a lookup fails.
	 */
	public Properties getJVMStats(){
		try
		{
			ObjectName contextPattern=new ObjectName("*:j2eeType=JVM,*");//No I18N

			Set set =server.queryMBeans(contextPattern, null);
			Iterator iterator=set.iterator();
			while(iterator.hasNext())
			{
				Properties props=new Properties();
				ObjectInstance oinstance=(ObjectInstance)iterator.next();
				ObjectName objectName=oinstance.getObjectName();

				String classname=oinstance.getClassName();

				if (classname.equals("org.jboss.management.j2ee.JVM")){
					Stats stats = (Stats)getAttribute(objectName,"Stats",true);
					String []properties = stats.getStatisticNames();
					for (int i=0; i<properties.length; i++)
					{
						Statistic statistics=stats.getStatistic(properties[i]);
						String name = statistics.getName();
						if(statistics instanceof CountStatistic)
						{
							CountStatistic countstats = (CountStatistic)statistics;
							// Only the UpTime count statistic is kept; other count statistics are
							// ignored.
							if(name.equals("UpTime"))
							{

								props.setProperty(name,String.valueOf(countstats.getCount()) );
							}
						}
						else if(statistics instanceof BoundedRangeStatistic )
						{
							BoundedRangeStatistic countstats = (BoundedRangeStatistic)statistics;
							if(name.equals("HeapSize"))
							{
								// HeapSize yields three keys: the current value and its low and
								// high water marks, under the "_MIN" and "_MAX" suffixes.
								props.setProperty(statistics.getName(),String.valueOf(countstats.getCurrent()) );
								props.setProperty(statistics.getName()+"_MIN",String.valueOf(countstats.getLowWaterMark()));
								props.setProperty(statistics.getName()+"_MAX",String.valueOf(countstats.getHighWaterMark()));
							}

						}
					}
					// The method returns as soon as the first matching JVM MBean has been
					// processed.
					return props;

				}
			}
		}catch (Exception ee)
		{
			ee.printStackTrace();
		}
		return null;
	}


	/**
	 * Rebuilds every cached list by walking each server of the domain, then each deployed object,
	 * and sorting it by its j2eeType key.
	 */
	private void initialiseApplicationDetails() throws Exception
	{
    // All lists are replaced first, so repeated calls never accumulate duplicates, and a failed
    // call leaves partial lists.
    vApplications = new ArrayList();
    vServiceArchives = new ArrayList();
    vWebApplications = new ArrayList();
    vEJBApplications = new ArrayList();
    vEJBs = new ArrayList();
    vServlets = new ArrayList();
    vEjbMethodPerf = new ArrayList();
    ObjectName servers[] = null;
		try{
			if(isJ2EEDomain)
			{
				// Which domain MBean is read depends on the choice made in
				// initialiseServerDetails.
				servers = (ObjectName[])getAttribute(domainMBeanJ2EEDomain,"Servers");
			}
			else
			{
			servers = (ObjectName[])getAttribute(domainMBean,"Servers");
			}
		}catch (AttributeNotFoundException ex)
		{
			// Some domain MBeans expose the servers only as a lower-case "servers" array of name
			// strings, which is parsed into ObjectNames here.
			String[]  objects = null;
			if(isJ2EEDomain)
			{
				objects =  (String[])getAttribute(domainMBeanJ2EEDomain,"servers");
			}
			else
			{
				objects =  (String[])getAttribute(domainMBean,"servers");
			}

			servers =new ObjectName[objects.length];
			for(int i=0;i<objects.length;i++)
			{
				servers[i]=new ObjectName(objects[i]);
			}

		}
		for ( int i =0; i<servers.length; i++)
		{
			ObjectName server = servers[i];

			// Each server contributes its deployed objects as ObjectNames, whichever attribute
			// form it uses.
			ObjectName[] deployedObjects = getDeployedApplications( server );
			for (int j =0; j<deployedObjects.length; j++)
			{
				Properties pComponent = new Properties();
				ObjectName deployedcomp = deployedObjects[j];
				String sJ2EEType = (String ) deployedcomp.getKeyProperty("j2eeType");
				String sJ2EEApplication = (String) deployedcomp.getKeyProperty("J2EEApplication");
				String  name = (String) deployedcomp.getKeyProperty("name");
				pComponent.setProperty( "NAME", (String) deployedcomp.getKeyProperty("name"));
				pComponent.setProperty( "ObjectName", deployedcomp.toString());

				// Service archives and resource adapter modules are only listed by name and object
				// name; no further data is read for them.
				if ( sJ2EEType.equals("ServiceModule") || sJ2EEType.equals("ResourceAdapterModule"))
				{
					vServiceArchives.add( pComponent );
				}
				else if (sJ2EEType.equals("WebModule") )
				{
        			// A J2EEApplication key with the literal value "null" is treated as absent for
        			// web modules.
        			if(sJ2EEApplication != null && !sJ2EEApplication.equals("null"))
					{
						pComponent.setProperty("J2EEApplication", sJ2EEApplication);
					}
					StringTokenizer tokens = new StringTokenizer (name,".");
					// ContextRoot is the name up to its first dot, without a leading slash. For
					// example, "shop.war" gives "shop".
					pComponent.setProperty("ContextRoot",tokens.nextToken());
					pComponent.setProperty("type","WEBAPP");
					// A web module with no Servlets attribute value gives a null array. The loop
					// and the update below both guard against that.
					ObjectName[] servletMBeans = (ObjectName[]) getAttribute(deployedcomp,"Servlets",true);

					ArrayList wAservlets = new ArrayList(5);
					for(int kk=0; servletMBeans !=null && kk<servletMBeans.length; kk++)
					{
						Properties servletprops = new Properties();
						String servletname = (String)servletMBeans[kk].getKeyProperty("name");
						servletprops.setProperty("Name", servletname);
						servletprops.setProperty("ObjectName", servletMBeans[kk].toString());

						wAservlets.add(servletprops);
					}

					// put is used instead of setProperty because the value is a list, not a
					// string.
					pComponent.put("servletdetails", wAservlets);
					if(servletMBeans != null)
					{
						// Also appends a ServletDetails per servlet to the vServlets list.
						updateServletDetails( servletMBeans );
					}
					vWebApplications.add(pComponent);
				}
				else if ( sJ2EEType.equals("EJBModule") )
				{
					if(sJ2EEApplication != null)
					{
						pComponent.setProperty("J2EEApplication", sJ2EEApplication);
					}
					ObjectName[] ejbs = (ObjectName[])getAttribute(deployedcomp,"Ejbs",true);

					// EJBCount is the number of EJB names the module reports. Each EJB is then
					// read by updateEJBDetails, which also fills vEJBs and vEjbMethodPerf.
					pComponent.setProperty("EJBCount", String.valueOf(ejbs.length));
					updateEJBDetails(ejbs);
					vEJBApplications.add(pComponent);
	    		}
				else if ( sJ2EEType.equals("J2EEApplication") )
				{
					// Only J2EEApplication entries are wrapped in ApplicationDetails; the other
					// lists hold plain Properties.
					ApplicationDetails applicationdetails = new ApplicationDetails();
					applicationdetails.setProperties(pComponent);
					vApplications.add(applicationdetails);
				}
			}
		}
    }

    /**
     * Builds one container-level row for a single EJB: create, remove and message counts plus
     * current pool sizes, keyed by the given resource id.
     */
    private ApplnData getEJBContainerDetails(String ejbid,String collectiontime,ObjectName ejb) throws Exception
    {
		    Properties ejbProps = new Properties();
			String EJBType = (String) ejb.getKeyProperty("j2eeType");
			String EJBName = (String) ejb.getKeyProperty("name");
        	Stats ejbstat = (Stats)getAttribute(ejb,"Stats",true);
			updateEJBStats(ejbProps, ejbstat);

			ejbProps.setProperty("resourceid",ejbid);
			EJBDetails ejbdetail = new EJBDetails();
			ejbdetail.setProperties(ejbProps);
			// parseLong throws if collectiontime is not numeric. The caller then prints the
			// message and skips this EJB.
			ejbdetail.setCollectionTime(Long.parseLong(collectiontime));

		return ejbdetail;
	}

	/**
	 * Returns one EJBMethodDetails per TimeStatistic in the EJB's Stats, stamped with the
	 * collection time.
	 */
	private List getEJBDetails(String ejbid,String collectiontime,ObjectName ejb) throws Exception
	{
						 Stats ejbstat = (Stats)getAttribute(ejb,"Stats",true);
						 return getEJBMethodStats(ejbid,collectiontime,ejbstat);
	}

	private ArrayList getEJBMethodStats(String ejbName,String collectiontime,Stats stats)
	{
			String[] properties = stats.getStatisticNames();
			// This local list shadows the field, so these rows are returned to the caller and
			// never added to the cached method list.
			ArrayList vEjbMethodPerf = new ArrayList();
			for (int i=0; i<properties.length; i++)
			{
				Statistic statistics = stats.getStatistic(properties[i]);
				Properties props = new Properties();

				props.setProperty("EJBName",ejbName);
    			String methodname = (String) statistics.getName();
				props.setProperty("METHODNAME", methodname);

				// Only timed statistics become rows. "MinExecCount" and "MaxExecCount" hold the
				// minimum and maximum times, not counts.
				if(statistics instanceof TimeStatistic)
				{
					TimeStatistic timestats = (TimeStatistic )statistics;
					props.setProperty("ExecCount", String.valueOf(timestats.getCount()));
					props.setProperty("MinExecCount", String.valueOf(timestats.getMinTime()));
					props.setProperty("MaxExecCount", String.valueOf(timestats.getMaxTime()));
					props.setProperty("TotalTime", String.valueOf(timestats.getTotalTime()));
					EJBMethodDetails method = new EJBMethodDetails();
					method.setProperties(props);
					method.setCollectionTime(Long.parseLong(collectiontime));
					vEjbMethodPerf.add(method);
				}
			}
	return vEjbMethodPerf;
	}
	/**
	 * For each EJB of a module, adds a Properties with its names, module and pool statistics to
	 * vEJBs, and appends its method timings to vEjbMethodPerf.
	 */
	private void updateEJBDetails( ObjectName ejbs[] ) throws Exception
	{
				for ( int j =0; j<ejbs.length; j++ )
				{
					ObjectName ejb = ejbs[j];
					Properties ejbProps = new Properties();
					ejbProps.setProperty("ObjectName", ejb.toString());

					String sJ2EEApplication = (String) ejb.getKeyProperty("J2EEApplication");

        					// As for web modules, the literal string "null" counts as no enclosing
        					// application.
        					if(sJ2EEApplication != null && !sJ2EEApplication.equals("null"))
                  			 ejbProps.setProperty("J2EEApplication", sJ2EEApplication);

					String EJBType = (String) ejb.getKeyProperty("j2eeType");
					ejbProps.setProperty("EJBType", EJBType);
					String EJBName = (String) ejb.getKeyProperty("name");
					ejbProps.setProperty("NAME", EJBName);
					String EJBModule = (String) ejb.getKeyProperty("EJBModule");
					ejbProps.setProperty("EJBModule",EJBModule);
					// The Stats value feeds both the pool-size properties and the method timing
					// rows.
					Stats ejbstat = (Stats)getAttribute(ejb,"Stats",true);
					updateEJBStats(ejbProps, ejbstat);

					updateEJBMethodStats( EJBName, ejbstat );
					vEJBs.add(ejbProps);
				}
		}

		/**
		 * Appends a row per TimeStatistic to the vEjbMethodPerf field. Unlike getEJBMethodStats,
		 * it sets no collection time.
		 */
		private void updateEJBMethodStats( String ejbName,  Stats stats)
		{
			String[] properties = stats.getStatisticNames();
			for (int i=0; i<properties.length; i++)
			{
				Statistic statistics = stats.getStatistic(properties[i]);
				Properties props = new Properties();

				props.setProperty("EJBName",ejbName);
    			String methodname = (String) statistics.getName();
				props.setProperty("METHODNAME", methodname);

				if(statistics instanceof TimeStatistic)
				{
					TimeStatistic timestats = (TimeStatistic )statistics;
					props.setProperty("ExecCount", String.valueOf(timestats.getCount()));
					props.setProperty("MinExecCount", String.valueOf(timestats.getMinTime()));
					props.setProperty("MaxExecCount", String.valueOf(timestats.getMaxTime()));
					props.setProperty("TotalTime", String.valueOf(timestats.getTotalTime()));
					EJBMethodDetails method = new EJBMethodDetails();
					method.setProperties(props);
					vEjbMethodPerf.add(method);
				}
			}
		}

    /**
     * Appends a ServletDetails per servlet, holding the servlet and web module names from the
     * ObjectName keys, to the vServlets field.
     */
    private void updateServletDetails( ObjectName servlets[] )
    {
				for ( int j =0; j<servlets.length; j++ )
				{

					ObjectName servlet = servlets[j];

					Properties pServlet = new Properties();
					pServlet.setProperty("ServletName", (String) servlet.getKeyProperty("name"));
					pServlet.setProperty("WebApplication", (String) servlet.getKeyProperty("WebModule"));

					ServletDetails servletdetail = new ServletDetails();
					servletdetail.setProperties(pServlet);
					vServlets.add(servletdetail);
				}
      }

      /**
       * Builds one WLSServletData row per servlet ObjectName, tagged with the given id and
       * collection time. servlets must hold ObjectName instances, or the cast fails.
       */
      public ArrayList  getServletDetails(String webappid,String collectionTime,Object[] servlets) throws Exception{

		  ArrayList vServlets=new ArrayList();
		  for ( int j =0; j<servlets.length; j++ )
		  {

			  ObjectName servlet = (ObjectName)servlets[j];

			  Properties pServlet = new Properties();
			  pServlet.setProperty("id",webappid);
			  pServlet.setProperty("ServletName", (String) servlet.getKeyProperty("name"));
			  // URL is filled with the servlet's name key, the same value as ServletName.
			  pServlet.setProperty("URL", (String) servlet.getKeyProperty("name"));
			  pServlet.setProperty("collectionTime",collectionTime);
			  // Zero defaults remain when the servlet does not provide statistics or they cannot
			  // be read.
			  pServlet.setProperty("InvocationTotalCount","0");
			  pServlet.setProperty("ExecutionTimeTotal","0");
			  pServlet.setProperty("ExecutionTimeHigh","0");
			  pServlet.setProperty("ExecutionTimeLow","0");
			  pServlet.setProperty("ExecutionTimeAverage","0");


			  try{

				  // Stats are only read when the servlet reports itself as a statistics provider.
				  Boolean statsprovider =(Boolean)getAttribute(servlet,"StatisticsProvider",true);
				  if(statsprovider)
				  {
					  Stats stats = (Stats)getAttribute(servlet,"Stats",true);
					  updateServletStats(pServlet, stats);
				  }
			  }catch(Exception exc){}
			  ApplnData resultObject = new WLSServletData();

			  // parseLong failures escape this method. The config-based caller then skips that id.
			  resultObject.setCollectionTime(Long.parseLong(collectionTime));
			  resultObject.setProperties(pServlet);
			  vServlets.add(resultObject);
		  }
			  return vServlets;
      }

		/**
		 * Returns the server's deployed objects, whether the server exposes them as an ObjectName
		 * array or as a lower-case array of name strings.
		 */
		private ObjectName[] getDeployedApplications(ObjectName serverMBean) throws Exception
		{
			ObjectName[] deployedObjects = null;
			try{
	  			deployedObjects =  (ObjectName[]) getAttribute(serverMBean,"DeployedObjects");
				return deployedObjects;
   			}catch(AttributeNotFoundException ex)
   			{
	  			String[] objects =  (String[]) getAttribute(serverMBean,"deployedObjects");


	  			deployedObjects	 = new ObjectName[objects.length];

	  			for(int i=0; i<objects.length; i++)
		    	{
		        	deployedObjects[i] = new ObjectName(objects[i]);
				}

			 	return deployedObjects;
			}
		}
		/**
		 * Fills serverprops once at start and locates the domain MBean and the Jetty MBean that
		 * later calls depend on.
		 */
		private void initialiseServerDetails()
		{
			long curtime = System.currentTimeMillis();

 			String msServerName = System.getProperty("jboss.server.name");

			serverprops.put("ServerName",msServerName);
			String temp=System.getProperty("user.timezone");

			temp=System.getProperty("user.country");

			try{
				// Every J2EEDomain MBean is examined, so if several match, the last one of a given
				// kind wins.
				ObjectName domainpattern=new ObjectName("*:j2eeType=J2EEDomain,*");
				Set set =server.queryMBeans(domainpattern, null);
				Iterator iterator=set.iterator();

				while(iterator.hasNext()){

					ObjectInstance oinstance=(ObjectInstance)iterator.next();
					String className = oinstance.getClassName();
					System.out.println("classname is "+className);
					if(className.equals("org.jboss.management.j2ee.LocalJBossServerDomain"))
					{
						try{
							// This probe only logs when neither "Servers" nor "servers" exists;
							// the MBean is used as the domain either way.
							getAttribute(oinstance.getObjectName(),"Servers");
						}catch (AttributeNotFoundException ex)
						{
							try
							{
								getAttribute(oinstance.getObjectName(),"servers");
							}catch (AttributeNotFoundException exp)
							{
								System.out.println("The attribute : servers is not found in "+oinstance.getObjectName() );
							}
						}
						domainMBean = oinstance.getObjectName() ;
					}else if(className.equals("org.jboss.management.j2ee.deployers.LocalJBossServerDomain"))
					{
						domainMBean=oinstance.getObjectName() ;
					}
					else if(className.equals("org.jboss.management.j2ee.J2EEDomain"))
					{
						// A plain J2EEDomain is accepted only if it exposes a servers attribute in
						// either spelling; only then does isJ2EEDomain become true.
						try{
							getAttribute(oinstance.getObjectName(),"servers");
							domainMBeanJ2EEDomain = oinstance.getObjectName() ;
							isJ2EEDomain = true;
						}
						catch(AttributeNotFoundException ex)
						{
			try
			{
				getAttribute(oinstance.getObjectName(),"Servers");
				domainMBeanJ2EEDomain = oinstance.getObjectName();
				isJ2EEDomain = true;
			}catch (AttributeNotFoundException expv)
			{
									System.out.println("The attribute : servers is not found in "+oinstance.getObjectName() );
			}
		}
	}
}
			Properties props = new Properties();
			String domainName=null;
			// DOMAINNAME is the name key of whichever domain MBean is in use.
			if(isJ2EEDomain)
			{
				domainName=(String)domainMBeanJ2EEDomain.getKeyProperty("name");
			}
			else
			{
				domainName = (String)domainMBean.getKeyProperty( "name" );
			}
			serverprops.setProperty("DOMAINNAME",domainName);
			String params[] = { "FreeMemory", "MaxMemory", "TotalMemory", "ActiveThreadCount", "JavaVMVersion","JavaVMName","HostAddress","JavaVersion","OSName","OSVersion","OSArch","AvailableProcessors","HostName"};
    		 AttributeList attributes = null;
    		 try
    		 {
    				ObjectName serverconfig = (ObjectName) new ObjectName ("jboss.system:type=ServerInfo");
    				// The ServerInfo values, such as memory, thread count, JVM, OS and host, are
    				// copied as strings into serverprops.
    				attributes=getAttributes(serverconfig, params);
    				updateProps(serverprops,attributes);
    		 }catch(Exception e){
				System.out.println("Exception in getting serverdetails" + e.getMessage() );
			}
			try{
				// The naming port is read through the domain's JNDIService MBean. A failure only
				// leaves NAMINGSERVICEPORT unset.
				ObjectName namingMBean = (ObjectName)getAttribute(domainMBean, "JNDIService");

				String msNamingServicePort = getAttribute(namingMBean, "Port").toString();
 				serverprops.setProperty("NAMINGSERVICEPORT" ,msNamingServicePort);
   		}catch(Exception e){
			System.out.println("Exception in getting naming serviceport"+ e.getMessage());
		}
			// The default name is used when there is no domainMBean or it has no WARDeployer
			// attribute.
			ObjectName wardeployer=new ObjectName("jboss.web:service=WebServer");
			try{
				if(domainMBean != null)
				{
					// A domain that names its WARDeployer overrides the default web server MBean
					// name.
					wardeployer= (ObjectName) getAttribute(domainMBean, "WARDeployer");
				}
			}catch (AttributeNotFoundException exp)
			{
			}
			try
			{

				// "Tomcat" is reported when the deployer MBean is not registered. A Jetty service
				// is reported as "Jetty", and any other deployer by its own Name attribute.
				String msWebServerType = "Tomcat";
				if(server.isRegistered(wardeployer))
				{
					if(server.isInstanceOf(wardeployer,"org.jboss.jetty.JettyServiceMBean"))
					{
						msWebServerType = "Jetty";
						// Jetty setup also switches server-wide statistics on, so counters are
						// available to getWebServerStatistics.
						initialiseJettyServerDetails();
					}
					else
					{
						String webservername = (String) getAttribute(wardeployer, "Name");
						msWebServerType = webservername;
					}
				}
				serverprops.setProperty("WEBSERVERTYPE" ,msWebServerType);
 			}catch (Exception e) {
				System.out.println("Error in getting webservertype"+ e.getMessage());
				}

    		 ObjectName serverMBean = new ObjectName( "jboss.system:type=Server" );
    		  String[] params1 = { "BuildID", "BuildDate", "Version", "VersionName", "StartDate" };
			 // Build and version data are read without a guarding try. A failure here skips
			 // TimeZone and Country and is only printed by the outer catch.
			 attributes=getAttributes(serverMBean, params1);
    		 updateProps(serverprops,attributes);

    		 params = new String[] { "BuildID", "BuildDate", "Version", "VersionName", "StartDate"};//No i18N
			 String country = System.getProperty("user.country");
			 String time =System.getProperty("user.timezone");
			 // TimeZone and Country come from system properties of the running JVM and are set
			 // only when present.
			 if(time != null )
			 {
				serverprops.put("TimeZone",time);//No I18N
			 }
			 if(country != null )
			 {
				serverprops.put("Country",country);//No I18N
			 }

			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}

		/**
		 * Finds the first JBoss Jetty MBean under jboss.web, records it for later statistics
		 * reads, and turns its statistics on if they are off.
		 */
		private void initialiseJettyServerDetails()
		{
			try{
				ObjectName domainpattern=new ObjectName("jboss.web:*");//No I18N
				Set set =server.queryMBeans(domainpattern, null);
				Iterator iterator=set.iterator();
				while(iterator.hasNext()){
					// jettyprops is replaced on each pass, so after the loop it holds the matched
					// MBean's values, or an empty set from the last MBean examined.
					jettyprops = new Properties();

					ObjectInstance oinstance=(ObjectInstance)iterator.next();
					ObjectName objectName=oinstance.getObjectName();

					String classname=oinstance.getClassName();
					if (classname.equals("org.jboss.jetty.JettyMBean")){//No I18N
						jettyserverMBean=objectName;
						jettyservice=objectName;
						String[] params={"version","started","statsOn"};
						AttributeList attributes=getAttributes(objectName,params);
						updateProps(jettyprops,attributes);
						// statsOn is compared as text, since updateProps stores the Boolean
						// attribute through toString.
						if(jettyprops.getProperty("statsOn").equals("false"))
						{
							Attribute att=new Attribute("statsOn",Boolean.TRUE);
							server.setAttribute(jettyserverMBean,att);
						}
						break;
					}
				}
			} catch (Exception ee)
			{
			}
		}

		/**
		 * Plain lookup: a missing attribute is passed to the caller as AttributeNotFoundException.
		 */
		private Object getAttribute(ObjectName oname,String attributeName) throws InstanceNotFoundException, MBeanException, ReflectionException,
										javax.management.AttributeNotFoundException
		{
			return server.getAttribute(oname,attributeName);
		}

		/**
		 * Looks an attribute up by its given name first. If it is not found, retries once with the
		 * first character shifted by 32, which turns an upper-case ASCII letter into lower case.
		 */
		private Object getAttribute(ObjectName oname,String attributeName,boolean ignorecase) throws InstanceNotFoundException, MBeanException, ReflectionException,
								 javax.management.AttributeNotFoundException,javax.management.MalformedObjectNameException
		{
			try{
				return server.getAttribute(oname,attributeName);
			}catch(javax.management.AttributeNotFoundException ae)
			{
				char[] arr=attributeName.toCharArray();
				// For example, "Servers" starts with 'S' (83). Adding 32 gives 's' (115), so the
				// retry asks for "servers".
				arr[0]=(char)((byte)arr[0]+32);
				attributeName=String.valueOf(arr);
				Object temp = server.getAttribute(oname,attributeName);

				// A String array from the lower-case form is turned into ObjectNames, so callers
				// receive the same type as from the upper-case attribute.
				if(temp instanceof String[])
				{
				    String[] objectnames = (String[])temp;
				    try{
						 ObjectName[] returnobjects = new ObjectName[objectnames.length];
						 for(int i=0;i<objectnames.length;i++)
						 {
					  	    returnobjects[i] = new ObjectName(objectnames[i]);
					 	 }
						 return returnobjects;
					 }catch(Exception e){
				  		// If any string fails to parse as an ObjectName, the raw String array is
				  		// returned instead.
				  		return temp;
					 }
				}
				else return temp;
			}
		}

		private AttributeList getAttributes(ObjectName oname,String[] params) throws InstanceNotFoundException, MBeanException, ReflectionException
		{
			return server.getAttributes(oname,params);
		}


		/**
		 * Copies each attribute into props under its own name. Dates are stored as epoch
		 * milliseconds, and everything else is stored through toString.
		 */
		private void updateProps(Properties props,AttributeList attributes) throws InstanceNotFoundException, MBeanException, ReflectionException
		{

			for(int i=0;i<attributes.size();i++)
			{

				Attribute attribute=(Attribute)attributes.get(i);
				String attributeName=attribute.getName();
				Object Value=attribute.getValue();

				if(Value instanceof Date)
				{
					props.setProperty(attributeName,String.valueOf(((Date)Value).getTime()));
				}
				else
				{

					props.setProperty(attributeName,Value.toString());

				}


			}
		}


		/**
		 * Records create, remove and message counts and the current values of the four pool range
		 * statistics. Each starts at -1, so an EJB type lacking a statistic still reports a value.
		 */
		private void updateEJBStats(Properties props,Stats stats) throws Exception{

			props.setProperty("CreateCount","-1");
			props.setProperty("RemoveCount","-1");
			props.setProperty("MessageCount","-1");
			props.setProperty("MethodReadyCount","-1");
			props.setProperty("ReadyCount","-1");
			props.setProperty("PooledCount","-1");
			props.setProperty("PassiveCount","-1");

			String []properties = stats.getStatisticNames();
			for (int i=0; i<properties.length; i++)
			{
				Statistic statistics=stats.getStatistic(properties[i]);
				String name = statistics.getName();
				// Timed statistics are recognised here but contribute no property.
				if(statistics instanceof TimeStatistic)
				{
					TimeStatistic timestats = (TimeStatistic)statistics;
				}
				else if(statistics instanceof CountStatistic )
				{
					CountStatistic countstats = (CountStatistic)statistics;
					if(name.equals("CreateCount") || name.equals("RemoveCount") || name.equals("MessageCount") )
					{
						props.setProperty(name,String.valueOf(countstats.getCount()) );
					}
				}
				else if(statistics instanceof RangeStatistic )
				{
					RangeStatistic countstats = (RangeStatistic)statistics;
					// For range statistics, only the current value is kept; the water marks are
					// ignored.
					if(name.equals("MethodReadyCount") || name.equals("ReadyCount") || name.equals("PooledCount") || name.equals("PassiveCount"))
					{
						props.setProperty(statistics.getName(),String.valueOf(countstats.getCurrent()) );
					}
				}
				// This key is overwritten on every pass, so it ends up holding the sample time of
				// the last statistic.
				props.setProperty("Last sampled time",String.valueOf(statistics.getLastSampleTime()));
			}
		}

		/**
		 * Fills the servlet counters from its timed statistics, then resets those statistics so
		 * the next collection starts fresh.
		 */
		private void updateServletStats(Properties props,Stats stats)
		{
			String []properties = stats.getStatisticNames();
			for (int i=0; i<properties.length; i++)
			{
				Statistic statistics=stats.getStatistic(properties[i]);
				String name = statistics.getName();
				if(statistics instanceof TimeStatistic)
				{
					TimeStatistic timestats = (TimeStatistic)statistics;
					props.setProperty("InvocationTotalCount",String.valueOf(timestats.getCount()));
					// ExecutionTimeLow is always written as 0, whatever the statistic's minimum
					// time is.
					props.setProperty("ExecutionTimeLow",String.valueOf(0));
					props.setProperty("ExecutionTimeHigh",String.valueOf(timestats.getMaxTime()));
					props.setProperty("ExecutionTimeTotal",String.valueOf(timestats.getTotalTime()));
					double reqrate=0;
					// Both values are long, so the division truncates before reaching the double.
					// For example, a total of 10 ms over 4 calls gives 2, and a count of zero
					// leaves 0.
					if(timestats.getCount() !=0)
						reqrate = timestats.getTotalTime()/timestats.getCount();
					props.setProperty("ExecutionTimeAverage",String.valueOf((long)reqrate));
					// Reset the servlet stats after collecting them.
					try{
						timestats.getClass().getMethod("reset",null).invoke(timestats,null);
			}catch(Exception e){
						e.printStackTrace();
					}

				}

			}
		}
 }
