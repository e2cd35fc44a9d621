package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.calvodex.appmanager.util.WindowsFeaturesMapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Host resource data collection for one monitor: checks the uptime over SNMP, WMI, SSH or Telnet,
 * raises the server restart alert and decides whether service and process monitoring is needed.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Value stored under "dcStatus" in the map returned by checkServerRestartAndRaiseAlert;
     * NO_DATACOLLECTION means the host could not be reached or gave no usable output.
     */
    enum OPERATION {
        NO_DATACOLLECTION,
        DATACOLLECTION,
        ADD_SERVICE,
        ADD_PROCESS
    }

    /**
     * Collection modes; the MODE property is upper-cased and matched against these names.
     */
    enum SERVER_MODE {
        SNMP, WMI, TELNET, SSH, UNKNOWN
    }

    private static HostResourceUtil hrUtil = null;
    static Hashtable alreadyconfigured = new Hashtable();
    private boolean isServerRestarted = false;
    int responseTime = -1;

    /**
     * Builds one shell line that wraps the uptime (and for linux/aix the current date time)
     * commands between CURRDATEUPTIME_CMD_OP_ST and CURRDATEUPTIME_CMD_OP_END markers. The caller
     * reads output element 0 as uptime and element 1 as date time, so the command order must
     * match.
     */
    private String getUptimeCmd(String osType) {
        Vector categoryVector = new Vector();
        String restartCmd = "CURRDATEUPTIME";
        categoryVector.add("System Uptime");
        if (osType.equalsIgnoreCase("linux") || osType.equalsIgnoreCase("aix")) {
            categoryVector.add("Current DateTime");
        }
        Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
        StringBuffer overAllCmd = new StringBuffer();
        overAllCmd.append("echo").append(" ").append(restartCmd).append("_CMD_OP_ST").append(";");
        for (Object en : catIdVsCmd.keySet()) {
            String scriptName = (String) catIdVsCmd.get((String) en);
            overAllCmd.append(scriptName).append(";");
        }
        overAllCmd.append("echo").append(" ").append(restartCmd).append("_CMD_OP_END").append(";");
        return overAllCmd.toString();
    }

    /**
     * Collects the uptime, records it, raises the restart alert and adds "Uptime," to
     * noDataAttributes when no uptime comes back. The returned map always holds "dcStatus"; on
     * failure it also holds "error_type" and "error_message".
     */
    public HashMap<String, Object> checkServerRestartAndRaiseAlert(HostDetails hostDetails, Properties hostProps, StringBuffer hostErrorMsg, StringBuilder noDataAttributes) {
        HashMap<String, Object> returnError = new HashMap<String, Object>();
        returnError.put("dcStatus", OPERATION.DATACOLLECTION);
        String mode = (String) hostProps.get("MODE");
        long dcStartTime = (Long) hostProps.get("DCSTARTTIME");
        int resourceId = (Integer) hostProps.get("RESOURCEID");
        String resourceName = hostDetails.getResourceName();
        String osType = hostDetails.getResourceType();
        int responseTime = (Integer) hostProps.get("RESPONSETIME");
        PerformDataCollectionIfc pdcifc = this.hrUtil.getProtocolClass(osType);
        int pollInterval = hostDetails.getPollInterval();

        HashMap uptimeResultMap = new HashMap();
        HashMap<String, Object> currentDateTime = null;
        String strUptimeOutput = null;

        // A null mode becomes UNKNOWN and takes the default branch, which returns DATACOLLECTION
        // without reading the uptime. Any other name not in SERVER_MODE makes valueOf throw
        // IllegalArgumentException.
        mode = mode != null ? mode.toUpperCase() : SERVER_MODE.UNKNOWN.name();
        switch (SERVER_MODE.valueOf(mode)) {
            case SNMP:
                HostSnmpDataCollector snmp = new HostSnmpDataCollector();
                ApplnData[] data = snmp.checkAgentAndGetUptime(hostProps);
                // A null result means the SNMP agent check failed; availability 1 is recorded and
                // collection stops for this poll.
                if (data == null) {
                    returnError.putAll(emptySNMPOutput(snmp, hostDetails, resourceId, 1, responseTime, dcStartTime));
                    returnError.put("dcStatus", OPERATION.NO_DATACOLLECTION);
                    return returnError;
                }
                ArrayList<HostDataCollected> alHostDataColl = new ArrayList<HostDataCollected>();
                // Only the first returned row is parsed for the uptime.
                HostDataCollected hdd = (HostDataCollected) data[0];
                alHostDataColl.add(hdd);
                uptimeResultMap = HostAttrbOutputParser.parseSNMPOutputs(resourceId, osType, "System_Uptime", alHostDataColl);
                break;

            case WMI:
            case SSH:
            case TELNET:
                Hashtable outputs = null;
                String overAllCmd = null;
                if (mode.equals(SERVER_MODE.WMI.name())) {
                    //for WMI
                    overAllCmd = "uptime.vbs";
                    // WMI mode needs the protocol class for this OS type to be the Windows
                    // implementation, or the cast throws ClassCastException.
                    WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl) pdcifc;
                    outputs = wpdcifc.doAndGetResult(hostProps, overAllCmd);
                } else {
                    //for SSH and Telnet
                    overAllCmd = getUptimeCmd(osType);
                    LinkedHashMap cmdVsOutputVec = new LinkedHashMap();
                    cmdVsOutputVec.put(overAllCmd, new Vector());
                    outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
                }
                // Outputs are keyed by the exact command string sent, so the same overAllCmd value
                // is used for the lookup below.
                if (SecurityUtil.isValid(outputs)) {
                    String errorFromOutput = (String) outputs.get("ErrorMsg");
                    // Any ErrorMsg in the outputs ends collection for this poll, even if some
                    // command output came back.
                    if (SecurityUtil.isValid(errorFromOutput)) {
                        returnError.putAll(checkDCError(hostProps, outputs, errorFromOutput, resourceName, mode, resourceId, dcStartTime, osType));
                        returnError.put("dcStatus", OPERATION.NO_DATACOLLECTION);
                        return returnError;
                    } else {
                        Vector outputForCmd = (Vector) outputs.get(overAllCmd);
                        // WMI returns the uptime and the date time in one output vector, so the
                        // whole vector goes to both parsers.
                        if (SERVER_MODE.WMI.name().equals(mode)) {
                            uptimeResultMap = HostAttrbOutputParser.parse(resourceId, osType, "System_Uptime", mode, outputForCmd);
                            if (WindowsFeaturesMapper.isServerTimeSupported(osType)) {
                                currentDateTime = HostAttrbOutputParser.parseCurrentDateTimeValue(resourceId, outputForCmd);
                            }
                        } else {
                            // CLI output is split by position: element 0 is the uptime block and
                            // element 1 the date time block, in the order getUptimeCmd wrote them.
                            Vector outputVecForCmd = new Vector();
                            outputVecForCmd.add(outputForCmd.get(0));
                            uptimeResultMap = HostAttrbOutputParser.parse(resourceId, osType, "System_Uptime", mode, outputVecForCmd);
                            if (osType.equalsIgnoreCase("linux") || osType.equalsIgnoreCase("aix")) {
                                outputVecForCmd.clear();
                                outputVecForCmd.add(outputForCmd.get(1));
                                currentDateTime = HostAttrbOutputParser.parseCurrentDateTimeForCLI(resourceId, osType, outputVecForCmd);
                            }
                        }
                    }
                }
                break;

            default:
                return returnError;
        }

        if (SecurityUtil.isValid(uptimeResultMap)) {
            strUptimeOutput = (String) uptimeResultMap.get("System_Uptime");
            isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceId, strUptimeOutput, dcStartTime);
        }

        if (SecurityUtil.isValid(currentDateTime)) {
            HostAttrbOutputProcess.updateCurrentDateTime(resourceId, osType, currentDateTime, dcStartTime + "");
        }

        // "-" is the parser's no-value marker and is treated the same as a missing uptime.
        if (SecurityUtil.isValid(strUptimeOutput) && !strUptimeOutput.equals("-")) {
            insertUptimeAndRestartAlert(strUptimeOutput, resourceId, dcStartTime, isServerRestarted, "", mode, hostDetails.getResourceType(), hostErrorMsg, pollInterval);
        } else {
            noDataAttributes.append("Uptime,");
        }
        AMLog.serverOut("HOSTRESOURCE : checkServerRestartAndRaiseAlert : resourceName:" + resourceName + " noDataAttributes: " + noDataAttributes + " strUptimeOutput: " + strUptimeOutput + " isServerRestarted: " + isServerRestarted);
        return returnError;
    }

    /**
     * Stores the uptime and applies the uptime threshold on every call. The restart text is added
     * to hostErrorMsg only when the ErrorAlert_Server_Restart setting is "true", a restart was
     * detected and the correction step returned a message.
     */
    public void insertUptimeAndRestartAlert(String strUptimeOutput, int resourceId, long dcStartTime, boolean isServerRestarted, String resourceName, String mode, String osType, StringBuffer hostErrorMsg, int pollInterval) {
        String messgaeToMail = null;
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
        String serverRestart = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ErrorAlert_Server_Restart");
        // Boolean.valueOf accepts only "true" in any case; any other value turns the restart alert
        // off.
        boolean showRestartAlert = SecurityUtil.isValid(serverRestart) && Boolean.valueOf(serverRestart);
        if (showRestartAlert) {
            long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
            messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceId, dcStartTime, currUptime, isServerRestarted, pollInterval, -1L, resourceName);
        }
        HostAttrbOutputProcess.updateServerUptime(resourceId, dcStartTime, strUptimeOutput);
        updateThresholdForUptime(resourceId, dcStartTime, resourceName, osType, mode, strUptimeOutput);
        if (showRestartAlert && isServerRestarted && messgaeToMail != null) {
            // The correction message must have the form "downtime#uptime"; both parts are
            // formatted as date times before being put into the alert text.
            int idx = messgaeToMail.indexOf("#");
            String downtime = messgaeToMail.substring(0, idx);
            String uptime = messgaeToMail.substring(idx + 1, messgaeToMail.length());
            downtime = FormatUtil.formatDT(downtime);
            uptime = FormatUtil.formatDT(uptime);
            messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae", new String[]{downtime, uptime});
            // An existing error text is resolved through FormatUtil.getString and joined with " ,
            // ", for example "<existing text> , <restart message>".
            if (hostErrorMsg.length() == 0) {
                hostErrorMsg.append(messgaeToMail);
            } else {
                StringBuffer buff = new StringBuffer();
                buff.append(FormatUtil.getString(hostErrorMsg.toString()));
                buff.append(" , ");
                buff.append(messgaeToMail);
                hostErrorMsg.delete(0, hostErrorMsg.length());
                hostErrorMsg.append(buff.toString());
                buff.delete(0, buff.length());
                buff = null;
            }
        }
    }

    /**
     * Turns a collection error text into an error type and a display message, applies it to
     * attribute 721 and records availability 1 with the RCA health. The first matching branch
     * wins, so the order of checks matters.
     */
    private HashMap<String, Object> checkDCError(Properties hostProps, Hashtable outputs, String errorFromOutput, String resourceName, String mode, int resourceId, long dcStartTime, String osType) {
        String dcErrors = ApplnMonitorUtil.getString("Data Collection Successful");
        AMLog.debug("HOSTRESOURCE:" + resourceName + " mode : " + mode + " Data collection failed and Error is " + errorFromOutput + " output : " + outputs);
        dcErrors = errorFromOutput;
        int errorType = 100;

        AMThresholdApplier apply = new AMThresholdApplier();

        // The first three checks need the whole trimmed text to match, ignoring case. "Login
        // Parameter incorrectRead timed out" therefore does not match the authentication branch
        // and reaches its own branch.
        if (errorFromOutput.trim().equalsIgnoreCase("Unable to connect to Connection refused")) {
            errorType = 8;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
        } else if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrect") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.") || errorFromOutput.trim().equalsIgnoreCase("exception during logging in Exception in login")) {
            errorType = 5;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
            // The SNMPCOMMUNITY property holds "keyBasedAuth" for key based logins, which gets its
            // own message.
            String temp = hostProps != null ? hostProps.getProperty("SNMPCOMMUNITY") : "";
            if (temp != null && temp.equalsIgnoreCase("keyBasedAuth")) {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
            }
        } else if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")) {
            errorType = 18;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure");
        } else if (errorFromOutput.toLowerCase().indexOf("failed to negotiate a transport component") != -1) {
            errorType = 12;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.failed.negotiate.encryption.text");
        } else if (errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter") != -1) {
            errorType = 15;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
        } else if (errorFromOutput.indexOf("UnknownHostException") != -1) {
            errorType = 17;
            dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{resourceName});
        } else if (errorFromOutput.indexOf("is not supported") != -1) {
            errorType = 16;
            dcErrors = errorFromOutput + "." + FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
        } else if (errorFromOutput.indexOf("EOF received from remote side") != -1) {
            errorType = 10;
            dcErrors = errorFromOutput + "." + FormatUtil.getString("am.ssh.eof.received.from.remote");
        }

        int severity = 1;
        String typeforMonitorErrorTable = "error";
        boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, errorType, errorFromOutput);
        // When the error is not to affect health, it is recorded as an information entry with
        // severity 5 and the success message key.
        if (!applyErrorToHealth) {
            severity = 5;
            typeforMonitorErrorTable = "information";
            dcErrors = "am.datacollection.success";
        }
        apply.applyThreshold(resourceId, 721, severity, dcStartTime, dcErrors + "<br>");

        //rca analyser
        int health = new AMRCAnalyser().applyRCA(resourceId, getAttributeId("Health", osType), dcStartTime);
        // RCA returns -1 when it has no health value; 5 is stored in that case.
        if (health == -1) {
            health = 5;
        }
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, 1, health, responseTime, dcStartTime);
        return errorConstant(typeforMonitorErrorTable, dcErrors);
    }

    /**
     * Handles a failed SNMP agent check. snmpAgentStatus 1 maps to the agent-not-running message
     * and 2 to the MIB-not-implemented message. Any other status keeps applyErrorToHealth false
     * and so is recorded as information with the success key.
     */
    private HashMap<String, Object> emptySNMPOutput(HostSnmpDataCollector snmp, HostDetails hostDetails, int resourceId, int availability, int responseTime, long dcStartTime) {
        String resourceName = hostDetails.getResourceName();
        String osType = hostDetails.getResourceType();
        int severity = 1;
        String error = "NONE";
        boolean applyErrorToHealth = false;
        String typeforMonitorErrorTable = "error";

        if (snmp.snmpAgentStatus == 1) {
            error = "am.webclient.discovery.snmp.agentnotrunning.text";
            applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, 1, "ERROR_SNMP_AGENT_NOT_RUNNING");
        } else if (snmp.snmpAgentStatus == 2) {
            error = "am.webclient.discovery.snmp.nomib.text";
            applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, 2, "HOST_RESOURCE_MIB_NOT_IMPL");
        }
        if (!applyErrorToHealth) {
            severity = 5;
            typeforMonitorErrorTable = "information";
            error = "am.datacollection.success";
        }
        AMThresholdApplier apply = new AMThresholdApplier();

        apply.applyThreshold(resourceId, 721, severity, dcStartTime, FormatUtil.getString(error) + "<br>");

        //rca analyser
        int health = new AMRCAnalyser().applyRCA(resourceId, getAttributeId("Health", osType), dcStartTime);
        if (health == -1) {
            health = 5;
        }
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime, dcStartTime);
        // The host is removed from the alreadyconfigured table, keyed by resource name.
        alreadyconfigured.remove(hostDetails.getResourceName());
        return errorConstant(typeforMonitorErrorTable, error);
    }

    /**
     * Builds the error entries that callers merge into their result map.
     */
    private HashMap<String, Object> errorConstant(String error_type, String error_message) {
        HashMap<String, Object> returnError = new HashMap<String, Object>();
        returnError.put("error_type", error_type);
        returnError.put("error_message", error_message);
        return returnError;
    }

    /**
     * Only for Windows (any type containing "windows"), AIX and Linux. Appends the configured
     * services to the caller's vector, drops those in maintenance or unmanaged, and returns true
     * if any are left. Element 0 of each service row is its resource id.
     */
    private boolean checkServiceMonitoringRequired(int resourceId, String mode, Properties hostProps, Vector configuredservices, String osType) {
        if (((osType.toLowerCase().indexOf("windows") != -1) || "AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType))) {
            configuredservices.addAll(getConfiguredServicesForHost(resourceId + "", mode, hostProps));
            int noOfConfServices = configuredservices.size();
            Vector servicesToBeRemoved = new Vector();
            for (int i = 0; i < noOfConfServices; i++) {
                Vector tempVec = (Vector) configuredservices.get(i);
                String serviceResId = tempVec.get(0).toString();
                boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId, 731, 731L);
                boolean isUnmanaged = DBUtil.isUnManaged(serviceResId);
                if (isServiceUnderMaintenance || isUnmanaged) {
                    servicesToBeRemoved.add(configuredservices.get(i));
                }
            }
            if (servicesToBeRemoved.size() > 0) {
                configuredservices.removeAll(servicesToBeRemoved);
            }
            AMLog.serverOut("[HostResourceMonitor:checkServiceMonitoringRequired] For resourceId:" + resourceId + " configuredservices :::: " + configuredservices);
            return configuredservices.size() > 0;
        }
        return false;
    }

    /**
     * Appends the configured processes to the caller's vector and drops those in maintenance or
     * unmanaged. Returns true if any process remains, or if a CPU or memory threshold is set in a
     * non-SNMP mode.
     */
    private boolean checkProcessMonitoringRequired(int resourceId, String mode, HostDetails hostDetails, Vector configuredprocesses) {
        //process check
        configuredprocesses.addAll(getConfiguredProcessForHost(resourceId));
        int noOfConfiguredProcess = configuredprocesses.size();
        Vector processesToBeRemoved = new Vector();
        String perforamceResourcetype = PerformancePollingUtil.getPerforamceResourceTypeForOS(hostDetails.getResourceType());
        String processRestart = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), perforamceResourcetype, "ErrorAlert_Process_Restart");
        boolean showProcessRestartAlert = SecurityUtil.isValid(processRestart) && Boolean.valueOf(processRestart);

        for (int i = 0; i < noOfConfiguredProcess; i++) {
            Vector tempVec = (Vector) configuredprocesses.get(i);
            String processResId = tempVec.get(0).toString();
            boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(processResId, 716, 716L);
            boolean isProcessUnManaged = DataCollectionControllerUtil.isUnManaged(processResId);

            if (isProcessUnderMaintenance) {
                // In WMI mode with the process restart alert on, the process id is recorded so the
                // state change can be tracked later.
                if (showProcessRestartAlert && (mode != null && mode.equalsIgnoreCase("WMI"))) {
                    AMAttributesCache.resourcesGoneIntoMaintenance.add(processResId);
                }
                // A process that is both in maintenance and unmanaged is added twice; removeAll
                // removes every equal entry, so this does no harm.
                processesToBeRemoved.add(configuredprocesses.get(i));
            }
            if (isProcessUnManaged) {
                if (showProcessRestartAlert && (mode != null && mode.equalsIgnoreCase("WMI"))) {
                    AMAttributesCache.resourcesGoneIntoUnManagedState.add(processResId);
                }
                processesToBeRemoved.add(configuredprocesses.get(i));
            }
        }
        if (processesToBeRemoved.size() > 0) {
            configuredprocesses.removeAll(processesToBeRemoved);
        }

        // a threshold configured on a CPU or memory attribute also requires monitoring
        boolean isCPUMemAttributeThresholdConfigured = false;
        if (mode != null && !mode.equalsIgnoreCase(SERVER_MODE.SNMP.name())) {
            String[] CPUMemAttributes = {"CPUUtilization", "UserTime", "SystemTime", "WaitTime", "IdleTime", "RunQueue", "IntrsPerSec", "PhysicalMemUtilization", "SwapMemUtilization", "Total used memory", "Total used memory percentage"};
            for (String attibutes : CPUMemAttributes) {
                int attributeId = getAttributeId(attibutes, hostDetails.getResourceType());
                HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId);
                isCPUMemAttributeThresholdConfigured |= (thresholdInfo != null);
            }
        }
        return (configuredprocesses.size() > 0 || isCPUMemAttributeThresholdConfigured) ? true : false;
    }

    /**
     * Uptime arrives as "days:hours:minutes"; attribute 10008 gets the days, or, when
     * am.server.uptime.raiseAlarmInMins.InADay is on and days is 0, the total minutes. For example
     * "0:3:25" gives 3*60+25 = 205. With the flag on and days above 0, no value is applied.
     */
    private void updateThresholdForUptime(int resourceId, long dcStartTime, String resourceName, String osType, String mode, String uptime) {

        AMThresholdApplier applythresholduptime = new AMThresholdApplier();
        try {
            if (uptime == null || uptime.equals("null") || uptime.trim().length() == 0) {
                uptime = "0";
            }
            String[] uptimeStr = uptime.split(":");
            int uptimeInt = Integer.parseInt(uptimeStr[0]);
            if (uptimeInt == 0 && DBUtil.getGlobalConfigValueasBoolean("am.server.uptime.raiseAlarmInMins.InADay")) {
                int mins = (Integer.parseInt(uptimeStr[1]) * 60) + Integer.parseInt(uptimeStr[2]);
                applythresholduptime.applyThreshold(resourceId, 10008, mins, dcStartTime);
            } else if (!DBUtil.getGlobalConfigValueasBoolean("am.server.uptime.raiseAlarmInMins.InADay")) {
                applythresholduptime.applyThreshold(resourceId, 10008, uptimeInt, dcStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.serverErr("HostResourceMonitor : getCollectedData Method : Resourcename : " + resourceName + " uptime : " + uptime + "for mode :" + mode + " Error message : " + e.getMessage());
        }
    }
}
