package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.TicketSettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings of the help desk integration, kept in AM_HD_SETTINGS (TYPE, ID, VALUE) and cached:
 *
 * TYPE 1, CI settings: 1 CI sync on, 2 delete CIs with their monitors, 3 sync CI attributes,
 * 4 show CI links, 5 relationship map with the list view, 6 monitor types excluded (comma
 * separated), 7 second level monitor types included (comma separated).
 *
 * TYPE 2, ticket settings: 1 ticketing on, 2 read-only tickets, 3 show ticket links, 4 add notes,
 * 5 dynamic ticketing by action, 6 by form, 7 update a ticket only on a status change;
 * 13 to 16 the update, reopen, close and alarm-after-clear policies.
 *
 * TYPE 3 / 4 / 5, while the help desk is down: per managed server (ID) the time (VALUE) since
 * when alerts / CIs / CI updates are pending.
 */
public class APMHDSettingsUtil {

    public static final short TYPE_CI_SETTINGS = 1;
    public static final short TYPE_TICKET_SETTINGS = 2;
    public static final short TYPE_ALERTS_DURING_HD_DOWN = 3;
    public static final short TYPE_CIS_DURING_HD_DOWN = 4;
    public static final short TYPE_CI_UPDATES_DURING_HD_DOWN = 5;

    private static CISettings ciSettingsCache = null;
    private static TicketSettings ticketSettingsCache = null;

    private APMHDSettingsUtil() {
    }

    public static synchronized CISettings getCiSettingsCache() {
        if (ciSettingsCache == null) {
            CISettings settings = new CISettings();
            String[] values = readSettings(TYPE_CI_SETTINGS, 7);
            boolean read = values != null;
            if (!read) {
                values = new String[8];
            }
            settings.setcISyncEnabled(Boolean.parseBoolean(values[1]));
            settings.setCiToBeDeleted(Boolean.parseBoolean(values[2]));
            settings.setCiAttributesToBeSynced(Boolean.parseBoolean(values[3]));
            settings.setCiLinksToBeShown(Boolean.parseBoolean(values[4]));
            settings.setCiRlMapalongWithListView(Boolean.parseBoolean(values[5]));
            settings.setExcludeFirstLevelMonitorTypes(toList(values[6]));
            settings.setIncludeSecondLevelMonitorTypes(toList(values[7]));
            if (!read) {
                return settings;
            }
            ciSettingsCache = settings;
        }
        return ciSettingsCache;
    }

    public static synchronized TicketSettings getTicketSettingsCache() {
        if (ticketSettingsCache == null) {
            TicketSettings settings = new TicketSettings();
            String[] values = readSettings(TYPE_TICKET_SETTINGS, 7);
            boolean read = values != null;
            if (!read) {
                values = new String[8];
            }
            settings.setTicketingEnabled(Boolean.parseBoolean(values[1]));
            settings.setReadonlyTicket(Boolean.parseBoolean(values[2]));
            settings.setTicketLinkToBeShown(Boolean.parseBoolean(values[3]));
            settings.setNotesToBeAddedForTicket(Boolean.parseBoolean(values[4]));
            settings.setDynamicTicketingUsingAction(Boolean.parseBoolean(values[5]));
            settings.setDynamicTicketingUsingForm(Boolean.parseBoolean(values[6]));
            settings.setUpdateTicketForchangeInStatusAlone(Boolean.parseBoolean(values[7]));
            if (!read) {
                return settings;
            }
            ticketSettingsCache = settings;
        }
        return ticketSettingsCache;
    }

    /**
     * Drops the cached settings, so they are read again.
     */
    public static synchronized void clearCache() {
        ciSettingsCache = null;
        ticketSettingsCache = null;
    }

    /**
     * True when the help desk is the managed service providers' edition (global setting isMspDesk).
     */
    public static boolean isMSPDesk() {
        return DBUtil.getGlobalConfigValueasBoolean("isMspDesk"); // No I18N
    }

    /**
     * Notes, while the help desk is down, that CIs of the resource's managed server have
     * argument changes to send once it is up.
     */
    public static void persistResIdForArgsUpdateDuringHDDown(int resourceId) {
        int masId = EnterpriseUtil.isManagedServer() || resourceId >= EnterpriseUtil.RANGE ? resourceId / EnterpriseUtil.RANGE : 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_HD_SETTINGS WHERE TYPE=? AND ID=?"); // No I18N
            ps.setShort(1, TYPE_CI_UPDATES_DURING_HD_DOWN);
            ps.setShort(2, (short) masId);
            rs = AMConnectionPool.executeQuery(ps);
            boolean exists = rs.next();
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            if (!exists) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)"); // No I18N
                ps.setShort(1, TYPE_CI_UPDATES_DURING_HD_DOWN);
                ps.setShort(2, (short) masId);
                ps.setString(3, String.valueOf(System.currentTimeMillis()));
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.logCiSync("APMHDSettingsUtil | persistResIdForArgsUpdateDuringHDDown | " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** values[id] for ids 1..maxId of the type; unset ones are null; null when the read fails */
    private static String[] readSettings(short type, int maxId) {
        String[] values = new String[maxId + 1];
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID, VALUE FROM AM_HD_SETTINGS WHERE TYPE=?"); // No I18N
            ps.setShort(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                int id = rs.getInt(1);
                if (id >= 1 && id <= maxId) {
                    values[id] = rs.getString(2);
                }
            }
        } catch (Exception e) {
            AMLog.logCiSync("APMHDSettingsUtil | readSettings | type " + type + " : " + e.getMessage());
            values = null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return values;
    }

    private static List<String> toList(String value) {
        List<String> list = new ArrayList<String>();
        if (value != null && value.trim().length() > 0) {
            for (String s : Arrays.asList(value.split(","))) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
