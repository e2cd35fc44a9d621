package com.adventnet.appmanager.server.wlogic.mbeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Management interface of the data collector MBean that the server deploys into a WebLogic server
 * (by an MLet file): the server's clusters, applications, pools and queues, and the counters of
 * each, read inside WebLogic.
 */
public interface WLSDataCollectorMBean {
	ArrayList getAssociatedServerDetails();
	ArrayList getEJBApps();
	ArrayList getWebApps();
	ArrayList getJDBCPools();
	ArrayList getThreadPools();
	Vector getWebAppData(Properties config);
	Vector getServletData(Properties config);
	Vector getJDBCData(Properties config);
	Vector getEJBData(Properties config);
	Properties getServerStaticDetails();
	Vector getClusterData(Properties config);
	Vector getThreadData(Properties config);
	Vector getServerPerformanceData(Properties config);
	ArrayList getJMSServers();
	ArrayList getJMSServerData(Properties config);
	ArrayList getSAFAgents();
	ArrayList getSAFServerData(Properties config);
	ArrayList getBusinessProcessStatistics();
	ArrayList getAIStatistics();
	ArrayList getMessageBrokerStatistics();
	Map getGCandMemPoolMOData(String objDomain);
	List getGCData(Properties configData);
	List getMemPoolData(Properties configData);
	int getAgentVersion();
}
