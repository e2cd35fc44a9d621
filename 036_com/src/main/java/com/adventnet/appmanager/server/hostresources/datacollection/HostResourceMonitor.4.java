/*
 * Checks a host's configured processes against rows of running-process output, then records each
 * process's availability, instance count, CPU and memory as threshold values and database rows.
 * Rows in the running list are read through getStringAtToken. The tokens of each row are split
 * into name, CPU, memory and command before the process is matched by name and, if configured, by
 * command. The SearchObject path works separately: getApplnForProcess scans output rows at one
 * token position, builds the result through formApplnDataForProcess and can raise status events
 * through generateEventForProcess. updateErrorMsg shares the static dcApi, which is fetched on
 * first use.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
	/**
	 * Filled lazily by updateErrorMsg and then reused by every instance, because it is static.
	 */
	private static ApplnDataCollectionAPI dcApi = null;

	/**
	 * Each entry of listofprocesstocheck must be a Vector holding the resource id string, the name
	 * and the command at positions 0 to 2. The name and command are trimmed straight away, so a
	 * null there throws. hostid is used only for logging and for the getProcess call.
	 */
	public void checkProcessIsRunning(Vector listofprocesstocheck, Vector listofprocessrunning, long dcTime, String type, double total_memory,int hostid) {

		AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : Called  for the resource id ====>"+hostid);
		AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listofprocesstocheck vector===>for the resource id ====>"+hostid+" ====>"+listofprocesstocheck);
		AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listofprocessrunning vector ====>for the resource id ====>"+hostid+" ====>"+listofprocessrunning);
		// getting process list to check
		if (listofprocesstocheck.size() != 0 && listofprocessrunning.size() != 0) {
			AMThresholdApplier apply = new AMThresholdApplier();
			// Shared by all configured processes in this call, so a non-null message fetched for
			// one missing process is appended to the alerts of later ones without another
			// getProcess call.
			String alert_message = null;
			
			for (int i = 0; i < listofprocesstocheck.size(); i++) {
				Vector processtocheck = (Vector) listofprocesstocheck.get(i);
				String resourceid = (String) processtocheck.get(0);
				// A process under maintenance is skipped entirely, so no threshold or insert is
				// made for it at this collection time.
				boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);
				if(isProcessUnderMaintenance){
					continue;
				}
				String pname = (String) processtocheck.get(1);
				pname = pname.trim();
				String pcommand = (String) processtocheck.get(2);
				pcommand = pcommand.trim();

				String pcpu1 = null;
				String pmem1 = null;
				boolean running = false;

				String insertquery = null;

				String insert1 = null;
				String insert2 = null;

				// Counts every running row that matches, but only the first match supplies pcpu1
				// and pmem1 and applies the running value to attribute 715.
				int instance = 0;
				// Holds the token index where the CPU value was found and is read after the scan
				// loop: memory is at c+1 and the command starts at c+2.
				int c = 2;
				AMConnectionPool.getInstance();
				int avail_id = 0;
				// The value "true" selects whole, case-insensitive comparisons; any other value
				// selects case-sensitive substring matching.
				String processEquals = AMAutomaticPortChanger.getProcessInstance().trim();
				for (int j = 0; j < listofprocessrunning.size(); j++) {

					// getting process name

					String runname = getStringAtToken(1, j, listofprocessrunning).trim();

					// getting cpu percentage; non-numeric tokens before it belong to the process name

					String pcpu = "Null";
					String pcpu2 = "Null";
					try {
						pcpu = getStringAtToken(2, j, listofprocessrunning).trim();

						// Only tokens 2 to 4 are tried. For example, with token 1 "java", token 2
						// "Service" and token 3 "2,5", token 2 fails to parse and has no comma, so
						// runname becomes "java Service". Token 3 becomes "2.5" and parses, so the
						// loop breaks with c = 3, memory is read from token 4 and the command from
						// token 5 onward.
						for (c = 2; c < 5; c++) {
							try {
								String checkRun = getStringAtToken(c, j, listofprocessrunning).trim();
								try {
									double perc = Double.parseDouble(checkRun);
									pcpu2 = Double.toString(perc);
								} catch (Exception e) {
									// A comma-decimal value that still fails to parse after the
									// replacement throws to the outer catch, which stops the scan
									// at that c.
									if (checkRun.indexOf(",") != -1) {
										checkRun = findReplace(checkRun, ",", ".");
										double perc = Double.parseDouble(checkRun);
										pcpu2 = Double.toString(perc);
									} else {
										runname = runname + " " + checkRun;
									}
								}
								if (!pcpu2.equals("Null")) {
									break;
								}

							} catch (Exception e) {
								// A missing token also ends the scan, leaving c at that index.
								break;
							}

						}

					} catch (Exception e) {

					}

					// A numeric token at c+2 means the value at c was really part of the name. For
					// example, with tokens c = "8", c+1 = "1.2" and c+2 = "3.4", "8" joins runname
					// and c moves up by one, so CPU becomes "1.2" and memory "3.4". This shift
					// happens at most once per row.
					if (getStringAtToken(c + 2, j, listofprocessrunning) != null) {

						String runcommand1 = getStringAtToken(c + 2, j, listofprocessrunning).trim();
						try {
							Double.parseDouble(runcommand1);
							String runnameToAdd = getStringAtToken(c, j, listofprocessrunning).trim();
							runname = runname + " " + runnameToAdd;
							c++;
						} catch (Exception e) {

						}

					}

					// Backslashes in the running command are doubled here and halved again in
					// pcommand before the not-running message is built.
					String runcommand = getStringAtTokenGreaterThan((c + 2), j, listofprocessrunning).trim();

					runcommand = findReplace(runcommand, "\\", "\\\\");
					runname = runname.trim();
					runcommand = runcommand.trim();

					// With no usable configured command, matching uses the process name alone.
					if (pcommand == null || pcommand.equals("") || pcommand.equals("null") || pcommand.equals("NULL")) {
						AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD :Inside the OUTER ELSE   statement ===>processEquals  for the resource id ====>"+hostid+" =====>"+processEquals);
						if (processEquals.trim().equals("true")) {
							if (runname.equalsIgnoreCase(pname))  {
								avail_id = 1;
								if (instance == 0) {
									apply.applyThreshold(Integer.parseInt(resourceid), 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
									pcpu1 = getStringAtToken(c, j, listofprocessrunning).trim();
									pcpu1 = findReplace(pcpu1, ",", ".");
									pmem1 = getStringAtToken(c + 1, j, listofprocessrunning).trim();
									pmem1 = findReplace(pmem1, ",", ".");
									running = true;
								}
								instance++;
							}
						} else if (runname.indexOf(pname) != -1)  {
							avail_id = 1;
							if (instance == 0) {
								apply.applyThreshold(Integer.parseInt(resourceid), 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
								pcpu1 = getStringAtToken(c, j, listofprocessrunning).trim();
								pcpu1 = findReplace(pcpu1, ",", ".");
								pmem1 = getStringAtToken(c + 1, j, listofprocessrunning).trim();
								pmem1 = findReplace(pmem1, ",", ".");
								running = true;
							}
							instance++;
						}

					} else {
						if (processEquals.trim().equals("true")) {
							// Exact mode with a command requires both the name and the full
							// command to be equal, ignoring case.
							if (runname.equalsIgnoreCase(pname) && runcommand.equalsIgnoreCase(pcommand)) {
								avail_id = 1;
								
								if (instance == 0) {

									pcpu1 = getStringAtToken(c, j, listofprocessrunning).trim();
									pcpu1 = findReplace(pcpu1, ",", ".");
									
									pmem1 = getStringAtToken(c + 1, j, listofprocessrunning).trim();
									pmem1 = findReplace(pmem1, ",", ".");
									
									apply.applyThreshold(Integer.parseInt(resourceid), 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
									running = true;
								}
								instance++;

							}
						} else {
							AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD :in the else loop of processEquals is===> for the resource id ====>"+hostid+" ====>");
							AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD :runname in the check for proecess equals is===> for the resource id ====>"+hostid+" ====>"+runname);
							AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD :pname in the check for proecess equals is===> for the resource id ====>"+hostid+" ====>"+pname);
							AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD :runcommand in the check for proecess equals is===> for the resource id ====>"+hostid+" ====>"+runcommand);
							AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD :pcommand in the check for proecess equals is===> for the resource id ====>"+hostid+" ====>"+pcommand);
							// Substring mode with a command requires the configured name inside
							// the running name and the configured command inside the running
							// command.
							if (runname.indexOf(pname) != -1 && runcommand.indexOf(pcommand) != -1) {
								avail_id = 1;
								if (instance == 0) {

									pcpu1 = getStringAtToken(c, j, listofprocessrunning).trim();
									pcpu1 = findReplace(pcpu1, ",", ".");

									pmem1 = getStringAtToken(c + 1, j, listofprocessrunning).trim();
									pmem1 = findReplace(pmem1, ",", ".");

									apply.applyThreshold(Integer.parseInt(resourceid), 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
									running = true;

								}
								instance++;

							}
							else if ( runname.indexOf(pname) != -1){ 
								AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement runname====>for the resource id ====>"+hostid+" ====>"+runname+" ,  panme=====>"+pname+ "   ,    runcommand======>"+runcommand+"  ,pcommand======>"+pcommand);
								StringTokenizer st2 = new StringTokenizer(runcommand);
								StringTokenizer st3 = new StringTokenizer(pcommand);
								int t3 = st2.countTokens();
								int t4 = st3.countTokens();
								if(t3 == t4){
									for(int k=0;k<t3;k++){
										String s6=st2.nextToken();
										String s7=st3.nextToken();
										AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement== s6 value is=====>"+s6);
										AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement====s7 value is===>"+s7);
										if(s6.indexOf(s7) == -1){
											AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : PROCESS FAILES Inside the INNER-ELSE IF  ELSEstatement====s6==s7 value is===>");
											avail_id = 0;
											break;
										}
										AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : PROCESS RUNNING Inside the INNER-ELSE IF statement====s6==s7 value is===>");
										avail_id = 1;
										
									}
									if(avail_id == 1){
										if (instance == 0) {
											pcpu1 = getStringAtToken(c, j, listofprocessrunning).trim();
											pcpu1 = findReplace(pcpu1, ",", ".");

											pmem1 = getStringAtToken(c + 1, j, listofprocessrunning).trim();
											pmem1 = findReplace(pmem1, ",", ".");

											apply.applyThreshold(Integer.parseInt(resourceid), 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
											running = true;
										}
									AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Increasind instance Inside the INNER-ELSE IF statement====s6==s7 value is===>"+instance);
									instance++;
									}
								}
							}
						}

					}
				}
				AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : resource id====> "+hostid+"====> pname"+pname + "====> pcommand"+pcommand+"====> running"+running+"====> pcpu1"+pcpu1+"====> pmem1"+pmem1);

				// A process counts as not running when no row matched it; it then gets 0 on
				// attribute 715 with the localized message.
				if (!running) {
					int severity = -1;
					// The latest event for this resource and attribute 715 decides whether
					// getProcess is called. It is called only while no alert text exists yet and
					// that event's severity is not 1; with no earlier event, severity stays -1.
					HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceid+"_"+715);
					if(latestEvent != null){
						severity = Integer.parseInt(latestEvent.get("SEVERITY")); 
					}
					
					if(alert_message == null && (severity != 1)){
						alert_message = getProcess(null, hostid, null);

					}
					pcommand = findReplace(pcommand, "\\\\", "\\");
					if(alert_message != null)  {
						apply.applyThreshold(Integer.parseInt(resourceid), 715, 0L, dcTime, FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[]{pname,pcommand})+alert_message);
					} else {
						apply.applyThreshold(Integer.parseInt(resourceid), 715, 0L, dcTime, FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[]{pname,pcommand}));
					}
					avail_id = 0;
				}
				// Written even when instance is zero, so every collection time has an instance row
				// for each checked process.
				insert1 = "insert into AM_HOST_PROCESS_INSTANCE values(" + resourceid + "," + instance + "," + dcTime + ")";
				double Cpu = 0.0;
				double Mem = 0.0;

							
				try {
					// Only for these two host types is pmem1 treated as an amount and turned into
					// a percentage of total_memory. Other types keep the figure read from the row.
					if (type.equals("HP-UX") || type.equals("HP-TRU64")) {
						if (total_memory != 0) {
							// memory usage as a percentage of total memory, kept to two decimals
							double temp_mem = (double) (100 * (1024.0 * convertToBytes(pmem1)) / total_memory);
							// The value is truncated, not rounded, to two decimals. For example,
							// 12.345 becomes 1234, which gives "12.34". A value of 0.05 becomes
							// "5", is padded to "05" and gives ".05", which still parses as 0.05.
							String temp_format_mem = new Double(temp_mem * 100).longValue() + "";
							if (temp_format_mem.length() < 2)  {
							    temp_format_mem = "0" + temp_format_mem;
							}
							pmem1 = temp_format_mem.substring(0, temp_format_mem.length() - 2) + "." + temp_format_mem.substring(temp_format_mem.length() - 2, temp_format_mem.length());
						} else {
							// With total_memory zero the division is skipped and memory is stored
							// as 0.
							pmem1 = "0";
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// When no row matched, pcpu1 is null, the parse throws and both values stay 0.0.
				// If CPU parses but memory does not, Cpu keeps its parsed value and Mem stays 0.0.
				try {
					Cpu = Double.parseDouble(pcpu1);
					Mem = Double.parseDouble(pmem1);
				} catch (Exception e) {
				}

				insert2 = "insert into AM_HOST_PROCESS_CPUMEM values(" + resourceid + "," + Cpu + "," + Mem + "," + dcTime + ")";

				// The instance count, CPU and memory go to attributes 717, 718 and 719. The health
				// from applyRCA on attribute 716 is taken after these calls and is stored beside
				// avail_id in AM_ManagedObjectData.
				apply.applyThreshold(Integer.parseInt(resourceid), 717, instance, dcTime);
				apply.applyThreshold(Integer.parseInt(resourceid), 718, Cpu, dcTime);
				apply.applyThreshold(Integer.parseInt(resourceid), 719, Mem, dcTime);

				int health = new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), 716, dcTime);

				insertquery = "insert into AM_ManagedObjectData values(" + resourceid + "," + avail_id + "," + health + "," + 1 + "," + dcTime + ")";

				// The three inserts share one try block, so a failure on one skips the ones after
				// it; the error is only printed.
				try {
					AMConnectionPool.executeUpdateStmt(insert1);
					AMConnectionPool.executeUpdateStmt(insertquery);
					AMConnectionPool.executeUpdateStmt(insert2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps one search result as HostDataCollected, with status as the current value, the search
	 * id as the entity and the process id as the category. objProps must hold a parseable
	 * "dcTime", or Long.parseLong throws to the caller.
	 */
	private ApplnData formApplnDataForProcess(SearchObject so, Properties objProps, int status) {
		HostDataCollected processObject = new HostDataCollected();
		String processName = so.getSearchId();
		String resName = objProps.getProperty("resourceName");
		String compName = objProps.getProperty("componentName");
		long dcTime = Long.parseLong(objProps.getProperty("dcTime"));
		processObject.setCollectionTime(dcTime);
		processObject.setComponentName(compName);
		processObject.setCategory(so.getProcessId());
		processObject.setEntity(processName);
		processObject.setResourceName(resName);
		processObject.setCurValue(status);
		return processObject;
	}

	/**
	 * Returns on the first row whose value at the search token meets the criterion, with status 1
	 * and a "running" event when events are enabled. If no row matches, including an empty output
	 * or an unknown criterion value, it returns status 0 and a "down" event.
	 */
	private ApplnData getApplnForProcess(SearchObject so, Vector output, Properties objProps) {
		// match criteria: 0 equals, 1 contains, 2 starts with, 3 ends with, 4 equals ignoring case
		int matchCriteria = so.getMatchCriteria();
		String matchValue = so.getMatchValue();
		int token = so.getToken();
		for (int i = 0; i < output.size(); i++) {
			String value = getStringAtToken(token, i, output).trim();
			if (matchCriteria == 0) {
				if (value.equals(matchValue)) {
					if (so.getGenerateEvent()) {
						generateEventForProcess(so, "running", objProps);
					}
					return formApplnDataForProcess(so, objProps, 1);
				}
			} else if (matchCriteria == 4) {
				if (value.equalsIgnoreCase(matchValue)) {
					if (so.getGenerateEvent()) {
						generateEventForProcess(so, "running", objProps);
					}
					return formApplnDataForProcess(so, objProps, 1);
				}
			} else if (matchCriteria == 2) {
				if (value.startsWith(matchValue)) {
					if (so.getGenerateEvent()) {
						generateEventForProcess(so, "running", objProps);
					}
					return formApplnDataForProcess(so, objProps, 1);
				}
			} else if (matchCriteria == 1) {
				if (value.indexOf(matchValue) != -1) {
					if (so.getGenerateEvent()) {
						generateEventForProcess(so, "running", objProps);
					}
					return formApplnDataForProcess(so, objProps, 1);
				}
			} else if (matchCriteria == 3 && value.endsWith(matchValue)) {
				if (so.getGenerateEvent()) {
					generateEventForProcess(so, "running", objProps);
				}
				return formApplnDataForProcess(so, objProps, 1);
			}
		}
		if (so.getGenerateEvent()) {
			generateEventForProcess(so, "down", objProps);
		}
		return formApplnDataForProcess(so, objProps, 0);
	}

	/**
	 * Raises the process status event. Returns early when a running process was already at the
	 * clear severity, when the severity is unchanged or the new one is -1, or when there is no
	 * previous severity and the new one is 5.
	 * Exceptions are logged, not thrown.
	 */
	private void generateEventForProcess(SearchObject so, String proStatus, Properties objProps) {
		Properties eventProps = new Properties();
		try {
			String resourceName = objProps.getProperty("resourceName");
			boolean isDown = proStatus.equals("down");
			int clearSev = NmsWrapperUtil.getSeverityInfo().getClear();
			int currSeverity = isDown ? so.getSeverity() : clearSev;
			// The key resourceName:processId:searchId is also set as the event entity below, so
			// the previous severity read here belongs to the same entity the new event updates.
			int previousSeverity = NmsWrapperUtil.getSeverityForEntity(resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());
			if (previousSeverity == clearSev && !isDown) {
				return;
			}
			// For example, if the previous severity is clear and a down search carries severity s
			// (not -1 and not clear), nothing here returns and an event with severity s is sent.
			// The next down run with the same s returns early.
			if (previousSeverity == currSeverity || currSeverity == -1 || previousSeverity == -1 && currSeverity == 5) {
				return;
			}
			String errorMsg = null;
			if (isDown) {
				errorMsg = "Process \"" + so.getSearchId() + "\" is not running.";
				eventProps.setProperty("severity", Integer.toString(currSeverity));
			} else {
				errorMsg = "Process \"" + so.getSearchId() + "\" is running";
				eventProps.setProperty("severity", Integer.toString(clearSev));
			}
			eventProps.setProperty("source", resourceName);
			eventProps.setProperty("entity", resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());
			eventProps.setProperty("category", so.getProcessId());
			// The event time is the wall-clock time at sending, not the collection time in
			// objProps.
			eventProps.setProperty("time", new Long(System.currentTimeMillis()).toString());
			eventProps.setProperty("text", errorMsg);
			String resourceType = objProps.getProperty("resourceType");
			// The domain and node properties are set only when the caller supplied resourceType
			// and targetAddress.
			if (resourceType != null) {
				eventProps.setProperty("domain", resourceType);
			}
			String targetAddress = objProps.getProperty("targetAddress");
			if (targetAddress != null) {
				eventProps.setProperty("node", targetAddress);
			}
			((EventAPI) NmsUtil.getAPI("EventAPI")).addEvent(generateEvent(eventProps));
		} catch (Exception e) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception in setting props of HR Event :"), e);
		}
	}

	/**
	 * Acts only when the error text changed, a null previous message counting as changed. The
	 * stored collect data for the same resource and component is updated if found; otherwise hr
	 * itself is saved. Exceptions are logged, not thrown.
	 */
	private void updateErrorMsg(String dcErrors, HostDetails hr) {
		try {
			String prevError = hr.getErrorMsg();
			if (prevError == null || !prevError.equals(dcErrors)) {
				if (dcApi == null) {
					dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
				}
				HostDetails hostDet = (HostDetails) dcApi.getCollectData(hr.getResourceName(), hr.getComponentName());
				if (hostDet != null) {
					hostDet.setErrorMsg(dcErrors);
					dcApi.updateCollectData(hostDet);
				} else {
					hr.setErrorMsg(dcErrors);
					dcApi.updateCollectData(hr);
				}
			}
		} catch (Exception e) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception occured during update of datacollection error messages"), e);
		}
	}

	/**
	 * Convenience overload that forwards null for the last two arguments.
	 */
	private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj, Vector output, Properties confProps, int id, Vector processVector) {
		return processOutputAndGetApplnDataForEntity(entityobj, output, confProps, id, processVector, null, null);
	}

}
