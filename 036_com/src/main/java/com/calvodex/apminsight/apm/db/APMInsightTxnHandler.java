/*
 * Runs tasks under a transaction option, keeping per-thread state in a ThreadLocal so every
 * handler instance on the same thread sees the same transaction. invoke dispatches on the option:
 * it runs the task directly, checks for a transaction and then runs, joins or begins a
 * transaction, or suspends the current transaction and runs in a new one or in none. Only the call
 * that began a transaction commits or rolls it back. A failing nested call instead marks the
 * shared state aborted, so the owner later rolls back. Suspend and resume swap the thread's state
 * object and close the temporary connection afterwards.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.framework.common.Task;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.db.TransactionHandler;
import com.calvodex.apminsight.framework.db.TransactionOption;

public class APMInsightTxnHandler implements TransactionHandler {
     
    static final APMInsightTxnHandler INST = new APMInsightTxnHandler();

    /**
     * Holds one state per thread; getTxnState creates it lazily on first use.
     */
    private static ThreadLocal<APMInsightTxnState> txnState = new ThreadLocal<APMInsightTxnState>();

    @Override
    public Object invoke(Task t, Object callBackData, TransactionOption txnOpt) throws Exception {
        if (txnOpt == TransactionOption.TXN_OPTIONAL) {
            return t.execute(callBackData);
        } else if (txnOpt == TransactionOption.TXN_SHOULD_NOT_EXIST
                || txnOpt == TransactionOption.TXN_SHOULD_EXIST) {
            SQLQueryAPI.checkTxnOptAndThrowExp(txnOpt, txnExists());
            return t.execute(callBackData);
        } else if (txnOpt == TransactionOption.EXISTING_OR_CREATE_TXN) {
            return invokeInTransaction(t, callBackData);
        } else if (txnOpt == TransactionOption.NEW_TXN_SUSPEND_IFEXISTING) {
            return invokeInNewTransaction(t, callBackData);
        } else if (txnOpt == TransactionOption.NO_TXN_SUSPEND_IFEXISTING) {
            return invokeInNoTransaction(t, callBackData);
        } else {
            // Reached for any option not matched above, including null, since every comparison is
            // by identity.
            throw new IllegalArgumentException("Unhandled  option" + txnOpt);
        }
    }

    public Object invokeInTransaction(Task t, Object callBackData) throws Exception {
        boolean transBegin = beginTransactionIfNeeded();
        // Becomes true only after execute returns normally, so a thrown exception leaves it false
        // and the finally block rolls back or marks the transaction aborted.
        boolean commit = false;
        try {
            Object obj = t.execute(callBackData);
            commit = true;
            return obj;
        } finally {
            endTransaction(commit, transBegin);
        }
    }

    public Object invokeInNewTransaction(Task t, Object callBackData) throws Exception {
        APMInsightTxnState origTxnState = null;
        try {
            origTxnState = suspend();
            // If suspend replaced the state, this begins a transaction on a fresh connection; if
            // suspend returned null, the current state is used as is.
            return invokeInTransaction(t, callBackData);
        } finally {
            resume(origTxnState);
        }
    }

    public Object invokeInNoTransaction(Task t, Object callBackData) throws Exception {
        APMInsightTxnState origTxnState = null;
        try {
            origTxnState = suspend();
            return t.execute(callBackData);
        } finally {
            resume(origTxnState);
        }
    }

    /**
     * Suspends only a started transaction (status 0), returning it and installing a blank state;
     * for any other status it returns null, which makes resume do nothing.
     */
    APMInsightTxnState suspend() throws Exception {
        APMInsightTxnState origTxnState = null;
        // 0: transaction started
        if (this.getTxnState().getTxnStatus() == 0) {
            origTxnState = getTxnState();
            this.setTxnState(new APMInsightTxnState());
        }
        return origTxnState;
    }

    void resume(APMInsightTxnState origTxnState) throws Exception {
        if (origTxnState == null) {
            return;
        }
        // Closes the connection of the temporary state before restoring the suspended one, so the
        // connection the inner work used is released; the suspended connection is not touched.
        getTxnState().closeConnection();
        setTxnState(origTxnState);
    }

    private boolean beginTransactionIfNeeded() throws Exception {
        // 6: no transaction
        if (getTxnState().getTxnStatus() == 6) {
            getTxnState().startTxn();
            return true;
        }
        return false;
    }

    /**
     * Trace: on success with no abort, only the owner commits. On failure or a recorded abort, the
     * owner rolls back, while a nested caller sets status 1. The owner then sees that status and
     * rolls back even if its own task succeeded.
     */
    private void endTransaction(boolean commit, boolean transBeginHere) throws Exception {
        // 1: transaction aborted
        if (getTxnState().getTxnStatus() != 1 && commit) {
            if (transBeginHere) {
                getTxnState().endTxn(true);
            }
        } else {
            if (transBeginHere) {
                getTxnState().endTxn(false);
            } else if (getTxnState().getTxnStatus() != 1) {
                getTxnState().setTxnStatus(1);
            }
        }
    }

    @Override
    public boolean txnExists() throws Exception {
        return (getTxnState().getTxnStatus() == 0);
    }

    @Override
    public void startTxn() throws Exception {
        if (!beginTransactionIfNeeded()) {
            // Throws for status 0 or 1, that is, for any status other than no transaction.
            throw new RuntimeException("Already in Transaction");
        }
    }

    @Override
    public void endTxn() throws Exception {
        if (getTxnState().getTxnStatus() == 6) {
            throw new RuntimeException("Transaction not yet started");
        }
        // Acts as the owner with commit requested, so a status already marked aborted still ends
        // in rollback.
        endTransaction(true, true);
    }

    @Override
    public void addTransactionEndListener(TransactionEndListener lis, Object callBackData) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setTxnState(APMInsightTxnState newState) {
        txnState.set(newState);
    }

    public static APMInsightTxnState getTxnState() {
        // Creates and stores a state on first access, so callers never receive null.
        APMInsightTxnState state = txnState.get();
        if (state == null) {
            state = new APMInsightTxnState();
            txnState.set(state);
        }
        return state;
    }
}
