package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Host resource data collection. It turns per-entity command output into HostDataCollected results
 * and applies thresholds through AMThresholdApplier.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Static and shared by every instance; it starts as null.
     */
    private static ApplnDataCollectionAPI dcApi = null;
    
    public Vector processvector = new Vector();
    /**
     * Static and shared by all instances, keyed by resource name. An entry is removed whenever
     * processing an entity throws.
     */
    static Hashtable alreadyconfigured = new Hashtable();
    
    /**
     * Must always hold a numeric string, because the Windows CPU path rounds Double.parseDouble of
     * it. The "0" default keeps that parse valid before any value is stored.
     */
    private String total_cpu="0";

    /**
     * Turns the raw command output for one monitored entity into data collection results, applying
     * parsing options, memory and CPU special cases, expression evaluation and threshold checks.
     */
private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj,Vector output,Properties confProps,int resourceId,Vector processVector,Hashtable hpuxMemory,long aixCpuUtilFromLpar)
	{
        HashMap<String, String> thresholdInfo=null;
        AMConnectionPool amCon = AMConnectionPool.getInstance();
        AMThresholdApplier apply = new AMThresholdApplier();//Used to apply the thresholds
		HostDataCollected currentResultOneOfMany=null;
		Vector applnDataForEntity = new Vector();
      
	 	// Process entities yield no results here. The empty list is returned before any
	 	// configuration property is read.
	 	if (entityobj.getCategory().equals("Process"))
			return applnDataForEntity;
        try {
            String resourceName=confProps.getProperty("resourceName");
            String componentName=confProps.getProperty("componentName");
            String dcTime=confProps.getProperty("dcTime");
            String resourceType=confProps.getProperty("resourceType");
			String units=confProps.getProperty("units");
            String mode = confProps.getProperty("mode");
			ArrayList storeNameList = new ArrayList();
			ArrayList storeValueList= new ArrayList();
            // In parse-all mode, each line from getLinesToSkip() onward becomes one result. Its
            // entity is the entity id, a "-", and the text at the entity token.
            if (entityobj.getParseAll()) {
                for (int j = entityobj.getLinesToSkip(); j < output.size(); j++) {

                    currentResultOneOfMany = new HostDataCollected();
                    // For HP-UX, HP-TRU64 and SUN disk utilization, rows go through
                    // getDiskValueFromCmd, with 6 for the HP types and 3 for SUN. When it returns
                    // null, the entity ends in a bare "-".
                    if ((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1) {
                        int tknNo = 0;
                        if (resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) tknNo = 6;
                        else tknNo = 3;
                        String valuestr = "";
                        String[] str = getDiskValueFromCmd(entityobj.getEntityToken(), j, output, tknNo);
                        if (str != null) {
                            valuestr = str[0];
                        }
                        currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + valuestr);
                    } else if (resourceType.equals("AIX") && entityobj.getCategory().equals("LPAR")) {
                        return applnDataForEntity;
                    } else {
                        currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + getStringAtToken(entityobj.getEntityToken(), j, output));
                    }
                    if (currentResultOneOfMany.getEntity() == null) {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No entity(Element) present at token ") + entityobj.getToken(entityobj.getEntityToken()) + ApplnMonitorUtil.getString(" for ") + entityobj.getCategory() + ApplnMonitorUtil.getString(". O/P =") + j, null);
                        continue; //If entity Is NOt present
                    }
                    currentResultOneOfMany.setCategory(entityobj.getCategory());
                    currentResultOneOfMany.setResourceName(resourceName);
                    currentResultOneOfMany.setComponentName(componentName);
                    // dcTime must parse as a long. A missing or bad value aborts the whole entity
                    // through the outer catch.
                    currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));

                    Hashtable expressionTable = new Hashtable();
                    boolean lineCorrupted = false;
                    for (int i = 0; i < entityobj.getParseListCount(); i++) {
                        String name = entityobj.getName(i);
                        int tokenNumber = entityobj.getToken(i);
                        // The entity column already named the result, so it is not stored as a
                        // value.
                        if (name.equals(entityobj.getEntityName())) {//Entityid and entityname done above so skip for others
                            continue;
                        }
                        String valueObtainedString = "";
                        if ((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1) {
                            int tknNo = 0;
                            if (resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) tknNo = 6;
                            else tknNo = 3;
                            String[] str = getDiskValueFromCmd(tokenNumber, j, output, tknNo);
                            if (str != null) {
                                valueObtainedString = str[0];
                                if (str[1].equals("true")) {
                                    // The continuation line counts as consumed. The row index
                                    // moves on, so the remaining fields of this record and the
                                    // next outer iteration both read from the line after it.
                                    j = j + 1;
                                }
                            }
                        } else valueObtainedString = getStringAtToken(tokenNumber, j, output);
                        AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity() resourcename : " + resourceName + " and valueObtainedString :" + valueObtainedString + " name :" + name + " entityobj.doesOptionExist(name) : " + entityobj.doesOptionExist(name));
                        // Option 0 runs before option 1, and the second works on the first's
                        // output. A failure keeps the value from the last step that succeeded.
                        if (entityobj.doesOptionExist(name) && valueObtainedString != null) {
                            try {
                                String igoption = entityobj.getParseOption(name, 0);
                                if (igoption != null) {
                                    valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igoption);
                                }
                                String exoption = entityobj.getParseOption(name, 1);
                                if (exoption != null) {
                                    valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exoption);
                                }
                            } catch (Exception exe) {
                                exe.printStackTrace();
                            }
                        }
                        // A null value drops the whole row: the field loop stops and the row is
                        // skipped below.
                        if (valueObtainedString == null) {
                            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Unable to parse O/P according to configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId() + ApplnMonitorUtil.getString(". VALUE NULL. Line =") + output.elementAt(j) + "==", null);
                            lineCorrupted = true;
                            break;
                        }
                        long value = -1;
                        try {
                            valueObtainedString.length();
                            value = Long.parseLong(valueObtainedString);
                        } catch (NumberFormatException nfe) {
                            try {
                                // Comma decimals are rewritten so the dot truncation below can
                                // apply: "3,5" becomes "3.5" and then 3.
                                if (resourceType.equalsIgnoreCase("AIX") && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats") && currentResultOneOfMany.getEntity().startsWith("TransfersPerSecond") && valueObtainedString.indexOf(",") != -1) {
                                    valueObtainedString = valueObtainedString.replace(",", ".");
                                }
                            } catch (Exception e) {
                                AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Error while converting COMMA to DOT in the value=========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                                e.printStackTrace();
                            }

                            try {
                                // This block runs only after Long.parseLong has failed. Plain
                                // integer strings therefore reach neither the "k" conversion nor
                                // the division by 1024.
                                if (resourceType.equalsIgnoreCase("AIX") && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats")) {
                                    if (valueObtainedString.indexOf("k") != -1) {
                                        valueObtainedString = HostUtil.convertKToNumberAsString(valueObtainedString);
                                    }
                                    if (currentResultOneOfMany.getEntity().indexOf("-fcs") != -1 || currentResultOneOfMany.getEntity().indexOf("-sissas") != -1) {
                                        if (currentResultOneOfMany.getEntity().startsWith("Throughput") || currentResultOneOfMany.getEntity().startsWith("ReadsPerSecond") || currentResultOneOfMany.getEntity().startsWith("WritesPerSecond")) {
                                            // Example: "3072.0" becomes "3.0", which the
                                            // truncation below turns into 3.
                                            valueObtainedString = Double.toString(Double.parseDouble(valueObtainedString) / 1024.0);
                                        }
                                    }
                                }
                            } catch (Exception ekb) {
                                AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Got incorrect values for entity while formatting decimal value=========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                            }
                            // Decimals are truncated toward zero by cutting at the dot, so "12.7"
                            // gives 12. A value with no dot leaves value at -1 and marks the row
                            // corrupted. The remaining fields are still parsed before the row is
                            // dropped.
                            int idof = valueObtainedString.indexOf(".");
                            if (idof != -1) {
                                valueObtainedString = valueObtainedString.substring(0, idof);
                                try {
                                    value = Long.parseLong(valueObtainedString);
                                } catch (Exception ipe) {
                                    AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Got incorrect values for entity while formatting decimal value=========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                                    lineCorrupted = true;
                                }
                            } else {
                                AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Got incorrect values for entity while formatting =========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                                lineCorrupted = true;
                            }

                        } catch (Exception ieb) {
                            ieb.printStackTrace();
                            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                            lineCorrupted = true;
                            break;
                        }
                        expressionTable.put(name, Long.toString(value));
                    }//end of namevalpairs loop
                    // The stored-value expression gives the default current value. A successful
                    // applyThresholdOver result replaces it, and a -1 from that expression drops
                    // the row.
                    currentResultOneOfMany.setCurValue(evaluateExpression(entityobj.getStoreValue(), expressionTable));
                    if (lineCorrupted) {
                        continue;
                    }
                    long result = -1;
                    if (entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "") {
                        result = evaluateExpression(entityobj.getApplyThresholdOver(), expressionTable);
                        if (result == -1) {
                            continue;
                        }
                    }
                    if (result != -1) {
                        currentResultOneOfMany.setCurValue(result);
                    }
                    String category = entityobj.getCategory();
                    if ("Disk Utilization".equals(category) || "Inode Usage".equals(category)) {
                        // The disk name is the entity text after the first "-". On Windows the
                        // "LOCAL|" or "MOUNT|" prefix (6 characters) or "NETWORK|" (8 characters)
                        // is cut, so "DiskUtil-LOCAL|C:" is matched as "C:".
                        String dname = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-") + 1);
                        if (resourceType.toLowerCase().startsWith("windows")) {
                            dname = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-") + 1);
                            if (dname.startsWith("LOCAL|") || dname.startsWith("MOUNT|")) {
                                dname = dname.substring(6);
                            } else if (dname.startsWith("NETWORK|")) {
                                dname = dname.substring(8);
                            }
                        }
                        String type = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);
                        String diskname = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), type, "Disk_Ignore");
                        ArrayList pList = FormatUtil.getIgnoredDisks(diskname);
                        boolean ignore_disk = false;
                        for (int i = 0; i < pList.size(); i++) {
                            String str = (String) pList.get(i);
                            // Ignore entries match as case-insensitive prefixes, so an entry
                            // "/mnt" also drops "/mnt2".
                            if (dname.toUpperCase().startsWith(str.toUpperCase())) {
                                AMLog.serverOut("HOSTRESOURCE:" + resourceName + ":" + "Ignore disk " + dname + " from monitoring" + " and ignore value :" + str);
                                ignore_disk = true;
                                break;
                            }
                        }
                        if (ignore_disk) {
                            continue;
                        }
                        // Negative results are stored as 0. This includes the -1 left when no
                        // applyThresholdOver expression is configured, which replaces the
                        // stored-value result.
                        if (result < 0) {
                            currentResultOneOfMany.setCurValue(0);
                            result = 0;
                        }
                        // Only the percentage entities DiskUtil and FreeDiskUtil are capped at
                        // 100. Inode and other disk values get the negative clamp only.
                        if ((entityobj.getEntityId().equals("DiskUtil") || entityobj.getEntityId().equals("FreeDiskUtil")) && result > 100) {
                            currentResultOneOfMany.setCurValue(100);
                            result = 100;
                        }
                    } else if (entityobj.getCategory().startsWith("Disk IO Stats")) {
                        String diskname = currentResultOneOfMany.getEntity();
                        // The child name has the form resourceName + ":" + category + "-" + disk,
                        // e.g. "host1:Disk IO Stats-hdisk0". It is created through insertAMMO when
                        // the lookup returns -1.
                        int diskioid = getresourceID(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + diskname.substring(diskname.indexOf("-") + 1), "Disk IO Stats", resourceId, true);
                        if (diskioid == -1) {//resource doesnt exist
                            diskioid = insertAMMO(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + diskname.substring(diskname.indexOf("-") + 1), resourceId);
                        }
                    } else if (resourceType.equalsIgnoreCase("AIX") && entityobj.getCategory().startsWith("Page Space")) {
                        String pageName = currentResultOneOfMany.getEntity();
                        AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the expression values is ================>For resourcename is ====>" + resourceName + "=========>inside page space" + "  pageName====>" + pageName);
                        // Same naming and create-if-missing rule as Disk IO Stats, for AIX page
                        // spaces.
                        int pagespaceid = getresourceID(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-") + 1), "Page Space", resourceId, true);
                        if (pagespaceid == -1) {//resource doesnt exist
                            pagespaceid = insertAMMO(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-") + 1), resourceId);
                        }
                    }
                   
                    applnDataForEntity.add(currentResultOneOfMany);
                }
                
                
                // Parse-all entities never reach the single-value path below.
                return applnDataForEntity;
            }

       	currentResultOneOfMany =new HostDataCollected();
         
        
        int lineNumber = -1;
        int tokenNumber = -1;

        if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory") ){
            currentResultOneOfMany.setEntity("PhysicalMemUtilization");
        }
		else if  (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory") )
		{
			currentResultOneOfMany.setEntity("PhysicalMemUtilization");
		}else if((resourceType.equals("Linux")) && entityobj.getEntityId().equals("ThreadCount"))
		{
			currentResultOneOfMany.setCategory(entityobj.getCategory());
			currentResultOneOfMany.setEntity(entityobj.getEntityId());
			currentResultOneOfMany.setResourceName(resourceName);
			currentResultOneOfMany.setComponentName(componentName);
			currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
			// The first output line is the count. Empty output or a non-numeric line ends in the
			// outer catch with no result.
			AMLog.serverOut("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" ::HOST RESOURCE MONITOR :: THREAD COUNT FROM CLI---->"+output.get(0));
			if(output.get(0)!=null){
				currentResultOneOfMany.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
			}else{
				currentResultOneOfMany.setCurValue(0);
			}
			applnDataForEntity.add(currentResultOneOfMany);
			return applnDataForEntity;
		}
		else if ((resourceType.equals("Linux")) && entityobj.getEntityId().equals("LinuxProcessCount")) {
			currentResultOneOfMany.setCategory(entityobj.getCategory());
			currentResultOneOfMany.setEntity(entityobj.getEntityId());
			currentResultOneOfMany.setResourceName(resourceName);
			currentResultOneOfMany.setComponentName(componentName);
			currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
			AMLog.serverOut("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
			if(output.get(0)!=null){
				currentResultOneOfMany.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
			}else{
				currentResultOneOfMany.setCurValue(0);
			}
			apply.applyThreshold(resourceId, 0x301,currentResultOneOfMany.getCurValue(), Long.parseLong(dcTime));
			applnDataForEntity.add(currentResultOneOfMany);
			return applnDataForEntity;
		}
		else if (((resourceType.equals("Linux")) && entityobj.getEntityId().equals("LinuxZombieProcessCount")) || ((resourceType.equals("AIX")) && entityobj.getEntityId().equals("AIXZombieProcessCount"))) {
			currentResultOneOfMany.setCategory(entityobj.getCategory());
			currentResultOneOfMany.setEntity(entityobj.getEntityId());
			currentResultOneOfMany.setResourceName(resourceName);
			currentResultOneOfMany.setComponentName(componentName);
			currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
			AMLog.serverOut("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
			if(output.get(0)!=null){
				// The count is the number of output lines minus two, so 7 lines give 5. A one-line
				// output yields -1. Only the first line is checked for null.
				currentResultOneOfMany.setCurValue(Long.parseLong(String.valueOf(output.size()-2)));
			}else{
				currentResultOneOfMany.setCurValue(0);
			}
			int attributeID=getAttributeId("Zombie Process Count",resourceType);
			thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId+"_"+attributeID);
			// Only Linux attaches process details, and only when checkAlert returns true. AIX
			// zombie counts are always applied without them.
			if ("Linux".equals(resourceType) && checkAlert(resourceId, attributeID, currentResultOneOfMany.getCurValue(), thresholdInfo)) {
				Vector toReturn= new Vector();
               HostDetails host = (HostDetails) dcApi.getCollectData(resourceName, "HOST");
				toReturn = parseVector(output, toReturn);
					apply.applyThreshold(resourceId, attributeID,currentResultOneOfMany.getCurValue(), Long.parseLong(dcTime),getProcess(resourceName,resourceId, toReturn,true,false,null,true,false));
			} else {
				apply.applyThreshold(resourceId, attributeID,currentResultOneOfMany.getCurValue(), Long.parseLong(dcTime));
			}
			applnDataForEntity.add(currentResultOneOfMany);
			return applnDataForEntity;
        } else if (("AIX".equals(resourceType) || "Linux".equals(resourceType)) && entityobj.getCategory().equals("CPU Core Count")) {
            currentResultOneOfMany.setCategory(entityobj.getCategory());
            currentResultOneOfMany.setEntity(entityobj.getEntityId());
            currentResultOneOfMany.setResourceName(resourceName);
            currentResultOneOfMany.setComponentName(componentName);
            currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
            // output.get(0) is read here, outside the inner try, so empty output goes to the outer
            // catch.
            AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method :RESOURCEID :: " + resourceId + " ::resourceName ::" + resourceName + " LCPU FROM CLI---->" + output.get(0));
            long cpuCoreCountValue = 1L;
            String valueFromRemoteServer = null;
            try {
                valueFromRemoteServer = String.valueOf(output.get(0));
                // AIX expects "lcpu=8", giving 8; Linux expects the whole line as a number. Every
                // other case, and any parse failure, falls back to the value in the DB.
                // String.valueOf of a null line gives "null", which also falls back.
                if (valueFromRemoteServer != null && valueFromRemoteServer.indexOf("lcpu=") != -1 && resourceType.equals("AIX")) {
                    cpuCoreCountValue = Long.parseLong(valueFromRemoteServer.split("=")[1]);
                } else if (resourceType.equals("Linux") && valueFromRemoteServer != null) {
                    cpuCoreCountValue = Long.parseLong(valueFromRemoteServer);
                } else {
                    cpuCoreCountValue = DBUtil.getCPUCoreCountForResourceId(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                cpuCoreCountValue = DBUtil.getCPUCoreCountForResourceId(resourceId);
                AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : Exception while getting the lcpu :" + e.getMessage() + " | LCPU from remote server :" + valueFromRemoteServer + " . so going to get the cpu core count for " + resourceId + "-" + resourceName + " from DB | value is :" + cpuCoreCountValue);
            }
            currentResultOneOfMany.setCurValue(cpuCoreCountValue);
            applnDataForEntity.add(currentResultOneOfMany);
            return applnDataForEntity;
		}
		else{
                currentResultOneOfMany.setEntity(entityobj.getEntityId());
        }

		currentResultOneOfMany.setCategory(entityobj.getCategory());
		currentResultOneOfMany.setResourceName(resourceName);
		currentResultOneOfMany.setComponentName(componentName);
		currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
        Hashtable exprTable = new Hashtable();
	 	if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")){
			int memline= getLineNumber(output, "Mem:");
			int swapline= getLineNumber(output, "Swap:");
			Properties p=null;
            try{
                if (getLineNumber(output, "Mem:") != -1 ) {
                    memline = getLineNumber(output, "Mem:");
                    // The matched line is read at index memline - 1, and -1 means the label is
                    // absent.
                    p = getFreeBSDMemory((String)output.get(memline-1));
                } else if (getLineNumber(output, "Memory:") != -1) {
                    memline = getLineNumber(output, "Memory:");
                    p = getOpenBSDMemory((String)output.get(memline-1));
				} else if(getLineNumber(output, "Mem:")==-1 && getLineNumber(output, "Swap:")==-1){
					swapline = getLineNumber(output, "Memory:");
				}
            }
            catch(Exception ex)  {
                ex.printStackTrace();
            }
			// Percent and MB results are separate HostDataCollected objects. Negative values are
			// stored as 0 without thresholds.
			if(p!=null)	{
				if(p.getProperty("used")!=null)	{
					HostDataCollected currentResultPhy=new HostDataCollected();
					currentResultPhy.setEntity("PhysicalMemUtilization");
					currentResultPhy.setCategory("Memory Utilization");
					currentResultPhy.setResourceName(resourceName);
					currentResultPhy.setComponentName(componentName);
					currentResultPhy.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("used"));
					if (use < 0) {
							use = 0;
							currentResultPhy.setCurValue(use);
							applnDataForEntity.add(currentResultPhy);
						} else {
							currentResultPhy.setCurValue(use);  
							applnDataForEntity.add(currentResultPhy);
							thresholdInfo=AMCacheHandler.getThresholdConfiguration(new StringBuilder().append(resourceId).append("_").append(0x55C).toString());
							if(checkAlert(resourceId, 0x55C, use,thresholdInfo)) {
								// Process details are added only when checkAlert returns true and
								// the host has configured processes.
								Vector configuredprocesses=getConfiguredProcessForHost(resourceId);
								if(configuredprocesses.size()>0)
									apply.applyThreshold(resourceId, 0x55C,use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,processvector,true,false));
								else
									apply.applyThreshold(resourceId, 0x55C,use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,null,false,false));
							} else {
								apply.applyThreshold(resourceId, 0x55C,use, Long.parseLong(dcTime));
							}
						}
					
				}
				if(p.getProperty("usedmb")!=null)	{
					HostDataCollected currentResultPhyMb=new HostDataCollected();
					currentResultPhyMb.setEntity("PhysicalMemUtilization");
					currentResultPhyMb.setCategory("Memory Utilization-MB");
					currentResultPhyMb.setResourceName(resourceName);
					currentResultPhyMb.setComponentName(componentName);
					currentResultPhyMb.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("usedmb"));
					if (use < 0) {
							use = 0;
							currentResultPhyMb.setCurValue(use);
							applnDataForEntity.add(currentResultPhyMb);
						} else {
                            currentResultPhyMb.setCurValue(use);							
							applnDataForEntity.add(currentResultPhyMb);
						}
					
				}
			}
			if(swapline!=-1)	{

				// Swap is read on the same index rule as memory. Only the percent value gets a
				// threshold, and it never carries process details.
				p = getFreeBSDSwap((String)output.get(swapline-1));
				
				if(p.getProperty("used")!=null)	{

					HostDataCollected currentResultSwap=new HostDataCollected();
					currentResultSwap.setEntity("SwapMemUtilization");
					currentResultSwap.setCategory("Memory Utilization");
					currentResultSwap.setResourceName(resourceName);
					currentResultSwap.setComponentName(componentName);
					currentResultSwap.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("used"));
					
					if (use < 0) {
							use = 0;
							currentResultSwap.setCurValue(use);
							applnDataForEntity.add(currentResultSwap);
						} else {
							currentResultSwap.setCurValue(use);
							applnDataForEntity.add(currentResultSwap);
							apply.applyThreshold(resourceId, 0x55D, use,Long.parseLong(dcTime));
						}
					
				}
				if(p.getProperty("usedmb")!=null)	{
					HostDataCollected currentResultSwapMb=new HostDataCollected();
					currentResultSwapMb.setEntity("SwapMemUtilization");
					currentResultSwapMb.setCategory("Memory Utilization-MB");
					currentResultSwapMb.setResourceName(resourceName);
					currentResultSwapMb.setComponentName(componentName);
					currentResultSwapMb.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("usedmb"));
					if (use < 0) {
							use = 0;
							currentResultSwapMb.setCurValue(use);
							applnDataForEntity.add(currentResultSwapMb);
						} else {
							currentResultSwapMb.setCurValue(use);
							applnDataForEntity.add(currentResultSwapMb);
						}
					
				}
			}
		}

        
        if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
            int memline = getLineNumber(output, "PhysMem:");
		
            if(memline != -1) {
                    // For Mac OS the base result carries the percent value. The MB value goes into
                    // a separate object.
                    Properties p = getMacMemory((String)output.get(memline-1));
                    if(p.getProperty("used")!=null)	{
                        long use = Long.parseLong(p.getProperty("used"));
                        if (use < 0) {
                                use = 0;
                                currentResultOneOfMany.setCurValue(use);
                                applnDataForEntity.add(currentResultOneOfMany);
                        } else {
                            currentResultOneOfMany.setCurValue(use);
                            applnDataForEntity.add(currentResultOneOfMany);
                            thresholdInfo=AMCacheHandler.getThresholdConfiguration(new StringBuilder().append(resourceId).append("_").append(0x570).toString());
                            if(checkAlert(resourceId, 0x570, use,thresholdInfo)) {
                                    Vector configuredprocesses=getConfiguredProcessForHost(resourceId);
                                    if(configuredprocesses.size()>0)
                                            apply.applyThreshold(resourceId,0x570, use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,processvector,true,false));
                                    else
                                            apply.applyThreshold(resourceId,0x570, use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,null,false,false));
                            } else {
                                    apply.applyThreshold(resourceId, 0x570, use,Long.parseLong(dcTime));
                            }
                        }
                    }
                    if(p.getProperty("usedmb")!=null)	{
                        HostDataCollected currentResultTemp=new HostDataCollected();
                        currentResultTemp.setEntity("PhysicalMemUtilization");
                        currentResultTemp.setCategory("Memory Utilization-MB");
                        currentResultTemp.setResourceName(resourceName);
                        currentResultTemp.setComponentName(componentName);
                        currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                        long use=Long.parseLong(p.getProperty("usedmb"));
                        if (use < 0) {
                                use = 0;
                                currentResultTemp.setCurValue(use);
                                applnDataForEntity.add(currentResultTemp);
                        } else {
                            currentResultTemp.setCurValue(use);
                            applnDataForEntity.add(currentResultTemp);
                        }
                    }
            }
        }
        if ((resourceType.equals("HP-TRU64")) && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
            int memline = getLineNumber(output, "Memory:");

            if (memline != -1) {
                // The HP-TRU64 percent value is thresholded without process details.
                Properties p = getTru64Memory((String) output.get(memline - 1));
                if (p.getProperty("used") != null) {
                    long use = Long.parseLong(p.getProperty("used"));
                    if (use < 0) {
                        use = 0;
                        currentResultOneOfMany.setCurValue(use);
                        applnDataForEntity.add(currentResultOneOfMany);
                    } else {
                        currentResultOneOfMany.setCurValue(use);
                        applnDataForEntity.add(currentResultOneOfMany);
                        apply.applyThreshold(resourceId, 0x5C0, use, Long.parseLong(dcTime));
                    }
                }
                if (p.getProperty("usedmb") != null) {
                    HostDataCollected currentResultTemp = new HostDataCollected();
                    currentResultTemp.setEntity("PhysicalMemUtilization");
                    currentResultTemp.setCategory("Memory Utilization-MB");
                    currentResultTemp.setResourceName(resourceName);
                    currentResultTemp.setComponentName(componentName);
                    currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                    long use = Long.parseLong(p.getProperty("usedmb"));
                    if (use < 0) {
                        use = 0;
                        currentResultTemp.setCurValue(use);
                        applnDataForEntity.add(currentResultTemp);
                    } else {
                        currentResultTemp.setCurValue(use);
                        applnDataForEntity.add(currentResultTemp);
                    }
                }
            }
        }
        boolean skipSetCurValueForMemory = false;
		String freeMemory = "";
        
        String pageSize = "";
        String pageSizeKc = "";
		String pagesizetop ="";
		String availMemory = "";
        long memUsedPercent = -1;
        long memUsedMB = -1;


		// To check the linux os which uses the newer values for buffers and cached in the /Proc/meminfo
		// This is used to selectively pick up which is used to calculate PhysicalMemUtilization and Applytresholdover
		boolean latestLinuxVersion=false;
		
        // Each configured field picks its line and column per OS, since output layouts differ. The
        // fallback is the configured line and token.
        for (int i = 0; i < entityobj.getParseListCount(); i++) {

            String name = entityobj.getName(i);
            tokenNumber = entityobj.getToken(i);
            
            lineNumber = -1;
			skipSetCurValueForMemory = false;
            if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                skipSetCurValueForMemory = true;
            } else if (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) {
                skipSetCurValueForMemory = true;
            } else if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
                skipSetCurValueForMemory = true;
            } else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("Linux")) {
                lineNumber = getLineNumber1(output, "id");
                tokenNumber = getColumnForParsing(lineNumber, name, output);
                lineNumber = lineNumber + 3;
            } else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("AIX")) {
                lineNumber = getLineNumber1(output, "sy id");
                tokenNumber = getColumnForParsing(lineNumber, name, output);
                lineNumber = lineNumber + 3;
            } else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("FreeBSD")) {
                lineNumber = getLineNumber1(output, "cpu");
                // On FreeBSD the column names are on the line after "cpu", and the value four
                // lines below it.
                tokenNumber = getColumnForParsing(lineNumber + 1, name, output);
                lineNumber = lineNumber + 4;
            } else if (entityobj.getCategory().equals("CPU Utilization") && resourceType.equals("Mac OS")) {
                lineNumber = getLineNumber1(output, "CPU usage:");
                lineNumber = lineNumber + 2;
                // The column is located with "," as the separator, and the value is taken from the
                // column just before the matched name.
                tokenNumber = getColumnForParsing(lineNumber, name, output, ",");
                tokenNumber = tokenNumber - 1;
            } else if ((resourceType.equals("HP-TRU64")) && entityobj.getEntityId().equals("CPUUtilization")) {
                lineNumber = getLineNumber1(output, "sy id");
                if (lineNumber == -1) {
                    // When there is no "sy id" header, HP-TRU64 falls back to the line after
                    // "cpu".
                    lineNumber = getLineNumber1(output, "cpu");
                    if (lineNumber != -1) {
                        lineNumber = lineNumber + 1;
                    }
                }
                tokenNumber = getColumnForParsing(lineNumber, name, output);
                lineNumber = lineNumber + 3;
            } else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                // A global setting decides where AIX used memory comes from. When it is on, "used"
                // is read from the "memory" line at token 3. Otherwise "used" comes from the
                // "in_use" line. Other fields always come from the "memory" line.
                if (DBUtil.getGlobalConfigValueasBoolean("am.servers.aix.physicalmem.memory.inuse")) {
                    lineNumber = getLineNumber(output, "memory");
                    if (name.equals("used")) {
                        tokenNumber = 3;
                    }
                } else if (name.equals("used")) {
                    lineNumber = getLineNumber(output, "in_use");
                } else {
                    lineNumber = getLineNumber(output, "memory");
                }

            } else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("SwapMemUtilization")) {
                lineNumber = getLineNumber1(output, "pg space");
            } else if (resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                lineNumber = getLineNumber(output, "Memory:");
            } else if (resourceType.equals("Linux") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization") || entityobj.getEntityId().equals("AvailMem"))) {
                latestLinuxVersion = isLatestLinuxVersion(output, "buffers");
                // On the newer layout, the field at token 7 is skipped for every Linux memory
                // entity except AvailMem. It never enters exprTable for them.
                if (tokenNumber==7 && latestLinuxVersion) {
					AMLog.serverOut("Tokennumber 7 is available for latestLinuxVersion so skipping this token for the resource "+resourceName);
					if(!(entityobj.getEntityId().equals("AvailMem"))){
						continue;
					}
                }
                // Row offsets differ between layouts. Swap sits two lines below "shared" on the
                // newer layout and three below "buffers" on the older one. Physical memory and
                // AvailMem sit one line below "shared".
                if (entityobj.getEntityId().equals("SwapMemUtilization")) {
					if (latestLinuxVersion) {
						lineNumber = getLineNumber1(output, "shared");
						lineNumber = lineNumber + 2;
					} else {
						lineNumber = getLineNumber1(output, "buffers");
						lineNumber = lineNumber + 3;
					}
                } else {
                    lineNumber = getLineNumber1(output, "shared");
                    lineNumber = lineNumber + 1;
                }
            } else if ((resourceType.equals("SUN") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization"))) || (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))) {

                if (name.equals("total_swap") || name.equals("used_swap")) {
                    lineNumber = getLineNumber1(output, "total:");
                }
                if (name.equals("total")) {
                    lineNumber = getLineNumber1(output, "Memory size:");
                }
                if (name.equals("free")) {
                    lineNumber = getLineNumber1(output, "sy id");
                    lineNumber = lineNumber + 3;
                }
                if (name.equals("ZFSCache")) {
                    lineNumber = getLineNumber1(output, "^size");
                }
                if (name.equals("ZONEID")) {
                    lineNumber = getLineNumber1(output, name);
                    tokenNumber = getColumnForParsing(lineNumber, name, output);
                }
                if (name.equals("zonememutil")) {
                    if (entityobj.getCategory().equals("Memory Utilization-MB")) {
                        lineNumber = getLineNumber1(output, "ZONEID");
                        // zonememutil reads the RSS column for the MB category and the MEMORY
                        // column for the percent category. In both cases the value is on the line
                        // after the ZONEID header.
                        tokenNumber = getColumnForParsing(lineNumber, "RSS", output);
                    } else {
                        lineNumber = getLineNumber1(output, "ZONEID");
                        tokenNumber = getColumnForParsing(lineNumber, "MEMORY", output);
                    }
                    lineNumber = lineNumber + 1;
                }

                // For SUN and zone memory, when a label or column is not found, the configured
                // line is used instead.
                if (lineNumber == -1 || tokenNumber == -1) {
                    lineNumber = entityobj.getLine(i);
                }
            } else if ((entityobj.getEntityId().equals("jobsPerMin") || entityobj.getEntityId().equals("jobsPer5Min") || entityobj.getEntityId().equals("jobsPer15Min")) && (resourceType.equals("AIX") || resourceType.equals("SUN") || resourceType.equals("HP-UX") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || resourceType.equals("Linux"))) {
                // load averages follow the "average:" (or "averages:") label on the same line
                AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the entity id in entityobj values in jobs check is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.getEntityId());
                lineNumber = getLineNumber1(output, "average");
                if (!resourceType.equals("FreeBSD") && !resourceType.equals("Mac OS")) {
                    tokenNumber = getColumnForParsing(lineNumber, "average:", output);
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                }else{
               
				tokenNumber = getColumnForParsing(lineNumber, "averages:", output);
                AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                }
                // The 1, 5 and 15 minute values sit one, two and three columns after the matched
                // label.
                if (entityobj.getEntityId().equals("jobsPerMin")) {
                    tokenNumber++;
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobspermin is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                } else if (entityobj.getEntityId().equals("jobsPer5Min")) {
                    tokenNumber += 2;
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper5min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                } else if (entityobj.getEntityId().equals("jobsPer15Min")) {
                    tokenNumber += 3;
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper15min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                }
            } else if (entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") 
                    || entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime") 
                        || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") 
                            || entityobj.getEntityId().equals("IntrsPerSec") ||"StealTime".equals(entityobj.getEntityId()) ) {
				if ((resourceType.startsWith("Windows") || resourceType.startsWith("windows"))){
					lineNumber = entityobj.getLine(i);
					tokenNumber = entityobj.getToken(i);
				}else{
					int matchingCount=1;
					// On these systems SystemTime uses the second header occurrence of its column
					// name. The value row is three lines below the matched header.
					if(resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("SUN") || resourceType.indexOf("HP-UX")!=-1 || resourceType.equalsIgnoreCase("HP-TRU64")){
						if(entityobj.getEntityId().equals("SystemTime")){
								matchingCount=2;			
						}
					}
					lineNumber = getFieldLineNumber(output,name);
					tokenNumber = getColumnForParsing(lineNumber,name,output,matchingCount);
                
					lineNumber = lineNumber+3;
				}
            } else if (resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page SizeKc")) {
                String test = "vps_pagesize";
                lineNumber = getLineNumber1(output, test);

                tokenNumber = entityobj.getToken(i);
            } else if (resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory") && entityobj.getEntityId().equals("Total Memory")) {
                String test = "Physical:";
                lineNumber = getLineNumber1(output, test);
                tokenNumber = getColumnForParsing(lineNumber, test, output);
                tokenNumber = tokenNumber + 1;
            } else {
                lineNumber = entityobj.getLine(i);
                tokenNumber = entityobj.getToken(i);
            }
            // memory for these types was already collected above
            if (skipSetCurValueForMemory) {
                continue;
            }
                    String valueObtainedString=null;

                    if((resourceType.equals("HP-UX")) && (entityobj.getEntityId().equals("PhysicalMemUtilization") || entityobj.getEntityId().equals("Free Memory") ||entityobj.getEntityId().equals("Page Size") ||entityobj.getEntityId().equals("Total Memory") || entityobj.getEntityId().equals("Page SizeKc") || entityobj.getEntityId().equals("Page SizeTop")))
                    {
					AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>Output Vector:::: "+output);
					 // free memory, total memory and page size come from separate entities, so they are gathered in hpuxMemory until all are present
						try{

							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Free Memory"))
							{
								freeMemory = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>free memory:::: "+freeMemory);
								hpuxMemory.put("freeMemory",freeMemory);   // can be used for other entity also	
								
							}

							if((resourceType.equals("HP-UX")) && (entityobj.getCategory().equals("Physical Memory")) && (entityobj.getEntityId().equals("Total Memory")))
							{	
								availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory:::: "+availMemory);
								hpuxMemory.put("availMemory",availMemory);

							}

							if((resourceType.equals("HP-UX")) && (entityobj.getCategory().equals("Physical Memory 2")) && (entityobj.getEntityId().equals("Total Memory")))
							{	
								availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory 2:::: "+availMemory);
								hpuxMemory.put("availMemory_2",availMemory);

							}

							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Page Size"))
							{

								pageSize = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page Size Output::::"+pageSize);
								// A missing page size is stored as "-" rather than left out. The
								// key then still counts as present in isValidPageSizeDetails, and
								// the parse chain below simply falls past it.
								if(pageSize != null)
								hpuxMemory.put("pageSize",pageSize);
								else hpuxMemory.put("pageSize","-");
								
							}

							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Page SizeKc"))
							{

								pageSizeKc = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page SizeKc Output::::"+pageSizeKc);
								if(pageSizeKc != null)
								hpuxMemory.put("pageSizeKc",pageSizeKc);
								else hpuxMemory.put("pageSizeKc","-");
								
							}
							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Page SizeTop"))
							{
								String test = "System Page Size:";
								lineNumber = getLineNumber1(output, test);
								pagesizetop = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>System Page Size Output::::"+pagesizetop);
								if(pagesizetop != null)
								hpuxMemory.put("pagesizetop",pagesizetop);
								else hpuxMemory.put("pagesizetop","-");
								
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>hpuxMemory::::"+hpuxMemory);


						// check whether free memory /page size and pagesizekc and top values are present in the hpux memory table
						String s1 = (String)hpuxMemory.get("freeMemory");
						String s2 = (String)hpuxMemory.get("availMemory");
						String s3 = (String)hpuxMemory.get("availMemory_2");

						// The caller owns hpuxMemory, and it lives across entity calls. This
						// method only adds keys and never clears them. The HP-UX memory results
						// appear only once free memory, one of the totals and some page size have
						// all been gathered; until then each entity falls through and reads its
						// own value.
						boolean isValidMemoryDetails = ((s1 != null && s1.length() > 0) && ((s2 != null && s2.length() > 0) || (s3 != null && s3.length() > 0)));
						boolean isValidPageSizeDetails  = ((hpuxMemory.get("pageSize") != null) || (hpuxMemory.get("pageSizeKc") != null) || (hpuxMemory.get("pagesizetop") != null));

                        if((resourceType.equals("HP-UX")) && isValidMemoryDetails && isValidPageSizeDetails)
								{

								  // make pagesize to 4 by default for HP-UX
									long pSize = -1;
									try
									{
										// Page size precedence is pagesizetop, then pageSize, then
										// pageSizeKc, then 4. A null or non-numeric value,
										// including the "-" placeholder, falls through to the next
										// source. A value like "4K" is cut to "4" before parsing.
										String pstop = (String)hpuxMemory.get("pagesizetop");
										if(pstop.indexOf("K")!=-1 || pstop.indexOf("Kbytes") != -1)
											pstop = pstop.substring(0,pstop.indexOf("K"));
										pSize = Long.parseLong(pstop);
									}
									catch(Exception nfe)
									{
										try{

											pSize = Long.parseLong((String)hpuxMemory.get("pageSize"));
										}
									catch(Exception nfe1)
										{
											try{

												pSize = Long.parseLong((String)hpuxMemory.get("pageSizeKc"));
											}
										catch(Exception nfe2)
											{
												pSize = 4; 
											}
									}
										
									}
								  AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>pSize::::"+pSize);
								  				long fMem = Long.parseLong((String)hpuxMemory.get("freeMemory"));
												
												// Integer division runs before the multiply, so the
												// free count is cut to whole multiples of 1024
												// before scaling. With pSize 4 and fMem 262144, free
												// = 4 * 256 = 1024. That puts it on the same scale
												// as avail after avail's own division by 1024.
												long free = pSize*(fMem/1024) ;
												String availStr = (String)hpuxMemory.get("availMemory");
												if(availStr == null || availStr.trim().length() == 0) {
													availStr = (String)hpuxMemory.get("availMemory_2");
													try{
														// availMemory_2 is scaled up by 1024 first so both
														// totals go through the same division below. An
														// unparsable value becomes "", and the parse below
														// then throws into the outer catch.
														availStr = String.valueOf(Long.parseLong(availStr)*1024);
													}catch(Exception ex)
													{
														availStr = "";
													}
												}
												long avail = Long.parseLong(availStr);
												avail = avail/1024;
												// Worked numbers: availMemory 8388608 gives avail
												// 8192. With free 1024, the percentage is (7168 *
												// 100) / 8192 = 87 after integer truncation, and
												// memUsedMB is 7168. An avail of 0 throws
												// ArithmeticException, which the outer catch
												// handles.
												memUsedPercent = ((avail-free)*100)/avail;
												memUsedMB =  (avail-free);  

												currentResultOneOfMany.setEntity("PhysicalMemUtilization");
												currentResultOneOfMany.setCategory("Memory Utilization");
												// Non-positive percentages are stored as 0 with no
												// threshold applied. Values above 100 are capped.
												// Threshold 0x5AC is applied only on the positive
												// branch.
												if(memUsedPercent<=0)
												{
													memUsedPercent = 0;
													currentResultOneOfMany.setCurValue(memUsedPercent);
													applnDataForEntity.add(currentResultOneOfMany);
												}else{
												  if(memUsedPercent > 100)
													  memUsedPercent = 100;
														currentResultOneOfMany.setCurValue(memUsedPercent);
														applnDataForEntity.add(currentResultOneOfMany);
														apply.applyThreshold(resourceId, 0x5AC, memUsedPercent, Long.parseLong(dcTime));
												     }

													HostDataCollected currentResultTemp=new HostDataCollected();
													currentResultTemp.setEntity("PhysicalMemUtilization");
													currentResultTemp.setCategory("Memory Utilization-MB");
													currentResultTemp.setResourceName(resourceName);
													currentResultTemp.setComponentName(componentName);
													currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
													if(memUsedMB<=0)
													{
														memUsedMB = 0;
														currentResultTemp.setCurValue(memUsedMB);
														applnDataForEntity.add(currentResultTemp);
													}else{
														currentResultTemp.setCurValue(memUsedMB); 
														applnDataForEntity.add(currentResultTemp);
													}

									  
										   // The percent and MB results are both returned here,
										   // bypassing the generic parse and threshold logic
										   // below. The base result now carries the Memory
										   // Utilization category, whichever HP-UX entity
										   // triggered the calculation.
										   return applnDataForEntity;
								}
                        else if((resourceType.equals("HP-UX")) && (entityobj.getEntityId().equals("PhysicalMemUtilization")))
                        {
                            String test = "Memory:";
                            lineNumber = getLineNumber(output, test);
                        }
                   
                        valueObtainedString = getValueForLineToken(lineNumber, tokenNumber, output);
                        
						
			        }
                   else {
                 		valueObtainedString = getValueForLineToken(lineNumber, tokenNumber, output);
                   }
                    // ZFSCache is rounded, so "12.5" gives 13. Any parse failure, including a null
                    // value, stores "0".
                    if (name.equals("ZFSCache")) {
						try{
							double d = Double.parseDouble(valueObtainedString);
							valueObtainedString = String.valueOf(Math.round(d));
						}
						catch(Exception ex){
							valueObtainedString = "0";
						}
                    }
                    if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                        AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: Category:" + entityobj.getCategory() + "\t Memory Util: " + valueObtainedString);
                    }
					// "12.6%" gives 13. If the parse fails, the string is left as it is, and the
					// numeric parse below then ends the entity.
					if(resourceType.equals("Mac OS") && entityobj.getCategory().equals("CPU Utilization")){
						int idx = valueObtainedString.indexOf("%");
						if(idx != -1) {
							valueObtainedString = valueObtainedString.substring(0, idx);
						}
						try {
							float f = Float.parseFloat(valueObtainedString);
							long l = Math.round(f);
							valueObtainedString = String.valueOf(l);
						}
						catch(Exception e)
						{
							AMLog.serverErr("HOST RESOURCE MONITOR: Exception occurred while parsing CPU Utilzation output: Resource Id: "+resourceId+"  Entity: "+entityobj.getEntityId()+"  valueObtainedString: "+valueObtainedString);
						}
					}
					// Truncated at the dot: "1234.56" gives 1234.
					if(resourceType.equals("Linux") && entityobj.getEntityId().equals("IntrsPerSec")){
						int idx = valueObtainedString.indexOf(".");
						if(idx != -1) {
							valueObtainedString = valueObtainedString.substring(0, idx);
						}
					}

                    //Option parsing done only when the value field is present eg SarVm has no value fields as that has util and kbavail
					long value = -1;
				if (entityobj.doesOptionExist(name) && valueObtainedString != null) {
                        try {

                            String igoption = entityobj.getParseOption(name, 0);
                            if (igoption != null) {
                                valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igoption);
                            }
                            String exoption = entityobj.getParseOption(name, 1);
                            if (exoption != null) {
                                valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exoption);
                            }

                        } catch (Exception exe) {
                        }

                    }
					// A null value ends the entity. Only results already added by the memory
					// blocks above are returned.
					if (valueObtainedString == null) {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 O/P not compatible with configurations for host ")+ resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                        return applnDataForEntity;
                    }
                    try {
                        // Zone memory units: "%" and "M" values are rounded. "G" values are
                        // rounded and then multiplied by 1024, so "1.5G" gives 2048. "K" values
                        // are rounded and then integer-divided by 1024, so "2048K" gives 2 and
                        // "512K" gives 0.
                        if(name.equals("zonememutil"))
                        {
                           if(valueObtainedString.endsWith("%") || valueObtainedString.endsWith("M"))
                           {
                                  valueObtainedString = valueObtainedString.substring(0, valueObtainedString.length() - 1);
                                  double d = Double.parseDouble(valueObtainedString);
                                  valueObtainedString = String.valueOf(Math.round(d));
                            }else if(valueObtainedString.endsWith("G")){
                                  valueObtainedString = valueObtainedString.substring(0, valueObtainedString.length() - 1);
                                  double d = Double.parseDouble(valueObtainedString);
                                  valueObtainedString = String.valueOf(Math.round(d)*1024);
                            }
                            else if(valueObtainedString.endsWith("K"))
                           {
                                  valueObtainedString = valueObtainedString.substring(0, valueObtainedString.length() - 1);
                                  double d = Double.parseDouble(valueObtainedString);
                                  valueObtainedString = String.valueOf(Math.round(d)/1024);
                            }

                              
                        }
						   // AIX entitlement values are kept as raw strings in a user property and
						   // returned at once. They get no numeric parse, no clamp and no
						   // threshold.
						   if ((resourceType.equals("AIX")) && (entityobj.getCategory().equals("CPU Entitlement Usage") || entityobj.getCategory().equals("vCPU Ent Capacity"))) {                                                           
							 currentResultOneOfMany.setUserProperty(entityobj.getEntityId(), valueObtainedString);                    
							 applnDataForEntity.add(currentResultOneOfMany);
							 return applnDataForEntity;
                        } else value = Long.parseLong(valueObtainedString);                            
                         
                    } catch (NumberFormatException nfe) {
						
                        AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : IN THE  CATCH OF NUMBER FORMAT EXCEPTION ================>For resourcename is ====>");
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 O/P not compatible with configurations for host ")+ resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                        return applnDataForEntity;
                    }
                    if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                        AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: Category:" + entityobj.getCategory() + "  Memory Util [Long value]: " + value);
                    }
                    
					if(latestLinuxVersion){
						//this is done for buffers and cached introduced in the /proc/meminfo
						// for availabel memory,using MemFree in the default case but tried using 'available' attribute
						if(name != null && name.equalsIgnoreCase("Buffers"))
						{
							// The renamed keys are what the rewritten threshold expressions below
							// look up.
							name = name.replace("Buffers","BuffersAndCached");
						}
						if(name != null && name.equalsIgnoreCase("Cached"))
						{
							name = name.replace("Cached","available");
						}
					}
					 // Keys are field names after the Linux renames, and values are decimal long
					 // strings.
					 exprTable.put(name, Long.toString(value));
            }//end of namevalpairs loop

            if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: Category:" + entityobj.getCategory() + "  exprTable: " + exprTable);
            }

            long result = -1;
            if (entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "") {
                String applyThresholdOver = entityobj.getApplyThresholdOver();
                // Memory for HP-TRU64, FreeBSD and Mac OS was reported above. Returning here skips
                // the generic result and threshold handling for them, but only when an
                // applyThresholdOver expression is configured.
                if (skipSetCurValueForMemory == true) {
                    return applnDataForEntity;
                }
				if(latestLinuxVersion){
					//this is done for buffers and cached introduced in the /proc/meminfo
					if(applyThresholdOver.contains("Buffers + Cached"))
					{
						// This must match the key that Buffers was renamed to above; the rename
						// and this rewrite have to change together.
						applyThresholdOver = applyThresholdOver.replace("Buffers + Cached","BuffersAndCached");
					}
					if("PhysicalMemUtilization".equals(entityobj.getEntityId()))
					{
						applyThresholdOver = checkForSkipCalculation(applyThresholdOver, entityobj.getCategory(), resourceId, resourceType);
					}
					if("AvailMem".equals(entityobj.getEntityId()))
					{
						// This replaces the configured expression entirely. It needs exprTable
						// entries named available (renamed from Cached above) and maxValue.
						applyThresholdOver = "(available / maxValue) * 100";
					}
				}
				if("AvailMem".equals(entityobj.getEntityId()))
					AMLog.debug("For resourceid "+resourceId+"applyThresholdOver is "+applyThresholdOver+" with exprTable = "+exprTable);
                // A -1 from evaluation ends the entity without adding the base result.
                result = evaluateExpression(applyThresholdOver, exprTable);
                if (result == -1) {
                    return applnDataForEntity;
                }

            }
            // With no applyThresholdOver expression, result is still -1 here, so the clamp below
            // stores 0.
            currentResultOneOfMany.setCurValue(result);
            if (result < 0) {
                result = 0;
                currentResultOneOfMany.setCurValue(0);
            }
            // Any caller value above -1, including 0, overrides the parsed AIX CPU figure; -1
            // means none was supplied. The override comes after the negative clamp and before the
            // cap at 100.
            if (resourceType.equalsIgnoreCase("AIX") && entityobj.getEntityId().equals("CPUUtilization") && aixCpuUtilFromLpar > -1) {
                result = aixCpuUtilFromLpar;
                currentResultOneOfMany.setCurValue(result);
            }
            // Only CPU Utilization entities other than RunQueue, BlockedProcess and IntrsPerSec
            // are capped at 100.
            if (!entityobj.getCategory().equals("Memory Utilization-MB") && !entityobj.getCategory().equals("System Load") && entityobj.getCategory().equals("CPU Utilization") && !entityobj.getEntityId().equals("RunQueue") && !entityobj.getEntityId().equals("BlockedProcess") && !entityobj.getEntityId().equals("IntrsPerSec") && result > 100) {
                result = 100L;
                currentResultOneOfMany.setCurValue(100L);
            }
            // Availability thresholds are applied here. The block below covers only CPU and Memory
            // Utilization, so other categories are added without a threshold call.
            if (entityobj.getCategory().equals("Availability")) {
                apply.applyThreshold(resourceId, this.getAttributeId(entityobj.getEntityId(), resourceType), result, Long.parseLong(dcTime));
            }
            int attributeId = getAttributeId(entityobj.getEntityId(), resourceType);

            thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId);

            // Applies percent CPU and memory thresholds. MB results are excluded, as is HP-UX
            // 0x5AC, which the HP-UX memory block above applies. WMI VirtualMemUtilization is
            // excluded too. Process details are attached only when checkAlert returns true.
            if (!entityobj.getCategory().equals("Memory Utilization-MB") && (entityobj.getCategory().equals("CPU Utilization") || entityobj.getCategory().equals("Memory Utilization")) && !(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Memory Utilization") && attributeId == 0x5AC) && !("WMI".equalsIgnoreCase(mode) && "VirtualMemUtilization".equals(entityobj.getEntityId()))) {
                
				if (checkAlert(resourceId, attributeId, result, thresholdInfo)) {
                    Vector toreturn = new Vector();
                    // This path uses the processVector argument. The FreeBSD and Mac OS memory
                    // blocks use the processvector field instead.
                    Vector parseProcessVec = parseVector(processVector, toreturn,resourceType,mode);
 
                    boolean isCPU = false;
                    if (entityobj.getCategory().equals("CPU Utilization")) {
                        isCPU = true;
                    }
                    if ((resourceType.startsWith("Windows") || resourceType.startsWith("windows")) && entityobj.getEntityId().equals("CPUUtilization")) {
                    	AMLog.serverOut("HostResource ResourceName : " + resourceName + " resourceType :" + resourceType + " CPU Utilisation :" + result + " Total_CPU:" + Math.round(Double.parseDouble(total_cpu)));
                        // checkAlert above already ran on the counter value. Only the value
                        // reported and passed to the threshold is replaced by the rounded
                        // total_cpu, e.g. "37.6" gives 38.
                        if (DBUtil.getGlobalConfigValueasBoolean("am.wmi.total.cpu.process") && "WMI".equalsIgnoreCase(mode)) {
                            // report the total CPU value in place of the performance counter value
                            result = Math.round(Double.parseDouble(total_cpu));
                            currentResultOneOfMany.setCurValue(result);
                        }
                    }
                    // HP-UX and HP-TRU64 use the getProcess overload that also takes the resource
                    // type.
                    if ((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))) {
                        apply.applyThreshold(resourceId, attributeId, result, Long.parseLong(dcTime), getProcess(resourceName, resourceId, parseProcessVec, true, true, resourceType, false, isCPU));
                    } else {
                        apply.applyThreshold(resourceId, attributeId, result, Long.parseLong(dcTime), getProcess(resourceName, resourceId, parseProcessVec, true, isCPU));
                    }
                } else {
                    apply.applyThreshold(resourceId, attributeId, result, Long.parseLong(dcTime));
                }

            }
            applnDataForEntity.add(currentResultOneOfMany);
        } //end of try for number format
        catch (Exception enEx) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while process the output ") + entityobj.getCategory() + ApplnMonitorUtil.getString(" and entity") + entityobj.getEntityId() + ApplnMonitorUtil.getString(" for resource ") + confProps.getProperty("resourceName"), enEx);
            alreadyconfigured.remove(confProps.getProperty("resourceName"));
        }
        return applnDataForEntity;
	}


}
