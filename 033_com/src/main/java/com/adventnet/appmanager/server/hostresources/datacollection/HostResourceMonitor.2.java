package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
	private static HostResourceUtil hrUtil = null;
	public Vector processvector = new Vector();
	private String total_cpu = "0";
	enum OPERATION {
		NO_DATACOLLECTION, DATACOLLECTION, ADD_SERVICE, ADD_PROCESS
	};
	enum SERVER_MODE{
		SNMP,WMI,TELNET,SSH,UNKNOWN;
	}
	/**
	 * @param hostDetails
	 * @return list of processes enumerated
	 */
	public Vector getRunningProcessInHost(HostDetails hostDetails) {
		String dcErrors = "Data Collection Successful";
		String osType = null;
		String mode = null;
		Properties hostProps = hostDetails.getProperties();
		boolean isServerAvailable = false;
		try {
			// VM categories are looked up by category; all other hosts by resource type.
			String rType = com.adventnet.appmanager.util.Constants.vmTypes.contains(hostDetails.getCategory()) ? hostDetails.getCategory() : hostDetails.getResourceType();
			AMLog.serverOut("[HostResourceMonitor] getRunningProcessInHost: rType" + rType + "\tConstants.vmTypes:" + com.adventnet.appmanager.util.Constants.vmTypes + "\thostDetails.getCategory():" + hostDetails.getCategory() + "\thostDetails.getResourceType():" + hostDetails.getResourceType());
			int resourceId = getresourceID(hostDetails.getResourceName(), rType);
			HashMap<String, Object> resourceProps = getResourceProperties(resourceId, hostDetails);
			osType = (String) resourceProps.get("OSTYPE");
			mode = (String) resourceProps.get("MODE");
			// Merging lets the protocol class see OSTYPE, MODE and the other resource settings.
			hostProps.putAll(resourceProps);
			isServerAvailable = checkServerAvailability(hostDetails, hostProps, OPERATION.ADD_PROCESS);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any failure above leaves the server unavailable, so only this message is returned.
			dcErrors = FormatUtil.getString("am.webclient.hostdiscovery.serverEntriesNotAvailableInDB");
		}
		if (isServerAvailable) {
			AMLog.serverOut("getRunningProcessInHost ::::::: mode :" + mode);
			// SNMP hosts use the SNMP collector; every other mode runs OS commands through the
			// protocol class.
			if (SERVER_MODE.SNMP.name().equals(mode.toUpperCase())) {
				HostSnmpDataCollector snmp = new HostSnmpDataCollector();
				processvector = snmp.getProcessList(hostProps,true);
			}else{
				Vector categoryVector = new Vector();
				categoryVector.add("Process");
				String processcmd = "";
				Properties cmdVsCatId = new Properties();
				Hashtable cmdVsOutputVec = new Hashtable();
				Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
				if (catIdVsCmd != null) {
					for (Object en : catIdVsCmd.keySet()) {
						String catId = (String) en;
						cmdVsCatId.setProperty((String) catIdVsCmd.get(catId), catId);
						// Each command gets an empty vector for the protocol class to fill. The
						// output is later read back under the same command string.
						cmdVsOutputVec.put(catIdVsCmd.get(catId), new Vector());
					}
					processcmd=(String) catIdVsCmd.get("Process");
				}
				PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
				AMLog.serverOut("HOSTRESOURCES : getRunningProcessInHost Method : pdcifc:" + pdcifc);
				if(pdcifc != null)
				{
					hostProps.put("MONITORTYPE",PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
					Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
					AMLog.serverOut("HOSTRESOURCES : getRunningProcessInHost Method : The outout hastable is ===========for "+hostDetails.getResourceName()+" is =====>"+outputs+"\tprocesscmd:"+processcmd);
					String errorFromOutput = (String) outputs.get("ErrorMsg");
					Vector listOfProcessesRunning;
					if(errorFromOutput == null)
					{
						listOfProcessesRunning = (Vector)outputs.get(processcmd);
						if(listOfProcessesRunning!= null && listOfProcessesRunning.size()>0){
							processvector = parseVector(listOfProcessesRunning, new Vector(),osType,mode);
						}else{
							dcErrors = FormatUtil.getString("am.webclient.host.process.empty.text");
						}
					}
					else
					{
						dcErrors = errorFromOutput;
						// Known raw login errors are matched trimmed and case-insensitively, then
						// swapped for localized messages.
						if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrect") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")){
							dcErrors = FormatUtil.getString("am.webclient.host.process.auth.wrong.text");
						}else if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")){
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure"); 
						}
					}
				}
				else
				{
					dcErrors = "Protocol Class For this Object "+osType+ " is null. Cannot proceed datacollection.";
				}
			}
		}
		Vector processList = new Vector();
		processList.add(dcErrors);
		// The first element is always a one-item vector holding the status message; process rows,
		// if any, follow from index 1.
		processvector.add(0, processList);
		AMLog.serverOut("HOSTRESOURCES : getRunningProcessInHost Method : listOfProcessesRunning:"+processvector);
		return processvector;
	}	
	/**
	 * Obtains the entity objects for the os type and category, computes the
	 * memory values from the command output and caches them as realtime
	 * values for the custom message of the host.
	 * 
	 * @param outputs
	 * @param osType
	 * @param categoryId
	 * @param resourceId
	 * @param cmd
	 * @param resourceName
	 */
	public void getRealTimeValuesForCustomMessage(Hashtable outputs, String osType, String categoryId, int resourceId, String cmd, String resourceName) {
		try {
			Vector entityobjects;
			String phyMemValue = null;
			String freeMemValue = null;
			Vector outputForMemory = null;
			entityobjects = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
			int memline=0;
			int swapline=0;
			String valueObtained=null;
			if (entityobjects != null) {
				Hashtable exprTable = new Hashtable();
				boolean latestLinuxVersion = false;
				if(osType.equalsIgnoreCase("Linux"))
				{
					outputForMemory = (Vector) outputs.get(cmd);
					// The output layout is detected once, before the loop. The newer layout folds
					// buffers and cache into one column.
					latestLinuxVersion = isLatestLinuxVersion(outputForMemory, "buffers");
				}
				for (Enumeration entityList = entityobjects.elements(); entityList.hasMoreElements();) {
					EntityObject entityObj = (EntityObject) entityList.nextElement();	
					try {
						if(osType.equalsIgnoreCase("Linux") && entityObj.getEntityId().equals("PhysicalMemUtilization")){
							if (outputForMemory == null) {
								outputForMemory = (Vector) outputs.get(cmd);
							}
							for (int i = 0; i < entityObj.getParseListCount(); i++) {
								String name = entityObj.getName(i);
								int tokenNumber = -1;
								int lineNumber = -1;
								// Values are read from the line after the header that contains
								// "shared".
								lineNumber = getLineNumber1(outputForMemory,"shared");
								lineNumber++;
								tokenNumber = entityObj.getToken(i);
								// Token 7 is not used with the newer layout, because that column
								// moved.
								if(latestLinuxVersion && tokenNumber==7) // In latest linux version buffer position changed in output 
								{
									continue;
								}
								valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
								try {
									String exOption = null;
									exOption = entityObj.getParseOption(name, 1);
									if (exOption != null) {
										valueObtained = this.parseOptionForString(name, valueObtained, 1, exOption);
									}
									if(latestLinuxVersion && name!=null && name.equalsIgnoreCase("Buffers"))
									{
										// The name is renamed so it matches the rewritten
										// expression below.
										name = name.replace("Buffers", "BuffersAndCached");
									}
									exprTable.put(name, valueObtained);
								} catch (Exception e) {
									exprTable.put(name, valueObtained);
								}
							}
							String applyThresholdOver = entityObj.getApplyThresholdOver();
							if(latestLinuxVersion && applyThresholdOver.contains("Buffers + Cached"))
							{
								applyThresholdOver = applyThresholdOver.replace("Buffers + Cached", "BuffersAndCached");
							}
							// This may replace the expression entirely when the cache setting
							// excludes buffers and cache.
							applyThresholdOver = checkForSkipCalculation(applyThresholdOver, entityObj.getCategory(), resourceId,osType);
							phyMemValue = Long.toString(this.evaluateExpression(applyThresholdOver, exprTable));
							// Only the first matching entity is evaluated, and no later entities
							// are read.
							break;
						}else if(osType.contains("Windows") && (entityObj.getEntityId().equals("PhysicalMemUtilization")|| entityObj.getEntityId().equals("Free Physical Memory"))){
							if (outputForMemory == null) {
								// When no output was fetched earlier, Windows memory values come
								// from the memory.vbs output.
								outputForMemory = (Vector) outputs.get("memory.vbs");
							}
							for (int i = 0; i < entityObj.getParseListCount(); i++) {
								String name = entityObj.getName(i);
								int tokenNumber = -1;
								int lineNumber = -1;
								lineNumber = entityObj.getLine(i);
								tokenNumber = entityObj.getToken(i);
								valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
								try {
									String exOption  = entityObj.getParseOption(name, 1);
									if (exOption != null) {
										valueObtained = this.parseOptionForString(name, valueObtained, 1, exOption);
									}
								} catch (Exception e) {
								} 
								if (entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("PhysicalMemUtilization")) {
									phyMemValue = valueObtained;
								}else if(entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("Free Physical Memory")){
									freeMemValue = valueObtained;	
								}
							}
						}
						else if (osType.contains("FreeBSD") && entityObj.getEntityId().equals("Memory")) {
							if (outputForMemory == null) {
								outputForMemory = (Vector) outputs.get(cmd);
							}
							memline = getLineNumber(outputForMemory, "Mem:");
							swapline = getLineNumber(outputForMemory, "Swap:");
							Properties p = null;
							try {
								// A "Mem:" line is parsed in the FreeBSD format and a "Memory:"
								// line in the OpenBSD format. The line number counts from 1, hence
								// the -1.
								if(getLineNumber(outputForMemory, "Mem:")!=-1)
								{
									memline = getLineNumber(outputForMemory, "Mem:");
									p = getFreeBSDMemory((String) outputForMemory.get(memline - 1));
								}
								else if(getLineNumber(outputForMemory, "Memory:")!=-1)
								{
									memline = getLineNumber(outputForMemory, "Memory:");
									p = getOpenBSDMemory((String) outputForMemory.get(memline - 1));
								}
								else if (getLineNumber(outputForMemory, "Mem:") == -1 && getLineNumber(outputForMemory, "Swap:") == -1) {
									swapline = getLineNumber(outputForMemory, "Memory:");
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}	
							phyMemValue=p.getProperty("usedmb");
						} else if (osType.contains("Mac OS")) {
							if (outputForMemory == null) {
								outputForMemory = (Vector) outputs.get(cmd);
							}
						} else {
							if (osType.contains("SUN")) {
								if (entityObj.getEntityId().equals("PhysicalMemUtilization")) {
									if (outputForMemory == null) {
										outputForMemory = (Vector) outputs.get(cmd);
									}
									for (int i = 0; i < entityObj.getParseListCount(); i++) {
										String name = entityObj.getName(i);
										int tokenNumber = -1;
										int lineNumber = -1;
										tokenNumber = entityObj.getToken(i);
										if (name.equals("total")) {
											lineNumber = getLineNumber1(outputForMemory,"Memory size:");
										}
										if (name.equals("free")) {
											// The free value is read three lines below the header
											// that contains "sy id".
											lineNumber = getLineNumber1(outputForMemory,"sy id");
											lineNumber = lineNumber + 3;
										}
										if(name.equals("ZFSCache"))
										{
											lineNumber = getLineNumber1(outputForMemory,"^size");
										}
										// If the label is not found, the configured line number
										// from the entity is used.
										if (lineNumber == -1 || tokenNumber == -1) {
											lineNumber = entityObj.getLine(i);
										}
										valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
										if (name.equals("ZFSCache")){
											try{
												// ZFS cache is rounded to a whole number; anything
												// that cannot be parsed counts as 0.
												double d=Double.parseDouble(valueObtained);
												valueObtained=String.valueOf(Math.round(d));
											}catch(Exception ex){
												valueObtained ="0";
											}
										}
										try {
											String exOption  = entityObj.getParseOption(name, 1);
											if (exOption != null) {
												valueObtained = this.parseOptionForString(name, valueObtained, 1, exOption);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										exprTable.put(name, valueObtained);
									}
									phyMemValue = Long.toString(this.evaluateExpression(entityObj.getApplyThresholdOver(), exprTable));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (phyMemValue != null) {
				// 51201 and 51202 are the ids that cacheRealTimeValues maps to used and free
				// physical memory.
				cacheRealTimeValues(resourceId, 51201, phyMemValue);
			}
			if (freeMemValue != null) {
				cacheRealTimeValues(resourceId, 51202, freeMemValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * @return apply threshold over equation with resource skip cache+buffer  
	*/
	private String checkForSkipCalculation(String applyThresholdOver, String category, long resourceId,String osType) {
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
		String memoryBuffer = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType,"Memory_Cache");
		// This applies only when the Memory_Cache setting is present and true; otherwise the
		// expression is returned unchanged.
		if(SecurityUtil.isValid(memoryBuffer) && Boolean.valueOf(memoryBuffer)){
			AMLog.serverOut("Server SSH DataCollection:getMemory details::::excluded Cache+Buffer from memory calculation for host "+resourceId);
			if ("Memory Utilization".equals(category)) {
				// For example, maxValue 8000 with MemFree 2000 gives 75 percent.
				applyThresholdOver = "100 -((MemFree*100)/maxValue)";
			}else if("Memory Utilization-MB".equals(category)){
				// For example, maxValue 8000 with MemFree 2000 gives 6000 MB.
				applyThresholdOver = "maxValue-MemFree";
			}
		}
		return applyThresholdOver;
	}
	/**
	 * This method caches the realtime values of Physical Memory utilization
	 * and Free Physical Memory in the cache.
	 * 
	 * @param resourceId
	 * @param attributeId
	 * @param value
	 */
	public void cacheRealTimeValues(int resourceId, int attributeId, String value) {
		String displayName = null;
		String unit = "MB";
		// Any other id is cached with no display name.
		if (attributeId == 51201) {
			displayName = "Physical Memory Utilization";
		} else if (attributeId == 51202) {
			displayName = "Free Physical Memory";
		}
		AMAttributesCache.setcustomMsgAttrValues(resourceId, attributeId, value, displayName, unit);
	}
	/**
	 * Empty type and mode select the non-WMI column layout.
	 */
	public Vector parseVector(Vector listOfProcessesRunning, Vector toreturn) {
		return parseVector(listOfProcessesRunning,toreturn,"","");
	}
	
	public Vector parseVector(Vector listOfProcessesRunning, Vector toreturn,String resourceType,String mode) {
		Vector v;
		int numOfProcessors = HostUtil.getNumberOfProcessor(resourceType,listOfProcessesRunning);
		boolean isWmiMode = mode.equalsIgnoreCase("WMI");
		// WMI rows carry two more columns than other modes. For WMI, handles sit at c+3 and the
		// PID at c+4, with the command starting at c+5. Otherwise the PID sits at c+2 and the
		// command starts at c+3.
		int offset = isWmiMode?5:3;
		for (int j = 0; j < listOfProcessesRunning.size(); j++) {
			String process = ((String) listOfProcessesRunning.get(j)).toLowerCase();
			if (process.indexOf("windows script host version") != -1 || process.indexOf("microsoft corp") != -1 || process.indexOf("%cpu") != -1 || process.indexOf("%CPU") != -1) {
				continue;
			}
			// The total_cpu line is kept in the field and does not become a process row.
			if (process.indexOf("total_cpu") != -1) {
				total_cpu = getStringAtToken(2, j, listOfProcessesRunning).trim();
			} else if (j != 0) {
				v = new Vector();
				String runname = getStringAtToken(1, j, listOfProcessesRunning).trim();
				String pcpu = "Null";
				String pcpu1 = "Null";
				int c = 2;
				try {
					pcpu = getStringAtToken(2, j, listOfProcessesRunning).trim();
					// Tokens 2 to 6 are scanned for the first number, which is taken as CPU.
					// Non-numeric tokens before it are appended to the name, so process names that
					// contain spaces stay whole.
					for (c = 2; c < 7; c++) {
						try {
							String checkRun = getStringAtToken(c, j, listOfProcessesRunning).trim();
							try {
								double perc = Double.parseDouble(checkRun);

								pcpu1 = Double.toString(perc);
							} catch (Exception ex1) {
								String copyOfCheckRun = checkRun;
								if (checkRun.indexOf(",") != -1) {
									checkRun = findReplace(checkRun, ",", ".");
								}
								try {
									double perc = Double.parseDouble(checkRun);
									pcpu1 = Double.toString(perc);
								} catch (Exception ex2) {
									runname = runname + " " + copyOfCheckRun;
								}
							}
							if (!pcpu1.equals("Null")) {
								pcpu = pcpu1;
								break;
							}
						} catch (Exception e) {
							break;
						}
					}
				} catch (Exception e) {
				} finally {
					// When no numeric CPU token is found, the CPU is reported as -1.
					if (pcpu.equals("Null")) {
						int cp = -1;
						pcpu = Integer.toString(cp);
					}
				}
				
				// A numeric token at c+offset means the columns sit one step further right. Token
				// c then joins the name, and CPU moves to the next token.
				if (getStringAtToken(c + offset, j, listOfProcessesRunning) != null) {
					String runcommand1 = getStringAtToken(c + offset, j, listOfProcessesRunning).trim();
					try {
						Double.parseDouble(runcommand1);
						String runnameToAdd = getStringAtToken(c, j, listOfProcessesRunning).trim();
						runname = runname + " " + runnameToAdd;
						c = c + 1;
						pcpu = getStringAtToken(c, j, listOfProcessesRunning).trim();
					} catch (Exception e) {
					}
				}
				// Row order is name, CPU, memory, command, handles (WMI only), PID. Readers depend
				// on these positions.
				v.add(runname);
				try {
					double d1 = Double.parseDouble(pcpu);
					d1=d1/numOfProcessors;
					// The CPU value is divided across processors and rounded to two decimals. For
					// example, 150 on 4 processors gives 37.5, and 100 on 3 gives 33.33.
					pcpu = String.valueOf(Math.floor(d1 * 100 + 0.5) / 100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				v.add(pcpu);
				String pmem = "Null";
				try {
					pmem = getStringAtToken(c + 1, j, listOfProcessesRunning).trim();
					pmem = findReplace(pmem, ",", ".");
				} catch (Exception e) {
				} finally {
					// When no memory token is found, memory is reported as -1.
					if (pmem.equals("Null")) {
						int me = -1;
						pmem = Integer.toString(me);
					}
				}
				v.add(pmem);
				String runcommand = getStringAtTokenGreaterThan(c + offset, j, listOfProcessesRunning).trim();
				v.add(runcommand);
				if(isWmiMode)
				{
					String phandles = getStringAtToken(c+offset-2,j,listOfProcessesRunning).trim();
					v.add(phandles);
					
				}
				String pID = getStringAtToken(c+offset-1,j,listOfProcessesRunning).trim();
				v.add(pID);
				toreturn.add(v);
			}
		}
		return toreturn;
	}
}
