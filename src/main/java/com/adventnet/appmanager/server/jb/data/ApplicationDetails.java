package com.adventnet.appmanager.server.jb.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.io.Serializable;
import java.util.Properties;

/**
 * The details of one J2EE application deployed in a JBoss server, as the JBoss data collector MBean read them (NAME and the keys of the
 * component's object name).
 */
public class ApplicationDetails extends AMApplnData implements Serializable {
	private String resourceName = null;
	private Properties applicationProps = new Properties();

	public String getKey() {
		return new StringBuffer().append(getResourceName()).append("\t").append(getComponentName()).append("\t").append(getCollectionTime()).append("\t").append(applicationProps.getProperty("NAME")).toString();
	}

	public String getKeyName() {
		return getResourceName();
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setProperties(Properties props) {
		applicationProps = (Properties) props.clone();
		super.setProperties(props);
	}

	public Properties getProperties() {
		Properties props = super.getProperties();
		props.putAll(applicationProps);
		return props;
	}

	public String toString() {
		return getProperties().toString();
	}
}
