/*
 * Holds shared tables of host configuration attribute names and small helpers used when collecting
 * host configuration data. The getSupported* methods and getPageSpaceInfos choose entries from the
 * static String arrays by index, based on the monitoring mode (wmi, telnet, ssh, snmp) and the
 * resource type. getNotSupportedAttrbs returns a comma-separated list of numeric attribute ids for
 * the same inputs. The instance helpers check command output held in a Vector or String and reduce
 * it to one trimmed value, falling back to hyphen. The restart checks compare uptimes:
 * isSystemRestarted reads the latest stored value through getPrevUptimeVal, while
 * isResourceRestarted works only on the numbers it is given.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class which contains some All the common generic Utilities which is needed for Nix Ad Windows.
 */
public class HostConfInfoGeneric {

    /**
     * System attribute names. The selection methods copy entries by fixed position, so inserting,
     * removing or reordering entries here changes what every subset returns. For example, index 7
     * (System_Uptime) and index 8 (CONF_SYS_SERIAL_NO) are picked by number in several branches.
     */
    public static String sysAttrbs[] = { "CONF_SYS_HOSTNAME",
                                         "CONF_SYS_MANUFAC",
                                         "CONF_SYS_MODEL",
                                         "CONF_SYS_DOMAIN",
                                         "CONF_SYS_BIOSVER",
                                         "CONF_SYS_LOCATION",
                                         "CONF_SYS_CONTACT",
                                         "System_Uptime",
                                         "CONF_SYS_SERIAL_NO"
                                       };

    /**
     * OS attribute names, also read by position. WMI takes indexes 0 to 7, and the AIX telnet/ssh
     * branch takes 1, 2, 9 and 10, so the last two entries are only reached on that path.
     */
    public static String osAttrbs[] = { "CONF_OS_NAME",
                                        "CONF_OS_VER",
                                        "CONF_OS_REL",
                                        "CONF_OS_MANUFAC",
                                        "CONF_OS_INSTDATE",
                                        "CONF_OS_REGUSER",
                                        "CONF_OS_WINDIR",
                                        "CONF_OS_LANG",
                                        "CONF_OS_PRODID",
                                        "CONF_OS_TECH_LEVEL",
                                        "CONF_SERVICE_PACK"
                                      };

    public static String memAttrbs[] = { "CONF_MEM_TOTPHYS",
                                         "CONF_MEM_AVAPHYS",
                                         "CONF_MEM_TOTVIR",
                                         "CONF_MEM_AVAVIR",
                                         "CONF_AIX_MEM_SIZE",
                                         "CONF_AIX_GOOD_MEM_SIZE"
                                       };

    /**
     * Processor attribute names. Indexes 0 to 6 serve the wmi, generic telnet/ssh and snmp
     * branches, and indexes 7 to 12 are only picked for AIX over telnet or ssh. Keep that split if
     * entries are added.
     */
    public static String procAttrbs[] = { "CONF_CPU_ID",
                                          "CONF_CPU_MODEL",
                                          "CONF_CPU_IMPL",
                                          "CONF_CPU_VENDOR",
                                          "CONF_CPU_SPEED",
                                          "CONF_CPU_CACHE",
                                          "CONF_CPU_STATUS",
                                          "CONF_PROCESSOR_TYPE",
                                          "CONF_PROCESSOR_IMPLEMENT_MODE",
                                          "CONF_PROCESSOR_VERSION",
                                          "CONF_PROCESSOR_COUNT",
                                          "CONF_PROCESSOR_CLOCK_SPEED",
                                          "CONF_PROCESSOR_CPU_TYPE"
                                        };

    /**
     * Network interface attribute names, read by position. WMI skips index 2 (MTU) and index 7
     * (BCASTADDR), while telnet, ssh and snmp all skip index 5 (MANUFAC).
     */
    public static String netInterAttrbs[] = { "CONF_NETADAP_NAME",
                                              "CONF_NETADAP_IPADDR",
                                              "CONF_NETADAP_MTU",
                                              "CONF_NETADAP_TYPE",
                                              "CONF_NETADAP_MACADDR",
                                              "CONF_NETADAP_MANUFAC",
                                              "CONF_NETADAP_STATUS",
                                              "CONF_NETADAP_BCASTADDR"
                                            };

    /**
     * Printer attribute names. For wmi, getSupportedPrntInfos returns this array object itself
     * rather than a copy, so writing into that result changes this table for every later caller.
     */
    public static String prntAttrbs[] = { "CONF_PRNT_NAME",
                                              "CONF_PRNT_SERVER",
                                              "CONF_PRNT_TYPE",
                                              "CONF_PRNT_DEFAULT",
                                              "CONF_PRNT_STATUS",
                                              "CONF_PRNT_LOCATION"
                                            };
    /**
     * Firmware attribute names. Like the page space, volume group, physical volume and logical
     * volume tables below, they are only copied out for AIX over telnet or ssh. Null inputs return
     * the table itself.
     */
    public static String firmwareAttrbs[] = { "CONF_FIRMWARE_PLATFORM_LEVEL",
                                              "CONF_FIRMWARE_VERSION"
                                            };
    /**
     * Page space attribute names, returned by getPageSpaceInfos.
     */
    public static String pagespaceAttrbs[] = { "CONF_PAGESPACE_PAGING_SIZE",
                                              "CONF_PAGESPACE_USED_PERCENT"
                                            };
    /**
     * Volume group attribute names. getSupportedVolumeGroupInfos copies all 14 entries in order,
     * so its array size must track this length.
     */
    public static String volumeGrpAttrbs[] = { "CONF_VG_NAME",
                                    "CONF_VG_STATE",
                                    "CONF_VG_PERMISSION",
                                    "CONF_VG_TOTAL_PPS",
                                    "CONF_VG_FREE_PPS",
                                    "CONF_VG_USED_PPS",
                                    "CONF_VG_MAX_PPS_PER_VG",
                                    "CONF_VG_LVS",
                                    "CONF_VG_OPEN_LVS",
                                    "CONF_VG_TOTAL_PVS",
                                    "CONF_VG_TOTAL_STALE_PVS",
                                    "CONF_VG_ACTIVE_PVS",
                                    "CONF_VG_PV_RESTRICTION",
                                    "CONF_VG_QUORUM"
                                  };

    /**
     * Physical volume group attribute names, copied whole (5 entries) by
     * getSupportedPhysicalVolumeGroupInfos.
     */
    public static String physicalVolumeGrpAttrbs[] = { "CONF_PHYSICAL_VOLUME_GROUP_NAME",
                                                       "CONF_PHYSICAL_VOLUME_GROUP_STATE",
                                                       "CONF_PHYSICAL_VOLUME_GROUP_TOTAL_PPS",
                                                       "CONF_PHYSICAL_VOLUME_GROUP_FREE_PPS",
                                                       "CONF_PHYSICAL_VOLUME_GROUP_FREE_DISTRIBUTION"
                                                    };
    /**
     * Logical volume group attribute names, copied whole (7 entries) by
     * getSupportedLogicalVolumeGroupInfos.
     */
    public static String logicalVolumeGrpAttrbs[] = { "CONF_LV_GROUP_NAME",
                                                      "CONF_LV_GROUP_TYPE",
                                                      "CONF_LV_GROUP_LPS",
                                                      "CONF_LV_GROUP_PPS",
                                                      "CONF_LV_GROUP_PVS",
                                                      "CONF_LV_GROUP_STATE",
                                                      "CONF_LV_GROUP_MOUNTPOINT"
                                                    };

    /**
     * Placeholder that both parseSingleValue overloads return for a missing or blank value.
     * isSystemRestarted tests the same "-" literal, so the two must stay in step.
     */
    public static String hyphen = "-";

    /**
     * This method will be used to check the Vector list output of Command execution
     * @param v
     * @return
     */
    public boolean isValid(Vector v) {
        // Null and empty are treated alike. Any Vector with at least one element passes, even if
        // that element is null or blank; parseSingleValue handles those cases itself.
        if((v == null) || (v.size() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * To check the String has NULL string value or not
     * @param val
     * @return
     */
    public boolean isValidStr(String val){
        // Whitespace-only text counts as empty because of the trim. The literal word "null" in any
        // letter case, as a command or database may print it, is rejected as well.
        if((val == null) || val.trim().length() == 0){
            return false;
        }
        // Compares the untrimmed value, so " null " with spaces still passes as valid.
        if(val.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }

    /**
     * This method to check command output error message
     * @param output String
     * @return boolean
     */
    public static boolean checkErrorMsg(String output) {
        // Null or empty output counts as an error, so callers never treat missing output as
        // success.
        if((output == null) || (output.length() == 0)) {
            return true;
        }
        boolean isErrMsg = false;
        // Lower-casing once lets every phrase below be matched case-insensitively. For example,
        // "bash: foo: Command Not Found" matches.
        output = output.trim().toLowerCase();
        // Because && binds tighter than ||, the last clause only matches when both "process" and
        // "bus_connection_close" appear. Output containing just the word "process" is not flagged.
        // Any other phrase on its own is enough.
        if(output.indexOf("command not found") != -1 ||
           output.indexOf("not found") != -1 ||
           output.indexOf("illegal") != -1 ||
           output.indexOf("ambiguous output redirect") != -1 ||
           output.indexOf("no such file") != -1 ||
           output.indexOf("invalid option") != -1 ||
           output.indexOf("no such file or directory") != -1 ||
           output.indexOf("unable to connect to server: connection refused") != -1 ||
           output.indexOf("process") != -1 && output.indexOf("bus_connection_close")!=-1) {
            isErrMsg = true;
        }
        return isErrMsg;
    }

    /**
     * To parse Single value from the Vector collection
     * @param output
     * @return
     */
    public String parseSingleValue(Vector output) {
        // Only the first element is used; later lines of the output are ignored.
        if(!isValid(output)) {
            return hyphen;
        }
        String result = null;
        try {
            // If the element is not a String, the cast throws and result stays null. If the
            // element is null, the trim throws after the assignment, and result is still null. In
            // both cases the exception is printed and the method falls through to return hyphen.
            result = (String)output.get(0);
            result = result.trim();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Blank text or the word "null" also becomes hyphen. For example, a first element of "
        // 4.2  " returns "4.2", and "NULL" returns "-".
        if(!isValidStr(result)) {
            return hyphen;
        }
        return result;
    }

    /**
     * To parse Single value from the String
     * @param output
     * @return
     */
    public String parseSingleValue(String output) {
        // Null input makes trim throw. The exception is caught and printed, result stays null, and
        // hyphen is returned. So this overload never returns null, the same as the Vector version.
        String result = null;
        try {
            result = output.trim();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        if(!isValidStr(result)) {
            return hyphen;
        }
        return result;
    }
    
    /**
     * Splits a line into trimmed, lower-cased tokens. StringTokenizer treats each character of
     * separator as its own delimiter and never yields empty tokens. Tokens that are blank after
     * trimming are skipped. For example, line "Eth0, LO , ," with separator "," gives ["eth0",
     * "lo"].
     */
    public ArrayList<String> convertIntoList(String line,String separator){
    	ArrayList<String> returnList = new ArrayList<String>();
    	StringTokenizer token = new StringTokenizer(line, separator);
    	String tok = null;
    	while(token.hasMoreTokens()){
    		tok = token.nextToken().trim();
    		if(tok.length() == 0){
    			continue;
    		}
    		// Lower-casing means callers must compare against lower-case text.
    		returnList.add(tok.toLowerCase());
    	}
    	return returnList;
    }
    
    /**
     * Reports a restart when the uptime stored from the previous collection is larger than the
     * current one, which means the counter has gone backwards. The currDataCollTime argument is
     * not read in the shown body.
     */
    public static boolean isSystemRestarted(int resourceId,String strCurrUptime,long currDataCollTime){
        AMLog.debug("HostConfInfoGeneric::isSystemRestarted:Check System Restarted for resourceId: "+resourceId+":current uptime: "+strCurrUptime);
        // A blank or "-" current uptime returns false before any database query is made, so
        // unusable samples cost no query.
        if(strCurrUptime == null || strCurrUptime.trim().length() == 0 || strCurrUptime.equals("-")){
            return false;
        }
        String strPrevUptime = getPrevUptimeVal(resourceId);
        AMLog.debug("HostConfInfoGeneric::isSystemRestarted:Check System Restarted resourceId: "+resourceId+":previous uptime: "+strPrevUptime);
        // With no earlier stored value there is nothing to compare against, so the first
        // collection for a resource never counts as a restart.
        if(strPrevUptime == null || strPrevUptime.length() == 0 || strPrevUptime.equals("-")){
            return false;
        }
        // Both strings go through the same FormatUtil conversion, so they must be in a format it
        // accepts.
        long prevUptime = FormatUtil.convertIntoMilliSecs(strPrevUptime);
        long currUptime = FormatUtil.convertIntoMilliSecs(strCurrUptime);
        // Both values must be positive, which guards against failed conversions. For example,
        // previous 86,400,000 ms and current 3,600,000 ms return true. Equal values return false.
        if((prevUptime > 0) && (currUptime > 0) && (prevUptime > currUptime)){
            return true;
        }
        return false;
    }

    /**
     * Predicts the uptime expected now as previous uptime plus the time elapsed between the two
     * data collections, and reports a restart when the actual uptime is smaller. All arguments
     * must use the same time unit.
     */
    public static boolean isResourceRestarted(long lastdcTime, long currUptime, long prevUptime, long currdcTime){
        // A negative current uptime is clamped to 0. Any positive expected uptime then makes the
        // check return true.
        currUptime = (currUptime < 0)?0:currUptime;
        // A last collection time of -1 means no earlier collection exists, so there is nothing to
        // compare and the result is false.
        if(lastdcTime == -1){
            return false;
        }
        long dcTimeDiff = (currdcTime - lastdcTime);
        // If the collection clock went backwards, the elapsed time is treated as 0 rather than
        // shrinking the expected uptime.
        dcTimeDiff = (dcTimeDiff < 0)?0:dcTimeDiff;
        // For example, prevUptime 10000, lastdcTime 1000 and currdcTime 6000 give an expected
        // uptime of 15000. A currUptime of 12000 returns true, and 15000 returns false because the
        // test is strictly greater-than.
        if(prevUptime+dcTimeDiff > currUptime){
            return true;
        }
        return false;
    }

    /**
     * Reads the stored value for the fixed attribute id 10008 that is flagged LATEST=1 for this
     * resource. The id is an int, so the query text can only carry digits from it.
     */
    public static String getPrevUptimeVal(int resourceId){
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
        queryBuf.append(resourceId);
        queryBuf.append(" and ATTRIBUTEID=10008");
        queryBuf.append(" and LATEST=1");
        String preUptime = null;
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
            // If several rows match, the value from the last row read wins. No rows leaves null,
            // which isSystemRestarted treats as no previous value.
            while(rs.next()){
                preUptime = rs.getString("CONFVALUE");
            }
        }catch(Exception ex){
            // A failure is only printed. The method then returns whatever was read before the
            // failure, usually null, so callers must handle null.
            ex.printStackTrace();
        }finally{
            // Runs on both the success and the failure path, so the statement behind rs is handed
            // back to the pool once per call.
            AMConnectionPool.closeStatement(rs);
        }
        return preUptime;
    }
    
    /**
     * Picks the system attributes collectable for a mode and resource type. Null inputs return the
     * whole shared sysAttrbs array. A mode other than wmi, telnet, ssh or snmp returns null. Mode
     * matching ignores case.
     */
    public static String[] getSupportedSystemInfos(String resourceType,String modeOfMon){
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return sysAttrbs;
        }
        // WMI returns 7 entries: indexes 0 to 4, then System_Uptime (7) and the serial number (8).
        // Location and contact (5 and 6) are left out.
        if(modeOfMon.equalsIgnoreCase("wmi")){
            supportedInfos = new String[7];
            supportedInfos[0] = HostConfInfoGeneric.sysAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.sysAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.sysAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.sysAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.sysAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.sysAttrbs[7];
            supportedInfos[6] = HostConfInfoGeneric.sysAttrbs[8];
        }else if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[2];
            supportedInfos[0] = HostConfInfoGeneric.sysAttrbs[2];
            supportedInfos[1] = HostConfInfoGeneric.sysAttrbs[8];
        }else if(modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")){
            // The general telnet/ssh list is the WMI list without the serial number.
            supportedInfos = new String[6];
            supportedInfos[0] = HostConfInfoGeneric.sysAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.sysAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.sysAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.sysAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.sysAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.sysAttrbs[7];
        }else if(modeOfMon.equalsIgnoreCase("snmp")){
            // Any type whose lower-cased name contains "windows" gets a fifth slot for the serial
            // number. Filling index 4 before indexes 0 to 3 is harmless because each slot is
            // written once. For example, "Windows 2008" gets hostname, location, contact, uptime
            // and serial number.
            if(resourceType.toLowerCase().indexOf("windows") != -1){
                supportedInfos = new String[5];
                supportedInfos[4] = HostConfInfoGeneric.sysAttrbs[8];
            }else{
                supportedInfos = new String[4];
            }
            supportedInfos[0] = HostConfInfoGeneric.sysAttrbs[0]; 
            supportedInfos[1] = HostConfInfoGeneric.sysAttrbs[5];
            supportedInfos[2] = HostConfInfoGeneric.sysAttrbs[6];
            supportedInfos[3] = HostConfInfoGeneric.sysAttrbs[7];
        }
        return supportedInfos;
    }
    /**
     * Picks the OS attributes for a mode and resource type, following the same null and
     * unknown-mode rules as getSupportedSystemInfos. WMI gets the first 8 entries, and snmp only
     * gets name and version for every resource type.
     */
    public static String[] getSupportedOSInfos(String resourceType,String modeOfMon){
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return osAttrbs;
        }
        if(modeOfMon.equalsIgnoreCase("wmi")){
            supportedInfos = new String[8];
            supportedInfos[0] = HostConfInfoGeneric.osAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.osAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.osAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.osAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.osAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.osAttrbs[5];
            supportedInfos[6] = HostConfInfoGeneric.osAttrbs[6];
            supportedInfos[7] = HostConfInfoGeneric.osAttrbs[7];
        }else if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[4];
            supportedInfos[0] = HostConfInfoGeneric.osAttrbs[1];
            supportedInfos[1] = HostConfInfoGeneric.osAttrbs[2];
            supportedInfos[2] = HostConfInfoGeneric.osAttrbs[9];
            supportedInfos[3] = HostConfInfoGeneric.osAttrbs[10];
        }else if(modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")){
            supportedInfos = new String[5];
            supportedInfos[0] = HostConfInfoGeneric.osAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.osAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.osAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.osAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.osAttrbs[4];
        }else if(modeOfMon.equalsIgnoreCase("snmp")){
            supportedInfos = new String[2];
            supportedInfos[0] = HostConfInfoGeneric.osAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.osAttrbs[1];
        }
        return supportedInfos;
    }

    /**
     * Picks the processor attributes for a mode and resource type. Null inputs return procAttrbs
     * itself, and an unknown mode returns null.
     */
    public static String[] getSupportedProcInfos(String resourceType,String modeOfMon){
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return procAttrbs;
        }
        // The lower-cased copy serves the snmp "windows" substring test. The AIX test still
        // matches because equalsIgnoreCase ignores case.
        resourceType = resourceType.toLowerCase();
        if(modeOfMon.equalsIgnoreCase("wmi")){
            supportedInfos = new String[6];
            supportedInfos[0] = HostConfInfoGeneric.procAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.procAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.procAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.procAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.procAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.procAttrbs[5];
        }else if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[6];
            supportedInfos[0] = HostConfInfoGeneric.procAttrbs[7];
            supportedInfos[1] = HostConfInfoGeneric.procAttrbs[8];
            supportedInfos[2] = HostConfInfoGeneric.procAttrbs[9];
            supportedInfos[3] = HostConfInfoGeneric.procAttrbs[10];
            supportedInfos[4] = HostConfInfoGeneric.procAttrbs[11];
            supportedInfos[5] = HostConfInfoGeneric.procAttrbs[12];
        }else if(modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")){
            supportedInfos = new String[6];
            supportedInfos[0] = HostConfInfoGeneric.procAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.procAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.procAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.procAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.procAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.procAttrbs[5];
        }else if(modeOfMon.equalsIgnoreCase("snmp")){
            // Both snmp variants return 4 entries: ID, model and status, plus implementation
            // (index 2) on Windows or vendor (index 3) elsewhere.
            supportedInfos = new String[4];
            if(resourceType.indexOf("windows") != -1){
                supportedInfos[0] = HostConfInfoGeneric.procAttrbs[0];
                supportedInfos[1] = HostConfInfoGeneric.procAttrbs[1];
                supportedInfos[2] = HostConfInfoGeneric.procAttrbs[2];
                supportedInfos[3] = HostConfInfoGeneric.procAttrbs[6];
            }else{
                supportedInfos[0] = HostConfInfoGeneric.procAttrbs[0];
                supportedInfos[1] = HostConfInfoGeneric.procAttrbs[1];
                supportedInfos[2] = HostConfInfoGeneric.procAttrbs[3];
                supportedInfos[3] = HostConfInfoGeneric.procAttrbs[6];
            }
        }
        return supportedInfos;
    }

    /**
     * Picks the network interface attributes. There is no AIX-specific branch, so AIX gets the
     * general telnet/ssh list, which is the same as the snmp list. Null inputs return the shared
     * array, and an unknown mode returns null.
     */
    public static String[] getSupportedNetInterInfos(String resourceType,String modeOfMon){
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return netInterAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if(modeOfMon.equalsIgnoreCase("wmi")){
            supportedInfos = new String[6];
            supportedInfos[0] = HostConfInfoGeneric.netInterAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.netInterAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.netInterAttrbs[3];
            supportedInfos[3] = HostConfInfoGeneric.netInterAttrbs[4];
            supportedInfos[4] = HostConfInfoGeneric.netInterAttrbs[5];
            supportedInfos[5] = HostConfInfoGeneric.netInterAttrbs[6];
        }else if(modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")){
            supportedInfos = new String[7];
            supportedInfos[0] = HostConfInfoGeneric.netInterAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.netInterAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.netInterAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.netInterAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.netInterAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.netInterAttrbs[6];
            supportedInfos[6] = HostConfInfoGeneric.netInterAttrbs[7];
        }else if(modeOfMon.equalsIgnoreCase("snmp")){
            supportedInfos = new String[7];
            supportedInfos[0] = HostConfInfoGeneric.netInterAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.netInterAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.netInterAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.netInterAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.netInterAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.netInterAttrbs[6];
            supportedInfos[6] = HostConfInfoGeneric.netInterAttrbs[7];
        }
        return supportedInfos;
    }
    
    /**
     * Picks the printer attributes. For wmi the whole shared prntAttrbs array is returned, while
     * telnet/ssh and snmp get freshly built subsets. Null inputs return the shared array, and an
     * unknown mode returns null.
     */
    public static String[] getSupportedPrntInfos(String resourceType,String modeOfMon){
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return prntAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if(modeOfMon.equalsIgnoreCase("wmi")){
            supportedInfos = HostConfInfoGeneric.prntAttrbs;
        }else if(modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")){
            // Telnet and ssh leave out type (index 2) and location (index 5).
            supportedInfos = new String[4];
            supportedInfos[0] = HostConfInfoGeneric.prntAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.prntAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.prntAttrbs[3];
            supportedInfos[3] = HostConfInfoGeneric.prntAttrbs[4];
        }else if(modeOfMon.equalsIgnoreCase("snmp")){
            supportedInfos = new String[2];
            supportedInfos[0] = HostConfInfoGeneric.prntAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.prntAttrbs[4];
        }
        return supportedInfos;
    }

    /**
     * Returns a fresh copy of all physical volume group attributes only for AIX over telnet or
     * ssh. Every other mode or type, including wmi and snmp, returns null. Null inputs return the
     * shared array itself.
     */
    public static String[] getSupportedPhysicalVolumeGroupInfos(String resourceType, String modeOfMon) {
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return physicalVolumeGrpAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[5];
            supportedInfos[0] = HostConfInfoGeneric.physicalVolumeGrpAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.physicalVolumeGrpAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.physicalVolumeGrpAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.physicalVolumeGrpAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.physicalVolumeGrpAttrbs[4];
        }
        return supportedInfos;
    }

    /**
     * Same rule as the physical volume method: a full 7-entry copy only for AIX over telnet or
     * ssh, null for anything else, and the shared array for null inputs.
     */
    public static String[] getSupportedLogicalVolumeGroupInfos(String resourceType, String modeOfMon) {
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return logicalVolumeGrpAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[7];
            supportedInfos[0] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[5];
            supportedInfos[6] = HostConfInfoGeneric.logicalVolumeGrpAttrbs[6];
        }
        return supportedInfos;
    }

    /**
     * Both firmware attributes are returned as a new array only for AIX over telnet or ssh. Other
     * combinations return null, and null inputs return the shared array.
     */
    public static String[] getSupportedFirmwareInfos(String resourceType, String modeOfMon) {
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return firmwareAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[2];
            supportedInfos[0] = HostConfInfoGeneric.firmwareAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.firmwareAttrbs[1];
        }
        return supportedInfos;
    }

    /**
     * Copies all 14 volume group attributes in order for AIX over telnet or ssh. The fixed array
     * size and the index list must be kept in step with volumeGrpAttrbs.
     */
    public static String[] getSupportedVolumeGroupInfos(String resourceType, String modeOfMon) {
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return volumeGrpAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[14];
            supportedInfos[0] = HostConfInfoGeneric.volumeGrpAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.volumeGrpAttrbs[1];
            supportedInfos[2] = HostConfInfoGeneric.volumeGrpAttrbs[2];
            supportedInfos[3] = HostConfInfoGeneric.volumeGrpAttrbs[3];
            supportedInfos[4] = HostConfInfoGeneric.volumeGrpAttrbs[4];
            supportedInfos[5] = HostConfInfoGeneric.volumeGrpAttrbs[5];
            supportedInfos[6] = HostConfInfoGeneric.volumeGrpAttrbs[6];
            supportedInfos[7] = HostConfInfoGeneric.volumeGrpAttrbs[7];
            supportedInfos[8] = HostConfInfoGeneric.volumeGrpAttrbs[8];
            supportedInfos[9] = HostConfInfoGeneric.volumeGrpAttrbs[9];
            supportedInfos[10] = HostConfInfoGeneric.volumeGrpAttrbs[10];
            supportedInfos[11] = HostConfInfoGeneric.volumeGrpAttrbs[11];
            supportedInfos[12] = HostConfInfoGeneric.volumeGrpAttrbs[12];
            supportedInfos[13] = HostConfInfoGeneric.volumeGrpAttrbs[13];
        }
        return supportedInfos;
    }

    /**
     * Page space attributes follow the same AIX-only rule as the volume methods: a copy for AIX
     * over telnet or ssh, null otherwise, and the shared array for null inputs.
     */
    public static String[] getPageSpaceInfos(String resourceType, String modeOfMon) {
        String[] supportedInfos = null;
        if(modeOfMon == null || resourceType == null){
            return pagespaceAttrbs;
        }
        resourceType = resourceType.toLowerCase();
        if((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)){
            supportedInfos = new String[2];
            supportedInfos[0] = HostConfInfoGeneric.pagespaceAttrbs[0];
            supportedInfos[1] = HostConfInfoGeneric.pagespaceAttrbs[1];
        }
        return supportedInfos;
    }

    /**
     * Returns a comma-separated list of numeric attribute ids with no spaces, chosen by mode, and
     * by resource type for snmp. Null inputs return null. Any mode other than wmi, telnet, ssh or
     * snmp returns no ids.
     */
    public static String getNotSupportedAttrbs(String resourceType,String modeOfMon){
        if(modeOfMon == null || resourceType == null){
            return null;
        }
        String attrbsIds = "";
        // Lower-casing here is redundant for the equalsIgnoreCase tests, but the snmp branch
        // relies on the lower-cased resourceType for its "windows" substring check.
        modeOfMon = modeOfMon.toLowerCase();
        resourceType = resourceType.toLowerCase();
        if(modeOfMon.equalsIgnoreCase("wmi")){
            attrbsIds = "10006,10007,10097,10123,10128";
        }else if(modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")){
            attrbsIds = "10006,10007,10036,10037,10038,10039,10097,10128,10153,10156";
        }else if(modeOfMon.equalsIgnoreCase("snmp")){
            attrbsIds = "10002,10003,10004,10005,10033,10034,10035,10036,10037,10038,10039,10126,10128,10152,10153,10154,10156";
            // Windows-named types add 10094 and the others add 10093, while both add 10095 and
            // 10096. For example, snmp on "Linux" ends with ",10093,10095,10096".
            if(resourceType.indexOf("windows") != -1){
                attrbsIds += ",10094,10095,10096";
            }else{
                attrbsIds += ",10093,10095,10096";
            }
        }
        return attrbsIds;
    }
}
