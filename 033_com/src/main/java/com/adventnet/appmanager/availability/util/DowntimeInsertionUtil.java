/*
 * Writes one APM_DOWNTIME row for the gap in monitoring across a restart. insertDowntime takes the
 * start of the gap from the shutdown info file, or else from the last data collection before
 * startup. It takes the end from the first collection after startup, or else from the startup
 * time, then picks the next row ID and passes everything to insertIntoDatabase. The shutdown info
 * file is deleted once read, so a later call falls back to collection times. Exceptions are
 * printed and swallowed, so the caller never receives one.
 */
package com.adventnet.appmanager.availability.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Records the APM downtime between the last shutdown (or last data collection
 * before startup) and the first data collection after startup.
 */
public class DowntimeInsertionUtil {

	/**
	 * Static Method to Insert Downtime Record.
	 */
	public static void insertDowntime() {
        try {
            
            // The product.started.time system property must hold a long. If it is missing or
            // malformed, parsing throws and the catch below skips the insertion.
            long startupInitiatedTime = Long.parseLong(System.getProperty("product.started.time"));
            AMLog.debug("Startup Initiated Time : " + startupInitiatedTime);
            long lastManualShutdownTime = getLastManualShutdownTime();
            AMLog.debug("Last Manual Shutdown Time : " + lastManualShutdownTime);
            
            long[] lastAndCurrentDCTime = getLastAndCurrentDCTime(startupInitiatedTime);
            
            long lastDCTime = lastAndCurrentDCTime[0];
            long recentDCTime = lastAndCurrentDCTime[1];
            AMLog.debug("Last DC Time : " + lastDCTime);
            AMLog.debug("Recent DC Time : " + recentDCTime);
            
            // The gap ends at the first collection after startup; with no such collection, the
            // startup time is used instead.
            long uptime = recentDCTime != -1 ? recentDCTime : startupInitiatedTime;
            long downtime = -1;
                // A recorded manual shutdown is preferred over the last collection time. With
                // neither, downtime stays -1 and insertIntoDatabase skips the row.
                if(lastManualShutdownTime != -1) {
                    downtime = lastManualShutdownTime;
                } else if(lastDCTime != -1) {
                    downtime = lastDCTime;
                } 
            
            String criteria = null;
            // On the admin server the ID search is limited to IDs below EnterpriseUtil.RANGE.
            if(EnterpriseUtil.isAdminServer) {
                criteria = " ID < "+EnterpriseUtil.RANGE;
            } 
            
            long incrementedId = DBQueryUtil.getIncrementedID("ID", "APM_DOWNTIME", criteria);
            AMLog.debug("APM DOWN ID start : "+EnterpriseUtil.getDistributedStartResourceId());
            // An ID of 1 or less is replaced by a starting ID that depends on edition and server
            // role. A distributed server starts one past its start resource id.
            if (incrementedId <= 1) {
                if (EnterpriseUtil.isProfEdition()) {
                    incrementedId=10000001;
                } else {
                    if (EnterpriseUtil.isAdminServer) {
                        incrementedId=10001;
                    } else {
                        incrementedId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())+1; 
                    }
                }
            }
            
            insertIntoDatabase(incrementedId, downtime, uptime);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Method to Insert the Record in APM_DOWNTIME
	 * Skips insertion if an existing record lies after the given downtime.
	 */
    private static void insertIntoDatabase(long incrementedId, long downtime, long uptime) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A time still at -1, or zero, ends the method before any query runs.
            if(!(downtime >= 1 && uptime  >= 1)) {
                AMLog.debug("Downtime Insertion : Skipping as the downtime/uptime is improper");
                return;
            }
            
            // Any existing row whose downtime or uptime is later than this downtime blocks the
            // insert. For example, a row with uptime 500 blocks a new row with downtime 400.
            String query = "SELECT * FROM APM_DOWNTIME WHERE DOWNTIME > "+downtime+" OR  UPTIME > "+downtime;
            rs = AMConnectionPool.executeQueryStmt(query);
            
            if(rs.next()) {
                AMLog.debug("Downtime Insertion : Skipping as the downtime is improper");
                return;
            }
            
            if(downtime != -1 && uptime != -1) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO APM_DOWNTIME (ID,DOWNTIME,UPTIME) VALUES(?,?,?)");
                ps.setLong(1, incrementedId);
                ps.setLong(2, downtime);
                ps.setLong(3, uptime);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Method for finding the last collection time before startup and the first one after it.
     */
    private static long[] getLastAndCurrentDCTime(long startupInitiatedTime) {
        ResultSet rs = null;
        long lastDCTime = -1;
        long recentDCTime = -1;
        try {
            String eeCondn = "";
            if (EnterpriseUtil.isAdminServer) {
                eeCondn = " AND RESID < "+EnterpriseUtil.RANGE; 
            }
            // MAX over no rows yields SQL NULL, which getLong reads as 0, and the check below
            // turns that into -1. On the admin server only resources below EnterpriseUtil.RANGE
            // are considered.
            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE COLLECTIONTIME < "+startupInitiatedTime+eeCondn);
            
            if(rs.next()) {
                lastDCTime = rs.getLong(1);
            }
            
            if(lastDCTime < 1) {
                lastDCTime = -1;
            }

            // The first result set is closed before the variable is reused, and the finally block
            // then closes the second. On a failure, each time not yet read is returned as -1.
            AMConnectionPool.closeResultSet(rs);
            rs = AMConnectionPool.executeQueryStmt("SELECT MIN(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE COLLECTIONTIME > "+startupInitiatedTime+eeCondn);
            
            if(rs.next()) {
                recentDCTime = rs.getLong(1);
            }
            
            if(recentDCTime < 1) {
                recentDCTime = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return new long[] { lastDCTime, recentDCTime };
    }
    
    /**
     * Returns the shutdown time stored in the shutdown info file, or -1 if none.
     * The file is deleted after it is read.
     */
    private static long getLastManualShutdownTime() {
        
    	// The file is deleted in the finally block whether or not a time was found. If that delete
    	// fails, its IOException replaces any value being returned and -1 comes back. A malformed
    	// value throws NumberFormatException, which is not caught here and reaches insertDowntime.
    	try {
    		Path lastShutdownPropertyPath = Paths.get(AMErrorPage.SHUTDOWN_INFO_PROPER_FILE);
            if (!Files.exists(lastShutdownPropertyPath)) {
                return -1;
            }
            
            Properties properties = new Properties();
            try (InputStream inputStream = Files.newInputStream(lastShutdownPropertyPath)) {
                properties.load(inputStream);
                
                String lastShutdownTimeStr = properties.getProperty("apm.shutdowntime");
                
                if(lastShutdownTimeStr != null) {
                    long lastShutdownTime = Long.parseLong(lastShutdownTimeStr);
                    return lastShutdownTime;
                }
            } finally {
                Files.delete(lastShutdownPropertyPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    	return -1;
    }
}
