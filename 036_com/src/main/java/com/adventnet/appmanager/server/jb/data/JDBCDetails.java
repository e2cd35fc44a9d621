package com.adventnet.appmanager.server.jb.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.io.Serializable;
import java.util.Properties;

public class JDBCDetails extends AMApplnData implements Serializable {

	@Override
    public String getKey() {
		// Tab-joined resource name, component name, collection time and NAME. Throws
		// NullPointerException until setProperties has run, because ApplicationProps is still
		// null.
		return new StringBuffer().append(getResourceName()).append("\t").append(getComponentName()).append("\t").append(getCollectionTime()).append("\t").append(ApplicationProps.getProperty("NAME")).toString();
	}
	
	@Override
    public String getKeyName() {
		return getResourceName();
	}

	@Override
    public int getID() {
    	try {
    		// A missing or non-numeric value, or any failure in getProperties, is printed and
    		// gives -1.
    		return Integer.parseInt(this.getProperties().getProperty("ID"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return -1;
    }
	
	private String resourceName = null;
	
	/**
	 * To set resource name
	 */	
	public void setResourceName(String resourceName){
		this.resourceName = resourceName ;
	}	
	
	/**
	 *   To get resource name
	 */	
	public String getResourceName(){
		return this.resourceName ;
	}
	Properties ApplicationProps = null;
	public void setProperties(Properties props) {
		// The clone is taken before the superclass sees props, so later changes to props leave
		// this copy intact.
		ApplicationProps=(Properties)props.clone();
		super.setProperties(props);	
	}

	public Properties getProperties() {
		Properties props =  super.getProperties();
		props.putAll(ApplicationProps);
		return props;
	}	
	public String toString() {
		return this.getProperties().toString();
	}

}
