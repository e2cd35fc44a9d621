package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * One poll's values of one EJB deployment of a WebLogic server (its beans in use, idle, cached and its transactions), as the collector read them; "id" is the id of the object the
 * values belong to.
 */
public class WLSEJBData extends AMApplnData {
	private Properties prop = new Properties();

	public WLSEJBData() {
		super();
	}

	public int getID() {
		String id = prop.getProperty("id");
		return id == null ? -1 : Integer.parseInt(id.trim());
	}

	public String getKey() {
		return getID() + "\t" + getCollectionTime();
	}

	public String getKeyName() {
		return getKey();
	}

	public Properties getProperties() {
		Properties props = super.getProperties();
		props.putAll(prop);
		return props;
	}

	public void setProperties(Properties props) {
		prop = props;
		super.setProperties(props);
	}
}
