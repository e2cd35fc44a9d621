package com.calvodex.eum.hana.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a SAP HANA database (a tenant, or a single-container system) over the connection that
 * SapHanaDataCollector opened: the version and start time (M_DATABASE), the open connections
 * (M_CONNECTIONS), each host's memory and CPU (M_HOST_RESOURCE_UTILIZATION), each service and
 * its status (M_SERVICES), each disk (M_DISKS), and whether the login must change its password
 * (USERS) of the monitor's user. The result map holds the DC document under "xmlResponse".
 */
public class SapHanaEUMDataCollector {

    static final String DATABASE_QUERY = "SELECT DATABASE_NAME, VERSION, START_TIME FROM M_DATABASE"; // No I18N
    static final String CONNECTIONS_QUERY = "SELECT COUNT(*) FROM M_CONNECTIONS WHERE CONNECTION_STATUS = ?"; // No I18N
    static final String HOST_QUERY = "SELECT HOST, FREE_PHYSICAL_MEMORY, USED_PHYSICAL_MEMORY, TOTAL_CPU_USER_TIME, TOTAL_CPU_SYSTEM_TIME, TOTAL_CPU_IDLE_TIME FROM M_HOST_RESOURCE_UTILIZATION"; // No I18N
    static final String SERVICE_QUERY = "SELECT HOST, PORT, SERVICE_NAME, ACTIVE_STATUS FROM M_SERVICES"; // No I18N
    static final String DISK_QUERY = "SELECT DISK_ID, PATH, USAGE_TYPE, TOTAL_SIZE, USED_SIZE FROM M_DISKS"; // No I18N
    static final String PASSWORD_QUERY = "SELECT PASSWORD_CHANGE_NEEDED FROM USERS WHERE USER_NAME = ?"; // No I18N
    static final String SLT_QUERY = "SELECT TABLE_NAME, ACTION, STATUS FROM RS_STATUS WHERE STATUS = ?"; // No I18N

    /**
     * Collects one poll of the database behind the connection; the caller opens and closes it.
     */
    public HashMap startDataCollection(Properties props, Connection connection) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            collect(doc, connection, props.getProperty("dbUser", ""));
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("SapHanaEUMDataCollector : " + props.getProperty("nameToPrint") + " : " + Util.getStackTrace(e));
        }
        return result;
    }

    void collect(Document doc, Connection connection, String user) throws Exception {
        Element root = doc.getDocumentElement();
        for (String[] row : query(connection, DATABASE_QUERY)) {
            root.setAttribute("DatabaseName", row[0]);
            root.setAttribute("Version", row[1]);
            root.setAttribute("StartTime", row[2]);
        }
        root.setAttribute("Connections", query(connection, CONNECTIONS_QUERY, "RUNNING").get(0)[0]); // No I18N
        Element hosts = Util.addTable(doc, "Host", "Host", "FreeMemory", "UsedMemory", "MemoryUtilization", "CPUUtilization"); // No I18N
        for (String[] row : query(connection, HOST_QUERY)) {
            double free = number(row[1]);
            double used = number(row[2]);
            double busy = number(row[3]) + number(row[4]);
            double cpu = busy + number(row[5]);
            Util.addRow(doc, hosts, row[0], row[1], row[2], percent(used, free + used), percent(busy, cpu));
        }
        Element services = Util.addTable(doc, "Service", "Service", "Host", "Port", "Status"); // No I18N
        for (String[] row : query(connection, SERVICE_QUERY)) {
            Util.addRow(doc, services, row[2] + "_" + row[0] + "_" + row[1], row[0], row[1], row[3]);
        }
        Element disks = Util.addTable(doc, "Disk", "Disk", "Path", "UsageType", "TotalSize", "UsedSize", "DiskUtilization"); // No I18N
        for (String[] row : query(connection, DISK_QUERY)) {
            Util.addRow(doc, disks, row[0], row[1], row[2], row[3], row[4], percent(number(row[4]), number(row[3])));
        }
        for (String[] row : query(connection, PASSWORD_QUERY, user)) {
            root.setAttribute("isPasswordChangeRequired", String.valueOf("TRUE".equalsIgnoreCase(row[0]))); // No I18N
        }
    }

    /**
     * The tables that SAP LT replication into this database reports in error (RS_STATUS of the
     * login's schema): each with TABLE_NAME, ACTION and STATUS.
     */
    public ArrayList<HashMap<String, String>> getSLTFailedTables(Properties props, Connection connection) {
        ArrayList<HashMap<String, String>> tables = new ArrayList<>();
        try {
            for (String[] row : query(connection, SLT_QUERY, "Error")) { // No I18N
                HashMap<String, String> table = new HashMap<>();
                table.put("TABLE_NAME", row[0]);
                table.put("ACTION", row[1]);
                table.put("STATUS", row[2]);
                tables.add(table);
            }
        } catch (Exception e) {
            EUMLog.log("SapHanaEUMDataCollector : getSLTFailedTables : " + props.getProperty("nameToPrint") + " : " + e.getMessage());
        }
        return tables;
    }

    static ArrayList<String[]> query(Connection connection, String sql, String... params) throws Exception {
        ArrayList<String[]> rows = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String percent(double part, double whole) {
        return whole <= 0 ? "0" : String.valueOf(Math.round(part * 10000 / whole) / 100.0);
    }
}
