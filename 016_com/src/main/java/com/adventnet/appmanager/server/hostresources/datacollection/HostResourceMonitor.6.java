/*
 * Checks, for each configured process of a host, whether a matching process appears in the polled
 * process listing, then records its instance count, CPU, memory and (in WMI mode) handle usage.
 * Each configured row is matched against every listing row, either by exact name and command or by
 * substring, or by regular expressions when its match criteria ask for them. CPU, memory and
 * handles from matching rows are collected per distinct name and command, summed, and the CPU
 * total is divided by the processor count. Results go to AMThresholdApplier attributes and to the
 * AM_HOST_PROCESS_INSTANCE and AM_HOST_PROCESS_CPUMEM tables, and a not-running message is raised
 * when nothing matched.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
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

/**
 * Process checks run through checkProcessIsRunning, which reads listing columns with the class's
 * getStringAtToken and getStringAtTokenGreaterThan helpers and rewrites backslashes and commas
 * with findReplace.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Each element of listOfProcessesToCheck is a Vector of resource id, process name, command and
     * match criteria, all as strings. Each element of listOfProcessesRunning is one listing line,
     * read column by column with getStringAtToken. total_memory and type are used only for the
     * HP-UX and HP-TRU64 memory conversion.
     */
    public void checkProcessIsRunning(Vector listOfProcessesToCheck, Vector listOfProcessesRunning, long dcTime, String type, double total_memory, int hostid, int numOfProcessors, String mode, StringBuffer hostErrorMsg, int pollint, long scriptExecutionTime) {

        AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesToCheck vector ===> for the resource id ====>" + hostid + " ====>" + listOfProcessesToCheck);

        // With an empty configuration or an empty listing the method returns before any threshold
        // is applied, so no not-running alert is raised for that poll.
        if (listOfProcessesToCheck.size() == 0 || listOfProcessesRunning.size() == 0) {
            return;
        }

        // Declared outside the loop, so once getProcess fills it, the same text is appended to the
        // not-running alerts of all later processes in this call.
        String alert_message = null;
        String runNameDebug = "";
        String runCmdDebug = "";
        
        // Restart alerts are only possible in WMI mode, because only WMI listings carry the
        // elapsed-time column.
        boolean isWmiMode = "WMI".equalsIgnoreCase(mode);
        boolean showProcessRestartAlert = isWmiMode && HostUtil.showAlertInError("PROCESS_RESTART_ALERT");
        // Boolean.valueOf yields true only for "true" in any case; any other value selects
        // substring matching instead of exact, case-insensitive matching.
        boolean processEquals =  Boolean.valueOf(AMAutomaticPortChanger.getProcessInstance().trim());  
        
        // One applier serves every threshold call for all processes in this poll.
        AMThresholdApplier apply = new AMThresholdApplier();
        
        for (int i = 0; i < listOfProcessesToCheck.size(); i++) {

            Vector processToCheck = (Vector) listOfProcessesToCheck.get(i);
            String resourceid = (String) processToCheck.get(0);
    		boolean wasProcessUnderMaintenanceorUnmanaged = false;
    		
            // A resource still under maintenance is skipped before its entry in
            // resourcesGoneIntoMaintenance is examined. That entry therefore survives until the
            // first poll after maintenance ends, when it is removed and sets the flag that
            // suppresses the restart check once.
            boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);

            if (isProcessUnderMaintenance) {
                continue;
            }
            
            if (AMAttributesCache.resourcesGoneIntoMaintenance.contains(resourceid)) {
				wasProcessUnderMaintenanceorUnmanaged = true;
				AMAttributesCache.resourcesGoneIntoMaintenance.remove(resourceid);
			}

            // The unmanaged state is handled the same way: the marker in
            // resourcesGoneIntoUnManagedState is consumed only on the first poll after the
            // resource is managed again.
            if (DataCollectionControllerUtil.isUnManaged(resourceid)) {
            	continue;
        	}
            
            if (AMAttributesCache.resourcesGoneIntoUnManagedState.contains(resourceid)) {
				wasProcessUnderMaintenanceorUnmanaged = true;
				AMAttributesCache.resourcesGoneIntoUnManagedState.remove(resourceid);
			}
            
            String pName = ((String) processToCheck.get(1)).trim();
            String pCommand = ((String) processToCheck.get(2)).trim();
            
            // "-" means plain matching. Any other value must hold two comma-separated flags, for
            // example "1,0" for a regex on the name only, because both split elements are read.
            String matchCriteria = ((String) processToCheck.get(3)).trim(); 
            Pattern pnamepattern = null;
            Pattern pcmdpattern = null;
            boolean isRegExConfiguredforProcName = false;
            boolean isRegExConfiguredforProcArgs = false;        
            boolean isProcConfiguredUsingRegEx  = !"-".equals(matchCriteria);      
            if( isProcConfiguredUsingRegEx ) {		// to configure using RegEx the value should be like 1,1 or 1,0 or  0,1
            	String[] reqExpCondn = matchCriteria.split(",");	//  1 means reg ex is present and 0 means no reg ex
            		if("1".equalsIgnoreCase(reqExpCondn[0])){
            			pnamepattern = Pattern.compile(pName);
                        isRegExConfiguredforProcName = true;
            		}
            		// The command regex is compiled only when a real command is configured, so
            		// "1,1" with an empty or "null" command falls back to name-only regex
            		// matching.
            		if("1".equalsIgnoreCase(reqExpCondn[1]) && pCommand!=null && !"".equals(pCommand) && !"null".equalsIgnoreCase(pCommand)){
            			// Collapses each doubled backslash to one before compiling, so the pattern
            			// is compared against runCmdDebug, which holds the single-backslash form
            			// of the listing command.
            			String modifiedPattern = findReplace(pCommand,"\\\\","\\");        

            			pcmdpattern = Pattern.compile(modifiedPattern);   
            			isRegExConfiguredforProcArgs = true;
            		}        
            }
            
            // The resource id must be numeric; a NumberFormatException here is not caught and ends
            // the whole call.
            int res_id = Integer.parseInt(resourceid);

            String pCPU = null;
            String pMEM = null;
            // Non-WMI listings have no handle column, so every recorded handle count stays 0
            // there.
            String pHANDLES = "0";
            // Elapsed time in milliseconds of the first matching instance, or 0 when nothing
            // matched or the mode is not WMI; it is written into AM_HOST_PROCESS_INSTANCE.
            long currElapsedTimeLong = 0l;

            String insert1 = null;
            String insert2 = null;
            int instance = 0;
            // Column index of the CPU value in the current listing line. It stays shared across
            // the branches below, which read memory at c + 1 and, in WMI mode, elapsed seconds at
            // c + 2 and handles at c + 3.
            int c = 2;
            int avail_id = 0;

            boolean running = false;
            // Only the value left by the last scanned line counts. If that line was a WMI banner
            // line, the not-running alert below is suppressed.
            boolean matchedWithDefaultMsg = false;

            // Keyed by "name#command", so several listing lines with the same name and command
            // contribute their CPU, memory and handles only once.
            Map<String, List> distinctProcesses = new HashMap<String, List>();
            
            for (int j = 0; j < listOfProcessesRunning.size(); j++) {
            	
            	if (isWmiMode) {
            		String line = ((String) listOfProcessesRunning.get(j)).toLowerCase();
            		// WMI script output can include these banner lines, which are not processes
            		// and are skipped before any column parsing.
            		if (line.indexOf("windows script host version") != -1 || line.indexOf("microsoft corporation") != -1) {
            			matchedWithDefaultMsg = true;
            			continue;
            		}
            	}

                matchedWithDefaultMsg = false;
                // Starts as the first column. Words that fail to parse as numbers in the following
                // columns are appended to it, which lets process names containing spaces be
                // rebuilt.
                String runName = (getStringAtToken(1, j, listOfProcessesRunning)).trim();
                
                String pcpu = "Null";
                String pcpu2 = "Null";

                try {
                	
                    pcpu = (getStringAtToken(2, j, listOfProcessesRunning)).trim();
                    
                    // Columns 2 through 5 are tried in turn, and the loop stops at the first
                    // numeric one, leaving c there. For "my app 1,5 2.0 cmd", column 2 "app" fails
                    // both parses and makes runName "my app", and column 3 "1,5" parses as 1.5
                    // after the comma swap, so c = 3. If no column parses, c ends at 6.
                    for (c = 2; c < 6; c++) { // Checking the value for %CPU - is it the 2nd value or the 3rd values or the 4th value?
                        try {
                            String checkRun = (getStringAtToken(c, j, listOfProcessesRunning)).trim(); // Trimming white characters to compare to 2 to 5 tokens.

                            try {
                                                                                                       
                                double perc = Double.parseDouble(checkRun);
                                pcpu2 = Double.toString(perc);
                            } catch (Exception ex) {
                                // The original token is kept because checkRun may have had its
                                // commas replaced, and the name must receive the token as it
                                // appeared.
                                String copyOfCheckRun = checkRun; // copy of the checkrun value
                                if (checkRun.indexOf(",") != -1) {
                                    checkRun = findReplace(checkRun, ",", "."); // replacing "," with "."
                                }

                                try {
                                    double perc = Double.parseDouble(checkRun);
                                    pcpu2 = Double.toString(perc); //converting double value to string
                                } catch (Exception e) {
                                    runName = runName + " " + copyOfCheckRun;
                                }
                            }

                            if (!pcpu2.equals("Null")) {
                                break;
                            }
                        } catch (Exception ex) {
                            // Any failure while reading a column, such as a line with too few
                            // columns, ends the search with c at the current position.
                            break;
                        }
                    }
                    
                } catch (Exception ex) {
                }
                
                // WMI lines hold memory, elapsed time and handles after the CPU value, while other
                // listings hold only memory, so the command begins at c + 4 or c + 2.
                int offset = isWmiMode ? 4 : 2; // number of columns between the CPU value and the command

                // If the column where the command should start is itself numeric, the columns are
                // one further right than assumed. The value at c is then taken as the last word of
                // the name, and c moves one step so that CPU, memory and the command are read from
                // the shifted columns.
                if (getStringAtToken(c + offset, j, listOfProcessesRunning) != null) {
                    String runCommand1 = (getStringAtToken(c + offset, j, listOfProcessesRunning)).trim();
                    try {
                        Double.parseDouble(runCommand1);
                        String runNameToAdd = (getStringAtToken(c, j, listOfProcessesRunning)).trim(); // Run Name
                        runName = runName + " " + runNameToAdd;
                        c++;

                    } catch (Exception ex) {
                    }
                }

                // The command is the rest of the line. Each backslash is doubled so literal
                // comparisons work against configured commands stored in doubled form, and
                // runCmdDebug undoes this for display and regex matching.
                String runCommand = findReplace((getStringAtTokenGreaterThan(c + offset, j, listOfProcessesRunning)).trim(), "\\", "\\\\");
                
                runName = runName.trim();
                runCommand = runCommand.trim();
                runNameDebug = runName;
                runCmdDebug = findReplace(runCommand, "\\\\", "\\");
                
                String elapsedTimeStr = isWmiMode ? (getStringAtToken(c + 2, j, listOfProcessesRunning)).trim() : null;

                // A regex only has to be found somewhere in the name or command, through
                // findPattern with the compiled pattern, not to match the whole text.
                boolean regExpMatchedforProcName = (isRegExConfiguredforProcName && findPattern(pnamepattern, runName));
                boolean regExpMatchedforProcArgs = (isRegExConfiguredforProcArgs && findPattern(pcmdpattern, runCmdDebug));
                 
                // Four matching modes follow. With a command configured, name and command must
                // both match, exactly when processEquals is set and as substrings otherwise.
                // Without a command, only the name is compared.
                if (pCommand != null && !pCommand.equals("") && !pCommand.equals("null") && !pCommand.equals("NULL")) { // if pCommand is configured/provided, then                   	
                	if (processEquals) {	// To handle process instances equals to the configured value.
                    	if ( (regExpMatchedforProcName || ( !isRegExConfiguredforProcName && runName.equalsIgnoreCase(pName) ) )                   		   
                            && (regExpMatchedforProcArgs || ( !isRegExConfiguredforProcArgs && runCommand.equalsIgnoreCase(pCommand) ) ))            			
                		{ // To avoid running proc like -> test.exe arg1 check againest test.exe ...
                			// avail_id is reset by the token comparison branch and at the end of
                			// the not-running path; the stored rows use instance and the totals,
                			// not this value.
                			avail_id = 1; // After poll and before store it, we are setting availabilityID to 1 as to represent that process is running.

                            // Only the first exact match supplies CPU and memory in this branch.
                            // Later identical lines raise the instance count but add nothing to
                            // distinctProcesses.
                            if (instance == 0) {
                                pCPU = (getStringAtToken(c, j, listOfProcessesRunning)).trim();
                                pCPU = findReplace(pCPU, ",", "."); // pCpu
                                pMEM = (getStringAtToken(c + 1, j, listOfProcessesRunning)).trim();
                                pMEM = findReplace(pMEM, ",", "."); // pMEM

                                List pCPUandMEM = new ArrayList();
                                
                                // CPU and memory must parse as numbers after the comma-to-dot
                                // swap; a NumberFormatException here is not caught and ends the
                                // call.
                                pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
                                pCPUandMEM.add(Double.parseDouble(pMEM.trim()));                                
                                if (isWmiMode) {
                                	pHANDLES = (getStringAtToken(c + 3, j, listOfProcessesRunning)).trim(); // pHANDLES
                                }
                                pCPUandMEM.add(Long.parseLong(pHANDLES));                                
                                distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);

                                // WMI elapsed time arrives in seconds and is stored in
                                // milliseconds, for example "3600" becomes 3600000.
                                currElapsedTimeLong = elapsedTimeStr != null ? Long.parseLong(elapsedTimeStr) * 1000 : 0l;
                                                                
                                // The restart check is skipped on the first poll after maintenance
                                // or the unmanaged state, because elapsed time compared across
                                // that gap would not reflect a restart. Attribute 722 is given 5
                                // instead.
                                if (showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged) {
                                	checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName);
                                } else {
            						apply.applyThreshold(res_id, 722, 5L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                                }
                                // Attribute 715 receives 1 with the running text only once per
                                // configured process, on its first matching line.
                                apply.applyThreshold(res_id, 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                                running = true;
                            }
                            instance++;
                    	}
                	}
                	else {
                     	// Substring tests here are case-sensitive (indexOf), unlike the
                     	// equalsIgnoreCase comparisons of the exact mode.
                     	if ((( regExpMatchedforProcName)   // checking if proc name is matched with expression or not.
                             || ((!isRegExConfiguredforProcName) && (runName.indexOf(pName) != -1)) ) // If pname is not found in runName then it will check the next one.               	  
                            && ((regExpMatchedforProcArgs) // checking if proc args is matched with expression or not.
                             || ((!isRegExConfiguredforProcArgs) && (runCommand.indexOf(pCommand) != -1))) ) { // If pCommand is not found in runCommand then it will check the next one.                   	  
                        	avail_id = 1; // After poll and before store it, we are setting availabilityID to 1 as to represent that process is running.
                            if (instance == 0) {
                            	currElapsedTimeLong = elapsedTimeStr != null ? Long.parseLong(elapsedTimeStr) * 1000 : 0l;
                                                                    
                            	if (showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged) {
                            		checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName);
                            	} else {
        							apply.applyThreshold(res_id, 722, 5L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                            	}
                            	apply.applyThreshold(res_id, 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                            	running = true;
                            }

                            // Each additional matching line with a new name and command adds its
                            // own CPU, memory and handles, so separate instances are summed into
                            // the totals.
                            if (!distinctProcesses.containsKey(runName+"#"+runCommand))  {
                            	pCPU = (getStringAtToken(c, j, listOfProcessesRunning)).trim();
                            	pCPU = findReplace(pCPU, ",", "."); // pCpu
                            	pMEM = (getStringAtToken(c + 1, j, listOfProcessesRunning)).trim();
                            	pMEM = findReplace(pMEM, ",", "."); // pMEM
    
                            	List pCPUandMEM = new ArrayList();
                            	
                            	pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
                            	pCPUandMEM.add(Double.parseDouble(pMEM.trim()));                                
                            	if (isWmiMode) {
                            		pHANDLES = (getStringAtToken(c + 3, j, listOfProcessesRunning)).trim(); // pHANDLES
                            	}
                            	pCPUandMEM.add(Long.parseLong(pHANDLES));                                
                            	distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
                            }
                            instance++;
                    	} 
                    	// name matches but the command does not: compare the command tokens one by one
                    	else if (!regExpMatchedforProcName && ( !isRegExConfiguredforProcName && (runName.indexOf(pName) != -1) ))
                      {
                         if (!isRegExConfiguredforProcName && (runName.indexOf(pName) != -1) ) {
                            // This code is for the condition when no arguments were given (like "test.exe orrr test.exe arg1", here pName:test.exe pCommand: runName: test.exe runCommand: test.exe arg1). For making this scenario work, we are checking no of arguments in both the commands.
                            StringTokenizer runCmdStrToken = new StringTokenizer(runCommand);
                            StringTokenizer pCmdStrToken = new StringTokenizer(pCommand);
                            int runCmdStrTokenCount = runCmdStrToken.countTokens();
                            int pCmdStrTokenCount = pCmdStrToken.countTokens();

                            // Commands are compared only when they have the same number of
                            // whitespace-separated tokens. Each listing token must contain the
                            // configured token at the same position. For example, configured "run
                            // x" matches "/bin/run --x", since "/bin/run" contains "run" and "--x"
                            // contains "x".
                            if (runCmdStrTokenCount == pCmdStrTokenCount) {
                                // Mainly for getting over from differences in forward and backward slash issues ( "/" - "\"), wrt arguments of the command 
                                for (int k = 0; k < runCmdStrTokenCount; k++) {
                                    String rToken = runCmdStrToken.nextToken();
                                    String pToken = pCmdStrToken.nextToken();

                                    AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement== s6 value is=====>" + rToken);
                                    AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement====s7 value is===>" + pToken);

                                    // The first token that does not contain its counterpart ends
                                    // the comparison with avail_id 0, so the line is not counted.
                                    if (rToken.indexOf(pToken) == -1) {
                                        avail_id = 0; // process not running
                                        break;
                                    } else {
                                        avail_id = 1;
                                    }
                                }

                                // A token-wise match is handled like a full match: the first one
                                // raises the running thresholds, and each distinct name and
                                // command adds its usage.
                                if (avail_id == 1) {
                                    if (instance == 0) { // To overwrite the instance, if there's any stray process which is as same as pName and pCommand.
                                        // For example, it's likely that mysqld.exe--defaults-file=C:\mysql-max-4.1.17.0\my.ini might have the stray process as same as mysqld.exe--defaults-file=C://mysql-max-4.1.17.0//my.ini
                                        currElapsedTimeLong = elapsedTimeStr != null ? Long.parseLong(elapsedTimeStr) * 1000 : 0l;                                                                            
                                                                                    
                                        if (showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged) {
                                        	checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName);
                                        } else {
                    						apply.applyThreshold(res_id, 722, 5L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                                        }
                                        apply.applyThreshold(res_id, 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                                        running = true;                                                                                                                               
                                    }       

                                    if (!distinctProcesses.containsKey(runName+"#"+runCommand))  {
                                    	pCPU = (getStringAtToken(c, j, listOfProcessesRunning)).trim();
                                    	pCPU = findReplace(pCPU, ",", "."); // pCpu
                                    	pMEM = (getStringAtToken(c + 1, j, listOfProcessesRunning)).trim();
                                    	pMEM = findReplace(pMEM, ",", "."); // pMEM

                                    	List pCPUandMEM = new ArrayList();
                                    	
                                    	pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
                                    	pCPUandMEM.add(Double.parseDouble(pMEM.trim()));                                
                                    	if (isWmiMode) {
                                    		pHANDLES = (getStringAtToken(c + 3, j, listOfProcessesRunning)).trim(); // pHANDLES
                                    	}
                                    	pCPUandMEM.add(Long.parseLong(pHANDLES));                                
                                    	distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
                                    }
                                    
                                    
                                    instance++;
                                }
                            }
                        }
                    }
                    }
                } else { // When pCommand is not configured/provided (null/""/"null"/NULL) by the user.
                   	// With no command configured, the name alone decides: an exact,
                   	// case-insensitive name in this branch, a substring or regex below.
                   	if (processEquals) {
                   		if ( regExpMatchedforProcName || (!isRegExConfiguredforProcName &&  runName.equalsIgnoreCase(pName)) ) {
	                        avail_id = 1; // After poll and before store it, we are setting availabilityID to 1 as to represent that process is running.
                   			
	                        if (instance == 0) {	// first matching instance
	                        	currElapsedTimeLong = elapsedTimeStr != null ? Long.parseLong(elapsedTimeStr) * 1000 : 0l;	
	                        	
	                        	if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged) {
		                            checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply,pName);
	                            } else {
	        						apply.applyThreshold(res_id, 722, 5L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	                            }
	                            apply.applyThreshold(res_id, 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	                            running = true;
	                        }
	
	                        if (!distinctProcesses.containsKey(runName+"#"+runCommand))  {	// if runName and runCommand is not already in distinctProcess vector, then add to the vector.  Used in only to get pCPU and pMEM
		                        pCPU = (getStringAtToken(c, j, listOfProcessesRunning)).trim();	// CPU is the 2nd to 5th token depending on the output format
		                        pCPU = findReplace(pCPU, ",", ".");		// pCpu
		                        pMEM = (getStringAtToken(c + 1, j, listOfProcessesRunning)).trim();
		                        pMEM = findReplace(pMEM, ",", ".");
		
		                        List pCPUandMEM = new ArrayList(); 
		
		                        pCPUandMEM.add(Double.parseDouble(pCPU.trim()));	// CPU, memory and handles of this process
		                        pCPUandMEM.add(Double.parseDouble(pMEM.trim()));		
		                        if (isWmiMode) {
		                        	pHANDLES = (getStringAtToken(c + 3, j, listOfProcessesRunning)).trim(); // pHANDLES
		                        }
		                        pCPUandMEM.add(Long.parseLong(pHANDLES));
		                        distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);		// runname and command for the key, so that duplicates are taken out.	
	                        }
	                        instance++;		// increment the process instCount
                   		}        			        			
                   	} else {	// pName is matched as a substring of the running process name
                   	// pName may occur anywhere in the rebuilt name, so "java" also matches a
                   	// longer name such as "javaw". Every such line counts as an instance.
                   	if (regExpMatchedforProcName || (!isRegExConfiguredforProcName &&  runName.indexOf(pName) != -1)) { // If pCommand is not provided, then checking for occurance of pName in the RunName             		
                    avail_id = 1; 
                   		
                    if (instance == 0) {	// first matching instance
                    	currElapsedTimeLong = elapsedTimeStr != null ? Long.parseLong(elapsedTimeStr) * 1000 : 0l;	
                    	
                    	if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged) {
                            checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply,pName);
                        } else {
    						apply.applyThreshold(res_id, 722, 5L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                        }
                        apply.applyThreshold(res_id, 715, 1L, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                        running = true;
                    }
                   		                   		
                    if (!distinctProcesses.containsKey(runName+"#"+runCommand))  {	// if runName and runCommand is not already in distinctProcess vector, then add to the vector.  Used in only to get pCPU and pMEM
                    pCPU = (getStringAtToken(c, j, listOfProcessesRunning)).trim();	// CPU is the 2nd to 5th token depending on the output format
                    pCPU = findReplace(pCPU, ",", ".");		// pCpu
                    pMEM = (getStringAtToken(c + 1, j, listOfProcessesRunning)).trim();
                    pMEM = findReplace(pMEM, ",", ".");

                    List pCPUandMEM = new ArrayList(); 

                    pCPUandMEM.add(Double.parseDouble(pCPU.trim()));	// CPU, memory and handles of this process
                    pCPUandMEM.add(Double.parseDouble(pMEM.trim()));		
                    if (isWmiMode) {
                    	pHANDLES = (getStringAtToken(c + 3, j, listOfProcessesRunning)).trim(); // pHANDLES
                    }
                    pCPUandMEM.add(Long.parseLong(pHANDLES));
                    distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);		// runname and command for the key, so that duplicates are taken out.	
                    }
                    instance++;		// increment the process instCount
                    	}        			        				            			                                    
                   	}
                }
            }       
            
            // The not-running path is taken when no listing line matched, unless the last line
            // scanned was a WMI banner.
            if (!running && !matchedWithDefaultMsg) {
            	               	
            	String debugstr = "";
            	
            	debugstr = "HOSTRESOURCE : checkProcessIsRunning METHOD : resource id====> " + hostid +"====>" +
            	" pName:" + pName +
            	"====> pCommand:" + pCommand +
            	"====> running:" + running +
            	"====>runname:" + runNameDebug +
            	"====>runcommand:" +  runCmdDebug + 
            	"====>pCPU:" + pCPU + "====> pMEM:" + pMEM + "  instance===>" + instance;
            	            	
            	AMLog.info(debugstr);
                

                // The latest event for key resourceid_715 decides whether extra detail is fetched.
                // When that event has severity 1, or no earlier message exists in this call,
                // getProcess is skipped and the alert carries only the standard not-running text.
                int severity = -1; // won't change if no previous alert is found.
                HashMap latestEvent = FaultUtil.getLatestEvent(resourceid + "_" + 715);
                if (latestEvent != null) {
                    severity = Integer.parseInt((String) latestEvent.get("SEVERITY"));
                }

                if (alert_message == null && severity != 1) {
                    alert_message = getProcess(null, hostid, null);
                }

                // Restores single backslashes in the configured command so the alert text shows it
                // as the user entered it.
                pCommand = findReplace(pCommand, "\\\\", "\\");

                if (alert_message != null) {
                    apply.applyThreshold(res_id, 715, 0L, dcTime,
							FormatUtil.getString("am.webclient.host.processNotRunning.text", new String[] {pName, pCommand})+alert_message);
                    
                } else {
                    apply.applyThreshold(res_id, 715, 0L, dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text", new String[] {pName, pCommand}));
                }
                avail_id = 0;
            }

            // Written even when the process is not running, with instance 0 and elapsed time 0.
            insert1 = "insert into AM_HOST_PROCESS_INSTANCE values(" + res_id + "," + instance + "," + dcTime + "," + currElapsedTimeLong + ")";
            
            double totalCPU = 0;
            double totalMEM = 0;
            long totalHANDLES = 0;
            
            List pCpuMem = null;
            try{
                // Entries are removed as they are summed; the map is rebuilt for each configured
                // process, so it ends empty either way.
                Iterator it = distinctProcesses.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    pCpuMem = (ArrayList)pairs.getValue();
                    totalCPU = totalCPU + (Double)pCpuMem.get(0);
                    totalMEM = totalMEM + (Double)pCpuMem.get(1);
                    totalHANDLES = totalHANDLES + (Long)pCpuMem.get(2);                    
                    it.remove();
                }
                // Per-process CPU values are divided by the processor count and rounded to two
                // decimals. For example, a sum of 150.0 on 4 processors gives 37.5, and 33.333
                // gives floor(3333.3 + 0.5) / 100 = 33.33. With zero processors, the double
                // division gives Infinity, or NaN for a zero sum, instead of throwing.
                totalCPU = totalCPU / numOfProcessors; 
                totalCPU = (Math.floor(totalCPU * 100 + 0.5) / 100);
            }catch(Exception ex) {
                ex.printStackTrace();
            }
            
            try{
                // On these platforms, memory is turned into a percentage of total_memory. Only
                // pMEM is used, and that is the value from the last recorded match, not the summed
                // totalMEM.
                if (type.equals("HP-UX") || type.equals("HP-TRU64")) {
                    if (total_memory != 0) {
                        double temp_mem = (1024.0 * convertToBytes(pMEM));
                        double temp_pmem = ((100.0 * temp_mem) / total_memory);

                        // The percentage is scaled by 100, truncated and re-split into whole and
                        // two decimal digits. 12.345 gives "1234" and then "12.34"; 0.05 gives
                        // "5", padded to "05", then ".05".
                        String temp_format_mem = new Double(temp_pmem * 100).longValue() + "";

                        if (temp_format_mem.length() < 2) {
                            temp_format_mem = "0" + temp_format_mem;
                        }

                        pMEM = temp_format_mem.substring(0, temp_format_mem.length() - 2) + "." + temp_format_mem.substring(temp_format_mem.length() - 2, temp_format_mem.length());
                        
                    } else {
                        pMEM = "0";
                    }
                    // The converted percentage replaces the summed memory total for the insert and
                    // for attribute 719.
                    totalMEM = Double.parseDouble(pMEM);
                    
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            }

            AMLog.info("HOSTRESOURCE: PROCESS CPU USAGE: host id: " + hostid + "  numOfProcessors: " + numOfProcessors + "  Actual CPU: " + pCPU + "  Irix CPU: " + totalCPU + "  process: " + pName + "====>" + pCommand);

            // Only WMI rows carry a handle count, so the non-WMI insert names its columns and
            // leaves handles out.
            if (isWmiMode) {
                insert2 = "insert into AM_HOST_PROCESS_CPUMEM values(" + res_id + "," + totalCPU + "," + totalMEM + "," + dcTime + "," + totalHANDLES + ")";
            } else {
                insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values(" + res_id + "," + totalCPU + "," + totalMEM + "," + dcTime + ")";
            }
            // Instance count, CPU and memory totals go to attributes 717, 718 and 719 for every
            // configured process, including ones found not running, which then report zeros.
            apply.applyThreshold(res_id, 717, instance, dcTime);
            apply.applyThreshold(res_id, 718, totalCPU, dcTime);
            apply.applyThreshold(res_id, 719, totalMEM, dcTime);
            if (isWmiMode) {
                apply.applyThreshold(res_id, 723, totalHANDLES, dcTime);
            }
            // Both inserts share one try, so if the instance insert fails, the CPU and memory
            // insert is not attempted for that process.
            try {
                AMConnectionPool.executeUpdateStmt(insert1);
                AMConnectionPool.executeUpdateStmt(insert2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
