/*
 * Wraps one sample's values in a Properties bag, with a key made of the "ID" entry and the
 * collection time, split by a tab.
 */
package com.adventnet.appmanager.server.websphere.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WASTransactionData extends AMApplnData{
	private Properties prop=null;
	public WASTransactionData() {
		super();
		
	}
	
	/**
	 * Returns -1 when properties are null or lack "ID"; an ID that is not numeric throws
	 * NumberFormatException.
	 */
	public int getID(){
		if (prop!=null){
			if (prop.containsKey("ID"))
				return Integer.parseInt((String)prop.get("ID"));
		}
		return -1;
	}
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
