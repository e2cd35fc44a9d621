package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the system part of a server's configuration details from the command outputs of
 * HostConfInfoCollector: a map from the output category (CONF_..., PROC_INFO, MEM_INFO,
 * NET_ADAP_INFO, PRINT_INFO, or the WMI script prefix) to its lines. The lines are "Name: value"
 * or "Name=value" pairs (WMI list format, lscpu, hostnamectl, prtconf, lsattr ...); a value is
 * found by its name, ignoring case and spaces, in any category. A value not found is "-".
 */
public class HostConfSysInfoParser {

    /** Returned when a value is not in the outputs. */
    public static final String NO_VALUE = "-"; //No I18N

    public String parseHostNameValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "HostName", "Host Name", "Static hostname", "CSName", "Name", "Node Name"); //No I18N
    }

    public String parseSysManufacValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "Manufacturer", "System Manufacturer", "Vendor", "Hardware Vendor", "sys_vendor"); //No I18N
    }

    public String parseSysModelValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "Model", "System Model", "Hardware Model", "product_name", "modelname"); //No I18N
    }

    public String parseDomainValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "Domain", "DomainName", "Domain Name"); //No I18N
    }

    public String parseSysBiosVersion(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "BIOSVersion", "BIOS Version", "SMBIOSBIOSVersion", "bios_version", "Firmware Version"); //No I18N
    }

    public String parseLocationValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "Location", "sysLocation"); //No I18N
    }

    public String parseContactValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "Contact", "sysContact", "PrimaryOwnerName"); //No I18N
    }

    public String parseSerialNumberValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findValue(cmdOutputs, "SerialNumber", "Serial Number", "Machine Serial Number", "product_serial", "IdentifyingNumber"); //No I18N
    }

    /** The uptime found in the outputs as "days:hours:minutes". */
    public String parseUptimeValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        String value = findValue(cmdOutputs, "Uptime", "System Up Time", "LastBootUpTime"); //No I18N
        return NO_VALUE.equals(value) ? NO_VALUE : parseUptimeStrValue(resourceType, mode, value);
    }

    /** The uptime in the lines of an uptime command as "days:hours:minutes". */
    public String parseUptimeValue(String resourceType, String mode, Vector output) {
        if (output == null) {
            return NO_VALUE;
        }
        for (Object line : output) {
            if (line == null) {
                continue;
            }
            String parsed = parseUptimeStrValue(resourceType, mode, line.toString());
            if (!NO_VALUE.equals(parsed)) {
                return parsed;
            }
        }
        return NO_VALUE;
    }

    /**
     * Turns an uptime text into "days:hours:minutes". Read are: a number of timeticks (SNMP,
     * hundredths of a second), "N days, HH:MM(:SS)", "up N days, H:MM", "N days, N hours, N
     * minutes", "N:N:N(:N)" (days:hours:minutes[:seconds]) and "HH:MM".
     */
    public String parseUptimeStrValue(String resourceType, String mode, String uptime) {
        if (uptime == null) {
            return NO_VALUE;
        }
        String text = uptime.trim().toLowerCase();
        if (text.length() == 0) {
            return NO_VALUE;
        }
        int up = text.indexOf(" up ");
        if (up != -1) {
            // "10:15:01 up 5 days, 3:12, 2 users": the time of day before "up" is not the uptime
            text = text.substring(up + 4);
        } else if (text.startsWith("up ")) {
            text = text.substring(3);
        }
        int users = text.indexOf(" user");
        if (users != -1) {
            text = text.substring(0, text.lastIndexOf(',', users) == -1 ? users : text.lastIndexOf(',', users));
        }
        long days = 0;
        long hours = 0;
        long minutes = 0;
        if (text.matches("\\d+")) {
            long seconds = Long.parseLong(text) / 100;
            return format(seconds);
        }
        Matcher ticks = Pattern.compile("timeticks:\\s*\\((\\d+)\\)").matcher(text); //No I18N
        if (ticks.find()) {
            return format(Long.parseLong(ticks.group(1)) / 100);
        }
        Matcher dayMatcher = Pattern.compile("(\\d+)\\s*day").matcher(text); //No I18N
        if (dayMatcher.find()) {
            days = Long.parseLong(dayMatcher.group(1));
        }
        Matcher hourWord = Pattern.compile("(\\d+)\\s*(hour|hr)").matcher(text); //No I18N
        Matcher minuteWord = Pattern.compile("(\\d+)\\s*min").matcher(text); //No I18N
        Matcher clock = Pattern.compile("(\\d+):(\\d{1,2})(:(\\d{1,2}))?(:(\\d{1,2}))?").matcher(text);
        boolean found = days > 0;
        if (hourWord.find()) {
            hours = Long.parseLong(hourWord.group(1));
            found = true;
        }
        if (minuteWord.find()) {
            minutes = Long.parseLong(minuteWord.group(1));
            found = true;
        }
        if (clock.find()) {
            if (clock.group(6) != null) {
                // days:hours:minutes:seconds
                days = Long.parseLong(clock.group(1));
                hours = Long.parseLong(clock.group(2));
                minutes = Long.parseLong(clock.group(4));
            } else if (clock.group(4) != null && days == 0 && !text.contains("day")) { //No I18N
                // days:hours:minutes
                days = Long.parseLong(clock.group(1));
                hours = Long.parseLong(clock.group(2));
                minutes = Long.parseLong(clock.group(4));
            } else {
                hours = Long.parseLong(clock.group(1));
                minutes = Long.parseLong(clock.group(2));
            }
            found = true;
        }
        if (!found) {
            return NO_VALUE;
        }
        days += hours / 24;
        hours = hours % 24;
        return days + ":" + hours + ":" + minutes;
    }

    public void parseAIXSystemInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, String> sysInfos) {
        putIfFound(sysInfos, "SYSTEMMODEL", findValue(cmdOutputs, "System Model")); //No I18N
        putIfFound(sysInfos, "SERIALNUMBER", findValue(cmdOutputs, "Machine Serial Number")); //No I18N
        putIfFound(sysInfos, "PROCESSORTYPE", findValue(cmdOutputs, "Processor Type")); //No I18N
        putIfFound(sysInfos, "PROCESSORCLOCKSPEED", findValue(cmdOutputs, "Processor Clock Speed")); //No I18N
        putIfFound(sysInfos, "CPUTYPE", findValue(cmdOutputs, "CPU Type")); //No I18N
        putIfFound(sysInfos, "KERNELTYPE", findValue(cmdOutputs, "Kernel Type")); //No I18N
        putIfFound(sysInfos, "LPARINFO", findValue(cmdOutputs, "LPAR Info")); //No I18N
        putIfFound(sysInfos, "MEMORYSIZE", findValue(cmdOutputs, "Memory Size")); //No I18N
        putIfFound(sysInfos, "GOODMEMORYSIZE", findValue(cmdOutputs, "Good Memory Size")); //No I18N
        putIfFound(sysInfos, "PLATFORMFIRMWARELEVEL", findValue(cmdOutputs, "Platform Firmware level")); //No I18N
        putIfFound(sysInfos, "FIRMWAREVERSION", findValue(cmdOutputs, "Firmware Version")); //No I18N
        putIfFound(sysInfos, "CONSOLELOGIN", findValue(cmdOutputs, "Console Login")); //No I18N
        putIfFound(sysInfos, "AUTORESTART", findValue(cmdOutputs, "Auto Restart")); //No I18N
        putIfFound(sysInfos, "FULLCORE", findValue(cmdOutputs, "Full Core")); //No I18N
    }

    public void parseAIXFirmwareInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, String> firmwareInfos) {
        putIfFound(firmwareInfos, "FIRMWAREVERSION", findValue(cmdOutputs, "Firmware Version")); //No I18N
        putIfFound(firmwareInfos, "PLATFORMFIRMWARELEVEL", findValue(cmdOutputs, "Platform Firmware level")); //No I18N
    }

    public void parseAIXPagespaceInfo(String resourceType, String mode, HashMap cmdOutputs, HashMap<String, String> pagespaceInfos) {
        putIfFound(pagespaceInfos, "TOTALPAGINGSPACE", findValue(cmdOutputs, "Total Paging Space")); //No I18N
        putIfFound(pagespaceInfos, "PERCENTUSED", findValue(cmdOutputs, "Percent Used")); //No I18N
    }

    public void parseAIXVolumeGroupInfo(String resourceType, String mode, HashMap cmdOutputs, HashMap<String, String> volumeGroupInfos) {
        putIfFound(volumeGroupInfos, "VOLUMEGROUPS", findValue(cmdOutputs, "Volume Groups", "VOLUME GROUP")); //No I18N
    }

    /** One map per physical volume ("PHYSICAL VOLUME: name" starts an entry). */
    public ArrayList<HashMap<String, String>> parsePhysicalVolumeGroupInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findBlocks(cmdOutputs, "PHYSICAL VOLUME"); //No I18N
    }

    /** One map per logical volume ("LOGICAL VOLUME: name" starts an entry). */
    public ArrayList<HashMap<String, String>> parseLogicalVolumeGroupInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return findBlocks(cmdOutputs, "LOGICAL VOLUME"); //No I18N
    }

    private static String format(long seconds) {
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        return days + ":" + hours + ":" + minutes;
    }

    static void putIfFound(HashMap<String, String> target, String key, String value) {
        if (value != null && !NO_VALUE.equals(value)) {
            target.put(key, value);
        }
    }

    private static String normalise(String name) {
        return name.replace(" ", "").replace("_", "").toLowerCase();
    }

    /** Splits "Name: value" / "Name=value"; null when the line is no such pair. */
    static String[] splitPair(String line) {
        if (line == null) {
            return null;
        }
        int colon = line.indexOf(':');
        int equals = line.indexOf('=');
        int sep;
        if (colon == -1) {
            sep = equals;
        } else if (equals == -1) {
            sep = colon;
        } else {
            sep = Math.min(colon, equals);
        }
        if (sep <= 0) {
            return null;
        }
        return new String[]{line.substring(0, sep).trim(), line.substring(sep + 1).trim()};
    }

    /** The first value found under one of the names, in any category; "-" when none. */
    public static String findValue(Map cmdOutputs, String... names) {
        if (cmdOutputs == null) {
            return NO_VALUE;
        }
        for (String name : names) {
            String wanted = normalise(name);
            for (Object lines : cmdOutputs.values()) {
                if (!(lines instanceof Vector)) {
                    continue;
                }
                for (Object line : (Vector) lines) {
                    String[] pair = splitPair(line == null ? null : line.toString());
                    if (pair != null && normalise(pair[0]).equals(wanted) && pair[1].length() > 0) {
                        return pair[1];
                    }
                }
            }
        }
        return NO_VALUE;
    }

    /**
     * Groups the name/value pairs of the outputs into entries; every line whose name is the
     * start name begins a new entry (stored under "NAME").
     */
    public static ArrayList<HashMap<String, String>> findBlocks(Map cmdOutputs, String startName) {
        ArrayList<HashMap<String, String>> blocks = new ArrayList<HashMap<String, String>>();
        if (cmdOutputs == null) {
            return blocks;
        }
        String wanted = normalise(startName);
        for (Object lines : cmdOutputs.values()) {
            if (!(lines instanceof Vector)) {
                continue;
            }
            HashMap<String, String> current = null;
            for (Object line : (Vector) lines) {
                String[] pair = splitPair(line == null ? null : line.toString());
                if (pair == null) {
                    continue;
                }
                if (normalise(pair[0]).equals(wanted)) {
                    current = new HashMap<String, String>();
                    current.put("NAME", pair[1]); //No I18N
                    blocks.add(current);
                } else if (current != null) {
                    current.put(pair[0].toUpperCase().replace(' ', '_'), pair[1]);
                }
            }
        }
        return blocks;
    }
}
