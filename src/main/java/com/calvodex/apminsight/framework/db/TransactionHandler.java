package com.calvodex.apminsight.framework.db;

import com.calvodex.apminsight.framework.common.Task;

/**
 * Runs work under a TransactionOption and manages the calling thread's transaction.
 */
public interface TransactionHandler {

    Object invoke(Task t, Object callBackData, TransactionOption txnOpt) throws Exception;

    boolean txnExists() throws Exception;

    void startTxn() throws Exception;

    void endTxn() throws Exception;

    void addTransactionEndListener(TransactionEndListener lis, Object callBackData) throws Exception;

    /**
     * Told when the transaction it was added to ends.
     */
    interface TransactionEndListener {

        void transactionEnded(boolean committed, Object callBackData) throws Exception;
    }
}
