package com.adventnet.appmanager.server.framework.certificate;

import java.io.File;

/**
 * Locations used by the certificate handling.
 */
public class CertificateConstants {

    /** The cacerts trust store of the Java runtime the server runs on. */
    public static final String CACERTS_FILE_PATH = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"; //No I18N
}
