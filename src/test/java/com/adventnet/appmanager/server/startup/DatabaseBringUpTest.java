/*
 * Runs the PostgreSQL bring-up steps of StartServer in order against the database named in
 * conf/database_params.conf, using the working folder as home. The first test drops the tables
 * involved, creates the key file, and runs CreateSchema. It then runs getPGSQLConnection,
 * generateKey, getNativePingStatus and updateEncodeKey in sequence, and checks the rows written
 * and the ping constant. Every step after getPGSQLConnection uses the one connection in the map it
 * returns, and updateEncodeKey must come last because it closes that connection. The second test
 * runs getNativePingStatus alone inside a transaction it rolls back afterwards.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.util.DBParamsParser;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/**
 * The database bring-up that StartServer runs on PostgreSQL by the "REMOTEDB" path, after the
 * licence check: CreateSchema, the connection of database_params.conf, generateKey,
 * getNativePingStatus and updateEncodeKey. Runs in a fresh copy of the shipped home (working
 * folder).
 */
class DatabaseBringUpTest {

    private static Connection connect() throws Exception {
        // Reads URL, user name and password from the working folder's conf/database_params.conf,
        // giving a connection of the test's own, separate from the one the start steps use.
        DBParamsParser params = DBParamsParser.getLatestInstance(new File("conf/database_params.conf"));
        return DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
    }

    @Test
    void bringsUpTheSchemaAndWritesTheKeys() throws Exception {
        String home = new File(".").getCanonicalPath();
        // The start methods resolve their files from webnms.rootdir, so it is pointed at the
        // working folder before any of them runs.
        System.setProperty("webnms.rootdir", home);
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // Dropping these tables makes CreateSchema build them anew, so the rows checked below
            // come from this run.
            st.execute("drop table if exists DBPOLL");
            st.execute("drop table if exists AM_UserGroupTable");
            st.execute("drop table if exists AM_UserPasswordTable");
            st.execute("drop table if exists AM_GLOBALCONFIG");
            st.execute("drop table if exists AM_SERVERCONFIG");
        }

        // The start has made the database key file before it reaches the licence check.
        Method createDBCryptProps = StartServer.class.getDeclaredMethod("createDBCryptProps");
        // The method is private, hence setAccessible before invoke with a null target for a static
        // call.
        createDBCryptProps.setAccessible(true);
        createDBCryptProps.invoke(null);

        // NMS_HOME is passed with a trailing slash, which appends file names directly to the path.
        CreateSchema.main(new String[] {"NMS_HOME", home + "/"});
        // a later start: the availability settings stand in the database
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // The migrated marker makes getNativePingStatus read settings from the database, and a
            // retries value of 4 there is checked at the end.
            st.executeUpdate("insert into AM_GLOBALCONFIG values ('am.availability.test.migrated','true')");
            st.executeUpdate("insert into AM_SERVERCONFIG (NAME, VALUE, TYPE) values ('am.ping.retries', '4', 6)");
        }
        // The returned map's "connection" entry is the connection every following call shares.
        HashMap sqldetails = StartServer.getPGSQLConnection();
        assertNotNull(sqldetails);
        Connection bringUp = (Connection) sqldetails.get("connection");
        StartServer.generateKey(sqldetails);
        StartServer.getNativePingStatus(sqldetails);
        Method updateEncodeKey = StartServer.class.getDeclaredMethod("updateEncodeKey", HashMap.class);
        updateEncodeKey.setAccessible(true);
        updateEncodeKey.invoke(null, sqldetails);
        // Checked to confirm updateEncodeKey closes the shared connection.
        assertTrue(bringUp.isClosed(), "updateEncodeKey closes the start's connection");

        try (Connection con = connect(); Statement st = con.createStatement()) {
            Set<String> keys = new HashSet<>();
            try (ResultSet rs = st.executeQuery("select KEYSTRING from DBPOLL")) {
                while (rs.next()) {
                    keys.add(rs.getString(1));
                }
            }
            // containsAll lets the table hold other keys besides these three.
            assertTrue(keys.containsAll(Set.of("RESOURCES", "REPORTS", "AGENTREPORT")), "keys: " + keys);
            try (ResultSet rs = st.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='AM_Agent'")) {
                assertTrue(rs.next());
                assertEquals("true", rs.getString(1));
            }
            try (ResultSet rs = st.executeQuery("select GROUPNAME from AM_UserGroupTable where USERNAME='admin'")) {
                assertTrue(rs.next(), "default user profile");
            }
        }
        // getNativePingStatus sets this static field from AM_SERVERCONFIG, so 4 shows the database
        // value was used.
        assertEquals(4, PingTestConstants.PING_RETRIES);
    }

    @Test
    void aBadNumberInTheAvailabilitySettingsFileKeepsTheOtherSettings() throws Exception {
        System.setProperty("webnms.rootdir", new File(".").getCanonicalPath());
        // a start that migrates the file to the database, which then deletes the file; the
        // database work is rolled back afterwards
        Files.writeString(Path.of("../conf/AvailabilityTests.conf"), "am.porttest.timeout.seconds=ten\nam.ping.retries=3\nam.tomcattimeout=7\n");
        try (Connection con = connect()) {
            // With autocommit off, the table creation, the marker delete and whatever the start
            // writes are all undone by the rollback (PostgreSQL DDL is transactional).
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                st.execute("create table if not exists AM_GLOBALCONFIG (NAME varchar(255) not null primary key, VALUE varchar(4000))");
                st.execute("create table if not exists AM_SERVERCONFIG (NAME varchar(255) not null primary key, VALUE varchar(4000), TYPE integer default 0,"
                        + " SHOWKEYINUI integer default 0, KEYORDERINUI integer default 0, KEYREQUIRERESTART integer default 0, SERVERTYPE varchar(50))");
                // Without the marker, the settings are treated as not yet migrated, so the file is
                // read.
                st.executeUpdate("delete from AM_GLOBALCONFIG where NAME='am.availability.test.migrated'");
            }
            HashMap sqldetails = new HashMap();
            // A map with only a "connection" entry is all getNativePingStatus is given here.
            sqldetails.put("connection", con);
            StartServer.getNativePingStatus(sqldetails);
            con.rollback();
        }
        // Retries and Tomcat timeout keep their file values although the port test timeout line
        // could not be parsed.
        assertEquals(3, PingTestConstants.PING_RETRIES);
        assertEquals(7, PingTestConstants.TOMCAT_TIMEOUT);
    }
}
