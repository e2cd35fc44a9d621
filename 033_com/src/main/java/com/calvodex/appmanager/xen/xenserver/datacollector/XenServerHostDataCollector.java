/*
 * Runs discovery checks and scheduled data collection for a XenServer host monitor. Discovery
 * opens a XenConnection only to test the credentials and then closes it. Collection delegates the
 * work to XenServerHostAgentDataCollector and parses its XML reply. When the host is up, the reply
 * can lead to creating or updating a resource pool monitor in the database and to handing this
 * host's VMs to XenMotionHandler. Every result is returned to the framework as key=value text or
 * Properties.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.XmlUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.xen.xenserver.operation.XenMotionHandler;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.datacollector.XenServerHostAgentDataCollector;
import com.xensource.xenapi.Types;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Serves as both the discovery hook and the custom data collector. It keeps no instance state, so
 * each call works only from the Properties it is given.
 */
public class XenServerHostDataCollector implements CustomDCInf, DiscoveryInterface 
{
	public static final int AVAILABILITY_ID = 15000;
	public static final int HEALTH_ID = 15001;
	
	/**
	 * Discovery adds no checks of its own, so a discovered host gets exactly the authentication
	 * and error properties that CheckAuthentication builds.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Authentication is judged by whether the XenConnection constructor returns or throws. The
	 * port defaults to 443 when "Port" is absent, and a non-numeric port throws
	 * NumberFormatException before the try block.
	 */
	@Override
	public Properties CheckAuthentication(Properties connectionProps) 
	{
		Properties toRet = new Properties();
		boolean isAuthenticated = false;
		String errorMsg = "";
		XenConnection connection = null;
		String host = connectionProps.getProperty("HostName");
		int port = Integer.parseInt(connectionProps.getProperty("Port", "443"));
		String userName = connectionProps.getProperty("UserName");
		String password = connectionProps.getProperty("Password");
		AMLog.debug("[XenServerHostDataCollector]::checkAuthentication() HostName:" + host + "\tport:" + port + "\tUserName:" + userName);
		try
		{
			connection = new XenConnection(host, port, userName, password);
			isAuthenticated = true;
			AMLog.debug("[XenServerHostDataCollector] HostName:" + host + " authenticated Successfully...");
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			// A HostIsSlave exception still counts as passed, because the credentials were
			// accepted by a pool member. In that case connection stays null, so there is nothing
			// to close.
			if ( ex instanceof Types.HostIsSlave )
			{
				AMLog.debug("[XenServerHostDataCollector] HostName:" + host + " given is a slave and authenticated Successfully...");
				isAuthenticated = true;
			}
			else if ( ex instanceof Types.SessionAuthenticationFailed )
			{
				isAuthenticated = false;
				errorMsg = FormatUtil.getString("am.webclient.xen.host.discovery.userPassInvalid.errormsg");
			}
			else if ( ex instanceof XmlRpcException )
			{
				isAuthenticated = false;
				String msg = ex.getMessage();
				if ( msg != null )
				{
					// Three network failure texts are replaced by one localized message, and any
					// other XML-RPC text is passed through unchanged. A null message leaves
					// errorMsg empty, so no "error" key is written.
					if ( msg.indexOf("No route to host") != -1 || msg.indexOf("Connection reset") != -1 || msg.indexOf("Connection timed out") != -1 )
					{
						errorMsg = FormatUtil.getString("am.webclient.xen.host.discovery.errormsg");
					}
					else
					{
						errorMsg = msg;
					}
				}
			}
			else
			{
				isAuthenticated = false;
				errorMsg = ex.getMessage();
			}
		}
		finally
		{
			// Closing in finally releases the session on success as well, since the connection is
			// used only to prove login.
			if ( connection != null )
			{
				connection.close();
			}
		}
		// The result always has "authentication" set to "passed" or "failed". The "error" key
		// appears only when a non-empty message was captured.
		toRet.setProperty("authentication", isAuthenticated ? "passed" : "failed");
		if ( errorMsg != null && !errorMsg.equals("") )
		{
			toRet.setProperty("error", errorMsg);
		}
		AMLog.debug("[XenServerHostDataCollector] HostName:" + host + " the properties returned after CheckAuthentication is : " + toRet);
		return toRet;
	}

	/**
	 * Returns key=value text for the framework. Availability starts at 0, and only the exception
	 * path sets it to 1, together with the host-down message.
	 */
	@Override
	public String callMain(Properties connectionProps) 
	{
		String toRet = null;
		int availabilty = 0;
		int dcStarted = 1;
		Document doc = null;
		String resourceId = connectionProps.getProperty("resourceid");
		AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] inside callMain method");
		String hostName = connectionProps.getProperty("HostName");
		int port = Integer.parseInt(connectionProps.getProperty("Port", "443"));
		String userName = connectionProps.getProperty("UserName", "");
		String password = connectionProps.getProperty("Password", "");
		HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(resourceId);
		if(confDetails != null)
		{
			// A UUID is forwarded to the agent collector only when the cache holds a non-empty
			// value. Otherwise connectionProps is passed on without a "UUID" key.
			String uuid = confDetails.get("15019");	//15019->xenserver.uuid
			if(uuid != null && !uuid.equals(""))
			{
				connectionProps.setProperty("UUID", uuid);
			}
		}
		dcStarted = Integer.parseInt(connectionProps.getProperty("dcstarted", "1"));
		AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] hostName=" + hostName + "\tuserName:" + userName + "\tport:" + port + "\tdcStarted:" + dcStarted);
		XenServerHostAgentDataCollector dc = new XenServerHostAgentDataCollector();
		boolean isResourcePoolDiscoveryEnabled = AMAutomaticPortChanger.isResourcePoolDiscoveryEnabled();
		AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] RESOURCE POOL DISCOVERY ENABLED :::: " + isResourcePoolDiscoveryEnabled);
		// Collection runs only when "dcstarted" is 2 and both credentials are non-empty. For
		// example, if "dcstarted" is missing it defaults to 1, and the else branch returns the
		// not-configured message with availability 0.
		if(dcStarted == 2 && !"".equals(userName) && !"".equals(password))
		{
			List<Element> elementList = null;
			Element childResourceElement = null;
			Element dcElement = null;
			HashMap<String, String> uuidVMNameMap = new HashMap<String, String>();
			try
			{
				String poolName = "";
				String poolUuid = "";
				String masterIpAddress = "";
				String masterUuid = "";
				String hostUuid = "";
				HashMap<String, String> resultMap = dc.startDatacollection(connectionProps);
				String xmlStr = resultMap.get("xmlResponse");
				if (xmlStr != null && !xmlStr.equals(""))
				{
					doc = XmlUtil.parseXml(xmlStr);
					dcElement = doc.getRootElement();
					elementList = doc.getRootElement().elements("TABULAR");
				}
				if ( dcElement != null )
				{
					String errMsg = "";
					try
					{
						// If "script_availability" is missing, parseInt(null) throws
						// NumberFormatException. That exception is caught here and availability
						// stays 0.
						availabilty = Integer.parseInt(dcElement.attributeValue("script_availability"));
					}
					catch ( NumberFormatException nfe )
					{
						nfe.printStackTrace();
					}
					poolName = dcElement.attributeValue("PoolName");
					poolUuid = dcElement.attributeValue("PoolUuid");
					masterIpAddress = dcElement.attributeValue("MasterIpAddress");
					masterUuid = dcElement.attributeValue("MasterUuid");
					hostUuid = dcElement.attributeValue("UUID");
					errMsg = dcElement.attributeValue("custom_dc_error_message");
					// When the host reports availability 0 with an error containing "6104", the
					// agent result is returned at once. Pool discovery and VM motion are skipped
					// in that case.
					if ( availabilty == 0 && errMsg != null && errMsg.indexOf("6104") != -1 )
					{
						poolName = "";
						hostUuid = "";
						toRet = AgentUtil.getInstance().getResultString(resultMap);
						return toRet;
					}
					AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] errMsg:" + errMsg + " availability:" + availabilty + " poolName:" + poolName + " poolUuid:" + poolUuid);
				}
				if (elementList != null)
				{
					for (Element element : elementList)
					{
						// Only the first TABULAR element typed "ChildResource" is used. An element
						// with no Type attribute throws here, and the outer catch turns that into
						// the host-down result.
						if(element.attributeValue("Type").equals("ChildResource"))
						{
							childResourceElement = element;
							break;
						}
					}
				}
				if ( childResourceElement != null )
				{
					List<Element> rowList = childResourceElement.elements("Row");
					if ( rowList != null )
					{
						int size = rowList.size();
						// The loop starts at index 1, so the first Row is never mapped. Each
						// mapped row needs at least two Value elements: value 0 is the key and
						// value 1 is the display name. A row with a single Value throws, and the
						// outer catch handles it.
						for ( int i=1; i<size; i++ ) 
						{
							Element rowNode = rowList.get(i);
							if ( rowNode != null )
							{
								List<Element> valueList = rowNode.elements("Value");
								if ( valueList != null && !valueList.isEmpty() )
								{
									String uuid = ((Element)valueList.get(0)).getTextTrim();
									String displayName = ((Element)valueList.get(1)).getTextTrim();
									uuidVMNameMap.put(uuid, displayName);
								}
							}
						}
					}
				}
				AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] isResourcePoolDiscoveryEnabled:" + isResourcePoolDiscoveryEnabled);
				// Pool discovery runs only while the host reports availability 0 and the framework
				// has resource pool discovery switched on.
				if (availabilty == 0 && isResourcePoolDiscoveryEnabled )
				{
					discoverResourcePool(poolName,poolUuid,masterIpAddress,masterUuid,hostUuid,resourceId);
				}
				AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] Calling VM Motion if there are any vm's to be moved to this Host. The Availability of the Host is :" + availabilty);
				if ( availabilty == 0)
				{
					// The uuid-to-name map is built from this collection run, and it may be empty
					// if no ChildResource table came back.
					XenMotionHandler.handleVMMotion(resourceId,uuidVMNameMap);
				}
				// The returned text comes from the agent's result map, so pool discovery and VM
				// motion do not change what is reported.
				toRet = AgentUtil.getInstance().getResultString(resultMap);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				availabilty = 1;
				// The fallback reply has the same two keys that callMain writes elsewhere: an
				// error message and script_availability.
				StringBuffer toReturn = new StringBuffer();
				toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.xenserverhost.down.errormsg")+"\n"); //NO I18N
				toReturn.append("script_availability="+availabilty+"\n");
				toRet = toReturn.toString();
			}
		}
		else
		{
			StringBuffer toReturn = new StringBuffer();
			toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.mg.vi.xennotconf.text")+"\n"); //NO I18N
			toReturn.append("script_availability="+availabilty+"\n");
			toRet = toReturn.toString();
		}
		AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] the collected data : " + toRet);
		return toRet;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Creates or repairs a resource pool monitor, but only when this host is the pool master. Null
	 * pool or UUID values throw before the try block, and that exception reaches callMain's catch.
	 */
	private void discoverResourcePool(String poolName,String poolUuid,String masterIpAddress,String masterUuid,String hostUuid,String resourceId)
	{
		AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] inside discoverResourcePool");
		AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] poolName:" + poolName + "\tpoolUuid:" + poolUuid + "\thostUuid:" + hostUuid + "\tmasterUuid:" + masterUuid);
		if(!poolName.equals("") && hostUuid.equals(masterUuid))
		{
			boolean poolAlreadyExists = false;
			ResultSet rs = null;
			String query = null;
			try
			{
				AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "]  Getting connection to get the pool details.");
				AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "]  poolName="+poolName+"\tpoolUuid:"+poolUuid);
				String type = "ResourcePool";
				// The pool is looked up by its UUID. A non-null id means a monitor already exists,
				// so nothing is created again on later polls.
				String poolResID = DBUtil.getResourceIdForResourceName(poolUuid);
				if ( poolResID != null )
				{
					poolAlreadyExists = true;
				}
				AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "]  poolAlreadyExists="+poolAlreadyExists);
				Vector<String> vec = new Vector<String>();
				vec.add(resourceId);
				// For a new pool, the monitor is created and this host is associated with it. The
				// master details are stored with a 300-second poll interval, and key-value
				// collection for the pool is scheduled to start 60 seconds from now.
				if(!poolAlreadyExists)
				{
					int pollInterval = 300;
					AMManagedObject ammo = MGUtil.createManagedApplication(poolName, poolUuid, "The resources used by Xen Resource Pool", "",null, null, false, 1013);
					int id = ammo.getRESOURCEID();
					AppManagerUtil.logMonitorAdditon(String.valueOf(id), "System Operation");
					MGUtil.associateMonitor(id, vec, false, true);
					query = "INSERT INTO AM_RESOURCEPOOL_ARGS(RESOURCEID, MASTER_IPADDRESS, MASTER_UUID, POLLINTERVAL) VALUES('" + id + "','" + escapeSql(masterIpAddress) + "','" + escapeSql(masterUuid) + "','" + pollInterval + "')";
					AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] RESOURCE POOL inserting query :" + query);
					AMConnectionPool.executeUpdateStmt(query);
					// Each update query is also passed to EnterpriseUtil.addUpdateQueryToFile
					// after running locally.
					EnterpriseUtil.addUpdateQueryToFile(query);
					AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(id), poolUuid, type);
					if(amkv != null)
					{
						Scheduler sch = Scheduler.getScheduler("KeyValue_Monitor");
						sch.scheduleTask(amkv,System.currentTimeMillis()+60*1000L);
					}
				}
				else if ( poolResID != null )
				{
					query = "SELECT MASTER_IPADDRESS,MASTER_UUID FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID='" + poolResID + "'";
					String tmpMasterIpAddr = null;
					String tmpMasterUuid = null;
					rs = AMConnectionPool.executeQueryStmt(query);
					if ( rs.next() )
					{
						tmpMasterIpAddr = rs.getString(1);
						tmpMasterUuid = rs.getString(2);
					}
					AMConnectionPool.closeStatement(rs);
					AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] tmpMasterIpAddr="+tmpMasterIpAddr+"\ttmpMasterUuid:"+tmpMasterUuid);
					AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" +  resourceId + "] masterIPAddress:"+masterIpAddress+"\tmasterUuid:"+masterUuid);
					// Stored master details are overwritten only when both columns hold empty
					// strings. For example, stored values of '' and '' are filled with the current
					// master IP and UUID, while any non-empty or null stored value leaves the row
					// as it is.
					if ( tmpMasterIpAddr != null && tmpMasterIpAddr.equals("") && tmpMasterUuid != null && tmpMasterUuid.equals("") )
					{
						query = "UPDATE AM_RESOURCEPOOL_ARGS SET MASTER_IPADDRESS='" + escapeSql(masterIpAddress) + "', MASTER_UUID='" + escapeSql(masterUuid) + "' WHERE RESOURCEID='"+poolResID+"'";
						AMConnectionPool.executeUpdateStmt(query);
						EnterpriseUtil.addUpdateQueryToFile(query);
						// After filling an empty row, this host is associated with the pool only
						// if no parent-child mapping already links them, which avoids a duplicate
						// association.
						query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID='" + poolResID + "' AND CHILDID='" + resourceId + "'";
						// The first result set was closed before rs is reused, so the finally
						// block only has to close this one.
						rs = AMConnectionPool.executeQueryStmt(query);
						if ( !rs.next() )
						{
							MGUtil.associateMonitor(Integer.parseInt(poolResID), vec, true, true);
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
}
