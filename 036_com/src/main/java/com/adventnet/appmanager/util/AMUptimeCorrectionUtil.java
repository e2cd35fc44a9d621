/*
 * Records restarts of hosts or resources in AM_MO_DowntimeData as downtime and uptime pairs once a
 * restart has been seen during data collection. Both checkAndCorrectUptime forms take the moment
 * the resource came back up as the collection time minus the reported uptime. They take the
 * downtime from the last data collection time or from an open TYPE 1 row read by
 * getLastDownAndUptimeVals, then either complete that row or insert a new TYPE 1 row. Each returns
 * "downtime#uptime" when a pair was written or attempted, and null when there was nothing to
 * record.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class AMUptimeCorrectionUtil {
    
    
    /**
     * Takes the uptime as text and converts it with FormatUtil.convertIntoMilliSecs; returns null
     * without touching the database when no restart was seen or the text is empty or "-".
     */
    public static String checkAndCorrectUptime(final int resourceId, final long dcTime, final String strUptimeOutput, final boolean isServerRestarted) {
        StringBuffer message = null;
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"  Data collection time: "+dcTime);
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"  isServerRestarted: "+isServerRestarted);
        if(!isServerRestarted) {
            return null;
        }
        if(strUptimeOutput == null || strUptimeOutput.trim().length() == 0 || strUptimeOutput.equals("-")) {
            return null;
        }
        boolean update = false;
        long downtime = -1;
        long exact_uptime = -1;
        
        long lastDCTime = DBUtil.getLastDataCollectionTime(resourceId);
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"  Last data collection time: "+lastDCTime);
        long currUptimeVal = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"  uptime in ms: "+currUptimeVal);
        ArrayList<Long> lastDownAndUptimeVals = getLastDownAndUptimeVals(resourceId);
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"   Last Downtime and Uptime Values: "+lastDownAndUptimeVals);
        
        // With no TYPE 1 row, the gap starts at the last data collection; for example, dcTime
        // 1000000, uptime 300000 and last collection 640000 give downtime 640000 and exact_uptime
        // 700000, which are inserted and returned as "640000#700000".
        if(lastDownAndUptimeVals == null || lastDownAndUptimeVals.size() == 0) {
            downtime = lastDCTime;
            exact_uptime = dcTime - currUptimeVal;
        } else {
            long downtime_db = lastDownAndUptimeVals.get(0);
            long uptime_db = lastDownAndUptimeVals.get(1);
            // UPTIME 0 marks an open row; its stored downtime is kept and the row is completed by
            // an update.
            if(uptime_db == 0) {
                downtime = downtime_db;
                exact_uptime = dcTime - currUptimeVal;
                update = true;
            } else {
                long diff = dcTime - uptime_db;
                // A row whose uptime equals this collection time was written for this same
                // collection, so it is updated instead of duplicated.
                if(diff == 0) {
                    downtime = downtime_db;
                    exact_uptime = dcTime - currUptimeVal;
                    update = true;
                } else if (diff > currUptimeVal) {
                    downtime = lastDCTime;
                    exact_uptime = dcTime - currUptimeVal;
                }
            }
        }
        
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"   Final Downtime : "+downtime);
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"   Final Exact Uptime : "+exact_uptime);
        
        //Down time should always be less than up time.
        //When the last data collection time and the current collection time are almost equal, downtime could be
        //greater than the exact uptime. Then do not insert into the table.
        if(downtime != -1 && exact_uptime != -1 && downtime < exact_uptime) {
            StringBuffer query = new StringBuffer();
            if(update) {
                //Already entry is there in the table, now just update the uptime for that entry.
                query.append("update AM_MO_DowntimeData set UPTIME=");
                query.append(exact_uptime);
                query.append(" where DOWNTIME=");
                query.append(downtime);
                query.append(" and RESID=");
                query.append(resourceId);
            } else {
                //Insert new entry in the table
                query.append("insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values (");
                query.append(resourceId);
                query.append(",");
                query.append(downtime);
                query.append(",");
                query.append(exact_uptime);
                query.append(",");
                query.append(1);
                //type=1 indicates that this downtime entry was added from the uptime correction logic.
                query.append(")");
            }
            AMLog.debug("HOST UPTIME CORRECTION: resourceId: "+ resourceId+"   Uptime Correction Query : "+query);
            try {
                AMConnectionPool.executeUpdateStmt(query.toString());
            } catch(Exception ex) {
                if(update) {
                    AMLog.fatal("HOST UPTIME CORRECTION : Exception while updating the down time for Availability ", ex);
                } else {
                    AMLog.fatal("HOST UPTIME CORRECTION : Exception while inserting the down time for Availability ", ex);
                }
            }
    
            // The pair is returned even when the write failed, because the exception is only
            // logged.
            message = new StringBuffer();
            message.append(downtime);
            message.append("#");
            message.append(exact_uptime);
        }
        if(message!=null){
            return message.toString();
        } 
        return null;
    }
    
    
    /**
     * Returns [DOWNTIME, UPTIME] for the row at the latest TYPE 1 downtime of the resource, or
     * null when there is none or the query fails; the outer select does not filter on TYPE, so any
     * row sharing that downtime may be the one read. A NULL UPTIME reads as 0.
     */
    private static ArrayList<Long> getLastDownAndUptimeVals(int resourceId) {
        ResultSet rs = null;
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select DOWNTIME,UPTIME from AM_MO_DowntimeData where RESID=");
        queryBuf.append(resourceId);
        queryBuf.append(" and DOWNTIME=(select MAX(DOWNTIME) from AM_MO_DowntimeData");
        queryBuf.append(" where RESID=");
        queryBuf.append(resourceId);
        queryBuf.append(" AND TYPE=1)");
        
        ArrayList<Long> values = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
            if(rs.next()) {
                values = new ArrayList<Long>();
                long down = rs.getLong("DOWNTIME");
                long up = rs.getLong("UPTIME");
                values.add(down);
                values.add(up);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return values;
    }


    /**
     * The last data collection time of the host (0 when it has none).
     */
    public static long getLastDCTimeForHost(int hostId) {
        return DBUtil.getLastDataCollectionTime(hostId);
    }

    /**
     * Passes -1 as lastDCTime, so the last data collection time is read from the database.
     */
    public static String checkAndCorrectUptime(int resourceId, long dcTime, long currUptime, boolean isRestarted, int pollInterval, long scriptExecutionTime, String resourceName) {
        return checkAndCorrectUptime(resourceId, dcTime, currUptime, isRestarted, pollInterval, scriptExecutionTime, resourceName, -1L);
    }

    /**
     * As checkAndCorrectUptime(int, long, String, boolean), with the uptime (or process elapsed
     * time) in ms, measured at scriptExecutionTime (dcTime when 0 or less), for a resource last
     * seen at lastDCTime (its last data collection time when -1, one poll interval before dcTime
     * when it has none).
     */
    public static String checkAndCorrectUptime(int resourceId, long dcTime, long currUptime, boolean isRestarted, int pollInterval, long scriptExecutionTime, String resourceName, long lastDCTime) {
        AMLog.debug("UPTIME CORRECTION: " + resourceName + " (" + resourceId + ") restarted: " + isRestarted + " uptime in ms: " + currUptime);
        if (!isRestarted || currUptime <= 0) {
            return null;
        }
        if (lastDCTime <= 0) {
            lastDCTime = DBUtil.getLastDataCollectionTime(resourceId);
        }
        if (lastDCTime <= 0) {
            // pollInterval is widened to long before it is scaled, so large intervals do not
            // overflow int; 300 seconds, for example, puts the downtime 300000 ms before dcTime.
            lastDCTime = dcTime - pollInterval * 1000L;
        }
        // For example, a script time of 1000000 and an uptime of 400000 give 600000; with no
        // script time, dcTime is used instead.
        long exactUptime = (scriptExecutionTime > 0 ? scriptExecutionTime : dcTime) - currUptime;
        long downtime = lastDCTime;
        boolean update = false;
        ArrayList<Long> lastDownAndUptimeVals = getLastDownAndUptimeVals(resourceId);
        // An open row (UPTIME 0) or one for this collection is completed instead of a new one.
        if (lastDownAndUptimeVals != null && lastDownAndUptimeVals.size() == 2 && (lastDownAndUptimeVals.get(1) == 0 || lastDownAndUptimeVals.get(1) == dcTime)) {
            downtime = lastDownAndUptimeVals.get(0);
            update = true;
        }
        // A downtime at or after the computed return time is dropped without writing anything.
        if (downtime >= exactUptime) {
            return null;
        }
        PreparedStatement ps = null;
        try {
            // Both statements take UPTIME, DOWNTIME and RESID in positions 1 to 3, so one set of
            // setters serves either statement.
            ps = AMConnectionPool.getPreparedStatement(update ? "update AM_MO_DowntimeData set UPTIME=? where DOWNTIME=? and RESID=?" : "insert into AM_MO_DowntimeData (UPTIME, DOWNTIME, RESID, TYPE) values (?,?,?,1)");
            ps.setLong(1, exactUptime);
            ps.setLong(2, downtime);
            ps.setInt(3, resourceId);
            ps.executeUpdate();
        } catch (Exception ex) {
            AMLog.fatal("UPTIME CORRECTION : Exception while storing the down time of " + resourceId, ex);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Returned even when the write failed, because the exception is only logged.
        return downtime + "#" + exactUptime;
    }

}
