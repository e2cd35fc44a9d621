package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.cmdb.cisync.CISyncHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the CIs of the monitors to the help desk again (after the help desk was down, or when
 * asked). One resync runs at a time: {@link #getInstance()} gives the pending or running one,
 * or a new one once the last has ended.
 */
public class CMDBResyncThread extends Thread {

    public enum SyncState {
        NOTSTARTED, INPROGRESS, COMPLETED
    }

    private static CMDBResyncThread instance = null;

    private volatile SyncState syncState = SyncState.NOTSTARTED;
    private Map<Integer, Long> masIdVsModTime = null;
    private CMDBResyncObject resyncObject = null;
    private boolean fullSync = true;
    private final CISyncHandler ciSyncHandler = new CISyncHandler();

    private CMDBResyncThread() {
        super("CMDBResyncThread"); // No I18N
    }

    public static synchronized CMDBResyncThread getInstance() {
        if (instance == null || instance.syncState == SyncState.COMPLETED || (instance.getState() == State.TERMINATED)) {
            instance = new CMDBResyncThread();
        }
        return instance;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public CISyncHandler getCISyncHandler() {
        return ciSyncHandler;
    }

    /**
     * Per managed server, the time after which changes are sent (null: all).
     */
    public void setMasIdVsModTime(HashMap<Integer, Long> masIdVsModTime) {
        this.masIdVsModTime = masIdVsModTime;
    }

    public void setResyncObject(CMDBResyncObject resyncObject) {
        this.resyncObject = resyncObject;
    }

    public void setFullSync(boolean fullSync) {
        this.fullSync = fullSync;
    }

    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            syncState = SyncState.INPROGRESS;
            super.start();
        }
    }

    @Override
    public void run() {
        long started = System.currentTimeMillis();
        int sent = 0;
        try {
            List<Integer> resourceIds = getResourceIds();
            for (Integer resourceId : resourceIds) {
                try {
                    APMHelpDeskUtil.updateCI(resourceId);
                    sent++;
                } catch (Exception e) {
                    AMLog.logCiSync("CMDBResyncThread | CI of " + resourceId + " not sent : " + e.getMessage());
                }
            }
        } catch (Exception e) {
            AMLog.logCiSync("CMDBResyncThread | resync failed : " + e.getMessage());
        } finally {
            syncState = SyncState.COMPLETED;
            AMLog.logCiSync("CMDBResyncThread | resync (full=" + fullSync + ", updateFields=" + (resyncObject != null && resyncObject.isUpdateFieldsForAllCIs())
                    + ") sent " + sent + " CIs in " + (System.currentTimeMillis() - started) + " ms");
        }
    }

    /**
     * The resources to send: those of the resync object, else those with a CI; without a full
     * sync only those changed after the time of their managed server.
     */
    private List<Integer> getResourceIds() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        if (resyncObject != null && resyncObject.getResourceIds() != null) {
            for (String id : resyncObject.getResourceIds()) {
                ids.add(Integer.parseInt(id.trim()));
            }
            return ids;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, LASTUPDATEDTIME FROM AM_CMDB_CI"); // No I18N
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                int resourceId = rs.getInt(1);
                if (!fullSync && masIdVsModTime != null && !masIdVsModTime.isEmpty()) {
                    Long since = masIdVsModTime.get(resourceId / com.adventnet.appmanager.util.EnterpriseUtil.RANGE);
                    if (since != null && rs.getLong(2) > since) {
                        continue;
                    }
                }
                ids.add(resourceId);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ids;
    }
}
