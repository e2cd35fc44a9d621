/*
 * Collects SharePoint Online monitoring data for one resource and returns it as newline-separated
 * text made of key=value lines and marked tables. callMain first runs an authentication check,
 * then appends service-health output and endpoint response times. When the site component is
 * enabled, it also adds site statistics, either from a PowerShell script or from a Graph usage
 * report parsed as CSV by getSiteDetailsViaGraphAPI. Error messages from each stage gather in the
 * errorMsg field and become custom_dc_error lines and a script_availability flag at the end of
 * callMain.
 */
package com.me.apm.office365.sharepointonline.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class SharepointOnlineDataCollector implements CustomDCInf, DiscoveryInterface {
    Office365Util o365Util = null;
    /**
     * Messages gathered while callMain runs, joined with "<br>" so they can be shown as one block;
     * it is also handed to getOutputOrSetErrorFromResponse, and it can be replaced by a new joiner
     * when connectivity fails.
     */
    StringJoiner errorMsg = new StringJoiner("<br>");

    public SharepointOnlineDataCollector() {
        o365Util = Office365Util.getInstance();
    }

    /**
     * Discovery only checks the credentials: the result of CheckAuthentication is returned as it
     * is.
     */
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        return o365Util.authCheck(props, "SharepointOnline");
    }

    /**
     * Builds the full collection output; every path through it ends with a script_availability
     * line. Timeout is parsed before the try block, so a missing or non-numeric value throws out
     * of this method instead of becoming an error message.
     */
    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        String resId = props.getProperty("resourceid");
        String scriptAvailability = "0";
        boolean affectMonitorError = false;
        int timeout = Integer.parseInt(props.getProperty("Timeout"));
        boolean usePowerShell = Boolean.valueOf(props.getProperty("IsPowerShellEnabled", "False"));
        String tenantName = props.getProperty("Office365TenantName");
        String username = props.getProperty("Office365Useremail");
        String password = props.getProperty("Office365Password");
        // Tenant and credentials are copied under HostName, UserName and Password on the same
        // props later given to the auth check and the PowerShell runner; Properties rejects null
        // values, so a missing entry throws here, outside the try.
        props.setProperty("HostName", tenantName);
        props.setProperty("UserName", username);
        props.setProperty("Password", password);
        List<String> accessDeniedList = new ArrayList<>();
        HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
        try {
            Properties checkAuth = o365Util.authCheck(props,"SharepointOnline");
            // Authentication counts as passed only when the returned flag equals the localized
            // "passed" string.
            if (FormatUtil.getString("passed").equals(checkAuth.getProperty("authentication"))) {
                Properties apiProps = new Properties();
                proxyChecks.put("graph.microsoft.com", ProxyUtil.proxyCheck("graph.microsoft.com")); //Okay to proceed with GraphAPI
                // resourceid is parsed as a long here, so a non-numeric id ends up in the catch
                // below as the ExceptionInDC message.
                boolean collectSiteStats = CloudUtility.isDcComponentEnabled(props, "SHAREPOINTSITES", Long.parseLong(resId), "SharepointOnline");

                apiProps.put("toCheckResponseIfError",true);
                apiProps.put("RequestHeaders",props.get("RequestHeaders"));

                String apiString = "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'SharePoint'";
                HashMap<String,String> serviceHealthData = o365Util.getServiceHealthData(props, "Sharepoint Online", resId, apiString, proxyChecks, apiProps);
                if (StringUtils.isNotBlank(serviceHealthData.get("output"))) {
                    output.append(serviceHealthData.get("output"));
                }
                String serviceHealthError = serviceHealthData.get("errorMsg");
                if (StringUtils.isNotBlank(serviceHealthError)) {
                    errorMsg.add(serviceHealthError);
                }
                output.append(o365Util.getResponseTimeForEndpoints("SharepointOnline",Office365Constants.sharepointOnlineEndpoints));

                if(collectSiteStats){ // Fetching site details for site status, storage details
                    // The site limit defaults to 100 and is capped at 5000: a blank setting gives
                    // 100, "8000" gives 5000, and a value that fails to parse leaves 100 because
                    // the assignment never happens.
                    int sitesLimit = 100;
                    try{
                        String sitesListString = DBUtil.getGlobalConfigValue("am.ms365.spo.sites.limit");
                        sitesLimit = Integer.parseInt(StringUtils.isBlank(sitesListString)?String.valueOf(100):sitesListString);
                        sitesLimit = sitesLimit>5000?5000:sitesLimit;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // PowerShell is used only when it is enabled and tenant, user and password are
                    // all non-blank; otherwise the Graph report path below runs.
                    if(usePowerShell && StringUtils.isNoneBlank(tenantName,username,password)){
                        String spOutput = PowershellUtil.getPSOutputWithPb(props,"SharepointOnlineMetrics.ps1", false, String.valueOf(sitesLimit), true, "", timeout);
                        AMLog.info("SharepointOnline::callMain()::resourceid::" + resId + " Office 365 tenant :: " + tenantName + " :: " + "SharepointOnlineMetrics.ps1" + " script output :: " + spOutput);
                        if (spOutput != null && !spOutput.trim().equals("")) {
                            // Text between the two markers becomes an error message and the output
                            // is cut before the start marker, e.g.
                            // "a=1\n<--ErrorStarts-->bad<--ErrorEnds-->" gives the message "bad"
                            // and the output "a=1\n". If the end marker is absent, substring
                            // throws and the outer catch handles it.
                            if (spOutput.indexOf("<--ErrorStarts-->") != -1) {
                                errorMsg.add(spOutput.substring(spOutput.indexOf("<--ErrorStarts-->") + "<--ErrorStarts-->".length(), spOutput.indexOf("<--ErrorEnds-->")));
                                affectMonitorError = true;
                                spOutput = spOutput.substring(0, spOutput.indexOf("<--ErrorStarts-->"));
                                // When either connection-failure text appears anywhere in the
                                // gathered messages, all earlier messages, including
                                // service-health ones, are dropped and replaced by one
                                // no-connectivity message.
                                if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.spo.connectionfailed")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0){ //Unable to connect to Microsoft Services
                                     errorMsg = new StringJoiner("<br>");
                                     errorMsg.add(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));   
                                }
                            }
                            if(StringUtils.isNotBlank(spOutput)){
                                output.append(spOutput).append("\n");
                            }
                        } else {
                            // A null or blank script result counts as a monitor-affecting error.
                            affectMonitorError = true;
                            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.NoOutputForScript"));
                        }
                    }else{ //used GraphAPI
                        // errorMsg and accessDeniedList are passed along with the raw site table;
                        // accessDeniedList is checked after the try for Reports.Read.All.
                        String sharePointSiteDetails = o365Util.getOutputOrSetErrorFromResponse(getSiteDetailsViaGraphAPI(apiProps,proxyChecks,resId,sitesLimit), apiProps, "getSiteDetailsViaGraphAPI", resId, errorMsg, accessDeniedList);
                        if(StringUtils.isNotBlank(sharePointSiteDetails)){
                            output.append(sharePointSiteDetails);
                        }
                    }
                }
            } else {
                // A failed authentication sets availability to "1", which later adds a
                // script_message line holding the gathered messages.
                scriptAvailability = "1";
                if(StringUtils.isNotBlank(checkAuth.getProperty("error"))){
                    errorMsg.add(checkAuth.getProperty("error"));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
            AMLog.debug("SharepointOnline::callMain()::Exception occured for resourceid :: " + resId + " Office 365 tenant :: " + tenantName + " :: " + e.getMessage());
        }
        // A denied Reports.Read.All permission adds a message naming the site-details table and
        // marks the error as affecting the monitor.
        if(accessDeniedList.contains("Reports.Read.All")) {
            affectMonitorError = true;
            errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Reports.Read.All", FormatUtil.getString("am.webclient.office365.table.spsites.details")}));
        }
        // Invalid-argument or access-denied service-health messages also mark the error as
        // affecting the monitor, even if no earlier step did.
        if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) >= 0) {
            affectMonitorError = true;
        }
        // With any message present, the error code is 1 with the message text when
        // affectMonitorError is set, and 5 with no text otherwise; either way the error code and
        // message lines follow, with the KB text appended to the message.
        if (errorMsg != null && errorMsg.length() > 0) {
            if (affectMonitorError) {
                output.append(CloudUtility.getMonitorErrorMessage(1, errorMsg.toString())).append("\n");
            } else {
                output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
            }
            output.append("custom_dc_" + "error_code" + "=" + "error").append("\n");
            output.append("custom_dc_" + "error_message" + "=" + errorMsg + FormatUtil.getString("am.webclient.office365.kb")).append("\n");
        }
        if (scriptAvailability.equals("1")) {
            output.append("script_message" + "=" + errorMsg.toString()).append("\n");
        }
        output.append("script_availability" + "=" + scriptAvailability).append("\n");
        return output.toString();
    }
    
    /**
     * Produces the SharepointOnlineSites table from the seven-day site usage report, plus an empty
     * SharepointOnlineApps table. Both tables' markers are written even when the request, parsing
     * or row building fails, because those failures are only logged, so the caller always receives
     * a well-formed but possibly empty table.
     */
    private String getSiteDetailsViaGraphAPI(Properties apiProps,HashMap<String,Properties> proxyChecks, String resId, int sitesLimit) {
        StringBuilder toReturn = new StringBuilder(); 
        toReturn.append("<--table SharepointOnlineSites starts-->").append("\n");
        toReturn.append("SiteURL|LastContentModifiedDate|Status|StorageUsed|StorageQuota|StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|LockState|TotalFileCount|ActiveFileCount|PageViewCount|VisitedPageCount").append("\n");
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        try{
            String response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointSiteUsageDetail(period='D7')", false, -1L, proxyChecks, null, false, apiProps);
            if(response != null){
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){
                    List<String> header = csvUtil.getHeaderList();
                    if(header != null){
                        // Column positions are found by report header name; a column missing from
                        // the report gives -1.
                        int siteURLIndex = header.indexOf("Site URL");
                        int lastModifiedIndex = header.indexOf("Last Activity Date");
                        int statusIndex = header.indexOf("Is Deleted");
                        int storageUsedIndex = header.indexOf("Storage Used (Byte)");
                        int storageQuotaIndex = header.indexOf("Storage Allocated (Byte)");
                        int totalFileIndex = header.indexOf("File Count");
                        int activeFileIndex = header.indexOf("Active File Count");
                        int pageViewIndex = header.indexOf("Page View Count");
                        int visitedPageIndex = header.indexOf("Visited Page Count");
                        // Sorts rows by storage used, largest first, with blank values placed
                        // before all numeric ones; for example "5", "", "9" are ordered "", "9",
                        // "5". A non-numeric value throws, and the outer catch logs it.
                        Comparator<String[]> comparator = new Comparator<String[]>() { //Sort by storage used
                        @Override
                            public int compare(String[] array1, String[] array2) {
                                String v1 = array1[storageUsedIndex];
                                String v2 = array2[storageUsedIndex];
                                if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2))
                                    return 0;

                                if (StringUtils.isBlank(v1))
                                    return -1;
                                if (StringUtils.isBlank(v2))
                                    return 1; 
                                return Long.valueOf(v2).compareTo(Long.valueOf(v1));
                            }
                        };
                        csvUtil.sortRecords(comparator);
                        // Formats each cell: a blank becomes "N.D", the deleted flag maps "false"
                        // (any case) to Active and any other value to Deleted, and byte counts
                        // become GB with at most two decimals, e.g. 1610612736 gives 1.5.
                        BiFunction<Integer,String,String> biFunction = (index, value) -> {
                            if (StringUtils.isBlank(value) ) {
                                value = "N.D";
                            } else if (index == statusIndex) {
                                if("false".equalsIgnoreCase(value)){
                                    return "Active";
                                }else{
                                    return "Deleted";    
                                }
                            } else if (index == storageQuotaIndex || index == storageUsedIndex) { //Convert from byte to GB
                                Double d = Double.parseDouble(value)/(1024.0 * 1024.0 * 1024.0); 
                                return new DecimalFormat("#.##").format(d);
                            }
                            return value;
                        };
                        // Supplies the eight values named in the trailing comment; only
                        // StorageFree is computed, as quota minus used in GB, e.g. quota
                        // 2147483648 and used 536870912 give 1.5. The rest are fixed N.D or "-"
                        // placeholders, and StorageFree is N.D too when either byte count is
                        // blank.
                        Function<String[], String> specialHandlingFunction = row -> {
                            if(StringUtils.isNotBlank(row[storageUsedIndex]) && StringUtils.isNotBlank(row[storageQuotaIndex])){
                                Double used = Double.parseDouble(row[storageUsedIndex])/(1024.0 * 1024.0 * 1024.0);
                                Double total = Double.parseDouble(row[storageQuotaIndex])/(1024.0 * 1024.0 * 1024.0);
                                return new DecimalFormat("#.##").format(total-used)+"|"+"N.D"+"|"+"N.D"+"|"+"N.D"+"|"+"N.D"+"|"+"-"+"|"+"-"+"|"+"N.D"; //StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|LockState   
                            }else{
                                return "N.D"+"|"+"N.D"+"|"+"N.D"+"|"+"N.D"+"|"+"N.D"+"|"+"-"+"|"+"-"+"|"+"N.D"; //StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|LockState   
                            }
                        };
                        csvUtil.setSpecialHandling(specialHandlingFunction);
                        // sitesLimit from callMain, the formatter and the column indexes go to the
                        // CSV helper, which builds the rows; the -1 marks a slot for which the
                        // report has no column.
                        String confOutput = csvUtil.getCONFFormattedRowsForTabularData(sitesLimit, biFunction, siteURLIndex, lastModifiedIndex, statusIndex, storageUsedIndex, storageQuotaIndex, -1, totalFileIndex, activeFileIndex, pageViewIndex, visitedPageIndex);
                        if(StringUtils.isNotBlank(confOutput)){
                            toReturn.append(confOutput).append("\n");
                        }
                    }else{
                        AMLog.debug("SharepointOnline::getSiteDetailsViaGraphAPI()::"+resId+"::Null value for CSV header for Site Details (getSharePointSiteUsageDetail(period='D7')).");
                    }
                }else{
                    AMLog.debug("SharepointOnline::getSiteDetailsViaGraphAPI()::"+resId+"::Unable to parse CSV for Site Details (getSharePointSiteUsageDetail(period='D7')).");
                }
            }else{
                AMLog.debug("SharepointOnline::getSiteDetailsViaGraphAPI()::"+resId+"::Null response for getSharePointSiteUsageDetail(period='D7') API.");
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("SharepointOnline::getSiteDetailsViaGraphAPI()::"+resId+"::Exception occurred while parsing site csv details::Message="+e.getMessage());
        }
        toReturn.append("<--table SharepointOnlineSites ends-->").append("\n");
        toReturn.append("<--table SharepointOnlineApps starts-->\nProductID | ApplicationName | Source | InstallErrors | RuntimeErrors | UpgradeErrors\n<--table SharepointOnlineApps ends-->\n");
        // The parser is closed only after both tables are written, both on success and after a
        // caught failure.
        csvUtil.closeCSVParser();
        return toReturn.toString();
    }
}
