/*
 * Adapter given to the SQL query layer. It takes connections from the application-manager pool,
 * reports them as reused, prints SQL exceptions and exposes kill settings, a maximum time and a
 * transaction option. The shorter constructors default to not killable, no kill message and a
 * maximum time of -1. dteFlag and txnOpt return this so they can be chained after construction.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.TransactionHandler;
import com.calvodex.apminsight.framework.db.TransactionOption;

import java.sql.Connection;
import java.sql.SQLException;

public class APMInsightDBAdapter implements Adapter {

	final Object nameSpace;
	final boolean killableQuery;
	final String killMessage;
	final long maxTime;
	boolean ignoreDataTruncError = false;
	/**
	 * Defaults to TXN_OPTIONAL until txnOpt is called; getTransactionOption returns it.
	 */
	TransactionOption txnOpt = TransactionOption.TXN_OPTIONAL;

	public APMInsightDBAdapter(Object nameSpace, boolean killableQuery,
			String killMessage, long maxTime) {
		this.nameSpace = nameSpace;
		this.killableQuery = killableQuery;
		this.killMessage = killMessage;
		this.maxTime   = maxTime;
	}

	public APMInsightDBAdapter(Object nameSpace, boolean killableQuery,
			String killMessage) {
		this(nameSpace, killableQuery, killMessage, -1);//NO I18N
	}


	public APMInsightDBAdapter(Object nameSpace) {
		this(nameSpace, false, null, -1);
	}

	public APMInsightDBAdapter() {
		this(null);
	}

	public APMInsightDBAdapter dteFlag(boolean ignoreDataTruncError){
		this.ignoreDataTruncError = ignoreDataTruncError;
		return this;
	}

	public APMInsightDBAdapter txnOpt(TransactionOption txnOpt){
		this.txnOpt = txnOpt;
		return this;
	}

	@Override
	public Connection getConnection() throws Exception {
		return AMConnectionPool.getConnection();
	}

	@Override
	public boolean isConnectionReused(){
		return true;
	}

	@Override
	public void handleException(SQLException sqle, String sql) throws Exception {
		// Only prints the stack trace and does not rethrow, so the failure does not propagate from
		// here.
		sqle.printStackTrace();
	}

	@Override
	public void finished() throws Exception {

	}

	@Override
	public TransactionOption getTransactionOption() {
		return this.txnOpt;
	}

	@Override
	public boolean isKillable() {
		return killableQuery;
	}

	@Override
	public Long getMaxTime() {
		// The primitive is autoboxed, so a default adapter reports -1, never null.
		return maxTime;
	}

	@Override
	public boolean isKillViaMonitor() {
		return true;
	}

	@Override
	public TransactionHandler getTransactionHandler() {
		// Each call returns a new handler.
		return new APMInsightTxnHandler();
	}
}
