/*
 * Monitors an IIS server and runs start, stop, restart and recycle actions on its websites and
 * application pools. discover probes a host and port over plain HTTP and then SSL, looking for IIS
 * in the response. CheckAuthentication validates the input and runs a URL check with proxy-bypass
 * and port/protocol retries; for an existing monitor it also runs a WMI or WinRM credential check.
 * callMain calls CheckAuthentication and then gathers website and pool tables as tab-and-pipe
 * separated text, followed by key=value lines. Instance fields such as protocol, winrmPort,
 * isWinrm, the retry flags and the two error buffers are written by earlier steps and read by
 * later ones. manageIISActions reads the parent monitor's stored arguments and sends actions
 * through a VBScript over WMI, or through winrm.cmd calls preceded by a state check.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.appmanager.util.WinrmUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the data-collection contract (callMain, CheckAuthentication) and discovery
 * (discover). One instance carries state between its calls, so the fields below are set during
 * validation and read during collection.
 */
public class IISServerDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Stays -1 until callMain parses the resourceid property or manageIISActions resolves the
     * parent monitor id. It only tags log lines and is passed to ProcessBuilderUtil and the WinRM
     * process-list query.
     */
    private long resourceID = -1;
    /**
     * Overwritten by performURLCheck with twice Constants.socketTimeOut; urlResponseCheck reads it
     * only to fill the timeout variant of its error text.
     */
    private int timeout = 30;
    /**
     * Rebuilt on every setPropertiesForUrlConnection call, so error messages quote the URL of the
     * most recent attempt. After a port swap, for example, they quote the 443 URL rather than the
     * original port 80 one.
     */
    private String urlString = "";
    /**
     * Error text returned as the error property of CheckAuthentication. Most writers replace it,
     * but the proxy-bypass and port-swap branches of performURLCheck append to it with <br>.
     */
    private String iisCheckAuthErrMsg = "";
    /**
     * Data-collection errors, built only through setErrorMessages with isCheckAuth false, which
     * drops duplicates and joins with <br>; callMain prints it as custom_dc_error_message when it
     * is non-empty.
     */
    private String monitorErrorMessage = "";
    /**
     * Cleared by validateArgs when there are no credentials, when guest/guest is given, or when
     * the collector is not Windows. While it is false, performCredentialCheck passes without
     * testing and callMain skips WMI/WinRM collection with an information message.
     */
    private boolean isWMICredentialCheckRequired = true;
    /**
     * Set by validateArgs from the os.name of the JVM running this code, not of the monitored
     * host; it stays true until validateArgs runs.
     */
    private boolean is_Windows = true;

    /**
     * Set to true only by CheckAuthentication when the mode property is winrm, and never reset in
     * this class. It selects WinRM over WMI in checkWMIStatus, fetchIISWebistesData,
     * performCredentialCheck and callMain.
     */
    boolean isWinrm = false;
    /**
     * WinRM endpoint pieces used in every -r: argument and WinrmUtil call. A Protocol of http
     * switches the port to 5985, and an Advanced value of Yes replaces it with WinrmPort, which
     * may be null; validateArgs then rejects it.
     */
    private String protocol = "https";
    private String winrmPort = "5986";
    /**
     * Set by getIISProcessList or getCpuMemoryOfProcess on a WinRM process error.
     * fetchIISApplicationPoolDataWinrm then writes N.D for CPU, memory and worker count in every
     * pool row.
     */
    private boolean processError = false;
    /**
     * Set by getAppPoolQueueLength on a WinRM error, which makes every pool row show N.D for queue
     * length.
     */
    private boolean queueLengthError = false;

    // Separate retry flags for monitor addition and data collection flow
    private boolean retryWithoutProxy = false;
    /**
     * Together with retryWithoutProxy, set only by urlResponseCheck while a monitor is being added
     * (no resourceId) and never cleared here. retryWithoutProxy asks performURLCheck for a repeat
     * without proxy; this flag asks for an attempt on the other of ports 80 and 443.
     */
    private boolean retryWithDifferentPortProtocol = false;
    /**
     * True after the first credential check fails, and reset to false only when a retry succeeds.
     * callMain uses it to keep script_availability at 0 and to emit script_health 1.
     */
    private boolean wmiCheckFailed = false;
    /**
     * Set by urlResponseCheck whenever a failed check had a resourceId; together with the urlRetry
     * argument it triggers one more URL attempt in performURLCheck.
     */
    private boolean dcRetry = false; // indicates retry during data collection cycle
    /**
     * Loaded from global config at each CheckAuthentication call, before validateArgs reads it to
     * decide whether missing credentials are allowed.
     */
    private boolean skipURLCheck = false;
    /**
     * Filled by performURLCheck from the collector's responsetime value. On a success whose value
     * is empty or -1, it is filled from measured wall-clock time instead; CheckAuthentication
     * copies it into its responseTime property.
     */
    private String urlCheckResponseTime = "";

    // Constants for IIS website/app pool states
    private static final int IIS_STATE_STARTING = 0;
    /**
     * These numbers are what parseStateFromOutput reads after a GetState call. Starting and
     * started count as up; stopping and stopped count as down.
     */
    private static final int IIS_STATE_STARTED = 1;
    private static final int IIS_STATE_STOPPING = 2;
    private static final int IIS_STATE_STOPPED = 3;
    /**
     * Returned by every state lookup that cannot run or parse. The WinRM pool table counts it as
     * up, while performIISOperation refuses to act on it.
     */
    private static final int IIS_STATE_UNKNOWN = -1;

    // WinRM Constants
    private static final String TARGET_WEBSITE = "website";
    /**
     * Target types are compared case-insensitively with the type argument of performIISOperation;
     * any other value makes it return failed.
     */
    private static final String TARGET_APP_POOL = "applicationpool";

    /**
     * Operations are lower-cased before the action switches, so callers may pass any case. Restart
     * applies only to websites and recycle only to application pools.
     */
    private static final String OP_START = "start";
    private static final String OP_STOP = "stop";
    private static final String OP_RESTART = "restart";
    private static final String OP_RECYCLE = "recycle";
    /**
     * Result words returned by performIISOperation and checked by performIISActionWinRM and
     * getFormattedStatus. performIISActionWMI compares the script's status words against the same
     * literals.
     */
    private static final String RESULT_STARTED = "started";
    private static final String RESULT_STOPPED = "stopped";
    private static final String RESULT_RESTARTED = "restarted";
    private static final String RESULT_RECYCLED = "recycled";
    private static final String RESULT_ALREADY_STARTED = "already started";
    private static final String RESULT_ALREADY_STOPPED = "already stopped";
    private static final String RESULT_FAILED = "failed";

    /**
     * winrm.cmd is launched with invoke and one of the method names below. Start, Stop and Recycle
     * also prefix the _OUTPUT markers that performIISOperation searches for in the output.
     */
    private static final String WINRM_COMMAND = "winrm.cmd";
    private static final String WINRM_INVOKE = "invoke";
    private static final String WINRM_GET_STATE = "GetState";
    private static final String WINRM_START = "Start";
    private static final String WINRM_STOP = "Stop";
    private static final String WINRM_RECYCLE = "Recycle";

    /**
     * -SkipCAcheck is appended to each winrm.cmd call; 30 is the timeout value handed to
     * ProcessBuilderUtil for those processes.
     */
    private static final String WINRM_SKIP_CA_CHECK = "-SkipCAcheck";
    private static final int WINRM_TIMEOUT = 30;

    /**
     * String.format puts the website or pool name into the resource URI as it is given, without
     * escaping.
     */
    private static final String SITE_URL_TEMPLATE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/Site?Name=%s";
    private static final String APP_POOL_URL_TEMPLATE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/ApplicationPool?Name=%s";

    /**
     * Pauses in milliseconds after a stopping state, or between stop and start: 2 seconds for
     * websites and 5 seconds for application pools.
     */
    private static final int WEBSITE_SLEEP_TIME = 2000;
    private static final int APP_POOL_SLEEP_TIME = 5000;

    /**
     * Maps the key host##user, with trailing quotes stripped from each part, to the password. The
     * -p: argument of both script-argument builders carries the same key between % signs, so all
     * three must build it identically. Example: host web01 and user admin give key web01##admin
     * and argument -p:%web01##admin%.
     */
    private HashMap<String, String> buildPasswordArgs(String hostname,
            String username, String password) {
        HashMap<String, String> passwordArgs = new HashMap<>();
        String key = WMIUtil.removeTrailingQuotes(hostname) + "##"
                + WMIUtil.removeTrailingQuotes(username);
        passwordArgs.put(key, WMIUtil.removeTrailingQuotes(password));
        return passwordArgs;
    }

    private ArrayList<String> buildStateScriptArgs(String hostname,
            String username, String targetUrl) {
        ArrayList<String> scriptArgs = new ArrayList<>();
        scriptArgs.add(WINRM_INVOKE);
        scriptArgs.add(WINRM_GET_STATE);
        scriptArgs.add(targetUrl);
        scriptArgs.add("-r:" + protocol + "://"
                + WMIUtil.removeTrailingQuotes(hostname) + ":" + winrmPort);
        scriptArgs.add("-u:" + WMIUtil.removeTrailingQuotes(username));
        scriptArgs.add("-p:%" + WMIUtil.removeTrailingQuotes(hostname) + "##"
                + WMIUtil.removeTrailingQuotes(username) + "%");
        scriptArgs.add(WINRM_SKIP_CA_CHECK);
        return scriptArgs;
    }

    /**
     * Same layout as buildStateScriptArgs, except that the method after invoke is the given action
     * (Start, Stop or Recycle) instead of GetState.
     */
    private ArrayList<String> buildActionScriptArgs(String hostname,
            String username, String action, String targetUrl) {
        ArrayList<String> scriptArgs = new ArrayList<>();
        scriptArgs.add(WINRM_INVOKE);
        scriptArgs.add(action);
        scriptArgs.add(targetUrl);
        scriptArgs.add("-r:" + protocol + "://"
                + WMIUtil.removeTrailingQuotes(hostname) + ":" + winrmPort);
        scriptArgs.add("-u:" + WMIUtil.removeTrailingQuotes(username));
        scriptArgs.add("-p:%" + WMIUtil.removeTrailingQuotes(hostname) + "##"
                + WMIUtil.removeTrailingQuotes(username) + "%");
        scriptArgs.add(WINRM_SKIP_CA_CHECK);
        return scriptArgs;
    }

    /**
     * Wraps winrm.cmd with the argument list, the password map and the timeout value 30, and
     * passes along the current resourceID. Full process output is printed only at log level 4.
     */
    private ProcessBuilderUtil setupProcessBuilder(ArrayList<String> scriptArgs,
            HashMap<String, String> passwordArgs) {
        ProcessBuilderUtil pbUtil = new ProcessBuilderUtil(WINRM_COMMAND,
                scriptArgs, passwordArgs, WINRM_TIMEOUT);
        pbUtil.setAddWindowsPath(true);
        pbUtil.setDoNotUseRuntime(true);
        pbUtil.setPrintFullOutput(AMLog.getLogLevel() == 4);
        pbUtil.setResourceID(String.valueOf(resourceID));
        return pbUtil;
    }

    /**
     * Needs ReturnValue somewhere in the output, then reads the two characters after the first =
     * sign in the output, trims them and parses them. For output ReturnValue = 3 that pair is "
     * 3", which gives 3 (stopped). Null output, no ReturnValue, or a non-numeric pair all give
     * IIS_STATE_UNKNOWN.
     */
    private int parseStateFromOutput(StringBuffer pbOutput) {
        if (pbOutput != null && pbOutput.indexOf("ReturnValue") >= 0) {
            try {
                String stateStr = pbOutput.substring(pbOutput.indexOf("=") + 1, pbOutput.indexOf("=") + 3).trim();
                return Integer.parseInt(stateStr);
            } catch (Exception e) {
                AMLog.debug("IISServerDataCollector::parseStateFromOutput::Exception parsing state::" + e.getMessage());
                return IIS_STATE_UNKNOWN;
            }
        }
        return IIS_STATE_UNKNOWN;
    }

    /**
     * Starting counts as started, so a start request on a target that is already coming up returns
     * already started instead of sending Start again.
     */
    private boolean isStartedState(int state) {
        return state == IIS_STATE_STARTED || state == IIS_STATE_STARTING;
    }

    /**
     * Stopping counts as stopped, so stop returns already stopped for it, while start, restart and
     * recycle first pause for it.
     */
    private boolean isStoppedState(int state) {
        return state == IIS_STATE_STOPPED || state == IIS_STATE_STOPPING;
    }

    /**
     * Probes host:port first without and then with SSL. A response is accepted only if its code is
     * 200 or 401 and its htmlresponse text contains IIS but not Apache. The SSL probe runs only
     * when the plain probe was not accepted, so sslenabled reports True whenever the plain probe
     * failed, even if the SSL probe failed as well.
     */
    @Override
    public Properties discover(Properties props) {

        // The defaults describe a failed discovery: availability 0, script_availability 1, the
        // failure message and response time -1. SSL is assumed until the plain probe is accepted.
        Properties toreturn = new Properties();
        int responseCode = -1;
        String responseTime = "-1";
        String message = "am.datacollection.failure";
        String script_availability = "1";
        String availability = "0";
        String checkSSL = "True";
        try {
            URLDatacollectorUtil urlUtil;
            urlUtil = new URLDatacollectorUtil();
            urlUtil.useHTTPClient5();
            urlUtil.setMonitorType("IIS-server");
            // The connection timeout comes from the timeout property, default 5. This local hides
            // the timeout field, which stays untouched.
            int timeout = Integer.parseInt(props.getProperty("timeout", "5"));
            urlUtil.setConnectionTimeout(timeout);
            long responseCollectionStartTime = System.currentTimeMillis();
            HashMap<String, Object> response = urlUtil.getData(props.getProperty("host"),
                    Integer.parseInt(props.getProperty("port")));
            if (null != response && !response.isEmpty()) {
                // A missing or non-numeric responsecode makes parseInt throw into the catch below,
                // which ends discovery with the failure defaults.
                responseCode = Integer.parseInt((String) response.get("responsecode"));
                if (responseCode == 200 || responseCode == 401) {
                    AMLog.debug("IISServerDataCollector::discover::IIS Response: " + response);
                    String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
                    // A missing htmlresponse key yields error, which fails the IIS test. A body
                    // naming Apache is rejected even when it also contains IIS.
                    if (responseHeader != null && responseHeader.indexOf("IIS") != -1
                            && responseHeader.indexOf("Apache") == -1) {
                        message = "am.virtualization.datacollection.successfulmsg";
                        script_availability = "0";
                        availability = "1";
                        checkSSL = "False";
                    }
                }
            }
            // checkSSL still True means the plain probe was not accepted. The three-argument
            // getData repeats the probe with its extra flag set to true, and script_responsetime
            // below spans both probes.
            if ("True".equals(checkSSL)) {
                response = urlUtil.getData(props.getProperty("host"),
                        Integer.parseInt(props.getProperty("port")), true);
                if (null != response && !response.isEmpty()) {
                    responseCode = Integer.parseInt((String) response.get("responsecode"));
                    if (responseCode == 200 || responseCode == 401) {
                        AMLog.debug("IISServerDataCollector::discover::IIS Response: SSL Enabled : " + response);
                        String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
                        if (responseHeader != null && responseHeader.indexOf("IIS") != -1
                                && responseHeader.indexOf("Apache") == -1) {
                            message = "am.virtualization.datacollection.successfulmsg";
                            script_availability = "0";
                            availability = "1";
                        }
                    }
                }
            }
            long responseEndTime = System.currentTimeMillis();
            responseTime = String.valueOf(responseEndTime - responseCollectionStartTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // These properties are written whatever happened above; discovery and dcstatus are fixed
        // values.
        toreturn.setProperty("script_responsetime", responseTime);
        toreturn.setProperty("script_availability", script_availability);
        toreturn.setProperty("availability", availability);
        toreturn.setProperty("discovery", "true");
        toreturn.setProperty("dcstatus", "1");
        toreturn.setProperty("script_message", message);
        toreturn.setProperty("sslenabled", checkSSL);
        return toreturn;
    }

    /**
     * Performs the check for the authentication
     *
     * @param Properties - contains host name, port, username and password
     * @return Properties - contains CheckAuth status, error message and
     * response time
     */
    @Override
    public Properties CheckAuthentication(Properties props) {

        // Returns responseTime, authentication passed or failed, and the error text. props is
        // changed in place: mode defaults to wmi, the flag arguments are rewritten as True/False,
        // host may be replaced by its resolved name, and on a non-Windows collector username and
        // password are blanked.
        Properties authProps = new Properties();
        boolean discoveredOrNot = true;
        String responseTime = "";
        try {
            String target = props.getProperty("host");
            String userName = props.getProperty("username");
            String password = props.getProperty("password");
            String port = props.getProperty("port");
            String resourceId = props.getProperty("resourceid");
            String mode = props.getProperty("mode", "wmi");
            // The WinRM fields must be set before validateArgs, which rejects a blank winrmPort,
            // and before the credential check, which reads protocol and winrmPort. Example:
            // Protocol http with Advanced False gives http on 5985; Protocol https with Advanced
            // Yes and WinrmPort 6000 gives https on 6000.
            if ("winrm".equalsIgnoreCase(mode)) {
                isWinrm = true;
                protocol = props.getProperty("Protocol", "https");
                if ("http".equalsIgnoreCase(protocol)) {
                    protocol = "http";
                    winrmPort = "5985";
                } else {
                    protocol = "https";
                }
                String advanced = props.getProperty("Advanced", "False");
                Boolean isCustomPort = advanced.equalsIgnoreCase("Yes");
                if (isCustomPort) {
                    winrmPort = props.getProperty("WinrmPort");
                }
            } else {
                props.setProperty("mode", "wmi");
            }

            // The local is the inverse of its property: host resolution runs when the resolveDNS
            // property is absent or not true.
            boolean resolveDNS = !checkAndValidateInputArguments(props, "resolveDNS");
            boolean responseHeaderCheck = checkAndValidateInputArguments(props, "responseHeaderCheck");
            boolean isSSLEnabled = checkAndValidateInputArguments(props, "sslenabled");
            boolean urlRetry = checkAndValidateInputArguments(props, "urlRetry");
            boolean wmiRetry = checkAndValidateInputArguments(props, "wmiRetry");
            boolean responseCodeCheck = checkAndValidateInputArguments(props, "responseCodeCheck");
            // Read before validateArgs, which consults skipURLCheck to decide whether missing
            // credentials are allowed.
            skipURLCheck = DBUtil.getGlobalConfigValueasBoolean("am.iis.skip.url.connectivity.check");
            if (validateArgs(target, port, userName, password)) {
                // Only the copies in props are blanked; the local userName and password still feed
                // the URL check below.
                if (!is_Windows) {
                    props.setProperty("username", "");
                    props.setProperty("password", "");
                }
                // Resolution runs only when no resourceid is given. For an IP literal, getHostName
                // does a reverse lookup, and the name it returns replaces host in props. A lookup
                // failure is logged and the original target is kept.
                if (resolveDNS && resourceId == null) {
                    try {
                        target = InetAddress.getByName(target).getHostName();
                        props.setProperty("host", target);
                    } catch (Exception e) {
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID
                                + "::CheckAuth::Problem in getting ip address for the host " + target);
                        e.printStackTrace();
                    }
                }
                // With the URL check skipped, the result rests only on performCredentialCheck, and
                // responseTime stays empty.
                if (skipURLCheck) {
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID
                            + "::checkAuth::URL check skipped::Availability derived from WMI/WinRM check::Host=" + target);
                    discoveredOrNot = performCredentialCheck(target, userName, password, wmiRetry);
                } else {
                    // performURLCheck also runs the credential check when resourceId is set and
                    // the URL passes; its response time is read back from the field afterwards.
                    discoveredOrNot = performURLCheck(target, port, userName, password, resourceId,
                            isSSLEnabled, responseHeaderCheck, responseCodeCheck, urlRetry, wmiRetry);
                    responseTime = urlCheckResponseTime;
                }
            } else {
                discoveredOrNot = false;
            }
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Completed::discoveredOrNot::" + discoveredOrNot);
        } catch (MalformedURLException me) {
            // setPropertiesForUrlConnection declares this exception. The message quotes urlString
            // as it was last set.
            discoveredOrNot = false;
            iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.malformed.errmsg", new String[]{urlString});
            me.printStackTrace();
        } catch (Exception e) {
            discoveredOrNot = false;
            e.printStackTrace();
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::::ResourceID::"
                    + resourceID + "::discoveredOrNot::" + discoveredOrNot
                    + "::Exception occurred::" + e.getMessage());
        }
        // authentication is passed only when discoveredOrNot held true through the checks chosen
        // above.
        authProps.setProperty("responseTime", responseTime);
        authProps.setProperty("authentication", discoveredOrNot ? "passed" : "failed");
        authProps.setProperty("error", iisCheckAuthErrMsg);
        return authProps;
    }

    /**
     * Checks the IIS URL, with retries, and then the credentials for an existing monitor
     *
     * @return true if availability detected via URL check, false otherwise
     * @throws MalformedURLException
     */
    private boolean performURLCheck(String target, String port, String userName, String password,
            String resourceId, boolean isSSLEnabled, boolean responseHeaderCheck,
            boolean responseCodeCheck, boolean urlRetry, boolean wmiRetry) throws MalformedURLException {

        // Makes one URL attempt. On failure it may repeat the same URL, without proxy while adding
        // or unchanged during data collection when urlRetry is set. While adding, it may then try
        // the other of ports 80 and 443. A retry that succeeds during addition still returns false
        // and only appends a hint to iisCheckAuthErrMsg; a data-collection retry that succeeds
        // counts as success.
        boolean discoveredOrNot = true;
        // Cleared at the start of each check so a previous call's time does not carry into this
        // result.
        urlCheckResponseTime = "";
        // A non-numeric port throws NumberFormatException, which CheckAuthentication's general
        // catch turns into a failed check.
        int portNumber = Integer.parseInt(port);
        // The URL timeout is twice Constants.socketTimeOut. It is stored in the field so the
        // timeout error text shows the same value.
        timeout = Constants.socketTimeOut * 2;
        Hashtable<String, String> config = setPropertiesForUrlConnection(target, portNumber, userName,
                password, timeout, isSSLEnabled, resourceId, false);
        // These two keys are added to this first config only; the retry configs built below keep
        // mt as URL and have no clientversion.
        config.put("clientversion", "5");
        config.put("mt", "IIS-server");
        URLDataCollector urldc = new URLDataCollector();
        long responseCollectionStartTime = System.currentTimeMillis();
        HashMap<String, Object> hm = urldc.startDatacollection(config);
        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Initialized::IIS URL response::" + hm);
        // A null or empty collector result fails at once with the empty-response message. No retry
        // follows, because urlResponseCheck was never reached to set a retry flag.
        if (!(null == hm || hm.isEmpty())) {
            long responseEndTime = System.currentTimeMillis();
            // Monitor Addition Flow: In case of error, retry with Proxy Bypass and change in protocol + port.
            try {
                discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, responseCodeCheck, target, resourceId);
                urlCheckResponseTime = (String) hm.get("responsetime");
                if (!discoveredOrNot) {
                    // retryWithoutProxy was set by the urlResponseCheck call above only while
                    // adding, with proxy enabled and an error code above 599. dcRetry is set
                    // whenever resourceId is present, but this retry still needs the urlRetry
                    // argument. A proxy-bypass success is reported as a failure, with a message
                    // saying that bypassing the proxy worked.
                    if (retryWithoutProxy || (dcRetry && urlRetry)) {
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Retry Initialized::Reason::"
                                + (dcRetry ? "Data Collection Retry" : "Monitor addition with Proxy Retry"));
                        // Passing retryWithoutProxy as bypassProxy means the data-collection retry
                        // keeps the proxy setting and simply repeats the request.
                        config = setPropertiesForUrlConnection(target, portNumber, userName, password, timeout,
                                isSSLEnabled, resourceId, retryWithoutProxy);
                        responseCollectionStartTime = System.currentTimeMillis();
                        hm = urldc.startDatacollection(config);
                        responseEndTime = System.currentTimeMillis();
                        if (!(null == hm || hm.isEmpty())) {
                            discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, responseCodeCheck, target, resourceId);
                            urlCheckResponseTime = (String) hm.get("responsetime");
                            if (discoveredOrNot && retryWithoutProxy) {
                                discoveredOrNot = false;
                                iisCheckAuthErrMsg = iisCheckAuthErrMsg + "<br>" + FormatUtil
                                        .getString("am.iis.server.checkauth.url.bypassproxy.success.errmsg");
                            }
                        }
                    }
                    // Also runs after a failed proxy-bypass retry, because that second
                    // urlResponseCheck found retryWithoutProxy already true and set this flag.
                    // Swaps: 80 with SSL becomes 443 with SSL; 443 without SSL becomes 443 with
                    // SSL; 443 with SSL becomes 80 without SSL; 80 without SSL becomes 443 with
                    // SSL. Other ports are not retried.
                    if (retryWithDifferentPortProtocol && (portNumber == 80 || portNumber == 443)) {
                        if (portNumber == 80 && isSSLEnabled) {
                            portNumber = 443;
                        } else if (portNumber == 443 && !isSSLEnabled) {
                            isSSLEnabled = true;
                        } else if (portNumber == 443) {
                            portNumber = 80;
                            isSSLEnabled = false;
                        } else {
                            portNumber = 443;
                            isSSLEnabled = true;
                        }
                        config = setPropertiesForUrlConnection(target, portNumber, userName, password, timeout,
                                isSSLEnabled, resourceId, false);
                        hm = urldc.startDatacollection(config);
                        if (!(null == hm || hm.isEmpty())) {
                            discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, responseCodeCheck, target, resourceId);
                            // As with the proxy retry, success on the swapped port becomes a
                            // failure. Its message key embeds the new port, e.g.
                            // am.iis.server.checkauth.url.portchange.443.success.errmsg.
                            if (discoveredOrNot) {
                                discoveredOrNot = false;
                                iisCheckAuthErrMsg = iisCheckAuthErrMsg + "<br>"
                                        + FormatUtil.getString("am.iis.server.checkauth.url.portchange." + portNumber + ".success.errmsg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception in the checks or retries replaces earlier messages with the
                // response error for the current urlString.
                discoveredOrNot = false;
                iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.url.response.errmsg",
                        new String[]{urlString});
                e.printStackTrace();
            }
            // The collector's own responsetime is preferred. Wall-clock time of the last timed
            // request is used only for a success that came back with an empty or -1 value.
            if (discoveredOrNot && (("").equals(urlCheckResponseTime) || ("-1").equals(urlCheckResponseTime))) {
                urlCheckResponseTime = String.valueOf(responseEndTime - responseCollectionStartTime);
            }
            // Credentials are checked only for an existing monitor; while adding, a URL success
            // alone passes.
            if (resourceId != null && discoveredOrNot) {
                discoveredOrNot = performCredentialCheck(target, userName, password, wmiRetry);
            }
        } else {
            discoveredOrNot = false;
            iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.url.emptyresponse.errmsg",
                    new String[]{urlString});
        }
        return discoveredOrNot;
    }

    /**
     * Performs WMI/WinRM credential check. When skipURLCheck is enabled,
     * this is the credential validation used by CheckAuthentication.
     *
     * @return true if credentials validated successfully
     */
    private boolean performCredentialCheck(String target, String userName, String password, boolean wmiRetry) {
        // Returns true without testing when WinRM is used and the global am.winrm.stop.loading.dll
        // flag is on, or when validateArgs cleared isWMICredentialCheckRequired.
        if (isWinrm && DBUtil.getGlobalConfigValueasBoolean("am.winrm.stop.loading.dll")) {
            return true;
        }
        if (!isWMICredentialCheckRequired) {
            return true;
        }
        // The first attempt routes its error text into iisCheckAuthErrMsg, and a later successful
        // retry does not clear that text.
        if (checkWMIStatus(target, userName, password, true)) {
            return true;
        }
        // Set before the retries, so callMain sees the failure if none of them succeeds; a
        // successful retry resets it.
        wmiCheckFailed = true;
        if (wmiRetry) {
            int retryCount = 0;
            int retrySleepTime = 0;
            try {
                String retryCountStr = DBUtil.getGlobalConfigValue("am.iis.wmi.retry.count");
                // Blank settings mean no retries. Example: count 8 and delay 15 give min(8,5)=5
                // retries spaced min(15000,10000)=10000 ms. If the delay setting is not a number,
                // the count already parsed is kept with a delay of 0.
                retryCount = StringUtils.isBlank(retryCountStr) ? 0 : Integer.parseInt(retryCountStr);
                retryCount = Math.min(retryCount, 5);
                String retrySleepTimeStr = DBUtil.getGlobalConfigValue("am.iis.wmi.retry.delay.time");
                retrySleepTime = StringUtils.isBlank(retrySleepTimeStr) ? 0 : Integer.parseInt(retrySleepTimeStr) * 1000;
                retrySleepTime = Math.min(retrySleepTime, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each retry sleeps before querying, so the first retry comes one delay after the
            // failed attempt. An interrupt or any other exception is logged and the loop moves on
            // to the next retry.
            for (int i = 0; i < retryCount; i++) {
                try {
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Retrying basic WMI check::RetryCount::" + (i + 1) + "::RetrySleepTime::" + retrySleepTime);
                    Thread.sleep(retrySleepTime);
                    if (checkWMIStatus(target, userName, password, true)) {
                        wmiCheckFailed = false;
                        return true;
                    }
                } catch (Exception e) {
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Exception while retrying basic WMI check::Error::" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /* 
     * Checks response header and response code if needed
     */
    public boolean urlResponseCheck(HashMap<String, Object> hm, boolean responseHeaderCheck,
            boolean responseCodeCheck, String target, String resourceId) {

        // Returns true only from the accepting branches below. Every other path leaves an error
        // message, and the generic failure path at the end also sets one retry flag, which
        // performURLCheck relies on.
        boolean discoveredOrNot = false;
        int responseCode = -1;
        int errorCode = -1;
        try {
            // Both codes are parsed in one try: if responsecode is missing or non-numeric,
            // error_code is not parsed and stays -1.
            responseCode = Integer.parseInt((String) hm.get("responsecode"));
            errorCode = Integer.parseInt((String) hm.get("error_code"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        String responseHeaders = (String) hm.get("responseHeaders");
        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Initialized::responseCode::"
                + responseCode + "::errorCode::" + errorCode + "::responseHeaders::" + responseHeaders);
        // Empty or missing responseHeaders skips every check and goes to the failure handling
        // below, even when the response code is good.
        if (!(null == responseHeaders || responseHeaders.isEmpty())) {
            if (responseHeaderCheck) {
                // Header lines arrive separated by HTML-escaped <br/> tags. The Server value is
                // the text between "Server : " (9 characters) and the next escaped break; for
                // example, "Server : IIS&lt;br/&gt;" gives IIS.
                int serverStartIndex = responseHeaders.indexOf("Server : ");
                int serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
                // A missing Server header, like a non-IIS one further down, returns with the
                // header message and sets no retry flag.
                if (serverStartIndex == -1 || serverEndIndex == -1) {
                    iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.headercheck.failed.errmsg",
                            new String[]{urlString});
                    return discoveredOrNot;
                }
                String server = responseHeaders.substring(serverStartIndex + 9, serverEndIndex);
                if (server.contains("IIS")) {
                    // When the header names IIS but the response code fails the check, execution
                    // falls through to the generic failure handling below.
                    if (responseCodeCheck) {
                        if (isValidResponseCode(responseCode)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.headercheck.failed.errmsg",
                            new String[]{urlString});
                    return discoveredOrNot;
                }
            } else if (responseCodeCheck) {
                if (isValidResponseCode(responseCode)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        // A positive HTTP code is preferred over the collector's error code. Example: responsecode
        // -1 with error_code 613 gives validErrorCode 613 and key eum.dc.errorcode.613, whose
        // .timeout variant is filled with the timeout field. Responsecode 404 gives validErrorCode
        // 404 and key 404.
        int validErrorCode = responseCode > 0 ? responseCode : errorCode;
        String errorCodeMsg = responseCode > 0 ? ("" + responseCode) : ("eum.dc.errorcode." + errorCode);
        String clientErrorMsg = "";
        // For these four collector error codes, the message is formatted with the target host.
        if (errorCode == 5301 || errorCode == 5306 || errorCode == 5314 || errorCode == 5402) {
            clientErrorMsg = FormatUtil.getString(errorCodeMsg, new String[]{target});
        } else if (validErrorCode == 613) {
            clientErrorMsg = FormatUtil.getString(errorCodeMsg + ".timeout",
                    new String[]{String.valueOf(timeout)});
        } else {
            clientErrorMsg = FormatUtil.getString(errorCodeMsg);
        }
        // The message is written only while no retry flag is set, so a failing retry keeps the
        // first attempt's reason. Codes above 599 get the internal-error text; the others get the
        // service-not-running text with the code.
        if (!retryWithoutProxy && !retryWithDifferentPortProtocol) {
            if (validErrorCode > 599) {
                iisCheckAuthErrMsg = FormatUtil.getString("am.webclient.discovery.iis.url.failed.internal.error",
                        new String[]{clientErrorMsg, urlString});
            } else {
                iisCheckAuthErrMsg = FormatUtil.getString("am.webclient.discovery.iis.servicenotrunning.text",
                        new String[]{("" + validErrorCode), clientErrorMsg, urlString});
            }
        }
        // While adding (no resourceId), a code above 599 with the global useproxy setting on picks
        // a proxy-bypass retry, but only once. Any other failure, including the one after that
        // retry, picks the port/protocol swap. With a resourceId, only dcRetry is set.
        if (resourceId == null) {
            if (validErrorCode > 599 && DBUtil.getGlobalConfigValueasBoolean("useproxy") && !retryWithoutProxy) {
                retryWithoutProxy = true;
            } else {
                retryWithDifferentPortProtocol = true;
            }
        } else { // Data Collection retry
            dcRetry = true;
        }
        return discoveredOrNot;
    }

    /**
     * Codes 1 to 399 pass. Any other code passes only if its decimal text occurs somewhere in the
     * am.iis.server.responsecodes.to.check setting, by substring match. Example: with 401,403
     * configured, 401 and 403 pass and 500 does not.
     */
    public boolean isValidResponseCode(int responseCode) {
        return (responseCode > 0 && responseCode < 400)
                || DBUtil.getGlobalConfigValue("am.iis.server.responsecodes.to.check").contains(String.valueOf(responseCode));
    }

    @Override
    public String callMain(Properties props) {
        // Output is the website and pool tables followed by key=value lines. CheckAuthentication
        // is called with resourceid present, so its URL check here also runs the credential check.
        StringBuffer toReturn = new StringBuffer();
        // Starts as availability 0 with error code error; the code becomes information for the
        // skipped-collection cases below.
        String availability = "0";
        String custom_dc_error_code = "error";
        String responsetime = "";
        try {
            // A missing or non-numeric resourceid throws here, and the catch leaves output of
            // script_availability 0 plus an empty response time.
            resourceID = Long.parseLong(props.getProperty("resourceid"));
            String hostname = props.getProperty("host");
            String userName = props.getProperty("username");
            String password = props.getProperty("password");
            Properties authProps = this.CheckAuthentication(props);
            if ("passed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::callMain()::Check Authentication passed::Data Collection initiated::is_Windows=" + is_Windows
                        + "::isWMICredentialCheckRequired::" + isWMICredentialCheckRequired + "::Host=" + hostname + "::Username=" + userName);
                if (is_Windows) {
                    // When WinRM DLL loading is stopped, collection is skipped with an information
                    // message. The same information code is used when no credentials were given or
                    // when the collector is not Windows.
                    if (isWinrm && DBUtil.getGlobalConfigValueasBoolean("am.winrm.stop.loading.dll")) {
                        custom_dc_error_code = "information";
                        setErrorMessages(FormatUtil.getString("am.webclient.winrm.error.stopped.loading.dll"), false);
                    } else if (isWMICredentialCheckRequired) {
                        // Websites are read by fetchIISWebistesData on both paths. Pools use the
                        // WinRM method, which queries per process and per pool, or the VBScript
                        // method for WMI.
                        toReturn.append(fetchIISWebistesData(hostname, userName, password));
                        if (isWinrm) {
                            toReturn.append(fetchIISApplicationPoolDataWinrm(hostname, userName, password));
                        } else {
                            toReturn.append(fetchIISApplicationPoolData(hostname, userName, password));
                        }
                    } else {
                        custom_dc_error_code = "information";
                        setErrorMessages(FormatUtil.getString("am.iis.server.windows.no.credential"), false);
                    }
                } else {
                    custom_dc_error_code = "information";
                    setErrorMessages(FormatUtil.getString("am.iis.server.nonwindows.text"), false);
                }
            } else {
                // On failure the check-auth error text becomes the monitor message. availability 1
                // is written unless the credential check failed with the URL check enabled; that
                // case keeps 0 and is reported through script_health instead.
                setErrorMessages(authProps.getProperty("error"), false);
                if (!wmiCheckFailed || skipURLCheck) {
                    availability = "1";
                }
            }
            // A -1 response time is blanked, since the URL check stores the collector's value as
            // it comes.
            responsetime = ("-1").equals(authProps.getProperty("responseTime")) ? ""
                    : authProps.getProperty("responseTime");
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::callMain::"
                    + "Exception during IIS data collection::responsetime::" + responsetime + "::Availability=" + availability);
            e.printStackTrace();
        }
        // script_availability and script_responsetime are written even after an exception; the
        // error lines follow only when a message exists.
        toReturn.append("script_availability").append("=").append(availability).append("\n");
        // script_message repeats the error when availability is 1. script_health 1 is added when
        // the credential check failed and no retry succeeded.
        if (!monitorErrorMessage.isEmpty()) {
            toReturn.append("custom_dc_error_message").append("=").append(monitorErrorMessage).append("\n");
            toReturn.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
            if (("1").equals(availability)) {
                toReturn.append("script_message").append("=").append(monitorErrorMessage).append("\n");
            }
            if (wmiCheckFailed) {
                toReturn.append("script_health").append("=").append("1").append("\n");
                toReturn.append("script_health_message").append("=").append(monitorErrorMessage).append("\n");
            }
        }
        toReturn.append("script_responsetime").append("=").append(responsetime).append("\n");
        return toReturn.toString();
    }

    /**
     * Used to execute basic WMI query using WMI or WinRM
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @return - returns true if succeeds, false if unable to execute the query
     */
    private boolean checkWMIStatus(String hostname, String username, String password, boolean isCheckAuth) {

        // Runs one small processor counter query only to prove that the WMI or WinRM connection
        // and credentials work; the data itself is discarded. isCheckAuth sends error text to
        // iisCheckAuthErrMsg, replacing it, instead of appending it to monitorErrorMessage.
        boolean wmiStatus = false;

        try {
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            Map<String, Object> wmiOutput;
            if (isWinrm) {
                wmiOutput = new WinrmUtil().getDataFromDefaultNamespace(hostname, protocol, winrmPort, username, password, wmiquery);
            } else {
                WMIDataCollector wmiDC = new WMIDataCollector();
                wmiOutput = (Map<String, Object>) (Map) wmiDC.getData(hostname, username, password, wmiquery, new Vector(), "wmiget.vbs");
            }
            if (wmiOutput != null && !wmiOutput.isEmpty()) {
                // ErrorMsg and ErrorBuff are keys the helpers use to report failures inside the
                // result map; only a non-empty map with neither key counts as success.
                if (wmiOutput.containsKey("ErrorMsg")) {
                    String errorMsg = (String) wmiOutput.get("ErrorMsg");
                    if (isWinrm) {
                        setErrorMessages(FormatUtil.getString("am.webclient.winrm.error.prefix") + errorMsg + " " + FormatUtil
                                .getString("am.webclient.winrm.error.troubleshooting.link"), isCheckAuth);
                    } else {
                        // WMI errors pass through setIISError, which replaces RPC and
                        // access-denied texts with specific messages. WinRM errors are wrapped
                        // between a prefix and a troubleshooting text.
                        setIISError(FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg",
                                new String[]{WMIUtil.parseWMIErrorMessages(errorMsg)}), isCheckAuth);
                    }
                } else if (wmiOutput.containsKey("ErrorBuff")) {
                    String errorBuff = (String) wmiOutput.get("ErrorBuff");
                    setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata.reason", new String[]{errorBuff}), isCheckAuth);
                } else {
                    wmiStatus = true;
                }
            } else {
                // A null or empty map from either helper gives a no-data message and a false
                // result.
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata"), isCheckAuth);
            }
        } catch (Exception ex) {
            // Exceptions from the helpers are reported with their message through the same
            // isCheckAuth routing.
            setErrorMessages(FormatUtil.getString("am.iis.server.checkauth.wmicheck.errmsg",
                    new String[]{ex.getMessage()}), isCheckAuth);
            ex.printStackTrace();
        }
        return wmiStatus;
    }

    /**
     * Used to get the IIS Website details.
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @return - returns the metric and instance details
     */
    public String fetchIISWebistesData(String hostname, String username, String password) {
        // Returns one IIS-Website table between its starts and ends marker lines, or an empty
        // string when the query reports an error or nothing, with the reason in
        // monitorErrorMessage. Counter values are passed through as text, and a missing counter
        // becomes an empty cell.
        StringBuilder toReturn = new StringBuilder();
        String websiteQuery = "select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec , FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime , MaximumConnections from Win32_PerfRawData_W3SVC_WebService";
        try {
            // The result map is keyed by website name, with a Properties of counters per site,
            // plus ErrorMsg or ErrorBuff entries on failure. WinRM output is copied into a
            // Hashtable so both paths share the code below.
            Hashtable websitesData = new Hashtable();
            WMIDataCollector wmiDC = new WMIDataCollector();
            if (isWinrm) {
                WinrmUtil winrmUtil = new WinrmUtil();
                HashMap<String, Object> winrmOutput = winrmUtil.getDataFromDefaultNamespace(hostname, protocol, winrmPort, username, password, websiteQuery);
                websitesData.putAll(winrmOutput);
            } else {
                websitesData = wmiDC.getIISData(hostname, username, password, websiteQuery,
                        new Vector(), "wmiget.vbs");
            }
            if (websitesData != null && !websitesData.isEmpty()) {
                AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::fetchIISWebistesData::host=" + hostname
                        + "::username=" + username + "::Query=" + websiteQuery + "::Script outout=" + websitesData);
                // An ErrorMsg entry is cleaned by parseWMIErrorMessages before it is shown; an
                // ErrorBuff entry is shown as the reason for empty output. Neither produces a
                // table.
                if (websitesData.containsKey("ErrorMsg")) {
                    String errorMsg = String.valueOf(websitesData.get("ErrorMsg"));
                    setErrorMessages(FormatUtil.getString("am.iis.server.websites.exception",
                            new String[]{WMIUtil.parseWMIErrorMessages(errorMsg)}), false);
                } else if (websitesData.containsKey("ErrorBuff")) {
                    String errorBuff = (String) websitesData.get("ErrorBuff");
                    setErrorMessages(FormatUtil.getString("am.iis.server.websites.emptyscriptoutput.reason",
                            new String[]{errorBuff}), false);
                } else {
                    toReturn.append("<--table IIS-Website starts-->\n");
                    // Header order must match the per-row value order: the name, 12 counters, then
                    // availability and message, with each value followed by a tab and a pipe.
                    toReturn.append("WEBSITENAME|CURRENTCONNECTIONS|MAXIMUMCONNECTIONS|BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|"
                            + "FILES|CURRENTANONYMOUSUSERS|ANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|NONANONYMOUSUSERS|"
                            + "custom_row_availability|custom_row_message\n");
                    try {
                        for (Object websiteDetails : websitesData.keySet()) {
                            try {
                                String websiteName = websiteDetails.toString();
                                Properties siteProps = (Properties) websitesData.get(websiteName);
                                if (siteProps != null) {
                                    // Availability is 1 only when ServiceUptime is numeric and
                                    // above 0. If a value passes isNumber but does not fit in an
                                    // int, parseInt throws and the per-row catch drops that site's
                                    // row.
                                    int uptime = wmiDC.isNumber(siteProps.getProperty("ServiceUptime"))
                                            && (Integer.parseInt(siteProps.getProperty("ServiceUptime")) > 0) ? 1 : 0;
                                    toReturn.append(websiteName).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentConnections"))).append("\t|")
                                            .append(checkAndAppendValue(siteProps.getProperty("MaximumConnections"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesSentPersec"))).append("\t|")
                                            .append(checkAndAppendValue(siteProps.getProperty("BytesReceivedPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesTotalPersec"))).append("\t|")
                                            .append(checkAndAppendValue(siteProps.getProperty("FilesSentPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesReceivedPersec"))).append("\t|")
                                            .append(checkAndAppendValue(siteProps.getProperty("FilesPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentAnonymousUsers"))).append("\t|")
                                            .append(checkAndAppendValue(siteProps.getProperty("AnonymousUsersPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentNonAnonymousUsers"))).append("\t|")
                                            .append(checkAndAppendValue(siteProps.getProperty("NonAnonymousUsersPersec"))).append("\t|").append(uptime).append("\t|");
                                    // A site with zero uptime gets the down message; both messages
                                    // are formatted with the website name.
                                    if (uptime > 0) {
                                        toReturn.append(FormatUtil.getString("am.iis.server.website.up.msg", new String[]{websiteName})).append("\n");
                                    } else {
                                        toReturn.append(FormatUtil.getString("am.iis.server.website.down.msg", new String[]{websiteName})).append("\n");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toReturn.append("<--table IIS-Website ends-->\n");
                }
            } else {
                // A null or empty result gives the empty-output message, and no table block is
                // written.
                setErrorMessages(FormatUtil.getString("am.iis.server.websites.emptyscriptoutput"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISWebistesData::website data::" + toReturn.toString());
        return toReturn.toString();
    }

    /**
     * Used to get the Application Pool details.
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @return - returns the metric and instance details
     */
    public String fetchIISApplicationPoolData(String hostname, String username, String password) {

        // Runs iisAppPoolList.vbs over WMI with the timeout value 300 and turns its JSON output
        // into the IIS-ApplicationPool table. The helper's errorMessage and errorBuff fields
        // explain failures, and an invalid namespace or other helper error ends the method with an
        // empty result.
        StringBuilder toReturn = new StringBuilder();
        try {
            boolean noDataCheck = false;
            WMIUtil wmiUtil = new WMIUtil();
            String appPoolsData = wmiUtil.execute(hostname, username, password, "iisAppPoolList.vbs", new Vector(), 300);
            String namespaceErr = wmiUtil.errorMessage;
            // The helper's errorMessage is checked first, so an invalid namespace gets its own
            // message before any output is parsed.
            if (namespaceErr != null && namespaceErr.contains("Invalid namespace")) {
                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                return toReturn.toString();
            } else if (namespaceErr != null && !namespaceErr.isEmpty()) {
                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.error.common",
                        new String[]{WMIUtil.parseWMIErrorMessages(namespaceErr)}), false);
                return toReturn.toString();
            } else if (appPoolsData == null || appPoolsData.isEmpty()) {
                noDataCheck = true;
            } else {
                AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::host=" + hostname
                        + "::username=" + username + "::iisAppPoolList.vbs outout=" + appPoolsData);
                // The script wraps a JSON array between two marker lines; startIndex + 31 skips
                // the 30-character start marker plus one following character.
                int startIndex = appPoolsData.indexOf("The final output starts here :");
                int endIndex = appPoolsData.indexOf("The final output Ends here :");
                if (endIndex != -1) {
                    String appsPoolData = appPoolsData.substring(startIndex + 31, endIndex);
                    // Removing every character below 0x20 drops line breaks and tabs, including
                    // any inside JSON strings, before parsing.
                    appsPoolData = appsPoolData.replaceAll("[\0-\u001f]", ""); // removing the control characters
                    // Error: is searched in the full script output. An invalid-namespace error
                    // found there adds a message, but parsing still continues.
                    int errorIndex = appPoolsData.indexOf("Error: ");
                    try {
                        if (errorIndex > -1) {
                            String errorMessage = appPoolsData.substring(errorIndex + 7);
                            errorMessage = errorMessage.replaceAll("[\n]", "");
                            if (errorMessage != null && errorMessage.toLowerCase().contains("invalid namespace")) {
                                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                            }
                        }
                        if ("".equals(appsPoolData)) {
                            noDataCheck = true;
                        } else {
                            // Each element carries Name, State, CpuUsage, MemUsage and
                            // WorkerProcessCnt. A missing or mistyped field skips that pool's
                            // whole row, because the row is appended only after every field is
                            // read.
                            JSONArray appPoolArray = new JSONArray(appsPoolData);
                            Hashtable queueData = null;
                            String queueLengthQuery = "select CurrentQueueSize from Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues";
                            WMIDataCollector wmiDC = new WMIDataCollector();
                            // Queue sizes come from a separate WMI counter query keyed by
                            // request-queue name. A pool gets a queue length only when a queue of
                            // exactly its name is present; otherwise -1 is shown.
                            queueData = wmiDC.getIISData(hostname, username, password, queueLengthQuery, new Vector(), "wmiget.vbs");
                            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::Queue Length query results returned for Host::"
                                    + hostname + "::queueData::" + queueData + "::appPoolArray::" + appPoolArray);
                            toReturn.append("<--table IIS-ApplicationPool starts-->\n");
                            toReturn.append("APPLICATIONPOOLNAME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|"
                                    + "custom_row_availability|custom_row_message\n");
                            for (int index = 0; index < appPoolArray.length(); index++) {
                                String poolName = null;
                                double cpuUsage = -1;
                                double memUsage = -1;
                                long processCnt = -1;
                                long queueLength = -1;
                                int state = 0;
                                try {
                                    JSONObject poolDetail = appPoolArray.getJSONObject(index);
                                    poolName = poolDetail.getString("Name");
                                    state = poolDetail.getInt("State");
                                    cpuUsage = poolDetail.getDouble("CpuUsage");
                                    memUsage = poolDetail.getDouble("MemUsage");
                                    processCnt = poolDetail.getLong("WorkerProcessCnt");
                                    if (queueData != null && queueData.size() > 0 && queueData.get(poolName) != null) {
                                        try {
                                            Hashtable<String, String> poolQueue = (Hashtable) queueData.get(poolName);
                                            // A non-numeric queue size is logged and leaves -1
                                            // instead of dropping the row.
                                            queueLength = Long.parseLong(poolQueue.get("CurrentQueueSize").toString());
                                        } catch (Exception exp) {
                                            AMLog.debug("IISServerDataCollector::ResID=" + resourceID
                                                    + "::fetchIISApplicationPoolData::poolName=" + poolName + "::Exception while fetch Queue Length metric. Hostnam="
                                                    + hostname + ", user=" + username + ":: Error message=" + exp.getMessage());
                                        }
                                    }
                                    toReturn.append(poolName).append("\t|")
                                            .append(cpuUsage).append("\t|")
                                            .append(memUsage).append("\t|")
                                            .append(processCnt).append("\t|")
                                            .append(queueLength).append("\t|");
                                    // Only states 0 and 1 mark the pool up; any other value,
                                    // including 2 and 3, marks it down.
                                    if (state != IIS_STATE_STARTING && state != IIS_STATE_STARTED) {
                                        toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{poolName})).append("\n");
                                    } else {
                                        toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{poolName})).append("\n");
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::Exception occured while iterating the Application Pool List::"
                                            + "Error::" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            toReturn.append("<--table IIS-ApplicationPool ends-->\n");
                        }
                    } catch (Exception e) {
                        setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception",
                                new String[]{e.getMessage()}), false);
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::Exception occured when getting the Application Pool List::"
                                + "Error::" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    noDataCheck = true;
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::No data obtained when getting the Application Pool List:"
                            + "The output of the command is :" + appPoolsData);
                }
                // Script-side diagnostics after Error Values : are written to the debug log only.
                if (appPoolsData.contains("Error Values :")) {
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::DEBUG ERRORS IN IIS APP POOL SCRIPT::"
                            + appPoolsData.substring(appPoolsData.indexOf("Error Values :")));
                }
            }
            // Reached for empty output, empty JSON text or a missing end marker; the helper's
            // errorBuff, when present, supplies the reason.
            if (noDataCheck) {
                if (wmiUtil.errorBuff != null && !wmiUtil.errorBuff.isEmpty()) {
                    String errorBuff = WMIUtil.parseWMIErrorMessages(wmiUtil.errorBuff);
                    setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput.reason",
                            new String[]{errorBuff}), false);
                } else {
                    setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                }
            }
        } catch (Exception e) {
            setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception",
                    new String[]{e.getMessage()}), false);
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * This method used to set required parameters for URL check
     *
     * @param target
     * @param portNo
     * @param userName
     * @param password
     * @param tout
     * @param resId
     * @param bypassProxy - to retry bypassing proxy
     * @return Hashtable<String,String>
     *
     */
    public Hashtable<String, String> setPropertiesForUrlConnection(String target,
            int portNo, String userName, String password, int tout, boolean sslEnabled,
            String resId, boolean bypassProxy) throws MalformedURLException {
        String protocol = "http" + (sslEnabled ? "s" : "");
        Hashtable<String, String> config = new Hashtable<>();
        // urlString is a field, so this call also changes the URL quoted by later error messages.
        urlString = String.format("%s://%s:%d", protocol, Util.getLiteralAddress(target), portNo);
        // The proxy is used only when the global useproxy setting is on, no bypass was asked for,
        // and ProxyUtil requires it for both the given host and its canonical name. A resolution
        // failure leaves the canonical name equal to the target.
        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        if (bypassProxy) {
            isProxyRequired = false;
        }
        String fqdnHostName = target;
        try {
            fqdnHostName = InetAddress.getByName(target).getCanonicalHostName();
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Exception when resolving host=" + target + "::port=" + portNo + "::sslEnabled=" + sslEnabled
                    + "::urlStr=" + urlString + "::isProxyRequired=" + isProxyRequired + "::getCanonicalHostName=" + fqdnHostName + "::Exception=" + e.getMessage());
        }
        AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::isProxyRequired="
                + isProxyRequired + "::Host=" + target + "::port=" + portNo + "::sslEnabled=" + sslEnabled
                + "::urlStr=" + urlString + "::getCanonicalHostName=" + fqdnHostName);
        if (isProxyRequired && ProxyUtil.isProxyRequired(target) && ProxyUtil.isProxyRequired(fqdnHostName)) {
            // Proxy host, port, user name and password come from ProxyUtil, each defaulting to an
            // empty string when absent.
            config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            String proxyHost = proxyprop.getProperty("host") != null ? proxyprop.getProperty("host") : "";
            String proxyPort = proxyprop.getProperty("port") != null ? proxyprop.getProperty("port") : "";
            String proxyUsername = proxyprop.getProperty("username") != null ? proxyprop.getProperty("username") : "";
            config.put("proxyHost", proxyHost);
            config.put("proxyPort", proxyPort);
            config.put("proxyUsername", proxyUsername);
            config.put("proxyPassword",
                    proxyprop.getProperty("password") != null ? proxyprop.getProperty("password") : "");
            AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Proxy configured for Host=" + target + "::Proxy host=" + proxyHost + "::proxyPort=" + proxyPort + "::proxyUsername=" + proxyUsername);
        } else {
            config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
        }
        config.put("a", this.urlString);
        config.put("mt", "URL");
        // Without a resource id, the monitor id key gets 10000.
        config.put("mid", resId != null ? resId : "10000");
        config.put("m", "G");
        config.put("t", String.valueOf(tout));
        // The USER_AGENT system property, when set, replaces the built-in agent string.
        String ua = System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
        if (System.getProperty("USER_AGENT") != null && !System.getProperty("USER_AGENT").equals("AppManager RPT-HTTPClient/0.3-3E")) {
            ua = System.getProperty("USER_AGENT");
        }
        config.put("ua", ua);
        config.put("sendHeaders", String.valueOf(Boolean.TRUE));
        config.put("enabledns", String.valueOf(Boolean.FALSE));
        config.put("sotimeout", String.valueOf(tout));
        config.put("userroles", "ENTUSER");
        if (userName != null && userName.indexOf("\\") != -1) {
            String[] userdomainName = userName.split("\\\\");
            String domain = userdomainName[0];
            userName = userdomainName[1];
            config.put("ntlmdomain", domain);
        }
        // Credentials are left out for null, empty or the literal text null, so the request is
        // sent without them.
        if (userName != null && !("null").equalsIgnoreCase(userName) && !("").equals(userName)) {
            config.put("un", userName);
            config.put("ps", password);
        }
        // Log level 4 also turns on the collector's own log flag.
        if (AMLog.getLogLevel() == 4) {
            config.put("log", "1");
        } else {
            config.put("log", "0");
        }

        return config;
    }

    /**
     * Used to check and validate some additional input arguments for IIS monitor
     *
     * @param props
     * @param inputArgument
     * @return result - returns true when argument is enabled in create monitor
     * page, false when disabled
     */
    private boolean checkAndValidateInputArguments(Properties props, String inputArgument) {
        // Only a case-insensitive true counts as enabled; anything else, including a missing key
        // or yes, becomes false. The value is written back as True or False, so later readers of
        // props see the normalised flag.
        boolean result = Boolean.parseBoolean(props.getProperty(inputArgument, "false"));
        props.setProperty(inputArgument, (result ? "True" : "False"));
        return result;
    }

    /**
     * This method is used to validate the input arguments
     *
     * @param target - contains host name or IP address
     * @param userName - contains username
     * @param password - contains password
     * @param port - contains port number
     * @return <code>true</code> when valid input arguments
     * <code>false</code> when invalid input arguments
     */
    private boolean validateArgs(String target, String port, String userName, String password) {

        // Has side effects: it sets is_Windows and may clear isWMICredentialCheckRequired. Every
        // false result except one caused by an exception leaves a reason in iisCheckAuthErrMsg.
        boolean argsValidated = false;
        try {
            if (StringUtils.isBlank(target) || StringUtils.isBlank(port)) {
                iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.host.errmsg");
                return false;
            }

            // The operating system tested is the collector's own, since os.name is read from the
            // local JVM.
            String osType = System.getProperty("os.name").toLowerCase();
            is_Windows = osType.contains("win");
            if (is_Windows) {
                // No credentials at all, or guest for both fields, turns the credential check off.
                // When the URL check is skipped as well, the input is rejected with the
                // skip-URL-check alert instead.
                if ((StringUtils.isBlank(userName) && StringUtils.isBlank(password))
                        || ("guest").equalsIgnoreCase(userName) && ("guest").equalsIgnoreCase(password)) {
                    if (skipURLCheck) {
                        iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.skip.url.check.credential.alert");
                    } else {
                        isWMICredentialCheckRequired = false;
                        argsValidated = true;
                    }
                    return argsValidated;
                }
                // Giving exactly one of user name and password is rejected with the credentials
                // message. WinRM also needs a non-empty port.
                if (!StringUtils.isBlank(userName) && !StringUtils.isBlank(password)) {
                    if (isWinrm && (winrmPort == null || winrmPort.isEmpty())) {
                        iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.winrm.port.errmsg");
                    } else {
                        argsValidated = true;
                    }
                } else {
                    iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.cred.errmsg");
                }
            } else {
                // On a non-Windows collector, any credentials are accepted but not used, because
                // the credential check is turned off.
                argsValidated = true;
                isWMICredentialCheckRequired = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return argsValidated;
    }

    /**
     * Used to verify the error message before updating it
     *
     * @param errorMessage - contains the error message
     * @param isCheckAuth
     */
    private void setErrorMessages(String errorMessage, boolean isCheckAuth) {
        // Null or empty text is ignored, and for check-auth the new text replaces the old.
        // Otherwise it is appended with <br> unless its trimmed form already occurs in the
        // accumulated text, so repeated errors appear once. Example: A<br>B plus B stays A<br>B,
        // and plus C becomes A<br>B<br>C.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            if (isCheckAuth) {
                iisCheckAuthErrMsg = errorMessage;
            } else if (!monitorErrorMessage.contains(errorMessage.trim())) {
                if (monitorErrorMessage != null && !monitorErrorMessage.isEmpty()) {
                    monitorErrorMessage = monitorErrorMessage + "<br>" + errorMessage;
                } else {
                    monitorErrorMessage = errorMessage;
                }
            }
        }
    }

    private void setIISError(String errorMsg, boolean isCheckAuth) {
        // Matches the WMI error against the localized RPC and authentication texts and substitutes
        // the matching specific message; any other text passes through unchanged.
        if (!StringUtils.isBlank(errorMsg)) {
            if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                setErrorMessages(FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"), isCheckAuth);
            } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                setErrorMessages(FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text"), isCheckAuth);
            } else {
                setErrorMessages(errorMsg, isCheckAuth);
            }
        }
    }

    /**
     * A missing counter becomes an empty cell, so the row keeps its column count.
     */
    private String checkAndAppendValue(String value) {
        return value == null ? "" : value;
    }

    public String fetchIISApplicationPoolDataWinrm(String hostname, String username, String password) {
        // Unlike the WMI variant, the table markers and header are written even when no pools are
        // found, giving an empty table. Data comes from four WinRM lookups: pool names, w3wp.exe
        // processes with their command lines, per-process CPU and memory, and request queue sizes.
        // One winrm.cmd GetState process per pool is added to these.
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table IIS-ApplicationPool starts-->\n");
        toReturn.append("APPLICATIONPOOLNAME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|"
                + "custom_row_availability|custom_row_message\n");
        try {
            // No pools, whether none exist or the query failed, means no further queries run and
            // the empty table is returned.
            Map<String, Object> appPoolDetails = getAppPoolDetails(hostname, username, password);
            if (appPoolDetails != null && !appPoolDetails.isEmpty()) {
                Map<String, Object> iisProcessList = getIISProcessList(hostname, username, password);
                ArrayList<String> processIds = new ArrayList<>();
                // Process ids are the keys of the process list, and CPU and memory for all of them
                // are fetched in one call.
                if (!iisProcessList.isEmpty()) {
                    processIds = new ArrayList<>(iisProcessList.keySet());
                }
                Map<String, HashMap<String, Double>> cpuMemoryOfProcess = getCpuMemoryOfProcess(hostname, username, password, processIds);
                Map<String, Object> appPoolQueueLength = getAppPoolQueueLength(hostname, username, password);
                for (String appPoolName : appPoolDetails.keySet()) {
                    // GetState runs once per pool, each as its own winrm.cmd process, before the
                    // worker matching.
                    int appPoolState = fetchAppPoolState(hostname, username, password, appPoolName);
                    // The loop walks a copy because matched ids are removed from processIds inside
                    // it; removing them from the list being iterated would throw
                    // ConcurrentModificationException. Each removal also shrinks the copy taken
                    // for the next pool.
                    ArrayList<String> processIdsToIterate = new ArrayList<>();
                    processIdsToIterate.addAll(processIds);
                    try {
                        double cpu = 0.0;
                        double memory = 0.0;
                        int processCount = 0;
                        String queueLength = "0";
                        for (String eachProcessID : processIdsToIterate) {
                            try {
                                Properties processDetails = (Properties) iisProcessList.get(eachProcessID);
                                String processCommandLine = processDetails.getProperty("CommandLine");
                                // A worker belongs to the pool when its command line contains -ap
                                // followed by the quoted pool name. The closing quote stops pool
                                // Sales from matching a worker started with -ap "Sales2".
                                if (processCommandLine.contains("-ap \"" + appPoolName + "\"")) {
                                    processCount++;
                                    // Workers without performance data still count toward
                                    // processCount, but not toward CPU or memory, and stay in
                                    // processIds for the next pools.
                                    if (cpuMemoryOfProcess.containsKey(eachProcessID)) {
                                        HashMap<String, Double> processPerfDetails = cpuMemoryOfProcess.get(eachProcessID);
                                        cpu += processPerfDetails.get("CPU");
                                        memory += processPerfDetails.get("Memory");
                                        processIds.remove(eachProcessID);
                                    }
                                }
                            } catch (Exception e) {
                                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolDataWinrm::Exception occured when setting the Application Pool data in conf format::AppPool Name:" + appPoolName
                                        + "::Error::" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // A queue-query error overrides any value with N.D; otherwise a pool
                        // without a matching queue entry shows 0.
                        if (queueLengthError) {
                            queueLength = "N.D";
                        } else if (appPoolQueueLength.containsKey(appPoolName)) {
                            Properties queueLengthDetails = (Properties) appPoolQueueLength.get(appPoolName);
                            queueLength = queueLengthDetails.getProperty("CurrentQueueSize", "0");
                        }
                        // A process error hides CPU, memory and worker count for every pool, but
                        // the queue length is still shown.
                        if (processError) {
                            toReturn.append(appPoolName).append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append(queueLength).append("\t|");
                        } else {
                            // CPU and memory are summed over the pool's workers and capped at 100
                            // in the output. Example: workers at 60 and 55 CPU give 115, written
                            // as 100, while 40 and 30 give 70.0.
                            toReturn.append(appPoolName).append("\t|")
                                    .append(cpu > 100 ? "100" : cpu).append("\t|")
                                    .append(memory > 100 ? "100" : memory).append("\t|")
                                    .append(processCount).append("\t|")
                                    .append(queueLength).append("\t|");
                        }
                        // An unknown state (-1) counts as up here, so a failed GetState does not
                        // mark the pool down; only a known state other than 0 or 1 does.
                        if (appPoolState != IIS_STATE_STARTING && appPoolState != IIS_STATE_STARTED && appPoolState != IIS_STATE_UNKNOWN) {
                            toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{appPoolName})).append("\n");
                        } else {
                            toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{appPoolName})).append("\n");
                        }
                    } catch (Exception e) {
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolDataWinrm::Exception occured when setting the Application Pool data in conf format::AppPool Name:" + appPoolName
                                + "::Error::" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolDataWinrm::Application Pool List is empty");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolDataWinrm::Exception occured when getting the Application Pool List::"
                    + "Error::" + e.getMessage());
            e.printStackTrace();
        }
        toReturn.append("<--table IIS-ApplicationPool ends-->\n");
        return toReturn.toString();
    }

    public Map<String, Object> getAppPoolDetails(String hostname, String username, String password) {
        // Queries the root/WebAdministration namespace for pool names keyed by Name. An ErrorMsg
        // entry is turned into a monitor message and removed, so callers see only pool names; an
        // exception yields an empty map.
        Map<String, Object> winrmOutput = new HashMap<>();
        String appPoolQuery = "Select Name from ApplicationPool";
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getData(hostname, protocol, winrmPort, username, password, appPoolQuery, "root/WebAdministration", "Name");
            if (winrmOutput.containsKey("ErrorMsg")) {
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception",
                        new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::getAppPoolDetails::Exception occured when getting the Application Pool List::"
                    + "Error::" + e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    public Map<String, Object> getIISProcessList(String hostname, String username, String password) {
        // Lists w3wp.exe processes keyed by process id. On ErrorMsg it sets processError, which
        // makes every pool row show N.D for process metrics, records the message and removes the
        // key.
        Map<String, Object> winrmOutput = new HashMap<>();
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getProcessListForProcessName(hostname, protocol, winrmPort, username, password, "w3wp.exe", resourceID);
            if (winrmOutput.containsKey("ErrorMsg")) {
                processError = true;
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics",
                        new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::getIISProcessList::Exception occured when getting the IIS Process List::"
                    + "Error::" + e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    public Map<String, Object> getAppPoolQueueLength(String hostname, String username, String password) {
        // Reads request queue sizes from the default namespace, keyed by queue name so they can be
        // looked up by pool name. An ErrorMsg entry sets queueLengthError, adds a message and is
        // removed.
        Map<String, Object> winrmOutput = new HashMap<>();
        String processListQuery = "select Name,CurrentQueueSize from Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues";
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getDataFromDefaultNamespace(hostname, protocol, winrmPort, username, password, processListQuery);
            if (winrmOutput.containsKey("ErrorMsg")) {
                queueLengthError = true;
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics",
                        new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::getAppPoolQueueLength::Exception occured when getting the App Pool Queue Length::"
                    + "Error::" + e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    public Map<String, HashMap<String, Double>> getCpuMemoryOfProcess(String hostname, String username, String password, ArrayList<String> processIds) {
        // WinrmUtil fills the two error lists passed in, and only the first entry of each is
        // reported. A per-process performance error sets processError; a total-memory error only
        // adds a message and leaves the figures in the table.
        Map<String, HashMap<String, Double>> toReturn = new HashMap<>();
        try {
            ArrayList<String> processPerfError = new ArrayList<>();
            ArrayList<String> totalMemoryError = new ArrayList<>();
            WinrmUtil winrmUtil = new WinrmUtil();
            toReturn = winrmUtil.getCpuMemoryOfProcess(hostname, protocol, winrmPort, username, password, processIds, processPerfError, totalMemoryError);
            if (processPerfError.size() > 0) {
                processError = true;
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics",
                        new String[]{processPerfError.get(0)}), false);
            }
            if (totalMemoryError.size() > 0) {
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics",
                        new String[]{totalMemoryError.get(0)}), false);
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::getCpuMemoryOfProcess::Exception occured when getting the CPU and Memory of Process::"
                    + "Error::" + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Used to get the state of an App Pool.
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @param appPoolName - name of the AppPool to fetch the state of
     * @return - returns the app pool state
     */
    public int fetchAppPoolState(String hostname, String username, String password, String appPoolName) {
        // Runs winrm.cmd to call GetState on the named pool and parses the number from its output.
        // A process that fails to run adds a state-error message to monitorErrorMessage and, like
        // an exception, yields IIS_STATE_UNKNOWN.
        try {
            String targetUrl = String.format(APP_POOL_URL_TEMPLATE, appPoolName);
            ArrayList<String> scriptArgs = buildStateScriptArgs(hostname, username, targetUrl);
            HashMap<String, String> passwordArgs = buildPasswordArgs(hostname, username, password);
            ProcessBuilderUtil pbUtil = setupProcessBuilder(scriptArgs, passwordArgs);
            if (pbUtil.runProcess()) {
                StringBuffer pbOutput = pbUtil.getOutputBuff();
                int state = parseStateFromOutput(pbOutput);
                AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::fetchAppPoolState::App Pool name:" + appPoolName + "::Full Output::" + pbOutput);
                return state;
            }
            setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.state.error", new String[]{pbUtil.getErrorMsg()}), false);
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchAppPoolState::App Pool name:" + appPoolName + "::Unable to fetch the State::Error::" + pbUtil.getErrorMsg());
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchAppPoolState::Exception occurred when fetching the App Pool State::Error::" + e.getMessage());
            e.printStackTrace();
        }
        return IIS_STATE_UNKNOWN;
    }

    /**
     * Fetches the state of an IIS Website via WinRM.
     *
     * @return state integer from WinRM response, or IIS_STATE_UNKNOWN if fetch
     * fails
     */
    private int fetchWebsiteState(String hostname, String username, String password, String siteName) {
        // Makes the same GetState call for a website. Unlike fetchAppPoolState, it records no
        // monitor message and logs only exceptions, so performIISOperation sees just
        // IIS_STATE_UNKNOWN.
        try {
            String targetUrl = String.format(SITE_URL_TEMPLATE, siteName);
            ArrayList<String> scriptArgs = buildStateScriptArgs(hostname, username, targetUrl);
            HashMap<String, String> passwordArgs = buildPasswordArgs(hostname, username, password);
            ProcessBuilderUtil pbUtil = setupProcessBuilder(scriptArgs, passwordArgs);
            if (pbUtil.runProcess()) {
                return parseStateFromOutput(pbUtil.getOutputBuff());
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchWebsiteState::Exception occurred when fetching the Website State::Error::" + e.getMessage());
        }
        return IIS_STATE_UNKNOWN;
    }

    /**
     * Used to perform the IIS actions provided by the User.
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @param targetName - name of the AppPool/Website
     * @param targetType - type of the the resource
     * @param operation - name of the operation triggered by the user
     * @return - returns the status of the actions to be performed
     */
    public String performIISOperation(String hostname, String username, String password,
            String targetName, String targetType, String operation) {
        // Works in two phases. First the current state is read; that can answer at once (already
        // started or stopped), pause for a stopping state, or turn restart or recycle of a stopped
        // target into a start. Then the matching winrm.cmd method runs. Returns one of the result
        // words, or a localized message for an unknown state or a timeout.
        try {
            // State validation before executing operations
            int currentState = IIS_STATE_UNKNOWN;

            // Website and pool checks differ only in pause length and in which compound operation
            // they handle. An unknown target type skips these checks and is rejected in the second
            // phase.
            if (TARGET_WEBSITE.equalsIgnoreCase(targetType)) {
                currentState = fetchWebsiteState(hostname, username, password, targetName);
                // An unknown state returns localized text instead of failed, so
                // performIISActionWinRM shows that text after its generic unable-to-perform text.
                if (currentState == IIS_STATE_UNKNOWN) {
                    AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Unable to fetch current state of Website: " + targetName);
                    return FormatUtil.getString("am.iis.actions.winrm.unknown.state", new String[]{"Website"});
                }
                if (OP_START.equalsIgnoreCase(operation)) {
                    if (isStartedState(currentState)) {
                        AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Website already started: " + targetName);
                        return RESULT_ALREADY_STARTED;
                    }
                    // A stopping site gets a 2-second pause before Start is sent; the state is not
                    // read again afterwards.
                    if (currentState == IIS_STATE_STOPPING) {
                        AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Website in Stopping state: " + targetName);
                        Thread.sleep(WEBSITE_SLEEP_TIME);
                    }
                } else if (OP_STOP.equalsIgnoreCase(operation)) {
                    // Stop on a starting site is not short-circuited: isStoppedState is false for
                    // it, so Stop is sent.
                    if (isStoppedState(currentState)) {
                        AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Website already stopped: " + targetName);
                        return RESULT_ALREADY_STOPPED;
                    }
                } else if (OP_RESTART.equalsIgnoreCase(operation)) {
                    // Restarting a stopped or stopping site is just a start, and both started and
                    // already started count as restarted. Example: state 3 with restart calls
                    // performIISOperation with start, which reads state 3 again and sends Start.
                    if (isStoppedState(currentState)) {
                        if (currentState == IIS_STATE_STOPPING) {
                            AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Website in Stopping state: " + targetName);
                            Thread.sleep(WEBSITE_SLEEP_TIME);
                        }
                        String startResult = performIISOperation(hostname, username, password, targetName, targetType, OP_START);
                        if (RESULT_STARTED.equals(startResult) || RESULT_ALREADY_STARTED.equals(startResult)) {
                            return RESULT_RESTARTED;
                        }
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Unable to start Website to perform Restart action: " + targetName + " ::Last known state: " + currentState);
                        return startResult;
                    }
                }
            } else if (TARGET_APP_POOL.equalsIgnoreCase(targetType)) {
                currentState = fetchAppPoolState(hostname, username, password, targetName);
                if (currentState == IIS_STATE_UNKNOWN) {
                    AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Unable to fetch current state of AppPool: " + targetName);
                    return FormatUtil.getString("am.iis.actions.winrm.unknown.state", new String[]{"Application Pool"});
                }
                // Same start rules as for websites, with a 5-second pause for a stopping pool.
                if (OP_START.equalsIgnoreCase(operation)) {
                    if (isStartedState(currentState)) {
                        AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::AppPool already started or is starting: " + targetName);
                        return RESULT_ALREADY_STARTED;
                    }
                    if (currentState == IIS_STATE_STOPPING) {
                        AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::AppPool in Stopping state: " + targetName);
                        Thread.sleep(APP_POOL_SLEEP_TIME);
                    }
                } else if (OP_STOP.equalsIgnoreCase(operation)) {
                    if (isStoppedState(currentState)) {
                        AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::AppPool already stopped: " + targetName);
                        return RESULT_ALREADY_STOPPED;
                    }
                } else if (OP_RECYCLE.equalsIgnoreCase(operation)) {
                    // Recycling a stopped or stopping pool becomes a start, after a 5-second pause
                    // when it is stopping, and success is reported as recycled.
                    if (isStoppedState(currentState)) {
                        if (currentState == IIS_STATE_STOPPING) {
                            AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::AppPool in Stopping state: " + targetName);
                            Thread.sleep(APP_POOL_SLEEP_TIME);
                        }
                        String startResult = performIISOperation(hostname, username, password, targetName, targetType, OP_START);
                        if (RESULT_STARTED.equals(startResult) || RESULT_ALREADY_STARTED.equals(startResult)) {
                            return RESULT_RECYCLED;
                        }
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Unable to start AppPool to perform Recycle action: " + targetName + " ::Last known state: " + currentState);
                        return startResult;
                    }
                }
            }

            // Validation is done, then step into perform action.
            String targetUrl;
            String winrmAction;
            if (TARGET_WEBSITE.equalsIgnoreCase(targetType)) {
                targetUrl = String.format(SITE_URL_TEMPLATE, targetName);
                // Website operations are start, stop and restart; anything else, including
                // recycle, returns failed.
                switch (operation.toLowerCase()) {
                    case OP_START:
                        winrmAction = WINRM_START;
                        break;
                    case OP_STOP:
                        winrmAction = WINRM_STOP;
                        break;
                    case OP_RESTART:
                        // A running site is restarted through two recursive calls. The nested stop
                        // reads the state again, and any result other than stopped or already
                        // stopped aborts the restart with that result.
                        String stopResult = performIISOperation(hostname, username, password, targetName, targetType, OP_STOP);
                        if (!RESULT_STOPPED.equals(stopResult) && !RESULT_ALREADY_STOPPED.equals(stopResult)) {
                            return stopResult;
                        }
                        // The 2-second pause between stop and start applies only to this restart
                        // path.
                        Thread.sleep(WEBSITE_SLEEP_TIME);
                        String startResult = performIISOperation(hostname, username, password, targetName, targetType, OP_START);
                        if (RESULT_STARTED.equals(startResult) || RESULT_ALREADY_STARTED.equals(startResult)) {
                            return RESULT_RESTARTED;
                        }
                        return startResult;
                    default:
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Invalid action triggered: " + operation + "::Target: " + targetName);
                        return RESULT_FAILED;
                }
            } else if (TARGET_APP_POOL.equalsIgnoreCase(targetType)) {
                targetUrl = String.format(APP_POOL_URL_TEMPLATE, targetName);
                // Pools accept start, stop and recycle; restart on a pool returns failed.
                switch (operation.toLowerCase()) {
                    case OP_START:
                        winrmAction = WINRM_START;
                        break;
                    case OP_STOP:
                        winrmAction = WINRM_STOP;
                        break;
                    case OP_RECYCLE:
                        winrmAction = WINRM_RECYCLE;
                        break;
                    default:
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Invalid action triggered: " + operation + "::Target: " + targetName);
                        return RESULT_FAILED;
                }
            } else {
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Invalid Target type: " + targetType + "::Target: " + targetName);
                return RESULT_FAILED;
            }

            // Same argument and password layout as the GetState calls, with the action name in
            // place of GetState.
            ArrayList<String> scriptArgs = buildActionScriptArgs(hostname, username, winrmAction, targetUrl);
            HashMap<String, String> passwordArgs = buildPasswordArgs(hostname, username, password);
            ProcessBuilderUtil pbUtil = setupProcessBuilder(scriptArgs, passwordArgs);

            // When runProcess returns false, the output check is skipped and only the error text
            // is examined; the error stream is only logged.
            if (pbUtil.runProcess()) {
                StringBuffer pbOutput = pbUtil.getOutputBuff();
                if (pbOutput != null) {
                    // Success needs the output to contain the method's marker, e.g. Start_OUTPUT
                    // for start. Output without it falls through to the error checks and ends as
                    // failed unless a timeout was reported.
                    switch (operation.toLowerCase()) {
                        case OP_START:
                            if (pbOutput.indexOf("Start_OUTPUT") > -1) {
                                return RESULT_STARTED;
                            }
                            break;
                        case OP_STOP:
                            if (pbOutput.indexOf("Stop_OUTPUT") > -1) {
                                return RESULT_STOPPED;
                            }
                            break;
                        case OP_RECYCLE:
                            if (pbOutput.indexOf("Recycle_OUTPUT") > -1) {
                                return RESULT_RECYCLED;
                            }
                            break;
                        default:
                            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Invalid action triggered: " + operation + "::Target: " + targetName);
                            return RESULT_FAILED;
                    }
                }
                AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::TargetType=" + targetType + "::TargetName=" + targetName + "::Operation=" + operation + "::Full Output::" + pbOutput);
            }
            if (StringUtils.isNotBlank(pbUtil.getErrorMsg())) {
                String errorMsg = pbUtil.getErrorMsg();
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::TargetType=" + targetType + "::TargetName=" + targetName + "::Operation=" + operation + "::Unable to perform operation::Error::" + errorMsg);
                // A Timeout Exceeded error from the process helper becomes a localized timeout
                // message, which performIISActionWinRM shows as a failure with that text.
                if (errorMsg.contains("Timeout Exceeded")) {
                    return FormatUtil.getString("am.iis.actions.winrm.timeout.error");
                }
            }
            if (pbUtil.getErrorBuff() != null && pbUtil.getErrorBuff().length() > 0) {
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::TargetType=" + targetType + "::TargetName=" + targetName + "::Operation=" + operation + "::Output from Error Stream::" + pbUtil.getErrorBuff());
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::performIISOperation::Exception occured when performing operation::TargetType="
                    + targetType + "::TargetName=" + targetName + "::Operation=" + operation + "::Error::" + e.getMessage());
            e.printStackTrace();
        }
        return RESULT_FAILED;
    }

    /**
     * Used to perform the IIS actions provided by the User.
     *
     * @param resIDList - id's of the resources to be managed
     * @param action - name of the action triggered by the user
     * @param type - type of the the resource
     * @param auditProps - audit properties
     * @return - returns the status of the actions to be performed
     */
    public HashMap<String, HashMap<String, String>> manageIISActions(String[] resIDList, String type, String action, Properties auditProps) {
        // Every id must parse as a long; a single bad id returns an empty map before anything
        // runs. The parent IIS monitor is found from the first id only, and its stored arguments
        // supply host, credentials and mode for all targets.
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<>();
        List<Long> resIDs = new ArrayList<>();
        for (String resID : resIDList) {
            try {
                resIDs.add(Long.parseLong(resID));
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("IISServerDataCollector::manageIISActions() :: Action : " + action + " :: Exception in parsing resource id: "
                        + resID + " :: Resource IDs:" + Arrays.toString(resIDList));
                return toReturn;
            }
        }
        try {
            // The first id is parsed again as an int for the parent lookup.
            String parentID = DBUtil.getParentID(Integer.parseInt(resIDList[0]), "IIS-server");
            resourceID = Long.parseLong(parentID);
            Properties props = NewMonitorUtil.getArgsasProps("IIS-server", parentID);
            // The parent id is added so that one query also returns the IIS display name. It is
            // removed afterwards, so the map holds only the websites or pools to act on.
            resIDs.add(resourceID);
            Map<Long, String> resourceNamesMap = DBUtil.getResourceIdsAndDisplayNameForIds(resIDs);
            String iisDisplayName = resourceNamesMap.get(resourceID);
            resourceNamesMap.remove(resourceID);
            String hostname = props.getProperty("host");
            String userName = props.getProperty("username");
            String password = props.getProperty("password");
            String mode = props.getProperty("mode", "wmi");
            // WinRM endpoint settings follow the same rules as in CheckAuthentication and are
            // stored in the fields that performIISOperation's winrm.cmd arguments read.
            if ("winrm".equalsIgnoreCase(mode)) {
                protocol = props.getProperty("Protocol", "https");
                if ("http".equalsIgnoreCase(protocol)) {
                    protocol = "http";
                    winrmPort = "5985";
                } else {
                    protocol = "https";
                }
                String advanced = props.getProperty("Advanced", "False");
                if (advanced.equalsIgnoreCase("Yes")) {
                    winrmPort = props.getProperty("WinrmPort");
                }
                toReturn = performIISActionWinRM(hostname, userName, password, resourceNamesMap, type, action, auditProps);
            } else {
                toReturn = performIISActionWMI(hostname, userName, password, resourceNamesMap, type, action, auditProps);
            }
            // The audit fields are set after the action, so an exception above leaves them unset;
            // RESOURCE_NAMES is filled by the action methods.
            auditProps.setProperty("RESOURCEID", parentID);
            auditProps.setProperty("IIS_HOST", hostname);
            auditProps.setProperty("IIS_DISPLAYNAME", iisDisplayName);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("IISServerDataCollector::manageIISActions() :: Action : " + action + " :: Exception in performing action :: Resource IDs:" + Arrays.toString(resIDList));
        }
        return toReturn;
    }

    /**
     * Used to perform the IIS actions provided by the User.
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @param resourceNamesMap - name of the App Pools/Websites
     * @param type - type of the the resources
     * @param action - name of the operation
     * @param auditProps - audit properties
     * @return - returns the status of the actions to be performed
     */
    public HashMap<String, HashMap<String, String>> performIISActionWMI(String hostname, String username, String password,
            Map<Long, String> resourceNamesMap, String type, String action, Properties auditProps) {
        // Sends every target in one manageIISActions.vbs run, then maps the script's per-name
        // status back to each resource. _Total is not sent and is answered with a not-a-website
        // failure.
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<>();
        try {
            StringJoiner resNameIDpair = new StringJoiner(",");
            StringJoiner resNames = new StringJoiner(",");
            for (long resID : resourceNamesMap.keySet()) {
                String resName = resourceNamesMap.get(resID);
                if (!"_Total".equalsIgnoreCase(resName)) {
                    resNames.add(resName);
                    resNameIDpair.add(resName + "(" + resID + ")");
                }
            }
            auditProps.setProperty("RESOURCE_NAMES", resNameIDpair.toString());
            Vector<String> scriptArgs = new Vector<>();
            scriptArgs.add(type);
            scriptArgs.add(action);
            scriptArgs.add(resNames.toString());
            WMIUtil wmiUtil = new WMIUtil();
            HashMap<String, String> resultMap = new HashMap<>();
            // The script receives type, action and the comma-joined names, so all targets share
            // one remote run with the timeout value 150.
            String resultData = wmiUtil.execute(hostname, username, password, "manageIISActions.vbs", scriptArgs, 150);
            String resultErr = wmiUtil.errorMessage;
            // Output containing Error # is only logged. Like missing markers or empty output, it
            // leaves resultMap empty, so every resource is then reported as unable to perform.
            if (!resultData.isEmpty()) {
                if (resultData.contains("Error #")) {
                    AMLog.debug("IISServerDataCollector::performIISActionWMI()::ResID:" + resourceID + " :: Action : " + action + " :: Error in performing action :: Resource Names:" + resNames + " :: Error Message: " + resultData);
                } else {
                    int startIndex = resultData.indexOf("Action result starts :");
                    int endIndex = resultData.indexOf("Action result ends :");
                    if (startIndex != -1 && endIndex != -1) {
                        // startIndex + 23 skips the 22-character start marker plus one following
                        // character. The rest is a JSON array of objects, each mapping resource
                        // names to status words.
                        resultData = resultData.substring(startIndex + 23, endIndex).trim();
                        JSONArray resultArray = new JSONArray(resultData);
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resData = resultArray.getJSONObject(i);
                            Iterator<String> keys = resData.keys();
                            while (keys.hasNext()) {
                                String resName = keys.next();
                                String status = resData.optString(resName);
                                resultMap.put(resName, status);
                            }
                        }
                    } else {
                        AMLog.debug("IISServerDataCollector::performIISActionWMI()::ResID:" + resourceID + " :: Action : " + action + " :: Invalid response in performing action :: Resource Names:" + resNames + " :: Response: " + resultData);
                    }
                }
            } else {
                AMLog.debug("IISServerDataCollector::performIISActionWMI()::ResID:" + resourceID + " :: Action : " + action + " :: No response in performing action :: Resource Names:" + resNames + " :: Error Message: " + resultErr);
            }
            if (resultErr != null && !resultErr.isEmpty()) {
                AMLog.debug("IISServerDataCollector::performIISActionWMI()::ResID:" + resourceID + " :: Action : " + action + " :: Error Message in performing action :: Resource Names:" + resNames + " :: Error Message: " + resultErr);
            }
            for (long resID : resourceNamesMap.keySet()) {
                String resName = resourceNamesMap.get(resID);
                HashMap<String, String> resStatusMap = new HashMap<>();
                if (!"_Total".equalsIgnoreCase(resName)) {
                    if (resultMap.containsKey(resName)) {
                        String status = resultMap.get(resName);
                        // The accepted words equal the RESULT_ strings. Any other status is shown
                        // after the unable-to-perform text, cut to 150 characters by
                        // getFormattedStatus.
                        if ("started".equalsIgnoreCase(status) || "stopped".equalsIgnoreCase(status)
                                || "recycled".equalsIgnoreCase(status) || "restarted".equalsIgnoreCase(status)
                                || "already started".equalsIgnoreCase(status) || "already stopped".equalsIgnoreCase(status)) {
                            resStatusMap.put("Status", getFormattedStatus(status));
                            resStatusMap.put("Result", "Success");
                        } else {
                            resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action") + " " + getFormattedStatus(status));
                            resStatusMap.put("Result", "Failure");
                        }
                    } else {
                        resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action"));
                        resStatusMap.put("Result", "Failure");
                    }
                } else {
                    resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.total.not.website"));
                    resStatusMap.put("Result", "Failure");
                }
                // Results are keyed by display name, so two resources with the same name leave
                // only the last entry.
                toReturn.put(resName, resStatusMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("IISServerDataCollector::performIISActionWMI() :: Action : " + action + " :: Exception in performing action :: Resource Names:" + resourceNamesMap.toString());
        }
        return toReturn;
    }

    /**
     * Used to perform the IIS actions provided by the User.
     *
     * @param hostname - name of the host
     * @param username - username for the host
     * @param password - password for the username
     * @param resourceNamesMap - name of the App Pools/Websites
     * @param type - type of the the resources
     * @param action - name of the operation
     * @param auditProps - audit properties
     * @return - returns the status of the actions to be performed
     */
    public HashMap<String, HashMap<String, String>> performIISActionWinRM(String hostname, String username,
            String password, Map<Long, String> resourceNamesMap, String type, String action, Properties auditProps) {

        // Runs performIISOperation one resource at a time, so each gets its own state check and
        // winrm.cmd calls; _Total is skipped with a failure entry. A plain failed result gives the
        // generic unable text, while localized messages such as unknown state or timeout are
        // appended to it.
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<>();
        try {
            StringJoiner resNameIDpair = new StringJoiner(",");
            for (long resID : resourceNamesMap.keySet()) {
                String resName = resourceNamesMap.get(resID);
                HashMap<String, String> resStatusMap = new HashMap<>();
                if (!"_Total".equalsIgnoreCase(resName)) {
                    resNameIDpair.add(resName + "(" + resID + ")");
                    String status = performIISOperation(hostname, username, password, resName, type, action);
                    if (RESULT_STARTED.equalsIgnoreCase(status) || RESULT_STOPPED.equalsIgnoreCase(status)
                            || RESULT_RECYCLED.equalsIgnoreCase(status) || RESULT_RESTARTED.equalsIgnoreCase(status)
                            || RESULT_ALREADY_STARTED.equalsIgnoreCase(status) || RESULT_ALREADY_STOPPED.equalsIgnoreCase(status)) {
                        resStatusMap.put("Status", getFormattedStatus(status));
                        resStatusMap.put("Result", "Success");
                    } else {
                        if (RESULT_FAILED.equals(status)) {
                            resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action"));
                            resStatusMap.put("Result", "Failure");
                        } else {
                            resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action") + " " + status);
                            resStatusMap.put("Result", "Failure");
                        }
                    }
                } else {
                    resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.total.not.website"));
                    resStatusMap.put("Result", "Failure");
                }
                toReturn.put(resName, resStatusMap);
            }
            // Written after the loop, so an exception part-way through leaves RESOURCE_NAMES
            // unset.
            auditProps.setProperty("RESOURCE_NAMES", resNameIDpair.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("IISServerDataCollector::performIISActionWinRM() :: Action : " + action + " :: Exception in performing action :: Resource Names:" + resourceNamesMap.toString());
        }
        return toReturn;
    }

    public String getFormattedStatus(String status) {
        // Known status words map to localized texts. Anything else passes through, cut to its
        // first 150 characters plus ... when longer; a 200-character error, for example, becomes
        // 150 characters followed by ....
        String formattedStatus = status;
        if ("started".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.webclient.adminsynch.status1");
        } else if ("stopped".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("Stopped");
        } else if ("restarted".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.webclient.hyperv.vmaction.state.restarted");
        } else if ("recycled".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.iis.actions.status.recycled");
        } else if (RESULT_ALREADY_STARTED.equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.vm.action.alreadystarted");
        } else if (RESULT_ALREADY_STOPPED.equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.vm.action.alreadystoped");
        } else {
            formattedStatus = status.length() > 150 ? status.substring(0, 150) + "..." : status;
        }
        return formattedStatus;
    }
}
