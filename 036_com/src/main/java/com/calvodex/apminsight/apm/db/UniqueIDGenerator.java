/*
 * Hands out increasing ids for web transactions and database operations from two static counters.
 * init seeds each counter from the largest id stored in its table, so new ids continue past
 * existing rows. Call init before either getter.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.concurrent.atomic.AtomicLong;

public final class UniqueIDGenerator {

    private static final AtomicLong TRANSACTIONID = new AtomicLong();
    private static final AtomicLong DBOPERATIONID = new AtomicLong();

    public static long getAutoTransactionId() {
        return TRANSACTIONID.incrementAndGet();
    }

    public static long getAutoDBOperationId() {
        return DBOPERATIONID.incrementAndGet();
    }

    public static void init() {
        initID(TRANSACTIONID, "TRANSACTIONID", "apm_webtransactions");
        initID(DBOPERATIONID, "OPERATIONID", "apm_dboperations");
    }

    private static void initID(AtomicLong longVal, String column, String table) {
        try {
            String sql = SQLQueryAPI.getSQLString("get.max", new Object[]{column, table});
            Object max = SQLQueryAPI.getResultFromColumn(sql, 1, null,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // An empty table yields null, so the counter starts at EnterpriseUtil.RANGE and the
            // first id is RANGE + 1. A query failure is rethrown unchecked, which stops init.
            if (max == null) {
                longVal.set(EnterpriseUtil.RANGE);
            } else {
                // The cast expects the maximum to come back as a Long, and the next id is that
                // value plus one.
                longVal.set((Long) max);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
