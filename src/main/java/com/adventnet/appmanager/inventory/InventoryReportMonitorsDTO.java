/*
 * Has getters only, so its fields are set directly by the JSON reader.
 */
package com.adventnet.appmanager.inventory;

/**
 * One monitor row of the inventory report (the JSON fields by the column keys).
 */
public class InventoryReportMonitorsDTO {

	/**
	 * A primitive, so a missing resourceid reads as 0, while missing text fields stay null.
	 */
	private long resourceid;
	private String displayname;
	private String type;
	private String host;
	private String ipaddress;
	private String version;
	private String os;
	private String status;

	public long getResourceid() {
		return resourceid;
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public String getVersion() {
		return version;
	}

	public String getOs() {
		return os;
	}

	public String getStatus() {
		return status;
	}
}
