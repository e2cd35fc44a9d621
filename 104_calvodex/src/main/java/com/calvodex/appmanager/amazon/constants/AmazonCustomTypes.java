/*
 * Names the kinds of source or parsing a service description can use, such as XML or JSON paths,
 * constants, monitor properties and API calls.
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
    NODE_SET,
    ARN,
    MONITOR_PRIMARY_ARGUMENT,
    LIST_JSON_OBJECTS,
    JSON_ARRAY_LIST,
    JSON_PATH,
    JSON_ARRAY_OR_JSON_OBJECT
}
