/*
 * Checks whether a JBoss server's MBean server answers. setProperties stores the resource name,
 * type and port, and test() then uses them to take a cached MBeanServer or to look one up through
 * AMDataCollector. A successful getDefaultDomain() call marks the server up with severity 5. An
 * exception from that call marks it down with severity 1 and drops the cached reference. A failed
 * lookup gives severity 4.
 */
package com.adventnet.appmanager.server.jb.statuspoll;

import com.adventnet.appmanager.server.framework.datacollection.AMDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMMBeanServerCacheHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;

import java.util.Properties;

import javax.management.MBeanServer;

/**
 * Status poll test for a JBoss server: checks that its MBean server can be
 * looked up and answers.
 */
public class JBStatusPoller extends TestData
{
	private String resourceName;
	private String resourceType;
	private int portNo;
	
	 /**
	  * Keys that are absent leave the earlier value in place. A non-numeric portNo throws
	  * NumberFormatException before super.setProperties runs.
	  */
	 public void setProperties(Properties props) 
	 {
		String temp = null;
		if ((temp = props.getProperty("resourceName")) != null)
		{
			resourceName = temp;
		}
		if ((temp = props.getProperty("resourceType")) != null)
		{
			resourceType = temp;
		}
		if ((temp = props.getProperty("portNo")) != null)
		{
			portNo = Integer.parseInt(temp);
		}
		super.setProperties(props);
	 }
	 
	 public TestResult test()
	 {
	 	TestResult result = new TestResult();
		AMMBeanServerCacheHandler camBeanServerHandler= AMMBeanServerCacheHandler.getInstance();
		MBeanServer server = camBeanServerHandler.getMBeanServerForResource(resourceName);
		long time = System.currentTimeMillis();
		
		if(server == null)
		{
			CollectData collectData = new CollectData();
			collectData.setResourceName(resourceName);
			collectData.setResourceType(resourceType);
			collectData.setApplnDiscPort(portNo);
			try
			{
				long dcTime = System.currentTimeMillis();
				// The next poll is set 300000 ms (5 minutes) after dcTime.
				long nextpoll = dcTime + (long)(5 * 60 * 1000);
				server = AMDataCollector.lookupMBeanServerAndDeployAgent(collectData, dcTime, nextpoll);
			}
			catch(Exception ex)
			{
				// After this failure server stays null, so the next block only records the
				// response time.
				result.setMessageToMgr("JBoss status poll testing failed");
				result.setTestSeverity(4);
				result.setTestSucceded(false);
				ex.printStackTrace();
			}
		}
		try
		{
			// If the lookup returned null without throwing, no message or severity is set here.
			if(server != null)
			{
				server.getDefaultDomain();
				result.setMessageToMgr("JBoss Server is Up and Running");
				result.setTestSeverity(5);
				result.setTestSucceded(true);
			}
			// Measured from before the cache lookup, so it includes any lookup and agent
			// deployment time.
			long responseTime = (long)(System.currentTimeMillis() - time);
			result.setResponseTime((int)responseTime);
		}
		catch(Exception ex)
		{
			// Dropping the cached reference makes the next poll look the server up again.
			AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
			result.setMessageToMgr("JBOss Server is down");
			result.setTestSeverity(1);
			result.setTestSucceded(false);
		}
	 	return result;
	 }
}
