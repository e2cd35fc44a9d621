package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The cloud help desk integration as configured: the AM_INTEGRATEDPRODUCTS
 * row of the product "SDPOD" (URL and the technician key in APIKEY). OAuth is on when the global
 * config SDPODOAuthModel is true; the OAuth provider is mapped to SDPOD_INTEGRATION.
 */
public class SDPODIntegConfig {

    public static final String PRODUCT_NAME = "SDPOD"; //No I18N

    /** Resource id under which the OAuth provider of the integration is mapped. */
    public static final String SDPOD_INTEGRATION = "SDPOD"; //No I18N

    private static final SDPODIntegConfig instance = new SDPODIntegConfig();

    private SDPODIntegConfig() {
    }

    public static SDPODIntegConfig getInstance() {
        return instance;
    }

    public boolean isSdpOdConfigured() {
        return getSdpOdConfig().getProperty("url") != null;
    }

    /** Keys: url, technKey, isOAuth. Empty when SDPOD is not configured. */
    public Properties getSdpOdConfig() {
        Properties config = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select URL," + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?"); //No I18N
            ps.setString(1, PRODUCT_NAME);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String url = rs.getString("URL");
                if (url != null && url.trim().length() > 0) {
                    config.setProperty("url", url.trim()); //No I18N
                }
                String key = rs.getString("APIKEY");
                if (key != null && key.trim().length() > 0) {
                    config.setProperty("technKey", key.trim()); //No I18N
                }
                config.setProperty("isOAuth", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("SDPODOAuthModel"))); //No I18N
            }
        } catch (Exception e) {
            AMLog.debug("SDPODIntegConfig : unable to read the SDPOD configuration : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }
}
