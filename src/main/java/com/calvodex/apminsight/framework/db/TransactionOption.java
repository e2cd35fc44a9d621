package com.calvodex.apminsight.framework.db;

/**
 * How a statement relates to a transaction on the calling thread.
 */
public enum TransactionOption {
    /** Runs in a transaction if there is one, otherwise without. */
    TXN_OPTIONAL,
    /** Must run without a transaction; fails when one exists. */
    TXN_SHOULD_NOT_EXIST,
    /** Must run inside a transaction; fails when none exists. */
    TXN_SHOULD_EXIST,
    /** Joins the current transaction, or starts one that commits when the work ends. */
    EXISTING_OR_CREATE_TXN,
    /** Sets any current transaction aside and runs in a new one. */
    NEW_TXN_SUSPEND_IFEXISTING,
    /** Sets any current transaction aside and runs without one. */
    NO_TXN_SUSPEND_IFEXISTING
}
