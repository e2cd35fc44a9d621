package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * This utility is for handling Secondary ManagedObject(MO).
 * ManagedObjects may be available in both AM_ManagedObject & AM_Secondary_ManagedObject table,
 * so queries may have to cover both tables.
 * Resource ids are divided into two ranges:
 * 1. Below 10000000000 (1e10). These are stored in AM_ManagedObject table.
 * 2. From 10000000000 (1e10) onwards. These are stored in AM_Secondary_ManagedObject table.
 */
public final class AMSecondaryManagedObjectUtil
{
	// Cache of resource types supported in the secondary MO table.
	// Util methods will use this cache to see if a resource type is supported.
	private static Set<String> secondaryMOSupportedResourceTypes = new HashSet<String>();
	public static final String SECONDARY_MO_TABLE = "AM_Secondary_ManagedObject";
	public static final String PRIMARY_MO_TABLE = "AM_ManagedObject";
	public static final Long SECONDARY_MO_RESOURCEID_RANGE = 10000000000L;

	private AMSecondaryManagedObjectUtil()
	{
		throw new AssertionError("Utility class should not be instantiated");
	}

	/**
	 * Checks whether the resource type is supported in second level table.
	 * That is available in AM_Secondary_ManagedObject table.
	 * 
	 * @param resourceType
	 * @return true if available in second level table. False otherwise.
	 */
	public static boolean isSecondLevelSupportedMO(final String resourceType) {
		if (resourceType == null || resourceType.isEmpty()) {
			return false;
		}

		// Use the cache when it is populated, to avoid a DB call.
		// While the cache is empty, the DB is queried instead.
		if (!secondaryMOSupportedResourceTypes.isEmpty()) {
			// A populated cache is authoritative: types missing from it return false with no DB
			// check.
			return secondaryMOSupportedResourceTypes.contains(resourceType);
		}

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT TYPE FROM AM_Secondary_ManagedObject WHERE TYPE = ?");
			ps.setString(1, resourceType);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return false;
			}
			return true;
		}
		catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// Runs on every return path, including the early returns above.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * @param resourceType
	 * @return Which MO table to query for a given resource type
	 */
	public static String getMOTableName(final String resourceType) {
		return getMOTableName(isSecondLevelSupportedMO(resourceType));
	}

	/**
	 * @param isSecondLevelSupportedMO
	 * @return Which MO table to query, secondary or primary
	 */
	public static String getMOTableName(final boolean isSecondLevelSupportedMO) {
		return isSecondLevelSupportedMO ? SECONDARY_MO_TABLE : PRIMARY_MO_TABLE;
	}

	/**
	 * Based on resource id, it is decided if the MO is supported in second level table.
	 * The range is 10000000000 (1e10) onwards, those are stored in sec level table.
	 * @param resourceID
	 */
	public static boolean isSecondLevelSupportedMO(final long resourceID) {
		// The boundary is inclusive: 10000000000 is secondary, 9999999999 is primary.
		return resourceID >= SECONDARY_MO_RESOURCEID_RANGE;
	}

	public static String getMOTableName(final long resourceID) {
		return isSecondLevelSupportedMO(resourceID) ? SECONDARY_MO_TABLE : PRIMARY_MO_TABLE;
	}

	/**
	 * Returns resource id list in segregated list based on Primary and Secondary ManagedObjects.
	 * Ids that cannot be parsed are skipped.
	 * If the primary list is empty, -1 is put into it, so that a query using it in an IN clause
	 * still works (and returns no data).
	 */
	public static Map<String, List<Long>> getSegregatedListByResourceId(final List<?> resourceList) {
		/*
		 * Ids below the secondary range will be put to this list.
		 */
		final List<Long> primary = new ArrayList<>();

		/*
		 * Ids in the secondary range will be put to this list.
		 */
		final List<Long> secondary = new ArrayList<>();

		for (final Object obj : resourceList) {
			final Long resourceId = AMSecurityUtil.parseToLong(obj);
			if (resourceId == null) {
				continue;
			}

			if (resourceId >= SECONDARY_MO_RESOURCEID_RANGE) {
				secondary.add(resourceId);
			}
			else {
				primary.add(resourceId);
			}
		}

		final Map<String, List<Long>> result = new HashMap<>();
		if (primary.isEmpty()) {
			// The secondary list gets no placeholder and may be empty, so callers must check it
			// before building an IN clause.
			primary.add(-1L);
		}

		// Keys are the table-name constants, so callers look lists up by those.
		result.put(PRIMARY_MO_TABLE, primary);
		result.put(SECONDARY_MO_TABLE, secondary);
		return result;
	}

	/**
	 * Generates a final query which is the union of the given query and the same query
	 * with AM_ManagedObject replaced by AM_Secondary_ManagedObject.
	 * Example: "SELECT NAME,RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'APPLICATION' AND RESOURCEID = xxx"
	 * will change to:
	 * "SELECT NAME,RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'APPLICATION' AND RESOURCEID = xxx UNION 
	 * SELECT NAME,RESOURCEID FROM AM_Secondary_ManagedObject WHERE TYPE = 'APPLICATION' AND RESOURCEID = xxx"
	 * @param query
	 * @param isUnionAll
	 * @return
	 */
	public static String generateQueryWithSecondaryUnion(final String query, final boolean isUnionAll) {
		String secondaryQuery = query;
		final String unionType = isUnionAll ? " UNION ALL " : " UNION ";
		// String.replace swaps every occurrence of the primary table name, including joins and
		// subqueries, so each copy reads only one table. UNION drops rows duplicated across both
		// halves; UNION ALL keeps them.
		secondaryQuery = secondaryQuery.replace(PRIMARY_MO_TABLE, SECONDARY_MO_TABLE);
		return query + unionType + secondaryQuery;
	}

	/**
	 * API to populate internal cache for supported MOs.
	 * @param secondLevelSupportedTypes
	 */
	public static void setSecondaryMOResourceTypes(final Set<String> secondLevelSupportedTypes) {
		// Keeps the caller's set itself. Passing an empty set sends every lookup back to the DB.
		secondaryMOSupportedResourceTypes = secondLevelSupportedTypes;
	}
}
