/*
 * Markers telling the constants classes where a value comes from or how a response is parsed.
 */
package com.calvodex.appmanager.amazon.constants;

public enum AmazonCustomTypes {
    XML_PATH,
    MONITOR_PROPS,
    CONSTANT,
    GET_API,
    LIST_API,
    LIST_METRICS,
    CUSTOM,
    CHILD_XML_NODE,
    RESOURCE_NAME_FROM_ARN,
    REGION,
    NODE_SET
}
