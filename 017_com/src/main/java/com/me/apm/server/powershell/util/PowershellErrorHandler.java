/*
 * Maps known substrings of PowerShell error output to localized user messages. A static
 * insertion-ordered map is filled once, when the class initializes, with each message resolved
 * through FormatUtil at that time. getErrorDescriptionSolution strips marker tags, scans the keys
 * in insertion order and returns the first match's message; otherwise it returns the line cut at
 * "::" or unchanged.
 */
package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PowershellErrorHandler {

    public static final String BAD_USERNAME_PASSWORD = "Bad username or password";
    public static final String ACCESS_DENIED = "Access Denied";
    public static final String USERNAME_PASSWORD_MISMATCH = "The sign-in name or password does not match one in the Microsoft account system";
    public static final String INVALID_CREDENTIALS = "Invalid username or password";
    public static final String TENANT_NOT_FOUND = "Tenant Not Found";
    public static final String SFBONLINE_MODULE_MISSING = "The specified module 'LyncOnlineConnector' was not loaded because no valid module file was found in any module directory";
    public static final String SP_ONLINE_MODULE_MISSING = "The specified module 'Microsoft.Online.Sharepoint.PowerShell' was not loaded because no valid module file was found in any module directory.";
    public static final String MSONLINE_MODULE_MISSING = "The specified module 'MSOnline' was not loaded because no valid module file was found in any module directory";
    public static final String CMDLET_MISSING_MODULE = "is not recognized as the name of a cmdlet, function, script file, or operable program";
    public static final String SP_CLIENT_LIBRARY_MISSING = "Cannot find type [Microsoft.SharePoint.Client.ClientContext]: make sure the assembly containing this type is loaded";
    /**
     * A line holding this text followed by ", function, script file, or operable program" also
     * matches CMDLET_MISSING_MODULE. This key is put first, so its message is used then.
     */
    public static final String CMDLET_NOT_FOUND = "The term 'Test-NetConnection' is not recognized as the name of a cmdlet";
    public static final String PROXY_ISSUE = "Unable to complete authentication request (potentially a proxy issue)";
    public static final String EX_ONLINE_CONNECTION_FAILED = "Connecting to remote server ps.outlook.com failed with the following error message : The WinRM client cannot process the request because the server name cannot be resolved";
    public static final String SP_ONLINE_CONNECTION_FAILED = "Could not connect to SharePoint Online";
    public static final String SFB_ONLINE_CONNECTION_FAILED = "The remote name could not be resolved: 'lyncdiscover.sample-tenant.example'";
    public static final String PS_TOO_MANY_REQUESTS = "The request is not serviced on the server. Your request is too frequent. Please wait for few minutes and retry again";
    public static final String PS_RUNSPACES_EXCEEEDED = "exceeded the maximum number of connections allowed";
    public static final String WMI_INVALID_CLASS = "Invalid class";
    public static final String PS_TIMEOUT_EXCEEDED = "Error: Timeout Exceeded";

    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration follows put order, which sets
     * match priority; putting an existing key again keeps its original position.
     */
    public static HashMap<String, String> servicesCommonNameMapping = new LinkedHashMap<String, String>();

    static {
        // Four credential-related keys share one message, and none of them contains another, so
        // their relative order does not matter.
        servicesCommonNameMapping.put(BAD_USERNAME_PASSWORD, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(ACCESS_DENIED, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(USERNAME_PASSWORD_MISMATCH, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(INVALID_CREDENTIALS, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
        servicesCommonNameMapping.put(SFBONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.sfbo.missing"));
        servicesCommonNameMapping.put(SP_ONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.spo.shell.missing"));
        servicesCommonNameMapping.put(MSONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.office365.msonline.module"));
        servicesCommonNameMapping.put(SP_CLIENT_LIBRARY_MISSING, FormatUtil.getString("am.webclient.ps.spo.client.missing"));
        servicesCommonNameMapping.put(CMDLET_NOT_FOUND, FormatUtil.getString("am.webclient.ps.version"));
        servicesCommonNameMapping.put(PROXY_ISSUE, FormatUtil.getString("am.webclient.ps.office365.connectionfailed"));
        servicesCommonNameMapping.put(TENANT_NOT_FOUND, FormatUtil.getString("am.webclient.ps.office365.tenantnotfound"));
        servicesCommonNameMapping.put(EX_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.exo.connectionfailed"));
        servicesCommonNameMapping.put(SP_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.spo.connectionfailed"));
        servicesCommonNameMapping.put(SFB_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.sfbo.connectionfailed"));
        // Put after the module-missing keys, which end in different wording, so it catches only
        // "not recognized" lines that CMDLET_NOT_FOUND did not.
        servicesCommonNameMapping.put(CMDLET_MISSING_MODULE, FormatUtil.getString("am.webclient.ps.missingprerequisites"));
        servicesCommonNameMapping.put(PS_TOO_MANY_REQUESTS, FormatUtil.getString("am.webclient.ps.toomanyrequests"));
        servicesCommonNameMapping.put(PS_RUNSPACES_EXCEEEDED, FormatUtil.getString("am.webclient.ps.runspacesexceeded"));
        // A short, case-sensitive substring, so any line containing "Invalid class" maps to this
        // message.
        servicesCommonNameMapping.put(WMI_INVALID_CLASS, FormatUtil.getString("am.msmq.powershell.invalid.class"));
        servicesCommonNameMapping.put(PS_TIMEOUT_EXCEEDED, FormatUtil.getString("am.webclient.ps.timeoutexceeded"));
    }

    /**
     * Null input throws. The start marker is dropped and the end marker becomes a space. The first
     * key found as a substring replaces the whole line with "Error :" plus its message. Keys are
     * tried in insertion order, so when several keys match, the one put first is chosen.
     */
    public static String getErrorDescriptionSolution(String lineStr) {
        // For example, "<--ErrorStarts-->Access Denied<--ErrorEnds-->" becomes "Access Denied "
        // and then matches the ACCESS_DENIED key.
        lineStr = lineStr.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", " ");
        for (String key : servicesCommonNameMapping.keySet()) {
            if (lineStr.contains(key)) {
                lineStr = "Error :" + servicesCommonNameMapping.get(key);
                break;
            }
        }
        // Applied after key matching, so it also cuts a mapped message that contains "::"; an
        // unmatched "Foo failed :: details" becomes "Error :Foo failed".
        if (lineStr.indexOf("::") != -1) {
            lineStr = "Error :" + lineStr.substring(0, lineStr.indexOf("::")).trim();

        }
        return lineStr;
    }

}
