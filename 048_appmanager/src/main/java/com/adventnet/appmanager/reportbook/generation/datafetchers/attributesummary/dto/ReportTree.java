/*
 * Indexes ReportNode objects by resource id and links them into a forest. getOrCreateNode
 * guarantees one node per id, and attachNode either records a node as a root or adds it under an
 * existing parent, so a parent must exist before its children are attached.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportTree {


	private final Map<Long, ReportNode> nodes;

	private final List<ReportNode> roots;

	public ReportTree() {
		this.nodes = new LinkedHashMap<>();
		this.roots = new ArrayList<>();
	}


	public ReportNode getOrCreateNode(long resourceId) {
		ReportNode node = nodes.get(resourceId);
		if (node == null) {
			node = new ReportNode(resourceId);
			nodes.put(resourceId, node);
		}
		return node;
	}


	/**
	 * A null parentId makes the child a root, added once. Attaching under a parent does not remove
	 * the child from the roots list, and the same node may sit under several parents.
	 */
	public void attachNode(Long parentId, long childId) {
		ReportNode child = getOrCreateNode(childId);

		if (parentId == null) {
			if (!roots.contains(child)) {
				roots.add(child);
			}
		} else {
			ReportNode parent = nodes.get(parentId);
			if (parent == null) {
				throw new IllegalArgumentException("Cannot attach: parentId not found: " + parentId);
			}
			parent.getChildData().put(childId, child);
		}
	}


	public ReportNode getNode(long resourceId) {
		return nodes.get(resourceId);
	}


	public List<ReportNode> getRoots() {
		return Collections.unmodifiableList(roots);
	}

	@Override
	public String toString() {
		return "ReportTree{" +
				"roots=" + roots +
				", nodes=" + nodes +
				'}';
	}
}
