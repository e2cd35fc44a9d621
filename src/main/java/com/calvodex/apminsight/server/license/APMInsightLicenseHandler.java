package com.calvodex.apminsight.server.license;

import com.calvodex.apminsight.common.response.ResponseCode;

/**
 * Licence checks for APM Insight agents and the hosts they run on. Each check answers
 * ResponseCode.LICENSE_OK or the code of the reason it fails.
 */
public interface APMInsightLicenseHandler {

    /**
     * Rereads the licence.
     */
    void update();

    ResponseCode isLicenseOK(String agentType);

    /**
     * With isConditionToBeChecked the limits for adding a new instance are checked as well.
     */
    ResponseCode isLicenseOK(String agentType, boolean isConditionToBeChecked);

    ResponseCode isLicenseOKToAddNewInstance(String agentType);

    ResponseCode isLicenseOkToAddNewInstanceIgnoringNonCommunicatingInstance();

    long getEvaluationDays();

    Long isHostAllowed(String hostName) throws Exception;

    boolean isHostAllowed(Long resourceId) throws Exception;

    boolean isHostLicenseOKay();

    ResponseCode isHostLicenseOkToAddNewInstance(String hostName);

    ResponseCode isHostLicenseOkToAddNewInstance(long resourceId);
}
