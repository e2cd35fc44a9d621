/*
 * Calls InitWebSvr.main on files the test writes into a fresh home under target/, then compares
 * their contents with the expected text. Each test builds home/conf/AMServer.properties with fixed
 * ports and home/working/conf/database_params.conf. It points user.dir and webnms.rootdir at the
 * working folder and clears webcontainer.home. System properties are cloned before each test and
 * restored after it, so these changes do not leak into other tests. The arguments are the files to
 * fill, followed by the working folder as the last one.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * InitWebSvr.main as StartServer calls it (server.xml, context.xml, working folder): the
 * placeholders of the web server's files are filled with the ports of AMServer.properties and
 * the database settings of database_params.conf.
 */
class InitWebSvrTest {

    /** Temp folders under target/ (the tests run in target/test-home/working). */
    static class UnderTarget implements TempDirFactory {
        @Override
        public Path createTempDirectory(AnnotatedElementContext element, ExtensionContext context) throws Exception {
            // Resolves ../.. from the process's working folder, made absolute and normalized, and
            // creates a uniquely named folder with the "initwebsvr" prefix there.
            return Files.createTempDirectory(Path.of("..", "..").toAbsolutePath().normalize(), "initwebsvr");
        }
    }

    @TempDir(factory = UnderTarget.class)
    Path home;

    private Path working;
    private Properties saved;

    @BeforeEach
    void makeHome() throws Exception {
        // A full clone lets restore undo the user.dir, webnms.rootdir and webcontainer.home
        // changes below.
        saved = (Properties) System.getProperties().clone();
        working = Files.createDirectories(home.resolve("working/conf"));
        // createDirectories returned home/working/conf; its parent is the working folder.
        working = working.getParent();
        Files.createDirectories(home.resolve("conf"));
        // Each port fills one placeholder: 19090 WEBSERVER_PORT, 18443 SSL_PORT, 18005
        // TOMCAT_SHUTDOWNPORT and 18009 WEBCONTAINER_PORT.
        Files.writeString(home.resolve("conf/AMServer.properties"),
                "am.webserver.port=19090\nam.ssl.port=18443\nam.tomcatshutdown.port=18005\n"
                + "am.webcontainer.port=18009\nam.rmiregistry.port=11099\n");
        // Each line holds a key, a value and a trailing module token; the url carries a query with
        // an '&'.
        Files.writeString(working.resolve("conf/database_params.conf"),
                "drivername org.postgresql.Driver\n"
                + "url jdbc:postgresql://dbhost:5433/amdb?ssl=false&connectTimeout=5 AppModules\n"
                + "username amuser AppModules\n"
                + "password s3cret AppModules\n");
        // InitWebSvr reads conf/database_params.conf under user.dir, the working folder
        System.setProperty("user.dir", working.toString());
        System.setProperty("webnms.rootdir", working.toString());
        // With no container home set, the keystore is expected under working/apache/tomcat.
        System.clearProperty("webcontainer.home");
    }

    @AfterEach
    void restore() {
        // Putting the saved copy back also removes properties the test added.
        System.setProperties(saved);
    }

    @Test
    void fillsPortsAndDatabaseSettings() throws Exception {
        Path server = working.resolve("server.xml");
        Path context = working.resolve("context.xml");
        Files.writeString(server,
                "<Server port=\"TOMCAT_SHUTDOWNPORT\">\n"
                + "<Connector port=\"WEBSERVER_PORT\" redirectPort=\"SSL_PORT\"/>\n"
                + "<Connector port=\"SSL_PORT\" keystoreFile=\"KEYSTORE_FILE\"/>\n"
                + "<Connector port=\"WEBCONTAINER_PORT\"/>\n"
                + "<Host appBase=\"WEBNMS_ROOT_DIR/webapps\"/>\n"
                + "</Server>\n");
        Files.writeString(context,
                "<Resource url=\"MYSQL_PORT_DIR\" driverClassName=\"JDBC_DRIVER\"\n"
                + " username=\"MYSQL_USERNAME\" password=\"MYSQL_PASSWORD\"/>\n");

        // Two files to fill, then the working folder.
        InitWebSvr.main(new String[] {server.toString(), context.toString(), working.toString()});

        // WEBNMS_ROOT_DIR becomes the working folder, and KEYSTORE_FILE becomes
        // appmanager.keystore under this Tomcat folder.
        String tomcat = working + "/apache/tomcat";
        // strip() on the content read back makes the comparison ignore leading and trailing
        // whitespace, including the final newline.
        assertEquals("<Server port=\"18005\">\n"
                + "<Connector port=\"19090\" redirectPort=\"18443\"/>\n"
                + "<Connector port=\"18443\" keystoreFile=\"" + tomcat + "/appmanager.keystore\"/>\n"
                + "<Connector port=\"18009\"/>\n"
                + "<Host appBase=\"" + working + "/webapps\"/>\n"
                + "</Server>", Files.readString(server).strip());
        // the url keeps what stands before the first '&'
        assertEquals("<Resource url=\"jdbc:postgresql://dbhost:5433/amdb?ssl=false\" driverClassName=\"org.postgresql.Driver\"\n"
                + " username=\"amuser\" password=\"s3cret\"/>", Files.readString(context).strip());
    }

    @Test
    void aContainerHomeInTheParentFolderKeepsItsParentPart() throws Exception {
        Path server = working.resolve("server.xml");
        Files.writeString(server, "<Connector keystoreFile=\"KEYSTORE_FILE\"/>\n");
        // A relative container home, so the keystore path must come out with its "../" part
        // resolved into an absolute path.
        System.setProperty("webcontainer.home", "../apache/tomcat");

        // A single file to fill, then the working folder.
        InitWebSvr.main(new String[] {server.toString(), working.toString()});

        // The expected path is resolved the same way the running process resolves the relative
        // path, so the comparison holds from any folder.
        String tomcat = new java.io.File("../apache/tomcat").getAbsolutePath();
        assertEquals("<Connector keystoreFile=\"" + tomcat + "/appmanager.keystore\"/>", Files.readString(server).strip());
    }

    @Test
    void aFileThatCannotBeRewrittenIsSkippedAndTheNextIsStillFilled() throws Exception {
        Path server = working.resolve("server.xml");
        Files.writeString(server, "<Connector port=\"WEBSERVER_PORT\"/>\n");

        // The first file does not exist; main must not throw, and the second file must still be
        // filled with 19090.
        InitWebSvr.main(new String[] {working.resolve("missing.xml").toString(), server.toString(), working.toString()});

        assertEquals("<Connector port=\"19090\"/>", Files.readString(server).strip());
    }
}
