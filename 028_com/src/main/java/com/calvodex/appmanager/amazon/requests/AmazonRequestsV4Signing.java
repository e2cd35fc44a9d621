package com.calvodex.appmanager.amazon.requests;

import com.adventnet.appmanager.logging.AMLog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Computes AWS Signature Version 4 headers for a request. signedHeaders is a field that grows on
 * every getHeaders call, so each instance should sign only one request.
 */
public class AmazonRequestsV4Signing {

    private final String accessKeyID;
    private final String secretAccessKey;

    //User Inputs
    private String region;
    private String serviceName;
    private String httpRequestMethodName;
    private String canonicalUri;
    private SortedMap<String, String> queryParameters;
    private SortedMap<String, String> requestHeaders;
    private String requestPayload;

    //Constants
    private static final String AWS4_HMAC_SHA256 = "AWS4-HMAC-SHA256";
    private static final String AWS4_REQUEST = "aws4_request";

    //Global Variables
    private final StringJoiner signedHeaders = new StringJoiner(";");
    private String xAmzDate;
    private String currentDate;

    public AmazonRequestsV4Signing setRegion(String region) {
        this.region = region;
        return this;
    }

    public AmazonRequestsV4Signing setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public AmazonRequestsV4Signing setHttpRequestMethodName(String httpRequestMethodName) {
        this.httpRequestMethodName = httpRequestMethodName;
        return this;
    }

    public AmazonRequestsV4Signing setCanonicalUri(String canonicalUri) {
        this.canonicalUri = canonicalUri;
        return this;
    }

    public AmazonRequestsV4Signing setQueryParameters(SortedMap<String, String> queryParameters) {
        this.queryParameters = queryParameters;
        return this;
    }

    public AmazonRequestsV4Signing setRequestHeaders(SortedMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public AmazonRequestsV4Signing setRequestPayload(String requestPayload) {
        this.requestPayload = requestPayload;
        return this;
    }

    public AmazonRequestsV4Signing(String accessKeyID, String secretAccessKey) {
        this.accessKeyID = accessKeyID;
        this.secretAccessKey = secretAccessKey;
    }

    /**
     * Prepare a canonical request
     *
     * @return String  <p> Canonical URL
     */
    private String prepareCanonicalRequest() {

        // The parts are method, path, query string, header lines, a blank line, signed header
        // names and payload hash, joined by "\n". AWS rebuilds the same text, so any change in
        // order or spacing breaks the signature.
        StringBuilder canonicalURL = new StringBuilder();
        //Step:1 Add the HTTP request method to the canonical URL
        canonicalURL.append(httpRequestMethodName).append("\n");

        //Step:2 Add canonical URI to the canonical URL
        canonicalURL.append(StringUtils.isBlank(canonicalUri) ? "/" : canonicalUri).append("\n");

        //Step:3 Add the canonical query string to the canonical URL
        StringJoiner queryString = new StringJoiner("&");
        if (queryParameters != null && !queryParameters.isEmpty()) {
            for (Map.Entry<String, String> entrySet : queryParameters.entrySet()) {
                String key = entrySet.getKey();
                String value = entrySet.getValue();
                try {
                    // Only the value is encoded. URLEncoder does form encoding, and the
                    // replacements move it to RFC 3986: "a b*" becomes "a+b*", then "a%20b%2A".
                    queryString.add(key + "="
                            //URL-encode each value by using RFC3986
                            + URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
                    );
                } catch (UnsupportedEncodingException e) {
                    AMLog.debug("AmazonRequestsV4Signing::prepareCanonicalRequest::UnsupportedEncodingException::" + e.getMessage());
                }
            }
        }
        canonicalURL.append(queryString).append("\n");

        //Step:4 Add CanonicalHeaders and signedHeaders
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            for (Map.Entry<String, String> entrySet : requestHeaders.entrySet()) {
                // Names are lowercased after the map has already sorted them, so keys should be
                // passed in lower case, like "host" and "x-amz-date", for the order to stay right.
                String headerKey = entrySet.getKey().toLowerCase();
                // Only runs of spaces are folded, and tabs are kept: "  a   b " signs as "a b".
                String headerValue = entrySet.getValue();
                canonicalURL.append(headerKey).append(":");
                // remove excess white space in the value, left and right trim the value
                canonicalURL.append(headerValue.trim().replaceAll("( )+", " ")).append("\n");
                //Add signed headers
                signedHeaders.add(headerKey);
            }
            // Each header line already ends with "\n". This extra one gives the blank line the
            // format requires, and the else branch keeps that line when there are no headers.
            canonicalURL.append("\n");
        } else {
            canonicalURL.append("\n");
        }
        // The same joiner feeds the Authorization header, so the signed list and the declared list
        // always match.
        canonicalURL.append(signedHeaders.toString()).append("\n");

        //Step:5 Add HexEncode(Hash (RequestPayload)) to the canonical request
        canonicalURL.append(generateHex(StringUtils.isBlank(requestPayload) ? "" : requestPayload));

        // The last part is the SHA-256 hex of the payload. A blank or whitespace-only payload is
        // hashed as the empty string.
        return canonicalURL.toString();
    }

    /**
     * Prepare a string to sign
     *
     * @param canonicalURL: canonical request prepared in previous step
     * @return String     <p> String to sign
     */
    public String prepareStringToSign(String canonicalURL) {

        // Needs xAmzDate and currentDate from getHeaders. Called earlier, both show up as the text
        // "null".
        String stringToSign;
        StringJoiner stringJoiner = new StringJoiner("\n");
        stringJoiner.add(AWS4_HMAC_SHA256);
        stringJoiner.add(xAmzDate);
        // This scope must match the Credential part built in buildAuthorizationString character
        // for character.
        stringJoiner.add(currentDate + "/" + region + "/" + serviceName + "/" + AWS4_REQUEST);
        stringJoiner.add(generateHex(canonicalURL));
        stringToSign = stringJoiner.toString();
        return stringToSign;
    }

    /**
     * Calculate signature
     */
    private String calculateSignature(String stringToSign) {
        // Returns null when any step throws; the cause is only logged.
        String strHexSignature = null;
        try {
            //Create signature key
            byte[] signatureKey = getSignatureKey();
            //Sign the StringToSign using the signature key
            byte[] signature = getHmacSHA256Data(signatureKey, stringToSign);
            //Hex string
            if (signature.length > 0) {
                strHexSignature = bytesToHex(signature);
            }
        } catch (Exception ex) {
            AMLog.debug("AmazonRequestsV4Signing::calculateSignature::Unable to calculate signature::Exception::" + ex.getMessage());
        }
        return strHexSignature;
    }

    /**
     * Get all the headers for requests at one place
     *
     * @return Map  <p> Date and Authorization headers
     */
    public Map<String, String> getHeaders() {
        // The map is empty rather than null when the signature is null, so the request then goes
        // out with no date or Authorization header.
        Map<String, String> header = new HashMap<>(0);

        // Both stamps are UTC. The long form becomes x-amz-date, which is written into the
        // caller's requestHeaders before canonicalising so it is signed. The short form feeds the
        // scope and key.
        Date now = new Date();
        xAmzDate = getFormattedTimestamp("yyyyMMdd'T'HHmmss'Z'", "UTC", now);
        currentDate = getFormattedTimestamp("yyyyMMdd", "UTC", now);

        //Updating header with X-amz-date
        if (requestHeaders == null) {
            requestHeaders = new TreeMap<>();
        }
        requestHeaders.put("x-amz-date", xAmzDate);

        //Prepare the canonical request
        String canonicalURL = prepareCanonicalRequest();

        //Prepare the string to sign
        String stringToSign = prepareStringToSign(canonicalURL);

        //Sign the string
        String signature = calculateSignature(stringToSign);

        if (signature != null) {
            //Add the date header
            header.put("x-amz-date", xAmzDate);

            //Add the Authorization header
            header.put("Authorization", buildAuthorizationString(signature));
        }
        return header;
    }

    /**
     * Merge the AWS user credentials and date and signature to create the final authorization header
     *
     * @param strSignature: signature string
     * @return String     <p> Auth. Header
     */
    private String buildAuthorizationString(String strSignature) {
        // Produces "AWS4-HMAC-SHA256
        // Credential=<key>/<yyyyMMdd>/<region>/<service>/aws4_request,SignedHeaders=host;x-amz-date,Signature=<64
        // hex>".
        return AWS4_HMAC_SHA256 + " Credential=" + accessKeyID + "/" + currentDate + "/" + region + "/" + serviceName + "/" + AWS4_REQUEST + ","
                + "SignedHeaders=" + signedHeaders.toString() + "," + "Signature=" + strSignature;
    }

    /**
     * Generate hex (SHA-256 algorithm)
     *
     * @param data: Request data
     * @return String  <p> Hex of the SHA-256 digest
     */
    private String generateHex(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            // Signum 1 reads the digest as unsigned, and %064x pads to 64 hex digits so leading
            // zero bytes are kept. A digest starting with byte 0x0a prints "0a…".
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            AMLog.debug("AmazonRequestsV4Signing::generateHex::Unable to generate Hex::Exception::" + e.getMessage());
        }
        return null;
    }


    /***
     * Compute the HMAC-SHA256 of the data with the given key
     * @param data: Request data
     * @param key: key for the signature
     * @return byte[]
     */
    private byte[] getHmacSHA256Data(byte[] key, String data) {
        try {
            String algorithm = "HmacSHA256";
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            AMLog.debug("AmazonRequestsV4Signing::getHmacSHA256Data::Unable to generate HmacSHA256::Exception::" + e.getMessage());
        }
        // On failure this returns an empty array, not null, and the caller carries on with it.
        return new byte[0];
    }


    /**
     * Craft the signature key based on date , region and service
     *
     * @return byte[]
     */
    private byte[] getSignatureKey() {
        // Chained HMACs in fixed order: the secret prefixed with "AWS4" keys the date, then
        // region, service and "aws4_request", each result keying the next. currentDate must
        // already be set.
        byte[] kSigning = null;
        try {
            byte[] kSecret = ("AWS4" + secretAccessKey).getBytes(StandardCharsets.UTF_8);
            byte[] kDate = this.getHmacSHA256Data(kSecret, currentDate);
            byte[] kRegion = this.getHmacSHA256Data(kDate, region);
            byte[] kService = this.getHmacSHA256Data(kRegion, serviceName);
            kSigning = this.getHmacSHA256Data(kService, AWS4_REQUEST);
        } catch (Exception e) {
            AMLog.debug("AmazonRequestsV4Signing::getSignatureKey::Unable to generate signature key::Exception::" + e.getMessage());
        }
        return kSigning;
    }

    private String bytesToHex(byte[] bytes) {
        // Same padding as generateHex: a 32-byte HMAC always gives 64 hex characters.
        return String.format("%064x", new BigInteger(1, bytes));
    }

    private String getFormattedTimestamp(String timestampFormat, String timeZone, Date dateObject) {
        // A new SimpleDateFormat on each call, since that class is not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(timestampFormat);
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFormat.format(dateObject);
    }
}
