package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonHosts;
import com.calvodex.appmanager.amazon.constants.AmazonVPCConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Centralized utility class for AWS VPC operations and common API interactions
 * Handles VPC API calls, pagination, and error processing
 */
public class AmazonVPCUtil {
    /**
     * Credentials, region and VPC id are fixed per instance, so every call made through this
     * object targets the same account and VPC.
     */
    private final String accessKey;
    private final String secretAccessKey;
    private final String region;
    private final String vpcId;
    private final Long resourceId;
    private final ErrorBuilder errorBuilder;

    public AmazonVPCUtil(Long resourceId, String accessKey, String secretAccessKey, String region, String vpcId, ErrorBuilder errorBuilder) {
        this.resourceId = resourceId;
        this.accessKey = accessKey;
        this.secretAccessKey = secretAccessKey;
        this.region = region;
        this.vpcId = vpcId;
        this.errorBuilder = errorBuilder;
    }
    
    /**
     * Generic AWS EC2 API executor that returns typed results
     * @param action The EC2 API action (e.g., "DescribeSubnets")
     * @param parser Function to parse XML documents into desired result type
     * @param <T> The return type of the parser
     * @return The parsed result, or null on error
     */
    public <T> T executeEC2Api(String action, Function<List<Document>, T> parser) {
        APIRequests apiRequests = AmazonVPCConstants.getEC2ApiRequest(action, vpcId);
        List<Document> allDocuments = new ArrayList<>();
        String nextToken = null;
        int apiIteration = 0;

        // There are at most six requests: the loop stops once apiIteration passes 5 after the
        // increment, even if a NextToken is still present.
        do {
            if (StringUtils.isNotBlank(nextToken) && apiIteration <= 5) {
                apiRequests.addQueryParam("NextToken", nextToken);
            }

            try {
                Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
                String responseXml = apiResponse != null ? apiResponse.getProperty("response") : null;

                // A missing "response" property counts as a failure; the message is taken from the
                // same Properties, which may itself be null.
                if (responseXml == null) {
                    String error = AWSUtil.parseErrorMessage(apiResponse);
                    errorBuilder.addError(2, null, true, error);
                    AMLog.debug("AmazonVPCUtil::" + resourceId + "::executeEC2Api()::" +
                                 action + " API Execution Failed: " + error);
                    return null;
                }

                Document document = APIRequests.getResponseAsXML(responseXml);
                // A well-formed document still fails unless it contains the element registered for
                // this action in ACTION_VALIDATION_KEYS.
                if (document == null || document.getElementsByTagName(AmazonVPCConstants.ACTION_VALIDATION_KEYS.get(action)).getLength() == 0) {
                    AMLog.debug("AmazonVPCUtil::" + resourceId + "::executeEC2Api()::" +
                                 action + " API Execution Failed: Invalid AWS Response: " + responseXml);
                    errorBuilder.addError(2, null, true,
                            FormatUtil.getString("am.aws.vpc.api.invalidresponse", new String[]{action}));
                    return null;
                }

                allDocuments.add(document);
                // A null or empty token ends the loop, so a final page whose nextToken element is
                // empty counts as the last page.
                nextToken = getNextToken(document);

            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AmazonVPCUtil::" + resourceId + "::executeEC2Api()::" +
                             "Exception during " + action + " API Execution: " + e.getMessage(), e);
                return null;
            }
            apiIteration++;
        } while (nextToken != null && !nextToken.isEmpty() && apiIteration <= 5);

        // Apply the parser function to all collected documents
        return parser.apply(allDocuments);
    }

    /**
     * Extract pagination token from response document
     * @param document XML response document
     * @return NextToken value or null if not found
     */
    public String getNextToken(Document document) {
        // This takes the first nextToken element found anywhere in the document, not only at the
        // top level.
        NodeList nextTokenNodes = document.getElementsByTagName("nextToken");
        return nextTokenNodes.getLength() > 0 ? nextTokenNodes.item(0).getTextContent() : null;
    }

    /**
     * Extract bucket name from S3 destination ARN
     * @param bucketArn S3 bucket ARN (e.g., "arn:aws:s3:::bucket-name")
     * @return Bucket name or null if invalid ARN
     */
    public String getS3BucketNameFromDestination(String bucketArn) {
        // For example, "arn:aws:s3:::logs-bucket" gives "logs-bucket". Anything after the bucket
        // name, such as "/prefix", stays in the result.
        if (bucketArn != null && bucketArn.startsWith("arn:aws:s3:::")) {
            return bucketArn.substring("arn:aws:s3:::".length());
        }
        return null;
    }

    /**
     * Generic S3 XML API invoker
     * @param service S3 service identifier
     * @param bucketName S3 bucket name
     * @param method HTTP method
     * @param queryParameters Query parameters
     * @return Properties response or null on error
     */
    public Properties invokeS3Xml(String service, String bucketName, String method, SortedMap<String, String> queryParameters) {
        try {
            APIRequests request = new APIRequests(service, method, "/", null, queryParameters, "/");
            request.setPayload(new JSONObject());
            // The host is derived from the bucket name, so the request path is just "/".
            request.setHost(AmazonHosts.getHost(bucketName + ".s3", region));
            return AWSUtil.getResponseForAPI(request, region, accessKey, secretAccessKey);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonVPCUtil::" + resourceId + "::invokeS3Xml()::Exception during S3 API Execution: " +
                         e.getMessage());
        }
        return null;
    }
}
