/*
 * Turns a map from entity template to property names into a vSphere PropertyFilterSpec for one
 * property-collector call. Each template that addTemplate recognizes switches on one entity type
 * and stores its property paths, and the enable methods can flip those switches afterwards.
 * constructPropFilterSpec then emits one PropertySpec per switched-on type and a single ObjectSpec
 * that starts at the reference given to setObjectRef, with the traversal tree from
 * constructTraversalSpec. setObjectRef must be called before building the filter, since the start
 * object is otherwise null.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TraversalSpecBuilder
{

	/**
	 * Switches read by both construct methods; addTemplate sets them when their template is
	 * present, and the enable methods can override them.
	 */
	boolean enableVM = false;
	boolean enableHostSystem = false;
	boolean enableDatastore = false;
	boolean enableRPool = false;
	boolean enableCluster = false;
	
	/**
	 * Raw map from template name to a List of property path strings; keys other than the five
	 * names addTemplate checks are ignored.
	 */
	Map templateProps = new HashMap();
	// Params
	
	String[] vmProps = null;
	/**
	 * Path arrays handed as-is to PropertySpec.setPathSet; each stays null until its template has
	 * been added.
	 */
	String[] hostProps = null;
	
	String[] datastoreProps = null;
	String[] rpProps = null;
	String[] clusterProps = null;
	
	/**
	 * Start object of the collection; constructPropFilterSpec casts it to ManagedObjectReference,
	 * so any other type fails there.
	 */
	Object getObject = null;	//MOR
	
	public TraversalSpecBuilder(boolean getInventory)
	{
		this.templateProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
		init();
	}

	public TraversalSpecBuilder(Map templateProps)
	{
		this.templateProps = templateProps;
		init();
	}
	
	private void init()
	{
		// Registers every key at construction time, so later changes to the map take effect only
		// through a further addTemplate call.
		Iterator items = templateProps.keySet().iterator();
		while (items.hasNext())
		{
			String templateName = (String)items.next();
			this.addTemplate(templateName);
		}
	}
	
	public void addTemplate(String template)
	{
		if(template == null)
		{
			return;
		}
		
		// The template must be a key whose value is a List of String; toArray gives the
		// PropertySpec its own fixed path array.
		List propsList = (List)templateProps.get(template);
		String[] propsArr = (String[])propsList.toArray(new String[propsList.size()]);
		
		if(template.equals("VirtualMachine"))
		{
			this.enableVM = true;
			this.vmProps = propsArr;
		}
		
		else if(template.equals("HostSystem"))
		{
			this.enableHostSystem = true;
			this.hostProps = propsArr;
		}
		
		else if (template.equals("Datastore"))
		{
			this.enableDatastore = true;
			this.datastoreProps = propsArr;
		}
		
		else if(template.equals("ResourcePool"))
		{
			this.enableRPool = true;
			this.rpProps = propsArr;
		}
		
		else if(template.equals("Cluster"))
		{
			// The Cluster template is sent to the server as type ClusterComputeResource.
			this.enableCluster = true;
			this.clusterProps = propsArr;
		}
	}
	
	public void setObjectRef(Object obj)
	{
		this.getObject = obj;
	}
	
	public void enableVM(boolean enable)
	{
		this.enableVM = enable;
	}
	
	public void enableHostSystem(boolean enable)
	{
		this.enableHostSystem = enable;
	}
	
	public void enableDatastore(boolean enable)
	{
		this.enableDatastore = enable;
	}
	
	public void enableRPool(boolean enable)
	{
		this.enableRPool = enable;
	}
	
	public void enableCluster(boolean enable)
	{
		this.enableCluster = enable;
	}
	
	public PropertyFilterSpec constructPropFilterSpec()
	{
		// One PropertySpec per enabled type, in a fixed order; with nothing enabled the filter has
		// an empty property set.
		List propSpecList = new ArrayList(4);
		PropertySpec propSpec;
		
		if(enableVM)
		{
			propSpec = new PropertySpec();
			propSpec.setType("VirtualMachine");
			propSpec.setPathSet(vmProps);
			propSpecList.add(propSpec);
		}
		
		if(enableHostSystem)
		{
			propSpec = new PropertySpec();
			propSpec.setType("HostSystem");
			propSpec.setPathSet(hostProps);
			propSpecList.add(propSpec);
		}
		
		if(enableDatastore)
		{
			propSpec = new PropertySpec();
			propSpec.setType("Datastore");
			propSpec.setPathSet(datastoreProps);
			propSpecList.add(propSpec);
		}
		
		if(enableRPool)
		{
			propSpec = new PropertySpec();
			propSpec.setType("ResourcePool");
			propSpec.setPathSet(rpProps);
			propSpecList.add(propSpec);
		}
		
		if(enableCluster)
		{
			propSpec = new PropertySpec();
			propSpec.setType("ClusterComputeResource");
			propSpec.setPathSet(clusterProps);
			propSpecList.add(propSpec);
		}
		
		PropertySpec[] propSpecArr = (PropertySpec[])propSpecList.toArray(new PropertySpec[propSpecList.size()]);
					
		ObjectSpec objSpec = new ObjectSpec();
		objSpec.setObj((ManagedObjectReference)getObject);
		// The walk starts at getObject, and the traversal tree decides which descendants are
		// visited and matched against the property specs.
		objSpec.setSelectSet(new SelectionSpec[]{constructTraversalSpec()});
		
		ObjectSpec[] objSpecArr = new ObjectSpec[] {objSpec};
		
		PropertyFilterSpec propFilterSpec = new PropertyFilterSpec();
		propFilterSpec.setPropSet(propSpecArr);
		propFilterSpec.setObjectSet(objSpecArr);
		
		return propFilterSpec;
	}
		
	
	public TraversalSpec constructTraversalSpec()
	{
		List traversalSpecList = new ArrayList(10);
		// folderToChild is the only spec returned; all others hang under its select set, and
		// SelectionSpecs naming folderToChild or rpTorp point back to those named specs, which
		// makes the walk recursive.
		TraversalSpec folderToChild = new TraversalSpec();
		folderToChild.name = "folderToChild";
		folderToChild.type = "Folder";
		folderToChild.path = "childEntity";
		SelectionSpec f2c2 = new SelectionSpec();
		f2c2.setName("folderToChild");
		// This self-reference lets nested folders be walked in turn.
		traversalSpecList.add(f2c2);
		
		
		if(enableVM)
		{
			TraversalSpec dcToVM = new TraversalSpec();
			dcToVM.type = "Datacenter";
			dcToVM.path = "vmFolder";
			SelectionSpec f2c1 = new SelectionSpec();
			f2c1.setName("folderToChild");
			dcToVM.setSelectSet(new SelectionSpec[] {f2c1});
		
			traversalSpecList.add(dcToVM);
		}
		
		// Hosts, clusters and resource pools all sit under the datacenter's hostFolder, so any of
		// them needs this branch; crToHost has no select set, so the walk stops at a compute
		// resource's hosts.
		if(enableHostSystem || enableCluster || enableRPool)
		{
			TraversalSpec dcToHost = new TraversalSpec();
			dcToHost.type = "Datacenter";
			dcToHost.path = "hostFolder";
			SelectionSpec f2C = new SelectionSpec();
			f2C.setName("folderToChild");
			dcToHost.setSelectSet(new SelectionSpec[] {f2C});
			
			TraversalSpec crToHost = new TraversalSpec();
			crToHost.type = "ComputeResource";
			crToHost.path = "host";
			
			TraversalSpec dcToVM = new TraversalSpec();
			dcToVM.type = "Datacenter";
			dcToVM.path = "vmFolder";
			SelectionSpec f2c1 = new SelectionSpec();
			f2c1.setName("folderToChild");
			dcToVM.setSelectSet(new SelectionSpec[] {f2c1});
			
			traversalSpecList.add(dcToHost);
			traversalSpecList.add(crToHost);
		}
		
		if(enableDatastore)
		{
			TraversalSpec dcTods = new TraversalSpec();
			dcTods.type = "Datacenter";
			dcTods.path = "datastore";
		
			
			SelectionSpec dsMorArr[] =new SelectionSpec[1];
			dsMorArr[0] = new SelectionSpec();

			SelectionSpec folderToChild1 = dsMorArr[0];
			folderToChild1.setName("folderToChild");
			dcTods.setSelectSet(dsMorArr);
			traversalSpecList.add(dcTods);
		}
		
		
		// rpTorp names itself so nested pools are followed to any depth; ccToRPool and crToRPool
		// enter that recursion from clusters and compute resources.
		if(enableRPool)
		{
			TraversalSpec rpTorp = new TraversalSpec();
			rpTorp.setName("rpTorp");
			rpTorp.type = "ResourcePool";
			rpTorp.path = "resourcePool";
						
			
			SelectionSpec tempRP = new SelectionSpec();
			tempRP.setName("rpTorp");
			rpTorp.setSelectSet(new SelectionSpec[] { tempRP });

			TraversalSpec ccToRPool = new TraversalSpec();
			ccToRPool.type = "ClusterComputeResource";
			ccToRPool.path = "resourcePool";
			
			SelectionSpec tempRP1 = new SelectionSpec();
			tempRP1.setName("rpTorp");
			ccToRPool.setSelectSet(new SelectionSpec[] { tempRP1 });
			

			TraversalSpec crToRPool = new TraversalSpec();
			crToRPool.type = "ComputeResource";
			crToRPool.path = "resourcePool";
			

			SelectionSpec tempRP2 = new SelectionSpec();
			tempRP2.setName("rpTorp");
			crToRPool.setSelectSet(new SelectionSpec[] { tempRP2 });
			
			traversalSpecList.add(rpTorp);
			traversalSpecList.add(ccToRPool);
			traversalSpecList.add(crToRPool);
		}
		
		// With only VM enabled the select set holds the self-reference and dcToVM, 2 entries; with
		// all five types enabled it holds 1 + 1 + 2 + 1 + 3 = 8.
		int noOfTraversals = traversalSpecList.size();
		SelectionSpec[] selectionSpecArr = (SelectionSpec[])traversalSpecList.toArray(new SelectionSpec[noOfTraversals]);
		
		folderToChild.setSelectSet(selectionSpecArr);
		
		return folderToChild;
	}
}
