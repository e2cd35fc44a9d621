/*
 * Holds one application's settings, with each map keyed by a category (component) name: category
 * properties, MBean parameter lists, parameter-name mappings and thresholds, plus a server lookup
 * object. The setters fill the maps, and the helper getters read single keys from a category's
 * properties. A category must be stored with setCategoryProps before those helpers are called;
 * otherwise the lookup returns null and dereferencing it throws.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**Class which holds the data from the Application Configuration XML file
 *This is further modified to get the MBeanServerLookUp object which should
 * contain the Server connection attributes
 */  
public class ApplicationConfig{
	private String applicationName;
	private HashMap componentDetails;
	private HashMap mbeanParams;
	private HashMap paramsMapping;
	private HashMap paramsThreshold;
	
	private MBeanServerLookUp lookupObject;

	public ApplicationConfig(String name)
	{
		applicationName =  name;
		componentDetails = new HashMap();
		mbeanParams = new HashMap();
		paramsMapping = new HashMap();
		paramsThreshold = new HashMap();
	}
	
	public void setLookUpObject(MBeanServerLookUp obj)
	{
		lookupObject =  obj;
	}
	
	public MBeanServerLookUp getLookUpObject()
	{
		return lookupObject;
	}

	public void setCategoryProps(String name , Properties props)
	{
		componentDetails.put(name,props);
	}
	
	public Properties getCategoryProps(String compName)
	{
		return (Properties)componentDetails.get(compName);
	}
	
	public void setMBeanParams(String name, ArrayList params)
	{
		mbeanParams.put(name,params);
	}
	
	public ArrayList getMBeanParams(String compName)
	{
		return (ArrayList)mbeanParams.get(compName);
	}

	public void setParamMapping(String name , Properties props)
	{
		paramsMapping.put(name,props);
	}
	
	public Properties getParamMapping(String compName)
	{
		return (Properties)paramsMapping.get(compName);
	}

	public void setParamThreshold(String name, Properties props)
	{
		paramsThreshold.put(name,props);	
	}
	
	public Properties getParamThreshold(String compName)
	{
		return (Properties)paramsThreshold.get(compName);
	}

	public ArrayList getMapNamesForParams(String compName, ArrayList params)
	{
		Properties props = getParamMapping(compName);
		int len = params.size();
		ArrayList mapNames = new ArrayList();
		for(int i=0; i<len; i++)
		{
			// Each parameter is translated through the category's mapping, and any parameter
			// without an entry is dropped. The result can therefore be shorter than the input, and
			// the surviving names keep their order. With no mapping stored for the category, props
			// is null and the call throws.
			Object name = (Object)props.get(params.get(i));
			if(name!=null)
			{
				mapNames.add(name);
			}
		}
		return mapNames;
	}
	
	public String getMethodNameForCategory(String compName)
	{
		Properties props = getCategoryProps(compName);
		String name = props.getProperty("METHODNAME");
		return name;	
	}
	
	public String getObjectNameForCategory(String categoryName)
	{
		Properties props = getCategoryProps(categoryName);
		String name = props.getProperty("OBJECTNAME");
		return name;
	}
	
	public String getInvokeTypeForCategory(String compName)
	{
		Properties props = getCategoryProps(compName);
		String name = props.getProperty("INVOKETYPE");
		return name;	
	}
	
	public Object getDataObjectForCategory(String compName)
	{
		Properties props = getCategoryProps(compName);
		String className = props.getProperty("DATA-OBJECT");
		Object obj=null;
		try
		{
			// Builds a new instance of the class named under DATA-OBJECT through its no-argument
			// constructor. A missing name, an unknown class or a failing constructor is printed
			// and gives null.
			obj = Class.forName(className).newInstance();
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return obj;
	}
	
	public ArrayList getCategoryNamesAsArrayList()
	{
		// Only categories stored through setCategoryProps appear, in the HashMap's unspecified
		// iteration order.
		Set categories = componentDetails.keySet();
		ArrayList toReturn = new ArrayList();
		Iterator iterator = categories.iterator();
		while(iterator.hasNext())
		{
			toReturn.add(iterator.next());
		}
		return toReturn;
	}
}
