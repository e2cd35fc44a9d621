package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**Class to cache the Availability and Health Ids for a particular resource type
 * 
 *
 */
public class AMAttributesCache {
	
	private static ConcurrentHashMap resourcetypeAvailAttrMap = new ConcurrentHashMap();
	private static ConcurrentHashMap resourcetypeHealthAttrMap = new ConcurrentHashMap();
	private DBUtil dbutil = null;
	private static AMAttributesCache attributeCache = null;
	
	public static AMAttributesCache initialize()
	{
		if (attributeCache == null)
		{
			attributeCache = new AMAttributesCache();
		}
		return attributeCache;
	}
	
	private AMAttributesCache()
	{
		dbutil = new DBUtil();
		loadAttributes();
		// The attribute maps are loaded first, then AMCacheHandler.cacheDatas fills the other
		// caches. So the first call to initialize fills both caches.
		AMCacheHandler.cacheDatas();
	}
	

	/**Caching the Availability and Health attr id in a hash map
	 *TYPE - denotes the availability(1) or health(2) 
	 */
	private void loadAttributes() 
	{	
		ResultSet healthavailabilityCacheSet = null;
		try
		{
			// TYPE 1 is availability and TYPE 2 is health. The join keeps only resource types
			// listed in AM_ManagedResourceType. Because only 1 and 2 are selected, the else branch
			// below always means health.
			healthavailabilityCacheSet = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and (TYPE=1 OR TYPE=2) ");
			while (healthavailabilityCacheSet.next())
			{
				String resourcetype =  healthavailabilityCacheSet.getString("RESOURCETYPE");
				int attributetype = healthavailabilityCacheSet.getInt("TYPE");
				String attributeid = healthavailabilityCacheSet.getString("ATTRIBUTEID");
				if (attributetype == 1)
				{
					resourcetypeAvailAttrMap.put(resourcetype, attributeid);
				}
				else
				{
					resourcetypeHealthAttrMap.put(resourcetype, attributeid);
				}
			}
		}
		catch(Exception exc)
		{
			// A failure part way keeps the rows already read. Missing types are then fetched one
			// by one by the getters.
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(healthavailabilityCacheSet);
		}
	}

	/**
	 * Getting Availability Attribute id for the given resource type.
	 * @param resourcetype 
	 * @return String attributeid
	 */
	public static String getAvailabilityId(String resourcetype)
	{
		String availabilityId = (String)resourcetypeAvailAttrMap.get(resourcetype);
		
		// On a miss the table is queried directly. A found id is cached. When there is no row,
		// nothing is cached and null is returned, so the next call queries again.
		if(availabilityId == null)
		{
			ResultSet healthavailabilityCacheSet = null;
			try
			{
				healthavailabilityCacheSet = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE='"+escapeLiteral(resourcetype)+"' and TYPE=1 ");
				
				// Only the first matching row is used.
				if (healthavailabilityCacheSet.next()) 
				{
					availabilityId = healthavailabilityCacheSet.getString("ATTRIBUTEID");
					resourcetypeAvailAttrMap.put(resourcetype, availabilityId);								
				}
				
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(healthavailabilityCacheSet);
			}
		}
		return availabilityId;
	}

	/**
	 * Getting Health Attribute id for the given resource type.
	 * @param resourcetype 
	 * @return String attributeid
	 */
	public static String getHealthId(String resourcetype)
	{
		String healthId = (String)resourcetypeHealthAttrMap.get(resourcetype);
		if(healthId == null)
		{
			ResultSet healthavailabilityCacheSet = null;
			try
			{
				healthavailabilityCacheSet = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE='"+escapeLiteral(resourcetype)+"' and TYPE=2 ");
				if (healthavailabilityCacheSet.next()) 
				{
					healthId = healthavailabilityCacheSet.getString("ATTRIBUTEID");
					resourcetypeHealthAttrMap.put(resourcetype, healthId);								
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(healthavailabilityCacheSet);
			}
		}
		return healthId;
	}
	
	/**
	 * Builds text for a single-quoted SQL literal: each quote is doubled, e.g. O'Brien becomes
	 * O''Brien. MySQL also treats backslash as an escape character inside literals, so backslashes
	 * are doubled for it alone. Null passes through as null.
	 */
	private static String escapeLiteral(String value)
	{
		if (value == null)
		{
			return null;
		}
		String escaped = value;
		if ("mysql".equalsIgnoreCase(DBQueryUtil.getDBType()))
		{
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * The map is a ConcurrentHashMap, so a null resourcetype or value throws NullPointerException.
	 */
	public static void updateResourcetypeHealthMap(String resourcetype, String health)
	{
		resourcetypeHealthAttrMap.put(resourcetype, health);
	}	
	
	public static void updateResourcetypeAvailMap(String resourcetype, String availability)
	{
		resourcetypeAvailAttrMap.put(resourcetype, availability);
	}

	/**
	 * Process monitors that went into maintenance, or were unmanaged, while being watched for
	 * restarts; their next managed poll is then not taken for a restart.
	 */
	public static List<String> resourcesGoneIntoMaintenance = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> resourcesGoneIntoUnManagedState = Collections.synchronizedList(new ArrayList<String>());

	// Resource type to (attribute name to attribute id).
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> resourcetypePerfAttrbsMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();

	// Resource id to (attribute id to the value, displayName and unit last collected), for the
	// additional information of alert mails.
	private static ConcurrentHashMap<Integer, HashMap<Integer, HashMap<String, String>>> realTimeAttrValues = new ConcurrentHashMap<Integer, HashMap<Integer, HashMap<String, String>>>();

	// Resource id to the raw counter values kept for the rate attributes of Exchange monitors.
	private static ConcurrentHashMap<String, HashMap<String, String>> exchangeRateRawValues = new ConcurrentHashMap<String, HashMap<String, String>>();

	public static void updateResourcetypePerfAttrbsMap(String resourcetype, String attributeName, String attributeId)
	{
		resourcetypePerfAttrbsMap.putIfAbsent(resourcetype, new ConcurrentHashMap<String, String>());
		resourcetypePerfAttrbsMap.get(resourcetype).put(attributeName, attributeId);
	}

	/**
	 * The id of the named attribute of a resource type, from AM_ATTRIBUTES; found ids are kept.
	 * Null when there is none.
	 */
	public static String getAttributeId(String attributeName, String resourcetype)
	{
		ConcurrentHashMap<String, String> attributes = resourcetypePerfAttrbsMap.get(resourcetype);
		String attributeId = attributes == null ? null : attributes.get(attributeName);
		if (attributeId == null)
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
			try
			{
				ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTE=? and RESOURCETYPE=?");
				ps.setString(1, attributeName);
				ps.setString(2, resourcetype);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next())
				{
					attributeId = rs.getString(1);
					updateResourcetypePerfAttrbsMap(resourcetype, attributeName, attributeId);
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return attributeId;
	}

	/**
	 * The ResponseTime attribute id of a resource type.
	 */
	public static String getResponseTimeId(String resourcetype)
	{
		return getAttributeId("ResponseTime", resourcetype);
	}

	/**
	 * True for a health attribute (AM_ATTRIBUTES TYPE 2).
	 */
	public static boolean isHealthAttribute(int attributeId)
	{
		if (resourcetypeHealthAttrMap.containsValue(String.valueOf(attributeId)))
		{
			return true;
		}
		String[] details = DBUtil.getAttributeDetails(attributeId);
		return details != null && details.length > 0 && "2".equals(details[0]);
	}

	/**
	 * True for the health attribute of a row type of a table (see addToSecondaryLevelHealthAttrCache).
	 */
	public static boolean isSecondaryLevelHealthAttribute(int attributeId)
	{
		return resourcetypeHealthAttrMap.containsValue(String.valueOf(attributeId));
	}

	/**
	 * The availability and health ids of the row types of tables, cached when their attributes
	 * are created.
	 */
	public static void addToSecondaryLevelAvailAttrCache(int availabilityId, String resourcetype)
	{
		resourcetypeAvailAttrMap.put(resourcetype, String.valueOf(availabilityId));
	}

	public static void addToSecondaryLevelHealthAttrCache(int healthId, String resourcetype)
	{
		resourcetypeHealthAttrMap.put(resourcetype, String.valueOf(healthId));
	}

	public static void setcustomMsgAttrValues(int resourceId, int attributeId, String value, String displayName, String unit)
	{
		HashMap<Integer, HashMap<String, String>> created = new HashMap<Integer, HashMap<String, String>>();
		HashMap<Integer, HashMap<String, String>> attrValues = realTimeAttrValues.putIfAbsent(resourceId, created);
		if (attrValues == null)
		{
			attrValues = created;
		}
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("value", value);
		details.put("displayName", displayName);
		details.put("unit", unit);
		synchronized (attrValues)
		{
			attrValues.put(attributeId, details);
		}
	}

	/**
	 * The last collected values of a resource, by attribute id; null when none is kept.
	 */
	public static HashMap<Integer, HashMap<String, String>> getRealTimeAttrValues(int resourceId)
	{
		HashMap<Integer, HashMap<String, String>> values = realTimeAttrValues.get(resourceId);
		if (values == null)
		{
			return null;
		}
		synchronized (values)
		{
			return new HashMap<Integer, HashMap<String, String>>(values);
		}
	}

	/**
	 * The resources that have a last collected value kept for the attribute; null when none has.
	 */
	public static ArrayList<Integer> getResourceRealTimeValues(int attributeId)
	{
		ArrayList<Integer> resources = new ArrayList<Integer>();
		for (Map.Entry<Integer, HashMap<Integer, HashMap<String, String>>> entry : realTimeAttrValues.entrySet())
		{
			HashMap<Integer, HashMap<String, String>> values = entry.getValue();
			synchronized (values)
			{
				if (values.containsKey(attributeId))
				{
					resources.add(entry.getKey());
				}
			}
		}
		return resources.isEmpty() ? null : resources;
	}

	public static void removeRealTimeAttrValues(int resourceId)
	{
		realTimeAttrValues.remove(resourceId);
	}

	public static void clearExchangeRateRawValuesCache(String resourceId)
	{
		exchangeRateRawValues.remove(resourceId);
	}

	public static void removeFromProcessMaintenanceCache(String resourceId)
	{
		resourcesGoneIntoMaintenance.removeAll(Collections.singleton(resourceId));
	}

	public static void removeFromProcessUnManagedCache(String resourceId)
	{
		resourcesGoneIntoUnManagedState.removeAll(Collections.singleton(resourceId));
	}

	/**
	 * The enabled event log rules (AM_GLOBALEVENTLOGRULES, STATUS 1) by log file, the log file
	 * being the AM_RULETYPE description that the rule's RULETYPE counts (from 1) in: at index 0
	 * log file to its rules (each a map of the rule's columns), at index 1 log file to its number
	 * of rules.
	 */
	public static ArrayList getMatchedRulesNew(Integer resourceId, String osType)
	{
		HashMap<String, ArrayList> mappedRules = new HashMap<String, ArrayList>();
		HashMap<String, Integer> ruleCounts = new HashMap<String, Integer>();
		ResultSet rs = null;
		try
		{
			ArrayList<String> ruletypes = new ArrayList<String>();
			rs = AMConnectionPool.executeQueryStmt("select DESCRIPTION from AM_RULETYPE order by RULETYPE");
			while (rs.next())
			{
				ruletypes.add(rs.getString(1));
			}
			AMConnectionPool.closeStatement(rs);
			rs = AMConnectionPool.executeQueryStmt("select RULETYPE,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,RULEID,RULENAME,ALERTSEVERITY from AM_GLOBALEVENTLOGRULES where STATUS=1");
			while (rs.next())
			{
				int index = rs.getInt("RULETYPE");
				if (index < 1 || index > ruletypes.size() || ruletypes.get(index - 1) == null)
				{
					continue;
				}
				String logFile = ruletypes.get(index - 1).toLowerCase();
				HashMap<String, String> rule = DBUtil.getHashMapfromResultSetRow(rs);
				if (!mappedRules.containsKey(logFile))
				{
					mappedRules.put(logFile, new ArrayList());
				}
				mappedRules.get(logFile).add(rule);
				ruleCounts.put(logFile, mappedRules.get(logFile).size());
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		ArrayList toReturn = new ArrayList();
		toReturn.add(mappedRules);
		toReturn.add(ruleCounts);
		return toReturn;
	}
}
