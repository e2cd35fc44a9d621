package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class IISServerDataCollector implements CustomDCInf, DiscoveryInterface {

    private long resourceID = -1;
    private String urlSting = "";
    private String iisCheckAuthErrMsg = "";
    private String monitorErrorMessage = "";
    private boolean isWMICredentialCheckRequired = true; /*This boolean variable used to check the user has given wmi credentials or not*/
    private boolean is_Windows = true;

    @SuppressWarnings({"unchecked"})
    public Properties discover(final Properties config) {
        final Properties toreturn = new Properties();
        int responseCode = -1;
        String responseTime = "-1";
        String message = "am.datacollection.failure";
        String script_availability = "1";
        String availability = "0";
        String sslenabled = "True";
        HashMap<String, Object> response;
        try {
            final URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
            final int timeout = Integer.parseInt(config.getProperty("timeout", "5"));
            urlUtil.setConnectionTimeout(timeout);
            final long responseCollectionStartTime = System.currentTimeMillis();
            /*Trying for Non-SSL Connection*/
            response = urlUtil.getData(config.getProperty("host"), Integer.parseInt(config.getProperty("port")));
            if (response != null && !response.isEmpty()) {
                responseCode = Integer.parseInt((String) response.get("responsecode"));
                /*Response code 401 (unauthorized) is also accepted*/
                if (responseCode == 200 || responseCode == 401) {
                    AMLog.debug("IISServerDataCollector::discover::IIS Response: " + response);
                    final String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
                    if (responseHeader != null && responseHeader.indexOf("IIS") != -1 && responseHeader.indexOf("Apache") == -1) {
                        message = "am.virtualization.datacollection.successfulmsg";
                        script_availability = "0";
                        availability = "1";
                        sslenabled = "False";
                    }
                }
            }
            if ("True".equals(sslenabled)) {
                /*Trying for SSL Connection*/
                response = urlUtil.getData(config.getProperty("host"), Integer.parseInt(config.getProperty("port")), true);
                if (response != null && !response.isEmpty()) {
                    responseCode = Integer.parseInt((String) response.get("responsecode"));
                    /*Response code 401 (unauthorized) is also accepted*/
                    if (responseCode == 200 || responseCode == 401) {
                        AMLog.debug("IISServerDataCollector::discover::IIS Response: SSL Enabled : " + response);
                        final String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
                        if (responseHeader != null && responseHeader.indexOf("IIS") != -1 && responseHeader.indexOf("Apache") == -1) {
                            message = "am.virtualization.datacollection.successfulmsg";
                            script_availability = "0";
                            availability = "1";
                        }
                    }
                }
            }
            final long responseEndTime = System.currentTimeMillis();
            responseTime = String.valueOf(responseEndTime - responseCollectionStartTime);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        toreturn.setProperty("script_responsetime", responseTime);
        toreturn.setProperty("script_availability", script_availability);
        toreturn.setProperty("availability", availability);
        toreturn.setProperty("discovery", "true");
        toreturn.setProperty("dcstatus", "1");
        toreturn.setProperty("script_message", message);
        toreturn.setProperty("sslenabled", sslenabled);
        return toreturn;
    }

    /**
     * Checks for authentication and returns Properties
     * with response time and authentication status
     *
     * @param props Properties Object
     */
    public Properties CheckAuthentication(final Properties props) {
        final Properties authProps = new Properties();
        boolean discoveredOrNot = true;
        String responseTime = "";
        try {
            String target = props.getProperty("host");
            String userName = props.getProperty("username");
            String password = props.getProperty("password");
            String port = props.getProperty("port");
            String resourceId = props.getProperty("resourceid");
            boolean resolveDNS = checkAndValidateInputArguments(props, "resolveDNS");
            boolean responseHeaderCheck = checkAndValidateInputArguments(props, "responseHeaderCheck");
            boolean isSSLEnabled = checkAndValidateInputArguments(props, "sslenabled");
            if (validateArgs(target, port, userName, password)) {
                if (!is_Windows) {
                    props.setProperty("username", "");
                    props.setProperty("password", "");
                }
                if (resolveDNS && resourceId == null) {
                    try {
                        target = InetAddress.getByName(target).getHostName();
                        props.setProperty("host", target);
                    } catch (Exception e) {
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::CheckAuth::Problem in getting ip address for the host " + target);
                        e.printStackTrace();
                    }
                }
                int portNumber = Integer.parseInt(port);
                int timeout = Constants.socketTimeOut * 2;
                Hashtable<String, String> config = setPropertiesForUrlConnection(target, portNumber, userName, password, timeout, isSSLEnabled, resourceId);
                int responseCode = -1;
                int errorCode = -1;
                URLDataCollector urldc = new URLDataCollector();
                long responseCollectionStartTime = System.currentTimeMillis();
                HashMap<String, Object> hm = urldc.startDatacollection(config);
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "checkAuth::Initialized::IIS URL response::" + hm);
                if (hm != null && !hm.isEmpty()) {
                    long responseEndTime = System.currentTimeMillis();
                    try {
                        responseCode = Integer.parseInt((String) hm.get("responsecode"));
                        errorCode = Integer.parseInt((String) hm.get("error_code"));
                        responseTime = (String) hm.get("responsetime");
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    String responseHeaders = (String) hm.get("responseHeaders");
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Initialized::responseCode::" + responseCode + "::errorCode::" + errorCode + "::responseHeaders::" + responseHeaders);
                    if ((responseHeaders == null || "".equals(responseHeaders))) {
                        discoveredOrNot = false;
                        int validErrorCode = errorCode > 0 ? errorCode : responseCode;
                        String errorCodeMsg = errorCode > 0 ? "eum.dc.errorcode." + errorCode : "" + responseCode;
                        String clientErrorMsg = "";
                        if (errorCode == 5301 || errorCode == 5306 || errorCode == 5314 || errorCode == 5402) {
                            clientErrorMsg = FormatUtil.getString(errorCodeMsg, new String[]{target});
                        } else {
                            clientErrorMsg = FormatUtil.getString(errorCodeMsg);
                        }
                        iisCheckAuthErrMsg = " " + clientErrorMsg + " " + FormatUtil.getString("am.webclient.discovery.iis.servicenotrunning.text", new String[]{validErrorCode + ""});
                    } else if (responseHeaderCheck) {
                        int serverStartIndex = responseHeaders.indexOf("Server : ");
                        int serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
                        if (serverStartIndex != -1 && serverEndIndex != -1) {
                            String server = responseHeaders.substring(serverStartIndex + 9, serverEndIndex);
                            if (server != null && server.indexOf("IIS") != -1) {
                                discoveredOrNot = true;
                            } else {
                                discoveredOrNot = false;
                                this.iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.headercheck.failed.errmsg");
                            }
                        }
                    }
                    if (discoveredOrNot && this.isWMICredentialCheckRequired) { //Checks the WMI status with the given credentials
                        if (!checkWMIStatus(target, userName, password, true)) {
                            discoveredOrNot = false;
                        }
                    }
                    if (discoveredOrNot && ("".equals(responseTime) || "-1".equals(responseTime))) {
                        responseTime = String.valueOf(responseEndTime - responseCollectionStartTime);
                    }
                } else {
                    discoveredOrNot = false;
                    iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.url.emptyresponse.errmsg", new String[]{(urlSting)});
                }
            } else {
                discoveredOrNot = false;
            }
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Completed::discoveredOrNot::" + discoveredOrNot);
        } catch (MalformedURLException me) {
            discoveredOrNot = false;
            iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.malformed.errmsg", new String[]{urlSting});
            me.printStackTrace();
        } catch (Exception e) {
            discoveredOrNot = false;
            e.printStackTrace();
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::::ResourceID::" + resourceID + "::discoveredOrNot::" + discoveredOrNot + "::Exception occurred::" + e.getMessage());
        }
        authProps.setProperty("responseTime", responseTime);
        authProps.setProperty("authentication", (discoveredOrNot ? "passed" : "failed"));
        authProps.setProperty("error", iisCheckAuthErrMsg);
        return authProps;
    }

    public String callMain(final Properties props) {
        StringBuffer toReturn = new StringBuffer();
        String availability = "0";
        String custom_dc_error_code = "error";
        String responsetime = "";
        try {
            resourceID = Long.parseLong(props.getProperty("resourceid"));
            String hostname = props.getProperty("host");
            String userName = props.getProperty("username");
            String password = props.getProperty("password");
            Properties authProps = CheckAuthentication(props);
            if ("passed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::callMain()::Check Authentication passed::Data Collection initiated::is_Windows=" + is_Windows + "::isWMICredentialCheckRequired::" + isWMICredentialCheckRequired + "::Host=" + hostname + "::Username=" + userName);
                if (is_Windows) {
                    if (isWMICredentialCheckRequired) {
                        toReturn.append(fetchIISWebistesData(hostname, userName, password));
                        toReturn.append(fetchIISApplicationPoolData(hostname, userName, password));
                    } else {
                        custom_dc_error_code = "information";
                        setErrorMessages(FormatUtil.getString("am.iis.server.windows.no.credential"), false);
                    }
                } else {
                    custom_dc_error_code = "information";
                    setErrorMessages(FormatUtil.getString("am.iis.server.nonwindows.text"), false);
                }
            } else {
                availability = "1";
                setErrorMessages(authProps.getProperty("error"), false);
            }
            responsetime = "-1".equals(authProps.getProperty("responseTime")) ? "" : authProps.getProperty("responseTime");
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::callMain::Exception during IIS data collection::responsetime::" + responsetime + "::Availability=" + availability);
            e.printStackTrace();
        }
        toReturn.append("script_availability").append("=").append(availability).append("\n");
        if (!monitorErrorMessage.isEmpty()) {
            toReturn.append("custom_dc_error_message").append("=").append(monitorErrorMessage).append("\n");
            toReturn.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
            if ("1".equals(availability)) {
                toReturn.append("script_message").append("=").append(monitorErrorMessage).append("\n");
            }
        }
        toReturn.append("script_responsetime").append("=").append(responsetime).append("\n");
        return toReturn.toString();
    }

    /**
     * This method is used to check whether the WMI is Up or Down
     */
    private boolean checkWMIStatus(String hostname, String username, String password, boolean isCheckAuth) {
        boolean wmiStatus = false;
        try {
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            WMIDataCollector wmiDC = new WMIDataCollector();
            Properties output = wmiDC.getData(hostname, username, password, wmiquery, new Vector(), "wmiget.vbs");
            if (output != null && !output.isEmpty()) {
                if (output.containsKey("ErrorMsg")) { //if the user not have the permission
                    String errorMsg = (String) output.get("ErrorMsg");
                    setIISError(errorMsg, isCheckAuth);
                } else { //Scenario if having the permission
                    wmiStatus = true;
                }
            } else { //Scenario if no data is obtained
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata"), isCheckAuth);
            }
        } catch (Exception ex) {
            setErrorMessages(FormatUtil.getString("am.iis.server.checkauth.wmicheck.errmsg", new String[]{ex.getMessage()}), isCheckAuth);
            ex.printStackTrace();
        }
        return wmiStatus;
    }

    /**
     * This method will be called to return the website data for the IIS Server.
     *
     * @return String
     */
    public String fetchIISWebistesData(String hostname, String username, String password) {
        StringBuilder toReturn = new StringBuilder();
        String websiteQuery = "select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec , FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime , MaximumConnections from Win32_PerfRawData_W3SVC_WebService";
        try {
            WMIDataCollector wmiDC = new WMIDataCollector();
            Hashtable websitesData = wmiDC.getIISData(hostname, username, password, websiteQuery, new Vector(), "wmiget.vbs");
            if (websitesData != null && !websitesData.isEmpty()) {
                AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::fetchIISWebistesData::host=" + hostname + "::username=" + username + "::Query=" + websiteQuery + "::Script outout=" + websitesData);
                if (websitesData.containsKey("ErrorMsg")) {
                    setIISError(String.valueOf(websitesData.get("ErrorMsg")), false);
                } else { //Scenario if having the permission
                    toReturn.append("<--table IIS-Website starts-->\n");
                    toReturn.append("WEBSITENAME|CURRENTCONNECTIONS|MAXIMUMCONNECTIONS|BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|FILES|CURRENTANONYMOUSUSERS|ANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|NONANONYMOUSUSERS|custom_row_availability|custom_row_message\n");
                    try {
                        for (Object websiteDetails : websitesData.keySet()) {
                            try {
                                String websiteName = websiteDetails.toString();
                                Properties siteProps = (Properties) websitesData.get(websiteName);
                                if (siteProps != null) {
                                    int uptime = wmiDC.isNumber(siteProps.getProperty("ServiceUptime")) && Integer.parseInt(siteProps.getProperty("ServiceUptime")) > 0 ? 1 : 0;
                                    toReturn.append(websiteName).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentConnections"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("MaximumConnections"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesSentPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesReceivedPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesTotalPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesSentPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesReceivedPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentAnonymousUsers"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("AnonymousUsersPersec"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentNonAnonymousUsers"))).
                                            append("\t|").append(checkAndAppendValue(siteProps.getProperty("NonAnonymousUsersPersec"))).
                                            append("\t|").append(uptime).append("\t|");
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
                setErrorMessages(FormatUtil.getString("am.iis.server.websites.emptyscriptoutput"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISWebistesData::website data::" + toReturn.toString());
        return toReturn.toString();
    }

    /**
     * This method will be called to return the Application Pool data for the IIS Server
     *
     * @return String
     */
    public String fetchIISApplicationPoolData(String hostname, String username, String password) {
        StringBuilder toReturn = new StringBuilder();
        try {
            WMIUtil wmiUtil = new WMIUtil();
            String appPoolsData = wmiUtil.execute(hostname, username, password, "iisAppPoolList.vbs", new Vector(), 300);
            String namespaceErr = wmiUtil.errorMessage;
            if (namespaceErr != null && namespaceErr.contains("Invalid namespace")) {
                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                return toReturn.toString();
            }
            if (appPoolsData != null && !appPoolsData.isEmpty()) {
                AMLog.info("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::host=" + hostname + "::username=" + username + "::iisAppPoolList.vbs outout=" + appPoolsData);
                int startIndex = appPoolsData.indexOf("The final output starts here :");
                int endIndex = appPoolsData.indexOf("The final output Ends here :");
                if (endIndex != -1) {
                    String appsPoolData = appPoolsData.substring(startIndex + 31, endIndex);
                    appsPoolData = appsPoolData.replaceAll("[\u0000-\u001F]", "");     //No I18N
                    int errorIndex = appPoolsData.indexOf("Error: ");
                    try {
                        if (errorIndex > -1) {
                            String errorMessage = appPoolsData.substring(errorIndex + 7);
                            errorMessage = errorMessage.replaceAll("[\n]", "");
                            if (errorMessage != null && errorMessage.toLowerCase().contains("invalid namespace")) {     //No I18N
                                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                            }
                        }
                        if (!"".equals(appsPoolData)) {
                            JSONArray appPoolArray = new JSONArray(appsPoolData);
                            Hashtable queueData = null;
                            String queueLengthQuery = "select CurrentQueueSize from Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues";
                            WMIDataCollector wmiDC = new WMIDataCollector();
                            queueData = wmiDC.getIISData(hostname, username, password, queueLengthQuery, new Vector(), "wmiget.vbs");
                            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::Queue Length query results returned for Host::" + hostname + "::queueData::" + queueData + "::appPoolArray::" + appPoolArray);
                            toReturn.append("<--table IIS-ApplicationPool starts-->\n");
                            toReturn.append("APPLICATIONPOOLNAME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|custom_row_availability|custom_row_message\n");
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
                                            Hashtable<String, String> poolQueue = (Hashtable<String, String>) queueData.get(poolName);
                                            queueLength = Long.parseLong(poolQueue.get("CurrentQueueSize").toString());
                                        } catch (Exception exp) {
                                            AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::poolName=" + poolName + "::Exception while fetch Queue Length metric. Hostnam=" + hostname + ", user=" + username + ":: Error message=" + exp.getMessage());
                                        }
                                    }
                                    toReturn.append(poolName).append("\t|").append(cpuUsage).append("\t|").append(memUsage).append("\t|").append(processCnt).append("\t|").append(queueLength).append("\t|");
                                    if (state == 0 || state == 1) {
                                        toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{poolName})).append("\n");
                                    } else {
                                        toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{poolName})).append("\n");
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::Exception occured while iterating the Application Pool List::Error::" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            toReturn.append("<--table IIS-ApplicationPool ends-->\n");
                        } else {
                            setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                        }
                    } catch (Exception e) {
                        setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception", new String[]{e.getMessage()}), false);
                        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::Exception occured when getting the Application Pool List::Error::" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::No data obtained when getting the Application Pool List:The output of the command is :" + appPoolsData);
                }
                if (appPoolsData.contains("Error Values :")) {
                    AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::DEBUG ERRORS IN IIS APP POOL SCRIPT::" + appPoolsData.substring(appPoolsData.indexOf("Error Values :")));
                }
            } else {
                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
            }
        } catch (Exception e) {
            setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception", new String[]{e.getMessage()}), false);
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    public Hashtable<String, String> setPropertiesForUrlConnection(String target, int portNo, String userName, String password, int tout, boolean sslEnabled, String resId) throws MalformedURLException {
        String protocol = "http" + (sslEnabled == true ? "s" : "");   //No I18N
        Hashtable<String, String> config = new Hashtable<String, String>();
        urlSting = String.format("%s://%s:%d", protocol, Util.getLiteralAddress(target), portNo);    //No I18N
        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        String fqdnHostName = target;
        try {
            fqdnHostName = InetAddress.getByName(target).getCanonicalHostName();
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Exception when resolving host=" + target + "::port=" + portNo + "::sslEnabled=" + sslEnabled + "::urlStr=" + urlSting + "::isProxyRequired=" + isProxyRequired + "::getCanonicalHostName=" + fqdnHostName + "::Exception=" + e.getMessage());
        }
        AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::isProxyRequired=" + isProxyRequired + "::Host=" + target + "::port=" + portNo + "::sslEnabled=" + sslEnabled + "::urlStr=" + urlSting + "::getCanonicalHostName=" + fqdnHostName); //No I18N
        if (isProxyRequired && !HTTPConnection.matchNonProxy(target.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
            config.put("isProxyRequired", String.valueOf(Boolean.TRUE)); //No I18N
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            String proxyHost = ((proxyprop.getProperty("host") != null) ? proxyprop.getProperty("host") : "");
            String proxyPort = ((proxyprop.getProperty("port") != null) ? proxyprop.getProperty("port") : "");
            String proxyUsername = ((proxyprop.getProperty("username") != null) ? proxyprop.getProperty("username") : "");
            config.put("proxyHost", proxyHost); //No I18N
            config.put("proxyPort", proxyPort); //No I18N
            config.put("proxyUsername", proxyUsername); //No I18N
            config.put("proxyPassword", ((proxyprop.getProperty("password") != null) ? proxyprop.getProperty("password") : "")); //No I18N
            AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Proxy configured for Host=" + target + "::Proxy host=" + proxyHost + "::proxyPort=" + proxyPort + "::proxyUsername=" + proxyUsername); //No I18N
        } else {
            config.put("isProxyRequired", String.valueOf(Boolean.FALSE)); //No I18N
        }
        config.put("a", urlSting);
        config.put("mt", "URL");
        config.put("mid", resId != null ? resId : "10000");
        config.put("m", "G");
        config.put("t", String.valueOf(tout));
        String ua = System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
        if (System.getProperty("USER_AGENT") != null && !(System.getProperty("USER_AGENT").equals("AppManager RPT-HTTPClient/0.3-3E"))) {
            ua = System.getProperty("USER_AGENT");
        }
        config.put("ua", ua);
        config.put("sendHeaders", String.valueOf(Boolean.TRUE));
        config.put("enabledns", String.valueOf(Boolean.FALSE));
        config.put("sotimeout", String.valueOf(tout));
        config.put("storeHtmlResp", String.valueOf(Boolean.FALSE));
        config.put("userroles", "ENTUSER");
        if (userName != null && userName.indexOf("\\") != -1) {
            String[] userdomainName = userName.split("\\\\");
            String domain = userdomainName[0];
            userName = userdomainName[1];
            config.put("ntlmdomain", domain);
        }
        if (userName != null && !"null".equalsIgnoreCase(userName) && !"".equals(userName)) {
            config.put("un", userName); //No I18N
            config.put("ps", password); //No I18N
        }
        if (AMLog.getLogLevel() == 4) {
            config.put("log", "1");
        } else {
            config.put("log", "0");
        }
        return config;
    }

    private boolean checkAndValidateInputArguments(Properties props, String inputArgument) {
        boolean result = Boolean.parseBoolean(props.getProperty(inputArgument, "false"));
        props.setProperty(inputArgument, result ? "True" : "False"); //No I18N
        return result;
    }

    /**
     * This method will validate all the input arguments needed from the user to proceed for checking authentication
     *
     * @return boolean
     */
    private boolean validateArgs(String target, String port, String userName, String password) {
        boolean argsValidated = false;
        try {
            if (StringUtils.isBlank(target) || StringUtils.isBlank(port)) {
                iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.host.errmsg");
                return false;
            }
            String osType = System.getProperty("os.name").toLowerCase();
            is_Windows = osType.contains("win");
            if (is_Windows) {
                if((StringUtils.isBlank(userName) && StringUtils.isBlank(password)) || ("guest".equalsIgnoreCase(userName) && "guest".equalsIgnoreCase(password))) {
                    isWMICredentialCheckRequired = false;
                    argsValidated = true;
                } else if(!StringUtils.isBlank(userName) && !StringUtils.isBlank(password)) {
                    argsValidated = true;
                } else {
                    iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.cred.errmsg");
                }
            } else {
                argsValidated = true;
                isWMICredentialCheckRequired = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return argsValidated;
    }

    private void setErrorMessages(String errorMessage, boolean isCheckAuth) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            if (isCheckAuth) {
                iisCheckAuthErrMsg = errorMessage;
            } else if (!monitorErrorMessage.contains(errorMessage.trim())) {
                if (monitorErrorMessage != null && !monitorErrorMessage.isEmpty()) {
                    monitorErrorMessage += "<br>" + errorMessage;
                } else {
                    monitorErrorMessage = errorMessage;
                }
            }
        }
    }

    private void setIISError(String errorMsg, boolean isCheckAuth) {
        if (!StringUtils.isBlank(errorMsg)) {
            if (errorMsg.indexOf("The RPC server is unavailable") != -1) {
                setErrorMessages(FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"), isCheckAuth);
            } else if (errorMsg.indexOf("Access is denied") != -1) {
                setErrorMessages(FormatUtil.getString("am.webclient.hyperv.accessdenied.text"), isCheckAuth);
            } else {
                setErrorMessages(errorMsg, isCheckAuth);
            }
        }
    }

    /**
     * This method will return "" for a null value or else the value itself
     *
     * @return String
     */
    private String checkAndAppendValue(String value) {
        return value == null ? "" : value;
    }
}
