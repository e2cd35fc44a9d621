package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/**
 * The SMS gateways (AM_SMSGATEWAY, one row per provider).
 */
public class SMSGatewayService {

    private SMSGatewayService() {
    }

    /**
     * Deletes the gateway of the provider (the name is compared ignoring case).
     */
    public static boolean removeSMSGateway(String provider) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SMSGATEWAY WHERE UPPER(PROVIDER) = UPPER(?)"); // No I18N
            ps.setString(1, provider);
            int deleted = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.debug("SMSGatewayService :: removeSMSGateway :: " + provider + " : " + deleted + " row(s)");
            return deleted > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
