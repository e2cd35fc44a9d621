/*
 * Turns command outputs gathered from one monitored host into configuration rows and passes them,
 * with the collection time, to DBUtil.insertHostConfigurationDetails. update parses the collection
 * time and then runs each section method in a fixed order against one shared map. Host-wide
 * attributes (system, OS, memory, firmware, page space, AIX volume group and AIX processor data)
 * merge into one inner map keyed by the resource id. Each non-AIX processor, network adapter,
 * printer, physical volume and logical volume gets its own map, keyed by the id HostUtil.getMOId
 * returns. Each section catches its own exceptions, so one failing parser leaves the other
 * sections and the final insert unaffected.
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
 * The attribute key arrays (sysAttrbs, osAttrbs, procAttrbs, netInterAttrbs, prntAttrbs and the
 * two volume arrays) and the hyphen placeholder come from HostConfInfoGeneric; their positions
 * decide which key each parsed value is stored under.
 */
public class HostConfInfoUpdate extends HostConfInfoGeneric {

  /**
   * cmdOutputs is a raw map here, but the public section methods it is handed to declare it as
   * mapping each key to a Vector of output lines.
   */
  public void update(Properties hostProps, HashMap cmdOutputs) {       
    String resourceType = hostProps.getProperty("resourceType");
    String resourceName = hostProps.getProperty("resourceName");
    String resourceId = hostProps.getProperty("resourceId");
    String dcTime = hostProps.getProperty("dcTime");
    String mode = hostProps.getProperty("MODE");
    // Every row in one pass is stored with this single collection time.
    long colltime = 0L;
    try {
       // A missing or non-numeric dcTime throws here, so the method returns before logging or
       // parsing anything and nothing is written.
       colltime = Long.parseLong(dcTime);
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return; 
    }
    AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    command outputs: "+cmdOutputs); 

    // No outputs means nothing to parse, so the database call is skipped entirely rather than run
    // with an empty map.
    if(cmdOutputs == null || cmdOutputs.size() == 0) {
      return; 
    }    
    // Outer key is either the resource id (host-wide attributes) or a managed-object id as a
    // string (one row per component); inner map is attribute name to value.
    HashMap<String, HashMap<String, String>> infosToDB = new HashMap<String, HashMap<String, String>>();

    // Order matters: the host-wide sections all write into the same inner map, so a key set by a
    // later section (for example getMemInfo's putAll) replaces an equal key set by an earlier one.
    getSystemInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
    getOSInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
    getProcInfo(resourceType, resourceName,resourceId, mode, cmdOutputs, infosToDB);
    getNetAdapInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
    getPrinterInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
    getMemInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
    getFirmwareInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
    getPageSpaceInfo(resourceType,resourceId,mode,cmdOutputs,infosToDB);
    getVolumeGroupInfo(resourceType,resourceId,mode,cmdOutputs,infosToDB);
    getPhysicalVolumeGroupInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
    getLogicalVolumeGroupInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
    // Runs even if some sections threw, writing whatever the other sections added.
    DBUtil.insertHostConfigurationDetails(infosToDB, colltime);
  }
  
  private void getVolumeGroupInfo(String resourceType, String resourceId, String mode,
      HashMap cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    // Only AIX hosts get volume group data; for other types this method adds nothing, not even an
    // empty map.
    try { 
      if ("AIX".equalsIgnoreCase(resourceType)) {
        HostConfSysInfoParser volumeGroupInfoParser = new HostConfSysInfoParser();
        HashMap<String, String> volumeGroupInfos = infosToDB.get(resourceId);
        if(volumeGroupInfos == null) {
          volumeGroupInfos = new HashMap<String, String>();
          infosToDB.put(resourceId, volumeGroupInfos);
        }
        // The parser fills volumeGroupInfos in place, so its results land directly in the shared
        // host-wide map.
        volumeGroupInfoParser.parseAIXVolumeGroupInfo(resourceType, mode, cmdOutputs, volumeGroupInfos);
        AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    volume group Info: "+volumeGroupInfos);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void getPageSpaceInfo(String resourceType, String resourceId, String mode,
      HashMap cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    // Unlike getVolumeGroupInfo, the host-wide map is created for every resource type, and only
    // AIX hosts get page space values added to it.
    try {
      HostConfSysInfoParser pagespaceInfoParser = new HostConfSysInfoParser();
      HashMap<String, String> pagespaceInfos = infosToDB.get(resourceId);
      if(pagespaceInfos == null) {
        pagespaceInfos = new HashMap<String, String>();
        infosToDB.put(resourceId, pagespaceInfos);
      }
      if("AIX".equalsIgnoreCase(resourceType)){
        pagespaceInfoParser.parseAIXPagespaceInfo(resourceType,mode,cmdOutputs,pagespaceInfos);
      }
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Page Space Info: "+pagespaceInfos);
    }catch(Exception ex) {
			ex.printStackTrace();
		}
  }
  
  public void getFirmwareInfo(String resourceType, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
      // Same pattern as page space: make sure the host-wide map exists, then let the AIX parser
      // fill it in place; other types leave it unchanged.
      try {
      HostConfSysInfoParser firmareInfoParser = new HostConfSysInfoParser();
      HashMap<String, String> firmwareInfos = infosToDB.get(resourceId);
      if(firmwareInfos == null) {
        firmwareInfos = new HashMap<String, String>();
        infosToDB.put(resourceId, firmwareInfos);
      }
      if("AIX".equalsIgnoreCase(resourceType)) {
              firmareInfoParser.parseAIXFirmwareInfo(resourceType, mode, cmdOutputs, firmwareInfos);
      }
              
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Firmware Info: "+firmwareInfos);
      }
      catch(Exception ex) {
          ex.printStackTrace();
      }
  }

  public void getSystemInfo(String resourceType, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    // For AIX the parser fills the map itself; for other types each value is parsed separately and
    // stored only when it differs from the hyphen placeholder, so an unparsed value never
    // overwrites or adds a key.
    try {
      HostConfSysInfoParser sysInfoParser = new HostConfSysInfoParser();
      HashMap<String,String> sysInfos = infosToDB.get(resourceId);
      if(sysInfos == null) {
        sysInfos = new HashMap<String, String>();
        infosToDB.put(resourceId, sysInfos);
      }
      if("AIX".equalsIgnoreCase(resourceType)) {
        sysInfoParser.parseAIXSystemInfo(resourceType, mode, cmdOutputs, sysInfos);
      }
      else {        
        String hostName = sysInfoParser.parseHostNameValue(resourceType, mode, cmdOutputs);
        String sysManu =  sysInfoParser.parseSysManufacValue(resourceType, mode, cmdOutputs);
        String sysModel = sysInfoParser.parseSysModelValue(resourceType, mode, cmdOutputs);
        String domain = sysInfoParser.parseDomainValue(resourceType, mode, cmdOutputs);
        String biosVer = sysInfoParser.parseSysBiosVersion(resourceType, mode, cmdOutputs);
        String location = sysInfoParser.parseLocationValue(resourceType, mode, cmdOutputs);
        String contact = sysInfoParser.parseContactValue(resourceType, mode, cmdOutputs);
        String uptime =  sysInfoParser.parseUptimeValue(resourceType, mode, cmdOutputs);
        String serialNumber = sysInfoParser.parseSerialNumberValue(resourceType, mode, cmdOutputs);
        // If any parser returns null, this equals call throws, the catch below logs it and the
        // remaining values from this section are not stored.
        if(!hostName.equals(hyphen)) {
          sysInfos.put(sysAttrbs[0], hostName);
        }
        if(!sysManu.equals(hyphen)) {
          sysInfos.put(sysAttrbs[1], sysManu);
        }
        if(!sysModel.equals(hyphen)) {
          sysInfos.put(sysAttrbs[2], sysModel);
        }
        if(!domain.equals(hyphen)) {
          sysInfos.put(sysAttrbs[3], domain);
        }
        if(!biosVer.equals(hyphen)) {
          sysInfos.put(sysAttrbs[4], biosVer);
        }
        if(!location.equals(hyphen)) {
          sysInfos.put(sysAttrbs[5], location);
        }
        if(!contact.equals(hyphen)) {
          sysInfos.put(sysAttrbs[6], contact);
        }
        if(!uptime.equals(hyphen)) {
          sysInfos.put(sysAttrbs[7], uptime);
        }
        if(!serialNumber.equals(hyphen)) {
          sysInfos.put(sysAttrbs[8], serialNumber);
        }
      }
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    System Info: "+sysInfos);
    }catch(Exception ex) {
			ex.printStackTrace();
		}
  }
  
  public void getOSInfo(String resourceType, String resourceId,  String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    // Mirrors getSystemInfo: AIX output is parsed straight into the host-wide map, while other
    // types store each of the nine values only when it is not the hyphen placeholder.
    try {
      HostConfOSInfoParser parser = new HostConfOSInfoParser();
      HashMap<String, String> osInfos = infosToDB.get(resourceId);
      if(osInfos == null) {
        osInfos = new HashMap<String, String>();
        infosToDB.put(resourceId, osInfos);
      }
      if("AIX".equalsIgnoreCase(resourceType)) {
        parser.parseAIXOSInfo(resourceType, mode, cmdOutputs, osInfos);
      }
      else {
        String osName =  parser.parseOSNameValue(resourceType, mode, cmdOutputs);
        String osVer = parser.parseOSVerValue(resourceType, mode, cmdOutputs);
        String osRel =  parser.parseOSRelValue(resourceType, mode, cmdOutputs);
        String osManu = parser.parseOSManuValue(resourceType, mode, cmdOutputs);
        String osInsDate = parser.parseOSInsDateValue(resourceType, mode, cmdOutputs);
        String regUser = parser.parseRegUserValue(resourceType, mode, cmdOutputs);
        String winDir = parser.parseWinDirValue(resourceType, mode, cmdOutputs);
        String osLang = parser.parseOsLangValue(resourceType, mode, cmdOutputs);
        String proID = parser.parseProIDValue(resourceType, mode, cmdOutputs);
        // Each osAttrbs index pairs with one parsed value, so reordering these checks or the array
        // changes which column a value is stored under.
        if(!osName.equals(hyphen)) {
          osInfos.put(osAttrbs[0], osName);
        }
        if(!osVer.equals(hyphen)) {
          osInfos.put(osAttrbs[1], osVer);
        }
        if(!osRel.equals(hyphen)) {
          osInfos.put(osAttrbs[2], osRel);
        }
        if(!osManu.equals(hyphen)) {
          osInfos.put(osAttrbs[3], osManu);
        }
        if(!osInsDate.equals(hyphen)) {
          osInfos.put(osAttrbs[4], osInsDate);
        }
        if(!regUser.equals(hyphen)) {
          osInfos.put(osAttrbs[5], regUser);
        }
        if(!winDir.equals(hyphen)) {
          osInfos.put(osAttrbs[6], winDir);
        }
        if(!osLang.equals(hyphen)) {
          osInfos.put(osAttrbs[7], osLang);
        }
        if(!proID.equals(hyphen)) {
          osInfos.put(osAttrbs[8], proID);
        }
      }
      
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    OS Info: "+osInfos);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public void getProcInfo(String resourceType, String resourceName,String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    // AIX processor data is host-wide and merges into the resource id map; for other types every
    // CPU becomes its own managed object with a row keyed by its id.
    try {
      HostConfProcInfoParser parser = new HostConfProcInfoParser();
      HashMap<String,String> aixProcInfos = infosToDB.get(resourceId);
      if("AIX".equalsIgnoreCase(resourceType)) {
        if(aixProcInfos == null) {
          aixProcInfos = new HashMap<String,String>();
          infosToDB.put(resourceId, aixProcInfos);
        }
        parser.parseAIXProcInfo(resourceType, mode, cmdOutputs, aixProcInfos);
      }
      else {
        ArrayList<HashMap<String,String>> cpuInfos = parser.parseCPUInfo(resourceType, mode, cmdOutputs);
        // Returning here skips getMODetails and deleteMODetails, so with no parsed CPUs the
        // existing processor objects are left as they are.
        if(cpuInfos == null || cpuInfos.size() == 0) {
          return;
        }
        AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Processor Infos: "+cpuInfos);
        int textdispIdx = -1;
        String moType = "HOST_CONF_PROC";
        // displayOrder lists numeric CPU names sorted by number, then the text marker, then the
        // non-numeric names.
        ArrayList<String> displayOrder = getCpuDisplayId(cpuInfos);
        if(displayOrder != null && displayOrder.size() > 0) {
          // Stays -1 when every CPU id ended in a number, which the check below treats as every
          // entry being renameable.
          textdispIdx = displayOrder.indexOf("###TextDispStart###");
        }
        AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    displayOrder: "+displayOrder);
	      // The list returned here is handed to every getMOId call in the loop and then to
	      // deleteMODetails, so the three calls must stay in this order within one pass.
	      ArrayList procMOIds = HostUtil.getMODetails(resourceName, moType);
        for(int i=0; i<cpuInfos.size(); i++) {
          HashMap<String,String> hmap = cpuInfos.get(i);
          String moName = hmap.get(procAttrbs[0]);
          String displayName = null;
          if(displayOrder != null && displayOrder.size() > 0) {
            // The rename uses the rank of the name in the sorted list, not its own number. With
            // ids CPU<sep>2 and CPU<sep>5, CPU<sep>5 sits at index 1 and becomes
            // "CPU"+separator+1. Names after the marker, or ones not found (such as one ending in
            // "05", rebuilt as "5"), keep their original name.
            int idx = displayOrder.indexOf(moName);
            if(textdispIdx == -1 || idx <= textdispIdx) {
              if(idx != -1)
                displayName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+idx;
            }
          }
          if(displayName != null) {
            // Only the row's name attribute is rewritten; moName keeps the parsed name for the
            // getMOId lookup below.
            hmap.put(procAttrbs[0],displayName);
          }
          int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, procMOIds, displayName, false);	
	        // The managed-object id, turned into a string, becomes the outer key, so two CPUs
	        // resolving to the same id leave only the later row.
	        infosToDB.put(moId+"", hmap);
        }
	      HostUtil.deleteMODetails(resourceId, procMOIds, false);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }  
  
  
  public void getNetAdapInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    try {
      HostConfNetAdapInfoParser parser = new HostConfNetAdapInfoParser();
      // The parser decides per resource type what it returns; a null or empty list returns early
      // below and leaves existing adapter objects untouched.
      ArrayList<HashMap<String,String>> netInfos = parser.parseNetAdapInfo(resourceType, mode, cmdOutputs);
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Network Interface Info: "+netInfos);
      if(netInfos == null || netInfos.size() == 0) {
        return;
      } 
      String moType = "HOST_CONF_NET";
	    ArrayList netAdapMOIds = HostUtil.getMODetails(resourceName, moType);
      for(int i=0; i<netInfos.size(); i++) {
			  HashMap<String, String> hmap = netInfos.get(i);
        String moName = hmap.get(netInterAttrbs[0]);
        // moName is the value under the first network attribute key; each adapter's row is stored
        // under the id resolved for that name.
        int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, netAdapMOIds, false);	      
	      infosToDB.put(moId+"", hmap);
      }
      HostUtil.deleteMODetails(resourceId, netAdapMOIds, false);
    }catch(Exception ex) {
			ex.printStackTrace();
		}
  }
  
  
  public void getPrinterInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    try {
      HostConfPrinterInfoParser parser = new HostConfPrinterInfoParser();
      // Same flow as getNetAdapInfo, keyed by the first printer attribute and using the printer
      // object type.
      ArrayList<HashMap<String,String>> prntInfos = parser.parsePrinterInfo(resourceType, mode, cmdOutputs);
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Printer Information: "+prntInfos);
      if(prntInfos == null || prntInfos.size() == 0) {
        return;
      } 
      String moType = "HOST_CONF_PRNT";
	    ArrayList printerMOIds = HostUtil.getMODetails(resourceName, moType);
      for(int i=0; i<prntInfos.size(); i++) {
			  HashMap<String, String> hmap = prntInfos.get(i);
        String moName = hmap.get(prntAttrbs[0]);
        int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, printerMOIds, false);	      
	      infosToDB.put(moId+"", hmap);
      }
      HostUtil.deleteMODetails(resourceId, printerMOIds, false);
    }catch(Exception ex) {
			ex.printStackTrace();
		}
  }
  
  public void getMemInfo(String resourceType, String resourceId, String mode,  HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    try {
      HostConfMemInfoParser memInfoParser = new HostConfMemInfoParser();
      // The parsed values are copied into the host-wide map with putAll, so any key already set by
      // an earlier section is overwritten; a null result makes putAll throw, and the catch below
      // logs it.
      HashMap<String, String> memOutputs = memInfoParser.parseMemInfo(resourceType, mode, cmdOutputs);
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Memory Information: "+memOutputs);
      HashMap<String, String> memInfos = infosToDB.get(resourceId);
      if(memInfos == null) {
        memInfos = new HashMap<String, String>();
        infosToDB.put(resourceId, memInfos);
      }
      memInfos.putAll(memOutputs);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Builds the ordering getProcInfo uses for renaming CPUs. Numeric suffixes go into a sorted
   * Integer set, so duplicates collapse and 10 sorts after 2. Every other id goes whole into a
   * case-insensitive sorted set.
   */
  private static ArrayList<String> getCpuDisplayId(ArrayList<HashMap<String,String>> cpuInfos) {
    TreeSet<Integer> sortedCoreCpuId = new TreeSet<Integer>();
    TreeSet<String> cpuWithText = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    
    for(int i=0; i<cpuInfos.size(); i++) {
      HashMap<String,String> hmap = cpuInfos.get(i);
      // A row without CONF_CPU_ID throws here; the exception reaches getProcInfo's catch and no
      // CPU rows are stored.
      String cpuId = hmap.get("CONF_CPU_ID");
      // Takes the text after the last separator; if the separator is absent, lastIndexOf gives -1,
      // so the whole id is parsed.
      String strId = cpuId.substring(cpuId.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1);
      try {
        int id = Integer.parseInt(strId);
        sortedCoreCpuId.add(new Integer(id));
      }
      catch(Exception ex) {
        cpuWithText.add(cpuId);
      }
    } 
    ArrayList<String> returnList = new ArrayList<String>();
    Iterator<Integer> itr = sortedCoreCpuId.iterator();
    while(itr.hasNext()) {
      // Names are rebuilt with a "CPU" prefix, so an id that used a different prefix will not be
      // found by indexOf in getProcInfo and keeps its name.
      String coreName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+itr.next();
      returnList.add(coreName);
    }

    if(cpuWithText.size() > 0) {
      // The marker tells getProcInfo where the numeric names end; it is only added when at least
      // one id is non-numeric.
      returnList.add("###TextDispStart###");
      returnList.addAll(cpuWithText);
    }
    sortedCoreCpuId = null;
    return returnList;
  }
  
  public void getPhysicalVolumeGroupInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    try {
      HostConfSysInfoParser parser = new HostConfSysInfoParser();
      // The parser returns one map per physical volume group; each map is stored as its own object
      // row of the physical volume group type.
      ArrayList<HashMap<String,String>> physicalVolumeGroupInfos = parser.parsePhysicalVolumeGroupInfo(resourceType, mode, cmdOutputs);
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Physical Volume Group Information: "+physicalVolumeGroupInfos);
      if(physicalVolumeGroupInfos == null || physicalVolumeGroupInfos.size() == 0) {
        return;
      } 
      String moType = "HOST_CONF_PHYSICAL_VOLUME_GROUP";
	    ArrayList phyVolumeMOIds = HostUtil.getMODetails(resourceName, moType);
      for(int i=0; i<physicalVolumeGroupInfos.size(); i++) {
			  HashMap<String, String> hmap = physicalVolumeGroupInfos.get(i);
        // The first physical volume group attribute supplies the name used to look up or create
        // the object id.
        String moName = hmap.get(physicalVolumeGrpAttrbs[0]);
        int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, phyVolumeMOIds, false);	      
	      infosToDB.put(moId+"", hmap);
      }
      HostUtil.deleteMODetails(resourceId, phyVolumeMOIds, false);
    }catch(Exception ex) {
			ex.printStackTrace();
		}
  }
  
  public void getLogicalVolumeGroupInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, HashMap<String, String>> infosToDB) {
    try {
      HostConfSysInfoParser parser = new HostConfSysInfoParser();
      // Same flow as the physical volume method, using the logical volume group parser, its first
      // attribute as the name and its own object type.
      ArrayList<HashMap<String,String>> logicalVolumeGroupInfos = parser.parseLogicalVolumeGroupInfo(resourceType, mode, cmdOutputs);
      AMLog.serverOut("Server Configuration Info: Resource Id: "+resourceId+"    Physical Volume Group Information: "+logicalVolumeGroupInfos);
      if(logicalVolumeGroupInfos == null || logicalVolumeGroupInfos.size() == 0) {
        return;
      } 
      String moType = "HOST_CONF_LOGICAL_VOLUME_GROUP";
	    ArrayList logicalVolumeMOIds = HostUtil.getMODetails(resourceName, moType);
      for(int i=0; i<logicalVolumeGroupInfos.size(); i++) {
			  HashMap<String, String> hmap = logicalVolumeGroupInfos.get(i);
        String moName = hmap.get(logicalVolumeGrpAttrbs[0]);
        // Rows of this type share the outer map with every other section, keyed only by the id
        // string returned here.
        int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, logicalVolumeMOIds, false);	      
	      infosToDB.put(moId+"", hmap);
      }
      HostUtil.deleteMODetails(resourceId, logicalVolumeMOIds, false);
    }catch(Exception ex) {
			ex.printStackTrace();
		}
  }
}
