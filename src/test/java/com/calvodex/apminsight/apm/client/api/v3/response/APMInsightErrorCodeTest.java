/*
 * Checks that details set on the shared RESOURCE_NOT_FOUND constant do not carry over: each
 * setInfo result holds only its own detail, and the constant itself afterwards holds none.
 */
package com.calvodex.apminsight.apm.client.api.v3.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The details that two errors of the same APM Insight code carry.
 */
class APMInsightErrorCodeTest {

    @Test
    void theDetailsOfOneErrorDoNotReachTheNextOfTheSameCode() {
        APMInsightErrorCode.RESOURCE_NOT_FOUND.setInfo("resourceId", "10000031");
        // The resourceId set one line above must not appear in this error's details.
        assertEquals(Map.of("applicationName", "Billing"), APMInsightErrorCode.RESOURCE_NOT_FOUND.setInfo("applicationName", "Billing").getAdditionalInfo());
        assertEquals(Map.of(), APMInsightErrorCode.RESOURCE_NOT_FOUND.getAdditionalInfo());
    }
}
