package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IIS server & application pool data collection
 * 1. fetch iis websites data using wmi
 * 2. fetch iis application pool using wmi and vbscript
 * 3. fetch iis website data using winrm
 * 4. fetch iis application pool data with winrm
 * 5. Handles checkauthentication, discovery, data collection cases
 */
public class IISServerDataCollector implements CustomDCInf, DiscoveryInterface 
{
    private long resourceID = -1l;
    private int timeout = 30;
    private String urlSting = "";
    private String iisCheckAuthErrMsg = "";
    private String monitorErrorMessage = "";
    //false when no credentials are given or the server is not Windows, so WMI checks and data collection are skipped
    private boolean isWMICredentialCheckRequired = true;
    private boolean is_Windows = true;
    //winrm properties
    boolean isWinrm = false;
    private String protocol = "https";
    private String winrmPort = "5986";
    //flags set when a winrm query fails, so the affected metrics are reported as N.D
    private boolean processError = false;
    private boolean queueLengthError = false;
    private boolean retryWithoutProxy = false;
    private boolean retryWithDifferentPortProtocol = false;
    private boolean wmiCheckFailed = false;
    private boolean dcRetry = false;

    @Override
    public Properties discover(Properties config) {
        Properties toreturn = new Properties();
        int responseCode = -1;
        String responseTime = "-1";
        String message = "am.datacollection.failure";
        String script_availability = "1";
        String availability = "0";
        String checkSSL = "True";
        try {
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
            int timeout = Integer.parseInt(config.getProperty("timeout", "5"));
            urlUtil.setConnectionTimeout(timeout);
            long responseCollectionStartTime = System.currentTimeMillis();
            HashMap<String, Object> response = urlUtil.getData(config.getProperty("host"), Integer.parseInt(config.getProperty("port")));
            if (response != null && !response.isEmpty()) {
                responseCode = Integer.parseInt((String) response.get("responsecode"));
                if (responseCode == 200 || responseCode == 401) {
                    AMLog.debug("IISServerDataCollector::discover::IIS Response: " + response);
                    String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
                    if(responseHeader != null && (responseHeader.indexOf("IIS") !=-1 && responseHeader.indexOf("Apache") ==-1)) {
                    message = "am.virtualization.datacollection.successfulmsg";
                    script_availability = "0";
                    availability = "1";
                    checkSSL = "False";
                    }
                }
            }
            if("True".equals(checkSSL)){
            response = urlUtil.getData(config.getProperty("host"), Integer.parseInt(config.getProperty("port")), true);
            if (response != null && !response.isEmpty()) {
                responseCode = Integer.parseInt((String) response.get("responsecode"));
                if (responseCode == 200 || responseCode == 401) {
                    AMLog.debug("IISServerDataCollector::discover::IIS Response: SSL Enabled : " + response);
                    String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
                    if(responseHeader != null && (responseHeader.indexOf("IIS") !=-1 && responseHeader.indexOf("Apache") ==-1)) {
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
        toreturn.setProperty("script_responsetime", responseTime);
        toreturn.setProperty("script_availability", script_availability);
        toreturn.setProperty("availability", availability);
        toreturn.setProperty("discovery", "true");
        toreturn.setProperty("dcstatus", "1");
        toreturn.setProperty("script_message", message);
        toreturn.setProperty("sslenabled", checkSSL);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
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
            //winrm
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

            boolean resolveDNS = !checkAndValidateInputArguments(props, "resolveDNS");
            boolean responseHeaderCheck = checkAndValidateInputArguments(props, "responseHeaderCheck");
            boolean isSSLEnabled = checkAndValidateInputArguments(props, "sslenabled");
            boolean urlRetry = checkAndValidateInputArguments(props, "urlRetry");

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
                        AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::CheckAuth::Problem in getting ip address for the host " + target);
                        e.printStackTrace();
                    }
                }
                int portNumber = Integer.parseInt(port);
                timeout = Constants.socketTimeOut * 2;
                Hashtable<String, String> config = setPropertiesForUrlConnection(target, portNumber,userName, password, timeout, isSSLEnabled,resourceId,false);
                URLDataCollector urldc = new URLDataCollector();
                long responseEndTime;
                long responseCollectionStartTime = System.currentTimeMillis();
                HashMap<String, Object> hm = urldc.startDatacollection(config);
                AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::checkAuth::Initialized::IIS URL response::" + hm);
                if (hm != null && !hm.isEmpty()) {
                    responseEndTime = System.currentTimeMillis();
                    //Response code check will be done always, header validation is optional
                    try {
                        discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, target, resourceId);
                        responseTime = (String) hm.get("responsetime");
                        //discoveredOrNot will be passed only when responseheaderCheck passes
                        if (!discoveredOrNot) {
                            //Primary Retry switch method
                            if (retryWithoutProxy || (dcRetry && urlRetry)) {
                                AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::checkAuth::Retry Initialized::Reason::" + (dcRetry ? "Data Collection Retry" : "Monitor addition with Proxy Retry"));
                                config = setPropertiesForUrlConnection(target, portNumber,userName, password, timeout, isSSLEnabled,resourceId,retryWithoutProxy);
                                responseCollectionStartTime = System.currentTimeMillis();
                                hm = urldc.startDatacollection(config);
                                responseEndTime = System.currentTimeMillis();
                                if(hm != null && !hm.isEmpty()){
                                    discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, target, resourceId);
                                    responseTime = (String) hm.get("responsetime"); 
                                    //Send this msg only if retrying without proxy succeeded
                                    if (discoveredOrNot && retryWithoutProxy) {
                                        discoveredOrNot = false;
                                        iisCheckAuthErrMsg = iisCheckAuthErrMsg + "<br>" + FormatUtil.getString("am.iis.server.checkauth.url.bypassproxy.success.errmsg");
                                    }
                                }
                            }
                            //Secondary Retry switch method, retries with the other default port/protocol
                            if(retryWithDifferentPortProtocol && (portNumber == 80 || portNumber == 443)){
                                if(portNumber == 80 && isSSLEnabled){
                                    portNumber = 443;
                                }else if(portNumber == 443 && isSSLEnabled == false) {
                                    isSSLEnabled = true;
                                }else if(portNumber == 443){
                                    portNumber = 80;
                                    isSSLEnabled = false;
                                }else {
                                    portNumber = 443;
                                    isSSLEnabled = true;
                                }
                                config = setPropertiesForUrlConnection(target, portNumber,userName, password, timeout, isSSLEnabled, resourceId, false);
                                hm = urldc.startDatacollection(config);
                                if(hm != null && !hm.isEmpty()){
                                    discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, target, resourceId);
                                    if(discoveredOrNot){
                                        discoveredOrNot = false;
                                        iisCheckAuthErrMsg = iisCheckAuthErrMsg + "<br>" + FormatUtil.getString("am.iis.server.checkauth.url.portchange."+portNumber+".success.errmsg");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        discoveredOrNot = false;
                        iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.url.response.errmsg", new String[]{urlSting});
                        e.printStackTrace();
                    }
                    if (discoveredOrNot && ("".equals(responseTime) || "-1".equals(responseTime))) {
                        responseTime = String.valueOf(responseEndTime - responseCollectionStartTime);
                    }
                    //WMI check - only when a resource id is present
                    if ((!isWinrm || !DBUtil.getGlobalConfigValueasBoolean("am.winrm.stop.loading.dll")) && resourceId != null && discoveredOrNot && isWMICredentialCheckRequired) {
                        if (!checkWMIStatus(target, userName, password,true)) {
                            wmiCheckFailed = true;
                            discoveredOrNot = false;
                        }
                    }
                } else {
                    discoveredOrNot = false;
                    iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.url.emptyresponse.errmsg", new String[]{urlSting});
                }
            } else {
                discoveredOrNot = false;
            }
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::checkAuth::Completed::discoveredOrNot::" + discoveredOrNot);
        } catch (MalformedURLException me) {
            discoveredOrNot = false;
            iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.checkauth.malformed.errmsg", new String[]{urlSting});
            me.printStackTrace();
        } catch (Exception e) {
            discoveredOrNot = false;
            e.printStackTrace();
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::checkAuth::::ResourceID::"+resourceID+"::discoveredOrNot::"+discoveredOrNot+"::Exception occurred::" + e.getMessage());
        }

        authProps.setProperty("responseTime", responseTime);
        authProps.setProperty("authentication", discoveredOrNot ? "passed" : "failed");
        authProps.setProperty("error", iisCheckAuthErrMsg);
        return authProps;
    }

    public boolean urlResponseCheck(HashMap<String, Object> hm, boolean responseHeaderCheck, String target, String resourceId) {
        boolean discoveredOrNot = false;
        int responseCode = -1;
        int errorCode = -1;
        try {
            responseCode = Integer.parseInt((String) hm.get("responsecode"));
            errorCode = Integer.parseInt((String) hm.get("error_code"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        String responseHeaders = (String) hm.get("responseHeaders");
        AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::checkAuth::Initialized::responseCode::" + responseCode + "::errorCode::" + errorCode + "::responseHeaders::" + responseHeaders);
        if (responseHeaders != null && !"".equals(responseHeaders)) {
            if (responseHeaderCheck) {
                int serverStartIndex = responseHeaders.indexOf("Server : ");
                int serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
                if (serverStartIndex != -1 && serverEndIndex != -1) {
                    String server = responseHeaders.substring(serverStartIndex + 9, serverEndIndex);
                    if (server != null && server.indexOf("IIS") != -1) {
                        discoveredOrNot = true;
                    } else {
                        discoveredOrNot = false;
                        iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.headercheck.failed.errmsg");
                    }
                }
            } else {
                discoveredOrNot = true;
            }
        } else {
            discoveredOrNot = false;
            int validErrorCode = errorCode > 0 ? errorCode : responseCode;
            String errorCodeMsg = (errorCode > 0 ? "eum.dc.errorcode." + errorCode : "" + responseCode);
            String clientErrorMsg = "";
            //url msg setting - start
            if (errorCode == 5301 || errorCode == 5306 || errorCode == 5314 || errorCode == 5402) {
                clientErrorMsg = FormatUtil.getString(errorCodeMsg, new String[]{target});
            } else if (validErrorCode == 613) {
                clientErrorMsg = FormatUtil.getString(errorCodeMsg + ".timeout", new String[]{String.valueOf(timeout)});
            } else {
                clientErrorMsg = FormatUtil.getString(errorCodeMsg);
            }
            if (!retryWithoutProxy && !retryWithDifferentPortProtocol) {
                iisCheckAuthErrMsg = " " + clientErrorMsg + " " + FormatUtil.getString("am.webclient.discovery.iis.servicenotrunning.text", new String[]{validErrorCode + ""});
            }
            if (resourceId == null) {
                //In case of Monitor add-option, either 1 retry at a time is possible.
                if (validErrorCode > 599 && DBUtil.getGlobalConfigValueasBoolean("useproxy") && !retryWithoutProxy) {
                    retryWithoutProxy = true;
                } else {
                    retryWithDifferentPortProtocol = true;
                }
            } else {
                dcRetry = true;
            }
        }
        return discoveredOrNot;
    }

    /**
     * Main method will fetch the list of IIS-WebSite and IIS-Application Pool details and construct the respective tables according to the data fetched
     *
     * @param props - properties containing the data required to perform the custom script monitoring.
     * @return String -  IIS-WebSite & IIS-Application Pool data will be returned on successful fetching of details
     */
    @Override
    public String callMain(Properties props) {
        StringBuffer toReturn = new StringBuffer();
        String availability = "0";
        String custom_dc_error_code = "error";
        String responsetime="";
        try {
            resourceID = Long.parseLong(props.getProperty("resourceid"));
            String hostname = props.getProperty("host");
            String userName = props.getProperty("username");
            String password = props.getProperty("password");
            Properties authProps = CheckAuthentication(props);
            if("passed".equalsIgnoreCase(authProps.getProperty("authentication"))){
                AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::callMain()::Check Authentication passed::Data Collection initiated::is_Windows="+is_Windows+"::isWMICredentialCheckRequired::"+isWMICredentialCheckRequired+"::Host="+hostname+"::Username="+userName);
                if (is_Windows) {
                    //winrm data collection
                    if (isWinrm && DBUtil.getGlobalConfigValueasBoolean("am.winrm.stop.loading.dll")) {
                        custom_dc_error_code = "information";
                        setErrorMessages(FormatUtil.getString("am.webclient.winrm.error.stopped.loading.dll"),false);;
                    } //WMI data collection
                    else if (isWMICredentialCheckRequired) {
                        toReturn.append(fetchIISWebistesData(hostname, userName, password));
                        if (isWinrm) {
                            toReturn.append(fetchIISApplicationPoolDataWinrm(hostname,userName,password));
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
            }else{
                setErrorMessages(authProps.getProperty("error"), false);
                if(!wmiCheckFailed){
                    availability = "1";
                }
            }
            responsetime = ("-1".equals(authProps.getProperty("responseTime")) ? "" : authProps.getProperty("responseTime"));
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::callMain::Exception during IIS data collection::responsetime::"+responsetime+"::Availability="+availability);
            e.printStackTrace();
        }
        
        //metrics addition based on the status of data collection and the errors
        toReturn.append("script_availability").append("=").append(availability).append("\n");
        if (!monitorErrorMessage.isEmpty()) {
            toReturn.append("custom_dc_error_message").append("=").append(monitorErrorMessage).append("\n");
            toReturn.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
            if ("1".equals(availability)) {
                toReturn.append("script_message").append("=").append(monitorErrorMessage).append("\n");
            }
            if(wmiCheckFailed){
                toReturn.append("script_health").append("=").append("1").append("\n");
                toReturn.append("script_health_message").append("=").append(monitorErrorMessage).append("\n");
            }
        }
        toReturn.append("script_responsetime").append("=").append(responsetime).append("\n");
        return toReturn.toString();
    }

    /**
     * Checks whether the server answers a processor query using WMI (or WinRM when configured)
     *
     * @param hostname - hostname of the server
     * @param username - username to authenticate the server
     * @param password - password to authenticate the server
     * @param isCheckAuth - true to report errors as check authentication errors
     * @return boolean - true if the server conncted successfully. Else false.
     */
    private boolean checkWMIStatus(String hostname, String username, String password, boolean isCheckAuth) {
        boolean wmiStatus = false;
        try {
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            Map<String, Object> wmiOutput;
            if (isWinrm) {
                wmiOutput = new WinrmUtil().getDataFromDefaultNamespace(hostname, protocol, winrmPort, username, password, wmiquery);
            } else {
                wmiOutput = (Map<String, Object>) (Map) new WMIDataCollector().getData(hostname, username, password, wmiquery, new Vector(), "wmiget.vbs");
            }
            if (wmiOutput != null && !wmiOutput.isEmpty()) {
                if (wmiOutput.containsKey("ErrorMsg")) {
                    if (isWinrm) {
                        setIISError((String) wmiOutput.get("ErrorMsg") + " " + FormatUtil.getString("am.webclient.winrm.error.troubleshooting.link"),isCheckAuth);
                    } else {
                        setIISError((String) wmiOutput.get("ErrorMsg"), isCheckAuth);
                    }
                } else {
                    wmiStatus = true;
                }
            } else {
                setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata"), isCheckAuth);
            }
        } catch (Exception ex) {
            setErrorMessages(FormatUtil.getString("am.iis.server.checkauth.wmicheck.errmsg", new String[]{ex.getMessage()}), isCheckAuth);
            ex.printStackTrace();
        }
        return wmiStatus;
    }

    /**
     * Fetches IIS webistes data by querying Win32_PerfRawData_W3SVC_WebService using WMI or WinRM
     *
     * @param hostname      - hostname of the IIS Server
     * @param username      - username to authenticate the server
     * @param password      - password to authenticate the server
     * @returns String      - IIS webistes data table will be returned in proper format
     */
    public String fetchIISWebistesData(String hostname, String username, String password){
        StringBuilder toReturn = new StringBuilder();
        String websiteQuery = "select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec , FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime , MaximumConnections from Win32_PerfRawData_W3SVC_WebService";
        try{
            Hashtable websitesData = new Hashtable();
            WMIDataCollector wmiDC = new WMIDataCollector();
            if (isWinrm) {
                WinrmUtil winrmUtil = new WinrmUtil();
                HashMap<String, Object> winrmOutput = winrmUtil.getDataFromDefaultNamespace(hostname, protocol, winrmPort, username, password, websiteQuery);
                websitesData.putAll(winrmOutput);
            } else {
                websitesData = wmiDC.getIISData(hostname, username, password, websiteQuery, new Vector(), "wmiget.vbs");
            }
            if(websitesData != null && !websitesData.isEmpty()){
                AMLog.info("IISServerDataCollector::ResID="+resourceID+"::fetchIISWebistesData::host="+hostname+"::username="+username+"::Query="+websiteQuery+"::Script outout="+websitesData);
                if (websitesData.containsKey("ErrorMsg")) {
                    setIISError(FormatUtil.getString("am.iis.server.websites.exception", new String[]{String.valueOf(websitesData.get("ErrorMsg"))}), false);
                } else {
                    toReturn.append("<--table IIS-Website starts-->").append("\n");
                    toReturn.append("WEBSITENAME|CURRENTCONNECTIONS|MAXIMUMCONNECTIONS|BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|FILES|CURRENTANONYMOUSUSERS|ANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|NONANONYMOUSUSERS|custom_row_availability|custom_row_message").append("\n");
                    try {
                        Iterator<Object> websiteDetails = websitesData.keySet().iterator();
                        while (websiteDetails.hasNext()) {
                            try {
                                String websiteName = websiteDetails.next().toString();
                                Properties siteProps = (Properties) websitesData.get(websiteName);
                                if(siteProps != null){
                                    int uptime = wmiDC.isNumber(siteProps.getProperty("ServiceUptime")) && Integer.parseInt(siteProps.getProperty("ServiceUptime")) > 0 ? 1 : 0;
                                    toReturn.append(websiteName).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentConnections"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("MaximumConnections"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesSentPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesReceivedPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("BytesTotalPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesSentPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesReceivedPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("FilesPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentAnonymousUsers"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("AnonymousUsersPersec"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("CurrentNonAnonymousUsers"))).append("\t|").append(checkAndAppendValue(siteProps.getProperty("NonAnonymousUsersPersec"))).append("\t|").append(uptime).append("\t|");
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
                    toReturn.append("<--table IIS-Website ends-->").append("\n");
                }
            }else{
                setErrorMessages(FormatUtil.getString("am.iis.server.websites.emptyscriptoutput"), false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISWebistesData::website data::"+toReturn.toString());
        return toReturn.toString();
    }
    
    
    /**
     * Fetches Application Pool details by executing "iisAppPoolList.vbs",
     * CPU Usage,Work Process Count,Memory Usage of each application pool will get fetched
     * 
     * @param hostname      - hostname of the IIS Server
     * @param username      - username to authenticate the server
     * @param password      - password to authenticate the server
     * @returns String      - IIS Application Pool data will be returned in configuration format
     */
    public String fetchIISApplicationPoolData(String hostname, String username, String password)
    {
    	StringBuilder toReturn = new StringBuilder();
        try{
            WMIUtil wmiUtil = new WMIUtil();
            String appPoolsData = wmiUtil.execute(hostname, username, password, "iisAppPoolList.vbs", new Vector(), 300);
            String namespaceErr = wmiUtil.errorMessage;
            if (namespaceErr != null && namespaceErr.contains("Invalid namespace")) {
                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"),false);
                return toReturn.toString();
            }
            
            if(appPoolsData != null  && !appPoolsData.isEmpty()){
                AMLog.info("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolData::host="+hostname+"::username="+username+"::iisAppPoolList.vbs outout="+appPoolsData);
                int startIndex = appPoolsData.indexOf("The final output starts here :");
                int endIndex = appPoolsData.indexOf("The final output Ends here :");
                if(endIndex != -1){
                    String appsPoolData = appPoolsData.substring(startIndex+31, endIndex);
                    // json data will come as \n[{"Name":"SamplePool","State":1,"CpuUsage":0,"MemUsage":22.026569,"WorkerProcessCnt":1},{"Name":"DefaultAppPool","State":1,"CpuUsage":0.41,"MemUsage":98.527748,"WorkerProcessCnt":1}], removing first characters being json has \n.
                    // while converting it into json string we get some junk chars - \b, \u0002, since these are junk character, we no not store it.
                    appsPoolData = appsPoolData.replaceAll("[\\x00-\\x1F]", "");
                    int errorIndex = appPoolsData.indexOf("Error: ");
                    try {
                        if (errorIndex > -1) {
                            String errorMessage = appPoolsData.substring(errorIndex + 7);
                            errorMessage = errorMessage.replaceAll("[\n]", "");
                            if (errorMessage != null && errorMessage.toLowerCase().contains("invalid namespace")) {
                                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                            }
                        }
                        if (!"".equals(appsPoolData)) {
                            JSONArray appPoolArray = new JSONArray(appsPoolData);
                            Hashtable queueData = null;
                            String queueLengthQuery = "select CurrentQueueSize from Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues";
                            WMIDataCollector wmiDC = new WMIDataCollector();
                            queueData = wmiDC.getIISData(hostname, username, password, queueLengthQuery, new Vector(), "wmiget.vbs");
                            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolData::Queue Length query results returned for Host::"+hostname+"::queueData::"+queueData+"::appPoolArray::"+appPoolArray);
                             
                            toReturn.append("<--table IIS-ApplicationPool starts-->").append("\n");
                            toReturn.append("APPLICATIONPOOLNAME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|custom_row_availability|custom_row_message").append("\n");
                            for(int index=0;index<appPoolArray.length();index++)
                            {
                                String poolName = null;
                                double cpuUsage = -1, memUsage = -1;
                                long processCnt = -1, queueLength = -1;
                                int state = 0;
                                try 
                                {
                                    JSONObject poolDetail=appPoolArray.getJSONObject(index);
                                        poolName=poolDetail.getString("Name");
                                        state=poolDetail.getInt("State");
                                        cpuUsage=poolDetail.getDouble("CpuUsage");
                                        memUsage=poolDetail.getDouble("MemUsage");
                                        processCnt=poolDetail.getLong("WorkerProcessCnt");
                                        if (queueData != null && queueData.size() > 0 && queueData.get(poolName)!=null) {
                                            try {
                                                Hashtable<String,String> poolQueue = (Hashtable) queueData.get(poolName);
                                                queueLength = Long.parseLong(poolQueue.get("CurrentQueueSize").toString());
                                            } catch (Exception exp) {
                                                AMLog.debug("IISServerDataCollector::ResID=" + resourceID + "::fetchIISApplicationPoolData::poolName="+poolName+"::Exception while fetch Queue Length metric. Hostnam=" + hostname + ", user=" + username + ":: Error message=" + exp.getMessage());
                                            }
                                        }
                                        toReturn.append(poolName).append("\t|").append(cpuUsage).append("\t|").append(memUsage).append("\t|").append(processCnt).append("\t|").append(queueLength).append("\t|");
                                        if (state == 0 || state == 1 )
                                        {
                                            toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{poolName})).append("\n");
                                        }
                                        else
                                        {
                                            toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{poolName})).append("\n");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolData::Exception occured while iterating the Application Pool List::Error::"+e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            toReturn.append("<--table IIS-ApplicationPool ends-->").append("\n");
                        } else {
                            setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                        }
                    } catch (Exception e) {
                        setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception", new String[]{e.getMessage()}), false);
                        AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolData::Exception occured when getting the Application Pool List::Error::"+e.getMessage());
                        e.printStackTrace();
                    }
                }else{
                    setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                    AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolData::No data obtained when getting the Application Pool List:The output of the command is :" + appPoolsData);
                }
                if(appPoolsData.contains("Error Values :")){
                    AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::DEBUG ERRORS IN IIS APP POOL SCRIPT::"+appPoolsData.substring(appPoolsData.indexOf("Error Values :")));
                }
            }else{
                setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
            }
        }catch (Exception e){
            setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception", new String[]{e.getMessage()}), false);
            e.printStackTrace();
        }
        return toReturn.toString();
    }
    
    /**
     *This method sets various properties of HTTP Connection
     * 
     * @param target Initiate the url connection for this target
     * @param portNo Initiate the url connection for this port no
     * @param userName Initiate the url connection for this user name
     * @param password Initiate the url connection for this password
     * @param tout Initiate the url connection for this timeout seconds
     * @param sslEnabled Check whether ssl enabled for url connection
     * @param resId Resource id for generating log
     * @param forceNoProxy Force the URLDatacollector to make call without proxy settings. Helpful in retry without proxy configuration.
     * @return Hashtable 
     * @throws MalformedURLException 
     */
    public Hashtable<String, String> setPropertiesForUrlConnection(String target, int portNo, String userName, String password, int tout, boolean sslEnabled, String resId, boolean forceNoProxy) throws MalformedURLException {
        String protocol = "http" + (sslEnabled ? "s" : "");
        Hashtable<String, String> config = new Hashtable<>();
        urlSting = String.format("%s://%s:%d", protocol, Util.getLiteralAddress(target), portNo);
        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        //True when retrying without proxy after a proxy failure
        if (forceNoProxy) {
            isProxyRequired = false;
        }
        // HTTPConnection.matchNonProxy returns true when the host is in the 'No Proxy' list, so we need to avoid proxy
        String fqdnHostName = target;
        try {
            fqdnHostName = InetAddress.getByName(target).getCanonicalHostName();
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Exception when resolving host=" + target + "::port=" + portNo + "::sslEnabled=" + sslEnabled + "::urlStr=" + urlSting + "::isProxyRequired=" + isProxyRequired + "::getCanonicalHostName=" + fqdnHostName + "::Exception=" + e.getMessage());
        }
        AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::isProxyRequired=" + isProxyRequired + "::Host=" + target + "::port=" + portNo + "::sslEnabled=" + sslEnabled + "::urlStr=" + urlSting + "::getCanonicalHostName=" + fqdnHostName);
        if (isProxyRequired && !HTTPConnection.matchNonProxy(target.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
            config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            String proxyHost = proxyprop.getProperty("host") != null ? proxyprop.getProperty("host") : "";
            String proxyPort = proxyprop.getProperty("port") != null ? proxyprop.getProperty("port") : "";
            String proxyUsername = proxyprop.getProperty("username") != null ? proxyprop.getProperty("username") : "";
            config.put("proxyHost", proxyHost);
            config.put("proxyPort", proxyPort);
            config.put("proxyUsername", proxyUsername);
            config.put("proxyPassword", proxyprop.getProperty("password") != null ? proxyprop.getProperty("password") : "");
            AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Proxy configured for Host=" + target + "::Proxy host=" + proxyHost + "::proxyPort=" + proxyPort + "::proxyUsername=" + proxyUsername);
        } else {
            config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
        }
        config.put("a", urlSting);
        config.put("mt", "URL");
        config.put("mid", (resId != null ? resId : "10000"));
        config.put("m", "G");
        config.put("t", String.valueOf(tout));
        String ua = System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
        if (System.getProperty("USER_AGENT") != null && !System.getProperty("USER_AGENT").equals("AppManager RPT-HTTPClient/0.3-3E")) {
            ua = System.getProperty("USER_AGENT");
        }
        config.put("ua", ua);
        config.put("sendHeaders", String.valueOf(Boolean.TRUE));
        config.put("enabledns", String.valueOf(Boolean.FALSE));
        config.put("sotimeout", String.valueOf(tout));
        config.put("storeHtmlResp", String.valueOf(Boolean.FALSE));
        config.put("userroles", "ENTUSER");
        if(userName != null && userName.indexOf("\\") != -1){
            String [] userdomainName = userName.split("\\\\");
            String domain = userdomainName[0];
            userName = userdomainName[1];
            config.put("ntlmdomain", domain);
        }
        if (userName != null && !"null".equalsIgnoreCase(userName) && !"".equals(userName)) {
            config.put("un", userName);
            config.put("ps", password);
        }
        if (AMLog.getLogLevel() == 4) {
            config.put("log", "1");
        } else {
            config.put("log", "0");
        }
        return config;
    }

    /**
     * Converts the input argument values to boolean and returns the value update the same argument in property
     */
    private boolean checkAndValidateInputArguments(Properties props, String inputArgument) {
        boolean result = Boolean.parseBoolean(props.getProperty(inputArgument, "false"));
        props.setProperty(inputArgument, result ? "True" : "False");
        return result;
    }

    /**
     * Validates the arguments passed from the check authentication process dialog
     */
    private boolean validateArgs(String target, String port, String userName, String password) {
        boolean argsValidated = false;
        try {
            if (StringUtils.isBlank(target) || StringUtils.isBlank(port)) {
                iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.host.errmsg");
                return false;
            }
            //We need to check WMI Credentials only when server is Windows, for non-windows we don't need to authenticate
            String osType = System.getProperty("os.name").toLowerCase();
            is_Windows = osType.contains("win");
            if (is_Windows) {
                if ((StringUtils.isBlank(userName) && StringUtils.isBlank(password)) || ("guest".equalsIgnoreCase(userName) && "guest".equalsIgnoreCase(password))) {
                    isWMICredentialCheckRequired = false;
                    argsValidated = true;
                } else if ((!StringUtils.isBlank(userName) && !StringUtils.isBlank(password))) {
                    if (isWinrm && (winrmPort == null || winrmPort.isEmpty())) {
                        iisCheckAuthErrMsg = FormatUtil.getString("am.iis.server.inputarguments.winrm.port.errmsg");
                    } else {
                        argsValidated = true;
                    }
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
            } else {
                if (!monitorErrorMessage.contains(errorMessage.trim())) {
                    if (monitorErrorMessage != null && !monitorErrorMessage.isEmpty()) {
                        monitorErrorMessage = monitorErrorMessage + "<br>" + errorMessage;
                    } else {
                        monitorErrorMessage = errorMessage;
                    }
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
    
    private String checkAndAppendValue(String value){
        return value == null ? "" : value;
    }

    /**
     * Fetches the application pool details using Windows Remote Management Service(WinrmService).
     *
     * @param hostname The host of Windows Server to be contacted.
     * @param username Login to remote host.
     * @param password Password to remote host.
     * @returns String      - IIS Application Pool data will be returned in configuration format
     */
    public String fetchIISApplicationPoolDataWinrm(String hostname, String username, String password) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table IIS-ApplicationPool starts-->").append("\n");
        toReturn.append("APPLICATIONPOOLNAME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|custom_row_availability|custom_row_message").append("\n");
        try {
            Map<String, Object> appPoolDetails = getAppPoolDetails(hostname, username, password);
            if (appPoolDetails != null && !appPoolDetails.isEmpty()) {
                Map<String, Object> iisProcessList = getIISProcessList(hostname, username, password);
                ArrayList<String> processIds = new ArrayList<>();
                if (!iisProcessList.isEmpty()) {
                    processIds = new ArrayList<>(iisProcessList.keySet());
                }
                Map<String, HashMap<String, Double>> cpuMemoryOfProcess = getCpuMemoryOfProcess(hostname, username, password, processIds);
                Map<String, Object> appPoolQueueLength = getAppPoolQueueLength(hostname, username, password);
                for (String appPoolName : appPoolDetails.keySet()) {
                    int appPoolState = fetchAppPoolState(hostname, username, password, appPoolName);
                    ArrayList<String> processIdsToIterate = new ArrayList<>();
                    processIdsToIterate.addAll(processIds);
                    try {
                        double cpu = 0, memory = 0;
                        int processCount = 0;
                        String queueLength = "0";
                        for (String eachProcessID : processIdsToIterate) {
                            try {
                                Properties processDetails = (Properties) iisProcessList.get(eachProcessID);
                                String processCommandLine = processDetails.getProperty("CommandLine");
                                if (processCommandLine.contains("-ap \"" + appPoolName + "\"")) {
                                    processCount = processCount + 1;
                                    if (cpuMemoryOfProcess.containsKey(eachProcessID)) {
                                        HashMap<String, Double> processPerfDetails = cpuMemoryOfProcess.get(eachProcessID);
                                        cpu = cpu + (processPerfDetails.get("CPU"));
                                        memory = memory + (processPerfDetails.get("Memory"));
                                        processIds.remove(eachProcessID);
                                    }
                                }
                            } catch (Exception e) {
                                AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolDataWinrm::Exception occured when setting the Application Pool data in conf format::AppPool Name:"+appPoolName+"::Error::"+e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        if (queueLengthError) {
                            queueLength = "N.D";
                        } else if (appPoolQueueLength.containsKey(appPoolName)) {
                            Properties queueLengthDetails = (Properties) appPoolQueueLength.get(appPoolName);
                            queueLength = queueLengthDetails.getProperty("CurrentQueueSize", "0");
                        }
                        if (processError) {
                            toReturn.append(appPoolName).append("\t|").append("N.D").append("\t|").append("N.D").append("\t|").append("N.D").append("\t|").append(queueLength).append("\t|");
                        } else {
                            toReturn.append(appPoolName).append("\t|").append(cpu > 100 ? "100" : String.valueOf(cpu)).append("\t|").append(memory > 100 ? "100" : String.valueOf(memory)).append("\t|").append(processCount).append("\t|").append(queueLength).append("\t|");
                        }
                        if (appPoolState == 0 || appPoolState == 1 || appPoolState == -1) {
                            toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{appPoolName})).append("\n");
                        } else {
                            toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{appPoolName})).append("\n");
                        }
                    } catch (Exception e) {
                        AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolDataWinrm::Exception occured when setting the Application Pool data in conf format::AppPool Name:"+appPoolName+"::Error::"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolDataWinrm::Application Pool List is empty");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchIISApplicationPoolDataWinrm::Exception occured when getting the Application Pool List::Error::"+e.getMessage());
            e.printStackTrace();
        }
        toReturn.append("<--table IIS-ApplicationPool ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Fetches the Name of Application Pool under key 'Name' collected from the ApplicationPool class in root/WebAdministration.
     *
     * @param hostname The host of Windows Server to be contacted.
     * @param username Login to remote host.
     * @param password Password to remote host.
     */
    public Map<String, Object> getAppPoolDetails(String hostname, String username, String password) {
        Map<String, Object> winrmOutput = new HashMap<>();
        String appPoolQuery = "Select Name from ApplicationPool";
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getData(hostname, protocol, winrmPort, username, password, appPoolQuery,"root/WebAdministration","Name");
            if (winrmOutput.containsKey("ErrorMsg")) {
                setIISError(FormatUtil.getString("am.iis.server.wmi.apppools.exception", new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::getAppPoolDetails::Exception occured when getting the Application Pool List::Error::"+e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    /**
     * Returns the List of w3wp.exe and its corresponding CommandLine property value which
     * is "ApplicationPool name" collected from Win32_Process.
     *
     * @param hostname The host of Windows Server to be contacted.
     * @param username Login to remote host.
     * @param password Password to remote host.
     *
     * @return Map with ProcessID as key and value of that key is the Properties which has "CommandLine" as key and the ApplicationPool Name as the Value.
     */
    public Map<String, Object> getIISProcessList(String hostname, String username, String password) {
        Map<String, Object> winrmOutput = new HashMap<>();
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getProcessListForProcessName(hostname, protocol, winrmPort, username, password, "w3wp.exe", resourceID);
            if (winrmOutput.containsKey("ErrorMsg")) {
                processError = true;
                setIISError(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::getIISProcessList::Exception occured when getting the IIS Process List::Error::"+e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    /**
     * Returns queue length of application pool by calling the winrm query and returns CurrentQueueSize acqiured from
     * Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues object.
     *
     * @param hostname The host of Windows Server to be contacted.
     * @param username Login to remote host.
     * @param password Password to remote host.
     */
    public Map<String, Object> getAppPoolQueueLength(String hostname, String username, String password) {
        Map<String, Object> winrmOutput = new HashMap<>();
        String processListQuery = "select Name,CurrentQueueSize from Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues";
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput =  winrmUtil.getDataFromDefaultNamespace(hostname, protocol, winrmPort, username, password, processListQuery);
            if (winrmOutput.containsKey("ErrorMsg")) {
                queueLengthError = true;
                setIISError(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::getAppPoolQueueLength::Exception occured when getting the App Pool Queue Length::Error::"+e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    /**
     * Returns CPU and memory metrics for the processes.
     *
     * @param hostname The host of Windows Server to be contacted.
     * @param username Login to remote host.
     * @param password Password to remote host.
     * @param processIds List of Process IDs as string.
     */
    public Map<String, HashMap<String, Double>> getCpuMemoryOfProcess(String hostname, String username, String password, ArrayList<String> processIds) {
        Map<String, HashMap<String, Double>> toReturn = new HashMap<>();
        try {
            ArrayList<String> processPerfError = new ArrayList<>();
            ArrayList<String> totalMemoryError = new ArrayList<>();
            WinrmUtil winrmUtil = new WinrmUtil();
            toReturn = winrmUtil.getCpuMemoryOfProcess(hostname, protocol, winrmPort, username, password, processIds, processPerfError, totalMemoryError);
            if (processPerfError.size() > 0) {
                processError = true;
                setIISError(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{processPerfError.get(0)}), false);
            }
            if (totalMemoryError.size() > 0) {
                setIISError(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{totalMemoryError.get(0)}), false);
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::getCpuMemoryOfProcess::Exception occured when getting the CPU and Memory of Process::Error::"+e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Fetches the state of Application Pool using ProcessBuilder class by running winrm.cmd.
     *
     * @param hostname The host of Windows Server to be contacted.
     * @param username Login to remote host.
     * @param password Password to remote host.
     * @param appPoolName Application Pool Name
     */
    public int fetchAppPoolState(String hostname, String username, String password, String appPoolName) {
        int appPoolState = -1;
        try {
            ArrayList<String> scriptArgs = new ArrayList<>();
            scriptArgs.add("invoke");
            scriptArgs.add("GetState");
            scriptArgs.add("http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/ApplicationPool?Name=" + appPoolName);
            scriptArgs.add("-r:" + protocol + "://" + WMIUtil.removeTrailingQuotes(hostname) + ":" + winrmPort);
            scriptArgs.add("-u:" + WMIUtil.removeTrailingQuotes(username));
            scriptArgs.add("-p:%" + WMIUtil.removeTrailingQuotes(hostname) + "##" + WMIUtil.removeTrailingQuotes(username) + "%");
            // Skip the CA check so that servers with untrusted certificates can still be reached.
            scriptArgs.add("-SkipCAcheck");
            HashMap<String, String> passwordArgs = new HashMap<>();
            passwordArgs.put(WMIUtil.removeTrailingQuotes(hostname) + "##" + WMIUtil.removeTrailingQuotes(username), WMIUtil.removeTrailingQuotes(password));
            ProcessBuilderUtil pbUtil = new ProcessBuilderUtil("winrm.cmd", scriptArgs, passwordArgs, 60);
            pbUtil.setAddWindowsPath(true);
            pbUtil.setDoNotUseRuntime(true);
            pbUtil.setPrintFullOutput(AMLog.getLogLevel() == 4);
            pbUtil.setResourceID(String.valueOf(resourceID));
            if (pbUtil.runProcess()) {
                StringBuffer pbOutput = pbUtil.getOutputBuff();
                if (pbOutput != null && pbOutput.indexOf("ReturnValue") > 0) {
                    String state = pbOutput.substring(pbOutput.indexOf("=") + 1, pbOutput.indexOf("=") + 3).trim();
                    appPoolState = Integer.parseInt(state);
                }
                AMLog.info("IISServerDataCollector::ResID="+resourceID+"::fetchAppPoolState::App Pool name:" + appPoolName + "::Full Output::" + pbOutput);
            } else {
                setIISError(FormatUtil.getString("am.iis.server.wmi.apppools.state.error", new String[]{pbUtil.getErrorMsg()}), false);
                AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchAppPoolState::App Pool name:" + appPoolName + "::Unable to fetch the State::Error::" + pbUtil.getErrorMsg());
            }
        } catch (Exception e) {
            AMLog.debug("IISServerDataCollector::ResID="+resourceID+"::fetchAppPoolState::Exception occured when fetching the App Pool State::Error::"+e.getMessage());
            e.printStackTrace();
        }
        return appPoolState;
    }
}
