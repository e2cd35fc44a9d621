/*
 * Query environment for the SQL layer. Its connection-monitoring calls do nothing, each default
 * adapter is a new APMInsightDBAdapter, and the database type is MSSQL when "mssql" is reported,
 * otherwise MYSQL.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.QueryEnvironment;

public class APMInsightQueryEnv implements QueryEnvironment {
	@Override
	public void addConnectionForMonitoring(Long connId, Long maxTime) {

	}

	@Override
	public void removeConnectionFromMonitoring(Long connId) {

	}

	@Override
	public Adapter getDefaultAdapter() {
		return new APMInsightDBAdapter();
	}

	@Override
	public DBType getDBType() {
		return DBQueryUtil.getDBType().equals("mssql") ? DBType.MSSQL : DBType.MYSQL;
	}
}
