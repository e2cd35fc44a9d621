/*
 * Reads the provider name of every row of AM_SMSGATEWAY into a list, one entry per row.
 */
package com.me.apm.action.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The SMS gateways configured (AM_SMSGATEWAY, one row per provider).
 */
public class SMSGatewayDAO {

    /** The names of the configured providers. */
    public static List<String> getAllSMSProviders() {
        List<String> providers = new ArrayList<String>();
        ResultSet rs = null;
        try {
            // No ORDER BY, so the list follows whatever order the database returns.
            rs = AMConnectionPool.executeQueryStmt("select PROVIDER from AM_SMSGATEWAY"); //No I18N
            while (rs.next()) {
                providers.add(rs.getString(1));
            }
        } catch (Exception e) {
            // A failure is only logged; the caller gets the providers read so far, or an empty
            // list.
            AMLog.debug("SMSGatewayDAO :: getAllSMSProviders :: " + e.getMessage());
        } finally {
            // rs is still null here when the query itself threw.
            AMConnectionPool.closeResultSet(rs);
        }
        return providers;
    }
}
