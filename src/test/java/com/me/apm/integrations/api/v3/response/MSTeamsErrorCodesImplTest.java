/*
 * Checks that the info set on the shared GRAPH_API_ERROR constant is cleared once it has been
 * read, so one error's details do not reach the next error with the same code.
 */
package com.me.apm.integrations.api.v3.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The details that two errors of the same Microsoft Teams code carry.
 */
class MSTeamsErrorCodesImplTest {

    @Test
    void theDetailsOfOneErrorDoNotReachTheNextOfTheSameCode() {
        MSTeamsErrorCodesImpl.GRAPH_API_ERROR.setInfo("channel", "General");
        assertEquals(Map.of("team", "Operations"), MSTeamsErrorCodesImpl.GRAPH_API_ERROR.setInfo("team", "Operations").getAdditionalInfo());
        // A second read returns an empty map, so the earlier read consumed the info.
        assertEquals(Map.of(), MSTeamsErrorCodesImpl.GRAPH_API_ERROR.getAdditionalInfo());
    }
}
