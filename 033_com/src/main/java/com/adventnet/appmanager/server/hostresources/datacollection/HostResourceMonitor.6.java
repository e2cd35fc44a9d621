package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{

    // Checks whether the monitored processes are running on a host, counts their instances and
    // records their CPU, memory and handle usage along with the related threshold results.
    public void checkProcessIsRunning(Vector listOfProcessesToCheck, Vector listOfProcessesRunning, long dcTime, String type, double total_memory, int hostid, int numOfProcessors,String mode,StringBuffer hostErrorMsg, int pollint, long scriptExecutionTime)
    {
    	AMLog.serverOut("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesToCheck vector ===> for the resource id ====>"+hostid+" ====>"+listOfProcessesToCheck);
    	// Nothing is checked when either list is empty, so an empty process listing raises no
    	// not-running alerts.
    	if(listOfProcessesToCheck.size() != 0 && listOfProcessesRunning.size() != 0)
    	{	
	    	String alert_message = null;
	    	String pName = null;
	    	String pCommand = null;
	    	String runName_debug = "";
	    	String runCmd_debug = "";
	    	int severity = -1;
	    	boolean isWmiMode = ("WMI".equalsIgnoreCase(mode))?true:false;
	    	
	    	String processRestart = null;	    	
	    	String processInstance = null;
	    	long lastdcTime = AMUptimeCorrectionUtil.getLastDCTimeForHost(hostid);
	    	// With a valid OS type the settings come from the per-monitor cache; otherwise the
	    	// global values are used.
	    	if(SecurityUtil.isValid(type)){		    
			    	String perforamceResourcetype = PerformancePollingUtil.getPerforamceResourceTypeForOS(type); 
			    	processInstance = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(hostid),perforamceResourcetype,"ProcessService_Process_Instance"); 
			    	processRestart = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(hostid), perforamceResourcetype, "ErrorAlert_Process_Restart");
	    	}else{
	    			processInstance = AMAutomaticPortChanger.getProcessInstance().trim();
			    	processRestart = String.valueOf(HostUtil.showAlertInError("PROCESS_RESTART_ALERT"));
	    	}

			boolean showProcessRestartAlert=false;
	    	// Restart alerts are only possible in WMI mode, since only WMI output carries the
	    	// elapsed time.
	    	showProcessRestartAlert= (isWmiMode && (SecurityUtil.isValid(processRestart))) ? Boolean.valueOf(processRestart) : false;
			// true means exact, case-insensitive matching; false means substring matching.
			boolean processEquals =  (SecurityUtil.isValid(processInstance)) ? Boolean.valueOf(processInstance) : false;
	    	AMThresholdApplier apply = new AMThresholdApplier();
	    
	    	for(int i=0; i < listOfProcessesToCheck.size(); i++)
	    	{
	    		Vector processToCheck = (Vector) listOfProcessesToCheck.get(i);
	    		String resourceId = (String)processToCheck.get(0);
	    		boolean wasProcessUnderMaintenanceorUnmanaged=false;
	    		// A process under maintenance or unmanaged is skipped entirely: no thresholds are
	    		// applied and no rows are inserted for it this poll.
	    		boolean isProcessUnderMaintenance= DataCollectionControllerUtil.underMaintenance(resourceId,716,dcTime);
	    		if(!isProcessUnderMaintenance)
	    		{
	    			// The id is removed here, so the flag is true only on the first poll after
	    			// maintenance ends; checkForProcessRestart receives it.
	    			if(AMAttributesCache.resourcesGoneIntoMaintenance.contains(resourceId)){
					     wasProcessUnderMaintenanceorUnmanaged=true;
					     AMAttributesCache.resourcesGoneIntoMaintenance.remove(resourceId);
					}
	    		}
	    		else
	    			continue;
				if(!DataCollectionControllerUtil.isUnManaged(resourceId)){
					if(AMAttributesCache.resourcesGoneIntoUnManagedState.contains(resourceId)){
					  wasProcessUnderMaintenanceorUnmanaged=true;
  					  AMAttributesCache.resourcesGoneIntoUnManagedState.remove(resourceId);
					}
				}
				else
		    		continue;
	    		Pattern pnamepattern = null;
	    		Pattern pcmdpattern = null;
	    		boolean isRegExConfiguredforProcName = false;
	    		boolean isRegExConfiguredforProcArgs = false;
	    		pName = ((String)processToCheck.get(1)).trim();
	    		pCommand = ((String)processToCheck.get(2)).trim();
	    		
	    		String matchCriteria = ((String)processToCheck.get(3)).trim();
	    	
	    		boolean isProcConfiguredUsingRegEx = "-".equals(matchCriteria)?false:true;
	    		if(isProcConfiguredUsingRegEx)
	    		{	
	    			// Both fields are read, so a criteria other than "-" must have at least two
	    			// comma-separated flags. For example, "1,0" means a regex on the name only.
	    			String reqExpCondn[] = (matchCriteria.split(","));
	    			
	    			if("1".equalsIgnoreCase(reqExpCondn[0]))
	    			{
	    				pnamepattern = Pattern.compile(pName);
	    				isRegExConfiguredforProcName = true;
	    			}
	    			
	    			// An empty or "null" command compiles no pattern, so the args regex flag stays
	    			// false and the command is not checked.
	    			if("1".equalsIgnoreCase(reqExpCondn[1]) && pCommand != null)
	    			{
	    				//Matching the empty string shouldn't result in an error and default match with the running process.
	    				if(!"".equals(pCommand) && !"null".equalsIgnoreCase(pCommand)){	    					
	    					// Doubled backslashes in the configured command are collapsed before
	    					// compiling, because the regex is run against the single-backslash
	    					// form; for example "C:\\tmp" becomes "C:\tmp".
	    					String modifiedPattern=findReplace(pCommand,"\\\\","\\");
	    					pcmdpattern = Pattern.compile(modifiedPattern);
	    					isRegExConfiguredforProcArgs = true;
	    				}
	    			}
	    		}
	    		
	    		// The resource id must be numeric, or parseInt throws and ends the whole call.
	    		int res_id = Integer.parseInt(resourceId);
	    		String pCPU = null;
	    		String pMEM = null;
	    		String pHANDLES = "0";
	    		long currElapsedTimeLong = 0;
	    		String insert1 = null;
	    		String insert2 = null;
	    		int instance = 0;
	    		int c = 2;
	    		int avail_id = 0;
	    		boolean running = false;
	    		boolean matchedWithDefaultMsg = false;
	    		
	    		boolean regExpMatchedforProcName = false;
	    		boolean regExpMatchedforProcArgs = false;
	    		
	    		Map<String, List> distinctProcesses = new HashMap<>();
	    		
	    		for(int j=0; j < listOfProcessesRunning.size(); j++)
	    		{
	    			if(isWmiMode)
	    			{
	    				String line = ((String)listOfProcessesRunning.get(j)).toLowerCase();
	    				// A banner line sets matchedWithDefaultMsg and is skipped. The next data
	    				// line resets the flag, so it stays true only if a banner was the last
	    				// line that was not a heading.
	    				if(line.indexOf("windows script host") != -1 || line.indexOf("microsoft corporation") != -1)
	    				{
		    				matchedWithDefaultMsg = true;
		    				continue;
		    			}
	    				else if (line.indexOf("total_cpu") != -1)
	    				{
	    					//ignore the line which contains the headings 
	    					continue;
	    				}
	    			}
	    			
	    			matchedWithDefaultMsg = false;
	    			String runName = getStringAtToken(1, j, listOfProcessesRunning).trim();
	    			String pcpu = "Null";
	    			String pcpu2 = "Null";
	    			try
	    			{
	    				pcpu = getStringAtToken(2, j, listOfProcessesRunning).trim();
	    				// Token 1 is the name. Tokens 2 to 6 are scanned for the first number,
	    				// which is the CPU column; any text token met first is added to the name,
	    				// so names with spaces stay whole. "12,5" is read as 12.5. If a token is
	    				// missing the scan stops, and c stays at that index.
	    				for(c=2;c<7;c++)
	    				{
	    					try
	    					{
	    						String checkRun = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    						try
	    						{
	    							double perc = Double.parseDouble(checkRun);
	    							pcpu2 = Double.toString(perc);
	    						}
	    						catch(Exception ex)
	    						{
	    							String copyOfCheckRun = checkRun;
	    							if(checkRun.indexOf(",") != -1)
	    								checkRun = findReplace(checkRun, ",", ".");
	    							
	    							try
	    							{
	    								double perc = Double.parseDouble(checkRun);
	    								pcpu2 = Double.toString(perc);
	    							}
	    							catch(Exception e)
	    							{
	    								runName = runName+" "+copyOfCheckRun;
	    							}
	    						}
	    						if(!pcpu2.equals("Null"))
	    							break;
	    					} 
	    					catch(Exception e) 
	    					{ 
	    						break;
	    					}
	    				}
	    			}
	    			catch(Exception e) { }
	    			int offset = 3;
	    			// WMI lines carry two more numeric columns before the command than other
	    			// modes, so the command boundary lies further right.
	    			if(isWmiMode)
	    			{
	    				offset = 5;
	    			}
	    			if((getStringAtToken(c+offset, j, listOfProcessesRunning) != null))
	    			{
	    				//a numeric token here means the process name holds one more token
	    				String runCommand1 = getStringAtToken(c+offset, j, listOfProcessesRunning).trim();
	    				
	    				try
	    				{
	    					Double.parseDouble(runCommand1);
	    					String runNameToAdd = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    					runName = runName+" "+runNameToAdd;		    					
	    					// The numeric name part was taken as CPU, so every column (CPU c,
	    					// memory c+1, elapsed c+2, handles c+3) moves right by one.
	    					c++;
	    				} 
	    				catch(Exception e) { }
	    			}
					
						//to retrieve the process command
	    				String runCommand = findReplace(getStringAtTokenGreaterThan(c+offset, j, listOfProcessesRunning).trim(),"\\","\\\\"); 
						//to retrieve the process name
						runName = runName.trim();
						runCommand = runCommand.trim();
						
						runName_debug = runName;
						runCmd_debug = findReplace(runCommand,"\\\\","\\");
						
						String elapsedTimeStr = null;
						if(isWmiMode)
						{
							// The elapsed time is read only in WMI mode and is turned from seconds
							// to milliseconds below, e.g. 90 becomes 90000. Otherwise it is 0.
							elapsedTimeStr = getStringAtToken(c+2, j, listOfProcessesRunning).trim();
						}
						//Matching the configured patterns against this running process
					
						regExpMatchedforProcName = isRegExConfiguredforProcName==true && findPattern(pnamepattern, runName);
					
						regExpMatchedforProcArgs = isRegExConfiguredforProcArgs==true && findPattern(pcmdpattern, runCmd_debug);
					
	    				if((pCommand != null) && !(pCommand.equals("")) && !(pCommand.equals("null")) && !(pCommand.equals("NULL")) )
	    				{
	    					if(processEquals)
	    					{
	    						// Exact mode: the name and the command must each match either the
	    						// regex or the configured text, ignoring case. Only the first
	    						// match stores CPU, memory and handles; later matches only add to
	    						// the instance count.
	    						if((regExpMatchedforProcName || (isRegExConfiguredforProcName==false && runName.equalsIgnoreCase(pName))) && (regExpMatchedforProcArgs || (isRegExConfiguredforProcArgs==false && runCommand.equalsIgnoreCase(pCommand))))
	    						{
	    							avail_id = 1;
	    							// The restart check and the running threshold are applied once
	    							// per configured process per poll, for the first matching row.
	    							// currElapsedTimeLong keeps that row's value.
	    							if(instance == 0)
	    							{
	    								pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    								pCPU = findReplace(pCPU, ",", ".");
	    								pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    								pMEM = findReplace(pMEM, ",", "."); 
	    								List pCPUandMEM = new ArrayList();
	    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	            						pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	            						if(isWmiMode)
	            						{
	            							pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	            						}
	            						pCPUandMEM.add(Long.parseLong(pHANDLES));
	            						
	            						// Rows with the same name and command are summed once.
	            						// Each such row still adds to instance.
	            						distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    								running = true;
	    								
	    								currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    								checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    								apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    							}
	    							
	    							instance++;
	    						} 
	    					}
	    					else if((!regExpMatchedforProcName && (isRegExConfiguredforProcName || runName.indexOf(pName) == -1)) || (!regExpMatchedforProcArgs && (isRegExConfiguredforProcArgs || runCommand.indexOf(pCommand) == -1)))
	    					{
	    						// This is the fallback when a plain name contains pName but the
	    						// command did not contain pCommand. Both commands must have the
	    						// same token count, and each running token must contain its
	    						// configured token. For example, "java -Xmx" matches "java.exe
	    						// -Xmx512m".
	    						if(isRegExConfiguredforProcName==false  && runName.indexOf(pName) != -1)
	    						{
	    							//Compare the configured command with the running command token by token
	    							StringTokenizer s5 = new StringTokenizer(runCommand);
	    							StringTokenizer s7 = new StringTokenizer(pCommand);
	    							int len5 = s5.countTokens();
	    							int len7 = s7.countTokens();
	    							if(len5 == len7)
	    							{
	    								for(int k=0; k<len5; k++)
	    								{
	    									String s6 = s5.nextToken();
	    									String s8 = s7.nextToken();
	    									AMLog.serverOut("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement== s6 value is=====>"+s6);
	    									AMLog.serverOut("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement====s7 value is===>"+s8);
	    									if(s6.indexOf(s8) == -1)
	    									{ 
	    										avail_id = 0; 
	    										break; 
	    									} 
	    									avail_id = 1;
	    								}
	    								
	    								if(avail_id == 1)
	    								{
	    									if(instance == 0)
	    									{
	    										currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    										checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime,showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    										apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));			    			    	
	    										running = true;
	    									}
	    									if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    									{
	    										pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    										pCPU = findReplace(pCPU, ",", ".");
	    										pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    										pMEM = findReplace(pMEM, ",", ".");
	    										List pCPUandMEM = new ArrayList();
	    										pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    										pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    										if(isWmiMode)
	    										{
	    											pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    										}
	    										pCPUandMEM.add(Long.parseLong(pHANDLES));
	    										distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    									}
	    									instance++;
	    								}
	    							}
	    						}
	    					}
	    					else
	    					{
	    						if(instance == 0)
	    						{		    		   
	    							currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    							checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    							apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    							running = true;
	    						}
	    						avail_id = 1;
	    						if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    						{
	    							pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    							pCPU = findReplace(pCPU, ",", ".");
	    							pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    							pMEM = findReplace(pMEM, ",", ".");
	    							List pCPUandMEM = new ArrayList();
	    							pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    							pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    							if(isWmiMode)
	    							{
	    								pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    							}
	    							pCPUandMEM.add(Long.parseLong(pHANDLES));
	    							distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    						}
	    						instance++;		    	  
	    					}
	    				} 
	    				//If only the process name is available with no command then we do not look for the process command
	    				else if(processEquals)
	    				{
	    					if(regExpMatchedforProcName || (isRegExConfiguredforProcName==false  && runName.equalsIgnoreCase(pName)))
	    					{ 
	    						avail_id = 1;
	    						if(instance == 0)
	    						{
	    							running = true;
	    							currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    							checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    							apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    						}	
	    						
	    						if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    						{
	    							pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    							pCPU = findReplace(pCPU, ",", ".");
	    							pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    							pMEM = findReplace(pMEM, ",", ".");
	    							List pCPUandMEM = new ArrayList();
	    							pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    							pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    							if(isWmiMode)
	    							{
	    								pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    							}
	    							pCPUandMEM.add(Long.parseLong(pHANDLES));
	    							distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    						}
	    						instance++;	
	    					}
	    				}
	    				else if(regExpMatchedforProcName || (isRegExConfiguredforProcName==false && runName.indexOf(pName) != -1))
	    				{
	    					avail_id = 1;
	    					if(instance == 0)
	    					{
	    						running = true;
	    						currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    						checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    						apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    					}
	    					if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    					{
	    						pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    						pCPU = findReplace(pCPU, ",", ".");
	    						pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    						pMEM = findReplace(pMEM, ",", ".");
	    						List pCPUandMEM = new ArrayList();
	    						pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    						pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    						if(isWmiMode)
	    						{
	    							pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    						}
	    						pCPUandMEM.add(Long.parseLong(pHANDLES));
	    						distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    					}
	    					instance++;
	    				}
	    		}
    			
	    		// A not-running alert is raised only when no row matched and the output did not
	    		// end on a banner line.
	    		if(!running && !matchedWithDefaultMsg)
	    		{
	    			AMLog.serverOut("HOSTRESOURCE : checkProcessIsRunning METHOD : resource id====> "+hostid+"====> pName:"+pName+"====> pCommand:"+pCommand+"====> running:"+running+"====>runname:"+runName_debug+"====>runcommand:"+runCmd_debug+"====>pCPU:"+pCPU+"====> pMEM:"+pMEM+"  instance===>"+instance);
	   
	    			
	    			HashMap processAvailMap = null;
					severity = -1;
					processAvailMap = FaultUtil.getLatestEvent(resourceId+"_"+715);
					if(processAvailMap != null)
					{
						severity = Integer.parseInt((String)processAvailMap.get("SEVERITY"));
					}
	    			// alert_message lives outside the process loop. Once it is set, it is reused
	    			// for every later process in this call. The lookup is skipped while the latest
	    			// 715 event has severity 1.
	    			if(alert_message == null && severity != 1)
		    		{
		    			alert_message = getProcess(null,hostid,null);
		    		}
		    		// Single backslashes are restored so the alert text shows the command as
		    		// configured.
		    		pCommand=findReplace(pCommand,"\\\\","\\");
		    		if(alert_message != null)
		    		{
		    			apply.applyThreshold(res_id, 715, 0L,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[]{pName,pCommand})+alert_message);
		    		}
		    		else
		    		{
		    			apply.applyThreshold(res_id, 715, 0L,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[]{pName,pCommand}));
		    		}
	    			avail_id = 0;
	    		}
	    		// When nothing matched, the instance count and elapsed time are recorded as 0.
	    		insert1 = "insert into AM_HOST_PROCESS_INSTANCE values("+res_id+","+instance+","+dcTime+","+currElapsedTimeLong+")";
	    		
	    		//Sum up the pcpu, pmem and handle values of duplicate processes
	    		double totalCPU = 0;
	    		double totalMEM = 0;
	    		long totalHANDLES = 0;
	    		List pCpuMem = null;
	    		try
	    		{
	    			Iterator it = distinctProcesses.entrySet().iterator();
		    		while (it.hasNext())
		    		{
		    			Map.Entry pairs = (Map.Entry)it.next();
		    			pCpuMem = (ArrayList)pairs.getValue();
	        		    	totalCPU += (Double)pCpuMem.get(0);
	        		    	totalMEM += (Double)pCpuMem.get(1);
	        		    	totalHANDLES += (Long)pCpuMem.get(2);
	        		    it.remove();
		    		}
		    		// The CPU total is spread over the processors and rounded to two decimals. For
		    		// example, 150.0 on 4 processors gives 37.5, and 0.3333 gives 0.33. With 0
		    		// processors the double division gives Infinity or NaN rather than throwing.
		    		totalCPU = totalCPU/numOfProcessors;
		    		totalCPU = Math.floor(totalCPU*100+0.5)/100;
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		
	    		//multiply MEM with 1024
            		try
            		{
            			if(type.equals("HP-UX") || type.equals("HP-TRU64"))
            			{
            		    	if(total_memory != 0)
            		    	{
            		    		// The memory value comes from the last matched row, not the summed
            		    		// total. It is turned into a percentage of total_memory, and the
            		    		// string cut keeps two decimals by truncation: 12.345 becomes
            		    		// "1234", then "12.34". This replaces totalMEM on these platforms.
            		    		double temp_mem = (100d * (1024d * (convertToBytes(pMEM))))/total_memory;
            		    		String temp_format_mem = new Double(temp_mem * 100d).longValue()+"";
            		    		if (temp_format_mem.length() < 2)
            		    			temp_format_mem = "0" + temp_format_mem;
            		    		
            		    		pMEM = (temp_format_mem.substring(0,temp_format_mem.length() - 2)+"." + temp_format_mem.substring(temp_format_mem.length() - 2,temp_format_mem.length()));
            		    	}
            		    	else
            		    	{
            		    		pMEM = "0";
            		    	}
            		    	totalMEM = Double.parseDouble(pMEM);
            		    }
            		}
            		catch(Exception ex)
            		{
            			ex.printStackTrace();
            		}
	    		
	    		AMLog.serverOut("HOSTRESOURCE: PROCESS CPU USAGE: host id: "+hostid+"  numOfProcessors: "+ numOfProcessors+"  Actual CPU: "+pCPU+"  Irix CPU: "+totalCPU +"  process: "+pName+"====>"+pCommand);
	    		if(isWmiMode)
	    		{
	    			// The WMI insert is positional and includes handles. The other insert names
	    			// its columns and leaves handles out.
	    			insert2 = "insert into AM_HOST_PROCESS_CPUMEM values("+res_id+","+totalCPU+","+totalMEM+","+dcTime+","+totalHANDLES+")";
	    		}
	    		else
	    		{
	    			insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values("+res_id+","+totalCPU+","+totalMEM+","+dcTime+")";
	    		}
	    		// These thresholds are applied even when the process is not running, with instance
	    		// and totals at 0.
	    		apply.applyThreshold(res_id, 717, instance,dcTime);	    		
	    		apply.applyThreshold(res_id, 718, totalCPU,dcTime);
	    		apply.applyThreshold(res_id, 719, totalMEM,dcTime);
	    		if(isWmiMode)
	    		{
	    			apply.applyThreshold(res_id, 723, totalHANDLES,dcTime);
	    		}

	    		try
	    		{
					// insert2 runs only if insert1 succeeds. Failures are printed and the loop
					// moves on to the next process.
					AMConnectionPool.executeUpdateStmt(insert1);
		    		AMConnectionPool.executeUpdateStmt(insert2);
	    		}
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
    	}
    }

}
