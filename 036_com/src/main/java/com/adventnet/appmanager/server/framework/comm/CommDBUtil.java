/*
 * Registers a MAS server, identified by host and port, in the AM_MAS_SERVER table, and hands its
 * range, server name and resource id back to the caller through the same map it was given. addMAS
 * is the entry point: it looks for an existing active row, then for an SY-type row, then picks a
 * global range and creates a managed object whose resource id becomes the row's ID. After the row
 * is inserted, insertIntoMySQLUserTable gives the configured database user MySQL access from the
 * new host's name, IP and canonical name. All SQL is built as strings, and escapeSQL quotes the
 * text values. The writeSQL overloads only fill in default arguments and pass them down a chain of
 * overloads.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.DBParamsParser;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class CommDBUtil {
    private static boolean firstTimeSync = true;

    /**
     * The input map is also the output. Callers read "serverIDExists", "range", "mas_servername"
     * and "resourceId" from it. "range" holds a String when it was copied from an existing row and
     * an Integer otherwise, so a reader should not cast it blindly.
     */
    public static Map addMAS(Map map) throws Exception {
        String host = (String)map.get("host");
        String port = (String)map.get("port");
        String globalrange = (String)map.get("globalrange");
        String serverName = host + "_" + port;
        // A non-null globalrange means the server is already registered under that range, so only
        // its SSL port is updated and nothing else is checked. If globalrange is not numeric,
        // parseInt throws before any update runs.
        if (globalrange != null) {
            String sslport = (String)map.get("sslport");
            //updating the sslport
            String updateSslPortQry = "update AM_MAS_SERVER set SSLPORT ='"+escapeSQL(sslport)+"' where ALLOTED_GLOBAL_RANGE="+Integer.parseInt(globalrange.trim())+" and SERVERNAME='"+escapeSQL(serverName)+"'";
            AMConnectionPool.executeUpdateStmt(updateSslPortQry);
            return map;
        }
        // A null or non-numeric port throws NumberFormatException here, before any query runs.
        int portNumber = Integer.parseInt(port);
        // An active row (SERVERSTATUS=1) for the same host and port ends the call. doesMASExist
        // has already copied that row's range and name into the map.
        boolean exists = doesMASExist(host, portNumber, map);
        if (exists) {
            map.put("serverIDExists", "true");
            return map;
        }
        // An SY-type row for this host and port is reused as it stands. Its range, name and ID are
        // returned further down, and no new row is inserted.
        String syServerQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME, ID from AM_MAS_SERVER where HOST='" + escapeSQL(host) + "' and PORT=" + portNumber + " and SERVERTYPE='SY'";
        ResultSet rs1 = AMConnectionPool.executeQueryStmt(syServerQuery);
        int syRange = 10000000;
        String syServerName = "";
        String syID = "";
        boolean syServerExists = rs1.next();
        if (syServerExists) {
            syRange = rs1.getInt("ALLOTED_GLOBAL_RANGE");
            syServerName = rs1.getString("SERVERNAME");
            syID = rs1.getString("ID");
        }
        AMConnectionPool.closeStatement(rs1);
        int range = 0;
        String registerOnly = (String)map.get("registerOnly");
        // The SSL port falls back to 8443 when the caller supplies none. It is written only into a
        // newly inserted row.
        String sslport = (map.get("sslport") != null) ? (String)map.get("sslport") : "8443";
        // In register-only mode the range is fixed to EnterpriseUtil.RANGE. If any server already
        // holds that range, the call stops and flags serverIDExists without inserting anything.
        if (registerOnly != null) {
            range = EnterpriseUtil.RANGE;
            String selectQuery = "select ID as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE=" + range;
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                AMConnectionPool.closeStatement(rs);
                map.put("serverIDExists", "true");
                return map;
            }
            AMConnectionPool.closeStatement(rs);
        }
        else if (syServerExists) {
            range = syRange;
        }
        else {
            range = generateMASGlobalRange();
        }
        // This check comes after the registerOnly branch. So an SY row still wins in register-only
        // mode, as long as no other server already held the fixed range.
        if (syServerExists) {
            map.put("range", new Integer(syRange));
            map.put("mas_servername", syServerName);
            map.put("resourceId", syID);
            return map;
        }
        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
        AMManagedObject ammo = new AMManagedObject();
        ammo.setRESOURCENAME(serverName);
        ammo.setType("MAS-APPMANAGER");
        ammo.setDISPLAYNAME(serverName);
        ammo.setDESCRIPTION(serverName + " Range " + range);
        // dao.create assigns the resource id that becomes the new server's ID. The checks above
        // come first so that no managed object is created for a server that is already known.
        dao.create(ammo);
        int caID = ammo.getRESOURCEID();
        int constantRange = Constants.RANGE;
        // the manager id has to stay below the global range, so move it to the next free id under it
        if (caID > constantRange) {
            final String getManagerIdQuery = "select MAX(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID < " + constantRange;
            ResultSet rs = AMConnectionPool.executeQueryStmt(getManagerIdQuery);
            int resId = 0;
            if (rs.next()) {
                resId = rs.getInt("RESOURCEID");
                ++resId;
            }
            AMConnectionPool.closeStatement(rs);
            final String updateQuery = "update AM_ManagedObject set RESOURCEID='" + resId + "' where RESOURCEID =" + caID;
            AMConnectionPool.executeUpdateStmt(updateQuery);
            caID = resId;
        }
        String managerId = "" + caID;
        map.put("range", new Integer(range));
        map.put("mas_servername", serverName);
        map.put("resourceId", managerId);
        // The row starts with SERVERSTATUS 1. A later addMAS for the same host and port therefore
        // stops at doesMASExist instead of inserting a second row.
        int state = 1000;
        int lastDc = -1;
        String enable = "TRUE";
        String passWord = "admin";
        String licenseStatus = "TRUE";
        String insertQry = "insert into AM_MAS_SERVER (ID, SERVERNAME, HOST, PORT, ALLOTED_GLOBAL_RANGE, STATE, POLLTOTRY, DISPLAYNAME, LASTDC, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LOADFACTOR, MONITORSCOUNT, LICENSESTATUS,PASSWORD,EMAILID,SERVERSTATUS) values (" + caID + ",'" + escapeSQL(serverName) + "','" + escapeSQL(host) + "'," + portNumber + "," + range + "," + state + "," + 300 + ",'" + escapeSQL(host) + "'," + lastDc + ",'" + enable + "','" + escapeSQL(sslport) + "','" + enable + "'," + lastDc + ",'NA'," + 0 + ",'" + licenseStatus + "'," + DBQueryUtil.encode(passWord) + ",-1,1)";
        AMConnectionPool.executeUpdateStmt(insertQry);
        // A failure while granting MySQL access, including a host name that does not resolve, is
        // only printed. The server row stays inserted and the map is still returned.
        try {
            insertIntoMySQLUserTable(host);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Only the first matching row is read. The map is filled only when the caller passes one in,
     * so a null updateMap makes this a pure existence test.
     */
    private static boolean doesMASExist(String host, int port, Map updateMap) throws Exception {
        String existsQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME from AM_MAS_SERVER where HOST='" + escapeSQL(host) + "' and PORT=" + port + " and SERVERSTATUS=1";
        ResultSet rs = AMConnectionPool.executeQueryStmt(existsQuery);
        boolean exists = rs.next();
        if (exists && updateMap != null) {
            updateMap.put("range", rs.getString("ALLOTED_GLOBAL_RANGE"));
            updateMap.put("mas_servername", rs.getString("SERVERNAME"));
        }
        AMConnectionPool.closeStatement(rs);
        return exists;
    }

    /**
     * Doubles each backslash and each single quote so the value fits inside a quoted SQL literal.
     * For example, O'Ne\x becomes O''Ne\\x. Null stays null, which the callers then concatenate as
     * the text "null".
     */
    private static String escapeSQL(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Gives the next free range as the highest allotted range plus Constants.RANGE. If the stored
     * maximum is 3×RANGE, the result is 4×RANGE. On an empty table MAX returns one row holding
     * NULL, which getInt reads as 0, so the result is RANGE.
     */
    public static int generateMASGlobalRange() throws Exception {
        String existsQuery = "select max(ALLOTED_GLOBAL_RANGE) AS ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
        ResultSet rs = AMConnectionPool.executeQueryStmt(existsQuery);
        boolean exists = rs.next();
        int range = Constants.RANGE;
        if (exists) {
            range = rs.getInt("ALLOTED_GLOBAL_RANGE");
            range += Constants.RANGE;
        }
        AMConnectionPool.closeStatement(rs);
        return range;
    }

    /**
     * The literal connection values below are replaced by what DBParamsParser reads from
     * conf/database_params.conf under the working directory. The URL is used only in the log
     * messages.
     */
    public static void insertIntoMySQLUserTable(final String tempmasHostNameToInsert) throws Exception {
        String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
        String mysqlusername = "root";
        String mysqlpassword = "<mysql-password>";
        DBParamsParser dbpp = new DBParamsParser();
        final String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
        dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
        mysqlurl = dbpp.getURL();
        mysqlusername = dbpp.getUserName();
        mysqlpassword = dbpp.getPassword();
        if (mysqlusername == null) {
            mysqlusername = "";
        }
        if (mysqlpassword == null) {
            mysqlpassword = "";
        }
        boolean insertintodb_mashostcanonicalname = false;
        boolean insertintodb_mashostname = false;
        boolean insertintodb_mashostip = false;
        // The given host is resolved once, and its reported host name, IP address and canonical
        // name each become a separate MySQL Host entry. A name that does not resolve throws here,
        // before any grant is made.
        final InetAddress address = InetAddress.getByName(tempmasHostNameToInsert);
        final String masHostNameToInsert = address.getHostName();
        final String masHostIpToInsert = address.getHostAddress();
        final String masHostCanonicalHostNameToInsert = address.getCanonicalHostName();
        // Each of the three flags starts out true and is cleared when mysql.user already has a row
        // for that host and the configured user. On an empty table all three entries get inserted.
        ResultSet rs = AMConnectionPool.executeQueryStmt("select * from mysql.user");
        if (rs.next()) {
            insertintodb_mashostcanonicalname = true;
            insertintodb_mashostname = true;
            insertintodb_mashostip = true;
            do {
                if (rs.getString("Host").equals(masHostCanonicalHostNameToInsert) && rs.getString("User").equals(mysqlusername)) {
                    insertintodb_mashostcanonicalname = false;
                }
                if (rs.getString("Host").equals(masHostNameToInsert) && rs.getString("User").equals(mysqlusername)) {
                    insertintodb_mashostname = false;
                }
                if (rs.getString("Host").equals(masHostIpToInsert) && rs.getString("User").equals(mysqlusername)) {
                    insertintodb_mashostip = false;
                }
            } while (rs.next());
        }
        else {
            insertintodb_mashostcanonicalname = true;
            insertintodb_mashostname = true;
            insertintodb_mashostip = true;
        }
        AMConnectionPool.closeStatement(rs);
        // Each insert and grant pair has its own try block, so a failure for one host form does
        // not stop the other two. If two forms are the same string, the second insert can fail on
        // the existing row and is only logged.
        if (insertintodb_mashostcanonicalname) {
            try {
                AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('" + escapeSQL(masHostCanonicalHostNameToInsert) + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + escapeSQL(masHostCanonicalHostNameToInsert) + "'");
                System.out.println("Server Starting : Privileges for Canonical Host Name " + masHostCanonicalHostNameToInsert + " inserted into the MySQL DB");
            }
            catch (Exception exp) {
                System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + masHostCanonicalHostNameToInsert);
                exp.printStackTrace();
            }
        }
        if (insertintodb_mashostname) {
            try {
                AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('" + escapeSQL(masHostNameToInsert) + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + escapeSQL(masHostNameToInsert) + "'");
                System.out.println("Server Starting : Privileges for Host Name " + masHostNameToInsert + " inserted into the MySQL DB");
            }
            catch (Exception exp) {
                System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + masHostNameToInsert);
                exp.printStackTrace();
            }
        }
        if (insertintodb_mashostip) {
            try {
                AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('" + escapeSQL(masHostIpToInsert) + "','" + mysqlusername + "',PASSWORD('" + mysqlpassword + "'))");
                AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '" + mysqlusername + "'@'" + escapeSQL(masHostIpToInsert) + "'");
                System.out.println("Server Starting : Privileges for Host Ip " + masHostIpToInsert + " inserted into the MySQL DB");
            }
            catch (Exception exp) {
                System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + masHostIpToInsert);
                exp.printStackTrace();
            }
        }
        // Privileges are flushed once if any insert was attempted, even if that insert failed.
        if (insertintodb_mashostcanonicalname || insertintodb_mashostname || insertintodb_mashostip) {
            try {
                AMConnectionPool.executeUpdateStmt("FLUSH PRIVILEGES");
            }
            catch (Exception exp) {
                System.out.println("Server Starting : Error while executing flush privileges from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername);
                exp.printStackTrace();
            }
        }
    }

    /**
     * Uses an empty table name, with the other defaults set by the next overload.
     */
    public static void writeSQL(String sqlQuery, Writer writer) throws SQLException, IOException {
        writeSQL(sqlQuery, writer, "");
    }

    /**
     * Defaults useReplace, checkForNullCharacters and includeColumnNamesInInsert to false, and
     * replaceString to 0, while keeping the given table name.
     */
    public static void writeSQL(String sqlQuery, Writer writer, String tableName) throws SQLException, IOException {
        writeSQL(sqlQuery, writer, false, false, false, 0, tableName);
    }

    /**
     * Defaults includeColumnNamesInInsert to false.
     */
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters) throws SQLException, IOException {
        writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, false);
    }

    /**
     * Defaults replaceString to 0.
     */
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters, boolean includeColumnNamesInInsert) throws SQLException, IOException {
        writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, includeColumnNamesInInsert, 0);
    }

    /**
     * Passes an empty table name, so these boolean-driven forms never name a table themselves.
     */
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters, boolean includeColumnNamesInInsert, int replaceString) throws SQLException, IOException {
        writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, includeColumnNamesInInsert, replaceString, "");
    }

}
