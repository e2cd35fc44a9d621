/*
 * Opens a JMX connector over RMI to an agent described by a map of string values, first swapping a
 * resource name for its stored address from CollectData. It connects with a JNDI-style service
 * URL; if that fails it retries once, rebuilding the URL with the resolved IP address when the
 * message points to an RMI connection problem. A second failure propagates to the caller.
 */
package com.adventnet.appmanager.jmx;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public final class JMXUtil {

	public static JMXConnector  getConnector(Map agentInfo) throws Exception{
		return getConnector(agentInfo,false);
	}

	public static JMXConnector  getConnector(Map agentInfo,boolean glassfish) throws Exception{
		
		String impl =(String)agentInfo.get("TYPE");
		String namingHost = (String)agentInfo.get("TARGETNAME");
		// PORTNO is stored as text; a missing or non-numeric value throws here and propagates.
		int namingPort =  Integer.parseInt((String)agentInfo.get("PORTNO"));
		String jndiPath = (String)agentInfo.get("JNDIPATH");
		String username = (String)agentInfo.get("USERNAME");
                String password = (String)agentInfo.get("PASSWORD");
		ResultSet rs = null;
		// A host containing an underscore is treated as a resource name; quotes are doubled for
		// the SQL literal, and with no matching row the name is kept unchanged.
		if(namingHost.indexOf("_")!=-1){
			String query ="select TARGETADDRESS from CollectData where RESOURCENAME='"+ namingHost.replace("'", "''")+"'";
			rs = AMConnectionPool.executeQueryStmt(query);
			try{
				if(rs.next()){
					namingHost = rs.getString("TARGETADDRESS");
				}
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
                String serverProtocol ="rmi";
                String serverHost=namingHost;
                String rmiport =  System.getProperty("monitor.jmx.rmi.port");
                // A colon plus the monitor.jmx.rmi.port value, or empty when that is unset or
                // blank; used only in the non-glassfish fallback URL.
                String rmiportid =(rmiport!=null && !rmiport.trim().equals(""))?":"+rmiport:"";
                JMXServiceURL url=null;
		// IPv6 addresses must be bracketed in the service URL
		namingHost=serverHost = (namingHost.indexOf(":")!=-1)?"["+namingHost+"]":namingHost;
                url = new JMXServiceURL("service:jmx:"+serverProtocol+":///jndi/rmi://" + namingHost + ":"+namingPort  + jndiPath);
		Map env=new HashMap();
                env.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
		if(username!=null && password!=null){
	                String[] credentials = new String[] {username, password};
                        env.put("jmx.remote.credentials", credentials);
		}
		JMXConnector connector=null;
		try{
			connector = JMXConnectorFactory.connect(url,env);
			AMLog.debug("CAM: Got the connector : "+connector);
		}catch (Exception e) {
			AMLog.debug("JMXUtil: Error when using the url:"+url   +" Exception is:"+e.getMessage());
			e.printStackTrace();
                        // Only these RMI connection messages change the URL; any other failure
                        // retries the same URL once.
                        if(e.getMessage()!=null && (e.getMessage().contains("java.rmi.ConnectException") || e.getMessage().contains("Connection refused to host"))){
                                        if(!glassfish){
                                                        url = new JMXServiceURL("service:jmx:"+serverProtocol+"://" + serverHost+rmiportid+"/jndi/rmi://" + resolvedUrlHost(namingHost)  + ":"+namingPort  + jndiPath);

                                        }
                                        else{
                                                 url = new JMXServiceURL("service:jmx:"+serverProtocol+":///jndi/rmi://" + resolvedUrlHost(namingHost)  + ":"+namingPort  + jndiPath);

                                        }
			}
                        AMLog.debug("JMXUtil: Trying to connect using the url:"+url);
			connector = JMXConnectorFactory.connect(url,env);
			AMLog.debug("CAM: Got the connector : "+connector);
		}
		return connector;
	}

	/**
	 * Resolves host to its numeric address and brackets it when it contains a colon, as an IPv6
	 * address does; an unresolvable host throws.
	 */
	private static String resolvedUrlHost(String host) throws Exception{
		String addr = InetAddress.getByName(host).getHostAddress();
		return (addr.indexOf(":")!=-1)?"["+addr+"]":addr;
	}
}
