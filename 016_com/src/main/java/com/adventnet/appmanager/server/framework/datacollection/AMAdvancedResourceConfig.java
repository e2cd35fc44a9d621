/*
 * Holds per-resource collection settings on top of CollectData: a map from category name to its
 * parameters, threshold properties, a data-collection-started flag, a resource id and a host name.
 * getProperties and setProperties flatten these into one Properties bag and read them back, using
 * the DCSTARTED, RESOURCEID and HOST keys. createCategoryConfigurations turns each category entry
 * into a ComponentConfig, taking method name, invoke type and object name from the
 * ApplicationConfig that AMDataCollectionHandler holds for this resource type.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMAdvancedResourceConfig extends CollectData
{
	private Properties categoryParamMapping = null;
	private Properties thresholdMapping = null;
	private Hashtable categoryConfiguration = null;
	private String objectName = null;
	private int dcStarted;
	private int resourceID;
	public AMAdvancedResourceConfig()
	{
		this.categoryParamMapping = new Properties();
		this.categoryConfiguration = new Hashtable();
	}
	
	public String getObjectName()
	{
		return this.objectName;
	}
	
	public void setObjectName(String args)
	{
		this.objectName = args;
	}
	
	public void setDcStarted(int started)
	{
		this.dcStarted = started;
	}
	
	public int getDcStarted()
	{
		return this.dcStarted;
	}

	public void setResourceID(int id)
	{
		this.resourceID = id;
	}
	
	public int getResourceID()
	{
		return this.resourceID;
	}
	
	public void setThresholdProps(Properties props)
	{
		this.thresholdMapping = props;
	}
	
	public Properties getThresholdProps()
	{
		return this.thresholdMapping;
	}
	
	public String getParamsForCategoryName(String categoryName)
	{
		return categoryParamMapping.getProperty(categoryName);
	}
	
	public void setParamsForCategoryName(String categoryName, String categoryParams )
	{
		categoryParamMapping.setProperty(categoryName, categoryParams);
	}
	private String hostname = "";
	
	public void setHostName(String hostName)
	{
		this.hostname = hostName;
	}
	
	public String getHostName()
	{
		return this.hostname;
	}
	/**
	 * Builds one ComponentConfig per key of the category map and stores it under that key in the
	 * table returned by getComponentConfigs; entries added before a lookup finds no
	 * ApplicationConfig are kept, and the remaining keys are not processed.
	 */
	public void createCategoryConfigurations()
	{
		Enumeration enumer = this.categoryParamMapping.keys();
		String name = null;
		Properties params = null;
		while(enumer.hasMoreElements())
		{
			name = (String)enumer.nextElement();
			params = (Properties)categoryParamMapping.get(name);
			ComponentConfig obj = new ComponentConfig();
			obj.setComponentName(name);
			obj.setMBeanParams(params);
			String applicationName = this.getResourceType();
			ApplicationConfig appConfig = AMDataCollectionHandler.getInstance().getApplicationConfig(applicationName);
			if(appConfig == null) //if configuration for this application is not there then no other attributes can be added to this component config
			{
				return;
			}
			String methodName = appConfig.getMethodNameForCategory(name);
			obj.setMethodName(methodName);
			String invokeType = appConfig.getInvokeTypeForCategory(name);
			obj.setInvokeType(invokeType);
			String agentObjectName = appConfig.getObjectNameForCategory(name);
			obj.setObjectName(agentObjectName);
			categoryConfiguration.put(name, obj);
			
		}	
	}
	/**
	 * Splits on commas; StringTokenizer drops empty tokens, so "a,,b" gives [a, b].
	 */
	private final ArrayList getParamsInArrayList(String params)
	{
		StringTokenizer st = new StringTokenizer(params,",");
		ArrayList resultParams = new ArrayList();
		while(st.hasMoreTokens())
		{
			resultParams.add(st.nextToken());
		}
		return resultParams;
	}
	
	/**
	 * Same splitting as getParamsInArrayList, but on tab characters.
	 */
	private final ArrayList parseCategoryInfo(String params)
	{
		StringTokenizer st = new StringTokenizer(params,"\t");
		ArrayList resultParams = new ArrayList();
		while(st.hasMoreTokens())
		{
			resultParams.add(st.nextToken());
		}
		return resultParams;
	}
	/**
	 * Adds every category entry and the two int fields, written as decimal strings, to the
	 * properties from CollectData; this method adds no HOST key.
	 */
	public Properties getProperties()
	{
		Properties props = super.getProperties();
		props.putAll(this.categoryParamMapping);
		props.setProperty("DCSTARTED", dcStarted + "");
		props.setProperty("RESOURCEID", resourceID + "");
		return props ;
	}
	
	/**
	 * Consumes DCSTARTED, RESOURCEID and HOST by removing them from the given object, which then
	 * becomes the category map itself, so any other keys still present count as categories; a
	 * non-numeric DCSTARTED or RESOURCEID throws NumberFormatException.
	 */
	public void setProperties(Properties props)
	{
		super.setProperties(props);
		String s = null;
		if((s = (String)props.remove("DCSTARTED")) != null)
		{
			this.dcStarted = Integer.parseInt(s);
		}
		if((s = (String)props.remove("RESOURCEID")) != null)
		{
			this.resourceID = Integer.parseInt(s);
		}
		if((s = (String)props.remove("HOST")) != null)
		{
			this.setHostName(s);
		}
		this.categoryParamMapping = props;
	}
	
	/**
	 * Resource name and component name joined by a tab, e.g. "db1" and "Memory" give
	 * "db1\tMemory".
	 */
	public String getKey()
	{
		return getResourceName() + "\t" + getComponentName();
	}
	
	public Hashtable getComponentConfigs()
	{
		return this.categoryConfiguration;
	}
}
