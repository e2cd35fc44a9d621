/*
 * Calls StartServer's private static conf-file methods through reflection against files written
 * into a per-test home folder, then reads the files and the system properties back. Each test gets
 * home/conf and home/working/conf, with webnms.rootdir pointing at home/working. The full system
 * properties are cloned before each test and put back after it, because the tests and the called
 * code change them. Passwords are checked by parsing the rewritten database_params.conf with
 * DBParamsParser, not by comparing encrypted text.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.nms.util.DBParamsParser;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.AnnotatedElementContext;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.io.TempDirFactory;

/**
 * The conf-file work of StartServer before the database starts: StartupSystemProperties.properties
 * into system properties, findAndReplaceAll, and the password of database_params.conf, which a
 * later start encrypts (encryptDatabaseParamsPassword) and the first start re-encrypts with a new
 * key (createDBCryptProps, decodeandUpdateDBPassword). The files sit in a home of the test's own
 * (home/conf, home/working/conf), with webnms.rootdir the working folder, as StartServer sets it.
 */
class StartServerConfFilesTest {

    /** Temp folders under target/ (the tests run in target/test-home/working). */
    static class UnderTarget implements TempDirFactory {
        @Override
        public Path createTempDirectory(AnnotatedElementContext element, ExtensionContext context) throws Exception {
            // The working folder is target/test-home/working, so going up two levels from it
            // places each home under target, as the class comment says.
            return Files.createTempDirectory(Path.of("..", "..").toAbsolutePath().normalize(), "startserver");
        }
    }

    /**
     * A fixed key, built with AMEncryption.BASE16_ENCODE from a 32-character string, lets a test
     * write DB_Crypt.properties itself and still read the encrypted password back.
     */
    private static final String KEY = AMEncryption.BASE16_ENCODE("0123456789abcdefABCDEFghijklmnop".getBytes(StandardCharsets.UTF_8));

    @TempDir(factory = UnderTarget.class)
    Path home;

    private Path working;
    private Path params;
    private Properties saved;

    @BeforeEach
    void makeHome() throws Exception {
        // The clone is restored whole in restore, so properties set here or by
        // setSystemPropertiesAtStartup do not reach the next test.
        saved = (Properties) System.getProperties().clone();
        Files.createDirectories(home.resolve("conf"));
        // working is the parent of home/working/conf, which is home/working, so params lands at
        // home/working/conf/database_params.conf.
        working = Files.createDirectories(home.resolve("working/conf")).getParent();
        params = working.resolve("conf/database_params.conf");
        System.setProperty("webnms.rootdir", working.toString());
    }

    @AfterEach
    void restore() {
        System.setProperties(saved);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod needs the exact parameter types, so each caller passes an empty array
        // for no arguments or String.class for one path.
        Method m = StartServer.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // A null receiver works because every method called this way is static.
        return m.invoke(null, args);
    }

    private void writeParams(String url) throws Exception {
        // The lines use the space-separated key value AppModules form, except ro_password, which
        // uses key=value; the tests check that both forms are encrypted.
        Files.writeString(params, "drivername org.postgresql.Driver\n"
                + "url " + url + " AppModules\n"
                + "username amuser AppModules\n"
                + "password s3cret AppModules\n"
                + "ro_password=r0secret\n"
                + "databasename pgsql\n");
    }

    private String readBackPassword() throws Exception {
        // This parses the file as it is now on disk, so it returns the decrypted value of an
        // encryptedpassword line as well as a plain password line.
        return DBParamsParser.getLatestInstance(params.toFile()).getPassword();
    }

    @Test
    void startupSystemPropertiesBecomeSystemProperties() throws Exception {
        // The old value shows that a value from the file replaces a property that is already set.
        System.setProperty("am.test.startup.prop", "old");
        Files.writeString(working.resolve("conf/StartupSystemProperties.properties"),
                "am.test.startup.prop=new\nam.test.startup.other=x\n");

        call("setSystemPropertiesAtStartup", new Class<?>[] {String.class}, working.toString());

        assertEquals("new", System.getProperty("am.test.startup.prop"));
        assertEquals("x", System.getProperty("am.test.startup.other"));
    }

    @Test
    void findAndReplaceAllIsLiteralAndDoesNotRescan() {
        // StartServer doubles the backslashes of a Windows path this way
        assertEquals("C:\\\\Program Files\\\\am\\\\", StartServer.findAndReplaceAll("C:\\Program Files\\am\\", "\\", "\\\\"));
    }

    /**
     * With a key file present, the plain password and ro_password lines become encrypted lines,
     * the url line is kept unchanged, and the parser still returns the original values.
     */
    @Test
    void laterStartEncryptsAPlainPasswordThatReadsBack() throws Exception {
        Files.writeString(home.resolve("conf/DB_Crypt.properties"), "AMCryptKey=" + KEY + "\n");
        writeParams("jdbc:postgresql://localhost:5432/amdb");

        call("encryptDatabaseParamsPassword", new Class<?>[] {String.class}, params.toString());

        String text = Files.readString(params);
        assertFalse(text.contains("s3cret"), text);
        assertTrue(text.contains("\nencryptedpassword "), text);
        assertTrue(text.contains("\nro_encryptedpassword="), text);
        assertTrue(text.contains("\nurl jdbc:postgresql://localhost:5432/amdb AppModules\n"), text);
        DBParamsParser parser = DBParamsParser.getLatestInstance(params.toFile());
        assertEquals("s3cret", parser.getPassword());
        assertEquals("r0secret", parser.getROPassword());
        assertEquals("amuser", parser.getUserName());

        // the next start finds nothing left to encrypt and keeps the file as it is
        call("encryptDatabaseParamsPassword", new Class<?>[] {String.class}, params.toString());
        // A byte-for-byte equal file shows that a second run leaves already encrypted lines alone.
        assertEquals(text, Files.readString(params));
    }

    @Test
    void withoutTheCryptKeyFileThePasswordLineIsKept() throws Exception {
        // No DB_Crypt.properties is written in this test, so the plain password line has to
        // survive untouched.
        writeParams("jdbc:postgresql://localhost:5432/amdb");
        String before = Files.readString(params);

        call("encryptDatabaseParamsPassword", new Class<?>[] {String.class}, params.toString());

        assertEquals(before, Files.readString(params));
    }

    @Test
    void jtdsUrlGetsItsOptionsOnce() throws Exception {
        Files.writeString(home.resolve("conf/DB_Crypt.properties"), "AMCryptKey=" + KEY + "\n");
        writeParams("jdbc:jtds:sqlserver://localhost:1433/amdb;loginTimeout=30");

        // It is called twice on purpose, so the assertion below catches the options being added
        // again at a later start.
        call("encryptDatabaseParamsPassword", new Class<?>[] {String.class}, params.toString());
        call("encryptDatabaseParamsPassword", new Class<?>[] {String.class}, params.toString());

        assertEquals("jdbc:jtds:sqlserver://localhost:1433/amdb;loginTimeout=30;sendStringParametersAsUnicode=false"
                + ";useNTLMv2=true;socketTimeout=300;batchSize=100",
                DBParamsParser.getLatestInstance(params.toFile()).getURL());
        assertEquals("s3cret", readBackPassword());
    }

    @Test
    void firstStartWithAnOwnDatabaseEncryptsWithTheNewKey() throws Exception {
        // am.dbport.check=false together with a host other than localhost makes this the
        // own-database case, which the next test contrasts with the bundled one.
        Files.writeString(home.resolve("conf/AMServer.properties"), "am.dbport.check=false\n");
        writeParams("jdbc:postgresql://dbhost:5432/amdb");

        call("createDBCryptProps", new Class<?>[0]);

        Properties crypt = new Properties();
        crypt.load(Files.newBufferedReader(home.resolve("conf/DB_Crypt.properties")));
        // The new key has 64 characters, as many as KEY, whose 32 characters encode to 64.
        assertEquals(64, crypt.getProperty("AMCryptKey").length());
        String text = Files.readString(params);
        assertFalse(text.contains("s3cret"), text);
        assertTrue(text.contains("\nencryptedpassword "), text);
        assertEquals("s3cret", readBackPassword());
        // the key is backed up, for a later start that finds DB_Crypt.properties gone
        assertEquals(Files.readString(home.resolve("conf/DB_Crypt.properties")),
                Files.readString(working.resolve("backup/configfiles/DB_Crypt.properties")));
    }

    @Test
    void aPasswordLineThatCannotBeDecodedLeavesTheParamsFileWhole() throws Exception {
        Files.writeString(home.resolve("conf/AMServer.properties"), "am.dbport.check=false\n");
        // The encryptedpassword value is not in the encoding the server writes, so re-encrypting
        // with a new key cannot decode it.
        Files.writeString(params, "drivername org.postgresql.Driver\n"
                + "url jdbc:postgresql://dbhost:5432/amdb AppModules\n"
                + "username amuser AppModules\n"
                + "encryptedpassword not-base-coded AppModules\n"
                + "databasename pgsql\n");
        String before = Files.readString(params);

        call("createDBCryptProps", new Class<?>[0]);

        // The file must be unchanged, not half rewritten or emptied.
        assertEquals(before, Files.readString(params));
    }

    @Test
    void aLostKeyFileComesBackFromTheBackupAndThePasswordStillReads() throws Exception {
        Files.writeString(home.resolve("conf/AMServer.properties"), "am.dbport.check=false\n");
        Files.createDirectories(working.resolve("backup/configfiles"));
        Files.writeString(working.resolve("backup/configfiles/DB_Crypt.properties"), "AMCryptKey=" + KEY + "\n");
        Files.writeString(home.resolve("conf/DB_Crypt.properties"), "AMCryptKey=" + KEY + "\n");
        writeParams("jdbc:postgresql://dbhost:5432/amdb");
        // The password is first encrypted under KEY, with that same key also in the backup, so
        // restoring the backup has to bring back the key the file was encrypted with.
        call("encryptDatabaseParamsPassword", new Class<?>[] {String.class}, params.toString());
        String encrypted = Files.readString(params);
        Files.delete(home.resolve("conf/DB_Crypt.properties"));

        call("createDBCryptProps", new Class<?>[0]);

        // An unchanged file shows that the key came back from the backup and no new key
        // re-encrypted the password.
        assertEquals(encrypted, Files.readString(params));
        assertEquals("s3cret", readBackPassword());
    }

    @Test
    void firstStartWithTheBundledDatabaseKeepsThePassword() throws Exception {
        // am.dbport.check=true with localhost:15432 is the bundled-database case: a key file is
        // still created, but the password line stays plain.
        Files.writeString(home.resolve("conf/AMServer.properties"), "am.dbport.check=true\n");
        writeParams("jdbc:postgresql://localhost:15432/amdb");
        String before = Files.readString(params);

        call("createDBCryptProps", new Class<?>[0]);

        assertTrue(Files.exists(home.resolve("conf/DB_Crypt.properties")));
        assertEquals(before, Files.readString(params));
    }
}
