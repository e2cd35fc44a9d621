/*
 * Collects the list of services running on a monitored host. The three-argument
 * getAllServicesInHost does the work. It reads the host's connection settings from the AM_HOSTINFO
 * table into the host's Properties and can first confirm the host is reachable. It then either
 * asks an SNMP collector for the services or runs the OS-specific "Services" command through a
 * protocol class and splits the output. getCatIdVsCmdForThisHost and getProcessList map category
 * ids to the commands configured for an OS. Every lookup goes through the static hrUtil, which the
 * constructor and initialize assign.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants  {
	
	public boolean  printInvalidDisks =false;
	private static ApplnDataCollectionAPI dcApi = null;	
	/**
	 * Shared by all instances; each constructor call and each initialize call reassigns it from
	 * HostResourceUtil.getInstance().
	 */
	private static HostResourceUtil hrUtil = null;
	private static int maxQId =-1;
	private static int selQId = -1;	
	public Vector processvector = new Vector();
	static Hashtable alreadyconfigured = new Hashtable();
	private static final int SUN_DISKCMD_TOKEN = 3;
	private static final int HP_DISKCMD_TOKEN = 6;
	private static final String SEPERATOR = "_"; 
	/**
	 * Built once per instance from the IgnoreDisks system property; the network list below comes
	 * from IgnoreNetworks through the same parser.
	 */
	ArrayList ignoreDisks= FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
	ArrayList<String> ignoreNetworks= FormatUtil.getIgnoredDisks(System.getProperty("IgnoreNetworks"));
	private static Hashtable missingDisksPollCount = new Hashtable();
	public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();
	
	public HostResourceMonitor()
	{
		hrUtil = HostResourceUtil.getInstance();   
	}	
	
	/**
	 * The xmlFile argument is not read; only the shared helper is assigned.
	 */
	public void initialize (String xmlFile){
		hrUtil = HostResourceUtil.getInstance();
	}
	
	private Vector getProcessList (String catId)
	{
		// Category ids without '#' give null, which tells the caller to look up the id directly;
		// "Process#java#1" instead gives [Process, java, 1].
		if (catId.indexOf ("#") == -1) 
			return null;
		
		StringTokenizer strtkr = new StringTokenizer (catId, "#");
		Vector processList = new Vector();
		while (strtkr.hasMoreTokens())
		{
			processList.add (strtkr.nextToken());
		}
		return processList;
	}
	
	private static void setIfNotNull(Properties props, String key, String value)
	{
		if (value != null) {
			props.setProperty(key, value);
		}
	}
	
	public Properties getCatIdVsCmdForThisHost (String os, Vector listOfCategories)
	{
		// Returns null only when the OS has no command table; otherwise the result holds just the
		// categories that have a command, so it may be empty.
		Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(os);
		if(allCatVsCmd == null){
			return null;
		}
		Properties hostCatVsCmd = new Properties();
		Enumeration en = listOfCategories.elements();
		while (en.hasMoreElements())
		{
			String category = (String)en.nextElement();
			Vector processList = getProcessList (category);
			String cmd = null;
			if (processList == null){
				cmd = allCatVsCmd.getProperty (category);				
			}
			else{
				// A '#' id finds its command by its first token but stays keyed by the full id, so
				// "Process#java" gets the Process command under the key "Process#java".
				String processId = (String)processList.elementAt(0);
				cmd = allCatVsCmd.getProperty (processId);
			}
			if (cmd != null)
			{
				hostCatVsCmd.setProperty (category,cmd);
			}
		}
		return hostCatVsCmd;
	}
	
	// Function to fetch the list of services in the host
	/*
	 * it uses the getInitialCommand() method to establish a session.
	 * getCategoryIdVsCmdForOs() returns a properties object with CategoryID and CMD mapping,
	 * from which the command for the "Services" category is taken and run through
	 * doAndGetResult(). Each line of the output, after the first two, is split on tabs
	 * into the entries of a service.
	 */
	public Vector getAllServicesInHost(HostDetails hostDetails,Long resourceId) {
		// Delegates with the ping check on, so an unreachable host returns the system-down message
		// without running any command.
		return getAllServicesInHost(hostDetails,resourceId,true);
	}
	
	public Vector getAllServicesInHost(HostDetails hostDls) {
		// Passing null makes the full method look up the resource id from the resource name and
		// type.
		return getAllServicesInHost(hostDls,null,true);
	}
	
	/**
	 * Each early exit returns a Vector whose only element is a Vector holding the message. On
	 * success, element 0 is the status string, followed by one three-item Vector per service. In
	 * SNMP mode, element 0 is a Vector holding the status, ahead of the collector's list.
	 */
	public Vector getAllServicesInHost(HostDetails hostDls,Long resourceId, boolean doPingCheck) {
		Vector servicesToReturn = new Vector();
		String dcErrors = "Data Collection Successful";
		String resourceName = hostDls.getResourceName();
		String osType = hostDls.getResourceType();
		String rType = hostDls.getResourceType();
		// For virtual machines the category, not the resource type, selects the record, and the
		// display name serves as the resource name for lookup and pinging.
		if(Constants.vmTypes.contains(hostDls.getCategory())){
			rType = hostDls.getCategory();
			hostDls.setResourceName(hostDls.getDisplayName());//In case of vm's, the resource name is stores in displayname field.
			resourceName = hostDls.getDisplayName();
		}
		if (resourceId == null) {
			resourceId = (long) getresourceID(resourceName, rType);
		}
		Properties hostProps = hostDls.getProperties();
		// Copies the resourceName property into targetAddress before hostProps is handed to the
		// fallback checks and the collectors.
		hostProps.setProperty("targetAddress", hostProps.getProperty("resourceName"));
		// Windows guests on KVM or Nutanix are treated as "Windows 10", so the initial command,
		// session limit, commands, protocol class and entity objects are all looked up under that
		// OS name.
		if(("KVMVirtualMachine".equalsIgnoreCase(rType) || "NutanixVirtualMachine".equalsIgnoreCase(rType)) && "Windows".equalsIgnoreCase(osType)) {//For KVM & NUTANIX windows 
			osType="Windows 10";
		}
		String initCmd = hrUtil.getInitialCommand(osType);
		if(initCmd != null){
			hostProps.setProperty("initialCommand",initCmd);
		}
		String maxSessions = hrUtil.getMaxSessions(osType);
		if (maxSessions != null) {
			hostProps.setProperty("maxSessions", maxSessions);
		}
		String mode = null;
		ResultSet rs = null;
		int telnetSshPort = 23; 
		PreparedStatement ps = null;
		try{
			// The community column is read through DBQueryUtil.decodeToString under the alias
			// SNMPCOMMUNITYSTRING. Only the first row is used; with no row, mode stays null and
			// the mode-based checks below are skipped.
			String detailsQuery = "SELECT *,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING  from AM_HOSTINFO where RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(detailsQuery);
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				mode = rs.getString("MODE");
				hostProps.setProperty("MODE",mode);
				String snmpVersion = rs.getString("SNMPVERSION");
				if("SNMP".equals(mode)){
					if("v3".equalsIgnoreCase(snmpVersion)){
						hostProps.setProperty("SNMPVERSION",snmpVersion);
						setIfNotNull(hostProps,"SNMPUserName",rs.getString("USERNAME"));
						setIfNotNull(hostProps,"contextName",rs.getString("CONTEXTNAME"));
						setIfNotNull(hostProps,"securityLevel",rs.getString("SECURITYLEVEL"));
						setIfNotNull(hostProps,"authProtocol",rs.getString("AUTHPROTOCOL"));
						setIfNotNull(hostProps,"privProtocol",rs.getString("PRIVPROTOCOL"));
						// On PostgreSQL the passwords are read as raw bytes and turned into
						// Strings with the platform default charset; other databases return them
						// as strings.
						if(DBQueryUtil.isPgsql()){
							if(rs.getBytes("AUTHPASSWORD")!=null){
								hostProps.setProperty("authPassword",new String(rs.getBytes("AUTHPASSWORD")));
							}
							if(rs.getBytes("PRIVPASSWORD")!=null){						
								hostProps.setProperty("privPassword",new String(rs.getBytes("PRIVPASSWORD")));
							}
						}else{
							setIfNotNull(hostProps,"authPassword",rs.getString("AUTHPASSWORD"));
							setIfNotNull(hostProps,"privPassword",rs.getString("PRIVPASSWORD"));
						}
					}
					else{
						hostProps.setProperty("SNMPVERSION","v2");
						hostProps.setProperty("SNMPCOMMUNITY",rs.getString("SNMPCOMMUNITYSTRING"));
					}
					hostProps.setProperty("SNMPPORT",String.valueOf(rs.getInt("SNMPPORT")));
				}
				else if (mode.equalsIgnoreCase("WMI"))
				{
					// WMI credentials are wrapped in double quotes, so a user name of admin is
					// stored as "admin" with the quotes.
					hostProps.setProperty("userName", "\""+hostProps.getProperty("userName")+"\"");
					hostProps.setProperty("password", "\""+hostProps.getProperty("password")+"\"");
					Boolean kerberosStatus = rs.getBoolean("ISKERBEROS");
					hostProps.setProperty("kerberos_status",kerberosStatus.toString());
				}
				else {
					hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
					hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
					telnetSshPort = rs.getInt("TELNETPORT");
				}
				// A stored timeout of -1 becomes "5", and any other value, such as 10, is kept.
				// getInt gives 0 for SQL NULL, so a NULL timeout becomes "0".
				Integer timeout = rs.getInt("TIMEOUT");
				hostProps.setProperty("TIMEOUT",(timeout != -1)?timeout.toString():"5");
			}
		}
		catch(Exception e){
			// Any failure while reading becomes an unchecked exception naming the resource id; the
			// original exception is not attached as its cause.
			throw new RuntimeException("Host Information not able to retrieve to get the service list for resourceId :"+resourceId);
		}
		finally{
			// Runs on both the normal and the exception path, so the statement and result set are
			// always released.
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		if (doPingCheck) {
			com.adventnet.appmanager.util.AppManagerPing apingobj = new com.adventnet.appmanager.util.AppManagerPing();
			Properties result = apingobj.ping(hostDls.getResourceName(), PingTestConstants.PING_RETRIES);
			boolean up = new Boolean(result.getProperty("result"));
			// A failed ping is not final: the host counts as down only if the fallback check also
			// fails. When port tests are disabled, the check depends on mode, and any mode other
			// than TELNET, SSH, SNMP or WMI leaves up1 false.
			if (!up) {
				boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
				boolean up1 = false;
				if (usePortTest) {
					result = testPorts(resourceName);
					up1 = new Boolean(result.getProperty("result"));
				} else {
					if ((mode != null) && (mode.equals("TELNET") || mode.equals("SSH"))) {
						result = testPort(resourceName, telnetSshPort);
						AMLog.debug("AppManager : testing using port" + telnetSshPort + "for " + resourceName + " is " + result);
						up1 = new Boolean(result.getProperty("result"));
					} else if ((mode != null) && (mode.equals("SNMP"))) {
						DiagnosticsUtil diagUtil = new DiagnosticsUtil();
						HashMap output = diagUtil.checkAgentRunningAndGetSystemValues(hostProps);
						up1 = Boolean.parseBoolean((String) output.get("isRunning")); //returns true or false
					}
					else if ((mode != null) && (mode.equalsIgnoreCase("WMI"))) {
						// WMI hosts are probed on port 445.
						int wmiPort = 445;
						result = testPort(resourceName, wmiPort);
						AMLog.debug("HOSTRESOURCE-GETALLSERVICE:"+resourceName+":Testing using port " + wmiPort + " result is =====>" + result);
	                    up1 = Boolean.valueOf(result.getProperty("result"));
	                }
				}
				if (!up1) {
					dcErrors = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
					Vector v = new Vector();
					v.add(dcErrors);
					servicesToReturn.add(v);
					return servicesToReturn;
				}
			}
		}
		
		Vector categoryVector = new Vector();
		categoryVector.add ("Services");
		Properties catIdVsCmd = getCatIdVsCmdForThisHost (osType,categoryVector);
		Properties cmdVsCatId = new Properties();
		if(catIdVsCmd != null){
			Enumeration en = catIdVsCmd.keys();
			while (en.hasMoreElements())
			{
				String catId = (String)en.nextElement();
				cmdVsCatId.setProperty (catIdVsCmd.getProperty (catId),catId);
			}
		}
		
		// Each command starts with an empty output Vector. The table returned by doAndGetResult is
		// then read by command and by its ErrorMsg key.
		Hashtable cmdVsOutputVec = new Hashtable();
		if (catIdVsCmd != null)
		{
			Enumeration en = catIdVsCmd.elements();
			while (en.hasMoreElements())
			{
				cmdVsOutputVec.put((String)en.nextElement(), new Vector());
			}
		}
		String cmd = (catIdVsCmd != null) ? (String)catIdVsCmd.getProperty("Services") : null;
		PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
		// The protocol class is checked before the SNMP branch, so even SNMP hosts stop here when
		// the OS has no protocol class.
		if(pdcifc == null){
			 dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
			 Vector v = new Vector();
			 v.add(dcErrors);
			 servicesToReturn.add(v);
			 return servicesToReturn;
		}
		AMLog.info("getAllServicesInHost ::::::: mode :"+mode);
		if (mode != null && mode.equals("SNMP")) {
			HostSnmpDataCollector snmpDC = new HostSnmpDataCollector();
			Vector serviceList = snmpDC.getServiceList(hostProps);
			// The status is prepended only when the collector returns entries; a null or empty
			// list is returned as it came.
			if (serviceList != null && serviceList.size()> 0) {
				Vector v1 = new Vector();
				v1.add(dcErrors);
				serviceList.add(0, v1);
			}
			return serviceList;
		}
		Hashtable outputs = pdcifc.doAndGetResult (hostProps,cmdVsOutputVec);
		String errorFromOutput = (String) outputs.get ("ErrorMsg");
		if (errorFromOutput != null)
		{
			dcErrors = errorFromOutput;
			// Only these two error texts are replaced with the localized wrong-credentials
			// message; any other error text is returned unchanged.
			if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
			{
				dcErrors = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.host.services.auth.wrong.text");
			}
			Vector v = new Vector();
			v.add(dcErrors);
			servicesToReturn.add(v);
			return servicesToReturn;
		}
		Vector listofservices = new Vector();
		// With no command table the enumeration is empty, and the method returns an empty Vector
		// with no status entry.
		Enumeration en = (catIdVsCmd != null) ? catIdVsCmd.keys() : new Properties().keys();
		while (en.hasMoreElements())
		{
			String categoryId = (String)en.nextElement();
			cmd = (String)catIdVsCmd.get (categoryId);//ActualCommand 
			Vector outputForCmd = (Vector)outputs.get (cmd);
			// The output lines are parsed once per entity object, so the service rows are added
			// again for each object in the list; a null list adds nothing.
			Vector entityobjectsList = hrUtil.getEntitiyObjectsForOsAndCategory (osType,categoryId);
			if (entityobjectsList != null )	{
				Enumeration entityList = entityobjectsList.elements();
				while (entityList.hasMoreElements())
				{
					EntityObject entityObj = (EntityObject)entityList.nextElement();
					for(int i=2;i<outputForCmd.size();i++){
						Vector v = new Vector();
						String serviceEntry = (String)outputForCmd.elementAt(i);
						serviceEntry = serviceEntry.trim();
						try{
							// A trimmed line such as "a\tb\tc" gives the Vector [a, b, c], and
							// tokens after the third are dropped. A line with fewer than three
							// fields throws NoSuchElementException and is skipped, because v is
							// added only after all three reads.
							StringTokenizer tok = new StringTokenizer(serviceEntry,"\t");
							v.add(tok.nextToken());
							v.add(tok.nextToken());
							v.add(tok.nextToken());
							listofservices.add(v);
						}catch(Exception e){
							e.printStackTrace();
						}
					} 
				} 
			} 
		} 
		// The status string is put at index 0 only when at least one service was parsed.
		if(listofservices.size()>0){ listofservices.add(0, dcErrors);}
		return listofservices;
	} 
 }
