/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): the process-wide SNMP engine. The
 * stand-in's targets and trap receiver work on their own, so starting it only marks it
 * started; the database settings (used for SNMPv3 user tables, which this stand-in does not
 * support) are kept.
 */
package com.adventnet.snmp.snmp2;

public class SnmpAPI {
    private boolean started = false;
    private String jdbcDriver = null;
    private String jdbcUrl = null;
    private String jdbcUser = null;
    private String jdbcPassword = null;

    public SnmpAPI() {
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void close() {
        started = false;
    }

    public synchronized void initJdbcParams(String driver, String url, String user, String password) {
        jdbcDriver = driver;
        jdbcUrl = url;
        jdbcUser = user;
        jdbcPassword = password;
    }
}
