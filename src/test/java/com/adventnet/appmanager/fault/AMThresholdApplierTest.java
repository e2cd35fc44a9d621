package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The conditions a polled value is checked against: the numeric threshold conditions (GT, GE, ...,
 * and two joined by OR/AND) and the text pattern conditions of string attributes. The applier is
 * made without a connection pool; these checks use none.
 */
class AMThresholdApplierTest {

    private final AMThresholdApplier applier = new AMThresholdApplier(null);

    @Test
    void numericConditionsAreStrictOrInclusiveAtTheThreshold() {
        assertFalse(applier.doesThresholdMatch(80.0, "GT", 80.0));
        assertTrue(applier.doesThresholdMatch(80.0, "GE", 80.0));
        assertFalse(applier.doesThresholdMatch(80.0, "LT", 80.0));
        assertTrue(applier.doesThresholdMatch(80.0, "LE", 80.0));
        assertTrue(applier.doesThresholdMatch(80.0, "EQ", 80.0));
        assertFalse(applier.doesThresholdMatch(80.0, "NE", 80.0));
        assertTrue(applier.doesThresholdMatch(81L, "GT", 80L));
        assertFalse(applier.doesThresholdMatch(99.0, "XX", 1.0));
    }

    @Test
    void joinedConditionsNeedBothForAndEitherForOr() {
        assertTrue(applier.doesThresholdMatch(90.0, "GT80ANDLT95", 0));
        assertFalse(applier.doesThresholdMatch(96.0, "GT80ANDLT95", 0));
        assertFalse(applier.doesThresholdMatch(70.0, "GT80ANDLT95", 0));
        assertTrue(applier.doesThresholdMatch(5.0, "LT10ORGT90", 0));
        assertTrue(applier.doesThresholdMatch(95.0, "LT10ORGT90", 0));
        assertFalse(applier.doesThresholdMatch(50.0, "LT10ORGT90", 0));
        // decimal and signed thresholds
        assertTrue(applier.doesThresholdMatch(2.0, "GE1.5ANDLE2.5", 0));
        assertTrue(applier.doesThresholdMatch(-6.0, "LT-5ORGT5", 0));
        assertFalse(applier.doesThresholdMatch(-4.0, "LT-5ORGT5", 0));
    }

    @Test
    void patternConditionsTrimThePatternAndEqualityTrimsBoth() {
        assertTrue(applier.doesPatternMatch("Service stopped", "CT", " stopped "));
        assertFalse(applier.doesPatternMatch("Service stopped", "DC", "stopped"));
        assertTrue(applier.doesPatternMatch(" Running ", "QL", "Running"));
        assertFalse(applier.doesPatternMatch(" Running ", "NQ", "Running "));
        assertTrue(applier.doesPatternMatch("ORA-00600 internal", "SW", " ORA-"));
        assertTrue(applier.doesPatternMatch("backup.log", "EW", ".log"));
        assertFalse(applier.doesPatternMatch("backup.log", "ZZ", ".log"));
    }

    @Test
    void listedPatternsMatchOnAnyButNegativeConditionsNeedAll() {
        // a comma inside double quotes belongs to the pattern
        HashMap result = applier.checkForMatch("error: a,b failed", "CT", "\"a,b\",zzz,failed");
        assertEquals(Boolean.TRUE, result.get("isMatched"));
        assertEquals(",a,b,failed", result.get("matchedString"));

        // a quoted part may hold more than one comma
        result = applier.checkForMatch("error: a,b,c failed", "CT", "\"a,b,c\",zzz");
        assertEquals(",a,b,c", result.get("matchedString"));

        result = applier.checkForMatch("all fine", "DC", "error,fine,warn");
        assertEquals(Boolean.FALSE, result.get("isMatched"));
        assertEquals("", result.get("matchedString"));

        result = applier.checkForMatch("all fine", "DC", "error,warn");
        assertEquals(Boolean.TRUE, result.get("isMatched"));
        assertEquals(",error,warn", result.get("matchedString"));
    }

    @Test
    void warningTextInTheExtraColumnsOfAttribute3860SelectsTheRow() {
        HashMap<String, String> p = new HashMap<>();
        p.put("CRITICALTHRESHOLDCONDITION", "CT");
        p.put("CRITICALTHRESHOLDVALUE", "fatal");
        p.put("WARNINGTHRESHOLDCONDITION", "CT");
        p.put("WARNINGTHRESHOLDVALUE", "slow");
        HashMap<String, String> row = new HashMap<>();
        row.put("A", "");
        row.put("B", "slow disk");
        row.put("C", "");
        List<String> columns = Arrays.asList("A", "B", "C");
        StringBuffer report = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(
                1L, new StringBuffer(), Arrays.asList(row), columns, "slow query", 0, "3860", p, 5);
        assertTrue(report.toString().contains("slow disk"));
    }
}
