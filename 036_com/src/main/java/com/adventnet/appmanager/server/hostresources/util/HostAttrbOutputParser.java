package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostAttrbOutputParser {

	/**
	 * Core keys are built as "CPU" + separator + id, for example "CPU_0".
	 */
	public static String cpuCoreSeparator = "_";
	/**
	 * Array order is relied on by index everywhere: 0 usage, 1 user, 2 system, 3 wait, 4 idle, 5
	 * interrupts.
	 */
	public static String[] cpuCoreAttributes = new String[]
	                   {"CpuCoreUsage", "CpuCoreUserTime", "CpuCoreSystemTime", "CpuCoreWaitTime", "CpuCoreIdleTime", "CpuCoreIntrsPerSec"};
	
	
/**
 * Dispatches on category, ignoring case. Returns null for a category not listed.
 */
public static HashMap<String, Object> parse(int resourceId, String resourceType, String attrbCategory, String monMode, Vector originalOutput) {
		
		HashMap result = null;
			
		if (attrbCategory.equalsIgnoreCase("CpuCoreUsage")) {
			
			result = parseCPUCoreUsageVal(resourceType, monMode, originalOutput);
			
		} else if (attrbCategory.equalsIgnoreCase("System_Uptime")) {

			// The caller's vector is filtered in place before the uptime is parsed.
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
		
		AMLog.debug("HOST DATACOLLECTION:HostAttrbOutputParser.parse()" +
				"   resourceId: " + resourceId + "   Attrb Category: " + attrbCategory + "  result: " + result);
		return result;
	}


/* --------- this method is invoked for one particular attrb of a Host RESOURCE monitored via SNMP--- */

public static HashMap<String, Object> parseSNMPOutputs(int resourceId, String resourceType, String attrbName, ArrayList alHostDataColl) {
	
	HashMap result = null;
	if (attrbName.equalsIgnoreCase("CpuCoreUsage")) {
		result = new HashMap();
		for (int i=0; i<alHostDataColl.size(); i++) {
			HostDataCollected hdd = (HostDataCollected) alHostDataColl.get(i);
			String entity = hdd.getEntity();
			// The entity is "attribute:entity". Values are grouped per entity, with one map of
			// attribute to value each.
			int idx = entity.indexOf(":");
			String attribute = entity.substring(0, idx);
			entity = entity.substring(idx+1);
			
			HashMap h = (HashMap) result.get(entity);
			if (h == null) {
				h = new HashMap();
				result.put(entity, h);
			}
			h.put(attribute, new Long(hdd.getCurValue() ));
		}
		
	} else if (attrbName.equalsIgnoreCase("System_Uptime")) {
		result = new HashMap();
		// Only the first collected element is used for uptime.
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
	
	// Returns null for modes other than telnet, ssh and WMI.
	if (monMode.equalsIgnoreCase("telnet") || monMode.equalsIgnoreCase("ssh")) {
		result = parseCPUCoreTelOutput(resourceType, output);
	} else if (monMode.equalsIgnoreCase("WMI")) {
		result = parseCPUCoreWMIOutput(resourceType, output);
	}	
	
	return result;
}


private static HashMap parseCPUCoreTelOutput(String resourceType, Vector output) {
	
	// Every slot starts at -1 so attributes without a column are skipped. An unlisted resource
	// type yields an empty map.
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
				
				// Only summary lines starting with "Average:" or "Media:" are considered, whether
				// they are headers or rows.
				boolean flag = (eachLine.length() == 0 ) ? false : (eachLine.startsWith("Average:") || eachLine.startsWith("Media:"));
				if (flag) {
					
					// A header is a line with CPU plus %idle or intr/s, or any line with ERR/s.
					// Each header replaces fieldIdx, so rows below it use its column layout.
					if (( ( eachLine.indexOf("CPU") != -1) && ( eachLine.indexOf("%idle") != -1 || eachLine.indexOf("intr/s") != -1)) || eachLine.indexOf("ERR/s") != -1 ) {
						
						// Alternatives split by "|" are tried in order and the first found wins.
						// Positions line up with cpuCoreAttributes.
						String[] fields = new String[]{"CPU", "%user|%usr", "%system|%sys", "%iowait", "%idle",  "intr/s"};
						fieldIdx = getIndex(eachLine, fields);
						noOfMatch++;
						continue;
						
					} else if (noOfMatch == 0)  {
						continue;
					} else {
						
						// Each header line bumps noOfMatch. A data line seen after a third header
						// ends the scan, so only rows under the first two headers are read.
						if (noOfMatch > 2) {
							break;
						}
						
						ArrayList al = convertIntoList(eachLine);
						if (al == null || al.size() == 0) continue;
						
						String coreId =  (String) al.get( fieldIdx[0] );
						coreId = coreId.trim();
						if (coreId != null && coreId.length() != 0) {
							// The "all" row is the aggregate over all cores and is not stored as a
							// core.
							if (coreId.equalsIgnoreCase("all")) continue;
							String coreName = "CPU" + cpuCoreSeparator + coreId;
							// The map for a core is reused, so a later block adds or overwrites
							// attributes for the same core.
							HashMap inner = (HashMap) cpuCoresUsageDetails.get(coreName);
							if (inner == null) {
								inner = new HashMap();
							}
							
							for (int j=0; j< cpuCoreAttributes.length; j++) {
								// Index 0, CpuCoreUsage, never has its own column. It is filled in
								// only when the idle column (index 4) parses.
								if (j== 0 ) continue;
								if (fieldIdx[j] == -1) continue;
								String value = (String) al.get(fieldIdx[j]);
								if (isValidStr(value)) {
									try {
										// Text from the last comma onward is dropped before
										// parsing, so "12,50" is read as 12 and "1,234" as 1.
										int idx = value.lastIndexOf(",");
										if (idx > 0 ) {
											value = value.substring(0, idx);
										}
										double d = Double.parseDouble(value);
										long l =  Math.round(d);
										// Percentages are capped at 100. Index 5, interrupts per
										// second, is a rate and is left uncapped.
										if (j != 5 && l > 100 ) {
											l = 100;
										}
										inner.put(cpuCoreAttributes[j], new Long(l));
										// Core usage is derived as 100 minus idle. For example,
										// idle 97.6 rounds to 98, giving usage 2.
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
				
				// The header is taken once. It needs "cpu" and "%idle" after the first character.
				if (!fieldLinefound && (eachLine.indexOf("cpu") > 0 && eachLine.indexOf("%idle") > 0)) {
					String[] fields = new String[]{"cpu", "%usr", "%sys", "%wio", "%idle", ""};
					fieldIdx = getIndex(eachLine, fields);
					fieldLinefound = true;
					continue;
				}
				
				// Rows are read from the first Average line after the header to the end of the
				// output.
				boolean lineStartsWitAvg = eachLine.startsWith("Average");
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
					
					// Rows whose id is "-", "U" or "system" are not per-core rows and are skipped.
					if (coreId.equalsIgnoreCase("-")) continue;
					
					if (coreId.equalsIgnoreCase("U")) continue;
					
					if (coreId.equalsIgnoreCase("system")) continue;
					
					coreId = "CPU" + cpuCoreSeparator + coreId;
					
					// A fresh map per row means a later row for the same core replaces the earlier
					// one.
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
					// reqLineIdx ends on the last line starting with "CPU", so only rows after the
					// final repeated header are parsed. The column positions still come from the
					// first header.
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
			// Line 0 holds the cpu names, line 1 the field names and line 4 the values. Each core
			// takes three columns, so start moves by 3 per core.
			String line = (String) output.get(0);
			
			StringTokenizer token = new StringTokenizer(line);
			String tok = null;
			ArrayList<String> aListCpuCores = new ArrayList<String>();
			while (token.hasMoreTokens()) {
				tok = token.nextToken();
				tok = tok.trim();
				if (tok.length() == 0) continue;
				tok = tok.toLowerCase();
				if (tok.startsWith("cpu")) {
					// Only the last character of the cpu token becomes the core id.
					String cpuCore = "CPU" + cpuCoreSeparator + tok.substring(tok.length()-1);
					aListCpuCores.add(cpuCore);
				}
			}
			// Returns null, not an empty map, when no cpu names are found.
			if (aListCpuCores == null || aListCpuCores.size() == 0) return null;
			
			ArrayList<String> fieldsLine = convertIntoList((String)output.get(1));
			ArrayList<String> valuesLine = convertIntoList((String)output.get(4));

			if (fieldsLine == null || fieldsLine.size() == 0 || valuesLine == null || valuesLine.size() == 0) { 
				return null;
			}
			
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
				 
				 cpuCoresUsageDetails.put(coreId, inner); 
				 
				 // Idle is -1 when it is missing or unparsable, and usage is then also -1.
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
			if (eachLine.startsWith("CPU_")) {
				// Fields are "^"-separated and case is kept. Field 0 is the core key; the rest map
				// in order onto cpuCoreAttributes. An unparsable value is stored as -1.
				ArrayList al = convertIntoList(eachLine, "^", false);
				if (al == null || al.size() == 0) {
					continue;
				}
				HashMap inner = new HashMap();
				for (int j=1; j < al.size(); j++) {
					long l = -1;
					try {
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
	
	String[] diskStatsAttributes = new String[]{"ReadsPerSecond","WritesPerSecond","TransfersPerSecond","AvgDiskQueueLength", "PercentDiskTime"};
	HashMap physicalDiskStats = new HashMap();
	
	try {
		for (int i=0; i < output.size(); i++) {
			String eachLine = (String) output.get(i);
			eachLine = eachLine.trim();
			// Field 0 is the PHYDISK tag and field 1 the disk name key. Fields from 2 on map in
			// order onto diskStatsAttributes, and unparsable ones become -1.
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
	
	// Fields are device column, queue column and busy column. AIX has no queue column: "" never
	// matches a token, so AvgDiskQueueLength is not set.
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
		
		// Parsing starts at the last header line, so only the final report interval is used.
		// Returns null for empty output, an unsupported type or no header.
		int lastIdxFieldLine = getLastIdxOfFieldLine(output, fields);
		if (lastIdxFieldLine == -1) {
			return diskIOStatsAttrbs;
		}
		
		int[] fieldsIdx = null;
		boolean isFieldMatchDone = false;
		for (int i=lastIdxFieldLine; i<output.size(); i++) {
			String line = (String) output.get(i);
			// Lines are lowercased, so device keys are lowercase.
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
				
				if (diskIOStatsAttrbs == null) {
					diskIOStatsAttrbs = new HashMap();
				} 
				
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
 * Unmatched fields stay -1. Both the line tokens and the field names are lowercased, so matching
 * ignores case. An empty field name never matches.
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
	ArrayList<String> returnList = convertIntoList(line, "default");
	return returnList;
}


private static ArrayList<String>  convertIntoList(String line, String separator) {
	
	ArrayList<String> returnList = convertIntoList(line, separator, true);
	return returnList;
}

private static ArrayList<String>  convertIntoList(String line, String separator, boolean lowerCase) {
	
	StringTokenizer token = null;
	ArrayList<String> returnList = new ArrayList<String>();
	try {
		
		// "default" selects whitespace splitting. Any other separator is a set of delimiter
		// characters. Empty tokens are dropped, and a failure yields the list built so far.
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
 * Filters the given vector in place and returns the same instance. Telnet/ssh keeps lines
 * containing "up^"; WMI keeps lines ending " secs".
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
					// Step back after a removal so the element shifted into slot i is checked.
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
	
	try {
		Vector flVec = new Vector(fl);
		int idx = flVec.indexOf(field, start);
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
	// The literal "null" counts as no value.
	if (s.length() == 0 || s.equalsIgnoreCase("null")) {
		return false;
	}
	
	return true;
}


/**
 * Needs exactly three fields. Returns the index of the last line starting with fields[0] that
 * contains fields[2] after position 0, or -1.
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
}
