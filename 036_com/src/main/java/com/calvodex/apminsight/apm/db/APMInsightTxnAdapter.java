/*
 * Database adapter that takes its connection from the calling thread's transaction state and runs
 * work through APMInsightTxnHandler under a stored option, which defaults to joining an open
 * transaction or starting one.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.framework.db.TransactionHandler;
import com.calvodex.apminsight.framework.db.TransactionOption;

import java.sql.Connection;

public class APMInsightTxnAdapter extends APMInsightDBAdapter {

    public APMInsightTxnAdapter() {
        this(TransactionOption.EXISTING_OR_CREATE_TXN);
    }

    public APMInsightTxnAdapter(TransactionOption txnOption) {
        txnOpt = txnOption;
    }

    @Override
    public Connection getConnection() throws Exception {
        // Yields the held connection only while a transaction is started; otherwise it yields a
        // new pooled one.
        return APMInsightTxnHandler.getTxnState().getConnection();
    }

    @Override
    public TransactionHandler getTransactionHandler() {
        return new APMInsightTxnHandler();
    }
}
