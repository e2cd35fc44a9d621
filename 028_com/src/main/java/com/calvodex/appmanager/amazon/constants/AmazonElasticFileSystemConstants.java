/*
 * Configures the elasticfilesystem service. The constructor fills the inherited fields with the
 * file-systems URI, XPaths under DescribeFileSystemsResponse for each configuration metric,
 * monitor header mappings, a Marker pagination XPath and a MountTargets sub-table. The two request
 * builders wrap these settings into GET APIRequests objects. The get builder writes FileSystemId
 * into the inherited queryParameters map, and the list builder passes that same map. As a result,
 * a list request built after a get request carries the FileSystemId left there.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AmazonElasticFileSystemConstants extends AmazonAPIConstants {

    public AmazonElasticFileSystemConstants() {
        this.serviceName = "elasticfilesystem";
        this.useGlobalRegion = false;
        this.getAPIURI = "/2015-02-01/file-systems";
        this.listAPIURI = "/2015-02-01/file-systems";
        this.getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
        this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // XPath to the repeating member elements of the list response, one per file system.
        this.xmlNodeName = "/DescribeFileSystemsResponse/FileSystems/member";
        this.stateMetricValues = new String[]{"LifeCycleState", "Available"};

        // Each entry maps a metric name to {absolute XPath, formatter name}, and an empty second
        // string names no formatter. Every path starts at the member node set in xmlNodeName.
        this.configurationMetrics.put("LifeCycleState", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/LifeCycleState", "changeFirstLetterToUpperCase"});
        this.configurationMetrics.put("SizeInIA", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/ValueInIA", ""});
        this.configurationMetrics.put("SizeInArchive", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/ValueInArchive", ""});
        this.configurationMetrics.put("SizeInStandard", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/ValueInStandard", ""});
        this.configurationMetrics.put("TotalSize", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/Value", ""});
        this.configurationMetrics.put("CreationTime", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/CreationTime", "convertZuluToLocalDate"});
        this.configurationMetrics.put("ReplicationOverwriteProtection", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/FileSystemProtection/ReplicationOverwriteProtection", "capitalizeFirstLetterAndRestToLower"});
        this.configurationMetrics.put("Encrypted", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/Encrypted", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("CreationToken", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/CreationToken", ""});
        this.configurationMetrics.put("PerformanceMode", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/PerformanceMode", "changeFirstLetterToUpperCase"});
        this.configurationMetrics.put("ThroughputMode", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/ThroughputMode", "changeFirstLetterToUpperCase"});
        // The metric key FileSystemName reads the Name element, so the key and the element name
        // differ here.
        this.configurationMetrics.put("FileSystemName", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/Name", ""});
        this.configurationMetrics.put("KmsKeyId", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/KmsKeyId", ""});
        this.configurationMetrics.put("NumberOfMountTargets", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/NumberOfMountTargets", ""});
        this.configurationMetrics.put("AvailabilityZoneId", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/AvailabilityZoneId", ""});
        this.configurationMetrics.put("AvailabilityZoneName", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/AvailabilityZoneName", ""});
        this.configurationMetrics.put("FileSystemId", new String[]{"/DescribeFileSystemsResponse/FileSystems/member/FileSystemId", ""});

        // Each header maps to {source value, marker}. The first three read FileSystemArn or
        // FileSystemId by XML path, while the REGION argument is tagged with the REGION marker
        // instead of a path.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"FileSystemArn", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"FileSystemId", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-AmazonElasticFileSystemARN", new Object[]{"FileSystemArn", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Marker is the pagination parameter, and its next value is read from NextMarker at this
        // XPath.
        this.paginationDetails.put("Marker", "/DescribeFileSystemsResponse/NextMarker");

        // Built by the static helper each time an instance is constructed and stored under
        // MountTargets.
        this.tabularMetrics.put("MountTargets", getMountTargets());

    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // The inherited queryParameters map is passed directly, so any FileSystemId put by an
        // earlier get call on this instance is included.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] fileSystemID) {
        // Only element 0 is read: a null or empty array throws, as does a null element. put
        // overwrites any earlier FileSystemId, so after calls with IDs A and then B the map holds
        // B.
        queryParameters.put("FileSystemId", fileSystemID[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Describes the MountTargets table. Rows come from a list call to mount-targets, one per
     * member node, paged by Marker with its next value read from NextMarker. Each column key maps
     * to {element name, formatter name}, and MountTargetState reads the LifeCycleState element.
     * Because the map is a LinkedHashMap, the table headers follow the order in which columns are
     * put.
     */
    private static AmazonTabularAPIConstants getMountTargets() {
        Map<String, String[]> mountTargetHeaderValues = new LinkedHashMap<>();
        mountTargetHeaderValues.put("MountTargetId", new String[]{"MountTargetId",""});
        mountTargetHeaderValues.put("IpAddress", new String[]{"IpAddress",""});
        mountTargetHeaderValues.put("NetworkInterfaceId", new String[]{"NetworkInterfaceId",""});
        mountTargetHeaderValues.put("SubnetId", new String[]{"SubnetId",""});
        mountTargetHeaderValues.put("MountTargetState", new String[]{"LifeCycleState","changeFirstLetterToUpperCase"});
        mountTargetHeaderValues.put("VpcId", new String[]{"VpcId",""});
        mountTargetHeaderValues.put("AvailabilityZoneName", new String[]{"AvailabilityZoneName",""});
        AmazonTabularAPIConstants mountTargets = new AmazonTabularAPIConstants();
        mountTargets.setSource(AmazonCustomTypes.LIST_API);
        mountTargets.setListAPIServiceName("elasticfilesystem");
        mountTargets.setListAPIURI("/2015-02-01/mount-targets");
        // Maps the query parameter FileSystemId to the string FileSystemId. The getter returns the
        // object's own non-null TreeMap here, so this put is kept.
        mountTargets.getQueryParamsForListAPI().put("FileSystemId", "FileSystemId");
        mountTargets.setPaginationParamName("Marker");
        mountTargets.setPaginationValueXPath("/DescribeMountTargetsResponse/NextMarker");
        mountTargets.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        mountTargets.setSourceNodeName("/DescribeMountTargetsResponse/MountTargets/member");
        mountTargets.setTableValuesConfig(mountTargetHeaderValues);
        mountTargets.setPrimaryColumn("MountTargetId");
        // keySet is a live view of mountTargetHeaderValues, so the headers and the values config
        // share one map.
        mountTargets.setTableHeaders(mountTargetHeaderValues.keySet());
        return mountTargets;
    }

    /**
     * Returns true for every account type, including null.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        //AWS Service is supported for both Specific and Cross accounts.

        return true;
    }

    //EFS is not global, so there is no default region.
    @Override
    public String getDefaultRegion(Properties elementDetails) {
        return null;
    }

}
