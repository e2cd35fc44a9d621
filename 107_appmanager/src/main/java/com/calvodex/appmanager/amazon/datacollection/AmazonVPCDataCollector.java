/*
 * Collects configuration and tabular data for one Amazon VPC monitor by querying EC2 for subnets,
 * network interfaces and flow logs, then hands flow-log analysis to an Athena collector. The
 * constructor reads the monitor properties and builds the VPC helper. callMain then discovers
 * subnets and ENIs, writes counts and per-resource tables into the caller-supplied maps, and
 * checks the VPC's flow log. Discovery fills instance maps that later steps only read, so the
 * steps depend on running in that order. Athena collection runs only when the flow log targets S3,
 * uses the expected format and has objects under today's UTC date prefix.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonVPCConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonVPCUtil;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AmazonVPCDataCollector {

    private String region;
    private Long resourceId;
    private final Properties monitorProps;
    private final ErrorBuilder errorBuilder;
    /**
     * Caller-owned map that both supplies VPCID at construction and receives scalar metrics; it is
     * also passed on to the Athena collector.
     */
    private final Map<String, String> configMetrics;
    /**
     * Caller-owned table map; its entries are the same inner map objects as subnetTableMetrics and
     * eniTableMetrics, so later changes to those rows show up in the result.
     */
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private String monitorType;
    private String vpcId;
    private final List<String> subnetIds = new ArrayList<>();
    /**
     * ENI id to subnet id, holding only ENIs that had both ids; passed to the Athena collector.
     */
    private final Map<String, String> eniIdToSubnetId = new HashMap<>();
    /**
     * Number of discovered ENIs per subnet id, used to fill the ENIsInSubnet column.
     */
    private final Map<String, Long> subnetToEniCount = new HashMap<>();
    private final Map<String, Map<String, String>> subnetTableMetrics = new HashMap<>();
    private final Map<String, Map<String, String>> eniTableMetrics = new HashMap<>();
    private final Map<String, Set<String>> tableHeaders;
    private final Properties athenaProps = new Properties();
    private String bucketName;
    private String flowLogFormat;
    /**
     * Set when a flow log for this VPC is found, whatever its destination or format; callMain
     * stops before Athena setup while it is still false.
     */
    private boolean isFlowLogConfigEnabled = false;
    /**
     * Becomes true only after an exact format match and is not reset anywhere in this class.
     */
    private boolean isFlowLogFormatValid = false;
    private AmazonVPCUtil amazonVPCUtil;

    /**
     * setMonitorProps runs here, so monitorProps must already hold a numeric resourceid and
     * configMetrics should hold VPCID; a missing or non-numeric resourceid makes Long.parseLong
     * throw and construction fails.
     */
    public AmazonVPCDataCollector(
            Map<String, String> configMetrics,
            Map<String, String> cwMetrics,
            Map<String, Map<String, Map<String, String>>> tabularMetrics,
            Map<String, Set<String>> tableHeaders,
            ErrorBuilder errorBuilder,
            Properties monitorProps
    ) {
        this.configMetrics = configMetrics;
        this.tabularMetrics = tabularMetrics;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
        this.tableHeaders = tableHeaders;
        setMonitorProps();
    }

    private void setMonitorProps() {
        region = monitorProps.getProperty("REGION");
        resourceId = Long.parseLong(monitorProps.getProperty("resourceid"));
        String accessKey = monitorProps.getProperty("accessKey");
        String secretAccessKey = monitorProps.getProperty("Password");
        monitorType = monitorProps.getProperty("RESOURCETYPE");
        // vpcId comes from configMetrics rather than monitorProps; a blank value makes callMain
        // return at once.
        vpcId = configMetrics.get("VPCID");
        amazonVPCUtil = new AmazonVPCUtil(resourceId, accessKey, secretAccessKey, region, vpcId, errorBuilder);
    }

    public void callMain() {

        if (StringUtils.isBlank(vpcId)) {
            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::callMain()::" + "AWS VPC ID is blank for the Amazon VPC monitor: " + resourceId);
            return;
        }
        try {
            // A missing or non-numeric poll interval throws here and goes to the catch below, so
            // no later step runs. A short interval only records a warning and collection still
            // goes ahead.
            if(Long.parseLong(monitorProps.getProperty("pollintervalinmin")) < 10) {//If the poll interval is less than 10 minutes.
                // Amazon Athena relies on S3, which is eventually consistent, so performance and tabular metrics might not be fetched properly.
                AMLog.info("AmazonVPCDataCollector::" + resourceId + "::callMain()::" + "Poll interval is less than 10 minutes. Athena DC may not function properly due to S3 eventual consistency.");
                errorBuilder.addError(3, null, false, FormatUtil.getString("am.aws.vpc.athena.dc.pollinterval.warning.msg"));
            }
            // Subnets and ENIs must be discovered first, because setConfigMetrics and
            // setTabularMetrics only read the maps these two calls fill.
            discoverSubnets();
            discoverENIs();
            setConfigMetrics();
            setTabularMetrics();
            // As side effects this call sets isFlowLogConfigEnabled, bucketName and flowLogFormat,
            // which the next steps read. It returns true only when the log goes to S3, has the
            // expected format and has files for today.
            boolean isFLEnabledAndValid = isFlowLogEnabledForVpc();
            if(!isFlowLogConfigEnabled) {
                AMLog.info("AmazonVPCDataCollector::" + resourceId + "::callMain()::" + "VPC Flow Logs are not enabled for VPC: " + vpcId);
                errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flowlogs.notenabled.msg", vpcId));
                return; //No need to proceed further if flow logs are not enabled for the VPC
            }
            // Runs whenever a flow log exists, even an invalid one, so the format, bucket and
            // Athena names still reach configMetrics.
            setAthenaProps();
            if(isFLEnabledAndValid){
                // Gets eniIdToSubnetId here and, through callMain, eniTableMetrics, which is the
                // same ENI table already placed in tabularMetrics.
                AmazonAthenaDataCollector athenaDC = new AmazonAthenaDataCollector(region, monitorProps, athenaProps, errorBuilder, configMetrics, tabularMetrics, eniIdToSubnetId);
                athenaDC.callMain(eniTableMetrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::callMain()::" + "Performance and Tabular DC failed for VPC monitoring::Message: " + e.getMessage());
        }
    }

    private void setAthenaProps() {
        athenaProps.put("ResourceID", vpcId);
        athenaProps.put("FlowLogFormat", flowLogFormat);
        String accountId = monitorProps.getProperty("AwsAccountId");
        StringBuilder s3BucketLocation = new StringBuilder();
        s3BucketLocation.append("s3://").append(bucketName)
                .append("/").append("AWSLogs")
                .append("/").append(accountId)
                .append("/").append("vpcflowlogs")
                .append("/").append(region).
                append("/");
        athenaProps.put("S3BucketLocation",s3BucketLocation.toString());
        athenaProps.put("QueryOutputLocation",s3BucketLocation.append("outputs").append("/").toString());
        // Strips the vpc- prefix, so vpc-0abc yields database meapm_vpc_0abc and table
        // meapm_vpc_tb_0abc; a blank id leaves the bare prefixes.
        String vpcCode = StringUtil.isNotBlank(vpcId) ? vpcId.replace("vpc-", "") : "";
        athenaProps.put("AthenaDatabaseName",  "meapm_vpc_" + vpcCode);
        athenaProps.put("AthenaTableName", "meapm_vpc_tb_" + vpcCode);
        // N.D is stored when the format or bucket was not found.
        configMetrics.put("FlowLogFormatValid", isFlowLogFormatValid ? "Matched" : "Not Matched");
        configMetrics.put("FlowLogFormat", flowLogFormat != null ? flowLogFormat : "N.D");
        configMetrics.put("FlowLogS3BucketName", bucketName != null ? bucketName : "N.D");
        configMetrics.put("AthenaDatabaseName", athenaProps.getProperty("AthenaDatabaseName"));
        configMetrics.put("AthenaTableName", athenaProps.getProperty("AthenaTableName"));
    }

    private void discoverSubnets() {

        // The callback receives every response document and returns the subnet ids. As it goes, it
        // also writes each parsed subnet row into subnetTableMetrics and the summed free address
        // count into configMetrics.
        List<String> discoveredSubnets = amazonVPCUtil.executeEC2Api("DescribeSubnets", documents -> {
            List<String> subnetIds = new ArrayList<>();
            long availableIpCount = 0;
            for (Document doc : documents) {
                NodeList items = doc.getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    try{
                        Map<String, String> subnetData = parseResourceMetrics(doc, i, "Subnet");
                        String subnetId = subnetData.get("SubnetID");
                        // A blank count adds 0. A non-numeric count throws before the id is added,
                        // so the catch drops that whole subnet from both the list and the table.
                        // Example: counts 250, blank and 10 give TotalAvailableIPAddresses 260.
                        availableIpCount += StringUtils.isNotBlank(subnetData.get("AvailableIpAddressCount")) ? Long.parseLong(subnetData.get("AvailableIpAddressCount")) : 0;
                        if (StringUtils.isNotBlank(subnetId)) {
                            subnetIds.add(subnetId);
                            // An item with a blank SubnetID still adds its address count to the
                            // total but gets no table row.
                            subnetTableMetrics.put(subnetId, subnetData);
                        }
                    } catch (Exception e) {
                        AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::discoverSubnets()::" + "Failed to parse subnet at index " + i + "::Message: " + e.getMessage());
                    }
                }
            }
            configMetrics.put("TotalAvailableIPAddresses", String.valueOf(availableIpCount));
            return subnetIds;
        });
        // A null result leaves subnetIds empty, so SubnetCount becomes 0.
        if (discoveredSubnets != null) {
            subnetIds.addAll(discoveredSubnets);
        }
    }

    private void discoverENIs() {
            // Follows the subnet pattern: it returns ENI-to-subnet pairs while filling
            // eniTableMetrics and subnetToEniCount. ENIs missing either id are left out of all
            // three.
            Map<String, String> discoveredEnis = amazonVPCUtil.executeEC2Api("DescribeNetworkInterfaces", documents -> {
                Map<String, String> eniMap = new HashMap<>();
                for (Document doc : documents) {
                    NodeList items = doc.getElementsByTagName("item");
                    for (int i = 0; i < items.getLength(); i++) {
                        try {
                            Map<String, String> eniData = parseResourceMetrics(doc, i, "ENI");
                            String eniId = eniData.get("ENIID");
                            String subnetId = eniData.get("ENISubnetID");
                            if (StringUtils.isNotBlank(eniId) && StringUtils.isNotBlank(subnetId)) {
                                eniMap.put(eniId, subnetId);
                                eniTableMetrics.put(eniId, eniData);
                                // Two ENIs in subnet-a give subnetToEniCount {subnet-a=2}. A
                                // repeated ENI id is counted twice here but keeps a single table
                                // row.
                                subnetToEniCount.put(subnetId, subnetToEniCount.getOrDefault(subnetId, 0L) + 1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::discoverENIs()::" + "Failed to parse ENI at index " + i + "::Message: " + e.getMessage());
                        }
                    }
                }
                return eniMap;
            });
            if (discoveredEnis != null) {
                eniIdToSubnetId.putAll(discoveredEnis);
            }
    }

    /**
     * Builds one row for the item at itemIndex by filling in each metric's XPath template from the
     * constants map. The name Subnet selects the subnet metrics and any other name selects the ENI
     * metrics.
     */
    private Map<String, String> parseResourceMetrics(Document document, int itemIndex, String resourceName) {

        Map<String, String> resourceData = new HashMap<>();
        Map<String, String> resourceMetrics = "Subnet".equals(resourceName) ? AmazonVPCConstants.subnetMetrics() : AmazonVPCConstants.eniMetrics();
        for (Map.Entry<String, String> metric : resourceMetrics.entrySet()) {
            String key = metric.getKey();
            String path = metric.getValue();
            if (StringUtils.isNotBlank(path)) {
                // XPath positions start at 1, so index 0 fills {0} with 1, which selects item[1].
                String indexedPath = path.replace("{0}", String.valueOf(itemIndex + 1));
                try {
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    String value = xpath.evaluate(indexedPath, document);
                    // Every key of the metric map ends up in the row, so all rows share one key
                    // set that matches the headers set in setTabularMetrics. A path that matches
                    // nothing yields an empty string rather than N.D.
                    resourceData.put(key, value != null ? value : "N.D");
                } catch (Exception e) {
                    resourceData.put(key, "N.D");
                    e.printStackTrace();
                    AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::parseResourceMetrics()::" + "Failed to extract " + resourceName + "metric: " + key + " at index " + itemIndex, e);
                }
            } else {
                resourceData.put(key, "N.D");
            }
        }
        return resourceData;
    }

    private boolean isFlowLogEnabledForVpc() {

        // Only the first flowLogSet item of each response document is checked. Documents whose
        // first item belongs to another resource are skipped until one matches vpcId, and the
        // callback returns false if none matches.
        Boolean  isFlowLogEnabledForVPC = amazonVPCUtil.executeEC2Api("DescribeFlowLogs", documents -> {
              for (Document doc : documents) {
                    NodeList items = doc.getElementsByTagName("item");
                    if (items.getLength() > 0) {
                        try {
                            XPath xpath = XPathFactory.newInstance().newXPath();
                            String resourceId = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/resourceId", doc);
                            // vpcId is non-blank here because callMain returns earlier when it is
                            // blank.
                            if(!vpcId.equals(resourceId)) {//Continue until we find the flow log for the given VPC
                                continue;
                            }
                            isFlowLogConfigEnabled = true;
                            String logDestination = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/logDestination", doc);
                            String logDestinationType = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/logDestinationType", doc);
                            String logFormat = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/logFormat", doc);
                            // bucketName and flowLogFormat are stored before the destination
                            // check, so setAthenaProps can report them even for non-S3 or invalid
                            // logs.
                            bucketName = amazonVPCUtil.getS3BucketNameFromDestination(logDestination);
                            flowLogFormat = logFormat;
                            // The destination type comparison ignores case.
                            if(!"s3".equalsIgnoreCase(logDestinationType)) {
                                errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flow.logs.destination.not.s3.msg", vpcId, logDestinationType));
                                AMLog.info("AmazonVPCDataCollector::" + resourceId + "::isFlowLogEnabledForVpc()::" + "Flow log destination type is not S3: " + logDestinationType);
                                return false; //Flow logs destination is not S3, no need to DC further
                            }
                            // isFlowLogFormatValid runs last, so its error is recorded only when
                            // both bucket and format are present. When the check fails, the loop
                            // goes on to later documents.
                            if(StringUtils.isNotBlank(bucketName) && StringUtils.isNotBlank(flowLogFormat) && isFlowLogFormatValid()) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::isFlowLogEnabledForVpc()::" + "Failed to extract flow log metrics at index " + 1, e);
                        }
                    }
                }
                return false;
        });
        // Written whether or not the callback found a matching flow log.
        configMetrics.put("FlowLogConfigEnabled", isFlowLogConfigEnabled ? "Enabled" : "Not Enabled");
        if(isFlowLogEnabledForVPC) {
           // Even a valid S3 flow log gives false when today's folder holds no objects, so Athena
           // runs only on days that have data.
           if(checkIfFlowLogsPresentForToday()) { //Proceed with the DC only if today's flow logs are present
               return true;
           } else {
                AMLog.info("AmazonVPCDataCollector::" + resourceId + "::isFlowLogEnabledForVpc()::" + "No flow logs found for today in the configured S3 bucket: " + bucketName);
           }
        }
        return false;
    }

    private boolean isFlowLogFormatValid() {
        // Compares the configured format to one fixed field list as an exact string, so the same
        // fields in another order, or with extra spaces or fields, count as invalid. Each mismatch
        // adds an error.
        if("${version} ${account-id} ${interface-id} ${srcaddr} ${dstaddr} ${srcport} ${dstport} ${protocol} ${packets} ${bytes} ${start} ${end} ${action} ${log-status}".equals(flowLogFormat)) {
            isFlowLogFormatValid = true;
        } else {
            errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flow.logs.invalid.format", vpcId));
            AMLog.info("AmazonVPCDataCollector::" + resourceId + "::isFlowLogFormatValid()::" + "Invalid flow log format: " + flowLogFormat);
        }
        return isFlowLogFormatValid;
    }

    private void setConfigMetrics() {
        try{
            // The counts are the sizes of the discovery results, so an ENI id seen twice counts
            // once, and a failed discovery gives 0.
            configMetrics.put("ENICount", String.valueOf(eniIdToSubnetId.size()));
            configMetrics.put("SubnetCount", String.valueOf(subnetIds.size()));
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::setConfigMetrics()" + ":: Exception occurred while setting config metrics: " + e.getMessage());
        }
    }

    private void setTabularMetrics() {

        try{
            // Subnets without ENIs get ENIsInSubnet 0. Because the rows are shared maps, this
            // changes the same rows that tabularMetrics exposes.
            for (String subnetId : subnetIds) {
                Long eniCount = subnetToEniCount.getOrDefault(subnetId, 0L);
                Map<String, String> subnetMetrics = subnetTableMetrics.get(subnetId);
                if (subnetMetrics != null) {
                    subnetMetrics.put("ENIsInSubnet", String.valueOf(eniCount));
                }
            }
            tabularMetrics.put("SubnetDetails", subnetTableMetrics);
            tabularMetrics.put("ENIDetails", eniTableMetrics);
            // Headers come from the constants' key sets, not from the parsed rows.
            tableHeaders.put("SubnetDetails", AmazonVPCConstants.subnetMetrics().keySet());
            tableHeaders.put("ENIDetails", AmazonVPCConstants.eniMetrics().keySet());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::setTabularMetrics()" + ":: Exception occurred while setting tabular metrics: " + e.getMessage());
        }
    }

    private boolean checkIfFlowLogsPresentForToday() {
        try{
            String accountId = monitorProps.getProperty("AwsAccountId");
            // Uses the UTC date to decide which day's folder to look in.
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            StringBuilder prefixBuilder = new StringBuilder();
            // Month and day are zero-padded, so the third month becomes 03, giving a prefix such
            // as AWSLogs/account/vpcflowlogs/region/year/03/dd/.
            prefixBuilder.append("AWSLogs/")
                    .append(accountId)
                    .append("/vpcflowlogs/")
                    .append(region)
                    .append("/")
                    .append(today.getYear())
                    .append("/")
                    .append(String.format("%02d", today.getMonthValue()))
                    .append("/")
                    .append(String.format("%02d", today.getDayOfMonth()))
                    .append("/");

            // The TreeMap keeps the query parameters sorted by key.
            SortedMap<String, String> queryParams = new TreeMap<>();
            queryParams.put("Action", "ListObjectsV2");
            queryParams.put("Bucket", bucketName);
            queryParams.put("Prefix", prefixBuilder.toString());

            Properties apiResponse = amazonVPCUtil.invokeS3Xml("s3", bucketName, "GET", queryParams);
            // With no response to inspect, the method reports that no logs exist.
            if(apiResponse == null) {
                return false;
            }
            String response = apiResponse.getProperty("response");
            if(response != null) {
                Document document = APIRequests.getResponseAsXML(response);
                if(document != null) {
                    NodeList contents = document.getElementsByTagName("Contents");
                    // True when the listing holds at least one Contents entry, meaning at least
                    // one object under today's prefix. A response that cannot be parsed falls
                    // through to false.
                    return contents.getLength() > 0;
                }
            } else {
                String errorCode = apiResponse.getProperty("errorCode");
                String errorResponse = apiResponse.getProperty("errorResponse");
                // A missing bucket gets its own message naming the bucket. Any other failure is
                // parsed into a generic error, and both cases end with false.
                if ("404".equals(errorCode) && errorResponse != null && errorResponse.contains("<Code>NoSuchBucket</Code>")) {
                    errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flow.logs.configured.bucket.not.found.msg", bucketName));
                    return false; // Return false if S3 bucket does not exist
                }
                String error = AWSUtil.parseErrorMessage(apiResponse);
                errorBuilder.addError(3, null, true, error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonVPCDataCollector::" + resourceId + "::checkIfFlowLogsPresent()::" + "Exception occurred while checking for flow logs: " + e.getMessage());
        }
        // Reached after exceptions, unparsed responses and error responses other than the
        // missing-bucket case.
        return false;
    }
}
