/*
 * Carries one sample's id, current free heap and current heap size as typed fields, each starting
 * at -1. It folds these into the parent's Properties as strings and reads them back out, so the
 * framework can pass the sample around as a Properties bag.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

public class WLSJVMData extends AMApplnData{
	private int id = -1;
	private long heapFreeCurrent = -1;
	private long heapSizeCurrent = -1;

	public WLSJVMData() {
		super();
	}
	
	
	/**
	 * For id 3 the key is "3", a tab, then the collection time; getKeyName builds the same string.
	 */
	public String getKey(){
		return new StringBuffer().append(id).append('\t').append(getCollectionTime()).toString();
		
	}
	public String getKeyName(){
		return new StringBuffer().append(id).append('\t').append(getCollectionTime()).toString();
		
	}
	public int getID(){
		return id;
	}

	public Properties getProperties() {
		// The three fields are written over whatever the parent returns, replacing any entries
		// with the same names.
		Properties props = super.getProperties();
		props.setProperty("HeapFreeCurrent", String.valueOf(heapFreeCurrent));
		props.setProperty("HeapSizeCurrent", String.valueOf(heapSizeCurrent));
		props.setProperty("id",String.valueOf(id));
		return props;
	}

	/**
	 * Each known key is removed from the caller's map before the rest is passed to the parent, so
	 * the parent never sees them. A key that is absent leaves its field unchanged.
	 */
	public void setProperties(Properties props) {
		String temp = null;
		if((temp = (String)props.remove("HeapFreeCurrent"))!=null)
		
			this.heapFreeCurrent = Long.parseLong(temp);
		
		if((temp = (String)props.remove("HeapSizeCurrent"))!=null)
		
			this.heapSizeCurrent = Long.parseLong(temp);

		if((temp = (String)props.remove("id"))!=null)
			this.id = Integer.parseInt(temp);
		super.setProperties(props);
	}

	

}
