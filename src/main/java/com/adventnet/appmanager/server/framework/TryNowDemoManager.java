package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * "Try Now" demos of add-on modules for licensed users without the add-on: a module's demo can
 * be activated once, runs until its usage reaches the limit (then it is expired) or it is
 * deactivated, and is never available again afterwards or once the add-on is licensed. The state
 * is kept in AM_TRYNOW_DEMO, one row a module.
 */
public class TryNowDemoManager {

    public static final int STATUS_NOT_ACTIVATED = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_DEACTIVATED = 3;

    /** The modules that have a demo, with their usage limit and its unit. */
    public enum DemoModule {
        APPLOG(5, "GB", 1024L * 1024 * 1024);

        private final long usageLimit;
        private final String limitUnit;
        private final long unitConversionFactor;

        DemoModule(long usageLimit, String limitUnit, long unitConversionFactor) {
            this.usageLimit = usageLimit;
            this.limitUnit = limitUnit;
            this.unitConversionFactor = unitConversionFactor;
        }
    }

    /** A module's demo: status, limit (in limitUnit), usage (in bytes) and activation time. */
    public static class DemoStatus {
        private final int status;
        private final long usageLimit;
        private final String limitUnit;
        private final long unitConversionFactor;
        private final long currentUsage;
        private final long activationTime;

        DemoStatus(int status, long usageLimit, String limitUnit, long unitConversionFactor, long currentUsage, long activationTime) {
            this.status = status;
            this.usageLimit = usageLimit;
            this.limitUnit = limitUnit;
            this.unitConversionFactor = unitConversionFactor;
            this.currentUsage = currentUsage;
            this.activationTime = activationTime;
        }

        public int getStatus() {
            return status;
        }

        public boolean isActive() {
            return status == STATUS_ACTIVE;
        }

        public long getUsageLimit() {
            return usageLimit;
        }

        public String getLimitUnit() {
            return limitUnit;
        }

        public long getUnitConversionFactor() {
            return unitConversionFactor;
        }

        public long getCurrentUsage() {
            return currentUsage;
        }

        public long getRemainingUsage() {
            return Math.max(0, usageLimit * unitConversionFactor - currentUsage);
        }

        public double getUsagePercentage() {
            long limit = usageLimit * unitConversionFactor;
            return limit <= 0 ? 0 : Math.round(currentUsage * 10000.0 / limit) / 100.0;
        }

        public long getActivationTime() {
            return activationTime;
        }

        public boolean hasReachedLimit() {
            return currentUsage >= usageLimit * unitConversionFactor;
        }
    }

    private static final TryNowDemoManager INSTANCE = new TryNowDemoManager();

    public static TryNowDemoManager getInstance() {
        return INSTANCE;
    }

    /** The demo's state, or null when it was never activated. */
    public DemoStatus getDemoStatus(DemoModule module) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT STATUS, CURRENT_USAGE, ACTIVATION_TIME FROM AM_TRYNOW_DEMO WHERE MODULE = ?");
            ps.setString(1, module.name());
            rs = ps.executeQuery();
            if (rs.next()) {
                return new DemoStatus(rs.getInt("STATUS"), module.usageLimit, module.limitUnit, module.unitConversionFactor,
                        rs.getLong("CURRENT_USAGE"), rs.getLong("ACTIVATION_TIME"));
            }
        } catch (Exception e) {
            AMLog.debug("TryNowDemoManager :: getDemoStatus :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    public boolean isDemoActive(DemoModule module) {
        DemoStatus status = getDemoStatus(module);
        return status != null && status.isActive();
    }

    /** Never activated, and the add-on is not licensed. */
    public boolean isDemoAvailable(DemoModule module) {
        return getDemoStatus(module) == null && !isAddonLicensePresent(module);
    }

    /** The module may be used: the add-on is licensed or its demo is running. */
    public boolean isFeatureAllowed(DemoModule module) {
        return isAddonLicensePresent(module) || isDemoActive(module);
    }

    public boolean isAddonLicensePresent(DemoModule module) {
        try {
            return module == DemoModule.APPLOG && FreeEditionDetails.getFreeEditionDetails().isApplogsAddOnPresent();
        } catch (Exception e) {
            return false;
        }
    }

    public long getUsageLimit(DemoModule module) {
        return module.usageLimit;
    }

    /** Starts the demo when it is available; false otherwise. */
    public synchronized boolean activateDemo(DemoModule module) {
        if (!isDemoAvailable(module)) {
            return false;
        }
        return update("INSERT INTO AM_TRYNOW_DEMO (MODULE, STATUS, CURRENT_USAGE, ACTIVATION_TIME) VALUES (?, ?, 0, ?)",
                module.name(), STATUS_ACTIVE, System.currentTimeMillis());
    }

    /** Ends a running demo; it cannot be activated again. */
    public synchronized boolean deactivateDemo(DemoModule module) {
        return update("UPDATE AM_TRYNOW_DEMO SET STATUS = ? WHERE MODULE = ? AND STATUS = ?", STATUS_DEACTIVATED, module.name(), STATUS_ACTIVE);
    }

    /** Records the demo's usage (bytes); a usage at the limit expires it. */
    public synchronized boolean updateDemoUsage(DemoModule module, long usageInBytes) {
        int status = usageInBytes >= module.usageLimit * module.unitConversionFactor ? STATUS_EXPIRED : STATUS_ACTIVE;
        return update("UPDATE AM_TRYNOW_DEMO SET CURRENT_USAGE = ?, STATUS = ? WHERE MODULE = ? AND STATUS = ?",
                usageInBytes, status, module.name(), STATUS_ACTIVE);
    }

    public String getStatusString(int statusCode) {
        switch (statusCode) {
            case STATUS_ACTIVE:
                return "ACTIVE";
            case STATUS_EXPIRED:
                return "EXPIRED";
            case STATUS_DEACTIVATED:
                return "DEACTIVATED";
            default:
                return "NOT_ACTIVATED";
        }
    }

    private static boolean update(String sql, Object... params) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate() > 0;
        } catch (Exception e) {
            AMLog.debug("TryNowDemoManager :: update :: " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
