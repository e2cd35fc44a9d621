/*
 * Shared string keys and lookup tables for the Amazon monitors: response map keys, error field
 * names, the list of framework monitor types, and the error code per monitor type that marks its
 * resource as deleted. The list and map are final references but mutable collections, filled by
 * the static block when the class loads.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonFrameworkConstants {

    public static final String REGION                               = "REGION";
    public static final String IS_XML_RESPONSE                      = "isXMLResponse";

    public static final String RESPONSE_KEY = "response";
    public static final String ERROR_RESPONSE = "errorResponse";

    public static final String CODE = "Code";
    public static final String MESSAGE = "Message";
    // Error code sent by AWS when the Access Key has insufficient permissions.
    public static final String ACCESS_DENIED = "AccessDenied";

    /**
     * The private constructor stops instances, since only static members are used.
     */
    private AmazonFrameworkConstants() {}

    public static final List<String> FRAMEWORK_MONITORS= new ArrayList<>();
    public static final Map<String,String> RESOURCE_DELETED_CODES = new HashMap<>();

    static {
        FRAMEWORK_MONITORS.add("AmazonCloudFront");
        FRAMEWORK_MONITORS.add("AmazonElasticFileSystem");

        RESOURCE_DELETED_CODES.put("AmazonCloudFront","NoSuchDistribution");
        RESOURCE_DELETED_CODES.put("AmazonElasticFileSystem","FileSystemNotFound");
    }
}
