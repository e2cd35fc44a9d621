package com.adventnet.appmanager.advancedreports;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The availability of the monitors over the time ranges of a report, from their down times
 * (AM_MO_DowntimeData: DOWNTIME start, UPTIME end or 0 while still down, TYPE 1 for an outage). It
 * is written to a new table (RESOURCEID, TOTALTIME, DOWNTIME, AVAILABILITY in percent) whose name
 * is returned; the caller drops it.
 */
public class AvailabilityCalculator {

    /**
     * @param periodRanges the time ranges (start, end in milliseconds) the report covers
     * @param resourceIds  the monitors to compute, or null for all but the monitor groups
     */
    public static String calculate(List<long[]> periodRanges, Collection<Long> resourceIds) throws Exception {
        String tableName = "AM_ADVREPORT_AVAIL_" + System.currentTimeMillis() + "_" + Math.abs(System.nanoTime() % 1000);
        long now = System.currentTimeMillis();
        long totalTime = 0;
        StringBuilder downtime = new StringBuilder("0");
        for (long[] range : periodRanges) {
            long start = range[0];
            long end = Math.min(range[1], now);
            if (end <= start) {
                continue;
            }
            totalTime += end - start;
            // The part of each outage inside the range: from the later start to the earlier end.
            String outageEnd = "CASE WHEN d.UPTIME = 0 OR d.UPTIME > " + end + " THEN " + end + " ELSE d.UPTIME END";
            String outageStart = "CASE WHEN d.DOWNTIME < " + start + " THEN " + start + " ELSE d.DOWNTIME END";
            downtime.append(" + COALESCE(SUM(CASE WHEN d.DOWNTIME < ").append(end).append(" AND (d.UPTIME = 0 OR d.UPTIME > ").append(start)
                    .append(") THEN (").append(outageEnd).append(") - (").append(outageStart).append(") ELSE 0 END), 0)");
        }
        StringBuilder select = new StringBuilder("SELECT mo.RESOURCEID, ").append(totalTime).append(" AS TOTALTIME, (").append(downtime).append(") AS DOWNTIME, ");
        if (totalTime > 0) {
            select.append("CAST(ROUND(100 - (").append(downtime).append(") * 100.0 / ").append(totalTime).append(", 2) AS FLOAT) AS AVAILABILITY");
        } else {
            select.append("CAST(NULL AS FLOAT) AS AVAILABILITY");
        }
        select.append(" FROM AM_ManagedObject mo LEFT JOIN AM_MO_DowntimeData d ON d.RESID = mo.RESOURCEID AND d.TYPE = 1 WHERE mo.TYPE <> 'HAI'");
        if (resourceIds != null && !resourceIds.isEmpty()) {
            select.append(" AND mo.RESOURCEID IN (").append(resourceIds.stream().map(String::valueOf).collect(Collectors.joining(","))).append(")");
        }
        select.append(" GROUP BY mo.RESOURCEID");
        String create = DBQueryUtil.isMssql() ? select.toString().replace(" FROM AM_ManagedObject mo ", " INTO " + tableName + " FROM AM_ManagedObject mo ")
                : "CREATE TABLE " + tableName + " AS " + select;
        AMLog.debug("AvailabilityCalculator :: " + create);
        AMConnectionPool.executeUpdateStmt(create);
        return tableName;
    }
}
