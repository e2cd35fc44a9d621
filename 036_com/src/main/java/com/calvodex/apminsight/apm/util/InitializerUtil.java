/*
 * Validates agent ids against the instance data and hands out sequential integer ids for a table
 * column, combining the column's current maximum with an in-memory counter so ids stay distinct
 * between calls even before new rows are written.
 */
package com.calvodex.apminsight.apm.util;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class InitializerUtil {
    /**
     * Counters keyed by table:column, touched only inside the synchronized getIncrementedId.
     */
    private static Map<String, AtomicInteger> id = new HashMap<String, AtomicInteger>();

    /**
     * True when the instance query returns a non-null first value; failures are logged and
     * rethrown wrapped in RuntimeException rather than read as invalid.
     */
    public static boolean isValidAgent(long agentId) {
        try {
            String sql = SQLQueryAPI.getSQLString("get.instance", new Object[]{agentId});
            return SQLQueryAPI.getFirstValue(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()) != null;
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while validating agent.", e);
            throw new RuntimeException(e);
        }
    }

    public static synchronized int getIncrementedId(String columnName, String tableName) {
        String instanceIDQuery = "select max("+columnName+") as "+columnName+" from " + tableName;
        int maxId = -1;
        try {
            Object idValue = SQLQueryAPI.getFirstValue(instanceIDQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // An empty table yields a null maximum, so the first id is 1.
            maxId = (idValue != null ? ((Number) idValue).intValue() : 0) + 1;
            String key = tableName + ":" + columnName;
            AtomicInteger aVal = id.get(key);
            if (aVal == null) {
                aVal = new AtomicInteger(maxId);
                id.put(key, aVal);
            } else if (aVal.get() >= maxId) {
                maxId = aVal.incrementAndGet();
            } else {
                aVal.set(maxId);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while generating incremented id.", e);
        }
        return maxId;
    }
}
