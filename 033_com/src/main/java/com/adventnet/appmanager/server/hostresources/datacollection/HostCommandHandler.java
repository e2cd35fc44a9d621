/*
 * Decides which host commands a server poll runs, and removes child monitors whose data collection
 * component has been disabled. Static tables map each performance resource type to its full
 * command list and map component keys to command category names. getFinalCommand clones the OS
 * list, adds Process or Services, and has DifferentialPollingUtil fill DCComponents in
 * configProps. It then strips the categories of components flagged false through a per-OS helper.
 * checkAndDeleteOnDCDisabled reads DCDisabledComponents the same way and, for each flagged
 * component, deletes stored attribute rows for some MO types, the matching child monitors, and the
 * disk IO cache.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class HostCommandHandler { 
	
	/**
	 * Template command lists keyed by performance resource type; getFinalCommand clones these, so
	 * per-poll removals never change them.
	 */
	private static HashMap<String, Vector<String>> osVsCmd = new HashMap<>();
	private static Vector<String> windowsCommand = new Vector<>();
	private static Vector<String> linuxCommand = new Vector<>();
	private static Vector<String> aixCommand = new Vector<>();
	private static Vector<String> hpCommand = new Vector<>();
	private static Vector<String> freeBSDCommand = new Vector<>();
	private static Vector<String> macCommand = new Vector<>();
	private static Vector<String> sunCommand = new Vector<>();
	
	/**
	 * Generic component-to-category mapping shared by all OS helpers; a key with no entry yields
	 * null, and Vector.remove(null) simply removes nothing.
	 */
	private static HashMap<String, String> componentVsCategory = new HashMap<>();
	
	static
	{
		componentVsCategory.put("CPUCore", "CPU Core Utilization");
		componentVsCategory.put("Disk", "Disk Utilization");
		componentVsCategory.put("DiskIOStatics", "Disk IO Stats");
		componentVsCategory.put("InodeUsage", "Inode Usage");
		componentVsCategory.put("KernelStatistics", "Kernel Statistics");
		componentVsCategory.put("NTPStatus", "NTP Status");
		componentVsCategory.put("Memory", "Memory Utilization Extended");
		componentVsCategory.put("NetworkAdapter", "Network Adapter");
		componentVsCategory.put("NLBStatus", "Network Load Balancer");
		componentVsCategory.put("NetworkInterface", "Network Interface");
		componentVsCategory.put("Errpt", "Errpt Log Monitoring");
		componentVsCategory.put("PrintQueue", "PrintQueue");
		
		windowsCommand.add("Memory Utilization");
		windowsCommand.add("Memory Utilization-MB");
		windowsCommand.add("Disk Utilization");
		windowsCommand.add("Win Physical Disk Stats");
		windowsCommand.add("CPU Core Utilization");
		windowsCommand.add("Paging Utilization");
		windowsCommand.add("Network Interface");
		windowsCommand.add("Network Adapter");
		windowsCommand.add("Firewall");
		windowsCommand.add("Network Load Balancer");
		windowsCommand.add("CPU Utilization");
		windowsCommand.add("PrintQueue");
		osVsCmd.put("Windows", windowsCommand);
		
		linuxCommand.add("Memory Utilization");
		linuxCommand.add("Memory Utilization-MB");
		linuxCommand.add("Network Interface Linux Text");
		linuxCommand.add("Network Interface Linux Json");
		linuxCommand.add("Memory Utilization Extended");
		linuxCommand.add("NTP Status");
		linuxCommand.add("NTP Status-Chrony");
		linuxCommand.add("Network State");
		linuxCommand.add("Kernel Statistics");
		linuxCommand.add("SystemReboot");
		linuxCommand.add("ThreadCount");
		linuxCommand.add("Disk Utilization");
		linuxCommand.add("Disk IO Stats");
		linuxCommand.add("Inode Usage");
		linuxCommand.add("System Load");
		linuxCommand.add("CPU Core Utilization");
		linuxCommand.add("Interface Packets");
		linuxCommand.add("LinuxProcessCount");
		linuxCommand.add("LinuxZombieProcessCount");
		
		linuxCommand.add("CPU Core Count");
		linuxCommand.add("CPU Utilization");
		osVsCmd.put("Linux", linuxCommand);
		
		aixCommand.add("Memory Utilization");
		aixCommand.add("Memory Utilization-MB");
		aixCommand.add("Network Interface Utilization");
		aixCommand.add("NTP Status");
		aixCommand.add("Network State");
		aixCommand.add("Kernel Statistics");
		aixCommand.add("Disk Utilization");
		aixCommand.add("Disk IO Stats");
		aixCommand.add("Inode Usage");
		aixCommand.add("System Load");
		aixCommand.add("CPU Core Utilization");
		aixCommand.add("AIXZombieProcessCount");
		aixCommand.add("CPU Core Count");
		aixCommand.add("Fibre Channel Status");
		aixCommand.add("Page Space");
		aixCommand.add("LPAR");
		aixCommand.add("Errpt Log Monitoring");
		aixCommand.add("Virtual Machine Stats");
		aixCommand.add("CPU Entitlement Usage");
		aixCommand.add("vCPU Ent Capacity");
		aixCommand.add("CPU Utilization");
		osVsCmd.put("AIX", aixCommand);
		
		hpCommand.add("Memory Utilization");
		hpCommand.add("Disk Utilization");
		hpCommand.add("System Load");
		hpCommand.add("CPU Core Utilization");
		hpCommand.add("Physical Memory");
		hpCommand.add("Physical Memory 2");
		hpCommand.add("Page Size");
		hpCommand.add("Page SizeKc");
		hpCommand.add("CPU Utilization");
		osVsCmd.put("HP-UX / Tru64", hpCommand);
		
		freeBSDCommand.add("Memory Utilization");
		freeBSDCommand.add("Disk Utilization");
		freeBSDCommand.add("System Load");
		freeBSDCommand.add("CPU Core Utilization");
		freeBSDCommand.add("CPU Utilization");
		osVsCmd.put("FreeBSD / OpenBSD", freeBSDCommand);
		
		macCommand.add("Memory Utilization");
		macCommand.add("Disk Utilization");
		macCommand.add("System Load");
		macCommand.add("CPU Utilization");
		osVsCmd.put("Mac OS", macCommand);
		
		sunCommand.add("Memory Utilization");
		sunCommand.add("Memory Utilization-MB");
		sunCommand.add("Disk Utilization");
		sunCommand.add("Disk IO Stats");
		sunCommand.add("Inode Usage");
		sunCommand.add("System Load");
		sunCommand.add("CPU Core Utilization");
		sunCommand.add("Zone Server Utilization");
		sunCommand.add("CPU Utilization");
		osVsCmd.put("Sun Solaris", sunCommand);
	}
	/**
	 * It determines which command should be executed for which OS type
	 */
	public static Vector<String> getFinalCommand(String osType, int resourceID, Vector<String> categoryVector, Properties configProps, boolean processMonitoring, boolean serviceMonitoring)
	{
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
		// The clone keeps the static template intact; for a type with no template, the caller's
		// vector is used and modified in place.
		categoryVector = osVsCmd.get(performanceResourceType) != null ? (Vector) osVsCmd.get(performanceResourceType).clone() : categoryVector;
		
		if(processMonitoring) 
		{
			categoryVector.add("Process");
		}
		if(serviceMonitoring) 
		{
			categoryVector.add("Services");
		}
		
		// DCSTARTTIME must be present and numeric, otherwise a NullPointerException or
		// NumberFormatException propagates to the caller.
		long collectionTime = Long.parseLong(configProps.get("DCSTARTTIME").toString());
		DifferentialPollingUtil.getDCComponentsStatusForServers(performanceResourceType, resourceID, collectionTime, configProps);
		// DCComponents is read after the call above; when it is absent, no category is filtered
		// out.
		Properties dcComponents = (Properties) configProps.get("DCComponents");
		
		if(dcComponents != null) 
		{
			switch(performanceResourceType) 
			{
				case "Windows":
					getWindowsCommandsForComponentsEnabled(dcComponents, categoryVector, osType);
					break;
				
				case "Linux":
					getLinuxCommandsForComponentsEnabled(dcComponents, categoryVector, resourceID);
					break;
				
				case "AIX":
					getAIXCommandsForComponentsEnabled(dcComponents, categoryVector);
					break;
				
				// These four types have no OS-specific names, so only the generic mapping is
				// applied.
				case "HP-UX / Tru64":
				case "FreeBSD / OpenBSD":
				case "Sun Solaris":
				case "Mac OS":
					getGenericCommandsForComponentsEnabled(dcComponents, categoryVector);
					break;
				default:
					break;
			}	
		}
		
		return categoryVector;
	}

	private static void getGenericCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector) 
	{
		for(Object componentName : dcComponents.keySet()) 
		{
			// Values must be Boolean, since the cast unboxes them, and a null value throws; e.g.
			// {Disk=false} removes "Disk Utilization".
			if(!(boolean)dcComponents.get(componentName)) 
			{
				categoryVector.remove(componentVsCategory.get(componentName));
			}
		}
	}

	private static void getAIXCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector) 
	{
		for(Object componentName : dcComponents.keySet()) 
		{
			if(!(boolean)dcComponents.get(componentName)) 
			{
				// AIX uses its own command names for these components, so they are removed
				// explicitly; the generic removal still runs afterwards and finds nothing for
				// names AIX does not use.
				if("NetworkInterface".equals(componentName)) 
				{
					categoryVector.remove("Network Interface Utilization");
				}
				else if("LPARCPUStatics".equals(componentName)) 
				{
					categoryVector.remove("CPU Entitlement Usage");
					categoryVector.remove("vCPU Ent Capacity");
				}
				else if("NetworkAdapter".equals(componentName)) 
				{
					categoryVector.remove("Fibre Channel Status");
				}
				categoryVector.remove(componentVsCategory.get(componentName));
			}
		}
	}

	private static void getLinuxCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector, int resourceID)
	{
		// Exactly one NTP variant is kept, chosen by whether the host supports chrony.
		if(HostResourceMonitor.isChronySupported(resourceID)) 
		{
			categoryVector.remove("NTP Status");
		}
		else 
		{
			categoryVector.remove("NTP Status-Chrony");
		}
		
		// On the first poll both network interface variants stay; afterwards only the one the host
		// supports remains.
		if(!HostNetworkInterfaceUtil.isFirstPoll((long) resourceID)) 
		{
			if(HostNetworkInterfaceUtil.isTextCommandExecutionAndParsingSupported((long) resourceID)) 
			{
				categoryVector.remove("Network Interface Linux Json");
			}
			else 
			{
				categoryVector.remove("Network Interface Linux Text");
			}
		}
		
		// A false flag for NetworkInterface or NTPStatus removes both of its variants, whichever
		// one survived above.
		for(Object componentName : dcComponents.keySet()) 
		{
			if(!(boolean)dcComponents.get(componentName)) 
			{
				if("NetworkInterface".equals(componentName)) 
				{
					categoryVector.remove("Network Interface Linux Text");
					categoryVector.remove("Network Interface Linux Json");
				}
				else if("NTPStatus".equals(componentName)) 
				{
					categoryVector.remove("NTP Status");
					categoryVector.remove("NTP Status-Chrony");
				}
				categoryVector.remove(componentVsCategory.get(componentName));
			}
		}
	}

	private static void getWindowsCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector, String osType) 
	{
		// The load balancer command is kept only for OS types listed in Constants.nlbServers.
		if(!Constants.nlbServers.contains(osType))
		{
			categoryVector.remove("Network Load Balancer");
		}
		// Paging Utilization is dropped for Windows NT and Windows 2000.
		if("Windows NT".equalsIgnoreCase(osType) || "Windows 2000".equalsIgnoreCase(osType)) 
		{
			categoryVector.remove(("Paging Utilization"));
		}
		for(Object componentName : dcComponents.keySet()) 
		{
			if(!(boolean)dcComponents.get(componentName)) 
			{
				// DiskIOStatics maps generically to "Disk IO Stats", which Windows does not use,
				// so its Windows command is removed by name.
				if("DiskIOStatics".equals(componentName)) 
				{
					categoryVector.remove("Win Physical Disk Stats");
				}
				categoryVector.remove(componentVsCategory.get(componentName));
			}
		}
	}

	/**
	 * Unlike DCComponents, a true flag in DCDisabledComponents means disabled; the util call must
	 * set that key, because keySet on a missing value throws NullPointerException.
	 */
	public static void checkAndDeleteOnDCDisabled(String resourceName, String osType, int resourceID, Properties configProps) 
	{
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
		DifferentialPollingUtil.getDisabledComponentStatusForServer(performanceResourceType, resourceID, configProps);
		
		Properties disabledDCComponents = (Properties) configProps.get("DCDisabledComponents");
		for(Object disabledComponent : disabledDCComponents.keySet()) 
		{
			// Unmapped component keys give a null MO type; only components whose flag is true and
			// whose type passes SecurityUtil.isValid are deleted.
			String childMOType = getMOTypeForComponent((String) disabledComponent);
			
			/**
			 * MO will be deleted if the component is disabled.
			 */
			if((boolean)disabledDCComponents.get(disabledComponent) && SecurityUtil.isValid(childMOType)) 
			{
				deleteOnDCDisabled(resourceID, osType, childMOType, resourceName);
				clearCaches(resourceID, childMOType);
			}
		}
	}

	private static void clearCaches(int resourceID, String childMOType) 
	{
		// Only the Disk IO Stats type has a cache to clear.
		if("Disk IO Stats".equals(childMOType)) 
		{
			HostResourceMonitor.clearDiskIODCTimeCache(resourceID);
		}
	}

	private static void deleteOnDCDisabled(int resourceID, String osType, String childMOType, String resourceName) 
	{
		// These five types also have collected rows deleted by attribute ID from their own table;
		// every type then has its child monitors deleted.
		switch(childMOType) 
		{
			case "Errpt":
			case "lPARCPUStat":
			case "NTP":
			case "Kernel Statistics":
			case "Memory Utilization Extended":
				
				// The NTP and Kernel Statistics attribute IDs depend on osType; e.g. NTP on
				// Windows yields an empty list.
				List<Integer> attributesList = getAttributeIDsForChildMO(childMOType, osType);
				String tableName = getTableNameForChildMO(childMOType);
				HostUtil.deleteComponent(attributesList, tableName, resourceID);
			break;
		}
		
		Vector<Long> childIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceID), childMOType);
		HostUtil.deleteComponentMO(childIDs, childMOType);
	}

	/**
	 * Maps a component key to its child MO type, rebuilding the map on every call; keys not listed
	 * return null.
	 */
	private static String getMOTypeForComponent(String disabledComponent) 
	{
		HashMap<String, String> childTypeMap = new HashMap<String, String>();
		
		childTypeMap.put("Errpt", "Errpt");
		childTypeMap.put("LPARCPUStatics", "lPARCPUStat");
		childTypeMap.put("NTPStatus", "NTP");
		childTypeMap.put("NetworkInterface", "NetInterface");
		childTypeMap.put("DiskIOStatics", "Disk IO Stats");
		childTypeMap.put("CPUCore", "CPU Core");
		childTypeMap.put("NetworkAdapter", "NetAdapter");
		childTypeMap.put("KernelStatistics", "Kernel Statistics");
		childTypeMap.put("Memory", "Memory Utilization Extended");
		
		return childTypeMap.getOrDefault(disabledComponent, null);
	}

	private static String getTableNameForChildMO(String childMOType) 
	{
		HashMap<String, String> tableNameMap = new HashMap<>();
		
		tableNameMap.put("Errpt", "AM_HOSTERRORLOGDATACOLLECTED");
		tableNameMap.put("lPARCPUStat", "AM_HOSTCPUENTITLEMENTDATACOLLECTED");
		tableNameMap.put("NTP", "AM_HOSTNTPDATACOLLECTED");
		tableNameMap.put("Kernel Statistics", "AM_HOSTKERNELDATACOLLECTED");
		tableNameMap.put("Memory Utilization Extended", "AM_HOSTMEMDATACOLLECTED_EXT");
		
		// Types without a table return an empty string, though deleteOnDCDisabled only calls this
		// for the five types that have one.
		return tableNameMap.getOrDefault(childMOType, "");
	}

	private static List<Integer> getAttributeIDsForChildMO(String childMOType, String osType) 
	{
		HashMap<String, List<Integer>> attributeMap = new HashMap<>();
		
		attributeMap.put("Errpt", Arrays.asList(638, 639, 640));
		attributeMap.put("lPARCPUStat", Arrays.asList(691, 692, 693, 694));
		attributeMap.put("Memory Utilization Extended", Arrays.asList(685, 724, 746, 747, 748, 749, 789, 790, 791, 792, 793, 794, 795, 796, 797));
		
		List<Integer> ntpAttributeIDs = new ArrayList<>();
		List<Integer> kernelAttributeIDs = new ArrayList<>();
		
		// Only AIX and Linux, compared case-insensitively, have NTP and kernel attribute IDs; any
		// other osType leaves both lists empty.
		if("AIX".equalsIgnoreCase(osType)) 
		{
			ntpAttributeIDs.addAll(Arrays.asList(662, 663));
			kernelAttributeIDs.addAll(Arrays.asList(650));
		}
		else if("Linux".equalsIgnoreCase(osType)) 
		{
			ntpAttributeIDs.addAll(Arrays.asList(687, 688, 689));
			kernelAttributeIDs.addAll(Arrays.asList(683, 684));
		}
		
		attributeMap.put("NTP", ntpAttributeIDs);
		attributeMap.put("Kernel Statistics", kernelAttributeIDs);
		
		// Types not in the map get a single -1 ID, so deleteComponent always receives a non-empty
		// list for unknown types.
		return attributeMap.getOrDefault(childMOType, Arrays.asList(-1));
	}
}
