/*
 * Collects, on request, either the service list or the running-process list of one monitored host.
 * Both public paths load the host's connection settings from AM_HOSTINFO into its Properties and
 * check that the host is up, by ping with a mode-dependent fallback. They then look up the
 * OS-specific command for one category, run it through the OS's protocol class and parse the
 * output lines into per-entry Vectors. A failed step returns a Vector holding one single-message
 * Vector. initialize must run before either path, because both call through the static hrUtil,
 * which stays null until then.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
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
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants {

private static  ApplnDataCollectionAPI dcApi = null;
/**
 * Static, so one utility is shared by every instance and is replaced on each initialize call.
 */
private static  HostResourceUtil hrUtil = null;
private static int maxQId = -1;
private static int selQId = -1;
/**
 * Overwritten by each SNMP-mode call to getRunningProcessInHost, which also returns it directly.
 */
public Vector processvector = new Vector();

static Hashtable alreadyconfigured = new Hashtable();

private static final int SUN_DISKCMD_TOKEN = 3 ;
private static final int HP_DISKCMD_TOKEN = 6;

private static final String SEPERATOR = "_" ;
 /**
  * Built per instance, at construction, from the IgnoreDisks system property.
  */
 ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(
					System.getProperty("IgnoreDisks"));
public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();

/**
 * initialization.
 * @param String xmlFile
 */
public void initialize(String xmlFile)
{
	// The xmlFile argument is not read here; only the shared utility is fetched.
	hrUtil = HostResourceUtil.getInstance();
}




/**
 * Gets the list of processes for the process id.
 * @param String catId
 * @return Vector containing the list of processes.
 */
private Vector getProcessList(String catId )
{
	// A category without '#' is a plain category, and the null return tells the caller to look it
	// up by its own name.
	if ( catId.indexOf("#") == -1)
		return null;
	// StringTokenizer skips empty tokens, so "p1#java" gives [p1, java] and "#java" gives only
	// [java].
	StringTokenizer strtkr = new StringTokenizer (catId,"#");
	Vector processList = new Vector();
	while( strtkr.hasMoreTokens())
	{
		processList.add(strtkr.nextToken());
	}
	return processList;
}


// A null column, such as the community of a host that does not use SNMP, leaves its key unset.
private static void setIfPresent(Properties props, String key, String value)
{
	// Properties, being a Hashtable, throws NullPointerException on a null value, so nulls are
	// filtered here.
	if (value != null)
	{
		props.setProperty(key, value);
	}
}

/**
 * Returns the commands list for the given OS type.
 * @param String os
 * @param Vector listOfCategories
 * @return Properties containing the commands list.
 */
private Properties getCatIdVsCmdForThisHost (
								String os, Vector listOfCategories)
{
	//Commands which are to be run on the OS.
	Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(os);
	// Null means the OS has no command table; callers report this as commands not configured.
	if ( allCatVsCmd == null )
	{
		return null;
	}
	//Categories for which commands are needed.
	Properties hostCatVsCmd = new Properties ();
	Enumeration en = listOfCategories.elements();
	while( en.hasMoreElements())
	{
		String category = (String) en.nextElement();
		Vector processList = getProcessList ( category );
		String cmd = null;
		if ( processList == null)
		{
			//getting command for non process categories.
			cmd = allCatVsCmd.getProperty( category );
		}
		else
		{
			// For a '#' category the command is found under its first token, but it is stored
			// under the full category string.
			String processId = (String) processList.elementAt(0);
			cmd = allCatVsCmd.getProperty ( processId );
		}

		// Categories without a command are dropped, so the result can be empty but is never null
		// past this point.
		if ( cmd != null)
		{
			hostCatVsCmd.setProperty (category,cmd);
		}
	}

	return hostCatVsCmd;
}


/**
 * Gets the list of services that are running on the host.
 * @param HostDetails hostDls
 * @return Vector containing the data collected.
 */
public Vector getAllServicesInHost(HostDetails hostDls){
return getAllServicesInHost(hostDls,true);
}

/**
 * Passing doPingCheck as false skips the reachability test and goes straight to reading the
 * service list.
 */
public Vector getAllServicesInHost(HostDetails hostDls,boolean doPingCheck)
	{
		// On success this becomes a list whose first element is the status string, followed by one
		// three-field Vector per service.
		Vector servicesToReturn = new Vector();
		String dcErrors = "Data Collection Successful";
		String resourceName = (String) hostDls.getResourceName();
		String osType = hostDls.getResourceType();
		int resourceid = this.getresourceID(resourceName,osType);
		Properties hostProps = hostDls.getProperties();
                // Sets targetAddress from the resourceName property, not from getResourceName().
                hostProps.setProperty("targetAddress",hostProps.getProperty("resourceName"));
		//Setting the initialCommand and maxSessions.

		String initCmd = hrUtil.getInitialCommand(osType);
		if ( initCmd != null )
		{
			hostProps.setProperty( "initialCommand", initCmd );
		}

		String maxSessions =  hrUtil.getMaxSessions(osType);
		if ( maxSessions != null )
		{
			hostProps.setProperty("maxSessions",maxSessions);
		}


		String osname = System.getProperty("os.name");
		AMConnectionPool acp = AMConnectionPool.getInstance();
		String mode=null;
		ResultSet rs=null;
		int telnetSshPort=23;
		int snmpPort=161;
		String community="public";
		try
		{
			// If no row matches, mode stays null and the port defaults remain, so the TELNET/SSH
			// and SNMP fallbacks below are skipped.
			String detailsquery = "select * from AM_HOSTINFO where RESOURCEID="+resourceid;
			rs=AMConnectionPool.executeQueryStmt(detailsquery);
			if(rs.next())
			{
				mode = rs.getString("MODE");
				hostProps.setProperty("MODE", mode);
				hostProps.setProperty("SNMPPORT",String.valueOf(rs.getInt("SNMPPORT")));
				snmpPort = rs.getInt("SNMPPORT");
				String snmpVersion = rs.getString("SNMPVERSION");
				// Only a "v3" version, ignoring case, copies the v3 credentials; any other or null
				// version is stored as v2 with the community.
				if(snmpVersion !=null && snmpVersion.equalsIgnoreCase("v3"))
				{
				hostProps.setProperty("SNMPVERSION",snmpVersion);
				setIfPresent(hostProps,"SNMPUserName",rs.getString("USERNAME"));
				setIfPresent(hostProps,"contextName",rs.getString("CONTEXTNAME"));
				setIfPresent(hostProps,"securityLevel",rs.getString("SECURITYLEVEL"));
				setIfPresent(hostProps,"authProtocol",rs.getString("AUTHPROTOCOL"));
				setIfPresent(hostProps,"authPassword",rs.getString("AUTHPASSWORD"));
				setIfPresent(hostProps,"privProtocol",rs.getString("PRIVPROTOCOL"));
				setIfPresent(hostProps,"privPassword",rs.getString("PRIVPASSWORD"));
				}
				else
				{
					hostProps.setProperty("SNMPVERSION","v2");
					community = rs.getString("SNMPCOMMUNITY");
					setIfPresent(hostProps,"SNMPCOMMUNITY",rs.getString("SNMPCOMMUNITY"));
					
				}
				// The TELNETPORT column serves both telnet and SSH, and it is copied to the
				// generic "port" key as well.
				hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
				hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
				telnetSshPort = rs.getInt("TELNETPORT");
				// For WMI, the username and password are wrapped in double quotes, so admin
				// becomes "admin".
				if(mode.equalsIgnoreCase("WMI"))
				{
				hostProps.setProperty("userName","\""+hostProps.getProperty("userName")+"\"");
				hostProps.setProperty("password","\""+hostProps.getProperty("password")+"\"");
				}

			}
		}
		catch(Exception e)
		{
			// Any failure while reading the row ends collection with a message naming the
			// resource.
			e.printStackTrace(); 
			Vector v = new Vector();
			v.add("Unable to read the details of "+resourceName+". Cannot proceed datacollection.");
			servicesToReturn.add(v);
			return servicesToReturn;
		}
		finally
		{
			// This finally block runs on both the normal path and the early return above, so the
			// result set is closed either way.
			try
			{
				acp.closeStatement(rs);
			}
			catch ( Exception rsexc )
			{
				rsexc.printStackTrace();
			}
		}
		
	if(doPingCheck)
           {
           boolean up = true;
	   AppManagerPing ping = new AppManagerPing();
	   Properties result = AppManagerPing.ping(hostDls.getResourceName(),PingTestConstants.PING_RETRIES);
	   // The Boolean string constructor yields true only for "true", ignoring case; a missing or
	   // other value counts as down.
	   up = new Boolean(result.getProperty("result")).booleanValue();
	   if(!up)
        	{
	   // When port tests are enabled, they replace the mode-specific check entirely.
	   if(PingTestConstants.PORT_TESTS_ENABLED)
				{
					//code to add port test in case of ping failure
					result = testPorts(resourceName);
					up = new Boolean(result.getProperty("result")).booleanValue();
				}
				else{
					if(mode!=null && (mode.equals("TELNET") || mode.equals("SSH")))
					{
				         result = testPort(resourceName,telnetSshPort);
						AMLog.debug("AppManager : testing using port"+telnetSshPort+"for "+resourceName+" is "+result);
						up = new Boolean(result.getProperty("result")).booleanValue();
					}
					else if(mode!=null && mode.equals("SNMP"))
					{
						DiagnosticsUtil diagnose = new DiagnosticsUtil();
                                                HashMap output = diagnose.checkAgentRunningAndGetSystemValues(hostProps);
						up = Boolean.parseBoolean((String)output.get("isRunning"));
					
					}
				}

				// Modes with no fallback, such as WMI, keep the failed ping result, and the method
				// returns the system-down message.
				if (!up)
				{
					dcErrors=FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
					Vector v = new Vector();
					v.add(dcErrors);
					servicesToReturn.add(v);
					return servicesToReturn;
				}

			}
		}//End of ping check


		Properties configProps = hostDls.getProperties();

		// Stamps the collection time in epoch milliseconds into the host's properties.
		configProps.setProperty("dcTime",Long.toString(System.currentTimeMillis()));

		//Properties for which commands are made.
		Vector categoryVector = new Vector();
		categoryVector.add("Services");
		Properties catIdVsCmd = getCatIdVsCmdForThisHost(
								osType, categoryVector);


		//commands for which output has to be got.
		Properties cmdVsCatId = new Properties();
		// The inverted map is keyed by command, so if two categories share one command, the later
		// category overwrites the earlier one.
		if( catIdVsCmd != null )
		{
			Enumeration en = catIdVsCmd.keys();
			while ( en.hasMoreElements())
			{
				String catId = (String) en.nextElement();
				cmdVsCatId.setProperty( catIdVsCmd.getProperty(catId),catId);
			}
		}

		// Making the vector for preparing the hastable cmdVsOutputVec
		Hashtable cmdVsOutputVec = new Hashtable() ;

		// Each command is pre-registered with an empty Vector; this table is what the protocol
		// class receives along with the host properties.
		if ( catIdVsCmd != null )
		{
			Enumeration en = catIdVsCmd.elements();
			while ( en.hasMoreElements() )
			{
				String cmd = (String) en.nextElement();
				cmdVsOutputVec.put( cmd, new Vector() );
			}
		}


		// Checked only here because both loops above already tolerate a null map.
		if (catIdVsCmd == null)
		{
			Vector v = new Vector();
			v.add("Commands For this Object "+osType+" are not configured. Cannot proceed datacollection.");
			servicesToReturn.add(v);
			return servicesToReturn;
		}
		String serviceCmd = catIdVsCmd.getProperty("Services");




		//Calling doAndGetResult to invoke commands and collect data.
		PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);		
		if (pdcifc == null)
		{
			dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
			Vector v = new Vector();
			v.add(dcErrors);
			servicesToReturn.add(v);
			return servicesToReturn;
		}
		// The result holds each command's output lines under the command string, plus "ErrorMsg"
		// when execution failed.
		Hashtable outputs = pdcifc.doAndGetResult(hostProps,cmdVsOutputVec);




		//Checking for errors while command execution and returning the ErrorMsg.
		String errorFromOutput = (String) outputs.get("ErrorMsg");
		if ( errorFromOutput != null )
		{
			dcErrors = errorFromOutput;
			// These two raw error texts, compared after trim and ignoring case, are replaced by a
			// localized authentication message.
			if( errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
				dcErrors = FormatUtil.getString("am.webclient.host.services.auth.wrong.text");
			Vector v = new Vector();
			v.add ( dcErrors );
			servicesToReturn.add(v);
			return servicesToReturn;
		}
	
	
		
		//Vector for containing the service names which are got.
		Vector listofservices = new Vector();
			

			
					Enumeration en = catIdVsCmd.keys();
					while( en.hasMoreElements())
					{
							String categoryId = (String) en.nextElement();							
							String cmd = (String) catIdVsCmd.get(categoryId);
							Vector outputForCmd = (Vector) outputs.get(cmd);
							
							// The entity list only gates parsing: the whole output is parsed once
							// for each entity object it holds.
							Vector entityobjectsList = hrUtil.getEntitiyObjectsForOsAndCategory(osType,categoryId);
							
							if ( entityobjectsList != null)
							{
								Enumeration entityList = entityobjectsList.elements();
								while(entityList.hasMoreElements())
								{
									EntityObject entityObj = (EntityObject) entityList.nextElement();									
									// Starting at index 2 skips the first two lines of command
									// output.
									for ( int i = 2; i < outputForCmd.size(); i++ )
									{
										Vector v = new Vector();
										String serviceEntry = (String)outputForCmd.elementAt(i);
										serviceEntry = serviceEntry.trim();
          									try
									{
										// Each line is split on tabs and the first three fields
										// are kept, so "a\tb\tc" gives [a, b, c]. A line with
										// fewer fields throws inside the try, and its partial
										// Vector is discarded.
										StringTokenizer tok = new StringTokenizer(serviceEntry,"\t");
										v.add(tok.nextToken());
										v.add(tok.nextToken());
										v.add(tok.nextToken());
										listofservices.add(v);
									}
								catch(Exception e)
								{
								e.printStackTrace();
								}
									}
									
								}
							}										
						
					}
					
						
				
			// The status is put first only when something parsed, so an empty output returns an
			// empty Vector with no message.
			if ( listofservices.size() > 0 )
			{
				listofservices.add(0,dcErrors);
			}
		
		
		return listofservices;
	}


	/**
	 * Gets the Running process list for the given host.
	 * @param HostDetails hostDls
	 * @return Vector containing the collected data
	 */
	public Vector getRunningProcessInHost(HostDetails hostDls)
	{
		// On success the first element is a Vector holding the status, followed by one [name, cpu,
		// mem, command] Vector per process.
		Vector toreturn = new Vector();
		String dcErrors = "Data Collection Successful";
		String resourceName = (String) hostDls.getResourceName();
		String osType = hostDls.getResourceType();
		int resourceid = this.getresourceID(resourceName,osType);
		Properties hostProps = hostDls.getProperties();
		String host=hostProps.getProperty("resourceName");
		hostProps.setProperty("targetAddress",host);
		// The resource name is also published under HOST, besides targetAddress.
		hostProps.setProperty("HOST",host);
		
		//Setting the initialCommand and maxSessions.
		String initCmd = hrUtil.getInitialCommand(osType);
		if ( initCmd != null )
		{
			hostProps.setProperty( "initialCommand", initCmd );
		}

		String maxSessions =  hrUtil.getMaxSessions(osType);
		if ( maxSessions != null )
		{
			hostProps.setProperty("maxSessions",maxSessions);
		}


		String osname = System.getProperty("os.name");
		AMConnectionPool acp = AMConnectionPool.getInstance();
		String mode=null;
		ResultSet rs=null;
		int telnetSshPort=23;
		int snmpPort=161;
		String community="public";
		try
		{
		String detailsquery = "select * from AM_HOSTINFO where RESOURCEID="+resourceid;
		rs=AMConnectionPool.executeQueryStmt(detailsquery);
		if(rs.next())
		{
		mode = rs.getString("MODE");
		hostProps.setProperty("MODE", mode);
		hostProps.setProperty("SNMPPORT",String.valueOf(rs.getInt("SNMPPORT")));
		String snmpVersion = rs.getString("SNMPVERSION");
		if(snmpVersion !=null && snmpVersion.equalsIgnoreCase("v3"))
		{
		hostProps.setProperty("SNMPVERSION",snmpVersion);
				setIfPresent(hostProps,"SNMPUserName",rs.getString("USERNAME"));
				setIfPresent(hostProps,"contextName",rs.getString("CONTEXTNAME"));
				setIfPresent(hostProps,"securityLevel",rs.getString("SECURITYLEVEL"));
				setIfPresent(hostProps,"authProtocol",rs.getString("AUTHPROTOCOL"));
				setIfPresent(hostProps,"authPassword",rs.getString("AUTHPASSWORD"));
				setIfPresent(hostProps,"privProtocol",rs.getString("PRIVPROTOCOL"));
				setIfPresent(hostProps,"privPassword",rs.getString("PRIVPASSWORD"));
		}
		else
		{
			hostProps.setProperty("SNMPVERSION","v2");
			community = rs.getString("SNMPCOMMUNITY");
			setIfPresent(hostProps,"SNMPCOMMUNITY",rs.getString("SNMPCOMMUNITY"));
		}
		hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
		telnetSshPort = rs.getInt("TELNETPORT");
		hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
		if(mode.equalsIgnoreCase("WMI"))
				{
				hostProps.setProperty("userName","\""+hostProps.getProperty("userName")+"\"");
				hostProps.setProperty("password","\""+hostProps.getProperty("password")+"\"");
				}

		}
		
		}
		catch(Exception e)
		{
		e.printStackTrace(); 
		Vector v = new Vector();
		v.add("Unable to read the details of "+resourceName+". Cannot proceed datacollection.");
		toreturn.add(v);
		return toreturn;
		}
		finally
		{
		try
		{
		acp.closeStatement(rs);
		}
		catch ( Exception rsexc )
		{
		rsexc.printStackTrace();
		}
		}
           // Unlike the services path, the ping check always runs here.
           boolean up = true;
	   AppManagerPing ping = new AppManagerPing();
	   Properties result = AppManagerPing.ping(hostDls.getResourceName(),PingTestConstants.PING_RETRIES);
	   up =  new Boolean(result.getProperty("result")).booleanValue();
	   
	   if(!up)
        	{
			if(PingTestConstants.PORT_TESTS_ENABLED)
			{
				//code to add port test in case of ping failure
				result = testPorts(resourceName);
				up = new Boolean(result.getProperty("result")).booleanValue();
			}
			else
			{
				if(mode!=null && (mode.equals("TELNET") || mode.equals("SSH")))
				{
					result = testPort(resourceName,telnetSshPort);
					AMLog.debug("AppManager : testing using port"+telnetSshPort+"for "+resourceName+" is "+result);
					up = new Boolean(result.getProperty("result")).booleanValue();
				}
				else if(mode!=null && mode.equals("SNMP"))
				{
					DiagnosticsUtil diagnose = new DiagnosticsUtil();
					HashMap output = diagnose.checkAgentRunningAndGetSystemValues(hostProps);
					up = Boolean.parseBoolean((String)output.get("isRunning"));
					
				}
			}

			if (!up)
			{
				// Uses a different system-down message key than the services path.
				dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
				Vector v = new Vector();
				v.add(dcErrors);
				toreturn.add(v);
				return toreturn;
			}

		}
		Properties configProps = hostDls.getProperties();

		configProps.setProperty("dcTime",Long.toString(System.currentTimeMillis()));

		//Properties for which commands are made.
		Vector categoryVector = new Vector();
		categoryVector.add("Process");
		Properties catIdVsCmd = getCatIdVsCmdForThisHost(
								osType, categoryVector);


		//commands for which output has to be got.
		Properties cmdVsCatId = new Properties();
		if( catIdVsCmd != null )
		{
			Enumeration en = catIdVsCmd.keys();
			while ( en.hasMoreElements())
			{
				String catId = (String) en.nextElement();
				cmdVsCatId.setProperty( catIdVsCmd.getProperty(catId),catId);
			}
		}

		// Making the vector for preparing the hastable cmdVsOutputVec
		Hashtable cmdVsOutputVec = new Hashtable() ;

		// Stays empty when the OS has no command table; it becomes null when the table has no
		// "Process" entry.
		String processcmd = "";
		if ( catIdVsCmd != null )
		{
			Enumeration en = catIdVsCmd.elements();
			while ( en.hasMoreElements() )
			{
				String cmd = (String) en.nextElement();
				cmdVsOutputVec.put( cmd, new Vector() );
			}
			processcmd = catIdVsCmd.getProperty("Process");
		}





		//Calling doAndGetResult to invoke commands and collect data.
		PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
		if (pdcifc == null)
		{
			dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
			Vector v = new Vector();
			v.add(dcErrors);
			toreturn.add(v);
			return toreturn;
		}
		
		// SNMP mode bypasses the command path: it returns the SNMP collector's list without a
		// status header. It still runs only after a protocol class was found.
		if(mode!=null && mode.equals("SNMP"))
		{
			HostSnmpDataCollector snmp = new HostSnmpDataCollector();
			processvector = snmp.getProcessList(hostProps,true);
			return processvector;		
		}
		
		Hashtable outputs = pdcifc.doAndGetResult(hostProps,cmdVsOutputVec);

        AMLog.info("HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for "+resourceName+" is =====>"+outputs);

		//Checking for errors while command execution and returning the ErrorMsg.
		String errorFromOutput = (String) outputs.get("ErrorMsg");
		if ( errorFromOutput != null )
		{
			dcErrors = errorFromOutput;
			// Same authentication-text mapping as for services, but with the process-specific
			// message.
			if( errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
				dcErrors = FormatUtil.getString("am.webclient.host.process.auth.wrong.text");
			Vector v = new Vector();
			v.add ( dcErrors );
			toreturn.add(v);
			return toreturn;
		}

		
		//Vector containing the process list.
		
			Vector listofprocessrunning = (processcmd == null) ? null : (Vector) outputs.get(processcmd);
			osType = hostDls.getResourceType();

		// Empty or missing command output is reported as a single message, not as an empty list.
		if ( listofprocessrunning == null || listofprocessrunning.size() == 0 )
		{
			dcErrors = FormatUtil.getString("am.webclient.host.process.empty.text");
			Vector v = new Vector();
			v.add(dcErrors);
			toreturn.add(v);
			return toreturn;
		}


		
			//Parsing the list of running processes and storing in a list
			Vector v1 = new Vector();
			// The status is wrapped in its own Vector, so the first element has the same Vector
			// type as the process rows that follow.
			v1.add(dcErrors); 
			toreturn.add(v1);
			return parseVector(listofprocessrunning,toreturn);
		
	}
/**
 * Appends one [name, cpu, mem, command] Vector for each usable line of listofprocessrunning to
 * toreturn and returns toreturn. The first line and banner lines are skipped. Missing CPU or
 * memory values become "-1".
 */
public Vector parseVector(Vector listofprocessrunning,Vector toreturn)
{
		
   for ( int j = 0; j < listofprocessrunning.size(); j++ )
   {
   String process = (String
)listofprocessrunning.get(j);
   // The lowercased copy is used only for the banner test; the fields below are read from the list
   // as it stands.
   process = process.toLowerCase();
   //Skip the first line and the Windows Script Host banner lines.
   if ((process.indexOf("windows script host version") !=-1) ||
(process.indexOf("copyright") !=-1 && process.indexOf("microsoft corporation") !=-1) || j == 0)
   {
	continue;
    }

    Vector v = new Vector();
    // The process name is the value at position 1.
    String runname = getStringAtToken(1,j,listofprocessrunning).trim();
    String pcpu = "Null";
    String pcpu1 = "Null";
    int cp;
    // c marks the CPU position, and the memory and command positions are derived from it.
    int c=2;
    String pmem = "Null";
    int me;
    try
    {
     // Any exception here leaves c at 2 and pcpu at "Null", and the catch and finally below turn
     // that into "-1".
     pcpu = getStringAtToken(2,j,listofprocessrunning).trim();
     for (c=2; c<5; c++){
	try{
	  String checkRun = getStringAtToken(c,j,listofprocessrunning).trim();
	  try{
	   // At c=2 a numeric value becomes pcpu in normalized form. If plain parsing fails, a comma
	   // decimal is turned into a dot first, so "1,5" gives "1.5". A value that still fails leaves
	   // the loop through the outer catch, with pcpu holding the raw text read above.
	   double perc = Double.parseDouble(checkRun);
	   pcpu1 =  Double.toString(perc);
	  }catch(NumberFormatException nfe){
	   checkRun = findReplace(checkRun, ",", ".");
	   double perc = Double.parseDouble(checkRun);
	   pcpu1 = Double.toString(perc);
	  }catch(Exception e){
	    runname = runname + " " + checkRun;
	  }
	  if (!pcpu1.equals("Null")){
	   pcpu =  pcpu1;
	   break;
	 }
	}catch(Exception e){break;}
     }  
    }catch (Exception e)
    {
     if(pcpu.equals("Null"))
     {
	 cp = -1;
	 pcpu =  Integer.toString(cp);
     }
    }finally{
     // Runs on every path, so a CPU value that was never read is always reported as "-1".
     if(pcpu.equals("Null"))
     {
	 cp = -1;
	 pcpu =  Integer.toString(cp);
     }  
    }
   // A numeric value at c+2 shifts the layout by one. With c=2, the value at position 2 is
   // appended to the name, c becomes 3 and CPU is re-read from position 3 without comma
   // conversion. Memory then comes from position 4 and the command from beyond position 5.
   if(getStringAtToken(c+2,j,listofprocessrunning) !=null ){
    String runcommand1 = getStringAtToken(c+2,j,listofprocessrunning).trim();
	try {
	 double pmemVal = Double.parseDouble(runcommand1);	
	 String runnameToAdd = getStringAtToken(c,j,listofprocessrunning).trim();
	 runname = runname + " " + runnameToAdd;
	 c++;
	 pcpu  = getStringAtToken(c,j,listofprocessrunning).trim();
	}catch (Exception e){}
   }
   v.add(runname);
   v.add(pcpu);

   try{
		// Memory is read from position c+1 with commas turned into dots. If reading fails, pmem
		// stays "Null" and the finally block turns it into "-1".
		pmem = getStringAtToken(c+1,j,listofprocessrunning).trim();
		pmem = findReplace(pmem, ",", ".");
    }catch (Exception e){}
   finally{
     if(pmem.equals("Null"))
     {
	 me = -1;
     	pmem = Integer.toString(me);
     }
   }
   v.add(pmem);

    // The command field is the value returned for positions beyond c+2.
    String runcommand = getStringAtTokenGreaterThan(c+2,j,listofprocessrunning).trim();
	v.add(runcommand);
    toreturn.add(v);
}
// Returns the same Vector that was passed in, now extended with the parsed rows.
return toreturn;
}
}
