package com.calvodex.eum.hana.datacollection;

import java.util.Arrays;
import java.util.List;

/**
 * Names shared by the SAP HANA collectors.
 */
public class SapHanaConstants {

    /** The arguments a discovery filter of a system database's tenants may name. */
    public static final List<String> CHILD_DISCOVERY_ATTRIBUTES = Arrays.asList("TENANT_DBNAME", "TENANT_PORT"); // No I18N

    /** The database name a system database reports. */
    public static final String SYSTEM_DB = "SYSTEMDB"; // No I18N
}
