/*
 * Builds a throwaway database with a VARCHAR PASSWORD column on the local MySQL/MariaDB server and
 * points a MigrateI18NTables at it by setting its private connection fields through reflection. It
 * then runs the migration and reads the column's new type back from information_schema.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/**
 * The I18N migration on the MySQL/MariaDB server of this machine (user apm / apm, as .ci/run
 * makes it); there is no MySQL home here, so its server starts, stops and dumps do nothing.
 */
class MigrateI18NTablesTest {

    @Test
    void migrationTurnsPasswordColumnsToBlob() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/mysql", "apm", "apm"); Statement st = con.createStatement()) {
            // Dropping first lets a run start clean even when an earlier run stopped before its
            // own drop.
            st.execute("drop database if exists i18nmigtest");
            st.execute("create database i18nmigtest");
            st.execute("create table i18nmigtest.AM_GLOBALCONFIG (NAME varchar(100), VALUE varchar(100))");
            st.execute("create table i18nmigtest.HostDetails (RESOURCENAME varchar(100), PASSWORD varchar(100))");
        }
        MigrateI18NTables migration = new MigrateI18NTables();
        String[][] params = {{"urlName", "jdbc:mysql://127.0.0.1:3306/i18nmigtest"}, {"userName", "apm"}, {"password", "apm"}};
        for (String[] param : params) {
            // The migration takes its URL, user and password from these private fields, so they
            // must be set before migrate runs.
            Field field = MigrateI18NTables.class.getDeclaredField(param[0]);
            field.setAccessible(true);
            field.set(migration, param[1]);
        }
        migration.migrate();

        try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/mysql", "apm", "apm"); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("select DATA_TYPE from information_schema.COLUMNS where TABLE_SCHEMA='i18nmigtest' and TABLE_NAME='HostDetails' and COLUMN_NAME='PASSWORD'");
            rs.next();
            assertEquals("blob", rs.getString(1));
            // The database is dropped only after the assertion passes; otherwise it stays until
            // the drop at the start of the next run.
            st.execute("drop database i18nmigtest");
        }
    }
}
