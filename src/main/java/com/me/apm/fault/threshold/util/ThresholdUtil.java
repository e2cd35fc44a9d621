package com.me.apm.fault.threshold.util;

import com.adventnet.appmanager.fault.FaultUtil;

import java.util.ArrayList;

/**
 * Helpers of threshold profiles.
 */
public class ThresholdUtil {

    private ThresholdUtil() {
    }

    /**
     * Splits a threshold condition for display: a plain condition (LT, GT, EQ ...) gives
     * [condition, value]; anything else is an adaptive expression held in the condition itself
     * and gives [condition, ""].
     */
    public static void checkAndpopulateThresholdValues(String condition, String value, ArrayList arr) {
        String cond = condition == null ? "" : condition.trim();
        arr.clear();
        if (FaultUtil.conditionNumericRepHash.containsKey(cond)) {
            arr.add(cond);
            arr.add(value == null || "null".equals(value) ? "" : value);
        } else {
            arr.add(cond);
            arr.add("");
        }
    }
}
