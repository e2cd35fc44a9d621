package com.calvodex.apminsight.common.response;

/**
 * Kinds of response codes: an informational code lets the agent's data through, a severe one makes
 * the server drop the data it reports.
 */
public interface ResponseCodeConstants {

    int RESPONSE_INFO = 1;
    int RESPONSE_SEVERE = 2;
}
