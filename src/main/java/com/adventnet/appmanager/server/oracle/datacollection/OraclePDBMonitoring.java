package com.adventnet.appmanager.server.oracle.datacollection;

import java.util.Hashtable;

/**
 * Data collection of an Oracle pluggable database (monitor type OraclePDB). The polling itself is
 * OracleMonitoring's; this class keeps, per resource id, whether the static query groups of the
 * PDB are still to be collected ("true") or already collected ("false").
 */
public class OraclePDBMonitoring extends OracleMonitoring {

    public static Hashtable collectstaticdata = new Hashtable();

    public OraclePDBMonitoring() {
        super();
    }
}
