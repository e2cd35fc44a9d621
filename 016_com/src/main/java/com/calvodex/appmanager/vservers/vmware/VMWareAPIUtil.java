/*
 * Static helpers that fetch service-level references (root folder, performance manager, property
 * collector) for a monitored device through the VMWareSessionHandler singleton, and run name-based
 * lookups with the property collector. getMORByName ties them together: it builds a filter with
 * TraversalSpecBuilder rooted at the device's root folder, retrieves properties in one call and
 * keeps only the objects whose names the caller asked for. The helpers that catch exceptions print
 * them and return null, false or an empty map instead of throwing.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMWareAPIUtil
{
	public static boolean isESXHost(String deviceName)
	{
		String apiType = null;
		
		apiType ="content.about.apiType";
				
		return true;
	}
	
	public static ManagedObjectReference getRootFolderRef(String deviceName)
	{
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		// The session's port is requested before the service content is read; the returned port is
		// not kept here.
		sessionMgr.getVimService(deviceName);
		
		ManagedObjectReference rootFolderRef = null;

		
		try
		{
			ServiceContent sc = sessionMgr.getServiceContent(deviceName);
			// Stays null when the service content cannot be read, so callers must handle a null
			// root.
			rootFolderRef = sc.getRootFolder();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return rootFolderRef;
	}
	
	
	/**
	 * On a vCenter session the traversal starts at its ESX host named resourceName; when the
	 * vCenter has no host of that name (or the lookup fails) it starts at the root folder.
	 */
	public static ManagedObjectReference getRootFolderRef(String deviceName, String resourceName)
	{
		ManagedObjectReference rootFolderRef = getRootFolderRef(deviceName);
		try
		{
			ServerConnection sc = VMWareSessionHandler.getInstance().getServerConnection(deviceName);
			// Searches the whole inventory below the root folder for a HostSystem with exactly
			// this name.
			ManagedEntity host = new InventoryNavigator(sc.getServiceInstance().getRootFolder()).searchManagedEntity("HostSystem", resourceName);
			if(host != null)
			{
				return host.getMOR();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rootFolderRef;
	}

	/**
	 * @return true when the device's session is on a vCenter server (API type "VirtualCenter"),
	 * false for an ESX host or when its service content cannot be read
	 */
	public static boolean isVCAPI(String deviceName)
	{
		try
		{
			ServiceContent sc = VMWareSessionHandler.getInstance().getServiceContent(deviceName);
			return sc != null && "VirtualCenter".equals(sc.getAbout().getApiType());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The resource name of a virtual machine: its BIOS UUID, which clones can share, joined with
	 * its vCenter instance UUID, e.g. "4211a3b2-..._5011c4d3-...".
	 */
	public static String getVMResourceName(String uuid, String instanceUUID)
	{
		return uuid + "_" + instanceUUID;
	}

	public static ManagedObjectReference getPerfMgr(String deviceName)
	{
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		sessionMgr.getVimService(deviceName);
		
		ManagedObjectReference perfMgr = null;
		
		try
		{
			ServiceContent sc = sessionMgr.getServiceContent(deviceName);
			// Reads the perfManager field of the service content; null when the content cannot be
			// read.
			perfMgr = sc.perfManager;
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return perfMgr;
	}
	
	
	public static ManagedObjectReference getPropCollectorRef(String deviceName)
	{
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		sessionMgr.getVimService(deviceName);
		
		ManagedObjectReference pCollector = null;
		
		try
		{
			ServiceContent sc = sessionMgr.getServiceContent(deviceName);
			pCollector = sc.getPropertyCollector();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return pCollector;
	}
	
	private static ManagedObjectReference getRootFolderRef(VimPortType service)
	{
		return null;
	}
	
	
	private PropertyFilterSpec createPropertyCollectorSpec(Map templateProps, Object[] rootObject)
	{
		templateProps.keySet().iterator();
	
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(templateProps);
		PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
	
		return pfSpec;
	}

	public static ManagedObjectReference getPropCollectorRef(VimPortType vimService)
	{
		ManagedObjectReference pCollector = null;
		
		try
		{
			// Unlike the device-name overload, this asks the given port directly for the service
			// content of the service instance reference.
			ServiceContent sic = vimService.retrieveServiceContent(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
			pCollector = sic.getPropertyCollector();
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		System.out.println(" print pCollector >> " + pCollector);
		
		return pCollector;
	}
	
	
	public static Map getMORByName(String deviceName, List entityNames, Map entityProps)
	{
		Map result = new HashMap(10);
		
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		VimPortType vimService = sessionMgr.getVimService(deviceName);
		
		
		// entityProps has the template-to-properties shape TraversalSpecBuilder expects, so it
		// picks both the entity types walked and the properties returned.
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(entityProps);
		tSpecBuilder.setObjectRef(getRootFolderRef(deviceName));
		
		PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
		
		ManagedObjectReference propCollectorRef = getPropCollectorRef(deviceName);
		
		ObjectContent[] oc = null;
		
		try
		{
			// Retrieving the data objects that match the PropertyFilterSpec.
			oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[] {pfSpec});
		}

		catch(Exception e)
		{
        	e.printStackTrace();
		}
	
		// oc is null when the retrieval threw, and the result is then an empty map.
		if (oc != null)
		{
			int ocSize = oc.length;
			for (int i = 0; i < ocSize; i++)
			{
				ManagedObjectReference mor = oc[i].obj;
				Object propSet[] = oc[i].getPropSet();
				
				
				int len = propSet.length;
				String objectType = oc[i].getObj().getType();
				
				Map objectProps = new HashMap(30);
				// Keys carry the lowercased managed type, e.g. a VirtualMachine's
				// runtime.powerState is stored as virtualmachine.runtime.powerState and a
				// cluster's name as clustercomputeresource.name.
				String entityName = objectType.toLowerCase() + ".";  
				String morName = "";
				
				for (int j = 0; j < len; j++)
				{
					String propName = oc[i].propSet[j].name;
					Object val = oc[i].propSet[j].val;
					String propNameWithType = entityName + propName;
					objectProps.put(propNameWithType, val);
					
					if(propName.equals("name"))
					{
						morName = (String)val;	
					}
				}
				
				// Only requested names are kept, each with its reference under the key mor; when
				// two objects share a name, the later one in oc replaces the earlier.
				if(morName != null && entityNames.contains(morName))
				{
					objectProps.put("mor", mor);
					result.put(morName, objectProps);
				}
			}
		}
		
		return result;
	}
	
	private static String[] getVMProps()
	{
		String[] vmProps = new String[4];
		vmProps[0] = "name";				//vm name
		vmProps[1] = "runtime.powerState";	//vm powerState
		vmProps[2] = "runtime.host";		//Mor for host
		vmProps[3] = "guest.net";			//MAC address
		
		return vmProps;
	}
	
	private static String[] getHostProps()
	{
		String[] props = new String[3];
		props[0] = "name";					//entity name
		props[1] = "runtime.powerState";	//host powerState
		props[2] = "summary.host";			//Mor for host
				
		return props;
	}

	/**
	 * Pairs a managed type name with the property paths to collect for it, the same pairing
	 * TraversalSpecBuilder makes for each enabled type.
	 */
	private static PropertySpec createPropertySpec(String deviceType, String[] deviceProps)
	{
		PropertySpec propSpec = new PropertySpec();
		propSpec.setType(deviceType);
		propSpec.setPathSet(deviceProps);
		
		return propSpec;
	}
}
