/*
 * Reads every application id from apm_applications and then, for each id and for both the instance
 * and web transaction apdex table types, asks the partition handler for the raw tables of the
 * range 0 to beforeTime. It empties those tables of their older rows one by one. The ids are all
 * read and the result set closed before any delete runs.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Clean-up of APM Insight data. With the LAMA integration on, the raw apdex data of the
 * applications and transactions is kept for the pushes to LAMA; initiateAPMInsightLAMACleanup
 * deletes the raw rows collected before the given time.
 */
public class APMInsightDataCleanup {

    public void initiateAPMInsightLAMACleanup(long beforeTime) {
        List<Long> applicationIds = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from apm_applications"); //No I18N
            while (rs.next()) {
                applicationIds.add(rs.getLong(1));
            }
        } catch (Exception e) {
            AMLog.logLama("APMInsightDataCleanup :: initiateAPMInsightLAMACleanup :: " + e.getMessage());
            // If the application list cannot be read, nothing is deleted.
            return;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        for (long applicationId : applicationIds) {
            for (APMDataTableType type : new APMDataTableType[] {APMDataTableType.INS_APDEX_DATA, APMDataTableType.WT_APDEX_DATA}) {
                String[] tables = DefaultPartitionHandler.getTables(type, DataType.RAW, applicationId, 0L, beforeTime);
                // A null from the partition handler counts as no tables.
                for (String table : tables == null ? new String[0] : tables) {
                    PreparedStatement ps = null;
                    try {
                        // A table name cannot be a bound parameter, so it is joined into the text;
                        // only the time is bound.
                        ps = AMConnectionPool.getPreparedStatement("delete from " + table + " where COLLECTIONTIME < ?"); //No I18N
                        ps.setLong(1, beforeTime);
                        ps.executeUpdate();
                    } catch (Exception e) {
                        AMLog.logLama("APMInsightDataCleanup :: initiateAPMInsightLAMACleanup :: " + table + " : " + e.getMessage());
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            }
        }
    }
}
