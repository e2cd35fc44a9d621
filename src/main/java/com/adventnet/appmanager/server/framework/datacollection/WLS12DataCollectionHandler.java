/*
 * Builds the child monitors of a WebLogic 12 server from what WLS12DataCollector reads through the
 * server's cached MBean server connection, and keeps the server's static details.
 * checkForWeblogicDeployedComponents fetches the web applications first. A null list stops it
 * before anything is written; otherwise each kind of component is inserted through
 * AMDataCollectionHandler under the server's resource id, and getServerStaticDetails runs last.
 * That method keeps one AM_WLS_ServerDetails row per resource: it updates the row when one exists
 * for the id and inserts it otherwise.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The components of a WebLogic 12 server (client WLS_12_0), read over its JMX connection by
 * WLS12DataCollector (no collector MBean is loaded into the server): its web applications with
 * their servlets, EJBs, JDBC and thread pools, JMS servers and SAF agents become its child
 * monitors, and its version, state, port and restarts are kept in AM_WLS_ServerDetails.
 */
public class WLS12DataCollectionHandler {

    /**
     * Adds the components the server has now as child monitors (those already there are kept).
     * False when the server has no connection.
     */
    public boolean checkForWeblogicDeployedComponents(String resourceName) {
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        // The collector wraps the MBean server cached for this resource name, and every component
        // list below comes from this one collector.
        WLS12DataCollector collector = new WLS12DataCollector(AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName));
        ArrayList webApps = collector.getWebApps();
        // A null list of web applications is taken as no connection, so nothing is added and the
        // static details are not stored either.
        if (webApps == null) {
            return false;
        }
        int resourceId = handler.getIDForResource(resourceName);
        for (Object o : webApps) {
            try {
                Properties app = (Properties) o;
                // remove takes the parent and servlet entries out of the application's properties
                // as it reads them. An application without a parent entry throws a
                // NullPointerException on the next line, and the catch below logs it before moving
                // to the next application.
                Properties ear = (Properties) app.remove("parent");
                ArrayList servlets = (ArrayList) app.remove("Servlets");
                int webappid = handler.checkAndInsertIntoAM_MO(resourceId, ear.getProperty("parentName"), app.getProperty("webAppName"), app.getProperty("ObjectName"), "WEBAPP", "WEBAPP", null, ear.getProperty("parentType"), null);
                // Servlets are added only when the insert returned an id other than -1 and the
                // application carried a servlet list.
                if (webappid != -1 && servlets != null) {
                    handler.insertSevletDetails(resourceId, webappid, app.getProperty("webAppName"), servlets, true);
                }
            } catch (Exception e) {
                // A failure here skips only this application, and the loop goes on with the rest.
                AMLog.debug("WLS12DataCollectionHandler : web application of " + resourceName + " not added : " + e.getMessage());
            }
        }
        // These loops have no catch of their own, so an exception here leaves the method before
        // the static details are stored.
        for (Object o : collector.getEJBApps()) {
            Properties ejb = (Properties) o;
            handler.checkAndInsertIntoAM_MO(resourceId, ejb.getProperty("earName"), ejb.getProperty("ejbName"), ejb.getProperty("ObjectName"), "EJB", "EJB", ejb.getProperty("jarName"), ejb.getProperty("parentType"), ejb.getProperty("ejbType"));
        }
        // JDBC and thread pools go through the same insert method and differ only in the type
        // passed, JDBC or THREAD.
        for (Object o : collector.getJDBCPools()) {
            Properties pool = (Properties) o;
            handler.checkAndInsertIntoAM_MO_WLS_JDBC(resourceId, pool.getProperty("poolName"), pool.getProperty("poolObjectName"), "JDBC");
        }
        for (Object o : collector.getThreadPools()) {
            Properties pool = (Properties) o;
            handler.checkAndInsertIntoAM_MO_WLS_JDBC(resourceId, pool.getProperty("poolName"), pool.getProperty("poolObjectName"), "THREAD");
        }
        // JMS servers and SAF agents are passed by name only, and String.valueOf turns each
        // element into text.
        for (Object name : collector.getJMSServers()) {
            handler.checkAndInsertIntoAM_MO_WLS_JMS_SAF(resourceId, String.valueOf(name), "JMS");
        }
        for (Object name : collector.getSAFAgents()) {
            handler.checkAndInsertIntoAM_MO_WLS_JMS_SAF(resourceId, String.valueOf(name), "SAF");
        }
        getServerStaticDetails(collector, resourceId);
        return true;
    }

    /** Keeps the server's version, state, activation time, listen port and restarts. */
    public static void getServerStaticDetails(WLS12DataCollector collector, int resourceId) {
        Properties details = collector.getServerStaticDetails();
        if (details == null) {
            return;
        }
        String version = details.getProperty("WeblogicVersion");
        // checkversionname maps the raw version. When it returns null, or there is no version, the
        // raw value is stored, which may itself be null.
        StringBuffer name = version == null ? null : AMDataCollectionHandler.checkversionname(version);
        // The values follow placeholders 1 to 5 of both statements below (VERSION, STATE,
        // ACTIVATIONTIME, PORT, RESTARTS), so RESID is the sixth parameter in either case.
        String[] values = {name == null ? version : name.toString(), details.getProperty("State"), details.getProperty("ActivationTime"), details.getProperty("ListenPort"), details.getProperty("RestartsTotalCount")};
        try {
            boolean known;
            // Closing the statement at the end of this block also closes its result set. known is
            // true when a row for the resource already exists.
            try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("select RESID from AM_WLS_ServerDetails where RESID=?")) {
                ps.setInt(1, resourceId);
                ResultSet rs = ps.executeQuery();
                known = rs.next();
            }
            String query = known ? "update AM_WLS_ServerDetails set VERSION=?, STATE=?, ACTIVATIONTIME=?, PORT=?, RESTARTS=? where RESID=?"
                    : "insert into AM_WLS_ServerDetails (VERSION, STATE, ACTIVATIONTIME, PORT, RESTARTS, RESID) values (?,?,?,?,?,?)";
            try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(query)) {
                for (int i = 0; i < values.length; i++) {
                    ps.setString(i + 1, values[i]);
                }
                // RESID is the last placeholder in both the update and the insert, so one binding
                // loop serves both.
                ps.setInt(6, resourceId);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            // A database failure is only logged, and the caller still gets true.
            AMLog.debug("WLS12DataCollectionHandler : details of " + resourceId + " not stored : " + e.getMessage());
        }
    }
}
