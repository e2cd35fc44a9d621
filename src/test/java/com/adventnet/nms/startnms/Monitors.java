package com.adventnet.nms.startnms;

import com.adventnet.appmanager.server.discovery.BulkDiscoveryJob;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Test helper: adds monitors to the running back end (see {@link BackEnd#start()}) through the
 * program's own add path, the bulk discovery job (BulkDiscoveryJob: a type of the monitor type
 * files goes to CreateNewMo after its collector's CheckAuthentication, any other type to
 * HostDiscoveryHandler), and reads what the collectors wrote.
 */
public final class Monitors {

    private Monitors() {
    }

    /** What an add left: the new monitor's resource id (-1 when none) and the job's log lines. */
    public static final class Added {
        public final int resourceId;
        public final String log;

        Added(int resourceId, String log) {
            this.resourceId = resourceId;
            this.log = log;
        }
    }

    /**
     * Adds a monitor of the type with the given arguments (the type's argument names) and a poll
     * interval of the given minutes, as the bulk add does.
     */
    public static Added add(String type, String displayName, int pollMinutes, Map<String, String> args) throws Exception {
        File log = File.createTempFile("bulkadd", ".log");
        try {
            BulkDiscoveryJob job = new BulkDiscoveryJob();
            job.dcprop = new Properties();
            job.dcprop.putAll(args);
            job.additionalProps = new HashMap();
            job.additionalProps.put("monitortype", type);
            job.additionalProps.put("DisplayName", displayName);
            job.additionalProps.put("displayname", displayName);
            job.additionalProps.put("PollInterval", String.valueOf(pollMinutes));
            job.additionalProps.put("logfile", log.getPath());
            job.run();
            String id = value("select max(RESOURCEID) from AM_ManagedObject where TYPE=? and DISPLAYNAME=?", type, displayName);
            return new Added(id == null ? -1 : Integer.parseInt(id), new String(Files.readAllBytes(log.toPath())));
        } finally {
            log.delete();
        }
    }

    /**
     * Adds a monitor of a type that discovery adds (not a monitor type file): the bulk add hands
     * the host list (configuredList: HOST_CONFIG, the host with its server type and port, as the
     * new-monitor form sends it) and the monitor's settings (dcprop keys such as username,
     * password, instance) to HostDiscoveryHandler. Returns the id the add gave (-1 when none).
     */
    public static Added addHost(String type, String serverType, String displayName, String host, int port, int pollMinutes, Map<String, String> settings) throws Exception {
        File log = File.createTempFile("bulkadd", ".log");
        try {
            Properties hostProps = new Properties();
            hostProps.setProperty("HOST_IP", host);
            hostProps.setProperty("SERVER_TYPE", serverType);
            hostProps.setProperty("SUBNET_MASK", "255.255.255.0");
            hostProps.setProperty("PORT", String.valueOf(port));
            hostProps.setProperty("givenhost", host);
            java.util.Hashtable hostConfig = new java.util.Hashtable();
            hostConfig.put(host + ":" + port, hostProps);
            java.util.Hashtable configuredList = new java.util.Hashtable();
            configuredList.put("HOST_CONFIG", hostConfig);
            BulkDiscoveryJob job = new BulkDiscoveryJob();
            job.dcprop = new Properties();
            job.dcprop.putAll(settings);
            job.dcprop.setProperty("HOST", host);
            job.dcprop.setProperty("PORT", String.valueOf(port));
            job.dcprop.setProperty("pollinterval", String.valueOf(pollMinutes * 60));
            job.dcprop.setProperty("displayname", displayName);
            job.additionalProps = new HashMap();
            job.additionalProps.put("monitortype", type);
            job.additionalProps.put("displayname", displayName);
            job.additionalProps.put("configuredList", configuredList);
            job.additionalProps.put("logfile", log.getPath());
            job.run();
            String id = job.dcprop.getProperty("id");
            boolean passed = !"failed".equals(job.dcprop.getProperty("authentication"));
            return new Added(id != null && passed ? Integer.parseInt(id) : -1, new String(Files.readAllBytes(log.toPath())) + " " + job.dcprop.getProperty("error"));
        } finally {
            log.delete();
        }
    }

    /**
     * Waits until the monitor's collector, run by the back end's scheduler, has stored a poll (a
     * row of AM_ManagedObjectData); returns its availability, or null when none came in time.
     */
    public static Integer awaitPoll(int resourceId, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            String availability = value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) resourceId);
            if (availability != null) {
                return Integer.valueOf(availability);
            }
            Thread.sleep(500);
        } while (System.currentTimeMillis() < end);
        dumpOnTimeout("no poll of monitor " + resourceId);
        return null;
    }

    /** Prints why a wait timed out: every thread's stack and the tasks waiting on the monitors' scheduler. */
    public static void dumpOnTimeout(String what) {
        StringBuilder dump = new StringBuilder("Timed out: " + what + "\n");
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            dump.append('"').append(thread.getKey().getName()).append("\" ").append(thread.getKey().getState()).append('\n');
            for (StackTraceElement frame : thread.getValue()) {
                dump.append("\tat ").append(frame).append('\n');
            }
        }
        for (Object task : com.adventnet.management.scheduler.Scheduler.getScheduler("KeyValue_Monitor").getTasks()) {
            dump.append("KeyValue_Monitor waiting: ").append(task instanceof com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector
                    ? ((com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector) task).getResourceName() : task).append('\n');
        }
        System.out.println(dump);
    }

    /** The severity of the current alert of the monitor's attribute (1 critical, 4 warning, 5 clear), or null. */
    public static Integer severity(int resourceId, String attribute) throws Exception {
        String value = value("select a.SEVERITY from Alert a, AM_ATTRIBUTES t, AM_ManagedObject m where m.RESOURCEID=? and t.RESOURCETYPE=m.TYPE and t.ATTRIBUTE=?"
                + " and a.ENTITY=" + "concat(m.RESOURCEID, '_', t.ATTRIBUTEID)", (long) resourceId, attribute);
        return value == null ? null : Integer.valueOf(value);
    }

    /** The first column of the first row of the query, or null. */
    public static String value(String sql, Object... params) throws Exception {
        List<List<String>> rows = rows(sql, params);
        return rows.isEmpty() ? null : rows.get(0).get(0);
    }

    /** The rows of the query, each as its columns' text. */
    public static List<List<String>> rows(String sql, Object... params) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 1; i <= n; i++) {
                        row.add(rs.getString(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The name of the type's current table of scalar values (the conf framework makes one a day). */
    public static String scalarTable(String type) throws Exception {
        return com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil.getInstance().getCurrentScalarTableName(type);
    }
}
