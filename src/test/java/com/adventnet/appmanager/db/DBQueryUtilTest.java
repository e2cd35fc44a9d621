/*
 * Checks the SQL strings that DBQueryUtil builds for each database type by swapping its private
 * static dbserver field through reflection. keepType records the loaded type before each test and
 * restoreType writes it back afterwards, so a test that switches to mysql or mssql cannot change
 * what later tests see. Each test first asserts the pgsql form and then, after setType, the other
 * forms.
 */
package com.adventnet.appmanager.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SQL forms DBQueryUtil builds for the database of am.dbserver.type (../conf/AMServer.properties,
 * pgsql in the shipped home), and where the MySQL and MSSQL forms differ. No connection is made.
 */
class DBQueryUtilTest {

    private static final String QUERY = "select RESOURCEID from AM_ManagedObject order by RESOURCEID";

    private String shipped;

    @BeforeEach
    void keepType() {
        shipped = DBQueryUtil.getDBType();
    }

    @AfterEach
    void restoreType() throws Exception {
        setType(shipped);
    }

    /** The type is read once from AMServer.properties; the other types are set as that read would set them. */
    private static void setType(String type) throws Exception {
        Field f = DBQueryUtil.class.getDeclaredField("dbserver");
        // The field is private, so access must be opened; the null target on the next line works
        // because the field is static.
        f.setAccessible(true);
        f.set(null, type);
    }

    @Test
    void shippedHomeRunsOnPostgres() {
        assertEquals("pgsql", shipped);
        assertTrue(DBQueryUtil.isPgsql());
    }

    @Test
    void pagingOnPostgresPutsTheRowCountBeforeTheOffset() throws Exception {
        assertEquals(QUERY + " LIMIT 5", DBQueryUtil.getTopNValues(QUERY, 5));
        // In getInBetweenValues(query, 20, 10, ...) 20 is the offset and 10 the row count, so
        // pgsql gives LIMIT 10 OFFSET 20 while mysql gives LIMIT 20,10.
        assertEquals(QUERY + " LIMIT 10 OFFSET 20", DBQueryUtil.getInBetweenValues(QUERY, 20, 10, "RESOURCEID"));
        assertEquals(QUERY + " LIMIT 10 OFFSET 20", DBQueryUtil.addLimit(QUERY, 20, 10, "RESOURCEID", true));

        setType("mysql");
        assertEquals(QUERY + " LIMIT 20,10", DBQueryUtil.getInBetweenValues(QUERY, 20, 10, "RESOURCEID"));
        assertEquals(QUERY + " LIMIT 20,10", DBQueryUtil.addLimit(QUERY, 20, 10, "RESOURCEID", true));

        setType("mssql");
        // TOP 5 is placed right after the leading Select keyword, so the input here carries no
        // ORDER BY.
        assertEquals("Select TOP 5 RESOURCEID from AM_ManagedObject", DBQueryUtil.getTopNValues("Select RESOURCEID from AM_ManagedObject", 5));
        // MSSQL's OFFSET ... FETCH needs an ORDER BY; with the false flag, addLimit appends ORDER
        // BY RESOURCEID DESC to a query that has none.
        assertEquals("select RESOURCEID from AM_ManagedObject ORDER BY RESOURCEID DESC OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY",
                DBQueryUtil.addLimit("select RESOURCEID from AM_ManagedObject", 20, 10, "RESOURCEID", false));
    }

    @Test
    void encryptionOnPostgresUsesPgcryptoAndDecryptsFromBytea() {
        assertEquals(" pgp_sym_encrypt(?,?)", DBQueryUtil.AES_ENCRYPT("?", "?"));
        assertEquals(" pgp_sym_decrypt(CAST(VALUESTRING AS bytea),?)", DBQueryUtil.AES_DECRYPT("VALUESTRING", "?"));
        // The key k'1 is quoted with its single quote doubled, 'k''1', and the column is cast to
        // bytea before it is decrypted.
        assertEquals(" pgp_sym_decrypt(CAST(PASSWORD AS bytea),'k''1')", DBQueryUtil.decode("k'1", "PASSWORD"));
    }

    @Test
    void literalsAreQuotedForTheDatabaseThatReadsThem() throws Exception {
        // PostgreSQL takes a backslash as it is; MySQL reads it as an escape, so it is doubled there
        assertEquals(" pgp_sym_encrypt('it''s C:\\dir','k')", DBQueryUtil.encode("it's C:\\dir", "k"));
        // A lone "?" is passed through unquoted, so it stays a bind marker.
        assertEquals(" pgp_sym_encrypt(?,'k')", DBQueryUtil.encode("?", "k"));
        setType("mysql");
        assertEquals(" ENCODE('it''s C:\\\\dir','k')", DBQueryUtil.encode("it's C:\\dir", "k"));
    }

    @Test
    void identifiersAndConcatenationFollowTheDatabase() throws Exception {
        // USER is quoted with double quotes on pgsql and with backticks on mysql.
        assertEquals("\"USER\"", DBQueryUtil.escapeDBColumn("USER"));
        assertEquals("concat(a,'-',b)", DBQueryUtil.concat(new String[] {"a", "'-'", "b"}));
        // getInPreparedStmt(3) yields three bind markers inside IN ( ).
        assertEquals(" IN (?,?,?) ", DBQueryUtil.getInPreparedStmt(3));

        setType("mysql");
        assertEquals("`USER`", DBQueryUtil.escapeDBColumn("USER"));
        setType("mssql");
        assertEquals("a+'-'+b", DBQueryUtil.concat(new String[] {"a", "'-'", "b"}));
    }
}
