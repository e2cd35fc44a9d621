/*
 * Maps each operating system detail to a list of label names and asks
 * HostConfSysInfoParser.findValue for it, so one set of getters covers the label wording of
 * several platforms. The lists mix Windows labels, os-release keys (PRETTY_NAME, NAME, VERSION_ID)
 * and the "Caption" line that HostSnmpConfInfoCollector writes for hosts monitored over SNMP. Each
 * getter is a single lookup. parseAIXOSInfo combines several lookups into a map that the caller
 * owns.
 */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the operating system part of a server's configuration details from the command outputs
 * (see HostConfSysInfoParser for their form). A value not found is "-".
 */
public class HostConfOSInfoParser {

    public String parseOSNameValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        // For an SNMP host the "Caption" line holds the trimmed sysDescr, so the agent's system
        // description becomes the OS name. The broad os-release key "NAME" comes last in the list.
        return HostConfSysInfoParser.findValue(cmdOutputs, "Caption", "OS Name", "Operating System", "PRETTY_NAME", "OSName", "NAME"); //No I18N
    }

    public String parseOSVerValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "Version", "OS Version", "VERSION_ID", "Kernel"); //No I18N
    }

    public String parseOSRelValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "CSDVersion", "Release", "OS Release", "Kernel Release", "BuildNumber"); //No I18N
    }

    public String parseOSManuValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "Manufacturer", "OS Manufacturer", "Vendor"); //No I18N
    }

    public String parseOSInsDateValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "InstallDate", "Install Date", "Original Install Date"); //No I18N
    }

    public String parseRegUserValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "RegisteredUser", "Registered User", "Registered Owner"); //No I18N
    }

    public String parseWinDirValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "WindowsDirectory", "Windows Directory"); //No I18N
    }

    /**
     * "LANG" is the POSIX locale variable name, so on Unix-like hosts the language comes from an
     * environment listing rather than an OS property.
     */
    public String parseOsLangValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "OSLanguage", "OS Language", "System Locale", "LANG"); //No I18N
    }

    public String parseProIDValue(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
        return HostConfSysInfoParser.findValue(cmdOutputs, "SerialNumber", "Product ID", "ProductId"); //No I18N
    }

    /**
     * Writes only these four keys, each through putIfFound. OSNAME and OSVERSION reuse the generic
     * lookups, while OSLEVEL and KERNELTYPE use labels that only this method asks for.
     */
    public void parseAIXOSInfo(String resourceType, String mode, HashMap<String, Vector<String>> cmdOutputs, HashMap<String, String> osInfos) {
        HostConfSysInfoParser.putIfFound(osInfos, "OSNAME", parseOSNameValue(resourceType, mode, cmdOutputs)); //No I18N
        HostConfSysInfoParser.putIfFound(osInfos, "OSVERSION", parseOSVerValue(resourceType, mode, cmdOutputs)); //No I18N
        HostConfSysInfoParser.putIfFound(osInfos, "OSLEVEL", HostConfSysInfoParser.findValue(cmdOutputs, "oslevel", "OS Level")); //No I18N
        HostConfSysInfoParser.putIfFound(osInfos, "KERNELTYPE", HostConfSysInfoParser.findValue(cmdOutputs, "Kernel Type")); //No I18N
    }
}
