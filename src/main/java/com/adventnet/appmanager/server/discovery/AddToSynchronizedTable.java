package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes the application connections found by a network (ADM) discovery into ADMDISCOVERYINFO,
 * one writer at a time, and keeps the start time of the running pass of each discovery (all rows
 * of one pass carry the same DISCOVERYSTARTTIME).
 */
public class AddToSynchronizedTable {

    private static final AddToSynchronizedTable instance = new AddToSynchronizedTable();

    private final Map<Long, Long> discoveryStartTimes = new ConcurrentHashMap<Long, Long>();

    private AddToSynchronizedTable() {
    }

    public static AddToSynchronizedTable getInstance() {
        return instance;
    }

    /** Start time of the current pass of a discovery; the first call of a pass sets it. */
    public long getDiscoveryStartTimeForDiscId(long discoveryId) {
        return discoveryStartTimes.computeIfAbsent(discoveryId, id -> System.currentTimeMillis());
    }

    public void removeDiscoveryStartTimeForDiscID(long discoveryId) {
        discoveryStartTimes.remove(discoveryId);
    }

    /**
     * Stores the connections of one source application. argsMap: connections (destination type
     * to (destination ip or host to list of {ip, port, ...})), sourceHostResourceId, sourceIp,
     * sourcePort, sourceType, sourceAppId, discoveryID.
     */
    public synchronized void addToADMDiscoveryInfo(Map argsMap) {
        Object connections = argsMap.get("connections"); //No I18N
        if (!(connections instanceof Map)) {
            return;
        }
        long discoveryId = toLong(argsMap.get("discoveryID"), -1); //No I18N
        long startTime = getDiscoveryStartTimeForDiscId(discoveryId);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into ADMDISCOVERYINFO (INFOID,DISCOVERYID,DISCOVERYSTARTTIME,SOURCEHOSTID,SOURCEIP,SOURCEPORT,SOURCETYPE,SOURCEAPPID,DESTINATIONHOSTID,DESTINATIONIP,DESTINATIONPORT,DESTINATIONTYPE,DESTINATIONAPPID) values (?,?,?,?,?,?,?,?,?,?,?,?,?)"); //No I18N
            for (Object typeEntry : ((Map) connections).entrySet()) {
                Map.Entry type = (Map.Entry) typeEntry;
                if (!(type.getValue() instanceof Map)) {
                    continue;
                }
                for (Object hostEntry : ((Map) type.getValue()).entrySet()) {
                    Map.Entry host = (Map.Entry) hostEntry;
                    if (!(host.getValue() instanceof List)) {
                        continue;
                    }
                    for (Object item : (List) host.getValue()) {
                        if (!(item instanceof Map)) {
                            continue;
                        }
                        Map connection = (Map) item;
                        String destinationIp = connection.get("ip") != null ? String.valueOf(connection.get("ip")) : String.valueOf(host.getKey()); //No I18N
                        ps.setLong(1, DBQueryUtil.getIncrementedID("INFOID", "ADMDISCOVERYINFO")); //No I18N
                        ps.setLong(2, discoveryId);
                        ps.setLong(3, startTime);
                        ps.setLong(4, toLong(argsMap.get("sourceHostResourceId"), -1)); //No I18N
                        ps.setString(5, String.valueOf(argsMap.get("sourceIp"))); //No I18N
                        ps.setString(6, String.valueOf(argsMap.get("sourcePort"))); //No I18N
                        ps.setString(7, String.valueOf(argsMap.get("sourceType"))); //No I18N
                        ps.setLong(8, toLong(argsMap.get("sourceAppId"), -1)); //No I18N
                        ps.setLong(9, -1);
                        ps.setString(10, destinationIp);
                        ps.setString(11, String.valueOf(connection.get("port"))); //No I18N
                        ps.setString(12, String.valueOf(type.getKey()));
                        ps.setLong(13, -1);
                        ps.executeUpdate();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("AddToSynchronizedTable : unable to store the connections of discovery " + discoveryId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private static long toLong(Object value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
