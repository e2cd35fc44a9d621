/*
 * Copies into per-server disable rows each interface component that is globally disabled for the
 * server's type. One query first gathers the component names and ends the run if it fails. Each
 * name is then checked and inserted on its own, so an error on one component is logged and the
 * rest still go ahead.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves a server from the global "interface collection disabled" setting to its own setting:
 * every interface component disabled globally for the server's kind (AM_GLOBAL_DISABLECOLLECTION,
 * MONITORTYPE Windows or the type itself) is disabled for the server in
 * AM_MONITOR_DISABLECOLLECTION, unless the server already has a row for it.
 */
public class NetworkInterfaceMigration {

    public static void startMigration(long resourceId, String resourceName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> components = new ArrayList<String>();
        try {
            // A global row with MONITORTYPE 'Windows' covers any server type beginning with
            // Windows. DISTINCT keeps a component that matches by both conditions from being
            // listed twice.
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT g.COMPONENTNAME FROM AM_GLOBAL_DISABLECOLLECTION g, AM_ManagedObject mo WHERE mo.RESOURCEID=? AND g.COMPONENTNAME like '%Interface%' AND g.STATUS='true' AND (g.MONITORTYPE=mo.TYPE OR (g.MONITORTYPE='Windows' AND mo.TYPE like 'Windows%'))"); //No I18N
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                components.add(rs.getString(1));
            }
        } catch (Exception e) {
            AMLog.debug("NetworkInterfaceMigration : " + resourceName + " : " + e.getMessage());
            // A failed lookup inserts nothing rather than acting on a partial list; the finally
            // block still closes the statement.
            return;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // The lookup's statement is closed by now, so each component opens and closes its own
        // check and insert statements.
        for (String component : components) {
            PreparedStatement check = null;
            ResultSet existing = null;
            PreparedStatement insert = null;
            try {
                check = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID=? AND COMPONENTNAME=?"); //No I18N
                check.setLong(1, resourceId);
                check.setString(2, component);
                existing = AMConnectionPool.executeQuery(check);
                // An existing row is kept whatever its status. The continue still runs the finally
                // block, which closes check, existing and the never-opened insert.
                if (existing.next()) {
                    continue;
                }
                insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,?,'true',-1,0)"); //No I18N
                insert.setLong(1, resourceId);
                insert.setString(2, component);
                // No commit or transaction is handled here.
                insert.executeUpdate();
                AMLog.serverOut("NetworkInterfaceMigration : " + component + " disabled for " + resourceName + " (" + resourceId + ")");
            } catch (Exception e) {
                AMLog.debug("NetworkInterfaceMigration : " + resourceName + " : " + component + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(existing, check);
                AMConnectionPool.closePreparedStatement(insert);
            }
        }
    }
}
