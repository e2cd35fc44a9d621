/*
 * Reads the ServiceNow integration settings from that product's AM_INTEGRATEDPRODUCTS row into a
 * Properties object, and adds the OAuth state and access token from ServiceNowIntegUtil.
 * isServiceNowConfigured and getServiceNowUrl both call getServiceNowConfig, so each call reads
 * the database again.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The ServiceNow help desk integration as configured: the AM_INTEGRATEDPRODUCTS row of the
 * product "ServiceNow" (PROTOCOL, HOST = instance, USERNAME, PASSWORD).
 */
public class ServiceNowIntegConfig {

    public static final String PRODUCT_NAME = "ServiceNow"; //No I18N

    /**
     * Created eagerly, and the private constructor leaves it as the only instance.
     */
    private static final ServiceNowIntegConfig instance = new ServiceNowIntegConfig();

    private ServiceNowIntegConfig() {
    }

    public static ServiceNowIntegConfig getInstance() {
        return instance;
    }

    public boolean isServiceNowConfigured() {
        return getServiceNowConfig().getProperty("instance") != null;
    }

    /**
     * Keys: protocol, instance, username, password, isOAuth and, for OAuth, accessToken. Empty
     * when ServiceNow is not configured.
     */
    public Properties getServiceNowConfig() {
        Properties config = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The password is decoded with the extension key inside the query, so the row returns
            // it as plain text.
            ps = AMConnectionPool.getPreparedStatement("select PROTOCOL,HOST,USERNAME," + DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD") + " as PASSWORD from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?"); //No I18N
            ps.setString(1, PRODUCT_NAME);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read. With no row the Properties stay empty and do
            // not even hold isOAuth.
            if (rs.next()) {
                putIfSet(config, "protocol", rs.getString("PROTOCOL")); //No I18N
                putIfSet(config, "instance", rs.getString("HOST")); //No I18N
                putIfSet(config, "username", rs.getString("USERNAME")); //No I18N
                putIfSet(config, "password", rs.getString("PASSWORD")); //No I18N
                // A blank or missing PROTOCOL becomes https.
                if (config.getProperty("protocol") == null) {
                    config.setProperty("protocol", "https"); //No I18N
                }
                boolean isOAuth = ServiceNowIntegUtil.getInstance().isOAuthModel();
                config.setProperty("isOAuth", String.valueOf(isOAuth)); //No I18N
                if (isOAuth) {
                    // The token is looked up for the provider id that ServiceNowIntegUtil returns,
                    // and it is kept only when it is not blank.
                    putIfSet(config, "accessToken", ServiceNowIntegUtil.getInstance().getAccessToken(ServiceNowIntegUtil.getInstance().getOauthProviderId())); //No I18N
                }
            }
        } catch (Exception e) {
            // A failure after some keys were set still returns those keys, so the caller gets a
            // partial configuration.
            AMLog.debug("ServiceNowIntegConfig : unable to read the ServiceNow configuration : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }

    /** protocol://instance, or null when ServiceNow is not configured. */
    public String getServiceNowUrl() {
        Properties config = getServiceNowConfig();
        String host = config.getProperty("instance");
        if (host == null) {
            return null;
        }
        return config.getProperty("protocol", "https") + "://" + host;
    }

    /**
     * Trims the value and stores it only when it is neither null nor blank. An empty column
     * therefore reads back as a missing key, which is what isServiceNowConfigured and
     * getServiceNowUrl test for.
     */
    private static void putIfSet(Properties props, String key, String value) {
        if (value != null && value.trim().length() > 0) {
            props.setProperty(key, value.trim());
        }
    }
}
