package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the printers of a server's configuration details from the command outputs (see
 * HostConfSysInfoParser for their form): one map per printer, each "Name" line starts one; the
 * other pairs of the printer are kept under their names in upper case.
 */
public class HostConfPrinterInfoParser {

    public ArrayList<HashMap<String, String>> parsePrinterInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        ArrayList<HashMap<String, String>> printers = new ArrayList<HashMap<String, String>>();
        if (cmdOutputs == null) {
            return printers;
        }
        for (String key : cmdOutputs.keySet()) {
            if (!key.toUpperCase().contains("PRINT")) { //No I18N
                continue;
            }
            HashMap<String, String> current = null;
            for (String line : cmdOutputs.get(key)) {
                String[] pair = HostConfSysInfoParser.splitPair(line);
                if (pair == null) {
                    continue;
                }
                if (pair[0].equalsIgnoreCase("Name") || pair[0].equalsIgnoreCase("Printer")) { //No I18N
                    current = new HashMap<String, String>();
                    current.put("NAME", pair[1]); //No I18N
                    printers.add(current);
                } else if (current != null) {
                    current.put(pair[0].toUpperCase().replace(' ', '_'), pair[1]);
                }
            }
        }
        return printers;
    }
}
