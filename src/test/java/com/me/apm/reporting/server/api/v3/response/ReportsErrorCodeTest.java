/*
 * Checks that additional info set on the shared ReportsErrorCode constant is replaced by the next
 * setInfo and handed out only once.
 */
package com.me.apm.reporting.server.api.v3.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The details that two errors of the same reports code carry.
 */
class ReportsErrorCodeTest {

    @Test
    void theDetailsOfOneErrorDoNotReachTheNextOfTheSameCode() {
        ReportsErrorCode.REPORTS_DUPLICATE_NAME_ERROR.setInfo("name", "Daily availability");
        // setInfo returns the constant itself, so the chained read sees only reportId and no
        // longer the name set just before.
        assertEquals(Map.of("reportId", "1001"), ReportsErrorCode.REPORTS_DUPLICATE_NAME_ERROR.setInfo("reportId", "1001").getAdditionalInfo());
        assertEquals(Map.of(), ReportsErrorCode.REPORTS_DUPLICATE_NAME_ERROR.getAdditionalInfo());
    }
}
