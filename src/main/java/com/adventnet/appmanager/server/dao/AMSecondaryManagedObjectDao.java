package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;

/**
 * Hands out the resource ids of AM_Secondary_ManagedObject rows. The ids lie above the int range
 * of AM_ManagedObject ids (tables holding them use BIGINT columns, see
 * ArchivalTableIDTypeUpdater), so a secondary id never equals a primary one. On a managed server
 * the server's start resource id is added, keeping the ids of the servers apart.
 */
public class AMSecondaryManagedObjectDao {

    private static long lastId = -1;

    public static synchronized long getSecondaryResourceId() {
        if (lastId == -1) {
            lastId = getBaseId() - 1;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT max(RESOURCEID) FROM AM_Secondary_ManagedObject"); //No I18N
                if (rs.next()) {
                    long max = rs.getLong(1);
                    if (!rs.wasNull() && max > lastId) {
                        lastId = max;
                    }
                }
            } catch (Exception e) {
                AMLog.debug("AMSecondaryManagedObjectDao : unable to read the highest secondary resource id : " + e.getMessage());
                lastId = -1;
                throw new IllegalStateException("unable to read the highest secondary resource id", e); //No I18N
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return ++lastId;
    }

    private static long getBaseId() {
        long base = ((long) Integer.MAX_VALUE) + 1L;
        try {
            String start = EnterpriseUtil.getDistributedStartResourceId();
            if (start != null && start.trim().length() > 0) {
                base += Long.parseLong(start.trim());
            }
        } catch (Exception e) {
            // not a distributed setup
        }
        return base;
    }
}
