/*
 * Keeps two static in-memory caches: data-collection setting values per monitored resource, and a
 * registry of which setting keys each monitor type offers for each metric type. The registry is
 * filled once by the static block when the class loads; the value cache is filled and cleared at
 * run time by the insert and delete methods. Every value read and write builds its key through
 * constructCachePrimaryKey, so all of them agree on one entry per resource id and type. The
 * recursive getters look in the resource's own entry first and then in its monitor type template's
 * entry. Most public methods catch any exception, log it through AMLog.debug and print the stack
 * trace, then return null or do nothing instead of throwing.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MonitorDCSettingsCacheHandler {
	
	/**
	 * Outer key is the "resourceId_resourceType" string from constructCachePrimaryKey; the inner
	 * map holds settings key to value for that one resource.
	 */
	private static HashMap<String, HashMap<String, String>> monitorDcSettings = new HashMap<String, HashMap<String, String>>();
	/**
	 * Outer key is the monitor type name, inner key the metric type, value the ordered list of
	 * setting keys; written only by updateMonitorDCSettingsCache.
	 */
	private static HashMap<String, HashMap<String, List<String>>> monitorDcSettingsMapping = new HashMap<String, HashMap<String, List<String>>>();
	
	static {
		// Runs once at class load, so the registry is complete before any caller reads it. Monitor
		// type strings such as "FreeBSD / OpenBSD" must match exactly what callers pass to
		// getMonitorDCSettingsMapping, or the lookup returns null.
		updateMonitorDCSettingsCache("AIX", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("AIX", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("AIX", "DiskIOStatics", "DiskIOStatics_Delete","DiskIOStatics_Delete_Count");
		updateMonitorDCSettingsCache("AIX", "Errpt", "Errpt_Ignore");
		updateMonitorDCSettingsCache("AIX", "NetworkAdapter", "NetworkAdapter_Delete", "NetworkAdapter_Delete_Count");
		updateMonitorDCSettingsCache("AIX", "NetworkInterface", "NetworkInterface_Delete", "NetworkInterface_Delete_Count", "NetworkInterface_Ignore");
		updateMonitorDCSettingsCache("AIX", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("AIX", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart", "ErrorAlert_NetworkAdapter_Removed", "ErrorAlert_NetworkInterface_Removed");

		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart");

		updateMonitorDCSettingsCache("HP-UX / Tru64", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("HP-UX / Tru64", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("HP-UX / Tru64", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("HP-UX / Tru64", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart");

		updateMonitorDCSettingsCache("Linux", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("Linux", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("Linux", "DiskIOStatics", "DiskIOStatics_Delete","DiskIOStatics_Delete_Count");
		// Linux, Novell and Windows register the same fifteen Hardware keys in the same order.
		updateMonitorDCSettingsCache("Linux", "Hardware", "Hardware_Delete","Hardware_Delete_Count", "Hardware_Temperature", "Hardware_PowerSupply", "Hardware_Fan", "Hardware_Cpu", "Hardware_Disk", "Hardware_Array", "Hardware_Chassis", "Hardware_Memory_Device", "Hardware_Voltage", "Hardware_Battery", "Hardware_Critical_Severity", "Hardware_Warning_Severity", "Hardware_Clear_Severity");
		updateMonitorDCSettingsCache("Linux", "Memory", "Memory_Cache");
		updateMonitorDCSettingsCache("Linux", "NetworkInterface", "NetworkInterface_Delete", "NetworkInterface_Delete_Count", "NetworkInterface_Ignore");
		updateMonitorDCSettingsCache("Linux", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("Linux", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart", "ErrorAlert_NetworkInterface_Removed");

		updateMonitorDCSettingsCache("Mac OS", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("Mac OS", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("Mac OS", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("Mac OS", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart");

		updateMonitorDCSettingsCache("Novell", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("Novell", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("Novell", "Hardware", "Hardware_Delete","Hardware_Delete_Count", "Hardware_Temperature", "Hardware_PowerSupply", "Hardware_Fan", "Hardware_Cpu", "Hardware_Disk", "Hardware_Array", "Hardware_Chassis", "Hardware_Memory_Device", "Hardware_Voltage", "Hardware_Battery", "Hardware_Critical_Severity", "Hardware_Warning_Severity", "Hardware_Clear_Severity");
		updateMonitorDCSettingsCache("Novell", "NetworkInterface", "NetworkInterface_Delete", "NetworkInterface_Delete_Count", "NetworkInterface_Ignore");
		updateMonitorDCSettingsCache("Novell", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("Novell", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart", "ErrorAlert_NetworkInterface_Removed");

		updateMonitorDCSettingsCache("Sun Solaris", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("Sun Solaris", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "DiskIOStatics", "DiskIOStatics_Delete","DiskIOStatics_Delete_Count");
		updateMonitorDCSettingsCache("Sun Solaris", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll");
		updateMonitorDCSettingsCache("Sun Solaris", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart");

		updateMonitorDCSettingsCache("Windows", "CPUCore", "CPUCore_Delete","CPUCore_Delete_Count");
		// Windows Disk adds two keys after the three shared by the other monitor types.
		updateMonitorDCSettingsCache("Windows", "Disk", "Disk_Delete", "Disk_Delete_Count", "Disk_Ignore", "Disk_Volume_Mount", "Disk_Network_Drives");
		updateMonitorDCSettingsCache("Windows", "DiskIOStatics", "DiskIOStatics_Delete","DiskIOStatics_Delete_Count");
		updateMonitorDCSettingsCache("Windows", "Hardware", "Hardware_Delete","Hardware_Delete_Count", "Hardware_Temperature", "Hardware_PowerSupply", "Hardware_Fan", "Hardware_Cpu", "Hardware_Disk", "Hardware_Array", "Hardware_Chassis", "Hardware_Memory_Device", "Hardware_Voltage", "Hardware_Battery", "Hardware_Critical_Severity", "Hardware_Warning_Severity", "Hardware_Clear_Severity");
		updateMonitorDCSettingsCache("Windows", "NetworkAdapter", "NetworkAdapter_Delete","NetworkAdapter_Delete_Count");
		updateMonitorDCSettingsCache("Windows", "NetworkInterface", "NetworkInterface_Delete", "NetworkInterface_Delete_Count", "NetworkInterface_Ignore");
		// Windows is the only monitor type here whose ProcessService list has a fourth key.
		updateMonitorDCSettingsCache("Windows", "ProcessService", "ProcessService_Process_Down_Status_Behavior", "ProcessService_Process_Instance", "ProcessService_Process_ListAll", "ProcessService_Service_Down_Status_Behavior");
		// Windows has the longest ErrorAlert list, seven keys; most other types have two or three.
		updateMonitorDCSettingsCache("Windows", "ErrorAlert", "ErrorAlert_Disk_Removed", "ErrorAlert_Server_Restart", "ErrorAlert_NetworkInterface_Removed", "ErrorAlert_NetworkAdapter_Removed", "ErrorAlert_Process_Restart", "ErrorAlert_Scheduled_Task_Removed", "ErrorAlert_Scheduled_Task_Status");

	}
	
	/**
	 * Creates the resource's inner map on its first setting, then overwrites any earlier value for
	 * the same key. For example, resource 10001 of type "Linux" stores under "10001_Linux".
	 */
	public static void insertOrUpdateMonitorDCSettingsCache(Long resourceId, String resourceType, String settingsKey, String settingsValue) {
		
		try {
			
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			
			HashMap<String, String> dcSettngs = monitorDcSettings.computeIfAbsent(primaryKey,k->new HashMap<String,String>());
			dcSettngs.put(settingsKey, settingsValue);
			
		} catch(Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: insertOrUpdateMonitorDCSettingsCache() :: Error while inserting the monitor dc settings details in cache manager. "
					+ "Resource Id: "+resourceId+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the resource has no entry, when the key is absent, or when the stored
	 * value is itself null, so callers cannot tell these cases apart.
	 */
	public static String getMonitorDCSettingsCache(final Long resourceId, final String resourceType,final String settingsKey) {
		
		try {
			
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			
			if(!monitorDcSettings.containsKey(primaryKey)) {
				return null;
			}
			
			HashMap<String, String> dcSettngs = monitorDcSettings.get(primaryKey);
			if(!dcSettngs.containsKey(settingsKey)) {
				return null;
			}

			return dcSettngs.get(settingsKey);
			 
		} catch(Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettings() :: Error while fetching the monitor dc settings details in cache manager. "
					+ "Resource Id: "+resourceId+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Resolves the template id from the resource type through DBQueryUtil on every call, then
	 * delegates to the four-argument overload.
	 */
	public static String getRecursiveMonitorDCSettingsCache(final Long resourceId, final String resourceType,final String settingsKey) {
		return getRecursiveMonitorDCSettingsCache(resourceId, resourceType, DBQueryUtil.getMonitorTypeTemplateId(resourceType), settingsKey);
	}
	
	/**
	 * Looks up at most two entries: the resource's own, then the template's.
	 */
	public static String getRecursiveMonitorDCSettingsCache(final Long resourceId, final String resourceType,final Long monitorTypeTemplateId,final String settingsKey) {
		
		String settingsValue = null;
		try {
			
			settingsValue = getMonitorDCSettingsCache(resourceId, resourceType,settingsKey);
			// Only a value that passes SecurityUtil.isValid is returned here; any other value
			// leads to the template lookup.
			if(SecurityUtil.isValid(settingsValue)) {
				return settingsValue;
			}
			
			if(resourceId == monitorTypeTemplateId) {
				return null;
			}
			
			// Fall back to the monitor type template's settings
			return getRecursiveMonitorDCSettingsCache(monitorTypeTemplateId, resourceType, monitorTypeTemplateId, settingsKey);
			
		} catch(Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: getRecursiveMonitorDCSettingsCache() :: Error while get monitor dc setting key value in AM_MONITOR_DC_SETTINGS table cache. "
					+ "Resource Id: "+resourceId+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Removes the resource's whole inner map, so every setting of that resource is gone in one
	 * step.
	 */
	public static void deleteMonitorDCSettingsCache(Long resourceId, String resourceType) {
		
		try {
			
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			monitorDcSettings.remove(primaryKey);
			
		} catch(Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettingsCache() :: Error while deleting the monitor dc settings details in cache manager. "
					+ "Resource Id: "+resourceId+" :: resourceType: "+resourceType+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes one key only; the inner map stays in place even if it becomes empty. Does nothing if
	 * the resource has no entry.
	 */
	public static void deleteMonitorDCSettingsCache(Long resourceId, String resourceType, String settingsKey) {
		
		try {
			
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			
			if(monitorDcSettings.containsKey(primaryKey)) {
				HashMap<String, String> dcSettngs = monitorDcSettings.get(primaryKey);
				dcSettngs.remove(settingsKey);
			}
			
		} catch(Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettingsCache() :: Error while deleting the monitor dc settings details in cache manager. "
					+ "Resource Id: "+resourceId+" :: resourceType: "+resourceType+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Joins the id and type with an underscore, e.g. 10001 and "Windows" give "10001_Windows"; a
	 * null id gives "null_Windows" by string concatenation.
	 */
	public static String constructCachePrimaryKey(Long resourceId, String resourceType) {
		return resourceId+"_"+resourceType;
	}
	
	/**
	 * Copies the varargs into a new ArrayList so the stored list is independent of the argument
	 * array. A second call for the same monitor type and metric type replaces the earlier list.
	 */
	private static void updateMonitorDCSettingsCache(String monitorType, String metricType, String ...availablesettings) {
		HashMap<String, List<String>> settingsMapping =  monitorDcSettingsMapping.computeIfAbsent(monitorType,k->new HashMap<String, List<String>>());
		ArrayList<String> settingsList = new ArrayList<String>();
		settingsList.addAll(Arrays.asList(availablesettings));
		settingsMapping.put(metricType, settingsList);
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it change the
	 * registry. Null means the monitor type or the metric type was never registered.
	 */
	public static List<String> getMonitorDCSettingsMapping(String monitorType, String metricType) {
		
		if(monitorDcSettingsMapping.containsKey(monitorType)) {
			HashMap<String, List<String>> settingsMapping = monitorDcSettingsMapping.get(monitorType);
			if(settingsMapping.containsKey(metricType)) {
				return settingsMapping.get(metricType);
			}
		}
		return null;
	}
	
	/**
	 * Reads settings for the monitor type template itself, not for a single resource, by passing
	 * the template id as the resource id to MonitorDCSettingsUtil.
	 */
	public static String getCLISettingsFromMonitorDCSettingsCache(String resourceType, String settingsKey) {
		
		Long resourceId = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
		try {
			return MonitorDCSettingsUtil.getMonitorDCSettings(resourceId, resourceType,settingsKey);
		} catch(Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettings() :: Error while fetching the monitor dc settings details in cache manager. "
					+ "Resource Id: "+resourceId+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return null;
	}
}
