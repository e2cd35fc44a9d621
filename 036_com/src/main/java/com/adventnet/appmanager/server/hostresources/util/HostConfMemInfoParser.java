/*
 * Turns collected memory output into total memory and total swap figures in megabytes, choosing
 * how to read the input by collection mode.
 */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.HashMap;
import java.util.Vector;

public class HostConfMemInfoParser extends HostConfInfoGeneric
{
	public HostConfMemInfoParser() {

	}

	public HashMap<String, String> parseMemInfo(String resType, String mode, HashMap<String, Vector<String>> outputs) {
		HashMap<String, String> results = null;

		// For telnet or ssh, only Linux output under MEM_INFO is parsed; other resource types,
		// invalid output and unknown modes all return null.
		if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
			Vector<String> memOutputs = outputs.get("MEM_INFO");
			if(!isValid(memOutputs)) return results;
			if (resType.equalsIgnoreCase("linux")) {
				results = parseLinuxMemInfo(memOutputs);
			}

		} else if (mode.equalsIgnoreCase("wmi") || mode.equalsIgnoreCase("snmp")) {
			// WMI and SNMP outputs are already keyed by attribute name, so only the first value in
			// slots 0 and 2 is converted.
			results = new HashMap<String, String>();
			Vector<String> v = outputs.get(memAttrbs[0]);
			if(isValid(v)) results.put(memAttrbs[0], convertToMB(v.get(0)));
			v = outputs.get(memAttrbs[2]);
			if(isValid(v))results.put(memAttrbs[2], convertToMB(v.get(0)));
		}

		return results;
	}

	private HashMap<String, String> parseLinuxMemInfo(Vector<String> memOutputs) {
		HashMap<String, String> memInfos = new HashMap<String, String>();
		try {
			long freeMemory = 0;
			for (int i = 0; i < memOutputs.size(); i++) {
				String value = memOutputs.get(i).trim();
				int key = -1;

				if (value.startsWith("MemTotal")) {
					key = 0;
				} else if (value.startsWith("MemFree") || value.startsWith("Buffers") || value.startsWith("Cached")) {
					key = 1;
				} else if (value.startsWith("SwapTotal")) {
					key = 2;
				} else if (value.startsWith("SwapFree")) {
					key = 3;
				} else {
					continue;
				}
				if (key == 1 || key == 3) { //Skip the 'free memory' and SwapFree
					continue;
				}

				// A line such as "MemTotal: 16384000 kB" becomes "16384000" here and is stored as
				// 16000 under memAttrbs[0]; SwapTotal goes to slot 2.
				value = value.substring(value.indexOf(":") + 1).trim().toLowerCase();
				if (value.endsWith(" kb")) {
					value = value.substring(0, value.length() - 3);
				}
				/*
				 * free memory is not directly taken from the mem.info. Its
				 * calculated by getting the memFree + bufferedMemory+cachedmemory
				 */
				if (key == 1) {
					try {
						long l = Long.parseLong(value);
						freeMemory = freeMemory + l;
					} catch (Exception e) {
						freeMemory = freeMemory + 0;
					}

				} else {
					value = convertToMB(value);
					memInfos.put(memAttrbs[key], value);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return memInfos;

	}

	/**
	 * Strips an optional kB unit and integer-divides by 1024, so "1536 kB" gives "1"; anything
	 * that does not parse yields "-".
	 */
	private String convertToMB(String value) {
		String valueinMB = "-";
		try {
			value = value.trim().toLowerCase();
			int idx = value.indexOf(" kb");
			if(idx != -1){
				value = value.substring(0, idx).trim();
			}
			Long l = Long.parseLong(value);
			valueinMB = (l.longValue() / 1024) + "";

		} catch (Exception ex) {

		}
		return valueinMB;
	}
}
