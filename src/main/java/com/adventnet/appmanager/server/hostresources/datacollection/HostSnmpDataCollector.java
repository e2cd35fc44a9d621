package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.hostresources.util.AMHostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.snmp.beans.SnmpTarget;

import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the data of a server monitored over SNMP from the standard MIBs: system group
 * (MIB-II), HOST-RESOURCES-MIB (running software and its performance), the interfaces table and,
 * on Windows, the LAN Manager service table. The SNMP settings come from the host properties
 * (HOST, SNMPPORT, SNMPCOMMUNITY, SNMPVERSION, SNMPUserName, contextName, timeout), see
 * DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion.
 */
public class HostSnmpDataCollector {

    public static final String SYS_DESCR = ".1.3.6.1.2.1.1.1.0"; //No I18N
    public static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0"; //No I18N
    public static final String SYS_UPTIME = ".1.3.6.1.2.1.1.3.0"; //No I18N
    public static final String HR_SYSTEM_UPTIME = ".1.3.6.1.2.1.25.1.1.0"; //No I18N
    private static final String[] HR_SWRUN_COLUMNS = {
        ".1.3.6.1.2.1.25.4.2.1.1", ".1.3.6.1.2.1.25.4.2.1.2", ".1.3.6.1.2.1.25.4.2.1.4", ".1.3.6.1.2.1.25.4.2.1.5", //No I18N
        ".1.3.6.1.2.1.25.5.1.1.1", ".1.3.6.1.2.1.25.5.1.1.2"}; //No I18N
    private static final String HR_PROCESSOR_LOAD = ".1.3.6.1.2.1.25.3.3.1.2"; //No I18N
    private static final String[] HR_STORAGE_COLUMNS = {
        ".1.3.6.1.2.1.25.2.3.1.2", ".1.3.6.1.2.1.25.2.3.1.3", ".1.3.6.1.2.1.25.2.3.1.4", ".1.3.6.1.2.1.25.2.3.1.5", ".1.3.6.1.2.1.25.2.3.1.6"}; //No I18N
    private static final String HR_STORAGE_RAM = "1.3.6.1.2.1.25.2.1.2"; //No I18N
    private static final String HR_STORAGE_FIXED_DISK = "1.3.6.1.2.1.25.2.1.4"; //No I18N
    private static final String SV_SVC_NAME = ".1.3.6.1.4.1.77.1.2.3.1.1"; //No I18N
    private static final String SV_SVC_OPERATING_STATE = ".1.3.6.1.4.1.77.1.2.3.1.3"; //No I18N
    private static final String[] IF_COLUMNS = {
        ".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.2", ".1.3.6.1.2.1.2.2.1.4", ".1.3.6.1.2.1.2.2.1.8", //No I18N
        ".1.3.6.1.2.1.2.2.1.10", ".1.3.6.1.2.1.2.2.1.11", ".1.3.6.1.2.1.2.2.1.14", //No I18N
        ".1.3.6.1.2.1.2.2.1.16", ".1.3.6.1.2.1.2.2.1.17", ".1.3.6.1.2.1.2.2.1.20"}; //No I18N

    /** Result of the last agent check: 0 agent answers, 1 agent not reachable, 2 HOST-RESOURCES-MIB missing. */
    public int snmpAgentStatus = 0;

    /**
     * Checks that the SNMP agent of the host answers. The result holds "authentication"
     * ("passed"/"failed"), "error" on failure, and "sysOID"/"sysDescr". With os "Linux" the
     * HOST-RESOURCES-MIB must answer too.
     */
    public static Properties checkAgent(Properties props, String os) {
        Properties result = new Properties();
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(props);
            String descr = get(target, SYS_DESCR);
            if (descr == null) {
                result.setProperty("authentication", "failed"); //No I18N
                result.setProperty("error", "am.webclient.discovery.snmp.agentnotrunning.text"); //No I18N
                return result;
            }
            result.setProperty("sysDescr", descr); //No I18N
            String oid = get(target, SYS_OBJECT_ID);
            if (oid != null) {
                result.setProperty("sysOID", oid); //No I18N
            }
            if ("Linux".equalsIgnoreCase(os) && get(target, HR_SYSTEM_UPTIME) == null) { //No I18N
                result.setProperty("authentication", "failed"); //No I18N
                result.setProperty("error", "am.webclient.discovery.snmp.nomib.text"); //No I18N
                return result;
            }
            result.setProperty("authentication", "passed"); //No I18N
        } catch (Exception e) {
            result.setProperty("authentication", "failed"); //No I18N
            result.setProperty("error", e.getMessage() == null ? "am.webclient.discovery.snmp.agentnotrunning.text" : e.getMessage()); //No I18N
        } finally {
            release(target);
        }
        return result;
    }

    /**
     * The Windows type of a host from its sysDescr ("... Windows Version 6.3 ..."): the kernel
     * version decides; server and desktop editions share one, the workstation sysOID or else the
     * "Server"/"Workstation" text of the description picks the name.
     */
    public static String getWindowsVersion(String sysOID, String sysDescr) {
        String descr = sysDescr == null ? "" : sysDescr;
        Matcher matcher = Pattern.compile("Version\\s+(\\d+)\\.(\\d+)", Pattern.CASE_INSENSITIVE).matcher(descr); //No I18N
        if (!matcher.find()) {
            return "Windows NT"; //No I18N
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        String oid = sysOID == null ? "" : sysOID.trim();
        boolean server = !oid.endsWith(".4.1.311.1.1.3.1.1") && (descr.toLowerCase().contains("server") || !descr.toLowerCase().contains("workstation")); //No I18N
        Matcher build = Pattern.compile("Build\\s+(\\d+)", Pattern.CASE_INSENSITIVE).matcher(descr); //No I18N
        int buildNumber = build.find() ? Integer.parseInt(build.group(1)) : 0;
        if (major == 5 && minor == 0) {
            return "Windows 2000"; //No I18N
        } else if (major == 5 && minor == 1) {
            return "Windows XP"; //No I18N
        } else if (major == 5) {
            return "Windows 2003"; //No I18N
        } else if (major == 6 && minor == 0) {
            return server ? "Windows 2008" : "Windows Vista"; //No I18N
        } else if (major == 6 && minor == 1) {
            return server ? "Windows 2008" : "Windows 7"; //No I18N
        } else if (major == 6) {
            return server ? "Windows 2012" : "Windows 8"; //No I18N
        } else if (major >= 10) {
            if (!server) {
                return buildNumber >= 22000 ? "Windows 11" : "Windows 10"; //No I18N
            }
            if (buildNumber >= 20348) {
                return "Windows 2022"; //No I18N
            } else if (buildNumber >= 17763) {
                return "Windows 2019"; //No I18N
            }
            return "Windows 2016"; //No I18N
        }
        return "Windows NT"; //No I18N
    }

    /**
     * Checks the agent and reads the uptime. Null when the agent does not answer (snmpAgentStatus
     * 1) or has no HOST-RESOURCES-MIB (2); otherwise one AMHostDataCollected with the uptime as
     * the agent reports it.
     */
    public ApplnData[] checkAgentAndGetUptime(Properties hostProps) {
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(hostProps);
            if (get(target, SYS_DESCR) == null) {
                snmpAgentStatus = 1;
                return null;
            }
            String uptime = get(target, HR_SYSTEM_UPTIME);
            if (uptime == null) {
                snmpAgentStatus = 2;
                return null;
            }
            snmpAgentStatus = 0;
            return new ApplnData[]{new AMHostDataCollected(uptime)};
        } catch (Exception e) {
            snmpAgentStatus = 1;
            AMLog.debug("HostSnmpDataCollector : uptime of " + hostProps.getProperty("HOST") + " : " + e.getMessage());
            return null;
        } finally {
            release(target);
        }
    }

    /**
     * One poll of the host's resource values from HOST-RESOURCES-MIB: "CPU Utilization" (mean
     * processor load), "Memory Utilization" (used RAM in percent), and per fixed disk "Disk
     * Utilization" / "Free Disk Utilization" (percent) and "Disk Utilization-MB" / "Free Disk
     * Utilization-MB" with the entity "&lt;resource name&gt;-&lt;disk&gt;". Null when the agent
     * does not answer (snmpAgentStatus tells why).
     */
    public ApplnData[] getData(String resourceName, Properties hostProps, Long dcTime, String resourceType, Vector categories, boolean processMonitoring, boolean serviceMonitoring) {
        ApplnData[] check = checkAgentAndGetUptime(hostProps);
        if (check == null) {
            return null;
        }
        Vector<ApplnData> data = new Vector<ApplnData>();
        String[][] loads = walk(hostProps, new String[]{HR_PROCESSOR_LOAD});
        if (loads != null && loads.length > 0) {
            long total = 0;
            int count = 0;
            for (String[] row : loads) {
                if (row != null && row.length > 0 && row[0] != null) {
                    try {
                        total += Long.parseLong(row[0].trim());
                        count++;
                    } catch (NumberFormatException e) {
                        // not a load value
                    }
                }
            }
            if (count > 0) {
                data.add(value("CPU Utilization", resourceName, total / count, dcTime)); //No I18N
            }
        }
        String[][] storage = walk(hostProps, HR_STORAGE_COLUMNS);
        if (storage != null) {
            for (String[] row : storage) {
                if (row == null || row.length < HR_STORAGE_COLUMNS.length || row[0] == null) {
                    continue;
                }
                try {
                    String type = row[0].trim();
                    long unit = Long.parseLong(row[2].trim());
                    long size = Long.parseLong(row[3].trim());
                    long used = Long.parseLong(row[4].trim());
                    if (size <= 0) {
                        continue;
                    }
                    long usedPercent = used * 100 / size;
                    if (type.endsWith(HR_STORAGE_RAM)) {
                        data.add(value("Memory Utilization", resourceName, usedPercent, dcTime)); //No I18N
                    } else if (type.endsWith(HR_STORAGE_FIXED_DISK)) {
                        String entity = resourceName + "-" + row[1].trim();
                        long sizeMB = size * unit / (1024 * 1024);
                        long usedMB = used * unit / (1024 * 1024);
                        data.add(value("Disk Utilization", entity, usedPercent, dcTime)); //No I18N
                        data.add(value("Free Disk Utilization", entity, 100 - usedPercent, dcTime)); //No I18N
                        data.add(value("Disk Utilization-MB", entity, usedMB, dcTime)); //No I18N
                        data.add(value("Free Disk Utilization-MB", entity, sizeMB - usedMB, dcTime)); //No I18N
                    }
                } catch (Exception e) {
                    // a row without numbers
                }
            }
        }
        return data.toArray(new ApplnData[0]);
    }

    private static AMHostDataCollected value(String category, String entity, long value, Long dcTime) {
        AMHostDataCollected hdd = new AMHostDataCollected();
        hdd.setCategory(category);
        hdd.setEntity(entity);
        hdd.setCurValue(value);
        if (dcTime != null) {
            hdd.setCollectionTime(dcTime);
        }
        return hdd;
    }

    /** The services of a Windows host: rows [service name, display name, "running"/"stopped"]. */
    public Vector<Vector<String>> getServiceList(Properties hostProps) {
        Vector<Vector<String>> services = new Vector<Vector<String>>();
        String[][] rows = walk(hostProps, new String[]{SV_SVC_NAME, SV_SVC_OPERATING_STATE});
        if (rows == null) {
            return services;
        }
        for (String[] row : rows) {
            if (row == null || row.length < 2 || row[0] == null) {
                continue;
            }
            Vector<String> service = new Vector<String>();
            service.add(row[0]);
            service.add(row[0]);
            service.add(isActive(row[1]) ? "running" : "stopped"); //No I18N
            services.add(service);
        }
        return services;
    }

    /**
     * The processes running on the host: rows [name, cpu, memory (KB), command, pid]. The agent
     * reports the CPU used as time, not as a share, so cpu is -1.
     */
    public Vector getProcessList(Properties hostProps, boolean withCommand) {
        Vector processes = new Vector();
        String[][] rows = walk(hostProps, HR_SWRUN_COLUMNS);
        if (rows == null) {
            return processes;
        }
        for (String[] row : rows) {
            if (row == null || row.length < 6 || row[1] == null) {
                continue;
            }
            Vector process = new Vector();
            process.add(row[1]);
            process.add("-1"); //No I18N
            process.add(row[5] == null ? "-1" : row[5]); //No I18N
            String command = row[2] == null ? row[1] : row[2];
            if (withCommand && row[3] != null && row[3].length() > 0) {
                command = command + " " + row[3];
            }
            process.add(command);
            process.add(row[0]);
            processes.add(process);
        }
        return processes;
    }

    /**
     * The interfaces of the host: rows [name, ifIndex, mtu, oper status (up/down/...), in octets,
     * in packets, in errors, out octets, out packets, out errors].
     */
    public Vector getNetworkInterfaceList(String resourceName, Properties hostProps) {
        Vector interfaces = new Vector();
        String[][] rows = walk(hostProps, IF_COLUMNS);
        if (rows == null) {
            return interfaces;
        }
        for (String[] row : rows) {
            if (row == null || row.length < IF_COLUMNS.length || row[1] == null) {
                continue;
            }
            Vector entry = new Vector();
            entry.add(row[1]);
            entry.add(row[0]);
            entry.add(row[2]);
            entry.add(operStatus(row[3]));
            for (int i = 4; i < IF_COLUMNS.length; i++) {
                entry.add(row[i] == null ? "-1" : row[i]); //No I18N
            }
            interfaces.add(entry);
        }
        return interfaces;
    }

    /**
     * The state of the configured services (entries [resourceid, name, displayname,
     * SERVICENAME_OID]): rows [name, displayname, "true" when running, else "false"] for the
     * services the agent knows.
     */
    public Vector getStatusForConfiguredService(Properties hostProps, Vector<Vector<Object>> configuredServices) {
        Vector result = new Vector();
        Vector<Vector<String>> running = getServiceList(hostProps);
        for (Vector<Object> configured : configuredServices) {
            if (configured == null || configured.size() < 3) {
                continue;
            }
            String name = String.valueOf(configured.get(1)).trim();
            String displayName = String.valueOf(configured.get(2)).trim();
            for (Vector<String> service : running) {
                if (service.get(0).trim().equalsIgnoreCase(name) || service.get(0).trim().equalsIgnoreCase(displayName)) {
                    Vector row = new Vector();
                    row.add(name);
                    row.add(displayName);
                    row.add(String.valueOf("running".equals(service.get(2)))); //No I18N
                    result.add(row);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stores for each service (entries [resourceid, name, displayname, ...]) the OID of its
     * operating state in the LAN Manager service table (the table is indexed by the name). With
     * insert true new rows are added, otherwise the existing rows are updated.
     */
    public void updateServiceNameIndexOID(Properties hostProps, Vector serviceList, boolean insert) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(insert
                    ? "insert into AM_WINDOWSSERVICE_SNMP_INDEXMAPPER (SERVICENAME_OID, RESOURCEID) values (?,?)" //No I18N
                    : "update AM_WINDOWSSERVICE_SNMP_INDEXMAPPER set SERVICENAME_OID=? where RESOURCEID=?"); //No I18N
            for (Object entry : serviceList) {
                Vector service = (Vector) entry;
                if (service.size() < 3) {
                    continue;
                }
                String name = String.valueOf(service.get(2));
                ps.setString(1, SV_SVC_OPERATING_STATE + encodeIndex(name));
                ps.setLong(2, Long.parseLong(String.valueOf(service.get(0))));
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (Exception e) {
            AMLog.debug("HostSnmpDataCollector : unable to store the service OIDs of " + hostProps.getProperty("HOST") + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** ".length.c1.c2..." : a text as the index of an SNMP table. */
    private static String encodeIndex(String text) {
        StringBuilder index = new StringBuilder(".").append(text.length());
        for (char c : text.toCharArray()) {
            index.append('.').append((int) c);
        }
        return index.toString();
    }

    private static boolean isActive(String state) {
        return state != null && (state.trim().equals("1") || state.trim().toLowerCase().startsWith("active")); //No I18N
    }

    private static String operStatus(String status) {
        if (status == null) {
            return "UNKNOWN"; //No I18N
        }
        switch (status.trim()) {
            case "1":
                return "up"; //No I18N
            case "2":
                return "down"; //No I18N
            case "3":
                return "testing"; //No I18N
            default:
                return status.trim();
        }
    }

    private static String get(SnmpTarget target, String oid) {
        target.setObjectID(oid);
        String value = target.snmpGet();
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    private String[][] walk(Properties hostProps, String[] columns) {
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(hostProps);
            target.setObjectIDList(columns);
            return target.snmpGetAllList();
        } catch (Exception e) {
            AMLog.debug("HostSnmpDataCollector : walk of " + hostProps.getProperty("HOST") + " failed : " + e.getMessage());
            return null;
        } finally {
            release(target);
        }
    }

    private static void release(SnmpTarget target) {
        if (target != null) {
            try {
                target.releaseResources();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }
}
