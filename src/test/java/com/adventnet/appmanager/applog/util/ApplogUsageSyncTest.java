/*
 * Runs against a started back end and checks the usage jobs by their effects in the tables: a sync
 * moving cached usage into the per-log-type and per-server totals, a reset that clears them once
 * per month, and the trial demo from activation to its usage limit.
 */
package com.adventnet.appmanager.applog.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The AppLog usage accounting that the start schedules: the 5-minute sync of the usage
 * counted in memory to the tables ("ApplogUsageSync"), the monthly reset ("ApplogUsageResetter"),
 * and the Try Now demo of AppLog.
 */
class ApplogUsageSyncTest {

    @BeforeAll
    static void start() throws Exception {
        // Started once for the class; each test then opens its own connections.
        BackEnd.start();
    }

    /**
     * Returns the first column of the first row; a query with no row makes getLong throw.
     */
    static long value(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void theSyncWritesTheUploadedUsageToTheTables() throws Exception {
        long serverId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Inserts only when absent, so an existing server row keeps its usage, which is why
            // the value before the sync is read next.
            st.execute("insert into AM_APPLOG_MAS_DETAILS (SERVERID, USAGE, RESETTIME) values (" + serverId + ", 0, " + System.currentTimeMillis() + ") on conflict (SERVERID) do nothing");
            st.execute("insert into WM_APPLOG_LOGS_USAGE (LOGTYPE_ID, USAGE, CREATED_TIME) values (9010002, 0, 1)");
        }
        long before = value("select USAGE from AM_APPLOG_MAS_DETAILS where SERVERID=" + serverId);
        // The amount is cached for log type 9010002 and reaches the tables only when the sync
        // runs.
        ApplogUsage.updateLogUsageCache(9010002L, 4096L);
        new ApplogUsageSync().run();
        assertEquals(4096, value("select USAGE from WM_APPLOG_LOGS_USAGE where LOGTYPE_ID=9010002"));
        // The server total grows by the synced amount rather than being overwritten.
        assertEquals(before + 4096, value("select USAGE from AM_APPLOG_MAS_DETAILS where SERVERID=" + serverId));
    }

    @Test
    void aNewMonthSetsTheUsageBackToZero() throws Exception {
        long serverId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        // One day before this month's start, so the stored reset time lies in the previous month.
        long lastMonth = ApplogUsageResetter.getMonthStartTime(false) - 86400000L;
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The upsert forces usage 5000 and the old reset time whether or not the row already
            // exists.
            st.execute("insert into AM_APPLOG_MAS_DETAILS (SERVERID, USAGE, RESETTIME) values (" + serverId + ", 5000, " + lastMonth + ") "
                    + "on conflict (SERVERID) do update set USAGE=5000, RESETTIME=" + lastMonth);
            st.execute("insert into WM_APPLOG_LOGS_USAGE (LOGTYPE_ID, USAGE, CREATED_TIME) values (9010001, 7000, 1)");
        }
        new ApplogUsageResetter().run();
        assertEquals(0, value("select USAGE from AM_APPLOG_MAS_DETAILS where SERVERID=" + serverId));
        // After the reset RESETTIME holds the current month's start, and the second run below
        // leaves usage alone.
        assertEquals(ApplogUsageResetter.getMonthStartTime(false), value("select RESETTIME from AM_APPLOG_MAS_DETAILS where SERVERID=" + serverId));
        assertEquals(0, value("select USAGE from WM_APPLOG_LOGS_USAGE where LOGTYPE_ID=9010001"));

        // within the month nothing is reset again
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("update WM_APPLOG_LOGS_USAGE set USAGE=300 where LOGTYPE_ID=9010001");
        }
        new ApplogUsageResetter().run();
        // The value set after the reset survives, so a run within the same month changes nothing.
        assertEquals(300, value("select USAGE from WM_APPLOG_LOGS_USAGE where LOGTYPE_ID=9010001"));
    }

    @Test
    void theTryNowDemoRunsOnceAndEndsAtItsLimit() throws Exception {
        assertFalse(ApplogTryNow.isAddonLicensePresent());
        assertFalse(ApplogTryNow.isFeatureAllowed());
        assertTrue(ApplogTryNow.isDemoAvailable());
        // Activation succeeds only the first time; the later call returns false.
        assertTrue(ApplogTryNow.activateDemo());
        assertTrue(ApplogTryNow.isDemoActive());
        assertTrue(ApplogTryNow.isFeatureAllowed());
        assertFalse(ApplogTryNow.activateDemo());

        ApplogTryNow.updateDemoUsage(1024L * 1024 * 1024);
        // 1 GiB counts as 20 percent of the demo allowance.
        assertEquals(20.0, ApplogTryNow.getDemoStatus().getUsagePercentage(), 0.001);
        // Reporting usage equal to the full limit in GiB expires the demo.
        ApplogTryNow.updateDemoUsage(ApplogTryNow.getUsageLimit() * 1024L * 1024 * 1024);
        assertEquals(TryNowDemoManager.STATUS_EXPIRED, ApplogTryNow.getDemoStatus().getStatus());
        assertFalse(ApplogTryNow.isFeatureAllowed());
        assertFalse(ApplogTryNow.isDemoAvailable());
        // An expired demo cannot be activated again and no longer allows the feature.
        assertFalse(ApplogTryNow.activateDemo());
    }
}
