package com.adventnet.appmanager.server.sap.datacollection;

import java.io.File;
import java.util.Properties;

/**
 * SAP CCMS alert types grouped by the monitoring object of the "Entire System" tree they belong
 * to: the ABAP runtime (R3Abap), the update service and the system log categories (R3Syslog).
 */
public class SAPUtil {

    public static final String[] R3ABAP = {"Shortdumps"}; //No I18N

    public static final String[] UPDATE = {"AbapErrorInUpdate"}; //No I18N

    public static final String[] R3SYSLOG = {"BasisSystem", "Database", "CCMS", "Background", "Communication", "Spool", "Security", //No I18N
        "TransportSystem", "BatchInput", "Applications", "Customer", "Miscellaneous"}; //No I18N

    /** Folder (under the working folder) of the JSON error-log traces of terminated background jobs. */
    public static final String SAP_TRACE_FILES = "." + File.separator + "SAPTraceFiles"; //No I18N

    /**
     * The handler over the SAP Java Connector 3 (sapjco3.jar, supplied with the installation, not
     * with the build), loaded by name so the build does not need the connector.
     */
    private static final String CCMS_QUERY_HANDLER = "com.adventnet.appmanager.server.sap.datacollection.CCMSQueryHandlerforjco3"; //No I18N

    /**
     * @param connProps the connection details (host, client, systemnumber, username, password, ...)
     * @return a handler for them, not yet connected
     */
    public static CCMSQueryHandlerInf getCCMSQueryHandler(Properties connProps) throws Exception {
        if (connProps == null) {
            throw new IllegalArgumentException("No SAP connection details"); //No I18N
        }
        return (CCMSQueryHandlerInf) Class.forName(CCMS_QUERY_HANDLER).getConstructor(Properties.class).newInstance(connProps);
    }
}
