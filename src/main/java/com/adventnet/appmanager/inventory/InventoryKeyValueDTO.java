package com.adventnet.appmanager.inventory;

/**
 * One extra detail (key and value) of a monitor in the inventory report.
 */
public class InventoryKeyValueDTO {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
