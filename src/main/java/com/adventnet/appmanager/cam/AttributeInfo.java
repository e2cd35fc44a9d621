package com.adventnet.appmanager.cam;

/**
 * An attribute of a custom (JMX/SNMP) monitor: id, name, type (AM_CAM attribute type), display
 * type and how thresholds are applied to it.
 */
public class AttributeInfo {

	private final int id;
	private final String name;
	private final int type;
	private final int dispType;
	private final int thresholdHandlingType;

	public AttributeInfo(int id, String name, int type, int dispType, int thresholdHandlingType) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.dispType = dispType;
		this.thresholdHandlingType = thresholdHandlingType;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getDispType() {
		return dispType;
	}

	public int getThresholdHandlingType() {
		return thresholdHandlingType;
	}

	@Override
	public String toString() {
		return "AttributeInfo[" + id + "," + name + ",type=" + type + ",dispType=" + dispType + ",threshold=" + thresholdHandlingType + "]";
	}
}
