/*
 * Holds a managed object's descriptive fields and a lazily created map from group id to a list of
 * group ids, which addGroupInfo fills and the two lookups read.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class ManagedObject
{
	protected String displayName;
	protected String type;
	protected long creationTime;
	protected long parentMoId;
	protected String monitorName;
	protected Map<Long, ArrayList<Long>> groupInfo;

	public void addGroupInfo(final Long groupId, final ArrayList<Long> childGroups)
	{
		if (groupInfo == null)
		{
			// Created on first add, so groupInfo stays null until then.
			groupInfo = new LinkedHashMap<>();
		}
		groupInfo.put(groupId, childGroups);
	}

	public long getSubGroupId(final long groupId)
	{
		if (groupInfo != null && groupInfo.get(groupId) != null)
		{
			final ArrayList<Long> childGroups = groupInfo.get(groupId);
			if (childGroups.size() > 1)
			{
				// Returns the second entry; a list with fewer than two entries gives -1.
				return childGroups.get(1);
			}
		}
		return -1;
	}
	
	public Set<Long> getAllGroupIDs() {
		if(groupInfo == null) {
			// Returns null, not an empty set, when addGroupInfo was never called.
			return null;
		}
		final HashSet<Long> groupIds = new HashSet<>();
		for(final Long groupID : groupInfo.keySet()) {
			groupIds.add(groupID);
			if(groupInfo.get(groupID) != null) {
				groupIds.addAll(groupInfo.get(groupID));
			}			
		}		
		return groupIds;
	}

}
