package com.adventnet.appmanager.server.sap.datacollection;

/**
 * SAP CCMS alert types grouped by the monitoring object of the "Entire System" tree they belong
 * to: the ABAP runtime (R3Abap), the update service and the system log categories (R3Syslog).
 */
public class SAPUtil {

    public static final String[] R3ABAP = {"Shortdumps"}; //No I18N

    public static final String[] UPDATE = {"AbapErrorInUpdate"}; //No I18N

    public static final String[] R3SYSLOG = {"BasisSystem", "Database", "CCMS", "Background", "Communication", "Spool", "Security", //No I18N
        "TransportSystem", "BatchInput", "Applications", "Customer", "Miscellaneous"}; //No I18N
}
