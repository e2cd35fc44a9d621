/*
 * Collects a host's configuration details from command outputs that were already gathered, and
 * sends them to the database in one batch. update reads the resource properties and then runs six
 * section builders in turn. Each builder gives the same output map to its own parser and writes
 * into one shared map from key to attribute map. System, OS and memory attributes all merge into
 * the single map stored under the resource id. Each processor, network adapter and printer gets
 * its own map, stored under its managed-object id as a string. Every builder catches its own
 * exceptions, so a failing section leaves the others in place before
 * DBUtil.insertConfigurationDetails writes the result with the collection time.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Relies on the inherited hyphen marker and on the attribute-name arrays sysAttrbs, osAttrbs,
 * procAttrbs, netInterAttrbs and prntAttrbs to key every stored value.
 */
public class HostConfInfoUpdate extends HostConfInfoGeneric {


    public HostConfInfoUpdate() {

    }

    public void update(Properties hostProps,HashMap cmdOutputs) {
        String resourceType = hostProps.getProperty("resourceType");
        String resourceName = hostProps.getProperty("resourceName");
        String resourceId = hostProps.getProperty("resourceId");
        String dcTime = hostProps.getProperty("dcTime");
        String mode = hostProps.getProperty("MODE");
        long colltime = 0l;
        // dcTime must parse as a long; if it is missing or not numeric, the stack trace is printed
        // and nothing is collected or written.
        try{
            colltime = Long.parseLong(dcTime);
        }catch(Exception ex){
            ex.printStackTrace();
            return;
        }

        AMLog.debug("Server Configuration Info: Resource Id: "+resourceId+"    command outputs: "+cmdOutputs);
        // With no command outputs there is nothing to parse, so the method returns without any
        // database call.
        if(cmdOutputs == null || cmdOutputs.size() == 0) return;
        HashMap<String, HashMap<String, String>> infosToDB = new HashMap<String, HashMap<String, String>>();
        // Order matters for the resource-id entry: the system builder creates it if absent and the
        // OS and memory builders add to it, so a later put with the same attribute name overwrites
        // an earlier one.
        getSystemInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
        getOSInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
        getProcInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
        getNetAdapInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
        getPrinterInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
        getMemInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
        DBUtil.insertConfigurationDetails(infosToDB, colltime);
    }

    /**
     * Makes one parser call per system attribute and stores each result in the sysAttrbs slot used
     * for it, from slot 0 for the host name through slot 7 for uptime.
     */
    public void getSystemInfo(String resourceType, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs,HashMap<String, HashMap<String, String>> infosToDB){
        try{
            HostConfSysInfoParser sysInfoParser = new HostConfSysInfoParser();
            String hostName = sysInfoParser.parseHostNameValue(resourceType,mode,cmdOutputs);
            String sysManu = sysInfoParser.parseSysManufacValue(resourceType,mode,cmdOutputs);
            String sysModel = sysInfoParser.parseSysModelValue(resourceType,mode,cmdOutputs);
            String domain = sysInfoParser.parseDomainValue(resourceType,mode,cmdOutputs);
            String biosVer = sysInfoParser.parseSysBiosVersion(resourceType,mode,cmdOutputs);
            String location = sysInfoParser.parseLocationValue(resourceType,mode,cmdOutputs);
            String contact = sysInfoParser.parseContactValue(resourceType,mode,cmdOutputs);
            String uptime = sysInfoParser.parseUptimeValue(resourceType,mode,cmdOutputs);
            // Reuses the map already stored for this resource id, or creates and registers one, so
            // entries from other builders are kept.
            HashMap<String, String> sysInfos = infosToDB.get(resourceId);
            if(sysInfos == null){
                sysInfos = new HashMap<String, String>();
                infosToDB.put(resourceId, sysInfos);
            }
            // A value equal to hyphen is not stored, so the map holds only attributes that had a
            // real value and the key is absent otherwise.
            if(!hostName.equals(hyphen)){
                sysInfos.put(sysAttrbs[0], hostName);
            }
            if(!sysManu.equals(hyphen)){
                sysInfos.put(sysAttrbs[1], sysManu);
            }
            if(!sysModel.equals(hyphen)){
                sysInfos.put(sysAttrbs[2], sysModel);
            }
            if(!domain.equals(hyphen)){
                sysInfos.put(sysAttrbs[3], domain);
            }
            if(!biosVer.equals(hyphen)){
                sysInfos.put(sysAttrbs[4], biosVer);
            }
            if(!location.equals(hyphen)){
                sysInfos.put(sysAttrbs[5], location);
            }
            if(!contact.equals(hyphen)){
                sysInfos.put(sysAttrbs[6], contact);
            }
            if(!uptime.equals(hyphen)){
                sysInfos.put(sysAttrbs[7], uptime);
            }
            AMLog.debug("Server Configuration Info: Resource Id: "+resourceId+"    System Info: "+sysInfos);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as getSystemInfo for nine OS attributes in osAttrbs slots 0 to 8, again
     * skipping hyphen values and merging into the resource-id map.
     */
    public void getOSInfo(String resourceType, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs,HashMap<String, HashMap<String, String>> infosToDB){
        try{
            HostConfOSInfoParser parser = new HostConfOSInfoParser();
            String osName = parser.parseOSNameValue(resourceType,mode,cmdOutputs);
            String osVer = parser.parseOSVerValue(resourceType,mode,cmdOutputs);
            String osRel = parser.parseOSRelValue(resourceType,mode,cmdOutputs);
            String osManu = parser.parseOSManuValue(resourceType,mode,cmdOutputs);
            String osInsDate = parser.parseOSInsDateValue(resourceType,mode,cmdOutputs);
            String regUser = parser.parseRegUserValue(resourceType,mode,cmdOutputs);
            String winDir = parser.parseWinDirValue(resourceType,mode,cmdOutputs);
            String osLang = parser.parseOsLangValue(resourceType,mode,cmdOutputs);
            String proID = parser.parseProIDValue(resourceType,mode,cmdOutputs);
            HashMap<String, String> osInfos = infosToDB.get(resourceId);
            if(osInfos == null){
                osInfos = new HashMap<String, String>();
                infosToDB.put(resourceId, osInfos);
            }
            if(!osName.equals(hyphen)){
                osInfos.put(osAttrbs[0], osName);
            }
            if(!osVer.equals(hyphen)){
                osInfos.put(osAttrbs[1], osVer);
            }
            if(!osRel.equals(hyphen)){
                osInfos.put(osAttrbs[2], osRel);
            }
            if(!osManu.equals(hyphen)){
                osInfos.put(osAttrbs[3], osManu);
            }
            if(!osInsDate.equals(hyphen)){
                osInfos.put(osAttrbs[4], osInsDate);
            }
            if(!regUser.equals(hyphen)){
                osInfos.put(osAttrbs[5], regUser);
            }
            if(!winDir.equals(hyphen)){
                osInfos.put(osAttrbs[6], winDir);
            }
            if(!osLang.equals(hyphen)){
                osInfos.put(osAttrbs[7], osLang);
            }
            if(!proID.equals(hyphen)){
                osInfos.put(osAttrbs[8], proID);
            }
            AMLog.debug("Server Configuration Info: Resource Id: "+resourceId+"    OS Info: "+osInfos);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Gives each parsed CPU a managed-object id and stores its attribute map under that id, after
     * first renaming numbered CPUs to a compact sequence.
     */
    public void getProcInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs,HashMap<String, HashMap<String, String>> infosToDB){
        try{
            HostConfProcInfoParser parser = new HostConfProcInfoParser();
            ArrayList<HashMap<String, String>> cpuInfos = parser.parseCPUInfo(resourceType,mode,cmdOutputs);
            // With no CPU rows the method returns before any managed-object lookup or delete call.
            if(cpuInfos == null || cpuInfos.size() == 0) return;
            int textdispIdx = -1;
            String moType = "HOST_CONF_PROC";
            ArrayList<String> displayOrder = getCpuDisplayId(cpuInfos);
            if(displayOrder != null && displayOrder.size() > 0){
                // Index of the marker that separates numbered names from text-named CPUs, or -1
                // when every CPU suffix was numeric.
                textdispIdx = displayOrder.indexOf("###TextDispStart###");
            }
            // The same list object is passed to getMOId for every CPU and then to deleteMODetails,
            // so these calls must stay in this order.
            ArrayList procMOIds = HostUtil.getMODetails(resourceName,moType);
            for(int i=0;i < cpuInfos.size(); i++){
                HashMap<String, String> hmap = cpuInfos.get(i);
                String moName = hmap.get(procAttrbs[0]);
                String displayName = null;
                if(displayOrder != null && displayOrder.size()>0){
                    int idx = displayOrder.indexOf(moName);
                    // Only names found in the numbered part of the display list are renamed, to
                    // CPU plus the separator plus their position. For example, suffixes 4 and 1
                    // give the list [CPU<sep>1, CPU<sep>4], so the CPU named CPU<sep>4 becomes
                    // CPU<sep>1. Text-named CPUs sit after the marker and keep their names. Names
                    // whose prefix is not CPU also keep theirs, because indexOf returns -1 for
                    // them.
                    if((textdispIdx == -1 || idx <= textdispIdx) && idx != -1){
                        displayName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+idx;
                    }
                }
                if(displayName != null){
                    // The new name replaces the one inside the stored map, but getMOId still
                    // receives the original moName together with displayName.
                    hmap.put(procAttrbs[0], displayName);
                }
                int moId = HostUtil.getMOId(resourceId,resourceName,moType,moName,procMOIds,displayName,false);
                // Keyed by the id as a string, so processor rows sit beside the resource-id entry
                // in the same map.
                infosToDB.put(moId+"", hmap);
            }
            HostUtil.deleteMODetails(resourceId,procMOIds);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as getProcInfo without renaming: each adapter, named by netInterAttrbs[0], is
     * resolved to a managed-object id and stored under it, and then the looked-up list goes to
     * deleteMODetails.
     */
    public void getNetAdapInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs,HashMap<String, HashMap<String, String>> infosToDB){
        try{
            HostConfNetAdapInfoParser parser = new HostConfNetAdapInfoParser();
            ArrayList<HashMap<String, String>> netInfos = parser.parseNetAdapInfo(resourceType,mode,cmdOutputs);
            AMLog.debug("Server Configuration Info: Resource Id: "+resourceId+"    Network Interface Info: "+netInfos);
            if(netInfos == null || netInfos.size() == 0) return;
            String moType = "HOST_CONF_NET";
            ArrayList netAdapMOIds = HostUtil.getMODetails(resourceName,moType);
            for(int i=0;i < netInfos.size(); i++){
                HashMap<String, String> hmap = netInfos.get(i);
                String moName = hmap.get(netInterAttrbs[0]);
                int moId = HostUtil.getMOId(resourceId,resourceName,moType,moName,netAdapMOIds,false);
                infosToDB.put(moId+"", hmap);
            }
            HostUtil.deleteMODetails(resourceId,netAdapMOIds);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Printer counterpart of getNetAdapInfo, keyed by the prntAttrbs[0] name and using the
     * HOST_CONF_PRNT type.
     */
    public void getPrinterInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs,HashMap<String, HashMap<String, String>> infosToDB){
        try{
            HostConfPrinterInfoParser parser = new HostConfPrinterInfoParser();
            ArrayList<HashMap<String, String>> prntInfos = parser.parsePrinterInfo(resourceType,mode,cmdOutputs);
            AMLog.debug("Server Configuration Info: Resource Id: "+resourceId+"    Printer Information: "+prntInfos);
            if(prntInfos == null || prntInfos.size() == 0) return;
            String moType = "HOST_CONF_PRNT";
            ArrayList printerMOIds = HostUtil.getMODetails(resourceName,moType);
            for(int i=0;i < prntInfos.size(); i++){
                HashMap<String, String> hmap = prntInfos.get(i);
                String moName = hmap.get(prntAttrbs[0]);
                int moId = HostUtil.getMOId(resourceId,resourceName,moType,moName,printerMOIds,false);
                infosToDB.put(moId+"", hmap);
            }
            HostUtil.deleteMODetails(resourceId,printerMOIds);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Merges the parsed memory values into the resource-id map, overwriting any attribute of the
     * same name already there.
     */
    public void getMemInfo(String resourceType, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs,HashMap<String, HashMap<String, String>> infosToDB){
        try{
            HostConfMemInfoParser memInfoParser = new HostConfMemInfoParser();
            HashMap<String, String> memOutputs = memInfoParser.parseMemInfo(resourceType,mode,cmdOutputs);
            AMLog.debug("Server Configuration Info: Resource Id: "+resourceId+"    Memory Information: "+memOutputs);
            HashMap<String, String> memInfos = infosToDB.get(resourceId);
            if(memInfos == null){
                memInfos = new HashMap<String, String>();
                infosToDB.put(resourceId, memInfos);
            }
            memInfos.putAll(memOutputs);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

     /**
      * Builds the CPU display order from the text after the last separator in each CONF_CPU_ID.
      * Numeric suffixes are sorted ascending and rebuilt as CPU, separator and number. If any
      * suffix was not numeric, the marker is appended, followed by those full ids in
      * case-insensitive order.
      */
     private static ArrayList<String> getCpuDisplayId(ArrayList<HashMap<String,String>> cpuInfos){
        TreeSet<Integer> sortedCoreCpuId = new TreeSet<Integer>();
        TreeSet<String> cpuWithText = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for(int i=0;i < cpuInfos.size(); i++){
            HashMap<String, String> hmap = cpuInfos.get(i);
            String cpuId = hmap.get("CONF_CPU_ID");
            String strId = cpuId.substring(cpuId.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1);
            try{
                // Duplicate numeric suffixes collapse in the TreeSet, so two CPUs with the same
                // number share one list position and one display name.
                int id = Integer.parseInt(strId);
                sortedCoreCpuId.add(new Integer(id));
            }catch(Exception ex){ cpuWithText.add(cpuId); }
        }
        ArrayList<String> returnList = new ArrayList<String>();
        Iterator<Integer> itr = sortedCoreCpuId.iterator();
        while(itr.hasNext()){
            String coreName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+itr.next();
            returnList.add(coreName);
        }
        if(cpuWithText.size() > 0){
            returnList.add("###TextDispStart###");
            returnList.addAll(cpuWithText);
        }
        sortedCoreCpuId = null;
        return returnList;
    }


}
