/*
 * Holds one thread's connection and transaction status. startTxn takes a connection once, turns
 * off auto-commit and marks the transaction started. endTxn commits or rolls back, restores
 * auto-commit and resets the status to no transaction. The connection itself stays open until
 * closeConnection releases it.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.framework.db.txn.ConnectionWrapper;

import java.sql.Connection;
import java.sql.SQLException;

public class APMInsightTxnState {

    protected ConnectionWrapper con;

    // 6: no transaction, 0: transaction started, 1: transaction aborted
    protected int txnStatus = 6;

    
    public Connection getConnection() throws Exception {
        // Outside a started transaction, each call returns a new wrapped pooled connection instead
        // of the held one.
        if (con != null && txnStatus == 0) {
            return con;
        }
        return new ConnectionWrapper(AMConnectionPool.getConnection());
    }

    public void startTxn() throws SQLException {
        try {
            if (con == null) {
                // The status is not yet 0 here, so getConnection fetches a new pooled connection;
                // the cast relies on getConnection returning a ConnectionWrapper.
                con = (ConnectionWrapper) getConnection();
            }
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
        con.setAutoCommit(false);
        txnStatus = 0;
    }

    public void endTxn(boolean commit) throws SQLException {
        if (con != null) {
            if (commit) {
                con.commit();
            } else {
                con.rollback();
            }
            con.setAutoCommit(true);
        }
        txnStatus = 6;
    }

    public int getTxnStatus() {
        return txnStatus;
    }

    public void setTxnStatus(int txnStatus) {
        this.txnStatus = txnStatus;
    }


    public void closeConnection() throws SQLException{
        if (con != null) {
            try {
                con.close();
            } finally {
                con = null;
            }
        }
    } 

    @Override
    public void finalize() throws SQLException {
        closeConnection();
    }
    
}
