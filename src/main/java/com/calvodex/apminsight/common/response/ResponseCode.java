package com.calvodex.apminsight.common.response;

/**
 * Codes the server hands back to an agent in the "response-code" field of a reply, and the results
 * of the licence checks. The numbers are this server's own; the type tells whether the agent's data
 * is still processed (RESPONSE_INFO) or dropped until the state changes (RESPONSE_SEVERE).
 */
public enum ResponseCode implements ResponseCodeConstants {

    LICENSE_OK(200, RESPONSE_INFO),
    MANAGE_AGENT(210, RESPONSE_INFO),
    UNMANAGE_AGENT(410, RESPONSE_SEVERE),
    DELETE_AGENT(420, RESPONSE_SEVERE),
    LICENSE_EXPIRED(430, RESPONSE_SEVERE),
    LICENSE_INSTANCES_EXCEEDED(440, RESPONSE_SEVERE),
    INSTANCE_ADD_FAILED_ADMINSERVER(450, RESPONSE_SEVERE);

    private final int responseCode;
    private final int responseCodeType;

    ResponseCode(int responseCode, int responseCodeType) {
        this.responseCode = responseCode;
        this.responseCodeType = responseCodeType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getResponseCodeType() {
        return responseCodeType;
    }

}
