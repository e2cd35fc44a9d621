/*
 * Turns raw monitoring command output (sar, mpstat, iostat, vmstat, WMI caret lines, SNMP entries,
 * /proc/meminfo, netstat or ss, entstat, fcstat, errpt, systemctl or lssrc, ntpstat, chronyc,
 * date) into maps keyed by attribute names. parse and parseSNMPOutputs dispatch on an attribute
 * category to the private parsers, and the remaining public methods each handle one command's
 * output. The column parsers share a pattern: convertIntoList splits a line into tokens,
 * lowercased by default, and getIndex finds the header positions of wanted columns. Each data line
 * is then read at those positions, numbers are cut at their last comma and rounded, and bad cells
 * become -1 or are skipped. The static cpuCoreAttributes order ties each position in a CPU index
 * array to the attribute name written.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostAttrbOutputParser {

	/**
	 * Joins "CPU" and the core id into core keys, so core 3 becomes "CPU_3".
	 */
	public static String cpuCoreSeparator = "_";
	/**
	 * Position matters: slot j of every CPU fieldIdx array holds the column of
	 * cpuCoreAttributes[j]. Slot 0 (usage) is derived as 100 minus idle (slot 4) for text output,
	 * and slot 5 (interrupts) is the one value not capped at 100.
	 */
	public static String[] cpuCoreAttributes = new String[]
	                   {"CpuCoreUsage", "CpuCoreUserTime", "CpuCoreSystemTime", "CpuCoreWaitTime", "CpuCoreIdleTime", "CpuCoreIntrsPerSec"};
	
	
/**
 * Returns null for any category other than the four handled. The result maps either core or disk
 * names to inner attribute maps, or "System_Uptime" to its text.
 */
public static HashMap<String, Object> parse(int resourceId, String resourceType, String attrbCategory, String monMode, Vector originalOutput) {
		
		HashMap result = null;
			
		if (attrbCategory.equalsIgnoreCase("CpuCoreUsage")) {
			
			result = parseCPUCoreUsageVal(resourceType, monMode, originalOutput);
			
		} else if (attrbCategory.equalsIgnoreCase("System_Uptime")) {

			// getReqValLine removes non-matching lines from the same Vector it is given, so the
			// caller's originalOutput is trimmed too, not just this local reference.
			originalOutput = getReqValLine(monMode, originalOutput);
			String value = new HostConfSysInfoParser().parseUptimeValue(resourceType, monMode, originalOutput);
			result = new HashMap();
			result.put("System_Uptime", value);
							
		} else if (attrbCategory.equalsIgnoreCase("WinPhysDiskStats")) {
			
			result = parseWinPhysicalStatsVal(resourceType, originalOutput);
			
		}   
		else if (attrbCategory.equalsIgnoreCase("DiskIOStatsMoreAttrb")) {
	    	 
	    	 result = parseDiskIOStatsOutputs(resourceType, originalOutput);
	    	 
		 } 
		
		// The whole result map is concatenated into the message, so large per-core maps make long
		// debug lines.
		AMLog.debug("HOST DATACOLLECTION:HostAttrbOutputParser.parse()" +
				"   resourceId: " + resourceId + "   Attrb Category: " + attrbCategory + "  result: " + result);
		return result;
	}


/* --------- this method is invoked for one particular attrb of a Host RESOURCE monitored via SNMP--- */

public static HashMap<String, Object> parseSNMPOutputs(int resourceId, String resourceType, String attrbName, ArrayList alHostDataColl) {
	
	// Stays null for names other than CpuCoreUsage and System_Uptime, and the log below then shows
	// "result: null".
	HashMap result = null;
	if (attrbName.equalsIgnoreCase("CpuCoreUsage")) {
		result = new HashMap();
		for (int i=0; i<alHostDataColl.size(); i++) {
			HostDataCollected hdd = (HostDataCollected) alHostDataColl.get(i);
			String entity = hdd.getEntity();
			// Each entity must hold a colon: the text before the first colon is the attribute and
			// the rest is the core key, so "CpuCoreUsage:2" stores under core "2" as
			// {CpuCoreUsage=value}. Without a colon, substring(0, -1) throws.
			int idx = entity.indexOf(":");
			String attribute = entity.substring(0, idx);
			entity = entity.substring(idx+1);
			
			// Entries for the same core share one inner map, so several attributes collected per
			// core end up grouped under that core.
			HashMap h = (HashMap) result.get(entity);
			if (h == null) {
				h = new HashMap();
				result.put(entity, h);
			}
			h.put(attribute, new Long(hdd.getCurValue() ));
		}
		
	} else if (attrbName.equalsIgnoreCase("System_Uptime")) {
		result = new HashMap();
		// Only the first collected entry is read, and it must be an AMHostDataCollected because
		// its string value, not the numeric one, holds the uptime.
		AMHostDataCollected hdd = (AMHostDataCollected) alHostDataColl.get(0);
		String uptimeStrVal = hdd.getCurStrValue();
		String value = new HostConfSysInfoParser().parseUptimeStrValue(resourceType, "snmp", uptimeStrVal); 
		result.put(attrbName, value);
		
	}
	
	AMLog.debug("HOST DATACOLLECTION:HostAttrbOutputParser.parseSNMPOutputs()" +
			"   resourceId: " + resourceId + "   Attrb Category: " + attrbName + "  result: " + result);
	return result;
}


private static HashMap parseCPUCoreUsageVal(String resourceType, String monMode, Vector output) {
	HashMap result = null;
	
	// Mode names compare case-insensitively. Any mode other than telnet, ssh or WMI leaves the
	// result null rather than empty.
	if (monMode.equalsIgnoreCase("telnet") || monMode.equalsIgnoreCase("ssh")) {
		result = parseCPUCoreTelOutput(resourceType, output);
	} else if (monMode.equalsIgnoreCase("WMI")) {
		result = parseCPUCoreWMIOutput(resourceType, output);
	}	
	
	return result;
}


private static HashMap parseCPUCoreTelOutput(String resourceType, Vector output) {
	
	// A slot of -1 means the column was not found, and every value loop below skips such slots.
	int[] fieldIdx = new int[cpuCoreAttributes.length];
	for (int i=0; i<fieldIdx.length; i++) {
		fieldIdx[i] = -1;
	}
	
	HashMap cpuCoresUsageDetails = new HashMap();
	
	if (resourceType.equalsIgnoreCase("Linux")) {
		
		try {
			int noOfMatch = 0;
			for (int i=0; i < output.size(); i++) {
				String eachLine = (String) output.get(i);
				eachLine = eachLine.trim();
				
				// Only summary lines are read: those starting with "Average:" or "Media:". Sample
				// lines with timestamps are ignored entirely.
				boolean flag = (eachLine.length() == 0 ) ? false : (eachLine.startsWith("Average:") || eachLine.startsWith("Media:"));
				if (flag) {
					
					// A header is an Average line naming CPU together with %idle or intr/s, or any
					// Average line with ERR/s. Each header replaces fieldIdx, so the data lines
					// below it are read by that header's columns.
					if (( ( eachLine.indexOf("CPU") != -1) && ( eachLine.indexOf("%idle") != -1 || eachLine.indexOf("intr/s") != -1)) || eachLine.indexOf("ERR/s") != -1 ) {
						
						// Alternatives split on "|" let either spelling match, such as %user or
						// %usr. getIndex lowercases both sides, so "CPU" matches the "cpu" token
						// of the line.
						String[] fields = new String[]{"CPU", "%user|%usr", "%system|%sys", "%iowait", "%idle",  "intr/s"};
						fieldIdx = getIndex(eachLine, fields);
						noOfMatch++;
						continue;
						
					} else if (noOfMatch == 0)  {
						continue;
					} else {
						
						// A data line arriving after a third header stops the loop, so only the
						// first two header blocks, for example utilization then interrupts, are
						// collected.
						if (noOfMatch > 2) {
							break;
						}
						
						ArrayList al = convertIntoList(eachLine);
						if (al == null || al.size() == 0) continue;
						
						// A short line or a header without a CPU column throws here. The outer
						// catch then ends the whole Linux pass and keeps the cores parsed so far.
						String coreId =  (String) al.get( fieldIdx[0] );
						coreId = coreId.trim();
						if (coreId != null && coreId.length() != 0) {
							// The "all" row is the aggregate over cores and is not stored as a
							// core.
							if (coreId.equalsIgnoreCase("all")) continue;
							String coreName = "CPU" + cpuCoreSeparator + coreId;
							// Reusing the existing map merges blocks: after the utilization block
							// fills core 0, an intr/s-only block (other slots -1) adds just
							// CpuCoreIntrsPerSec to the same map.
							HashMap inner = (HashMap) cpuCoresUsageDetails.get(coreName);
							if (inner == null) {
								inner = new HashMap();
							}
							
							for (int j=0; j< cpuCoreAttributes.length; j++) {
								// Slot 0 is never read from a column; it is filled from the idle
								// value below.
								if (j== 0 ) continue;
								if (fieldIdx[j] == -1) continue;
								String value = (String) al.get(fieldIdx[j]);
								if (isValidStr(value)) {
									try {
										// The text from the last comma onward is dropped before
										// parsing, so "12,34" reads as 12 while "7.5" stays 7.5.
										int idx = value.lastIndexOf(",");
										if (idx > 0 ) {
											value = value.substring(0, idx);
										}
										double d = Double.parseDouble(value);
										long l =  Math.round(d);
										// Percent values are rounded and capped at 100, but
										// interrupts per second (slot 5) may exceed it, e.g.
										// 1523.4 stays 1523.
										if (j != 5 && l > 100 ) {
											l = 100;
										}
										inner.put(cpuCoreAttributes[j], new Long(l));
										// Usage comes from the rounded, capped idle value: idle
										// 87.6 rounds to 88, giving CpuCoreUsage 12.
										if (j == 4) {
											l  = 100 - l;
											inner.put(cpuCoreAttributes[0], new Long(l) );
										}
									} catch (Exception ex){
										ex.printStackTrace();
									}
								}
							}
							cpuCoresUsageDetails.put(coreName, inner);
						}
					}
					
				}
				
			}
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
	} else if (resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("HP-UX")) {
		
		try {
			
			boolean fieldLinefound = false;
			boolean isAvgLineStarted = false;
			
			for (int i=0; i < output.size(); i++) {
				String eachLine = (String) output.get(i);
				eachLine = eachLine.trim();
				if (eachLine.length() == 0) continue;
				
				// Only the first header counts. The cpu and %idle tokens must sit past the line
				// start, where a leading time column precedes them.
				if (!fieldLinefound && (eachLine.indexOf("cpu") > 0 && eachLine.indexOf("%idle") > 0)) {
					// The empty last entry yields no tokens in getIndex, so the interrupts slot
					// stays -1 and is never filled for these systems.
					String[] fields = new String[]{"cpu", "%usr", "%sys", "%wio", "%idle", ""};
					fieldIdx = getIndex(eachLine, fields);
					fieldLinefound = true;
					continue;
				}
				
				boolean lineStartsWitAvg = eachLine.startsWith("Average");
				// Once the first Average line after the header is seen, this flag stays set and
				// every later non-blank line is read as a per-core row.
				if (fieldLinefound && lineStartsWitAvg && !isAvgLineStarted) {
					isAvgLineStarted = true;
				}
				
				if (isAvgLineStarted) {
					ArrayList al = convertIntoList(eachLine);
					if (al == null || al.size() == 0) continue;
					
					// lines after the first Average line lack the leading column, so indexes shift by one
					String coreId = null;
					if (!lineStartsWitAvg) {
						coreId =  (String) al.get( fieldIdx[0] - 1 );
					} else {
						coreId =  (String) al.get( fieldIdx[0] );
					}
					
					if (coreId == null || coreId.trim().length() == 0) continue;
					
					// Rows whose id is "-", "U" or "system" are skipped, so they never produce a
					// core entry.
					if (coreId.equalsIgnoreCase("-")) continue;
					
					if (coreId.equalsIgnoreCase("U")) continue;
					
					if (coreId.equalsIgnoreCase("system")) continue;
					
					coreId = "CPU" + cpuCoreSeparator + coreId;
					
					// Each row builds a fresh map, so a later row for the same core replaces the
					// earlier one instead of merging with it.
					HashMap inner = new HashMap();
					
					for (int j=0; j< cpuCoreAttributes.length; j++) {
						if (j == 0 ) continue;
						if (fieldIdx[j] == -1) continue;
						String value = null;
						if (lineStartsWitAvg) {
							value = (String) al.get(fieldIdx[j]);
						} else {
							value = (String) al.get(fieldIdx[j] - 1);
						}
						
						if (isValidStr(value)) {
							try {
								int idx = value.lastIndexOf(",");
								if (idx > 0 ) {
									value = value.substring(0, idx);
								}
								double d = Double.parseDouble(value);
								long l =  Math.round(d);
								if (j != 5 && l > 100 ) {
									l = 100;
								}
								inner.put(cpuCoreAttributes[j], new Long(l));
								if (j == 4) {
									l  = 100 - l;
									inner.put(cpuCoreAttributes[0], new Long(l) );
								}
							} catch (Exception ex){
								ex.printStackTrace();
							}
						}
					}
					cpuCoresUsageDetails.put(coreId, inner);
				}
				
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} else if (resourceType.equalsIgnoreCase("SUN")) {
		
		try {
			// Ends at the last line starting with CPU, so only rows after the final header, the
			// last sample, are parsed. Column positions still come from the first header alone.
			int reqLineIdx = -1;
			boolean fieldLinefound = false;
			for (int i=0; i < output.size(); i++) {
				String line = (String) output.get(i);
				line = line.trim();
				
				if (!fieldLinefound && line.startsWith("CPU") && line.indexOf("usr") > 0) {
					String[] fields = new String[]{"CPU", "usr", "sys", "wt", "idl", "intr"};
					fieldIdx = getIndex(line, fields);
					fieldLinefound = true;
					reqLineIdx = i;
					continue;
				} else {
					if (line.startsWith("CPU")) {
						reqLineIdx = i;
					}
				}
			}
			
			for (int i=(reqLineIdx+1); i<output.size(); i++) {
				String line = (String) output.get(i);
				ArrayList al = convertIntoList(line);
				if (al == null || al.size() == 0) continue;
				
				String coreId = (String) al.get( fieldIdx[0] );
				// The id must be non-blank and not the text "null" before a core entry is built.
				if (isValidStr(coreId)) {
					coreId = "CPU" + cpuCoreSeparator + coreId;
					
					HashMap inner = new HashMap();
					
					for (int j=0; j< cpuCoreAttributes.length; j++) {
						if (j == 0 ) continue;
						if (fieldIdx[j] == -1) continue;
						String value = (String) al.get(fieldIdx[j]);
						if (isValidStr(value)) {
							try {
								int idx = value.lastIndexOf(",");
								if (idx > 0 ) {
									value = value.substring(0, idx);
								}
								double d = Double.parseDouble(value);
								long l =  Math.round(d);
								if (j != 5 && l > 100 ) {
									l = 100;
								}
								inner.put(cpuCoreAttributes[j], new Long(l));
								if (j == 4) {
									l  = 100 - l;
									inner.put(cpuCoreAttributes[0], new Long(l) );
								}
							} catch (Exception ex){
								ex.printStackTrace();
							}
						}
					}
					cpuCoresUsageDetails.put(coreId, inner);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} else if (resourceType.equalsIgnoreCase("FreeBSD")) {
		
		try {
			String line = (String) output.get(0);
			
			StringTokenizer token = new StringTokenizer(line);
			String tok = null;
			ArrayList<String> aListCpuCores = new ArrayList<String>();
			while (token.hasMoreTokens()) {
				tok = token.nextToken();
				tok = tok.trim();
				if (tok.length() == 0) continue;
				tok = tok.toLowerCase();
				// Tokens are lowercased first, so "CPU0" and "cpu0" both count, and each becomes a
				// core in header order.
				if (tok.startsWith("cpu")) {
					// The text after "cpu" in the token becomes the core id.
					String cpuCore = "CPU" + cpuCoreSeparator + tok.substring(3);
					aListCpuCores.add(cpuCore);
				}
			}
			// With no cpu tokens this returns null, whereas the other failure paths of this method
			// return the (possibly empty) map.
			if (aListCpuCores == null || aListCpuCores.size() == 0) return null;
			
			ArrayList<String> fieldsLine = convertIntoList((String)output.get(1));
			ArrayList<String> valuesLine = convertIntoList((String)output.get(4));

			if (fieldsLine == null || fieldsLine.size() == 0 || valuesLine == null || valuesLine.size() == 0) { 
				return null;
			}
			
			// start points at the first "us" column. Each core's us, sy and id are searched from
			// there, and start then moves three columns on, to the next core's group.
			int start =  fieldsLine.indexOf("us");
			
			String coreId = null;
			long value = 0;
			for (int i=0; i<aListCpuCores.size(); i++) {
				 coreId = (String) aListCpuCores.get(i);
				 HashMap inner = new HashMap();
				 value = getUsageValForBsd(fieldsLine, valuesLine, "us", start);
				 if (value > 100 ) {
					 value = 100;
				 } 
				 inner.put(cpuCoreAttributes[1], new Long( value ));
				 
				 value = getUsageValForBsd(fieldsLine, valuesLine, "sy", start);
				 if (value > 100 ) {
					 value = 100;
				 } 
				 inner.put(cpuCoreAttributes[2], new Long( value ));
				 
				 value = getUsageValForBsd(fieldsLine, valuesLine, "id", start);
				 if (value > 100 ) {
					 value = 100;
				 } 
				 inner.put(cpuCoreAttributes[4], new Long( value ));
				 
				 // The map is stored before usage is added, which still shows in the result since
				 // the same map object is then updated.
				 cpuCoresUsageDetails.put(coreId, inner); 
				 
				 // Usage is 100 minus the idle value when idle parsed, e.g. id 93 gives 7. An
				 // unreadable idle gives -1 rather than 101.
				 if (value != -1) {
					 value = 100 - value;
					 inner.put(cpuCoreAttributes[0], new Long( value ));
				 } else {
					 inner.put(cpuCoreAttributes[0], new Long( -1 ));
				 }
				 
				 start += 3;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	return cpuCoresUsageDetails;
}


private static HashMap parseCPUCoreWMIOutput(String resourceType, Vector output) {
	
	HashMap cpuCoresUsageDetails = new HashMap();
	
	try {
		for (int i=0; i < output.size(); i++) {
			String eachLine = (String) output.get(i);
			eachLine = eachLine.trim();
			// Lines look like "CPU_0^v1^v2...", split on "^" with case kept. Token 0 is the core
			// key used as is, and tokens 1 onward fill cpuCoreAttributes in order, so WMI supplies
			// usage directly instead of deriving it from idle.
			if (eachLine.startsWith("CPU_")) {
				ArrayList al = convertIntoList(eachLine, "^", false);
				if (al == null || al.size() == 0) {
					continue;
				}
				HashMap inner = new HashMap();
				for (int j=1; j < al.size(); j++) {
					long l = -1;
					try {
						// Values must be whole numbers: "12.5" fails and is stored as -1. A line
						// with more than six values runs past cpuCoreAttributes and ends parsing
						// through the outer catch.
						l = Long.parseLong((String)al.get(j));
					} catch (Exception ex) {
						l = -1;
						ex.printStackTrace();
					}
					inner.put(cpuCoreAttributes[j-1], new Long(l));
				}
				cpuCoresUsageDetails.put((String)al.get(0), inner);
			}
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	
	return cpuCoresUsageDetails;
}



private static HashMap parseWinPhysicalStatsVal(String resourceType, Vector output) {
	
	// Order matches the caret fields from position 2 onward: field 2 is ReadsPerSecond through
	// field 6 PercentDiskTime.
	String[] diskStatsAttributes = new String[]{"ReadsPerSecond","WritesPerSecond","TransfersPerSecond","AvgDiskQueueLength", "PercentDiskTime"};
	HashMap physicalDiskStats = new HashMap();
	
	try {
		for (int i=0; i < output.size(); i++) {
			String eachLine = (String) output.get(i);
			eachLine = eachLine.trim();
			// Only lines beginning with the PHYDISK^ marker are read. Field 1 is the disk key, and
			// fields 2 onward are cut at the last comma and rounded, with bad values stored as -1.
			if (eachLine.startsWith("PHYDISK^")) {
				ArrayList al = convertIntoList(eachLine, "^", false);
				if (al == null || al.size() == 0) {
					continue;
				}
				HashMap inner = new HashMap();
				for (int j=2; j < al.size(); j++) {
					long l = -1;
					try {
						String value = (String)al.get(j);
						int idx = value.lastIndexOf(",");
						if (idx > 0 ) {
							value = value.substring(0, idx);
						}
						l = Math.round(Double.parseDouble(value));
					} catch (Exception ex) {
						l = -1;
						ex.printStackTrace();
					}
					inner.put(diskStatsAttributes[j-2], new Long(l));
				}
				physicalDiskStats.put((String)al.get(1), inner);
			}
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	
	return physicalDiskStats;
}


private static HashMap parseDiskIOStatsOutputs(String resourceType, Vector output) {
	
	if (output == null || output.size() == 0) {
		return null;
	}
	
	String[] fields = null;
	HashMap diskIOStatsAttrbs = null;
	
	// Each OS has three header names: the device column, the queue length column and the busy
	// percent column. AIX has no queue column (empty name), so only PercentDiskTime is set there,
	// and other OS types return null.
	if (resourceType.equalsIgnoreCase("Linux")) {
		fields = new String[]{"device:", "avgqu-sz", "%util"};
	} else if (resourceType.equalsIgnoreCase("SUN")) {
		fields = new String[]{"device", "wait", "%b"};
	} else if (resourceType.equalsIgnoreCase("AIX")) {
		fields = new String[]{"disks:", "", "%tm_act"};
	} else {
		return diskIOStatsAttrbs;
	}
	
	try {
		
		// Only the last header line and the rows after it are read, so with several iostat reports
		// the final interval wins.
		int lastIdxFieldLine = getLastIdxOfFieldLine(output, fields);
		if (lastIdxFieldLine == -1) {
			return diskIOStatsAttrbs;
		}
		
		int[] fieldsIdx = null;
		boolean isFieldMatchDone = false;
		for (int i=lastIdxFieldLine; i<output.size(); i++) {
			String line = (String) output.get(i);
			// Lines are lowercased, which is why the header names above are written in lower case.
			line = line.trim().toLowerCase();
			if (! isFieldMatchDone ) { 
				
				fieldsIdx = getIndex(line, fields);
				
				isFieldMatchDone = true;
				continue;
				
			} else if (isFieldMatchDone) {

				if (fieldsIdx == null || fieldsIdx.length == 0) {
					return diskIOStatsAttrbs;
				}

				ArrayList al = convertIntoList(line);
				if (al == null || al.size() == 0) {
					continue;
				}
				
				// The map is created on the first data row, so output with a header but no rows
				// returns null rather than an empty map.
				if (diskIOStatsAttrbs == null) {
					diskIOStatsAttrbs = new HashMap();
				} 
				
				// The device name comes from the header's device column. Repeated device rows
				// reuse its map, with later values overwriting.
				String device = (String)al.get( fieldsIdx[0] );
				
				HashMap inner = (HashMap) diskIOStatsAttrbs.get(device);
				if (inner == null) {
					inner = new HashMap();
					diskIOStatsAttrbs.put(device, inner);
				}
				
				if (fieldsIdx[1] != -1) {
					long value = -1;
					try {
						String s1 = (String) al.get(fieldsIdx[1]);
						int idx = s1.lastIndexOf(",");
						if (idx > 0) {
							s1 = s1.substring(0, idx);
						}
						// Cut at the last comma and rounded, e.g. "3.62" becomes 4. Parse or index
						// failures store -1 without printing.
						value  = (long) (Math.round(Double.parseDouble(s1)));
					} catch (Exception ex) {
						value = -1;
					}
					inner.put("AvgDiskQueueLength", new Long(value));
				}
				
				if (fieldsIdx[2] != -1) {
					long value = -1;
					try {
						String s1 = (String) al.get(fieldsIdx[2]);
						int idx = s1.lastIndexOf(",");
						if (idx > 0) {
							s1 = s1.substring(0, idx);
						}
						value  = (long) (Math.round(Double.parseDouble(s1)));
					} catch (Exception ex) {
						value = -1;
					}
					inner.put("PercentDiskTime", new Long(value));
				}
				
				
			}
		}
		
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return diskIOStatsAttrbs;
}


/**
 * Returns one column index per wanted field, -1 when absent. Each field may list "|"-separated
 * alternatives, and the first alternative found wins. Both the line and the names are lowercased,
 * and indexOf takes the first occurrence of a repeated header name.
 */
private static int[] getIndex(String line, String[] fields) {
	
	int[] fieldsIdx = new int[fields.length];
	try {
		for (int i=0; i < fieldsIdx.length; i++) {
			fieldsIdx[i] = -1;
		}
		ArrayList al = convertIntoList(line);
		
		if (al == null || al.size() == 0) {
			return fieldsIdx;
		}
			
		
		for (int i=0; i<fields.length; i++) {
			// An empty field name yields an empty list, leaving its index at -1.
			ArrayList al_fields = convertIntoList(fields[i], "|");
			for (int j=0; j<al_fields.size(); j++) {
				String field = (String)al_fields.get(j);
				int idx = al.indexOf(field);
				if (idx != -1) {
					fieldsIdx[i] = idx;
					break;
				}
			}
		}
			
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	
	return fieldsIdx;
}

private static ArrayList<String> convertIntoList(String line) {
	// "default" selects whitespace splitting, and this path lowercases tokens.
	ArrayList<String> returnList = convertIntoList(line, "default");
	return returnList;
}


private static ArrayList<String>  convertIntoList(String line, String separator) {
	
	ArrayList<String> returnList = convertIntoList(line, separator, true);
	return returnList;
}

/**
 * A non-default separator is a set of delimiter characters for StringTokenizer, not a whole
 * string. Tokens are trimmed, empty ones dropped, and failures end tokenizing with the tokens
 * gathered so far.
 */
public static ArrayList<String>  convertIntoList(String line, String separator, boolean lowerCase) {
	
	StringTokenizer token = null;
	ArrayList<String> returnList = new ArrayList<String>();
	try {
		
		if (separator.equals("default")) {
			token = new StringTokenizer(line);
		} else {
			token = new StringTokenizer(line, separator);
		}
		
		String tok = null;
		while (token.hasMoreTokens()) {
			tok = token.nextToken().trim();
			if (tok.length() == 0) continue;
			if (lowerCase) {
				tok = tok.toLowerCase();
			}
			returnList.add(tok);
		}
			
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	
	return returnList;
}


/**
 * Filters the passed Vector in place and returns the same object. telnet or ssh keeps only lines
 * containing "up^" in any case, WMI keeps lines ending in " secs", and other modes leave it
 * untouched.
 */
private static Vector getReqValLine(String monMode, Vector outputLines) {

	if (outputLines == null || outputLines.size() == 0) {
		return outputLines;
	}
	
	try {
		if (monMode.equalsIgnoreCase("telnet") || monMode.equalsIgnoreCase("ssh")) {
			
			for(int i=0; i<outputLines.size(); i++) {
				String s = (String)outputLines.get(i);
				s = s.trim().toLowerCase();
				if (s.length() == 0 || s.indexOf("up^") == -1 ) {
					outputLines.remove(i);
					// Stepping back after a removal makes the loop re-examine the element that
					// shifted into this position.
					i--;
				}
			}
			
		} else if (monMode.equalsIgnoreCase("wmi")) {
			
			for(int i=0; i<outputLines.size(); i++) {
				String s = (String)outputLines.get(i);
				s = s.trim().toLowerCase();
				if (!s.endsWith(" secs")) {
					outputLines.remove(i);
					i--;
				}
			}
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	
	return outputLines;
}



/** BOTH INPUT VECTORS MUST BE SPLITTED (ONE FOR THE FIELD NAME AND VALUE)
 * 
 */

private static long getUsageValForBsd(ArrayList fl, ArrayList vl, String field, int start) {
	
	// fl and vl must be aligned, names and values at the same positions. The search starts at
	// start, so with fields "us sy id us sy id" and start 3, "sy" finds position 4 and its value
	// is vl.get(4).
	try {
		Vector flVec = new Vector(fl);
		int idx = flVec.indexOf(field, start);
		// A field missing from start onward gives index -1, which throws here and makes the method
		// return -1.
		String usage = (String) vl.get(idx);
		
		if (!isValidStr(usage)) {
			return -1;
		}
		
		try {
			idx = usage.lastIndexOf(",");
			if (idx > 0) {
				usage = usage.substring(0, idx);
			}
			double d = Double.parseDouble(usage);
			return (long) (Math.round( d ));
		}catch (Exception er){
			return -1;
		}
		
	}catch (Exception e) {
		return -1;
	}
}


private static boolean isValidStr(String s){
	
	if (s == null) {
		return false;
	}
	s = s.trim();
	// The literal text "null", in any case, counts as missing just like blank text.
	if (s.length() == 0 || s.equalsIgnoreCase("null")) {
		return false;
	}
	
	return true;
}


/**
 * Returns the index of the last line that starts with fields[0] and contains fields[2] past its
 * start, or -1. It needs exactly three field names.
 */
private static int getLastIdxOfFieldLine(Vector outputLines, String[] fields) {
	
	int lastIdx = -1;
	if (fields == null || fields.length != 3) {
		return lastIdx;
	}
	
	for (int i=0; i<outputLines.size(); i++) {
		String line = (String) outputLines.get(i);
		line = line.trim().toLowerCase();
		if (line.startsWith(fields[0]) && line.indexOf(fields[2]) > 0) {
			lastIdx = i;
		}
	}
	
	return lastIdx;
}

/**
 * Collects "x key value" lines (exactly three tokens) as key to value text once a second Average
 * line naming cpu has been seen. The line that makes the count reach 2 only creates the map, and a
 * third such line raises count past 2 and stops collecting. Returns null when fewer than two
 * appear.
 */
private static HashMap getInterruptsPerSec(String restype, Vector output) {
	
	int count = 0;
	
	HashMap intrs = null;
	
	for (int i=0; i<output.size(); i++) {
		String line = (String) output.get(i);
		String line_lc = line.toLowerCase();
		
		if (line_lc.startsWith("average:") && line_lc.indexOf("cpu") != -1) {
			count++;
		}
		
		if (count == 2) {
			if (intrs == null) {
				intrs = new HashMap();
			} else {
				
				StringTokenizer tokens = new StringTokenizer(line);
				if (tokens.countTokens() == 3) {
					tokens.nextToken();
					String key = tokens.nextToken();
					String val = tokens.nextToken();
					intrs.put(key, val);
				}
			}
		}
		
	}
	
	return intrs;		
}


	public static void main(String[] args) {
	}

	/**
	 * The "name: value" lines of the output (also "name=value"), names and values trimmed.
	 */
	private static LinkedHashMap<String, String> parseKeyValueLines(Vector output) {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 0; output != null && i < output.size(); i++) {
			String line = String.valueOf(output.get(i));
			// The first colon wins over an equals sign, so "a=b:c" gives key "a=b". Values keep
			// any later colons, as in "12:34:56".
			int idx = line.indexOf(':') != -1 ? line.indexOf(':') : line.indexOf('=');
			if (idx > 0) {
				// A repeated name overwrites its value but keeps its first position in the map.
				values.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
			}
		}
		return values;
	}

	/**
	 * The leading number of a text ("42 ms" gives 42); null when it has none.
	 */
	private static Double leadingNumber(String text) {
		// Needs digits before any decimal point: ".5" and "1e3" give null and 1 respectively, and
		// "-3.25 x" gives -3.25.
		Matcher m = Pattern.compile("^\\s*([-+]?\\d+(\\.\\d+)?)").matcher(text == null ? "" : text);
		return m.find() ? Double.valueOf(m.group(1)) : null;
	}

	/**
	 * /proc/meminfo output ("MemFree:  123456 kB"), values in MB under their names, with
	 * totalPhysicalMemory, totalSwapMemory, usedmemory (total less free, buffers and cached),
	 * usedswapmemory and buffercache derived.
	 */
	public static HashMap<String, String> parseMemInfoExtOutput(Integer resourceId, String osType, Vector output) {
		HashMap<String, String> memInfo = new HashMap<String, String>();
		HashMap<String, Long> mb = new HashMap<String, Long>();
		for (Map.Entry<String, String> entry : parseKeyValueLines(output).entrySet()) {
			Double value = leadingNumber(entry.getValue());
			if (value != null) {
				// Values ending in kb are divided by 1024 and truncated, so "16384000 kB" gives
				// 16000. Values without a unit, such as page counts, are kept as is.
				long inMB = entry.getValue().toLowerCase().endsWith("kb") ? (long) (value / 1024) : value.longValue();
				mb.put(entry.getKey(), inMB);
				memInfo.put(entry.getKey(), String.valueOf(inMB));
			}
		}
		// -1 marks a missing total, free or swap value so the derived entries are omitted, while
		// missing buffers or cached count as 0.
		long total = mb.getOrDefault("MemTotal", -1L), free = mb.getOrDefault("MemFree", -1L);
		long buffers = mb.getOrDefault("Buffers", 0L), cached = mb.getOrDefault("Cached", 0L);
		long swapTotal = mb.getOrDefault("SwapTotal", -1L), swapFree = mb.getOrDefault("SwapFree", -1L);
		if (total != -1L) {
			memInfo.put("totalPhysicalMemory", String.valueOf(total));
			if (free != -1L) {
				// With total 16000, free 2000, buffers 500 and cached 6000 MB this gives 7500.
				memInfo.put("usedmemory", String.valueOf(total - free - buffers - cached));
			}
		}
		if (swapTotal != -1L) {
			memInfo.put("totalSwapMemory", String.valueOf(swapTotal));
			if (swapFree != -1L) {
				memInfo.put("usedswapmemory", String.valueOf(swapTotal - swapFree));
			}
		}
		// Always present; it is 0 when neither Buffers nor Cached was found.
		memInfo.put("buffercache", String.valueOf(buffers + cached));
		AMLog.debug("HOST DATACOLLECTION:HostAttrbOutputParser.parseMemInfoExtOutput() resourceId: " + resourceId + " result: " + memInfo);
		return memInfo;
	}

	/**
	 * The canonical state names counted. Tokens are rewritten to these spellings before comparing.
	 */
	private static final String[] TCP_STATES = { "ESTABLISHED", "SYN_SENT", "SYN_RECV", "FIN_WAIT1", "FIN_WAIT2", "TIME_WAIT", "CLOSE", "CLOSE_WAIT", "LAST_ACK", "LISTEN", "CLOSING" };

	/**
	 * Without vmStats: connection counts by TCP state, from netstat lines (one connection each) or
	 * from "count STATE" lines. With vmStats: the "value description" lines of AIX vmstat -v, by
	 * description (values rounded down).
	 */
	public static HashMap<String, Long> parseNetStatInfoOutput(Integer resourceId, String osType, Vector output, boolean vmStats) {
		HashMap<String, Long> result = new HashMap<String, Long>();
		for (int i = 0; output != null && i < output.size(); i++) {
			String line = String.valueOf(output.get(i)).trim();
			if (vmStats) {
				Double value = leadingNumber(line);
				// The description is the text after the first space, e.g. "1234 pending disk I/Os
				// blocked" counts 1234 under "pending disk I/Os blocked". Lines not starting with
				// a number are ignored.
				if (value != null && line.indexOf(' ') > 0) {
					result.put(line.substring(line.indexOf(' ')).trim(), value.longValue());
				}
				continue;
			}
			String[] tokens = line.split("\\s+");
			for (String token : tokens) {
				// ss prints ESTAB, FIN-WAIT-1 ...; netstat ESTABLISHED, FIN_WAIT1 or FIN_WAIT_1
				String state = token.toUpperCase().replace('-', '_').replace("FIN_WAIT_", "FIN_WAIT").replace("SYN_RECEIVED", "SYN_RECV");
				state = "ESTAB".equals(state) ? "ESTABLISHED" : state;
				if (Arrays.asList(TCP_STATES).contains(state)) {
					// A two-token line with a leading number is a pre-counted summary, so "12
					// ESTABLISHED" adds 12. Any other line is one connection.
					long count = tokens.length == 2 && leadingNumber(tokens[0]) != null ? leadingNumber(tokens[0]).longValue() : 1L;
					result.put(state, result.getOrDefault(state, 0L) + count);
					// Only the first state token of a line counts, so a line never adds to two
					// states.
					break;
				}
			}
		}
		return result;
	}

	/**
	 * sar style output: the columns of the header lines (those ending in /s, as cswch/s or
	 * majflt/s) with the values of the last data line below them (the Average line of sar).
	 */
	public static HashMap<String, Long> parseKernelInfoOutput(Integer resourceId, String osType, Vector output) {
		HashMap<String, Long> result = new HashMap<String, Long>();
		String[] header = null;
		for (int i = 0; output != null && i < output.size(); i++) {
			String[] tokens = String.valueOf(output.get(i)).trim().split("\\s+");
			boolean isHeader = false;
			for (String token : tokens) {
				// Any token ending in /s makes the line a header, replacing the previous one, so
				// each data line is read against the nearest header above it.
				isHeader |= token.endsWith("/s");
			}
			if (isHeader) {
				header = tokens;
				continue;
			}
			// Data lines need at least two tokens and a numeric last token. Blank or text-only
			// lines are skipped.
			if (header == null || tokens.length < 2 || leadingNumber(tokens[tokens.length - 1]) == null) {
				continue;
			}
			// values are right-aligned with the header, the time column possibly holding AM/PM
			for (int h = header.length - 1, t = tokens.length - 1; h >= 0 && t >= 0; h--, t--) {
				Double value = leadingNumber(tokens[t]);
				if (header[h].endsWith("/s") && value != null) {
					// Later rows overwrite earlier ones, so the last qualifying row supplies each
					// value.
					result.put(header[h], Math.round(value));
				}
			}
		}
		return result;
	}

	/**
	 * AIX entstat output: per interface (from "STATISTICS (en0)" lines) the "name: number" pairs.
	 * A line with the same name twice holds transmit (left) and receive (right) values; the left
	 * one is kept as "Transmit" and the last word of the name ("Packets Dropped" gives "Transmit
	 * Dropped").
	 */
	public static HashMap<String, HashMap<String, Object>> parseNetworkInfoOutput(Integer resourceId, String osType, Vector output) {
		HashMap<String, HashMap<String, Object>> interfaces = new HashMap<String, HashMap<String, Object>>();
		Pattern header = Pattern.compile("STATISTICS\\s*\\(([^)]+)\\)");
		// A name starts with a letter and is matched lazily up to a colon followed by a whole
		// number, so several pairs on one line are found separately.
		Pattern pair = Pattern.compile("([A-Za-z][A-Za-z0-9 /+()_-]*?):\\s*(-?\\d+)");
		HashMap<String, Object> current = null;
		for (int i = 0; output != null && i < output.size(); i++) {
			String line = String.valueOf(output.get(i));
			Matcher h = header.matcher(line);
			if (h.find()) {
				current = new HashMap<String, Object>();
				interfaces.put(h.group(1).trim(), current);
				continue;
			}
			// Lines before the first STATISTICS header belong to no interface and are ignored.
			if (current == null) {
				continue;
			}
			Matcher p = pair.matcher(line);
			ArrayList<String[]> pairs = new ArrayList<String[]>();
			while (p.find()) {
				pairs.add(new String[] { p.group(1).trim(), p.group(2) });
			}
			for (int k = 0; k < pairs.size(); k++) {
				String name = pairs.get(k)[0];
				// With two pairs of the same name, such as "Bytes: 100 Bytes: 200", the left
				// becomes "Transmit Bytes"=100 and the right stays "Bytes"=200. Lines with three
				// or more pairs are stored unchanged.
				if (k == 0 && pairs.size() == 2 && name.equals(pairs.get(1)[0])) {
					name = "Transmit " + name.substring(name.lastIndexOf(' ') + 1);
				}
				current.put(name, Long.valueOf(pairs.get(k)[1]));
			}
		}
		return interfaces;
	}

	/**
	 * AIX fcstat output: one map per adapter (from "FIBRE CHANNEL STATISTICS REPORT: fcs0") of its
	 * "name: value" lines, with the adapter under ADAPTER.
	 */
	public static List<Map<String, String>> parseFibreChannelStatusOutput(Integer resourceId, String resourceName, String osType, Vector output) {
		List<Map<String, String>> adapters = new ArrayList<Map<String, String>>();
		Map<String, String> current = null;
		for (int i = 0; output != null && i < output.size(); i++) {
			String line = String.valueOf(output.get(i)).trim();
			// The header test ignores case. The adapter name is the text after the first colon, or
			// the whole line when it has none.
			if (line.toUpperCase().startsWith("FIBRE CHANNEL STATISTICS REPORT")) {
				current = new LinkedHashMap<String, String>();
				current.put("ADAPTER", line.substring(line.indexOf(':') + 1).trim());
				adapters.add(current);
			} else if (current != null && line.indexOf(':') > 0) {
				// Split at the first colon, so values keep any later colons. A repeated name
				// within one adapter keeps the last value.
				current.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
			}
		}
		return adapters;
	}

	/**
	 * AIX errpt output (IDENTIFIER TIMESTAMP T C RESOURCE_NAME DESCRIPTION): one map per entry of
	 * the given class (all classes when it is null or empty).
	 */
	public static List<Map<String, String>> parseErrptHardwareLogOutput(Integer resourceId, String resourceName, String osType, Vector output, String errorClass) {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		for (int i = 0; output != null && i < output.size(); i++) {
			// Splitting into at most six tokens keeps the description whole, spaces included.
			String[] tokens = String.valueOf(output.get(i)).trim().split("\\s+", 6);
			// The header line and any line whose second token is not exactly ten digits are
			// skipped, which also drops wrapped continuation lines.
			if (tokens.length < 6 || tokens[0].equalsIgnoreCase("IDENTIFIER") || !tokens[1].matches("\\d{10}")) {
				continue;
			}
			// The class filter ignores case. Null or empty errorClass keeps every entry.
			if (errorClass != null && !errorClass.isEmpty() && !errorClass.equalsIgnoreCase(tokens[3])) {
				continue;
			}
			Map<String, String> entry = new LinkedHashMap<String, String>();
			entry.put("IDENTIFIER", tokens[0]);
			entry.put("TIMESTAMP", tokens[1]);
			entry.put("TYPE", tokens[2]);
			entry.put("CLASS", tokens[3]);
			entry.put("RESOURCE_NAME", tokens[4]);
			entry.put("DESCRIPTION", tokens[5]);
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * Services by name with DISPLAYNAME, STATUS and RUNNING ("true" or "false"): on Linux from
	 * systemctl list-units lines (UNIT LOAD ACTIVE SUB DESCRIPTION), on AIX from lssrc -a lines
	 * (Subsystem [Group] [PID] Status). Null without output.
	 */
	public static Map<String, Map<String, String>> parseServiceOutput(Integer resourceId, String resourceName, String osType, Vector output) {
		if (output == null || output.isEmpty()) {
			return null;
		}
		Map<String, Map<String, String>> services = new LinkedHashMap<String, Map<String, String>>();
		for (int i = 0; i < output.size(); i++) {
			// The U+25CF bullet character is blanked out before splitting, so it cannot take the
			// place of the unit name in token 0.
			String line = String.valueOf(output.get(i)).replace("\u25cf", " ").trim();
			String[] tokens = line.split("\\s+");
			Map<String, String> service = new HashMap<String, String>();
			String name;
			// Any osType other than AIX is read as systemctl output.
			if ("AIX".equalsIgnoreCase(osType)) {
				if (tokens.length < 2 || tokens[0].equalsIgnoreCase("Subsystem")) {
					continue;
				}
				name = tokens[0];
				service.put("DISPLAYNAME", name);
				service.put("STATUS", tokens[tokens.length - 1]);
				// Status is the last token, so rows with or without group and PID columns both
				// work. RUNNING is true only for "active" in any case.
				service.put("RUNNING", String.valueOf("active".equalsIgnoreCase(tokens[tokens.length - 1])));
			} else {
				if (tokens.length < 4 || !tokens[0].endsWith(".service")) {
					continue;
				}
				// Only .service units with at least four columns are kept. "sshd.service loaded
				// active running OpenSSH server" gives key "sshd" and display name "OpenSSH
				// server".
				name = tokens[0].substring(0, tokens[0].length() - ".service".length());
				service.put("DISPLAYNAME", tokens.length > 4 ? line.split("\\s+", 5)[4] : name);
				service.put("STATUS", tokens[2] + "/" + tokens[3]);
				// STATUS combines the active and sub states, e.g. "active/exited", and RUNNING
				// needs both active and running.
				service.put("RUNNING", String.valueOf("active".equalsIgnoreCase(tokens[2]) && "running".equalsIgnoreCase(tokens[3])));
			}
			// A repeated name replaces the earlier service but keeps its first position.
			services.put(name, service);
		}
		return services;
	}

	/**
	 * The "name=value" or "name: value" lines of the NLB script output (CONF_NLB_STATE,
	 * CONF_NLB_NODE_n_IP ...).
	 */
	public static HashMap<String, String> parseNLBValue(Integer resourceId, String osType, Vector output) {
		HashMap<String, String> values = new HashMap<String, String>();
		for (int i = 0; output != null && i < output.size(); i++) {
			String line = String.valueOf(output.get(i));
			// Unlike parseKeyValueLines, "=" is preferred over ":". Only names starting with
			// CONF_NLB, case-sensitive, are kept.
			int idx = line.indexOf('=') != -1 ? line.indexOf('=') : line.indexOf(':');
			if (idx > 0 && line.substring(0, idx).trim().startsWith("CONF_NLB")) {
				values.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
			}
		}
		return values;
	}

	/**
	 * Linux ntpstat output ("synchronised to NTP server (10.0.0.1) at stratum 3", "time correct to
	 * within 42 ms", "polling server every 1024 s") as Status, HostName, Stratum, TimeCorrect and
	 * PollingInterval; on AIX the "name: value" lines of lssrc -ls xntpd (Sys peer, Sys stratum).
	 */
	public static HashMap<String, String> parseNTPStatus(Integer resourceId, String osType, Vector output) {
		HashMap<String, String> ntp = new HashMap<String, String>();
		if ("AIX".equalsIgnoreCase(osType)) {
			// On AIX every "name: value" line is returned under its own name, so none of the
			// Status, HostName or other keys of the ntpstat path are produced.
			ntp.putAll(parseKeyValueLines(output));
			return ntp;
		}
		for (int i = 0; output != null && i < output.size(); i++) {
			String line = String.valueOf(output.get(i)).trim();
			Matcher m;
			if (line.startsWith("synchronised") || line.startsWith("unsynchronised") || line.startsWith("Unable")) {
				// Lines starting with "Unable" map to "indeterminant". Every line is tested
				// against every pattern, so a later match overwrites an earlier one.
				ntp.put("Status", line.startsWith("synchronised") ? "synchronised" : line.startsWith("unsynchronised") ? "unsynchronised" : "indeterminant");
			}
			if ((m = Pattern.compile("server \\(([^)]+)\\)").matcher(line)).find()) {
				ntp.put("HostName", m.group(1));
			}
			if ((m = Pattern.compile("stratum (\\d+)").matcher(line)).find()) {
				ntp.put("Stratum", m.group(1));
			}
			if ((m = Pattern.compile("within (\\d+) ms").matcher(line)).find()) {
				ntp.put("TimeCorrect", m.group(1));
			}
			if ((m = Pattern.compile("every (\\d+) s").matcher(line)).find()) {
				ntp.put("PollingInterval", m.group(1));
			}
		}
		return ntp;
	}

	/**
	 * chronyc tracking output as the keys of parseNTPStatus: Status from Leap status (Normal is
	 * synchronised), HostName from the name of Reference ID, Stratum, TimeCorrect from System time
	 * (ms) and PollingInterval from Update interval (s).
	 */
	public static HashMap<String, String> parseNTPStatusChrony(Integer resourceId, Vector output) {
		HashMap<String, String> ntp = new HashMap<String, String>();
		LinkedHashMap<String, String> tracking = parseKeyValueLines(output);
		// Any Leap status other than Normal, ignoring case, reads as unsynchronised. Without the
		// line, Status stays absent.
		if (tracking.containsKey("Leap status")) {
			ntp.put("Status", "Normal".equalsIgnoreCase(tracking.get("Leap status")) ? "synchronised" : "unsynchronised");
		}
		String reference = tracking.get("Reference ID");
		// Takes the text inside the first parentheses, e.g. "A9FEA97B (timehost)" gives
		// "timehost". A reference without them leaves HostName unset.
		if (reference != null && reference.indexOf('(') != -1 && reference.indexOf(')') > reference.indexOf('(')) {
			ntp.put("HostName", reference.substring(reference.indexOf('(') + 1, reference.indexOf(')')));
		}
		if (leadingNumber(tracking.get("Stratum")) != null) {
			ntp.put("Stratum", String.valueOf(leadingNumber(tracking.get("Stratum")).longValue()));
		}
		if (leadingNumber(tracking.get("System time")) != null) {
			// System time is in seconds and may be fast or slow. Its magnitude in ms is rounded,
			// so "0.0015 seconds fast" gives 2 and "0.000123 seconds slow" gives 0.
			ntp.put("TimeCorrect", String.valueOf(Math.round(Math.abs(leadingNumber(tracking.get("System time"))) * 1000)));
		}
		if (leadingNumber(tracking.get("Update interval")) != null) {
			// Fractions are truncated, so "64.2 seconds" gives 64.
			ntp.put("PollingInterval", String.valueOf(leadingNumber(tracking.get("Update interval")).longValue()));
		}
		return ntp;
	}

	/**
	 * The server's date and time from the WMI output, a CIM datetime (yyyyMMddHHmmss.ffffff+UUU,
	 * UUU the offset in minutes): targetDate, targetZone (GMT+hh:mm) and localDate (now). Empty
	 * when the output holds none.
	 */
	public static HashMap<String, Object> parseCurrentDateTimeValue(int resourceId, Vector output) {
		HashMap<String, Object> dateTime = new HashMap<String, Object>();
		// Group 1 is the 14 digit local date and time, and group 2 the signed offset in minutes.
		// The six fractional digits are matched but ignored.
		Pattern cim = Pattern.compile("(\\d{14})\\.\\d{6}([+-]\\d{3})");
		for (int i = 0; output != null && i < output.size(); i++) {
			Matcher m = cim.matcher(String.valueOf(output.get(i)));
			if (m.find()) {
				try {
					int offset = Integer.parseInt(m.group(2));
					// The offset converts to hours and minutes, so +330 gives GMT+05:30 and -300
					// gives GMT-05:00.
					String zone = String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					// Parsing in the target's own zone makes targetDate the absolute instant, so
					// it can be compared with localDate.
					format.setTimeZone(TimeZone.getTimeZone(zone));
					dateTime.put("targetDate", format.parse(m.group(1)));
					dateTime.put("targetZone", zone);
					// localDate is the collector's clock at parse time.
					dateTime.put("localDate", new Date());
				} catch (Exception e) {
					AMLog.debug("HostAttrbOutputParser.parseCurrentDateTimeValue() resourceId: " + resourceId + " : " + e.getMessage());
				}
				// Only the first matching line is used, even when its parse failed, so a failure
				// returns an empty map.
				break;
			}
		}
		return dateTime;
	}

	/**
	 * The server's date and time from date command output ("Mon Jan  1 12:34:56 IST 2024", or
	 * "2024-01-01 12:34:56 IST"): targetDate, targetZone and localDate (now). Empty when no line
	 * parses.
	 */
	public static HashMap<String, Object> parseCurrentDateTimeForCLI(int resourceId, String osType, Vector output) {
		HashMap<String, Object> dateTime = new HashMap<String, Object>();
		// Patterns are tried in this order, and the first one that parses the line wins. The last
		// form carries no zone.
		String[] patterns = { "EEE MMM d HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss zzz", "yyyy-MM-dd HH:mm:ss Z", "EEE MMM d HH:mm:ss yyyy" };
		// The outer loop stops once a line has parsed, so later lines are never read.
		for (int i = 0; output != null && i < output.size() && dateTime.isEmpty(); i++) {
			// Runs of spaces collapse to one so that padded day numbers fit the single "d" field.
			String line = String.valueOf(output.get(i)).trim().replaceAll("\\s+", " ");
			for (String pattern : patterns) {
				try {
					// Locale.US lets English weekday and month names parse whatever the JVM
					// default locale is.
					Date date = new SimpleDateFormat(pattern, Locale.US).parse(line);
					String[] tokens = line.split(" ");
					dateTime.put("targetDate", date);
					// The zone is taken as text from the line: a weekday-first line splits into
					// weekday, month, day, time, zone and year, so the zone is token 4, while a
					// date-first line has it at token 2. Zone-less lines report the JVM default
					// zone id.
					dateTime.put("targetZone", pattern.contains("z") || pattern.contains("Z") ? tokens[pattern.startsWith("EEE") ? 4 : 2] : TimeZone.getDefault().getID());
					dateTime.put("localDate", new Date());
					break;
				} catch (Exception e) {
					// next pattern
				}
			}
		}
		return dateTime;
	}
}
