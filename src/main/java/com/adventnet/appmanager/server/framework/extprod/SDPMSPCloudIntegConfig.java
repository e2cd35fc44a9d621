package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The help desk MSP cloud integration as configured: the AM_INTEGRATEDPRODUCTS row of the
 * product "SDP_MSP_CLOUD" (its URL). Its sign-in is the AM_OAUTH_PROVIDER row of the same name.
 */
public class SDPMSPCloudIntegConfig {

    public static final String PRODUCT_NAME = "SDP_MSP_CLOUD"; //No I18N

    private static final SDPMSPCloudIntegConfig instance = new SDPMSPCloudIntegConfig();

    private SDPMSPCloudIntegConfig() {
    }

    public static SDPMSPCloudIntegConfig getInstance() {
        return instance;
    }

    public boolean isMspCloudConfigured() {
        return getMspCloudConfig().getProperty("url") != null;
    }

    /** Keys: url, and oauthProviderId once signed in. Empty when it is not configured. */
    public Properties getMspCloudConfig() {
        Properties config = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select p.URL, o.ID from AM_INTEGRATEDPRODUCTS p left join AM_OAUTH_PROVIDER o on o.NAME=p.PRODUCT_NAME where p.PRODUCT_NAME=?"); //No I18N
            ps.setString(1, PRODUCT_NAME);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String url = rs.getString(1);
                if (url != null && url.trim().length() > 0) {
                    config.setProperty("url", url.trim()); //No I18N
                }
                if (rs.getObject(2) != null) {
                    config.setProperty("oauthProviderId", String.valueOf(rs.getLong(2))); //No I18N
                }
            }
        } catch (Exception e) {
            AMLog.debug("SDPMSPCloudIntegConfig : unable to read the configuration : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }

    /** Stores the URL, in the product's row (made when there is none). */
    public synchronized void saveMspCloudConfig(String url) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_INTEGRATEDPRODUCTS set URL=? where PRODUCT_NAME=?"); //No I18N
            ps.setString(1, url);
            ps.setString(2, PRODUCT_NAME);
            if (ps.executeUpdate() > 0) {
                return;
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, URL) select coalesce(max(ID), 0) + 1, ?, ? from AM_INTEGRATEDPRODUCTS"); //No I18N
            ps.setString(1, PRODUCT_NAME);
            ps.setString(2, url);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
        }
    }

    /** Removes the product's row and its sign-in. */
    public synchronized void deleteMspCloudConfig() throws Exception {
        for (String sql : new String[] {"delete from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?", "delete from AM_OAUTH_PROVIDER where NAME=?"}) { //No I18N
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(sql);
                ps.setString(1, PRODUCT_NAME);
                ps.executeUpdate();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(null, ps);
            }
        }
    }
}
