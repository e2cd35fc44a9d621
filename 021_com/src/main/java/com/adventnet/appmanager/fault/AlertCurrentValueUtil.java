package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MOGraphCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <h3>Usage:</h3> Resolves the violated child attributes of the given parent
 * entities down to their leaf attributes, see
 * {@link #getViolatedChildAttributes(List)}, and the current values of those
 * leaf attributes, see {@link #resolveCurrentValues(List)}.
 */
public class AlertCurrentValueUtil {

	// Max children levels traversed from the actionable root
	private static int getMaxRcaDepth() {

		// Example: 3 sub-group levels give 5, and the loop at depth <= 5 visits six levels.
		return Constants.getSubGroupLevels() + 2;
	}

	public static Map<String, List<long[]>> getViolatedChildAttributes(final List<long[]> parentEntities) {

		// Keys are parent "resourceID_attributeID". Values are leaves {resource, attribute, owner,
		// parent}. Parents with no leaf are left out, and null or empty input gives an empty map.
		Map<String, List<long[]>> toReturn = new HashMap<String, List<long[]>>();

		// Validate mandatory inputs
		if ((parentEntities == null) || (parentEntities.isEmpty())) {

			return toReturn;
		}

		// Read children of the inputs
		Map<String, List<long[]>> allChildren = readChildAttributes(parentEntities);

		// No children then nothing to do
		if (allChildren.isEmpty()) {

			return toReturn;
		}

		// Find the children attributes that have alerts
		Set<String> childEntities = new HashSet<String>();
		for (List<long[]> children : allChildren.values()) {

			for (long[] child : children) {

				// The "resourceID_attributeID" form matches Alert.ENTITY and the AM_RCAMAPPER
				// keys.
				childEntities.add(child[0] + "_" + child[1]);
			}
		}

		Map<String, Long> violated = filterViolatedEntities(childEntities);

		// Nothing violated then nothing to do
		if (violated.isEmpty()) {

			return toReturn;
		}

		// Keep only the violated attributes, preserving the order of the RCA
		// message (AM_RCAMAPPER order, with the optional RCA sort applied)
		for (Map.Entry<String, List<long[]>> entry : allChildren.entrySet()) {

			List<long[]> ordered = orderToMatchRCAMessage(entry.getValue(), violated);

			// Expand the violated children down to the leaf attributes,
			// traversing the levels up to the configured depth
			List<long[]> leaves = new ArrayList<long[]>();
			// The parent's resource ID is the owner of children not on a monitor. A malformed key
			// gives -1.
			long alertSource = parseResourceId(entry.getKey());

			leaves.addAll(expandToLeafAttributes(ordered, alertSource));

			// Return only if there is at least 1 violated attribute
			if (leaves.isEmpty() == false) {

				toReturn.put(entry.getKey(), leaves);
			}
		}

		return toReturn;
	}

	/**
	 * Per-thread map of resource ID to {display name, bracket label, "1" or "0" monitor flag}. It
	 * lives as long as the thread unless clearResourceInfoCache is called.
	 */
	private static final ThreadLocal<Map<Long, String[]>> RESOURCE_INFO_CACHE = new ThreadLocal<Map<Long, String[]>>() {

		@Override
		protected Map<Long, String[]> initialValue() {

			return new HashMap<Long, String[]>();
		}
	};

	// ----------------------------- Batch Processing ---------------------------
	// Max entries per batched query
	private static final int MAX_BATCH_SIZE = 500;

	/**
	 * Caches the names and the monitor labels of all the given resources, so that
	 * the resource listing of the entire affected resource group is fetched in
	 * batches. Every following resource being formatted is then answered from the
	 * cache and no per resource DB query is made.
	 */
	public static void loadResourceInfo(final Set<Long> resourceIds) {

		// This replaces the thread's map rather than merging into it, so earlier entries are
		// dropped.
		RESOURCE_INFO_CACHE.set(new HashMap<Long, String[]>(readResourceInfo(resourceIds)));
	}

	public static void clearResourceInfoCache() {

		RESOURCE_INFO_CACHE.remove();
	}

	/**
	 * Reads the names and the monitor labels of the given resources in batches,
	 * from AM_Secondary_ManagedObject for the second level supported resources and
	 * from AM_ManagedObject for all the others. Only read-only access is present.
	 */
	private static Map<Long, String[]> readResourceInfo(final Set<Long> resourceIds) {

		Map<Long, String[]> toReturn = new HashMap<Long, String[]>();

		if ((resourceIds == null) || (resourceIds.isEmpty())) {

			return toReturn;
		}

		List<Long> primaryIds = new ArrayList<Long>();
		List<Long> secondaryIds = new ArrayList<Long>();

		for (Long id : resourceIds) {

			if (AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(id)) {

				secondaryIds.add(id);
			}
			else {

				primaryIds.add(id);
			}
		}

		readResourceInfoFromTable(primaryIds, "AM_ManagedObject", toReturn);
		readResourceInfoFromTable(secondaryIds, "AM_Secondary_ManagedObject", toReturn);

		return toReturn;
	}

	private static void readResourceInfoFromTable(final List<Long> ids, final String table, final Map<Long, String[]> toReturn) {

		// subList views, e.g. 1200 IDs are read as 500, 500 and 200.
		for (int start = 0; start < ids.size(); start += MAX_BATCH_SIZE) {

			List<Long> batch = ids.subList(start, Math.min(start + MAX_BATCH_SIZE, ids.size()));

			ResultSet rs = null;
			PreparedStatement ps = null;
			try {

				String query = "SELECT mo.RESOURCEID, mo.DISPLAYNAME, mo.TYPE, rt.DISPLAYNAME AS TYPENAME" + " FROM " + table + " mo LEFT JOIN AM_ManagedResourceType rt ON rt.RESOURCETYPE = mo.TYPE" + " WHERE mo.RESOURCEID" + DBQueryUtil.getInPreparedStmt(batch.size());

				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < batch.size(); i++) {

					ps.setLong(i + 1, batch.get(i));
				}
				rs = AMConnectionPool.executeQuery(ps);

				while (rs.next()) {

					// A failing row is skipped and the rest are still read. A failing batch is
					// logged and the next batch still runs, leaving its IDs absent.
					try {

						String moType = rs.getString("TYPE");
						// The LEFT JOIN still returns resources without a resource type row, and
						// those are treated as groups.
						boolean isMonitor = (rs.getString("TYPENAME") != null);
						toReturn.put(rs.getLong("RESOURCEID"), new String[] { rs.getString("DISPLAYNAME"), getBracketLabel(moType, isMonitor), isMonitor ? "1" : "0" });
					}
					catch (Exception rowEx) {

						AMLog.debug("AlertCurrentValueUtil :: readResourceInfoFromTable() :: " + "Exception while reading a row" + " :: ErrorMessage: " + rowEx.getMessage());
					}
				}
			}
			catch (Exception ex) {

				AMLog.debug("AlertCurrentValueUtil :: readResourceInfoFromTable() :: " + "Exception while reading resource details from " + table + " :: ErrorMessage: " + ex.getMessage());
			}
			finally {

				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}

	/**
	 * The monitor label for a monitor; for a group, the group type with any _ROW
	 * suffix stripped and reduced to the segment after the last underscore (such
	 * as CHILD_APM_Agent -> Agent).
	 */
	private static String getBracketLabel(final String moType, final boolean isMonitor) {

		if ((moType == null) || (moType.isEmpty())) {

			return "";
		}

		if (isMonitor) {

			return moType;
		}

		// Examples: "CHILD_APM_Agent_ROW" becomes "Agent", "AGENT" stays "AGENT", and "ABC_" stays
		// "ABC_".
		String label = moType;
		if (label.endsWith("_ROW")) {

			label = label.substring(0, label.length() - 4);
		}

		// the segment after the last underscore; if there is none, use the full
		// label rather than an empty string
		int lastSeparator = label.lastIndexOf('_');

		// A trailing underscore would leave an empty segment, so the whole label is used instead.
		return ((lastSeparator < 0) || (lastSeparator >= (label.length() - 1))) ? label : label.substring(lastSeparator + 1);
	}

	/**
	 * Returns the name and the monitor label of the given resource from the
	 * batch preloaded cache. When the caller did not preload, the value is read on
	 * demand and cached for the current thread.
	 */
	private static String[] getResourceInfo(final long resourceId) {

		Map<Long, String[]> cache = RESOURCE_INFO_CACHE.get();

		String[] info = cache.get(resourceId);
		// A resource not found by the read is not cached, so every later call for it queries again
		// and gets null.
		if (info == null) {

			Set<Long> single = new HashSet<Long>();
			single.add(resourceId);

			Map<Long, String[]> loaded = readResourceInfo(single);
			cache.putAll(loaded);

			info = loaded.get(resourceId);
		}

		return info;
	}

	/**
	 * Batch loads the resource information of any resources missing from the cache,
	 * so that formatting a resource group resolves with one batched read rather
	 * than one query per resource.
	 */
	private static void ensureResourceInfoLoaded(final Set<Long> resourceIds) {

		Map<Long, String[]> cache = RESOURCE_INFO_CACHE.get();

		// Only IDs absent from the cache are read. IDs the read does not find stay absent and are
		// read again on the next call.
		Set<Long> missing = new HashSet<Long>();
		for (Long id : resourceIds) {

			if (!cache.containsKey(id)) {

				missing.add(id);
			}
		}

		if (!missing.isEmpty()) {

			cache.putAll(readResourceInfo(missing));
		}
	}

	public static String getResourceName(long resourceId) {

		String[] info = getResourceInfo(resourceId);

		return (info == null) ? null : info[0];
	}

	public static String getResourceLabel(long resourceId) {

		String[] info = getResourceInfo(resourceId);

		return (info == null) ? "" : info[1];
	}

	/**
	 * Formats the names of the monitor groups the resource directly belongs to,
	 * comma separated, or "-" when there is none. The direct group mapping is
	 * read from the in-memory topology graph; only monitor groups are listed.
	 */
	public static String getDirectMonitorGroupNames(long resourceId) {

		try {

			MOGraphCache cache = MOGraphCache.getInstance();

			// removeIf works on this copy, not on the set returned by the graph.
			Set<Long> groupIds = new HashSet<Long>(cache.getDirectParentGroupIds(resourceId));

			// only monitor groups are listed
			groupIds.removeIf(id -> cache.getGroup(id) == null);

			if (groupIds.isEmpty()) {

				return "-";
			}

			// batch resolve the names of the groups missing from the cache
			ensureResourceInfoLoaded(groupIds);

			StringBuilder names = new StringBuilder();
			// HashSet order, so the order of the names is not fixed.
			for (Long groupId : groupIds) {

				String name = getResourceName(groupId);
				if ((name == null) || (name.isEmpty())) {

					continue;
				}
				if (names.length() > 0) {

					names.append(",");
				}
				names.append(name);
			}

			return (names.length() == 0) ? "-" : names.toString();
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: getDirectMonitorGroupNames() :: " + "Unable to resolve monitor groups for resource " + resourceId + " :: ErrorMessage: " + ex.getMessage());
		}

		return "-";
	}

	/**
	 * Whether the resource is a monitor or a group, from the in-memory
	 * topology graph.
	 */
	public static boolean isMonitorResource(final long resourceId) {

		return (MOGraphCache.getInstance().getMonitor(resourceId) != null);
	}

	private static long parseResourceId(String entity) {

		if (entity == null) {

			return -1;
		}

		// Examples: "123_456" gives 123, while "_5", "abc_1", "123" and null give -1.
		int separator = entity.indexOf('_');
		if (separator <= 0) {

			return -1;
		}

		try {

			return Long.parseLong(entity.substring(0, separator));
		}
		catch (NumberFormatException nfe) {

			return -1;
		}
	}

	// ------------------------- Rolled Up Attribute Identification ------------------------
	// Single source of truth for rolled up attributes, which are expanded into
	// their contributing children
	private static boolean isRolledUpAttribute(int attributeId) {

		// Attributes 18 and 17 are always rolled up
		if ((attributeId == 18) || (attributeId == 17)) {

			return true;
		}

		// Second and third level Health and Availability attributes
		if ((AttributesGlobalCache.isSecondLevelAttributeHealthAndAvailability(attributeId)) || (AttributesGlobalCache.isThirdLevelAttributeHealthAndAvailability(attributeId))) {

			return true;
		}

		// Attribute types 1 and 2 are rolled up, any other known type is not
		try {

			int attributeType = AttributesGlobalCache.getAttributeType(attributeId);
			if ((attributeType == 1) || (attributeType == 2)) {

				return true;
			}

			// A type of -1 is unknown and falls through, as does an exception, to the Health or
			// Availability ID check.
			if (attributeType != -1) {

				return false;
			}
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: isRolledUpAttribute() :: " + "Unable to read the type of attribute " + attributeId + " :: ErrorMessage: " + ex.getMessage());
		}

		// The type is unknown - a Health or Availability attribute ID is treated
		// as rolled up
		String id = Integer.toString(attributeId);

		return FaultUtil.isHealthId(id) || FaultUtil.isAvailabilityId(id);
	}

	// ---------------------- RCA Ordering ---------------------
	// Keep only the violated attributes, preserving their order in the RCA message
	private static List<long[]> orderToMatchRCAMessage(final List<long[]> children, final Map<String, Long> violated) {

		List<long[]> ordered = new ArrayList<long[]>();

		for (long[] child : children) {

			if (violated.containsKey(child[0] + "_" + child[1])) {

				ordered.add(child);
			}
		}

		// The RCA sort, gated by the rca_sorting global config (present and
		// enabled); when it is off only the AM_RCAMAPPER ordering is kept.
		if (DBUtil.hasGlobalConfigValue("rca_sorting") && DBUtil.getGlobalConfigValueasBoolean("rca_sorting")) {

			// Collections.sort is stable, so entries that compare equal keep their AM_RCAMAPPER
			// order.
			Collections.sort(ordered, new Comparator<long[]>() {

				public int compare(long[] a, long[] b) {

					int rankA = rcaSortRank((int) a[1]);
					int rankB = rcaSortRank((int) b[1]);
					if (rankA != rankB) {

						return Integer.compare(rankA, rankB);
					}

					// Same sort sub-level then alphabetical order of the attribute name,
					// followed by the resource name and finally the attribute IDs, so that two
					// attributes of the same name but on different resources order deterministically
					int byAttribute = compareNullable(AttributesGlobalCache.getAttributeName(a[1]), AttributesGlobalCache.getAttributeName(b[1]));
					if (byAttribute != 0) {

						return byAttribute;
					}

					// getResourceName may query per resource on a cache miss, unless
					// loadResourceInfo was called first.
					int byResource = compareNullable(getResourceName(a[0]), getResourceName(b[0]));
					if (byResource != 0) {

						return byResource;
					}

					return Long.compare(a[1], b[1]);
				}
			});
		}

		return ordered;
	}

	// The RCA sort sub-level - attribute type 1 first, attribute type 2
	// second, other attributes last
	private static int rcaSortRank(final int attributeId) {

		int attributeType = AttributesGlobalCache.getAttributeType(attributeId);
		if (attributeType == 2) {

			return 1;
		}

		// Any type other than 1 or 2, including -1, sorts last.
		return (attributeType == 1) ? 0 : 2;
	}

	private static int compareNullable(final String a, final String b) {

		if (a == null) {

			// Null names sort before non-null names, and the comparison ignores case.
			return (b == null) ? 0 : -1;
		}
		if (b == null) {

			return 1;
		}

		return a.compareToIgnoreCase(b);
	}

	// ----------------------------- Leaf Attribute Expansion ---------------------------
	// Expand violated children down to the leaf attributes. At every level a
	// violated child attribute is either kept as a leaf (not rolled up) or it is
	// drilled into its violated children (rolled up). The traversal is
	// breadth-first by level, bounded by getMaxRcaDepth() and cycle safe. The
	// result is in preorder (each entity is followed by its children, in RCA
	// message order). Each leaf is {resource ID, attribute ID, owning monitor
	// (or the alert source), parent resource}.
	private static List<long[]> expandToLeafAttributes(final List<long[]> entities, final long alertSource) {

		// Example: inputs A (rolled up) and B (leaf) take slots 0 and 1. At depth 0, B goes into
		// slot 1, and A's violated children C (leaf) and D (rolled up) get slots 2 and 3, so slot
		// 0 holds {-1,2},{-1,3}. At depth 1, C fills slot 2 and D's child E gets slot 4. At depth
		// 2, E fills slot 4. Flattening yields C, E, B.
		List<long[]> resolved = new ArrayList<long[]>();

		// Breadth-first traversal - each pending node is
		// {entity, resource that owns it, its position slot, its parent resource}
		List<Object[]> pending = new ArrayList<Object[]>();

		// Rendered order reconstructed as a tree - each position slot holds
		// either its own leaf or references {-1, slot} to the slots of its
		// children, flattened in preorder at the end
		List<List<long[]>> slots = new ArrayList<List<long[]>>();
		Set<String> visited = new HashSet<String>();

		// One slot per input entity, in input order
		for (long[] entity : entities) {

			// A top level entity on a monitor owns itself. An entity on a group is owned by the
			// alert source.
			long owner = isMonitorResource(entity[0]) ? entity[0] : alertSource;

			slots.add(new ArrayList<long[]>());

			// The alert source as parent - the selected entities are its actual children
			pending.add(new Object[] { entity, Long.valueOf(owner), Integer.valueOf(slots.size() - 1), Long.valueOf(alertSource) });
		}

		// capped at the traversal depth limit
		int maxRcaDepth = getMaxRcaDepth();

		// Depth runs from 0 to maxRcaDepth inclusive. With 3 sub-group levels that is depths 0 to
		// 5, six levels in all. Rolled up children read at the last level are never processed, so
		// their slots stay empty and contribute no leaf.
		for (int depth = 0; (depth <= maxRcaDepth) && (pending.isEmpty() == false); depth++) {

			List<long[]> toExpand = new ArrayList<long[]>();
			List<Object[]> stillPending = new ArrayList<Object[]>();

			for (Object[] node : pending) {

				long[] entity = (long[]) node[0];

				String key = entity[0] + "_" + entity[1];
				// The key is marked visited the first time it is seen, whether it becomes a leaf
				// or is expanded. A pair reachable from two parents therefore appears only once,
				// under whichever parent reached it first in level order.
				if (visited.add(key) == false) {

					continue; // already processed (cycle)
				}

				if (isRolledUpAttribute((int) entity[1]) == false) {

					slots.get(((Integer) node[2]).intValue()).add(new long[] { entity[0], entity[1], ((Long) node[1]).longValue(), ((Long) node[3]).longValue() });

					continue;
				}

				toExpand.add(entity);
				stillPending.add(node);
			}

			if (toExpand.isEmpty()) {

				break; // only the leaf attributes are left
			}

			Map<String, List<long[]>> childrenByParent = readChildAttributes(toExpand);

			// Find the children that have alerts
			Set<String> childEntities = new HashSet<String>();
			for (List<long[]> children : childrenByParent.values()) {

				for (long[] child : children) {

					childEntities.add(child[0] + "_" + child[1]);
				}
			}
			// Only children with a severity 1 or 4 alert survive the filter at
			// orderToMatchRCAMessage below. A rolled up entity whose children have no such alert
			// contributes nothing.
			Map<String, Long> violated = filterViolatedEntities(childEntities);

			pending = new ArrayList<Object[]>();

			for (Object[] node : stillPending) {

				long[] entity = (long[]) node[0];
				long owner = ((Long) node[1]).longValue();
				int slot = ((Integer) node[2]).intValue();

				List<long[]> children = childrenByParent.get(entity[0] + "_" + entity[1]);

				if ((children == null) || (children.isEmpty())) {

					continue; // no further children, no leaf attribute contributed
				}

				long entityParent = ((Long) node[3]).longValue();

				for (long[] child : orderToMatchRCAMessage(children, violated)) {

					// A child on a monitor is owned by that monitor, otherwise the
					// owner is inherited; the parent is the expanded resource unless
					// the child is on the same resource
					long childOwner = isMonitorResource(child[0]) ? child[0] : owner;
					// Example: expanding 10_18 with child 20_5 gives parent 10. With child 10_7 on
					// the same resource, the child keeps 10_18's own parent.
					long childParent = (entity[0] == child[0]) ? entityParent : entity[0];

					slots.add(new ArrayList<long[]>());
					int childSlot = slots.size() - 1;

					pending.add(new Object[] { child, Long.valueOf(childOwner), Integer.valueOf(childSlot), Long.valueOf(childParent) });

					// The child position nests under its parent's own
					slots.get(slot).add(new long[] { -1, childSlot });
				}
			}
		}

		// Flatten in preorder, starting from the slots of the input entities
		for (int i = 0; i < entities.size(); i++) {

			flattenSlot(slots, i, resolved);
		}

		return resolved;
	}

	private static void flattenSlot(final List<List<long[]>> slots, final int slot, final List<long[]> into) {

		for (long[] entry : slots.get(slot)) {

			if (entry[0] == -1) {

				flattenSlot(slots, (int) entry[1], into); // nested child slot

				continue;
			}

			into.add(entry);
		}
	}

	// ---------------------------- DB Reads (Batched) ---------------------------
	/*
	 * Children per parent - when the parent is a resource group a second query
	 * finds all the resources of the group. Map<parentresourceID_
	 * parentResAttrId, List<childresourceID, childResAttrid>>
	 */
	private static Map<String, List<long[]>> readChildAttributes(final List<long[]> parentEntities) {

		Map<String, List<long[]>> toReturn = new HashMap<String, List<long[]>>();

		if ((parentEntities == null) || (parentEntities.isEmpty())) {

			return toReturn;
		}

		// Each parent binds two parameters, so a full batch of 500 binds 1000.
		for (int start = 0; start < parentEntities.size(); start += MAX_BATCH_SIZE) {

			List<long[]> batch = parentEntities.subList(start, Math.min(start + MAX_BATCH_SIZE, parentEntities.size()));

			ResultSet rs = null;
			PreparedStatement ps = null;
			try {

				String query = "SELECT PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID," + " CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID" + " FROM AM_RCAMAPPER WHERE " + buildPairedOrClause("PARENTRESOURCEID", "PARENT_RESOURCEATTRIBUTEMAPPERID", batch.size());

				ps = AMConnectionPool.getPreparedStatement(query);
				int idx = 1;
				for (long[] parent : batch) {

					ps.setLong(idx++, parent[0]);
					ps.setLong(idx++, parent[1]);
				}
				rs = AMConnectionPool.executeQuery(ps);

				while (rs.next()) {

					try {

						String key = rs.getLong("PARENTRESOURCEID") + "_" + rs.getLong("PARENT_RESOURCEATTRIBUTEMAPPERID");

						List<long[]> children = toReturn.get(key);
						if (children == null) {

							children = new ArrayList<long[]>();
							toReturn.put(key, children);
						}
						// Children are appended in the order the rows are returned. The group
						// members are appended after them.
						children.add(new long[] { rs.getLong("CHILDRESOURCEID"), rs.getLong("CHILD_RESOURCEATTRIBUTEMAPPERID") });
					}
					catch (Exception rowEx) {

						AMLog.debug("AlertCurrentValueUtil :: readChildAttributes() :: " + "Exception while reading a row" + " :: ErrorMessage: " + rowEx.getMessage());
					}
				}
			}
			catch (Exception ex) {

				AMLog.debug("AlertCurrentValueUtil :: readChildAttributes() :: " + "Exception while reading child attributes" + " :: ErrorMessage: " + ex.getMessage());
			}
			finally {

				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}

		// If the parent is a resource group then an additional query is needed
		// to find all its actual resources and add them as child resources.
		Set<Long> groupIds = new HashSet<Long>();
		for (long[] parent : parentEntities) {

			// A resource the graph does not know as a monitor is treated as a group.
			if (!isMonitorResource(parent[0])) {

				groupIds.add(parent[0]);
			}
		}

		// Each parent pair on a group gets the group's members, so two attributes of one group
		// receive the same member list.
		Map<Long, List<long[]>> membersByGroup = readGroupMembers(groupIds);

		for (long[] parent : parentEntities) {

			List<long[]> members = membersByGroup.get(parent[0]);
			if (members == null) {

				continue;
			}

			String key = parent[0] + "_" + parent[1];
			List<long[]> children = toReturn.get(key);
			if (children == null) {

				children = new ArrayList<long[]>();
				toReturn.put(key, children);
			}

			children.addAll(members);
		}

		return toReturn;
	}

	// The type 2 attributes of the resources directly under the given groups,
	// Script Monitors excluded. Map<group resource ID, List<resourceID, attributeID>>
	private static Map<Long, List<long[]>> readGroupMembers(final Set<Long> groupResourceIds) {

		Map<Long, List<long[]>> toReturn = new HashMap<Long, List<long[]>>();

		if (groupResourceIds.isEmpty()) {

			return toReturn;
		}

		List<Long> groupIds = new ArrayList<Long>(groupResourceIds);

		for (int start = 0; start < groupIds.size(); start += MAX_BATCH_SIZE) {

			List<Long> batch = groupIds.subList(start, Math.min(start + MAX_BATCH_SIZE, groupIds.size()));

			ResultSet rs = null;
			PreparedStatement ps = null;
			try {

				String query = "SELECT pcm.PARENTID, am.RESOURCEID, attr.ATTRIBUTEID" + " FROM AM_ManagedObject am, AM_ATTRIBUTES attr, AM_PARENTCHILDMAPPER pcm" + " WHERE pcm.PARENTID" + DBQueryUtil.getInPreparedStmt(batch.size()) + " AND am.RESOURCEID=pcm.CHILDID" + " AND attr.RESOURCETYPE=am.TYPE AND attr.TYPE=2" + " AND am.TYPE <> 'Script Monitor'";

				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < batch.size(); i++) {

					ps.setLong(i + 1, batch.get(i));
				}
				rs = AMConnectionPool.executeQuery(ps);

				while (rs.next()) {

					Long parentId = rs.getLong("PARENTID");

					List<long[]> members = toReturn.get(parentId);
					if (members == null) {

						members = new ArrayList<long[]>();
						toReturn.put(parentId, members);
					}
					members.add(new long[] { rs.getLong("RESOURCEID"), rs.getLong("ATTRIBUTEID") });
				}
			}
			catch (Exception ex) {

				AMLog.debug("AlertCurrentValueUtil :: readGroupMembers() :: " + "Unable to read group members" + " :: ErrorMessage: " + ex.getMessage());
			}
			finally {

				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}

		return toReturn;
	}

	// Builds (colA=? AND colB=?) OR (colA=? AND colB=?) ...
	private static String buildPairedOrClause(final String columnA, final String columnB, final int pairCount) {

		// Example: pairCount 2 gives "(A=? AND B=?) OR (A=? AND B=?)". Callers never pass 0, since
		// their batches are non-empty.
		StringBuilder clause = new StringBuilder();
		String condition = "(" + columnA + "=? AND " + columnB + "=?)";

		for (int i = 0; i < pairCount; i++) {

			if (i > 0) {

				clause.append(" OR ");
			}
			clause.append(condition);
		}

		return clause.toString();
	}

	/*
	 * Children with an existing alert on them.
	 * These are exactly the attributes to be enabled for actions.
	 */
	// Map<entity, time of the alert>
	private static Map<String, Long> filterViolatedEntities(final Set<String> childEntities) {

		Map<String, Long> toReturn = new HashMap<String, Long>();

		if ((childEntities == null) || (childEntities.isEmpty())) {

			return toReturn;
		}

		List<String> entities = new ArrayList<String>(childEntities);

		for (int start = 0; start < entities.size(); start += MAX_BATCH_SIZE) {

			List<String> batch = entities.subList(start, Math.min(start + MAX_BATCH_SIZE, entities.size()));

			ResultSet rs = null;
			PreparedStatement ps = null;
			try {

				// Only alerts of severity 1 and 4 count as violated
				String query = "SELECT ENTITY, MODTIME FROM Alert WHERE SEVERITY IN (1,4) AND ENTITY" + DBQueryUtil.getInPreparedStmt(batch.size());

				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < batch.size(); i++) {

					ps.setString(i + 1, batch.get(i));
				}
				rs = AMConnectionPool.executeQuery(ps);

				while (rs.next()) {

					try {

						// Several alerts on one entity overwrite each other. Callers here check
						// only the key.
						toReturn.put(rs.getString("ENTITY"), rs.getLong("MODTIME"));
					}
					catch (Exception rowEx) {

						AMLog.debug("AlertCurrentValueUtil :: filterViolatedEntities() :: " + "Exception while reading a row" + " :: ErrorMessage: " + rowEx.getMessage());
					}
				}
			}
			catch (Exception ex) {

				AMLog.debug("AlertCurrentValueUtil :: filterViolatedEntities() :: " + "Exception while reading the alerts of the child attributes" + " :: ErrorMessage: " + ex.getMessage());
			}
			finally {

				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}

		return toReturn;
	}

	// --------------------- Current Value Resolution ---------------------
	/*
	 * Resolves the current value for all the leaf attributes.
	 * Attributes sharing the same row (data table, resource ID column,
	 * resource ID and attribute ID column) are read with one query. Rolled up
	 * attributes are skipped.
	 * Map<resourceID_ATTRIBUTEID, value with units>
	 */
	public static Map<String, String> resolveCurrentValues(final List<long[]> leaves) {

		Map<String, String> values = new HashMap<String, String>();

		if ((leaves == null) || (leaves.isEmpty())) {

			return values;
		}

		List<long[]> readable = new ArrayList<long[]>();
		for (long[] leaf : leaves) {

			if (isRolledUpAttribute((int) leaf[1]) == false) {

				readable.add(leaf);
			}
		}

		if (readable.isEmpty()) {

			return values;
		}

		Map<String, String[]> metadata = readAttributeTableDetails(readable);

		// Group the leaves by: data table | resource ID column | resource ID | attribute ID column
		Map<String, List<long[]>> byRow = new LinkedHashMap<String, List<long[]>>();
		for (long[] leaf : readable) {

			// A leaf with no table details gets no entry in the result map.
			String[] details = metadata.get(leaf[0] + "_" + leaf[1]);
			if (details == null) {

				continue; // no attribute table details found
			}

			// Example key: "DATATABLE|RESID_COL|42|ATTID_COL" with the metadata values filled in.
			// The value column is not part of the key, so attributes read from different columns
			// of the same row share one query. LinkedHashMap keeps the rows in first-seen order.
			String rowKey = details[0] + "|" + details[1] + "|" + leaf[0] + "|" + details[3];

			List<long[]> sharing = byRow.get(rowKey);
			if (sharing == null) {

				sharing = new ArrayList<long[]>();
				byRow.put(rowKey, sharing);
			}
			sharing.add(leaf);
		}

		for (Map.Entry<String, List<long[]>> entry : byRow.entrySet()) {

			readRowValues(entry.getKey(), entry.getValue(), metadata, values);
		}

		return values;
	}

	// MO table, the dbattribute table details and the units for each leaf
	// Map<resourceID_ATTRIBUTEID, {DATATABLE, RESID_COL, VALUE_COL, ATTID_COL, COLTIME_VAL, UNITS}>
	private static Map<String, String[]> readAttributeTableDetails(final List<long[]> leaves) {

		Map<String, String[]> toReturn = new HashMap<String, String[]>();

		// Group the leaves by their MO table so that a single query fetches the
		// details of all the attributes of the MO table
		Map<String, List<long[]>> byMOTable = new HashMap<String, List<long[]>>();
		for (long[] leaf : leaves) {

			String moTable;
			try {

				moTable = AMSecondaryManagedObjectUtil.getMOTableName(leaf[0]);
			}
			catch (Exception ex) {

				// The leaf gets no details, so resolveCurrentValues skips it.
				continue; // MO table not found
			}

			List<long[]> group = byMOTable.get(moTable);
			if (group == null) {

				group = new ArrayList<long[]>();
				byMOTable.put(moTable, group);
			}
			group.add(leaf);
		}

		for (Map.Entry<String, List<long[]>> entry : byMOTable.entrySet()) {

			List<long[]> group = entry.getValue();

			for (int start = 0; start < group.size(); start += MAX_BATCH_SIZE) {

				List<long[]> batch = group.subList(start, Math.min(start + MAX_BATCH_SIZE, group.size()));

				ResultSet rs = null;
				PreparedStatement ps = null;
				try {

					String query = "SELECT mo.RESOURCEID, attr.ATTRIBUTEID, dbattr.DATATABLE, dbattr.RESID_COL," + " dbattr.VALUE_COL, dbattr.ATTID_COL, dbattr.COLTIME_VAL, attr.UNITS" + " FROM " + entry.getKey() + " mo JOIN AM_ATTRIBUTES attr ON mo.TYPE=attr.RESOURCETYPE" + " JOIN AM_ATTRIBUTES_EXT dbattr ON dbattr.ATTRIBUTEID=attr.ATTRIBUTEID" + " WHERE " + buildPairedOrClause("mo.RESOURCEID", "attr.ATTRIBUTEID", batch.size());

					ps = AMConnectionPool.getPreparedStatement(query);
					int idx = 1;
					for (long[] leaf : batch) {

						ps.setLong(idx++, leaf[0]);
						ps.setLong(idx++, leaf[1]);
					}
					rs = AMConnectionPool.executeQuery(ps);

					while (rs.next()) {

						try {

							String units = FormatUtil.getString(rs.getString("UNITS"));
							// A missing unit or the literal "null" becomes "", so values carry no
							// stray text.
							units = ((units != null) && (!"null".equalsIgnoreCase(units.trim()))) ? units : "";

							toReturn.put(rs.getLong("RESOURCEID") + "_" + rs.getLong("ATTRIBUTEID"), new String[] { rs.getString("DATATABLE"), rs.getString("RESID_COL"), rs.getString("VALUE_COL"), rs.getString("ATTID_COL"), rs.getString("COLTIME_VAL"), units });
						}
						catch (Exception rowEx) {

							AMLog.debug("AlertCurrentValueUtil :: readAttributeTableDetails() :: " + "Exception while reading a row" + " :: ErrorMessage: " + rowEx.getMessage());
						}
					}
				}
				catch (Exception ex) {

					AMLog.debug("AlertCurrentValueUtil :: readAttributeTableDetails() :: " + "Exception while reading attribute table details" + " :: ErrorMessage: " + ex.getMessage());
				}
				finally {

					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
		}

		return toReturn;
	}

	private static void readRowValues(final String rowKey, final List<long[]> sharing, final Map<String, String[]> metadata, final Map<String, String> values) {

		// The table, column names and resource ID of the row, with the
		// collection time column taken from the metadata of the first leaf
		String[] parts = rowKey.split("\\|", -1);

		// Table/Column names come from configurable tables, so they are matched
		// against the known name patterns before use in the query
		String datatable = AMSecurityUtil.matchTableNamePattern(parts[0]);
		// parts always has four entries because split used limit -1, which keeps a trailing empty
		// attribute ID column name.
		String resIdCol = AMSecurityUtil.matchTableNamePattern(parts[1]);
		String attributeidCol = AMSecurityUtil.matchTableNamePattern(parts[3]);
		// This return and the one below it come before the alert fallback loop, so these leaves
		// get no value at all.
		if ((datatable == null) || (resIdCol == null) || (attributeidCol == null) || ("AM_CAM_DC_ATTRIBUTES".equals(parts[0]))) {

			return;
		}

		// The collection time column of the first leaf is used for every leaf sharing the row.
		String[] first = metadata.get(sharing.get(0)[0] + "_" + sharing.get(0)[1]);
		String collectionTimeCol = AMSecurityUtil.matchTableNamePattern(first[4]);
		if (collectionTimeCol == null) {

			return;
		}

		// The ID the value is stored against, and the application whose
		// partition holds it, for the APM Insight partitioned tables - the same
		// logic as getLatestAttributeValue
		long resId = Long.parseLong(parts[2]);
		long valueResId = resId;
		long partitionAppId = resId;

		if (isApmInsightPartitionedTable(datatable)) {

			// A key transaction reads its transaction ID in its application's partition. Otherwise
			// the instance's first parent group is the partition owner, falling back to the
			// resource's own ID.
			long[] keyTxn = resolveKeyTransaction(resId);

			if (keyTxn != null) {

				valueResId = keyTxn[0];
				partitionAppId = keyTxn[1];
			}
			else {

				long applicationId = resolveApplicationFromInstance(resId);
				if (applicationId != -1) {

					partitionAppId = applicationId;
				}
			}

			datatable = resolveApmInsightPartitionTable(datatable, partitionAppId);
			datatable = (datatable == null) ? null : AMSecurityUtil.matchTableNamePattern(datatable);
			if (datatable == null) {

				return; // No active partition found
			}
		}

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			// Attribute keyed tables carry the actual value per attribute ID
			if ("ATTRIBUTEID".equals(attributeidCol)) {

				// Attribute keyed rows hold one attribute each, so every leaf is read on its own.
				// getLatestAttributeValue does its own alert fallback. The return below skips the
				// fallback loop, though finally still runs.
				for (long[] leaf : sharing) {

					String single = getLatestAttributeValue(leaf[0], (int) leaf[1]);
					if (single != null) {

						values.put(leaf[0] + "_" + leaf[1], single);
					}
				}

				return;
			}

			// APM Insight JVM tables are keyed by instance, so the rows of all the
			// instances of the application are read
			List<Long> instanceIds = isApmInsightInstanceTable(datatable) ? resolveInstanceIds(partitionAppId) : null;
			if ((instanceIds != null) && (instanceIds.isEmpty())) {

				return; // No instances, so no data
			}

			// Column names matched against known patterns, values fetched with a
			// single row latest data query
			String query = "select * from " + datatable + " where " + resIdCol + ((instanceIds != null) ? DBQueryUtil.getInPreparedStmt(instanceIds.size()) : "=?") + " order by " + collectionTimeCol + " desc";

			// This limits the query to one row, the latest by collection time.
			query = DBQueryUtil.getTopNValues(query, 1);

			ps = AMConnectionPool.getPreparedStatement(query);
			if (instanceIds != null) {

				for (int i = 0; i < instanceIds.size(); i++) {

					ps.setLong(i + 1, instanceIds.get(i));
				}
			}
			else {

				ps.setLong(1, valueResId);
			}
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {

				for (long[] leaf : sharing) {

					String[] details = metadata.get(leaf[0] + "_" + leaf[1]);

					// Each attribute maps to its own column of the row
					try {

						String value = rs.getString(details[2]);
						if (value != null) {

							// Units are appended directly, e.g. "42" and "%" give "42%".
							values.put(leaf[0] + "_" + leaf[1], value + details[5]);
						}
					}
					catch (Exception colEx) {

						AMLog.debug("AlertCurrentValueUtil :: readRowValues() :: " + "Unable to read column " + details[2] + " of " + datatable + " :: ErrorMessage: " + colEx.getMessage());
					}
				}
			}
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: readRowValues() :: " + "Exception while reading " + datatable + " :: ErrorMessage: " + ex.getMessage());
		}
		finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// Leaves the table read could not resolve - the last known value
		// recorded on the attribute's alert is used instead
		for (long[] leaf : sharing) {

			String key = leaf[0] + "_" + leaf[1];
			if (values.containsKey(key)) {

				continue;
			}

			String[] details = metadata.get(key);
			// details is never null here because leaves without metadata were left out of byRow.
			String lastKnown = readLastKnownValueFromAlert(leaf[0], (int) leaf[1], details[5]);
			if (lastKnown != null) {

				values.put(key, lastKnown);
			}
		}
	}

	// --------------------- Latest Attribute Value ---------------------
	/*
	 * The latest data point of a single attribute with its units, falling back
	 * to the last known value recorded on the attribute's alert. Rolled up
	 * attributes have no value here.
	 */
	public static String getLatestAttributeValue(final long resID, final int attrID) {

		// A rolled up attribute is not a real fetched attribute
		if (isRolledUpAttribute(attrID)) {

			return null;
		}

		// WARNING
		// table and column name args are configurable in the underlying
		// tables, we should apply names pattern for safer security
		String datatable = null;
		String attributeidCol = "";
		String resIdCol = "";
		String valueCol = "";
		String collectionTimeCol = "";
		String units = "";

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			String query = new StringBuilder("select dbattr.*,attr.UNITS from ").append(AMSecondaryManagedObjectUtil.getMOTableName(resID)).append(" mo join AM_ATTRIBUTES attr on mo.TYPE=attr.RESOURCETYPE join AM_ATTRIBUTES_EXT dbattr on dbattr.ATTRIBUTEID=attr.ATTRIBUTEID").append(" where mo.RESOURCEID=? and attr.ATTRIBUTEID=?").toString();

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resID);
			ps.setInt(2, attrID);
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {

				datatable = rs.getString("DATATABLE");
				resIdCol = rs.getString("RESID_COL");
				valueCol = rs.getString("VALUE_COL");
				attributeidCol = rs.getString("ATTID_COL");
				collectionTimeCol = rs.getString("COLTIME_VAL");
				units = FormatUtil.getString(rs.getString("UNITS"));
				units = ((units != null) && (!"null".equalsIgnoreCase(units.trim()))) ? units : "";
			}
			// The first statement is closed here because rs and ps are reassigned below. Finally
			// then closes only the second pair.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

			// No readable data table (missing details or the AM_CAM_DC_ATTRIBUTES
			// table) - no value is read
			if ((datatable == null) || ("AM_CAM_DC_ATTRIBUTES".equals(datatable)) || (resIdCol == null) || (valueCol == null) || (collectionTimeCol == null)) {

				// The returns inside try before the value query skip the alert fallback. Only an
				// exception, a missing row or a null value reach readLastKnownValueFromAlert at
				// the end.
				return null;
			}

			// Column name patterns of the attribute table details for enforcing
			// security. An attribute whose table details fail verification
			// is left blank rather than displaying unverified data.
			datatable = AMSecurityUtil.matchTableNamePattern(datatable);
			resIdCol = AMSecurityUtil.matchTableNamePattern(resIdCol);
			attributeidCol = AMSecurityUtil.matchTableNamePattern(attributeidCol);
			collectionTimeCol = AMSecurityUtil.matchTableNamePattern(collectionTimeCol);

			if ((datatable == null) || (resIdCol == null) || (attributeidCol == null) || (collectionTimeCol == null)) {

				AMLog.debug("AlertCurrentValueUtil :: getLatestAttributeValue() :: " + "Table/Column name pattern error for attribute " + attrID);

				return null;
			}

			// APM Insight tables are partitioned per application. A key
			// transaction resource reads its transaction id in the partition of
			// its application; any other resource uses the partition of its
			// parent application, or its own id when it has none.
			long valueResId = resID;
			long partitionAppId = resID;

			if (isApmInsightPartitionedTable(datatable)) {

				long[] keyTxn = resolveKeyTransaction(resID);

				if (keyTxn != null) {

					valueResId = keyTxn[0];
					partitionAppId = keyTxn[1];
				}
				else {

					long applicationId = resolveApplicationFromInstance(resID);
					if (applicationId != -1) {

						partitionAppId = applicationId;
					}
				}

				datatable = resolveApmInsightPartitionTable(datatable, partitionAppId);
				datatable = (datatable == null) ? null : AMSecurityUtil.matchTableNamePattern(datatable);
				if (datatable == null) {

					return null; // No active partition found
				}
			}

			// Attribute keyed tables carry the actual value against ATTRIBUTEID
			boolean filterByAttributeId = ("ATTRIBUTEID".equals(attributeidCol));

			// APM Insight JVM tables are keyed by instance, so the latest row
			// among all the instances of the application is read
			List<Long> instanceIds = isApmInsightInstanceTable(datatable) ? resolveInstanceIds(partitionAppId) : null;
			if ((instanceIds != null) && (instanceIds.isEmpty())) {

				return null; // No instances, so no data
			}

			// Column names matched against known patterns, values fetched with a
			// single row latest data query
			String valueQuery = "select * from " + datatable + " where " + resIdCol + ((instanceIds != null) ? DBQueryUtil.getInPreparedStmt(instanceIds.size()) : "=?") + (filterByAttributeId ? (" and " + attributeidCol + "=?") : "") + " order by " + collectionTimeCol + " desc";

			valueQuery = DBQueryUtil.getTopNValues(valueQuery, 1);

			ps = AMConnectionPool.getPreparedStatement(valueQuery);

			int paramIdx = 1;
			if (instanceIds != null) {

				for (Long instanceId : instanceIds) {

					ps.setLong(paramIdx++, instanceId.longValue());
				}
			}
			else {

				ps.setLong(paramIdx++, valueResId);
			}

			if (filterByAttributeId) {

				// The attribute ID follows the resource parameters. For example, with 3 instances
				// it is bound at index 4.
				ps.setInt(paramIdx, attrID);
			}
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {

				String attributeVal = rs.getString(valueCol);
				if (attributeVal != null) {

					return new StringBuilder(attributeVal).append(units).toString();
				}
			}
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: getLatestAttributeValue() :: " + "Unable to read attribute " + attrID + " of resource " + resID + " :: ErrorMessage: " + ex.getMessage());
		}
		finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// The attribute could not be read or holds no data - the last known value
		// recorded on the attribute's alert is used instead
		return readLastKnownValueFromAlert(resID, attrID, units);
	}

	/**
	 * The last known value of the attribute, recorded in the message of its
	 * alert between the event text splitter markers, with the given units
	 * appended.
	 */
	private static String readLastKnownValueFromAlert(final long resId, final int attrId, final String units) {

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			ps = AMConnectionPool.getPreparedStatement("SELECT MMESSAGE FROM Alert WHERE ENTITY=?");

			ps.setString(1, resId + "_" + attrId);
			rs = AMConnectionPool.executeQuery(ps);

			if (!rs.next()) {

				return null;
			}

			// Only the first alert row of the entity is used.
			return extractLastKnownValue(rs.getString("MMESSAGE"), units);
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: readLastKnownValueFromAlert() :: " + "Unable to read the alert of " + resId + "_" + attrId + " :: ErrorMessage: " + ex.getMessage());
		}
		finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return null;
	}

	private static String extractLastKnownValue(final String message, final String units) {

		if ((message == null) || (FaultUtil.eventTextSplitterString == null)) {

			return null;
		}

		// The value start marker
		int valueStart = message.indexOf(FaultUtil.eventTextSplitterString);
		if (valueStart == -1) {

			return null;
		}
		valueStart += FaultUtil.eventTextSplitterString.length();

		// The value end marker - the current one is checked first, followed by
		// the old one
		int valueEnd = (FaultUtil.eventTextSplitterEnd == null) ? -1 : message.indexOf(FaultUtil.eventTextSplitterEnd, valueStart);
		if (valueEnd == -1) {

			valueEnd = message.indexOf(FormatUtil.getString("am.fault.oldeventtextsplitterend"), valueStart);
		}

		// An end marker right at valueStart leaves an empty span, which yields no value.
		if ((valueEnd == -1) || (valueEnd <= valueStart)) {

			return null;
		}

		// The first token of the marked span is the attribute value
		String[] tokens = message.substring(valueStart, valueEnd).trim().split("\\s+");
		// Example: the message "... S 85 % E .." with start marker S and end marker E gives the
		// span " 85 % ", whose first token "85" is returned with the units appended. A span of
		// only spaces trims to "", and split gives [""].
		if ((tokens.length == 0) || (tokens[0].isEmpty())) {

			return null;
		}

		return tokens[0] + units;
	}

	// ------------------- APM Insight Partitioned Tables ------------------------------
	// Tables with the apm_ prefix are partitioned; the active partition is
	// looked up in apm_partitioninfo.
	private static boolean isApmInsightPartitionedTable(String datatable) {

		// The prefix check ignores case. apm_jvm_ tables also match, so they are both partitioned
		// and instance keyed.
		return (datatable != null) && (datatable.toLowerCase().startsWith("apm_"));
	}

	/**
	 * The active (endtime=-1) partition of the partitioned table of an
	 * application, looked up by the lookupinfo datatable_applicationId; the
	 * latest started one when there are several.
	 */
	private static String resolveApmInsightPartitionTable(final String datatable, final long applicationResId) {

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			String query = DBQueryUtil.getTopNValues("SELECT partitionedtable FROM apm_partitioninfo" + " WHERE lookupinfo=? AND endtime=-1 order by starttime desc", 1);

			ps = AMConnectionPool.getPreparedStatement(query);

			// lookupinfo is the table name, an underscore and the application ID, e.g. table T
			// with application 1234 gives "T_1234".
			ps.setString(1, datatable + "_" + applicationResId);
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {

				return rs.getString("partitionedtable");
			}
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: resolveApmInsightPartitionTable() :: " + "Unable to resolve the active partition of " + datatable + " for application " + applicationResId + " :: ErrorMessage: " + ex.getMessage());
		}
		finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return null;
	}

	/**
	 * The transaction and application IDs of a key transaction resource, or
	 * null when the resource is not a key transaction.
	 */
	private static long[] resolveKeyTransaction(final long resId) {

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			ps = AMConnectionPool.getPreparedStatement("SELECT transaction_id, application_id FROM apm_keytransactions WHERE resource_id=?");

			ps.setLong(1, resId);
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {

				return new long[] { rs.getLong("transaction_id"), rs.getLong("application_id") };
			}
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: resolveKeyTransaction() :: " + "Unable to resolve the transaction/application of key transaction " + resId + " :: ErrorMessage: " + ex.getMessage());
		}
		finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return null;
	}

	/**
	 * The application the instance belongs to - its first direct parent group
	 * in the in-memory topology graph, or -1 when there is none.
	 */
	private static long resolveApplicationFromInstance(final long resId) {

		try {

			Set<Long> parents = MOGraphCache.getInstance().getDirectParentGroupIds(resId);
			if (parents.isEmpty()) {

				return -1;
			}

			// With several parent groups, the one returned is whichever the set iterates first.
			return parents.iterator().next();
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: resolveApplicationFromInstance() :: " + "Unable to resolve the application of instance " + resId + " :: ErrorMessage: " + ex.getMessage());
		}

		return -1;
	}

	// The partitioned tables keyed by the JVM instances belonging to an application
	private static boolean isApmInsightInstanceTable(String datatable) {

		return (datatable != null) && (datatable.toLowerCase().startsWith("apm_jvm_"));
	}

	private static List<Long> resolveInstanceIds(final long applicationResId) {

		List<Long> instanceIds = new ArrayList<Long>();

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM apm_instances WHERE APPLICATIONID=?");

			ps.setLong(1, applicationResId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				instanceIds.add(Long.valueOf(rs.getLong("RESOURCEID")));
			}
		}
		catch (Exception ex) {

			AMLog.debug("AlertCurrentValueUtil :: resolveInstanceIds() :: " + "Unable to read the instances of application " + applicationResId + " :: ErrorMessage: " + ex.getMessage());
		}
		finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// On a read failure the list is empty, which callers treat as no instances and so no data.
		return instanceIds;
	}

}
