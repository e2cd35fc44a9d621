package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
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
}
