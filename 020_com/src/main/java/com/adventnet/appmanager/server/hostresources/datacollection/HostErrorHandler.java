/*
 * Detects command errors in host monitoring output collected over SSH or Telnet, records them
 * against the affected attributes, and turns stored errors back into message keys for display. A
 * static initializer builds, for six OS types, a map from each attribute group to the category id
 * that collects it, and fills an ordered list of command keywords.
 * checkForErrorInEntitiesAndPersist is the entry point during polling: it throttles checks per
 * resource, then checkErrorForSsh picks short outputs and hands them to
 * insertIntoErrorResponseTableIfError, which matches them against error patterns and stores an
 * error code. getErrorMessageToDisplayInUI runs the reverse path, from attribute group to stored
 * error code to a formatted message.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.errorframework.ErrorApiException;
import com.adventnet.appmanager.errorframework.ErrorMessageApi;
import com.adventnet.appmanager.errorframework.ErrorMessageDbUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostErrorHandler {

    /**
     * Per-OS map from attribute group to the category id that collects it; keyed by the exact OS
     * strings used in the static initializer, so lookups are case-sensitive.
     */
    private static Map<String, HashMap<ServerAttributeGroups, String>> osVsGroupVsCategoryId = new HashMap<String, HashMap<ServerAttributeGroups, String>>();
    /**
     * Ordered list of command keywords; getKeyCommand returns the first one found inside a
     * command, so the order decides which keyword wins.
     */
    private static List<String> keyCommands = new ArrayList<String>();

    public static final String MEMORY_UTILIZATION = "MEMORY UTILIZATION";
    public static final String MEMORY_UTILIZATION_MB = "MEMORY UTILIZATION-MB";
    public static final String NETWORK_INTERFACE_LINUX_JSON = "NETWORK INTERFACE LINUX JSON";
    public static final String NETWORK_INTERFACE_LINUX_TEXT = "NETWORK INTERFACE LINUX TEXT";
    public static final String MEMORY_UTILIZATION_EXTENDED = "MEMORY UTILIZATION EXTENDED";
    public static final String NTP_STATUS = "NTP STATUS";
    public static final String NTP_STATUS_CHRONY = "NTP STATUS-CHRONY";
    public static final String CURRENT_DATETIME = "CURRENT DATETIME";
    public static final String NETWORK_STATE = "NETWORK STATE";
    public static final String KERNEL_STATISTICS = "KERNEL STATISTICS";
    public static final String THREADCOUNT = "THREADCOUNT";
    public static final String DISK_UTILIZATION = "DISK UTILIZATION";
    public static final String DISK_IO_STATS = "DISK IO STATS";
    public static final String INODE_USAGE = "INODE USAGE";
    public static final String SYSTEM_LOAD = "SYSTEM LOAD";
    public static final String CPU_UTILIZATION = "CPU UTILIZATION";
    public static final String CPU_CORE_UTILIZATION = "CPU CORE UTILIZATION";
    public static final String SYSTEM_UPTIME = "SYSTEM UPTIME";
    public static final String LINUXPROCESSCOUNT = "LINUXPROCESSCOUNT";
    public static final String LINUXZOMBIEPROCESSCOUNT = "LINUXZOMBIEPROCESSCOUNT";
    public static final String CPU_CORE_COUNT = "CPU CORE COUNT";
    public static final String NETWORK_INTERFACE_UTILIZATION = "NETWORK INTERFACE UTILIZATION";
    public static final String VIRTUAL_MACHINE_STATS = "VIRTUAL MACHINE STATS";
    public static final String CPU_ENTITLEMENT_USAGE = "CPU ENTITLEMENT USAGE";
    public static final String PAGE_SPACE = "PAGE SPACE";
    public static final String LPAR = "LPAR";
    /**
     * Largest number of output lines still treated as a possible error message; longer outputs are
     * taken as real data and never checked.
     */
    public static final int NO_OF_OUTPUT_LINES = 6;
    /**
     * Per-resource state shared across polls for the life of the process: whether the last check
     * found an error and the time at which the next check is due.
     * insertIntoErrorResponseTableIfError reads the entry, so it must already exist for the
     * resource before an error is matched; checkForErrorInEntitiesAndPersist creates it on the
     * first poll.
     */
    public static Map<Long,ServerErrorStateChecker> resourceIdVsServerProps = new HashMap<Long,ServerErrorStateChecker>();
    static {
        // Builds the group-to-category maps once, when the class loads, from each OS's
        // category-to-command properties; an OS not in this array has no map, and lookups for it
        // return null.
        HostResourceUtil hrUtil = HostResourceUtil.getInstance();
        String[] osTypes = {"Linux", "AIX", "HP-UX", "SUN", "FreeBSD", "Mac OS"};
        for (String osType : osTypes) {
            Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(osType);
            loadGroupVsCategoryId(osType, allCatVsCmd);
        }
        loadKeyCommandsList();
        AMLog.debug("After initialising :: keyCommands :: " + keyCommands);
        AMLog.debug("After initialising groupVsCategoryId :: groupVsCategoryId :: " + osVsGroupVsCategoryId);
    }

    /**
     * Fills the keyword list in priority order; longer names such as "lsps" come before "ps", so a
     * command like "lsps -a" resolves to "lsps" and not the shorter match.
     */
    private static void loadKeyCommandsList() {
        keyCommands.add("uptime");
        keyCommands.add("mpstat");
        keyCommands.add("ntpstat");
        keyCommands.add("prstat");
        keyCommands.add("vmstat");
        keyCommands.add("date");
        keyCommands.add("iostat");
        keyCommands.add("lparstat");
        keyCommands.add("netstat");
        keyCommands.add("meminfo");
        keyCommands.add("free");
        keyCommands.add("svmon");
        keyCommands.add("swap");
        keyCommands.add("syslog.log");
        keyCommands.add("chronyc");
        keyCommands.add("cpuinfo");
        keyCommands.add("kctune");
        keyCommands.add("kmtune");
        keyCommands.add("lsps");
        keyCommands.add("lssrc");
        keyCommands.add("machinfo");
        keyCommands.add("top");
        keyCommands.add("sar");
        keyCommands.add("df");
        keyCommands.add("ip");
        keyCommands.add("ps");
        
    }

    /**
     * Builds the group-to-category map for one OS and replaces any map already stored for it. Keys
     * are upper-cased only to pick a case, and the original spelling is what gets stored;
     * categories that match no case are ignored. Where two categories feed one group (THREADCOUNT
     * and LINUXPROCESSCOUNT, or the two NTP categories), the one seen last in the properties' key
     * order overwrites the other.
     */
    public static void loadGroupVsCategoryId(String osType, Properties catIdVsCmd) {
        HashMap<ServerAttributeGroups, String> groupVsCategoryMap = new HashMap<ServerAttributeGroups, String>();
        for (Object categoryIdObj : catIdVsCmd.keySet()) {
            // Each key must be a String, or the cast throws ClassCastException.
            String categoryId = (String) categoryIdObj;
            switch (categoryId.toUpperCase()) {
                case MEMORY_UTILIZATION:
                    groupVsCategoryMap.put(ServerAttributeGroups.MEMORY_UTILIZATION_PERCENT, categoryId);
                    break;
                case MEMORY_UTILIZATION_MB:
                    groupVsCategoryMap.put(ServerAttributeGroups.MEMORY_UTILIZATION_MB, categoryId);
                    break;
                case NETWORK_INTERFACE_LINUX_JSON:
                case NETWORK_INTERFACE_LINUX_TEXT:
                    groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_INTERFACE_LINUX, categoryId);
                    break;
                case NETWORK_INTERFACE_UTILIZATION:
                    groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_INTERFACE_UTILIZATION_AIX, categoryId);
                    break;
                case MEMORY_UTILIZATION_EXTENDED:
                    groupVsCategoryMap.put(ServerAttributeGroups.MEMORY_UTILIZATION_EXTENDED, categoryId);
                    break;
                case NTP_STATUS:
                    groupVsCategoryMap.put(ServerAttributeGroups.NTP_STATUS, categoryId);
                    break;
                case NTP_STATUS_CHRONY:
                    groupVsCategoryMap.put(ServerAttributeGroups.NTP_STATUS, categoryId);
                    break;
                case NETWORK_STATE:
                    groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_STATE, categoryId);
                    break;
                case KERNEL_STATISTICS:
                    groupVsCategoryMap.put(ServerAttributeGroups.KERNEL_STATISTICS, categoryId);
                    break;
                case THREADCOUNT:
                    groupVsCategoryMap.put(ServerAttributeGroups.LINUXPROCESSCOUNT, categoryId);
                    break;
                case DISK_UTILIZATION:
                    groupVsCategoryMap.put(ServerAttributeGroups.DISK_UTILIZATION, categoryId);
                    break;
                case DISK_IO_STATS:
                    groupVsCategoryMap.put(ServerAttributeGroups.DISK_IO_STATS, categoryId);
                    break;
                case INODE_USAGE:
                    groupVsCategoryMap.put(ServerAttributeGroups.INODE_USAGE, categoryId);
                    break;
                case SYSTEM_LOAD:
                    groupVsCategoryMap.put(ServerAttributeGroups.SYSTEM_LOAD, categoryId);
                    break;
                case CPU_UTILIZATION:
                    groupVsCategoryMap.put(ServerAttributeGroups.CPU_UTILIZATION, categoryId);
                    break;
                case CPU_CORE_UTILIZATION:
                    groupVsCategoryMap.put(ServerAttributeGroups.CPU_CORE_UTILIZATION, categoryId);
                    break;
                case SYSTEM_UPTIME:
                    groupVsCategoryMap.put(ServerAttributeGroups.SYSTEM_UPTIME, categoryId);
                    break;
                case LINUXPROCESSCOUNT:
                case LINUXZOMBIEPROCESSCOUNT:
                    groupVsCategoryMap.put(ServerAttributeGroups.LINUXPROCESSCOUNT, categoryId);
                    break;
                case CPU_CORE_COUNT:
                    groupVsCategoryMap.put(ServerAttributeGroups.CPU_CORE_COUNT, categoryId);
                    break;
                case VIRTUAL_MACHINE_STATS:
                    groupVsCategoryMap.put(ServerAttributeGroups.VIRTUAL_MACHINE_STATS, categoryId);
                    break;
                case CPU_ENTITLEMENT_USAGE:
                    groupVsCategoryMap.put(ServerAttributeGroups.CPU_ENTITLEMENT_USAGE, categoryId);
                    break;
                case PAGE_SPACE:
                    groupVsCategoryMap.put(ServerAttributeGroups.PAGE_SPACE, categoryId);
                    break;
            }
        }
        // The map is stored even when empty, so a later lookup for this OS finds a map and returns
        // null for every group.
        osVsGroupVsCategoryId.put(osType, groupVsCategoryMap);
    }

    /**
     * Returns null when the OS has no map or the group has no category for that OS.
     */
    public static String getCategoryIdFromGroupVsCategoryIdMap(ServerAttributeGroups attributeGroup, String osType) {
        String categoryId = null;
        AMLog.debug("HostErrorHandler :: getCategoryIdFromGroupVsCategoryIdMap :: attributeGroup :: " + attributeGroup + " , osType :: " + osType);
        HashMap<ServerAttributeGroups, String> groupVsCategoryId = osVsGroupVsCategoryId.get(osType);
        if (groupVsCategoryId != null) {
            categoryId = groupVsCategoryId.get(attributeGroup);
        }
        return categoryId;
    }

    /**
     * For every category, joins the output lines of its command with no separator and, if anything
     * is left, sends the text with the category's attribute names to
     * insertIntoErrorResponseTableIfError. The outputs table must hold a Vector for every command
     * in catIdVsCmd. An empty output gives an empty message and is skipped. Categories with no
     * case below are not checked.
     */
    public static void checkErrorForSsh(long resourceId, String osType, Map catIdVsCmd, Hashtable outputs, Properties configProps, String mode) {
        for (Object en : catIdVsCmd.keySet()) {
            String errorMessage;
            String categoryId = (String) en;
            String cmd = (String) catIdVsCmd.get(categoryId);
            Vector outputForCmd = (Vector) outputs.get(cmd);
            errorMessage = "";
            // Only short outputs are treated as possible error messages
            if (outputForCmd.size() <= NO_OF_OUTPUT_LINES) {
                for (int i = 0; i < outputForCmd.size(); i++) {
                    errorMessage = errorMessage + (String) outputForCmd.get(i);
                }
            }
            if(!errorMessage.isEmpty()) {
                AMLog.debug("ResourceId :: " + resourceId + " getting into error check for command ===> " + cmd
                        + " and output is " + errorMessage);
                // The last argument is the child monitor type used to resolve attribute ids: the
                // OS type for host-level groups, or a fixed type name for interface, disk IO,
                // core, uptime and page space groups.
                switch (categoryId.toUpperCase()) {
                    case MEMORY_UTILIZATION:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.MEMORY_UTILIZATION_PERCENT.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case MEMORY_UTILIZATION_MB:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.MEMORY_UTILIZATION_MB.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case MEMORY_UTILIZATION_EXTENDED:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.MEMORY_UTILIZATION_EXTENDED.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case NTP_STATUS:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.NTP_STATUS.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case NTP_STATUS_CHRONY:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.NTP_STATUS.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case NETWORK_STATE:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.NETWORK_STATE.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case KERNEL_STATISTICS:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.KERNEL_STATISTICS.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case THREADCOUNT:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.LINUXPROCESSCOUNT.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case DISK_UTILIZATION:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.DISK_UTILIZATION.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case INODE_USAGE:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.INODE_USAGE.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case SYSTEM_LOAD:
                        {
                            String[] sysLoad = ServerAttributeGroups.SYSTEM_LOAD.getAttributeNames();
                            // On AIX and Linux, a load error also covers the average-load
                            // attributes. The system-load and average-load names are copied into
                            // one six-slot array; together they must not exceed six names or the
                            // copy overflows, and any slots left unfilled stay null and are passed
                            // on.
                            if("AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType)) {
                                String[] combinedArray = new String[6];
                                String[] avgLoad = (ServerAttributeGroups.AVERAGE_LOAD).getAttributeNames();
                                int count = 0;
                                for(String i : sysLoad){
                                    combinedArray[count++] = i;
                                }
                                for(String i : avgLoad){
                                    combinedArray[count++] = i;
                                }
                                insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, combinedArray, cmd, configProps, mode, osType, categoryId);
                            } else {
                                insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, sysLoad, cmd, configProps, mode, osType, categoryId);
                            }
                        }
                        break;
                    case CPU_UTILIZATION:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.CPU_UTILIZATION.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case LINUXPROCESSCOUNT:
                    case LINUXZOMBIEPROCESSCOUNT:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.LINUXPROCESSCOUNT.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case CPU_CORE_COUNT:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.CPU_CORE_COUNT.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case VIRTUAL_MACHINE_STATS:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.VIRTUAL_MACHINE_STATS.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case CPU_ENTITLEMENT_USAGE:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.CPU_ENTITLEMENT_USAGE.getAttributeNames(), cmd, configProps, mode, osType, categoryId);
                        break;
                    case NETWORK_INTERFACE_LINUX_JSON:
                    case NETWORK_INTERFACE_LINUX_TEXT:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.NETWORK_INTERFACE_LINUX.getAttributeNames(), cmd, configProps, mode, "NetInterface", categoryId);
                        break;
                    case DISK_IO_STATS:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.DISK_IO_STATS.getAttributeNames(), cmd, configProps, mode, "Disk IO Stats", categoryId);
                        break;
                    case CPU_CORE_UTILIZATION:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.CPU_CORE_UTILIZATION.getAttributeNames(), cmd, configProps, mode, "CPU Core", categoryId);
                        break;
                    case SYSTEM_UPTIME:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.SYSTEM_UPTIME.getAttributeNames(), cmd, configProps, mode, "HOST_CONF", categoryId);
                        break;
                    case NETWORK_INTERFACE_UTILIZATION:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.NETWORK_INTERFACE_UTILIZATION_AIX.getAttributeNames(), cmd, configProps, mode, "NetInterface", categoryId);
                        break;
                    case PAGE_SPACE:
                        insertIntoErrorResponseTableIfError(resourceId, osType, errorMessage, ServerAttributeGroups.PAGE_SPACE.getAttributeNames(), cmd, configProps, mode, "Page Space", categoryId);
                        break;
                }
            }
        }
    }

    /**
     * Runs the error check for one resource at most once every 24 hours of collection time while
     * no error is found, and on every poll while an error is present. dcTime comes from
     * configProps in milliseconds, defaulting to -1, and must parse as a long. When the global
     * flag am.servers.error.check is off, the method returns before any per-resource state is
     * created.
     */
    public static void checkForErrorInEntitiesAndPersist(long resourceId, String osType, String mode, Map catIdVsCmd, Hashtable outputs, Properties configProps) {
        long startTime = System.currentTimeMillis();
        AMLog.debug("checkForErrorInEntitiesAndPersist :: " + resourceId);
        ServerErrorStateChecker prop = null;
        long dcTime = Long.valueOf(configProps.getProperty("dcTime","-1"));
            AMLog.debug("Global key  am.servers.error.check ===> "+DBUtil.getGlobalConfigValueasBoolean( "am.servers.error.check"));
            if (!DBUtil.getGlobalConfigValueasBoolean( "am.servers.error.check"))
                return;
 
        Long resourceidLong = resourceId;
        // A missing entry marks the first poll for this resource; it always runs the check.
        boolean isFirstPoll =  (resourceIdVsServerProps.get(resourceidLong) == null);
        if(!isFirstPoll) {
            prop = resourceIdVsServerProps.get(resourceidLong);
            boolean isCmdErrorExists = prop.isCmdErrorExists();
            AMLog.info("Comparing dcTime and prop.getDcTime() for the non-first poll interval for resourceid " + resourceidLong 
                        + "\tdctime=" + dcTime + "\tprop.getDcTime()=" + prop.getDcTime()
                        + "\tDifference=" + (prop.getDcTime() - dcTime) + " isCmdErrorExists = " + isCmdErrorExists);
                // Example: a clean check at dcTime 1,000,000 stored 87,400,000; a poll at
                // 50,000,000 returns here, while a poll at 87,400,000 or later goes on, because
                // the test is strictly less-than. While an error is flagged this never returns.
                if(!isCmdErrorExists && dcTime < prop.getDcTime()) {
                    AMLog.debug("Will be returned here since no error and dcTime is less than 24 hour for resource id. Checks only once in 24 hour ===> " + resourceId);
                    return;
                }
        } else {
            prop = new ServerErrorStateChecker();
            resourceIdVsServerProps.put(resourceidLong, prop);
        }
        // Only SSH and Telnet modes, matched case-insensitively, are checked; for any other mode
        // nothing is checked and the stored due time is left unchanged.
        switch (mode.toUpperCase()) {
            case "SSH":
            case "TELNET":
                // Cleared before the check so the flag reflects only this poll;
                // insertIntoErrorResponseTableIfError sets it again for any error it stores.
                prop.setCmdErrorExists(false);
                checkErrorForSsh(resourceId, osType, catIdVsCmd, outputs, configProps, mode);
                AMLog.info("After getting into checkErrorForSsh dctime setting start for resourceid -> "+resourceId+ "==== based on prop "+prop);
                // Without errors the next check is due after 24 hours; with errors it runs on every poll
                if(! prop.isCmdErrorExists()){
                    // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day past this poll's collection
                    // time.
                    prop.setDcTime(dcTime + 1000 * 60 * 60 * 24);
                }else{
                    // -1 is never greater than a real collection time, and the error flag also
                    // bypasses the throttle, so the next poll checks again.
                    prop.setDcTime(-1);
                }
                AMLog.info("After getting into checkErrorForSsh dctime setting stop for resourceid -> "+resourceId+ "==== prop "+prop);
                break;
        }
        long endTime = System.currentTimeMillis();
        AMLog.debug("HostErrorHandler :: In checkForErrorInEntitiesAndPersist Execution time in second for " + resourceId + "\t===>\t" + ((endTime - startTime) / 1000));
    }

    /**
     * Resolves the attribute names to ids for childMoType, skipping names with no id, then matches
     * the message against the known error patterns. Only a matched pattern with a non-zero code is
     * stored, under the resource, OS, collected attribute ids, collection time and mode, and it
     * marks the resource's state as having an error. Failures from the error store are logged and
     * swallowed, so the caller carries on with the next category.
     */
    public static void insertIntoErrorResponseTableIfError(long resourceId, String osType, String errorMessage, String[] attributeNames, String cmd, Properties configProps, String mode, String childMoType, String categoryId) {
        long dcTime = Long.parseLong(configProps.getProperty("dcTime","-1"));
        List<Long> attributeIdsList = new ArrayList<>();
        String attributeId;
        for (String attributeName : attributeNames) {
            // The attribute id comes back as a String and must be numeric, or Long.parseLong
            // throws.
            attributeId = AMAttributesCache.getAttributeId(attributeName, childMoType);
        if (attributeId != null) {
                attributeIdsList.add(Long.parseLong(attributeId));
            }
        }
        AMLog.info(categoryId + " :: attributeIds for " + osType + " :: " + attributeIdsList);
        // Null here means the output matched no known error and nothing is stored.
        ServerErrorRegexMatcher serverErrorRegexMatcher = getMatchingRegex(errorMessage);
        // The long resource id is boxed to Long for the lookup, matching the keys written by
        // checkForErrorInEntitiesAndPersist.
        ServerErrorStateChecker prop = resourceIdVsServerProps.get(resourceId);
        try {
            if (serverErrorRegexMatcher != null) {
                int errorCode = getErrorMsg(serverErrorRegexMatcher, cmd);
                if (errorCode != 0) {
                    AMLog.debug("Error returned for resourceid " + resourceId );
                    ErrorMessageApi.insertIntoErrorResponseTable(resourceId, errorCode, osType, attributeIdsList, dcTime, mode);
                    prop.setCmdErrorExists(true);
                }
            }
        } catch (ErrorApiException e) {
            e.printStackTrace();
            AMLog.debug("Error while insertIntoErrorResponseTableIfError :: " + e.getErrorMessage());
        }
    }

    /**
     * Maps a matched error pattern to a numeric error code in two steps: pattern to message text,
     * then text to code. Pairs of patterns share a code (both not-found patterns, both
     * missing-path patterns). Any pattern with no case here yields 0, which callers treat as no
     * error. The code argument must not be null, since switching on a null enum throws.
     */
    public static Integer getErrorMsg(ServerErrorRegexMatcher code, String cmd){
        Integer errorCode = 0;
        // Rebuilt on every call; the keys are only used inside this method.
        Map<String, Integer> errorCodeMap = new HashMap<>();
        errorCodeMap.put("Command not found", ServerErrorConstants.SERVER_ERROR_CODE_COMMAND_NOT_FOUND);
        errorCodeMap.put("Permission denied", ServerErrorConstants.SERVER_ERROR_CODE_PERMISSION_DENIED);
        errorCodeMap.put("No such file or directory", ServerErrorConstants.SERVER_ERROR_CODE_NO_SUCH_FILE);
        errorCodeMap.put("User dont have root privileges", ServerErrorConstants.SERVER_ERROR_CODE_NO_ROOT_PRIVILEGES);
        errorCodeMap.put("NTP daemon is not running. Enable NTP daemon", ServerErrorConstants.NTP_DAEMON_NOT_RUNNING);

        switch(code){
            case COMMAND_NOT_FOUND:
            case NOT_FOUND:
                errorCode = errorCodeMap.get("Command not found");
                break;
            case PERMISSION_DENIED:
                errorCode = errorCodeMap.get("Permission denied");
                break;
            case NO_SUCH_FILE_OR_DIRECTORY:
            case FILE_DIRECTORY_PATH_NOT_EXISTS:
                errorCode = errorCodeMap.get("No such file or directory");
                break;
            case NOT_ROOT:
                errorCode = errorCodeMap.get("User dont have root privileges");
                break;
            case NTP_DAEMON_NOT_RUNNING:
                errorCode = errorCodeMap.get("NTP daemon is not running. Enable NTP daemon");
                break;
        }
        AMLog.debug("getErrorMsg Code :: " + errorCode);
        return errorCode;
    }

    /**
     * Tries the patterns in a fixed order and returns the first that matches, or null if none
     * does. The order matters when a message matches more than one: output that contains both a
     * permission error and a missing-file error is classified as PERMISSION_DENIED.
     */
    public static ServerErrorRegexMatcher getMatchingRegex(String errorMessageToMatch) {
        ServerErrorRegexMatcher output = null;
        if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.COMMAND_NOT_FOUND.getErrorMessage())) {
            output = ServerErrorRegexMatcher.COMMAND_NOT_FOUND;
        } else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.PERMISSION_DENIED.getErrorMessage())) {
            output = ServerErrorRegexMatcher.PERMISSION_DENIED;
        } else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NO_SUCH_FILE_OR_DIRECTORY.getErrorMessage())) {
            output = ServerErrorRegexMatcher.NO_SUCH_FILE_OR_DIRECTORY;
        } else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.FILE_DIRECTORY_PATH_NOT_EXISTS.getErrorMessage())) {
            output = ServerErrorRegexMatcher.FILE_DIRECTORY_PATH_NOT_EXISTS;
        } else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NOT_FOUND.getErrorMessage())) {
            output = ServerErrorRegexMatcher.NOT_FOUND;
        } else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NOT_ROOT.getErrorMessage())) {
            output = ServerErrorRegexMatcher.NOT_ROOT;
        } else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NTP_DAEMON_NOT_RUNNING.getErrorMessage())) {
            output = ServerErrorRegexMatcher.NTP_DAEMON_NOT_RUNNING;
        }
        AMLog.info(errorMessageToMatch+"  matched with  "+output);
        return output;
    }
    /**
     * Compiles the pattern on every call and matches case-insensitively anywhere in the text, so
     * one matching line among several joined lines is enough. An invalid pattern throws
     * PatternSyntaxException.
     */
    public static boolean isPatternMatched(String stringToCheck, String pattern) {
        Pattern patternToMatch = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = patternToMatch.matcher(stringToCheck);
            return matcher.find();
    }
    /**
     * Looks up the stored error for a resource and a set of attribute ids and returns a message
     * resource key ending in the error code, or null when no group or no error code is stored. For
     * an OS listed in Constants.serverTypes, SSH and TELNET are both looked up as SSH.
     */
    public static String checkInAttributeErrorResponseTable(long resourceid, String mode, String osType, List<Long> attributeIds) throws ErrorApiException {
        String errorMessage = null;
        ErrorMessageApi errorMessageApi = new ErrorMessageApi();
        if(Constants.serverTypes.contains(osType) && (mode.equalsIgnoreCase("SSH") || mode.equalsIgnoreCase("TELNET"))){
            mode = "SSH";
        }
        // The group is found from the attribute ids, OS and mode; only then is the resource's
        // error code looked up within that group.
        long groupId = errorMessageApi.getGroupId(attributeIds, osType, mode);
        if(groupId != ErrorMessageDbUtil.NO_DATA_AVAILABLE){
            int errorMsgCode = errorMessageApi.getErrorMessageCode(resourceid, groupId);
            if(errorMsgCode != ErrorMessageDbUtil.NO_DATA_AVAILABLE){
                // Example: error code 3 gives the key
                // "am.webclient.hostResource.servers.error.code.3".
                errorMessage = "am.webclient.hostResource.servers.error.code." + errorMsgCode;
            }
        }
        AMLog.debug("checkInAttributeErrorResponseTable :: errorMessage template :: " + errorMessage);
        return errorMessage;
    }

    /**
     * Returns the first keyword, in list order, that appears anywhere in the command as a
     * substring, or an empty string when none does. Example: "cat /proc/meminfo" yields "meminfo".
     * The command must not be null.
     */
    public static String getKeyCommand(String command) {
        String key = "";
        for(String i : keyCommands) {
            if(command.contains(i)) {
                key = i;
                break;
            }
        }
        return key;
    }

    /**
     * Finds the command that collects an attribute group on an OS by going from group to category
     * id and then from category id to command. Returns an empty string when the OS has no category
     * for the group.
     */
    public static String getCommandFromOsTypeAndCategoryId(String osType, ServerAttributeGroups attrGroup) {
        String command = "";
        // Fetched again on each call rather than taken from the maps built when the class loaded.
        Properties catIdVsCmd = (HostResourceUtil.getInstance()).getCategoryIdVsCmdForOs(osType);
        String categoryId = getCategoryIdFromGroupVsCategoryIdMap(attrGroup, osType);
        if (categoryId != null) {
            command = (String)catIdVsCmd.get(categoryId);
        }
        return command;
    }

    /**
     * Builds the text shown for a stored error on an attribute group: resolves the group's
     * attribute ids, looks up the stored error key, and formats it with the short command keyword
     * as its single argument. Returns an empty string when no error is stored or the lookup throws
     * ErrorApiException.
     */
    public static String getErrorMessageToDisplayInUI(Long resourceId, String mode, String osType, String childMoType, ServerAttributeGroups attrGroup) {
        // Uses the same name-to-id resolution as insertIntoErrorResponseTableIfError; the group
        // and childMoType must match the ones used when storing, or the group lookup finds
        // nothing.
        List<Long> attributeId = getAttributeIdsFromAttributeGroups(childMoType, attrGroup);
        String command = getCommandFromOsTypeAndCategoryId(osType, attrGroup);
        String keyCommand = getKeyCommand(command);
        String errorMsg = "";
        try {
            String errorTemplate = checkInAttributeErrorResponseTable(resourceId, mode, osType, attributeId);
            if(errorTemplate != null) {
                errorMsg = FormatUtil.getString(errorTemplate, new Object[]{keyCommand});
            }
        } catch (ErrorApiException e) {
            e.printStackTrace();
            AMLog.debug("Error at getErrorMessageToDisplayInUI :: " + e.getErrorMessage());
        }
        return errorMsg;
    }

    /**
     * Resolves each attribute name in the group to an id for the child monitor type, in the
     * group's order, skipping names with no id; an empty list is returned when none resolve.
     */
    public static List<Long> getAttributeIdsFromAttributeGroups(String childMoType, ServerAttributeGroups attrGroup) {
        List<Long> list = new ArrayList<>();
        String[] attributeNames = attrGroup.getAttributeNames();

        for(String attributeName:attributeNames){
            String attributeId = AMAttributesCache.getAttributeId(attributeName, childMoType);
            if (attributeId != null) {
                // The id String must be numeric, or Long.parseLong throws NumberFormatException.
                list.add(Long.parseLong(attributeId));
            }
        }
        return list;
    }
}
