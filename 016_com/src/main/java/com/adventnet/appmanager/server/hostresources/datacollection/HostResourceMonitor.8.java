/*
 * Turns the text output of host commands into HostDataCollected records, one entity definition at
 * a time, and applies thresholds to the values it derives. An EntityObject supplies the lines,
 * tokens, parse options and expressions. Multi-line entities yield one record per output line.
 * Single-value entities pick a line and column by resource type, then evaluate an expression over
 * the named values. HP-UX memory pieces build up in a table the caller owns across calls, so the
 * percentage appears only once free memory, a total and a page size are stored. Any uncaught
 * failure drops the resource name from the shared alreadyconfigured table.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Collector that plugs into the application data-collection interface. Its state is the lazily
 * fetched API handle, a process vector used for memory alerts, the shared configured-resource
 * table and the disk ignore list, all used by the output-parsing method below.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants
{

    /**
     * Shared by every instance and fetched through NmsUtil.getAPI only the first time a Linux
     * zombie-count alert needs host data; it stays null until then.
     */
    private static ApplnDataCollectionAPI dcApi = null;
    /**
     * Read by the FreeBSD and Mac memory alert paths, which hand it to getProcess when the host
     * has configured processes; this method never writes to it.
     */
    public Vector processvector = new Vector();
    /**
     * Keyed by resource name and shared by all instances; the parsing method only removes a host's
     * entry, and does so when processing its output throws.
     */
    static Hashtable alreadyconfigured=new Hashtable();
    /**
     * Built once per instance from the IgnoreDisks system property; a disk is skipped when its
     * upper-cased name starts with any upper-cased entry, so an entry "C:" drops "C:\" and
     * "c:\data" alike.
     */
    ArrayList ignoreDisks= FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));

    /**
     * This method process the output and returns the vector of <code>HostDataCollected</code> objects for
     * a Entinty category.
     * @param entityobj <code>EntityObject</code> it contains the declaration elements for the category
     * @param output : Vector the output
     * @return  <code>Vector</code> type containing the HostDataCollected objects
     */
    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj,Vector output,Properties confProps,int resourceid, Vector processVector, Hashtable hpuxMemory, long aixCpuUtilFromLpar)
    {
       AMConnectionPool.getInstance();
       // One applier serves every threshold call made during this invocation, whichever branch
       // produces the value.
       AMThresholdApplier apply = new AMThresholdApplier();
        Vector applnDataForEntity=new Vector();
        // Process entities yield no records here and trigger no thresholds; the caller gets an
        // empty vector back.
        if(entityobj.getCategory().equals("Process")){
           return applnDataForEntity;
        }
        try
        {
             // These properties come straight from the caller. dcTime is parsed with
             // Long.parseLong for every record, so a missing or non-numeric time throws into the
             // outer catch, and a missing resourceType fails at its first comparison the same way.
             String resourceName = confProps.getProperty("resourceName");
             String componentName = confProps.getProperty("componentName");
           	 String dcTime=confProps.getProperty("dcTime");
   	         String resourceType=confProps.getProperty("resourceType");
             String tempUnits=confProps.getProperty("units");
             String mode=confProps.getProperty("mode");
   	         ArrayList disks = new ArrayList();
	         ArrayList latestDiskValues = new ArrayList();

            // Multi-instance path: each output line after the skipped header lines becomes its own
            // record, so this branch always returns here and never reaches the single-value code
            // below.
            if(entityobj.getParseAll())
            {

                // The index can also move forward inside the body when a disk value spills onto
                // the following line, so one pass may consume two lines for one record.
                for(int lineOfOutput=entityobj.getLinesToSkip();lineOfOutput<output.size();lineOfOutput++)
                {
                    HostDataCollected currentResultOneOfMany = new HostDataCollected();
                    // Disk utilisation on HP-UX, HP-TRU64 and SUN is read with
                    // getDiskValueFromCmd, which is told to expect 6 tokens per line for the two
                    // HP types and 3 for SUN.
                    if((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && (entityobj.getEntityId().indexOf("DiskUtil") != -1)) {
                        int tokenLength = 0;
                        if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) {
                            tokenLength = 6;
                        }
                        else {
                            tokenLength = 3;
                        }
                        String valueObtainedString = "";
                        // If no disk value comes back, the suffix stays empty and the entity is
                        // just the id followed by "-".
                        String[] outputValue = getDiskValueFromCmd(entityobj.getEntityToken(),lineOfOutput,output,tokenLength);
                        if(outputValue != null) {
                            valueObtainedString = outputValue[0];
                        }
                        currentResultOneOfMany.setEntity(entityobj.getEntityId()+"-"+valueObtainedString);
                    }
                    else {
                        // The condition does not depend on the line, and this branch is only
                        // reached by types other than the three above, so an AIX LPAR entity
                        // returns on its first line with an empty vector.
                        if(resourceType.equals("AIX") && (entityobj.getCategory().equals("LPAR")))
                            return applnDataForEntity;
                        // The entity key is the id plus "-" plus the text at the entity token.
                        // Later steps cut the name back out after the first "-".
                        currentResultOneOfMany.setEntity(entityobj.getEntityId()+"-"+getStringAtToken(entityobj.getEntityToken(),lineOfOutput,output));
                    }
                    // Category, names and time are filled only for lines that produced an entity;
                    // other lines are logged and skipped without a record.
                    if(currentResultOneOfMany.getEntity() != null) {
                    	  currentResultOneOfMany.setCategory(entityobj.getCategory());
                    	  currentResultOneOfMany.setResourceName(resourceName);
                          currentResultOneOfMany.setComponentName(componentName);
                          currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
                    }
                    else {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No entity(Element) present at token ")+entityobj.getToken(entityobj.getEntityToken())+ApplnMonitorUtil.getString(" for ")+entityobj.getCategory()+ApplnMonitorUtil.getString(". O/P =")+lineOfOutput, null);
                        continue;
                    }
                    // Maps each parse-list name to its numeric value as a string, and is the
                    // variable table handed to evaluateExpression for the stored and threshold
                    // expressions.
                    Hashtable exprTable = new Hashtable();
                    // Once set, the line's record is dropped after its current value is computed,
                    // so one bad field loses the whole line but not the lines after it.
                    boolean lineCorrupted = false;
                    for(int i=0;i<entityobj.getParseListCount();i++)
                    {
                        String name=entityobj.getName(i);
                        int tokenNumber=entityobj.getToken(i);
                        // The entity column is already part of the entity key, so it is not parsed
                        // again as a number.
                        if(name.equals(entityobj.getEntityName()))
                        {
                            continue;
                        }
                        String valueObtainedString="";
                        if( (resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && (entityobj.getEntityId().indexOf("DiskUtil") != -1)) {
                            int tokenLength = 0;
                            if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) {
                                tokenLength = 6;
                            }
                            else {
                                tokenLength = 3;
                            }
                            // A second element of "true" advances the outer line index by one, so
                            // the line the value was taken from is not read again as a record of
                            // its own.
                            String[] diskValues = getDiskValueFromCmd(tokenNumber,lineOfOutput,output,tokenLength);
                            if(diskValues != null) {
                               valueObtainedString = diskValues[0];
                               if(diskValues[1].equals("true"))
                                   lineOfOutput++;
                            }
                        }
                        else {
                            valueObtainedString= getStringAtToken(tokenNumber,lineOfOutput,output);
                        }

                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity() resourcename : "
                                    + resourceName + " and valueObtainedString :" + valueObtainedString 
                                    + " name :" + name + " entityobj.doesOptionExist(name) : " + entityobj.doesOptionExist(name));
                        // Option 0 is applied before option 1, each feeding on the previous
                        // result. If either step throws, the trace is printed and the value keeps
                        // whatever it held before the failing step.
                        if(entityobj.doesOptionExist(name) && valueObtainedString != null)
                        {
                            try
                            {
                              String igOption =entityobj.getParseOption(name,0);
                              if(igOption!=null)
                              {
                                  valueObtainedString= parseOptionForString(name,valueObtainedString,0,igOption);
                              }

                              String exOption =entityobj.getParseOption(name,1);

                              if(exOption!=null)
                              {
                                  valueObtainedString= parseOptionForString(name,valueObtainedString,1,exOption);
                              }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Whole numbers parse directly. Otherwise the AIX comma form is turned
                        // into a dot, and the text is cut at the first dot, so "12.7" stores 12
                        // (truncated, not rounded) and "0,5" stores 0.
                        if(valueObtainedString != null)
                        {
                            long value=-1;
                            try
                            {
                                int len = valueObtainedString.length();
                                value=Long.parseLong(valueObtainedString);
                            }
                            catch(NumberFormatException nfe)
                            {
                                try
                                {
                                  //for AIX - transfersPerSecond
                                    if (resourceType.equalsIgnoreCase("AIX")
                                        && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats")
                                        && currentResultOneOfMany.getEntity().startsWith("TransfersPerSecond")
                                        )
                                    {
                                        // the value may come comma separated, for example 0,0
                                       
                                       if(valueObtainedString.indexOf(",") != -1)
                                       {
                                          
                                          valueObtainedString = valueObtainedString.replace(",",".");
                                       }
                                    }
                                }
                                catch(Exception e)
                                {
                                      AMLog.debug("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" 
                                         + resourceName + "=========>"
                                         + "Error while converting COMMA to DOT in the value=========>" + entityobj.getEntityId()+"=========>"+valueObtainedString);
                                     e.printStackTrace();
                                }
                                // Only the digits before the first dot survive: "45.99" becomes
                                // "45" and parses as 45, while "abc.1" still fails and marks the
                                // line corrupt.
                                int indexOfDot=valueObtainedString.indexOf(".");
                                if(indexOfDot!=-1)
                                {
                                    valueObtainedString=valueObtainedString.substring(0,indexOfDot);
                                    try
                                    {
                                        value=Long.parseLong(valueObtainedString);
                                    }
                                    catch(Exception ex){
                                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" 
                                        + resourceName + "=========>"
                                        + "Got incorrect values for entity while formatting decimal value=========>" + entityobj.getEntityId()+"=========>"+valueObtainedString);
                                        // The loop goes on to the remaining fields and value stays
                                        // -1, so "-1" is still put in the table, but the record is
                                        // discarded afterwards.
                                        lineCorrupted = true;
                                    }

                                }
                                else {
                                    // Text with neither a valid number nor a dot, such as "N/A",
                                    // marks the line corrupt but does not stop the other fields
                                    // from being read.
                                    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" 
                                        + resourceName + "=========>"
                                        + "Got incorrect values for entity while formatting =========>" + entityobj.getEntityId()+"=========>"+valueObtainedString);
                                    lineCorrupted = true;
                                }
                            }
                            catch(Exception eee)
                            {
                                eee.printStackTrace();
                                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR O/P not compatible with configurations for host ")+resourceName+" :"+entityobj.getCategory()+"-"+entityobj.getEntityId(), null);
                                lineCorrupted = true;
                                break;
                            }
                            // Stored even when parsing failed, in which case the entry is "-1".
                            exprTable.put(name,Long.toString(value));
                        }
                        else
                        {
                            // A null value means the configured token was not found; the whole raw
                            // line is logged and the remaining fields are not read.
                            ApplnLogManager.APPLNERR.fail(
                                ApplnMonitorUtil.getString("HR Unable to parse O/P according to configurations for host ")+resourceName+" :"+entityobj.getCategory()+"-"+entityobj.getEntityId()
                                    +ApplnMonitorUtil.getString(". VALUE NULL. Line =")+output.elementAt(lineOfOutput)+"==", null);
                            lineCorrupted = true;
                            break;
                        }//if-else ends
                    }//for ends
                    // Evaluated before the corruption check, so a bad line still has its value
                    // computed even though it is then skipped.
                    currentResultOneOfMany.setCurValue(evaluateExpression(entityobj.getStoreValue(),exprTable));
                    if(lineCorrupted)
                        continue;
                    long result=-1;
                    // When a threshold expression is given and evaluates to -1, the line gets no
                    // record. With no expression, result stays -1 and the stored-value expression
                    // keeps the current value.
                    if((entityobj.getApplyThresholdOver()!=null))
                    {
                        if(entityobj.getApplyThresholdOver()!="")
                        {
                            result=evaluateExpression(entityobj.getApplyThresholdOver(),exprTable);
                            if(result==-1)
                            {
                                continue;
                             }
                        }
                    }
                    if(result!=-1)
                    {
                        currentResultOneOfMany.setCurValue(result);
                    }
                    // For disk and inode records, the disk name is the text after the first "-" of
                    // the entity. On Windows the "LOCAL|" or "MOUNT|" prefix (6 characters) or
                    // "NETWORK|" prefix (8 characters) is then cut off, so "DiskUtil-LOCAL|C:"
                    // gives "C:".
                    if("Disk Utilization".equals(entityobj.getCategory()) || "Inode Usage".equals(entityobj.getCategory())){
                         String diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
                         if (resourceType.toLowerCase().startsWith("windows")) {
                             diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
                             if (diskName.startsWith("LOCAL|") || diskName.startsWith("MOUNT|")) {
                                 diskName = diskName.substring(6);
                             } //No I18N
                             else if (diskName.startsWith("NETWORK|")) {
                                 diskName = diskName.substring(8);
                             }//No I18N
                         }
                         boolean ignore_disk=false;
                         // Matching is a case-insensitive prefix test, and the first matching
                         // entry stops the search.
                         for(int i=0;i<ignoreDisks.size();i++){
                             String disk=(String)ignoreDisks.get(i);
                             if(diskName.toUpperCase().startsWith(disk.toUpperCase())){
                                 AMLog.debug("HOSTRESOURCE:"+resourceName+":Ignore disk "+diskName+" from monitoring");
                                 ignore_disk=true;
                                 break;
                             }
                         }
                         if(ignore_disk){
                        	 continue;
                         }
                         // A negative result, including the -1 left when no threshold expression
                         // exists, forces the current value to 0 for these two categories,
                         // replacing what the stored-value expression gave.
                         if(result < 0){
                             currentResultOneOfMany.setCurValue(0);
                             result = 0;
                         }
                         // Only the DiskUtil and FreeDiskUtil entities are capped, so 104 becomes
                         // 100; inode values above 100 pass through.
                         if((entityobj.getEntityId().equals("DiskUtil")|| entityobj.getEntityId().equals("FreeDiskUtil"))&& result > 100){
                             currentResultOneOfMany.setCurValue(100);
                             result = 100;
                         }
                    }else if(entityobj.getCategory().startsWith("Disk IO Stats")){
                        String device = currentResultOneOfMany.getEntity();
                        insertAMMO(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + device.substring(device.indexOf("-")+1),resourceid);//No I18N
                    }else if((resourceType.equalsIgnoreCase("AIX"))&&(entityobj.getCategory().startsWith("Page Space"))) {//for AIX
                        String pageName = currentResultOneOfMany.getEntity();
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the expression values is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"
                                        +"inside page space  pageName====>"+pageName);
                        insertAMMO(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-")+1),resourceid);
                        getresourceID(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-")+1),"Page Space",resourceid,true);
                    }
                    // Reached only by lines that were not corrupt, not rejected by the threshold
                    // expression and not on the ignore list.
                    applnDataForEntity.add(currentResultOneOfMany);
                }//for ends
                return applnDataForEntity;
            }

            // Single-value path: one record object is filled and, in most branches, added once at
            // the end; the memory branches add it, or extra records, earlier themselves.
            HostDataCollected currentResult=new HostDataCollected();
            // Set inside the parse loop for Linux memory entities and read later to rename the
            // Buffers value and rewrite the threshold expression.
            boolean latestLinuxVersion=false;
            // Mac and FreeBSD memory entities are renamed here because their values come from the
            // dedicated memory parsers further down, not from the parse list.
            if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")){
               currentResult.setEntity("PhysicalMemUtilization");
            }
            else if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")){
               currentResult.setEntity("PhysicalMemUtilization");
            }
            else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("ThreadCount"))
            {
                currentResult.setCategory(entityobj.getCategory());
                currentResult.setEntity(entityobj.getEntityId());
                currentResult.setResourceName(resourceName);
                currentResult.setComponentName(componentName);
                currentResult.setCollectionTime(Long.parseLong(dcTime));
                AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: THREAD COUNT FROM CLI---->"+output.get(0));
                if(output.get(0)!= null){
                    currentResult.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
                }
                else{
                    currentResult.setCurValue(0);
                }
                applnDataForEntity.add(currentResult);
                return applnDataForEntity;
            }
            else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("LinuxProcessCount"))
            {
                currentResult.setCategory(entityobj.getCategory());
                currentResult.setEntity(entityobj.getEntityId());
                currentResult.setResourceName(resourceName);
                currentResult.setComponentName(componentName);
                currentResult.setCollectionTime(Long.parseLong(dcTime));
                AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
                if(output.get(0)!= null){
                    currentResult.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
                }
                else{
                    currentResult.setCurValue(0);
                }
                apply.applyThreshold(resourceid, 769,currentResult.getCurValue(), Long.parseLong(dcTime));
                applnDataForEntity.add(currentResult);
                return applnDataForEntity;
            }
           else if((resourceType.equals("Linux") && entityobj.getEntityId().equals("LinuxZombieProcessCount")) || (resourceType.equals("AIX") && entityobj.getEntityId().equals("AIXZombieProcessCount")) )
           {
                currentResult.setCategory(entityobj.getCategory());
                currentResult.setEntity(entityobj.getEntityId());
                currentResult.setResourceName(resourceName);
                currentResult.setComponentName(componentName);
                currentResult.setCollectionTime(Long.parseLong(dcTime));
                AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
                if(output.get(0)!= null){
                    currentResult.setCurValue(Long.parseLong(String.valueOf(output.size() - 2)));
                }
                else{
                    currentResult.setCurValue(0);
                }
               // The threshold configuration is looked up in the cache under
               // "resourceid_attributeId", for example "42_7"; without one, the count is recorded
               // but no threshold is applied.
               int attributeID = getAttributeId("Zombie Process Count",resourceType);
                HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attributeID);
                if (thresholdInfo != null)
                {
                    // Only Linux attaches a process list: parseVector builds it from this
                    // command's output and getProcess formats it. AIX, or a count that checkAlert
                    // does not flag, gets a plain threshold call.
                    if("Linux".equals(resourceType) && checkAlert(resourceid,attributeID,currentResult.getCurValue(),thresholdInfo))
                    {
                       Vector toReturn = new Vector();
                       // Fetched once and kept in the static field for later calls.
                       if(dcApi == null){
                           dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                       }
                       HostDetails host = (HostDetails) dcApi.getCollectData(resourceName, "HOST");
                       toReturn = parseVector(output,toReturn);
                       apply.applyThreshold(resourceid, attributeID, currentResult.getCurValue(), Long.parseLong(dcTime), getProcess(resourceName,resourceid,toReturn,true,false,null,true));
                    }
                    else{
                        apply.applyThreshold(resourceid, attributeID, currentResult.getCurValue(),
                                    Long.parseLong(dcTime));
                    }
                }
                applnDataForEntity.add(currentResult);
                return applnDataForEntity;
           }
        	else{
               currentResult.setEntity(entityobj.getEntityId());
            }
            // Common fields are set after the early-return branches above, which fill their own.
            currentResult.setCategory(entityobj.getCategory());
            currentResult.setResourceName(resourceName);
            currentResult.setComponentName(componentName);
            currentResult.setCollectionTime(Long.parseLong(dcTime));
            // Holds each parse-list name mapped to its value as a string, for the threshold
            // expression evaluated after the loop.
            Hashtable exprTable = new Hashtable();
            //bsd dependent properties for memory objects
            if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")){
               int memline = getLineNumber(output,"Mem:");
               int swapline = getLineNumber(output,"Swap:");
               Properties p = null;
               try{
                   if(getLineNumber(output,"Mem:")!= -1){
                      memline = getLineNumber(output,"Mem:");
                      p = getFreeBSDMemory((String)output.get(memline-1));
                   }
                   else if(getLineNumber(output,"Memory:")!= -1){
                      memline = getLineNumber(output,"Memory:");
                      p = getOpenBSDMemory((String)output.get(memline-1));
                      if(swapline == -1){
                          swapline = memline;
                      }
                     }
                   else{
                      if((getLineNumber(output,"Mem:")== -1) && (getLineNumber(output,"Swap:")== -1)){
                          swapline = getLineNumber(output,"Memory:");
                      }

                   }
               }
               catch(Exception ex){
                   ex.printStackTrace();
               }
               // With no recognised memory line, p stays null and no physical-memory record is
               // made; the swap part below still runs if a swap line was found.
               if(p != null){
                 // The "used" figure becomes a "Memory Utilization" record. A negative value is
                 // stored as 0 and skips thresholds entirely.
                 if(p.getProperty("used")!= null){
                     HostDataCollected currentResultPhy = new HostDataCollected();
                     currentResultPhy.setEntity("PhysicalMemUtilization");
                     currentResultPhy.setCategory("Memory Utilization");
                     currentResultPhy.setResourceName(resourceName);
                     currentResultPhy.setComponentName(componentName);
                     currentResultPhy.setCollectionTime(Long.parseLong(dcTime));
                     long use = Long.parseLong(p.getProperty("used"));
                     if( use < 0)
                     {
                         use=0;
                         currentResultPhy.setCurValue(use);
                         applnDataForEntity.add(currentResultPhy);
                     }
                     else
                     {
                         currentResultPhy.setCurValue(use);
                         applnDataForEntity.add(currentResultPhy);
                         // Attribute 1372 is checked only when the cache holds a configuration for
                         // it. On an alert, getProcess is given this instance's process vector if
                         // the host has configured processes, otherwise null with a false flag.
                         HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+1372);
                         if (thresholdInfo != null)
                         {
                             if(checkAlert(resourceid,1372,use,thresholdInfo)){
                                 Vector configuredprocesses=getConfiguredProcessForHost(resourceid+"");
                                 if(configuredprocesses.size()>0){
                                     apply.applyThreshold(resourceid, 1372, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,processvector,true));
                                 }
                                 else
                                     apply.applyThreshold(resourceid, 1372, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,null,false));
                             }
                             else
                                 apply.applyThreshold(resourceid, 1372, use, Long.parseLong(dcTime));
                         }

                     }
                  }
                 // "usedmb" becomes a second record under the "Memory Utilization-MB" category
                 // with the same entity name; no threshold is applied to it.
                 if(p.getProperty("usedmb")!= null){
                    HostDataCollected currentResultPhyMb = new HostDataCollected();
                    currentResultPhyMb.setEntity("PhysicalMemUtilization");
                    currentResultPhyMb.setCategory("Memory Utilization-MB");
                    currentResultPhyMb.setResourceName(resourceName);
                    currentResultPhyMb.setComponentName(componentName);
                    currentResultPhyMb.setCollectionTime(Long.parseLong(dcTime));
                    long use = Long.parseLong(p.getProperty("usedmb"));
                    if( use < 0)
                    {
                        use=0;
                        currentResultPhyMb.setCurValue(use);
                        applnDataForEntity.add(currentResultPhyMb);
                    }
                    else
                    {
                        currentResultPhyMb.setCurValue(use);
                        applnDataForEntity.add(currentResultPhyMb);
                    }
                 }
              }
               // The swap line goes through getFreeBSDSwap whether it was found by "Swap:" or
               // reused from the "Memory:" line.
               if(swapline != -1)
               {
                  p = getFreeBSDSwap((String)output.get(swapline-1));
                  if(p.getProperty("used")!= null)
                  {
                    HostDataCollected currentResultSwap = new HostDataCollected();
                    currentResultSwap.setEntity("SwapMemUtilization");
                    currentResultSwap.setCategory("Memory Utilization");
                    currentResultSwap.setResourceName(resourceName);
                    currentResultSwap.setComponentName(componentName);
                    currentResultSwap.setCollectionTime(Long.parseLong(dcTime));
                    long use = Long.parseLong(p.getProperty("used"));
                    if( use < 0)
                    {
                        use=0;
                        currentResultSwap.setCurValue(use);
                        applnDataForEntity.add(currentResultSwap);
                    }
                    else
                    {
                        currentResultSwap.setCurValue(use);
                        applnDataForEntity.add(currentResultSwap);
                        // Unlike physical memory, swap is sent to attribute 1373 without a
                        // cached-configuration check and without a process list.
                        apply.applyThreshold(resourceid, 1373, use, Long.parseLong(dcTime));
                    }
                 }
                  if(p.getProperty("usedmb")!= null){
                    HostDataCollected currentResultSwapMb = new HostDataCollected();
                    currentResultSwapMb.setEntity("SwapMemUtilization");
                    currentResultSwapMb.setCategory("Memory Utilization-MB");
                    currentResultSwapMb.setResourceName(resourceName);
                    currentResultSwapMb.setComponentName(componentName);
                    currentResultSwapMb.setCollectionTime(Long.parseLong(dcTime));
                    long use = Long.parseLong(p.getProperty("usedmb"));
                    if( use < 0)
                    {
                        use=0;
                        currentResultSwapMb.setCurValue(use);
                        applnDataForEntity.add(currentResultSwapMb);
                    }
                    else
                    {
                        currentResultSwapMb.setCurValue(use);
                        applnDataForEntity.add(currentResultSwapMb);
                    }
                 }
               }
            }
            // Mac memory is read from the "PhysMem:" line. The "used" value goes into the shared
            // record object, whose entity was already set to PhysicalMemUtilization; if the line
            // is missing, nothing is added here.
            if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")){
               int memline = getLineNumber(output,"PhysMem:");
               Properties p = null;
               if(memline != -1){
                  p = getMacMemory((String)output.get(memline-1));
                  if(p.getProperty("used")!= null)
                  {
                    long use = Long.parseLong(p.getProperty("used"));
                    if( use < 0)
                    {
                        use=0;
                        currentResult.setCurValue(use);
                        applnDataForEntity.add(currentResult);
                    }
                    else
                    {
                        currentResult.setCurValue(use);
                        applnDataForEntity.add(currentResult);
                        // Same alert logic as FreeBSD, under attribute 1392.
                        HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+1392);
                        if (thresholdInfo != null)
                        {
                            if(checkAlert(resourceid,1392,use,thresholdInfo)){
                                Vector configuredprocesses=getConfiguredProcessForHost(resourceid+"");
                                if(configuredprocesses.size()>0){
                                    apply.applyThreshold(resourceid, 1392, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,processvector,true));
                                }
                                else
                                    apply.applyThreshold(resourceid, 1392, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,null,false));
                            }
                            else
                                apply.applyThreshold(resourceid, 1392, use, Long.parseLong(dcTime));
                        }
                    }
                 }
                 // The MB figure always goes into a separate record so the percentage record above
                 // is not overwritten.
                 if(p.getProperty("usedmb")!= null){
                   HostDataCollected currentResultTemp = new HostDataCollected();
                   currentResultTemp.setEntity("PhysicalMemUtilization");
                   currentResultTemp.setCategory("Memory Utilization-MB");
                   currentResultTemp.setResourceName(resourceName);
                   currentResultTemp.setComponentName(componentName);
                   currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                   long use = Long.parseLong(p.getProperty("usedmb"));
                   if( use < 0)
                   {
                       use=0;
                       currentResultTemp.setCurValue(use);
                       applnDataForEntity.add(currentResultTemp);
                   }
                   else
                   {
                       currentResultTemp.setCurValue(use);
                       applnDataForEntity.add(currentResultTemp);
                   }
                }
              }
            }

            // HP-TRU64 physical memory comes from the "Memory:" line. The percentage goes to
            // attribute 1472 unconditionally when non-negative, and the MB figure gets its own
            // record with no threshold.
            if(resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")){
               int memline = getLineNumber(output,"Memory:");
               Properties p = null;
               if(memline != -1){
                  p = getTru64Memory((String)output.get(memline-1));
                  if(p.getProperty("used")!= null)
                  {
                    long use = Long.parseLong(p.getProperty("used"));
                    if( use < 0)
                    {
                        use=0;
                        currentResult.setCurValue(use);
                        applnDataForEntity.add(currentResult);
                    }
                    else
                    {
                        currentResult.setCurValue(use);
                        applnDataForEntity.add(currentResult);
                        apply.applyThreshold(resourceid, 1472, use, Long.parseLong(dcTime));
                    }
                 }
                 if(p.getProperty("usedmb")!= null){
                   HostDataCollected currentResultTemp = new HostDataCollected();
                   currentResultTemp.setEntity("PhysicalMemUtilization");
                   currentResultTemp.setCategory("Memory Utilization-MB");
                   currentResultTemp.setResourceName(resourceName);
                   currentResultTemp.setComponentName(componentName);
                   currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                   long use = Long.parseLong(p.getProperty("usedmb"));
                   if( use < 0)
                   {
                       use=0;
                       currentResultTemp.setCurValue(use);
                       applnDataForEntity.add(currentResultTemp);
                   }
                   else
                   {
                       currentResultTemp.setCurValue(use);
                       applnDataForEntity.add(currentResultTemp);
                   }
                }
              }
            }

            // The page-size and memory strings here are working copies; for HP-UX the lasting
            // values are the ones put into hpuxMemory, which outlives this call.
            boolean skipSetCurValueForMemory = false;
            String freeMemory = "";
            String pageSize = "";
            String pageSizeKc = "";
            String pagesizetop = "";
            String availMemory = "";
            // Set only by the HP-UX memory computation; -1 means it has not run.
            long memUsedPercent=-1L,memUsedMB=-1L;
            // Each parse entry first gets a line and column suited to the resource type and
            // entity, then its text is read, normalised and stored in exprTable under the entry's
            // name.
            for(int i=0;i<entityobj.getParseListCount();i++)
            {
                String name=entityobj.getName(i);
                int lineNumber = -1;
                int tokenNumber=entityobj.getToken(i);
                // Reset on every entry; the three memory entities handled earlier set it again and
                // read nothing in this loop.
                skipSetCurValueForMemory = false;
                if(resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")){
                  skipSetCurValueForMemory = true;
                }   
                else if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")){
                  skipSetCurValueForMemory = true;
                }
                else if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")){
                  skipSetCurValueForMemory = true;
                }
                else if(entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("Linux"))
                {
                    // Linux CPU: the header line containing "id" gives the column of this field
                    // name, and the value is read three lines below that header.
                    lineNumber = getLineNumber1(output, "id");
                    tokenNumber = getColumnForParsing( lineNumber, name, output);
                    lineNumber = lineNumber + 3;
                }
                else if(entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("AIX"))
                {
                    // AIX CPU uses the same three-line offset, anchored on the "sy id" header.
                    lineNumber = getLineNumber1(output, "sy id");
                    tokenNumber = getColumnForParsing( lineNumber, name, output);
                    lineNumber = lineNumber + 3;
                }
                else if(entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("FreeBSD"))
                {
                    // FreeBSD CPU takes its column from the line after the "cpu" header and reads
                    // the value four lines after that header.
                    lineNumber = getLineNumber1(output, "cpu");
                    tokenNumber = getColumnForParsing( lineNumber+1, name, output);
                    lineNumber = lineNumber + 4;
                }
                else if(entityobj.getCategory().equals("CPU Utilization") && resourceType.equals("Mac OS") )
                {
                   // Mac CPU splits the "CPU usage:" line on commas; the column found for the name
                   // is reduced by one before use.
                   lineNumber = getLineNumber1(output, "CPU usage:");
                   lineNumber = lineNumber + 2;
                   tokenNumber = getColumnForParsing( lineNumber, name, output,",");
                   tokenNumber =tokenNumber - 1;
                }
                else if(resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("CPUUtilization"))
                {
                    // When "sy id" is missing, the line after a "cpu" header stands in as the
                    // header, and the value is still taken three lines below whichever header was
                    // found.
                    lineNumber = getLineNumber1(output, "sy id");
                    if (lineNumber == -1 ){
                        lineNumber = getLineNumber1( output, "cpu");
                        if (lineNumber != -1 )
                            lineNumber = lineNumber + 1;
                    }
                    tokenNumber = getColumnForParsing( lineNumber, name, output);
                    lineNumber = lineNumber + 3;
                }
                else if(resourceType.equals("AIX") && entityobj.getEntityId().equals("PhysicalMemUtilization"))
                {
                	// AIX physical memory reads "used" from the "in_use" line and every other name
                	// from the "memory" line, keeping the token configured for the entry.
                	if(name.equals("used"))
                		lineNumber = getLineNumber(output, "in_use");
                	else
                		lineNumber=getLineNumber(output, "memory");
                }
                else if(resourceType.equals("AIX") && entityobj.getEntityId().equals("SwapMemUtilization"))
                {
                   lineNumber = getLineNumber1(output, "pg space");
                }
                else if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization"))
                {
                   lineNumber=getLineNumber(output, "Memory:");
                }
                else if(resourceType.equals("Linux") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization")))
                {
                	// The newer Linux free layout is detected from the "buffers" text. In that
                	// layout token 7 is skipped, swap is two lines below the "shared" header
                	// instead of three below "buffers", and physical memory is always one line
                	// below "shared".
                	latestLinuxVersion = isLatestLinuxVersion(output, "buffers");
                        if(tokenNumber==7 && latestLinuxVersion){
                           AMLog.debug("Tokennumber 7 is available for latestLinuxVersion so skipping this token for the resource "+resourceName);
                           continue;
                        }
                	if(entityobj.getEntityId().equals("SwapMemUtilization"))
                	{
                		if(latestLinuxVersion){
                			lineNumber = getLineNumber1( output, "shared");
					                lineNumber = lineNumber + 2;
                		}else{
					                lineNumber = getLineNumber1( output, "buffers");
					                lineNumber = lineNumber + 3;
                		}
                	}	
                	else
                	{
                		lineNumber = getLineNumber1( output, "shared");
        			lineNumber = lineNumber+1;
                	}
                }
                else if(resourceType.equals("SUN") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization")) || entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
                {
                	// Each SUN name looks for its own anchor line. Free memory is read three lines
                	// below the "sy id" header when that header exists.
                	if(name.equals("total_swap") || name.equals("used_swap"))
                	{
                		lineNumber=getLineNumber1(output, "total:");	
                	}
                        if(name.equals("total"))
                	{
                		lineNumber=getLineNumber1(output, "Memory size:");	
                	}
                	if(name.equals("free"))
                	{
                		lineNumber=getLineNumber1(output, "sy id");
                		if(lineNumber != -1) lineNumber=lineNumber+3;
                	}
		   if(name.equals("ZFSCache"))
		   {
			lineNumber=getLineNumber1(output, "^size");	
		   }
                   // ZONEID finds both its line and its column by its own name.
                   if(name.equals("ZONEID")) {
                       lineNumber=getLineNumber1(output, name);
                       tokenNumber = getColumnForParsing(lineNumber,name,output);
                   }
                   // Zone memory reads the RSS column for the MB category and the MEMORY column
                   // otherwise, always on the line after the "ZONEID" header.
                   if(name.equals("zonememutil")) {
                       if (entityobj.getCategory().equals("Memory Utilization-MB")) {
                          lineNumber=getLineNumber1(output, "ZONEID");
                          tokenNumber = getColumnForParsing(lineNumber,"RSS",output);
                          lineNumber++;
                       }
                       else {
                          lineNumber=getLineNumber1(output, "ZONEID");
                          tokenNumber = getColumnForParsing(lineNumber,"MEMORY",output);                          
                          lineNumber++;                           
                       }
                   }
                    // When the anchor or column was not found, the configured line is used
                    // instead; the token keeps whatever value it had at this point.
                    if (lineNumber == -1 || tokenNumber == -1) {
                          lineNumber = entityobj.getLine(i);
                    }
                }
                 else if(((entityobj.getEntityId().equals("jobsPerMin")) || (entityobj.getEntityId().equals("jobsPer5Min")) || (entityobj.getEntityId().equals("jobsPer15Min"))) && (resourceType.equals("AIX") || resourceType.equals("SUN") || resourceType.equals("HP-UX") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")|| resourceType.equals("Linux")))
                 {
                   AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the entity id in entityobj values in jobs check is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"+ entityobj.getEntityId());
                        lineNumber=getLineNumber1(output, "average");
                        if(resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")) {
                            tokenNumber = getColumnForParsing(lineNumber, "averages:", output);
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"+ tokenNumber);

                        } else {
                            tokenNumber = getColumnForParsing(lineNumber, "average:", output);
                             AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"+ tokenNumber);

                        }
                        if(entityobj.getEntityId().equals("jobsPerMin")) {
                            tokenNumber++;
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobspermin is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"+ tokenNumber);

                        } else if(entityobj.getEntityId().equals("jobsPer5Min")) { //No I18N
                            tokenNumber=tokenNumber+2;
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper5min is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"+ tokenNumber);

                        } else if(entityobj.getEntityId().equals("jobsPer15Min")) {//No I18N
                            tokenNumber=tokenNumber+3;
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper15min is ================>" 
                                        + "For resourcename is ====>" 
                                        + resourceName + "=========>"+ tokenNumber);

                        }
                }
                 else if( entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") || entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime")
                     || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") || entityobj.getEntityId().equals("IntrsPerSec") || "StealTime".equals(entityobj.getEntityId())){
                    if(resourceType.startsWith("Windows") || resourceType.startsWith("windows")){
                         lineNumber = entityobj.getLine(i);
                         tokenNumber = entityobj.getToken(i);
                    }
                    else{
                         int matchingCount=1;
                         //for AIX, SUN, HP-UX and HP-TRU64 the system time column is matched twice
                         if((resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("SUN") || resourceType.indexOf("HP-UX") != -1 || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().equals("SystemTime"))
                             matchingCount=2;
                         lineNumber = getFieldLineNumber( output, name);
                         tokenNumber = getColumnForParsing( lineNumber, name, output,matchingCount);
                         lineNumber = lineNumber + 3;
                    }
                 }
                else if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeKc")))
                {
                      // HP-UX kernel page size comes from the "vps_pagesize" line at the
                      // configured token.
                      lineNumber=getLineNumber1(output, "vps_pagesize");
                      tokenNumber=entityobj.getToken(i);
                }
                else if(resourceType.equals("HP-UX") && (entityobj.getCategory().equals("Physical Memory") && entityobj.getEntityId().equals("Total Memory")))
                {
                    // HP-UX total memory is the token right after "Physical:" on the line holding
                    // it.
                    lineNumber=getLineNumber1(output, "Physical:");
                    tokenNumber=getColumnForParsing(lineNumber,"Physical:", output);
                    tokenNumber=tokenNumber+1;
                }
                else
                {
                    // Any entity not listed above uses the line and token fixed in its definition.
                    lineNumber = entityobj.getLine(i);
                    tokenNumber = entityobj.getToken(i);
                }

                // memory entities computed above take no value from this loop
                if(skipSetCurValueForMemory)
                {
                    continue;
                }

                String valueObtainedString=null;
                // Each HP-UX memory entity stores one piece in hpuxMemory. Since the caller keeps
                // that table across entities, the percentage below is produced by whichever call
                // first finds free memory, a total and a page size all present.
                if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("PhysicalMemUtilization") || entityobj.getEntityId().equals("Free Memory") || entityobj.getEntityId().equals("Page Size") || entityobj.getEntityId().equals("Total Memory") || (entityobj.getEntityId().equals("Page SizeKc")) || entityobj.getEntityId().equals("Page SizeTop")))
                {
                  AMLog.info("HOSTRESOURCES:"+"resourceName:::: "+resourceName+"  =====>Output Vector:::: "+output+"");
                      try
                      {
                        if( resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Free Memory"))
                        {
                          freeMemory = getValueForLineToken(lineNumber, tokenNumber, output);
                          AMLog.info("HOSTRESOURCES:"+"resourceName:::: "+resourceName+"  =====>free memory:::: "+freeMemory+"");
                          hpuxMemory.put("freeMemory", freeMemory);
                        }
                        if( resourceType.equals("HP-UX") && (entityobj.getCategory().equals("Physical Memory") && entityobj.getEntityId().equals("Total Memory")))
                        {
                          availMemory = getValueForLineToken(lineNumber, tokenNumber, output);
                          AMLog.info("HOSTRESOURCES:"+"resourceName:::: "+resourceName+"  =====>avail memory:::: "+availMemory+"");
                          hpuxMemory.put("availMemory", availMemory);
                        }
                        if( resourceType.equals("HP-UX") && (entityobj.getCategory().equals("Physical Memory 2") && entityobj.getEntityId().equals("Total Memory")))
                        {
                          availMemory = getValueForLineToken(lineNumber, tokenNumber, output);
                          AMLog.info("HOSTRESOURCES:"+"resourceName:::: "+resourceName+"  =====>avail memory 2:::: "+availMemory+"");
                          hpuxMemory.put("availMemory_2", availMemory);
                        }
                        if( resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page Size"))
                        {
                          pageSize = getValueForLineToken(lineNumber, tokenNumber, output);
                          AMLog.info("HOSTRESOURCES:"+"resourceName::::"+resourceName+"  =====>Page Size Output::::"+pageSize+"");
                          // A missing page size is stored as "-", which counts as present for the
                          // check below but fails to parse, so the next page-size source is used.
                          if(pageSize!=null)
                            hpuxMemory.put("pageSize", pageSize);
                          else
                              hpuxMemory.put("pageSize","-");

                        }
                        if( resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeKc")))
                        {
                          pageSizeKc = getValueForLineToken(lineNumber, tokenNumber, output);
                          AMLog.info("HOSTRESOURCES:"+"resourceName::::"+resourceName+"  =====>Page SizeKc Output::::"+pageSizeKc+"");
                          if(pageSizeKc!=null)
                            hpuxMemory.put("pageSizeKc", pageSizeKc);
                          else
                              hpuxMemory.put("pageSizeKc","-");
                        }
                        if( resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page SizeTop"))
                        {
                            // This entity's line is re-anchored on "System Page Size:" rather than
                            // the one chosen earlier.
                            lineNumber = getLineNumber1(output, "System Page Size:");
                            pagesizetop = getValueForLineToken(lineNumber, tokenNumber, output);
                            AMLog.info("HOSTRESOURCES:"+"resourceName::::"+resourceName+"  =====>System Page Size Output::::"+pagesizetop+"");

                            if(pagesizetop!=null)
                              hpuxMemory.put("pagesizetop", pagesizetop);
                            else
                                hpuxMemory.put("pagesizetop", "-");
                          
                        }
                      }
                      catch(Exception ex)
                      {
                        ex.printStackTrace();
                      }
                      AMLog.info("HOSTRESOURCES:"+"resourceName::::"+resourceName+"  =====>hpuxMemory::::"+hpuxMemory+"");
                      String s1 = (String) hpuxMemory.get("freeMemory");
                      String s2 = (String) hpuxMemory.get("availMemory");
                      String s3 = (String) hpuxMemory.get("availMemory_2");
                      // The total may come from either the "Physical Memory" or the "Physical
                      // Memory 2" category; free memory is always required.
                      boolean isValidMemoryDetails = (s1 != null && s1.length() > 0) && ((s2 != null && s2.length() > 0) || (s3 != null && s3.length() > 0));
                      boolean isValidPageSizeDetails = (hpuxMemory.get("pageSize") != null) || (hpuxMemory.get("pageSizeKc") != null) || (hpuxMemory.get("pagesizetop") != null);                    
                    if (resourceType.equals("HP-UX") && isValidMemoryDetails && isValidPageSizeDetails)
                    {
                        // Page size is tried from the "pagesizetop" entry first, cut at "K" so
                        // "4Kbytes" becomes 4, then "pageSize", then "pageSizeKc", and falls back
                        // to 4. A missing entry or a "-" placeholder makes that step throw and
                        // moves on to the next.
                        long pSize = 1;
                        try
                        {
                              String pstop=(String)hpuxMemory.get("pagesizetop");
                              if(pstop.indexOf("K") != -1 || pstop.indexOf("Kbytes") != -1 )
                              pstop=pstop.substring(0,pstop.indexOf("K"));
                              pSize = Long.parseLong(pstop);
                        }
                        catch(Exception nfe)
                        {
                            try
                            {
                                pSize=Long.parseLong((String)hpuxMemory.get("pageSize"));
                            }
                            catch (Exception nfe1)
                            {
                                try
                                {
                                    pSize = Long.parseLong((String) hpuxMemory.get("pageSizeKc"));
                                }
                                catch (Exception nfe2)
                                {
                                    pSize = 4;
                                }
                            }
                        }
                        AMLog.info("HOSTRESOURCES:"+"resourceName::::"+resourceName+"  =====>pSize::::"+pSize+"");
                        // Free and total are both brought to the same unit: free is pSize times
                        // (free/1024), total is total/1024. Example: pSize 4, free 262144 and
                        // total 8388608 give free 1024 and total 8192, so the percentage is
                        // 716800/8192 = 87 and the MB value is 7168.
                        long fMem = Long.parseLong((String) hpuxMemory.get("freeMemory"));
                        long free = pSize * (fMem / 1024);
                        String availStr = (String) hpuxMemory.get("availMemory");

                        // The second total is multiplied by 1024 so that the division below leaves
                        // it as read. If it cannot be parsed, the empty string makes the next
                        // parse throw into the outer catch.
                        if (availStr == null || availStr.trim().length() == 0) {
                            availStr = (String) hpuxMemory.get("availMemory_2");
                            try {
                                long l = Long.parseLong(availStr) * 1024;
                                availStr = String.valueOf(l);
                            } catch (Exception ex) {
                                availStr = "";
                            }
                        }
                        long avail = Long.parseLong(availStr);
                        avail = avail / 1024;
                        // A total of zero throws ArithmeticException here, which also ends in the
                        // outer catch.
                        memUsedPercent = ((avail-free)*100)/avail;
                        memUsedMB = avail-free;
                        currentResult.setEntity("PhysicalMemUtilization");
                        currentResult.setCategory("Memory Utilization");
                        // A zero or negative percentage is stored as 0 with no threshold. A
                        // positive one is capped at 100 and sent to attribute 1452, which is why
                        // that attribute is excluded from the general alert logic at the end.
                        if( memUsedPercent <= 0)
                        {
                            memUsedPercent=0;
                            currentResult.setCurValue(memUsedPercent);                 
                            applnDataForEntity.add(currentResult);
                        }
                        else
                        {
                            if(memUsedPercent>100){
                                memUsedPercent=100;
                            }
                            currentResult.setCurValue(memUsedPercent);
                            applnDataForEntity.add(currentResult);
                            apply.applyThreshold(resourceid, 1452, memUsedPercent, Long.parseLong(dcTime));
                        } 
                        HostDataCollected currentResultTemp = new HostDataCollected();
                        currentResultTemp.setEntity("PhysicalMemUtilization");
                        currentResultTemp.setCategory("Memory Utilization-MB");
                        currentResultTemp.setResourceName(resourceName);
                        currentResultTemp.setComponentName(componentName);
                        currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                        if( memUsedMB <= 0)
                        {
                            memUsedMB=0;
                            currentResultTemp.setCurValue(memUsedMB);                 
                            applnDataForEntity.add(currentResultTemp);
                        }
                        else
                        {
                            currentResultTemp.setCurValue(memUsedMB);
                            applnDataForEntity.add(currentResultTemp);
                        }
                        // Returning here skips the remaining parse entries and the general
                        // threshold code, so both HP-UX records are emitted only once.
                        return applnDataForEntity;
                    }
                    // When the pieces are not all present yet, physical memory falls back to an
                    // ordinary read from the "Memory:" line.
                    if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization"))
                    {
                        lineNumber=getLineNumber(output, "Memory:");
                    }
                    valueObtainedString= getValueForLineToken(lineNumber, tokenNumber, output);

                }
                else
              	  {
                    valueObtainedString= getValueForLineToken(lineNumber, tokenNumber, output);
              	  }
                //round the ZFSCache value to a whole number
                if(name.equals("ZFSCache"))
                {
                    // "1234.6" becomes "1235"; text that is not a number, or a null value, becomes
                    // "0".
                    try{
                        double d = Double.parseDouble(valueObtainedString);
                        valueObtainedString=String.valueOf(Math.round(d));
                    }
                    catch(Exception ex)
                    {
                        valueObtainedString="0";
                    }
                }
                if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                    AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"\t Memory Util: "+valueObtainedString);
                }
                // Mac CPU values lose their "%" and are rounded, so "12.5%" becomes 13. Text that
                // still fails to parse is kept, and the later Long.parseLong rejects it.
                if((resourceType.equals("Mac OS") && entityobj.getCategory().equals("CPU Utilization")))
                {
                  int idx = valueObtainedString.indexOf("%");
                  if(idx!=-1)
                    valueObtainedString = valueObtainedString.substring(0,idx);
                  try{
                        float f = Float.parseFloat(valueObtainedString);
                        valueObtainedString=String.valueOf(Math.round(f));
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("HOST RESOURCE MONITOR: Exception occurred while parsing CPU Utilzation output: Resource Id: "+resourceid+"  Entity: "+entityobj.getEntityId()+"  valueObtainedString: "+valueObtainedString);
                    }
                }
                 // Linux interrupt rates are truncated at the first dot, so "1520.8" becomes 1520.
                 if((resourceType.equals("Linux") && entityobj.getEntityId().equals("IntrsPerSec")))
                 {
                      int idx = valueObtainedString.indexOf(".");
                      if(idx!=-1)
                         valueObtainedString = valueObtainedString.substring(0,idx);
                 }
                long value=-1;
                // Same two-step option processing as the multi-line path, except that failures
                // here are ignored silently.
                if(entityobj.doesOptionExist(name) && valueObtainedString != null)
                {
                    try
                    {
                      String igOption =entityobj.getParseOption(name,0);
                      if(igOption!=null)
                      {
                          valueObtainedString= parseOptionForString(name,valueObtainedString,0,igOption);
                      }
                      String exOption =entityobj.getParseOption(name,1);
                      if(exOption!=null)
                      {
                         valueObtainedString= parseOptionForString(name,valueObtainedString,1,exOption);
                      }
                    }
                    catch(Exception e)
                    {}
                }
                // A missing value ends the whole entity: whatever records were added earlier are
                // returned, but the main record is not.
                if(valueObtainedString == null)
                {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 O/P not compatible with configurations for host ")+resourceName+" :"+entityobj.getCategory()+"-"+entityobj.getEntityId(), null);
                    return applnDataForEntity;
                }
                else
                {
                    try
                    {
                        // Zone memory values ending in "%", "M", "G" or "K" are converted to whole
                        // numbers first; a value with no suffix is parsed as it stands.
                        if (name.equals("zonememutil")) {
                          if (valueObtainedString.endsWith("%")||valueObtainedString.endsWith("M")) {
                              valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length() - 1);
                              double d = Double.parseDouble(valueObtainedString);
                              valueObtainedString=String.valueOf(Math.round(d));                           
                          }
                          else if (valueObtainedString.endsWith("G")) {
                              valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length() - 1);
                              double d = Double.parseDouble(valueObtainedString);
                              // "G" is scaled before it is rounded, so "1.6G" gives 1638. "K" is
                              // rounded before it is scaled, so "800K" gives 801 / 1024 = 0 after
                              // integer division. A value ending in "%" or "M" is only rounded:
                              // "37.4%" gives 37.
                              valueObtainedString=String.valueOf(Math.round(d * 1024L));
                          }
                          else if (valueObtainedString.endsWith("K")) {
                              valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length() - 1);
                              double d = Double.parseDouble(valueObtainedString);
                              valueObtainedString=String.valueOf(Math.round(d) / 1024L);
                          }                      
                          
                        }                           
                        value=Long.parseLong(valueObtainedString);
                    }
                    catch(NumberFormatException nfe)
                    {
                       AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : IN THE  CATCH OF NUMBER FORMAT EXCEPTION ================>" 
                                        + "For resourcename is ====>");
                   
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 O/P not compatible with configurations for host ")+resourceName+" :"+entityobj.getCategory()+"-"+entityobj.getEntityId(), null);
                        return applnDataForEntity;
                    }
                    if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")){
                       AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  Memory Util [Long value]: "+value);
                    }
                    // The newer Linux layout stores Buffers under "BuffersAndCached" so that it
                    // matches the threshold expression once that is rewritten below.
                    if (latestLinuxVersion && name != null && name.equalsIgnoreCase("Buffers")) {
					  name = name.replace("Buffers", "BuffersAndCached");
				    }
                    exprTable.put(name,Long.toString(value));
                }
              }
               if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")){
                  AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  exprTable: "+exprTable);               
               }

                // Stays -1 when the entity has no threshold expression; it is then stored and
                // clamped to 0 just below.
                long result=-1;
                if((entityobj.getApplyThresholdOver()!=null))
                {
                    if(entityobj.getApplyThresholdOver()!="")
                    {
                        String applyThresholdOver = entityobj.getApplyThresholdOver();
                       // The three memory entities handled earlier leave the flag set from the
                       // last loop pass, so they stop here and are not added a second time.
                       if(skipSetCurValueForMemory) return applnDataForEntity;
                        // In the newer Linux layout, "Buffers + Cached" in the expression becomes
                        // the single stored BuffersAndCached value. Physical memory also passes
                        // through checkForSkipCalculation, which may replace the expression.
                        if(latestLinuxVersion){
                              if(applyThresholdOver.contains("Buffers + Cached")){
                                  applyThresholdOver = applyThresholdOver.replace("Buffers + Cached", "BuffersAndCached");
                              }
                              if("PhysicalMemUtilization".equals(entityobj.getEntityId())){
                                 applyThresholdOver = checkForSkipCalculation(applyThresholdOver, entityobj.getCategory(), resourceName); 
                              }
                          }
                        // An expression result of -1 ends the entity without adding the main
                        // record.
                        result=evaluateExpression(applyThresholdOver,exprTable);
                        if(result==-1)
                        {
                            return applnDataForEntity;
                         }
                    }
                }
                currentResult.setCurValue(result);
                // Negative results are recorded as 0, and 0 is also the value compared against
                // thresholds.
                if( result<0)
                {
                    result=0;
     		        currentResult.setCurValue(0);
                }
               // For AIX CPU, a non-negative value supplied by the caller replaces the one parsed
               // from the command output.
               if(resourceType.equalsIgnoreCase("AIX") && entityobj.getEntityId().equals("CPUUtilization")){
                     if(aixCpuUtilFromLpar > -1){
                         result = aixCpuUtilFromLpar;
                         currentResult.setCurValue(result);
                     }
             	}
                // Only CPU Utilization values are capped at 100, and RunQueue, BlockedProcess and
                // IntrsPerSec are left uncapped because they are counts or rates.
                if(!entityobj.getCategory().equals("Memory Utilization-MB") && (!entityobj.getCategory().equals("System Load")) && entityobj.getCategory().equals("CPU Utilization") && !entityobj.getEntityId().equals("RunQueue") && !entityobj.getEntityId().equals("BlockedProcess") && !entityobj.getEntityId().equals("IntrsPerSec") )
            	{
                    if(result>100)
                    {
            			result=100;
            			currentResult.setCurValue(100);
            		}

            	}
             // Availability values are always sent to the applier, with no cached-configuration
             // check.
             if(entityobj.getCategory().equals("Availability"))
             {
                apply.applyThreshold(resourceid, getAttributeId(entityobj.getEntityId(),resourceType), result, Long.parseLong(dcTime));
             }
                // The cache key is "resourceid_attributeId"; with no entry, CPU and memory values
                // are recorded but not passed on for alerting.
                int attributeId = getAttributeId(entityobj.getEntityId(),resourceType);
                HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attributeId);
            	// Only CPU and Memory Utilization go through the alert path. The MB category, the
            	// HP-UX attribute 1452 handled above, and WMI VirtualMemUtilization are left out.
            	if(!entityobj.getCategory().equals("Memory Utilization-MB") && thresholdInfo != null && (entityobj.getCategory().equals("CPU Utilization")||entityobj.getCategory().equals("Memory Utilization")) && !(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Memory Utilization") && attributeId==1452) && !("WMI".equalsIgnoreCase(mode) && "VirtualMemUtilization".equals(entityobj.getEntityId())))
                {
                    // When checkAlert returns true, the threshold call carries a process list. It
                    // is built from the caller's process vector if the host has configured
                    // processes, otherwise getProcess is called with null and a false flag.
                    if(checkAlert(resourceid,attributeId,result,thresholdInfo))
                    {
                       Vector configuredprocesses=getConfiguredProcessForHost(resourceid+"");
                       if(configuredprocesses.size()>0) {
                    	   Vector toreturn = new Vector();
                    	   // HP-UX and HP-TRU64 use the longer getProcess form, which also
                    	   // receives the resource type.
                    	   if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")){
                    		   apply.applyThreshold(resourceid, attributeId, result, Long.parseLong(dcTime),getProcess(resourceName, resourceid,parseVector(processVector, toreturn, resourceType, mode), true,true,resourceType,false));
                    	   }
                    	   else{
                    	          apply.applyThreshold(resourceid, attributeId, result, Long.parseLong(dcTime),getProcess(resourceName, resourceid,parseVector(processVector, toreturn, resourceType, mode), true));
                    	   }
                       }
                       else{
                    	   if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")){
                    		   apply.applyThreshold(resourceid, attributeId, result, Long.parseLong(dcTime),getProcess(resourceName, resourceid,null, false,true,resourceType,false));
                    	   }
                    	   else{
                               apply.applyThreshold(resourceid, attributeId, result, Long.parseLong(dcTime),getProcess(resourceName, resourceid, null ,false));
                    	   }
                       }
                    }
                    else
                    {
                        // A value that checkAlert does not flag is still passed to the applier,
                        // just without process details.
                        apply.applyThreshold(resourceid, attributeId, result, Long.parseLong(dcTime));
                    }
                }
                // The main record is added once, after every early return has been passed.
                applnDataForEntity.add(currentResult);
        }
        catch(Exception enEx)
        {
            ApplnLogManager.APPLNERR.fail(
                        ApplnMonitorUtil.getString("Exception while process the output ")+entityobj.getCategory()+ApplnMonitorUtil.getString(" and entity")+entityobj.getEntityId()+ApplnMonitorUtil.getString(" for resource ")+confProps.getProperty("resourceName"),
                    enEx);
            alreadyconfigured.remove(confProps.getProperty("resourceName"));
        }//try-catch ends
        return applnDataForEntity;
    }

}
