package com.adventnet.appmanager.server.jb.mbeans;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Properties;

import javax.management.ObjectName;

import org.jboss.system.ServiceMBean;

/**
 * This interface details the methods invoked for JBoss application management
 */
public interface JBossDataCollectorMBean extends ServiceMBean {
	
	/**
	 * Fetching the server details.
	 * @param props
	 * @return
	 */
	public ApplnData getServerDetails(Properties props);
	
	/**
	 * To get server details
	 * @return
	 */
	public Properties getServerDetails();
	
	/**
	 * Fetching the application details.
	 * @return
	 */
    public ArrayList getApplicationDetails();
    
    /**
     * Fetching the application instances.
     * @param props
     * @return
     * @throws Exception
     */
    public ArrayList getApplicationDetails(Properties props) throws Exception;
    
    /**
     * Fetching the web modules associated to an application.
     * @param props
     * @return
     */
    public ArrayList getWebModuleDetails(Properties props);
    
    /**
     * Fetching the ejb modules associated to an application.
     * @param props
     * @return
     */
    public ArrayList getEJBModuleDetails(Properties props);
    
    /**
     * Fetching the servlet details associated to a web module.
     * @param props
     * @return
     */
    public ArrayList getServletDetails(Properties props);

    /**
     * Fetching the ejb details associated to a ejb module.
     * @param props
     * @return
     */
    public ArrayList getEJBDetails(Properties props);

    /**
     * Fetching the method details associated to a ejb.
     * @param props
     * @return
     */
    public ArrayList getEJBMethodDetails(Properties props);
    
    /**
     * To get the Jetty Server related details.
     * @return
     */
    public Properties getJettyServerDetails();
    
    /**
     * Fetching Web connector statistics.
     * @return
     */
    public Properties getWebServerStatistics();
    
    /**
     * To get the web server statistics.
     * @param props
     * @return
     */
    public ArrayList getWebServerStats(Properties props);
    
    /**
     * Fetching the mbean name of web service.
     * @return
     */
    public ObjectName getWebServiceName();
    
    /**
     * Setting the web service name.
     * @param name
     */
    public void setWebServiceName(ObjectName name);
    
    /**
     * To get the JVM stats.
     * @return
     */
    public Properties getJVMStats();
    
    /**
     * Fetching the memory usage statistics.
     * @param props
     * @return
     */
    public ArrayList getJVMStats(Properties props);

    /**
     * To get the connection pool statistics defined in the server.
     * @return
     */
    public ArrayList getConnectionPoolStats();
    
    /**
     * To get the JDBC details.
     * @param props
     * @return
     */
    public ArrayList getJDBCDetails(Properties props);

}
