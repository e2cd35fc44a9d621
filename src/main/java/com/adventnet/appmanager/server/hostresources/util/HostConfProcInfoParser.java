package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the processors of a server's configuration details from the command outputs (see
 * HostConfSysInfoParser for their form).
 */
public class HostConfProcInfoParser {

    /**
     * One map per processor; each "processor" / "DeviceID" / "CPU" line starts one. Keys:
     * PROCESSOR, NAME, MANUFACTURER, SPEED, CORES.
     */
    public ArrayList<HashMap<String, String>> parseCPUInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        ArrayList<HashMap<String, String>> cpus = new ArrayList<HashMap<String, String>>();
        Vector<String> lines = cmdOutputs == null ? null : cmdOutputs.get("PROC_INFO"); //No I18N
        if (lines == null && cmdOutputs != null) {
            for (String key : cmdOutputs.keySet()) {
                if (key.toUpperCase().contains("PROC")) { //No I18N
                    lines = cmdOutputs.get(key);
                    break;
                }
            }
        }
        if (lines == null) {
            return cpus;
        }
        HashMap<String, String> current = null;
        for (String line : lines) {
            String[] pair = HostConfSysInfoParser.splitPair(line);
            if (pair == null) {
                continue;
            }
            String name = pair[0].replace(" ", "").replace("_", "").toLowerCase();
            if (name.equals("processor") || name.equals("deviceid") || name.equals("cpu")) { //No I18N
                current = new HashMap<String, String>();
                current.put("PROCESSOR", pair[1]); //No I18N
                cpus.add(current);
            } else if (current != null) {
                if (name.equals("modelname") || name.equals("name")) { //No I18N
                    current.put("NAME", pair[1]); //No I18N
                } else if (name.equals("vendorid") || name.equals("manufacturer")) { //No I18N
                    current.put("MANUFACTURER", pair[1]); //No I18N
                } else if (name.equals("cpumhz") || name.equals("maxclockspeed") || name.equals("currentclockspeed")) { //No I18N
                    current.put("SPEED", pair[1]); //No I18N
                } else if (name.equals("cpucores") || name.equals("numberofcores")) { //No I18N
                    current.put("CORES", pair[1]); //No I18N
                }
            }
        }
        return cpus;
    }

    public void parseAIXProcInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, String> aixProcInfos) {
        HostConfSysInfoParser.putIfFound(aixProcInfos, "PROCESSORTYPE", HostConfSysInfoParser.findValue(cmdOutputs, "Processor Type")); //No I18N
        HostConfSysInfoParser.putIfFound(aixProcInfos, "NUMBEROFPROCESSORS", HostConfSysInfoParser.findValue(cmdOutputs, "Number Of Processors")); //No I18N
        HostConfSysInfoParser.putIfFound(aixProcInfos, "PROCESSORCLOCKSPEED", HostConfSysInfoParser.findValue(cmdOutputs, "Processor Clock Speed")); //No I18N
        HostConfSysInfoParser.putIfFound(aixProcInfos, "PROCESSORIMPLEMENTATIONMODE", HostConfSysInfoParser.findValue(cmdOutputs, "Processor Implementation Mode")); //No I18N
        HostConfSysInfoParser.putIfFound(aixProcInfos, "PROCESSORVERSION", HostConfSysInfoParser.findValue(cmdOutputs, "Processor Version")); //No I18N
    }
}
