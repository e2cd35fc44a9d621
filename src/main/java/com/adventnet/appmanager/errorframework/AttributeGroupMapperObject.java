package com.adventnet.appmanager.errorframework;

/**
 * One attribute of an attribute group: the attributes that a data collection mode of a resource
 * type collects together and whose errors are stored per group.
 */
public class AttributeGroupMapperObject {

	private final long groupId;
	private final long attributeId;
	private final String resourceType;
	private final String mode;

	public AttributeGroupMapperObject(long groupId, long attributeId, String resourceType, String mode) {
		this.groupId = groupId;
		this.attributeId = attributeId;
		this.resourceType = resourceType;
		this.mode = mode;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getAttributeId() {
		return attributeId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getMode() {
		return mode;
	}
}
