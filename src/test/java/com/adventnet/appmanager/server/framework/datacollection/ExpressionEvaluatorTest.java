/*
 * Runs ExpressionEvaluator.EvaluateExp with getValueForAttribute overridden to read from VALUES,
 * so each attribute name in an expression stands for a fixed number.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * ExpressionEvaluator, with the WMI attribute values given here in place of a Windows host.
 */
class ExpressionEvaluatorTest {

    /**
     * Used is 7 and Total is 2; any other attribute reads as null.
     */
    private static final Map<String, String> VALUES = Map.of("Used", "7", "Total", "2");

    private final ExpressionEvaluator ee = new ExpressionEvaluator() {
        @Override
        public String getValueForAttribute(String attribute, String wmiClass, String condition, Properties props, String filename) {
            return VALUES.get(attribute);
        }
    };

    @Test
    void spacedExpressionWithPowerAndDecimalKeepsTwoPlaces() {
        assertEquals(3.5, ee.EvaluateExp("Used / Total", "Win32_Memory", null, new Properties()));
        // 7 ^ 2 gives 49, and 49 * 0.5 gives 24.5, so ^ must be read as a power.
        assertEquals(24.5, ee.EvaluateExp("Used ^ Total * 0.5", "Win32_Memory", null, new Properties()));
    }
}
