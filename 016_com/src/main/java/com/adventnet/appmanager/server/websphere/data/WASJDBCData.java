/*
 * Wraps one collected sample in a Properties bag; the "ID" entry and the collection time make up
 * its key.
 */
package com.adventnet.appmanager.server.websphere.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WASJDBCData extends AMApplnData{
	private	Properties prop=null;
	public WASJDBCData() {
		super();
		
	}
	
	/**
	 * Unset properties or no "ID" entry yield -1; an ID that is not a number throws.
	 */
	public int getID(){
		if (prop!=null){
			if (prop.containsKey("ID"))
				return Integer.parseInt((String)prop.get("ID"));
		}
		return -1;
	}
	/**
	 * getKeyName returns the same string: the id, a tab, then the collection time.
	 */
	public String getKey(){
		
		return getID()+"\t"+this.getCollectionTime();
		
	}
	public String getKeyName(){
		
		return getID()+"\t"+this.getCollectionTime();
		
	}

	public Properties getProperties() {
		return prop;
	}

	public void setProperties(Properties prop) {
		this.prop=prop;
		
	}

}
