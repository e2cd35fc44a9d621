/*
 * Turns the text lines of one host command's output into HostDataCollected results for one
 * configured entity and feeds the numbers to AMThresholdApplier. An entity either parses every
 * line from a skip count onward, giving one result per line for disks, devices and page spaces, or
 * builds a single result whose line and column are found per operating system by searching the
 * output for header text. Values are read as strings, passed through the entity's parse options,
 * turned into longs, stored by name and combined through the entity's expressions. Disk, disk IO
 * and AIX page-space lines also register child resources under the host id. The static
 * alreadyconfigured table is shared by all instances, and the caller's hpuxMemory and disks
 * collections carry state between calls.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
    /**
     * Process list handed to getProcess when the FreeBSD or Mac OS memory threshold fires and the
     * host has configured processes; it is separate from the processVector parameter, which the
     * generic CPU and memory path passes through parseVector.
     */
    public Vector processvector = new Vector();
    /**
     * Keyed by resource name and static, so one table is seen by every instance. Within this
     * method it is only read, to decide whether a missing disk is inserted early, and cleared for
     * a resource when processing throws.
     */
    static Hashtable alreadyconfigured = new Hashtable();
    

    /**
     * Built once per instance from the IgnoreDisks system property; each entry is treated as a
     * case-insensitive prefix of a disk name, so in the Disk Utilization category a matching disk
     * gets no result, no child resource and no threshold.
     */
    ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));

    /**
     * Returns the results for one entity, possibly empty. Exceptions inside the main try are
     * logged and the results gathered so far are returned. Besides the returned vector, it reports
     * disk names through disks, stores HP-UX memory pieces in hpuxMemory and applies thresholds as
     * it goes, so one call can both return data and raise alerts.
     */
    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj,
    Vector output, Properties confProps, int id, Vector processVector, Hashtable hpuxMemory, ArrayList disks) {
        AMConnectionPool.getInstance();
        // One applier serves every threshold raised during this call.
        AMThresholdApplier apply = new AMThresholdApplier();

        // Id of the host itself; it keys the cached threshold lookups, receives the memory and CPU
        // thresholds and is the parent under which child disk, IO and page-space resources are
        // inserted.
        int resourceid = getresourceID(confProps.getProperty("resourceName"), confProps.getProperty("resourceType"));

        // Results for this entity; also returned, possibly partial, on every early exit.
        Vector applnDataForEntity = new Vector();
        // Process entities produce nothing here, so they return an empty vector before any
        // parsing.
        if(entityobj.getCategory().equals("Process")) {
            return applnDataForEntity;
        }

        // A failure anywhere below lands in the final catch, which logs the entity and removes the
        // resource from alreadyconfigured; results already added are still returned.
        try {
            String resourceName = confProps.getProperty("resourceName");
            String componentName = confProps.getProperty("componentName");
            // Parsed with Long.parseLong for every result; a non-numeric time throws into the
            // final catch.
            String dcTime = confProps.getProperty("dcTime");
            // Token of the parse node being read; reset from the entity configuration for each
            // node.
            int tokenNumber = 0;
            String resourceType = confProps.getProperty("resourceType");

            if(entityobj.getParseAll()) { //parse all token in the order of lines

            	AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : The entityobj.getParseAll() check inside " +
                        "is ================>For resourcename is ====>" + resourceName+"=========>");

                // One result per output line, starting after the configured skip count. The index
                // can also be advanced inside the value loop when getDiskValueFromCmd flags its
                // value with true, and that advance carries over, so the extra line is not visited
                // again as an entity of its own.
                for(int lineOfOutput = entityobj.getLinesToSkip(); lineOfOutput < output.size(); lineOfOutput++) {
                    HostDataCollected currentResultOneOfMany = new HostDataCollected();
                    // On HP-UX, SUN and HP-TRU64, disk entities read their name through
                    // getDiskValueFromCmd; every other case reads the name at the entity token
                    // with getStringAtToken.
                    if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) {
                        if(entityobj.getEntityId().indexOf("DiskUtil") != -1) {

                            int tokenLength = 0;
                            // Six is passed for HP-UX and HP-TRU64 and three for SUN as the last
                            // argument of getDiskValueFromCmd.
                            if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) {
                                tokenLength = 6;
                            } else {
                                tokenLength = 3;
                            }

                            String valueObtainedString = "",outputValue[] = null;
                            // The returned array holds the value in slot 0 and a flag in slot 1;
                            // when it is null the name stays empty and the entity becomes the
                            // entity id followed by a bare dash.
                            outputValue = getDiskValueFromCmd(entityobj.getEntityToken(), lineOfOutput, output, tokenLength);
                            if(outputValue != null) {
                                valueObtainedString = outputValue[0];
                            }

                            // The entity is the entity id, a dash and the name, for example
                            // DiskUtil-/home; later steps recover the name as everything after the
                            // first dash.
                            currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + valueObtainedString);

                        } else {
                            currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + getStringAtToken(entityobj.getEntityToken(), lineOfOutput, output));

                        }
                    } else {
                            // AIX LPAR entities produce a single result from getAIXCPUUtilization
                            // on the first line visited and return at once, with no threshold
                            // applied; a negative reading returns the empty vector.
                            if(resourceType.equals("AIX") && entityobj.getCategory().equals("LPAR")){
                                long valueObtainedString = getAIXCPUUtilization(output, componentName);
                                long use = 0;
                                if(valueObtainedString<0)
                                    return applnDataForEntity;
                                else {
                                currentResultOneOfMany.setEntity(entityobj.getEntityId());
                                use = valueObtainedString;
                                currentResultOneOfMany.setCurValue(use);
                               }
                               // The LPAR result carries the same category, names and collection
                               // time as the other results.
                               currentResultOneOfMany.setCategory(entityobj.getCategory());
                               currentResultOneOfMany.setResourceName(resourceName);
                               currentResultOneOfMany.setComponentName(componentName);
                               currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
                               applnDataForEntity.add(currentResultOneOfMany);
                               return applnDataForEntity;
                            }
                            currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + getStringAtToken(entityobj.getEntityToken(), lineOfOutput, output));

                    }

                    if(currentResultOneOfMany.getEntity() != null ) {
                        currentResultOneOfMany.setCategory(entityobj.getCategory());
                        currentResultOneOfMany.setResourceName(resourceName);
                        currentResultOneOfMany.setComponentName(componentName);
                        currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
                        // Fresh per line: maps each parse name to the string form of its long
                        // value so the store and threshold expressions can refer to the values by
                        // name.
                        Hashtable expressionTable = new Hashtable();
                        // Set when a value on this line cannot be turned into a long; the line's
                        // result is then dropped at the check after the store value is set.
                        boolean lineCorrepted = false;
                        for(int iterator = 0; iterator < entityobj.getParseListCount(); iterator++) {
                            String name = entityobj.getName(iterator);
                            tokenNumber = entityobj.getToken(iterator);

                            if(name.equals(entityobj.getEntityName())) {
                                continue; // the entity name itself is not a value to parse
                            }

                            // Starts empty for each node; every branch below replaces it with the
                            // value read from this line.
                            String valueObtainedString = "";

                            // Same platform split as for the entity name: HP-UX, SUN and HP-TRU64
                            // disk entities read values with getDiskValueFromCmd, all others with
                            // getStringAtToken at the configured token.
                            if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) {
                                if(entityobj.getEntityId().indexOf("DiskUtil") != -1) {

                                    int tokenLength = 0;
                                    if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) {
                                        tokenLength = 6;
                                    } else {
                                        tokenLength = 3;
                                    }

                                    String[] outputValue;
                                    outputValue = getDiskValueFromCmd(tokenNumber, lineOfOutput, output, tokenLength);
                                    if(outputValue != null) {
                                        valueObtainedString = outputValue[0];
                                        // A true flag moves the line index forward by one; later
                                        // tokens of this result and the outer loop both continue
                                        // from the new line.
                                        if(outputValue[1].equals("true"))
                                            lineOfOutput++;
                                    }

                                } else {
                                    valueObtainedString = getStringAtToken(tokenNumber, lineOfOutput, output);
                                }
                            } else {
                                valueObtainedString = getStringAtToken(tokenNumber, lineOfOutput, output);
                            }
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : The valueObtainedString check inside " +
                                    "disk is ================>For resourcename is ====>" + resourceName+"=========>" + valueObtainedString);

                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : The entityobj.doesOptionExist(name) check inside " +
                                    "disk is ================>For resourcename is ====>" + resourceName+"=========>"+entityobj.doesOptionExist(name)+"  and the name is checked is====>"+name);

                            // Parse option 0 is applied first, then option 1 on its result; a
                            // failure in either is printed and the value keeps whatever it held at
                            // that point.
                            if((entityobj.doesOptionExist(name)) && valueObtainedString != null) {
                                try {
                                    String igOption = entityobj.getParseOption(name, 0);
                                    if(igOption != null)
                                        valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igOption);
                                    String exOption = entityobj.getParseOption(name, 1);
                                    if(exOption != null)
                                        valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exOption);
                                } catch (Exception e11) {
                                    e11.printStackTrace();
                                }
                            }

                            // -1 marks a value that was never parsed.
                            long value = -1;
                            if(valueObtainedString != null) {
                                try {
                                    // Whole numbers parse directly. A decimal is truncated at the
                                    // dot, so 12.7 becomes 12, and text with no dot flags the
                                    // line. In both flagged cases the loop goes on and stores -1
                                    // for the name, but the line is dropped later.
                                    value = Long.parseLong(valueObtainedString);
                                } catch (NumberFormatException nfe) {
                                    int indexOfDot = valueObtainedString.indexOf(".");
                                    if(indexOfDot != -1) {
                                        valueObtainedString = valueObtainedString.substring(0, indexOfDot);
                                        try {
                                            value = Long.parseLong(valueObtainedString);
                                        } catch(Exception ex){
                                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName+"=========>" + "Got incorrect values for entity while formatting decimal value=========>" + entityobj.getEntityId()+"=========>"+ valueObtainedString);
                                            lineCorrepted = true;
                                        }
                                    } else {
                                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName+"=========>" + "Got incorrect values for entity while formatting =========>" + entityobj.getEntityId()+"=========>"+ valueObtainedString);
                                        lineCorrepted = true;
                                    }
                                } catch(Exception eee) {
                                    eee.printStackTrace();
                                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR O/P not compatible with configurations for host ") +
                                    resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                                    lineCorrepted = true;
                                    break;

                                }
                            }
                            else {
                                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Unable to parse O/P according to configurations for host ") +
                                resourceName + " :" + entityobj.getCategory()+ "-" + entityobj.getEntityId() + ApplnMonitorUtil.getString(". VALUE NULL. Line =") + output.elementAt(lineOfOutput) + "==", null);
                                lineCorrepted = true;
                                break ;
                            }
                            // Stored as text, for example 42 or -1, keyed by the node name.
                            expressionTable.put(name, Long.toString(value));
                        }
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the expression values is ================>For resourcename is ====>" + resourceName+"=========>"+evaluateExpression(entityobj.getStoreValue(), expressionTable));
                        // The reported value comes from the store expression unless a threshold
                        // expression later replaces it.
                        currentResultOneOfMany.setCurValue(evaluateExpression(entityobj.getStoreValue(), expressionTable));
                        long thresholdValue;
                        // The current value is already set, but a flagged line is skipped before
                        // it is added.
                        if(lineCorrepted) {
                            continue;
                        }
                        // With no threshold expression the threshold value is -1; a threshold
                        // expression that evaluates to -1 drops the line.
                        if(entityobj.getApplyThresholdOver() == null || entityobj.getApplyThresholdOver() == "") {
                            thresholdValue = -1;
                        }
                        else {
                            // The threshold expression combines the parsed values by name.
                            thresholdValue = evaluateExpression(entityobj.getApplyThresholdOver(), expressionTable);
                            if(thresholdValue == -1) {
                                continue;
                            }
                        }
                        // When a threshold expression is present its result replaces the stored
                        // value, so the reported value and the value checked against thresholds
                        // match.
                        if(thresholdValue != -1) {
                            currentResultOneOfMany.setCurValue(thresholdValue);
                        }

                        //configure the disk monitors if not present and apply the disk thresholds
                        if(entityobj.getCategory().equals("Disk Utilization")) {
                            // Recovers the disk name from the entity, for example DiskUtil-/home
                            // gives /home.
                            String diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
                            String disk;
                            boolean ignore_disk=false;
                            // An ignore entry /mnt matches /MNT/backup, since both sides are
                            // upper-cased before the prefix test; the continue skips the child
                            // resource, the disks list, the threshold and the result.
                            for(int i=0;i<ignoreDisks.size();i++)
                            {
                                disk =(String)ignoreDisks.get(i);
                                if(diskName.toUpperCase().startsWith(disk.toUpperCase()))
                                {
                                    AMLog.debug(" AppManager: Disk data for " + diskName + "disk is ignored for " + resourceName);
                                    ignore_disk=true;
                                    break;
                                }
                            }
                            if(ignore_disk)
                                continue;
                            // Looks up the disk's own resource id, named
                            // resource:DiskUtilization-disk under the host id; a negative id means
                            // it does not exist yet.
                            int diskid = HostUtil.getResourceId(resourceid, confProps.getProperty("resourceName")+":DiskUtilization-"+diskName, "Disk");
                            // Resources not yet in alreadyconfigured also log the entity here and
                            // insert a disk whose id is negative.
                            if(!alreadyconfigured.containsKey(confProps.getProperty("resourceName")))
                            {
                                AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the entity in currentResultOneOfMany values is ================>For resourcename is ====>" + resourceName+"=========>"+currentResultOneOfMany.getEntity());
                                if(diskid < 0)
                                    insertAMMO(confProps.getProperty("resourceName")+":DiskUtilization-"+diskName, resourceid);
                            }
                            // Every disk that is not ignored is reported to the caller, whether or
                            // not it already existed.
                            disks.add("DiskUtilization-"+diskName);
                            // A disk still without an id is inserted and its id is read back with
                            // getresourceID so the threshold below targets the disk.
                            if(diskid < 0)
                            {
                                insertAMMO(confProps.getProperty("resourceName")+":DiskUtilization-"+diskName, resourceid);
                                diskid = getresourceID(confProps.getProperty("resourceName")+":DiskUtilization-"+diskName, "Disk");
                            }
                            // Negative threshold values, including the -1 used when no threshold
                            // expression is set, become 0 in both the threshold and the reported
                            // value.
                            if(thresholdValue < 0){
                                currentResultOneOfMany.setCurValue(0);
                                thresholdValue = 0;
                            }
                            // Percentages for DiskUtil and FreeDiskUtil are capped, so 104 is
                            // reported and checked as 100.
                            if((entityobj.getEntityId().equals("DiskUtil") || entityobj.getEntityId().equals("FreeDiskUtil"))
                            && (thresholdValue > 100)){
                                currentResultOneOfMany.setCurValue(100);
                                thresholdValue = 100;
                            }
                            // The attribute id depends on both the entity id and the platform.
                            int attributeId = getAttributeId(entityobj.getEntityId(), resourceType);
                            // Disk thresholds are applied to the disk's id, not the host's.
                            apply.applyThreshold(diskid, attributeId, thresholdValue, Long.parseLong(dcTime));
                        }
                        else if(entityobj.getCategory().startsWith("Disk IO Stats")){
                            String device = currentResultOneOfMany.getEntity();
                            insertAMMO(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory()+"-"+device.substring(device.indexOf("-")+1), resourceid);
                            getresourceID(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory()+"-"+device.substring(device.indexOf("-")+1), "Disk IO Stats");
                        }
                        else
                        {
                            // Only AIX page-space categories register a child here, named the same
                            // way as disk IO devices; other categories add their result with no
                            // child and no threshold.
                            if(resourceType.equalsIgnoreCase("AIX") && entityobj.getCategory().startsWith("Page Space"))
                            {
                                String pageName = currentResultOneOfMany.getEntity();
                                AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the expression values is ================>For resourcename is ====>" + resourceName+"=========>"+"inside page space "+" pageName====>"+pageName);
                                insertAMMO(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory()+"-"+pageName.substring(pageName.indexOf("-")+1), resourceid);
                                AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the expression values is ================>For resourcename is ====>" + resourceName+"=========>"+"inside page space "+" after insert id====>"+"confprops"+" is =======>"+confProps);
                                getresourceID(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory()+"-"+pageName.substring(pageName.indexOf("-")+1), "Page Space");
                            }
                        }

                        // Only lines that passed parsing, the threshold expression and the ignore
                        // list reach this add.
                        applnDataForEntity.add(currentResultOneOfMany);

                    } else {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No entity(Element) present at token ")+entityobj.getToken(entityobj.getEntityToken())+ ApplnMonitorUtil.getString(" for ") + entityobj.getCategory() + ApplnMonitorUtil.getString(". O/P =")+lineOfOutput, null);
                    }
                }
                // Parse-all entities always leave here or earlier, so the single-result code below
                // never runs for them.
                return applnDataForEntity;
            }

            // Single mode builds one base result; the platform memory blocks below may also add
            // separate results for percentage and MB figures.
            HostDataCollected currentResult = new HostDataCollected();
            // Mac OS and FreeBSD name their memory entity Memory, but the result is reported as
            // PhysicalMemUtilization.
            if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory"))
            {
            	currentResult.setEntity("PhysicalMemUtilization");
            }
            else if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory"))
            {
            	currentResult.setEntity("PhysicalMemUtilization");
            }
            else
            {
            	currentResult.setEntity(entityobj.getEntityId());
            }
            currentResult.setCategory(entityobj.getCategory());
            currentResult.setResourceName(resourceName);
            currentResult.setComponentName(componentName);
            currentResult.setCollectionTime(Long.parseLong(dcTime));
            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the entity id in entityobj values is ================>For resourcename is ====>" + resourceName+"=========>"+entityobj.getEntityId());
            // Solaris zone memory is parsed from the vector returned by getSolarisZonesOutput,
            // which replaces the output for all later lookups in this call.
            if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                output = getSolarisZonesOutput(output);
            }
            Hashtable exprTable = new Hashtable();
            // FreeBSD memory is read from summary lines rather than by token. The line numbers are
            // used as output.get(line-1), so getLineNumber gives one-based positions, with -1 when
            // the text is absent.
            if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")){
                // Located up front: the swap line is used later whichever memory parser ran.
                int memline = getLineNumber(output,"Mem:");
                int swapline = getLineNumber(output,"Swap:");
                Properties p = null;
                try{
                      // A Mem: line is parsed with getFreeBSDMemory; failing that, a Memory: line
                      // with getOpenBSDMemory. An exception is printed and leaves p null, so no
                      // memory result is made.
                      if(getLineNumber(output,"Mem:") != -1)
                      {
                          memline = getLineNumber(output,"Mem:");
                
                          p = getFreeBSDMemory((String)output.get(memline-1));
                      }
                      else if(getLineNumber(output,"Memory:") != -1)
                      {
                          memline = getLineNumber(output,"Memory:");
                
                          p = getOpenBSDMemory((String)output.get(memline-1));
                      }
                      else if(getLineNumber(output,"Mem:") == -1 && getLineNumber(output,"Swap:") == -1)
                      {
                          swapline = getLineNumber(output,"Memory:");
                        
                      }
                } catch (Exception ex) { ex.printStackTrace(); }

                // p holds named figures: used becomes a Memory Utilization result and usedmb a
                // Memory Utilization-MB result; a missing name just skips that result.
                if(p!=null ){
                      if (p.getProperty("used") != null) {
                          HostDataCollected currentResultPhy = new HostDataCollected();
                          currentResultPhy.setEntity("PhysicalMemUtilization");
                          currentResultPhy.setCategory("Memory Utilization");
                          currentResultPhy.setResourceName(resourceName);
                          currentResultPhy.setComponentName(componentName);
                          currentResultPhy.setCollectionTime(Long.parseLong(dcTime));

                          // A used figure that is not a whole number throws into the final catch.
                          long use = Long.parseLong(p.getProperty("used"));
                          // A negative reading is reported as 0 without a threshold check.
                          if (use < 0) {
                              use = 0;
                              currentResultPhy.setCurValue(use);
                              applnDataForEntity.add(currentResultPhy);
                          } else {
                              currentResultPhy.setCurValue(use);
                              applnDataForEntity.add(currentResultPhy);
                              
                              // Threshold settings are cached per resource and attribute, keyed as
                              // id_attribute, for example 10001_1372. Without settings no
                              // threshold is applied; with settings, checkAlert decides whether
                              // getProcess output goes with the threshold, built from
                              // processvector when the host has configured processes.
                              HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+1372);
                            if(thresholdInfo != null)
                            {
                                if(checkAlert(resourceid,1372,use,thresholdInfo))
                                {
                                    // Queried with the host id as text; only the count is used
                                    // here.
                                    Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
                                     if(configuredprocesses.size() > 0)
                                     apply.applyThreshold(resourceid, 1372, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,processvector, true));
                                         else
                                     apply.applyThreshold(resourceid, 1372, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,null, false));
                                }
                                else
                                    apply.applyThreshold(resourceid, 1372, use, Long.parseLong(dcTime));
                            }
                          }
                      }
                      // The MB figure is only reported, never checked against a threshold.
                      if (p.getProperty("usedmb") != null) {
                          HostDataCollected currentResultPhyMb = new HostDataCollected();
                          currentResultPhyMb.setEntity("PhysicalMemUtilization");
                          currentResultPhyMb.setCategory("Memory Utilization-MB");
                          currentResultPhyMb.setResourceName(resourceName);
                          currentResultPhyMb.setComponentName(componentName);
                          currentResultPhyMb.setCollectionTime(Long.parseLong(dcTime));
                          long use = Long.parseLong(p.getProperty("usedmb"));
                          if (use < 0) {
                              use = 0;
                              currentResultPhyMb.setCurValue(use);
                              applnDataForEntity.add(currentResultPhyMb);
                          } else {
                              currentResultPhyMb.setCurValue(use);
                              applnDataForEntity.add(currentResultPhyMb);
                          }
                      }
                }  // freebsd mem ends here

                // Swap comes from the Swap: line found at the start of this block; a non-negative
                // used figure is applied to attribute 1373 directly, without the cached-settings
                // check used for physical memory.
                if(swapline != -1){
                      p = getFreeBSDSwap((String)output.get(swapline-1));

                      if (p.getProperty("used") != null) {
                          HostDataCollected currentResultSwap = new HostDataCollected();
                          currentResultSwap.setEntity("SwapMemUtilization");
                          currentResultSwap.setCategory("Memory Utilization");
                          currentResultSwap.setResourceName(resourceName);
                          currentResultSwap.setComponentName(componentName);
                          currentResultSwap.setCollectionTime(Long.parseLong(dcTime));

                          long use = Long.parseLong(p.getProperty("used"));
                          if (use < 0) {
                              use = 0;
                              currentResultSwap.setCurValue(use);
                              applnDataForEntity.add(currentResultSwap);
                          } else {
                              currentResultSwap.setCurValue(use);
                              applnDataForEntity.add(currentResultSwap);
                              apply.applyThreshold(resourceid, 1373, use, Long.parseLong(dcTime));
                          }
                      }
                      if (p.getProperty("usedmb") != null) {
                          HostDataCollected currentResultSwapMb = new HostDataCollected();
                          currentResultSwapMb.setEntity("SwapMemUtilization");
                          currentResultSwapMb.setCategory("Memory Utilization-MB");
                          currentResultSwapMb.setResourceName(resourceName);
                          currentResultSwapMb.setComponentName(componentName);
                          currentResultSwapMb.setCollectionTime(Long.parseLong(dcTime));
                          long use = Long.parseLong(p.getProperty("usedmb"));
                          if (use < 0) {
                              use = 0;
                              currentResultSwapMb.setCurValue(use);
                              applnDataForEntity.add(currentResultSwapMb);
                          } else {
                              currentResultSwapMb.setCurValue(use);
                              applnDataForEntity.add(currentResultSwapMb);
                          }
                      }
                } // swap memory ends here

          }
            // Mac OS memory is read from the PhysMem: line with getMacMemory; the used figure goes
            // on the base result and follows the same cached-settings and process logic as
            // FreeBSD, with attribute 1392.
            if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")){
                
                int memline = getLineNumber(output,"PhysMem:");
                if(memline != -1)
               {
					  Properties p = getMacMemory((String)output.get(memline-1));
                      if (p.getProperty("used") != null) {
                          long use = Long.parseLong(p.getProperty("used"));
                          if (use < 0) {
                              use = 0;
                              currentResult.setCurValue(use);
                              applnDataForEntity.add(currentResult);
                          } else {
                              currentResult.setCurValue(use);
                              applnDataForEntity.add(currentResult);
							HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+1392);
							if(thresholdInfo != null)
							{
							  if(checkAlert(resourceid,1392,use,thresholdInfo))
							  {
								Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
								if(configuredprocesses.size() > 0)
									apply.applyThreshold(resourceid, 1392, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,processvector, true));
								else
									apply.applyThreshold(resourceid, 1392, use, Long.parseLong(dcTime), getProcess(resourceName,resourceid,null, false));
							  }
							  else{
							    apply.applyThreshold(resourceid, 1392, use, Long.parseLong(dcTime));
							  }
							}
                          }
                      }
                      if (p.getProperty("usedmb") != null) {
                          HostDataCollected currentResultTemp = new HostDataCollected();
                          currentResultTemp.setEntity("PhysicalMemUtilization");
                          currentResultTemp.setCategory("Memory Utilization-MB");
                          currentResultTemp.setResourceName(resourceName);
                          currentResultTemp.setComponentName(componentName);
                          currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                          // Reported under Memory Utilization-MB without a threshold.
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

            // HP-TRU64 memory comes from the Memory: line via getTru64Memory; a non-negative used
            // figure goes on the base result and is applied to attribute 1472 directly.
            if(resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")){

                int memline = getLineNumber(output,"Memory:");
                if(memline != -1)
               {
					  Properties p = getTru64Memory((String)output.get(memline-1));
                      if (p.getProperty("used") != null) {
                          long use = Long.parseLong(p.getProperty("used"));
                          if (use < 0) {
                              use = 0;
                              currentResult.setCurValue(use);
                              applnDataForEntity.add(currentResult);
                          } else {
                              currentResult.setCurValue(use);
                              applnDataForEntity.add(currentResult);
							apply.applyThreshold(resourceid, 1472, use, Long.parseLong(dcTime));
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

            // True for the three platform memory entities handled above; for them the parse loop
            // reads nothing, and the method returns before evaluating a threshold expression if
            // one is configured.
            boolean skipSetCurValueForMemory = false;
            String freeMemory = "";
            String pageSize = "";
	        String pageSizeKc = "";
	        String pagesizetop = "";
            String availMemory = "";
            // Both start at -1 and are only filled by the HP-UX memory calculation.
            long memUsedPercent = -1;
            long memUsedMB = -1;
            //Loops thru all the nodes to be parsed within a entity.
            for(int iterator = 0; iterator < entityobj.getParseListCount(); iterator++) {
                String name = entityobj.getName(iterator);
                tokenNumber = entityobj.getToken(iterator);
                // -1 until a platform rule or the configured line sets it.
                int lineNumber = -1;

                String valueObtainedString = null;
                skipSetCurValueForMemory = false;

                if(resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                    skipSetCurValueForMemory = true;
                } else if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) {
                    skipSetCurValueForMemory = true;
                } else if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
                    skipSetCurValueForMemory = true;
                }
                else {
                    // Linux CPU: the header line containing id gives the column of this field, and
                    // the value is read three lines further down.
                    if(entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("Linux")) {
                        lineNumber = getLineNumber1(output, "id");
                        tokenNumber = getColumnForParsing(lineNumber, name, output);
                        lineNumber = lineNumber + 3;
                    } else if(entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("AIX")) {
                        lineNumber = getLineNumber1(output, "sy id");
                        tokenNumber = getColumnForParsing(lineNumber, name, output);
                        lineNumber = lineNumber + 3;
                    } else if(entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("FreeBSD")) {
                        lineNumber = getLineNumber1(output, "cpu");
                        tokenNumber = getColumnForParsing(lineNumber + 1, name, output);
                        lineNumber = lineNumber + 4;
                    } else if(entityobj.getCategory().equals("CPU Utilization") && resourceType.equals("Mac OS")) {
                        lineNumber = getLineNumber1(output, "CPU usage:");
                        lineNumber=lineNumber+2;
                        tokenNumber = getColumnForParsing(lineNumber, name, output,",");
			tokenNumber=tokenNumber-1;
                    } else if(resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("CPUUtilization")) {
                        lineNumber = getLineNumber1(output, "sy id");
                        tokenNumber = getColumnForParsing(lineNumber, name, output);
                        lineNumber = lineNumber + 3;
                    } else if(resourceType.equals("AIX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                        lineNumber = getLineNumber(output, "memory");
                    } else if(resourceType.equals("AIX") && entityobj.getEntityId().equals("SwapMemUtilization")) {
                        // AIX swap is taken from the line containing pg space, with the configured
                        // token.
                        lineNumber = getLineNumber1(output, "pg space");
                    } else if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("PhysicalMemUtilization")) ) {
                        lineNumber = getLineNumber(output, "Memory:");
                    } else if(resourceType.equals("Linux") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization")) ) {
                        if(entityobj.getEntityId().equals("SwapMemUtilization")) {
                            lineNumber = getLineNumber1(output, "shared");
                            lineNumber = lineNumber + 3;
                        } else {
                            lineNumber = getLineNumber1(output, "shared");
                            lineNumber=lineNumber+1;
                        }
                    } else if((resourceType.equals("SUN") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization"))) || entityobj.getEntityId().equals("ZonesPhysicalMemUtil") ) {
                        // curValue and maxValue are read from the total: line, one column before
                        // the column of used, for curValue or of available for maxValue.
                        if(name.equals("curValue") || name.equals("maxValue")) {
                            lineNumber = getLineNumber1(output, "total:");
                            try {
                                if(name.equals("maxValue"))
                                    tokenNumber = getColumnForParsing(lineNumber, "available", output) - 1;
                                else
                                    tokenNumber = getColumnForParsing(lineNumber, "used,", output) - 1;
                            } catch(Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Other names set their own line: total from Memory size:, free three
                        // lines under sy id, ZFSCache from the line found for ^size and ZONEID
                        // from its own header and column.
                        if(name.equals("total")) {
                            lineNumber = getLineNumber1(output, "Memory size:");
                        }
                        if(name.equals("free")) {
                            lineNumber = getLineNumber1(output, "sy id");
                            lineNumber = lineNumber + 3;
                        }if(name.equals("ZFSCache")){
                            lineNumber = getLineNumber1(output, "^size");

                        }if(name.equals("ZONEID")){
                            lineNumber = getLineNumber1(output, name);
                            tokenNumber = getColumnForParsing(lineNumber, name, output);
                        }if(name.equals("zonememutil")) {
                        	if(entityobj.getCategory().equals("Memory Utilization-MB"))
                        	{
                        		lineNumber = getLineNumber1(output, "ZONEID");
								tokenNumber = getColumnForParsing(lineNumber, "RSS", output);
								lineNumber=lineNumber+1;
							}
							else
							{
								lineNumber = getLineNumber1(output, "ZONEID");
								tokenNumber = getColumnForParsing(lineNumber, "MEMORY", output);
								lineNumber=lineNumber+1;
							}	
                        }
                        // If the search fails the configured line is used instead; the token is
                        // not reset, so it may still be -1.
                        if(lineNumber == -1 || tokenNumber == -1) {
                            lineNumber = entityobj.getLine(iterator);
                        }
                    	} else if((entityobj.getEntityId().equals("jobsPerMin") || entityobj.getEntityId().equals("jobsPer5Min") ||entityobj.getEntityId().equals("jobsPer15Min")) && (resourceType.equals("AIX") || resourceType.equals("SUN") || resourceType.equals("HP-UX")||resourceType.equals("FreeBSD")|| resourceType.equals("Mac OS")||resourceType.equals("Linux")) ) {
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the entity id in entityobj values in jobs check is ================>For resourcename is ====>" + resourceName+"=========>"+entityobj.getEntityId());
                        lineNumber = getLineNumber1(output, "average");
                        if(resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")){
                        tokenNumber = getColumnForParsing(lineNumber, "averages:", output);
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>For resourcename is ====>" + resourceName+"=========>"+tokenNumber);

                        }
                        else
                        {

                        tokenNumber = getColumnForParsing(lineNumber, "average:", output);
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>For resourcename is ====>" + resourceName+"=========>"+tokenNumber);

                        }
                        if(entityobj.getEntityId().equals("jobsPerMin")){
                          tokenNumber+=1;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobspermin is ================>For resourcename is ====>" + resourceName+"=========>"+tokenNumber);

                        }
                        else if(entityobj.getEntityId().equals("jobsPer5Min")){
                          tokenNumber+=2;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper5min is ================>For resourcename is ====>" + resourceName+"=========>"+tokenNumber);

                        }
                        else if(entityobj.getEntityId().equals("jobsPer15Min")){
                           tokenNumber+=3;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper15min is ================>For resourcename is ====>" + resourceName+"=========>"+tokenNumber);
                        }


                    } else if((entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") || entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime")|| entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess")|| entityobj.getEntityId().equals("IntrsPerSec")) ) {
                        // Windows keeps the configured line and token for these CPU time and queue
                        // entities.
                        if(resourceType.startsWith("Windows") || resourceType.startsWith("windows")){
                            lineNumber = entityobj.getLine(iterator);
                            tokenNumber = entityobj.getToken(iterator);
                        }
                        else
                        {
                         // To parse for SystemTime Iteration has to happen two times.
                            int matchingCount = 1;
                            if((resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("SUN") || resourceType.indexOf("HP-UX") != -1) && entityobj.getEntityId().equals("SystemTime")) {
                                matchingCount = 2;
                            }
                            // Other platforms find the header holding the field name;
                            // matchingCount picks which occurrence of the name fixes the column,
                            // the second one only for SystemTime on AIX, SUN and HP-UX.
                            lineNumber = getFieldLineNumber(output, name);
                            tokenNumber = getColumnForParsing(lineNumber, name, output, matchingCount);
                            // the value is three lines below the field header line
                            lineNumber = lineNumber + 3;
                        }
                    } else {
                        lineNumber = entityobj.getLine(iterator);
                        tokenNumber = entityobj.getToken(iterator);
                    }

                    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : INSIDE IFLOOP=========Entity object to find  is=======>For resourcename is ====>" + resourceName+"  =====>" + entityobj.getEntityId());
                    // HP-UX memory arrives as separate entities, each storing one piece in the
                    // caller's hpuxMemory map under freeMemory, pageSize, availMemory, pageSizeKc
                    // or pagesizetop; the map must therefore outlive a single call.
                    if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("PhysicalMemUtilization") || entityobj.getEntityId().equals("Free Memory") || entityobj.getEntityId().equals("Page Size") || entityobj.getEntityId().equals("Total Memory") || entityobj.getEntityId().equals("Page SizeKc") || entityobj.getEntityId().equals("Page SizeTop"))) {
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : INSIDE IFLOOP=========Entity object to find  is=======>For resourcename is ====>" + resourceName+"  =====>" + entityobj.getEntityId());
                        try {
                            if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Free Memory")) {
                                // Each piece is stored only by the entity that carries it, so the
                                // map fills across several calls.
                                freeMemory = getValueForLineToken(lineNumber, tokenNumber, output);
                                hpuxMemory.put("freeMemory", freeMemory);
                            }
                            if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page Size")) {
                                pageSize = getValueForLineToken(lineNumber, tokenNumber, output);
                                hpuxMemory.put("pageSize", pageSize);
                            }
                            if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Total Memory")) {
                                availMemory = getValueForLineToken(lineNumber, tokenNumber, output);
                                hpuxMemory.put("availMemory", availMemory);

                            }
                            if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page SizeKc")) {
                                pageSizeKc = getValueForLineToken(lineNumber, tokenNumber, output);
                                if(pageSizeKc != null)
                                   hpuxMemory.put("pageSizeKc", pageSizeKc);
                            }
                           if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page SizeTop")) {
			                      AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : INSIDE pagesizetop=========output to find the line number is=======>For resourcename is ====>" + resourceName+"  =====>" + output);
			  	                  // Page SizeTop ignores its configured line and uses the System
			  	                  // Page Size: line; when the returned line is not positive a dash
			  	                  // is stored, which fails to parse later and falls back to
			  	                  // pageSize.
			  	                  lineNumber = getLineNumber1(output, "System Page Size:");
			                      AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : INSIDE pagesizetop=========lineNumber is=======>For resourcename is ====>" + resourceName+"  =====>" + lineNumber);
				                   if(lineNumber > 0)
				                   {
				                   // Read with the configured token from that line.
				                   pagesizetop = getValueForLineToken(lineNumber, tokenNumber, output);
				                   AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : INSIDE pagesizetop after toekn parsing is================>For resourcename is ====>" + resourceName+"  =====>" + pagesizetop);
                                   if( pagesizetop!= null)
                                       hpuxMemory.put("pagesizetop",pagesizetop);
                                   }
				                   else
				                   {
				                   	   hpuxMemory.put("pagesizetop","-");
				                   }
                                  AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : INSIDE pagesizetop================>For resourcename is ====>" + resourceName+"  =====>" + pagesizetop);
			                        
                            }
                        } catch(Exception ex) {ex.printStackTrace(); }
                        // Once the map holds four or more pieces the percentage is computed. A
                        // required piece that is still missing makes Long.parseLong throw, which
                        // the final catch handles.
                        if(resourceType.equals("HP-UX") && hpuxMemory.size() >= 4) {
                        // Page size is taken from pagesizetop with its K suffix cut off, so 4K
                        // gives 4; if that fails, from pageSize, and then from pageSizeKc.
                        long pSize = 1;
                        try
                        {
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pagesizetop in hashatable is================>For resourcename is ====>" + resourceName+"  =====>" + (String)hpuxMemory.get("pagesizetop"));
                        String pstop = (String)hpuxMemory.get("pagesizetop");
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pagesizetop in pstop is================>For resourcename is ====>" + resourceName+"  =====>" + pstop);
                        if(pstop.indexOf("K") != -1 || pstop.indexOf("Kbytes") != -1)
                        {        
                        	// Everything from the first K onward is removed, so 8Kbytes gives 8.
                        	pstop= pstop.substring(0,pstop.indexOf("K"));
                        	AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pagesizetop in pstop is================>For resourcename is ====>" + resourceName+"  =====>" + pstop);
                        }
                        pSize = Long.parseLong(pstop);
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pagesizetop in pSize is================>For resourcename is ====>" + resourceName+"  =====>" + pSize);
                         }
                         catch(Exception nfe)
                         {
                         AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pagesizetop in pSize is CATCH EXCEPTION ================>For resourcename is ====>" + resourceName+"  =====>" + pSize);
                         try
                         {
                         AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pageSize  in hashatable is================>For resourcename is ====>" + resourceName+"  =====>" + (String)hpuxMemory.get("pageSize"));
                         pSize = Long.parseLong((String)hpuxMemory.get("pageSize"));
                         }catch(Exception nfe1) {
                         AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : THE pageSizeKc= in hashatable ===============>For resourcename is ====>" + resourceName+"  =====>" + (String)hpuxMemory.get("pageSizeKc"));
                         // If pageSizeKc is also missing or not numeric, the parse throws out of
                         // this block into the final catch.
                         pSize = Long.parseLong((String)hpuxMemory.get("pageSizeKc"));
                         }
                         }
                         AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : After pSize=== in hashatable ============>For resourcename is ====>" + resourceName+"  =====>" + pSize);
                         long fMem = Long.parseLong((String) hpuxMemory.get("freeMemory"));
                         AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : freememory is fMem===============>For resourcename is ====>" + resourceName+"  =====>" + fMem);
                            // Worked example: page size 4, free 262144 and total 4194304 give free
                            // = 4 * 256 = 1024 and avail = 4096, so the percentage is (3072 * 100)
                            // / 4096 = 75 and the MB figure 3072. Free is divided by 1024 before
                            // the multiply, and an avail under 1024 becomes 0 and makes the
                            // percentage division throw.
                            long free = pSize  * (fMem / 1024);
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : free is free===============>For resourcename is ====>" + resourceName+"  =====>" + free);
                            long avail = Long.parseLong((String) hpuxMemory.get("availMemory"));
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : avail is avail===============>For resourcename is ====>" + resourceName+"  =====>" + avail);
                            avail = avail / 1024;
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : avail after calc is ===============>For resourcename is ====>" + resourceName+"  =====>" + avail);
                            memUsedPercent = ((avail - free) * 100) / avail;
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : memUsedPercent is ===============>For resourcename is ====>" + resourceName+"  =====>" + memUsedPercent);
                            memUsedMB = avail - free;
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : memUsedMB is free===============>For resourcename is ====>" + resourceName+"  =====>" + memUsedMB);

                            // The base result is renamed and recategorised so the percentage is
                            // reported as physical memory utilization.
                            currentResult.setEntity("PhysicalMemUtilization");
                            currentResult.setCategory("Memory Utilization");
                            // A percentage of 0 or less is reported as 0 with no threshold; above
                            // 100 it is capped before attribute 1452 is applied.
                            if(memUsedPercent <= 0) {
                                memUsedPercent = 0;
                                currentResult.setCurValue(memUsedPercent);
                                applnDataForEntity.add(currentResult);
                            } else {
                                if(memUsedPercent > 100) {
                                    memUsedPercent = 100;
                                }
                                currentResult.setCurValue(memUsedPercent);
                                applnDataForEntity.add(currentResult);
                                apply.applyThreshold(resourceid, 1452, memUsedPercent, Long.parseLong(dcTime));
                            }
                            // A second result carries the used figure under the MB category; it
                            // gets no threshold.
                            HostDataCollected currentResultTemp = new HostDataCollected();
                            currentResultTemp.setEntity("PhysicalMemUtilization");
                            currentResultTemp.setCategory("Memory Utilization-MB");
                            currentResultTemp.setResourceName(resourceName);
                            currentResultTemp.setComponentName(componentName);
                            currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                            AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : currentResultTemp is ===============>For resourcename is ====>" + resourceName+"  =====>" + currentResultTemp);
                            if(memUsedMB <= 0) {
                                memUsedMB = 0;
                                currentResultTemp.setCurValue(memUsedMB);
                                applnDataForEntity.add(currentResultTemp);
                            } else {
                                currentResultTemp.setCurValue(memUsedMB);
                                applnDataForEntity.add(currentResultTemp);
                            }
                            // HP-UX memory returns here with both results once computed.
                            return applnDataForEntity;
                        } else {

                            // Before the map is complete, the HP-UX physical memory value is read
                            // from the Memory: line.
                            if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                                lineNumber = getLineNumber(output, "Memory:");
                            }
                            valueObtainedString = getValueForLineToken(lineNumber, tokenNumber, output);
                        }
                    } else {

                        // Every other entity reads the value at the line and token chosen above.
                        valueObtainedString = getValueForLineToken(lineNumber, tokenNumber, output);
                    }

                    // the ZFS cache size may be fractional; round it
                    if(name.equals("ZFSCache"))
                    {
                   	 // An unparsable or null value becomes 0 here.
                   	 try
                     {
                     double d = Double.parseDouble(valueObtainedString);
                     valueObtainedString = String.valueOf(Math.round(d));
                     }
                     catch(Exception ex)
                     {
                   	 valueObtainedString = "0";
                     }
                    }
                    if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                        AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"\t Memory Util: "+valueObtainedString);
                    }
                    // Mac OS CPU values are cut at the percent sign and rounded, so 12.5% gives
                    // 13; a value that still fails to parse is logged, left as is and then fails
                    // the long parse below.
                    if(resourceType.equals("Mac OS") && entityobj.getCategory().equals("CPU Utilization")){
 			int idx = valueObtainedString.indexOf("%");
			if(idx != -1)
			{
				valueObtainedString = valueObtainedString.substring(0,idx);
			}
			try
                     {
				 float f = Float.parseFloat(valueObtainedString);
				valueObtainedString=String.valueOf(Math.round(f));
                     }
                     catch(Exception e)
                     {
						AMLog.debug("HOST RESOURCE MONITOR: Exception occurred while parsing CPU Utilzation output: Resource Id: "
                                            +resourceid+ "  Entity: "+entityobj.getEntityId()+ "  valueObtainedString: "+valueObtainedString);
                     }
					}

					// drop the fractional part of the Linux interrupt rate
					if(resourceType.equals("Linux") && entityobj.getEntityId().equals("IntrsPerSec")){
						// For example 1234.9 becomes 1234.
						int idx = valueObtainedString.indexOf(".");
						if(idx != -1)
							valueObtainedString = valueObtainedString.substring(0,idx);
					}

                    long value = -1;

                    // Same option order as in per-line mode, but failures here are ignored
                    // silently.
                    if((entityobj.doesOptionExist(name)) && valueObtainedString != null) {
                        try {
                            String igOption = entityobj.getParseOption(name, 0);
                            if(igOption != null)
                                valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igOption);
                            String exOption = entityobj.getParseOption(name, 1);
                            if(exOption != null)
                                valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exOption);
                        } catch (Exception exc) {
                        }
                    }

                    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the valueObtainedString is ================>For resourcename is ====>" + resourceName+"=========>"+valueObtainedString);
                    if(valueObtainedString != null) {
                        try {
                            if(name.equals("zonememutil")) {
                            	// A value with no unit suffix goes straight to Long.parseLong.
                            	if(valueObtainedString.endsWith("%") || valueObtainedString.endsWith("M")) {
                            		valueObtainedString = valueObtainedString.substring(0, (valueObtainedString.length() - 1));

                            		double d = Double.parseDouble(valueObtainedString);
                            		valueObtainedString = String.valueOf(Math.round(d));
                            	} else if(valueObtainedString.endsWith("G")) {
                            		valueObtainedString = valueObtainedString.substring(0, (valueObtainedString.length() - 1));

                            		double d = Double.parseDouble(valueObtainedString);
                            		// Zone memory units are normalised to the unsuffixed figure.
                            		// "%" and "M" are only stripped and rounded. "G" is scaled
                            		// before rounding, so "1.6G" gives 1638 and "1.4G"
                            		// gives 1434. "K" is rounded and then integer-divided, so
                            		// "1536K" gives 1.
                            		valueObtainedString = String.valueOf(Math.round(d*1024));
                            	} else if (valueObtainedString.endsWith("K")) {
                            		valueObtainedString = valueObtainedString.substring(0, (valueObtainedString.length() - 1));

                            		double d = Double.parseDouble(valueObtainedString);
                            		// The K value is rounded before the integer division, so
                            		// anything that rounds below 1024 gives 0.
                            		valueObtainedString = String.valueOf(Math.round(d)/1024);
                            	}
                            }
                            value = Long.parseLong(valueObtainedString);
                        } catch(NumberFormatException nfe) {
                               AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : IN THE  CATCH OF NUMBER FORMAT EXCEPTION ================>For resourcename is ====>" );

                               ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 O/P not compatible with configurations for host ") +
                               resourceName + " :" + entityobj.getCategory()+ "-" + entityobj.getEntityId(), null);

                               return applnDataForEntity;
                        }

                        if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                            AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  Memory Util [Long value]: "+value);
                        }
                        // Keyed by parse name for the threshold expression below.
                        exprTable.put(name, Long.toString(value));
                    } else {
                        // A null value ends the call with an error logged.
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 O/P not compatible with configurations for host ") +
                        resourceName + " :" + entityobj.getCategory()+ "-" + entityobj.getEntityId(), null);
                        return applnDataForEntity;
                    }
                }
            }
            if(entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  exprTable: "+exprTable);
            }
            long thresholdValue;
            // Single mode never evaluates the store expression; the reported value is the
            // threshold expression's result.
            if(entityobj.getApplyThresholdOver() == null ||
                entityobj.getApplyThresholdOver() == "") {
                thresholdValue = -1;
            } else {
                if(skipSetCurValueForMemory) {
                    return applnDataForEntity;
                }
                // Evaluated over exprTable, the values parsed in the loop.
                thresholdValue = evaluateExpression(entityobj.getApplyThresholdOver(), exprTable);
                // -1 from the expression ends the call without adding the base result.
                if(thresholdValue == -1) {
                    return applnDataForEntity;
                }
            }
            // With no threshold expression the -1 set above reaches this point and is reported as
            // 0.
            currentResult.setCurValue(thresholdValue);
            if(thresholdValue < 0) {
                thresholdValue = 0;
                currentResult.setCurValue(0);
            } else if(!(entityobj.getCategory().equals("Memory Utilization-MB")) && !(entityobj.getCategory().equals("System Load")) && entityobj.getCategory().equals("CPU Utilization")
                && !entityobj.getEntityId().equals("RunQueue") && !entityobj.getEntityId().equals("BlockedProcess") && !entityobj.getEntityId().equals("IntrsPerSec")  && thresholdValue > 100) {
                thresholdValue = 100; // CPU values are capped at 100
                currentResult.setCurValue(100);
            }
            //generate alerts if resource has availability
            if(entityobj.getCategory().equals("Availability")) {
                apply.applyThreshold(resourceid, getAttributeId(entityobj.getEntityId(), resourceType), thresholdValue, Long.parseLong(dcTime));
            }

            // For CPU Utilization and Memory Utilization with cached threshold settings,
            // checkAlert decides whether getProcess output goes with the threshold; other
            // categories get none from this block, nor do these two when no settings are cached.
            int attributeId = getAttributeId(entityobj.getEntityId(), resourceType);
            HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attributeId);
            if(!entityobj.getCategory().equals("Memory Utilization-MB") && (thresholdInfo != null) && (entityobj.getCategory().equals("CPU Utilization") || entityobj.getCategory().equals("Memory Utilization"))){
            if(checkAlert(resourceid,attributeId,thresholdValue,thresholdInfo))
            {
                Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
                if(configuredprocesses.size() > 0){
                // The configured process vector goes through parseVector with a new vector before
                // reaching getProcess.
                Vector toreturn = new Vector();
                apply.applyThreshold(resourceid, attributeId, thresholdValue, Long.parseLong(dcTime),getProcess(resourceName,resourceid,parseVector(processVector,toreturn), true));
                }
                else
                apply.applyThreshold(resourceid, attributeId, thresholdValue, Long.parseLong(dcTime),getProcess(resourceName,resourceid,null, false));
            }
            else
            {
                // When checkAlert returns false the threshold is applied without process data.
                apply.applyThreshold(resourceid, attributeId, thresholdValue, Long.parseLong(dcTime));
            }
            }

            // The base result is added last, after its thresholds are applied.
            applnDataForEntity.add(currentResult);

        } catch(Exception enEx) {
            // Logs the failure with category, entity and resource name, then drops the resource
            // from alreadyconfigured, so the next disk pass for it takes the early insert branch
            // again.
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while process the output ")+entityobj.getCategory() +
            ApplnMonitorUtil.getString(" and entity") + entityobj.getEntityId() + ApplnMonitorUtil.getString(" for resource ") + confProps.getProperty("resourceName"), enEx);
            alreadyconfigured.remove(confProps.getProperty("resourceName"));
        }

        // Normal end of single mode and the exit after the final catch; returns whatever was
        // added.
        return applnDataForEntity;
    }

}
