package com.calvodex.eum.hana.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the system database of a SAP HANA multitenant (MDC) system: what SapHanaEUMDataCollector
 * reads of a database, and each tenant database with its status (M_DATABASES). It also tells a
 * system database from a tenant and lists the tenants with the SQL port of their index server
 * (SYS_DATABASES.M_SERVICES) for their child monitors.
 */
public class SapHanaMdcEUMDataCollector extends SapHanaEUMDataCollector {

    static final String TENANTS_QUERY = "SELECT DATABASE_NAME, ACTIVE_STATUS FROM M_DATABASES"; // No I18N
    static final String TENANT_PORTS_QUERY = "SELECT DATABASE_NAME, HOST, SQL_PORT FROM SYS_DATABASES.M_SERVICES WHERE SERVICE_NAME = ? AND DATABASE_NAME <> ? AND SQL_PORT > 0"; // No I18N

    @Override
    public HashMap startDataCollection(Properties props, Connection connection) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            collect(doc, connection, props.getProperty("dbUser", ""));
            Element tenants = Util.addTable(doc, "Tenant", "Tenant", "Status"); // No I18N
            for (String[] row : query(connection, TENANTS_QUERY)) {
                if (!SapHanaConstants.SYSTEM_DB.equals(row[0])) {
                    Util.addRow(doc, tenants, row[0], row[1]);
                }
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("SapHanaMdcEUMDataCollector : " + props.getProperty("nameToPrint") + " : " + Util.getStackTrace(e));
        }
        return result;
    }

    /**
     * Whether the connection's database is the system database of its system.
     */
    public boolean isSystemDB(Properties props, Connection connection) {
        try {
            for (String[] row : query(connection, DATABASE_QUERY)) {
                return SapHanaConstants.SYSTEM_DB.equalsIgnoreCase(row[0]);
            }
        } catch (Exception e) {
            EUMLog.log("SapHanaMdcEUMDataCollector : isSystemDB : " + props.getProperty("host") + " : " + e.getMessage());
        }
        return false;
    }

    /**
     * The tenant databases of the system, each with DB_NAME, HOST and PORT (the SQL port of its
     * index server).
     */
    public ArrayList<HashMap<String, String>> getTenantForChildMonitorAddition(Properties props, Connection connection) {
        ArrayList<HashMap<String, String>> tenants = new ArrayList<>();
        try {
            for (String[] row : query(connection, TENANT_PORTS_QUERY, "indexserver", SapHanaConstants.SYSTEM_DB)) { // No I18N
                HashMap<String, String> tenant = new HashMap<>();
                tenant.put("DB_NAME", row[0]);
                tenant.put("HOST", row[1]);
                tenant.put("PORT", row[2]);
                tenants.add(tenant);
            }
        } catch (Exception e) {
            EUMLog.log("SapHanaMdcEUMDataCollector : getTenantForChildMonitorAddition : " + props.getProperty("host") + " : " + e.getMessage());
        }
        return tenants;
    }
}
