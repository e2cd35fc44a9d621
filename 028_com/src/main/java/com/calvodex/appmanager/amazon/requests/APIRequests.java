/*
 * Builds, signs and sends a single AWS API call, then gathers the outcome into Properties. A
 * caller sets the service, region, method, path, query parameters, headers and payload, then calls
 * getResponse. getResponse resolves the host, rebuilds the URI from the sorted parameters, and has
 * AmazonRequestsV4Signing add date and Authorization headers over the same header map before
 * sending through CloudUtility. The response is then flagged as XML or JSON, and an XML error body
 * is searched for its Code and Message; static helpers parse a response string into JSON or a DOM
 * document.
 */
package com.calvodex.appmanager.amazon.requests;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.amazon.constants.AmazonHosts;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class APIRequests {

    // AWS credentials
    private String accessKey;
    private String secretAccessKey;

    private String region;
    private String uri;
    private String serviceName;
    private String host;
    private String httpRequestMethodName;
    private String payload;
    private String canonicalUri;
    private String responseType;
    /**
     * Result properties; after getResponse this holds the object passed to CloudUtility, with the
     * flags and parsed error fields added afterwards.
     */
    private Properties apiResponse;
    /**
     * Shared with the signer as the same map object, which adds "x-amz-date" to it while signing;
     * sorted so canonical headers come out in key order.
     */
    private SortedMap<String, String> requestHeaders;
    /**
     * Sorted by key, so both the sent query string and the signed one list parameters in the same
     * order whatever the insertion order.
     */
    private SortedMap<String, String> requestParameters;
    /**
     * Maps each resolved host to its ProxyUtil check result, handed to CloudUtility with the
     * request.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap<>();

    public APIRequests() {
    }

    /**
     * Any of canonicalUri, requestHeaders or requestParameters may be null or blank;
     * setValuesForOptionalParams fills in defaults.
     */
    public APIRequests(String serviceName, String httpRequestMethodName, String canonicalUri, SortedMap<String, String> requestHeaders,
                       SortedMap<String, String> requestParameters, String uri) {
        this.serviceName = serviceName;
        this.httpRequestMethodName = httpRequestMethodName;
        this.requestHeaders = requestHeaders;
        this.requestParameters = requestParameters;
        this.canonicalUri = canonicalUri;
        this.uri = uri;
        setValuesForOptionalParams();
    }

    /**
     * The object has null headers and parameters and skips the defaults, so setRequestHeaders and
     * setRequestParameters must be called before addQueryParam or getResponse.
     */
    public static APIRequests getInstance() {
        return new APIRequests();
    }

    public void setAWSCredentials(String accessKey, String secretAccessKey) {
        this.accessKey = accessKey;
        this.secretAccessKey = secretAccessKey;
    }

    public Properties getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(Properties apiResponse) {
        this.apiResponse = apiResponse;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /** A JSON payload (the JSON protocol APIs: Athena, Glue). */
    public void setPayload(org.json.JSONObject payload) {
        // A null JSON object leaves the payload null, which the signer hashes as an empty body.
        this.payload = payload != null ? payload.toString() : null;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setRequestHeaders(SortedMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestParameters(SortedMap<String, String> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void addQueryParam(String key, String value) {
        requestParameters.put(key, value);
    }

    /**
     * Optional Parameters
     */
    private void setValuesForOptionalParams() {
        if (StringUtils.isBlank(canonicalUri)) {
            canonicalUri = "/";
        }
        if (requestHeaders == null) {
            requestHeaders = new TreeMap<>();
        }
        if (requestParameters == null) {
            requestParameters = new TreeMap<>();
        }
        if (apiResponse == null) {
            apiResponse = new Properties();
        }
    }

    private void updateHostDetails() {
        if (StringUtils.isBlank(host)) {
            // An explicit setHost wins; otherwise the host comes from the service and region.
            host = AmazonHosts.getHost(serviceName, region);
        }
        // Added before signing so the host takes part in the signed headers.
        requestHeaders.put("host", host);
        proxyChecks.put(host, ProxyUtil.proxyCheck(host));
    }

    public String getUri() {
        // For parameters {Action=List, Version=2} this returns "?Action=List&Version=2"; with none
        // it returns "", so the URI carries no trailing "?".
        if (!requestParameters.isEmpty()) {
            StringJoiner path = new StringJoiner("&");
            for (Map.Entry<String, String> entrySet : requestParameters.entrySet()) {
                path.add(entrySet.getKey() + "=" + entrySet.getValue());
            }
            return "?" + path;
        }
        return "";
    }

    private void setUri() {
        if (StringUtils.isBlank(canonicalUri)) {
            // Only reached with the no-argument constructor; for uri "/a/b?x=1" this gives "/a/b",
            // and a blank uri gives "/".
            canonicalUri = StringUtils.defaultIfBlank(StringUtils.substringBefore(uri, "?"), "/");
        }
        // Any query text in the old uri is dropped; the query is rebuilt from requestParameters
        // only.
        uri = canonicalUri + getUri();
    }

    public String getResponse() {
        String response = null;
        try {
            // Host and URI must be settled first, because the signer reads the header map and
            // canonical path.
            updateHostDetails();
            setUri();

            AmazonRequestsV4Signing signing = new AmazonRequestsV4Signing(accessKey, secretAccessKey);
            signing.setRegion(region);
            signing.setServiceName(serviceName);
            signing.setHttpRequestMethodName(httpRequestMethodName);
            signing.setCanonicalUri(canonicalUri);
            signing.setQueryParameters(requestParameters);
            signing.setRequestHeaders(requestHeaders);
            signing.setRequestPayload(payload);

            // Holds x-amz-date and Authorization only when a signature was produced; otherwise it
            // is empty.
            Map<String, String> header = signing.getHeaders();
            // The other signed headers go out too (x-amz-target and content-type of the JSON APIs);
            // host is the connection's own.
            for (Map.Entry<String, String> signed : requestHeaders.entrySet()) {
                if (!"host".equals(signed.getKey())) {
                    // putIfAbsent keeps the signer's own x-amz-date rather than the copy it placed
                    // in requestHeaders.
                    header.putIfAbsent(signed.getKey(), signed.getValue());
                }
            }

            // Request options for CloudUtility; the same object is later read for
            // "responseHeaders" and "errorResponse".
            Properties apiResponse = new Properties();
            header.put("Accept", responseType);
            apiResponse.put("RequestHeaders", header);
            apiResponse.put("isResponseHeadersEnabled", true);
            apiResponse.put("toCheckResponseIfError", true);

            response = CloudUtility.getResponse(host, getConstantForRequestMethod(httpRequestMethodName), uri, false, -1L, proxyChecks, payload, false, apiResponse);
            this.apiResponse.putAll(apiResponse);
            setResponseProperties(apiResponse, response);
            // Also replaces the field with this same object, so getApiResponse exposes the flags
            // added by setResponseProperties.
            parseErrorMessage(apiResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Amazon::APIRequests::getResponse()::Unable to fetch response for the URI::" + host + uri + "ERROR::" + e);
        }
        return response;
    }

    private void setResponseProperties(Properties apiResponse, String response) {
        // An exact, case-insensitive match, so "text/xml;charset=UTF-8" yields "false".
        boolean isXMLResponse = "text/xml".equalsIgnoreCase(CloudUtility.getValueFromResponseHeader(apiResponse.getProperty("responseHeaders"), "Content-Type"));
        apiResponse.put("isXMLResponse", String.valueOf(isXMLResponse));
        String contentType = CloudUtility.getValueFromResponseHeader(apiResponse.getProperty("responseHeaders"), "Content-Type");
        // A substring test, so "application/x-amz-json-1.1" counts as JSON; both flags are stored
        // as the strings "true" or "false".
        apiResponse.put("isJSONResponse", String.valueOf(contentType != null && contentType.toLowerCase().contains("json")));
        // A blank body leaves no "response" key rather than storing an empty string.
        if (StringUtils.isNotBlank(response)) {
            apiResponse.put("response", response);
        }
    }

    private static String getConstantForRequestMethod(String httpRequestMethod) {
        // Any case of POST gives "P"; every other method, null included, falls back to "G".
        if ("POST".equalsIgnoreCase(httpRequestMethod)) {
            return "P";
        }
        return "G";
    }

    /** The response as JSON; an empty object for a blank response or one that is not JSON. */
    public static org.json.JSONObject getResponseAsJSONObject(String response) {
        try {
            return StringUtils.isNotBlank(response) ? new org.json.JSONObject(response) : new org.json.JSONObject();
        } catch (Exception e) {
            AMLog.debug("Amazon::APIRequests::getResponseAsJSONObject()::Unable to parse JSON data from response::ERROR::" + e);
            return new org.json.JSONObject();
        }
    }

    /**
     * Returns null for a blank response or when parsing throws, so callers must check before use.
     */
    public static Document getResponseAsXML(String response) {
        Document document = null;
        try {
            if (StringUtils.isNotBlank(response)) {
                DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
                InputSource inputSource = new InputSource(new StringReader(response));
                document = builder.parse(inputSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Amazon::APIRequests::getResponse()::Unable to parse XML data from response::ERROR::" + e);
        }
        return document;
    }

    public void parseErrorMessage(Properties properties) {
        try {
            setApiResponse(properties);
            String errorResponse = properties.getProperty("errorResponse");
            if (StringUtils.isNotBlank(errorResponse)) {
                Document document = getResponseAsXML(errorResponse);
                if (document != null) {
                    // getElementsByTagName searches the whole tree, so only the first Code element
                    // anywhere in the body is kept.
                    NodeList codeNodes = document.getElementsByTagName("Code");
                    String code = null;
                    if (codeNodes.getLength() > 0) {
                        code = codeNodes.item(0).getTextContent();
                        properties.put("Code", code);
                    }

                    String message = null;
                    NodeList messageNodes = document.getElementsByTagName("Message");
                    if (messageNodes.getLength() > 0) {
                        message = messageNodes.item(0).getTextContent();
                        properties.put("Message", message);
                    }

                    // Overrides any parsed Code, so a body naming AccessDeniedException always
                    // reports "AccessDenied".
                    if (errorResponse.contains("AccessDeniedException")) {
                        properties.put("Code", "AccessDenied");
                    }

                    AMLog.info("Amazon::APIRequests::parseErrorMessage()::Error message from response::" + code + "::" + message);
                }
                // Logged even when the body did not parse as XML; in that case no Code or Message
                // is set.
                AMLog.info("Amazon::APIRequests::parseErrorMessage()::Error response from the request::" + errorResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Amazon::APIRequests::parseErrorMessage()::Unable to parse error message from response::ERROR::" + e);
        }
    }
}
