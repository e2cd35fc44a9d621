/*
 * Keeps one connected client per resource name, opened through AMJMXConnectorFactory, and uses it
 * to deploy MBeans into the remote server. lookUp must run first for a resource. deployMBeans then
 * fetches the cached connection, registers an MLet under a fixed name and loads the MBeans listed
 * at mletUrl, unless WLSDCMBean is already registered. removeMBeanReference drops the entry and
 * disconnects.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class AMMBeanServerCacheHandler 
{
	private static AMMBeanServerCacheHandler instance = null;
	private Hashtable MBeanServerReferenceCache = null;
	private AMMBeanServerCacheHandler()
	{
		MBeanServerReferenceCache = new Hashtable();
	}
	
	/**
	 * Created on the first call and shared afterwards; the cache lives in this single instance.
	 */
	public static AMMBeanServerCacheHandler getInstance()
	{
		if( instance == null )
		{
			instance = new AMMBeanServerCacheHandler();
		}
		return instance;
	
	}

	/**
	 * props must hold resourceName, the cache key, besides what getClient reads; a null client
	 * (the WebLogic failure case) caches nothing and leaves getClient's diagnostics in props.
	 */
	public void lookUp(String clientType, Properties props) throws Exception
	{ 	
		System.out.println("inside ammbeancachehandler lookup");
		MBeanServerConnection mbeanServer = AMJMXConnectorFactory.getClient(clientType,props);
		if(mbeanServer!=null)
		{
			// Hashtable rejects null keys, so a missing resourceName throws NullPointerException
			// here.
			MBeanServerReferenceCache.put(props.get("resourceName"), mbeanServer);
			System.out.println(mbeanServer+"resourcename"+props.get("resourceName"));
		}
	}

	public MBeanServer getMBeanServerForResource(String resource)
	{
		
		return (MBeanServer) MBeanServerReferenceCache.get(resource);
	}	
	
	public void removeMBeanReference(String resource)
	{
				
		// Disconnects only when an entry existed; an unknown name is a no-op.
		Client DeleteClient = (Client) MBeanServerReferenceCache.remove(resource);
		if(DeleteClient!=null)
		{
			DeleteClient.disconnect();
		}
	}
	
	public void deployMBeans(Properties props) throws Exception
	{
		// Needs the connection cached by lookUp for the same resourceName; without it, server is
		// null and the query below fails.
		MBeanServerConnection server = (MBeanServerConnection)MBeanServerReferenceCache.get(props.get("resourceName"));
		String clientType = props.getProperty("clientType");
		System.out.println("clientType===>"+clientType);
		if( clientType != null && (clientType.equals("WLS_10_0") || clientType.equals("WLS_9_0" )) )
		{
			System.out.println("for wls 9,10");
			server = (MBeanServerConnection) MBeanServerReferenceCache.get(props.get("resourceName"));
		}
		ObjectName name = new ObjectName("AdventNet_Agent:Type=MLet,Name=MBeanDeployer");
		Set mletSet = server.queryNames(null, null);
		ObjectInstance objins=null;
		String mletUrl = props.getProperty("mletUrl");
		// A registered WLSDCMBean is taken to mean the MBeans are already deployed, so the MLet
		// step is skipped.
		if(!mletSet.contains(new ObjectName("AdventNet_Agent:Name=WLSDCMBean")))
		{
			try
			{
				// Creation errors are only printed; the getMBeansFromURL call below still runs
				// against the name.
				objins = server.createMBean("javax.management.loading.MLet", name);
				if(objins==null)// no instance returned: unregister the name and create the MLet again
				{
					try{
						server.unregisterMBean(name);
						objins = server.createMBean("javax.management.loading.MLet", name);
					}catch(Exception e2)
					{
						System.out.println("unregistering problem");
						e2.printStackTrace();							
					}
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}	
			System.out.println("Datacollection : AMMBeanServerCacheHandler mletUrl "+mletUrl);
			// Per the JMX MLet API, the returned set holds an ObjectInstance for each MBean
			// created and a Throwable for each one that failed.
			Set set = (Set) server.invoke(name, "getMBeansFromURL", new Object[] { mletUrl },new String[] { "java.lang.String" });
			Iterator ite = set.iterator();
			while(ite.hasNext())
			{
				Object tempobj = ite.next();
				if(tempobj instanceof ObjectInstance)
				{
					ObjectInstance inst = (ObjectInstance) tempobj;
					inst.getClassName();
					inst.getObjectName();
				}
				else 
				{
					// Failures are logged; the target exception wrapped in a ReflectionException
					// is printed as well.
					AMLog.fatal("The object returned by the getMBeansFromURL method is"+tempobj.getClass());
					if(tempobj instanceof ReflectionException)
					{
						ReflectionException ref = (ReflectionException) tempobj;
						Exception e = ref.getTargetException();
						e.printStackTrace();
						AMLog.fatal("Datacollection : Reflection exception",ref);								
					}else 
					{
						if(tempobj instanceof Throwable)
						{
							Throwable th = (Throwable)tempobj;
							AMLog.fatal("Datacollection : Some exception",th);								
						}
					}
				}
			}								
		}
		else
		{
			AMLog.debug("Datacollection : MLet Service already Invoked");
		}
	}
	
}
