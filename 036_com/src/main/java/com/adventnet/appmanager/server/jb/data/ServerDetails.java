/*
 * Describes an application server and its JVM and host environment as plain strings. setProperties
 * takes each recognised key out of the incoming Properties, keeps its value in a field, and passes
 * what is left to the superclass. getProperties copies every non-null field back under the same
 * key. Values are stored without parsing, so memory, thread and processor figures stay as the text
 * they arrived as. getKey builds the record's identity from the resource name, component name,
 * collection time and server name.
 */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.io.Serializable;
import java.util.Properties;

public class ServerDetails extends ApplnData implements Serializable{

	
	public String getWebServer() {
		// Returned as stored, and null throughout, since no code here assigns this field.
		return webServer;
	}

	public String getFreeMemory() {
		// The raw string from the FreeMemory key, or null if setProperties has not seen that key.
		return freeMemory;
	}

	public String getMaxMemory() {
		return maxMemory;
	}

	public String getTotalMemory() {
		return totalMemory;
	}

	public String getActiveThreadCount() {
		// The raw string from the ActiveThreadCount key. No numeric conversion is done, so callers
		// must parse it themselves.
		return activeThreadCount;
	}

	public String getJavaVMVersion() {
		return javaVMVersion;
	}

	public String getJavaVMName() {
		return javaVMName;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public String getoSName() {
		return oSName;
	}

	public String getoSVersion() {
		return oSVersion;
	}

	public String getoSArch() {
		return oSArch;
	}

	public String getAvailableProcessors() {
		// The raw string from the AvailableProcessors key, or null until that key is supplied.
		return availableProcessors;
	}

	/**
	 * Every field starts as null. getProperties emits a field only once it is non-null, so unset
	 * fields add no key.
	 */
	private String domainName = null;
	private String serverName = null;
	private String port = null;
	private String webServer = null;
	private String webServerType = null;
	private String freeMemory = null;
	private String maxMemory = null;
	private String totalMemory = null;
	private String activeThreadCount = null;
	private String javaVMVersion = null;
	private String javaVMName = null;
	private String hostAddress = null;
	private String javaVersion = null;
	private String oSName = null;
	private String oSVersion = null;
	private String oSArch = null;
	private String availableProcessors = null;
	private String hostName = null;
	private String serverVersion = null;
	private String buildID = null;
	private String buildDate = null;
	private String version = null;
	private String versionName = null;
	private String startDate = null;
	
	public String getKey() {
		// Tab-joins the resource name, component name, collection time and server name. For
		// example, r1, c1, 5 and s1 give "r1\tc1\t5\ts1", and a null part appears as the text
		// "null".
		return new StringBuffer().append(getResourceName()).append("\t").append(getComponentName()).append("\t").append(getCollectionTime()).append("\t").append(getServerName()).toString();
	}

	
	
	@Override
    public String getKeyName() {
		return getResourceName();
	}

	/**
	 * Filled either by setResourceName or by the resourceName key in setProperties, whichever runs
	 * last.
	 */
	private String resourceName = null;

	/**
	 * To set resource name
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	/**
	 * To get resource name
	 */
	public String getResourceName() {
		return this.resourceName;
	}

	
	
	public String getDomainName() {
		return domainName;
	}

	public String getServerName() {
		// serverName is never assigned here, so this returns null as declared, and getKey's last
		// part follows from it.
		return serverName;
	}

	public String getPort() {
		// Holds the value of the NAMINGSERVICEPORT key, kept as text.
		return port;
	}

	public String getWebServerType() {
		return webServerType;
	}

	
	public String getHostName() {
		return hostName;
	}

	
	public String getServerVersion() {
		return serverVersion;
	}

	

	@Override
	public void setProperties(Properties props) {
		String temp = null;
		Integer intObj = null;
		Long longObj = null;

		// Keys are removed rather than read, so the caller's Properties loses them. Each key is
		// checked by exact, case-sensitive name.
		if ((temp = (String) props.remove("resourceName")) != null) {
			this.resourceName = temp;
		}

		if ((temp = (String) props.remove("DOMAINNAME")) != null) {
			this.domainName = temp;
		}

		// The NAMINGSERVICEPORT key is stored in the port field, and getProperties writes it back
		// under the same key.
		if ((temp = (String) props.remove("NAMINGSERVICEPORT")) != null) {
			this.port = temp;
		}

		if ((temp = (String) props.remove("WEBSERVERTYPE")) != null) {
			this.webServerType = temp;
		}


		if ((temp = (String) props.remove("FreeMemory")) != null) {
			this.freeMemory = temp;
		}

		if ((temp = (String) props.remove("MaxMemory")) != null) {
			this.maxMemory = temp;
		}

		if ((temp = (String) props.remove("TotalMemory")) != null) {
			this.totalMemory = temp;
		}

		if ((temp = (String) props.remove("ActiveThreadCount")) != null) {
			this.activeThreadCount = temp;
		}

		if ((temp = (String) props.remove("JavaVMVersion")) != null) {
			this.javaVMVersion = temp;
		}

		if ((temp = (String) props.remove("JavaVMName")) != null) {
			this.javaVMName = temp;
		}

		if ((temp = (String) props.remove("HostAddress")) != null) {
			this.hostAddress = temp;
		}

		if ((temp = (String) props.remove("JavaVersion")) != null) {
			this.javaVersion = temp;
		}

		if ((temp = (String) props.remove("OSName")) != null) {
			this.oSName = temp;
		}

		if ((temp = (String) props.remove("OSVersion")) != null) {
			this.oSVersion = temp;
		}

		if ((temp = (String) props.remove("OSArch")) != null) {
			this.oSArch = temp;
		}

		if ((temp = (String) props.remove("AvailableProcessors")) != null) {
			this.availableProcessors = temp;
		}

		if ((temp = (String) props.remove("HostName")) != null) {
			this.hostName = temp;
		}
		if ((temp = (String) props.remove("BuildID")) != null) {
			this.buildID = temp;
		}
		if ((temp = (String) props.remove("BuildDate")) != null) {
			this.buildDate = temp;
		}
		if ((temp = (String) props.remove("Version")) != null) {
			this.version = temp;
		}
		
		if ((temp = (String) props.remove("VersionName")) != null) {
			this.versionName = temp;
		}
		
		if ((temp = (String) props.remove("StartDate")) != null) {
			this.startDate = temp;
		}
		
		// TimeZone and Country go into fields declared near the end of the class. Those fields are
		// not exposed through getters here.
		if ((temp = (String) props.remove("TimeZone")) != null) {
			this.timezone = temp;
		}
		
		if ((temp = (String) props.remove("Country")) != null) {
			this.country = temp;
		}
		// Called last, so the superclass receives only the keys not consumed above.
		super.setProperties(props);
	}

	
	
	@Override
	public Properties getProperties() {
		// Field values are put after the superclass's entries, so a recognised key here replaces
		// any same-named superclass value.
		Properties props = super.getProperties();

		if ((this.resourceName != null)) {
			// resourceName is written twice with the same value, so the result is one entry.
			props.setProperty("resourceName", this.resourceName);
		}

		if ((this.resourceName != null)) {
			props.put("resourceName", this.resourceName);
		}

		if ((this.domainName != null)) {
			// Null fields are skipped because a Properties object rejects null values with an
			// exception.
			props.put("DOMAINNAME", this.domainName) ;
		}

		if ((this.port != null)) {
			props.put("NAMINGSERVICEPORT",this.port);
		}

		if ((this.webServerType != null)) {
			props.put("WEBSERVERTYPE", this.webServerType);
		}

		if ((this.freeMemory != null)) {
			props.put("FreeMemory", this.freeMemory);
		}

		if ((this.maxMemory != null)) {
			props.put("MaxMemory", this.maxMemory);
		}

		if ((this.totalMemory != null)) {
			props.put("TotalMemory", this.totalMemory);
		}

		if ((this.activeThreadCount != null)) {
			props.put("ActiveThreadCount", this.activeThreadCount);
		}

		if ((this.javaVMVersion != null)) {
			props.put("JavaVMVersion", this.javaVMVersion);
		}

		if ((this.javaVMName != null)) {
			props.put("JavaVMName", this.javaVMName);
		}

		if ((this.hostAddress != null)) {
			props.put("HostAddress", this.hostAddress);
		}

		if ((this.javaVersion != null)) {
			props.put("JavaVersion", this.javaVersion);
		}

		if ((this.oSName != null)) {
			props.put("OSName", this.oSName);
		}

		if ((this.oSVersion != null)) {
			props.put("OSVersion", this.oSVersion);
		}

		if ((this.oSArch != null)) {
			props.put("OSArch", this.oSArch);
		}

		if ((this.availableProcessors != null)) {
			props.put("AvailableProcessors", this.availableProcessors);
		}

		if ((this.hostName != null)) {
			props.put("HostName", this.hostName);
		}

		if ((this.buildID != null)) {
			props.put("BuildID",this.buildID);
		}
		if ((this.buildDate != null)) {
			props.put("BuildDate", this.buildDate);
		}
		if ((this.version != null)) {
			props.put("Version",this.version);
		}
		
		if ((this.versionName != null)) {
			props.put("VersionName",this.versionName);
		}
		
		if ((this.startDate != null)) {
			props.put("StartDate",this.startDate);
		}
		
		if ((this.timezone != null)) {
			props.put("TimeZone", this.timezone);
		}
		
		if ((this.country != null)) {
			props.put("Country", this.country);
		}
		
		return props;
	}

	
	/**
	 * Filled only from the TimeZone and Country keys in setProperties, and emitted by
	 * getProperties when non-null.
	 */
	private String timezone = null;
	private String country = null;
	
	public String toString() {
		// Prints the merged property set, so only fields that have values show up.
		return this.getProperties().toString();
	}

}
