package com.adventnet.appmanager.db;

import java.sql.PreparedStatement;

/**
 * A cached prepared statement with its id and SQL, so that it can be prepared again after the
 * connections were refreshed.
 */
public class AMPreparedStatementWrapper {

	private final int statementId;
	private final String sql;
	private PreparedStatement preparedStatement;

	public AMPreparedStatementWrapper(int statementId, String sql, PreparedStatement preparedStatement) {
		this.statementId = statementId;
		this.sql = sql;
		this.preparedStatement = preparedStatement;
	}

	public int getStatementId() {
		return statementId;
	}

	public String getSQL() {
		return sql;
	}

	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}

	public void setPreparedStatement(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	}
}
