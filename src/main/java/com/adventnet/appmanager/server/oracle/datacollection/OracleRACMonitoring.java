package com.adventnet.appmanager.server.oracle.datacollection;

/**
 * Data collection of an Oracle RAC cluster monitor (monitor type ORACLE-RAC). The polling is
 * OracleMonitoring's, which collects the groups shared by the cluster only on its common data
 * container.
 */
public class OracleRACMonitoring extends OracleMonitoring {

    public OracleRACMonitoring() {
        super();
    }
}
