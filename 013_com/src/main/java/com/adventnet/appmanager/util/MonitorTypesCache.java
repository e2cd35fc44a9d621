/*
 * Caches monitor display names from the AM_ManagedResourceType table in a Guava table keyed by
 * type id and type name. initialize builds the single instance, whose constructor loads every row.
 * getMonitorTypeDisplayName reads from the cache and, on a miss, queries the database for that one
 * type and caches what it finds. The remove and update methods edit cached cells only and never
 * touch the database.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MonitorTypesCache {

    private static MonitorTypesCache monTypeCache = null;
    /**
     * Rows are RESOURCETYPEID, columns RESOURCETYPE, values DISPLAYNAME; each read and write in
     * this class locks on this table.
     */
    private static Table<Long, String, String> monitorTypes = null;

    static {
        monitorTypes = HashBasedTable.create();
    }

    public static void initialize() {
        // Only the first call loads the full table; later calls do nothing.
        if (monTypeCache == null) {
            monTypeCache = new MonitorTypesCache();
        }
    }

    private MonitorTypesCache(){

        loadMonitorTypeDisplayNames();
    }

    private static void loadMonitorTypeDisplayNames() {
        loadMonitorTypeDisplayNames(null);
    }

    // Loads all types when type is null, otherwise only the given type; returns the last display name read
    private static String loadMonitorTypeDisplayNames(String type){
        String query = "SELECT RESOURCETYPEID, RESOURCETYPE, DISPLAYNAME FROM AM_ManagedResourceType";
        if(type != null){
            query = query + " WHERE RESOURCETYPE=?";
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        String monitorDisplayName = "";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            if(type != null){
                ps.setString(1, type);
            }
            // If the query fails, the error is logged at debug level, rows already read stay
            // cached, and the last name read is returned, or "" if none was read.
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                monitorDisplayName = rs.getString("DISPLAYNAME");
                synchronized (monitorTypes) {
                    monitorTypes.put(rs.getLong("RESOURCETYPEID"), rs.getString("RESOURCETYPE"), rs.getString("DISPLAYNAME"));
                }
            }
        } catch (Exception e) {
            AMLog.debug("MonitorTypesCache :: loadMonitorTypeDisplayNames :: "+e.getMessage());
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorDisplayName;
    }

    public static String getMonitorTypeDisplayName(String resourceType){
        String monitorDisplayName = "";
        boolean cached;
        synchronized (monitorTypes) {
            AMLog.debug("MonitorTypesCache :: getMonitorTypeDisplayName :: resourceTypes :: "+resourceType+" :: "+monitorTypes);
            // A type is a column, so it counts as cached if any id carries it.
            cached = ! monitorTypes.isEmpty() && monitorTypes.containsColumn(resourceType);
            if( cached ) {
                // When several ids share the type, whichever value the column's iteration yields
                // first is returned.
                monitorDisplayName = monitorTypes.column(resourceType).values().iterator().next();
            }
        }
        // The database lookup runs outside the lock and returns "" when no row has that type, so
        // an unknown type queries the database on every call.
        if( ! cached ){
            monitorDisplayName = String.valueOf(loadMonitorTypeDisplayNames(resourceType));
        }
        return monitorDisplayName;
    }
    
    public static void removeMonitorTypeFromCache(Long resourceId, String resourceType){
    	try {
    		synchronized (monitorTypes) {
    			// Removes just the one id/type cell; an absent pair leaves the table unchanged.
    			monitorTypes.remove(resourceId, resourceType);
    		}
		} catch (Exception e) {
			AMLog.debug("MonitorTypesCache :: removeMonitorTypeFromCache :: "+e.getMessage());
		}
    	
    }

    public static void updateMonitorTypeDisplayName(Long resourceId, String newDisplayName) {
        try {
        	synchronized (monitorTypes) {
        		// Only types already cached under this id are renamed; an id with no cached row is
        		// left as is.
        		for(String resourceType: monitorTypes.row(resourceId).keySet()) {
        			monitorTypes.put(resourceId, resourceType , newDisplayName);
        		}
        	}
		} catch (Exception e) {
			AMLog.debug("MonitorTypesCache :: updateMonitorTypeDisplayName :: "+e.getMessage());
		}
    }
}
