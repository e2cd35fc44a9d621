/*
 * Holds one resource's report data as a tree node: free-form properties kept in insertion order, a
 * DataMatrix of statistic values, and child nodes keyed by their resource id. Statistics added
 * through addStat are always stored under this node's own resource id.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportNode {
	private final long resourceId;

	private final Map<String, Object> properties;

	private final DataMatrix attributeData;

	private final Map<Long, ReportNode> childData;

	public ReportNode(long resourceId) {
		this.resourceId = resourceId;
		this.properties = new LinkedHashMap<>();
		this.attributeData = new DataMatrix();
		this.childData = new LinkedHashMap<>();
	}

	public long getResourceId() {
		return resourceId;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public DataMatrix getAttributeData() {
		return attributeData;
	}

	public Map<Long, ReportNode> getChildData() {
		return childData;
	}

	public void addStat(String attribute, String period, String statName, double value) {
		attributeData.put(resourceId, attribute, statName, period, value);
	}

	/**
	 * A child whose resource id is already present replaces the earlier child, but the
	 * LinkedHashMap keeps the position where that id was first added.
	 */
	public void addChild(ReportNode child) {
		childData.put(child.getResourceId(), child);
	}

	@Override
	public String toString() {
		return "ReportNode{" +
				"resourceId=" + resourceId +
				", properties=" + properties +
				", attributeData size=" + attributeData +
				", childData size=" + childData +
				'}';
	}
}
