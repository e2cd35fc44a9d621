package com.calvodex.itom.discovery;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

/**
 * Settings of the Active Directory auto discovery: its conf folder, log folder, XML parser, and
 * the properties of &lt;conf folder&gt;/discovery.properties (ad.username, ad.password,
 * ad.domain, ad.ldap.port).
 */
public class DiscoveryConstants {

    public static final String PROPERTIES_FILE = "discovery.properties"; // No I18N

    private static DocumentBuilder xmlDocumentBuilder = null;
    private static String confFP = null;
    private static String loggerFP = null;
    private static final Properties properties = new Properties();

    private DiscoveryConstants() {
    }

    public static void setXmlDocumentBuilder(DocumentBuilder builder) {
        xmlDocumentBuilder = builder;
    }

    public static DocumentBuilder getXmlDocumentBuilder() {
        return xmlDocumentBuilder;
    }

    public static void setConfFP(String path) {
        confFP = path;
    }

    public static String getConfFP() {
        return confFP;
    }

    public static void setLoggerFP(String path) {
        loggerFP = path;
    }

    public static String getLoggerFP() {
        return loggerFP;
    }

    /**
     * (Re)loads the properties file of the conf folder; no file leaves them empty.
     */
    public static synchronized void initiateProperties() throws Exception {
        properties.clear();
        if (confFP == null) {
            return;
        }
        File file = new File(confFP, PROPERTIES_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    public static synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
