package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Monitoring class for the Host Resources.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
	/**
	 * This method calculates and returns the percentage of CPU utilization
	 * after analyzing the data from CPU Logicalpartition output in AIX
	 *
	 * @param output -
	 *            output lines of the "lparstat" command
	 * @param resourceName -
	 *            name of the resource, used for logging
	 * @return long -- percentage CPU utilization of the resource, or -1
	 */
	private long getAIXCPUUtilization(Vector<String> output, String resourceName) {
		// Stays -1 unless the division at the end runs. A negative result, including a zero or
		// negative divisor, is turned into -1 by the range check before returning.
		float cpuUtilization = -1.0f;
		try {
			 {
				int configLineNumber = getLineNumber1(output, "System configuration:");
				// System Configuration
				if (configLineNumber == -1) {
					configLineNumber = getLineNumber1(output, "type=");
				}
				if (configLineNumber == -1) {
					return -1;
				}

				// The config line is read one index before configLineNumber, and the data line six
				// lines below it (configLineNumber + 5). Changing either offset breaks the column
				// lookup.
				String configLineOutput = output.get(configLineNumber - 1);
				String dataLineOutput = output.get(configLineNumber + 5);

				StringTokenizer tokeniz = new StringTokenizer(configLineOutput, " ");
				String[] splitOutput = dataLineOutput.trim().split(" ");

				Vector<String> outputVector = new Vector<>();
				for (String out : splitOutput) {
					if (out.trim().length() > 0) {
						outputVector.add(out.trim());
					}
				}

				boolean isSMTOn = false;
				boolean isShared = false;
				boolean isUNCapped = false;
				int cpu = -1;
				int smtValue = 1;
				float ent = -1;
				float physc = -1;
				float maxCPU = -1;
				// physc is taken from the fifth column of the data line. A comma decimal separator
				// is turned into a dot, so "0,25" parses as 0.25.
				physc = Float.parseFloat(outputVector.get(4).replaceAll(",", "."));
				while (tokeniz.hasMoreTokens()) {
					String metrics = tokeniz.nextToken();
					// dedicated partitions are not handled here
					if (metrics.contains("type") && (metrics.contains("Dedicated") || metrics.contains("dedicated"))) {
						return -1;
					}
					// The "smt" tests come before the other keys, so a token holding "smt" is
					// never read as type, mode, lcpu or ent.
					if (metrics.contains("smt") && metrics.contains("On")) {
						// smt is on
						isSMTOn = true;
					} else if (metrics.contains("smt") && !metrics.contains("On")) {
						try {
							String[] token = metrics.split("=");
							// For a token like "smt=4", lcpu is later divided by 4. A value that
							// does not parse leaves the divisor at 1.
							smtValue = Integer.parseInt(token[1]);
						} catch (Exception ex) {
							smtValue = 1;
						}
					} else if (metrics.contains("type") && metrics.contains("Shared")) {
						isShared = true;
					} else if (metrics.contains("mode") && metrics.contains("Uncapped")) {
						isUNCapped = true;
					} else if (metrics.contains("lcpu")) {
						String[] token = metrics.split("=");
						cpu = Integer.parseInt(token[1]);
					} else if (metrics.contains("ent")) {
						String[] token = metrics.split("=");
						ent = Float.parseFloat(token[1].replaceAll(",", "."));
					}
				}
				// SMT is on need to consider only half number of logical cpu
				if (isSMTOn) {
					cpu = cpu / 2;
				} else {
					cpu = cpu / smtValue;
				}
				// Partition is UNCapped
				if (isShared && isUNCapped) {
					maxCPU = cpu;
				} else if (isShared && !isUNCapped) {
					maxCPU = ent;
				}
				// Example: a capped partition with ent=0.50 and physc 0.25 gives 50%. An uncapped
				// one with cpu 2 and physc 0.5 gives 25%.
				cpuUtilization = (physc * 100) / (maxCPU);
				AMLog.debug("LPAR CpuUtilization is ------>" + cpuUtilization + "        resourceName:  "+resourceName);

			}
		} catch (Exception e) {
			AMLog.debug("<--------LPAR CpuUtilization parsing failed------->        resourceName:  "+resourceName);
			ApplnLogManager.APPLNERR
					.fail("Exception occurred while getting AIX CPU Util using LPAR cmd for resource " + resourceName + " and output "+output, e);
			
			return -1;
		}
		// Math.rint rounds half to even, so 50.5 becomes 50. An infinite quotient casts far above
		// 100 and is then replaced by -1.
		long toReturn = (long) Math.rint(cpuUtilization);
		if (toReturn < 0 || toReturn > 100) {
			toReturn = -1;
		}
		return toReturn;
	}

	private static Vector getSolarisZonesOutput(Vector output) {
		// Keeps the "total:" info line, the "ZONEID ... MEMORY ... CPU" header and the
		// lines after it. If a line after the header starts with "0", only the lines
		// before the header are kept. Falls back to the unchanged output when no
		// zone header was found or nothing was collected.
		Vector parsedOutputLines = null;
		int zoneOutputLineNo = -1;
		AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output before pasring: " + output);
		try
		{
			parsedOutputLines = new Vector();
			for (int i = 0; i < output.size();i++)
			{
				String line = (String)output.get(i);
				line = line.trim();
				if (line.startsWith("total:") && line.indexOf("used:") > 0) //No I18N
					{
					parsedOutputLines.add(line); // keeps info line if present 
					}
				// This is a plain if, not an else-if, so a "total:" line that follows the header
				// is added twice.
				if (line.startsWith("ZONEID") && line.indexOf("MEMORY") > 0 && line.indexOf("CPU") > 0 ) // No I18N
					{
					parsedOutputLines.add(line); // keeps the ZONEID MEMORY CPU header line
					zoneOutputLineNo=i;
					}
				else if (zoneOutputLineNo != -1) //Zone output indexing means line after "ZONEID MEMORY CPU"
					{
					if (line.startsWith("0")) // fall back to the lines before the zone header
					{
						parsedOutputLines.clear();
						// The end index is exclusive and equals the header index, so every line
						// before the header is kept. With the header at index 3, indices 0 to 2
						// are kept. These lines are copied untrimmed.
						parsedOutputLines.addAll(output.subList(0, zoneOutputLineNo));
						break;
					}
					parsedOutputLines.add(line);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output after pasring: " + parsedOutputLines+"          zoneOutputLineNo::::"+zoneOutputLineNo);
		if (zoneOutputLineNo == -1 || parsedOutputLines == null || parsedOutputLines.size() == 0)
		{
			parsedOutputLines = output;
		}
		return parsedOutputLines;
	}

	public Properties getResourceProperties(String name, String type) {
		Properties resInfo = new Properties();
		try {
			int resId = getresourceID(name, type);
			// Only a positive id is looked up. Otherwise an empty Properties is returned.
			if (resId > 0) {
				resInfo.setProperty("RESOURCEID", resId + "");//No I18N

				// Only the first row is read. Each column whose value is SQL NULL or the text
				// "null" becomes "", except TIMEOUT, which becomes "300".
				final String qry = "select amo.DCSTARTED, ahels.STATUS, ahi.ISKERBEROS, " // No I18N
						+ " ahi.*," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, "// No I18N
						+ DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, "// No I18N
						+ DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING "// No I18N
						+ " from  AM_ManagedObject amo left join AM_HOSTINFO ahi on ahi.RESOURCEID=amo.RESOURCEID left join AM_HOSTEVENTLOGSTATUS ahels on ahels.RESOURCEID=ahi.RESOURCEID where amo.RESOURCEID="// No I18N
						+ resId;
				ResultSet rSet = null;
				try
				{
					AMConnectionPool.getInstance();
					rSet = AMConnectionPool.executeQueryStmt(qry);
					if (rSet.next())
					{
						String dcStarted = rSet.getString("DCSTARTED"); // No I18N
						dcStarted = ((dcStarted != null) && (!(dcStarted.equalsIgnoreCase("null"))))? dcStarted : ""; // No I18N
						resInfo.setProperty("DCSTARTED", dcStarted); // No I18N
						
						String status = rSet.getString("STATUS"); // No I18N
						status = ((status != null) && (!(status.equalsIgnoreCase("null"))))? status : ""; // No I18N
						resInfo.setProperty("STATUS", status); // No I18N
						
						// JDBC getBoolean returns false for SQL NULL, so kerberos_status is never
						// null.
						Boolean kerberosStatus=rSet.getBoolean("ISKERBEROS");
						resInfo.setProperty("kerberos_status", kerberosStatus.toString());
						
						String mode = rSet.getString("MODE"); // No I18N
						mode = ((mode != null) && (!(mode.equalsIgnoreCase("null"))))? mode : ""; // No I18N
						resInfo.setProperty("MODE", mode); // No I18N
						
						String telnetPort = rSet.getString("TELNETPORT"); // No I18N
                        telnetPort = ((telnetPort != null) && (!(telnetPort.equalsIgnoreCase("null"))))? telnetPort : ""; // No I18N
                        resInfo.setProperty("TELNETPORT", telnetPort); // No I18N
                        
                        String snmpPort = rSet.getString("SNMPPORT"); // No I18N
                        snmpPort = ((snmpPort != null) && (!(snmpPort.equalsIgnoreCase("null"))))? snmpPort : ""; // No I18N
                        resInfo.setProperty("SNMPPORT", snmpPort); // No I18N
						
						String snmpComm = rSet.getString("SNMPCOMMUNITYSTRING"); // No I18N
						snmpComm = ((snmpComm != null) && (!(snmpComm.equalsIgnoreCase("null"))))? snmpComm : ""; // No I18N
						resInfo.setProperty("SNMPCOMMUNITY", snmpComm); // No I18N
						
						String snmpVers = rSet.getString("SNMPVERSION"); // No I18N
                        snmpVers = ((snmpVers != null) && (!(snmpVers.equalsIgnoreCase("null"))))? snmpVers : ""; // No I18N
                        resInfo.setProperty("SNMPVERSION", snmpVers); // No I18N
						
						String uName = rSet.getString("USERNAME"); // No I18N
						uName = ((uName != null) && (!(uName.equalsIgnoreCase("null"))))? uName : ""; // No I18N
						resInfo.setProperty("USERNAME", uName); // No I18N
						
						String contextName = rSet.getString("CONTEXTNAME"); // No I18N
						contextName = ((contextName != null) && (!(contextName.equalsIgnoreCase("null"))))? contextName : ""; // No I18N
						resInfo.setProperty("CONTEXTNAME", contextName); // No I18N
						
						String securityLevel = rSet.getString("SECURITYLEVEL"); // No I18N
						securityLevel = ((securityLevel != null) && (!(securityLevel.equalsIgnoreCase("null"))))? securityLevel : ""; // No I18N
						resInfo.setProperty("SECURITYLEVEL", securityLevel); // No I18N
						
						String authProtocol = rSet.getString("AUTHPROTOCOL"); // No I18N
						authProtocol = ((authProtocol != null) && (!(authProtocol.equalsIgnoreCase("null"))))? authProtocol : ""; // No I18N
						resInfo.setProperty("AUTHPROTOCOL", authProtocol); // No I18N
						
						String authPwd = rSet.getString("AUTHPASSWORDSTRING"); // No I18N
						if ((authPwd != null) && (!(authPwd.equalsIgnoreCase("null")))) {
							if (DBQueryUtil.isPgsql()) {
								// On PostgreSQL the decoded password comes back as bytes. It is
								// rebuilt with the platform default charset.
								authPwd = new String(rSet.getBytes("AUTHPASSWORDSTRING"));
							} else {
								authPwd = rSet.getString("AUTHPASSWORDSTRING"); // No I18N
							}
						} else {
							authPwd = "";
						}
						resInfo.setProperty("AUTHPASSWORD", authPwd); // No I18N
						
						String privProtocol = rSet.getString("PRIVPROTOCOL"); // No I18N
						privProtocol = ((privProtocol != null) && (!(privProtocol.equalsIgnoreCase("null"))))? privProtocol : ""; // No I18N
						resInfo.setProperty("PRIVPROTOCOL", privProtocol); // No I18N
						
						String privPwd = rSet.getString("PRIVPASSWORDSTRING"); // No I18N
						if ((privPwd != null) && (!(privPwd.equalsIgnoreCase("null")))) {
							if (DBQueryUtil.isPgsql()) {
								privPwd = new String(rSet.getBytes("PRIVPASSWORDSTRING"));
							} else {
								privPwd = rSet.getString("PRIVPASSWORDSTRING"); // No I18N
							}
						} else {
							privPwd = "";
						}
						resInfo.setProperty("PRIVPASSWORD", privPwd); // No I18N
						
						String timeout = rSet.getString("TIMEOUT"); // No I18N
						timeout = ((timeout != null) && (!(timeout.equalsIgnoreCase("null"))))? timeout : "300"; // No I18N
						resInfo.setProperty("TIMEOUT", timeout); // No I18N
					}
				}
				catch (Exception ex)
				{
					// A failure part way leaves the properties set so far in the returned object.
					ex.printStackTrace();
				}
				finally
				{
					try
					{
						AMConnectionPool.closeStatement(rSet);
					}
					catch (Exception rsexc)
					{
						rsexc.printStackTrace();
					}
				}
			}
			else {
				AMLog.debug("There is no resourceid for the given resourcename : " + name + " and type: " + type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resInfo;
	}
	/**
     * Compares the process Template with the Discovered Process
     * @param rprocessName
     * @param rprocesscmd
     * @param pnamepattern
     * @param pcmdpattern
     * @return boolean
     */
    public boolean compareTemplatewithProcess(String rprocessName, String rprocesscmd, Pattern pnamepattern, Pattern pcmdpattern){
        // With both patterns null this stays false. find() matches anywhere in the text, not the
        // whole string.
        boolean reqExpPatternMatched = false;
        try{
            if(pnamepattern != null) {
                Matcher matcher = pnamepattern.matcher(rprocessName);
                reqExpPatternMatched = matcher.find();
            }
            if(pcmdpattern != null) {
                Matcher pcmdmatcher = pcmdpattern.matcher(rprocesscmd);
                // When both patterns are given, this overwrites the name result, so only the
                // command match decides the return value.
                reqExpPatternMatched = pcmdmatcher.find();                
            }           
        } catch(Exception e) {
            e.printStackTrace();
        }

        return reqExpPatternMatched;
    }
    /**
     * Compares the  Template with the Input String
     * @param pattern
     * @param findStr
     * @return boolean
     */
    public boolean findPattern(Pattern pattern, String findStr){
       boolean reqExpPatternMatched = false;
        try{
            // A null pattern or input throws here and is reported as no match.
            Matcher matcher = pattern.matcher(findStr);
            reqExpPatternMatched = matcher.find();           
        } catch(Exception e) {
            e.printStackTrace();
        }

        return reqExpPatternMatched;
    }
	public static void main(String args[]){
		try{
      // Needs one argument. Without it, the resulting exception is only printed.
      System.out.println(" Result is ... "+new HostResourceMonitor().testPorts(args[0]));
      }
      catch(Exception e)
      {
    	  e.printStackTrace();
      }
	 }
        
        public static void checkCronAvailabilty(List<Map<String, String>> configuredCronJob, int resourceid, long dcStartTime, String osType)
        {
        	AMThresholdApplier apply = new AMThresholdApplier();
            if((configuredCronJob != null) && (configuredCronJob.size() > 0))
            {
            	for(Map<String, String> cronMap : configuredCronJob)
                {
	            	try
	                {
	            		int cronId = Integer.parseInt(cronMap.get("CRONID")); //No I18N
	            		int missedRuns = Integer.parseInt(cronMap.get("MISSEDRUNS")); //No I18N
	                    long lastPolledTime = CronUtil.getLastPolledTime(String.valueOf(resourceid));
	                    // No recorded poll (-1) means no entry is checked for this resource.
	                    if(lastPolledTime != -1)
	                    {
	                        String lastRunTime = cronMap.get("LASTRUNTIME");
	                        long lastRunTimeInMillis = CronUtil.convertDateToMilliseconds(lastRunTime);
	                        long currentMillis = System.currentTimeMillis();
	                        
	                        AMLog.info("HostResourceMonitor | checkCronAvailabilty | lastPolledTime :"+lastPolledTime+" lastRunTime : "+lastRunTime+" lastRunTimeInMillis : "+lastRunTimeInMillis+" currentMillis : "+currentMillis+" cronId :"+cronId + " missed runs : "+missedRuns); // NO I18N
	                        // A run counts only when its last run time lies after the last poll
	                        // and not in the future. This keeps the same run from being counted
	                        // twice.
	                        if(currentMillis >= lastRunTimeInMillis && lastRunTimeInMillis > lastPolledTime && CronUtil.isCronEntryAvailable(cronId, true))
	                        {
	                            if(CronUtil.isCronExecuted(lastRunTimeInMillis, cronId, false))
	                            {
	                                // The entry ran, so the missed count is reset to 0 both in the
	                                // threshold and in storage.
	                                apply.applyThreshold(cronId, 776, 0L , dcStartTime);
	                                CronUtil.updateCronMissedCount(cronId, 0);
	                            }
	                            else
	                            {
	                            	// Each check that finds no execution adds one to the stored
	                            	// count. For example, 2 stored missed runs become 3.
	                            	missedRuns++;
	                                apply.applyThreshold(cronId, 776, missedRuns , dcStartTime);
	                                CronUtil.updateCronMissedCount(cronId, missedRuns);
	                            }
	                        }
	                    }
	                }
	                catch(Exception ex)
	                {
	                	// A bad entry, such as a non-numeric CRONID or MISSEDRUNS, is logged and
	                	// skipped. The remaining entries are still checked.
	                	ex.printStackTrace();
	                	AMLog.debug("HostResourceMonitor | checkCronAvailabilty | cronMap :"+cronMap.toString()+" resourceid : "+resourceid+ " osType : "+osType+" Error : "+ex.getMessage());
	                }
                }
            }

        }
        
}
