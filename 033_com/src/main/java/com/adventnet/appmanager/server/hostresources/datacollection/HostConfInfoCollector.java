/*
 * Gathers a monitored host's configuration information and hands it on for storage. run picks the
 * path from the MODE property. SNMP data comes ready-shaped from HostSnmpConfInfoCollector.
 * Telnet, SSH and WMI instead load a per-platform command list from a properties file, run it
 * through a protocol class that is chosen by mode and created by reflection, and reshape the raw
 * output of each command into a map from section name to lines. For Windows resource types the
 * collected OS name is registered for migration checks before HostConfInfoUpdate receives the host
 * properties and the formatted map. The command lists are cached in a static table shared by every
 * instance.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoUpdate;
import com.adventnet.appmanager.server.hostresources.util.HostConfOSInfoParser;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class HostConfInfoCollector
{
	/**
	 * Keyed by "Linux", "SUN", "Windows" or "AIX", filled lazily by groupCommands from the
	 * properties file, and shared by all instances.
	 */
	public static Hashtable <String, ArrayList<String>> resTypeVsConfCMDs=new Hashtable();
	
	/**
	 * Every method reads MODE, resourceId and resourceType from this object, and collectData also
	 * writes removeCmdPrompt into it; the one-argument constructor keeps the caller's object
	 * itself, so that write is visible to the caller.
	 */
	private Properties hostProps = new Properties();
	
	public HostConfInfoCollector ()
	{
		
	}
	public HostConfInfoCollector(Properties hostProps)
	{
		this.hostProps = hostProps;
	}
	public void run ()
	{
		String mode = hostProps.getProperty("MODE");
		String resourceId = hostProps.getProperty("resourceId");
		HashMap<String, Vector<String>> formattedOutputs = null;
		String resourceType=hostProps.getProperty("resourceType");
		HostSnmpConfInfoCollector snmp = null;
		// SNMP skips collectData and formatting; every other mode must yield a non-empty raw
		// result, or run stops here without updating anything.
		if(mode.equalsIgnoreCase("snmp"))
		{
			snmp=new HostSnmpConfInfoCollector();
			formattedOutputs=snmp.getData(hostProps);
		}
		else
		{
			Hashtable commandOutputs = collectData ();
			AMLog.debug("Server Configuration Info: Resource Id: " + resourceId +
					"  command outputs [before formatting]: " +  commandOutputs);
			if (commandOutputs == null || commandOutputs.size () == 0)
			{
				return ;
			}
			formattedOutputs = getFormattedOutputs (commandOutputs);	
			AMLog.debug("Server Configuration Info: Resource Id: " + resourceId +
					"  command outputs [after formatting]: " +  formattedOutputs);
		}
		if (formattedOutputs == null || formattedOutputs.size () == 0)
			return;
		
		// A Windows host resolves an OS name before the update: SNMP asks the collector, and WMI
		// parses it from the formatted map and converts it to the supported type name; in any
		// other mode the name stays null. resourceId must parse as an int here.
		if (Constants.server_windows.contains(resourceType))
		{
			String osNameCollected = null;
			if(mode.equalsIgnoreCase("snmp"))
			{
				osNameCollected = snmp.getAPMSpecificMonitorTypeName();
			}
			else if(mode.equalsIgnoreCase("wmi"))
			{
				HostConfOSInfoParser parser=new HostConfOSInfoParser();
				osNameCollected = parser.parseOSNameValue(resourceType,mode,formattedOutputs);
				DiscoveryUtil discUtil=new DiscoveryUtil();
				osNameCollected = discUtil.convertWindowsTypeToAPMSupportedType("WMI", osNameCollected);
			}
			WindowsOsSpecificAttributeMigrator.addResourceIDToCheckForMigration(Integer.parseInt(resourceId), osNameCollected);
		}
		// Reached only with a non-empty map; the update gets the same hostProps, including
		// removeCmdPrompt if collectData set it.
		HostConfInfoUpdate updateObj = new HostConfInfoUpdate ();
		updateObj.update (hostProps, formattedOutputs);
	}
	
	
	
	/**
	 * Returns the raw per-command output table, or null when no protocol class matches the mode,
	 * no commands are configured, the result carries an ErrorMsg entry, or any step throws (the
	 * exception is printed).
	 */
	private Hashtable collectData()
	{
		try
		{
			String resourceId = hostProps.getProperty ("resourceId");
			
			PerformDataCollectionIfc pdcifc = getProtocolInstance ();
			if (pdcifc == null)
			{
				AMLog.debug("Server Configuration Info: Resource Id: " + resourceId +
						"  Protocol Class For this Object "+hostProps.getProperty("resourceType")+" is null. Cannot proceed datacollection.");
				return null;
			}
			
			
			String resourceType=hostProps.getProperty("resourceType");
			
			Hashtable<String, Vector> cmdsVsOutputVec = getConfigCmdsTable(resourceType);
			if (cmdsVsOutputVec == null || cmdsVsOutputVec.size () == 0)
				return null;
			
			// Written into the properties object itself, so the flag stays set after this call.
			hostProps.setProperty("removeCmdPrompt", "true");
			Hashtable outputs = null;
			
			// The Windows branch is chosen by resource type, not mode, and passes a comma-joined
			// script list instead of the command table; the cast requires the instance created for
			// WMI mode.
			if (resourceType.toLowerCase().indexOf ("windows") != -1)
			{
				try
				{
					String cmdVsArguments=createCommandString(resourceType);
					if(!"".equals(cmdVsArguments))
					{
						WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl) pdcifc;
						outputs = wpdcifc.doAndGetResult(hostProps,cmdVsArguments);
					}
					else
					{
						AMLog.debug("(HostConfInfoCollector):(collectData) " +
								"no conf scripts are available to form cmdVsArguments object and hence unable to collect configuration info of the host: "+resourceId);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				outputs = pdcifc.doAndGetResult (hostProps, cmdsVsOutputVec);
			}
			// If outputs is still null here, for example when the Windows script list was empty,
			// this call throws and the outer catch returns null.
			String errorFromOutput = (String)outputs.get ("ErrorMsg");
			
			if (errorFromOutput == null)
				return outputs;
			
			return null;	
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		return null;
	}
	private Hashtable<String, Vector> getConfigCmdsTable(String resourceType)
	{
		ArrayList cmdsList = getConfigCmds (resourceType);
		Hashtable<String, Vector> cmdsVsOutputVec = createOutputVector (cmdsList);
		return cmdsVsOutputVec;
	}
	/**
	 * Every type whose name starts with "windows" in any case shares the "Windows" list, while
	 * other types must match a group key exactly, such as "Linux". A missing or empty list
	 * triggers one reload of the whole file and a second lookup, which may still return null.
	 */
	public ArrayList<String> getConfigCmds (String resourceType)
	{
		ArrayList<String> aListCMDs = null;
		
		if(resourceType.toLowerCase().startsWith("windows"))
		{
			aListCMDs = resTypeVsConfCMDs.get("Windows");
		}
		else
		{
			aListCMDs = resTypeVsConfCMDs.get(resourceType);
		}
		if (aListCMDs == null || aListCMDs.size () == 0)
		{
			loadConfigCmdsFile ();
			if(resourceType.toLowerCase().startsWith("windows"))
			{
				aListCMDs = resTypeVsConfCMDs.get("Windows");
			}
			else
			{
				aListCMDs = resTypeVsConfCMDs.get(resourceType);
			}
		}
		AMLog.debug("Server Configuration Info: Configuration Info Commands for resource type " + resourceType + " is " + aListCMDs);
		return aListCMDs;
	}
	
	/**
	 * A missing or unreadable file leaves the properties empty, so nothing is grouped and the
	 * cached lists stay as they were. Loaded commands not already present are appended to any
	 * existing lists.
	 */
	public void loadConfigCmdsFile ()
	{
		Properties allCMDs = new Properties ();
		BufferedInputStream bin = null;
		try
		{
			bin = new BufferedInputStream (new FileInputStream (NmsUtil.AIM_ROOT + "/conf/ConfigInfoCommands.properties"));
			
			allCMDs.load (bin);
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		finally
		{
			if (bin != null)
			{
				try
				{
					bin.close ();
				}
				catch (Exception ex)
				{
					ex.printStackTrace ();
				}
			}
		}
		if (allCMDs == null || allCMDs.size () == 0)
			return;
		
		groupCommands (allCMDs);
	}
	
	/**
	 * Each key's prefix picks the group, and the property value, not the key, is the command
	 * stored; duplicates within a group are dropped. Properties enumerates keys in hash order, so
	 * list order does not follow the file.
	 */
	private void groupCommands (Properties allCMDs)
	{
		String type = "";
		ArrayList al = null;
		Enumeration keys = allCMDs.keys ();
		while (keys.hasMoreElements ())
		{
			String cmd = (String)keys.nextElement ();
			if (cmd.startsWith ("Linux_"))
			{
				type = "Linux";
				al = resTypeVsConfCMDs.get (type);
			}
			if (cmd.startsWith ("SUN_"))
			{
				type = "SUN";
				al = resTypeVsConfCMDs.get (type);
			}
			if (cmd.startsWith ("Windows_"))
			{
				type = "Windows";
				al = resTypeVsConfCMDs.get (type);
			}
			if (cmd.startsWith ("AIX_"))
			{
				type = "AIX";
				al = resTypeVsConfCMDs.get (type);
			}
			if (al == null)
			{
				al = new ArrayList ();
				resTypeVsConfCMDs.put (type, al);
			}
			String value = allCMDs.getProperty (cmd);
			if (!al.contains (value))
				al.add (value);
		}
	}
	
	/**
	 * Turns the command list into the table handed to the protocol class. Each command maps to an
	 * empty Vector, except an entry such as "SET_PATH:/usr/bin", which becomes key "SET_PATH"
	 * holding ["/usr/bin"]; a later SET_PATH entry replaces an earlier one. Returns null for a
	 * null or empty list.
	 */
	private Hashtable<String, Vector> createOutputVector (ArrayList<String> cmdsList)
	{
		Hashtable<String, Vector> ht = null;
		if (cmdsList == null || cmdsList.size () == 0)
			return ht;
		
		ht = new Hashtable<String, Vector> ();
		for (int i=0; i< cmdsList.size (); i++)
		{
			String cmd = cmdsList.get (i);
			if (cmd != null && cmd.startsWith ("SET_PATH:") == true)
			{
				cmd = cmd.substring ("SET_PATH:".length ());
				Vector v = new Vector ();
				v.add (cmd);
				ht.put ("SET_PATH", v);
			}
			else
			{
				ht.put (cmd, new Vector ());
			}
		}
		return ht;
	}
	/**
	 * Joins the commands with commas, skipping any whose text already occurs in the string built
	 * so far: ["a.vbs", "b.vbs", "a.vbs"] gives "a.vbs,b.vbs". Returns "" when no commands exist,
	 * which collectData treats as nothing to run.
	 */
	private String createCommandString(String resourceType) throws Exception
	{
		ArrayList<String> cmdsList = getConfigCmds(resourceType);
		String output = "";
		if (cmdsList == null || cmdsList.size () == 0)
		{
			return output;
		}
		int sz = cmdsList.size();
		for (int i=0; i<sz; i++)
		{
			String cmd = cmdsList.get(i);
			if(!output.contains(cmd))
			{
				if(output.length()==0)
					output = cmd;
				else
					output = output + "," + cmd;
			}
		}
		return output;
	}
	/**
	 * Instantiates the mode's class through its no-argument constructor and initializes it with
	 * hostProps; returns null if the mode has no class or instantiation fails.
	 */
	private PerformDataCollectionIfc getProtocolInstance ()
	{
		String className = getProtocolClassName ();
		if (className == null || className.length () == 0)
			return null;
		
		PerformDataCollectionIfc pfdc=null;
		try
		{
			pfdc=(PerformDataCollectionIfc)Class.forName (className).newInstance();
			pfdc.initialize(hostProps);
		}
		catch(Exception e)
		{
			e.printStackTrace ();
		}
		return pfdc;
	}
	
	/**
	 * Only telnet and ssh (the CLI class) and wmi (the Windows class) map to a class; SNMP and any
	 * other mode give null.
	 */
	private String getProtocolClassName()
	{
		String type=null;
		String mode=hostProps.getProperty("MODE");
		
		if(mode.equalsIgnoreCase("telnet")|| mode.equalsIgnoreCase("ssh"))
		{
			type="com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl";
		}
		else if(mode.equalsIgnoreCase("wmi"))
		{
			type="com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl";
		}
		return type;
	}
	/**
	 * Shapes raw output per mode into one map shared by all commands, so a section name produced
	 * by two commands keeps whichever is enumerated last. An unrecognised mode returns an empty
	 * map, and an exception outside the per-command catch returns the entries built so far.
	 */
	public HashMap<String, Vector<String>> getFormattedOutputs (Hashtable<String, Vector> outputs)
	{
		HashMap<String, Vector<String>> formattedOutputs = new HashMap<String, Vector<String>> ();
		try
		{
			String mode = hostProps.getProperty("MODE");
			if(mode.equalsIgnoreCase("telnet")|| mode.equalsIgnoreCase("ssh"))
			{
				Enumeration en = outputs.keys();
				while (en.hasMoreElements ())
				{
					String cmd = (String)en.nextElement ();
					Vector outputLines = outputs.get (cmd);
					// Works on a copy so the raw table keeps its lines for the error log below.
					Vector outputForCmd = (Vector)outputLines.clone ();
					
					if (outputForCmd == null || outputForCmd.size () == 0)
						continue;
					
					boolean removeJunkLine = true;
					
					int size = outputForCmd.size ();
					// strip leading lines until the first recognised output header
					for (int i=0; i<size; i++)
					{
						try
						{
							String line = (String)outputForCmd.get (i);
							boolean validLineStarted = line.startsWith ("CONF_") || line.startsWith ("PROC_INFO:") || line.startsWith ("MEM_INFO:") || line.startsWith ("NET_ADAP_INFO:") || 
							line.startsWith ("PRINT_INFO:");
							// Each removal shifts the later lines down, so i-- keeps the index on
							// the line that moved into this slot.
							if (removeJunkLine && !validLineStarted)
							{
								outputForCmd.remove (i);
								i--;
								continue;
							}
							else if (validLineStarted)
							{
								removeJunkLine = false;
								outputForCmd.remove (i);
								i--;
							}
							boolean errorMsg = HostConfInfoGeneric.checkErrorMsg (line);
							if (errorMsg)
								break;
							
							// Trace: ["$ junk", "MEM_INFO: ok", "a", "b"] drops both leading lines
							// and stores "MEM_INFO" -> ["a", "b"]. With no header, every line is
							// removed and nothing is stored; a header flagged by checkErrorMsg
							// stores nothing either.
							line = line.substring (0, line.indexOf (":"));
							formattedOutputs.put (line, outputForCmd);
							break;
						}
						catch (Exception ex)
						{
							ex.printStackTrace ();
							AMLog.debug("ERROR: SERVER CONFIGURATION INFO -> Formatting outputs -> command: " + cmd + " -> output: " + outputLines);
							break;
						}
					}
				}
			}
			else if(mode.equalsIgnoreCase("wmi"))
			{
				Enumeration en = outputs.keys();
				while (en.hasMoreElements ())
				{
					String cmd = (String)en.nextElement ();
					if(cmd.equalsIgnoreCase("scriptExecutionTime") || cmd.equalsIgnoreCase("timedout")) {
						continue;	
					}
					Vector outputForCmd = outputs.get (cmd);
					
					if (outputForCmd == null || outputForCmd.size () == 0)
						continue;
					
					String line = (String)outputForCmd.get(0);
					// drop the two-line script host banner
					if(line.startsWith("Microsoft (R) Windows Script")) {
						outputForCmd.remove(0);
						// Both removes use index 0 because the list shifts after the first; output
						// that holds only the banner leaves nothing and is skipped.
						outputForCmd.remove(0);
						if(outputForCmd.size()==0) {
							continue;
						}
						line = (String)outputForCmd.get(0);
					}
					// For these three scripts the first remaining line is a header: it is removed,
					// and its text before the first colon names the section holding the rest.
					// Unlike the CLI branch, this edits the input vectors in place.
					if(cmd.equals("conf-proc-info.vbs") || cmd.equals("conf-net-info.vbs") || cmd.equals("conf-prnt-info.vbs"))
					{	
						outputForCmd.remove(0);

						int index = line.indexOf(":");
						line = line.substring (0, index);
						formattedOutputs.put (line, outputForCmd);
						continue;
					}
					// Every other script gives one entry per "key: value" line, split at the first
					// colon and trimmed: "Path : C:\x" becomes "Path" -> ["C:\x"]. Lines without a
					// colon are skipped, and a repeated key keeps its last value.
					int i=0;
					while(i<outputForCmd.size())
					{
						line = (String)outputForCmd.get(i);
						int index = line.indexOf(":");
						if (index == -1)
						{
							i++;
							continue;
						}

						String key = line.substring(0,index).trim();
						String val = line.substring(index+1).trim();

						Vector<String> v = new Vector<String> ();
						v.add(val);
						formattedOutputs.put(key, v);
						i++;
					}
				}	
			}
		}
		catch (Exception ex)
		{
			AMLog.info("HostConfInfoGeneric : getHostConfInfoValues() : Exception occoured while getting command outputs........");
			ex.printStackTrace ();
		}
		return formattedOutputs;
	}
}
